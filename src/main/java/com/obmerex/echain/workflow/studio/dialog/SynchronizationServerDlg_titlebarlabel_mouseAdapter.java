/*
 * Forwards mouse presses on SynchronizationServerDlg's title bar to the dialog, which records the
 * press point that later drags measure from.
 */
package com.obmerex.echain.workflow.studio.dialog;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class SynchronizationServerDlg_titlebarlabel_mouseAdapter extends MouseAdapter
{
    SynchronizationServerDlg adaptee;
    SynchronizationServerDlg_titlebarlabel_mouseAdapter(SynchronizationServerDlg adaptee)
    {
        this.adaptee = adaptee;
    }
    public void mousePressed(MouseEvent e)
    {
        adaptee.titlebarlabel_mousePressed(e);
    }
}
