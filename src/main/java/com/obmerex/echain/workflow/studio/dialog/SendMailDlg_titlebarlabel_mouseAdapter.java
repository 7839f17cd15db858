/*
 * Forwards mouse presses on the SendMailDlg title bar to titlebarlabel_mousePressed, which records
 * the drag origin.
 */
package com.obmerex.echain.workflow.studio.dialog;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class SendMailDlg_titlebarlabel_mouseAdapter extends MouseAdapter {
	SendMailDlg adaptee;

	SendMailDlg_titlebarlabel_mouseAdapter(SendMailDlg adaptee) {
		this.adaptee = adaptee;
	}

	public void mousePressed(MouseEvent e) {
		adaptee.titlebarlabel_mousePressed(e);
	}
}
