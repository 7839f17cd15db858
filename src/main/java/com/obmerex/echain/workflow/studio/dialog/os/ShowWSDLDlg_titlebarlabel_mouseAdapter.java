/*
 * Forwards mouse presses on the ShowWSDLDlg title-bar label to the dialog, which stores the press
 * point that drags measure from.
 */
package com.obmerex.echain.workflow.studio.dialog.os;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ShowWSDLDlg_titlebarlabel_mouseAdapter extends
	MouseAdapter
{
	ShowWSDLDlg adaptee;

	ShowWSDLDlg_titlebarlabel_mouseAdapter(ShowWSDLDlg adaptee)
	{
		this.adaptee = adaptee;
	}

	public void mousePressed(MouseEvent e)
	{
		adaptee.titlebarlabel_mousePressed(e);
	}
}
