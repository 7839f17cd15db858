/*
 * Passes mouse presses on ExcuteSQLDlg's title bar label to titlebarlabel_mousePressed, which
 * records the drag origin.
 */
package com.obmerex.echain.workflow.studio.dialog.os;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ExcuteSQLDlg_titlebarlabel_mouseAdapter extends MouseAdapter {
  ExcuteSQLDlg adaptee;
  ExcuteSQLDlg_titlebarlabel_mouseAdapter(ExcuteSQLDlg adaptee) {
    this.adaptee = adaptee;
  }
  public void mousePressed(MouseEvent e) {
    adaptee.titlebarlabel_mousePressed(e);
  }
}
