/*
 * Acts as the single entry point through which callers start, move, query and list workflow
 * instances, implementing WorkFlowInterface on top of the engine classes. Most methods build a
 * fresh EVO, copy the arguments into it, attach the caller's JDBC Connection when one is given,
 * and pass it to WfEngine (start), WfClient (actions and instance queries), WfTrack (history),
 * WfList through WorkListIF (work lists) or WfStatisticEngine (statistics). The EVO that comes
 * back is then flattened into HashMaps with fixed lowercase keys, and action results carry "sign"
 * and "tip". The class keeps no state besides its shared instance, so calls do not depend on each
 * other's order.
 */
package com.obmerex.echain.workflow.engine;

import com.obmerex.echain.forms.FormFactory;
import com.obmerex.echain.workflow.engine.worklist.WorkListIF;
import com.obmerex.echain.workflow.model.CommentVO;
import com.obmerex.workflow.WorkFlowInterface;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 *
 *<p>接口类，通过本类提供的方法实现对流程的操作</p>
 */

public class WFI implements WorkFlowInterface {

	/**
	 * Eagerly created shared instance; it is the only field, so callers sharing it share no
	 * per-call data.
	 */
	private static WFI _instance = new WFI();

	/**
	 * Hands out the shared instance built at class load.
	 */
	public static WFI getInstance() {
		return _instance;
	}

	/* (non-Javadoc)
	 * @see com.obmerex.workflow.WorkFlowInterface#initWFByID(java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.util.Map, java.sql.Connection)
	 */

	public Map initWFByID(String wfid, String currentuserid, String InstanceID,	String bizseqno, String wfjobname, String orgid, Map paramMap, Connection con) throws Exception {
		// Starts a workflow chosen by its ID and reports where the new instance stands: the
		// instance ID, the node it sits on and the form bound to it, all read from the EVO that
		// the engine returns.
		WfEngine we = WfEngine.getInstance();
		Map hm = new HashMap();
		EVO vo = new EVO();
		vo.setWFID(wfid);
		vo.setCurrentUserID(currentuserid);
		// Optional strings count as absent when null or empty, so the EVO keeps its own default
		// and the engine decides the value.
		if (orgid != null && orgid.length() > 0)
			vo.setOrgid(orgid);
		if (InstanceID != null && InstanceID.length() > 0)
			vo.setInstanceID(InstanceID);
		vo.setBizseqno(bizseqno);
		if (wfjobname != null && wfjobname.length() > 0)
			vo.setJobName(wfjobname);
		// Caller entries are copied into the EVO's own map, so later changes to the caller's map
		// itself do not reach the engine.
		if (paramMap != null)
			vo.paramMap.putAll(paramMap);
		// The form ID is also set as a typed field; a non-String value under "formid" throws
		// ClassCastException here.
		if(paramMap!=null&&paramMap.get("formid")!=null)
			vo.setFormid((String)paramMap.get("formid"));
		// A null Connection leaves the EVO's connection unset and the engine works with whatever
		// connection it obtains itself.
		if (con != null)
			vo.setConnection(con);
		// Results are read from the object the engine returns, which replaces the local EVO, not
		// from the one built above.
		vo = we.initializeWFWholeDocUNID(vo);
		hm.put("instanceid", vo.getInstanceID());
		hm.put("nodeid", vo.getNodeID());
		hm.put("formid", vo.getFormid());
		return hm;
	}

	/* (non-Javadoc)
	 * @see com.obmerex.workflow.WorkFlowInterface#initWFBySign(java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.util.Map, java.sql.Connection)
	 */
	public Map initWFBySign(String wfsign, String currentuserid, String InstanceID, String bizseqno, String wfjobname, String orgid, Map paramMap, Connection con) throws Exception {
		// Starts a workflow chosen by its sign rather than its ID; unlike initWFByID it also
		// returns the engine's result code and message, so callers can tell a failed start from a
		// successful one.
		WfEngine we = WfEngine.getInstance();
		Map hm = new HashMap();
		EVO vo = new EVO();
		vo.setWFSign(wfsign);
		// The same sign is stored both as workflow sign and application sign, so the engine can
		// resolve either from one argument.
		vo.setAppSign(wfsign);
		vo.setCurrentUserID(currentuserid);
		if (orgid != null && orgid.length() > 0)
			vo.setOrgid(orgid);
		if (InstanceID != null && InstanceID.length() > 0)
			vo.setInstanceID(InstanceID);
		vo.setBizseqno(bizseqno);
		if (wfjobname != null && wfjobname.length() > 0)
			vo.setJobName(wfjobname);
		if (paramMap != null)
			vo.paramMap.putAll(paramMap);
		if(paramMap!=null&&paramMap.get("formid")!=null)
			vo.setFormid((String)paramMap.get("formid"));
		if (con != null)
			vo.setConnection(con);
		vo = we.initializeWFWholeDocUNID(vo);
		hm.put("instanceid", vo.getInstanceID());
		hm.put("nodeid", vo.getNodeID());
		hm.put("formid", vo.getFormid());
		// The result code is turned into a String so every returned value can be read as text; for
		// example a code of 1 comes back as "1".
		hm.put("sign", String.valueOf(vo.getSign()));
		hm.put("tip", vo.getTip());//错误信息
		return hm;
	}

	/* (non-Javadoc)
	 * @see com.obmerex.workflow.WorkFlowInterface#wfSaveJob(java.lang.String, java.lang.String, java.util.Map, java.sql.Connection)
	 */
	public Map wfSaveJob(String InstanceID, String currentuserid, Map paramMap, Connection con) throws Exception {
		// Saves the current user's pending work on an instance without moving it on, returning the
		// result code, message, workflow sign and form ID.
		WfClient wfc = WfClient.getInstance();
		Map hm = new HashMap();
		EVO vo = new EVO();
		vo.setInstanceID(InstanceID);
		vo.setCurrentUserID(currentuserid);
		if(paramMap!=null)
			vo.paramMap.putAll(paramMap);
		// The application sign is taken from the parameters only when the "appsign" entry is
		// present; otherwise the EVO keeps its default.
		if(paramMap!=null&&!paramMap.isEmpty()&&paramMap.get("appsign")!=null)
			vo.setAppSign((String)paramMap.get("appsign"));
		if (con != null)
			vo.setConnection(con);
		vo = wfc.wfSaveJob(vo);
		hm.put("sign", String.valueOf(vo.getSign()));
		hm.put("tip", vo.getTip());//错误信息
		hm.put("wfsign", vo.getWFSign());
		// The returned instance ID echoes the argument rather than anything the client changed on
		// the EVO.
		hm.put("instanceid", InstanceID);
		hm.put("formid", vo.getFormid());
		return hm;
	}

	/* (non-Javadoc)
	 * @see com.obmerex.workflow.WorkFlowInterface#wfCompleteJob(java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.util.Map, java.sql.Connection)
	 */
	public Map wfCompleteJob(String InstanceID, String NodeID,	String currentuserid, String NextNodeID, String NextNodeUser,Map paramMap, Connection con) throws Exception {
		// Completes the current user's step and moves the instance forward; the client decides the
		// target, and the returned nextnode fields tell the caller where the instance went and to
		// whom.
		WfClient wfc = WfClient.getInstance();
		Map hm = new HashMap();
		EVO vo = new EVO();
		vo.setInstanceID(InstanceID);
		// Node, next node and next user are optional: blank values are left for the client to
		// resolve from the flow definition.
		if (NodeID != null && NodeID.length() > 0) vo.setNodeID(NodeID);
		vo.setCurrentUserID(currentuserid);
		if (NextNodeID != null && NextNodeID.length() > 0) vo.setNextNodeID(NextNodeID);
		if (NextNodeUser != null && NextNodeUser.length() > 0) vo.setNextNodeUser(NextNodeUser);
		if(paramMap!=null)
			vo.paramMap.putAll(paramMap);
		// Users to be notified travel in the "AnnounceUser" parameter and are copied to a typed
		// field before the call.
		if(paramMap!=null&&!paramMap.isEmpty()&&paramMap.get("AnnounceUser")!=null)
			vo.setAnnounceUser((String)paramMap.get("AnnounceUser"));
		if (con != null)
			vo.setConnection(con);
		vo = wfc.wfCompleteJob(vo);
		hm.put("sign", String.valueOf(vo.getSign()));
		hm.put("tip", vo.getTip());
		// These come from the EVO after the call, so they reflect the route actually taken, which
		// may differ from the requested NextNodeID.
		hm.put("nextnodeid", vo.getNextNodeID());
		hm.put("nextnodename", vo.getNextNodeName());
		hm.put("nextnodeuser", vo.getNextNodeUser());
		hm.put("wfsign", vo.getWFSign());
		hm.put("wfid", vo.getWFID());
		hm.put("formid", vo.getFormid());
		return hm;
	}

	/* (non-Javadoc)
	 * @see com.obmerex.workflow.WorkFlowInterface#wfUrge(java.lang.String, java.lang.String, java.util.Map, java.sql.Connection)
	 */
	public Map wfUrge(String InstanceID, String currentuserid, Map paramMap,Connection con) throws Exception {
		return null;
	}

	/* (non-Javadoc)
	 * @see com.obmerex.workflow.WorkFlowInterface#instanceSignIn(java.lang.String, java.lang.String, java.util.Map, java.sql.Connection)
	 */
	public Map instanceSignIn(String InstanceID, String currentuserid, Map paramMap, Connection con) throws Exception {
		// Registers the current user as taking up the instance, returning the client's result code
		// and message plus the user ID echoed back.
		WfClient wfc = WfClient.getInstance();
		Map hm = new HashMap();
		EVO vo = new EVO();
		vo.setInstanceID(InstanceID);
		vo.setCurrentUserID(currentuserid);
		if(paramMap!=null)
			vo.paramMap.putAll(paramMap);
		if (con != null)
			vo.setConnection(con);
		vo = wfc.instanceSignIn(vo);
		hm.put("sign", String.valueOf(vo.getSign()));
		hm.put("tip", vo.getTip());
		hm.put("currentuserid", currentuserid);
		return hm;
	}

	/* (non-Javadoc)
	 * @see com.obmerex.workflow.WorkFlowInterface#instanceSignOff(java.lang.String, java.lang.String, java.util.Map, java.sql.Connection)
	 */
	public Map instanceSignOff(String InstanceID, String currentuserid, Map paramMap, Connection con) throws Exception {
		// Reverses a sign-in for the current user; the call and the returned keys match
		// instanceSignIn.
		WfClient wfc = WfClient.getInstance();
		Map hm = new HashMap();
		EVO vo = new EVO();
		vo.setInstanceID(InstanceID);
		vo.setCurrentUserID(currentuserid);
		if(paramMap!=null)
			vo.paramMap.putAll(paramMap);
		if (con != null)
			vo.setConnection(con);
		vo = wfc.instanceSignOff(vo);
		hm.put("sign", String.valueOf(vo.getSign()));
		hm.put("tip", vo.getTip());
		hm.put("currentuserid", currentuserid);
		return hm;
	}

	/* (non-Javadoc)
	 * @see com.obmerex.workflow.WorkFlowInterface#wfChange(java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.util.Map, java.sql.Connection)
	 */
	public Map wfChange(String InstanceID, String NodeID,String currentuserid, String NextNodeUser, Map paramMap, Connection con) throws Exception {
		return null;
	}

	/* (non-Javadoc)
	 * @see com.obmerex.workflow.WorkFlowInterface#wfJump(java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.util.Map, java.sql.Connection)
	 */
	public Map wfJump(String InstanceID, String NodeID, String currentuserid,String NextNodeID, String NextNodeUser, Map paramMap, Connection con) throws Exception {
		// Moves the instance from NodeID straight to another node; unlike wfCompleteJob the
		// current node is set even when null or empty, while the target node and user stay
		// optional.
		WfClient wfc = WfClient.getInstance();
		Map hm = new HashMap();
		EVO vo = new EVO();
		vo.setInstanceID(InstanceID);
		vo.setNodeID(NodeID);
		vo.setCurrentUserID(currentuserid);
		if (NextNodeID != null && NextNodeID.length() > 0)
			vo.setNextNodeID(NextNodeID);
		if (NextNodeUser != null && NextNodeUser.length() > 0)
			vo.setNextNodeUser(NextNodeUser);
		if(paramMap!=null)
			vo.paramMap.putAll(paramMap);
		if(paramMap!=null&&!paramMap.isEmpty()){
		}
		if (con != null)
			vo.setConnection(con);
		// The returned map carries the landing node and its users as set by the client after the
		// jump.
		vo = wfc.wfJump(vo);
		hm.put("sign", String.valueOf(vo.getSign()));
		hm.put("tip", vo.getTip());
		hm.put("nextnodeid", vo.getNextNodeID());
		hm.put("nextnodename", vo.getNextNodeName());
		hm.put("nextnodeuser", vo.getNextNodeUser());
		return hm;
	}

	/* (non-Javadoc)
	 * @see com.obmerex.workflow.WorkFlowInterface#wfEnd(java.lang.String, java.lang.String, java.lang.String, java.util.Map, java.sql.Connection)
	 */
	public Map wfEnd(String InstanceID, String NodeID, String currentuserid,	Map paramMap, Connection con) throws Exception {
		// Ends the instance at the given node; an optional "SPStatus" parameter is copied to a
		// typed field so the client can record the final approval status.
		WfClient wfc = WfClient.getInstance();
		Map hm = new HashMap();
		EVO vo = new EVO();
		vo.setInstanceID(InstanceID);
		vo.setNodeID(NodeID);
		vo.setCurrentUserID(currentuserid);
		if(paramMap!=null)
			vo.paramMap.putAll(paramMap);
		if(paramMap!=null&&!paramMap.isEmpty()&&paramMap.get("SPStatus")!=null)
			vo.setSPStatus((String)paramMap.get("SPStatus"));
		if (con != null)
			vo.setConnection(con);
		vo = wfc.wfEnd(vo);
		hm.put("sign", String.valueOf(vo.getSign()));
		hm.put("tip", vo.getTip());
		return hm;
	}

	/* (non-Javadoc)
	 * @see com.obmerex.workflow.WorkFlowInterface#wfReturnBack(java.lang.String, java.lang.String, java.util.Map, java.sql.Connection)
	 */
	public Map wfReturnBack(String InstanceID,String currentuserid, Map paramMap, Connection con) throws Exception {
		// Sends the instance back to an earlier step and reports where it landed, plus the
		// workflow sign.
		WfClient wfc = WfClient.getInstance();
		Map hm = new HashMap();
		EVO vo = new EVO();
		vo.setInstanceID(InstanceID);
		vo.setCurrentUserID(currentuserid);
		if(paramMap!=null)
			vo.paramMap.putAll(paramMap);
		// A "returnFirstNodeSign" of "1" marks the instance as a draft; toString() lets both the
		// String "1" and the Integer 1 match, while "0" or a missing entry leave the draft flag
		// untouched.
		if(paramMap!=null&&!paramMap.isEmpty()){
			//退回
			if(paramMap.get("returnFirstNodeSign")!=null
					&&paramMap.get("returnFirstNodeSign").toString().equals("1"))
				vo.setIsDraft("1");
		}
		if (con != null)
			vo.setConnection(con);
		// The client reads the draft flag set above, so the flag must be set before this call.
		vo = wfc.wfReturnBack(vo);
		hm.put("sign", String.valueOf(vo.getSign()));
		hm.put("tip", vo.getTip());
		hm.put("nextnodeid", vo.getNextNodeID());
		hm.put("nextnodename", vo.getNextNodeName());
		hm.put("nextnodeuser", vo.getNextNodeUser());
		hm.put("wfsign", vo.getWFSign());
		return hm;
	}

	/* (non-Javadoc)
	 * @see com.obmerex.workflow.WorkFlowInterface#wfCallBack(java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.util.Map, java.sql.Connection)
	 */
	public Map wfCallBack(String InstanceID, String NodeID,String currentuserid, String NextNodeID, String NextNodeUser, Map paramMap, Connection con) throws Exception {
		// Recalls the instance to a step; the node, next node and next user are all set as given,
		// null or empty included, so the caller is expected to supply them.
		WfClient wfc = WfClient.getInstance();
		Map hm = new HashMap();
		EVO vo = new EVO();
		vo.setInstanceID(InstanceID);
		vo.setNodeID(NodeID);
		vo.setCurrentUserID(currentuserid);
		vo.setNextNodeID(NextNodeID);
		vo.setNextNodeUser(NextNodeUser);
		if(paramMap!=null)
			vo.paramMap.putAll(paramMap);
		if(paramMap!=null&&!paramMap.isEmpty()){
		}
		if (con != null)
			vo.setConnection(con);
		vo = wfc.wfCallBack(vo);
		hm.put("sign", String.valueOf(vo.getSign()));
		hm.put("tip", vo.getTip());
		hm.put("nextnodeid", vo.getNextNodeID());
		hm.put("nextnodename", vo.getNextNodeName());
		hm.put("nextnodeuser", vo.getNextNodeUser());
		return hm;
	}

	/* (non-Javadoc)
	 * @see com.obmerex.workflow.WorkFlowInterface#wfTakeBack(java.lang.String, java.lang.String, java.util.Map, java.sql.Connection)
	 */
	public Map wfTakeBack(String InstanceID, String currentuserid, Map paramMap, Connection con) throws Exception {
		// Takes the instance back for the current user and returns the landing node, its users and
		// the workflow sign.
		WfClient wfc = WfClient.getInstance();
		Map hm = new HashMap();
		EVO vo = new EVO();
		vo.setInstanceID(InstanceID);
		vo.setCurrentUserID(currentuserid);
		if(paramMap!=null)
			vo.paramMap.putAll(paramMap);
		if(paramMap!=null&&!paramMap.isEmpty()){
		}
		if (con != null)
			vo.setConnection(con);
		vo = wfc.wfTakeBack(vo);
		hm.put("sign", String.valueOf(vo.getSign()));
		hm.put("tip", vo.getTip());
		hm.put("nextnodeid", vo.getNextNodeID());
		hm.put("nextnodename", vo.getNextNodeName());
		hm.put("nextnodeuser", vo.getNextNodeUser());
		hm.put("wfsign", vo.getWFSign());
		return hm;
	}

	/* (non-Javadoc)
	 * @see com.obmerex.workflow.WorkFlowInterface#wfCancel(java.lang.String, java.lang.String, java.util.Map, java.sql.Connection)
	 */
	public Map wfCancel(String InstanceID, String currentuserid, Map paramMap,	Connection con) throws Exception {
		//流程作废
		WfClient wfc = WfClient.getInstance();
		// Voids the instance through the client, returning only the result code and message.
		Map hm = new HashMap();
		EVO vo = new EVO();
		vo.setInstanceID(InstanceID);
		vo.setCurrentUserID(currentuserid);
		if(paramMap!=null)
			vo.paramMap.putAll(paramMap);
		if(paramMap!=null&&!paramMap.isEmpty()){
		}
		if (con != null)
			vo.setConnection(con);
		vo = wfc.wfCancel(vo);
		hm.put("sign", String.valueOf(vo.getSign()));
		hm.put("tip", vo.getTip());
		return hm;
	}

	/* (non-Javadoc)
	 * @see com.obmerex.workflow.WorkFlowInterface#wfHang(java.lang.String, java.lang.String, java.util.Map, java.sql.Connection)
	 */
	public Map wfHang(String InstanceID, String currentuserid, Map paramMap, Connection con) throws Exception {
		//挂起流程
		WfClient wfc = WfClient.getInstance();
		// Suspends the instance; only the result code and message are returned.
		Map hm = new HashMap();
		EVO vo = new EVO();
		vo.setInstanceID(InstanceID);
		vo.setCurrentUserID(currentuserid);
		if(paramMap!=null)
			vo.paramMap.putAll(paramMap);
		if(paramMap!=null&&!paramMap.isEmpty()){
		}
		if (con != null)
			vo.setConnection(con);
		vo = wfc.wfHang(vo);
		hm.put("sign", String.valueOf(vo.getSign()));
		hm.put("tip", vo.getTip());
		return hm;
	}

	/* (non-Javadoc)
	 * @see com.obmerex.workflow.WorkFlowInterface#wfWake(java.lang.String, java.lang.String, java.util.Map, java.sql.Connection)
	 */
	public Map wfWake(String InstanceID, String currentuserid, Map paramMap, Connection con) throws Exception {
		//唤醒流程
		WfClient wfc = WfClient.getInstance();
		// Resumes a suspended instance and reports the node it resumes at, with that node's users
		// and the workflow sign.
		Map hm = new HashMap();
		EVO vo = new EVO();
		vo.setInstanceID(InstanceID);
		vo.setCurrentUserID(currentuserid);
		if(paramMap!=null)
			vo.paramMap.putAll(paramMap);
		if(paramMap!=null&&!paramMap.isEmpty()){
		}
		if (con != null)
			vo.setConnection(con);
		vo = wfc.wfWake(vo);
		hm.put("sign", String.valueOf(vo.getSign()));
		hm.put("tip", vo.getTip());
		hm.put("nextnodeid", vo.getNextNodeID());
		hm.put("nextnodename", vo.getNextNodeName());
		hm.put("nextnodeuser", vo.getNextNodeUser());
		hm.put("wfsign", vo.getWFSign());
		return hm;
	}

	/* (non-Javadoc)
	 * @see com.obmerex.workflow.WorkFlowInterface#wfWithdrawUser(java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.util.Map, java.sql.Connection)
	 */
	public Map wfWithdrawUser(String InstanceID, String NodeID,	String currentuserid, String UserID, Map paramMap, Connection con) throws Exception {
		// Removes a user from a node of the instance; UserID names the user being removed and is
		// kept apart from currentuserid, which names the acting user.
		WfClient wfc = WfClient.getInstance();
		Map hm = new HashMap();
		EVO vo = new EVO();
		vo.setInstanceID(InstanceID);
		vo.setNodeID(NodeID);
		vo.setCurrentUserID(currentuserid);
		vo.setUserID(UserID);
		if(paramMap!=null)
			vo.paramMap.putAll(paramMap);
		if (con != null)
			vo.setConnection(con);
		vo = wfc.wfWithdrawUser(vo);
		hm.put("sign", String.valueOf(vo.getSign()));
		hm.put("tip", vo.getTip());
		hm.put("nextnodeid", vo.getNextNodeID());
		hm.put("nextnodename", vo.getNextNodeName());
		hm.put("nextnodeuser", vo.getNextNodeUser());
		return hm;
	}

	/* (non-Javadoc)
	 * @see com.obmerex.workflow.WorkFlowInterface#wfDelInstance(java.lang.String, java.lang.String, java.util.Map, java.sql.Connection)
	 */
	public Map wfDelInstance(String InstanceID, String currentuserid, Map paramMap, Connection con) throws Exception {
		//流程删除
		WfClient wfc = WfClient.getInstance();
		Map hm = new HashMap();
		EVO vo = new EVO();
		vo.setInstanceID(InstanceID);
		vo.setCurrentUserID(currentuserid);
		// Parameters are copied only when non-empty here, which has the same effect as copying an
		// empty map.
		if (paramMap != null&&!paramMap.isEmpty())
			vo.paramMap.putAll(paramMap);
		if (con != null)
			vo.setConnection(con);
		// Deletes the instance through the client; only the result code and message come back.
		vo = wfc.wfDelInstance(vo);
		hm.put("sign", String.valueOf(vo.getSign()));
		hm.put("tip", vo.getTip());
		return hm;
	}

	/* (non-Javadoc)
	 * @see com.obmerex.workflow.WorkFlowInterface#wfReject(java.lang.String, java.lang.String, java.util.Map, java.sql.Connection)
	 */
	public Map wfReject(String InstanceID, String currentuserid, Map paramMap, Connection con) throws Exception {
		return new HashMap();
	}

	/* (non-Javadoc)
	 * @see com.obmerex.workflow.WorkFlowInterface#getInstanceInfo(java.lang.String, java.lang.String, java.lang.String, java.util.Map, java.sql.Connection)
	 */
	public Map getInstanceInfo(String InstanceID, String currentuserid, String NodeID, Map paramMap, Connection con) throws Exception {
		// Loads the full state of an instance for the current user and node, flattening the scalar
		// fields into the map and converting the extra results that the client leaves in the EVO's
		// parameter map into lists of maps.
		WfClient wfc = WfClient.getInstance();
		Map hm = new HashMap();
		EVO vo = new EVO();
		vo.setInstanceID(InstanceID);
		vo.setCurrentUserID(currentuserid);
		// A blank NodeID is left unset so the client can pick the node itself.
		if (NodeID != null && NodeID.length() > 0) vo.setNodeID(NodeID);
		if (paramMap != null&&!paramMap.isEmpty()) vo.paramMap.putAll(paramMap);
		if (con != null)
			vo.setConnection(con);
		vo = wfc.getInstanceInfo(vo);
		// Instance and user IDs echo the arguments, while every other scalar comes from the EVO
		// returned by the client.
		hm.put("instanceid", InstanceID);
		hm.put("currentuserid", currentuserid);
		hm.put("wfid", vo.getWFID());
		hm.put("wfname", vo.getWFName());
		hm.put("appid", vo.getAppID());
		hm.put("appname", vo.getAppName());
		hm.put("wfjobname", vo.getJobName());
		hm.put("appsign", vo.getAppSign());
		hm.put("spstatus", vo.getSPStatus());
		hm.put("prenodeid", vo.getPreNodeID());
		hm.put("prenodename", vo.getPreNodeName());
		hm.put("nodeid", vo.getNodeID());
		hm.put("nodename", vo.getNodeName());
		hm.put("wfstatus", vo.getWFStatus());
		hm.put("nodestatus", vo.getNodeStatus());
		hm.put("formid", vo.getFormid());
		hm.put("formflow", vo.getFormflow());
		hm.put("currentnodeuser", vo.getCurrentNodeUser());
		hm.put("author", vo.getAuthor());
		hm.put("preuser", vo.getPreUser());
		hm.put("nodestarttime", vo.getNodeStartTime());
		hm.put("nodeplanendtime", vo.getNodePlanEndTime());
		hm.put("isdraft", vo.getIsDraft());
		hm.put("isprocessed", vo.getIsProcessed());

		// The three lists are always put into the result, empty when the client supplied nothing,
		// so callers can iterate without null checks.
		List alNNL=new ArrayList();
		List alNCFF=new ArrayList();
		List alAC=new ArrayList();
		if(vo.paramMap!=null&&!vo.paramMap.isEmpty()){
			// The "getNextNodeList" entry is itself an EVO whose parameter map holds one node map
			// per key; each is copied into a fresh map of seven fields, and the router type, held
			// once on that EVO, is repeated into every node map.
			if(vo.paramMap.get("getNextNodeList")!=null){
				EVO evotmp=(EVO)vo.paramMap.get("getNextNodeList");
				String nodeRouterType=evotmp.getNodeRouterType();
				if(evotmp.paramMap!=null&&!evotmp.paramMap.isEmpty()){
					Iterator it=evotmp.paramMap.keySet().iterator();
					while(it.hasNext()){
						String key=(String)it.next();
						// Every value in that inner map must be a Map, or this cast throws
						// ClassCastException.
						Map hmtmp2=(Map)evotmp.paramMap.get(key);
						Map hmtmp=new HashMap();
						hmtmp.put("nodeid", hmtmp2.get("nodeid"));
						hmtmp.put("nodename", hmtmp2.get("nodename"));
						hmtmp.put("nodeRouterType", nodeRouterType);
						hmtmp.put("nodetype", hmtmp2.get("nodetype"));
						hmtmp.put("routename", hmtmp2.get("routename"));
						hmtmp.put("ifselectuser", hmtmp2.get("ifselectuser"));
						hmtmp.put("routeseq", hmtmp2.get("routeseq"));
						alNNL.add(hmtmp);
					}
				}
			}
			//获取字段控制权限
			if(vo.paramMap.get("getNodeControlFormField")!=null){
				// The control map must be a HashMap or a subclass of it; each of its values is
				// added to the list as the same Map object, not a copy.
				Map hmtmp2 = (HashMap)vo.paramMap.get("getNodeControlFormField");
				if(hmtmp2!=null&&!hmtmp2.isEmpty()){
					Iterator it=hmtmp2.keySet().iterator();
					while(it.hasNext()){
						String key=(String)it.next();
						Map hmtmp=(Map)hmtmp2.get(key);
						alNCFF.add(hmtmp);
					}
				}
			}
			//获取流转意见
			if(vo.paramMap.get("getAllComments")!=null){
				// Comments arrive as a Vector of CommentVO and are turned into six-key maps in the
				// Vector's order, matching getAllComments.
				java.util.Vector vect=(java.util.Vector)vo.paramMap.get("getAllComments");
				if (vect!=null&&vect.size()>0){
					for (int i=0;i<vect.size();i++){
						CommentVO cvo=(CommentVO)vect.elementAt(i);
						Map hmtmp=new HashMap();
						hmtmp.put("commentid", cvo.getCommentID());
						hmtmp.put("nodeid", cvo.getNodeID());
						hmtmp.put("nodename", cvo.getNodeName());
						hmtmp.put("username", cvo.getUserName());
						hmtmp.put("commenttime", cvo.getCommentTime());
						hmtmp.put("commentcontent", cvo.getCommentContent());
						alAC.add(hmtmp);
					}
				}
			}
		}
		hm.put("getNextNodeList", alNNL);//节点，分支节点，分支节点routing
		hm.put("getNodeControlFormField", alNCFF);//字段控制权
		// Action control and form data are passed through with no conversion, so their types are
		// whatever the client stored; a missing entry yields null.
		hm.put("getNodeControlFormAction", vo.paramMap.get("getNodeControlFormAction"));//action控制权
		hm.put("getNodeFormData", vo.paramMap.get("getNodeFormData"));//表单字段数据
		hm.put("getAllComments", alAC);//批注

		return hm;
	}

	/* (non-Javadoc)
	 * @see com.obmerex.workflow.WorkFlowInterface#getNextNodeList(java.lang.String, java.lang.String, java.lang.String, java.util.Map, java.sql.Connection)
	 */
	public List getNextNodeList(String InstanceID, String currentuserid, String NodeID, Map paramMap, Connection con) throws Exception {
		// Lists the routes leading out of a node; each value in the client's parameter map is one
		// target node's map.
		WfClient wfc = WfClient.getInstance();
		List al=new ArrayList();
		EVO vo = new EVO();
		vo.setInstanceID(InstanceID);
		vo.setCurrentUserID(currentuserid);
		vo.setNodeID(NodeID);
		// Caller parameters go into the same map that the client fills with results, so every
		// value must be a Map once the call returns or the cast below fails.
		if (paramMap != null)
			vo.paramMap.putAll(paramMap);
		if (con != null)
			vo.setConnection(con);
		vo = wfc.getNextNodeList(vo);
		String nodeRouterType=vo.getNodeRouterType();
		if(vo.paramMap!=null&&!vo.paramMap.isEmpty()){
			Iterator it=vo.paramMap.keySet().iterator();
			while(it.hasNext()){
				String key=(String)it.next();
				Map hm=(Map)vo.paramMap.get(key);
				// The router type is written into the client's own maps, which are added to the
				// list directly rather than copied.
				hm.put("nodeRouterType", nodeRouterType);
				al.add(hm);
			}
		}
		return al;
	}

	/* (non-Javadoc)
	 * @see com.obmerex.workflow.WorkFlowInterface#getNodeUserList(java.lang.String, java.lang.String, java.lang.String, java.util.Map, java.sql.Connection)
	 */
	public List getNodeUserList(String InstanceID, String currentuserid, String NodeID, Map paramMap, Connection con) throws Exception {
		// Lists users who can handle a node; the client returns them in the parameter map as user
		// ID to user name, both Strings.
		WfClient wfc = WfClient.getInstance();
		List al=new ArrayList();
		EVO vo = new EVO();
		vo.setInstanceID(InstanceID);
		vo.setCurrentUserID(currentuserid);
		vo.setNodeID(NodeID);
		if (paramMap != null)
			vo.paramMap.putAll(paramMap);
		if (con != null)
			vo.setConnection(con);
		vo = wfc.getNodeUserList(vo);
		// The multi-select flag is one value for the whole node and is repeated into every user
		// entry.
		String multeitFlag=vo.getMulteitFlag();
		if(vo.paramMap!=null&&!vo.paramMap.isEmpty()){
			Iterator it=vo.paramMap.keySet().iterator();
			while(it.hasNext()){
				String key=(String)it.next();
				String value=(String)vo.paramMap.get(key);
				// Each pair becomes a three-key map; for example "u01" mapped to "User One" turns
				// into multeitFlag, userid "u01" and username "User One".
				Map hm=new HashMap();
				hm.put("multeitFlag", multeitFlag);
				hm.put("userid", key);
				hm.put("username", value);
				al.add(hm);
			}
		}
		return al;
	}

	/* (non-Javadoc)
	 * @see com.obmerex.workflow.WorkFlowInterface#getNodeAnnounceUserList(java.lang.String, java.lang.String, java.lang.String, java.util.Map, java.sql.Connection)
	 */
	public Map getNodeAnnounceUserList(String InstanceID, String currentuserid,	String NodeID, Map paramMap, Connection con) throws Exception {
		// Returns the client's parameter map itself, so the caller receives every entry left in
		// it, including the parameters copied in before the call.
		WfClient wfc = WfClient.getInstance();
		EVO vo = new EVO();
		vo.setInstanceID(InstanceID);
		vo.setCurrentUserID(currentuserid);
		vo.setNodeID(NodeID);
		if (paramMap != null)
			vo.paramMap.putAll(paramMap);
		if (con != null)
			vo.setConnection(con);
		vo = wfc.getAnnounceUserList(vo);
		return vo.paramMap;
	}

	/* (non-Javadoc)
	 * @see com.obmerex.workflow.WorkFlowInterface#getInstanceNodeUserList(java.lang.String, java.lang.String, java.lang.String, java.util.Map, java.sql.Connection)
	 */
	public Map getInstanceNodeUserList(String InstanceID, String NodeID,String orgid, Map paramMap, Connection con) throws Exception {
		// Returns the users on a node of an instance, limited by organisation, as user ID to
		// String value pairs copied into a new map.
		WfClient wfc = WfClient.getInstance();
		Map hm=new HashMap();
		EVO vo = new EVO();
		vo.setInstanceID(InstanceID);
		vo.setOrgid(orgid);
		vo.setNodeID(NodeID);
		if (con != null)
			vo.setConnection(con);
		vo = wfc.getInstanceNodeUserList(vo);
		if(vo.paramMap!=null&&!vo.paramMap.isEmpty()){
			Iterator it=vo.paramMap.keySet().iterator();
			while(it.hasNext()){
				String key=(String)it.next();
				// Every value must be a String or this cast throws ClassCastException.
				String value=(String)vo.paramMap.get(key);
				hm.put(key, value);
			}
		}
		return hm;
	}

	/* (non-Javadoc)
	 * @see com.obmerex.workflow.WorkFlowInterface#getAllComments(java.lang.String, java.lang.String, java.sql.Connection)
	 */
	public List getAllComments(String InstanceID, String currentuserid,	Connection con) throws Exception {
		// Comment queries are keyed by a CommentVO carrying instance and user, not by fields on
		// the EVO itself.
		WfClient wfc = WfClient.getInstance();
		List al=new ArrayList();
		EVO vo = new EVO();
		CommentVO cvo=new CommentVO();
		cvo.setInstanceID(InstanceID);
		cvo.setUserID(currentuserid);
		vo.setCommentVO(cvo);
		if (con != null)
			vo.setConnection(con);
		// A null or empty Vector gives an empty list; otherwise each CommentVO becomes a six-key
		// map in Vector order.
		java.util.Vector vect=wfc.getAllComments(vo);
		if (vect!=null&&vect.size()>0){
			for (int i=0;i<vect.size();i++){
				cvo=(CommentVO)vect.elementAt(i);
				Map hm=new HashMap();
				hm.put("commentid", cvo.getCommentID());
				hm.put("nodeid", cvo.getNodeID());
				hm.put("nodename", cvo.getNodeName());
				hm.put("username", cvo.getUserName());
				hm.put("commenttime", cvo.getCommentTime());
				hm.put("commentcontent", cvo.getCommentContent());
				al.add(hm);
			}
		}
		return al;
	}

	/* (non-Javadoc)
	 * @see com.obmerex.workflow.WorkFlowInterface#getComment(java.lang.String, java.lang.String, java.lang.String, java.sql.Connection)
	 */
	public String getComment(String InstanceID, String NodeID, String currentuserid, Connection con) throws Exception {
		return null;
	}

	/* (non-Javadoc)
	 * @see com.obmerex.workflow.WorkFlowInterface#setComment(java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.sql.Connection)
	 */
	public boolean setComment(String InstanceID, String NodeID, String currentuserid, String SuggestContent, String SuggestControl, Connection con) throws Exception {
		// Stores the current user's comment on an instance, with the node optional, and returns
		// the client's success flag unchanged.
		WfClient wfc = WfClient.getInstance();
		boolean b=false;
		EVO vo = new EVO();
		CommentVO cvo=new CommentVO();
		cvo.setInstanceID(InstanceID);
		if (NodeID != null && NodeID.length() > 0) cvo.setNodeID(NodeID);
		cvo.setUserID(currentuserid);
		cvo.setCommentContent(SuggestContent);
		vo.setCommentVO(cvo);
		if (con != null)
			vo.setConnection(con);
		b=wfc.setComment(vo);
		return b;
	}

	/* (non-Javadoc)
	 * @see com.obmerex.workflow.WorkFlowInterface#getWorkFlowHistory(java.lang.String, java.lang.String, java.sql.Connection)
	 */
	public List getWorkFlowHistory(String InstanceID, String currentuserid, Connection con)	throws Exception {
		// History comes from WfTrack rather than WfClient; each step EVO becomes a map in the
		// order the Vector gives.
		WfTrack wt = WfTrack.getInstance();
		List al=new ArrayList();
		EVO vo = new EVO();
		vo.setInstanceID(InstanceID);
		vo.setCurrentUserID(currentuserid);
		if (con != null)
			vo.setConnection(con);
		java.util.Vector vect = wt.getWorkFlowHistory(vo);
		if(vect != null && vect.size() > 0){
			for(int i=0; i < vect.size(); i++){
				EVO evotmp = (EVO)vect.elementAt(i);
				Map hm = new HashMap();
				// The instance ID is repeated from the argument into every step, so each entry
				// stands on its own.
				hm.put("instanceid", InstanceID);
				hm.put("nodeid", evotmp.getNodeID());
				hm.put("nodename", evotmp.getNodeName());
				hm.put("username", evotmp.getUserName());
				hm.put("nodestarttime", evotmp.getNodeStartTime());
				// The step's action is exposed under "method" from getMethods.
				hm.put("method", evotmp.getMethods());
				hm.put("nextnodeid", evotmp.getNextNodeID());
				hm.put("nextnodename", evotmp.getNextNodeName());
				hm.put("nextnodeuser", evotmp.getNextNodeUser());
				al.add(hm);
			}
		}
		return al;
	}

	/* (non-Javadoc)
	 * @see com.obmerex.workflow.WorkFlowInterface#getUserTodoWorkList(java.lang.String, java.lang.String, java.lang.String, java.util.Map, java.sql.Connection)
	 */
	public List getUserTodoWorkList(String currentuserid, String wfsign, String NodeID, Map paramMap, Connection con)	throws Exception {
		// Lists the user's pending work, optionally narrowed by workflow sign, node, paging rows,
		// app sign, form and extra conditions.
		WorkListIF wl = WfList.getInstance();
		List al=new ArrayList();
		EVO vo = new EVO();
		vo.setCurrentUserID(currentuserid);
		if (wfsign != null && wfsign.length() > 0)
			vo.setWFSign(wfsign);
		if (NodeID != null && NodeID.length() > 0)
			vo.setNodeID(NodeID);
		if (paramMap != null&&!paramMap.isEmpty()) {
			// Paging bounds must be numeric Strings: a non-String value throws ClassCastException
			// and text such as "ab" throws NumberFormatException; for example fromRow "1" and
			// toRow "20" ask for rows 1 to 20.
			if (paramMap.get("fromRow") != null&&paramMap.get("fromRow").toString().length() > 0)
				vo.setFromRow(Integer.parseInt((String)paramMap.get("fromRow")));
			if (paramMap.get("toRow") != null&&paramMap.get("toRow").toString().length() > 0)
				vo.setToRow(Integer.parseInt((String)paramMap.get("toRow")));
			if (paramMap.get("appsign") != null&&paramMap.get("appsign").toString().length() > 0)
				vo.setAppSign((String)paramMap.get("appsign"));
			if (paramMap.get("formid") != null&&paramMap.get("formid").toString().length() > 0)
				vo.setFormid((String)paramMap.get("formid"));

			// Entries of "conditionMap" are merged into the EVO's parameter map, where the
			// work-list code reads them as filters; the paramMap itself is not copied, unlike in
			// the action methods.
			if (paramMap.get("conditionMap") != null){
				Map hmtmp=(Map)paramMap.get("conditionMap");
				if(hmtmp!=null&&!hmtmp.isEmpty())
					vo.paramMap.putAll(hmtmp);
			}
		}
		if (con != null)
			vo.setConnection(con);
		// Every row goes through setEVO2Map, so all work-list methods return maps with the same
		// keys.
		java.util.Vector vect = wl.getUserAllTodoWorkList(vo);
		if(vect != null && vect.size() > 0){
			for(int i=0; i < vect.size(); i++){
				EVO evotmp = (EVO)vect.elementAt(i);
				Map hm = new HashMap();
				setEVO2Map(hm,evotmp);
				al.add(hm);
			}
		}
		return al;
	}

	/* (non-Javadoc)
	 * @see com.obmerex.workflow.WorkFlowInterface#getUserDoneWorkList(java.lang.String, java.lang.String, java.lang.String, java.util.Map, java.sql.Connection)
	 */
	public List getUserDoneWorkList(String currentuserid, String wfsign,String NodeID, Map paramMap, Connection con) throws Exception {
		// Lists work the user has already handled, with the same filters and the same row format
		// as the pending list.
		WorkListIF wl = WfList.getInstance();
		List al=new ArrayList();
		EVO vo = new EVO();

		vo.setCurrentUserID(currentuserid);
		if (wfsign != null && wfsign.length() > 0)
			vo.setWFSign(wfsign);
		if (NodeID != null && NodeID.length() > 0)
			vo.setNodeID(NodeID);
		if (paramMap != null&&!paramMap.isEmpty()) {
			if (paramMap.get("fromRow") != null&&paramMap.get("fromRow").toString().length() > 0)
				vo.setFromRow(Integer.parseInt((String) paramMap.get("fromRow")));
			if (paramMap.get("toRow") != null&&paramMap.get("toRow").toString().length() > 0)
				vo.setToRow(Integer.parseInt((String)paramMap.get("toRow")));
			if (paramMap.get("appsign") != null&&paramMap.get("appsign").toString().length() > 0)
				vo.setAppSign((String)paramMap.get("appsign"));
			if (paramMap.get("formid") != null&&paramMap.get("formid").toString().length() > 0)
				vo.setFormid((String)paramMap.get("formid"));

			if (paramMap.get("conditionMap") != null){
				Map hmtmp=(Map)paramMap.get("conditionMap");
				if(hmtmp!=null&&!hmtmp.isEmpty())
					vo.paramMap.putAll(hmtmp);
			}
		}
		if (con != null)
			vo.setConnection(con);

		// Only the WorkListIF method called differs from getUserTodoWorkList.
		java.util.Vector vect = wl.getUserAllDoneWorkList(vo);
		if(vect != null && vect.size() > 0){
			for(int i=0; i < vect.size(); i++){
				EVO evotmp = (EVO)vect.elementAt(i);
				Map hm = new HashMap();
				setEVO2Map(hm,evotmp);
				al.add(hm);
			}
		}
		return al;
	}

	/* (non-Javadoc)
	 * @see com.obmerex.workflow.WorkFlowInterface#getUserSignInWorkList(java.lang.String, java.lang.String, java.lang.String, java.util.Map, java.sql.Connection)
	 */
	public List getUserSignInWorkList(String currentuserid, String wfsign,String NodeID, Map paramMap, Connection con)	throws Exception {
		// Lists work claimed by the user; app sign and form filters are not read here, only paging
		// and conditions.
		WorkListIF wl = WfList.getInstance();
		List al=new ArrayList();
		EVO vo = new EVO();

		vo.setCurrentUserID(currentuserid);
		if (wfsign != null && wfsign.length() > 0)
			vo.setWFSign(wfsign);
		if (NodeID != null && NodeID.length() > 0)
			vo.setNodeID(NodeID);
		if (paramMap != null&&!paramMap.isEmpty()) {
			if (paramMap.get("fromRow") != null&&paramMap.get("fromRow").toString().length() > 0)
				vo.setFromRow(Integer.parseInt((String) paramMap.get("fromRow")));
			if (paramMap.get("toRow") != null&&paramMap.get("toRow").toString().length() > 0)
				vo.setToRow(Integer.parseInt((String)paramMap.get("toRow")));
			if (paramMap.get("conditionMap") != null){
				Map hmtmp=(Map)paramMap.get("conditionMap");
				if(hmtmp!=null&&!hmtmp.isEmpty())
					vo.paramMap.putAll(hmtmp);
			}
		}
		if (con != null)
			vo.setConnection(con);
		// Rows are flattened by setEVO2Map like every other list.
		java.util.Vector vect = wl.getUserAllSignInWorkList(vo);
		if(vect != null && vect.size() > 0){
			for(int i=0; i < vect.size(); i++){
				EVO evotmp = (EVO)vect.elementAt(i);
				Map hm = new HashMap();
				setEVO2Map(hm,evotmp);
				al.add(hm);
			}
		}
		return al;
	}

	/* (non-Javadoc)
	 * @see com.obmerex.workflow.WorkFlowInterface#getUserAvailableWorkList(java.lang.String, java.lang.String, java.lang.String, java.util.Map, java.sql.Connection)
	 */
	public List getUserAvailableWorkList(String currentuserid, String wfsign,String NodeID, Map paramMap, Connection con) throws Exception {
		// Lists work the user may take up, with paging and condition filters only.
		WorkListIF wl = WfList.getInstance();
		List al=new ArrayList();
		EVO vo = new EVO();

		vo.setCurrentUserID(currentuserid);
		if (wfsign != null && wfsign.length() > 0)
			vo.setWFSign(wfsign);
		if (NodeID != null && NodeID.length() > 0)
			vo.setNodeID(NodeID);
		if (paramMap != null&&!paramMap.isEmpty()) {
			if (paramMap.get("fromRow") != null&&paramMap.get("fromRow").toString().length() > 0)
				vo.setFromRow(Integer.parseInt((String) paramMap.get("fromRow")));
			if (paramMap.get("toRow") != null&&paramMap.get("toRow").toString().length() > 0)
				vo.setToRow(Integer.parseInt((String)paramMap.get("toRow")));
			if (paramMap.get("conditionMap") != null){
				Map hmtmp=(Map)paramMap.get("conditionMap");
				if(hmtmp!=null&&!hmtmp.isEmpty())
					vo.paramMap.putAll(hmtmp);
			}
		}
		if (con != null)
			vo.setConnection(con);
		// The list comes from getUserAllAvailableWorkList and is shaped by setEVO2Map.
		java.util.Vector vect = wl.getUserAllAvailableWorkList(vo);
		if(vect != null && vect.size() > 0){
			for(int i=0; i < vect.size(); i++){
				EVO evotmp = (EVO)vect.elementAt(i);
				Map hm = new HashMap();
				setEVO2Map(hm,evotmp);
				al.add(hm);
			}
		}
		return al;
	}

	/* (non-Javadoc)
	 * @see com.obmerex.workflow.WorkFlowInterface#getExceptionWorkList(java.lang.String, java.lang.String, java.lang.String, java.util.Map, java.sql.Connection)
	 */
	public List getExceptionWorkList(String currentuserid, String wfsign,String NodeID, Map paramMap, Connection con) throws Exception {
		// Lists work items in an exception state for the user, using the same paging and condition
		// filters.
		WorkListIF wl = WfList.getInstance();
		List al=new ArrayList();
		EVO vo = new EVO();

		vo.setCurrentUserID(currentuserid);
		if (wfsign != null && wfsign.length() > 0)
			vo.setWFSign(wfsign);
		if (NodeID != null && NodeID.length() > 0)
			vo.setNodeID(NodeID);
		if (paramMap != null&&!paramMap.isEmpty()) {
			if (paramMap.get("fromRow") != null&&paramMap.get("fromRow").toString().length() > 0)
				vo.setFromRow(Integer.parseInt((String) paramMap.get("fromRow")));
			if (paramMap.get("toRow") != null&&paramMap.get("toRow").toString().length() > 0)
				vo.setToRow(Integer.parseInt((String)paramMap.get("toRow")));
			if (paramMap.get("conditionMap") != null){
				Map hmtmp=(Map)paramMap.get("conditionMap");
				if(hmtmp!=null&&!hmtmp.isEmpty())
					vo.paramMap.putAll(hmtmp);
			}
		}
		if (con != null)
			vo.setConnection(con);
		// Flattened rows carry the same keys as the other work lists.
		java.util.Vector vect = wl.getExceptionWorkList(vo);
		if(vect != null && vect.size() > 0){
			for(int i=0; i < vect.size(); i++){
				EVO evotmp = (EVO)vect.elementAt(i);
				Map hm = new HashMap();
				setEVO2Map(hm,evotmp);
				al.add(hm);
			}
		}
		return al;
	}

	/* (non-Javadoc)
	 * @see com.obmerex.workflow.WorkFlowInterface#getWFStatusEndWorkList(java.lang.String, java.lang.String, java.lang.String, java.util.Map, java.sql.Connection)
	 */
	public List getWFStatusEndWorkList(String currentuserid, String wfsign,	String NodeID, Map paramMap, Connection con) throws Exception {
		// Lists instances whose workflow has finished, filtered like the other lists.
		WorkListIF wl = WfList.getInstance();
		List al=new ArrayList();
		EVO vo = new EVO();

		vo.setCurrentUserID(currentuserid);
		if (wfsign != null && wfsign.length() > 0)
			vo.setWFSign(wfsign);
		if (NodeID != null && NodeID.length() > 0)
			vo.setNodeID(NodeID);
		if (paramMap != null&&!paramMap.isEmpty()) {
			if (paramMap.get("fromRow") != null&&paramMap.get("fromRow").toString().length() > 0)
				vo.setFromRow(Integer.parseInt((String) paramMap.get("fromRow")));
			if (paramMap.get("toRow") != null&&paramMap.get("toRow").toString().length() > 0)
				vo.setToRow(Integer.parseInt((String)paramMap.get("toRow")));
			if (paramMap.get("conditionMap") != null){
				Map hmtmp=(Map)paramMap.get("conditionMap");
				if(hmtmp!=null&&!hmtmp.isEmpty())
					vo.paramMap.putAll(hmtmp);
			}
		}
		if (con != null)
			vo.setConnection(con);
		// Rows come from getWFStatusEndWorkList and are flattened row by row.
		java.util.Vector vect = wl.getWFStatusEndWorkList(vo);
		if(vect != null && vect.size() > 0){
			for(int i=0; i < vect.size(); i++){
				EVO evotmp = (EVO)vect.elementAt(i);
				Map hm = new HashMap();
				setEVO2Map(hm,evotmp);
				al.add(hm);
			}
		}
		return al;
	}

	/* (non-Javadoc)
	 * @see com.obmerex.workflow.WorkFlowInterface#getUserStartupWorkList(java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.util.Map, java.sql.Connection)
	 */
	public List getUserStartupWorkList(String currentuserid, String wfsign,	String bDraft, String NodeID, Map paramMap, Connection con) throws Exception {
		// Lists instances the user started; bDraft, when not blank, narrows the list by the draft
		// flag.
		WorkListIF wl = WfList.getInstance();
		List al=new ArrayList();
		EVO vo = new EVO();
		vo.setCurrentUserID(currentuserid);
		if (wfsign != null && wfsign.length() > 0)
			vo.setWFSign(wfsign);
		if (bDraft != null && bDraft.length() > 0)
			vo.setIsDraft(bDraft);
		if (NodeID != null && NodeID.length() > 0)
			vo.setNodeID(NodeID);
		if (paramMap != null&&!paramMap.isEmpty()) {
			if (paramMap.get("fromRow") != null&&paramMap.get("fromRow").toString().length() > 0)
				vo.setFromRow(Integer.parseInt((String)paramMap.get("fromRow")));
			if (paramMap.get("toRow") != null&&paramMap.get("toRow").toString().length() > 0)
				vo.setToRow(Integer.parseInt((String)paramMap.get("toRow")));
			if (paramMap.get("conditionMap") != null){
				Map hmtmp=(Map)paramMap.get("conditionMap");
				if(hmtmp!=null&&!hmtmp.isEmpty())
					vo.paramMap.putAll(hmtmp);
			}
		}
		if (con != null)
			vo.setConnection(con);
		// Rows come from getUserStartupWorkList and share setEVO2Map's key set.
		java.util.Vector vect = wl.getUserStartupWorkList(vo);
		if(vect != null && vect.size() > 0){
			for(int i=0; i < vect.size(); i++){
				EVO evotmp = (EVO)vect.elementAt(i);
				Map hm = new HashMap();
				setEVO2Map(hm,evotmp);
				al.add(hm);
			}
		}
		return al;
	}

	/* (non-Javadoc)
	 * @see com.obmerex.workflow.WorkFlowInterface#getUserReturnBackWorkList(java.lang.String, java.lang.String, java.lang.String, java.util.Map, java.sql.Connection)
	 */
	public List getUserReturnBackWorkList(String currentuserid,	String wfsign, String NodeID, Map paramMap, Connection con) throws Exception {
		return new ArrayList();
	}

	/* (non-Javadoc)
	 * @see com.obmerex.workflow.WorkFlowInterface#getUserCallBackWorkList(java.lang.String, java.lang.String, java.lang.String, java.util.Map, java.sql.Connection)
	 */
	public List getUserCallBackWorkList(String currentuserid, String wfsign,String NodeID, Map paramMap, Connection con) throws Exception {
		return new ArrayList();
	}

	/* (non-Javadoc)
	 * @see com.obmerex.workflow.WorkFlowInterface#StatUserTodo(java.lang.String, java.sql.Connection)
	 */
	public List StatUserTodo(String currentuserid, Connection con) throws Exception {
		// Returns the to-do statistics from WfList as is, with no conversion.
		WorkListIF wl = WfList.getInstance();
		EVO vo = new EVO();
		vo.setCurrentUserID(currentuserid);
		if (con != null)
			vo.setConnection(con);
		return wl.StatUserTodo(vo);
	}

	/* (non-Javadoc)
	 * @see com.obmerex.workflow.WorkFlowInterface#StatUserDone(java.lang.String, java.sql.Connection)
	 */
	public List StatUserDone(String currentuserid, Connection con) throws Exception {
		// Statistics come from a new WfStatisticEngine built for each call rather than a shared
		// instance.
		WfStatisticEngine ws= new WfStatisticEngine();
		EVO vo = new EVO();
		vo.setCurrentUserID(currentuserid);
		if (con != null)
			vo.setConnection(con);
		return ws.StatUserDone(vo);
	}

	/* (non-Javadoc)
	 * @see com.obmerex.workflow.WorkFlowInterface#StatUserEnd(java.lang.String, java.sql.Connection)
	 */
	public List StatUserEnd(String currentuserid, Connection con) throws Exception {
		// Finished-workflow statistics use StatWFStatusEnd2 and are returned as is.
		WfStatisticEngine ws= new WfStatisticEngine();
		EVO vo = new EVO();
		vo.setCurrentUserID(currentuserid);
		if (con != null)
			vo.setConnection(con);
		return ws.StatWFStatusEnd2(vo);
	}

	/* (non-Javadoc)
	 * @see com.obmerex.workflow.WorkFlowInterface#getWFNameList(java.lang.String, java.lang.String, java.lang.String, java.util.Map, java.sql.Connection)
	 */
	public List getWFNameList(String currentuserid, String sysid, String orgid,	Map paramMap, Connection con)throws Exception {
		// Lists workflows available to the user for a system and organisation, one nine-key map
		// per workflow.
		WfClient wfc = WfClient.getInstance();
		List al=new ArrayList();
		EVO vo = new EVO();
		vo.setCurrentUserID(currentuserid);
		vo.setOrgid(orgid);
		vo.setSysid(sysid);
		if (con != null)
			vo.setConnection(con);
		java.util.Vector vect=wfc.getWFNameList(vo);
		if (vect!=null&&vect.size()>0) {
			for (int i=0;i<vect.size();i++){
				EVO evotmp=(EVO)vect.elementAt(i);
				Map hm=new HashMap();
				hm.put("wfid", evotmp.getWFID());
				hm.put("wfname", evotmp.getWFName());
				hm.put("wfsign", evotmp.getWFSign());
				// The version is read from the EVO's tip field, which carries it in this result,
				// and is exposed as "wfver".
				hm.put("wfver", evotmp.getTip());
				hm.put("appid", evotmp.getAppID());
				hm.put("appname", evotmp.getAppName());
				// The form ID here is the workflow's main form, not an instance form.
				hm.put("formid", evotmp.getWFMainForm());
				hm.put("wfadmin", evotmp.getWFAdmin());
				hm.put("author", evotmp.getAuthor());
				al.add(hm);
			}
		}
		return al;
	}

	/* (non-Javadoc)
	 * @see com.obmerex.workflow.WorkFlowInterface#getWFNodes(java.lang.String, java.lang.String, java.sql.Connection)
	 */
	public Map getWFNodes(String InstanceID, String wfid, Connection con) throws Exception {
		// Returns the client's node map directly; wfid is optional and left unset when blank.
		WfClient wfc = WfClient.getInstance();
		EVO vo = new EVO();
		vo.setInstanceID(InstanceID);
		if (wfid != null && wfid.length() > 0)
			vo.setWFID(wfid);
		if (con != null)
			vo.setConnection(con);
		return wfc.getWFNodeList(vo);
	}

	/* (non-Javadoc)
	 * @see com.obmerex.workflow.WorkFlowInterface#getWFTreatedNodes(java.lang.String, java.lang.String, java.lang.String, java.sql.Connection)
	 */
	public List getWFTreatedNodes(String InstanceID, String NodeID, String orgid, Connection con) throws Exception {
		// Returns the client's list of nodes already handled for the instance, with orgid
		// optional.
		WfClient wfc = WfClient.getInstance();
		EVO vo = new EVO();
		vo.setInstanceID(InstanceID);
		vo.setNodeID(NodeID);
		if (orgid != null && orgid.length() > 0)
			vo.setOrgid(orgid);
		if (con != null)
			vo.setConnection(con);
		return wfc.getWFTreatedNodeList(vo);
	}

	/* (non-Javadoc)
	 * @see com.obmerex.workflow.WorkFlowInterface#getWFTreatedUsers(java.lang.String, java.lang.String, java.sql.Connection)
	 */
	public Map getWFTreatedUsers(String InstanceID,String orgid, Connection con) throws Exception {
		return null;
	}

	/* (non-Javadoc)
	 * @see com.obmerex.workflow.WorkFlowInterface#getFormUrlByID(java.lang.String)
	 */
	public String getFormUrlByID(String formid) throws Exception {
		// Looks up the form model through the form factory chain and returns its URL; a null at
		// any step throws NullPointerException.
		return FormFactory.getInstance().getFormClass().getFormModel(formid).getUrl();
	}

	/**
	 * Shared flattening used by every work-list method, so a key added here appears in all of
	 * them.
	 */
	private void setEVO2Map(Map hm,EVO vo){
		hm.put("instanceid", vo.getInstanceID());
		hm.put("wfstatus", vo.getWFStatus());
		hm.put("wfid", vo.getWFID());
		hm.put("wfname", vo.getWFName());
		hm.put("wfsign", vo.getWFSign());
		hm.put("jobname", vo.getJobName());
		hm.put("wfstarttime", vo.getWFStartTime());
		hm.put("wfendtime", vo.getWFEndTime());
		hm.put("appid", vo.getAppID());
		hm.put("appname", vo.getAppName());
		hm.put("wfadmin", vo.getWFAdmin());
		hm.put("appsign", vo.getAppSign());
		hm.put("spstatus", vo.getSPStatus());
		hm.put("prenodeid", vo.getPreNodeID());
		hm.put("prenodename", vo.getPreNodeName());
		hm.put("nodeid", vo.getNodeID());
		hm.put("nodename", vo.getNodeName());
		hm.put("nodestatus", vo.getNodeStatus());
		hm.put("formid", vo.getFormid());
		hm.put("nodestarttime", vo.getNodeStartTime());
		hm.put("nodeplanendtime", vo.getNodePlanEndTime());
		hm.put("author", vo.getAuthor());
		hm.put("currentnodeuser", vo.getCurrentNodeUser());
		hm.put("preuser", vo.getPreUser());
		// Paging values come back as Strings; totalrow lets a caller page further, for example 45
		// rows read 20 at a time take three pages.
		hm.put("fromrow", String.valueOf(vo.getFromRow()));
		hm.put("torow", String.valueOf(vo.getToRow()));
		hm.put("totalrow", String.valueOf(vo.getTotalRow()));
		// The EVO's parameter map is exposed by reference under "evo.paramMap", so changing it
		// from the result also changes that EVO's map.
		hm.put("evo.paramMap", vo.paramMap);
	}
}
