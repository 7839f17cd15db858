/*
 * Registered on ScriptDlg's title bar label; it passes each drag to titlebarlabel_mouseDragged,
 * which moves the dialog relative to the recorded origin.
 */
package com.obmerex.echain.workflow.studio.dialog;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

class ScriptDlg_titlebarlabel_mouseMotionAdapter extends MouseMotionAdapter {
  ScriptDlg adaptee;
  ScriptDlg_titlebarlabel_mouseMotionAdapter(ScriptDlg adaptee) {
    this.adaptee = adaptee;
  }
  public void mouseDragged(MouseEvent e) {
    adaptee.titlebarlabel_mouseDragged(e);
  }
}
