/*
 * Relays presses on SetMailDlg's title bar label to titlebarlabel_mousePressed, which records the
 * point that dragging measures from.
 */
package com.obmerex.echain.workflow.studio.dialog.os;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class SetMailDlg_titlebarlabel_mouseAdapter extends MouseAdapter
{
  SetMailDlg adaptee;

  SetMailDlg_titlebarlabel_mouseAdapter(SetMailDlg adaptee)
  {
    this.adaptee = adaptee;
  }

  public void mousePressed(MouseEvent e)
  {
    adaptee.titlebarlabel_mousePressed(e);
  }
}
