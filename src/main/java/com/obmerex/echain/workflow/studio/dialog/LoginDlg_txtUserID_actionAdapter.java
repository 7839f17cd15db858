package com.obmerex.echain.workflow.studio.dialog;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class LoginDlg_txtUserID_actionAdapter
    extends KeyAdapter
{
	LoginDlg adaptee;

    LoginDlg_txtUserID_actionAdapter(LoginDlg adaptee)
    {
        this.adaptee = adaptee;
    }
    public void keyPressed(KeyEvent e)
    {
        // Enter in the user ID field moves on to the password field.
        if (e.getKeyCode() == KeyEvent.VK_ENTER)
            adaptee.txtPwd.requestFocus();
    }
}
