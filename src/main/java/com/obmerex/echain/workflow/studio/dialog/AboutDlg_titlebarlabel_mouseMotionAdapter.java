/*
 * Forwards drags on the about dialog's title-bar label to AboutDlg, which moves the window by the
 * offset from the recorded grab point.
 */
package com.obmerex.echain.workflow.studio.dialog;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

class AboutDlg_titlebarlabel_mouseMotionAdapter extends MouseMotionAdapter {
    AboutDlg adaptee;

    AboutDlg_titlebarlabel_mouseMotionAdapter(AboutDlg adaptee) {
        this.adaptee = adaptee;
    }

    public void mouseDragged(MouseEvent e) {
        adaptee.titlebarlabel_mouseDragged(e);
    }
}
