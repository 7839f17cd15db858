/*
 * Forwards presses on ShowCOMDlg's title bar label to the dialog, which records the press point
 * that later drags use to move the window.
 */
package com.obmerex.echain.workflow.studio.dialog.os;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ShowCOMDlg_titlebarlabel_mouseAdapter extends MouseAdapter 
{
        ShowCOMDlg adaptee;
        ShowCOMDlg_titlebarlabel_mouseAdapter(ShowCOMDlg adaptee) 
        {
            this.adaptee = adaptee;
        }
        public void mousePressed(MouseEvent e) 
        {
            adaptee.titlebarlabel_mousePressed(e);
        }
}
