/*
 * Passes drag events from the time dialog's title bar to TimeOutDlg, which moves the window by the
 * pointer's offset.
 */
package com.obmerex.echain.workflow.studio.dialog;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

class TimeOutDlg_titlebarlabel_mouseMotionAdapter extends MouseMotionAdapter {
	TimeOutDlg adaptee;
	TimeOutDlg_titlebarlabel_mouseMotionAdapter(TimeOutDlg adaptee) {
		this.adaptee = adaptee;
	}
	public void mouseDragged(MouseEvent e) {
		adaptee.titlebarlabel_mouseDragged(e);
	}
}
