/*
 * Passes every mouse drag to ImportWFModelDlg.titlebarlabel_mouseDragged, which moves the dialog
 * by the pointer's offset from the last press; plain moves are ignored.
 */
package com.obmerex.echain.workflow.studio.dialog;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

class ImportWFModelDlg_titlebarlabel_mouseMotionAdapter extends MouseMotionAdapter {
    ImportWFModelDlg adaptee;

    ImportWFModelDlg_titlebarlabel_mouseMotionAdapter(ImportWFModelDlg adaptee) {
        this.adaptee = adaptee;
    }

    public void mouseDragged(MouseEvent e) {
        adaptee.titlebarlabel_mouseDragged(e);
    }
}
