/*
 * Forwards mouse presses on the SynServerDlg title-bar label to the dialog, which stores the press
 * point that drags measure from.
 */
package com.obmerex.echain.workflow.studio.dialog.os;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class SynServerDlg_titlebarlabel_mouseAdapter extends
	MouseAdapter
{
	SynServerDlg adaptee;

	SynServerDlg_titlebarlabel_mouseAdapter(SynServerDlg adaptee)
	{
		this.adaptee = adaptee;
	}

	public void mousePressed(MouseEvent e)
	{
		adaptee.titlebarlabel_mousePressed(e);
	}
}
