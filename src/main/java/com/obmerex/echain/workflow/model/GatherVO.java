/*
 * Serializable bean describing one gather (汇总) step of a workflow. It links the step's own
 * instance to the instance it came from and to the main task instance, node and job name, and
 * records the configured start, end and full processor lists with their names. It also holds the
 * current gather users and processors, title, description, times, a tip and a sign, and one nested
 * GatherActionVO for the action being recorded. A connection and three row counters are kept so
 * the same object can act as the condition for a paged query; every accessor only stores and
 * returns its field.
 */
package com.obmerex.echain.workflow.model;

import java.io.Serializable;
import java.sql.Connection;

public class GatherVO implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private String instanceID = null;//流程实例ID
	private String beforeInstanceID = null;//来自的流程实例ID
	private String mainInstanceID = null;//主任务实例ID
	private String bizSeqNo = null;//eChainBizApplyID
	private String mainNodeID = null;//主任务节点ID
	private String mainNodeName = null;//主任务节点名称
	private String mainJobName = null;//主流程图名称
	private String gatherStartUserID = null;//汇总节点配置起始处理人
	private String gatherStartUserName = null;//汇总节点配置起始处理人姓名
	private String gatherEndUserID = null;//汇总节点配置结束处理人
	private String gatherEndUserName = null;//汇总节点配置结束处理人姓名
	private String currentGatherUserList = null;//当前节点汇总用户 表达式转换后的结果
	private String gatherTitle = null;
	private String gatherDesc = null;
	private String allProcessor = null;//汇总节点配置所有处理人
	private String allProcessorName = null;//汇总节点配置所有处理人姓名 
	private String currentGatherProcessors = null;//当前节点汇总处理人
	/**
	 * Times are kept as plain strings with no parsing or format check, so ordering or comparing
	 * them is left to the caller.
	 */
	private String gatherStartTime = null;
	private String gatherEndTime = null;
	/**
	 * The getter returns this same nested object, so changes made through it are seen here; both
	 * classes carry mainInstanceID and mainNodeID, and nothing keeps the two copies in step.
	 */
	private GatherActionVO gatherActionVO = null;
	private String tip;
	/**
	 * Unlike the String properties, sign is a primitive int that defaults to 0, so an unset value
	 * cannot be told apart from an explicit 0.
	 */
	private int sign;
	
	private String currentUserID = null;//当前处理汇总节点的人
	private String sysid = null;//系统标识
	
	
	// 以下属性作为分页查询时的条件
	private Connection connection = null;
	/**
	 * All three counters start at 0, and nothing here checks that fromRow is at most toRow or that
	 * either lies within totalRow, so callers must supply a consistent range themselves.
	 */
	private int fromRow = 0;
	private int toRow = 0;
	private int totalRow = 0;
	
	public String getInstanceID() {
		return instanceID;
	}
	public void setInstanceID(String instanceID) {
		this.instanceID = instanceID;
	}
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
	public GatherActionVO getGatherActionVO() {
		return gatherActionVO;
	}
	public void setGatherActionVO(GatherActionVO gatherActionVO) {
		this.gatherActionVO = gatherActionVO;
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
	public String getTip() {
		return tip;
	}
	public void setTip(String tip) {
		this.tip = tip;
	}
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
	public Connection getConnection() {
		return connection;
	}
	/**
	 * Only stores the caller's Connection reference; this class neither opens nor closes it, so
	 * the caller keeps ownership and must close it after the query.
	 */
	public void setConnection(Connection connection) {
		this.connection = connection;
	}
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
	public int getTotalRow() {
		return totalRow;
	}
	public void setTotalRow(int totalRow) {
		this.totalRow = totalRow;
	}
	public String getSysid() {
		return sysid;
	}
	public void setSysid(String sysid) {
		this.sysid = sysid;
	}

}
