/*
 * Forwards mouse presses on the rule dialog's title bar label to that dialog, so it can record the
 * grab point used by later drags.
 */
package com.obmerex.echain.workflow.studio.dialog;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * 调用规则
 */
class InvokeRuleDlg_titlebarlabel_mouseAdapter extends MouseAdapter {
	InvokeRuleDlg adaptee;

	InvokeRuleDlg_titlebarlabel_mouseAdapter(InvokeRuleDlg adaptee) {
		this.adaptee = adaptee;
	}

	public void mousePressed(MouseEvent e) {
		// Only presses are overridden; other mouse events keep MouseAdapter's empty handlers.
		adaptee.titlebarlabel_mousePressed(e);
	}
}
