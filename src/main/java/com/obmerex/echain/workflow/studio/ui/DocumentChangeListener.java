/*
 * Callback for line additions and removals, given as ADD_LINE or REMOVE_LINE plus a value.
 */
package com.obmerex.echain.workflow.studio.ui;

public interface DocumentChangeListener{
	int ADD_LINE = 0;
	int REMOVE_LINE = 1;

	void documentChanged(int changetype, Object value);
}
