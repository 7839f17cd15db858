/*
 * Forwards drag events on SynchronizationServerDlg's title bar to the dialog, which then moves
 * itself by the distance dragged from the recorded press point.
 */
package com.obmerex.echain.workflow.studio.dialog;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

class SynchronizationServerDlg_titlebarlabel_mouseMotionAdapter extends MouseMotionAdapter
{
    SynchronizationServerDlg adaptee;
    SynchronizationServerDlg_titlebarlabel_mouseMotionAdapter(SynchronizationServerDlg adaptee)
    {
        this.adaptee = adaptee;
    }
    public void mouseDragged(MouseEvent e)
    {
        adaptee.titlebarlabel_mouseDragged(e);
    }

}
