/*
 * An undecorated dialog that collects a sender name, a recipient address, a subject and a body,
 * and turns them into script text. On OK, actionPerformed rewrites the caller's JTextPane: its
 * previous text comes first, then lines that declare the four values as string variables and call
 * sendMail on a new MailComponent. Cancel and the close button just dispose the dialog. Window
 * dragging uses two adapter classes that forward title-bar events: a press stores the pointer
 * offset in origin, and each later drag moves the dialog by that offset, so a press must come
 * before the drags.
 */
package com.obmerex.echain.workflow.studio.dialog;

import com.obmerex.echain.workflow.studio.Menu4Script;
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
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

public class SendMailDlg extends JDialog implements ActionListener {

	JPanel panel1 = new JPanel();
	JLabel titlebarlabel = new JLabel();
	JLabel logolabel = new JLabel();
	JButton closeWinJB = new JButton();
	/**
	 * Pointer position inside the title bar at the last press. titlebarlabel_mousePressed writes
	 * it and titlebarlabel_mouseDragged reads it, so every drag uses the offset of the press that
	 * started it.
	 */
	Point origin = new Point();

	JLabel jLabelTitle = new JLabel();
	JButton btnOK = new JButton();
	JButton btnCancel = new JButton();

	ImageIcon imagebg = new ImageIcon(getClass().getResource(
			"/images/backgroud2.gif"));
	JLabel jlabelbg = new JLabel(imagebg);

	private JLabel jL1 = new JLabel();
	private JLabel jL2 = new JLabel();
	private JLabel jL3 = new JLabel();
	private JLabel jL4 = new JLabel();
	/**
	 * Starts with a preset sender name, which the user may overwrite before pressing OK.
	 */
	private JTextField txt1 = new JTextField("eChainAdministrator");
	private JTextField txt2 = new JTextField();
	private JTextField txt3 = new JTextField();

	private JScrollPane jScrollPane1 = new JScrollPane();
	/**
	 * Holds the mail body despite its name; its whole text becomes the body variable of the
	 * generated script.
	 */
	private JTextPane txtScript = new JTextPane();

	/**
	 * The caller's script pane, read and overwritten only on OK. It must not be null by then,
	 * because actionPerformed calls getText on it.
	 */
	JTextPane jta;

	public SendMailDlg(Frame parent, JTextPane jta) throws HeadlessException {
		super(parent);
		// An exception from jbInit is printed and swallowed, so the dialog can still appear with
		// only the components built before the failure.
		try {
			this.jta = jta;
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void jbInit() throws Exception {
		// With no native decorations there is no system title bar or close box, so the code below
		// builds its own title-bar image, close button and drag handling.
		this.setUndecorated(true);
		this.setResizable(false);

		panel1.setLayout(new XYLayout());

		titlebarlabel.setMaximumSize(new Dimension(346, 25));
		titlebarlabel.setIcon(new ImageIcon(getClass().getResource(
				"/images/titleBar.gif")));
		titlebarlabel.setText("");
		// Press and drag are handled by separate adapter objects. Both must be registered, since
		// the drag handler relies on the origin that the press handler records.
		titlebarlabel
				.addMouseListener(new SendMailDlg_titlebarlabel_mouseAdapter(
						this));
		titlebarlabel
				.addMouseMotionListener(new SendMailDlg_titlebarlabel_mouseMotionAdapter(
						this));
		logolabel.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
		logolabel.setIcon(new ImageIcon(getClass().getResource(
				"/images/icon.gif")));
		logolabel.setText(this.getTitle());

		closeWinJB.setBorder(null);
		closeWinJB.setPreferredSize(new Dimension(19, 17));
		closeWinJB.setToolTipText("\u9000\u51fa");
		closeWinJB.setBorderPainted(false);
		closeWinJB.setContentAreaFilled(false);
		closeWinJB.setFocusPainted(false);
		closeWinJB.setIcon(new ImageIcon(getClass().getResource(
				"/images/closeWin.gif")));
		closeWinJB.setMargin(new Insets(0, 0, 0, 0));
		closeWinJB.setRolloverIcon(new ImageIcon(getClass().getResource(
				"/images/closeWin2.gif")));
		closeWinJB.setText("");
		// The close button, Cancel and OK all report to this dialog's actionPerformed, which tells
		// them apart by comparing the event source.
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
		jLabelTitle.setText("\u53d1\u9001\u90ae\u4ef6");
		btnOK.setText("");
		btnOK.setIcon(new ImageIcon(getClass()
				.getResource("/images/queren.gif")));
		btnOK.setCursor(new Cursor(Cursor.HAND_CURSOR));
		btnOK.setBorderPainted(false);
		btnOK.setContentAreaFilled(false);
		btnOK.setFocusPainted(false);

		btnOK.addActionListener(this);

		// A right click on the body pane builds a fresh popup from Menu4Script for that pane and
		// shows it at the click point; other clicks do nothing.
		txtScript.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (SwingUtilities.isRightMouseButton(e)) {
					JPopupMenu pop = new Menu4Script(txtScript)
							.createScriptPopMenu();
					pop.show(txtScript, e.getX(), e.getY());
				}
			}
		});

		jL1.setFont(new Font("Dialog", Font.PLAIN, 12));
		jL1.setText("\u53d1\u4ef6\u4eba\u540d\u5b57\uff1a");
		jL2.setFont(new Font("Dialog", Font.PLAIN, 12));
		jL2.setText("\u6536\u4ef6\u4eba\u5730\u5740\uff1a");
		jL3.setFont(new Font("Dialog", Font.PLAIN, 12));
		jL3.setText("\u90ae\u4ef6\u6807\u9898\uff1a");
		jL4.setFont(new Font("Dialog", Font.PLAIN, 12));
		jL4.setText("\u90ae\u4ef6\u6b63\u6587\uff1a");
		panel1.add(jL1, new XYConstraints(10, 30, -1, 20));
		panel1.add(jL2, new XYConstraints(10, 55, -1, 20));
		panel1.add(jL3, new XYConstraints(10, 80, -1, 20));
		panel1.add(jL4, new XYConstraints(10, 105, -1, 20));

		panel1.add(txt1, new XYConstraints(100, 30, 280, 20));
		panel1.add(txt2, new XYConstraints(100, 57, 280, 20));
		panel1.add(txt3, new XYConstraints(100, 85, 280, 20));

		panel1.add(jScrollPane1, new XYConstraints(10, 125, 455, 230));
		jScrollPane1.getViewport().add(txtScript, null);
		// Swing paints a container's earlier-added children above later ones. So the close button,
		// logo and title text go in before the title-bar image, and the background label is added
		// near the end so it stays behind the fields.
		panel1.add(closeWinJB, new XYConstraints(450, 4, -1, -1));
		panel1.add(logolabel, new XYConstraints(6, 4, -1, -1));
		panel1.add(jLabelTitle, new XYConstraints(28, 5, -1, 17));
		panel1.add(titlebarlabel, new XYConstraints(-5, -1, 480, -1));

		panel1.add(btnOK, new XYConstraints(150, 360, 59, 22));
		panel1.add(btnCancel, new XYConstraints(230, 360, 59, 22));
		panel1.add(jlabelbg, new XYConstraints(0, 25, -1, -1));
		panel1.add(new JLabel(""), new XYConstraints(171, 130, 69, 23));
		this.getContentPane().add(panel1, BorderLayout.WEST);
	}

	public void actionPerformed(ActionEvent event) {
		Object src = event.getSource();
		if (src == btnOK) {
			// Append a mail-sending script built from the entered fields
			StringBuffer sb = new StringBuffer();
			// Earlier script text is kept and followed by one newline; an empty pane gets no
			// leading newline. For example, pane text x=1; with sender admin starts the result
			// with x=1; then a newline, then String sender="admin";.
			if (jta.getText() != null && jta.getText().length() > 0)
				sb.append(jta.getText() + "\n");
			// Each field value is escaped and placed inside a double-quoted string literal of the
			// generated script.
			sb.append("String sender=\"" + Utilities.escapeLiteral(this.txt1.getText())
					+ "\";//\u53d1\u9001\u4eba\u663e\u793a\u7684\u540d\u5b57\n");
			sb.append("String eMailAddress=\"" + Utilities.escapeLiteral(this.txt2.getText())
					+ "\";//\u63a5\u6536\u4eba\u5730\u5740\n");
			sb.append("String subject=\"" + Utilities.escapeLiteral(this.txt3.getText()) + "\";//\u4e3b\u9898\n");
			sb.append("String body=\"" + Utilities.escapeLiteral(this.txtScript.getText()) + "\";//\u90ae\u4ef6\u6b63\u6587\n");
			sb.append("MailComponent mc=new MailComponent();\n");
			// This last line has no trailing newline. The next append through this dialog or the
			// variable dialog adds the newline separator before its own lines.
			sb.append("mc.sendMail(sender,eMailAddress,subject,body);");
			// Replaces the pane's entire text with the old text plus the generated lines; the
			// dialog then closes.
			jta.setText(sb.toString());
			this.dispose();
		} else if (src == btnCancel) {
			// Cancel and close both dispose the dialog without touching jta.
			this.dispose();
		} else if (src == closeWinJB) {
			this.dispose();
		}
	}

	/**
	 * Keeps the pointer at the same spot in the title bar as at the press. getX and getY are
	 * relative to the label, which moves with the dialog, so the offset is added to the current
	 * location. For example, dialog at (200,100), origin (10,5) and a drag event at (14,7) give a
	 * new location of (204,102).
	 */
	void titlebarlabel_mouseDragged(MouseEvent e) {
		Point frameP = this.getLocation();
		setLocation(frameP.x + e.getX() - origin.x, frameP.y + e.getY()
				- origin.y);

	}

	/**
	 * Stores where inside the title bar the button went down, for use by the drags that follow.
	 */
	void titlebarlabel_mousePressed(MouseEvent e) {
		origin.x = e.getX();
		origin.y = e.getY();
	}
}
