package com.obmerex.echain.workflow.engine;

import com.obmerex.echain.db.DbControl;
import com.obmerex.echain.jci.JCIEval;
import com.obmerex.echain.log.WfLog;
import com.obmerex.echain.util.Field;
import com.obmerex.echain.util.StringUtils;
import com.obmerex.echain.workflow.cache.WFCache;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class WfEngine {

	public EVO taskSignOff(EVO vo, Connection cn) throws Exception {
		String InstanceID = vo.getInstanceID();// 流程实例ID
		String CurrentUserID = vo.getCurrentUserID();// 当前用户id
		DbControl db = DbControl.getInstance();
		try {
			String SqlStr = "select NodeID,CurrentNodeUsers,CurrentNodeUser,IsProcessed from wf_worklist where InstanceID='"
					+ InstanceID + "'";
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
							+ InstanceID + "'";
					db.performSql(sql, cn);// 更新流程实例节点属性
					sql = "update wf_node_record set CurrentNodeUser='" + cnus.replaceAll(";", "")
							+ "' where InstanceID='"
							+ InstanceID + "' and nodeid='" + NodeID + "'";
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
			String SqlStr = "select BXFlow from wf_instance_node_property where InstanceId='" + InstanceID
					+ "' and NodeID='"
					+ NodeID + "'";
			DbControl db = DbControl.getInstance();
			Vector vecData = db.performQuery(SqlStr, cn);
			Vector vecRow = (Vector) vecData.elementAt(0);
			String BXFlow = (String) vecRow.elementAt(0);

			if (BXFlow != null && !BXFlow.equals("") && !BXFlow.equals("0")) {
				// 删除该节点的所有并行节点实例
				if (BXFlow.lastIndexOf("-") == -1) {
					SqlStr = "select NodeID from wf_instance_node_property where InstanceID='"
							+ InstanceID
							+ "' and NodeID<>'" + NodeID + "'";
					vecData = db.performQuery(SqlStr, cn);
					for (int i = 0; i < vecData.size(); i++) {
						vecRow = (Vector) vecData.elementAt(i);
						db.performSql("delete from wf_node_record where InstanceID='" + InstanceID + "' and NodeID='"
								+ (String) vecRow.elementAt(0) + "'", cn);
					}
					SqlStr = "delete from wf_instance_node_property where InstanceId='" + InstanceID
							+ "' and NodeID<>'"
							+ NodeID + "'";
					db.performSql(SqlStr, cn);
				} else {
					SqlStr = "select NodeID from wf_instance_node_property where InstanceID='" + InstanceID
							+ "' and NodeID<>'"
							+ NodeID + "' and BXFlow LIKE '" + BXFlow.substring(0, BXFlow.length() - 1) + "%'";
					vecData = db.performQuery(SqlStr, cn);
					for (int i = 0; i < vecData.size(); i++) {
						vecRow = (Vector) vecData.elementAt(i);
						db.performSql("delete from wf_node_record where InstanceID='" + InstanceID + "' and NodeID='"
								+ (String) vecRow.elementAt(0) + "'", cn);
					}
					SqlStr = "delete from wf_instance_node_property where InstanceId='" + InstanceID
							+ "' and NodeID<>'"
							+ NodeID + "' and BXFlow LIKE '" + BXFlow.substring(0, BXFlow.length() - 1) + "%'";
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
				String sql = "select WFID from wf_instance_whole_property where InstanceID='" + vo.getInstanceID()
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
			String sql = "select formdata from wf_instance_whole_property where InstanceID='" + vo.getInstanceID()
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
				   db.doUpdate("wf_instance_whole_property",fieldsVec,"InstanceID='"+vo.getInstanceID()+"'",cn);
				
			}
		}
	}

}
