package com.obmerex.echain.workflow.studio.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class LoginDlg_txtMsg_actionAdapter
    extends KeyAdapter
{
	LoginDlg adaptee;

    LoginDlg_txtMsg_actionAdapter(LoginDlg adaptee)
    {
        this.adaptee = adaptee;
    }
    public void keyPressed(KeyEvent e)
    {
        // Enter in the password field logs in, as the OK button does.
        if (e.getKeyCode() == KeyEvent.VK_ENTER)
            adaptee.actionPerformed(new ActionEvent(adaptee.btnOK, ActionEvent.ACTION_PERFORMED, ""));
    }
}
