/*
 * Extends the Swing tree node with a string key that starts at "0" and an extra data object that
 * starts at null.
 */
package com.obmerex.echain.workflow.studio.model;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Tree node model
 */
public class ItemNode extends DefaultMutableTreeNode {
	private String strPK;
	/**
	 * This shadows the superclass field, so getName keeps returning the constructor value even
	 * after setUserObject is called.
	 */
	private Object userObject;
	private Object dataObject;
	
	public ItemNode(Object userObject) {
		super(userObject);
		this.userObject = userObject;
		this.strPK = "0";
		this.dataObject = null;
	}
	
	public void setNodeKey(String strPK) {
		this.strPK = strPK;
	}
	
	public String getNodePK() {
		return strPK;
	}
	
	public Object getDataObject(){
		return dataObject;
	}
	
	public void setDataObject(Object obj){
		dataObject = obj;
	}
	
	public Object getName() {
		return userObject;
	}
	
}
