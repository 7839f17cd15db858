/*
 * Client facade of the workflow engine. Most public methods take an EVO or GatherVO, check its
 * required fields, and then either run SQL on the instance tables themselves or delegate to
 * WfEngine, WfTrack, WfGatherEngine, WfManager or Permit. Most methods follow one connection rule.
 * A connection carried in the VO is used and left open and uncommitted for the caller; otherwise
 * one is borrowed from DbControl, committed when WfPropertyManager.autocommit is off, rolled back
 * on failure and freed in finally. Workflow and node definitions come from WFCache, and many
 * results come back as Sign (0 ok, 1 failed) with a Tip.
 */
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
import com.obmerex.echain.ext.AppExtFactory;
import com.obmerex.echain.org.OrgFactory;
import com.obmerex.echain.util.WfPropertyManager;
import java.util.ArrayList;
import java.util.List;
import com.obmerex.echain.util.DatetimeUtils;
import com.obmerex.echain.util.Field;
import com.obmerex.echain.workflow.model.VO_wf_node_field_property;
import java.util.StringTokenizer;
import com.obmerex.echain.message.MsgFactory;
import com.obmerex.echain.workflow.model.CommentVO;
import com.obmerex.echain.workflow.model.VO_wf_whole_property;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import sun.misc.BASE64Decoder;
import sun.misc.BASE64Encoder;
import com.obmerex.echain.org.model.OrgModel;
import com.obmerex.echain.workflow.model.GatherActionVO;
import com.obmerex.echain.workflow.model.GatherVO;
import com.obmerex.echain.org.OrgIF;
import com.obmerex.echain.util.UNIDProducer;
import java.util.LinkedHashMap;
import com.obmerex.echain.workflow.model.CommentExtVO;
import java.sql.ResultSetMetaData;
import java.util.Locale;

/**
 * Holds no state of its own besides the shared instance. Everything a call needs travels in the VO
 * passed in and in local variables, so separate calls never exchange data through fields of this
 * class.
 */
public class WorkFlowClient {

	/**
	 * Created eagerly when the class loads; getInstance hands out this same object every time.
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
		// Resolves the list in one of three ways. A non-empty formid wins and goes to
		// getWFNameListByFormID; otherwise a non-empty WFSign goes to getWFNameListByWFSign; only
		// when both are blank are the cached workflows filtered by their Initiators rule here. The
		// start time only feeds the duration log at the end. Failures never leave the method: they
		// are logged and yield an empty Vector.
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
		// The strings "" and "null" both mean no admin filter. WFAdmin is then null, and the
		// Initiators "0" and "1" branches below skip the admin membership test entirely.
		if (WFAdmin == null || WFAdmin.equals("") || WFAdmin.equals("null"))
			WFAdmin = null;
		// A missing current user ends the call with an empty list and a logged parameter error
		// before either delegate is tried, so lookups by formid or WFSign also need CurrentUserID.
		if (CurrentUserID == null || CurrentUserID.equals("")
				|| CurrentUserID.equals("null")) {
			// 参数当前用户未传
			WfLog.paramException(this, "getWFNameList", vo);
			return WFList;
		}
		// Neither delegate applies the Initiators permission rules; each lists every cached
		// workflow bound to the form or sign within the caller's sysid.
		if (formid != null && !formid.equals("null") && !formid.equals("")) {
			return getWFNameListByFormID(vo);
		}
		if (wfsign != null && !wfsign.equals("null") && !wfsign.equals("")) {
			return getWFNameListByWFSign(vo);
		}

		DbControl db = DbControl.getInstance();
		Connection cn = null;
		boolean bClose = true;// 是否关闭连接
		OrgClass orgclass = OrgClass.getInstance();
		// A caller-supplied connection is reused and never freed here (bClose false). A pooled one
		// is also stored on vo, so calls below that receive vo, such as WfEngine.ISMatchCondition,
		// carry the same connection.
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
			// The cache map is keyed by workflow name. Each value is a HashMap of definition
			// attributes (sysid, wfappid, wfid, wfadmin, wfinitiators, wfcondition, wfsign, wfver
			// and others) that are read below by key.
			Map wfMapList = WFCache.getInstance().getWFList();
			Iterator it = wfMapList.keySet().iterator();
			boolean bOK = false;
			while (it.hasNext()) {
				// Reset for every workflow so that a permit granted to the previous entry cannot
				// carry over to this one.
				bOK = false;
				String wfname = (String) it.next();
				Map wfMap = (HashMap) wfMapList.get(wfname);
				// When sysid is given it is the only scope filter and AppID is ignored; a workflow
				// without a sysid attribute is skipped. Without sysid, a non-null AppID must equal
				// the workflow's wfappid.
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
					// Rule "1" applies the same admin filter first. It then resolves the first
					// node's handler list through OrgClass.convertPersonsList_str for orgid. The
					// current user must appear in the resolved list; an empty or null resolved
					// list lets anyone start.
					if (WFAdmin == null
							|| StringUtils.isPartOf(wfadmintmp, "U." + WFAdmin,
									";")) {
						// getFirstDocUNID gives the first node's id. That node's cached properties
						// supply NodeUsersList, the raw handler definition before conversion.
						WFFirstNodeDocID = WfEngine.getFirstDocUNID(wfid);
						VO_wf_node_property wnp = WFCache.getInstance()
								.getNodeProperty(WFFirstNodeDocID);
						NodeUserList = wnp.NodeUsersList;
						NodeUserList = orgclass.convertPersonsList_str(
								orgid, NodeUserList, cn);
						// Membership is tested on the converted list, so CurrentUserID must match
						// an entry in the form that convertPersonsList_str produces.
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
					// Rule "2" evaluates the stored condition expression against vo, and a blank
					// condition leaves the workflow hidden. Any other Initiators value, null
					// included, also leaves bOK false, so that workflow is not listed.
					if (WFCondition != null && !WFCondition.equals("")) {
						if (WfEngine.ISMatchCondition(WFCondition, vo)) {
							bOK = true;
						}
					}
				}
				if (bOK) {
					// Each permitted workflow becomes a new EVO. Tip carries the version string
					// wfver, and the admin and reader lists are converted to person lists for
					// orgid before being returned.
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
			// Any exception discards the partial results and returns an empty list after logging;
			// the exception is not rethrown to the caller.
			WFList = new Vector();
			WfLog.runtimeException(this, "getWFNameList", e);
		} finally {
			// Only a connection borrowed in this method goes back to the pool; a caller's
			// connection is left open for the caller.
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
		// Lists the cached workflows whose sysid equals vo's sysid and whose main form id equals
		// formid, with no Initiators or admin check. Unlike getWFNameList, a pooled connection is
		// not stored on vo here; it is only used for the person-list conversions.
		long dst = System.currentTimeMillis();
		// 取出参数
		String orgid = vo.getOrgid();
		String formid = vo.getFormid();

		Vector WFList = new Vector();

		DbControl db = DbControl.getInstance();
		Connection cn = null;
		boolean bClose = true;// 是否关闭连接
		OrgClass orgclass = OrgClass.getInstance();
		// Same ownership rule as the caller: a connection from vo is borrowed for reading and left
		// open, and only a pooled one is freed in finally.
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
				// The stored value's equals is called with vo.getSysid(), so a null sysid on vo
				// matches nothing, and the list then holds at most the free-routing entry.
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
			// This free-routing entry has readers "-" and no version Tip, unlike the one built in
			// getWFNameList.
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
			// Exceptions give an empty list rather than an error, as in getWFNameList.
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
		// Selects the cached workflows that match vo's sysid, the requested sign and, when AppID
		// is non-null, the application id. Like the form lookup, it lists every match without
		// checking Initiators or admins.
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
				if (!((String) wfMap.get("sysid")).equals(vo.getSysid()))
					continue;
				// Only a null AppID disables this filter. An empty string still takes part and
				// matches only workflows whose wfappid is also empty, while the free-routing step
				// below treats "" as absent.
				if (AppID != null
						&& !((String) wfMap.get("wfappid")).equals(AppID))
					continue;
				// If several cache entries share the sign, each one is listed, distinguished by
				// its own wfid and by its wfver in Tip.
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
		// Returns the wf_worklist rows of one workflow, newest NodeStartTime first, to its
		// administrators only, and hides drafts that were never processed. Errors and permission
		// failures both yield an empty Vector, so a caller cannot tell them apart from a workflow
		// without instances.
		long dst = System.currentTimeMillis();
		// 取出参数
		String WFID = vo.getWFID();// 流程ID
		String WFStatus = vo.getWFStatus();// 流程状态
		String CurrentUserID = vo.getCurrentUserID();// 用户ID
		WfLog.log(0, "根据流程id获取所有的流程实例getInstanceList(),WFID:" + WFID);
		String SqlStr = "";
		Vector WFList = new Vector();
		// Both the workflow id and the user are mandatory; the strings "" and "null" count as
		// missing.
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
			// Values are bound as parameters by queryInstanceRows, so a status or id containing
			// quotes needs no escaping here.
			if (WFStatus != null && !WFStatus.equals("")
					&& !WFStatus.equals("null")) {
				// The 27 columns are read back by position below, so the select list order must
				// match those indexes: 0 is InstanceID, 25 bDraft and 26 IsProcessed.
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

			// Each row arrives as a Vector of column strings in select order, with SQL NULL as a
			// null element.
			Vector vecData = queryInstanceRows(cn, SqlStr, params);
			for (int i = 0; i < vecData.size(); i++) {
				Vector vecRow = (Vector) vecData.elementAt(i);
				String bDraft = (String) vecRow.elementAt(25);// 是否是草稿
				String IsProcessed = (String) vecRow.elementAt(26);// 是否被执行过
				// 如果不是草稿或已被执行
				if (bDraft.equals("0") || IsProcessed.equals("1")) {
					EVO obj = new EVO();
					obj.setInstanceID((String) vecRow.elementAt(0));
					// Display fields that are null become "-" and user lists are trimmed. Two
					// columns land in reused EVO slots: AllReadersList goes into Tip and
					// AnnounceUser into UserID.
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
			// A failure part way through discards the rows already built, so the caller never
			// receives a partial list.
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
	private Vector queryInstanceRows(Connection cn, String sql, String[] params)
			throws SQLException {
		// Runs one parameterised query and copies every row into a Vector of column strings.
		// Parameters are bound as strings in array order at positions 1..n, so the array must
		// match the number of '?' marks. The ResultSet and the statement are both closed in
		// finally even when execution or reading throws. An empty result gives an empty Vector.
		Vector rows = new Vector();
		PreparedStatement ps = cn.prepareStatement(sql);
		try {
			for (int i = 0; i < params.length; i++)
				ps.setString(i + 1, params[i]);
			ResultSet rs = ps.executeQuery();
			try {
				// The column count comes from the result metadata, so each row vector has as many
				// elements as the select list.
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

/**
 * 描述：Echain流程引擎接口类 WorkFlowClient
 */
	/**
	 * 描述：完成当前节点办理，提交工作任务
	 * @param vo
	 * @input vo.orgid 组织机构ID
	 * @input vo.NodeID 节点ID
	 * @input vo.InstanceID 实例编号ID
	 * @input vo.CurrentUserID 办理人ID
	 * @input vo.NextNodeID 指定下一节点ID
	 * @input vo.NextNodeUser 指定下一节点办理人
	 * @return EVO
	 * @throws Exception
	 * 
	 */
	public EVO wfCompleteJob(EVO vo) throws Exception {
		// Validates the four mandatory fields, then hands the whole submission to
		// WfEngine.wfCompleteJob on one connection and manages only the transaction around it.
		// Invalid input returns vo itself with Sign 1 and no exception. Engine failures are logged
		// and rethrown after rollback, so callers must catch exceptions rather than read Sign.
		long dst = System.currentTimeMillis();
		String InstanceID = vo.getInstanceID();
		String CurrentUserID = vo.getCurrentUserID();
		String NodeID = vo.getNodeID();	
		String orgid = vo.getOrgid();

		WfLog.log(0, "完成当前节点办理，提交工作任务wfCompleteJob(),orgid:" + orgid + ";InstanceID:" + InstanceID
		        + ";CurrentUserID:" + CurrentUserID + "; NodeID:" + NodeID + "; NextNodeID:" + vo.getNextNodeID()
		        + "; NextNodeUser:" + vo.getNextNodeUser());

		// orgid is required here, unlike the return, cancel and hang operations below, which read
		// it from the instance row.
		if (InstanceID == null || CurrentUserID == null || InstanceID.equals("") || CurrentUserID.equals("")
		        || NodeID == null || NodeID.equals("") || orgid == null || orgid.equals("")) {
			WfLog.paramException(this, "wfCompleteJob", vo);
			vo.setSign(1);
			vo.setTip("执行当前操作时出现异常，原因是：您传入的参数不合法！");

			WfLog.log(0, "执行操作：完成当前节点办理，提交工作任务wfCompleteJob()" + ",用时:" + (System.currentTimeMillis() - dst) + "毫秒");
			return vo;
		}
		DbControl db = DbControl.getInstance();
		WfEngine we = WfEngine.getInstance();
		Connection cn = null;

		boolean bClose = true;// 数据库连接是否由此方法关闭			
		try {
			// A connection from vo means the caller owns the transaction: nothing is committed,
			// rolled back or freed here. A pooled connection is also stored on vo, so the engine
			// and the extension code reached through vo see it.
			if (vo.getConnection() != null) {
				cn = vo.getConnection();// 使用应用的连接
				bClose = false;
			} else {
				cn = db.getConnection(); // 使用框架的连接池获取连接
				vo.setConnection(cn); // 将连接放入VO
			}
			// The engine's returned EVO replaces vo, so the reported fields (Sign, Tip,
			// NextNodeUser) are whatever the engine set.
			vo = we.wfCompleteJob(vo, cn);// 实际执行
			// 如果不是默认自动提交（WfPropertyManager.autocommit
			// ==false）且不需要保留数据库连接（bClose==true）就提交事务
			if (!WfPropertyManager.getInstance().autocommit && bClose) {
				cn.commit();
			}
		} catch (Exception e) {
			// 如果不是默认自动提交，就回滚事务
			if (cn != null && bClose) {
				// Rollback mirrors the commit rule: it is skipped for a caller's connection and
				// under autocommit. A failing rollback is only logged, so the original exception
				// still propagates.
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
			WfLog.runtimeException(this, "wfCompleteJob", e);

			// Rethrowing means no EVO is returned on failure; a borrowed connection is still freed
			// by finally first.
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

		// Logs the next handler as reported in the engine's result.
		WfLog.log(0, "执行操作：完成当前节点办理，提交工作任务wfCompleteJob()" + ",提交办理人：" + vo.getNextNodeUser() + ";用时:"
		        + (System.currentTimeMillis() - dst) + "毫秒");
		return vo;
	}

	/**
	 * 描述：批量完成当前节点办理，提交工作任务
	 * 
	 * @param vo
	 * @return ArrayList，其中每个对象都是EVO
	 * @throws Exception
	 * 
	 */
	public List wfBatchCompleteJob(EVO vo) throws Exception {
		// Completes many instances in one transaction. vo.paramMap maps a key to the EVO of one
		// instance; each valid entry goes through WfEngine.wfCompleteJob on the shared connection,
		// and results are collected in the map's iteration order. An entry with missing fields is
		// marked Sign 1 and kept in the list, but an engine exception aborts the whole batch and
		// rolls back every instance already done.
		long dst = System.currentTimeMillis();


		List al = new ArrayList();
		WfLog.log(0, "批量提交工作任务wfBatchCompleteJob()");
		DbControl db = DbControl.getInstance();
		WfEngine we = WfEngine.getInstance();
		Connection cn = null;

		boolean bClose = true;// 数据库连接是否由此方法关闭

		try {
			if (vo.getConnection() != null) {
				cn = vo.getConnection();// 使用应用的连接
				bClose = false;
			} else {
				cn = db.getConnection(); // 使用框架的连接池获取连接
			}
			// 参数vo.paramMap定义为：Map(InstanceID,EVO)，
			// 返回是一个ArrayList列表，依次执行每一个实例
			Iterator it = vo.paramMap.keySet().iterator();
			// The map key only serves to fetch the entry. The instance id actually processed is
			// read from the EVO itself, and null entries are skipped without adding a result.
			while (it.hasNext()) {
				String InstanceID = (String) it.next();
				EVO obj = (EVO) vo.paramMap.get(InstanceID);
				if (obj == null)
					continue;

				InstanceID = obj.getInstanceID();
				String CurrentUserID = obj.getCurrentUserID();
				String NodeID = obj.getNodeID();
				WfLog.log(0, "处理批量提交任务，实例号：" + InstanceID + ";节点号：" + NodeID);

				// Each entry needs InstanceID, CurrentUserID and NodeID; orgid is not checked per
				// entry here.
				if (InstanceID == null || CurrentUserID == null || InstanceID.equals("") || CurrentUserID.equals("")
				        || NodeID == null || NodeID.equals("")) {					
					obj.setSign(1);
					obj.setTip("执行当前操作时出现异常，原因是：您传入的参数不合法！");
				} else {
					obj = we.wfCompleteJob(obj, cn);
				}
				al.add(obj);
			}
			// A Vector in vo's user object is treated as extra SQL and run through performBathSql
			// after all instances. It runs inside the same transaction, so it commits or rolls
			// back together with them.
			if (vo.getUserObject() != null && vo.getUserObject() instanceof Vector)
			db.performBathSql((Vector) vo.getUserObject(), cn);
			// 如果不是默认自动提交（WfPropertyManager.autocommit
			// ==false）且不需要保留数据库连接（bClose==true）就提交事务
			if (!WfPropertyManager.getInstance().autocommit && bClose) {
				cn.commit();
			}
		} catch (Exception e) {
			// 如果不是默认自动提交，就回滚事务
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
			WfLog.runtimeException(this, "wfBatchCompleteJob", e);
			// One failing entry fails the whole call; the results of the entries already processed
			// are not returned.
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

		WfLog.log(0, "执行操作：批量提交工作任务wfBatchCompleteJob()" + ",用时:" + (System.currentTimeMillis() - dst) + "毫秒");
		return al;
	}

	/**
	 * 描述：取消虚拟结束，传回一个取消虚拟结束之后的下一节点的名称及办理人
	 * 
	 * @param vo
	 *            取消虚拟结束时传入的EVO对象
	 * 
	 * @input vo.InstanceID 流程编号ID
	 * @input vo.CurrentUserID 办理人
	 * @return 执行状态保存在标志位EVO.Sign中
	 *         0----取消虚拟结束成功，同时回写下一节点名称及办理人到返回对象EVO中
	 *         1----取消虚拟结束失败，相关提示放在EVO.Tip中
	 * @throws Exception
	 * 
	 */
	public EVO wfCancelVirEnd(EVO vo) throws Exception {
		// Reopens a virtually ended instance. After the Permit check it reads the instance, moves
		// the current node back to the previous node (or to the first node for drafts), restores
		// that node's last recorded handlers, sets WFStatus to "0" and calls the afterCancelVirEnd
		// hook. The result is a new EVO, not vo. Sign 1 with a message covers invalid input and
		// denied permission, while other failures roll back and rethrow.
		long dst = System.currentTimeMillis();
		
		EVO obj = new EVO();
		String InstanceID = vo.getInstanceID();
		String CurrentUserID = vo.getCurrentUserID();
		WfLog.log(0, "取消办结wfCancelVirEnd(),InstanceID:" + InstanceID + ";CurrentUserID:" + CurrentUserID);
		// Only InstanceID and CurrentUserID are required; the node ids come from the instance row.
		if (InstanceID == null || CurrentUserID == null || InstanceID.equals("") || CurrentUserID.equals("")) {
			WfLog.paramException(this, "wfCancelVirEnd", vo);
			obj.setSign(1);
			obj.setTip("执行当前操作时出现异常，原因是：您传入的参数不合法！");

			WfLog.log(0, "执行操作：取消办结wfCancelVirEnd()" + ",用时:" + (System.currentTimeMillis() - dst) + "毫秒");
			return obj;
		}

		DbControl db = DbControl.getInstance();
		WfTrack wt = WfTrack.getInstance();		
		Connection cn = null;

		boolean bClose = true;
		try {
			// A pooled connection is stored on vo so that Permit and the extension hook, which
			// both receive vo, work on the same transaction.
			if (vo.getConnection() != null) {
				cn = vo.getConnection();// 使用应用的连接
				bClose = false;
			} else {
				cn = db.getConnection(); // 使用框架的连接池获取连接
				vo.setConnection(cn);
			}
			// 判断是否具有取消办结的权限
			String ifok = Permit.getInstance().ifCanCancelVirEnd(vo, cn);
			// Permit returns "ok" or a readable reason, and the reason becomes Tip. This return
			// happens inside try, so nothing is committed, but finally still frees a borrowed
			// connection.
			if (!ifok.equals("ok")) {
				obj.setSign(1);
				obj.setTip(ifok);
				WfLog.log(4, "执行取消办结：" + ifok);
				return obj;
			}

			// SQL语句中使用的实例号，转义单引号
			String sqlInstanceID = InstanceID.replace("'", "''");
			// 查询流程基本信息
			Vector vecRow, vecData;
			Vector vecFields;
			VO_wf_node_property wnp;
			VO_wf_node_property wnp2;
			// Quotes in the instance id are doubled so that it stays inside the SQL literal; that
			// escaped copy is used in every statement of this method. The join returns values read
			// by position, 0 IsWFSet through 18 NodeAcceptTime. An instance without a row makes
			// elementAt(0) throw, which ends in rollback and a rethrown exception.
			String SqlStr = "select a.IsWFSet,a.WFID,a.WFSign,a.WFName,a.WFAppID,a.FlowTrace,a.WFMainFormID,a.orgid,a.formdata,b.PreNodeName,b.PreNodeID,b.NodeID,b.NodeName,b.AllProcessor,b.IsLastUser,b.CurrentNodeUsers,b.CurrentNodeUser,b.CurrentNodeProcessors,b.NodeAcceptTime"
			    + " from wf_instance_whole_property a,wf_instance_node_property b"
			    + " where a.InstanceID=b.InstanceID and a.InstanceID='" + sqlInstanceID + "'";
			vecData = db.performQuery(SqlStr, cn);
			vecRow = (Vector) vecData.elementAt(0);
			String IsWFSet = (String) vecRow.elementAt(0);
			String wfid = (String) vecRow.elementAt(1);
			vo.setWFID(wfid); // 将WFID放入vo
			String WFSign = (String) vecRow.elementAt(2);
			vo.setWFName((String) vecRow.elementAt(3)); // 将流程名称放入VO
			String WFAppID = (String) vecRow.elementAt(4);
			String FlowTrace = ((String) vecRow.elementAt(5)).trim();
			String WFMainFormID = (String) vecRow.elementAt(6);
			String orgid = (String) vecRow.elementAt(7);
			vo.setOrgid(orgid);
			String formdata = (String) vecRow.elementAt(8);
			
			// Stored form data is merged over any caller values: putAll lets a stored key
			// overwrite the same key passed in paramMap, and an empty or null map is simply
			// replaced by the stored data.
			if (vo.paramMap != null && vo.paramMap.size() != 0)
				(vo.paramMap).putAll(StringUtils.convertStrToHashMap(formdata));
			else
				vo.paramMap = StringUtils.convertStrToHashMap(formdata);

			// 允许用草稿节点来取消办结
			String PreNodeID = null;

			// A draft (IsDraft "1") reopens at the workflow's first node; otherwise the previous
			// node id from the row is the target.
			if (vo.getIsDraft() != null && vo.getIsDraft().equals("1"))
				PreNodeID = WfEngine.getFirstDocUNID(wfid);
			else
				PreNodeID = (String) vecRow.elementAt(10);

            // 取得取消办结之后的下一节点属性
			wnp2 = WFCache.getInstance().getNodeProperty(PreNodeID);
			// wnp2 holds the target node's cached definition and wnp the node being left; both
			// supply the names and signs written below.
			vo.setNextNodeID(PreNodeID);
			
			String NodeID = (String) vecRow.elementAt(11);
			vo.setNodeID(NodeID);
			
			// 取得取消办结的当前节点属性
			wnp = WFCache.getInstance().getNodeProperty(NodeID);			
			vo.setNodeSign(wnp.NodeSign);

			String NodeName = (String) vecRow.elementAt(12);
			vo.setNodeName(NodeName);

			// The target is appended to the trace. Example: trace "n1;n2;n3" reopening to n2
			// becomes "n1;n2;n3;n2".
			FlowTrace += ";" +  PreNodeID;
			// 回写工作流对象信息
			obj.setNextNodeID(PreNodeID);
			obj.setNextNodeName(wnp2.NodeName);
			// The reopening user is added to the processor list; duplicates are removed only when
			// the list is written below.
			String AllProcessor = (vecRow.elementAt(13) == null) ? CurrentUserID : ((String) vecRow.elementAt(13)).trim()
			    + ";" + CurrentUserID;
			String CurrentNodeUsers = (vecRow.elementAt(15) == null) ? "" : ((String) vecRow.elementAt(15)).trim();
			String CurrentNodeUser = (vecRow.elementAt(16) == null) ? "" : ((String) vecRow.elementAt(16)).trim();
			String CurrentNodeProcessors = (vecRow.elementAt(17) == null) ? "" : ((String) vecRow.elementAt(17)).trim();
			String NodeAcceptTime = (String) vecRow.elementAt(18);


			// 更新流程信息
			vecFields = new Vector();
			// WFStatus "0" puts the instance back into the running state in the whole-instance
			// table.
			vecFields.addElement(new com.obmerex.echain.util.Field("FlowTrace", FlowTrace));
			vecFields.addElement(new com.obmerex.echain.util.Field("WFStatus", "0"));
			db.doUpdate("wf_instance_whole_property", vecFields, "InstanceID='" + sqlInstanceID + "'", cn);


			// 依据下一节点的最新流转记录来重设办理人
			// SQL语句中使用的节点号，转义单引号
			String sqlPreNodeID = (PreNodeID == null) ? null : PreNodeID.replace("'", "''");
			// Reads every recorded visit of the target node, oldest first, so lastElement below is
			// the most recent visit. No record at all makes lastElement throw and rolls the work
			// back.
			SqlStr = "select NodeStartTime,CurrentNodeUsers,CurrentNodeUser,originalusers,NodeMulteit,NodeUserModifyType from wf_node_record where InstanceID='"
			    + sqlInstanceID + "' and NodeID='" + sqlPreNodeID + "'";
			SqlStr += " order by NodeStartTime";
			vecData = db.performQuery(SqlStr, cn);
			// From here vecRow is the wf_node_record row, whose positions differ: 1
			// CurrentNodeUsers, 2 CurrentNodeUser, 3 originalusers, 4 NodeMulteit. Later reads of
			// vecRow use these positions.
			vecRow = (Vector) vecData.lastElement();
			CurrentNodeUser = (String)vecRow.elementAt(2);
	        //删除末尾的";"
	        if (CurrentNodeUser != null && CurrentNodeUser.endsWith(";"))
	        	CurrentNodeUser = CurrentNodeUser.substring(0,CurrentNodeUser.length()-1);

			// The trailing ';' is dropped before reporting, so "u1;u2;" becomes "u1;u2"; the
			// stored field gets it back below.
			obj.setNextNodeUser(CurrentNodeUser == null ? "" : CurrentNodeUser.trim());
			vo.setNextNodeUser(CurrentNodeUser == null ? "" : CurrentNodeUser.trim());
			// 未指定节点机构时，按办理人取得机构
			if (vo.getNodeorgid()==null ||vo.getNodeorgid().equals("")){
				if (CurrentNodeUser !=null && CurrentNodeUser.split(";").length>1){  // 考虑会签等有多个办理人的情况，取最后一个办理人
					String[] tmpUsers = CurrentNodeUser.split(";");
					vo.setNodeorgid(OrgFactory.getInstance().getOrgClass().getOrgIdByUser(tmpUsers[tmpUsers.length-1].trim(), cn));
				}else {				
                    vo.setNodeorgid(OrgFactory.getInstance().getOrgClass().getOrgIdByUser(CurrentNodeUser.trim(), cn));
				}
			}
			
			// 更新当前流转记录表信息
			if (IsWFSet.equals("2") || IsWFSet.equals("5")) {
				// The current node's record is closed through wfTrackNodeRecordEnd only when
				// IsWFSet is "2" or "5".
				EVO votmp = new EVO();
				votmp.setInstanceID(InstanceID);
				votmp.setNodeID(NodeID);
				votmp.setNodeName(NodeName);
				votmp.setCurrentUserID(CurrentUserID);
				votmp.setNextNodeUser(vecRow.elementAt(3) == null ? "" : ((String) vecRow.elementAt(3)).trim());
				votmp.setNextNodeID(PreNodeID);
				votmp.setNextNodeName(wnp2.NodeName);
				votmp.setTip("执行取消办结操作！");
				votmp.setNextNodeUser("-");
				votmp.setOrgid(orgid);
				votmp.setNodeAcceptTime(NodeAcceptTime);
				wt.wfTrackNodeRecordEnd(votmp, true, cn);
			}
			
			// 回写当前流转节点信息
			vecFields = new Vector();
			// 根据模板中的NodeID来取消办结
			vecFields.addElement(new com.obmerex.echain.util.Field("NodeID", PreNodeID));
			// The current-node row is rewritten to point at the target node, and the node being
			// left is recorded as the previous node.
			vecFields.addElement(new com.obmerex.echain.util.Field("NodeName", wnp2.NodeName));
			vecFields.addElement(new com.obmerex.echain.util.Field("NodeSign", wnp2.NodeSign));
			vecFields.addElement(new com.obmerex.echain.util.Field("PreNodeID", NodeID));
			vecFields.addElement(new com.obmerex.echain.util.Field("PreNodeName", NodeName));
			// delSameElement removes repeated ids before a trailing ';' is appended; the stored
			// processor and user lists in this class end with ';'.
			vecFields.addElement(new com.obmerex.echain.util.Field("AllProcessor", StringUtils.delSameElement(AllProcessor, ";") + ";"));
			vecFields.addElement(new com.obmerex.echain.util.Field("CurrentNodeUsers", vecRow.elementAt(1) == null ? ""
			    : ((String) vecRow.elementAt(1)).trim()
			        + ";"));
			vecFields.addElement(new com.obmerex.echain.util.Field("CurrentNodeUser", CurrentNodeUser == null ? ""
			    : CurrentNodeUser.trim()
			        + ";"));
			vecFields.addElement(new com.obmerex.echain.util.Field("CurrentNodeProcessors", "-"));
			vecFields.addElement(new com.obmerex.echain.util.Field("originalusers", StringUtils.NullToEmpty((String) vecRow.elementAt(3))));
			vecFields.addElement(new com.obmerex.echain.util.Field("PreProcessorList", CurrentUserID));
			// NodeStatus becomes "9" here, distinct from the "5" written by wfReturnBack, "7" by
			// wfCallBack, "8" by wfAssist and "4" by wfTakeBack.
			vecFields.addElement(new com.obmerex.echain.util.Field("NodeStatus", "9"));
			// IsLastUser is set to "1" only when the target's latest record has NodeMulteit "0";
			// otherwise the column keeps its value.
			if (vecRow.elementAt(4).toString().equals("0"))// 设置末用户标记
				vecFields.addElement(new com.obmerex.echain.util.Field("IsLastUser", "1"));
			// The update's condition names only InstanceID, so every wf_instance_node_property row
			// of the instance receives these values.
			db.doUpdate("wf_instance_node_property", vecFields, "InstanceID='" + sqlInstanceID + "'", cn);


			//执行取消办结的外部程序：取消办结
			AppExtFactory.getInstance().getAppExtClass(wfid).afterCancelVirEnd(vo, null);

			// Reached only after the afterCancelVirEnd hook has returned; an exception from the
			// hook would roll back everything above.
			obj.setTip("取消办结成功");
			obj.setSign(0);
			if (!WfPropertyManager.getInstance().autocommit && bClose) {
				cn.commit();
			}
		} catch (Exception e) {
			// 如果不是默认自动提交，就回滚事务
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
			obj.setTip("执行当前操作失败，请查看控制台异常信息并与流程管理员取得联系！");

			WfLog.runtimeException(this, "wfReturnBack", e);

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

		WfLog.log(0, "执行操作：退回wfReturnBack()" + ",用时:" + (System.currentTimeMillis() - dst) + "毫秒");
		return obj;
	}

/**
 *
 *   WorkFlow 工作流操作客户端
 *
 */
	/**
     * 功能：实现退回操作
     */

    public EVO wfReturnBack(EVO vo) throws Exception
    {
        // Returns an instance to its previous node. When the current user is the node's last
        // handler (IsLastUser "1"), the whole node moves back and the target is reinitialised.
        // Otherwise only that user is removed from a multi-handler node, and the node stays where
        // it is. Both paths finish with the txtExtreturnback flow extension and the
        // afterReturnBack hook, and obj reports a handler name instead of an id.
        long dst=System.currentTimeMillis();
    	EVO obj=new EVO();

        String InstanceID=vo.getInstanceID();
        String CurrentUserID=vo.getCurrentUserID();

        WfLog.log(0,"退回wfReturnBack(),InstanceID:"+InstanceID+";CurrentUserID:"+CurrentUserID);

        // All work happens in this branch; the else at the end answers a missing InstanceID or
        // CurrentUserID.
        if(InstanceID!=null&&CurrentUserID!=null&&!InstanceID.equals("")&&!CurrentUserID.equals(""))
        {
        	DbControl db=DbControl.getInstance();
        	WfTrack wt=WfTrack.getInstance();
        	Connection cn=null;
        	boolean bClose=true;
            try
            {
            	if(vo.getConnection()!=null)
                {
            		cn=vo.getConnection();
                	bClose=false;
                }
                else
                {
                	cn=db.getConnection();
                	vo.setConnection(cn);
                }
            	
                String ifok=Permit.getInstance().ifCanReturnBack(vo,cn);
                // A denied permission only sets Sign and Tip; control still reaches the commit
                // check below, and nothing has been written at that point.
                if(!ifok.equals("ok"))
                {
                	obj.setSign(1);
                	obj.setTip(ifok);
                	WfLog.log(4,"执行退回异常："+ifok);
                }
                else
                {
                	// The comment is saved first, in the same transaction, so a later failure also
                	// discards it.
                	if((vo.getCommentVO()!=null)&&(vo.getCommentVO().getCommentContent()!=null))
                	{
                		//保存留言
                		WfEngine.getInstance().setComment(vo.getCommentVO(),cn);
                	}

                	String SqlStr="";
                    Vector vecData=new Vector();
                    Vector vecRow=new Vector();

                    //查找实例相关信息
                    SqlStr="select a.IsWFSet,a.WFID,a.WFSign,a.WFName,a.WFAppID,a.FlowTrace,a.WFMainFormID,";
                    SqlStr=SqlStr+"a.orgid,a.formdata,";
                    SqlStr=SqlStr+"b.PreNodeName,b.PreNodeID,b.NodeID,b.NodeName,b.AllProcessor,";
                    SqlStr=SqlStr+"b.IsLastUser,b.CurrentNodeUsers,b.CurrentNodeUser,b.CurrentNodeProcessors,";
                    SqlStr=SqlStr+"b.NodeAcceptTime,b.PreProcessorList";
                    SqlStr=SqlStr+" from wf_instance_whole_property a,wf_instance_node_property b";
                    SqlStr=SqlStr+" where a.InstanceID=b.InstanceID and a.InstanceID='"+InstanceID.replace("'","''")+"'";

                   
                    // Same join as the cancel operation, plus PreProcessorList at position 19;
                    // positions 0 to 19 are read below, and an instance without rows throws.
                    vecData=db.performQuery(SqlStr,cn);
                    vecRow=(Vector)(vecData.elementAt(0));
                    
                    String IsWFSet=(String)vecRow.elementAt(0);
                    String wfid = (String)vecRow.elementAt(1);
                    vo.setWFID(wfid);
                    String WFSign=(String)vecRow.elementAt(2);
                    vo.setWFName((String)vecRow.elementAt(3));
                    String WFAppID=(String)vecRow.elementAt(4);
                    String FlowTrace=((String)vecRow.elementAt(5)).trim();
                    
                    String WFMainFormID=(String)vecRow.elementAt(6);
                    
                    String orgid=(String)vecRow.elementAt(7);
                    vo.setOrgid(orgid);
                    
                    String formdata=(String)(vecRow.elementAt(8));
                    if((vo.paramMap!=null)&&(vo.paramMap.size()!=0)){
                    	vo.paramMap.putAll(StringUtils.convertStrToHashMap(formdata));
                    }else{
                    	vo.paramMap=StringUtils.convertStrToHashMap(formdata);
                    }
                    String PreNodeID=null,PreNodeName=null;
                    //如果是草稿数据，得到的PreNodeID为当前流程实例的起始节点的NodeID
                    if(vo.getIsDraft()!=null&&vo.getIsDraft().equals("1"))
                    {
                    	// For drafts the target is the first node and PreNodeName stays null, so
                    	// the next-node name falls back to the cached name.
                    	PreNodeID=WfEngine.getFirstDocUNID(wfid);
                    }
                    else
                    {
                    	PreNodeName=(String)vecRow.elementAt(9);
                    	PreNodeID=(String)vecRow.elementAt(10);
                    }
                    
                    VO_wf_node_property wnp2=WFCache.getInstance().getNodeProperty(PreNodeID);
                    vo.setNextNodeID(PreNodeID);
                    
                    String NodeID=(String)vecRow.elementAt(11);
                    vo.setNodeID(NodeID);
                    VO_wf_node_property wnp=WFCache.getInstance().getNodeProperty(NodeID);
                    vo.setNodeSign(wnp.NodeSign);
                    String NodeName=(String)vecRow.elementAt(12);
                    vo.setNodeName(NodeName);
                    
                    // vo prefers the recorded previous-node name, while obj always gets the cached
                    // name.
                    if(PreNodeName==null)
                    	vo.setNextNodeName(wnp2.NodeName);
                    else
                    	vo.setNextNodeName(PreNodeName);
                    FlowTrace=FlowTrace+";"+PreNodeID;
                    
                    obj.setNextNodeID(PreNodeID);
                    obj.setNextNodeName(wnp2.NodeName);
                    
                    String AllProcessor=null; //所有通过当前节点的用户
                    String CurrentNodeUsers=null;//当前节点的用户
                    String CurrentNodeUser=null;//当前节点的用户
                    String CurrentNodeProcessors=null;//当前节点的处理者
                    String NodeAcceptTime=null;//节点接收时间
                    String PreProcessorList=null;// 前一节点处理人
                    // Null columns become empty strings, or the current user alone for
                    // AllProcessor, so the concatenations below never produce the text "null".
                    if(vecRow.elementAt(13)==null)
                    {
                    	AllProcessor=CurrentUserID;
                    }
                    else
                    {
                    	AllProcessor=((String)vecRow.elementAt(13)).trim()+";"+CurrentUserID;
                    }
                    if(vecRow.elementAt(15)==null)
                    {
                    	CurrentNodeUsers="";
                    }
                    else
                    {
                    	CurrentNodeUsers=((String)vecRow.elementAt(15)).trim();
                    }
                    if(vecRow.elementAt(16)==null)
                    {
                    	CurrentNodeUser="";
                    }
                    else
                    {
                    	CurrentNodeUser=((String)vecRow.elementAt(16)).trim();
                    }
                    if(vecRow.elementAt(17)==null)
                    {
                    	CurrentNodeProcessors="";
                    }
                    else
                    {
                    	CurrentNodeProcessors=((String)vecRow.elementAt(17)).trim();
                    }
                    NodeAcceptTime=(String)vecRow.elementAt(18);
                    // Position 14, IsLastUser, chooses the branch below: "1" moves the whole node
                    // back, and anything else removes only this user.
                    PreProcessorList=(String)vecRow.elementAt(19);
                    //当前处理人是节点的最后一个处理人时，整个节点退回
                    if(vecRow.elementAt(14).toString().equals("1"))
                    {
                        //更新实例主表
                        Vector vecFields=new Vector();
                        // The whole-node branch appends the target to FlowTrace and stores it
                        // first.
                        vecFields.addElement(new Field("FlowTrace",FlowTrace));
                        db.doUpdate("wf_instance_whole_property",vecFields,"InstanceID='"+InstanceID.replace("'","''")+"'",cn);

                        //查找退回目标节点的记录
                        SqlStr="select NodeStartTime,CurrentNodeUsers,CurrentNodeUser,originalusers,NodeMulteit,NodeUserModifyType,roleid";
                        // Reads the target's recorded visits with roleid at position 6. The list
                        // is ordered oldest first, and the last row, the latest visit, supplies
                        // handlers and originalusers.
                        SqlStr=SqlStr+" from wf_node_record where InstanceID='"+InstanceID.replace("'","''");
                        SqlStr=SqlStr+"' and NodeID='"+PreNodeID.replace("'","''");
                        SqlStr=SqlStr+"' order by NodeStartTime";

                        vecData=db.performQuery(SqlStr,cn);
                        vecRow=(Vector)(vecData.lastElement());

                        //对退回处理人的相关处理
                        if(PreNodeID.equals(NodeID))//退回到自己的重新办理
                        {
                        	// Returning to the same node hands it back to the previous processors;
                        	// the ';' is added so that both fields follow the stored list format.
                        	CurrentNodeUser=PreProcessorList+";";
                        	CurrentNodeUsers=CurrentNodeUser;
                        }
                        else
                        {
	                        // Otherwise both handler values come from the record's
	                        // CurrentNodeUsers column (position 1), not from its CurrentNodeUser
	                        // column.
	                        CurrentNodeUser=(String)vecRow.elementAt(1);						
	                        CurrentNodeUsers=vecRow.elementAt(1)==null?"":((String)vecRow.elementAt(1)).trim()+";";	                        
                        }
                        
                        if(CurrentNodeUser!=null&&CurrentNodeUser.endsWith(";"))//末尾的;去掉
                        	CurrentNodeUser=CurrentNodeUser.substring(0,CurrentNodeUser.length()-1);
                        obj.setNextNodeUser(CurrentNodeUser==null?"":CurrentNodeUser.trim());
                        vo.setNextNodeUser(CurrentNodeUser==null?"":CurrentNodeUser.trim());
                        
                        // As in the cancel operation, a missing node organisation is taken from
                        // the last listed handler.
                        if(vo.getNodeorgid()==null||vo.getNodeorgid().equals(""))
                        {
                        	if(CurrentNodeUser!=null&&(CurrentNodeUser.split(";").length>1))
                        	{
                        		String []tmpUsers=CurrentNodeUser.split(";");
                        		vo.setNodeorgid(OrgFactory.getInstance().getOrgClass().getOrgIdByUser(tmpUsers[tmpUsers.length-1].trim(),cn));
                        	}
                        	else
                        		vo.setNodeorgid(OrgFactory.getInstance().getOrgClass().getOrgIdByUser(CurrentNodeUser.trim(),cn));
                        }

                        // Closes the current node's record and passes the role recorded for the
                        // target's latest visit.
                        if(IsWFSet.equals("2") || IsWFSet.equals("5"))
                        {
	                        //更新大字段表中当前处理人
	                    	//更新实例节点记录表中相关节点为完成
	                    	EVO votmp=new EVO();
	                    	votmp.setInstanceID(InstanceID);
	                    	votmp.setNodeID(NodeID);
	                    	votmp.setNodeName(NodeName);
	                    	votmp.setCurrentUserID(CurrentUserID);
	                    	votmp.setNextNodeUser(CurrentNodeUser);
	                    	votmp.setNextNodeID(PreNodeID);
	                    	votmp.setRoleid(vecRow.elementAt(6)==null?"":((String)vecRow.elementAt(6)).trim());
	                    	votmp.setNextNodeName(wnp2.NodeName);
	                    	votmp.setTip("执行退回操作！");
	                    	votmp.setOrgid(orgid);
	                    	
	                    	//更新接收时间
	                    	votmp.setNodeAcceptTime(NodeAcceptTime);
	                        wt.wfTrackNodeRecordEnd(votmp,true,cn);
                        }
                        vecFields=new Vector();

                        vecFields.addElement(new Field("NodeID",PreNodeID));
                        vecFields.addElement(new Field("NodeName",wnp2.NodeName));
                        vecFields.addElement(new Field("NodeSign",wnp2.NodeSign));
                        vecFields.addElement(new Field("PreNodeID",NodeID));
                        vecFields.addElement(new Field("PreNodeName",NodeName));
                        vecFields.addElement(new Field("AllProcessor",StringUtils.delSameElement(AllProcessor,";")+";"));
                        vecFields.addElement(new Field("CurrentNodeUsers",CurrentNodeUsers==null?"":CurrentNodeUsers.trim()+";"));
                        vecFields.addElement(new Field("CurrentNodeUser",CurrentNodeUser==null?"":CurrentNodeUser.trim()+";"));
                        vecFields.addElement(new Field("CurrentNodeProcessors","-"));
                        vecFields.addElement(new Field("originalusers",StringUtils.NullToEmpty((String)vecRow.elementAt(3))));
                        vecFields.addElement(new Field("PreProcessorList",CurrentUserID));
                        // IsLastUser follows the target's NodeMulteit: "0" gives "1", and any
                        // other value gives "0".
                        if(vecRow.elementAt(4).toString().equals("0"))
                        {
                        	vecFields.addElement(new Field("IsLastUser","1"));
                        }
                        else
                        {
                        	vecFields.addElement(new Field("IsLastUser","0"));
                        }
                        vecFields.addElement(new Field("IsProcessed","1"));

                        //更新有效操作列表
                        String NodeActionList="";
                        // Builds the action list from the target node's fields whose control type
                        // is "A", joined by ';'. Example: field codes save and print give
                        // ";save;print", and the leading ';' is then cut to leave "save;print".
                        // The order follows the iteration of hmNodeFieldProperty.
                        Iterator it=wnp2.hmNodeFieldProperty.keySet().iterator();
                        String key="";
                        while(it.hasNext()){
                        	key=(String)it.next();
                        	VO_wf_node_field_property wnfp=(VO_wf_node_field_property)wnp2.hmNodeFieldProperty.get(key);
                        	if(wnfp.FieldControlType.equals("A")){
                        		NodeActionList=NodeActionList+";"+wnfp.FieldCode;
                        	}
                        }
                        if(NodeActionList.length()>0)
                        	NodeActionList=NodeActionList.substring(1,NodeActionList.length());
                        
                        String NodeUserModifyType=wnp2.NodeEditControl;
                        
                        // NodeStatus "5" identifies this return state. The four permission flags
                        // written after errtxt are all set to "0".
                        vecFields.addElement(new Field("NodeStatus","5"));
                        vecFields.addElement(new Field("NodeActionList",NodeActionList));
                        vecFields.addElement(new Field("NodeRequest","0"));
                        vecFields.addElement(new Field("NodeUserModifyType",NodeUserModifyType));
                        
                        
                        vecFields.addElement(new Field("errtxt","当前节点被退回重新办理"));
                        //是否允许重新指派
                        vecFields.addElement(new Field("NodeChangeSet","0"));
                        //是否允许取回
                        vecFields.addElement(new Field("NodeRecallSet","0"));
                        //是否允许退回
                        vecFields.addElement(new Field("NodeReturnBackSet","0"));
                        //是否允许催办
                        vecFields.addElement(new Field("NodeUrgeSet","0"));
                        String NodePlanEndTime="";
                        // Deadline: with NodeTimelimitNotification "1" the node's NodeDurationTime
                        // is added to now. When that is blank, or the notification flag is off,
                        // the default "D3" is used, which the inline comments describe as three
                        // days. convertDateTimeString with "after" does the addition.
                        String nowtime=DatetimeUtils.getNowDateTimeString();
                        //如果配置定义了处理期限，则根据配置的期限提交日期
                        if(wnp2.NodeTimelimitNotification!=null&&wnp2.NodeTimelimitNotification.equals("1"))
                        {
                        	String NodeDurationTime="";
                        	if(wnp2.NodeDurationTime!=null&&(!wnp2.NodeDurationTime.equals("")))
                        	{
                        		NodeDurationTime=wnp2.NodeDurationTime;
                        	}
                        	else{
	                        	//如果没有配置定义了处理期限，则根据默认的期限提交日期
	                        	NodeDurationTime="D3";//默认3天
                        	}
                        	//增加规定天数
                        	NodePlanEndTime=DatetimeUtils.convertDateTimeString(nowtime,NodeDurationTime,"after");
                        }
                        else
                        {
                        	String NodeDurationTime="D3";//默认3天
                        	//增加规定天数
                        	NodePlanEndTime=DatetimeUtils.convertDateTimeString(nowtime,NodeDurationTime,"after");
                        }

                        //设置处理期限
                        vecFields.addElement(new Field("NodePlanEndTime",NodePlanEndTime));
                        vecFields.addElement(new Field("NodeStartTime",nowtime));
                        // NodeAcceptTime "-" means not yet accepted; acceptAndAutoSign writes a
                        // real time when a listed handler first opens the instance.
                        vecFields.addElement(new Field("NodeAcceptTime","-"));
                        // The node's own form overrides the workflow's main form when it is set.
                        String NodeFormID=wnp2.NodeFormID;
                        if(NodeFormID==null||NodeFormID.equals(""))
                        	NodeFormID=WFMainFormID;
                        vecFields.addElement(new Field("WFNodeFormID",NodeFormID));

                        if(IsWFSet.equals("2") || IsWFSet.equals("5"))
                        {
	                    	// For instances with IsWFSet "2" or "5" a new record for the target
	                    	// node is initialised, and its NodeNumber is copied into the node row;
	                    	// other instances keep the NodeNumber they had.
	                    	HashMap hmParam=new HashMap();
	                    	hmParam.put("NodeName",wnp2.NodeName);
	                    	hmParam.put("NodeID",PreNodeID);
	                    	hmParam.put("errtxt","当前节点被退回重新办理");
	                    	hmParam.put("NodeStatus","5");
	                    	hmParam.put("PreNodeName",wnp2.NodeName);
	                    	hmParam.put("NodeUserModifyType",NodeUserModifyType);
	                    	hmParam.put("NodePlanEndTime",DatetimeUtils.getNowDateTimeString());
	                    	hmParam.put("CurrentNodeUsers",obj.getNextNodeUser()); //插入多值字段
	                    	hmParam.put("CurrentNodeUser",obj.getNextNodeUser()); //插入多值字段
	                    	hmParam.put("originalusers",StringUtils.NullToEmpty((String)vecRow.elementAt(3))); //插入多值字段
	                    	hmParam.put("PreProcessorList",vo.getCurrentUserID());

	                    	hmParam.put("IsLastUser","1");
	                    	hmParam.put("WFID",vo.getWFID());
	                    	hmParam.put("WFName",vo.getWFName());
	                    	hmParam.put("FlowTrace",FlowTrace);

	                    	hmParam.put("nodeorgid",vo.getNodeorgid());
	                    	
	                    	// The initializer receives the target node's data in hmParam,
	                    	// including the new FlowTrace and node organisation, and returns a map
	                    	// from which NodeNumber is read.
	                    	HashMap hm=wt.wfTrackNextNodeRecordInitialize(InstanceID,PreNodeID,hmParam,cn);
	                    	String NodeNumber=(String)hm.get("NodeNumber");
                            vecFields.addElement(new Field("NodeNumber",NodeNumber));
                        }

                        // nodeorgid is written only when known, so an empty value never clears the
                        // column.
                        if(vo.getNodeorgid()!=null&&vo.getNodeorgid().length()>0)
                        {
                        	vecFields.addElement(new Field("nodeorgid",vo.getNodeorgid()));
                        }
                        
                        // Again keyed on InstanceID alone, like the other node-row updates of this
                        // method.
                        db.doUpdate("wf_instance_node_property",vecFields,"InstanceID='"+InstanceID.replace("'","''")+"'",cn);
                    }
                    else //只是删除多人处理节点中的退回人
                    {
                       	// Partial return: the returning user is appended to CurrentNodeProcessors
                       	// and removed from CurrentNodeUsers, and the node itself does not move.
                       	if(CurrentNodeProcessors==null||CurrentNodeProcessors.equals(""))
                            CurrentNodeProcessors=CurrentUserID;
                        else
                            CurrentNodeProcessors=CurrentNodeProcessors+";"+CurrentUserID;

                          //去掉退回人
                        CurrentNodeUsers=StringUtils.delSubStr(CurrentNodeUsers,CurrentUserID,";");

                        // NodeTransactType "2" or "5" makes the first remaining user the new
                        // CurrentNodeUser; other types just remove the returning user from
                        // CurrentNodeUser. Example: users "a;b;c", b returns at a type "2" node,
                        // delSubStr leaves "a;c" and CurrentNodeUser becomes "a".
                        Vector vecFields=new Vector();

                        //判断是否为并发事务
                        boolean ifAll = (wnp.NodeTransactType.equals("2") || wnp.NodeTransactType.equals("5")); 

                        //并发事务时选第一个用户作为当前处理人
                        if(ifAll)
                        {
                            //以';'为分隔符，选取第一个人
                        	CurrentNodeUser=StringUtils.getFirstElement(CurrentNodeUsers,";");
                        }
                        else
                        	CurrentNodeUser=StringUtils.delSubStr(CurrentNodeUser,CurrentUserID,";");

                        // Both objects get the id list here; obj's value is replaced by display
                        // names after the branches.
                        obj.setNextNodeUser(CurrentNodeUser);
                        vo.setNextNodeUser(CurrentNodeUser);
                        
                        //去掉相同的处理人，末尾加分号
                        AllProcessor=StringUtils.delSameElement(AllProcessor,";");
                        AllProcessor=AllProcessor+";";
                        
                        vecFields.addElement(new Field("AllProcessor",AllProcessor));
                        vecFields.addElement(new Field("CurrentNodeUsers",CurrentNodeUsers));
                        vecFields.addElement(new Field("CurrentNodeUser",CurrentNodeUser+";"));
                        vecFields.addElement(new Field("CurrentNodeProcessors",CurrentNodeProcessors));
                        vecFields.addElement(new Field("IsProcessed","1"));
                        
                        // IsLastUser becomes "0" while more than one user remains and "1" for the
                        // last one, so that user's own later return moves the whole node.
                        if(StringUtils.getElementsNUM(CurrentNodeUsers,";")>1)
                        {
                            vecFields.addElement(new Field("IsLastUser","0"));
                        }
                        else
                        {
                            vecFields.addElement(new Field("IsLastUser","1"));
                        }

                        //更新实例节点记录
                        db.doUpdate("wf_instance_node_property",vecFields,"InstanceID='"+InstanceID.replace("'","''")+"'",cn);

                        // For instances with IsWFSet "2" or "5" the current record is updated
                        // rather than closed. It records the roles that the remaining handler used
                        // at the previous node, joined by ';'.
                        if (IsWFSet.equals("2") || IsWFSet.equals("5")) {
                        	//更新大字段表中当前处理人
                        	//更新实例节点记录表中相关节点为完成
                        	EVO votmp=new EVO();
                        	votmp.setInstanceID(InstanceID);
                        	votmp.setNodeID(NodeID);
                        	votmp.setNodeName(NodeName);
                        	votmp.setCurrentUserID(CurrentUserID);
                        	votmp.setNextNodeUser(CurrentNodeUser);
                        	votmp.setTip("执行退回操作！");
                        	votmp.setOrgid(orgid);
                        	String roleList = "";
                        	String roleNameList = "";
                        	// Example: roles R1 and R2 found for the handler give roleid "R1;R2;"
                        	// with the role names joined the same way.
                        	Map roleMap = getRoleByUserNode(InstanceID,PreNodeID,CurrentNodeUser,cn);
                        	Iterator iterator = roleMap.keySet().iterator();
                        	while(iterator.hasNext()){
                        		String roleID = (String)iterator.next();
                        		String roleName = (String)roleMap.get(roleID);
                        		roleList = roleList + roleID + ";";
                        		roleNameList = roleNameList + roleName + ";";
                        	}
                        	votmp.setRoleid(roleList);
                        	votmp.setRoleName(roleNameList);
                        	wt.wfTrackUpdateNodeReord(votmp,cn);
                        }
                    }
                    OrgClass orgclass=OrgClass.getInstance();
                    // obj reports the handler's display name, while vo keeps ids for the
                    // extensions called next.
                    obj.setNextNodeUser(orgclass.getUserNameByUserID(obj.getNextNodeUser(),cn));
                    WfEngine.getInstance().executeFlowAppExt("txtExtreturnback",vo,cn);
                    // The hook receives the handler list with a trailing ';' and the AllProcessor
                    // string as built in the branch that ran.
                    HashMap hmExt=new HashMap();
                    hmExt.put("CurrentNodeUser",CurrentNodeUser+";");
                    hmExt.put("AllProcessor",AllProcessor);
                    AppExtFactory.getInstance().getAppExtClass(wfid).afterReturnBack(vo,hmExt);
                    
                    obj.setSign(0);
                    
                	obj.setTip("退回处理成功，文档已经退回到上一环节重新办理！");
                	obj.setWFSign(WFSign);

                	WfLog.log(2,"执行退回操作,调用方法wfReturnBack(),当前用户："+CurrentUserID+",实例号："+InstanceID+",所属应用："+WFAppID);
                }
                // Commit covers both a permitted return and the no-op denial path; a caller's
                // connection is never committed here.
                if((!WfPropertyManager.getInstance().autocommit)&&bClose)
                {
                	cn.commit();
                }
            }
            catch(Exception e)
            {
                if(cn!=null&&bClose)
                {
                	try{
                		if(!WfPropertyManager.getInstance().autocommit)
                		{
                			WfLog.log(4,"处理过程异常，开始执行回滚");
                			cn.rollback();
                		}
                	}catch(Exception ee)
                	{
                		WfLog.log(4,"回滚失败,错误信息如下：");
                		ee.printStackTrace();
                	}
                }
                obj.setSign(1);
                obj.setTip("执行当前操作失败，请查看控制台异常信息并与流程管理员取得联系！");
                WfLog.runtimeException(this,"wfReturnBack",e);
                throw e;
            }
            finally
            {
                if(cn!=null&&bClose)
                {
                    try{
                        db.freeConnection(cn);
                    }catch(Exception e)
                    {
                    	WfLog.log(4,"释放当前数据库连接时出现异常");
                    	e.printStackTrace();
                    }
                }
            }
            WfLog.log(0,"执行操作：退回wfReturnBack(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
            return obj;
        }
        else
        {
            // Missing InstanceID or CurrentUserID: no connection is opened and obj carries Sign 1.
            WfLog.paramException(this,"wfReturnBack",vo);
            obj.setSign(1);
            obj.setTip("执行当前操作时出现异常，原因是：您传入的参数不合法！");
            WfLog.log(0,"执行操作：退回wfReturnBack(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
            return obj;
        }
    }

	/**
	 * 打回，主要是打给上一个处理节点。主要功能包括：
	 * 1.判断权限，是不是有权限进行打回操作
	 * 2.将当前节点填充一条tracknode（wfCallBack为主要入口，参数EVO提供给wfTrackNodeRecordEnd方法，接口）
	 * 3.打回后后续节点的一些处理，包括1.往流程轨迹（flowtrace）里添加当前节点名称；2.初始化节点3.修改上一个节点的状态
	 * 4.调用APPExt中的afterCallBack方法
	 * 5.保存评论信息
	 * @param evo EVO
	 * @return EVO
	 * @throws Exception
	 */
	public EVO wfCallBack(EVO evo)throws Exception{
		
		//得到开始执行任务前的当前系统时间
		long dst = System.currentTimeMillis();
		// Sends the instance back to a chosen earlier node (NextNodeID) and handler
		// (NextNodeUser), unlike wfReturnBack, which always targets the previous node. After the
		// Permit check it closes the current node's record, rewrites the current-node row to the
		// target, initialises a record for the target, and runs the txtExtcallback extension and
		// the afterCallBack hook. Sign 1 covers invalid input and denial; other failures roll back
		// and rethrow.
		EVO obj = new EVO();//返回值
		
		//获取前端传入的数据
		String InstanceID = evo.getInstanceID();//实例标识
		String CurrentUserID = evo.getCurrentUserID();//当前用户标识
		String NodeID = evo.getNodeID();//当前节点标识
		String NextNodeID = evo.getNextNodeID();//目标节点标识
		String NextNodeUser = evo.getNextNodeUser();//目标节点用户，有哪些人
		String orgid = evo.getOrgid();//所属机构
		
		WfLog.log(0, 
				new StringBuilder("打回wfCallBack(),InstanceID:")
				.append(InstanceID)
				.append(";NodeID:")
				.append(NodeID)
				.append(";CurrentUserID:")
				.append(CurrentUserID)
				.append(";NextNodeID:")
				.append(NextNodeID)
				.append(";NextNodeUser:")
				.append(NextNodeUser)
				.toString());
		
		//传入的数据为空校验
		if(InstanceID==null||
				CurrentUserID==null||
				InstanceID.equals("")||
				CurrentUserID.equals("")||
				NodeID==null||
				NodeID.equals("")||
				NextNodeID==null||
				NextNodeID.equals("")||
				NextNodeUser==null||
				NextNodeUser.equals("")){
			//传入的参数不全
			WfLog.paramException(this,"wfCallBack",evo);
			obj.setSign(1);
			obj.setTip("执行当前操作时出现异常，原因是：您传入的参数不合法！");
			WfLog.log(0, 
					new StringBuilder("执行操作：打回wfCallBack(),用时:")
					.append(System.currentTimeMillis()-dst)
					.append("毫秒")
					.toString());
			return obj;
		}
		// "U." is removed only as a prefix of the whole string. Example: "U.u7" becomes "u7",
		// while "U.u7;U.u8" becomes "u7;U.u8".
		if(NextNodeUser.startsWith("U.")){
			NextNodeUser=NextNodeUser.substring(2);//解析用户名
		}
		
		//获取数据库操作对象
		DbControl db = DbControl.getInstance();
		//初始化流程中跟踪对象
		WfTrack wt = WfTrack.getInstance();
		
		Connection cn = null;//数据库连接
		boolean bClose = true;//判断是事务提交还是独立事务
		
		// A pooled connection is stored on evo so that Permit, the flow extension and the hook see
		// the same transaction.
		try{
			//获取当前链接的一些信息
			if(evo.getConnection()!=null){
				//事务连接
				cn = evo.getConnection();
				bClose = false;
			}else{
				//独立连接
				cn = db.getConnection();
				evo.setConnection(cn);
			}
			
			//判断权限
			String ifok = Permit.getInstance().ifCanCallBack(evo,cn);
			
			// Everything below runs only with permission. The denial branch at the end sets Sign
			// and Tip and still reaches the commit check.
			if(ifok.equals("ok")){
				WfLog.log(0,"打回模式："+evo.getCallBackModel());
							
				//保存评论信息
				if(evo.getCommentVO()!=null&&evo.getCommentVO().getCommentContent()!=null){
					WfEngine.getInstance().setComment(evo.getCommentVO(),cn);
				}
				
				/***************流程的实例信息获取*******************/
				//获取当前流程的基本实例信息
				String SqlStr = new StringBuilder(
						"select a.WFID,a.FlowTrace,a.WFMainFormID,a.orgid,a.formdata,b.AllProcessor,b.NodeAcceptTime from wf_instance_whole_property a")
						.append(",wf_instance_node_property b where a.InstanceID=b.InstanceID")
						.append(" and a.InstanceID='").append(InstanceID.replace("'", "''")).append("'")
						.toString();
				// Only the first joined row is used; an instance without rows throws and rolls
				// back.
				Vector vecData = db.performQuery(SqlStr,cn);
				Vector vecRow = (Vector)vecData.elementAt(0);
				
				//获取当前流程标识
				String wfid = (String)vecRow.elementAt(0);
				//获取流程轨迹信息
				String FlowTrace = ((String)vecRow.elementAt(1)).trim();
				//获取当前流程表单信息
				String WFMainFormID = (String)vecRow.elementAt(2);
				//获取所属机构
				orgid = (String)vecRow.elementAt(3);
				//将信息保存到EVO中去
				evo.setOrgid(orgid);
				//获取表单数据信息
				String formdata = (String)vecRow.elementAt(4);
				//将数据信息保存到evo中
				if(evo.paramMap!=null&&evo.paramMap.size()!=0){
					// As elsewhere, stored form data overwrites caller values that share a key.
					evo.paramMap.putAll(StringUtils.convertStrToHashMap(formdata));
				}else{
					evo.paramMap = StringUtils.convertStrToHashMap(formdata);
				}
				//在流程轨迹中添加打回后的目标节点
				FlowTrace = new StringBuilder(FlowTrace).append(";").append(NextNodeID).toString();

				// wnp describes the node being left and wnp2 the target; both are cached
				// definitions.
				VO_wf_node_property wnp = WFCache.getInstance().getNodeProperty(NodeID);//当前流程节点信息
				VO_wf_node_property wnp2 = WFCache.getInstance().getNodeProperty(NextNodeID);//目标节点信息
				
				evo.setNodeSign(wnp.NodeSign);//当前节点类别
				evo.setNextNodeName(wnp2.NodeName);//目标节点名称
				
				/**************获取节点的机构标识***********************/
				if(evo.getNodeorgid()==null || evo.getNodeorgid().equals("")){
					// Without an explicit node organisation, that of the last listed target user
					// is used. For "u1;u2" that is u2's organisation.
					if(NextNodeUser!= null&&NextNodeUser.split(";").length>1){
						String[] tmpUsers=NextNodeUser.split(";");
						evo.setNodeorgid(OrgFactory.getInstance().getOrgClass().getOrgIdByUser(tmpUsers[tmpUsers.length-1].trim(), cn));
					}else{
						evo.setNodeorgid(OrgFactory.getInstance().getOrgClass().getOrgIdByUser(NextNodeUser.trim(), cn));
					}
					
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
				votmp.setTip("执行退回任一级操作！");
				votmp.setOrgid(orgid);
				votmp.setNodeAcceptTime((String)vecRow.elementAt(6));
				String roleList = "";
				String roleNameList = "";	
				// The closing record gets the roles that the target users held at the target node,
				// taken from its action records and joined with ';'. Example: roles R1 and R2 give
				// "R1;R2;".
				Map roleMap = getRoleByUserNode( InstanceID, NextNodeID,NextNodeUser,cn);
				Iterator iterator = roleMap.keySet().iterator();
				while(iterator.hasNext()){
					String roleID = (String)iterator.next();
					String roleName = (String)roleMap.get(roleID);
					roleList = roleList + roleID + ";";
					roleNameList = roleNameList + roleName + ";";			
				}
				votmp.setRoleid(roleList);
				votmp.setRoleName(roleNameList);
				wt.wfTrackNodeRecordEnd(votmp,true,cn);
				
				//生成AllProcessor数据
				String AllProcessor = vecRow.elementAt(5)==null?
						CurrentUserID:new StringBuilder(((String)vecRow.elementAt(5)).trim()).append(";").append(CurrentUserID).toString();
				
				//生成`wf_instance_node_property`表的更新数据
				Vector vecFields = new Vector();
				// The row is rewritten so that the node being left becomes the previous node and
				// the chosen target becomes the current one.
				vecFields.addElement(new Field("PreNodeID",NodeID));//前置节点Id,即当前节点
				vecFields.addElement(new Field("PreNodeName",wnp.NodeName));//前置节点名，即当前节点
				vecFields.addElement(new Field("NodeID",NextNodeID));//当前节点Id,为目标节点
				vecFields.addElement(new Field("NodeName",wnp2.NodeName));//当前节点名，为目标节点
				vecFields.addElement(new Field("NodeSign",wnp2.NodeSign));//当前节点类型
				// Duplicates are removed and a ';' appended, as in the other operations.
				AllProcessor = new StringBuilder(String.valueOf(StringUtils.delSameElement(AllProcessor,";"))).append(";").toString();
				vecFields.addElement(new Field("AllProcessor",AllProcessor));//所有执行用户
				vecFields.addElement(new Field("CurrentNodeUsers",new StringBuilder(NextNodeUser).append(";").toString()));//当前节点执行用户列表，包含所有参与用户
				vecFields.addElement(new Field("CurrentNodeUser",new StringBuilder(NextNodeUser).append(";").toString()));//当前节点执行用户列表
				vecFields.addElement(new Field("CurrentNodeProcessors","-"));//当前执行用户列表
				vecFields.addElement(new Field("PreProcessorList",CurrentUserID));//前一个用户列表
				vecFields.addElement(new Field("IsLastUser","1"));//是否为上个节点的最后一个处理用户
				vecFields.addElement(new Field("IsProcessed","1"));//当前节点是否被处理
					
				//打回模式为0时，下一节点设为当前节点
				String callBackModel = evo.getCallBackModel();
				// With call-back model "0" the row's NextNode fields point back at the node being
				// left and its user, and NodeRecallSet and NodeReturnBackSet are set to "0"
				// further down. Other models leave those columns untouched.
				if(callBackModel !=null && callBackModel.equals("0")){
					vecFields.addElement(new Field("NextNodeID",NodeID));//下一节点为当前节点
					vecFields.addElement(new Field("NextNodeName",wnp.NodeName));//下一节点为当前节点
					vecFields.addElement(new Field("NextNodeUser",CurrentUserID));//下一节点处理用户
				}
				
				//收集目标节点中控制类型为A的字段
				String NodeActionList = "";
				//循环取得节点的一些属性
				Iterator it = wnp2.hmNodeFieldProperty.keySet().iterator();
				String key = "";
				while(it.hasNext()){
					key = (String)it.next();
					VO_wf_node_field_property wnfp = 
						(VO_wf_node_field_property)wnp2.hmNodeFieldProperty.get(key);
					// Same action-list rule as wfReturnBack: the codes of fields with control type
					// "A" are joined by ';'.
					if(wnfp.FieldControlType.equals("A")){
						NodeActionList = new StringBuilder(NodeActionList).append(";")
							.append(wnfp.FieldCode).toString();
					}
				}
				if(NodeActionList.length()>0){
					NodeActionList = NodeActionList.substring(1,NodeActionList.length());
				}
				
				String NodeUserModifyType = wnp2.NodeEditControl;//当前用户对于下一节点编辑控制
				// NodeStatus "7" marks this operation, distinct from the "5" written by
				// wfReturnBack.
				vecFields.addElement(new Field("NodeStatus","7"));//当前节点状态
				vecFields.addElement(new Field("NodeActionList",NodeActionList));//当前节点Action
				vecFields.addElement(new Field("NodeRequest","0"));//当前节点请求次数
				vecFields.addElement(new Field("NodeUserModifyType",NodeUserModifyType));//当前节点--用户修改控制
				vecFields.addElement(new Field("errtxt","当前节点被退回任一级重新办理"));//当前节点--备注信息
				if (callBackModel != null && callBackModel.equals("0")){//打回模式为0时
					vecFields.addElement(new Field("NodeRecallSet","0"));
					vecFields.addElement(new Field("NodeReturnBackSet","0"));
				}
				vecFields.addElement(new Field("NodeChangeSet", "0"));//当前节点--是否允许改变处理人参数
				vecFields.addElement(new Field("NodeUrgeSet","0"));//当前节点--催办次数
			
				//计算当前节点期限
				String NodePlanEndTime = "";
				String nowtime = DatetimeUtils.getNowDateTimeString();
				// Same deadline rule as wfReturnBack: the node's duration when its time limit is
				// enabled and set, otherwise "D3".
				if (wnp2.NodeTimelimitNotification != null && wnp2.NodeTimelimitNotification.equals("1")){//若节点设置了完成最大时限
					String NodeDurationTime = "";
					if (wnp2.NodeDurationTime != null && !wnp2.NodeDurationTime.equals("")){//若节点设置了完成接收时间
						NodeDurationTime = wnp2.NodeDurationTime;
					}else{
						NodeDurationTime = "D3";
					}
					NodePlanEndTime = DatetimeUtils.convertDateTimeString(nowtime, NodeDurationTime, "after");	
				}else{
					NodePlanEndTime = DatetimeUtils.convertDateTimeString(nowtime, "D3", "after");
				}
				//计算当前节点期限结束
				
				vecFields.addElement(new Field("NodePlanEndTime",NodePlanEndTime));//节点安排完成时间
				vecFields.addElement(new Field("NodeStartTime",nowtime));//节点开始时间
				vecFields.addElement(new Field("NodeAcceptTime","-"));//节点接收时间
				
				//获取在流程中所使用的主表单或该节点所使用的表单
				String NodeFormID = wnp2.NodeFormID;
				if(NodeFormID == null || NodeFormID.equals("")){
					NodeFormID = WFMainFormID;
				}	
				vecFields.addElement(new Field("WFNodeFormID",NodeFormID));//当前流程节点填充表单信息为 目标节点信息
				
				/********************对下一个节点的数据库进行初始化************************/
		
				HashMap hmParam = new HashMap();
				// The new record takes the chosen user as current, all and original user, and the
				// current node as previous node.
				hmParam.put("NodeName", wnp2.NodeName);
				hmParam.put("NodeID",NextNodeID);
				hmParam.put("errtxt","当前节点被退回任一级重新办理");
				hmParam.put("NodeStatus","7");
				hmParam.put("PreNodeID",NodeID);
				hmParam.put("PreNodeName",wnp.NodeName);
				hmParam.put("NodeUserModifyType",NodeUserModifyType);
				hmParam.put("NodePlanEndTime",DatetimeUtils.getNowDateTimeString());
				hmParam.put("CurrentNodeUsers",NextNodeUser);
				hmParam.put("CurrentNodeUser",NextNodeUser);
				hmParam.put("originalusers",NextNodeUser);
				hmParam.put("PreProcessorList",CurrentUserID);
				hmParam.put("IsLastUser","1");
				hmParam.put("WFID",wnp.WFID);
				hmParam.put("WFName",wnp.WFName);
				hmParam.put("FlowTrace",FlowTrace);
				hmParam.put("nodeorgid",evo.getNodeorgid());
				//初始化下一节点记录
				HashMap hm = wt.wfTrackNextNodeRecordInitialize(InstanceID,NextNodeID,hmParam,cn);
				
				// The NodeNumber produced by the record initializer is copied into the node row.
				String NodeNumber = (String)hm.get("NodeNumber");
				vecFields.addElement(new Field("NodeNumber",NodeNumber));//节点组号
				if(evo.getNodeorgid()!=null && evo.getNodeorgid().length()>0){
					vecFields.addElement(new Field("nodeorgid",evo.getNodeorgid()));//节点所属机构
				}

				// Unlike wfReturnBack, the update is limited to the row of the current NodeID.
				db.doUpdate("wf_instance_node_property",vecFields
					,"InstanceID='"+InstanceID.replace("'", "''")+"' and NodeID='"+NodeID.replace("'", "''")+"'",cn);

				//设置返回的对象的属性值
				obj.setNextNodeID(NextNodeID);
				obj.setNextNodeName(wnp2.NodeName);
				obj.setNextNodeUser(NextNodeUser);
				
				
				//执行流程配置的打回扩展类
				WfEngine.getInstance().executeFlowAppExt("txtExtcallback",evo,cn);
				
				// The hook receives the handler list with a trailing ';' and the de-duplicated
				// processor list.
				Map hmExt = new HashMap();
				hmExt.put("CurrentNodeUser", new StringBuilder(NextNodeUser).append(";").toString());
				hmExt.put("AllProcessor", AllProcessor);
				
				//调用流程扩展类的打回后处理
				AppExtFactory.getInstance().getAppExtClass(wfid).afterCallBack(evo,hmExt);
				
				
				obj.setSign(0);
				obj.setTip("执行流程打回操作成功!");
				WfLog.log(2,
					new StringBuilder("执行打回操作,调用方法wfCallBack(),当前用户：")
					.append(CurrentUserID)
					.append(",实例号：")
					.append(InstanceID)
					.toString());			
			}else{
				obj.setSign(1);
				obj.setTip(ifok);
				WfLog.log(4,"执行打回异常："+ifok);
			}
			
			// The commit also runs after a denial, when nothing was written.
			if(!WfPropertyManager.getInstance().autocommit){//如果不自动提交,则需要手动提交
				if(bClose){
					cn.commit();
				}
			}
		}catch(Exception e){
			if(cn!=null && bClose){
				try{
					if(!WfPropertyManager.getInstance().autocommit){
						WfLog.log(4,"处理过程异常，开始执行回滚");
						cn.rollback();
					}
				}catch(Exception ee){
					WfLog.log(4,"回滚失败,错误信息如下：");
					ee.printStackTrace();
				}
			}

			obj.setSign(1);
			obj.setTip("执行当前操作失败，请查看控制台异常信息并与流程管理员取得联系！");
			WfLog.runtimeException(this,"wfCallBack",e);
			throw e;	
		}finally{
			if(cn!=null && bClose){
				try{
					db.freeConnection(cn);
				}catch(Exception e){
					WfLog.log(4,"释放当前数据库连接时出现异常");
	
					e.printStackTrace();
				}
			}			
		}
		
		WfLog.log(0, 
				new StringBuilder("执行操作：打回wfCallBack(),用时:")
				.append(System.currentTimeMillis()-dst)
				.append("毫秒")
				.toString());
			
		return obj;		
		
	}

	
	/**
	 * 流程协助办理操作
	 *          vo.CurrentUserID= 执行操作的用户
	 *			vo.NodeID=协助办理的节点ID
	 *			vo.NextNodeUser=协助办理操作指定的协助人员
	 *			vo.InstanceID
	 *			vo.Orgid
	 *			vo.commentVo 批注信息，不为空时写入批注
	 * @param vo 引入的VO
	 * @return EVO 流程协助办理操作所返回的执行结果VO
	 */
	public EVO wfAssist(EVO vo) throws Exception
	{
		// Asks another user to help at the current node. The node stays the same: its row is
		// renamed "[协助办理]" and handed to NextNodeUser, and its NextNode fields point back to the
		// current node and user. A new node record is initialised with trace "NodeID;NodeID". This
		// operation calls neither a flow extension nor an AppExt hook.
		long dst=System.currentTimeMillis();  
		EVO obj = new EVO();

		String InstanceID = vo.getInstanceID();
		String CurrentUserID = vo.getCurrentUserID();
		String NodeID = vo.getNodeID(); //当前处理节点ID
		String NextNodeUser = vo.getNextNodeUser();
		String orgid = vo.getOrgid();
		WfLog.log(0,"协助办理wfAssist(),InstanceID:"+InstanceID+";NodeID:"+NodeID+";CurrentUserID:"+CurrentUserID+";NextNodeUser:"+NextNodeUser);
		if (InstanceID == null||CurrentUserID ==null||InstanceID.equals("") || CurrentUserID.equals("")||NodeID == null ||NodeID.equals("") || NextNodeUser==null||NextNodeUser.equals("")){
			WfLog.paramException(this, "wfAssist", vo);
			obj.setSign(1);
			obj.setTip("执行当前操作时出现异常，原因是：您传入的参数不合法！");	
	        WfLog.log(0,"执行操作：协助办理wfAssist(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
			return obj;
		}
		// As in wfCallBack, only a leading "U." of the whole string is removed.
		if(NextNodeUser.startsWith("U."))
			NextNodeUser = NextNodeUser.substring(2);

		DbControl db = DbControl.getInstance();
		WfTrack wt = WfTrack.getInstance();
		Connection cn = null;
		Vector vect;
		boolean bClose = true;//当前事务中连接是否需要在此方法中关闭,bClose为true时自己开启连接并自己关闭
		try {
			if(vo.getConnection()!=null){
				cn = vo.getConnection();
				bClose = false;
			}else{
				cn = db.getConnection();
				vo.setConnection(cn);
			}
			// Permit.ifCanAssist decides; a reason other than "ok" becomes Tip, and the commit
			// check still runs.
			String ifok = Permit.getInstance().ifCanAssist(vo,cn);
			if(!ifok.equals("ok")){
				obj.setSign(1);
				obj.setTip(ifok);	
				WfLog.log(4,"执行协助办理wfAssist异常："+ ifok);
			}else{
				String SqlStr = "select prenodeid, nodeid from  wf_instance_node_property where instanceid='"+InstanceID.replace("'", "''")+"' ";
				// vo.getConnection() is the same cn here, because a borrowed connection was stored
				// on vo above.
				vect = db.performQuery(SqlStr,vo.getConnection());
				String preNodeId="";
				if(vect!=null&&vect.size()>0)
				    preNodeId = (String)((Vector)vect.get(0)).get(0);

				if(vo.getCommentVO() != null && vo.getCommentVO().getCommentContent() != null)
					WfEngine.getInstance().setComment(vo.getCommentVO(),cn);
				
				
				// wnp is the current node's definition; its name, sign and edit control are copied
				// into the rows below.
				VO_wf_node_property wnp = WFCache.getInstance().getNodeProperty(NodeID);
				vo.setNodeSign(wnp.NodeSign);  
				
		        WFCache.getInstance().getNodeProperty(preNodeId);
				
				//更新当前节点处理信息
		        EVO votmp = new EVO();
		        // The current record is closed with the current node as next node and "[协助办理]" as
		        // its name.
		        votmp.setInstanceID(InstanceID);
		        votmp.setNodeID(NodeID);
		        votmp.setNodeName(wnp.NodeName);
		        votmp.setCurrentUserID(CurrentUserID);
		        votmp.setNextNodeUser(NextNodeUser);
		        votmp.setNextNodeID(NodeID);
		        votmp.setNextNodeName("[协助办理]");
		        votmp.setTip("执行协助办理操作！");
		        votmp.setOrgid(orgid);
				wt.wfTrackNodeRecordEnd(votmp,true,cn);
				
				// AllProcessor is read from wf_worklist rather than from the instance tables.
				// Without a row it stays "", and the stored value becomes ";" plus the current
				// user, with no duplicate removal.
				String strSql = "select AllProcessor from  wf_worklist where instanceid='"+vo.getInstanceID().replace("'", "''")+"'";
				vect = db.performQuery(strSql,vo.getConnection());
				String AllProcessor="";
				if(vect != null && vect.size() > 0)
					AllProcessor = (String)((Vector)vect.get(0)).get(0);

				Vector vecFields = new Vector();
				vecFields.addElement(new Field("PreNodeID",NodeID));
				vecFields.addElement(new Field("PreNodeName",wnp.NodeName));
				vecFields.addElement(new Field("NodeID",NodeID));
				// Only the displayed node name changes; NodeID stays the current node.
				vecFields.addElement(new Field("NodeName","[协助办理]"));
				//添加节点类型
				vecFields.addElement(new Field("NodeSign",wnp.NodeSign));

				//节点待处理人为协助人员
				vecFields.addElement(new Field("CurrentNodeUsers",NextNodeUser+";"));
				vecFields.addElement(new Field("CurrentNodeUser",NextNodeUser+";"));
				//节点正在处理人
				vecFields.addElement(new Field("CurrentNodeProcessors","-"));
				//节点已处理人
				vecFields.addElement(new Field("PreProcessorList",CurrentUserID));
				//列出流程的所有处理人
				vecFields.addElement(new Field("AllProcessor",AllProcessor+";"+CurrentUserID));
				vecFields.addElement(new Field("IsLastUser","1"));
				//设置当前兼办、协办、会签等节点的处理状态
				vecFields.addElement(new Field("IsProcessed","1"));
				
				//下一步均为当前节点，只是处理人不同
				vecFields.addElement(new Field("NextNodeID",NodeID));
				// NodeStatus "8" marks an assist request.
				vecFields.addElement(new Field("NodeStatus","8"));
				//添加协助后节点名相同
				vecFields.addElement(new Field("NextNodeName",wnp.NodeName));
				// NextNodeUser is the requester, which ties the helper's work back to the user who
				// asked.
				vecFields.addElement(new Field("NextNodeUser",CurrentUserID));
				//更新节点请求状态，值为0表示没有请求、协助等处理，只是普通的审批处理 
				vecFields.addElement(new Field("NodeRequest","0"));
				vecFields.addElement(new Field("errtxt","当前节点提交请求协助办理"));
				vecFields.addElement(new Field("NodeRecallSet","0"));
				vecFields.addElement(new Field("NodeChangeSet","0"));
				vecFields.addElement(new Field("NodeReturnBackSet","0"));
				vecFields.addElement(new Field("NodeUrgeSet","0"));					
				vecFields.addElement(new Field("NodeUseSubWF","0"));
				String nowtime = com.obmerex.echain.util.DatetimeUtils.getNowDateTimeString();
				vecFields.addElement(new Field("NodeStartTime",nowtime));
				//Field值不能为null
				vecFields.addElement(new Field("NodeAcceptTime","-"));

				HashMap hmParam = new HashMap();
				hmParam.put("NodeName",wnp.NodeName);
				hmParam.put("NodeID",NodeID);
				hmParam.put("errtxt","当前节点提交请求协助办理");
				hmParam.put("NodeStatus","8");
				hmParam.put("PreNodeID",NodeID);
				hmParam.put("PreNodeName",wnp.NodeName);
				//节点用户可修改类别
				hmParam.put("NodeUserModifyType",wnp.NodeEditControl);
				hmParam.put("NodePlanEndTime",DatetimeUtils.getNowDateTimeString());
				//节点实际处理人
				hmParam.put("CurrentNodeUsers",NextNodeUser);
				hmParam.put("CurrentNodeUser",NextNodeUser);
				hmParam.put("originalusers",NextNodeUser);
				hmParam.put("PreProcessorList",CurrentUserID);
				hmParam.put("IsLastUser","1");

				hmParam.put("WFID",wnp.WFID);
				hmParam.put("WFName",wnp.WFName);
		        hmParam.put("FlowTrace",NodeID+";"+NodeID);
		            
				// The record initializer's NodeNumber is copied into the row update below.
				HashMap hm = wt.wfTrackNextNodeRecordInitialize(InstanceID,NodeID,hmParam,cn);
				String NodeNumber = (String)hm.get("NodeNumber");
				vecFields.addElement(new Field("NodeNumber",NodeNumber));
				
				// The update is keyed on InstanceID and NodeID together.
				db.doUpdate("wf_instance_node_property", vecFields, "InstanceID='"+InstanceID.replace("'", "''")+"' and NodeID='"+NodeID.replace("'", "''")+"'",cn);  
				
				obj.setNextNodeID(NodeID);
				obj.setNextNodeName(wnp.NodeName);
				obj.setNextNodeUser(NextNodeUser);
				obj.setSign(0);
				obj.setTip("执行流程协助办理操作成功");
				WfLog.log(2,"执行协助办理操作,调用方法wfAssist(),当前用户："+CurrentUserID+",实例号："+InstanceID);

			}
			if(!WfPropertyManager.getInstance().autocommit && bClose)
				cn.commit();
		} catch (Exception e) {
			if(cn != null && bClose){
				try{
					if(!WfPropertyManager.getInstance().autocommit){
						WfLog.log(4, "处理过程异常，开始执行回滚");
						cn.rollback();
					}
				}catch(Exception ee){
					WfLog.log(4, "回滚失败,错误信息如下：");
					ee.printStackTrace();
				}
			}
			obj.setSign(1);
			obj.setTip("执行当前操作失败，请查看控制台异常信息并与流程管理员取得联系！");
			WfLog.runtimeException(this, "wfAssist", e);
			throw e;
		}finally{
			if(cn != null && bClose){
				try{
					db.freeConnection(cn);
				}catch(Exception e){
					WfLog.log(4, "释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog.log(0,"执行操作：协助办理wfAssist(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
		return obj;
	}

    /**
     * 重办 获取EVO对象
     * 传入的是EVO对象，传入的参数：
     * 必须的：InstanceID、CurrentUserID
     * 返回的是EVO对象，返回的参数：
     * NextNodeID、NextNodeName、NextNodeUser、WFSign、Sign、Tip
     */
    public EVO wfTakeBack(EVO vo) throws Exception {
        // Takes an instance back to the previous node for the current user to handle again. After
        // Permit.ifCanRequestWFAgain it reads the instance and closes the current node's record
        // when IsWFSet is "2". It then appends the previous node to FlowTrace, rewrites the node
        // row with the current user as sole handler, and runs the txtExtrequestback extension and
        // the afterTakeBack hook.
        long dst = System.currentTimeMillis();
        EVO obj = new EVO();
        String InstanceID = vo.getInstanceID();
        String CurrentUserID = vo.getCurrentUserID();
        // NextNodeUser is preset to the caller on both objects before validation, so even a
        // rejected call reports the caller there. On success obj's value is later replaced by the
        // display name.
        obj.setNextNodeUser(CurrentUserID);
        vo.setNextNodeUser(CurrentUserID);
        //记录日志
        WfLog.log(0, "重办wfTakeBack(),InstanceID:" + InstanceID + ";CurrentUserID:" + CurrentUserID);
        //检验参数完整性
        if (InstanceID == null || CurrentUserID == null ||
            InstanceID.equals("") || CurrentUserID.equals("")) {
            WfLog.paramException(this, "wfTakeBack", vo);
            obj.setSign(1);
            obj.setTip("执行当前操作时出现异常，原因是：您传入的参数不合法！");
        } else {
            DbControl db = DbControl.getInstance();
            WfTrack wt = WfTrack.getInstance();
            Connection cn = null;
            boolean bClose = true;
            try {
                if (vo.getConnection() != null) {
                    cn = vo.getConnection();
                    bClose = false;
                } else {
                    cn = db.getConnection();
                    vo.setConnection(cn);
                }
	            //权限验证
		        String ifok = Permit.getInstance().ifCanRequestWFAgain(vo, cn);
	            // A reason other than "ok" goes into Tip in the else branch below, and the commit
	            // check still runs.
	            if (ifok.equals("ok")) {
					//如果界面填入了<批示意见>,则作为一次文档的审批意见保存进数据库
					if(vo.getCommentVO()!=null&&vo.getCommentVO().getCommentContent()!=null){
						WfEngine.getInstance().setComment(vo.getCommentVO(), cn);
					}
					// Without a node organisation, the caller's own organisation is used, since
					// the caller becomes the handler.
					if (vo.getNodeorgid() == null || vo.getNodeorgid().equals("")) {
						vo.setNodeorgid(OrgFactory.getInstance().getOrgClass().getOrgIdByUser(CurrentUserID,cn));
					}
		            Vector vecData = new Vector();
		            // The column order here differs from the return and cancel queries: WFName is
		            // position 2 and WFSign position 3. Positions 0 to 14 are read below, and an
		            // instance without rows throws.
		            String SqlStr = "select a.IsWFSet,a.WFID,a.WFName,a.WFSign,a.WFAppID,a.FlowTrace,a.WFMainFormID,a.orgid,a.formdata,b.PreNodeName,b.PreNodeID,b.NodeID,b.NodeName,b.AllProcessor,b.NodeAcceptTime from wf_instance_whole_property a,wf_instance_node_property b where a.InstanceID=b.InstanceID and a.InstanceID='" + InstanceID.replace("'", "''") + "'";
		            vecData = db.performQuery(SqlStr, cn);
	                Vector vecRow = (Vector) vecData.elementAt(0);
	                String IsWFSet = (String) vecRow.elementAt(0);
	                String wfid = (String) vecRow.elementAt(1);
	                vo.setWFID(wfid);
	                vo.setWFName((String) vecRow.elementAt(2));
	                String WFSign = (String) vecRow.elementAt(3);
	                String WFAppID = (String) vecRow.elementAt(4);
	                String FlowTrace = ((String) vecRow.elementAt(5)).trim();
	                String WFMainFormID = (String) vecRow.elementAt(6);
	                String orgid = (String) vecRow.elementAt(7);
	                vo.setOrgid(orgid);
	                String formdata = (String) vecRow.elementAt(8);
					if(vo.paramMap!=null&&vo.paramMap.size()!=0){
						vo.paramMap.putAll(StringUtils.convertStrToHashMap(formdata));
					}else{
						vo.paramMap = StringUtils.convertStrToHashMap(formdata);
					}
	                // wnp is the target (previous) node's definition; its NodeSign goes onto vo.
	                String PreNodeID = (String) vecRow.elementAt(10);
	                VO_wf_node_property wnp = WFCache.getInstance().getNodeProperty(PreNodeID);
					vo.setNodeSign(wnp.NodeSign);
	                String NodeID = (String) vecRow.elementAt(11);
	                String NodeName = (String) vecRow.elementAt(12);
	                vo.setNodeID(NodeID);
	                vo.setNodeName(NodeName);
	                vo.setNextNodeID(PreNodeID); //上一节点ID
	                // AllProcessor gains the caller and is de-duplicated before it is stored.
	                String AllProcessor = vecRow.elementAt(13)==null?CurrentUserID:((String)vecRow.elementAt(13)).trim()+";"+CurrentUserID;
                    //轨迹
                    if (IsWFSet.equals("2")) {
                        // Only IsWFSet "2" closes the current record here, using the roleid of the
                        // first record found for the target node. An instance with IsWFSet "5"
                        // skips both this and the new-record step below.
                        String strsql = "select roleid from wf_node_record where instanceid='" + InstanceID.replace("'", "''") + "' and nodeid='" + PreNodeID.replace("'", "''") + "'";
                        Vector vecro = db.performQuery(strsql, cn);
                        Vector vectRowRole    = null;
                        if (vecro != null && vecro.size() > 0)
                        {
                            vectRowRole = (Vector) vecro.get(0);
                        }
                        
                        EVO votmp = new EVO();
                        votmp.setInstanceID(InstanceID);
                        votmp.setNodeID(NodeID);
                        votmp.setNodeName(NodeName);
                        votmp.setCurrentUserID(CurrentUserID);
                        votmp.setNextNodeID(PreNodeID);
                        votmp.setNextNodeName(wnp.NodeName);
		                if (vectRowRole != null && vectRowRole.size() > 0) {
                            votmp.setRoleid((String) vectRowRole.get(0));
                        }
                        votmp.setNextNodeUser(CurrentUserID);
                        votmp.setTip("执行重办操作，该文档被拿回重新办理！");
                        votmp.setOrgid(orgid);
                        votmp.setNodeAcceptTime((String) vecRow.elementAt(14));
                        wt.wfTrackNodeRecordEnd(votmp, true, cn);
                    }
                    obj.setNextNodeID(PreNodeID);
                    obj.setNextNodeName(wnp.NodeName);
                    // The previous node is appended to the trace. Example: "n1;n2" taking back to
                    // n1 gives "n1;n2;n1".
                    FlowTrace = FlowTrace + ";" + PreNodeID;
                    Vector vecFields = new Vector();
	                vecFields.addElement(new Field("FlowTrace", FlowTrace)); //轨迹信息
	                db.doUpdate("wf_instance_whole_property", vecFields, "InstanceID='" + InstanceID.replace("'", "''") + "'", cn);//更新实例主文件表
                    //节点
                    vecFields = new Vector();
	                vecFields.addElement(new Field("NodeID", PreNodeID)); //上一节点ID
	                vecFields.addElement(new Field("NodeName", wnp.NodeName));
	                vecFields.addElement(new Field("NodeSign", wnp.NodeSign));
                    AllProcessor = StringUtils.delSameElement(AllProcessor, ";") + ";";
                    // The caller becomes the only handler; both user columns get "id;".
                    String CurrentNodeUser = CurrentUserID + ";";
	                vecFields.addElement(new Field("AllProcessor", AllProcessor)); //参与者
	                vecFields.addElement(new Field("CurrentNodeUsers", CurrentNodeUser)); //当前参与者
	                vecFields.addElement(new Field("CurrentNodeUser", CurrentNodeUser));
	                vecFields.addElement(new Field("IsLastUser", "1")); //最后一个处理人
	                vecFields.addElement(new Field("IsProcessed", "1"));
                    String NodeActionList = "";
                    String key = "";
                    Iterator it = wnp.hmNodeFieldProperty.keySet().iterator();
                    while (it.hasNext()) {
                        key = (String) it.next();
                        VO_wf_node_field_property wnfp = (VO_wf_node_field_property) wnp.hmNodeFieldProperty.get(key);
                        if (wnfp.FieldControlType.equals("A")) {
                            NodeActionList = NodeActionList + ";" + wnfp.FieldCode;
                        }
                    }
                    if (NodeActionList.length() > 0) {
                        NodeActionList = NodeActionList.substring(1, NodeActionList.length());
                    }
                    String NodeUserModifyType = wnp.NodeEditControl;
	                // NodeStatus "4" with NodeRequest "2" marks take-back.
	                vecFields.addElement(new Field("NodeStatus", "4")); //重办状态
	                vecFields.addElement(new Field("NodeActionList", NodeActionList));
	                vecFields.addElement(new Field("NodeRequest", "2"));
	                vecFields.addElement(new Field("NodeUserModifyType", NodeUserModifyType));
	                vecFields.addElement(new Field("errtxt", "当前节点正处于重办状态")); //重办内容
	                vecFields.addElement(new Field("NodeRecallSet","0"));
	                vecFields.addElement(new Field("NodeChangeSet", "0"));
	                vecFields.addElement(new Field("NodeReturnBackSet", "0"));
	                vecFields.addElement(new Field("NodeUrgeSet", "0"));
                    //环节时间
                    String NodePlanEndTime = "";
                    String nowtime = DatetimeUtils.getNowDateTimeString();
                    if (wnp.NodeTimelimitNotification != null && wnp.NodeTimelimitNotification.equals("1")) {
                        String NodeDurationTime = "";
                        if (wnp.NodeDurationTime != null && !wnp.NodeDurationTime.equals("")) {
                            NodeDurationTime = wnp.NodeDurationTime;
                        } else {
                            NodeDurationTime = "D3"; //三天后
                        }
                        NodePlanEndTime = DatetimeUtils.convertDateTimeString(nowtime, NodeDurationTime, "after");
                    } else {
                        NodePlanEndTime = DatetimeUtils.convertDateTimeString(nowtime, "D3", "after"); //默认三天后
                    }
	                vecFields.addElement(new Field("NodePlanEndTime", NodePlanEndTime)); //计划结束时间
	                vecFields.addElement(new Field("NodeStartTime", nowtime));
	                // NodeAcceptTime is set to now, so the node counts as accepted at once, unlike
	                // return-back, which writes "-".
	                vecFields.addElement(new Field("NodeAcceptTime", nowtime));
                    String NodeFormID = wnp.NodeFormID;
                    if (NodeFormID == null || NodeFormID.equals("")) {
                        NodeFormID = WFMainFormID;
                    }
	                vecFields.addElement(new Field("WFNodeFormID", NodeFormID));
                    // A new record for the target is initialised only for IsWFSet "2", and its
                    // NodeNumber is copied into the row.
                    if (IsWFSet.equals("2")) {
                        HashMap hmParam = new HashMap();
		                hmParam.put("NodeName", wnp.NodeName);
		                hmParam.put("NodeID", PreNodeID); //上一节点ID
			            hmParam.put("errtxt", "当前节点正处于重办状态"); //重办内容
			            hmParam.put("NodeStatus", "4");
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
                        HashMap hm = wt.wfTrackNextNodeRecordInitialize(InstanceID, PreNodeID, hmParam, cn);
                        String NodeNumber = (String) hm.get("NodeNumber");
                        vecFields.addElement(new Field("NodeNumber", NodeNumber));
                    }
                    if (vo.getNodeorgid() != null && vo.getNodeorgid().length() > 0) {
                        vecFields.addElement(new Field("nodeorgid", vo.getNodeorgid()));
                    }
	                // Keyed on InstanceID alone, like the return-back update.
	                db.doUpdate("wf_instance_node_property", vecFields, "InstanceID='" + InstanceID.replace("'", "''") + "'", cn); //更新实例节点文件表
                    //处理当前操作的扩展
                    WfEngine.getInstance().executeFlowAppExt("txtExtrequestback", vo, cn);
                    Map hmExt = new HashMap();
                    hmExt.put("CurrentNodeUser", CurrentNodeUser);
                    hmExt.put("AllProcessor", AllProcessor);
                    AppExtFactory.getInstance().getAppExtClass(wfid).afterTakeBack(vo, hmExt);
                    OrgClass orgclass = OrgClass.getInstance();
	                // obj reports the caller's display name; vo keeps the id for the extensions
	                // already called.
	                obj.setNextNodeUser(orgclass.getUserNameByUserID(obj.getNextNodeUser(), cn));
                    obj.setSign(0);
                    obj.setTip("重办处理成功，文档已经拿回到上一环节重新办理！");
                    obj.setWFSign(WFSign);
                    WfLog.log(2, "执行重办操作,调用方法wfTakeBack(),当前用户：" + CurrentUserID + ",实例号：" + InstanceID + ",所属应用：" + WFAppID);
                } else {
                    obj.setSign(1);
                    obj.setTip(ifok);
                    WfLog.log(4, "执行重办异常：" + ifok);
                }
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
                obj.setTip("执行当前操作失败，请查看控制台异常信息并与流程管理员取得联系！");
                WfLog.runtimeException(this, "wfTakeBack", e);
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
        }
        WfLog.log(0, "执行操作：重办wfTakeBack(),用时:" + (System.currentTimeMillis() - dst) + "毫秒");
        return obj;
    }
    /**
     * 转办获取转办用户列表
     * 传入的是EVO对象，传入的参数：
     * 必须的：InstanceID、CurrentUserID、NodeID、Orgid
     * 返回的是EVO对象，返回的参数：
     * 会设置一个paramMap，其中ID和Name分别是要转办人的ID和姓名
     */
    public EVO getChangeUser(EVO vo) throws Exception {
        // Lists candidate users for transferring the current node. After Permit.ifCanChangeWF it
        // converts the node's configured NodeUsersList through OrgClass and fills obj.paramMap
        // with id to name. Nothing is written, so there is no commit or rollback.
        long dst = System.currentTimeMillis();
        String InstanceID = vo.getInstanceID();
        String CurrentUserID = vo.getCurrentUserID();
        String NodeID = vo.getNodeID();
        EVO obj = new EVO();
        // MulteitFlag "1" is set on every result, including invalid input and denial.
        obj.setMulteitFlag("1");
        //记录日志
        WfLog.log(0, "转办getChangeUser(),InstanceID:" + InstanceID + ";CurrentUserID:" + CurrentUserID);
        //检验参数完整性
        if (InstanceID == null || CurrentUserID == null ||
            InstanceID.equals("") || CurrentUserID.equals("")) {
            WfLog.paramException(this, "getChangeUser", vo);
            obj.setSign(1);
            obj.setTip("执行当前操作时出现异常，原因是：您传入的参数不合法！");
        } else {
            DbControl db = DbControl.getInstance();
            Connection cn = null;
            boolean bClose = true;
            try {
                if (vo.getConnection() != null) {
                    cn = vo.getConnection();
                    bClose = false;
                } else {
                    cn = db.getConnection();
                }
	            //权限验证
                String ifok = Permit.getInstance().ifCanChangeWF(vo, cn);
                // A reason other than "ok" becomes Tip, with Sign 1.
                if (ifok.equals("ok")) {
                    if (NodeID == null || NodeID.equals("") || NodeID.equals("null")) {
                        NodeID = vo.getNodeID();
                    }
                    String orgid = vo.getOrgid();
                    OrgClass orgclass = OrgClass.getInstance();
                    VO_wf_node_property wnp = WFCache.getInstance().getNodeProperty(NodeID);
                    String NodeUsersList = wnp.NodeUsersList;
                    String NodeUsersCompute = wnp.NodeUsersCompute;
                    // "${alluser}" means anyone may be chosen: obj only gets Exb true and an empty
                    // paramMap. The early return skips the timing log, while finally still frees
                    // the connection.
                    if (NodeUsersList != null && NodeUsersList.equals("${alluser}")) {
                        obj.setExb(true);
                        return obj;
                    }
                    // NodeUsersCompute and vo are passed along with the configured list to
                    // OrgClass for the conversion.
                    String userlist = orgclass.convertPersonsList_str(vo, NodeUsersList, NodeUsersCompute, cn);
					// Each ';'-separated id becomes a paramMap key whose value is the display name
					// for vo's orgid; a repeated id collapses to one key.
					StringTokenizer st = new StringTokenizer(userlist, ";");
					String strTemp = "";
					while (st.hasMoreElements()) {
					    strTemp = (String) st.nextElement();
					    obj.paramMap.put(strTemp, orgclass.getNameByID(orgid, strTemp, cn));
					}
                } else {
                    obj.setSign(1);
                    obj.setTip(ifok);
                    WfLog.log(4, "执行转办异常：" + ifok);
                }
            } catch (Exception e) {
                // Failures are logged and rethrown. A borrowed connection is released in finally
                // without rollback, since nothing was written.
                obj.setSign(1);
                obj.setTip("执行当前操作失败，请查看控制台异常信息并与流程管理员取得联系！");
                WfLog.runtimeException(this, "getChangeUser", e);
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
        }
        WfLog.log(0, "执行操作：转办getChangeUser(),用时:" + (System.currentTimeMillis() - dst) + "毫秒");
        return obj;
    }

	
	/**
	 * 
	 * <p> 本方法用于完成流程转办相关操作，在人员选择后执行。</p>
	 * */
	@SuppressWarnings({ "static-access", "rawtypes", "unchecked", "unused" })
	public EVO wfChange(EVO vo) throws Exception{
		// Performs the transfer once a user has been chosen. It resolves NextNodeUser, substitutes
		// the caller with that user in the node's handler lists, and updates the node record for
		// tracked instances. It then writes form data, optionally sends SMS, and calls the
		// txtExtchange extension and the afterChange hook. A comment in vo is saved before the
		// instance is read.
		long dst=System.currentTimeMillis();
		EVO obj=new EVO();
		DbControl db=DbControl.getInstance();
		WfTrack wt=WfTrack.getInstance();
		String NextNodeUser=vo.getNextNodeUser();
		String CurrentUserID=vo.getCurrentUserID();
		String NodeID=vo.getNodeID();
		String nextNodeRole = vo.getRoleid();//环节对应的角色
		String InstanceID=vo.getInstanceID();
		// NextNodeID defaults to NodeID, so a transfer normally stays on the current node.
		String NextNodeID=vo.getNextNodeID()==null?vo.getNodeID():vo.getNextNodeID();
		WfLog.log(0,"转办提交，在转办人员选择后执行wfChange(),InstanceID:" + InstanceID + ";CurrentUserID:" + CurrentUserID + ";NextNodeID:" + NextNodeID + ";NextNodeUser:" + NextNodeUser);
		// NextNodeUser and CurrentUserID are required; NodeID is only needed when NextNodeID is
		// absent.
		if (InstanceID == null ||NextNodeID==null|| InstanceID.equals("")||NextNodeID.equals("") || NextNodeUser == null || NextNodeUser.equals("") || CurrentUserID == null || CurrentUserID.equals("")) {
			WfLog.paramException(this, "wfChange", vo);//记录异常信息
			obj.setSign(1);
			obj.setTip("执行当前操作时出现异常，原因是：您传入的参数不合法！");
			WfLog.log(0, "执行操作：转办提交，在转办人员选择后执行wfChange(),用时:"+ (System.currentTimeMillis() - dst) + "毫秒");
			return obj;
		}
		Connection cn =null;
		boolean bClose = true;
		OrgClass orgclass=OrgClass.getInstance();
		try{
			if(vo.getConnection()!=null){
				cn=vo.getConnection();
				bClose = false;
			}else{
				cn=db.getConnection();
				vo.setConnection(cn);
			}
			if(vo.getCommentVO()!=null&&vo.getCommentVO().getCommentContent()!=null){//说明前台有输入评论内容
				WfEngine.getInstance().setComment(vo.getCommentVO(), cn);
			}
			// The node row is selected by NextNodeID, so the values read below belong to the node
			// being transferred. A missing row makes elementAt(0) throw.
			String SqlStr = "select a.IsWFSet,a.WFID,a.WFName,a.WFAppID,a.orgid,b.NodeName,b.AllProcessor,b.AllReadersList,b.CurrentNodeUsers,b.CurrentNodeUser from wf_instance_whole_property a,wf_instance_node_property b where a.InstanceID=b.InstanceID and a.InstanceID='" + escapeSql(InstanceID) + "' and b.NodeID='"+escapeSql(NextNodeID)+"'";
			Vector vecData=db.performQuery(SqlStr, cn);
			Vector vecRow=(Vector)vecData.elementAt(0);
			String IsWFSet=(String)vecRow.elementAt(0);
			String wfid=(String)vecRow.elementAt(1);//得到流程WFID
			vo.setWFID(wfid);
			String WFName=(String)vecRow.elementAt(2);
			String WFAppID=(String)vecRow.elementAt(3);//得到应用标识
			String orgid=(String)vecRow.elementAt(4);//得到组织ID
			String NodeName=(String)vecRow.elementAt(5);
			/*转办后，设置返回信息*/
			obj.setNextNodeName(NodeName);
			/*解析转办人员*/
			Vector vTmp=orgclass.getPersonsList(orgid, NextNodeUser, InstanceID, CurrentUserID, vo.paramMap, cn);
			NextNodeUser=(String)vTmp.elementAt(1);
			obj.setNextNodeID(NextNodeID);
			obj.setNextNodeUser(NextNodeUser);
			vo.setOrgid(orgid);
			/*取NodeSign属性*/
			VO_wf_node_property wnp=WFCache.getInstance().getNodeProperty(NodeID);
			vo.setNodeSign(wnp.NodeSign);
			/*IsWFSet为2时更新路由记录并插入转办日志*/
			if(IsWFSet.equals("2")){
				// For IsWFSet "2" the current node record is updated, with the new user's display
				// name in the tip.
				EVO votmp = new EVO();
				votmp.setInstanceID(InstanceID);
				votmp.setNodeID(NodeID);
				votmp.setNodeName(NodeName);
				votmp.setNextNodeID(NodeID);
				votmp.setNextNodeName(NodeName);
				votmp.setRoleid(nextNodeRole);
				votmp.setCurrentUserID(CurrentUserID);
				votmp.setNextNodeUser(NextNodeUser);
				//根据前台传入的转办人设置转办日志
				votmp.setTip("执行转办操作，文档转交 "+orgclass.getUserNameByUserID(NextNodeUser,cn)+" 办理");
				votmp.setOrgid(orgid);
				wt.wfTrackUpdateNodeReord(votmp, cn);
			}
			/*更新实例汇总状态表的数据wf_instance_node_property*/
			String AllProcessor = vecRow.elementAt(6)==null ? "" : ((String)vecRow.elementAt(6)).trim();//得到已经处理过文档的人员
			// The caller joins the processor list; duplicates are removed when the list is
			// written.
			AllProcessor += ";" + CurrentUserID;
			String AllReadersList = vecRow.elementAt(7)==null ? NextNodeUser : ((String)vecRow.elementAt(7)).trim() + ";" + NextNodeUser;
			/*更新当前节点待办理人员，先将当前节点原来的待办人替换掉，然后加上本次的待办理人员，最后再删掉相同的人员字符*/
			String CurrentNodeUsers= StringUtils.replace((String)vecRow.elementAt(8),CurrentUserID,NextNodeUser);
			// StringUtils.replace substitutes the caller's id with the new user in both lists.
			// delSameElement then drops the duplicate created when the new user was already
			// listed.
			String CurrentNodeUser= StringUtils.replace((String)vecRow.elementAt(9),CurrentUserID,NextNodeUser);
			CurrentNodeUsers=StringUtils.delSameElement(CurrentNodeUsers, ";");
			CurrentNodeUser=StringUtils.delSameElement(CurrentNodeUser, ";");
			
			// Instances with IsWFSet "2" keep the node's wf_node_record row in step with the
			// instance row.
			if(IsWFSet.equals("2")){//IsWFSet为2时，需要同时更新节点记录表的待办理人员
				// In that row CurrentNodeUsers gets a trailing ';', while CurrentNodeUser is
				// stored without one.
				vecData=db.performQuery("select CurrentNodeUsers,CurrentNodeUser from wf_node_record where InstanceID='"+escapeSql(InstanceID)+"' and NodeID='"+escapeSql(NextNodeID)+"'", cn);
				vecRow=(Vector)vecData.elementAt(0);
				String cnus = vecRow.elementAt(0)==null ? "" : (String)vecRow.elementAt(0);
				String cnu = vecRow.elementAt(1)==null ? "" : (String)vecRow.elementAt(1);
				cnus = StringUtils.replace(cnus, CurrentUserID, NextNodeUser);
				cnu = StringUtils.replace(cnu, CurrentUserID, NextNodeUser);
				cnus = StringUtils.delSameElement(cnus, ";");
				cnu = StringUtils.delSameElement(cnu, ";");
				Vector vecFields=new Vector();
				vecFields.addElement(new Field("CurrentNodeUsers",cnus+";"));
				vecFields.addElement(new Field("CurrentNodeUser",cnu));
				db.doUpdate("wf_node_record", vecFields, "InstanceID='"+escapeSql(InstanceID)+"' and NodeID='"+escapeSql(NextNodeID)+"'", cn);
			}
			/*组织要更新的字段*/
			Vector vecFields=new Vector();
			// All four list fields below are stored with a trailing ';'.
			vecFields.addElement(new Field("AllProcessor",StringUtils.delSameElement(AllProcessor, ";")+";"));
			vecFields.addElement(new Field("AllReadersList",AllReadersList+";"));
			vecFields.addElement(new Field("CurrentNodeUsers",CurrentNodeUsers+";"));
			vecFields.addElement(new Field("CurrentNodeUser",CurrentNodeUser+";"));
			//设置为已办理，改变当前流程环节实例表中的已办标志
			vecFields.addElement(new Field("IsProcessed","1"));
			// This update is keyed on InstanceID only.
			db.doUpdate("wf_instance_node_property", vecFields, "InstanceID='"+escapeSql(InstanceID)+"'", cn);

			// The stored form data is read again after the node updates, in the same transaction.
			vecData=db.performQuery("select formdata from wf_instance_whole_property where InstanceID='"+escapeSql(InstanceID)+"'", cn);
			vecRow=(Vector)vecData.elementAt(0);
			String formdata=(String)vecRow.elementAt(0);
			// When the caller passed form values, the stored form data is merged over them and
			// written back, so stored keys win over the same keys passed in. With no form values
			// the map is just loaded from storage and nothing is written.
			if(vo.paramMap!=null&&vo.paramMap.size()>0){
				vo.paramMap.putAll(StringUtils.convertStrToHashMap(formdata));
				formdata = StringUtils.convertHashMapToStr(vo.paramMap);
				vecFields=new Vector();
				vecFields.addElement(new Field("formdata",formdata));
				db.doUpdate("wf_instance_whole_property", vecFields, "InstanceID='"+escapeSql(InstanceID)+"'", cn);
			}else{
				vo.paramMap = StringUtils.convertStrToHashMap(formdata);
			}
			/*发送手机短信*/
			String SendSMSSign = vo.getSendSMSSign();
			// SMS notices go to each ';'-separated entry of the NextNodeUser originally passed in
			// vo, not to the resolved list. Message type "3" is the same type that sendSMS uses.
			if(SendSMSSign!=null && SendSMSSign.equals("1")){
				StringTokenizer st= new StringTokenizer(vo.getNextNodeUser(),";");
				while (st.hasMoreElements()) {
					String tmp = (String) st.nextElement();
					// One MsgFactory is created and started for each recipient.
					MsgFactory mf=new MsgFactory("3",vo.getCurrentUserID(),tmp,"流程<"+WFName+">在环节["+NodeName+"]已经办理完毕，现转交给您办理.",orgid,null);
					mf.start();
				}
			}
			
			//flow内部外部扩展
			WfEngine.getInstance().executeFlowAppExt("txtExtchange",vo,cn);
			//转办后扩展，第二个参数传入null
			AppExtFactory.getInstance().getAppExtClass(wfid).afterChange(vo, null);
			
			//返回值设置
			obj.setSign(0);
			obj.setTip("流程转办成功");
			WfLog.log(2,"执行转办操作,调用方法wfChange(),当前用户："+CurrentUserID+",实例号："+InstanceID+"提交办理人："+NextNodeUser+",所属应用："+WFAppID);
			if(!WfPropertyManager.getInstance().autocommit&&bClose){
				cn.commit();
			}
		}catch (Exception e) {
			if(cn != null && bClose){
				try{
					if(!(WfPropertyManager.getInstance().autocommit)){
						WfLog.log(4,"处理过程异常，开始执行回滚");
						cn.rollback();
					}
				}catch (Exception ee){
					WfLog.log(4,"回滚失败,错误信息如下：");
					ee.printStackTrace();
				}
			}
			//返回值设置
			obj.setSign(1);
			obj.setTip("执行当前操作失败，请查看控制台异常信息并与流程管理员取得联系！");
			WfLog.runtimeException(this, "wfChange", e);
			throw e;
		}finally{
			if(cn!=null && bClose){
				try{
					db.freeConnection(cn);
				}catch(Exception ee){
					WfLog.log(4, "释放当前数据库连接时出现异常");
					ee.printStackTrace();
				}
			}
		}
		WfLog.log(0, "执行操作：转办提交，在转办人员选择后执行wfChange(),用时:"+ (System.currentTimeMillis() - dst) + "毫秒");
		return obj;
	}
	
	
	
	/**
	 * <p> 撤办：撤销当前流程实例的办理。</p>
	 * */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public EVO wfCancel(EVO vo) throws Exception{
		// Withdraws an instance entirely. After Permit.ifCanCancelWF it closes the current node's
		// record with next node "WFEND", sets WFStatus "3", lets WfTrack finish the whole-instance
		// record, and runs the txtExtcancel extension and the afterCancel hook.
		long dst=System.currentTimeMillis();
		EVO obj=new EVO();
		String InstanceID=vo.getInstanceID();
		String UserName=vo.getCurrentUserID();
		WfLog.log(0,"撤办wfCancel(),InstanceID:" + InstanceID + ";CurrentUserID:" + UserName);
		if (InstanceID == null || UserName == null || InstanceID.equals("") || UserName.equals("")) {
			WfLog.paramException(this, "wfCancel", vo);//记录异常信息
			obj.setSign(1);
			obj.setTip("执行当前操作时出现异常，原因是：您传入的参数不合法！");
			WfLog.log(0, "执行操作：撤办wfCancel(),用时:"+ (System.currentTimeMillis() - dst) + "毫秒");
			return obj;
		}
		DbControl db=DbControl.getInstance();
		WfTrack wt=WfTrack.getInstance();
		Connection cn =null;
		boolean bClose=true;
		try{
			if(vo.getConnection()!=null){
				cn=vo.getConnection();
				bClose = false;
			}else{
				cn=db.getConnection();
				vo.setConnection(cn);
			}
			// Permit receives the instance id and user directly, not vo.
			String ifok=Permit.getInstance().ifCanCancelWF(InstanceID, UserName, cn);
			if(!ifok.equals("ok")){
				obj.setSign(1);
				obj.setTip(ifok);
				WfLog.log(4, "执行撤办异常："+ifok);
			}else{
				if(vo.getCommentVO()!=null&&vo.getCommentVO().getCommentContent()!=null){//说明前台有输入评论内容
					WfEngine.getInstance().setComment(vo.getCommentVO(), cn);
				}
				Vector vecData=new Vector();
				/*将WFID,WFName,WFAppID及formdata 从原来的wf_instance_whole_property中查出*/
				String SqlStr = "select a.WFID,a.WFName,a.WFAppID,a.orgid,a.formdata,b.NodeID,b.NodeName,b.NodeAcceptTime from wf_instance_whole_property a,wf_instance_node_property b where a.InstanceID=b.InstanceID and a.InstanceID='" + escapeSql(InstanceID) + "'";
				// Only the first joined row is used, with positions 0 WFID to 7 NodeAcceptTime.
				vecData=db.performQuery(SqlStr, cn);
				Vector vecRow=(Vector)vecData.elementAt(0);
				String wfid=(String)vecRow.elementAt(0);//得到流程ID
				vo.setWFID(wfid);
				vo.setWFName((String)vecRow.elementAt(1));
				String WFAppID=(String)vecRow.elementAt(2);//得到应用标识
				String orgid=(String)vecRow.elementAt(3);//得到组织ID
				vo.setOrgid(orgid);
				String formdata=(String)vecRow.elementAt(4);
				// Same merge rule as the other operations with the branches swapped: stored form
				// data overwrites caller values that share a key.
				if(vo.paramMap == null || vo.paramMap.size() == 0){
					vo.paramMap =StringUtils.convertStrToHashMap(formdata);
				}else{

					vo.paramMap.putAll(StringUtils.convertStrToHashMap(formdata));
				}
				String NodeID=(String)vecRow.elementAt(5);
				String NodeName=(String)vecRow.elementAt(6);
				/*取NodeSign属性*/
				VO_wf_node_property wnp=WFCache.getInstance().getNodeProperty(NodeID);
				vo.setNodeSign(wnp.NodeSign);
				/*组织撤办流程操作的路由记录*/
				EVO votmp=new EVO();
				votmp.setInstanceID(InstanceID);
				votmp.setNodeID(NodeID);
				// "WFEND" as next node marks the end of the instance in the record.
				votmp.setNextNodeID("WFEND");
				votmp.setNodeName(NodeName);
				votmp.setCurrentUserID(UserName);
				votmp.setNextNodeUser("-");
				votmp.setTip("执行撤办操作，该文档被撤销办理！");
				votmp.setOrgid(orgid);
				votmp.setNodeAcceptTime((String)vecRow.elementAt(7));
				/*记录撤办日志*/
				wt.wfTrackNodeRecordEnd(votmp,true,cn);
				/*更新汇总状态表，将WFStatus置为已撤办状态,wfstatus=3*/
				Vector vecFields=new Vector();
				// WFStatus "3" marks cancellation; wfHang writes "2", while wfWake and
				// wfCancelVirEnd write "0".
				vecFields.addElement(new Field("WFStatus","3"));
				db.doUpdate("wf_instance_whole_property", vecFields, "InstanceID='"+escapeSql(InstanceID)+"'", cn);
				// The same end marker is set on vo before wfTrackWholeRecordEnd receives it.
				vo.setNextNodeID("WFEND");
				/*更新汇总状态表的流程结束信息*/
				wt.wfTrackWholeRecordEnd(vo,cn);
				//flow内部外部扩展
				WfEngine.getInstance().executeFlowAppExt("txtExtcancel",vo,cn);
				//撤办后扩展，第二个参数传入null
				AppExtFactory.getInstance().getAppExtClass(wfid).afterCancel(vo, null);
				//返回值设置
				obj.setSign(0);
				obj.setTip("撤办处理成功，文档已经被撤销办理！");
				WfLog.log(2,"执行撤办操作,调用方法wfCancel(),当前用户："+UserName+",实例号："+InstanceID+",所属应用："+WFAppID);
			}
			// The commit also runs after a denial, when nothing was written.
			if(!(WfPropertyManager.getInstance().autocommit) &&bClose){
				cn.commit();
  			}
		}catch (Exception e) {
			if(cn != null && bClose){
				try{
					if(!(WfPropertyManager.getInstance().autocommit)){
						WfLog.log(4,"处理过程异常，开始执行回滚");
						cn.rollback();
					}
				}catch (Exception ee){
					WfLog.log(4,"回滚失败,错误信息如下：");
					ee.printStackTrace();
				}
			}
			//返回值设置
			obj.setSign(1);
			obj.setTip("执行当前操作失败，请查看控制台异常信息并与流程管理员取得联系！");
			WfLog.runtimeException(this, "wfCancel", e);
			throw e;
		}finally{
			if(cn!=null && bClose){
				try{
					db.freeConnection(cn);
				}catch(Exception ee){
					WfLog.log(4, "释放当前数据库连接时出现异常");
					ee.printStackTrace();
				}
			}
		}
		WfLog.log(0, "执行操作：撤办wfCancel(),用时:"+ (System.currentTimeMillis() - dst) + "毫秒");
		return obj;
	}
	
	
	
	/**
	 * 用于WEB的催办操作
	 */
	public EVO wfUrge(EVO vo) throws Exception{
		// Each call builds a new Urgent object and returns its webUrgeWF result unchanged;
		// connections and transactions are handled there.
		Urgent urgent=new Urgent();
		return urgent.webUrgeWF(vo);
	}
	
	/**
	 * 将字符串值转义为SQL字符串字面量的内容
	 */
	private static String escapeSql(String value){
		// Doubles every single quote so that the value can sit inside a quoted SQL literal.
		// Example: a'b becomes a''b; null stays null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Runs a query with string parameters bound at positions 1..n in array order and returns each
	 * row as a Vector of column strings. The result set and the statement are closed in finally
	 * even when execution throws.
	 */
	private Vector queryByParams(String sql, String[] params, Connection cn)
			throws SQLException {
		Vector vecData = new Vector();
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
					for (int i = 1; i <= cols; i++) {
						row.addElement(rs.getString(i));
					}
					vecData.addElement(row);
				}
			} finally {
				rs.close();
			}
		} finally {
			ps.close();
		}
		return vecData;
	}

	/**
	 * Executes one parameterised statement and discards the row count; the statement is closed in
	 * finally.
	 */
	private void updateByParams(String sql, String[] params, Connection cn)
			throws SQLException {
		PreparedStatement ps = cn.prepareStatement(sql);
		try {
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			ps.executeUpdate();
		} finally {
			ps.close();
		}
	}

	/**
	 * 流程挂起
	 * @param vo EVO 流程的诸多参数信息封装在了EVO 对象内，包括流程实例ID、当前用户ID等
	 * @return EVO 包含了执行结果 和执行结果的说明
	 * @throws Exception 方法中产生的所有异常如：数据库连接异常、数据库操作异常等
	 */

	public EVO wfHang(EVO vo) throws Exception {
		// Suspends an instance. After Permit.ifCanHangWF it records the current node as ended with
		// "-" as next user, sets WFStatus "2", and runs the txtExthang extension and the afterHang
		// hook. wfWake reverses the status.
		long dst = System.currentTimeMillis();
		EVO obj = new EVO();
		String InstanceID = vo.getInstanceID(); //流程实例ID
		String CurrentUserID = vo.getCurrentUserID(); //当前用户ID
		WfLog.log(0, "流程挂起wfHang(),InstanceID:"
				+ InstanceID + ";CurrentUserID:" + CurrentUserID);
		if (InstanceID == null || CurrentUserID == null
				|| InstanceID.equals("") || CurrentUserID.equals("")) {
			//说明传入的参数是错误的
			WfLog.paramException(this, "wfHang", vo);
			obj.setSign(1);
			obj.setTip("执行当前操作时出现异常，原因是：您传入的参数不合法！");
			WfLog.log(0,
					"执行操作：流程挂起wfHang(),用时:"
							+ (System.currentTimeMillis() - dst) + "毫秒");

			return obj;
		}
		DbControl db = DbControl.getInstance();
		WfTrack wt = WfTrack.getInstance();
		Connection cn = null;
		boolean bClose = true;
		try {
			if (vo.getConnection() != null) {
				cn = vo.getConnection();
				bClose = false;
			} else {
				cn = db.getConnection();
				//vo对象中设置数据库连接 
				vo.setConnection(cn);
			}
			// A denial returns from inside try, so nothing is committed, while finally still frees
			// a borrowed connection.
			String ifok = Permit.getInstance().ifCanHangWF(InstanceID,
					CurrentUserID, cn);
			if (!ifok.equals("ok")) { //说明有异常信息
				obj.setSign(1);
				obj.setTip(ifok);
				WfLog.log(4, "执行挂起异常：" + ifok);
				WfLog.log(0,
						"执行操作：流程挂起wfHang(),用时:"
								+ (System.currentTimeMillis() - dst) + "毫秒");

				return obj;
			}
			if (vo.getCommentVO() != null
					&& vo.getCommentVO().getCommentContent() != null) {
				//存在审核意见
				WfEngine.getInstance().setComment(vo.getCommentVO(), cn);
			}
			/*********************************************************
			 * 取得流程ID、应用ID、机构、表单数据及当前节点信息
			 *********************************************************/
			String SqlStr = "";
			Vector vecData = new Vector();
			// Uses a bound parameter instead of a quoted literal; the join returns values by
			// position, 0 WFID to 5 NodeName.
			SqlStr = "select a.WFID,a.WFAppID,a.orgid,a.formdata,b.NodeID,b.NodeName from wf_instance_whole_property a,wf_instance_node_property b"
					+ " where a.InstanceID=b.InstanceID and a.InstanceID=?";
			vecData = queryByParams(SqlStr, new String[] { InstanceID }, cn);
			Vector vecRow = (Vector) vecData.elementAt(0);
			String wfid = (String) vecRow.elementAt(0); //WFID
			vo.setWFID(wfid);
			String WFAppID = (String) vecRow.elementAt(1);
			String orgid = (String) vecRow.elementAt(2);
			vo.setOrgid(orgid);
			String formdata = (String) vecRow.elementAt(3);
			// Stored form data overwrites caller values that share a key.
			if (vo.paramMap != null && vo.paramMap.size() != 0) { //说明用户传递进来的map  对象不为空
				vo.paramMap.putAll(StringUtils.convertStrToHashMap(formdata));
			} else {
				vo.paramMap = StringUtils.convertStrToHashMap(formdata);
			}

			/*****************************************************************/
			//增加获得NodeID的相关的属性 NodeSign 节点类型等信息
			String NodeID = (String) vecRow.elementAt(4);
			VO_wf_node_property wnp = WFCache.getInstance().getNodeProperty(
					NodeID);
			vo.setNodeSign(wnp.NodeSign);
	
			/*****************************************************************/

			//记录节点记录信息
			EVO votmp = new EVO();
			votmp.setInstanceID(InstanceID);
			votmp.setNodeID(NodeID);
			votmp.setNodeName((String) vecRow.elementAt(5));
			votmp.setCurrentUserID(CurrentUserID);
			votmp.setNextNodeUser("-");
			votmp.setTip("执行流程挂起操作，当前文档被挂起！");
			//wfTrackNodeRecordEnd()方法中具有数据库的跟踪操作
			votmp.setOrgid(orgid);
			// The tracker is called with false here, whereas the cancel, return and call-back
			// operations pass true.
			wt.wfTrackNodeRecordEnd(votmp, false, cn);
			// WFStatus "2" is the suspended state that wfWake resets to "0".
			updateByParams(
					"update wf_instance_whole_property set WFStatus=? where InstanceID=?",
					new String[] { "2", InstanceID }, cn);
			//执行扩展点txtExthang中的内容
			WfEngine.getInstance().executeFlowAppExt("txtExthang",
					vo, cn);
			//执行自定义流程操作点
			AppExtFactory.getInstance().getAppExtClass(
					wfid).afterHang(vo, null);
			obj.setSign(0);
			obj.setTip("流程挂起成功，当前文档已经被暂停处理！");
			WfLog.log(2, "执行流程挂起操作,调用方法wfHang(),当前用户："
					+ CurrentUserID + ",实例号：" + InstanceID + ",所属应用："
					+ WFAppID);
			// Commit only for a borrowed connection without autocommit.
			if (!WfPropertyManager.getInstance().autocommit) {
				if (bClose) {
					cn.commit();
				}
			}
		} catch (Exception e) {
			if (cn != null && bClose) {
				try {
					if (!WfPropertyManager.getInstance().autocommit) {
						cn.rollback();
					}
				} catch(Exception ee) {
				}
			}
			obj.setSign(1);
			obj.setTip("执行当前操作失败，请查看控制台异常信息并与流程管理员取得联系！");
			WfLog.runtimeException(this, "wfHang", e);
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
		WfLog.log(0, "执行操作：流程挂起wfHang(),用时:"
				+ (System.currentTimeMillis() - dst) + "毫秒");
		return obj;

	}

	/**
	 * @param vo EVO
	 * @return EVO 流程的诸多参数信息封装在了EVO 对象内
	 * @throws Exception 方法中产生的所有异常如：数据库连接异常、数据库操作异常等
	 *
	 * 当流程被挂起后流程需要被唤醒重新办理的时候，使用该方法
	 */
	public EVO wfWake(EVO vo) throws Exception {
		// Resumes a suspended instance. After Permit.ifCanWakeWF it updates the current node
		// record, resets that node's wf_node_record status and WFStatus to "0", runs txtExtwake
		// and afterWake, and reports the current node and handler back in obj.
		long dst = System.currentTimeMillis();
		EVO obj = new EVO();
		String InstanceID = vo.getInstanceID(); //流程实例ID
		String UserName = vo.getCurrentUserID(); //当前用户ID
		WfLog.log(0, "流程唤醒wfWake(),InstanceID:"
				+ InstanceID + ";CurrentUserID:" + UserName);
		if (InstanceID == null || UserName == null || InstanceID.equals("")
				|| UserName.equals("")) {
			WfLog.paramException(this, "wfWake", vo);
			obj.setSign(1);
			obj.setTip("执行当前操作时出现异常，原因是：您传入的参数不合法！");
			WfLog.log(0,
					"执行操作：流程唤醒wfWake(),用时:"
							+ (System.currentTimeMillis() - dst) + "毫秒");

			return obj;
		}
		DbControl db = DbControl.getInstance();
		WfTrack wt = WfTrack.getInstance();
		Connection cn = null;
		boolean bClose = true;

		try {
			if (vo.getConnection() != null) {
				cn = vo.getConnection();
				bClose = false;
			} else {
				cn = db.getConnection();
				//将获得的数据库连接加入到vo对象当中
				vo.setConnection(cn);
			}
			// A reason other than "ok" becomes Tip, and the commit check below still runs.
			String ifok = Permit.getInstance().ifCanWakeWF(InstanceID,
					UserName, cn);
			if (!ifok.equals("ok")) { //说明有异常
				obj.setSign(1);
				obj.setTip(ifok);
				WfLog.log(4, "执行唤醒异常：" + ifok);
			} else {
				if (vo.getCommentVO() != null
						&& vo.getCommentVO().getCommentContent() != null) {
					WfEngine.getInstance().setComment(vo.getCommentVO(), cn);
				}

				/*********************************************************
				 * 取得流程ID、应用ID、机构、表单数据及当前节点信息
				 *********************************************************/

				String SqlStr = "";
				Vector vecData = new Vector();
				// CurrentNodeUser is added to the hang query's columns so that the current handler
				// can be reported.
				SqlStr = "select a.WFID,a.WFAppID,a.orgid,a.formdata,b.NodeID,b.NodeName,b.CurrentNodeUser "
						+ "from wf_instance_whole_property a,wf_instance_node_property b"
						+ " where a.InstanceID=b.InstanceID and a.InstanceID=?";
				vecData = queryByParams(SqlStr, new String[] { InstanceID }, cn);
				Vector vecRow = (Vector) vecData.elementAt(0);
				String wfid = (String) vecRow.elementAt(0); //WFID
				vo.setWFID(wfid);
				String WFAppID = (String) vecRow.elementAt(1);
				String orgid = (String) vecRow.elementAt(2);
				vo.setOrgid(orgid);
				String formdata = (String) vecRow.elementAt(3);
				if (vo.paramMap != null && vo.paramMap.size() != 0) {
					vo.paramMap
							.putAll(StringUtils.convertStrToHashMap(formdata));
				} else {
					vo.paramMap = StringUtils.convertStrToHashMap(formdata);
				}
				//增加 获得NodeID的相关属性 NodeSign 节点类型等信息
				String NodeID = (String) vecRow.elementAt(4);
				VO_wf_node_property wnp = WFCache.getInstance()
						.getNodeProperty(NodeID);
				vo.setNodeSign(wnp.NodeSign);
		
				/*****************************************************************/
				String NodeName = (String) vecRow.elementAt(5);
				obj.setNextNodeID(NodeID);
				obj.setNextNodeName(NodeName);
				// The handler is reported trimmed and as stored, with ids rather than names.
				obj.setNextNodeUser(vecRow.elementAt(6) == null ? ""
						: ((String) vecRow.elementAt(6)).trim());
		
				//记录节点记录信息
				EVO votmp = new EVO();
				votmp.setInstanceID(InstanceID);
				votmp.setNodeID(NodeID);
				votmp.setNodeName(NodeName);
				votmp.setCurrentUserID(UserName);
				votmp.setNextNodeUser("-");
				votmp.setTip("执行流程唤醒操作，当前文档被唤醒重新进行办理！");
				//更新被挂起的节点记录
				wt.wfTrackUpdateNodeReord(votmp, cn);
				//将该实例该节点在wf_node_record表中的状态改为0
				updateByParams(
						"update wf_node_record set NodeStatus=? where InstanceID=? and NodeID=?",
						new String[] { "0", InstanceID, NodeID }, cn);
				// Both updates bind their values. The node record is reset before the instance
				// status, inside one transaction.
				updateByParams(
						"update wf_instance_whole_property set WFStatus=? where InstanceID=?",
						new String[] { "0", InstanceID }, cn);
				WfEngine.getInstance().executeFlowAppExt("txtExtwake",
						vo, cn);
				//执行自定义流程操作点
				AppExtFactory.getInstance()
						.getAppExtClass(wfid).afterWake(vo, null);
				obj.setSign(0);
				obj.setTip("流程唤醒成功，当前文档已经被唤醒重新办理！");
				WfLog.log(2, "执行流程唤醒操作,调用方法wfWake(),当前用户："
						+ UserName + ",实例号：" + InstanceID + ",所属应用："
						+ WFAppID);
			}
			if (!WfPropertyManager.getInstance().autocommit) {
				if (bClose) {
					cn.commit();
				}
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
			obj.setTip("执行当前操作失败，请查看控制台异常信息并与流程管理员取得联系！");
			WfLog.runtimeException(this, "wfWake", e);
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
		WfLog.log(0, "执行操作：流程唤醒wfWake(),用时:"
				+ (System.currentTimeMillis() - dst) + "毫秒");
		return obj;
	}

	/**
	 * @param vo EVO 流程的诸多参数信息封装在了EVO 对象内
	 * @return EVO 执行结果的说明信息
	 * @throws Exception
	 *
	 * 流程实例被强行提交到了流程的末尾，流程应该被结束。该方法用来结束流程
	 */
	public EVO wfEnd(EVO vo) throws Exception {

		// Forces an instance to finish. After Permit.ifCanEndWF all work is done by
		// WfEngine.wfEndWFWholeDocSubmit on the same connection. The result is a new EVO carrying
		// only Sign and Tip, and a borrowed connection is not stored on vo; the engine gets it as
		// an argument.
		long dst = System.currentTimeMillis();
		EVO obj = new EVO();
		String InstanceID = vo.getInstanceID(); //流程实例ID
		String CurrentUserID = vo.getCurrentUserID(); //当前用户ID
		String NodeID = vo.getNodeID(); //当前节点ID
		WfLog.log(0, "流程结束wfEnd(),InstanceID:" + InstanceID
				+ ";CurrentUserID:" + CurrentUserID + ";NodeID:" + NodeID);
		if (InstanceID == null || CurrentUserID == null || NodeID == null
				|| InstanceID.equals("") || CurrentUserID.equals("")
				|| NodeID.equals("")) {
			WfLog.paramException(this, "wfEnd", vo);
			obj.setSign(1);
			obj.setTip("执行当前操作时出现异常，原因是：您传入的参数不合法！");
			WfLog.log(0,
					"执行操作：流程结束wfEnd(),用时:"
							+ (System.currentTimeMillis() - dst) + "毫秒");

			return obj;
		}
		DbControl db = DbControl.getInstance();
		WfEngine we = WfEngine.getInstance();
		Connection cn = null;
		//记录数据库连接是否由本方法获取并负责提交和释放
		boolean bClose = true;
		try {
			if (vo.getConnection() != null) {
				cn = vo.getConnection();
				bClose = false;
			} else {
				cn = db.getConnection();
			}
			// A denial returns from inside try without commit; finally frees a borrowed
			// connection.
			String ifok = Permit.getInstance().ifCanEndWF(InstanceID,
					CurrentUserID, cn);
			if (!ifok.equals("ok")) {
				obj.setSign(1);
				obj.setTip(ifok);
				WfLog.log(4, "执行流程结束异常：" + ifok);
				WfLog.log(0,
						"执行操作：流程结束wfEnd(),用时:"
								+ (System.currentTimeMillis() - dst) + "毫秒");

				return obj;
			}
			//进行对流程结束点相关的操作
			vo = we.wfEndWFWholeDocSubmit(vo, cn);
			// The commit comes before the success flags, so a commit failure ends in the catch
			// block with Sign 1.
			if (!WfPropertyManager.getInstance().autocommit) {
				if (bClose) {
					cn.commit();
				}
			}
			obj.setSign(0);
			obj.setTip("执行操作：流程结束成功");
		} catch (Exception e) {
			if (cn != null && bClose) {
				try {
					if (!WfPropertyManager.getInstance().autocommit) {
						cn.rollback();
					}
				} catch (Exception ee) {
				}
			}
			obj.setSign(1);
			obj.setTip("执行当前操作失败，请查看控制台异常信息并与流程管理员取得联系！");
			WfLog.runtimeException(this, "wfEnd", e);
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
		WfLog.log(0, "执行操作：流程结束wfEnd(),用时:"
				+ (System.currentTimeMillis() - dst) + "毫秒");
		return obj;
	}

	/**
	 * 流程跳转
	 * 参数：
	 *   vo.getInstanceID()  实例号
	 *   vo.getNodeID()      当前节点ID
	 *   vo.CurrentUserID    当前用户ID
	 *   vo.getNextNodeID()  下一节点
	 *   vo.NextNodeUser     发送给谁【选填】
	 * @throws Exception 
	 */
	public EVO wfJump(EVO vo) throws Exception {
		// Moves an instance directly to NextNodeID after Permit.ifCanJumpWF. WfEngine.JumpWF does
		// the work, and its returned EVO replaces vo and is returned. NextNodeUser may be blank
		// and is passed to the engine as given.
		long dst = System.currentTimeMillis();
		String InstanceID=vo.getInstanceID();
	    String CurrentUserID=vo.getCurrentUserID();
	    String NodeID=vo.getNodeID();
	    String NextNodeID=vo.getNextNodeID();
	    String NextNodeUser=vo.getNextNodeUser();
		WfLog.log(0,"流程跳转wfJump(),InstanceID:"+InstanceID+";CurrentUserID:"+CurrentUserID+";NodeID:"+NodeID+";NextNodeID:"+NextNodeID+";NextNodeUser:"+NextNodeUser);
		if( InstanceID==null||InstanceID.equals("")||
			CurrentUserID==null||CurrentUserID.equals("")||
			NodeID==null||NodeID.equals("")||
			NextNodeID==null||NextNodeID.equals("")){
			WfLog.paramException(this, "wfJump", vo);
			vo.setSign(1);
			vo.setTip("执行当前操作时出现异常，原因是：您传入的参数不合法！");
			WfLog.log(0,"执行操作：流程跳转wfJump(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
			return vo;
		}
		DbControl db=DbControl.getInstance();
		Connection cn=null;
	    boolean bClose=true;//是否关闭连接
	    try{
			if(vo.getConnection()!=null){
		        cn=vo.getConnection();
		        bClose=false;//执行完其它方法后不关闭，由其它方法的调用者关闭
		    }else{
		        cn=db.getConnection();
		        vo.setConnection(cn);
		    }
			// Permit receives ids and the connection rather than vo.
			String ifok=Permit.getInstance().ifCanJumpWF(InstanceID,CurrentUserID,cn);
			if(!ifok.equals("ok")){
				vo.setSign(1);
				vo.setTip(ifok);
				WfLog.log(4,"执行跳转异常："+ifok);
			}else{
				WfEngine we=WfEngine.getInstance();
				// Everything about the jump, including records and handlers, happens inside JumpWF
				// on this connection.
				vo=we.JumpWF(vo,cn);
				WfLog.log(2,"执行流程跳转操作,调用方法wfJump(),当前用户："+CurrentUserID+",实例号："+InstanceID
						+",当前节点："+NodeID+",跳转节点："+NextNodeID+",发送办理人："+NextNodeUser);
			}
			if(!WfPropertyManager.getInstance().autocommit&&bClose){
				cn.commit();//提交
			}
		}catch(Exception e){
			if(cn!=null&&bClose){
				try{
					if(!WfPropertyManager.getInstance().autocommit){
						WfLog.log(4, "处理过程异常，开始执行回滚");
						cn.rollback();
				    }
				}catch (Exception ee){
					WfLog.log(4, "回滚失败,错误信息如下：");
					ee.printStackTrace();
				}
			}
			vo.setSign(1);
			vo.setTip("执行当前操作失败，请查看控制台异常信息并与流程管理员取得联系！");
			WfLog.runtimeException(this, "wfJump", e);
			throw e;
		}finally{
			if(cn!=null&&bClose){
				try {
					db.freeConnection(cn);
				} catch (Exception e){
					WfLog.log(4, "释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog.log(0,"执行操作：流程跳转wfJump(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
		return vo;
	}
	/**
	 * 流程跳转到首节点<br>
	 * 参数：<br>
	 * vo.getInstanceID()  实例号<br>
	 * vo.getNodeID()      当前节点ID<br>
	 * vo.CurrentUserID    当前用户ID<br>
	 * 
	 * @throws Exception 
	 */
	public EVO wfJump2First(EVO vo) throws Exception {
		// Jumps back to the workflow's first node, handled by the instance author. Permission is
		// checked here rather than through Permit: only the author may do it, and a missing
		// whole-instance row is reported as a possibly finished instance.
		long dst = System.currentTimeMillis();
		String InstanceID=vo.getInstanceID();
	    String CurrentUserID=vo.getCurrentUserID();
	    String NodeID=vo.getNodeID();
		WfLog.log(0,"流程跳转wfJump2First(),InstanceID:"+InstanceID+";CurrentUserID:"+CurrentUserID+";NodeID:"+NodeID);
		if( InstanceID==null||InstanceID.equals("")||
			CurrentUserID==null||CurrentUserID.equals("")||
			NodeID==null||NodeID.equals("")){
			WfLog.paramException(this, "wfJump2First", vo);
			vo.setSign(1);
			vo.setTip("执行当前操作时出现异常，原因是：您传入的参数不合法！");
			WfLog.log(0,"执行操作：流程跳转wfJump2First(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
			return vo;
		}
		DbControl db=DbControl.getInstance();
		Connection cn=null;
	    boolean bClose=true;//是否关闭连接
	    try{
			if(vo.getConnection()!=null){
		        cn=vo.getConnection();
		        bClose=false;//执行完其它方法后不关闭，由其它方法的调用者关闭
		    }else{
		        cn=db.getConnection();
		    }
			// ifok starts as "ok" and is replaced by a message when either check fails.
			String ifok="ok";
			//1.判断当前用户是否为流程发起人
			String wfid="";
			String author="";
			String SqlStr="select WFID,author from wf_instance_whole_property where InstanceID='"+InstanceID.replace("'", "''")+"'";
			Vector vecData=db.performQuery(SqlStr,cn);
			if(vecData!=null&&!vecData.isEmpty()){
				Vector vecRow=(Vector)vecData.elementAt(0);
				wfid=(String)vecRow.elementAt(0);
				author=(String)vecRow.elementAt(1);
				// The comparison ignores case. Example: author "AB" and caller "ab" pass.
				if(!CurrentUserID.equalsIgnoreCase(author)){
					ifok="当前用户["+CurrentUserID+"]不是流程发起人，无权执行该操作";
				}
			}else{
				ifok="无法获取流程实例数据，可能当前实例已经办结";
			}
			if(!ifok.equals("ok")){
				vo.setSign(1);
				vo.setTip(ifok);
				WfLog.log(4,"执行跳转异常："+ifok);
			}else{
				WfEngine we=WfEngine.getInstance();
				String FirstNodeID=WfEngine.getFirstDocUNID(wfid);
				// The first node is assigned to the author in the "U." prefix form used for user
				// entries elsewhere in this class.
				String FirstNodeUser="U."+author;
				vo.setNextNodeID(FirstNodeID);
				vo.setNextNodeUser(FirstNodeUser);
				// JumpWF receives the adjusted vo and cn; its returned EVO replaces vo.
				vo=we.JumpWF(vo,cn);
				WfLog.log(2,"执行流程跳转操作,调用方法wfJump2First(),当前用户："+CurrentUserID+",实例号："+InstanceID
						+",当前节点："+NodeID+",跳转节点："+FirstNodeID+",发送办理人："+author);
			}
			if(!WfPropertyManager.getInstance().autocommit&&bClose){
				cn.commit();//提交
			}
		}catch(Exception e){
			if(cn!=null&&bClose){
				try{
					if(!WfPropertyManager.getInstance().autocommit){
						WfLog.log(4, "处理过程异常，开始执行回滚");
						cn.rollback();
				    }
				}catch (Exception ee){
					WfLog.log(4, "回滚失败,错误信息如下：");
					ee.printStackTrace();
				}
			}
			vo.setSign(1);
			vo.setTip("执行当前操作失败，请查看控制台异常信息并与流程管理员取得联系！");
			WfLog.runtimeException(this, "wfJump2First", e);
			throw e;
		}finally{
			if(cn!=null&&bClose){
				try {
					db.freeConnection(cn);
				} catch (Exception e){
					WfLog.log(4, "释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog.log(0,"执行操作：流程跳转wfJump2First(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
		return vo;
	}
	/**
	 * 撤销办理人<br>
	 * 参数：<br>
	 *  vo.getInstanceID()  实例号<br>
	 *  vo.getNodeID()      当前节点<br>
	 *  vo.getCurrentUserID() 当前用户<br>
	 *  vo.getUserID() 撤销人<br>
	 * @throws Exception 
	 */
	public EVO wfWithdrawUser(EVO vo) throws Exception {
		// Removes one user (UserID) from the current node's handlers. If the node already has its
		// last handler, the instance is submitted onward through WfEngine.submitNextNode instead.
		// Otherwise the lists are updated, IsLastUser is recomputed, and the node record is
		// updated through WfTrack.
		long dst = System.currentTimeMillis();
		String InstanceID=vo.getInstanceID();
	    String CurrentUserID=vo.getCurrentUserID();
	    String NodeID=vo.getNodeID();
	    String UserID=vo.getUserID();
		WfLog.log(0,"撤销办理人wfWithdrawUser(),InstanceID:"+InstanceID+";NodeID:"+NodeID+";CurrentUserID:"+CurrentUserID+";UserID:"+UserID);
		if( InstanceID==null||InstanceID.equals("")||
			NodeID==null||NodeID.equals("")||
			CurrentUserID==null||CurrentUserID.equals("")||
			UserID==null||UserID.equals("")){
			WfLog.paramException(this, "wfWithdrawUser", vo);
			vo.setSign(1);
			vo.setTip("执行当前操作时出现异常，原因是：您传入的参数不合法！");
			WfLog.log(0,"执行操作：撤销办理人wfWithdrawUser(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
			return vo;
		}
		DbControl db=DbControl.getInstance();
		Connection cn=null;
		boolean bClose=true;//是否关闭连接
		try{
			if(vo.getConnection()!=null){
				cn=vo.getConnection();
		        bClose=false;//执行完其它方法后不关闭，由其它方法的调用者关闭
		    }else{
		        cn=db.getConnection();
		        vo.setConnection(cn);
		    }
			// Reads the lists for the given instance and node. A missing row makes elementAt(0)
			// throw, which rolls back a borrowed connection.
			String sqlstr="select CurrentNodeUsers,CurrentNodeUser,IsLastUser from wf_instance_node_property where InstanceID='"+InstanceID.replace("'", "''")+"'" +
					" and NodeID='"+NodeID.replace("'", "''")+"'";
			Vector vecData=db.performQuery(sqlstr, cn);
			Vector vecRow=(Vector)vecData.elementAt(0);
			String CurrentNodeUsers=(String)vecRow.elementAt(0);
			String CurrentNodeUser=(String)vecRow.elementAt(1);
			String IsLastUser=(String)vecRow.elementAt(2);
			//如果当前节点人员列表不包含撤销人,则不能撤销
			if(CurrentNodeUsers==null||CurrentNodeUsers.equals("")||!StringUtils.isPartOf(CurrentNodeUsers, UserID, ";")){
				// The withdrawn user must be listed in CurrentNodeUsers; otherwise vo returns Sign
				// 1 without any write, and the early return skips the timing log.
				vo.setSign(1);
				vo.setTip("撤销人非当前节点办理人范围，无法撤销!");
				return vo;
			}
			//如果节点已是末尾人，则直接提交到下一节点
			if(IsLastUser!=null&&IsLastUser.equals("1")){
				// With IsLastUser "1" no list is edited here; submitNextNode's result is returned
				// after a borrowed connection is committed.
				WfEngine we=WfEngine.getInstance();
				vo = we.submitNextNode(vo, cn);
				if(!WfPropertyManager.getInstance().autocommit&&bClose){
					cn.commit();//提交
				}
				return vo;
			}
			String NewIsLastUser="0";
			//去掉撤销人
			CurrentNodeUsers=StringUtils.delSubStr(CurrentNodeUsers, UserID,";");
			VO_wf_node_property wnp=WFCache.getInstance().getNodeProperty(NodeID);
			String NodeTransactType=wnp.NodeTransactType;
			// The trailing ';' is cut first so that the equality test below can match a single
			// handler. Example: "u1;" becomes "u1".
			if(CurrentNodeUser!=null&&CurrentNodeUser.endsWith(";"))
				CurrentNodeUser=CurrentNodeUser.substring(0, CurrentNodeUser.length()-1);
			// Type "2" or "5" reassigns the handler to the first remaining user only when the
			// withdrawn user was the handler. Other types remove the withdrawn user from
			// CurrentNodeUser.
			if(NodeTransactType.equals("2")||NodeTransactType.equals("5")){
				if(CurrentNodeUser.equals(UserID)){//如果办理人为撤销人，则给第一个人
					CurrentNodeUser=StringUtils.getFirstElement(CurrentNodeUsers, ";");
				}
			}else{
				//否则去掉当前办理人
				CurrentNodeUser=StringUtils.delSubStr(CurrentNodeUser, UserID, ";");
			}
			//如果办理人列表只有一人，则将该人的IsLastUser置为1
			if(StringUtils.getElementsNUM(CurrentNodeUsers, ";")==1) NewIsLastUser="1";
			// NewIsLastUser is "1" only when exactly one user is left in CurrentNodeUsers,
			// otherwise "0".
			Vector vecFields=new Vector();
			vecFields.addElement(new Field("CurrentNodeUsers",CurrentNodeUsers+";"));
			vecFields.addElement(new Field("CurrentNodeUser",CurrentNodeUser+";"));
			vecFields.addElement(new Field("IsLastUser",NewIsLastUser));
			// Both lists get a trailing ';' again, and the update is keyed on instance and node.
			db.doUpdate("wf_instance_node_property", vecFields, "InstanceID='"+InstanceID.replace("'", "''")+"' and NodeID='"+NodeID.replace("'", "''")+"'", cn);
			vo.setSign(0);
			vo.setTip("节点撤销办理人提交成功");
			vo.setNextNodeID(NodeID);
			vo.setNextNodeName(wnp.NodeName);
			vo.setNextNodeUser(CurrentNodeUser);
			EVO votmp=new EVO();
			votmp.setInstanceID(InstanceID);
			votmp.setNodeID(NodeID);
			votmp.setNodeName(wnp.NodeName);
			votmp.setNextNodeID(NodeID);
			votmp.setNextNodeName(wnp.NodeName);
			votmp.setCurrentUserID(CurrentUserID);
			votmp.setNextNodeUser(CurrentNodeUser);
			votmp.setTip("执行撤销办理人操作");
			votmp.setOrgid(vo.getOrgid());
			// The node record is updated with the remaining handler as next user, with the node as
			// its own next node.
			WfTrack.getInstance().wfTrackUpdateNodeReord(votmp, cn);
			if(!WfPropertyManager.getInstance().autocommit&&bClose){
				cn.commit();//提交
			}
		}catch(Exception e){
			if(cn!=null&&bClose){
				try{
					if(!WfPropertyManager.getInstance().autocommit){
						WfLog.log(4, "处理过程异常，开始执行回滚");
						cn.rollback();
					}
				}catch (Exception ee){
					WfLog.log(4, "回滚失败,错误信息如下：");
					ee.printStackTrace();
				}
			}
			vo.setSign(1);
			vo.setTip("执行当前操作失败，请查看控制台异常信息并与流程管理员取得联系！");
			WfLog.runtimeException(this, "wfWithdrawUser", e);
			throw e;
		}finally{
			if(cn!=null&&bClose){
				try {
					db.freeConnection(cn);
				} catch (Exception e){
					WfLog.log(4, "释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog.log(0,"执行操作：撤销办理人wfWithdrawUser(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
		return vo;
	}
	
	/**
	 * 删除选定的流程实例<br>
	 * 
	 * @throws Exception 
	 */
	public EVO wfDelInstance(EVO vo) throws Exception {
		// Delegates deletion to WfEngine.wfDelSpecialDoc on one connection and returns the
		// engine's EVO. Its log and error labels use the engine method's name.
		long dst = System.currentTimeMillis();
		String InstanceID=vo.getInstanceID();
		WfLog.log(0,"删除实例wfDelSpecialDoc(),InstanceID:"+InstanceID);
		if(InstanceID==null||InstanceID.equals("")){
			WfLog.paramException(this, "wfDelSpecialDoc", vo);
			vo.setSign(1);
			vo.setTip("执行当前操作时出现异常，原因是：您传入的参数不合法！");
			WfLog.log(0,"执行操作：删除实例wfDelSpecialDoc(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
			return vo;
		}
		DbControl db=DbControl.getInstance();
		Connection cn=null;
	    boolean bClose=true;//是否关闭连接
	    try{
			if(vo.getConnection()!=null){
		        cn=vo.getConnection();
		        bClose=false;//执行完其它方法后不关闭，由其它方法的调用者关闭
		    }else{
		        cn=db.getConnection();
		        vo.setConnection(cn);
		    }
            // Under autocommit nothing is committed here, and a caller's connection is never
            // committed.
            vo=WfEngine.getInstance().wfDelSpecialDoc(vo, cn);
			//提交
			if(!WfPropertyManager.getInstance().autocommit&&bClose) cn.commit();
		}catch(Exception e){
			if(cn!=null&&bClose){
				try{
					if(!WfPropertyManager.getInstance().autocommit){
						WfLog.log(4, "处理过程异常，开始执行回滚");
						cn.rollback();
				    }
				}catch (Exception ee){
					WfLog.log(4, "回滚失败,错误信息如下：");
					ee.printStackTrace();
				}
			}
			WfLog.runtimeException(this, "wfDelSpecialDoc", e);
			vo.setSign(1);
			vo.setTip("删除实例失败");
			throw e;
		}finally{
			if(cn!=null&&bClose) {
				try {
					db.freeConnection(cn);
				} catch (Exception e){
					WfLog.log(4, "释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog.log(0,"执行操作：删除实例wfDelSpecialDoc(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
		return vo;
	}

	/**
	 * 获取节点表单可控字段信息
	 * 
	 * @param vo
	 *            EVO instanceid
	 * @return HashMap
	 */
	public HashMap getNodeControlFormField(EVO vo) throws Exception {
		// Read-only delegate to WfEngine.getNodeControlFormField. A missing InstanceID gives an
		// empty map. Engine exceptions are rethrown without logging or rollback, since nothing is
		// written here.
		long dst = System.currentTimeMillis();
		String InstanceID = vo.getInstanceID();
		WfLog.log(0, "获取节点表单可控字段信息getNodeControlFormField(),InstanceID:" + InstanceID);
		if (InstanceID == null || InstanceID.equals("")) {
			WfLog.paramException(this, "getNodeControlFormField", vo);
			WfLog.log(0, "执行操作：获取节点表单可控字段信息getNodeControlFormField(),用时:" + (System.currentTimeMillis() - dst) + "毫秒");
			return new HashMap();
		}
		WfEngine we = null;
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		boolean bClose = true;
		HashMap hm= new HashMap();
		try {
			// a connection supplied by the caller is left open for the caller
			if(vo.getConnection()!=null){
				cn = vo.getConnection();
				bClose = false;
			}else{
				cn = db.getConnection();
			}
			we = WfEngine.getInstance();
			hm = we.getNodeControlFormField(vo, cn);
		} catch (Exception e) {
			// The exception passes through unchanged; finally still frees a borrowed connection.
			throw e;
		} finally {
			if (cn != null&&bClose) {
				try{
					db.freeConnection(cn);
				}catch (Exception e) {
					WfLog.log(4, "释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog.log(0, "执行操作：获取节点表单可控字段信息getNodeControlFormField(),用时:" + (System.currentTimeMillis() - dst) + "毫秒");

		return hm;
	}
	/**
	 * 保存当前实例
	 * 
	 * @param vo
	 *            EVO instanceid,formflow,orgid
	 * @throws Exception
	 * @return EVO sign为1表示保存失败
	 */

	public EVO wfSaveJob(EVO vo) throws Exception {
		// Saves the instance's current data through WfEngine.wfSaveJob. InstanceID and orgid are
		// required, and FormFlow only appears in the log. On failure vo gets Sign 1 and the
		// exception is rethrown.
		long dst = System.currentTimeMillis();

		String InstanceID = vo.getInstanceID();
		String FormFlow = vo.getFormflow();
		String orgid = vo.getOrgid();
		WfLog.log(0, "保存当前实例wfSaveJob(),InstanceID:" + InstanceID + "；FormFlow:" + FormFlow);
		if (InstanceID == null || InstanceID.equals("") || orgid == null || orgid.equals("")) {
			WfLog.paramException(this, "wfSaveJob", vo);
			vo.setSign(1);
			vo.setTip("执行当前操作时出现异常，原因是：您传入的参数不合法！");
			WfLog.log(0, "执行操作：保存当前实例wfSaveJob(),用时:" + (System.currentTimeMillis() - dst) + "毫秒");
			return vo;
		}
		WfEngine we = null;
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		boolean bClose = true;		
		we = WfEngine.getInstance();
		try {
			if(vo.getConnection()!=null){
				cn = vo.getConnection();
				bClose = false;
			}else{
				cn = db.getConnection();
				vo.setConnection(cn);
			}
			
			// The engine's returned EVO replaces vo and is what the caller receives.
			vo = we.wfSaveJob(vo, cn);

			if(!WfPropertyManager.getInstance().autocommit&&bClose){
				cn.commit();
			}
		} catch (Exception e) {
			if (cn != null&&bClose){
				try{
					if (!WfPropertyManager.getInstance().autocommit) {
						WfLog.log(4,"处理过程异常，开始执行回滚");
						cn.rollback();
					}
				}catch (Exception ee) {					
					WfLog.log(4,"回滚失败,错误信息如下：");
					ee.printStackTrace();
				}
			}
			WfLog.runtimeException(this, "wfSaveJob", e);
			vo.setSign(1);
			vo.setTip("保存实例失败");
			throw e;
		} finally {
			if (cn != null&&bClose) {
				try{
					db.freeConnection(cn);
				}catch (Exception e) {
					WfLog.log(4, "释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog.log(0,
				"执行操作：保存当前实例wfSaveJob(),用时:" + (System.currentTimeMillis() - dst) + "毫秒");
		return vo;
	}

	/**
	 * 批量保存实例
	 * 
	 * @param vo
	 *            paramMap中存放待保存的EVO
	 * @return 每个实例的处理结果EVO
	 * @throws Exception
	 */
	public List wfBatchSaveJob(EVO vo) throws Exception {
		// Batch version of wfSaveJob: every EVO in vo.paramMap is saved on one connection. Entries
		// without InstanceID get Sign 1, and an exception rolls back the whole batch. The
		// user-object SQL runs last in the same transaction, as in wfBatchCompleteJob.
		long dst = System.currentTimeMillis();
		List al = new ArrayList();
		WfLog.log(0,"批量保存当前实例wfBatchSaveJob()");
		DbControl db = DbControl.getInstance();
		WfEngine we = WfEngine.getInstance();
		Connection cn = null;
		boolean bClose = true;
		try{
			if(vo.getConnection()!=null){
				cn = vo.getConnection();
				bClose = false;
			}else{
				cn = db.getConnection();
			}
			Iterator it = vo.paramMap.keySet().iterator();
			EVO obj = null;
			String InstanceID = null;
			while (it.hasNext()) {
				InstanceID = (String) it.next();
				obj = (EVO) vo.paramMap.get(InstanceID);
				if (obj == null) {
					continue;
				}
				InstanceID = obj.getInstanceID();
				WfLog.log(0,"处理批量保存任务，实例号：" + InstanceID);
				// Only InstanceID is checked per entry; orgid is not required here, unlike the
				// single-instance save.
				if (InstanceID == null || InstanceID.equals("")) {
					obj.setSign(1);
					obj.setTip("执行当前操作时出现异常，原因是：您传入的参数不合法！");
				} else {
					obj = we.wfSaveJob(obj, cn);
				}
				al.add(obj);
			}
			// extra SQL statements passed in the user object run in the same transaction
			if (vo.getUserObject() != null && vo.getUserObject() instanceof Vector) {
				db.performBathSql((Vector) vo.getUserObject(), cn);
			}
			if(!WfPropertyManager.getInstance().autocommit&&bClose){
				cn.commit();
			}
		}catch(Exception e){
			if (cn != null&&bClose){
				try{
					if (!WfPropertyManager.getInstance().autocommit){
						WfLog.log(4,"处理过程异常，开始执行回滚");
						cn.rollback();
					}
				}catch (Exception ee) {					
					WfLog.log(4,"回滚失败,错误信息如下：");
					ee.printStackTrace();
				}
			}
			WfLog.runtimeException(this, "wfBatchSaveJob", e);
			throw e;
		}finally {
			if (cn != null&&bClose) {
				try{
					db.freeConnection(cn);
				}catch (Exception e) {
					WfLog.log(4, "释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog.log(0,
				"执行操作：批量保存当前实例wfBatchSaveJob(),用时:" + (System.currentTimeMillis() - dst) + "毫秒");
		return al;
	}

	/**
	 * 获取节点表单具有权限操作信息
	 * 
	 * @param vo
	 *            EVO instanceid,currentuserid,nodeid
	 * @return HashMap
	 */
	public HashMap getNodeControlFormAction(EVO vo) throws Exception {
		long dst = System.currentTimeMillis();
		String InstanceID = vo.getInstanceID();
		String UserName = vo.getCurrentUserID();
		String NodeID = vo.getNodeID();
		HashMap hm = new HashMap();
		// track and viewcomment default to "1". These defaults reach the caller only when
		// parameters are missing, since a valid call returns the engine's map instead.
		hm.put("track", "1");
		hm.put("viewcomment", "1");
		WfLog.log(0, "获取节点表单具有权限操作信息getNodeControlFormAction()," + "InstanceID:" + InstanceID
				+ ";CurrentUserID:" + UserName + "; NodeID:" + NodeID);
		if (InstanceID == null || InstanceID.equals("") || UserName == null || UserName.equals("")
				|| NodeID == null || NodeID.equals("")) {
			WfLog.paramException(this, "getNodeControlFormAction", vo);
			WfLog.log(0,
					"执行操作：获取节点表单具有权限操作信息getNodeControlFormAction(),用时:" + (System.currentTimeMillis() - dst) + "毫秒");
			return hm;
		}
		WfEngine we = null;
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		boolean bClose = true;
		try {
			if(vo.getConnection()!=null){
				cn = vo.getConnection();
				bClose = false;
			}else{
				cn = db.getConnection();
			}
			we = WfEngine.getInstance();
			hm = we.getNodeControlFormAction(vo, cn);
		} catch (Exception e) {
			throw e;
		} finally {
			if (cn != null&&bClose) {
				try{
					db.freeConnection(cn);
				}catch (Exception e) {
					WfLog.log(4, "释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog.log(0,
				"执行操作：获取节点表单具有权限操作信息getNodeControlFormAction(),用时:" + (System.currentTimeMillis() - dst) + "毫秒");
		return hm;
	}

	/**
	 * 获取节点用户输入的意见
	 * 
	 * @param evo
	 *            EVO commentvo
	 * @return CommentVO
	 */
	public CommentVO getUserComment(EVO evo) throws Exception {
		// The CommentVO is taken from evo and dereferenced at once, so evo must carry one. With
		// missing ids it is returned unchanged; otherwise WfEngine.getUserComment's result is
		// returned.
		CommentVO cvo = evo.getCommentVO();
		long dst = System.currentTimeMillis();
		String InstanceID = cvo.getInstanceID();
		String userID = cvo.getUserID();
		WfLog.log(0, "获取节点用户输入的意见getUserComment()," + "InstanceID:" + InstanceID + ";userID:" + userID);
		if (InstanceID == null || InstanceID.equals("") || userID == null || userID.equals("")) {
			WfLog.paramException(this, "getUserComment", cvo);
			WfLog.log(0,
					"执行操作：获取节点用户输入的意见getUserComment(),用时:" + (System.currentTimeMillis() - dst) + "毫秒");
			return cvo;
		}
		WfEngine we = null;
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		boolean bClose = true;
		try {
			if(evo.getConnection()!=null){
				cn = evo.getConnection();
				bClose = false;
			}else{
				cn = db.getConnection();
			}
			we = WfEngine.getInstance();
			cvo = we.getUserComment(cvo, cn);
		} catch (Exception e) {
			throw e;
		} finally {
			if (cn != null&&bClose) {
				try{
					db.freeConnection(cn);
				}catch (Exception e) {
					WfLog.log(4, "释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog.log(0,
				"执行操作：获取节点用户输入的意见getUserComment(),用时:" + (System.currentTimeMillis() - dst) + "毫秒");
		return cvo;
	}

	/**
	 * 获取当前实例所有的意见列表
	 * 
	 * @param vo
	 *            EVO commentvo
	 * @return Vector
	 */
	public Vector getAllComments(EVO vo) throws Exception {
		// Returns all comments of the instance through WfEngine.getAllComments, passing vo.isExb()
		// as the third argument. Missing ids give an empty Vector and a logged parameter error.
		long dst = System.currentTimeMillis();
		CommentVO cvo = vo.getCommentVO();
		String InstanceID = cvo.getInstanceID();
		String userID = cvo.getUserID();
		WfLog.log(0, "获取当前实例所有的意见列表getAllComments()," + "InstanceID:" + InstanceID + ";userID:" + userID);
		Vector vecResult = new Vector();
		if (InstanceID == null || InstanceID.equals("") || userID == null || userID.equals("")) {
			WfLog.paramException(this, "getAllComments", vo);
			WfLog.log(0,
					"执行操作：获取当前实例所有的意见列表getAllComments(),用时:" + (System.currentTimeMillis() - dst) + "毫秒");
			return vecResult;
		}
		WfEngine we = null;
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		boolean bClose = true;
		try {
			if(vo.getConnection()!=null){
				cn = vo.getConnection();
				bClose = false;
			}else{
				cn = db.getConnection();
			}
			we = WfEngine.getInstance();
			vecResult = we.getAllComments(cvo, cn, vo.isExb());
		} catch (Exception e) {
			throw e;
		} finally {
			if (cn != null&&bClose) {
				try{
					db.freeConnection(cn);
				}catch (Exception e) {
					WfLog.log(4, "释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog.log(0,
				"执行操作：获取当前实例所有的意见列表getAllComments(),用时:" + (System.currentTimeMillis() - dst) + "毫秒");
		return vecResult;
	}

	/**
	 * 填写意见提交
	 * 
	 * @param vo
	 *            EVO commentvo
	 * @return boolean
	 */
	public boolean setComment(EVO vo) throws Exception {
		// Stores one comment through WfEngine.setComment and commits a borrowed connection. Blank
		// content is rejected with false, and the boolean returned otherwise is the engine's.
		long dst = System.currentTimeMillis();
		CommentVO cvo = vo.getCommentVO();
		String InstanceID = cvo.getInstanceID();
		String userID = cvo.getUserID();
		WfLog.log(0, "填写意见提交setComment()," + "InstanceID:" + InstanceID + ";userID:" + userID);
		// Instance, user and non-empty content are all required.
		if (InstanceID == null || InstanceID.equals("") || userID == null || userID.equals("") || cvo.getCommentContent() == null
				|| cvo.getCommentContent().equals("")) {
			WfLog.paramException(this, "setComment", vo);
			WfLog.log(0, "执行操作：填写意见提交setComment(),用时:" + (System.currentTimeMillis() - dst) + "毫秒");
			return false;
		}
		boolean result = false;
		WfEngine we = null;
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		boolean bClose = true;
		try {
			if(vo.getConnection()!=null){
				cn = vo.getConnection();
				bClose = false;
			}else{
				cn = db.getConnection();
			}
			we = WfEngine.getInstance();
			result = we.setComment(cvo, cn);
			if(!WfPropertyManager.getInstance().autocommit&&bClose){
				cn.commit();
			}
		} catch (Exception e) {
			if (cn != null&&bClose){
				try{
					if (!WfPropertyManager.getInstance().autocommit) {
						WfLog.log(4,"处理过程异常，开始执行回滚");
						cn.rollback();
					}
				}catch (Exception ee) {					
					WfLog.log(4,"回滚失败,错误信息如下：");
					ee.printStackTrace();
				}
			}
			throw e;
		} finally {
			if (cn != null&&bClose) {
				try{
					db.freeConnection(cn);
				}catch (Exception e) {
					WfLog.log(4, "释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog.log(0, "执行操作：填写意见提交setComment(),用时:" + (System.currentTimeMillis() - dst) + "毫秒");
		return result;
	}

	/**
	 * 从当前节点ID获得下一节点列表
	 * 
	 * @param vo
	 *            EVO instanceid,currentuserid,nodeid
	 * @return EVO
	 * @throws Exception
	 */
	public EVO getNextNodeList(EVO vo) throws Exception {
		// Read-only: returns WfEngine.getNextNodeList's EVO for the current node. Invalid input
		// gives a new EVO with Sign 1 and the tip "无效的参数".
		long dst = System.currentTimeMillis();
		EVO obj = new EVO();
		String InstanceID = vo.getInstanceID();
		String CurrentUserID = vo.getCurrentUserID();
		String NodeID = vo.getNodeID();
		WfLog.log(0,
				"获取下一节点列表getNextNodeList()," + "InstanceID:" + InstanceID + ";CurrentUserID:" + CurrentUserID
						+ "; NodeID:" + NodeID);
		if (InstanceID == null || CurrentUserID == null || InstanceID.equals("") || CurrentUserID.equals("")
				|| NodeID == null || NodeID.equals("")) {
			WfLog.paramException(this, "getNextNodeList", vo);
			obj.setSign(1);
			obj.setTip("无效的参数");
			WfLog.log(0,
					"执行操作：获取下一节点列表getNextNodeList(),用时:" + (System.currentTimeMillis() - dst) + "毫秒");
			return obj;
		}
		WfEngine we = null;
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		boolean bClose = true;
		try {
			if(vo.getConnection()!=null){
				cn = vo.getConnection();
				bClose = false;
			}else{
				cn = db.getConnection();
			}
			we = WfEngine.getInstance();
			// the engine reads the current node's property from the user object
			VO_wf_node_property wnp = WFCache.getInstance().getNodeProperty(NodeID);
			vo.setUserObject(wnp);
			// Any user object the caller had on vo is replaced by the node definition before the
			// engine runs.
			obj = we.getNextNodeList(vo, cn);
		} catch (Exception e) {
			throw e;
		} finally {
			if (cn != null&&bClose) {
				try{
					db.freeConnection(cn);
				}catch (Exception e) {
					WfLog.log(4, "释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog.log(0,
				"执行操作：获取下一节点列表getNextNodeList(),用时:" + (System.currentTimeMillis() - dst) + "毫秒");
		return obj;
	}

  
  //------------------------- 查询操作 -----------------------------------
  /**
   * 公共方法 -- 获取当前节点的办理人列表 参数 -- InstanceID :实例编号 NodeID:节点编号 CurrentUserID:当前用户编号
   * 返回类型 -- EVO，由WfEngine.getNodeUserList生成；参数无效时sign为1
   * 其中paramMap的内容和描述如：paramMap.put(用户编号,用户名称)
   */
  public EVO getNodeUserList(EVO vo) throws Exception
  {
    // Validates InstanceID, NodeID and CurrentUserID, then returns whatever
    // WfEngine.getNodeUserList builds. Invalid input returns a new EVO with Sign 1. Exceptions are
    // rethrown without logging.
    long dst = System.currentTimeMillis();
    EVO obj = new EVO();
    String InstanceID = vo.getInstanceID();
    String NodeID = vo.getNodeID();
    String CurrentUserID = vo.getCurrentUserID();
    WfLog.log(0,"获取节点办理用户列表getNodeUserList(),InstanceID:"+InstanceID+
            ";CurrentUserID:"+CurrentUserID+"; NodeID:"+NodeID);
    if (InstanceID != null && !InstanceID.equals("") &&
        NodeID != null && !NodeID.equals("") && CurrentUserID!=null && !CurrentUserID.equals(""))
    {
      //定义本方法中使用的变量
      DbControl db = DbControl.getInstance();
      Connection cn = null;
      boolean bClose = true;
      try
      {
        if(vo.getConnection()!=null){
            cn = vo.getConnection();
            bClose = false;
        }else{
            cn = db.getConnection();
        }
        WfEngine we = WfEngine.getInstance();
        // The engine's EVO is returned as is; its paramMap holds user id to user name.
        obj = we.getNodeUserList(vo,cn);
      }
      catch (Exception e)
      {
        throw e;
      }finally{
      if (cn != null && bClose){
            try{
                db.freeConnection(cn);
            }catch(Exception e){
                    WfLog.log(4,"释放当前数据库连接时出现异常");
                    e.printStackTrace();
            }
        }
      }
      WfLog.log(0,"执行操作：获取节点办理用户列表getNodeUserList(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
      return obj;
    }
    WfLog.paramException(this,"getNodeUserList",vo);
    obj.setSign(1);
    obj.setTip("无效的参数");
    WfLog.log(0,"执行操作：获取节点办理用户列表getNodeUserList(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
    return obj;
  }
  /**
   * 取得当前实例的当前节点用户列表
   * 注意和getNodeUserList()方法不同的是该方法获取的是当前实例的当前节点的正在办理用户的列表，而不是用户列表的来源。
   * 
   * @param vo 上下文参数
   * @return 传入的vo，其paramMap中为 用户编号->用户名称
   * @throws Exception
   */
    public EVO getInstanceNodeUserList(EVO vo) throws Exception
    {
      // Reads the current handlers of one node from wf_instance_node_property. It adds one
      // vo.paramMap entry per ';'-separated id, with the display name as value; entries already in
      // vo.paramMap stay. No row gives Sign 1 with the tip "无法获取实例信息".
      long dst = System.currentTimeMillis();
      String InstanceID = vo.getInstanceID();
      String NodeID = vo.getNodeID();
      vo.getOrgid();
      WfLog.log(0,"获取当前实例当前节点办理用户列表getInstanceNodeUserList(),InstanceID:"+InstanceID
        +"; NodeID:"+NodeID);
      if (InstanceID == null || InstanceID.equals("") ||
          NodeID == null || NodeID.equals(""))
      {
        WfLog.paramException(this,"getInstanceNodeUserList",vo);
        vo.setSign(1);
        vo.setTip("无效的参数");
        WfLog.log(0,"执行操作：获取当前实例当前节点办理用户列表getInstanceNodeUserList(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
        return vo;
      }
      //定义本方法中使用的变量
      DbControl db = DbControl.getInstance();
      Connection cn = null;
      boolean bClose = true;
      try{
            if(vo.getConnection()!=null){
                cn = vo.getConnection();
                bClose = false;
            }else{
                cn = db.getConnection();
            }
            // Both ids are quoted literals with doubled quotes.
            String sqlstr = "select CurrentNodeUsers from wf_instance_node_property where InstanceID='"+ InstanceID.replace("'", "''") +"' and NodeID='" + NodeID.replace("'", "''") +"'" ;
            Vector vecData = db.performQuery(sqlstr,cn);
            if(vecData!=null && vecData.size() > 0){
                Vector vecRow = (Vector)(vecData.elementAt(0));
                String CurrentNodeUsers = (String)vecRow.elementAt(0);
                //按分号拆分办理人列表，逐个取用户名称
                StringTokenizer st = new StringTokenizer(CurrentNodeUsers,";");
                // Names come from OrgClass.getUserNameByUserID on the same connection, one lookup
                // per listed user.
                String s = "";
                OrgClass orgclass = OrgClass.getInstance();
                while (st.hasMoreElements())
                {
                  s = (String)st.nextElement();
                  vo.paramMap.put(s,orgclass.getUserNameByUserID(s,cn));
                }
                vo.setSign(0);
                vo.setTip("读取当前实例当前节点办理用户列表成功");
            }else{
                vo.setSign(1);
                vo.setTip("无法获取实例信息");
            }
            
        }catch (Exception e){
            throw e;
        }finally{
            if (cn != null && bClose){
                try{
                    db.freeConnection(cn);
                }catch(Exception e){
                        WfLog.log(4,"释放当前数据库连接时出现异常");
                        e.printStackTrace();
                }
            }
        }
        WfLog.log(0,"执行操作：获取当前实例当前节点办理用户列表getInstanceNodeUserList(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
        return vo;
    }

  /*************************************************************************************************/
  /**
   * 获取某一节点的抄送人员信息列表
   * 返回类型 -- EVO，参数无效时sign为1
   * 其中paramMap的内容和描述如：paramMap.put(用户编号,用户名称)
   * 若setExb(true)，代表本组织全部人员；paramMap为空代表不设定人员抄送。
   */
  public EVO getAnnounceUserList( EVO vo) throws Exception
  {
    // Decides who may receive a copy at a node from its cached NodeAnnounceSet. Null or "0"
    // returns an empty list, "1" sets Exb for the whole organisation, and any other value converts
    // NodeAnnounceUser into ids with display names in paramMap. The free-routing node is handled
    // first and always allows everyone.
    long dst = System.currentTimeMillis();
    EVO obj = new EVO();
    String InstanceID = vo.getInstanceID();
    String NodeID = vo.getNodeID();
    String CurrentUserID = vo.getCurrentUserID();
    WfLog.log(0,"获取节点抄送用户列表getAnnounceUserList(),InstanceID:"+InstanceID+
            ";CurrentUserID:"+CurrentUserID+"; NodeID:"+NodeID);
    if(InstanceID==null || InstanceID.equals("") ||NodeID==null || NodeID.equals("") || CurrentUserID==null ||CurrentUserID.equals("")){
      /*  前面的参数信息不满足要求*/
        WfLog.paramException(this,"getAnnounceUserList",vo);
        WfLog.log(0,"执行操作：获取节点抄送用户列表getAnnounceUserList(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
      obj.setSign(1);
      obj.setTip("执行当前操作时出现异常，原因是：您传入的参数不合法！");
      return obj;
    }
    else{
                /*方法中使用到的变量定义*/
      String SqlStr = "";
      String strTemp = "";
      DbControl db = DbControl.getInstance();
      Connection cn = null;
      boolean bClose = true;
      OrgClass orgclass = OrgClass.getInstance();
      try{
            if(vo.getConnection()!=null){
                cn = vo.getConnection();
                bClose = false;
            }else{
                cn = db.getConnection();
            }
            
            /*路由点的抄送设定*/
            if(NodeID.equals("wffreerouter")){
              // Free routing returns MulteitFlag "1" and Exb true; every configured node gets
              // MulteitFlag "n".
              obj.setMulteitFlag("1");
              obj.setExb(true);
              WfLog.log(0,"执行操作：获取节点抄送用户列表getAnnounceUserList(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
              return obj;
            }
            
            /* NodeAnnounceSet 表明了抄送的设定标志 */
            VO_wf_node_property wnp = WFCache.getInstance().getNodeProperty(NodeID);
            obj.setMulteitFlag("n");
            // This return happens inside try, so the closing timing log is skipped while finally
            // frees the connection.
            if(wnp.NodeAnnounceSet==null || wnp.NodeAnnounceSet.equals("0")){
              /*不允许抄送，返回空*/
              return obj;
            }
            else if(!wnp.NodeAnnounceSet.equals("1")){
              /*转换NodeAnnounceUser中设定的人员并返回*/
              String orgid = vo.getOrgid();
              // The configured list is trimmed and converted with compute flag "0"; a null setting
              // becomes the empty string.
              StringTokenizer st = new StringTokenizer( orgclass.convertPersonsList_str(vo,wnp.NodeAnnounceUser==null ? "" :wnp.NodeAnnounceUser.trim() , "0", cn), ";" );
              while (st.hasMoreElements()) {
                    strTemp = (String) st.nextElement();
                    obj.paramMap.put(strTemp,orgclass.getNameByID(orgid,strTemp,cn));
              }
            }
            else{
              /*如果为1，本组织的全体人员都进行抄送*/
              obj.setExb(true);
            }
            
      }catch (Exception e){
        WfLog.runtimeException(this,"getAnnounceUserList",e);
        throw e;
      }finally{
            if (cn != null && bClose){
                try{
                    db.freeConnection(cn);
                }catch(Exception e){
                        WfLog.log(4,"释放当前数据库连接时出现异常");
                        e.printStackTrace();
                }
            }
        }
        WfLog.log(0,"执行操作：获取节点抄送用户列表getAnnounceUserList(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
        return obj;
    }
  }
  /**
   * 执行节点抄送
   * 注意：更新wf_instance_node_property表中的阅读人与抄送人列表，并发送抄送消息
   * 返回类型 -- boolean，成功为true；参数无效时为false，处理异常时抛出异常。
   */
  public boolean sendAnnounce( EVO vo) throws Exception
  {
    // Adds AnnounceUser to the node's reader and announce lists and starts a type "1" message to
    // them. The list falls back to vo's user name, orgid is read from the instance when missing,
    // and the user definition is first resolved to ids through convertPersonsList_str_ids.
    long dst = System.currentTimeMillis();
    String InstanceID = vo.getInstanceID();
    String NodeID = vo.getNodeID();
    String CurrentUserID = vo.getCurrentUserID();
    String orgid = vo.getOrgid();
    String AnnounceUser = vo.getAnnounceUser();
    // An empty announce list is replaced by vo's user name before validation, so either field
    // satisfies the check below.
    if(AnnounceUser ==null || AnnounceUser.equals("")){
      AnnounceUser = vo.getUserName();
    }
    WfLog.log(0,"发送节点抄送sendAnnounce(),InstanceID:"+InstanceID+
      ";CurrentUserID:"+CurrentUserID+"; NodeID:"+NodeID+"; AnnounceUser:"+AnnounceUser);
    boolean bResult = false;
    if(InstanceID==null || InstanceID.equals("") ||NodeID==null || NodeID.equals("") 
       || CurrentUserID==null ||CurrentUserID.equals("") ||AnnounceUser==null ||AnnounceUser.equals("")){
      /*  前面的参数信息不满足要求*/
        WfLog.paramException(this,"sendAnnounce",vo);
        WfLog.log(0,"执行操作：发送节点抄送sendAnnounce(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
        return bResult;
    }
    else{
    	    /*方法中使用到的变量定义*/
      String SqlStr = "";
      DbControl db = DbControl.getInstance();
      Connection cn = null;
      boolean bClose = true;
      OrgClass orgclass = OrgClass.getInstance();
      
      try{
            if(vo.getConnection()!=null){
                cn = vo.getConnection();
                bClose = false;
            }else{
                cn = db.getConnection();
            }
            // Only the first row's orgid is used. It is stored on vo so that the conversion below
            // sees it.
            if(orgid == null || orgid.equals("") ){
              SqlStr = "select orgid from wf_instance_whole_property where InstanceID='"+ InstanceID.replace("'", "''") +"'";
              Vector vecData = db.performQuery(SqlStr,cn);
              orgid = ((Vector)vecData.elementAt(0)).elementAt(0).toString();
              vo.setOrgid(orgid);
            }
            /*  将抄送人员转化为id列表*/
            AnnounceUser = orgclass.convertPersonsList_str_ids(vo,AnnounceUser,vo.paramMap,cn);//回调OEM接口中的人员转化
    /*  进行正式的人员抄送工作*/
            SqlStr = "select WFName,NodeName,AllReadersList,AnnounceUser from wf_worklist where InstanceID='" 
                                           +InstanceID.replace("'", "''")+"' and NodeID='"+NodeID.replace("'", "''") + "'";
            // The worklist row gives the workflow and node names for the message, plus the current
            // reader and announce lists. A missing row throws and rolls back.
            Vector vecData = db.performQuery(SqlStr,cn);
            Vector vecRow = (Vector)vecData.elementAt(0);
            String AllReadersList = "";
            // Appending adds a ';' only when the stored list does not already end with one.
            // Example: "a;b" plus "c" and "a;b;" plus "c" both give "a;b;c"; a blank stored list
            // is replaced by the new users.
            if(vecRow.elementAt(2)==null|| vecRow.elementAt(2).toString().equals("")){
              AllReadersList = AnnounceUser;
            }
            else{
              if(vecRow.elementAt(2).toString().endsWith(";") ){
                AllReadersList = vecRow.elementAt(2).toString() + AnnounceUser;
              }
              else{
                AllReadersList = vecRow.elementAt(2).toString() +";"+AnnounceUser;
              }
            }
            
            String AnnounceUser2 = "";
            // The announce list follows the same append rule; both lists are then de-duplicated
            // and end with ';'.
            if(vecRow.elementAt(3)==null|| vecRow.elementAt(3).toString().equals("")){
              AnnounceUser2 = AnnounceUser;
            }
            else{
              if(vecRow.elementAt(3).toString().endsWith(";") ){
                AnnounceUser2 = vecRow.elementAt(3).toString() + AnnounceUser;
              }
              else{
                AnnounceUser2 = vecRow.elementAt(3).toString() +";"+AnnounceUser;
              }
            }
            
      //绑定参数
      Vector vecFields = new Vector();
      //进行抄送列表的变更(补充进入抄送列表中）
      vecFields.addElement(new Field("AllReadersList",StringUtils.delSameElement(AllReadersList ,";")+";"));
      vecFields.addElement(new Field("AnnounceUser",StringUtils.delSameElement(AnnounceUser2 ,";")+";"));
      // Keyed on instance and node.
      db.doUpdate("wf_instance_node_property",vecFields,"InstanceID='"+InstanceID.replace("'", "''")+"' and NodeID='"+NodeID.replace("'", "''")+"'",cn);
      //调用消息线程进行消息发送
      MsgFactory mf = new MsgFactory("1",CurrentUserID,AnnounceUser ,"流程<"+(String)vecRow.elementAt(0)+">现正在办理["+(String)vecRow.elementAt(1)+"]环节，用户："+CurrentUserID+"抄送给您查看.",orgid,null);
      // bResult turns true only after the update and the message start; the commit follows.
      mf.start();
      bResult = true;//表明运行成功
            if(!WfPropertyManager.getInstance().autocommit && bClose ){
              cn.commit();
            }
      }catch (Exception e){
            if (cn != null && bClose)
            {
              try
              {
                if(!WfPropertyManager.getInstance().autocommit){
                        WfLog.log(4,"处理过程异常，开始执行回滚");
                        cn.rollback();
                }
              }catch(Exception ee)
              {
                WfLog.log(4,"回滚失败,错误信息如下：");
                ee.printStackTrace();
              }
            }
            // A failure sets false, but the exception is rethrown, so the caller never receives
            // that value.
            bResult = false;
            WfLog.runtimeException(this,"sendAnnounce",e);
            throw e;
      }finally{
     if (cn != null && bClose){
            try{
                db.freeConnection(cn);
            }catch(Exception e){
                    WfLog.log(4,"释放当前数据库连接时出现异常");
                    e.printStackTrace();
            }
        }
      }
      WfLog.log(0,"执行操作：发送节点抄送sendAnnounce(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
      return bResult;
    }
  }

  //*************************************************************************************************

  /**
   * 取得当前系统下某个应用下的子流定义
   * 
   * @param vo 上下文参数   注意需要如下的参数
  			InstanceID:实例的编号(必须参数)
  			AppID:应用编号(必须参数)
         * NodeID:当前节点编号(必须参数)
   * @return  一个Vector列表，其中的每一个元素是一个EVO对象。每个EVO对象获取如下信息：
			setWFID(流程编号)
			setWFName(流程名称)
			setAppID(流程所属的应用编号)
			setAppName(流程所属的应用名称)
			setWFMainForm(流程定义的主表单)
   * @throws Exception
   */
  public Vector getSubFlow(EVO vo) throws Exception{
      // Lists workflows that can serve as sub-flows for an application: those with the same sysid
      // as vo, wfappid equal to AppID and wfinitiators "0". InstanceID and NodeID must be present,
      // but only sysid, AppID and wfinitiators decide the selection.
      long dst = System.currentTimeMillis();
      String InstanceID = vo.getInstanceID();
      String AppID = vo.getAppID();
      String NodeID = vo.getNodeID();
      vo.getOrgid();
      WfLog.log(0,"调用子流getSubFlow(),InstanceID:"+InstanceID+";AppID:"+AppID+"; NodeID:"+NodeID);
      //公共变量初始化
      Vector vecResult = new Vector();
      if(InstanceID==null || InstanceID.equals("") ||AppID==null || AppID.equals("") || NodeID==null ||NodeID.equals("")){
        WfLog.paramException(this,"getSubFlow",vo);
        WfLog.log(0,"执行操作：调用子流getSubFlow(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
        return vecResult;
      }
      
      else{
      //公共变量定义
        String SqlStr = "";
        DbControl db = DbControl.getInstance();
        Connection cn = null;
        boolean bClose = true;
        try{
            if(vo.getConnection()!=null){
            cn = vo.getConnection();
                bClose = false;
            }else{
                cn = db.getConnection();
            }
            WFCache cache = WFCache.getInstance();
            
        	Map wfMapList = cache.getWFList(); // 流程模版列表
               
            Iterator it =    wfMapList.keySet().iterator();
            while(it.hasNext()) {
            	String wfname = ( String ) it.next();
                Map wfMap = ( HashMap )wfMapList.get(wfname);
                //流程体系不一致的跳过
                if( !((String)wfMap.get("sysid" )).equals( vo.getSysid() ) ) continue;
                // AppID is known to be non-null here after validation, so the test reduces to the
                // wfappid and wfinitiators comparisons.
                if(AppID != null && ((String)wfMap.get("wfappid")).equals(AppID) && ((String)wfMap.get("wfinitiators")).equals("0")){
                	EVO obj = new EVO();
                	obj.setWFID((String)wfMap.get("wfid"));
                 	// The name is taken from the entry's wfname attribute rather than from the map
                 	// key used by the other listings.
                 	obj.setWFName((String)wfMap.get("wfname"));
                  obj.setAppID(AppID);
                 	obj.setAppName((String)wfMap.get("wfappname"));
                 	obj.setWFMainForm((String)wfMap.get("wfmainformid"));
                    vecResult.addElement(obj);
                }
            }

        }catch (Exception e){
           WfLog.runtimeException(this,"getSubFlow",e);
           throw e;
        }finally{
            if (cn != null && bClose){
                try{
                    db.freeConnection(cn);
                }catch(Exception e){
                    WfLog.log(4,"释放当前数据库连接时出现异常");
                    e.printStackTrace();
                }
            }
        }
        WfLog.log(0,"执行操作：调用子流getSubFlow(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
        return vecResult;
      }
  }

	
	/**
	 *  用户设置子流程 合并后的子流程提交
	 *  参数是：实例号， 子流标识 ，机构号，角色id 和当前人的UserId、主流的nodeid
	 */
	public EVO synSubFlowSetSubmit(EVO vo) throws Exception {
		// Starts a synchronous sub-flow inside the main instance when the main node allows it
		// (NodeUseSubWF "1"). The main node's row is snapshotted into wf_instance_status with an
		// increased SubLevel and then overwritten to point at the sub-flow's first node. The
		// instance is marked IsWFSet "5", FlowTrace is extended, and track records are written,
		// all with bound parameters.
		long dst = System.currentTimeMillis();
		/****************************** 变量定义 ***********************************/
		EVO obj = new EVO();
		String mainInstanceID="";//主流实例号
		String mainNodeID="";//主流NodeID值
		String subNextNodeID="";//子流第一节点NodeID值
		String subNextNodeUser="";//次节点处理人
		String subNodeRole="";//子流程第一节点里要处理这种角色id
		String subWfid="";//子流标识
		String CurrentUserID="";//当前人的UserId
		String orgid="";//当前机构
		String CustID="";
		String CustName="";
		String sysid="";//系统标识
		/***************************** 参数解析 ************************************/	
		mainInstanceID=vo.getMainInstanceID();
		mainNodeID=vo.getMainNodeID();
		subNextNodeID = vo.getNodeID();
		subNextNodeUser=vo.getNextNodeUser();
		subNodeRole=vo.getRoleid();//子流程第一节点里要处理这种角色id
		subWfid = vo.getWFID();
		CurrentUserID=vo.getCurrentUserID();
		orgid=vo.getOrgid();
		CustID = vo.getCustID();
		CustName=vo.getCustName();
		sysid=vo.getSysid();
		
		// The caller is preset as next user, so even a rejected call reports it.
		obj.setNextNodeUser(CurrentUserID);
		//检查参数合法性
		WfLog.log(0, "用户同步子流设置初始化synSubFlowSetSubmit(),mainInstanceID:" + mainInstanceID +";subWFID:" + subWfid+"; orgid:"  + orgid +"; CurrentUserID:"  + CurrentUserID);
		
		// mainInstanceID, WFID, orgid and CurrentUserID are required; the main node id and chosen
		// user are not checked here.
		if (mainInstanceID == null || mainInstanceID.equals("")||subWfid == null || subWfid.equals("")
				|| orgid == null || orgid.equals("") || CurrentUserID == null || CurrentUserID.equals(""))	
		{
			WfLog.paramException(this, "SubFlowSetSubmit", vo);
			obj.setSign(1);
			obj.setTip("执行当前操作时出现异常，原因是：您传入的参数不合法！");
			WfLog.log(0, "执行操作：用户同步子流设置初始化synSubFlowSetSubmit(),用时:" + (System.currentTimeMillis() - dst) + "毫秒");
			return obj;
		}
		/************************** 业务逻辑 *************************************/
		String SqlStr = "";
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		boolean bClose = true;
		try {
			if(vo.getConnection()!=null){
				cn=vo.getConnection();
				bClose=false;
			}else{
				cn =db.getConnection();
			}
			WfLog.log(2, "调用子流,调用方法asynSubFlowSetSubmit(),主流程实例号："+ mainInstanceID+",当前机构："+ orgid+",当前用户："+CurrentUserID +",子流标识：" + subWfid);
			//取主流程当前节点结点属性	 
			VO_wf_node_property wnp = WFCache.getInstance().getNodeProperty(mainNodeID);
			// The main node's cached NodeUseSubWF decides; any value other than "1" returns Sign 1
			// with "流程设置不允许调用子流".
			String NodeUseSubWF = wnp.NodeUseSubWF;			
			//开始调用子流程处理
			if (NodeUseSubWF != null && NodeUseSubWF.equals("1")) {
				//子流相关属性解析
				SqlStr="select SubLevel from wf_instance_status where InstanceID=?";
	   			// Nesting depth: the first wf_instance_status row's SubLevel plus one, or "1" when
	   			// no row exists. Example: stored "2" gives "3". A non-numeric value makes parseInt
	   			// throw and rolls back.
	   			Vector vecData = queryRows(cn, SqlStr, new String[]{mainInstanceID});	
				String SubLevel="";//子流层
	   			if(vecData.size()>0){
	   				Vector vecRow = null;
	   				//已有子流层时层数加一
	   				vecRow = (Vector)vecData.elementAt(0) ;
	   				SubLevel = (String)vecRow.elementAt(0);
					int k = Integer.parseInt(SubLevel)+1;
					SubLevel = String.valueOf(k);
	   			}else{
	   				SubLevel="1";
	   			}
	   			//相关子流辅助属性插入
	   			Vector vecFields = new Vector();
				vecFields.addElement(new Field("InstanceID",mainInstanceID));
				vecFields.addElement(new Field("SubLevel",SubLevel));
				// The column names serve twice: joined with ',' into the select list and used as
				// keys when mapping the fetched values, so both stay in the same order.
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
				// Example: the first three names give "PreNodeName,PreNodeID,NodeName"; a ',' is
				// written only before every name after the first.
				StringBuffer sbColumns = new StringBuffer();
				for (int i = 0; i < vecRow.size(); i++) {
					if (i > 0) {
						sbColumns.append(",");
					}
					sbColumns.append((String) vecRow.elementAt(i));
				}
				SqlStr = "select " + sbColumns.toString() + " from wf_instance_node_property where InstanceID=? and NodeID=?";
				vecData = queryRows(cn, SqlStr, new String[]{mainInstanceID, mainNodeID});
				// No row for the main node makes elementAt(0) throw and rolls back.
				Vector vecFirstRow = (Vector) vecData.elementAt(0);//取主流程当前节点记录
				HashMap hm = new HashMap();
				for (int i = 0; i < vecRow.size(); i++) {
					hm.put(vecRow.elementAt(i), vecFirstRow.elementAt(i));
				}
				vecFields.addElement(new Field("PreNodeName",   (String) hm.get("PreNodeName")));
				vecFields.addElement(new Field("PreNodeID",     (String) hm.get("PreNodeID")));
				vecFields.addElement(new Field("NodeName",      (String) hm.get("NodeName")));
				vecFields.addElement(new Field("NodeID",        (String) hm.get("NodeID")));
				vecFields.addElement(new Field("NodeSign",      (String) hm.get("NodeSign")));
				vecFields.addElement(new Field("NodeActionList",(String) hm.get("NodeActionList")));
				vecFields.addElement(new Field("NodeRequest",   (String) hm.get("NodeRequest")));
				vecFields.addElement(new Field("NodeUserModifyType",(String) hm.get("NodeUserModifyType")));
				vecFields.addElement(new Field("NodeNumber",    (String) hm.get("NodeNumber")));
				vecFields.addElement(new Field("WFNodeFormID"  ,(String) hm.get("WFNodeFormID")));
				vecFields.addElement(new Field("WFNodeFormFlow",(String) hm.get("WFNodeFormFlow")));
				vecFields.addElement(new Field("NodeRecallSet",	(String) hm.get("NodeRecallSet")));
				vecFields.addElement(new Field("NodeChangeSet", (String) hm.get("NodeChangeSet")));
				vecFields.addElement(new Field("NodeReturnBackSet", (String) hm.get("NodeReturnBackSet")));
				vecFields.addElement(new Field("NodeUrgeSet",   (String) hm.get("NodeUrgeSet")));
				vecFields.addElement(new Field("NodeAnnounceSet",  (String) hm.get("NodeAnnounceSet")));
				vecFields.addElement(new Field("NodeStartTime", (String) hm.get("NodeStartTime")));
				vecFields.addElement(new Field("NodePlanEndTime", (String) hm.get("NodePlanEndTime")));
				vecFields.addElement(new Field("NodeAcceptTime",(String) hm.get("NodeAcceptTime")));
				vecFields.addElement(new Field("CurrentNodeUsers",(String) hm.get("CurrentNodeUsers")));
				vecFields.addElement(new Field("CurrentNodeUser",(String) hm.get("CurrentNodeUser")));
				vecFields.addElement(new Field("CurrentNodeProcessors", (String) hm.get("CurrentNodeProcessors")));
				vecFields.addElement(new Field("PreProcessorList",(String) hm.get("PreProcessorList")));
				vecFields.addElement(new Field("IsLastUser",    (String) hm.get("IsLastUser")));
				// The snapshot row saves the main node's state before it is overwritten below.
				db.doInsert("wf_instance_status", vecFields,cn);
				//子流节点信息记录
				String FirstDocUNID = WfEngine.getFirstDocUNID(subWfid);//子流程的开始节点id
				// FirstDocUNID is the sub-flow's first node, and its cached definition supplies
				// name and sign.
				VO_wf_node_property wnp1 = WFCache.getInstance().getNodeProperty(FirstDocUNID);
				
				obj.setNextNodeID(FirstDocUNID);
				obj.setNextNodeName(wnp1.NodeName);
				
				// The main node row now describes the sub-flow's first node: PreNode fields
				// "WFBEGIN", NodeNumber "1", the chosen user as handler list with ';', and the
				// caller as previous processor. Parameters bind in the order of the '?' marks,
				// ending with the main instance and node ids in the WHERE clause.
				executeUpdate(cn, "update wf_instance_node_property set PreNodeName=?, PreNodeID=?, NodeName=?, NodeID=?, NodeSign=?, NodeStatus=?, NodeActionList=?, NodeRequest=?, NodeNumber=?, NodeRecallSet=?, NodeChangeSet=?, NodeReturnBackSet=?, NodeUseSubWF=?, NodeUrgeSet=?, CurrentNodeUsers=?, CurrentNodeUser=?, CurrentNodeProcessors=?, PreProcessorList=?, IsLastUser=?, IsProcessed=? where InstanceID=? and NodeID=?",
						new String[]{
							"WFBEGIN",//子流程第一节点的前一节点名称，前一节点逻辑id均是“WFBEGIN”。
							"WFBEGIN",
							wnp1.NodeName,//子流第一节点名称
							FirstDocUNID,//子流第一节点的逻辑id值
							wnp1.NodeSign,
							"0",//结点的状态
							"",
							"0",
							"1",
							"0",
							"0",
							"0",
							"0",
							"0",
							subNextNodeUser+";",
							subNextNodeUser+";",
							"",
							CurrentUserID,
							"1",//用户是否已经是任务结点的最后一个处理人
							"1",//用户是否已经转移到下一个任务结点
							mainInstanceID,
							mainNodeID});//更新主流程当前节点记录
				// 主流程的当前结点为子流的挂起
				executeUpdate(cn, "update wf_instance_whole_property set IsWFSet=? where InstanceID=?", new String[]{"5", mainInstanceID});
				// 记录子流的流程轨迹
				String flowTrace = "";
	   			// Reads the trace so that the sub-flow's first node can be appended; with no row
	   			// the trace starts from the empty string.
	   			Vector vec=queryRows(cn, "select FlowTrace from wf_instance_whole_property where instanceid=?", new String[]{mainInstanceID});
	            if(vec.size()>0){
	            	Vector traceRow = (Vector) vec.elementAt(0);
	            	flowTrace = (String) traceRow.elementAt(0);	
	            }
				WfTrack wt = WfTrack.getInstance();
				//子流的流程记录轨迹
				VO_wf_whole_property subWwp = WFCache.getInstance().getCacheWFObj(subWfid);
				// subNp is the definition of the node id passed in vo's NodeID, used for edit
				// control and for the reported name.
				VO_wf_node_property subNp = WFCache.getInstance().getNodeProperty(subNextNodeID);
				String nowtime = DatetimeUtils.getNowDateTimeString();
				// The first node's deadline is "D3" from now; the caller's NodePlanEndTime is
				// passed separately as NextNodePlanEndTime.
				String NodePlanEndTime = DatetimeUtils.convertDateTimeString(nowtime,"D3" ,"after");
				//	准备生成子流轨迹记录
				HashMap hmParam = new HashMap();
				hmParam.put("NodeName",    wnp1.NodeName);// 子流第一节点名称
				hmParam.put("NodeID",  		subWwp.WFFirstNodeDocID); //子流第一节点id
				hmParam.put("errtxt","无");
				hmParam.put("NodeStatus","0");
				hmParam.put("PreNodeName", "WFBEGIN");
				hmParam.put("NodeUserModifyType", subNp.NodeEditControl);
				hmParam.put("NodePlanEndTime", NodePlanEndTime);
				hmParam.put("NextNodePlanEndTime", vo.getNodePlanEndTime());
				hmParam.put("CurrentNodeUsers", subNextNodeUser);
				hmParam.put("CurrentNodeUser",  subNextNodeUser);
				hmParam.put("originalusers",	vo.getOriginalUser());//原始执行人
				hmParam.put("PreProcessorList", vo.getCurrentUserID());// CurrentUserID
				hmParam.put("IsLastUser", "1");
				hmParam.put("WFID", subWfid);//子流标识
				hmParam.put("WFName",	 subWwp.WFName);// 子流名称
				hmParam.put("FlowTrace", flowTrace + ";"+ FirstDocUNID);
				hmParam.put("roleid",vo.getRoleid());//角色
				// The record is initialised under the main instance id, since the sub-flow runs
				// inside it.
				wt.wfTrackNextNodeRecordInitialize(mainInstanceID, FirstDocUNID, hmParam,cn);
				
				String subNextNodeUserName = OrgClass.getInstance().getUserNameByUserID(subNextNodeUser, cn);
				//主流程结点轨迹信息更新
				vo = new EVO();
				// vo is replaced by a new EVO describing the main node's transition, which WfTrack
				// uses to update that node's record.
				vo.setInstanceID(mainInstanceID);
				vo.setNodeID(mainNodeID);
				vo.setNodeName(wnp.NodeName);
				vo.setNextNodeID(subNextNodeID);
				vo.setNextNodeName(subNp.NodeName);
				vo.setNextNodeUser(subNextNodeUser);
				vo.setCurrentUserID(CurrentUserID);
				vo.setTip("开始调用子流程处理，主流程被挂起");
				vo.setOrgid(orgid);
				vo.setRoleid(subNodeRole == null ? "" : subNodeRole);
				wt.wfTrackUpdateNodeReord(vo,cn);
				//更新子流id到flowTrace中
				executeUpdate(cn, "update wf_instance_whole_property set FlowTrace=? where InstanceID=?", new String[]{flowTrace + ";"+ FirstDocUNID, mainInstanceID});
				//设置成功返回
				obj.setSign(0);
				// The reported next-node name comes from subNp's definition and replaces the
				// first-node name set earlier; the handler is shown by name.
				obj.setNextNodeName(subNp.NodeName);
				obj.setNextNodeUser(subNextNodeUserName);
				obj.setTip("用户选择同步子流程提交成功");
			} else {
				obj.setSign(1);
				obj.setTip("流程设置不允许调用子流");
			}
			if(!WfPropertyManager.getInstance().autocommit&&bClose){
    			cn.commit();
    		}
		} catch (Exception e) {
			if (cn != null&&bClose) {				
				try {
					if(!WfPropertyManager.getInstance().autocommit){
						WfLog.log(4, "处理过程异常，开始执行回滚");
						cn.rollback();
					}
				} catch (Exception ee) {
					WfLog.log(4, "回滚失败,错误信息如下：");
					ee.printStackTrace();					
				}
			}
			obj.setSign(1);
			obj.setTip("子流程设置失败");
			WfLog.runtimeException(this, "SubFlowSetSubmit", e);			
			throw e;
		} finally {
			if (cn != null&&bClose) {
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

	private static Vector queryRows(Connection cn, String sql, String[] params) throws SQLException {
		// Static row-vector query helper: string parameters bound in order, rows copied as Vectors
		// of column strings, and the ResultSet and statement closed in finally.
		Vector rows = new Vector();
		PreparedStatement ps = cn.prepareStatement(sql);
		try {
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			ResultSet rs = ps.executeQuery();
			try {
				int count = rs.getMetaData().getColumnCount();
				while (rs.next()) {
					Vector row = new Vector();
					for (int i = 1; i <= count; i++) {
						row.addElement(rs.getString(i));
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
	 * Binds the parameters in order, returns the affected row count, and closes the statement in
	 * finally.
	 */
	private static int executeUpdate(Connection cn, String sql, String[] params) throws SQLException {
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

	/**
	 * Same quote doubling as escapeSql: a'b becomes a''b, and null stays null.
	 */
	private static String escapeSqlLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * 用户异步子流设置提交
	 */
	public EVO asynSubFlowSetSubmit(EVO vo) throws Exception {

		// Handles both sub-flow modes of the main node. With NodeUseSubWF "2" a separate sub-flow
		// instance is created through initializeWFWholeDocUNID, the sub-flow's startSubFlowAfter
		// hook runs, and the main node stays active. With "1" the main node is snapshotted and
		// redirected to the sub-flow's first node as in synSubFlowSetSubmit, using the caller as
		// first handler. Any other value returns Sign 1.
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

		// Requires mainInstanceID, WFID, orgid and CurrentUserID.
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
				// votmp carries no connection, so the engine creates the new instance without
				// receiving this method's connection; the returned EVO carries the new id.
				votmp = initializeWFWholeDocUNID(votmp);
				EVO evo = new EVO();
				evo.setInstanceID(votmp.getInstanceID());
				// The second setInstanceID leaves the main instance id in evo, so the hook
				// receives the main instance, the main node and the shared connection.
				evo.setInstanceID(mainInstanceID);
				evo.setCurrentUserID(CurrentUserID);
				evo.setNodeID(mainNodeID);
				evo.setBizseqno(bizSeqNo);
				evo.setConnection(cn);
				AppExtFactory.getInstance().getAppExtClass(WFID).startSubFlowAfter(evo, null);

				// The result is the new instance's EVO, so the caller receives its InstanceID.
				// That id is also stored in vo's exs, which wfTrackNodeRecord writes into the
				// action record's next-node name.
				obj = votmp;
				obj.setSign(0);
				obj.setTip("子流程调用成功");
				vo.setExs(obj.getInstanceID());
				wfTrackNodeRecord(vo, cn);
			} else if (NodeUseSubWF != null && NodeUseSubWF.equals("1")) {
				// From here the mode "1" path mirrors synSubFlowSetSubmit, but with quoted
				// literals and DbControl helpers instead of bound parameters.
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

				// performQueryHashMap returns one map per row keyed by the listed column names,
				// and the values are read back with the same names below.
				vecData = db.performQueryHashMap("wf_instance_node_property", vecRow, "InstanceID='"
						+ escapeSqlLiteral(mainInstanceID) + "' and NodeID='" + escapeSqlLiteral(mainNodeID) + "'", cn);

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

				// The snapshot row keeps the main node's state before it is overwritten.
				db.doInsert("wf_instance_status", vecFields, cn);

				/****************************** 更新开始节点数据 *********************************/
				String FirstDocUNID = WfEngine.getFirstDocUNID(WFID);
				// The sub-flow's first node is looked up from the sub workflow's WFID.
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

				// The caller, not a chosen user, becomes the first handler of the sub-flow's first
				// node.
				vecFields.addElement(new Field("CurrentNodeUsers", CurrentUserID + ";"));
				vecFields.addElement(new Field("CurrentNodeUser", CurrentUserID + ";"));
				vecFields.addElement(new Field("CurrentNodeProcessors", ""));
				vecFields.addElement(new Field("PreProcessorList", CurrentUserID));
				vecFields.addElement(new Field("IsLastUser", "1"));
				vecFields.addElement(new Field("IsProcessed", "1"));

				db.doUpdate("wf_instance_node_property", vecFields, "InstanceID='" + escapeSqlLiteral(mainInstanceID)
						+ "' and NodeID='" + escapeSqlLiteral(mainNodeID) + "'", cn);

				// 更新主流程实例的状态为 子流程被挂起
				vecFields = new Vector();
				// IsWFSet "5" marks the main instance as waiting on a sub-flow.
				vecFields.addElement(new Field("IsWFSet", "5"));
				db.doUpdate("wf_instance_whole_property", vecFields, "InstanceID='" + escapeSqlLiteral(mainInstanceID)
						+ "'", cn);

				// 发起子流程后，更新主流程节点的流转记录
				WfTrack wt = WfTrack.getInstance();
				// Only the second EVO built here reaches WfTrack; it records the main node with
				// "-" as next user.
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
			obj.setTip("子流程设置失败");
			WfLog.runtimeException(this, "SubFlowSetSubmit", e);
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
		WfLog.log(0, "执行操作：子流设置完毕SubFlowSetSubmit(),用时:" + (System.currentTimeMillis() - dst) + "毫秒");
		return obj;
	}

	/**
	 * 设置流程审批状态
	 */
	public EVO setSPStatus(EVO vo) throws Exception {

		// Writes the approval status from vo into wf_instance_whole_property and nothing else.
		// Both InstanceID and SPStatus must be non-empty.
		long dst = System.currentTimeMillis();
		EVO obj = new EVO();
		WfLog.log(0, "设置流程审批状态setSPStatus(),InstanceID:" + vo.getInstanceID() + ";SPStatus:" + vo.getSPStatus());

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
			// The status is stored as given; no value range is checked here.
			vecFields.addElement(new Field("SPStatus", vo.getSPStatus()));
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

	/**
	 * 设置实例的应用数据标识
	 * @param eVO	必须的参数项：InstanceID-实例ID，AppSign-应用数据标识
	 * @return EVO sign为0表示成功，1表示失败
	 * @throws Exception
	 */
	public EVO setAppSign(EVO eVO) throws Exception{
		// Stores AppSign on the whole-instance row and returns a new EVO with Sign and Tip; both
		// fields must be non-empty.
		long dst = System.currentTimeMillis();
		EVO obj = new EVO();
		WfLog.log(0,"设置应用数据标识setAppSign(),InstanceID:"+eVO.getInstanceID()+";AppSign:"+eVO.getAppSign());
		if(eVO.getInstanceID() == null || eVO.getInstanceID().equals("") || eVO.getAppSign() == null || eVO.getAppSign().equals("")){
			//参数不合法
			WfLog.paramException(this,"setAppSign",eVO);
			obj.setSign(1);
			obj.setTip("执行当前操作时出现异常，原因是：您传入的参数不合法！");
			WfLog.log(0,"执行操作：设置应用数据标识setAppSign(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
			return obj;
		}

		DbControl dbctrl = DbControl.getInstance();
		Connection cn = null;
		boolean bClose = true;
		try{
			if(eVO.getConnection()!=null){
				cn = eVO.getConnection();
				bClose = false;
			}
			else
				cn = dbctrl.getConnection();

			Vector vecFields = new Vector();
			vecFields.addElement(new Field("AppSign",eVO.getAppSign()));
			// Keyed on the instance id with quotes doubled.
			dbctrl.doUpdate("wf_instance_whole_property",vecFields,"InstanceID='"+eVO.getInstanceID().replace("'","''")+"'",cn);
			obj.setSign(0);
			obj.setTip("设置应用数据标识成功");
			//仅在自行获取连接时提交
			if(!WfPropertyManager.getInstance().autocommit && bClose)
				cn.commit();
		}
		catch (Exception e)
		{
			if(cn!=null && bClose){
				try{
					if(!WfPropertyManager.getInstance().autocommit){
						WfLog.log(4,"处理过程异常，开始执行回滚");
						cn.rollback();
					}
				}catch(Exception ee){
					WfLog.log(4,"回滚失败,错误信息如下：");
					ee.printStackTrace();
				}
			}
			obj.setSign(1);
			obj.setTip("设置应用数据标识失败");
			WfLog.runtimeException(this,"setAppSign",e);
			throw e;
		}
		finally{
			if(cn!=null && bClose){
				try{
					dbctrl.freeConnection(cn);
				}catch(Exception e){
					WfLog.log(4,"释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog.log(0,"执行操作：设置应用数据标识setAppSign(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
		return obj;
	}

	/**
	 * Fixed version string; it is not read from configuration.
	 */
	public String getWorkFlowVersion(){
		return "echain workflow v3.0";
	}

 public boolean ClearAllWF(){
  	
    // Delegates to WfManager, and the boolean is its result.
    return WfManager.getInstance().ClearAllWF();
 }
 
 /**
	 * 删除指定流程
	 * @param wfid		流程id
	 * @return true-删除成功，false-删除失败
	 */
 
 
 public boolean DelWF(String wfid){
 	
 	// Delegates to WfManager with the given workflow id.
 	return WfManager.getInstance().DelWF(wfid);
 }


	/**
	 * <BR>------------------------------------<BR>
	 * 删除流程实例。
	 * <BR>------------------------------------<BR>
	 * @return true-删除成功，false-删除失败
	 */
 
 public boolean ClearAllWFInstance(){
	  	  
 	// Delegates to WfManager; no arguments are checked here.
 	return WfManager.getInstance().ClearAllWFInstance();
 }
 
 /**
	 * 通过实例ID删除指定的实例
	 * @param wfid	
	 * @return true-删除成功，false-删除失败
	 */
 
 public boolean DelInstance(String wfid){
 	
 	// The parameter named wfid carries an instance id here and is passed to WfManager.DelInstance
 	// unchanged.
 	return WfManager.getInstance().DelInstance(wfid);
 }
 
 /**
	 * 备份工作流
	 * @param orgid
	 * @param depid
	 * @param userid	备份人
	 * @param docpath	备份路径
	 * @return true-备份成功，false-备份失败
	 */
 
 
 	public boolean backupWF(String orgid,String depid,String userid,String docpath){
 
 		// Arguments are passed to WfManager unchanged; the method checks nothing itself.
 		return WfManager.getInstance().backupWF(orgid,depid,userid,docpath);
 }
 
 /**
	 * 还原工作流
	 * @param orgid
	 * @param depid
	 * @param userid
	 * @param docpath	要恢复的备份文件的读取路径
	 * @return true-恢复成功,false-恢复失败
	 */
 
 	public boolean restoreWF(String orgid,String depid,String userid,String docpath){
 	 	
 	 	// Arguments are passed to WfManager unchanged, and the boolean is its result.
 	 	return WfManager.getInstance().restoreWF(orgid,depid,userid,docpath);
 	}
	
	/**
	 * setUserObject设置userobject
	 * <BR>------------------------------------<BR>
	 * @param eVO	必须的参数项：InstanceID-实例ID，UserObject-用户对象
	 * 				可选参数：无。
	 * @return true-成功，false-失败
	 * @throws Exception
	 */
	
	public boolean setUserObject(EVO eVO) throws Exception{
		// Stores the user object through DbControl.WriteBlob keyed by instance id; no connection
		// from eVO is used. A missing id or object gives false without an exception, while write
		// failures are rethrown.
		long dst = System.currentTimeMillis();		
		boolean b = false;
		String InstanceID = eVO.getInstanceID();
		Object uo = (Object)eVO.getUserObject();
		WfLog.log(0,"setUserObject(),InstanceID:"+InstanceID);		
		if(InstanceID == null || InstanceID.equals("") || InstanceID.equals("null") || uo == null){
			//参数不合法			
			WfLog.paramException(this,"setUserObject",eVO);
			return b;	
		}		
		//数据库操作
		try {
			DbControl dbctrl = DbControl.getInstance();
			b = dbctrl.WriteBlob(InstanceID,uo);
		}catch (Exception e){
			WfLog.log(4,"存储UserObject时发生异常");
			e.printStackTrace();
			throw e; 
		}
		WfLog.log(0,"执行操作：setUserObject(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
		return b;
	}
	
	
    /**
     * Alternative storage as text: the object is Java-serialised, Base64-encoded with the sun.misc
     * encoder and written with WriteClob. It must be Serializable. Any failure is printed and
     * yields false instead of an exception; getUserObject22 reverses the encoding.
     */
    public boolean setUserObject22(EVO eVO){
		boolean b = false;
		String InstanceID = eVO.getInstanceID();
		Object uo = (Object)eVO.getUserObject();
		String content = "";
		WfLog.log(0,"setUserObject(),InstanceID:"+InstanceID);	
		if(InstanceID == null || InstanceID.equals("") || InstanceID.equals("null") || uo == null){
			//参数不合法			
			WfLog.paramException(this,"setUserObject",eVO);
			return b;	
		}		
		try {
			ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
			ObjectOutputStream oOut = new ObjectOutputStream(byteOut);
			oOut.writeObject(uo);
			oOut.flush();
			byte[] outs = byteOut.toByteArray();
			// The text holds only the Base64 form of the serialised bytes, so it can be stored in
			// a character column.
			content = new BASE64Encoder().encode(outs);
			
			DbControl dbctrl = DbControl.getInstance();
			b = dbctrl.WriteClob(InstanceID,content);
		}catch (Exception e){
			WfLog.log(4,"存储UserObject时发生异常");
			e.printStackTrace();

		}
		return b;
	}
	
	/**
	 * getUserObject返回userobject数据，该数据是一个object对象
	 * <BR>------------------------------------<BR>
	 * @param eVO	必须的参数：InstanceID-实例ID。
	 * 				可选参数：无。
	 * @return EVO得到userobject数据，以object对象形式返回
	 * @throws Exception 
	 */
	public EVO getUserObject(EVO eVO) throws Exception{
		// Reads the object stored by setUserObject with ReadBlob and returns it in a new EVO
		// carrying the same InstanceID. Read errors are rethrown.
		long dst = System.currentTimeMillis();		
		EVO obj = new EVO();
		Object uo = null;
		String InstanceID = eVO.getInstanceID();
		obj.setInstanceID(InstanceID);	
		WfLog.log(0,"getUserObject(),InstanceID:"+InstanceID);		
		if(InstanceID == null || InstanceID.equals("") || InstanceID.equals("null")){
			//参数不合法
			
			WfLog.paramException(this,"getUserObject",eVO);
			return obj;	
		}
		DbControl dbctrl = DbControl.getInstance();
		try {
			uo = (Object) dbctrl.ReadBlob(InstanceID);
		}catch (Exception e){
			WfLog.log(4,"转换UserObject格式时发生异常");
			e.printStackTrace();
			uo = null;
			throw e; 
		}
		obj.setUserObject(uo);
		WfLog.log(0,"执行操作：getUserObject(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
		return obj;
	}
	
	
	 /**
	  * Reverses setUserObject22: it Base64-decodes the CLOB and deserialises the object. An empty
	  * CLOB, or any decoding or class error, leaves the user object null without an exception.
	  */
	 public EVO getUserObject22(EVO eVO){
		EVO obj = new EVO();
		Object uo = null;
		String InstanceID = eVO.getInstanceID();
		obj.setInstanceID(InstanceID);	
		WfLog.log(0,"getUserObject(),InstanceID:"+InstanceID);		
		if(InstanceID == null || InstanceID.equals("") || InstanceID.equals("null")){
			WfLog.paramException(this,"getUserObject",eVO);
			return obj;	
		}
		DbControl dbctrl = DbControl.getInstance();	
		try {
			String content = dbctrl.ReadClob(InstanceID);
			if(content!=null && !content.equals("")){
				// The classes of the stored object must be loadable here, or readObject throws and
				// the result is null.
				ByteArrayInputStream byteIn = new ByteArrayInputStream(new BASE64Decoder().decodeBuffer(content));
				ObjectInputStream oIn = new ObjectInputStream(byteIn);
				uo = (Object) oIn.readObject();
				byteIn.close();
				oIn.close();
			}
		}catch (Exception e){
			WfLog.log(4,"转换UserObject格式时发生异常");
			e.printStackTrace();
			uo = null;
		}
		obj.setUserObject(uo);
		return obj;
	}
	
	/**
	 * <BR>------------------------------------<BR>
	 * 获取流程中的所有有效(action节点)节点名称列表
	 * <BR>------------------------------------<BR>
	 * @param eVO 	必须的参数项：InstanceID-实例ID,WFID-流程ID。两个参数都存在，优先根据WFID查询。
	 * @return HashMap 流程中的所有节点名称列表,key-nodeid,value-nodename,如果参数不合法，则返回的结果中只有"WFEND"
	 * 				
	 * @throws Exception 
	 */
	public HashMap getWFNodeList(EVO eVO) throws Exception
	{
		// Maps node id to node name for every action node of a workflow. WFID wins when given;
		// otherwise it is read from the instance row, and a missing row makes the lookup throw.
		// Only nodes with NodeType "A" whose NodeSign is not "VIRTUAL_NODE" are kept, and "WFEND"
		// appears only in the invalid-parameter result.
		long dst = System.currentTimeMillis();
		HashMap hm = new HashMap();
		String InstanceID,WFID;
		InstanceID =  eVO.getInstanceID();
		WFID = eVO.getWFID();
		WfLog.log(0,"获取流程节点列表getWFNodeList(),InstanceID:"+InstanceID+";WFID:"+WFID);
		
		// Fails only when both ids are blank; either one is enough.
		if((InstanceID == null || InstanceID.equals(""))&&(WFID==null || WFID.equals("")))
		{	
			//	参数不合法
			WfLog.paramException(this,"getWFNodeList",eVO);
			hm.put("WFEND","流程结束");
			WfLog.log(0,"执行操作：获取流程节点列表getWFNodeList(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
			return hm;	
		}
		
		DbControl dbctrl = DbControl.getInstance();
		Connection cn = null;
		boolean bClose = true;
		try{
			if(eVO.getConnection()!=null){
				cn = (Connection)eVO.getConnection();
				bClose = false;
			}
			else
				cn = (Connection)dbctrl.getConnection();
			
			if(WFID == null || WFID.equals(""))
			{//如果未传递流程ID，则先查询流程ID
				String SqlStr="select WFID from wf_instance_whole_property where InstanceID='"+InstanceID.replace("'","''")+"'";
				Vector vecData=dbctrl.performQuery(SqlStr,cn);	
				Vector vecRow;			
				vecRow=(Vector)vecData.elementAt(0);
				WFID = (String)vecRow.elementAt(0);
			}
			
			// The workflow definition comes from WFCache, not from the database.
			VO_wf_whole_property wwp =  WFCache.getInstance().getCacheWFObj(WFID);
			
			VO_wf_node_property wnp;
			String NodeType ="";
			//遍历所有节点
			for(int i=0;i<wwp.nodeList.size();i++){
				
				// Node ids come from the workflow's cached nodeList in definition order, but the
				// HashMap result does not keep that order.
				wnp = WFCache.getInstance().getNodeProperty((String)wwp.nodeList.get(i));
																			
				NodeType = wnp.NodeType;
				if(NodeType!=null && NodeType.equals("A") && !"VIRTUAL_NODE".equals(wnp.NodeSign)){
					hm.put(wnp.NodeID,wnp.NodeName);		
				}
				
			}		
		}
		catch (Exception e)
		{
			WfLog.runtimeException(this,"getWFNodeList",  e);
			throw e;
		}
		finally{
			if(cn!=null && bClose){
				try{
					dbctrl.freeConnection(cn);									
				}catch(Exception e){
					WfLog.log(4,"释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		
		WfLog.log(0,"执行操作：获取流程节点列表getWFNodeList(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
		
		return hm;
	}
	
	/**
	 * <BR>------------------------------------<BR>
	 * 获取流程中的已办理节点List,每一个节点的办理人可能有多个 
	 * <BR>------------------------------------<BR>
	 * @param eVO 	必须的参数项：InstanceID-实例ID。
	 * 				可选参数项：NodeID-当前流程节点ID，不传时按实例查询；orgid-当前的组织机构id。
	 * @return 每个list元素为HashMap，key有：nodeid、nodename、currentnodeuserslist、nodeuserslist、userid、username
	 * @throws Exception 
	 */
	public List getWFTreatedNodeList(EVO eVO) throws Exception{
		// Builds one map per distinct node found in wf_node_record, in order of first start time.
		// Each map holds the node's configured handler source, the current node's source, and the
		// ids and names of those who handled the node.
		long dst = System.currentTimeMillis();
		List al = new ArrayList();
		String InstanceID,NodeID,orgid;
		InstanceID = eVO.getInstanceID();
		NodeID = eVO.getNodeID();
		orgid = eVO.getOrgid();
		
		WfLog.log(0,"获取流程已办理节点列表getWFTreatedNodeList(),InstanceID:"+InstanceID+";NodeID:"+NodeID);				
		if(InstanceID == null || InstanceID.equals(""))
		{
			WfLog.paramException(this,"getWFTreatedNodeList",eVO);
			WfLog.log(0,"执行操作：获取流程已办理节点列表getWFTreatedNodeList(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
			return al;	
		}
		
		DbControl dbctrl = DbControl.getInstance();
		Connection cn = null;
		boolean bClose = true;
		try{
			if(eVO.getConnection()!=null){
				cn = (Connection)eVO.getConnection();
				bClose = false;
			}
			else
				cn = (Connection)dbctrl.getConnection();
			
			// Without a NodeID, the first current-node row of the instance supplies one; it only
			// selects the currentnodeuserslist value copied into every entry.
			if(NodeID == null || NodeID.equals(""))
			{
				//如果未传递当前节点ID，则先查询节点ID
				String SqlStr="select NodeID from wf_instance_node_property where InstanceID='"+InstanceID.replace("'","''")+"'";
				Vector vecData=dbctrl.performQuery(SqlStr,cn);	
				Vector vecRow;			
				vecRow=(Vector)vecData.elementAt(0);
				NodeID = (String)vecRow.elementAt(0);									
			}
		
			String currentnodeuserslist = WFCache.getInstance().getNodeProperty(NodeID).NodeUsersList;
			String nodeuserslist;
			OrgClass orgclass = OrgClass.getInstance();
			
			Map hmtmp = new HashMap();//置标志位，节点名称已经添加
			// Records are ordered by start time, so each node's first visit comes first.
			String SqlStr = "select NodeID,NodeName,NodeNumber,CurrentNodeUser from wf_node_record where InstanceID='"+InstanceID.replace("'","''")+"' order by nodestarttime";
			Vector vecData = dbctrl.performQuery(SqlStr,cn);
			Vector vecRow;
			String nodeid;
			for(int i=0;i<vecData.size();i++)
			{
				vecRow = (Vector)vecData.elementAt(i);
				nodeid = (String)vecRow.elementAt(0);
				//同一个节点只添加一次
				if(hmtmp.get(nodeid)!=null)continue;
				// A node is added once, at its first record. The marker is set only at the end, so
				// an entry skipped by the "T." case below can still be added from a later record
				// of the same node.
				Map hm = new HashMap();
				hm.put("nodeid",nodeid);
				hm.put("nodename",vecRow.elementAt(1));
				
				//当前节点的允许处理人列表
				hm.put("currentnodeuserslist",currentnodeuserslist);
				//已办理节点的允许处理人列表
				nodeuserslist = WFCache.getInstance().getNodeProperty(nodeid).NodeUsersList;
				hm.put("nodeuserslist",nodeuserslist);
				
				//当前节点在办理记录中的办理人
				String NodeNumber = (String)vecRow.elementAt(2);
				// NodeNumber null or "1" reads the handler from the record itself.
				if(NodeNumber==null || NodeNumber.equals("1")){
					String userid = (String)vecRow.elementAt(3);
					hm.put("userid",userid);
					if(userid!=null && userid.length()>0){
						// A value starting with "T." skips the node for this record.
						if(userid.startsWith("T.")){
							continue;//岗位分配模式，此处不记录
						}else if(userid.indexOf(";")!=-1){
							String username = "",user = "";
							StringTokenizer st = new StringTokenizer(userid,";");
							while(st.hasMoreElements()){
								user = (String)st.nextElement();		
								username += (";"+orgclass.getNameByID(orgid,"U."+user,cn));
							}
							// Each name is prefixed with ';' and the first is cut here. Example:
							// "u1;u2" gives the name of u1 and the name of u2 joined by ';'.
							username = username.substring(1);
							hm.put("username",username);
						}else{
							hm.put("username",orgclass.getNameByID(orgid,"U."+userid,cn));	
						}
					}
				}
				else{
					// Other NodeNumber values collect the distinct actors from
					// wf_node_action_record, leaving out actions whose name contains "重置当前节点办理人".
					String userid = "";
					String username = "";
					String s,ActionName;
					Vector vr;
					Vector v = dbctrl.performQuery("select distinct TransActor,ActionName from wf_node_action_record where InstanceID='"+InstanceID.replace("'","''")+"' and NodeID='" + nodeid.replace("'","''")+ "'", cn);
					for(int j=0;j < v.size();j++){
						vr = (Vector)v.elementAt(j);
						s = (String)vr.elementAt(0);
						ActionName = (String)vr.elementAt(1);
						if(ActionName==null || ActionName.indexOf("重置当前节点办理人")==-1){
							userid += (";" + s);
							username += (";"+ orgclass.getNameByID(orgid,"U."+s,cn));
						}
					}
					if(userid.length()>0){
						userid = userid.substring(1);
						username = username.substring(1);
					}
					// Ids and names are de-duplicated separately, so two users with the same
					// display name leave one name for two ids.
					userid = StringUtils.delSameElement(userid,";");
					username = StringUtils.delSameElement(username,";");
					hm.put("userid",userid);
					hm.put("username",username);
				}
				
				//标志位
				hmtmp.put(nodeid,"1");
				
				al.add(hm);
			}
		}catch (Exception e){
			WfLog.runtimeException(this,"getWFTreatedNodeList", e);
			throw e;
		}finally{
			if(cn!=null && bClose){
				try{
					dbctrl.freeConnection(cn);
				}catch(Exception e){
					WfLog.log(4,"释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog.log(0,"执行操作：获取流程已办理节点列表getWFTreatedNodeList(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
		return al;
	}

	
  
  /**
   * 更新受理时间和自动签收操作
   * @param vo EVO 主要参数：InstanceID(流程实例ID)、CurrentUserID(操作步骤处理者)、NodeID(流程节点ID，可为空)
   * @throws Exception
   * @return boolean 流程实例号为空时返回false
   */
  public boolean acceptAndAutoSign(EVO vo)throws Exception {
	// Runs when a user opens an instance. It reads the worklist row and, depending on NodeStatus,
	// signs the user in or records the acceptance time. It returns false only for a missing
	// InstanceID; a missing row, a user not in the lists, or a status other than "3" or "0" still
	// returns true with nothing written.
	long dst = System.currentTimeMillis();
	String InstanceID = vo.getInstanceID();
	String CurrentUserID = vo.getCurrentUserID();
    String NodeID = vo.getNodeID();
    WfLog.log(0, "更新受理时间和自动签收操作acceptAndAutoSign() InstanceID:" + InstanceID + " CurrentUserID:"+ CurrentUserID);
    
    if (InstanceID == null || InstanceID.equals("")) {
        WfLog.log(4, "更新受理时间和自动签收操作acceptAndAutoSign()出错，流程实例号为空!~");
        WfLog.log(0, "执行操作：更新受理时间和自动签收操作acceptAndAutoSign(),用时:"+String.valueOf(System.currentTimeMillis()-dst)+"毫秒");
        return false;
    }
    
    DbControl db = DbControl.getInstance();
    Connection cn = null;
    boolean bClose = true;
    try
    {
      if (vo.getConnection() != null ) {
        cn = vo.getConnection();
        bClose = false;
      }else{
        cn = db.getConnection();
        vo.setConnection(cn);
      }

      WfEngine we = WfEngine.getInstance();
      
      String SqlStr = "select NodeID,NodeStatus,CurrentNodeUsers,CurrentNodeUser,NodeAcceptTime from wf_worklist where InstanceID=?";
      String[] sqlParams = new String[]{InstanceID};
      // "-" and "null" count as no node. The first worklist row of the instance then decides, and
      // its NodeID is used for the updates.
      if(NodeID != null && !NodeID.equals("") && !NodeID.equals("-") && !NodeID.equals("null")){
        SqlStr = SqlStr + " and NodeID=?";
        sqlParams = new String[]{InstanceID, NodeID};
      }
      
      Vector vecData = queryRows(SqlStr, sqlParams, cn);
      String nodestatus = null; //节点状态 
      String currentnodeusers = null; //节点待处理者(多个)
      String currentnodeuser = null; //节点已处理者（节点上一次处理者）
      String NodeAcceptTime = null; //节点受理时间
      // Without a row every value stays null and neither branch below runs.
      if (vecData!=null && vecData.size()>0){
       	  Vector vecRow = (Vector)vecData.elementAt(0);
          NodeID = (String)vecRow.elementAt(0);
          nodestatus = (String)vecRow.elementAt(1);
          currentnodeusers = (String)vecRow.elementAt(2);
          currentnodeuser = (String)vecRow.elementAt(3);
          NodeAcceptTime = vecRow.elementAt(4) == null ? null : ((String)vecRow.elementAt(4)).trim();
      }
     
      // 节点为状态"3"时，若系统设置了自动签收功能且待处理者包含CurrentUserID则执行签收操作
      if(nodestatus != null && nodestatus.equals("3")){
        // Status "3": with autoSignIn enabled and the user among CurrentNodeUsers, the engine's
        // instanceSignIn does the sign-in on the same connection.
        if(WfPropertyManager.getInstance().autoSignIn && currentnodeusers != null && StringUtils.isPartOf(currentnodeusers, CurrentUserID, ";")){
          we.instanceSignIn(vo,cn);
        }//if
      }else if(nodestatus != null && nodestatus.equals("0")){
        // Status "0": with autoSignIn, a user listed in CurrentNodeUser becomes the sole
        // CurrentNodeUser "id;", but only in a row with NodeTransactType '1' and IsLastUser '1'.
        if(WfPropertyManager.getInstance().autoSignIn){ //自动签收
          if(currentnodeuser != null && StringUtils.isPartOf(currentnodeuser, CurrentUserID, ";")){
            updateRows("update wf_instance_node_property set CurrentNodeUser=?"
                 +" where InstanceID=? and NodeID=? and NodeTransactType='1' and IsLastUser='1'",
                 new String[]{CurrentUserID + ";", InstanceID, NodeID}, cn);
          }
        }
        //尚未受理时更新受理时间
        if(NodeAcceptTime == null || NodeAcceptTime.equals("-") ){
          // The acceptance time is written once, when it is null or "-", and only for a user
          // listed in CurrentNodeUser. The membership test uses the value read before the auto
          // sign-in update.
          if(currentnodeuser != null && StringUtils.isPartOf(currentnodeuser, CurrentUserID, ";")){
            NodeAcceptTime = DatetimeUtils.getNowDateTimeString();
            updateRows("update wf_instance_node_property set NodeAcceptTime=?"
                    + " where InstanceID=? and NodeID=?",
                    new String[]{NodeAcceptTime, InstanceID, NodeID}, cn);
          }
        }
      }
    
      if (WfPropertyManager.getInstance().autocommit == false && bClose)
      {
        cn.commit();
      }
    }catch(Exception e){
      if (cn != null && bClose){
        try
        {
          if (WfPropertyManager.getInstance().autocommit == false)
          {
            WfLog.log(4,"处理过程异常，开始执行回滚");
            cn.rollback();
          }
          
        }catch(Exception ee){
            WfLog.log(4,"回滚失败,错误信息如下：");
            ee.printStackTrace();
        }
      }
      WfLog.runtimeException(this,"getInstanceInfo",e);
      throw e;
      
    }finally{
      if (cn != null && bClose)
      {
        try
        {
          db.freeConnection(cn);
        }catch(Exception e){
          WfLog.log(4,"释放当前数据库连接时出现异常");
          e.printStackTrace();
        }
      }
    }

    WfLog.log(0, "执行操作：取得实例相关属性getInstanceInfo(),用时:"+String.valueOf(System.currentTimeMillis()-dst)+"毫秒");
    // Reaching this point always means true, whether or not anything was updated.
    return true;
  }
  
  

  /**
   * 取得实例相关属性（参数必须可以唯一确定一个业务流程实例）
   * @param vo EVO 主要参数：InstanceID(流程实例ID)、CurrentUserID(操作步骤处理者)、NodeID(流程节点ID，可为空)、orgid(可为空)
   * @throws Exception
   * @return EVO setSign:0成功 1参数错误 setTip:提示内容 EVO.paramMap 中的参数如下：
   * 1.Key="getWFNodeExtProperties"：当前节点扩展属性（仅待办实例）
   * 2.Key="getNodeFormData"：表单字段值（解析formdata得到的HashMap）
   * 3.Key="getNextNodeList"：下一步可选节点信息
   * 4.Key="getNodeControlFormField"：当前节点可控制的表单字段
   * 5.Key="getNodeControlFormAction"：当前节点可控制的表单动作
   * 6.Key="getWFExtProperties"：流程扩展属性
   */
  public EVO getInstanceInfo(EVO vo) throws Exception{
    // Fills vo with everything a form page needs about one instance. It uses the worklist row when
    // the instance is running, or the wf_instance_end row otherwise, and adds paramMap entries
    // chosen by the getinstanceinfoif setting, the workflow's extended properties and the AppExt
    // getInstanceInfo hook. It returns vo itself.
    long dst = System.currentTimeMillis();
	String InstanceID = vo.getInstanceID();
	String CurrentUserID = vo.getCurrentUserID();
	String WFID = null;
	String NodeID = vo.getNodeID();
	String formid = vo.getFormid();
	String WFSign = vo.getWFSign();
	String orgid = vo.getOrgid();	
    WfLog.log(0, "取得实例相关属性getInstanceInfo(),InstanceID:" + InstanceID + ";CurrentUserID:"+ CurrentUserID+  "; NodeID:"+NodeID);
    
    if (InstanceID == null || InstanceID.equals("")) {
        WfLog.paramException(this,"getInstanceInfo",vo);
        vo.setSign(1);
		vo.setTip("无效的参数");
        WfLog.log(0, "执行操作：取得实例相关属性getInstanceInfo(),用时:"+String.valueOf(System.currentTimeMillis()-dst)+"毫秒");
        return vo;
    }     
      
    DbControl db = DbControl.getInstance();
    Connection cn = null;
    boolean bClose = true;
    try
    {
      if (vo.getConnection() != null ) {
        cn = vo.getConnection();
        bClose = false;
      }else{
        cn = db.getConnection();
        vo.setConnection(cn);
      }
      WfEngine we = WfEngine.getInstance();
      
      // The 38 selected columns are read by position below, 0 WFID through 37 WFPlanEndTime, so
      // the list and the indexes must change together.
      String SqlStr = "select WFID,WFName,WFSign,WFAppID,WFAppName,WFJobName,WFStartTime,AppSign,SPStatus,formdata,PreNodeID," +
          "PreNodeName,NodeID,NodeName,WFStatus,NodeStatus,WFNodeFormID,WFNodeFormFlow,CurrentNodeUsers,CurrentNodeUser," +
          "Author,PreProcessorList,NodeStartTime,NodeAcceptTime,NodePlanEndTime,bDraft,IsProcessed,Orgid,BizSeqno,Sysid," +
          "CustId,CustName,isNextNodeModi,MainInstanceId,MainNodeId,NodeOrgid,AllProcessor,WFPlanEndTime from wf_worklist where InstanceID=?";
      String[] sqlParams = new String[]{InstanceID};
      if(NodeID != null && !NodeID.equals("") && !NodeID.equals("-") && !NodeID.equals("null")){
        SqlStr = SqlStr + " and NodeID=?";
        sqlParams = new String[]{InstanceID, NodeID};
      }
      Vector vecData = queryRows(SqlStr, sqlParams, cn);
      String formdata = ""; 
      String nodestatus = null; //节点状态
      String wfstatus = null; //流程状态
      String currentnodeusers = null; //节点待处理者(多个)
      String currentnodeuser = null; //节点已处理者（节点上一次处理者）
      String NodeAcceptTime = null; //节点受理时间

      // Only the first row is used when no NodeID narrows the query.
      if (vecData!=null && vecData.size()>0){
       	  Vector vecRow = (Vector)vecData.elementAt(0);
       	  WFID =(String)vecRow.elementAt(0);
       	  vo.setWFID(WFID);
       	  vo.setWFName((String)vecRow.elementAt(1)==null?"-":(String)vecRow.elementAt(1));
       	  WFSign = (String)vecRow.elementAt(2);
       	  vo.setWFSign(WFSign);
       	  vo.setAppID((String)vecRow.elementAt(3)); 
       	  vo.setAppName((String)vecRow.elementAt(4)==null?"-":(String)vecRow.elementAt(4));
       	  vo.setJobName((String)vecRow.elementAt(5)==null?"-":(String)vecRow.elementAt(5));
       	  vo.setWFStartTime((String)vecRow.elementAt(6));
       	  vo.setAppSign((String)vecRow.elementAt(7));
       	  vo.setSPStatus((String)vecRow.elementAt(8));
       	  formdata = vecRow.elementAt(9)==null?"":((String)vecRow.elementAt(9)).trim();
          vo.setPreNodeID((String)vecRow.elementAt(10));
          vo.setPreNodeName((String)vecRow.elementAt(11)==null?"-":(String)vecRow.elementAt(11));
          NodeID = (String)vecRow.elementAt(12);
          vo.setNodeID(NodeID);
          vo.setNodeName((String)vecRow.elementAt(13)==null?"-":(String)vecRow.elementAt(13));
          wfstatus = (String)vecRow.elementAt(14);
          vo.setWFStatus(wfstatus);
          nodestatus = (String)vecRow.elementAt(15);
          vo.setNodeStatus(nodestatus);
          formid = (String)vecRow.elementAt(16);
          vo.setFormid(formid);
          vo.setFormflow((String)vecRow.elementAt(17));
          currentnodeusers = (String)vecRow.elementAt(18);
          currentnodeuser = (String)vecRow.elementAt(19);
          vo.setCurrentNodeUser(currentnodeuser);
          vo.setAuthor((String)vecRow.elementAt(20));   
          vo.setPreUser((String)vecRow.elementAt(21));
       	  vo.setNodeStartTime((String)vecRow.elementAt(22)==null?"-":(String)vecRow.elementAt(22));
          NodeAcceptTime = vecRow.elementAt(23)==null?null:((String)vecRow.elementAt(23)).trim();
          vo.setNodePlanEndTime((String)vecRow.elementAt(24) == null ?"-":(String)vecRow.elementAt(24));
          vo.setIsDraft((String)vecRow.elementAt(25));
          vo.setIsProcessed((String)vecRow.elementAt(26));  
          // A caller's orgid takes precedence over the stored one.
          if (orgid == null || orgid.equals("")) {
        	  orgid = (String)vecRow.elementAt(27);
        	  vo.setOrgid(orgid);
          }
          vo.setBizseqno((String)vecRow.get(28));
          vo.setSysid((String)vecRow.get(29));
          vo.setCustID((String)vecRow.get(30));
          vo.setCustName((String)vecRow.get(31));
          vo.setIsNextNodeModi((String)vecRow.get(32));
          vo.setMainInstanceID((String)vecRow.get(33));
          vo.setMainNodeID((String)vecRow.get(34));
          vo.setNodeorgid((String)vecRow.get(35));
          vo.setAllProcessor((String)vecRow.get(36));
	    vo.setWFPlanEndTime((String)vecRow.get(37));
	    
          // Node extended properties are added only for running instances.
          vo.paramMap.put("getWFNodeExtProperties",getWFNodeExtProperties(NodeID)); //获得当前节点扩展属性
      }else{
        //如果在worklist表中查询不到，则在已结束实例表中查找
    	vecData = queryRows("select WFID,WFName,WFSign,WFJobName,WFStartTime,WFAppID,FormID,FormFlow,Orgid,FormData,BizSeqno,Sysid,CustId,CustName,spStatus,MainInstanceId,MainNodeId,WFEndTime,WFPlanEndTime " +
		      " from wf_instance_end where InstanceID=?", new String[]{InstanceID}, cn);
     	// An ended instance is reported with WFStatus "1", NodeName "结束" and NodeStatus "2", and
     	// its node fields and user lists stay unfilled. With no row in either table, WFID stays
     	// null and the remaining steps run with it.
     	if (vecData!=null && vecData.size()>0){
     	  Vector vecRow = (Vector)vecData.elementAt(0);
     	  WFID =(String)vecRow.elementAt(0);
     	  vo.setWFID(WFID);
     	  vo.setWFName((String)vecRow.elementAt(1));
     	  WFSign = (String)vecRow.elementAt(2);
     	  vo.setWFSign(WFSign);
     	  vo.setJobName((String)vecRow.elementAt(3)==null?"-":(String)vecRow.elementAt(3));
          vo.setWFStartTime((String)vecRow.elementAt(4));
          vo.setAppID((String)vecRow.elementAt(5));
          vo.setFormid((String)vecRow.elementAt(6));
          vo.setFormflow((String)vecRow.elementAt(7));
          if (orgid == null || orgid.equals("")) {
        	  orgid = (String)vecRow.elementAt(8);
        	  vo.setOrgid(orgid);
          }
          formdata = vecRow.elementAt(9)==null?"":((String)vecRow.elementAt(9)).trim();
          
          vo.setBizseqno((String)vecRow.get(10));
          vo.setSysid((String)vecRow.get(11));
          vo.setCustID((String)vecRow.get(12));
          vo.setCustName((String)vecRow.get(13));
          vo.setSPStatus(vecRow.elementAt(14) == null ? "" : (String)vecRow.elementAt(14));
          vo.setMainInstanceID(vecRow.elementAt(15) == null ? "" : (String)vecRow.elementAt(15));
          vo.setMainNodeID(vecRow.elementAt(16) == null ? "" : (String)vecRow.elementAt(16));
          vo.setWFEndTime(vecRow.elementAt(17) == null ? "" : (String)vecRow.elementAt(17));
          vo.setWFPlanEndTime(vecRow.elementAt(18) == null ? "" : (String)vecRow.elementAt(18));
          // Setting wfstatus here makes the next-node and form-field entries below take the ended
          // branch.
          wfstatus = "1"; 
          vo.setWFStatus(wfstatus);
          vo.setNodeName("结束");
          vo.setNodeStatus("2");
     	}
      }
      //表单字段值（解析formdata）
      String getinstanceinfoif = WfPropertyManager.getInstance().getinstanceinfoif;
      // getinstanceinfoif is tested with indexOf, so any setting string that contains a key name
      // enables that entry.
      if(getinstanceinfoif.indexOf("getNodeFormData")!=-1){
        HashMap paramMap = StringUtils.convertStrToHashMap(formdata);
        vo.paramMap.put("getNodeFormData",paramMap);
      }
      //流程未结束时：下一步可处理的节点列表
      if(wfstatus!=null && !wfstatus.equals("1")){
        if(getinstanceinfoif.indexOf("getNextNodeList")!=-1){
          // Failures of getNextNodeList are swallowed so that the rest of the information can
          // still be returned; the key is then absent.
          try{ vo.paramMap.put("getNextNodeList",we.getNextNodeList(vo,cn));}catch(Exception e){} //取不到下一步节点时忽略
        }
        //当前节点可控制的表单字段
        if(getinstanceinfoif.indexOf("getNodeControlFormField")!=-1)
        	vo.paramMap.put("getNodeControlFormField",we.getNodeControlFormField(vo,cn));

      }else{
        //流程已结束：返回空的节点列表和表单字段
        if(getinstanceinfoif.indexOf("getNextNodeList")!=-1)
          vo.paramMap.put("getNextNodeList",new EVO());
        if(getinstanceinfoif.indexOf("getNodeControlFormField")!=-1)
        	vo.paramMap.put("getNodeControlFormField",new HashMap());   
     }
      // Form actions are computed for running and ended instances alike.
      if(getinstanceinfoif.indexOf("getNodeControlFormAction")!=-1)
        vo.paramMap.put("getNodeControlFormAction",we.getNodeControlFormAction(vo,cn));

      //流程扩展属性
      vo.paramMap.put("getWFExtProperties",getWFExtProperties(WFID));
      // Sign 0 is set before the hook, so the hook sees a successful result and may still change
      // it.
      vo.setSign(0); 
	  vo.setTip("获取实例相关属性成功");	      
	  //外部扩展应用接口调用
      AppExtFactory.getInstance().getAppExtClass(WFID).getInstanceInfo(vo,null);
 
      // A borrowed connection is committed even though the statements here only read, because the
      // engine calls above ran in the same transaction.
      if (WfPropertyManager.getInstance().autocommit == false && bClose)
      {
        cn.commit();
      }
      
    }catch(Exception e){
      if (cn != null && bClose){
        try
        {
          if (WfPropertyManager.getInstance().autocommit == false)
          {
            WfLog.log(4,"处理过程异常，开始执行回滚");
            cn.rollback();
          }
          
        }catch(Exception ee){
            WfLog.log(4,"回滚失败,错误信息如下：");
            ee.printStackTrace();
        }
      }
      WfLog.runtimeException(this,"getInstanceInfo",e);
      throw e;
      
    } 
    finally {
      if (cn != null && bClose)
      {
        try
        {
          db.freeConnection(cn);
        }catch(Exception e){
          WfLog.log(4,"释放当前数据库连接时出现异常");
          e.printStackTrace();
        }
      }
    }
    
    WfLog.log(0, "执行操作：取得实例相关属性getInstanceInfo(),用时:"+String.valueOf(System.currentTimeMillis()-dst)+"毫秒");
    
    return vo; 
  }
   
  /**
	  * 初始化流程实例的 DocUNID，由 WfEngine 处理
	  * @param vo EVO
	  * @throws Exception
	  * @return EVO
	  */
	 public EVO initializeWFWholeDocUNID(EVO vo)throws Exception{
		 WfEngine we = WfEngine.getInstance();
		 // Straight delegation; the engine call receives no connection from this method.
		 return we.initializeWFWholeDocUNID(vo);
	  }
  
  /**
   * 取得工作流程流向历史
   * @param vo EVO
   * @return Vector 流向历史
   * @throws Exception
   */
  public Vector getWorkFlowHistory(EVO vo)throws Exception {
    WfTrack wt = WfTrack.getInstance();
    // Straight delegation to WfTrack with vo as given.
    return wt.getWorkFlowHistory(vo);
  }
  
  /**
   * 发送邮件
   * @param sender String
   * @param sendto String
   * @param content String
   * @param orgid String
   * @param paramMap Map
   */
  public void sendMail(String sender, String sendto, String content,
                            String orgid, Map paramMap) {
    // Message type "2" is used for mail, and "3" for SMS, the type wfChange also uses; the factory
    // is started and nothing is returned.
    MsgFactory mf = new MsgFactory("2", sender, sendto, content, orgid, paramMap);
    mf.start();
  }
  
  /**
   * 发送短信
   * @param sender String
   * @param sendto String
   * @param content String
   * @param orgid String
   * @param paramMap Map
   */
  public void sendSMS(String sender, String sendto, String content,
					String orgid, Map paramMap) {
	// Same as sendMail with message type "3".
	MsgFactory mf = new MsgFactory("3", sender, sendto, content, orgid,paramMap);
	mf.start();
  }

  /**
   * Row-vector query helper with the SQL first and the connection last. Parameters are bound in
   * order, and resources are closed in finally.
   */
  private Vector queryRows(String sql, String[] params, Connection cn) throws SQLException {
    Vector result = new Vector();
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
          for (int i = 1; i <= cols; i++) {
            row.addElement(rs.getString(i));
          }
          result.addElement(row);
        }
      } finally {
        rs.close();
      }
    } finally {
      ps.close();
    }
    return result;
  }

  /**
   * Returns the affected row count and closes the statement in finally.
   */
  private int updateRows(String sql, String[] params, Connection cn) throws SQLException {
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

/**
 * Client entry points for resetting urgent-treatment deadlines, instance and task sign-in and
 * sign-off, easy workflow creation and hang-up, and lookups of workflow and node extended properties.
 */
	/**
	 * 重置流程过期处理
	 */
	public EVO resetUrgentTreat(EVO vo) throws Exception {
		// Resets the notification time of an instance in wf_main_record. Invalid input returns vo
		// with Sign 1 and no parameter log.
		long dst=System.currentTimeMillis();
		String InstanceID = vo.getInstanceID();
		String WFPlanEndTime=vo.getWFPlanEndTime();
		// The value must be 1 to 19 characters long.
		if (InstanceID == null || InstanceID.equals("") ||
		    WFPlanEndTime==null || WFPlanEndTime.equals("")||WFPlanEndTime.length()>19) {			
			vo.setSign(1);
			vo.setTip("执行当前操作时出现异常，原因是：您传入的参数不合法！");
			WfLog.log(0,"执行操作：重置流程过期处理resetUrgentTreat(),"+
			"用时:"+(System.currentTimeMillis()-dst)+"毫秒");			
			return vo;
		}
		DbControl db = DbControl.getInstance();
		//obtain connection
		Connection cn = null;
		boolean bClose=true;
		try {
			if(vo.getConnection()!=null){
				cn=vo.getConnection();
				bClose=false;
			}else 
				cn = db.getConnection();
			// Fewer than 5 characters is treated as an offset added to now with
			// convertDateTimeString, for example "D3"; longer values are stored as given.
			if(WFPlanEndTime.length()<5){
				//a short value is an offset counted from now
				String nowtime=DatetimeUtils.getNowDateTimeString();
				WFPlanEndTime=DatetimeUtils.convertDateTimeString(nowtime,WFPlanEndTime,"after");								
			}
			Vector vecFields = new Vector(); //设置修改值
			// The time goes into WFNotificationTime, keyed on the instance id with quotes doubled.
			vecFields.addElement(new Field("WFNotificationTime", WFPlanEndTime));
			//执行更新主记录表的值
			db.doUpdate("wf_main_record", vecFields, "InstanceID='"
					+ InstanceID.replace("'", "''") + "'",cn);
			
			vo.setSign(0);
			vo.setTip("重置流程过期处理成功!");
			//process the transaction
			if (!WfPropertyManager.getInstance().autocommit&&bClose){
				cn.commit();
			}
		} catch (Exception e) {
			if (cn != null&&bClose) {
				try {
					if (!WfPropertyManager.getInstance().autocommit){
						WfLog.log(4, "处理过程异常，开始执行回滚");
						cn.rollback();
					}
				} catch (Exception ee) {
					WfLog.log(4, "回滚失败,错误信息如下：");
					ee.printStackTrace();
				}
			}
			vo.setSign(1);
			vo.setTip("重置流程过期处理失败!"+e.toString());
			WfLog.runtimeException(this, "resetUrgentTreat", e);
			throw e;
		} finally {
			if (cn != null&&bClose) {
				try {
					db.freeConnection(cn); //释放连接
				} catch (Exception e) {
					WfLog.log(4, "释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog.log(0,"执行操作：重置流程过期处理resetUrgentTreat(),"+
		"用时:"+(System.currentTimeMillis()-dst)+"毫秒");
		return vo;
	}

	/**
	 * 实例签收
	 */
	public EVO instanceSignIn(EVO vo) throws Exception {
		// Only CurrentUserID is checked here. InstanceID and any other rules are left to
		// WfEngine.instanceSignIn, whose result replaces vo.
		long dst=System.currentTimeMillis();
		String CurrentUserID = vo.getCurrentUserID();
		WfLog.log(0,"实例签收instanceSignIn(),InstanceID:"+vo.getInstanceID()+";CurrentUserID:"+CurrentUserID);
		if (CurrentUserID == null || CurrentUserID.equals("")) {
			vo.setSign(1);
			vo.setTip("执行当前操作时出现异常，原因是：您传入的参数不合法！");
			WfLog.log(0,"执行操作：实例签收instanceSignIn(),"+
			"用时:"+(System.currentTimeMillis()-dst)+"毫秒");			
			return vo;
		}
		DbControl db = DbControl.getInstance();
		WfEngine we = WfEngine.getInstance();
		//obtain connection
		Connection cn = null;
		boolean bClose=true;
		try {
			if(vo.getConnection()!=null){
				cn=vo.getConnection();
				bClose=false;
			}else {
				cn = db.getConnection();
				vo.setConnection(cn);
			}
			// The engine's EVO is returned; a pooled connection was stored on vo before the call.
			vo = we.instanceSignIn(vo,cn);
			//process the transaction
			if (!WfPropertyManager.getInstance().autocommit&&bClose){
				cn.commit();
			}
		} catch (Exception e) {
			if (cn != null&&bClose) {
				try {
					if (!WfPropertyManager.getInstance().autocommit){
						WfLog.log(4, "处理过程异常，开始执行回滚");
						cn.rollback();
					}
				} catch (Exception ee) {
					WfLog.log(4, "回滚失败,错误信息如下：");
					ee.printStackTrace();
				}
			}
			WfLog.runtimeException(this, "instanceSignIn", e);
			throw e;
		} finally {
			if (cn != null&&bClose) {
				try {
					db.freeConnection(cn); //释放连接
				} catch (Exception e) {
					WfLog.log(4, "释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog.log(0,"执行操作：实例签收instanceSignIn(),InstanceID:"+vo.getInstanceID()+";"+
		"用时:"+(System.currentTimeMillis()-dst)+"毫秒");			
		return vo;
	}

	/**
	 * 批量实例签收
	 */
	public List batchInstanceSignIn(List list) throws Exception {
		// Signs in every EVO of the list on one freshly borrowed connection. Connections carried
		// by the entries are not used, and the commit or rollback covers the whole list. Null
		// entries are skipped, and entries missing ids get Sign 1 but stay in the result.
		long dst=System.currentTimeMillis();
		EVO vo = null;
		List al = new ArrayList();
		WfLog.log(0,"批量实例签收batchInstanceSignIn()");
		DbControl db = DbControl.getInstance();
		WfEngine we = WfEngine.getInstance();
		//obtain connection
		Connection cn = null;
		try {
			// The connection is always borrowed here, so this method always owns the transaction.
			cn = db.getConnection();
			for (int i = 0; i < list.size(); i++) {
				vo = (EVO) list.get(i);
				if (vo != null) {
					String InstanceID = vo.getInstanceID();
					String CurrentUserID = vo.getCurrentUserID();
					WfLog.log(0,"处理批量实例签收，当前用户："+CurrentUserID+";实例号："+InstanceID);
					// Each entry needs both InstanceID and CurrentUserID, unlike the single
					// instanceSignIn.
					if (InstanceID == null || CurrentUserID == null || InstanceID.equals("")
							|| CurrentUserID.equals("")) {
						vo.setSign(1);
						vo.setTip("执行当前操作时出现异常，原因是：您传入的参数不合法！");
					} else
					    vo = we.instanceSignIn(vo,cn);
					al.add(vo);
				}
			}

			//process the transaction
			if (!WfPropertyManager.getInstance().autocommit)
				cn.commit();

		} catch (Exception e) {
			if (cn != null) {
				try {
					if (!WfPropertyManager.getInstance().autocommit){
						WfLog.log(4, "处理过程异常，开始执行回滚");
						cn.rollback();
					}
				} catch (Exception ee) {
					WfLog.log(4, "回滚失败,错误信息如下：");
					ee.printStackTrace();
				}
			}
			WfLog.runtimeException(this, "batchInstanceSignIn", e);
			throw e;
		} finally {
			if (cn != null) {
				try {
					db.freeConnection(cn); //释放连接
				} catch (Exception e) {
					WfLog.log(4, "释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog.log(0,"执行操作：批量实例签收batchInstanceSignIn(),"+
		"用时:"+(System.currentTimeMillis()-dst)+"毫秒");
		return al;
	}

	/**
	 * 实例撤销签收
	 */
	public EVO instanceSignOff(EVO vo) throws Exception {
		// Undoes a sign-in through WfEngine.instanceSignOff; both ids are required, and a pooled
		// connection is stored on vo.
		long dst=System.currentTimeMillis();
		String InstanceID = vo.getInstanceID();
		String CurrentUserID = vo.getCurrentUserID();
		WfLog.log(0,"实例撤销签收instanceSignOff(),InstanceID:"+InstanceID+";CurrentUserID:"+CurrentUserID);
		if (InstanceID == null || InstanceID.equals("") || CurrentUserID == null
				|| CurrentUserID.equals("")) {
			vo.setSign(1);
			vo.setTip("执行当前操作时出现异常，原因是：您传入的参数不合法！");
			WfLog.log(0,"执行操作：实例撤销签收instanceSignOff(),"+
			"用时:"+(System.currentTimeMillis()-dst)+"毫秒");			
			return vo;
		}
		DbControl db = DbControl.getInstance();
		WfEngine we = WfEngine.getInstance();
		//obtain connection
		Connection cn = null;
		boolean bClose=true;
		try {
			if(vo.getConnection()!=null){
				cn=vo.getConnection();
				bClose=false;
			}else {
				cn = db.getConnection();
				vo.setConnection(cn);
			}
			vo = we.instanceSignOff(vo,cn);
			//process the transaction
			if (!WfPropertyManager.getInstance().autocommit&&bClose){
				cn.commit();
			}
		} catch (Exception e) {
			if (cn != null&&bClose) {
				try {
					if (!WfPropertyManager.getInstance().autocommit){
						WfLog.log(4, "处理过程异常，开始执行回滚");
						cn.rollback();
					}
				} catch (Exception ee) {
					WfLog.log(4, "回滚失败,错误信息如下：");
					ee.printStackTrace();
				}
			}
			WfLog.runtimeException(this, "instanceSignOff", e);
			throw e;
		} finally {
			if (cn != null&&bClose) {
				try {
					db.freeConnection(cn); //释放连接
				} catch (Exception e) {
					WfLog.log(4, "释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog.log(0,"执行操作：实例撤销签收instanceSignOff(),"+
		"用时:"+(System.currentTimeMillis()-dst)+"毫秒");
		return vo;
	}

	/**
	 * 任务认领
	 */
	public EVO taskSignIn(EVO vo) throws Exception {
		// Claims a task through WfEngine.taskSignIn. Only CurrentUserID is checked here, and a
		// pooled connection is not stored on vo.
		long dst=System.currentTimeMillis();
		String CurrentUserID = vo.getCurrentUserID();
		WfLog.log(0,"任务认领taskSignIn(),InstanceID:"+vo.getInstanceID()+";CurrentUserID:"+CurrentUserID);
		if (CurrentUserID == null || CurrentUserID.equals("")) {
			vo.setSign(1);
			vo.setTip("执行当前操作时出现异常，原因是：您传入的参数不合法！");
			WfLog.log(0,"执行操作：任务认领taskSignIn()失败,"+
			"用时:"+(System.currentTimeMillis()-dst)+"毫秒");			
			return vo;
		}
		DbControl db = DbControl.getInstance();
		WfEngine we = WfEngine.getInstance();
		//obtain connection
		Connection cn = null;
		boolean bClose=true;
		try {
			if(vo.getConnection()!=null){
				cn=vo.getConnection();
				bClose=false;
			}else {
				cn = db.getConnection();
			}
			// The engine receives the connection as an argument; its EVO replaces vo.
			vo = we.taskSignIn(vo,cn);
			//process the transaction
			if (!WfPropertyManager.getInstance().autocommit&&bClose){
				cn.commit();
			}
		} catch (Exception e) {
			if (cn != null&&bClose) {
				try {
					if (!WfPropertyManager.getInstance().autocommit){
						WfLog.log(4, "处理过程异常，开始执行回滚");
						cn.rollback();
					}
				} catch (Exception ee) {
					WfLog.log(4, "回滚失败,错误信息如下：");
					ee.printStackTrace();
				}
			}
			WfLog.runtimeException(this, "taskSignIn", e);
			throw e;
		} finally {
			if (cn != null&&bClose) {
				try {
					db.freeConnection(cn); //释放连接
				} catch (Exception e) {
					WfLog.log(4, "释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog.log(0,"执行操作：任务认领taskSignIn(),InstanceID:"+
				vo.getInstanceID()+";"+"用时:"+
				(System.currentTimeMillis()-dst)+"毫秒");			
		return vo;
	}

	/**
	 * 撤销任务认领
	 */
	public EVO taskSignOff(EVO vo) throws Exception {
		// Undoes a claim through WfEngine.taskSignOff; both ids are required, and a pooled
		// connection is not stored on vo.
		long dst=System.currentTimeMillis();
		String InstanceID = vo.getInstanceID();
		String CurrentUserID = vo.getCurrentUserID();
		WfLog.log(0,"撤销任务认领taskSignOff(),InstanceID:"+InstanceID+";CurrentUserID:"+CurrentUserID);
		if (InstanceID == null || InstanceID.equals("") || CurrentUserID == null
				|| CurrentUserID.equals("")) {
			vo.setSign(1);
			vo.setTip("执行当前操作时出现异常，原因是：您传入的参数不合法！");
			WfLog.log(0,"执行操作：撤销任务认领taskSignOff()失败,"+
			"用时:"+(System.currentTimeMillis()-dst)+"毫秒");			
			return vo;
		}
		DbControl db = DbControl.getInstance();
		WfEngine we = WfEngine.getInstance();
		//obtain connection
		Connection cn = null;
		boolean bClose=true;
		try {
			if(vo.getConnection()!=null){
				cn=vo.getConnection();
				bClose=false;
			}else {
				cn = db.getConnection();
			}
			vo = we.taskSignOff(vo,cn);
			//process the transaction
			if (!WfPropertyManager.getInstance().autocommit&&bClose){
				cn.commit();
			}
		} catch (Exception e) {
			if (cn != null&&bClose) {
				try {
					if (!WfPropertyManager.getInstance().autocommit){
						WfLog.log(4, "处理过程异常，开始执行回滚");
						cn.rollback();
					}
				} catch (Exception ee) {
					WfLog.log(4, "回滚失败,错误信息如下：");
					ee.printStackTrace();
				}
			}
			WfLog.runtimeException(this, "taskSignOff", e);
			throw e;
		} finally {
			if (cn != null&&bClose) {
				try {
					db.freeConnection(cn); //释放连接
				} catch (Exception e) {
					WfLog.log(4, "释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog.log(0,"执行操作：撤销任务认领taskSignOff(),"+
		"用时:"+(System.currentTimeMillis()-dst)+"毫秒");			
		return vo;
	}


	public String createEasyWF(EVO vo) throws Exception{
		// Delegates to WfManager and returns its string result.
		return WfManager.getInstance().createEasyWF(vo);
	}

	public boolean hangupEasyWF(EVO vo) throws Exception{
		// Delegates to WfManager and returns its boolean.
		return WfManager.getInstance().hangupEasyWF(vo);
	}
	/**
	 * obtain the extended properties defined by user
	 * @param wfid
	 * @return Map
	 */
	public Map getWFExtProperties(String wfid) throws Exception{
		// Blank ids give a new empty map; otherwise the cached definition's hmAppExtProperty map
		// is returned.
		if(wfid==null||wfid.equals(""))
			return new HashMap();
		return WFCache.getInstance().getCacheWFObj(wfid).hmAppExtProperty;
	}
	/**
	 * obtain the extended properties defined by user
	 * @param nodeid
	 * @return Map
	 */
	public Map getWFNodeExtProperties(String nodeid) throws Exception{
		// "-", used in this class for a node that is not set, also gives an empty map.
		if(nodeid==null||nodeid.equals("")||nodeid.equals("-"))
			return new HashMap();
		return WFCache.getInstance().getNodeProperty(nodeid).hmAppExtProperty;
	}

	/**
	 * <p>功能描述：重置当前节点办理人</p>
	 * <p>参数: 	
	 * EVO.getInstanceID() ：流程实例号，必录</p>
	 * <p>			EVO.getNodeID() ：当前节点号，必录</p>
	 * <p>			EVO.getCurrentUserID() ：调用方法的当前用户，必录</p>
	 * <p>			EVO.getCurrentNodeUser() ：新的当前节点办理人，必录</p>
	 * <p>			EVO.getCommentVO() ：流程意见</p>
	 * <p>返回：EVO返回对象
	 * EVO.sign:是否成功标致 0=成功  1=失败</p>
	 * <p>			EVO.tip:成功或失败的提示信息</p>
	 */
	public EVO resetCurrentNodeUser(EVO vo) throws Exception{
		// Replaces the handlers of a node with CurrentNodeUser. Instances with IsWFSet "2" also
		// get their node record and wf_node_record updated. The node row then gets the new user
		// lists, with the caller added to AllProcessor and the new user added to AllReadersList.
		long dst =System.currentTimeMillis();
		EVO obj =new EVO();
		DbControl db = DbControl.getInstance();
		WfTrack wt =WfTrack.getInstance();
		String InstanceID=vo.getInstanceID();
		String NodeID=vo.getNodeID();
		String CurrentUserID=vo.getCurrentUserID();
		String CurrentNodeUser=vo.getCurrentNodeUser();
		WfLog.log(0, new StringBuilder("重置当前节点办理人,InstanceID:").append(InstanceID).append(";CurrentUserID:").append(CurrentUserID).append(";NodeID:").append(NodeID).append(";CurrentNodeUser:").append(CurrentNodeUser).toString());
		// Instance, node, caller and new handler are all required.
		if(!(InstanceID==null || NodeID==null || InstanceID.equals("") || NodeID.equals("") ||CurrentNodeUser==null || CurrentNodeUser.equals("") || CurrentUserID==null || CurrentUserID.equals(""))){
			Connection cn = null;
			boolean bClose =true;
			OrgClass orgclass =OrgClass.getInstance();
			try{
				if(vo.getConnection()!=null){
					cn =vo.getConnection();
					bClose =false;
				}else{
					cn = db.getConnection();
					vo.setConnection(cn);
				}
				if(vo.getCommentVO()!=null&&vo.getCommentVO().getCommentContent()!=null)
					WfEngine.getInstance().setComment(vo.getCommentVO(), cn);
				// A missing row for the instance and node makes elementAt(0) throw and rolls back.
				String SqlStr ="select a.IsWFSet,a.WFID,a.WFName,a.WFAppID,a.orgid,b.NodeName,b.AllProcessor,b.AllReadersList,b.CurrentNodeUsers,b.CurrentNodeUser from wf_instance_whole_property a,wf_instance_node_property b where a.InstanceID=b.InstanceID and a.InstanceID='"+InstanceID.replace("'", "''")+"' and b.NodeID='"+NodeID.replace("'", "''")+"'";
				Vector vecData =db.performQuery(SqlStr, cn);
				Vector vecRow=(Vector)vecData.elementAt(0);
				String IsWFSet=(String)vecRow.elementAt(0);
				String wfid =(String)vecRow.elementAt(1);
				vo.setWFID(wfid);
				String WFName=(String)vecRow.elementAt(2);
				String WFAppID=(String)vecRow.elementAt(3);
				String orgid =(String)vecRow.elementAt(4);
				String NodeName =(String)vecRow.elementAt(5);
				obj.setNextNodeName(NodeName);
				vo.setOrgid(orgid);
				// Only IsWFSet "2" touches the node record tables.
				if(IsWFSet.equals("2")){
					EVO votmp =new EVO();
					votmp.setInstanceID(InstanceID);
					votmp.setNodeID(NodeID);
					votmp.setNodeName (NodeName);
					votmp.setNextNodeID(NodeID);
					votmp.setNextNodeName(NodeName);
					votmp.setCurrentUserID(CurrentUserID);
					votmp.setNextNodeUser(CurrentNodeUser);
					votmp.setTip("重置当前节点办理人，文档转交 "+orgclass.getUserNameByUserID(CurrentNodeUser, cn)+" 办理");
					votmp.setOrgid(orgid);
					wt.wfTrackUpdateNodeReord(votmp, cn);

					Vector vecFields=new Vector();
					vecFields.addElement(new Field("CurrentNodeUsers",CurrentNodeUser+";"));
					// In wf_node_record, CurrentNodeUser is stored without a trailing ';', while
					// wf_instance_node_property below gets one on both lists.
					vecFields.addElement(new Field("CurrentNodeUser",CurrentNodeUser));
					db.doUpdate("wf_node_record", vecFields, "InstanceID='"+InstanceID.replace("'", "''")+"' and NodeID='"+NodeID.replace("'", "''")+"'", cn);
				}
				String AllProcessor="";
				if(vecRow.elementAt(6)!=null)
					AllProcessor =((String)vecRow.elementAt(6)).trim();
				// AllProcessor gains the caller, and AllReadersList gains the new handler; only
				// AllProcessor is de-duplicated.
				AllProcessor =AllProcessor+";"+CurrentUserID;
				String AllReadersList=CurrentNodeUser;
				if(vecRow.elementAt(7)!=null)
					AllReadersList=((String)vecRow.elementAt(7)).trim()+";"+CurrentNodeUser;
				Vector vecFields=new Vector();
				vecFields.addElement(new Field("AllProcessor",StringUtils.delSameElement(AllProcessor, ";")+";"));
				vecFields.addElement(new Field("AllReadersList",AllReadersList+";"));
				vecFields.addElement(new Field("CurrentNodeUsers",CurrentNodeUser+";"));
				vecFields.addElement(new Field("CurrentNodeUser",CurrentNodeUser+";"));
				vecFields.addElement(new Field("IsProcessed","1"));
				vecFields.addElement(new Field("IsLastUser","1"));
				db.doUpdate("wf_instance_node_property", vecFields, "InstanceID='"+InstanceID.replace("'", "''")+"' and NodeID='"+NodeID.replace("'", "''")+"'", cn);
				obj.setSign(0);
				obj.setTip("执行重置当前节点办理人resetCurrentNodeUser()操作成功，当前用户："+CurrentUserID+",实例号："+InstanceID+"提交办理人："+CurrentNodeUser+",所属应用："+WFAppID+"");
				WfLog.log(2, new StringBuilder("重置当前节点办理人,调用方法resetCurrentNodeUser(),当前用户：").append(CurrentUserID).append(",实例号：").append(InstanceID).append(",提交办理人：").append(CurrentNodeUser).append(",所属应用：").append(WFAppID).toString());
				if(!WfPropertyManager.getInstance().autocommit && bClose)
					cn.commit();
			}catch(Exception e){
				if(cn!=null && bClose){
					try{
						if(!WfPropertyManager.getInstance().autocommit){
							WfLog.log(4,"处理过程异常，开始执行回滚");
							cn.rollback();
						}
					}catch(Exception ee){
						WfLog.log(4,"回滚失败,错误信息如下：");
						ee.printStackTrace();
					}
				}
				obj.setSign(1);
				obj.setTip("执行当前操作失败，请查看控制台异常信息并与流程管理员取得联系！");
				WfLog.runtimeException(this,"resetCurrentNodeUser",e);
				throw e;
			}finally{
				if(cn!=null && bClose){
					try{
						db.freeConnection(cn);
					}catch (Exception e){
						WfLog.log(4 ,"释放当前数据库连接时出现异常");
						e.printStackTrace();
					}
				}
			}
			WfLog.log(0, new StringBuilder("执行操作：重置当前节点办理人resetCurrentNodeUser()成功,用时:").append(System.currentTimeMillis()-dst).append("毫秒").toString());
		}else{
			WfLog.paramException(this,"resetCurrentNodeUser", vo);
			obj.setSign(1);
			obj.setTip("执行当前操作时出现异常，原因是：您传入的参数不合法！");
			WfLog.log(0, new StringBuilder("执行操作：重置当前节点办理人resetCurrentNodeUser()失败,用时:").append(System.currentTimeMillis()-dst).append("毫秒").toString());
		}
		return obj;
	}
	
	/**
	 * <p>功能描述：获取上一节点办理人</p>
	 * <p>参数: 	
	 * EVO.getInstanceID() ：流程实例号，必录</p>
	 * <p>			EVO.getNodeID() ：节点标识，必录</p>
	 * <p>返回：传入的EVO对象
	 * EVO.getUserID():上一节点办理人</p>
	 * <p>			EVO.sign:是否成功标致 0=成功  1=失败</p>
	 * <p>			EVO.tip:成功或失败的提示信息</p>
	 * <p>动作：根据实例号和节点号，从节点记录中获取上一节点的办理人信息</p>
	 */
	public EVO getPreNodeUser(EVO vo) throws Exception{
		// Reads PreProcessorList from the first wf_node_record row of the node into vo's UserID.
		// No row still gives Sign 0 and leaves UserID as passed in.
		long dst =System.currentTimeMillis();
		DbControl db = DbControl.getInstance();
		String InstanceID=vo.getInstanceID();
		String NodeID=vo.getNodeID();
		WfLog.log(0, new StringBuilder("获取上一节点办理人,InstanceID:").append(InstanceID).append(";NodeID:").append(NodeID).toString());
		if(!(InstanceID==null || NodeID==null || InstanceID.equals("") || NodeID.equals(""))){
			Connection cn = null;
			boolean bClose =true;
			OrgClass.getInstance();
			try{
				if(vo.getConnection()!=null){
					cn =vo.getConnection();
					bClose =false;
				}else{
					cn = db.getConnection();
				}
				// Read-only, so there is no commit or rollback; a borrowed connection is freed in
				// finally.
				String SqlStr ="select PreProcessorList from wf_node_record where InstanceID='"+InstanceID.replace("'", "''")+"' and NodeID='"+NodeID.replace("'", "''")+"'";
				Vector vecData =db.performQuery(SqlStr, cn);
				if(vecData!=null && vecData.size()>0){
					Vector vecRow=(Vector)vecData.elementAt(0);
					vo.setUserID((String)vecRow.elementAt(0));
				}
				vo.setSign(0);
				vo.setTip("获取上一节点办理人getPreNodeUser()操作成功");
			}catch(Exception e){
				vo.setSign(1);
				vo.setTip("执行当前操作失败，请查看控制台异常信息并与流程管理员取得联系！");
				WfLog.runtimeException(this,"getPreNodeUser",e);
				throw e;
			}finally{
				if(cn!=null && bClose){
					try{
						db.freeConnection(cn);
					}catch (Exception e){
						WfLog.log(4 ,"释放当前数据库连接时出现异常");
						e.printStackTrace();
					}
				}
			}
			WfLog.log(0, new StringBuilder("执行操作：获取上一节点办理人getPreNodeUser()成功,用时:").append(System.currentTimeMillis()-dst).append("毫秒").toString());
		}else{
			WfLog.paramException(this,"getPreNodeUser", vo);
			vo.setSign(1);
			vo.setTip("执行当前操作时出现异常，原因是：您传入的参数不合法！");
			WfLog.log(0, new StringBuilder("执行操作：获取上一节点办理人getPreNodeUser()失败,用时:").append(System.currentTimeMillis()-dst).append("毫秒").toString());
		}
		return vo;
	}
	
	
	/**
	 * <p>功能描述：重置业务流水号</p>
	 * <p>参数: 	
	 * EVO.getInstanceID() ：实例号，必录</p>
	 * <p>			EVO.getCurrentUserID() ：调用方法的当前用户，必录</p>
	 * <p>			EVO.getBizseqno() ：业务流水号，必录</p>
	 * <p>			EVO.getCustID() ：客户号</p>
	 * <p>			EVO.getCustName() ：客户名称</p>
	 * <p>返回：EVO返回对象
	 * EVO.sign:是否成功标致 0=成功  1=失败</p>
	 * <p>			EVO.tip:成功或失败的提示信息</p>
	 */
	public EVO resetBizseqno(EVO vo) throws Exception{
		// Builds one UPDATE of wf_instance_whole_property: bizseqno always, custID and custName
		// only when non-empty, each with quotes doubled. Example: bizseqno B1 and custID C1 give
		// "set bizseqno='B1',custID='C1' where InstanceID=...".
		long dst =System.currentTimeMillis();
		EVO obj =new EVO();
		DbControl db = DbControl.getInstance();
		String InstanceID=vo.getInstanceID();
		String CurrentUserID=vo.getCurrentUserID();
		String bizseqno=vo.getBizseqno();
		WfLog.log(0, new StringBuilder("重置业务流水号,InstanceID:").append(InstanceID).append(";CurrentUserID=").append(CurrentUserID).append(";bizseqno:").append(bizseqno).toString());
		if(!(InstanceID==null || InstanceID.equals("") || bizseqno==null || bizseqno.equals("") || CurrentUserID==null || CurrentUserID.equals(""))){
			Connection cn = null;
			boolean bClose =true;
			try{
				if(vo.getConnection()!=null){
					cn =vo.getConnection();
					bClose =false;
				}else{
					cn = db.getConnection();
				}
				String sql ="update wf_instance_whole_property set bizseqno='"+bizseqno.replace("'", "''")+"'";
				if(vo.getCustID()!=null&& vo.getCustID().length()>0){
					sql+=",custID='"+vo.getCustID().replace("'", "''")+"'";
				}
				if(vo.getCustName()!=null&&vo.getCustName().length()>0){
					sql+=",custName='"+vo.getCustName().replace("'", "''")+"'";
				}
				sql+=" where InstanceID='"+InstanceID.replace("'", "''")+"'";
				// performSql runs the assembled statement on the chosen connection.
				db.performSql(sql, cn);
				obj.setSign(0);
				obj.setTip("执行重置业务流水号resetBizseqno()操作成功，当前用户："+CurrentUserID+",实例号："+InstanceID+"业务流水号："+bizseqno);
				WfLog.log(2, new StringBuilder("重置业务流水号,调用方法resetBizseqno(),当前用户：").append(CurrentUserID).append(",实例号：").append(InstanceID).append(",业务流水号：").append(bizseqno).toString());
				if(!WfPropertyManager.getInstance().autocommit && bClose)
					cn.commit();
			}catch(Exception e){
				if(cn!=null && bClose){
					try{
						if(!WfPropertyManager.getInstance().autocommit){
							WfLog.log(4,"处理过程异常，开始执行回滚");
							cn.rollback();
						}
					}catch(Exception ee){
						WfLog.log(4,"回滚失败,错误信息如下：");
						ee.printStackTrace();
					}
				}
				obj.setSign(1);
				obj.setTip("执行当前操作失败，请查看控制台异常信息并与流程管理员取得联系！");
				WfLog.runtimeException(this,"resetBizseqno",e);
				throw e;
			}finally{
				if(cn!=null && bClose){
					try{
						db.freeConnection(cn);
					}catch (Exception e){
						WfLog.log(4 ,"释放当前数据库连接时出现异常");
						e.printStackTrace();
					}
				}
			}
			WfLog.log(0, new StringBuilder("执行操作：重置业务流水号resetBizseqno()成功,用时:").append(System.currentTimeMillis()-dst).append("毫秒").toString());
		}else{
			WfLog.paramException(this,"resetBizseqno", vo);
			obj.setSign(1);
			obj.setTip("执行当前操作时出现异常，原因是：您传入的参数不合法！");
			WfLog.log(0, new StringBuilder("执行操作：重置业务流水号resetBizseqno()失败,用时:").append(System.currentTimeMillis()-dst).append("毫秒").toString());
		}
		return obj;
	}

/**
 * Workflow client: looks up the workflow sign for an organisation and business
 * type, and runs gather (joint handling) operations against the database
 * connection.
 */
	/**
	 * 转义SQL字符串常量中的单引号
	 */
	private static String quoteSqlValue(String value) {
		// Doubles single quotes for use inside a SQL literal; null stays null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 *根据参与人所属机构号和业务品种获取对应的流程标识，本机构没有配置时逐级向上级机构查找
	 * 
	 *@param evo
	 *            公共的流程参数VO：请输入机构号orgid和业务品种appid
	 *@return evo :
	 *            流程参数VO，执行成功则sign为0且wfsign字段有值，否则sign为1
	 *@throws Exception
	 */
	public EVO getWFSignByAppID(EVO evo) throws Exception {
		// Finds the workflow sign linked to an organisation and business type in wf_orgWFLink,
		// walking up the organisation tree when the organisation has no link.
		long dst = System.currentTimeMillis();
		DbControl control = DbControl.getInstance();
		String orgid = evo.getOrgid();
		
		String appid = evo.getAppID();
		String suporgid=null;
		WfLog.log(0,
				"由机构号、流程类型和流程子类型获取对应的流程标识,orgid:"
						+ orgid + ";appid=" + appid+";exv19="+evo.getExv19());
		if (orgid == null || orgid.equals("") || appid == null
				|| appid.equals("")) {
			WfLog.paramException(this, "getWFSignByAppID",evo);
			evo.setSign(1);
			evo
					.setTip("执行当前操作时出现异常，原因是：您传入的参数不合法！");
			WfLog
					.log(0,
							"执行操作：由机构号、流程类型和流程子类型获取对应的流程标识getWFSignByAppID()失败,"
									+ "用时:"
									+ (System.currentTimeMillis() - dst)
									+ "毫秒");
			return evo;
		}
		Connection cn = null;
		boolean bClose = true;
		try {
			if (evo.getConnection() != null) {
				cn = evo.getConnection();
				bClose = false;
			} else {
				cn = control.getConnection();
			}
            // The business type must exist in wf_orgWFLink at all; otherwise Sign 1 is returned
            // before any organisation is searched.
            Vector vecData = control.performQuery("select * from wf_orgWFLink where appid='"+quoteSqlValue(appid)+"'", cn);
            if(vecData==null||vecData.size()==0){
            	WfLog.log(0,
    					"由机构号、流程类型和流程子类型获取对应的流程标识失败，找不到该流程标识对应的记录");
    			evo.setSign(1);
    			evo
    					.setTip("由机构号、流程类型和流程子类型获取对应的流程标识失败，找不到该流程标识对应的记录");
    			return evo;
            }
            // Optional subtype filters: exv10 maps to subtype1, exv19 to subtype2 and exv32 to
            // subtype3, each added only when non-empty.
            String subtype="";
            if(evo.getExv10()!=null&&evo.getExv10().length()>0){
            	subtype+=" and subtype1='"+quoteSqlValue(evo.getExv10())+"'";
            }
            if(evo.getExv19()!=null&&evo.getExv19().length()>0){
            	subtype+=" and subtype2='"+quoteSqlValue(evo.getExv19())+"'";
            }
            if(evo.getExv32()!=null&&evo.getExv32().length()>0){
            	subtype+=" and subtype3='"+quoteSqlValue(evo.getExv32())+"'";
            }
            // Search order at each organisation: a row matching all given subtypes, then the
            // default row whose three subtypes are null. Example: the own organisation has
            // neither, and its parent has the default row, so the parent's sign is used.
            vecData = control.performQuery(
					"select wfsign,wfname from wf_orgWFLink where orgid='"
							+ quoteSqlValue(orgid) + "' and appid='" + quoteSqlValue(appid) + "'"+subtype, cn);
            if (vecData == null || vecData.size() == 0) {
            	vecData = control.performQuery(
    					"select wfsign,wfname from wf_orgWFLink where orgid='"
    							+ quoteSqlValue(orgid) + "' and appid='" + quoteSqlValue(appid) + "' and subtype1 is null and subtype2 is null and subtype3 is null", cn);
            }
			if(vecData == null || vecData.size()<=0){
				// The loop ends when a row is found (suporgid then holds that ancestor) or when
				// getParentOrg returns null (suporgid becomes null).
				OrgModel om = OrgFactory.getInstance().getOrgClass().getParentOrg(orgid, cn);
				if(om!=null)
					suporgid = om.getOrgid();
				while(suporgid!=null){
					vecData = control.performQuery(
							"select wfsign,wfname from wf_orgWFLink where orgid='"
									+ quoteSqlValue(suporgid) + "' and appid='" + quoteSqlValue(appid) + "'"+subtype, cn);
					if (vecData == null || vecData.size() == 0) {
						vecData = control.performQuery(
		    					"select wfsign,wfname from wf_orgWFLink where orgid='"
		    							+ quoteSqlValue(suporgid) + "' and appid='" + quoteSqlValue(appid) + "' and subtype1 is null and subtype2 is null and subtype3 is null", cn);
					}
					if(vecData == null || vecData.size()<=0){
						om = OrgFactory.getInstance().getOrgClass().getParentOrg(suporgid, cn);
						if(om!=null)
							suporgid = om.getOrgid();
						else
							suporgid = null;
					}else{
						Vector vecRow = (Vector) vecData.elementAt(0);
						evo.setWFSign(((String) vecRow.elementAt(0)));
						evo.setWFName((String) vecRow.elementAt(1));
						break;
					}
				}
				
			} else {
				Vector vecRow = (Vector) vecData.elementAt(0);
				evo.setWFSign(((String) vecRow.elementAt(0)));
				evo.setWFName((String) vecRow.elementAt(1));
			}
			
			// Success is judged by evo's WFSign after the search.
			if (evo.getWFSign() == null || evo.getWFSign().length()==0 ) {
				evo.setSign(1);
				evo.setTip("执行由机构号、业务品种获取对应的流程标识getWFSignByAppID()操作失败，该流程类型没有配置缺省的机构流程关联记录");
				WfLog.log(2,
						"执行由机构号、业务品种获取对应的流程标识getWFSignByAppID()操作失败，该流程类型没有配置缺省的机构流程关联记录");
			} else {
				evo.setSign(0);
				// The tip names the organisation that supplied the sign: the ancestor when the
				// walk found it, otherwise the original orgid.
				evo.setTip("执行由机构号、业务品种获取对应的流程标识getWFSignByAppID()操作成功，实际orgid："+(suporgid==null?orgid:(suporgid+",流程标识："+evo.getWFSign())));
				WfLog.log(2,
						"执行由机构号、业务品种获取对应的流程标识getWFSignByAppID()操作成功，实际orgid："+(suporgid==null?orgid:(suporgid+",流程标识："+evo.getWFSign())));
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
			evo.setSign(1);
			evo
					.setTip("执行当前操作失败，请查看控制台异常信息并与流程管理员取得联系！");
			WfLog.runtimeException(this, "getWFSignByAppID", e);
			throw e;
		} finally {
			if (cn != null && bClose) {
				try {
					control.freeConnection(cn);
				} catch (Exception e) {
					WfLog.log(4, "释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog
		.log(0,
				"执行操作：由机构号、业务品种获取对应的流程标识getWFSignByAppID()成功,"
						+ "用时:"
						+ (System.currentTimeMillis() - dst)
						+ "毫秒");
		return evo;
	}

	/**
	 * 初始化会办
	 * 
	 * @param vGather
	 *            会办参数
	 * @return vGather:执行成功标志，0-成功，1-失败
	 * @throws Exception
	 */
	public GatherVO initializeGather(GatherVO vGather) throws Exception {
		// Starts a joint-handling (gather) task through WfGatherEngine. Only when it reports Sign
		// 0 does it write an action record via wfTrackNodeRecord on the same connection, so both
		// commit or roll back together.
		long dst = System.currentTimeMillis();
		DbControl control = null;
		Connection cn = null;
		control = DbControl.getInstance();
		WfGatherEngine gatherEngine = WfGatherEngine.getInstance();
		boolean bClose = true;
		try {
			if (vGather.getConnection() != null) {
				cn = vGather.getConnection();
				bClose = false;
			} else {
				cn = control.getConnection();
				vGather.setConnection(cn);
			}

			vGather = gatherEngine.initializeGather(vGather, cn);
			if (vGather.getSign() == 0) {
				// A failed start (Sign not 0) writes no action record, and the commit check still
				// runs.
				this.wfTrackNodeRecord(vGather, cn);
			}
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
			WfLog.runtimeException(this, "initializeGather", e);
			throw e;
		} finally {
			if (cn != null && bClose) {
				try {
					control.freeConnection(cn);
				} catch (Exception e) {
					WfLog.log(4, "释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog
		.log(0,
				"执行操作：发起新会办，提交工作任务initializeGather(),会办发起人："
						+ vGather.getGatherStartUserID() + ";"
						+ "会办参与人："+vGather.getAllProcessorName()
						+ ",用时:"
						+ (System.currentTimeMillis() - dst)
						+ "毫秒");
		return vGather;
	}
	/**
	 * 该方法提交会办给汇总人
	 * 
	 * @param vGather
	 *            会办参数
	 * @return
	 * @throws Exception
	 *            执行失败则抛出异常
	 */
	public GatherVO wfCompleteGather(GatherVO vGather) throws Exception {
		// Delegates submission of gather work to WfGatherEngine.wfCompleteGather under the usual
		// connection and commit rules.
		long dst = System.currentTimeMillis();
		DbControl control = null;
		WfGatherEngine gatherEngine;
		Connection cn = null;
		control = DbControl.getInstance();
		gatherEngine = WfGatherEngine.getInstance();
		boolean bClose = true;
		try {

			if (vGather.getConnection() != null) {
				cn = vGather.getConnection();
				bClose = false;
			} else {
				cn = control.getConnection();
				vGather.setConnection(cn);
			}

			// The engine's GatherVO replaces vGather and is returned.
			vGather = gatherEngine.wfCompleteGather(vGather, cn);
			if (!WfPropertyManager.getInstance().autocommit && bClose) {
				cn.commit();

			}

		} catch (Exception e) {
			if (cn != null && bClose) {
				try {
					if (!WfPropertyManager.getInstance().autocommit ) {
						WfLog.log(4, "处理过程异常，开始执行回滚");
						cn.rollback();
					}
				} catch (Exception ee) {
					WfLog.log(4, "回滚失败,错误信息如下：");
					ee.printStackTrace();
				}
			}
			WfLog.runtimeException(this, "wfCompleteGather", e);
			throw e;
		} finally {
			if (cn != null && bClose) {
				try {
					control.freeConnection(cn);
				} catch (Exception e) {
					WfLog.log(4, "释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog
		.log(0,
				"执行操作：提交会办给汇总人wfCompleteGather(),会办汇总人："
						+ vGather.getGatherEndUserID() + ";"
						+ "会办参与人："+vGather.getCurrentGatherProcessors()
						+ "用时:"
						+ (System.currentTimeMillis() - dst)
						+ "毫秒");
		return vGather;
	}
	/**
	 * 结束会办
	 * 
	 * @param vGather
	 *            会办参数
	 * @return vGather:执行成功标志及会办任务其他更新信息
	 * @throws Exception
	 *             执行失败则抛出异常
	 */
	public GatherVO wfFinishGatherJob(GatherVO vGather) throws Exception {
		// Delegates closing a gather to WfGatherEngine.wfFinishGather; failures roll back a
		// borrowed connection and are rethrown.
		long dst = System.currentTimeMillis();
		DbControl control = null;
		WfGatherEngine gatherEngine;
		Connection cn = null;
		control = DbControl.getInstance();
		gatherEngine = WfGatherEngine.getInstance();
		boolean bClose = true;
		try {
			if (vGather.getConnection() != null) {
				cn = vGather.getConnection();
				bClose = false;
			} else {
				cn = control.getConnection();
				vGather.setConnection(cn);
			}

			vGather = gatherEngine.wfFinishGather(vGather, cn);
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
			WfLog.runtimeException(this, "wfFinishGatherJob", e);
			throw e;
		} finally {
			if (cn != null && bClose) {
				try {
					control.freeConnection(cn);
				} catch (Exception e) {
					WfLog.log(4, "释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog
		.log(0,
				"执行操作：结束会办wfFinishGatherJob()完成，"
						+ "用时:"
						+ (System.currentTimeMillis() - dst)
						+ "毫秒");
		return vGather;

	}
	/**
	 * 取会办实例信息
	 * 
	 * @param vGather
	 *            会办参数
	 * @return 带有会办实例信息的会办参数，执行失败则抛出异常
	 * @throws Exception
	 */
	public GatherVO getGatherInstanceInfo(GatherVO vGather) throws Exception {
		// Reads gather instance data through WfGatherEngine. A borrowed connection is committed
		// like the writing operations.
		long dst = System.currentTimeMillis();
		DbControl control = null;
		WfGatherEngine gatherEngine;
		Connection cn = null;
		control = DbControl.getInstance();
		gatherEngine = WfGatherEngine.getInstance();
		boolean bClose = true;
		try {
			if (vGather.getConnection() != null) {
				cn = vGather.getConnection();
				bClose = false;
			} else {
				cn = control.getConnection();
				vGather.setConnection(cn);
			}
			vGather = gatherEngine.getGatherInstanceInfo(vGather, cn);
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
			WfLog.runtimeException(this, "getGatherInstanceInfo", e);
			throw e;
		} finally {
			if (cn != null && bClose) {
				try {
					control.freeConnection(cn);
				} catch (Exception e) {
					WfLog.log(4, "释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog
		.log(0,
				"执行操作：获取会办实例getGatherInstanceInfo()完成，"
						+ "用时:"
						+ (System.currentTimeMillis() - dst)
						+ "毫秒");
		return vGather;
	}

	/**
	 * 获取会办痕迹列表
	 * 
	 * @param vGather
	 *            会办参数
	 * @return 会办痕迹列表，执行失败则抛出异常
	 * @throws Exception
	 */
	public Vector<GatherActionVO> getGatherActions(GatherVO vGather)
			throws Exception {
		// Returns the engine's list of gather actions; it stays null only when an exception is
		// thrown, and that exception is rethrown.
		long dst = System.currentTimeMillis();
		DbControl control = null;
		Connection cn = null;
		control = DbControl.getInstance();
		WfGatherEngine gatherEngine = WfGatherEngine.getInstance();
		Vector<GatherActionVO> retVec = null;
		boolean bClose = true;
		try {
			if (vGather.getConnection() != null) {
				cn = vGather.getConnection();
				bClose = false;
			} else {
				cn = control.getConnection();
				vGather.setConnection(cn);
			}

			retVec = gatherEngine.getGatherActions(vGather, cn);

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
			WfLog.runtimeException(this, "getGatherActions", e);
			throw e;
		} finally {
			if (cn != null && bClose) {
				try {
					control.freeConnection(cn);
				} catch (Exception e) {
					WfLog.log(4, "释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog
		.log(0,
				"执行操作：获取会办痕迹getGatherActions()完成，"
						+ "用时:"
						+ (System.currentTimeMillis() - dst)
						+ "毫秒");
		return retVec;
	}

    /**
     * 根据指定的GatherVO对象中的信息判断会办是否可以结束
     * 
     * @param gvo
     *            传入相关参数封装在 GatherVO 对象中 如 主实例号、主节点、主流程号等
     * @return GatherVO 判断结果封装在返回的 GatherVO 对象中
     * @throws Exception
     */
    public GatherVO wfCheckIsFinishGather(GatherVO gvo) throws Exception {
        // Asks WfGatherEngine whether the gather may end; the answer travels back in the returned
        // GatherVO.
        long dst = System.currentTimeMillis();
        DbControl db = DbControl.getInstance();
        WfGatherEngine we = WfGatherEngine.getInstance();
        Connection cn = null;
        boolean bClose = true;

        try {
            if (gvo.getConnection() != null) {
                cn = gvo.getConnection();
                bClose = false;
            } else {
                cn = db.getConnection();
                gvo.setConnection(cn);
            }
            gvo = we.wfCheckIsFinishGather(gvo, cn);
            if (!WfPropertyManager.getInstance().autocommit && bClose)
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
            WfLog.runtimeException(this, "wfCheckIsFinishGather", e);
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

        WfLog.log(0, "执行操作：判断是否可以结束会办wfCheckIsFinishGather()完成，用时:" + (System.currentTimeMillis() - dst) + "毫秒");
        return gvo;
    }

    /**
     * 根据 GatherVO 对象中的信息重置会办参与人
     * 
     * @param gvo
     *            传入相关参数封装在 GatherVO 对象中 如 主实例号、主节点、主流程号等
     * @return GatherVO 重置后的结果封装在返回的 GatherVO 对象中
     * @throws Exception
     */
    public GatherVO wfResetProcessor(GatherVO gvo) throws Exception {
        // Delegates resetting gather participants to WfGatherEngine, and logs the resulting
        // participant list.
        long dst = System.currentTimeMillis();
        DbControl db = DbControl.getInstance();
        WfGatherEngine we = WfGatherEngine.getInstance();
        Connection cn = null;
        boolean bClose = true;

        try {
            if (gvo.getConnection() != null) {
                cn = gvo.getConnection();
                bClose = false;
            } else {
                cn = db.getConnection();
                gvo.setConnection(cn);
            }
            gvo = we.wfResetProcessor(gvo, cn);
            if (!WfPropertyManager.getInstance().autocommit && bClose)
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
            WfLog.runtimeException(this, "wfResetProcessor", e);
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

        WfLog.log(0, "执行操作：重置会办参与人wfResetProcessor()完成，重置后会办参与人："
                + gvo.getAllProcessor() + "用时:" + (System.currentTimeMillis() - dst) + "毫秒");
        return gvo;
    }

    /**
     * 根据 GatherVO 对象中的信息变更会办
     * 
     * @param gvo
     *            传入相关参数封装在 GatherVO 对象中 如 主实例号、主节点、主流程号等
     * @return GatherVO 变更后的结果封装在返回的 GatherVO 对象中
     * @throws Exception
     */
    public GatherVO wfChangeGather(GatherVO gvo) throws Exception {
        // Delegates changing a gather to WfGatherEngine; unlike the other gather calls, no timing
        // log is written.
        System.currentTimeMillis();
        DbControl db = DbControl.getInstance();
        WfGatherEngine we = WfGatherEngine.getInstance();
        Connection cn = null;
        boolean bClose = true;

        try {
            if (gvo.getConnection() != null) {
                cn = gvo.getConnection();
                bClose = false;
            } else {
                cn = db.getConnection();
                gvo.setConnection(cn);
            }
            gvo = we.wfChangeGather(gvo, cn);
            if (!WfPropertyManager.getInstance().autocommit && bClose)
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
            WfLog.runtimeException(this, "wfChangeGather", e);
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

        return gvo;
    }

    /**
     * 记录发起会办或发起子流程时的节点操作痕迹：谁在什么时候办理了什么
     */
    private boolean wfTrackNodeRecord(Object obj, Connection cn) throws Exception {
        // Inserts one wf_node_action_record row for either a GatherVO (gather started) or an EVO
        // (sub-flow started); any other object type inserts nothing and still returns true. The
        // role of the current node record is looked up first, and no record makes elementAt(0)
        // throw.
        DbControl db = DbControl.getInstance();
        Vector<Field> vecFields = new Vector<Field>();
        OrgClass orgClass = OrgClass.getInstance();
        OrgIF oif = OrgFactory.getInstance().getOrgClass();
        try {
            if (obj instanceof GatherVO) {
                GatherVO vo = (GatherVO) obj;
                String actionName = orgClass.getUserNameByUserID(vo.getGatherStartUserID(), cn) + " 于 "
                        + DatetimeUtils.getNowDateTimeString() + " 发起会办，会办参与人:" + vo.getAllProcessorName();
                // ActionName is capped at 300 characters: a longer text keeps its first 295 and
                // gets "...", so 320 characters become 298.
                if (actionName.length() > 300) {
                    actionName = actionName.substring(0, 295) + "...";
                }

                // 根据实例号和节点号查找当前角色
                String strSql = "select roleid from wf_node_record where instanceid='"
                        + String.valueOf(vo.getMainInstanceID()).replace("'", "''")
                        + "' and nodeid='" + String.valueOf(vo.getMainNodeID()).replace("'", "''") + "' ";
                // Reads the role of the main node's record; a missing record throws to the caller.
                Vector vec = db.performQuery(strSql, cn);
                Vector rowVec = (Vector) vec.elementAt(0);
                String roleid = (String) rowVec.elementAt(0);

                // Each row gets a fresh UNID as its key.
                vecFields.addElement(new Field("NodeActionID", (new UNIDProducer()).getUNID()));
                vecFields.addElement(new Field("InstanceID", vo.getMainInstanceID()));
                vecFields.addElement(new Field("NodeID", vo.getMainNodeID()));
                vecFields.addElement(new Field("NodeName", vo.getMainNodeName()));
                vecFields.addElement(new Field("TransActor", vo.getGatherStartUserID()));
                vecFields.addElement(new Field("TransActorName", orgClass.getUserNameByUserID(vo.getGatherStartUserID(), cn)));
                vecFields.addElement(new Field("ActTime", DatetimeUtils.getNowDateTimeString()));
                vecFields.addElement(new Field("ActionName", actionName));
                vecFields.addElement(new Field("NextNodeID", "hb_gather"));
                vecFields.addElement(new Field("NextNodeName", "发起会办-" + vo.getInstanceID()));
                vecFields.addElement(new Field("SendTo", vo.getAllProcessor()));
                vecFields.addElement(new Field("orgid", oif.getOrgIdByUser(vo.getGatherStartUserID(), cn)));
                String SendToName = orgClass.getUserNameByUserID(vo.getAllProcessor(), cn);
                // SendToName is capped the same way at 200 characters: 195 characters plus "...".
                vecFields.addElement(new Field("SendToName",
                        (SendToName.length() > 200) ? (SendToName.substring(0, 195) + "...") : SendToName));

                vecFields.addElement(new Field("roleid", roleid));
                // An empty roleid gives an empty role name. A roleid starting with "T." is named
                // "项目池"; otherwise the organisation component supplies the role's name.
                vecFields.addElement(new Field("rolename", (roleid == null || roleid.length() == 0) ? "" : (roleid
                        .substring(0, 2).equals("T.") ? "项目池" : oif.getRoleModel(null, roleid, cn).getRolename())));

                db.doInsert("wf_node_action_record", vecFields, cn);
            } else if (obj instanceof EVO) {
                // The sub-flow branch reads the workflow and node names from WFCache by vo's WFID
                // and NodeID.
                EVO vo = (EVO) obj;
                String wfid = vo.getWFID();
                VO_wf_whole_property wp = WFCache.getInstance().getCacheWFObj(wfid);
                VO_wf_node_property np = WFCache.getInstance().getNodeProperty(vo.getNodeID());
                String actionName = orgClass.getUserNameByUserID(vo.getCurrentUserID(), cn) + " 于 "
                        + DatetimeUtils.getNowDateTimeString() + " 发起子流程:" + wp.WFName + "，流程ID：" + wfid;
                if (actionName.length() > 300) {
                    actionName = actionName.substring(0, 295) + "...";
                }
                // 根据实例号和节点号查找当前角色
                String strSql = "select roleid from wf_node_record where instanceid='"
                        + String.valueOf(vo.getInstanceID()).replace("'", "''")
                        + "' and nodeid='" + String.valueOf(vo.getNodeID()).replace("'", "''") + "' ";
                Vector vec = db.performQuery(strSql, cn);
                Vector rowVec = (Vector) vec.elementAt(0);
                String roleid = (String) rowVec.elementAt(0);

                vecFields.addElement(new Field("NodeActionID", (new UNIDProducer()).getUNID()));
                vecFields.addElement(new Field("InstanceID", vo.getInstanceID()));
                vecFields.addElement(new Field("NodeID", vo.getNodeID()));
                vecFields.addElement(new Field("NodeName", np.NodeName));
                vecFields.addElement(new Field("TransActor", vo.getCurrentUserID()));
                vecFields.addElement(new Field("TransActorName", orgClass.getUserNameByUserID(vo.getCurrentUserID(), cn)));
                vecFields.addElement(new Field("ActTime", DatetimeUtils.getNowDateTimeString()));
                vecFields.addElement(new Field("ActionName", actionName));
                vecFields.addElement(new Field("NextNodeID", "sub_wfFlow"));
                // NextNodeName includes vo's exs, which asynSubFlowSetSubmit sets to the new
                // sub-flow instance id.
                vecFields.addElement(new Field("NextNodeName", "发起子流程-" + vo.getExs()));
                vecFields.addElement(new Field("SendTo", ""));
                // The organisation comes from vo rather than from the user lookup used in the
                // gather branch.
                vecFields.addElement(new Field("orgid", vo.getOrgid()));

                vecFields.addElement(new Field("roleid", roleid));
                vecFields.addElement(new Field("rolename", (roleid == null || roleid.length() == 0) ? "" : (roleid
                        .substring(0, 2).equals("T.") ? "项目池" : oif.getRoleModel(null, roleid, cn).getRolename())));
                db.doInsert("wf_node_action_record", vecFields, cn);
            }
            return true;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * 获取会办实例状态
     * 
     * @param gvo
     *            传入相关参数封装在 GatherVO 对象中 如 主实例号、主节点、主流程号等
     * @return String 会办状态
     * @throws Exception
     */
    public String getGatherStatus(GatherVO gvo) throws Exception {
        // Returns the status string from WfGatherEngine.getGatherStatus. A borrowed connection is
        // committed or rolled back like the other gather calls.
        System.currentTimeMillis();
        DbControl db = DbControl.getInstance();
        WfGatherEngine we = WfGatherEngine.getInstance();
        Connection cn = null;
        boolean bClose = true;
        String retStr = null;
        try {
            if (gvo.getConnection() != null) {
                cn = gvo.getConnection();
                bClose = false;
            } else {
                cn = db.getConnection();
                gvo.setConnection(cn);
            }
            retStr = we.getGatherStatus(gvo, cn);
            if (!WfPropertyManager.getInstance().autocommit && bClose)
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
            WfLog.runtimeException(this, "getGatherStatus", e);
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

        return retStr;
    }

    /**
     * 根据传入的userList 到节点操作痕迹表中查找这些用户的角色信息
     * 
     * @param instanceid
     *            :主实例号
     * @param nodeid
     *            ：节点号
     * @param userList
     *            ：需要查看的用户，以;隔开 如user0;user1;user3
     * @param cn
     *            :数据库连接，如果是传入的连接则不关闭，否则本方法自己关闭
     * @return Map:键为角色id（ROLEID），值为角色名（ROLENAME）
     * @throws Exception
     */
    private Map getRoleByUserNode(String instanceid, String nodeid, String userList, Connection cn) throws Exception {
        // Collects the roles that the given users used when acting on a node, from
        // wf_node_action_record. Users are matched exactly against the ';'-split list, and empty
        // role ids are dropped. The LinkedHashMap keeps each role at its first occurrence, which
        // is the order in which callers join them.
        DbControl db = DbControl.getInstance();
        boolean isClosed = false;
        Map retMap = new LinkedHashMap();
        Vector vecData = new Vector();

        try {
            // With no connection passed, one is opened and later closed with close() in finally
            // rather than returned with freeConnection; a passed connection is left alone.
            if (cn == null) {
                cn = db.getConnection();
                isClosed = true;
            }

            // Missing ids return an empty map after a log entry, and an empty user list returns an
            // empty map silently.
            if (instanceid == null || instanceid.length() <= 0 || nodeid == null || nodeid.length() <= 0) {
                WfLog.log(4, "根据用户ID到节点操作痕迹表中查找角色时出错，流程实例号、节点号为空");
                return retMap;
            }

            if (userList == null || userList.length() <= 0) {
                return retMap;
            }

            // Example: "u0;u1" splits into u0 and u1; a trailing ';' adds no empty entry because
            // split drops trailing empty strings.
            String[] ids = userList.split(";");

            String strSql = "select TransActor,RoleID,RoleName from wf_node_action_record where instanceid='"
                    + instanceid.replace("'", "''") + "' and nodeid='" + nodeid.replace("'", "''") + "'";
            // performQuery2 returns one map per row, and its keys are read in upper case
            // (TRANSACTOR, ROLEID, ROLENAME).
            vecData = db.performQuery2(strSql, cn);
            for (int i = 0; i < vecData.size(); i++) {
                Map mapRow = (Map) vecData.elementAt(i);
                String userid = (String) mapRow.get("TRANSACTOR");
                for (int j = 0; j < ids.length; j++) {
                    if (ids[j] != null && ids[j].equals(userid)) {
                        String roleID = (String) mapRow.get("ROLEID");
                        String roleName = (String) mapRow.get("ROLENAME");
                        // A role already present keeps its first position; a later put only
                        // replaces its name.
                        if (roleID != null && roleID.length() != 0) {
                            retMap.put(roleID, roleName);
                        }
                    }
                }
            }
        } catch (Exception e) {
            WfLog.log(4, "根据用户ID到节点操作痕迹表中查找角色时出错", e);
            throw e;
        } finally {
            if (cn != null && isClosed) {
                cn.close();
            }
        }
        return retMap;
    }

    /**
     * 根据主流程实例号及子流程标识检查子流程信息的方法
     * 
     * @param evo
     *            封装在evo对象中要检查子流程的主实例号，要检查的子流程标识wfsign
     * @return boolean true：存在满足条件的子流程 false：不存在满足条件的子流程
     * @throws Exception
     */
    public boolean checkExistSubFlow(EVO evo) throws Exception {
        // Returns true when the main instance has at least one non-draft sub-instance with the
        // given sign whose wfstatus is '0' or '5'. The strings "null" and "" count as missing and
        // give false with a log entry.
        boolean result = false;
        String mainInstanceid = evo.getMainInstanceID();
        String subwfsign = evo.getWFSign();

        if (mainInstanceid == null || mainInstanceid.equals("null") || mainInstanceid.equals("")
                || subwfsign == null || subwfsign.equals("null") || subwfsign.equals("")) {
            WfLog.log(4, "根据主流程实例号及子流程标识检查子流程信息出错，主流程实例号或子流程标识为空！");
            return result;
        }

        Connection connection = null;
        DbControl db = DbControl.getInstance();
        boolean isClosed = false;

        try {
            // A connection from evo is used and left open; otherwise one is opened and closed in
            // finally.
            connection = evo.getConnection();
            if (connection == null) {
                connection = db.getConnection();
                isClosed = true;
            }

            // Both values are quoted literals with doubled quotes.
            String sqlStr = "SELECT instanceid FROM wf_instance_whole_property WHERE MainInstanceID = '"
                    + mainInstanceid.replace("'", "''") + "' and bDraft='0' and (wfstatus='0' or wfstatus='5') "
                    + "and wfsign='" + subwfsign.replace("'", "''") + "'";
            Vector vecData = db.performQuery(sqlStr, connection);
            if (vecData != null && vecData.size() > 0) {
                result = true;
            }
        } catch (Exception e) {
            WfLog.log(4, "根据主流程实例号及子流程标识检查子流程信息出错！", e);
            throw e;
        } finally {
            if (connection != null && isClosed) {
                connection.close();
            }
        }
        return result;
    }

	/**
	 * 查询意见
	 */
	public Vector<CommentExtVO> getCommentExts(CommentExtVO cvo, Connection cn)
			throws Exception {
		// Returns the extended comments of an instance that userID may see, as CommentExtVO
		// objects. A passed connection is left open; otherwise one is borrowed and freed.
		String InstanceID = cvo.getInstanceID();
		String userID = cvo.getUserID();
		String bizSeqno = cvo.getBizseqno();
		String superCommid = cvo.getSuperCommid();// 父意见id
		String SqlStr = "";
		Vector vecResult = new Vector(); // 返回结果集标准的vector
		DbControl db = DbControl.getInstance();
		boolean bClose = false;
		try {
			WfLog.log(2, "查询意见,调用方法getCommentExts()，实例号："
					+ InstanceID + "当前用户：" + userID);
			if (cn == null) {
				cn = db.getConnection();
				bClose = true;
			}
			// An instance no longer in wf_instance_whole_property is read from the tables with the
			// suffix END, here wf_comment_extEND.
			String endSign = "";
			SqlStr = "select bizseqno from wf_instance_whole_property where InstanceID=?";
			Vector vecData = queryRows(SqlStr, cn, InstanceID);
			if (vecData.size() == 0) {
				endSign = "END";
			}
			Vector<String> params = new Vector<String>();
			// Users listed in the mapWFAdmin setting, or every user when "${ALL}" is listed, see
			// all levels. Others see only comments whose level does not exceed the highest
			// NodeLevel of the nodes they handled. Example: a user who handled nodes of levels 1
			// and 3 sees levels up to 3.
			if ((WfPropertyManager.getInstance().mapWFAdmin.get(userID) == null)
					&& (WfPropertyManager.getInstance().mapWFAdmin
							.get("${ALL}") == null)) {
				// 普通人取每一条意见时，先计算其意见级别，然后再查具体的意见
				int commentLevel = getUserCommentLevel(InstanceID, userID, cn);
				// commentLevel is an int computed here, so concatenating it adds no caller text to
				// the SQL.
				SqlStr = "select * from wf_comment_ext" + endSign
						+ " where InstanceID=?"
						+ " and commentLevel<=" + commentLevel;
				params.addElement(InstanceID);
			} else {
				SqlStr = "select * from wf_comment_ext" + endSign
						+ " where InstanceID=?";
				params.addElement(InstanceID);
			}

			// The optional filters add their own bound parameters in the same order as their '?'
			// marks.
			if (bizSeqno != null && bizSeqno.length() > 0) {
				SqlStr += " and bizseqno=?";
				params.addElement(bizSeqno);
			}
			// Replies to one parent comment come oldest first; the top-level listing comes newest
			// first.
			if (superCommid != null && superCommid.length() > 0) {
				SqlStr += " and superCommid=?";
				params.addElement(superCommid);
				SqlStr += " order by commentTime asc";
			} else {
				SqlStr += " order by commentTime desc";
			}
			vecData = queryRows(SqlStr, cn,
					params.toArray(new String[params.size()]));
			boolean isReaders = false;
			String commentType = "";
			for (int i = 0; i < vecData.size(); i++) {
				Map<String, String> mapRow = (Map) vecData.elementAt(i);
				commentType = mapRow.get("COMMENTTYPE") == null ? ""
						: (String) mapRow.get("COMMENTTYPE");
				// Comment type "2" is shown only to its author or to users in its ';'-separated
				// COMMENTREADERS list.
				if (commentType.equals("2")) {
					isReaders = false;
					if (((String) mapRow.get("USERID")).equals(userID)) {
						isReaders = true;
					} else {
						String cr = (String) mapRow.get("COMMENTREADERS");
						if ((cr != null)
								&& (StringUtils.isPartOf(cr, userID, ";"))) {
							isReaders = true;
						}
					}

					if (!isReaders) {
						continue;
					}
				}
				CommentExtVO obj = new CommentExtVO();

				obj.setCommentID((String) mapRow.get("COMMENTID"));
				obj.setNodeID((String) mapRow.get("NODEID"));
				obj.setNodeName((String) mapRow.get("NODENAME"));
				obj.setUserID((String) mapRow.get("USERID"));
				obj.setUserName((String) mapRow.get("USERNAME"));
				obj.setAppendRole((String) mapRow.get("APPENDROLE"));
				obj.setCommentTime((String) mapRow.get("COMMENTTIME"));
				// COMMENTLEVEL must be numeric; a null or non-numeric value makes parseInt throw.
				obj.setCommentLevel(Integer.parseInt(
						(String) mapRow.get("COMMENTLEVEL")));
				obj.setOrgID((String) mapRow.get("ORGID"));
				obj.setBizseqno((String) mapRow.get("BIZSEQNO"));
				obj.setSuperCommid((String) mapRow.get("SUPERCOMMID"));
				obj.setCommentSign((String) mapRow.get("COMMENTSIGN"));
				obj.setCommentContent((String) mapRow.get("COMMENTCONTENT"));
				obj.setCommentType((String) mapRow.get("COMMENTTYPE"));
				obj.setCommentReaders((String) mapRow.get("COMMENTREADERS"));
				obj.setVa((String) mapRow.get("VA"));
				obj.setVb((String) mapRow.get("VB"));
				obj.setVc((String) mapRow.get("VC"));
				obj.setVd((String) mapRow.get("VD"));
				obj.setVe((String) mapRow.get("VE"));
				obj.setVf((String) mapRow.get("VF"));
				obj.setVg((String) mapRow.get("VG"));
				obj.setVh((String) mapRow.get("VH"));
				obj.setVi((String) mapRow.get("VI"));
				obj.setVj((String) mapRow.get("VJ"));
				obj.setVk((String) mapRow.get("VK"));
				obj.setVl((String) mapRow.get("VL"));
				obj.setVm((String) mapRow.get("VM"));
				obj.setVn((String) mapRow.get("VN"));
				obj.setVo((String) mapRow.get("VO"));
				obj.setVp((String) mapRow.get("VP"));
				obj.setVq((String) mapRow.get("VQ"));
				obj.setVr((String) mapRow.get("VR"));
				obj.setVs((String) mapRow.get("VS"));
				obj.setVt((String) mapRow.get("VT"));
				obj.setVu((String) mapRow.get("VU"));
				obj.setVv((String) mapRow.get("VV"));
				obj.setVw((String) mapRow.get("VW"));
				obj.setVx((String) mapRow.get("VX"));
				obj.setVy((String) mapRow.get("VY"));
				obj.setVz((String) mapRow.get("VZ"));

				vecResult.addElement(obj);
			}
			return vecResult;
		} catch (Exception e) {
			WfLog.runtimeException(this, "getCommentExts", e);
			throw e;
		} finally {
			if ((cn != null) && (bClose)) {
				try {
					db.freeConnection(cn);
				} catch (Exception e) {
					WfLog.log(4, "释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 提交意见
	 * @param isCommit 是否提交事务
	 * @return 意见id
	 */
	public String setCommentExts(CommentExtVO cvo, Connection cn, boolean isCommit)
			throws Exception {
		// Inserts one row into wf_comment_ext and returns its id, generating one when none was
		// supplied. The node's cached definition supplies the node name and default level.
		String InstanceID = cvo.getInstanceID();
		String userID = cvo.getUserID();
		String NodeID = cvo.getNodeID();
		String orgid = cvo.getOrgID();
		String bizseqno = cvo.getBizseqno();
		String superCommid = cvo.getSuperCommid();
		String commentID = cvo.getCommentID();

		boolean bClose = false;
		DbControl db = DbControl.getInstance();
		try {
			WfLog.log(2, "填写意见提交,调用方法setCommentExts()，实例号："
					+ InstanceID + "当前用户：" + userID);
			if (cn == null) {
				cn = db.getConnection();
				bClose = true;
			}
			VO_wf_node_property wnp = WFCache.getInstance().getNodeProperty(
					NodeID);
			// A negative level means none was given, and the node's NodeLevel is used instead.
			int sl = cvo.getCommentLevel();
			if (sl < 0) {
				sl = wnp.NodeLevel;
			}
			// A blank user name is looked up from the user id, and a blank time becomes now.
			String userName = cvo.getUserName();
			if ((userName == null) || (userName.equals(""))) {
				userName = OrgClass.getInstance().getUserNameByUserID(userID,
						cn);
			}
			String commentTime = cvo.getCommentTime();
			if ((commentTime == null) || (commentTime.equals(""))) {
				commentTime = DatetimeUtils.getNowDateTimeString();
			}
			// A new UNID is generated only when no id was supplied.
			if ((commentID == null) || (commentID.length() == 0)) {
				commentID = new UNIDProducer().getUNID();
			}

			Vector<Field> vecFields = new Vector();
			vecFields.addElement(new Field("commentID", commentID));
			vecFields.addElement(new Field("InstanceID", InstanceID));
			vecFields.addElement(new Field("NodeID", NodeID));
			vecFields.addElement(new Field("NodeName", wnp.NodeName));

			vecFields.addElement(new Field("userID", userID));
			vecFields.addElement(new Field("userName", userName));
			vecFields.addElement(new Field("commentTime", commentTime));
			vecFields.addElement(new Field("commentLevel", String.valueOf(sl)));
			vecFields.addElement(new Field("orgid", orgid));
			vecFields.addElement(new Field("bizseqno", bizseqno == null ? ""
					: bizseqno));
			vecFields.addElement(new Field("superCommid", superCommid == null ? ""
					: superCommid));
			vecFields.addElement(new Field("commentSign", cvo.getCommentSign() == null ? ""
					: cvo.getCommentSign()));
			vecFields.addElement(new Field("commentContent", cvo.getCommentContent() == null ? ""
					: cvo.getCommentContent()));
			vecFields.addElement(new Field("commentType", cvo.getCommentType() == null ? ""
					: cvo.getCommentType()));
			vecFields.addElement(new Field("commentReaders", cvo.getCommentReaders() == null ? ""
					: cvo.getCommentReaders()));
			// 取当前节点的角色，记入appendRole
			String strSql = "select roleid from wf_node_record where instanceid=? and nodeid=? ";
			// appendRole is taken from the first node record's roleid; with no record the column
			// is left out of the insert.
			Vector<Map<String, String>> vec = queryRows(strSql, cn, cvo.getInstanceID(), cvo.getNodeID());
			if(vec.size()>0){
				Map<String, String> rowMap = vec.elementAt(0);
				String roleid = rowMap.get("ROLEID");
				vecFields.addElement(new Field("appendRole", (roleid !=null && roleid.length()>0 )?roleid: ""));
			}

			// 记录扩展字段值
			createCommentExtVAZ(cvo, vecFields);

			db.doInsert("wf_comment_ext", vecFields, cn);
			// isCommit alone decides the commit, even for a connection the caller passed in.
			// Rollback on error, however, happens only for a connection opened here.
			if ((!WfPropertyManager.getInstance().autocommit) && isCommit) {
				cn.commit();
			}
			return commentID;
		} catch (Exception e) {            
			if ((cn != null) && (bClose)) {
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

			WfLog.runtimeException(this, "setCommentExts", e);
			throw e;
		} finally {
			if ((cn != null) && (bClose)) {
				try {
					db.freeConnection(cn);
				} catch (Exception e) {
					WfLog.log(4, "释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 通过流程实例id和用户id取该用户的意见级别（其处理过的节点中的最高级别）
	 */
	private int getUserCommentLevel(String instanceID,
			String userID, Connection cn) throws Exception {
		// Returns the highest NodeLevel among the nodes where the user is recorded as handler, or
		// 0 when there are none or when ids are missing. Ended instances are searched in
		// wf_node_recordEND.
		if ((instanceID == null) || (instanceID.equals(""))
				|| (userID == null) || (userID.equals(""))) {
			return 0;
		}
		String SqlStr = "";
		DbControl db = DbControl.getInstance();
		try {
			String endSign = "";
			SqlStr = "select bizseqno from wf_instance_whole_property where InstanceID=?";
			Vector vecData = queryRows(SqlStr, cn, instanceID);
			if (vecData.size() == 0) {
				endSign = "END";
			}
			int commentLevel = 0;
			// The patterns match the user only as a whole ';'-terminated entry, at the start or
			// after a ';', so "u1" is found in "u0;u1;u2;" but not in "xu1;", and a list entry
			// without its trailing ';' is not matched. LIKE wildcards in the id are escaped with '!'.
			String likeUser = userID.replace("!", "!!").replace("%", "!%").replace("_", "!_");
			String userPattern = likeUser + ";%";
			String userPatternMid = "%;" + likeUser + ";%";
			SqlStr = "select NodeID from wf_node_record"
					+ endSign
					+ " where InstanceID=?"
					+ " and (CurrentNodeUser=?"
					+ " or CurrentNodeUsers like ? escape '!' or CurrentNodeUsers like ? escape '!') order by NodeStartTime desc";
			vecData = queryRows(SqlStr, cn, instanceID, userID, userPattern, userPatternMid);
			// Without any record, the instance's current node row is searched instead, matching
			// the user only as a list entry in either column.
			if (vecData.size() == 0) {
				SqlStr = "select NodeID from wf_instance_node_property where InstanceID=?"
						+ " and (CurrentNodeUser like ? escape '!' or CurrentNodeUser like ? escape '!'"
						+ " or CurrentNodeUsers like ? escape '!' or CurrentNodeUsers like ? escape '!') order by NodeStartTime desc";				
				vecData = queryRows(SqlStr, cn, instanceID, userPattern, userPatternMid, userPattern, userPatternMid);
			}
			for (int i = 0; i < vecData.size(); i++) {
				Map<String, String> mapRow = (Map) vecData.elementAt(i);
				String NodeID = (String) mapRow.get("NODEID");
				VO_wf_node_property wnp = WFCache.getInstance()
						.getNodeProperty(NodeID);
				if (wnp != null) {
					// Levels are compared as ints, and nodes missing from the cache are skipped.
					// Example: levels 2, 1 and 3 give 3.
					commentLevel = commentLevel < wnp.NodeLevel ? wnp.NodeLevel
							: commentLevel;
				}
			}
			return commentLevel;
		} catch (Exception e) {
			WfLog.log(4, "getUserCommentLevel,取" + userID
					+ "的意见级别出错:", e);
			throw e;
		}
	}
	
	/**
	 * 创建CommentVA-Z字段
	 */
	private Vector<Field> createCommentExtVAZ(CommentExtVO vo, Vector<Field> vecFields) throws Exception{
		// Adds a field for each extension value va to vz that is non-empty, so unset extension
		// columns are left out of the insert; the same vector is returned.
		try {
			if (vo.getVa() != null && vo.getVa().length()>0)
				vecFields.add(new Field("va",vo.getVa()));
			if (vo.getVb() != null && vo.getVb().length()>0)
				vecFields.add(new Field("vb",vo.getVb()));
			if (vo.getVc() != null && vo.getVc().length()>0)
				vecFields.add(new Field("vc",vo.getVc()));
			if (vo.getVd() != null && vo.getVd().length()>0)
				vecFields.add(new Field("vd",vo.getVd()));
			if (vo.getVe() != null && vo.getVe().length()>0)
				vecFields.add(new Field("ve",vo.getVe()));
			if (vo.getVf() != null && vo.getVf().length()>0)
				vecFields.add(new Field("vf",vo.getVf()));
			if (vo.getVg() != null && vo.getVg().length()>0)
				vecFields.add(new Field("vg",vo.getVg()));
			if (vo.getVh() != null && vo.getVh().length()>0)
				vecFields.add(new Field("vh",vo.getVh()));
			if (vo.getVi() != null && vo.getVi().length()>0)
				vecFields.add(new Field("vi",vo.getVi()));
			if (vo.getVj() != null && vo.getVj().length()>0)
				vecFields.add(new Field("vj",vo.getVj()));
			if (vo.getVk() != null && vo.getVk().length()>0)
				vecFields.add(new Field("vk",vo.getVk()));
			if (vo.getVl() != null && vo.getVl().length()>0)
				vecFields.add(new Field("vl",vo.getVl()));
			if (vo.getVm() != null && vo.getVm().length()>0)
				vecFields.add(new Field("vm",vo.getVm()));
			if (vo.getVn() != null && vo.getVn().length()>0)
				vecFields.add(new Field("vn",vo.getVn()));
			if (vo.getVo() != null && vo.getVo().length()>0)
				vecFields.add(new Field("vo",vo.getVo()));
			if (vo.getVp() != null && vo.getVp().length()>0)
				vecFields.add(new Field("vp",vo.getVp()));
			if (vo.getVq() != null && vo.getVq().length()>0)
				vecFields.add(new Field("vq",vo.getVq()));
			if (vo.getVr() != null && vo.getVr().length()>0)
				vecFields.add(new Field("vr",vo.getVr()));
			if (vo.getVs() != null && vo.getVs().length()>0)
				vecFields.add(new Field("vs",vo.getVs()));
			if (vo.getVt() != null && vo.getVt().length()>0)
				vecFields.add(new Field("vt",vo.getVt()));
			if (vo.getVu() != null && vo.getVu().length()>0)
				vecFields.add(new Field("vu",vo.getVu()));
			if (vo.getVv() != null && vo.getVv().length()>0)
				vecFields.add(new Field("vv",vo.getVv()));
			if (vo.getVw() != null && vo.getVw().length()>0)
				vecFields.add(new Field("vw",vo.getVw()));
			if (vo.getVx() != null && vo.getVx().length()>0)
				vecFields.add(new Field("vx",vo.getVx()));
			if (vo.getVy() != null && vo.getVy().length()>0)
				vecFields.add(new Field("vy",vo.getVy()));
			if (vo.getVz() != null && vo.getVz().length()>0)
				vecFields.add(new Field("vz",vo.getVz()));
		} catch (Exception e) {
			WfLog.runtimeException(this, "setComment", e);
			throw e;
		}
		return vecFields;
	}

	/**
	 * Returns each row as a map from upper-cased column label to string value, binding the varargs
	 * as strings in order.
	 */
	private Vector<Map<String, String>> queryRows(String sql, Connection cn,
			String... params) throws SQLException {
		Vector<Map<String, String>> rows = new Vector<Map<String, String>>();
		PreparedStatement ps = cn.prepareStatement(sql);
		try {
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			ResultSet rs = ps.executeQuery();
			try {
				ResultSetMetaData md = rs.getMetaData();
				int count = md.getColumnCount();
				while (rs.next()) {
					Map<String, String> row = new HashMap<String, String>();
					for (int c = 1; c <= count; c++) {
						// Locale.ENGLISH keeps the upper-casing independent of the default locale,
						// so keys such as ROLEID and NODEID match the lookups in this class.
						row.put(md.getColumnLabel(c).toUpperCase(Locale.ENGLISH),
								rs.getString(c));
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
}
