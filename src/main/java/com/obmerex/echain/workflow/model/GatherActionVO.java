/*
 * Serializable bean for one action taken inside a gather (汇总) step. It records the action and
 * instance ids, the main instance and main node it reports to, the acting user and name, the time
 * and action name, and a department number, comment level and type, suggestion, memo and next
 * actor id. Accessors only store and return their fields.
 */
package com.obmerex.echain.workflow.model;

import java.io.Serializable;

public class GatherActionVO implements Serializable{

	private static final long serialVersionUID = 1L;
	/**
	 * Every field starts explicitly null, so any property never set reads back as null.
	 */
	private String actionID = null;
	private String instanceID = null;
	private String mainInstanceID= null;
	private String mainNodeID = null;
	private String mainNodeName = null;
	private String transActor = null;
	private String transActorName = null;
	private String actTime = null;
	private String actionName = null;
	private String virtualDeptNo = null;
	/**
	 * Held as a String here, while CommentExtVO keeps commentLevel as an int defaulting to -1, so
	 * code copying between the two types must convert, and an unset value here is null rather than
	 * -1.
	 */
	private String commentLevel = null;
	private String CommentType = null;
	private String suggest = null;
	private String memo = null;
	private String nextActorID = null;
	
	public String getActionID() {
		return actionID;
	}
	public void setActionID(String actionID) {
		this.actionID = actionID;
	}
	public String getInstanceID() {
		return instanceID;
	}
	public void setInstanceID(String instanceID) {
		this.instanceID = instanceID;
	}
	public String getMainInstanceID() {
		return mainInstanceID;
	}
	public void setMainInstanceID(String mainInstanceID) {
		this.mainInstanceID = mainInstanceID;
	}
	public String getMainNodeID() {
		return mainNodeID;
	}
	public void setMainNodeID(String mainNodeID) {
		this.mainNodeID = mainNodeID;
	}
	public String getMainNodeName() {
		return mainNodeName;
	}
	public void setMainNodeName(String mainNodeName) {
		this.mainNodeName = mainNodeName;
	}
	public String getTransActor() {
		return transActor;
	}
	public void setTransActor(String transActor) {
		this.transActor = transActor;
	}
	public String getActTime() {
		return actTime;
	}
	public void setActTime(String actTime) {
		this.actTime = actTime;
	}
	public String getActionName() {
		return actionName;
	}
	public void setActionName(String actionName) {
		this.actionName = actionName;
	}
	public String getSuggest() {
		return suggest;
	}
	public void setSuggest(String suggest) {
		this.suggest = suggest;
	}
	public String getMemo() {
		return memo;
	}
	public void setMemo(String memo) {
		this.memo = memo;
	}
	public String getNextActorID() {
		return nextActorID;
	}
	public void setNextActorID(String nextActorID) {
		this.nextActorID = nextActorID;
	}
	public String getTransActorName() {
		return transActorName;
	}
	public void setTransActorName(String transActorName) {
		this.transActorName = transActorName;
	}
	public String getVirtualDeptNo() {
		return virtualDeptNo;
	}
	public void setVirtualDeptNo(String virtualDeptNo) {
		this.virtualDeptNo = virtualDeptNo;
	}
	public String getCommentLevel() {
		return commentLevel;
	}
	public void setCommentLevel(String commentLevel) {
		this.commentLevel = commentLevel;
	}
	public String getCommentType() {
		return CommentType;
	}
	public void setCommentType(String commentType) {
		// The field is spelled CommentType with a capital C, so the parameter name commentType
		// does not shadow it and no this. prefix is needed; code that reads fields by name sees
		// CommentType, while the accessors expose commentType.
		CommentType = commentType;
	}
	
	
}
