/*
 * Forwards each mouse press it receives to the titlebarlabel_mousePressed method of the
 * OperatorDlg it was built with.
 */
package com.obmerex.echain.workflow.studio.dialog;

class OperatorDlg_titlebarlabel_mouseAdapter extends java.awt.event.MouseAdapter {
	OperatorDlg adaptee;

	OperatorDlg_titlebarlabel_mouseAdapter(OperatorDlg adaptee) {
		this.adaptee = adaptee;
	}

	public void mousePressed(java.awt.event.MouseEvent e) {
		adaptee.titlebarlabel_mousePressed(e);
	}
}
