/*
 * Relays each mouse press on the ExtFillDlg title bar label to titlebarlabel_mousePressed, which
 * records the grab point for later drags.
 */
package com.obmerex.echain.workflow.studio.dialog;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ExtFillDlg_titlebarlabel_mouseAdapter
    extends MouseAdapter 
{

   ExtFillDlg adaptee;

   ExtFillDlg_titlebarlabel_mouseAdapter(ExtFillDlg adaptee) {
      this.adaptee = adaptee;
   }

   public void mousePressed(MouseEvent e) {
      adaptee.titlebarlabel_mousePressed(e);
   }
}
