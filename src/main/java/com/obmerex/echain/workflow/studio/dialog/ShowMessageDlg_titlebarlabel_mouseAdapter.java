/*
 * Forwards mouse presses on the message dialog's title bar label to titlebarlabel_mousePressed,
 * which records the drag grab point.
 */
package com.obmerex.echain.workflow.studio.dialog;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ShowMessageDlg_titlebarlabel_mouseAdapter extends MouseAdapter
{
	ShowMessageDlg adaptee;

	ShowMessageDlg_titlebarlabel_mouseAdapter(ShowMessageDlg adaptee)
	{
		this.adaptee = adaptee;
	}

	public void mousePressed(MouseEvent e)
	{
		adaptee.titlebarlabel_mousePressed(e);
	}
}
