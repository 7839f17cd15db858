/*
 * Forwards the window-closing request to Studio.this_windowClosing; all other window events keep
 * WindowAdapter's empty defaults.
 */
package com.obmerex.echain.workflow.studio;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class Studio_this_windowAdapter extends WindowAdapter {
	Studio adaptee;

	Studio_this_windowAdapter(Studio adaptee) {
		this.adaptee = adaptee;
	}

	public void windowClosing(WindowEvent e) {
		adaptee.this_windowClosing(e);
	}
}
