/*
 * Manages task pools kept in wf_taskpool and their user and role assignments in
 * wf_taskpool_config, all through DbControl. Most methods take a pooled connection and free it in
 * finally, but getTaskPool and getTaskPoolName run on the caller's connection and leave it open.
 * Writes commit only when WfPropertyManager's autocommit flag is false, and in that case a failure
 * rolls back. Every method catches Exception and prints it, so callers see null, empty results or
 * "" rather than an exception. The to-do counts join pools to WF_WORKLIST, where a pool shows up
 * as the current node user "T.<tpid>;".
 */
package com.obmerex.echain.ext;

import com.obmerex.echain.db.DbControl;
import com.obmerex.echain.log.WfLog;
import com.obmerex.echain.org.OrgFactory;
import com.obmerex.echain.org.OrgIF;
import com.obmerex.echain.org.model.RoleModel;
import com.obmerex.echain.org.model.UserModel;
import com.obmerex.echain.util.Field;
import com.obmerex.echain.util.StringUtils;
import com.obmerex.echain.util.WfPropertyManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class TaskPool {

	/**
	 * 转义SQL字符串常量中的单引号
	 */
	private static String escapeSql(String value) {
		if (value == null) {
			return null;
		}
		// Doubling each quote keeps the value inside one SQL string literal, e.g. O'Brien becomes
		// O''Brien; null passes through unchanged.
		return value.replace("'", "''");
	}

	/**
	 * 将逗号分隔的编码列表转换为SQL IN子句中的字符串常量列表
	 */
	private static String toInList(String codes) {
		// Example: "a, 'b''c',d" splits into three items, the second is trimmed, stripped of its
		// outer quotes and un-doubled to b'c, then re-escaped, giving 'a','b''c','d'.
		String[] items = codes.split(",");
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < items.length; i++) {
			String item = items[i].trim();
			// Items already written as quoted literals are unwrapped first so they are not quoted
			// twice; a lone quote has length 1 and is escaped as data instead.
			if (item.length() >= 2 && item.startsWith("'") && item.endsWith("'")) {
				item = item.substring(1, item.length() - 1).replace("''", "'");
			}
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append("'").append(escapeSql(item)).append("'");
		}
		return sb.toString();
	}

	/**
	 * 查询任务池
	 * 
	 * @param sysid
	 *            系统ID
	 * @return Vector
	 */
	public Vector query(String sysid) {
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		Vector vecData = null;
		try {
			cn = db.getConnection();
			String sqlstr = "select tpid,tpname,tpdsc from wf_taskpool";
			if (sysid != null && sysid.length() > 0) {
				// With no sysid the pools of every system are returned; each row holds tpid,
				// tpname, tpdsc.
				sqlstr = sqlstr + " where sysid='" + escapeSql(sysid) + "'";
			}
			vecData = db.performQuery(sqlstr, cn);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cn != null) {
				try {
					db.freeConnection(cn);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// Stays null if the connection or query failed, which queryTaskPoolWithTodo checks for.
		return vecData;
	}

	/**
	 * 查询用户的任务池
	 * 
	 * @param sysid
	 * 			String
	 * @param userid
	 * 			用户ID
	 * @return Vector
	 */
	public Vector queryByUser(String sysid,String userid) {
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		Vector vecData = null;
		try {
			cn = db.getConnection();
			// Only user-type assignments (related_type 'U') whose code equals userid are joined;
			// no distinct, so one row per matching config row.
			String sqlstr = "select a.tpid,a.tpname,a.tpdsc from wf_taskpool a,wf_taskpool_config b where a.tpid=b.tpid and b.related_type='U' and b.related_code ='"+escapeSql(userid)+"'";
			if (sysid != null && sysid.length() > 0) {
				sqlstr = sqlstr + " and a.sysid='" + escapeSql(sysid) + "'";
			}
			vecData = db.performQuery(sqlstr, cn);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cn != null) {
				try {
					db.freeConnection(cn);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return vecData;
	}
	
	/**
	 * 查询角色的任务池
	 * 
	 * @param sysid
	 * 			String
	 * @param roleList
	 * 			用户具备的角色列表
	 * @return Vector
	 */
	public Vector queryByRole(String sysid,List roleList) {
		// The early return guarantees ins below has at least one entry, so trimming its last
		// character is safe.
		if(roleList==null||roleList.isEmpty()){
			return new Vector();
		}
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		Vector vecData = null;
		try {
			cn = db.getConnection();
			String ins = "";
			for(int i=0;i<roleList.size();i++){
				RoleModel rm = (RoleModel)roleList.get(i);
				ins = ins + "'" + escapeSql(rm.getRoleid()) + "',";
			}
			// Drops the trailing comma, e.g. roles r1 and r2 give "'r1','r2',", which becomes
			// "'r1','r2'".
			ins = ins.substring(0,ins.length()-1);
			// distinct collapses a pool reached through several of the user's roles into one row.
			String sqlstr = "select distinct a.tpid,a.tpname,a.tpdsc from wf_taskpool a,wf_taskpool_config b where a.tpid=b.tpid and b.related_type='R' and b.related_code in ("+ins+")";
			if (sysid != null && sysid.length() > 0) {
				sqlstr = sqlstr + " and a.sysid='" + escapeSql(sysid) + "'";
			}
			vecData = db.performQuery(sqlstr, cn);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cn != null) {
				try {
					db.freeConnection(cn);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return vecData;
	}
	
	/**
	 * 查询任务池
	 * 
	 * @param sysid
	 *            系统ID
	 * @param cn
	 * 			数据库连接
	 * @return Map key=>tpid,value=>tpname
	 */
	public Map getTaskPool(String sysid,Connection cn) {
		DbControl db = DbControl.getInstance();
		Map hm=new HashMap();
		try {
			String sqlstr = "select tpid,tpname from wf_taskpool";
			if (sysid != null && sysid.length() > 0) {
				sqlstr = sqlstr + " where sysid='" + escapeSql(sysid) + "'";
			}
			Vector vecData = db.performQuery(sqlstr, cn);
			if(vecData!=null && vecData.size()>0){
				for(int i=0;i<vecData.size();i++){
					Vector vecRow = (Vector)vecData.elementAt(i);
					// Column 0 is tpid and column 1 tpname; a repeated tpid would overwrite the
					// earlier name.
					hm.put((String)vecRow.elementAt(0), (String)vecRow.elementAt(1));
				}
				return hm;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hm;
	}
	
	/**
	 * 查询任务池名字
	 * 
	 * @param tpid
	 *            任务池ID
	 * @param cn
	 * 			数据库连接
	 * @return String
	 */
	public String getTaskPoolName(String tpid,Connection cn) {
		if (tpid == null || tpid.equals("")) {
			// An empty id yields this message text rather than "", so callers can't treat the
			// result as a real name.
			return "无效的项目池ID";
		}
		DbControl db = DbControl.getInstance();
		String tpname = "";
		try {
			String sqlstr = "select tpname from wf_taskpool where tpid='" + escapeSql(tpid) + "'";
			Vector vecData = db.performQuery(sqlstr, cn);
			if(vecData!=null && vecData.size()>0){
				Vector vecRow = (Vector)vecData.elementAt(0);
				// Only the first matching row is read; no match leaves tpname as "".
				tpname = (String)vecRow.elementAt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return tpname;
	}
	
	/**
	 * 查询任务池用户
	 * 
	 * @param orgid
	 * 			机构ID
	 * @param tpid
	 *			任务池ID
	 * @return Map 任务池用户
	 */
	public Map queryUser(String orgid, String tpid) {
		Map hm = new HashMap();
		if (tpid==null || tpid.equals("")) {
			return hm;
		}
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			cn = db.getConnection();
			String sqlstr = "select related_code from wf_taskpool_config where related_type = 'U' and tpid=?";
			// Unlike the other queries, the pool id is bound as a parameter rather than inlined.
			stmt = cn.prepareStatement(sqlstr);
			stmt.setString(1, tpid);
			rs = stmt.executeQuery();
			OrgIF org = OrgFactory.getInstance().getOrgClass();
			while(rs.next()){
				// Each related code is resolved through the organisation model on the same
				// connection; codes with no user model are skipped, and the map is keyed by userid
				// so duplicates collapse.
				UserModel um = org.getUserModel(orgid, rs.getString(1), cn);
				if(um!=null){
					hm.put(um.getUserid(), um.getUsername());
				}
			}		
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Result set, statement and connection are released in that order, each independently,
			// so one failing close doesn't stop the rest.
			if(rs!=null){
				try{
					rs.close();
				}catch(Exception e){
				}
			}
			if(stmt!=null){
				try{
					stmt.close();
				}catch(Exception e){
				}
			}
			if (cn != null) {
				try {
					db.freeConnection(cn);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return hm;
	}
	
	public List queryRole(String orgid, String tpid) {
		List al = new ArrayList();
		if (tpid==null || tpid.equals("")) {
			return new ArrayList();
		}
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			cn = db.getConnection();
			String sqlstr = "select related_code from wf_taskpool_config where related_type = 'R' and tpid=?";
			stmt = cn.prepareStatement(sqlstr);
			stmt.setString(1, tpid);
			rs = stmt.executeQuery();
			OrgFactory.getInstance().getOrgClass();
			while(rs.next()){
				// Raw role codes are returned as stored, without being resolved to RoleModel
				// objects.
				al.add(rs.getString(1));
			}		
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(rs!=null){
				try{
					rs.close();
				}catch(Exception e){
				}
			}
			if(stmt!=null){
				try{
					stmt.close();
				}catch(Exception e){
				}
			}
			if (cn != null) {
				try {
					db.freeConnection(cn);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return al;
	}

	/**
	 * 添加一个任务池
	 * 
	 * @param vecFields
	 * 			必须包括主键
	 */
	public void add(Vector vecFields){
		if(vecFields==null || vecFields.isEmpty()){
			return;
		}
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		try {
			cn = db.getConnection();
			// vecFields must describe the full row, key included, because it is handed straight to
			// doInsert.
			db.doInsert("wf_taskpool", vecFields, cn);
			// With autocommit off nothing is persisted until this commit; with it on the insert is
			// already final.
			if(!WfPropertyManager.getInstance().autocommit)cn.commit();

		} catch (Exception e) {
			try{	                            	
				if(!WfPropertyManager.getInstance().autocommit){      
					WfLog.log(4, "处理过程异常，开始执行回滚");
					// Only in manual-commit mode is there anything to undo; the outer exception is
					// still printed afterwards.
					cn.rollback();
				}
			}catch(Exception ee){
				WfLog.log(4, "回滚失败,错误信息如下：");
				ee.printStackTrace();
			}
			e.printStackTrace();
		} finally {
			if (cn != null) {
				try {
					db.freeConnection(cn);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
	}
	
	/**
	 * 获取任务池详细信息
	 * 
	 * @param tpid
	 * 			任务池标识
	 * @return Vector
	 */
	public Vector detail(String tpid){
		Vector vect = new Vector();
		if (tpid == null || tpid.length() == 0) {
			return vect;
		}
		
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		try {
			cn = db.getConnection();
			vect = db.performQuery("select tpid,tpname,tpdsc,sysid from wf_taskpool where tpid='" + escapeSql(tpid) + "'", cn);
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cn != null) {
				try {
					db.freeConnection(cn);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		if(vect==null || vect.size()==0){
			return new Vector();
		}
		// Only the first row is returned, as a flat vector of tpid, tpname, tpdsc, sysid; an empty
		// vector means no such pool or a failed query.
		return (Vector) vect.get(0);
	}
	
	/**
	 * 更新任务池
	 * 
	 * @param vecFields
	 * 			必须包括主键
	 */
	public void update(Vector vecFields) {
		if(vecFields==null || vecFields.isEmpty()){
			return;
		}
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		// The first element must be the Field holding the tpid; it becomes the WHERE key.
		Field field = (Field)vecFields.elementAt(0);
		String tpid = field.getFieldValue();
		// Removing the key from the caller's own vector keeps tpid out of the SET list; the
		// caller's vector is left one element shorter afterwards.
		vecFields.remove(field);
		try {
			cn = db.getConnection();
			db.doUpdate("wf_taskpool", vecFields, "tpid ='"
					+ escapeSql(tpid) + "'", cn);
			if (!WfPropertyManager.getInstance().autocommit)cn.commit();

		} catch (Exception e) {
			try{	                            	
				if(!WfPropertyManager.getInstance().autocommit){      
					WfLog.log(4, "处理过程异常，开始执行回滚");
					cn.rollback();
				}
			}catch(Exception ee){
				WfLog.log(4, "回滚失败,错误信息如下：");
				ee.printStackTrace();
			}
			e.printStackTrace();
		} finally {
			if (cn != null) {
				try {
					db.freeConnection(cn);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 删除任务池
	 * 
	 * @param tpid
	 * 			任务池标识
	 */
	public void del(String tpid){
		if (tpid == null || tpid.equals("")) {
			return;
		}
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		try {
			cn = db.getConnection();
			// Assignment rows are removed before the pool row, and both statements share one
			// connection so the single commit or rollback covers them together.
			db.performSql("delete from wf_taskpool_config where tpid='" + escapeSql(tpid) + "'", cn);
			db.performSql("delete from wf_taskpool where tpid='" + escapeSql(tpid) + "'", cn);
			if(!WfPropertyManager.getInstance().autocommit)cn.commit();

		} catch (Exception e) {
			try{	                            	
				if(!WfPropertyManager.getInstance().autocommit){      
					WfLog.log(4, "处理过程异常，开始执行回滚");
					cn.rollback();
				}
			}catch(Exception ee){
				WfLog.log(4, "回滚失败,错误信息如下：");
				ee.printStackTrace();
			}
			e.printStackTrace();
		}finally{
			if (cn != null) {
				try {
					db.freeConnection(cn);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 设置任务池处理用户
	 * 
	 * @param tpid
	 * 			任务池标识
	 * @param userlist
	 * 			处理用户，多个用户用";"分割
	 */
	public void setUser(String tpid,String userlist) {
		if (tpid == null || tpid.equals("") || userlist == null || userlist.equals("")) {
			return;
		}
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		try {
			cn = db.getConnection();
			// Replaces rather than appends: all existing user assignments for the pool are removed
			// first, while role assignments ('R') are untouched.
			db.performSql("delete from wf_taskpool_config where related_type = 'U' and tpid='" + escapeSql(tpid) + "'", cn);
			String[] ss = StringUtils.split(userlist, ";");
			for(int i=0;i<ss.length;i++){
				// One row per token, e.g. "u1;u2" inserts (tpid,'u1','U') and (tpid,'u2','U').
				db.performSql("insert into wf_taskpool_config (tpid,related_code,related_type) values('" + escapeSql(tpid) + "','" + escapeSql(ss[i]) + "','U')", cn);
			} 
			if(!WfPropertyManager.getInstance().autocommit)cn.commit();

		} catch (Exception e) {
			try{	                            	
				if(!WfPropertyManager.getInstance().autocommit){      
					WfLog.log(4, "处理过程异常，开始执行回滚");
					cn.rollback();
				}
			}catch(Exception ee){
				WfLog.log(4, "回滚失败,错误信息如下：");
				ee.printStackTrace();
			}
			e.printStackTrace();
		}finally{
			if (cn != null) {
				try {
					db.freeConnection(cn);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public Vector queryByParam(String sysid,String tpid,String relatedCode,String relatedType) {
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		Vector vecData = null;
		try {
			cn = db.getConnection();
			// Each non-empty argument below adds one AND filter; with all four empty every
			// pool-to-assignment pair is listed.
			String sqlstr = "select distinct a.tpid,a.tpname,a.tpdsc ,b.related_type,b.related_code from wf_taskpool a,wf_taskpool_config b where a.tpid=b.tpid ";
			if (sysid != null && sysid.length() > 0) {
				sqlstr = sqlstr + " and a.sysid='" + escapeSql(sysid) + "'";
			}
			if (tpid != null && tpid.length() > 0) {
				sqlstr = sqlstr + " and a.tpid='" + escapeSql(tpid) + "'";
			}
			if (relatedType != null && relatedType.length() > 0) {
				sqlstr = sqlstr + " and b.related_type='" + escapeSql(relatedType) + "'";
			}
			if (relatedCode != null && relatedCode.length() > 0) {
				// relatedCode is a comma-separated list, quoted item by item by toInList.
				sqlstr = sqlstr + " and b.related_code in (" + toInList(relatedCode) + ")";
			}
			vecData = db.performQuery(sqlstr, cn);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cn != null) {
				try {
					db.freeConnection(cn);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return vecData;
	}
	
	/**
	 * 查询任务池任务数
	 * 
	 * @param sysid
	 * 			String
	 * @param tpId
	 * 			String
	 * @return Vector
	 */
	public Vector queryTaskPoolWithTodo(String sysid, String tpId) {
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		// Each output row is [tpid, NODEORGID, CURRENTNODEUSER], one per organisation that has
		// matching work items for the pool.
		Vector vecData = new Vector();
		try {
			// The helpers called below open and free their own connections; this one is not passed
			// to them.
			cn = db.getConnection();
			// 如果传入了要统计的任务池ＩＤ
			if (tpId != null) {
				Vector vecTPNum = queryTaskPoolInfoByTPidFromWFTodo(tpId);
				if (vecTPNum.size() > 0) {

					for (int m = 0; m < vecTPNum.size(); m++) {
						Vector vecTemp = (Vector) vecTPNum.elementAt(m);
						Vector vecTp = new Vector();
						vecTp.addElement(tpId);
						// The helper selects CURRENTNODEUSER then NODEORGID, so index 1 is the
						// organisation and index 0 the encoded pool user, swapped here into output
						// order.
						vecTp.addElement(vecTemp.elementAt(1));
						vecTp.addElement(vecTemp.elementAt(0));
						vecData.addElement(vecTp);
					}
				}
			}
			// 如果没有传入要统计的任务池id，则统计所有该系统下面定义的任务池
			else {
				// Without a tpId, every pool of the system, or of all systems for an empty sysid,
				// is counted in turn.
				Vector vecTaskPool = query(sysid);
				if (vecTaskPool == null)
					return null;
				for (int i = 0; i < vecTaskPool.size(); i++) {
					Vector vecRow = (Vector) vecTaskPool.elementAt(i);
					String tpid = (String) vecRow.elementAt(0);
					Vector vecTPNum = queryTaskPoolInfoByTPidFromWFTodo(tpid);
					if (vecTPNum.size() > 0) {

						for (int m = 0; m < vecTPNum.size(); m++) {
							Vector vecTemp = (Vector) vecTPNum.elementAt(m);
							Vector vecTp = new Vector();
							vecTp.addElement(tpid);
							vecTp.addElement(vecTemp.elementAt(1));
							vecTp.addElement(vecTemp.elementAt(0));
							vecData.addElement(vecTp);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cn != null) {
				try {
					db.freeConnection(cn);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return vecData;
	}
	
	/**
	 * 根据任务池ID 从工作列表中查询任务池中的任务，工作列表中的当前处理用户字段存放任务池ID
	 * 
	 * @param tpid
	 * 			String
	 * @return Vector
	 */
	private Vector queryTaskPoolInfoByTPidFromWFTodo(String tpid)
	{
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		Vector vecData = null;
		try {
			cn = db.getConnection();
			if(tpid!=null||tpid.length()>0)
			{
				// Ids are wrapped into the worklist's pool encoding, e.g. P01 becomes "T.P01;"; a
				// value already containing "T." is used as given.
				if(!tpid.contains("T.")){
					tpid = "T." + tpid + ";";
				} 
				// Only work items with status '0' or '5' assigned to this pool are counted,
				// grouped so each organisation appears once.
				String sqlstr = "SELECT " +
								"\tA .CURRENTNODEUSER ," +
								"A .NODEORGID " +
								"FROM " +
								"WF_WORKLIST A " +
								"WHERE" +
								"(A .WFSTATUS = '0'" +
								"OR A .WFSTATUS = '5')" +
								"AND (A .CURRENTNODEUSER =  '"+escapeSql(tpid)+"') " +
								"GROUP BY" +
								"\tA.NODEORGID, A.CURRENTNODEUSER";
				
				vecData = db.performQuery(sqlstr,cn);
			}
		} 
		catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cn != null) {
				try {
					db.freeConnection(cn);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return vecData;
}
	
}
