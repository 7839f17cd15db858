/*
 * Forwards mouse presses on QuoteCOMDlg's title bar to the dialog's handler, which records where
 * the drag starts.
 */
package com.obmerex.echain.workflow.studio.dialog.os;

import java.awt.event.MouseEvent;

class QuoteCOMDlg_titlebarlabel_mouseAdapter extends java.awt.event.MouseAdapter
{
    QuoteCOMDlg adaptee;

    QuoteCOMDlg_titlebarlabel_mouseAdapter(QuoteCOMDlg adaptee)
    {
        this.adaptee = adaptee;
    }
    public void mousePressed(MouseEvent e)
    {
        adaptee.titlebarlabel_mousePressed(e);
    }
}
