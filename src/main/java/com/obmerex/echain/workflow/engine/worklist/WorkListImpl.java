/*
 * Builds paged work-list queries over the wf_worklist table, plus one over wf_instance_end for
 * finished instances, and turns the rows into EVO objects. Each list method reads optional filters
 * from the EVO it is given and appends them to a WHERE string, escaping quoted values through esc.
 * It then asks PageCtrl.getPageCtrlSql for the paged SQL, runs it through DbControl.performQuery,
 * and maps the rows by column position in setEVO. A connection the caller supplies is used and
 * left open; otherwise one is borrowed from DbControl and freed in finally. StatUserTodo instead
 * binds its values as parameters and groups counts per workflow.
 */
package com.obmerex.echain.workflow.engine.worklist;

import com.obmerex.echain.db.DbControl;
import com.obmerex.echain.log.WfLog;
import com.obmerex.echain.util.WfPropertyManager;
import com.obmerex.echain.workflow.engine.EVO;
import com.obmerex.echain.workflow.engine.OrgClass;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class WorkListImpl implements WorkListIF {
	/**
	 * Read once when the instance is created, and lowercased so later equals/indexOf checks need
	 * no case handling. It selects the NodeID suffix-match syntax ("oracle", "derby", or any other
	 * value) and makes esc double backslashes when it contains "mysql". A null DataBaseVersion
	 * makes construction throw NullPointerException.
	 */
	String dbtype=WfPropertyManager.getInstance().DataBaseVersion.toLowerCase();
	/**
	 * setEVO reads result rows purely by position, so this order is a contract: InstanceID is
	 * index 0, WFStatus 4, bDraft 15, author 16, orgid 20, sysid 27, NodeID 30, NodeStatus 33,
	 * CurrentNodeUsers 39, CurrentNodeUser 40, AllProcessor 43, AllReadersList 44, AnnounceUser
	 * 45, wfUrl 49 and nodeUrl 50. Inserting or moving a column shifts every later index setEVO
	 * uses.
	 */
	private final String selFields="InstanceID,bizseqno,custID,custName,WFStatus,WFID,WFName,WFSign,WFJobName,WFStartTime,WFPlanEndTime,WFAppID,WFAppName,WFAdmin,WFReaders,bDraft,author,AppSign,SPStatus,depid,orgid,formdata,exv10,exv19,exv32,exv50,exv100,sysid,PreNodeID,PreNodeName,NodeID,NodeName,NodeSign,NodeStatus,WFNodeFormID,WFNodeFormFlow,NodeStartTime,NodeAcceptTime,NodePlanEndTime,CurrentNodeUsers,CurrentNodeUser,originalusers,PreProcessorList,AllProcessor,AllReadersList,AnnounceUser,IsProcessed,nodeorgid,IsNextNodeModi,wfUrl,nodeUrl";
	/**
	 * 取得用户待签收列表
	 */
	public Vector getUserSignInWorkList(EVO vo){
		// Start time for the elapsed milliseconds written to the closing log line.
		long dst=System.currentTimeMillis();
		String CurrentUserID=vo.getCurrentUserID();
		String bDraft=vo.getIsDraft(); //草稿标志
		WfLog.log(0,"取得用户待签收列表getUserSignInWorkList(),CurrentUserID:"+CurrentUserID+";fromRow:"+vo.getFromRow()+";toRow:"+vo.getToRow());
		Vector resultVec = new Vector();

		DbControl db=DbControl.getInstance();
		Connection cn=null;
		boolean bClose=true;//是否需要关闭连接
		EVO obj = null;
		try {
			//获取连接池中的一个连接对象
			if(vo.getConnection()!=null){
				cn = vo.getConnection();
				bClose=false;
			}else{
				cn = db.getConnection();
			}

			//查询条件语句
			String whereStr="(bDraft='0' or IsProcessed='1') and (wfstatus='0' or wfstatus='5')";
			// The fixed starting condition lets every optional filter begin with " and ". Each
			// filter is added only when its EVO value is non-null and non-empty, and its value is
			// passed through esc before being put between single quotes.
			if(vo.getAppID()!=null && !vo.getAppID().equals("")){
				whereStr+=" and WFAppID='"+esc(vo.getAppID())+"'";
			}
			if(vo.getInstanceID()!=null && !vo.getInstanceID().equals("")){
				whereStr+=" and InstanceID='"+esc(vo.getInstanceID())+"'";
			}
			// NodeSign takes precedence; NodeID is looked at only when NodeSign is empty.
			if(vo.getNodeSign()!=null && !vo.getNodeSign().equals("")){
				whereStr+=" and NodeSign='"+esc(vo.getNodeSign())+"'";
			}else if(vo.getNodeID()!=null && !vo.getNodeID().equals("")){
				String NodeID=vo.getNodeID();
				// Only the part after the first underscore is kept, then matched as a suffix of
				// the stored NodeID. For example "WF01_N3" becomes "N3", and "a_b_c" becomes
				// "b_c".
				if(NodeID.indexOf("_")!=-1) NodeID=NodeID.substring(NodeID.indexOf("_")+1,NodeID.length());
				// The same suffix test in each dialect. For "N3" (length 2), Oracle gets
				// substr(NodeID,-2)='N3', Derby gets NodeID like '%N3', and any other database
				// gets right(NodeID,2)='N3'. The length comes from the unescaped value.
				if(dbtype.equals("oracle")){
					whereStr+=" and substr(NodeID,-"+NodeID.length()+")='"+esc(NodeID)+"'";
				}else if(dbtype.equals("derby")){
					whereStr+=" and NodeID like '%"+esc(NodeID)+"'";
				}else{
					whereStr+=" and right(NodeID,"+NodeID.length()+")='"+esc(NodeID)+"'";
				}
			}
			whereStr+=" and NodeStatus='3'";
			if(vo.getWFSign()!=null && !vo.getWFSign().equals("")){
				whereStr+=" and WFSign='"+esc(vo.getWFSign())+"'";
			}
			if(vo.getFormid()!=null && !vo.getFormid().equals("")){
				whereStr+=" and WFNodeFormID='"+esc(vo.getFormid())+"'";
			}
			// The literal text "null" is treated the same as a missing flag, which covers values
			// that were stringified from null.
			if(bDraft!=null && !bDraft.equals("") && !bDraft.equals("null")){
				whereStr+=" and bDraft='"+esc(bDraft)+"'";
			}
			
			//单位编号
			if(vo.getOrgid()!=null && vo.getOrgid().length()>0){
				whereStr+=" and orgid='"+esc(vo.getOrgid())+"'";
			}
			//附加SQL
			if(vo.getTip()!=null && vo.getTip().length()>0){
				String tip=vo.getTip().trim();
				if(tip.toLowerCase().startsWith("and ")){
					tip=" "+tip;
				}else{
					tip=" and "+tip;
				}
				whereStr+=tip;
			}
			//系统编号
			if(vo.getSysid()!=null && !vo.getSysid().equals("")){
				whereStr+=" and sysid='"+esc(vo.getSysid())+"'";
			}

			//当前环节用户中包含当前用户
			whereStr+=" and CurrentNodeUsers like '%"+esc(CurrentUserID)+";%'";

			int fromRow=vo.getFromRow();
			int toRow=vo.getToRow();
			// An unset or inverted range falls back to a 20-row window starting at fromRow. For
			// example, fromRow=1 with toRow=0 becomes toRow=20.
			if(toRow<=fromRow) toRow=fromRow+19;
			// PageCtrl wraps the table, columns, condition, configured worklistorderby and row
			// range into one paged statement.
			String SqlStr = PageCtrl.getPageCtrlSql("wf_worklist",selFields, whereStr, WfPropertyManager.getInstance().worklistorderby, fromRow, toRow);
			Vector vecData = db.performQuery(SqlStr, cn);
			// Rows are mapped while the connection is still open, because setEVO may use the same
			// connection for user-name lookups. Moving this after the finally block would hand
			// setEVO a freed connection.
			resultVec=this.setEVO(vecData,cn);
		} catch (Exception e) {
			// Any failure is logged and the method still returns a Vector. resultVec is assigned
			// only after setEVO returns, so a failure yields an empty list, and callers cannot
			// tell it from "no rows".
			WfLog.runtimeException(this,"getUserSignInWorkList",e);
		} finally{
			// Only a connection borrowed in this method is returned to the pool. A failure while
			// freeing it is logged and does not replace the result.
			if(cn!=null && bClose){
				//返回一个连接对象
				try {
					db.freeConnection(cn);
				} catch (Exception e) {
					WfLog.log(4,"释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog.log(0,"执行操作：取得用户待签收列表getUserSignInWorkList(),返回记录数："+resultVec.size()+",用时:"+(System.currentTimeMillis()-dst)+"毫秒");
		return resultVec;
	}
	
	/**
	 * 取得用户待办列表
	 */
	public Vector getUserTodoWorkList(EVO vo){
		// Builds the same way as the sign-in list, but matches the user against CurrentNodeUser
		// instead of CurrentNodeUsers. It also filters organisation on nodeOrgID rather than
		// orgid, and lets the caller choose NodeStatus.
		long dst=System.currentTimeMillis();
		String CurrentUserID=vo.getCurrentUserID();
		String bDraft=vo.getIsDraft(); //草稿标志
		WfLog.log(0,"取得用户待办列表getUserTodoWorkList(),CurrentUserID:"+CurrentUserID+";fromRow:"+vo.getFromRow()+";toRow:"+vo.getToRow());
		Vector resultVec = new Vector();

		DbControl db=DbControl.getInstance();
		Connection cn=null;
		boolean bClose=true;//是否需要关闭连接
		EVO obj = null;
		try {
			//获取连接池中的一个连接对象
			if(vo.getConnection()!=null){
				cn = vo.getConnection();
				bClose=false;
			}else{
				cn = db.getConnection();
			}

			//查询条件语句
			String whereStr="(bDraft='0' or IsProcessed='1') and (wfstatus='0' or wfstatus='5')";
			if(vo.getAppID()!=null && !vo.getAppID().equals("")){
				whereStr+=" and WFAppID='"+esc(vo.getAppID())+"'";
			}
			if(vo.getInstanceID()!=null && !vo.getInstanceID().equals("")){
				whereStr+=" and InstanceID='"+esc(vo.getInstanceID())+"'";
			}
			if(vo.getNodeSign()!=null && !vo.getNodeSign().equals("")){
				whereStr+=" and NodeSign='"+esc(vo.getNodeSign())+"'";
			}else if(vo.getNodeID()!=null && !vo.getNodeID().equals("")){
				String NodeID=vo.getNodeID();
				if(NodeID.indexOf("_")!=-1) NodeID=NodeID.substring(NodeID.indexOf("_")+1,NodeID.length());
				if(dbtype.equals("oracle")){
					whereStr+=" and substr(NodeID,-"+NodeID.length()+")='"+esc(NodeID)+"'";
				}else if(dbtype.equals("derby")){
					whereStr+=" and NodeID like '%"+esc(NodeID)+"'";
				}else{
					whereStr+=" and right(NodeID,"+NodeID.length()+")='"+esc(NodeID)+"'";
				}
			}
			if(vo.getWFSign()!=null && !vo.getWFSign().equals("")){
				whereStr+=" and WFSign='"+esc(vo.getWFSign())+"'";
			}
			// An explicit NodeStatus replaces the default set. With no NodeStatus, rows in status
			// 0, 1, 4 or 5 are returned.
			if(vo.getNodeStatus()!=null && !vo.getNodeStatus().equals("")){
				whereStr+=" and NodeStatus='"+esc(vo.getNodeStatus())+"'";
			}else{
				whereStr+=" and (NodeStatus='0' or NodeStatus='1' or NodeStatus='4' or NodeStatus='5')";
			}
			if(vo.getFormid()!=null && !vo.getFormid().equals("")){
				whereStr+=" and WFNodeFormID='"+esc(vo.getFormid())+"'";
			}
			if(bDraft!=null && !bDraft.equals("") && !bDraft.equals("null")){
				whereStr+=" and bDraft='"+esc(bDraft)+"'";
			}

			//单位编号
			if(vo.getOrgid()!=null && vo.getOrgid().length()>0){
				whereStr+=" and nodeOrgID='"+esc(vo.getOrgid())+"'";
			}
			//附加SQL
			if(vo.getTip()!=null && vo.getTip().length()>0){
				String tip=vo.getTip().trim();
				if(tip.toLowerCase().startsWith("and ")){
					tip=" "+tip;
				}else{
					tip=" and "+tip;
				}
				whereStr+=tip;
			}
			//系统编号
			if(vo.getSysid()!=null && !vo.getSysid().equals("")){
				whereStr+=" and sysid='"+esc(vo.getSysid())+"'";
			}

			//当前环节处理人中包含当前用户
			whereStr+=" and CurrentNodeUser like '%"+esc(CurrentUserID)+";%'";

			int fromRow=vo.getFromRow();
			int toRow=vo.getToRow();
			if(toRow<=fromRow) toRow=fromRow+19;
			String SqlStr = PageCtrl.getPageCtrlSql("wf_worklist",selFields, whereStr, WfPropertyManager.getInstance().worklistorderby, fromRow, toRow);
			Vector vecData = db.performQuery(SqlStr, cn);
			resultVec=this.setEVO(vecData,cn);
		} catch (Exception e) {
			WfLog.runtimeException(this,"getUserTodoWorkList",e);
		} finally{
			if(cn!=null && bClose){
				//返回一个连接对象
				try {
					db.freeConnection(cn);
				} catch (Exception e) {
					WfLog.log(4,"释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog.log(0,"执行操作：取得用户待办列表getUserTodoWorkList(),返回记录数："+resultVec.size()+",用时:"+(System.currentTimeMillis()-dst)+"毫秒");
		return resultVec;
	}

	/**
	 * 取得用户已办列表
	 */
	public Vector getUserDoneWorkList(EVO vo){
		// The done list has no draft filter and no default NodeStatus. The user is found in the
		// AllProcessor list rather than in the current-node users.
		long dst=System.currentTimeMillis();
		String CurrentUserID=vo.getCurrentUserID();
		WfLog.log(0,"取得用户已办列表getUserDoneWorkList(),CurrentUserID:"+CurrentUserID+";fromRow:"+vo.getFromRow()+";toRow:"+vo.getToRow());
		Vector resultVec = new Vector();

		DbControl db=DbControl.getInstance();
		Connection cn=null;
		boolean bClose=true;//是否需要关闭连接
		EVO obj = null;
		try {
			//获取连接池中的一个连接对象
			if(vo.getConnection()!=null){
				cn = vo.getConnection();
				bClose=false;
			}else{
				cn = db.getConnection();
			}

			//查询条件语句
			String whereStr="(bDraft='0' or IsProcessed='1') and (wfstatus='0' or wfstatus='5')";
			if(vo.getAppID()!=null && !vo.getAppID().equals("")){
				whereStr+=" and WFAppID='"+esc(vo.getAppID())+"'";
			}
			if(vo.getInstanceID()!=null && !vo.getInstanceID().equals("")){
				whereStr+=" and InstanceID='"+esc(vo.getInstanceID())+"'";
			}
			if(vo.getNodeSign()!=null && !vo.getNodeSign().equals("")){
				whereStr+=" and NodeSign='"+esc(vo.getNodeSign())+"'";
			}else if(vo.getNodeID()!=null && !vo.getNodeID().equals("")){
				String NodeID=vo.getNodeID();
				if(NodeID.indexOf("_")!=-1) NodeID=NodeID.substring(NodeID.indexOf("_")+1,NodeID.length());
				if(dbtype.equals("oracle")){
					whereStr+=" and substr(NodeID,-"+NodeID.length()+")='"+esc(NodeID)+"'";
				}else if(dbtype.equals("derby")){
					whereStr+=" and NodeID like '%"+esc(NodeID)+"'";
				}else{
					whereStr+=" and right(NodeID,"+NodeID.length()+")='"+esc(NodeID)+"'";
				}
			}
			if(vo.getWFSign()!=null && !vo.getWFSign().equals("")){
				whereStr+=" and WFSign='"+esc(vo.getWFSign())+"'";
			}
			// NodeStatus narrows the result only when given; otherwise every node status is
			// included.
			if(vo.getNodeStatus()!=null && !vo.getNodeStatus().equals("")){
				whereStr+=" and NodeStatus='"+esc(vo.getNodeStatus())+"'";
			}
			if(vo.getFormid()!=null && !vo.getFormid().equals("")){
				whereStr+=" and WFNodeFormID='"+esc(vo.getFormid())+"'";
			}

			//单位编号
			if(vo.getOrgid()!=null && vo.getOrgid().length()>0){
				whereStr+=" and orgid='"+esc(vo.getOrgid())+"'";
			}
			//附加SQL
			if(vo.getTip()!=null && vo.getTip().length()>0){
				String tip=vo.getTip().trim();
				if(tip.toLowerCase().startsWith("and ")){
					tip=" "+tip;
				}else{
					tip=" and "+tip;
				}
				whereStr+=tip;
			}
			//系统编号
			if(vo.getSysid()!=null && !vo.getSysid().equals("")){
				whereStr+=" and sysid='"+esc(vo.getSysid())+"'";
			}
			
			//在已处理人员字段中查找
			whereStr+=" and AllProcessor like '%"+esc(CurrentUserID)+";%'";

			int fromRow=vo.getFromRow();
			int toRow=vo.getToRow();
			if(toRow<=fromRow) toRow=fromRow+19;
			String SqlStr = PageCtrl.getPageCtrlSql("wf_worklist",selFields, whereStr, WfPropertyManager.getInstance().worklistorderby, fromRow, toRow);
			Vector vecData = db.performQuery(SqlStr, cn);
			resultVec=this.setEVO(vecData,cn);
		} catch (Exception e) {
			WfLog.runtimeException(this,"getUserDoneWorkList",e);
		} finally{
			if(cn!=null && bClose){
				//返回一个连接对象
				try {
					db.freeConnection(cn);
				} catch (Exception e) {
					WfLog.log(4,"释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog.log(0,"执行操作：取得用户已办列表getUserDoneWorkList(),返回记录数："+resultVec.size()+",用时:"+(System.currentTimeMillis()-dst)+"毫秒");
		return resultVec;
	}

	/**
	 * 取得用户抄送列表（针对传入的用户id）
	 */
	public Vector getUserAnnounceWorkList(EVO vo){
		// The CC list takes no AppID or WFSign filter. Its starting condition also requires
		// AnnounceUser to be non-null before the per-user LIKE is applied.
		long dst=System.currentTimeMillis();
		String CurrentUserID=vo.getCurrentUserID();
		WfLog.log(0,"取得用户全部抄送列表getUserAllAnnounceWorkList(),CurrentUserID:"+CurrentUserID);
		Vector resultVec = new Vector();

		DbControl db=DbControl.getInstance();
		Connection cn=null;
		boolean bClose=true;//是否需要关闭连接
		try {
			//获取连接池中的一个连接对象
			if(vo.getConnection()!=null){
				cn = vo.getConnection();
				bClose=false;
			}else{
				cn = db.getConnection();
			}

			// AnnounceUser is not null is part of the fixed condition, so rows with no CC users
			// are excluded even before the user match.
			String whereStr="(bDraft='0' or IsProcessed='1') and AnnounceUser is not null and (wfstatus='0' or wfstatus='5')";
			if(vo.getInstanceID()!=null && !vo.getInstanceID().equals("")){
				whereStr+=" and InstanceID='"+esc(vo.getInstanceID())+"'";
			}
			if(vo.getNodeSign()!=null && !vo.getNodeSign().equals("")){
				whereStr+=" and NodeSign='"+esc(vo.getNodeSign())+"'";
			}else if(vo.getNodeID()!=null && !vo.getNodeID().equals("")){
				String NodeID=vo.getNodeID();
				if(NodeID.indexOf("_")!=-1) NodeID=NodeID.substring(NodeID.indexOf("_")+1,NodeID.length());
				if(dbtype.equals("oracle")){
					whereStr+=" and substr(NodeID,-"+NodeID.length()+")='"+esc(NodeID)+"'";
				}else if(dbtype.equals("derby")){
					whereStr+=" and NodeID like '%"+esc(NodeID)+"'";
				}else{
					whereStr+=" and right(NodeID,"+NodeID.length()+")='"+esc(NodeID)+"'";
				}
			}
			if(vo.getNodeStatus()!=null && !vo.getNodeStatus().equals("")){
				whereStr+=" and NodeStatus='"+esc(vo.getNodeStatus())+"'";
			}
			if(vo.getFormid()!=null && !vo.getFormid().equals("")){
				whereStr+=" and WFNodeFormID='"+esc(vo.getFormid())+"'";
			}
			//单位编号
			if(vo.getOrgid()!=null && vo.getOrgid().length()>0){
				whereStr+=" and orgid='"+esc(vo.getOrgid())+"'";
			}
			//附加SQL
			if(vo.getTip()!=null && vo.getTip().length()>0){
				String tip=vo.getTip().trim();
				if(tip.toLowerCase().startsWith("and ")){
					tip=" "+tip;
				}else{
					tip=" and "+tip;
				}
				whereStr+=tip;
			}
			//系统编号
			if(vo.getSysid()!=null && !vo.getSysid().equals("")){
				whereStr+=" and sysid='"+esc(vo.getSysid())+"'";
			}
			
			//根据用户id查找
			whereStr+=" and AnnounceUser like '%"+esc(CurrentUserID)+";%'";

			int fromRow=vo.getFromRow();
			int toRow=vo.getToRow();
			if(toRow<=fromRow) toRow=fromRow+19;
			String SqlStr = PageCtrl.getPageCtrlSql("wf_worklist",selFields, whereStr, WfPropertyManager.getInstance().worklistorderby, fromRow, toRow);
			Vector vecData = db.performQuery(SqlStr, cn);
			resultVec=this.setEVO(vecData,cn);
		} catch (Exception e) {
			WfLog.runtimeException(this,"getUserAllAnnounceWorkList",e);
		} finally{
			if(cn!=null && bClose){
				//返回一个连接对象
				try {
					db.freeConnection(cn);
				} catch (Exception e) {
					WfLog.log(4,"释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog.log(0,"执行操作：取得用户全部抄送列表getUserAllAnnounceWorkList(),返回记录数："+resultVec.size()+",用时:"+(System.currentTimeMillis()-dst)+"毫秒");
		return resultVec;
	}

	/**
	 * 取得用户所有有权限的文件列表（按模块）
	 */
	public Vector getUserAvailableWorkList(EVO vo){
		// Returns rows the user may read within the active workflow statuses, whatever node they
		// are at.
		long dst=System.currentTimeMillis();
		String CurrentUserID=vo.getCurrentUserID();
		WfLog.log(0,"取得用户所有有权限的文件列表getUserAvailableWorkList(),CurrentUserID:"+CurrentUserID+";fromRow:"+vo.getFromRow()+";toRow:"+vo.getToRow());
		Vector resultVec = new Vector();

		DbControl db=DbControl.getInstance();
		Connection cn=null;
		boolean bClose=true;//是否需要关闭连接
		EVO obj = null;
		try {
			//获取连接池中的一个连接对象
			if(vo.getConnection()!=null){
				cn = vo.getConnection();
				bClose=false;
			}else{
				cn = db.getConnection();
			}

			//查询条件语句
			String whereStr="(bDraft='0' or IsProcessed='1') and (wfstatus='0' or wfstatus='5')";
			if(vo.getAppID()!=null && !vo.getAppID().equals("")){
				whereStr+=" and WFAppID='"+esc(vo.getAppID())+"'";
			}
			if(vo.getInstanceID()!=null && !vo.getInstanceID().equals("")){
				whereStr+=" and InstanceID='"+esc(vo.getInstanceID())+"'";
			}
			if(vo.getNodeSign()!=null && !vo.getNodeSign().equals("")){
				whereStr+=" and NodeSign='"+esc(vo.getNodeSign())+"'";
			}else if(vo.getNodeID()!=null && !vo.getNodeID().equals("")){
				String NodeID=vo.getNodeID();
				if(NodeID.indexOf("_")!=-1) NodeID=NodeID.substring(NodeID.indexOf("_")+1,NodeID.length());
				if(dbtype.equals("oracle")){
					whereStr+=" and substr(NodeID,-"+NodeID.length()+")='"+esc(NodeID)+"'";
				}else if(dbtype.equals("derby")){
					whereStr+=" and NodeID like '%"+esc(NodeID)+"'";
				}else{
					whereStr+=" and right(NodeID,"+NodeID.length()+")='"+esc(NodeID)+"'";
				}
			}
			if(vo.getWFSign()!=null && !vo.getWFSign().equals("")){
				whereStr+=" and WFSign='"+esc(vo.getWFSign())+"'";
			}
			if(vo.getNodeStatus()!=null && !vo.getNodeStatus().equals("")){
				whereStr+=" and NodeStatus='"+esc(vo.getNodeStatus())+"'";
			}
			if(vo.getFormid()!=null && !vo.getFormid().equals("")){
				whereStr+=" and WFNodeFormID='"+esc(vo.getFormid())+"'";
			}
			//单位编号
			if(vo.getOrgid()!=null && vo.getOrgid().length()>0){
				whereStr+=" and orgid='"+esc(vo.getOrgid())+"'";
			}
			//附加SQL
			if(vo.getTip()!=null && vo.getTip().length()>0){
				String tip=vo.getTip().trim();
				if(tip.toLowerCase().startsWith("and ")){
					tip=" "+tip;
				}else{
					tip=" and "+tip;
				}
				whereStr+=tip;
			}
			//系统编号
			if(vo.getSysid()!=null && !vo.getSysid().equals("")){
				whereStr+=" and sysid='"+esc(vo.getSysid())+"'";
			}

			//只在指定的角色范围内查询
			whereStr+=" and (WFReaders like '%"+esc(CurrentUserID)+";%' or AllReadersList is null or AllReadersList like '%"+esc(CurrentUserID)+";%')";

			int fromRow=vo.getFromRow();
			int toRow=vo.getToRow();
			if(toRow<=fromRow) toRow=fromRow+19;
			String SqlStr = PageCtrl.getPageCtrlSql("wf_worklist",selFields, whereStr, WfPropertyManager.getInstance().worklistorderby, fromRow, toRow);
			Vector vecData = db.performQuery(SqlStr, cn);
			resultVec=this.setEVO(vecData,cn);
		} catch (Exception e) {
			WfLog.runtimeException(this,"getUserAvailableWorkList",e);
		} finally{
			if(cn!=null && bClose){
				//返回一个连接对象
				try {
					db.freeConnection(cn);
				} catch (Exception e) {
					WfLog.log(4,"释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog.log(0,"执行操作：取得用户所有有权限的文件列表（按模块）getUserAvailableWorkList(),返回记录数："+resultVec.size()+",用时:"+(System.currentTimeMillis()-dst)+"毫秒");
		return resultVec;
	}

	/**
	 * 根据应用编号取得系统异常状态（wfstatus=2 或 3）的文档列表
	 */
	public Vector getExceptionWorkList(EVO vo){
		// Same building pattern, but the fixed condition selects WFStatus '2' or '3' instead of
		// '0' or '5'. The AppID filter additionally ignores the literal text "null".
		long dst=System.currentTimeMillis();
		String AppID=vo.getAppID();
		String CurrentUserID=vo.getCurrentUserID();
		WfLog.log(0,"取得异常状态文档列表getExceptionWorkList(),AppID:"+AppID+"; CurrentUserID:"+CurrentUserID);
		Vector resultVec = new Vector();

		DbControl db=DbControl.getInstance();
		Connection cn=null;
		boolean bClose=true;//是否需要关闭连接
		EVO obj = null;
		try {
			//获取连接池中的一个连接对象
			if(vo.getConnection()!=null){
				cn = vo.getConnection();
				bClose=false;
			}else{
				cn = db.getConnection();
			}

			String whereStr="(bDraft='0' or IsProcessed='1') and (WFStatus='2' or WFStatus='3') ";
			if(vo.getInstanceID()!=null && !vo.getInstanceID().equals("")){
				whereStr+=" and InstanceID='"+esc(vo.getInstanceID())+"'";
			}
			if(vo.getNodeSign()!=null && !vo.getNodeSign().equals("")){
				whereStr+=" and NodeSign='"+esc(vo.getNodeSign())+"'";
			}else if(vo.getNodeID()!=null && !vo.getNodeID().equals("")){
				String NodeID=vo.getNodeID();
				if(NodeID.indexOf("_")!=-1) NodeID=NodeID.substring(NodeID.indexOf("_")+1,NodeID.length());
				if(dbtype.equals("oracle")){
					whereStr+=" and substr(NodeID,-"+NodeID.length()+")='"+esc(NodeID)+"'";
				}else if(dbtype.equals("derby")){
					whereStr+=" and NodeID like '%"+esc(NodeID)+"'";
				}else{
					whereStr+=" and right(NodeID,"+NodeID.length()+")='"+esc(NodeID)+"'";
				}
			}
			if(vo.getWFSign()!=null && !vo.getWFSign().equals("")){
				whereStr+=" and WFSign='"+esc(vo.getWFSign())+"'";
			}
			if(AppID!=null && !AppID.equals("") && !AppID.equals("null")){
				whereStr+=" and WFAppID='"+esc(AppID)+"'";
			}
			if(vo.getFormid()!=null && !vo.getFormid().equals("")){
				whereStr+=" and WFNodeFormID='"+esc(vo.getFormid())+"'";
			}
			//单位编号
			if(vo.getOrgid()!=null && vo.getOrgid().length()>0){
				whereStr+=" and orgid='"+esc(vo.getOrgid())+"'";
			}
			//附加SQL
			if(vo.getTip()!=null && vo.getTip().length()>0){
				String tip=vo.getTip().trim();
				if(tip.toLowerCase().startsWith("and ")){
					tip=" "+tip;
				}else{
					tip=" and "+tip;
				}
				whereStr+=tip;
			}
			//系统编号
			if(vo.getSysid()!=null && !vo.getSysid().equals("")){
				whereStr+=" and sysid='"+esc(vo.getSysid())+"'";
			}
			//可阅读人员列表，如果为空则表示无阅读限制
			whereStr+=" and (AllReadersList is null or AllReadersList like '%"+esc(CurrentUserID)+";%')";

			int fromRow=vo.getFromRow();
			int toRow=vo.getToRow();
			if(toRow<=fromRow) toRow=fromRow+19;
			String SqlStr = PageCtrl.getPageCtrlSql("wf_worklist",selFields, whereStr, WfPropertyManager.getInstance().worklistorderby, fromRow, toRow);
			Vector vecData = db.performQuery(SqlStr,cn);
			resultVec=this.setEVO(vecData,cn);
		} catch (Exception e) {
			WfLog.runtimeException(this,"getExceptionWorkList",e);
		} finally{
			if(cn!=null && bClose){
				//返回一个连接对象
				try {
					db.freeConnection(cn);
				} catch (Exception e) {
					WfLog.log(4,"释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog.log(0,"执行操作：取得异常状态文档列表getExceptionWorkList(),返回记录数："+resultVec.size()+",用时:"+(System.currentTimeMillis()-dst)+"毫秒");
		return resultVec;
	}

	/**
	 * 已办结文件视图
	 */
	public Vector getWFStatusEndWorkList(EVO vo){
		// Reads finished instances from wf_instance_end with its own column list and a fixed
		// newest-first order by WFEndTime. It maps each row inline instead of through setEVO,
		// because the column positions differ.
		long dst=System.currentTimeMillis();
		String AppID=vo.getAppID();
		String CurrentUserID=vo.getCurrentUserID();
		WfLog.log(0,"已办结文件视图getWFStatusEndWorkList(),AppID:"+AppID+"; CurrentUserID:"+CurrentUserID);
		Vector resultVec = new Vector();
		// Holds each row's readers list, trimmed, or null when the column is null. It is rewritten
		// on every loop pass.
		String AllReadersList="";

		DbControl db=DbControl.getInstance();
		OrgClass orgclass = OrgClass.getInstance();
		Connection cn=null;
		boolean bClose=true;//是否需要关闭连接
		EVO obj = null;
		try {
			//获取连接池中的一个连接对象
			if(vo.getConnection()!=null){
				cn = vo.getConnection();
				bClose=false;
			}else{
				cn = db.getConnection();
			}

			// Index map for the loop below: author is 15, lastuser 16, orgid 19, AllReadersList
			// 20, sysid 27 and wfUrl 28. Changing this list means changing those indexes.
			String selS="InstanceID,bizseqno,WFID,WFName,WFSign,WFJobName,WFStartTime,WFEndTime,WFPlanEndTime,WFAppID,WFAppName,FormID,FormFlow,WFAdmin,WFReaders,author,lastuser,AppSign,SPStatus,orgid,AllReadersList,formdata,exv10,exv19,exv32,exv50,exv100,sysid,wfUrl";
			// "1=1" gives the optional filters a base, so each can start with " and ", since this
			// view has no fixed status condition.
			String whereS="1=1";
			if(vo.getInstanceID()!=null && !vo.getInstanceID().equals("")){
				whereS+=" and InstanceID='"+esc(vo.getInstanceID())+"'";
			}
			if(vo.getWFSign()!=null && !vo.getWFSign().equals("")){
				whereS+=" and WFSign='"+esc(vo.getWFSign())+"'";
			}
			if(AppID!=null && !AppID.equals("") && !AppID.equals("null")){
				whereS+=" and WFAppID='"+esc(AppID)+"'";
			}
			// The form filter uses the FormID column of this table, not WFNodeFormID as in the
			// worklist queries. The literal text "null" counts as absent.
			if(vo.getFormid()!=null && !vo.getFormid().equals("") && !vo.getFormid().equals("null")){
				whereS+=" and FormID='"+esc(vo.getFormid())+"'";
			}
			//单位编号
			if(vo.getOrgid()!=null && vo.getOrgid().length()>0){
				whereS+=" and orgid='"+esc(vo.getOrgid())+"'";
			}
			//附加SQL
			if(vo.getTip()!=null && vo.getTip().length()>0){
				String tip=vo.getTip().trim();
				if(tip.toLowerCase().startsWith("and ")){
					tip=" "+tip;
				}else{
					tip=" and "+tip;
				}
				whereS+=tip;
			}
			//系统编号
			if(vo.getSysid()!=null && !vo.getSysid().equals("")){
				whereS+=" and sysid='"+esc(vo.getSysid())+"'";
			}
			
			//可阅读人员列表，如果为空则表示无阅读限制
			whereS+=" and (AllReadersList is null or AllReadersList like '%"+esc(CurrentUserID)+";%')";

			int fromRow=vo.getFromRow();
			int toRow=vo.getToRow();
			if(toRow<=fromRow) toRow=fromRow+19;
			// The ordering is fixed here, and WfPropertyManager.worklistorderby is not applied to
			// finished instances.
			String SqlStr = PageCtrl.getPageCtrlSql("wf_instance_end",selS,whereS," order by WFEndTime DESC",fromRow, toRow);
			Vector vecData = db.performQuery(SqlStr,cn);
			for (int i = 0; i < vecData.size(); i++) {
				Vector vecRow = (Vector) vecData.elementAt(i);
				String InstanceID=(String)vecRow.elementAt(0);
				// The readers list is taken from column 20 before the EVO is built, and is later
				// stored in the EVO's tip field.
				AllReadersList=vecRow.elementAt(20)==null?null:((String)vecRow.elementAt(20)).trim();

				obj = new EVO();

					String orgid=((String)vecRow.elementAt(19));

					obj.setInstanceID(InstanceID);
					obj.setBizseqno((String)vecRow.elementAt(1));
					obj.setWFID((String)vecRow.elementAt(2));
					// Missing workflow, job and application names become "-", so list views always
					// have text to show.
					obj.setWFName((String)vecRow.elementAt(3)==null?"-":(String)vecRow.elementAt(3));
					obj.setWFSign((String)vecRow.elementAt(4));
					obj.setJobName((String)vecRow.elementAt(5)==null?"-":(String)vecRow.elementAt(5));
					obj.setWFStartTime((String)vecRow.elementAt(6));
					obj.setWFEndTime((String)vecRow.elementAt(7));
					obj.setWFPlanEndTime((String)vecRow.elementAt(8));

					obj.setAppID((String)vecRow.elementAt(9));
					obj.setAppName((String)vecRow.elementAt(10)==null?"-":(String)vecRow.elementAt(10));
					obj.setFormid((String)vecRow.elementAt(11));
					obj.setFormflow((String)vecRow.elementAt(12));
					obj.setWFAdmin((String)vecRow.elementAt(13));
					// A null WFReaders becomes an empty string; otherwise the value is trimmed.
					obj.setWFReaders(vecRow.elementAt(14)==null?"":((String)vecRow.elementAt(14)).trim());
					// Author and last user are always converted to names through OrgClass on the
					// shared connection, whatever the userid2username setting. The last user's
					// name is stored through setUserID. Each row adds two lookups, so cost grows
					// with page size.
					obj.setAuthor(orgclass.getUserNameByUserID((String)vecRow.elementAt(15),cn));
					obj.setUserID(orgclass.getUserNameByUserID((String)vecRow.elementAt(16),cn)); //设置最后操作人
					obj.setAppSign((String)vecRow.elementAt(17));
					obj.setSPStatus((String)vecRow.elementAt(18));
					obj.setTip(AllReadersList);
					obj.setFormdata((String)vecRow.elementAt(21));
					obj.setExv10((String)vecRow.elementAt(22));
					obj.setExv19((String)vecRow.elementAt(23));
					obj.setExv32((String)vecRow.elementAt(24));
					obj.setExv50((String)vecRow.elementAt(25));
					obj.setExv100((String)vecRow.elementAt(26));
					obj.setSysid((String)vecRow.elementAt(27));
					obj.setWfUrl((String)vecRow.elementAt(28));

					// The effective range, including any defaulted toRow, is copied onto each row
					// so callers can tell which page they got.
					obj.setFromRow(fromRow);
					obj.setToRow(toRow);

				resultVec.addElement(obj);
			}
		} catch (Exception e) {
			WfLog.runtimeException(this,"getWFStatusEndWorkList",e);
		} finally{
			if(cn!=null && bClose){
				//返回一个连接对象
				try {
					db.freeConnection(cn);
				} catch (Exception e) {
					WfLog.log(4,"释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog.log(0,"执行操作：已办结文件视图getWFStatusEndWorkList(),返回记录数："+resultVec.size()+",用时:"+(System.currentTimeMillis()-dst)+"毫秒");
		return resultVec;
	}

	/**
	 * 取得用户工作列表
	 */
	public Vector getUserWorkList(EVO vo){
		// A general query over wf_worklist. Its only fixed condition is the draft/processed test,
		// so WFStatus is not limited unless the caller sets it.
		long dst=System.currentTimeMillis();
		String AppID=vo.getAppID();
		String WFStatus=vo.getWFStatus();
		String NodeStatus=vo.getNodeStatus();
		String CurrentUserID=vo.getCurrentUserID();
		String bDraft=vo.getIsDraft(); //草稿标志
		String formid=vo.getFormid();
		WfLog.log(0,"取得用户工作列表getUserWorkList(),InstanceID:"+vo.getInstanceID()+";CurrentUserID:"+CurrentUserID+";AppID:"+AppID+";WFStatus:"+WFStatus+";NodeStatus:"+NodeStatus+";fromRow:"+vo.getFromRow()+";toRow:"+vo.getToRow());
		Vector resultVec = new Vector();

		DbControl db=DbControl.getInstance();
		Connection cn=null;
		boolean bClose=true;//是否需要关闭连接
		EVO obj = null;
		try {
			//获取连接池中的一个连接对象
			if(vo.getConnection()!=null){
				cn = vo.getConnection();
				bClose=false;
			}else{
				cn = db.getConnection();
			}

			//查询条件语句
			String whereStr="(bDraft='0' or IsProcessed='1')";
			//InstanceID
			if(vo.getInstanceID()!=null && !vo.getInstanceID().equals("") && !vo.getInstanceID().equals("null")){
				whereStr+=" and InstanceID='"+esc(vo.getInstanceID())+"'";
			}
			if(vo.getNodeSign()!=null && !vo.getNodeSign().equals("")){
				whereStr+=" and NodeSign='"+esc(vo.getNodeSign())+"'";
			}else if(vo.getNodeID()!=null && !vo.getNodeID().equals("")){
				String NodeID=vo.getNodeID();
				if(NodeID.indexOf("_")!=-1) NodeID=NodeID.substring(NodeID.indexOf("_")+1,NodeID.length());
				if(dbtype.equals("oracle")){
					whereStr+=" and substr(NodeID,-"+NodeID.length()+")='"+esc(NodeID)+"'";
				}else if(dbtype.equals("derby")){
					whereStr+=" and NodeID like '%"+esc(NodeID)+"'";
				}else{
					whereStr+=" and right(NodeID,"+NodeID.length()+")='"+esc(NodeID)+"'";
				}
			}

			if(vo.getWFSign()!=null && !vo.getWFSign().equals("")){
				whereStr+=" and WFSign='"+esc(vo.getWFSign())+"'";
			}
			if(AppID!=null && !AppID.equals("") && !AppID.equals("null")){
				whereStr+=" and WFAppID='"+esc(AppID)+"'";
			}
			if(formid!=null && !formid.equals("") && !formid.equals("null")){
				whereStr+=" and WFNodeFormID='"+esc(formid)+"'";
			}
			// WFStatus and NodeStatus are matched exactly when given. The text "null" is ignored,
			// as for the other filters here.
			if(WFStatus!=null && !WFStatus.equals("") && !WFStatus.equals("null")){
				whereStr+=" and WFStatus='"+esc(WFStatus)+"'";
			}
			if(NodeStatus!=null && !NodeStatus.equals("") && !NodeStatus.equals("null")){
				whereStr+=" and NodeStatus='"+esc(NodeStatus)+"'";
			}
			if(bDraft!=null && !bDraft.equals("") && !bDraft.equals("null")){
				whereStr+=" and bDraft='"+esc(bDraft)+"'";
			}
			//单位编号
			if(vo.getOrgid()!=null && vo.getOrgid().length()>0){
				whereStr+=" and orgid='"+esc(vo.getOrgid())+"'";
			}
			//附加SQL
			if(vo.getTip()!=null && vo.getTip().length()>0){
				String tip=vo.getTip().trim();
				if(tip.toLowerCase().startsWith("and ")){
					tip=" "+tip;
				}else{
					tip=" and "+tip;
				}
				whereStr+=tip;
			}
			//系统编号
			if(vo.getSysid()!=null && !vo.getSysid().equals("")){
				whereStr+=" and sysid='"+esc(vo.getSysid())+"'";
			}

			// CurrentUserID only appears in the log of this method; rows are not restricted to the
			// user.
			int fromRow=vo.getFromRow();
			int toRow=vo.getToRow();
			if(toRow<=fromRow) toRow=fromRow+19;
			String SqlStr = PageCtrl.getPageCtrlSql("wf_worklist",selFields, whereStr, WfPropertyManager.getInstance().worklistorderby, fromRow, toRow);
			Vector vecData = db.performQuery(SqlStr,cn);
			resultVec=this.setEVO(vecData,cn);
		} catch (Exception e) {
			WfLog.runtimeException(this,"getUserWorkList",e);
		} finally{
			if(cn!=null && bClose){
				//返回一个连接对象
				try {
					db.freeConnection(cn);
				} catch (Exception e) {
					WfLog.log(4,"释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog.log(0,"执行操作：取得用户工作列表getUserWorkList(),返回记录数："+resultVec.size()+",用时:"+(System.currentTimeMillis()-dst)+"毫秒");
		return resultVec;
	}

	/**
	 * 取得用户发起的工作列表
	 */
	public Vector getUserStartupWorkList(EVO vo){
		// Lists active instances whose author equals the current user exactly.
		long dst=System.currentTimeMillis();
		String AppID=vo.getAppID();
		String CurrentUserID=vo.getCurrentUserID();
		WfLog.log(0,"取得用户发起的工作列表getUserStartupWorkList(),AppID:"+AppID+";CurrentUserID:"+CurrentUserID+";fromRow:"+vo.getFromRow()+";toRow:"+vo.getToRow());
		Vector resultVec = new Vector();
		// With no user id, the method returns the empty Vector before any connection is taken, so
		// nothing needs freeing.
		if (CurrentUserID == null || CurrentUserID.length() == 0) {
			return resultVec;
		}
		
		DbControl db=DbControl.getInstance();
		Connection cn=null;
		boolean bClose=true;//是否需要关闭连接
		EVO obj = null;
		try {
			//获取连接池中的一个连接对象
			if(vo.getConnection()!=null){
				cn = vo.getConnection();
				bClose=false;
			}else{
				cn = db.getConnection();
			}

			//查询条件语句
			String whereStr="(bDraft='0' or IsProcessed='1') and (wfstatus='0' or wfstatus='5')";
			if(vo.getInstanceID()!=null && !vo.getInstanceID().equals("")){
				whereStr+=" and InstanceID='"+esc(vo.getInstanceID())+"'";
			}
			if(vo.getNodeSign()!=null && !vo.getNodeSign().equals("")){
				whereStr+=" and NodeSign='"+esc(vo.getNodeSign())+"'";
			}else if(vo.getNodeID()!=null && !vo.getNodeID().equals("")){
				String NodeID=vo.getNodeID();
				if(NodeID.indexOf("_")!=-1) NodeID=NodeID.substring(NodeID.indexOf("_")+1,NodeID.length());
				if(dbtype.equals("oracle")){
					whereStr+=" and substr(NodeID,-"+NodeID.length()+")='"+esc(NodeID)+"'";
				}else if(dbtype.equals("derby")){
					whereStr+=" and NodeID like '%"+esc(NodeID)+"'";
				}else{
					whereStr+=" and right(NodeID,"+NodeID.length()+")='"+esc(NodeID)+"'";
				}
			}
			if(vo.getWFSign()!=null && !vo.getWFSign().equals("")){
				whereStr+=" and WFSign='"+esc(vo.getWFSign())+"'";
			}
			if(AppID!=null && AppID.length() >0){
				whereStr+=" and WFAppID='"+esc(AppID)+"'"; //根据应用编号
			}
			String bDraft=vo.getIsDraft(); //草稿标志
			if(bDraft!=null && !bDraft.equals("") && !bDraft.equals("null")){
				whereStr+=" and bDraft='"+esc(bDraft)+"'";
			}
			// The author filter is an exact match, not a LIKE against a list as in the other user
			// filters.
			whereStr+=" and author='"+esc(CurrentUserID)+"'";
			if(vo.getNodeStatus()!=null && !vo.getNodeStatus().equals("")){
				whereStr+=" and NodeStatus='"+esc(vo.getNodeStatus())+"'";
			}
			if(vo.getFormid()!=null && !vo.getFormid().equals("")){
				whereStr+=" and WFNodeFormID='"+esc(vo.getFormid())+"'";
			}
			//单位编号
			if(vo.getOrgid()!=null && vo.getOrgid().length()>0){
				whereStr+=" and orgid='"+esc(vo.getOrgid())+"'";
			}
			//附加SQL
			if(vo.getTip()!=null && vo.getTip().length()>0){
				String tip=vo.getTip().trim();
				if(tip.toLowerCase().startsWith("and ")){
					tip=" "+tip;
				}else{
					tip=" and "+tip;
				}
				whereStr+=tip;
			}
			//系统编号
			if(vo.getSysid()!=null && !vo.getSysid().equals("")){
				whereStr+=" and sysid='"+esc(vo.getSysid())+"'";
			}
			int fromRow=vo.getFromRow();
			int toRow=vo.getToRow();
			if(toRow<=fromRow) toRow=fromRow+19;
			
			String SqlStr = PageCtrl.getPageCtrlSql("wf_worklist",selFields, whereStr, WfPropertyManager.getInstance().worklistorderby, fromRow, toRow);
			Vector vecData = db.performQuery(SqlStr,cn);
			resultVec=this.setEVO(vecData,cn);
		} catch (Exception e) {
			WfLog.runtimeException(this,"getUserStartupWorkList",e);
		} finally{
			if(cn!=null && bClose){
				//返回一个连接对象
				try {
					db.freeConnection(cn);
				} catch (Exception e) {
					WfLog.log(4,"释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog.log(0,"执行操作：取得用户发起工作列表getUserStartupWorkList(),返回记录数："+resultVec.size()+",用时:"+(System.currentTimeMillis()-dst)+"毫秒");
		return resultVec;
	}
	
	/**
	 * 取得任务池工作列表
	 */
	public Vector getTaskPoolWorkList(EVO vo){
		// Lists tasks held by a task pool, where the pool id arrives in the AppID field of the
		// EVO.
		long dst=System.currentTimeMillis();
		String AppID=vo.getAppID();//任务池用户id
		String CurrentUserID=vo.getCurrentUserID();
		String bDraft=vo.getIsDraft(); //草稿标志
		WfLog.log(0,"获取指定任务池下的任务列表getTaskPoolWorkList(),任务池ID:"+AppID+";CurrentUserID:"+CurrentUserID+";fromRow:"+vo.getFromRow()+";toRow:"+vo.getToRow());
		Vector resultVec = new Vector();

		DbControl db=DbControl.getInstance();
		Connection cn=null;
		boolean bClose=true;//是否需要关闭连接
		EVO obj = null;
		try {
			//获取连接池中的一个连接对象
			if(vo.getConnection()!=null){
				cn = vo.getConnection();
				bClose=false;
			}else{
				cn = db.getConnection();
			}

			//查询条件语句
			String whereStr="CurrentNodeUser='T."+esc(AppID)+";' and (wfstatus='0' or wfstatus='5')";
			if(vo.getNodeSign()!=null && !vo.getNodeSign().equals("")){
				whereStr+=" and NodeSign='"+esc(vo.getNodeSign())+"'";
			}
			if(vo.getWFSign()!=null && !vo.getWFSign().equals("")){
				whereStr+=" and WFSign='"+esc(vo.getWFSign())+"'";
			}
			if(vo.getNodeStatus()!=null && !vo.getNodeStatus().equals("")){
				whereStr+=" and NodeStatus='"+esc(vo.getNodeStatus())+"'";
			}else{
				whereStr+=" and (NodeStatus='0' or NodeStatus='1' or NodeStatus='4' or NodeStatus='5')";
			}
			if(vo.getFormid()!=null && !vo.getFormid().equals("")){
				whereStr+=" and WFNodeFormID='"+esc(vo.getFormid())+"'";
			}
			//附加SQL
			if(vo.getTip()!=null && vo.getTip().length()>0){
				String tip=vo.getTip().trim();
				if(tip.toLowerCase().startsWith("and ")){
					tip=" "+tip;
				}else{
					tip=" and "+tip;
				}
				whereStr+=tip;
			}
			//系统编号
			if(vo.getSysid()!=null && !vo.getSysid().equals("")){
				whereStr+=" and sysid='"+esc(vo.getSysid())+"'";
			}

			int fromRow=vo.getFromRow();
			int toRow=vo.getToRow();
			if(toRow<=fromRow) toRow=fromRow+19;
			String SqlStr = PageCtrl.getPageCtrlSql("wf_worklist",selFields, whereStr, WfPropertyManager.getInstance().worklistorderby, fromRow, toRow);
			Vector vecData = db.performQuery(SqlStr, cn);
			resultVec=this.setEVO(vecData,cn);
		} catch (Exception e) {
			WfLog.runtimeException(this,"getTaskPoolWorkList",e);
		} finally{
			if(cn!=null && bClose){
				//返回一个连接对象
				try {
					db.freeConnection(cn);
				} catch (Exception e) {
					WfLog.log(4,"释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog.log(0,"执行操作：获取指定任务池下的任务列表getTaskPoolWorkList(),返回记录数："+resultVec.size()+",用时:"+(System.currentTimeMillis()-dst)+"毫秒");
		return resultVec;
	}
	
	/**
	 * 取得用户全部待签收列表（本类的待签收列表不限定文档列表ID时即为全部）
	 */
	public Vector getUserAllSignInWorkList(EVO vo){
		// The "all" variant is the same query, because that method applies no extra list-id limit.
		return getUserSignInWorkList(vo);
	}

	/**
	 * 取得用户全部待办列表
	 */
	public Vector getUserAllTodoWorkList(EVO vo){
		return getUserTodoWorkList(vo);
	}

	/**
	 * 取得用户全部已办列表
	 */
	public Vector getUserAllDoneWorkList(EVO vo){
		// Same delegation: the full done list is the regular done query.
		return getUserDoneWorkList(vo);
	}

	/**
	 * 取得用户全部有权限的文件列表
	 */
	public Vector getUserAllAvailableWorkList(EVO vo){
		// Same delegation: the full readable list is the regular readable query.
		return getUserAvailableWorkList(vo);
	}

	/**
	 * 人员待办任务统计：按流程统计当前用户的待办数
	 * @return List 每项为HashMap：wfname、wfsign、wfnum
	 */
	public List StatUserTodo(EVO vo){
		long dst=System.currentTimeMillis();
		List al=new ArrayList();
		String CurrentUserID=vo.getCurrentUserID();
		WfLog.log(0,"个人待办任务统计StatUserTodo(),CurrentUserID:"+CurrentUserID);
		Vector params=new Vector();
		// The LIKE pattern is built in Java and bound to the first "?". For user "u2" the bound
		// value is "%u2;%".
		String SqlStr="select wfname,wfsign,count(*) from wf_worklist where (WFStatus='0' or WFStatus='5') and (bDraft='0' or IsProcessed='1') and CurrentNodeUser like ?";
		params.addElement("%"+CurrentUserID+";%");
		//系统编号
		if(vo.getSysid()!=null && !vo.getSysid().equals("")){
			// The sysid placeholder is appended after the LIKE one, and its value is added to
			// params in the same order. The two must stay aligned, or the wrong values are bound.
			SqlStr+=" and sysid=?";
			params.addElement(vo.getSysid());
		}
		// GROUP BY must come after every WHERE condition, so optional filters have to be added
		// before this line.
		SqlStr+=" group by wfname,wfsign";
		DbControl db=DbControl.getInstance();
		Connection cn=null;
		boolean bClose=true;//是否需要关闭连接
		try{
			if(vo.getConnection()!=null){
				cn=vo.getConnection();
				bClose=false;
			}else{
				cn=db.getConnection();
			}
			// params.toArray() supplies the bind values in the order they were added.
			Vector vecData=db.performQueryPS(SqlStr,params.toArray(),cn);
			for(int i=0;i<vecData.size();i++){
				Vector vecRow=(Vector)vecData.elementAt(i);
				// Each group becomes one map with the keys wfname, wfsign and wfnum, where wfnum
				// holds the count column. On failure the list is returned empty or partly filled.
				HashMap hm=new HashMap();
				hm.put("wfname",(String)vecRow.elementAt(0));
				hm.put("wfsign",(String)vecRow.elementAt(1));
				hm.put("wfnum",(String)vecRow.elementAt(2));
				al.add(hm);
			}
		}catch(Exception e){
			WfLog.runtimeException(this,"StatUserTodo",e);
		}finally{
			// As in the list methods, only a connection borrowed here is freed.
			if(cn!=null && bClose){
				try {
					db.freeConnection(cn);
				} catch (Exception e) {
					WfLog.log(4,"释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog.log(0,"执行操作：个人待办任务统计StatUserTodo(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
		return al;
	}

	//转义SQL字符串常量中的引号
	private String esc(String s){
		if(s==null) return null;
		// Any dbtype containing "mysql" also doubles backslashes, so a\b' becomes a\\b''. On other
		// databases only the quotes are doubled, giving a\b''.
		if(dbtype.indexOf("mysql")!=-1) s=s.replace("\\","\\\\");
		return s.replace("'","''");
	}

	//设置EVO的属性值
	private Vector setEVO(Vector vecData,Connection cn){
		Vector resultVec = new Vector();
		// The singleton is fetched once for the whole page and is used only when user ids are
		// converted to names.
		OrgClass orgclass = OrgClass.getInstance();
		for (int i = 0; i < vecData.size(); i++) {
			Vector vecRow = (Vector) vecData.elementAt(i);
			EVO obj = new EVO();

					// Positions follow selFields: 20 is orgid and 27 is sysid.
					String orgid=((String)vecRow.elementAt(20));
					String sysid=((String)vecRow.elementAt(27));

					obj.setInstanceID((String)vecRow.elementAt(0));
					obj.setBizseqno((String)vecRow.elementAt(1));
					obj.setWFStatus((String)vecRow.elementAt(4));
					obj.setWFID((String)vecRow.elementAt(5));
					// Display fields that are null become "-", so views never show an empty name.
					obj.setWFName((String)vecRow.elementAt(6)==null?"-":(String)vecRow.elementAt(6));
					
					obj.setWFSign((String)vecRow.elementAt(7));
					obj.setJobName((String)vecRow.elementAt(8)==null?"-":(String)vecRow.elementAt(8));
					obj.setWFStartTime((String)vecRow.elementAt(9));
					obj.setWFPlanEndTime((String)vecRow.elementAt(10));
					obj.setAppID((String)vecRow.elementAt(11));
					obj.setAppName((String)vecRow.elementAt(12)==null?"-":(String)vecRow.elementAt(12));
					obj.setWFAdmin((String)vecRow.elementAt(13));
					obj.setWFReaders(vecRow.elementAt(14)==null?"":((String)vecRow.elementAt(14)).trim());
					// Index 15 is the bDraft column, stored as the draft flag.
					obj.setIsDraft((String)vecRow.elementAt(15));
					obj.setAppSign((String)vecRow.elementAt(17));
					obj.setSPStatus((String)vecRow.elementAt(18));
					obj.setDepid((String)vecRow.elementAt(19));
					obj.setOrgid(orgid);
					obj.setFormdata((String)vecRow.elementAt(21));
					obj.setExv10((String)vecRow.elementAt(22));
					obj.setExv19((String)vecRow.elementAt(23));
					obj.setExv32((String)vecRow.elementAt(24));
					obj.setExv50((String)vecRow.elementAt(25));
					obj.setExv100((String)vecRow.elementAt(26));
					obj.setSysid(sysid);

					obj.setPreNodeID((String)vecRow.elementAt(28));
					obj.setPreNodeName((String)vecRow.elementAt(29)==null?"-":(String)vecRow.elementAt(29));
					obj.setNodeID((String)vecRow.elementAt(30));
					obj.setNodeName((String)vecRow.elementAt(31)==null?"-":(String)vecRow.elementAt(31));
					obj.setNodeSign((String)vecRow.elementAt(32));
					obj.setNodeStatus((String)vecRow.elementAt(33));
					obj.setFormid((String)vecRow.elementAt(34));
					obj.setFormflow((String)vecRow.elementAt(35));
					obj.setNodeStartTime((String)vecRow.elementAt(36)==null?"-":(String)vecRow.elementAt(36));
					// A null accept time becomes an empty string rather than "-", and other values
					// are trimmed.
					obj.setNodeAcceptTime(vecRow.elementAt(37)==null?"":((String)vecRow.elementAt(37)).trim());
					obj.setNodePlanEndTime((String)vecRow.elementAt(38)==null?"-":(String)vecRow.elementAt(38));
					
					// Index 41 is originalusers: trimmed, or an empty string when null.
					obj.setOriginalUser(vecRow.elementAt(41)==null?"":((String)vecRow.elementAt(41)).trim());
					// Index 43 is AllProcessor. Null becomes "-"; otherwise the value is trimmed.
					obj.setAllProcessor((String)vecRow.elementAt(43)==null?"-":((String)vecRow.elementAt(43)).trim());
					// The readers list (index 44) is carried in the EVO's tip field, and
					// AnnounceUser (45) in its UserID field.
					obj.setTip((String)vecRow.elementAt(44)==null?"-":((String)vecRow.elementAt(44)).trim());
					obj.setUserID((String)vecRow.elementAt(45)==null?"-":((String)vecRow.elementAt(45)).trim());
					// Index 46 is IsProcessed and 48 is IsNextNodeModi, both copied as-is.
					obj.setIsProcessed((String)vecRow.elementAt(46));
					obj.setIsNextNodeModi((String)vecRow.elementAt(48));
                    
                    // Indexes 49 and 50 are the last two selFields columns, the workflow and node
                    // URLs.
                    obj.setWfUrl((String)vecRow.elementAt(49));
                    obj.setNodeUrl((String)vecRow.elementAt(50));

					// When userid2username is set, author, both current-node user lists and the
					// previous processors are replaced by names from OrgClass on the caller's
					// connection. That is four lookups per row.
					if(WfPropertyManager.getInstance().userid2username){ //userid to username
						obj.setAuthor(orgclass.getUserNameByUserID((String)vecRow.elementAt(16),cn)); //author
						obj.setCurrentNodeUsers(orgclass.getUserNameByUserID((String)vecRow.elementAt(39),cn));
						obj.setCurrentNodeUser(orgclass.getUserNameByUserID((String)vecRow.elementAt(40),cn));
						obj.setPreUser(orgclass.getUserNameByUserID((String)vecRow.elementAt(42),cn));
					}else{
						obj.setAuthor((String)vecRow.elementAt(16));
						// Without conversion, the raw ids are kept. The two current-node lists
						// become trimmed strings with null as "", while author and previous
						// processors are copied unchanged, so they may be null.
						obj.setCurrentNodeUsers(vecRow.elementAt(39)==null?"":((String)vecRow.elementAt(39)).trim());
						obj.setCurrentNodeUser((vecRow.elementAt(40)==null?"":(String)vecRow.elementAt(40)).trim());
						obj.setPreUser((String)vecRow.elementAt(42));
					}

			// Rows are appended in result order, so the order from the paged SQL is kept.
			resultVec.addElement(obj);
		}
		return resultVec;
	}
}
