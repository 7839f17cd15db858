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

public class WfEngine {
	
	public EVO initializeWFWholeDocUNID(EVO vo) throws Exception {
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
		// obj is the result returned to the caller. Sign 0 means success and sign 1 means a
		// handled failure with the reason in tip.
		EVO obj = new EVO();
		//检查当前用户是否为空，如为空则返回相应错误信息
		if (CurrentUserID == null || CurrentUserID.equals("")) {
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
					Map hmtmp = (Map) hm.get(key);
					// The first entry whose wfsign and sysid both match is used. Both keys must be
					// present in every cache entry.
					if(hmtmp.get("wfsign").toString().equals(WFSign)&&hmtmp.get("sysid").toString().equals(vo.getSysid())){
						wfid = (String)hmtmp.get("wfid");
						vo.setWFID(wfid);
						isFind = true;
						WfLog.log(2,"由流程标识WFSign为:" + WFSign +"找到相应的最新流程ID为:"+wfid);
						break;
					}
				}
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
				// Without wfid, WFSign or params, the instance is started as a free workflow and
				// nothing below runs.
				if(vo.paramMap==null || vo.paramMap.isEmpty()){
					//自由流程
					WfEngineFreeRouter wefr = new WfEngineFreeRouter();
					obj = wefr.WFNullInitializeUNID(vo);
					return obj;
				}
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
					// An empty or null appID matches any application. A definition must be active
					// ("A"), belong to the same sysid, have WFInitiators "2" and satisfy its
					// condition. The first match in map iteration order wins.
					if ((vo.getAppID()==null||vo.getAppID().equals("")||vo.getAppID().equals(wwp.WFAppID)) && wwp.WFStatus.equals("A")
							&&wwp.sysid.equals(vo.getSysid())&& wwp.WFInitiators.equals("2")) {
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
			WfEngineFreeRouter wefr = new WfEngineFreeRouter();
			obj = wefr.WFFreeRouterInitializeUNID(vo);
			return obj;
		}
		String InstanceID = "";
		String NodeID = "";
		WfTrack wt = WfTrack.getInstance();

		DbControl db = DbControl.getInstance();
		Connection cn = null;
		boolean bClose = true;
		OrgClass orgclass = OrgClass.getInstance();
		try {
			// A connection passed in on vo belongs to the caller. It is never rolled back or freed
			// here, but it is still committed below when autocommit is off.
			if (vo.getConnection() != null) {
				cn = vo.getConnection();
				bClose = false;
			} else {
				cn = db.getConnection();
				vo.setConnection(cn);
			}

			// 由wfid获取流程临时对象(缓存)
			VO_wf_whole_property wwp = WFCache.getInstance().getCacheWFObj(wfid);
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
				InstanceID = vo.getInstanceID();
			} else {
				UNIDProducer unid = new UNIDProducer();
				InstanceID = unid.getUNID();
				vo.setInstanceID(InstanceID);
			}

			String WFMainFormID = vo.getFormid();
			if(WFMainFormID==null||WFMainFormID.length()==0){
				WFMainFormID = wwp.WFMainFormID;
				vo.setFormid(WFMainFormID);
			}
			
			if(vo.getSysid()==null || vo.getSysid().equals("")){
				vo.setSysid(wwp.sysid);
			}
			
			//获取流程扩展类，执行beforeInit
			AppExtFactory.getInstance().getAppExtClass(wfid).beforeInit(vo, null);
			
			String WFPlanEndTime = wt
					.wfTrackInitializeUNID(vo, wwp, cn);

			// The literal string "null" counts as no job name. The default is, for example,
			// "Loan--" followed by the current time string.
			if (WFJobName == null||WFJobName.equals("")||WFJobName.equals("null")) {
				WFJobName = wwp.WFName + "--" + nowtime;
			}

			//业务流水号处理
			String bizseqno = vo.getBizseqno();
			if(bizseqno==null||bizseqno.equals("")){
				// Example: instance ID abc gives the sequence number "bizseqno_abc".
				bizseqno ="bizseqno_" + InstanceID;
			}

			// 插入流程实例属性表
			Vector vecRow = new Vector();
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
			vecRow.addElement(new Field("IsWFSet", "2"));
			if(vo.getClientSign()!=null&&vo.getClientSign().length()>0){
				vecRow.addElement(new Field("clientsign", vo.getClientSign()));
			}
			vecRow.addElement(new Field("WFStatus", "0"));
			vecRow.addElement(new Field("BXStatus", "0"));
			vecRow.addElement(new Field("WFID", wfid));
			vecRow.addElement(new Field("WFName", StringUtils.gb2iso(wwp.WFName)));
			vecRow.addElement(new Field("WFSign", wwp.WFSign));
			vecRow.addElement(new Field("WFJobName", StringUtils.gb2iso(WFJobName)));
			vecRow.addElement(new Field("WFStartTime", nowtime));
			vecRow.addElement(new Field("WFPlanEndTime", WFPlanEndTime));
			vecRow
					.addElement(new Field("WFAppName", (vo.getAppName()==null?StringUtils.gb2iso(wwp.WFAppName):vo.getAppName())));
			vecRow.addElement(new Field("WFAppID", (vo.getAppID()==null?wwp.WFAppID:vo.getAppID())));
			vecRow.addElement(new Field("WFMainFormID", WFMainFormID));
			String WFAdmin = orgclass.convertPersonsList_str(orgid, wwp.WFAdmin, cn);
			vecRow.addElement(new Field("WFAdmin", WFAdmin));
			 
			// The admin list is always included in the readers, giving "admins;readers;".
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
			vecRow.addElement(new Field("author", CurrentUserID));
			vecRow.addElement(new Field("SPStatus", "0"));
			if(vo.getAppSign()!=null&&vo.getAppSign().length()>1){
				vecRow.addElement(new Field("AppSign", vo.getAppSign()));
			}
			// The trace starts as "WFBEGIN;" followed by the first node ID, for example
			// "WFBEGIN;N1".
			vecRow.addElement(new Field("FlowTrace", "WFBEGIN"+";"+NodeID));
			vecRow.addElement(new Field("orgid", orgid));
			// Workflow variables are put after the caller's params, so a variable with the same
			// key replaces the caller's value.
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

			// The EMP context is applied after the workflow variables, so context values win on
			// equal keys. Map keys are context data names and map values are param names. An
			// unreadable or null context value leaves the param untouched.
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
				// The script body becomes a method whose parameter is named obj. vo is passed as
				// that argument.
				String NodeRunscriptBody = "public void invoke(com.obmerex.echain.workflow.engine.EVO obj) throws Exception{"
						+ wwp.WFIN+"}";
				try {
					JCIEval.getInstance().invoke(NodeRunscriptBody, vo);
				} catch (Exception e) {
					String msg = "【Error】动态执行脚本出现异常\r\n"
						+ NodeRunscriptBody + "\r\n" + e.getMessage();
					// The message carries the whole generated script text so the failing source
					// can be seen in the log.
					throw new RunRouteScriptException(msg,e);
				}
			}
            if (vo.paramMap != null && !vo.paramMap.isEmpty() ) {
                vecRow.addElement(new Field("formdata", StringUtils.convertHashMapToStr(vo.paramMap)));
            }
            //额外字段
            if (vo.getExv10() != null && vo.getExv10().trim().length() > 0) {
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
			
			// The instance row is inserted before the first track record and before the node row
			// that refers to the same InstanceID.
			db.doInsert("wf_instance_whole_property", vecRow, cn);

			/** 以下为track处理 * */
			
			wt.wfTrackInitializeFirstUNID(vo,
					wwp, wnp, cn);

			vecRow = new Vector();
			String NodeFormID = wnp.NodeFormID;
			// A node without its own form uses the instance's main form.
			if (NodeFormID == null||NodeFormID.equals("")) {
				NodeFormID = WFMainFormID;
			}

			vecRow.addElement(new Field("InstanceID", InstanceID));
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
				// This removes the leading separator, so ";a;b" becomes "a;b".
				NodeActionList = NodeActionList.substring(1, NodeActionList
						.length());
			}

			vecRow.addElement(new Field("NodeActionList", NodeActionList));

			vecRow.addElement(new Field("NodeRequest", "0"));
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
			// User lists are stored with a trailing ";" separator. originalusers is stored without
			// it.
			vecRow.addElement(new Field("CurrentNodeUsers", CurrentUserID + ";"));
			vecRow.addElement(new Field("CurrentNodeUser", CurrentUserID + ";"));
			vecRow.addElement(new Field("CurrentNodeProcessors", ""));
			vecRow.addElement(new Field("originalusers", CurrentUserID));
			vecRow.addElement(new Field("PreProcessorList", ""));
			vecRow.addElement(new Field("AllProcessor", CurrentUserID + ";"));
			vecRow.addElement(new Field("AllReadersList", WFAdmin + ";"
					+ CurrentUserID + ";"));
			vecRow.addElement(new Field("AnnounceUser", ""));
			vecRow.addElement(new Field("NodeTransactType", "1"));
			vecRow.addElement(new Field("IsLastUser", "1"));
			vecRow.addElement(new Field("IsProcessed", "0"));
			vecRow.addElement(new Field("NodeOrgID", orgid));
			vecRow.addElement(new Field("IsNextNodeModi", (vo.getIsNextNodeModi()==null?"":vo.getIsNextNodeModi())));

			db.doInsert("wf_instance_node_property", vecRow, cn);
			
			//获取流程扩展类，执行afterInit
			AppExtFactory.getInstance().getAppExtClass(wfid).afterInit(vo, null);

			// Clearing the ID on the caller's object means that reusing the same vo starts a new
			// instance, because the check at the start of the try block then generates a fresh ID.
			// The created ID is returned only through obj.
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
			// The commit covers the instance row, both track calls and the node row together. An
			// exception in afterInit therefore still rolls everything back on an owned connection.
			if(!WfPropertyManager.getInstance().autocommit){
				cn.commit();
			}
			
		} catch (Exception e) {
			// Rollback happens only on a connection opened here. A caller's connection is left for
			// the caller to roll back.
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
			// The original exception is rethrown after logging, so failures past validation reach
			// the caller as exceptions instead of sign 1.
			throw e;
		} finally {
			if (cn != null && bClose == true) {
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

	
	
}
