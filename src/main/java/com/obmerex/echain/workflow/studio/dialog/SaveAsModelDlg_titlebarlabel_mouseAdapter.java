/*
 * Registered on SaveAsModelDlg's title bar label; it passes each mouse press to
 * titlebarlabel_mousePressed, which records the drag origin.
 */
package com.obmerex.echain.workflow.studio.dialog;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class SaveAsModelDlg_titlebarlabel_mouseAdapter extends MouseAdapter {
  SaveAsModelDlg adaptee;
  SaveAsModelDlg_titlebarlabel_mouseAdapter(SaveAsModelDlg adaptee) {
    this.adaptee = adaptee;
  }
  public void mousePressed(MouseEvent e) {
    adaptee.titlebarlabel_mousePressed(e);
  }
}
