/*
 * Forwards mouse presses on the ShowTestFXDlg title bar label to titlebarlabel_mousePressed, which
 * records the grab point for later drags.
 */
package com.obmerex.echain.workflow.studio.dialog;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ShowTestFXDlg_titlebarlabel_mouseAdapter extends MouseAdapter {
	ShowTestFXDlg adaptee;

	ShowTestFXDlg_titlebarlabel_mouseAdapter(ShowTestFXDlg adaptee) {
		this.adaptee = adaptee;
	}

	public void mousePressed(MouseEvent e) {
		adaptee.titlebarlabel_mousePressed(e);
	}
}
