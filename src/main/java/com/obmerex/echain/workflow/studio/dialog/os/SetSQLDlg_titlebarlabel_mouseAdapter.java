/*
 * Forwards presses on SetSQLDlg's title bar label to the dialog, which records the press point
 * that later drags use to move the window.
 */
package com.obmerex.echain.workflow.studio.dialog.os;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class SetSQLDlg_titlebarlabel_mouseAdapter extends MouseAdapter 
{
        SetSQLDlg adaptee;
        SetSQLDlg_titlebarlabel_mouseAdapter(SetSQLDlg adaptee) 
        {
            this.adaptee = adaptee;
        }
        public void mousePressed(MouseEvent e) 
        {
            adaptee.titlebarlabel_mousePressed(e);
        }
}
