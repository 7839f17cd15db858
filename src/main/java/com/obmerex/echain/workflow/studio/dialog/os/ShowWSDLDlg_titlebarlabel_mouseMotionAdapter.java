/*
 * Forwards drag events on the ShowWSDLDlg title-bar label to the dialog, which moves itself by the
 * pointer's offset from the stored press point.
 */
package com.obmerex.echain.workflow.studio.dialog.os;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

class ShowWSDLDlg_titlebarlabel_mouseMotionAdapter extends MouseMotionAdapter
{
	ShowWSDLDlg adaptee;

	ShowWSDLDlg_titlebarlabel_mouseMotionAdapter(ShowWSDLDlg adaptee)
	{
		this.adaptee = adaptee;
	}

	public void mouseDragged(MouseEvent e)
	{
		adaptee.titlebarlabel_mouseDragged(e);
	}
}
