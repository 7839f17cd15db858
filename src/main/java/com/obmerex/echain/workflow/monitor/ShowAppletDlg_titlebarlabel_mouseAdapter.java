/*
 * Forwards mouse presses on the dialog's title bar label to ShowAppletDlg, which records the press
 * point as the drag origin.
 */
package com.obmerex.echain.workflow.monitor;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ShowAppletDlg_titlebarlabel_mouseAdapter extends MouseAdapter
{
  ShowAppletDlg adaptee;
  ShowAppletDlg_titlebarlabel_mouseAdapter(ShowAppletDlg adaptee)
  {
    this.adaptee = adaptee;
  }
  public void mousePressed(MouseEvent e)
  {
    adaptee.titlebarlabel_mousePressed(e);
  }
}
