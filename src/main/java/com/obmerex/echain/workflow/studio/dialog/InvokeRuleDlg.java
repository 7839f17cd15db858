/*
 * Builds a borderless dialog that asks for a rule set name and a rule name, then rewrites a
 * caller-supplied text pane so its script ends with a rule-engine invocation returning that call's
 * Boolean result. The constructor stores the target pane and lays out the widgets. actionPerformed
 * either writes the generated code and closes, or only closes. A pressed/dragged pair of title-bar
 * handlers moves the window. The handlers share the origin point, so a press must precede each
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

/**
 * 调用规则
 */
public class InvokeRuleDlg extends JDialog implements ActionListener {
	JPanel panel1 = new JPanel();
	JLabel titlebarlabel = new JLabel();
	JLabel logolabel = new JLabel();
	JButton closeWinJB = new JButton();
	JButton btnCancel = new JButton();
	/**
	 * Grab point inside the title bar label, in that label's coordinates, written on mouse press
	 * and read on every drag.
	 */
	Point origin = new Point();
	JLabel jLabelTitle = new JLabel();
	JButton btnOK = new JButton();

	/**
	 * Painted as a full-panel background through jlabelbg.
	 */
	ImageIcon imagebg = new ImageIcon(getClass().getResource(
			"/images/backgroud1.gif"));
	JLabel jlabelbg = new JLabel(imagebg);

	JLabel jl1 = new JLabel();

	JLabel jl2 = new JLabel();

	private JTextField txt1 = new JTextField();

	private JTextField txt2 = new JTextField();

	/**
	 * Target pane owned by the caller; OK replaces its whole text in place, and no other method
	 * reads it.
	 */
	JTextPane jta = null;

	/**
	 * jbInit errors are caught and printed, so construction still returns a dialog even if an
	 * image resource or layout step failed. The dialog is not shown here; the caller must make it
	 * visible.
	 */
	public InvokeRuleDlg(Frame parent, JTextPane jta)
			throws HeadlessException {
		super(parent);
		try {
			this.jta = jta;
			jbInit();
			pack();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	private void jbInit() throws Exception {
		// With no native frame there is no system title bar, so moving the window depends on the
		// drag handlers added below.
		setUndecorated(true);
		setResizable(false);
		panel1.setLayout(new XYLayout());
		titlebarlabel.setMaximumSize(new Dimension(346, 25));
		titlebarlabel.setIcon(new ImageIcon(getClass().getResource(
				"/images/TitleBarM.gif")));
		titlebarlabel.setText("");
		// Press and drag on this label are forwarded to titlebarlabel_mousePressed and
		// titlebarlabel_mouseDragged, which together move the dialog.
		titlebarlabel
				.addMouseListener(new InvokeRuleDlg_titlebarlabel_mouseAdapter(
						this));
		titlebarlabel
				.addMouseMotionListener(new InvokeRuleDlg_titlebarlabel_mouseMotionAdapter(
						this));
		logolabel.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
		logolabel.setIcon(new ImageIcon(getClass().getResource(
				"/images/icon.gif")));
		// The constructor set no title before this call, so the label gets whatever default title
		// the dialog carries at this point.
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
		jLabelTitle.setText("调用规则");

		jl1.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
		jl1.setRequestFocusEnabled(true);
		jl1.setText("规则集名称(ruleSetName)：");

		jl2.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
		jl2.setRequestFocusEnabled(true);
		jl2.setText("规则名称(ruleName)：");

		btnOK.setText("");
		btnOK.setIcon(new ImageIcon(getClass().getResource(
				"/images/queren.gif")));
		btnOK.setCursor(new Cursor(Cursor.HAND_CURSOR));
		btnOK.setBorderPainted(false);
		btnOK.setContentAreaFilled(false);
		btnOK.setFocusPainted(false);
		btnOK.addActionListener(this);
		// //////////////////////////////////////////////////////////////////////
		// add components
		// /////////////////////////////////////////////////////////////////////

		panel1.add(closeWinJB, new XYConstraints(320, 4, -1, -1));
		panel1.add(logolabel, new XYConstraints(6, 4, -1, -1));
		panel1.add(jLabelTitle, new XYConstraints(28, 5, -1, 17));
		// In Swing the component added first is painted on top. Adding the title bar image after
		// the close button, logo and caption keeps those visible over it. The background label,
		// added after all the fields and buttons, sits beneath every one of them.
		panel1.add(titlebarlabel, new XYConstraints(-5, -1, -1, -1));

		panel1.add(jl1, new XYConstraints(25, 30, -1, 19));
		panel1.add(txt1, new XYConstraints(25, 48, 250, 19));
		panel1.add(jl2, new XYConstraints(25, 66, -1, 19));
		panel1.add(txt2, new XYConstraints(25, 84, 250, 19));

		panel1.add(btnOK, new XYConstraints(106, 110, 66, 23));
		panel1.add(btnCancel, new XYConstraints(171, 110, 69, 23));

		// 背影
		panel1.add(jlabelbg, new XYConstraints(0, 0, -1, -1));

		panel1.add(new JLabel(""), new XYConstraints(171, 130, 69, 23));

		getContentPane().add(panel1, BorderLayout.WEST);

	}

	/**
	 * Only OK edits the pane. Cancel and the close button just dispose without touching it.
	 */
	public void actionPerformed(ActionEvent ae) {
		Object eventSource = ae.getSource();
		if (eventSource == btnOK) {
			StringBuffer sb = new StringBuffer();

			// Existing text is kept as a prefix unless it is empty or equals @{otherwise} in any
			// letter case; in those cases it is dropped and the pane holds only the new code.
			// Example: text "x>1" yields "x>1\n" followed by the two generated lines, while
			// "@{OTHERWISE}" yields just the two generated lines.
			if (jta.getText() != null && jta.getText().length() > 0)
				if (!jta.getText().equalsIgnoreCase("@{otherwise}"))
					sb.append(jta.getText() + "\n");

			// Both field values are placed between double quotes exactly as typed. Example: set
			// "S" and rule "R" give invokeRule(obj,"S","R"). The generated text uses the name obj
			// without declaring it.
			sb
					.append("Boolean retB=(Boolean)com.obmerex.echain.ext.InvokeRuleEngineFactory.getInstance().getInvokeRuleEngineClass().invokeRule(obj,\""
							+ txt1.getText()
							+ "\",\""
							+ txt2.getText()
							+ "\");\n");
			sb.append("return retB.booleanValue();\n");
			// Overwrites the pane's entire content with prefix plus generated code.
			jta.setText(sb.toString());
			this.dispose();
		} else if (eventSource == btnCancel || eventSource == closeWinJB) {
			this.dispose();
		}

	}

	/**
	 * Shifts the window by how far the pointer moved from the grab point. Example: dialog at
	 * (200,100), press at (40,10), drag event at (55,12) gives new location (215,102). Because the
	 * label moves with the window, later events stay relative to the same grab point.
	 */
	void titlebarlabel_mouseDragged(MouseEvent e) {
		Point frameP = this.getLocation();
		this.setLocation(frameP.x + e.getX() - origin.x, frameP.y + e.getY()
				- origin.y);
	}

	/**
	 * Must run before a drag, otherwise origin holds its initial (0,0) and the first drag jumps
	 * the window.
	 */
	void titlebarlabel_mousePressed(MouseEvent e) {
		origin.x = e.getX();
		origin.y = e.getY();
	}

}
