/*
 * Forwards mouse presses on the ShowWFModelDlg title bar label to titlebarlabel_mousePressed,
 * which records the grab point for later drags.
 */
package com.obmerex.echain.workflow.studio.dialog;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ShowWFModelDlg_titlebarlabel_mouseAdapter extends MouseAdapter {
	ShowWFModelDlg adaptee;

	ShowWFModelDlg_titlebarlabel_mouseAdapter(ShowWFModelDlg adaptee) {
		this.adaptee = adaptee;
	}

	public void mousePressed(MouseEvent e) {
		adaptee.titlebarlabel_mousePressed(e);
	}
}
