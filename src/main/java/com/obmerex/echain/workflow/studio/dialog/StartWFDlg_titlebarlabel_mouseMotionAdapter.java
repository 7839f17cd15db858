/*
 * Forwards mouse drags on the StartWFDlg title-bar label to titlebarlabel_mouseDragged, which
 * moves the dialog by the pointer's offset.
 */
package com.obmerex.echain.workflow.studio.dialog;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

class StartWFDlg_titlebarlabel_mouseMotionAdapter extends MouseMotionAdapter 
{
	StartWFDlg adaptee;
    StartWFDlg_titlebarlabel_mouseMotionAdapter(StartWFDlg adaptee) 
    {
        this.adaptee = adaptee;
    }
    public void mouseDragged(MouseEvent e) 
    {
        adaptee.titlebarlabel_mouseDragged(e);
    }
}
