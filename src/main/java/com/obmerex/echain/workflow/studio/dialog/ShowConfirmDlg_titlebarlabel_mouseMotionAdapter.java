/*
 * Forwards drag events from the confirm dialog's title bar label to titlebarlabel_mouseDragged,
 * which moves the window by the pointer's displacement.
 */
package com.obmerex.echain.workflow.studio.dialog;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

class ShowConfirmDlg_titlebarlabel_mouseMotionAdapter extends MouseMotionAdapter
{
	ShowConfirmDlg adaptee;

	ShowConfirmDlg_titlebarlabel_mouseMotionAdapter(ShowConfirmDlg adaptee)
	{
		this.adaptee = adaptee;
	}

	public void mouseDragged(MouseEvent e)
	{
		adaptee.titlebarlabel_mouseDragged(e);
	}
}
