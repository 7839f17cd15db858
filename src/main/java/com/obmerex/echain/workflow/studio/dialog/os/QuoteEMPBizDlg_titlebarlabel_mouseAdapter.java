/*
 * Forwards mouse presses on the dialog's title bar to `titlebarlabel_mousePressed`, which records
 * the drag origin.
 */
package com.obmerex.echain.workflow.studio.dialog.os;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class QuoteEMPBizDlg_titlebarlabel_mouseAdapter extends MouseAdapter {
    QuoteEMPBizDlg adaptee;

    QuoteEMPBizDlg_titlebarlabel_mouseAdapter(QuoteEMPBizDlg adaptee) {
        this.adaptee = adaptee;
    }

    public void mousePressed(MouseEvent e) {
        adaptee.titlebarlabel_mousePressed(e);
    }
}
