/*
 * Builds workflow statistics by reading the worklist, instance and record tables under filters
 * taken from an EVO. Each public method reads its filters, uses the EVO's connection or borrows
 * one from DbControl, and builds SQL whose "?" placeholders are matched one for one by a params
 * list. It runs that SQL through executeQuery and tallies the rows, either by copying counts the
 * database computed or by counting in Java into maps whose counts are decimal strings. The class
 * has no fields, so calls share no state and can run in any order. Each method catches and logs
 * its own failures, returns whatever it has gathered, and frees only a connection it borrowed.
 */
package com.obmerex.echain.workflow.engine;

import com.obmerex.echain.db.DbControl;
import com.obmerex.echain.log.WfLog;
import com.obmerex.echain.util.DatetimeUtils;
import com.obmerex.echain.util.StringUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;

/**
 * 流程统计类
 *     负责流程平台下的流程统计功能
 *  按不同的维度收集相关的流程数据
 */
public class WfStatistic {
    /**执行动作：个人待办任务统计*/
    public HashMap StatUserTodo(EVO vo) {
    	// Counts the current user's open to-do items per workflow name and returns WFName -> count
    	// as a String. Only instances with status 0 or 5 that are not unprocessed drafts are
    	// considered.
    	long dst=System.currentTimeMillis();
        // Keys are the WFName values of matching rows, and values are counts kept as decimal text.
        // HashMap accepts a null key, so a row with a NULL WFName is counted under null rather
        // than dropped.
        HashMap hm = new HashMap();
        // The ID is read once. It appears in the entry log and is the value searched for inside
        // each row's CurrentNodeUser list.
        String CurrentUserID = vo.getCurrentUserID();
        WfLog.log(0, "个人待办任务统计StatUserTodo(),CurrentUserID:" + CurrentUserID);
        // Declared before the try so the base query and every appended filter share one string
        // that is built up step by step inside it.
        String SqlStr = "";
        // The same DbControl instance that may lend the connection is kept for the finally block,
        // which returns the connection through it.
        DbControl db = DbControl.getInstance();
        Connection cn = null;
        // true means this method owns the connection and must free it. If db.getConnection throws,
        // the flag is still true but cn is still null, so finally frees nothing.
        boolean bClose = true;
        try {
            // The base WHERE already holds conditions, so each optional filter can be appended as
            // " and ...=?". Only rows with WFStatus 0 or 5 that are either non-drafts or
            // already-processed drafts are read. The match against the user happens later in Java,
            // not in SQL.
            SqlStr = "select WFName,CurrentNodeUser from wf_worklist where (WFStatus='0' or WFStatus='5') and (bDraft='0' or IsProcessed='1')";
            // Values are added in the same order as the placeholders appended to SqlStr. With no
            // filters the list stays empty and executeQuery binds nothing.
            List params = new ArrayList();
            // A connection supplied through the EVO belongs to the caller and stays open, so
            // bClose becomes false. Only a connection taken from DbControl here is handed back in
            // finally.
            if (vo.getConnection() != null) {
                cn = (Connection) vo.getConnection();
                // From here on the caller keeps responsibility for closing or returning this
                // connection, and this method never frees it.
                bClose = false;
            } else {
                // Borrowed from DbControl. If this call throws, cn stays null, the catch logs the
                // failure and finally has nothing to release.
                cn = db.getConnection();
            }
            // An empty value or the literal text "null" leaves the filter off, so the query covers
            // every application.
            if(vo.getAppID()!=null && !vo.getAppID().equals("") && !vo.getAppID().equals("null")){
            	// The application filter is appended before the form filter, and params receives
            	// the values in the same order. With both set, the first ? binds the AppID and the
            	// second binds the form ID.
            	SqlStr += " and WFAppID=?";
            	params.add(vo.getAppID());
            }
            if(vo.getFormid()!=null && !vo.getFormid().equals("") && !vo.getFormid().equals("null")){
            	SqlStr += " and WFNodeFormID=?";
            	params.add(vo.getFormid());
            }
            // All rows are read into memory before counting. Each row is a Vector of column
            // strings in select order: position 0 is WFName and position 1 is CurrentNodeUser.
            Vector vecData = executeQuery(SqlStr, params, cn);
            int i = 0;
            for (i = 0; i < vecData.size(); i++) {
                // Each element of vecData is itself a Vector that holds one row.
                Vector vecRow = (Vector) vecData.elementAt(i);
                String WFName = (String) vecRow.elementAt(0);
                // A NULL CurrentNodeUser becomes "", so isPartOf always receives a string and the
                // row simply does not match.
                String CurrentNodeUser = vecRow.elementAt(1) == null ? "" : ((String) vecRow.elementAt(1)).trim();
                // The row counts only when CurrentUserID is one of the ";"-separated entries of
                // CurrentNodeUser, as StringUtils.isPartOf decides.
                if (StringUtils.isPartOf(CurrentNodeUser, CurrentUserID, ";")) {
                    // The first match stores "1". Later matches parse, add one and store back. For
                    // example, three matching rows for one WFName leave "3".
                    if (hm.get(WFName) == null) {
                        hm.put(WFName, "1");
                    }else{
                        String stmp = (String) hm.get(WFName);
                        // The stored text was written by this method, either "1" or a
                        // String.valueOf result, so it always parses as a number.
                        int k = Integer.parseInt(stmp);
                        k++;
                        stmp = String.valueOf(k);
                        hm.put(WFName, stmp);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, such as a bad count string or an unexpected null column, stops the
            // loop. The map is returned with whatever was counted before the failure, and the
            // error goes only to the log.
            WfLog.runtimeException(this, "StatUserTodo", e);
        } finally {
            // The connection is freed only when this method obtained it. A failure while freeing
            // is logged and does not replace the returned map.
            if (cn != null && bClose == true) {
                try {
                    // Returns the borrowed connection to DbControl. A caller's own connection
                    // never reaches this line, because bClose is false for it.
                    db.freeConnection(cn);
                } catch (Exception e) {
                    // Logged at level 4 and printed. The exception does not propagate, so the map
                    // built so far is still returned.
                    WfLog.log(4, "释放当前数据库连接时出现异常");
                    e.printStackTrace();
                }
            }
        }
        // The elapsed time is logged after finally, so it is written after success and after a
        // caught failure alike, and it includes the connection release.
        WfLog.log(0, "执行操作：个人待办任务统计StatUserTodo(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
        // An empty map means either that no row matched or that a failure came before the first
        // match. The result alone does not tell these apart.
        return hm;
    }
    
    /**执行动作：个人待办任务统计*/
    public HashMap StatUserTodo2(EVO vo) {
    	// Does the same count as StatUserTodo, but lets the database group and count. It applies
    	// no WFAppID or form filter, and the result is WFName -> count string.
    	long dst=System.currentTimeMillis();
        // Filled from the grouped result. Each key is a wfname and each value is the count column
        // as text.
        HashMap hm = new HashMap();
        String CurrentUserID = vo.getCurrentUserID();
        // Unlike StatUserTodo, this method does not read the EVO's AppID or form ID.
        WfLog.log(0, "个人待办任务统计StatUserTodo2(),CurrentUserID:" + CurrentUserID);
        // The two LIKE conditions are ORed inside parentheses, so they join the status and draft
        // conditions by AND. For user u1, a row whose CurrentNodeUser is just "u1" with no
        // trailing ";" matches neither pattern, so each ID must be followed by ";" in the list to
        // be counted.
        String SqlStr = "select wfname,count(*) from wf_worklist where (WFStatus='0' or WFStatus='5') and (bDraft='0' or IsProcessed='1') and (CurrentNodeUser like ? or CurrentNodeUser like ?) group by wfname";
        // Holds exactly two values, bound in order to the first and second LIKE placeholders.
        List params = new ArrayList();
        // The patterns "id;%" and "%;id;%" match when the ID followed by ";" starts
        // CurrentNodeUser or follows a ";". For example, "u1" matches "u1;u2;" but not "uu1;".
        params.add(CurrentUserID + ";%");
        // String concatenation turns a null CurrentUserID into the text "null", so both patterns
        // are still bound and the query searches for that text.
        params.add("%;" + CurrentUserID + ";%");
        DbControl db = DbControl.getInstance();
        Connection cn = null;
        boolean bClose = true;
        try {
            // Connection ownership works as in StatUserTodo: a caller's connection is used and
            // left open, and a borrowed one is freed in finally.
            if (vo.getConnection() != null) {
                cn = (Connection) vo.getConnection();
                bClose = false;
            } else {
                cn = db.getConnection();
            }
            // The query runs as built. All counting happens in the database, so the loop only
            // copies rows into the map.
            Vector vecData = executeQuery(SqlStr, params, cn);
            int i = 0;
            for (i = 0; i < vecData.size(); i++) {
                // Position 0 is wfname and position 1 is count(*), which executeQuery reads as
                // text.
                Vector vecRow = (Vector) vecData.elementAt(i);
                // group by gives one row per wfname, so no put overwrites another. The count is
                // already a string from getString.
                hm.put((String) vecRow.elementAt(0),(String) vecRow.elementAt(1));
            }
        } catch (Exception e) {
            // On failure the map keeps any wfname entries copied before the exception.
            WfLog.runtimeException(this, "StatUserTodo2", e);
        } finally {
            if (cn != null && bClose == true) {
                try {
                    db.freeConnection(cn);
                } catch (Exception e) {
                    WfLog.log(4, "释放当前数据库连接时出现异常");
                    e.printStackTrace();
                }
            }
        }
        WfLog.log(0, "执行操作：个人待办任务统计StatUserTodo2(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
        return hm;
    }
    
    /**执行动作：个人已办任务统计*/
    public List StatUserDone(EVO vo) {
    	// Counts, per workflow name and sign, the instances whose AllProcessor list contains the
    	// current user. It returns one map per group with the keys wfname, wfsign and wfnum.
    	long dst=System.currentTimeMillis();
        // One map per wfname/wfsign group is appended in the order the database returns the
        // groups. The query has no order by.
        List al = new ArrayList();
        String CurrentUserID = vo.getCurrentUserID();
        WfLog.log(0, "个人待办任务统计StatUserDone(),CurrentUserID:" + CurrentUserID);
        // Grouping by both wfname and wfsign means one workflow name can appear in several list
        // entries, one per sign. The status and draft conditions are the same as for the to-do
        // counts, but the user is matched in AllProcessor instead of CurrentNodeUser.
        String SqlStr = "select wfname,wfsign,count(*) from wf_worklist where (WFStatus='0' or WFStatus='5') and (bDraft='0' or IsProcessed='1') and (AllProcessor like ? or AllProcessor like ?) group by wfname,wfsign";
        // Two values for the two LIKE placeholders, in order.
        List params = new ArrayList();
        // As in StatUserTodo2, the user's ID must be followed by ";" in AllProcessor to match.
        params.add(CurrentUserID + ";%");
        // A null CurrentUserID becomes the text "null" inside both patterns through concatenation.
        params.add("%;" + CurrentUserID + ";%");
        DbControl db = DbControl.getInstance();
        Connection cn = null;
        boolean bClose = true;
        try {
            // Connection ownership follows the same rule as the other statistics methods.
            if (vo.getConnection() != null) {
                cn = (Connection) vo.getConnection();
                bClose = false;
            } else {
                cn = db.getConnection();
            }
            // Each returned row has three columns: wfname, wfsign and the count.
            Vector vecData = executeQuery(SqlStr, params, cn);
            int i = 0;
            for (i = 0; i < vecData.size(); i++) {
            	// A new map is made per row, so each list element is independent of the others.
            	HashMap hm = new HashMap();
                Vector vecRow = (Vector) vecData.elementAt(i);
                // The keys are lower case. Callers must read wfname, wfsign and wfnum with exactly
                // these spellings.
                hm.put("wfname", (String) vecRow.elementAt(0));
                hm.put("wfsign", (String) vecRow.elementAt(1));
                // The count is stored as text under wfnum, exactly as getString returned it.
                hm.put("wfnum", (String) vecRow.elementAt(2));
                // Each group becomes one list element, so an empty result gives an empty list, not
                // a list of zeros.
                al.add(hm);
            }
        } catch (Exception e) {
            WfLog.runtimeException(this, "StatUserDone", e);
        } finally {
            if (cn != null && bClose == true) {
                try {
                    db.freeConnection(cn);
                } catch (Exception e) {
                    WfLog.log(4, "释放当前数据库连接时出现异常");
                    e.printStackTrace();
                }
            }
        }
        WfLog.log(0, "执行操作：个人待办任务统计StatUserDone(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
        // The list is empty when no group matches or when the query fails before any row is
        // copied.
        return al;
    }
    
    /**执行动作：已办结任务统计StatWFStatusEnd2*/
    public List StatWFStatusEnd2(EVO vo) {
    	// Counts finished instances per workflow name and sign that the current user may read, in
    	// the same wfname/wfsign/wfnum shape as StatUserDone.
    	long dst=System.currentTimeMillis();
        // Elements use the same wfname/wfsign/wfnum key names as StatUserDone, so both results can
        // be read the same way.
        List al = new ArrayList();
        String CurrentUserID = vo.getCurrentUserID();
        WfLog.log(0, "已办结任务统计StatWFStatusEnd2(),CurrentUserID:" + CurrentUserID);
        // Rows with a NULL AllReadersList match for every user. Otherwise the user's ID followed
        // by ";" must appear in the list.
        String SqlStr = "select wfname,wfsign,count(*) from wf_instance_end where AllReadersList is null or AllReadersList like ? group by wfname,wfsign";
        List params = new ArrayList();
        // The pattern starts with % and has no separator before the ID, so any text may come
        // before it. For example, with ID u1 both "u1;" and "xu1;" contain "u1;" and match.
        params.add("%" + CurrentUserID + ";%");
        DbControl db = DbControl.getInstance();
        Connection cn = null;
        boolean bClose = true;
        try {
            // The caller's connection is used when present and is not freed here.
            if (vo.getConnection() != null) {
                cn = (Connection) vo.getConnection();
                bClose = false;
            } else {
                cn = db.getConnection();
            }
            // No status or draft filter applies. Every wf_instance_end row that passes the reader
            // test is counted in its group.
            Vector vecData = executeQuery(SqlStr, params, cn);
            int i = 0;
            for (i = 0; i < vecData.size(); i++) {
            	HashMap hm = new HashMap();
                Vector vecRow = (Vector) vecData.elementAt(i);
                // Positions 0, 1 and 2 hold wfname, wfsign and the count text.
                hm.put("wfname", (String) vecRow.elementAt(0));
                hm.put("wfsign", (String) vecRow.elementAt(1));
                hm.put("wfnum", (String) vecRow.elementAt(2));
                al.add(hm);
            }
        } catch (Exception e) {
            WfLog.runtimeException(this, "StatWFStatusEnd2", e);
        } finally {
            if (cn != null && bClose == true) {
                try {
                    db.freeConnection(cn);
                } catch (Exception e) {
                    WfLog.log(4, "释放当前数据库连接时出现异常");
                    e.printStackTrace();
                }
            }
        }
        WfLog.log(0, "执行操作：已办结任务统计StatWFStatusEnd2(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
        return al;
    }
    
    /**执行动作：过期任务统计*/
    public HashMap StatOverdue(EVO vo) {
    	// Counts the user's to-do items per workflow name, like StatUserTodo, but only for rows
    	// whose NodeStatus is '1'.
    	long dst=System.currentTimeMillis();
        // Same WFName to count-text shape as StatUserTodo, so the two results can be compared per
        // workflow.
        HashMap hm = new HashMap();
        String CurrentUserID = vo.getCurrentUserID();
        WfLog.log(0, "过期任务统计StatOverdue(),CurrentUserID:" + CurrentUserID);
        String SqlStr = "";
        DbControl db = DbControl.getInstance();
        Connection cn = null;
        boolean bClose = true;
        try {
            // The extra condition NodeStatus='1' is the only difference from StatUserTodo's query.
            // StatWorkList places worklist rows with NodeStatus 1 in its 过期办理 bucket.
            SqlStr = "select WFName,CurrentNodeUser,bDraft,IsProcessed from wf_worklist where (WFStatus='0' or WFStatus='5') and (bDraft='0' or IsProcessed='1') and NodeStatus='1'";
            List params = new ArrayList();
            // A caller's connection is reused and left open, and otherwise one is borrowed and
            // later freed.
            if (vo.getConnection() != null) {
                cn = (Connection) vo.getConnection();
                bClose = false;
            } else {
                cn = db.getConnection();
            }
            // As in StatUserTodo, an empty value or the text "null" leaves this filter off.
            if(vo.getAppID()!=null && !vo.getAppID().equals("") && !vo.getAppID().equals("null")){
            	SqlStr += " and WFAppID=?";
            	params.add(vo.getAppID());
            }
            if(vo.getFormid()!=null && !vo.getFormid().equals("") && !vo.getFormid().equals("null")){
            	SqlStr += " and WFNodeFormID=?";
            	params.add(vo.getFormid());
            }
            // Positions 0 and 1 are WFName and CurrentNodeUser, the same as in StatUserTodo, so
            // the matching code reads the same indexes.
            Vector vecData = executeQuery(SqlStr, params, cn);
            int i = 0;
            for (i = 0; i < vecData.size(); i++) {
                Vector vecRow = (Vector) vecData.elementAt(i);
                String WFName = (String) vecRow.elementAt(0);
                // Trimmed, so whitespace around the stored list does not take part in the match.
                String CurrentNodeUser = vecRow.elementAt(1) == null ? "" : ((String) vecRow.elementAt(1)).trim();
                // As in StatUserTodo, the user must be one of the ";"-separated entries of
                // CurrentNodeUser.
                if (StringUtils.isPartOf(CurrentNodeUser, CurrentUserID, ";")) {
                    if (hm.get(WFName) == null) {
                        hm.put(WFName, "1");
                    }else{
                        String stmp = (String) hm.get(WFName);
                        int k = Integer.parseInt(stmp);
                        k++;
                        stmp = String.valueOf(k);
                        hm.put(WFName, stmp);
                    }
                }
            }
        } catch (Exception e) {
            WfLog.runtimeException(this, "StatOverdue", e);
        } finally {
            if (cn != null && bClose == true) {
                try {
                    db.freeConnection(cn);
                } catch (Exception e) {
                    WfLog.log(4, "释放当前数据库连接时出现异常");
                    e.printStackTrace();
                }
            }
        }
        WfLog.log(0, "执行操作：过期任务统计StatOverdue(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
        return hm;
    }
    
    /**执行动作：任务办理统计*/
    public HashMap StatWorkList(EVO vo) {
    	// Counts instances into four fixed buckets: 正常办理, 过期办理, 已办结 and 异常任务. The optional
    	// start-time range and the WFID, WFSign, WFAppID and form filters limit which instances
    	// are counted.
    	long dst=System.currentTimeMillis();
        // The result always has exactly these four bucket keys, each holding a count as text.
        HashMap hm = new HashMap();
        // The buckets are filled with "0" up front, so parseInt never meets a missing value and
        // all four keys are always returned.
        hm.put("正常办理", "0");
        hm.put("过期办理", "0");
        hm.put("已办结", "0");
        hm.put("异常任务", "0");
        // WFID and WFSign narrow both queries. Each is ignored when it is null, empty or the text
        // "null".
        String WFID=vo.getWFID(); 
        String WFSign=vo.getWFSign();
        // WS and WE bound the instance start time. The range applies only when both are non-empty.
        // If either is missing, every row passes the time test.
        String WS=vo.getWFStartTime();
        String WE=vo.getWFEndTime();
        WfLog.log(0, "任务办理统计StatWorkList(),WFSign:" + WFSign);
        String SqlStr = "";
        DbControl db = DbControl.getInstance();
        Connection cn = null;
        boolean bClose = true;
        try {
            if (vo.getConnection() != null) {
                cn = (Connection) vo.getConnection();
                bClose = false;
            } else {
                // Borrowed for both queries below. The same connection serves the worklist pass
                // and the finished-instance pass.
                cn = db.getConnection();
            }
            //从未结任务表中读取任务处理情况
            SqlStr = "select WFStatus,WFStartTime,NodeStatus from wf_worklist where bDraft='0'";
            // The list for the first query. It is replaced, not cleared, before the second query.
            List params = new ArrayList();
            // Filters are appended in a fixed order, WFID, WFSign, AppID and then form, and params
            // follows the same order so each ? gets the right value.
            if (WFID != null && !WFID.equals("") && !WFID.equals("null")) {
                SqlStr = SqlStr + " and WFID=?";
                params.add(WFID);
            }
            if (WFSign != null && !WFSign.equals("") && !WFSign.equals("null")) {
                SqlStr = SqlStr + " and WFSign=?";
                params.add(WFSign);
            }
            if(vo.getAppID()!=null && !vo.getAppID().equals("") && !vo.getAppID().equals("null")){
            	SqlStr += " and WFAppID=?";
            	params.add(vo.getAppID());
            }
            if(vo.getFormid()!=null && !vo.getFormid().equals("") && !vo.getFormid().equals("null")){
            	SqlStr += " and WFNodeFormID=?";
            	params.add(vo.getFormid());
            }
            // Row positions are 0 WFStatus, 1 WFStartTime and 2 NodeStatus.
            Vector vecData = executeQuery(SqlStr, params, cn);
            int i = 0;
            for (i = 0; i < vecData.size(); i++) {
                Vector vecRow = (Vector) vecData.elementAt(i);
                // WFStatus is compared with equals below, so a NULL WFStatus on a row that passes
                // the time test raises an exception, and the method then ends through its catch.
                String wfstatus = (String) vecRow.elementAt(0);
                String ws = (String) vecRow.elementAt(1);
                String nodestatus = (String) vecRow.elementAt(2);
                // With either bound missing or empty, no time filter applies at all. Otherwise the
                // start time must be after WS and before WE, with isTimeOver(a, b) read as a later
                // than b.
                if ((WS == null) || (WE == null) || (WS.equals("")) || (WE.equals("")) || ((DatetimeUtils.isTimeOver(ws, WS)) && (DatetimeUtils.isTimeOver(WE, ws)))) {
                    // WFStatus 1 counts as finished, and 2 or 3 count as abnormal. Every other
                    // status is split by NodeStatus.
                    if (wfstatus.equals("1")) {
                        String stmp = (String) hm.get("已办结");
                        // parseInt always receives a number here because every bucket was filled
                        // with "0" first. For example, three finished rows take 已办结 from "0" to
                        // "3".
                        int k = Integer.parseInt(stmp);
                        k++;
                        stmp = String.valueOf(k);
                        hm.put("已办结", stmp);
                    } else if (wfstatus.equals("2") || wfstatus.equals("3")) {
                        String stmp = (String) hm.get("异常任务");
                        int k = Integer.parseInt(stmp);
                        k++;
                        stmp = String.valueOf(k);
                        hm.put("异常任务", stmp);
                    } else {
                        // NodeStatus 0 is normal and 1 is overdue. Any other NodeStatus value is
                        // not counted in any bucket.
                        if (nodestatus.equals("0")) {
                            String stmp = (String) hm.get("正常办理");
                            int k = Integer.parseInt(stmp);
                            k++;
                            stmp = String.valueOf(k);
                            hm.put("正常办理", stmp);
                        } else if (nodestatus.equals("1")) {
                            String stmp = (String) hm.get("过期办理");
                            int k = Integer.parseInt(stmp);
                            k++;
                            stmp = String.valueOf(k);
                            hm.put("过期办理", stmp);
                        }
                    }
                }
            }
            //从已处理任务表中读取任务处理情况
            SqlStr = "select WFStartTime from wf_instance_end where 1=1";
            // A new list is needed. Otherwise the first query's values would come before this
            // query's and bind to the wrong placeholders.
            params = new ArrayList();
            if (WFID != null && !WFID.equals("") && !WFID.equals("null")) {
                SqlStr = SqlStr + " and WFID=?";
                params.add(WFID);
            }
            if (WFSign != null && !WFSign.equals("") && !WFSign.equals("null")) {
                SqlStr = SqlStr + " and WFSign=?";
                params.add(WFSign);
            }
            if(vo.getAppID()!=null && !vo.getAppID().equals("") && !vo.getAppID().equals("null")){
            	SqlStr += " and WFAppID=?";
            	params.add(vo.getAppID());
            }
            if(vo.getFormid()!=null && !vo.getFormid().equals("") && !vo.getFormid().equals("null")){
            	// In wf_instance_end the form filter uses the FormID column instead of
            	// WFNodeFormID.
            	SqlStr += " and FormID=?";
            	// The form ID is the same value used against WFNodeFormID in the first query.
            	params.add(vo.getFormid());
            }
            // Each row has a single column, WFStartTime, at position 0.
            vecData = executeQuery(SqlStr, params, cn);
            for (i = 0; i < vecData.size(); i++) {
                Vector vecRow = (Vector) vecData.elementAt(i);
                String ws = (String) vecRow.elementAt(0);
                if ((WS == null) || (WE == null) || (WS.equals("")) || (WE.equals("")) || ((DatetimeUtils.isTimeOver(ws, WS)) && (DatetimeUtils.isTimeOver(WE, ws)))) {
                    // Every in-range finished instance adds one to 已办结, on top of any worklist
                    // rows with WFStatus 1 already counted there. For example, two such worklist
                    // rows and three finished instances give "5".
                    String stmp = (String) hm.get("已办结");
                    int k = Integer.parseInt(stmp);
                    k++;
                    stmp = String.valueOf(k);
                    hm.put("已办结", stmp);
                }
            }
        } catch (Exception e) {
            WfLog.runtimeException(this, "StatWorkList", e);
        } finally {
            if (cn != null && bClose == true) {
                try {
                    db.freeConnection(cn);
                } catch (Exception e) {
                    WfLog.log(4, "释放当前数据库连接时出现异常");
                    e.printStackTrace();
                }
            }
        }
        WfLog.log(0, "执行操作：任务办理统计StatWorkList(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
        // The four keys are returned even after a failure, holding whatever counts were reached.
        return hm;
    }
    
    /**执行动作：任务办理统计（按字段统计）*/
    public HashMap StatWorkListT(EVO vo) {
    	// Uses the same four buckets as StatWorkList, but the date tested against the range is the
    	// form field named by FieldID, not WFStartTime.
    	long dst=System.currentTimeMillis();
        // Same four buckets as StatWorkList, each filled with "0" first so parseInt always finds a
        // number.
        HashMap hm = new HashMap();
        hm.put("正常办理", "0");
        hm.put("过期办理", "0");
        hm.put("已办结", "0");
        hm.put("异常任务", "0");
        String WFID=vo.getWFID(); 
        String WFSign=vo.getWFSign();
        String WS=vo.getWFStartTime();
        String WE=vo.getWFEndTime();
        // dname is the key looked up in each row's parsed form data to get the date that is tested
        // against WS and WE. It is not checked for null here.
        String dname = vo.getFieldID();
        WfLog.log(0, "任务办理统计StatWorkListT(),WFSign:" + WFSign);
        String SqlStr = "";
        DbControl db = DbControl.getInstance();
        Connection cn = null;
        boolean bClose = true;
        try {
            if (vo.getConnection() != null) {
                cn = (Connection) vo.getConnection();
                bClose = false;
            } else {
                cn = db.getConnection();
            }
            //从未结任务表中读取任务处理情况
            SqlStr = "select WFStatus,formdata,NodeStatus from wf_worklist where bDraft='0'";
            List params = new ArrayList();
            if (WFID != null && !WFID.equals("") && !WFID.equals("null")) {
                SqlStr = SqlStr + " and WFID=?";
                params.add(WFID);
            }
            if (WFSign != null && !WFSign.equals("") && !WFSign.equals("null")) {
                SqlStr = SqlStr + " and WFSign=?";
                params.add(WFSign);
            }
            if(vo.getAppID()!=null && !vo.getAppID().equals("") && !vo.getAppID().equals("null")){
            	SqlStr += " and WFAppID=?";
            	params.add(vo.getAppID());
            }
            if(vo.getFormid()!=null && !vo.getFormid().equals("") && !vo.getFormid().equals("null")){
            	SqlStr += " and WFNodeFormID=?";
            	params.add(vo.getFormid());
            }
            // Positions 0, 1 and 2 are WFStatus, formdata and NodeStatus.
            Vector vecData = executeQuery(SqlStr, params, cn);
            int i = 0;
            for (i = 0; i < vecData.size(); i++) {
                Vector vecRow = (Vector) vecData.elementAt(i);
                String wfstatus = (String) vecRow.elementAt(0);
                String nodestatus = (String) vecRow.elementAt(2);
                // formdata is parsed into a map, and rows without form data or without the field
                // named by dname are skipped entirely, even when no range is given.
                Map paramMap = StringUtils.convertStrToHashMap((String) vecRow.elementAt(1));
                if ((paramMap == null) || (paramMap.isEmpty())) {
                    continue;
                }
                // The field value is cast to String and is the date text compared with the range
                // bounds.
                String wt = (String) paramMap.get(dname);
                if ((wt == null) || wt.equals("")) {
                    continue;
                }
                // The range test uses the form-field date wt where StatWorkList uses WFStartTime.
                if ((WS == null) || (WE == null) || (WS.equals("")) || (WE.equals("")) || ((DatetimeUtils.isTimeOver(wt, WS)) && (DatetimeUtils.isTimeOver(WE, wt)))) {
                    // WFStatus 2 or 3 is abnormal. Status 5 counts as overdue whatever NodeStatus
                    // holds. Other statuses fall back to NodeStatus 0 or 1.
                    if (wfstatus.equals("2") || wfstatus.equals("3")) {
                        String stmp = (String) hm.get("异常任务");
                        int k = Integer.parseInt(stmp);
                        k++;
                        stmp = String.valueOf(k);
                        hm.put("异常任务", stmp);
                    } else if (wfstatus.equals("5")){
                        String stmp = (String) hm.get("过期办理");
                        int k = Integer.parseInt(stmp);
                        k++;
                        stmp = String.valueOf(k);
                        hm.put("过期办理", stmp);
                    } else {
                        // Unlike StatWorkList, WFStatus 1 has no branch of its own here, so a
                        // worklist row with status 1 falls through to this NodeStatus split.
                        if (nodestatus.equals("0")) {
                            String stmp = (String) hm.get("正常办理");
                            int k = Integer.parseInt(stmp);
                            k++;
                            stmp = String.valueOf(k);
                            hm.put("正常办理", stmp);
                        } else if (nodestatus.equals("1")) {
                            String stmp = (String) hm.get("过期办理");
                            int k = Integer.parseInt(stmp);
                            k++;
                            stmp = String.valueOf(k);
                            hm.put("过期办理", stmp);
                        }
                    }
                }
            }
            //从已结任务表中读取任务处理情况
            SqlStr = "select formdata from wf_instance_end where 1=1";
            // A new list, so the values bind only to this query's placeholders.
            params = new ArrayList();
            if (WFID != null && !WFID.equals("") && !WFID.equals("null")) {
                SqlStr = SqlStr + " and WFID=?";
                params.add(WFID);
            }
            if (WFSign != null && !WFSign.equals("") && !WFSign.equals("null")) {
                SqlStr = SqlStr + " and WFSign=?";
                params.add(WFSign);
            }
            if(vo.getAppID()!=null && !vo.getAppID().equals("") && !vo.getAppID().equals("null")){
            	SqlStr += " and WFAppID=?";
            	params.add(vo.getAppID());
            }
            if(vo.getFormid()!=null && !vo.getFormid().equals("") && !vo.getFormid().equals("null")){
            	// The finished-instance table is filtered on FormID, as in StatWorkList.
            	SqlStr += " and FormID=?";
            	params.add(vo.getFormid());
            }
            // Each row's single column is formdata, at position 0.
            vecData = executeQuery(SqlStr, params, cn);
            for (i = 0; i < vecData.size(); i++) {
                Vector vecRow = (Vector) vecData.elementAt(i);
                // Finished instances are counted only when their form data carries a non-empty
                // value for the dname field.
                Map paramMap = StringUtils.convertStrToHashMap((String) vecRow.elementAt(0));
                if ((paramMap == null) || (paramMap.isEmpty())) {
                    continue;
                }
                String wt = (String) paramMap.get(dname);
                if ((wt == null) || wt.equals("")) {
                    continue;
                }
                // As in the worklist pass, the field value rather than the start time is checked
                // against the range.
                if ((WS == null) || (WE == null) || (WS.equals("")) || (WE.equals("")) || ((DatetimeUtils.isTimeOver(wt, WS)) && (DatetimeUtils.isTimeOver(WE, wt)))) {
                    String stmp = (String) hm.get("已办结");
                    int k = Integer.parseInt(stmp);
                    k++;
                    stmp = String.valueOf(k);
                    hm.put("已办结", stmp);
                }
            }
        } catch (Exception e) {
            WfLog.runtimeException(this, "StatWorkListT", e);
        } finally {
            if (cn != null && bClose == true) {
                try {
                    db.freeConnection(cn);
                } catch (Exception e) {
                    WfLog.log(4, "释放当前数据库连接时出现异常");
                    e.printStackTrace();
                }
            }
        }
        WfLog.log(0, "执行操作：任务办理统计StatWorkListT(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
        // All four bucket keys are always present, with "0" for buckets nothing reached.
        return hm;
    }
    
    /**执行动作：任务办理统计*/
    public HashMap StatWorkList2(EVO vo) {
    	// Counts instances into two buckets, 未办结 and 已办结, over both tables, with the same optional
    	// filters as StatWorkList.
    	long dst=System.currentTimeMillis();
        // Only two buckets, both filled with "0" first so the result always holds both keys.
        HashMap hm = new HashMap();
        hm.put("未办结", "0");
        hm.put("已办结", "0");
        String WFID=vo.getWFID(); 
        String WFSign=vo.getWFSign();
        // WS and WE bound WFStartTime. The range applies only when both are non-empty.
        String WS=vo.getWFStartTime();
        String WE=vo.getWFEndTime();
        WfLog.log(0, "任务办理统计StatWorkList2(),WFSign:" + WFSign);
        String SqlStr = "";
        DbControl db = DbControl.getInstance();
        Connection cn = null;
        boolean bClose = true;
        try {
            if (vo.getConnection() != null) {
                cn = (Connection) vo.getConnection();
                bClose = false;
            } else {
                cn = db.getConnection();
            }
            //从未结任务表中读取任务处理情况
            SqlStr = "select WFStartTime,AppSign from wf_worklist where bDraft='0'";
            List params = new ArrayList();
            if (WFID != null && !WFID.equals("") && !WFID.equals("null")) {
                SqlStr = SqlStr + " and WFID=?";
                params.add(WFID);
            }
            if (WFSign != null && !WFSign.equals("") && !WFSign.equals("null")) {
                SqlStr = SqlStr + " and WFSign=?";
                params.add(WFSign);
            }
            if(vo.getAppID()!=null && !vo.getAppID().equals("") && !vo.getAppID().equals("null")){
            	SqlStr += " and WFAppID=?";
            	params.add(vo.getAppID());
            }
            if(vo.getFormid()!=null && !vo.getFormid().equals("") && !vo.getFormid().equals("null")){
            	SqlStr += " and WFNodeFormID=?";
            	params.add(vo.getFormid());
            }
            // Positions 0 and 1 are WFStartTime and AppSign.
            Vector vecData = executeQuery(SqlStr, params, cn);
            int i = 0;
            for (i = 0; i < vecData.size(); i++) {
                Vector vecRow = (Vector) vecData.elementAt(i);
                String ws = (String) vecRow.elementAt(0);
                String AppSign = (String) vecRow.elementAt(1);
                if ((WS == null) || (WE == null) || (WS.equals("")) || (WE.equals("")) || ((DatetimeUtils.isTimeOver(ws, WS)) && (DatetimeUtils.isTimeOver(WE, ws)))) {
                    // A worklist row with AppSign "E" counts as finished. Any other AppSign,
                    // including null, counts as unfinished.
                    if(AppSign!=null && AppSign.equals("E")){
                        String stmp = (String) hm.get("已办结");
                        int k = Integer.parseInt(stmp);
                        k++;
                        stmp = String.valueOf(k);
                        hm.put("已办结", stmp);
                    }else{
                        String stmp = (String) hm.get("未办结");
                        int k = Integer.parseInt(stmp);
                        k++;
                        stmp = String.valueOf(k);
                        hm.put("未办结", stmp);
                    }
                }
            }
            //从已处理任务表中读取任务处理情况
            SqlStr = "select WFStartTime from wf_instance_end where 1=1";
            // A new params list keeps the second query's bindings apart from the first.
            params = new ArrayList();
            if (WFID != null && !WFID.equals("") && !WFID.equals("null")) {
                SqlStr = SqlStr + " and WFID=?";
                params.add(WFID);
            }
            if (WFSign != null && !WFSign.equals("") && !WFSign.equals("null")) {
                SqlStr = SqlStr + " and WFSign=?";
                params.add(WFSign);
            }
            if(vo.getAppID()!=null && !vo.getAppID().equals("") && !vo.getAppID().equals("null")){
            	SqlStr += " and WFAppID=?";
            	params.add(vo.getAppID());
            }
            if(vo.getFormid()!=null && !vo.getFormid().equals("") && !vo.getFormid().equals("null")){
            	// FormID is the form column in wf_instance_end, where the worklist query used
            	// WFNodeFormID.
            	SqlStr += " and FormID=?";
            	params.add(vo.getFormid());
            }
            // Every in-range wf_instance_end row adds to 已办结 as well.
            vecData = executeQuery(SqlStr, params, cn);
            for (i = 0; i < vecData.size(); i++) {
                Vector vecRow = (Vector) vecData.elementAt(i);
                String ws = (String) vecRow.elementAt(0);
                if ((WS == null) || (WE == null) || (WS.equals("")) || (WE.equals("")) || ((DatetimeUtils.isTimeOver(ws, WS)) && (DatetimeUtils.isTimeOver(WE, ws)))) {
                    // For example, one worklist row with AppSign E and four in-range finished
                    // instances leave 已办结 at "5".
                    String stmp = (String) hm.get("已办结");
                    int k = Integer.parseInt(stmp);
                    k++;
                    stmp = String.valueOf(k);
                    hm.put("已办结", stmp);
                }
            }
        } catch (Exception e) {
            WfLog.runtimeException(this, "StatWorkList2", e);
        } finally {
            if (cn != null && bClose == true) {
                try {
                    db.freeConnection(cn);
                } catch (Exception e) {
                    WfLog.log(4, "释放当前数据库连接时出现异常");
                    e.printStackTrace();
                }
            }
        }
        WfLog.log(0, "执行操作：任务办理统计StatWorkList2(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
        return hm;
    }
    
    /**执行动作：按表单应用数据统计*/
    public HashMap StatAppData(EVO vo) {
    	// Counts instances per value of the form field named by AppSign. For example, field values
    	// "A", "A" and "B" give {"A":"2","B":"1"}.
    	long dst=System.currentTimeMillis();
        // Keys are form-field values and values are counts as text. The map stays empty when no
        // row carries the field.
        HashMap hm = new HashMap();
        String AppSign = vo.getAppSign();
        // WFStatus picks which tables are read. It does not filter rows in SQL.
        String WFStatus = vo.getWFStatus();
        String WFSign = vo.getWFSign();
        // WS and WE bound WFStartTime, and the range applies only when both are non-empty.
        String WS=vo.getWFStartTime();
        String WE=vo.getWFEndTime();
        WfLog.log(0, "按表单应用数据统计StatAppData(),AppSign:" + AppSign + ";WFStatus:" + WFStatus);
        // AppSign is required, because it names the form field whose values become the keys.
        if (AppSign == null || AppSign.equals("")) {
            WfLog.paramException(this, "StatAppData", vo);
            WfLog.log(0, "执行操作：按表单应用数据统计StatAppData(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
            // Returns before any connection is taken, so nothing needs releasing on this path.
            return hm;
        } else {
            String SqlStr = "";
            DbControl db = DbControl.getInstance();
            Connection cn = null;
            boolean bClose = true;
            try {
                if (vo.getConnection() != null) {
                    cn = (Connection) vo.getConnection();
                    bClose = false;
                } else {
                    cn = db.getConnection();
                }
                // With an empty or "null" status, both tables are read by separate queries, so
                // duplicate rows are not merged. "1" reads only wf_instance_end. Any other value
                // reads only the worklist.
                if (WFStatus == null || WFStatus.equals("") || WFStatus.equals("null")) {
                    //从未结任务表中读取数据
                    SqlStr = "select WFStartTime,formdata from wf_worklist where bDraft='0'";
                    List params = new ArrayList();
                    // Here only null and empty leave the WFSign filter off.
                    if (WFSign != null && !WFSign.equals("")) {
                        SqlStr = SqlStr + " and WFSign=?";
                        params.add(WFSign);
                    }
                    // Positions 0 and 1 are WFStartTime and formdata.
                    Vector vecData = executeQuery(SqlStr, params, cn);
                    int i = 0;
                    for (i = 0; i < vecData.size(); i++) {
                        Vector vecRow = (Vector) vecData.elementAt(i);
                        String ws = (String) vecRow.elementAt(0);
                        if ((WS == null) || (WE == null) || (WS.equals("")) || (WE.equals("")) || ((DatetimeUtils.isTimeOver(ws, WS)) && (DatetimeUtils.isTimeOver(WE, ws)))) {
                            // The range is checked before formdata is parsed, so rows outside the
                            // range are never parsed.
                            Map paramMap = StringUtils.convertStrToHashMap((String) vecRow.elementAt(1));
                            if ((paramMap == null) || (paramMap.isEmpty())) {
                                continue;
                            }
                            // The value of the field named by AppSign becomes the key. For
                            // example, form data where that field holds "A" adds to key "A".
                            String sname = (String) paramMap.get(AppSign);
                            // Empty values and the literal text "null" of the field are not
                            // counted.
                            if ((sname != null) && !sname.equals("") && !sname.equals("null")) {
                                // The first occurrence stores "1", and later ones parse and add
                                // one, like the other counters of this class.
                                if (hm.get(sname) == null) {
                                    hm.put(sname, "1");
                                } else {
                                    String stmp = (String) hm.get(sname);
                                    int k = Integer.parseInt(stmp);
                                    k++;
                                    stmp = String.valueOf(k);
                                    hm.put(sname, stmp);
                                }
                            }
                        }
                    }
                    //从已结任务表中读取数据
                    SqlStr = "select WFStartTime,formdata from wf_instance_end where 1=1";
                    // Replaced rather than cleared, so the second query binds only its own values.
                    params = new ArrayList();
                    if (WFSign != null && !WFSign.equals("")) {
                        SqlStr = SqlStr + " and WFSign=?";
                        params.add(WFSign);
                    }
                    vecData = executeQuery(SqlStr, params, cn);
                    for (i = 0; i < vecData.size(); i++) {
                        Vector vecRow = (Vector) vecData.elementAt(i);
                        String ws = (String) vecRow.elementAt(0);
                        if ((WS == null) || (WE == null) || (WS.equals("")) || (WE.equals("")) || ((DatetimeUtils.isTimeOver(ws, WS)) && (DatetimeUtils.isTimeOver(WE, ws)))) {
                            Map paramMap = StringUtils.convertStrToHashMap((String) vecRow.elementAt(1));
                            if ((paramMap == null) || (paramMap.isEmpty())) {
                                continue;
                            }
                            String sname = (String) paramMap.get(AppSign);
                            if ((sname != null) && !sname.equals("") && !sname.equals("null")) {
                                if (hm.get(sname) == null) {
                                    hm.put(sname, "1");
                                } else {
                                    String stmp = (String) hm.get(sname);
                                    int k = Integer.parseInt(stmp);
                                    k++;
                                    stmp = String.valueOf(k);
                                    hm.put(sname, stmp);
                                }
                            }
                        }
                    }
                } else if (WFStatus != null && WFStatus.equals("1")) {
                    //从已结任务表中读取数据
                    SqlStr = "select WFStartTime,formdata from wf_instance_end where 1=1";
                    List params = new ArrayList();
                    if (WFSign != null && !WFSign.equals("")) {
                        SqlStr = SqlStr + " and WFSign=?";
                        params.add(WFSign);
                    }
                    Vector vecData = executeQuery(SqlStr, params, cn);
                    int i = 0;
                    for (i = 0; i < vecData.size(); i++) {
                        Vector vecRow = (Vector) vecData.elementAt(i);
                        String ws = (String) vecRow.elementAt(0);
                        if ((WS == null) || (WE == null) || (WS.equals("")) || (WE.equals("")) || ((DatetimeUtils.isTimeOver(ws, WS)) && (DatetimeUtils.isTimeOver(WE, ws)))) {
                            Map paramMap = StringUtils.convertStrToHashMap((String) vecRow.elementAt(1));
                            if ((paramMap == null) || (paramMap.isEmpty())) {
                                continue;
                            }
                            String sname = (String) paramMap.get(AppSign);
                            if ((sname != null) && !sname.equals("") && !sname.equals("null")) {
                                if (hm.get(sname) == null) {
                                    hm.put(sname, "1");
                                } else {
                                    String stmp = (String) hm.get(sname);
                                    int k = Integer.parseInt(stmp);
                                    k++;
                                    stmp = String.valueOf(k);
                                    hm.put(sname, stmp);
                                }
                            }
                        }
                    }
                } else {
                    //从未结任务表中读取数据
                    SqlStr = "select WFStartTime,formdata from wf_worklist where bDraft='0'";
                    List params = new ArrayList();
                    if (WFSign != null && !WFSign.equals("")) {
                        SqlStr = SqlStr + " and WFSign=?";
                        params.add(WFSign);
                    }
                    Vector vecData = executeQuery(SqlStr, params, cn);
                    int i = 0;
                    for (i = 0; i < vecData.size(); i++) {
                        Vector vecRow = (Vector) vecData.elementAt(i);
                        String ws = (String) vecRow.elementAt(0);
                        if ((WS == null) || (WE == null) || (WS.equals("")) || (WE.equals("")) || ((DatetimeUtils.isTimeOver(ws, WS)) && (DatetimeUtils.isTimeOver(WE, ws)))) {
                            Map paramMap = StringUtils.convertStrToHashMap((String) vecRow.elementAt(1));
                            if ((paramMap == null) || (paramMap.isEmpty())) {
                                continue;
                            }
                            String sname = (String) paramMap.get(AppSign);
                            if ((sname != null) && !sname.equals("") && !sname.equals("null")) {
                                if (hm.get(sname) == null) {
                                    hm.put(sname, "1");
                                } else {
                                    String stmp = (String) hm.get(sname);
                                    int k = Integer.parseInt(stmp);
                                    k++;
                                    stmp = String.valueOf(k);
                                    hm.put(sname, stmp);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                WfLog.runtimeException(this, "StatAppData", e);
            } finally {
                if (cn != null && bClose == true) {
                    try {
                        db.freeConnection(cn);
                    } catch (Exception e) {
                        WfLog.log(4, "释放当前数据库连接时出现异常");
                        e.printStackTrace();
                    }
                }
            }
            WfLog.log(0, "执行操作：按表单应用数据统计StatAppData(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
            return hm;
        }
    }

    /**执行动作：按表单应用数据统计（同表单应用数据）*/
    public HashMap StatAppDataWithAppData(EVO vo) {
    	// Builds a two-level count: the value of the AppSign field maps to the value of the field
    	// named by Tip, and that maps to a count string.
    	long dst=System.currentTimeMillis();
        // Outer keys are values of the AppSign field. Each maps to an inner HashMap from Tip-field
        // values to counts as text.
        HashMap hm = new HashMap();
        String AppSign = vo.getAppSign();
        // Tip serves here as the second field name and is held in AppSign2.
        String AppSign2 = vo.getTip();
        String WFStatus = vo.getWFStatus();
        String WFSign = vo.getWFSign();
        String WS=vo.getWFStartTime();
        String WE=vo.getWFEndTime();
        WfLog.log(0, "按表单应用数据统计表单应用数据StatAppDataWithAppData(),AppSign:" + AppSign + ";AppSign2:" + AppSign2 + ";WFStatus:" + WFStatus);
        // Both field names are required, because each supplies one level of the result keys.
        if (AppSign == null || AppSign.equals("") || AppSign2 == null || AppSign2.equals("")) {
            WfLog.paramException(this, "StatAppDataWithAppData", vo);
            WfLog.log(0, "执行操作：按表单应用数据统计表单应用数据StatAppDataWithAppData(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
            return hm;
        } else {
            String SqlStr = "";
            DbControl db = DbControl.getInstance();
            Connection cn = null;
            boolean bClose = true;
            try {
                if (vo.getConnection() != null) {
                    cn = (Connection) vo.getConnection();
                    bClose = false;
                } else {
                    cn = db.getConnection();
                }
                // With an empty or "null" status, both tables are read in one union query. "1"
                // reads wf_instance_end, and any other value reads the worklist only.
                if (WFStatus == null || WFStatus.equals("") || WFStatus.equals("null")) {
                    //从未结任务表和已结任务表中读取数据
                    SqlStr = "select WFStartTime,formdata from wf_worklist where bDraft='0'";
                    // Both halves select the same two columns in the same order, as UNION needs in
                    // order to combine them.
                    String SqlStr2="select WFStartTime,formdata from wf_instance_end where 1=1";
                    List params = new ArrayList();
                    if (WFSign != null && !WFSign.equals("")) {
                        SqlStr = SqlStr + " and WFSign=?";
                        SqlStr2 = SqlStr2 + " and WFSign=?";
                        params.add(WFSign);
                        params.add(WFSign);
                    }
                    // Each half of the union carries its own "and WFSign=?", so the same value is
                    // added twice, once for each placeholder. UNION also merges rows whose
                    // WFStartTime and formdata are identical, so such rows are counted once.
                    Vector vecData = executeQuery(SqlStr+" union "+SqlStr2, params, cn);
                    int i = 0;
                    for (i = 0; i < vecData.size(); i++) {
                        Vector vecRow = (Vector) vecData.elementAt(i);
                        String ws = (String) vecRow.elementAt(0);
                        if ((WS == null) || (WE == null) || (WS.equals("")) || (WE.equals("")) || ((DatetimeUtils.isTimeOver(ws, WS)) && (DatetimeUtils.isTimeOver(WE, ws)))) {
                            // Parsed only for rows inside the range, as in StatAppData.
                            Map paramMap = StringUtils.convertStrToHashMap((String) vecRow.elementAt(1));
                            if ((paramMap == null) || (paramMap.isEmpty())) {
                                continue;
                            }
                            // Both values come from the same parsed form data, so they describe
                            // the same instance. Unlike StatAppData, the text "null" is not
                            // excluded here, so it can appear as a key at either level.
                            String sname = (String) paramMap.get(AppSign);
                            String sname2 = (String) paramMap.get(AppSign2);
                            // A row counts only when both fields have non-empty values.
                            if ((sname != null) && !sname.equals("") && (sname2 != null) && !sname2.equals("")) {
                                // The inner map is taken from hm when present or created new. The
                                // put below is what stores a newly created inner map.
                                HashMap appDataMap = null;
                                if (hm.get(sname) == null) {
                                    appDataMap = new HashMap();
                                } else {
                                    appDataMap = (HashMap) hm.get(sname);
                                }
                                // Inner counts use the same "1"-then-add-one scheme. For example,
                                // rows (A,x), (A,x) and (A,y) give A -> {x:"2", y:"1"}.
                                if (appDataMap.get(sname2) == null) {
                                    appDataMap.put(sname2, "1");
                                } else {
                                    String stmp = (String) appDataMap.get(sname2);
                                    int k = Integer.parseInt(stmp);
                                    k++;
                                    stmp = String.valueOf(k);
                                    appDataMap.put(sname2, stmp);
                                }
                                hm.put(sname,appDataMap);
                            }
                        }
                    }
                } else if (WFStatus != null && WFStatus.equals("1")) {
                    //从已结任务表中读取数据
                    SqlStr = "select WFStartTime,formdata from wf_instance_end where 1=1";
                    List params = new ArrayList();
                    if (WFSign != null && !WFSign.equals("")) {
                        SqlStr = SqlStr + " and WFSign=?";
                        params.add(WFSign);
                    }
                    // Rows are WFStartTime and formdata at positions 0 and 1, the same as in the
                    // union branch.
                    Vector vecData = executeQuery(SqlStr, params, cn);
                    int i = 0;
                    for (i = 0; i < vecData.size(); i++) {
                        Vector vecRow = (Vector) vecData.elementAt(i);
                        String ws = (String) vecRow.elementAt(0);
                        if ((WS == null) || (WE == null) || (WS.equals("")) || (WE.equals("")) || ((DatetimeUtils.isTimeOver(ws, WS)) && (DatetimeUtils.isTimeOver(WE, ws)))) {
                            Map paramMap = StringUtils.convertStrToHashMap((String) vecRow.elementAt(1));
                            if ((paramMap == null) || (paramMap.isEmpty())) {
                                continue;
                            }
                            String sname = (String) paramMap.get(AppSign);
                            String sname2 = (String) paramMap.get(AppSign2);
                            if ((sname != null) && !sname.equals("") && (sname2 != null) && !sname2.equals("")) {
                                HashMap appDataMap = null;
                                if (hm.get(sname) == null) {
                                    appDataMap = new HashMap();
                                } else {
                                    appDataMap = (HashMap) hm.get(sname);
                                }
                                if (appDataMap.get(sname2) == null) {
                                    appDataMap.put(sname2, "1");
                                } else {
                                    String stmp = (String) appDataMap.get(sname2);
                                    int k = Integer.parseInt(stmp);
                                    k++;
                                    stmp = String.valueOf(k);
                                    appDataMap.put(sname2, stmp);
                                }
                                hm.put(sname,appDataMap);
                            }
                        }
                    }
                } else {
                    //从未结任务表中读取数据
                    SqlStr = "select WFStartTime,formdata from wf_worklist where bDraft='0'";
                    List params = new ArrayList();
                    if (WFSign != null && !WFSign.equals("")) {
                        SqlStr = SqlStr + " and WFSign=?";
                        params.add(WFSign);
                    }
                    Vector vecData = executeQuery(SqlStr, params, cn);
                    int i = 0;
                    for (i = 0; i < vecData.size(); i++) {
                        Vector vecRow = (Vector) vecData.elementAt(i);
                        String ws = (String) vecRow.elementAt(0);
                        if ((WS == null) || (WE == null) || (WS.equals("")) || (WE.equals("")) || ((DatetimeUtils.isTimeOver(ws, WS)) && (DatetimeUtils.isTimeOver(WE, ws)))) {
                            Map paramMap = StringUtils.convertStrToHashMap((String) vecRow.elementAt(1));
                            if ((paramMap == null) || (paramMap.isEmpty())) {
                                continue;
                            }
                            String sname = (String) paramMap.get(AppSign);
                            String sname2 = (String) paramMap.get(AppSign2);
                            if ((sname != null) && !sname.equals("") && (sname2 != null) && !sname2.equals("")) {
                                HashMap appDataMap = null;
                                if (hm.get(sname) == null) {
                                    appDataMap = new HashMap();
                                } else {
                                    appDataMap = (HashMap) hm.get(sname);
                                }
                                if (appDataMap.get(sname2) == null) {
                                    appDataMap.put(sname2, "1");
                                } else {
                                    String stmp = (String) appDataMap.get(sname2);
                                    int k = Integer.parseInt(stmp);
                                    k++;
                                    stmp = String.valueOf(k);
                                    appDataMap.put(sname2, stmp);
                                }
                                hm.put(sname,appDataMap);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                WfLog.runtimeException(this, "StatAppDataWithAppData", e);
            } finally {
                if (cn != null && bClose == true) {
                    try {
                        db.freeConnection(cn);
                    } catch (Exception e) {
                        WfLog.log(4, "释放当前数据库连接时出现异常");
                        e.printStackTrace();
                    }
                }
            }
            WfLog.log(0, "执行操作：按表单应用数据统计表单应用数据StatAppDataWithAppData(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
            // The nested map is returned as built. Outer keys appear only for AppSign values that
            // had at least one counted row.
            return hm;
        }
    }

    /**执行动作：按表单应用数据统计（同表单应用数据，只统计指定数据）*/
    public HashMap StatAppDataWithAppDataOnlyOne(EVO vo) {
    	// Counts values of the Tip field, but only in rows whose AppSign field equals
    	// FieldContent. The result is a flat value -> count map.
    	long dst=System.currentTimeMillis();
        // A flat map from Tip-field values to counts as text. The AppSign field serves only as a
        // filter.
        HashMap hm = new HashMap();
        String AppSign = vo.getAppSign();
        // FieldContent holds the value the AppSign field must equal for a row to be counted.
        String AppValue = vo.getFieldContent();
        String AppSign2 = vo.getTip();
        String WFStatus = vo.getWFStatus();
        String WFSign = vo.getWFSign();
        String WS=vo.getWFStartTime();
        String WE=vo.getWFEndTime();
        WfLog.log(0, "按表单应用数据统计表单应用数据StatAppDataWithAppDataOnlyOne(),AppSign:" + AppSign + ";AppValue:" + AppValue + ";AppSign2:" + AppSign2 + ";WFStatus:" + WFStatus);
        // All three inputs are required: the filter field, the value it must equal, and the field
        // that is counted.
        if (AppSign == null || AppSign.equals("") || AppSign2 == null || AppSign2.equals("") || AppValue == null || AppValue.equals("")) {
            WfLog.paramException(this, "StatAppDataWithAppDataOnlyOne", vo);
            WfLog.log(0, "执行操作：按表单应用数据统计表单应用数据StatAppDataWithAppDataOnlyOne(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
            return hm;
        } else {
            String SqlStr = "";
            DbControl db = DbControl.getInstance();
            Connection cn = null;
            boolean bClose = true;
            try {
                if (vo.getConnection() != null) {
                    cn = (Connection) vo.getConnection();
                    bClose = false;
                } else {
                    cn = db.getConnection();
                }
                // Same three-way table choice as StatAppDataWithAppData: an empty status or "null"
                // reads both tables through a union, "1" reads the finished table, and anything
                // else reads the worklist.
                if (WFStatus == null || WFStatus.equals("") || WFStatus.equals("null")) {
                    //从未结任务表和已结任务表中读取数据
                    SqlStr = "select WFStartTime,formdata from wf_worklist where bDraft='0'";
                    String SqlStr2="select WFStartTime,formdata from wf_instance_end where 1=1";
                    List params = new ArrayList();
                    if (WFSign != null && !WFSign.equals("")) {
                        SqlStr = SqlStr + " and WFSign=?";
                        SqlStr2 = SqlStr2 + " and WFSign=?";
                        params.add(WFSign);
                        params.add(WFSign);
                    }
                    // As in StatAppDataWithAppData, WFSign is added once per union half, and UNION
                    // merges rows with identical WFStartTime and formdata before counting.
                    Vector vecData = executeQuery(SqlStr+" union "+SqlStr2, params, cn);
                    int i = 0;
                    for (i = 0; i < vecData.size(); i++) {
                        Vector vecRow = (Vector) vecData.elementAt(i);
                        String ws = (String) vecRow.elementAt(0);
                        if ((WS == null) || (WE == null) || (WS.equals("")) || (WE.equals("")) || ((DatetimeUtils.isTimeOver(ws, WS)) && (DatetimeUtils.isTimeOver(WE, ws)))) {
                            Map paramMap = StringUtils.convertStrToHashMap((String) vecRow.elementAt(1));
                            if ((paramMap == null) || (paramMap.isEmpty())) {
                                continue;
                            }
                            // sname is only compared with AppValue, while sname2 becomes the key.
                            String sname = (String) paramMap.get(AppSign);
                            String sname2 = (String) paramMap.get(AppSign2);
                            if ((sname != null) && !sname.equals("") && (sname2 != null) && !sname2.equals("")) {
                            	// The match is an exact String.equals, so case and surrounding
                            	// spaces must agree with FieldContent.
                            	if(!sname.equals(AppValue)) continue;
                                // For example, with FieldContent "A", rows (A,x), (A,x), (B,x) and
                                // (A,y) give {x:"2", y:"1"}, and the B row is skipped.
                                if (hm.get(sname2) == null) {
                                    hm.put(sname2, "1");
                                } else {
                                    String stmp = (String) hm.get(sname2);
                                    int k = Integer.parseInt(stmp);
                                    k++;
                                    stmp = String.valueOf(k);
                                    hm.put(sname2, stmp);
                                }
                            }
                        }
                    }
                } else if (WFStatus != null && WFStatus.equals("1")) {
                    //从已结任务表中读取数据
                    SqlStr = "select WFStartTime,formdata from wf_instance_end where 1=1";
                    // Only the WFSign value, when present, is bound for the finished-table query.
                    List params = new ArrayList();
                    if (WFSign != null && !WFSign.equals("")) {
                        SqlStr = SqlStr + " and WFSign=?";
                        params.add(WFSign);
                    }
                    Vector vecData = executeQuery(SqlStr, params, cn);
                    int i = 0;
                    for (i = 0; i < vecData.size(); i++) {
                        Vector vecRow = (Vector) vecData.elementAt(i);
                        String ws = (String) vecRow.elementAt(0);
                        if ((WS == null) || (WE == null) || (WS.equals("")) || (WE.equals("")) || ((DatetimeUtils.isTimeOver(ws, WS)) && (DatetimeUtils.isTimeOver(WE, ws)))) {
                            Map paramMap = StringUtils.convertStrToHashMap((String) vecRow.elementAt(1));
                            if ((paramMap == null) || (paramMap.isEmpty())) {
                                continue;
                            }
                            String sname = (String) paramMap.get(AppSign);
                            String sname2 = (String) paramMap.get(AppSign2);
                            if ((sname != null) && !sname.equals("") && (sname2 != null) && !sname2.equals("")) {
                            	if(!sname.equals(AppValue)) continue;
                                if (hm.get(sname2) == null) {
                                    hm.put(sname2, "1");
                                } else {
                                    String stmp = (String) hm.get(sname2);
                                    int k = Integer.parseInt(stmp);
                                    k++;
                                    stmp = String.valueOf(k);
                                    hm.put(sname2, stmp);
                                }
                            }
                        }
                    }
                } else {
                    //从未结任务表中读取数据
                    SqlStr = "select WFStartTime,formdata from wf_worklist where bDraft='0'";
                    // The worklist-only branch binds just the WFSign value, when present.
                    List params = new ArrayList();
                    if (WFSign != null && !WFSign.equals("")) {
                        SqlStr = SqlStr + " and WFSign=?";
                        params.add(WFSign);
                    }
                    Vector vecData = executeQuery(SqlStr, params, cn);
                    int i = 0;
                    for (i = 0; i < vecData.size(); i++) {
                        Vector vecRow = (Vector) vecData.elementAt(i);
                        String ws = (String) vecRow.elementAt(0);
                        if ((WS == null) || (WE == null) || (WS.equals("")) || (WE.equals("")) || ((DatetimeUtils.isTimeOver(ws, WS)) && (DatetimeUtils.isTimeOver(WE, ws)))) {
                            Map paramMap = StringUtils.convertStrToHashMap((String) vecRow.elementAt(1));
                            if ((paramMap == null) || (paramMap.isEmpty())) {
                                continue;
                            }
                            String sname = (String) paramMap.get(AppSign);
                            String sname2 = (String) paramMap.get(AppSign2);
                            if ((sname != null) && !sname.equals("") && (sname2 != null) && !sname2.equals("")) {
                            	if(!sname.equals(AppValue)) continue;
                                if (hm.get(sname2) == null) {
                                    hm.put(sname2, "1");
                                } else {
                                    String stmp = (String) hm.get(sname2);
                                    int k = Integer.parseInt(stmp);
                                    k++;
                                    stmp = String.valueOf(k);
                                    hm.put(sname2, stmp);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                WfLog.runtimeException(this, "StatAppDataWithAppDataOnlyOne", e);
            } finally {
                if (cn != null && bClose == true) {
                    try {
                        db.freeConnection(cn);
                    } catch (Exception e) {
                        WfLog.log(4, "释放当前数据库连接时出现异常");
                        e.printStackTrace();
                    }
                }
            }
            WfLog.log(0, "执行操作：按表单应用数据统计表单应用数据StatAppDataWithAppDataOnlyOne(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
            return hm;
        }
    }

    /**执行动作：按表单应用数据统计（按月统计表单应用数据）*/
    public HashMap StatAppDataWithMonth(EVO vo) {
    	// Counts, for each month of the year given in Tip, how often each value of the AppSign
    	// form field occurs. The result maps a month name to an inner HashMap from field values to
    	// counts as text, and WFStatus picks the tables as in StatAppData.
    	long dst=System.currentTimeMillis();
        HashMap hm = new HashMap();
        // The twelve month maps are created up front. hm.get(month) then finds a map for every
        // month from 1 to 12, and callers always receive all twelve keys, empty or not.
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
        // AppSign names the form field whose values are counted within each month.
        String AppSign = vo.getAppSign();
        String WFStatus = vo.getWFStatus();
        String WFSign = vo.getWFSign();
        // Tip carries the year here, as text compared against the start of WFStartTime.
        String year = vo.getTip();
        WfLog.log(0, "按月统计表单应用数据StatAppDataWithMonth(),AppSign:" + AppSign + ";WFStatus:" + WFStatus + ";year:" + year);
        // year must be exactly four characters, because it is matched as the leading text of
        // WFStartTime.
        if (AppSign == null || AppSign.equals("") || (year == null) || (year.equals("")) || (year.length() != 4)) {
            WfLog.paramException(this, "StatAppDataWithMonth", vo);
            WfLog.log(0, "执行操作：按月统计表单应用数据StatAppDataWithMonth(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
            return hm;
        } else {
            String SqlStr = "";
            DbControl db = DbControl.getInstance();
            Connection cn = null;
            boolean bClose = true;
            try {
                if (vo.getConnection() != null) {
                    cn = (Connection) vo.getConnection();
                    bClose = false;
                } else {
                    cn = db.getConnection();
                }
                // Same table choice as StatAppData: both tables in two passes when the status is
                // empty or "null", finished instances for "1", and the worklist otherwise.
                if (WFStatus == null || WFStatus.equals("") || WFStatus.equals("null")) {
                    //从未结任务表中读取数据
                    SqlStr = "select WFStartTime,formdata from wf_worklist where bDraft='0'";
                    List params = new ArrayList();
                    if (WFSign != null && !WFSign.equals("")) {
                        SqlStr = SqlStr + " and WFSign=?";
                        params.add(WFSign);
                    }
                    // Rows are WFStartTime and formdata at positions 0 and 1. No time-range test
                    // applies here, only the year prefix.
                    Vector vecData = executeQuery(SqlStr, params, cn);
                    int i = 0;
                    for (i = 0; i < vecData.size(); i++) {
                        Vector vecRow = (Vector) vecData.elementAt(i);
                        String ws = (String) vecRow.elementAt(0);
                        // Only rows whose start time text begins with the requested year are
                        // counted.
                        if (ws.startsWith(year)) {
                            // Characters 5 and 6 of WFStartTime are taken as the month, which
                            // assumes a "yyyy-MM..." layout. For example, a value beginning
                            // "yyyy-07" gives k = 7 and the key 七月. A value shorter than seven
                            // characters throws and ends the method through the catch.
                            String stmp = ws.substring(5, 7);
                            int k = Integer.parseInt(stmp);
                            // The month name is chosen before formdata is parsed, so even a row
                            // later skipped for missing form data must have a readable month. A
                            // number outside 1 to 12 gives 未知, which has no map. If such a row has
                            // a field value, hm.get(month) returns null, the count step throws,
                            // and the method ends through its catch.
                            String month = (k == 1 ? "一月" : k == 2 ? "二月" : k == 3 ? "三月" : k == 4 ? "四月" : k == 5 ? "五月" : k == 6 ? "六月" : k == 7 ? "七月" : k == 8 ? "八月" : k == 9 ? "九月" : k == 10 ? "十月" : k == 11 ? "十一月" : k == 12 ? "十二月" : "未知");
                            // Parsed only for rows of the requested year.
                            Map paramMap = StringUtils.convertStrToHashMap((String) vecRow.elementAt(1));
                            if ((paramMap == null) || (paramMap.isEmpty())) {
                                continue;
                            }
                            // Empty values and the text "null" are skipped, as in StatAppData.
                            String sname = (String) paramMap.get(AppSign);
                            if ((sname != null) && !sname.equals("") && !sname.equals("null")) {
                                // The inner map is the one already stored under month, so the put
                                // below re-stores the same object.
                                HashMap appDataMap = (HashMap) hm.get(month);
                                if (appDataMap.get(sname) == null) {
                                    appDataMap.put(sname, "1");
                                } else {
                                    stmp = (String) appDataMap.get(sname);
                                    k = Integer.parseInt(stmp);
                                    k++;
                                    stmp = String.valueOf(k);
                                    appDataMap.put(sname, stmp);
                                }
                                hm.put(month,appDataMap);
                            }
                        }
                    }
                    //从已结任务表中读取数据
                    SqlStr = "select WFStartTime,formdata from wf_instance_end where 1=1";
                    // A new list, so only this query's WFSign value is bound.
                    params = new ArrayList();
                    if (WFSign != null && !WFSign.equals("")) {
                        SqlStr = SqlStr + " and WFSign=?";
                        params.add(WFSign);
                    }
                    vecData = executeQuery(SqlStr, params, cn);
                    for (i = 0; i < vecData.size(); i++) {
                        Vector vecRow = (Vector) vecData.elementAt(i);
                        String ws = (String) vecRow.elementAt(0);
                        if (ws.startsWith(year)) {
                            String stmp = ws.substring(5, 7);
                            int k = Integer.parseInt(stmp);
                            String month = (k == 1 ? "一月" : k == 2 ? "二月" : k == 3 ? "三月" : k == 4 ? "四月" : k == 5 ? "五月" : k == 6 ? "六月" : k == 7 ? "七月" : k == 8 ? "八月" : k == 9 ? "九月" : k == 10 ? "十月" : k == 11 ? "十一月" : k == 12 ? "十二月" : "未知");
                            Map paramMap = StringUtils.convertStrToHashMap((String) vecRow.elementAt(1));
                            if ((paramMap == null) || (paramMap.isEmpty())) {
                                continue;
                            }
                            String sname = (String) paramMap.get(AppSign);
                            if ((sname != null) && !sname.equals("") && !sname.equals("null")) {
                                HashMap appDataMap = (HashMap) hm.get(month);
                                if (appDataMap.get(sname) == null) {
                                    appDataMap.put(sname, "1");
                                } else {
                                    stmp = (String) appDataMap.get(sname);
                                    k = Integer.parseInt(stmp);
                                    k++;
                                    stmp = String.valueOf(k);
                                    appDataMap.put(sname, stmp);
                                }
                                hm.put(month,appDataMap);
                            }
                        }
                    }
                } else if (WFStatus != null && WFStatus.equals("1")) {
                    //从已结任务表中读取数据
                    SqlStr = "select WFStartTime,formdata from wf_instance_end where 1=1";
                    List params = new ArrayList();
                    if (WFSign != null && !WFSign.equals("")) {
                        SqlStr = SqlStr + " and WFSign=?";
                        params.add(WFSign);
                    }
                    Vector vecData = executeQuery(SqlStr, params, cn);
                    int i = 0;
                    for (i = 0; i < vecData.size(); i++) {
                        Vector vecRow = (Vector) vecData.elementAt(i);
                        String ws = (String) vecRow.elementAt(0);
                        if (ws.startsWith(year)) {
                            String stmp = ws.substring(5, 7);
                            int k = Integer.parseInt(stmp);
                            String month = (k == 1 ? "一月" : k == 2 ? "二月" : k == 3 ? "三月" : k == 4 ? "四月" : k == 5 ? "五月" : k == 6 ? "六月" : k == 7 ? "七月" : k == 8 ? "八月" : k == 9 ? "九月" : k == 10 ? "十月" : k == 11 ? "十一月" : k == 12 ? "十二月" : "未知");
                            Map paramMap = StringUtils.convertStrToHashMap((String) vecRow.elementAt(1));
                            if ((paramMap == null) || (paramMap.isEmpty())) {
                                continue;
                            }
                            String sname = (String) paramMap.get(AppSign);
                            if ((sname != null) && !sname.equals("") && !sname.equals("null")) {
                                HashMap appDataMap = (HashMap) hm.get(month);
                                if (appDataMap.get(sname) == null) {
                                    appDataMap.put(sname, "1");
                                } else {
                                    stmp = (String) appDataMap.get(sname);
                                    k = Integer.parseInt(stmp);
                                    k++;
                                    stmp = String.valueOf(k);
                                    appDataMap.put(sname, stmp);
                                }
                                hm.put(month,appDataMap);
                            }
                        }
                    }
                } else {
                    //从未结任务表中读取数据
                    SqlStr = "select WFStartTime,formdata from wf_worklist where bDraft='0'";
                    List params = new ArrayList();
                    if (WFSign != null && !WFSign.equals("")) {
                        SqlStr = SqlStr + " and WFSign=?";
                        params.add(WFSign);
                    }
                    Vector vecData = executeQuery(SqlStr, params, cn);
                    int i = 0;
                    for (i = 0; i < vecData.size(); i++) {
                        Vector vecRow = (Vector) vecData.elementAt(i);
                        String ws = (String) vecRow.elementAt(0);
                        if (ws.startsWith(year)) {
                            String stmp = ws.substring(5, 7);
                            int k = Integer.parseInt(stmp);
                            String month = (k == 1 ? "一月" : k == 2 ? "二月" : k == 3 ? "三月" : k == 4 ? "四月" : k == 5 ? "五月" : k == 6 ? "六月" : k == 7 ? "七月" : k == 8 ? "八月" : k == 9 ? "九月" : k == 10 ? "十月" : k == 11 ? "十一月" : k == 12 ? "十二月" : "未知");
                            Map paramMap = StringUtils.convertStrToHashMap((String) vecRow.elementAt(1));
                            if ((paramMap == null) || (paramMap.isEmpty())) {
                                continue;
                            }
                            String sname = (String) paramMap.get(AppSign);
                            if ((sname != null) && !sname.equals("") && !sname.equals("null")) {
                                HashMap appDataMap = (HashMap) hm.get(month);
                                if (appDataMap.get(sname) == null) {
                                    appDataMap.put(sname, "1");
                                } else {
                                    stmp = (String) appDataMap.get(sname);
                                    k = Integer.parseInt(stmp);
                                    k++;
                                    stmp = String.valueOf(k);
                                    appDataMap.put(sname, stmp);
                                }
                                hm.put(month,appDataMap);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                WfLog.runtimeException(this, "StatAppDataWithMonth", e);
            } finally {
                if (cn != null && bClose == true) {
                    try {
                        db.freeConnection(cn);
                    } catch (Exception e) {
                        WfLog.log(4, "释放当前数据库连接时出现异常");
                        e.printStackTrace();
                    }
                }
            }
            WfLog.log(0, "执行操作：按月统计表单应用数据StatAppDataWithMonth(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
            // All twelve month keys are returned, and months without data hold empty inner maps.
            return hm;
        }
    }
    
    /**执行动作：已办结任务统计*/
    public HashMap StatWFStatusEnd(EVO vo) {
    	// Summarises the finished instance records of one workflow within a time range: how many
    	// there are, how many went overdue, and their average, longest and shortest durations. The
    	// result keys are totalnum, overduenum, averagetime, maxtime and mintime.
    	long dst=System.currentTimeMillis();
        HashMap hm = new HashMap();
        // wfid and wfsign pick the workflow, and WFID takes precedence when both are non-empty.
        String wfid=vo.getWFID();
        String wfsign=vo.getWFSign();
        // WFStartTime and WFEndTime bound each record's own start and end, and both are required.
        String WFStartTime=vo.getWFStartTime();
        String WFEndTime=vo.getWFEndTime();
        WfLog.log(0, "已办结任务统计StatWFStatusEnd(),wfid:" + wfid+";WFStartTime:" + WFStartTime+";WFEndTime:" + WFEndTime+";");
        // At least one of WFID and WFSign must be non-null, and both range bounds must be
        // non-empty. Empty-string ids pass this check and are handled inside the try.
        if ((wfid == null && wfsign==null) || (WFStartTime == null) || (WFEndTime == null) || (WFStartTime.equals("")) || (WFEndTime.equals(""))) {
            // WfLog.paramException receives the method name and the EVO. The method then returns
            // the empty map before any connection is taken.
            WfLog.paramException(this, "StatWFStatusEnd", vo);
            WfLog.log(0, "执行操作：已办结任务统计StatWFStatusEnd(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
            return hm;
        } else {
            // isTimeOver(start, end) being true means the range ends before it begins. The method
            // then returns an empty map without opening a connection.
            if (DatetimeUtils.isTimeOver(WFStartTime, WFEndTime)) {
                WfLog.log(4, "执行方法StatWFStatusEnd（）出错，参数异常，结束时间在开始时间之前。");
                WfLog.log(0, "执行操作：已办结任务统计StatWFStatusEnd(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
                return hm;
            } else {
                String SqlStr = "";
                // Counters and duration accumulators in seconds. They become result entries only
                // after the loop.
                int totalnum = 0;
                int overduenum = 0;
                // maxtime and mintime start at 0 but are overwritten by the first counted
                // duration, so the result shows 0 only when a duration itself is 0.
                long maxtime = 0;
                long mintime = 0;
                // The sum is kept in whole seconds as a long and divided by totalnum once at the
                // end.
                long totaltime = 0;
                DbControl db = DbControl.getInstance();
                Connection cn = null;
                boolean bClose = true;
                try {
                    if (vo.getConnection() != null) {
                        cn = (Connection) vo.getConnection();
                        bClose = false;
                    } else {
                        cn = db.getConnection();
                    }
                    //从已办结任务表中读取数据
                    SqlStr = "select WFStartTime,WFEndTime,WFTimelimitRepeatTimes from wf_main_recordEND where 1=1";
                    List params = new ArrayList();
                    // WFID takes precedence: when both WFID and WFSign are given, only WFID
                    // filters the query.
                    if (wfid != null && !wfid.equals("")) {
                        // Only one of the two workflow keys is ever bound, so params holds at most
                        // one value at this point.
                        SqlStr = SqlStr + " and WFID=?";
                        params.add(wfid);
                    }else if (wfsign != null && !wfsign.equals("")) {
                        SqlStr = SqlStr + " and WFSign=?";
                        params.add(wfsign);
                    }else{
                    	// This path is reached when WFID and WFSign are both non-null but empty.
                    	// finally still releases the connection, but the timing log is skipped,
                    	// and the map stays empty without the "0" entries the no-match path fills
                    	// in.
                    	return hm;
                    }
                    // orgid and sysid are optional extra filters. Here only null and empty leave
                    // them off, so the text "null" would be bound as a value.
                    if(vo.getOrgid()!=null && vo.getOrgid().length()>0){
                        SqlStr = SqlStr + " and orgid=?";
                        params.add(vo.getOrgid());
                    }
                    if(vo.getSysid()!=null && vo.getSysid().length()>0){
                        SqlStr = SqlStr + " and sysid=?";
                        params.add(vo.getSysid());
                    }
                    // Every record of the workflow is fetched, and the range test runs in Java.
                    Vector vecData = executeQuery(SqlStr, params, cn);
                    int i = 0;
                    for (i = 0; i < vecData.size(); i++) {
                        Vector vecRow = (Vector) vecData.elementAt(i);
                        String ws = (String) vecRow.elementAt(0);
                        String we = (String) vecRow.elementAt(1);
                        // rt holds WFTimelimitRepeatTimes as text and only decides whether the
                        // record counts as overdue.
                        String rt = (String) vecRow.elementAt(2);
                        // Each instance must lie wholly inside the range: it must start after
                        // WFStartTime, and its own end must come before WFEndTime. A record that
                        // crosses either bound is not counted. Following the range check above,
                        // isTimeOver(a, b) is read as a later than b.
                        if ((DatetimeUtils.isTimeOver(ws, WFStartTime)) && (DatetimeUtils.isTimeOver(WFEndTime, we))) {
                            // totalnum counts the records inside the range and is also the divisor
                            // for the average.
                            totalnum++;                            
                            // Any WFTimelimitRepeatTimes other than null, "", "null" or "0" marks
                            // the instance as overdue, and it counts once whatever the number. For
                            // example, "3" adds one to overduenum.
                            if(rt!=null && !rt.equals("null") && !rt.equals("") && !rt.equals("0")){
                                overduenum++;
                            }
                            // The value from countTime is divided by 1000 and kept as whole
                            // seconds. For example, a span of 125000 gives 125. The sum, maximum
                            // and minimum all use this unit.
                            long treatime = DatetimeUtils.countTime(ws, we) / 1000;
                            totaltime+=treatime;
                            // The first duration seeds both maxtime and mintime. After that, each
                            // duration only widens the range.
                            if (totalnum == 1) {
                                maxtime = treatime;
                                mintime = treatime;
                            }else{
                                if (maxtime < treatime) {
                                    maxtime = treatime;
                                }
                                if (mintime > treatime) {
                                    mintime = treatime;
                                }
                            }
                        }
                    }
                    // The totalnum guard keeps the average from dividing by zero. The division is
                    // integer, so 200 and 301 seconds over 2 records give 250. The no-match branch
                    // stores plain "0" strings rather than countTimeToString output.
                    if(totalnum>0){
                        hm.put("totalnum", String.valueOf(totalnum));
                        hm.put("overduenum", String.valueOf(overduenum));
                        // totaltime / totalnum divides whole seconds as integers.
                        // countTimeToString then turns each seconds value into the text stored in
                        // the map.
                        hm.put("averagetime", DatetimeUtils.countTimeToString(totaltime / totalnum));
                        hm.put("maxtime", DatetimeUtils.countTimeToString(maxtime));
                        hm.put("mintime", DatetimeUtils.countTimeToString(mintime));
                    }else{
                        // With no record in range, all five keys still exist, each holding the
                        // text "0".
                        hm.put("totalnum", "0");
                        hm.put("overduenum", "0");
                        hm.put("averagetime","0");
                        hm.put("maxtime", "0");
                        hm.put("mintime", "0");
                    }
                } catch (Exception e) {
                    WfLog.runtimeException(this, "StatWFStatusEnd", e);
                } finally {
                    if (cn != null && bClose == true) {
                        try {
                            db.freeConnection(cn);
                        } catch (Exception e) {
                            WfLog.log(4, "释放当前数据库连接时出现异常");
                            e.printStackTrace();
                        }
                    }
                }
                WfLog.log(0, "执行操作：已办结任务统计StatWFStatusEnd(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
                return hm;
            }
        }
    }
    
    /**执行动作：办理中任务统计*/
    public HashMap StatWFStatusRuning(EVO vo) {
    	// Same five-key summary as StatWFStatusEnd, but over running records in wf_main_record,
    	// where each duration is the age from WFStartTime to the moment the method runs.
    	long dst=System.currentTimeMillis();
        HashMap hm = new HashMap();
        String wfid=vo.getWFID();
        String wfsign=vo.getWFSign();
        String WFStartTime=vo.getWFStartTime();
        String WFEndTime=vo.getWFEndTime();
        // orgid is held in a local here, while sysid is still read from the EVO at its filter
        // below.
        String orgid=vo.getOrgid();
        WfLog.log(0, "办理中任务统计StatWFStatusRuning(),wfid:" + wfid+";WFStartTime:" + WFStartTime+";WFEndTime:" + WFEndTime+";orgid:" + orgid+";");
        // Same guard as StatWFStatusEnd: a workflow key and both range bounds are required.
        if ((wfid == null && wfsign==null) || (WFStartTime == null) || (WFEndTime == null) || (WFStartTime.equals("")) || (WFEndTime.equals(""))) {
            WfLog.paramException(this, "StatWFStatusRuning", vo);
            WfLog.log(0, "执行操作：办理中任务统计StatWFStatusRuning(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
            return hm;
        } else {
            // The reversed-range check returns an empty map before any connection is taken.
            if (DatetimeUtils.isTimeOver(WFStartTime, WFEndTime)) {
                WfLog.log(4, "执行方法StatWFStatusRuning（）出错，参数异常，结束时间在开始时间之前。");
                WfLog.log(0, "执行操作：办理中任务统计StatWFStatusRuning(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
                return hm;
            } else {
                String SqlStr = "";
                // The current time is taken once before the query, so every running instance's age
                // is measured against the same instant.
                String nowtime = DatetimeUtils.getNowDateTimeString();
                // Counters and age accumulators in seconds, turned into result entries only after
                // the loop.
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
                        cn = (Connection) vo.getConnection();
                        bClose = false;
                    } else {
                        cn = db.getConnection();
                    }
                    // Only instances with WFStatus 0 or 5 count as running here.
                    SqlStr = "select WFStartTime,WFTimelimitRepeatTimes from wf_main_record where (WFStatus='0' or WFStatus='5')";
                    List params = new ArrayList();
                    // WFID takes precedence over WFSign when both are supplied.
                    if (wfid != null && !wfid.equals("")) {
                        SqlStr = SqlStr + " and WFID=?";
                        params.add(wfid);
                    }else if (wfsign != null && !wfsign.equals("")) {
                        SqlStr = SqlStr + " and WFSign=?";
                        params.add(wfsign);
                    }else{
                    	// This is reached when WFID and WFSign are both empty strings. The
                    	// connection is still released in finally, and the map is returned empty,
                    	// without the zero entries and without the timing log.
                    	return hm;
                    }
                    if(orgid!=null && orgid.length()>0){
                        SqlStr = SqlStr + " and orgid=?";
                        params.add(orgid);
                    }
                    if(vo.getSysid()!=null && vo.getSysid().length()>0){
                        SqlStr = SqlStr + " and sysid=?";
                        params.add(vo.getSysid());
                    }
                    // Rows carry two columns: 0 WFStartTime and 1 WFTimelimitRepeatTimes.
                    Vector vecData = executeQuery(SqlStr, params, cn);
                    int i = 0;
                    for (i = 0; i < vecData.size(); i++) {
                        Vector vecRow = (Vector) vecData.elementAt(i);
                        String ws = (String) vecRow.elementAt(0);
                        // rt is tested the same way as in StatWFStatusEnd to count overdue
                        // records.
                        String rt = (String) vecRow.elementAt(1);
                        // Running instances have no end time, so only their start must fall inside
                        // the requested range.
                        if ((DatetimeUtils.isTimeOver(ws, WFStartTime)) && (DatetimeUtils.isTimeOver(WFEndTime, ws))) {
                            totalnum++;
                            if(rt!=null && !rt.equals("null") && !rt.equals("") && !rt.equals("0")){
                                overduenum++;
                            }
                            // An instance's age is the span from its start to the captured now, in
                            // whole seconds.
                            long treatime = DatetimeUtils.countTime(ws, nowtime) / 1000;
                            totaltime+=treatime;
                            // The first age seeds both bounds, and later ages only widen them.
                            if (totalnum == 1) {
                                maxtime = treatime;
                                mintime = treatime;
                            }else{
                                if (maxtime < treatime) {
                                    maxtime = treatime;
                                }
                                if (mintime > treatime) {
                                    mintime = treatime;
                                }
                            }
                        }
                    }
                    // The guard avoids dividing by zero. The integer average truncates, so ages of
                    // 10 and 15 seconds give 12. An empty result stores plain "0" strings.
                    if(totalnum>0){
                        hm.put("totalnum", String.valueOf(totalnum));
                        hm.put("overduenum", String.valueOf(overduenum));
                        // For example, ages of 60, 90 and 120 seconds give an average of 90, a
                        // maximum of 120 and a minimum of 60, each passed through
                        // countTimeToString.
                        hm.put("averagetime", DatetimeUtils.countTimeToString(totaltime / totalnum));
                        hm.put("maxtime", DatetimeUtils.countTimeToString(maxtime));
                        hm.put("mintime", DatetimeUtils.countTimeToString(mintime));
                    }else{
                        hm.put("totalnum", "0");
                        hm.put("overduenum", "0");
                        hm.put("averagetime","0");
                        hm.put("maxtime", "0");
                        hm.put("mintime", "0");
                    }
                } catch (Exception e) {
                    WfLog.runtimeException(this, "StatWFStatusRuning", e);
                } finally {
                    if (cn != null && bClose == true) {
                        try {
                            db.freeConnection(cn);
                        } catch (Exception e) {
                            WfLog.log(4, "释放当前数据库连接时出现异常");
                            e.printStackTrace();
                        }
                    }
                }
                WfLog.log(0, "执行操作：办理中任务统计StatWFStatusRuning(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
                return hm;
            }
        }
    }
            
    /**执行动作：按应用数据标识统计*/
    public HashMap StatAppSign(EVO vo) {
    	// Counts instances per AppSign over the chosen tables, with optional WFID, WFSign, orgid,
    	// sysid and start-time filters.
    	long dst=System.currentTimeMillis();
        // Keys are AppSign values and values are counts as text.
        HashMap hm = new HashMap();
        String wfid = vo.getWFID();
        String WFSign = vo.getWFSign();
        // WFStatus picks the tables. For values other than empty, "null" and "1", it is also bound
        // as a filter.
        String WFStatus = vo.getWFStatus();
        String orgid = vo.getOrgid();
        // WS and WE bound WFStartTime, and the range applies only when both are non-empty.
        String WS=vo.getWFStartTime();
        String WE=vo.getWFEndTime();
        WfLog.log(0, "按应用数据标识统计StatAppSign(),WFStatus:" + WFStatus + ";orgid" + orgid+";");
        String SqlStr = "";
        DbControl db = DbControl.getInstance();
        Connection cn = null;
        boolean bClose = true;
        try {
            if (vo.getConnection() != null) {
                cn = (Connection) vo.getConnection();
                bClose = false;
            } else {
                cn = db.getConnection();
            }
            // With an empty or "null" status, both tables are read. "1" reads only
            // wf_instance_end. Any other value reads wf_instance_whole_property limited to that
            // status.
            if (WFStatus == null || WFStatus.equals("") || WFStatus.equals("null")) {
            	//从未结任务表和已结任务表中读取数据
                SqlStr = "select WFStartTime,AppSign from wf_instance_whole_property where bDraft='0' and AppSign is not null";
                // wf_instance_end has no bDraft condition. It selects the same two columns in the
                // same order, so the union lines up.
                String SqlStr2="select WFStartTime,AppSign from wf_instance_end where AppSign is not null";
                // params collects the first half's values and params2 the second half's. They are
                // joined just before the query.
                List params = new ArrayList();
                List params2 = new ArrayList();
                // Each filter appends the same condition to both halves and the same value to both
                // lists, which keeps the two placeholder sequences parallel.
                if (wfid != null && !wfid.equals("")) {
                    SqlStr = SqlStr + " and WFID=?";
                    SqlStr2 = SqlStr2 + " and WFID=?";
                    params.add(wfid);
                    params2.add(wfid);
                }
                if (WFSign != null && !WFSign.equals("")) {
                    SqlStr = SqlStr + " and WFSign=?";
                    SqlStr2 = SqlStr2 + " and WFSign=?";
                    params.add(WFSign);
                    params2.add(WFSign);
                }
                if(vo.getOrgid()!=null && vo.getOrgid().length()>0){
                    SqlStr = SqlStr + " and orgid=?";
                    SqlStr2 = SqlStr2 + " and orgid=?";
                    params.add(vo.getOrgid());
                    params2.add(vo.getOrgid());
                }
                if(vo.getSysid()!=null && vo.getSysid().length()>0){
                    SqlStr = SqlStr + " and sysid=?";
                    SqlStr2 = SqlStr2 + " and sysid=?";
                    params.add(vo.getSysid());
                    params2.add(vo.getSysid());
                }
                // In "A union B" the placeholders of the first half come before those of the
                // second, so params2 is appended after params. Adding a filter to one half without
                // the matching value in the same list position would shift every later binding.
                params.addAll(params2);
                // UNION ALL keeps every row of both tables, as the single-table branches below
                // count every row.
                Vector vecData = executeQuery(SqlStr + " union all " + SqlStr2, params, cn);
                int i = 0;
                for (i = 0; i < vecData.size(); i++) {
                    Vector vecRow = (Vector) vecData.elementAt(i);
                    String ws = (String) vecRow.elementAt(0);
                    // Positions 0 and 1 are WFStartTime and AppSign in every branch of this
                    // method.
                    String AppSign = (String) vecRow.elementAt(1);
                    // The query already excludes NULL AppSign, and this check also drops empty
                    // ones before the range test.
                    if(AppSign!=null && !AppSign.equals("") && ((WS == null) || (WE == null) || (WS.equals("")) || (WE.equals("")) || ((DatetimeUtils.isTimeOver(ws, WS)) && (DatetimeUtils.isTimeOver(WE, ws))))){
                        // For example, in-range rows with AppSign S1, S1 and S2 give {S1:"2",
                        // S2:"1"}.
                        if(hm.get(AppSign)==null){
                            hm.put(AppSign, "1");
                        }else{
                            String stmp = (String) hm.get(AppSign);
                            int k = Integer.parseInt(stmp);
                            k++;
                            stmp = String.valueOf(k);
                            hm.put(AppSign, stmp);
                        }
                    }
                }
            } else if (WFStatus != null && WFStatus.equals("1")) {
                // Status "1" reads only finished instances, with the same optional filters.
                SqlStr = "select WFStartTime,AppSign from wf_instance_end where AppSign is not null";
                List params = new ArrayList();
                if (wfid != null && !wfid.equals("")) {
                    SqlStr = SqlStr + " and WFID=?";
                    params.add(wfid);
                }
                if (WFSign != null && !WFSign.equals("")) {
                    SqlStr = SqlStr + " and WFSign=?";
                    params.add(WFSign);
                }
                if(vo.getOrgid()!=null && vo.getOrgid().length()>0){
                    SqlStr = SqlStr + " and orgid=?";
                    params.add(vo.getOrgid());
                }
                if(vo.getSysid()!=null && vo.getSysid().length()>0){
                    SqlStr = SqlStr + " and sysid=?";
                    params.add(vo.getSysid());
                }
                Vector vecData = executeQuery(SqlStr, params, cn);
                int i = 0;
                for (i = 0; i < vecData.size(); i++) {
                    Vector vecRow = (Vector) vecData.elementAt(i);
                    String ws = (String) vecRow.elementAt(0);
                    String AppSign = (String) vecRow.elementAt(1);
                    if(AppSign!=null && !AppSign.equals("") && ((WS == null) || (WE == null) || (WS.equals("")) || (WE.equals("")) || ((DatetimeUtils.isTimeOver(ws, WS)) && (DatetimeUtils.isTimeOver(WE, ws))))){
                        if(hm.get(AppSign)==null){
                            hm.put(AppSign, "1");
                        }else{
                            String stmp = (String) hm.get(AppSign);
                            int k = Integer.parseInt(stmp);
                            k++;
                            stmp = String.valueOf(k);
                            hm.put(AppSign, stmp);
                        }
                    }
                }
            } else {
                // WFStatus is added first because its placeholder sits in the base SQL ahead of
                // every optional filter. Moving this add after the filters would bind values to
                // the wrong placeholders.
                SqlStr = "select WFStartTime,AppSign from wf_instance_whole_property where WFStatus=? and bDraft='0' and AppSign is not null";
                List params = new ArrayList();
                // For example, status "5" becomes the first bound value, and a WFID, if given, the
                // second.
                params.add(WFStatus);
                if (wfid != null && !wfid.equals("")) {
                    SqlStr = SqlStr + " and WFID=?";
                    params.add(wfid);
                }
                if (WFSign != null && !WFSign.equals("")) {
                    SqlStr = SqlStr + " and WFSign=?";
                    params.add(WFSign);
                }
                if(vo.getOrgid()!=null && vo.getOrgid().length()>0){
                    SqlStr = SqlStr + " and orgid=?";
                    params.add(vo.getOrgid());
                }
                if(vo.getSysid()!=null && vo.getSysid().length()>0){
                    SqlStr = SqlStr + " and sysid=?";
                    params.add(vo.getSysid());
                }
                Vector vecData = executeQuery(SqlStr, params, cn);
                int i = 0;
                for (i = 0; i < vecData.size(); i++) {
                    Vector vecRow = (Vector) vecData.elementAt(i);
                    String ws = (String) vecRow.elementAt(0);
                    String AppSign = (String) vecRow.elementAt(1);
                    if(AppSign!=null && !AppSign.equals("") && ((WS == null) || (WE == null) || (WS.equals("")) || (WE.equals("")) || ((DatetimeUtils.isTimeOver(ws, WS)) && (DatetimeUtils.isTimeOver(WE, ws))))){
                        if(hm.get(AppSign)==null){
                            hm.put(AppSign, "1");
                        }else{
                            String stmp = (String) hm.get(AppSign);
                            int k = Integer.parseInt(stmp);
                            k++;
                            stmp = String.valueOf(k);
                            hm.put(AppSign, stmp);
                        }
                    }
                }
            }
        } catch (Exception e) {
            WfLog.runtimeException(this, "StatAppSign", e);
        } finally {
            if (cn != null && bClose == true) {
                try {
                    db.freeConnection(cn);
                } catch (Exception e) {
                    WfLog.log(4, "释放当前数据库连接时出现异常");
                    e.printStackTrace();
                }
            }
        }
        WfLog.log(0, "执行操作：按应用数据标识统计StatAppSign(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
        return hm;
    }
    
    /**执行动作：按应用数据标识统计（按字段统计）*/
    public HashMap StatAppSignT(EVO vo) {
    	// Like StatAppSign, but the date tested against the range comes from the form field named
    	// by FieldID, and rows lacking that field are skipped.
    	long dst=System.currentTimeMillis();
        // Same AppSign to count-text shape as StatAppSign.
        HashMap hm = new HashMap();
        String wfid = vo.getWFID();
        String WFSign = vo.getWFSign();
        String WFStatus = vo.getWFStatus();
        String orgid = vo.getOrgid();
        String WS=vo.getWFStartTime();
        String WE=vo.getWFEndTime();
        // dname names the form field whose value supplies the date for the range test.
        String dname = vo.getFieldID();
        WfLog.log(0, "按应用数据标识统计StatAppSignT(),WFStatus:" + WFStatus + ";orgid" + orgid+";");
        // FieldID is required, because without it no row could yield a date to test.
        if ((dname==null || dname.equals("")) ){
            WfLog.paramException(this, "StatAppSignT", vo);
            WfLog.log(0, "执行操作：按应用数据标识统计StatAppSignT(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
            return hm;
        }else {
        	String SqlStr = "";
            DbControl db = DbControl.getInstance();
            Connection cn = null;
            boolean bClose = true;
            try {
                if (vo.getConnection() != null) {
                    cn = (Connection) vo.getConnection();
                    bClose = false;
                } else {
                    cn = db.getConnection();
                }
                // Same three-way table choice as StatAppSign.
                if (WFStatus == null || WFStatus.equals("") || WFStatus.equals("null")) {
                	//从未结任务表和已结任务表中读取数据
                    SqlStr = "select AppSign,formdata from wf_instance_whole_property where bDraft='0' and AppSign is not null";
                    // Same columns in the same order as the first half, as UNION requires.
                    String SqlStr2="select AppSign,formdata from wf_instance_end where AppSign is not null";
                    List params = new ArrayList();
                    List params2 = new ArrayList();
                    if (wfid != null && !wfid.equals("")) {
                        SqlStr = SqlStr + " and WFID=?";
                        SqlStr2 = SqlStr2 + " and WFID=?";
                        params.add(wfid);
                        params2.add(wfid);
                    }
                    if (WFSign != null && !WFSign.equals("")) {
                        SqlStr = SqlStr + " and WFSign=?";
                        SqlStr2 = SqlStr2 + " and WFSign=?";
                        params.add(WFSign);
                        params2.add(WFSign);
                    }
                    if(vo.getOrgid()!=null && vo.getOrgid().length()>0){
                        SqlStr = SqlStr + " and orgid=?";
                        SqlStr2 = SqlStr2 + " and orgid=?";
                        params.add(vo.getOrgid());
                        params2.add(vo.getOrgid());
                    }
                    if(vo.getSysid()!=null && vo.getSysid().length()>0){
                        SqlStr = SqlStr + " and sysid=?";
                        SqlStr2 = SqlStr2 + " and sysid=?";
                        params.add(vo.getSysid());
                        params2.add(vo.getSysid());
                    }
                    // The second half's values follow the first half's, matching the order of
                    // placeholders in "SqlStr union SqlStr2".
                    params.addAll(params2);
                    // UNION merges rows with identical AppSign and formdata before the per-AppSign
                    // counting below.
                    Vector vecData = executeQuery(SqlStr + " union " + SqlStr2, params, cn);
                    int i = 0;
                    for (i = 0; i < vecData.size(); i++) {
                        Vector vecRow = (Vector) vecData.elementAt(i);
                        String AppSign = (String) vecRow.elementAt(0);
                        // The SQL already excludes NULL AppSign, and this check also skips empty
                        // ones.
                        if(AppSign==null || AppSign.equals("") ){
                            continue;
                        }
                        // Form data is parsed for every row that has an AppSign, before the range
                        // test, because the date to test lives inside it.
                        Map paramMap = StringUtils.convertStrToHashMap((String) vecRow.elementAt(1));
                        if ((paramMap == null) || (paramMap.isEmpty())) {
                            continue;
                        }
                        // Rows whose form data lacks the dname field, or holds an empty value for
                        // it, are skipped even when no range is given.
                        String wt = (String) paramMap.get(dname);
                        if ((wt == null) || wt.equals("")) {
                            continue;
                        }
                        if ((WS == null) || (WE == null) || (WS.equals("")) || (WE.equals("")) || ((DatetimeUtils.isTimeOver(wt, WS)) && (DatetimeUtils.isTimeOver(WE, wt)))) {
                        	// For example, two rows with AppSign S1 whose field dates fall inside
                        	// the range give S1 -> "2".
                        	if(hm.get(AppSign)==null){
                    			hm.put(AppSign, "1");
                    		}else{
                    			String stmp = (String) hm.get(AppSign);
                    			int k = Integer.parseInt(stmp);
                    			k++;
                    			stmp = String.valueOf(k);
                    			hm.put(AppSign, stmp);
                    		}
                        }
                    }
                } else if (WFStatus != null && WFStatus.equals("1")) {
                    // Status "1" reads finished instances only.
                    SqlStr = "select AppSign,formdata from wf_instance_end where AppSign is not null";
                    List params = new ArrayList();
                    if (wfid != null && !wfid.equals("")) {
                        SqlStr = SqlStr + " and WFID=?";
                        params.add(wfid);
                    }
                    if (WFSign != null && !WFSign.equals("")) {
                        SqlStr = SqlStr + " and WFSign=?";
                        params.add(WFSign);
                    }
                    if(vo.getOrgid()!=null && vo.getOrgid().length()>0){
                        SqlStr = SqlStr + " and orgid=?";
                        params.add(vo.getOrgid());
                    }
                    if(vo.getSysid()!=null && vo.getSysid().length()>0){
                        SqlStr = SqlStr + " and sysid=?";
                        params.add(vo.getSysid());
                    }
                    Vector vecData = executeQuery(SqlStr, params, cn);
                    int i = 0;
                    for (i = 0; i < vecData.size(); i++) {
                        Vector vecRow = (Vector) vecData.elementAt(i);
                        String AppSign = (String) vecRow.elementAt(0);
                        if(AppSign==null || AppSign.equals("") ){
                            continue;
                        }
                        Map paramMap = StringUtils.convertStrToHashMap((String) vecRow.elementAt(1));
                        if ((paramMap == null) || (paramMap.isEmpty())) {
                            continue;
                        }
                        String wt = (String) paramMap.get(dname);
                        if ((wt == null) || wt.equals("")) {
                            continue;
                        }
                        if ((WS == null) || (WE == null) || (WS.equals("")) || (WE.equals("")) || ((DatetimeUtils.isTimeOver(wt, WS)) && (DatetimeUtils.isTimeOver(WE, wt)))) {
                        	if(hm.get(AppSign)==null){
                    			hm.put(AppSign, "1");
                    		}else{
                    			String stmp = (String) hm.get(AppSign);
                    			int k = Integer.parseInt(stmp);
                    			k++;
                    			stmp = String.valueOf(k);
                    			hm.put(AppSign, stmp);
                    		}
                        }
                    }
                } else {
                	// WFStatus is bound before the optional filters because its placeholder comes
                	// first in the SQL text.
                	SqlStr = "select AppSign,formdata from wf_instance_whole_property where WFStatus=? and bDraft='0' and AppSign is not null";
                    List params = new ArrayList();
                    params.add(WFStatus);
                    if (wfid != null && !wfid.equals("")) {
                        SqlStr = SqlStr + " and WFID=?";
                        params.add(wfid);
                    }
                    if (WFSign != null && !WFSign.equals("")) {
                        SqlStr = SqlStr + " and WFSign=?";
                        params.add(WFSign);
                    }
                    if(vo.getOrgid()!=null && vo.getOrgid().length()>0){
                        SqlStr = SqlStr + " and orgid=?";
                        params.add(vo.getOrgid());
                    }
                    if(vo.getSysid()!=null && vo.getSysid().length()>0){
                        SqlStr = SqlStr + " and sysid=?";
                        params.add(vo.getSysid());
                    }
                    Vector vecData = executeQuery(SqlStr, params, cn);
                    int i = 0;
                    for (i = 0; i < vecData.size(); i++) {
                        Vector vecRow = (Vector) vecData.elementAt(i);
                        String AppSign = (String) vecRow.elementAt(0);
                        if(AppSign==null || AppSign.equals("") ){
                            continue;
                        }
                        Map paramMap = StringUtils.convertStrToHashMap((String) vecRow.elementAt(1));
                        if ((paramMap == null) || (paramMap.isEmpty())) {
                            continue;
                        }
                        String wt = (String) paramMap.get(dname);
                        if ((wt == null) || wt.equals("")) {
                            continue;
                        }
                        if ((WS == null) || (WE == null) || (WS.equals("")) || (WE.equals("")) || ((DatetimeUtils.isTimeOver(wt, WS)) && (DatetimeUtils.isTimeOver(WE, wt)))) {
                        	if(hm.get(AppSign)==null){
                    			hm.put(AppSign, "1");
                    		}else{
                    			String stmp = (String) hm.get(AppSign);
                    			int k = Integer.parseInt(stmp);
                    			k++;
                    			stmp = String.valueOf(k);
                    			hm.put(AppSign, stmp);
                    		}
                        }
                    }
                }
            } catch (Exception e) {
                WfLog.runtimeException(this, "StatAppSignT", e);
            } finally {
                if (cn != null && bClose == true) {
                    try {
                        db.freeConnection(cn);
                    } catch (Exception e) {
                        WfLog.log(4, "释放当前数据库连接时出现异常");
                        e.printStackTrace();
                    }
                }
            }
            // Logged inside the else, so the early return for a missing FieldID logs its own
            // timing line instead.
            WfLog.log(0, "执行操作：按应用数据标识统计StatAppSignT(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
        }
        // Reached only from the else branch, because the missing-FieldID path returns earlier.
        return hm;
    }
    
    /**执行动作：按用户统计应用数据标识*/
    public HashMap StatAppSignWithUser(EVO vo) {
    	// Builds user -> AppSign -> count. Each user listed on a row gets one count for that row's
    	// AppSign.
    	long dst=System.currentTimeMillis();
        // Outer keys are the values returned by OrgClass for each user ID, and each maps to an
        // inner HashMap from AppSign to count as text.
        HashMap hm = new HashMap();
        String wfid = vo.getWFID();
        String WFSign = vo.getWFSign();
        String WFStatus = vo.getWFStatus();
        String orgid = vo.getOrgid();
        String WS=vo.getWFStartTime();
        String WE=vo.getWFEndTime();
        WfLog.log(0, "按用户统计应用数据标识StatAppSignWithUser(),WFSign:" + WFSign + ";WFStatus:" + WFStatus+";orgid:" + orgid+";");
        String SqlStr = "";
        DbControl db = DbControl.getInstance();
        Connection cn = null;
        boolean bClose = true;
        try {
            if (vo.getConnection() != null) {
                cn = (Connection) vo.getConnection();
                bClose = false;
            } else {
                cn = db.getConnection();
            }
            // Each ID is replaced by the value returned from orgclass.getUserNameByUserID, and
            // that value is the outer key. IDs that resolve to the same value share one inner map.
            OrgClass orgclass=OrgClass.getInstance();
            // Same three-way choice as StatAppSign, except that the live table is wf_worklist,
            // whose user column is CurrentNodeUser.
            if (WFStatus == null || WFStatus.equals("") || WFStatus.equals("null")) {
            	//从未结任务表和已结任务表中读取数据
                SqlStr = "select WFStartTime,AppSign,CurrentNodeUser from wf_worklist where bDraft='0' and AppSign is not null";
                // The finished side supplies lastuser as its third column, so both halves line up
                // for UNION.
                String SqlStr2="select WFStartTime,AppSign,lastuser from wf_instance_end where AppSign is not null";
                List params = new ArrayList();
                List params2 = new ArrayList();
                if (wfid != null && !wfid.equals("")) {
                    SqlStr = SqlStr + " and WFID=?";
                    SqlStr2 = SqlStr2 + " and WFID=?";
                    params.add(wfid);
                    params2.add(wfid);
                }
                if (WFSign != null && !WFSign.equals("")) {
                    SqlStr = SqlStr + " and WFSign=?";
                    SqlStr2 = SqlStr2 + " and WFSign=?";
                    params.add(WFSign);
                    params2.add(WFSign);
                }
                if(vo.getOrgid()!=null && vo.getOrgid().length()>0){
                    SqlStr = SqlStr + " and orgid=?";
                    SqlStr2 = SqlStr2 + " and orgid=?";
                    params.add(vo.getOrgid());
                    params2.add(vo.getOrgid());
                }
                if(vo.getSysid()!=null && vo.getSysid().length()>0){
                    SqlStr = SqlStr + " and sysid=?";
                    SqlStr2 = SqlStr2 + " and sysid=?";
                    params.add(vo.getSysid());
                    params2.add(vo.getSysid());
                }
                // Worklist values come first and finished-table values after, in placeholder
                // order.
                params.addAll(params2);
                // UNION merges rows whose WFStartTime, AppSign and user list are all identical, so
                // such rows add to each user only once.
                Vector vecData = executeQuery(SqlStr + " union " + SqlStr2, params, cn);
                int i = 0;
                for (i = 0; i < vecData.size(); i++) {
                    Vector vecRow = (Vector) vecData.elementAt(i);
                    String ws = (String) vecRow.elementAt(0);
                    String AppSign = (String) vecRow.elementAt(1);
                    // For wf_instance_end rows the third column is lastuser. It is read through
                    // the same variable and split the same way.
                    String CurrentNodeUser = (String) vecRow.elementAt(2);
                    if(AppSign!=null && !AppSign.equals("")){
                        // Rows without any user are skipped, because there is no one to add a
                        // count for.
                        if(CurrentNodeUser==null || CurrentNodeUser.equals("")) continue; 
                        if ((WS == null) || (WE == null) || (WS.equals("")) || (WE.equals("")) || ((DatetimeUtils.isTimeOver(ws, WS)) && (DatetimeUtils.isTimeOver(WE, ws)))) {
                            // StringTokenizer skips empty pieces, so "u1;;u2;" yields u1 and u2.
                            // An ID listed twice in one row counts twice.
                            StringTokenizer st = new StringTokenizer(CurrentNodeUser, ";");
                            while (st.hasMoreElements()) {
                                String s = (String) st.nextElement();
                                // OrgClass.getUserNameByUserID is given this method's connection
                                // cn, the same one the queries use.
                                s = orgclass.getUserNameByUserID(s, cn);
                                HashMap appSignMap = null;
                                if(hm.get(s)==null){
                                    appSignMap = new HashMap();
                                }else{
                                    appSignMap = (HashMap) hm.get(s);
                                }
                                // For example, a row with AppSign S1 and users "u1;u2;" adds one
                                // to S1 under each of the two resolved names.
                                if(appSignMap.get(AppSign)==null){
                                    appSignMap.put(AppSign, "1");
                                }else{
                                    String stmp = (String) appSignMap.get(AppSign);
                                    int k = Integer.parseInt(stmp);
                                    k++;
                                    stmp = String.valueOf(k);
                                    appSignMap.put(AppSign, stmp);
                                }
                                // The put stores a newly created inner map. For an existing one it
                                // re-stores the same object.
                                hm.put(s,appSignMap);
                            }
                        }
                    }
                }
            } else if (WFStatus != null && WFStatus.equals("1")) {
                // Status "1" reads finished instances and credits their lastuser.
                SqlStr = "select WFStartTime,AppSign,lastuser from wf_instance_end where AppSign is not null";
                List params = new ArrayList();
                if (wfid != null && !wfid.equals("")) {
                    SqlStr = SqlStr + " and WFID=?";
                    params.add(wfid);
                }
                if (WFSign != null && !WFSign.equals("")) {
                    SqlStr = SqlStr + " and WFSign=?";
                    params.add(WFSign);
                }
                if(vo.getOrgid()!=null && vo.getOrgid().length()>0){
                    SqlStr = SqlStr + " and orgid=?";
                    params.add(vo.getOrgid());
                }
                if(vo.getSysid()!=null && vo.getSysid().length()>0){
                    SqlStr = SqlStr + " and sysid=?";
                    params.add(vo.getSysid());
                }
                Vector vecData = executeQuery(SqlStr, params, cn);
                int i = 0;
                for (i = 0; i < vecData.size(); i++) {
                    Vector vecRow = (Vector) vecData.elementAt(i);
                    String ws = (String) vecRow.elementAt(0);
                    String AppSign = (String) vecRow.elementAt(1);
                    String CurrentNodeUser = (String) vecRow.elementAt(2);
                    if(AppSign!=null && !AppSign.equals("")){
                        if(CurrentNodeUser==null || CurrentNodeUser.equals("")) continue; 
                        if ((WS == null) || (WE == null) || (WS.equals("")) || (WE.equals("")) || ((DatetimeUtils.isTimeOver(ws, WS)) && (DatetimeUtils.isTimeOver(WE, ws)))) {
                            StringTokenizer st = new StringTokenizer(CurrentNodeUser, ";");
                            while (st.hasMoreElements()) {
                                String s = (String) st.nextElement();
                                s = orgclass.getUserNameByUserID(s, cn);
                                HashMap appSignMap = null;
                                if(hm.get(s)==null){
                                    appSignMap = new HashMap();
                                }else{
                                    appSignMap = (HashMap) hm.get(s);
                                }
                                if(appSignMap.get(AppSign)==null){
                                    appSignMap.put(AppSign, "1");
                                }else{
                                    String stmp = (String) appSignMap.get(AppSign);
                                    int k = Integer.parseInt(stmp);
                                    k++;
                                    stmp = String.valueOf(k);
                                    appSignMap.put(AppSign, stmp);
                                }
                                hm.put(s,appSignMap);
                            }
                        }
                    }
                }
            } else {
                // WFStatus is added first to match its placeholder, which precedes every optional
                // "and ...=?" appended below.
                SqlStr = "select WFStartTime,AppSign,CurrentNodeUser from wf_worklist where WFStatus=? and bDraft='0' and AppSign is not null";
                List params = new ArrayList();
                params.add(WFStatus);
                if (wfid != null && !wfid.equals("")) {
                    SqlStr = SqlStr + " and WFID=?";
                    params.add(wfid);
                }
                if (WFSign != null && !WFSign.equals("")) {
                    SqlStr = SqlStr + " and WFSign=?";
                    params.add(WFSign);
                }
                if(vo.getOrgid()!=null && vo.getOrgid().length()>0){
                    SqlStr = SqlStr + " and orgid=?";
                    params.add(vo.getOrgid());
                }
                if(vo.getSysid()!=null && vo.getSysid().length()>0){
                    SqlStr = SqlStr + " and sysid=?";
                    params.add(vo.getSysid());
                }
                Vector vecData = executeQuery(SqlStr, params, cn);
                int i = 0;
                for (i = 0; i < vecData.size(); i++) {
                    Vector vecRow = (Vector) vecData.elementAt(i);
                    String ws = (String) vecRow.elementAt(0);
                    String AppSign = (String) vecRow.elementAt(1);
                    String CurrentNodeUser = (String) vecRow.elementAt(2);
                    if(AppSign!=null && !AppSign.equals("")){
                        if(CurrentNodeUser==null || CurrentNodeUser.equals("")) continue; 
                        if ((WS == null) || (WE == null) || (WS.equals("")) || (WE.equals("")) || ((DatetimeUtils.isTimeOver(ws, WS)) && (DatetimeUtils.isTimeOver(WE, ws)))) {
                            StringTokenizer st = new StringTokenizer(CurrentNodeUser, ";");
                            while (st.hasMoreElements()) {
                                String s = (String) st.nextElement();
                                s = orgclass.getUserNameByUserID(s, cn);
                                HashMap appSignMap = null;
                                if(hm.get(s)==null){
                                    appSignMap = new HashMap();
                                }else{
                                    appSignMap = (HashMap) hm.get(s);
                                }
                                if(appSignMap.get(AppSign)==null){
                                    appSignMap.put(AppSign, "1");
                                }else{
                                    String stmp = (String) appSignMap.get(AppSign);
                                    int k = Integer.parseInt(stmp);
                                    k++;
                                    stmp = String.valueOf(k);
                                    appSignMap.put(AppSign, stmp);
                                }
                                hm.put(s,appSignMap);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            WfLog.runtimeException(this, "StatAppSignWithUser", e);
        } finally {
            if (cn != null && bClose == true) {
                try {
                    db.freeConnection(cn);
                } catch (Exception e) {
                    WfLog.log(4, "释放当前数据库连接时出现异常");
                    e.printStackTrace();
                }
            }
        }
        WfLog.log(0, "执行操作：按用户统计应用数据标识StatAppSignWithUser(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
        return hm;
    }
    
    /**执行动作：按用户统计应用数据标识（按字段统计）*/
    public HashMap StatAppSignWithUserT(EVO vo) {
    	// Combines StatAppSignWithUser's user -> AppSign -> count shape with a date taken from the
    	// form field named by FieldID.
    	long dst=System.currentTimeMillis();
        // Outer keys are resolved user names, and each inner map counts AppSign values as text.
        HashMap hm = new HashMap();
        String wfid = vo.getWFID();
        String WFSign = vo.getWFSign();
        String WFStatus = vo.getWFStatus();
        String orgid = vo.getOrgid();
        String WS=vo.getWFStartTime();
        String WE=vo.getWFEndTime();
        // dname names the form field that holds the date used for the range test.
        String dname = vo.getFieldID();
        WfLog.log(0, "按用户统计应用数据标识StatAppSignWithUserT(),WFSign:" + WFSign + ";WFStatus:" + WFStatus+";orgid:" + orgid+";");
        // Without FieldID no row could supply a date, so the method logs the bad input and returns
        // the empty map.
        if ((dname==null || dname.equals("")) ){
        	WfLog.paramException(this, "StatAppSignWithUserT", vo);
            WfLog.log(0, "执行操作：按用户统计应用数据标识StatAppSignWithUserT(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
        	return hm;
        }else {
        	String SqlStr = "";
            DbControl db = DbControl.getInstance();
            Connection cn = null;
            boolean bClose = true;
            try {
                if (vo.getConnection() != null) {
                    cn = (Connection) vo.getConnection();
                    bClose = false;
                } else {
                    cn = db.getConnection();
                }
                // Taken once and reused for every user lookup in this call.
                OrgClass orgclass=OrgClass.getInstance();
                // An empty or "null" status reads both tables through a union, "1" reads finished
                // instances, and anything else reads worklist rows with that status.
                if (WFStatus == null || WFStatus.equals("") || WFStatus.equals("null")) {
                	//从未结任务表和已结任务表中读取数据
                    SqlStr = "select AppSign,formdata,CurrentNodeUser from wf_worklist where bDraft='0' and AppSign is not null";
                    // lastuser sits in the third position, lining up with CurrentNodeUser.
                    String SqlStr2="select AppSign,formdata,lastuser from wf_instance_end where AppSign is not null";
                    List params = new ArrayList();
                    List params2 = new ArrayList();
                    if (wfid != null && !wfid.equals("")) {
                        SqlStr = SqlStr + " and WFID=?";
                        SqlStr2 = SqlStr2 + " and WFID=?";
                        params.add(wfid);
                        params2.add(wfid);
                    }
                    if (WFSign != null && !WFSign.equals("")) {
                        SqlStr = SqlStr + " and WFSign=?";
                        SqlStr2 = SqlStr2 + " and WFSign=?";
                        params.add(WFSign);
                        params2.add(WFSign);
                    }
                    if(vo.getOrgid()!=null && vo.getOrgid().length()>0){
                        SqlStr = SqlStr + " and orgid=?";
                        SqlStr2 = SqlStr2 + " and orgid=?";
                        params.add(vo.getOrgid());
                        params2.add(vo.getOrgid());
                    }
                    if(vo.getSysid()!=null && vo.getSysid().length()>0){
                        SqlStr = SqlStr + " and sysid=?";
                        SqlStr2 = SqlStr2 + " and sysid=?";
                        params.add(vo.getSysid());
                        params2.add(vo.getSysid());
                    }
                    // The second half's values go after the first half's, matching placeholder
                    // order.
                    params.addAll(params2);
                    // UNION merges rows with identical AppSign, formdata and user list before the
                    // counting below.
                    Vector vecData = executeQuery(SqlStr + " union " + SqlStr2, params, cn);
                    int i = 0;
                    for (i = 0; i < vecData.size(); i++) {
                        Vector vecRow = (Vector) vecData.elementAt(i);
                        String AppSign = (String) vecRow.elementAt(0);
                        String CurrentNodeUser = (String) vecRow.elementAt(2);
                        // Rows without an AppSign or without any listed user are skipped before
                        // the form data is parsed.
                        if(AppSign==null || AppSign.equals("") || CurrentNodeUser==null || CurrentNodeUser.equals("")){
                            continue;
                        }
                        // Form data is parsed only for rows that have both an AppSign and users.
                        Map paramMap = StringUtils.convertStrToHashMap((String) vecRow.elementAt(1));
                        if ((paramMap == null) || (paramMap.isEmpty())) {
                            continue;
                        }
                        // The named field's value is the date tested against WS and WE.
                        String wt = (String) paramMap.get(dname);
                        if ((wt == null) || wt.equals("")) {
                            continue;
                        }
                        if ((WS == null) || (WE == null) || (WS.equals("")) || (WE.equals("")) || ((DatetimeUtils.isTimeOver(wt, WS)) && (DatetimeUtils.isTimeOver(WE, wt)))) {
                            // Empty pieces are skipped, and each remaining ID is resolved to a
                            // name before counting.
                            StringTokenizer st = new StringTokenizer(CurrentNodeUser, ";");
                            while (st.hasMoreElements()) {
                                String s = (String) st.nextElement();
                                s = orgclass.getUserNameByUserID(s, cn);
                                HashMap appSignMap = null;
                                if(hm.get(s)==null){
                                    appSignMap = new HashMap();
                                }else{
                                    appSignMap = (HashMap) hm.get(s);
                                }
                                if(appSignMap.get(AppSign)==null){
                                    appSignMap.put(AppSign, "1");
                                }else{
                                    String stmp = (String) appSignMap.get(AppSign);
                                    int k = Integer.parseInt(stmp);
                                    k++;
                                    stmp = String.valueOf(k);
                                    appSignMap.put(AppSign, stmp);
                                }
                                hm.put(s,appSignMap);
                            }
                        }
                    }
                } else if (WFStatus != null && WFStatus.equals("1")) {
                    // Status "1" reads finished instances and credits their lastuser.
                    SqlStr = "select AppSign,formdata,lastuser from wf_instance_end where AppSign is not null";
                    List params = new ArrayList();
                    if (wfid != null && !wfid.equals("")) {
                        SqlStr = SqlStr + " and WFID=?";
                        params.add(wfid);
                    }
                    if (WFSign != null && !WFSign.equals("")) {
                        SqlStr = SqlStr + " and WFSign=?";
                        params.add(WFSign);
                    }
                    if(vo.getOrgid()!=null && vo.getOrgid().length()>0){
                        SqlStr = SqlStr + " and orgid=?";
                        params.add(vo.getOrgid());
                    }
                    if(vo.getSysid()!=null && vo.getSysid().length()>0){
                        SqlStr = SqlStr + " and sysid=?";
                        params.add(vo.getSysid());
                    }
                    Vector vecData = executeQuery(SqlStr, params, cn);
                    int i = 0;
                    for (i = 0; i < vecData.size(); i++) {
                        Vector vecRow = (Vector) vecData.elementAt(i);
                        String AppSign = (String) vecRow.elementAt(0);
                        String CurrentNodeUser = (String) vecRow.elementAt(2);
                        if(AppSign==null || AppSign.equals("") || CurrentNodeUser==null || CurrentNodeUser.equals("")){
                            continue;
                        }
                        Map paramMap = StringUtils.convertStrToHashMap((String) vecRow.elementAt(1));
                        if ((paramMap == null) || (paramMap.isEmpty())) {
                            continue;
                        }
                        String wt = (String) paramMap.get(dname);
                        if ((wt == null) || wt.equals("")) {
                            continue;
                        }
                        if ((WS == null) || (WE == null) || (WS.equals("")) || (WE.equals("")) || ((DatetimeUtils.isTimeOver(wt, WS)) && (DatetimeUtils.isTimeOver(WE, wt)))) {
                            StringTokenizer st = new StringTokenizer(CurrentNodeUser, ";");
                            while (st.hasMoreElements()) {
                                String s = (String) st.nextElement();
                                s = orgclass.getUserNameByUserID(s, cn);
                                HashMap appSignMap = null;
                                if(hm.get(s)==null){
                                    appSignMap = new HashMap();
                                }else{
                                    appSignMap = (HashMap) hm.get(s);
                                }
                                if(appSignMap.get(AppSign)==null){
                                    appSignMap.put(AppSign, "1");
                                }else{
                                    String stmp = (String) appSignMap.get(AppSign);
                                    int k = Integer.parseInt(stmp);
                                    k++;
                                    stmp = String.valueOf(k);
                                    appSignMap.put(AppSign, stmp);
                                }
                                hm.put(s,appSignMap);
                            }
                        }
                    }
                } else {
                	// Any other status is bound as the first value, ahead of the optional filters.
                	SqlStr = "select AppSign,formdata,CurrentNodeUser from wf_worklist where WFStatus=? and bDraft='0' and AppSign is not null";
                    List params = new ArrayList();
                    params.add(WFStatus);
                    if (wfid != null && !wfid.equals("")) {
                        SqlStr = SqlStr + " and WFID=?";
                        params.add(wfid);
                    }
                    if (WFSign != null && !WFSign.equals("")) {
                        SqlStr = SqlStr + " and WFSign=?";
                        params.add(WFSign);
                    }
                    if(vo.getOrgid()!=null && vo.getOrgid().length()>0){
                        SqlStr = SqlStr + " and orgid=?";
                        params.add(vo.getOrgid());
                    }
                    if(vo.getSysid()!=null && vo.getSysid().length()>0){
                        SqlStr = SqlStr + " and sysid=?";
                        params.add(vo.getSysid());
                    }
                    Vector vecData = executeQuery(SqlStr, params, cn);
                    int i = 0;
                    for (i = 0; i < vecData.size(); i++) {
                        Vector vecRow = (Vector) vecData.elementAt(i);
                        String AppSign = (String) vecRow.elementAt(0);
                        String CurrentNodeUser = (String) vecRow.elementAt(2);
                        if(AppSign==null || AppSign.equals("") || CurrentNodeUser==null || CurrentNodeUser.equals("")){
                            continue;
                        }
                        Map paramMap = StringUtils.convertStrToHashMap((String) vecRow.elementAt(1));
                        if ((paramMap == null) || (paramMap.isEmpty())) {
                            continue;
                        }
                        String wt = (String) paramMap.get(dname);
                        if ((wt == null) || wt.equals("")) {
                            continue;
                        }
                        if ((WS == null) || (WE == null) || (WS.equals("")) || (WE.equals("")) || ((DatetimeUtils.isTimeOver(wt, WS)) && (DatetimeUtils.isTimeOver(WE, wt)))) {
                        	StringTokenizer st = new StringTokenizer(CurrentNodeUser, ";");
                            while (st.hasMoreElements()) {
                                String s = (String) st.nextElement();
                                s = orgclass.getUserNameByUserID(s, cn);
                                HashMap appSignMap = null;
                                if(hm.get(s)==null){
                                    appSignMap = new HashMap();
                                }else{
                                    appSignMap = (HashMap) hm.get(s);
                                }
                                if(appSignMap.get(AppSign)==null){
                                    appSignMap.put(AppSign, "1");
                                }else{
                                    String stmp = (String) appSignMap.get(AppSign);
                                    int k = Integer.parseInt(stmp);
                                    k++;
                                    stmp = String.valueOf(k);
                                    appSignMap.put(AppSign, stmp);
                                }
                                hm.put(s,appSignMap);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                WfLog.runtimeException(this, "StatAppSignWithUserT", e);
            } finally {
                if (cn != null && bClose == true) {
                    try {
                        db.freeConnection(cn);
                    } catch (Exception e) {
                        WfLog.log(4, "释放当前数据库连接时出现异常");
                        e.printStackTrace();
                    }
                }
            }
            // Timing line for the normal path. The missing-FieldID path logs its own.
            WfLog.log(0, "执行操作：按用户统计应用数据标识StatAppSignWithUserT(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
        }
        return hm;
    }

    /**执行动作：统计用户应用数据标识*/
    public HashMap StatUserAppSign(EVO vo) {
    	// Builds the inverse shape: AppSign -> user ID -> count. IDs are kept as stored, not
    	// resolved through OrgClass.
    	long dst=System.currentTimeMillis();
        // Outer keys are AppSign values, and inner maps go from the raw user ID to a count as
        // text.
        HashMap hm = new HashMap();
        String wfid = vo.getWFID();
        // Only "1" changes the table. Other values, such as "5", are not used as a filter.
        String WFStatus = vo.getWFStatus();
        String WFSign = vo.getWFSign();
        String orgid = vo.getOrgid();
        String WS=vo.getWFStartTime();
        String WE=vo.getWFEndTime();
        WfLog.log(0, "统计用户应用数据标识StatUserAppSign(),WFSign:" + WFSign + ";orgid" + orgid+";");
        String SqlStr = "";
        DbControl db = DbControl.getInstance();
        Connection cn = null;
        boolean bClose = true;
        try {
            if (vo.getConnection() != null) {
                cn = (Connection) vo.getConnection();
                bClose = false;
            } else {
                cn = db.getConnection();
            }
            // Status "1" reads finished instances and their lastuser. Every other value, including
            // empty, reads the worklist's CurrentNodeUser without a status filter.
            if (WFStatus != null && WFStatus.equals("1")){
            	// Columns are 0 WFStartTime, 1 AppSign and 2 lastuser.
            	SqlStr = "select WFStartTime,AppSign,lastuser from wf_instance_end where AppSign is not null";
            }else{
            	// Columns are 0 WFStartTime, 1 AppSign and 2 CurrentNodeUser, from non-draft
            	// worklist rows.
            	SqlStr = "select WFStartTime,AppSign,CurrentNodeUser from wf_worklist where bDraft='0' and AppSign is not null";
            }
            // One list serves either table, because the optional filters are the same for both.
            List params = new ArrayList();
            if (wfid != null && !wfid.equals("")) {
                SqlStr = SqlStr + " and WFID=?";
                params.add(wfid);
            }
            if (WFSign != null && !WFSign.equals("")) {
                SqlStr = SqlStr + " and WFSign=?";
                params.add(WFSign);
            }
            if(vo.getOrgid()!=null && vo.getOrgid().length()>0){
                SqlStr = SqlStr + " and orgid=?";
                params.add(vo.getOrgid());
            }
            if(vo.getSysid()!=null && vo.getSysid().length()>0){
                SqlStr = SqlStr + " and sysid=?";
                params.add(vo.getSysid());
            }
            Vector vecData = executeQuery(SqlStr, params, cn);
            int i = 0;
            for (i = 0; i < vecData.size(); i++) {
                Vector vecRow = (Vector) vecData.elementAt(i);
                String ws = (String) vecRow.elementAt(0);
                String AppSign = (String) vecRow.elementAt(1);
                String CurrentNodeUser = (String) vecRow.elementAt(2);
                // A row needs both an AppSign and a non-empty user list to be counted.
                if(AppSign!=null && !AppSign.equals("") && CurrentNodeUser!=null && !CurrentNodeUser.equals("")){
                    if ((WS == null) || (WE == null) || (WS.equals("")) || (WE.equals("")) || ((DatetimeUtils.isTimeOver(ws, WS)) && (DatetimeUtils.isTimeOver(WE, ws)))) {
                        // The inner map is fetched or created before the users are read. A user
                        // list made only of separators, such as ";", therefore still stores an
                        // empty inner map under the AppSign.
                        HashMap appSignMap = null;
                        if(hm.get(AppSign)==null){
                            appSignMap = new HashMap();
                        }else{
                            appSignMap = (HashMap) hm.get(AppSign);
                        }
                        // Each ";"-separated user on the row adds one to its count under this
                        // AppSign, and empty pieces are skipped.
                        StringTokenizer st = new StringTokenizer(CurrentNodeUser, ";");
                        while (st.hasMoreElements()) {
                            String s = (String) st.nextElement();
                            if(appSignMap.get(s)==null){
                                appSignMap.put(s, "1");
                            }else{
                                String stmp = (String) appSignMap.get(s);
                                int k = Integer.parseInt(stmp);
                                k++;
                                stmp = String.valueOf(k);
                                appSignMap.put(s, stmp);
                            }
                        }
                        // For example, rows S1 with "u1;u2;" and S1 with "u1;" give S1 -> {u1:"2",
                        // u2:"1"}.
                        hm.put(AppSign,appSignMap);
                    }
                }
            }
        } catch (Exception e) {
            WfLog.runtimeException(this, "StatUserAppSign", e);
        } finally {
            if (cn != null && bClose == true) {
                try {
                    db.freeConnection(cn);
                } catch (Exception e) {
                    WfLog.log(4, "释放当前数据库连接时出现异常");
                    e.printStackTrace();
                }
            }
        }
        WfLog.log(0, "执行操作：统计用户应用数据标识StatUserAppSign(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
        return hm;
    }
    
    /**执行动作：任务办理统计按月统计*/
    public HashMap StatWorkListWithMonth(EVO vo) {
    	// Counts, per month, the instances whose WFStartTime falls in the year given in Tip, and
    	// returns month name -> count text. WFStatus picks the tables, and WFID, WFSign, AppID and
    	// form ID narrow them.
    	long dst=System.currentTimeMillis();
        HashMap hm = new HashMap();
        // All twelve months start at "0", so every month is present in the result even with no
        // instances.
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
        // WFID and WFSign are each ignored when they are null, empty or the text "null".
        String WFID=vo.getWFID(); 
        String WFSign=vo.getWFSign();
        // Tip carries the four-character year.
        String year=vo.getTip();
        WfLog.log(0, "按月统计工作任务StatWorkListWithMonth(),WFSign:" + WFSign + ";year:" + year);
        // The year must be four characters, because rows are matched on WFStartTime starting with
        // it.
        if ((year == null) || (year.equals("")) || (year.length() != 4)) {
            WfLog.paramException(this, "StatWorkListWithMonth", vo);
            WfLog.log(0, "执行操作：按月统计工作任务StatWorkListWithMonth(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
            return hm;
        } else {
            String SqlStr = "";
            DbControl db = DbControl.getInstance();
            Connection cn = null;
            boolean bClose = true;
            try {
                if (vo.getConnection() != null) {
                    cn = (Connection) vo.getConnection();
                    bClose = false;
                } else {
                    cn = db.getConnection();
                }
                // With an empty or "null" status, both tables are read. "1" reads only
                // wf_instance_end, and any other value reads only wf_instance_whole_property,
                // without binding the status value itself.
                if (vo.getWFStatus() == null || vo.getWFStatus().equals("") || vo.getWFStatus().equals("null")) {
                	//从未结任务表和已结任务表中读取任务处理情况
                    SqlStr = "select WFStartTime from wf_instance_whole_property where bDraft='0'";
                    // The 1=1 condition lets every filter on the finished side start with " and".
                    String SqlStr2="select WFStartTime from wf_instance_end where 1=1";
                    List params = new ArrayList();
                    List params2 = new ArrayList();
                    if (WFID != null && !WFID.equals("") && !WFID.equals("null")) {
                        SqlStr = SqlStr + " and WFID=?";
                        SqlStr2 = SqlStr2 + " and WFID=?";
                        params.add(WFID);
                        params2.add(WFID);
                    }
                    if (WFSign != null && !WFSign.equals("") && !WFSign.equals("null")) {
                        SqlStr = SqlStr + " and WFSign=?";
                        SqlStr2 = SqlStr2 + " and WFSign=?";
                        params.add(WFSign);
                        params2.add(WFSign);
                    }
                    if(vo.getAppID()!=null && !vo.getAppID().equals("") && !vo.getAppID().equals("null")){
                        SqlStr = SqlStr + " and WFAppID=?";
                        SqlStr2 = SqlStr2 + " and WFAppID=?";
                        params.add(vo.getAppID());
                        params2.add(vo.getAppID());
                    }
                    if(vo.getFormid()!=null && !vo.getFormid().equals("") && !vo.getFormid().equals("null")){
                        SqlStr = SqlStr + " and WFMainFormID=?";
                        // The two tables name their form column differently, WFMainFormID on the
                        // first side and FormID on the finished side, and both take the same form
                        // ID.
                        SqlStr2 = SqlStr2 + " and FormID=?";
                        params.add(vo.getFormid());
                        params2.add(vo.getFormid());
                    }
                    // The worklist-side values come first and the wf_instance_end values follow,
                    // matching the placeholder order of "SqlStr union SqlStr2".
                    params.addAll(params2);
                    // UNION ALL keeps every row, so instances that start at the same time text are
                    // each counted for their month.
                    Vector vecData = executeQuery(SqlStr+" union all "+SqlStr2, params, cn);
                    int i = 0;
                    for (i = 0; i < vecData.size(); i++) {
                        Vector vecRow = (Vector) vecData.elementAt(i);
                        // Position 0 is WFStartTime, the only column selected.
                        String ws = (String) vecRow.elementAt(0);
                        // The year is matched as a text prefix of WFStartTime, and characters 5
                        // and 6 are read as the month. For example, "yyyy-11..." gives 十一月.
                        if(ws.startsWith(year)){
                        	String stmp =ws.substring(5, 7); 
                        	// For example, a start time beginning "yyyy-03" gives "03", which
                        	// parses to 3 and selects 三月.
                        	int k=Integer.parseInt(stmp);
                            String month=(k==1?"一月":k==2?"二月":k==3?"三月":k==4?"四月":k==5?"五月":k==6?"六月":k==7?"七月":k==8?"八月":k==9?"九月":k==10?"十月":k==11?"十一月":k==12?"十二月":"未知");
                            // A month outside 1 to 12 maps to "未知", which is not pre-filled. This
                            // null check creates that key with "1", while the twelve real months
                            // already hold "0".
                            if(hm.get(month)==null){
                            	hm.put(month, "1");
                            }else{
                            	stmp = (String) hm.get(month);
                            	k = Integer.parseInt(stmp);
                    			k++;
                    			stmp = String.valueOf(k);
                    			hm.put(month, stmp);
                            }
                        }
                    }
                }else if (vo.getWFStatus().equals("1")) {
                    // Finished instances only, filtered on FormID for the form.
                    SqlStr = "select WFStartTime from wf_instance_end where 1=1";
                    List params = new ArrayList();
                    if (WFID != null && !WFID.equals("") && !WFID.equals("null")) {
                        SqlStr = SqlStr + " and WFID=?";
                        params.add(WFID);
                    }
                    if (WFSign != null && !WFSign.equals("") && !WFSign.equals("null")) {
                        SqlStr = SqlStr + " and WFSign=?";
                        params.add(WFSign);
                    }
                    if(vo.getAppID()!=null && !vo.getAppID().equals("") && !vo.getAppID().equals("null")){
                        SqlStr = SqlStr + " and WFAppID=?";
                        params.add(vo.getAppID());
                    }
                    if(vo.getFormid()!=null && !vo.getFormid().equals("") && !vo.getFormid().equals("null")){
                        SqlStr = SqlStr + " and FormID=?";
                        params.add(vo.getFormid());
                    }
                    Vector vecData = executeQuery(SqlStr, params, cn);
                    int i = 0;
                    for (i = 0; i < vecData.size(); i++) {
                        Vector vecRow = (Vector) vecData.elementAt(i);
                        String ws = (String) vecRow.elementAt(0);
                        if(ws.startsWith(year)){
                        	String stmp =ws.substring(5, 7); 
                        	int k=Integer.parseInt(stmp);
                            String month=(k==1?"一月":k==2?"二月":k==3?"三月":k==4?"四月":k==5?"五月":k==6?"六月":k==7?"七月":k==8?"八月":k==9?"九月":k==10?"十月":k==11?"十一月":k==12?"十二月":"未知");
                            if(hm.get(month)==null){
                            	hm.put(month, "1");
                            }else{
                            	stmp = (String) hm.get(month);
                            	k = Integer.parseInt(stmp);
                    			k++;
                    			stmp = String.valueOf(k);
                    			hm.put(month, stmp);
                            }
                        }
                    }
                }else {
                	//从未结任务表中读取任务处理情况
                    SqlStr = "select WFStartTime from wf_instance_whole_property where bDraft='0'";
                    List params = new ArrayList();
                    if (WFID != null && !WFID.equals("") && !WFID.equals("null")) {
                        SqlStr = SqlStr + " and WFID=?";
                        params.add(WFID);
                    }
                    if (WFSign != null && !WFSign.equals("") && !WFSign.equals("null")) {
                        SqlStr = SqlStr + " and WFSign=?";
                        params.add(WFSign);
                    }
                    if(vo.getAppID()!=null && !vo.getAppID().equals("") && !vo.getAppID().equals("null")){
                        SqlStr = SqlStr + " and WFAppID=?";
                        params.add(vo.getAppID());
                    }
                    if(vo.getFormid()!=null && !vo.getFormid().equals("") && !vo.getFormid().equals("null")){
                        // This table's form filter uses WFMainFormID.
                        SqlStr = SqlStr + " and WFMainFormID=?";
                        params.add(vo.getFormid());
                    }
                    Vector vecData = executeQuery(SqlStr, params, cn);
                    int i = 0;
                    for (i = 0; i < vecData.size(); i++) {
                        Vector vecRow = (Vector) vecData.elementAt(i);
                        String ws = (String) vecRow.elementAt(0);
                        if(ws.startsWith(year)){
                        	String stmp =ws.substring(5, 7); 
                        	int k=Integer.parseInt(stmp);
                            String month=(k==1?"一月":k==2?"二月":k==3?"三月":k==4?"四月":k==5?"五月":k==6?"六月":k==7?"七月":k==8?"八月":k==9?"九月":k==10?"十月":k==11?"十一月":k==12?"十二月":"未知");
                            if(hm.get(month)==null){
                            	hm.put(month, "1");
                            }else{
                            	stmp = (String) hm.get(month);
                            	k = Integer.parseInt(stmp);
                    			k++;
                    			stmp = String.valueOf(k);
                    			hm.put(month, stmp);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                WfLog.runtimeException(this, "StatWorkListWithMonth", e);
            } finally {
                if (cn != null && bClose == true) {
                    try {
                        db.freeConnection(cn);
                    } catch (Exception e) {
                        WfLog.log(4, "释放当前数据库连接时出现异常");
                        e.printStackTrace();
                    }
                }
            }
            WfLog.log(0, "执行操作：按月统计工作任务StatWorkListWithMonth(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
            // All twelve month keys are returned, and months with no instances keep "0".
            return hm;
        }
    }

    /**执行动作：任务办理统计按年统计*/
    public TreeMap StatWorkListWithYear(EVO vo) {
    	// Counts finished instances in wf_instance_end per start year and returns year -> count
    	// text. WFID, WFSign, AppID and form ID narrow the rows, and no EVO field limits the
    	// years.
    	long dst=System.currentTimeMillis();
        // A TreeMap keeps the year keys in ascending text order, which for four-digit years is the
        // numeric order.
        TreeMap hm = new TreeMap();
        String WFID=vo.getWFID(); 
        String WFSign=vo.getWFSign();
        WfLog.log(0, "按年统计工作任务StatWorkListWithYear(),WFSign:" + WFSign);
        String SqlStr = "";
        DbControl db = DbControl.getInstance();
        Connection cn = null;
        boolean bClose = true;
        try {
            if (vo.getConnection() != null) {
                cn = (Connection) vo.getConnection();
                bClose = false;
            } else {
                cn = db.getConnection();
            }
            // Only finished instances are read, so running ones are not counted.
            SqlStr = "select WFStartTime from wf_instance_end where 1=1";
            List params = new ArrayList();
            if (WFID != null && !WFID.equals("") && !WFID.equals("null")) {
                SqlStr = SqlStr + " and WFID=?";
                params.add(WFID);
            }
            if (WFSign != null && !WFSign.equals("") && !WFSign.equals("null")) {
                SqlStr = SqlStr + " and WFSign=?";
                params.add(WFSign);
            }
            if(vo.getAppID()!=null && !vo.getAppID().equals("") && !vo.getAppID().equals("null")){
            	SqlStr += " and WFAppID=?";
            	params.add(vo.getAppID());
            }
            if(vo.getFormid()!=null && !vo.getFormid().equals("") && !vo.getFormid().equals("null")){
            	SqlStr += " and FormID=?";
            	params.add(vo.getFormid());
            }
            // Each row's only column is WFStartTime, at position 0.
            Vector vecData = executeQuery(SqlStr, params, cn);
            int i = 0;
            for (i = 0; i < vecData.size(); i++) {
                Vector vecRow = (Vector) vecData.elementAt(i);
                // The first four characters of WFStartTime are the year key. A shorter or null
                // value throws, and the catch then returns the years counted so far.
                String year = ((String) vecRow.elementAt(0)).substring(0, 4);
                if(hm.get(year)==null){
                	// A year seen for the first time starts at "1". Later rows of the same year
                	// parse and add one, so the map lists each year once with its total.
                	hm.put(year, "1");
                }else{
                	String stmp = (String) hm.get(year);
        			int k = Integer.parseInt(stmp);
        			k++;
        			stmp = String.valueOf(k);
        			hm.put(year, stmp);
                }
            }
        } catch (Exception e) {
            WfLog.runtimeException(this, "StatWorkListWithYear", e);
        } finally {
            if (cn != null && bClose == true) {
                try {
                    db.freeConnection(cn);
                } catch (Exception e) {
                    WfLog.log(4, "释放当前数据库连接时出现异常");
                    e.printStackTrace();
                }
            }
        }
        WfLog.log(0, "执行操作：按年统计工作任务StatWorkListWithYear(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
        // Returned as a TreeMap, so iteration yields the years in ascending order.
        return hm;
    }

    /**
     * Runs one prepared query and copies the whole result into memory. The outer Vector holds one
     * Vector per row, and each row holds every column as rs.getString in select-list order, with
     * SQL NULL kept as a null element. Callers read columns by position, so any change to a select
     * list must be matched in the elementAt indexes that read it.
     */
    private Vector executeQuery(String sql, List params, Connection cn) throws Exception {
        // Rows are appended in the order the ResultSet returns them. The callers' SQL has no order
        // by, so the database decides that order.
        Vector result = new Vector();
        // Prepared outside the try, so a failure here leaves nothing to close and the exception
        // goes straight to the caller.
        PreparedStatement ps = cn.prepareStatement(sql);
        try {
            // Every value is bound with setString at position j+1 in list order. Each caller must
            // add to params in exactly the order its "?" placeholders appear in the final SQL
            // text, and every element must be a String or the cast throws.
            for (int j = 0; j < params.size(); j++) {
                // For example, params ["A1", "F1"] bind "A1" to the first ? and "F1" to the
                // second.
                ps.setString(j + 1, (String) params.get(j));
            }
            // Runs only after every value has been bound.
            ResultSet rs = ps.executeQuery();
            try {
                // The column count comes from the metadata, so the row width follows the select
                // list. count(*) columns are also read through getString, which is why callers
                // receive counts as strings and can put them straight into their maps.
                int cols = rs.getMetaData().getColumnCount();
                while (rs.next()) {
                    Vector row = new Vector();
                    for (int c = 1; c <= cols; c++) {
                        // getString returns null for SQL NULL, and that null is stored at the
                        // column's position.
                        row.addElement(rs.getString(c));
                    }
                    result.addElement(row);
                }
            } finally {
                // The result set is closed in its own finally before the statement's finally runs,
                // so both are released even when reading a row throws. The exception still reaches
                // the caller's catch.
                rs.close();
            }
        } finally {
            // The statement is closed last, after the result set, even when binding or execution
            // throws.
            ps.close();
        }
        // The caller receives plain Vectors of strings, so no result set or statement from this
        // call is handed out.
        return result;
    }
}
