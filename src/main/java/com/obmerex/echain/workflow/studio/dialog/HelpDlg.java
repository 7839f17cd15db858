/*
 * Shows the text of a bundled help resource in a scrolling text area inside an undecorated,
 * non-resizable dialog. The constructor builds the components through jbInit and then, if a
 * resource name was given, loads the text into txtScript. With no native title bar, the top
 * label's two adapter classes call titlebarlabel_mousePressed and then titlebarlabel_mouseDragged,
 * which share the origin point to move the window. The close and OK buttons both end in
 * actionPerformed, and getScript reads back the shown text, capped at 4000 characters.
 */
package com.obmerex.echain.workflow.studio.dialog;

import com.obmerex.echain.workflow.studio.layout.XYConstraints;
import com.obmerex.echain.workflow.studio.layout.XYLayout;
import com.obmerex.echain.workflow.studio.util.ImageIcon;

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
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class HelpDlg extends JDialog implements ActionListener {
	JPanel panel1 = new JPanel();
	JLabel titlebarlabel = new JLabel();
	JLabel logolabel = new JLabel();
	JButton closeWinJB = new JButton();
	/**
	 * Press point in title-bar-label coordinates, written on each press and read by every later
	 * drag.
	 */
	Point origin = new Point();
	JLabel jLabelTitle = new JLabel();
	JButton btnOK = new JButton();
	private JScrollPane jScrollPane1 = new JScrollPane();
	private JTextArea txtScript = new JTextArea();
	
	public HelpDlg(Frame parent,String sContent) throws HeadlessException {
		super(parent);
		try {
			jbInit();
			// A null name or one of two characters or fewer skips loading and leaves the text area
			// empty; otherwise the resource is looked up as help/<name> on the class path and
			// decoded as UTF-8.
			if(sContent!=null && sContent.length()>2){
				StringBuffer sb =new StringBuffer();
				try {
					InputStream in = getClass().getClassLoader().getResourceAsStream("help/" + sContent);
					BufferedReader br =new BufferedReader(new InputStreamReader(in, "UTF-8"));
					// The first line is read before the loop, and each later line is appended only
					// while readLine keeps returning text, with a newline added after every line.
					String Line = br.readLine();
			       sb.append(Line + "\n");
			       while(Line !=null)
			       {
			        Line   =   br.readLine();
			         if(Line !=null)
			         sb.append(Line + "\n");
					}
					br.close();
					in.close();
				}catch(Exception ex){
					sb.append("无法找到 " + sContent + " 对应的帮助文件!\n");
				}
				txtScript.setText(sb.toString());
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

	private void jbInit() throws Exception {
		// With no native frame, titlebarlabel stands in as the title bar and closeWinJB as the
		// window's close control.
		this.setUndecorated(true);
		this.setResizable(false);
		panel1.setLayout(new XYLayout());
		titlebarlabel.setMaximumSize(new Dimension(346, 25));
		titlebarlabel.setIcon(new ImageIcon(getClass().getResource("/images/titleBar.gif")));
		titlebarlabel.setText("");
		titlebarlabel.addMouseListener(new
			HelpDlg_titlebarlabel_mouseAdapter(this));
		titlebarlabel.addMouseMotionListener(new
			HelpDlg_titlebarlabel_mouseMotionAdapter(this));
		logolabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
		logolabel.setIcon(new ImageIcon(getClass().getResource("/images/icon.gif")));
		logolabel.setText(getTitle());
		closeWinJB.setBorder(null);
		closeWinJB.setPreferredSize(new Dimension(19, 17));
		closeWinJB.setToolTipText("退出");
		closeWinJB.setBorderPainted(false);
		closeWinJB.setContentAreaFilled(false);
		closeWinJB.setFocusPainted(false);
		closeWinJB.setIcon(new ImageIcon(getClass().getResource("/images/closeWin.gif")));
		closeWinJB.setMargin(new Insets(0, 0, 0, 0));
		closeWinJB.setRolloverIcon(new ImageIcon(getClass().getResource("/images/closeWin2.gif")));
		closeWinJB.setText("");
		closeWinJB.addActionListener(this);
		closeWinJB.setCursor(new java.awt.Cursor(Cursor.HAND_CURSOR));
		panel1.setBackground(new Color(228, 228, 228));
		panel1.setMinimumSize(new Dimension(347, 118));
		jLabelTitle.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
		jLabelTitle.setForeground(Color.gray);
		jLabelTitle.setRequestFocusEnabled(true);
		jLabelTitle.setToolTipText("");
		jLabelTitle.setText("帮助");
		btnOK.setText("");
		btnOK.setIcon(new ImageIcon(getClass().getResource("/images/queren.gif")));
		btnOK.setCursor(new Cursor(Cursor.HAND_CURSOR));
		btnOK.setBorderPainted(false);
		btnOK.setContentAreaFilled(false);
		btnOK.setFocusPainted(false);
		btnOK.addActionListener(this);
		panel1.add(jScrollPane1,    new XYConstraints(10, 28, 655, 385));
		jScrollPane1.getViewport().add(txtScript, null);
		panel1.add(closeWinJB, new XYConstraints(650, 4, -1, -1));
		panel1.add(logolabel,    new XYConstraints(6, 4, -1, -1));
		panel1.add(jLabelTitle,   new XYConstraints(28, 5, -1, 17));
		// Added after the buttons and labels that sit over it, so it has a higher index and Swing
		// paints it beneath them.
		panel1.add(titlebarlabel,    new XYConstraints( -5, -1, 680, -1));
		panel1.add(btnOK,   new XYConstraints(310, 420, 59, 22));
		this.getContentPane().add(panel1, java.awt.BorderLayout.WEST);
	}

	/**
	 * Both closeWinJB and btnOK register this listener, so either one hides and releases the
	 * dialog without checking the event source.
	 */
	public void actionPerformed(ActionEvent event) {
		this.setVisible(false);
		this.dispose();
	}

	public String getScript(){
		String sRet=txtScript.getText();
		// Caps the result at 4000 characters: a 4500-character text returns only its first 4000,
		// while shorter text is returned whole.
		if(sRet.length()>4000)sRet=sRet.substring(0,4000);
		return sRet;
	}

	void titlebarlabel_mouseDragged(MouseEvent e) {
		Point frameP = this.getLocation();
		// Moves the window by how far the pointer has moved from the press point: with the window
		// at (100, 200), origin (10, 5) and a drag at (30, 8), the new location is (120, 203). The
		// label moves with the window, so the stored origin stays valid for each drag.
		this.setLocation(frameP.x + e.getX() - origin.x, frameP.y + e.getY() - origin.y);
	}

	void titlebarlabel_mousePressed(MouseEvent e) {
		origin.x = e.getX();
		origin.y = e.getY();
	}
}
