/*
 * Declares the engine's operations, each with the JDBC Connection supplied by the caller as its
 * last parameter, with one exception. The operations cover starting an instance, moving it between
 * nodes, signing in and out, comments and history, per-user work lists and counts, and definition
 * queries. Most take the acting user as currentuserid and an open paramMap. They return Maps or
 * Lists, except the comment calls and getFormUrlByID. Every method declares throws Exception, so
 * callers must handle a checked Exception.
 */
package com.obmerex.workflow;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

/**
 * <p>流程操作接口：以简单类型和Map调用流程引擎的各项操作。</p>
 * <p>com.obmerex.echain.workflow.engine.WFI 为其实现类。</p>
 */
public interface WorkFlowInterface {

	/**
	 * Starts an instance from a definition id. It takes the instance id together with a business
	 * sequence number, job name and organisation id.
	 */
	public Map initWFByID(String wfid, String currentuserid, String InstanceID, String bizseqno, String wfjobname, String orgid, Map paramMap, Connection con) throws Exception;

	/**
	 * Takes the same arguments as initWFByID, but names the flow by its sign, the same wfsign key
	 * that the work-list queries take.
	 */
	public Map initWFBySign(String wfsign, String currentuserid, String InstanceID, String bizseqno, String wfjobname, String orgid, Map paramMap, Connection con) throws Exception;

	public Map wfSaveJob(String InstanceID, String currentuserid, Map paramMap, Connection con) throws Exception;

	/**
	 * Takes both the current node and the next node and user, so the caller states where the work
	 * goes; wfJump and wfCallBack share this signature.
	 */
	public Map wfCompleteJob(String InstanceID, String NodeID, String currentuserid, String NextNodeID, String NextNodeUser, Map paramMap, Connection con) throws Exception;

	public Map wfUrge(String InstanceID, String currentuserid, Map paramMap, Connection con) throws Exception;

	public Map instanceSignIn(String InstanceID, String currentuserid, Map paramMap, Connection con) throws Exception;

	public Map instanceSignOff(String InstanceID, String currentuserid, Map paramMap, Connection con) throws Exception;

	/**
	 * Unlike wfCompleteJob, it takes a next user but no next node.
	 */
	public Map wfChange(String InstanceID, String NodeID, String currentuserid, String NextNodeUser, Map paramMap, Connection con) throws Exception;

	public Map wfJump(String InstanceID, String NodeID, String currentuserid, String NextNodeID, String NextNodeUser, Map paramMap, Connection con) throws Exception;

	public Map wfEnd(String InstanceID, String NodeID, String currentuserid, Map paramMap, Connection con) throws Exception;

	public Map wfReturnBack(String InstanceID, String currentuserid, Map paramMap, Connection con) throws Exception;

	public Map wfCallBack(String InstanceID, String NodeID, String currentuserid, String NextNodeID, String NextNodeUser, Map paramMap, Connection con) throws Exception;

	public Map wfTakeBack(String InstanceID, String currentuserid, Map paramMap, Connection con) throws Exception;

	public Map wfCancel(String InstanceID, String currentuserid, Map paramMap, Connection con) throws Exception;

	public Map wfHang(String InstanceID, String currentuserid, Map paramMap, Connection con) throws Exception;

	public Map wfWake(String InstanceID, String currentuserid, Map paramMap, Connection con) throws Exception;

	/**
	 * Takes a separate UserID beside currentuserid, the user acting.
	 */
	public Map wfWithdrawUser(String InstanceID, String NodeID, String currentuserid, String UserID, Map paramMap, Connection con) throws Exception;

	public Map wfDelInstance(String InstanceID, String currentuserid, Map paramMap, Connection con) throws Exception;

	public Map wfReject(String InstanceID, String currentuserid, Map paramMap, Connection con) throws Exception;

	public Map getInstanceInfo(String InstanceID, String currentuserid, String NodeID, Map paramMap, Connection con) throws Exception;

	public List getNextNodeList(String InstanceID, String currentuserid, String NodeID, Map paramMap, Connection con) throws Exception;

	public List getNodeUserList(String InstanceID, String currentuserid, String NodeID, Map paramMap, Connection con) throws Exception;

	public Map getNodeAnnounceUserList(String InstanceID, String currentuserid, String NodeID, Map paramMap, Connection con) throws Exception;

	/**
	 * Takes an orgid instead of currentuserid.
	 */
	public Map getInstanceNodeUserList(String InstanceID, String NodeID, String orgid, Map paramMap, Connection con) throws Exception;

	/**
	 * Unlike the calls above, the comment and history calls take no paramMap.
	 */
	public List getAllComments(String InstanceID, String currentuserid, Connection con) throws Exception;

	public String getComment(String InstanceID, String NodeID, String currentuserid, Connection con) throws Exception;

	/**
	 * The only call returning a boolean; it takes both the suggestion content and the suggestion
	 * control as strings.
	 */
	public boolean setComment(String InstanceID, String NodeID, String currentuserid, String SuggestContent, String SuggestControl, Connection con) throws Exception;

	public List getWorkFlowHistory(String InstanceID, String currentuserid, Connection con) throws Exception;

	/**
	 * The work-list queries from here share the arguments user, wfsign, NodeID, paramMap and
	 * connection.
	 */
	public List getUserTodoWorkList(String currentuserid, String wfsign, String NodeID, Map paramMap, Connection con) throws Exception;

	public List getUserDoneWorkList(String currentuserid, String wfsign, String NodeID, Map paramMap, Connection con) throws Exception;

	public List getUserSignInWorkList(String currentuserid, String wfsign, String NodeID, Map paramMap, Connection con) throws Exception;

	public List getUserAvailableWorkList(String currentuserid, String wfsign, String NodeID, Map paramMap, Connection con) throws Exception;

	public List getExceptionWorkList(String currentuserid, String wfsign, String NodeID, Map paramMap, Connection con) throws Exception;

	public List getWFStatusEndWorkList(String currentuserid, String wfsign, String NodeID, Map paramMap, Connection con) throws Exception;

	/**
	 * Adds bDraft, passed as a String, to the shared work-list arguments.
	 */
	public List getUserStartupWorkList(String currentuserid, String wfsign, String bDraft, String NodeID, Map paramMap, Connection con) throws Exception;

	public List getUserReturnBackWorkList(String currentuserid, String wfsign, String NodeID, Map paramMap, Connection con) throws Exception;

	public List getUserCallBackWorkList(String currentuserid, String wfsign, String NodeID, Map paramMap, Connection con) throws Exception;

	/**
	 * The statistics calls take only the user and the connection.
	 */
	public List StatUserTodo(String currentuserid, Connection con) throws Exception;

	public List StatUserDone(String currentuserid, Connection con) throws Exception;

	public List StatUserEnd(String currentuserid, Connection con) throws Exception;

	/**
	 * Filters by sysid and orgid besides the user.
	 */
	public List getWFNameList(String currentuserid, String sysid, String orgid, Map paramMap, Connection con)throws Exception;

	/**
	 * Takes both an instance id and a definition id.
	 */
	public Map getWFNodes(String InstanceID, String wfid, Connection con) throws Exception;

	public List getWFTreatedNodes(String InstanceID, String NodeID, String orgid, Connection con) throws Exception;

	public Map getWFTreatedUsers(String InstanceID, String orgid, Connection con) throws Exception;

	/**
	 * The only method without a Connection parameter.
	 */
	public String getFormUrlByID(String formid) throws Exception;
}
