/*
 * Forwards mouse presses on NewFolderDialog's title bar label to the dialog, which stores the
 * press point used by later drags.
 */
package com.obmerex.echain.workflow.studio.dialog;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class NewFolderDialog_titlebarlabel_mouseAdapter extends MouseAdapter {
  NewFolderDialog adaptee;

  NewFolderDialog_titlebarlabel_mouseAdapter(NewFolderDialog adaptee) {
    this.adaptee = adaptee;
  }

  public void mousePressed(MouseEvent e) {
    adaptee.titlebarlabel_mousePressed(e);
  }
}
