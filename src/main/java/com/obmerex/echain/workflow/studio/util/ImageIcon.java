package com.obmerex.echain.workflow.studio.util;

import java.net.URL;

/**
 * The Studio's icon: a javax.swing.ImageIcon whose toString() is its description.
 * The toolbar and the node cells read an icon's kind back through toString()
 * (for example "open", or "人工" for a manual node).
 */
public class ImageIcon extends javax.swing.ImageIcon {

	public ImageIcon(URL location) {
		super(location);
	}

	public ImageIcon(URL location, String description) {
		super(location, description);
	}

	// as in javax.swing.ImageIcon: lets java.beans.XMLEncoder write an icon when the Studio exports XML
	@java.beans.ConstructorProperties({"description"})
	public ImageIcon(String filename) {
		super(filename);
	}

	public ImageIcon(String filename, String description) {
		super(filename, description);
	}

	public String toString() {
		return getDescription();
	}
}
