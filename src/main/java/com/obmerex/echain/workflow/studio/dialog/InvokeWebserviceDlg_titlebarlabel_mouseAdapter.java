/*
 * Passes mouse presses on the web service dialog's title bar label to that dialog so it can store
 * the grab point for dragging.
 */
package com.obmerex.echain.workflow.studio.dialog;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * 调用WebService
 */
class InvokeWebserviceDlg_titlebarlabel_mouseAdapter extends MouseAdapter {
	InvokeWebserviceDlg adaptee;

	InvokeWebserviceDlg_titlebarlabel_mouseAdapter(InvokeWebserviceDlg adaptee) {
		this.adaptee = adaptee;
	}

	public void mousePressed(MouseEvent e) {
		// Only mousePressed is overridden; release, click and other events fall to MouseAdapter's
		// empty methods.
		adaptee.titlebarlabel_mousePressed(e);
	}
}
