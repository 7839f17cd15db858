/*
 * An undecorated dialog for building a list of workflow variable settings and writing them into
 * the caller's script pane. Variable IDs and names are copied once from the main frame's data
 * model into wfvarList and the combo box. The Add button appends an ID, name and value row to
 * dataModel, and Delete removes the selected row. On OK, each row becomes one obj.paramMap.put
 * line appended after jta's existing text. Title-bar press and drag events reach the two drag
 * handlers through the adapter classes; a press sets origin before any drag reads it.
 */
package com.obmerex.echain.workflow.studio.dialog;

import com.obmerex.echain.workflow.studio.Studio;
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
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

public class SetWFVariantDlg extends JDialog implements ActionListener {

	JPanel panel1 = new JPanel();
	JLabel titlebarlabel = new JLabel();
	JLabel logolabel = new JLabel();
	JButton closeWinJB = new JButton();
	/**
	 * Pointer offset inside the title bar at the last press, shared by the press and drag
	 * handlers.
	 */
	Point origin = new Point();

	JLabel jLabelTitle = new JLabel();
	JButton btnOK = new JButton();
	JButton btnCancel = new JButton();
	JButton btnDel = new JButton();

	private JLabel jLabel1 = new JLabel();
	private JScrollPane jScrollPane1 = new JScrollPane();
	private JComboBox cbWFVar = new JComboBox();
	private JTextField txtValue = new JTextField();
	JButton btnAdd = new JButton("\u6dfb\u52a0");
	/**
	 * Columns 0, 1 and 2 hold variable ID, name and value. The OK handler reads columns 0 and 2 by
	 * position, so this column order must stay as declared.
	 */
	DefaultTableModel dataModel = new DefaultTableModel(new Object[] {
			"\u53d8\u91cfID", "\u53d8\u91cf\u540d", "\u8bbe\u7f6e\u503c" }, 0);
	/**
	 * The table uses default cell editing, so OK reads whatever the cells hold at that moment,
	 * including values the user edited by hand.
	 */
	JTable tableCondition = new JTable(dataModel);

	List wfvarList;

	/**
	 * The caller's script pane; OK reads it and overwrites it when the table has rows.
	 */
	JTextPane jta;

	public SetWFVariantDlg(Frame parent, JTextPane jta) throws HeadlessException {
		super(parent);
		// Exceptions from jbInit are printed and swallowed, so a partly built dialog may still be
		// shown.
		try {
			this.jta = jta;
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void jbInit() throws Exception {
		// Without native decorations, the dialog supplies its own title bar, close button and drag
		// handling.
		this.setUndecorated(true);
		this.setResizable(false);

		panel1.setLayout(new XYLayout());

		titlebarlabel.setMaximumSize(new Dimension(346, 25));
		titlebarlabel.setIcon(new ImageIcon(getClass().getResource(
				"/images/titleBar.gif")));
		titlebarlabel.setText("");
		// Both title-bar listeners are needed: the drag handler uses the origin that the press
		// handler stores.
		titlebarlabel
				.addMouseListener(new SetWFVariantDlg_titlebarlabel_mouseAdapter(
						this));
		titlebarlabel
				.addMouseMotionListener(new SetWFVariantDlg_titlebarlabel_mouseMotionAdapter(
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
		// The close button, Cancel, OK and Delete all report to actionPerformed, which dispatches
		// on the event source.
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

		btnCancel.setText("");
		btnCancel.addActionListener(this);
		panel1.setBackground(new Color(228, 228, 228));
		panel1.setMinimumSize(new Dimension(347, 118));
		jLabelTitle.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
		jLabelTitle.setForeground(Color.gray);
		jLabelTitle.setRequestFocusEnabled(true);
		jLabelTitle.setToolTipText("");
		jLabelTitle.setText("\u5b9e\u4f8b\u53d8\u91cf\u8bbe\u7f6e");
		btnOK.setText("");
		btnOK.setIcon(new ImageIcon(getClass()
				.getResource("/images/queren.gif")));
		btnOK.setCursor(new Cursor(Cursor.HAND_CURSOR));
		btnOK.setBorderPainted(false);
		btnOK.setContentAreaFilled(false);
		btnOK.setFocusPainted(false);

		btnOK.addActionListener(this);

		btnDel.setText("");
		btnDel.setIcon(new ImageIcon(getClass()
				.getResource("/images/del.gif")));
		btnDel.setCursor(new Cursor(Cursor.HAND_CURSOR));
		btnDel.setBorderPainted(false);
		btnDel.setContentAreaFilled(false);
		btnDel.setFocusPainted(false);

		btnDel.addActionListener(this);

		jLabel1.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
		jLabel1.setText("\u5b9e\u4f8b\u53d8\u91cf\uff1a");
		tableCondition.setRowHeight(20);
		// Single selection means Delete removes at most one row per click.
		tableCondition.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		cbWFVar.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
		// Variable IDs are kept in wfvarList, parallel to the names in the combo box
		wfvarList = new ArrayList();
		// Reads the main frame's model once, at construction. Column 0 of each row is the ID and
		// column 1 the name, both cast to String. Studio.mainFrame must already exist, and
		// variables changed there later do not reach a dialog that is already open.
		Vector vect = Studio.mainFrame.dataModel.getDataVector();
		for (int i = 0; i < vect.size(); i++) {
			Vector v = (Vector) vect.get(i);
			wfvarList.add((String) v.get(0));
			cbWFVar.addItem((String) v.get(1));
		}
		cbWFVar.setBackground(Color.WHITE);
		this.btnAdd.setFont(new Font("Dialog", Font.PLAIN, 12));
		btnAdd.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// Only an empty value is rejected, so a value of spaces is accepted. On rejection
				// a warning dialog is shown and no row is added.
				if (txtValue.getText().length() == 0) {
					ShowMessageDlg dlg = new ShowMessageDlg(
							Studio.mainFrame,
							"\u60a8\u6ca1\u6709\u8f93\u5165\u8bbe\u7f6e\u503c\uff0c\u8bf7\u8f93\u5165\uff01");
					Utilities.setWindow(Studio.mainFrame, dlg);
					dlg.setSize(345, 150);
					dlg.show();
					return;
				}
				// The selection is null only when the main frame supplied no variables. Duplicates
				// are not checked, so adding the same variable twice gives two rows and two
				// generated lines.
				if (cbWFVar.getSelectedItem() != null) {
					// The combo index selects the matching ID from wfvarList, which is filled in
					// the same order as the combo box.
					dataModel.addRow(new Object[] {
							wfvarList.get(cbWFVar.getSelectedIndex()), cbWFVar
									.getSelectedItem(), txtValue.getText() });
				}
			}

		});

		panel1.add(jLabel1, new XYConstraints(10, 28, 145, 20));
		panel1.add(cbWFVar, new XYConstraints(50, 47, 130, 20));
		panel1.add(txtValue, new XYConstraints(190, 47, 130, 20));
		panel1.add(btnAdd, new XYConstraints(330, 47, 65, 20));

		jScrollPane1.getViewport().add(tableCondition, null);
		// Earlier-added children paint above later ones, so the close button, logo and title go in
		// before the title-bar image.
		panel1.add(jScrollPane1, new XYConstraints(10, 75, 655, 330));
		panel1.add(closeWinJB, new XYConstraints(650, 4, -1, -1));
		panel1.add(logolabel, new XYConstraints(6, 4, -1, -1));
		panel1.add(jLabelTitle, new XYConstraints(28, 5, -1, 17));
		panel1.add(titlebarlabel, new XYConstraints(-5, -1, 680, -1));

		panel1.add(btnOK, new XYConstraints(200, 412, -1, -1));
		panel1.add(btnDel, new XYConstraints(270, 412, -1, -1));
		panel1.add(btnCancel, new XYConstraints(330, 410, -1, -1));

		this.getContentPane().add(panel1, BorderLayout.WEST);
	}

	public void actionPerformed(ActionEvent event) {
		Object src = event.getSource();
		if (src == btnOK) {
			Vector vect = dataModel.getDataVector();
			// With an empty table, jta is left as it is, but the dialog still closes.
			if (vect.size() > 0) {
				StringBuffer sb = new StringBuffer();
				if (jta.getText() != null && jta.getText().length() > 0)
					sb.append(jta.getText() + "\n");
				for (int i = 0; i < vect.size(); i++) {
					Vector v = (Vector) vect.get(i);
					// The ID is inserted as it stands and only the value is escaped; the name
					// column is not used. For example, row ("v1", "count", "5") produces
					// obj.paramMap.put("v1","5"); followed by a newline.
					sb.append("obj.paramMap.put(\"" + (String) v.get(0)
							+ "\",\"" + Utilities.escapeLiteral((String) v.get(2)) + "\");\n");
				}
				jta.setText(sb.toString());
			}
			this.dispose();
		} else if (src == btnDel) {
			// getSelectedRow returns a view index. This table has no row sorter, so it equals the
			// model row that gets removed. The dialog stays open after a delete.
			if (tableCondition.getSelectedRowCount() > 0) {
				dataModel.removeRow(tableCondition.getSelectedRow());
			}
		} else if (src == btnCancel) {
			this.dispose();
		} else if (src == closeWinJB) {
			this.dispose();
		}
	}

	/**
	 * Moves the dialog so the pointer stays at its pressed offset. For example, dialog at
	 * (300,150), origin (20,8) and an event at (25,10) give a new location of (305,152).
	 */
	void titlebarlabel_mouseDragged(MouseEvent e) {
		Point frameP = this.getLocation();
		setLocation(frameP.x + e.getX() - origin.x, frameP.y + e.getY()
				- origin.y);

	}

	/**
	 * Stores the press position inside the title bar for the drags that follow.
	 */
	void titlebarlabel_mousePressed(MouseEvent e) {
		origin.x = e.getX();
		origin.y = e.getY();
	}
}
