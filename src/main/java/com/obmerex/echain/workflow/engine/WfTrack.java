/*
 * Records and reads the tracking data of workflow instances through DbControl. Each instance has
 * one main row in wf_main_record, one row per node in wf_node_record, and one entry per user
 * action in wf_node_action_record. The write methods take the caller's Connection, log any
 * exception and rethrow it. Node rows must exist before wfTrackUpdateNodeReord runs, because it
 * reads roleid from them. wfTrackWholeRecordEnd copies an instance's live rows into the END tables
 * and then deletes them. The read methods open and free their own connection, swallow errors, and
 * fall back to the END tables when the live main row is gone.
 */
package com.obmerex.echain.workflow.engine;

import com.obmerex.echain.db.DbControl;
import com.obmerex.echain.log.WfLog;
import com.obmerex.echain.util.DatetimeUtils;
import com.obmerex.echain.util.Field;
import com.obmerex.echain.util.StringUtils;
import com.obmerex.echain.util.UNIDProducer;
import com.obmerex.echain.workflow.cache.WFCache;
import com.obmerex.echain.workflow.model.VO_wf_node_property;
import com.obmerex.echain.workflow.model.VO_wf_whole_property;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * Has no instance fields, so the single instance reached through getInstance keeps no state
 * between calls. Each method works only on its arguments, the database, and the shared DbControl,
 * OrgClass and WFCache singletons.
 */
public class WfTrack {

	/**
	 * <p>
	 * 单例模式
	 */
	private static WfTrack _instance = new WfTrack();

	// 构造函数部分
	private WfTrack() {

	}

	/**
	 * <p>
	 * 获取当前对象实例
	 * 
	 * @return WfTrack 当前对象实例
	 */
	public static WfTrack getInstance() {
		// Returns the same object on every call. It is created when the class loads, and because
		// it has no fields, sharing it across callers needs no locking here.
		return _instance;
	}

	/**
	 * <p>
	 * 初始化跟踪记录
	 * 
	 * @param vo
	 *            : 流程引擎实体对象
	 * @param wwp
	 *            : 流程属性对象
	 * @param cn
	 *            : 数据库连接对象
	 * @return : 流程的计划结束时间
	 */
	public String wfTrackInitializeUNID(EVO vo, VO_wf_whole_property wwp,
			Connection cn) throws Exception {
		// Builds one wf_main_record row for a new instance and inserts it on the caller's
		// connection. Returns the plan end time it chose, or "" when none applies. WFStatus and
		// WFType both start at "0", and the counters WFTimelimitRepeatTimes and CostTimes start at
		// "0".
		String InstanceID = vo.getInstanceID();
		String orgid = vo.getOrgid();
		// Stays "" unless a branch below sets it. Whatever it ends up as is stored in both
		// WFNotificationTime and WFPlanEndTime and returned.
		String WFPlanEndTime = "";
		DbControl db = DbControl.getInstance();

		// Any failure, including one from OrgClass or from the insert, is logged and rethrown
		// unchanged, so the caller decides what becomes of the connection's work.
		try {
			String nowtime = DatetimeUtils.getNowDateTimeString();
			OrgClass orgclass = OrgClass.getInstance();
			Vector vecFields = new Vector();

			// Values are gathered as Field name/value pairs that doInsert turns into one row. The
			// customer fields are added only when non-empty; otherwise those columns are left to
			// the table.
			vecFields.addElement(new Field("InstanceID", InstanceID));
			vecFields.addElement(new Field("bizseqno", vo.getBizseqno()));
			if (vo.getCustID() != null && vo.getCustID().length() > 0)
				vecFields.addElement(new Field("custID", vo.getCustID()));
			if (vo.getCustName() != null && vo.getCustName().length() > 0)
				vecFields.addElement(new Field("custName", vo.getCustName()));
			vecFields.addElement(new Field("WFStartTime", nowtime));
			vecFields.addElement(new Field("WFStatus", "0"));
			vecFields.addElement(new Field("WFType", "0"));
			vecFields.addElement(new Field("WFID", wwp.WFID));
			// Text names go through StringUtils.gb2iso before storage. The read methods below pass
			// the same columns through StringUtils.iso2gb, so the two conversions must stay
			// paired.
			vecFields.addElement(new Field("WFName", StringUtils
					.gb2iso(wwp.WFName)));
			vecFields.addElement(new Field("WFSign", wwp.WFSign));
			vecFields.addElement(new Field("AppName", StringUtils
					.gb2iso(wwp.WFAppName)));
			vecFields.addElement(new Field("AppID", wwp.WFAppID));
			// The admin and reader lists are stored after conversion by
			// OrgClass.convertPersonsList_str within this orgid, not as they appear in wwp.
			vecFields.addElement(new Field("WFAdmin", orgclass
					.convertPersonsList_str(orgid, wwp.WFAdmin, cn)));
			vecFields.addElement(new Field("WFReaders", orgclass
					.convertPersonsList_str(orgid, wwp.WFReaders, cn)));
			vecFields.addElement(new Field("WFAgent", wwp.WFAgent));
			vecFields.addElement(new Field("WFChange", wwp.WFChange));
			vecFields.addElement(new Field("WFAgain", wwp.WFAgain));
			vecFields.addElement(new Field("WFRecall", wwp.WFRecall));
			vecFields.addElement(new Field("WFReturnBack", wwp.WFReturnBack));
			vecFields.addElement(new Field("WFHangup", wwp.WFHangup));
			vecFields.addElement(new Field("WFWake", wwp.WFWake));
			vecFields.addElement(new Field("WFJump", wwp.WFJump));

			// A caller-supplied plan end time longer than one character wins. If it is exactly 19
			// characters it is stored as given; otherwise it is an offset added to nowtime by
			// convertDateTimeString with "after". Without a usable caller value, a time is
			// computed only when WFTimelimitNotification is "1".
			if (vo.getWFPlanEndTime() != null
					&& vo.getWFPlanEndTime().length() > 1) {
				if (vo.getWFPlanEndTime().length() == 19) {
					WFPlanEndTime = vo.getWFPlanEndTime();
				} else {
					WFPlanEndTime = DatetimeUtils.convertDateTimeString(nowtime,
							vo.getWFPlanEndTime(), "after");
				}
			} else {
				if (wwp.WFTimelimitNotification != null
						&& wwp.WFTimelimitNotification.equals("1")) {
					String WFDurationTime = "";
					// A missing or empty WFDurationTime falls back to the fixed "D10", so an
					// enabled notification always gets an offset from now.
					if (wwp.WFDurationTime != null
							&& !wwp.WFDurationTime.equals("")) {
						WFDurationTime = wwp.WFDurationTime;
					} else {
						WFDurationTime = "D10";
					}
					WFPlanEndTime = DatetimeUtils.convertDateTimeString(nowtime,
							WFDurationTime, "after");
				}
			}
			// The notification time starts out equal to the plan end time.
			// updateWFTrackWholeRecord can later move it on its own.
			vecFields.addElement(new Field("WFNotificationTime", WFPlanEndTime));
			vecFields.addElement(new Field("WFPlanEndTime", WFPlanEndTime));
			vecFields.addElement(new Field("WFTimelimitRepeat",
					wwp.WFTimelimitRepeat));
			vecFields.addElement(new Field("WFTimelimitRepeatTimes", "0"));
			vecFields.addElement(new Field("overduetreat", wwp.overduetreat));
			vecFields.addElement(new Field("orgid", orgid));
			vecFields.addElement(new Field("CostTimes", "0"));
			vecFields.addElement(new Field("sysid", vo.getSysid()));
			// The insert runs only after every value has been computed, so a failure in OrgClass
			// or in the date conversion means this method writes no row at all.
			db.doInsert("wf_main_record", vecFields, cn);
		} catch (Exception e) {
			WfLog.runtimeException(this, "wfTrackInitializeUNID", e);
			throw e;
		}

		return WFPlanEndTime;
	}

	/**
	 * <p>
	 * 同步流程基本属性的修改
	 * 
	 * @param InstanceID
	 *            : 流程实例ID
	 * @param wwp
	 *            : 流程属性对象
	 * @param cn
	 *            : 数据库连接对象
	 */
	public void updateWFTrackWholeRecord(String InstanceID,
			VO_wf_whole_property wwp, Connection cn) throws Exception {
		// Rewrites the editable properties of an existing main record, matched on InstanceID, from
		// a changed workflow definition. Here orgid is taken from wwp rather than from an engine
		// object.
		DbControl db = DbControl.getInstance();
		String orgid = wwp.orgid;
		try {
			OrgClass orgclass = OrgClass.getInstance();
			Vector vecData = new Vector();

			vecData.addElement(new Field("WFName", StringUtils
					.gb2iso(wwp.WFName)));
			vecData.addElement(new Field("WFID", wwp.WFID));
			vecData.addElement(new Field("AppName", StringUtils
					.gb2iso(wwp.WFAppName)));
			vecData.addElement(new Field("AppID", wwp.WFAppID));
			vecData.addElement(new Field("WFAdmin", orgclass
					.convertPersonsList_str(orgid, wwp.WFAdmin, cn)));
			vecData.addElement(new Field("WFReaders", orgclass
					.convertPersonsList_str(orgid, wwp.WFReaders, cn)));
			vecData.addElement(new Field("WFAgent", wwp.WFAgent));
			vecData.addElement(new Field("WFChange", wwp.WFChange));
			vecData.addElement(new Field("WFAgain", wwp.WFAgain));
			vecData.addElement(new Field("WFRecall", wwp.WFRecall));
			vecData.addElement(new Field("WFReturnBack", wwp.WFReturnBack));
			vecData.addElement(new Field("WFHangup", wwp.WFHangup));
			vecData.addElement(new Field("WFWake", wwp.WFWake));

			// 提醒机制
			if (wwp.WFTimelimitNotification != null
					&& wwp.WFTimelimitNotification.equals("1")) {
				// Inside the notification branch, a missing or empty WFDurationTime again falls
				// back to "D10". When the flag is not "1", the row keeps its current
				// WFNotificationTime and WFTimelimitRepeat.
				String WFDurationTime = "";
				if (wwp.WFDurationTime != null && !wwp.WFDurationTime.equals("")) {
					WFDurationTime = wwp.WFDurationTime;
				} else {
					WFDurationTime = "D10";
				}
				// The new notification time counts from the moment of this update, not from
				// WFStartTime. An instance edited long after it started gets now plus the
				// duration.
				String nowtime = DatetimeUtils.getNowDateTimeString();
				String WFNotificationTime = DatetimeUtils.convertDateTimeString(
						nowtime, WFDurationTime, "after");

				vecData.addElement(new Field("WFNotificationTime",
						WFNotificationTime));
				vecData.addElement(new Field("WFTimelimitRepeat",
						wwp.WFTimelimitRepeat));
			}

			vecData.addElement(new Field("orgid", orgid));

			// Every main row whose InstanceID equals the given text is changed. The ID is
			// concatenated directly into the condition string.
			db.doUpdate("wf_main_record", vecData, "InstanceID='" + InstanceID
					+ "'", cn);
		} catch (Exception e) {
			WfLog.runtimeException(this, "updateWFTrackWholeRecord", e);
			throw e;
		}
	}

	/**
	 * <p>
	 * 初始化自由流程实例的基本属性纪录
	 * 
	 * @param vo
	 *            : 流程引擎实体对象
	 * @param cn
	 *            : 数据库连接对象
	 */
	public void wfTrackInitializeUNIDForFreeRouter(EVO vo, Connection cn)
			throws Exception {
		// Creates the main record for a free-routing instance that has no workflow definition.
		// WFID is the literal "wffreerouter" and WFType is "1", where the defined-workflow path
		// writes "0". The app ID doubles as app name, the current user is both admin and reader,
		// and every permission flag is "0".
		String InstanceID = vo.getInstanceID();
		String AppID = vo.getAppID();
		String CurrentUserID = vo.getCurrentUserID();
		DbControl db = DbControl.getInstance();

		try {
			Vector vecData = new Vector();
			vecData.addElement(new Field("InstanceID", InstanceID));
			vecData.addElement(new Field("WFStartTime", DatetimeUtils
					.getNowDateTimeString()));
			vecData.addElement(new Field("WFStatus", "0"));
			vecData.addElement(new Field("WFType", "1"));
			vecData.addElement(new Field("WFID", "wffreerouter"));
			vecData.addElement(new Field("WFName", "自由流程"));
			vecData.addElement(new Field("AppName", AppID));
			vecData.addElement(new Field("AppID", AppID));
			vecData.addElement(new Field("WFAdmin", CurrentUserID));
			vecData.addElement(new Field("WFReaders", CurrentUserID));
			vecData.addElement(new Field("WFAgent", "0"));
			vecData.addElement(new Field("WFChange", "0"));
			vecData.addElement(new Field("WFAgain", "0"));
			vecData.addElement(new Field("WFRecall", "0"));
			vecData.addElement(new Field("WFReturnBack", "0"));
			vecData.addElement(new Field("WFHangup", "0"));
			vecData.addElement(new Field("WFJump", "0"));
			vecData.addElement(new Field("WFWake", "0"));

			// Unlike wfTrackInitializeUNID, no plan end time, notification or cost columns are
			// written and nothing is returned.
			db.doInsert("wf_main_record", vecData, cn);
		} catch (Exception e) {
			WfLog.runtimeException(this, "wfTrackInitializeUNIDForFreeRouter",
					e);
			throw e;
		}
	}

	/**
	 * <p>
	 * 初始化跟踪记录(第一节点)
	 * 
	 * @param vo
	 *            : 流程引擎实体对象
	 * @param wwp
	 *            : 流程属性对象
	 * @param wnp
	 *            : 节点属性对象
	 * @param cn
	 *            : 数据库连接对象
	 */
	public void wfTrackInitializeFirstUNID(EVO vo, VO_wf_whole_property wwp,
			VO_wf_node_property wnp, Connection cn) throws Exception {
		// Inserts the row for an instance's first node. NodeNumber is "1", status is "0", and
		// start, count and accept times all hold the same now. PrevNodeName is the marker
		// "WFBEGIN".
		String CurrentUserID = vo.getCurrentUserID();
		DbControl db = DbControl.getInstance();

		try {
			String nowtime = DatetimeUtils.getNowDateTimeString();
			Vector vecFields = new Vector();

			vecFields.addElement(new Field("InstanceID", vo.getInstanceID()));
			vecFields.addElement(new Field("WFID", wwp.WFID));
			vecFields.addElement(new Field("WFName", StringUtils
					.gb2iso(wwp.WFName)));
			vecFields.addElement(new Field("NodeID", wnp.NodeID));
			vecFields.addElement(new Field("NodeName", StringUtils
					.gb2iso(wnp.NodeName)));
			vecFields.addElement(new Field("NodeNumber", "1"));
			vecFields.addElement(new Field("NodeStartTime", nowtime));
			// wfTrackNodeRecordEnd adds elapsed time to CostTimes measured from CountTime, so
			// every new node row sets it.
			vecFields.addElement(new Field("CountTime", nowtime));
			vecFields.addElement(new Field("NodeAcceptTime", nowtime));
			vecFields.addElement(new Field("NodeStatus", "0"));
			vecFields.addElement(new Field("PrevNodeName", "WFBEGIN"));
			// CurrentNodeUsers is kept as a ';'-terminated list even for one user, so user "u1" is
			// stored as "u1;". wfTrackNextNodeRecordInitialize writes the column the same way.
			vecFields.addElement(new Field("CurrentNodeUsers", CurrentUserID
					+ ";"));
			vecFields.addElement(new Field("CurrentNodeUser", CurrentUserID));
			vecFields.addElement(new Field("CurrentNodeProcessors", ""));
			vecFields.addElement(new Field("originalusers", ""));
			vecFields.addElement(new Field("PreProcessorList", ""));
			vecFields.addElement(new Field("NodeUserModifyType", "0"));
			vecFields.addElement(new Field("NodeMulteit", "0"));
			// NodeWeigh is copied from the node definition as text via String.valueOf.
			vecFields.addElement(new Field("NodeWeigh", String
					.valueOf(wnp.NodeWeigh)));
			db.doInsert("wf_node_record", vecFields, cn);
		} catch (Exception e) {
			WfLog.runtimeException(this, "wfTrackInitializeFirstUNID", e);
			throw e;
		}
	}

	/**
	 * <p>
	 * 初始化流程第一个节点纪录的流程属性记录
	 * 
	 * @param InstanceID
	 *            : 流程实例ID
	 * @param wwp
	 *            : 流程属性对象
	 * @param cn
	 *            : 数据库连接对象
	 */
	public String updateWFTrackFirstNodeRecord(String InstanceID,
			VO_wf_whole_property wwp, Connection cn) throws Exception {
		// Repoints the placeholder node row of this instance, the one whose NodeID is the literal
		// "NullWF", at workflow wwp.WFID. If no such row exists, the update matches no rows and
		// the ID is still returned.
		String WFFirstNodeDocID = "";
		DbControl db = DbControl.getInstance();
		try {
			Vector vecFields = new Vector();
			vecFields.addElement(new Field("WFName", wwp.WFName));
			vecFields.addElement(new Field("WFID", wwp.WFID));
			// Fetched first so that the same value is written as NodeID and handed back to the
			// caller.
			WFFirstNodeDocID = WfEngine.getFirstDocUNID(wwp.WFID);
			vecFields.addElement(new Field("NodeName", "已设定流程"));
			vecFields.addElement(new Field("NodeID", WFFirstNodeDocID));
			// NodeNumber is "0" here, unlike the "1" written for a freshly started node.
			vecFields.addElement(new Field("NodeNumber", "0"));
			vecFields.addElement(new Field("NodeUserModifyType", "0"));
			vecFields.addElement(new Field("NodeMulteit", "0"));
			db.doUpdate("wf_node_record", vecFields, "InstanceID='"
					+ InstanceID + "' and NodeID='NullWF'", cn);
		} catch (Exception e) {
			WfLog.runtimeException(this, "updateWFTrackNodeRecord", e);
			throw e;
		}
		return WFFirstNodeDocID;
	}

	/**
	 * <p>
	 * 记录新产生的节点（下一办理节点 ）
	 * 
	 * @param InstanceID
	 *            : 流程实例ID
	 * @param NodeID
	 *            : 当前节点ID
	 * @param hmParam
	 *            : 参数集合
	 * @param cn
	 *            : 数据库连接对象
	 * @return : 包含 NodeNumber 的集合
	 */
	public HashMap wfTrackNextNodeRecordInitialize(String InstanceID,
			String NodeID, HashMap hmParam, Connection cn) throws Exception {
		// Records arrival at node NodeID. If the flow trace shows a repeat and a row already
		// exists, that row is reset and its NodeNumber incremented; otherwise a new row is
		// inserted with NodeNumber "1". The returned map holds only "NodeNumber".
		String SqlStr = "";
		HashMap hm = new HashMap();
		// Starts at "1" and is replaced only in the revisit branch, so any insert reports "1".
		String NodeNumber = "1";
		String NodePlanEndTime = (String) hmParam.get("NodePlanEndTime");
		DbControl db = DbControl.getInstance();

		try {
			Vector vecFields = new Vector();

			String WFID = (String) hmParam.get("WFID");
			String WFName = (String) hmParam.get("WFName");
			String FlowTrace = (String) hmParam.get("FlowTrace");
			// 传入的角色ID可能带有前缀 R.，在此去掉
			String roleid = (String) hmParam.get("roleid");
			// Strips one leading "R.", so "R.approver" becomes "approver". A null stays null here,
			// which lets the revisit branch skip the column.
			roleid = roleid == null ? null : roleid.startsWith("R.") ? roleid
					.substring(2) : roleid;

			String nowtime = DatetimeUtils.getNowDateTimeString();
			// The node's repeat and efficiency settings, notification flag and NodeWeigh all come
			// from the cached node definition, so NodeID must be known to WFCache.
			VO_wf_node_property wnp = WFCache.getInstance().getNodeProperty(NodeID);
			// Set only after the revisit update has run. While it is false the insert branch runs,
			// which also covers a repeated node whose earlier row is missing.
			boolean isTreat = false;

			// A revisit is assumed when StringUtils.getElementsNUM returns more than 1 for NodeID
			// within the ';'-separated FlowTrace.
			if (StringUtils.getElementsNUM(FlowTrace, NodeID, ";") > 1) {
				SqlStr = "select NodeNumber from wf_node_record where InstanceID='"
						+ InstanceID + "' and NodeID='" + NodeID + "'";
				Vector vecData = db.performQuery(SqlStr, cn);
				if (vecData != null && vecData.size() > 0) {
					Vector vecRow = (Vector) vecData.elementAt(0);
					NodeNumber = (String) vecRow.elementAt(0);
					// A stored NodeNumber of "2" becomes "3"; that value is written back and also
					// returned. A non-numeric stored value makes parseInt throw, which is logged
					// and rethrown.
					int kk = Integer.parseInt(NodeNumber);
					kk++;
					NodeNumber = String.valueOf(kk);
					vecFields.addElement(new Field("NodeNumber", NodeNumber));
					// The reset clears NodeEndTime, restarts CountTime at now and sets NodeStatus
					// back to "0". NodeStartTime and CostTimes are not touched, so cost
					// accumulated on earlier visits is kept and later visits add to it.
					vecFields.addElement(new Field("NodeEndTime", ""));
					vecFields.addElement(new Field("CountTime", nowtime));
					vecFields.addElement(new Field("NodeStatus", "0"));
					vecFields.addElement(new Field("CurrentNodeUsers",
							(String) hmParam.get("CurrentNodeUsers") + ";"));
					vecFields.addElement(new Field("CurrentNodeUser",
							(String) hmParam.get("CurrentNodeUser")));
					vecFields.addElement(new Field("originalusers",
							(String) hmParam.get("originalusers")));
					vecFields.addElement(new Field("PreProcessorList",
							(String) hmParam.get("PreProcessorList")));

					// Missing or empty repeat and efficiency settings fall back to the fixed "D1".
					// The insert branch below applies the same rule.
					String NodeTimelimitRepeat = "";
					if (wnp.NodeTimelimitRepeat != null
							&& !wnp.NodeTimelimitRepeat.equals("")) {
						NodeTimelimitRepeat = wnp.NodeTimelimitRepeat;
					} else {
						NodeTimelimitRepeat = "D1";
					}
					String NodeTimelimitEfficient = "";
					String NodeNotificationTime = "";
					if (wnp.NodeTimelimitEfficient != null
							&& !wnp.NodeTimelimitEfficient.equals("")) {
						NodeTimelimitEfficient = wnp.NodeTimelimitEfficient;
					} else {
						NodeTimelimitEfficient = "D1";
					}
					String NextNodePlanEndTime = (String) hmParam
							.get("NextNodePlanEndTime");
					// A NextNodePlanEndTime of exactly 19 characters is used as is, and any other
					// non-empty value is an offset added to now with "after". With none, the
					// efficiency offset is taken back from NodePlanEndTime with "before". The
					// result feeds both NodeNotificationTime and NodeNextNotificationTime, and
					// NodeDurationRepeatTimes restarts at "0".
					if (NextNodePlanEndTime != null
							&& !NextNodePlanEndTime.equals("")) {
						if (NextNodePlanEndTime.length() == 19) {
							NodeNotificationTime = NextNodePlanEndTime;
						} else {
							NodeNotificationTime = DatetimeUtils
									.convertDateTimeString(nowtime,
											NextNodePlanEndTime, "after");
						}
					} else {
						NodeNotificationTime = DatetimeUtils
								.convertDateTimeString(NodePlanEndTime,
										NodeTimelimitEfficient, "before");
					}

					vecFields.addElement(new Field("NodeTimelimitNotification",
							wnp.NodeTimelimitNotification));
					vecFields.addElement(new Field("NodePlanEndTime",
							NodePlanEndTime));
					vecFields.addElement(new Field("NodeNotificationTime",
							NodeNotificationTime));
					vecFields.addElement(new Field(
							"NodeDurationRepeatTimes", "0"));
					vecFields.addElement(new Field("NodeTimelimitRepeat",
							NodeTimelimitRepeat));
					vecFields.addElement(new Field("NodeNextNotificationTime",
							NodeNotificationTime));
					// roleid is written only when non-blank, so a revisit without a role keeps the
					// role already stored on the row.
					if (roleid != null && roleid.trim().length() != 0)
						vecFields.addElement(new Field("roleid", roleid == null ? ""
								: roleid));
					// The update matches on InstanceID and NodeID, the same pair the NodeNumber
					// query used.
					db.doUpdate("wf_node_record", vecFields, "InstanceID='"
							+ InstanceID + "' and NodeID='" + NodeID + "'", cn);
					isTreat = true;
				}
			}

			// Insert path for a first visit. NodeStatus, PreNodeName (stored as PrevNodeName),
			// NodeUserModifyType, originalusers and PreProcessorList are taken straight from
			// hmParam.
			if (!isTreat) {
				vecFields.addElement(new Field("InstanceID", InstanceID));
				vecFields.addElement(new Field("WFID", WFID));
				vecFields.addElement(new Field("WFName", WFName));
				vecFields.addElement(new Field("NodeID", NodeID));
				vecFields.addElement(new Field("NodeName", StringUtils
						.gb2iso((String) hmParam.get("NodeName"))));
				vecFields.addElement(new Field("NodeNumber", "1"));
				vecFields.addElement(new Field("NodeStartTime", nowtime));
				vecFields.addElement(new Field("CountTime", nowtime));
				vecFields.addElement(new Field("NodeStatus", (String) hmParam
						.get("NodeStatus")));
				vecFields.addElement(new Field("PrevNodeName", (String) hmParam
						.get("PreNodeName")));
				vecFields.addElement(new Field("NodeUserModifyType",
						(String) hmParam.get("NodeUserModifyType")));
				vecFields.addElement(new Field("CurrentNodeUsers",
						(String) hmParam.get("CurrentNodeUsers") + ";"));
				// CurrentNodeUser is written only when the supplied value has no ';', meaning a
				// single user. A list such as "u1;u2" leaves the column unset. The toString call
				// requires the key to be present in hmParam.
				if (hmParam.get("CurrentNodeUser").toString().indexOf(";") == -1)
					vecFields.addElement(new Field("CurrentNodeUser",
							(String) hmParam.get("CurrentNodeUser")));
				vecFields.addElement(new Field("CurrentNodeProcessors", ""));
				vecFields.addElement(new Field("originalusers", (String) hmParam
						.get("originalusers")));
				vecFields.addElement(new Field("PreProcessorList",
						(String) hmParam.get("PreProcessorList")));

				// NodeMulteit is "0" only when IsLastUser is "1". A missing IsLastUser gives "1".
				String IsLastUser = (String) hmParam.get("IsLastUser");
				if (IsLastUser != null && IsLastUser.equals("1")) {
					vecFields.addElement(new Field("NodeMulteit", "0"));
				} else {
					vecFields.addElement(new Field("NodeMulteit", "1"));
				}

				String NodeTimelimitRepeat = "";
				if (wnp.NodeTimelimitRepeat != null
						&& !wnp.NodeTimelimitRepeat.equals("")) {
					NodeTimelimitRepeat = wnp.NodeTimelimitRepeat;
				} else {
					NodeTimelimitRepeat = "D1";
				}
				String NodeTimelimitEfficient = "";
				String NodeNotificationTime = "";
				if (wnp.NodeTimelimitEfficient != null
						&& !wnp.NodeTimelimitEfficient.equals("")) {
					NodeTimelimitEfficient = wnp.NodeTimelimitEfficient;
				} else {
					NodeTimelimitEfficient = "D1";
				}
				String NextNodePlanEndTime = (String) hmParam
						.get("NextNodePlanEndTime");
				if (NextNodePlanEndTime != null
						&& !NextNodePlanEndTime.equals("")) {
					if (NextNodePlanEndTime.length() == 19) {
						NodeNotificationTime = NextNodePlanEndTime;
					} else {
						NodeNotificationTime = DatetimeUtils
								.convertDateTimeString(nowtime,
										NextNodePlanEndTime, "after");
					}
				} else {
					NodeNotificationTime = DatetimeUtils
							.convertDateTimeString(NodePlanEndTime,
									NodeTimelimitEfficient, "before");
				}

				vecFields.addElement(new Field("NodeTimelimitNotification",
						wnp.NodeTimelimitNotification));
				vecFields.addElement(new Field("NodePlanEndTime", NodePlanEndTime));
				vecFields.addElement(new Field("NodeNotificationTime",
						NodeNotificationTime));
				vecFields.addElement(new Field("NodeDurationRepeatTimes", "0"));
				vecFields.addElement(new Field("NodeTimelimitRepeat",
						NodeTimelimitRepeat));
				vecFields.addElement(new Field("NodeNextNotificationTime",
						NodeNotificationTime));
				vecFields.addElement(new Field("NodeWeigh", String
						.valueOf(wnp.NodeWeigh)));
				// orgid is written only when nodeorgid is non-empty; otherwise the column is left
				// to the table.
				if (hmParam.get("nodeorgid") != null
						&& hmParam.get("nodeorgid").toString().length() > 0) {
					vecFields.addElement(new Field("orgid", hmParam.get("nodeorgid").toString()));
				}
				// On insert a null roleid becomes "", so the roleid column is always written.
				roleid = roleid == null ? "" : roleid.startsWith("R.") ? roleid
						.substring(2) : roleid;
				vecFields.addElement(new Field("roleid", roleid));
				db.doInsert("wf_node_record", vecFields, cn);
			}
		} catch (Exception e) {
			WfLog.runtimeException(this, "wfTrackNextNodeRecordINitialize", e);
			throw e;
		}
		// Reached only on success, since failures are rethrown.
		hm.put("NodeNumber", NodeNumber);
		return hm;
	}

	/**
	 * <p>
	 * 新产生的流程初始化第一个节点纪录
	 * 
	 * @param vo
	 *            : 流程引擎实体对象
	 * @param cn
	 *            : 数据库连接对象
	 */
	public void wfTrackNextNodeRecordInitializeForFreeRouter(EVO vo,
			Connection cn) throws Exception {
		// The next handler defaults to the current user when NextNodeUser is null or empty. For
		// example, current user "u1" with no next user gives CurrentNodeUsers "u1;",
		// CurrentNodeUser "u1" and originalusers "u1".
		String NextNodeUserID = (vo.getNextNodeUser() != null && !vo
				.getNextNodeUser().equals("")) ? vo.getNextNodeUser() : vo
				.getCurrentUserID();
		DbControl db = DbControl.getInstance();

		try {
			String nowtime = DatetimeUtils.getNowDateTimeString();
			Vector vecFields = new Vector();
			// Writes a free-routing node row with fixed literal names, NodeNumber "1", status "0"
			// and PreProcessorList "wffreerouter". No timing or weight columns are written, and
			// NodeID comes from the engine object.
			vecFields.addElement(new Field("InstanceID", vo.getInstanceID()));
			vecFields.addElement(new Field("WFName", "自由流程"));
			vecFields.addElement(new Field("WFID", "wffreerouter"));
			vecFields.addElement(new Field("NodeName", "自由流程"));
			vecFields.addElement(new Field("NodeID", vo.getNodeID()));
			vecFields.addElement(new Field("NodeNumber", "1"));
			vecFields.addElement(new Field("NodeStartTime", nowtime));
			vecFields.addElement(new Field("CountTime", nowtime));
			vecFields.addElement(new Field("NodeStatus", "0"));
			vecFields.addElement(new Field("PrevNodeName", "自由流程"));
			vecFields.addElement(new Field("NodeUserModifyType", "0"));
			vecFields.addElement(new Field("CurrentNodeUsers",
					NextNodeUserID + ";"));
			vecFields
					.addElement(new Field("CurrentNodeUser", NextNodeUserID));
			vecFields.addElement(new Field("CurrentNodeProcessors", ""));
			vecFields.addElement(new Field("originalusers", NextNodeUserID));
			vecFields.addElement(new Field("PreProcessorList", "wffreerouter"));
			vecFields.addElement(new Field("NodeMulteit", "0"));
			db.doInsert("wf_node_record", vecFields, cn);
		} catch (Exception e) {
			WfLog.runtimeException(this,
					"wfTrackNextNodeRecordInitializeForFreeRouter", e);
			throw e;
		}
	}

	/**
	 * <p>
	 * 控制节点直接通过被调用
	 * 
	 * @param InstanceID
	 *            : 流程实例ID号
	 * @param NodeID
	 *            : 当前节点ID号
	 * @param cn
	 *            : 数据库连接对象
	 * @param orgid
	 *            : 机构ID
	 */
	public void wfTrackControlNodeRecord(String InstanceID, String NodeID,
			Connection cn, String orgid) throws Exception {
		// Handles a control node that passes straight through. It inserts a node row that is
		// already finished, with status "1" and start, end, count and accept times all equal to
		// now. It then logs an action as user "admin" with a fixed tip text.
		DbControl db = DbControl.getInstance();

		try {
			VO_wf_node_property wnp = WFCache.getInstance().getNodeProperty(NodeID);
			String WFID = wnp.WFID;
			String NodeName = wnp.NodeName;

			Vector vecFields = new Vector();
			vecFields.addElement(new Field("InstanceID", InstanceID));
			vecFields.addElement(new Field("WFID", WFID));
			vecFields.addElement(new Field("NodeName", NodeName));
			vecFields.addElement(new Field("NodeID", NodeID));
			vecFields.addElement(new Field("NodeNumber", "1"));

			String nowtime = DatetimeUtils.getNowDateTimeString();
			vecFields.addElement(new Field("NodeStartTime", nowtime));
			vecFields.addElement(new Field("NodeEndTime", nowtime));
			vecFields.addElement(new Field("CountTime", nowtime));
			vecFields.addElement(new Field("NodeAcceptTime", nowtime));
			vecFields.addElement(new Field("NodeStatus", "1"));
			vecFields.addElement(new Field("NodeMulteit", "0"));
			vecFields.addElement(new Field("NodeUserModifyType", "1"));
			vecFields.addElement(new Field("NodeWeigh", String
					.valueOf(wnp.NodeWeigh)));

			// The insert must precede wfTrackUpdateNodeReord, because that method reads roleid
			// from this instance's row for the node and throws when it finds none.
			db.doInsert("wf_node_record", vecFields, cn);

			// A fresh engine object carries only what the action log needs. Route and next-node
			// fields are not set, so those columns get whatever EVO's getters return for an unset
			// object.
			EVO vo = new EVO();
			vo.setInstanceID(InstanceID);
			vo.setNodeID(NodeID);
			vo.setNodeName(NodeName);
			vo.setCurrentUserID("admin");
			vo.setNextNodeUser("admin");
			vo.setTip("自动提交当前节点办理");
			vo.setOrgid(orgid);

			wfTrackUpdateNodeReord(vo, cn);
		} catch (Exception e) {
			WfLog.runtimeException(this, "wfTrackControlNodeRecord", e);
			throw e;
		}
	}

	/**
	 * <p>
	 * 更新节点互动记录
	 * 
	 * @param vo
	 *            : 流程引擎实体对象
	 * @param cn
	 *            : 数据库连接对象
	 * @return : 办理结果
	 */
	public boolean wfTrackUpdateNodeReord(EVO vo, Connection cn)
			throws Exception {
		// Appends one wf_node_action_record entry for what a user did at a node: a readable
		// ActionName, the route, and the next node and user. Returns true on success. On failure
		// it logs and rethrows, so false never actually reaches a caller.
		boolean result = false;
		String PersonName = vo.getCurrentUserID();
		String SendTo = vo.getNextNodeUser();
		String ActionDetail = vo.getTip();
		String orgid = vo.getOrgid();
		String originaler = vo.getOriginalUser();
		DbControl db = DbControl.getInstance();
		UNIDProducer unid = new UNIDProducer();
		OrgClass orgclass = OrgClass.getInstance();

		try {
			String ActionName = "";
			String ActTime = DatetimeUtils.getNowDateTimeString();
			// ActionName reads "<user name> 于 <time> <tip>;", then the next node name when one is
			// set, then the next user's name. When an original user is present, that user's name
			// is given with the actual recipient named in parentheses as agent.
			ActionName = orgclass.getUserNameByUserID(PersonName, cn) + " 于 "
					+ ActTime + " " + ActionDetail + ";";

			if (vo.getNextNodeName() != null && !vo.getNextNodeName().equals("")) {
				ActionName += "下一办理环节：" + vo.getNextNodeName() + ";";
			}

			if (originaler != null && !originaler.equals("")) {
				ActionName += "提交下一办理人：" + orgclass.getUserNameByUserID(originaler, cn) + "(代办人：" + orgclass.getUserNameByUserID(SendTo, cn)
						+ ");";
			} else {
				ActionName += "提交下一办理人："
						+ orgclass.getUserNameByUserID(SendTo, cn) + ";";
			}

			// Caps the text at 300 characters. A 320-character text becomes its first 295
			// characters plus "...", 298 in all, while a text of exactly 300 is kept. The cap
			// applies before gb2iso conversion.
			if (ActionName.length() > 300) {
				ActionName = ActionName.substring(0, 295) + "...";
			}

			// An empty NodeName on the engine object is filled from the cached node definition.
			String NodeName = vo.getNodeName();
			if (NodeName == null || NodeName.equals("")) {
				VO_wf_node_property wnp = WFCache.getInstance().getNodeProperty(vo.getNodeID());
				NodeName = wnp.NodeName;
			}
			
			// The role comes from the node row, not from the engine object, so that row must
			// already exist. If several rows match, the first row returned is used.
			String strSql = "select roleid from wf_node_record where instanceid='" + vo.getInstanceID() + "' and nodeid='" + vo.getNodeID()+ "' ";
			Vector vec = db.performQuery(strSql, cn);
			Vector rowVec = (Vector)vec.elementAt(0);
			String roleid = (String)rowVec.elementAt(0);

			Vector vecFields = new Vector();
			// Each entry gets a fresh key from a new UNIDProducer.
			vecFields.addElement(new Field("NodeActionID", unid.getUNID()));
			vecFields.addElement(new Field("InstanceID", vo.getInstanceID()));
			vecFields.addElement(new Field("NodeID", vo.getNodeID()));
			vecFields.addElement(new Field("NodeName", NodeName));
			vecFields.addElement(new Field("TransActor", PersonName));
			vecFields.addElement(new Field("ActTime", ActTime));
			vecFields.addElement(new Field("ActionName", StringUtils
					.gb2iso(ActionName)));
			vecFields.addElement(new Field("SendTo", SendTo));
			vecFields.addElement(new Field("RouteID", vo.getFieldID()));
			vecFields.addElement(new Field("RouteName", StringUtils
					.gb2iso(vo.getFieldName())));
			vecFields.addElement(new Field("NextNodeID", vo.getNextNodeID()));
			vecFields.addElement(new Field("NextNodeName", StringUtils
					.gb2iso(vo.getNextNodeName())));
			vecFields.addElement(new Field("orgid", orgid));
			// Strips a leading "R." and turns null into "", the same normalisation applied when
			// node rows are inserted.
			roleid = roleid == null ? "" : roleid.startsWith("R.") ? roleid.substring(2) : roleid;
			vecFields.addElement(new Field("roleid", roleid));
			db.doInsert("wf_node_action_record", vecFields, cn);
			result = true;
		} catch (Exception e) {
			result = false;
			WfLog.runtimeException(this, "wfTrackUpdateNodeReord", e);
			throw e;
		}
		return result;
	}

	/**
	 * <p>
	 * 更改节点状态为已办结
	 * 
	 * @param vo
	 *            : 流程引擎实体对象
	 * @param IsEnd
	 *            : 当前节点是否最后一人办理
	 * @param cn
	 *            : 数据库连接对象
	 * @return : 结果的处理结果
	 */
	public boolean wfTrackNodeRecordEnd(EVO vo, boolean IsEnd, Connection cn)
			throws Exception {
		// Closes the current user's part of a node. With IsEnd true, the end time is set, elapsed
		// time is added to CostTimes, and status becomes "1". With IsEnd false, only status "2",
		// the user and orgid change. Both branches then log an action through
		// wfTrackUpdateNodeReord.
		boolean result = false;
		String InstanceID = vo.getInstanceID();
		String NodeID = vo.getNodeID();
		DbControl db = DbControl.getInstance();

		try {
			if (IsEnd) {
				String nowtime = DatetimeUtils.getNowDateTimeString();

				// An accept time that is missing, "-", or not 19 characters long is replaced by
				// now.
				String NodeAcceptTime = (vo.getNodeAcceptTime() == null) ? nowtime
						: vo.getNodeAcceptTime().trim();
				if (NodeAcceptTime == null || NodeAcceptTime.equals("-")
						|| NodeAcceptTime.length() != 19) {
					NodeAcceptTime = nowtime;
				}

				Vector vecData = db.performQuery(
						"select NodeStartTime,CountTime,CostTimes from wf_node_record where InstanceID='"
								+ InstanceID + "' and NodeID='" + NodeID + "'",
						cn);
				Vector vecRow = (Vector) vecData.elementAt(0);
				int CostTimes = 0;
				// Elapsed time is added to the stored total, so a stored "30" plus a
				// countTimeByInt result of 15 stores "45". A null or empty stored value counts as
				// 0.
				if (vecRow.elementAt(2) != null
						&& vecRow.elementAt(2).toString().length() > 0) {
					CostTimes = Integer.parseInt((String) vecRow.elementAt(2));
				}
				String CountTime = (String) vecRow.elementAt(1);
				// CountTime is preferred because a revisit restarts it; when it is not 19
				// characters, NodeStartTime is used instead. When neither is usable, nothing is
				// added.
				if (CountTime == null || CountTime.length() != 19) {
					CountTime = (String) vecRow.elementAt(0);// CountTime 无效时改用节点开始时间
				}
				if (CountTime != null && CountTime.length() == 19) {
					CostTimes += DatetimeUtils.countTimeByInt(CountTime,
							nowtime);
				}

				Vector vecFields = new Vector();
				vecFields.addElement(new Field("NodeEndTime", nowtime));
				vecFields.addElement(new Field("NodeAcceptTime", NodeAcceptTime));
				vecFields.addElement(new Field("CostTimes", String
						.valueOf(CostTimes)));
				vecFields.addElement(new Field("NodeStatus", "1"));
				vecFields.addElement(new Field("CurrentNodeUser", vo
						.getCurrentUserID()));
				vecFields.addElement(new Field("orgid", vo.getOrgid()));

				// The status update runs before the action log, and both use the caller's
				// connection.
				db.doUpdate("wf_node_record", vecFields, "InstanceID='"
						+ InstanceID + "' and NodeID='" + NodeID + "'", cn);

				wfTrackUpdateNodeReord(vo, cn);
			} else {
				// Writing "-" changes the caller's engine object too, and the logged entry then
				// shows "-" as SendTo.
				vo.setNextNodeUser("-");

				Vector vecFields = new Vector();
				vecFields.addElement(new Field("NodeStatus", "2"));
				vecFields.addElement(new Field("CurrentNodeUser", vo.getCurrentUserID()));
				vecFields.addElement(new Field("orgid", vo.getOrgid()));

				db.doUpdate("wf_node_record", vecFields, "InstanceID='"
						+ InstanceID + "' and NodeID='" + NodeID + "'", cn);

				wfTrackUpdateNodeReord(vo, cn);
			}

		} catch (Exception e) {
			result = false;
			WfLog.runtimeException(this, "wfTrackNodeRecordEnd", e);
			throw e;
		}
		// Becomes true only when neither branch threw.
		result = true;
		return result;
	}

	/**
	 * <p>
	 * 对流程实例纪录进行归档
	 * 
	 * @param vo
	 *            : 流程引擎实体对象
	 * @param cn
	 *            : 数据库连接对象
	 * @return : 归档结果
	 */
	public boolean wfTrackWholeRecordEnd(EVO vo, Connection cn)
			throws Exception {
		// Archives a finished instance in a fixed order. It inserts a final node row, marks the
		// main record WFStatus "1" with end time and total cost, copies the main, node, action,
		// comment and comment_ext rows into their END tables, and then deletes the live rows.
		// Every step uses the caller's connection.
		DbControl db = DbControl.getInstance();
		Vector vecFields = new Vector();
		boolean Result = false;

		try {
			String nowtime = DatetimeUtils.getNowDateTimeString();

			vecFields.addElement(new Field("InstanceID", vo.getInstanceID()));
			vecFields.addElement(new Field("WFID", vo.getWFID()));
			vecFields.addElement(new Field("WFName", vo.getWFName()));
			// The final row's NodeID is the engine object's next node ID, and its CostTimes is
			// "0". It is inserted before the copies so it is archived with the other node rows.
			vecFields.addElement(new Field("NodeID", vo.getNextNodeID()));
			vecFields.addElement(new Field("NodeName", "结束"));
			vecFields.addElement(new Field("NodeNumber", "1"));
			vecFields.addElement(new Field("NodeStartTime", nowtime));
			vecFields.addElement(new Field("NodeEndTime", nowtime));
			vecFields.addElement(new Field("CountTime", nowtime));
			vecFields.addElement(new Field("NodeAcceptTime", nowtime));
			vecFields.addElement(new Field("CostTimes", "0"));
			vecFields.addElement(new Field("NodeStatus", "1"));
			vecFields.addElement(new Field("NodeUserModifyType", "1"));
			vecFields.addElement(new Field("CurrentNodeUsers", vo
					.getCurrentUserID()
					+ ";"));
			vecFields
					.addElement(new Field("CurrentNodeUser", vo.getCurrentUserID()));
			vecFields.addElement(new Field("CurrentNodeProcessors", ""));
			vecFields.addElement(new Field("NodeMulteit", "0"));
			vecFields.addElement(new Field("orgid", vo.getOrgid()));
			db.doInsert("wf_node_record", vecFields, cn);

			vecFields = new Vector();
			vecFields.addElement(new Field("WFStatus", "1"));
			vecFields.addElement(new Field("WFEndTime", nowtime));

			// Total cost runs from the main record's WFStartTime to now; a start time that is not
			// 19 characters leaves it at 0. The main row must exist, because the first row is read
			// without a size check.
			Vector vecData = db.performQuery(
					"select WFStartTime from wf_main_record where InstanceID='"
							+ vo.getInstanceID() + "'", cn);
			Vector vecRow = (Vector) vecData.elementAt(0);
			int CostTimes = 0;
			String WFStartTime = (String) vecRow.elementAt(0);
			if (WFStartTime != null && WFStartTime.length() == 19) {
				CostTimes = DatetimeUtils
						.countTimeByInt(WFStartTime, nowtime);
			}
			vecFields.addElement(new Field("CostTimes", String
					.valueOf(CostTimes)));
			db.doUpdate("wf_main_record", vecFields, "InstanceID='"
					+ vo.getInstanceID() + "'", cn);

			// These copies use insert ... select with explicit column lists, so only the listed
			// columns reach the END tables. wf_comment_ext is copied with select *, which needs
			// matching column layouts.
			String strSql = "insert into wf_main_recordEND(InstanceID,bizseqno,custID,custName,WFStartTime,WFEndTime,WFPlanEndTime,WFStatus,WFType,WFID,WFName,WFSign,"
							+ "AppID,AppName,WFAdmin,WFReaders,WFAgent,WFChange,WFAgain,WFRecall,WFReturnBack,WFHangup,WFWake,WFJump,orgid,depid,CostTimes,sysid) "
							+ "select InstanceID,bizseqno,custID,custName,WFStartTime,WFEndTime,WFPlanEndTime,WFStatus,WFType,WFID,WFName,WFSign,AppID,AppName,WFAdmin,"
							+ "WFReaders,WFAgent,WFChange,WFAgain,WFRecall,WFReturnBack,WFHangup,WFWake,WFJump,orgid,depid,CostTimes,sysid from wf_main_record where InstanceID='" + vo.getInstanceID() + "'";
			db.performSql(strSql, cn);

			strSql = "insert into wf_node_recordEND(InstanceID,WFID,WFName,NodeID,NodeName,NodeNumber,NodeStartTime,NodeEndTime,"
					+ "NodeAcceptTime,NodeStatus,NodePlanEndTime,CostTimes,CurrentNodeUsers,CurrentNodeUser,CurrentNodeProcessors,originalusers,NodeMulteit,NodeUserModifyType,NodeWeigh,orgid,roleid) "
					+ "select InstanceID,WFID,WFName,NodeID,NodeName,NodeNumber,NodeStartTime,NodeEndTime,NodeAcceptTime,NodeStatus,"
					+ "NodePlanEndTime,CostTimes,CurrentNodeUsers,CurrentNodeUser,CurrentNodeProcessors,originalusers,NodeMulteit,NodeUserModifyType,NodeWeigh,orgid,roleid from wf_node_record where InstanceID='" + vo.getInstanceID()+ "'";
			db.performSql(strSql, cn);

			strSql = "insert into wf_node_action_recordEND(NodeActionID,InstanceID,NodeID,NodeName,TransActor,ActTime,ActionName,SendTo,RouteID,"
					+ "RouteName,NextNodeID,NextNodeName,orgid,roleid) "
					+ "select NodeActionID,InstanceID,NodeID,NodeName,TransActor,ActTime,ActionName,SendTo,RouteID,RouteName,NextNodeID,NextNodeName,orgid,roleid from wf_node_action_record where InstanceID='" + vo.getInstanceID()+ "'";
			db.performSql(strSql, cn);

			strSql = "insert into wf_commentEND(commentID,InstanceID,NodeID,NodeName,userID,userName,appendRole,commentTime,commentType,commentLevel,commentSign,commentContent,orgid) "
					+ "select commentID,InstanceID,NodeID,NodeName,userID,userName,appendRole,commentTime,commentType,commentLevel,commentSign,commentContent,orgid from wf_comment where InstanceID='"
					+ vo.getInstanceID() + "'";
			db.performSql(strSql, cn);
			//意见表字段同步
			strSql = "insert into wf_comment_extEND select * from wf_comment_ext where InstanceID = '" + vo.getInstanceID() + "'";
			db.performSql(strSql, cn);
			// The deletes run only after every copy has succeeded, so a failed copy leaves the
			// live rows in place. Whether earlier inserts survive then depends on how the caller's
			// connection commits.
			strSql = "delete from wf_comment where InstanceID='" + vo.getInstanceID() + "'";
			db.performSql(strSql, cn);
			strSql = "delete from wf_node_action_record where InstanceID='" + vo.getInstanceID() + "'";
			db.performSql(strSql, cn);
			strSql = "delete from wf_node_record where InstanceID='" + vo.getInstanceID() + "'";
			db.performSql(strSql, cn);
			strSql = "delete from wf_main_record where InstanceID='" + vo.getInstanceID() + "'";
			db.performSql(strSql, cn);
			//意见表字段同步
			strSql = "delete from wf_comment_ext where InstanceID = '"+ vo.getInstanceID()+"'";
			db.performSql(strSql, cn);
			// Becomes true only after the last delete. On failure the exception propagates instead
			// of false being returned.
			Result = true;
		} catch (Exception e) {
			WfLog.runtimeException(this, "wfTrackWholeRecordEnd", e);
			throw e;
		}
		return Result;
	}

	/**
	 * <p>
	 * 获取提交办理纪录
	 * 
	 * @param vo
	 *            : 流程引擎实体对象
	 * @return : 返回提交办理记录的集合
	 */
	public Vector getWorkFlowHistory(EVO vo) {
		// Builds the history list for display. Unlike the write methods, it opens and frees its
		// own connection and reports problems through the sign and tip on vo instead of throwing.
		// It always returns a Vector, which is empty when the ID is rejected.
		long dst = System.currentTimeMillis();
		String InstanceID = vo.getInstanceID();
		Vector resultVec = new Vector();

		// The text "null" is rejected along with null and "".
		if (InstanceID == null || InstanceID.equals("")
				|| InstanceID.equals("null")) {
			WfLog.paramException(this, "getWorkFlowHistory", vo);
			vo.setSign(EVO.SIGN_FAIL);
			vo.setTip("执行当前操作时出现异常，原因是：您传入的参数不合法！");
			WfLog.log(0, "执行操作：获取简单流程跟踪信息getWorkFlowHistory,用时:"
							+ (System.currentTimeMillis() - dst) + "毫秒");
			return resultVec;
		} else {
			DbControl db = DbControl.getInstance();
			Connection cn = null;
			OrgClass orgclass = OrgClass.getInstance();

			try {
				cn = db.getConnection();
				String nodename = "结束";
				// A live main record decides the source. Without one, actions come from
				// wf_node_action_recordEND and the closing name stays the literal end name. With
				// one, the current node name comes from wf_instance_node_property and actions from
				// wf_node_action_record. Both queries order by ActTime.
				String SqlStr = "select bizseqno from wf_main_record where InstanceID=?";
				Vector vecData = db.performQueryPS(SqlStr, new Object[] { InstanceID }, cn);
				if (vecData == null || vecData.size() == 0) {
					SqlStr = "select NodeName,TransActor,ActTime,ActionName,SendTo,RouteID,RouteName,NextNodeID,NextNodeName from wf_node_action_recordEND "
							+ "where InstanceID=? order by ActTime";
					vecData = db.performQueryPS(SqlStr, new Object[] { InstanceID }, cn);
				} else {
					SqlStr = "select NodeName from wf_instance_node_property where InstanceID=?";
					vecData = db.performQueryPS(SqlStr, new Object[] { InstanceID }, cn);
					// The live branch needs a wf_instance_node_property row. Without one, the
					// exception is caught below and an empty list is returned with the failure
					// sign set.
					Vector vecRow = (Vector) vecData.elementAt(0);
					nodename = (String) vecRow.elementAt(0);

					SqlStr = "select NodeName,TransActor,ActTime,ActionName,SendTo,RouteID,RouteName,NextNodeID,NextNodeName from wf_node_action_record where InstanceID=? order by ActTime";
					vecData = db.performQueryPS(SqlStr, new Object[] { InstanceID }, cn);
				}				
				// Each action row becomes an EVO. Names and action text are decoded with iso2gb
				// and the actor ID is resolved to a user name, while SendTo stays an ID.
				for (int i = 0; i < vecData.size(); i++) {
					Vector vecRow = (Vector) vecData.elementAt(i);

					EVO obj = new EVO();
					obj.setInstanceID(InstanceID);
					obj.setNodeName(StringUtils.iso2gb((String) vecRow.elementAt(0)));
					obj.setUserName(orgclass.getUserNameByUserID((String) vecRow.elementAt(1), cn));
					obj.setNodeStartTime((String) vecRow.elementAt(2));
					obj.setMethods(StringUtils.iso2gb((String) vecRow.elementAt(3)));
					obj.setNextNodeUser((String) vecRow.elementAt(4));
					obj.setFieldID((String) vecRow.elementAt(5));
					obj.setFieldName(StringUtils.iso2gb((String) vecRow.elementAt(6)));
					obj.setNextNodeID((String) vecRow.elementAt(7));
					obj.setNextNodeName(StringUtils.iso2gb((String) vecRow.elementAt(8)));

					resultVec.addElement(obj);
				}
				// A closing entry is appended after the actions, holding the node name chosen
				// above and "-" everywhere else. A successful call therefore returns at least one
				// element.
				EVO obj = new EVO();
				obj.setInstanceID(InstanceID);
				obj.setNodeName(nodename);
				obj.setUserName("-");
				obj.setNodeStartTime("-");
				obj.setMethods("-");
				obj.setNextNodeUser("-");
				obj.setFieldID("-");
				obj.setFieldName("-");
				obj.setNextNodeID("-");
				obj.setNextNodeName("-");
				resultVec.addElement(obj);
			} catch (Exception e) {
				WfLog.runtimeException(this, "getWorkFlowHistory", e);
				vo.setSign(EVO.SIGN_FAIL);
				vo.setTip("执行当前操作时出现异常，原因是：" + e.getMessage());
			} finally {
				// The connection is freed even after a failure; an error while freeing it is only
				// logged.
				try {
					db.freeConnection(cn);
				} catch (Exception e) {
					WfLog.log(4, "释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		// Elapsed milliseconds are logged on this path, and also on the early return for a
		// rejected ID.
		WfLog.log(0, "执行操作：获取简单流程跟踪信息getWorkFlowHistory(),用时:"
						+ (System.currentTimeMillis() - dst) + "毫秒");
		return resultVec;
	}

	/**
	 * <p>
	 * 获取流程实例的主记录
	 * 
	 * @param InstanceID
	 *            : the instanceID of the instance.
	 * @return WFMainRecord key: wfstarttime,wfendtime,wfplanendtime ...
	 */
	public HashMap getWFMainRecord(String InstanceID) {
		// Returns the main record fields in a map with lowercase keys plus "instanceid". The live
		// table is tried first and the END table after archiving. An unknown instance, or an error
		// that is logged and swallowed, gives an empty map.
		HashMap hm = new HashMap();
		DbControl db = DbControl.getInstance();
		Connection cn = null;

		try {
			cn = db.getConnection();

			Vector vecFields = new Vector();
			vecFields.addElement("wfstarttime");
			vecFields.addElement("wfendtime");
			vecFields.addElement("wfplanendtime");
			vecFields.addElement("wfstatus");
			vecFields.addElement("wfid");
			vecFields.addElement("wfname");
			vecFields.addElement("appid");
			vecFields.addElement("appname");
			vecFields.addElement("wfadmin");
			vecFields.addElement("wfreaders");
			vecFields.addElement("wfagent");
			vecFields.addElement("wfchange");
			vecFields.addElement("wfagain");
			vecFields.addElement("wfrecall");
			vecFields.addElement("wfreturnback");
			vecFields.addElement("wfhangup");
			vecFields.addElement("wfwake");
			vecFields.addElement("costtimes");
			// Each returned row is read as a map using the same lowercase names that were
			// requested.
			Vector vecData = db.performQueryMap("wf_main_record", vecFields,
					"InstanceID=?", new Object[] { InstanceID }, cn);
			if (vecData == null || vecData.size() == 0)
				vecData = db.performQueryMap("wf_main_recordEND", vecFields,
						"InstanceID=?", new Object[] { InstanceID }, cn);
			if (vecData.size() > 0) {
				HashMap hmData = (HashMap) vecData.elementAt(0);
				hm.put("wfstarttime", (String) hmData.get("wfstarttime"));
				hm.put("wfendtime", (String) hmData.get("wfendtime"));
				hm.put("wfplanendtime", (String) hmData.get("wfplanendtime"));
				hm.put("wfstatus", (String) hmData.get("wfstatus"));
				hm.put("wfid", (String) hmData.get("wfid"));
				// Names are decoded with iso2gb, the reverse of the gb2iso applied when they were
				// written.
				hm.put("wfname", StringUtils.iso2gb((String) hmData
						.get("wfname")));
				hm.put("appid", (String) hmData.get("appid"));
				hm.put("appname", StringUtils.iso2gb((String) hmData
						.get("appname")));
				hm.put("wfadmin", (String) hmData.get("wfadmin"));
				hm.put("wfreaders", (String) hmData.get("wfreaders"));
				hm.put("wfagent", (String) hmData.get("wfagent"));
				hm.put("wfchange", (String) hmData.get("wfchange"));
				hm.put("wfagain", (String) hmData.get("wfagain"));
				hm.put("wfrecall", (String) hmData.get("wfrecall"));
				hm.put("wfreturnback", (String) hmData.get("wfreturnback"));
				hm.put("wfhangup", (String) hmData.get("wfhangup"));
				hm.put("wfwake", (String) hmData.get("wfwake"));
				hm.put("costtimes", (String) hmData.get("costtimes"));
				hm.put("instanceid", InstanceID);
			}
		} catch (Exception e) {
			WfLog.runtimeException(this, "getWFMainRecord", e);
		} finally {
			try {
				db.freeConnection(cn);
			} catch (Exception e) {
				WfLog.log(4, "无法提交当前事务，错误信息如下：");
				e.printStackTrace();
			}
		}
		return hm;
	}

	/**
	 * <p>
	 * 获取流程实例的节点记录
	 * 
	 * @param InstanceID
	 *            : 流程实例ID
	 * @return Vector of key: wfid,wfname,nodeid,nodename,nodenumber,nodestarttime,
	 *         nodeendtime,costtimes,nodestatus ...
	 */
	public Vector getWFNodeRecord(String InstanceID) {
		// Uses the same live-then-END lookup as getWFMainRecord and returns one map per node row,
		// ordered by NodeStartTime. The instance key is written as "InstanceID", while all other
		// keys are lowercase.
		Vector vect = new Vector();
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		try {
			cn = db.getConnection();

			Vector vecFields = new Vector();
			vecFields.addElement("wfid");
			vecFields.addElement("wfname");
			vecFields.addElement("nodeid");
			vecFields.addElement("nodename");
			vecFields.addElement("nodenumber");
			vecFields.addElement("nodestarttime");
			vecFields.addElement("nodeplanendtime");
			vecFields.addElement("nodeendtime");
			vecFields.addElement("nodeaccepttime");
			vecFields.addElement("costtimes");
			vecFields.addElement("nodestatus");
			vecFields.addElement("currentnodeusers");
			vecFields.addElement("currentnodeuser");
			vecFields.addElement("currentnodeprocessors");
			vecFields.addElement("nodeusermodifytype");
			vecFields.addElement("nodemulteit");
			vecFields.addElement("nodeweigh");

			Vector vecData = db.performQueryMap("wf_node_record", vecFields,
					"InstanceID=? order by NodeStartTime", new Object[] { InstanceID },
					cn);
			// The END table is consulted only when the live table has no rows, so live and
			// archived rows are never mixed.
			if(vecData == null || vecData.size() == 0)
				vecData = db.performQueryMap("wf_node_recordEND", vecFields, "InstanceID=? order by NodeStartTime", new Object[] { InstanceID }, cn);
			if (vecData.size() > 0) {
				for (int i = 0; i < vecData.size(); i++) {
					HashMap hmData = (HashMap) vecData.elementAt(i);
					HashMap hmNode = new HashMap();

					hmNode.put("InstanceID", InstanceID);
					hmNode.put("wfid", (String) hmData.get("wfid"));
					hmNode.put("wfname", StringUtils.iso2gb((String) hmData.get("wfname")));
					hmNode.put("nodeid", (String) hmData.get("nodeid"));
					hmNode.put("nodename", StringUtils.iso2gb((String) hmData.get("nodename")));
					hmNode.put("nodenumber", (String) hmData.get("nodenumber"));
					hmNode.put("nodestarttime", (String) hmData.get("nodestarttime"));
					hmNode.put("nodeplanendtime", (String) hmData.get("nodeplanendtime"));
					hmNode.put("nodeendtime", (String) hmData.get("nodeendtime"));
					hmNode.put("nodeaccepttime", (String) hmData.get("nodeaccepttime"));
					hmNode.put("costtimes", (String) hmData.get("costtimes"));
					hmNode.put("nodestatus", (String) hmData.get("nodestatus"));

					hmNode.put("currentnodeusers", (String) hmData.get("currentnodeusers"));
					hmNode.put("currentnodeuser", (String) hmData.get("currentnodeuser"));
					hmNode.put("currentnodeprocessors", (String) hmData.get("currentnodeprocessors"));
					hmNode.put("nodeusermodifytype", (String) hmData.get("nodeusermodifytype"));
					hmNode.put("nodemulteit", (String) hmData.get("nodemulteit"));
					hmNode.put("nodeweigh", (String) hmData.get("nodeweigh"));

					vect.add(hmNode);
				}
			}
		} catch (Exception e) {
			WfLog.runtimeException(this, "getWFNodeRecord", e);
		} finally {
			try {
				db.freeConnection(cn);
			} catch (Exception e) {
				WfLog.log(4, "无法提交当前事务，错误信息如下：");
				e.printStackTrace();
			}
		}
		return vect;
	}

	/**
	 * <p>
	 * get WFNodeAction
	 * 
	 * @param InstanceID
	 *            : the instanceID of the instance.
	 * @return ArrayList of WFNodeAction key:
	 *         NodeActionID,nodeid,transactor,acttime,actionname,sendto
	 */
	public ArrayList getWFNodeAction(String InstanceID) {
		// Lists node actions ordered by acttime, with transactor and sendto resolved to user names
		// and actionname decoded. A live main record decides whether live or END tables are read.
		ArrayList al = new ArrayList();
		String SqlStr = "";
		String orgid = "";
		DbControl db = DbControl.getInstance();
		Connection cn = null;

		try {
			cn = db.getConnection();
			SqlStr = "select orgid from wf_main_record where InstanceID=?";
			Vector vecData = db.performQueryPS(SqlStr, new Object[] { InstanceID }, cn);
			// In the archived branch, a missing wf_main_recordEND row makes elementAt(0) throw.
			// That exception is logged and an empty list is returned.
			if (vecData == null || vecData.size() == 0) {
				SqlStr = "select orgid from wf_main_recordEND where InstanceID=?";
				vecData = db.performQueryPS(SqlStr, new Object[] { InstanceID }, cn);
				Vector vecRow = (Vector) vecData.elementAt(0);
				orgid = (String) vecRow.elementAt(0);

				SqlStr = "select NodeActionID,NodeID,transactor,acttime,actionname,sendto from wf_node_action_recordEND "				+ "where InstanceID=? order by acttime";
				vecData = db.performQueryPS(SqlStr, new Object[] { InstanceID }, cn);
			} else {
				Vector vecRow = (Vector) vecData.elementAt(0);
				orgid = (String) vecRow.elementAt(0);
				SqlStr = "select NodeActionID,NodeID,transactor,acttime,actionname,sendto from wf_node_action_record "
						+ "where InstanceID=? order by acttime";
				vecData = db.performQueryPS(SqlStr, new Object[] { InstanceID }, cn);
			}

			if (vecData.size() > 0) {
				OrgClass orgclass = OrgClass.getInstance();
				for (int i = 0; i < vecData.size(); i++) {
					Vector vecRow = (Vector) vecData.elementAt(i);
					HashMap hmNode = new HashMap();

					hmNode.put("NodeActionID", (String) vecRow.elementAt(0));
					hmNode.put("nodeid", (String) vecRow.elementAt(1));
					// Both user columns become display names through OrgClass on the same
					// connection. Here sendto is a name, whereas getWorkFlowHistory keeps it as an
					// ID.
					hmNode.put("transactor", orgclass.getUserNameByUserID((String) vecRow.elementAt(2), cn));
					hmNode.put("acttime", (String) vecRow.elementAt(3));
					hmNode.put("actionname", StringUtils.iso2gb((String) vecRow.elementAt(4)));
					hmNode.put("sendto", orgclass.getUserNameByUserID((String) vecRow.elementAt(5), cn));
					al.add(hmNode);
				}
			}
		} catch (Exception e) {
			WfLog.runtimeException(this, "getWFNodeAction", e);
		} finally {
			try {
				db.freeConnection(cn);
			} catch (Exception e) {
				WfLog.log(4, "无法提交当前事务，错误信息如下：");
				e.printStackTrace();
			}
		}
		// Returned even after an error, holding the rows added before it.
		return al;
	}
}
