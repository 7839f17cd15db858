/*
 * Forwards mouse presses on the about dialog's title-bar label to AboutDlg, which records the grab
 * point that drags measure from.
 */
package com.obmerex.echain.workflow.studio.dialog;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class AboutDlg_titlebarlabel_mouseAdapter extends MouseAdapter {
	AboutDlg adaptee;

	AboutDlg_titlebarlabel_mouseAdapter(AboutDlg adaptee) {
		this.adaptee = adaptee;
	}

	public void mousePressed(MouseEvent e) {
		adaptee.titlebarlabel_mousePressed(e);
	}
}
