/*
 * Forwards mouse presses on the login dialog's title bar to LoginDlg.titlebarlabel_mousePressed,
 * which records the grab point.
 */
package com.obmerex.echain.workflow.studio.dialog;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class LoginDlg_titlebarlabel_mouseAdapter
    extends MouseAdapter
{
	LoginDlg adaptee;

    LoginDlg_titlebarlabel_mouseAdapter(LoginDlg adaptee)
    {
        this.adaptee = adaptee;
    }
    public void mousePressed(MouseEvent e)
    {
        adaptee.titlebarlabel_mousePressed(e);
    }
}
