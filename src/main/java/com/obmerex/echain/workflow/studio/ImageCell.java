package com.obmerex.echain.workflow.studio;

import org.jgraph.graph.AttributeMap;
import org.jgraph.graph.DefaultGraphCell;

/**
 * An Image Cell Class
 */
public class ImageCell extends DefaultGraphCell {

	/**
	 * Constructs a Image Cell with a null value as the userObject.
	 */
	public ImageCell() {
		this(null);
	}
	
	/**
	 * Constructs a Image Cell with the specified userObject.
	 *
	 * @param userObject an Object provided by the user that
	 * contains attributes of this cell
	 */
	public ImageCell(Object userObject) {
		super(userObject);
	}
	
	/**
	 * Constructs a Image Cell with the specified userObject and the
	 * specified attributes.
	 *
	 * @param userObject an Object provided by the user that contains
	 * attributes of this vertex.
	 * @param attributes the Map containing the attributes for this
	 * Image Cell.
	 */
	public ImageCell(Object userObject, AttributeMap attributes) {
		super(userObject, attributes);
	}
}
