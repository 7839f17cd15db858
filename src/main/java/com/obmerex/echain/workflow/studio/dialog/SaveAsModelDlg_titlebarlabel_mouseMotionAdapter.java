/*
 * Registered on SaveAsModelDlg's title bar label; it passes each drag to
 * titlebarlabel_mouseDragged, which moves the dialog relative to the recorded origin.
 */
package com.obmerex.echain.workflow.studio.dialog;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

class SaveAsModelDlg_titlebarlabel_mouseMotionAdapter extends MouseMotionAdapter {
  SaveAsModelDlg adaptee;
  SaveAsModelDlg_titlebarlabel_mouseMotionAdapter(SaveAsModelDlg adaptee) {
    this.adaptee = adaptee;
  }
  public void mouseDragged(MouseEvent e) {
    adaptee.titlebarlabel_mouseDragged(e);
  }
}
