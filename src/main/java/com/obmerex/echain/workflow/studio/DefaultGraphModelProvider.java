/*
 * Builds the cells, models and graphs for the flow chart. createCell maps a cell-type constant to
 * a concrete jgraph cell. createCleanGraphModel and createCleanGraph return DefaultGraphModelEx
 * and GraphEx instances. mutateTo converts an existing model by wrapping each non-UserObject user
 * object in a UserObject, which the label editing in DefaultGraphModelEx and the property table
 * expect.
 */
package com.obmerex.echain.workflow.studio;

import org.jgraph.graph.AttributeMap;
import org.jgraph.graph.DefaultEdge;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultPort;
import org.jgraph.graph.GraphModel;

/**
 * 流程图使用的单元提供者：按单元类型创建节点（ImageCell）、注释（NoteCell）、
 * 路由（DefaultEdge）、端口和一般单元，模型为 DefaultGraphModelEx。
 */
public class DefaultGraphModelProvider implements GraphModelProvider {

	public String getPresentationName() {
		return "eChain流程图";
	}

	/**
	 * 创建单元（不插入模型），单元的属性为 attrMap 的副本。
	 */
	public Object createCell(GraphModel model, int defaultCellType,
			Object userObject, AttributeMap attrMap) {
		// A null map gives an empty one; otherwise the cell gets its own map object rather than
		// the caller's, so later cells built from the same template don't share one map.
		AttributeMap map = (attrMap == null) ? new AttributeMap()
				: (AttributeMap) attrMap.clone();
		switch (defaultCellType) {
		case CELL_VERTEX_IMAGE:
			return new ImageCell(userObject, map);
		case CELL_VERTEX_NOTE:
			return new NoteCell(userObject, map);
		case CELL_EDGE_DEFAULT:
			return new DefaultEdge(userObject, map);
		case CELL_PORT_DEFAULT:
			DefaultPort port = new DefaultPort(userObject);
			port.setAttributes(map);
			return port;
		case CELL_VERTEX_ELLIPSE:
		case CELL_VERTEX_TEXT:
		case CELL_VERTEX_DEFAULT:
		// Ellipse, text and default vertex types, and any unrecognised type constant, all become a
		// plain DefaultGraphCell.
		default:
			return new DefaultGraphCell(userObject, map);
		}
	}

	/**
	 * 为单元增加一个浮动端口（无偏移，连线连到单元的边上）。
	 */
	public void addPort(Object parent, Object userObject) {
		// Parents that are not DefaultGraphCell get no port and no error.
		if (parent instanceof DefaultGraphCell) {
			((DefaultGraphCell) parent).addPort(null, userObject);
		}
	}

	public GraphModel createCleanGraphModel() {
		return new DefaultGraphModelEx();
	}

	public GraphEx createCleanGraph(GraphModel model) {
		GraphEx graph = new GraphEx();
		// With a null model the graph keeps whatever model the GraphEx constructor gave it.
		if (model != null) {
			graph.model = model;
			graph.setModel(model);
		}
		return graph;
	}

	/**
	 * 用户对象只能转换为 UserObject。
	 */
	public boolean isMutateAbleTo(Class cls) {
		return cls == UserObject.class;
	}

	/**
	 * 把模型中不是 UserObject 的用户对象包装为 UserObject（以原对象为显示值）。
	 */
	public GraphModel mutateTo(GraphModel model, Class cls) {
		if (model == null || !isMutateAbleTo(cls)) {
			return model;
		}
		Object[] cells = DefaultGraphModelEx.getAll(model);
		for (int i = 0; i < cells.length; i++) {
			if (cells[i] instanceof DefaultGraphCell) {
				DefaultGraphCell cell = (DefaultGraphCell) cells[i];
				Object obj = cell.getUserObject();
				if (!(obj instanceof UserObject)) {
					// Every DefaultGraphCell ends up holding a UserObject: a null user object
					// becomes an empty-string label, and cells that already hold a UserObject are
					// left alone.
					cell.setUserObject(new UserObject(obj == null ? "" : obj));
				}
			}
		}
		return model;
	}
}
