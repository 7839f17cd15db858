/*
 * Forwards mouse presses on the SetWFVariantDlg title bar to titlebarlabel_mousePressed, which
 * records the drag origin.
 */
package com.obmerex.echain.workflow.studio.dialog;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class SetWFVariantDlg_titlebarlabel_mouseAdapter extends MouseAdapter {
	SetWFVariantDlg adaptee;

	SetWFVariantDlg_titlebarlabel_mouseAdapter(SetWFVariantDlg adaptee) {
		this.adaptee = adaptee;
	}

	public void mousePressed(MouseEvent e) {
		adaptee.titlebarlabel_mousePressed(e);
	}
}
