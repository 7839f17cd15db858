/*
 * Forwards mouse drags on the ShowWFVersion title-bar label to titlebarlabel_mouseDragged, which
 * moves the borderless dialog by the pointer's offset from the press point.
 */
package com.obmerex.echain.workflow.studio.dialog;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

class ShowWFVersion_titlebarlabel_mouseMotionAdapter extends MouseMotionAdapter 
{
    ShowWFVersion adaptee;
    ShowWFVersion_titlebarlabel_mouseMotionAdapter(ShowWFVersion adaptee) 
    {
        this.adaptee = adaptee;
    }
    public void mouseDragged(MouseEvent e) 
    {
        adaptee.titlebarlabel_mouseDragged(e);
    }
}
