/*
 * Passes every mouse drag to HelpDlg.titlebarlabel_mouseDragged, which moves the dialog by the
 * pointer's distance from the last press point; plain moves are ignored.
 */
package com.obmerex.echain.workflow.studio.dialog;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

class HelpDlg_titlebarlabel_mouseMotionAdapter extends MouseMotionAdapter {
    HelpDlg adaptee;

    HelpDlg_titlebarlabel_mouseMotionAdapter(HelpDlg adaptee) {
        this.adaptee = adaptee;
    }

    public void mouseDragged(MouseEvent e) {
        adaptee.titlebarlabel_mouseDragged(e);
    }
}
