/*
 * Passes mouse presses on the check dialog's title bar label to the dialog to record the drag grab
 * point.
 */
package com.obmerex.echain.workflow.studio.dialog;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class CheckDlg_titlebarlabel_mouseAdapter extends MouseAdapter {
	CheckDlg adaptee;
	CheckDlg_titlebarlabel_mouseAdapter(CheckDlg adaptee) {
		this.adaptee = adaptee;
	}
	public void mousePressed(MouseEvent e) {
		adaptee.titlebarlabel_mousePressed(e);
	}
}
