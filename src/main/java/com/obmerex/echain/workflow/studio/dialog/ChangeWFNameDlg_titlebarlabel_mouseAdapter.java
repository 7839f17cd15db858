/*
 * Passes mouse presses on the name dialog's title bar label to the dialog, which stores them as
 * the drag grab point.
 */
package com.obmerex.echain.workflow.studio.dialog;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ChangeWFNameDlg_titlebarlabel_mouseAdapter extends MouseAdapter 
{

	ChangeWFNameDlg adaptee;

	ChangeWFNameDlg_titlebarlabel_mouseAdapter(
		ChangeWFNameDlg adaptee) 
	{
		this.adaptee = adaptee;
	}

	public void mousePressed(MouseEvent e) 
	{
		adaptee.titlebarlabel_mousePressed(e);
	}
}
