package com.obmerex.echain.workflow.engine;

import com.obmerex.echain.db.DbControl;
import com.obmerex.echain.log.WfLog;
import com.obmerex.echain.util.DatetimeUtils;
import com.obmerex.echain.util.WfPropertyManager;
import com.obmerex.echain.workflow.cache.WFCache;
import com.obmerex.echain.workflow.exception.WFException;
import com.obmerex.echain.workflow.model.VO_wf_node_property;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Vector;

public class WfClient {

	/*
	 * 执行请求审批协助操作。
	 */
	public EVO wfAssist(EVO vo) throws WFException {
		long starttime = System.currentTimeMillis();
		EVO result = new EVO();
		String InstanceID = vo.getInstanceID(); // 流程实例编号
		String CurrentUserID = vo.getCurrentUserID(); // 当前登录用户
		String NodeID = vo.getNodeID(); // 当前节点
		String NextNodeUser = vo.getNextNodeUser(); // 审批协助办理人
		String orgid = vo.getOrgid();
		WfLog.log(0, "审批协助wfAssist(),InstanceID:" + InstanceID + ";NodeID:" + NodeID + ";CurrentUserID:"
				+ CurrentUserID + ";NextNodeUser:" + NextNodeUser);
		if (InstanceID == null || CurrentUserID == null || InstanceID.equals("") || CurrentUserID.equals("")
				|| NodeID == null || NodeID.equals("") || NextNodeUser == null || NextNodeUser.equals("")) {
			WfLog.paramException(this, "wfAssist", vo);
			result.setSign(1);
			result.setTip("执行当前操作时出现异常，原因是：您传入的参数不合法！");
			WfLog.log(0, "执行操作：审批协助wfAssist()," + "用时:" + (System.currentTimeMillis() - starttime) + "毫秒");
			return result;
		} else if (NextNodeUser.startsWith("U.") == true) {
			NextNodeUser = NextNodeUser.substring(2);
		}
		DbControl db = DbControl.getInstance();
		WfTrack track = WfTrack.getInstance();
		Connection conn = null;
		// True only when this method opened the connection itself. Commit, rollback and release
		// happen only then; a caller-supplied connection is left for the caller to commit or free.
		boolean getconn = true;
		try {
			if (vo.getConnection() != null) {
				conn = vo.getConnection();
				getconn = false;
			} else {
				conn = db.getConnection();
				// The new connection is stored on vo so the permission check and comment saving
				// work on this same connection.
				vo.setConnection(conn);
			}
			// 判断当前登录用户是否能执行该操作
			Permit permit = Permit.getInstance();
			String ifok = permit.ifCanAssist(vo, conn);
			// A refused check is reported through sign 1 and the tip, not an exception, and
			// nothing is written.
			if (!ifok.equals("ok")) {
				result.setSign(1);
				result.setTip(ifok);
				WfLog.log(4, "执行审批协助wfAssist异常：" + ifok);
			} else {// 如果有审批协助评论，则保存
				if (vo.getCommentVO() != null && vo.getCommentVO().getCommentContent() != null) {
					WfEngine.getInstance().setComment(vo.getCommentVO(), conn);
				}
				// If this lookup returns null, the next line throws; that is caught below, rolled
				// back when owned and rethrown as WFException.
				VO_wf_node_property wnp = WFCache.getInstance().getNodeProperty(NodeID);
				vo.setNodeSign(wnp.NodeSign);
				EVO tmpVo = new EVO();
				tmpVo.setInstanceID(InstanceID);
				tmpVo.setNodeID(NodeID);
				tmpVo.setNodeName(wnp.NodeName);
				tmpVo.setCurrentUserID(CurrentUserID);
				tmpVo.setNextNodeUser(NextNodeUser);
				tmpVo.setNextNodeID(NodeID);
				tmpVo.setNextNodeName("[审批协助]");
				tmpVo.setTip("执行审批协助操作！");
				tmpVo.setOrgid(orgid);
				// The current node's track record is closed before the next-node record is
				// initialized and the instance row is rewritten.
				track.wfTrackNodeRecordEnd(tmpVo, true, conn);
				// 更新实例节点表信息
				Vector vecFields = new Vector();
				vecFields.addElement(new com.obmerex.echain.util.Field("PreNodeID", NodeID));
				vecFields.addElement(new com.obmerex.echain.util.Field("PreNodeName", wnp.NodeName));
				vecFields.addElement(new com.obmerex.echain.util.Field("NodeID", NodeID));
				vecFields.addElement(new com.obmerex.echain.util.Field("NodeName", "[审批协助]"));
				vecFields.addElement(new com.obmerex.echain.util.Field("NodeSign", wnp.NodeSign));
				// The row fields take a trailing separator ("1001" becomes "1001;"), while the
				// track parameters below take the bare ID.
				vecFields.addElement(new com.obmerex.echain.util.Field("CurrentNodeUsers", NextNodeUser + ";"));
				vecFields.addElement(new com.obmerex.echain.util.Field("CurrentNodeUser", NextNodeUser + ";"));
				vecFields.addElement(new com.obmerex.echain.util.Field("CurrentNodeProcessors", "-"));
				vecFields.addElement(new com.obmerex.echain.util.Field("PreProcessorList", CurrentUserID));
				vecFields.addElement(new com.obmerex.echain.util.Field("IsLastUser", "1"));
				vecFields.addElement(new com.obmerex.echain.util.Field("IsProcessed", "1"));
				// The row points back to the same node with the requester as next user.
				vecFields.addElement(new com.obmerex.echain.util.Field("NextNodeID", NodeID));
				vecFields.addElement(new com.obmerex.echain.util.Field("NextNodeName", wnp.NodeName));
				vecFields.addElement(new com.obmerex.echain.util.Field("NextNodeUser", CurrentUserID));
				vecFields.addElement(new com.obmerex.echain.util.Field("NodeRequest", "0"));
				vecFields.addElement(new com.obmerex.echain.util.Field("errtxt", "当前节点提交请求审批协助"));
				vecFields.addElement(new com.obmerex.echain.util.Field("NodeRecallSet", "0"));
				vecFields.addElement(new com.obmerex.echain.util.Field("NodeChangeSet", "0"));
				vecFields.addElement(new com.obmerex.echain.util.Field("NodeReturnBackSet", "0"));
				vecFields.addElement(new com.obmerex.echain.util.Field("NodeUrgeSet", "0"));
				String nowtime = DatetimeUtils.getNowDateTimeString();
				vecFields.addElement(new com.obmerex.echain.util.Field("NodeStartTime", nowtime));
				vecFields.addElement(new com.obmerex.echain.util.Field("NodeAcceptTime", "-"));



				// 初始化下一节点跟踪记录，取得节点顺序号
				HashMap hmParam = new HashMap();
				hmParam.put("NodeName", wnp.NodeName);
				hmParam.put("NodeID", NodeID);
				hmParam.put("errtxt", "当前节点提交请求审批协助");
				hmParam.put("NodeStatus", "7");
				hmParam.put("PreNodeID", NodeID);
				hmParam.put("PreNodeName", wnp.NodeName);
				hmParam.put("NodeUserModifyType", wnp.NodeEditControl);
				hmParam.put("NodePlanEndTime", DatetimeUtils.getNowDateTimeString());
				hmParam.put("CurrentNodeUsers", NextNodeUser);
				hmParam.put("CurrentNodeUser", NextNodeUser);
				hmParam.put("originalusers", NextNodeUser);
				hmParam.put("PreProcessorList", CurrentUserID);
				hmParam.put("IsLastUser", "1");
				hmParam.put("WFID", wnp.WFID);
				hmParam.put("WFName", wnp.WFName);
				// Same node on both sides, e.g. "N1;N1".
				hmParam.put("FlowTrace", NodeID + ";" + NodeID);
				// This must run before doUpdate, because the update also writes the NodeNumber
				// returned here.
				HashMap initResult = track.wfTrackNextNodeRecordInitialize(InstanceID, NodeID, hmParam, conn);
				String NodeNumber = (String) initResult.get("NodeNumber");
				vecFields.addElement(new com.obmerex.echain.util.Field("NodeNumber", NodeNumber));
				// Single quotes are doubled for the SQL literal, e.g. O'Neil becomes O''Neil.
				db.doUpdate("wf_instance_node_property", vecFields,
						"InstanceID='" + InstanceID.replace("'", "''") + "' and NodeID='"
								+ NodeID.replace("'", "''") + "'", conn);
				// 返回信息
				result.setNextNodeID(NodeID);
				result.setNextNodeName(wnp.NodeName);
				OrgClass orgclass = OrgClass.getInstance();
				result.setNextNodeUser(orgclass.getUserNameByUserID(NextNodeUser, conn));
				result.setSign(0);
				result.setTip("执行流程审批协助操作成功!"
						+ "当前用户：" + CurrentUserID + "," + "实例号：" + InstanceID + "," + "当前节点：" + NodeID + "("
						+ wnp.NodeName + ")" + "," + "审批协助办理人：" + result.getNextNodeUser());
				WfLog.log(2,
						"执行审批协助操作," + "调用方法wfAssist(),"
								+ "当前用户：" + CurrentUserID + "," + "实例号：" + InstanceID);
			}
			// Commits only when this method owns the connection and autocommit is off.
			if (getconn) {
				// 如果事务未自动提交将其提交
				if (WfPropertyManager.getInstance().autocommit == false) {
					conn.commit();
				}
			}

		}
		catch (Exception e) {
			if (conn != null && getconn) {
				try {
					if (WfPropertyManager.getInstance().autocommit == false) {
						WfLog.log(4, "处理过程异常，开始执行回滚");
						conn.rollback();
					}
				} catch (Exception ex2) {
					WfLog.log(4, "回滚失败,错误信息如下：");
					ex2.printStackTrace();
				}
			}
			result.setSign(1);
			result.setTip("执行当前操作失败，请查看控制台异常信息并与流程管理员取得联系！");
			WfLog.runtimeException(this, "wfAssist", e);
			// Always rethrows, so the result filled in just above is never returned.
			throw new WFException(e);
		} finally {
			if (conn != null && getconn) {
				try {
					db.freeConnection(conn);
				} catch (Exception ex) {
					WfLog.log(4, "释放当前数据库连接时出现异常");
					ex.printStackTrace();
				}
			}
		}
		WfLog.log(0, "执行操作：审批协助wfAssist()," + "用时:" + (System.currentTimeMillis() - starttime) + "毫秒");
		return result;
	}
}
