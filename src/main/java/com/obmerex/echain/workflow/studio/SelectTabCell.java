/*
 * A property table cell editor made of a text field and a "..." button. The button opens the
 * dialog chosen by the DLG_* code and writes the result back into the flow property map or the
 * cell's UserObject. Rows are found through PropertyTable.mapTab, keyed by tab type plus the
 * one-based row number, and its CellProperty supplies the property key. After any dialog closes,
 * the text field shows sRet and the table's editing ends, so each button press is one complete
 * edit. For route scripts, the selected edge's look also changes to show whether a script is set.
 */
package com.obmerex.echain.workflow.studio;

import com.obmerex.echain.workflow.studio.dialog.ApplicationDlg;
import com.obmerex.echain.workflow.studio.dialog.FormDlg;
import com.obmerex.echain.workflow.studio.dialog.NodeFormDlg;
import com.obmerex.echain.workflow.studio.dialog.OperatorDlg;
import com.obmerex.echain.workflow.studio.dialog.ScriptDlg;
import com.obmerex.echain.workflow.studio.dialog.TimeOutDlg;
import com.obmerex.echain.workflow.studio.model.CellProperty;
import com.obmerex.echain.workflow.studio.util.Utilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jgraph.graph.DefaultEdge;
import org.jgraph.graph.GraphConstants;

public class SelectTabCell extends JPanel implements ActionListener {
	public static final int DLG_FORM = 0;
	public static final int DLG_USER = 1;
	public static final int DLG_SCRIPT = 2;
	public static final int DLG_FLOWFORM = 3;
	public static final int DLG_TIMEOUT = 4;
	public static final int DLG_NODEFORM = 5;
	private String sTabType; // Flow / Node / Route
	/**
	 * Zero-based row index that becomes a one-based mapTab key, so row 8 of the Route tab reads
	 * key "Route9".
	 */
	private int nRow;
	private int nDlgType; // one of the DLG_* constants
	private Object objData; // HashMap for Flow, UserObject otherwise
	/**
	 * Current value, given to the user, script and timeout dialogs as their starting value and
	 * shown in the text field after each dialog.
	 */
	public String sRet;

	private BorderLayout borderLayout1 = new BorderLayout();
	private JTextField txtContent = new JTextField();
	public JButton btnOpen = new JButton();

	private PropertyTable tab;

	public SelectTabCell(PropertyTable parent, String sType, int nRow,
			int nDlgType, Object obj) {

		sTabType = sType;
		this.nRow = nRow;
		this.nDlgType = nDlgType;
		objData = obj;
		tab = parent;

		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The value is read after the components exist; a null or empty value shows a placeholder
		// text, but sRet itself keeps the null or empty value.
		sRet = getCellValue();
		if (sRet == null || sRet.length() == 0) {
			txtContent.setText("\u5f85\u8bbe\u5b9a");
		} else {
			txtContent.setText(sRet);
		}
	}

	/**
	 * Reads this row's value from the flow map or from the cell's user object.
	 */
	private String getCellValue() {
		String sRet = "";

		// Expects mapTab to hold a CellProperty for this key; the tab type alone decides whether
		// objData is treated as a HashMap or a UserObject.
		CellProperty ce = (CellProperty) PropertyTable.mapTab.get(sTabType
				+ Integer.toString(nRow + 1));

		if (sTabType.equalsIgnoreCase("Flow")) {
			HashMap map = (HashMap) objData;
			sRet = (String) map.get(ce.sKey);
			return sRet;
		}

		UserObject obj = (UserObject) objData;

		sRet = (String) obj.getProperty(ce.sKey);

		return sRet;
	}

	/**
	 * Stores this row's value into the flow map or into the cell's user object.
	 */
	private void setCellValue(String sRet) {
		CellProperty ce = (CellProperty) PropertyTable.mapTab.get(sTabType
				+ Integer.toString(nRow + 1));

		if (sTabType.equalsIgnoreCase("Flow")) {
			HashMap map = (HashMap) objData;
			// Writes go to the object passed to the constructor, not to a copy held here.
			map.put(ce.sKey, sRet);
			return;
		}

		UserObject obj = (UserObject) objData;

		obj.putProperty(ce.sKey, sRet);
	}

	private void jbInit() throws Exception {
		this.setLayout(borderLayout1);
		// Minimum and preferred sizes of 13 by 5 keep the EAST button narrow, so the CENTER text
		// field takes most of the cell width.
		btnOpen.setFont(new java.awt.Font("Dialog", Font.BOLD, 12));
		btnOpen.setBorder(BorderFactory.createEtchedBorder());
		btnOpen.setMaximumSize(new Dimension(73, 25));
		btnOpen.setMinimumSize(new Dimension(13, 5));
		btnOpen.setOpaque(true);
		btnOpen.setPreferredSize(new Dimension(13, 5));
		btnOpen.setSelected(true);
		btnOpen.setText("...");
		btnOpen.addActionListener(this);

		txtContent.setEnabled(true);
		txtContent.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
		txtContent.setRequestFocusEnabled(false);

		this.setEnabled(true);
		this.setRequestFocusEnabled(true);
		this.add(txtContent, BorderLayout.CENTER);
		this.add(btnOpen, BorderLayout.EAST);
	}

	public void actionPerformed(ActionEvent event) {
		Object src = event.getSource();

		if (src == btnOpen) {
			String strApp;
			switch (nDlgType) {
			case DLG_FORM:
				// a form can only be chosen once the flow's application module is set
				strApp = (String) GraphEx.mapFlowProps
						.get("wfappid");
				if (strApp == null || strApp.length() == 0) {
					JOptionPane.showMessageDialog(Studio.mainFrame, "\u8bf7\u5148\u5728\u6d41\u7a0b\u5c5e\u6027\u680f\u7684\u5e94\u7528\u6a21\u5757\u540d\u79f0\u4e2d\u9009\u62e9\u597d\u6a21\u5757\u624d\u80fd\u8fdb\u884c\u672c\u9879\u64cd\u4f5c");
					break;
				}

				// This case needs objData to be a UserObject with its "Form" entry; the dialog
				// writes the chosen form into that object itself, and sRet is left unchanged.
				FormDlg dlgForm = new FormDlg(Studio.mainFrame,
						(HashMap) ((UserObject) objData)
								.getProperty("Form"),
						strApp);
				Utilities.setWindow(Studio.mainFrame, dlgForm, 470, 400);
				dlgForm.show();
				if (dlgForm.isSelect) {
					dlgForm.setFormInfo((UserObject) objData);
				}
				break;
			case DLG_USER:
				OperatorDlg dlgUser = new OperatorDlg(Studio.mainFrame, sRet);
				Utilities.setWindow(Studio.mainFrame, dlgUser, 570, 400);
				dlgUser.show();
				// Choosing all users stores the "${alluser}" marker instead of a list, and it
				// takes precedence over an individual selection.
				if (dlgUser.isSelectAll) {
					sRet = "${alluser}";
					setCellValue(sRet);
				} else if (dlgUser.isSelect) {
					sRet = dlgUser.getOperatorList();
					setCellValue(sRet);
				}
				break;
			case DLG_SCRIPT:
				ScriptDlg dlgScript = new ScriptDlg(Studio.mainFrame, sRet);
				Utilities.setWindow(Studio.mainFrame, dlgScript, 675, 455);
				dlgScript.show();
				if (dlgScript.isOK) {
					sRet = dlgScript.getScript();

					setCellValue(sRet);

					// mark routes that carry a script condition on the selected edge
					if (sTabType.equals("Route")
							&& nRow == 8
							&& sRet != null && sRet.length() > 0) {
						Object obj = Studio.mainFrame.graph.getSelectionCell();
						if (obj instanceof DefaultEdge) {
							Map viewMap = new Hashtable();
							Map attributes = ((DefaultEdge) obj)
									.getAttributes();

							// A scripted route is drawn purple, width 2, diamond end. The branch
							// below restores black, width 1, simple end. A null script matches neither
							// branch and leaves the edge as it is.
							GraphConstants
									.setLineColor(attributes, new Color(154,
											39, 179));
							GraphConstants.setLineWidth(attributes, 2f);
							GraphConstants.setLineEnd(attributes, GraphConstants.ARROW_DIAMOND);
							viewMap.put(obj, attributes);
							Studio.mainFrame.graph.getGraphLayoutCache().edit(
									viewMap, null, null, null);
						}
					} else if (sTabType.equals("Route")
							&& nRow == 8
							&& sRet != null && sRet.length() == 0) {
						// script cleared: restore the default edge look
						Object obj = Studio.mainFrame.graph.getSelectionCell();
						if (obj instanceof DefaultEdge) {
							Map viewMap = new Hashtable();
							Map attributes = ((DefaultEdge) obj)
									.getAttributes();

							GraphConstants
									.setLineColor(attributes, new Color(0, 0, 0));
							GraphConstants.setLineWidth(attributes, 1f);
							GraphConstants.setLineEnd(attributes, GraphConstants.ARROW_SIMPLE);
							viewMap.put(obj, attributes);
							Studio.mainFrame.graph.getGraphLayoutCache().edit(
									viewMap, null, null, null);
						}
					}
				}

				break;
			case DLG_FLOWFORM:
				// Here objData must be the flow HashMap, and null values become empty strings for
				// the dialog. The result comes from getSelectData on GraphEx.mapFlowProps, and
				// setCellValue is not called.
				strApp = (String) ((HashMap) objData)
						.get("wfappid");
				String strMainForm = (String) ((HashMap) objData)
						.get("wfmainformid");
				if (strApp == null) {
					strApp = "";
				}
				if (strMainForm == null) {
					strMainForm = "";
				}
				ApplicationDlg dlgApp = new ApplicationDlg(Studio.mainFrame,
						strApp, strMainForm);
				Utilities.setWindow(Studio.mainFrame, dlgApp);
				dlgApp.setSize(345, 150);
				dlgApp.show();
				if (dlgApp.isSelect) {
					sRet = dlgApp.getSelectData(GraphEx.mapFlowProps);
				}
				break;
			case DLG_TIMEOUT:
				TimeOutDlg dlgTimeOut = new TimeOutDlg(Studio.mainFrame, sRet);
				Utilities.setWindow(Studio.mainFrame, dlgTimeOut);
				dlgTimeOut.setSize(345, 150);
				dlgTimeOut.show();
				if (dlgTimeOut.isOK) {
					sRet = dlgTimeOut.getReturnValue();
					setCellValue(sRet);
				}
				break;
			case DLG_NODEFORM:
				// Unlike the other dialogs, this one is not given the current value.
				NodeFormDlg dlgNodeForm = new NodeFormDlg(Studio.mainFrame);
				Utilities.setWindow(Studio.mainFrame, dlgNodeForm);
				dlgNodeForm.setSize(345, 150);
				dlgNodeForm.show();
				if (dlgNodeForm.isSelect) {
					sRet = dlgNodeForm.getSelectData();
					setCellValue(sRet);
				}
				break;
			default:
				break;
			}

			// Runs for every dialog, whether confirmed or cancelled, so a cancelled dialog shows
			// the previous sRet again before editing ends.
			txtContent.setText(sRet);

			tab.stopEditing();
			tab.removeCellEditor();
		}
	}
}
