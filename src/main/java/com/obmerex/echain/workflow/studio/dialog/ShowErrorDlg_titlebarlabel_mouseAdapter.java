/*
 * Forwards mouse presses on the error dialog's title bar label to titlebarlabel_mousePressed,
 * which records the drag grab point.
 */
package com.obmerex.echain.workflow.studio.dialog;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ShowErrorDlg_titlebarlabel_mouseAdapter extends MouseAdapter
{
	ShowErrorDlg adaptee;

	ShowErrorDlg_titlebarlabel_mouseAdapter(ShowErrorDlg adaptee)
	{
		this.adaptee = adaptee;
	}

	public void mousePressed(MouseEvent e)
	{
		adaptee.titlebarlabel_mousePressed(e);
	}
}
