/*
 * Forwards mouse presses on the dialog's title bar label to titlebarlabel_mousePressed, which
 * records the press point that later drags measure from.
 */
package com.obmerex.echain.workflow.studio.dialog.os;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class QuoteJavaLibDlg_titlebarlabel_mouseAdapter extends MouseAdapter {
    QuoteJavaLibDlg adaptee;

    QuoteJavaLibDlg_titlebarlabel_mouseAdapter(QuoteJavaLibDlg adaptee) {
        this.adaptee = adaptee;
    }

    public void mousePressed(MouseEvent e) {
        adaptee.titlebarlabel_mousePressed(e);
    }
}
