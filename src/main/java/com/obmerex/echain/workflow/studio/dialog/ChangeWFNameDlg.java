/*
 * Asks the user for a workflow name in a borderless dialog and reports whether it was confirmed.
 * The constructor builds and packs the window. actionPerformed handles all three buttons and sets
 * the public isOK flag only when OK is pressed with a non-empty field; the caller then reads the
 * text through getReturnValue. Cancel and the close button dispose the dialog with isOK left
 * false. The window has no native frame, so the title bar image label moves it: its press adapter
 * records the grab point, which its drag adapter needs to compute each new position.
 */
package com.obmerex.echain.workflow.studio.dialog;

import com.obmerex.echain.workflow.studio.Studio;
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

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ChangeWFNameDlg extends JDialog implements ActionListener
{
	JPanel panel1 = new JPanel();
	JLabel titlebarlabel = new JLabel();
	JLabel logolabel = new JLabel();
	JButton closeWinJB = new JButton();
	JButton btnCancel = new JButton();
	/**
	 * Grab point within the title bar label, written on mouse press and read on every drag event
	 * that follows.
	 */
	Point origin = new Point();
	JLabel jLabelTitle = new JLabel();
	JButton btnOK = new JButton();
	ImageIcon imagebg = new ImageIcon(getClass().getResource(
			"/images/backgroud1.gif"));
	JLabel jlabelbg = new JLabel(imagebg);
	JLabel jLabel4=new JLabel("请输入流程名称:");
	JTextField jtext1=new JTextField();
	/**
	 * Starts false and becomes true only when OK passes the empty-field check; callers should test
	 * it after the dialog closes, before trusting getReturnValue.
	 */
	public boolean isOK=false;
	/**
	 * Exceptions from building the UI are printed and swallowed, so construction never fails but
	 * may leave a partly built dialog; pack then sizes the window from its content.
	 */
	public ChangeWFNameDlg(Frame parent) throws HeadlessException
	{
		super(parent);
		try
		{
			jbInit();
			this.pack();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

	}

	/**
	 * Making the window undecorated removes the native title bar, so the drawn label and close
	 * button below take its place.
	 */
	private void jbInit() throws Exception // 界面的初始化
	{

		this.setUndecorated(true);
		this.setResizable(false);
		panel1.setLayout(new XYLayout());
		titlebarlabel.setMaximumSize(new Dimension(346, 25));
		titlebarlabel.setIcon(new ImageIcon(getClass().getResource(
				"/images/TitleBarM.gif")));
		titlebarlabel.setText("");
		titlebarlabel
				.addMouseListener(new ChangeWFNameDlg_titlebarlabel_mouseAdapter(
						this));
		titlebarlabel
				.addMouseMotionListener(new ChangeWFNameDlg_titlebarlabel_mouseMotionAdapter(
						this));
		logolabel.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
		logolabel.setIcon(new ImageIcon(getClass().getResource(
				"/images/icon.gif")));
		// The dialog title is copied once here; setting a title later does not update this label.
		logolabel.setText(this.getTitle());
		closeWinJB.setBorder(null);
		closeWinJB.setPreferredSize(new Dimension(19, 17));
		closeWinJB.setToolTipText("退出");
		closeWinJB.setBorderPainted(false);
		closeWinJB.setContentAreaFilled(false);
		closeWinJB.setFocusPainted(false);
		closeWinJB.setIcon(new ImageIcon(getClass().getResource(
				"/images/closeWin.gif")));
		closeWinJB.setMargin(new Insets(0, 0, 0, 0));
		closeWinJB.setRolloverIcon(new ImageIcon(getClass().getResource(
				"/images/closeWin2.gif")));
		closeWinJB.setText("");
		closeWinJB.addActionListener(this);
		closeWinJB.setCursor(new Cursor(Cursor.HAND_CURSOR));
		btnCancel.setBorder(null);
		btnCancel.setPreferredSize(new Dimension(104, 36));
		btnCancel.setCursor(new Cursor(Cursor.HAND_CURSOR));
		btnCancel.setBorderPainted(false);
		btnCancel.setContentAreaFilled(false);
		btnCancel.setFocusPainted(false);
		btnCancel.setIcon(new ImageIcon(getClass().getResource(
				"/images/back.gif")));
		btnCancel.setMargin(new Insets(0, 0, 0, 0));
		btnCancel.setRolloverIcon(new ImageIcon(getClass().getResource(
				"/images/back.gif")));
		btnCancel.setRolloverSelectedIcon(null);
		btnCancel.setSelectedIcon(null);
		btnCancel.setText("");
		btnCancel.addActionListener(this);
		panel1.setBackground(new Color(228, 228, 228));
		panel1.setMinimumSize(new Dimension(347, 118));
		jLabelTitle.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
        jLabelTitle.setForeground(Color.gray);
		jLabelTitle.setRequestFocusEnabled(true);
		jLabelTitle.setToolTipText("");
		jLabelTitle.setText("修改流程名称");
		jLabel4.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
		btnOK.setText("");
		btnOK.setIcon(new ImageIcon(getClass().getResource(
				"/images/queren.gif")));
		btnOK.setCursor(new Cursor(Cursor.HAND_CURSOR));
		btnOK.setBorderPainted(false);
		btnOK.setContentAreaFilled(false);
		btnOK.setFocusPainted(false);
		btnOK.addActionListener(this);
		jtext1.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
		jtext1.setText("");
		panel1.add(closeWinJB, new XYConstraints(320, 4, -1, -1));
		panel1.add(logolabel, new XYConstraints(6, 4, -1, -1));
		panel1.add(jLabelTitle, new XYConstraints(28, 5, -1, -1));
		// Swing paints children added earlier on top, so the close button, logo and caption added
		// before this label stay visible over it.
		panel1.add(titlebarlabel, new XYConstraints(-5, -1, -1, -1));
		 panel1.add(jLabel4, new XYConstraints(40, 40, -1, -1));
		panel1.add(jtext1, new XYConstraints(40, 70, 240, 22));
		this.getContentPane().add(panel1, BorderLayout.WEST);
		panel1.add(btnOK, new XYConstraints(106, 110, 66, 23));
		panel1.add(btnCancel, new XYConstraints(171, 110, 69, 23));
		// Added after the visible controls so it is painted beneath all of them.
		panel1.add(jlabelbg, new XYConstraints(0, 0, -1, -1));
		panel1.add(new JLabel(""), new XYConstraints(171, 130, 69, 23));
	}
	
	/**
	 * Returns the field text as typed, untrimmed, even after Cancel, so it is a chosen name only
	 * when isOK is true.
	 */
	public String getReturnValue()
	{
		return jtext1.getText();
	}
	
	public void actionPerformed(ActionEvent e)
	{
		Object eo = e.getSource();
		if (eo.equals(btnOK))
		{
			// Only an empty field is rejected; whitespace alone passes. Returning here keeps this
			// dialog open with isOK still false.
			if (jtext1.getText().length() < 1)
			{
				ShowMessageDlg showDlg = new ShowMessageDlg(Studio.mainFrame,"请输入完整信息！");
				Utilities.setWindow(Studio.mainFrame, showDlg);
				showDlg.setSize(345, 150);
				showDlg.show();
				 return;
			}
			isOK = true;
		}
		// OK reaches this point only after validation, so all three buttons end in dispose.
		if ((eo.equals(btnOK)) || (eo.equals(btnCancel))||(eo.equals(closeWinJB)))
		{
			this.dispose();
		}
	}
	
	/**
	 * Moves the window by the cursor's offset from the grab point: window at (100, 200), grab at
	 * (10, 5), drag at (30, 8) gives (120, 203). The label moves with the window, so the next
	 * event is measured from the new position.
	 */
	void titlebarlabel_mouseDragged(MouseEvent e)
	{
		Point framep = this.getLocation();
		int x = framep.x + e.getX() - origin.x;
		int y = framep.y + e.getY() - origin.y;
		this.setLocation(x, y);
	}
	
	void titlebarlabel_mousePressed(MouseEvent e)
	{
		origin.x = e.getX();
		origin.y = e.getY();
	}

}
