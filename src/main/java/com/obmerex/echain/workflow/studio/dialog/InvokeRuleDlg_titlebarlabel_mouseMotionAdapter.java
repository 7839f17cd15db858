/*
 * Forwards mouse drags on the rule dialog's title bar label to that dialog, which moves its window
 * by the pointer's offset from the recorded grab point.
 */
package com.obmerex.echain.workflow.studio.dialog;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

/**
 * 调用规则
 */
class InvokeRuleDlg_titlebarlabel_mouseMotionAdapter extends
		MouseMotionAdapter {
	InvokeRuleDlg adaptee;

	InvokeRuleDlg_titlebarlabel_mouseMotionAdapter(InvokeRuleDlg adaptee) {
		this.adaptee = adaptee;
	}

	public void mouseDragged(MouseEvent e) {
		// Motion without a pressed button goes to the inherited empty mouseMoved, so only drags
		// move the window.
		adaptee.titlebarlabel_mouseDragged(e);
	}
}
