/*
 * Forwards drag events on the jump dialog's title bar to JumpWFDlg.titlebarlabel_mouseDragged,
 * which moves the dialog by the pointer's offset from the recorded grab point.
 */
package com.obmerex.echain.workflow.studio.dialog;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

/**
 * 标题栏拖动监听
 */
class JumpWFDlg_titlebarlabel_mouseMotionAdapter
    extends MouseMotionAdapter
{
	JumpWFDlg adaptee;

	/**
	 * 构造函数
	 * @param adaptee 窗口
	 */
    JumpWFDlg_titlebarlabel_mouseMotionAdapter(JumpWFDlg adaptee)
    {
        this.adaptee = adaptee;
    }
    /**
     * 拖动标题栏移动窗口
     * @param e 鼠标事件
     */
    public void mouseDragged(MouseEvent e)
    {
        adaptee.titlebarlabel_mouseDragged(e);
    }
}
