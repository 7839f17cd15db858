/*
 * Caches workflow variable names against their ids from wf_var, resolves a variable's value for an
 * organization, and maintains the wf_var and wf_orgvar tables. fetchVar maps the name to an id
 * through mapName2ID. It then looks for a wf_orgvar value on the organization and on each ancestor
 * in turn, and falls back to the wf_var default. add and del write wf_var and then call initVar,
 * which rebuilds the map and swaps it in whole. The org-variable methods change wf_orgvar only and
 * leave the map alone. Apart from add's insert, all SQL goes through queryRows or executeSql with
 * bound string parameters.
 */
package com.obmerex.echain.ext;

import com.obmerex.echain.db.DbControl;
import com.obmerex.echain.log.WfLog;
import com.obmerex.echain.org.OrgFactory;
import com.obmerex.echain.org.model.OrgModel;
import com.obmerex.echain.util.WfPropertyManager;
import com.obmerex.echain.workflow.engine.EVO;
import com.obmerex.echain.workflow.exception.WFException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class WFVar {

	/**
	 * Created when the class is initialized, so the first use of WFVar already runs the wf_var
	 * load in the constructor.
	 */
	private static WFVar _instance = new WFVar();

	/**
	 * Maps variable name to variable id. If the constructor's load fails, this empty initial map
	 * stays, and fetchVar reports every name as missing until initVar succeeds. Being volatile,
	 * readers see a newly swapped map without locking.
	 */
	public volatile Map mapName2ID = new LinkedHashMap();

	private WFVar() {
		initVar(null);
	}

	public static WFVar getInstance() {
		return _instance;
	}

	/**
	 * 根据变量名获取变量值
	 * @param varName 变量名称
	 * @param evo 流程传值对象，需包含机构号
	 * @return 变量值
	 */
	public String fetchVar(String varName, EVO evo) throws WFException {

		// Read once into a local so that containsKey and get consult the same map even if initVar
		// swaps it during the call.
		Map map = mapName2ID;
		if (!map.containsKey(varName))
			throw new WFException("流程变量【" + varName + "】不存在");
		String varid = (String) map.get(varName);

		String orgid = evo.getOrgid();
		if (orgid == null || orgid.equals(""))
			throw new WFException("流程传值对象EVO中无法获取机构号信息");

		DbControl db = DbControl.getInstance();
		Connection cn = null;
		String retS = null;
		Vector vecData = null;
		boolean bClose = false;

		try {
			// A connection carried by the EVO belongs to the caller and is reused without being
			// freed. Only a connection taken from DbControl sets bClose and is released in
			// finally.
			cn = evo.getConnection();
			if (cn == null) {
				cn = db.getConnection();
				bClose = true;
			}
			vecData = queryRows(cn, "select varvalue from wf_orgvar where orgid=? and varid=?", new String[] { orgid,
					varid });
			// queryRows returns an empty Vector rather than null, so an empty result means the
			// organization has no row of its own.
			if (vecData == null || vecData.size() <= 0) {
				// 找上级
				String suporgid = null;
				OrgModel om = OrgFactory.getInstance().getOrgClass().getParentOrg(orgid, cn);
				if (om != null) {
					suporgid = om.getOrgid();
				}
				// Climbs one parent per pass and stops when getParentOrg returns null at the top.
				// For example, org 0102 with no row whose parent 01 holds "500" yields "500". The
				// first ancestor with a row wins, even if its value is null, which then falls
				// through to the default.
				while (suporgid != null) {
					vecData = queryRows(cn, "select varvalue from wf_orgvar where orgid=? and varid=?", new String[] {
							suporgid, varid });
					if (vecData != null && vecData.size() > 0) {
						retS = (String) (((Vector) vecData.elementAt(0)).elementAt(0));
						break;
					} else {
						om = OrgFactory.getInstance().getOrgClass().getParentOrg(suporgid, cn);
						if (om != null) {
							suporgid = om.getOrgid();
						} else
							suporgid = null;
					}
				}
			} else {
				// A row on the organization itself skips the parent walk entirely; if its value is
				// null, the wf_var default is used instead.
				retS = (String) (((Vector) vecData.elementAt(0)).elementAt(0));
			}
			// 最后取缺省值
			if (retS == null) {
				// If wf_var has no row for this id either, elementAt(0) throws, and the catch
				// below reports it as a WFException.
				vecData = queryRows(cn, "select varvalue from wf_var where varid=?", new String[] { varid });
				retS = (String) (((Vector) vecData.elementAt(0)).elementAt(0));
			}
		} catch (Exception e) {
			// Any failure in the lookup surfaces as this single WFException naming the variable
			// and organization: SQL errors, a failed parent lookup or a missing default.
			throw new WFException("获取流程变量值异常，变量名称：" + varName + "；机构号：" + orgid + "；");
		} finally {
			if (bClose && cn != null) {
				try {
					db.freeConnection(cn);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return retS;
	}

	/**
	 * Binds params to placeholders 1..n in order and reads every column with getString. Each row
	 * becomes a Vector of cells, and the rows are returned as a Vector that is empty when nothing
	 * matches. The result set and the statement are closed even when binding or reading throws.
	 */
	private Vector queryRows(Connection cn, String sql, String[] params) throws SQLException {
		PreparedStatement ps = cn.prepareStatement(sql);
		ResultSet rs = null;
		try {
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			rs = ps.executeQuery();
			int cols = rs.getMetaData().getColumnCount();
			Vector rows = new Vector();
			while (rs.next()) {
				Vector row = new Vector();
				for (int i = 1; i <= cols; i++) {
					row.addElement(rs.getString(i));
				}
				rows.addElement(row);
			}
			return rows;
		} finally {
			if (rs != null) {
				rs.close();
			}
			ps.close();
		}
	}

	/**
	 * Returns true whenever executeUpdate does not throw, whatever the number of affected rows, so
	 * callers' booleans mean only that the statement ran.
	 */
	private boolean executeSql(Connection cn, String sql, String[] params) throws SQLException {
		PreparedStatement ps = cn.prepareStatement(sql);
		try {
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			ps.executeUpdate();
			return true;
		} finally {
			ps.close();
		}
	}

	/**
	 * 初始化变量
	 */
	public synchronized void initVar(String sysid) {
		// A new map replaces the cache only when the query succeeds, so a failed query keeps the
		// previous one. A non-empty sysid leaves only that system's names in it.
		Map newMap = new LinkedHashMap();
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		Vector vecData = null;
		Vector vecRow;
		try {
			cn = db.getConnection();
			String sqlstr = "select varid,varname from wf_var";
			List params = new ArrayList();
			if (sysid != null && sysid.length() > 0) {
				sqlstr += " where sysid=?";
				params.add(sysid);
			}
			vecData = queryRows(cn, sqlstr, (String[]) params.toArray(new String[0]));
			if (vecData != null && vecData.size() > 0) {
				for (int i = 0; i < vecData.size(); i++) {
					vecRow = (Vector) vecData.elementAt(i);
					// Column 1 (varname) is the key and column 0 (varid) the value. If two rows
					// share a name, the later row's id replaces the earlier one, while the key
					// keeps its first position in the LinkedHashMap.
					newMap.put((String) vecRow.elementAt(1), (String) vecRow.elementAt(0));
				}
			}
			mapName2ID = newMap;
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

	/**
	 * 查询变量
	 */
	public Vector query(String sysid) {
		// Returns null when the connection or query fails. Otherwise it returns rows of varid,
		// varname, vardesc and varvalue, all of them when sysid is empty.
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		Vector vecData = null;
		try {
			cn = db.getConnection();
			String sqlstr = "select varid,varname,vardesc,varvalue from wf_var";
			List params = new ArrayList();
			if (sysid != null && sysid.length() > 0) {
				sqlstr += " where sysid=?";
				params.add(sysid);
			}
			vecData = queryRows(cn, sqlstr, (String[]) params.toArray(new String[0]));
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

	/*
	 * 判断指定id的流程变量是否存在
	 */
	public boolean addBefCheck(String varid) {
		// A null or empty id answers false without touching the database.
		if (varid == null || varid.length() == 0) {
			return false;
		}
		boolean flag = false;
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		Vector vecData = null;
		try {
			cn = db.getConnection();
			String sqlstr = "select varid from wf_var";
			List params = new ArrayList();
			if (varid != null && varid.length() > 0) {
				sqlstr += " where varid=?";
				params.add(varid);
			}
			vecData = queryRows(cn, sqlstr, (String[]) params.toArray(new String[0]));
			if (vecData != null && vecData.size() > 0) {
				flag = true;
			}
		} catch (Exception e) {
			try {
				// Rollback is attempted only when autocommit is off, matching the
				// commit-on-success pattern of the write methods.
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
		return flag;
	}

	/*
	 * 添加变量
	 */
	public void add(Vector vecFields) {
		// Null or empty field lists are ignored, so no insert and no cache reload happen.
		if (vecFields == null || vecFields.isEmpty()) {
			return;
		}
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		try {
			cn = db.getConnection();
			db.doInsert("wf_var", vecFields, cn);

			if (!WfPropertyManager.getInstance().autocommit)
				cn.commit();

			// Reloads the name cache on its own connection, once this connection has committed.
			initVar(null);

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
			// Rethrown after the rollback so the caller sees the failure. The cache is not
			// reloaded on this path.
			throw new RuntimeException(e);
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

	/*
	 * 删除变量
	 */
	public void del(String varid) {
		if (varid == null || varid.equals("")) {
			return;
		}
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		try {
			cn = db.getConnection();
			executeSql(cn, "delete from wf_var where varid=?", new String[] { varid });

			if (!WfPropertyManager.getInstance().autocommit)
				cn.commit();

			// Reloading drops the deleted name, so later fetchVar calls for it fail with the
			// not-exist error.
			initVar(null);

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
			throw new RuntimeException(e);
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

	/*
	 * 根据条件查询机构变量
	 */
	public List getOrgVarList(String sysid, String orgid, String varid) {
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		Vector vecData = null;
		Vector vecRow;
		List list = new ArrayList();
		try {
			cn = db.getConnection();
			// The constant 1=1 lets each non-empty filter be appended as " and ...". For example,
			// sysid "S1", empty orgid and varid "V9" give "... where 1=1 and sysid=? and varid=?"
			// with params [S1, V9]. With all three empty, every row is listed.
			String sqlstr = "select orgid,orgname,varid,varname,varvalue from wf_orgvar where 1=1";
			List params = new ArrayList();
			if (sysid != null && sysid.length() > 0) {
				sqlstr += " and sysid=?";
				params.add(sysid);
			}
			if (orgid != null && orgid.length() > 0) {
				sqlstr += " and orgid=?";
				params.add(orgid);
			}
			if (varid != null && varid.length() > 0) {
				sqlstr += " and varid=?";
				params.add(varid);
			}
			vecData = queryRows(cn, sqlstr, (String[]) params.toArray(new String[0]));
			if (vecData != null && vecData.size() > 0) {
				for (int i = 0; i < vecData.size(); i++) {
					vecRow = (Vector) vecData.elementAt(i);
					// Each row becomes an EVO: orgid and orgname go to their own fields, and
					// varid, varname and varvalue go to fieldID, fieldName and fieldContent.
					EVO evo = new EVO();
					evo.setOrgid((String) vecRow.elementAt(0));
					evo.setOrgname((String) vecRow.elementAt(1));
					evo.setFieldID((String) vecRow.elementAt(2));
					evo.setFieldName((String) vecRow.elementAt(3));
					evo.setFieldContent((String) vecRow.elementAt(4));
					list.add(evo);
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
		// Never null. On any failure the list is returned empty, because rows are added only after
		// the query succeeds.
		return list;
	}

	/*
	 * 添加机构变量
	 */
	public boolean addOrgVar(String sysid, String orgid, String orgname, String varid, String varname, String varvalue) {
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		boolean b = false;

		try {
			cn = db.getConnection();
			// Parameter order follows the column list, with sysid bound last.
			b = executeSql(cn,
					"insert into wf_orgvar(orgid,orgname,varid,varname,varvalue,sysid) values(?,?,?,?,?,?)",
					new String[] { orgid, orgname, varid, varname, varvalue, sysid });

			if (!WfPropertyManager.getInstance().autocommit)
				cn.commit();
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
		return b;
	}

	/*
	 * 修改机构变量值
	 */
	public boolean updateOrgVar(String sysid, String orgid, String varid, String varvalue) {
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		boolean b = false;

		try {
			cn = db.getConnection();
			// varvalue is bound first because the SET placeholder precedes the two WHERE
			// placeholders.
			b = executeSql(cn, "update wf_orgvar set varvalue=? where orgid=? and varid=?", new String[] { varvalue,
					orgid, varid });

			if (!WfPropertyManager.getInstance().autocommit)
				cn.commit();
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
		return b;
	}

	/*
	 * 删除机构变量
	 */
	public boolean delOrgVar(String orgid, String varid) {
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		boolean b = false;

		try {
			cn = db.getConnection();
			// Returns false only when an exception occurs, so deleting a pair that does not exist
			// still returns true.
			b = executeSql(cn, "delete from wf_orgvar where orgid=? and varid=?", new String[] { orgid, varid });

			if (!WfPropertyManager.getInstance().autocommit)
				cn.commit();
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
		return b;
	}
}
