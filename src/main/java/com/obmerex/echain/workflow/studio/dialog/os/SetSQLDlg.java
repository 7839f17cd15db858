/*
 * Builds an undecorated, fixed-size dialog that asks for a name and one of three connection modes,
 * picked by a radio button group that switches which labelled text fields are visible. The
 * constructor lays out every component once in jbInit, and actionPerformed then handles the OK,
 * cancel, close and radio events. A caller reads the public fields after the dialog closes: isOK
 * becomes true only when OK is pressed with a non-empty name, and the text fields and radio
 * buttons hold what was entered. An image label replaces the native title bar, and two adapter
 * classes route its press and drag events back here so the dialog can be moved.
 */
package com.obmerex.echain.workflow.studio.dialog.os;

import com.obmerex.echain.workflow.studio.Studio;
import com.obmerex.echain.workflow.studio.dialog.ShowMessageDlg;
import com.obmerex.echain.workflow.studio.layout.XYConstraints;
import com.obmerex.echain.workflow.studio.layout.XYLayout;
import com.obmerex.echain.workflow.studio.util.ImageIcon;
import com.obmerex.echain.workflow.studio.util.Utilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public  class SetSQLDlg extends JDialog implements ActionListener 
{
	/**
	 * Root panel with absolute XY positioning; it is added to the content pane at
	 * BorderLayout.WEST, and pack() sizes the dialog from it.
	 */
	JPanel panel1 = new JPanel();
	JLabel titlebarlabel = new JLabel();
	JLabel logolabel = new JLabel();
	JButton closeWinJB = new JButton();
	JButton btnCancel = new JButton();
	/**
	 * Pointer position within the title bar label at the last press, used as a fixed offset while
	 * dragging.
	 */
	Point origin = new Point();
	JLabel jLabelTitle = new JLabel();
	JButton btnOK = new JButton();
	JLabel jl1=new JLabel("名称：");
	JLabel jl2=new JLabel("数据源：");//外部数据源
	JLabel jl3=new JLabel("驱动类：");//驱动类 
	JLabel jl4=new JLabel("连接URL：");//连接URL 
	JLabel jl5=new JLabel("用户名：");//用户名 
	JLabel jl6=new JLabel("口令：");//口令 
	
	/**
	 * Public so the caller can read the entered values after the dialog closes; txt1 is the only
	 * field checked before OK is accepted.
	 */
	public JTextField txt1 = new JTextField();
	public JTextField txt2 = new JTextField();
	public JTextField txt3 = new JTextField();
	public JTextField txt4 = new JTextField();
	public JTextField txt5 = new JTextField();
	public JTextField txt6 = new JTextField();
	/**
	 * Grouped in jbInit so only one can be selected; jrb1 starts selected, which matches fields 2
	 * to 6 starting hidden.
	 */
	public JRadioButton jrb1 = new JRadioButton("系统缺省");
	public JRadioButton jrb2 = new JRadioButton("外部数据源");
	public JRadioButton jrb3 = new JRadioButton("手动连接");
	
	/**
	 * Stays false on cancel, on close, and when OK is rejected for an empty name, so the caller
	 * should check it before using the fields.
	 */
	public boolean isOK=false;

	/**
	 * Any exception from jbInit or pack is printed and swallowed, so the constructor still returns
	 * a dialog that may be only partly built.
	 */
	public SetSQLDlg(Frame parent) throws HeadlessException 
	{
		super(parent);
		try 
		{
			jbInit();
			pack();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	private void jbInit() throws Exception 
	{
		// Without native decorations there is no system title bar or close box, so the image
		// label, the drag handlers and closeWinJB take their place.
		this.setUndecorated(true);
		this.setResizable(false);
		this.setBackground(new Color(228,228,228)) ;
		panel1.setLayout(new XYLayout());

		titlebarlabel.setMaximumSize(new Dimension(346, 25));
		titlebarlabel.setIcon(new ImageIcon(this.getClass().getResource("/images/TitleBarM.gif")));
		titlebarlabel.setText("");
		titlebarlabel.addMouseListener(new SetSQLDlg_titlebarlabel_mouseAdapter(this));
		titlebarlabel.addMouseMotionListener(new SetSQLDlg_titlebarlabel_mouseMotionAdapter(this));
		logolabel.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
		logolabel.setIcon(new ImageIcon(this.getClass().getResource("/images/icon.gif")));
		// getTitle() is read during construction, so a title set on the dialog later does not
		// reach this label.
		logolabel.setText(this.getTitle());		
		closeWinJB.setBorder(null);
		closeWinJB.setPreferredSize(new java.awt.Dimension(19, 17));
		closeWinJB.setToolTipText("退出");
		closeWinJB.setBorderPainted(false);
		closeWinJB.setContentAreaFilled(false);
		closeWinJB.setFocusPainted(false);
		closeWinJB.setIcon(new ImageIcon(this.getClass().getResource("/images/closeWin.gif")));
		closeWinJB.setMargin(new Insets(0, 0, 0, 0));
		closeWinJB.setRolloverIcon(new ImageIcon(this.getClass().getResource("/images/closeWin2.gif")));
		closeWinJB.setText("");
		closeWinJB.addActionListener(this);
		closeWinJB.setCursor(new Cursor(Cursor.HAND_CURSOR));
		
		btnCancel.setBorder(null);
		btnCancel.setPreferredSize(new java.awt.Dimension(104, 36));
		btnCancel.setCursor(new Cursor(Cursor.HAND_CURSOR));
		btnCancel.setBorderPainted(false);
		btnCancel.setContentAreaFilled(false);
		btnCancel.setFocusPainted(false);
		btnCancel.setIcon(new ImageIcon(this.getClass().getResource("/images/back.gif")));
		btnCancel.setMargin(new Insets(0, 0, 0, 0));
		btnCancel.setRolloverIcon(new ImageIcon(this.getClass().getResource("/images/back.gif")));
		btnCancel.setRolloverSelectedIcon(null);
		btnCancel.setSelectedIcon(null);
		btnCancel.setText("");
		btnCancel.addActionListener(this);

		panel1.setBackground(new Color(228,228,228));
		panel1.setMinimumSize(new Dimension(347, 118));
		
		jLabelTitle.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
		jLabelTitle.setForeground(Color.gray);
		jLabelTitle.setRequestFocusEnabled(true);
		jLabelTitle.setToolTipText("");
		jLabelTitle.setText("SQL数据库");
		
		jl1.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
		jl2.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
		jl3.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
		jl4.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
		jl5.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
		jl6.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));		
		// Fields 2 to 6 start hidden because jrb1 is the initial selection; the radio branches in
		// actionPerformed keep the fields in step with the selection.
		jl2.setVisible(false);
		jl3.setVisible(false);
		jl4.setVisible(false);
		jl5.setVisible(false);
		jl6.setVisible(false);
		txt2.setVisible(false);
		txt3.setVisible(false);
		txt4.setVisible(false);
		txt5.setVisible(false);
		txt6.setVisible(false);
		
		btnOK.setText("");
		btnOK.setIcon(new ImageIcon(this.getClass().getResource("/images/queren.gif")));
		btnOK.setCursor(new Cursor(Cursor.HAND_CURSOR));
		btnOK.setBorderPainted(false);
		btnOK.setContentAreaFilled(false);
		btnOK.setFocusPainted(false);
		btnOK.addActionListener(this);
		
		jrb1.setBackground(new Color(228,228,228));	
		jrb2.setBackground(new Color(228,228,228));	
		jrb3.setBackground(new Color(228,228,228));	
		jrb1.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
		jrb2.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));	
		jrb3.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));	
		jrb1.addActionListener(this);
		jrb2.addActionListener(this);
		jrb3.addActionListener(this);
		
		// The group is local, but each button keeps a reference to it, so selecting one still
		// deselects the others.
		ButtonGroup group = new ButtonGroup();
		group.add(jrb1);
		group.add(jrb2);
		group.add(jrb3);
		jrb1.setSelected(true);
				
		// The title bar parts are added before titlebarlabel because earlier components paint on
		// top, so the close button, icon and title text sit over the background image.
		panel1.add(closeWinJB, new XYConstraints(320, 4, -1, -1));
		panel1.add(logolabel, new XYConstraints(6, 4, -1, -1));
		panel1.add(jLabelTitle, new XYConstraints(28, 5, -1, 17));
		panel1.add(titlebarlabel, new XYConstraints( -5, -1, -1, -1));
				
		panel1.add(jl1, new XYConstraints(20, 30, -1, 19));	
		// jl2 and jl3 share the same spot, as do txt2 and txt3 below; this works only because no
		// radio branch shows both at once.
		panel1.add(jl2, new XYConstraints(20, 80, -1, 19));	
		panel1.add(jl3, new XYConstraints(20, 80, -1, 19));	
		panel1.add(jl4, new XYConstraints(20, 100, -1, 19));	
		panel1.add(jl5, new XYConstraints(20, 120, -1, 19));	
		panel1.add(jl6, new XYConstraints(20, 140, -1, 19));	
		
		panel1.add(txt1, new XYConstraints(80, 30, 250, 19));	
		panel1.add(txt2, new XYConstraints(80, 80, 250, 19));	
		panel1.add(txt3, new XYConstraints(80, 80, 250, 19));	
		panel1.add(txt4, new XYConstraints(80, 100, 250, 19));	
		panel1.add(txt5, new XYConstraints(80, 120, 250, 19));	
		panel1.add(txt6, new XYConstraints(80, 140, 250, 19));	
		
		panel1.add(jrb1, new XYConstraints(20, 55, -1, 19));	
		panel1.add(jrb2, new XYConstraints(100, 55, -1, 19));	
		panel1.add(jrb3, new XYConstraints(200, 55, -1, 19));
		
		// OK and cancel sit at y 170, just below the last field row, which starts at y 140 and is
		// 19 high.
		panel1.add(btnOK, new XYConstraints(106, 170, 59, 23));
		panel1.add(btnCancel, new XYConstraints(171, 170, 59, 23));

		this.getContentPane().add(panel1, BorderLayout.WEST);
	}
	/**
	 * Dispatches on the event source; each radio branch sets the visibility of all of fields 2 to
	 * 6 rather than toggling them, so the result does not depend on the previous mode.
	 */
	public void actionPerformed(ActionEvent e) 
	{
		Object src = e.getSource();
		if (src == btnOK) 
		{
			// Only txt1 is checked, and the mode-specific fields are accepted as they are; the
			// message is parented to the studio main frame, and the return leaves this dialog open
			// with isOK still false.
			if (txt1.getText().length() < 1) 
			{
				ShowMessageDlg dlg=new ShowMessageDlg(Studio.mainFrame,"请输入完整信息！");
				Utilities.setWindow(Studio.mainFrame, dlg);
				dlg.setSize(345, 150);
				dlg.show();
				return;
			} 			
			isOK=true;
			dispose();
		}
		else if(src == btnCancel||src==closeWinJB)
		{
			// Cancel and the custom close button both just dispose, so isOK stays false.
			dispose();
		}
		else if(src==jrb1)
		{		
			jl2.setVisible(false);
			jl3.setVisible(false);
			jl4.setVisible(false);
			jl5.setVisible(false);
			jl6.setVisible(false);
			txt2.setVisible(false);
			txt3.setVisible(false);
			txt4.setVisible(false);
			txt5.setVisible(false);
			txt6.setVisible(false);			
						
		}
		else if(src==jrb2)
		{		
			// External data source mode shows only the jl2/txt2 row at y 80.
			jl2.setVisible(true);
			jl3.setVisible(false);
			jl4.setVisible(false);
			jl5.setVisible(false);
			jl6.setVisible(false);
			txt2.setVisible(true);
			txt3.setVisible(false);
			txt4.setVisible(false);
			txt5.setVisible(false);
			txt6.setVisible(false);					
						
		}
		else if(src==jrb3)
		{		
			// Manual mode shows the four rows jl3 to jl6, from y 80 to 140, using the same y 80
			// position that the jl2 row takes in the other mode.
			jl2.setVisible(false);
			jl3.setVisible(true);
			jl4.setVisible(true);
			jl5.setVisible(true);
			jl6.setVisible(true);
			txt2.setVisible(false);
			txt3.setVisible(true);
			txt4.setVisible(true);
			txt5.setVisible(true);
			txt6.setVisible(true);					
						
		}
	}
	/**
	 * Moves the window by the distance the pointer has moved from its press point; with the window
	 * at (200,100) and a press at (50,10), a drag event at (60,12) gives (210,102). The label
	 * moves with the window, so later events stay relative to the same press point.
	 */
	void titlebarlabel_mouseDragged(MouseEvent e) 
	{
		Point frameP = getLocation();
		this.setLocation(frameP.x + e.getX() - origin.x, frameP.y + e.getY()	- origin.y);
	}
	/**
	 * Must run before any drag on the title bar, because mouseDragged subtracts this origin.
	 */
	void titlebarlabel_mousePressed(MouseEvent e) 
	{
		origin.x = e.getX();
		origin.y = e.getY();
	}
		
}
