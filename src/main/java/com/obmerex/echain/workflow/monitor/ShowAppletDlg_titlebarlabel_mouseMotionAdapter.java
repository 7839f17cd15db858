/*
 * Forwards drag events from the title bar label to ShowAppletDlg, which moves the dialog by the
 * pointer's offset from the recorded press point.
 */
package com.obmerex.echain.workflow.monitor;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

class ShowAppletDlg_titlebarlabel_mouseMotionAdapter extends MouseMotionAdapter
{
  ShowAppletDlg adaptee;
  ShowAppletDlg_titlebarlabel_mouseMotionAdapter(ShowAppletDlg adaptee)
  {
    this.adaptee = adaptee;
  }
  public void mouseDragged(MouseEvent e)
  {
    adaptee.titlebarlabel_mouseDragged(e);
  }
}
