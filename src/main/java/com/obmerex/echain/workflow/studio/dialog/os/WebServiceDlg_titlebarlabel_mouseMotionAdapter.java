/*
 * Forwards mouse drags to the WebServiceDlg it wraps by calling titlebarlabel_mouseDragged; other
 * motion events keep MouseMotionAdapter's empty defaults.
 */
package com.obmerex.echain.workflow.studio.dialog.os;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

class WebServiceDlg_titlebarlabel_mouseMotionAdapter extends MouseMotionAdapter {
  WebServiceDlg adaptee;

  WebServiceDlg_titlebarlabel_mouseMotionAdapter(WebServiceDlg adaptee) {
    this.adaptee = adaptee;
  }

  public void mouseDragged(MouseEvent e) {
    adaptee.titlebarlabel_mouseDragged(e);
  }
}
