/*
 * Forwards each mouse press to titlebarlabel_mousePressed of the NodeFormDlg given at
 * construction, which stores the drag anchor.
 */
package com.obmerex.echain.workflow.studio.dialog;

import java.awt.event.MouseEvent;

class NodeFormDlg_titlebarlabel_mouseAdapter extends java.awt.event.MouseAdapter {
	NodeFormDlg adaptee;

	NodeFormDlg_titlebarlabel_mouseAdapter(NodeFormDlg adaptee) {
		this.adaptee = adaptee;
	}

	public void mousePressed(MouseEvent e) {
		adaptee.titlebarlabel_mousePressed(e);
	}
}
