/*
 * Lets a dragged mouse on the receive-mail dialog's title bar label move that dialog, by passing
 * each drag event to the dialog's own handler.
 */
package com.obmerex.echain.workflow.studio.dialog;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

class ReceiveMailDlg_titlebarlabel_mouseMotionAdapter extends MouseMotionAdapter {
  ReceiveMailDlg adaptee;

  ReceiveMailDlg_titlebarlabel_mouseMotionAdapter(ReceiveMailDlg adaptee) {
    this.adaptee = adaptee;
  }

  public void mouseDragged(MouseEvent e) {
    adaptee.titlebarlabel_mouseDragged(e);
  }
}
