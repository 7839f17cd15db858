package com.obmerex.echain.workflow.engine;

import com.obmerex.echain.db.DbControl;
import com.obmerex.echain.ext.AppExtFactory;
import com.obmerex.echain.log.WfLog;
import com.obmerex.echain.org.OrgFactory;
import com.obmerex.echain.util.DatetimeUtils;
import com.obmerex.echain.util.Field;
import com.obmerex.echain.util.StringUtils;
import com.obmerex.echain.workflow.cache.WFCache;
import com.obmerex.echain.workflow.model.VO_wf_node_field_property;
import com.obmerex.echain.workflow.model.VO_wf_node_property;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

public class WfEngine {

	/**
	 * 获取指定流程节点的办理人列表
	 * @param EVO vo 输入输出参数,包含parammap
	 * @param Connection cn 数据库连接
	 * @return EVO vo 含有办理人列表
	 * @throws Exception
	 */
	public EVO getNodeUserList(EVO vo, Connection cn) throws Exception {
		EVO obj = new EVO();
		obj.setSign(0);
		obj.setExb(false);
		// 实例号
		String InstanceID = vo.getInstanceID();
		// 节点编号
		String NodeID = vo.getNodeID();
		// 当前用户号
		String CurrentUserID = vo.getCurrentUserID();
		// 单位编号
		String orgid = vo.getOrgid();
		String depid = vo.getDepid();

		// 定义sql语句临时变量
		String SqlStr = "";
		String strTemp = "";
		// 定义数据库操作对象
		DbControl db = DbControl.getInstance();
		// 获得单位对象
		OrgClass orgclass = OrgClass.getInstance();
		try {
			// 如果为结束节点，返回空的办理人员列表
			if (NodeID.equals("WFEND") || NodeID.indexOf("e") != -1)
				return obj;
			// 如果前台传过来的单位为空，从实例中获得单位
			if (orgid == null || orgid.equals("") || orgid.equals("null")) {
				SqlStr = "select orgid from wf_instance_whole_property where InstanceID='"
						+ InstanceID + "'";
				Vector vecData = db.performQuery(SqlStr, cn);
				if (vecData != null && vecData.size() > 0)
					orgid = ((Vector) vecData.elementAt(0)).elementAt(0).toString();
				vo.setOrgid(orgid);
			}

			// 获得实例下一节点信息
			SqlStr = "select AllProcessor,NextNodeID,NextNodeUser from wf_instance_node_property where InstanceID='"
					+ InstanceID + "'";
			Vector vecData = db.performQuery(SqlStr, cn);
			Vector vecRow = (Vector) vecData.elementAt(0);
			String AllProcessor = ((String) vecRow.elementAt(0)) + ";"
					+ CurrentUserID; // 获取所有经过的
			String NextNextNodeID = (String) vecRow.elementAt(1);
			String NextNextNodeUser = (String) vecRow.elementAt(2);
			// 如果下一节点就是当前提交的节点，且下一办理人已存在
			if (NextNextNodeID != null && NextNextNodeID.equals(NodeID)) {
				if (NextNextNodeUser != null && NextNextNodeUser.length() > 0) {
					obj.setMulteitFlag("1");
					obj.paramMap.put("U." + NextNextNodeUser, orgclass
							.getNameByID(orgid, "U." + NextNextNodeUser, cn));
					return obj;
				}
			}
			if (NodeID.equals("wffreerouter")) { // 如果是自由路由器,办理节点为所有用户
				obj.setMulteitFlag("1");
				obj.setExb(true);
				return obj;
			}

			VO_wf_node_property wnp = (VO_wf_node_property) WFCache.getInstance()
					.getNodeProperty(NodeID);
			vo.setWFID(wnp.WFID);
			vo.setWFName(wnp.WFName);
			vo.setWFSign(wnp.WFSign);
			vo.setNodeName(wnp.NodeName);
			String NodeTransactType = wnp.NodeTransactType; // 办理方式:0：单签1：会签2：或签3：接龙
			String NodeUsersAssign = wnp.NodeUsersAssign; // 办理人员选择类型：0 选择办理人员；1、顺序选择办理人员；2、分发办理人
			String NodeUsersList = wnp.NodeUsersList; // 办理人员名单列表
			String NodeUsersCompute = wnp.NodeUsersCompute; // 人员缺省计算方式 0总部；1分部
			String RepeaterSign = wnp.RepeaterSign;
			// 分发办理人节点及单签、会签以外的办理方式为多人选择，其余为单人选择
			obj.setMulteitFlag(
					NodeUsersAssign.equals("2")?"n":(
					((!NodeTransactType.equals("0") && !NodeTransactType.equals("1"))?"n":"1")) );
			boolean nouser = true;
			if (RepeaterSign != null && RepeaterSign.equals("0")) {
				SqlStr = "select CurrentNodeUser from wf_node_record where InstanceID='"
						+ InstanceID + "' and NodeID='" + NodeID + "'";
				vecData = db.performQuery(SqlStr, cn);
				if (vecData != null && vecData.size() > 0) {
					vecRow = (Vector) vecData.elementAt(0);
					if (vecRow.elementAt(0) != null
							&& !vecRow.elementAt(0).toString().equals("")
							&& !vecRow.elementAt(0).toString()
									.equals("null")) {
						strTemp = (String) vecRow.elementAt(0);
						strTemp = strTemp.trim();
						obj.paramMap.put("U." + strTemp, orgclass
								.getNameByID(orgid, "U." + strTemp, cn));
						nouser = false;
					}
				}
			}

			if (nouser) {
				// NodeUsersList 存储的为选择的办理人员，如果为${alluser}，办理人员则为所有用户
				if (NodeUsersList != null && NodeUsersList.equals("${alluser}")) { // 办理人员为所有用户
					obj.setExb(true);
					return obj;
				}
				// 通过界面选择人员列表,获得用户Names类型的id（U.username）
				String userlist = orgclass.convertPersonsList_str(vo,
						NodeUsersList, NodeUsersCompute, cn);
				if (depid != null && !depid.equals("") && !depid.equals("null")) {
					String userlist2 = orgclass.convertPersonsList_str(vo,
							"D." + depid, "0", cn);
					// 得到表单中的部门与用户选择列表的交集，由此可以在我的工作中控制部门办理人员
					userlist = StringUtils.getSameElement(userlist, userlist2, ";");
				}

				// 如果办理人员列表中存在";"，代表人员为多个人，需要根据流程类型从办理人员中反选人员
				if (userlist != null && userlist.indexOf(";") != -1) {
					String wftype = WFCache.getInstance().getCacheWFObj(NodeID).WFType;
					if (wftype != null && wftype.equals("1")) {
						// 工作流为静态流程，将已经经过的办理人从适选人员中去除
						String[] strlist = AllProcessor.split(";", -1);
						AllProcessor = "U." + CurrentUserID;
						for (int i = 0; i < strlist.length; i++) {
							AllProcessor += ";U." + strlist[i];
						}
						userlist = StringUtils.delSameElement(userlist, AllProcessor, ";");
					} else if (wftype != null && wftype.equals("2")) {
						// 工作流为动态流程,将正在办理的办理人除去
						AllProcessor = "U." + CurrentUserID;
						SqlStr = "select CurrentNodeUser from wf_node_record where InstanceID='"
							+ InstanceID + "' and NodeID<>'" + NodeID + "'";
						vecData = db.performQuery(SqlStr, cn);
						for (int i = 0; i < vecData.size(); i++) {
							vecRow = (Vector) vecData.elementAt(i);
							AllProcessor += ";U." + (String) vecRow.elementAt(0);
						}
						userlist = StringUtils.delSameElement(userlist, AllProcessor, ";");
					}
				}
				// 将办理个人、办理角色、办理机构、办理部门 属性的办理人列表目标转换为个人办理列表
				StringTokenizer st = new StringTokenizer(userlist, ";");
				while (st.hasMoreElements()) {
					strTemp = (String) st.nextElement();
					obj.paramMap.put(strTemp, orgclass.getNameByID(orgid,
							strTemp, cn));
				}
			}

			// 如果办理人为空，提示错误
			if (obj.paramMap.size() < 1) {
				// 未取得人员
				WfLog.log(4,"【Error】未取得节点办理人员，请通知流程管理员检查流程定义是否合法！流程中节点办理人设置为："+NodeUsersList);
				obj.setSign(2);
				obj.setTip("【Error】未取得节点办理人员，请通知流程管理员检查流程定义是否合法！流程中节点办理人设置为："+NodeUsersList);
			}
			return obj;
		} catch (Exception e) {
			WfLog.runtimeException(this, "getNodeUserList", e);
			throw e;
		}
	}

	/**
	 * 流程跳转：完成当前节点办理，并将实例转到指定节点
	 * @param EVO vo 输入输出参数
	 * @param Connection cn 数据库连接
	 * @return EVO vo 跳转结果
	 * @throws Exception
	 */
	public EVO JumpWF(EVO vo, Connection cn) throws Exception {
		// 保存办理意见
		if (vo.getCommentVO() != null && vo.getCommentVO().getCommentContent() != null)
			setComment(vo.getCommentVO(), cn);
		// 实例号
		String InstanceID = vo.getInstanceID();
		// 当前用户号
		String CurrentUserID = vo.getCurrentUserID();
		// 当前节点编号
		String NodeID = vo.getNodeID();
		// 跳转节点编号
		String NextNodeID = vo.getNextNodeID();
		// 跳转节点办理人
		String NextNodeUser = vo.getNextNodeUser();
		// 定义数据库操作对象
		DbControl db = DbControl.getInstance();
		String orgid = "";
		String WFMainFormID = "";

		// 获取实例的信息
		String SqlStr = "select a.IsWFSet,a.WFID,a.WFName,a.WFMainFormID,a.FlowTrace,a.orgid,a.formdata,b.NodeName,b.AllProcessor,b.NodeAcceptTime from wf_instance_whole_property a,wf_instance_node_property b where a.InstanceID=b.InstanceID and a.InstanceID='"
				+ InstanceID + "'";
		Vector vecData = db.performQuery(SqlStr, cn);
		Vector vecRow = (Vector) vecData.elementAt(0);
		String IsWFSet = (String) vecRow.elementAt(0);
		// 获取工作流编号
		String WFID = (String) vecRow.elementAt(1);
		String WFName = (String) vecRow.elementAt(2);
		vo.setWFID(WFID);
		vo.setWFName(WFName);
		// 获取工作流主表单编号
		WFMainFormID = (String) vecRow.elementAt(3);
		// 获取orgid
		orgid = (String) vecRow.elementAt(5);
		String formdata = (String) vecRow.elementAt(6);
		String PreNodeName = (String) vecRow.elementAt(7);
		String AllProcessor = vecRow.elementAt(8) == null ? ""
				: ((String) vecRow.elementAt(8)).trim();
		// 节点编号不含流程编号前缀时补全
		if (NodeID.indexOf("_") == -1) {
			NodeID = WFID + "_" + NodeID;
			vo.setNodeID(NodeID);
		}
		if (!NextNodeID.equals("WFEND") && NextNodeID.indexOf("_") == -1) {
			NextNodeID = WFID + "_" + NextNodeID;
			vo.setNextNodeID(NextNodeID);
		}
		String NodeAcceptTime = (String) vecRow.elementAt(9);
		String FlowTrace = ((String) vecRow.elementAt(4)).trim() + ";" + NextNodeID;

		// 未指定跳转节点办理人时，取跳转节点的办理人列表
		if (NextNodeUser == null || NextNodeUser.equals("") || NextNodeUser.equals("null")) {
			NextNodeUser = "";
			vo.setNodeID(NextNodeID);
			EVO evotmp = getNodeUserList(vo, cn);
			vo.setNodeID(NodeID);
			if (evotmp.getSign() == 1 || evotmp.paramMap.size() < 1) {
				vo.setSign(1);
				vo.setTip("无法获取下一节点办理人信息");
				return vo;
			}
			Iterator it = evotmp.paramMap.keySet().iterator();
			while (it.hasNext()) {
				NextNodeUser = NextNodeUser + ";" + (String) it.next();
			}
			if (NextNodeUser.length() > 1)
				NextNodeUser = NextNodeUser.substring(1);
			vo.setNextNodeUser(NextNodeUser);
		}

		VO_wf_node_property wnp = WFCache.getInstance().getNodeProperty(NodeID);
		vo.setNodeSign(wnp.NodeSign);
		if (NextNodeID.equals("WFEND")) {
			// 跳转到结束节点，结束流程
			vo = wfEndWFWholeDocSubmit(vo, cn);
		} else {
			// 更新实例整体属性
			Vector vecFields = new Vector<>();
			vecFields.addElement(new Field("bDraft", "0"));
			vecFields.addElement(new Field("FlowTrace", FlowTrace));
			String AppSign = vo.getAppSign();
			if (AppSign != null && !AppSign.equals("") && !AppSign.equals("null"))
				vecFields.addElement(new Field("AppSign", AppSign));
			db.doUpdate("wf_instance_whole_property", vecFields,
					"InstanceID='" + InstanceID + "'", cn);

			// 将办理人列表转换为个人办理列表
			OrgClass orgclass = OrgClass.getInstance();
			Vector vTmp = orgclass.getPersonsList(vo, NextNodeUser, vo.paramMap, cn);
			NextNodeUser = (String) vTmp.elementAt(1);
			vo.setMethods((String) vTmp.elementAt(0));
			vo.setNextNodeUser(NextNodeUser);
			if (vo.getNodeorgid() == null || vo.getNodeorgid().equals(""))
				vo.setNodeorgid(OrgFactory.getInstance().getOrgClass()
						.getOrgIdByUser(NextNodeUser, cn));

			vecFields = new Vector<>();
			vecFields.addElement(new Field("PreNodeID", NodeID));
			vecFields.addElement(new Field("PreNodeName", PreNodeName));
			VO_wf_node_property wnp2 = WFCache.getInstance().getNodeProperty(NextNodeID);
			String NodeName = wnp2.NodeName;
			String NodeFormID = wnp2.NodeFormID;

			// 记录当前节点办理结束
			EVO votmp = new EVO();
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
			WfTrack wt = WfTrack.getInstance();
			wt.wfTrackNodeRecordEnd(votmp, true, cn);
			vo.setNextNodeName(NodeName);

			// 节点未设置表单时使用流程主表单
			if (NodeFormID == null || NodeFormID.equals(""))
				NodeFormID = WFMainFormID;
			vecFields.addElement(new Field("NodeID", NextNodeID));
			vecFields.addElement(new Field("NodeName", StringUtils.gb2iso(NodeName)));
			vecFields.addElement(new Field("NodeSign", wnp2.NodeSign));
			vecFields.addElement(new Field("WFNodeFormID", NodeFormID));
			vecFields.addElement(new Field("errtxt", "无"));

			// 收集节点动作字段
			String NodeActionList = "";
			Iterator it = wnp2.hmNodeFieldProperty.keySet().iterator();
			String key = "";
			while (it.hasNext()) {
				key = (String) it.next();
				VO_wf_node_field_property wnfp = (VO_wf_node_field_property) wnp2.hmNodeFieldProperty
						.get(key);
				if (wnfp.FieldControlType.equals("A"))
					NodeActionList = NodeActionList + ";" + wnfp.FieldCode;
			}
			if (NodeActionList.length() > 0)
				NodeActionList = NodeActionList.substring(1, NodeActionList.length());
			vecFields.addElement(new Field("NodeActionList", NodeActionList));

			// 办理方式:0：单签1：会签2：或签3：接龙
			String NodeTransactType = wnp2.NodeTransactType;
			int k = StringUtils.getElementsNUM(NextNodeUser, ";");
			boolean isSignIn = false;
			if (k > 1 && NodeTransactType != null && NodeTransactType.equals("0")) {
				// 多人单签，需要签收
				vecFields.addElement(new Field("NodeStatus", "3"));
				isSignIn = true;
			} else {
				vecFields.addElement(new Field("NodeStatus", "0"));
			}
			String NodeUserModifyType = wnp2.NodeEditControl;
			vecFields.addElement(new Field("NodeRequest", "0"));
			vecFields.addElement(new Field("NodeUserModifyType", NodeUserModifyType));
			vecFields.addElement(new Field("NodeRecallSet", wnp2.NodeRecallSet));
			vecFields.addElement(new Field("NodeChangeSet", wnp2.NodeChangeSet));
			vecFields.addElement(new Field("NodeReturnBackSet", "0"));
			vecFields.addElement(new Field("NodeUrgeSet", wnp2.NodeUrgeSet));
			String NodeReadersControl = wnp2.NodeReadersControl;
			String NodeReadersList = wnp2.NodeReadersList == null ? "" : wnp2.NodeReadersList;
			String NodePlanEndTime = "";
			String nowtime = DatetimeUtils.getNowDateTimeString();
			if (wnp2.NodeUseSubWF != null && wnp2.NodeUseSubWF.equals("1"))
				vecFields.addElement(new Field("NodeUseSubWF", "1"));

			// 计算节点计划完成时间，未指定时默认3天
			if (vo.getNodePlanEndTime() != null && vo.getNodePlanEndTime().length() > 1) {
				if (vo.getNodePlanEndTime().length() == 19)
					NodePlanEndTime = vo.getNodePlanEndTime();
				else
					NodePlanEndTime = DatetimeUtils.convertDateTimeString(nowtime,
							vo.getNodePlanEndTime(), "after");
			} else if (wnp2.NodeTimelimitNotification != null
					&& wnp2.NodeTimelimitNotification.equals("1")) {
				String NodeDurationTime = "";
				if (wnp2.NodeDurationTime != null && !wnp2.NodeDurationTime.equals(""))
					NodeDurationTime = wnp2.NodeDurationTime;
				else
					NodeDurationTime = "D3";
				NodePlanEndTime = DatetimeUtils.convertDateTimeString(nowtime, NodeDurationTime, "after");
			} else {
				NodePlanEndTime = DatetimeUtils.convertDateTimeString(nowtime, "D3", "after");
			}
			vecFields.addElement(new Field("NodePlanEndTime", NodePlanEndTime));
			vecFields.addElement(new Field("NodeStartTime", nowtime));
			vecFields.addElement(new Field("NodeAcceptTime", "-"));

			if (IsWFSet.equals("2")) {
				// 初始化下一节点记录
				HashMap hmParam = new HashMap<>();
				hmParam.put("NodeName", NodeName);
				hmParam.put("NodeID", NextNodeID);
				hmParam.put("errtxt", "无");
				hmParam.put("NodeStatus", "0");
				hmParam.put("PreNodeName", PreNodeName);
				hmParam.put("NodeUserModifyType", NodeUserModifyType);
				hmParam.put("NodePlanEndTime", NodePlanEndTime);
				hmParam.put("CurrentNodeUsers", vo.getNextNodeUser());
				hmParam.put("CurrentNodeUser", vo.getNextNodeUser());
				hmParam.put("originalusers", vo.getOriginalUser());
				hmParam.put("PreProcessorList", vo.getCurrentUserID());
				hmParam.put("IsLastUser", "1");
				hmParam.put("WFID", vo.getWFID());
				hmParam.put("WFName", vo.getWFName());
				hmParam.put("FlowTrace", FlowTrace);
				hmParam.put("nodeorgid", vo.getNodeorgid());
				hmParam.put("roleid", vo.getRoleid());
				HashMap hm = wt.wfTrackNextNodeRecordInitialize(InstanceID,
						vo.getNextNodeID(), hmParam, cn);
				String NodeNumber = (String) hm.get("NodeNumber");
				vecFields.addElement(new Field("NodeNumber", NodeNumber));
			}

			// 所有经过的办理人
			if (AllProcessor != null && !AllProcessor.equals(""))
				AllProcessor = AllProcessor + ";" + CurrentUserID;
			else
				AllProcessor = CurrentUserID;
			// 根据读者控制方式计算读者列表
			String AllReadersList = "";
			if (NodeReadersControl.equals("0"))
				AllReadersList = AllProcessor + ";" + NextNodeUser;
			else if (NodeReadersControl.equals("1"))
				AllReadersList = NextNodeUser;
			else if (NodeReadersControl.equals("2"))
				AllReadersList = NodeReadersList + ";" + NextNodeUser;
			else
				AllReadersList = "";
			vecFields.addElement(new Field("AllProcessor", StringUtils.delSameElement(AllProcessor, ";") + ";"));
			vecFields.addElement(new Field("AllReadersList", StringUtils.delSameElement(AllReadersList, ";") + ";"));
			vecFields.addElement(new Field("CurrentNodeUsers", NextNodeUser + ";"));
			vecFields.addElement(new Field("CurrentNodeProcessors", ""));
			vecFields.addElement(new Field("PreProcessorList", CurrentUserID));
			vecFields.addElement(new Field("IsProcessed", "0"));

			// 根据办理人数与办理方式设置当前办理人
			if (k == 1) {
				vecFields.addElement(new Field("CurrentNodeUser", NextNodeUser + ";"));
				vecFields.addElement(new Field("IsLastUser", "1"));
			} else if (k >= 2) {
				if (isSignIn) {
					vecFields.addElement(new Field("IsLastUser", "1"));
					vecFields.addElement(new Field("CurrentNodeUser", ""));
				} else if (NodeTransactType.equals("1")) {
					vecFields.addElement(new Field("IsLastUser", "1"));
					vecFields.addElement(new Field("CurrentNodeUser", NextNodeUser + ";"));
				} else {
					vecFields.addElement(new Field("IsLastUser", "0"));
					if (NodeTransactType.equals("2"))
						vecFields.addElement(new Field("CurrentNodeUser",
								StringUtils.getFirstElement(NextNodeUser, ";") + ";"));
					else if (NodeTransactType.equals("3"))
						vecFields.addElement(new Field("CurrentNodeUser", NextNodeUser + ";"));
					else
						vecFields.addElement(new Field("CurrentNodeUser", NextNodeUser + ";"));
				}
			}

			// 下下节点信息
			if (vo.getNextNextNodeID() != null && vo.getNextNextNodeID().length() > 0) {
				vecFields.addElement(new Field("NextNodeID", vo.getNextNextNodeID()));
				vecFields.addElement(new Field("NextNodeName", vo.getNextNextNodeName()));
				vecFields.addElement(new Field("NextNodeUser", vo.getNextNextNodeUser()));
			} else {
				vecFields.addElement(new Field("NextNodeID", ""));
				vecFields.addElement(new Field("NextNodeName", ""));
				vecFields.addElement(new Field("NextNodeUser", ""));
			}
			if (vo.getNodeorgid() != null && vo.getNodeorgid().length() > 0)
				vecFields.addElement(new Field("nodeorgid", vo.getNodeorgid()));
			db.doUpdate("wf_instance_node_property", vecFields,
					"InstanceID='" + InstanceID + "' and NodeID='" + NodeID + "'", cn);
			vo.setNextNodeUser(orgclass.getUserNameByUserID(vo.getNextNodeUser(), cn));
		}

		// 合并表单数据
		if (vo.paramMap != null && vo.paramMap.size() != 0)
			vo.paramMap.putAll(StringUtils.convertStrToHashMap(formdata));
		else
			vo.paramMap = StringUtils.convertStrToHashMap(formdata);
		executeFlowAppExt("txtExtjump", vo, cn);
		Map hmExt = new HashMap<>();
		hmExt.put("CurrentNodeUser", NextNodeUser + ";");
		hmExt.put("AllProcessor", StringUtils.delSameElement(AllProcessor, ";") + ";");
		AppExtFactory.getInstance().getAppExtClass(WFID).afterJump(vo, hmExt);
		vo.setSign(0);
		vo.setTip("执行流程跳转操作成功!当前用户：" + CurrentUserID + ",实例号："
				+ InstanceID + ",当前节点：" + NodeID + ",跳转节点：" + NextNodeID
				+ ",发送办理人：" + NextNodeUser);
		return vo;
	}
}
