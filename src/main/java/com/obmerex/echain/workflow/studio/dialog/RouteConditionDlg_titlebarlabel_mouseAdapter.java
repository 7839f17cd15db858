/*
 * Forwards each mouse press it receives to titlebarlabel_mousePressed on the RouteConditionDlg
 * passed to its constructor, which does all the handling.
 */
package com.obmerex.echain.workflow.studio.dialog;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class RouteConditionDlg_titlebarlabel_mouseAdapter extends MouseAdapter {
  RouteConditionDlg adaptee;
  RouteConditionDlg_titlebarlabel_mouseAdapter(RouteConditionDlg adaptee) {
    this.adaptee = adaptee;
  }
  public void mousePressed(MouseEvent e) {
    adaptee.titlebarlabel_mousePressed(e);
  }
}
