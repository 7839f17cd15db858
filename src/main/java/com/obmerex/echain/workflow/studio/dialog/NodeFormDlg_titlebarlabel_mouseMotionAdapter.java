/*
 * Forwards each mouse drag to titlebarlabel_mouseDragged of the NodeFormDlg given at construction,
 * which moves that dialog with the pointer.
 */
package com.obmerex.echain.workflow.studio.dialog;

import java.awt.event.MouseEvent;

class NodeFormDlg_titlebarlabel_mouseMotionAdapter extends java.awt.event.MouseMotionAdapter {
	NodeFormDlg adaptee;

	NodeFormDlg_titlebarlabel_mouseMotionAdapter(NodeFormDlg adaptee) {
		this.adaptee = adaptee;
	}

	public void mouseDragged(MouseEvent e) {
		adaptee.titlebarlabel_mouseDragged(e);
	}
}
