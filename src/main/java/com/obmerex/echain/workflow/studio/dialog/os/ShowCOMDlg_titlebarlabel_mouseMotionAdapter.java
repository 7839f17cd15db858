/*
 * Forwards drag events on ShowCOMDlg's title bar label to the dialog, which moves itself to follow
 * the pointer.
 */
package com.obmerex.echain.workflow.studio.dialog.os;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

class ShowCOMDlg_titlebarlabel_mouseMotionAdapter extends MouseMotionAdapter 
{
		ShowCOMDlg adaptee;
		ShowCOMDlg_titlebarlabel_mouseMotionAdapter(ShowCOMDlg adaptee) 
		{
			this.adaptee = adaptee;
		}
		public void mouseDragged(MouseEvent e) 
		{
			adaptee.titlebarlabel_mouseDragged(e);
		}
}
