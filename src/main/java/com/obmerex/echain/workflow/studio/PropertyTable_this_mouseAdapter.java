/*
 * Forwards mouse releases to PropertyTable.this_mouseReleased; every other mouse event keeps
 * MouseAdapter's empty defaults.
 */
package com.obmerex.echain.workflow.studio;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class PropertyTable_this_mouseAdapter extends MouseAdapter {
	PropertyTable adaptee;

	PropertyTable_this_mouseAdapter(PropertyTable adaptee) {
		this.adaptee = adaptee;
	}

	public void mouseReleased(MouseEvent e) {
		adaptee.this_mouseReleased(e);
	}
}
