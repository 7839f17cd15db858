/*
 * Forwards mouse presses on the jump dialog's title bar to JumpWFDlg.titlebarlabel_mousePressed,
 * which records the grab point that later drags measure from.
 */
package com.obmerex.echain.workflow.studio.dialog;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * 标题栏鼠标按下监听
 */
class JumpWFDlg_titlebarlabel_mouseAdapter
    extends MouseAdapter
{
	JumpWFDlg adaptee;

	/**
	 * 构造函数
	 * @param adaptee 窗口
	 */
    JumpWFDlg_titlebarlabel_mouseAdapter(JumpWFDlg adaptee)
    {
        this.adaptee = adaptee;
    }

    /**
     * 记录拖动起点
     * @param e 鼠标事件
     */
    public void mousePressed(MouseEvent e)
    {
        adaptee.titlebarlabel_mousePressed(e);
    }
}
