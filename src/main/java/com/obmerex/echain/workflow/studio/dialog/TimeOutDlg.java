/*
 * Builds a borderless time-setting dialog that edits a short code string: one flag letter followed
 * by a number, such as "h8". jbInit parses the initial code to set the spinner, the unit combo box
 * and the working-time checkbox. getReturnValue rebuilds a code from those same three widgets.
 * Title-bar press and drag events arrive through two adapter classes and share the origin point to
 * move the window. The confirm button sets isOK before disposing, so callers can tell a confirmed
 * close from back or the close box.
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
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class TimeOutDlg extends JDialog implements ActionListener {
	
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
	JLabel jLabel4 = new JLabel();
	// 对话框停留时保存确定按钮被按下了没有
	public boolean isOK = false;
	/**
	 * Integer spinner model limited to 0..120 in steps of 1, built in jbInit from the parsed code.
	 */
	private SpinnerNumberModel model;
	private JSpinner spData;
	/**
	 * Index 0 is the day unit and index 1 the hour unit, following the addItem order. Both the
	 * flag parsing and getReturnValue rely on these indexes.
	 */
	private JComboBox cbDateType = new JComboBox();
	/**
	 * Checked stands for a lowercase flag ('d' or 'h'), unchecked for an uppercase one.
	 */
	private JCheckBox ckWorkType = new JCheckBox();

	public TimeOutDlg(Frame parent, String sInit) throws HeadlessException {
		// The owner-only super constructor makes the dialog modeless, so setVisible(true) does not
		// block while the user edits.
		super(parent);
		// If jbInit throws, the trace is printed and pack is skipped, leaving the dialog partly
		// built.
		try {
			jbInit(sInit);
			pack();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void jbInit(String sInit) throws Exception {
		this.setUndecorated(true);
		this.setResizable(false);
		panel1.setLayout(new XYLayout());
		titlebarlabel.setMaximumSize(new Dimension(346, 25));
		titlebarlabel.setIcon(new ImageIcon(getClass().getResource(
				"/images/TitleBarM.gif")));
		titlebarlabel.setText("");
		titlebarlabel
				.addMouseListener(new TimeOutDlg_titlebarlabel_mouseAdapter(
						this));
		titlebarlabel
				.addMouseMotionListener(new TimeOutDlg_titlebarlabel_mouseMotionAdapter(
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
		panel1.setBackground(new Color(228, 228, 228));
		panel1.setMinimumSize(new Dimension(347, 118));
		jLabelTitle.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
		jLabelTitle.setForeground(Color.gray);
		jLabelTitle.setRequestFocusEnabled(true);
		jLabelTitle.setToolTipText("");
		jLabelTitle.setText("时间设定");
		jLabel4.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
		jLabel4.setRequestFocusEnabled(true);
		jLabel4.setText("时间选择：");


		btnOK.setText("");
		btnOK.setIcon(new ImageIcon(getClass().getResource(
				"/images/queren.gif")));
		btnOK.setCursor(new Cursor(java.awt.Cursor.HAND_CURSOR));
		btnOK.setBorderPainted(false);
		btnOK.setContentAreaFilled(false);
		btnOK.setFocusPainted(false);
		btnOK.addActionListener(this);

		// The number comes from everything after the flag letter: "D30" gives 30. Null, "" or a
		// lone letter such as "h" keeps the default of 1.
		int nBegin = 1;
		if(sInit != null && sInit.length() > 1){
			// A non-numeric tail keeps the default.
			try {
				nBegin = Integer.parseInt(sInit.substring(1));
			} catch (NumberFormatException e) {
				nBegin = 1;
			}
		}
		// Range is 0..120, step 1. An initial value outside it is clamped to the range,
		// e.g. "d200" gives 120.
		nBegin = Math.max(0, Math.min(120, nBegin));
		model = new SpinnerNumberModel(nBegin, 0, 120, 1);
		spData = new JSpinner(model);

		cbDateType.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
		cbDateType.addItem("日");
		cbDateType.addItem("小时");
		cbDateType.setBackground(Color.WHITE);

		ckWorkType.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
		ckWorkType.setText("工作时间");
		ckWorkType.setOpaque(false);
		// 将参数初始化
		panel1.add(spData, new XYConstraints(99, 45, 50, 20));
		panel1.add(cbDateType, new XYConstraints(160, 45, 55, 22));
		panel1.add(ckWorkType, new XYConstraints(225, 45, 80, 22));		

		//add component 
		panel1.add(closeWinJB, new XYConstraints(320, 4, -1, -1));
		panel1.add(logolabel, new XYConstraints(6, 4, -1, -1));
		panel1.add(jLabelTitle, new XYConstraints(28, 5, 55, 17));
		panel1.add(titlebarlabel, new XYConstraints(-5, -1, -1, -1));
		panel1.add(jLabel4, new XYConstraints(37, 48, 70, 19));
		panel1.add(btnOK, new XYConstraints(106, 110, 66, 23));
		panel1.add(btnCancel, new XYConstraints(171, 110, 69, 23));
		panel1.add(jlabelbg, new XYConstraints(0, 0, -1, -1));
		panel1.add(new JLabel(""), new XYConstraints(171, 130, 69, 23));
		this.getContentPane().add(panel1, BorderLayout.WEST);

		// All widgets are already placed, so returning here leaves the defaults: value 1, the day
		// unit (a JComboBox selects its first added item), and the box clear.
		if(sInit == null || sInit.length() < 2)
			return;
		char cFlag = sInit.charAt(0);
		// Lowercase flags check the working-time box, then fall through to the uppercase case to
		// pick the unit: "h8" checks the box and selects hours. Any other letter leaves the day
		// unit and a clear box, though its number was still applied.
		switch(cFlag){
		case 'd':
			ckWorkType.setSelected(true);
		case 'D':
			cbDateType.setSelectedIndex(0);
			break;
		case 'h':
			ckWorkType.setSelected(true);
		case 'H':
			cbDateType.setSelectedIndex(1);
			break;
		}
	}

	/**
	 * Reverses the parsing in jbInit. The unit index and checkbox choose the flag, then the
	 * spinner's Integer value is appended as decimal digits: hours, box checked and 8 yield "h8".
	 * Any index other than 0 counts as hours.
	 */
	public String getReturnValue(){
		String sRet = "";
		if(cbDateType.getSelectedIndex() == 0)
			sRet = ckWorkType.isSelected() ? "d" : "D";
		else
			sRet = ckWorkType.isSelected() ? "h" : "H";
		sRet += spData.getValue();
		return sRet;
	}

	/**
	 * 处理事件
	 */	
	public void actionPerformed(ActionEvent event) {
		// Only btnOK sets isOK; all three buttons then dispose the dialog.
		Object src = event.getSource();
		if (src == btnOK) {
			isOK = true;
		}
		if (src == btnOK
				|| src == btnCancel || src == closeWinJB) {
			dispose();
		}
	}

	/**
	 * Moves the window by the pointer's offset from the press point recorded in origin, as in the
	 * settings dialog.
	 */
	void titlebarlabel_mouseDragged(MouseEvent e) {
		Point frameP = this.getLocation();
		this.setLocation(frameP.x + e.getX() - origin.x,
				frameP.y + e.getY() - origin.y);
	}

	/**
	 * Must precede the drag; otherwise the drag measures from a stale point or from (0,0).
	 */
	void titlebarlabel_mousePressed(MouseEvent e) {
		origin.x = e.getX();
		origin.y = e.getY();
	}
}
