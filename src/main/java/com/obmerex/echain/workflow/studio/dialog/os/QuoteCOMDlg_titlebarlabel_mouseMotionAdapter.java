/*
 * Forwards mouse drags on QuoteCOMDlg's title bar to the dialog's handler, which moves the window
 * relative to the recorded press point.
 */
package com.obmerex.echain.workflow.studio.dialog.os;

import java.awt.event.MouseEvent;

class QuoteCOMDlg_titlebarlabel_mouseMotionAdapter extends
        java.awt.event.MouseMotionAdapter
{
    QuoteCOMDlg adaptee;

    QuoteCOMDlg_titlebarlabel_mouseMotionAdapter(QuoteCOMDlg adaptee)
    {
        this.adaptee = adaptee;
    }
    public void mouseDragged(MouseEvent e)
    {
        adaptee.titlebarlabel_mouseDragged(e);
    }
}
