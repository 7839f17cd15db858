/*
 * Passes mouse presses on the settings dialog's title bar to SystemSetDlg, which records them as
 * the drag start point.
 */
package com.obmerex.echain.workflow.studio.dialog;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class SystemSetDlg_titlebarlabel_mouseAdapter extends MouseAdapter {
	SystemSetDlg adaptee;

	SystemSetDlg_titlebarlabel_mouseAdapter(SystemSetDlg adaptee) {
		this.adaptee = adaptee;
	}
	public void mousePressed(MouseEvent e) {
		adaptee.titlebarlabel_mousePressed(e);
	}
}
