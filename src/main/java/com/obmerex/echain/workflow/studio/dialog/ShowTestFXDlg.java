/*
 * Shows a list of values as newline-joined text in a scrollable text area, inside an undecorated
 * dialog with an image title bar, a close button and an OK button. The constructor builds the
 * components in jbInit and then fills the text area; getScript reads the text back, capped at 4000
 * characters. The two adapter classes forward title bar presses and drags to the handlers at the
 * end, where origin holds the grab point used to move the dialog.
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
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class ShowTestFXDlg extends JDialog implements ActionListener {
	JPanel panel1 = new JPanel();

	JLabel titlebarlabel = new JLabel();

	JLabel logolabel = new JLabel();

	JButton closeWinJB = new JButton();

	Point origin = new Point();

	JLabel jLabelTitle = new JLabel();

	JButton btnOK = new JButton();

	private JScrollPane jScrollPane1 = new JScrollPane();

	private JTextArea txtScript = new JTextArea();

	/**
	 * Each element is turned into text by string concatenation and followed by a newline, so "a"
	 * and "b" give "a\nb\n"; a null or empty list leaves the text area empty.
	 */
	public ShowTestFXDlg(Frame parent, List sContent)
			throws HeadlessException {
		super(parent);
		try {
			jbInit();
			if (sContent != null && sContent.size() > 0) {
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < sContent.size(); i++)
					sb.append(sContent.get(i) + "\n");
				txtScript.setText(sb.toString());
			}

		} catch (Exception e) {
			// Failures are only printed, and the dialog keeps whatever was built before them.
			e.printStackTrace();
		}
	}

	private void jbInit() throws Exception {
		// With no native title bar, the image label below and its drag handlers are what let the
		// user move the dialog.
		setUndecorated(true);
		setResizable(false);
		panel1.setLayout(new XYLayout());
		titlebarlabel.setMaximumSize(new Dimension(346, 25));
		titlebarlabel.setIcon(new ImageIcon(this.getClass().getResource(
				"/images/titleBar.gif")));
		titlebarlabel.setText("");
		titlebarlabel.addMouseListener(new ShowTestFXDlg_titlebarlabel_mouseAdapter(
				this));
		titlebarlabel
				.addMouseMotionListener(new ShowTestFXDlg_titlebarlabel_mouseMotionAdapter(
						this));
		logolabel.setFont(new Font("Dialog", Font.PLAIN, 12));
		logolabel.setIcon(new ImageIcon(this.getClass().getResource(
				"/images/icon.gif")));
		// The title is read once here, so a later setTitle call does not change this label.
		logolabel.setText(getTitle());
		closeWinJB.setBorder(null);
		closeWinJB.setPreferredSize(new Dimension(19, 17));
		closeWinJB.setToolTipText("退出");
		closeWinJB.setBorderPainted(false);
		closeWinJB.setContentAreaFilled(false);
		closeWinJB.setFocusPainted(false);
		closeWinJB.setIcon(new ImageIcon(this.getClass().getResource(
				"/images/closeWin.gif")));
		closeWinJB.setMargin(new Insets(0, 0, 0, 0));
		closeWinJB.setRolloverIcon(new ImageIcon(this.getClass().getResource(
				"/images/closeWin2.gif")));
		closeWinJB.setText("");
		closeWinJB.addActionListener(this);
		closeWinJB.setCursor(new Cursor(Cursor.HAND_CURSOR));
		panel1.setBackground(new Color(228, 228, 228));
		panel1.setMinimumSize(new Dimension(347, 118));
		jLabelTitle.setFont(new Font("Dialog", Font.PLAIN, 12));
		jLabelTitle.setForeground(Color.gray);
		jLabelTitle.setRequestFocusEnabled(true);
		jLabelTitle.setToolTipText("");
		jLabelTitle.setText("流程仿真结果分析");
		btnOK.setText("");
		btnOK.setIcon(new ImageIcon(this.getClass().getResource(
				"/images/queren.gif")));
		btnOK.setCursor(new Cursor(Cursor.HAND_CURSOR));
		btnOK.setBorderPainted(false);
		btnOK.setContentAreaFilled(false);
		btnOK.setFocusPainted(false);
		btnOK.addActionListener(this);

		panel1.add(jScrollPane1, new XYConstraints(10, 28, 655, 350));
		jScrollPane1.getViewport().add(txtScript, null);

		panel1.add(closeWinJB, new XYConstraints(650, 4, -1, -1));
		panel1.add(logolabel, new XYConstraints(6, 4, -1, -1));
		panel1.add(jLabelTitle, new XYConstraints(28, 5, -1, 17));
		// Swing paints lower-index children on top, so adding the wide title bar image last keeps
		// it beneath the close button and the two labels that overlap it.
		panel1.add(titlebarlabel, new XYConstraints(-5, -1, 680, -1));
		panel1.add(btnOK, new XYConstraints(300, 380, 59, 22));
		getContentPane().add(panel1, BorderLayout.WEST);
	}

	/**
	 * Both buttons land here, so they act alike and the caller cannot tell which one was pressed.
	 */
	public void actionPerformed(ActionEvent event) {
		setVisible(false);
		dispose();
	}

	/**
	 * Returns at most the first 4000 characters; for a 4500-character text the last 500 are
	 * dropped, and shorter text is returned whole.
	 */
	public String getScript() {
		String sRet = txtScript.getText();
		if (sRet.length() > 4000) {
			sRet = sRet.substring(0, 4000);
		}

		return sRet;
	}

	/**
	 * Moves by the pointer's travel from the press point: with the dialog at (100, 100), a press
	 * at (10, 5) and a drag at (30, 8), the new location is (120, 103).
	 */
	void titlebarlabel_mouseDragged(MouseEvent e) {
		Point frameP = this.getLocation();
		this.setLocation(frameP.x + e.getX() - origin.x, frameP.y + e.getY()
				- origin.y);
	}

	void titlebarlabel_mousePressed(MouseEvent e) {
		origin.x = e.getX();
		origin.y = e.getY();
	}

}
