/*
 * Gutter of right-aligned number labels, one per line, placed by absolute bounds at DEFAULT_HEIGHT
 * intervals. linenumber holds the label count, starting from the given count and moving by the
 * counts passed to documentChanged. Changing the default width or height rebuilds every label from
 * 1 to linenumber.
 */
package com.obmerex.echain.workflow.studio.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.SystemColor;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class JLineNumber extends JPanel implements DocumentChangeListener{

	private static final long serialVersionUID = -2656175966773435964L;
	int linenumber=1;
	Font font = null;
	int DEFAULT_WIDTH = 20;
	int DEFAULT_HEIGHT = 16;
	static boolean jdk13 = false;
	static {
		// Compares version strings as text; versions sorting before "1.4" start with one extra
		// label.
		if(System.getProperty("java.version").compareTo("1.4") < 0 ){
			jdk13 = true;
		}
	}
	
	public  JLineNumber(){
		this(1);
	}

	public JLineNumber(int lnumber){
		linenumber = lnumber;
		if(jdk13){
			linenumber++;
		}
		// Null layout, so each label keeps the bounds insert gives it.
		setLayout(null);
		setBackground(Color.decode("#808080"));
		for(int i=1;i<=linenumber;i++){
			add(insert(i));
		}
	}

	public void setFont(Font font){
		this.font = font;
	}

	public Font getFont(){
		return font;
	}

	public void setDefaultWidth(int width){
		DEFAULT_WIDTH = width;
		refreshPaint();
	}
	
	public int getDefaultWidth(){
		return DEFAULT_WIDTH;
	}
	
	public void setDefaultHeight(int height){
		DEFAULT_HEIGHT = height;
		refreshPaint();
	}

	public int getDefaultHeight(){
		return DEFAULT_HEIGHT;
	}
	
	private void refreshPaint(){
		// Drops all labels and re-adds them so a new width or height takes effect.
		removeAll();
		for (int i = 1; i <= linenumber ; i ++) {
			add(insert(i));
			this.repaint();
		}
	}
	
	private void delete(int line){
		remove(line);
		JLabel label = new JLabel(line+"");
		if(font!=null){
			label.setFont(font);
		}
		// Panel width is the label text width plus 5, at least DEFAULT_WIDTH; the current
		// preferred height is kept.
		int width = label.getPreferredSize().width + 5;
		if(width < DEFAULT_WIDTH){
			width = DEFAULT_WIDTH;
		}
		int height = getPreferredSize().height;
		this.setPreferredSize(new Dimension(width,height));
		
	}
	
	private JLabel insert(int line){
		JLabel label = new JLabel(line+"");
		if(font!=null){
			label.setFont(font);
		}
		int width = label.getPreferredSize().width+5;
		if(width < DEFAULT_WIDTH){
			width = DEFAULT_WIDTH;
		}
		int height = DEFAULT_HEIGHT*line;
		this.setPreferredSize(new Dimension(width,height));

		if (line == 1){
			label.setBounds(1, 0, width-5, DEFAULT_HEIGHT);
		}else{
			label.setBounds(1, (line-1)*DEFAULT_HEIGHT, width-5, DEFAULT_HEIGHT);
		}
		label.setVerticalAlignment(SwingConstants.CENTER);
		label.setHorizontalAlignment(SwingConstants.RIGHT);
		label.setForeground(SystemColor.activeCaptionText);
		
		Component[] components = getComponents();
		for(int i=0; i < components.length; i++){
			// Resizes every existing label to the new width so all numbers stay right-aligned
			// together.
			components[i].setSize(width-5, DEFAULT_HEIGHT);
		}
		return label;
	}
	
	public void documentChanged(int changetype, Object value){
		if (changetype == DocumentChangeListener.ADD_LINE){
			int lines = ((Integer)value).intValue();
			for (int i=0; i < lines; i ++){
				// Pre-increments, so each new label shows the next number.
				add(insert(++linenumber));
				repaint();
			}
		}else if(changetype == DocumentChangeListener.REMOVE_LINE){
			int lines = ((Integer)value).intValue();
			for (int i=0; i < lines; i ++){
				// Passes linenumber-1 as a child index and then decrements; e.g. with 5 labels,
				// child 4 is removed and the count becomes 4.
				delete(linenumber-- - 1);
				repaint();
			}
		}
	}

}
