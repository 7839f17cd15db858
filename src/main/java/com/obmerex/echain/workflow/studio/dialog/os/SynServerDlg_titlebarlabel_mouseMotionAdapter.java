/*
 * Forwards drag events on the SynServerDlg title-bar label to the dialog, which moves itself by
 * the pointer's offset from the stored press point.
 */
package com.obmerex.echain.workflow.studio.dialog.os;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

class SynServerDlg_titlebarlabel_mouseMotionAdapter extends MouseMotionAdapter
{
	SynServerDlg adaptee;

	SynServerDlg_titlebarlabel_mouseMotionAdapter(SynServerDlg adaptee)
	{
		this.adaptee = adaptee;
	}

	public void mouseDragged(MouseEvent e)
	{
		adaptee.titlebarlabel_mouseDragged(e);
	}
}
