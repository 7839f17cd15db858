/*
 * Forwards mouse drags on the dialog's title bar label to QuoteWSDlg, which moves the dialog
 * relative to the recorded anchor.
 */
package com.obmerex.echain.workflow.studio.dialog.os;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

class QuoteWSDlg_titlebarlabel_mouseMotionAdapter extends MouseMotionAdapter {
    QuoteWSDlg adaptee;

    QuoteWSDlg_titlebarlabel_mouseMotionAdapter(QuoteWSDlg adaptee) {
        this.adaptee = adaptee;
    }

    public void mouseDragged(MouseEvent e) {
        adaptee.titlebarlabel_mouseDragged(e);
    }
}
