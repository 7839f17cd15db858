/*
 * Forwards mouse drags on NewFolderDialog's title bar label to the dialog, which shifts its
 * location by the pointer's offset from the stored press point.
 */
package com.obmerex.echain.workflow.studio.dialog;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

class NewFolderDialog_titlebarlabel_mouseMotionAdapter extends MouseMotionAdapter {
  NewFolderDialog adaptee;

  NewFolderDialog_titlebarlabel_mouseMotionAdapter(NewFolderDialog adaptee) {
    this.adaptee = adaptee;
  }

  public void mouseDragged(MouseEvent e) {
    adaptee.titlebarlabel_mouseDragged(e);
  }
}
