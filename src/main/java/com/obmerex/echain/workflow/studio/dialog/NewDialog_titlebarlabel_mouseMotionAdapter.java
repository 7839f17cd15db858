/*
 * Forwards mouse drags on NewDialog's title bar label to the dialog, which moves itself by the
 * distance from the recorded press point.
 */
package com.obmerex.echain.workflow.studio.dialog;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

class NewDialog_titlebarlabel_mouseMotionAdapter extends MouseMotionAdapter {
  NewDialog adaptee;

  NewDialog_titlebarlabel_mouseMotionAdapter(NewDialog adaptee) {
    this.adaptee = adaptee;
  }

  public void mouseDragged(MouseEvent e) {
    adaptee.titlebarlabel_mouseDragged(e);
  }
}
