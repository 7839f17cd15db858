/*
 * Forwards each mouse drag it receives to the titlebarlabel_mouseDragged method of the OperatorDlg
 * it was built with.
 */
package com.obmerex.echain.workflow.studio.dialog;

class OperatorDlg_titlebarlabel_mouseMotionAdapter extends java.awt.event.MouseMotionAdapter {
	OperatorDlg adaptee;

	OperatorDlg_titlebarlabel_mouseMotionAdapter(OperatorDlg adaptee) {
		this.adaptee = adaptee;
	}

	public void mouseDragged(java.awt.event.MouseEvent e) {
		adaptee.titlebarlabel_mouseDragged(e);
	}
}
