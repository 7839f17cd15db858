/*
 * Relays each mouse drag on the ExtFillDlg title bar label to titlebarlabel_mouseDragged, which
 * moves the dialog by the cursor's offset from the recorded press point.
 */
package com.obmerex.echain.workflow.studio.dialog;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

class ExtFillDlg_titlebarlabel_mouseMotionAdapter
    extends MouseMotionAdapter 
{

    ExtFillDlg adaptee;

    ExtFillDlg_titlebarlabel_mouseMotionAdapter(ExtFillDlg adaptee) {
        this.adaptee = adaptee;
    }

    public void mouseDragged(MouseEvent e) {
        adaptee.titlebarlabel_mouseDragged(e);
    }
}
