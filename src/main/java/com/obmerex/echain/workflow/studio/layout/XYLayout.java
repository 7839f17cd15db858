package com.obmerex.echain.workflow.studio.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.io.Serializable;
import java.util.Hashtable;

/**
 * Absolute layout: each component is placed at the XYConstraints it was added with,
 * measured from the container's insets. A width or height of zero or less gives the
 * component its preferred width or height.
 */
public class XYLayout implements LayoutManager2, Serializable {
	private static final XYConstraints DEFAULT = new XYConstraints(0, 0, 0, 0);

	/** constraints of each component, keyed by the component */
	private Hashtable info = new Hashtable();

	public void addLayoutComponent(String name, Component comp) {
	}

	public void addLayoutComponent(Component comp, Object constraints) {
		if (constraints instanceof XYConstraints)
			info.put(comp, constraints);
		else
			info.remove(comp);
	}

	public void removeLayoutComponent(Component comp) {
		info.remove(comp);
	}

	public Dimension preferredLayoutSize(Container parent) {
		return getLayoutSize(parent, true);
	}

	public Dimension minimumLayoutSize(Container parent) {
		return getLayoutSize(parent, false);
	}

	public Dimension maximumLayoutSize(Container target) {
		return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
	}

	public float getLayoutAlignmentX(Container target) {
		return 0.5f;
	}

	public float getLayoutAlignmentY(Container target) {
		return 0.5f;
	}

	public void invalidateLayout(Container target) {
	}

	public void layoutContainer(Container parent) {
		synchronized (parent.getTreeLock()) {
			Insets insets = parent.getInsets();
			int count = parent.getComponentCount();
			for (int i = 0; i < count; i++) {
				Component comp = parent.getComponent(i);
				if (!comp.isVisible())
					continue;
				XYConstraints c = getConstraints(comp);
				Dimension d = comp.getPreferredSize();
				int w = c.width > 0 ? c.width : d.width;
				int h = c.height > 0 ? c.height : d.height;
				comp.setBounds(insets.left + c.x, insets.top + c.y, w, h);
			}
		}
	}

	/**
	 * The smallest size that shows every visible component at its place: the furthest
	 * right and bottom edges, plus the insets.
	 */
	private Dimension getLayoutSize(Container parent, boolean preferred) {
		synchronized (parent.getTreeLock()) {
			int width = 0;
			int height = 0;
			int count = parent.getComponentCount();
			for (int i = 0; i < count; i++) {
				Component comp = parent.getComponent(i);
				if (!comp.isVisible())
					continue;
				XYConstraints c = getConstraints(comp);
				Dimension d = preferred ? comp.getPreferredSize() : comp.getMinimumSize();
				int w = c.width > 0 ? c.width : d.width;
				int h = c.height > 0 ? c.height : d.height;
				width = Math.max(width, c.x + w);
				height = Math.max(height, c.y + h);
			}
			Insets insets = parent.getInsets();
			return new Dimension(insets.left + width + insets.right, insets.top + height + insets.bottom);
		}
	}

	private XYConstraints getConstraints(Component comp) {
		XYConstraints c = (XYConstraints) info.get(comp);
		return c == null ? DEFAULT : c;
	}
}
