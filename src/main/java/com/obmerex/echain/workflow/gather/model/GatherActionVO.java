/*
 * A serializable record of one action taken in a gather. It links the sub-process instance to the
 * calling main-process instance and node, and holds who acted, when, which action was taken, the
 * opinion and a memo. Every field is a String that starts as null, and each has a plain getter and
 * setter with no validation.
 */
package com.obmerex.echain.workflow.gather.model;

import java.io.Serializable;

/**
 * <p>
 * 描述：流程引擎Gather Action 数据对象
 * </p>
 */
public class GatherActionVO implements Serializable{

	/**
	 * Kept fixed so that serialized copies stay compatible across builds; changing it makes
	 * previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	// 流程引擎Gather所关联的ActionID
	private String actionID = null;
	// 关联的子流程实例ID
	private String instanceID = null;
	// 调用Gather的流程实例ID
	private String mainInstanceID = null;
	// 调用Gather的主流程Node节点ID
	private String mainNodeID = null;
	// 调用Gather的主流程Node节点名称
	private String mainNodeName = null;
	// 处理人ID
	private String transActor = null;
	// 处理人名称
	private String transActorName = null;
	// 处理时间
	private String actTime = null;
	// 操作名称
	private String actionName = null;
	// 操作意见
	private String suggest = null;
	// 备注信息
	private String memo = null;
	/**
	 * Next actor ID, stored and returned exactly as given; nothing here relates it to transActor.
	 */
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

	/**
	 * The time is held as a String, so its format is whatever the caller sets; no parsing or
	 * ordering is done here.
	 */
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

	/**
	 * Set independently of transActor, so nothing in this class keeps the ID and the name
	 * consistent.
	 */
	public String getTransActorName() {
		return transActorName;
	}

	public void setTransActorName(String transActorName) {
		this.transActorName = transActorName;
	}
	
}
