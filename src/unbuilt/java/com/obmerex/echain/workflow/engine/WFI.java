/*
 * Adapts the workflow engine to the map-based WorkFlowInterface. Most public methods follow the
 * same path: copy the string arguments and the caller's map into a fresh EVO, hand that object to
 * one engine component (WfEngine, WorkFlowClient, WfTrack, WorkList or WfStatistic), then copy
 * selected getters of the returned EVO into HashMaps under fixed lowercase keys. Optional
 * arguments go onto the EVO only when they are non-null and non-empty, so the EVO otherwise keeps
 * its own defaults, and the JDBC Connection is attached only when supplied. No state is carried
 * between calls. Methods that build lists return an empty list rather than null when the engine
 * returns nothing. All work-list queries share one row layout, built by setEVO2Map.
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
 * Implements WorkFlowInterface by delegation. The class has no instance fields, so the shared
 * instance from getInstance and any other instance built with the default constructor behave the
 * same.
 */
public class WFI implements WorkFlowInterface {
	
	/**
	 * Created eagerly when the class loads. Because the class holds no per-call data, sharing this
	 * one object carries nothing from one call to the next.
	 */
	private static WFI _instance = new WFI();
	
	public static WFI getInstance() {
		return _instance;
	}
	
	/**
	 * Fills an EVO from the arguments and passes it to WfEngine.initializeWFWholeDocUNID. It then
	 * returns the instance id, node id and form id that the engine set on the returned EVO. An
	 * InstanceID, orgid or job name that is null or empty is left unset, so the engine sees the
	 * EVO's default. bizseqno is set even when null. Unlike initWFBySign, the result has no sign
	 * or tip entries.
	 */
	public Map initWFByID(String wfid, String currentuserid, String InstanceID,
			String bizseqno, String wfjobname, String orgid, Map paramMap,
			Connection con) throws Exception {
		
		WfEngine we = WfEngine.getInstance();
		Map hm = new HashMap();
		EVO vo = new EVO();
		
		vo.setWFID(wfid);
		vo.setCurrentUserID(currentuserid);
		if( orgid != null && orgid.length() > 0 ) {
            vo.setOrgid(orgid);
        }
		if( InstanceID != null && InstanceID.length() > 0 ) {
            vo.setInstanceID(InstanceID);
        }
   	 	vo.setBizseqno(bizseqno);
        if( wfjobname != null && wfjobname.length() > 0 ) {
            vo.setJobName(wfjobname);
        }
        // Every caller entry is copied first. The next step then also sets formid on the EVO's own
        // field, so formid ends up both in paramMap and in that field. A formid value that is not
        // a String fails the cast with ClassCastException.
        if( paramMap != null ) vo.paramMap.putAll(paramMap);
        if( paramMap != null && paramMap.get("formid") != null ) {
        	vo.setFormid( (String)paramMap.get("formid") );
        }
        // When con is null, setConnection is skipped and the EVO keeps its default connection
        // value.
        if( con != null ) {
            vo.setConnection(con);
        }
        
        // vo is reassigned to the engine's return value, and every result key below is read from
        // that returned object rather than from the one built above.
        vo = we.initializeWFWholeDocUNID(vo);
        
        // The map is filled with the engine's view of the instance, so instanceid may differ from
        // the InstanceID argument, for example when that argument was empty and left unset.
        hm.put("instanceid", vo.getInstanceID());
		hm.put("nodeid", vo.getNodeID());
		hm.put("formid", vo.getFormid());
		
		return hm;
	}
	
	/**
	 * Same flow as initWFByID, but the workflow is identified by its sign rather than its id. The
	 * result adds sign, as text, and tip from the engine's reply to the instance, node and form
	 * ids.
	 */
	public Map initWFBySign(String wfsign, String currentuserid, String InstanceID,
			String bizseqno, String wfjobname, String orgid, Map paramMap,
			Connection con) throws Exception {
		
		WfEngine we = WfEngine.getInstance();
		Map hm = new HashMap();
		EVO vo = new EVO();
		
		// The one wfsign argument fills both the workflow sign and the application sign on the
		// EVO.
		vo.setWFSign(wfsign);
		vo.setAppSign(wfsign);
		vo.setCurrentUserID(currentuserid);
		if( orgid != null && orgid.length() > 0 ) {
            vo.setOrgid(orgid);
        }
		if( InstanceID != null && InstanceID.length() > 0 ) {
            vo.setInstanceID(InstanceID);
        }
   	 	vo.setBizseqno(bizseqno);
        if( wfjobname != null && wfjobname.length() > 0 ) {
            vo.setJobName(wfjobname);
        }
        if( paramMap != null ) vo.paramMap.putAll(paramMap);
        
        if( paramMap != null && paramMap.get("formid") != null ) {
        	vo.setFormid( (String)paramMap.get("formid") );
        }
        if( con != null ) {
            vo.setConnection(con);
        }
        
        vo = we.initializeWFWholeDocUNID(vo);
		
		hm.put("instanceid", vo.getInstanceID());
		hm.put("nodeid", vo.getNodeID());
		hm.put("formid", vo.getFormid());
		// String.valueOf makes the map hold text under sign whatever type getSign returns.
		hm.put("sign", String.valueOf( vo.getSign() ));
		hm.put("tip", vo.getTip());
		
		return hm;
	}
	
	/**
	 * Passes the instance id, the user, the caller's parameters and an optional appsign to
	 * WorkFlowClient.wfSaveJob. Returns the engine's sign and tip, together with the workflow sign
	 * and form id it reports.
	 */
	public Map wfSaveJob(String InstanceID, String currentuserid,
			Map paramMap, Connection con) throws Exception {
		
		WorkFlowClient wfc = WorkFlowClient.getInstance();
		Map hm = new HashMap();
		EVO vo = new EVO();
		
		vo.setInstanceID(InstanceID);
		vo.setCurrentUserID(currentuserid);
        if( paramMap != null ) vo.paramMap.putAll(paramMap);
        
        // appsign is also set on the EVO's own field when present. A non-String value throws
        // ClassCastException.
        if( paramMap != null && !paramMap.isEmpty() && paramMap.get("appsign") != null ) {
        	vo.setAppSign( (String)paramMap.get("appsign") );
        }
        if( con != null ) {
            vo.setConnection(con);
        }
        
        vo = wfc.wfSaveJob(vo);
        
        hm.put("sign", String.valueOf( vo.getSign() ));
		hm.put("tip", vo.getTip());
		hm.put("wfsign", vo.getWFSign());
		// instanceid echoes the argument instead of reading the returned EVO.
		hm.put("instanceid", InstanceID);
		hm.put("formid", vo.getFormid());
		
		return hm;
	}
	
	/**
	 * Hands the current node's work to WorkFlowClient.wfCompleteJob. NodeID, NextNodeID and
	 * NextNodeUser are optional: when null or empty they are not set, and those EVO fields keep
	 * their defaults. The reply supplies the next node id, name and user that result from the
	 * call, plus the workflow sign, workflow id and form id.
	 */
	public Map wfCompleteJob(String InstanceID, String NodeID,
			String currentuserid, String NextNodeID, String NextNodeUser,
			Map paramMap, Connection con) throws Exception {
		
		WorkFlowClient wfc = WorkFlowClient.getInstance();
		Map hm = new HashMap();
		EVO vo = new EVO();
		
		vo.setInstanceID(InstanceID);
		// Only a non-empty NodeID is set; an empty string is treated the same as null.
		if( NodeID != null && NodeID.length() > 0 ) {
            vo.setNodeID(NodeID);
        }
		vo.setCurrentUserID(currentuserid);
		if( NextNodeID != null && NextNodeID.length() > 0 ) {
            vo.setNextNodeID(NextNodeID);
        }
		if( NextNodeUser != null && NextNodeUser.length() > 0 ) {
            vo.setNextNodeUser(NextNodeUser);
        }
        if( paramMap != null ) vo.paramMap.putAll(paramMap);

        // An AnnounceUser entry is also set on the EVO's own field. It must be a String, otherwise
        // the cast throws ClassCastException.
        if( paramMap != null && !paramMap.isEmpty() && paramMap.get("AnnounceUser") != null ) {
        	vo.setAnnounceUser( (String)paramMap.get("AnnounceUser") );
        }
        if( con != null ) {
            vo.setConnection(con);
        }
        
        vo = wfc.wfCompleteJob(vo);
        
        // The next-node keys come from the reply, so they reflect what the engine settled on, not
        // just the NextNodeID and NextNodeUser arguments.
        hm.put("sign", String.valueOf( vo.getSign() ));
		hm.put("tip", vo.getTip());
		hm.put("nextnodeid", vo.getNextNodeID());
		hm.put("nextnodename", vo.getNextNodeName());
		hm.put("nextnodeuser", vo.getNextNodeUser());
		hm.put("wfsign", vo.getWFSign());
		hm.put("wfid", vo.getWFID());
		hm.put("formid", vo.getFormid());
		
		return hm;
	}
	
	public Map wfUrge(String InstanceID, String currentuserid,
			Map paramMap, Connection con) throws Exception {
		
		return null;
	}
	
	/**
	 * Calls WorkFlowClient.instanceSignIn for this instance and user. The result echoes
	 * currentuserid alongside the engine's sign and tip.
	 */
	public Map instanceSignIn(String InstanceID, String currentuserid,
			Map paramMap, Connection con) throws Exception {
		
		WorkFlowClient wfc = WorkFlowClient.getInstance();
		Map hm = new HashMap();
		EVO vo = new EVO();
		
		vo.setInstanceID(InstanceID);
		vo.setCurrentUserID(currentuserid);
        if( paramMap != null ) vo.paramMap.putAll(paramMap);
        
        if( con != null ) {
            vo.setConnection(con);
        }
        
        vo = wfc.instanceSignIn(vo);
        
        hm.put("sign", String.valueOf( vo.getSign() ));
		hm.put("tip", vo.getTip());
		// currentuserid is the argument itself, not a value read back from the engine.
		hm.put("currentuserid", currentuserid);
		
		return hm;
	}
	
	/**
	 * Mirrors instanceSignIn but calls WorkFlowClient.instanceSignOff, and returns the same three
	 * keys.
	 */
	public Map instanceSignOff(String InstanceID, String currentuserid,
			Map paramMap, Connection con) throws Exception {
		
		WorkFlowClient wfc = WorkFlowClient.getInstance();
		Map hm = new HashMap();
		EVO vo = new EVO();
		
		vo.setInstanceID(InstanceID);
		vo.setCurrentUserID(currentuserid);
        if( paramMap != null ) vo.paramMap.putAll(paramMap);
        
        if( con != null ) {
            vo.setConnection(con);
        }
        
        vo = wfc.instanceSignOff(vo);
        
        hm.put("sign", String.valueOf( vo.getSign() ));
		hm.put("tip", vo.getTip());
		hm.put("currentuserid", currentuserid);
		
		return hm;
	}
	
	public Map wfChange(String InstanceID, String NodeID,
			String currentuserid, String NextNodeUser, Map paramMap,
			Connection con) throws Exception {
		
		return null;
	}
	
	/**
	 * Sends a jump request to WorkFlowClient.wfJump and returns sign, tip and the next node id,
	 * name and user from the reply.
	 */
	public Map wfJump(String InstanceID, String NodeID,
			String currentuserid, String NextNodeID, String NextNodeUser,
			Map paramMap, Connection con) throws Exception {
		
		WorkFlowClient wfc = WorkFlowClient.getInstance();
		Map hm = new HashMap();
		EVO vo = new EVO();
		
		vo.setInstanceID(InstanceID);
		// Unlike wfCompleteJob, NodeID is set even when null or empty. NextNodeID and NextNodeUser
		// are still set only when non-empty.
		vo.setNodeID(NodeID);
		vo.setCurrentUserID(currentuserid);
		if( NextNodeID != null && NextNodeID.length() > 0 ) {
            vo.setNextNodeID(NextNodeID);
        }
		if( NextNodeUser != null && NextNodeUser.length() > 0 ) {
            vo.setNextNodeUser(NextNodeUser);
        }
        if( paramMap != null ) vo.paramMap.putAll(paramMap);
        
		if( paramMap != null && !paramMap.isEmpty() ) {
		}
        if( con != null ) {
            vo.setConnection(con);
        }
        
        vo = wfc.wfJump(vo);
        
        hm.put("sign", String.valueOf( vo.getSign() ));
		hm.put("tip", vo.getTip());
		hm.put("nextnodeid", vo.getNextNodeID());
		hm.put("nextnodename", vo.getNextNodeName());
		hm.put("nextnodeuser", vo.getNextNodeUser());
		
		return hm;
	}
	
	/**
	 * Calls WorkFlowClient.wfEnd with the instance, node and user. NodeID is set unconditionally.
	 * Only sign and tip are returned.
	 */
	public Map wfEnd(String InstanceID, String NodeID, String currentuserid,
			Map paramMap, Connection con) throws Exception {
		
		WorkFlowClient wfc = WorkFlowClient.getInstance();
		Map hm = new HashMap();
		EVO vo = new EVO();
		
		vo.setInstanceID(InstanceID);
		vo.setNodeID(NodeID);
		vo.setCurrentUserID(currentuserid);
        if( paramMap != null ) vo.paramMap.putAll(paramMap);
        
        // An SPStatus entry is copied into the EVO's own field as well as staying in paramMap. The
        // value must be a String.
        if( paramMap != null && !paramMap.isEmpty() && paramMap.get("SPStatus") != null ) {
        	vo.setSPStatus( (String)paramMap.get("SPStatus") );
        }
        if( con != null ) {
            vo.setConnection(con);
        }
        
        vo = wfc.wfEnd(vo);
        
        hm.put("sign", String.valueOf( vo.getSign() ));
		hm.put("tip", vo.getTip());
		
		return hm;
	}
	
	/**
	 * Calls WorkFlowClient.wfReturnBack and reports the node, node name and user the reply names
	 * as next, plus the workflow sign.
	 */
	public Map wfReturnBack(String InstanceID, String currentuserid,
			Map paramMap, Connection con) throws Exception {
		
		WorkFlowClient wfc = WorkFlowClient.getInstance();
		Map hm = new HashMap();
		EVO vo = new EVO();
		
		vo.setInstanceID(InstanceID);
		vo.setCurrentUserID(currentuserid);
        if( paramMap != null ) vo.paramMap.putAll(paramMap);
        // toString().equals("1") accepts both the String "1" and the Integer 1. Any other value,
        // such as "true" or "0", leaves IsDraft unset.
        if( paramMap != null && !paramMap.isEmpty() && paramMap.get("returnFirstNodeSign") != null && paramMap.get("returnFirstNodeSign").toString().equals("1") ) {
            vo.setIsDraft("1");  //--- 退回申请节点的标记
        }
        if( con != null ) {
            vo.setConnection(con);
        }
        
        vo = wfc.wfReturnBack(vo);
        
        hm.put("sign", String.valueOf( vo.getSign() ));
		hm.put("tip", vo.getTip());
		hm.put("nextnodeid", vo.getNextNodeID());
		hm.put("nextnodename", vo.getNextNodeName());
		hm.put("nextnodeuser", vo.getNextNodeUser());
		hm.put("wfsign", vo.getWFSign());
		
		return hm;
	}
	
	/**
	 * Calls WorkFlowClient.wfCallBack and returns sign, tip and the next-node fields of the reply.
	 */
	public Map wfCallBack(String InstanceID, String NodeID,
			String currentuserid, String NextNodeID, String NextNodeUser,
			Map paramMap, Connection con) throws Exception {
		
		WorkFlowClient wfc = WorkFlowClient.getInstance();
		Map hm = new HashMap();
		EVO vo = new EVO();
		
		vo.setInstanceID(InstanceID);
		vo.setNodeID(NodeID);
		vo.setCurrentUserID(currentuserid);
		// All four ids are passed as given, null and empty included. This differs from
		// wfCompleteJob and wfJump, which skip empty next-node values.
		vo.setNextNodeID(NextNodeID);
		vo.setNextNodeUser(NextNodeUser);
        if( paramMap != null ) vo.paramMap.putAll(paramMap);
        
		if( paramMap != null && !paramMap.isEmpty() ) {
		}
        if( con != null ) {
            vo.setConnection(con);
        }
        
        vo = wfc.wfCallBack(vo);
        
        hm.put("sign", String.valueOf( vo.getSign() ));
		hm.put("tip", vo.getTip());
		hm.put("nextnodeid", vo.getNextNodeID());
		hm.put("nextnodename", vo.getNextNodeName());
		hm.put("nextnodeuser", vo.getNextNodeUser());
		
		return hm;
	}
	
	/**
	 * Sends only the instance, the user and the caller's parameters to WorkFlowClient.wfTakeBack.
	 * The reply supplies the next node, its user and the workflow sign.
	 */
	public Map wfTakeBack(String InstanceID, String currentuserid,
			Map paramMap, Connection con) throws Exception {
		
		WorkFlowClient wfc = WorkFlowClient.getInstance();
		Map hm = new HashMap();
		EVO vo = new EVO();
		
		vo.setInstanceID(InstanceID);
		vo.setCurrentUserID(currentuserid);
        if( paramMap != null ) vo.paramMap.putAll(paramMap);
        
		if( paramMap != null && !paramMap.isEmpty() ) {
		}
        if( con != null ) {
            vo.setConnection(con);
        }
        
        vo = wfc.wfTakeBack(vo);
        
        hm.put("sign", String.valueOf( vo.getSign() ));
		hm.put("tip", vo.getTip());
		hm.put("nextnodeid", vo.getNextNodeID());
		hm.put("nextnodename", vo.getNextNodeName());
		hm.put("nextnodeuser", vo.getNextNodeUser());
		hm.put("wfsign", vo.getWFSign());
		
		return hm;
	}
	
	/**
	 * Sends the instance, the user and the caller's parameters to WorkFlowClient.wfCancel, and
	 * returns only sign and tip.
	 */
	public Map wfCancel(String InstanceID, String currentuserid,
			Map paramMap, Connection con) throws Exception {
		
		WorkFlowClient wfc = WorkFlowClient.getInstance();
		Map hm = new HashMap();
		EVO vo = new EVO();
		
		vo.setInstanceID(InstanceID);
		vo.setCurrentUserID(currentuserid);
        if( paramMap != null ) vo.paramMap.putAll(paramMap);
        
		if( paramMap != null && !paramMap.isEmpty() ) {
		}
        if( con != null ) {
            vo.setConnection(con);
        }
        
        vo = wfc.wfCancel(vo);
        
        hm.put("sign", String.valueOf( vo.getSign() ));
		hm.put("tip", vo.getTip());
		
		return hm;
	}
	
	/**
	 * Same request shape as wfCancel, sent to WorkFlowClient.wfHang, with only sign and tip
	 * returned.
	 */
	public Map wfHang(String InstanceID, String currentuserid,
			Map paramMap, Connection con) throws Exception {
		
		WorkFlowClient wfc = WorkFlowClient.getInstance();
		Map hm = new HashMap();
		EVO vo = new EVO();
		
		vo.setInstanceID(InstanceID);
		vo.setCurrentUserID(currentuserid);
        if( paramMap != null ) vo.paramMap.putAll(paramMap);
        
		if( paramMap != null && !paramMap.isEmpty() ) {
		}
        if( con != null ) {
            vo.setConnection(con);
        }
        
        vo = wfc.wfHang(vo);
        
        hm.put("sign", String.valueOf( vo.getSign() ));
		hm.put("tip", vo.getTip());
		
		return hm;
	}
	
	/**
	 * Same request shape as wfHang, sent to WorkFlowClient.wfWake. The result adds the next-node
	 * fields and the workflow sign from the reply.
	 */
	public Map wfWake(String InstanceID, String currentuserid,
			Map paramMap, Connection con) throws Exception {
		
		WorkFlowClient wfc = WorkFlowClient.getInstance();
		Map hm = new HashMap();
		EVO vo = new EVO();
		
		vo.setInstanceID(InstanceID);
		vo.setCurrentUserID(currentuserid);
        if( paramMap != null ) vo.paramMap.putAll(paramMap);
        
		if( paramMap != null && !paramMap.isEmpty() ) {
		}
        if( con != null ) {
            vo.setConnection(con);
        }
        
        vo = wfc.wfWake(vo);
        
        hm.put("sign", String.valueOf( vo.getSign() ));
		hm.put("tip", vo.getTip());
		hm.put("nextnodeid", vo.getNextNodeID());
		hm.put("nextnodename", vo.getNextNodeName());
		hm.put("nextnodeuser", vo.getNextNodeUser());
		hm.put("wfsign", vo.getWFSign());
		
		return hm;
	}
	
	/**
	 * Sets both the acting currentuserid and a separate UserID on the EVO before calling
	 * WorkFlowClient.wfWithdrawUser. The reply's next node id, name and user are returned with
	 * sign and tip.
	 */
	public Map wfWithdrawUser(String InstanceID, String NodeID,
			String currentuserid, String UserID, Map paramMap, Connection con)
			throws Exception {
		
		WorkFlowClient wfc = WorkFlowClient.getInstance();
		Map hm = new HashMap();
		EVO vo = new EVO();
		
		vo.setInstanceID(InstanceID);
		vo.setNodeID(NodeID);
		vo.setCurrentUserID(currentuserid);
		vo.setUserID(UserID);
        if( paramMap != null ) vo.paramMap.putAll(paramMap);
        
        if( con != null ) {
            vo.setConnection(con);
        }
        
        vo = wfc.wfWithdrawUser(vo);
        
        hm.put("sign", String.valueOf( vo.getSign() ));
		hm.put("tip", vo.getTip());
		hm.put("nextnodeid", vo.getNextNodeID());
		hm.put("nextnodename", vo.getNextNodeName());
		hm.put("nextnodeuser", vo.getNextNodeUser());
		
		return hm;
	}
	
	/**
	 * Calls WorkFlowClient.wfDelInstance for the instance and user, and returns only sign and tip.
	 */
	public Map wfDelInstance(String InstanceID, String currentuserid,
			Map paramMap, Connection con) throws Exception {
		
		WorkFlowClient wfc = WorkFlowClient.getInstance();
		Map hm = new HashMap();
		EVO vo = new EVO();
		
		vo.setInstanceID(InstanceID);
		vo.setCurrentUserID(currentuserid);
        // An empty paramMap is skipped. This has the same effect as copying it, since putAll of an
        // empty map adds nothing.
        if( paramMap != null && !paramMap.isEmpty() ) vo.paramMap.putAll(paramMap);
        
        if( con != null ) {
            vo.setConnection(con);
        }
        
        vo = wfc.wfDelInstance(vo);
        
        hm.put("sign", String.valueOf( vo.getSign() ));
		hm.put("tip", vo.getTip());
		
		return hm;
	}
	
	public Map wfReject(String InstanceID, String currentuserid,
			Map paramMap, Connection con) throws Exception {
		
		return new HashMap();
	}
	
	/**
	 * Gathers one instance's state in a single call. WorkFlowClient.getInstanceInfo fills the
	 * returned EVO's fields and may leave extra results in its paramMap. Scalar fields are copied
	 * under fixed keys. The paramMap entries getNextNodeList, getNodeControlFormField and
	 * getAllComments are reshaped into lists of maps, and two further entries are passed through
	 * as they are.
	 */
	public Map getInstanceInfo(String InstanceID, String currentuserid,
			String NodeID, Map paramMap, Connection con) throws Exception {

		WorkFlowClient wfc = WorkFlowClient.getInstance();
		Map hm = new HashMap();
		EVO vo = new EVO();
		
		vo.setInstanceID(InstanceID);
		vo.setCurrentUserID(currentuserid);
		if( NodeID != null && NodeID.length() > 0 ) {
            vo.setNodeID(NodeID);
        }

		if( paramMap != null && !paramMap.isEmpty() ) {
            vo.paramMap.putAll(paramMap);
        }
        
        if( con != null ) {
            vo.setConnection(con);
        }
        
        vo = wfc.getInstanceInfo(vo);
        
        // instanceid and currentuserid echo the arguments; every other key is read from the reply.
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
        
        // Each list starts empty, so the result always holds a list under its key even when the
        // engine's paramMap lacks that entry.
        List alNNL = new ArrayList();
        List alNCFF = new ArrayList();
        List alAC = new ArrayList();
        if( vo.paramMap != null && !vo.paramMap.isEmpty() ) {
			if( vo.paramMap.get("getNextNodeList") != null ) {
				// This entry is itself an EVO. Its router type applies to every candidate, and its
				// paramMap maps a key to one Map per candidate node. A value of any other type
				// throws ClassCastException.
				EVO evotmp = (EVO)vo.paramMap.get("getNextNodeList");
				
				String nodeRouterType = evotmp.getNodeRouterType();
				if( evotmp.paramMap != null && !evotmp.paramMap.isEmpty() ) {
					Map hmtmp;
					for( Iterator it = evotmp.paramMap.keySet().iterator() ; it.hasNext(); ) {
						String key = (String)it.next();
						
						Map hmtmp2 = (Map)evotmp.paramMap.get(key);
						// A fresh map is built for each candidate, so only the seven keys copied
						// below reach the caller, even if the engine's map holds more.
						hmtmp = new HashMap();
						hmtmp.put("nodeid", hmtmp2.get("nodeid"));
						hmtmp.put("nodename", hmtmp2.get("nodename"));
						// The single router type is repeated in every row. For example, two
						// candidate nodes both carry the same nodeRouterType value, and a caller
						// can read it from any row.
						hmtmp.put("nodeRouterType", nodeRouterType);
						hmtmp.put("nodetype", hmtmp2.get("nodetype"));
						hmtmp.put("routename", hmtmp2.get("routename"));
						hmtmp.put("ifselectuser", hmtmp2.get("ifselectuser"));
						hmtmp.put("routeseq", hmtmp2.get("routeseq"));
						alNNL.add(hmtmp);
					}
				}
			}
			
			if( vo.paramMap.get("getNodeControlFormField") != null ) {
				// The cast is to HashMap, so any other Map implementation stored here throws
				// ClassCastException. Each value is added as is, so these rows are the engine's
				// own map objects, not copies.
				Map hmtmp2 = (HashMap)vo.paramMap.get("getNodeControlFormField");
				if( hmtmp2 != null && !hmtmp2.isEmpty() ) {
					Map hmtmp;
					for( Iterator it = hmtmp2.keySet().iterator() ; it.hasNext(); ) {
						String key = (String)it.next();
						
						hmtmp = (Map)hmtmp2.get(key);
						alNCFF.add(hmtmp);
					}
				}
			}
			
			if( vo.paramMap.get("getAllComments") != null ) {
				// Expected to be a Vector of CommentVO. Each comment becomes a map with the same
				// six keys that getAllComments produces.
				Vector vect = (Vector)vo.paramMap.get("getAllComments");
				if( vect != null && vect.size() > 0 ){
					CommentVO cvo;
					for(int i=0;i<vect.size();i++){
						cvo = (CommentVO)vect.elementAt(i);
						Map hmtmp = new HashMap();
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
		
		// The order of each list follows the key iteration order of the map it was built from.
		hm.put("getNextNodeList", alNNL);
		hm.put("getNodeControlFormField", alNCFF);
		// These two entries are passed through untouched. They are null when the engine set
		// nothing, and otherwise keep whatever type the engine stored.
		hm.put("getNodeControlFormAction", vo.paramMap.get("getNodeControlFormAction"));
		hm.put("getNodeFormData", vo.paramMap.get("getNodeFormData"));
		hm.put("getAllComments", alAC);
		
		return hm;
	}
	
	/**
	 * Asks WorkFlowClient.getNextNodeList for the candidate next nodes of NodeID. The reply's
	 * paramMap is expected to hold one Map per candidate. Each of those maps is returned itself
	 * with nodeRouterType added, so any field the engine put there reaches the caller. This
	 * differs from the filtered rows that getInstanceInfo builds.
	 */
	public List getNextNodeList(String InstanceID, String currentuserid,
			String NodeID, Map paramMap, Connection con) throws Exception {

		WorkFlowClient wfc = WorkFlowClient.getInstance();
		List al = new ArrayList();
		EVO vo = new EVO();
		
		vo.setInstanceID(InstanceID);
		vo.setCurrentUserID(currentuserid);
		vo.setNodeID(NodeID);
		if( paramMap != null ) vo.paramMap.putAll(paramMap);
        
        if( con != null ) {
            vo.setConnection(con);
        }
        
        vo = wfc.getNextNodeList(vo);
        
        String nodeRouterType = vo.getNodeRouterType();
        
        if( vo.paramMap != null && !vo.paramMap.isEmpty() ) {
			Map hm;
			for( Iterator it = vo.paramMap.keySet().iterator() ; it.hasNext(); ) {
				String key = (String)it.next();
				hm = (Map)vo.paramMap.get(key);
				
				// This writes into the engine's own map object rather than a copy. Every row gets
				// the same router type taken from the reply EVO.
				hm.put("nodeRouterType", nodeRouterType);
				
				al.add(hm);
			}
			
			return al;
		}
		
		return al;
	}
	
	/**
	 * Calls WorkFlowClient.getNodeUserList and reads the reply's paramMap as user id to user name.
	 * Each pair becomes a row with userid, username and the reply's multeitFlag repeated. For
	 * example, {u1=n1, u2=n2} gives two rows, both carrying the same multeitFlag value.
	 */
	public List getNodeUserList(String InstanceID, String currentuserid, String NodeID, Map paramMap, Connection con) throws Exception {
		
		WorkFlowClient wfc = WorkFlowClient.getInstance();
		List al = new ArrayList();
		EVO vo = new EVO();
		
		vo.setInstanceID(InstanceID);
		vo.setCurrentUserID(currentuserid);
		vo.setNodeID(NodeID);
		if( paramMap != null ) vo.paramMap.putAll(paramMap);
        
        if( con != null ) {
            vo.setConnection(con);
        }
        
        vo = wfc.getNodeUserList(vo);
        
        String multeitFlag = vo.getMulteitFlag();
        
        if( vo.paramMap != null && !vo.paramMap.isEmpty() ) {
			Map hm;
			for( Iterator it = vo.paramMap.keySet().iterator() ; it.hasNext(); ) {
				String key = (String)it.next();
				// Values must be Strings; any other type throws ClassCastException.
				String value = (String)vo.paramMap.get(key);
				hm = new HashMap();
				hm.put("multeitFlag", multeitFlag);
				hm.put("userid", key);
				hm.put("username", value);
				
				al.add(hm);
			}
			
			return al;
		}
		
		return al;
	}
	
	/**
	 * Sends the instance, the user, the node and the caller's parameters to
	 * WorkFlowClient.getAnnounceUserList.
	 */
	public Map getNodeAnnounceUserList(String InstanceID,
			String currentuserid, String NodeID, Map paramMap, Connection con)
			throws Exception {

		WorkFlowClient wfc = WorkFlowClient.getInstance();
		EVO vo = new EVO();
		
		vo.setInstanceID(InstanceID);
		vo.setCurrentUserID(currentuserid);
		vo.setNodeID(NodeID);
		if( paramMap != null ) vo.paramMap.putAll(paramMap);
        
        if( con != null ) {
            vo.setConnection(con);
        }
        
        vo = wfc.getAnnounceUserList(vo);
        
        // Returns the reply EVO's paramMap object itself, not a copy. The caller sees whatever
        // keys the engine left there, and any change the caller makes writes into that map.
        return vo.paramMap;
	}
	
	/**
	 * Builds the request from the instance, node and orgid only. orgid is set even when null, and
	 * entries of the caller's paramMap are not sent.
	 */
	public Map getInstanceNodeUserList(String InstanceID, String NodeID,String orgid, Map paramMap, Connection con) throws Exception {
		
		WorkFlowClient wfc = WorkFlowClient.getInstance();
		Map hm = new HashMap();
		EVO vo = new EVO();
		
		vo.setInstanceID(InstanceID);
		vo.setOrgid(orgid);
		vo.setNodeID(NodeID);
        if( con != null ) {
            vo.setConnection(con);
        }
        
        vo = wfc.getInstanceNodeUserList(vo);
        
        if( vo.paramMap != null && !vo.paramMap.isEmpty() ) {
			for( Iterator it = vo.paramMap.keySet().iterator() ; it.hasNext(); ) {
				String key = (String)it.next();
				// Each entry is copied into a new map, so the result does not share a map with the
				// engine. Every value must be a String or the cast throws.
				String value = (String)vo.paramMap.get(key);
				hm.put(key, value);
			}
			
			return hm;
		}
		
		return hm;
	}


	/**
	 * Reads every comment on the instance through WorkFlowClient.getAllComments. Each returned
	 * CommentVO becomes a row with id, node, node name, user name, time and content.
	 */
	public List getAllComments(String InstanceID, String currentuserid,
			Connection con) throws Exception {
		
		WorkFlowClient wfc = WorkFlowClient.getInstance();
		List al = new ArrayList();
		EVO vo = new EVO();
		CommentVO cvo = new CommentVO();
		
		cvo.setInstanceID(InstanceID);
		cvo.setUserID(currentuserid);
        // The request travels as a CommentVO on the EVO rather than through the EVO's own instance
        // and user fields.
        vo.setCommentVO(cvo);
        
        if( con != null ) {
            vo.setConnection(con);
        }
        
        Vector vect = wfc.getAllComments(vo);
        
        if( vect != null && vect.size() > 0 ){
			for(int i=0;i<vect.size();i++){
				cvo = (CommentVO)vect.elementAt(i);
				Map hm = new HashMap();
				hm.put("commentid", cvo.getCommentID());
				hm.put("nodeid", cvo.getNodeID());
				hm.put("nodename", cvo.getNodeName());
				hm.put("username", cvo.getUserName());
				hm.put("commenttime", cvo.getCommentTime());
				hm.put("commentcontent", cvo.getCommentContent());
				al.add(hm);
			}
			
			return al;
		}
		
		return al;
	}
	
	public String getComment(String InstanceID, String NodeID,
			String currentuserid, Connection con) throws Exception {
		
		return null;
	}
	
	/**
	 * Stores SuggestContent as the comment text for this instance and user through
	 * WorkFlowClient.setComment, and returns the boolean that call gives back.
	 */
	public boolean setComment(String InstanceID, String NodeID,
			String currentuserid, String SuggestContent, String SuggestControl,
			Connection con) throws Exception {
		
		WorkFlowClient wfc = WorkFlowClient.getInstance();
		boolean b = false;
		EVO vo = new EVO();
		CommentVO cvo = new CommentVO();
		
		cvo.setInstanceID(InstanceID);
		// The node id goes onto the CommentVO only when non-empty; otherwise the CommentVO keeps
		// its default node.
		if( NodeID != null && NodeID.length() > 0 ) {
            cvo.setNodeID(NodeID);
        }
		cvo.setUserID(currentuserid);
		cvo.setCommentContent(SuggestContent);
        vo.setCommentVO(cvo);
        
        if( con != null ) {
            vo.setConnection(con);
        }
        
        b = wfc.setComment(vo);
        
        return b;
	}
	
	/**
	 * Reads the instance's history from WfTrack as a Vector of EVOs. Each entry becomes a row with
	 * node, user, start time, method and next-node fields.
	 */
	public List getWorkFlowHistory(String InstanceID, String currentuserid,
			Connection con) throws Exception {
		
		WfTrack wt = WfTrack.getInstance();
		List al = new ArrayList();
		EVO vo = new EVO();
		
		vo.setInstanceID(InstanceID);
		vo.setCurrentUserID(currentuserid);
        
        if( con != null ) {
            vo.setConnection(con);
        }
        
        Vector vect = wt.getWorkFlowHistory(vo);
        
        if( vect != null && vect.size() > 0 ){
			for(int i=0;i<vect.size();i++){
				EVO evotmp = (EVO)vect.elementAt(i);
				Map hm = new HashMap();
				// instanceid comes from the argument, so every row carries the requested id
				// whatever the row EVO holds.
				hm.put("instanceid", InstanceID);
				hm.put("nodeid", evotmp.getNodeID());
				hm.put("nodename", evotmp.getNodeName());
				hm.put("username", evotmp.getUserName());
				hm.put("nodestarttime", evotmp.getNodeStartTime());
				hm.put("method", evotmp.getMethods());
				hm.put("nextnodeid", evotmp.getNextNodeID());
				hm.put("nextnodename", evotmp.getNextNodeName());
				hm.put("nextnodeuser", evotmp.getNextNodeUser());
				
				al.add(hm);
			}
			
			return al;
		}
		
		return al;
	}
	
	/**
	 * Builds a query EVO for WorkList.getUserAllTodoWorkList from the user, an optional workflow
	 * sign and node, and the paging and filter values in paramMap. Each returned EVO is then
	 * turned into a row by setEVO2Map. Only the named keys of paramMap are read; other entries are
	 * not sent.
	 */
	public List getUserTodoWorkList(String currentuserid, String wfsign,
			String NodeID, Map paramMap, Connection con) throws Exception {
		
		WorkListIF wl = WorkList.getInstance();
		List al = new ArrayList();
		EVO vo = new EVO();
		
		vo.setCurrentUserID(currentuserid);
		if( wfsign != null && wfsign.length() > 0 ) {
            vo.setWFSign(wfsign);
        }
		if( NodeID != null && NodeID.length() > 0 ) {
            vo.setNodeID(NodeID);
        }
		
		if( paramMap != null && !paramMap.isEmpty() ) {
			// fromRow and toRow must be Strings holding decimal integers. A non-String value fails
			// the cast with ClassCastException, and text such as "a" fails with
			// NumberFormatException. For example, {fromRow="1", toRow="20"} sets fromRow 1 and
			// toRow 20; an empty string skips the setter.
			if( paramMap.get("fromRow") != null && paramMap.get("fromRow").toString().length() > 0 ) {
				vo.setFromRow( Integer.parseInt((String)paramMap.get("fromRow"), 10) );
			}
			if( paramMap.get("toRow") != null && paramMap.get("toRow").toString().length() > 0 ) {
				vo.setToRow( Integer.parseInt((String)paramMap.get("toRow"), 10) );
			}
			if( paramMap.get("appsign") != null && paramMap.get("appsign").toString().length() > 0 ) {
				vo.setAppSign((String)paramMap.get("appsign"));
			}
			if( paramMap.get("formid") != null && paramMap.get("formid").toString().length() > 0 ) {
				vo.setFormid((String)paramMap.get("formid"));
			}
			// The condition map's entries are merged flat into the EVO's paramMap. So
			// {conditionMap={status="1"}} reaches the engine as paramMap key status, and the
			// conditionMap key itself is not passed.
			if( paramMap.get("conditionMap") != null ) {
				Map hmtmp = (Map)paramMap.get("conditionMap");
				
				if( hmtmp != null && !hmtmp.isEmpty() ) {
		            vo.paramMap.putAll(hmtmp);
				}
			}
		}
        
        if( con != null ) {
            vo.setConnection(con);
        }
        
        Vector vect = wl.getUserAllTodoWorkList(vo);

		if( vect != null && vect.size() > 0 ){
			for(int i=0;i<vect.size();i++){
				EVO evotmp = (EVO)vect.elementAt(i);
				Map hm = new HashMap();
				
				setEVO2Map(hm, evotmp);
				al.add(hm);
			}
			
			return al;
		}
		
		return al;
	}
	
	/**
	 * Same request shape as getUserTodoWorkList, including appsign and formid, sent to
	 * WorkList.getUserAllDoneWorkList. Rows are built by setEVO2Map.
	 */
	public List getUserDoneWorkList(String currentuserid, String wfsign,
			String NodeID, Map paramMap, Connection con) throws Exception {
		
		WorkListIF wl = WorkList.getInstance();
		List al = new ArrayList();
		EVO vo = new EVO();
		
		vo.setCurrentUserID(currentuserid);
		if( wfsign != null && wfsign.length() > 0 ) {
            vo.setWFSign(wfsign);
        }
		if( NodeID != null && NodeID.length() > 0 ) {
            vo.setNodeID(NodeID);
        }
		
		if( paramMap != null && !paramMap.isEmpty() ) {
			if( paramMap.get("fromRow") != null && paramMap.get("fromRow").toString().length() > 0 ) {
				vo.setFromRow( Integer.parseInt((String)paramMap.get("fromRow"), 10) );
			}
			if( paramMap.get("toRow") != null && paramMap.get("toRow").toString().length() > 0 ) {
				vo.setToRow( Integer.parseInt((String)paramMap.get("toRow"), 10) );
			}
			if( paramMap.get("appsign") != null && paramMap.get("appsign").toString().length() > 0 ) {
				vo.setAppSign((String)paramMap.get("appsign"));
			}
			if( paramMap.get("formid") != null && paramMap.get("formid").toString().length() > 0 ) {
				vo.setFormid((String)paramMap.get("formid"));
			}
			if( paramMap.get("conditionMap") != null ) {
				Map hmtmp = (Map)paramMap.get("conditionMap");
				
				if( hmtmp != null && !hmtmp.isEmpty() ) {
		            vo.paramMap.putAll(hmtmp);
				}
			}
		}
        
        if( con != null ) {
            vo.setConnection(con);
        }
        
		Vector vect = wl.getUserAllDoneWorkList(vo);

		if( vect != null && vect.size() > 0 ){
			for(int i=0;i<vect.size();i++){
				EVO evotmp = (EVO)vect.elementAt(i);
				Map hm = new HashMap();
				
				setEVO2Map(hm, evotmp);
				al.add(hm);
			}
			
			return al;
		}
		
		return al;
	}
	
	public List getUserSignInWorkList(String currentuserid, String wfsign,
			String NodeID, Map paramMap, Connection con) throws Exception {
		
		WorkListIF wl = WorkList.getInstance();
		List al = new ArrayList();
		EVO vo = new EVO();
		
		vo.setCurrentUserID(currentuserid);
		if( wfsign != null && wfsign.length() > 0 ) {
            vo.setWFSign(wfsign);
        }
		if( NodeID != null && NodeID.length() > 0 ) {
            vo.setNodeID(NodeID);
        }
		
		if( paramMap != null && !paramMap.isEmpty() ) {
			if( paramMap.get("fromRow") != null && paramMap.get("fromRow").toString().length() > 0 ) {
				vo.setFromRow( Integer.parseInt((String)paramMap.get("fromRow"), 10) );
			}
			if( paramMap.get("toRow") != null && paramMap.get("toRow").toString().length() > 0 ) {
				vo.setToRow( Integer.parseInt((String)paramMap.get("toRow"), 10) );
			}
			if( paramMap.get("conditionMap") != null ) {
				Map hmtmp = (Map)paramMap.get("conditionMap");
				
				if( hmtmp != null && !hmtmp.isEmpty() ) {
		            vo.paramMap.putAll(hmtmp);
				}
			}
		}
        
        if( con != null ) {
            vo.setConnection(con);
        }
        
		Vector vect = wl.getUserAllSignInWorkList(vo);

		if( vect != null && vect.size() > 0 ){
			for(int i=0;i<vect.size();i++){
				EVO evotmp = (EVO)vect.elementAt(i);
				Map hm = new HashMap();
				
				setEVO2Map(hm, evotmp);
				al.add(hm);
			}
			
			return al;
		}
		
		return al;
	}
	
	/**
	 * Same request shape as getUserSignInWorkList, sent to WorkList.getUserAllAvailableWorkList.
	 */
	public List getUserAvailableWorkList(String currentuserid, String wfsign,
			String NodeID, Map paramMap, Connection con) throws Exception {
		
		WorkListIF wl = WorkList.getInstance();
		List al = new ArrayList();
		EVO vo = new EVO();
		
		vo.setCurrentUserID(currentuserid);
		if( wfsign != null && wfsign.length() > 0 ) {
            vo.setWFSign(wfsign);
        }
		if( NodeID != null && NodeID.length() > 0 ) {
            vo.setNodeID(NodeID);
        }
		
		if( paramMap != null && !paramMap.isEmpty() ) {
			if( paramMap.get("fromRow") != null && paramMap.get("fromRow").toString().length() > 0 ) {
				vo.setFromRow( Integer.parseInt((String)paramMap.get("fromRow"), 10) );
			}
			if( paramMap.get("toRow") != null && paramMap.get("toRow").toString().length() > 0 ) {
				vo.setToRow( Integer.parseInt((String)paramMap.get("toRow"), 10) );
			}
			if( paramMap.get("conditionMap") != null ) {
				Map hmtmp = (Map)paramMap.get("conditionMap");
				
				if( hmtmp != null && !hmtmp.isEmpty() ) {
		            vo.paramMap.putAll(hmtmp);
				}
			}
		}
        
        if( con != null ) {
            vo.setConnection(con);
        }
        
		Vector vect = wl.getUserAllAvailableWorkList(vo);

		if( vect != null && vect.size() > 0 ){
			for(int i=0;i<vect.size();i++){
				EVO evotmp = (EVO)vect.elementAt(i);
				Map hm = new HashMap();
				
				setEVO2Map(hm, evotmp);
				al.add(hm);
			}
			
			return al;
		}
		
		return al;
	}
	
	/**
	 * Same request shape as getUserSignInWorkList, sent to WorkList.getExceptionWorkList.
	 */
	public List getExceptionWorkList(String currentuserid, String wfsign,
			String NodeID, Map paramMap, Connection con) throws Exception {
		
		WorkListIF wl = WorkList.getInstance();
		List al = new ArrayList();
		EVO vo = new EVO();
		
		vo.setCurrentUserID(currentuserid);
		if( wfsign != null && wfsign.length() > 0 ) {
            vo.setWFSign(wfsign);
        }
		if( NodeID != null && NodeID.length() > 0 ) {
            vo.setNodeID(NodeID);
        }
		
		if( paramMap != null && !paramMap.isEmpty() ) {
			if( paramMap.get("fromRow") != null && paramMap.get("fromRow").toString().length() > 0 ) {
				vo.setFromRow( Integer.parseInt((String)paramMap.get("fromRow"), 10) );
			}
			if( paramMap.get("toRow") != null && paramMap.get("toRow").toString().length() > 0 ) {
				vo.setToRow( Integer.parseInt((String)paramMap.get("toRow"), 10) );
			}
			if( paramMap.get("conditionMap") != null ) {
				Map hmtmp = (Map)paramMap.get("conditionMap");
				
				if( hmtmp != null && !hmtmp.isEmpty() ) {
		            vo.paramMap.putAll(hmtmp);
				}
			}
		}
        
        if( con != null ) {
            vo.setConnection(con);
        }
        
		Vector vect = wl.getExceptionWorkList(vo);

		if( vect != null && vect.size() > 0 ){
			for(int i=0;i<vect.size();i++){
				EVO evotmp = (EVO)vect.elementAt(i);
				Map hm = new HashMap();
				
				setEVO2Map(hm, evotmp);
				al.add(hm);
			}
			
			return al;
		}
		
		return al;
	}
	
	/**
	 * Same request shape as getUserSignInWorkList, sent to WorkList.getWFStatusEndWorkList.
	 */
	public List getWFStatusEndWorkList(String currentuserid, String wfsign,
			String NodeID, Map paramMap, Connection con) throws Exception {
		
		WorkListIF wl = WorkList.getInstance();
		List al = new ArrayList();
		EVO vo = new EVO();
		
		vo.setCurrentUserID(currentuserid);
		if( wfsign != null && wfsign.length() > 0 ) {
            vo.setWFSign(wfsign);
        }
		if( NodeID != null && NodeID.length() > 0 ) {
            vo.setNodeID(NodeID);
        }
		
		if( paramMap != null && !paramMap.isEmpty() ) {
			if( paramMap.get("fromRow") != null && paramMap.get("fromRow").toString().length() > 0 ) {
				vo.setFromRow( Integer.parseInt((String)paramMap.get("fromRow"), 10) );
			}
			if( paramMap.get("toRow") != null && paramMap.get("toRow").toString().length() > 0 ) {
				vo.setToRow( Integer.parseInt((String)paramMap.get("toRow"), 10) );
			}
			if( paramMap.get("conditionMap") != null ) {
				Map hmtmp = (Map)paramMap.get("conditionMap");
				
				if( hmtmp != null && !hmtmp.isEmpty() ) {
		            vo.paramMap.putAll(hmtmp);
				}
			}
		}
        
        if( con != null ) {
            vo.setConnection(con);
        }
        
		Vector vect = wl.getWFStatusEndWorkList(vo);

		if( vect != null && vect.size() > 0 ){
			for(int i=0;i<vect.size();i++){
				EVO evotmp = (EVO)vect.elementAt(i);
				Map hm = new HashMap();
				
				setEVO2Map(hm, evotmp);
				al.add(hm);
			}
			
			return al;
		}
		
		return al;
	}
	
	/**
	 * Same request shape as getUserSignInWorkList, sent to WorkList.getUserStartupWorkList, with
	 * an extra bDraft filter.
	 */
	public List getUserStartupWorkList(String currentuserid, String wfsign,
			String bDraft, String NodeID, Map paramMap, Connection con) throws Exception {

		WorkListIF wl = WorkList.getInstance();
		List al = new ArrayList();
		EVO vo = new EVO();
		
		vo.setCurrentUserID(currentuserid);
		if( wfsign != null && wfsign.length() > 0 ) {
            vo.setWFSign(wfsign);
        }
		// bDraft becomes the EVO's IsDraft value only when non-empty. This is the same field that
		// wfReturnBack sets to "1".
		if( bDraft != null && bDraft.length() > 0 ) {
            vo.setIsDraft(bDraft);
        }
		if( NodeID != null && NodeID.length() > 0 ) {
            vo.setNodeID(NodeID);
        }
		
		if( paramMap != null && !paramMap.isEmpty() ) {
			if( paramMap.get("fromRow") != null && paramMap.get("fromRow").toString().length() > 0 ) {
				vo.setFromRow( Integer.parseInt((String)paramMap.get("fromRow"), 10) );
			}
			if( paramMap.get("toRow") != null && paramMap.get("toRow").toString().length() > 0 ) {
				vo.setToRow( Integer.parseInt((String)paramMap.get("toRow"), 10) );
			}
			if( paramMap.get("conditionMap") != null ) {
				Map hmtmp = (Map)paramMap.get("conditionMap");
				
				if( hmtmp != null && !hmtmp.isEmpty() ) {
		            vo.paramMap.putAll(hmtmp);
				}
			}
		}
        
        if( con != null ) {
            vo.setConnection(con);
        }
        
		Vector vect = wl.getUserStartupWorkList(vo);

		if( vect != null && vect.size() > 0 ){
			for(int i=0;i<vect.size();i++){
				EVO evotmp = (EVO)vect.elementAt(i);
				Map hm = new HashMap();
				
				setEVO2Map(hm, evotmp);
				al.add(hm);
			}
			
			return al;
		}
		
		return al;
	}
	
	public List getUserReturnBackWorkList(String currentuserid,
			String wfsign, String NodeID, Map paramMap, Connection con)
			throws Exception {
		
		return new ArrayList();
	}
	
	public List getUserCallBackWorkList(String currentuserid,
			String wfsign, String NodeID, Map paramMap, Connection con)
			throws Exception {
		
		return new ArrayList();
	}
	
	/**
	 * Sends only the user and connection, and returns WorkList.StatUserTodo's list as is, without
	 * reshaping rows.
	 */
	public List StatUserTodo(String currentuserid, Connection con) throws Exception {
		
		WorkListIF wl = WorkList.getInstance();
		EVO vo = new EVO();
		
		vo.setCurrentUserID(currentuserid);
        
        if( con != null ) {
            vo.setConnection(con);
        }
        
		return wl.StatUserTodo(vo);
	}
	
	/**
	 * A new WfStatistic is created on each call rather than taken from a shared getInstance. Its
	 * list is returned unchanged.
	 */
	public List StatUserDone(String currentuserid, Connection con) throws Exception {
		
		WfStatistic ws = new WfStatistic();
		EVO vo = new EVO();
		
		vo.setCurrentUserID(currentuserid);
        
        if( con != null ) {
            vo.setConnection(con);
        }
        
		return ws.StatUserDone(vo);
	}
	
	/**
	 * Sends only the user and connection to WfStatistic.StatWFStatusEnd2, and returns that list
	 * unchanged.
	 */
	public List StatUserEnd(String currentuserid, Connection con) throws Exception {
		
		WfStatistic ws = new WfStatistic();
		EVO vo = new EVO();
		
		vo.setCurrentUserID(currentuserid);
        
        if( con != null ) {
            vo.setConnection(con);
        }
        
		return ws.StatWFStatusEnd2(vo);
	}
	
	/**
	 * Sends the user, sysid and orgid to WorkFlowClient.getWFNameList; the caller's paramMap is
	 * not sent. Each returned EVO becomes one row.
	 */
	public List getWFNameList(String currentuserid, String sysid, String orgid,
			Map paramMap, Connection con) throws Exception {
		
		WorkFlowClient wfc = WorkFlowClient.getInstance();
		List al = new ArrayList();
		EVO vo = new EVO();
		
		vo.setCurrentUserID(currentuserid);
		vo.setOrgid(orgid);
		vo.setSysid(sysid);
        
        if( con != null ) {
            vo.setConnection(con);
        }
        
        Vector vect = wfc.getWFNameList(vo);
        
        if( vect != null && vect.size() > 0 ){
			for(int i=0;i<vect.size();i++){
				EVO evotmp = (EVO)vect.elementAt(i);
				Map hm = new HashMap();
				hm.put("wfid", evotmp.getWFID());
				hm.put("wfname", evotmp.getWFName());
				hm.put("wfsign", evotmp.getWFSign());
				// The wfver column is filled from the row's tip field, and formid from its
				// main-form field, so these keys do not match the getter names.
				hm.put("wfver", evotmp.getTip());
				hm.put("appid", evotmp.getAppID());
				hm.put("appname", evotmp.getAppName());
				hm.put("formid", evotmp.getWFMainForm());
				hm.put("wfadmin", evotmp.getWFAdmin());
				hm.put("author", evotmp.getAuthor());
				
				al.add(hm);
			}
			
			return al;
		}
		
		return al;
	}
	
	/**
	 * Returns WorkFlowClient.getWFNodeList's map directly. wfid is set only when non-empty, while
	 * InstanceID is set even when null.
	 */
	public Map getWFNodes(String InstanceID, String wfid, Connection con) throws Exception {
		
		WorkFlowClient wfc = WorkFlowClient.getInstance();
		EVO vo = new EVO();
		
		vo.setInstanceID(InstanceID);
		if( wfid != null && wfid.length() > 0 ) {
            vo.setWFID(wfid);
        }
        
        if( con != null ) {
            vo.setConnection(con);
        }
        
		return wfc.getWFNodeList(vo);
	}
	
	/**
	 * Returns WorkFlowClient.getWFTreatedNodeList's list directly. NodeID is always set; orgid is
	 * set only when non-empty.
	 */
	public List getWFTreatedNodes(String InstanceID, String NodeID,
			String orgid, Connection con) throws Exception {
		
		WorkFlowClient wfc = WorkFlowClient.getInstance();
		EVO vo = new EVO();
		
		vo.setInstanceID(InstanceID);
		vo.setNodeID(NodeID);
		if( orgid != null && orgid.length() > 0 ) {
            vo.setOrgid(orgid);
        }
        
        if( con != null ) {
            vo.setConnection(con);
        }
        
		return wfc.getWFTreatedNodeList(vo);
	}
	
	public Map getWFTreatedUsers(String InstanceID, String orgid, Connection con) throws Exception {
		
		return null;
	}

	/**
	 * Resolves the URL through the FormFactory instance, then its form class, then the form model
	 * for formid. If any step in this chain returns null, the next call throws
	 * NullPointerException.
	 */
	public String getFormUrlByID(String formid) throws Exception {
		
		return( FormFactory.getInstance().getFormClass().getFormModel(formid).getUrl() );
	}
	
	/**
	 * Shared row layout for every work-list query. It copies the workflow, application, node,
	 * author and user fields of one EVO into hm under lowercase keys, then adds the paging values
	 * as text and the row's paramMap. Existing keys in hm are overwritten.
	 */
	private void setEVO2Map(Map hm, EVO vo) {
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
		
		// Paging values come back on each row EVO and are turned into text by String.valueOf. For
		// example, a total row count of 35 is stored as "35".
		hm.put("fromrow", String.valueOf( vo.getFromRow() ));
		hm.put("torow", String.valueOf( vo.getToRow() ));
		hm.put("totalrow", String.valueOf( vo.getTotalRow() ));
		
		// The row EVO's paramMap is stored by reference under the literal key evo.paramMap.
		// Callers reach any extra per-row data the engine attached, and changes they make write
		// into that same map.
		hm.put("evo.paramMap", vo.paramMap);
	}
	

}
