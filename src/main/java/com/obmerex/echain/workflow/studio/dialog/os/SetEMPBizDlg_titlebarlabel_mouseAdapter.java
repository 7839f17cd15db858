/*
 * Passes presses on SetEMPBizDlg's title bar label to titlebarlabel_mousePressed, which stores the
 * grab point that later drags measure from.
 */
package com.obmerex.echain.workflow.studio.dialog.os;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class SetEMPBizDlg_titlebarlabel_mouseAdapter extends MouseAdapter
{
  SetEMPBizDlg adaptee;

  SetEMPBizDlg_titlebarlabel_mouseAdapter(SetEMPBizDlg adaptee)
  {
    this.adaptee = adaptee;
  }

  public void mousePressed(MouseEvent e)
  {
    adaptee.titlebarlabel_mousePressed(e);
  }
}
