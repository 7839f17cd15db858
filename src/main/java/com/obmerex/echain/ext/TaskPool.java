/*
 * Reads and maintains work pools in the wf_taskpool table and their assignments in
 * wf_taskpool_user, where each assignment row pairs a tpid with a userid column. Most reads borrow
 * a connection from the DbControl singleton and free it in finally, while getTaskPool and
 * getTaskPoolName use a connection the caller passes in and leave it open. The write methods
 * commit only when the WfPropertyManager autocommit flag is off, and they roll back on failure
 * under that same flag. Errors are printed rather than thrown, so callers see null, empty or
 * partly filled results instead of exceptions.
 */
package com.obmerex.echain.ext;

import com.obmerex.echain.db.DbControl;
import com.obmerex.echain.log.WfLog;
import com.obmerex.echain.org.OrgFactory;
import com.obmerex.echain.org.OrgIF;
import com.obmerex.echain.org.model.RoleModel;
import com.obmerex.echain.org.model.UserModel;
import com.obmerex.echain.util.StringUtils;
import com.obmerex.echain.util.WfPropertyManager;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class TaskPool {

	/**
	 * Doubles each single quote so the value can sit inside a single-quoted SQL literal, e.g.
	 * O'Neil becomes O''Neil; null is returned unchanged.
	 */
	private static String esc(String s) {
		return s == null ? null : s.replaceAll("'", "''");
	}

	/**
	 * 查询全部项目池。
	 * 
	 * @param sysid
	 *            所属系统
	 * @return 结果集
	 */
	public Vector query(String sysid) {
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		Vector vecData = null;
		try {
			cn = db.getConnection();
			String sqlstr = "select tpid,tpname,tpdsc from wf_taskpool";
			// A null or empty sysid leaves out the where clause, so pools of every system are
			// returned.
			if (sysid != null && sysid.length() > 0)
				sqlstr += " where sysid='" + esc(sysid) + "'";
			// performQuery yields a Vector of row Vectors in select order (tpid, tpname, tpdsc);
			// if anything throws first, vecData stays null and null is returned.
			vecData = db.performQuery(sqlstr, cn);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// cn is still null when getConnection threw, and then there is nothing to free.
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
	 * 按用户查询项目池。
	 * 
	 * @param sysid
	 *            所属系统
	 * @param userid
	 *            用户
	 * @return 结果集
	 */
	public Vector queryByUser(String sysid, String userid) {
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		Vector vecData = null;
		try {
			cn = db.getConnection();
			// Joins each pool to its assignment rows and keeps those whose userid equals the given
			// user; the optional sysid filter is appended with and because a where clause already
			// exists here.
			String sqlstr = "select a.tpid,a.tpname,a.tpdsc from wf_taskpool a,wf_taskpool_user b where a.tpid=b.tpid and b.userid='"
					+ esc(userid) + "'";
			if (sysid != null && sysid.length() > 0)
				sqlstr += " and a.sysid='" + esc(sysid) + "'";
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
	 * 按角色查询项目池。
	 * 
	 * @param sysid
	 *            所属系统
	 * @param roleList
	 *            角色列表
	 * @return 结果集
	 */
	public Vector queryByRole(String sysid, List roleList) {
		// With no roles there is nothing to match, so an empty Vector, not null, is returned at
		// once; the trim below also needs at least one entry.
		if (roleList == null || roleList.isEmpty())
			return new Vector();
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		Vector vecData = null;
		try {
			cn = db.getConnection();

			String ins = "";
			// Builds a quoted, comma-separated list, e.g. roles r1 and r2 give 'r1','r2', before
			// the trailing comma is cut off.
			for (int i = 0; i < roleList.size(); i++) {
				RoleModel rm = (RoleModel) roleList.get(i);
				ins += "'" + rm.getRoleid() + "',";
			}
			// Drops the final comma, so the example becomes 'r1','r2'.
			ins = ins.substring(0, ins.length() - 1);

			// Role ids are matched against the userid column, so a pool counts as assigned to a
			// role when one of its assignment rows holds that role id.
			String sqlstr = "select a.tpid,a.tpname,a.tpdsc from wf_taskpool a,wf_taskpool_user b where a.tpid=b.tpid and b.userid in ("
					+ ins + ")";
			if (sysid != null && sysid.length() > 0)
				sqlstr += " and a.sysid='" + esc(sysid) + "'";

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
	 * 查询全部项目池
	 * 
	 * @param sysid
	 *            所属系统
	 * @param cn
	 *            数据库连接
	 * @return 项目池ID与名称的映射
	 */
	public Map getTaskPool(String sysid, Connection cn) {
		// Runs on the caller's connection and never frees it; the caller owns cn and its lifetime.
		DbControl db = DbControl.getInstance();
		Map hm = new HashMap();
		try {
			String sqlstr = "select tpid,tpname from wf_taskpool";
			if (sysid != null && sysid.length() > 0)
				sqlstr += " where sysid='" + esc(sysid) + "'";
			Vector vecData = db.performQuery(sqlstr, cn);
			if (vecData != null && vecData.size() > 0) {
				for (int i = 0; i < vecData.size(); i++) {
					Vector vecRow = (Vector) vecData.elementAt(i);
					// Maps tpid to tpname; a repeated tpid keeps the last row read. The map is
					// empty, not null, when the query fails or finds nothing.
					hm.put((String) vecRow.elementAt(0), (String) vecRow.elementAt(1));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hm;
	}

	/**
	 * 获取项目池名称
	 * 
	 * @param tpid
	 *            项目池ID
	 * @param cn
	 *            数据库连接
	 * @return 项目池名称
	 */
	public String getTaskPoolName(String tpid, Connection cn) {
		// A null or empty id returns a fixed message text instead of a name, while an id with no
		// row returns an empty string.
		if (tpid == null || tpid.equals(""))
			return "无效的项目池ID";
		DbControl db = DbControl.getInstance();
		String tpname = "";
		try {
			String sqlstr = "select tpname from wf_taskpool where tpid='" + esc(tpid) + "'";
			Vector vecData = db.performQuery(sqlstr, cn);
			if (vecData != null && vecData.size() > 0) {
				Vector vecRow = (Vector) vecData.elementAt(0);
				// Only the first matching row is read.
				tpname = (String) vecRow.elementAt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tpname;
	}

	/**
	 * 获取项目池被分配的用户
	 * 
	 * @param orgid
	 *            机构ID
	 * @param tpid
	 *            项目池ID
	 * @return 项目池被分配的用户列表
	 */
	public Map queryUser(String orgid, String tpid) {
		Map hm = new HashMap();
		if (tpid == null || tpid.equals(""))
			return hm;
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		try {
			cn = db.getConnection();
			// Each assigned id is resolved through the organization component under orgid; ids
			// that yield no UserModel are skipped.
			Vector vecData = db.performQuery("select userid from wf_taskpool_user where tpid='" + esc(tpid) + "'", cn);
			OrgIF org = OrgFactory.getInstance().getOrgClass();
			for (int i = 0; i < vecData.size(); i++) {
				Vector vecRow = (Vector) vecData.elementAt(i);
				UserModel um = org.getUserModel(orgid, (String) vecRow.elementAt(0), cn);
				if (um != null)
					hm.put(um.getUserid(), um.getUsername());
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
	 * 获取项目池被分配的角色
	 * 
	 * @param orgid
	 *            机构ID
	 * @param tpid
	 *            项目池ID
	 * @return 项目池被分配的角色列表
	 */
	public List queryRole(String orgid, String tpid) {
		// Returns the assigned ids as stored, without resolving them, so the list holds whatever
		// ids wf_taskpool_user has for the pool.
		List al = new ArrayList();
		if (tpid == null || tpid.equals(""))
			return al;
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		try {
			cn = db.getConnection();
			Vector vecData = db.performQuery("select userid from wf_taskpool_user where tpid='" + esc(tpid) + "'", cn);
			OrgFactory.getInstance().getOrgClass();
			for (int i = 0; i < vecData.size(); i++) {
				Vector vecRow = (Vector) vecData.elementAt(i);
				al.add((String) vecRow.elementAt(0));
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
	 * 新增项目池。
	 * 
	 * @param vecFields
	 *            字段集
	 */
	public void add(Vector vecFields) {
		// vecFields is passed to doInsert as the columns of one new wf_taskpool row; null or empty
		// means nothing is inserted.
		if (vecFields == null || vecFields.isEmpty())
			return;
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		try {
			cn = db.getConnection();
			db.doInsert("wf_taskpool", vecFields, cn);
			// Commits only when the autocommit property is off; when it is on, no explicit commit
			// is made here.
			if (!WfPropertyManager.getInstance().autocommit) {
				cn.commit();
			}
		} catch (Exception e) {
			try {
				// Rollback runs under the same flag; a failing rollback is logged and printed, and
				// then the original error is printed as well.
				if (!WfPropertyManager.getInstance().autocommit) {
					WfLog.log(4, "处理过程异常，开始执行回滚");
					cn.rollback();
				}
			} catch (Exception ee) {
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
	 * 删除项目池
	 * 
	 * @param tpid
	 *            项目池ID
	 */
	public void del(String tpid) {
		if (tpid == null || tpid.equals(""))
			return;
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		try {
			cn = db.getConnection();
			// Assignment rows are removed before the pool row, so with autocommit off both deletes
			// commit or roll back together.
			db.performSql("delete from wf_taskpool_user where tpid='" + esc(tpid) + "'", cn);
			db.performSql("delete from wf_taskpool where tpid='" + esc(tpid) + "'", cn);
			if (!WfPropertyManager.getInstance().autocommit) {
				cn.commit();
			}
		} catch (Exception e) {
			try {
				if (!WfPropertyManager.getInstance().autocommit) {
					WfLog.log(4, "处理过程异常，开始执行回滚");
					cn.rollback();
				}
			} catch (Exception ee) {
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
	 * 分配项目池给用户。
	 * 
	 * @param tpid
	 *            项目池ID
	 * @param userlist
	 *            被分配的用户列表，使用;分割
	 */
	public void setUser(String tpid, String userlist) {
		// Needs both a pool id and a non-empty list, so an empty list cannot be used to clear a
		// pool's assignments.
		if (tpid == null || tpid.equals("") || userlist == null || userlist.equals(""))
			return;
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		try {
			cn = db.getConnection();
			// Replaces the whole assignment set: old rows go first, then one row is inserted per
			// entry, e.g. u1;u2 inserts (tpid,u1) and (tpid,u2).
			db.performSql("delete from wf_taskpool_user where tpid='" + esc(tpid) + "'", cn);
			String[] ss = StringUtils.split(userlist, ";");
			for (int i = 0; i < ss.length; i++) {
				db.performSql("insert into wf_taskpool_user(tpid,userid) values('" + esc(tpid) + "','" + esc(ss[i]) + "')", cn);
			}
			if (!WfPropertyManager.getInstance().autocommit) {
				cn.commit();
			}
		} catch (Exception e) {
			try {
				if (!WfPropertyManager.getInstance().autocommit) {
					WfLog.log(4, "处理过程异常，开始执行回滚");
					cn.rollback();
				}
			} catch (Exception ee) {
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
}
