/*
 * Forwards drags on the selection dialog's title-bar label to ApplicationDlg, which moves the
 * window by the offset from the recorded grab point.
 */
package com.obmerex.echain.workflow.studio.dialog;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

class ApplicationDlg_titlebarlabel_mouseMotionAdapter
		extends MouseMotionAdapter {
	ApplicationDlg adaptee;

	ApplicationDlg_titlebarlabel_mouseMotionAdapter(ApplicationDlg adaptee) {
		this.adaptee = adaptee;
	}

	public void mouseDragged(MouseEvent e) {
		adaptee.titlebarlabel_mouseDragged(e);
	}
}
