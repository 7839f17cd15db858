/*
 * Passes mouse presses on the time dialog's title bar to TimeOutDlg, which records them as the
 * drag start point.
 */
package com.obmerex.echain.workflow.studio.dialog;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class TimeOutDlg_titlebarlabel_mouseAdapter extends MouseAdapter {
	TimeOutDlg adaptee;

	TimeOutDlg_titlebarlabel_mouseAdapter(TimeOutDlg adaptee) {
		this.adaptee = adaptee;
	}
	public void mousePressed(MouseEvent e) {
		adaptee.titlebarlabel_mousePressed(e);
	}
}
