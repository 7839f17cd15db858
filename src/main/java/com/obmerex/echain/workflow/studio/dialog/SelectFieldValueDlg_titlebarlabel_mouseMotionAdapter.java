/*
 * Forwards mouse drags on SelectFieldValueDlg's title-bar label to titlebarlabel_mouseDragged,
 * which moves the undecorated window with the pointer.
 */
package com.obmerex.echain.workflow.studio.dialog;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

class SelectFieldValueDlg_titlebarlabel_mouseMotionAdapter extends MouseMotionAdapter {
	SelectFieldValueDlg adaptee;

	SelectFieldValueDlg_titlebarlabel_mouseMotionAdapter(SelectFieldValueDlg adaptee) {
		this.adaptee = adaptee;
	}
	public void mouseDragged(MouseEvent e) {
		adaptee.titlebarlabel_mouseDragged(e);
	}
}
