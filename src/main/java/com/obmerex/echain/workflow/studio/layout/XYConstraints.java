package com.obmerex.echain.workflow.studio.layout;

import java.io.Serializable;

/**
 * Position and size of one component inside a container laid out by XYLayout.
 * A width or height of zero or less means the component's preferred width or height.
 */
public class XYConstraints implements Serializable {
	public int x;
	public int y;
	public int width;
	public int height;

	public XYConstraints() {
		this(0, 0, 0, 0);
	}

	public XYConstraints(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public String toString() {
		return "XYConstraints[" + x + "," + y + "," + width + "," + height + "]";
	}
}
