/*
 * Forwards every mouse drag this listener receives to FormDlg.titlebarlabel_mouseDragged on the
 * instance given to the constructor; other motion events fall to MouseMotionAdapter's empty
 * defaults.
 */
package com.obmerex.echain.workflow.studio.dialog;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

class FormDlg_titlebarlabel_mouseMotionAdapter extends MouseMotionAdapter {
    FormDlg adaptee;

    FormDlg_titlebarlabel_mouseMotionAdapter(FormDlg adaptee) {
        this.adaptee = adaptee;
    }

    public void mouseDragged(MouseEvent e) {
        adaptee.titlebarlabel_mouseDragged(e);
    }
}
