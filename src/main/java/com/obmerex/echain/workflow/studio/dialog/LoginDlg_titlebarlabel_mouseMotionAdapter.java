/*
 * Forwards drags on the login dialog's title bar to LoginDlg.titlebarlabel_mouseDragged, which
 * moves the dialog along with the pointer.
 */
package com.obmerex.echain.workflow.studio.dialog;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

class LoginDlg_titlebarlabel_mouseMotionAdapter
    extends MouseMotionAdapter
{
	LoginDlg adaptee;

    LoginDlg_titlebarlabel_mouseMotionAdapter(LoginDlg adaptee)
    {
        this.adaptee = adaptee;
    }
    public void mouseDragged(MouseEvent e)
    {
        adaptee.titlebarlabel_mouseDragged(e);
    }
}
