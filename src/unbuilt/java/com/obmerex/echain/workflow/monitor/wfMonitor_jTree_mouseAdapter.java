/*
 * Forwards mouse clicks to jTree_mouseClicked on the WfMonitor given to the constructor, so that
 * monitor handles the clicks itself.
 */
package com.obmerex.echain.workflow.monitor;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class wfMonitor_jTree_mouseAdapter extends MouseAdapter {
  WfMonitor adaptee;

  wfMonitor_jTree_mouseAdapter(WfMonitor adaptee) {
    this.adaptee = adaptee;
  }
  public void mouseClicked(MouseEvent e) {
    adaptee.jTree_mouseClicked(e);
  }

}
