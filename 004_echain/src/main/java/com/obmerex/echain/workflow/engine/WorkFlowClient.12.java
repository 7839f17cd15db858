package com.obmerex.echain.workflow.engine;

import com.obmerex.echain.db.DbControl;
import com.obmerex.echain.log.WfLog;
import com.obmerex.echain.util.DatetimeUtils;
import com.obmerex.echain.util.Field;
import com.obmerex.echain.util.WfPropertyManager;
import com.obmerex.echain.workflow.cache.WFCache;
import com.obmerex.echain.workflow.model.VO_wf_node_property;
import com.obmerex.echain.workflow.model.VO_wf_whole_property;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class WorkFlowClient {
	
	/**
	 *  用户设置子流程 合并后的子流程提交
	 *  参数是：实例号， 子流标识 ，机构号，角色id 和当前人的UserId、主流的nodeid
	 */
	public EVO synSubFlowSetSubmit(EVO vo) throws Exception {
		long dst = System.currentTimeMillis();
		/****************************** 变量定义 ***********************************/
		EVO obj = new EVO();
		String mainInstanceID="";//主流实例号
		String mainNodeID="";//主流NodeID值
		String subNextNodeID="";//子流第一节点NodeID值
		String subNextNodeUser="";//次节点处理人
		String subNodeRole="";//子流程第一节点里要处理这种角色id
		String subWfid="";//子流标识
		String CurrentUserID="";//当前人的UserId
		String orgid="";//当前机构
		String CustID="";
		String CustName="";
		String sysid="";//系统标识
		/***************************** 参数解析 ************************************/	
		mainInstanceID=vo.getMainInstanceID();
		mainNodeID=vo.getMainNodeID();
		subNextNodeID = vo.getNodeID();
		subNextNodeUser=vo.getNextNodeUser();
		subNodeRole=vo.getRoleid();//子流程第一节点里要处理这种角色id
		subWfid = vo.getWFID();
		CurrentUserID=vo.getCurrentUserID();
		orgid=vo.getOrgid();
		CustID = vo.getCustID();
		CustName=vo.getCustName();
		sysid=vo.getSysid();
		
		// Default result user; only the success path replaces it, with the next handler's display
		// name.
		obj.setNextNodeUser(CurrentUserID);
		//检查参数合法性
		WfLog.log(0, "用户同步子流设置初始化synSubFlowSetSubmit(),mainInstanceID:" + mainInstanceID +";subWFID:" + subWfid+"; orgid:"  + orgid +"; CurrentUserID:"  + CurrentUserID);
		
		// Only these four values are checked; when any is null or empty, nothing touches the
		// database.
		if (mainInstanceID == null || mainInstanceID.equals("")||subWfid == null || subWfid.equals("")
				|| orgid == null || orgid.equals("") || CurrentUserID == null || CurrentUserID.equals(""))	
		{
			WfLog.paramException(this, "SubFlowSetSubmit", vo);
			obj.setSign(1);
			obj.setTip("执行当前操作时出现异常，原因是：您传入的参数不合法！");
			WfLog.log(0, "执行操作：用户同步子流设置初始化synSubFlowSetSubmit(),用时:" + (System.currentTimeMillis() - dst) + "毫秒");
			return obj;
		}
		/************************** 业务逻辑 *************************************/
		String SqlStr = "";
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		boolean bClose = true;
		try {
			// A caller-supplied connection belongs to the caller: it is never committed, rolled
			// back or freed here.
			if(vo.getConnection()!=null){
				cn=vo.getConnection();
				bClose=false;
			}else{
				cn =db.getConnection();
			}
			WfLog.log(2, "调用子流,调用方法asynSubFlowSetSubmit(),主流程实例号："+ mainInstanceID+",当前机构："+ orgid+",当前用户："+CurrentUserID +",子流标识：" + subWfid);
			//取主流程当前节点结点属性	 
			VO_wf_node_property wnp = WFCache.getInstance().getNodeProperty(mainNodeID);
			// Only a node whose NodeUseSubWF is exactly "1" may start a sub-flow; any other value,
			// including null, returns sign 1.
			String NodeUseSubWF = wnp.NodeUseSubWF;			
			//开始调用子流程处理
			if (NodeUseSubWF != null && NodeUseSubWF.equals("1")) {
				//子流相关属性解析
				SqlStr="select SubLevel from wf_instance_status where InstanceID=?";
	   			Vector vecData = queryRows(cn, SqlStr, new String[]{mainInstanceID});	
				String SubLevel="";//子流层
	   			// The first existing status row gives the level plus one, e.g. "2" becomes "3";
	   			// with no row the level is "1". A null or non-numeric level throws and ends in the
	   			// rollback path.
	   			if(vecData.size()>0){
	   				Vector vecRow = null;
	   				//已有子流层时层数加一
	   				vecRow = (Vector)vecData.elementAt(0) ;
	   				SubLevel = (String)vecRow.elementAt(0);
					int k = Integer.parseInt(SubLevel)+1;
					SubLevel = String.valueOf(k);
	   			}else{
	   				SubLevel="1";
	   			}
	   			//相关子流辅助属性插入
	   			Vector vecFields = new Vector();
				vecFields.addElement(new Field("InstanceID",mainInstanceID));
				vecFields.addElement(new Field("SubLevel",SubLevel));
				// These names serve both as the select list and as map keys by index, so their
				// order must match the query's columns.
				Vector vecRow = new Vector();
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
				StringBuffer sbColumns = new StringBuffer();
				for (int i = 0; i < vecRow.size(); i++) {
					if (i > 0) {
						sbColumns.append(",");
					}
					sbColumns.append((String) vecRow.elementAt(i));
				}
				SqlStr = "select " + sbColumns.toString() + " from wf_instance_node_property where InstanceID=? and NodeID=?";
				vecData = queryRows(cn, SqlStr, new String[]{mainInstanceID, mainNodeID});
				// Throws if the main node row is missing, which leads to rollback.
				Vector vecFirstRow = (Vector) vecData.elementAt(0);//取主流程当前节点记录
				HashMap hm = new HashMap();
				for (int i = 0; i < vecRow.size(); i++) {
					hm.put(vecRow.elementAt(i), vecFirstRow.elementAt(i));
				}
				vecFields.addElement(new Field("PreNodeName",   (String) hm.get("PreNodeName")));
				vecFields.addElement(new Field("PreNodeID",     (String) hm.get("PreNodeID")));
				vecFields.addElement(new Field("NodeName",      (String) hm.get("NodeName")));
				vecFields.addElement(new Field("NodeID",        (String) hm.get("NodeID")));
				vecFields.addElement(new Field("NodeSign",      (String) hm.get("NodeSign")));
				vecFields.addElement(new Field("NodeActionList",(String) hm.get("NodeActionList")));
				vecFields.addElement(new Field("NodeRequest",   (String) hm.get("NodeRequest")));
				vecFields.addElement(new Field("NodeUserModifyType",(String) hm.get("NodeUserModifyType")));
				vecFields.addElement(new Field("NodeNumber",    (String) hm.get("NodeNumber")));
				vecFields.addElement(new Field("WFNodeFormID"  ,(String) hm.get("WFNodeFormID")));
				vecFields.addElement(new Field("WFNodeFormFlow",(String) hm.get("WFNodeFormFlow")));
				vecFields.addElement(new Field("NodeRecallSet",	(String) hm.get("NodeRecallSet")));
				vecFields.addElement(new Field("NodeChangeSet", (String) hm.get("NodeChangeSet")));
				vecFields.addElement(new Field("NodeReturnBackSet", (String) hm.get("NodeReturnBackSet")));
				vecFields.addElement(new Field("NodeUrgeSet",   (String) hm.get("NodeUrgeSet")));
				vecFields.addElement(new Field("NodeAnnounceSet",  (String) hm.get("NodeAnnounceSet")));
				vecFields.addElement(new Field("NodeStartTime", (String) hm.get("NodeStartTime")));
				vecFields.addElement(new Field("NodePlanEndTime", (String) hm.get("NodePlanEndTime")));
				vecFields.addElement(new Field("NodeAcceptTime",(String) hm.get("NodeAcceptTime")));
				vecFields.addElement(new Field("CurrentNodeUsers",(String) hm.get("CurrentNodeUsers")));
				vecFields.addElement(new Field("CurrentNodeUser",(String) hm.get("CurrentNodeUser")));
				vecFields.addElement(new Field("CurrentNodeProcessors", (String) hm.get("CurrentNodeProcessors")));
				vecFields.addElement(new Field("PreProcessorList",(String) hm.get("PreProcessorList")));
				vecFields.addElement(new Field("IsLastUser",    (String) hm.get("IsLastUser")));
				// The main node's current values are saved here because the update below
				// overwrites that same row.
				db.doInsert("wf_instance_status", vecFields,cn);
				//子流节点信息记录
				String FirstDocUNID = WfEngine.getFirstDocUNID(subWfid);//子流程的开始节点id
				VO_wf_node_property wnp1 = WFCache.getInstance().getNodeProperty(FirstDocUNID);
				
				obj.setNextNodeID(FirstDocUNID);
				obj.setNextNodeName(wnp1.NodeName);
				
				// The update matches on the old mainNodeID but sets NodeID to the sub-flow's first
				// node. Users gain a trailing ";", e.g. "u1" becomes "u1;".
				executeUpdate(cn, "update wf_instance_node_property set PreNodeName=?, PreNodeID=?, NodeName=?, NodeID=?, NodeSign=?, NodeStatus=?, NodeActionList=?, NodeRequest=?, NodeNumber=?, NodeRecallSet=?, NodeChangeSet=?, NodeReturnBackSet=?, NodeUseSubWF=?, NodeUrgeSet=?, CurrentNodeUsers=?, CurrentNodeUser=?, CurrentNodeProcessors=?, PreProcessorList=?, IsLastUser=?, IsProcessed=? where InstanceID=? and NodeID=?",
						new String[]{
							"WFBEGIN",//子流程第一节点的前一节点名称，前一节点逻辑id均是“WFBEGIN”。
							"WFBEGIN",
							wnp1.NodeName,//子流第一节点名称
							FirstDocUNID,//子流第一节点的逻辑id值
							wnp1.NodeSign,
							"0",//结点的状态
							"",
							"0",
							"1",
							"0",
							"0",
							"0",
							"0",
							"0",
							subNextNodeUser+";",
							subNextNodeUser+";",
							"",
							CurrentUserID,
							"1",//用户是否已经是任务结点的最后一个处理人
							"1",//用户是否已经转移到下一个任务结点
							mainInstanceID,
							mainNodeID});//更新主流程当前节点记录
				// 主流程的当前结点为子流的挂起
				executeUpdate(cn, "update wf_instance_whole_property set IsWFSet=? where InstanceID=?", new String[]{"5", mainInstanceID});
				// 记录子流的流程轨迹
				String flowTrace = "";
	   			// With no row the trace stays empty, so the new trace is ";" plus the node id.
	   			// Otherwise it is appended, e.g. "A;B" becomes "A;B;C".
	   			Vector vec=queryRows(cn, "select FlowTrace from wf_instance_whole_property where instanceid=?", new String[]{mainInstanceID});
	            if(vec.size()>0){
	            	Vector traceRow = (Vector) vec.elementAt(0);
	            	flowTrace = (String) traceRow.elementAt(0);	
	            }
				WfTrack wt = WfTrack.getInstance();
				//子流的流程记录轨迹
				VO_wf_whole_property subWwp = WFCache.getInstance().getCacheWFObj(subWfid);
				// The edit control setting and the returned next-node name come from the caller's
				// node id, not from FirstDocUNID.
				VO_wf_node_property subNp = WFCache.getInstance().getNodeProperty(subNextNodeID);
				String nowtime = DatetimeUtils.getNowDateTimeString();
				String NodePlanEndTime = DatetimeUtils.convertDateTimeString(nowtime,"D3" ,"after");
				//	准备生成子流轨迹记录
				HashMap hmParam = new HashMap();
				hmParam.put("NodeName",    wnp1.NodeName);// 子流第一节点名称
				hmParam.put("NodeID",  		subWwp.WFFirstNodeDocID); //子流第一节点id
				hmParam.put("errtxt","无");
				hmParam.put("NodeStatus","0");
				hmParam.put("PreNodeName", "WFBEGIN");
				hmParam.put("NodeUserModifyType", subNp.NodeEditControl);
				hmParam.put("NodePlanEndTime", NodePlanEndTime);
				hmParam.put("NextNodePlanEndTime", vo.getNodePlanEndTime());
				hmParam.put("CurrentNodeUsers", subNextNodeUser);
				hmParam.put("CurrentNodeUser",  subNextNodeUser);
				hmParam.put("originalusers",	vo.getOriginalUser());//原始执行人
				hmParam.put("PreProcessorList", vo.getCurrentUserID());// CurrentUserID
				hmParam.put("IsLastUser", "1");
				hmParam.put("WFID", subWfid);//子流标识
				hmParam.put("WFName",	 subWwp.WFName);// 子流名称
				// This must stay equal to the FlowTrace value written back further down.
				hmParam.put("FlowTrace", flowTrace + ";"+ FirstDocUNID);
				hmParam.put("roleid",vo.getRoleid());//角色
				wt.wfTrackNextNodeRecordInitialize(mainInstanceID, FirstDocUNID, hmParam,cn);
				
				String subNextNodeUserName = OrgClass.getInstance().getUserNameByUserID(subNextNodeUser, cn);
				//主流程结点轨迹信息更新
				vo = new EVO();
				vo.setInstanceID(mainInstanceID);
				vo.setNodeID(mainNodeID);
				vo.setNodeName(wnp.NodeName);
				vo.setNextNodeID(subNextNodeID);
				vo.setNextNodeName(subNp.NodeName);
				vo.setNextNodeUser(subNextNodeUser);
				vo.setCurrentUserID(CurrentUserID);
				vo.setTip("开始调用子流程处理，主流程被挂起");
				vo.setOrgid(orgid);
				// A null role is stored as an empty string.
				vo.setRoleid(subNodeRole == null ? "" : subNodeRole);
				wt.wfTrackUpdateNodeReord(vo,cn);
				//更新子流id到flowTrace中
				executeUpdate(cn, "update wf_instance_whole_property set FlowTrace=? where InstanceID=?", new String[]{flowTrace + ";"+ FirstDocUNID, mainInstanceID});
				//设置成功返回
				obj.setSign(0);
				// Replaces the first-node name set earlier; NextNodeID keeps FirstDocUNID.
				obj.setNextNodeName(subNp.NodeName);
				obj.setNextNodeUser(subNextNodeUserName);
				obj.setTip("用户选择同步子流程提交成功");
			} else {
				obj.setSign(1);
				obj.setTip("流程设置不允许调用子流");
			}
			// A commit happens only when this method opened the connection and autocommit is off.
			if(!WfPropertyManager.getInstance().autocommit&&bClose){
    			cn.commit();
    		}
		} catch (Exception e) {
			// Only a connection opened here is rolled back; a failed rollback is logged and the
			// original exception still propagates.
			if (cn != null&&bClose) {				
				try {
					if(!WfPropertyManager.getInstance().autocommit){
						WfLog.log(4, "处理过程异常，开始执行回滚");
						cn.rollback();
					}
				} catch (Exception ee) {
					WfLog.log(4, "回滚失败,错误信息如下：");
					ee.printStackTrace();					
				}
			}
			obj.setSign(1);
			obj.setTip("子流程设置失败");
			WfLog.runtimeException(this, "SubFlowSetSubmit", e);			
			throw e;
		} finally {
			if (cn != null&&bClose) {
				try {
					db.freeConnection(cn);
				} catch (Exception e) {
					WfLog.log(4, "释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		// The early-return path logs its own timing; this line covers the other normal returns.
		WfLog.log(0, "执行操作：子流设置完毕SubFlowSetSubmit(),用时:" + (System.currentTimeMillis() - dst) + "毫秒");
		return obj;
	}

	/**
	 * Binds every parameter as a string in order and reads every column as a string. It returns an
	 * empty Vector when nothing matches. The result set and statement are closed even on error.
	 */
	private static Vector queryRows(Connection cn, String sql, String[] params) throws SQLException {
		Vector rows = new Vector();
		PreparedStatement ps = cn.prepareStatement(sql);
		try {
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			ResultSet rs = ps.executeQuery();
			try {
				int count = rs.getMetaData().getColumnCount();
				while (rs.next()) {
					Vector row = new Vector();
					for (int i = 1; i <= count; i++) {
						row.addElement(rs.getString(i));
					}
					rows.addElement(row);
				}
			} finally {
				rs.close();
			}
		} finally {
			ps.close();
		}
		return rows;
	}

	/**
	 * Returns the affected row count; zero matching rows is not treated as an error.
	 */
	private static int executeUpdate(Connection cn, String sql, String[] params) throws SQLException {
		PreparedStatement ps = cn.prepareStatement(sql);
		try {
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			return ps.executeUpdate();
		} finally {
			ps.close();
		}
	}
}
