/*
 * A mutable, serializable value object that is passed into and returned from the gather
 * operations. It carries three groups of state: the gather's identity and participants
 * (sub-process, preceding and main instance IDs, start and end users, processor lists, times); the
 * inputs for a single operation (opinion, action tip, finish sign, current user, system); and the
 * paging bounds for work lists. It also holds a java.sql.Connection for the operations to use.
 * Each field has a plain getter and setter with no validation, so callers must set whichever
 * fields an operation reads.
 */
package com.obmerex.echain.workflow.gather.model;

import java.io.Serializable;
import java.sql.Connection;

/**
 * <p>
 * 描述：流程引擎Gather VO 数据对象
 * </p>
 */
public class GatherVO implements Serializable{

	/**
	 * Kept fixed so that serialized copies stay compatible; changing it breaks deserialization of
	 * instances written earlier.
	 */
	private static final long serialVersionUID = 1L;

	/*
	 * Gather流程实例相关数据
	 */
	// 子流程实例ID
	private String instanceID = null;
	// 前置子流程ID
	private String beforeInstanceID = null;
	// 主流程实例ID
	private String mainInstanceID = null;
	// 业务流水号
	private String bizSeqNo = null;
	// 调用Gather的主流程Node节点ID
	private String mainNodeID = null;
	// 调用Gather的主流程Node节点名称
	private String mainNodeName = null;
	// 调用Gather的主流程Activity节点名称
	private String mainJobName = null;
	// 启动用户ID
	private String gatherStartUserID = null;
	// 启动用户Name
	private String gatherStartUserName = null;
	// 结束用户ID
	private String gatherEndUserID = null;
	// 结束用户Name
	private String gatherEndUserName = null;
	// gather当前处理人列表
	private String currentGatherUserList = null;
	// gather标题
	private String gatherTitle = null;
	// gather描述
	private String gatherDesc = null;
	// gather参与人
	private String allProcessor = null;
	// gather参与人名字
	private String allProcessorName = null;
	// gather当前未处理人ID列表
	private String currentGatherProcessors = null;
	// gather启动时间
	private String gatherStartTime = null;
	// gather结束时间
	private String gatherEndTime = null;
	
	// Gather操作相关参数(每次操作需要使用到的属性)
	// 操作意见
	private String suggest = null;
	// 具体操作
	private String tip;
	// 完成标志
	private int sign;
	// gather当前操作人ID
	private String currentUserID = null;
	// 所属系统
	private String sysid = null;
	
	// 数据库连接
	private Connection connection = null;
	// Gather工作列表分页时使用
	// 起始记录
	private int fromRow = 0;
	// 终止记录
	private int toRow = 0;
	// 记录条数
	private int totalRow = 0;
	
	
	public String getInstanceID() {
		return instanceID;
	}

	public void setInstanceID(String instanceID) {
		this.instanceID = instanceID;
	}
	
	/**
	 * The ID of the preceding sub-process instance, kept separately from instanceID; both are
	 * plain Strings and are not checked against each other.
	 */
	public String getBeforeInstanceID() {
		return beforeInstanceID;
	}
	
	public void setBeforeInstanceID(String beforeInstanceID) {
		this.beforeInstanceID = beforeInstanceID;
	}

	public String getMainInstanceID() {
		return mainInstanceID;
	}

	public void setMainInstanceID(String mainInstanceID) {
		this.mainInstanceID = mainInstanceID;
	}
	
	public String getBizSeqNo() {
		return bizSeqNo;
	}
	
	public void setBizSeqNo(String bizSeqNo) {
		this.bizSeqNo = bizSeqNo;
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

	public String getMainJobName() {
		return mainJobName;
	}

	public void setMainJobName(String mainJobName) {
		this.mainJobName = mainJobName;
	}

	public String getGatherStartUserID() {
		return gatherStartUserID;
	}

	public void setGatherStartUserID(String gatherStartUserID) {
		this.gatherStartUserID = gatherStartUserID;
	}

	public String getGatherEndUserID() {
		return gatherEndUserID;
	}

	public void setGatherEndUserID(String gatherEndUserID) {
		this.gatherEndUserID = gatherEndUserID;
	}

	/**
	 * The user and processor lists are single Strings, so any separator format is set by the code
	 * that fills them, not by this class.
	 */
	public String getCurrentGatherUserList() {
		return currentGatherUserList;
	}

	public void setCurrentGatherUserList(String currentGatherUserList) {
		this.currentGatherUserList = currentGatherUserList;
	}

	public String getGatherTitle() {
		return gatherTitle;
	}

	public void setGatherTitle(String gatherTitle) {
		this.gatherTitle = gatherTitle;
	}

	public String getGatherDesc() {
		return gatherDesc;
	}

	public void setGatherDesc(String gatherDesc) {
		this.gatherDesc = gatherDesc;
	}

	/**
	 * allProcessor and allProcessorName are set separately, so nothing here keeps the IDs and
	 * names aligned in order or count.
	 */
	public String getAllProcessor() {
		return allProcessor;
	}

	public void setAllProcessor(String allProcessor) {
		this.allProcessor = allProcessor;
	}

	public String getCurrentGatherProcessors() {
		return currentGatherProcessors;
	}

	public void setCurrentGatherProcessors(String currentGatherProcessors) {
		this.currentGatherProcessors = currentGatherProcessors;
	}

	/**
	 * Start and end times are Strings with no parsing, so their format and ordering depend
	 * entirely on the caller.
	 */
	public String getGatherStartTime() {
		return gatherStartTime;
	}

	public void setGatherStartTime(String gatherStartTime) {
		this.gatherStartTime = gatherStartTime;
	}

	public String getGatherEndTime() {
		return gatherEndTime;
	}

	public void setGatherEndTime(String gatherEndTime) {
		this.gatherEndTime = gatherEndTime;
	}

	public String getSuggest() {
		return suggest;
	}

	public void setSuggest(String suggest) {
		this.suggest = suggest;
	}

	public String getGatherStartUserName() {
		return gatherStartUserName;
	}

	public void setGatherStartUserName(String gatherStartUserName) {
		this.gatherStartUserName = gatherStartUserName;
	}

	public String getGatherEndUserName() {
		return gatherEndUserName;
	}

	public void setGatherEndUserName(String gatherEndUserName) {
		this.gatherEndUserName = gatherEndUserName;
	}

	public String getAllProcessorName() {
		return allProcessorName;
	}

	public void setAllProcessorName(String allProcessorName) {
		this.allProcessorName = allProcessorName;
	}

	/**
	 * tip has no explicit initializer, but as an object field it still starts as null like the
	 * others.
	 */
	public String getTip() {
		return tip;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}

	/**
	 * sign is a primitive int, so an unset value reads as 0, not null; callers cannot tell "never
	 * set" apart from an explicit 0.
	 */
	public int getSign() {
		return sign;
	}

	public void setSign(int sign) {
		this.sign = sign;
	}

	public String getCurrentUserID() {
		return currentUserID;
	}

	public void setCurrentUserID(String currentUserID) {
		this.currentUserID = currentUserID;
	}

	/**
	 * The connection is returned exactly as set; this class never opens, closes or commits it, so
	 * whoever sets it owns its lifecycle.
	 */
	public Connection getConnection() {
		return connection;
	}

	public void setConnection(Connection connection) {
		this.connection = connection;
	}

	/**
	 * The paging bounds all default to 0; nothing here enforces fromRow ≤ toRow ≤ totalRow, so the
	 * caller must supply consistent values.
	 */
	public int getFromRow() {
		return fromRow;
	}

	public void setFromRow(int fromRow) {
		this.fromRow = fromRow;
	}

	public int getToRow() {
		return toRow;
	}

	public void setToRow(int toRow) {
		this.toRow = toRow;
	}

	/**
	 * totalRow is stored independently and is not derived from fromRow and toRow; for example,
	 * with fromRow 1 and toRow 10 it can still hold 57.
	 */
	public int getTotalRow() {
		return totalRow;
	}

	public void setTotalRow(int totalRow) {
		this.totalRow = totalRow;
	}
	
	/**
	 * The system identifier for the current operation, kept with the per-operation fields rather
	 * than the instance data.
	 */
	public String getSysid() {
		return sysid;
	}
	
	public void setSysid(String sysid) {
		this.sysid = sysid;
	}

	
}
