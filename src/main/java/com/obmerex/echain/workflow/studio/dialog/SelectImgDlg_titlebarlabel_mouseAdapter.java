/*
 * Forwards mouse presses on SelectImgDlg's title-bar label to titlebarlabel_mousePressed, which
 * records the drag start point.
 */
package com.obmerex.echain.workflow.studio.dialog;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class SelectImgDlg_titlebarlabel_mouseAdapter extends MouseAdapter 
{
	SelectImgDlg adaptee;

	SelectImgDlg_titlebarlabel_mouseAdapter(SelectImgDlg adaptee) 
	{
		this.adaptee = adaptee;
	}

	public void mousePressed(MouseEvent e) 
	{
		adaptee.titlebarlabel_mousePressed(e);
	}
}
