/*
 * Manages work pools in which each pool is a row in wf_taskpool, its members are rows in
 * wf_taskpool_user, and its tasks live in a table of their own named by the pool id. add builds
 * that table and inserts the pool row, and del drops the table and deletes both kinds of row.
 * createTask inserts task rows and getMyTasks lists unclaimed or claimed ones. taskSignIn,
 * taskSignOff and taskComplete move a task through claiming, releasing and completion around hooks
 * of a policy class that TpPFactory looks up by name. Pool settings from getTPProperties are
 * cached in a static map that every instance shares.
 */
package com.obmerex.echain.ext.taskpool;

import com.obmerex.echain.db.DbControl;
import com.obmerex.echain.log.WfLog;
import com.obmerex.echain.org.OrgFactory;
import com.obmerex.echain.org.OrgIF;
import com.obmerex.echain.org.model.RoleModel;
import com.obmerex.echain.org.model.UserModel;
import com.obmerex.echain.util.DatetimeUtils;
import com.obmerex.echain.util.Field;
import com.obmerex.echain.util.StringUtils;
import com.obmerex.echain.util.UNIDProducer;
import com.obmerex.echain.util.WfPropertyManager;
import com.obmerex.echain.workflow.exception.WFException;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * Holds no instance state, so any instance sees the same cache.
 */
public class TaskPool {
	/**
	 * Maps a pool id to its six wf_taskpool settings, keyed by column name; getTPProperties fills
	 * it on the first successful lookup, and a pool id with no row is not stored, so each lookup
	 * of that id queries again.
	 */
	private static Map<String,Map<String,String>> tpMap = Collections.synchronizedMap(new HashMap<String,Map<String,String>>());
	
	/**
	 * Accepts an identifier that starts with a letter, with an optional second part after one dot;
	 * for example "TP_01" and "APP.TP_01" match, while "1TP" or "TP-1" do not.
	 */
	private static final Pattern TABLE_NAME = Pattern.compile("[A-Za-z][A-Za-z0-9_$#]*(\\.[A-Za-z][A-Za-z0-9_$#]*)?");
	
	/**
	 * Guards every method that puts a pool id or table name straight into SQL text, since a table
	 * name cannot be a bound parameter; null gives false.
	 */
	private static boolean isTableName(String name) {
		return name != null && TABLE_NAME.matcher(name).matches();
	}
	
	/**
	 * Returns one setting of a pool, such as "tptimelimit", or null when the pool has no row, the
	 * query failed, or tpkey is not one of the six cached keys.
	 */
	public String getTPProperties(String tpid,String tpkey){
		Map<String,String> keyMap = null;
		if(tpMap.containsKey(tpid)){
			keyMap = tpMap.get(tpid);
		}else{
			DbControl db = DbControl.getInstance();
			Connection cn = null;
			try {
				cn = db.getConnection();
				// The six columns are read by position, so their order here must match the keys
				// put below.
				Vector vecData = db.performQueryPS("select tpname,tpdepth,tppolicy,tptimelimit,tpoverduetreat,tpdsc from wf_taskpool where tpid=?",new Object[]{tpid},cn);
				if(vecData != null && vecData.size() > 0){
					Vector vecRow = (Vector) vecData.elementAt(0);
					keyMap = new HashMap<String,String>();
					keyMap.put("tpname", (String)vecRow.elementAt(0));
					keyMap.put("tpdepth", (String)vecRow.elementAt(1));
					keyMap.put("tppolicy", (String)vecRow.elementAt(2));
					keyMap.put("tptimelimit", (String)vecRow.elementAt(3));
					keyMap.put("tpoverduetreat", (String)vecRow.elementAt(4));
					keyMap.put("tpdsc", (String)vecRow.elementAt(5));
					// Only a found row is cached; after an exception keyMap stays null and nothing
					// is stored, so the next call retries the query.
					tpMap.put(tpid, keyMap);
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
		}
		if(keyMap == null)
			return null;
		return keyMap.get(tpkey);
	}
	
	/**
	 * @Desc 查询全部项目池信息
	 * @param sysid：业务系统ID
	 * @return Vector：t1=项目池ID，t2=项目池名称
	 */
	public Vector query(String sysid) {
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		Vector vecData = null;
		try {
			cn = db.getConnection();
			String sqlstr = "select tpid,tpname,tpdepth,tppolicy,tptimelimit,tpoverduetreat from wf_taskpool";
			Object[] params = null;
			// A null or empty sysid lists the pools of every system, and params stays null because
			// there is nothing to bind.
			if(sysid != null && sysid.length() > 0) {
				sqlstr += " where sysid=?";
				params = new Object[]{sysid};
			}
			vecData = db.performQueryPS(sqlstr,params,cn);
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
		// Null if opening the connection or running the query threw; otherwise rows of tpid,
		// tpname, tpdepth, tppolicy, tptimelimit and tpoverduetreat.
		return vecData;
	}
	
	/**
	 * @Desc 查询某个用户的项目池信息
	 * @param sysid：业务系统ID
	 * @param userid：用户ID
	 * @return Vector：t1=项目池ID，t2=项目池名称
	 */
	public Vector queryByUser(String sysid,String userid) {
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		Vector vecData = null;
		try {
			cn = db.getConnection();
			String sqlstr = "select a.tpid,a.tpname,a.tpdepth,a.tppolicy,a.tptimelimit,a.tpoverduetreat from wf_taskpool a,wf_taskpool_user b where a.tpid=b.tpid and b.userid=?";
			Object[] params = new Object[]{userid};
			// The array is rebuilt so the bound values follow the placeholders in order: userid
			// first, then sysid.
			if(sysid != null && sysid.length() > 0) {
				sqlstr += " and a.sysid=?";
				params = new Object[]{userid,sysid};
			}
			vecData = db.performQueryPS(sqlstr,params,cn);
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
	 * @Desc 查询某些角色的项目池信息
	 * @param sysid：业务系统ID
	 * @param roleList：角色列表
	 * @return Vector：t1=项目池ID，t2=项目池名称
	 */
	@SuppressWarnings({ "rawtypes" })
	public Vector queryByRole(String sysid,List roleList) {
		// Returns an empty Vector rather than running the query, since "in ()" with no items is
		// not valid SQL.
		if(roleList==null||roleList.isEmpty())
			return new Vector();
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		Vector vecData = null;
		try {
			cn = db.getConnection();
			String ins = "";
			List<Object> params = new ArrayList<Object>();
			// Each role adds one "?," and one bound id, so three roles give "?,?,?,"; the trailing
			// comma is cut below. Each element must be a RoleModel, or the cast throws, the
			// exception is caught and null is returned.
			for(int i=0;i<roleList.size();i++){
				RoleModel rm = (RoleModel) roleList.get(i);
				ins += "?,";
				params.add(rm.getRoleid());
			}
			ins = ins.substring(0,ins.length() - 1);//Oracle中的IN条件最多可以有1000个子项
			String sqlstr = "select a.tpid,a.tpname,a.tpdepth,a.tppolicy,a.tptimelimit,a.tpoverduetreat from wf_taskpool a,wf_taskpool_user b where a.tpid=b.tpid and b.userid in (" + ins + ")";
			if(sysid != null && sysid.length() > 0) {
				sqlstr += " and a.sysid=?";
				// sysid is appended after all role ids so it lines up with the last placeholder.
				params.add(sysid);
			}
			vecData = db.performQueryPS(sqlstr,params.toArray(),cn);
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
	 * Uses the caller's connection and never frees it; returns tpid to tpname, which is empty when
	 * nothing matches or the query throws.
	 */
	@SuppressWarnings("rawtypes")
	public Map getTaskPool(String sysid,Connection cn) {
		DbControl db = DbControl.getInstance();
		Map hm = new HashMap();
		try {
			String sqlstr = "select tpid,tpname from wf_taskpool";
			Object[] params = null;
			if(sysid != null && sysid.length() > 0) {
				sqlstr += " where sysid=?";
				params = new Object[]{sysid};
			}
			Vector vecData = db.performQueryPS(sqlstr,params,cn);
			if (vecData != null && vecData.size() > 0) {
				for(int i=0;i<vecData.size();i++){
					Vector vecRow = (Vector) vecData.elementAt(i);
					hm.put((String)vecRow.elementAt(0),(String)vecRow.elementAt(1));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hm;
	}
	
	public String getTaskPoolName(String tpid,Connection cn) {
		// A null or empty id returns a fixed message text instead of a name, while an id with no
		// row returns "".
		if(tpid==null||tpid.equals("")) return "无效的项目池ID";
		DbControl db = DbControl.getInstance();
		String tpname = "";
		try {
			String sqlstr = "select tpname from wf_taskpool where tpid=?";
			Vector vecData = db.performQueryPS(sqlstr,new Object[]{tpid},cn);
			if (vecData != null && vecData.size() > 0) {
				Vector vecRow = (Vector) vecData.elementAt(0);
				tpname = (String) vecRow.elementAt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tpname;
	}
	
	/**
	 * @Desc 查询某个项目池中的用户
	 * @param orgid：组织机构ID
	 * @param tpid：项目池ID
	 * @return Map：Key=用户ID，Value=用户名称
	 */
	@SuppressWarnings("rawtypes")
	public Map queryUser(String orgid,String tpid) {
		Map hm = new HashMap();
		// A null or empty pool id returns the empty map without touching the database.
		if(tpid==null||tpid.equals("")) return hm;
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		try {
			cn = db.getConnection();
			Vector vecData = db.performQueryPS("select userid from wf_taskpool_user where tpid=?",new Object[]{tpid},cn);
			//获取组织机构类库
			OrgIF org = OrgFactory.getInstance().getOrgClass();
			for (int i = 0; i < vecData.size(); i++) {
				Vector vecRow = (Vector) vecData.elementAt(i);
				// Each stored id is resolved through the organization library for orgid; ids it
				// cannot resolve (null model) are left out, and keys come from the model rather
				// than from the stored value.
				UserModel um = org.getUserModel(orgid, (String)vecRow.elementAt(0), cn);
				if(um!=null) hm.put(um.getUserid(),um.getUsername());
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
		return hm;
	}
	
	/**
	 * @Desc 查询某个项目池中的角色
	 * @param orgid：组织机构ID
	 * @param tpid：项目池ID
	 * @return List：角色ID列表
	 */
	@SuppressWarnings({ "rawtypes" })
	public List queryRole(String orgid,String tpid) {
		List al = new ArrayList();
		if(tpid==null||tpid.equals("")) return al;
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		try {
			cn = db.getConnection();
			Vector vecData = db.performQueryPS("select userid from wf_taskpool_user where tpid=?",new Object[]{tpid},cn);
			//获取组织机构类库
			OrgFactory.getInstance().getOrgClass();
			for (int i = 0; i < vecData.size(); i++) {
				Vector vecRow = (Vector) vecData.elementAt(i);
				// The stored ids are returned as-is, in query order, with no lookup.
				al.add((String)vecRow.elementAt(0));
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
		return al;
	}
	
	/**
	 * The first Field's value, upper-cased, names the new task table, and the whole Vector, that
	 * first field included, becomes the new wf_taskpool row. A name that fails isTableName returns
	 * silently, and the finally block still frees the connection.
	 */
	@SuppressWarnings("rawtypes")
	public void add(Vector vecFields) {
		if(vecFields==null||vecFields.isEmpty())
			return;
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		try {
			cn = db.getConnection();
			String tableName = ((Field)vecFields.elementAt(0)).getFieldValue().toUpperCase();
			if(!isTableName(tableName))
				return;
			// These columns are the ones createTask inserts and getMyTasks reads. TASKID is the
			// primary key, and the three time columns are 19 characters wide.
			String sqlstr = "CREATE TABLE " + tableName + "(" +
				"TASKSEQ              VARCHAR2(32)," + //任务序号
				"TASKID               VARCHAR2(32)                    NOT NULL," +//任务ID
				"TASKSIGN             VARCHAR2(100)," +//任务标识（XXX待XXX办理）
				"INSTANCEID           VARCHAR2(32)," +//流程实例ID
				"NODEID               VARCHAR2(32)," +//节点ID
				"AUTHOR               VARCHAR2(32)," +//创建人
				"CLAIMER              VARCHAR2(32)," +//认领人
				"CREATETIME           VARCHAR2(19)," +//创建时间
				"CLAIMTIME            VARCHAR2(19)," +//认领时间
				"ENDTIME              VARCHAR2(19)," +//时限
				"OVERDUETREAT         CHAR(1)," +//超时处理
				"EXT                  VARCHAR2(1000)," +//附加信息
				"SYSID                VARCHAR2(32)," +//系统ID
				"PRIMARY KEY (TASKID)" +//主键
				")";
			if("derby".equalsIgnoreCase(WfPropertyManager.getInstance().DataBaseVersion))
				sqlstr = sqlstr.replace("VARCHAR2", "VARCHAR");//Derby has no VARCHAR2
			// The table is created before the pool row is inserted, so a failed CREATE stops the
			// method before any wf_taskpool row is written.
			db.performSql(sqlstr,cn);
			db.doInsert("wf_taskpool", vecFields, cn);
			// Commits only when the configured autocommit flag is off; with it on, each statement
			// has already taken effect.
			if(!WfPropertyManager.getInstance().autocommit)
				cn.commit();
		} catch (Exception e) {
			try {
				if(!WfPropertyManager.getInstance().autocommit) {
					WfLog.log(4,"处理过程异常，开始执行回滚");
					cn.rollback();
				}
			} catch (Exception ee) {
				WfLog.log(4,"回滚失败,错误信息如下：");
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
	 * The pool id is checked as a table name because it is joined into the DROP TABLE text.
	 */
	public void del(String tpid) {
		if(tpid==null||tpid.equals("")||!isTableName(tpid))
			return;
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		try {
			cn = db.getConnection();
			// The table is dropped first, so if the drop throws, the member rows and the pool row
			// are left untouched.
			db.performSql("drop table " + tpid.toUpperCase(),cn);
			db.performSqlPS("delete from wf_taskpool_user where tpid=?",new Object[]{tpid},cn);
			db.performSqlPS("delete from wf_taskpool where tpid=?",new Object[]{tpid},cn);
			if(!WfPropertyManager.getInstance().autocommit)
				cn.commit();
		} catch (Exception e) {
			try {
				if(!WfPropertyManager.getInstance().autocommit) {
					WfLog.log(4,"处理过程异常，开始执行回滚");
					cn.rollback();
				}
			} catch (Exception ee) {
				WfLog.log(4,"回滚失败,错误信息如下：");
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
	 * Replaces a pool's whole membership; an empty userlist returns without clearing the existing
	 * members.
	 */
	public void setUser(String tpid,String userlist) {
		if(tpid==null||tpid.equals("")||userlist==null||userlist.equals(""))
			return;
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		try {
			cn = db.getConnection();
			db.performSqlPS("delete from wf_taskpool_user where tpid=?",new Object[]{tpid},cn);
			// Each semicolon-separated id becomes one row, so "u1;u2" inserts two rows after the
			// old ones are deleted.
			String[] ss = StringUtils.split(userlist, ";");
			for(int i=0;i<ss.length;i++){
				db.performSqlPS("insert into wf_taskpool_user(tpid,userid) values(?,?)",new Object[]{tpid,ss[i]}, cn);
			}
			if(!WfPropertyManager.getInstance().autocommit)
				cn.commit();
		} catch (Exception e) {
			try {
				if(!WfPropertyManager.getInstance().autocommit) {
					WfLog.log(4,"处理过程异常，开始执行回滚");
					cn.rollback();
				}
			} catch (Exception ee) {
				WfLog.log(4,"回滚失败,错误信息如下：");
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
	 * @Desc 创建项目池任务
	 * @param tpid：项目池ID
	 * @param taskseq：任务序号
	 * @param tasksign：任务标识
	 * @param instanceid：流程实例ID
	 * @param nodeid：节点ID
	 * @param author：发起人
	 * @param endtime：时限
	 * @param overduetreat：超时功能
	 * @param paramMap：扩展字段：KV
	 * @param sysid：业务系统ID
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public boolean createTask(String tpid,String taskseq,String tasksign,
			String instanceid,String nodeid,String author,String endtime,
			String overduetreat,Map paramMap,String sysid) {
		//生成任务ID
		String taskid = new UNIDProducer().getUNID();
		// Pool id, sequence, sign, instance and node are required, and the pool id must also pass
		// as a table name; the id generated above is only used in the failure log when validation
		// fails.
		if(tpid==null||tpid.equals("")||
				taskseq==null||taskseq.equals("")||
				tasksign==null||tasksign.equals("")||
				instanceid==null||instanceid.equals("")||
				nodeid==null||nodeid.equals("")||
				!isTableName(tpid)){
			return false;
		}
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		try {
			String nowtime = DatetimeUtils.getNowDateTimeString();
			cn = db.getConnection();
			Vector<Field> vecFields = new Vector<Field>();
			vecFields.add(new Field("taskseq",taskseq));
			vecFields.add(new Field("taskid",taskid));
			vecFields.add(new Field("tasksign",tasksign));
			vecFields.add(new Field("instanceid",instanceid));
			vecFields.add(new Field("nodeid",nodeid));
			if(author!=null)
				vecFields.add(new Field("author",author));
			vecFields.add(new Field("createtime",nowtime));
			// A null or one-character endtime adds the pool's tptimelimit to now. A 19-character
			// value, the width of the ENDTIME column, is stored as given. Any other length is
			// passed on as an offset to add to now.
			if(endtime==null||endtime.length()<2)
				vecFields.add(new Field("endtime",DatetimeUtils.convertDateTimeString(
						nowtime,getTPProperties(tpid,"tptimelimit"),"after")));
			else if(endtime.length()==19)
				vecFields.add(new Field("endtime",endtime));
			else
				vecFields.add(new Field("endtime",DatetimeUtils.convertDateTimeString(
						nowtime,endtime,"after")));
			// A missing overduetreat falls back to the pool's tpoverduetreat setting.
			if(overduetreat==null||overduetreat.length()==0)
				vecFields.add(new Field("overduetreat",getTPProperties(tpid,"tpoverduetreat")));
			else
				vecFields.add(new Field("overduetreat",overduetreat));
			// The extra key/value pairs are flattened into one string for the EXT column.
			vecFields.add(new Field("ext",StringUtils.convertHashMapToStr(paramMap)));
			vecFields.add(new Field("sysid",sysid));
			// The row goes into the pool's own table, named by tpid.
			db.doInsert(tpid, vecFields, cn);
			if(!WfPropertyManager.getInstance().autocommit)
				cn.commit();
			// True only after the insert and any commit succeed; every failure ends in the false
			// below.
			return true;
		} catch (Exception e) {
			WfLog.log(4,"【任务池模块】创建任务失败,tpid=" + tpid + ",taskid=" + taskid + ",instanceid=" + instanceid + ",nodeid=" + nodeid);
			try {
				if(!WfPropertyManager.getInstance().autocommit) {
					WfLog.log(4,"处理过程异常，开始执行回滚");
					cn.rollback();
				}
			} catch (Exception ee) {
				WfLog.log(4,"回滚失败,错误信息如下：");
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
		return false;
	}
	
	/**
	 * @Desc 获取我的项目池任务列表
	 * @param tpid：项目池ID
	 * @param userid：用户ID
	 * @param nodeid：节点ID
	 * @param sign：1为查询我认领的任务，0为查询我可认领的任务
	 * @param connection
	 */
	@SuppressWarnings("unchecked")
	public List<Map<String,String>> getMyTasks(String tpid,String userid,String nodeid,String sign,Connection connection) {
		List<Map<String,String>> retList = new ArrayList<Map<String,String>>();
		// userid is required for both modes even though the unclaimed query does not bind it.
		if(tpid==null||tpid.equals("")||userid==null||userid.equals("")||sign==null||sign.equals("")||!isTableName(tpid)){
			return retList;
		}
		DbControl db = DbControl.getInstance();
		Connection cn = connection;
		boolean bClose = false;
		String strSql = null;
		Vector vecVecot = null;
		Map<String,String> rowMap = null;
		try {
			// bClose records that the connection was opened here, so the finally block frees only
			// that one and leaves a caller's connection open.
			if (cn == null) {
				cn = db.getConnection();
				bClose = true;
			}
			// Caps the list at 19 rows on either engine. The rownum fragment starts with " and",
			// so it depends on the WHERE clause already in each query.
			String rownum = "derby".equalsIgnoreCase(WfPropertyManager.getInstance().DataBaseVersion) ? " fetch first 19 rows only" : " and rownum<20";//Derby has no rownum
			// "0" lists unclaimed tasks; any other value lists tasks claimed by userid.
			if(sign.equals("0")){
				strSql = "select taskseq,TASKID,TASKSIGN,INSTANCEID,NODEID,AUTHOR,CREATETIME,ENDTIME,OVERDUETREAT,EXT from "+tpid+" where CLAIMER is null";
				if(nodeid!=null&&!nodeid.equals("")){
					strSql+=" and nodeid=?"+rownum;
					// The node filter is optional, and its value is bound after the claimer when
					// both are present.
					vecVecot = db.performQueryPS(strSql,new Object[]{nodeid},cn);
				}else{
					strSql+=rownum;
					vecVecot = db.performQueryPS(strSql,null,cn);
				}
			}else{
				strSql = "select taskseq,TASKID,TASKSIGN,INSTANCEID,NODEID,AUTHOR,CREATETIME,ENDTIME,OVERDUETREAT,EXT from "+tpid+" where CLAIMER=?";
				if(nodeid!=null&&!nodeid.equals("")){
					strSql+=" and nodeid=?"+rownum;
					vecVecot = db.performQueryPS(strSql,new Object[]{userid,nodeid},cn);
				}else{
					strSql+=rownum;
					vecVecot = db.performQueryPS(strSql,new Object[]{userid},cn);
				}
			}
			// An empty or null result gives the empty list.
			if (vecVecot == null || vecVecot.size() == 0) {
				return retList;
			}
			for(int i=0;i<vecVecot.size();i++){
				Vector rowVector = (Vector) vecVecot.get(i); 
				rowMap = new HashMap<String,String>();
				// tpid is copied into each row so a caller can pass it straight to taskSignIn or
				// taskComplete.
				rowMap.put("tpid", tpid);
				rowMap.put("taskseq", (String)rowVector.elementAt(0));
				rowMap.put("taskid", (String)rowVector.elementAt(1));
				rowMap.put("tasksign", (String)rowVector.elementAt(2));
				rowMap.put("instanceid", (String)rowVector.elementAt(3));
				rowMap.put("nodeid", (String)rowVector.elementAt(4));
				rowMap.put("author", (String)rowVector.elementAt(5));
				rowMap.put("createtime", (String)rowVector.elementAt(6));
				rowMap.put("endtime", (String)rowVector.elementAt(7));
				rowMap.put("overduetreat", (String)rowVector.elementAt(8));
				rowMap.put("ext", (String)rowVector.elementAt(9));
				retList.add(rowMap);
			}
		} catch (Exception e) {
			WfLog.log(4,"【任务池模块】获取任务池任务列表失败,tpid=" + tpid + ",userid=" + userid);
			e.printStackTrace();
		} finally {
			if (bClose && cn != null) {
				try {
					db.freeConnection(cn);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return retList;
	}
	
	/**
	 * @Desc 项目池任务认领
	 * @param tpid：项目池ID
	 * @param taskseq：任务序列
	 * @param taskid：任务ID
	 * @param tasksign：任务标识
	 * @param userid：认领人ID
	 * @param connection
	 * @return
	 */
	public boolean taskSignIn(String tpid,String taskseq,String taskid,
			String tasksign,String userid,Connection connection) throws WFException {
		// The pool id must pass isTableName because it is joined into the UPDATE and SELECT text.
		if(taskid==null||taskid.equals("")||tpid==null||tpid.equals("")||!isTableName(tpid))
			return false;
		DbControl db = DbControl.getInstance();
		Connection cn = connection;
		boolean bClose = false;
		try {
			if (cn == null) {
				cn = db.getConnection();
				bClose = true;
			}
			//执行规则前处理
			String tppolicyClass = getTPProperties(tpid,"tppolicy");//项目池策略插件全类名
			if(tppolicyClass==null||tppolicyClass.equals("")){
				tppolicyClass = "com.obmerex.echain.test.TaskPoolExt";
			}
			// The before hook runs ahead of the update, and if it throws, the claim is never
			// attempted and the caller gets a WFException.
			TpPFactory.getInstance().getPolicyClass(tppolicyClass).beforeTaskSignIn(tpid,taskseq,taskid,tasksign,userid,cn);
			
			// The "claimer is null" condition lets only the first claimer win. For example, if
			// users A and B race, B's update matches no row once A's has run, so the re-read below
			// sees A and B gets false.
			db.performSqlPS("update "+tpid+" set claimer=?,claimtime=? where taskid=? and claimer is null",new Object[]{userid,DatetimeUtils.getNowDateTimeString(),taskid}, cn);
			Vector vecClaim = db.performQueryPS("select claimer from "+tpid+" where taskid=?",new Object[]{taskid},cn);
			// Confirms the claim by re-reading the row: a missing task, a null userid or a
			// different stored claimer all return false.
			if(vecClaim==null||vecClaim.size()==0||userid==null||!userid.equals(((Vector)vecClaim.elementAt(0)).elementAt(0))){
				// Rolls back only a connection opened here; on a caller's connection, the caller
				// decides.
				if(bClose&&!WfPropertyManager.getInstance().autocommit)
					cn.rollback();
				return false;
			}
			
			//执行规则后处理
			TpPFactory.getInstance().getPolicyClass(tppolicyClass).afterTaskSignIn(tpid,taskseq,taskid,userid,cn);
			
			if(bClose&&!WfPropertyManager.getInstance().autocommit)
				cn.commit();
			return true;
		} catch (Exception e) {
			try {
				if(bClose&&!WfPropertyManager.getInstance().autocommit) {
					WfLog.log(4,"处理过程异常，开始执行回滚");
					cn.rollback();
				}
			} catch (Exception ee) {
				WfLog.log(4,"回滚失败,错误信息如下：");
				ee.printStackTrace();
			}
			// Unlike the false returns, failures from the hooks or the SQL reach the caller as a
			// WFException.
			throw new WFException(e);
		} finally {
			if (bClose && cn != null) {
				try {
					db.freeConnection(cn);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * @Desc 项目池任务撤销认领
	 * @param tpid：项目池ID
	 * @param userid：认领人ID
	 * @param taskid：任务ID
	 * @param connection
	 * @return
	 */
	public boolean taskSignOff(String tpid,String userid,String taskid,Connection connection) throws WFException {
		// Validated like taskSignIn because tpid is again joined into the SQL text.
		if(taskid==null||taskid.equals("")||tpid==null||tpid.equals("")||!isTableName(tpid))
			return false;
		DbControl db = DbControl.getInstance();
		Connection cn = connection;
		boolean bClose = false;
		try {
			if (cn == null) {
				cn = db.getConnection();
				bClose = true;
			}
			//执行规则前处理
			String tppolicyClass = getTPProperties(tpid,"tppolicy");//项目池策略插件全类名
			if(tppolicyClass==null||tppolicyClass.equals("")){
				tppolicyClass = "com.obmerex.echain.test.TaskPoolExt";
			}
			// Returns true even when the update matched no row, for example when userid is not the
			// current claimer.
			TpPFactory.getInstance().getPolicyClass(tppolicyClass).beforeTaskSignOff(tpid,taskid,userid,cn);
			
			// After this update the task again matches "CLAIMER is null" and shows up as claimable
			// in getMyTasks.
			db.performSqlPS("update "+tpid+" set claimer=null,claimtime=null where taskid=? and claimer=?",new Object[]{taskid,userid}, cn);
			
			//执行规则后处理
			TpPFactory.getInstance().getPolicyClass(tppolicyClass).afterTaskSignOff(tpid,taskid,userid,cn);
			
			if(bClose&&!WfPropertyManager.getInstance().autocommit)
				cn.commit();
			return true;
		} catch (Exception e) {
			WfLog.log(4,"【任务池模块】撤销任务认领失败,tpid=" + tpid + ",taskid=" + taskid);
			try {
				if(bClose&&!WfPropertyManager.getInstance().autocommit) {
					WfLog.log(4,"处理过程异常，开始执行回滚");
					cn.rollback();
				}
			} catch (Exception ee) {
				WfLog.log(4,"回滚失败,错误信息如下：");
				ee.printStackTrace();
			}
			throw new WFException(e);
		} finally {
			if (bClose && cn != null) {
				try {
					db.freeConnection(cn);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * @Desc 项目池任务办理
	 * @param tpid：项目池ID
	 * @param taskseq：任务序号
	 * @param taskid：任务ID
	 * @param orgid：组织机构ID
	 * @param instanceid：流程实例ID
	 * @param nodeid：流程节点ID
	 * @param connection
	 * @return
	 */
	@SuppressWarnings("rawtypes")
	public boolean taskComplete(String tpid,String taskseq,String taskid,
			String orgid,String instanceid,String nodeid,Map map,
			Connection connection) throws WFException {
		// tpid and taskid are required. All completion work happens in the policy's taskComplete
		// on this same connection, and no SQL runs here.
		if(tpid==null||tpid.equals("")||
				taskid==null||taskid.equals(""))
			return false;
		DbControl db = DbControl.getInstance();
		Connection cn = connection;
		boolean bClose = false;
		String strSql = null;
		try {
			if (cn == null) {
				cn = db.getConnection();
				bClose = true;
			}
			String tppolicyClass = getTPProperties(tpid,"tppolicy");//项目池策略插件全类名
			if(tppolicyClass==null||tppolicyClass.equals("")){
				tppolicyClass = "com.obmerex.echain.test.TaskPoolExt";
			}
			TpPFactory.getInstance().getPolicyClass(tppolicyClass).taskComplete(tpid,taskseq,taskid,
					orgid,instanceid,nodeid,map,cn);
			// Commits only a connection opened here, and only when autocommit is off.
			if(bClose&&!WfPropertyManager.getInstance().autocommit)
				cn.commit();
		} catch (Exception e) {
			WfLog.log(4,"【任务池模块】任务办理失败,tpid=" + tpid + ",taskid=" + taskid);
			try {
				if(bClose&&!WfPropertyManager.getInstance().autocommit) {
					WfLog.log(4,"处理过程异常，开始执行回滚");
					cn.rollback();
				}
			} catch (Exception ee) {
				WfLog.log(4,"回滚失败,错误信息如下：");
				ee.printStackTrace();
			}
			throw new WFException(e);
		} finally {
			if (bClose && cn != null) {
				try {
					db.freeConnection(cn);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// Reached only when the policy call did not throw; failures surface as WFException rather
		// than false.
		return true;
	}
}
