/*
 * Forwards mouse presses on the dialog's title bar label to QuoteWSDlg, which records the drag
 * anchor point.
 */
package com.obmerex.echain.workflow.studio.dialog.os;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class QuoteWSDlg_titlebarlabel_mouseAdapter extends MouseAdapter {
    QuoteWSDlg adaptee;
    QuoteWSDlg_titlebarlabel_mouseAdapter(QuoteWSDlg adaptee) {
        this.adaptee = adaptee;
    }

    public void mousePressed(MouseEvent e) {
        adaptee.titlebarlabel_mousePressed(e);
    }
}
