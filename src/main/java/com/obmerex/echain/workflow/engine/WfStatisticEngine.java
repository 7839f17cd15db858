/*
 * Counts workflow activity for reports by reading the worklist, ended-instance, whole-property and
 * main-record tables and folding each result set into maps in Java. Every public method takes one
 * EVO as its whole input: filters such as WFID, WFSign, AppID, Formid, Orgid and Sysid, a time
 * window, a status selector and optional field names are read from it, and the same object may
 * carry the connection to use. The class has no fields, so no state is shared between calls and
 * the methods can run in any order. Results are maps or lists of maps whose values are count
 * strings, nested one level for the two-key statistics and fixed-key for the bucket and duration
 * reports. Where a window is given, a row stays only when DatetimeUtils.isTimeOver holds for both
 * bounds, and StringUtils.convertStrToHashMap turns the formdata column into a field map for the
 * form-based statistics.
 */
package com.obmerex.echain.workflow.engine;

import com.obmerex.echain.db.DbControl;
import com.obmerex.echain.log.WfLog;
import com.obmerex.echain.util.DatetimeUtils;
import com.obmerex.echain.util.StringUtils;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Statistics over the workflow tables; every method only runs queries. Each builds its SQL by
 * concatenation with sqlEscape-quoted values. Each uses the EVO's connection when one is set, and
 * otherwise borrows one from DbControl and frees it in finally. Counts are kept as decimal
 * strings, and failures are logged rather than thrown, so the caller gets whatever had been
 * counted when the failure happened.
 */
public class WfStatisticEngine {
	// 统计个人待办任务
	public HashMap StatUserTodo(EVO vo) {
		// The start instant is kept only to report the elapsed milliseconds in the closing log
		// line; it plays no part in the counting.
		long dst = System.currentTimeMillis();
		// Keyed by workflow name, with the count as a decimal string. A workflow with no matching
		// row gets no key at all, so callers must treat a missing key as zero.
		HashMap hm = new HashMap();
		// The user ID is read once and used only in Java, so in this method it never enters the
		// SQL text.
		String CurrentUserID = vo.getCurrentUserID();
		WfLog.log(0, "个人待办任务统计"
				+ "StatUserTodo()" + ",CurrentUserID:"
				+ CurrentUserID);
		// Declared before the try so the SQL can be assembled inside it, where a failure while
		// fetching the connection is also caught and logged.
		String SqlStr = "";
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		// Starts true so a pooled connection is freed afterwards; it turns false only when the EVO
		// supplies its own connection.
		boolean bClose = true;
		try {
			// Only rows with WFStatus 0 or 5 that are either not drafts or already processed are
			// read. The user test runs in Java afterwards, so every such row is fetched.
			SqlStr = "select WFName,CurrentNodeUser from wf_worklist where (WFStatus='0' or WFStatus='5') and (bDraft='0' or IsProcessed='1')";
			// A connection handed in through the EVO belongs to the caller and is never freed
			// here. Only one taken from DbControl is released in finally; every method in this
			// class follows this rule.
			if (vo.getConnection() != null) {
				cn = vo.getConnection();
				bClose = false;
			} else {
				cn = db.getConnection();
			}
			// Null, empty and the text "null" all mean "no filter". The same three-way test guards
			// most optional filters in this class.
			if (vo.getAppID() != null && !vo.getAppID().equals("")
					&& !vo.getAppID().equals("null")) {
				// Each filter is appended with a leading and, which works because the base WHERE
				// clause already holds conditions. The parentheses around the OR pairs keep the
				// new AND from binding to only one side of them.
				SqlStr = SqlStr + " and WFAppID='"
						+ sqlEscape(vo.getAppID()) + "'";
			}

			if (vo.getFormid() != null && !vo.getFormid().equals("")
					&& !vo.getFormid().equals("null")) {
				SqlStr = SqlStr + " and WFNodeFormID='"
						+ sqlEscape(vo.getFormid()) + "'";
			}
			// The rows come back as a Vector of row Vectors with the columns in select order, so
			// index 0 is WFName and index 1 is CurrentNodeUser.
			Vector vecData = db.performQuery(SqlStr, cn);
			for (int i = 0; i < vecData.size(); i++) {
				Vector vecRow = (Vector) vecData.elementAt(i);
				// HashMap accepts a null key, so rows without a workflow name are counted together
				// under null.
				String WFName = (String) vecRow.elementAt(0);
				// A null CurrentNodeUser becomes an empty string before the membership test.
				String CurrentNodeUser = vecRow.elementAt(1) == null ? ""
						: ((String) vecRow.elementAt(1)).trim();
				// The ';' separator passed here matches the list layout the LIKE patterns
				// elsewhere in this class rely on, where each ID in the list is followed by ';'.
				if (StringUtils.isPartOf(CurrentNodeUser, CurrentUserID,";")) {
					// Counts are stored as decimal strings: the first hit stores "1", and later
					// hits parse the value, add one and store it back.
					if (hm.get(WFName) == null) {
						hm.put(WFName, "1");
					} else {
						String stmp = (String) hm.get(WFName);
						// For a name already seen twice, stmp is "2", k becomes 3, and "3" is
						// stored back under the same name.
						int k = Integer.parseInt(stmp) + 1;
						stmp = String.valueOf(k);
						hm.put(WFName, stmp);
					}
				}
			}
		} catch (Exception e) {
			// Failures are logged, not thrown. The method returns whatever it counted before the
			// failure, so a partial map looks like a complete one.
			WfLog.runtimeException(this, "StatUserTodo", e);
		} finally {
			// cn stays null when getConnection threw, so nothing is freed in that case; a
			// caller-owned connection is skipped through bClose.
			if (cn != null && bClose) {
				try {
					db.freeConnection(cn);
				} catch (Exception e) {
					// A failure to free the connection is logged at level 4 and printed, not
					// rethrown, so the map gathered so far is still returned to the caller.
					WfLog.log(4,
							"释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		// Written after finally, so the elapsed time is logged both on success and after a caught
		// failure.
		WfLog.log(0, "执行操作：个人待办任务统计"
				+ "StatUserTodo()" + ",用时:" + (System.currentTimeMillis() - dst)
				+ "毫秒");
		// The map may be empty, either because nothing matched or because the query failed; the
		// two cases look the same to the caller.
		return hm;
	}


	// 统计个人待办任务
	public HashMap StatUserTodo2(EVO vo) {
		long dst = System.currentTimeMillis();
		// Each workflow name appears once here, because the SQL already grouped by it; no counting
		// happens in Java.
		HashMap hm = new HashMap();
		String CurrentUserID = vo.getCurrentUserID();
		WfLog.log(0, "个人待办任务统计"
				+ "StatUserTodo2()" + ",CurrentUserID:"
				+ CurrentUserID);
		// The LIKE patterns need the ID to be followed by ';' inside CurrentNodeUser and to start
		// the list or follow a ';', so ID 2 does not match an entry 12;. StatUserTodo tests the
		// list with isPartOf instead. Grouping is done in SQL, so each returned row is already
		// one workflow name and its count.
		String SqlStr = "select wfname,count(*) from wf_worklist where (WFStatus='0' or WFStatus='5') and (bDraft='0' or IsProcessed='1') and (CurrentNodeUser like '"
				+ sqlEscape(CurrentUserID) + ";%' or CurrentNodeUser like '%;"
				+ sqlEscape(CurrentUserID) + ";%') group by wfname";
		// Unlike StatUserTodo, no AppID or Formid filter is added, and the SQL is complete before
		// the connection is fetched.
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
			// Index 0 is wfname and index 1 the count(*) value, which is stored exactly as the
			// query delivers it.
			Vector vecData = db.performQuery(SqlStr, cn);
			for (int i = 0; i < vecData.size(); i++) {
				Vector vecRow = (Vector) vecData.elementAt(i);
				// GROUP BY makes the names distinct, so no put overwrites an earlier entry.
				hm.put((String) vecRow.elementAt(0), (String) vecRow
						.elementAt(1));
			}
		} catch (Exception e) {
			WfLog.runtimeException(this, "StatUserTodo2", e);
		} finally {
			if (cn != null && bClose) {
				try {
					db.freeConnection(cn);
				} catch (Exception e) {
					WfLog.log(4,
							"释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog.log(0, "执行操作：个人待办任务统计"
				+ "StatUserTodo2()" + ",用时:" + (System.currentTimeMillis() - dst)
				+ "毫秒");
		return hm;
	}

	// 统计个人已办任务
	public List StatUserDone(EVO vo) {
		long dst = System.currentTimeMillis();
		// One element per (wfname, wfsign) group, in the order the query returns them; the SQL has
		// no ORDER BY, so that order is left to the database.
		List al = new ArrayList();
		String CurrentUserID = vo.getCurrentUserID();
		WfLog.log(0, "个人待办任务统计"
				+ "StatUserDone()" + ",CurrentUserID:"
				+ CurrentUserID);
		// Rows qualify when the ID followed by ';' starts AllProcessor or follows a ';', with the
		// same matching as StatUserTodo2. Each list element is a map with the keys wfname, wfsign
		// and wfnum.
		String SqlStr = "select wfname,wfsign,count(*) from wf_worklist where (WFStatus='0' or WFStatus='5') and (bDraft='0' or IsProcessed='1') and (AllProcessor like '"
				+ sqlEscape(CurrentUserID) + ";%' or AllProcessor like '%;"
				+ sqlEscape(CurrentUserID) + ";%') group by wfname,wfsign";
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
			// Each row holds wfname, wfsign and count(*) at indexes 0 to 2, already grouped by the
			// SQL.
			Vector vecData = db.performQuery(SqlStr, cn);
			for (int i = 0; i < vecData.size(); i++) {
				// A fresh map is built for every row, so the list elements never share state with
				// one another.
				HashMap hm = new HashMap();
				Vector vecRow = (Vector) vecData.elementAt(i);
				hm.put("wfname", (String) vecRow.elementAt(0));
				hm.put("wfsign", (String) vecRow.elementAt(1));
				hm.put("wfnum", (String) vecRow.elementAt(2));
				// A workflow name can appear in several elements when it has several signs, one
				// element per sign.
				al.add(hm);
			}
		} catch (Exception e) {
			WfLog.runtimeException(this, "StatUserDone", e);
		} finally {
			if (cn != null && bClose) {
				try {
					db.freeConnection(cn);
				} catch (Exception e) {
					WfLog.log(4,
							"释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog.log(0, "执行操作：个人待办任务统计"
				+ "StatUserDone()" + ",用时:" + (System.currentTimeMillis() - dst)
				+ "毫秒");
		return al;
	}

	// 统计已办结任务
	public List StatWFStatusEnd2(EVO vo) {
		long dst = System.currentTimeMillis();
		// Filled the same way as StatUserDone, one map per (wfname, wfsign) group, but over ended
		// instances.
		List al = new ArrayList();
		String CurrentUserID = vo.getCurrentUserID();
		WfLog.log(0, "已办结任务统计"
				+ "StatWFStatusEnd2()" + ",CurrentUserID:"
				+ CurrentUserID);
		// An ended instance with a null AllReadersList is counted for every user. Otherwise the ID
		// must appear followed by ';'.
		String SqlStr = "select wfname,wfsign,count(*) from wf_instance_end where AllReadersList is null or AllReadersList like '%"
				+ sqlEscape(CurrentUserID) + ";%' group by wfname,wfsign";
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
			// The query reads wf_instance_end without any WFStatus or draft condition; only the
			// reader test above narrows the rows.
			Vector vecData = db.performQuery(SqlStr, cn);
			for (int i = 0; i < vecData.size(); i++) {
				// Each element carries the same three keys as in StatUserDone, so callers can read
				// both lists alike.
				HashMap hm = new HashMap();
				Vector vecRow = (Vector) vecData.elementAt(i);
				hm.put("wfname", (String) vecRow.elementAt(0));
				hm.put("wfsign", (String) vecRow.elementAt(1));
				hm.put("wfnum", (String) vecRow.elementAt(2));
				al.add(hm);
			}
		} catch (Exception e) {
			WfLog.runtimeException(this, "StatWFStatusEnd2", e);
		} finally {
			if (cn != null && bClose) {
				try {
					db.freeConnection(cn);
				} catch (Exception e) {
					WfLog.log(4,
							"释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog.log(0, "执行操作：已办结任务统计"
				+ "StatWFStatusEnd2()" + ",用时:" + (System.currentTimeMillis() - dst)
				+ "毫秒");
		// An empty list means no visible ended instance, or a failure that has already been
		// logged.
		return al;
	}

	// 统计过期任务
	public HashMap StatOverdue(EVO vo) {
		long dst = System.currentTimeMillis();
		// Same shape as StatUserTodo's result: workflow name to count string, with an absent name
		// meaning zero.
		HashMap hm = new HashMap();
		String CurrentUserID = vo.getCurrentUserID();
		WfLog.log(0, "过期任务统计"
				+ "StatOverdue()" + ",CurrentUserID:"
				+ CurrentUserID);
		String SqlStr = "";
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		boolean bClose = true;
		try {
			// The filters and counting rules match StatUserTodo, with NodeStatus='1' added.
			SqlStr = "select WFName,CurrentNodeUser,bDraft,IsProcessed from wf_worklist where (WFStatus='0' or WFStatus='5') and (bDraft='0' or IsProcessed='1') and NodeStatus='1'";

			// The connection is fetched after the base SQL is set, but the filters below are
			// appended before the query runs, so this order does not change the query.
			if (vo.getConnection() != null) {
				cn = vo.getConnection();
				bClose = false;
			} else {
				cn = db.getConnection();
			}
			if (vo.getAppID() != null && !vo.getAppID().equals("")
					&& !vo.getAppID().equals("null")) {
				SqlStr = SqlStr + " and WFAppID='"
						+ sqlEscape(vo.getAppID()) + "'";
			}

			if (vo.getFormid() != null && !vo.getFormid().equals("")
					&& !vo.getFormid().equals("null")) {
				SqlStr = SqlStr + " and WFNodeFormID='"
						+ sqlEscape(vo.getFormid()) + "'";
			}
			// Rows come back with WFName at index 0 and CurrentNodeUser at index 1; only those two
			// columns are read in the loop.
			Vector vecData = db.performQuery(SqlStr, cn);
			for (int i = 0; i < vecData.size(); i++) {
				Vector vecRow = (Vector) vecData.elementAt(i);
				String WFName = (String) vecRow.elementAt(0);
				String CurrentNodeUser = vecRow.elementAt(1) == null ? ""
						: ((String) vecRow.elementAt(1)).trim();
				// A row is counted only when the user appears in the trimmed current-handler list,
				// so overdue rows held by other handlers are left out.
				if (StringUtils.isPartOf(CurrentNodeUser, CurrentUserID,";")) {
					if (hm.get(WFName) == null) {
						hm.put(WFName, "1");
					} else {
						String stmp = (String) hm.get(WFName);
						// A second overdue row of the same workflow turns the stored "1" into "2".
						int k = Integer.parseInt(stmp) + 1;
						stmp = String.valueOf(k);
						hm.put(WFName, stmp);
					}
				}
			}
		} catch (Exception e) {
			WfLog.runtimeException(this, "StatOverdue", e);
		} finally {
			if (cn != null && bClose) {
				try {
					db.freeConnection(cn);
				} catch (Exception e) {
					WfLog.log(4,
							"释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog.log(0, "执行操作：过期任务统计"
				+ "StatOverdue()" + ",用时:" + (System.currentTimeMillis() - dst)
				+ "毫秒");
		// Workflows without an overdue row for this user are absent from the map rather than
		// mapped to "0".
		return hm;
	}
	
	/**
	 * Buckets worklist rows and ended instances into running, overdue, ended and abnormal counts
	 * for the given filters.
	 */
	public HashMap StatWorkList(EVO vo) {
		long dst = System.currentTimeMillis();
		// The result has exactly the four bucket keys, so callers never meet an unexpected key
		// here.
		HashMap hm = new HashMap();
		// All four buckets start at "0" so the increments can parse them without a null check and
		// every key is present in the result.
		hm.put("正常办理", "0");
		hm.put("过期办理", "0");
		hm.put("已办结", "0");
		hm.put("异常任务", "0");
		// WFID and WFSign each become an equality filter on both tables read below, when they pass
		// the three-way test.
		String WFID = vo.getWFID();
		String WFSign = vo.getWFSign();
		// WS and WE bound the time window; when either is null or empty every row counts as inside
		// it.
		String WS = vo.getWFStartTime();
		String WE = vo.getWFEndTime();
		WfLog.log(0, "任务办理统计"
				+ "StatWorkList()" + ",WFSign:" + WFSign);
		String SqlStr = "";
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

			// Drafts are excluded, but WFStatus is not filtered, so the branch order below decides
			// which bucket a row lands in.
			SqlStr = "select WFStatus,WFStartTime,NodeStatus from wf_worklist where bDraft='0'";

			// The three-way test treats the text "null" like an absent value, so it never becomes
			// a literal filter value.
			if (WFID != null && !WFID.equals("") && !WFID.equals("null")) {
				SqlStr = SqlStr + " and WFID='" + sqlEscape(WFID) + "'";
			}

			if (WFSign != null && !WFSign.equals("") && !WFSign.equals("null")) {
				SqlStr = SqlStr + " and WFSign='" + sqlEscape(WFSign) + "'";
			}

			if (vo.getAppID() != null && !vo.getAppID().equals("")
					&& !vo.getAppID().equals("null")) {
				SqlStr = SqlStr + " and WFAppID='"
						+ sqlEscape(vo.getAppID()) + "'";
			}

			if (vo.getFormid() != null && !vo.getFormid().equals("")
					&& !vo.getFormid().equals("null")) {
				SqlStr = SqlStr + " and WFNodeFormID='" + sqlEscape(vo.getFormid())
						+ "'";
			}
			// Rows arrive with WFStatus, WFStartTime and NodeStatus at indexes 0 to 2.
			Vector vecData = db.performQuery(SqlStr, cn);
			for (int i = 0; i < vecData.size(); i++) {
				Vector vecRow = (Vector) vecData.elementAt(i);
				// A null WFStatus or NodeStatus on a row throws inside the loop, and the catch
				// returns the counts made so far.
				String wfstatus = (String) vecRow.elementAt(0);
				// The row's start time is the only value tested against the window in this pass.
				String ws = (String) vecRow.elementAt(1);
				// Branches are tried in order: WFStatus 1, then 2 or 3, then NodeStatus 0, then
				// NodeStatus 1. A row matching none of them is counted nowhere.
				String nodestatus = (String) vecRow.elementAt(2);
				// 只统计一段时间的办理情况,WS为空 表示时间不限，超过这个时间段都算在时间段外
				if ((WS == null || WE == null || WS.equals("") || WE.equals(""))
						|| (DatetimeUtils.isTimeOver(ws, WS) && DatetimeUtils
								.isTimeOver(WE, ws))) {
					// 已经办结
					if (wfstatus.equals("1")) {
						// A row needs only WFStatus 1 to count as ended; its NodeStatus is not
						// consulted. The first such row turns "0" into "1".
						String stmp = (String) hm.get("已办结");
						int k = Integer.parseInt(stmp) + 1;
						stmp = String.valueOf(k);
						hm.put("已办结", stmp);
					}
					// 异常任务
					else if (wfstatus.equals("2")
							|| wfstatus.equals("3")) {
						// WFStatus 2 and 3 share one bucket, and such a row is never also counted
						// under the node-status buckets.
						String stmp = (String) hm.get("异常任务");
						int k = Integer.parseInt(stmp) + 1;
						stmp = String.valueOf(k);
						hm.put("异常任务", stmp);
					}
					// 正常办理
					else if (nodestatus.equals("0")) {
						// Reached only for WFStatus values other than 1, 2 and 3, such as 0 or 5,
						// so node status alone decides normal against overdue.
						String stmp = (String) hm.get("正常办理");
						int k = Integer.parseInt(stmp) + 1;
						stmp = String.valueOf(k);
						hm.put("正常办理", stmp);
					}
					// 过期
					else if (nodestatus.equals("1")) {
						// A row with NodeStatus 1 lands here; any other node status value leaves
						// the row uncounted.
						String stmp = (String) hm.get("过期办理");
						int k = Integer.parseInt(stmp) + 1;
						stmp = String.valueOf(k);
						hm.put("过期办理", stmp);
					}
				}
			}
			// Ended instances all go to 已办结, on top of worklist rows whose WFStatus is 1. This
			// table is filtered on FormID rather than WFNodeFormID.
			SqlStr = "select WFStartTime from wf_instance_end where 1=1";
			if (WFID != null && !WFID.equals("") && !WFID.equals("null")) {
				SqlStr = SqlStr + " and WFID='" + sqlEscape(WFID) + "'";
			}

			if (WFSign != null && !WFSign.equals("") && !WFSign.equals("null")) {
				SqlStr = SqlStr + " and WFSign='" + sqlEscape(WFSign) + "'";
			}

			if (vo.getAppID() != null && !vo.getAppID().equals("")
					&& !vo.getAppID().equals("null")) {
				SqlStr = SqlStr + " and WFAppID='"
						+ sqlEscape(vo.getAppID()) + "'";
			}

			if (vo.getFormid() != null && !vo.getFormid().equals("")
					&& !vo.getFormid().equals("null")) {
				SqlStr = SqlStr + " and FormID='"
						+ sqlEscape(vo.getFormid()) + "'";
			}
			// The same connection and vecData variable are reused, and the counts in hm carry
			// over, so ended instances add to the totals from the first pass.
			vecData = db.performQuery(SqlStr, cn);
			for (int i = 0; i < vecData.size(); i++) {
				Vector vecRow = (Vector) vecData.elementAt(i);
				// Only WFStartTime is selected, so each ended instance is windowed by its start
				// time, just like the worklist rows.
				String ws = (String) vecRow.elementAt(0);
				// 只统计一段时间的办理情况,WS为空 表示时间不限，超过这个时间段都算在时间段外
				if ((WS == null || WE == null || WS.equals("") || WE.equals(""))
						|| (DatetimeUtils.isTimeOver(ws, WS) && DatetimeUtils
								.isTimeOver(WE, ws))) {
					String stmp = (String) hm.get("已办结");
					int k = Integer.parseInt(stmp) + 1;
					stmp = String.valueOf(k);
					hm.put("已办结", stmp);
				}
			}
		} catch (Exception e) {
			WfLog.runtimeException(this, "StatWorkList", e);
		} finally {
			if (cn != null && bClose) {
				try {
					db.freeConnection(cn);
				} catch (Exception e) {
					WfLog.log(4,
							"释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog.log(0, "执行操作：任务办理统计"
				+ "StatWorkList()" + ",用时:" + (System.currentTimeMillis() - dst)
				+ "毫秒");
		// All four keys are present even after a failure, because they were set before the try.
		return hm;
	}

	// 根据表单数据统计办理任务
	public HashMap StatWorkListT(EVO vo) {
		long dst = System.currentTimeMillis();
		// The four buckets start at "0" as in StatWorkList, so each increment can parse its value
		// and every key is in the result.
		HashMap hm = new HashMap();
		hm.put("正常办理", "0");
		hm.put("过期办理", "0");
		hm.put("已办结", "0");
		hm.put("异常任务", "0");
		String WFID = vo.getWFID();
		String WFSign = vo.getWFSign();
		// WS and WE are compared with the time stored in formdata, not with a start-time column.
		String WS = vo.getWFStartTime();
		String WE = vo.getWFEndTime();
		// The window time is read from formdata under this field name. Rows whose formdata is
		// empty or lacks the field are skipped before any bucket is chosen.
		String dname = vo.getFieldID();
		WfLog.log(0, "任务办理统计"
				+ "StatWorkListT()" + ",WFSign:" + WFSign);
		String SqlStr = "";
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

			// formdata takes the place of WFStartTime in the select, so column 1 is parsed as a
			// field map rather than read as a time.
			SqlStr = "select WFStatus,formdata,NodeStatus from wf_worklist where bDraft='0'";

			if (WFID != null && !WFID.equals("") && !WFID.equals("null")) {
				SqlStr = SqlStr + " and WFID='" + sqlEscape(WFID) + "'";
			}

			if (WFSign != null && !WFSign.equals("") && !WFSign.equals("null")) {
				SqlStr = SqlStr + " and WFSign='" + sqlEscape(WFSign) + "'";
			}

			if (vo.getAppID() != null && !vo.getAppID().equals("")
					&& !vo.getAppID().equals("null")) {
				SqlStr = SqlStr + " and WFAppID='"
						+ sqlEscape(vo.getAppID()) + "'";
			}

			if (vo.getFormid() != null && !vo.getFormid().equals("")
					&& !vo.getFormid().equals("null")) {
				SqlStr = SqlStr + " and WFNodeFormID='" + sqlEscape(vo.getFormid())
						+ "'";
			}
			Vector vecData = db.performQuery(SqlStr, cn);
			for (int i = 0; i < vecData.size(); i++) {
				Vector vecRow = (Vector) vecData.elementAt(i);
				String wfstatus = (String) vecRow.elementAt(0);
				// There is no WFStatus 1 branch here, so a worklist row with WFStatus 1 falls
				// through to the node-status tests. WFStatus 5 goes to 过期办理 whatever its node
				// status.
				String nodestatus = (String) vecRow.elementAt(2);
				// convertStrToHashMap turns the formdata text into a field map; a null or empty
				// result skips the row before any bucket is chosen.
				Map paramMap = StringUtils
						.convertStrToHashMap((String) vecRow.elementAt(1));
				if ((paramMap == null) || (paramMap.isEmpty())) {
					continue;
				}
				// wt is the time held in the named form field, and it is the only value compared
				// with the window in this pass.
				String wt = (String) paramMap.get(dname);
				if ((wt == null) || (wt.equals(""))) {
					continue;
				}
				// 只统计一段时间的办理情况,WS为空 表示时间不限，超过这个时间段都算在时间段外
				if ((WS == null || WE == null || WS.equals("") || WE.equals(""))
						|| (DatetimeUtils.isTimeOver(wt, WS) && DatetimeUtils
								.isTimeOver(WE, wt))) {
					// 异常任务
					if (wfstatus.equals("2")
							|| wfstatus.equals("3")) {
						// WFStatus 2 or 3 is tested first, so such a row is never counted as
						// overdue or normal, whatever its node status.
						String stmp = (String) hm.get("异常任务");
						int k = Integer.parseInt(stmp) + 1;
						stmp = String.valueOf(k);
						hm.put("异常任务", stmp);
					}
					// 过期办理
					else if (wfstatus.equals("5")) {
						String stmp = (String) hm.get("过期办理");
						int k = Integer.parseInt(stmp) + 1;
						stmp = String.valueOf(k);
						hm.put("过期办理", stmp);
					}
					// 正常办理
					else if (nodestatus.equals("0")) {
						// Reached for WFStatus values other than 2, 3 and 5, including 1, so node
						// status decides between the two remaining buckets.
						String stmp = (String) hm.get("正常办理");
						int k = Integer.parseInt(stmp) + 1;
						stmp = String.valueOf(k);
						hm.put("正常办理", stmp);
					}
					// 到期办理
					else if (nodestatus.equals("1")) {
						// NodeStatus 1 adds to the same 过期办理 key as WFStatus 5; the result has no
						// separate key for it.
						String stmp = (String) hm.get("过期办理");
						int k = Integer.parseInt(stmp) + 1;
						stmp = String.valueOf(k);
						hm.put("过期办理", stmp);
					}
				}
			}
			// Ended instances are read next; their formdata is parsed the same way, and each one
			// inside the window adds to 已办结.
			SqlStr = "select formdata from wf_instance_end where 1=1";
			if (WFID != null && !WFID.equals("") && !WFID.equals("null")) {
				SqlStr = SqlStr + " and WFID='" + sqlEscape(WFID) + "'";
			}

			if (WFSign != null && !WFSign.equals("") && !WFSign.equals("null")) {
				SqlStr = SqlStr + " and WFSign='" + sqlEscape(WFSign) + "'";
			}

			if (vo.getAppID() != null && !vo.getAppID().equals("")
					&& !vo.getAppID().equals("null")) {
				SqlStr = SqlStr + " and WFAppID='"
						+ sqlEscape(vo.getAppID()) + "'";
			}

			if (vo.getFormid() != null && !vo.getFormid().equals("")
					&& !vo.getFormid().equals("null")) {
				SqlStr = SqlStr + " and FormID='"
						+ sqlEscape(vo.getFormid()) + "'";
			}
			vecData = db.performQuery(SqlStr, cn);
			for (int i = 0; i < vecData.size(); i++) {
				Vector vecRow = (Vector) vecData.elementAt(i);
				// Column 0 is formdata here, since it is the only column this query selects.
				Map paramMap = StringUtils
						.convertStrToHashMap((String) vecRow.elementAt(0));
				if ((paramMap == null) || (paramMap.isEmpty())) {
					continue;
				}
				String wt = (String) paramMap.get(dname);
				if ((wt == null) || (wt.equals(""))) {
					continue;
				}
				// 只统计一段时间的办理情况,WS为空 表示时间不限，超过这个时间段都算在时间段外
				if ((WS == null || WE == null || WS.equals("") || WE.equals(""))
						|| (DatetimeUtils.isTimeOver(wt, WS) && DatetimeUtils
								.isTimeOver(WE, wt))) {
					// Ended instances whose form lacks the named time field were skipped above and
					// add nothing here.
					String stmp = (String) hm.get("已办结");
					int k = Integer.parseInt(stmp) + 1;
					stmp = String.valueOf(k);
					hm.put("已办结", stmp);
				}
			}
		} catch (Exception e) {
			WfLog.runtimeException(this, "StatWorkListT", e);
		} finally {
			if (cn != null && bClose) {
				try {
					db.freeConnection(cn);
				} catch (Exception e) {
					WfLog.log(4,
							"释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog.log(0, "执行操作：任务办理统计"
				+ "StatWorkListT()" + ",用时:" + (System.currentTimeMillis() - dst)
				+ "毫秒");
		return hm;
	}

	/**
	 * Splits instances into 未办结 and 已办结 using the AppSign column of the worklist plus every ended
	 * instance.
	 */
	public HashMap StatWorkList2(EVO vo) {
		long dst = System.currentTimeMillis();
		// Both keys start at "0", so the result always holds exactly these two keys.
		HashMap hm = new HashMap();
		hm.put("未办结", "0");
		hm.put("已办结", "0");

		String WFID = vo.getWFID();
		String WFSign = vo.getWFSign();
		String WS = vo.getWFStartTime();
		String WE = vo.getWFEndTime();
		WfLog.log(0, "任务办理统计"
				+ "StatWorkList2()" + ",WFSign:" + WFSign);
		String SqlStr = "";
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

			// Rows carry WFStartTime at index 0 and AppSign at index 1; the start time is the
			// value tested against the window.
			SqlStr = "select WFStartTime,AppSign from wf_worklist where bDraft='0'";

			if (WFID != null && !WFID.equals("") && !WFID.equals("null")) {
				SqlStr = SqlStr + " and WFID='" + sqlEscape(WFID) + "'";
			}

			if (WFSign != null && !WFSign.equals("") && !WFSign.equals("null")) {
				SqlStr = SqlStr + " and WFSign='" + sqlEscape(WFSign) + "'";
			}

			if (vo.getAppID() != null && !vo.getAppID().equals("")
					&& !vo.getAppID().equals("null")) {
				SqlStr = SqlStr + " and WFAppID='"
						+ sqlEscape(vo.getAppID()) + "'";
			}

			if (vo.getFormid() != null && !vo.getFormid().equals("")
					&& !vo.getFormid().equals("null")) {
				SqlStr = SqlStr + " and WFNodeFormID='" + sqlEscape(vo.getFormid())
						+ "'";
			}
			Vector vecData = db.performQuery(SqlStr, cn);
			for (int i = 0; i < vecData.size(); i++) {
				Vector vecRow = (Vector) vecData.elementAt(i);
				String ws = (String) vecRow.elementAt(0);
				// Only an AppSign of exactly "E" counts as ended. Null or any other value counts
				// as 未办结.
				String AppSign = (String) vecRow.elementAt(1);
				// 只统计一段时间的办理情况,WS为空 表示时间不限，超过这个时间段都算在时间段外
				if ((WS == null || WE == null || WS.equals("") || WE.equals(""))
						|| (DatetimeUtils.isTimeOver(ws, WS) && DatetimeUtils
								.isTimeOver(WE, ws))) {
					// 根据标识来判定是否办结
					if ((AppSign != null) && (AppSign.equals("E"))) {
						// An E row in the worklist adds to 已办结 here, and each ended instance adds
						// again in the second pass.
						String stmp = (String) hm.get("已办结");
						int k = Integer.parseInt(stmp) + 1;
						stmp = String.valueOf(k);
						hm.put("已办结", stmp);
					} else {
						// Every other worklist row inside the window, whatever its WFStatus,
						// counts as 未办结 here.
						String stmp = (String) hm.get("未办结");
						int k = Integer.parseInt(stmp) + 1;
						stmp = String.valueOf(k);
						hm.put("未办结", stmp);
					}
				}
			}

			// Every wf_instance_end row in the window adds to 已办结, on top of worklist rows marked
			// E.
			SqlStr = "select WFStartTime from wf_instance_end where 1=1";
			if (WFID != null && !WFID.equals("") && !WFID.equals("null")) {
				SqlStr = SqlStr + " and WFID='" + sqlEscape(WFID) + "'";
			}

			if (WFSign != null && !WFSign.equals("") && !WFSign.equals("null")) {
				SqlStr = SqlStr + " and WFSign='" + sqlEscape(WFSign) + "'";
			}

			if (vo.getAppID() != null && !vo.getAppID().equals("")
					&& !vo.getAppID().equals("null")) {
				SqlStr = SqlStr + " and WFAppID='"
						+ sqlEscape(vo.getAppID()) + "'";
			}

			if (vo.getFormid() != null && !vo.getFormid().equals("")
					&& !vo.getFormid().equals("null")) {
				SqlStr = SqlStr + " and FormID='"
						+ sqlEscape(vo.getFormid()) + "'";
			}
			// The second pass runs on the same connection and keeps adding to the counts left by
			// the first.
			vecData = db.performQuery(SqlStr, cn);
			for (int i = 0; i < vecData.size(); i++) {
				Vector vecRow = (Vector) vecData.elementAt(i);
				String ws = (String) vecRow.elementAt(0);
				// 只统计一段时间的办理情况,WS为空 表示时间不限，超过这个时间段都算在时间段外
				if ((WS == null || WE == null || WS.equals("") || WE.equals(""))
						|| (DatetimeUtils.isTimeOver(ws, WS) && DatetimeUtils
								.isTimeOver(WE, ws))) {
					String stmp = (String) hm.get("已办结");
					int k = Integer.parseInt(stmp) + 1;
					stmp = String.valueOf(k);
					hm.put("已办结", stmp);
				}
			}
		} catch (Exception e) {
			WfLog.runtimeException(this, "StatWorkList2", e);
		} finally {
			if (cn != null && bClose) {
				try {
					db.freeConnection(cn);
				} catch (Exception e) {
					WfLog.log(4,
							"释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog.log(0, "执行操作：任务办理统计"
				+ "StatWorkList2()" + ",用时:" + (System.currentTimeMillis() - dst)
				+ "毫秒");
		return hm;
	}
	
	
	
	// 根据表单应用数据统计，会忽略当前处理人
	public HashMap StatAppData(EVO vo) {
		// The result maps each distinct value of the formdata field named by AppSign to the number
		// of instances that hold it. Current handlers are not consulted.
		long dst = System.currentTimeMillis();
		// Keys are the values found in the AppSign field of formdata, each mapped to a count
		// string; no key is preset.
		HashMap hm = new HashMap();
		String AppSign = vo.getAppSign();
		// WFStatus only chooses which tables to read; in this method it is never added to the SQL.
		String WFStatus = vo.getWFStatus();
		String WFSign = vo.getWFSign();
		// WS and WE form an optional window on WFStartTime, skipped when either is null or empty.
		String WS = vo.getWFStartTime();
		String WE = vo.getWFEndTime();
		WfLog.log(0, "按表单应用数据统计"
				+ "StatAppData()" + ",AppSign:" + AppSign + ";WFStatus:"
				+ WFStatus);
		// AppSign names the formdata key and is required. Without it an empty map is returned
		// without a query.
		if ((AppSign == null) || (AppSign.equals(""))) {
			// paramException records the rejected EVO; the method then logs its timing and returns
			// before any connection is fetched.
			WfLog.paramException(this, "StatAppData", vo);
			WfLog.log(0, "执行操作：按表单应用数据统计"
					+ "StatAppData()" + ",用时:"
					+ (System.currentTimeMillis() - dst) + "毫秒");
			return hm;
		}
		String SqlStr = "";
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

			// An empty or "null" WFStatus reads the running and the ended table one after the
			// other, counting every row, with no UNION. "1" reads only wf_instance_end. Any other
			// value reads the worklist without filtering on that value.
			if ((WFStatus == null) || (WFStatus.equals(""))
					|| (WFStatus.equals("null"))) {
				// Only bDraft and the optional WFSign are filtered; AppID, Formid, WFID, Orgid and
				// Sysid play no part in this method.
				SqlStr = "select WFStartTime,formdata from wf_worklist where bDraft='0'";
				// Only null and empty skip this filter; the text "null" is used as a sign value.
				if ((WFSign != null) && (!WFSign.equals(""))) {
					SqlStr = SqlStr + " and WFSign='" + sqlEscape(WFSign) + "'";
				}
				// 先统计在办的
				Vector vecData = db.performQuery(SqlStr, cn);
				// Running rows are counted first; the ended rows read next add into the same map,
				// so a value found in both tables is summed.
				for (int i = 0; i < vecData.size(); i++) {
					Vector vecRow = (Vector) vecData.elementAt(i);
					String ws = (String) vecRow.elementAt(0);
					// 只统计一段时间的办理情况,WS为空 表示时间不限，超过这个时间段都算在时间段外
					if ((WS != null) && (WE != null) && (!WS.equals(""))
							&& (!WE.equals(""))) {
						// The inverted test skips a row when either bound check fails, which keeps
						// the same rows as the positive form used in StatWorkList.
						if ((!DatetimeUtils.isTimeOver(ws, WS))
								|| (!DatetimeUtils.isTimeOver(WE, ws))) {
							continue;
						}
					}
					Map paramMap = StringUtils.convertStrToHashMap((String) vecRow
							.elementAt(1));
					if ((paramMap == null) || (paramMap.isEmpty())) {
						continue;
					}
					// sname is the form field's value for this instance, and it becomes the key of
					// the result.
					String sname = (String) paramMap.get(AppSign);

					// Empty values and the text "null" are dropped so they do not form keys of
					// their own.
					if ((sname == null) || (sname.equals(""))
							|| (sname.equals("null"))) {
						continue;
					}
					if (hm.get(sname) == null) {
						// The first occurrence stores "1"; the next one parses it and stores "2".
						hm.put(sname, "1");
					} else {
						String stmp = (String) hm.get(sname);
						int k = Integer.parseInt(stmp) + 1;
						stmp = String.valueOf(k);
						hm.put(sname, stmp);
					}
				}
				// 再统计已办结的
				SqlStr = "select WFStartTime,formdata from wf_instance_end where 1=1";
				if ((WFSign != null) && (!WFSign.equals(""))) {
					SqlStr = SqlStr + " and WFSign='" + sqlEscape(WFSign) + "'";
				}
				// The ended table is read with the same optional WFSign filter, and its rows go
				// through the same window, parse and value checks.
				vecData = db.performQuery(SqlStr, cn);
				for (int i = 0; i < vecData.size(); i++) {
					Vector vecRow = (Vector) vecData.elementAt(i);
					String ws = (String) vecRow.elementAt(0);
					// 只统计一段时间的办理情况,WS为空 表示时间不限，超过这个时间段都算在时间段外
					if ((WS != null) && (WE != null) && (!WS.equals(""))
							&& (!WE.equals(""))) {
						if ((!DatetimeUtils.isTimeOver(ws, WS))
								|| (!DatetimeUtils.isTimeOver(WE, ws))) {
							continue;
						}
					}
					Map paramMap = StringUtils.convertStrToHashMap((String) vecRow
							.elementAt(1));
					if ((paramMap == null) || (paramMap.isEmpty())) {
						continue;
					}
					String sname = (String) paramMap.get(AppSign);

					if ((sname == null) || (sname.equals(""))
							|| (sname.equals("null"))) {
						continue;
					}
					if (hm.get(sname) == null) {
						hm.put(sname, "1");
					} else {
						String stmp = (String) hm.get(sname);
						int k = Integer.parseInt(stmp) + 1;
						stmp = String.valueOf(k);
						hm.put(sname, stmp);
					}
				}
			} else {
				// Only the exact text "1" selects the ended table; every other non-empty value,
				// such as "0" or "5", reads the worklist.
				if (WFStatus.equals("1")) {
					SqlStr = "select WFStartTime,formdata from wf_instance_end where 1=1";
				} else {
					SqlStr = "select WFStartTime,formdata from wf_worklist where bDraft='0'";
				}
				if ((WFSign != null) && (!WFSign.equals(""))) {
					SqlStr = SqlStr + " and WFSign='" + sqlEscape(WFSign) + "'";
				}
				// In this branch a single table is read, so a value's count covers that table
				// only.
				Vector vecData = db.performQuery(SqlStr, cn);
				for (int i = 0; i < vecData.size(); i++) {
					Vector vecRow = (Vector) vecData.elementAt(i);
					String ws = (String) vecRow.elementAt(0);
					// 只统计一段时间的办理情况,WS为空 表示时间不限，超过这个时间段都算在时间段外
					if ((WS != null) && (WE != null) && (!WS.equals(""))
							&& (!WE.equals(""))) {
						if ((!DatetimeUtils.isTimeOver(ws, WS))
								|| (!DatetimeUtils.isTimeOver(WE, ws))) {
							continue;
						}
					}
					Map paramMap = StringUtils.convertStrToHashMap((String) vecRow
							.elementAt(1));
					if ((paramMap == null) || (paramMap.isEmpty())) {
						continue;
					}
					String sname = (String) paramMap.get(AppSign);

					if ((sname == null) || (sname.equals(""))
							|| (sname.equals("null"))) {
						continue;
					}
					if (hm.get(sname) == null) {
						hm.put(sname, "1");
					} else {
						String stmp = (String) hm.get(sname);
						int k = Integer.parseInt(stmp) + 1;
						stmp = String.valueOf(k);
						hm.put(sname, stmp);
					}
				}
			}
		} catch (Exception e) {
			WfLog.runtimeException(this, "StatAppData", e);
		} finally {
			if (cn != null && bClose) {
				try {
					db.freeConnection(cn);
				} catch (Exception e) {
					WfLog.log(4,
							"释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog.log(0, "执行操作：按表单应用数据统计"
				+ "StatAppData()" + ",用时:" + (System.currentTimeMillis() - dst)
				+ "毫秒");
		return hm;
	}

	// 根据表单应用数据和辅助字段统计，会忽略当前处理人
	public HashMap StatAppDataWithAppData(EVO vo) {
		long dst = System.currentTimeMillis();
		// Outer keys are AppSign field values, and each holds an inner map from AppSign2 field
		// values to count strings.
		HashMap hm = new HashMap();
		String AppSign = vo.getAppSign();
		// The second formdata key comes from getTip. Both keys are required, and without either
		// one an empty map is returned without a query.
		String AppSign2 = vo.getTip();
		String WFStatus = vo.getWFStatus();
		String WFSign = vo.getWFSign();
		String WS = vo.getWFStartTime();
		String WE = vo.getWFEndTime();
		WfLog.log(0, "按表单应用数据统计"
				+ "表单应用数据StatAppDataWithAppData()" + ",AppSign:" + AppSign
				+ ";AppSign2:" + AppSign2 + ";WFStatus:" + WFStatus);
		// Both field names must be non-empty; the text "null" passes this check and is then looked
		// up as a field name.
		if ((AppSign == null) || (AppSign.equals("")) || (AppSign2 == null)
				|| (AppSign2.equals(""))) {
			WfLog.paramException(this, "StatAppDataWithAppData", vo);
			WfLog.log(0, "执行操作：按表单应用数据统计"
					+ "表单应用数据StatAppDataWithAppData()" + ",用时:"
					+ (System.currentTimeMillis() - dst) + "毫秒");
			return hm;
		}
		String SqlStr = "";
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

			if ((WFStatus == null) || (WFStatus.equals(""))
					|| (WFStatus.equals("null"))) {
				SqlStr = "select WFStartTime,formdata from wf_worklist where bDraft='0'";
				// Both SELECTs list the same two columns, which the UNION needs, and both receive
				// the same optional WFSign filter.
				String SqlStr2 = "select WFStartTime,formdata from wf_instance_end where 1=1";
				if ((WFSign != null) && (!WFSign.equals(""))) {
					SqlStr = SqlStr + " and WFSign='" + sqlEscape(WFSign) + "'";
					SqlStr2 = SqlStr2 + " and WFSign='" + sqlEscape(WFSign)
							+ "'";
				}
				// UNION, not UNION ALL, so identical (WFStartTime, formdata) rows are collapsed
				// and counted once, whether they come from one table or both. The WFStatus branch
				// below queries a single table and keeps every row.
				Vector vecData = db.performQuery(SqlStr + " union " + SqlStr2, cn);
				for (int i = 0; i < vecData.size(); i++) {
					Vector vecRow = (Vector) vecData.elementAt(i);
					String ws = (String) vecRow.elementAt(0);
					// 只统计一段时间的办理情况,WS为空 表示时间不限，超过这个时间段都算在时间段外
					if ((WS != null) && (WE != null) && (!WS.equals(""))
							&& (!WE.equals(""))) {
						if ((!DatetimeUtils.isTimeOver(ws, WS))
								|| (!DatetimeUtils.isTimeOver(WE, ws))) {
							continue;
						}
					}
					Map paramMap = StringUtils.convertStrToHashMap((String) vecRow
							.elementAt(1));
					if ((paramMap == null) || (paramMap.isEmpty())) {
						continue;
					}
					// Both values come from one formdata map, so each count is for a pair of
					// values seen together on one instance.
					String sname = (String) paramMap.get(AppSign);
					String sname2 = (String) paramMap.get(AppSign2);
					// Only null and empty are skipped here. Unlike StatAppData, the text "null" is
					// counted as an ordinary value.
					if ((sname == null) || (sname.equals(""))
							|| (sname2 == null) || (sname2.equals(""))) {
						continue;
					}
					// The result has two levels: the AppSign field's value maps to (the AppSign2
					// field's value to its count). The inner map is created the first time an
					// outer value is seen.
					if (hm.get(sname) == null) {
						hm.put(sname, new HashMap());
					}
					// The inner map is changed in place, so the put after the increment stores the
					// same reference again.
					HashMap appDataMap = (HashMap) hm.get(sname);
					if (appDataMap.get(sname2) == null) {
						appDataMap.put(sname2, "1");
					} else {
						String stmp = (String) appDataMap.get(sname2);
						int k = Integer.parseInt(stmp) + 1;
						// A pair already stored as "1" becomes "2" on its second occurrence.
						stmp = String.valueOf(k);
						appDataMap.put(sname2, stmp);
					}
					hm.put(sname, appDataMap);
				}
			} else {
				if (WFStatus.equals("1")) {
					SqlStr = "select WFStartTime,formdata from wf_instance_end where 1=1";
				} else {
					SqlStr = "select WFStartTime,formdata from wf_worklist where bDraft='0'";
				}
				if ((WFSign != null) && (!WFSign.equals(""))) {
					SqlStr = SqlStr + " and WFSign='" + sqlEscape(WFSign) + "'";
				}
				// A single table is read here, so duplicate rows are each counted, unlike the
				// UNION branch above.
				Vector vecData = db.performQuery(SqlStr, cn);
				for (int i = 0; i < vecData.size(); i++) {
					Vector vecRow = (Vector) vecData.elementAt(i);
					String ws = (String) vecRow.elementAt(0);
					// 只统计一段时间的办理情况,WS为空 表示时间不限，超过这个时间段都算在时间段外
					if ((WS != null) && (WE != null) && (!WS.equals(""))
							&& (!WE.equals(""))) {
						if ((!DatetimeUtils.isTimeOver(ws, WS))
								|| (!DatetimeUtils.isTimeOver(WE, ws))) {
							continue;
						}
					}
					Map paramMap = StringUtils.convertStrToHashMap((String) vecRow
							.elementAt(1));
					if ((paramMap == null) || (paramMap.isEmpty())) {
						continue;
					}
					String sname = (String) paramMap.get(AppSign);
					String sname2 = (String) paramMap.get(AppSign2);
					if ((sname == null) || (sname.equals(""))
							|| (sname2 == null) || (sname2.equals(""))) {
						continue;
					}
					if (hm.get(sname) == null) {
						hm.put(sname, new HashMap());
					}
					HashMap appDataMap = (HashMap) hm.get(sname);
					if (appDataMap.get(sname2) == null) {
						appDataMap.put(sname2, "1");
					} else {
						String stmp = (String) appDataMap.get(sname2);
						int k = Integer.parseInt(stmp) + 1;
						stmp = String.valueOf(k);
						appDataMap.put(sname2, stmp);
					}
					hm.put(sname, appDataMap);
				}
			}
		} catch (Exception e) {
			WfLog.runtimeException(this, "StatAppDataWithAppData", e);
		} finally {
			if (cn != null && bClose) {
				try {
					db.freeConnection(cn);
				} catch (Exception e) {
					WfLog.log(4,
							"释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog.log(0, "执行操作：按表单应用数据统计"
				+ "表单应用数据StatAppDataWithAppData()" + ",用时:"
				+ (System.currentTimeMillis() - dst) + "毫秒");
		return hm;
	}

	// 根据表单应用数据的指定值和辅助字段统计，会忽略当前处理人
	public HashMap StatAppDataWithAppDataOnlyOne(EVO vo) {
		long dst = System.currentTimeMillis();
		// A flat map from AppSign2 field values to count strings, covering only instances whose
		// AppSign field equals AppValue.
		HashMap hm = new HashMap();
		String AppSign = vo.getAppSign();
		// AppValue comes from getFieldContent. Only instances whose AppSign field equals it
		// exactly, case included, are counted.
		String AppValue = vo.getFieldContent();
		String AppSign2 = vo.getTip();
		String WFStatus = vo.getWFStatus();
		String WFSign = vo.getWFSign();
		String WS = vo.getWFStartTime();
		String WE = vo.getWFEndTime();
		WfLog.log(0, "按表单应用数据统计"
				+ "表单应用数据StatAppDataWithAppDataOnlyOne()" + ",AppSign:"
				+ AppSign + ";AppValue:" + AppValue + ";AppSign2:" + AppSign2
				+ ";WFStatus:" + WFStatus);
		// All three inputs must be non-empty; otherwise the parameter error is logged and an empty
		// map returned before any query.
		if ((AppSign == null) || (AppSign.equals("")) || (AppSign2 == null)
				|| (AppSign2.equals("")) || (AppValue == null)
				|| (AppValue.equals(""))) {
			WfLog.paramException(this, "StatAppDataWithAppDataOnlyOne", vo);
			WfLog.log(0, "执行操作：按表单应用数据统计"
					+ "表单应用数据StatAppDataWithAppDataOnlyOne()" + ",用时:"
					+ (System.currentTimeMillis() - dst) + "毫秒");
			return hm;
		}
		String SqlStr = "";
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

			if ((WFStatus == null) || (WFStatus.equals(""))
					|| (WFStatus.equals("null"))) {
				SqlStr = "select WFStartTime,formdata from wf_worklist where bDraft='0'";
				// The ended-table query mirrors the worklist one column for column so the two can
				// be joined by UNION.
				String SqlStr2 = "select WFStartTime,formdata from wf_instance_end where 1=1";
				if ((WFSign != null) && (!WFSign.equals(""))) {
					SqlStr = SqlStr + " and WFSign='" + sqlEscape(WFSign) + "'";
					SqlStr2 = SqlStr2 + " and WFSign='" + sqlEscape(WFSign)
							+ "'";
				}
				// The same UNION collapsing as in StatAppDataWithAppData applies here.
				Vector vecData = db.performQuery(SqlStr + " union " + SqlStr2, cn);
				for (int i = 0; i < vecData.size(); i++) {
					Vector vecRow = (Vector) vecData.elementAt(i);
					String ws = (String) vecRow.elementAt(0);
					// 只统计一段时间的办理情况,WS为空 表示时间不限，超过这个时间段都算在时间段外
					if ((WS != null) && (WE != null) && (!WS.equals(""))
							&& (!WE.equals(""))) {
						if ((!DatetimeUtils.isTimeOver(ws, WS))
								|| (!DatetimeUtils.isTimeOver(WE, ws))) {
							continue;
						}
					}
					Map paramMap = StringUtils.convertStrToHashMap((String) vecRow
							.elementAt(1));
					if ((paramMap == null) || (paramMap.isEmpty())) {
						continue;
					}
					// Both fields must be present before the value is compared, so a row matching
					// AppValue but lacking AppSign2 is skipped.
					String sname = (String) paramMap.get(AppSign);
					String sname2 = (String) paramMap.get(AppSign2);
					if ((sname == null) || (sname.equals(""))
							|| (sname2 == null) || (sname2.equals(""))) {
						continue;
					}
					// After this filter the AppSign value is the same on every row, so the result
					// is flat: AppSign2 value to count.
					if (!sname.equals(AppValue)) {
						continue;
					}
					// With AppValue A, rows holding (A, x), (A, y) and (B, x) give x mapped to "1"
					// and y mapped to "1"; the B row adds nothing.
					if (hm.get(sname2) == null) {
						hm.put(sname2, "1");
					} else {
						String stmp = (String) hm.get(sname2);
						int k = Integer.parseInt(stmp) + 1;
						stmp = String.valueOf(k);
						hm.put(sname2, stmp);
					}
				}
			} else {
				if (WFStatus.equals("1")) {
					SqlStr = "select WFStartTime,formdata from wf_instance_end where 1=1";
				} else {
					SqlStr = "select WFStartTime,formdata from wf_worklist where bDraft='0'";
				}
				if ((WFSign != null) && (!WFSign.equals(""))) {
					SqlStr = SqlStr + " and WFSign='" + sqlEscape(WFSign) + "'";
				}
				// The single-table branch keeps duplicate rows, so identical instances are each
				// counted.
				Vector vecData = db.performQuery(SqlStr, cn);
				for (int i = 0; i < vecData.size(); i++) {
					Vector vecRow = (Vector) vecData.elementAt(i);
					String ws = (String) vecRow.elementAt(0);
					// 只统计一段时间的办理情况,WS为空 表示时间不限，超过这个时间段都算在时间段外
					if ((WS != null) && (WE != null) && (!WS.equals(""))
							&& (!WE.equals(""))) {
						if ((!DatetimeUtils.isTimeOver(ws, WS))
								|| (!DatetimeUtils.isTimeOver(WE, ws))) {
							continue;
						}
					}
					Map paramMap = StringUtils.convertStrToHashMap((String) vecRow
							.elementAt(1));
					if ((paramMap == null) || (paramMap.isEmpty())) {
						continue;
					}
					String sname = (String) paramMap.get(AppSign);
					String sname2 = (String) paramMap.get(AppSign2);
					if ((sname == null) || (sname.equals(""))
							|| (sname2 == null) || (sname2.equals(""))) {
						continue;
					}
					if (!sname.equals(AppValue)) {
						continue;
					}
					if (hm.get(sname2) == null) {
						hm.put(sname2, "1");
					} else {
						String stmp = (String) hm.get(sname2);
						int k = Integer.parseInt(stmp) + 1;
						stmp = String.valueOf(k);
						hm.put(sname2, stmp);
					}
				}
			}
		} catch (Exception e) {
			WfLog.runtimeException(this, "StatAppDataWithAppDataOnlyOne", e);
		} finally {
			if (cn != null && bClose) {
				try {
					db.freeConnection(cn);
				} catch (Exception e) {
					WfLog.log(4,
							"释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog.log(0, "执行操作：按表单应用数据统计"
				+ "表单应用数据StatAppDataWithAppDataOnlyOne()" + ",用时:"
				+ (System.currentTimeMillis() - dst) + "毫秒");
		return hm;
	}

	// 根据表单应用数据和月份统计，会忽略当前处理人
	public HashMap StatAppDataWithMonth(EVO vo) {
		long dst = System.currentTimeMillis();
		HashMap hm = new HashMap();
		// All twelve month maps are created up front because the loops fetch a month's map and
		// write into it without a null check.
		hm.put("一月", new HashMap());
		hm.put("二月", new HashMap());
		hm.put("三月", new HashMap());
		hm.put("四月", new HashMap());
		hm.put("五月", new HashMap());
		hm.put("六月", new HashMap());
		hm.put("七月", new HashMap());
		hm.put("八月", new HashMap());
		hm.put("九月", new HashMap());
		hm.put("十月", new HashMap());
		hm.put("十一月", new HashMap());
		hm.put("十二月", new HashMap());

		// AppSign names the formdata field whose values become keys inside each month map.
		String AppSign = vo.getAppSign();
		String WFStatus = vo.getWFStatus();
		String WFSign = vo.getWFSign();
		// The year comes from getTip and must be exactly four characters. It is matched as a
		// prefix of WFStartTime, so only start times that begin with it are counted.
		String year = vo.getTip();
		WfLog.log(0, "按月统计表单应用数据"
				+ "StatAppDataWithMonth()" + ",AppSign:" + AppSign
				+ ";WFStatus:" + WFStatus + ";year:" + year);
		// An empty or wrong-length year returns the twelve empty month maps built above, logged as
		// a parameter error.
		if ((AppSign == null) || (AppSign.equals("")) || (year == null)
				|| (year.equals("")) || (year.length() != 4)) {
			WfLog.paramException(this, "StatAppDataWithMonth", vo);
			WfLog.log(0, "执行操作：按月统计表单应用数据"
					+ "StatAppDataWithMonth()" + ",用时:"
					+ (System.currentTimeMillis() - dst) + "毫秒");
			return hm;
		}

		String SqlStr = "";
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

			if ((WFStatus == null) || (WFStatus.equals(""))
					|| (WFStatus.equals("null"))) {
				// As in StatAppData, only WFSign is added as a filter, and WFStatus only chooses
				// the tables.
				SqlStr = "select WFStartTime,formdata from wf_worklist where bDraft='0'";

				if ((WFSign != null) && (!WFSign.equals(""))) {
					SqlStr = SqlStr + " and WFSign='" + sqlEscape(WFSign) + "'";
				}
				// 先统计在办的
				Vector vecData = db.performQuery(SqlStr, cn);
				for (int i = 0; i < vecData.size(); i++) {
					Vector vecRow = (Vector) vecData.elementAt(i);
					// The start time supplies both the year test and the month digits; rows of
					// other years are skipped without parsing formdata.
					String ws = (String) vecRow.elementAt(0);
					// 只统计指定年份
					if (ws.startsWith(year)) {
						// Characters 5 and 6 are read as the month, which assumes a yyyy-MM
						// layout: "07" parses to 7 and lands in 七月. A null start time, one shorter
						// than 7 characters, or non-digits there throw and end the statistic
						// through the catch.
						String stmp = ws.substring(5, 7);
						int k = Integer.parseInt(stmp);
						// 获得月份
						String month = k == 1 ? "一月"
								: k == 2 ? "二月"
								: k == 3 ? "三月"
								: k == 4 ? "四月"
								: k == 5 ? "五月"
								: k == 6 ? "六月"
								: k == 7 ? "七月"
								: k == 8 ? "八月"
								: k == 9 ? "九月"
								: k == 10 ? "十月" : k == 11 ? "十一月" : k == 12 ? "十二月"
										: "未知";
						// formdata is parsed only for rows of the requested year, after the month
						// has been worked out.
						Map paramMap = StringUtils.convertStrToHashMap((String) vecRow
								.elementAt(1));
						if ((paramMap == null) || (paramMap.isEmpty())) {
							continue;
						}
						String sname = (String) paramMap.get(AppSign);

						if ((sname == null) || (sname.equals(""))
								|| (sname.equals("null"))) {
							continue;
						}
						// A month outside 1 to 12 maps to 未知, which has no prebuilt map. hm.get
						// then returns null, the next line throws, and the whole statistic ends in
						// the catch with the counts made so far.
						HashMap appDataMap = (HashMap) hm.get(month);
						// The month map is changed in place; the put after it stores the same
						// reference again.
						if (appDataMap.get(sname) == null) {
							appDataMap.put(sname, "1");
						} else {
							stmp = (String) appDataMap.get(sname);
							// A value already at "4" in that month becomes "5".
							k = Integer.parseInt(stmp) + 1;
							stmp = String.valueOf(k);
							appDataMap.put(sname, stmp);
						}
						hm.put(month, appDataMap);
					}
				}
				// 再统计已办结的
				SqlStr = "select WFStartTime,formdata from wf_instance_end where 1=1";

				if ((WFSign != null) && (!WFSign.equals(""))) {
					SqlStr = SqlStr + " and WFSign='" + sqlEscape(WFSign) + "'";
				}
				// Ended instances add into the same month maps, so a month's count for a value
				// covers both tables.
				vecData = db.performQuery(SqlStr, cn);
				for (int i = 0; i < vecData.size(); i++) {
					Vector vecRow = (Vector) vecData.elementAt(i);
					String ws = (String) vecRow.elementAt(0);
					// 只统计指定年份
					if (ws.startsWith(year)) {
						// The month is taken from the same character positions as in the first
						// pass.
						String stmp = ws.substring(5, 7);
						int k = Integer.parseInt(stmp);
						// 获得月份
						String month = k == 1 ? "一月"
								: k == 2 ? "二月"
								: k == 3 ? "三月"
								: k == 4 ? "四月"
								: k == 5 ? "五月"
								: k == 6 ? "六月"
								: k == 7 ? "七月"
								: k == 8 ? "八月"
								: k == 9 ? "九月"
								: k == 10 ? "十月" : k == 11 ? "十一月" : k == 12 ? "十二月"
										: "未知";
						Map paramMap = StringUtils.convertStrToHashMap((String) vecRow
								.elementAt(1));
						if ((paramMap == null) || (paramMap.isEmpty())) {
							continue;
						}
						String sname = (String) paramMap.get(AppSign);

						if ((sname == null) || (sname.equals(""))
								|| (sname.equals("null"))) {
							continue;
						}
						HashMap appDataMap = (HashMap) hm.get(month);
						if (appDataMap.get(sname) == null) {
							appDataMap.put(sname, "1");
						} else {
							stmp = (String) appDataMap.get(sname);
							k = Integer.parseInt(stmp) + 1;
							stmp = String.valueOf(k);
							appDataMap.put(sname, stmp);
						}
						hm.put(month, appDataMap);
					}
				}
			} else {
				// Only "1" reads the ended table; any other non-empty value reads the worklist and
				// is not used as a filter.
				if (WFStatus.equals("1")) {
					SqlStr = "select WFStartTime,formdata from wf_instance_end where 1=1";
				} else {
					SqlStr = "select WFStartTime,formdata from wf_worklist where bDraft='0'";
				}

				if ((WFSign != null) && (!WFSign.equals(""))) {
					SqlStr = SqlStr + " and WFSign='" + sqlEscape(WFSign) + "'";
				}
				// The loop that follows repeats the year test, month mapping and per-value
				// counting of the branch above.
				Vector vecData = db.performQuery(SqlStr, cn);
				for (int i = 0; i < vecData.size(); i++) {
					Vector vecRow = (Vector) vecData.elementAt(i);
					String ws = (String) vecRow.elementAt(0);
					// 只统计指定年份
					if (ws.startsWith(year)) {
						String stmp = ws.substring(5, 7);
						int k = Integer.parseInt(stmp);
						// 获得月份
						String month = k == 1 ? "一月"
								: k == 2 ? "二月"
								: k == 3 ? "三月"
								: k == 4 ? "四月"
								: k == 5 ? "五月"
								: k == 6 ? "六月"
								: k == 7 ? "七月"
								: k == 8 ? "八月"
								: k == 9 ? "九月"
								: k == 10 ? "十月" : k == 11 ? "十一月" : k == 12 ? "十二月"
										: "未知";
						Map paramMap = StringUtils.convertStrToHashMap((String) vecRow
								.elementAt(1));
						if ((paramMap == null) || (paramMap.isEmpty())) {
							continue;
						}
						String sname = (String) paramMap.get(AppSign);

						if ((sname == null) || (sname.equals(""))
								|| (sname.equals("null"))) {
							continue;
						}
						HashMap appDataMap = (HashMap) hm.get(month);
						if (appDataMap.get(sname) == null) {
							appDataMap.put(sname, "1");
						} else {
							stmp = (String) appDataMap.get(sname);
							k = Integer.parseInt(stmp) + 1;
							stmp = String.valueOf(k);
							appDataMap.put(sname, stmp);
						}
						hm.put(month, appDataMap);
					}
				}
			}
		} catch (Exception e) {
			WfLog.runtimeException(this, "StatAppDataWithMonth", e);
		} finally {
			if (cn != null && bClose) {
				try {
					db.freeConnection(cn);
				} catch (Exception e) {
					WfLog.log(4,
							"释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog.log(0, "执行操作：按月统计表单应用数据"
				+ "StatAppDataWithMonth()" + ",用时:"
				+ (System.currentTimeMillis() - dst) + "毫秒");
		return hm;
	}

	// 统计已办结任务的数量、超时数及用时
	public HashMap StatWFStatusEnd(EVO vo) {
		long dst = System.currentTimeMillis();
		// Filled with five string entries, totalnum, overduenum, averagetime, maxtime and mintime,
		// once the loop completes; the early exits leave it empty.
		HashMap hm = new HashMap();
		String wfid = vo.getWFID();
		String wfsign = vo.getWFSign();
		// The bounds are required here, and each counted instance must both start and end inside
		// them.
		String WFStartTime = vo.getWFStartTime();
		String WFEndTime = vo.getWFEndTime();
		WfLog.log(0, "已办结任务统计"
				+ "StatWFStatusEnd()" + ",wfid:" + wfid + ";WFStartTime:"
				+ WFStartTime + ";WFEndTime:" + WFEndTime + ";");

		// Needs a non-null WFID or WFSign and both window bounds non-empty. Otherwise it logs a
		// parameter error and returns an empty map rather than throwing.
		if (((wfid == null) && (wfsign == null)) || (WFStartTime == null)
				|| (WFEndTime == null) || (WFStartTime.equals(""))
				|| (WFEndTime.equals(""))) {
			WfLog.paramException(this, "StatWFStatusEnd", vo);
			WfLog.log(0, "执行操作：已办结任务统计"
					+ "StatWFStatusEnd()" + ",用时:"
					+ (System.currentTimeMillis() - dst) + "毫秒");
			return hm;
		}
		// When isTimeOver(WFStartTime, WFEndTime) holds, the case the log text calls an end before
		// the start, the call returns an empty map without querying.
		if (DatetimeUtils.isTimeOver(WFStartTime, WFEndTime)) {
			WfLog
					.log(4,
							"执行方法StatWFStatusEnd（）出错，参数异常，结束时间在开始时间之前。");
			WfLog.log(0, "执行操作：已办结任务统计"
					+ "StatWFStatusEnd()" + ",用时:"
					+ (System.currentTimeMillis() - dst) + "毫秒");
			return hm;
		}
		String SqlStr = "";
		// totalnum and overduenum count instances, while the three time totals hold durations
		// already divided by 1000.
		int totalnum = 0;
		int overduenum = 0;
		long maxtime = 0;
		long mintime = 0;
		long totaltime = 0;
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

			// Rows carry the start time, end time and WFTimelimitRepeatTimes, the last of which
			// decides whether an instance counts as overdue.
			SqlStr = "select WFStartTime,WFEndTime,WFTimelimitRepeatTimes from wf_main_recordEND where 1=1";

			// WFID wins when both WFID and WFSign are set. Empty strings for both pass the earlier
			// null check but return an empty map here. The finally block still frees the
			// connection, but the closing timing log is not written.
			if ((wfid != null) && (!wfid.equals(""))) {
				SqlStr = SqlStr + " and WFID='" + sqlEscape(wfid) + "'";
			} else if ((wfsign == null) || (wfsign.equals(""))) {
				return hm;
			} else {
				SqlStr = SqlStr + " and WFSign='" + sqlEscape(wfsign) + "'";
			}

			// Only null and zero length skip this filter, so the text "null" would be matched as a
			// literal orgid.
			if ((vo.getOrgid() != null) && (vo.getOrgid().length() > 0)) {
				SqlStr = SqlStr + " and orgid='" + sqlEscape(vo.getOrgid()) + "'";
			}

			if ((vo.getSysid() != null) && (vo.getSysid().length() > 0)) {
				SqlStr = SqlStr + " and sysid='" + sqlEscape(vo.getSysid()) + "'";
			}
			// No window condition is in the SQL; every row for the workflow is fetched and the
			// window is applied in the loop.
			Vector vecData = db.performQuery(SqlStr, cn);
			for (int i = 0; i < vecData.size(); i++) {
				Vector vecRow = (Vector) vecData.elementAt(i);
				// ws and we are the instance start and end; rt is the repeat-times value tested
				// for overdue.
				String ws = (String) vecRow.elementAt(0);
				String we = (String) vecRow.elementAt(1);
				String rt = (String) vecRow.elementAt(2);
				// 只统计开始和结束都在时间段内的任务
				if ((!DatetimeUtils.isTimeOver(ws, WFStartTime))
						|| (!DatetimeUtils.isTimeOver(WFEndTime, we))) {
					continue;
				}
				// An instance is counted only after both bound checks pass, so one that starts
				// inside but ends after the window is left out.
				totalnum++;
				// Any value other than null, empty, the text "null" or exactly "0" marks the
				// instance overdue, so "1" and "00" both count.
				if ((rt != null) && (!rt.equals("null")) && (!rt.equals(""))
						&& (!rt.equals("0"))) {
					overduenum++;
				}
				// 计算时间
				long treatime = DatetimeUtils.countTime(ws, we) / 1000; // 获得用时多久
				// The value from countTime is divided by 1000 before it is summed and compared,
				// and countTimeToString receives these scaled values.
				totaltime += treatime;
				// The first matching row seeds both extremes, so durations 0, 5, 3 report max 5
				// and min 0.
				if (totalnum == 1) {
					maxtime = treatime;
					mintime = treatime;
				} else {
					if (maxtime < treatime) {
						maxtime = treatime;
					}
					if (mintime > treatime) {
						mintime = treatime;
					}
				}

			}
			// With no matching rows every entry is the plain string "0", not a countTimeToString
			// result, so callers can see two formats for the time fields.
			if (totalnum > 0) {
				// The counts are plain decimal strings, while the three durations are formatted by
				// countTimeToString.
				hm.put("totalnum", String.valueOf(totalnum));
				hm.put("overduenum", String.valueOf(overduenum));
				// Integer division truncates: durations 10, 5 and 7 sum to 22, and 22 / 3 gives 7.
				hm.put("averagetime", DatetimeUtils
						.countTimeToString(totaltime / totalnum));
				// maxtime and mintime come from the same scaled durations that were summed for the
				// average.
				hm.put("maxtime", DatetimeUtils.countTimeToString(maxtime));
				hm.put("mintime", DatetimeUtils.countTimeToString(mintime));
			} else {
				hm.put("totalnum", "0");
				hm.put("overduenum", "0");
				hm.put("averagetime", "0");
				hm.put("maxtime", "0");
				hm.put("mintime", "0");
			}
		} catch (Exception e) {
			WfLog.runtimeException(this, "StatWFStatusEnd", e);
		} finally {
			if (cn != null && bClose) {
				try {
					db.freeConnection(cn);
				} catch (Exception e) {
					WfLog.log(4,
							"释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog.log(0, "执行操作：已办结任务统计"
				+ "StatWFStatusEnd()" + ",用时:" + (System.currentTimeMillis() - dst)
				+ "毫秒");
		return hm;
	}
	
	// 统计在办的任务
	public HashMap StatWFStatusRuning(EVO vo) {
		long dst = System.currentTimeMillis();
		// Same five keys as StatWFStatusEnd, holding the same formats.
		HashMap hm = new HashMap();
		String wfid = vo.getWFID();
		String wfsign = vo.getWFSign();
		String WFStartTime = vo.getWFStartTime();
		String WFEndTime = vo.getWFEndTime();
		// orgid is used only in the log line; the filter below reads vo.getOrgid again.
		String orgid = vo.getOrgid();
		WfLog.log(0, "办理中任务统计"
				+ "StatWFStatusRuning()" + ",wfid:" + wfid + ";WFStartTime:"
				+ WFStartTime + ";WFEndTime:" + WFEndTime + ";orgid:" + orgid
				+ ";");

		// The same parameter rules as StatWFStatusEnd apply before any connection is fetched.
		if (((wfid == null) && (wfsign == null)) || (WFStartTime == null)
				|| (WFEndTime == null) || (WFStartTime.equals(""))
				|| (WFEndTime.equals(""))) {
			WfLog.paramException(this, "StatWFStatusRuning", vo);
			WfLog.log(0, "执行操作：办理中任务统计"
					+ "StatWFStatusRuning()" + ",用时:"
					+ (System.currentTimeMillis() - dst) + "毫秒");
			return hm;
		}
		if (DatetimeUtils.isTimeOver(WFStartTime, WFEndTime)) {
			WfLog
					.log(4,
							"执行方法StatWFStatusRuning（）出错，参数异常，结束时间在开始时间之前。");
			WfLog.log(0, "执行操作：办理中任务统计"
					+ "StatWFStatusRuning()" + ",用时:"
					+ (System.currentTimeMillis() - dst) + "毫秒");
			return hm;
		}
		String SqlStr = "";
		// Taken once before the query, so every running instance is measured against the same
		// instant and the durations stay comparable.
		String nowtime = DatetimeUtils.getNowDateTimeString();
		// These accumulators work as in StatWFStatusEnd, but each duration runs up to nowtime
		// instead of an end time.
		int totalnum = 0;
		int overduenum = 0;
		long maxtime = 0;
		long mintime = 0;
		long totaltime = 0;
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

			// The running set is wf_main_record with WFStatus 0 or 5; StatWFStatusEnd reads
			// wf_main_recordEND instead.
			SqlStr = "select WFStartTime,WFTimelimitRepeatTimes from wf_main_record where (WFStatus='0' or WFStatus='5')";

			// WFID wins over WFSign, and both empty returns an empty map from inside the try, as
			// in StatWFStatusEnd.
			if ((wfid != null) && (!wfid.equals(""))) {
				SqlStr = SqlStr + " and WFID='" + sqlEscape(wfid) + "'";
			} else if ((wfsign == null) || (wfsign.equals(""))) {
				return hm;
			} else {
				SqlStr = SqlStr + " and WFSign='" + sqlEscape(wfsign) + "'";
			}

			if ((vo.getOrgid() != null) && (vo.getOrgid().length() > 0)) {
				SqlStr = SqlStr + " and orgid='" + sqlEscape(vo.getOrgid()) + "'";
			}

			if ((vo.getSysid() != null) && (vo.getSysid().length() > 0)) {
				SqlStr = SqlStr + " and sysid='" + sqlEscape(vo.getSysid()) + "'";
			}
			Vector vecData = db.performQuery(SqlStr, cn);
			for (int i = 0; i < vecData.size(); i++) {
				Vector vecRow = (Vector) vecData.elementAt(i);
				// Only the start time is windowed, since a running instance has no end time yet.
				String ws = (String) vecRow.elementAt(0);
				String rt = (String) vecRow.elementAt(1);
				// 只统计开始时间在时间段内的任务
				if ((!DatetimeUtils.isTimeOver(ws, WFStartTime))
						|| (!DatetimeUtils.isTimeOver(WFEndTime, ws))) {
					continue;
				}
				// Each running instance inside the window counts once, whether or not it is
				// overdue.
				totalnum++;
				if ((rt != null) && (!rt.equals("null")) && (!rt.equals(""))
						&& (!rt.equals("0"))) {
					overduenum++;
				}
				// 计算时间
				long treatime = DatetimeUtils.countTime(ws, nowtime) / 1000; // 获得用时多久
				// The elapsed value runs from the instance start to nowtime, scaled by 1000 as in
				// StatWFStatusEnd.
				totaltime += treatime;
				// The first matching row seeds both extremes, as in StatWFStatusEnd.
				if (totalnum == 1) {
					maxtime = treatime;
					mintime = treatime;
				} else {
					if (maxtime < treatime) {
						maxtime = treatime;
					}
					if (mintime > treatime) {
						mintime = treatime;
					}
				}

			}
			// With no match, all five entries are the plain string "0".
			if (totalnum > 0) {
				hm.put("totalnum", String.valueOf(totalnum));
				hm.put("overduenum", String.valueOf(overduenum));
				hm.put("averagetime", DatetimeUtils
						.countTimeToString(totaltime / totalnum));
				hm.put("maxtime", DatetimeUtils.countTimeToString(maxtime));
				hm.put("mintime", DatetimeUtils.countTimeToString(mintime));
			} else {
				hm.put("totalnum", "0");
				hm.put("overduenum", "0");
				hm.put("averagetime", "0");
				hm.put("maxtime", "0");
				hm.put("mintime", "0");
			}
		} catch (Exception e) {
			WfLog.runtimeException(this, "StatWFStatusRuning", e);
		} finally {
			if (cn != null && bClose) {
				try {
					db.freeConnection(cn);
				} catch (Exception e) {
					WfLog.log(4,
							"释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog.log(0, "执行操作：办理中任务统计"
				+ "StatWFStatusRuning()" + ",用时:"
				+ (System.currentTimeMillis() - dst) + "毫秒");
		return hm;
	}
	
	
	// 按应用数据标识统计
	public HashMap StatAppSign(EVO vo) {
		long dst = System.currentTimeMillis();
		// AppSign column values mapped to count strings; no key is preset.
		HashMap hm = new HashMap();
		String wfid = vo.getWFID();
		String WFSign = vo.getWFSign();
		// The three-way test on WFStatus below decides between reading both tables and reading one
		// of them.
		String WFStatus = vo.getWFStatus();
		String orgid = vo.getOrgid();
		String WS = vo.getWFStartTime();
		String WE = vo.getWFEndTime();
		WfLog.log(0, "按应用数据标识统计"
				+ "StatAppSign()" + ",WFStatus:" + WFStatus + ";orgid" + orgid
				+ ";");
		String SqlStr = "";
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

			if ((WFStatus == null) || (WFStatus.equals(""))
					|| (WFStatus.equals("null"))) {
				// UNION ALL keeps every row from both tables, as the single-table branch below
				// counts every row.
				SqlStr = "select WFStartTime,AppSign from wf_instance_whole_property where bDraft='0' and AppSign is not null";
				// Both SELECTs receive the same optional filters, so the combined rows cover one
				// consistent set.
				String SqlStr2 = "select WFStartTime,AppSign from wf_instance_end where AppSign is not null";

				// WFID, WFSign, Orgid and Sysid are added to both queries in the same order; the
				// tables must share these column names.
				if ((wfid != null) && (!wfid.equals(""))) {
					SqlStr = SqlStr + " and WFID='" + sqlEscape(wfid) + "'";
					SqlStr2 = SqlStr2 + " and WFID='" + sqlEscape(wfid) + "'";
				}

				if ((WFSign != null) && (!WFSign.equals(""))) {
					SqlStr = SqlStr + " and WFSign='" + sqlEscape(WFSign) + "'";
					SqlStr2 = SqlStr2 + " and WFSign='" + sqlEscape(WFSign) + "'";
				}

				if ((vo.getOrgid() != null) && (vo.getOrgid().length() > 0)) {
					SqlStr = SqlStr + " and orgid='" + sqlEscape(vo.getOrgid()) + "'";
					SqlStr2 = SqlStr2 + " and orgid='" + sqlEscape(vo.getOrgid()) + "'";
				}

				if ((vo.getSysid() != null) && (vo.getSysid().length() > 0)) {
					SqlStr = SqlStr + " and sysid='" + sqlEscape(vo.getSysid()) + "'";
					SqlStr2 = SqlStr2 + " and sysid='" + sqlEscape(vo.getSysid()) + "'";
				}
				Vector vecData = db.performQuery(SqlStr + " union all " + SqlStr2, cn);
				for (int i = 0; i < vecData.size(); i++) {
					Vector vecRow = (Vector) vecData.elementAt(i);
					// Index 0 is the start time, tested against the window; index 1 is the AppSign
					// column value that becomes the key.
					String ws = (String) vecRow.elementAt(0);
					String AppSign = (String) vecRow.elementAt(1);
					// The SQL already drops null AppSign; this also drops empty strings.
					if ((AppSign == null) || (AppSign.equals(""))) {
						continue;
					}
					// 只统计一段时间的办理情况,WS和WE有一为空 表示时间不限，超过这个时间段都算在时间段外
					if ((WS != null) && (WE != null) && (!WS.equals(""))
							&& (!WE.equals(""))) {
						if ((!DatetimeUtils.isTimeOver(ws, WS))
								|| (!DatetimeUtils.isTimeOver(WE, ws))) {
							continue;
						}
					}
					// The first row with sign X stores "1"; the third such row leaves "3".
					if (hm.get(AppSign) == null) {
						hm.put(AppSign, "1");
					} else {
						String stmp = (String) hm.get(AppSign);
						int k = Integer.parseInt(stmp) + 1;
						stmp = String.valueOf(k);
						hm.put(AppSign, stmp);
					}
				}
			} else {
				// "1" reads only ended instances; the WFStatus column is not compared for that
				// table.
				if (WFStatus.equals("1")) {
					SqlStr = "select WFStartTime,AppSign from wf_instance_end where AppSign is not null";
				} else {
					// Here a WFStatus other than "1" is matched literally against the WFStatus
					// column. The StatAppData family uses it only to choose the table.
					SqlStr = "select WFStartTime,AppSign from wf_instance_whole_property where WFStatus='" + sqlEscape(WFStatus)
							+ "' and bDraft='0' and AppSign is not null";
				}
				if ((wfid != null) && (!wfid.equals(""))) {
					SqlStr = SqlStr + " and WFID='" + sqlEscape(wfid) + "'";
				}
				if ((WFSign != null) && (!WFSign.equals(""))) {
					SqlStr = SqlStr + " and WFSign='" + sqlEscape(WFSign) + "'";
				}
				if ((vo.getOrgid() != null) && (vo.getOrgid().length() > 0)) {
					SqlStr = SqlStr + " and orgid='" + sqlEscape(vo.getOrgid()) + "'";
				}
				if ((vo.getSysid() != null) && (vo.getSysid().length() > 0)) {
					SqlStr = SqlStr + " and sysid='" + sqlEscape(vo.getSysid()) + "'";
				}
				// The loop that follows repeats the empty-sign check, window test and counting of
				// the UNION ALL branch.
				Vector vecData = db.performQuery(SqlStr, cn);
				for (int i = 0; i < vecData.size(); i++) {
					Vector vecRow = (Vector) vecData.elementAt(i);
					String ws = (String) vecRow.elementAt(0);
					String AppSign = (String) vecRow.elementAt(1);
					if ((AppSign == null) || (AppSign.equals(""))) {
						continue;
					}
					// 只统计一段时间的办理情况,WS和WE有一为空 表示时间不限，超过这个时间段都算在时间段外
					if ((WS != null) && (WE != null) && (!WS.equals(""))
							&& (!WE.equals(""))) {
						if ((!DatetimeUtils.isTimeOver(ws, WS))
								|| (!DatetimeUtils.isTimeOver(WE, ws))) {
							continue;
						}
					}
					if (hm.get(AppSign) == null) {
						hm.put(AppSign, "1");
					} else {
						String stmp = (String) hm.get(AppSign);
						int k = Integer.parseInt(stmp) + 1;
						stmp = String.valueOf(k);
						hm.put(AppSign, stmp);
					}
				}
			}
		} catch (Exception e) {
			WfLog.runtimeException(this, "StatAppSign", e);
		} finally {
			if (cn != null && bClose) {
				try {
					db.freeConnection(cn);
				} catch (Exception e) {
					WfLog.log(4,
							"释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog.log(0, "执行操作：按应用数据标识统计"
				+ "StatAppSign()" + ",用时:" + (System.currentTimeMillis() - dst)
				+ "毫秒");
		return hm;
	}

	// 按应用数据标识统计
	public HashMap StatAppSignT(EVO vo) {
		long dst = System.currentTimeMillis();
		// AppSign column values mapped to counts, like StatAppSign, but windowed on a time read
		// from formdata.
		HashMap hm = new HashMap();
		String wfid = vo.getWFID();
		String WFSign = vo.getWFSign();
		String WFStatus = vo.getWFStatus();
		String orgid = vo.getOrgid();
		String WS = vo.getWFStartTime();
		String WE = vo.getWFEndTime();
		// The window is tested against a time read from formdata under this field name, not
		// against WFStartTime.
		String dname = vo.getFieldID();
		WfLog.log(0, "按应用数据标识统计"
				+ "StatAppSignT()" + ",WFStatus:" + WFStatus + ";orgid" + orgid
				+ ";");
		// The field name is required. Without it an empty map is returned without a query.
		if ((dname == null) || (dname.equals(""))) {
			WfLog.paramException(this, "StatAppSignT", vo);
			WfLog.log(0, "执行操作：按应用数据标识统计"
					+ "StatAppSignT()" + ",用时:"
					+ (System.currentTimeMillis() - dst) + "毫秒");
			return hm;
		}
		String SqlStr = "";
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

			if ((WFStatus == null) || (WFStatus.equals(""))
					|| (WFStatus.equals("null"))) {
				// The UNION collapses rows with identical AppSign and formdata.
				SqlStr = "select AppSign,formdata from wf_instance_whole_property where bDraft='0' and AppSign is not null";
				// Neither SELECT includes WFStartTime, so the start time plays no part in this
				// method.
				String SqlStr2 = "select AppSign,formdata from wf_instance_end where AppSign is not null";

				if ((wfid != null) && (!wfid.equals(""))) {
					SqlStr = SqlStr + " and WFID='" + sqlEscape(wfid) + "'";
					SqlStr2 = SqlStr2 + " and WFID='" + sqlEscape(wfid) + "'";
				}

				if ((WFSign != null) && (!WFSign.equals(""))) {
					SqlStr = SqlStr + " and WFSign='" + sqlEscape(WFSign) + "'";
					SqlStr2 = SqlStr2 + " and WFSign='" + sqlEscape(WFSign) + "'";
				}

				if ((vo.getOrgid() != null) && (vo.getOrgid().length() > 0)) {
					SqlStr = SqlStr + " and orgid='" + sqlEscape(vo.getOrgid()) + "'";
					SqlStr2 = SqlStr2 + " and orgid='" + sqlEscape(vo.getOrgid()) + "'";
				}

				if ((vo.getSysid() != null) && (vo.getSysid().length() > 0)) {
					SqlStr = SqlStr + " and sysid='" + sqlEscape(vo.getSysid()) + "'";
					SqlStr2 = SqlStr2 + " and sysid='" + sqlEscape(vo.getSysid()) + "'";
				}
				Vector vecData = db.performQuery(SqlStr + " union " + SqlStr2, cn);
				for (int i = 0; i < vecData.size(); i++) {
					Vector vecRow = (Vector) vecData.elementAt(i);
					// AppSign is column 0 and formdata column 1 in this method.
					String AppSign = (String) vecRow.elementAt(0);
					if ((AppSign == null) || (AppSign.equals(""))) {
						continue;
					}
					Map paramMap = StringUtils.convertStrToHashMap((String) vecRow
							.elementAt(1));
					if ((paramMap == null) || (paramMap.isEmpty())) {
						continue;
					}
					// A row whose form lacks the named time field is skipped even when no window
					// is set.
					String wt = (String) paramMap.get(dname);
					if ((wt == null) || (wt.equals(""))) {
						continue;
					}
					// 只统计一段时间的办理情况,WS和WE有一为空 表示时间不限，超过这个时间段都算在时间段外
					if ((WS != null) && (WE != null) && (!WS.equals(""))
							&& (!WE.equals(""))) {
						if ((!DatetimeUtils.isTimeOver(wt, WS))
								|| (!DatetimeUtils.isTimeOver(WE, wt))) {
							continue;
						}
					}
					// Only rows that passed the sign, form and window checks reach this count.
					if (hm.get(AppSign) == null) {
						hm.put(AppSign, "1");
					} else {
						String stmp = (String) hm.get(AppSign);
						int k = Integer.parseInt(stmp) + 1;
						stmp = String.valueOf(k);
						hm.put(AppSign, stmp);
					}
				}
			} else {
				// The branches mirror StatAppSign, with formdata selected in place of WFStartTime.
				if (WFStatus.equals("1")) {
					SqlStr = "select AppSign,formdata from wf_instance_end where AppSign is not null";
				} else {
					SqlStr = "select AppSign,formdata from wf_instance_whole_property where WFStatus='" + sqlEscape(WFStatus)
							+ "' and bDraft='0' and AppSign is not null";
				}
				if ((wfid != null) && (!wfid.equals(""))) {
					SqlStr = SqlStr + " and WFID='" + sqlEscape(wfid) + "'";
				}
				if ((WFSign != null) && (!WFSign.equals(""))) {
					SqlStr = SqlStr + " and WFSign='" + sqlEscape(WFSign) + "'";
				}
				if ((vo.getOrgid() != null) && (vo.getOrgid().length() > 0)) {
					SqlStr = SqlStr + " and orgid='" + sqlEscape(vo.getOrgid()) + "'";
				}
				if ((vo.getSysid() != null) && (vo.getSysid().length() > 0)) {
					SqlStr = SqlStr + " and sysid='" + sqlEscape(vo.getSysid()) + "'";
				}
				Vector vecData = db.performQuery(SqlStr, cn);
				for (int i = 0; i < vecData.size(); i++) {
					Vector vecRow = (Vector) vecData.elementAt(i);
					String AppSign = (String) vecRow.elementAt(0);
					if ((AppSign == null) || (AppSign.equals(""))) {
						continue;
					}
					Map paramMap = StringUtils.convertStrToHashMap((String) vecRow
							.elementAt(1));
					if ((paramMap == null) || (paramMap.isEmpty())) {
						continue;
					}
					String wt = (String) paramMap.get(dname);
					if ((wt == null) || (wt.equals(""))) {
						continue;
					}
					// 只统计一段时间的办理情况,WS和WE有一为空 表示时间不限，超过这个时间段都算在时间段外
					if ((WS != null) && (WE != null) && (!WS.equals(""))
							&& (!WE.equals(""))) {
						if ((!DatetimeUtils.isTimeOver(wt, WS))
								|| (!DatetimeUtils.isTimeOver(WE, wt))) {
							continue;
						}
					}
					if (hm.get(AppSign) == null) {
						hm.put(AppSign, "1");
					} else {
						String stmp = (String) hm.get(AppSign);
						int k = Integer.parseInt(stmp) + 1;
						stmp = String.valueOf(k);
						hm.put(AppSign, stmp);
					}
				}
			}
		} catch (Exception e) {
			WfLog.runtimeException(this, "StatAppSignT", e);
		} finally {
			if (cn != null && bClose) {
				try {
					db.freeConnection(cn);
				} catch (Exception e) {
					WfLog.log(4,
							"释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog.log(0, "执行操作：按应用数据标识统计"
				+ "StatAppSignT()" + ",用时:" + (System.currentTimeMillis() - dst)
				+ "毫秒");
		return hm;
	}

	// 按用户统计应用数据标识
	public HashMap StatAppSignWithUser(EVO vo) {
		long dst = System.currentTimeMillis();
		// User names mapped to inner maps from AppSign value to count string.
		HashMap hm = new HashMap();
		String wfid = vo.getWFID();
		String WFSign = vo.getWFSign();
		String WFStatus = vo.getWFStatus();
		String orgid = vo.getOrgid();
		String WS = vo.getWFStartTime();
		String WE = vo.getWFEndTime();
		WfLog.log(0, "按用户统计应用数据标识"
				+ "StatAppSignWithUser()" + ",WFSign:" + WFSign + ";WFStatus:"
				+ WFStatus + ";orgid:" + orgid + ";");
		String SqlStr = "";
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
			// The OrgClass instance is fetched once, inside the try, so a failure here is also
			// caught and logged.
			OrgClass orgclass = OrgClass.getInstance();

			if ((WFStatus == null) || (WFStatus.equals(""))
					|| (WFStatus.equals("null"))) {
				// Running rows contribute CurrentNodeUser and ended rows contribute lastuser in
				// the same column position, so both read as one ';'-separated user list. The UNION
				// collapses rows identical in all three columns.
				SqlStr = "select WFStartTime,AppSign,CurrentNodeUser from wf_worklist where bDraft='0' and AppSign is not null";
				String SqlStr2 = "select WFStartTime,AppSign,lastuser from wf_instance_end where AppSign is not null";

				if ((wfid != null) && (!wfid.equals(""))) {
					SqlStr = SqlStr + " and WFID='" + sqlEscape(wfid) + "'";
					SqlStr2 = SqlStr2 + " and WFID='" + sqlEscape(wfid) + "'";
				}

				if ((WFSign != null) && (!WFSign.equals(""))) {
					SqlStr = SqlStr + " and WFSign='" + sqlEscape(WFSign) + "'";
					SqlStr2 = SqlStr2 + " and WFSign='" + sqlEscape(WFSign) + "'";
				}

				if ((vo.getOrgid() != null) && (vo.getOrgid().length() > 0)) {
					SqlStr = SqlStr + " and orgid='" + sqlEscape(vo.getOrgid()) + "'";
					SqlStr2 = SqlStr2 + " and orgid='" + sqlEscape(vo.getOrgid()) + "'";
				}

				if ((vo.getSysid() != null) && (vo.getSysid().length() > 0)) {
					SqlStr = SqlStr + " and sysid='" + sqlEscape(vo.getSysid()) + "'";
					SqlStr2 = SqlStr2 + " and sysid='" + sqlEscape(vo.getSysid()) + "'";
				}
				Vector vecData = db.performQuery(SqlStr + " union " + SqlStr2, cn);
				for (int i = 0; i < vecData.size(); i++) {
					Vector vecRow = (Vector) vecData.elementAt(i);
					String ws = (String) vecRow.elementAt(0);
					String AppSign = (String) vecRow.elementAt(1);
					String CurrentNodeUser = (String) vecRow.elementAt(2);
					// A row needs both a sign and a user list to be counted at all.
					if ((AppSign == null) || (AppSign.equals(""))
							|| (CurrentNodeUser == null)
							|| (CurrentNodeUser.equals(""))) {
						continue;
					}
					// 只统计一段时间的办理情况,WS和WE有一为空 表示时间不限，超过这个时间段都算在时间段外
					if ((WS != null) && (WE != null) && (!WS.equals(""))
							&& (!WE.equals(""))) {
						if ((!DatetimeUtils.isTimeOver(ws, WS))
								|| (!DatetimeUtils.isTimeOver(WE, ws))) {
							continue;
						}
					}
					// StringTokenizer drops empty pieces, so "a;;b;" yields a and b. Each ID is
					// turned into a user name before it becomes a key, so two IDs that resolve to
					// the same name share one entry.
					StringTokenizer st = new StringTokenizer(CurrentNodeUser, ";");
					while (st.hasMoreElements()) {
						String s = (String) st.nextElement();
						// Each lookup is given cn, the connection this method already holds, so no
						// second connection is taken from DbControl here.
						s = orgclass.getUserNameByUserID(s, cn);
						if (hm.get(s) == null) {
							hm.put(s, new HashMap());
						}
						// The result is user name mapped to (AppSign mapped to count). One name
						// lookup is made per token per row, on the same connection.
						HashMap appSignMap = (HashMap) hm.get(s);
						if (appSignMap.get(AppSign) == null) {
							appSignMap.put(AppSign, "1");
						} else {
							String stmp = (String) appSignMap.get(AppSign);
							// A user named on two rows with sign X ends with X mapped to "2".
							int k = Integer.parseInt(stmp) + 1;
							stmp = String.valueOf(k);
							appSignMap.put(AppSign, stmp);
						}
						hm.put(s, appSignMap);
					}
				}
			} else {
				if (WFStatus.equals("1")) {
					SqlStr = "select WFStartTime,AppSign,lastuser from wf_instance_end where AppSign is not null";
				} else {
					// A WFStatus other than "1" is matched literally against the worklist WFStatus
					// column, not the whole-property table used by StatAppSign.
					SqlStr = "select WFStartTime,AppSign,CurrentNodeUser from wf_worklist where WFStatus='" + sqlEscape(WFStatus)
							+ "' and bDraft='0' and AppSign is not null";
				}
				if ((wfid != null) && (!wfid.equals(""))) {
					SqlStr = SqlStr + " and WFID='" + sqlEscape(wfid) + "'";
				}
				if ((WFSign != null) && (!WFSign.equals(""))) {
					SqlStr = SqlStr + " and WFSign='" + sqlEscape(WFSign) + "'";
				}
				if ((vo.getOrgid() != null) && (vo.getOrgid().length() > 0)) {
					SqlStr = SqlStr + " and orgid='" + sqlEscape(vo.getOrgid()) + "'";
				}
				if ((vo.getSysid() != null) && (vo.getSysid().length() > 0)) {
					SqlStr = SqlStr + " and sysid='" + sqlEscape(vo.getSysid()) + "'";
				}
				Vector vecData = db.performQuery(SqlStr, cn);
				for (int i = 0; i < vecData.size(); i++) {
					Vector vecRow = (Vector) vecData.elementAt(i);
					String ws = (String) vecRow.elementAt(0);
					String AppSign = (String) vecRow.elementAt(1);
					String CurrentNodeUser = (String) vecRow.elementAt(2);
					if ((AppSign == null) || (AppSign.equals(""))
							|| (CurrentNodeUser == null)
							|| (CurrentNodeUser.equals(""))) {
						continue;
					}
					// 只统计一段时间的办理情况,WS和WE有一为空 表示时间不限，超过这个时间段都算在时间段外
					if ((WS != null) && (WE != null) && (!WS.equals(""))
							&& (!WE.equals(""))) {
						if ((!DatetimeUtils.isTimeOver(ws, WS))
								|| (!DatetimeUtils.isTimeOver(WE, ws))) {
							continue;
						}
					}
					// Tokenising, name lookup and counting work as in the UNION branch above.
					StringTokenizer st = new StringTokenizer(CurrentNodeUser, ";");
					while (st.hasMoreElements()) {
						String s = (String) st.nextElement();
						s = orgclass.getUserNameByUserID(s, cn);
						if (hm.get(s) == null) {
							hm.put(s, new HashMap());
						}
						HashMap appSignMap = (HashMap) hm.get(s);
						if (appSignMap.get(AppSign) == null) {
							appSignMap.put(AppSign, "1");
						} else {
							String stmp = (String) appSignMap.get(AppSign);
							int k = Integer.parseInt(stmp) + 1;
							stmp = String.valueOf(k);
							appSignMap.put(AppSign, stmp);
						}
						hm.put(s, appSignMap);
					}
				}
			}
		} catch (Exception e) {
			WfLog.runtimeException(this, "StatAppSignWithUser", e);
		} finally {
			if (cn != null && bClose) {
				try {
					db.freeConnection(cn);
				} catch (Exception e) {
					WfLog.log(4,
							"释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog.log(0, "执行操作：按用户统计应用数据标识"
				+ "StatAppSignWithUser()" + ",用时:"
				+ (System.currentTimeMillis() - dst) + "毫秒");
		return hm;
	}

	/**
	 * Works like StatAppSignWithUser, but the window is tested against the formdata field named by
	 * getFieldID, which is required.
	 */
	public HashMap StatAppSignWithUserT(EVO vo) {
		long dst = System.currentTimeMillis();
		HashMap hm = new HashMap();
		String wfid = vo.getWFID();
		String WFSign = vo.getWFSign();
		String WFStatus = vo.getWFStatus();
		String orgid = vo.getOrgid();
		String WS = vo.getWFStartTime();
		String WE = vo.getWFEndTime();
		// Names the formdata field holding the time tested against the window; it is checked for
		// emptiness before any query.
		String dname = vo.getFieldID();
		WfLog.log(0, "按用户统计应用数据标识"
				+ "StatAppSignWithUserT()" + ",WFSign:" + WFSign + ";WFStatus:"
				+ WFStatus + ";orgid:" + orgid + ";");
		if ((dname == null) || (dname.equals(""))) {
			WfLog.paramException(this, "StatAppSignWithUserT", vo);
			WfLog.log(0, "执行操作：按用户统计应用数据标识"
					+ "StatAppSignWithUserT()" + ",用时:"
					+ (System.currentTimeMillis() - dst) + "毫秒");
			return hm;
		}

		String SqlStr = "";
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
			// Fetched once inside the try, as in StatAppSignWithUser, and used for every token.
			OrgClass orgclass = OrgClass.getInstance();

			if ((WFStatus == null) || (WFStatus.equals(""))
					|| (WFStatus.equals("null"))) {
				// The UNION collapses rows identical in AppSign, formdata and the user list.
				SqlStr = "select AppSign,formdata,CurrentNodeUser from wf_worklist where bDraft='0' and AppSign is not null";
				String SqlStr2 = "select AppSign,formdata,lastuser from wf_instance_end where AppSign is not null";

				if ((wfid != null) && (!wfid.equals(""))) {
					SqlStr = SqlStr + " and WFID='" + sqlEscape(wfid) + "'";
					SqlStr2 = SqlStr2 + " and WFID='" + sqlEscape(wfid) + "'";
				}

				if ((WFSign != null) && (!WFSign.equals(""))) {
					SqlStr = SqlStr + " and WFSign='" + sqlEscape(WFSign) + "'";
					SqlStr2 = SqlStr2 + " and WFSign='" + sqlEscape(WFSign) + "'";
				}

				if ((vo.getOrgid() != null) && (vo.getOrgid().length() > 0)) {
					SqlStr = SqlStr + " and orgid='" + sqlEscape(vo.getOrgid()) + "'";
					SqlStr2 = SqlStr2 + " and orgid='" + sqlEscape(vo.getOrgid()) + "'";
				}

				if ((vo.getSysid() != null) && (vo.getSysid().length() > 0)) {
					SqlStr = SqlStr + " and sysid='" + sqlEscape(vo.getSysid()) + "'";
					SqlStr2 = SqlStr2 + " and sysid='" + sqlEscape(vo.getSysid()) + "'";
				}
				Vector vecData = db.performQuery(SqlStr + " union " + SqlStr2, cn);
				for (int i = 0; i < vecData.size(); i++) {
					Vector vecRow = (Vector) vecData.elementAt(i);
					String AppSign = (String) vecRow.elementAt(0);
					
					// The user list is column 2; column 1 is formdata, parsed only after the sign
					// and user checks pass.
					String CurrentNodeUser = (String) vecRow.elementAt(2);
					if ((AppSign == null) || (AppSign.equals(""))
							|| (CurrentNodeUser == null)
							|| (CurrentNodeUser.equals(""))) {
						continue;
					}
					Map paramMap = StringUtils.convertStrToHashMap((String) vecRow
							.elementAt(1));
					if ((paramMap == null) || (paramMap.isEmpty())) {
						continue;
					}
					String wt = (String) paramMap.get(dname);
					if ((wt == null) || (wt.equals(""))) {
						continue;
					}
					// 只统计一段时间的办理情况,WS和WE有一为空 表示时间不限，超过这个时间段都算在时间段外
					if ((WS != null) && (WE != null) && (!WS.equals(""))
							&& (!WE.equals(""))) {
						if ((!DatetimeUtils.isTimeOver(wt, WS))
								|| (!DatetimeUtils.isTimeOver(WE, wt))) {
							continue;
						}
					}
					// Only rows that passed the form and window checks reach the user tokens, so
					// skipped rows add nothing for any user.
					StringTokenizer st = new StringTokenizer(CurrentNodeUser, ";");
					while (st.hasMoreElements()) {
						String s = (String) st.nextElement();
						s = orgclass.getUserNameByUserID(s, cn);
						if (hm.get(s) == null) {
							hm.put(s, new HashMap());
						}
						HashMap appSignMap = (HashMap) hm.get(s);
						if (appSignMap.get(AppSign) == null) {
							appSignMap.put(AppSign, "1");
						} else {
							String stmp = (String) appSignMap.get(AppSign);
							int k = Integer.parseInt(stmp) + 1;
							stmp = String.valueOf(k);
							appSignMap.put(AppSign, stmp);
						}
						hm.put(s, appSignMap);
					}
				}
			} else {
				// As in StatAppSignWithUser, "1" reads ended instances and any other value filters
				// the worklist WFStatus column.
				if (WFStatus.equals("1")) {
					SqlStr = "select AppSign,formdata,lastuser from wf_instance_end where AppSign is not null";
				} else {
					SqlStr = "select AppSign,formdata,CurrentNodeUser from wf_worklist where WFStatus='" + sqlEscape(WFStatus)
							+ "' and bDraft='0' and AppSign is not null";
				}
				if ((wfid != null) && (!wfid.equals(""))) {
					SqlStr = SqlStr + " and WFID='" + sqlEscape(wfid) + "'";
				}
				if ((WFSign != null) && (!WFSign.equals(""))) {
					SqlStr = SqlStr + " and WFSign='" + sqlEscape(WFSign) + "'";
				}
				if ((vo.getOrgid() != null) && (vo.getOrgid().length() > 0)) {
					SqlStr = SqlStr + " and orgid='" + sqlEscape(vo.getOrgid()) + "'";
				}
				if ((vo.getSysid() != null) && (vo.getSysid().length() > 0)) {
					SqlStr = SqlStr + " and sysid='" + sqlEscape(vo.getSysid()) + "'";
				}
				Vector vecData = db.performQuery(SqlStr, cn);
				for (int i = 0; i < vecData.size(); i++) {
					Vector vecRow = (Vector) vecData.elementAt(i);
					String AppSign = (String) vecRow.elementAt(0);
					String CurrentNodeUser = (String) vecRow.elementAt(2);
					if ((AppSign == null) || (AppSign.equals(""))
							|| (CurrentNodeUser == null)
							|| (CurrentNodeUser.equals(""))) {
						continue;
					}
					Map paramMap = StringUtils.convertStrToHashMap((String) vecRow
							.elementAt(1));
					if ((paramMap == null) || (paramMap.isEmpty())) {
						continue;
					}
					String wt = (String) paramMap.get(dname);
					if ((wt == null) || (wt.equals(""))) {
						continue;
					}
					// 只统计一段时间的办理情况,WS和WE有一为空 表示时间不限，超过这个时间段都算在时间段外
					if ((WS != null) && (WE != null) && (!WS.equals(""))
							&& (!WE.equals(""))) {
						if ((!DatetimeUtils.isTimeOver(wt, WS))
								|| (!DatetimeUtils.isTimeOver(WE, wt))) {
							continue;
						}
					}

					StringTokenizer st = new StringTokenizer(CurrentNodeUser, ";");
					while (st.hasMoreElements()) {
						String s = (String) st.nextElement();
						s = orgclass.getUserNameByUserID(s, cn);
						if (hm.get(s) == null) {
							hm.put(s, new HashMap());
						}
						HashMap appSignMap = (HashMap) hm.get(s);
						if (appSignMap.get(AppSign) == null) {
							appSignMap.put(AppSign, "1");
						} else {
							String stmp = (String) appSignMap.get(AppSign);
							int k = Integer.parseInt(stmp) + 1;
							stmp = String.valueOf(k);
							appSignMap.put(AppSign, stmp);
						}
						hm.put(s, appSignMap);
					}
				}
			}
		} catch (Exception e) {
			WfLog.runtimeException(this, "StatAppSignWithUserT", e);
		} finally {
			if (cn != null && bClose) {
				try {
					db.freeConnection(cn);
				} catch (Exception e) {
					WfLog.log(4,
							"释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog.log(0, "执行操作：按用户统计应用数据标识"
				+ "StatAppSignWithUserT()" + ",用时:"
				+ (System.currentTimeMillis() - dst) + "毫秒");
		return hm;
	}


	// 按应用标识统计各用户的数量
	public HashMap StatUserAppSign(EVO vo) {
		long dst = System.currentTimeMillis();
		// AppSign values mapped to inner maps from user ID to count string.
		HashMap hm = new HashMap();
		String wfid = vo.getWFID();
		String WFStatus = vo.getWFStatus();
		String WFSign = vo.getWFSign();
		// orgid appears only in the log line; the filter reads vo.getOrgid directly.
		String orgid = vo.getOrgid();
		String WS = vo.getWFStartTime();
		String WE = vo.getWFEndTime();
		WfLog.log(0, "统计用户应用数据标识"
				+ "StatUserAppSign()" + ",WFSign:" + WFSign + ";orgid" + orgid
				+ ";");
		String SqlStr = "";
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

			// Only "1" selects the ended table. Null, empty or any other value reads the worklist,
			// and the value is never used as a filter.
			if (WFStatus != null && WFStatus.equals("1")) {
				// For ended instances lastuser stands where CurrentNodeUser stands in the worklist
				// query, so the loop reads both the same way.
				SqlStr = "select WFStartTime,AppSign,lastuser from wf_instance_end where AppSign is not null";
			} else {
				SqlStr = "select WFStartTime,AppSign,CurrentNodeUser from wf_worklist where bDraft='0' and AppSign is not null";
			}

			if ((wfid != null) && (!wfid.equals(""))) {
				SqlStr = SqlStr + " and WFID='" + sqlEscape(wfid) + "'";
			}

			if ((WFSign != null) && (!WFSign.equals(""))) {
				SqlStr = SqlStr + " and WFSign='" + sqlEscape(WFSign) + "'";
			}

			if ((vo.getOrgid() != null) && (vo.getOrgid().length() > 0)) {
				SqlStr = SqlStr + " and orgid='" + sqlEscape(vo.getOrgid()) + "'";
			}

			if ((vo.getSysid() != null) && (vo.getSysid().length() > 0)) {
				SqlStr = SqlStr + " and sysid='" + sqlEscape(vo.getSysid()) + "'";
			}
			Vector vecData = db.performQuery(SqlStr, cn);
			for (int i = 0; i < vecData.size(); i++) {
				Vector vecRow = (Vector) vecData.elementAt(i);
				String ws = (String) vecRow.elementAt(0);
				String AppSign = (String) vecRow.elementAt(1);
				String CurrentNodeUser = (String) vecRow.elementAt(2);
				// The sign and the user list are both required; a row missing either adds nothing.
				if ((AppSign == null) || (AppSign.equals(""))
						|| (CurrentNodeUser == null)
						|| (CurrentNodeUser.equals(""))) {
					continue;
				}
				// 只统计一段时间的办理情况,WS和WE有一为空 表示时间不限，超过这个时间段都算在时间段外
				if ((WS != null) && (WE != null) && (!WS.equals(""))
						&& (!WE.equals(""))) {
					if ((!DatetimeUtils.isTimeOver(ws, WS))
							|| (!DatetimeUtils.isTimeOver(WE, ws))) {
						continue;
					}
				}

				// Nested the other way round from StatAppSignWithUser: AppSign maps to raw user ID
				// maps to count, with no name lookup.
				if (hm.get(AppSign) == null) {
					hm.put(AppSign, new HashMap());
				}
				// The inner map is fetched once per row and changed in place for every token of
				// that row.
				HashMap appSignMap = (HashMap) hm.get(AppSign);
				// An ID listed twice in one row is counted twice for that row.
				StringTokenizer st = new StringTokenizer(CurrentNodeUser, ";");
				while (st.hasMoreElements()) {
					String s = (String) st.nextElement();
					// For a row with IDs a;b;a; the inner map gains 2 for a and 1 for b under that
					// sign.
					if (appSignMap.get(s) == null) {
						appSignMap.put(s, "1");
					} else {
						String stmp = (String) appSignMap.get(s);
						int k = Integer.parseInt(stmp) + 1;
						stmp = String.valueOf(k);
						appSignMap.put(s, stmp);
					}
				}
				// Stores the same inner map reference again after the tokens are counted.
				hm.put(AppSign, appSignMap);
			}
		} catch (Exception e) {
			WfLog.runtimeException(this, "StatUserAppSign", e);
		} finally {
			if (cn != null && bClose) {
				try {
					db.freeConnection(cn);
				} catch (Exception e) {
					WfLog.log(4,
							"释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog.log(0, "执行操作：统计用户应用数据标识"
				+ "StatUserAppSign()" + ",用时:" + (System.currentTimeMillis() - dst)
				+ "毫秒");
		return hm;
	}

	// 按月统计工作任务
	public HashMap StatWorkListWithMonth(EVO vo) {
		long dst = System.currentTimeMillis();
		HashMap hm = new HashMap();
		// Every month starts at "0" so all twelve keys are present even when nothing matches.
		hm.put("一月", "0");
		hm.put("二月", "0");
		hm.put("三月", "0");
		hm.put("四月", "0");
		hm.put("五月", "0");
		hm.put("六月", "0");
		hm.put("七月", "0");
		hm.put("八月", "0");
		hm.put("九月", "0");
		hm.put("十月", "0");
		hm.put("十一月", "0");
		hm.put("十二月", "0");

		// WFID, WFSign, AppID and Formid filters use the three-way test, so the text "null" is
		// ignored.
		String WFID = vo.getWFID();
		String WFSign = vo.getWFSign();
		// The year comes from getTip, as in StatAppDataWithMonth.
		String year = vo.getTip();
		WfLog.log(0, "按月统计工作任务"
				+ "StatWorkListWithMonth()" + ",WFSign:" + WFSign + ";year:"
				+ year);
		// The year must be exactly four characters; it is matched as a prefix of WFStartTime.
		if ((year == null) || (year.equals("")) || (year.length() != 4)) {
			WfLog.paramException(this, "StatWorkListWithMonth", vo);
			WfLog.log(0, "执行操作：按月统计工作任务"
					+ "StatWorkListWithMonth()" + ",用时:"
					+ (System.currentTimeMillis() - dst) + "毫秒");
			return hm;
		}

		String SqlStr = "";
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

			if ((vo.getWFStatus() == null) || (vo.getWFStatus().equals(""))
					|| (vo.getWFStatus().equals("null"))) {
				// Only WFStartTime is selected, and UNION ALL keeps every row from both tables,
				// so instances that share a start time are each counted. The single-table branch
				// below also counts every row.
				SqlStr = "select WFStartTime from wf_instance_whole_property where bDraft='0'";
				String SqlStr2 = "select WFStartTime from wf_instance_end where 1=1";

				// Each filter is applied to both queries so the combined rows cover the same
				// workflows.
				if ((WFID != null) && (!WFID.equals(""))
						&& (!WFID.equals("null"))) {
					SqlStr = SqlStr + " and WFID='" + sqlEscape(WFID) + "'";
					SqlStr2 = SqlStr2 + " and WFID='" + sqlEscape(WFID) + "'";
				}
				if ((WFSign != null) && (!WFSign.equals(""))
						&& (!WFSign.equals("null"))) {
					SqlStr = SqlStr + " and WFSign='" + sqlEscape(WFSign) + "'";
					SqlStr2 = SqlStr2 + " and WFSign='" + sqlEscape(WFSign) + "'";
				}
				if ((vo.getAppID() != null) && (!vo.getAppID().equals(""))
						&& (!vo.getAppID().equals("null"))) {
					SqlStr = SqlStr + " and WFAppID='" + sqlEscape(vo.getAppID()) + "'";
					SqlStr2 = SqlStr2 + " and WFAppID='" + sqlEscape(vo.getAppID()) + "'";
				}
				if ((vo.getFormid() != null) && (!vo.getFormid().equals(""))
						&& (!vo.getFormid().equals("null"))) {
					// Neither table has WFNodeFormID: the running instance keeps its form in
					// WFMainFormID, the ended one in FormID, as in StatWorkList and StatWorkList2.
					SqlStr = SqlStr + " and WFMainFormID='" + sqlEscape(vo.getFormid()) + "'";
					SqlStr2 = SqlStr2 + " and FormID='" + sqlEscape(vo.getFormid())
							+ "'";
				}

				Vector vecData = db.performQuery(SqlStr + " union all " + SqlStr2, cn);
				for (int i = 0; i < vecData.size(); i++) {
					Vector vecRow = (Vector) vecData.elementAt(i);
					// The start time supplies the year prefix and the month digits at positions 5
					// and 6; a null or too-short value throws and ends the statistic in the catch.
					String ws = (String) vecRow.elementAt(0);
					// 只统计指定年份
					if (ws.startsWith(year)) {
						String stmp = ws.substring(5, 7);
						int k = Integer.parseInt(stmp);
						// 获得月份
						String month = k == 1 ? "一月"
								: k == 2 ? "二月"
								: k == 3 ? "三月"
								: k == 4 ? "四月"
								: k == 5 ? "五月"
								: k == 6 ? "六月"
								: k == 7 ? "七月"
								: k == 8 ? "八月"
								: k == 9 ? "九月"
								: k == 10 ? "十月" : k == 11 ? "十一月" : k == 12 ? "十二月"
										: "未知";

						// Unlike StatAppDataWithMonth, a month outside 1 to 12 does not throw. The
						// 未知 key is created on first use and appears in the result beside the
						// twelve months.
						if (hm.get(month) == null)
							hm.put(month, "1");
						else {
							// Every real month is preset to "0", so its rows take this branch;
							// only 未知 uses the put of "1" above. A month at "2" becomes "3".
							stmp = (String) hm.get(month);
							k = Integer.parseInt(stmp) + 1;
							stmp = String.valueOf(k);
							hm.put(month, stmp);
						}
					}
				}
			} else {
				// "1" reads only ended instances. Any other non-empty value reads
				// wf_instance_whole_property without filtering on that value.
				if (vo.getWFStatus().equals("1")) {
					SqlStr = "select WFStartTime from wf_instance_end where 1=1";
				} else {
					SqlStr = "select WFStartTime from wf_instance_whole_property where bDraft='0'";
				}

				if ((WFID != null) && (!WFID.equals(""))
						&& (!WFID.equals("null"))) {
					SqlStr = SqlStr + " and WFID='" + sqlEscape(WFID) + "'";
				}
				if ((WFSign != null) && (!WFSign.equals(""))
						&& (!WFSign.equals("null"))) {
					SqlStr = SqlStr + " and WFSign='" + sqlEscape(WFSign) + "'";
				}
				if ((vo.getAppID() != null) && (!vo.getAppID().equals(""))
						&& (!vo.getAppID().equals("null"))) {
					SqlStr = SqlStr + " and WFAppID='" + sqlEscape(vo.getAppID()) + "'";
				}
				if ((vo.getFormid() != null) && (!vo.getFormid().equals(""))
						&& (!vo.getFormid().equals("null"))) {
					// The column follows the table chosen above: FormID for ended instances,
					// WFMainFormID otherwise.
					SqlStr = SqlStr + (vo.getWFStatus().equals("1") ? " and FormID='" : " and WFMainFormID='")
							+ sqlEscape(vo.getFormid()) + "'";
				}
				Vector vecData = db.performQuery(SqlStr, cn);
				for (int i = 0; i < vecData.size(); i++) {
					Vector vecRow = (Vector) vecData.elementAt(i);
					String ws = (String) vecRow.elementAt(0);
					// 只统计指定年份
					if (ws.startsWith(year)) {
						String stmp = ws.substring(5, 7);
						int k = Integer.parseInt(stmp);
						// 获得月份
						String month = k == 1 ? "一月"
								: k == 2 ? "二月"
								: k == 3 ? "三月"
								: k == 4 ? "四月"
								: k == 5 ? "五月"
								: k == 6 ? "六月"
								: k == 7 ? "七月"
								: k == 8 ? "八月"
								: k == 9 ? "九月"
								: k == 10 ? "十月" : k == 11 ? "十一月" : k == 12 ? "十二月"
										: "未知";

						if (hm.get(month) == null)
							hm.put(month, "1");
						else {
							stmp = (String) hm.get(month);
							k = Integer.parseInt(stmp) + 1;
							stmp = String.valueOf(k);
							hm.put(month, stmp);
						}
					}
				}
			}
		} catch (Exception e) {
			WfLog.runtimeException(this, "StatWorkListWithMonth", e);
		} finally {
			if (cn != null && bClose) {
				try {
					db.freeConnection(cn);
				} catch (Exception e) {
					WfLog.log(4,
							"释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog.log(0, "执行操作：按月统计工作任务"
				+ "StatWorkListWithMonth()" + ",用时:"
				+ (System.currentTimeMillis() - dst) + "毫秒");
		return hm;
	}

	// 按年统计已办结的工作任务
	public TreeMap StatWorkListWithYear(EVO vo) {
		long dst = System.currentTimeMillis();
		// TreeMap keeps the years in ascending string order, which for four-digit years is also
		// numeric order.
		TreeMap hm = new TreeMap();
		// WFID, WFSign, AppID and Formid are read below with the three-way test; there is no time
		// window or year input here.
		String WFID = vo.getWFID();
		String WFSign = vo.getWFSign();
		WfLog.log(0, "按年统计工作任务"
				+ "StatWorkListWithYear()" + ",WFSign:" + WFSign);
		String SqlStr = "";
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

			// Only ended instances are counted, grouped by the year of their start time.
			SqlStr = "select WFStartTime from wf_instance_end where 1=1";

			// The filters use the same three-way test as StatWorkListWithMonth, with FormID as the
			// form column of the ended table.
			if ((WFID != null) && (!WFID.equals(""))
					&& (!WFID.equals("null"))) {
				SqlStr = SqlStr + " and WFID='" + sqlEscape(WFID) + "'";
			}
			if ((WFSign != null) && (!WFSign.equals(""))
					&& (!WFSign.equals("null"))) {
				SqlStr = SqlStr + " and WFSign='" + sqlEscape(WFSign) + "'";
			}
			if ((vo.getAppID() != null) && (!vo.getAppID().equals(""))
					&& (!vo.getAppID().equals("null"))) {
				SqlStr = SqlStr + " and WFAppID='" + sqlEscape(vo.getAppID()) + "'";
			}
			if ((vo.getFormid() != null) && (!vo.getFormid().equals(""))
					&& (!vo.getFormid().equals("null"))) {
				SqlStr = SqlStr + " and FormID='" + sqlEscape(vo.getFormid()) + "'";
			}
			Vector vecData = db.performQuery(SqlStr, cn);
			for (int i = 0; i < vecData.size(); i++) {
				Vector vecRow = (Vector) vecData.elementAt(i);
				// 获得年数
				String year = ((String) vecRow.elementAt(0)).substring(0, 4);
				// The first four characters are taken as the year; a null start time or one
				// shorter than four characters throws and ends in the catch with the years counted
				// so far.
				if (hm.get(year) == null)
					hm.put(year, "1");
				else {
					String stmp = (String) hm.get(year);
					// A year already at "1" becomes "2"; years without ended instances are absent
					// rather than "0".
					int k = Integer.parseInt(stmp) + 1;
					stmp = String.valueOf(k);
					hm.put(year, stmp);
				}
			}
		} catch (Exception e) {
			WfLog.runtimeException(this, "StatWorkListWithYear", e);
		} finally {
			if (cn != null && bClose) {
				try {
					db.freeConnection(cn);
				} catch (Exception e) {
					WfLog.log(4,
							"释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog.log(0, "执行操作：按年统计工作任务"
				+ "StatWorkListWithYear()" + ",用时:"
				+ (System.currentTimeMillis() - dst) + "毫秒");
		// An empty TreeMap means no ended instance matched, or the query failed and was logged.
		return hm;
	}

	// 转义单引号，防止拼接的SQL被注入
	private static String sqlEscape(String value) {
		// Doubles every single quote so the value stays inside the quoted SQL literal it is
		// spliced into, e.g. a'b becomes a''b. Null passes through as null, and string
		// concatenation then writes the four letters null into the SQL.
		return value == null ? null : value.replace("'", "''");
	}

}
