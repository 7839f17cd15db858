/*
 * Passes drags on SyntaxDlg's title bar to the dialog, which moves itself by the pointer's
 * distance from the press point.
 */
package com.obmerex.echain.workflow.studio.dialog;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

class SyntaxDlg_titlebarlabel_mouseMotionAdapter extends MouseMotionAdapter
{
    SyntaxDlg adaptee;
    SyntaxDlg_titlebarlabel_mouseMotionAdapter(SyntaxDlg adaptee)
    {
        this.adaptee = adaptee;
    }
    public void mouseDragged(MouseEvent e)
    {
        adaptee.titlebarlabel_mouseDragged(e);
    }
}
