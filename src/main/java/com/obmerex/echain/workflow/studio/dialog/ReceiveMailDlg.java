/*
 * Collects a POP3 server, user name, password and a delete-after-receive flag, then writes a code
 * snippet that receives mail with those values into the text pane given to the constructor. OK
 * builds the snippet, places it under any text already in the pane and closes the dialog; cancel
 * and the close button only close it. The choose button opens SelectMailDlg and, when that dialog
 * reports isOK, copies its pop3, username and password entries into the three fields. The
 * undecorated window is moved by dragging its title bar image, with the press point kept in
 * origin.
 */
package com.obmerex.echain.workflow.studio.dialog;

import com.obmerex.echain.workflow.studio.Studio;
import com.obmerex.echain.workflow.studio.dialog.os.SelectMailDlg;
import com.obmerex.echain.workflow.studio.layout.XYConstraints;
import com.obmerex.echain.workflow.studio.layout.XYLayout;
import com.obmerex.echain.workflow.studio.util.ImageIcon;
import com.obmerex.echain.workflow.studio.util.Utilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTextPane;

public class ReceiveMailDlg extends JDialog implements ActionListener
{
	JPanel       panel1;
	JLabel       titlebarlabel;
	JLabel       logolabel;
	JButton      closeWinJB;
	JButton      btnCancel;
	Point        origin;
	JLabel 		 jLabelTitle; 
	JButton      btnOK;
	JButton 	 btnSel; //选择按钮
	ImageIcon 	 imagebg;
	JLabel 		 jlabelbg;
	JLabel 	 jl1;  //pop3地址
	JLabel 	 jl2;	//用户名
	JLabel 	 jl3;	//口令	
	/**
	 * POP3 address, user name and password fields, in the same order as labels jl1 to jl3.
	 */
	private JTextField txt1 =new JTextField();
	private JTextField txt2 =new JTextField();
	private JTextField txt3 =new JTextField();
	/**
	 * Checked makes the generated code declare DelSign=true.
	 */
	private JCheckBox ckb= new JCheckBox();
	/**
	 * Caller's pane, read on OK and then overwritten with its old text plus the generated snippet.
	 */
	JTextPane jta;
	public ReceiveMailDlg(Frame parent,JTextPane jta2) throws HeadlessException{
		super(parent);
		panel1   = new JPanel();
		titlebarlabel  = new JLabel();
		logolabel   = new JLabel();
		closeWinJB  = new JButton();
		btnCancel   = new JButton();
		origin = new Point();
		jLabelTitle = new JLabel();
		btnOK      = new JButton();
		btnSel  = new JButton("选择");
		imagebg = new ImageIcon(getClass().getResource("/images/backgroud1.gif"));
		jlabelbg = new JLabel(imagebg);
		jl1= new JLabel();
		jl2= new JLabel();
		jl3= new JLabel();	
		jta=jta2;
        try
        {
            jbInit();
            // pack runs after jbInit so the computed size includes every component jbInit adds.
            pack();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
	}
    private void jbInit() throws Exception{
    	// With the native frame removed, the title bar label with its drag handlers and closeWinJB
    	// take the place of the window's own title bar.
    	this.setUndecorated(true);
    	this.setResizable(false);
		panel1.setLayout(new XYLayout());
        titlebarlabel.setMaximumSize(new Dimension(346, 25));
        titlebarlabel.setIcon(new ImageIcon(getClass().getResource("/images/TitleBarM.gif")));
        titlebarlabel.setText("");
        titlebarlabel.addMouseListener(new ReceiveMailDlg_titlebarlabel_mouseAdapter(this));
        titlebarlabel.addMouseMotionListener(new ReceiveMailDlg_titlebarlabel_mouseMotionAdapter(this));
        logolabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
        logolabel.setIcon(new ImageIcon(getClass().getResource("/images/icon.gif")));
        logolabel.setText(this.getTitle());
        closeWinJB.setBorder(null);
        closeWinJB.setPreferredSize(new Dimension(19, 17));
        closeWinJB.setToolTipText("退出");
        closeWinJB.setBorderPainted(false);
        closeWinJB.setContentAreaFilled(false);
        closeWinJB.setFocusPainted(false);
        closeWinJB.setIcon(new ImageIcon(getClass().getResource("/images/closeWin.gif")));
        closeWinJB.setMargin(new java.awt.Insets(0, 0, 0, 0));
        closeWinJB.setRolloverIcon(new ImageIcon(getClass().getResource("/images/closeWin2.gif")));
        closeWinJB.setText("");
        closeWinJB.addActionListener(this);
        closeWinJB.setCursor(new Cursor(Cursor.HAND_CURSOR));
        
        btnCancel.setBorder(null);
        btnCancel.setPreferredSize(new Dimension(104, 36));
        btnCancel.setCursor(new Cursor(Cursor.HAND_CURSOR));
        btnCancel.setBorderPainted(false);
        btnCancel.setContentAreaFilled(false);
        btnCancel.setFocusPainted(false);
        btnCancel.setIcon(new ImageIcon(getClass().getResource("/images/back.gif")));
        btnCancel.setMargin(new Insets(0, 0, 0, 0));
        btnCancel.setRolloverIcon(new ImageIcon(getClass().getResource("/images/back.gif")));
        btnCancel.setRolloverSelectedIcon(null);
        btnCancel.setSelectedIcon(null);
        btnCancel.setText("");
        btnCancel.addActionListener(this);
        
        btnSel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
        btnSel.addActionListener(this);
        
        panel1.setBackground(new Color(228, 228, 228));
        panel1.setMinimumSize(new Dimension(347, 118));
        jLabelTitle.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
        jLabelTitle.setForeground(Color.gray);
        jLabelTitle.setRequestFocusEnabled(true);
        jLabelTitle.setToolTipText("");
        jLabelTitle.setText("接收邮件");
        
        jl1.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
        jl1.setText("POP3地址：");
        jl2.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
        jl2.setText("用户名：");
        jl3.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
        jl3.setText("口令：");   
        ckb.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
        ckb.setText("接收后删除邮件服务器上的邮件备份");
        ckb.setOpaque(false);
        
        btnOK.setText("");
        btnOK.setIcon(new ImageIcon(getClass().getResource("/images/queren.gif")));
        btnOK.setCursor(new Cursor(Cursor.HAND_CURSOR));
        btnOK.setBorderPainted(false);
        btnOK.setContentAreaFilled(false);
        btnOK.setFocusPainted(false);
        btnOK.addActionListener(this);
        
        panel1.add(closeWinJB, new XYConstraints(320, 4, -1, -1));
        panel1.add(logolabel, new XYConstraints(6, 4, -1, -1));
        panel1.add(jLabelTitle, new XYConstraints(28, 5, -1, 17));
        // Added after the title text, logo and close button, which Swing therefore paints on top
        // of this image.
        panel1.add(titlebarlabel, new XYConstraints(-5, -1, -1, -1));        
        
        panel1.add(jl1, new XYConstraints(20, 30, -1, 19));
        panel1.add(jl2, new XYConstraints(20, 50, -1, 19));
        panel1.add(jl3, new XYConstraints(20, 70, -1, 19));
        panel1.add(txt1, new XYConstraints(90, 30, 180, 19));
        panel1.add(txt2, new XYConstraints(90, 50, 180, 19));
        panel1.add(txt3, new XYConstraints(90, 70, 180, 19));
        panel1.add(ckb, new XYConstraints(18, 95, -1, 19));
        
        panel1.add(btnSel, new XYConstraints(280, 30, 65, 20));
        
        
        panel1.add(btnOK, new XYConstraints(106, 115, 59, 23));
        panel1.add(btnCancel, new XYConstraints(171, 115, 59, 23));
        // Added last so it is painted behind every other control.
        panel1.add(jlabelbg, new XYConstraints(0, 0, -1, -1));
        panel1.add(new JLabel(""), new XYConstraints(171, 130, 69, 23));
           
		this.getContentPane().add(panel1, BorderLayout.WEST);
    }
	/**
	 * Each source has its own branch: OK writes the snippet, cancel and close dispose, and btnSel
	 * fills the fields from SelectMailDlg.
	 */
	public void actionPerformed(ActionEvent event)
	{
		Object src = event.getSource();
		if (src == btnOK)
		{
			StringBuffer sb=new StringBuffer();
			// Existing text is kept and followed by a newline, so a pane holding a=1; gets the
			// snippet on the next line; an empty pane gets the snippet alone.
			if(jta.getText()!=null&&jta.getText().length()>0){sb.append(jta.getText()+"\n");}
			sb.append("MailComponent mc=new MailComponent();\n");
			// Field text is placed between double quotes, with backslashes and double quotes escaped.
			sb.append("String Pop3Server=\""+Utilities.escapeLiteral(txt1.getText())+"\";//邮件服务器POP3地址\n");
			sb.append("String UserName=\""+Utilities.escapeLiteral(txt2.getText())+"\";//用户名\n");
			sb.append("String PassWord=\""+Utilities.escapeLiteral(txt3.getText())+"\";//口令\n");
			// The checkbox state is written into the generated code as a literal, so the snippet
			// does not read the checkbox when it runs.
			if(this.ckb.isSelected())
				sb.append("boolean DelSign=true;//DelSign=true or false，表示接收后是否删除服务器上的邮件\n");
			else
				sb.append("boolean DelSign=false;//DelSign=true or false，表示接收后是否删除服务器上的邮件\n");
			// The generated code passes the four variables declared above to receiveMail and loops
			// over the returned map, reading each key as a subject and its value as the sender.
			sb.append("Map hm=mc.receiveMail(Pop3Server,UserName,PassWord,DelSign);\n");
			sb.append("String from,subject;\n");
			sb.append("Iterator it = hm.keySet().iterator();\n");
			sb.append("while(it.hasNext()){\n");
			sb.append("  subject= (String)it.next();//邮件主题\n");
			sb.append("  from=(String)hm.get(subject);//发件人地址\n");
			sb.append("}");
			// setText replaces the whole pane with the kept text plus the snippet before the
			// dialog is disposed.
			jta.setText(sb.toString());
			this.dispose();
		}
		else if (src == btnCancel || src == closeWinJB)
			this.dispose();
		else if(src ==this.btnSel){
			SelectMailDlg dlg=new SelectMailDlg(Studio.mainFrame);
			Utilities.setWindow(Studio.mainFrame, dlg, 345, 150);
			dlg.show();
			// isOK and retMap are read as soon as show() returns; unless isOK is true the fields
			// keep their current values.
			if(dlg.isOK){
				txt1.setText((String)dlg.retMap.get("pop3"));
				txt2.setText((String)dlg.retMap.get("username"));
				txt3.setText((String)dlg.retMap.get("password"));
			}
		}
	}
	void titlebarlabel_mouseDragged(MouseEvent e)
	{
		Point frameP = getLocation();
		// Moves the window by the pointer's offset from the saved press point: pressed at (10, 5)
		// and dragged to (14, 8) moves it 4 right and 3 down.
		setLocation(frameP.x + e.getX() - origin.x, frameP.y + e.getY() - origin.y);
	}
	void titlebarlabel_mousePressed(MouseEvent e)
	{
		// Drag anchor, in the label's own coordinates.
		origin.x = e.getX();
		origin.y = e.getY();
	}
}
