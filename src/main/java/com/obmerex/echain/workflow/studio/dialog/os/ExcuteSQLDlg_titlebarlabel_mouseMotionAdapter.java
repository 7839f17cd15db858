/*
 * Passes drag events on ExcuteSQLDlg's title bar label to titlebarlabel_mouseDragged, which moves
 * the dialog relative to the recorded origin.
 */
package com.obmerex.echain.workflow.studio.dialog.os;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

class ExcuteSQLDlg_titlebarlabel_mouseMotionAdapter extends MouseMotionAdapter {
  ExcuteSQLDlg adaptee;
  ExcuteSQLDlg_titlebarlabel_mouseMotionAdapter(ExcuteSQLDlg adaptee) {
    this.adaptee = adaptee;
  }
  public void mouseDragged(MouseEvent e) {
    adaptee.titlebarlabel_mouseDragged(e);
  }
}
