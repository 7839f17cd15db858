/*
 * Passes drag events on AddCOMDlg's title bar label to titlebarlabel_mouseDragged, which moves the
 * dialog relative to the recorded origin.
 */
package com.obmerex.echain.workflow.studio.dialog.os;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

class AddCOMDlg_titlebarlabel_mouseMotionAdapter extends MouseMotionAdapter {
  AddCOMDlg adaptee;
  AddCOMDlg_titlebarlabel_mouseMotionAdapter(AddCOMDlg adaptee) {
    this.adaptee = adaptee;
  }
  public void mouseDragged(MouseEvent e) {
    adaptee.titlebarlabel_mouseDragged(e);
  }
}
