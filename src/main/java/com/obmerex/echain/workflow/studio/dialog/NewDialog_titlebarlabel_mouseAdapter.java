/*
 * Forwards mouse presses on the new-workflow dialog's title bar label to NewDialog, which records
 * the press point for later drags.
 */
package com.obmerex.echain.workflow.studio.dialog;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class NewDialog_titlebarlabel_mouseAdapter extends MouseAdapter {
  NewDialog adaptee;

  NewDialog_titlebarlabel_mouseAdapter(NewDialog adaptee) {
    this.adaptee = adaptee;
  }

  public void mousePressed(MouseEvent e) {
    adaptee.titlebarlabel_mousePressed(e);
  }
}
