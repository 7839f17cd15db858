/*
 * Collects a class name and a method name and writes a reflective call snippet into a text pane
 * supplied by the caller. The constructor keeps the pane, builds the borderless window and packs
 * it. On OK, actionPerformed rebuilds the pane's whole text as its old content followed by three
 * generated lines, then closes. Cancel and the close button close without touching the pane. The
 * snippet is only inserted here as text, not compiled or run. Dragging the title bar label moves
 * the window through the two adapters, with the press recorded before the drag.
 */
package com.obmerex.echain.workflow.studio.dialog;

import com.obmerex.echain.workflow.studio.layout.XYConstraints;
import com.obmerex.echain.workflow.studio.layout.XYLayout;
import com.obmerex.echain.workflow.studio.util.ImageIcon;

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
import javax.swing.JTextPane;

public class DynamicInvokeDlg extends JDialog implements ActionListener
{
	JPanel panel1 = new JPanel();
	JLabel titlebarlabel = new JLabel();
	JLabel logolabel = new JLabel();
	JButton closeWinJB = new JButton();
	JButton btnCancel = new JButton();
	Point origin = new Point();
	JLabel jLabelTitle = new JLabel();
	JButton btnOK = new JButton();
	ImageIcon imagebg = new ImageIcon(getClass().getResource(
			"/images/backgroud1.gif"));
	JLabel jlabelbg = new JLabel(imagebg);
	JLabel jlclassname=new JLabel();
	JLabel jlmethod=new JLabel();
	private JTextField txtClassName=new JTextField();
	private JTextField txtMethod=new JTextField();
	/**
	 * Caller's text pane; it is only read and rewritten when OK is pressed.
	 */
	JTextPane jta;
	/**
	 * ta is not used before OK is pressed, so a null pane fails only then; build errors are
	 * printed and swallowed.
	 */
	public DynamicInvokeDlg(Frame parent,JTextPane ta) throws HeadlessException
	{
		super(parent);
		try
		{   
			jta=ta;
			jbInit();
			this.pack();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

	}

	/**
	 * Builds a borderless window whose drawn title bar replaces the native one, with two labelled
	 * fields stacked above the buttons at fixed positions.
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
				.addMouseListener(new DynamicInvokeDlg_titlebarlabel_mouseAdapter(
						this));
		titlebarlabel
				.addMouseMotionListener(new DynamicInvokeDlg_titlebarlabel_mouseMotionAdapter(
						this));
		logolabel.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
		logolabel.setIcon(new ImageIcon(getClass().getResource(
				"/images/icon.gif")));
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
		jLabelTitle.setText("外部类调用");
		jlclassname.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
		jlclassname.setRequestFocusEnabled(true);
		jlclassname.setText("类名（如：com.obmerex.echain.demo.DyClass）");
		jlmethod.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
		jlmethod.setRequestFocusEnabled(true);
		jlmethod.setText("方法名（如：sayHello）");
		btnOK.setText("");
		btnOK.setIcon(new ImageIcon(getClass().getResource(
				"/images/queren.gif")));
		btnOK.setCursor(new Cursor(Cursor.HAND_CURSOR));
		btnOK.setBorderPainted(false);
		btnOK.setContentAreaFilled(false);
		btnOK.setFocusPainted(false);
		btnOK.addActionListener(this);
		panel1.add(closeWinJB, new XYConstraints(320, 4, -1, -1));
		panel1.add(logolabel, new XYConstraints(6, 4, -1, -1));
		panel1.add(jLabelTitle, new XYConstraints(28, 5, -1, 17));
		panel1.add(titlebarlabel, new XYConstraints(-5, -1, -1, -1));
		panel1.add(jlclassname, new XYConstraints(25, 30, -1, 19));
		// Fields are 250 pixels wide; labels and fields sit 18 pixels apart vertically, from y 30
		// to y 84.
		panel1.add(txtClassName, new XYConstraints(25,48,250, 19));
		panel1.add(jlmethod, new XYConstraints(25, 66, -1, 19));
		panel1.add(txtMethod, new XYConstraints(25, 84, 250, 19));
		this.getContentPane().add(panel1, BorderLayout.WEST);
		panel1.add(btnOK, new XYConstraints(106, 110, 66, 23));
		panel1.add(btnCancel, new XYConstraints(171, 110, 69, 23));
		// Added after the controls so it is painted beneath them.
		panel1.add(jlabelbg, new XYConstraints(0, 0, -1, -1));
		panel1.add(new JLabel(""), new XYConstraints(171, 130, 69, 23));
	}
	
	public void actionPerformed(ActionEvent e)
	{
		Object eo = e.getSource();
		if (eo.equals(btnOK))
		{
			// Neither field is checked, so empty names produce empty quotes. Example: pane "a=1",
			// class "x.Y", method "run" becomes "a=1", then String ClassName="x.Y", String
			// Method="run" and the dynamicInvoke line, each ending in a newline.
			StringBuffer sb=new StringBuffer();
			// The old text is followed by a newline only when it is non-empty, so an empty pane
			// does not start with a blank line.
			if(jta.getText()!=null&&jta.getText().length()>0)
				sb.append(jta.getText()+"\n");
			sb.append("String ClassName="+"\""+txtClassName.getText()+"\";//欲调用的外部类名\n");
			sb.append("String Method="+"\""+txtMethod.getText()+"\";//方法名\n");
			sb.append("Reflector.dynamicInvoke(ClassName,Method,obj);\n");
			jta.setText(sb.toString());
			this.dispose();
		}
		// Kept separate from the OK branch, which has already disposed; OK never matches this
		// test.
		if ((eo.equals(btnCancel))||(eo.equals(closeWinJB)))
		{
			this.dispose();
		}
	}
	
	/**
	 * Moves the window by the cursor's offset from the grab point: window at (50, 60), grab at (5,
	 * 5), drag at (8, 2) gives (53, 57).
	 */
	void titlebarlabel_mouseDragged(MouseEvent e)
	{
		Point framep = this.getLocation();
		int x = framep.x + e.getX() - origin.x;
		int y = framep.y + e.getY() - origin.y;
		this.setLocation(x, y);
	}
	
	/**
	 * Must run before any drag so that origin holds the current grab point.
	 */
	void titlebarlabel_mousePressed(MouseEvent e)
	{
		origin.x = e.getX();
		origin.y = e.getY();
	}


}
