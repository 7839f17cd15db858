/*
 * Forwards mouse presses on the StartWFDlg title-bar label to titlebarlabel_mousePressed, which
 * stores the reference point for dragging.
 */
package com.obmerex.echain.workflow.studio.dialog;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class StartWFDlg_titlebarlabel_mouseAdapter extends MouseAdapter 
{
	StartWFDlg adaptee;
    StartWFDlg_titlebarlabel_mouseAdapter(StartWFDlg adaptee) 
    {
        this.adaptee = adaptee;
    }
    public void mousePressed(MouseEvent e) 
    {
        adaptee.titlebarlabel_mousePressed(e);
    }
}
