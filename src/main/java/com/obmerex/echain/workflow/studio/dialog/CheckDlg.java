/*
 * Shows the result of a workflow check as a scrollable list of messages, with a summary count
 * above it. The constructor builds the window first and then passes the message to init, which
 * splits it into list entries and sets the summary text. It does not call pack, so the window's
 * size depends on how the caller shows it. OK and the close button only dispose it. Dragging the
 * title bar label moves the window through the two adapters, with the press recorded before any
 * drag.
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
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

/**
 * 一个描述校验结果的对话框
 *
 */
public class CheckDlg extends JDialog implements ActionListener{
	
	
	JPanel panel1 = new JPanel();
	JLabel titlebarlabel = new JLabel();
	JLabel logolabel = new JLabel();
	JButton closeWinJB = new JButton();
	/**
	 * Grab point within the title bar label, set on press and used by each following drag.
	 */
	Point origin = new Point();
	JLabel jLabelTitle = new JLabel();
	JButton btnOK = new JButton();
	ImageIcon imagebg = new ImageIcon(getClass().getResource(
			"/images/backgroud2.gif"));
	JLabel jlabelbg = new JLabel(imagebg);
	JLabel jLabel1 = new JLabel();
	JScrollPane jScrollPane1 = new JScrollPane();
	JList lstMsg = new JList();
	JLabel lbSum = new JLabel();
	public CheckDlg(JFrame parent,String sMsg) throws HeadlessException
	{
		super(parent);
		try
		{
			jbInit();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		// Runs after jbInit, which clears lbSum, so the summary set by init is not overwritten; a
		// null sMsg throws here.
		init(sMsg);
	}
	
	/**
	 * 对传回来的校验结果进行分析，如果错误，则分条字符串，添加到列表中供用户检查
	 * @param sMsg
	 */
	private void init(String sMsg){
		// split drops trailing empty pieces: "a。b。" gives two entries and a count of 2, and a
		// message made only of separators gives none.
		String[] s=sMsg.split("。");
		// An empty message splits into a single empty string, which this test treats the same as
		// no pieces.
		if(s==null||s.length==0||s[0].equalsIgnoreCase("")){
			lbSum.setText("语法检查没有发现错误。");
		}else{
			lstMsg.setListData(s);
			lbSum.setText("语法检查时发现了"+s.length+"个错误，请检查！");
		}
		
	}

	private void jbInit() throws Exception // 界面的初始化
	{

		this.setUndecorated(true);
		this.setResizable(false);
		panel1.setLayout(new XYLayout());
		titlebarlabel.setMaximumSize(new Dimension(346, 25));
		titlebarlabel.setIcon(new ImageIcon(getClass().getResource(
				"/images/titleBar.gif")));
		titlebarlabel.setText("");
		titlebarlabel
				.addMouseListener(new CheckDlg_titlebarlabel_mouseAdapter(
						this));
		titlebarlabel
				.addMouseMotionListener(new CheckDlg_titlebarlabel_mouseMotionAdapter(
						this));
		logolabel.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
		logolabel.setIcon(new ImageIcon(getClass().getResource(
				"/images/icon.gif")));
		logolabel.setText(this.getTitle());
		closeWinJB.setBorder(null);
		closeWinJB.setPreferredSize(new Dimension(19, 17));
		closeWinJB.setToolTipText("关闭");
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
		
		panel1.setBackground(new Color(228, 228, 228));
		panel1.setMinimumSize(new Dimension(347, 118));
		jLabelTitle.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
        jLabelTitle.setForeground(Color.gray);
		jLabelTitle.setRequestFocusEnabled(true);
		jLabelTitle.setToolTipText("");
		jLabelTitle.setText("流程语法检查");
		
		btnOK.setText("");
		btnOK.setIcon(new ImageIcon(getClass().getResource(
				"/images/queren.gif")));
		btnOK.setCursor(new Cursor(Cursor.HAND_CURSOR));
		btnOK.setBorderPainted(false);
		btnOK.setContentAreaFilled(false);
		btnOK.setFocusPainted(false);
		btnOK.addActionListener(this);
		jLabel1.setFont(new java.awt.Font("Dialog", Font.PLAIN, 14));
		jLabel1.setText("流程语法检查结果：");
		lbSum.setFont(new java.awt.Font("Dialog", Font.PLAIN, 14));
		lbSum.setForeground(Color.red);
		lbSum.setHorizontalAlignment(SwingConstants.RIGHT);
		lbSum.setText("");
		lbSum.setVerticalAlignment(SwingConstants.CENTER);
		lbSum.setVerticalTextPosition(SwingConstants.CENTER);
		lstMsg.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
		lstMsg.setToolTipText("");
		lstMsg.setFixedCellHeight(-1);
		// Only one message can be selected at a time; selection has no other effect here.
		lstMsg.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		panel1.add(jLabel1, new XYConstraints(18, 35, 139, 19));
		panel1.add(jScrollPane1, new XYConstraints(15, 60, 435, 261));
		panel1.add(lbSum, new XYConstraints(120, 32, 275, 25));
		// The list is placed in the scroll pane's viewport, so long results scroll within the
		// fixed 435 by 261 area.
		jScrollPane1.getViewport().add(lstMsg, null);
		panel1.add(closeWinJB, new XYConstraints(445, 4, -1, -1));
		panel1.add(logolabel, new XYConstraints(6, 4, -1, -1));
		panel1.add(jLabelTitle, new XYConstraints(28, 5, 80, 17));
		panel1.add(titlebarlabel, new XYConstraints(-5, -1, 480, -1));
		this.getContentPane().add(panel1, BorderLayout.WEST);
		panel1.add(btnOK, new XYConstraints(180, 328, 59, 22));
		panel1.add(jlabelbg, new XYConstraints(0, -5, -1, -1));
		panel1.add(new JLabel(""), new XYConstraints(171, 130, 69, 23));
	}
	/**
	 * No result is kept: both buttons only close the dialog, and other sources are ignored.
	 */
	public void actionPerformed(ActionEvent e)
	{
		Object eo = e.getSource();
		
		if ((eo.equals(btnOK))||(eo.equals(closeWinJB)))
		{
			this.dispose();
		}
	}
	
	/**
	 * Offsets the window by the cursor's move from the grab point; a press at (10, 5) and a drag
	 * to (25, 5) shift it 15 pixels right.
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
