/*
 * Forwards focus loss to PropertyTable.txtCell_focusLost; gaining focus keeps FocusAdapter's empty
 * default.
 */
package com.obmerex.echain.workflow.studio;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class PropertyTable_txtCell_focusAdapter extends FocusAdapter {
	PropertyTable adaptee;

	PropertyTable_txtCell_focusAdapter(PropertyTable adaptee) {
		this.adaptee = adaptee;
	}

	public void focusLost(FocusEvent e) {
		adaptee.txtCell_focusLost(e);
	}
}
