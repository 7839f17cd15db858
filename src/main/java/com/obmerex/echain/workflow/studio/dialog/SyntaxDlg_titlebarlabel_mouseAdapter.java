/*
 * Passes mouse presses on SyntaxDlg's title bar to the dialog so it can record where a drag
 * starts.
 */
package com.obmerex.echain.workflow.studio.dialog;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class SyntaxDlg_titlebarlabel_mouseAdapter extends MouseAdapter
{
    SyntaxDlg adaptee;
    SyntaxDlg_titlebarlabel_mouseAdapter(SyntaxDlg adaptee)
    {
        this.adaptee = adaptee;
    }

    public void mousePressed(MouseEvent e)
    {
        adaptee.titlebarlabel_mousePressed(e);
    }
}
