/*
 * Moves workflow instances through their life. It starts an instance from a cached definition,
 * advances it node by node as users finish their work, runs the flow, node and route scripts and
 * extension hooks, and archives or deletes the instance at the end. Live state sits in
 * wf_instance_whole_property and wf_instance_node_property, with one node row per active node or
 * parallel branch; wf_instance_status stacks the parent state while a synchronous sub-flow runs.
 * wfCompleteJob calls submitNextNode or webMultipleSubmit. submitNextNode classifies the target
 * with wfNextNodeSetFlag and dispatches to wfRouterDirect, webControlNodeSubmit or
 * wfEndWFWholeDocSubmit, and these may recurse. Most methods use the caller's Connection and leave
 * the commit to the caller.
 */
package com.obmerex.echain.workflow.engine;

import com.obmerex.echain.db.DbControl;
import com.obmerex.echain.ext.AppExtFactory;
import com.obmerex.echain.jci.JCIEval;
import com.obmerex.echain.log.WfLog;
import com.obmerex.echain.util.DatetimeUtils;
import com.obmerex.echain.util.Field;
import com.obmerex.echain.util.StringUtils;
import com.obmerex.echain.util.UNIDProducer;
import com.obmerex.echain.util.WfPropertyManager;
import com.obmerex.echain.workflow.cache.WFCache;
import com.obmerex.echain.workflow.exception.RunRouteScriptException;
import com.obmerex.echain.workflow.model.VO_wf_node_field_property;
import com.obmerex.echain.workflow.model.VO_wf_node_property;
import com.obmerex.echain.workflow.model.VO_wf_whole_property;
import com.obmerex.emp.core.Context;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import com.obmerex.echain.util.Reflector;
import com.obmerex.echain.workflow.exception.WFException;
import com.obmerex.echain.workflow.model.VO_wf_node_route_property;
import com.obmerex.echain.workflow.exception.InvalidNodeUserException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.StringTokenizer;
import com.obmerex.echain.message.MsgFactory;
import com.obmerex.echain.org.OrgFactory;
import com.obmerex.echain.org.model.UserModel;
import com.obmerex.echain.util.TaskStrategyFactory;
import com.obmerex.echain.ext.Entrust;
import com.obmerex.echain.util.Format;
import com.obmerex.echain.workflow.exception.RunNodeScriptException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import com.obmerex.echain.ext.EncryptFactory;
import com.obmerex.echain.workflow.model.CommentVO;


public class WfEngine {
	
	/**
	 * Starts a new instance. On success it returns an EVO with sign 0 and the InstanceID, the
	 * first NodeID and the form id. It returns sign 1 with a tip when the user is missing or no
	 * flow matches. The flow is chosen in this order: an explicit WFID; then the cached list entry
	 * whose wfsign and sysid equal the request's; then the first active definition whose condition
	 * script accepts vo. The text "null" in WFID counts as missing. The WFID "wffreerouter", or a
	 * request with neither WFID, WFSign nor parameters, hands the whole start to
	 * WfEngineFreeRouter.
	 */
	public EVO initializeWFWholeDocUNID(EVO vo) throws Exception {
		// dst is the entry time. Each return path logs the milliseconds elapsed since then, so a
		// new early return should log the same way to keep the timing lines complete.
		long dst = System.currentTimeMillis();
		String wfid = vo.getWFID();
		String WFSign = vo.getWFSign();
		String CurrentUserID = vo.getCurrentUserID();
		String WFJobName = vo.getJobName();
		String orgid = vo.getOrgid();
		WfLog.log(0,"实例化全局流程属性initializeWFWholeDocUNID()"
				+ ",wfid:" + wfid
				+ ";WFSign:" + WFSign
				+ ";CurrentUserID:" + CurrentUserID
				+ ";orgid:" + orgid
				+ ";InstanceID:"+vo.getInstanceID()
				+ "sysid:"+vo.getSysid());
		// obj is the result handed back. vo is the request, and it is also written to along the
		// way (WFID, WFName, NodeID, InstanceID, formid, sysid, connection) so that the track
		// writer, the extension hooks and the start script all see the resolved values.
		EVO obj = new EVO();
		//检查当前用户是否为空，如为空则返回相应错误信息
		if (CurrentUserID == null || CurrentUserID.equals("")) {
			// Only the current user is checked before any lookup. A missing user ends the call at
			// once with sign 1 and no database work.
			WfLog.paramException(this, "initializeWFWholeDocUNID", vo);
			WfLog.log(0,"执行操作：实例化全局流程属性initializeWFWholeDocUNID(),"
					+ "用时:" + (System.currentTimeMillis() - dst) + "毫秒");
			obj.setSign(1);
			obj.setTip("执行当前操作时出现异常，原因是：您传入的参数不合法！");
			return obj;
		}

		//判断是否只有WFSign
		if(wfid==null||wfid.equals("")||wfid.equals("null")){
			//没有wfid只有WFSign
			if(WFSign!=null&&!WFSign.equals("")){
				//由流程标识找到流程最新版本ID
				Map hm = WFCache.getInstance().getWFList();
				// WFCache.getWFList yields a map of maps; each inner map carries at least
				// "wfsign", "sysid" and "wfid". An empty or absent list means the cache holds
				// nothing, which is reported as its own sign 1 tip rather than as "flow not
				// found".
				if (hm == null || hm.isEmpty()) {
					WfLog.log(4,"无法获取流程缓存对象");
					obj.setSign(1);
					obj.setTip("无法获取流程缓存对象！");
					WfLog.log(0,"执行操作：实例化全局流程属性initializeWFWholeDocUNID(),"
							+ "用时:" + (System.currentTimeMillis() - dst) + "毫秒");
					return obj;
				}
				// The loop stops at the first entry whose wfsign and sysid both match. The
				// request's sysid must therefore be set, because comparing against a null sysid
				// never matches. The id found is written into vo before the shared start code
				// below reads it.
				Iterator it = hm.keySet().iterator();
				String key = "";
				boolean isFind = false;
				while (it.hasNext()) {
					key = (String) it.next();
					Map hmtmp = (Map) hm.get(key);
					// Both inner values are read with toString, so every entry of the list must
					// carry "wfsign" and "sysid".
					if(hmtmp.get("wfsign").toString().equals(WFSign)&&hmtmp.get("sysid").toString().equals(vo.getSysid())){
						wfid = (String)hmtmp.get("wfid");
						vo.setWFID(wfid);
						isFind = true;
						WfLog.log(2,"由流程标识WFSign为:" + WFSign +"找到相应的最新流程ID为:"+wfid);
						break;
					}
				}
				// No entry has this sign for this sysid. The result clears InstanceID so that a
				// caller cannot take a stale id for a started instance.
				if(!isFind){
					WfLog.log(4,"未找到标识为："+WFSign+"的流程！");
					obj.setSign(1);
					obj.setTip("未找到标识为："+WFSign+"的流程！");
					obj.setInstanceID(null);
					WfLog.log(0,"执行操作：实例化全局流程属性initializeWFWholeDocUNID(),"
							+ "用时:" + (System.currentTimeMillis() - dst) + "毫秒");
					return obj;
				}
			}else{//无wfid无WFSign,按传入参数匹配流程
				// With neither WFID nor WFSign, a null or empty paramMap means a free flow. Its
				// result is returned as it is, without the connection handling below.
				if(vo.paramMap==null || vo.paramMap.isEmpty()){
					//自由流程
					WfEngineFreeRouter wefr = new WfEngineFreeRouter();
					obj = wefr.WFNullInitializeUNID(vo);
					return obj;
				}
				// Condition matching walks the whole definition cache. Its values are
				// VO_wf_whole_property objects, not the summary maps used on the WFSign path.
				Map hm = WFCache.getInstance().getWFCacheMap();
				if (hm == null || hm.isEmpty()) {
					WfLog.log(4,"无法获取流程缓存对象");
					obj.setSign(1);
					obj.setTip("无法获取流程缓存对象！");
					WfLog.log(0,"执行操作：实例化全局流程属性initializeWFWholeDocUNID(),"
							+ "用时:" + (System.currentTimeMillis() - dst) + "毫秒");
					return obj;
				}
				Iterator it = hm.keySet().iterator();
				String key = "";
				boolean isFind = false;
				while (it.hasNext()) {
					key = (String) it.next();
					VO_wf_whole_property wwp = (VO_wf_whole_property)hm.get(key);
					// A definition qualifies when four things hold: the request's AppID is empty
					// or equals WFAppID; the definition's WFStatus is "A"; its sysid equals the
					// request's; and WFInitiators is "2". Only then is its WFCondition script
					// evaluated. The first definition whose script returns true is started and the
					// loop stops.
					if ((vo.getAppID()==null||vo.getAppID().equals("")||vo.getAppID().equals(wwp.WFAppID)) && wwp.WFStatus.equals("A")
							&&wwp.sysid.equals(vo.getSysid())&& wwp.WFInitiators.equals("2")) {
						// ISMatchCondition treats an empty condition as a match and rethrows
						// script errors. A broken condition on any candidate therefore aborts the
						// whole start instead of skipping that candidate.
						if(ISMatchCondition(wwp.WFCondition, vo)){
							wfid = wwp.WFID;
							vo.setWFID(wfid);
							isFind =true;
							break;
						}
					}
				}
				if(!isFind){
					WfLog.log(4,"未找到符合条件的流程！");
					obj.setSign(1);
					obj.setTip("未找到符合条件的流程！");
					obj.setInstanceID(null);
					WfLog.log(0,"执行操作：实例化全局流程属性initializeWFWholeDocUNID(),"
							+ "用时:" + (System.currentTimeMillis() - dst) + "毫秒");
					return obj;
				}
			}
		}else if(wfid.equals("wffreerouter")){
			// The reserved id "wffreerouter" is never looked up in the cache; WfEngineFreeRouter
			// builds that instance itself.
			WfEngineFreeRouter wefr = new WfEngineFreeRouter();
			obj = wefr.WFFreeRouterInitializeUNID(vo);
			return obj;
		}
		// From here on the WFID is settled, by the caller or by one of the lookups above, and the
		// shared start code writes the instance row and the first node row.
		String InstanceID = "";
		String NodeID = "";
		WfTrack wt = WfTrack.getInstance();

		DbControl db = DbControl.getInstance();
		Connection cn = null;
		boolean bClose = true;
		OrgClass orgclass = OrgClass.getInstance();
		try {
			// Who owns the connection decides rollback and release. A connection already in vo
			// belongs to the caller (bClose false), and this method neither rolls it back nor
			// frees it. Otherwise a connection is taken from DbControl and stored in vo so the
			// track writer, scripts and hooks share it. The finally block frees it and clears vo's
			// reference.
			if (vo.getConnection() != null) {
				cn = vo.getConnection();
				bClose = false;
			} else {
				cn = db.getConnection();
				vo.setConnection(cn);
			}

			// 由wfid获取流程临时对象(缓存)
			VO_wf_whole_property wwp = WFCache.getInstance().getCacheWFObj(wfid);
			// The definition comes from the cache by id. The first node is the definition's
			// WFFirstNodeDocID, and that node's cached property supplies the name, sign, form and
			// field rights of the first node row.
			vo.setWFName(wwp.WFName);
			vo.setWFSign(wwp.WFSign);
			//获取首节点ID
			NodeID = wwp.WFFirstNodeDocID;
			vo.setNodeID(NodeID);
			// 由nodeid获取节点临时对象(缓存)
			VO_wf_node_property wnp = WFCache.getInstance().getNodeProperty(
					NodeID);

			String WFAppID = wwp.WFAppID;

			String nowtime = DatetimeUtils.getNowDateTimeString();

			// 已传入实例ID则沿用，否则生成新的实例ID
			if (vo.getInstanceID() != null&&vo.getInstanceID().length()>1) {
				// A caller-supplied id longer than one character is kept, which lets a caller fix
				// the instance id in advance. Otherwise UNIDProducer makes a new one, and vo
				// carries it to the track writer and the hooks.
				InstanceID = vo.getInstanceID();
			} else {
				UNIDProducer unid = new UNIDProducer();
				InstanceID = unid.getUNID();
				vo.setInstanceID(InstanceID);
			}

			// The instance form is vo's formid when given, else the definition's main form. The
			// first node uses its own NodeFormID when it has one.
			String WFMainFormID = vo.getFormid();
			if(WFMainFormID==null||WFMainFormID.length()==0){
				WFMainFormID = wwp.WFMainFormID;
				vo.setFormid(WFMainFormID);
			}
			
			// A blank sysid falls back to the definition's, so the rows written below always carry
			// a system id even when the request had none, as in the sub-flow starts made by
			// initializeNextNodeMulti.
			if(vo.getSysid()==null || vo.getSysid().equals("")){
				vo.setSysid(wwp.sysid);
			}
			
			//获取流程扩展类，执行beforeInit
			AppExtFactory.getInstance().getAppExtClass(wfid).beforeInit(vo, null);
			
			// beforeInit has just run with vo, before anything is written, so changes it makes to
			// vo fields read later (customer, exv fields, paramMap) reach the rows. The track
			// writer then creates the instance-level track record and returns the planned end
			// time, which is stored in WFPlanEndTime.
			String WFPlanEndTime = wt
					.wfTrackInitializeUNID(vo, wwp, cn);

			// The default job name is the flow name, two dashes and the current time string, e.g.
			// the flow name followed by "--" and the value from getNowDateTimeString.
			if (WFJobName == null||WFJobName.equals("")||WFJobName.equals("null")) {
				WFJobName = wwp.WFName + "--" + nowtime;
			}

			//业务流水号处理
			String bizseqno = vo.getBizseqno();
			// A missing business sequence number becomes "bizseqno_" plus the instance id; e.g.
			// instance "A1B2" gives "bizseqno_A1B2".
			if(bizseqno==null||bizseqno.equals("")){
				bizseqno ="bizseqno_" + InstanceID;
			}

			// 插入流程实例属性表
			Vector vecRow = new Vector();
			// Optional columns such as custID, custName, MainInstanceID, MainNodeID, clientsign
			// and AppSign are added only when the request holds a value. Empty values are
			// therefore left out of the insert instead of being stored as empty strings.
			vecRow.addElement(new Field("InstanceID", InstanceID));
			vecRow.addElement(new Field("bizseqno", bizseqno));
			if(vo.getCustID()!=null && vo.getCustID().length()>0){
				vecRow.addElement(new Field("custID", vo.getCustID()));
			}
			if(vo.getCustName()!=null && vo.getCustName().length()>0){
				vecRow.addElement(new Field("custName", vo.getCustName()));
			}
			//主流程ID、主流程节点ID
			if(vo.getMainInstanceID()!=null && vo.getMainInstanceID().length()>0){
				vecRow.addElement(new Field("MainInstanceID", vo.getMainInstanceID()));
			}
			if(vo.getMainNodeID()!=null && vo.getMainNodeID().length()>0){
				vecRow.addElement(new Field("MainNodeID", vo.getMainNodeID()));
			}
			// IsWFSet starts at "2", and later steps branch on it. Track records are written for
			// "2" and "5". "3" is sent to the free router by wfCompleteJob. "5" marks a parent
			// waiting on a synchronous sub-flow. "0" makes wfCompleteJob refuse to submit.
			vecRow.addElement(new Field("IsWFSet", "2"));
			if(vo.getClientSign()!=null&&vo.getClientSign().length()>0){
				vecRow.addElement(new Field("clientsign", vo.getClientSign()));
			}
			// WFStatus "0" and BXStatus "0" are the starting values other methods test.
			// getNextNodeList lists routes only while WFStatus is "0" or "5", and return-back and
			// sub-flow actions need BXStatus "0".
			vecRow.addElement(new Field("WFStatus", "0"));
			vecRow.addElement(new Field("BXStatus", "0"));
			vecRow.addElement(new Field("WFID", wfid));
			// Names pass through StringUtils.gb2iso before they are stored, as the first node's
			// name and description do below. initializeNextNode and JumpWF convert node names the
			// same way when they rewrite the node row.
			vecRow.addElement(new Field("WFName", StringUtils.gb2iso(wwp.WFName)));
			vecRow.addElement(new Field("WFSign", wwp.WFSign));
			vecRow.addElement(new Field("WFJobName", StringUtils.gb2iso(WFJobName)));
			vecRow.addElement(new Field("WFStartTime", nowtime));
			vecRow.addElement(new Field("WFPlanEndTime", WFPlanEndTime));
			// The application name and id from vo win whenever they are non-null, even when empty.
			// Only a null falls back to the definition's values.
			vecRow
					.addElement(new Field("WFAppName", (vo.getAppName()==null?StringUtils.gb2iso(wwp.WFAppName):vo.getAppName())));
			vecRow.addElement(new Field("WFAppID", (vo.getAppID()==null?wwp.WFAppID:vo.getAppID())));
			vecRow.addElement(new Field("WFMainFormID", WFMainFormID));
			// Admin and reader settings are resolved into person lists for this organisation at
			// start. WFReaders stores the admins first and then the readers, each part followed by
			// ";".
			String WFAdmin = orgclass.convertPersonsList_str(orgid, wwp.WFAdmin, cn);
			vecRow.addElement(new Field("WFAdmin", WFAdmin));
			 
			vecRow.addElement(new Field("WFReaders", WFAdmin + ";"
					+ orgclass.convertPersonsList_str(orgid, wwp.WFReaders, cn) + ";"));
			vecRow.addElement(new Field("WFAgent", wwp.WFAgent ));
			
			vecRow.addElement(new Field("WFChange", wwp.WFChange));
			vecRow.addElement(new Field("WFAgain", wwp.WFAgain));
			vecRow.addElement(new Field("WFRecall", wwp.WFRecall));
			vecRow.addElement(new Field("WFReturnBack", wwp.WFReturnBack));
			vecRow.addElement(new Field("WFHangup", wwp.WFHangup));
			vecRow.addElement(new Field("WFWake", wwp.WFWake));
			vecRow.addElement(new Field("WFJump", wwp.WFJump));
			vecRow.addElement(new Field("WFUrge", wwp.WFUrge));
			/* 业务字段初始化 */

			vecRow.addElement(new Field("bDraft", "1"));
			// bDraft was set to "1" just above, so a new instance starts as a draft.
			// routeRunscript and JumpWF set it to "0" on the first move, and
			// getNodeControlFormAction offers change, return-back, callback and several other
			// actions only once it is "0".
			vecRow.addElement(new Field("author", CurrentUserID));
			vecRow.addElement(new Field("SPStatus", "0"));
			if(vo.getAppSign()!=null&&vo.getAppSign().length()>1){
				vecRow.addElement(new Field("AppSign", vo.getAppSign()));
			}
			// FlowTrace starts as "WFBEGIN;" plus the first node id. Each routed step appends ";"
			// and the next node id, cut to 1500 characters. getNextNodeList searches this trace to
			// tell whether a node was visited before.
			vecRow.addElement(new Field("FlowTrace", "WFBEGIN"+";"+NodeID));
			vecRow.addElement(new Field("orgid", orgid));
			// Flow variables defined on the definition overwrite same-named entries already in
			// vo.paramMap. A caller therefore cannot preset the value of a defined variable
			// through paramMap.
			if (wwp.hmWFVar != null && wwp.hmWFVar.size() > 0) {
				Iterator it = wwp.hmWFVar.keySet().iterator();
				String key = "";
				String value = "";
				while (it.hasNext()) {
					key = (String) it.next();
					value = (String) wwp.hmWFVar.get(key);
					vo.paramMap.put(key, value);
				}
			}

			// When paramMap holds a Context under "_emp_context", each entry of
			// hmWFVarEMPContextMap names a context key and the flow variable it feeds. The value
			// is copied when the lookup succeeds and is non-null. Failing lookups are swallowed,
			// so a missing context entry does not stop the start.
			if (vo.paramMap != null && vo.paramMap.get("_emp_context") != null) {
				//如果外部传入的参数包含_emp_context,认为是EMP环境调用任务
				Context context = (Context)vo.paramMap.get("_emp_context");
				HashMap hmWFVarEMPContextMap = WFCache.getInstance().getCacheWFObj(wfid).hmWFVarEMPContextMap;
				Iterator it = hmWFVarEMPContextMap.keySet().iterator();
				while(it.hasNext()){
					String key = (String)it.next();
					String s = null;
					try{
						s = (String)context.getDataValue(key);	
					}catch (Exception e){
						s = null;
					}
					if(s!=null){
						vo.paramMap.put((String)hmWFVarEMPContextMap.get(key),s);	
					}
				}
			}
			
			/* 执行流程发起脚本 */
			if (wwp.WFIN != null && wwp.WFIN.trim().length() > 0) {
				// The WFIN text is pasted in as the body of a method "public void invoke(EVO
				// obj)", then compiled and run by JCIEval with vo as obj. It runs after the
				// variables are in paramMap and before formdata is serialised, so values it puts
				// into obj.paramMap are saved with the instance.
				String NodeRunscriptBody = "public void invoke(com.obmerex.echain.workflow.engine.EVO obj) throws Exception{"
						+ wwp.WFIN+"}";
				try {
					JCIEval.getInstance().invoke(NodeRunscriptBody, vo);
				} catch (Exception e) {
					String msg = "【Error】动态执行脚本出现异常\r\n"
						+ NodeRunscriptBody + "\r\n" + e.getMessage();
					// A failing start script aborts the start. The wrapped exception reaches the
					// catch below, which rolls back only when this method owns the connection.
					throw new RunRouteScriptException(msg,e);
				}
			}
            // formdata is the whole paramMap serialised by StringUtils.convertHashMapToStr. The
            // submit, save and routing code later parse it back with convertStrToHashMap, merging
            // new values over it.
            if (vo.paramMap != null && !vo.paramMap.isEmpty() ) {
                vecRow.addElement(new Field("formdata", StringUtils.convertHashMapToStr(vo.paramMap)));
            }
            //额外字段
            if (vo.getExv10() != null && vo.getExv10().trim().length() > 0) {
				// The extra columns exv10 to exv100 are trimmed and written only when non-blank;
				// routeRunscript and wfSaveJob follow the same rule on later updates.
				vecRow.addElement(new Field("exv10", vo.getExv10().trim()));
            }
            if (vo.getExv19() != null && vo.getExv19().trim().length() > 0) {
				vecRow.addElement(new Field("exv19", vo.getExv19().trim()));
            }
            if (vo.getExv32() != null && vo.getExv32().trim().length() > 0) {
				vecRow.addElement(new Field("exv32", vo.getExv32().trim()));
            }
            if (vo.getExv50() != null && vo.getExv50().trim().length() > 0) {
				vecRow.addElement(new Field("exv50", vo.getExv50().trim()));
            }

            if (vo.getExv100() != null && vo.getExv100().trim().length() > 0) {
				vecRow.addElement(new Field("exv100", vo.getExv100().trim()));
            }
			vecRow.addElement(new Field("sysid", vo.getSysid()));
			
			// The instance row is inserted before the node row. wfTrackInitializeFirstUNID then
			// writes the first node's track record on the same connection.
			db.doInsert("wf_instance_whole_property", vecRow, cn);

			/** 以下为track处理 * */
			
			wt.wfTrackInitializeFirstUNID(vo,
					wwp, wnp, cn);

			// A fresh field list for the first node row. It gets PreNodeID "WFBEGIN", NodeNumber
			// "0", the starter as the only current user and IsLastUser "1". When the starter
			// completes the node, wfCompleteJob therefore goes straight to submitNextNode.
			vecRow = new Vector();
			String NodeFormID = wnp.NodeFormID;
			// An empty node form falls back to the main form, which may have been chosen by the
			// caller. That id is also what the result reports as formid.
			if (NodeFormID == null||NodeFormID.equals("")) {
				NodeFormID = WFMainFormID;
			}

			vecRow.addElement(new Field("InstanceID", InstanceID));
			// The predecessor of the first node is the fixed marker "WFBEGIN", which also starts
			// FlowTrace.
			vecRow.addElement(new Field("PreNodeID", "WFBEGIN"));
			vecRow
					.addElement(new Field("PreNodeName", "开始节点"));
			vecRow.addElement(new Field("NodeID", NodeID));
			vecRow.addElement(new Field("NodeName", StringUtils
					.gb2iso(wnp.NodeName)));
			vecRow.addElement(new Field("NodeSign", wnp.NodeSign));
			vecRow.addElement(new Field("NodeStatus", "0"));
			vecRow.addElement(new Field("errtxt", StringUtils
					.gb2iso(wnp.NodeDescription)));
			vecRow.addElement(new Field("NodeNumber", "0"));
			vecRow.addElement(new Field("WFNodeFormID", NodeFormID));

			// NodeActionList joins, with ";", the FieldCode of every field property whose
			// FieldControlType is "A". Each piece is added with a leading ";" that is stripped
			// afterwards; e.g. codes save and submit give ";save;submit" and then "save;submit".
			// getNodeControlFormAction turns each entry into an allowed action.
			String NodeActionList = "";
			Iterator it = wnp.hmNodeFieldProperty.keySet().iterator();
			String key = "";
			while (it.hasNext()) {
				key = (String) it.next();
				VO_wf_node_field_property wnfp = (VO_wf_node_field_property) wnp.hmNodeFieldProperty
						.get(key);
				if (wnfp.FieldControlType.equals("A")) {
					NodeActionList += ";" + wnfp.FieldCode;
				}
			}
			if (NodeActionList.length() > 0) {
				NodeActionList = NodeActionList.substring(1, NodeActionList
						.length());
			}

			vecRow.addElement(new Field("NodeActionList", NodeActionList));

			vecRow.addElement(new Field("NodeRequest", "0"));
			// NodeUserModifyType copies the node's NodeEditControl. getNodeControlFormField reads
			// it back: "0" makes every field editable, "1" makes every field read-only, and other
			// values leave the choice to each field.
			vecRow.addElement(new Field("NodeUserModifyType", wnp.NodeEditControl));
			vecRow.addElement(new Field("NodeRecallSet", "0"));
			vecRow.addElement(new Field("NodeChangeSet", "0"));
			vecRow.addElement(new Field("NodeReturnBackSet", "0"));
			vecRow.addElement(new Field("NodeUseSubWF", "0"));
			vecRow.addElement(new Field("NodeUrgeSet", "0"));
			vecRow.addElement(new Field("NodeAnnounceSet", "0"));

			vecRow.addElement(new Field("NodeStartTime", nowtime));
			vecRow.addElement(new Field("NodeAcceptTime", nowtime));
			vecRow.addElement(new Field("BXFlow", "0"));
			// User lists are stored with a trailing ";". Other methods check membership with
			// StringUtils.isPartOf, using ";" as the separator.
			vecRow.addElement(new Field("CurrentNodeUsers", CurrentUserID + ";"));
			vecRow.addElement(new Field("CurrentNodeUser", CurrentUserID + ";"));
			vecRow.addElement(new Field("CurrentNodeProcessors", ""));
			vecRow.addElement(new Field("originalusers", CurrentUserID));
			vecRow.addElement(new Field("PreProcessorList", ""));
			vecRow.addElement(new Field("AllProcessor", CurrentUserID + ";"));
			// The readers of the first node are the resolved admins followed by the starter, each
			// part ended with ";".
			vecRow.addElement(new Field("AllReadersList", WFAdmin + ";"
					+ CurrentUserID + ";"));
			vecRow.addElement(new Field("AnnounceUser", ""));
			vecRow.addElement(new Field("NodeTransactType", "1"));
			vecRow.addElement(new Field("IsLastUser", "1"));
			vecRow.addElement(new Field("IsProcessed", "0"));
			vecRow.addElement(new Field("NodeOrgID", orgid));
			vecRow.addElement(new Field("IsNextNodeModi", (vo.getIsNextNodeModi()==null?"":vo.getIsNextNodeModi())));

			// The first node row is inserted on the same connection as the instance row and the
			// track records, so all of them commit or roll back together.
			db.doInsert("wf_instance_node_property", vecRow, cn);
			
			//获取流程扩展类，执行afterInit
			AppExtFactory.getInstance().getAppExtClass(wfid).afterInit(vo, null);

			// afterInit has run just above. The request's InstanceID is cleared, so a vo reused
			// for another start gets a fresh id; the new id is reported only through obj.
			vo.setInstanceID(null);
			
			obj.setInstanceID(InstanceID);
			obj.setNodeID(NodeID);
			obj.setFormid(NodeFormID);
			obj.setSign(0);
			obj.setTip("发起流程实例完成，流程名称："+wwp.WFName);
			WfLog.log(2,
					"工作流全局初始化,调用方法initializeWFWholeDocUNID(),当前用户："
							+ CurrentUserID + ",工作流全局属性ID："
							+ wfid + ",所属应用：" + WFAppID);
			// With autocommit off, the connection is committed here whether it was opened here or
			// supplied by the caller. The start is durable once this method returns.
			if(!WfPropertyManager.getInstance().autocommit){
				cn.commit();
			}
			
		} catch (Exception e) {
			// Only a connection opened here is rolled back. A caller's connection is left as it
			// is, and the exception is rethrown for the caller to handle.
			if (cn != null && bClose == true) {
				try {
					if(!WfPropertyManager.getInstance().autocommit){
						WfLog.log(4,"处理过程异常，开始执行回滚");
						cn.rollback();
					}
					
				} catch (Exception ee) {
					WfLog.log(4,"回滚失败,错误信息如下：");
					ee.printStackTrace();
				}
			}

			WfLog.runtimeException(this, "initializeWFWholeDocUNID", e);
			throw e;
		} finally {
			// A connection opened here is always released and vo's reference cleared, even when
			// the start failed.
			if (cn != null && bClose == true) {
				vo.setConnection(null);
				try {
					db.freeConnection(cn);
				} catch (Exception e) {
					WfLog.log(4,"释放当前数据库连接时出现异常");
                    e.printStackTrace();
				}
			}
		}
		WfLog.log(0,"执行操作：实例化全局流程属性initializeWFWholeDocUNID()," + "InstanceID:" + obj.getInstanceID() +";NodeID:"+obj.getNodeID()+";" + "用时:" + (System.currentTimeMillis() - dst) + "毫秒");
		return obj;
	}

    
    /**
     * 提交到下一节点
     */
    public EVO submitNextNode(EVO vo, Connection cn)
    throws Exception {
        // Submits the current node, dispatching on the flag from wfNextNodeSetFlag. 0 (no route)
        // gives sign 1. 1 goes to wfRouterDirect and 9 to webControlNodeSubmit. 8 runs the route
        // scripts and then ends the instance. Any other value gives sign 1. Workflow exceptions
        // may be absorbed by exception routes; every other exception is rethrown.
        EVO obj = new EVO();
        try {
            // wfNextNodeSetFlag may fill vo's NextNodeID and NextNodeName before returning, so the
            // handlers below read the target from vo.
            int wfNextNodeSetFlag = this.wfNextNodeSetFlag(vo, cn);
            if(wfNextNodeSetFlag == 0) {
                //无法找到后续路由
                obj.setSign(1);
                obj.setTip("查找后续路由时出现异常，请检查您的工作流设置是否正常！");
            }
            else if(wfNextNodeSetFlag == 1) {
                obj = this.wfRouterDirect(vo, cn);
            }
            else if(wfNextNodeSetFlag == 9) {
            	obj = this.webControlNodeSubmit(vo, cn);
            }
            else if(wfNextNodeSetFlag == 8) {
                //路由到WFEND，或终点则表示流程到达终点，提交整个单据
                this.routeRunscript(vo, true, cn);
                // The route scripts have just run, before the end handling, so their formdata,
                // SPStatus and job-name updates become part of the archived row.
                obj = this.wfEndWFWholeDocSubmit(vo, cn);
            }
            else {
                obj.setSign(1);
                obj.setTip("未知的异常，请检查您的工作流设置是否正常！");
            }
        }
        catch(Exception e) {
        	// Only WFException subclasses can be handled by routes; any other exception goes
        	// straight back to the caller.
        	if(e instanceof WFException) {//节点出现了WF异常
        	    //查找后面的异常处理节点
        	    Iterator hmkey;
        	    // The node property is taken from vo's user object when wfCompleteJob has set it;
        	    // otherwise it comes from the cache and is stored back into vo.
        	    VO_wf_node_property wnp = (VO_wf_node_property)vo.getUserObject();
                if(wnp == null) {
                    wnp = WFCache.getInstance().getNodeProperty(vo.getNodeID());
                    vo.setUserObject(wnp);
                }
                
                hmkey = wnp.hmNodeRouteProperty.keySet().iterator();
                boolean hasExceptionRoute = false;
                while(hmkey.hasNext()) {
                    String key = (String)hmkey.next();
                    VO_wf_node_route_property wnrp = (VO_wf_node_route_property)wnp.hmNodeRouteProperty.get(key);
                    String NextNodeID = wnrp.NodeRouterNodeID;
                    // A route is an exception route when its target's local id starts with "x".
                    // That holds when the id has no "_" and starts with "x", or when its first "_"
                    // is followed directly by "x". E.g. "wf1_x01" and "x01" qualify; "wf1_a01"
                    // does not.
                    if((NextNodeID.indexOf("_") == -1 && NextNodeID.indexOf("x") == 0) || (NextNodeID.indexOf("_") != -1 && NextNodeID.indexOf("_") == NextNodeID.indexOf("_x"))) {
                        //此节点为异常处理节点
                        String appsign = wnrp.AppSign;
                        // An exception route without an AppSign handles nothing and is skipped.
                        if(appsign == null || "".equals(appsign)) {
                            continue;
                        }
                        // exceptionName comes from Class.toString, so it reads "class " followed
                        // by the fully qualified name.
                        String exceptionName = e.getClass().toString();
                        // AppSign selects the exceptions a route handles. "Exception" takes any of
                        // them. Otherwise AppSign must equal exceptionName exactly, or the simple
                        // class name after the last ".". E.g. AppSign "RunRouteScriptException"
                        // matches that class.
                        if("Exception".equals(appsign) || exceptionName.equals(appsign) || exceptionName.substring(exceptionName.lastIndexOf(".") + 1).equals(appsign)) {
                            //此为异常处理节点
                            VO_wf_node_property wnp1 = WFCache.getInstance().getNodeProperty(NextNodeID);
                            
            	                // Each matching handler node runs its configured class method and
            	                // then its script. Failures of either are only logged, and every
            	                // matching route runs, not just the first one.
            	                String NodeClassName1 = wnp1.ClassName;
            	    	    	String NodeMethod1 = wnp1.Method;
            	    	    	String NodeRunscript = wnp1.NodeRunscript;

        		                if(NodeRunscript == null) {
        		                    NodeRunscript = "";
        		                }
        		                
        		                //执行节点配置的类方法
        		                if(NodeClassName1 != null && !NodeClassName1.equals("") && NodeMethod1 != null && !NodeMethod1.equals("")) {
            						try {
                			                Reflector.dynamicInvoke(NodeClassName1, NodeMethod1, vo);
            						}
                			        catch(Exception e1) {
                			        	WfLog.log(4, "【Error】执行节点运行的脚本时出现错误");
            						}
        		                }
        		                
        		                //执行节点配置的脚本
        		                if(NodeRunscript != null && !NodeRunscript.equals("")) {
        		                	String NodeRunscriptBody = "public void invoke(com.obmerex.echain.workflow.engine.EVO obj) throws Exception{" + NodeRunscript + "}";
        		                    try {
        		                        JCIEval.getInstance().invoke(NodeRunscriptBody, vo);
        		                    }
        		                    catch(Exception e1) {
        		                        WfLog.log(4, "【Error】动态执行脚本出现异常");
        		                        WfLog.log(4, NodeRunscriptBody);
        		                    }
        		                }
        		
        		                hasExceptionRoute = true;
                        }
                    }
                }
                
                // When at least one handler ran, the submission is reported as sign 2 with
                // placeholder next-node fields. Without a handler the original exception is
                // rethrown.
                if(hasExceptionRoute) {
                    obj.setSign(2);
                    if(obj.getTip() == null || "".equals(obj.getTip()))
                        obj.setTip("发生异常，但找到了异常处理节点进行处理!");
                    obj.setNextNodeID("异常处理");
                    obj.setNextNodeName("异常处理");
                    obj.setNextNodeUser("异常处理");
                }
                else {
                    throw e;
                }
        	}
        	else {
        	    throw e;
        	}
        }
        
        return obj;
    }
    
	/**
	 * 设置标识方便下步处理
	 * @return int 状态
	 */
	private int wfNextNodeSetFlag(EVO vo, Connection cn)
	throws Exception
    {

        // Classifies the submission, and may fill vo's NextNodeID and NextNodeName. 8 ends the
        // instance. 9 sends it to webControlNodeSubmit. 1 is an ordinary or concurrent move
        // through wfRouterDirect. 0 means there is no outgoing route. A node's kind is read from
        // the character after the first "_" of its id ('e', 'a' or 'c'); for any other id the
        // cached NodeType "E" or "C" decides.
        String NextNodeID = vo.getNextNodeID();
        //NextNodeID是WFEND,返回状态8，没有警告
        if(NextNodeID != null && NextNodeID.equals("WFEND")) {
            // "WFEND" as target ends the instance without any route lookup.
            return 8;
        }
        
        try {
            // No target was chosen, so the decision comes from the current node's routes. The text
            // "null" counts as no target.
            if(NextNodeID == null || NextNodeID.equals("") || NextNodeID.equals("null")) {
                //没有设置路由
                VO_wf_node_property wnp = (VO_wf_node_property)vo.getUserObject();
                // The node property cached on vo is reused when present, otherwise it is fetched
                // by vo's NodeID and kept on vo.
                if(wnp == null) {
                    wnp = WFCache.getInstance().getNodeProperty(vo.getNodeID());
                    vo.setUserObject(wnp);
                }
                HashMap hm = wnp.hmNodeRouteProperty;
                // Several routes. Only a node whose id has 'c' after its first "_" picks a route
                // itself. Any other node returns 1 with NextNodeID still empty, and wfRouterDirect
                // then picks a target through getNextNodeList.
                if(hm.size() > 1) {
                    //有多个路由，判断是不是自动节点，自动节点，通过调用获取下一节点列表search判断符合条件的路由，有多个的时候选择其一；1个时通过此方法自动跳转下去。
                    String NodeID = vo.getNodeID();
                    // Ids of three characters or fewer are not inspected. For an id without "_",
                    // indexOf gives -1, so the first character is read; e.g. "c001" counts as such
                    // a node.
                    if (NodeID != null && NodeID.length() > 3) {
                        char nodetype = NodeID.charAt(NodeID.indexOf("_") + 1);
                        if (nodetype == 'c') {
                            WfLog.log(2, "【INFO】自动节点后续存在" + hm.size() + "个路由，执行判断符合条件的路由");
                            // getNextNodeList reads the node from vo, so the node id is set to the
                            // cached node's id for the call and restored afterwards. While testing
                            // conditions that call can leave a candidate's user list in vo's
                            // NextNodeUser, so NextNodeUser is cleared and wfRouterDirect computes
                            // users for the route actually chosen.
                            String NodeIDtmp = vo.getNodeID();
                            vo.setNodeID(wnp.NodeID);
                            EVO evotmp = this.getNextNodeList(vo, cn);//计算要返回的路由
                            vo.setNextNodeUser("");
                            vo.setNodeID(NodeIDtmp);

                            WfLog.log(2, "【INFO】计算返回符合条件的路由数:"+evotmp.paramMap.size());
                            // A sign of 1 from getNextNodeList means the user is not a current
                            // handler, which is treated like finding no route.
                            if(evotmp.getSign() != 1) {
                                if (evotmp.paramMap.size() >= 1) {
                                    // With several matching routes the first key of the result map
                                    // is taken. The map is a HashMap, so the choice follows its
                                    // iteration order. This case always yields 1.
                                    if(evotmp.paramMap.size() > 1) {//多个路由，返回多个路由后，选择其一
                                        Iterator it = evotmp.paramMap.keySet().iterator();
                                        if(it.hasNext()) {
                                            NextNodeID = (String)it.next();
                                            HashMap nodeMap = (HashMap)evotmp.paramMap.get(NextNodeID);
                                            vo.setNextNodeID(NextNodeID);
                                            String NextNodeName = (String)nodeMap.get("routename");
                                            if(NextNodeName == null || NextNodeName.equals(""))
                                            	NextNodeName = (String)nodeMap.get("nodename");
                                            vo.setNextNodeName(NextNodeName);
                                            WfLog.log(2, "【INFO】多个路由中选其一，NextNodeID=" + NextNodeID + ";NextNodeName=" + NextNodeName);
                                        }

                                        return 1;
                                    }
                                    else if (evotmp.paramMap.size() == 1) {//单个路由，默认此路由
                                        Iterator it = evotmp.paramMap.keySet().iterator();
                                        if(it.hasNext()) {
                                            NextNodeID = (String)it.next();
                                            HashMap nodeMap = (HashMap)evotmp.paramMap.get(NextNodeID);
                                            vo.setNextNodeID(NextNodeID);
                                            String NextNodeName = (String)nodeMap.get("routename");
                                            if(NextNodeName == null || NextNodeName.equals(""))
                                            	NextNodeName = (String)nodeMap.get("nodename");
                                            vo.setNextNodeName(NextNodeName);
                                            WfLog.log(2, "【INFO】单个路由，NextNodeID=" + NextNodeID + ";NextNodeName=" + NextNodeName);

                                            // With a single match the target's kind decides: 'e'
                                            // ends, 'a' is ordinary, 'c' goes to
                                            // webControlNodeSubmit, and any other id is looked up
                                            // for NodeType "E" or "C". E.g. "wf1_e01" gives 8
                                            // without a cache lookup.
                                            char nextnodetype = NextNodeID.charAt(NextNodeID.indexOf("_") + 1);
                                            if (nextnodetype == 'e') {
                                                return 8;
                                            }
                                            else if (nextnodetype == 'a') {
                                                return 1;
                                            }
                                            else if (nextnodetype == 'c') {
                                                return 9;
                                            }
                                            else {
                                                VO_wf_node_property wnp1 = WFCache.getInstance().getNodeProperty(NextNodeID);
                                                if (wnp1.NodeType.equals("E")) {
                                                    return 8;
                                                }
                                                else if (wnp1.NodeType.equals("C")) {
                                                    return 9;
                                                }
                                                else {
                                                    return 1;
                                                }
                                            }
                                        }

                                        return 1;
                                    }
                                }
                                else {//没有路由
                                    // No usable route. The sign and tip are left on vo, and
                                    // control falls through to the final return of 1, so
                                    // wfRouterDirect runs next and reports its own failure.
                                    vo.setSign(1);
                                    vo.setTip("无法获取下一节点信息");
                                }
                            }
                            else {//没有路由，提示错误
                                vo.setSign(1);
                                vo.setTip("无法获取下一节点信息");
                            }
                        }
                        else {
                        	return 1;
                        }
                    }
                    else {
                    	return 1;
                    }
                    
                    return 1;
                }
                else if(hm.size() == 1) {
                    // Exactly one route. The node's default route property supplies the target,
                    // which is stored in vo. The route's own NodeType then decides: "E" ends, "C"
                    // goes to webControlNodeSubmit, and anything else is ordinary. A node with no
                    // routes at all falls through to the return of 0.
                    VO_wf_node_route_property wnrp = wnp.getDefaultRouteProperty();
                    vo.setNextNodeID(wnrp.NodeRouterNodeID);
                    if(wnrp.NodeType.equals("E")) {
                        return 8;
                    }
                    else if(wnrp.NodeType.equals("C")) {
                        return 9;
                    }
                    else {
                        return 1;
                    }
                }
                else {
                    //说明无下后处理路由
                    return 0;
                }
            }
            
            //NextNodeID是个路由对象的ID
            else if(NextNodeID.lastIndexOf("@") != -1) {
                // A target containing "@" lists several concurrent nodes. wfRouterDirect splits it
                // and creates one branch row per node.
                return 1;
            }
            
            //根据节点类型判断
            char nodetype = NextNodeID.charAt(NextNodeID.indexOf("_") + 1);
            // An explicit single target is classified the same way as a computed one. An id whose
            // kind character is none of 'e', 'a' or 'c' is looked up in the cache for its
            // NodeType.
            if(nodetype == 'e') {
                return 8;
            }
            else if(nodetype == 'a') {
                return 1;
            }
            else if(nodetype == 'c') {
                return 9;
            }
            else {
                VO_wf_node_property wnp = WFCache.getInstance().getNodeProperty(NextNodeID);
                if(wnp.NodeType.equals("E")) {
                    return 8;
                }
                else if(wnp.NodeType.equals("C")) {
                    return 9;
                }
                else {
                    return 1;
                }
            }
        }
        catch(Exception e) {
            // Any failure is logged with the method name and rethrown unchanged to submitNextNode.
            WfLog.runtimeException(this, "wfNextNodeSetFlag", e);
            throw e;
        }
    }

	/**
	 * Runs a parameterised query and returns every row as a Vector of column values read with
	 * getString, in select order. Parameters are bound as strings in array order. The result set
	 * and statement are closed even when reading fails. An empty result gives an empty Vector,
	 * never null.
	 */
	private Vector queryRows(String sql,String[] params,Connection cn)throws SQLException{
		Vector rows=new Vector();
		PreparedStatement ps=cn.prepareStatement(sql);
		try{
			for(int i=0;i<params.length;i++){
				ps.setString(i+1,params[i]);
			}
			ResultSet rs=ps.executeQuery();
			try{
				// The column count comes from the result metadata, so each row Vector holds
				// exactly the selected columns.
				int cols=rs.getMetaData().getColumnCount();
				while(rs.next()){
					Vector row=new Vector();
					for(int c=1;c<=cols;c++){
						row.addElement(rs.getString(c));
					}
					rows.addElement(row);
				}
			}finally{
				rs.close();
			}
		}finally{
			ps.close();
		}
		return rows;
	}

	/**
	 * Runs a parameterised update with string parameters and returns the affected row count; the
	 * statement is closed in every case.
	 */
	private int executeStatement(String sql,String[] params,Connection cn)throws SQLException{
		PreparedStatement ps=cn.prepareStatement(sql);
		try{
			for(int i=0;i<params.length;i++){
				ps.setString(i+1,params[i]);
			}
			return ps.executeUpdate();
		}finally{
			ps.close();
		}
	}

	/**
	 * description:在NodeUsersCompute使用"运算"，NextNodeID使用"直达"，NextNodeUser使用"直接"
	 * 都存在的情况下
	 * @return EVO 由该对象获取提交办理后的返回信息
	 */
	private EVO wfRouterDirect(EVO vo,Connection cn)throws Exception{
		// Moves the instance along ordinary routes. It settles the target, computing it through
		// getNextNodeList when absent, and the target's users, computing them from the node's user
		// settings when absent. It then runs the node and route scripts. After that it ends the
		// instance, rewrites the current node row into the next node through initializeNextNode,
		// or, for an "@"-joined target, splits the row into parallel branch rows. Returns sign 0
		// on success and sign 1 when no target can be found.
		EVO obj=new EVO();
		//起始值初始化
		String InstanceID=vo.getInstanceID();
		String NodeID=vo.getNodeID();
		String NextNodeID=vo.getNextNodeID();
		vo.getRoleid();
		String NextNodeName="";
		String NextNodeUser=vo.getNextNodeUser();
		String CurrentUserID=vo.getCurrentUserID();
		vo.getOrgid();
		String depid=vo.getDepid();
		DbControl db=DbControl.getInstance();
		String NextNodeType="";
		//若vo中未传入下一节点NextNodeID，则通过路由条件设置中的顺序值出累下一节点
		if(NextNodeID==null||NextNodeID.equals("")||NextNodeID.equals("null")){
			// getNextNodeList lists the candidate targets of the current node. A sign of 1 (the
			// user is not a current handler) or an empty list stops the submission here.
			EVO evotmp=this.getNextNodeList(vo,cn);
			if(evotmp.getSign()==1||evotmp.paramMap.size()<1){
				obj.setSign(1);
				obj.setTip("无法获取下一节点信息");
				return obj;
			}
			// A user list suggested by getNextNodeList is used when the caller gave none;
			// getNextNodeList sets one only when a node after next was preset.
			if(NextNodeUser==null||NextNodeUser.length()==0){
				if(evotmp.getNextNodeUser()!=null&&evotmp.getNextNodeUser().length()>0){
					NextNodeUser=evotmp.getNextNodeUser();
					vo.setNextNodeUser(NextNodeUser);
				}
			}
			// The first entry of the candidate map is taken. Its route name is preferred as
			// display name, with the node name as fallback.
			Iterator it=evotmp.paramMap.keySet().iterator();
			if(it.hasNext()){
				NextNodeID=(String)it.next();
				HashMap nodeMap=(HashMap)evotmp.paramMap.get(NextNodeID);
				NextNodeType=(String)nodeMap.get("nodetype");
				NextNodeName=(String)nodeMap.get("routename");
				if(NextNodeName==null||NextNodeName.equals(""))
					NextNodeName=(String)nodeMap.get("nodename");
			}
			vo.setNextNodeID(NextNodeID);
			vo.setNextNodeName(NextNodeName);
			// For an end target with no users the user list becomes "WFEND". The single-target
			// branch below treats that as ending the instance.
			if(NextNodeType.equals("E")&&(NextNodeUser==null||NextNodeUser.equals(""))){
				NextNodeUser="WFEND";
				vo.setNextNodeUser(NextNodeUser);
			}
		}
		
		if(!NextNodeID.equals("WFEND")&&(NextNodeUser==null||NextNodeUser.equals("")||NextNodeUser.equals("null"))){			
			/**
			 * 下一节点办理人未指定
			 * 1、NextNodeUser字段为空
			 * 2、用户未选择下一节点用户
			 * 按下一节点依次取办理人，如果下一节点为并发则用@结合
			 */
			String[] NextNodeIDList=StringUtils.split(NextNodeID,"@");
				// The user string is rebuilt from scratch, one "@"-part per target, in the same
				// order as the targets.
				NextNodeUser="";
				for(int k=0;k<NextNodeIDList.length;k++){
					VO_wf_node_property wnp2=WFCache.getInstance().getNodeProperty(NextNodeIDList[k]);
					String NodeUsersAssign=wnp2.NodeUsersAssign;//办理人分配方式
					String NodeUsersList=wnp2.NodeUsersList;//参与处理机构列表（可直接参与办理和会签参与机构）
					String NodeUsersCompute=wnp2.NodeUsersCompute;//办理人预处理表达式
					String RepeaterSign=wnp2.RepeaterSign;//重复处理标识
					boolean nouser=true;
					// RepeaterSign "0" reuses the handler recorded for that node earlier in this
					// instance. The first wf_node_record row found is taken and written as "U."
					// plus the trimmed user id.
					if(RepeaterSign!=null&&RepeaterSign.equals("0")){
						//在wf_node_record表中查询该节点的处理用户
						String SqlStr="select CurrentNodeUser from wf_node_record where InstanceID=? and NodeID=?";
						Vector vecData=queryRows(SqlStr,new String[]{InstanceID,NextNodeIDList[k]},cn);
						if(vecData!=null&&vecData.size()>0){
							Vector vecRow=(Vector)vecData.elementAt(0);
							NextNodeUser+=new StringBuilder("@U.").append(((String)vecRow.elementAt(0)).trim()).toString();//e.g. @U.001
							nouser=false;
						}
					}
					if(nouser){
						OrgClass orgclass=OrgClass.getInstance();
						// Otherwise the node's user list and its compute expression are resolved
						// through OrgClass. A given department then narrows the result to its
						// members by intersecting the two lists.
						NodeUsersList=orgclass.convertPersonsList_str(vo, NodeUsersList,NodeUsersCompute,cn);
						
						//将机构ID=depid的用户和NodeUsersList中取交集作为办理人机构。使组织与角色交叉，得到用户列表
						if(depid!=null&&!depid.equals("")&&!depid.equals("null")){
							String userlist=orgclass.convertPersonsList_str(vo, new StringBuilder("D.").append(depid).toString(), "0", cn);
							NodeUsersList=StringUtils.getSameElement(NodeUsersList,userlist,";");
						}
						
						// When several candidates remain, the WFType of the cached definition may
						// exclude people. "1" removes everyone who already processed the instance
						// and the current user. "2" removes the current user and everyone recorded
						// on other nodes of this instance.
						if(NodeUsersList!=null&&NodeUsersList.indexOf(";")!=-1){
							String wftype=WFCache.getInstance().getCacheWFObj(NodeID).WFType;
							if(wftype!=null&&wftype.equals("1")){
								//排除已办理用户和当前用户
								String AllProcessor=new StringBuilder(String.valueOf(vo.getAllProcessor())).append(";").append(CurrentUserID).toString();
								String[] strlist=AllProcessor.split(";");
								AllProcessor="";
								for(int i=0;i<strlist.length;i++){
									AllProcessor +=new StringBuilder(";U.").append(strlist[i]).toString();
								}
								if(AllProcessor.length()>1){
									AllProcessor=AllProcessor.substring(1);
									NodeUsersList=StringUtils.delSameElement(NodeUsersList,AllProcessor,";");
								}
							}else if(wftype!=null&&wftype.equals("2")){
								//选择与其他节点不同的用户，不选择当前用户和其他节点的用户
								String AllProcessor=new StringBuilder("U.").append(CurrentUserID).toString();
								String SqlStr="select CurrentNodeUser from wf_node_record where InstanceID=? and NodeID<>?";
								Vector vecData=queryRows(SqlStr,new String[]{InstanceID,NextNodeIDList[k]},cn);
								for(int i=0;i<vecData.size();i++){
									Vector vecRow=(Vector)vecData.elementAt(i);
									AllProcessor+=new StringBuilder(";U.").append((String)vecRow.elementAt(0)).toString();
								}
								NodeUsersList=StringUtils.delSameElement(NodeUsersList,AllProcessor,";");
							}
						}									
						
						// NodeUsersAssign "2" hands the node to every candidate and sets vo's
						// methods to "1". Any other value takes only the first candidate, or the
						// single one.
						if(NodeUsersAssign!=null&&NodeUsersAssign.equals("2")){//广播模式
							NextNodeUser+=new StringBuilder("@").append(NodeUsersList).toString();
							vo.setMethods("1");
						}else{
							//单接受人－默认选第一个
							if(NodeUsersList.indexOf(";")!=-1){
								NextNodeUser+=new StringBuilder("@").append(StringUtils.getFirstElement(NodeUsersList,";")).toString();
							}else{//单一用户
								NextNodeUser+=new StringBuilder("@").append(NodeUsersList).toString();
							}
						}
					}
				}
				// Strips the leading "@" left by the loop; an empty result stays empty.
				if(NextNodeUser.length()>0){
					NextNodeUser=NextNodeUser.substring(1);
				}
				vo.setNextNodeUser(NextNodeUser);
			}
		// When no display name was found, one is built from the cached name of each "@"-part,
		// joined by "|". Ids ending in "WFEND" are shown with the end label.
		if(NextNodeName==null||NextNodeName.equals("")){
			StringTokenizer st=new StringTokenizer(NextNodeID,"@");
			while(st.hasMoreElements()){
				String tmps=(String)st.nextElement();
				if(tmps!=null&&tmps.endsWith("WFEND")){
					NextNodeName+="|结束";
					continue;
				}
				VO_wf_node_property wnp2=WFCache.getInstance().getNodeProperty(tmps);
				NextNodeName+=(new StringBuilder("|").append(wnp2.NodeName).toString());
			}
			if(NextNodeName.length()>0)NextNodeName=NextNodeName.substring(1);
			vo.setNextNodeName(NextNodeName);
		}
		obj.setNextNodeID(NextNodeID);
		obj.setNextNodeName(NextNodeName);
		obj.setNextNodeUser(NextNodeUser);
		
		// k is the number of "@"-separated targets. 1 means a single move; 2 or more means
		// parallel branches.
		int k=StringUtils.getElementsNUM(NextNodeID, "@");
		OrgClass orgclass=OrgClass.getInstance();
		try{
			if(k==1){                //单个下节点路由            
				// The current node's and the route's scripts run first, so the end check and user
				// resolution below see the values they set, including vo's WFID.
				this.routeRunscript(vo, true,cn);
				// The instance ends when the target starts with the flow id followed by "_e",
				// equals "WFEND", or has "WFEND" as its user list.
				if(NextNodeID.startsWith(new StringBuilder(String.valueOf(vo.getWFID())).append("_e").toString())||NextNodeID.equals("WFEND")||vo.getNextNodeUser().equals("WFEND")){
					obj=this.wfEndWFWholeDocSubmit(vo, cn);
					return obj;
				}
				//下一节点未确定代理关系
				Vector vTmp=orgclass.getPersonsList(vo.getOrgid(), vo.getNextNodeUser(), InstanceID, CurrentUserID,vo.paramMap,cn);
				// getPersonsList returns the delivery method at index 0 and the resolved user ids
				// at index 1. A short result or blank users throws InvalidNodeUserException before
				// any node row changes.
				if(vTmp.size()<2||((String)vTmp.elementAt(1)).trim().equals("")){
					WfLog.log(2,new StringBuilder("无法读取下一节点用户，orgid=").append(vo.getOrgid()).append(";WFID=").append(vo.getWFID()).append(";NodeID=").append(NodeID).append(";NextNodeID=").append(NextNodeID).append("NextNodeUser=").append(vo.getNextNodeUser()).append(";InstanceID=").append(InstanceID).append(";CurrentUserID=").append(CurrentUserID).toString());
					throw new InvalidNodeUserException("无法读取下一节点用户");
				}
				// A method chosen earlier is kept (a broadcast set "1" above); otherwise the
				// method returned by getPersonsList is used.
				if(vo.getMethods()==null||vo.getMethods().equals(""))
					vo.setMethods((String)vTmp.elementAt(0));
				vo.setNextNodeUser((String)vTmp.elementAt(1));
				//确定有下一节点接受用户，进行办理
		
				vo=getVicar(vo,cn);
				// getVicar has just applied delegations to the users. initializeNextNode now turns
				// the current node row into the next node's row, and its form and notice flag are
				// passed back to the caller.
				this.initializeNextNode(vo, cn);
				obj.setFormid(vo.getFormid());
				obj.setSendSMSSign(vo.getSendSMSSign());
				obj.setNextNodeUser(vo.getNextNodeUser());
				obj.setSign(0);
				obj.setTip("节点提交成功");
				return obj;
			}
			else if(k>=2){ //多个下一节点并发
				//并发情况下
				//更新表wf_instance_whole属性性
				//1、离开节点当前层ID（如NodeID=N00201 ------在wf_instance_node_property中保存路由信息（下一层以@分割）会在读取路由信息中所获得
				//   NextNodeID=N00202@N00203 ----该节点中以BXFlow=1,2,3依次保存下去
				//2、去掉当前节点信息
				executeStatement("update wf_instance_whole_property set BXStatus=? where InstanceID=?",new String[]{"1",InstanceID},cn);
				
				// Parallel split. BXStatus "1" has just been set on the instance. The current node
				// row supplies its name, form, branch path BXFlow, accept time and node
				// organisation; the row must exist, or elementAt(0) fails.
				String SqlStr="select NodeName,WFNodeFormID,BXFlow,NodeAcceptTime,nodeorgid from wf_instance_node_property where InstanceID=? and NodeID=?";
				Vector vecData=queryRows(SqlStr,new String[]{InstanceID,NodeID},cn);
				Vector vecRow=(Vector)vecData.elementAt(0);
				String NodeName=(String)vecRow.elementAt(0);
				obj.setFormid((String)vecRow.elementAt(1));
				String BXFlow=(String)vecRow.elementAt(2);
				String nodeorgid=(String)vecRow.elementAt(4);
				String BXFlowNew="";
				// The current node's track record is closed once for all branches, when IsWFSet is
				// "2" or "5".
				if(vo.getIsWFSet().equals("2")||vo.getIsWFSet().equals("5")){
					WfTrack wt=WfTrack.getInstance();
					EVO votmp=new EVO();
					votmp.setInstanceID(InstanceID);
					votmp.setNodeID(NodeID);
					votmp.setNodeName(NodeName);
					votmp.setCurrentUserID(CurrentUserID);
					votmp.setNextNodeUser(NextNodeUser);
					votmp.setTip("完成当前节点办理");
					votmp.setOrgid(vo.getOrgid());
					votmp.setNodeAcceptTime((String)vecRow.elementAt(3));
					wt.wfTrackNodeRecordEnd(votmp, true,cn);//置办理结束	
				}
					
				// Targets and user groups are paired by position, so the user string needs one
				// "@"-part per target.
				String[] NextNodeIDList=StringUtils.split(NextNodeID,"@");
				String[] NextNodeUserList=StringUtils.split(NextNodeUser,"@");
				// Node scripts run only with the first branch; route scripts run with every
				// branch.
				boolean runNodeScript=true;
				for(int i=0; i<NextNodeIDList.length;i++){
					// Each branch's users are resolved separately through getPersonsList, and its
					// method replaces whatever the previous branch left on vo.
					Vector vTmp=orgclass.getPersonsList(vo.getOrgid(), NextNodeUserList[i], InstanceID, CurrentUserID,vo.paramMap,cn);//获取代理关系
					vo.setNextNodeID(NextNodeIDList[i]);
					vo.setMethods((String)vTmp.elementAt(0));
					vo.setNextNodeUser((String)vTmp.elementAt(1));
					// Users starting with "T." keep the source node's organisation and skip
					// delegation. All other users pass through getVicar.
					if(vo.getNextNodeUser()!=null&&vo.getNextNodeUser().startsWith("T.")){
						vo.setNodeorgid(nodeorgid);
					}else{
						vo=getVicar(vo,cn);//对获取的下节点用户代理处理
					}
					this.routeRunscript(vo, runNodeScript,cn);
					runNodeScript=false;
					// Branch paths nest. From an empty or "0" path the branches are "1", "2" and
					// so on; from path "2" they are "2-1", "2-2". webControlNodeSubmit and
					// delParallelNodeInstance read these paths to find sibling branches.
					if(BXFlow==null||BXFlow.equals("")||BXFlow.equals("0"))
						BXFlowNew=String.valueOf(i+1);
					else
						BXFlowNew=new StringBuilder(String.valueOf(BXFlow)).append("-").append(String.valueOf(i+1)).toString();
					// initializeNextNodeMulti inserts a new node row for this branch instead of
					// updating the current one.
					this.initializeNextNodeMulti(BXFlowNew, vo, cn);
					vo.setNodeorgid("");//nodeorgid is special ; must be "" after one
				}
				//处理流程后，删除节点相关信息．
				executeStatement("delete from wf_instance_node_property where InstanceID=? and NodeID=? and BXFlow=?",new String[]{InstanceID,NodeID,String.valueOf(BXFlow)},cn);
			}
			// The original row, matched by instance, node and old branch path, was deleted just
			// above, so only the branch rows remain.
			obj.setSign(0);
			obj.setTip("流程提交成功");
			return obj;
		}catch(Exception e){
			throw e;
		}
	}

 /**
  * Initializes the next workflow node: its fields, notifications and any sub-workflow start.
  */
 private void initializeNextNode(EVO vo, Connection cn) throws Exception
  {
	// Runs after vo carries the target and its users. The UPDATE below rewrites the current node
	// row, keyed by vo's NodeID, into the next node's row, so the instance keeps one row per
	// active node.
	String InstanceID = vo.getInstanceID();
	String NextNodeID = vo.getNextNodeID();
	String NodeID = vo.getNodeID();
	String RoleID = vo.getRoleid();
	String CurrentUserID = vo.getCurrentUserID();

	DbControl db = DbControl.getInstance();
	try
	{
		  OrgClass orgclass = OrgClass.getInstance();

		  Vector vecData = new Vector();
		  // The join reads the instance row together with the current node row. Values are
		  // embedded with single quotes doubled by quoteLiteral. Index 9 is the node's nodeorgid,
		  // which becomes orgid for messages and user lookups below.
		  String SqlStr = "select a.bizseqno,a.custID,a.custName,a.IsWFSet,a.WFID,a.WFName," +
	  					  "a.WFSign,a.WFJobName,a.WFMainFormID,b.nodeorgid," +
	  					  "b.NodeName,b.AllProcessor,b.NodeAcceptTime,b.AnnounceUser" +
	  					  " from wf_instance_whole_property a,wf_instance_node_property b" +
	  					  " where a.InstanceID=b.InstanceID and a.InstanceID='"+quoteLiteral(InstanceID)+"' and b.NodeID='"+quoteLiteral(vo.getNodeID())+"'";

		  vecData = db.performQuery(SqlStr,cn);
		  // The current node row must exist. An empty result fails at elementAt(0), and the
		  // exception is rethrown after logging.
		  Vector vecRow = (Vector) vecData.elementAt(0);

		  String bizseqno = (String) vecRow.elementAt(0);
		  String custID = (String) vecRow.elementAt(1);
		  String custName = (String) vecRow.elementAt(2);

		  String IsWFSet = (String) vecRow.elementAt(3);
		  String wfid = (String) vecRow.elementAt(4);

		  String WFName = (String) vecRow.elementAt(5);
		  vo.setWFName(WFName);

		  String wfsign = (String) vecRow.elementAt(6);
		  vo.setWFSign(wfsign);
		  String WFJobName = (String) vecRow.elementAt(7);
		  String WFMainFormID = (String) vecRow.elementAt(8);

		  String orgid = (String) vecRow.elementAt(9);
		  vo.setOrgid(orgid);
		  String PreNodeName = (String) vecRow.elementAt(10);
		  // Null processor and announce lists become empty strings, so the concatenations below
		  // never produce "null".
		  String AllProcessor = (vecRow.elementAt(11)==null)?"":((String) vecRow.elementAt(11)).trim();
		  String au = (vecRow.elementAt(13)==null)?"":((String) vecRow.elementAt(13)).trim();

		  // Everything configured for the next node is taken from the cache by NextNodeID.
		  VO_wf_node_property wnp2 = WFCache.getInstance().getNodeProperty(NextNodeID);

		  // 执行节点任务策略
	      if(vo.getConnection()==null){
	    	  // The next node's task strategy runs before any update, with the connection placed
	    	  // on vo when vo had none.
	    	  vo.setConnection(cn);
	      }
	      TaskStrategyFactory.getInstance().getTaskStrategyClass(wnp2.taskstrategy).invoke(vo);

		  // vecFields collects the columns of one UPDATE. Setting the NodeID column to the next
		  // node moves the same row forward instead of inserting a new one.
		  Vector vecFields = new Vector();
		  vecFields.addElement(new Field("PreNodeID", vo.getNodeID()));
		  vecFields.addElement(new Field("PreNodeName", PreNodeName));

		  String NodeName = wnp2.NodeName; // 下一节点的名称
		  String NodeFormID = wnp2.NodeFormID;
		  // 登记当前节点的流程轨迹
		  WfTrack wt = WfTrack.getInstance();
		  // IsWFSet "2" or "5" means track records are kept. The current node's record is closed
		  // with the next node and its name attached.
		  if (IsWFSet.equals("2")||IsWFSet.equals("5"))
		  {
			  EVO votmp = new EVO();
			  votmp.setInstanceID(InstanceID);
			  votmp.setNodeID(vo.getNodeID());
			  votmp.setNodeName(PreNodeName);
			  votmp.setCurrentUserID(vo.getCurrentUserID());
			  votmp.setNextNodeUser(vo.getNextNodeUser());

			  votmp.setFieldID(vo.getFieldID());
			  votmp.setFieldName(vo.getFieldName());

			  // 只记录在原来的信息上加上下一节点信息
			  votmp.setNextNodeID(NextNodeID);
			  // The next node's display name in the track is vo's when given (a route name, for
			  // instance), else the cached node name.
			  votmp.setNextNodeName((vo.getNextNodeName()!=null && !vo.getNextNodeName().equals(""))?vo.getNextNodeName():NodeName);

			  votmp.setTip("完成当前节点办理");
			  votmp.setOrgid(vo.getOrgid());
			  votmp.setOriginalUser(vo.getOriginalUser());
			  votmp.setNodeAcceptTime((String) vecRow.elementAt(12));

			  votmp.setRoleid(vo.getRoleid());

			  wt.wfTrackNodeRecordEnd(votmp,true,cn);
		  }

		  // vo now carries the cached node name, replacing the route name used above for the
		  // track.
		  vo.setNextNodeName(NodeName);

		  // The node form falls back to the instance's main form. The formid on vo is what
		  // wfRouterDirect reports back to the caller.
		  if (NodeFormID == null || NodeFormID.equals("")) {
			  NodeFormID = WFMainFormID;
		  }

		  vo.setFormid(NodeFormID);

		  vecFields.addElement(new Field("IsNextNodeModi", (vo.getIsNextNodeModi()==null?"":vo.getIsNextNodeModi())));
		  vecFields.addElement(new Field("NodeID", NextNodeID));
		  vecFields.addElement(new Field("NodeName", StringUtils.gb2iso(NodeName)));
		  vecFields.addElement(new Field("NodeSign", wnp2.NodeSign));
		  // The form id and form flow columns are written only when present, so an existing
		  // WFNodeFormFlow stays when none is given.
		  if(NodeFormID != null && !NodeFormID.equals("") && !NodeFormID.equals("null")) {
			  vecFields.addElement(new Field("WFNodeFormID", NodeFormID));
		  }
		  if(vo.getFormflow() != null && !vo.getFormflow().equals("") && !vo.getFormflow().equals("null")) {
			  vecFields.addElement(new Field("WFNodeFormFlow", vo.getFormflow()));
		  }
		  vecFields.addElement(new Field("errtxt", "无"));

		  // The action list comes from the node's own action properties when defined. Otherwise it
		  // comes from the form action set cached under "<wfsign>__<main form>__<node id after
		  // first _>", falling back to "<wfsign>__<main form>__${DEFAULT}". E.g. sign "leave",
		  // form "F1" and node "wf_a2" give the key "leave__F1__a2".
		  String NodeActionList = "";
		  if (wnp2.hmNodeActionProperty != null && !wnp2.hmNodeActionProperty.isEmpty())
		  {
			  Iterator it = wnp2.hmNodeActionProperty.keySet().iterator();
			  String key = "";
			  while (it.hasNext())
			  {
				  key = (String) it.next();
				  NodeActionList += ";"+key;
			  }
		  }
		  else
		  {
			  // 取表单动作设置
			  if(wfsign!=null && wfsign.length()>0){
				  String nodeidtmp = NextNodeID.substring(NextNodeID.indexOf("_")+1);
				  Map hmFormActionSets = (Map)WFCache.getInstance().getHmFormActionSets().get(wfsign+"__"+WFMainFormID+"__"+nodeidtmp);
				  if (hmFormActionSets==null){
					  hmFormActionSets = (Map)WFCache.getInstance().getHmFormActionSets().get(wfsign+"__"+WFMainFormID+"__${DEFAULT}");
				  }

				  if (hmFormActionSets != null && !hmFormActionSets.isEmpty())
				  {
					  Iterator it = hmFormActionSets.keySet().iterator();
					  String key = "";
					  VO_wf_node_field_property wnfp;
					  while (it.hasNext())
					  {
						  key = (String) it.next();
						  wnfp = (VO_wf_node_field_property) hmFormActionSets.get(key);
						  NodeActionList += ";"+wnfp.FieldCode;
					  }
				  }

			  }
		  }
		  if (NodeActionList.length() > 0)
		  {
			  NodeActionList = NodeActionList.substring(1,NodeActionList.length()); // 去掉第一个分号
		  }

		  // The next node's transact type decides below how the node is shared among several
		  // users.
		  String NodeTransactType = wnp2.NodeTransactType; // 下一节点的汇签类型

		  // k counts the resolved next users.
		  int k = StringUtils.getElementsNUM(vo.getNextNodeUser(),";"); // 下一节点实际的处理人数
		  boolean isSignIn = false;
		  // 如果有多个用户则需判断汇签规则是否为会签
		  if (k > 1 && NodeTransactType != null && NodeTransactType.equals("0")) // 0为会签
		  {
			  // Several users on a node of transact type "0" set NodeStatus "3". instanceSignIn
			  // accepts only that status, and getNodeControlFormAction offers "signin" for it.
			  // Otherwise a one-character status from vo is used, else "0".
			  vecFields.addElement(new Field("NodeStatus", "3"));
			  isSignIn = true;
		  }
		  else if (vo.getNodeStatus() != null && vo.getNodeStatus().length() == 1 )
		  {
			  vecFields.addElement(new Field("NodeStatus", vo.getNodeStatus()));
		  }
		  else
		  {
			  vecFields.addElement(new Field("NodeStatus", "0"));
		  }

		  // The to-do notice setting is kept for the message step after the update.
		  String NodeToDoNotice = wnp2.NodeToDoNotice;

		  String NodeUserModifyType = wnp2.NodeEditControl;

		  vecFields.addElement(new Field("NodeActionList", NodeActionList));
		  vecFields.addElement(new Field("NodeRequest", "0"));
		  vecFields.addElement(new Field("NodeUserModifyType", NodeUserModifyType));
		  vecFields.addElement(new Field("NodeRecallSet", wnp2.NodeRecallSet));
		  vecFields.addElement(new Field("NodeChangeSet", wnp2.NodeChangeSet));
		  vecFields.addElement(new Field("NodeReturnBackSet", wnp2.NodeReturnBackSet));
		  vecFields.addElement(new Field("NodeUrgeSet", wnp2.NodeUrgeSet));
		  String NodeReadersControl = wnp2.NodeReadersControl;
		  String NodeReadersList = (wnp2.NodeReadersList==null)?"":wnp2.NodeReadersList;
		  String NodePlanEndTime = "";
		  String nowtime = DatetimeUtils.getNowDateTimeString();

		  // NodeUseSubWF is stored as "1" when the definition says "1" or "2", else "0". The
		  // values "3" and "4" start a sub-flow at the end of this method instead.
		  if (wnp2.NodeUseSubWF!=null&&(wnp2.NodeUseSubWF.equals("1")||wnp2.NodeUseSubWF.equals("2")))
		  {
			  vecFields.addElement(new Field("NodeUseSubWF", "1"));
		  }
		  else
		  {
			  vecFields.addElement(new Field("NodeUseSubWF", "0"));
		  }
		  vecFields.addElement(new Field("NodeAnnounceSet", wnp2.NodeAnnounceSet));

		  // 判断节点的传阅
		  String NodeAnnounceUser = "";
		  // NodeAnnounceSet "4" skips copying. Otherwise announce users given in vo win. Setting
		  // "3" falls back to the node's configured users, while "0" to "2" or null add nobody.
		  if (wnp2.NodeAnnounceSet==null || !wnp2.NodeAnnounceSet.equals("4"))
		  {
			  if (vo.getAnnounceUser()!=null && vo.getAnnounceUser().length()>0){
				  NodeAnnounceUser = vo.getAnnounceUser();
			  }
			  else if (wnp2.NodeAnnounceSet==null ||  wnp2.NodeAnnounceSet.equals("0") ||
					wnp2.NodeAnnounceSet.equals("1") || wnp2.NodeAnnounceSet.equals("2")) {
		  			NodeAnnounceUser = "";
			  }
			  else if (wnp2.NodeAnnounceSet.equals("3"))
			  {
				  if (wnp2.NodeAnnounceUser != null && !wnp2.NodeAnnounceUser.equals("") ) {
						NodeAnnounceUser = wnp2.NodeAnnounceUser;
				  }
			  }
			  if (!NodeAnnounceUser.equals(""))
			  {
				  // The announce list is resolved into ids and merged with the row's existing
				  // AnnounceUser list, with duplicates removed and ";" appended. A message to the
				  // copied users is then started through MsgFactory.
				  NodeAnnounceUser = orgclass.convertPersonsList_str_ids(vo,NodeAnnounceUser,vo.paramMap,cn);
				  vecFields.addElement(new Field("AnnounceUser", StringUtils.delSameElement((au.equals("") ? "" : au + ";") + NodeAnnounceUser, ";") + ";"));
				  // 发送传阅消息
				  MsgFactory mf = new MsgFactory("1",vo.getCurrentUserID(),NodeAnnounceUser,"流程<"+WFName+">现正在办理["+NodeName+"]环节，用户："+vo.getCurrentUserID()+"抄送给您查看。",orgid,null);
				  mf.start();
			  }
		  }

		  // A plan end time from vo of exactly 19 characters is stored as given; a shorter value
		  // is treated as a duration added to the current time by convertDateTimeString. Without
		  // one, the node's NodeDurationTime applies when NodeTimelimitNotification is "1", else
		  // the default "D3".
		  if (vo.getNodePlanEndTime() != null && vo.getNodePlanEndTime().length() > 1)
		  {
				if(vo.getNodePlanEndTime().length()==19){
					NodePlanEndTime = vo.getNodePlanEndTime();
				}else{
					NodePlanEndTime = DatetimeUtils.convertDateTimeString(nowtime,vo.getNodePlanEndTime(),"after");
				}
		  }
		  else
		  {
			  if (wnp2.NodeTimelimitNotification != null && wnp2.NodeTimelimitNotification.equals("1") ) {
					  String NodeDurationTime = "";
					  if (wnp2.NodeDurationTime != null && !wnp2.NodeDurationTime.equals("") ) {
							  NodeDurationTime = wnp2.NodeDurationTime;
					  }
					  else
					  {
						  NodeDurationTime = "D3"; // 默认期限
					  }
					  NodePlanEndTime = DatetimeUtils.convertDateTimeString(nowtime,NodeDurationTime,"after");
			  }else{
				  NodePlanEndTime = DatetimeUtils.convertDateTimeString(nowtime,"D3","after");
			  }
		  }
		  vecFields.addElement(new Field("NodePlanEndTime", NodePlanEndTime));
		  vecFields.addElement(new Field("NodeStartTime", nowtime));

		  // NodeAcceptTime "-" marks the node as not yet opened. wfSaveJob and instanceSignIn
		  // replace "-" with the current time.
		  vecFields.addElement(new Field("NodeAcceptTime", "-"));

		  // 初始化下一节点的流程轨迹并取得其序号
		  if (IsWFSet.equals("2")||IsWFSet.equals("5"))
		  {
			// The next node's track record is created with these values, and it returns the node
			// sequence number stored in NodeNumber.
			HashMap hmParam=new HashMap();
			hmParam.put("NodeName", NodeName);
			hmParam.put("NodeID", NextNodeID);
			hmParam.put("errtxt","无");
			hmParam.put("NodeStatus", "0");
			hmParam.put("PreNodeName", PreNodeName);
			hmParam.put("NodeUserModifyType", NodeUserModifyType);
			hmParam.put("NodePlanEndTime", NodePlanEndTime);
			hmParam.put("NextNodePlanEndTime", vo.getNodePlanEndTime());
			hmParam.put("CurrentNodeUsers",vo.getNextNodeUser());
			hmParam.put("CurrentNodeUser",vo.getNextNodeUser());
			hmParam.put("originalusers", vo.getOriginalUser());
			hmParam.put("PreProcessorList", vo.getCurrentUserID());
			// IsLastUser in the track is "1" for a single user. For several users it is "1" only
			// when the transact type is "0" or "1".
			hmParam.put("IsLastUser",(StringUtils.getElementsNUM(vo.getNextNodeUser(),";")==1)?"1":((!NodeTransactType.equals("0") && !NodeTransactType.equals("1"))?"0":"1"));
			hmParam.put("WFID", vo.getWFID());
			hmParam.put("WFName", vo.getWFName());
			hmParam.put("FlowTrace", vo.getFieldContent());
			hmParam.put("nodeorgid", vo.getNodeorgid());
			hmParam.put("roleid", vo.getRoleid());

			HashMap hm=wt.wfTrackNextNodeRecordInitialize(InstanceID,vo.getNextNodeID(),hmParam,cn);
	      	String NodeNumber=(String)hm.get("NodeNumber");

	      	vecFields.addElement(new Field("NodeNumber", NodeNumber));
		  }

		  // AllProcessor gains the current user. AllReadersList depends on NodeReadersControl. "0"
		  // gives all processors, next users, original users and announce users. "1" gives next,
		  // original and announce users. "2" gives the configured readers (narrowed to the
		  // department when one is given) plus next, original and announce users. Any other value
		  // gives nobody.
		  String AllReadersList = ""; // 允许阅读人员的ID列表
		  if (AllProcessor != null && !AllProcessor.equals(""))
		  {
			  AllProcessor = AllProcessor + ";" + vo.getCurrentUserID();
		  }
		  else
		  {
			  AllProcessor = vo.getCurrentUserID();
		  }
		  if (NodeReadersControl.equals("0"))
		  {
			  // 环节办理人权限
              AllReadersList = AllProcessor + ";" + vo.getNextNodeUser() + ";" + vo.getOriginalUser();
              if (NodeAnnounceUser.length() > 0) {
            	  AllReadersList = AllReadersList + ";" + NodeAnnounceUser;
              }
		  }
		  else if (NodeReadersControl.equals("1"))
		  {
         	 // 下一节点办理人员环节权限
        	 AllReadersList = vo.getNextNodeUser() + ";" + vo.getOriginalUser();
        	 if (NodeAnnounceUser.length() > 0) {
        		 AllReadersList = AllReadersList + ";" + NodeAnnounceUser;
        	 }
		  }
		  else if (NodeReadersControl.equals("2"))
		  {
			  // 设定的用户环节权限
			  String depid = vo.getDepid();
			  NodeReadersList = orgclass.convertPersonsList_str_ids(vo,NodeReadersList,vo.paramMap,cn);
			  if ( depid!=null && !depid.equals("") && !depid.equals("null") )
			  {
				  // 与部门人员取交集
				  String userlist = orgclass.convertPersonsList_str_ids(vo,"D."+depid,vo.paramMap,cn);
				  NodeReadersList = StringUtils.getSameElement(NodeReadersList,userlist,";");
			  }
        	 AllReadersList = NodeReadersList + ";" + vo.getNextNodeUser() + ";" + vo.getOriginalUser();
        	 if (NodeAnnounceUser.length() > 0) {
        		 AllReadersList = AllReadersList + ";" + NodeAnnounceUser;
        	 }
		  }
		  else
		  {
			  AllReadersList = "";
		  }

		  // Both lists are stored with duplicates removed and a trailing ";".
		  AllProcessor = StringUtils.delSameElement(AllProcessor,";")+";";
		  String CurrentNodeUser = "";
		  vecFields.addElement(new Field("AllProcessor", AllProcessor));

		  vecFields.addElement(new Field("AllReadersList", StringUtils.delSameElement(AllReadersList,";") + ";"));
		  // CurrentNodeUsers holds everyone who may act on the node; CurrentNodeUser, set below,
		  // holds who may act now.
		  vecFields.addElement(new Field("CurrentNodeUsers", vo.getNextNodeUser() + ";"));
		  vecFields.addElement(new Field("CurrentNodeProcessors", ""));
		  vecFields.addElement(new Field("originalusers", vo.getOriginalUser()));

		  vecFields.addElement(new Field("PreProcessorList", vo.getCurrentUserID()));

		  vecFields.addElement(new Field("IsProcessed", "0"));
		  vecFields.addElement(new Field("NodeTransactType", NodeTransactType));

		  // 记录汇签类型和当前办理人员
		  if (k == 1) // 只有一个用户
		  {
			  // A single user gets the node alone and is its last user.
			  CurrentNodeUser = vo.getNextNodeUser() + ";";
			  vecFields.addElement(new Field("CurrentNodeUser", CurrentNodeUser));
			  vecFields.addElement(new Field("IsLastUser", "1"));
		  }
		  else if (k > 1)
		  {
			  // Several users. Sign-in nodes store no current user until someone signs in. Type
			  // "1" lets everyone act and marks the node as last. Other types set IsLastUser "0",
			  // so each submission goes through webMultipleSubmit; type "2" hands the node to the
			  // first user only. E.g. users "a;b" with type "2" give CurrentNodeUser "a;". With no
			  // user at all, neither column is written.
			  if (isSignIn)
			  {
				  vecFields.addElement(new Field("IsLastUser", "1"));
				  vecFields.addElement(new Field("CurrentNodeUser", ""));
				  CurrentNodeUser = "";
			  }
			  else if (NodeTransactType.equals("1"))
			  {
				  CurrentNodeUser = vo.getNextNodeUser() + ";"; // 记录全部办理人
				  vecFields.addElement(new Field("IsLastUser", "1"));
				  vecFields.addElement(new Field("CurrentNodeUser", CurrentNodeUser));

			  }
			  else
			  {
				  vecFields.addElement(new Field("IsLastUser", "0"));
				  if (NodeTransactType.equals("2")) // 只记录第一个办理人
				  {
					  CurrentNodeUser = StringUtils.getFirstElement(vo.getNextNodeUser(),";") + ";";
					  vecFields.addElement(new Field("CurrentNodeUser", CurrentNodeUser));
				  }
				  else if (NodeTransactType.equals("3"))
				  {
					  CurrentNodeUser = vo.getNextNodeUser() + ";";
					  vecFields.addElement(new Field("CurrentNodeUser", CurrentNodeUser));
				  }
				  else if (NodeTransactType.equals("4"))
				  {
					  CurrentNodeUser = vo.getNextNodeUser() + ";";
					  vecFields.addElement(new Field("CurrentNodeUser", CurrentNodeUser));
				  }
				  else
				  {
					  CurrentNodeUser = vo.getNextNodeUser() + ";";
					  vecFields.addElement(new Field("CurrentNodeUser", CurrentNodeUser));
				  }
			  }
		  }

		  // A caller may preset the node after next. It is stored in the row's NextNodeID,
		  // NextNodeName and NextNodeUser, where getNextNodeList and getNodeUserList read it on
		  // the next submission. Otherwise those columns are cleared.
		  if (vo.getNextNextNodeID() != null && vo.getNextNextNodeID().length() > 0) {
			  vecFields.addElement(new Field("NextNodeID", vo.getNextNextNodeID()));
			  vecFields.addElement(new Field("NextNodeName", vo.getNextNextNodeName()));
			  vecFields.addElement(new Field("NextNodeUser", vo.getNextNextNodeUser()));
		  }
		  else{
			  vecFields.addElement(new Field("NextNodeID", ""));
			  vecFields.addElement(new Field("NextNodeName", ""));
			  vecFields.addElement(new Field("NextNodeUser", ""));
		  }
		  // 如果有独立定义nodeorgid则覆盖,否则为流程定义 nodeorgid
		  if(vo.getNodeorgid()!=null && vo.getNodeorgid().length()>0){
		  	// A node organisation set on vo (by getVicar or the caller) overrides the one in the
		  	// row; without it the row keeps its value.
		  	vecFields.addElement(new Field("nodeorgid", vo.getNodeorgid()));
		  }

		  // 保存授权方式
		  vecFields.addElement(new Field("EntrustModel", ((vo.getEntrustModel()!=null && vo.getEntrustModel().length()>0)?vo.getEntrustModel():"")));

		  // 更新流程实例环节属性表
		  db.doUpdate("wf_instance_node_property",vecFields,"InstanceID='"+quoteLiteral(InstanceID)+"' and NodeID='"+quoteLiteral(vo.getNodeID())+"'",cn);

		  // 向环节办理人发送待办通知
		  vo.setSendSMSSign(NodeToDoNotice); //传递短信通知标识NodeToDoNotice
		  // NodeToDoNotice is copied to vo for the caller. Any value other than "0" sends each
		  // next user a to-do message through MsgFactory, built from the mailtodo template.
		  if (NodeToDoNotice!=null && !NodeToDoNotice.equals("0"))
		  {
				// 取预设的待办消息模板
				String content = WfPropertyManager.getInstance().mailtodo;
				// The template's placeholders %WFName%, %PreNodeName%, %NodeName% and %WFJobName%
				// are filled with the instance values read above.
				content = content.replaceAll("%WFName%",WFName);
				content = content.replaceAll("%PreNodeName%",PreNodeName);
				content = content.replaceAll("%NodeName%",NodeName);
				content = content.replaceAll("%WFJobName%",WFJobName);
				StringTokenizer st = new StringTokenizer(vo.getNextNodeUser(),";");
				while(st.hasMoreElements())
				{
					Map hm = new HashMap();
					String skey = (String)st.nextElement();
					// 获取接收用户的邮件地址和手机号
					UserModel um = OrgFactory.getInstance().getOrgClass().getUserModel(orgid,skey,cn);
		    		// Each recipient's email and mobile come from the organisation's user model
		    		// and go to MsgFactory in a fresh map.
		    		hm.put("addressee",um.getEmail());
		    		hm.put("mobile",um.getMobile());

					MsgFactory mf = new MsgFactory(NodeToDoNotice,orgclass.getUserNameByUserID(vo.getCurrentUserID(),cn),orgclass.getUserNameByUserID(skey,cn),content,orgid,hm);
					mf.start();
				}
			}

		  // 执行流程扩展接口
		  Map hmExt = new HashMap();
		  // afterSubmit receives the stored current-user and processor lists. It runs before any
		  // sub-flow start, so the hook sees the node as configured.
		  hmExt.put("CurrentNodeUser",CurrentNodeUser);
		  hmExt.put("AllProcessor",AllProcessor);

		  AppExtFactory.getInstance().getAppExtClass(wfid).afterSubmit(vo,hmExt);

		  // 处理子流程
		  String NodeUseSubWF = wnp2.NodeUseSubWF;
		  String SubWFID = wnp2.SubWFID; // 可引用id也可引用标识
		  // SubWFID may be a definition id or a flow sign. Only NodeUseSubWF "3" and "4" start a
		  // sub-flow here.
		  if(SubWFID!=null && !SubWFID.equals("")){
			  if(NodeUseSubWF!=null && (NodeUseSubWF.equals("3")||NodeUseSubWF.equals("4"))){
				  // 判断SubWFID是ID还是SUBSIGN
				  if(!WFCache.getInstance().getWFCacheMap().containsKey(SubWFID)){
					  // An id not found in the definition cache is treated as a sign and resolved
					  // through the cached list; the first entry with that wfsign wins. Without a
					  // list or a match, the method returns after logging and leaves the node row
					  // already updated.
					  wfsign = SubWFID;
					  // 取流程定义列表 根据 WFSign 找到最新的 ID
					  Map hm = WFCache.getInstance().getWFList();
					  if(hm==null || hm.isEmpty()){
							WfLog.log(4,"WFCache流程缓存中不存在激活的流程");
							return;
					  }
					  Iterator it = hm.keySet().iterator();
					  String key = "";
					  Map hmtmp;
					  boolean isFind = false;
					  while (it.hasNext())
					  {
						  key = (String) it.next();
						  hmtmp = (Map)hm.get(key);
						  if(hmtmp.get("wfsign").toString().equals(wfsign)){
							  SubWFID = (String)hmtmp.get("wfid");
							  isFind = true;
							  WfLog.log(2,"由子流程标识WFSign为:"+wfsign+"找到相应的最新子流程ID为:"+SubWFID);
							  break;
						  }
					  }
					  if(!isFind){
						  WfLog.log(4,"无效的子流程ID或标识");
						  return;
					  }
				  }
				  // 子流程作为新流程处理
				  if(NodeUseSubWF.equals("4")){
					// 插入子流程相关属性
					  EVO votmp = new EVO();
					  // "4" starts the sub-flow as a separate instance, linked back by
					  // MainInstanceID and MainNodeID. votmp carries no connection, so
					  // initializeWFWholeDocUNID opens its own, commits it when autocommit is off,
					  // and frees it, apart from the caller's transaction.
					  votmp.setWFID(SubWFID);
					  votmp.setCurrentUserID(vo.getCurrentUserID());
					  votmp.setOrgid(orgid);
					  votmp.setBizseqno(bizseqno);
					  votmp.setCustID(custID);
					  votmp.setCustName(custName);

					  votmp.setMainInstanceID(InstanceID);
					  votmp.setMainNodeID(NodeID);

					  votmp.setClientSign(vo.getClientSign());
					  votmp.setSysid(vo.getSysid());

					  votmp = initializeWFWholeDocUNID(votmp);

					  // 重置开始和计划结束时间
					  vecFields=new Vector();
					  vecFields.addElement(new Field("NodeStartTime", nowtime));
					  vecFields.addElement(new Field("NodePlanEndTime", NodePlanEndTime));
					  vecFields.addElement(new Field("NodeAcceptTime", "-"));

					  // 置为已处理
					  vecFields.addElement(new Field("IsProcessed", "1"));
					  // The new instance's node rows get fresh start, plan-end and accept times
					  // and are marked processed, on the caller's connection.
					  db.doUpdate("wf_instance_node_property", vecFields, "InstanceID='"+quoteLiteral(votmp.getInstanceID())+"'",cn);
					  return;
				  }
				  else if(NodeUseSubWF.equals("3")){
						// 取得 SubLevel 子流程运行层次
						SqlStr = "select SubLevel from wf_instance_status where InstanceID='"+quoteLiteral(InstanceID)+"'";
						// "3" runs the sub-flow inside this same instance. The parent's node state
						// is pushed as the next SubLevel: no status row gives "1", and a row
						// holding "1" gives "2". wfEndWFWholeDocSubmit pops the highest level when
						// the sub-flow ends.
						vecData = db.performQuery(SqlStr,cn);
						String SubLevel;
						if (vecData.size() > 0) {
							SubLevel = (String) ((Vector) vecData.elementAt(0)).elementAt(0);
							int kk = Integer.parseInt(SubLevel);
							kk++;
							SubLevel = String.valueOf(kk);
						} else {
							SubLevel = "1";
						}

						vecFields=new Vector();
						vecFields.addElement(new Field("InstanceID", InstanceID));
						vecFields.addElement(new Field("SubLevel", SubLevel));

						Vector vi=new Vector();
						vi.addElement("PreNodeName");
						vi.addElement("PreNodeID");
						vi.addElement("NodeName");
						vi.addElement("NodeID");
						vi.addElement("NodeSign");
						vi.addElement("NodeActionList");
						vi.addElement("NodeRequest");
						vi.addElement("NodeUserModifyType");
						vi.addElement("NodeNumber");
						vi.addElement("WFNodeFormID");
						vi.addElement("WFNodeFormFlow");
						vi.addElement("NodeRecallSet");
						vi.addElement("NodeChangeSet");
						vi.addElement("NodeReturnBackSet");
						vi.addElement("NodeUrgeSet");
						vi.addElement("NodeAnnounceSet");
						vi.addElement("NodeStartTime");
						vi.addElement("NodePlanEndTime");
						vi.addElement("NodeAcceptTime");
						vi.addElement("CurrentNodeUsers");
						vi.addElement("CurrentNodeUser");
						vi.addElement("CurrentNodeProcessors");
						vi.addElement("PreProcessorList");
						vi.addElement("IsLastUser");

						// The node row just rewritten, now keyed by NextNodeID, is copied column
						// by column into wf_instance_status.
						vecData=db.performQueryHashMap("wf_instance_node_property",vi,"InstanceID='"+quoteLiteral(InstanceID)+"' and NodeID='"+quoteLiteral(NextNodeID)+"'",cn);

						HashMap hm =(HashMap)vecData.elementAt(0);
						vecFields.addElement(new Field("PreNodeName", (String)hm.get("PreNodeName")));
						vecFields.addElement(new Field("PreNodeID", (String)hm.get("PreNodeID")));
						vecFields.addElement(new Field("NodeName", (String)hm.get("NodeName")));
						vecFields.addElement(new Field("NodeID", (String)hm.get("NodeID")));
						vecFields.addElement(new Field("NodeSign", (String)hm.get("NodeSign")));
						vecFields.addElement(new Field("NodeActionList", (String)hm.get("NodeActionList")));
						vecFields.addElement(new Field("NodeRequest", (String)hm.get("NodeRequest")));
						vecFields.addElement(new Field("NodeUserModifyType", (String)hm.get("NodeUserModifyType")));
						vecFields.addElement(new Field("NodeNumber", (String)hm.get("NodeNumber")));
						vecFields.addElement(new Field("WFNodeFormID", (String)hm.get("WFNodeFormID")));
						vecFields.addElement(new Field("WFNodeFormFlow", (String)hm.get("WFNodeFormFlow")));
						vecFields.addElement(new Field("NodeRecallSet", (String)hm.get("NodeRecallSet")));
						vecFields.addElement(new Field("NodeChangeSet", (String)hm.get("NodeChangeSet")));
						vecFields.addElement(new Field("NodeReturnBackSet", (String)hm.get("NodeReturnBackSet")));
						vecFields.addElement(new Field("NodeUrgeSet", (String)hm.get("NodeUrgeSet")));
						vecFields.addElement(new Field("NodeAnnounceSet", (String)hm.get("NodeAnnounceSet")));
						vecFields.addElement(new Field("NodeStartTime", (String)hm.get("NodeStartTime")));
						vecFields.addElement(new Field("NodePlanEndTime", (String)hm.get("NodePlanEndTime")));
						vecFields.addElement(new Field("NodeAcceptTime", (String)hm.get("NodeAcceptTime")));
						vecFields.addElement(new Field("CurrentNodeUsers", (String)hm.get("CurrentNodeUsers")));
						vecFields.addElement(new Field("CurrentNodeUser", (String)hm.get("CurrentNodeUser")));
						vecFields.addElement(new Field("CurrentNodeProcessors", (String)hm.get("CurrentNodeProcessors")));
						vecFields.addElement(new Field("PreProcessorList", (String)hm.get("PreProcessorList")));
						vecFields.addElement(new Field("IsLastUser", (String)hm.get("IsLastUser")));

						db.doInsert("wf_instance_status", vecFields, cn); // 保存子流程运行信息

						// 以子流程首节点重置当前环节
						VO_wf_whole_property wwp = WFCache.getInstance().getCacheWFObj(SubWFID);
						// The same row is then rewritten as the sub-flow's first node, with
						// "WFBEGIN" as predecessor and both IsLastUser and IsProcessed "1".
						String FirstDocUNID = wwp.WFFirstNodeDocID;
						VO_wf_node_property wnp = WFCache.getInstance().getNodeProperty(FirstDocUNID);

						vecFields = new Vector();
						vecFields.addElement(new Field("PreNodeName", "WFBEGIN")); // 为起始状态
						vecFields.addElement(new Field("PreNodeID", "WFBEGIN"));
						vecFields.addElement(new Field("NodeName", wnp.NodeName));
						vecFields.addElement(new Field("NodeID", FirstDocUNID));
						vecFields.addElement(new Field("NodeSign", wnp.NodeSign));
						vecFields.addElement(new Field("NodeStatus", "0"));
						vecFields.addElement(new Field("NodeActionList", ""));
						vecFields.addElement(new Field("NodeRequest", "0"));
						vecFields.addElement(new Field("NodeNumber", "1"));
						vecFields.addElement(new Field("NodeRecallSet", "0"));
						vecFields.addElement(new Field("NodeChangeSet", "0"));
						vecFields.addElement(new Field("NodeReturnBackSet", "0"));
						vecFields.addElement(new Field("NodeUseSubWF", "0"));
						vecFields.addElement(new Field("NodeUrgeSet", "0"));
						vecFields.addElement(new Field("NodeAcceptTime", "-"));

						// 环节完成标识
						vecFields.addElement(new Field("IsLastUser", "1"));
						vecFields.addElement(new Field("IsProcessed", "1"));

						db.doUpdate("wf_instance_node_property", vecFields, "InstanceID='"+quoteLiteral(InstanceID)+"' and NodeID='"+quoteLiteral(NextNodeID)+"'",cn);

						vecFields = new Vector(); // 更新流程实例属性
						// IsWFSet "5" marks the instance as running a synchronous sub-flow. WFSign
						// switches to the sub-flow's sign, and the sub-flow's first node is
						// appended to FlowTrace.
						vecFields.addElement(new Field("IsWFSet", "5"));
						vecFields.addElement(new Field("WFSign", wwp.WFSign));
						vecFields.addElement(new Field("FlowTrace", vo.getFieldContent()+";"+FirstDocUNID));
						db.doUpdate("wf_instance_whole_property", vecFields, "InstanceID='"+quoteLiteral(InstanceID)+"'",cn);

						// When track records are kept, the sub-flow's first node gets its own
						// track record.
						if (IsWFSet.equals("2")||IsWFSet.equals("5"))
						{
						  HashMap hmParam=new HashMap();
						  hmParam.put("NodeName", wnp.NodeName);
						  hmParam.put("NodeID", FirstDocUNID);
						  hmParam.put("errtxt","无");
						  hmParam.put("NodeStatus", "0");
						  hmParam.put("PreNodeName", "WFBEGIN");
						  hmParam.put("NodeUserModifyType", NodeUserModifyType);
						  hmParam.put("NodePlanEndTime", NodePlanEndTime);
						  hmParam.put("NextNodePlanEndTime", vo.getNodePlanEndTime());

						  hmParam.put("CurrentNodeUsers",vo.getNextNodeUser());
						  hmParam.put("CurrentNodeUser",vo.getNextNodeUser());
						  hmParam.put("originalusers", vo.getOriginalUser());
						  hmParam.put("PreProcessorList", vo.getCurrentUserID());

						  hmParam.put("IsLastUser", "1");

						  hmParam.put("WFID", SubWFID);
						  hmParam.put("WFName", wwp.WFName);
						  hmParam.put("FlowTrace", vo.getFieldContent()+";"+FirstDocUNID);

						  hmParam.put("roleid", vo.getRoleid());

						  wt.wfTrackNextNodeRecordInitialize(InstanceID,FirstDocUNID,hmParam,cn);
						}

						// 更新原节点的流程轨迹
						vo = new EVO();
						// vo is replaced by a fresh EVO for the parent's track update, so the
						// caller's object is not changed by these values.
						vo.setInstanceID(InstanceID);
						vo.setNodeID(NextNodeID);
						vo.setNodeName(NodeName);
						vo.setCurrentUserID(CurrentUserID);
						vo.setNextNodeUser("-");
						vo.setTip("开始调用子流程处理，主流程被挂起.");
						vo.setOrgid(orgid);
						vo.setRoleid(RoleID==null?"":RoleID);
						wt.wfTrackUpdateNodeReord(vo,cn);
						return;
				  }
			  }
		  }
		  return;
	}
	catch (Exception e)
	{
		// Failures are logged and rethrown. Updates already sent on the connection remain for the
		// caller to commit or roll back.
		WfLog.runtimeException(this,"initializeNextNode",e);
		throw e;
	}
  }

/**
     * 多人同时处理的后续节点启动方法
     * @param BXFlow 表象流程标识
     * @param obj 流程数据对象
     * @param cn 数据库连接
     */
    private boolean initializeNextNodeMulti(String BXFlow, EVO obj, Connection cn) throws Exception {
    	
        // Inserts one new node row for a single branch of a parallel split, with BXFlow as its
        // branch path, and otherwise mirrors initializeNextNode. Returns true once the row is
        // inserted and afterSubmit has run. Returns false when a sub-flow sign cannot be resolved,
        // and the row stays inserted. Failures are rethrown.
        String InstanceID = obj.getInstanceID();
        String NodeID = obj.getNodeID();
        
        DbControl db = DbControl.getInstance();  // 专用的执行数据库操作的类
        
        
    	boolean bResult = false;
    	
        WfTrack wt =  WfTrack.getInstance(); 
        
        try {
        	
	        OrgClass orgclass=OrgClass.getInstance();  // 组织机构管理操作类
	        
	        //从流程已启动表中根据流程实例ID获取流程名称,流程ID，主表单URL
	        Vector vecData = new Vector();
	        
	        // The instance row and the current node row are read together. Index 5 is the node's
	        // nodeorgid, used as orgid for messages and lookups.
	        String SqlStr = new StringBuilder("select a.IsWFSet,a.WFID,a.WFName,a.WFJobName,a.WFMainFormID,b.nodeorgid,b.NodeName,b.AllProcessor,b.AnnounceUser ")
		    .append("from wf_instance_whole_property a,wf_instance_node_property b where a.InstanceID=b.InstanceID and a.InstanceID='").append(quoteLiteral(InstanceID))
		    .append("' and b.NodeID='").append(quoteLiteral(NodeID)).append("'").toString();
	        
	        vecData = db.performQuery(SqlStr,cn);

	         Vector vecRow = (Vector)vecData.elementAt(0); // 临时行记录向量集合

	         String IsWFSet = (String)vecRow.elementAt(0); // 流程轨迹记录设置
	         
	         String wfid = (String)vecRow.elementAt(1);

	         String WFName = (String)vecRow.elementAt(2); // 流程名称
	         obj.setWFName(WFName);
	         
	         String WFJobName = (String)vecRow.elementAt(3); // 流程JOB名称

	         String WFMainFormID = (String)vecRow.elementAt(4); // 流程主表单URL

	         String orgid = (String)vecRow.elementAt(5); // 获取当前用户所属组织机构ID
	         obj.setOrgid(orgid);
	         
	         String PreNodeName = (String)vecRow.elementAt(6); // 上一节点名称
	         
	         String AllProcessor = vecRow.elementAt(7)==null ? "" : ((String)vecRow.elementAt(7)).trim(); // 流程所有处理人
	         
	         String au = vecRow.elementAt(8)==null ? "" : ((String)vecRow.elementAt(8)).trim();  // 已有抄送人的列表


	          Vector vecFields = new Vector(); // 保存响应数据的Vector集合


	          // 先添加下一节点数据信息到"wf_instance_node_property"表中
	          vecFields.addElement(new Field("InstanceID",InstanceID)); // 流程实例ID(唯一)

	          // PreNodeID is the node the split starts from, so every branch row points back to
	          // it.
	          vecFields.addElement(new Field("PreNodeID",NodeID)); // 上一节点ID

	          vecFields.addElement(new Field("PreNodeName",PreNodeName)); // 上一节点名称

	         // 从cache中得到下一节点的属性
	              VO_wf_node_property wnp2 = WFCache.getInstance().getNodeProperty(obj.getNextNodeID());
	              
	              String NodeName = wnp2.NodeName;	// 得到Action姓名
	              
	              String NodeFormID =wnp2.NodeFormID;	//表单url
	              if (NodeFormID==null||NodeFormID.equals("")){
	            		NodeFormID =WFMainFormID;  
	            	} 


	              vecFields.addElement(new Field("NodeID",obj.getNextNodeID())); // 当前节点ID

	              // The node name is stored as cached, without the gb2iso conversion that
	              // initializeNextNode applies.
	              vecFields.addElement(new Field("NodeName",NodeName)); // 当前节点名称

	              vecFields.addElement(new Field("NodeSign",wnp2.NodeSign)); // 当前节点标识

	              
	              // NodeRequest, NodeRecallSet and NodeReturnBackSet are fixed at "0" on branch
	              // rows.
	              vecFields.addElement(new Field("NodeRequest","0")); // 是否需要审批状态(0:不需要;1:需要)
	              vecFields.addElement(new Field("NodeRecallSet","0")); // 是否允许取回(0:不允许;1:需要)

	              vecFields.addElement(new Field("NodeReturnBackSet","0")); // 是否允许打回(0:不允许;1:需要)
	              
	              
//	             2. 设置流程主表单ID(流程的引擎内自动取)
	             vecFields.addElement(new Field("WFNodeFormID",NodeFormID));
	             
//	             BO流程
	              if(obj.getFormflow()!= null && !obj.getFormflow().equals(""))
	            	  vecFields.addElement(new Field("WFNodeFormFlow", obj.getFormflow()));
	              vecFields.addElement(new Field("errtxt","无")); // 错误信息

//	             	          4. 设置流程操作信息
	              // 取得有编辑权限的字段列表
	              
	              String NodeActionList="";

	              // The action list is built from field properties of type "A", joined by ";" with
	              // the leading ";" stripped. Form action sets are not consulted for branch rows.
	              Iterator it = wnp2.hmNodeFieldProperty.keySet().iterator();
	              String key="";
	              
	              while (it.hasNext())
	              {
	            	key=(String) it.next();
	          		VO_wf_node_field_property wnfp=(VO_wf_node_field_property) wnp2.hmNodeFieldProperty.get(key);	            	  
              	  		if(wnfp.FieldControlType.equals("A")) //有编辑权限
              	  				NodeActionList=NodeActionList+";"+wnfp.FieldCode;
	              }
	              
	              if(NodeActionList.length()>0)
	            	  NodeActionList=NodeActionList.substring(1,NodeActionList.length());
	              
	              
	              vecFields.addElement(new Field("NodeActionList",NodeActionList)); // 可操作的动作列表

// 8. 设置待发状态
	             
	              String NodeTransactType = wnp2.NodeTransactType;
              	  int k=StringUtils.getElementsNUM(obj.getNextNodeUser(),";");
              	  boolean isSignIn =false;
	    	  
	          	  // As in initializeNextNode, several users on a type "0" node need sign-in
	          	  // (NodeStatus "3"), but no status from vo is taken here.
	          	  if(k>1 && NodeTransactType != null && NodeTransactType.equals("0"))
	              {
	          		vecFields.addElement(new Field("NodeStatus","3")); // 设置节点状态为自动签收状态
	          		isSignIn=true;
	              }
            	  else
            	  {
	              	vecFields.addElement(new Field("NodeStatus","0")); // 设置节点状态为待办状态	            		  
            	  }
	              
	              String NodeToDoNotice = wnp2.NodeToDoNotice;
	              
// 9. 设置用户的编辑控制信息
	             
	              String NodeUserModifyType = wnp2.NodeEditControl;	//用户的编辑控制信息

	              vecFields.addElement(new Field("NodeUserModifyType",NodeUserModifyType));

// 10. 是否需要修改流程信息状态(0:不需要;1:需要)
	              vecFields.addElement(new Field("NodeChangeSet",wnp2.NodeChangeSet));
//11. 设置流程节点是否能被允许操作催办属性
	              vecFields.addElement(new Field("NodeUrgeSet",wnp2.NodeUrgeSet)); 

	              String NodeReadersControl=wnp2.NodeReadersControl;
	              
	              String NodeReadersList=wnp2.NodeReadersList == null ? "" :wnp2.NodeReadersList;

	              String NodePlanEndTime = "";

// 14. 设置流程当前节点的到期时间,即处理期限
	              String nowtime=DatetimeUtils.getNowDateTimeString();

	              // Plan end time follows the same rules as in initializeNextNode. A 19-character
	              // value is kept; a shorter one is a duration from now; without one it defaults
	              // to the node's duration or "D3".
	              if(obj.getNodePlanEndTime()!= null && obj.getNodePlanEndTime().length() > 1)
	            {  
	            	  //当流程中指定了此处的到期时间,则使用指定的到期时间
	            	  if(obj.getNodePlanEndTime().length()==19)
	            		  NodePlanEndTime = obj.getNodePlanEndTime();
	            	  else
	            		  NodePlanEndTime = DatetimeUtils.convertDateTimeString(nowtime, obj.getNodePlanEndTime(), "after"); 
	            }  
	            else
	            {
	            	//当流程中没有设置,而外部启动时没给定期时间的情况下
	            	if(wnp2.NodeTimelimitNotification != null && wnp2.NodeTimelimitNotification.equals("1"))
	            	{
	            		//用户自己设置了到期时间
	            		String NodeDurationTime = "";
	            		if(wnp2.NodeDurationTime != null && ! wnp2.NodeDurationTime.equals(""))
	            			NodeDurationTime = wnp2.NodeDurationTime;
	            		else
	            			NodeDurationTime = "D3";
	            		//默认三天后到期
	            		NodePlanEndTime = DatetimeUtils.convertDateTimeString(nowtime,NodeDurationTime, "after"); 
	            	}
	            	else
	            		//一般的节点工作流,默认三天后到期
	            		NodePlanEndTime = DatetimeUtils.convertDateTimeString(nowtime,"D3", "after"); 
	            }
	              


	              vecFields.addElement(new Field("IsNextNodeModi",obj.getIsNextNodeModi()==null ? "" : obj.getIsNextNodeModi()));


// 15. 设置流程当前节点的计划截至时间
	              vecFields.addElement(new Field("NodePlanEndTime",NodePlanEndTime)); // 当前节点计划截止时间

// 16. 设置流程当前节点的开始时间
	              vecFields.addElement(new Field("NodeStartTime",DatetimeUtils.getNowDateTimeString())); // 当前节点当前时间

// 17. 设置流程当前节点签收时间,若无此时间==自动初始化
	              vecFields.addElement(new Field("NodeAcceptTime","-")); // 节点签收时间

// 18. 设置表象流程信息

	              vecFields.addElement(new Field("BXFlow",BXFlow)); // 设置表象流程标识状态

	  
	              // BXBrotherStatus "0" means no sibling branch has moved on yet.
	              // webControlNodeSubmit sets it to "1" on every sibling once one branch passes
	              // the join, and after that the others only delete their own rows.
	              vecFields.addElement(new Field("BXBrotherStatus","0")); // 设置表象流程兄弟流程是否完成标识状态

//	             19. 设置流程抄送人的列表
	              vecFields.addElement(new Field("NodeAnnounceSet",wnp2.NodeAnnounceSet)); // 流程节点是否需要抄送
	              
	              // Only NodeAnnounceSet "3" with configured users copies the instance here;
	              // announce users given in vo are not used for branches.
	              if(wnp2.NodeAnnounceSet != null && wnp2.NodeAnnounceSet.equals("4"))
			    {
	            	  
			    }
	              else if(wnp2.NodeAnnounceSet ==null || wnp2.NodeAnnounceSet.equals("0") || wnp2.NodeAnnounceSet.equals("1")
	            		  || wnp2.NodeAnnounceSet.equals("2"))
			    {
			    //流程节点不需要抄送,初始抄送者列表就等于已有的
			    }
			    else if(wnp2.NodeAnnounceSet.equals("3") && wnp2.NodeAnnounceUser!=null && !wnp2.NodeAnnounceUser.equals("") )
			    {
			        //流程节点需要抄送,初始抄送者列表要 以前的抄送人列表与当前抄送人列表之和
			        String NodeAnnounceUser = orgclass.convertPersonsList_str_ids(obj,wnp2.NodeAnnounceUser,obj.paramMap,cn);
			        // The new list merges the current node's announce users with the resolved
			        // ones, with duplicates removed and ending in ";".
			        vecFields.addElement(new Field("AnnounceUser",(StringUtils.delSameElement(((au.equals("")?"":(au+";"))+NodeAnnounceUser),";")+";"))); // 要抄送的人
			        
			        // 发送抄送消息给抄送人
			       MsgFactory mf = new MsgFactory("1",obj.getCurrentUserID(),NodeAnnounceUser,
			       		"流程<"+WFName+">现正在办理["+NodeName+"]环节，用户："+obj.getCurrentUserID()+"抄送给您查看。",orgid,null);
			       mf.start();
			    }


	           // 20. 设置流程当前节点的NodeNumber项数据信息(用于标识多人处理的任务数)
			    
			    if(IsWFSet.equals("2") || IsWFSet.equals("5")) // 判断是否使用track
			    {
			      // Track records are kept for "2" or "5". IsLastUser in a branch's track record
			      // is always "1".
			      HashMap hmParam = new HashMap();
			      
			      hmParam.put("NodeName",NodeName);
			      hmParam.put("NodeID",obj.getNextNodeID());
			      hmParam.put("errtxt","无");
			      hmParam.put("NodeStatus","0"); // 设置节点状态

			      hmParam.put("PreNodeName",PreNodeName);
			      
			      hmParam.put("NodeUserModifyType",NodeUserModifyType); // 用户的编辑控制信息

			      hmParam.put("NodePlanEndTime",NodePlanEndTime); // 当前节点计划截止时间
			      hmParam.put("CurrentNodeUsers",obj.getNextNodeUser()); // 当前节点所有处理人

			      hmParam.put("CurrentNodeUser",obj.getNextNodeUser()); // 当前节点处理人

			      hmParam.put("originalusers",obj.getOriginalUser()); // 原始事物处理者，在会签中使用

			      hmParam.put("PreProcessorList",obj.getCurrentUserID()); // 上一处理人列表

			      hmParam.put("IsLastUser","1"); // 是否是当前节点的最后一个用户(0表示不是;1表示是)

			      hmParam.put("WFID",obj.getWFID()); // 设置流程ID

			      hmParam.put("WFName",obj.getWFName()); // 设置流程名称

			      hmParam.put("FlowTrace",obj.getFieldContent()); // 设置流程轨迹信息

			      hmParam.put("nodeorgid",obj.getNodeorgid()); // 设置节点机构

			      hmParam.put("roleid",obj.getRoleid()); // 设置角色ID

			      HashMap hm = wt.wfTrackNextNodeRecordInitialize(InstanceID,obj.getNextNodeID(),hmParam, cn); // 保存流程下一节点初始化信息并获取track信息

			      String NodeNumber = (String)hm.get("NodeNumber"); // 获取流程处理人数


			      vecFields.addElement(new Field("NodeNumber",NodeNumber)); // 设置流程track信息
			    }

			    
			    // 21. 设置流程的所有处理人(当前处理人+后面所有的处理人)
			             
			             if(AllProcessor != null && !AllProcessor.equals(""))
			             {
			            	 AllProcessor = AllProcessor + ";"+obj.getCurrentUserID();
			             }
			             else
			            	 AllProcessor = obj.getCurrentUserID();
			             

			             String AllReadersList="";
			             
			             // Readers of branch rows leave out the original users that
			             // initializeNextNode adds.
			             if(NodeReadersControl.equals("0"))
			             {
			            	 //当点控制是所有已参与用户+后面所有的处理人
			            	 AllReadersList=AllProcessor+";"+obj.getNextNodeUser();
			             }
			             else if(NodeReadersControl.equals("1"))
			            	   //当点控制是下一列表用户
			            	 AllReadersList=obj.getNextNodeUser();
			             else if(NodeReadersControl.equals("2"))
			            	   //后面所有人员与指定阅读人员
			            	 AllReadersList=NodeReadersList+";"+obj.getNextNodeUser();
			             else 
			            	 	AllReadersList="";


			             // Both lists are stored with duplicates removed and a trailing ";".
			             AllProcessor=StringUtils.delSameElement(AllProcessor,";")+";";
			             String CurrentNodeUser = "";

			             vecFields.addElement(new Field("AllProcessor",AllProcessor)); // 设置流程已处理人的列表

			             // 设置流程后面所有的所有用户列表
			             
			             vecFields.addElement(new Field("AllReadersList",StringUtils.delSameElement(AllReadersList,";")+";"));

			             vecFields.addElement(new Field("CurrentNodeUsers",obj.getNextNodeUser()+";")); // 设置流程当前处理人的列表

			             vecFields.addElement(new Field("CurrentNodeProcessors","")); // 后续处理人列表

			             vecFields.addElement(new Field("originalusers",obj.getOriginalUser())); // 原始事物处理者，在会签中使用

			             vecFields.addElement(new Field("PreProcessorList",obj.getCurrentUserID())); // 上一处理人列表

			             vecFields.addElement(new Field("IsProcessed","0")); // 设置任务是否被处理过(0:没有;1:有)
			             
			             vecFields.addElement(new Field("NodeTransactType",NodeTransactType));	              

//			             22. 设置当前节点的处理人信息以及是否是最后一个处理人
			              if(k==1)
			           
			              {
			                	CurrentNodeUser = obj.getNextNodeUser() + ";"; // 设置当前用户列表
			                	vecFields.addElement(new Field("CurrentNodeUser",CurrentNodeUser)); // 当前处理用户
			                	vecFields.addElement(new Field("IsLastUser","1")); // 是否是最后一个用户：是         		  
			              }
			              else if(k>=2)
			              {
			            	  if(isSignIn)
			            	  {
			            		  vecFields.addElement(new Field("IsLastUser","1")); // 是否是最后一个用户：是         		  
			            		  vecFields.addElement(new Field("CurrentNodeUser","")); // 自动签收时无当前处理用户
			            		  CurrentNodeUser = "";
			            	  }
			            	  else
			            	  {
			            		  // Several users. A broadcast (methods "1") or type "1" gives all
			            		  // of them the node as last users. Otherwise IsLastUser is "0",
			            		  // and type "2" gives the node to the first user only. getMethods
			            		  // must be set here, which wfRouterDirect does before calling.
			            		  if(obj.getMethods().equals("1") || NodeTransactType.equals("1"))
			            		  { 
			            			  CurrentNodeUser = obj.getNextNodeUser() + ";"; // 设置当前用户列表

			            			  vecFields.addElement(new Field("IsLastUser","1")); // 是否是最后一个用户：是

			            			  vecFields.addElement(new Field("CurrentNodeUser",CurrentNodeUser)); // 设置列表的所有用户
			            		  }
					              else
					              {
					            	  vecFields.addElement(new Field("IsLastUser","0")); // 是否是最后一个用户：否	             
					            	  if(NodeTransactType.equals("2"))
					            	  {
						            	  CurrentNodeUser =  StringUtils.getFirstElement(obj.getNextNodeUser(),";")+";";
						            	  vecFields.addElement(new Field("CurrentNodeUser",CurrentNodeUser)); // 设置列表的第一个用户	            		  
					            	  }
					            	  else if(NodeTransactType.equals("3")||NodeTransactType.equals("4"))
					            	  {
						            	  CurrentNodeUser = obj.getNextNodeUser() +";";
						            	  vecFields.addElement(new Field("CurrentNodeUser",CurrentNodeUser)); // 设置列表的所有用户
					            	  }
					            	  else
					            	  {
					            		  CurrentNodeUser = obj.getNextNodeUser() +";";
						            	  vecFields.addElement(new Field("CurrentNodeUser",CurrentNodeUser)); // 设置列表的所有用户
					            	  }
					              }	
			            	  }
			              }


//			             23. 设置流程主机构
			              if(obj.getNodeorgid() != null && obj.getNodeorgid().length()>0)
			            	  vecFields.addElement(new Field("nodeorgid",obj.getNodeorgid()));

			            // 委托模式
			            	     
			             	vecFields.addElement(new Field("EntrustModel", obj.getEntrustModel() != null && obj.getEntrustModel().length() > 0 ? obj.getEntrustModel() : ""));
//  将新数据添加到流程节点属性表当中
			             	

			              db.doInsert("wf_instance_node_property",vecFields,cn);
			              
			              // 发送待办通知
			              if(NodeToDoNotice != null && !NodeToDoNotice.equals("0") )
			              {
			            	  // The to-do message uses the same template and placeholders as
			            	  // initializeNextNode.
			            	  String content=WfPropertyManager.getInstance().mailtodo;
			            	  content=content.replaceAll("%WFName%", WFName);
			            	  content=content.replaceAll("%PreNodeName%",PreNodeName);
			            	  content=content.replaceAll("%NodeName%", NodeName);
			            	  content=content.replaceAll("%WFJobName%", WFJobName);
			            	  StringTokenizer st = new StringTokenizer(obj.getNextNodeUser(),";");
			            	  Map hm = new HashMap();
			            	  while(st.hasMoreElements())
			            	  {
			            		  String skey=(String)st.nextElement();
			            		  UserModel um=OrgFactory.getInstance().getOrgClass().getUserModel(orgid,skey,cn);
			            		  hm.put("addressee",um.getEmail());
			            		  hm.put("mobile",um.getMobile());
			            		  MsgFactory mf = new MsgFactory(NodeToDoNotice,orgclass.getUserNameByUserID(obj.getCurrentUserID(),cn),
			            				  orgclass.getUserNameByUserID(skey,cn),content,orgid,hm);
			            		  mf.start();
			            	  }
			              }

			              // The extension hook sees the branch's current users and processor list.
			              Map hm = new HashMap();
			              hm.put("CurrentNodeUser", CurrentNodeUser);
			              hm.put("AllProcessor", AllProcessor);
			              
			              // 自定义系列事件回调开始
			              AppExtFactory.getInstance().getAppExtClass(wfid).afterSubmit(obj, hm);
			              
			              // From here the branch row exists, so the sub-flow steps below cannot
			              // undo it.
			              bResult = true;
			              
		          //判断新节点是否要启动调用子流程的处理
			              String NodeUseSubWF = wnp2.NodeUseSubWF;
			              String SubWFID = wnp2.SubWFID;
			              // A branch starts a sub-flow as initializeNextNode does, except that a
			              // sign must match both wfsign and the organisation.
			              if(SubWFID != null && !SubWFID.equals("") && NodeUseSubWF != null && (NodeUseSubWF.equals("3") || NodeUseSubWF.equals("4")))
			              {
			            	  
			            	  //该节点是要调用子流程的
			            	  if(!WFCache.getInstance().getWFCacheMap().containsKey(SubWFID))
			            	  {
			            		  //该子流程编号不是有效编号,那么必须是子流程的标识
			            		  String wfsign = SubWFID;
			            		  hm = WFCache.getInstance().getWFList();
			            		  if(hm == null || hm.isEmpty())
			            		  {
			            			  WfLog.log(4,"WFCache流程缓存中不存在激活的流程");
			            			  return false;
			            		  }
			            		  Iterator it2 = hm.keySet().iterator();
			            		  String key2="";
			            		  boolean isFind = false;
			            		  while (it2.hasNext())
			            		  {
			            			  key2=(String) it2.next();
			            			  Map hmtmp = (Map)hm.get(key2);
			            			  if(hmtmp.get("wfsign").toString().equals(wfsign) && hmtmp.get("orgid").toString().equals(orgid))
			            			  {
			            				  SubWFID = (String)hmtmp.get("wfid");
			            				  isFind = true;
			            				  WfLog.log(2,new StringBuilder("由子流程标识WFSign为:").append(wfsign).append("找到相应的最新子流程ID为:").append(SubWFID).toString());			            				  
			            				  break;
			            			  }
			            		  }

		            			  if(!isFind)
		            			  {
		            				  WfLog.log(4,"无效的子流程ID或标识");
		            				  return false;
		            			  }	
			            	  }
			            	  
			            	  if(NodeUseSubWF.equals("4"))
			            	  {
				            		  //作同级启动处理
			            		  EVO votmp = new EVO();
				            		  // No sysid is passed, so initializeWFWholeDocUNID falls back
				            		  // to the definition's sysid. As in the single-node case, it
				            		  // runs on its own connection.
				            		  votmp.setWFID(SubWFID);
				            		  votmp.setCurrentUserID(obj.getCurrentUserID());
				            		  votmp.setOrgid(orgid);
				            		  votmp.setBizseqno(obj.getBizseqno());
				            		  votmp.setCustID(obj.getCustID());
				            		  votmp.setCustName(obj.getCustName());	
				            		  votmp.setMainInstanceID(obj.getInstanceID());
				            		  votmp.setMainNodeID(NodeID);
				            		  votmp.setClientSign(obj.getClientSign());
				            		  
				            		  votmp = initializeWFWholeDocUNID(votmp);
				            		  
				            		  vecFields = new Vector();
				                     			
				            		  vecFields.addElement(new Field("NodeStartTime",nowtime)); // 当前节点当前时间

				    		          vecFields.addElement(new Field("NodePlanEndTime",NodePlanEndTime)); // 当前节点计划截止时间

				    		          vecFields.addElement(new Field("NodeAcceptTime","-")); // 节点签收时间
				                    			
				    		          vecFields.addElement(new Field("IsProcessed","1")); // 设置任务是否被处理过(0:没有;1:有)

				            		  // The new instance's rows are marked processed with the
				            		  // branch's start and plan-end times, and the method returns
				            		  // true.
				            		  db.doUpdate("wf_instance_node_property",vecFields,
				            						new StringBuilder("InstanceID='").append(quoteLiteral(votmp.getInstanceID())).append("'").toString(),cn);   
				            		  
			              				       return bResult;	  
					         }
			            	
			            	  // Synchronous sub-flow for a branch. The branch row is pushed to
			            	  // wf_instance_status at the next SubLevel and then rewritten as the
			            	  // sub-flow's first node.
			            	  if(NodeUseSubWF.equals("3"))
			                  {
			                        //作子流程启动
			            		  
			            		  SqlStr = new StringBuilder("select SubLevel from wf_instance_status where InstanceID='").append(quoteLiteral(InstanceID)).append("'").toString();
			            		  
			                      vecData = db.performQuery(SqlStr,cn);
			                      String SubLevel ;
			                      if(vecData.size()>0)
			                      {
			                      	SubLevel=(String) ((Vector)vecData.elementAt(0)).elementAt(0);
			                      	int kk = Integer.parseInt(SubLevel) + 1;
			                      	SubLevel = String.valueOf(kk);
			                      }
			                      else
			                      	SubLevel = "1";		                      
			                      

			            		  //1.保存记录历程表
			                       vecFields = new Vector();
			            		  vecFields.addElement(new Field("InstanceID", InstanceID));
			            		  vecFields.addElement(new Field("SubLevel",SubLevel));
			            		  
			            		  vecRow= new Vector();
			            		  vecRow.addElement("PreNodeName");
			            		  vecRow.addElement("PreNodeID");
			            		  vecRow.addElement("NodeName");
			            		  vecRow.addElement("NodeID");
			            		  vecRow.addElement("NodeSign");
			            		  vecRow.addElement("NodeActionList");
			            		  vecRow.addElement("NodeRequest");
			            		  vecRow.addElement("NodeUserModifyType");	 
			            		  vecRow.addElement("NodeNumber");
			            		  vecRow.addElement("WFNodeFormID");
			            		  vecRow.addElement("WFNodeFormFlow");
			            		  vecRow.addElement("NodeRecallSet");		              
			            		  vecRow.addElement("NodeChangeSet");
			            		  vecRow.addElement("NodeReturnBackSet");
			            		  vecRow.addElement("NodeUrgeSet");
			            		  vecRow.addElement("NodeAnnounceSet");
			            		  vecRow.addElement("NodeStartTime");
			            		  vecRow.addElement("NodePlanEndTime");
			            		  vecRow.addElement("NodeAcceptTime");		              
			            		  vecRow.addElement("CurrentNodeUsers");
			            		  vecRow.addElement("CurrentNodeUser");		              
			            		  vecRow.addElement("CurrentNodeProcessors");
			            		  vecRow.addElement("PreProcessorList");
			            		  vecRow.addElement("IsLastUser");
			                      
			                      // The row read back is the one just inserted for this branch,
			                      // keyed by its next node id.
			                      vecData = db.performQueryHashMap("wf_instance_node_property",vecRow,"InstanceID='"+quoteLiteral(InstanceID)+"' and NodeID='"+quoteLiteral(obj.getNextNodeID())+"'",cn);
			                      
			                      //2.生成子<表记录历程表>(wf_instance_status)：取主流程当前节点信息；注意SubLevel+1
			                      
			                      hm = (HashMap)vecData.elementAt(0);
			                      
			                      vecFields.addElement(new Field("PreNodeName",(String)hm.get("PreNodeName"))); // 上一节点名称

			        	          vecFields.addElement(new Field("PreNodeID",(String)hm.get("PreNodeID"))); // 上一节点ID


			                     
			                      // 当前节点名称(Action)
			                      vecFields.addElement(new Field("NodeName",(String)hm.get("NodeName")));
			                      // 当前节点ID(Node的ID)
			                      vecFields.addElement(new Field("NodeID",(String)hm.get("NodeID")));
			                      // 当前节点标识
			                      vecFields.addElement(new Field("NodeSign",(String)hm.get("NodeSign")));
			         			
			                      // 可操作的动作列表
			                      vecFields.addElement(new Field("NodeActionList",(String)hm.get("NodeActionList")));
			                      // 是否需要审批状态(0:不需要;1:需要)
			                      vecFields.addElement(new Field("NodeRequest",(String)hm.get("NodeRequest")));
			                      // 用户的编辑控制信息
			                      vecFields.addElement(new Field("NodeUserModifyType",(String)hm.get("NodeUserModifyType")));                      
			                      // 当前节点处理人数
			                      vecFields.addElement(new Field("NodeNumber",(String)hm.get("NodeNumber")));		       
			                      // 表单url
			                      vecFields.addElement(new Field("WFNodeFormID",(String)hm.get("WFNodeFormID")));
			                      
			    //               BO流程
			                      vecFields.addElement(new Field("WFNodeFormFlow",(String)hm.get("WFNodeFormFlow"))); 
			                
			                      // 是否允许取回(0:不允许;1:需要)
			                      vecFields.addElement(new Field("NodeRecallSet",(String)hm.get("NodeRecallSet")));
			                      // 是否需要修改流程信息状态(0:不需要;1:需要)
			                      vecFields.addElement(new Field("NodeChangeSet",(String)hm.get("NodeChangeSet")));
			                      // 是否允许退回
			                      vecFields.addElement(new Field("NodeReturnBackSet",(String)hm.get("NodeReturnBackSet")));
			                      // 是否能被操作催办
			                      vecFields.addElement(new Field("NodeUrgeSet",(String)hm.get("NodeUrgeSet")));
			                      // 是否需要抄送
			                      vecFields.addElement(new Field("NodeAnnounceSet",(String)hm.get("NodeAnnounceSet")));
			                      // 当前节点当前时间
			                      vecFields.addElement(new Field("NodeStartTime",(String)hm.get("NodeStartTime")));
			                      // 当前节点计划截止时间
			                      vecFields.addElement(new Field("NodePlanEndTime",(String)hm.get("NodePlanEndTime")));
			                      // 节点签收时间(默认："-")
			                      vecFields.addElement(new Field("NodeAcceptTime",(String)hm.get("NodeAcceptTime")));
			                      // 当前节点所有处理人
			                      vecFields.addElement(new Field("CurrentNodeUsers",(String)hm.get("CurrentNodeUsers")));
			                      // 实际当前处理人(核签与会签区别)
			                      vecFields.addElement(new Field("CurrentNodeUser",(String)hm.get("CurrentNodeUser")));

			                      // 已经处理人列表,用;号分隔开		              
			                      vecFields.addElement(new Field("CurrentNodeProcessors",(String)hm.get("CurrentNodeProcessors")));
			                      // 上一处理人列表
			                      vecFields.addElement(new Field("PreProcessorList",(String)hm.get("PreProcessorList")));
			                      
			                      // 是否是最后一个用户，1是0否
			                      vecFields.addElement(new Field("IsLastUser",(String)hm.get("IsLastUser")));
			                      
			                      db.doInsert("wf_instance_status",vecFields,cn);		                      
			                      
			                      //3. 生成子流程track信息：取缓存中子流程第一个节点信息
			                      VO_wf_whole_property wwp = WFCache.getInstance().getCacheWFObj(SubWFID);
			                      String FirstDocUNID = wwp.WFFirstNodeDocID;
			        			 
			                      VO_wf_node_property wnp = WFCache.getInstance().getNodeProperty(FirstDocUNID);		
			                                         		
			                      vecFields = new Vector();

			            		  vecFields.addElement(new Field("PreNodeName", "WFBEGIN"));		             
			        	          vecFields.addElement(new Field("PreNodeID","WFBEGIN")); // 上一节点ID		
			        	          
			                      vecFields.addElement(new Field("NodeName",wnp.NodeName)); // 当前节点名称
			                      
			                      vecFields.addElement(new Field("NodeID",FirstDocUNID)); // 当前节点ID

			                      vecFields.addElement(new Field("NodeSign",wnp.NodeSign)); // 当前节点标识

			                      
			                      vecFields.addElement(new Field("NodeStatus","0")); // 设置节点状态		             
			                     
			                      // 可操作的动作列表
			                      vecFields.addElement(new Field("NodeActionList",""));
			                      // 是否需要审批状态(0:不需要;1:需要)
			                      vecFields.addElement(new Field("NodeRequest","0")); 
			                      // 当前节点处理人数,主要用于多人处理时的数量跟踪
			                      vecFields.addElement(new Field("NodeNumber","1")); 
			                      // 是否允许取回(0:不允许;1:需要)
			                      vecFields.addElement(new Field("NodeRecallSet","0"));
			                      // 是否需要修改流程信息状态(0:不需要;1:需要)
			                      vecFields.addElement(new Field("NodeChangeSet","0"));
			                      // 是否允许退回
			                      vecFields.addElement(new Field("NodeReturnBackSet","0"));
			                      // 是否启用子流程
			                      vecFields.addElement(new Field("NodeUseSubWF","0"));
			                      // 是否能被操作催办
			                     vecFields.addElement(new Field("NodeUrgeSet","0"));
			                      // 节点签收时间(默认："-")
			                      vecFields.addElement(new Field("NodeAcceptTime","-"));

			                      vecFields.addElement(new Field("IsLastUser","1")); // 是否是最后一个用户，1是0否		    
			                    		  
			                      vecFields.addElement(new Field("IsProcessed","1")); // 设置任务是否被处理过(0:没有;1:有)
			               		                    		  
			                      db.doUpdate("wf_instance_node_property",vecFields,
			            						new StringBuilder("InstanceID='").append(quoteLiteral(InstanceID)).append("'").append(" and NodeID='").append(quoteLiteral(obj.getNextNodeID())).append("'").toString(),cn);               		  

			                      //更新主流程状态为已挂起状态
			                      vecFields = new Vector();
			                      // IsWFSet "5" marks the parent as waiting on its sub-flow; the
			                      // sub-flow's sign and first node are recorded on the instance
			                      // row.
			                      vecFields.addElement(new Field("IsWFSet","5")); //流程已挂起
			                      vecFields.addElement(new Field("WFSign",wwp.WFSign));
			            	          vecFields.addElement(new Field("FlowTrace",obj.getFieldContent()+";"+FirstDocUNID));


			            	          db.doUpdate("wf_instance_whole_property",vecFields,
					            						new StringBuilder("InstanceID='").append(quoteLiteral(InstanceID)).append("'").toString(),cn);		                                        
			            	          //根据wfset判断是否使用wf_instance_node_record表持久数据信息存储
			            	          if(IsWFSet.equals("2") || IsWFSet.equals("5")) // 判断是否需要记录流程流转数据轨迹
			            	          {
			            	            // 保存流程下一节点初始化信息

			            	            HashMap hmParam = new HashMap();

					        	         hmParam.put("NodeName",wnp.NodeName);
					                      hmParam.put("NodeID",FirstDocUNID);
					        	         hmParam.put("errtxt","无");
					        	         hmParam.put("NodeStatus","0"); // 设置节点状态		

			        	                hmParam.put("PreNodeName","WFBEGIN"); // 上一节点	

			        	                hmParam.put("NodeUserModifyType",NodeUserModifyType); // 用户的编辑控制信息

			        	                hmParam.put("NodePlanEndTime",NodePlanEndTime); // 当前节点计划截止时间

			        	                hmParam.put("NextNodePlanEndTime",obj.getNodePlanEndTime()); // 下一节点设置的计划截止时间

			        	                hmParam.put("CurrentNodeUsers",obj.getNextNodeUser()); // 当前节点所有处理

					        	         hmParam.put("CurrentNodeUser",obj.getNextNodeUser()); // 当前节点处理人

			        	                hmParam.put("originalusers",obj.getOriginalUser()); // 原始事物处理者，在会签中使用

			        	                hmParam.put("PreProcessorList",obj.getCurrentUserID()); // 上一处理人列表

			        	                hmParam.put("IsLastUser","1"); // 是否是当前节点的最后一个用户(0表示不是;1表示是)

			        	                hmParam.put("WFID",SubWFID); // 设置流程ID
			        	                
					   	                hmParam.put("WFName",wwp.WFName); // 设置流程名称

			        	                hmParam.put("FlowTrace",obj.getFieldContent()+";"+FirstDocUNID); // 设置流程轨迹信息
			        	                
			        	                hmParam.put("roleid",obj.getRoleid()); // 设置角色ID
			        	                

			            	            wt.wfTrackNextNodeRecordInitialize(InstanceID,FirstDocUNID,hmParam,cn); // 保存流程下一节点初始化信息并获取track信息
			            	            
			            	          }
			            	          
			            	          //4. 记录主流程被挂起的轨迹信息
			            	          
			            	          EVO vo = new EVO();

		            		          // A fresh EVO records the suspension in the track without
		            		          // touching obj.
		            		          vo.setInstanceID(InstanceID);vo.setNodeID(obj.getNextNodeID());
		            		          vo.setNodeName(NodeName);vo.setCurrentUserID(obj.getCurrentUserID());vo.setNextNodeUser("-");vo.setTip("开始调用子流程处理，主流程被挂起.");vo.setOrgid(orgid);
		            		          wt.wfTrackUpdateNodeReord(vo,cn);	              
			            		  		              
			                  }
				}
                
	      }catch(Exception e){
	    	  // bResult is reset, but the exception is rethrown, so false is never returned from
	    	  // this path.
	    	  WfLog.runtimeException(this,"initializeNextNodeMulti",e);
	    	  bResult = false;
	    	  throw e;
	      }

	      return bResult;
	     }

    /**
     * 将值转换为SQL字符串常量内容(单引号加倍)
     */
    private static String quoteLiteral(String value) {
        // Doubles every single quote so the value can sit between single quotes in SQL text; e.g.
        // O'Neil becomes O''Neil. A null stays null, and concatenation then turns it into the text
        // "null".
        return value == null ? null : value.replace("'", "''");
    }

    /**
       * <p>
       * <li>[中文名]：结束流程<li>
       * <li>[描述]：处理整个工作流程的结束处理<li>
       * <li>[技术参数]：EVO(String InstanceID 流程实例编号 String CurrentUserID当前用户编号)<li>
       * <li>[返回参数]：EVO<li>
       */
	  @SuppressWarnings({ "rawtypes", "unchecked" })
      public EVO wfEndWFWholeDocSubmit(EVO vo,Connection cn) throws Exception {
        // Ends or unwinds an instance according to IsWFSet. "3" and "2" archive it into
        // wf_instance_end and delete the live rows (sign 5); with "2" and DelAfterEnd "1",
        // everything is deleted instead. "5" pops one sub-flow level and returns to the parent
        // node. Any other value gives sign 1.
        EVO obj = new EVO();
        String InstanceID = vo.getInstanceID();
        String CurrentUserID = vo.getCurrentUserID();
        String NodeID = vo.getNodeID();
        // Ids are quoted once here and reused in every SQL text below.
        String sqlInstanceID = quoteSqlValue(InstanceID);
        String sqlNodeID = quoteSqlValue(NodeID);
        DbControl db = DbControl.getInstance();
        WfTrack wt = WfTrack.getInstance();

        try {
            // Scripts and hooks below take the connection from vo.
            if (vo.getConnection()==null) vo.setConnection(cn);

            OrgClass.getInstance();
            String nowtime = DatetimeUtils.getNowDateTimeString();

            //based on the InstanceID get wf_Instance_whole_property
            String SqlStr = "select a.bizseqno,a.custID,a.custName,a.IsWFSet,a.clientsign,a.WFID,a.WFName,a.WFSign,a.WFJobName,a.WFStartTime,a.WFPlanEndTime,a.WFAppID,a.WFAppName,a.WFMainFormID,a.WFAdmin,a.WFReaders,a.author,a.AppSign,a.SPStatus,a.FlowTrace,a.orgid,a.exv10,a.exv19,a.exv32,a.exv50,a.exv100,a.sysid,b.NodeName,b.AllProcessor,b.NodeAcceptTime,MainInstanceID,MainNodeID from wf_instance_whole_property a,wf_instance_node_property b where a.InstanceID=b.InstanceID and a.InstanceID='" + sqlInstanceID + "'";
            // The join is not limited to one node, so with several node rows the first row
            // supplies NodeName, AllProcessor and NodeAcceptTime. Column positions: 0 to 26 are
            // instance columns from bizseqno to sysid, 27 NodeName, 28 AllProcessor, 29
            // NodeAcceptTime, 30 MainInstanceID, 31 MainNodeID.
            Vector vecData = db.performQuery(SqlStr,cn);
            Vector vecRow = (Vector) vecData.elementAt(0);
            String IsWFSet = (String) vecRow.elementAt(3);
            String WFID = (String) vecRow.elementAt(5);
            String WFName = (String) vecRow.elementAt(6);
            String WFMainFormID = (String) vecRow.elementAt(13);
            vo.setWFID(WFID);
            vo.setWFName(WFName);
            obj.setFormid(WFMainFormID);

            // The archived trace ends with ";WFEND".
            String FlowTrace = (String) vecRow.elementAt(19) + ";WFEND";
            String NodeName = (String) vecRow.elementAt(27);
            // The stored processors gain the current user; a null list would give "null;" followed
            // by the user.
            String AllProcessor = (String) vecRow.elementAt(28) + ";" + CurrentUserID;

            Vector vecFields = new Vector();
            vecFields.addElement(new Field("InstanceID", InstanceID));
            vecFields.addElement(new Field("bizseqno", (String) vecRow.elementAt(0)));
            vecFields.addElement(new Field("custID", (String) vecRow.elementAt(1)));
            vecFields.addElement(new Field("custName", (String) vecRow.elementAt(2)));

            // The sub-flow links from the instance row are carried into the archive.
            vecFields.addElement(new Field("MainInstanceID", (String) vecRow.elementAt(30)));
            vecFields.addElement(new Field("MainNodeID", (String) vecRow.elementAt(31)));

            vecFields.addElement(new Field("IsWFSet", IsWFSet));
            vecFields.addElement(new Field("clientsign", (String) vecRow.elementAt(4)));
            vecFields.addElement(new Field("WFID", WFID));
            vecFields.addElement(new Field("WFName", WFName));
            vecFields.addElement(new Field("WFSign", (String) vecRow.elementAt(7)));
            vecFields.addElement(new Field("WFJobName", (String) vecRow.elementAt(8)));
            String WFStartTime = (String) vecRow.elementAt(9);
            vecFields.addElement(new Field("WFStartTime", WFStartTime));
            vecFields.addElement(new Field("WFEndTime", nowtime));
            vecFields.addElement(new Field("WFPlanEndTime", (String) vecRow.elementAt(10)));
            vecFields.addElement(new Field("WFAppID", (String) vecRow.elementAt(11)));
            vecFields.addElement(new Field("WFAppName", (String) vecRow.elementAt(12)));
            // vecFields becomes the archive row for wf_instance_end: the instance columns read
            // above plus end time, last user and cost.
            vecFields.addElement(new Field("FormID", WFMainFormID));
            vecFields.addElement(new Field("FormFlow", vo.getFormflow()));

            String WFAdmin = (String) vecRow.elementAt(14);
            String WFReaders = (String) vecRow.elementAt(15);
            vecFields.addElement(new Field("WFAdmin", WFAdmin));
            vecFields.addElement(new Field("WFReaders", WFReaders));
            vecFields.addElement(new Field("author", (String) vecRow.elementAt(16)));
            vecFields.addElement(new Field("lastuser", CurrentUserID));
            vecFields.addElement(new Field("AppSign", (String) vecRow.elementAt(17)));
            // An SPStatus from vo wins when non-empty, so an approval status set on the route by
            // routeRunscript reaches the archive.
            vecFields.addElement(new Field("SPStatus", (vo.getSPStatus() == null || vo.getSPStatus().equals("")) ? (String) vecRow.elementAt(18) : vo.getSPStatus()));
            vecFields.addElement(new Field("FlowTrace", FlowTrace));
            vecFields.addElement(new Field("orgid", (String) vecRow.elementAt(20)));
            // formdata comes from vo, not from the stored row; routeRunscript fills vo's formdata
            // before an ordinary end.
            vecFields.addElement(new Field("formdata", vo.getFormdata()));
            vecFields.addElement(new Field("exv10", (String) vecRow.elementAt(21)));
            vecFields.addElement(new Field("exv19", (String) vecRow.elementAt(22)));
            vecFields.addElement(new Field("exv32", (String) vecRow.elementAt(23)));
            vecFields.addElement(new Field("exv50", (String) vecRow.elementAt(24)));
            vecFields.addElement(new Field("exv100", (String) vecRow.elementAt(25)));
            vecFields.addElement(new Field("sysid", (String) vecRow.elementAt(26)));

            //calculate the costtime
            int CostTimes = 0;
            // CostTimes is computed only for a 19-character start time; otherwise it is 0.
            if (WFStartTime != null && WFStartTime.length() == 19) {
                CostTimes = DatetimeUtils.countTimeByInt(WFStartTime,nowtime);
            }
            vecFields.addElement(new Field("CostTimes", String.valueOf(CostTimes)));

            //free workflow
            if (IsWFSet.equals("3")){
                // Free flows open the archive to all processors, admins and readers.
                AllProcessor = AllProcessor + ";" + WFAdmin + ";" + WFReaders + ";";
                vecFields.addElement(new Field("AllReadersList", AllProcessor));

                //save wf_instance_end
                db.doInsert("wf_instance_end", vecFields,cn);

                //record the end of the current node in the track
                EVO votmp = new EVO();
                // The last node's track record is closed before the instance track record. Then
                // both live rows are deleted, and afterEnd runs last.
                votmp.setInstanceID(InstanceID);
                votmp.setNodeID(NodeID);
                votmp.setNodeName("自由流程节点");
                votmp.setCurrentUserID(CurrentUserID);
                votmp.setNextNodeUser("-");
                votmp.setFieldID(vo.getFieldID());
                votmp.setFieldName(vo.getFieldName());
                votmp.setTip("完成当前节点办理");
                votmp.setOrgid(vo.getOrgid());
                votmp.setNodeAcceptTime((String) vecRow.elementAt(29));
                wt.wfTrackNodeRecordEnd(votmp, true, cn);

                //update the whole instance track data
                wt.wfTrackWholeRecordEnd(vo,cn);

                //delete the data
                db.doDelete("wf_instance_node_property", "InstanceID='" + sqlInstanceID + "'",cn);
                db.doDelete("wf_instance_whole_property", "InstanceID='" + sqlInstanceID + "'",cn);

                obj.setSign(5);
                obj.setTip("当前流程已经正常结束");
                //run extend class methods
                AppExtFactory.getInstance().getAppExtClass(WFID).afterEnd(vo, null);

                return obj;
            }

            //if auto node
            if (IsWFSet.equals("2")){
                //run the workflow out script
                VO_wf_whole_property wwp = WFCache.getInstance().getCacheWFObj(WFID);
                // The flow's WFOUT script runs with the stored form values copied into paramMap,
                // overwriting same-named entries; a script failure aborts the end.
                if (wwp.WFOUT!=null && wwp.WFOUT.trim().length()>0){
                    HashMap hmtmp = StringUtils.convertStrToHashMap(vo.getFormdata());
                    Iterator it = hmtmp.keySet().iterator();
                    String key = "", value = "";
                    while (it.hasNext()) {
                        key = (String) it.next();
                        value = (String) hmtmp.get(key);
                        vo.paramMap.put(key, value);
                    }
                    String NodeRunscriptBody = "public void invoke(com.obmerex.echain.workflow.engine.EVO obj) throws Exception{" + wwp.WFOUT + "}";
                    try {
                        JCIEval.getInstance().invoke(NodeRunscriptBody, vo);
                    }
                    catch (Exception e) {
                    	String msg = "【Error】动态执行脚本出现异常\r\n" + NodeRunscriptBody + "\r\n" + e.getMessage();
                    	throw new RunRouteScriptException(msg,e);
                    }
                }
                //delete the special document
                if (wwp.DelAfterEnd != null && wwp.DelAfterEnd.equals("1")) {
                  // DelAfterEnd "1" deletes the instance and its history through wfDelSpecialDoc
                  // instead of archiving it. afterEnd does not run; afterDelete does.
                  this.wfDelSpecialDoc(vo,cn);
                  obj.setSign(5);
                  obj.setTip("当前流程已经正常结束");
                  return obj;
                }
                //update the allreaderlist add with readers adminor allprocessor
                String ReadersAfterEnd = wwp.ReadersAfterEnd;
                // ReadersAfterEnd decides who may read the archive. Empty or "0" means nobody; "1"
                // the last user; "2" all processors; "3" admins; "4" last user and admins; "5"
                // admins and readers; "6" admins and processors; "7" readers and processors; "8"
                // admins, readers and processors. E.g. "6" with admin "a1" and processors "u1;u2"
                // stores "a1;u1;u2;". Other values add no AllReadersList field.
                if (ReadersAfterEnd == null || ReadersAfterEnd.equals("") || ReadersAfterEnd.equals("0")) {
                   vecFields.addElement(new Field("AllReadersList", ""));
                }
                else {
                   if (ReadersAfterEnd.equals("1")) vecFields.addElement(new Field("AllReadersList", CurrentUserID + ";"));
                   else if (ReadersAfterEnd.equals("2")) vecFields.addElement(new Field("AllReadersList", AllProcessor + ";"));
                   else if (ReadersAfterEnd.equals("3")) vecFields.addElement(new Field("AllReadersList", WFAdmin + ";"));
                   else if (ReadersAfterEnd.equals("4")) vecFields.addElement(new Field("AllReadersList", CurrentUserID + ";" + WFAdmin + ";"));
                   else if (ReadersAfterEnd.equals("5")) vecFields.addElement(new Field("AllReadersList", WFAdmin + ";" + WFReaders));
                   else if (ReadersAfterEnd.equals("6")) vecFields.addElement(new Field("AllReadersList", WFAdmin + ";" + AllProcessor + ";"));
                   else if (ReadersAfterEnd.equals("7")) vecFields.addElement(new Field("AllReadersList", WFReaders + ";" + AllProcessor + ";"));
                   else if (ReadersAfterEnd.equals("8")) vecFields.addElement(new Field("AllReadersList", WFAdmin + ";" + WFReaders + ";" + AllProcessor + ";"));
                }
                //save wf_instance_end
                db.doInsert("wf_instance_end", vecFields,cn);

                //record the end of the current node in the track
                EVO votmp = new EVO();
                // The track is closed and the live rows are cleaned up as in the free-flow branch,
                // here with the stored node name.
                votmp.setInstanceID(InstanceID);
                votmp.setNodeID(NodeID);
                votmp.setNodeName(NodeName);
                votmp.setCurrentUserID(CurrentUserID);
                votmp.setNextNodeUser("-");
                votmp.setFieldID(vo.getFieldID());
                votmp.setFieldName(vo.getFieldName());
                votmp.setTip("完成当前节点办理");
                votmp.setOrgid(vo.getOrgid());
                votmp.setNodeAcceptTime((String) vecRow.elementAt(29));
                wt.wfTrackNodeRecordEnd(votmp, true, cn);

                //update the whole instance track data
                wt.wfTrackWholeRecordEnd(vo,cn);

                //delete the data
                db.doDelete("wf_instance_node_property", "InstanceID='" + sqlInstanceID + "'",cn);
                db.doDelete("wf_instance_whole_property", "InstanceID='" + sqlInstanceID + "'",cn);

                obj.setSign(5);
                obj.setTip("当前流程已经正常结束");
                //run extend class methods
                AppExtFactory.getInstance().getAppExtClass(WFID).afterEnd(vo, null);

                return obj;
            }

            //synchronous sub-flow: return to the parent flow
            if (IsWFSet.equals("5")){
               //get wf_instance_status
               SqlStr = "select SubLevel from wf_instance_status where InstanceID='" + sqlInstanceID + "'";
               vecData = db.performQuery(SqlStr,cn);
               // SubLevel is the number of status rows, which is the deepest level: with levels 1
               // and 2 stored it is "2", and that row is restored.
               String SubLevel = String.valueOf(vecData.size());  //total number
               vecRow = new Vector();
               vecRow.addElement("SubLevel");
               vecRow.addElement("PreNodeName");
               vecRow.addElement("PreNodeID");
               vecRow.addElement("NodeName");
               vecRow.addElement("NodeID");
               vecRow.addElement("NodeSign");
               vecRow.addElement("NodeActionList");
               vecRow.addElement("NodeRequest");
               vecRow.addElement("NodeUserModifyType");
               vecRow.addElement("NodeNumber");
               vecRow.addElement("WFNodeFormID");
               vecRow.addElement("WFNodeFormFlow");
               vecRow.addElement("NodeRecallSet");
               vecRow.addElement("NodeChangeSet");
               vecRow.addElement("NodeReturnBackSet");
               vecRow.addElement("NodeUrgeSet");
               vecRow.addElement("NodeStartTime");
               vecRow.addElement("NodePlanEndTime");
               vecRow.addElement("NodeAcceptTime");
               vecRow.addElement("CurrentNodeUsers");
               vecRow.addElement("CurrentNodeUser");
               vecRow.addElement("CurrentNodeProcessors");
               vecRow.addElement("PreProcessorList");
               vecRow.addElement("IsLastUser");
               vecRow.addElement("NodeAnnounceSet");
               // The saved parent node state at that level is read by column name.
               vecData = db.performQueryHashMap("wf_instance_status", vecRow, "InstanceID='" + sqlInstanceID + "' and SubLevel='" + SubLevel + "'",cn);
               HashMap hm = (HashMap) vecData.elementAt(0);

               vecFields = new Vector();
               vecFields.addElement(new Field("PreNodeName", (String) hm.get("PreNodeName")));
               vecFields.addElement(new Field("PreNodeID", (String) hm.get("PreNodeID")));
               vecFields.addElement(new Field("NodeName", (String) hm.get("NodeName")));
               String parentnodeid = (String) hm.get("NodeID");
               vecFields.addElement(new Field("NodeID", parentnodeid));

               vecFields.addElement(new Field("NodeSign", (String) hm.get("NodeSign")));
               // The node row is restored with NodeStatus "0" and IsProcessed "1".
               vecFields.addElement(new Field("NodeStatus", "0"));
               vecFields.addElement(new Field("NodeActionList", (String) hm.get("NodeActionList")));
               vecFields.addElement(new Field("NodeRequest", (String) hm.get("NodeRequest")));
               vecFields.addElement(new Field("NodeUserModifyType", (String) hm.get("NodeUserModifyType")));
               vecFields.addElement(new Field("NodeNumber", (String) hm.get("NodeNumber")));
               vecFields.addElement(new Field("WFNodeFormID", (String) hm.get("WFNodeFormID")));
               vecFields.addElement(new Field("WFNodeFormFlow", (String) hm.get("WFNodeFormFlow")));
               vecFields.addElement(new Field("NodeRecallSet", (String) hm.get("NodeRecallSet")));
               vecFields.addElement(new Field("NodeChangeSet", (String) hm.get("NodeChangeSet")));
               vecFields.addElement(new Field("NodeReturnBackSet", (String) hm.get("NodeReturnBackSet")));
               vecFields.addElement(new Field("NodeUrgeSet", (String) hm.get("NodeUrgeSet")));
               vecFields.addElement(new Field("NodeAnnounceSet", (String) hm.get("NodeAnnounceSet")));
               vecFields.addElement(new Field("NodeStartTime", (String) hm.get("NodeStartTime")));
               vecFields.addElement(new Field("NodePlanEndTime", (String) hm.get("NodePlanEndTime")));
               vecFields.addElement(new Field("NodeAcceptTime", (String) hm.get("NodeAcceptTime")));
               vecFields.addElement(new Field("CurrentNodeUsers", (String) hm.get("CurrentNodeUsers")));
               vecFields.addElement(new Field("CurrentNodeUser", (String) hm.get("CurrentNodeUser")));
               vecFields.addElement(new Field("CurrentNodeProcessors", (String) hm.get("CurrentNodeProcessors")));
               vecFields.addElement(new Field("PreProcessorList", (String) hm.get("PreProcessorList")));
               vecFields.addElement(new Field("IsLastUser", (String) hm.get("IsLastUser")));
               vecFields.addElement(new Field("IsProcessed", "1"));

               //get the allprocessor from wf_instance_node_property
               Vector vecProcessor = new Vector();
               // AllProcessor comes from the first node row of the instance. The current user is
               // appended with ";", relying on the stored list already ending in ";".
               vecProcessor = db.performQuery("select AllProcessor from wf_instance_node_property where instanceid='" + sqlInstanceID + "'",cn);
               String allProcessor = (String) ((Vector) vecProcessor.get(0)).get(0);
               vecFields.addElement(new Field("AllProcessor", allProcessor + CurrentUserID + ";"));

               // The update targets the current node id, the sub-flow node, and writes the parent
               // node back into that row.
               db.doUpdate("wf_instance_node_property", vecFields, "InstanceID='" + sqlInstanceID + "' and NodeID='" + sqlNodeID + "'",cn);  //更新父流程的节点属性表

               //update the parent workflow
               String parentwfid = parentnodeid.substring(0,parentnodeid.indexOf("_"));
               // The parent definition id is the part of the parent node id before its first "_".
               // The instance takes the parent's sign again, and IsWFSet returns to "2" only when
               // the popped level was "1".
               VO_wf_whole_property parentwwp = WFCache.getInstance().getCacheWFObj(parentwfid);
               vecFields = new Vector();
               vecFields.addElement(new Field("WFSign", parentwwp.WFSign));
               if (SubLevel!=null && SubLevel.equals("1")) vecFields.addElement(new Field("IsWFSet", "2"));  //最低层级恢复为自动节点
               db.doUpdate("wf_instance_whole_property", vecFields, "InstanceID='" + sqlInstanceID + "'",cn);  //更新父流程的整体属性表

               //record the return to the parent node in the track
               EVO votmp = new EVO();
               // The track records the return from the sub-flow to the parent node and that node's
               // users.
               votmp.setInstanceID(InstanceID);
               votmp.setNodeID(NodeID);
               votmp.setNodeName(NodeName);
               votmp.setCurrentUserID(CurrentUserID);
               votmp.setNextNodeUser((String) hm.get("CurrentNodeUser"));
               votmp.setNextNodeID(parentnodeid);
               votmp.setNextNodeName((String) hm.get("NodeName"));
               votmp.setFieldID(vo.getFieldID());
               votmp.setFieldName(vo.getFieldName());
               votmp.setTip("同步子流程结束，回到主流程继续流转");
               votmp.setOrgid(vo.getOrgid());
               // The status row of the popped level is deleted next, so the following level
               // becomes the deepest.
               wt.wfTrackUpdateNodeReord(votmp,cn);

               //delete the wf_instance_status
               db.doDelete("wf_instance_status", "InstanceID='" + sqlInstanceID + "' and SubLevel='" + SubLevel + "'",cn);

               //如果父流程节点的自动路由只有一条而且是流向e点的路由，那么执行此方法自动执行路由
               VO_wf_node_property wnp = WFCache.getInstance().getNodeProperty(parentnodeid);
               // When the parent node's only route leads to an end node ("e" after the first "_"), the
               // parent is ended at once by a recursive call. That call re-reads the instance. At
               // level 1 it now finds IsWFSet "2" and archives the flow. At deeper levels it finds
               // "5" and pops the next level.
               if (wnp.hmNodeRouteProperty.size()==1 && wnp.getDefaultRouteProperty().NodeRouterNodeID.startsWith("e", wnp.getDefaultRouteProperty().NodeRouterNodeID.indexOf("_") + 1)){
            	   // vo is pointed at the parent node with the same instance and user; its other
            	   // fields carry over into the recursive end.
            	   vo.setInstanceID(InstanceID);
                   vo.setNodeID(parentnodeid);
                   vo.setCurrentUserID(CurrentUserID);
                   return this.wfEndWFWholeDocSubmit(vo,cn);
               }else{
	               // Otherwise the parent waits at its node, and sign 0 tells the caller that the
	               // sub-flow ended.
	               obj.setSign(0);
	               obj.setTip("当前子流程已经正常结束，文档将返回上级流程继续流转！");
	               return obj;
               }
            }

            //类型不符合
            obj.setSign(1);
            // Any other IsWFSet value, such as "0", cannot be ended here.
            obj.setTip("无法正常结束流程，请通知系统管理员检查流程设置是否合法！");
            return obj;

        }
        catch (Exception e) {
            WfLog.runtimeException(this,"wfEndWFWholeDocSubmit",e);
            // obj's sign and tip are set, but the exception is rethrown, so the caller receives
            // the exception rather than obj.
            obj.setSign(1);
            obj.setTip("结束流程时出现异常，请查看控制台出错信息！");
            throw e;
        }
    }

    /**
     * Same quoting as quoteLiteral: single quotes are doubled and null is kept.
     */
    private static String quoteSqlValue(String value) {
        return value == null ? null : value.replace("'", "''");
    }

	/**
	 * Handles one user's submit on a multi-person node. The user moves from the pending list to
	 * the processed lists, and the node row is updated. The flow stays on this node unless an
	 * entrust rule empties the pending list or the route ends the document. Returns sign 0 on
	 * success; an exception is logged and rethrown.
	 */
	public EVO webMultipleSubmit(EVO vo,Connection cn)throws Exception 
	{
		
		// Records one user's part on a node shared by several users, then returns sign 0 naming
		// the same node as next node. The entrust path and an early end to an end route return the
		// result of submitNextNode or wfEndWFWholeDocSubmit instead.
		EVO obj = new EVO();        
        String InstanceID = vo.getInstanceID();
		String wfid = vo.getWFID();
		
		//数据库操作和流程跟踪对象
        DbControl db = DbControl.getInstance();			
        WfTrack wt = WfTrack.getInstance();
        
		// These hold the ";"-separated lists written back to the node row.
		String AllProcessor = "";				//所有已办理人员
		String CurrentNodeUsers = "";			//当前待办人员
		String CurrentNodeUser = "";			//下一个要办理的人员
		String CurrentNodeProcessors = "";		//当前节点已办理人员，用于多人办理节点
		String IsLastUser = "";					//最后一个办理人员标志，1-最后一个人办理
        try 
		{
        	//更新多人办理提交的formdata
        	if (vo.paramMap != null && vo.paramMap.size() > 0) 
        	{
        		// New form values in paramMap are merged over vo's formdata, which wfCompleteJob
        		// loaded from the instance, and saved to the instance row at once. The
        		// "_emp_context" entry is skipped.
        		String formdata = vo.getFormdata();
        		
        		HashMap paramMap = StringUtils.convertStrToHashMap(formdata);
        		
        		String key = "";
        		String value = "";
        		Iterator it = vo.paramMap.keySet().iterator();
        		while (it.hasNext()) 
        		{
        			key = (String) it.next();
        			if("_emp_context".equals(key)){
        				continue;
        			}
        			value = (String) vo.paramMap.get(key);
        			paramMap.put(key, value);
        		}
        			
        		formdata = StringUtils.convertHashMapToStr(paramMap);
        		
        		Vector vecFields = new Vector();
        		vecFields.addElement(new Field("formdata", formdata));
        		db.doUpdate("wf_instance_whole_property", vecFields, "InstanceID='" + String.valueOf(InstanceID).replace("'", "''") + "'", cn);
        	}          
			//当前节点待办人员
			CurrentNodeUsers = StringUtils.delSubStr(vo.getCurrentNodeUsers(), vo.getCurrentUserID(), ";");//当前节点还未办理人员
			// The current user joins the node's list of those who have already processed it.
			if(vo.getCurrentNodeProcessors() != null && !vo.getCurrentNodeProcessors().equals(""))
				CurrentNodeProcessors = vo.getCurrentNodeProcessors() + ";" + vo.getCurrentUserID();	//当前节点已办理人员
			else
				CurrentNodeProcessors = vo.getCurrentUserID();	//当前节点已办理人员

            //节点代理模式为1时，从待办人员中去掉被代理人；待办人员为空则直接提交下一节点
            String strSql = "select entrustModel from wf_instance_node_property where InstanceID='" + String.valueOf(vo.getInstanceID()).replace("'", "''") + "' and NodeID='" + String.valueOf(vo.getNodeID()).replace("'", "''") + "' ";
            // The node row's entrustModel is read. When it is "1", the delegating side of the
            // current user is also taken out of the pending list.
            Vector vec = db.performQuery(strSql,cn); 
            Vector vecRow = (Vector)vec.elementAt(0);
            String entrustModel = (String)vecRow.elementAt(0);
            if(entrustModel!=null&&entrustModel.equals("1")){
            	// The original user is preferred over the grantor; with neither, no extra user is
            	// removed.
            	String orignialUserID = Entrust.getInstance().getOriginalUserID(vo.getOrgid(),vo.getCurrentUserID(),vo.getAppID(),cn);
            	String grantor = Entrust.getInstance().getGrantor(vo.getOrgid(),vo.getCurrentUserID(),vo.getAppID(),cn);
            	
            	String userid = "";
    			if(orignialUserID.equals("") && grantor.equals("")){
    				userid = "";
    			}else if(!orignialUserID.equals("")){
    				userid = orignialUserID;
    			}else{
    				userid = grantor;
    			}
    			if(!userid.equals("")){
        			CurrentNodeUsers = StringUtils.delSubStr(CurrentNodeUsers, userid, ";");
        			// When nobody is left pending, the node counts as finished and the submission
        			// goes through submitNextNode, whose result is returned directly.
        			if(CurrentNodeUsers.equals("") || CurrentNodeUsers.equals(";")){
        				vo.setCurrentNodeUsers(vo.getCurrentUserID());//替换已传的参数
                        vo = submitNextNode(vo,cn);
                        return vo;
        			}
            	}
            }
       
			//计算所有已办理人	
			if(vo.getAllProcessor() != null && !vo.getAllProcessor().equals("")){
				AllProcessor = vo.getAllProcessor() + ";" + vo.getCurrentUserID(); 	//所有已办理人员
			}
			else
				AllProcessor = vo.getCurrentUserID();
			// The node's transact type decides how the next current user is chosen and whether the
			// node may end the instance early.
			VO_wf_node_property wnp = WFCache.getInstance().getNodeProperty(vo.getNodeID());
            obj.setFormid(wnp.NodeFormID);
            String NodeTransactType = wnp.NodeTransactType;

            //下一环节不为空的话判断是否为完成节点
            String RouteID = "";
            String RouteName = "";
            if(vo.getNextNodeID() != null && !vo.getNextNodeID().equals(""))
            {
                VO_wf_node_route_property wnrp = wnp.getRouteProperty(vo.getNextNodeID());
                RouteID = wnrp.RouteID;
                RouteName = wnrp.RouteName;
                String NodeType = wnrp.NodeType;
                // A chosen route to an end node from a node of transact type "5" or "6" ends the
                // instance at once, after the route scripts.
                if (NodeType != null && NodeType.equals("E") && (NodeTransactType.equals("5") || NodeTransactType.equals("6")))
                {
                	routeRunscript(vo,true,cn);
                	obj = wfEndWFWholeDocSubmit(vo,cn);
                	return obj;
                }
            }
            
			//下一个要办理的人员
            if (NodeTransactType.equals("2") || NodeTransactType.equals("5"))
            {
                //办理类型为2或5时，取第一个待办人员
                CurrentNodeUser = StringUtils.getFirstElement(CurrentNodeUsers,";");
            }else{
            	// Types "2" and "5" hand the node to the first pending user; other types leave all
            	// remaining pending users current.
            	CurrentNodeUser = StringUtils.delSubStr(CurrentNodeUsers, vo.getCurrentUserID(),";");
            }

            // IsLastUser becomes "1" once exactly one pending user remains, so that user's
            // submission goes through submitNextNode. E.g. with a, b and c pending, two remain
            // after b submits ("0"), and only c remains after a submits ("1").
            if(StringUtils.getElementsNUM(CurrentNodeUsers,";") == 1)
            	IsLastUser = "1";
            else
            	IsLastUser = "0";

            Vector vecFields = new Vector(); //域
            
            // Processors are stored with duplicates removed and a trailing ";".
            AllProcessor = StringUtils.delSameElement(AllProcessor,";");
			AllProcessor += ";";
            vecFields.addElement(new Field("AllProcessor",AllProcessor));
            vecFields.addElement(new Field("CurrentNodeUsers",CurrentNodeUsers + ";"));
            vecFields.addElement(new Field("CurrentNodeUser",CurrentNodeUser + ";"));
            vecFields.addElement(new Field("CurrentNodeProcessors", CurrentNodeProcessors));
            vecFields.addElement(new Field("PreProcessorList",vo.getCurrentUserID()));
            vecFields.addElement(new Field("IsLastUser",IsLastUser));
            // IsProcessed "1" marks that someone has worked on the node, which blocks
            // instanceSignOff and taskSignOff.
            vecFields.addElement(new Field("IsProcessed","1"));
            vecFields.addElement(new Field("IsNextNodeModi",vo.getIsNextNodeModi()));
            db.doUpdate("wf_instance_node_property", vecFields, "InstanceID='" + String.valueOf(InstanceID).replace("'", "''") +"' and NodeID='" + String.valueOf(vo.getNodeID()).replace("'", "''") + "'", cn);

            //IsWFSet为2时更新流程跟踪记录
            String IsWFSet = vo.getIsWFSet();
            vo.getOrgid();
            // Track records are updated here only for IsWFSet "2".
            if (IsWFSet.equals("2"))
            {
                EVO votmp = new EVO();
                votmp.setInstanceID(InstanceID);
                votmp.setNodeID(vo.getNodeID());
                votmp.setNodeName(wnp.NodeName);
                votmp.setCurrentUserID(vo.getCurrentUserID());
                votmp.setNextNodeUser(CurrentNodeUser);
                votmp.setFieldID(RouteID);
                votmp.setFieldName(RouteName);
                votmp.setTip("完成多人办理提交");
                votmp.setOrgid(vo.getOrgid());
                votmp.setRoleid(vo.getRoleid());
                wt.wfTrackUpdateNodeReord(votmp,cn); 
            }
            

            obj.setSign(0);
            obj.setTip("多人办理节点提交成功");
            // The result names the current node as next node: the instance has not moved.
            obj.setNextNodeID(vo.getNodeID());
            obj.setNextNodeName(vo.getNodeName());
            OrgClass orgclass = OrgClass.getInstance();
            // The next user is reported by name for display.
            obj.setNextNodeUser(orgclass.getUserNameByUserID(CurrentNodeUser,cn));
            
            //多人办理提交后执行应用扩展
			Map hm = new HashMap();
			hm.put("CurrentNodeUser", CurrentNodeUser + ";");
			hm.put("AllProcessor", AllProcessor);
			// The extension hook sees the new current user with a trailing ";" and the
			// deduplicated processor list.
			AppExtFactory.getInstance().getAppExtClass(wfid).afterSubmit(vo,hm);

		}
        catch(Exception e){
        	WfLog.runtimeException(this,"webMultipleSubmit",e);
        	obj.setSign(1);
            obj.setTip("多人办理提交时出现异常，请查看控制台出错信息！");
            e.printStackTrace(); 
            // The failure is printed, logged and rethrown; obj's sign and tip are not returned.
            throw e;
        }
        return obj;
	}

	/**
	 * 获取流程首节点的文档ID
	 * @param wfid 流程定义ID
	 * @return 首节点文档ID
	 * @throws Exception
	 */
	public static String getFirstDocUNID(String wfid)throws Exception
	{
        // Reads the first node id from the cached definition; the definition must be in the cache.
        VO_wf_whole_property wwp = WFCache.getInstance().getCacheWFObj(wfid);
        return wwp.WFFirstNodeDocID;
	}
	
    /**
     * Prepares and runs one routed step. It loads the instance row into vo, merges the form data,
     * builds the job name, and runs the flow's submit extension and the current node's class
     * method and script (these only when runNodeScript is true). Then it runs the route's class
     * method and script, and finally updates the instance row. vo's user object must hold the
     * current node's property, and vo's NextNodeID must name one of that node's routes.
     */
    private void routeRunscript(EVO vo, boolean runNodeScript, Connection cn) throws Exception
    {
        String InstanceID = vo.getInstanceID();
        DbControl db = DbControl.getInstance();
        // The instance row supplies the values the scripts can read through vo.
        String SqlStr = "select WFID,WFName,WFJobName,WFStartTime,WFAppID,WFAppName,WFMainFormID,WFAdmin,author,AppSign,SPStatus,FlowTrace,orgid,formdata"+
		" from wf_instance_whole_property where InstanceID='" + String.valueOf(InstanceID).replace("'", "''") + "'";
        Vector vecData = db.performQuery(SqlStr,cn);
        Vector vecRow = (Vector)vecData.elementAt(0);
        String wfid = (String)vecRow.elementAt(0);
        vo.setWFID(wfid);
        String WFName = (String)vecRow.elementAt(1);
        vo.setWFName(WFName);
        String jobname = (String)vecRow.elementAt(2);
        String WFStartTime = (String)vecRow.elementAt(3);
        vo.setWFStartTime(WFStartTime);
        vo.setAppID((String)vecRow.elementAt(4));
        vo.setAppName((String)vecRow.elementAt(5));
        vo.setWFMainForm((String)vecRow.elementAt(6));
        vo.setWFAdmin((String)vecRow.elementAt(7));
        String author = (String)vecRow.elementAt(8);
        vo.setAuthor(author);
        // AppSign and SPStatus from vo win; empty ones are filled from the stored row.
        if(vo.getAppSign()==null||vo.getAppSign().equals("")) vo.setAppSign((String)vecRow.elementAt(9));
        if(vo.getSPStatus()==null||vo.getSPStatus().equals("")) vo.setSPStatus((String)vecRow.elementAt(10));
        String FlowTrace = (String)vecRow.elementAt(11)+";"+vo.getNextNodeID();
        // The trace keeps only its first 1500 characters.
        if(FlowTrace.length()>1500) FlowTrace = FlowTrace.substring(0,1500);
        vo.setOrgid((String)vecRow.elementAt(12));
        String formdata = vo.getFormdata();
        // vo's formdata wins; only empty formdata is taken from the row.
        if(formdata==null||formdata.length()==0){formdata = (String)vecRow.elementAt(13);vo.setFormdata(formdata);}
        vo.setFieldContent(FlowTrace);
        // Scripts receive the connection through vo.
        vo.setConnection(cn);
        
        VO_wf_node_property wnp = (VO_wf_node_property)vo.getUserObject();
        String PreNodeName = wnp.NodeName;
        // The route is looked up by the target id. RouteID and RouteName go into vo's field id and
        // field name, which the track uses.
        VO_wf_node_route_property wnrp = wnp.getRouteProperty(vo.getNextNodeID());
        vo.setFieldID(wnrp.RouteID);
        String RouteName = wnrp.RouteName;
        vo.setFieldName(RouteName);
        String ClassName = wnrp.ClassName;
        String Method = wnrp.Method;
        String RouteRunscript = wnrp.RouteRunscript==null?"":wnrp.RouteRunscript;

        Vector vecFields = new Vector();//拥有的域vecFields,域是以KEY-VALUE的形式存在的Field对象

        // bDraft "0" marks the instance as no longer a draft from its first routed step.
        vecFields.addElement(new Field("bDraft","0"));
        if(wnrp.AppSign!=null&&!wnrp.AppSign.equals("")) vecFields.addElement(new Field("AppSign",wnrp.AppSign));
        if(wnrp.SPStatus!=null&&!wnrp.SPStatus.equals("")) vecFields.addElement(new Field("SPStatus",wnrp.SPStatus));
        vecFields.addElement(new Field("FlowTrace",FlowTrace));

        	// The stored form values with vo.paramMap on top become the new formdata. When the
        	// merged map is not empty it replaces vo.paramMap, so scripts see both stored and new
        	// values.
        	HashMap hm = StringUtils.convertStrToHashMap(formdata);
        if(vo.paramMap!=null&&vo.paramMap.size()>0)
        {
        	hm.putAll(vo.paramMap);
        	formdata = StringUtils.convertHashMapToStr(hm);
            vo.setFormdata(formdata);
        }
        if(hm!=null&&hm.size()>0) vo.paramMap=hm;
        // Without a job name from the caller, the flow's "txtExtjobname" template, if any, is
        // filled in. First %WFName%, %WFStartTime%, %author%, %PreNodeName% and %NodeName% are
        // replaced; then other %-names from the form values; then Format is applied. Without a
        // template the stored job name stays.
        if (vo.getJobName() == null || vo.getJobName().equals("")) {//需要从form里把值取出来,替换下标题
        	String jobnametmp = (String)WFCache.getInstance().getCacheWFObj(wfid).hmFlowAppExt.get("txtExtjobname");
        	
            if(jobnametmp !=null && jobnametmp.length() > 0)
            {
            	jobnametmp = jobnametmp.replaceAll("%WFName%",WFName);
            	jobnametmp = jobnametmp.replaceAll("%WFStartTime%",WFStartTime);
            	jobnametmp = jobnametmp.replaceAll("%author%",author);
            	jobnametmp = jobnametmp.replaceAll("%PreNodeName%",PreNodeName);
            	
            	//下一环节的名字取值
                String NextNodeName = vo.getNextNodeName();
                if(NextNodeName==null||NextNodeName.equals("")) NextNodeName = WFCache.getInstance().getNodeProperty(vo.getNextNodeID()).NodeName;
                jobnametmp = jobnametmp.replaceAll("%NodeName%",NextNodeName);
            	
            	jobname = StringUtils.convertSpecificalSignStr(jobnametmp,"%",hm);
            	jobname = Format.getInstance().convertStringByFormat(jobname);
            }

            vo.setJobName(jobname);
        }
        if(runNodeScript){
        	
        	// The flow's "txtExtsubmit" extension runs before the node's own code.
        	executeFlowAppExt("txtExtsubmit",vo,cn);
			String NodeClassName = wnp.ClassName;
			String NodeMethod = wnp.Method;
			String NodeRunscript = wnp.NodeRunscript==null?"":wnp.NodeRunscript;
			// Errors from the node's class method or script abort the step as
			// RunNodeScriptException; errors in the route code below become
			// RunRouteScriptException.
			if(NodeClassName!=null&&!NodeClassName.equals("")&&NodeMethod!=null&&!NodeMethod.equals("")){
                try{            
                	Reflector.dynamicInvoke(NodeClassName,NodeMethod,vo);
                } catch(Exception e){
                	String msg = "【Error】执行节点运行的脚本时出现错误\r\n" + e.getMessage();
                	throw new RunNodeScriptException(msg,e);
        		}
			}
            if(NodeRunscript!=null&&!NodeRunscript.equals("")){
                // The script becomes the body of "public void invoke(EVO obj)" and runs through
                // JCIEval with vo as obj.
                String NodeRunscriptBody = "public void invoke("+EVO.class.getName()+" obj) throws Exception{"+NodeRunscript+"}";
                try{
                	JCIEval.getInstance().invoke(NodeRunscriptBody, vo);
                } catch(Exception e){
                	String msg = "【Error】动态执行脚本出现异常\r\n" + NodeRunscriptBody + "\r\n" + e.getMessage();
                	throw new RunNodeScriptException(msg,e);
        		}
            }
        	
        }

        // Route code runs for every branch, whatever runNodeScript says.
        if(ClassName!=null&&!ClassName.equals("")&&Method!=null&&!Method.equals("")){
            try{
            	Reflector.dynamicInvoke(ClassName,Method,vo);
            } catch(Exception e){
            	String msg = "【Error】执行路由线上运行的脚本时出现错误\r\n" + e.getMessage();
            	throw new RunRouteScriptException(msg,e);
			}
        }
        if(RouteRunscript!=null&&!RouteRunscript.equals("")){
            String NodeRunscriptBody = "public void invoke("+EVO.class.getName()+" obj) throws Exception{"+RouteRunscript+"}";
            try{
                JCIEval.getInstance().invoke(NodeRunscriptBody, vo);
            } catch(Exception e){
            	String msg = "【Error】动态执行脚本出现异常\r\n" + NodeRunscriptBody + "\r\n" + e.getMessage();
            	throw new RunRouteScriptException(msg,e);
    		}
        }
 		
 		// The job name and the paramMap, possibly changed by scripts, are saved after all scripts
 		// have run.
 		vecFields.addElement(new Field("WFJobName",vo.getJobName()));
 		//保存表单数据
        vecFields.addElement(new Field("formdata",StringUtils.convertHashMapToStr(vo.paramMap)));
        
        //扩展字段有值时一并更新
        if(vo.getExv10()!=null && vo.getExv10().trim().length()>0) vecFields.addElement(new Field("exv10",vo.getExv10().trim()));
        if(vo.getExv19()!=null && vo.getExv19().trim().length()>0) vecFields.addElement(new Field("exv19",vo.getExv19().trim()));
        if(vo.getExv32()!=null && vo.getExv32().trim().length()>0) vecFields.addElement(new Field("exv32",vo.getExv32().trim()));
        if(vo.getExv50()!=null && vo.getExv50().trim().length()>0) vecFields.addElement(new Field("exv50",vo.getExv50().trim()));
        if(vo.getExv100()!=null && vo.getExv100().trim().length()>0) vecFields.addElement(new Field("exv100",vo.getExv100().trim()));
        
        db.doUpdate("wf_instance_whole_property", vecFields, "InstanceID='" + String.valueOf(InstanceID).replace("'", "''") +"'", cn);

        // After the update, vo carries the route's approval status so that wfEndWFWholeDocSubmit
        // archives it.
        if (wnrp.SPStatus != null && !wnrp.SPStatus.equals(""))//以路由上配置的审批状态为准
            vo.setSPStatus(wnrp.SPStatus);

    }
    

    /**
     * 根据路由条件，判断该传递的路径是否满足
     * 其中的路由条件的表达式，一般采用Java变量运算的表达式，根据路由脚本的返回值，决定是否可以传递
     * @param vo
     * @param cn
     * @return 路由条件是否满足
     */
    public boolean ISRouteMatch(EVO vo,Connection cn) throws Exception
    {
        // Tests the condition on the route from vo's node to vo's NextNodeID. Returns true only
        // when the condition script returns something whose text is "true". An empty condition,
        // "@{otherwise}" in any case, or a failing script gives false. Errors outside the script
        // are rethrown.
        String NodeID = vo.getNodeID();
        String NextNodeID = vo.getNextNodeID();
        boolean bResult = false;
        try{
            //加载数据到paramMap
            HashMap paramMap = StringUtils.convertStrToHashMap(vo.getFormdata());
            if ((paramMap != null) && (paramMap.size()>0)){
                String key = "";
                String value = "";
                for(Iterator it=paramMap.keySet().iterator();it.hasNext();){
                    key = (String) it.next();
                    value = (String) paramMap.get(key);
                    if(vo.paramMap.get(key)==null)  vo.paramMap.put(key, value);
                }
            }            
            // The node property on vo is used when set, otherwise the cached one.
            VO_wf_node_property wnp = (VO_wf_node_property)vo.getUserObject();
            if(wnp==null) wnp = WFCache.getInstance().getNodeProperty(NodeID);
            VO_wf_node_route_property wnrp = wnp.getRouteProperty(NextNodeID);
            //未指定路由条件时不匹配
            if (wnrp.RouteCondition == null || wnrp.RouteCondition.equals("")){
            }
            else
            {
                if (wnrp.RouteCondition.equalsIgnoreCase("@{otherwise}")) //otherwise条件在此处不匹配
                {
                }
                else{
                	vo.setConnection(cn);
                	// Route facts are put into paramMap so that the condition can refer to them
                	// through obj.paramMap.
                	vo.paramMap.put("RouteID", wnrp.RouteID);
                	vo.paramMap.put("RouteName", wnrp.RouteName);
                	vo.paramMap.put("NodeID", wnrp.NodeID);
                	vo.paramMap.put("NodeRouterNodeID", wnrp.NodeRouterNodeID);
                	vo.paramMap.put("AppSign", wnrp.AppSign);
                	vo.paramMap.put("SPStatus", wnrp.SPStatus);
                    // The condition is the body of "public boolean invoke(EVO obj)", so it must
                    // contain a return statement; e.g. return
                    // "1".equals(obj.paramMap.get("urgent"));
                    String RouteRunscript = "public boolean invoke("+EVO.class.getName()+" obj) throws Exception{"+wnrp.RouteCondition+"}";
                    try{
                        Object oo = JCIEval.getInstance().invoke(RouteRunscript, vo);
                        if(oo!=null&&oo.toString().equals("true"))
                        	bResult = true;
                    }catch(Exception e){
                        // A script failure is only logged and counts as no match, so a broken
                        // condition never matches.
                        bResult = false;
                        String msg = "运行路由判断脚本出现异常\r\n" +
                        "【Error】动态执行脚本出现异常\r\n" + RouteRunscript + "\r\n" + e.toString();
                        WfLog.log(0,msg);
                    }
                }
        	}
        }catch(Exception e)
        {
            bResult = false;
            WfLog.log(0,"【Error】判断路由条件异常");
            throw e;
        }
        return bResult;
    }


	/**
	 * 判断条件的正确性
	 * @param condition
	 * @param vo
	 * @return boolean
	 */
	public static boolean ISMatchCondition(String condition,EVO vo)throws Exception
	{
        // Evaluates a flow start condition. An empty condition is a match. The condition is the
        // body of a boolean invoke(EVO obj), and a result whose text is not "true" is no match.
        // Unlike ISRouteMatch, script errors are logged and rethrown.
        if(condition == null || condition.equals(""))
            return true;
    	
		String RunscriptBody = "public boolean invoke("+EVO.class.getName()+" obj) throws Exception{"+condition+"}";

        try{
        	Object oo = JCIEval.getInstance().invoke(RunscriptBody, vo);
            if(oo == null || !oo.toString().equals("true"))
              	return false;
            else
            	return true;
        } catch(Exception e){
			WfLog.log(4,"【Error】动态执行脚本出现异常");
			WfLog.log(4,RunscriptBody);
			e.printStackTrace();
			throw e;
        }
	}

    /**
     * Submits a web controlled node and moves the instance on to the next node.
     */
    @SuppressWarnings({ "null", "unchecked" })
    private EVO webControlNodeSubmit(EVO vo, Connection cn) throws Exception {
        // Handles a submission into a node whose id has 'c' after its first "_" or whose type is
        // "C". It settles the target and its users and runs the route scripts. Then it either
        // drops the current branch row or moves it through the join, recursing into submitNextNode
        // when the moved row should go on. Returns sign 0 or the recursive result, and sign 1 when
        // no branch record is found.
        EVO obj = new EVO();

        String InstanceID = vo.getInstanceID();//the instance ID
        DbControl db = DbControl.getInstance();
        try {
            //get the WfTrack instance
            WfTrack wt = WfTrack.getInstance();
            //get the next node ID
            String NextNodeID = vo.getNextNodeID();
            // Without a target, the current node's default route is used.
            if (NextNodeID == null || NextNodeID.length() < 1) {
                //none, then choose the default next node
                VO_wf_node_route_property wnrp = WFCache.getInstance().getNodeProperty(vo.getNodeID()).getDefaultRouteProperty();
                NextNodeID = wnrp.NodeRouterNodeID;
            }
            //get the next node property
            VO_wf_node_property wnp = WFCache.getInstance().getNodeProperty(NextNodeID);
            //no processor given, compute the users of the next node
            if (vo.getNextNodeUser() == null || vo.getNextNodeUser().length() < 1) {
                //user list
                String NodeUsersList = wnp.NodeUsersList;
                // Without users, the target node's user list is resolved through OrgClass.
                NodeUsersList = OrgClass.getInstance().convertPersonsList_str(vo, NodeUsersList, wnp.NodeUsersCompute, cn);
                vo.setNextNodeUser(NodeUsersList);
            }
            vo.setNextNodeID(NextNodeID);//the next node ID
            vo.setNextNodeName(wnp.NodeName);//the next node name
            routeRunscript(vo, true, cn);

            String NodeID = vo.getNodeID();//the current NodeID
            String CurrentUserID = vo.getCurrentUserID();//the current userID
            String SqlStr = "select NodeName,WFNodeFormID,BXFlow,BXBrotherStatus,NodeAcceptTime from wf_instance_node_property where "
                    + "InstanceId=? and NodeID=?";
            // The varargs queryRows binds the instance and node ids.
            Vector vecData = queryRows(SqlStr, cn, InstanceID, NodeID);
            Vector vecRow = (Vector) vecData.elementAt(0);
            //get the sql result
            String NodeName = (String) vecRow.elementAt(0);
            String NodeAcceptTime = (String) vecRow.elementAt(4);
            obj.setFormid((String) vecRow.elementAt(1));
            //a sibling branch has already moved on: only drop the current node
            if (vecRow.elementAt(3) != null && vecRow.elementAt(3).toString().equals("1")) {
                //remove the current node record
                executeStatement("delete from wf_instance_node_property where InstanceId=? and NodeID=?", cn, InstanceID, vo.getNodeID());
                // A sibling has already passed the join (BXBrotherStatus "1"), so this branch row
                // was deleted just above and its track record is closed; nothing moves on.
                obj.setSign(0);//success
                obj.setTip("节点已正常提交！");
                if (vo.getIsWFSet().equals("2")) {
                    //track record of the current node
                    EVO votmp = new EVO();
                    votmp.setInstanceID(InstanceID);//instance ID
                    votmp.setNodeID(NodeID);//node ID
                    votmp.setNodeName(NodeName);//node name
                    votmp.setNextNodeName(wnp.NodeName);
                    votmp.setCurrentUserID(CurrentUserID);//the current user ID
                    votmp.setNextNodeUser("-");//the next node users
                    votmp.setTip("完成当前节点办理");//tip
                    votmp.setOrgid(vo.getOrgid());

                    votmp.setNodeAcceptTime(NodeAcceptTime);//the accept time
                    //end of node tracking
                    wt.wfTrackNodeRecordEnd(votmp, true, cn);
                }
            } else {
                //branch path of the current node
                String BXFlow = (String) vecRow.elementAt(2);
                // BXFlowNext is the branch path after the join.
                String BXFlowNext = "";
                String BXFlowPattern = null;
                if (BXFlow.lastIndexOf("-") == -1) {
                    //top level branch: look at all node records of the instance
                    SqlStr = "select BXFlow from wf_instance_node_property where InstanceId=?";
                    // A top-level path (no "-") looks at every node row of the instance, and
                    // leaving the join returns to the main path "0".
                    BXFlowNext = "0";
                } else {
                    //nested branch: look at the branches of the same parent
                    SqlStr = "select BXFlow from wf_instance_node_property where InstanceId=? and BXFlow LIKE ?";
                    // A nested path looks at the rows under the same parent; e.g. BXFlow "2-1"
                    // gives the pattern "2-%" and the parent path "2".
                    BXFlowPattern = BXFlow.substring(0, BXFlow.length() - 1) + "%";
                    BXFlowNext = BXFlow.substring(0, BXFlow.length() - 2);
                }
                //read the node records of the branch
                vecData = BXFlowPattern == null ? queryRows(SqlStr, cn, InstanceID) : queryRows(SqlStr, cn, InstanceID, BXFlowPattern);
                // No row matched, which is reported as a failure.
                if (vecData.size() == 0) {//no record found
                    obj.setSign(1);//sign of failure
                    obj.setTip("无法读取下一节点配置信息，请检查您的工作流设置！");
                } else if (vecData.size() == 1) {
                    //move the node record on to the next node (node ID, branch path, node name, node sign)
                    //updating database
                    executeStatement("update wf_instance_node_property set NodeID=?,BXFlow=?,NodeName=?,NodeSign=? where InstanceID=? and NodeID=? and BXFlow=?", cn,
                            NextNodeID, BXFlowNext, wnp.NodeName, wnp.NodeSign, InstanceID, vo.getNodeID(), BXFlow);
                    // Only this row was found, so it was moved to the target just above. Reaching
                    // the main path "0" resets the instance's BXStatus.
                    if (BXFlowNext.equals("0")) {//back on the main flow
                        //update of status
                        executeStatement("update wf_instance_whole_property set BXStatus=? where InstanceID=?", cn, "0", InstanceID);
                    }
                    if (vo.getIsWFSet().equals("2")) {
                        //track record of the current node
                        EVO votmp = new EVO();
                        votmp.setInstanceID(InstanceID);//instance ID
                        votmp.setNodeID(NodeID);//node ID
                        votmp.setNodeName(NodeName);//node name
                        votmp.setNextNodeName(wnp.NodeName);
                        votmp.setCurrentUserID(CurrentUserID);//the current user ID
                        votmp.setNextNodeUser("-");//the next node users
                        votmp.setTip("完成当前节点办理");//tip
                        votmp.setOrgid(vo.getOrgid());

                        votmp.setNodeAcceptTime(NodeAcceptTime);//the accept time
                        //end of node tracking
                        wt.wfTrackNodeRecordEnd(votmp, true, cn);
                        //initialize the track record of the next node
                        HashMap hmParam = new HashMap();

                        // The target's track record starts with the current user as its only user.
                        hmParam.put("NodeName",wnp.NodeName);
                        hmParam.put("NodeID",NextNodeID);

                        hmParam.put("errtxt","无");
                        hmParam.put("NodeStatus","0");
                        hmParam.put("PreNodeName",NodeName);
                        hmParam.put("NodeUserModifyType","0");
                        hmParam.put("CurrentNodeUsers",CurrentUserID);
                        hmParam.put("CurrentNodeUser",CurrentUserID);
                        hmParam.put("originalusers",CurrentUserID);
                        hmParam.put("PreProcessorList",CurrentUserID);
                        hmParam.put("IsLastUser","1");
                        hmParam.put("WFID",vo.getWFID());
                        hmParam.put("WFName",vo.getWFName());
                        hmParam.put("FlowTrace",vo.getFieldContent());
                        hmParam.put("nodeorgid",vo.getNodeorgid());
                        hmParam.put("roleid",vo.getRoleid());

                        wt.wfTrackNextNodeRecordInitialize(InstanceID, NextNodeID, hmParam, cn);

                    }
                    //the next node information update
                    vo.setNodeName(wnp.NodeName);
                    // vo is pointed at the target with no chosen next node, so the recursive
                    // submitNextNode picks the target's route itself.
                    vo.setNodeID(NextNodeID);
                    vo.setNextNodeID("");
                    vo.setUserObject(WFCache.getInstance().getNodeProperty(NextNodeID));//the next node object
                    WfLog.log(2, "【INFO】自动节点递归提交到下一节点,NodeID=" + NextNodeID + ";NodeName=" + wnp.NodeName);
                    obj = submitNextNode(vo, cn);//recursive submit
                } else {
                    //several branch records left
                    if (wnp.NodeRouterType.equals("2")) {
                        //remove the current node record
                        executeStatement("delete from wf_instance_node_property where InstanceId=? and NodeID=?", cn, InstanceID, vo.getNodeID());
                        // Other branches are still open and the target has NodeRouterType "2", so
                        // it waits for all of them: this row was deleted just above and only its
                        // track record is closed. The last branch to arrive finds a single row and
                        // moves on.
                        obj.setSign(0);//success
                        obj.setTip("节点已正常提交！");
                        if (vo.getIsWFSet().equals("2")) {
                            EVO votmp = new EVO();
                            votmp.setInstanceID(InstanceID);//instance ID
                            votmp.setNodeID(vo.getNodeID());//node ID
                            votmp.setNodeName(NodeName);//node name
                            votmp.setCurrentUserID(vo.getCurrentUserID());//the current user ID
                            votmp.setNextNodeUser("-");//the next node users
                            votmp.setTip("完成当前节点办理");//tip
                            votmp.setOrgid(vo.getOrgid());

                            votmp.setNodeAcceptTime(NodeAcceptTime);//the accept time
                            //end of node tracking
                            wt.wfTrackNodeRecordEnd(votmp, true, cn);
                        }
                    } else {
                        // Any other router type lets the first arriving branch pass. Its track is
                        // closed, its row moves on, and every matched branch row is marked
                        // BXBrotherStatus "1", so branches arriving later only delete themselves.
                        if (vo.getIsWFSet().equals("2")) {
                            EVO votmp = new EVO();
                            votmp.setInstanceID(InstanceID);//instance ID
                            votmp.setNodeID(vo.getNodeID());//node ID
                            votmp.setNodeName(NodeName);//node name
                            votmp.setCurrentUserID(vo.getCurrentUserID());//the current user ID
                            votmp.setNextNodeUser("-");//the next node users
                            votmp.setTip("完成当前节点办理");//tip
                            votmp.setOrgid(vo.getOrgid());

                            votmp.setNodeAcceptTime(NodeAcceptTime);//the accept time
                            //end of node tracking
                            wt.wfTrackNodeRecordEnd(votmp, true, cn);
                            //initialize the track record of the next node
                            HashMap hmParam = new HashMap();

                            hmParam.put("NodeName",wnp.NodeName);
                            hmParam.put("NodeID",NextNodeID);

                            hmParam.put("errtxt","无");
                            hmParam.put("NodeStatus","0");
                            hmParam.put("PreNodeName",NodeName);
                            hmParam.put("NodeUserModifyType","0");
                            hmParam.put("CurrentNodeUsers",CurrentUserID);
                            hmParam.put("CurrentNodeUser",CurrentUserID);
                            hmParam.put("originalusers",CurrentUserID);
                            hmParam.put("PreProcessorList",CurrentUserID);
                            hmParam.put("IsLastUser","1");
                            hmParam.put("WFID",vo.getWFID());
                            hmParam.put("WFName",vo.getWFName());
                            hmParam.put("FlowTrace",vo.getFieldContent());
                            hmParam.put("nodeorgid",vo.getNodeorgid());
                            hmParam.put("roleid",vo.getRoleid());

                            wt.wfTrackNextNodeRecordInitialize(InstanceID, NextNodeID, hmParam, cn);

                        }
                        //move the node record on to the next node (node ID, branch path, node name, node sign)
                        //updating database
                        executeStatement("update wf_instance_node_property set NodeID=?,BXFlow=?,NodeName=?,NodeSign=? where InstanceID=? and NodeID=? and BXFlow=?", cn,
                                NextNodeID, BXFlowNext, wnp.NodeName, wnp.NodeSign, InstanceID, vo.getNodeID(), BXFlow);
                        if (BXFlowNext.equals("0")) {//back on the main flow
                            //update of status
                            executeStatement("update wf_instance_whole_property set BXStatus=? where InstanceID=?", cn, "0", InstanceID);
                        }
                        //mark all branch records as moved on
                        //update the branch records
                        for (int i = 0; i < vecData.size(); i++) {
                            // The marking uses the paths read before the move, so all old sibling
                            // rows are flagged.
                            vecRow = (Vector) vecData.elementAt(i);
                            executeStatement("update wf_instance_node_property set BXBrotherStatus=? where InstanceID=? and BXFlow=?", cn,
                                    "1", InstanceID, (String) vecRow.elementAt(0));
                        }
                        //the next node information update
                        vo.setNodeName(wnp.NodeName);
                        vo.setNodeID(NextNodeID);
                        vo.setNextNodeID("");
                        vo.setNextNodeName("");
                        vo.setUserObject(wnp);
                        WfLog.log(2, "【INFO】自动节点递归提交到下一节点,NodeID=" + NextNodeID + ";NodeName=" + wnp.NodeName);
                        // Submission continues from the target on the same connection.
                        obj = submitNextNode(vo, cn);//recursive submit
                    }
                }
            }
        } catch (Exception e) {
            WfLog.runtimeException(this, "webControlNodeSubmit", e);
            obj.setSign(1);
            obj.setTip("无法读取下一节点配置信息，请检查您的工作流设置！");//tip
            // The failure is logged and rethrown; obj's sign and tip are not returned.
            throw e;
        }
        return obj;
    }

    /**
     * Works like the string-array queryRows but binds any objects through bindParams and closes
     * statement and results with try-with-resources. A call whose last argument is a single
     * String[] resolves to the more specific String[] overload further down instead.
     */
    @SuppressWarnings("unchecked")
    private Vector queryRows(String sql, Connection cn, Object... params) throws Exception {
        Vector rows = new Vector();
        try (PreparedStatement ps = cn.prepareStatement(sql)) {
            bindParams(ps, params);
            try (ResultSet rs = ps.executeQuery()) {
                int cols = rs.getMetaData().getColumnCount();
                while (rs.next()) {
                    Vector row = new Vector();
                    for (int c = 1; c <= cols; c++) {
                        row.addElement(rs.getString(c));
                    }
                    rows.addElement(row);
                }
            }
        }
        return rows;
    }

    /**
     * An update with object parameters; returns the affected row count.
     */
    private int executeStatement(String sql, Connection cn, Object... params) throws Exception {
        try (PreparedStatement ps = cn.prepareStatement(sql)) {
            bindParams(ps, params);
            return ps.executeUpdate();
        }
    }

    private void bindParams(PreparedStatement ps, Object... params) throws Exception {
        for (int i = 0; i < params.length; i++) {
            // Null parameters are bound as SQL NULL of type VARCHAR. Others go through setObject,
            // so the driver picks the SQL type from the Java type.
            if (params[i] == null) {
                ps.setNull(i + 1, Types.VARCHAR);
            } else {
                ps.setObject(i + 1, params[i]);
            }
        }
    }

    public boolean isValidClient(String ip) {
        if(ip == null || ip.equals("") || ip.equals("null")) {
            return false;
        }
        //result
        boolean result = false;
        //get the singleton object
        DbControl db = DbControl.getInstance();
        //database sql string
        String SqlStr = "";
        //the database connection
        Connection cn= null;
        try {
            cn = db.getConnection();
            //statement for the database
            SqlStr = "select clientname,type from wf_client where ip=?";
            //get data
            try (PreparedStatement ps = cn.prepareStatement(SqlStr)) {
                ps.setString(1, ip);
                try (ResultSet rs = ps.executeQuery()) {
                    if(rs.next()) {
                        //have data
                        result = true;
                    }
                }
            }
        } catch (Exception ex) {
            WfLog.log(4,"【Error】执行isValidClient发生异常");
        }finally{
            try{
                db.freeConnection(cn);
            }catch(Exception e){
                WfLog.log(4,"无法提交当前事务，错误信息如下：");
                e.printStackTrace();
            }
        }
        return result;
    }

/**
 * 功能：EChain 工作流引擎中心类
 */
	public EVO getNextNodeList(EVO vo, Connection cn) throws Exception {
    	EVO obj = new EVO();
		obj.setSign(0);
		String InstanceID = vo.getInstanceID();
		String NodeID = vo.getNodeID();
		DbControl db = DbControl.getInstance();
		boolean isLastUser = false;
		try {
			// 实例号与节点号以绑定参数传入
			String SqlStr = "select a.IsWFSet,a.WFStatus,a.WFJobName,a.WFAppID,a.WFAdmin,a.AppSign,"
				          + "a.SPStatus,a.FlowTrace,a.formdata,"
						  + "b.CurrentNodeUser,b.IsLastUser,b.NextNodeID,b.NextNodeName,b.NextNodeUser "
						  + "from wf_instance_whole_property a,wf_instance_node_property b "
						  + "where a.InstanceID=b.InstanceID and a.InstanceID=? "
						  + "and b.NodeID=?";
						 
			Vector vecData = queryRows(SqlStr, cn, new String[] { String.valueOf(InstanceID), String.valueOf(NodeID) });
			if (vecData == null || vecData.isEmpty()) {			/* 当前工作流实例不存在时的处理 */
				obj.setSign(0); 
				obj.setTip("该实例已办结");				
				return (obj);
			}
			Vector vecRow = (Vector) vecData.elementAt(0);

			if (!StringUtils.isPartOf((String) vecRow.elementAt(9), vo.getCurrentUserID(), ";")) {
				obj.setSign(1);
				obj.setTip("非当前节点办理人");
				return obj;
			}
			String IsWFSet = (String) vecRow.elementAt(0);
			String WFStatus = (String) vecRow.elementAt(1);
			vo.setJobName((String) vecRow.elementAt(2));
			vo.setAppID((String) vecRow.elementAt(3));
			vo.setWFAdmin((String) vecRow.elementAt(4));
			vo.setAppSign((String) vecRow.elementAt(5));
			vo.setSPStatus((String) vecRow.elementAt(6));
			String FlowTrace = ((String) vecRow.elementAt(7)).trim();
			vo.setFormdata(vecRow.elementAt(8)==null?"":((String) vecRow.elementAt(8)).trim());
			if(vecRow.elementAt(10)!=null && vecRow.elementAt(10).toString().equals("1")){
				isLastUser = true;
			}
			String NextNextNodeID = (String) vecRow.elementAt(11);

			// 工作流状态为 "0" 或 "5" 时才可继续办理
			if (WFStatus != null && (WFStatus.equals("0") || WFStatus.equals("5"))) {
				if (NextNextNodeID != null && NextNextNodeID.length() > 0) {	// 说明提交办理时就已选好下一节点
					obj.setNodeRouterType("0");
					HashMap nodeMap = new HashMap();
					nodeMap.put("nodeid",NextNextNodeID );
					nodeMap.put("nodename", vecRow.elementAt(12));
					nodeMap.put("nodetype", "A") ;
					nodeMap.put("routename",vecRow.elementAt(12) );
					nodeMap.put("ifselectuser",  (isLastUser?"1":"0"));
					nodeMap.put("nodetransacttype", "1");
					obj.paramMap.put(NextNextNodeID , nodeMap);
					obj.setNextNodeUser("U." + (String) vecRow.elementAt(13));
					return obj;
				}							
				// 判断当前流程是否允许自由流转
				if (IsWFSet.equals("3"))
				{ 										/* 允许自由流转 */
					obj.setNodeRouterType("0");
					HashMap nodeMap = new HashMap();
					nodeMap.put("nodeid","wffreerouter");
					nodeMap.put("nodename", "继续流转");
					nodeMap.put("nodetype", "A") ;
					nodeMap.put("routename", "继续流转" );
					nodeMap.put("ifselectuser", "1");
					nodeMap.put("nodetransacttype", "1");
					obj.paramMap.put("wffreerouter", nodeMap);
					
					nodeMap = new HashMap();
					nodeMap.put("nodeid", "WFEND");
					nodeMap.put("nodename", "结束");
					nodeMap.put("nodetype", "E") ;
					nodeMap.put("routename", "结束" );
					nodeMap.put("ifselectuser", "0");
					nodeMap.put("nodetransacttype", "1");
					obj.paramMap.put("WFEND", nodeMap);
					return obj;
				}

				VO_wf_node_property wnp = (VO_wf_node_property) vo.getUserObject();
				if (wnp == null) {
					wnp = WFCache.getInstance().getNodeProperty(NodeID);
					vo.setUserObject(wnp);
				}
				
				vo.setNodeName(wnp.NodeName);
				String NodeRouterType = wnp.NodeRouterType;
				obj.setNodeRouterType(NodeRouterType);

				// 节点规则
				String NodeTypeList = "";
				String IDList = "";
				String NameList = "";
				String RouteNameList = "";
				String RouteSeqList = "";
				String NodeUsersAssignList = "";
				String NodeUsersListList = "";				
				String RepeaterSignList = "";
				String NodeTransactTypeList = "";

				String routename = "";
				Iterator it = wnp.hmNodeRouteProperty.keySet().iterator();					
				String key = "";  
				List<String> nodeUsersList = new ArrayList<String>();
				while (it.hasNext()) {
					key = (String) it.next();
					VO_wf_node_route_property wnrp = (VO_wf_node_route_property) wnp.hmNodeRouteProperty.get(key);
						
					String NodeRouterNodeID = (String) wnrp.NodeRouterNodeID;

					if (NodeRouterNodeID.indexOf("_") != -1) {
						NodeRouterNodeID = NodeRouterNodeID.substring(NodeRouterNodeID.indexOf("_") + 1);					
					}
						
					if (NodeRouterNodeID.indexOf("x") == 0 || NodeRouterNodeID.indexOf("f") == 0) // 以 x 或 f 开头的路由节点在此不考虑
					{					
						continue;
					}
					routename = (wnrp.RouteName!=null && !wnrp.RouteName.equals(""))?wnrp.RouteName:wnrp.NodeName;
					RouteNameList = RouteNameList + ";" + routename ;
					// 路由顺序
					key = (wnrp.RouteSeq==null)?"1":(wnrp.RouteSeq.equals("")?"1":(wnrp.RouteSeq.equals("null")?"1":wnrp.RouteSeq)) ;
					RouteSeqList = RouteSeqList + ";" + key;
					// 节点名称
					NameList = NameList + ";" + wnrp.NodeName;					
					// 节点ID
					IDList = IDList + ";" + wnrp.NodeRouterNodeID;
					// 节点类型
					NodeTypeList = NodeTypeList + ";" + wnrp.NodeType;
					// 流转权限设置
					NodeUsersAssignList = NodeUsersAssignList	+ ";" + wnrp.NodeUsersAssign;
					// 用户列表
					nodeUsersList.add(wnrp.NodeUsersList);
					// 重复经过类型
					RepeaterSignList = RepeaterSignList + ";" + wnrp.RepeaterSign;
					// 办理类型
					NodeTransactTypeList = NodeTransactTypeList + ";" + wnrp.NodeTransactType;
				}

				NodeTypeList = NodeTypeList.substring(1);
				IDList = IDList.substring(1);
				NameList = NameList.substring(1);
				RouteNameList = RouteNameList.substring(1);
				RouteSeqList = RouteSeqList.substring(1);
				NodeUsersAssignList = NodeUsersAssignList.substring(1);
				RepeaterSignList = RepeaterSignList.substring(1);
				NodeTransactTypeList = NodeTransactTypeList.substring(1);

				String[] NextNodeNameList = StringUtils.split(NameList, ";");
				String[] NextRouteNameList = StringUtils.split(RouteNameList, ";");
				String[] NextRouteSeqList = StringUtils.split(RouteSeqList, ";");
				String[] NextNodeList = StringUtils.split(IDList, ";");
				String[] NextNodeTypeList = StringUtils.split(NodeTypeList, ";");
				String[] NextNodeUsersAssignList = StringUtils.split(NodeUsersAssignList, ";");
				String[] NextNodeRepeaterSignList = StringUtils.split(RepeaterSignList,	";");
				String[] NextNodeTransactTypeList = StringUtils.split(NodeTransactTypeList,	";");

				if (NodeRouterType != null&& (NodeRouterType.equals("3") || NodeRouterType.equals("4"))) {
					/* 根据条件自由转向 */
					boolean ismatch = false;
					for (int i = 0; i < NextNodeList.length; i++) {
						vo.setNextNodeID(NextNodeList[i]);
						vo.setNextNodeName(NextNodeNameList[i]);
						// 节点办理人列表，在此能得到
						vo.setNextNodeUser(nodeUsersList.get(i));
						if (this.ISRouteMatch(vo,cn)) {
							ismatch = true;							
							// 终结节点
							if (NextNodeTypeList[i] != null	&& NextNodeTypeList[i].equals("E")) {
								HashMap nodeMap = new HashMap();
								nodeMap.put("nodeid",NextNodeList[i] );
								nodeMap.put("nodename", NextNodeNameList[i]);
								nodeMap.put("nodetype", "E") ;
									// 路由名称
								nodeMap.put("routename", NextRouteNameList[i] );
								nodeMap.put("routeseq", new Integer(NextRouteSeqList[i]));
								nodeMap.put("ifselectuser", "0");
								nodeMap.put("nodetransacttype", "1");
								obj.paramMap.put(NextNodeList[i], nodeMap);
							}							
							else {
								HashMap nodeMap = new HashMap();
								nodeMap.put("nodeid", NextNodeList[i]);
								nodeMap.put("nodename", NextNodeNameList[i]);
								nodeMap.put("nodetype", NextNodeTypeList[i]);
									// 路由名称
								nodeMap.put("routename",NextRouteNameList[i] );
								nodeMap.put("routeseq", new Integer(NextRouteSeqList[i]));
								char cTraceValue = NextNodeList[i].charAt(NextNodeList[i]
										.indexOf("_") + 1);

								String ifselectuser;
								// 该节点是否曾经过
								if (StringUtils.isPartOf(FlowTrace,	NextNodeList[i], ";")) {
									// 如果该节点可以被重复经过
									if (NextNodeRepeaterSignList[i].equals("0"))
									{
										ifselectuser = "1";
									}
									else {
										// 曾经过的节点信息不能被修改
										if (NextNodeUsersAssignList[i].equals("2")) {
											ifselectuser = "0";
										}
										else {
											ifselectuser =(isLastUser?"1":"0");
										}
									}
								}
								else { // 第一次经过该节点
									if (NextNodeUsersAssignList[i].equals("2")) {
										ifselectuser = "0";
									}
									else {
										ifselectuser =(isLastUser?"1":"0");
									}
								}

								nodeMap.put("ifselectuser", ifselectuser);
								nodeMap.put("nodetransacttype",	NextNodeTransactTypeList[i]);
								obj.paramMap.put(NextNodeList[i], nodeMap);
							}
						}
					}					
					if (!ismatch) { // 以下是任何条件表达式都不满足时，保证流程正常流转

						// 缺省路由，在此应用
						if (wnp.DefaultNodeRouterNodeID != null	&& wnp.DefaultNodeRouterNodeID.length() > 0) {
							VO_wf_node_route_property wnrp = (VO_wf_node_route_property) wnp.getDefaultRouteProperty();
								
								// 终结节点
							if (wnrp.NodeType != null && wnrp.NodeType.equals("E")) {
								HashMap nodeMap = new HashMap();
								nodeMap.put("nodeid",wnrp.NodeRouterNodeID );
								nodeMap.put("nodename", wnrp.NodeName);
								nodeMap.put("nodetype", "E");
									// 路由名称
								nodeMap.put("routename", wnrp.RouteName);
								nodeMap.put("routeseq", new Integer("1"));
								nodeMap.put("ifselectuser", "0");
								nodeMap.put("nodetransacttype",	"1");
								obj.paramMap.put(wnrp.NodeRouterNodeID,nodeMap);	
							}								

							else {					
								HashMap nodeMap = new HashMap();
								nodeMap.put("nodeid",wnrp.NodeRouterNodeID);
								nodeMap.put("nodename",	wnrp.NodeName);
								nodeMap.put("nodetype", wnrp.NodeType) ;
										// 路由名称
								nodeMap.put("routename",wnrp.RouteName);
								nodeMap.put("routeseq", new Integer("1"));
								char cTraceValue = (wnrp.NodeRouterNodeID.charAt(wnrp.NodeRouterNodeID.indexOf("_") + 1));
								String ifselectuser;
								// 该节点是否曾经过
								if (StringUtils.isPartOf(FlowTrace,	wnrp.NodeRouterNodeID, ";")) {
									// 节点可以重复经过
									if (wnrp.RepeaterSign.equals("0")) {
										ifselectuser = "1";
									}
									else {
										// 节点办理人不可被修改
										if (wnrp.NodeUsersAssign.equals("2")) {
											ifselectuser = "0";
										}
										else {
											ifselectuser = isLastUser?"1":"0";
										}
									}
								}
								else {
									// 节点第一次经过
									if (wnrp.NodeUsersAssign.equals("2")) {
										ifselectuser = "0";
									}
									else {
										ifselectuser = isLastUser?"1":"0";
									}
								}

								nodeMap.put("ifselectuser", ifselectuser);
								nodeMap.put("nodetransacttype",wnrp.NodeTransactType); 
								obj.paramMap.put(wnrp.NodeRouterNodeID,	nodeMap);
							}							
							ismatch = true;
						}
					}					
					if (!ismatch) { // 保证流程正常流转。以下是没有缺省路由，并且任何条件不满足时的处理，这种情况一般不应出现
						for (int i = 0; i < NextNodeList.length; i++) {
							if (NextNodeTypeList[i] != null	&& NextNodeTypeList[i].equals("E")) {
								HashMap nodeMap = new HashMap();
								nodeMap.put("nodeid",NextNodeList[i]);
								nodeMap.put("nodename", NextNodeNameList[i]);
								nodeMap.put("routeseq",new Integer(NextRouteSeqList[i]));
								nodeMap.put("nodetype", "E") ;
									// 路由名称
								nodeMap.put("routename", NextRouteNameList[i] );
								nodeMap.put("ifselectuser", "0");
								nodeMap.put("nodetransacttype", "1");
								obj.paramMap.put(NextNodeList[i], nodeMap);
							}
							else {
								HashMap nodeMap = new HashMap();
								nodeMap.put("nodeid", NextNodeList[i]);
								nodeMap.put("nodename", NextNodeNameList[i]);
								nodeMap.put("routeseq",new Integer(NextRouteSeqList[i]));
								nodeMap.put("nodetype", NextNodeTypeList[i]);
									// 路由名称
								nodeMap.put("routename",NextRouteNameList[i]);
								String ifselectuser;
								// 该节点是否曾经过
								if (StringUtils.isPartOf(FlowTrace,	NextNodeList[i], ";")) {
									// 节点可以重复经过
									if (NextNodeRepeaterSignList[i].equals("0")) {
										ifselectuser = "1";
									}
									else {
										// 节点办理人不可被修改
										if (NextNodeUsersAssignList[i].equals("2")) {
											ifselectuser = "0";
										}
										else {
											ifselectuser = isLastUser?"1":"0";
										}
									}
								}
								else {
									// 节点第一次经过
									if (NextNodeUsersAssignList[i].equals("2")) {
										ifselectuser = "0";
									}
									else {
										ifselectuser = isLastUser?"1":"0";
									}
								}											
								nodeMap.put("ifselectuser", ifselectuser);								
								nodeMap.put("nodetransacttype",NextNodeTransactTypeList[i]);								
								obj.paramMap.put(NextNodeList[i], nodeMap);
							}							
						}
						obj.setSign(2);
						obj.setTip("没有符合条件的路由，为保证流程正常流转，已放开权限！");						
					}
					return obj;
				}
					
				/* 一般顺次转向 */
				else {
					for (int i = 0; i < NextNodeList.length; i++) {
						if (NextNodeTypeList[i] != null && NextNodeTypeList[i].equals("E")) {
								// 终结节点
								HashMap nodeMap = new HashMap();
								nodeMap.put("nodeid", NextNodeList[i]);
								nodeMap.put("nodename", NextNodeNameList[i]);
								nodeMap.put("nodetype", "E");
									// 路由名称
								nodeMap.put("routename",NextRouteNameList[i]);
								nodeMap.put("routeseq", new Integer(NextRouteSeqList[i]));
								nodeMap.put("ifselectuser", "0");
								nodeMap.put("nodetransacttype", "1");								
								obj.paramMap.put(NextNodeList[i], nodeMap);	
						}						
						else {							
							HashMap nodeMap = new HashMap();
							nodeMap.put("nodeid",NextNodeList[i]);
							nodeMap.put("nodename", NextNodeNameList[i]);
							nodeMap.put("routeseq", new Integer(NextRouteSeqList[i]) );
							nodeMap.put("nodetype", NextNodeTypeList[i]) ;
								// 路由名称
							nodeMap.put("routename", NextRouteNameList[i] );
							char cTraceValue = NextNodeList[i].charAt(NextNodeList[i].indexOf("_") + 1);
							String ifselectuser;
							// 该节点是否曾经过
							if (StringUtils.isPartOf(FlowTrace,	NextNodeList[i], ";")) {
								// 节点可以重复经过
								if (NextNodeRepeaterSignList[i].equals("0")) {
									ifselectuser = "1";
								}
								else {
									// 节点办理人不可被修改
									if (NextNodeUsersAssignList[i].equals("2")) {
										ifselectuser = "0";
									}
									else {
										ifselectuser = isLastUser?"1":"0";
									}
								}
							}
							else {
								// 节点第一次经过
								if (NextNodeUsersAssignList[i].equals("2")) {
									ifselectuser = "0";
								}
								else {
									ifselectuser = isLastUser?"1":"0";
								}
							}
							nodeMap.put("ifselectuser", ifselectuser );
							nodeMap.put("nodetransacttype",NextNodeTransactTypeList[i]);
							obj.paramMap.put(NextNodeList[i], nodeMap);	
						}
					}
					return obj;
				}
			}

			else {
				return obj;
			}
		}
		catch (Exception e) {
			WfLog.runtimeException(this, "getNextNodeList", e);
			throw e;
		}
	}

	private Vector queryRows(String sql, Connection cn, String[] params) throws Exception {
		PreparedStatement ps = cn.prepareStatement(sql);
		ResultSet rs = null;
		try {
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			rs = ps.executeQuery();
			int cols = rs.getMetaData().getColumnCount();
			Vector rows = new Vector();
			while (rs.next()) {
				Vector row = new Vector();
				for (int c = 1; c <= cols; c++) {
					row.addElement(rs.getString(c));
				}
				rows.addElement(row);
			}
			return rows;
		}
		finally {
			if (rs != null) {
				rs.close();
			}
			ps.close();
		}
	}

/**
 * Workflow engine.
 */
  /**
        * Gets the users who may handle a node, as user ID to user name pairs in EVO.paramMap
        * @param vo extension parameter
        * @param cn SQL connection
        * @throws Exception
        * @return EVO holding the user group in paramMap
        */
    public EVO getNodeUserList(EVO vo, Connection cn) throws Exception
    {
        EVO obj = new EVO ();
        obj.setSign(0);
        obj.setExb(false);

        String InstanceID                       = vo.getInstanceID();
        String NodeID          = vo.getNodeID         ();
        String CurrentUserID           = vo.getCurrentUserID      ();
        String orgid               = vo.getOrgid      ();
        String depid     = vo.getDepid       ();
        String SqlStr="";
        String strTemp="";
        DbControl db=DbControl.getInstance();
        OrgClass orgclass = OrgClass.getInstance();

        try
        {
              //The end node and node IDs containing "e" get no users
              if (NodeID.equals("WFEND") || NodeID.startsWith("e", NodeID.indexOf("_") + 1))
                    return obj;

              //Values for the SQL literals, with quotes doubled
              String instanceIdSql = String.valueOf(InstanceID).replace("'", "''");
              String nodeIdSql = NodeID.replace("'", "''");

              //Look up the orgid of the instance when it was not given
              if (orgid==null || orgid.equals("") || orgid.equals("null"))
              {
                  SqlStr="select orgid from wf_instance_whole_property where InstanceID='"+instanceIdSql+"'";
                  Vector vecData=db.performQuery(SqlStr,cn);
                  if (vecData != null && vecData.size()>0)
                      orgid=((Vector)vecData.elementAt(0)).elementAt(0).toString();
                  vo.setOrgid(orgid); //Set it
              }

              //A user already fixed for this node as the next node takes precedence
              SqlStr="select AllProcessor,NextNodeID,NextNodeUser from wf_instance_node_property"
                    +" where InstanceID='"+instanceIdSql+"'";
              Vector vecData=db.performQuery(SqlStr,cn);
              Vector vecRow=(Vector)vecData.elementAt(0);
              String AllProcessor=(String)vecRow.elementAt(0)+";"+CurrentUserID;
              String NextNextNodeID=(String)vecRow.elementAt(1);
              String NextNextNodeUser=(String)vecRow.elementAt(2);
              if (NextNextNodeID!=null && NextNextNodeID.equals(NodeID))
              {
                  if (NextNextNodeUser!=null && NextNextNodeUser.length()>0)
                  {
                      obj.setMulteitFlag("1");//Indicates that only one person is allowed to process
                      obj.paramMap.put("U."+NextNextNodeUser,orgclass.getNameByID(orgid,"U."+NextNextNodeUser,cn));
                      return obj;
                  }
              }
              //The processor of the free flow process is decided manually
              if (NodeID.equals("wffreerouter"))
              {
                  obj.setMulteitFlag("1");
                  obj.setExb(true);
                  return obj;
              }

              //Get the properties of the node
              VO_wf_node_property wnp=WFCache.getInstance().getNodeProperty(NodeID);

              //Assign back to VO
              vo.setWFID              (wnp.WFID                                    );
              vo.setWFName            (wnp.WFName                                  );
              vo.setWFSign            (wnp.WFSign                                  );
              vo.setNodeName          (wnp.NodeName                                );

              String NodeTransactType   = wnp.NodeTransactType;                 //Property of the node
              String NodeUsersAssign    = wnp.NodeUsersAssign ;                 //Node processor assignment
              String NodeUsersList      = wnp.NodeUsersList   ;                 //Task list
              String NodeUsersCompute   = wnp.NodeUsersCompute;
              String RepeaterSign        = wnp.RepeaterSign                ; //Whether the node allows the repeater
              //Initialize flag that allows only one person to handle
              obj.setMulteitFlag( NodeUsersAssign.equals("2") ?
                                    "n"      //Multi-person processing
                                  : ((NodeTransactType.equals("0") ||
                                      NodeTransactType.equals("1")) ?   //Judgment of actuator
                                    "1"                     //Allow only one to handle it
                                   : "n"));   //If not, there may be many people

              boolean nouser=true;

              //Check to see if this node ever had people processing it
              if (RepeaterSign!=null && RepeaterSign.equals("0"))
              {
                  //If this node has been processed before, go to the last processor of this node
                    SqlStr="select CurrentNodeUsers from wf_node_record where InstanceID='"+instanceIdSql+"' and NodeID='"+nodeIdSql+"'";
                    vecData = db.performQuery( SqlStr,cn);
                    if (vecData != null && vecData.size()>0)
                    {
                        vecRow=(Vector)vecData.elementAt(0);
                        if (vecRow.elementAt(0)!=null && !vecRow.elementAt(0).toString().equals("")
                             && !vecRow.elementAt(0).toString().equals("null"))
                        {
                            strTemp=((String)vecRow.elementAt(0)).trim();

                            //With several recorded processors, take the last user
                            if (strTemp.split(";").length > 1) {
                                String[] tmpUsers = strTemp.split(";");
                                strTemp = tmpUsers[ tmpUsers.length - 1 ];
                            }
                            strTemp = strTemp.endsWith(";") ? strTemp.substring(0, strTemp.length() - 1) : strTemp;
                            obj.paramMap.put("U."+strTemp,orgclass.getNameByID(orgid,"U."+strTemp,cn));
                            nouser = false;
                        }
                    }
              }
              //No historical records around for this node processor, manual assignment or forced assignment
              if (nouser)
              {
                  //All users may be chosen: return directly
                  if( NodeUsersList != null && NodeUsersList.equals("${alluser}") ) {
                      obj.setExb( true );
                      return obj;
                  }

                  //NodeUsersList and NodeUsersCompute are substituted here for reference
                  String userlist = orgclass.convertPersonsList_str(vo, NodeUsersList, NodeUsersCompute, cn);

                  //Restrict the users to the given department
                  if (depid !=null && !depid.equals("") && !depid.equals("null"))
                  {
                      String userlist2=orgclass.convertPersonsList_str(vo, "D."+depid,"0",cn);
                      userlist=StringUtils.getSameElement(userlist,userlist2,";");
                  }

                  //Remove people who have ever appeared in the process from the next step
                  if (userlist!=null && userlist.indexOf(";")!=-1)
                  {
                      String wftype = WFCache.getInstance().getCacheWFObj(NodeID).WFType;
                      //Remove all processors of the instance and the current user
                       if (wftype != null && wftype.equals("1"))
                      {
                        String[] strlist = AllProcessor.split(";");
                        AllProcessor = "U." + CurrentUserID;
                        for (int i=0;i<strlist.length;i++)
                          AllProcessor += ";U."+ strlist[i];
                        userlist=StringUtils.delSameElement(userlist,AllProcessor,";");
                      }
                      //Remove the processors of nodes other than this one and the current user
                      else if (wftype != null && wftype.equals("2"))
                      {
                        AllProcessor = "U." + CurrentUserID;
                        SqlStr="select CurrentNodeUsers from wf_node_record where InstanceID='"+instanceIdSql+"'" +" and NodeID<>'"+nodeIdSql+"'";
                         vecData=db.performQuery(SqlStr,cn);
                        for (int i=0;i<vecData.size();i++)
                        {
                          vecRow=(Vector)vecData.elementAt(i);
                          AllProcessor += ";U." + (String)vecRow.elementAt(0);
                        }
                        userlist=StringUtils.delSameElement(userlist,AllProcessor,";");
                      }
                  }
                  StringTokenizer st = new StringTokenizer (userlist,";");
                  while (st.hasMoreElements())
                  {
                      strTemp=(String)st.nextElement();
                      obj.paramMap.put(strTemp,orgclass.getNameByID(orgid,strTemp,cn));
                  }
              }
              //No user found: log and report the error
              if (obj.paramMap.size()<1)
              {
                  WfLog.log(4,"【Error】未取得节点办理人员，请通知流程管理员检查流程定义是否合法！流程中节点办理人设置为："+NodeUsersList);
                  obj.setSign(2);
                  obj.setTip("【Error】未取得节点办理人员，请通知流程管理员检查流程定义是否合法！流程中节点办理人设置为："+NodeUsersList);
              }
         }
         catch (Exception e)
         {
             WfLog.runtimeException(this,"getNodeUserList",e);
              throw e;
         }
         return obj;
     }

    
    /**
     * 工作流引擎调用,流程跳转处理
     *
     * @param vo EVO 实体对象
     *                   vo.getCurrentUserID()       当前办理人
     *                   vo.getNextNodeUser()        下一节点办理人；若有多人则以";"分隔；为空时动态获取
     *                   vo.getInstanceID()          实例Id
     *                   vo.getNodeID()              当前节点ID
     *                   vo.getNextNodeID()          下一节点ID
     * @param cn Connection 数据库连接
     * @return EVO 返回实体对象
     *                   vo.getSign()                0 成功;1 失败
     *                   vo.getTip()                 操作提示信息或错误信息
     *                   vo.getNextNodeUser()        下一节点办理人名称
     *                   vo.getWFID()                工作流ID
     *                   vo.getWFName()              工作流模板名称
     *                   vo.getNextNodeName()        下一节点名称
     *                   vo.getNodeorgid()           下一节点办理人所在单位id
     */
    public EVO JumpWF(EVO vo, Connection cn) throws Exception
    {

        if(vo.getCommentVO() != null && vo.getCommentVO().getCommentContent() != null){
            this.setComment(vo.getCommentVO(), cn);
        }
        String InstanceID=vo.getInstanceID();
        String CurrentUserID=vo.getCurrentUserID();
        String NodeID=vo.getNodeID();
        String NextNodeID=vo.getNextNodeID();
        String NextNodeUser=vo.getNextNodeUser();

        DbControl db=DbControl.getInstance();
        String orgid="";//流程的归属单位orgid
        String WFMainFormID="";//主表单ID
        //取当前节点记录信息
        String SqlStr="select a.IsWFSet,a.WFID,a.WFName,a.WFMainFormID,a.FlowTrace,a.orgid,a.formdata,b.NodeName,b.AllProcessor,b.NodeAcceptTime from wf_instance_whole_property a,wf_instance_node_property b where ";
        SqlStr+="a.InstanceID=b.InstanceID and a.InstanceID='"+quoteLiteral(InstanceID)+"'";
        Vector vecData=db.performQuery(SqlStr,cn);
        Vector vecRow=(Vector)vecData.elementAt(0);
        String IsWFSet=(String)vecRow.elementAt(0);
        String WFID=(String)vecRow.elementAt(1);
        String WFName=(String)vecRow.elementAt(2);
        vo.setWFID(WFID);
        vo.setWFName(WFName);
        WFMainFormID=(String)vecRow.elementAt(3);
        orgid=(String)vecRow.elementAt(5);
        String formdata=(String) vecRow.elementAt(6);//表单数据
        String PreNodeName=(String)vecRow.elementAt(7);
        String AllProcessor=vecRow.elementAt(8)==null?"":((String)vecRow.elementAt(8)).trim();
     
        if(NodeID.indexOf("_")==-1){
            NodeID=WFID+"_"+NodeID;
            vo.setNodeID(NodeID);	  
        }
        if(!NextNodeID.equals("WFEND")){
            if(NextNodeID.indexOf("_")==-1){
                NextNodeID=WFID+"_"+NextNodeID;
                vo.setNextNodeID(NextNodeID);  
            }
           
        }
       
        String NodeAcceptTime=(String)vecRow.elementAt(9);
      
        //初始化流程跟踪数据字段值；当前流程所走过的节点
        String FlowTrace=((String)vecRow.elementAt(4)).trim()+";"+NextNodeID;
        if(FlowTrace.length()>1500){
            FlowTrace=FlowTrace.substring(0,1500);
        }
        //如果vo中不含下一节点办理人信息，则动态取之
        if(NextNodeUser==null||NextNodeUser.equals("")||NextNodeUser.equals("null")){
            NextNodeUser="";
            vo.setNodeID(NextNodeID);
            EVO evotmp=getNodeUserList(vo,cn);
            vo.setNodeID(NodeID);
            if(evotmp.getSign() ==1||evotmp.paramMap.size()<1){
                vo.setSign(1);
                vo.setTip("无法获取下一节点办理人信息");
                return vo;
            }
            
            Iterator it=evotmp.paramMap.keySet().iterator();
            while(it.hasNext()){
                NextNodeUser+=";"+(String)it.next();
            }
            if(NextNodeUser.length()>1){
                NextNodeUser=NextNodeUser.substring(1);
            }
            
            vo.setNextNodeUser(NextNodeUser);
            
        }
        //取当前节点信息(标记)
        VO_wf_node_property wnp=WFCache.getInstance().getNodeProperty(NodeID);
        vo.setNodeSign(wnp.NodeSign);//返回当前节点标记
        
        //如果不是结束节点,设置下节点的值
        if(!NextNodeID.equals("WFEND")){
            //设置跟踪流程路列表
            int k;
            Vector vecFields=new Vector();
            //是否已发布状态
            vecFields.addElement(new Field("bDraft","0"));
            //设置跟踪路径表的状态，即该流程实例当前走过的节点
            vecFields.addElement(new Field("FlowTrace",FlowTrace));
            //将AppSign保存到wf_instance_whole_property里面
            String AppSign = vo.getAppSign();
            if(AppSign != null && !AppSign.equals("") && !AppSign.equals("null")){
                vecFields.addElement(new Field("AppSign",AppSign));
            }
            db.doUpdate("wf_instance_whole_property",vecFields,"InstanceID='"+quoteLiteral(InstanceID)+"'",cn);
           
            //取下一节点办理人
            OrgClass orgclass=OrgClass.getInstance();
            Vector vTmp=orgclass.getPersonsList(vo.getOrgid(),NextNodeUser,InstanceID,CurrentUserID,vo.paramMap,cn);
            NextNodeUser=(String)vTmp.elementAt(1);
            vo.setMethods((String)vTmp.elementAt(0));
            vo.setNextNodeUser(NextNodeUser);
            
            //未指定下一节点单位时，取第一个办理人所在单位id
            if(vo.getNodeorgid() == null || vo.getNodeorgid().equals("")){
                String firstNodeUser=NextNodeUser;
                if(firstNodeUser!=null && firstNodeUser.split(";").length>1){
                    firstNodeUser=firstNodeUser.split(";")[0];
                }
                vo.setNodeorgid(OrgFactory.getInstance().getOrgClass().getOrgIdByUser(firstNodeUser,cn));
            }

            vecFields=new Vector();
            //处理当前节点记录
            vecFields.addElement(new Field("PreNodeID",NodeID));
            vecFields.addElement(new Field("PreNodeName",PreNodeName));
            //对下一节点的记录进行处理
            VO_wf_node_property wnp2=WFCache.getInstance().getNodeProperty(NextNodeID);
            String NodeName=wnp2.NodeName;
            String NodeFormID=wnp2.NodeFormID;
            //完成上一个节点的办理，结束操作
            /*跟踪处理*/
            EVO votmp=new EVO();
            votmp.setInstanceID(InstanceID);
            votmp.setNodeID(NodeID);
            votmp.setNodeName(PreNodeName);
            votmp.setCurrentUserID(CurrentUserID);
            votmp.setNextNodeUser(NextNodeUser);
            votmp.setNextNodeID(NextNodeID);
            votmp.setNextNodeName(NodeName);
            votmp.setTip("执行跳转操作,完成当前节点办理");
            votmp.setOrgid(orgid);
            votmp.setNodeAcceptTime(NodeAcceptTime);
            WfTrack wt=WfTrack.getInstance();
            wt.wfTrackNodeRecordEnd(votmp,true,cn);

            vo.setNextNodeName(NodeName);
            if(NodeFormID==null||NodeFormID.equals("")){
                NodeFormID=WFMainFormID;
            }

            vecFields.addElement(new Field("NodeID",NextNodeID));
            vecFields.addElement(new Field("NodeName",StringUtils.gb2iso(NodeName)));
            vecFields.addElement(new Field("NodeSign",wnp2.NodeSign));//节点的标记
            vecFields.addElement(new Field("WFNodeFormID",NodeFormID));
            vecFields.addElement(new Field("errtxt","无"));
            //处理节点可用动作状态
            String NodeActionList="";
            Iterator it= wnp2.hmNodeFieldProperty.keySet().iterator();
            String key="";
            VO_wf_node_field_property wnfp=null;
            while(it.hasNext()){
                key=(String)it.next();
                wnfp=(VO_wf_node_field_property)wnp2.hmNodeFieldProperty.get(key);
                if(wnfp.FieldControlType.equals("A")){
                    NodeActionList=NodeActionList+";"+wnfp.FieldCode;
                }
            }
            if(NodeActionList.length()>0){
                NodeActionList=NodeActionList.substring(1,NodeActionList.length());
            }

            vecFields.addElement(new Field("NodeActionList",NodeActionList));

            String NodeTransactType=wnp2.NodeTransactType;
            k=StringUtils.getElementsNUM(NextNodeUser, ";");


            //多个办理人且办理方式为"0"时，节点状态存为：3
            boolean isSignIn=false;
            if(k>1 && NodeTransactType!=null && NodeTransactType.equals("0")){
                vecFields.addElement(new Field("NodeStatus","3"));//面向下一节点设置为待签收；即在下一节点处理时签收功能有效
                isSignIn=true;
            }
            else{
                vecFields.addElement(new Field("NodeStatus","0"));//面向下一节点设置为已签收；即在下一节点处理时签收功能无效
            }

            //设置节点修改设置（即节点文件控制状态）
            String NodeUserModifyType=wnp2.NodeEditControl;
            vecFields.addElement(new Field("NodeRequest","0"));//不管下一节点小处理状态如何在进行跟踪时一定设置为0（未要求修改）
            


            vecFields.addElement(new Field("NodeUserModifyType",NodeUserModifyType));
            vecFields.addElement(new Field("NodeRecallSet",wnp2.NodeRecallSet));//是否允许回收
            vecFields.addElement(new Field("NodeChangeSet",wnp2.NodeChangeSet));//是否允许改派
            vecFields.addElement(new Field("NodeReturnBackSet","0"));//是否允许退回
            vecFields.addElement(new Field("NodeUrgeSet",wnp2.NodeUrgeSet));//是否允许催办

            String NodeReadersControl=wnp2.NodeReadersControl;
            String NodeReadersList=wnp2.NodeReadersList==null?"":wnp2.NodeReadersList;
           
            String NodePlanEndTime="";
            String nowtime=DatetimeUtils.getNowDateTimeString();
            if(wnp2.NodeUseSubWF!=null && wnp2.NodeUseSubWF.equals("1")){
                vecFields.addElement(new Field("NodeUseSubWF","1"));
            }
            /*设置当前节点的最迟完成时间*/
            if (vo.getNodePlanEndTime()!=null&&vo.getNodePlanEndTime().length()>1){//vo中传了时间参数
            	if (vo.getNodePlanEndTime().length()==19){//完整的日期时间
            		NodePlanEndTime = vo.getNodePlanEndTime();
            	}else{
            		NodePlanEndTime=DatetimeUtils.convertDateTimeString(nowtime,vo.getNodePlanEndTime(),"after");
            	}
            }else if (wnp2.NodeTimelimitNotification!=null && wnp2.NodeTimelimitNotification.equals("1")){//需要预警
                 String NodeDurationTime = "";
                 if (wnp2.NodeDurationTime!=null && !wnp2.NodeDurationTime.equals("")){
                	 NodeDurationTime = wnp2.NodeDurationTime;
                 }else{//默认D3
                	 NodeDurationTime = "D3";
                 }
                 NodePlanEndTime=DatetimeUtils.convertDateTimeString(nowtime,NodeDurationTime,"after");
            }else{
                 NodePlanEndTime=DatetimeUtils.convertDateTimeString(nowtime,"D3","after");
            }
            vecFields.addElement(new Field("NodePlanEndTime",NodePlanEndTime));
            vecFields.addElement(new Field("NodeStartTime",nowtime));//节点开始办理时间
            vecFields.addElement(new Field("NodeAcceptTime","-"));
            
            //设置子流程参数
            if(IsWFSet.equals("2")){
                HashMap hmParam=new HashMap();
                hmParam.put("NodeName",NodeName);
                hmParam.put("NodeID",NextNodeID);
                hmParam.put("errtxt","无");
                hmParam.put("NodeStatus","0");
                hmParam.put("PreNodeName",PreNodeName);
                hmParam.put("NodeUserModifyType",NodeUserModifyType);
                hmParam.put("NodePlanEndTime",NodePlanEndTime);
                hmParam.put("CurrentNodeUsers",vo.getNextNodeUser());
                hmParam.put("CurrentNodeUser",vo.getNextNodeUser());
                hmParam.put("originalusers",vo.getOriginalUser());
                hmParam.put("PreProcessorList",vo.getCurrentUserID());
                hmParam.put("IsLastUser","1");
                hmParam.put("WFID",vo.getWFID());
                hmParam.put("WFName",vo.getWFName());
                hmParam.put("FlowTrace",FlowTrace);
                hmParam.put("nodeorgid",vo.getNodeorgid());//节点办理人所在单位id
                hmParam.put("roleid",vo.getRoleid());//下一节点的角色id
                HashMap hm=wt.wfTrackNextNodeRecordInitialize(InstanceID,vo.getNextNodeID(),hmParam,cn);
                String NodeNumber=(String)hm.get("NodeNumber");
                vecFields.addElement(new Field("NodeNumber",NodeNumber));
            }
            //增加本节点办理人到下一节点阅读者中
            if(AllProcessor==null||AllProcessor.equals("")){
                AllProcessor=CurrentUserID;
            }
            else{
                AllProcessor=AllProcessor+";"+CurrentUserID;
            }
            String AllReadersList="";
            if(NodeReadersControl.equals("0")){//增加办理人		
                AllReadersList=AllProcessor+";"+NextNodeUser;
            }
            else if(NodeReadersControl.equals("1")){//只有办理人
                AllReadersList=NextNodeUser;
            }
            else if(NodeReadersControl.equals("2")){//增加设定阅读者
                AllReadersList=NodeReadersList+";"+NextNodeUser;
            }
            else{//空
                AllReadersList="";
            }
            //更改流程路径及其他控制状态
            vecFields.addElement(new Field("AllProcessor",StringUtils.delSameElement(AllProcessor,";")+";")); //去掉相同的元素	
            vecFields.addElement(new Field("AllReadersList",StringUtils.delSameElement(AllReadersList,";")+";"));//去掉相同的元素
            
            //设置当前节点待办用户列表
            vecFields.addElement(new Field("CurrentNodeUsers",NextNodeUser+";"));
            vecFields.addElement(new Field("CurrentNodeProcessors",""));
            vecFields.addElement(new Field("PreProcessorList",CurrentUserID));
            vecFields.addElement(new Field("IsProcessed","0"));
            if(k==1){
                vecFields.addElement(new Field("CurrentNodeUser",NextNodeUser+";"));
                vecFields.addElement(new Field("IsLastUser","1"));
            }
            else if(k>=2){
                if(isSignIn){
                    vecFields.addElement(new Field("IsLastUser","1"));
                    vecFields.addElement(new Field("CurrentNodeUser",""));
                }
                else{
                    if(NodeTransactType.equals("1")){//会签
                        vecFields.addElement(new Field("IsLastUser","1"));
                        vecFields.addElement(new Field("CurrentNodeUser",NextNodeUser+";"));
                    }
                    else{
                        vecFields.addElement(new Field("IsLastUser","0"));
                        if(NodeTransactType.equals("2")){//顺序竞争       
                            vecFields.addElement(new Field("CurrentNodeUser",StringUtils.getFirstElement(NextNodeUser,";")+";"));
                        }              
                        else if(NodeTransactType.equals("3")){//并行会签 
                            vecFields.addElement(new Field("CurrentNodeUser",NextNodeUser+";"));
                        }
                        else{
                            vecFields.addElement(new Field("CurrentNodeUser",NextNodeUser+";"));
                        }
                    }
                }
            }

            if(vo.getNextNextNodeID()!=null&&vo.getNextNextNodeID().length()>0){
                vecFields.addElement(new Field("NextNodeID",vo.getNextNextNodeID()));
                vecFields.addElement(new Field("NextNodeName",vo.getNextNextNodeName()));
                vecFields.addElement(new Field("NextNodeUser",vo.getNextNextNodeUser()));
            }
            else{
                vecFields.addElement(new Field("NextNodeID",""));
                vecFields.addElement(new Field("NextNodeName",""));
                vecFields.addElement(new Field("NextNodeUser",""));
            }
            //插入下一节点所属单位id 
            if(vo.getNodeorgid()!=null&&vo.getNodeorgid().length()>0){
                vecFields.addElement(new Field("nodeorgid",vo.getNodeorgid()));
            }
           
            db.doUpdate("wf_instance_node_property",vecFields,"InstanceID='"+quoteLiteral(InstanceID)+"' and NodeID='"+quoteLiteral(NodeID)+"'",cn);
            vo.setNextNodeUser(orgclass.getUserNameByUserID(vo.getNextNodeUser(),cn));
            
        }
        else{//结束节点
            vo=wfEndWFWholeDocSubmit(vo,cn);
        }
       
       
        if(vo.paramMap!=null && vo.paramMap.size()!=0){
            //将表单数据合并到paramMap中
            vo.paramMap.putAll(StringUtils.convertStrToHashMap(formdata));
        }
        else{
            vo.paramMap=StringUtils.convertStrToHashMap(formdata);
        }
        executeFlowAppExt("txtExtjump",vo,cn);
        //调用应用扩展类的跳转后处理
        Map hmExt=new HashMap();
        hmExt.put("CurrentNodeUser",NextNodeUser+";");
        hmExt.put("AllProcessor",StringUtils.delSameElement(AllProcessor,";")+";");//去掉重复的元素
        AppExtFactory.getInstance().getAppExtClass(WFID).afterJump(vo,hmExt);
        vo.setSign(0);
        vo.setTip("执行流程跳转操作成功");
        return vo;
    }
      
    public EVO getVicar(EVO vo,Connection cn) throws Exception
    {
        OrgClass.getInstance();
        String orgid=vo.getOrgid();
        String NextNodeUser=vo.getNextNodeUser();
        DbControl db=DbControl.getInstance();
        String originaluser="";
        String nextnodeuser="";//替换代办人后的下一节点办理人列表
        int sign =0;
        try{
            String AppID=vo.getAppID();
            String wfsign=vo.getWFSign();
            if(AppID==null||AppID.equals("")||wfsign==null){//从实例记录中取流程标识和应用ID
                String SqlStr="select WFSign,WFAppID from wf_instance_whole_property where InstanceID='"+quoteLiteral(vo.getInstanceID())+"'";
                Vector vecData=db.performQuery(SqlStr,cn);
                Vector vecRow=(Vector)vecData.elementAt(0);
                wfsign=(String) vecRow.elementAt(0);
                AppID=(String) vecRow.elementAt(1);
            }
            String[] strlist=NextNodeUser.split(";");
            String strtmp="";
            for(int i=0;i<strlist.length;i++){
            	if(i==0 && (vo.getNodeorgid() == null || vo.getNodeorgid().equals(""))){
            		vo.setNodeorgid(OrgFactory.getInstance().getOrgClass().getOrgIdByUser(strlist[i],cn));
            	}
                strtmp=Entrust.getInstance().getGrantor(orgid,strlist[i],AppID,cn);
                WfLog.log(0,"返回的授权人信息："+strtmp);
                if(strtmp!=null && !strtmp.equals("")){
                    String entrustModel=vo.getEntrustModel();
                    if(entrustModel!=null && entrustModel.equals("1")){//（代办人和原始办理人）
                        sign =1;
                        nextnodeuser=nextnodeuser+";"+strlist[i]+";"+strtmp;
                        originaluser=originaluser+";"+strlist[i];
                        WfLog.log(0,"根据用户选择，代办人："+strtmp+"与原始办理人："+strlist[i]+"都可以办理");
                    }else if(entrustModel!=null && entrustModel.equals("2")){ //只有原始办理人
                        nextnodeuser=nextnodeuser+";"+strlist[i];
                        WfLog.log(0,"根据用户选择，忽略代办人设置,仍由原始办理人:"+strlist[i]+"办理");
                    }else{ //（只有代办人）
                        sign =1;
                        nextnodeuser=nextnodeuser+";"+strtmp;
                        originaluser=originaluser+";"+strlist[i];
                        WfLog.log(0,"根据用户选择，由原始办理人"+strlist[i]+"的代办人："+strtmp+"办理");
                    }
                    if(sign ==1){
                        //生成一条代理记录
                        Vector vecFields=new Vector();
                        vecFields.addElement(new Field("InstanceID",vo.getInstanceID()));
                        vecFields.addElement(new Field("WFID",vo.getWFID()));
                        vecFields.addElement(new Field("WFSign",wfsign));
                        vecFields.addElement(new Field("NodeID",vo.getNodeID()));
                        vecFields.addElement(new Field("NodeStartTime",DatetimeUtils.getNowDateTimeString()));
                        vecFields.addElement(new Field("originaluser",strlist[i]));
                        vecFields.addElement(new Field("replacer",strtmp));
                        VO_wf_whole_property cacheWFObj = WFCache.getInstance().getCacheWFObj(vo.getWFID());//添加系统标识
                        vecFields.addElement(new Field("sysid",cacheWFObj.sysid));
                        db.doInsert("wf_agent_log",vecFields,cn);
                    }   
                }else{
                     nextnodeuser=nextnodeuser+";"+strlist[i];
                }   
            }
            if(sign ==1){
                originaluser=originaluser.substring(1,originaluser.length());
                nextnodeuser=nextnodeuser.substring(1,nextnodeuser.length());
                vo.setOriginalUser(originaluser);
                vo.setNextNodeUser(nextnodeuser);
            }else{
                vo.setOriginalUser("");
            }
            
        }catch(Exception e){
            System.err.println("执行getVicar()方法异常");
            throw e;
        }
        
        return vo;
    }

	
	/**HashMap==> HashMap--FieldCode->HashMap{editcontrol,fieldid,fieldname,fieldcode}
	 * 根据nodeid,instaneid,获得表单域控制和显示的控制。
	 */
	public HashMap getNodeControlFormField(EVO vo,Connection cn)
	throws Exception{
		String InstanceID    = vo.getInstanceID();
		String NodeID        = vo.getNodeID();
		String SqlStr        = "";
		HashMap hm = new HashMap();
		DbControl db = DbControl.getInstance();
		try{
			SqlStr = "select NodeID,NodeUserModifyType,WFNodeFormID from wf_instance_node_property where InstanceID=?";
			Vector vecData = queryRows(SqlStr,cn,InstanceID);
			if(vecData==null || vecData.isEmpty())
				return hm;
			Vector vecRow = (Vector)vecData.elementAt(0);
			if(NodeID==null || NodeID.length()<3)
				NodeID = (String)vecRow.elementAt(0);
			String NodeUserModifyType = (String)vecRow.elementAt(1);
			String formid = (String)vecRow.elementAt(2); //设置的表单ID
			String fieldCaseName = "";
			HashMap hmf = null;
			VO_wf_node_property wnp = WFCache.getInstance().getNodeProperty(NodeID);
			if(wnp.hmNodeFieldProperty!=null && !wnp.hmNodeFieldProperty.isEmpty()){
				VO_wf_node_field_property wnfp = null;
				Iterator it = wnp.hmNodeFieldProperty.keySet().iterator();
				String key = "";
				while(it.hasNext()){
					key = (String )it.next();
					wnfp = (VO_wf_node_field_property )wnp.hmNodeFieldProperty.get(key);
					if(!wnfp.FieldControlType.equals("F"))
						continue;
					hmf = new HashMap();
					fieldCaseName = wnfp.FieldCode;
					if(NodeUserModifyType!=null && NodeUserModifyType.equals("0")){ //节点上用户可修改
						hmf.put("editcontrol","true");
					}else if(NodeUserModifyType!=null && NodeUserModifyType.equals("1")){ //节点上只读
						hmf.put("editcontrol","false");
					}else{
						if(wnfp.FieldControl.equals("0")) //none
							hmf.put("editcontrol","none");
						else if(wnfp.FieldControl.equals("1")) //edit
							hmf.put("editcontrol","true");
						else if(wnfp.FieldControl.equals("2")) //readonly
                            hmf.put("editcontrol","false");
                        else
                            hmf.put("editcontrol","true");
					}
					hmf.put("fieldid", wnfp.FieldID);
					hmf.put("fieldname", wnfp.FieldName);
					hmf.put("fieldcode", fieldCaseName);
					hm.put(fieldCaseName,hmf);
				}
				return hm;
			}
			String wfsign = vo.getWFSign();
			if(wfsign==null || wfsign.equals("")){
				SqlStr = "select WFSign from wf_instance_whole_property where InstanceID=?";
				vecData = queryRows(SqlStr,cn,InstanceID);
				vecRow = (Vector)vecData.elementAt(0);
				wfsign = (String)vecRow.elementAt(0);
			}
				//计算表单域操作
			if(wfsign!=null && wfsign.length()>0){
				NodeID = NodeID.substring(NodeID.indexOf("_") + 1);
				Map hmNodeFieldProperty = (Map)WFCache.getInstance().getHmFormActionSets().get(wfsign + "__" + formid + "__" + NodeID);
				if(hmNodeFieldProperty==null)
					hmNodeFieldProperty = (Map)WFCache.getInstance().getHmFormActionSets().get(wfsign + "__" + formid + "__${DEFAULT}");
				if(hmNodeFieldProperty!=null && !hmNodeFieldProperty.isEmpty()){
                    VO_wf_node_field_property wnfp = null;
                    Iterator it = hmNodeFieldProperty.keySet().iterator();
                    String key = "";
                    while(it.hasNext()){
                        key = (String )it.next();
                        wnfp = (VO_wf_node_field_property )hmNodeFieldProperty.get(key);
                        if(!wnfp.FieldControlType.equals("F"))
                            continue;
                        hmf = new HashMap();
                        fieldCaseName = wnfp.FieldCode;
                        if(NodeUserModifyType!=null && NodeUserModifyType.equals("0")){ //节点上用户可修改
                            hmf.put("editcontrol","true");
                        }else if(NodeUserModifyType!=null && NodeUserModifyType.equals("1")){ //节点上只读
                            hmf.put("editcontrol","false");
                        }else{
                            if(wnfp.FieldControl.equals("0")) //none
                                hmf.put("editcontrol","none");
                            else if(wnfp.FieldControl.equals("1")) //edit
                                hmf.put("editcontrol","true");
                            else if(wnfp.FieldControl.equals("2")) //readonly
                                hmf.put("editcontrol","false");
                            else
                                hmf.put("editcontrol","true");
                        }
                        hmf.put("fieldid", wnfp.FieldID);
                        hmf.put("fieldname", wnfp.FieldName);
                        hmf.put("fieldcode", fieldCaseName);
                        hm.put(fieldCaseName,hmf);
                    }
				}
			}
			return hm;
		}catch(Exception e){
			WfLog.runtimeException(this,"getNodeControlFormField",e);
			throw e;
		}
	}
	/**HashMap==> 动作名->"1",如track,withdraw,save,submit,change,setwf,setcomment,viewcomment,signin
	 * 按照流程实例,取出用户与节点相关的控制的。
	 */
	public HashMap getNodeControlFormAction(EVO vo,Connection cn)
	                throws Exception{
		String InstanceID    = vo.getInstanceID();
		String CurrentUserID = vo.getCurrentUserID();
		String NodeID        = vo.getNodeID();
		Vector vecData = null,vecRow = null;
		HashMap hm = new HashMap();
		hm.put("track","1"); //每个用户都可以查看流程的跟踪情况
		hm.put("viewcomment","1"); //每个用户都可以查看流程的意见栏
		DbControl db = DbControl.getInstance();
		try{
			String SqlStr = "select a.IsWFSet,a.WFStatus,a.BXStatus,a.WFSign,a.WFAdmin,a.WFRecall,a.WFReturnBack,"
						+ "a.WFHangup,a.WFJump,a.bDraft,a.Author,b.NodeStatus,b.NodeActionList,b.NodeRecallSet,b.NodeChangeSet,b.NodeReturnBackSet,"
						+ "b.NodeUrgeSet,b.NodeUseSubWF,b.NodeAnnounceSet,b.CurrentNodeUsers,b.CurrentNodeUser,"
						+ "b.PreProcessorList,b.IsLastUser,b.NextNodeID,b.IsProcessed,b.PreNodeID,a.WFAgain "
						+ " from wf_instance_whole_property a,wf_instance_node_property b"
						+ " where a.InstanceID=b.InstanceID and a.InstanceID=? and b.NodeID=?";
			vecData = queryRows(SqlStr,cn,InstanceID,NodeID);
			if(vecData==null || vecData.isEmpty())
				return hm;
			vecRow = (Vector)vecData.elementAt(0);
			String IsWFSet       = (String)vecRow.elementAt(0);
			String WFStatus      = (String)vecRow.elementAt(1);
			String BXStatus      = (String)vecRow.elementAt(2);
			String WFSign        = (String)vecRow.elementAt(3);
			String WFAdmin       = (String)vecRow.elementAt(4);
			String WFRecall      = (String)vecRow.elementAt(5);
			String WFReturnBack  = (String)vecRow.elementAt(6);
			String WFHangup      = (String)vecRow.elementAt(7);
			String WFJump        = vecRow.elementAt(8)==null? "0":(String)vecRow.elementAt(8);
			String WFAgain        = (String)vecRow.elementAt(26)==null? "0":(String)vecRow.elementAt(26); //是否允许收回后重做
			String bDraft        = (String)vecRow.elementAt(9);
			String Author        = (String)vecRow.elementAt(10);
			String isProcessed   = (String)vecRow.elementAt(24);
			String preNodeID     = (String)vecRow.elementAt(25);
			VO_wf_node_property wnp = WFCache.getInstance().getNodeProperty(NodeID);
			
			if((StringUtils.isPartOf(WFAdmin,CurrentUserID,";") 
			|| Author.equals(CurrentUserID)) && (bDraft.equals("0") || isProcessed.equals("1"))){ //流程已经启动,而不再起草箱中
				if(WFRecall.equals("1") && WFStatus.equals("0")) //未结束的流程允许收回
					hm.put("cancel","1");
				if(WFHangup.equals("1") && WFStatus.equals("0")) //未结束的流程允许挂起
					hm.put("hang","1");
				if(WFStatus.equals("2")) //挂起的流程允许解挂
					hm.put("wake","1");
			}
			//节点上的控制
			String NodeStatus    = (String)vecRow.elementAt(11);
			String NodeActionList= (String)vecRow.elementAt(12);
			        NodeActionList= StringUtils.NullToEmpty(NodeActionList).trim();
			String NodeRecallSet = (String)vecRow.elementAt(13);
			String NodeChangeSet = (String)vecRow.elementAt(14);
			String NodeReturnBackSet = (String)vecRow.elementAt(15);
			String NodeUrgeSet   = (String)vecRow.elementAt(16);
			String NodeUseSubWF  = (String)vecRow.elementAt(17);
			String NodeAnnounceSet = (String)vecRow.elementAt(18);
			if(IsWFSet!=null && IsWFSet.equals("0")){ //可否开始流程
				if(((String)vecRow.elementAt(21)).equals("1"))
					hm.put("setwf","1");
			}
			String CurrentNodeUsers = (String)vecRow.elementAt(19);
			String CurrentNodeUser  = (String)vecRow.elementAt(20);
			if(CurrentNodeUser==null)
				CurrentNodeUser = "";
			String IsLastUser = (String)vecRow.elementAt(22);	
			if(NodeStatus!=null && NodeStatus.equals("3")){
				hm.put("signin","1");
			}
			if(IsLastUser!=null && IsLastUser.equals("1")
			&& CurrentNodeUsers!=null && StringUtils.getElementsNUM(CurrentNodeUsers,";")>1
			&& CurrentNodeUser.equals(CurrentUserID+";")
			&& NodeStatus!=null && NodeStatus.equals("0")){
				hm.put("signoff","1");
			}
			//参与者自由权签
			if(CurrentNodeUsers!=null && CurrentNodeUsers.startsWith("T.") 
			&& CurrentNodeUser.equals(CurrentUserID+";")){
				hm.put("tasksignoff","1");
			}
			if(StringUtils.isPartOf(CurrentNodeUser,CurrentUserID,";")
			&& WFStatus.equals("0")){ //流程未结束
				if(WFJump.equals("1") && WFStatus.equals("0")){
					if(wnp.NodeJumpSet.equals("1")) //流程已经启动,且流程没有结束
						hm.put("jump","1");
				}
				if(NodeActionList!=null && !NodeActionList.equals("")){
					StringTokenizer st = new StringTokenizer(NodeActionList,";");
					String tmp = "";
					while(st.hasMoreElements()){
						tmp = (String)st.nextElement();
						if(tmp!=null && !tmp.equals(""))
							hm.put(tmp,"1");
					}
				}
				//保持工作流程,保存表单
				hm.put("save","1");
				hm.put("saveWorkFlow","1");
				if(IsWFSet!=null && !IsWFSet.equals("0")){ //流程设置成:可以开始/可以启动子流程/可合并流程,则有提交
					hm.put("submit","1"); //注意定义表单域的控制
					hm.put("submitWorkFlow","1");
					hm.put("setcomment","1"); //允许提交意见
				}
				if(NodeChangeSet.equals("1") && bDraft.equals("0")) //变更 
					hm.put("change","1");
				if(WFReturnBack.equals("1") && NodeReturnBackSet.equals("1") && bDraft.equals("0") && BXStatus.equals("0")) //打回
					hm.put("returnback","1");
				if(NodeAnnounceSet!=null && (NodeAnnounceSet.equals("1") || NodeAnnounceSet.equals("2"))) //转发
					hm.put("announce","1");
				
				//具有子流程权限
				if((IsWFSet.equals("2") || IsWFSet.equals("5")) && NodeUseSubWF!=null && (NodeUseSubWF.equals("1") || NodeUseSubWF.equals("0")) && BXStatus.equals("0")){
					VO_wf_node_property np = WFCache.getInstance().getNodeProperty(NodeID);
					String SubWFID = np.SubWFID;
					boolean isFind = WFCache.getInstance().getWFCacheMap().containsKey(SubWFID);
					if(!WFCache.getInstance().getWFCacheMap().containsKey(SubWFID)){
						Map tempHm = WFCache.getInstance().getWFList();
						if(tempHm!=null && !tempHm.isEmpty()){
							Iterator it = tempHm.keySet().iterator();
							String key = "";
							Map hmtmp = null;
							while(it.hasNext()){
								key = (String )it.next();
								hmtmp = (Map)tempHm.get(key);
								String wfsign = SubWFID;;
								if(hmtmp.get("wfsign").toString().equals(wfsign)){
									SubWFID = (String)hmtmp.get("wfid");
									isFind = true;
									break;
								}
							}
						}
					}
					if(isFind){ //wfsign为可选项
						np = WFCache.getInstance().getNodeProperty(NodeID);
						String useSubWF = np.NodeUseSubWF;
						if(useSubWF!=null && (useSubWF.equals("1") || useSubWF.equals("2"))){ //需要调用/可选调用
							VO_wf_whole_property wp = WFCache.getInstance().getCacheWFObj(SubWFID);
							hm.put("callsubflow",wp.WFName);
						}
					}
				}
				String NextNextNodeID = (String)vecRow.elementAt(23);
				//回退到前一个节点
				wnp = WFCache.getInstance().getNodeProperty(NodeID);
				if(wnp.NodeCallBackSet.equals("1") && NodeReturnBackSet.equals("1") && bDraft.equals("0") 
				&& NodeStatus != null &&!NodeStatus.equals("8"))
					hm.put("callback","1");
				//会签
				if(wnp.NodeAssist.equals("1") && bDraft.equals("0") && NodeStatus != null &&!NodeStatus.equals("8"))
					hm.put("assist","1");
				//汇签
				if(wnp.NodeGather.equals("1") && bDraft.equals("0") && NodeStatus != null &&!NodeStatus.equals("8"))
					hm.put("gather","1");
			}
			//此用户是挂起用户
			if(StringUtils.isPartOf(CurrentNodeUser,CurrentUserID,";")
			    && WFStatus.equals("4")){ //流程暂停
				wnp = WFCache.getInstance().getNodeProperty(preNodeID);
				if(wnp.NodeVirEnd.equals("1") && bDraft.equals("0") && NodeStatus != null &&NodeStatus.equals("10"))
					hm.put("nodevirend","1"); //节点虚拟结束
			}
			if(((String)vecRow.elementAt(21))!=null 
			&& StringUtils.isPartOf(((String)vecRow.elementAt(21)),CurrentUserID,";") && WFStatus.equals("0")){
				hm.put("withdraw","1"); //收回
                                //判断是否允许重做
                                if(WFAgain.equals("1") && NodeRecallSet.equals("1")
                                   && bDraft.equals("0") && BXStatus.equals("0"))
                                   hm.put("again","1");//收回后重做
				if(NodeUrgeSet.equals("1") && bDraft.equals("0")){
					hm.put("urge","1"); //催办
				}
			}
			return hm;
		}catch(Exception e){
			WfLog.runtimeException(this,"getNodeControlFormAction",e);
			throw e;
		}
	}
	
	
	public CommentVO getUserComment(CommentVO cvo,Connection cn)
	                throws Exception{
		String InstanceID    = cvo.getInstanceID();
		String userID        = cvo.getUserID();
		String NodeID        = cvo.getNodeID();
		String SqlStr = "";
		DbControl db = DbControl.getInstance();
		try{
			SqlStr = "select commentLevel,commentSign,commentContent from wf_comment where InstanceID=? and NodeID=?"
			+" and userID=? and commentType=? order by commentTime desc";
			Vector vecData = queryRows(SqlStr,cn,InstanceID,NodeID,userID,cvo.getCommentType());
			if(vecData.size()>=1){
				Vector vecRow = (Vector)vecData.elementAt(0);
				cvo.setCommentLevel(Integer.parseInt((String)vecRow.elementAt(0)));
				cvo.setCommentSign((String)vecRow.elementAt(1));
				cvo.setCommentContent(EncryptFactory.getInstance().getIPMClass().convertToPlainness((String)vecRow.elementAt(2)));
			}else{
				cvo.setCommentLevel(-1);
				cvo.setCommentSign("");
				cvo.setCommentContent("");
			}
		}catch(Exception e){
		    cvo.setCommentContent("");
			WfLog.runtimeException(this,"getUserComment",e);
			throw e;
		}
		return cvo;
	}
	
	
	public Vector getAllComments(CommentVO cvo,Connection cn,boolean notAll)
	                throws Exception{
		String InstanceID    = cvo.getInstanceID();
		String userID        = cvo.getUserID();
		cvo.getOrgid();
		String SqlStr = "";
		Vector vecResult       = new Vector();
		DbControl db = DbControl.getInstance();
		OrgClass.getInstance();
		boolean canRead = false;
		String commentType = cvo.getCommentType();
		WfLog.log(0,"获取流程实例:"+InstanceID+"流程意见,userid:"+userID+",是否权限控制:"+!notAll); 
		try{
			String endSign = "";
			SqlStr = "select bizseqno from wf_instance_whole_property where InstanceID=?";
			Vector vecData = queryRows(SqlStr,cn,InstanceID);
			if(vecData.size()==0) //没有数据说明流程历史表已经搬迁
				endSign = "END";
			if(WfPropertyManager.getInstance().mapWFAdmin.get(userID)!=null){ //管理员可看到
				canRead = true;
			}else{
				if(WfPropertyManager.getInstance().mapWFAdmin.get("${ALL}")!=null){ //管理员可看到
					canRead = true;
				}
			}
			if(endSign.equals("") && !canRead){ //当前正在运行的流程
				SqlStr = "select CurrentNodeUsers,CurrentNodeUser from wf_instance_node_property where InstanceID=?";
				vecData = queryRows(SqlStr,cn,InstanceID);
				if(vecData.size()>0){
					Vector vecRow = (Vector)vecData.elementAt(0);
					String currentNodeUsers = (String)vecRow.elementAt(0);
					String currentNodeUser = (String)vecRow.elementAt(1);
					if((currentNodeUsers!=null && currentNodeUsers.contains(userID)) 
					|| (currentNodeUser!=null && currentNodeUser.contains(userID)))
						canRead = true;
				}
			}
			if(!canRead){ 
				if(endSign!=null && !endSign.equals("END")){
					SqlStr = "select * from wf_comment where InstanceID=? and userid=?";
					vecData = queryRows(SqlStr,cn,InstanceID,userID);
					if(vecData.size()<=0){
						canRead = true;
					}
				}
				String authWFType = WfPropertyManager.getInstance().authWFType;
				SqlStr = "select appid from wf_main_record"+endSign+" where InstanceID=?";
				vecData = queryRows(SqlStr,cn,InstanceID);
				Vector vecRow = (Vector)vecData.elementAt(0);
				String appid = (String)vecRow.elementAt(0);
				if(authWFType==null || !authWFType.contains(appid))
					canRead = true;
			}
			String[] params;
			if(!notAll){
				SqlStr = "select CommentID,NodeID,NodeName,userID,userName,appendRole,commentTime,commentType,commentLevel,commentSign,commentContent,commentReaders,orgid,NodeActionId from wf_comment"+endSign+" where InstanceID=? ";
				params = new String[]{InstanceID};
			}else{ //得到个人意见
				SqlStr = "select CommentID,NodeID,NodeName,userID,userName,appendRole,commentTime,commentType,commentLevel,commentSign,commentContent,commentReaders,orgid,NodeActionId from wf_comment"+endSign+""
						+ " where InstanceID=? and userid=? and NodeActionID is null ";
				params = new String[]{InstanceID,userID};
				canRead = true;
			}
			SqlStr += " order by commentTime desc";
			vecData= queryRows(SqlStr,cn,params);
			for(int i=0;i<vecData.size();i++){
				Vector vecRow = (Vector)vecData.elementAt(i);
				CommentVO obj       = null;
				commentType = (String)vecRow.elementAt(7);
				String authorID = (String)vecRow.elementAt(3);
				if(commentType.equals("0")){ //流程意见,不是用户自己备注
					if(canRead || (!notAll && authorID!=null && authorID.equals(userID))){
						obj = new CommentVO();
						obj.setCommentID((String)vecRow.elementAt(0));
						obj.setNodeID((String)vecRow.elementAt(1));
						obj.setNodeName((String)vecRow.elementAt(2));
						obj.setUserID((String)vecRow.elementAt(3));
						obj.setUserName((String)vecRow.elementAt(4));
						obj.setAppendRole((String)vecRow.elementAt(5));
						obj.setCommentTime((String)vecRow.elementAt(6));
						obj.setCommentType(commentType);
						obj.setCommentLevel(Integer.parseInt((String)vecRow.elementAt(8)));
						obj.setCommentSign(((String)vecRow.elementAt(9)));
						obj.setCommentContent(EncryptFactory.getInstance().getIPMClass().convertToPlainness((String)vecRow.elementAt(10)));
						obj.setOrgid((String)vecRow.elementAt(12));
						obj.setNodeActionId((String)vecRow.elementAt(13));	
						vecResult.addElement(obj);
					}
				}
			}
			return vecResult;
		}catch(Exception e){
			WfLog.runtimeException(this,"getAllComments",e);
			throw e;
		}
	}

    public boolean setComment(CommentVO cvo, Connection cn) throws Exception {
        String InstanceID = cvo.getInstanceID();
        String userID = cvo.getUserID();
        String NodeID = cvo.getNodeID();
        String orgid = cvo.getOrgid();
        String commentType = "0";
        if (cvo.getCommentType() != null && cvo.getCommentType().length() > 0) {
            commentType = cvo.getCommentType();
        }
        String commentTime = cvo.getCommentTime(); // 签字时间
        if (commentTime == null || commentTime.equals("")) {
            commentTime = DatetimeUtils.getNowDateTimeString();
        }

        Vector vecRow = null;
        String SqlStr = "";
        boolean result = false;
        boolean isUpdate = false;
        DbControl db = DbControl.getInstance();

        try {
            String commentid = null;
            SqlStr = "select commentID from wf_comment where instanceid=?"
                    + " and nodeid=?"
                    + " and userid=?"
                    + " and NodeActionID is null order by commentTime desc";
            Vector vecData = queryRows(SqlStr, new String[] { InstanceID,
                    NodeID, userID }, cn);
            if (vecData != null && vecData.size() > 0) {
                commentid = (String) ((Vector) vecData.get(0)).get(0);
            }
            if (commentid != null && commentid.length() > 0) { // 原先已输入意见，执行更新
                String conditionStr = "commentID ='" + commentid.replace("'", "''") + "'";
                Vector updateFields = new Vector();
                updateFields.addElement(new Field("commentTime", commentTime));
                if (cvo.getCommentSign() != null
                        && cvo.getCommentSign().length() > 0) {
                    updateFields.addElement(new Field("commentSign", cvo
                            .getCommentSign()));
                }
                updateFields.addElement(new Field("commentContent",
                        EncryptFactory.getInstance().getIPMClass().convertToCipher(
                                cvo.getCommentContent())));
                db.doUpdate("wf_comment", updateFields, conditionStr, cn);
                WfLog.log(2, "原先已存在的意见，执行更新操作。调用方法setComment()，实例号："
                        + InstanceID + " 当前节点：" + NodeID + " 当前用户：" + userID);
                return true;
            }

            WfLog.log(2, "填写意见提交,调用方法setComment()，实例号："
                    + InstanceID + "当前用户：" + userID);
            VO_wf_node_property wnp = WFCache.getInstance().getNodeProperty(NodeID);
            int sl = cvo.getCommentLevel();
            if (sl < 0) {
                sl = wnp.NodeLevel;
            }
            String userName = cvo.getUserName();
            if (userName == null || userName.equals("")) {
                userName = OrgClass.getInstance()
                        .getUserNameByUserID(userID, cn);
            }
            Vector vecFields = new Vector();
            String commentID = cvo.getCommentID();
            if (commentID == null || commentID.trim().length() <= 0) {
                commentID = (new UNIDProducer()).getUNID();
            }
            vecFields.addElement(new Field("commentID", commentID));
            vecFields.addElement(new Field("InstanceID", InstanceID));
            vecFields.addElement(new Field("NodeID", NodeID));
            vecFields.addElement(new Field("NodeName", wnp.NodeName));
            vecFields.addElement(new Field("userID", userID));
            vecFields.addElement(new Field("userName", userName));
            vecFields.addElement(new Field("commentTime", commentTime)); // 签字时间
            vecFields.addElement(new Field("commentType", commentType));
            if (cvo.getCommentSign() != null
                    && cvo.getCommentSign().length() > 0) {
                vecFields.addElement(new Field("commentSign", cvo
                        .getCommentSign()));
            }

            vecFields.addElement(new Field("commentLevel",
                    String.valueOf(sl)));
            vecFields.addElement(new Field("commentContent",
                    EncryptFactory.getInstance().getIPMClass().convertToCipher(
                            cvo.getCommentContent())));
            if (cvo.getCommentReaders() != null
                    && cvo.getCommentReaders().length() > 0) {
                vecFields.addElement(new Field("commentReaders", cvo
                        .getCommentReaders()));
            }
            vecFields.addElement(new Field("orgid", orgid));
            String strSql = "select roleid from wf_node_record where instanceid=?"
                    + " and nodeid=? ";
            Vector vec = queryRows(strSql, new String[] { cvo.getInstanceID(),
                    cvo.getNodeID() }, cn);
            if (vec.size() > 0) {
                Vector rowVec = (Vector) vec.elementAt(0);
                String roleid = (String) rowVec.elementAt(0);
                vecFields.addElement(new Field("appendRole", (roleid != null && roleid
                        .length() > 0 ? roleid : "")));
            }
            db.doInsert("wf_comment", vecFields, cn);
            result = true;
        } catch (Exception e) {
            result = false;
            WfLog.runtimeException(this, "setComment", e);
            throw e;
        }
        return result;
    }

    /*************************************************************************
     * 完成当前节点工作 执行脚本、提交节点、乱序提交节点
     * @param vo 流程对象，含当前处理用户、实例ID、当前节点ID等
     * @param cn 数据库连接
     * @return 返回值为对象EVO类
     ************************************************************************/
    public EVO wfCompleteJob(EVO vo, Connection cn) throws Exception {

        String InstanceID = vo.getInstanceID();
        String CurrentUserID = vo.getCurrentUserID();
        String NodeID = vo.getNodeID();
        Object uo = vo.getUserObject(); // 用户自定义对象
        boolean isLastUser = false;// 必须人工处理完毕，否则流程不能往下提交;
        DbControl db = DbControl.getInstance();

        try {
            if (vo.getConnection() == null)
                vo.setConnection(cn);

            if (vo.getCommentVO() != null && vo.getCommentVO().getCommentContent() != null) {
                // 处理意见信息
                setComment(vo.getCommentVO(), cn);
            }
            Vector vecData = new Vector();
            String SqlStr = "select a.IsWFSet,a.WFID,a.WFSign,a.WFAppID,a.orgid,a.formdata,b.NodeID,b.NodeName,b.NodeNumber,b.AllProcessor,b.CurrentNodeUsers,b.CurrentNodeUser,b.CurrentNodeProcessors,b.NodeTransactType,b.IsLastUser,b.NextNodeUser from wf_instance_whole_property a,wf_instance_node_property b where a.InstanceID=b.InstanceID and a.InstanceID=?";
            vecData = queryRows(SqlStr, new String[] { InstanceID }, cn);
            if (vecData == null || vecData.isEmpty()) {//该实例找不到，可能原因：已办结 即wf_instance_whole_property中为空
                vo.setSign(1);
                vo.setTip("无法找到实例记录，可能原因：该实例已办结");
                return vo;// 无法找到，可能原因：已办结 即wf_instance_whole_property中为空
            }
            Vector vecRow = (Vector) vecData.elementAt(0);
            String IsWFSet = (String) vecRow.elementAt(0);
            String WFID = (String) vecRow.elementAt(1);
            String WFSign = (String) vecRow.elementAt(2);
            String WFAppID = (String) vecRow.elementAt(3);
            String formdata = (vecRow.elementAt(5) == null ? ""
                    : ((String) vecRow.elementAt(5)).trim());
            vo.setFormdata(formdata);
            vo.setWFID(WFID);
            vo.setWFSign(WFSign);

            if (NodeID != null && !NodeID.equals("") && !NodeID.equals("-")) {
                if (NodeID.indexOf("_") == -1) {
                    NodeID = WFID + "_" + NodeID;
                    vo.setNodeID(NodeID);
                }
            } else {
                NodeID = (String) vecRow.elementAt(6);
                vo.setNodeID(NodeID);
            }
            // The row of the resolved node supplies the node columns used below.
            boolean nodeFound = false;
            for (int i = 0; i < vecData.size(); i++) {
                Vector nodeRow = (Vector) vecData.elementAt(i);
                if (NodeID != null && NodeID.equals(nodeRow.elementAt(6))) {
                    vecRow = nodeRow;
                    nodeFound = true;
                    break;
                }
            }
            if (!nodeFound) {
                vo.setSign(1);
                vo.setTip("无法找到实例记录，可能原因：该实例已办结");
                return vo;
            }

            if (vo.getNextNodeID() != null && !vo.getNextNodeID().equals("")) {
                // 处理下一节点信息
                String[] nl = StringUtils.split(vo.getNextNodeID(), "@");
                String NextNodeID = "";
                for (int i = 0; i < nl.length; i++) {
                    if (nl[i].indexOf("_") == -1) {
                        NextNodeID = NextNodeID + "@" + WFID + "_" + nl[i];
                    } else {
                        NextNodeID = NextNodeID + "@" + nl[i];
                    }
                }
                if (NextNodeID.length() > 1) {
                    NextNodeID = NextNodeID.substring(1);
                    vo.setNextNodeID(NextNodeID);
                }
            }
            if ((vo.getNextNodeUser() == null || vo.getNextNodeUser().equals(""))
                    && vecRow.elementAt(15) != null
                    && vecRow.elementAt(15).toString().length() > 0) {
                vo.setNextNodeUser("U." + (String) vecRow.elementAt(15));
            }
            vo.setIsWFSet(IsWFSet); // 流程设置
            vo.setAppID(WFAppID);// 所属应用
            if (IsWFSet.equals("0")) {
                vo.setSign(1);
                vo.setTip("未找到流程设置信息，请检查流程设置！");
                vo.setWFSign(WFSign);
                return vo;
            }

            vo.setNodeName((String) vecRow.elementAt(7));
            if (!StringUtils.isPartOf((String) vecRow.elementAt(11),
                    CurrentUserID, ";")) {
                vo.setSign(1);
                vo.setTip("您不是当前办理人，无权执行该操作！");
                vo.setWFSign(WFSign);
                return vo;
            }

            // 将emp上下文中对应流程变量的值复制到参数表中
            if (vo.paramMap != null) {
                if (vo.paramMap.size() > 0
                        && (vo.paramMap.get("_emp_context") != null) && (WFID != null)) {
                    Context context = (Context) vo.paramMap
                            .get("_emp_context");
                    HashMap hmWFVarEMPContextMap = WFCache.getInstance()
                            .getCacheWFObj(WFID).hmWFVarEMPContextMap;
                    Iterator it = hmWFVarEMPContextMap.keySet().iterator();
                    while (it.hasNext()) {
                        String key = (String) it.next();
                        String s = null;
                        try {
                            s = (String) context.getDataValue(key);
                        } catch (Exception e) {
                            s = null;
                        }
                        if (s != null && s.length() > 0) {
                            vo.paramMap.put(
                                    (String) hmWFVarEMPContextMap.get(key), s);
                        }
                    }
                }
            }
            // 处理自由流程
            if (IsWFSet.equals("3")) {
                WfEngineFreeRouter wefr = new WfEngineFreeRouter();
                return wefr.webFreeRouterSubmit(vo, cn);
            }

            // 以下是处理固定流程
            VO_wf_node_property wnp = WFCache
                    .getInstance().getNodeProperty(NodeID);
            vo.setNodeSign(wnp.NodeSign);
            vo.setUserObject(wnp);
            vo.setCurrentNodeUsers((vecRow.elementAt(10) == null ? ""
                    : ((String) vecRow.elementAt(10)).trim()));
            vo
                    .setCurrentNodeUser((vecRow.elementAt(11) == null ? ""
                            : ((String) vecRow.elementAt(11)).trim()));
            vo.setCurrentNodeProcessors((vecRow.elementAt(12) == null ? ""
                    : ((String) vecRow.elementAt(12)).trim()));
            vo.setCurrentUserID(CurrentUserID);
            vo
                    .setAllProcessor((vecRow.elementAt(9) == null ? ""
                            : ((String) vecRow.elementAt(9)).trim()));
            if (vecRow.elementAt(14) != null
                    && vecRow.elementAt(14).toString().equals("1"))// 标识该节点的最后一位办理人，可直接提交
            {
                isLastUser = true;
            } else {

                if (vecRow.elementAt(13) != null
                        && vecRow.elementAt(13).toString().equals("4")) {
                    // 节点办理类型为4时，按节点转移条件判断是否提交
                    vo.setConnection(cn);
                    vo.setCurrentNodeProcessors(StringUtils.delSameElement(
                            (String) vecRow.elementAt(12) + ";"
                                    + CurrentUserID, ";"));
                    String NodeTransferCondition = (wnp.NodeTransferCondition == null ? ""
                            : wnp.NodeTransferCondition);
                    if (NodeTransferCondition != null
                            && !NodeTransferCondition.equals("")) {
                        String NodeRunscriptBody = "public boolean invoke(com.obmerex.echain.workflow.engine.EVO obj) throws Exception"
                                + "{" + NodeTransferCondition + "}";
                        try {
                            Object oo = JCIEval.getInstance().invoke(
                                    NodeRunscriptBody, vo);
                            if (oo != null && oo.toString().equals("false")) {
                                isLastUser = false; // 下个节点不汇流
                            } else {
                                isLastUser = true;
                            }
                        } catch (Exception e) {
                            isLastUser = true;
                            String msg = "运行节点转移条件脚本出现异常\r\n" + "【Error】动态执行脚本出现异常\r\n"
                                    + NodeRunscriptBody + "\r\n" + e.toString();
                            WfLog.log(0, msg);
                        }
                    } else {
                        isLastUser = true;
                    }

                } else {
                    isLastUser = false;
                }
            }
            AppExtFactory.getInstance().getAppExtClass(WFID).beforeSubmit(vo, null);// 添加提交预操作
            if (isLastUser) {
                // 执行提交
                vo = this.submitNextNode(vo, cn);
            } else {
                // 执行乱序提交
                vo = this.webMultipleSubmit(vo, cn);
            }
            if ((uo != null) && (uo instanceof Vector)) {
                try {
                    db.performBathSql((Vector) uo, cn); // 一起执行提交
                } catch (Exception e) {
                    throw e;
                }
            }
            vo.setInstanceID(InstanceID);
            vo.setWFSign(WFSign);
            vo.setWFID(WFID);
            WfLog.log(2,"完成当前节点办理,调用方法wfCompleteJob(),当前用户："+CurrentUserID+",实例号："+InstanceID+",当前节点ID："+NodeID+",所属应用："+WFAppID);
            return vo;
        } catch (Exception e) {
            if (e instanceof WFException) {
                HashMap exceptionMap = null;
                exceptionMap = WFCache.getInstance().getCacheWFObj(
                        vo.getWFID()).hmExNode;
                if (exceptionMap != null && exceptionMap.size() > 0) {
                    String exceptionName = e.getClass().toString();
                    VO_wf_node_property wnp = (VO_wf_node_property) exceptionMap
                            .get(exceptionName); // 异常名称
                    if (wnp == null) {
                        exceptionName = exceptionName
                                .substring(exceptionName.lastIndexOf(".") + 1);
                        wnp = (VO_wf_node_property) exceptionMap
                                .get(exceptionName); // 异常类名
                    }
                    if (wnp == null) {
                        exceptionName = "Exception";
                        wnp = (VO_wf_node_property) exceptionMap
                                .get(exceptionName); // 异常类名
                    }
                    if (wnp != null) {
                        String NodeClassName = wnp.ClassName;
                        String NodeMethod = wnp.Method;
                        String NodeRunscript = (wnp.NodeRunscript == null ? ""
                                : wnp.NodeRunscript);
                        if (NodeClassName != null
                                && !NodeClassName.equals("")
                                && NodeMethod != null
                                && !NodeMethod.equals("")) {
                            try {
                                Reflector.dynamicInvoke(NodeClassName,
                                        NodeMethod, vo);
                            } catch (Exception e1) {
                                WfLog
                                        .log(4,
                                                "【Error】执行节点运行的脚本时出现错误");
                            }
                        }

                        if (NodeRunscript != null && !NodeRunscript.equals("")) {
                            String NodeRunscriptBody = "public void invoke(com.obmerex.echain.workflow.engine.EVO obj) throws Exception{"
                                    + NodeRunscript + "}";
                            try {
                                JCIEval.getInstance().invoke(NodeRunscriptBody,
                                        vo);
                            } catch (Exception e1) {
                                WfLog.log(4,
                                        "【Error】动态执行脚本出现异常");
                                WfLog.log(4,
                                        NodeRunscriptBody);
                            }
                        }

                        vo.setSign(2);
                        if (vo.getTip() == null || "".equals(vo.getTip())) {
                            vo.setTip("发生异常,但在流程一级中对异常进行了处理!");
                        }
                        return vo;
                    }
                }
                WfLog.runtimeException(this,"wfCompleteJob",e);
                throw e;
            } else {
                WfLog.runtimeException(this,"wfCompleteJob",e);
                throw e;
            }
        }
    }

    /**
     * 保存流程实例
     */
    public EVO wfSaveJob(EVO vo, Connection cn) throws Exception{
		String InstanceID = vo.getInstanceID();
		String FormFlow = vo.getFormflow();

		DbControl db = DbControl.getInstance();

		String WFSign = null;
        String formid = null;
        String wfid = null;
        try{
	          //未设置连接时使用传入的连接
	          if(vo.getConnection() == null){
		            vo.setConnection(cn);
	          }
	          String jobname = vo.getJobName();
	          String AppSign = vo.getAppSign();
	          Vector vecData;
	          Vector vecRow;
	          Vector vecFields = new Vector();
	          if (jobname != null && (!jobname.equals("")) && (!jobname.equals("null")))
	          {
	            vecFields.addElement(new Field("WFJobName", jobname));
	          }
	          if ((AppSign != null) && (!AppSign.equals(""))
	            && (!AppSign.equals("null"))) vecFields
	            .addElement(new Field("AppSign", AppSign));
	          String formdata = "";

	          if ((vo.paramMap != null) && (vo.paramMap.size() > 0)) {
		            vecData = db.performQuery("select WFID,WFSign,WFMainFormID,formdata from wf_instance_whole_property where InstanceID='" + sqlText(InstanceID) + "'", cn);
		            if (vecData.size() > 0) {
			              vecRow = (Vector)vecData.elementAt(0);
			              wfid = (String)vecRow.elementAt(0);
			              WFSign = (String)vecRow.elementAt(1);
			              formid = (String)vecRow.elementAt(2);
			              formdata = (String)vecRow.elementAt(3);
			              vo.setWFID(wfid);
			              vo.setWFSign(WFSign);
			              vo.setWFMainForm(formid);
		            }
	
	
		            HashMap paramMap = StringUtils.convertStrToHashMap(formdata);
	
		            if ((vo.paramMap.get("_emp_context") != null) && (wfid != null)) {
			              Context context = (Context)vo.paramMap.get("_emp_context");
			              HashMap hmWFVarEMPContextMap = WFCache.getInstance().getCacheWFObj(wfid).hmWFVarEMPContextMap;
			              Iterator it = hmWFVarEMPContextMap.keySet().iterator();
			              while (it.hasNext()) {
				                String key = (String)it.next();
				                String value = (String)hmWFVarEMPContextMap.get(key);
				                try {
					                  vo.paramMap.put(value, context.getDataValue(key));
				                } catch (Exception e) {
		                }
			              }
		            }
	
		            Iterator it = vo.paramMap.keySet().iterator();
		            while (it.hasNext()) {
			              String key = (String)it.next();
			              if (key.equals("_emp_context")) {
			              } else {
				                String value = (String)vo.paramMap.get(key);
				                paramMap.put(key, value);
			              }
		            }
		            vo.paramMap.putAll(paramMap);
		            formdata = StringUtils.convertHashMapToStr(paramMap);
		            vecFields.addElement(new Field("formdata", formdata));
	          } else {
		            vecData = db.performQuery("select WFID,WFSign,WFMainFormID,formdata from wf_instance_whole_property where InstanceID='" + sqlText(InstanceID) + "'", cn);

		            vecRow = (Vector)vecData.elementAt(0);
		            wfid = (String)vecRow.elementAt(0);
		            WFSign = (String)vecRow.elementAt(1);
		            formid = (String)vecRow.elementAt(2);
		            formdata = (String)vecRow.elementAt(3);
		            vo.setWFID(wfid);
		            vo.setWFSign(WFSign);
		            vo.setWFMainForm(formid);

		            vo.paramMap.putAll(StringUtils.convertStrToHashMap(formdata));
	          }
	
	
	          if ((vo.getExv10() != null) && (vo.getExv10().trim().length() > 0)) {
		            vecFields.addElement(new Field("exv10", vo.getExv10().trim()));
	          }
	          if ((vo.getExv19() != null) && (vo.getExv19().trim().length() > 0)) {
		            vecFields.addElement(new Field("exv19", vo.getExv19().trim()));
	          }
	          if ((vo.getExv32() != null) && (vo.getExv32().trim().length() > 0)) {
		            vecFields.addElement(new Field("exv32", vo.getExv32().trim()));
	          }
	          if ((vo.getExv50() != null) && (vo.getExv50().trim().length() > 0)) {
		            vecFields.addElement(new Field("exv50", vo.getExv50().trim()));
	          }
	          if ((vo.getExv100() != null) && (vo.getExv100().trim().length() > 0)) {
		            vecFields.addElement(new Field("exv100", vo.getExv100().trim()));
	          }
	
	          if (vecFields.size() > 0) {
		            db.doUpdate("wf_instance_whole_property", vecFields, "InstanceID='" + sqlText(InstanceID) + "'", cn);
	          }

	          //获取当前节点
	          vecData = db.performQuery("select NodeID,NodeAcceptTime from wf_instance_node_property where InstanceID='" + sqlText(InstanceID) + "'", cn);
	          vecRow = (Vector)vecData.elementAt(0);
	          String NodeID = (String)vecRow.elementAt(0);
	          if ((vo.getNodeID() == null) || (vo.getNodeID().equals(""))) {
		            vo.setNodeID(NodeID);
	          }
	          //获取节点签名
	          VO_wf_node_property wnp = WFCache.getInstance().getNodeProperty(NodeID);
	          vo.setNodeSign(wnp.NodeSign);

	          String NodeAcceptTime = ((String)vecRow.elementAt(1)).trim();
	          if ((NodeAcceptTime == null) || (NodeAcceptTime.equals("-")))
		            NodeAcceptTime = DatetimeUtils.getNowDateTimeString();
	          vecFields = new Vector();
	          if ((FormFlow != null) && 
		            (!FormFlow.equals("")) && 
		            (!FormFlow.equals("null"))) vecFields
		            .addElement(new Field("WFNodeFormFlow", FormFlow));
	          vecFields.addElement(new Field("NodeAcceptTime", NodeAcceptTime));
	          vecFields.addElement(new Field("IsProcessed", "1"));
	
	          
	          db.doUpdate("wf_instance_node_property", vecFields, "InstanceID='" + sqlText(InstanceID) + "'", cn);

	          if ((vo.getCommentVO() != null) && (vo.getCommentVO().getCommentContent() != null)) {
		            setComment(vo.getCommentVO(), cn);
	          }

	          if ((vo.getUserObject() != null) && ((vo.getUserObject() instanceof Vector)))
		            db.performBathSql((Vector)vo.getUserObject(), cn);
	
	          if ((vo.getWFMainForm() == null) || (vo.getWFMainForm().equals(""))) {
		            vecData = db.performQuery("select WFID,WFSign,WFMainFormID from wf_instance_whole_property where InstanceID='" + sqlText(InstanceID) + "'", cn);

		            if (vecData.size() > 0) {
			              vecRow = (Vector)vecData.elementAt(0);
			              wfid = (String)vecRow.elementAt(0);
			              WFSign = (String)vecRow.elementAt(1);
			              formid = (String)vecRow.elementAt(2);
			              vo.setWFID(wfid);
			              vo.setWFSign(WFSign);
			              vo.setWFMainForm(formid);
		            }
	          }

	          executeFlowAppExt("txtExtsave", vo, cn);
	          vo.setWFSign(WFSign);
	          vo.setFormid(formid);

	          AppExtFactory.getInstance().getAppExtClass(wfid).afterSave(vo, null);

	          vo.setSign(0);
	          vo.setTip("保存实例成功");

	          return vo;
        }
        catch (Exception e) {
	          WfLog.runtimeException(this, "wfSaveJob", e);
	          vo.setSign(1);
	          vo.setTip("保存实例失败");
	          vo.setWFSign(WFSign);

	          throw e;
        }
    }

    /**
     * 删除流程实例
     */
    public EVO wfDelSpecialDoc(EVO vo, Connection cn) throws Exception{

         //未设置连接时使用传入的连接
        if(vo.getConnection() == null){
		          vo.setConnection(cn);
	    }

        String InstanceID = vo.getInstanceID();

        DbControl db = DbControl.getInstance();

        Vector vecFields = new Vector();
        String delStr = "";

        String wfid = vo.getWFID();
        if(wfid == null || wfid.length() == 0){
	          Vector vecData = db.performQuery("select WFID from wf_instance_whole_property where InstanceID='" + sqlText(InstanceID) + "'", cn);
	          if(vecData == null || vecData.size() == 0) {
		        //如果wf_instance_whole_property没有数据,表示已经结束了,从wf_instance_end中取WFID
		        vecData = db.performQuery("select WFID from wf_instance_end where InstanceID='" + sqlText(InstanceID) + "'", cn);
	          }
	          wfid = ((Vector)vecData.elementAt(0)).elementAt(0).toString();
	          vo.setWFID(wfid);
	    }

        delStr = "delete from wf_node_action_record where InstanceID='" + sqlText(InstanceID) + "'";
        vecFields.addElement(delStr);

        delStr = "delete from wf_node_record where InstanceID='" + sqlText(InstanceID) + "'";
        vecFields.addElement(delStr);
        
        delStr = "delete from wf_main_record where InstanceID='" + sqlText(InstanceID) + "'";
        vecFields.addElement(delStr);
        
        delStr = "delete from wf_instance_node_property where InstanceID='" + sqlText(InstanceID) + "'";
        vecFields.addElement(delStr);

        delStr = "delete from wf_instance_whole_property where InstanceID='" + sqlText(InstanceID) + "'";
        vecFields.addElement(delStr);

        delStr = "delete from wf_comment_ext where InstanceID='" + sqlText(InstanceID) + "'";
        vecFields.addElement(delStr);
        delStr = "delete from wf_comment where InstanceID='" + sqlText(InstanceID) + "'";
        vecFields.addElement(delStr);
        
		delStr = "delete from wf_node_action_recordEND where InstanceID='" + sqlText(InstanceID) + "'";
		vecFields.addElement(delStr);
		delStr = "delete from wf_node_recordEND where InstanceID='" + sqlText(InstanceID) + "'";
		vecFields.addElement(delStr);
		delStr = "delete from wf_main_recordEND where InstanceID='" + sqlText(InstanceID) + "'";
		vecFields.addElement(delStr);
		
		delStr = "delete from wf_instance_end where InstanceID='" + sqlText(InstanceID) + "'";
		vecFields.addElement(delStr);
		
		delStr = "delete from wf_comment_extEND where InstanceID='" + sqlText(InstanceID) + "'";
		vecFields.addElement(delStr);
		delStr = "delete from wf_commentEND where InstanceID='" + sqlText(InstanceID) + "'";
		vecFields.addElement(delStr);
		
		delStr = "delete from wf_txn_log where WF_INSTANCE_ID='" + sqlText(InstanceID) + "'";
			vecFields.addElement(delStr);
		
        db.performBathSql(vecFields, cn);

        //执行传入的业务SQL
        if((vo.getUserObject() != null) && ((vo.getUserObject() instanceof Vector))){
          db.performBathSql((Vector)vo.getUserObject(), cn);
		}

        executeFlowAppExt("txtExtdelete", vo, cn);

        AppExtFactory.getInstance().getAppExtClass(wfid).afterDelete(vo, null);

		WfLog.log(2, "执行删除实例操作,调用方法wfDelSpecialDoc(),实例号：" + InstanceID);

        vo.setSign(0);
        vo.setTip("删除实例成功");
        return vo;
    }

    
    
    /**
     * 实例签收
     */
    public EVO instanceSignIn(EVO vo, Connection cn) throws Exception
    {
    	String InstanceID = vo.getInstanceID();
    	String CurrentUserID = vo.getCurrentUserID();
    	
    	DbControl db = DbControl.getInstance();
    	try
		{
    		  //未设置连接时使用传入的连接
    	      if(vo.getConnection() == null){
    		          vo.setConnection(cn);
    	      }
	      //没有实例id时,取用户待签收列表中的第一个实例
    	      if((InstanceID == null) || InstanceID.equals("")){
				  Vector vecData = WorkList.getInstance().getUserSignInWorkList(vo);
				  EVO votmp = (EVO) vecData.firstElement();
				  InstanceID = votmp.getInstanceID();
				  vo.setInstanceID(InstanceID);
	      }
	      
	      String SqlStr = "select WFID,orgid,NodeID,NodeName,NodeStatus,NodeAcceptTime,CurrentNodeUsers from wf_worklist where InstanceID='" + sqlText(InstanceID) + "'";
	      Vector vecData = db.performQuery(SqlStr, cn);
	      
	      Vector vecRow = (Vector)vecData.elementAt(0);
	      String wfid = (String)vecRow.elementAt(0);
	      String orgid = (String)vecRow.elementAt(1);
	      String NodeID = (String)vecRow.elementAt(2);
	      String NodeName = (String)vecRow.elementAt(3);
	      String NodeAcceptTime = ((String)vecRow.elementAt(5)).trim();
	      
	      if ((vecRow.elementAt(4) == null) || (!((String)vecRow.elementAt(4)).equals("3"))){
				  vo.setSign(1);
				  vo.setTip("当前节点状态不允许签收！");
				  return vo;
	      }
	     
	      if (!StringUtils.isPartOf((String)vecRow.elementAt(6), CurrentUserID, ";")){
				  vo.setSign(1);
				  vo.setTip("当前用户无权进行签收！");
				  return vo;
	      }
	     
	      if ((NodeAcceptTime == null) || (NodeAcceptTime.equals("-"))){
	    	  NodeAcceptTime = DatetimeUtils.getNowDateTimeString();
	      }
	      db.performSql("update wf_instance_node_property set NodeStatus='0',NodeAcceptTime='" + sqlText(NodeAcceptTime) + "',CurrentNodeUser='" + sqlText(CurrentUserID) + ";',IsLastUser='1' where InstanceID='" + sqlText(InstanceID) + "'", cn);
	      
	      EVO votmp = new EVO();
	      votmp.setInstanceID(InstanceID);
	      votmp.setNodeID(NodeID);
	      votmp.setNodeName(NodeName);
	      votmp.setCurrentUserID(CurrentUserID);
	      votmp.setNextNodeUser(CurrentUserID);
	      votmp.setTip("执行签收操作");
	      votmp.setOrgid(orgid);
	      votmp.setRoleid(vo.getRoleid());
	      WfTrack.getInstance().wfTrackUpdateNodeReord(votmp, cn);
	      
	      vo.setSign(0);
	      vo.setTip("实例签收处理成功!");
      
	      AppExtFactory.getInstance().getAppExtClass(wfid).afterSignIn(vo, null);
		}
		catch (Exception e){
			vo.setSign(1);
	        vo.setTip("实例签收处理失败!" + e.toString());
	        WfLog.runtimeException(this, "instanceSignIn", e);
	        throw e;
	    }
	    return vo;
    }

    /**
     * 流程实例签收撤销
     */
    public EVO instanceSignOff(EVO vo, Connection cn) throws Exception
    {
    	  
    	String InstanceID = vo.getInstanceID();
      
    	String CurrentUserID = vo.getCurrentUserID();
      
    	DbControl db = DbControl.getInstance();
    	try
		{
	      //未设置连接时使用传入的连接
	      if(vo.getConnection() == null){
		          vo.setConnection(cn);
	      }
	      String SqlStr = "select a.WFID,a.orgid,b.NodeID,b.NodeName,b.NodeStatus,b.CurrentNodeUser,b.IsLastUser,b.IsProcessed from wf_instance_whole_property a,wf_instance_node_property b where a.InstanceID=b.InstanceID and a.InstanceID='" + sqlText(InstanceID) + "'";
	      Vector vecData = db.performQuery(SqlStr, cn);
	      Vector vecRow = (Vector)vecData.elementAt(0);
	      String wfid = (String)vecRow.elementAt(0);
	      String orgid = (String)vecRow.elementAt(1);
	      String NodeID = (String)vecRow.elementAt(2);
	      String NodeName = (String)vecRow.elementAt(3);
	      String IsProcessed = (String)vecRow.elementAt(7);
	      
	      if ((vecRow.elementAt(4) == null) || (!((String)vecRow.elementAt(4)).equals("0"))) {
		        vo.setSign(1);
		        vo.setTip("当前节点状态不允许撤销签收操作！");
		        return vo;
	      }
	      if ((vecRow.elementAt(6) == null) || (!((String)vecRow.elementAt(6)).equals("1"))) {
		        vo.setSign(1);
		        vo.setTip("当前节点状态不允许撤销签收操作！");
		        return vo;
	      }
	      
	      if ((vecRow.elementAt(5) == null) || (!((String)vecRow.elementAt(5)).equals(CurrentUserID + ";"))) {
		        vo.setSign(1);
		        vo.setTip("当前用户无权进行撤销签收操作！");
		        return vo;
	      }
	      if ((IsProcessed == null) || (!IsProcessed.equals("0"))) {
		        vo.setSign(1);
		        vo.setTip("当前节点已经办理过，不允许进行撤销签收操作！");
		        return vo;
	      }
	
	      db.performSql("update wf_instance_node_property set NodeStatus='3',CurrentNodeUser='' where InstanceID='" + sqlText(InstanceID) + "'", cn);
	
	      EVO votmp = new EVO();
	      votmp.setInstanceID(InstanceID);
	      votmp.setNodeID(NodeID);
	      votmp.setNodeName(NodeName);
	      votmp.setCurrentUserID(CurrentUserID);
	
	      votmp.setTip("执行撤销签收操作");
	      votmp.setOrgid(orgid);
	      votmp.setRoleid(vo.getRoleid());
	      WfTrack.getInstance().wfTrackUpdateNodeReord(votmp, cn);
	
	      vo.setSign(0);
	      vo.setTip("实例撤销签收处理成功!");
	      AppExtFactory.getInstance().getAppExtClass(wfid).afterSignOff(vo, null);
		}
		catch (Exception e){
			vo.setSign(1);
			vo.setTip("实例撤销签收处理失败!" + e.toString());
			WfLog.runtimeException(this, "instanceSignOff", e);
			throw e;
		}
	    return vo;
  }

    /**
     * 将字符串值转换为SQL字符串字面量内容
     */
    private static String sqlText(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * 任务认领
     */
    public EVO taskSignIn(EVO vo, Connection cn) throws Exception
    {
    	String InstanceID = vo.getInstanceID();
    	String CurrentUserID = vo.getCurrentUserID();
    
    	DbControl db = DbControl.getInstance();
    	
    	try
		{
    		  
    	      String SqlStr = "select NodeID,CurrentNodeUsers,CurrentNodeUser from wf_worklist where InstanceID='" + sqlText(InstanceID) + "'";
    	      String nodeID = vo.getNodeID();
    	      if(nodeID != null && nodeID.length() > 0){
	    	    	  SqlStr = SqlStr + " and NodeID = '" + sqlText(nodeID) + "'";
	    	  }
	    	  Vector vecData = db.performQuery(SqlStr, cn);
	    	  Vector vecRow = (Vector)vecData.elementAt(0);
	    	  String NodeID = (String)vecRow.elementAt(0);
	    	  String cnus = (String)vecRow.elementAt(1);
	    	  String cnu = (String)vecRow.elementAt(2);
	    	  
	    	  if ( ( cnus == null) || (cnu == null) || (!cnus.replaceAll(";", "").equals(cnu.replaceAll(";", "")))|| (!cnu.startsWith("T.")) ){
		    	    vo.setSign(1);
		    	    vo.setTip("当前任务状态不允许认领！");
		    	    return vo;
	    	  }
	      
		      db.performSql("update wf_instance_node_property set CurrentNodeUser='" + sqlText(CurrentUserID) + ";',IsLastUser='1' where InstanceID='" + sqlText(InstanceID) + "' and nodeid = '" + sqlText(NodeID) + "'", cn);
		      db.performSql("update wf_node_record set CurrentNodeUser='" + sqlText(CurrentUserID) + "' where InstanceID='" + sqlText(InstanceID) + "' and nodeid='"+sqlText(NodeID)+"'", cn);
		      EVO votmp = new EVO();
		      votmp.setInstanceID(InstanceID);
		      votmp.setNodeID(NodeID);
		      votmp.setCurrentUserID(CurrentUserID);
		      votmp.setNextNodeUser(CurrentUserID);
		      votmp.setOrgid(vo.getOrgid());
		      votmp.setTip("执行任务认领操作");
		      votmp.setRoleid(vo.getRoleid());
		      WfTrack.getInstance().wfTrackUpdateNodeReord(votmp, cn);
		      vo.setSign(0);
		      vo.setTip("任务认领处理成功!");
		      return vo;
	     
		}
		catch (Exception e){
			vo.setSign(1);
			vo.setTip("任务认领处理失败!" + e.toString());
			WfLog.runtimeException(this, "taskSignIn", e);
			throw e;
		}
	    
    }

	public EVO taskSignOff(EVO vo, Connection cn) throws Exception {
		String InstanceID = vo.getInstanceID();// 流程实例ID
		String CurrentUserID = vo.getCurrentUserID();// 当前用户id
		DbControl db = DbControl.getInstance();
		try {
			String SqlStr = "select NodeID,CurrentNodeUsers,CurrentNodeUser,IsProcessed from wf_worklist where InstanceID='"
					+ sqlText(InstanceID) + "'";
			Vector vecData = db.performQuery(SqlStr, cn);
			Vector vecRow = (Vector) vecData.elementAt(0);
			String NodeID = (String) vecRow.elementAt(0);
			String cnus = (String) vecRow.elementAt(1);
			String cnu = (String) vecRow.elementAt(2);
			String IsProcessed = (String) vecRow.elementAt(3);
			if (cnus != null && cnu != null && cnus.startsWith("T.") && cnu.equals(CurrentUserID + ";")) {
				if (IsProcessed != null && IsProcessed.equals("0")) {
					String sql = "update wf_instance_node_property set CurrentNodeUser='" + cnus
							+ "' where InstanceID='"
							+ sqlText(InstanceID) + "'";
					db.performSql(sql, cn);// 更新流程实例节点属性
					sql = "update wf_node_record set CurrentNodeUser='" + cnus.replaceAll(";", "")
							+ "' where InstanceID='"
							+ sqlText(InstanceID) + "' and nodeid='" + NodeID + "'";
					db.performSql(sql, cn);

					EVO votmp = new EVO();
					votmp.setInstanceID(InstanceID);
					votmp.setNodeID(NodeID);
					votmp.setCurrentUserID(CurrentUserID);
					votmp.setOrgid(vo.getOrgid());

					votmp.setTip("执行撤销任务认领操作");
					votmp.setRoleid(vo.getRoleid());
					WfTrack.getInstance().wfTrackUpdateNodeReord(votmp, cn);
					vo.setSign(0);
					vo.setTip("撤销任务认领处理成功,，该任务被重新放入项目池中！");
				} else {
					vo.setSign(1);
					vo.setTip("节点已经办理过，不允许撤销任务认领操作！");
				}
			} else {
				vo.setSign(1);
				vo.setTip("非当前用户不允许撤销任务认领操作！");
			}
		} catch (Exception e) {
			vo.setSign(1);
			vo.setTip("撤销任务认领处理失败!" + e.toString());
			WfLog.runtimeException(this, "taskSignOff", e);
			throw e;
		}
		return vo;
	}

	public void delParallelNodeInstance(String InstanceID, String NodeID, Connection cn) throws Exception {
		try {
			String SqlStr = "select BXFlow from wf_instance_node_property where InstanceId='" + sqlText(InstanceID)
					+ "' and NodeID='"
					+ sqlText(NodeID) + "'";
			DbControl db = DbControl.getInstance();
			Vector vecData = db.performQuery(SqlStr, cn);
			Vector vecRow = (Vector) vecData.elementAt(0);
			String BXFlow = (String) vecRow.elementAt(0);

			if (BXFlow != null && !BXFlow.equals("") && !BXFlow.equals("0")) {
				// 删除该节点的所有并行节点实例
				if (BXFlow.lastIndexOf("-") == -1) {
					SqlStr = "select NodeID from wf_instance_node_property where InstanceID='"
							+ sqlText(InstanceID)
							+ "' and NodeID<>'" + sqlText(NodeID) + "'";
					vecData = db.performQuery(SqlStr, cn);
					for (int i = 0; i < vecData.size(); i++) {
						vecRow = (Vector) vecData.elementAt(i);
						db.performSql("delete from wf_node_record where InstanceID='" + sqlText(InstanceID) + "' and NodeID='"
								+ (String) vecRow.elementAt(0) + "'", cn);
					}
					SqlStr = "delete from wf_instance_node_property where InstanceId='" + sqlText(InstanceID)
							+ "' and NodeID<>'"
							+ sqlText(NodeID) + "'";
					db.performSql(SqlStr, cn);
				} else {
					SqlStr = "select NodeID from wf_instance_node_property where InstanceID='" + sqlText(InstanceID)
							+ "' and NodeID<>'"
							+ sqlText(NodeID) + "' and BXFlow LIKE '" + BXFlow.substring(0, BXFlow.length() - 1) + "%'";
					vecData = db.performQuery(SqlStr, cn);
					for (int i = 0; i < vecData.size(); i++) {
						vecRow = (Vector) vecData.elementAt(i);
						db.performSql("delete from wf_node_record where InstanceID='" + sqlText(InstanceID) + "' and NodeID='"
								+ (String) vecRow.elementAt(0) + "'", cn);
					}
					SqlStr = "delete from wf_instance_node_property where InstanceId='" + sqlText(InstanceID)
							+ "' and NodeID<>'"
							+ sqlText(NodeID) + "' and BXFlow LIKE '" + BXFlow.substring(0, BXFlow.length() - 1) + "%'";
					db.performSql(SqlStr, cn);
				}
			}
		} catch (Exception e) {
			WfLog.log(4, "【Error】删除该节点的所有并行节点实例异常，异常信息如下：");
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * 执行流程应用前后置扩展事件，要用JCI引擎编译生成类并执行
	 * 
	 * @param method 执行扩展方法名
	 * @param vo EVO
	 * @param cn conn
	 * @throws Exception ex
	 */
	void executeFlowAppExt(String method, EVO vo, Connection cn) throws Exception {
		if (method == null || method.length() == 0) {
			return;
		}
		String wfid = vo.getWFID();
		DbControl db = DbControl.getInstance();
		if (wfid == null || wfid.length() == 0) {// 先从流程实例的vo中获取
			if (vo.getInstanceID() == null || vo.getInstanceID().length() == 0) {
				return;// 既没有wfid又没有instanceid直接返回
			} else {
				String sql = "select WFID from wf_instance_whole_property where InstanceID='" + sqlText(vo.getInstanceID())
						+ "'";
				Vector vecData = db.performQuery(sql, cn);
				wfid = ((Vector) vecData.elementAt(0)).elementAt(0).toString();
			}
		}

		HashMap hmFlowAppExt = WFCache.getInstance().getCacheWFObj(wfid).hmFlowAppExt;// 流程应用前后置扩展
		if (hmFlowAppExt.get(method) == null || hmFlowAppExt.get(method).toString().length() == 0) {
			return;
		}

		String RunscriptBody = "public void invoke(com.obmerex.echain.workflow.engine.EVO obj) throws Exception{"
				+ (String) hmFlowAppExt.get(method) + "}";
		JCIEval.getInstance().invoke(RunscriptBody, vo);
		//（创建实例前后置脚本）vo中的paramMap放回到流程实例中
		if(((String) hmFlowAppExt.get(method)).indexOf("obj.paramMap.put")!=-1){
			String sql = "select formdata from wf_instance_whole_property where InstanceID='" + sqlText(vo.getInstanceID())
					+ "'";
			Vector vecData = db.performQuery(sql, cn);
			if(vecData.size()>0){
				   String colValue;
				   Vector vecRow =(Vector)vecData.elementAt(0);
				   colValue = (String) vecRow.elementAt(0);
				   HashMap paramMap=StringUtils.convertStrToHashMap(colValue);
				   Iterator it=vo.paramMap.keySet().iterator();
				   while(it.hasNext()){
					   String key=(String)it.next();
					   if(key.equals("_emp_context"))continue;
					   String value=(String) vo.paramMap.get(key);
					   paramMap.put(key, value);
				   }
				   colValue=StringUtils.convertHashMapToStr(paramMap);
				   Vector fieldsVec =new Vector();
				   fieldsVec.addElement(new Field("formdata",colValue));
				   db.doUpdate("wf_instance_whole_property",fieldsVec,"InstanceID='"+sqlText(vo.getInstanceID())+"'",cn);
				
			}
		}
	}
}
