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
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

public class WfClient {

	//重办: 将当前节点已办处理过的文档拿回到前一节点重新办理
	/**
	 * 重办
	 * 其中vo中必须包括参数  InstanceID  CurrentUserID 
	 * 
	 */
	public EVO wfTakeBack(EVO vo) throws WFException{
		long dst = System.currentTimeMillis();
		EVO obj = new EVO();
		String InstanceID = vo.getInstanceID();
		String CurrentUserID = vo.getCurrentUserID();
		obj.setNextNodeUser(CurrentUserID);
		vo.setNextNodeUser(CurrentUserID);

		WfLog.log(0, "重办webRequestWFAgain(),InstanceID:" + InstanceID
				+ ";CurrentUserID:" + CurrentUserID);

		if (InstanceID == null || CurrentUserID == null
				|| InstanceID.equals("") || CurrentUserID.equals("")) {
			WfLog.paramException(this, "webRequestWFAgain", vo);
			obj.setSign(1);
			obj
					.setTip("执行当前操作时出现异常，原因是：您传入的参数不合法！");
			WfLog.log(0, "执行操作：重办webRequestWFAgain(),用时:"
					+ (System.currentTimeMillis()-dst) + "毫秒");
			return obj;
		}

		DbControl db = DbControl.getInstance();
		WfTrack wt = WfTrack.getInstance();
			
		Connection cn = null;
		// When the caller supplies a connection, this method never commits, rolls back or frees
		// it. The caller owns that transaction.
		boolean bClose = true;
		try {
			if (vo.getConnection() != null) {
				cn = vo.getConnection();
				bClose = false;
			} else {
				cn = db.getConnection();
				// The connection is stored on vo so that setComment, executeFlowAppExt and
				// afterTakeBack run on the same connection and transaction as the updates here.
				vo.setConnection(cn);
			}

			String ifok = Permit.getInstance().ifCanRequestWFAgain(vo,cn);
			if (!ifok.equals("ok")) {
				obj.setSign(1);
				obj.setTip(ifok);
				WfLog
						.log(4, "执行重办异常：" + ifok);
			} else {
				//记录意见
				if(vo.getCommentVO()!=null&&vo.getCommentVO().getCommentContent()!=null){
					WfEngine.getInstance().setComment(vo.getCommentVO(), cn);
				}
				if(vo.getNodeorgid()==null || vo.getNodeorgid().equals("")){
					vo.setNodeorgid(OrgFactory.getInstance().getOrgClass().getOrgIdByUser(CurrentUserID, cn));
				}
		
				Vector vecData = new Vector();
				String SqlStr = "select a.IsWFSet,a.WFID,a.WFName,a.WFSign,a.WFAppID,a.FlowTrace,a.WFMainFormID,a.orgid,"
						+ "a.formdata,b.PreNodeName,b.PreNodeID,b.NodeID,b.NodeName,b.AllProcessor,b.NodeAcceptTime"
						+ " from wf_instance_whole_property a,wf_instance_node_property b where a.InstanceID=b.InstanceID and a.InstanceID='"
						+ InstanceID.replace("'", "''") + "'";
	
				vecData = db.performQuery(SqlStr,cn);

				// 首先查询出当前流转实例的整体参数值和当前节点属性值
				Vector vecRow = (Vector) vecData.elementAt(0);
				String IsWFSet = (String) vecRow.elementAt(0);
				String wfid = (String) vecRow.elementAt(1);
				vo.setWFID(wfid);
				vo.setWFName((String) vecRow.elementAt(2));
				String WFSign = (String) vecRow.elementAt(3);
				String WFAppID = (String) vecRow.elementAt(4);
				String FlowTrace = ((String) vecRow.elementAt(5)).trim();
				String WFMainFormID = (String)vecRow.elementAt(6);
				String orgid = (String)vecRow.elementAt(7);
				vo.setOrgid(orgid);
				String formdata = (String)vecRow.elementAt(8);
				// Stored form data is merged into any caller-supplied map. On equal keys, the
				// stored value replaces the caller's value.
				if(vo.paramMap!=null && vo.paramMap.size()!=0){
					vo.paramMap.putAll(StringUtils.convertStrToHashMap(formdata));
				}else{
					vo.paramMap = StringUtils.convertStrToHashMap(formdata);
				}
				String PreNodeID = (String) vecRow.elementAt(10);
				// The target of the take-back is the previous node, so its cached properties drive
				// the new node state below.
				VO_wf_node_property wnp = (VO_wf_node_property)WFCache.getInstance().getNodeProperty(PreNodeID);
				vo.setNodeSign(wnp.NodeSign);
				String NodeID = (String) vecRow.elementAt(11);
				String NodeName = (String) vecRow.elementAt(12);
				vo.setNodeID(NodeID);
				vo.setNodeName(NodeName);
				vo.setNextNodeID(PreNodeID);
				// The current user is appended to the processor list. For example, stored "u1;u2 "
				// and user "u3" give "u1;u2;u3". A null list gives just "u3".
				String AllProcessor = vecRow.elementAt(13)==null?CurrentUserID:((String) vecRow.elementAt(13)).trim() + ";"
						+ CurrentUserID;
				// Only instances with IsWFSet "2" get track records: the current node record is
				// ended here, and a record for the previous node is initialized below.
				if(IsWFSet.equals("2")){
					EVO votmp = new EVO();
					votmp.setInstanceID(InstanceID);
					votmp.setNodeID(NodeID);
					votmp.setNodeName(NodeName);
					votmp.setCurrentUserID(CurrentUserID);
					votmp.setNextNodeID(PreNodeID);
					votmp.setNextNodeName(wnp.NodeName);
					votmp.setNextNodeUser(CurrentUserID);
					votmp.setTip("执行重办操作，该文档被拿回重新办理！");
					votmp.setOrgid(orgid);
					votmp.setNodeAcceptTime((String) vecRow.elementAt(14));
		
					wt.wfTrackNodeRecordEnd(votmp, true, cn);
				}
		
				obj.setNextNodeID(PreNodeID);
				obj.setNextNodeName(wnp.NodeName);

				// The previous node is appended, so the trace keeps the full path. For example,
				// "n1;n2" becomes "n1;n2;n1".
				FlowTrace += ";" + PreNodeID;
				//修改整体属性表中的FlowTrace值
				Vector vecFields = new Vector();
				vecFields.addElement(new Field("FlowTrace", FlowTrace));
				db.doUpdate("wf_instance_whole_property", vecFields,
						"InstanceID='" + InstanceID.replace("'", "''") + "'",cn);

				vecFields = new Vector();
				vecFields.addElement(new Field("NodeID", PreNodeID));
				vecFields.addElement(new Field("NodeName", wnp.NodeName));
				vecFields.addElement(new Field("NodeSign", wnp.NodeSign));
				
				AllProcessor = StringUtils.delSameElement(AllProcessor, ";") + ";";
				String CurrentNodeUser = CurrentUserID + ";";
				
				vecFields.addElement(new Field("AllProcessor", AllProcessor));
				vecFields
						.addElement(new Field("CurrentNodeUsers", CurrentNodeUser));
				vecFields.addElement(new Field("CurrentNodeUser", CurrentNodeUser));
				vecFields.addElement(new Field("IsLastUser", "1"));
				vecFields.addElement(new Field("IsProcessed", "1"));
				String NodeActionList = "";
				// Collects the codes of fields with control type "A", joined by ';'. For example,
				// "save" and "send" give "save;send" once the leading separator is removed below.
				Iterator it = wnp.hmNodeFieldProperty.keySet().iterator();
				String key = "";
				while(it.hasNext()){
					key = (String)it.next();
					VO_wf_node_field_property wnfp = (VO_wf_node_field_property)wnp.hmNodeFieldProperty.get(key);
					if(wnfp.FieldControlType.equals("A"))
						NodeActionList += ";" + wnfp.FieldCode;
				}
				if(NodeActionList.length()>0)
					NodeActionList = NodeActionList.substring(1,NodeActionList.length());

				String NodeUserModifyType = wnp.NodeEditControl;
				vecFields.addElement(new Field("NodeStatus",
						"4"));
				vecFields.addElement(new Field("NodeActionList", NodeActionList));
				vecFields.addElement(new Field("NodeRequest",
						"2"));
				vecFields.addElement(new Field("NodeUserModifyType",
						NodeUserModifyType));
				vecFields.addElement(new Field("errtxt", "当前节点正处于重办状态"));
				vecFields.addElement(new Field("NodeRecallSet", "0")); // 初始化撤回、减签、拿回、催办的标志位
				vecFields.addElement(new Field("NodeChangeSet", "0"));
				vecFields.addElement(new Field("NodeReturnBackSet", "0"));
				vecFields.addElement(new Field("NodeUrgeSet", "0"));
				String NodePlanEndTime = "";
				String nowtime = DatetimeUtils.getNowDateTimeString();
		
				// The planned end uses the node's duration only when notification is "1" and a
				// duration is set. Otherwise it is three days after now ("D3").
				if (wnp.NodeTimelimitNotification != null
						&& wnp.NodeTimelimitNotification.equals("1")) {
					String NodeDurationTime = "";
					if (wnp.NodeDurationTime != null	&& !wnp.NodeDurationTime.equals(""))
						NodeDurationTime = wnp.NodeDurationTime;
					else
						NodeDurationTime = "D3";
					NodePlanEndTime = DatetimeUtils
							.convertDateTimeString(nowtime, NodeDurationTime,
									"after");
				} else {
					NodePlanEndTime = DatetimeUtils.convertDateTimeString(nowtime,
							"D3", "after");
				}
				vecFields.addElement(new Field("NodePlanEndTime", NodePlanEndTime));
				vecFields.addElement(new Field("NodeStartTime", nowtime));
				vecFields.addElement(new Field("NodeAcceptTime", nowtime));
				String NodeFormID = wnp.NodeFormID;
				// A node without its own form falls back to the workflow's main form.
				if(NodeFormID==null || NodeFormID.equals("")) NodeFormID = WFMainFormID;
				vecFields.addElement(new Field("WFNodeFormID",NodeFormID));
		
				//在节点流转表记录重办处理信息
				if(IsWFSet.equals("2")){
					HashMap hmParam = new HashMap();
					hmParam.put("NodeName", wnp.NodeName);
					hmParam.put("NodeID", PreNodeID);
					hmParam.put("errtxt", "当前节点正处于重办状态");
					hmParam.put("NodeStatus","4");
					hmParam.put("PreNodeName", wnp.NodeName);
					hmParam.put("NodeUserModifyType", NodeUserModifyType);
					hmParam.put("NodePlanEndTime", DatetimeUtils.getNowDateTimeString());
					hmParam.put("CurrentNodeUsers", vo.getCurrentUserID());
					hmParam.put("CurrentNodeUser", vo.getCurrentUserID());
					hmParam.put("originalusers", vo.getCurrentUserID());
					hmParam.put("PreProcessorList", vo.getCurrentUserID());
					hmParam.put("IsLastUser", "1");
					hmParam.put("WFID", vo.getWFID());
					hmParam.put("WFName", vo.getWFName());
					hmParam.put("FlowTrace", FlowTrace);
					hmParam.put("nodeorgid", vo.getNodeorgid());
					// NodeNumber comes from the new track record, so it is added before the single
					// node-property update below.
					HashMap hm =wt.wfTrackNextNodeRecordInitialize(InstanceID, PreNodeID, hmParam, cn);
					String NodeNumber = (String)hm.get("NodeNumber");				
					vecFields.addElement(new Field("NodeNumber", NodeNumber));	
				}
		if(vo.getNodeorgid() != null && vo.getNodeorgid().length()>0)
			vecFields.addElement(new Field("nodeorgid",vo.getNodeorgid()));
				// All node fields are written in one update, keyed only by InstanceID.
				db.doUpdate("wf_instance_node_property", vecFields,
						"InstanceID='" + InstanceID.replace("'", "''") + "'",cn);
		
		
				WfEngine.getInstance().executeFlowAppExt(
						"txtExtrequestback", vo,cn);
				Map hmExt = new HashMap();
				hmExt.put("CurrentNodeUser", CurrentNodeUser);
				hmExt.put("AllProcessor", AllProcessor);
				AppExtFactory.getInstance().getAppExtClass(wfid).afterTakeBack(vo, hmExt);
		
				OrgClass orgclass = OrgClass.getInstance();
				// Only the returned obj gets the display name. vo keeps the user ID.
				obj.setNextNodeUser(orgclass.getUserNameByUserID(obj.getNextNodeUser(),cn));
		
				obj.setSign(0);
				obj.setTip("重办处理成功，文档已经拿回到上一环节重新办理！");
				obj.setWFSign(WFSign);
				WfLog.log(2, "执行重办操作,调用方法webRequestWFAgain(),当前用户："
						+ CurrentUserID + ",实例号：" + InstanceID + ",所属应用："
						+ WFAppID);
			}
			
			// The commit happens only on a connection opened here and only when autocommit is off.
			if(bClose) {
				if(!WfPropertyManager.getInstance().autocommit)
					cn.commit();
			}
		} catch (Exception e) {
			// Rollback follows the same ownership rule. A supplied connection is left for the
			// caller to roll back.
			if (cn != null && bClose)
				try {
					if(!WfPropertyManager.getInstance().autocommit) {
						WfLog.log(4, "处理过程异常，开始执行回滚");
						cn.rollback();
					}
				} catch (Exception ee) {
					WfLog.log(4, "回滚失败,错误信息如下：");
					ee.printStackTrace();
				}
			obj.setSign(1);
			obj
					.setTip("执行当前操作失败，请查看控制台异常信息并与流程管理员取得联系！");
			WfLog.runtimeException(this, "webRequestWFAgain", e);
			// The sign and tip set on obj are not returned, because the caller receives only this
			// exception.
			throw new WFException(e);
		} finally {
			if (cn != null && bClose)
				try {
					db.freeConnection(cn);
				} catch (Exception e) {
					WfLog.log(4,
							"释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
		}
		WfLog.log(0, "执行操作：重办webRequestWFAgain(),用时:"
				+ (System.currentTimeMillis()-dst) + "毫秒");
		return obj;
	}
	
	/**
	 * 获取转办的候选人
	 * 其中vo中必须包括参数InstanceID、CurrentUserID、NodeID
	 * @param vo
	 * @return EVO
	 * @throws WFException
	 */
	public EVO getChangeUser(EVO vo) throws WFException{
		long dst = System.currentTimeMillis();
		
		String InstanceID = vo.getInstanceID();
		String CurrentUserID = vo.getCurrentUserID();
		String NodeID = vo.getNodeID();
		
		EVO obj = new EVO();
		obj.setMulteitFlag("1");
		WfLog.log(0, "转办webChangeWF(),InstanceID:" + InstanceID
				+ ";CurrentUserID:" + CurrentUserID);
		
		if (InstanceID == null || CurrentUserID == null
				|| InstanceID.equals("") || CurrentUserID.equals("")) {
			WfLog.paramException(this, "webChangeWF", vo);
			obj.setSign(1);
			obj
					.setTip("执行当前操作时出现异常，原因是：您传入的参数不合法！");
			WfLog.log(0, "执行操作：转办webChangeWF(),用时:"
					+ (System.currentTimeMillis()-dst) + "毫秒");
			return obj;
		}

		DbControl db = DbControl.getInstance();
		Connection cn = null;
		boolean bClose = true;
		try {
			if (vo.getConnection() != null) {
				cn = vo.getConnection();
				bClose = false;
			} else {
				// The connection is not stored on vo here. It is passed explicitly to each call
				// instead.
				cn = db.getConnection();
			}
			
			String ifok = Permit.getInstance().ifCanChangeWF(vo,cn);
			if (!ifok.equals("ok")) {
				obj.setSign(1);
				obj.setTip(ifok);
				WfLog
						.log(4, "执行转办异常：" + ifok);
				WfLog
				.log(0, "执行操作：转办webChangeWF(),用时:"
						+ (System.currentTimeMillis()-dst) + "毫秒");
				return obj;
			}

			if(NodeID==null || NodeID.equals("") || NodeID.equals("null"))
				NodeID = vo.getNodeID();
			String orgid = vo.getOrgid();
			
			OrgClass orgclass = OrgClass.getInstance();
			VO_wf_node_property wnp = (VO_wf_node_property)WFCache.getInstance().getNodeProperty(NodeID);
			String NodeUsersList = wnp.NodeUsersList;
			String NodeUsersCompute = wnp.NodeUsersCompute;

			// "${alluser}" returns early with Exb set and an empty candidate map, skipping user
			// resolution and the timing log. The finally block still frees the connection.
			if(NodeUsersList!=null && NodeUsersList.equals("${alluser}")){
				obj.setExb(true);
				return obj;
			}

			// 将所有userList转换为userId;;;userId2的形式
			String userlist = orgclass.convertPersonsList_str(vo,NodeUsersList,NodeUsersCompute,cn);
				
			// StringTokenizer skips empty tokens, so "userId;;;userId2" yields two users.
			// Duplicate IDs collapse into one map entry.
			StringTokenizer st = new StringTokenizer(userlist, ";");
			String strTemp = "";
			while(st.hasMoreElements()){
				strTemp = (String)st.nextElement();
				// Names are resolved within the org taken from vo, not from the instance record.
				obj.paramMap.put(strTemp,orgclass.getNameByID(orgid, strTemp,cn));
			}

		} catch (Exception e) {
			obj.setSign(1);
			obj
					.setTip("执行当前操作失败，请查看控制台异常信息并与流程管理员取得联系！");
			WfLog.runtimeException(this, "webChangeWF", e);
			throw new WFException(e);
		} finally {
			if (cn != null && bClose)
				try {
					db.freeConnection(cn);
				} catch (Exception e) {
					WfLog.log(4,
							"释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
		}
		WfLog.log(0, "执行操作：转办webChangeWF(),用时:"
				+ (System.currentTimeMillis()-dst) + "毫秒");
		return obj;
	}

}
