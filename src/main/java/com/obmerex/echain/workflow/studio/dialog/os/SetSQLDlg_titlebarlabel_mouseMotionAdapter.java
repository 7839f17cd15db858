/*
 * Forwards drag events on SetSQLDlg's title bar label to the dialog, which moves itself to follow
 * the pointer.
 */
package com.obmerex.echain.workflow.studio.dialog.os;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

class SetSQLDlg_titlebarlabel_mouseMotionAdapter extends MouseMotionAdapter 
{
		SetSQLDlg adaptee;
		SetSQLDlg_titlebarlabel_mouseMotionAdapter(SetSQLDlg adaptee) 
		{
			this.adaptee = adaptee;
		}
		public void mouseDragged(MouseEvent e) 
		{
			adaptee.titlebarlabel_mouseDragged(e);
		}
}
