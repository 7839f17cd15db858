/*
 * Passes mouse drags on the web service dialog's title bar label to that dialog, which relocates
 * its window relative to the stored grab point.
 */
package com.obmerex.echain.workflow.studio.dialog;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

/**
 * 调用WebService
 */
class InvokeWebserviceDlg_titlebarlabel_mouseMotionAdapter extends
		MouseMotionAdapter {
	InvokeWebserviceDlg adaptee;

	InvokeWebserviceDlg_titlebarlabel_mouseMotionAdapter(InvokeWebserviceDlg adaptee) {
		this.adaptee = adaptee;
	}

	public void mouseDragged(MouseEvent e) {
		// Plain mouse moves use the inherited empty mouseMoved, so the window moves only while a
		// button is held.
		adaptee.titlebarlabel_mouseDragged(e);
	}
}
