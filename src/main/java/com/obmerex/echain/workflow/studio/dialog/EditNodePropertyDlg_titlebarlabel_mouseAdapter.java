/*
 * Relays each mouse press on the EditNodePropertyDlg title bar label to
 * titlebarlabel_mousePressed, which records the grab point for later drags.
 */
package com.obmerex.echain.workflow.studio.dialog;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class EditNodePropertyDlg_titlebarlabel_mouseAdapter extends MouseAdapter {
    EditNodePropertyDlg adaptee;

    EditNodePropertyDlg_titlebarlabel_mouseAdapter(EditNodePropertyDlg adaptee) {
        this.adaptee = adaptee;
    }
    public void mousePressed(MouseEvent e) {
        adaptee.titlebarlabel_mousePressed(e);
    }
}
