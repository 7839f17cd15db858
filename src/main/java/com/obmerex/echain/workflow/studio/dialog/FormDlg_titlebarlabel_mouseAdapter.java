/*
 * Forwards every mouse press this listener receives to FormDlg.titlebarlabel_mousePressed on the
 * instance given to the constructor, adding no behaviour of its own.
 */
package com.obmerex.echain.workflow.studio.dialog;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class FormDlg_titlebarlabel_mouseAdapter extends MouseAdapter {
    FormDlg adaptee;

    FormDlg_titlebarlabel_mouseAdapter(FormDlg adaptee) {
        this.adaptee = adaptee;
    }

    public void mousePressed(MouseEvent e) {
        adaptee.titlebarlabel_mousePressed(e);
    }
}
