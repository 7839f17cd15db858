/*
 * Passes drags on SetEMPBizDlg's title bar label to titlebarlabel_mouseDragged, which shifts the
 * undecorated dialog by the pointer's offset from the grab point.
 */
package com.obmerex.echain.workflow.studio.dialog.os;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

class SetEMPBizDlg_titlebarlabel_mouseMotionAdapter extends MouseMotionAdapter
{
  SetEMPBizDlg adaptee;

  SetEMPBizDlg_titlebarlabel_mouseMotionAdapter(SetEMPBizDlg adaptee)
  {
    this.adaptee = adaptee;
  }

  public void mouseDragged(MouseEvent e)
  {
    adaptee.titlebarlabel_mouseDragged(e);
  }
}
