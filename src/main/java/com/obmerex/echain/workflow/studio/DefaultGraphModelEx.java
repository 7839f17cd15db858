/*
 * Keeps each cell's UserObject properties intact while the graph changes labels or clones cells.
 * Editing a cell's text replaces only the UserObject's label, and a copied cell gets its own
 * UserObject clone. Any other kind of user object goes through the stock DefaultGraphModel
 * behaviour.
 */
package com.obmerex.echain.workflow.studio;

import javax.swing.tree.DefaultMutableTreeNode;

import org.jgraph.graph.DefaultGraphModel;

/**
 * 流程图的图模型。单元的用户对象是 UserObject：直接编辑单元文字时只修改其显示文字
 * （节点名称、路由名称或注释文字），保留各项属性；复制单元时一并复制其用户对象。
 */
public class DefaultGraphModelEx extends DefaultGraphModel {

	public DefaultGraphModelEx() {
		super();
	}

	/**
	 * 单元文字被修改时调用，返回原来的文字（用于撤销）。
	 */
	public Object valueForCellChanged(Object cell, Object newValue) {
		if (cell instanceof DefaultMutableTreeNode) {
			Object userObject = ((DefaultMutableTreeNode) cell).getUserObject();
			// A new value that is itself a UserObject goes to the superclass, which replaces the
			// whole user object rather than just its label.
			if (userObject instanceof UserObject && !(newValue instanceof UserObject)) {
				return ((UserObject) userObject).setLabel(newValue);
			}
		}
		return super.valueForCellChanged(cell, newValue);
	}

	/**
	 * 复制单元（复制、粘贴）时复制其用户对象，使新单元拥有自己的属性。
	 */
	protected Object cloneUserObject(Object userObject) {
		if (userObject instanceof UserObject) {
			return ((UserObject) userObject).clone();
		}
		return super.cloneUserObject(userObject);
	}
}
