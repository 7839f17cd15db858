/*
 * Forwards each mouse drag it receives to titlebarlabel_mouseDragged on the RouteConditionDlg
 * passed to its constructor; MouseMotionAdapter ignores plain moves.
 */
package com.obmerex.echain.workflow.studio.dialog;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

class RouteConditionDlg_titlebarlabel_mouseMotionAdapter extends MouseMotionAdapter {
  RouteConditionDlg adaptee;
  RouteConditionDlg_titlebarlabel_mouseMotionAdapter(RouteConditionDlg adaptee) {
    this.adaptee = adaptee;
  }
  public void mouseDragged(MouseEvent e) {
    adaptee.titlebarlabel_mouseDragged(e);
  }
}
