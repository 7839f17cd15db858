/*
 * Undecorated dialog for editing a route condition as rows of connector, variable ID, variable
 * name, type, operator and value, each row picked from combo boxes and a value field. The
 * constructor reads rows back from marker comments in the given text pane. OK turns the rows into
 * a block of generated Java source that reads each variable from obj.paramMap and tests it. That
 * block goes between start and end markers, and any text outside the markers is kept. Title bar
 * mouse handlers track the press point and move the window while dragging.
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
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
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

public class RouteConditionDlg extends JDialog implements ActionListener {

	JPanel panel1 = new JPanel();

	JLabel titlebarlabel = new JLabel();

	JLabel logolabel = new JLabel();

	JButton closeWinJB = new JButton();

	/**
	 * Press point inside the title bar label, set on mouse press and subtracted on each drag to
	 * get how far the window moves.
	 */
	Point origin = new Point();

	JLabel jLabelTitle = new JLabel();

	JButton btnOK = new JButton();

	JButton btnCancel = new JButton();

	JButton btnDel = new JButton();

	private JLabel jLabel1 = new JLabel();

	private JScrollPane jScrollPane1 = new JScrollPane();

	private JComboBox cbAndOr = new JComboBox();

	private JComboBox cbWFVar = new JComboBox();

	private JComboBox cbOP = new JComboBox();

	private JTextField txtValue = new JTextField();

	JButton btnSelect = new JButton("选择");

	JButton btnAdd = new JButton("添加");

	/**
	 * Column order here is the order the constructor fills from parsed markers and the order the
	 * OK handler reads by index 0 to 5.
	 */
	DefaultTableModel dataModel = new DefaultTableModel(new Object[] { "与或",
			"变量ID", "变量名", "类型", "比较符", "对比值" }, 0);

	JTable tableCondition = new JTable(dataModel);

	/**
	 * Text pane the condition is read from on open and written back to on OK; the OK handler
	 * dereferences it without a null check.
	 */
	JTextPane jta;
	/**
	 * Variable IDs kept at the same indexes as the names in cbWFVar, so the selected index of the
	 * combo box finds the ID.
	 */
	List wfvarList;
	/**
	 * Scratch values set by the add handler: the selected operator label, its type and the label
	 * without its type suffix.
	 */
	String strOPcb, strType, strOP;
	/**
	 * Builds the widgets first, then refills the table from every "//--...--//" span in the pane's
	 * text; any exception is printed and the dialog still opens.
	 */
	public RouteConditionDlg(Frame parent, JTextPane jta) throws HeadlessException {
		super(parent);
		try {
			this.jta = jta;
			jbInit();
			if (jta != null && jta.getText() != null) {
				String s = jta.getText();
				// Each pass reads the first marked span and then cuts the text after its closing
				// marker, so the loop ends when either marker is gone.
				while (s.indexOf("//--") != -1 && s.indexOf("--//") != -1) {
					String v = s.substring(s.indexOf("//--") + 4, s.indexOf("--//"));
					// More than six comma parts means the value held commas; the first five parts
					// fill the fixed columns and the rest are rejoined as the value.
					if (v.split(",").length > 6) {
						String[] ss=v.split(",");
						String[] vs=new String[6];
						vs[0]=ss[0];
						vs[1]=ss[1];
						vs[2]=ss[2];
						vs[3]=ss[3];
						vs[4]=ss[4];
						vs[5]="";
						// For example, a span ending in value "a,b,c" splits into eight parts, and
						// parts 5 to 7 build ",a,b,c".
						for(int i = 5;i<ss.length;i++){
							vs[5]+=","+ss[i];
						}
						// Drops the leading comma added before the first joined part, giving
						// "a,b,c".
						vs[5]=vs[5].substring(1);
						dataModel.addRow(vs);
					} else if (v.split(",").length == 6) {
						dataModel.addRow(v.split(","));
					}
					s = s.substring(s.indexOf("--//") + 4, s.length());
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void jbInit() throws Exception {
		// With no system frame, the title bar label, close button and drag handlers stand in for
		// the window decorations.
		this.setUndecorated(true);
		this.setResizable(false);
		panel1.setLayout(new XYLayout());
		titlebarlabel.setMaximumSize(new Dimension(346, 25));
		titlebarlabel.setIcon(new ImageIcon(getClass().getResource(
				"/images/titleBar.gif")));
		titlebarlabel.setText("");
		// Press listener records the origin and motion listener moves the window; both are needed
		// for dragging to work.
		titlebarlabel
				.addMouseListener(new RouteConditionDlg_titlebarlabel_mouseAdapter(
						this));
		titlebarlabel
				.addMouseMotionListener(new RouteConditionDlg_titlebarlabel_mouseMotionAdapter(
						this));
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
		closeWinJB.setCursor(new Cursor(Cursor.HAND_CURSOR));
		btnCancel.setBorder(null);
		btnCancel.setPreferredSize(new Dimension(104, 36));
		btnCancel.setCursor(new Cursor(Cursor.HAND_CURSOR));
		btnCancel.setBorderPainted(false);
		btnCancel.setContentAreaFilled(false);
		btnCancel.setFocusPainted(false);
		btnCancel.setIcon(new ImageIcon(getClass().getResource("/images/back.gif")));
		btnCancel.setText("");
		btnCancel.addActionListener(this);
		panel1.setBackground(new Color(228, 228, 228));
		panel1.setMinimumSize(new Dimension(347, 118));
		jLabelTitle.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
		jLabelTitle.setForeground(Color.gray);
		jLabelTitle.setRequestFocusEnabled(true);
		jLabelTitle.setToolTipText("");
		jLabelTitle.setText("路由条件设置");
		btnOK.setText("");
		btnOK.setIcon(new ImageIcon(getClass().getResource("/images/queren.gif")));
		btnOK.setCursor(new Cursor(Cursor.HAND_CURSOR));
		btnOK.setBorderPainted(false);
		btnOK.setContentAreaFilled(false);
		btnOK.setFocusPainted(false);
		btnOK.addActionListener(this);
		btnDel.setText("");
		btnDel.setIcon(new ImageIcon(getClass().getResource("/images/del.gif")));
		btnDel.setCursor(new Cursor(Cursor.HAND_CURSOR));
		btnDel.setBorderPainted(false);
		btnDel.setContentAreaFilled(false);
		btnDel.setFocusPainted(false);
		btnDel.addActionListener(this);
		jLabel1.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
		jLabel1.setText("路由条件：");
		tableCondition.setRowHeight(20);
		tableCondition.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		cbAndOr.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
		cbAndOr.addItem("并且");
		cbAndOr.addItem("或者");
		cbAndOr.setBackground(java.awt.Color.WHITE);
		cbWFVar.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
		wfvarList = new ArrayList();
		// Reads the main frame's variable table, taking the ID from column 0 and the display name
		// from column 1 of each row.
		Vector vect = Studio.mainFrame.dataModel.getDataVector();
		for (int i = 0; i < vect.size(); i++) {
			Vector v = (Vector) vect.get(i);
			wfvarList.add((String) v.get(0));
			cbWFVar.addItem((String) v.get(1));
		}
		cbWFVar.setBackground(java.awt.Color.WHITE);
		cbOP.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
		cbOP.addItem("大于(数值)");
		cbOP.addItem("大等于(数值)");
		cbOP.addItem("小于(数值)");
		cbOP.addItem("小等于(数值)");
		cbOP.addItem("等于(数值)");
		cbOP.addItem("不等于(数值)");
		cbOP.addItem("等于(文本)");
		cbOP.addItem("不等于(文本)");
		cbOP.addItem("包含(文本)");
		cbOP.addItem("不包含(文本)");
		cbOP.addItem("包含于like(文本)");
		cbOP.addItem("包含于in(文本)");
		cbOP.setBackground(java.awt.Color.WHITE);
		btnSelect.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
		btnSelect.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// Does nothing when no variable exists to choose from.
				if (cbWFVar.getSelectedItem() != null) {
					String fieldid = (String) wfvarList.get(cbWFVar.getSelectedIndex());
					SelectFieldValueDlg dlg = new SelectFieldValueDlg(Studio.mainFrame, fieldid);
					Utilities.setWindow(Studio.mainFrame, dlg, 345, 180);
					dlg.show();
					// The picked value replaces the field only when the dialog closed with OK and
					// returned a non-empty string.
					if (dlg.isOK) {
						if (dlg.getReturn() != null && dlg.getReturn().length() > 0) {
							txtValue.setText(dlg.getReturn());
						}
					}
				}
			}
		});
		btnAdd.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
		btnAdd.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// Rejects an empty comparison value with a message and adds no row.
				if (txtValue.getText().length() == 0) {
					ShowMessageDlg dlg = new ShowMessageDlg(Studio.mainFrame, "您没有输入对比值，请输入！");
					Utilities.setWindow(Studio.mainFrame, dlg);
					dlg.setSize(345, 150);
					dlg.show();
					return;
				}
				if (cbWFVar.getSelectedItem() != null) {
					strOPcb = (String) cbOP.getSelectedItem();
					// Operator labels carry their type in a bracketed suffix, and a label
					// containing the numeric word is typed numeric; otherwise it is text.
					if (strOPcb.indexOf("数值") != -1)
						strType = "数值";
					else
						strType = "文本";
					// Cuts the last four characters, the bracketed type suffix, so a six-character
					// numeric "greater than" label keeps its first two characters.
					strOP = strOPcb.substring(0, strOPcb.length() - 4);
					// Row values are in dataModel column order: connector, variable ID, variable
					// name, type, operator and value.
					dataModel.addRow(new Object[] { cbAndOr.getSelectedItem(),
							wfvarList.get(cbWFVar.getSelectedIndex()),
							cbWFVar.getSelectedItem(), strType, strOP,
							txtValue.getText() });
				}
			}
		});
		panel1.add(jLabel1, new XYConstraints(10, 25, 145, 20));
		panel1.add(cbAndOr, new XYConstraints(10, 47, 70, 20));
		panel1.add(cbWFVar, new XYConstraints(85, 47, 130, 20));
		panel1.add(cbOP, new XYConstraints(220, 47, 120, 20));
		panel1.add(txtValue, new XYConstraints(345, 47, 125, 20));
		panel1.add(btnSelect, new XYConstraints(475, 47, 60, 20));
		panel1.add(btnAdd, new XYConstraints(540, 47, 60, 20));
		jScrollPane1.getViewport().add(tableCondition, null);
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

	/**
	 * Routes events from OK, delete, cancel and the close button; the select and add buttons have
	 * their own listeners.
	 */
	public void actionPerformed(ActionEvent event) {
		Object src = event.getSource();
		if (src == this.btnOK) {
			Vector vect = dataModel.getDataVector();
			Map hmKey = new HashMap();
			// With no rows, the pane text is left unchanged and the dialog just closes.
			if (vect.size() > 0) {
				String tip = "";
				StringBuffer sbAnd = new StringBuffer();
				StringBuffer sbOr = new StringBuffer();
				for (int i = 0; i < vect.size(); i++) {
					Vector v = (Vector) vect.get(i);
					String key = (String) v.get(1);
					// Writes each row back in the "//--a,b,c,d,e,f--//" form the constructor
					// parses, so reopening the dialog restores the table.
					tip += "//--" + v.get(0) + "," + key + "," + v.get(2) + ","
							+ v.get(3) + "," + v.get(4) + ","+ v.get(5) + "--//\n";

					// Rows whose connector is the "and" value make the generated code return false
					// at once when their test fails.
					if (v.get(0).toString().equals("并且")) {
						if (v.get(3).toString().equals("数值")) {
							String op = (String) v.get(4);
							// Maps operator names to Java operators; any name not matched earlier
							// becomes "!=".
							op = op.equals("大于") ? ">" : (op.equals("大等于") ? ">=" : (op.equals("小于") ? "<" : (op.equals("小等于") ? "<=" : (op.equals("等于") ? "==" : "!="))));
							// The first row for a variable declares a String local and later rows
							// only reassign it, so the generated code never declares the same name
							// twice.
							if (hmKey.get(key) == null) {
								sbAnd.append("String " + key + "="+ "(String)obj.paramMap.get(\"" + key + "\");\n");
							} else {
								sbAnd.append(key + "=" + "(String)obj.paramMap.get(\"" + key + "\");\n");
							}
							// The value goes in unquoted, so the and row for variable amount,
							// greater than, 100 yields "if(Float.parseFloat(amount)>100)b=true;".
							sbAnd.append("if(Float.parseFloat(" + key + ")" + op
											+ (String) v.get(5) + ")b=true;\n");
							sbAnd.append("else{return false;}\n");
						} else {
							// Text operators compare strings; an operator name matching none of
							// the six branches writes no test for that row.
							String op = (String) v.get(4);
							if (op != null && op.equals("等于")) {
								if (hmKey.get(key) == null) {
									sbAnd.append("String " + key + "="+ "(String)obj.paramMap.get(\"" + key + "\");\n");
								} else {
									sbAnd.append(key + "=" + "(String)obj.paramMap.get(\"" + key + "\");\n");
								}
								sbAnd.append("if(" + key + ".equals(\""+ Utilities.escapeLiteral((String) v.get(5)) + "\"))b=true;\n");
								sbAnd.append("else{return false;}\n");
							} else if (op != null && op.equals("不等于")) {
								if (hmKey.get(key) == null) {
									sbAnd.append("String " + key + "="+ "(String)obj.paramMap.get(\"" + key + "\");\n");
								} else {
									sbAnd.append(key + "=" + "(String)obj.paramMap.get(\"" + key + "\");\n");
								}
								sbAnd.append("if(!" + key + ".equals(\""+ Utilities.escapeLiteral((String) v.get(5)) + "\"))b=true;\n");
								sbAnd.append("else{return false;}\n");
							} else if (op != null && op.equals("包含")) {
								if (hmKey.get(key) == null) {
									sbAnd.append("String " + key + "="+ "(String)obj.paramMap.get(\"" + key + "\");\n");
								} else {
									sbAnd.append(key + "=" + "(String)obj.paramMap.get(\"" + key + "\");\n");
								}
								sbAnd.append("if(" + key + ".indexOf(\""+ Utilities.escapeLiteral((String) v.get(5)) + "\")!=-1)b=true;\n");
								sbAnd.append("else{return false;}\n");
							} else if (op != null && op.equals("不包含")) {
								if (hmKey.get(key) == null) {
									sbAnd.append("String " + key + "="+ "(String)obj.paramMap.get(\"" + key + "\");\n");
								} else {
									sbAnd.append(key + "=" + "(String)obj.paramMap.get(\"" + key + "\");\n");
								}
								sbAnd.append("if(" + key + ".indexOf(\""+ Utilities.escapeLiteral((String) v.get(5)) + "\")==-1)b=true;\n");
								sbAnd.append("else{return false;}\n");
							} else if (op != null && op.equals("包含于like")) {
								if (hmKey.get(key) == null) {
									sbAnd.append("String " + key + "="+ "(String)obj.paramMap.get(\"" + key + "\");\n");
								} else {
									sbAnd.append(key + "=" + "(String)obj.paramMap.get(\"" + key + "\");\n");
								}
								// Reversed test: true when the row's value contains the variable's
								// current text, for example value "abc" and variable "b".
								sbAnd.append("if(\""+ Utilities.escapeLiteral((String) v.get(5)) + "\".indexOf("+ key + ")!=-1)b=true;\n");
								sbAnd.append("else{return false;}\n");
							} else if (op != null && op.equals("包含于in")) {
								if (hmKey.get(key) == null) {
									sbAnd.append("String " + key + "="+ "(String)obj.paramMap.get(\"" + key + "\");\n");
								} else {
									sbAnd.append(key + "=" + "(String)obj.paramMap.get(\"" + key + "\");\n");
								}
								// Both sides are wrapped in commas. For example, value "a,b" with
								// variable "b" searches ",a,b," for ",b,", which is found; variable
								// "c" is not.
								sbAnd.append("if(\","+ Utilities.escapeLiteral((String) v.get(5)) + ",\".indexOf(\",\"+"+ key + "+\",\")!=-1)b=true;\n");
								sbAnd.append("else{return false;}\n");
							}
						}
					} else {
						if (v.get(3).toString().equals("数值")) {
							String op = (String) v.get(4);
							op = op.equals("大于") ? ">": (op.equals("大等于") ? ">=":(op.equals("小于") ? "<":(op.equals("小等于") ? "<=":(op.equals("等于") ? "==" : "!="))));
							// A first declaration still goes into sbAnd, so the local is declared
							// at the top level of the generated code before the or loop that uses
							// it.
							if (hmKey.get(key) == null) {
								sbAnd.append("String " + key + "="+ "(String)obj.paramMap.get(\"" + key + "\");\n");
							} else {
								sbOr.append(key + "=" + "(String)obj.paramMap.get(\"" + key + "\");\n");
							}
							sbOr.append("if(Float.parseFloat(" + key + ")"+op+(String) v.get(5)+"){return true;}\n");
						} else {
							String op = (String) v.get(4);
							if (op != null && op.equals("等于")) {
								if (hmKey.get(key) == null) {
									sbAnd.append("String " + key + "="+ "(String)obj.paramMap.get(\"" + key + "\");\n");
								} else {
									sbOr.append(key + "=" + "(String)obj.paramMap.get(\"" + key + "\");\n");
								}
								sbOr.append("if(" + key + ".equals(\""+ Utilities.escapeLiteral((String) v.get(5)) + "\")){return true;};\n");
							} else if (op != null && op.equals("不等于")) {
								if (hmKey.get(key) == null) {
									sbAnd.append("String " + key + "="+ "(String)obj.paramMap.get(\"" + key + "\");\n");
								} else {
									sbOr.append(key + "=" + "(String)obj.paramMap.get(\"" + key + "\");\n");
								}
								sbOr.append("if(!" + key + ".equals(\""+ Utilities.escapeLiteral((String) v.get(5)) + "\")){return true;}\n");
							} else if (op != null && op.equals("包含")) {
								if (hmKey.get(key) == null) {
									sbAnd.append("String " + key + "="+ "(String)obj.paramMap.get(\"" + key + "\");\n");
								} else {
									sbOr.append(key + "=" + "(String)obj.paramMap.get(\"" + key + "\");\n");
								}
								sbOr.append("if(" + key + ".indexOf(\""+ Utilities.escapeLiteral((String) v.get(5)) + "\")!=-1){return true;}\n");
							} else if (op != null && op.equals("不包含")) {
								if (hmKey.get(key) == null) {
									sbAnd.append("String " + key + "="+ "(String)obj.paramMap.get(\"" + key + "\");\n");
								} else {
									sbOr.append(key + "=" + "(String)obj.paramMap.get(\"" + key + "\");\n");
								}
								sbOr.append("if(" + key + ".indexOf(\""+ Utilities.escapeLiteral((String) v.get(5)) + "\")==-1){return true;}\n");
							} else if (op != null && op.equals("包含于like")) {
								if (hmKey.get(key) == null) {
									sbAnd.append("String " + key + "="+ "(String)obj.paramMap.get(\"" + key + "\");\n");
								} else {
									sbOr.append(key + "=" + "(String)obj.paramMap.get(\"" + key + "\");\n");
								}
								sbOr.append("if(\""+ Utilities.escapeLiteral((String) v.get(5)) + "\".indexOf("+ key + ")!=-1){return true;}\n");
							} else if (op != null && op.equals("包含于in")) {
								if (hmKey.get(key) == null) {
									sbAnd.append("String " + key + "="+ "(String)obj.paramMap.get(\"" + key + "\");\n");
								} else {
									sbOr.append(key + "=" + "(String)obj.paramMap.get(\"" + key + "\");\n");
								}
								sbOr.append("if(\","+ Utilities.escapeLiteral((String) v.get(5)) + ",\".indexOf(\",\"+"+ key + "+\",\")!=-1){return true;}\n");
							}
						}
					}
					// Marks the variable as declared for every later row, whatever its connector.
					hmKey.put(key, "1");
				}

				StringBuffer sb = new StringBuffer();
				// Text before the start marker is kept as a prefix; with no start marker the whole
				// text is kept, and an "@{otherwise}" text in any case is dropped.
				if (jta.getText() != null && jta.getText().length() > 0 && !jta.getText().equalsIgnoreCase("@{otherwise}")) {
					if (jta.getText().indexOf("//!--start--!//") != -1) {
						sb.append(jta.getText().substring(0, jta.getText().indexOf("//!--start--!//")).trim()+"\n");
					} else {
						sb.append(jta.getText() + "\n");
					}
				}
				// Generated layout: start marker, the row comments, "boolean b=true;", the and
				// tests, the or part and the end marker.
				sb.append("//!--start--!//\n");
				sb.append(tip);
				sb.append("boolean b=true;\n");
				sb.append(sbAnd);

				// Or tests sit in a one-pass "while(true)" ending in break; if none returns true,
				// the code returns "b&&bor".
				if (sbOr.length() > 0) {
					sb.append("boolean bor=false;\n");
					sb.append("while(true){\n");
					sb.append(sbOr);
					sb.append("break;\n");
					sb.append("}\n");
					sb.append("return b&&bor;\n");
				} else {
					sb.append("return b;\n");
				}

				sb.append("//!--end--!//\n");

				if (jta.getText() != null
						&& jta.getText().indexOf("//!--end--!//") != -1) {
					// Thirteen is the length of the end marker, so text after it is kept as a
					// suffix.
					sb.append(jta.getText().substring(jta.getText().indexOf("//!--end--!//")+ 13,jta.getText().length()).trim()+"\n");
				}
				jta.setText(sb.toString());
			}
		  // Closes the dialog whether or not rows were written.
		  this.dispose();
		} else if (src == this.btnDel) {
		 // Single selection is set in jbInit, so at most one row is removed.
		 if(this.tableCondition.getSelectedRowCount()>0){
			 this.dataModel.removeRow(this.tableCondition.getSelectedRow());
		 }
		} else if (src == this.btnCancel || src == this.closeWinJB) {
			this.dispose();
		}
	}

	/**
	 * Moves the window by how far the pointer has moved since the press; a press at (10,5) and a
	 * drag at (30,8) shift it by (20,3).
	 */
	void titlebarlabel_mouseDragged(MouseEvent e) {
		Point p = this.getLocation();
		this.setLocation(p.x + e.getX() - origin.x, p.y + e.getY() - origin.y);
	}

	/**
	 * Stores the press point inside the label, which the drag handler needs before it can compute
	 * a move.
	 */
	void titlebarlabel_mousePressed(MouseEvent e) {
		origin.x = e.getX();
		origin.y = e.getY();
	}
}
