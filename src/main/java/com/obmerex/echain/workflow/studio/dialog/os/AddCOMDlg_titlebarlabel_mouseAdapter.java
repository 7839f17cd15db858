/*
 * Passes mouse presses on AddCOMDlg's title bar label to titlebarlabel_mousePressed, which records
 * the drag origin.
 */
package com.obmerex.echain.workflow.studio.dialog.os;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class AddCOMDlg_titlebarlabel_mouseAdapter extends MouseAdapter {
  AddCOMDlg adaptee;
  AddCOMDlg_titlebarlabel_mouseAdapter(AddCOMDlg adaptee) {
    this.adaptee = adaptee;
  }
  public void mousePressed(MouseEvent e) {
    adaptee.titlebarlabel_mousePressed(e);
  }
}
