/*
 * Passes mouse drags on the check dialog's title bar label to the dialog, which moves its window
 * by the offset.
 */
package com.obmerex.echain.workflow.studio.dialog;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

class CheckDlg_titlebarlabel_mouseMotionAdapter extends MouseMotionAdapter {

	CheckDlg adaptee;

	CheckDlg_titlebarlabel_mouseMotionAdapter(
		CheckDlg adaptee) {
		this.adaptee = adaptee;
	}

	public void mouseDragged(MouseEvent e) {
		adaptee.titlebarlabel_mouseDragged(e);
	}
}
