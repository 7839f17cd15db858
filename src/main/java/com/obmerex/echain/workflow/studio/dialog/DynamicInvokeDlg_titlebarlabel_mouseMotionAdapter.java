/*
 * Relays each mouse drag it receives to the DynamicInvokeDlg given at construction, by calling
 * that dialog's titlebarlabel_mouseDragged with the unchanged event; no other motion callback is
 * overridden.
 */
package com.obmerex.echain.workflow.studio.dialog;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

class DynamicInvokeDlg_titlebarlabel_mouseMotionAdapter extends MouseMotionAdapter {
    DynamicInvokeDlg adaptee;

    DynamicInvokeDlg_titlebarlabel_mouseMotionAdapter(DynamicInvokeDlg adaptee) {
        this.adaptee = adaptee;
    }
    public void mouseDragged(MouseEvent e) {
        adaptee.titlebarlabel_mouseDragged(e);
    }
}
