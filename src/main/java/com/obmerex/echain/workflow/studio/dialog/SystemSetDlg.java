/*
 * Builds a borderless settings dialog whose widgets sit at fixed XY positions and which the user
 * moves by dragging its title-bar image. The constructor runs jbInit to create and place every
 * component, then pack sizes the window. Two adapter classes forward press and drag events from
 * the title-bar label to titlebarlabel_mousePressed and titlebarlabel_mouseDragged. Those two
 * methods share the origin point. The confirm, back and close buttons all go to actionPerformed,
 * which disposes the dialog.
 */
package com.obmerex.echain.workflow.studio.dialog;

import com.obmerex.echain.workflow.studio.layout.XYConstraints;
import com.obmerex.echain.workflow.studio.layout.XYLayout;
import com.obmerex.echain.workflow.studio.util.ImageIcon;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class SystemSetDlg extends JDialog implements ActionListener {
	
	JPanel panel1 = new JPanel();
	JLabel titlebarlabel = new JLabel();
	JLabel logolabel = new JLabel();
	JButton closeWinJB = new JButton();
	JButton btnCancel = new JButton();
	/**
	 * Press position inside the title-bar label. It is set on each mouse press and read by every
	 * later drag, and starts at (0,0).
	 */
	Point origin = new Point();
	JLabel jLabelTitle = new JLabel();
	JLabel jLabel4 = new JLabel();
	JLabel jLabel7 = new JLabel();
	JTextField txtDBType = new JTextField();
	JTextField Province = new JTextField();
	JButton btnOK = new JButton();
	ImageIcon imagebg = new ImageIcon(getClass().getResource(
			"/images/backgroud1.gif"));
	/**
	 * Background picture label. It is added to panel1 after the other widgets, so it paints
	 * beneath them.
	 */
	JLabel jlabelbg = new JLabel(imagebg);
	
	// Construct the dialog
	public SystemSetDlg(Frame frame, String title, boolean modal) {
		super(frame, modal);
		// If jbInit throws, the stack trace is printed, pack is skipped, and the partly built
		// dialog is still returned to the caller.
		try {
			jbInit();
			pack();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	// Component initialization
	private void jbInit() throws Exception {
		// No native frame is drawn, so the title-bar label and closeWinJB supply the window's
		// title bar and close box.
		this.setUndecorated(true);
		this.setResizable(false);
		panel1.setLayout(new XYLayout());
		titlebarlabel.setMaximumSize(new Dimension(346, 25));
		titlebarlabel.setIcon(new ImageIcon(getClass().getResource(
				"/images/TitleBarM.gif")));
		titlebarlabel.setText("");
		// Press and drag listeners live in separate adapter classes and call back into the two
		// package-private handlers at the end of this class.
		titlebarlabel
				.addMouseListener(new SystemSetDlg_titlebarlabel_mouseAdapter(
						this));
		titlebarlabel
				.addMouseMotionListener(new SystemSetDlg_titlebarlabel_mouseMotionAdapter(
						this));
		logolabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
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
		closeWinJB.setCursor(new Cursor(java.awt.Cursor.HAND_CURSOR));
		btnCancel.setBorder(null);
		btnCancel.setPreferredSize(new Dimension(104, 36));
		btnCancel.setCursor(new Cursor(java.awt.Cursor.HAND_CURSOR));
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
		panel1.setBackground(new Color(235, 235, 235));
		panel1.setMinimumSize(new Dimension(347, 118));
		jLabelTitle.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
		jLabelTitle.setForeground(Color.gray);
		jLabelTitle.setRequestFocusEnabled(true);
		jLabelTitle.setToolTipText("");
		jLabelTitle.setText("参数设置");
		jLabel4.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
		jLabel4.setRequestFocusEnabled(true);
		jLabel4.setText("数据库类型");
		jLabel7.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
		jLabel7.setText("待定");

		txtDBType.setBackground(Color.orange);
		txtDBType.setBorder(BorderFactory.createLineBorder(Color.black));
		txtDBType.setSelectionStart(0);
		txtDBType.setText("");
		Province.setText("");
		Province.setSelectionStart(0);
		Province.setBorder(BorderFactory.createLineBorder(Color.black));
		// Province is display-only; of the two text fields, only txtDBType accepts typing.
		Province.setEditable(false);
		btnOK.setText("");
		btnOK.setIcon(new ImageIcon(getClass().getResource(
				"/images/queren.gif")));
		btnOK.setCursor(new Cursor(java.awt.Cursor.HAND_CURSOR));
		btnOK.setBorderPainted(false);
		btnOK.setContentAreaFilled(false);
		btnOK.setFocusPainted(false);
		btnOK.addActionListener(this);
		//add component 
		panel1.add(closeWinJB, new XYConstraints(315, 4, -1, -1));
		panel1.add(logolabel, new XYConstraints(6, 4, -1, -1));
		panel1.add(jLabelTitle, new XYConstraints(28, 5, 55, 17));
		// Swing draws components added earlier on top of those added later. The close button, logo
		// and title text were added before this label, so they appear over the title-bar image.
		panel1.add(titlebarlabel, new XYConstraints(-5, -1, -1, -1));
		panel1.add(jLabel4, new XYConstraints(37, 48, 70, 19));
		panel1.add(txtDBType, new XYConstraints(102, 45, 204, 21));
		panel1.add(Province, new XYConstraints(102, 73, 204, 21));
		panel1.add(jLabel7, new XYConstraints(60, 73, 46, 23));
		panel1.add(btnOK, new XYConstraints(106, 115, 66, 23));
		panel1.add(btnCancel, new XYConstraints(171, 115, 69, 23));
		// Added after the widgets above, so it lies behind them as the dialog background.
		panel1.add(jlabelbg, new XYConstraints(0, 0, -1, -1));
		panel1.add(new JLabel(""), new XYConstraints(171, 130, 69, 23));
		this.getContentPane().add(panel1, BorderLayout.WEST);
		
		// The top-left corner goes 200 pixels left of and 100 above the screen centre. On a
		// 1920x1080 screen that is (760, 440).
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		this.setLocation(screenSize.width / 2 - 200, screenSize.height / 2 - 100);
	}
	
	/**
	 * 处理事件
	 */	
	public void actionPerformed(ActionEvent event) {
		// All three buttons end the dialog the same way; confirming stores no flag or value.
		Object src = event.getSource();
		if (src == btnOK || src == btnCancel || src == closeWinJB) {
			dispose();
		}
	}

	/**
	 * e is relative to the label, which moves with the dialog, so each event shifts the window by
	 * the pointer's offset from the press point. Example: dialog at (300,200), press at (10,5),
	 * drag event at (25,8) moves it to (315,203).
	 */
	void titlebarlabel_mouseDragged(MouseEvent e) {
		Point frameP = this.getLocation();
		this.setLocation(frameP.x + e.getX() - origin.x,
				frameP.y + e.getY() - origin.y);
	}

	/**
	 * Must run before dragging starts; otherwise the first drag measures from the previous press
	 * or from (0,0).
	 */
	void titlebarlabel_mousePressed(MouseEvent e) {
		origin.x = e.getX();
		origin.y = e.getY();
	}
}
