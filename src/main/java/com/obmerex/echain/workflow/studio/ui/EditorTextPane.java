/*
 * Text pane that paints XOR bands across whole rows: one over the current row and, while the error
 * state is on, one over each line in the error list. Rows are placed at a zero-based index times
 * the font's line height. The index is set from outside through setCurrentRow, and caretUpdate
 * turns it into a y offset and repaints.
 */
package com.obmerex.echain.workflow.studio.ui;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.util.Vector;

import javax.swing.JTextPane;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.StyledDocument;

public class EditorTextPane extends JTextPane implements CaretListener{

	private static final long serialVersionUID = -5054767781691193518L;
	private int rowHeight;
	private int currentRow = 0;
	private boolean hasError = false;
	private Vector<?> errorHighLigth;

	public EditorTextPane(){
		super();
		Font textFont = new Font("Monospaced", Font.PLAIN, 13);
		setFont(textFont);
	}
	
	public EditorTextPane(StyledDocument doc){
		this();
		setStyledDocument(doc);
	}

	/**
	 * Band for the current row; only y changes, and the height stays 20.
	 */
	private Rectangle r = new Rectangle(0, 0, 0, 20);
	private boolean caretHightLight = false;
	private int margintop = 0;
	
	public void setMargin(Insets m) {
        super.setMargin(m);
        // Kept so a band whose y equals the top inset is drawn from 0 instead.
        margintop = m.top;
    }

	public void initCaretHightLight(){
		// The flag keeps repeated calls from registering the caret listener twice.
		if (!caretHightLight){
			setCaretPosition(0);
			repaint();
			addCaretListener(this);
			caretHightLight = true;			
		}
	}

	public int getLineCount(){
		return ((EditorDocument)getDocument()).getLineCount();
	}

	public int getLineHeight(){
		return getRowHeight();
	}

	public int getCurrentRow(){
		// Returned one-based, while setCurrentRow takes a zero-based index.
		return currentRow + 1;
	}
	
	public void setCurrentRow(int row){
		currentRow = row;
	}
	
	public void caretUpdate(CaretEvent e) {
        // E.g. with a row height of 17, row 3 gives y = 51.
        r.y = currentRow * getRowHeight();
        repaint();
    }
	
	public void paint(Graphics g){
		super.paint(g);
		if (hasError && (r != null)){
			for (int i = 0; i < errorHighLigth.size(); i++){
				int line = ((Integer)errorHighLigth.get(i)).intValue();
				g.setXORMode(Color.decode("#03074E"));
				g.fillRect(0, (line * getRowHeight() == margintop) ? 0 : line * getRowHeight(), getVisibleRect().x + getParent().getWidth(), r.height);
			}
		}
		if (caretHightLight && (r != null)){
			 g.setXORMode(Color.decode("#050400"));
			 // Width is the horizontal scroll offset plus the parent's width, so the band spans
			 // the visible row.
			 g.fillRect(0, (r.y == margintop) ? 0 : r.y , getVisibleRect().x + getParent().getWidth(), r.height);			
		}
	}
	
	protected int getRowHeight(){
		// Measured once from the current font and cached; zero means not yet measured.
		if(rowHeight==0){
			FontMetrics metrics = getFontMetrics(getFont());
			rowHeight = metrics.getHeight();
		}
		return rowHeight;
	}
	
	protected void setErrorHighLight(Vector<?> errors){
		if (errorHighLigth != null){
			errorHighLigth.clear();
		}
		errorHighLigth = errors;
	}

	protected void setErrorState(boolean hasError){
		this.hasError = hasError;
	}
	
	public void insert(String text, int pos){
		replaceSelection(text);
	}
}
