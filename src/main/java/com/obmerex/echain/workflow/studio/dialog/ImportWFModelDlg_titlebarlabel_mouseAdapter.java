/*
 * Passes every mouse press to ImportWFModelDlg.titlebarlabel_mousePressed, which stores the press
 * point that the following drag events measure from.
 */
package com.obmerex.echain.workflow.studio.dialog;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ImportWFModelDlg_titlebarlabel_mouseAdapter extends MouseAdapter {
    ImportWFModelDlg adaptee;

    ImportWFModelDlg_titlebarlabel_mouseAdapter(ImportWFModelDlg adaptee) {
        this.adaptee = adaptee;
    }

    public void mousePressed(MouseEvent e) {
        adaptee.titlebarlabel_mousePressed(e);
    }
}
