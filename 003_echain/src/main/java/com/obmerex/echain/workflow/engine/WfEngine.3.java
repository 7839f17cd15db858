package com.obmerex.echain.workflow.engine;

import com.obmerex.echain.db.DbControl;
import com.obmerex.echain.log.WfLog;
import com.obmerex.echain.util.Field;
import com.obmerex.echain.util.StringUtils;
import com.obmerex.echain.workflow.cache.WFCache;
import com.obmerex.echain.workflow.exception.InvalidNodeUserException;
import com.obmerex.echain.workflow.model.VO_wf_node_property;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

public class WfEngine {

	// 顺序节点提交
	private EVO wfRouterDirect(EVO vo, Connection cn) throws Exception {
		EVO obj = new EVO();
		String InstanceID = vo.getInstanceID();
		String NodeID = vo.getNodeID();
		String NextNodeID = vo.getNextNodeID();
		String NextNodeRole = vo.getRoleid() == null ? "" : vo.getRoleid();
		String NextNodeName = "";
		String NextNodeUser = vo.getNextNodeUser();
		String CurrentUserID = vo.getCurrentUserID();
		vo.getOrgid();
		String depid = vo.getDepid();

		DbControl db = DbControl.getInstance();

		String NextNodeType = "";
		// The literal string "null" is treated the same as a missing next node.
		if (NextNodeID == null || NextNodeID.equals("")
				|| NextNodeID.equals("null")) {
			EVO evotmp = getNextNodeList(vo, cn);
			if (evotmp.getSign() == 1
					|| evotmp.paramMap.size() < 1) {
				obj.setSign(1);
				obj.setTip("无法获取下一节点信息");
				return obj;
			}

			// 未指定用户时沿用下一节点列表给出的用户
			if ((NextNodeUser == null || NextNodeUser.length() == 0)
					&& evotmp.getNextNodeUser() != null
					&& evotmp.getNextNodeUser().length() > 0) {
				NextNodeUser = evotmp.getNextNodeUser();
				vo.setNextNodeUser(NextNodeUser);
			}

			Iterator it = evotmp.paramMap.keySet().iterator();
			// Only the first entry returned by the key iterator is used as the next node.
			if (it.hasNext()) {
				NextNodeID = (String) it.next();
				HashMap nodeMap = (HashMap) evotmp.paramMap.get(NextNodeID);
				NextNodeType = (String) nodeMap.get("nodetype");
				NextNodeName = (String) nodeMap.get("routename");
				if (NextNodeName == null || NextNodeName.equals("")) {
					NextNodeName = (String) nodeMap.get("nodename");
				}
			}
			vo.setNextNodeID(NextNodeID);
			vo.setNextNodeName(NextNodeName);

			// An end node ("E") with no handler gets the "WFEND" marker, so the single-branch
			// check below ends the workflow.
			if (NextNodeType.equals("E")
					&& (NextNodeUser == null || NextNodeUser.equals(""))) {
				NextNodeUser = "WFEND";
				vo.setNextNodeUser(NextNodeUser);
			}
		}

		// 获取节点处理用户
		if (!NextNodeID.equals("WFEND")
				&& (NextNodeUser == null || NextNodeUser.equals("") || NextNodeUser
						.equals("null"))) {
			String[] NextNodeIDList = StringUtils.split(NextNodeID, "@");
			NextNodeUser = "";
			for (int k = 0; k < NextNodeIDList.length; k++) {
				VO_wf_node_property wnp2 = WFCache.getInstance()
						.getNodeProperty(NextNodeIDList[k]);
				String NodeUsersAssign = wnp2.NodeUsersAssign;
				String NodeUsersList = wnp2.NodeUsersList;
				String NodeUsersCompute = wnp2.NodeUsersCompute;
				String RepeaterSign = wnp2.RepeaterSign;
				boolean nouser = true;

				// With RepeaterSign "0", the handler recorded earlier for that node is reused,
				// taking the first row only.
				if (RepeaterSign != null && RepeaterSign.equals("0")) {
					// 该节点已有处理人时沿用原处理人
					String SqlStr = "select CurrentNodeUser from wf_node_record where"
							+ " InstanceID=? and NodeID=?";
					Vector vecData = queryRows(SqlStr, new String[] {
							InstanceID, NextNodeIDList[k] }, cn);
					if (vecData != null && vecData.size() > 0) {
						Vector vecRow = (Vector) vecData.elementAt(0);
						NextNodeUser += "@U." + ((String) vecRow.elementAt(0)).trim();
						nouser = false;
					}
				}
				if (nouser) {
					OrgClass orgclass = OrgClass.getInstance();
					NodeUsersList = orgclass.convertPersonsList_str(vo,
							NodeUsersList, NodeUsersCompute, cn);
					// A department restricts the candidates to users who are both in the node list
					// and in that department.
					if (depid != null && !depid.equals("")
							&& !depid.equals("null")) {
						String userlist = orgclass.convertPersonsList_str(vo,
								"D." + depid, "0", cn);
						NodeUsersList = StringUtils.getSameElement(
								NodeUsersList, userlist, ";");
					}

					// 用户去重
					if (NodeUsersList != null
							&& NodeUsersList.indexOf(";") != -1) {
						String wftype = WFCache.getInstance().getCacheWFObj(
								NodeID).WFType;
						if (wftype != null && wftype.equals("1")) {
							String AllProcessor = vo.getAllProcessor() + ";"
									+ CurrentUserID;
							// The -1 limit keeps empty tokens. For example, an empty AllProcessor
							// with current user "c" gives ";c", then ";U.;U.c", then "U.;U.c".
							String[] strlist = AllProcessor.split(";", -1);
							AllProcessor = "";
							for (int i = 0; i < strlist.length; i++) {
								AllProcessor += ";U." + strlist[i];
							}
							if (AllProcessor.length() > 1) {
								AllProcessor = AllProcessor.substring(1);
								NodeUsersList = StringUtils.delSameElement(
										NodeUsersList, AllProcessor, ";");
							}
						} else if (wftype != null && wftype.equals("2")) {
							String AllProcessor = "U." + CurrentUserID;
							String SqlStr = "select CurrentNodeUser from wf_node_record where"
									+ " InstanceID=? and NodeID<>?";
							Vector vecData = queryRows(SqlStr, new String[] {
									InstanceID, NextNodeIDList[k] }, cn);
							for (int i = 0; i < vecData.size(); i++) {
								Vector vecRow = (Vector) vecData.elementAt(i);
								AllProcessor += ";U."
										+ (String) vecRow.elementAt(0);
							}
							NodeUsersList = StringUtils.delSameElement(
									NodeUsersList, AllProcessor, ";");
						}
					}

					// Assign mode "2" keeps the whole list and sets methods to "1". Otherwise only
					// the first candidate is kept.
					if (NodeUsersAssign != null && NodeUsersAssign.equals("2")) {
						NextNodeUser += "@" + NodeUsersList;
						vo.setMethods("1");
					} else if (NodeUsersList.indexOf(";") != -1) {
						NextNodeUser += "@"
								+ StringUtils.getFirstElement(NodeUsersList,
										";");
					} else {
						NextNodeUser += "@" + NodeUsersList;
					}
				}
			}
			if (NextNodeUser.length() > 0) {
				NextNodeUser = NextNodeUser.substring(1);
			}
			vo.setNextNodeUser(NextNodeUser);
		}

		// 获取节点名称
		if (NextNodeName == null || NextNodeName.equals("")) {
			// A segment ending in "WFEND" is shown as the end. Names are joined with "|".
			StringTokenizer st = new StringTokenizer(NextNodeID, "@");
			while (st.hasMoreElements()) {
				String tmps = (String) st.nextElement();
				if (tmps != null && tmps.endsWith("WFEND")) {
					NextNodeName += "|结束";
				} else {
					VO_wf_node_property wnp2 = WFCache.getInstance()
							.getNodeProperty(tmps);
					NextNodeName += "|" + wnp2.NodeName;
				}
			}
			if (NextNodeName.length() > 0) {
				NextNodeName = NextNodeName.substring(1);
			}
			vo.setNextNodeName(NextNodeName);
		}

		obj.setNextNodeID(NextNodeID);
		obj.setNextNodeName(NextNodeName);
		obj.setNextNodeUser(NextNodeUser);

		int k = StringUtils.getElementsNUM(NextNodeID, "@");
		OrgClass orgclass = OrgClass.getInstance();
		try {
			if (k == 1) {
				// 单路分支
				routeRunscript(vo, true, cn);

				// The workflow ends on an ID starting with WFID+"_e", on the literal "WFEND", or
				// on a user of "WFEND".
				if (NextNodeID.startsWith(vo.getWFID() + "_e")
						|| NextNodeID.equals("WFEND")
						|| vo.getNextNodeUser().equals("WFEND")) {
					obj = wfEndWFWholeDocSubmit(vo, cn);
					return obj;
				}

				Vector vTmp = orgclass.getPersonsList(vo,
						vo.getNextNodeUser(), vo.paramMap, cn);
				// Element 0 is the method and element 1 is the user list. A blank list is logged
				// and raises InvalidNodeUserException.
				if (vTmp.size() >= 2
						&& !((String) vTmp.elementAt(1)).trim().equals("")) {
					// A method already set, such as "1" from assign mode "2", is kept.
					if (vo.getMethods() == null || vo.getMethods().equals("")) {
						vo.setMethods((String) vTmp.elementAt(0));
					}
					vo.setNextNodeUser((String) vTmp.elementAt(1));

					// getVicar may return another object, so vo is reassigned before the next node
					// is initialized.
					vo = getVicar(vo, cn);

					initializeNextNode(vo, cn);
					obj.setFormid(vo.getFormid());
					obj.setSendSMSSign(vo.getSendSMSSign());
					obj.setNextNodeUser(vo.getNextNodeUser());
					obj.setSign(0);
					obj.setTip("节点提交成功");
				} else {
					WfLog.log(2, "无法读取下一节点用户，orgid="
							+ vo.getOrgid() + ";WFID=" + vo.getWFID()
							+ ";NodeID=" + NodeID + ";NextNodeID=" + NextNodeID
							+ "NextNodeUser=" + vo.getNextNodeUser()
							+ ";InstanceID=" + InstanceID
							+ ";CurrentUserID=" + CurrentUserID);
					throw new InvalidNodeUserException("无法读取下一节点用户");
				}
			} else if (k >= 2) {
				// 多路分支
				executeStatement(
						"update wf_instance_whole_property set BXStatus=? where InstanceID=?",
						new String[] { "1", InstanceID }, cn);

				String SqlStr = "select NodeName,WFNodeFormID,BXFlow,NodeAcceptTime"
						+ " from wf_instance_node_property where InstanceID=? and NodeID=?";
				Vector vecData = queryRows(SqlStr, new String[] { InstanceID,
						NodeID }, cn);
				// The current node must have a property row, otherwise elementAt(0) throws.
				Vector vecRow = (Vector) vecData.elementAt(0);
				String NodeName = (String) vecRow.elementAt(0);
				obj.setFormid((String) vecRow.elementAt(1));
				String BXFlow = (String) vecRow.elementAt(2);
				String BXFlowNew = "";
				// IsWFSet "2" or "5" closes the current node's track record once, before
				// branching.
				if (vo.getIsWFSet().equals("2") || vo.getIsWFSet().equals("5")) {
					WfTrack wt = WfTrack.getInstance();
					EVO votmp = new EVO();
					votmp.setInstanceID(InstanceID);
					votmp.setNodeID(NodeID);
					votmp.setNodeName(NodeName);
					votmp.setCurrentUserID(CurrentUserID);
					votmp.setNextNodeUser(NextNodeUser);
					if (vo.getTip() != null && vo.getTip().trim().length() > 0) {
						votmp.setTip(vo.getTip());
					} else {
						votmp.setTip("完成当前节点办理");
					}
					votmp.setOrgid(vo.getOrgid());
					votmp.setNodeAcceptTime((String) vecRow.elementAt(3));
					wt.wfTrackNodeRecordEnd(votmp, true, cn);
				}

				String[] NextNodeIDList = StringUtils.split(NextNodeID, "@");
				String[] NextNodeUserList = StringUtils
						.split(NextNodeUser, "@");
				String[] NextNodeRoleList = StringUtils
						.split(NextNodeRole, "@");
				boolean runNodeScript = true;
				for (int i = 0; i < NextNodeIDList.length; i++) {
					// The user list needs at least as many "@" entries as there are node IDs.
					// Roles are optional and matched by index.
					Vector vTmp = orgclass.getPersonsList(vo,
							NextNodeUserList[i], vo.paramMap, cn);

					vo.setNextNodeID(NextNodeIDList[i]);
					vo.setMethods((String) vTmp.elementAt(0));
					vo.setNextNodeUser((String) vTmp.elementAt(1));
					// 获取下一节点匹配的角色
					if (NextNodeRoleList != null && NextNodeRoleList.length > i) {
						vo.setRoleid(NextNodeRoleList[i]);
					}

					vo = getVicar(vo, cn);

					// The node script runs only for the first branch.
					routeRunscript(vo, runNodeScript, cn);
					runNodeScript = false;

					// Branch numbers nest. Parent "1" gives "1-1" and "1-2", while an empty or "0"
					// parent gives "1" and "2".
					if (BXFlow != null && !BXFlow.equals("")
							&& !BXFlow.equals("0")) {
						BXFlowNew = BXFlow + "-" + String.valueOf(i + 1);
					} else {
						BXFlowNew = String.valueOf(i + 1);
					}
					initializeNextNodeMulti(BXFlowNew, vo, cn);
				}

				// The current node's row is deleted only after all branches exist, keyed by its
				// old BXFlow.
				executeStatement(
						"delete from wf_instance_node_property where InstanceID=? and NodeID=? and BXFlow=?",
						new String[] { InstanceID, NodeID, BXFlow }, cn);
			}
			obj.setSign(0);
			obj.setTip("节点提交成功");
			return obj;
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Returns rows as Vectors of column strings, or an empty Vector when nothing matches. The
	 * statement is closed here, and the connection stays with the caller.
	 */
	private Vector queryRows(String sql, String[] params, Connection cn)
			throws SQLException {
		Vector rows = new Vector();
		PreparedStatement ps = cn.prepareStatement(sql);
		try {
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			ResultSet rs = ps.executeQuery();
			try {
				int cols = rs.getMetaData().getColumnCount();
				while (rs.next()) {
					Vector row = new Vector();
					for (int c = 1; c <= cols; c++) {
						row.addElement(rs.getString(c));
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
	 * Binds every parameter as a string and returns the update count. The connection stays with
	 * the caller.
	 */
	private int executeStatement(String sql, String[] params, Connection cn)
			throws SQLException {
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
