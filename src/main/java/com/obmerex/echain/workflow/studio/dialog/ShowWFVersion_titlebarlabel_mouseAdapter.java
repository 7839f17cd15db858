/*
 * Forwards mouse presses on the ShowWFVersion title-bar label to titlebarlabel_mousePressed, which
 * records the point that window drags are measured from.
 */
package com.obmerex.echain.workflow.studio.dialog;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ShowWFVersion_titlebarlabel_mouseAdapter extends MouseAdapter 
{
    ShowWFVersion adaptee;
    ShowWFVersion_titlebarlabel_mouseAdapter(ShowWFVersion adaptee) 
    {
        this.adaptee = adaptee;
    }
    public void mousePressed(MouseEvent e) 
    {
        adaptee.titlebarlabel_mousePressed(e);
    }
}
