/*
 * Relays each mouse press it receives to the DynamicInvokeDlg given at construction, by calling
 * that dialog's titlebarlabel_mousePressed with the unchanged event.
 */
package com.obmerex.echain.workflow.studio.dialog;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class DynamicInvokeDlg_titlebarlabel_mouseAdapter extends MouseAdapter {
    DynamicInvokeDlg adaptee;

    DynamicInvokeDlg_titlebarlabel_mouseAdapter(DynamicInvokeDlg adaptee) {
        this.adaptee = adaptee;
    }
    public void mousePressed(MouseEvent e) {
        adaptee.titlebarlabel_mousePressed(e);
    }
}
