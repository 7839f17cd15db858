/*
 * Forwards mouse drags on the SendMailDlg title bar to titlebarlabel_mouseDragged, which moves the
 * dialog by the pointer's offset from the press.
 */
package com.obmerex.echain.workflow.studio.dialog;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

class SendMailDlg_titlebarlabel_mouseMotionAdapter extends MouseMotionAdapter {
	SendMailDlg adaptee;

	SendMailDlg_titlebarlabel_mouseMotionAdapter(SendMailDlg adaptee) {
		this.adaptee = adaptee;
	}

	public void mouseDragged(MouseEvent e) {
		adaptee.titlebarlabel_mouseDragged(e);
	}
}
