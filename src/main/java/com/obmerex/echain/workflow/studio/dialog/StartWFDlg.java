/*
 * Collects a starter user and a task title in a small borderless dialog and, on confirm, writes
 * generated code text that calls WfEngine and WorkFlowClient into a text pane supplied by the
 * caller. The constructor keeps the pane, builds the controls in jbInit and packs the dialog to
 * their preferred size. actionPerformed serves all three buttons: confirm rewrites the pane and
 * closes, while cancel and the close button only close. Two adapter classes route title-bar
 * presses and drags back here so the user can move the window.
 */
package com.obmerex.echain.workflow.studio.dialog;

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
import javax.swing.JTextPane;

public class StartWFDlg extends JDialog implements ActionListener
{
	JPanel panel1 = new JPanel();
	JLabel titlebarlabel = new JLabel();
	JLabel logolabel = new JLabel();
	JButton closeWinJB = new JButton();
	JButton btnCancel = new JButton();
	Point origin = new Point();
	JLabel jLabelTitle = new JLabel();
	JButton btnOK = new JButton();
	ImageIcon imagebg = new ImageIcon(this.getClass().getResource( "/images/backgroud1.gif" ));
	JLabel jlabelbg = new JLabel(imagebg);

	JLabel jl1=new JLabel();
	JLabel jl2=new JLabel();
	private JTextField txt1=new JTextField();//创建文本框
	private JTextField txt2=new JTextField();//创建文本框
	
	/**
	 * The caller's text pane; confirm reads its current text and replaces it, so the caller sees
	 * the result in the same pane after the dialog closes.
	 */
	JTextPane jta;
	
	public StartWFDlg(Frame parent, JTextPane jta2) throws HeadlessException 
	{
		super(parent);
		try 
		{
			this.jta=jta2;
			jbInit();
			
			// Sizes the dialog to the panel's preferred size once all controls are in place; an
			// exception in jbInit is only printed, and the dialog is then left unpacked.
			pack();
		} 
		catch(Exception e) 
		{
			e.printStackTrace();
		}
	}
	private void jbInit() throws Exception 
	{
		
		//无边框，不能改变窗口大小
		this.setUndecorated(true);
		this.setResizable(false);
		
		panel1.setLayout(new XYLayout());
		
		titlebarlabel.setMaximumSize(new Dimension(346, 25));
		titlebarlabel.setIcon(new ImageIcon(this.getClass().getResource( "/images/TitleBarM.gif" )));
		titlebarlabel.setText("");
		titlebarlabel.addMouseListener(new StartWFDlg_titlebarlabel_mouseAdapter(this));
		titlebarlabel.addMouseMotionListener(new StartWFDlg_titlebarlabel_mouseMotionAdapter(this));	
		
		logolabel.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
		logolabel.setIcon(new ImageIcon(this.getClass().getResource( "/images/icon.gif" )));
		logolabel.setText(this.getTitle());
		
		closeWinJB.setBorder(null);
		closeWinJB.setPreferredSize(new Dimension(19, 17));
		closeWinJB.setToolTipText("退出");
		closeWinJB.setBorderPainted(false);
		closeWinJB.setContentAreaFilled(false);
		closeWinJB.setFocusPainted(false);
		closeWinJB.setIcon(new ImageIcon(this.getClass().getResource( "/images/closeWin.gif" )));
		closeWinJB.setMargin(new Insets(0, 0, 0, 0));
		closeWinJB.setRolloverIcon(new ImageIcon(this.getClass().getResource( "/images/closeWin2.gif" )));
		closeWinJB.setText("");
		closeWinJB.addActionListener(this);
		closeWinJB.setCursor(new Cursor(Cursor.HAND_CURSOR));		
		
		btnCancel.setBorder(null);
		btnCancel.setPreferredSize(new Dimension(104, 36));
		btnCancel.setCursor(new Cursor(Cursor.HAND_CURSOR));
		btnCancel.setBorderPainted(false);
		btnCancel.setContentAreaFilled(false);
		btnCancel.setFocusPainted(false);
		btnCancel.setIcon(new ImageIcon(this.getClass().getResource( "/images/back.gif" )));
		btnCancel.setMargin(new Insets(0, 0, 0, 0));
		btnCancel.setRolloverIcon(new ImageIcon(this.getClass().getResource( "/images/back.gif" )));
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
		jLabelTitle.setText("发起流程");
		
		jl1.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
		jl1.setRequestFocusEnabled(true);
		jl1.setText("流程发起人（如：admin）");
		
		jl2.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
		jl2.setRequestFocusEnabled(true);
		jl2.setText("任务标题（允许为空）");

		btnOK.setText("");
		btnOK.setIcon(new ImageIcon(this.getClass().getResource( "/images/queren.gif" )));
		btnOK.setCursor(new Cursor(Cursor.HAND_CURSOR));
		btnOK.setBorderPainted(false);
		btnOK.setContentAreaFilled(false);
		btnOK.setFocusPainted(false);
		btnOK.addActionListener(this);

		panel1.add(closeWinJB, new XYConstraints(320, 4, -1, -1));
		panel1.add(logolabel, new XYConstraints(6, 4, -1, -1));
		panel1.add(jLabelTitle, new XYConstraints(28, 5, -1, 17));
		panel1.add(titlebarlabel, new XYConstraints(-5, -1, -1, -1));
		
		// Label at y 30 and field at 48, then the next label at 66 and field at 84, in 18-px
		// steps, with the buttons below at y 110.
		panel1.add(jl1,new XYConstraints(25, 30,-1,19));
		panel1.add(txt1,new XYConstraints(25, 48,250,19));
		panel1.add(jl2,new XYConstraints(25, 66,-1,19));
		panel1.add(txt2,new XYConstraints(25, 84,250,19));
		
		panel1.add(btnOK, new XYConstraints(106, 110, 66, 23));
		panel1.add(btnCancel, new XYConstraints(171, 110, 69, 23));
		// Added last, so it has the highest index and Swing paints it under all the other
		// controls.
		panel1.add(jlabelbg, new XYConstraints(0, 0, -1, -1));
		
		panel1.add(new JLabel(""), new XYConstraints(171, 130, 69, 23));
		
		this.getContentPane().add(panel1, BorderLayout.WEST);
		
	}

	/**
	 * All three buttons share this listener, so the branch is chosen by event source; any other
	 * source does nothing.
	 */
	public void actionPerformed(ActionEvent event) 
	{
		Object src = event.getSource();
		if (src == btnOK)
		{
			StringBuffer sb=new StringBuffer();
			// Existing pane text is kept and followed by a newline, so repeated confirms stack
			// generated blocks; an empty pane gets no leading blank line.
			if (jta.getText()!=null && jta.getText().length()>0)
				sb.append(jta.getText()+"\n");

			// For example, with "x" in the pane, starter "admin" and an empty title, the pane
			// becomes "x", the WfEngine line, obj.setCurrentUserID("admin"), obj.setJobName(""),
			// then the three remaining lines, each ending in a newline; the Chinese trailing
			// comments sit inside the strings, so they appear in the output too.
			sb.append("WfEngine we=WfEngine.getInstance();\n");
			// Both text field values are placed between quotes with backslashes and quotes escaped.
			// These lines use obj without declaring it.
			sb.append("obj.setCurrentUserID(\""+Utilities.escapeLiteral(this.txt1.getText())+"\");//设置流程发起人\n");
			sb.append("obj.setJobName(\""+Utilities.escapeLiteral(txt2.getText())+"\");//设置任务标题，允许为空\n");
			sb.append("EVO evo=we.initializeWFWholeDocUNID(obj);//发起新流程\n");
			sb.append("WorkFlowClient wfc=WorkFlowClient.getInstance();\n");
			sb.append("wfc.wfSaveJob(evo);//保存流程\n");
			
			// Replaces the whole pane content with the combined buffer.
			jta.setText(sb.toString());
			
			this.dispose();
		}
		else if (src == btnCancel||src==closeWinJB)
		{
			// Cancel and the close button leave the pane untouched.
			this.dispose();
		}
	}
	
	//窗口拖动
	void titlebarlabel_mouseDragged(MouseEvent e) 
	{
		// The dialog moves by the pointer's offset from the press point stored in origin, measured
		// in label coordinates that travel with the dialog.
		Point frameP = this.getLocation();
		setLocation(frameP.x + e.getX()- origin.x, frameP.y + e.getY() - origin.y);
	}
	
	//窗口拖动
	void titlebarlabel_mousePressed(MouseEvent e) 
	{
		// Recorded on press; every following drag event reads it.
		origin.x = e.getX();
		origin.y = e.getY();
	}
}
