/*
 * Forwards mouse drags on the dialog's title bar to `titlebarlabel_mouseDragged`, which moves the
 * dialog relative to the recorded press point.
 */
package com.obmerex.echain.workflow.studio.dialog.os;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

class QuoteEMPBizDlg_titlebarlabel_mouseMotionAdapter extends MouseMotionAdapter {
    QuoteEMPBizDlg adaptee;

    QuoteEMPBizDlg_titlebarlabel_mouseMotionAdapter(QuoteEMPBizDlg adaptee) {
        this.adaptee = adaptee;
    }

    public void mouseDragged(MouseEvent e) {
        adaptee.titlebarlabel_mouseDragged(e);
    }
}
