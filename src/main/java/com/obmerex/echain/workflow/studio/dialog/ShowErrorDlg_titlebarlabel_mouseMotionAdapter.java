/*
 * Forwards drag events from the error dialog's title bar label to titlebarlabel_mouseDragged,
 * which moves the window with the pointer.
 */
package com.obmerex.echain.workflow.studio.dialog;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

class ShowErrorDlg_titlebarlabel_mouseMotionAdapter extends MouseMotionAdapter
{
	ShowErrorDlg adaptee;

	ShowErrorDlg_titlebarlabel_mouseMotionAdapter(ShowErrorDlg adaptee)
	{
		this.adaptee = adaptee;
	}

	public void mouseDragged(MouseEvent e)
	{
		adaptee.titlebarlabel_mouseDragged(e);
	}
}
