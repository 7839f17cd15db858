/*
 * Forwards focus loss to PropertyTable.this_focusLost; gaining focus keeps FocusAdapter's empty
 * default.
 */
package com.obmerex.echain.workflow.studio;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class PropertyTable_this_focusAdapter extends FocusAdapter {
	PropertyTable adaptee;

	PropertyTable_this_focusAdapter(PropertyTable adaptee) {
		this.adaptee = adaptee;
	}

	public void focusLost(FocusEvent e) {
		adaptee.this_focusLost(e);
	}
}
