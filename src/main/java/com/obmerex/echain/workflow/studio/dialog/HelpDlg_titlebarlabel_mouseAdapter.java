/*
 * Passes every mouse press to HelpDlg.titlebarlabel_mousePressed, which records the press point
 * that later drag events measure from.
 */
package com.obmerex.echain.workflow.studio.dialog;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class HelpDlg_titlebarlabel_mouseAdapter extends MouseAdapter {
    HelpDlg adaptee;

    HelpDlg_titlebarlabel_mouseAdapter(HelpDlg adaptee) {
        this.adaptee = adaptee;
    }

    public void mousePressed(MouseEvent e) {
        adaptee.titlebarlabel_mousePressed(e);
    }
}
