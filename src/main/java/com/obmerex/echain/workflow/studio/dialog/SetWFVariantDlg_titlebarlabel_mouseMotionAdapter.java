/*
 * Forwards mouse drags on the SetWFVariantDlg title bar to titlebarlabel_mouseDragged, which moves
 * the dialog by the pointer's offset from the press.
 */
package com.obmerex.echain.workflow.studio.dialog;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

class SetWFVariantDlg_titlebarlabel_mouseMotionAdapter extends
		MouseMotionAdapter {
	SetWFVariantDlg adaptee;

	SetWFVariantDlg_titlebarlabel_mouseMotionAdapter(SetWFVariantDlg adaptee) {
		this.adaptee = adaptee;
	}

	public void mouseDragged(MouseEvent e) {
		adaptee.titlebarlabel_mouseDragged(e);
	}
}
