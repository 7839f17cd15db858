/*
 * Passes mouse drags on the name dialog's title bar label to the dialog, which moves its window by
 * the drag offset.
 */
package com.obmerex.echain.workflow.studio.dialog;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

class ChangeWFNameDlg_titlebarlabel_mouseMotionAdapter extends MouseMotionAdapter 
{

	ChangeWFNameDlg adaptee;

	ChangeWFNameDlg_titlebarlabel_mouseMotionAdapter(
		ChangeWFNameDlg adaptee) 
	{
		this.adaptee = adaptee;
	}

	public void mouseDragged(MouseEvent e) 
	{
		adaptee.titlebarlabel_mouseDragged(e);
	}
}
