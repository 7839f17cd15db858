/*
 * Forwards drag events from the message dialog's title bar label to titlebarlabel_mouseDragged,
 * which moves the window by the pointer's displacement.
 */
package com.obmerex.echain.workflow.studio.dialog;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

class ShowMessageDlg_titlebarlabel_mouseMotionAdapter extends MouseMotionAdapter
{
	ShowMessageDlg adaptee;

	ShowMessageDlg_titlebarlabel_mouseMotionAdapter(ShowMessageDlg adaptee)
	{
		this.adaptee = adaptee;
	}

	public void mouseDragged(MouseEvent e)
	{
		adaptee.titlebarlabel_mouseDragged(e);
	}
}
