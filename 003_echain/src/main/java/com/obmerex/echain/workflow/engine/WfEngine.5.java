package com.obmerex.echain.workflow.engine;

import com.obmerex.echain.db.DbControl;
import com.obmerex.echain.ext.AppExtFactory;
import com.obmerex.echain.log.WfLog;
import com.obmerex.echain.message.MsgFactory;
import com.obmerex.echain.org.OrgFactory;
import com.obmerex.echain.org.model.UserModel;
import com.obmerex.echain.util.DatetimeUtils;
import com.obmerex.echain.util.Field;
import com.obmerex.echain.util.StringUtils;
import com.obmerex.echain.util.WfPropertyManager;
import com.obmerex.echain.workflow.cache.WFCache;
import com.obmerex.echain.workflow.model.VO_wf_node_field_property;
import com.obmerex.echain.workflow.model.VO_wf_node_property;
import com.obmerex.echain.workflow.model.VO_wf_whole_property;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

@SuppressWarnings("unchecked")
public class WfEngine {

	/**
	 * This doubles single quotes so the value can sit inside a single-quoted SQL literal. Null is
	 * returned as null.
	 */
	private static String quoteLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	@SuppressWarnings("unchecked")
	private boolean initializeNextNodeMulti(String BXFlow, EVO obj, Connection cn) throws Exception {
		String InstanceID = obj.getInstanceID();
		String NodeID = obj.getNodeID();
		DbControl db = DbControl.getInstance();
		boolean bResult = false;
		WfTrack wt = WfTrack.getInstance();
		try {
			OrgClass orgclass = OrgClass.getInstance();
			Vector vecData = new Vector();
			String StrSQL = "select a.IsWFSet,a.WFID,a.WFName,a.WFJobName,a.WFMainFormID,a.orgid,b.NodeName,b.AllProcessor,b.AnnounceUser from wf_instance_whole_property a,wf_instance_node_property b where a.InstanceID=b.InstanceID and a.InstanceID='"
					+ quoteLiteral(InstanceID) + "' and b.NodeID='" + quoteLiteral(NodeID) + "'";
			vecData = db.performQuery(StrSQL, cn);
			// The instance must already have a row for the current node; an empty result throws
			// here.
			Vector vecRow = (Vector) vecData.elementAt(0);
			String IsWFSet = (String) vecRow.elementAt(0), wfid = (String) vecRow.elementAt(1), WFName = (String) vecRow
					.elementAt(2);
			obj.setWFName(WFName);
			String WFJobName = (String) vecRow.elementAt(3), WFMainFormID = (String) vecRow.elementAt(4), orgid = (String) vecRow
					.elementAt(5);
			obj.setOrgid(orgid);
			String PreNodeName = (String) vecRow.elementAt(6);
			String AllProcessor = vecRow.elementAt(7) == null ? "" : ((String) vecRow.elementAt(7)).trim();
			String au = vecRow.elementAt(8) == null ? "" : ((String) vecRow.elementAt(8)).trim();

			Vector vecFields = new Vector();
			vecFields.addElement(new Field("InstanceID", InstanceID));
			vecFields.addElement(new Field("PreNodeID", NodeID));
			vecFields.addElement(new Field("PreNodeName", PreNodeName));
			VO_wf_node_property wnp2 = WFCache.getInstance().getNodeProperty(obj.getNextNodeID());
			String NodeName = wnp2.NodeName;
			String NodeFormID = wnp2.NodeFormID;
			// A node without its own form falls back to the workflow's main form.
			if (NodeFormID == null || NodeFormID.equals("")) {
				NodeFormID = WFMainFormID;
			}
			vecFields.addElement(new Field("NodeID", obj.getNextNodeID()));
			vecFields.addElement(new Field("NodeName", NodeName));
			vecFields.addElement(new Field("NodeSign", wnp2.NodeSign));
			vecFields.addElement(new Field("NodeRequest", "0"));
			vecFields.addElement(new Field("NodeRecallSet", "0"));
			vecFields.addElement(new Field("NodeReturnBackSet", "0"));
			vecFields.addElement(new Field("WFNodeFormID", NodeFormID));
			if (obj.getFormflow() != null && !obj.getFormflow().equals("")) {
				vecFields.addElement(new Field("WFNodeFormFlow", obj.getFormflow()));
			}
			vecFields.addElement(new Field("errtxt", "无"));
			String NodeActionList = "";
			// This collects the codes of fields with control type "A" into a ";"-separated list.
			// The leading separator is then dropped, so codes X and Y give "X;Y".
			Iterator it = wnp2.hmNodeFieldProperty.keySet().iterator();
			String key = "";
			while (it.hasNext()) {
				key = (String) it.next();
				VO_wf_node_field_property wnfp = (VO_wf_node_field_property) wnp2.hmNodeFieldProperty.get(key);
				if (wnfp.FieldControlType.equals("A")) {
					NodeActionList = NodeActionList + ";" + wnfp.FieldCode;
				}
			}
			if (NodeActionList.length() > 0) {
				NodeActionList = NodeActionList.substring(1, NodeActionList.length());
			}
			vecFields.addElement(new Field("NodeActionList", NodeActionList));

			String NodeTransactType = wnp2.NodeTransactType;
			int k = StringUtils.getElementsNUM(obj.getNextNodeUser(), ";");

			boolean isSignIn = false;
			// More than one user with transact type "0" makes the node a sign-in node, with
			// NodeStatus "3" instead of "0".
			if (k > 1 && (NodeTransactType != null && NodeTransactType.equals("0"))) {
				vecFields.addElement(new Field("NodeStatus", "3"));
				isSignIn = true;
			} else {
				vecFields.addElement(new Field("NodeStatus", "0"));
			}
			String NodeToDoNotice = wnp2.NodeToDoNotice;
			String NodeUserModifyType = wnp2.NodeEditControl;
			vecFields.addElement(new Field("NodeUserModifyType", NodeUserModifyType));
			vecFields.addElement(new Field("NodeChangeSet", wnp2.NodeChangeSet));
			vecFields.addElement(new Field("NodeUrgeSet", wnp2.NodeUrgeSet));

			String NodeReadersControl = wnp2.NodeReadersControl;
			String NodeReadersList = wnp2.NodeReadersList == null ? "" : wnp2.NodeReadersList;

			String NodePlanEndTime = "";

			String nowtime = DatetimeUtils.getNowDateTimeString();
			// A caller value of exactly 19 characters is used as the end time unchanged. Any other
			// value longer than one character is treated as a duration from now. With no caller
			// value, the node's duration applies when time-limit notification is "1", else "D3".
			if (obj.getNodePlanEndTime() != null && obj.getNodePlanEndTime().length() > 1) {
				// 如果下一个节点处理时限不等于空值或空字符，则按照前一节点传过来的来设置 默认长度
				if (obj.getNodePlanEndTime().length() == 19) {
					NodePlanEndTime = obj.getNodePlanEndTime();
				} else {
					// 否则按传入的时长从当前时间推算
					NodePlanEndTime = DatetimeUtils.convertDateTimeString(nowtime, obj.getNodePlanEndTime(), "after");
				}
			} else if (wnp2.NodeTimelimitNotification != null && wnp2.NodeTimelimitNotification.equals("1")) {
				// 如果为1，则使用提示的天数后者默认三天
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
			vecFields.addElement(new Field("IsNextNodeModi", obj.getIsNextNodeModi() == null ? ""
					: obj.getIsNextNodeModi()));

			vecFields.addElement(new Field("NodePlanEndTime", NodePlanEndTime));
			vecFields.addElement(new Field("NodeStartTime", DatetimeUtils.getNowDateTimeString()));
			vecFields.addElement(new Field("NodeAcceptTime", "-"));

			vecFields.addElement(new Field("BXFlow", BXFlow));
			vecFields.addElement(new Field("BXBrotherStatus", "0"));
			vecFields.addElement(new Field("NodeAnnounceSet", wnp2.NodeAnnounceSet));
			// Copy-to mode "3" with users configured merges the resolved users into the existing
			// AnnounceUser, removes duplicates and ends the list with ";".
			if (wnp2.NodeAnnounceSet != null && wnp2.NodeAnnounceSet.equals("3")
					&& wnp2.NodeAnnounceUser != null && !wnp2.NodeAnnounceUser.equals("")) {
				String NodeAnnounceUser = orgclass.convertPersonsList_str_ids(obj, wnp2.NodeAnnounceUser,
						obj.paramMap, cn);
				vecFields
						.addElement(new Field("AnnounceUser", StringUtils.delSameElement((au.equals("") ? "" : au + ";")
								+ NodeAnnounceUser, ";")
								+ ";"));
				MsgFactory mf = new MsgFactory("1", obj.getCurrentUserID(), NodeAnnounceUser, "流程<" + WFName
						+ ">现正在办理[" + NodeName + "]环节，用户：" + obj.getCurrentUserID() + "抄送给您查看。", orgid, null);
				mf.start();
			}
			// Tracking happens only for IsWFSet "2" or "5". NodeNumber is written only in that
			// case, taken from the new track record.
			if (IsWFSet.equals("2") || IsWFSet.equals("5")) {
				// 更新流程追踪表,插入下一节点的新一条追踪记录
				HashMap hmParam = new HashMap();
				hmParam.put("NodeName", NodeName);
				hmParam.put("NodeID", obj.getNextNodeID());
				hmParam.put("errtxt", "无");
				hmParam.put("NodeStatus", "0");
				hmParam.put("PreNodeName", PreNodeName);
				hmParam.put("NodeUserModifyType", NodeUserModifyType);
				hmParam.put("NodePlanEndTime", NodePlanEndTime);
				hmParam.put("CurrentNodeUsers", obj.getNextNodeUser());
				hmParam.put("CurrentNodeUser", obj.getNextNodeUser());
				hmParam.put("originalusers", obj.getOriginalUser());
				hmParam.put("PreProcessorList", obj.getCurrentUserID());
				hmParam.put("IsLastUser", "1");
				hmParam.put("WFID", obj.getWFID());
				hmParam.put("WFName", obj.getWFName());
				hmParam.put("FlowTrace", obj.getFieldContent());
				hmParam.put("nodeorgid", obj.getNodeorgid());
				hmParam.put("roleid", obj.getRoleid());
				HashMap hm = wt.wfTrackNextNodeRecordInitialize(InstanceID, obj.getNextNodeID(), hmParam, cn);
				String NodeNumber = (String) hm.get("NodeNumber");
				vecFields.addElement(new Field("NodeNumber", NodeNumber));
			}
			// The submitting user joins the list of everyone who has processed this instance.
			if (AllProcessor != null && !AllProcessor.equals("")) {
				AllProcessor = AllProcessor + ";" + obj.getCurrentUserID();
			} else {
				AllProcessor = obj.getCurrentUserID();
			}
			String AllReadersList = "";
			// NodeReadersControl "0" gives all processors plus next users. "1" gives next users
			// only. "2" gives the configured readers plus next users. Any other value gives no
			// readers.
			if (NodeReadersControl.equals("0")) {
				AllReadersList = AllProcessor + ";" + obj.getNextNodeUser();
			} else if (NodeReadersControl.equals("1")) {
				AllReadersList = obj.getNextNodeUser();
			} else if (NodeReadersControl.equals("2")) {
				AllReadersList = NodeReadersList + ";" + obj.getNextNodeUser();
			} else {
				AllReadersList = "";
			}

			// Deduplication follows the readers list so both lists end with ";". For example
			// "u1;u2;u1" becomes "u1;u2;".
			AllProcessor = StringUtils.delSameElement(AllProcessor, ";") + ";";
			String CurrentNodeUser = "";
			vecFields.addElement(new Field("AllProcessor", AllProcessor));
			vecFields.addElement(new Field("AllReadersList", StringUtils.delSameElement(AllReadersList, ";") + ";"));
			vecFields.addElement(new Field("CurrentNodeUsers", obj.getNextNodeUser() + ";"));
			vecFields.addElement(new Field("CurrentNodeProcessors", ""));
			vecFields.addElement(new Field("originalusers", obj.getOriginalUser()));
			vecFields.addElement(new Field("PreProcessorList", obj.getCurrentUserID()));
			vecFields.addElement(new Field("IsProcessed", "0"));
			vecFields.addElement(new Field("NodeTransactType", NodeTransactType));

			// k counts the next-node users. With k of 0, neither CurrentNodeUser nor IsLastUser is
			// written. With several users, sign-in mode leaves CurrentNodeUser empty. Methods "1"
			// or transact type "1" hands the node to all users at once. Any other case sets
			// IsLastUser "0", and type "2" hands it only to the first user.
			if (k == 1) {
				CurrentNodeUser = obj.getNextNodeUser() + ";";
				vecFields.addElement(new Field("CurrentNodeUser", CurrentNodeUser));
				vecFields.addElement(new Field("IsLastUser", "1"));
			} else if (k >= 2) {
				//管理依次串行传递参数
				if (isSignIn) {
					vecFields.addElement(new Field("IsLastUser", "1"));
					vecFields.addElement(new Field("CurrentNodeUser", ""));
					CurrentNodeUser = "";
				} else {
					if ((!obj.getMethods().equals("1")) && !NodeTransactType.equals("1")) {
						vecFields.addElement(new Field("IsLastUser", "0"));

						if (NodeTransactType.equals("2")) {
							CurrentNodeUser = StringUtils.getFirstElement(obj.getNextNodeUser(), ";") + ";";
							vecFields.addElement(new Field("CurrentNodeUser", CurrentNodeUser));
						} else if (NodeTransactType.equals("3")) {
							CurrentNodeUser = obj.getNextNodeUser() + ";";
							vecFields.addElement(new Field("CurrentNodeUser", CurrentNodeUser));
						} else if (NodeTransactType.equals("4")) {
							CurrentNodeUser = obj.getNextNodeUser() + ";";
							vecFields.addElement(new Field("CurrentNodeUser", CurrentNodeUser));
						} else {
							CurrentNodeUser = obj.getNextNodeUser() + ";";
							vecFields.addElement(new Field("CurrentNodeUser", CurrentNodeUser));
						}

					} else if (obj.getMethods().equals("1")) {
						//并发传递参数
						CurrentNodeUser = obj.getNextNodeUser() + ";";
						vecFields.addElement(new Field("IsLastUser", "1"));
						vecFields.addElement(new Field("CurrentNodeUser", CurrentNodeUser));
					} else if (NodeTransactType.equals("1")) {
						CurrentNodeUser = obj.getNextNodeUser() + ";";
						vecFields.addElement(new Field("IsLastUser", "1"));
						vecFields.addElement(new Field("CurrentNodeUser", CurrentNodeUser));
					}
				}

			}
			if(obj.getNodeorgid()!=null && obj.getNodeorgid().length()>0){
				vecFields.addElement(new Field("nodeorgid", obj.getNodeorgid()));			
			}
			vecFields.addElement(new Field("EntrustModel",
					(obj.getEntrustModel() != null && obj.getEntrustModel().length() > 0) ? obj.getEntrustModel() : ""));
			// The row must exist before the subflow branches below, since they update or copy it.
			db.doInsert("wf_instance_node_property", vecFields, cn);
			// 以邮箱的形式发送给下一节点的处理人
			if (NodeToDoNotice != null && !NodeToDoNotice.equals("0")) {
				// 如果是节点待办提醒不为空，则以下属发送邮箱的形式发送给下一节点的处理人
				String content = WfPropertyManager.getInstance().mailtodo;
				content = content.replaceAll("%WFName%", WFName);
				content = content.replaceAll("%PreNodeName%", PreNodeName);
				content = content.replaceAll("%NodeName%", NodeName);
				content = content.replaceAll("%WFJobName%", WFJobName);
				StringTokenizer st = new StringTokenizer(obj.getNextNodeUser(), ";");
				Map hm = new HashMap();
				while (st.hasMoreElements()) {
					String skey = (String) st.nextElement();
					UserModel um = OrgFactory.getInstance().getOrgClass().getUserModel(orgid, skey, cn);
					hm.put("addressee", um.getEmail());
					hm.put("mobile", um.getMobile());
					MsgFactory mf = new MsgFactory(NodeToDoNotice,
							orgclass.getUserNameByUserID(obj.getCurrentUserID(), cn),
							orgclass.getUserNameByUserID(skey, cn), content, orgid, hm);
					mf.start();
				}
			}
			Map hm = new HashMap();
			hm.put("CurrentNodeUser", CurrentNodeUser);
			hm.put("AllProcessor", AllProcessor);
			// The hook sees the final CurrentNodeUser and the deduplicated AllProcessor. It runs
			// before any subflow is started.
			AppExtFactory.getInstance().getAppExtClass(wfid).afterSubmit(obj, hm);
			bResult = true;
			String NodeUseSubWF = wnp2.NodeUseSubWF;
			// 检查是否为子流程
			String SubWFID = wnp2.SubWFID;
			// 如果节点使用子流程,则调用子流程，父流程挂起
			if (SubWFID == null || SubWFID.equals("") || NodeUseSubWF == null
					|| !(NodeUseSubWF.equals("3") || NodeUseSubWF.equals("4"))) {
				return bResult;
			} else {
				// When SubWFID is not a cached workflow ID, it is read as a workflow sign. The
				// first active workflow with the same wfsign and the same orgid supplies the real
				// subflow ID. The false returns below come after the node row has already been
				// inserted and afterSubmit has already run.
				if (!WFCache.getInstance().getWFCacheMap().containsKey(SubWFID)) {
					//判断是否为标识符模式，查询对应机构号下对应流程标识的当前记录,如果查到了，则以多标识的流程ID做为子流程ID运行
					String wfsign = SubWFID;
					hm = WFCache.getInstance().getWFList();
					if (hm == null || hm.isEmpty()) {
						WfLog.log(4, "WFCache流程缓存中不存在激活的流程");
						return false;
					}
					Iterator it2 = hm.keySet().iterator();
					String key2 = "";
					boolean isFind = false;
					while (it2.hasNext()) {
						key2 = (String) it2.next();
						Map hmtmp = (Map) hm.get(key2);
						if (hmtmp.get("wfsign").toString().equals(wfsign)
								&& hmtmp.get("orgid").toString().equals(orgid)) {
							SubWFID = (String) hmtmp.get("wfid");
							isFind = true;
							WfLog.log(2, "由子流程标识WFSign为:" + wfsign + "找到相应的最新子流程ID为:" + SubWFID);
							break;
						}
					}
					if (isFind == false) {
						WfLog.log(4, "无效的子流程ID或标识");
						return false;
					}
				}
				//添加子流程数据处理,挂起父流程
				if (NodeUseSubWF.equals("4")) {
					// 调用独立子流程
					EVO votmp = new EVO();
					votmp.setWFID(SubWFID);// 子流程ID,
					votmp.setCurrentUserID(obj.getCurrentUserID());
					votmp.setOrgid(orgid);
					votmp.setBizseqno(obj.getBizseqno());
					votmp.setCustID(obj.getCustID());
					votmp.setCustName(obj.getCustName());
					//插入子父流程对应关系
					votmp.setClientSign(obj.getInstanceID());
					votmp = initializeWFWholeDocUNID(votmp);
					vecFields = new Vector();
					vecFields.addElement(new Field("NodeStartTime", nowtime));
					vecFields.addElement(new Field("NodePlanEndTime", NodePlanEndTime));
					vecFields.addElement(new Field("NodeAcceptTime", "-"));
					vecFields.addElement(new Field("IsProcessed", "1"));
					db.doUpdate("wf_instance_node_property", vecFields, "InstanceID='"
							+ quoteLiteral(votmp.getInstanceID()) + "'", cn);
					return bResult;
				} else if (NodeUseSubWF.equals("3")) {
					// 调用并联子流程
					// 准备主流程
					String SubLevel = "";
					// SubLevel counts nesting of parallel subflows. The first row's value is
					// incremented, for example "2" becomes "3". With no row it starts at "1". A
					// non-numeric value throws NumberFormatException from parseInt.
					StrSQL = "select SubLevel from wf_instance_status where InstanceID='" + quoteLiteral(InstanceID) + "'";
					vecData = db.performQuery(StrSQL, cn);
					if (vecData.size() > 0)// 如果记录存在则备份
					{
						SubLevel = (String) ((Vector) vecData.elementAt(0)).elementAt(0);
						int kk = Integer.parseInt(SubLevel) + 1;
						SubLevel = String.valueOf(kk);
					} else {
						// 如果记录不存在则备份
						SubLevel = "1";
					}
					// 先备份一份
					vecFields = new Vector();
					vecFields.addElement(new Field("InstanceID", InstanceID));
					vecFields.addElement(new Field("SubLevel", SubLevel));
					vecRow = new Vector();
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
					// This copies the next-node row inserted above into wf_instance_status under
					// the new SubLevel. That row is then overwritten with the subflow's first
					// node, so the snapshot must be taken after the insert and before the update
					// at 432.
					vecData = db.performQueryMap("wf_instance_node_property", vecRow, "InstanceID='"
							+ quoteLiteral(InstanceID) + "' and NodeID='" + quoteLiteral(obj.getNextNodeID()) + "'", cn);
					hm = (HashMap) vecData.elementAt(0);
					vecFields.addElement(new Field("PreNodeName", (String) hm.get("PreNodeName")));
					vecFields.addElement(new Field("PreNodeID", (String) hm.get("PreNodeID")));
					vecFields.addElement(new Field("NodeName", (String) hm.get("NodeName")));
					vecFields.addElement(new Field("NodeID", (String) hm.get("NodeID")));
					vecFields.addElement(new Field("NodeSign", (String) hm.get("NodeSign")));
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
					db.doInsert("wf_instance_status", vecFields, cn);
					/* 准备子流程 */
					/*************** 获取流程第一节点的DOCID **************************/
					VO_wf_whole_property wwp = WFCache.getInstance().getCacheWFObj(SubWFID);
					// The subflow starts at its workflow's first node, with "WFBEGIN" as
					// predecessor and NodeNumber "1".
					String FirstDocUNID = wwp.WFFirstNodeDocID;
					VO_wf_node_property wnp = WFCache.getInstance().getNodeProperty(FirstDocUNID);
					vecFields = new Vector();
					vecFields.addElement(new Field("PreNodeName", "WFBEGIN"));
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
					vecFields.addElement(new Field("IsLastUser", "1"));
					vecFields.addElement(new Field("IsProcessed", "1"));
					// The row is matched by the parent instance and the original next NodeID, but
					// its NodeID becomes FirstDocUNID. Later lookups by the old NodeID will not
					// find it.
					db.doUpdate("wf_instance_node_property", vecFields, "InstanceID='" + quoteLiteral(InstanceID)
							+ "' and NodeID='" + quoteLiteral(obj.getNextNodeID()) + "'", cn);
					//更新父流程
					vecFields = new Vector();
					// IsWFSet "5" marks the parent as running a subflow. The first subflow node is
					// appended to its FlowTrace.
					vecFields.addElement(new Field("IsWFSet", "5"));
					vecFields.addElement(new Field("WFSign", wwp.WFSign));
					vecFields.addElement(new Field("FlowTrace", obj.getFieldContent() + ";" + FirstDocUNID));
					db.doUpdate("wf_instance_whole_property", vecFields, "InstanceID='" + quoteLiteral(InstanceID) + "'", cn);
					//是否登记轨迹表
					if (IsWFSet.equals("2") || IsWFSet.equals("5")) {
						// 更新流程追踪表,插入下一节点的新一条追踪记录 
						HashMap hmParam = new HashMap();
						hmParam.put("NodeName", wnp.NodeName);
						hmParam.put("NodeID", FirstDocUNID);
						hmParam.put("errtxt", "无");
						hmParam.put("NodeStatus", "0");
						hmParam.put("PreNodeName", "WFBEGIN");
						hmParam.put("NodeUserModifyType", NodeUserModifyType);
						hmParam.put("NodePlanEndTime", NodePlanEndTime);
						hmParam.put("NextNodePlanEndTime", obj.getNodePlanEndTime());
						hmParam.put("CurrentNodeUsers", obj.getNextNodeUser());
						hmParam.put("CurrentNodeUser", obj.getNextNodeUser());
						hmParam.put("originalusers", obj.getOriginalUser());
						hmParam.put("PreProcessorList", obj.getCurrentUserID());
						hmParam.put("IsLastUser", "1");
						hmParam.put("WFID", SubWFID);
						hmParam.put("WFName", wwp.WFName);
						hmParam.put("FlowTrace", obj.getFieldContent() + ";" + FirstDocUNID);
						hmParam.put("roleid", obj.getRoleid());
						wt.wfTrackNextNodeRecordInitialize(InstanceID, FirstDocUNID, hmParam, cn);
					}
					//记录当前在调用子流程节点信息 
					EVO vo = new EVO();
					vo.setInstanceID(InstanceID);
					vo.setNodeID(obj.getNextNodeID());
					vo.setNodeName(NodeName);
					vo.setCurrentUserID(obj.getCurrentUserID());
					vo.setNextNodeUser("-");
					vo.setTip("开始调用子流程处理，主流程被挂起.");
					vo.setOrgid(orgid);
					wt.wfTrackUpdateNodeReord(vo, cn);
					return bResult;
				}
			}
			return bResult;
		} catch (Exception e) {
			WfLog.runtimeException(this, "initializeNextNodeMulti", e);
			bResult = false;
			throw e;
		}
	}
}
