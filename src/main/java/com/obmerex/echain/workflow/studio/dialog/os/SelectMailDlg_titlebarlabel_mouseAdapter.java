/*
 * Forwards each mouse press on a dialog's title bar label to
 * SelectMailDlg.titlebarlabel_mousePressed, keeping the dialog it was constructed with.
 */
package com.obmerex.echain.workflow.studio.dialog.os;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class SelectMailDlg_titlebarlabel_mouseAdapter extends MouseAdapter
{
  SelectMailDlg adaptee;

  SelectMailDlg_titlebarlabel_mouseAdapter(SelectMailDlg adaptee)
  {
    this.adaptee = adaptee;
  }

  public void mousePressed(MouseEvent e)
  {
    adaptee.titlebarlabel_mousePressed(e);
  }
}
