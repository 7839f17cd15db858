package com.obmerex.echain.workflow.engine;

import com.obmerex.echain.db.DbControl;
import com.obmerex.echain.ext.AppExtFactory;
import com.obmerex.echain.log.WfLog;
import com.obmerex.echain.util.DatetimeUtils;
import com.obmerex.echain.util.Field;
import com.obmerex.echain.util.WfPropertyManager;
import com.obmerex.echain.workflow.cache.WFCache;
import com.obmerex.echain.workflow.model.VO_wf_node_property;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Vector;

public class WorkFlowClient {

	/**
	 * Doubles each single quote so the value can sit inside a quoted SQL literal, e.g. O'Neil
	 * becomes O''Neil. A null input stays null.
	 */
	private static String escapeSqlLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * 用户异步子流设置提交
	 */
	public EVO asynSubFlowSetSubmit(EVO vo) throws Exception {

		long dst = System.currentTimeMillis();
		EVO obj = new EVO();
		String mainInstanceID = vo.getMainInstanceID();
		String mainNodeID = vo.getMainNodeID();
		String bizSeqNo = vo.getBizseqno();
		String WFID = vo.getWFID();
		String CurrentUserID = vo.getCurrentUserID();
		String orgid = vo.getOrgid();
		String custID = vo.getCustID();
		String custName = vo.getCustName();
		vo.getSysid();
		obj.setNextNodeUser(CurrentUserID);
		WfLog
				.log(0,
						"用户异步子流设置初始化asynSubFlowSetSubmit(),mainInstanceID:" + mainInstanceID + ";WFID:"
								+ WFID + "; orgid:" + orgid + "; CurrentUserID:"
								+ CurrentUserID);

		// Bad parameters are reported through sign 1 and the tip rather than by throwing, so
		// callers must check the sign.
		if (mainInstanceID == null || mainInstanceID.equals("") || WFID == null || WFID.equals("") || orgid == null
				|| orgid.equals("") || CurrentUserID == null || CurrentUserID.equals("")) {
			WfLog.paramException(this, "SubFlowSetSubmit", vo);
			obj.setSign(1);
			obj.setTip("执行当前操作时出现异常，原因是：您传入的参数不合法！");
			WfLog.log(0, "执行操作：用户异步子流设置初始化asynSubFlowSetSubmit(),用时:" + (System.currentTimeMillis() - dst) + "毫秒");
			return obj;
		}

		String SqlStr = "";
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		// A connection passed in by the caller stays theirs. It is never committed, rolled back or
		// freed here.
		boolean bClose = true;// 是否需要控制连接关闭
		try {
			if (vo.getConnection() != null) {
				cn = vo.getConnection();
				bClose = false;
			} else {
				cn = db.getConnection();
			}
			WfLog.log(2, "调用子流,调用方法asynSubFlowSetSubmit(),主流程实例号：" + mainInstanceID + ",当前机构："
					+ orgid + ",当前用户：" + CurrentUserID + ",子流标识：" + WFID);
			VO_wf_node_property wnp = WFCache.getInstance().getNodeProperty(mainNodeID);
			String NodeUseSubWF = wnp.NodeUseSubWF;
			if (NodeUseSubWF != null && NodeUseSubWF.equals("2")) {

				String nowtime = DatetimeUtils.getNowDateTimeString();
				nowtime = DatetimeUtils.convertDateTimeString(nowtime, "D3", "after");
				/************************* 初始化整体数据 *********************************/
				EVO votmp = new EVO();
				votmp.setWFID(WFID);
				votmp.setCurrentUserID(vo.getCurrentUserID());
				votmp.setOrgid(orgid);
				votmp.setBizseqno(bizSeqNo);
				votmp.setCustID(custID);
				votmp.setCustName(custName);
				votmp.setMainInstanceID(mainInstanceID);
				votmp.setMainNodeID(mainNodeID);
				votmp.setClientSign(vo.getClientSign());
				votmp.setSysid(vo.getSysid());
				votmp.setAppID(vo.getAppID());
				votmp = initializeWFWholeDocUNID(votmp);
				EVO evo = new EVO();
				evo.setInstanceID(votmp.getInstanceID());
				evo.setInstanceID(mainInstanceID);
				evo.setCurrentUserID(CurrentUserID);
				evo.setNodeID(mainNodeID);
				evo.setBizseqno(bizSeqNo);
				evo.setConnection(cn);
				// The extension gets the same connection, so its work falls inside this method's
				// commit or rollback.
				AppExtFactory.getInstance().getAppExtClass(WFID).startSubFlowAfter(evo, null);

				obj = votmp;
				obj.setSign(0);
				obj.setTip("子流程调用成功");
				// The new instance ID is put on the caller's vo before the track record is written
				// from that vo.
				vo.setExs(obj.getInstanceID());
				wfTrackNodeRecord(vo, cn);
			} else if (NodeUseSubWF != null && NodeUseSubWF.equals("1")) {
				// The next level is one above the stored level, e.g. "2" becomes "3", and "1" when
				// no status row exists. A non-numeric value makes parseInt throw, which rolls back
				// an owned connection.
				SqlStr = "select SubLevel from wf_instance_status where InstanceID='" + escapeSqlLiteral(mainInstanceID) + "'";
				Vector vecData = db.performQuery(SqlStr, cn);
				String SubLevel = "";
				if (vecData.size() > 0) {
					SubLevel = (String) ((Vector) vecData.elementAt(0)).elementAt(0);
					int k = Integer.parseInt(SubLevel) + 1;
					SubLevel = String.valueOf(k);
				} else {
					SubLevel = "1";
				}

				// 初始化wf_instance_status表数据
				Vector vecFields = new Vector();
				HashMap hm = null;
				vecFields.addElement(new Field("InstanceID", mainInstanceID));
				vecFields.addElement(new Field("SubLevel", SubLevel));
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

				// The current state of the main node is read so it can be saved before the update
				// further down overwrites it.
				vecData = db.performQueryHashMap("wf_instance_node_property", vecRow, "InstanceID='"
						+ escapeSqlLiteral(mainInstanceID) + "' and NodeID='" + escapeSqlLiteral(mainNodeID) + "'", cn);

				// If the node has no row, elementAt(0) throws and nothing is saved.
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

				// The saved copy is keyed by InstanceID and SubLevel. This insert must run before
				// the update of the same node row, or the main node's state is lost.
				db.doInsert("wf_instance_status", vecFields, cn);

				/****************************** 更新开始节点数据 *********************************/
				String FirstDocUNID = WfEngine.getFirstDocUNID(WFID);
				VO_wf_node_property wnp2 = WFCache.getInstance().getNodeProperty(FirstDocUNID);
				obj.setNextNodeID(FirstDocUNID);
				obj.setNextNodeName(wnp2.NodeName);

				vecFields = new Vector();
				vecFields.addElement(new Field("PreNodeName", "WFBEGIN"));
				vecFields.addElement(new Field("PreNodeID", "WFBEGIN"));
				vecFields.addElement(new Field("NodeName", wnp2.NodeName));
				vecFields.addElement(new Field("NodeID", FirstDocUNID));
				vecFields.addElement(new Field("NodeSign", wnp2.NodeSign));
				vecFields.addElement(new Field("NodeStatus", "0"));
				vecFields.addElement(new Field("NodeActionList", ""));
				vecFields.addElement(new Field("NodeRequest", "0"));
				vecFields.addElement(new Field("NodeNumber", "1"));
				vecFields.addElement(new Field("NodeRecallSet", "0"));
				vecFields.addElement(new Field("NodeChangeSet", "0"));
				vecFields.addElement(new Field("NodeReturnBackSet", "0"));
				vecFields.addElement(new Field("NodeUseSubWF", "0"));
				vecFields.addElement(new Field("NodeUrgeSet", "0"));

				vecFields.addElement(new Field("CurrentNodeUsers", CurrentUserID + ";"));
				vecFields.addElement(new Field("CurrentNodeUser", CurrentUserID + ";"));
				vecFields.addElement(new Field("CurrentNodeProcessors", ""));
				vecFields.addElement(new Field("PreProcessorList", CurrentUserID));
				vecFields.addElement(new Field("IsLastUser", "1"));
				vecFields.addElement(new Field("IsProcessed", "1"));

				// The WHERE clause targets mainNodeID, not FirstDocUNID, so the main instance's
				// row now holds the sub-flow's start node.
				db.doUpdate("wf_instance_node_property", vecFields, "InstanceID='" + escapeSqlLiteral(mainInstanceID)
						+ "' and NodeID='" + escapeSqlLiteral(mainNodeID) + "'", cn);

				// 更新主流程实例的状态为 子流程被挂起
				vecFields = new Vector();
				vecFields.addElement(new Field("IsWFSet", "5"));
				db.doUpdate("wf_instance_whole_property", vecFields, "InstanceID='" + escapeSqlLiteral(mainInstanceID)
						+ "'", cn);

				// 发起子流程后，更新主流程节点的流转记录
				WfTrack wt = WfTrack.getInstance();
				EVO votmp = new EVO();
				votmp.setWFID(WFID);
				votmp.setCurrentUserID(vo.getCurrentUserID());
				votmp.setOrgid(orgid);
				votmp.setBizseqno(bizSeqNo);
				votmp.setCustID(custID);
				votmp.setCustName(custName);
				votmp.setMainInstanceID(mainInstanceID);
				votmp.setMainNodeID(mainNodeID);
				votmp.setClientSign(vo.getClientSign());
				votmp.setSysid(vo.getSysid());
				votmp = initializeWFWholeDocUNID(votmp);
				votmp = new EVO();
				votmp.setInstanceID(mainInstanceID);
				votmp.setNodeID(mainNodeID);
				votmp.setNodeName(wnp.NodeName);
				votmp.setCurrentUserID(CurrentUserID);
				votmp.setNextNodeUser("-");
				votmp.setTip("开始调用子流程处理，主流程被挂起.");
				votmp.setOrgid(orgid);
				wt.wfTrackUpdateNodeReord(votmp, cn);

				obj.setSign(0);
				obj.setTip("子流程设置成功");
			} else {
				obj.setSign(1);
				obj.setTip("流程设置不允许调用子流");
			}

			// Commit happens only when this method opened the connection and autocommit is off.
			if (!WfPropertyManager.getInstance().autocommit && bClose) {
				cn.commit();
			}
		} catch (Exception e) {
			// Rollback is attempted only on a connection this method owns. A rollback failure is
			// logged and does not hide the original exception.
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

			// These values are never returned because the exception is rethrown. Only the log
			// records them.
			obj.setSign(1);
			obj.setTip("子流程设置失败");
			WfLog.runtimeException(this, "SubFlowSetSubmit", e);
			throw e;
		} finally {
			// The connection is freed only when it was taken from the pool here.
			if (cn != null && bClose) {
				try {
					db.freeConnection(cn);
				} catch (Exception e) {
					WfLog.log(4, "释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog.log(0, "执行操作：子流设置完毕SubFlowSetSubmit(),用时:" + (System.currentTimeMillis() - dst) + "毫秒");
		return obj;
	}

	/**
	 * 设置流程审批状态
	 */
	public EVO setSPStatus(EVO vo) throws Exception {

		long dst = System.currentTimeMillis();
		EVO obj = new EVO();
		WfLog.log(0, "设置流程审批状态setSPStatus(),InstanceID:" + vo.getInstanceID() + ";SPStatus:" + vo.getSPStatus());

		// An empty argument returns sign 1 without touching the database.
		if (vo.getInstanceID() == null || vo.getInstanceID().equals("") || vo.getSPStatus() == null
				|| vo.getSPStatus().equals("")) {
			WfLog.paramException(this, "setSPStatus", vo);
			obj.setSign(1);
			obj.setTip("执行当前操作时出现异常，原因是：您传入的参数不合法！");
			WfLog.log(0, "执行操作：设置流程审批状态setSPStatus(),用时:" + (System.currentTimeMillis() - dst) + "毫秒");
			return obj;
		}

		DbControl db = DbControl.getInstance();
		Connection cn = null;
		boolean bClose = true;// 是否需要控制连接关闭
		try {
			if (vo.getConnection() != null) {
				cn = vo.getConnection();
				bClose = false;
			} else {
				cn = db.getConnection();
			}
			WfLog.log(2, "设置流程审批状态,调用方法setSPStatus()，实例号：" + vo.getInstanceID());
			// 更新流程实例的审批状态
			Vector vecFields = new Vector();
			vecFields.addElement(new Field("SPStatus", vo.getSPStatus()));
			// No check is made on how many rows match, so an unknown InstanceID still reports
			// success.
			db.doUpdate("wf_instance_whole_property", vecFields, "InstanceID='" + escapeSqlLiteral(vo.getInstanceID())
					+ "'", cn);

			obj.setSign(0);
			obj.setTip("设置流程审批状态成功");

			if (!WfPropertyManager.getInstance().autocommit && bClose) {
				cn.commit();
			}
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

			obj.setSign(1);
			obj.setTip("设置流程审批状态失败");
			WfLog.runtimeException(this, "setSPStatus", e);
			throw e;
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
		WfLog.log(0, "执行操作：设置流程审批状态setSPStatus(),用时:" + (System.currentTimeMillis() - dst) + "毫秒");
		return obj;
	}
}
