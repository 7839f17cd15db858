/*
 * Forwards mouse presses on SelectFieldValueDlg's title-bar label to titlebarlabel_mousePressed,
 * which records the drag start point.
 */
package com.obmerex.echain.workflow.studio.dialog;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class SelectFieldValueDlg_titlebarlabel_mouseAdapter extends MouseAdapter {
	SelectFieldValueDlg adaptee;

	SelectFieldValueDlg_titlebarlabel_mouseAdapter(SelectFieldValueDlg adaptee) {
		this.adaptee = adaptee;
	}
	public void mousePressed(MouseEvent e) {
		adaptee.titlebarlabel_mousePressed(e);
	}
}
