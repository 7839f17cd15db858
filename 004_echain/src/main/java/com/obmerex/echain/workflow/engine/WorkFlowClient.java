package com.obmerex.echain.workflow.engine;

import com.obmerex.echain.db.DbControl;
import com.obmerex.echain.log.WfLog;
import com.obmerex.echain.util.StringUtils;
import com.obmerex.echain.workflow.cache.WFCache;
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
 * Lists the workflows a user may start and the instances of one workflow, reading definitions from
 * WFCache.
 */
public class WorkFlowClient {

	/**
	 * Created eagerly when the class loads, so getInstance never returns null.
	 */
	private static WorkFlowClient _instance = new WorkFlowClient();

	/**
	 * 单例模式，获得WorkFlowClient的唯一实例。
	 * 
	 * @return 单例对象
	 */
	public static WorkFlowClient getInstance() {
		return _instance;
	}

	/**
	 * getWFNameList 获取可用流程列表。传入表单ID时按表单ID获取，传入流程标识时按流程标识获取；
	 * 否则根据流程的启动权限（Initiators）过滤出当前用户可以启动的流程。 业务系统标识不为空时，列表中追加自由流程。
	 * 
	 * @return 返回可用流程列表
	 */

	public Vector getWFNameList(EVO vo) {
		// Start time for the duration logged at the end.
		long dst = System.currentTimeMillis();
		// 取出参数
		String AppID = vo.getAppID();// 业务系统标识
		String CurrentUserID = vo.getCurrentUserID();
		String sysid = vo.getSysid();
		String orgid = vo.getOrgid();
		String WFAdmin = vo.getWFAdmin();
		String formid = vo.getFormid();
		String wfsign = vo.getWFSign();
		WfLog.log(0, "获取可用流程列表getWFNameList(),AppID:" + AppID + ";CurrentUserID:"
				+ CurrentUserID + "; orgid:" + orgid + "; sysid:" + sysid);
		String NodeUserList = "";
		Vector WFList = new Vector();
		// An empty or "null" WFAdmin is treated as absent, which means no admin filter is applied.
		if (WFAdmin == null || WFAdmin.equals("") || WFAdmin.equals("null"))
			WFAdmin = null;
		if (CurrentUserID == null || CurrentUserID.equals("")
				|| CurrentUserID.equals("null")) {
			// 参数当前用户未传
			WfLog.paramException(this, "getWFNameList", vo);
			return WFList;
		}
		// A form ID takes precedence over a workflow sign. Both of these lookups skip the
		// Initiators permission check and the WFAdmin filter.
		if (formid != null && !formid.equals("null") && !formid.equals("")) {
			return getWFNameListByFormID(vo);
		}
		if (wfsign != null && !wfsign.equals("null") && !wfsign.equals("")) {
			return getWFNameListByWFSign(vo);
		}

		DbControl db = DbControl.getInstance();
		Connection cn = null;
		// Only a connection this method opened itself is freed. A connection passed in through vo
		// stays open for the caller.
		boolean bClose = true;// 是否关闭连接
		OrgClass orgclass = OrgClass.getInstance();
		try {
			// 参数Conn不为空时取传递来的连接，不关闭；否则取新连接，要关闭
			if (vo.getConnection() != null) {
				cn = vo.getConnection();
				bClose = false;
			} else {
				cn = db.getConnection();
				vo.setConnection(cn);
			}
			String wfid = "";
			String wfadmintmp = "";
			String WFInitiators = "";
			String WFCondition = "";
			String WFFirstNodeDocID = "";
			Map wfMapList = WFCache.getInstance().getWFList();
			Iterator it = wfMapList.keySet().iterator();
			boolean bOK = false;
			while (it.hasNext()) {
				// bOK is reset for each workflow so that one match does not carry over to the
				// next.
				bOK = false;
				String wfname = (String) it.next();
				Map wfMap = (HashMap) wfMapList.get(wfname);
				// When sysid is given, only entries whose sysid matches it are kept, and AppID is
				// not used as a filter. Entries with no sysid are skipped.
				if (sysid != null) {
					if (wfMap == null || wfMap.get("sysid") == null)
						continue;
					if (!((String) wfMap.get("sysid")).equals(sysid))
						continue;
				} else {
					if (AppID != null
							&& !((String) wfMap.get("wfappid")).equals(AppID))
						continue;
				}
				wfid = (String) wfMap.get("wfid");
				wfadmintmp = (String) wfMap.get("wfadmin");
				WFInitiators = (String) wfMap.get("wfinitiators");
				WFCondition = (String) wfMap.get("wfcondition");
				// 根据模型的 Initiators 判断启动权限
				if (WFInitiators != null && WFInitiators.equals("0")) { // 指定用户、用户组启动
					if (WFAdmin == null)
						bOK = true;
					else {
						if (StringUtils.isPartOf(wfadmintmp, "U." + WFAdmin,
								";"))
							bOK = true;
					}
				} else if (WFInitiators != null && WFInitiators.equals("1")) { // 模型中的第一个节点的处理人（可能是用户或角色）
					if (WFAdmin == null
							|| StringUtils.isPartOf(wfadmintmp, "U." + WFAdmin,
									";")) {
						WFFirstNodeDocID = WfEngine.getFirstDocUNID(wfid);
						VO_wf_node_property wnp = WFCache.getInstance()
								.getNodeProperty(WFFirstNodeDocID);
						NodeUserList = wnp.NodeUsersList;
						NodeUserList = orgclass.convertPersonsList_str(
								orgid, NodeUserList, cn);
						if (NodeUserList != null && !NodeUserList.equals(""))// 第一个节点设定了处理人
						{
							if (StringUtils.isPartOf(NodeUserList,
									CurrentUserID, ";"))
								bOK = true;
						} else
							// 第一个节点未设定处理人，则允许启动
							bOK = true;
					}
				} else if (WFInitiators != null && WFInitiators.equals("2")) { // 根据WFCondition（条件表达式）
					if (WFCondition != null && !WFCondition.equals("")) {
						if (WfEngine.ISMatchCondition(WFCondition, vo)) {
							bOK = true;
						}
					}
				}
				if (bOK) {
					EVO obj = new EVO();
					obj.setWFID(wfid);
					obj.setWFName(wfname);
					obj.setWFSign((String) wfMap.get("wfsign"));
					obj.setTip((String) wfMap.get("wfver"));
					obj.setAppID((String) wfMap.get("wfappid"));
					obj.setAppName((String) wfMap.get("wfappname"));
					obj.setWFMainForm((String) wfMap.get("wfmainformid"));
					obj.setWFAdmin(orgclass.convertPersonsList_str(orgid,
							wfadmintmp, cn));
					obj.setWFReaders(orgclass.convertPersonsList_str(orgid,
							(String) wfMap.get("wfreaders"), cn));
					obj.setAuthor((String) wfMap.get("author"));
					// 加入列表
					WFList.addElement(obj);
				}
			}

			// 增加自由路由
			if (!(AppID == null || AppID.equals("null") || AppID.equals(""))) {
				EVO obj = new EVO();
				obj.setWFID("wffreerouter");
				obj.setWFName("【自由流程】");
				obj.setTip("V0001");
				obj.setAppID(AppID);
				obj.setAppName(AppID);
				obj.setWFMainForm("-");
				obj.setWFAdmin("-");
				obj.setWFReaders(CurrentUserID);
				obj.setAuthor("-");
				// 加入列表
				WFList.addElement(obj);
			}

		} catch (Exception e) {
			WFList = new Vector();
			WfLog.runtimeException(this, "getWFNameList", e);
		} finally {
			// A failure to free the connection is only logged and never replaces the result.
			if (cn != null && bClose) {// 是否关闭连接
				try {
					db.freeConnection(cn);
				} catch (Exception e) {
					WfLog.log(4, "释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog.log(0,
				"执行操作：获取可用流程列表getWFNameList(),用时:"
						+ (System.currentTimeMillis() - dst) + "毫秒");
		return WFList;
	}

	// 获取可以使用的流程列表（根据所绑定的表单ID）
	private Vector getWFNameListByFormID(EVO vo) {
		long dst = System.currentTimeMillis();
		// 取出参数
		String orgid = vo.getOrgid();
		String formid = vo.getFormid();

		Vector WFList = new Vector();

		DbControl db = DbControl.getInstance();
		Connection cn = null;
		boolean bClose = true;// 是否关闭连接
		OrgClass orgclass = OrgClass.getInstance();
		try {
			// 参数Conn不为空时取传递来的连接，不关闭；否则取新连接，要关闭
			if (vo.getConnection() != null) {
				cn = vo.getConnection();
				bClose = false;
			} else {
				cn = db.getConnection();
			}
			Map wfMapList = WFCache.getInstance().getWFList();
			Iterator it = wfMapList.keySet().iterator();
			while (it.hasNext()) {
				String wfname = (String) it.next();
				Map wfMap = (HashMap) wfMapList.get(wfname);
				// Matching is an exact sysid and main-form comparison. AppID only decides whether
				// the free-router entry is added.
				if (!((String) wfMap.get("sysid")).equals(vo.getSysid()))
					continue;
				if (!((String) wfMap.get("wfmainformid")).equals(formid))
					continue;

				EVO obj = new EVO();
				obj.setWFID((String) wfMap.get("wfid"));
				obj.setWFName(wfname);
				obj.setWFSign((String) wfMap.get("wfsign"));
				obj.setTip((String) wfMap.get("wfver"));
				obj.setAppID((String) wfMap.get("wfappid"));
				obj.setAppName((String) wfMap.get("wfappname"));
				obj.setWFMainForm((String) wfMap.get("wfmainformid"));
				obj.setWFAdmin(orgclass.convertPersonsList_str(orgid,
						(String) wfMap.get("wfadmin"), cn));
				obj.setWFReaders(orgclass.convertPersonsList_str(orgid,
						(String) wfMap.get("wfreaders"), cn));
				obj.setAuthor((String) wfMap.get("author"));
				// 加入列表
				WFList.addElement(obj);
			}
			// 增加自由路由
			String AppID = vo.getAppID();// 业务系统标识
			// Here the free-router entry has no Tip, and its readers are "-".
			if (!(AppID == null || AppID.equals("null") || AppID.equals(""))) {
				EVO obj = new EVO();
				obj.setWFID("wffreerouter");
				obj.setWFName("【自由流程】");
				obj.setAppID(AppID);
				obj.setAppName(AppID);
				obj.setWFMainForm("-");
				obj.setWFAdmin("-");
				obj.setWFReaders("-");
				obj.setAuthor("-");
				// 加入列表
				WFList.addElement(obj);
			}

		} catch (Exception e) {
			WFList = new Vector();
			WfLog.runtimeException(this, "getWFNameListByFormID", e);
		} finally {
			if (cn != null && bClose) {// 是否关闭连接
				try {
					db.freeConnection(cn);
				} catch (Exception e) {
					WfLog.log(4, "释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog.log(0,
				"执行操作：获取可用流程列表（根据表单ID）getWFNameListByFormID(),用时:"
						+ (System.currentTimeMillis() - dst) + "毫秒");
		return WFList;
	}

	// 获取可以使用的流程列表（根据所绑定的流程标识）
	private Vector getWFNameListByWFSign(EVO vo) {
		long dst = System.currentTimeMillis();
		// 取出参数
		String AppID = vo.getAppID();// 业务系统标识
		String orgid = vo.getOrgid();
		String wfsign = vo.getWFSign();

		Vector WFList = new Vector();

		DbControl db = DbControl.getInstance();
		Connection cn = null;
		boolean bClose = true;// 是否关闭连接
		OrgClass orgclass = OrgClass.getInstance();
		try {
			// 参数Conn不为空时取传递来的连接，不关闭；否则取新连接，要关闭
			if (vo.getConnection() != null) {
				cn = vo.getConnection();
				bClose = false;
			} else {
				cn = db.getConnection();
			}
			Map wfMapList = WFCache.getInstance().getWFList();
			Iterator it = wfMapList.keySet().iterator();
			while (it.hasNext()) {
				String wfname = (String) it.next();
				Map wfMap = (HashMap) wfMapList.get(wfname);
				// Unlike the form lookup, this one also filters by AppID when AppID is non-null.
				if (!((String) wfMap.get("sysid")).equals(vo.getSysid()))
					continue;
				if (AppID != null
						&& !((String) wfMap.get("wfappid")).equals(AppID))
					continue;
				if (!((String) wfMap.get("wfsign")).equals(wfsign))
					continue;

				EVO obj = new EVO();
				obj.setWFID((String) wfMap.get("wfid"));
				obj.setWFName(wfname);
				obj.setWFSign((String) wfMap.get("wfsign"));
				obj.setTip((String) wfMap.get("wfver"));
				obj.setAppID((String) wfMap.get("wfappid"));
				obj.setAppName((String) wfMap.get("wfappname"));
				obj.setWFMainForm((String) wfMap.get("wfmainformid"));
				obj.setWFAdmin(orgclass.convertPersonsList_str(orgid,
						(String) wfMap.get("wfadmin"), cn));
				obj.setWFReaders(orgclass.convertPersonsList_str(orgid,
						(String) wfMap.get("wfreaders"), cn));
				obj.setAuthor((String) wfMap.get("author"));
				// 加入列表
				WFList.addElement(obj);
			}
			// 增加自由路由
			if (!(AppID == null || AppID.equals("null") || AppID.equals(""))) {
				EVO obj = new EVO();
				obj.setWFID("wffreerouter");
				obj.setWFName("【自由流程】");
				obj.setAppID(AppID);
				obj.setAppName(AppID);
				obj.setWFMainForm("-");
				obj.setWFAdmin("-");
				obj.setWFReaders("-");
				obj.setAuthor("-");
				// 加入列表
				WFList.addElement(obj);
			}

		} catch (Exception e) {
			WFList = new Vector();
			WfLog.runtimeException(this, "getWFNameListByWFSign", e);
		} finally {
			if (cn != null && bClose) {// 是否关闭连接
				try {
					db.freeConnection(cn);
				} catch (Exception e) {
					WfLog.log(4, "释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog.log(0,
				"执行操作：获取可用流程列表（根据流程标识）getWFNameListByWFSign(),用时:"
						+ (System.currentTimeMillis() - dst) + "毫秒");
		return WFList;
	}

	/**
	 * getInstanceList 根据流程ID得到流程实例列表，仅流程管理员（或自由流程）可查询。
	 * 流程状态不为空时只取该状态的实例，否则取全部实例；草稿只有在被执行过后才列出。
	 * 
	 * @return 返回流程实例列表
	 */
	public Vector getInstanceList(EVO vo) {
		long dst = System.currentTimeMillis();
		// 取出参数
		String WFID = vo.getWFID();// 流程ID
		String WFStatus = vo.getWFStatus();// 流程状态
		String CurrentUserID = vo.getCurrentUserID();// 用户ID
		WfLog.log(0, "根据流程id获取所有的流程实例getInstanceList(),WFID:" + WFID);
		String SqlStr = "";
		Vector WFList = new Vector();
		if (WFID == null || WFID.equals("") || WFID.equals("null")
				|| CurrentUserID == null || CurrentUserID.equals("")
				|| CurrentUserID.equals("null")) {
			// 参数流程ID或用户未传
			WfLog.paramException(this, "getInstanceList", vo);
			WfLog.log(0,
					"执行操作：根据流程id获取所有的流程实例getInstanceList(),用时:"
							+ (System.currentTimeMillis() - dst) + "毫秒");
			return WFList;
		}

		DbControl db = DbControl.getInstance();
		Connection cn = null;
		boolean bClose = true;// 是否关闭连接
		try {
			// 参数Conn不为空时取传递来的连接，不关闭；否则取新连接，要关闭
			if (vo.getConnection() != null) {
				cn = vo.getConnection();
				bClose = false;
			} else {
				cn = db.getConnection();
			}

			// 不是自由流程，且不是当前流程的管理员，退出。
			if (!WFID.equals("wffreerouter")) {
				String WFAdmin = WFCache.getInstance().getCacheWFObj(WFID).WFAdmin;
				// 判断当前用户是否是流程管理员
				if (!StringUtils
						.isPartOf(WFAdmin, "U." + CurrentUserID, ";")) {
					WfLog.log(4, "当前用户不是流程号为：" + WFID + "的管理员！");
					WfLog.log(0,
							"执行操作：根据流程id获取所有的流程实例getInstanceList(),用时:"
									+ (System.currentTimeMillis() - dst)
									+ "毫秒");
					return WFList;
				}
			}

			// 查询条件：WFID，WFStatus（以参数方式传入SQL）
			String[] params;
			if (WFStatus != null && !WFStatus.equals("")
					&& !WFStatus.equals("null")) {
				// Newest node start time comes first.
				SqlStr = "select InstanceID,WFName,WFID,WFAppID,WFAppName,WFJobName,AppSign,SPStatus,depid,orgid,NodeName,NodeID,WFStatus,NodeStatus,WFNodeFormID,WFNodeFormFlow,"
						+ "CurrentNodeUser,originalusers,author,PreProcessorList,NodeStartTime,NodePlanEndTime,AllProcessor,AllReadersList,AnnounceUser,bDraft,IsProcessed "
						+ "from wf_worklist where WFStatus=? and WFID=? order by NodeStartTime DESC";
				params = new String[] { WFStatus, WFID };
			} else {
				SqlStr = "select InstanceID,WFName,WFID,WFAppID,WFAppName,WFJobName,AppSign,SPStatus,depid,orgid,NodeName,NodeID,WFStatus,NodeStatus,WFNodeFormID,WFNodeFormFlow,"
						+ "CurrentNodeUser,originalusers,author,PreProcessorList,NodeStartTime,NodePlanEndTime,AllProcessor,AllReadersList,AnnounceUser,bDraft,IsProcessed "
						+ "from wf_worklist where WFID=? order by NodeStartTime DESC";
				params = new String[] { WFID };
			}

			Vector vecData = queryRows(cn, SqlStr, params);
			for (int i = 0; i < vecData.size(); i++) {
				Vector vecRow = (Vector) vecData.elementAt(i);
				// Indexes 25 and 26 are the bDraft and IsProcessed positions in the select list.
				// Any change to the column list must keep these and the indexes below in step.
				String bDraft = (String) vecRow.elementAt(25);// 是否是草稿
				String IsProcessed = (String) vecRow.elementAt(26);// 是否被执行过
				// 如果不是草稿或已被执行
				if (bDraft.equals("0") || IsProcessed.equals("1")) {
					EVO obj = new EVO();
					obj.setInstanceID((String) vecRow.elementAt(0));
					obj.setWFName((String) vecRow.elementAt(1) == null ? "-"
							: (String) vecRow.elementAt(1));
					obj.setWFID((String) vecRow.elementAt(2));
					obj.setAppID((String) vecRow.elementAt(3));
					obj.setAppName((String) vecRow.elementAt(4) == null ? "-"
							: (String) vecRow.elementAt(4));
					obj.setJobName((String) vecRow.elementAt(5) == null ? "-"
							: (String) vecRow.elementAt(5));
					obj.setAppSign((String) vecRow.elementAt(6));
					obj.setSPStatus((String) vecRow.elementAt(7));
					obj.setDepid((String) vecRow.elementAt(8));
					obj.setOrgid((String) vecRow.elementAt(9));
					obj.setNodeName((String) vecRow.elementAt(10) == null ? "-"
							: (String) vecRow.elementAt(10));
					obj.setNodeID((String) vecRow.elementAt(11));
					obj.setWFStatus((String) vecRow.elementAt(12));
					obj.setNodeStatus((String) vecRow.elementAt(13));
					obj.setFormid((String) vecRow.elementAt(14));
					obj.setFormflow((String) vecRow.elementAt(15));
					// The user lists are trimmed, and a null becomes "". For columns marked "-", a
					// null shows as "-".
					obj.setCurrentNodeUser(vecRow.elementAt(16) == null ? ""
							: ((String) vecRow.elementAt(16)).trim());
					obj.setOriginalUser(vecRow.elementAt(17) == null ? ""
							: ((String) vecRow.elementAt(17)).trim());
					obj.setAuthor((String) vecRow.elementAt(18));
					obj.setPreUser((String) vecRow.elementAt(19));
					obj.setNodeStartTime((String) vecRow.elementAt(20) == null ? "-"
							: (String) vecRow.elementAt(20));
					obj.setNodePlanEndTime((String) vecRow.elementAt(21) == null ? "-"
							: (String) vecRow.elementAt(21));
					obj.setAllProcessor((String) vecRow.elementAt(22) == null ? "-"
							: ((String) vecRow.elementAt(22)).trim());
					// AllReadersList is stored as Tip, and AnnounceUser is stored as UserID.
					obj.setTip((String) vecRow.elementAt(23) == null ? "-"
							: ((String) vecRow.elementAt(23)).trim());
					obj.setUserID((String) vecRow.elementAt(24) == null ? "-"
							: ((String) vecRow.elementAt(24)).trim());
					obj.setIsDraft(bDraft);
					obj.setIsProcessed(IsProcessed);
					// 加入列表
					WFList.addElement(obj);
				}
			}
		} catch (Exception e) {
			WFList = new Vector();
			WfLog.runtimeException(this, "getInstanceList", e);
		} finally {
			if (cn != null && bClose) {// 是否关闭连接
				try {
					db.freeConnection(cn);
				} catch (Exception e) {
					WfLog.log(4, "释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog.log(0,
				"执行操作：根据流程id获取所有的流程实例getInstanceList(),用时:"
						+ (System.currentTimeMillis() - dst) + "毫秒");
		return WFList;
	}

	// 执行带参数的查询，每行以字符串Vector返回
	private Vector queryRows(Connection cn, String sql, String[] params)
			throws SQLException {
		Vector rows = new Vector();
		PreparedStatement ps = cn.prepareStatement(sql);
		try {
			for (int i = 0; i < params.length; i++)
				ps.setString(i + 1, params[i]);
			ResultSet rs = ps.executeQuery();
			try {
				int cols = rs.getMetaData().getColumnCount();
				while (rs.next()) {
					Vector row = new Vector();
					for (int c = 1; c <= cols; c++)
						row.addElement(rs.getString(c));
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
}
