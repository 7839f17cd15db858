/*
 * Forwards mouse drags on the ShowWFModelDlg title bar label to titlebarlabel_mouseDragged, which
 * moves the dialog relative to the last recorded press point.
 */
package com.obmerex.echain.workflow.studio.dialog;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

class ShowWFModelDlg_titlebarlabel_mouseMotionAdapter extends
		MouseMotionAdapter {
	ShowWFModelDlg adaptee;

	ShowWFModelDlg_titlebarlabel_mouseMotionAdapter(ShowWFModelDlg adaptee) {
		this.adaptee = adaptee;
	}

	public void mouseDragged(MouseEvent e) {
		adaptee.titlebarlabel_mouseDragged(e);
	}
}
