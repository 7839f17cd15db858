package com.obmerex.echain.workflow.engine;

import com.obmerex.echain.db.DbControl;
import com.obmerex.echain.ext.AppExtFactory;
import com.obmerex.echain.log.WfLog;
import com.obmerex.echain.org.OrgFactory;
import com.obmerex.echain.util.DatetimeUtils;
import com.obmerex.echain.util.Field;
import com.obmerex.echain.util.StringUtils;
import com.obmerex.echain.util.WfPropertyManager;
import com.obmerex.echain.workflow.cache.WFCache;
import com.obmerex.echain.workflow.exception.WFException;
import com.obmerex.echain.workflow.model.VO_wf_node_field_property;
import com.obmerex.echain.workflow.model.VO_wf_node_property;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * Workflow client operations. The wfCallBack method sends a running
 * instance back to an earlier node.
 */
public class WfClient {

	/**
	 * 打回流程实例
	 * 
	 * @param evo
	 *            EVO
	 * @throws WFException
	 * @return EVO
	 */
	public EVO wfCallBack(EVO evo) throws WFException {
		long dst = System.currentTimeMillis();
		EVO vo = new EVO();

		String InstanceID = evo.getInstanceID();
		String CurrentUserID = evo.getCurrentUserID();
		String NodeID = evo.getNodeID();
		String NextNodeID = evo.getNextNodeID();
		String NextNodeUser = evo.getNextNodeUser(); //备：去除用户前缀
		String orgid = evo.getOrgid();

		WfLog
				.log(0, "打回wfCallBack(),InstanceID:" + InstanceID + ";NodeID:" + NodeID + ";CurrentUserID:" + CurrentUserID + ";NextNodeID:" + NextNodeID + ";NextNodeUser:" + NextNodeUser);
		//检验参数合法性
		if (InstanceID == null || CurrentUserID == null || InstanceID.equals("") || CurrentUserID.equals("") 
				|| NodeID == null || NodeID.equals("") || NextNodeID == null || NextNodeID.equals("") 
				|| NextNodeUser == null || NextNodeUser.equals("")) {
			WfLog.paramException(this, "wfCallBack", evo);
			vo.setSign(1);
			vo.setTip("执行当前操作时出现异常，原因是：您传入的参数不合法！");
		} else {
			if(NextNodeUser.startsWith("U.")){
				NextNodeUser = NextNodeUser.substring(2);
			}
			DbControl db = DbControl.getInstance();
			WfTrack wt = WfTrack.getInstance();
			Connection cn = null;
			boolean bClose = true;

			try {
				if (evo.getConnection() != null) {
					cn = evo.getConnection();
					bClose = false;
				} else {
					cn = db.getConnection();
					evo.setConnection(cn);
				}

				//判断当前用户是否有权限执行打回操作
				String ifok = Permit.getInstance().ifCanCallBack(evo, cn);
				if (!ifok.equals("ok")) {
					vo.setSign(1);
					vo.setTip(ifok);
					WfLog.log(4, "执行打回异常：" + ifok);
				}else{
					WfLog.log(0, "打回模式："+evo.getCallBackModel());
					//保存意见
					if (evo.getCommentVO() != null && evo.getCommentVO().getCommentContent() != null) {
						WfEngine.getInstance().setComment(evo.getCommentVO(), cn);
					}
					String storedInstanceID = findInstanceID(InstanceID, cn);
					if (storedInstanceID == null) {
						throw new SQLException("InstanceID not found: " + InstanceID);
					}
					String SqlStr = "select a.WFID,a.FlowTrace,a.WFMainFormID,a.orgid,a.formdata,b.AllProcessor,b.NodeAcceptTime from wf_instance_whole_property a,wf_instance_node_property b where a.InstanceID=b.InstanceID and a.InstanceID='" + storedInstanceID + "'";
					Vector vecData = db.performQuery(SqlStr, cn);
					Vector vecRow = (Vector) vecData.elementAt(0);
					String wfid = (String) vecRow.elementAt(0);
					String FlowTrace = ((String) vecRow.elementAt(1)).trim();
					String WFMainFormID = (String) vecRow.elementAt(2);
					orgid = (String) vecRow.elementAt(3);
					evo.setOrgid(orgid);
					String formdata = (String) vecRow.elementAt(4);
					if (evo.paramMap != null && evo.paramMap.size() != 0) {
						evo.paramMap.putAll(StringUtils.convertStrToHashMap(formdata));
					} else {
						evo.paramMap = StringUtils.convertStrToHashMap(formdata);
					}
					FlowTrace = FlowTrace + ";" + NextNodeID;
					VO_wf_node_property wnp = WFCache.getInstance().getNodeProperty(NodeID);
					VO_wf_node_property wnp2 = WFCache.getInstance().getNodeProperty(NextNodeID);
					evo.setNodeSign(wnp.NodeSign);
					evo.setNextNodeName(wnp2.NodeName);
					//设置机构标识
					if(evo.getNodeorgid()==null || evo.getNodeorgid().equals("")) {
						evo.setNodeorgid(OrgFactory.getInstance().getOrgClass().getOrgIdByUser(NextNodeUser.trim(), cn));
					}
					
					//结束当前节点的跟踪记录
					EVO votmp = new EVO();
					votmp.setInstanceID(InstanceID);
					votmp.setNodeID(NodeID);
					votmp.setNodeName(wnp.NodeName);
					votmp.setCurrentUserID(CurrentUserID);
					votmp.setNextNodeUser(NextNodeUser);
					votmp.setNextNodeID(NextNodeID);
					votmp.setNextNodeName(wnp2.NodeName);
					votmp.setTip("执行打回操作！");
					votmp.setOrgid(orgid);
					votmp.setNodeAcceptTime((String) vecRow.elementAt(6));
					wt.wfTrackNodeRecordEnd(votmp, true, cn);
					String AllProcessor = (vecRow.elementAt(5) == null ? CurrentUserID : ((String) vecRow.elementAt(5)).trim() + ";" + CurrentUserID);
					Vector vecFields = new Vector();
					vecFields.addElement(new Field("PreNodeID", NodeID));
					vecFields.addElement(new Field("PreNodeName", wnp.NodeName));
					vecFields.addElement(new Field("NodeID", NextNodeID));
					vecFields.addElement(new Field("NodeName", wnp2.NodeName));
					vecFields.addElement(new Field("NodeSign", wnp2.NodeSign));

					AllProcessor = StringUtils.delSameElement(AllProcessor, ";") + ";";
					vecFields.addElement(new Field("AllProcessor", AllProcessor));
					vecFields.addElement(new Field("CurrentNodeUsers", NextNodeUser + ";"));
					vecFields.addElement(new Field("CurrentNodeUser", NextNodeUser + ";"));
					vecFields.addElement(new Field("CurrentNodeProcessors", "-"));
					vecFields.addElement(new Field("PreProcessorList", CurrentUserID));
					vecFields.addElement(new Field("IsLastUser", "1"));
					vecFields.addElement(new Field("IsProcessed", "1"));// 回退节点的IsProcessed的状态被更新
					
					String callBackModel = evo.getCallBackModel();
					if(callBackModel!=null && callBackModel.equals("0")) {
						vecFields.addElement(new Field("NextNodeID", NodeID));
						vecFields.addElement(new Field("NextNodeName", wnp.NodeName));
						vecFields.addElement(new Field("NextNodeUser", CurrentUserID));
					}
					
					String NodeActionList = "";
					Iterator it = wnp2.hmNodeFieldProperty.keySet().iterator();// 节点，域属性
					String key = "";
					while (it.hasNext()) {
						key = (String) it.next();
						VO_wf_node_field_property wnfp = (VO_wf_node_field_property) wnp2.hmNodeFieldProperty.get(key);
						if (wnfp.FieldControlType.equals("A")) {
							NodeActionList += ";" + wnfp.FieldCode;
						}
					}
					if (NodeActionList.length() > 0)
						NodeActionList = NodeActionList.substring(1, NodeActionList.length());
					String NodeUserModifyType = wnp2.NodeEditControl;
					vecFields.addElement(new Field("NodeStatus", "7"));
					vecFields.addElement(new Field("NodeActionList", NodeActionList));
					vecFields.addElement(new Field("NodeRequest", "0"));
					vecFields.addElement(new Field("NodeUserModifyType", NodeUserModifyType));
					vecFields.addElement(new Field("errtxt", "当前节点被打回重新办理"));
					// 重置催办、变更、撤回、退回次数
					vecFields.addElement(new Field("NodeRecallSet", "0")); 
					vecFields.addElement(new Field("NodeChangeSet", "0"));
					vecFields.addElement(new Field("NodeReturnBackSet", "0"));
					vecFields.addElement(new Field("NodeUrgeSet", "0"));
					String NodePlanEndTime = "";
					String nowtime = DatetimeUtils.getNowDateTimeString();
					if (wnp2.NodeTimelimitNotification != null && wnp2.NodeTimelimitNotification.equals("1")) {//时限提醒
						String NodeDurationTime = "";
						if (wnp2.NodeDurationTime != null && !wnp2.NodeDurationTime.equals("")) {
							NodeDurationTime = wnp2.NodeDurationTime;
						} else {
							NodeDurationTime = "D3";
						}
						NodePlanEndTime = DatetimeUtils.convertDateTimeString(nowtime, NodeDurationTime, "after");
					} else {
						NodePlanEndTime = DatetimeUtils.convertDateTimeString(nowtime, "D3", "after");
					}
					vecFields.addElement(new Field("NodePlanEndTime", NodePlanEndTime));
					vecFields.addElement(new Field("NodeStartTime", nowtime));
					vecFields.addElement(new Field("NodeAcceptTime", "-"));
					String NodeFormID = wnp2.NodeFormID;
					if (NodeFormID == null || NodeFormID.equals("")) {
						NodeFormID = WFMainFormID;
					}
					vecFields.addElement(new Field("WFNodeFormID", NodeFormID));
					
					//初始化打回节点的记录
					HashMap hmParam = new HashMap();
					hmParam.put("NodeName", wnp2.NodeName);
					hmParam.put("NodeID", NextNodeID);
					hmParam.put("errtxt", "当前节点被打回重新办理");
					hmParam.put("NodeStatus", "7");
					hmParam.put("PreNodeID", NodeID);
					hmParam.put("PreNodeName", wnp.NodeName);
					hmParam.put("NodeUserModifyType", NodeUserModifyType);
					hmParam.put("NodePlanEndTime", DatetimeUtils.getNowDateTimeString());
					hmParam.put("CurrentNodeUsers", NextNodeUser);
					hmParam.put("CurrentNodeUser", NextNodeUser);
					hmParam.put("originalusers", NextNodeUser);
					hmParam.put("PreProcessorList", CurrentUserID);
					hmParam.put("IsLastUser", "1");
					hmParam.put("WFID", wnp.WFID);
					hmParam.put("WFName", wnp.WFName);
					hmParam.put("FlowTrace", FlowTrace);
					hmParam.put("nodeorgid", evo.getNodeorgid());
					HashMap hm = wt.wfTrackNextNodeRecordInitialize(InstanceID, NextNodeID, hmParam, cn);
					String NodeNumber = (String) hm.get("NodeNumber");
					vecFields.addElement(new Field("NodeNumber", NodeNumber));
					if(evo.getNodeorgid()!=null && evo.getNodeorgid().length()>0) {
						vecFields.addElement(new Field("nodeorgid", evo.getNodeorgid()));
					}
					// 修改节点信息
					db.doUpdate("wf_instance_node_property", vecFields, "InstanceID='" + storedInstanceID + "' and NodeID='" + NodeID + "'", cn);
					
					vo.setNextNodeID(NextNodeID);
					vo.setNextNodeName(wnp2.NodeName);
					OrgClass orgclass = OrgClass.getInstance();
					vo.setNextNodeUser(orgclass.getUserNameByUserID(NextNodeUser, cn));
					WfEngine.getInstance().executeFlowAppExt("txtExtcallback", evo, cn);
					Map hmExt = new HashMap();
					hmExt.put("CurrentNodeUser", NextNodeUser + ";");
					hmExt.put("AllProcessor", AllProcessor);
					AppExtFactory.getInstance().getAppExtClass(wfid).afterCallBack(evo, hmExt);
					vo.setSign(0);
					vo.setTip("执行流程打回操作成功!当前用户：" + CurrentUserID + ",实例号：" + InstanceID + ",当前节点：" + NodeID + ",打回节点：" + NextNodeID + "(" + wnp2.NodeName + ")" + ",打回办理人：" + vo.getNextNodeUser());
					WfLog.log(2, "执行打回操作,调用方法wfCallBack(),当前用户：" + CurrentUserID + ",实例号：" + InstanceID);
				}
				if (bClose && !WfPropertyManager.getInstance().autocommit)
					cn.commit();
			} catch (Exception e) {
				if (cn != null && bClose) {
					try {
						if (!WfPropertyManager.getInstance().autocommit) {
							WfLog.log(4, "处理过程异常，开始执行回滚");
							cn.rollback();
						}
					} catch (Exception ee) {
						WfLog.log(4, "回滚失败,错误信息如下：");
						ee.printStackTrace();
					}
				}
				// 在此处处理错误
				vo.setSign(1);
				vo.setTip("执行当前操作失败，请查看控制台异常信息并与流程管理员取得联系！");
				WfLog.runtimeException(this, "wfCallBack", e);
				throw new WFException(e);
			} finally {
				if (cn != null && bClose) {
					try {
						db.freeConnection(cn);
					} catch (Exception e) {
						WfLog.log(4, "释放当前数据库连接时出现异常");
						e.printStackTrace();
					}
				}
			}
		}
		WfLog.log(0, "执行操作：打回wfCallBack(),用时:" + (System.currentTimeMillis() - dst) + "毫秒");
		return vo;

	}

	private String findInstanceID(String instanceID, Connection cn) throws SQLException {
		PreparedStatement ps = cn.prepareStatement("select InstanceID from wf_instance_whole_property where InstanceID=?");
		try {
			ps.setString(1, instanceID);
			ResultSet rs = ps.executeQuery();
			try {
				if (rs.next()) {
					return rs.getString(1);
				}
			} finally {
				rs.close();
			}
		} finally {
			ps.close();
		}
		return null;
	}
}
