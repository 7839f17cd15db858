/*
 * Forwards each mouse press to titlebarlabel_mousePressed of the ReceiveMailDlg given at
 * construction, which stores the drag anchor.
 */
package com.obmerex.echain.workflow.studio.dialog;

import java.awt.event.MouseEvent;

class ReceiveMailDlg_titlebarlabel_mouseAdapter extends java.awt.event.MouseAdapter
{
	ReceiveMailDlg adaptee;
	ReceiveMailDlg_titlebarlabel_mouseAdapter(ReceiveMailDlg adaptee)
	{
		this.adaptee = adaptee;
	}
	public void mousePressed(MouseEvent e)
	{
		adaptee.titlebarlabel_mousePressed(e);
	}
}
