/*
 * Forwards drags on the title bar label to titlebarlabel_mouseDragged, which moves the undecorated
 * dialog by the pointer's offset from the recorded press point.
 */
package com.obmerex.echain.workflow.studio.dialog.os;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

class QuoteJavaLibDlg_titlebarlabel_mouseMotionAdapter extends MouseMotionAdapter {
    QuoteJavaLibDlg adaptee;

    QuoteJavaLibDlg_titlebarlabel_mouseMotionAdapter(QuoteJavaLibDlg adaptee) {
        this.adaptee = adaptee;
    }

    public void mouseDragged(MouseEvent e) {
        adaptee.titlebarlabel_mouseDragged(e);
    }

}
