/*
 * Builds paged lists of workflow work items for one user by turning the fields of an EVO into a
 * SQL WHERE clause and running it through DbControl, mostly against the wf_worklist table. Each
 * list method follows the same path. It takes the caller's connection or borrows one, appends a
 * condition for every non-empty EVO field, and runs a count(*) for the total. It then runs the
 * page query that PageCtrl.getPageCtrlSql builds with the configured worklistorderby, and maps
 * each row to an EVO through setEVO. setEVO reads columns by position, so the selFields column
 * list and the indices in setEVO must change together. Per-module methods hand off to their
 * all-module counterparts when the module id is blank; getWFStatusEndWorkList also unions
 * wf_instance_end, and getUserGatherTodoWorkList reads gather tables into GatherVO objects.
 */
package com.obmerex.echain.workflow.engine.worklist;

import com.obmerex.echain.db.DbControl;
import com.obmerex.echain.log.WfLog;
import com.obmerex.echain.org.OrgFactory;
import com.obmerex.echain.util.StringUtils;
import com.obmerex.echain.util.WfPropertyManager;
import com.obmerex.echain.workflow.engine.EVO;
import com.obmerex.echain.workflow.engine.OrgClass;
import com.obmerex.echain.workflow.model.GatherVO;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * 分页版本。说明：工作流状态字段说明：
 * wfstatus:0:运行中;1:结束;2:异常;3:作废;4:强制完成，未完全结束 nodestatus:0:审批中;1:已办结;2:作废;3:签收中;4：审批中转办;5：审批中退单
 * bdraft（是否为草稿或业务表单信息未录入）：0:不是草稿;1:是草稿; isprocessed：是否已受理 0：未处理；1：已处理
 * 
 */
public class WorkListIPM_PageCtrl implements WorkListIF {
	/** 所有查询字段 **/
	private final String selFields = "InstanceID,bizseqno,custID,custName,WFStatus,WFID,WFName,WFSign,WFJobName,WFStartTime,WFPlanEndTime,WFAppID,WFAppName,WFAdmin,WFReaders,bDraft,author,AppSign,SPStatus,depid,orgid,formdata,exv10,exv19,exv32,exv50,exv100,sysid,PreNodeID,PreNodeName,NodeID,NodeName,NodeSign,NodeStatus,WFNodeFormID,WFNodeFormFlow,NodeStartTime,NodeAcceptTime,NodePlanEndTime,CurrentNodeUsers,CurrentNodeUser,originalusers,PreProcessorList,AllProcessor,AllReadersList,AnnounceUser,IsProcessed,nodeorgid,IsNextNodeModi";

	/**
	 * 获得某个用户未签收的所有记录集合，支持分页
	 * 
	 * @param: vo 包含userid和业务模块id等信息
	 * @return: 待办工作项事宜集合Vector(EVO)
	 */
	public Vector getUserSignInWorkList(EVO vo) {
		long dst = System.currentTimeMillis();
		String AppID = vo.getAppID();
		// 如果模块为空，则进行查询所有模块的操作
		if (((AppID == null) || (AppID.equals("")) || (AppID.equals("null")))) {
			// A blank module id (null, the empty string or the literal text "null") sends the call
			// to getUserAllSignInWorkList, which applies the same sign-in filters without any
			// WFAppID condition.
			return this.getUserAllSignInWorkList(vo);
		}
		
		String CurrentUserID = vo.getCurrentUserID();
		// The draft flag is read once here and used further down only when it is set to something
		// other than empty or the text "null".
		String bDraft = vo.getIsDraft();
		
		WfLog.log(0, "取得用户待签收列表getUserSignInWorkList(),AppID:" + AppID + ";CurrentUserID:" + CurrentUserID
				+ ";fromRow:" + vo.getFromRow() + ";toRow:" + vo.getToRow());
		
		Vector resultVec = new Vector();
		// DbControl is a shared instance; it supplies connections when vo carries none, runs both
		// queries and frees the connection at the end.
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		// Stays true only when the connection is borrowed from DbControl below. A connection
		// passed in through vo belongs to the caller, so the finally block leaves it open and the
		// caller must release it.
		boolean bClose = true; //是否需要释放连接
		
		EVO obj = null;
		Vector vecData;
		Vector vecRow;
		try {
			// With a connection supplied in vo, both queries and any user-name lookups in setEVO
			// run on that same connection; DbControl.getConnection is called only when vo carries
			// none.
			if(vo.getConnection() != null)
			{
				cn = vo.getConnection();
				bClose = false;
			}
			else
			{
				cn = db.getConnection();
			}
			// Base clause: rows that are not drafts or have already been processed, in the
			// requested module, with wfstatus 0 (running, per the class notes) or 5. escSql
			// doubles any single quote in the module id, so the value stays inside its quoted
			// literal.
			String whereStr = "(bDraft='0' or IsProcessed='1') and WFAppID='" + escSql(AppID)
					+ "' and (wfstatus='0' or wfstatus='5')";
			
			// The instance filter is skipped for null or the empty string; the literal text "null"
			// is not excluded here and would be searched as an instance id.
			if (vo.getInstanceID() != null && (!vo.getInstanceID().equals(""))) {
				whereStr = whereStr + " and InstanceID='" + escSql(vo.getInstanceID()) + "'";
			}

			// 节点匹配方式：支持子节点匹配
			// 匹配满足vo.getNodeSign或模块下某一个节点匹配
			if (vo.getNodeSign() != null && (!vo.getNodeSign().equals(""))) {
				// When a node sign is given it takes precedence and the NodeID branch is skipped,
				// so supplying both filters by sign alone.
				whereStr = whereStr + " and NodeSign='" + escSql(vo.getNodeSign()) + "'";
			} else if (vo.getNodeID() != null && (!vo.getNodeID().equals(""))) {
				String NodeID = vo.getNodeID();
				// Only the text after the first underscore is kept. For the NodeID
				// "P_FlowName_1NodeName", indexOf("_") is 1, which leaves "FlowName_1NodeName", 18
				// characters long.
				if (NodeID.indexOf("_") != -1) {
					// 流程图定义中，如果节点名称加了流程前缀（如流程名称为：P_FlowName,第1节点名:1NodeName,则其节点id为:P_FlowName_1NodeName）
					NodeID = NodeID.substring(NodeID.indexOf("_") + 1, NodeID.length()); // 节点匹配不包括前缀
				}
				// The stored NodeID is compared on its rightmost characters. The example above
				// becomes right(NodeID,18)='FlowName_1NodeName', which matches any stored id
				// ending in that text, whatever prefix it carries.
				whereStr = whereStr + " and right(NodeID," + NodeID.length() + ")='" + escSql(NodeID) + "'";
			}
			// 只查询签收中的节点
			whereStr = whereStr + " and NodeStatus='3'";

			// NodeStatus 3 (signing in, per the class notes) has already been appended just above,
			// so this method lists only items waiting to be signed for. The flow sign filter
			// follows the same skip-if-empty rule as the other optional fields.
			if (vo.getWFSign() != null && (!vo.getWFSign().equals(""))) {
				whereStr = whereStr + " and WFSign='" + escSql(vo.getWFSign()) + "'";
			}

			if (vo.getFormid() != null && (!vo.getFormid().equals(""))) {
				whereStr = whereStr + " and WFNodeFormID='" + escSql(vo.getFormid()) + "'";
			}

			// The draft filter narrows the earlier (bDraft='0' or IsProcessed='1') clause. For
			// example, bDraft '1' leaves only rows with bDraft '1' and IsProcessed '1', and bDraft
			// '0' leaves plain non-drafts.
			if (bDraft != null && (!bDraft.equals("")) && (!bDraft.equals("null"))) { // 是否草稿
				whereStr = whereStr + " and bDraft='" + escSql(bDraft) + "'";
			}

			// The organisation filter compares the work item's orgid column exactly; a null or
			// zero-length value adds nothing.
			if (vo.getOrgid() != null && vo.getOrgid().length() > 0) {
				whereStr = whereStr + " and orgid='" + escSql(vo.getOrgid()) + "'";
			}

			// tip carries a raw SQL condition that is appended to the clause as it stands, not as
			// a quoted value. Its wording decides how it combines with the conditions already
			// built.
			if (vo.getTip() != null && vo.getTip().length() > 0) {
				String tip = vo.getTip().trim();
				// After trimming, a tip that already begins with "and " (in any case) only gets a
				// leading space; anything else gets " and " prepended. So "AND x=1" becomes " AND
				// x=1" and "x=1" becomes " and x=1", never a doubled connective.
				if (tip.toLowerCase().startsWith("and ")) {
					tip = " " + tip;
				} else {
					tip = " and " + tip;
				}
				whereStr = whereStr + tip;
			}

			// The system id filter is the last optional one. The user condition appended after it,
			// CurrentNodeUsers like '%id;%', expects each id in the stored list to be followed by
			// a semicolon.
			if (vo.getSysid() != null && (!vo.getSysid().equals(""))) {
				whereStr = whereStr + " and sysid='" + escSql(vo.getSysid()) + "'";
			}

			// 查询其待签收操作
			whereStr = whereStr + " and CurrentNodeUsers like '%" + escSql(CurrentUserID) + ";%'";

			// One where clause feeds both this count and the page query. totalRow therefore
			// describes the whole filtered set, not the page, and any change to the clause affects
			// both together.
			vecData = db.performQuery("select count(*) from wf_worklist where " + whereStr, cn);
			vecRow = (Vector) vecData.elementAt(0);
			// performQuery returns each row as a Vector of Strings, so the count arrives as text
			// and is parsed. A non-numeric value would throw NumberFormatException and reach the
			// catch block.
			int totalRow = Integer.parseInt((String) vecRow.elementAt(0));
			int fromRow = vo.getFromRow();
			int toRow = vo.getToRow();
			// An empty or inverted window is widened so that toRow becomes fromRow + 19. fromRow 1
			// with toRow 0 becomes 1..20, and fromRow 41 with toRow 41 becomes 41..60; a proper
			// window such as 21..40 is left unchanged.
			if (toRow <= fromRow)
				toRow = fromRow + 19;

			// Ordering comes from the WfPropertyManager setting worklistorderby, so which rows
			// land on a page depends on that configuration; the count query above is unaffected by
			// it.
			String SqlStr = PageCtrl.getPageCtrlSql("wf_worklist", selFields, whereStr,
					(WfPropertyManager.getInstance()).worklistorderby, fromRow, toRow);
			vecData = db.performQuery(SqlStr, cn);

			// Rows are mapped in the order the page query returns them, so the Vector keeps the
			// configured sort order.
			for (int i = 0; i < vecData.size(); i++) {
				vecRow = (Vector) vecData.elementAt(i);
				obj = setEVO(vecRow,cn);
				// Column 21 of selFields is formdata. setEVO leaves it alone, and it is parsed
				// here into the EVO's paramMap with StringUtils.convertStrToHashMap.
				obj.paramMap = StringUtils.convertStrToHashMap((String) vecRow.elementAt(21));
				// Every EVO on the page carries the same window and total, so a caller can read
				// paging information from any element, such as the first.
				obj.setFromRow(fromRow);
				obj.setToRow(toRow);
				obj.setTotalRow(totalRow);
				resultVec.addElement(obj);
			}
		} catch (Exception e) {
			WfLog.runtimeException(this, "getUserSignInWorkList", e);
			// This method logs and then rethrows the cause wrapped in a RuntimeException. The
			// other list methods here log the failure and return whatever rows they collected.
			throw new RuntimeException(e);
		} finally {
			// Runs on success and failure alike, and frees only a connection borrowed in this
			// method.
			if(cn != null && bClose)
			{
				try 
				{
					db.freeConnection(cn);
				} 
				catch (Exception e) 
				{
					// A failure while freeing the connection is logged at level 4 and printed, but
					// it is not thrown, so it does not replace the method's return value or its
					// exception.
					WfLog.log(4, "释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		// The elapsed time covers everything from the start of the method, including the count
		// query, the page query and the row mapping.
		WfLog.log(0, "执行操作：取得用户待签收列表getUserSignInWorkList(),返回记录数：" + resultVec.size() + ",用时:"
				+ (System.currentTimeMillis() - dst) + "毫秒");
		return resultVec;
	}

	/**
	 * 获得某个用户全部未签收的记录集合，支持分页
	 * 
	 * @param: vo 包含userid或authorName信息
	 * @return: 工作项事宜集合Vector(EVO)
	 */
	public Vector getUserAllSignInWorkList(EVO vo) {
		long dst = System.currentTimeMillis();
		// Same sign-in query as getUserSignInWorkList but without a module condition;
		// getUserSignInWorkList calls this method when its module id is blank.
		String CurrentUserID = vo.getCurrentUserID();
		
		WfLog.log(0, "取得用户全部待签收列表getUserAllSignInWorkList(),CurrentUserID:" + CurrentUserID + ";fromRow:"
				+ vo.getFromRow() + ";toRow:" + vo.getToRow());
		
		Vector resultVec = new Vector();
		String bDraft = vo.getIsDraft();
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		boolean bClose = true; //是否需要释放连接
		
		EVO obj = null;
		Vector vecData;
		Vector vecRow;
		try {
			if(vo.getConnection() != null)
			{
				cn = vo.getConnection();
				bClose = false;
			}
			else
			{
				cn = db.getConnection();
			}
			
			// The base clause keeps the draft/processed rule and wfstatus 0 or 5 but has no
			// WFAppID term, so sign-in items from every module qualify.
			String whereStr = "(bDraft='0' or IsProcessed='1') and (wfstatus='0' or wfstatus='5')";
			if (vo.getInstanceID() != null && (!vo.getInstanceID().equals(""))) {
				whereStr = whereStr + " and InstanceID='" + escSql(vo.getInstanceID()) + "'";
			}

			// 匹配满足vo.getNodeSign或模块下某一个节点匹配
			if (vo.getNodeSign() != null && (!vo.getNodeSign().equals(""))) {
				whereStr = whereStr + " and NodeSign='" + vo.getNodeSign() + "'";
			} else if (vo.getNodeID() != null && (!vo.getNodeID().equals(""))) {
				String NodeID = vo.getNodeID();
				// An id without an underscore is used whole. For example, "1NodeName" yields
				// right(NodeID,9)='1NodeName'.
				if (NodeID.indexOf("_") != -1) {
					// 流程图定义中，如果节点名称加了流程前缀（如流程名称为：P_FlowName,第1节点名:1NodeName,则其节点id为:
					// P_FlowName_1NodeName）
					NodeID = NodeID.substring(NodeID.indexOf("_") + 1, NodeID.length()); // 节点匹配不包括前缀
				}
				// The suffix length is taken from the stripped id, so the right() comparison
				// always spans exactly as many characters as the text it is compared against.
				whereStr = whereStr + " and right(NodeID," + NodeID.length() + ")='" + NodeID + "'";
			}
			// 只查询签收中的节点
			whereStr = whereStr + " and NodeStatus='3'";

			if (vo.getWFSign() != null && (!vo.getWFSign().equals(""))) {
				whereStr = whereStr + " and WFSign='" + vo.getWFSign() + "'";
			}

			if (vo.getFormid() != null && (!vo.getFormid().equals(""))) {
				whereStr = whereStr + " and WFNodeFormID='" + vo.getFormid() + "'";
			}

			if (bDraft != null && (!bDraft.equals("")) && (!bDraft.equals("null"))) { // 是否草稿
				whereStr = whereStr + " and bDraft='" + bDraft + "'";
			}

			if (vo.getOrgid() != null && vo.getOrgid().length() > 0) {
				whereStr = whereStr + " and orgid='" + vo.getOrgid() + "'";
			}

			if (vo.getTip() != null && vo.getTip().length() > 0) {
				String tip = vo.getTip().trim();
				if (tip.toLowerCase().startsWith("and ")) {
					tip = " " + tip;
				} else {
					tip = " and " + tip;
				}
				whereStr = whereStr + tip;
			}

			if (vo.getSysid() != null && (!vo.getSysid().equals(""))) {
				whereStr = whereStr + " and sysid='" + vo.getSysid() + "'";
			}

			// 查询其待签收操作
			whereStr = whereStr + " and CurrentNodeUsers like '%" + CurrentUserID + ";%'";

			vecData = db.performQuery("select count(*) from wf_worklist where " + whereStr, cn);
			vecRow = (Vector) vecData.elementAt(0);
			// The total counts all sign-in items for the user across modules, before paging.
			int totalRow = Integer.parseInt((String) vecRow.elementAt(0));
			int fromRow = vo.getFromRow();
			int toRow = vo.getToRow();
			if (toRow <= fromRow)
				toRow = fromRow + 19;

			String SqlStr = PageCtrl.getPageCtrlSql("wf_worklist", selFields, whereStr,
					(WfPropertyManager.getInstance()).worklistorderby, fromRow, toRow);
			vecData = db.performQuery(SqlStr, cn);

			for (int i = 0; i < vecData.size(); i++) {
				vecRow = (Vector) vecData.elementAt(i);
				obj = setEVO(vecRow,cn);
				obj.paramMap = StringUtils.convertStrToHashMap((String) vecRow.elementAt(21));
				obj.setFromRow(fromRow);
				obj.setToRow(toRow);
				obj.setTotalRow(totalRow);
				resultVec.addElement(obj);
			}

			// This timing is logged inside the try block, after both queries and the mapping, and
			// is measured from the start of the method.
			WfLog.log(0, "getUserAllSignInWorkList查询结果集，用时:" + (System.currentTimeMillis() - dst) + "毫秒;查询记录数："
					+ vecData.size());
		} catch (Exception e) {
			// A failure is only logged. The method still runs its final log and returns the rows
			// added before the failure, which is an empty Vector when a query itself failed.
			WfLog.runtimeException(this, "getUserAllSignInWorkList", e);
		} finally {
			if(cn != null && bClose)
			{
				try 
				{
					db.freeConnection(cn);
				} 
				catch (Exception e) 
				{
					WfLog.log(4, "释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog.log(0, "执行操作：取得用户全部待签收列表getUserAllSignInWorkList(),返回记录数：" + resultVec.size() + ",用时:"
				+ (System.currentTimeMillis() - dst) + "毫秒");
		return resultVec;
	}

	/**
	 * 获得某个用户指定状态、指定应用模块、指定节点的待办记录集合，支持分页
	 * 
	 * @param: vo
	 *             包含userid或authorName，以及应用模块id，状态等信息
	 * @return: 工作项事宜集合Vector(EVO)
	 */
	public Vector getUserTodoWorkList(EVO vo) {
		long dst = System.currentTimeMillis();
		String AppID = vo.getAppID();

		// 如果模块为空，则进行查询所有模块的操作
		if (AppID == null || (AppID.equals("")) || (AppID.equals("null"))) {
			// A blank module id routes to getUserAllTodoWorkList. That method does not fall back
			// to a default set of node statuses, so the two paths can return different status
			// mixes.
			return this.getUserAllTodoWorkList(vo);
		}
				
		String CurrentUserID = vo.getCurrentUserID();
		String bDraft = vo.getIsDraft();
		
		WfLog.log(0, "取得用户待办列表getUserTodoWorkList(),AppID:" + AppID + ";CurrentUserID:" + CurrentUserID
				+ ";fromRow:" + vo.getFromRow() + ";toRow:" + vo.getToRow());

		Vector resultVec = new Vector();
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		boolean bClose = true; //是否需要释放连接
		
		EVO obj = null;
		Vector vecData;
		Vector vecRow;
		try {
			if(vo.getConnection() != null)
			{
				cn = vo.getConnection();
				bClose = false;
			}
			else
			{
				cn = db.getConnection();
			}
			// Base clause for one module's pending items: non-draft or processed rows whose flow
			// has wfstatus 0 or 5.
			String whereStr = "(bDraft='0' or IsProcessed='1') and WFAppID='" + AppID
					+ "' and (wfstatus='0' or wfstatus='5')";

			if (vo.getInstanceID() != null && (!vo.getInstanceID().equals(""))) {
				whereStr = whereStr + " and InstanceID='" + escSql(vo.getInstanceID()) + "'";
			}

			// 匹配满足vo.getNodeSign或模块下某一个节点匹配
			if (vo.getNodeSign() != null && (!vo.getNodeSign().equals(""))) {
				whereStr = whereStr + " and NodeSign='" + vo.getNodeSign() + "'";
			} else if (vo.getNodeID() != null && (!vo.getNodeID().equals(""))) {
				String NodeID = vo.getNodeID();
				if (NodeID.indexOf("_") != -1) {
					// 流程图定义中，如果节点名称加了流程前缀（如流程名称为：P_FlowName,第1节点名:1NodeName,则其节点id为:
					// P_FlowName_1NodeName）
					NodeID = NodeID.substring(NodeID.indexOf("_") + 1, NodeID.length()); // 节点匹配不包括前缀
				}
				whereStr = whereStr + " and right(NodeID," + NodeID.length() + ")='" + NodeID + "'";
			}
							
			if (vo.getWFSign() != null && (!vo.getWFSign().equals(""))) {
				whereStr = whereStr + " and WFSign='" + vo.getWFSign() + "'";
			}
			
			// An explicit NodeStatus replaces the default status set entirely instead of being
			// combined with it.
			if(vo.getNodeStatus()!=null && !vo.getNodeStatus().equals("") )
			{
				whereStr = whereStr + " and NodeStatus='" + vo.getNodeStatus() + "'";
			}
			else
			{
				// Without an explicit status, statuses 0, 1, 4 and 5 are accepted. Per the class
				// notes this leaves out 2 (void) and 3 (signing in), so items still awaiting
				// sign-in appear only in the sign-in lists.
				whereStr = whereStr +" and (NodeStatus='0' or NodeStatus='1' or NodeStatus='4' or NodeStatus='5')";
			}
			
			if (vo.getFormid() != null && (!vo.getFormid().equals(""))) {
				whereStr = whereStr + " and WFNodeFormID='" + vo.getFormid() + "'";
			}

			if (bDraft != null && (!bDraft.equals("")) && (!bDraft.equals("null"))) { // 是否草稿
				whereStr = whereStr + " and bDraft='" + bDraft + "'";
			}

			if (vo.getOrgid() != null && vo.getOrgid().length() > 0) {
				whereStr = whereStr + " and orgid='" + vo.getOrgid() + "'";
			}

			if (vo.getTip() != null && vo.getTip().length() > 0) {
				String tip = vo.getTip().trim();
				if (tip.toLowerCase().startsWith("and ")) {
					tip = " " + tip;
				} else {
					tip = " and " + tip;
				}
				whereStr = whereStr + tip;
			}

			if (vo.getSysid() != null && (!vo.getSysid().equals(""))) {
				whereStr = whereStr + " and sysid='" + vo.getSysid() + "'";
			}

			// 查询我的待办事宜列表，用户能处理的待办事宜表中只有待办人是自己的
			whereStr = whereStr + " and CurrentNodeUser like '%" + CurrentUserID + ";%'";

			// Pending items are matched on CurrentNodeUser (singular) containing "id;", while the
			// sign-in lists match CurrentNodeUsers. Both the count and the page use this clause.
			vecData = db.performQuery("select count(*) from wf_worklist where " + whereStr, cn);
			vecRow = (Vector) vecData.elementAt(0);
			// totalRow is read before the window is adjusted, so it does not depend on fromRow or
			// toRow.
			int totalRow = Integer.parseInt((String) vecRow.elementAt(0));

			int fromRow = vo.getFromRow();
			int toRow = vo.getToRow();
			if (toRow <= fromRow)
				toRow = fromRow + 19;
			String SqlStr = PageCtrl.getPageCtrlSql("wf_worklist", selFields, whereStr,
					(WfPropertyManager.getInstance()).worklistorderby, fromRow, toRow);

			vecData = db.performQuery(SqlStr, cn);

			for (int i = 0; i < vecData.size(); i++) {
				vecRow = (Vector) vecData.elementAt(i);
				obj = setEVO(vecRow,cn);
				obj.paramMap = StringUtils.convertStrToHashMap((String) vecRow.elementAt(21));
				obj.setFromRow(fromRow);
				obj.setToRow(toRow);
				obj.setTotalRow(totalRow);
				resultVec.addElement(obj);
			}
		} catch (Exception e) {
			// On failure the exception is logged and execution continues to the final log,
			// returning the rows gathered so far.
			WfLog.runtimeException(this, "getUserTodoWorkList", e);
		} finally {
			if(cn != null && bClose)
			{
				try 
				{
					db.freeConnection(cn);
				} 
				catch (Exception e) 
				{
					WfLog.log(4, "释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog.log(0, "执行操作：取得用户待办列表getUserTodoWorkList(),返回记录数：" + resultVec.size() + ",用时:"
				+ (System.currentTimeMillis() - dst) + "毫秒");
		return resultVec;
	}

	/**
	 * 获得某个用户指定状态、指定应用模块中的已办记录集合，支持分页
	 * 
	 * @param: vo
	 *             包含userid或authorName，以及应用模块id，状态等信息
	 * @return: 工作项事宜集合Vector(EVO)
	 */
	public Vector getUserDoneWorkList(EVO vo) {
		long dst = System.currentTimeMillis();
		String AppID = vo.getAppID();
		// 如果模块为空，则进行查询所有模块的操作
		if (AppID == null || (AppID.equals("")) || (AppID.equals("null"))) {
			// A blank module id routes to getUserAllDoneWorkList. That method also admits wfstatus
			// 4, so the module-less path can include flows this method skips.
			return this.getUserAllDoneWorkList(vo);
		}
		
		String CurrentUserID = vo.getCurrentUserID();
		
		WfLog.log(0, "取得用户已办列表getUserDoneWorkList(),AppID:" + AppID + ";CurrentUserID:" + CurrentUserID
				+ ";fromRow:" + vo.getFromRow() + ";toRow:" + vo.getToRow());

		Vector resultVec = new Vector();

		DbControl db = DbControl.getInstance();
		Connection cn = null;
		boolean bClose = true; //是否需要释放连接
		
		EVO obj = null;
		Vector vecData;
		Vector vecRow;
		try {
			if(vo.getConnection() != null)
			{
				cn = vo.getConnection();
				bClose = false;
			}
			else
			{
				cn = db.getConnection();
			}
			// Done items here still require wfstatus 0 or 5. No bDraft filter is applied in this
			// method, even when vo carries one.
			String whereStr = "(bDraft='0' or IsProcessed='1') and WFAppID='" + AppID
					+ "' and (wfstatus='0' or wfstatus='5')";

			if (vo.getInstanceID() != null && (!vo.getInstanceID().equals(""))) {
				whereStr = whereStr + " and InstanceID='" + escSql(vo.getInstanceID()) + "'";
			}

			// 匹配满足vo.getNodeSign或模块下某一个节点匹配
			if (vo.getNodeSign() != null && (!vo.getNodeSign().equals(""))) {
				whereStr = whereStr + " and NodeSign='" + vo.getNodeSign() + "'";
			} else if (vo.getNodeID() != null && (!vo.getNodeID().equals(""))) {
				String NodeID = vo.getNodeID();
				if (NodeID.indexOf("_") != -1) {
					// 流程图定义中，如果节点名称加了流程前缀（如流程名称为：P_FlowName,第1节点名:1NodeName,则其节点id为:
					// P_FlowName_1NodeName）
					NodeID = NodeID.substring(NodeID.indexOf("_") + 1, NodeID.length()); // 节点匹配不包括前缀
				}
				whereStr = whereStr + " and right(NodeID," + NodeID.length() + ")='" + NodeID + "'";
			}

			if (vo.getWFSign() != null && (!vo.getWFSign().equals(""))) {
				whereStr = whereStr + " and WFSign='" + vo.getWFSign() + "'";
			}

			// The node status is optional here and has no default set: without it, items at any
			// node status qualify.
			if (vo.getNodeStatus() != null && (!vo.getNodeStatus().equals(""))) {
				whereStr = whereStr + " and NodeStatus='" + vo.getNodeStatus() + "'";
			}

			if (vo.getFormid() != null && (!vo.getFormid().equals(""))) {
				whereStr = whereStr + " and WFNodeFormID='" + vo.getFormid() + "'";
			}

			// As in most list methods, the organisation filter uses the item's orgid, not
			// nodeorgid.
			if (vo.getOrgid() != null && vo.getOrgid().length() > 0) {
				whereStr = whereStr + " and orgid='" + vo.getOrgid() + "'";
			}

			if (vo.getTip() != null && vo.getTip().length() > 0) {
				String tip = vo.getTip().trim();
				if (tip.toLowerCase().startsWith("and ")) {
					tip = " " + tip;
				} else {
					tip = " and " + tip;
				}
				whereStr = whereStr + tip;
			}

			if (vo.getSysid() != null && (!vo.getSysid().equals(""))) {
				whereStr = whereStr + " and sysid='" + vo.getSysid() + "'";
			}

			// 查询已办事宜，只要记录的所有经办人包括自己即可
			whereStr = whereStr + " and AllProcessor like '%" + CurrentUserID + ";%'";

			// The clause ends with AllProcessor like '%id;%', so a row qualifies once the user has
			// handled it at any node, whoever holds its current node.
			vecData = db.performQuery("select count(*) from wf_worklist where " + whereStr, cn);
			vecRow = (Vector) vecData.elementAt(0);
			int totalRow = Integer.parseInt((String) vecRow.elementAt(0));

			int fromRow = vo.getFromRow();
			int toRow = vo.getToRow();
			if (toRow <= fromRow)
				toRow = fromRow + 19;

			String SqlStr = PageCtrl.getPageCtrlSql("wf_worklist", selFields, whereStr,
					(WfPropertyManager.getInstance()).worklistorderby, fromRow, toRow);

			vecData = db.performQuery(SqlStr, cn);

			for (int i = 0; i < vecData.size(); i++) {
				vecRow = (Vector) vecData.elementAt(i);
				obj = setEVO(vecRow,cn);
				obj.paramMap = StringUtils.convertStrToHashMap((String) vecRow.elementAt(21));
				obj.setFromRow(fromRow);
				obj.setToRow(toRow);
				obj.setTotalRow(totalRow);
				resultVec.addElement(obj);
			}
		} catch (Exception e) {
			// Failures are logged, and the possibly empty Vector is returned after the finally
			// block.
			WfLog.runtimeException(this, "getUserDoneWorkList", e);
		} finally {
			if(cn != null && bClose)
			{
				try 
				{
					db.freeConnection(cn);
				} 
				catch (Exception e) 
				{
					WfLog.log(4, "释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog.log(0, "执行操作：取得用户已办列表getUserDoneWorkList(),返回记录数：" + resultVec.size() + ",用时:"
				+ (System.currentTimeMillis() - dst) + "毫秒");
		return resultVec;
	}

	/**
	 * 获得某个用户所有应用模块的待办记录集合，支持分页
	 * 
	 * @param: vo
	 *             包含userid或authorName，以及应用模块id，状态等信息
	 * @return: 工作项事宜集合Vector(EVO)
	 */
	public Vector getUserAllTodoWorkList(EVO vo) {
		long dst = System.currentTimeMillis();

		String CurrentUserID = vo.getCurrentUserID();
		
		// This log line also prints paramMap, which none of the filters below read.
		WfLog.log(0, "取得用户全部待办列表getUserAllTodoWorkList(),InstanceID:" + vo.getInstanceID() + ";CurrentUserID:"
				+ CurrentUserID + ";NodeID:" + vo.getNodeID() + ";fromRow:" + vo.getFromRow() + ";toRow:"
				+ vo.getToRow() + ";paramMap:" + vo.paramMap);
		
		Vector resultVec = new Vector();
		
		String bDraft = vo.getIsDraft();
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		boolean bClose = true; //是否需要释放连接
		
		EVO obj = null;
		Vector vecData;
		Vector vecRow;
		try {
			if(vo.getConnection() != null)
			{
				cn = vo.getConnection();
				bClose = false;
			}
			else
			{
				cn = db.getConnection();
			}
			String whereStr = "(bDraft='0' or IsProcessed='1') and (wfstatus='0' or wfstatus='5')";

			// Unlike most methods here, the instance filter also ignores the literal text "null",
			// so a stringified null id does not restrict the result.
			if (vo.getInstanceID() != null && (!vo.getInstanceID().equals("")) && (!vo.getInstanceID().equals("null"))) {
				whereStr = whereStr + " and InstanceID='" + escSql(vo.getInstanceID()) + "'";
			}

			// 匹配满足vo.getNodeSign或模块下某一个节点匹配
			if (vo.getNodeSign() != null && (!vo.getNodeSign().equals(""))) {
				whereStr = whereStr + " and NodeSign='" + vo.getNodeSign() + "'";
			} else if (vo.getNodeID() != null && (!vo.getNodeID().equals(""))) {
				String NodeID = vo.getNodeID();
				if (NodeID.indexOf("_") != -1) {
					// 流程图定义中，如果节点名称加了流程前缀（如流程名称为：P_FlowName,第1节点名:1NodeName,则其节点id为:
					// P_FlowName_1NodeName）
					NodeID = NodeID.substring(NodeID.indexOf("_") + 1, NodeID.length()); // 节点匹配不包括前缀
				}
				whereStr = whereStr + " and right(NodeID," + NodeID.length() + ")='" + NodeID + "'";
			}

			if (vo.getWFSign() != null && (!vo.getWFSign().equals(""))) {
				whereStr = whereStr + " and WFSign='" + vo.getWFSign() + "'";
			}

			// Without an explicit NodeStatus every node status passes here, including 3.
			// getUserTodoWorkList falls back to 0, 1, 4 and 5 for a single module.
			if (vo.getNodeStatus() != null && (!vo.getNodeStatus().equals(""))) {
				whereStr = whereStr + " and NodeStatus='" + vo.getNodeStatus() + "'";
			}

			if (vo.getFormid() != null && (!vo.getFormid().equals(""))) {
				whereStr = whereStr + " and WFNodeFormID='" + vo.getFormid() + "'";
			}

			if (bDraft != null && (!bDraft.equals("")) && (!bDraft.equals("null"))) { // 是否草稿
				whereStr = whereStr + " and bDraft='" + bDraft + "'";
			}

			if (vo.getOrgid() != null && vo.getOrgid().length() > 0) {
				// Here the organisation filter is applied to nodeOrgID, the organisation recorded
				// for the current node, while the other list methods compare the item's orgid.
				whereStr = whereStr + " and nodeOrgID='" + vo.getOrgid() + "'";
			}

			if (vo.getTip() != null && vo.getTip().length() > 0) {
				String tip = vo.getTip().trim();
				if (tip.toLowerCase().startsWith("and ")) {
					tip = " " + tip;
				} else {
					tip = " and " + tip;
				}
				whereStr = whereStr + tip;
			}

			if (vo.getSysid() != null && (!vo.getSysid().equals(""))) {
				whereStr = whereStr + " and sysid='" + vo.getSysid() + "'";
			}

			// 查询我的待办事宜列表，用户能处理的待办事宜表中只有待办人是自己的
			whereStr = whereStr + " and CurrentNodeUser like '%" + CurrentUserID + ";%'";

			// The count and the page share the clause that ends with CurrentNodeUser like '%id;%'.
			vecData = db.performQuery("select count(*) from wf_worklist where " + whereStr, cn);
			vecRow = (Vector) vecData.elementAt(0);
			int totalRow = Integer.parseInt((String) vecRow.elementAt(0));

			int fromRow = vo.getFromRow();
			int toRow = vo.getToRow();
			if (toRow <= fromRow)
				toRow = fromRow + 19;

			String SqlStr = PageCtrl.getPageCtrlSql("wf_worklist", selFields, whereStr,
					(WfPropertyManager.getInstance()).worklistorderby, fromRow, toRow);

			vecData = db.performQuery(SqlStr, cn);

			for (int i = 0; i < vecData.size(); i++) {
				vecRow = (Vector) vecData.elementAt(i);
				obj = setEVO(vecRow,cn);
				obj.paramMap = StringUtils.convertStrToHashMap((String) vecRow.elementAt(21));
				obj.setFromRow(fromRow);
				obj.setToRow(toRow);
				obj.setTotalRow(totalRow);
				resultVec.addElement(obj);
			}

			// Logged inside the try block, so this timing line is missing when a query fails.
			WfLog.log(0, "查询结果集，用时:" + (System.currentTimeMillis() - dst) + "毫秒;查询记录数："
					+ vecData.size());
		} catch (Exception e) {
			WfLog.runtimeException(this, "getUserAllTodoWorkList", e);
		} finally {
			if(cn != null && bClose)
			{
				try 
				{
					db.freeConnection(cn);
				} 
				catch (Exception e) 
				{
					WfLog.log(4, "释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog.log(0, "执行操作：取得用户全部待办列表getUserAllTodoWorkList(),返回记录数：" + resultVec.size() + ",用时:"
				+ (System.currentTimeMillis() - dst) + "毫秒");
		return resultVec;
	}

	/**
	 * 获得某个用户所有待阅(抄送节点)事宜的记录集合，支持分页
	 * 
	 * @param: vo
	 *             包含userid或authorName，以及应用模块id，状态等信息
	 * @return: 工作项事宜集合Vector(EVO)
	 */
	public Vector getUserAllAnnounceWorkList(EVO vo) {
		long dst = System.currentTimeMillis();

		String CurrentUserID = vo.getCurrentUserID();
		
		// Only the user id is logged here; the paging window is not.
		WfLog.log(0, "取得用户全部抄送列表getUserAllAnnounceWorkList(),CurrentUserID:" + CurrentUserID);
		
		Vector resultVec = new Vector();

		DbControl db = DbControl.getInstance();
		Connection cn = null;
		boolean bClose = true; //是否需要释放连接
		try {
			if(vo.getConnection() != null)
			{
				cn = vo.getConnection();
				bClose = false;
			}
			else
			{
				cn = db.getConnection();
			}
			// Copy-to items: AnnounceUser must be non-null and, further down, must contain "id;".
			// No WFSign, module or bDraft filter is offered in this method.
			String whereStr = "(bDraft='0' or IsProcessed='1') and AnnounceUser is not null and (wfstatus='0' or wfstatus='5')";
			if (vo.getInstanceID() != null && (!vo.getInstanceID().equals(""))) {
				whereStr = whereStr + " and InstanceID='" + escSql(vo.getInstanceID()) + "'";
			}

			// 匹配满足vo.getNodeSign或模块下某一个节点匹配
			if (vo.getNodeSign() != null && (!vo.getNodeSign().equals(""))) {
				whereStr = whereStr + " and NodeSign='" + vo.getNodeSign() + "'";
			} else if (vo.getNodeID() != null && (!vo.getNodeID().equals(""))) {
				String NodeID = vo.getNodeID();
				if (NodeID.indexOf("_") != -1) {
					// 流程图定义中，如果节点名称加了流程前缀（如流程名称为：P_FlowName,第1节点名:1NodeName,则其节点id为:
					// P_FlowName_1NodeName）
					NodeID = NodeID.substring(NodeID.indexOf("_") + 1, NodeID.length()); // 节点匹配不包括前缀
				}
				whereStr = whereStr + " and right(NodeID," + NodeID.length() + ")='" + NodeID + "'";
			}

			// Node status is optional here, with no default set, so announcements at any node
			// status are listed unless one is given.
			if (vo.getNodeStatus() != null && (!vo.getNodeStatus().equals(""))) {
				whereStr = whereStr + " and NodeStatus='" + vo.getNodeStatus() + "'";
			}

			if (vo.getFormid() != null && (!vo.getFormid().equals(""))) {
				whereStr = whereStr + " and WFNodeFormID='" + vo.getFormid() + "'";
			}

			if (vo.getOrgid() != null && vo.getOrgid().length() > 0) {
				whereStr = whereStr + " and orgid='" + vo.getOrgid() + "'";
			}

			if (vo.getTip() != null && vo.getTip().length() > 0) {
				String tip = vo.getTip().trim();
				if (tip.toLowerCase().startsWith("and ")) {
					tip = " " + tip;
				} else {
					tip = " and " + tip;
				}
				whereStr = whereStr + tip;
			}

			if (vo.getSysid() != null && (!vo.getSysid().equals(""))) {
				whereStr = whereStr + " and sysid='" + vo.getSysid() + "'";
			}

			// 查询抄送给本人的记录
			whereStr = whereStr + " and AnnounceUser like '%" + CurrentUserID + ";%'";

			// vecData and vecRow are declared inside the try block here, and the count is taken
			// before the window is adjusted.
			Vector vecData = db.performQuery("select count(*) from wf_worklist where " + whereStr, cn);
			Vector vecRow = (Vector) vecData.elementAt(0);
			int totalRow = Integer.parseInt((String) vecRow.elementAt(0));

			int fromRow = vo.getFromRow();
			int toRow = vo.getToRow();
			if (toRow <= fromRow)
				toRow = fromRow + 19;

			String SqlStr = PageCtrl.getPageCtrlSql("wf_worklist", selFields, whereStr, (WfPropertyManager
					.getInstance()).worklistorderby, fromRow, toRow);

			vecData = db.performQuery(SqlStr, cn);

			for (int i = 0; i < vecData.size(); i++) {
				vecRow = (Vector) vecData.elementAt(i);
				EVO obj = setEVO(vecRow,cn);
				obj.paramMap = StringUtils.convertStrToHashMap((String) vecRow.elementAt(21));
				obj.setFromRow(fromRow);
				obj.setToRow(toRow);
				obj.setTotalRow(totalRow);
				resultVec.addElement(obj);
			}
		} catch (Exception e) {
			WfLog.runtimeException(this, "getUserAllAnnounceWorkList", e);
		} finally {
			if(cn != null && bClose)
			{
				try 
				{
					db.freeConnection(cn);
				} 
				catch (Exception e) 
				{
					WfLog.log(4, "释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog.log(0, "执行操作：取得用户全部抄送列表getUserAllAnnounceWorkList(),返回记录数：" + resultVec.size() + ",用时:"
				+ (System.currentTimeMillis() - dst) + "毫秒");
		return resultVec;
	}

	/**
	 * 获得用户全部经办的已办事宜(记录集合)，支持分页
	 * 
	 * @param: vo
	 *             包含userid或authorName，以及应用模块id，状态等信息
	 * @return: 工作项事宜集合Vector(EVO)
	 */
	public Vector getUserAllDoneWorkList(EVO vo) {
		long dst = System.currentTimeMillis();
			
		String CurrentUserID = vo.getCurrentUserID();
		
		WfLog.log(0, "取得用户全部已办工作列表getUserAllDoneWorkList(),CurrentUserID:" + CurrentUserID + ";fromRow:"
				+ vo.getFromRow() + ";toRow:" + vo.getToRow());
		
		Vector resultVec = new Vector();
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		boolean bClose = true; //是否需要释放连接
		try {
			if(vo.getConnection() != null)
			{
				cn = vo.getConnection();
				bClose = false;
			}
			else
			{
				cn = db.getConnection();
			}
			// wfstatus 4 is admitted besides 0 and 5, so items of flows marked forced-complete
			// (per the class notes) also show up among handled items.
			String whereStr = "(bDraft='0' or IsProcessed='1') and (wfstatus='0' or wfstatus='5' or wfstatus='4')";
			if (vo.getInstanceID() != null && (!vo.getInstanceID().equals(""))) {
				whereStr = whereStr + " and InstanceID='" + escSql(vo.getInstanceID()) + "'";
			}
			
			// 匹配满足vo.getNodeSign或模块下某一个节点匹配
			if (vo.getNodeSign() != null && (!vo.getNodeSign().equals(""))) {
				whereStr = whereStr + " and NodeSign='" + vo.getNodeSign() + "'";
			} else if (vo.getNodeID() != null && (!vo.getNodeID().equals(""))) {
				String NodeID = vo.getNodeID();
				if (NodeID.indexOf("_") != -1) {
					// 流程图定义中，如果节点名称加了流程前缀（如流程名称为：P_FlowName,第1节点名:1NodeName,则其节点id为:
					// P_FlowName_1NodeName）
					NodeID = NodeID.substring(NodeID.indexOf("_") + 1, NodeID.length()); // 节点匹配不包括前缀
				}
				whereStr = whereStr + " and right(NodeID," + NodeID.length() + ")='" + NodeID + "'";
			}
			
			if (vo.getWFSign() != null && (!vo.getWFSign().equals(""))) {
				whereStr = whereStr + " and WFSign='" + vo.getWFSign() + "'";
			}
						
			// Node status, form, organisation, tip and system filters follow the same
			// skip-if-empty rules as the other list methods; there is no bDraft filter.
			if (vo.getNodeStatus() != null && (!vo.getNodeStatus().equals(""))) {
				whereStr = whereStr + " and NodeStatus='" + vo.getNodeStatus() + "'";
			}
			
			if (vo.getFormid() != null && (!vo.getFormid().equals(""))) {
				whereStr = whereStr + " and WFNodeFormID='" + vo.getFormid() + "'";
			}
			
			if (vo.getOrgid() != null && vo.getOrgid().length() > 0) {
				whereStr = whereStr + " and orgid='" + vo.getOrgid() + "'";
			}
			
			if (vo.getTip() != null && vo.getTip().length() > 0) {
				String tip = vo.getTip().trim();
				if (tip.toLowerCase().startsWith("and ")) {
					tip = " " + tip;
				} else {
					tip = " and " + tip;
				}
				whereStr = whereStr + tip;
			}
			
			if (vo.getSysid() != null && (!vo.getSysid().equals(""))) {
				whereStr = whereStr + " and sysid='" + vo.getSysid() + "'";
			}
			
			// 找本人经办的
			whereStr = whereStr + " and AllProcessor like '%" + CurrentUserID + ";%'";
			
			// The total counts every row where AllProcessor contains "id;" and the other filters
			// hold.
			Vector vecData = db.performQuery("select count(*) from wf_worklist where " + whereStr, cn);
			Vector vecRow = (Vector) vecData.elementAt(0);
			int totalRow = Integer.parseInt((String) vecRow.elementAt(0));
			
			int fromRow = vo.getFromRow();
			int toRow = vo.getToRow();
			if (toRow <= fromRow)
				toRow = fromRow + 19;
			String SqlStr = PageCtrl.getPageCtrlSql("wf_worklist", selFields, whereStr, (WfPropertyManager
					.getInstance()).worklistorderby, fromRow, toRow);
			
			vecData = db.performQuery(SqlStr, cn);
			for (int i = 0; i < vecData.size(); i++) {
				vecRow = (Vector) vecData.elementAt(i);
				EVO obj = setEVO(vecRow,cn);
				obj.paramMap = StringUtils.convertStrToHashMap((String) vecRow.elementAt(21));
				obj.setFromRow(fromRow);
				obj.setToRow(toRow);
				obj.setTotalRow(totalRow);
				resultVec.addElement(obj);
			}
		} catch (Exception e) {
			WfLog.runtimeException(this, "getUserAllTodoWorkList", e);
		} finally {
			if(cn != null && bClose)
			{
				try 
				{
					db.freeConnection(cn);
				} 
				catch (Exception e) 
				{
					WfLog.log(4, "释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog.log(0, "执行操作：取得用户全部已办工作列表getUserAllDoneWorkList(),返回记录数：" + resultVec.size() + ",用时:"
				+ (System.currentTimeMillis() - dst) + "毫秒");
		return resultVec;
	}
	
	/**
	 * 获取某个用户能够查看的工作项记录集合，支持分页
	 * 
	 * @param: vo
	 *             包含userid或authorName，以及应用模块id，状态等信息
	 * @return: 工作项事宜集合Vector(EVO)
	 */
	public Vector getUserAvailableWorkList(EVO vo) {
		long dst = System.currentTimeMillis();
		String AppID = vo.getAppID();
		
		// 如果模块为空，则进行查询所有模块的操作
		if (AppID == null || (AppID.equals("")) || (AppID.equals("null"))) {
			// A blank module id routes to getUserAllAvailableWorkList, which applies the same
			// visibility rule without the module condition.
			return this.getUserAllAvailableWorkList(vo);
		}
		
		String CurrentUserID = vo.getCurrentUserID();		
		WfLog.log(0, "取得用户所有有权限的文件列表（按模块）getUserAvailableWorkList(),AppID:" + AppID + "; CurrentUserID:"
				+ CurrentUserID + ";fromRow:" + vo.getFromRow() + ";toRow:" + vo.getToRow());
		
		Vector resultVec = new Vector();
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		boolean bClose = true; //是否需要释放连接
		
		EVO obj = null;
		Vector vecData;		
		Vector vecRow;
		try {		
			if(vo.getConnection() != null)
			{
				cn = vo.getConnection();
				bClose = false;
			}
			else
			{
				cn = db.getConnection();
			}
			// Base clause for one module: non-draft or processed rows with wfstatus 0 or 5.
			String whereStr = "(bDraft='0' or IsProcessed='1') and WFAppID='" + AppID
					+ "' and (wfstatus='0' or wfstatus='5')";
			
			if (vo.getInstanceID() != null && (!vo.getInstanceID().equals(""))) {
				whereStr = whereStr + " and InstanceID='" + escSql(vo.getInstanceID()) + "'";
			}
			
			// 匹配满足vo.getNodeSign或模块下某一个节点匹配
			if (vo.getNodeSign() != null && (!vo.getNodeSign().equals(""))) {
				whereStr = whereStr + " and NodeSign='" + vo.getNodeSign() + "'";
			} else if (vo.getNodeID() != null && (!vo.getNodeID().equals(""))) {
				String NodeID = vo.getNodeID();
				if (NodeID.indexOf("_") != -1) {
					// 流程图定义中，如果节点名称加了流程前缀（如流程名称为：P_FlowName,第1节点名:1NodeName,则其节点id为:
					// P_FlowName_1NodeName）
					NodeID = NodeID.substring(NodeID.indexOf("_") + 1, NodeID.length()); // 节点匹配不包括前缀
				}
				whereStr = whereStr + " and right(NodeID," + NodeID.length() + ")='" + NodeID + "'";
			}
			
			if (vo.getWFSign() != null && (!vo.getWFSign().equals(""))) {
				whereStr = whereStr + " and WFSign='" + vo.getWFSign() + "'";
			}
			
			if (vo.getNodeStatus() != null && (!vo.getNodeStatus().equals(""))) {
				whereStr = whereStr + " and NodeStatus='" + vo.getNodeStatus() + "'";
			}
			
			if (vo.getFormid() != null && (!vo.getFormid().equals(""))) {
				whereStr = whereStr + " and WFNodeFormID='" + vo.getFormid() + "'";
			}
			
			if (vo.getOrgid() != null && vo.getOrgid().length() > 0) {
				whereStr = whereStr + " and orgid='" + vo.getOrgid() + "'";
			}
			
			if (vo.getTip() != null && vo.getTip().length() > 0) {
				String tip = vo.getTip().trim();
				if (tip.toLowerCase().startsWith("and ")) {
					tip = " " + tip;
				} else {
					tip = " and " + tip;
				}
				whereStr = whereStr + tip;
			}
			
			if (vo.getSysid() != null && (!vo.getSysid().equals(""))) {
				whereStr = whereStr + " and sysid='" + vo.getSysid() + "'";
			}
						
			// Visibility rule: the user appears in WFReaders, or AllReadersList is null (open to
			// everyone), or the user appears in AllReadersList. The three alternatives sit in one
			// pair of parentheses so they do not loosen the and-conditions built before them.
			whereStr = whereStr + " and (WFReaders like '%" + CurrentUserID + ";%' or AllReadersList is null or AllReadersList like '%" + CurrentUserID+ ";%')";			
			
			vecData = db.performQuery("select count(*) from wf_worklist where " + whereStr, cn);
			vecRow = (Vector) vecData.elementAt(0);
			int totalRow = Integer.parseInt((String) vecRow.elementAt(0));
			
			int fromRow = vo.getFromRow();
			int toRow = vo.getToRow();
			
			// A window such as fromRow 1, toRow 1 is widened to 1..20 before paging.
			if (toRow <= fromRow)
				toRow = fromRow + 19;
			String SqlStr = PageCtrl.getPageCtrlSql("wf_worklist", selFields, whereStr, (WfPropertyManager
					.getInstance()).worklistorderby, fromRow, toRow);
			
			vecData = db.performQuery(SqlStr, cn);			
			for (int i = 0; i < vecData.size(); i++) {			
				vecRow = (Vector) vecData.elementAt(i);
				obj = setEVO(vecRow,cn);
				obj.paramMap = StringUtils.convertStrToHashMap((String) vecRow.elementAt(21));
				obj.setFromRow(fromRow);
				obj.setToRow(toRow);
				obj.setTotalRow(totalRow);				
				resultVec.addElement(obj);
			}
		} catch (Exception e) {
			WfLog.runtimeException(this, "getUserAvailableWorkList", e);
		} finally {
			if(cn != null && bClose)
			{
				try 
				{
					db.freeConnection(cn);
				} 
				catch (Exception e) 
				{
					WfLog.log(4, "释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog.log(0, "执行操作：取得用户所有有权限的文件列表（按模块）getUserAvailableWorkList(),返回记录数：" + resultVec.size() + ",用时:"
				+ (System.currentTimeMillis() - dst) + "毫秒");		
		return resultVec;
	}
	
	/**
	 * 获得某个用户所有有权限的工作项记录集合，支持分页
	 * 工作项的阅读人列表存放于AllReadersList字段
	 * 
	 * @param: vo
	 *             包含userid或authorName，以及应用模块id，状态等信息
	 * @return: 工作项事宜集合Vector(EVO)
	 */
	public Vector getUserAllAvailableWorkList(EVO vo) {
		long dst = System.currentTimeMillis();
		// The all-module visibility list has the same filters as getUserAvailableWorkList except
		// for the WFAppID condition.
		String CurrentUserID = vo.getCurrentUserID();
		
		WfLog.log(0, "取得用户所有有权限的文件列表getUserAllAvailableWorkList()" + ",CurrentUserID:" + CurrentUserID + ";fromRow:"
				 + vo.getFromRow() + ";toRow:" + vo.getToRow());
		
		Vector resultVec = new Vector();
		
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		boolean bClose = true; //是否需要释放连接
		
		EVO obj = null;
		Vector vecData;
		Vector vecRow;		
		try {
			if(vo.getConnection() != null)
			{
				cn = vo.getConnection();
				bClose = false;
			}
			else
			{
				cn = db.getConnection();
			}		
			// No module or author condition applies here; which rows are returned is decided by
			// the optional filters and the reader rule below.
			String whereStr = "(bDraft='0' or IsProcessed='1') and (wfstatus='0' or wfstatus='5')";
			if (vo.getInstanceID() != null && (!vo.getInstanceID().equals(""))) {
				whereStr = whereStr + " and InstanceID='" + escSql(vo.getInstanceID()) + "'";
			}
			
			// 匹配满足vo.getNodeSign或模块下某一个节点匹配
			if (vo.getNodeSign() != null && (!vo.getNodeSign().equals(""))) {
				whereStr = whereStr + " and NodeSign='" + vo.getNodeSign() + "'";
			} else if (vo.getNodeID() != null && (!vo.getNodeID().equals(""))) {
				String NodeID = vo.getNodeID();
				if (NodeID.indexOf("_") != -1) {
					// 流程图定义中，如果节点名称加了流程前缀（如流程名称为：P_FlowName,第1节点名:1NodeName,则其节点id为:
					// P_FlowName_1NodeName）
					NodeID = NodeID.substring(NodeID.indexOf("_") + 1, NodeID.length()); // 节点匹配不包括前缀
				}
				whereStr = whereStr + " and right(NodeID," + NodeID.length() + ")='" + NodeID + "'";
			}
			
			if (vo.getWFSign() != null && (!vo.getWFSign().equals(""))) {
				whereStr = whereStr + " and WFSign='" + vo.getWFSign() + "'";
			}
			
			if (vo.getNodeStatus() != null && (!vo.getNodeStatus().equals(""))) {
				whereStr = whereStr + " and NodeStatus='" + vo.getNodeStatus() + "'";
			}
			
			if (vo.getFormid() != null && (!vo.getFormid().equals(""))) {
				whereStr = whereStr + " and WFNodeFormID='" + vo.getFormid() + "'";
			}
			
			if (vo.getOrgid() != null && vo.getOrgid().length() > 0) {
				whereStr = whereStr + " and orgid='" + vo.getOrgid() + "'";
			}
			
			if (vo.getTip() != null && vo.getTip().length() > 0) {
				String tip = vo.getTip().trim();
				if (tip.toLowerCase().startsWith("and ")) {
					tip = " " + tip;
				} else {
					tip = " and " + tip;
				}
				whereStr = whereStr + tip;
			}
			
			if (vo.getSysid() != null && (!vo.getSysid().equals(""))) {
				whereStr = whereStr + " and sysid='" + vo.getSysid() + "'";
			}
			
			// Rows whose AllReadersList is null pass for every user, so open items from all
			// modules are included.
			whereStr = whereStr + " and (WFReaders like '%" + CurrentUserID + ";%' or AllReadersList is null or AllReadersList like '%" + CurrentUserID+ ";%')";
			
			vecData = db.performQuery("select count(*) from wf_worklist where " + whereStr, cn);
			vecRow = (Vector) vecData.elementAt(0);
			int totalRow = Integer.parseInt((String) vecRow.elementAt(0));
			
			int fromRow = vo.getFromRow();
			int toRow = vo.getToRow();
			// A zero or backwards toRow becomes fromRow + 19; for example, 61 and 0 become 61..80.
			if (toRow <= fromRow)	toRow = fromRow + 19;
			
			String SqlStr = PageCtrl.getPageCtrlSql("wf_worklist", selFields, whereStr, (WfPropertyManager.getInstance()).worklistorderby, fromRow, toRow);
			vecData = db.performQuery(SqlStr, cn);
			
			for (int i = 0; i < vecData.size(); i++) {
				vecRow = (Vector) vecData.elementAt(i);
				obj = setEVO(vecRow,cn);				
				obj.paramMap = StringUtils.convertStrToHashMap((String) vecRow.elementAt(21));
				obj.setFromRow(fromRow);
				obj.setToRow(toRow);
				obj.setTotalRow(totalRow);				
				resultVec.addElement(obj);
			}
		} catch (Exception e) {
			// On failure the exception is logged and the rows collected so far are returned.
			WfLog.runtimeException(this, "getUserAllAvailableWorkList", e);
		} finally {
			if(cn != null && bClose)
			{
				try 
				{
					db.freeConnection(cn);
				} 
				catch (Exception e) 
				{
					WfLog.log(4, "释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog.log(0, "执行操作：取得用户所有有权限的文件列表getUserAllAvailableWorkList(),返回记录数：" + resultVec.size() + ",用时:"
				+ (System.currentTimeMillis() - dst) + "毫秒");		
		return resultVec;
	}

	public void getReplacerTodoWorkList() {

	}

	public void getOriginalUserTodoWorkList() {

	}

	public void getReplacerAllTodoWorkList() {

	}

	public void getOriginalUserAllTodoWorkList() {

	}

	/**
	 * 获得异常状态的工作项记录集合，支持分页
	 * 
	 * @param: vo 包含userid或authorName信息
	 * @return: 工作项事宜集合Vector(EVO)
	 */
	public Vector getExceptionWorkList(EVO vo) {
		long dst = System.currentTimeMillis();
		// This method has no module-based hand-off: a blank module simply means no module filter.
		String AppID = vo.getAppID();
		String CurrentUserID = vo.getCurrentUserID();
		
		WfLog.log(0, "取得异常状态文档列表getExceptionWorkList()" + ",AppID:" + AppID + "; CurrentUserID:" + CurrentUserID); 
		
		Vector resultVec = new Vector();
		
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		boolean bClose = true; //是否需要释放连接
		
		EVO obj = null;
		Vector vecData;
		Vector vecRow;		
		try {		
			if(vo.getConnection() != null)
			{
				cn = vo.getConnection();
				bClose = false;
			}
			else
			{
				cn = db.getConnection();
			}
			// WFStatus 2 or 3 selects flows that are abnormal or voided, per the class notes. No
			// running-status condition is added, so only those two flow states are searched.
			String whereStr = "(bDraft='0' or IsProcessed='1') and (WFStatus='2' or WFStatus='3') ";	// 运行异常或手工作废的记录
			if (vo.getInstanceID() != null && (!vo.getInstanceID().equals(""))) {
				whereStr = whereStr + " and InstanceID='" + escSql(vo.getInstanceID()) + "'";
			}
			
			// 匹配满足vo.getNodeSign或模块下某一个节点匹配
			if (vo.getNodeSign() != null && (!vo.getNodeSign().equals(""))) {
				whereStr = whereStr + " and NodeSign='" + vo.getNodeSign() + "'";
			} else if (vo.getNodeID() != null && (!vo.getNodeID().equals(""))) {
				String NodeID = vo.getNodeID();
				if (NodeID.indexOf("_") != -1) {
					// 流程图定义中，如果节点名称加了流程前缀（如流程名称为：P_FlowName,第1节点名:1NodeName,则其节点id为:
					// P_FlowName_1NodeName）
					NodeID = NodeID.substring(NodeID.indexOf("_") + 1, NodeID.length()); // 节点匹配不包括前缀
				}
				whereStr = whereStr + " and right(NodeID," + NodeID.length() + ")='" + NodeID + "'";
			}
			
			if (vo.getWFSign() != null && (!vo.getWFSign().equals(""))) {
				whereStr = whereStr + " and WFSign='" + vo.getWFSign() + "'";
			}
			
			// The module filter is optional here and skipped for null, empty or the text "null".
			if(AppID!=null && !AppID.equals("") && !AppID.equals("null")){
				whereStr = whereStr + " and WFAppID='" + AppID + "'";
			}
			
			if (vo.getFormid() != null && (!vo.getFormid().equals(""))) {
				whereStr = whereStr + " and WFNodeFormID='" + vo.getFormid() + "'";
			}
			
			if (vo.getOrgid() != null && vo.getOrgid().length() > 0) {
				whereStr = whereStr + " and orgid='" + vo.getOrgid() + "'";
			}
			
			if (vo.getTip() != null && vo.getTip().length() > 0) {
				String tip = vo.getTip().trim();
				if (tip.toLowerCase().startsWith("and ")) {
					tip = " " + tip;
				} else {
					tip = " and " + tip;
				}
				whereStr = whereStr + tip;
			}
			
			if (vo.getSysid() != null && (!vo.getSysid().equals(""))) {
				whereStr = whereStr + " and sysid='" + vo.getSysid() + "'";
			}
			
			// Only the AllReadersList rule applies here, without the WFReaders alternative used by
			// the availability lists. A null reader list makes an exception item visible to every
			// user.
			whereStr = whereStr + " and (AllReadersList is null or AllReadersList like '%" + CurrentUserID+ ";%')";						
			vecData = db.performQuery("select count(*) from wf_worklist where " + whereStr, cn);
			vecRow = (Vector) vecData.elementAt(0);
			int totalRow = Integer.parseInt((String) vecRow.elementAt(0));
			
			int fromRow = vo.getFromRow();
			int toRow = vo.getToRow();
			
			// Paging defaults match the other lists: a non-increasing window becomes
			// fromRow..fromRow+19.
			if (toRow <= fromRow)	toRow = fromRow + 19;
			String SqlStr = PageCtrl.getPageCtrlSql("wf_worklist", selFields, whereStr, (WfPropertyManager
					.getInstance()).worklistorderby, fromRow, toRow);
			
			vecData = db.performQuery(SqlStr, cn);			
			for (int i = 0; i < vecData.size(); i++) {			
				vecRow = (Vector) vecData.elementAt(i);
				obj = setEVO(vecRow,cn);				
				obj.paramMap = StringUtils.convertStrToHashMap((String) vecRow.elementAt(21));
				obj.setFromRow(fromRow);
				obj.setToRow(toRow);
				obj.setTotalRow(totalRow);				
				resultVec.addElement(obj);
			}
		} catch (Exception e) {
			WfLog.runtimeException(this, "getExceptionWorkList", e);
		} finally {
			if(cn != null && bClose)
			{
				try 
				{
					db.freeConnection(cn);
				} 
				catch (Exception e) 
				{
					WfLog.log(4, "释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog.log(0, "执行操作：取得异常状态文档列表getExceptionWorkList(),返回记录数：" + resultVec.size() + ",用时:"
				+ (System.currentTimeMillis() - dst) + "毫秒");		
		return resultVec;
	}

	/**
	 * 返回已经归档工作流实例(已办结)
	 * 
	 * @param: vo
	 *             包含分页参数，如fromRow、toRow;另外AppID、InstanceID、bizseqno
	 *             custid、WFStartTime、WFEndTime等
	 * @return: 工作流实例记录集合Vector(EVO)，返回instanceID、wfname、bizseqno、author、WFEndTime、custid、custname、orgid
	 */
	public Vector getWFStatusEndWorkList(EVO vo) {
		long dst = System.currentTimeMillis();
		String AppID = vo.getAppID();
		String CurrentUserID = vo.getCurrentUserID();		
		WfLog.log(0, "已办结文件视图getWFStatusEndWorkList()" + ",AppID:" + AppID + "; CurrentUserID:" + CurrentUserID); 
		
		
		Vector resultVec = new Vector();
		
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		boolean bClose = true; //是否需要释放连接
		
		EVO obj = null;
		Vector vecData;
		Vector vecRow;
		try {		
			if(vo.getConnection() != null)
			{
				cn = vo.getConnection();
				bClose = false;
			}
			else
			{
				cn = db.getConnection();
			}
			// Both column lists have eight entries in the same order so the union lines up by
			// position. The fourth slot holds WFPlanEndTime from worklist rows and WFEndTime from
			// ended instances.
			String selSPlan = "InstanceID,bizseqno,WFName,WFPlanEndTime,author,CustID,CustName,orgid";
			String selSEnd = "InstanceID,bizseqno,WFName,WFEndTime,author,CustID,CustName,orgid";
			// Starting the clause with 1=1 lets every optional filter begin with " and" without
			// tracking whether it is the first.
			String whereS = "1=1";		
			
			if(vo.getInstanceID()!=null && !vo.getInstanceID().equals(""))
			{
				whereS = whereS + " and InstanceID='" + escSql(vo.getInstanceID()) + "'";
			}
			if (vo.getWFSign() != null && (!vo.getWFSign().equals(""))) {
				whereS = whereS + " and WFSign='" + vo.getWFSign() + "'";
			}
			if(AppID!=null && !AppID.equals("") && !AppID.equals("null"))
			{						
				whereS = whereS + " and WFAppID='" + AppID + "'";
			}
			if(vo.getFormid()!=null && !vo.getFormid().equals("") && !vo.getFormid().equals("null"))
			{						
				// Against these tables the form filter compares the column FormID rather than
				// WFNodeFormID, and it is applied to both branches of the union.
				whereS = whereS + " and FormID='" + vo.getFormid() + "'";
			}
			if(vo.getBizseqno()!=null && !vo.getBizseqno().equals("") && !vo.getBizseqno().equals("null"))
			{						
				whereS = whereS + " and bizSeqNO='" + escSql(vo.getBizseqno()) + "'";
			}
			if(vo.getCustID()!=null && !vo.getCustID().equals("") && !vo.getCustID().equals("null"))
			{
				whereS = whereS + " and custid='" + escSql(vo.getCustID()) + "'";
			}
			if(vo.getWFStartTime()!=null && vo.getWFStartTime().length()>0 && !vo.getWFStartTime().equals("null")){
				// Both date bounds compare WFStartTime as text. The lower bound uses the value
				// exactly as given.
				whereS = whereS + " and WFStartTime >= '"+escSql(vo.getWFStartTime())+"'";
			}
			if(vo.getWFEndTime()!=null && vo.getWFEndTime().length()>0 && !vo.getWFEndTime().equals("null")){
				// The upper bound gets " 23:59:59" appended, so a date-only value includes items
				// started at any time on that day. A value that already contains a time would get
				// a second time appended.
				whereS = whereS + " and WFStartTime <= '"+escSql(vo.getWFEndTime())+" 23:59:59'";
			}
			if(vo.getOrgid()!=null && vo.getOrgid().length()>0)
			{
				whereS = whereS + " and orgid='" + vo.getOrgid() + "'";
			}
			if(vo.getTip()!=null && vo.getTip().length()>0)
			{
				String tip = vo.getTip().trim();
				if (tip.toLowerCase().startsWith("and "))
				{
					tip = " "+tip;
				}
				else
				{
					tip = " and "+tip;
				}
				whereS = whereS + tip;
			}
			if (vo.getSysid() != null && (!vo.getSysid().equals(""))) {
				whereS = whereS + " and sysid='" + vo.getSysid() + "'";
			}
			// whereSplan starts as a copy of the shared filters. The two strings then get
			// different reader rules and are used for different tables.
			String whereSplan = whereS;			
			
			// 读者列表为空时，所有用户都有权读取
			whereSplan = whereSplan + "  and (AllReadersList is null or AllReadersList like '%" + CurrentUserID + ";%' or wfadmin like '%" + CurrentUserID + "%') and wfstatus='4' ";
			// Worklist rows qualify only with wfstatus 4 (forced completion, per the class notes).
			// They are also reachable through wfadmin containing the id, which is matched without
			// a trailing semicolon. Ended instances use only the reader-list rule.
			whereS = whereS + " and (AllReadersList is null or AllReadersList like '%" + CurrentUserID + ";%')";

			// 获得总记录数
			vecData = db.performQuery("select count(*) from wf_instance_end where " + whereS, cn);
			vecRow = (Vector) vecData.elementAt(0);
			// The first count covers wf_instance_end alone.
			int totalRow = Integer.parseInt((String) vecRow.elementAt(0));
			
			vecData = db.performQuery("select count(*) from wf_worklist where " + whereSplan, cn);
			vecRow = (Vector) vecData.elementAt(0);
			// totalRow is the sum of the two counts; for example, 30 ended instances plus 5
			// forced-complete items gives 35.
			totalRow  = totalRow + Integer.parseInt((String) vecRow.elementAt(0));	

			int fromRow = vo.getFromRow();
			int toRow = vo.getToRow();		
			if (toRow <= fromRow)
				toRow = fromRow + 19;
			
			// The page is cut with Oracle-style rownum. The inner query sorts the union by
			// WFEndTime descending, the middle level keeps rownum<=toRow as rn, and the outer
			// level keeps rn>=fromRow, so fromRow 21, toRow 40 gives rows 21 to 40 inclusive.
			// ORDER BY uses the first branch's column names.
			String SqlStr = "select B.* from (" + 
				"select A.*, rownum rn from (" + 
				"select "+selSEnd+" from wf_instance_end where " + whereS + 
				" union select "+selSPlan+" from wf_worklist where " + whereSplan+" " + 
				" order by WFEndTime DESC) A " +
				"where rownum<=" + toRow + 
				") B where rn>=" + fromRow;
			
			vecData = db.performQuery(SqlStr, cn);
			for (int i = 0; i < vecData.size(); i++) {
				vecRow = (Vector) vecData.elementAt(i);
				
				// Rows are built directly rather than through setEVO, because this select has its
				// own eight-column layout; paramMap and the node fields stay unset.
				obj = new EVO();
				obj.setInstanceID((String) vecRow.elementAt(0));
				obj.setWFName((String) vecRow.elementAt(2));
				obj.setBizseqno((String) vecRow.elementAt(1));
				obj.setAuthor((String) vecRow.elementAt(4));
				// Index 3 is stored as WFEndTime even for worklist rows, where it holds the
				// planned end time.
				obj.setWFEndTime((String) vecRow.elementAt(3));
				obj.setCustID((String) vecRow.elementAt(5));
				obj.setCustName((String) vecRow.elementAt(6));
				obj.setOrgid((String) vecRow.elementAt(7));
				obj.setFromRow(fromRow);
				obj.setToRow(toRow);
				obj.setTotalRow(totalRow);				
				resultVec.addElement(obj);
			}
		} catch (Exception e) {
			WfLog.runtimeException(this, "getWFStatusEndWorkList", e);
		} finally {
			if(cn != null && bClose)
			{
				try 
				{
					db.freeConnection(cn);
				} 
				catch (Exception e) 
				{
					WfLog.log(4, "释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog.log(0, "执行操作：已办结文件视图getWFStatusEndWorkList(),返回记录数：" + resultVec.size() + ",用时:"
				+ (System.currentTimeMillis() - dst) + "毫秒");		
		return resultVec;
	}	

	/**
	 * 获得工作流实例相关属性
	 * 
	 * @param: vo
	 *             包含instanceID等关键字用于获取特定信息
	 * @return: 工作流实例相关属性EVO
	 */
	public EVO getInstanceInfo(EVO vo) {
		long dst = System.currentTimeMillis();
		String InstanceID = vo.getInstanceID();		
		WfLog.log(0, "取得实例相关属性getInstanceInfo(),InstanceID:" + InstanceID); 
				
		String SqlStr = "";
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		boolean bClose = true; //是否需要释放连接
		
		// Starts as an empty EVO, so an instance with no worklist row, or a failed query, yields
		// an object with no fields set rather than null.
		EVO obj = new EVO();
		Vector vecData;
		Vector vecRow;		
		try {
			if(vo.getConnection() != null)
			{
				cn = vo.getConnection();
				bClose = false;
			}
			else
			{
				cn = db.getConnection();
			}
			// selFields is selected in its declared order, so the indices in setEVO apply
			// directly. A null InstanceID passes through escSql unchanged and is concatenated as
			// the text null.
			SqlStr = "select " + selFields + " from wf_worklist where InstanceID='" + escSql(InstanceID) + "'";
			vecData = db.performQuery(SqlStr, cn);
			
			// If several rows match, only the first one returned is used; the query gives no
			// ordering to decide which one that is.
			if (vecData.size() > 0) {
				vecRow = (Vector) vecData.elementAt(0);
				obj = setEVO(vecRow,cn);
				obj.paramMap = StringUtils.convertStrToHashMap((String) vecRow.elementAt(21));
			}
		} catch (Exception e) {
			WfLog.runtimeException(this, "getInstanceInfo", e);
		} finally {
			if(cn != null && bClose)
			{
				try 
				{
					db.freeConnection(cn);
				} 
				catch (Exception e) 
				{
					WfLog.log(4, "释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog.log(0, "执行操作：取得实例相关属性getInstanceInfo(),用时:"
				+ (System.currentTimeMillis() - dst) + "毫秒");
		return obj;
	}

	/**
	 * 根据传入参数获取特定条件结果集合，支持全部模块和指定模块
	 * 
	 * @param: vo
	 *             包含userid或authorName，以及应用模块id，关键字id，状态等信息
	 * @return: 工作项事宜集合Vector(EVO)
	 */
	public Vector getUserWorkList(EVO vo) {
		long dst = System.currentTimeMillis();
		String AppID = vo.getAppID();
		String WFStatus = vo.getWFStatus();
		String NodeStatus = vo.getNodeStatus();
		String CurrentUserID = vo.getCurrentUserID();
		String bDraft = vo.getIsDraft();
		String formid = vo.getFormid();
		WfLog.log(0, "取得用户工作列表getUserWorkList(),InstanceID:" + vo.getInstanceID() + ";CurrentUserID:"
				+ CurrentUserID + ";AppID:" + AppID + ";WFStatus:" + WFStatus + ";NodeStatus:" + NodeStatus + ";fromRow:"
				+ vo.getFromRow() + ";toRow:" + vo.getToRow());

		Vector resultVec = new Vector();
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		boolean bClose = true; //是否需要释放连接
		
		EVO obj = null;
		Vector vecData;
		Vector vecRow;
		try {
			if(vo.getConnection() != null)
			{
				cn = vo.getConnection();
				bClose = false;
			}
			else
			{
				cn = db.getConnection();
			}
			
			// The most general list: no wfstatus, organisation or user condition is built in. The
			// current user id is only logged, so with no other filter set every non-draft or
			// processed worklist row matches.
			String whereStr = "(bDraft='0' or IsProcessed='1')";
			if (vo.getInstanceID() != null && (!vo.getInstanceID().equals("")) && (!vo.getInstanceID().equals("null"))) {
				whereStr = whereStr + " and InstanceID='" + escSql(vo.getInstanceID()) + "'";
			}
			
			// The business sequence number filter is skipped for null, empty or the text "null",
			// and escSql doubles any quote in it.
			if(vo.getBizseqno() != null && !vo.getBizseqno().equals("") && !vo.getBizseqno().equals("null"))
			{						
				whereStr = whereStr + " and bizseqno='" + escSql(vo.getBizseqno()) + "'";
			}
			
			// 匹配满足vo.getNodeSign或模块下某一个节点匹配
			if (vo.getNodeSign() != null && (!vo.getNodeSign().equals(""))) {
				whereStr = whereStr + " and NodeSign='" + vo.getNodeSign() + "'";
			} else if (vo.getNodeID() != null && (!vo.getNodeID().equals(""))) {
				String NodeID = vo.getNodeID();
				if (NodeID.indexOf("_") != -1) {
					// 流程图定义中，如果节点名称加了流程前缀（如流程名称为：P_FlowName,第1节点名:1NodeName,则其节点id为:
					// P_FlowName_1NodeName）
					NodeID = NodeID.substring(NodeID.indexOf("_") + 1, NodeID.length()); // 节点匹配不包括前缀
				}
				whereStr = whereStr + " and right(NodeID," + NodeID.length() + ")='" + NodeID + "'";
			}

			if (vo.getWFSign() != null && (!vo.getWFSign().equals(""))) {
				whereStr = whereStr + " and WFSign='" + vo.getWFSign() + "'";
			}
						
			if (AppID != null && (!AppID.equals("")) && (!AppID.equals("null")) ){
				whereStr = whereStr + " and WFAppID='" + AppID + "'";
			}
			
			if (formid != null && (!formid.equals("")) && (!formid.equals("null")) ){
				whereStr = whereStr + " and WFNodeFormID='" + formid + "'";
			}
			
			// Flow and node status are plain equality filters taken from vo; either one left blank
			// or "null" allows every value of that column.
			if (WFStatus != null && (!WFStatus.equals("")) && (!WFStatus.equals("null"))) {
				whereStr = whereStr + " and WFStatus='" + WFStatus + "'";
			}
			
			if (NodeStatus != null && (!NodeStatus.equals("")) && (!NodeStatus.equals("null"))) {
				whereStr = whereStr + " and NodeStatus='" + NodeStatus + "'";
			}

			if (bDraft != null && (!bDraft.equals("")) && (!bDraft.equals("null"))) { // 是否草稿
				whereStr = whereStr + " and bDraft='" + bDraft + "'";
			}	
			if (vo.getTip() != null && vo.getTip().length() > 0) {
				String tip = vo.getTip().trim();
				if (tip.toLowerCase().startsWith("and ")) {
					tip = " " + tip;
				} else {
					tip = " and " + tip;
				}
				whereStr = whereStr + tip;
			}
			if (vo.getSysid() != null && (!vo.getSysid().equals(""))) {
				whereStr = whereStr + " and sysid='" + vo.getSysid() + "'";
			}
			// The count runs on the same clause as the page, so totalRow reflects only the filters
			// that were actually set.
			vecData = db.performQuery("select count(*) from wf_worklist where " + whereStr, cn);
			vecRow = (Vector) vecData.elementAt(0);
			int totalRow = Integer.parseInt((String) vecRow.elementAt(0));
			int fromRow = vo.getFromRow();
			int toRow = vo.getToRow();
			if (toRow <= fromRow)
				toRow = fromRow + 19;
			String SqlStr = PageCtrl.getPageCtrlSql("wf_worklist", selFields, whereStr,
					(WfPropertyManager.getInstance()).worklistorderby, fromRow, toRow);
			vecData = db.performQuery(SqlStr, cn);
			
			for (int i = 0; i < vecData.size(); i++) {
				vecRow = (Vector) vecData.elementAt(i);
				obj = setEVO(vecRow,cn);
				obj.paramMap = StringUtils.convertStrToHashMap((String) vecRow.elementAt(21));				
				obj.setFromRow(fromRow);
				obj.setToRow(toRow);
				obj.setTotalRow(totalRow);
				resultVec.addElement(obj);
			}
		} catch (Exception e) {
			WfLog.runtimeException(this, "getUserWorkList", e);
		} finally {
			if(cn != null && bClose)
			{
				try 
				{
					db.freeConnection(cn);
				} 
				catch (Exception e) 
				{
					WfLog.log(4, "释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog.log(0, "执行操作：取得用户工作列表getUserWorkList(),返回记录数：" + resultVec.size() + ",用时:"
				+ (System.currentTimeMillis() - dst) + "毫秒");
		return resultVec;
	}

	/**
	 * 获得用户发起工作项事宜记录集合
	 * 
	 * @param: vo
	 *             包含userid或authorName，以及应用模块id，状态等信息
	 * @return: 工作项事宜集合Vector(EVO)
	 */
	public Vector getUserStartupWorkList(EVO vo) {
		long dst = System.currentTimeMillis();
		String AppID = vo.getAppID();
		String CurrentUserID = vo.getCurrentUserID();
		
		WfLog.log(0, "取得用户发起的工作列表getUserStartupWorkList(),AppID:" + AppID  + ";CurrentUserID:" + CurrentUserID +";fromRow:"
				+ vo.getFromRow() + ";toRow:" + vo.getToRow());
				
		Vector resultVec = new Vector();
		// A null or empty user id returns an empty Vector before any connection is taken, so this
		// method never lists items without an author match.
		if((CurrentUserID==null) || (CurrentUserID.length()==0))
			return resultVec;
	
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		boolean bClose = true; //是否需要释放连接
		
		EVO obj = null;
		Vector vecData;
		Vector vecRow;
		try {
			if(vo.getConnection() != null)
			{
				cn = vo.getConnection();
				bClose = false;
			}
			else
			{
				cn = db.getConnection();
			}
			String whereStr = "(bDraft='0' or IsProcessed='1') and (wfstatus='0' or wfstatus='5')";
			if (vo.getInstanceID() != null && (!vo.getInstanceID().equals(""))) {
				whereStr = whereStr + " and InstanceID='" + escSql(vo.getInstanceID()) + "'";
			}
			
			// 匹配满足vo.getNodeSign或模块下某一个节点匹配
			if (vo.getNodeSign() != null && (!vo.getNodeSign().equals(""))) {
				whereStr = whereStr + " and NodeSign='" + vo.getNodeSign() + "'";
			} else if (vo.getNodeID() != null && (!vo.getNodeID().equals(""))) {
				String NodeID = vo.getNodeID();
				if (NodeID.indexOf("_") != -1) {
					// 流程图定义中，如果节点名称加了流程前缀（如流程名称为：P_FlowName,第1节点名:1NodeName,则其节点id为:
					// P_FlowName_1NodeName）
					NodeID = NodeID.substring(NodeID.indexOf("_") + 1, NodeID.length()); // 节点匹配不包括前缀
				}
				whereStr = whereStr + " and right(NodeID," + NodeID.length() + ")='" + NodeID + "'";
			}
			
			if (vo.getWFSign() != null && (!vo.getWFSign().equals(""))) {
				whereStr = whereStr + " and WFSign='" + vo.getWFSign() + "'";
			}
			
			// The module filter is optional here and skipped for null, empty or the text "null".
			if(AppID!=null && AppID.length()>0 && !AppID.equals("null"))
			{						
				whereStr = whereStr + " and WFAppID='" + AppID + "'";
			}
			
			
			String bDraft = vo.getIsDraft();
			if (bDraft != null && (!bDraft.equals("")) && (!bDraft.equals("null"))) {
				whereStr = whereStr + " and bDraft='" + bDraft + "'";
			}
					
			// Rows are matched on author equal to the user id exactly, not with a like pattern.
			whereStr = whereStr + " and author='" + CurrentUserID + "'";
			
			if (vo.getNodeStatus() != null && (!vo.getNodeStatus().equals(""))) {
				whereStr = whereStr + " and NodeStatus='" + vo.getNodeStatus() + "'";
			}
		
			if (vo.getFormid() != null && (!vo.getFormid().equals(""))) {
				whereStr = whereStr + " and WFNodeFormID='" + vo.getFormid() + "'";
			}
			
			if (vo.getOrgid() != null && vo.getOrgid().length() > 0) {
				whereStr = whereStr + " and orgid='" + vo.getOrgid() + "'";
			}
			
			if (vo.getTip() != null && vo.getTip().length() > 0) {
				String tip = vo.getTip().trim();
				if (tip.toLowerCase().startsWith("and ")) {
					tip = " " + tip;
				} else {
					tip = " and " + tip;
				}
				whereStr = whereStr + tip;
			}
			
			if (vo.getSysid() != null && (!vo.getSysid().equals(""))) {
				whereStr = whereStr + " and sysid='" + vo.getSysid() + "'";
			}
			vecData = db.performQuery("select count(*) from wf_worklist where " + whereStr, cn);
			vecRow = (Vector) vecData.elementAt(0);
			int totalRow = Integer.parseInt((String) vecRow.elementAt(0));
			
			int fromRow = vo.getFromRow();
			int toRow = vo.getToRow();
			if (toRow <= fromRow)
				toRow = fromRow + 19;
			
			String SqlStr = PageCtrl.getPageCtrlSql("wf_worklist", selFields, whereStr, (WfPropertyManager
					.getInstance()).worklistorderby, fromRow, toRow);
			
			vecData = db.performQuery(SqlStr, cn);

			for (int i = 0; i < vecData.size(); i++) {
				vecRow = (Vector) vecData.elementAt(i);
				obj = setEVO(vecRow,cn);				
				obj.paramMap = StringUtils.convertStrToHashMap((String) vecRow.elementAt(21));
				obj.setFromRow(fromRow);
				obj.setToRow(toRow);
				obj.setTotalRow(totalRow);				
				resultVec.addElement(obj);
			}
		} catch (Exception e) {
			WfLog.runtimeException(this, "getUserStartupWorkList", e);
		} finally {
			if(cn != null && bClose)
			{
				try 
				{
					db.freeConnection(cn);
				} 
				catch (Exception e) 
				{
					WfLog.log(4, "释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog.log(0, "执行操作：取得用户发起工作列表getUserStartupWorkList(),返回记录数：" + resultVec.size() + ",用时:"
				+ (System.currentTimeMillis() - dst) + "毫秒");		
		return resultVec;
	}
	
	/**
	 * 获取指定项目池下的任务列表，按机构及其下级部门过滤
	 * 
	 * @param: vo 包含项目池ID、CurrentUserID用户ID、状态、开始时间等信息
	 * @return: 工作项事宜集合Vector(EVO)
	 */
	public Vector getTaskPoolWorkList(EVO vo) {
		long dst = System.currentTimeMillis();
		// In this method the module id field carries the task pool id, which is matched through
		// CurrentNodeUser below.
		String AppID = vo.getAppID(); // 项目池ID
		String CurrentUserID = vo.getCurrentUserID();
		String bDraft = vo.getIsDraft();
		
		WfLog.log(0, "获取指定项目池下的任务列表getTaskPoolWorkList(),项目池ID:" + AppID + ";CurrentUserID:" + CurrentUserID
				+ ";fromRow:" + vo.getFromRow() + ";toRow:" + vo.getToRow());
		
		Vector resultVec = new Vector();
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		boolean bClose = true; //是否需要释放连接
		
		EVO obj = null;
		Vector vecData;
		Vector vecRow;
		try {		
			if(vo.getConnection() != null)
			{
				cn = vo.getConnection();
				bClose = false;
			}
			else
			{
				cn = db.getConnection();
			}
			// orgids collects a comma-separated list of quoted organisation ids for the SQL IN
			// condition.
			String orgids = "";
			// 取得机构及其下级部门
			List orgList = OrgFactory.getInstance().getOrgClass().getSubDeptByOrgid(vo.getOrgid(),cn);			
			// getSubDeptByOrgid supplies the organisation and its subordinate departments as ids.
			// Each one is quoted and followed by a comma, so a list A, B builds 'A','B', before
			// the trailing comma is removed.
			if(orgList.size() > 0){
				for (Iterator iterator = orgList.iterator(); iterator.hasNext();) {
					String orgid = (String) iterator.next();
					orgids += "'"+orgid+"',";					
				}
			}else{
				// When no departments come back, only the requested organisation id is used, so
				// the IN list always has at least one entry.
				orgids = "'"+vo.getOrgid()+"'";
			}
			// Removes the comma left after the last quoted id; the single-id fallback has no
			// trailing comma and is left as it is.
			if(orgids.endsWith(",")){
				orgids = orgids.substring(0, orgids.length()-1);
			}
			// 查找项目池(带T.前缀)
			String whereStr = "CurrentNodeUser='T." + AppID + ";' and (wfstatus='0' or wfstatus='5') and nodeorgid in ("+orgids+") ";
			
			// 匹配满足vo.getNodeSign的节点
			if (vo.getNodeSign() != null && (!vo.getNodeSign().equals(""))) {
				// Pool items are those whose CurrentNodeUser equals "T." plus the pool id plus ";"
				// exactly, and whose nodeorgid is in the IN list. Only NodeSign narrows the node
				// here; NodeID and the instance id are not consulted.
				whereStr = whereStr + " and NodeSign='" + vo.getNodeSign() + "'";
			} 

			if (vo.getWFSign() != null && (!vo.getWFSign().equals(""))) {
				whereStr = whereStr + " and WFSign='" + vo.getWFSign() + "'";
			}						
			
			// As in getUserTodoWorkList, a missing node status falls back to 0, 1, 4 and 5; an
			// explicit one replaces that set.
			if(vo.getNodeStatus()!=null && !vo.getNodeStatus().equals("") )
			{
				whereStr = whereStr + " and NodeStatus='" + vo.getNodeStatus() + "'";
			}
			else
			{
				whereStr = whereStr +" and (NodeStatus='0' or NodeStatus='1' or NodeStatus='4' or NodeStatus='5')";
			}
			
			if (vo.getFormid() != null && (!vo.getFormid().equals(""))) {
				whereStr = whereStr + " and WFNodeFormID='" + vo.getFormid() + "'";
			}
			if (vo.getTip() != null && vo.getTip().length() > 0) {
				String tip = vo.getTip().trim();
				if (tip.toLowerCase().startsWith("and ")) {
					tip = " " + tip;
				} else {
					tip = " and " + tip;
				}
				whereStr = whereStr + tip;
			}
			if (vo.getSysid() != null && (!vo.getSysid().equals(""))) {
				whereStr = whereStr + " and sysid='" + vo.getSysid() + "'";
			}
			vecData = db.performQuery("select count(*) from wf_worklist where " + whereStr, cn);
			vecRow = (Vector) vecData.elementAt(0);
			int totalRow = Integer.parseInt((String) vecRow.elementAt(0));
			int fromRow = vo.getFromRow();
			int toRow = vo.getToRow();
			if (toRow <= fromRow)
				toRow = fromRow + 19;
			String SqlStr = PageCtrl.getPageCtrlSql("wf_worklist", selFields, whereStr,
					(WfPropertyManager.getInstance()).worklistorderby, fromRow, toRow);
			vecData = db.performQuery(SqlStr, cn);
			
			for (int i = 0; i < vecData.size(); i++) {
				vecRow = (Vector) vecData.elementAt(i);
				obj = setEVO(vecRow,cn);
				obj.paramMap = StringUtils.convertStrToHashMap((String) vecRow.elementAt(21));
				obj.setFromRow(fromRow);
				obj.setToRow(toRow);
				obj.setTotalRow(totalRow);
				resultVec.addElement(obj);
			}
		} catch (Exception e) {
			WfLog.runtimeException(this, "getTaskPoolWorkList", e);
		} finally {
			if(cn != null && bClose)
			{
				try 
				{
					db.freeConnection(cn);
				} 
				catch (Exception e) 
				{
					WfLog.log(4, "释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog.log(0, "执行操作：获取指定项目池下的任务列表getTaskPoolWorkList(),返回记录数：" + resultVec.size() + ",用时:"
				+ (System.currentTimeMillis() - dst) + "毫秒");
		return resultVec;
	}

	/**
	 * 个人待办任务统计，按流程名称和流程标识分组计数
	 * 
	 * @param: vo
	 * @return: 列表List(Map)
	 */
	public List StatUserTodo(EVO vo)
	{
		long dst = System.currentTimeMillis();
		List al = new ArrayList();
		String CurrentUserID = vo.getCurrentUserID();		
		WfLog.log(0, "个人待办任务统计StatUserTodo(),CurrentUserID:" + CurrentUserID);
		String SqlStr = "select wfname,wfsign,count(*) from wf_worklist where (WFStatus='0' or WFStatus='5') and (bDraft='0' or IsProcessed='1') " + 
		                "and CurrentNodeUser like '%" + CurrentUserID + ";%'";
		// The system filter must be added before the group by clause, because the statement is
		// built by plain string concatenation.
		if(vo.getSysid() != null && (!vo.getSysid().equals(""))) {
			SqlStr = SqlStr + " and sysid='" + vo.getSysid() + "'";
		}
		
		SqlStr = SqlStr + " group by wfname,wfsign";
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		boolean bClose = true; //是否需要释放连接
		
		try {
			if(vo.getConnection() != null)
			{
				cn = vo.getConnection();
				bClose = false;
			}
			else
			{
				cn = db.getConnection();
			}
			// Each result row holds the two grouping columns and the count, in the order of the
			// select list.
			Vector vecData = db.performQuery(SqlStr, cn);

			for (int i = 0; i < vecData.size(); i++) {
				// Each group becomes a HashMap with the keys wfname, wfsign and wfnum. The count
				// stays the String that performQuery returned, so callers must parse it
				// themselves.
				HashMap hm = new HashMap();
				Vector vecRow = (Vector) vecData.elementAt(i);
				hm.put("wfname", (String) vecRow.elementAt(0));
				hm.put("wfsign", (String) vecRow.elementAt(1));
				hm.put("wfnum", (String) vecRow.elementAt(2));
				al.add(hm);
			}
		} catch (Exception e) {
			WfLog.runtimeException(this, "StatUserTodo", e);
		} finally {
			if(cn != null && bClose)
			{
				try 
				{
					db.freeConnection(cn);
				} 
				catch (Exception e) 
				{
					WfLog.log(4, "释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog.log(0, "执行操作：个人待办任务统计StatUserTodo(),用时:"
				+ (System.currentTimeMillis() - dst) + "毫秒");
		return al;
	}

	/**
	 * 根据结果集对EVO对象进行赋值
	 * 
	 * @param: vecRow
	 *             结果集，cn Connection
	 * @return: EVO
	 */
	private EVO setEVO(Vector vecRow, Connection cn) {
		EVO obj; // 工作项事宜
		// OrgClass is used only when userid2username is enabled, to turn user ids into names.
		OrgClass orgclass = OrgClass.getInstance();
		obj = new EVO();
		// Column positions follow selFields: 20 is orgid and 27 is sysid. Column 21 (formdata) is
		// not read here; the callers parse it into paramMap.
		String orgid = (String) vecRow.elementAt(20);
		String sysid = (String) vecRow.elementAt(27);
		obj.setCustID((String) vecRow.elementAt(2));
		obj.setCustName((String) vecRow.elementAt(3));
		obj.setInstanceID((String) vecRow.elementAt(0));
		obj.setBizseqno((String) vecRow.elementAt(1));
		obj.setWFStatus((String) vecRow.elementAt(4));
		obj.setWFID((String) vecRow.elementAt(5));		

		// Display fields fall back to "-" when the column is null; this covers WFName, WFJobName,
		// WFAppName, PreNodeName, NodeName, NodeStartTime and NodePlanEndTime. Id columns are
		// copied as they are, including null.
		String wfName = vecRow.elementAt(6)==null?"-":(String) vecRow.elementAt(6);
		obj.setWFName(wfName);
						
		obj.setWFSign((String) vecRow.elementAt(7));
		
		String jobName = vecRow.elementAt(8)==null?"-":(String) vecRow.elementAt(8); 
		obj.setJobName(jobName);
		
		obj.setWFStartTime((String) vecRow.elementAt(9));
		obj.setWFPlanEndTime((String) vecRow.elementAt(10));
		obj.setAppID((String) vecRow.elementAt(11));	
		
        String AppName = vecRow.elementAt(12)==null?"-":(String) vecRow.elementAt(12); 
        obj.setAppName(AppName);
		
		obj.setWFAdmin((String) vecRow.elementAt(13));
		// WFReaders is trimmed, and a null value becomes the empty string rather than "-".
		obj.setWFReaders((String) vecRow.elementAt(14)==null?"":((String) vecRow.elementAt(14)).trim());
		obj.setIsDraft((String) vecRow.elementAt(15));
		obj.setAppSign((String) vecRow.elementAt(17));
		obj.setSPStatus((String) vecRow.elementAt(18));
		obj.setDepid((String) vecRow.elementAt(19));
		obj.setOrgid(orgid);
		obj.setExv10((String) vecRow.elementAt(22));
		obj.setExv19((String) vecRow.elementAt(23));
		obj.setExv32((String) vecRow.elementAt(24));
		obj.setExv50((String) vecRow.elementAt(25));
		obj.setExv100((String) vecRow.elementAt(26));
		obj.setSysid(sysid);
		obj.setPreNodeID((String) vecRow.elementAt(28));
		
		String preNodeName = vecRow.elementAt(29)==null?"-":(String) vecRow.elementAt(29); 
		obj.setPreNodeName(preNodeName);
		
		obj.setNodeID((String) vecRow.elementAt(30));
		
		String nodeName = vecRow.elementAt(31)==null?"-":(String) vecRow.elementAt(31); 
		obj.setNodeName(nodeName);
		
		obj.setNodeSign((String) vecRow.elementAt(32));
		obj.setNodeStatus((String) vecRow.elementAt(33));
		obj.setFormid((String) vecRow.elementAt(34));
		obj.setFormflow((String) vecRow.elementAt(35));
		
		String nodeStartTime = vecRow.elementAt(36)==null?"-":(String) vecRow.elementAt(36); 
		obj.setNodeStartTime(nodeStartTime);
		
		// The null check comes before trim(), so a null acceptance time becomes "" instead of
		// throwing.
		obj.setNodeAcceptTime((vecRow.elementAt(37)==null?"":(String) vecRow.elementAt(37)).trim());
		
		String nodePlanEndTime = vecRow.elementAt(38)==null?"-":(String) vecRow.elementAt(38); 
		obj.setNodePlanEndTime(nodePlanEndTime);
		
		// Index 41 is originalusers; it is trimmed and defaults to the empty string.
		obj.setOriginalUser(vecRow.elementAt(41)==null?"":((String)vecRow.elementAt(41)).trim());
		
		obj.setAllProcessor((vecRow.elementAt(43)==null?"-":(String) vecRow.elementAt(43)).trim());		

		// Index 44 (AllReadersList) is stored in the EVO's tip field, and index 45 (AnnounceUser)
		// in its userID field; both default to "-" and are trimmed.
		obj.setTip((vecRow.elementAt(44)==null?"-":(String) vecRow.elementAt(44)).trim());	
		
		obj.setUserID((vecRow.elementAt(45)==null?"-":(String) vecRow.elementAt(45)).trim());			
		// Index 46 is IsProcessed and index 48 is IsNextNodeModi, both copied as they are.
		obj.setIsProcessed((String) vecRow.elementAt(46));
		obj.setIsNextNodeModi((String)vecRow.elementAt(48));
		// With userid2username on, the author, both current-user lists and the previous-processor
		// list are replaced by names looked up through OrgClass on the same connection. Otherwise
		// the raw ids are kept, and the current-user lists are trimmed, with null turned into "".
		if (WfPropertyManager.getInstance().userid2username) {
			obj.setAuthor(orgclass.getUserNameByUserID((String) vecRow.elementAt(16),cn));
			obj.setCurrentNodeUsers(orgclass.getUserNameByUserID((String) vecRow.elementAt(39),cn));
			obj.setCurrentNodeUser(orgclass.getUserNameByUserID((String) vecRow.elementAt(40),cn));
			obj.setPreUser(orgclass.getUserNameByUserID((String) vecRow.elementAt(42),cn));
		} else {		
			obj.setAuthor((String) vecRow.elementAt(16));	
			obj.setCurrentNodeUsers((vecRow.elementAt(39)==null?"":(String) vecRow.elementAt(39)).trim());
			obj.setCurrentNodeUser((vecRow.elementAt(40)==null?"":(String) vecRow.elementAt(40)).trim());
			obj.setPreUser((String) vecRow.elementAt(42));				
		}
		return obj;
	}
	
	/**
	 * 获取某人汇聚待办事宜
	 * flag为0时，获得当前人的总汇聚列表
	 * flag为1时；获得当前人发起的汇聚列表和当前人经办的汇聚列表
	 * flag为2时：获得已办结汇聚事宜列表
	 */
	public Vector getUserGatherTodoWorkList(GatherVO vo, String flag) {
		long dst = System.currentTimeMillis();
		String CurrentUserID = vo.getCurrentUserID();
		WfLog.log(0, "取得用户全部待办列表getUserGatherTodoWorkList(),CurrentUserID:" + CurrentUserID);
		Vector resultVec = new Vector();
		
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		boolean bClose = true; //是否需要释放连接
		
		GatherVO obj = null;
		Vector vecData;
		Map<String, String> mapRow;
		try {
			// The connection-ownership rule is the same as in the worklist methods: only a
			// connection borrowed here is freed at the end.
			if(vo.getConnection() != null){
				cn = vo.getConnection();
				bClose = false;
			}
			else{
				cn = db.getConnection();
			}			
			String fields = "", tableStr;
 	        // Flag "2" reads the ended-gather table wf_gather_RecordEnd, which supplies
 	        // GatherEndTime in the slot where the other table has CurrentGatherUserList. Any other
 	        // flag, including null, reads wf_instance_gather_property.
 	        if(flag!=null && flag.equals("2")){//已办结汇聚事宜列表
 				fields = "InstanceID,BeforeInstanceID,MainInstanceID,BizSeqNo,MainNodeID,MainNodeName,MainJobName,"
						+ "GatherStartUserID, GatherEndUserID,GatherTitle,GatherDesc,GatherEndTime,AllProcessor,"
						+ "CurrentGatherProcessors,GatherStartTime, GatherStartUserName, GatherEndUserName, AllProcessorName ";
 				tableStr = "wf_gather_RecordEnd";
 			}else{
	 			fields = "InstanceID,BeforeInstanceID,MainInstanceID,BizSeqNo,MainNodeID,MainNodeName,MainJobName,"
						+ "GatherStartUserID, GatherEndUserID,GatherTitle,GatherDesc,CurrentGatherUserList,AllProcessor,"
						+ "CurrentGatherProcessors,GatherStartTime, GatherStartUserName, GatherEndUserName, AllProcessorName ";
 	 			tableStr = "wf_instance_gather_property";
 			}
			String whereStr; 
			// In these patterns, each list entry is taken to be three arbitrary characters
			// followed by the user id and ";". '___id;%' matches the first entry and '%;___id;%'
			// any later one. Flag 0 also accepts the user as the gather end user or start user.
			if(flag!=null && flag.equals("0")){
			   whereStr ="( CurrentGatherUserList like '___" + CurrentUserID + ";%' or CurrentGatherUserList like '%;___" + CurrentUserID + ";%' or GatherEndUserID='"+CurrentUserID+"' " +
					"or GatherStartUserID='"+CurrentUserID+"' )";
			}else if(flag!=null && flag.equals("1")){
				// Flag 1 keeps gathers the user started, or gathers where the user appears in
				// CurrentGatherProcessors.
				whereStr ="( (GatherStartUserID='"+ CurrentUserID+"' and GatherStartUserID is not null)" +
						" or  CurrentGatherProcessors like '___" + CurrentUserID + ";%' or CurrentGatherProcessors like '%;___" + CurrentUserID + ";%' )";
			}else{
				// Every other flag, including "2" and null, matches CurrentGatherProcessors with
				// the same three-character entry pattern, or the user as end user or start user.
				whereStr ="( CurrentGatherProcessors like '___" + CurrentUserID + ";%' or CurrentGatherProcessors like '%;___" + CurrentUserID + ";%' or GatherEndUserID='"+CurrentUserID+"' " +
						"or GatherStartUserID='"+CurrentUserID+"' )";
			}

			// The optional filters below are escaped with escSql and skipped for null, empty or
			// the text "null".
			if (vo.getBizSeqNo() != null && vo.getBizSeqNo().length() > 0 && !vo.getBizSeqNo().equals("null")) {
				whereStr = whereStr + " and BizSeqNo='" + escSql(vo.getBizSeqNo()) + "'";
			}
			if (vo.getGatherStartUserID() != null && vo.getGatherStartUserID().length() > 0 && !vo.getGatherStartUserID().equals("null")) {
				whereStr = whereStr + " and GatherStartUserID= '"+escSql(vo.getGatherStartUserID()) + "'";
			}
			if(vo.getGatherStartTime()!=null && vo.getGatherStartTime().length()>0 && !vo.getGatherStartTime().equals("null")){
				whereStr = whereStr + " and GatherStartTime >= '"+escSql(vo.getGatherStartTime())+"'";
			}
			if(vo.getGatherEndTime()!=null && vo.getGatherEndTime().length()>0 && !vo.getGatherEndTime().equals("null")){
				// As in getWFStatusEndWorkList, both bounds test GatherStartTime. " 23:59:59" is
				// appended to the upper bound so that a date-only value covers the whole day.
				whereStr = whereStr + " and GatherStartTime <= '"+escSql(vo.getGatherEndTime())+" 23:59:59'";
			}	
           
			// The count uses the table chosen by the flag, so the total matches the table the page
			// is read from.
			Vector vecData2 = db.performQuery("select count(*) from " + tableStr +" where " + whereStr, cn);
			Vector vecRow = (Vector) vecData2.elementAt(0);
			int totalRow = Integer.parseInt((String) vecRow.elementAt(0));
			
			int fromRow = vo.getFromRow();
			int toRow = vo.getToRow();
			if (toRow <= fromRow)
				toRow = fromRow + 19;
			
			// The page is ordered by GatherStartTime; the ordering text is passed to PageCtrl in
			// the same argument slot as worklistorderby in the other methods.
			String sqlStr = PageCtrl.getPageCtrlSql(tableStr, fields, whereStr, " order by GatherStartTime",
					fromRow, toRow);			
			// performQuery2 returns each row as a Map keyed by column name. setGatherVO reads
			// those maps by name, so the order of the fields list does not matter there.
			vecData = db.performQuery2(sqlStr, cn);

			for (int i = 0; i < vecData.size(); i++) {
				mapRow = (Map<String, String>) vecData.elementAt(i);
				obj = setGatherVO(mapRow);
				// Only the total is set on each GatherVO; the fromRow and toRow window is not
				// copied onto the results.
				obj.setTotalRow(totalRow);
				resultVec.addElement(obj);
			}
			WfLog.log(0, "查询结果集，用时:" + (System.currentTimeMillis() - dst) + "毫秒;查询记录数："
					+ vecData.size());
		} catch (Exception e) {
			WfLog.runtimeException(this, "getUserAllTodoWorkList", e);
		} finally {
			if(cn != null && bClose)
			{
				try 
				{
					db.freeConnection(cn);
				} 
				catch (Exception e) 
				{
					WfLog.log(4, "释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog.log(0, "执行操作：取得用户全部待办列表getUserAllTodoWorkList(),返回记录数：" + resultVec.size() + ",用时:"
				+ (System.currentTimeMillis() - dst) + "毫秒");
		return resultVec;
	}
	
	/**
	 * 转义SQL字符串值中的单引号
	 */
	private static String escSql(String s) {
		// Doubles each single quote so that the value stays inside a quoted SQL literal; for
		// example, a'b becomes a''b. A null input is returned as null, and string concatenation
		// then writes it as the text null.
		return s == null ? null : s.replace("'", "''");
	}

	/**
	 * 根据结果集key-value对GatherVO对象进行赋值
	 */
	private GatherVO setGatherVO(Map<String, String> mapRow) {
		// Builds a GatherVO from one row map, looking up each column by its name in upper case.
		GatherVO vo = new GatherVO();
		vo.setInstanceID(mapRow.get("InstanceID".toUpperCase()));
		vo.setBeforeInstanceID(mapRow.get("BeforeInstanceID".toUpperCase()));
		vo.setMainInstanceID(mapRow.get("MainInstanceID".toUpperCase()));
		vo.setBizSeqNo(mapRow.get("BizSeqNo".toUpperCase()));
		vo.setMainNodeID(mapRow.get("MainNodeID".toUpperCase()));
		vo.setMainNodeName(mapRow.get("MainNodeName".toUpperCase()));
		vo.setMainJobName(mapRow.get("MainJobName".toUpperCase()));
		vo.setGatherStartUserID(mapRow.get("GatherStartUserID".toUpperCase()));
		vo.setGatherEndUserID(mapRow.get("GatherEndUserID".toUpperCase()));
		vo.setGatherTitle(mapRow.get("GatherTitle".toUpperCase()));
		vo.setGatherDesc(mapRow.get("GatherDesc".toUpperCase()));
		// Each table supplies only one of CurrentGatherUserList and GatherEndTime, so for every
		// row one of these two lookups finds no entry in the map.
		vo.setCurrentGatherUserList(mapRow.get("CurrentGatherUserList".toUpperCase()));
		vo.setAllProcessor(mapRow.get("AllProcessor".toUpperCase()));
		vo.setCurrentGatherProcessors(mapRow.get("CurrentGatherProcessors".toUpperCase()));
		vo.setGatherStartTime(mapRow.get("GatherStartTime".toUpperCase()));
		vo.setGatherStartUserName(mapRow.get("GatherStartUserName".toUpperCase()));
		vo.setGatherEndUserName(mapRow.get("GatherEndUserName".toUpperCase()));
		vo.setAllProcessorName(mapRow.get("AllProcessorName".toUpperCase()));
		vo.setGatherEndTime(mapRow.get("GatherEndTime".toUpperCase()));
		return vo;
	}

}
