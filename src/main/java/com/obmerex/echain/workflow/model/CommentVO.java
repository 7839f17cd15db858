package com.obmerex.echain.workflow.model;

import java.io.Serializable;

/**
 * One comment of a workflow instance, as written to and read from wf_comment. It is passed inside
 * the EVO and crosses the wire, so it is serializable and a plain bean.
 */
public class CommentVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String commentID;		// 意见编号
	private String instanceID;		// 当前流程实例id
	private String nodeID;			// 当前流程节点id
	private String nodeName;		// 当前流程节点名称
	private String userID;			// 意见填写用户id
	private String userName;		// 意见填写用户姓名
	private String orgid;			// 意见填写用户的机构ID
	private String commentTime;		// 意见填写时间
	private String appendRole;		// 意见填写用户岗位
	private String commentType;		// 意见类型
	/**
	 * Starts at -1: setComment then takes the level of the node.
	 */
	private int commentLevel = -1;	// 意见级别
	private String commentSign;		// 意见标识
	private String commentContent;	// 意见内容
	private String commentReaders;	// 可阅读人，以";"相隔

	public String getCommentID() {
		return commentID;
	}
	public void setCommentID(String commentID) {
		this.commentID = commentID;
	}
	public String getInstanceID() {
		return instanceID;
	}
	public void setInstanceID(String instanceID) {
		this.instanceID = instanceID;
	}
	public String getNodeID() {
		return nodeID;
	}
	public void setNodeID(String nodeID) {
		this.nodeID = nodeID;
	}
	public String getNodeName() {
		return nodeName;
	}
	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}
	public String getUserID() {
		return userID;
	}
	public void setUserID(String userID) {
		this.userID = userID;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getOrgid() {
		return orgid;
	}
	public void setOrgid(String orgid) {
		this.orgid = orgid;
	}
	public String getCommentTime() {
		return commentTime;
	}
	public void setCommentTime(String commentTime) {
		this.commentTime = commentTime;
	}
	public String getAppendRole() {
		return appendRole;
	}
	public void setAppendRole(String appendRole) {
		this.appendRole = appendRole;
	}
	public String getCommentType() {
		return commentType;
	}
	public void setCommentType(String commentType) {
		this.commentType = commentType;
	}
	/**
	 * Returns -1 until setCommentLevel has been called.
	 */
	public int getCommentLevel() {
		return commentLevel;
	}
	public void setCommentLevel(int commentLevel) {
		this.commentLevel = commentLevel;
	}
	public String getCommentSign() {
		return commentSign;
	}
	public void setCommentSign(String commentSign) {
		this.commentSign = commentSign;
	}
	public String getCommentContent() {
		return commentContent;
	}
	public void setCommentContent(String commentContent) {
		this.commentContent = commentContent;
	}
	public String getCommentReaders() {
		return commentReaders;
	}
	public void setCommentReaders(String commentReaders) {
		this.commentReaders = commentReaders;
	}
}
