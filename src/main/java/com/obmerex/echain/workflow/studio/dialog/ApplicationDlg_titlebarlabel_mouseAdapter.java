/*
 * Forwards mouse presses on the selection dialog's title-bar label to ApplicationDlg, which
 * records the grab point that drags measure from.
 */
package com.obmerex.echain.workflow.studio.dialog;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ApplicationDlg_titlebarlabel_mouseAdapter extends MouseAdapter {
	ApplicationDlg adaptee;

	ApplicationDlg_titlebarlabel_mouseAdapter(ApplicationDlg adaptee) {
		this.adaptee = adaptee;
	}

	public void mousePressed(MouseEvent e) {
		adaptee.titlebarlabel_mousePressed(e);
	}
}
