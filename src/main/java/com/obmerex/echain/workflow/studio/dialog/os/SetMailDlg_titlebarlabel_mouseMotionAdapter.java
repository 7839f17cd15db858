/*
 * Relays drags on SetMailDlg's title bar label to titlebarlabel_mouseDragged, which moves the
 * undecorated dialog by the pointer's offset from the press point.
 */
package com.obmerex.echain.workflow.studio.dialog.os;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

class SetMailDlg_titlebarlabel_mouseMotionAdapter extends MouseMotionAdapter
{
  SetMailDlg adaptee;

  SetMailDlg_titlebarlabel_mouseMotionAdapter(SetMailDlg adaptee)
  {
    this.adaptee = adaptee;
  }

  public void mouseDragged(MouseEvent e)
  {
    adaptee.titlebarlabel_mouseDragged(e);
  }
}
