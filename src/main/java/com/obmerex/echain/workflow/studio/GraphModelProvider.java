package com.obmerex.echain.workflow.studio;

import org.jgraph.graph.AttributeMap;
import org.jgraph.graph.GraphModel;

/**
 * The provider creates new instances of DefaulGraphCells to a GraphModel.
 */
public interface GraphModelProvider {

	/** Basic shapes */
	int CELL_VERTEX_ELLIPSE = 1;
	int CELL_VERTEX_DEFAULT = 2;
	int CELL_VERTEX_IMAGE = 3;
	int CELL_VERTEX_TEXT = 4;
	int CELL_PORT_DEFAULT = 5;
	int CELL_EDGE_DEFAULT = 6;
	int CELL_VERTEX_NOTE = 7;

	/**
	 * Returns the presentation name of this provider
	 * @return the presentation name of this provider.
	 */
	public String getPresentationName();
	
	/**
	 * Creates a new cell given the default cell type and a user object. The
	 * new cell is created in the specified model, but not inserted. The new
	 * cell's view attributes are set to the specified attribute map.  
	 * @param model the model to create the cell within
	 * @param defaultCellType an integer specifying the default cell type.
	 * @param userObject the cell's userobject
	 * @param attrMap the new cells view attributes 
	 * @return the newly created cell
	 */
	public Object createCell(GraphModel model, int defaultCellType, 
							 Object userObject, AttributeMap attrMap);

	/**
	 * Creates and adds a new floating port to the given parent
	 */
	public void addPort(Object parent, Object userObject);
			
	/**
	 * Creates and returns a default, empty instance of the underlying model
	 * @return default, empty instance of the underlying model
	 */
	public GraphModel createCleanGraphModel();

	/**
	 * Creates and returns a default, empty instance of the underlying 
	 * graph
	 */
	public GraphEx createCleanGraph(GraphModel model);

	/**
	 * Returns true if the user objects of this provider's model can be
	 * mutated into an object of the specified class.
	 * @param cls a Class to check for mutateability 
	 * @return true if the model can be modifed in that way.
	 */
	public boolean isMutateAbleTo(Class cls);
	
	/**
	 * Mutates the user objects of this provider's models into instances
	 * of the specified class.
	 * @param model the GraphModel to mutate
	 * @param cls the specified class to mutate to
	 * @return the mutated model.
	 */
	public GraphModel mutateTo(GraphModel model, Class cls);
}
