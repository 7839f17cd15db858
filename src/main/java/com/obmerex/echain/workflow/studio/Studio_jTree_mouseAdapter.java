/*
 * Forwards mouse clicks and releases to Studio.jTree_mouseClicked and Studio.jTree_mouseReleased;
 * other mouse events keep MouseAdapter's empty defaults.
 */
package com.obmerex.echain.workflow.studio;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class Studio_jTree_mouseAdapter extends MouseAdapter {
	Studio adaptee;

	Studio_jTree_mouseAdapter(Studio adaptee) {
		this.adaptee = adaptee;
	}

	public void mouseClicked(MouseEvent e) {
		adaptee.jTree_mouseClicked(e);
	}

	public void mouseReleased(MouseEvent e) {
		adaptee.jTree_mouseReleased(e);
	}
}
