/*
 * Forwards mouse drags on SelectImgDlg's title-bar label to titlebarlabel_mouseDragged, which
 * moves the undecorated window with the pointer.
 */
package com.obmerex.echain.workflow.studio.dialog;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

class SelectImgDlg_titlebarlabel_mouseMotionAdapter extends MouseMotionAdapter 
{
	SelectImgDlg adaptee;

	SelectImgDlg_titlebarlabel_mouseMotionAdapter(SelectImgDlg adaptee) 
	{
		this.adaptee = adaptee;
	}

	public void mouseDragged(MouseEvent e) 
	{
		adaptee.titlebarlabel_mouseDragged(e);
	}
}
