/*
 * Reads the organisation tree from the workflow database and answers the engine's questions about
 * orgs, departments, users, roles, groups, leaders and delegation. Every lookup goes through
 * query, which binds parameters, turns each row into a Vector of strings and borrows a pooled
 * connection only when the caller passes none. Small row mappers then build model objects in the
 * column order of the field constants. Hierarchical lists are walked level by level with one query
 * per node, and superior and junior relations are derived from department and org leader rows.
 * loadOUCache instead reads each table once and wires the models into an in-memory tree held by
 * OUCache.
 */
package com.obmerex.echain.workflow.definition;

import com.obmerex.echain.db.DbControl;
import com.obmerex.echain.ext.Entrust;
import com.obmerex.echain.log.WfLog;
import com.obmerex.echain.org.OrgIF;
import com.obmerex.echain.org.model.DepModel;
import com.obmerex.echain.org.model.GroupModel;
import com.obmerex.echain.org.model.OrgModel;
import com.obmerex.echain.org.model.RoleModel;
import com.obmerex.echain.org.model.UserModel;
import com.obmerex.echain.workflow.cache.OUCache;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * 默认的组织机构实现类(orgclass)，从工作流数据库的组织机构表中读取机构、部门、用户、角色、群组和领导关系：
 * org_org、org_dep、org_user、org_role、org_user_role、org_group、org_user_group、org_leader。
 * <p>
 * 传入的Connection为null时，自行从DbControl取连接，用完释放。orgid为null或空串时不按机构过滤。
 * 列表类方法只返回状态有效(userstatus=1)的用户，均返回ArrayList。
 */
public class Organise implements OrgIF {

	/**
	 * Each column list fixes the positions read by the matching toOrg, toDep, toUser, toRole or
	 * toGroup mapper, so reordering a list here means changing the indexes there. USER_FIELDS and
	 * the role and group lists carry the u, r and g aliases, so the from clauses passed to users,
	 * roles and groups must supply those aliases.
	 */
	private static final String ORG_FIELDS = "orgid,orgcode,orgname,suporgid,orglevel,orgstatus";
	private static final String DEP_FIELDS = "orgid,depid,depname,supdepid,deplevel,depstatus";
	private static final String USER_FIELDS = "u.userid,u.username,u.orgid,u.email,u.mobile";
	private static final String ROLE_FIELDS = "r.roleid,r.rolename";
	private static final String GROUP_FIELDS = "g.groupid,g.groupname";

	public Organise() {
	}

	// ------------------------------------------------------------------ 数据库访问

	/**
	 * 执行带参数的查询，每行为一个Vector(列值为String)。出错时记录日志并返回已取到的行。
	 */
	private Vector query(String sql, Object[] params, Connection conn) {
		Vector rows = new Vector();
		DbControl db = DbControl.getInstance();
		Connection cn = conn;
		// bClose records whether this method borrowed the connection. Only a borrowed connection
		// is committed and returned to DbControl below; a caller's connection is left open and
		// uncommitted.
		boolean bClose = false;
		PreparedStatement ps = null;
		try {
			if (cn == null) {
				cn = db.getConnection();
				bClose = true;
			}
			ps = cn.prepareStatement(sql);
			// JDBC parameters are 1-based, so params[0] binds the first ?. The array length must
			// equal the number of placeholders in sql, and callers with no placeholders pass new
			// Object[0].
			for (int i = 0; i < params.length; i++) {
				ps.setObject(i + 1, params[i]);
			}
			ResultSet rs = ps.executeQuery();
			int cols = rs.getMetaData().getColumnCount();
			while (rs.next()) {
				Vector row = new Vector();
				for (int i = 1; i <= cols; i++) {
					// Every column is read as a String whatever its SQL type, so numeric columns
					// such as orglevel arrive as text and are converted later by intCol. SQL NULL
					// becomes a null element.
					row.addElement(rs.getString(i));
				}
				rows.addElement(row);
			}
			rs.close();
		} catch (Exception e) {
			WfLog.log(4, "读取组织机构信息时发生异常，语句：" + sql);
			e.printStackTrace();
		} finally {
			try {
				if (ps != null) {
					ps.close();
				}
				if (bClose && cn != null) {
					// A borrowed connection that is not in auto-commit mode is committed before
					// release, so no transaction begun by this read stays open when it goes back
					// to DbControl.
					if (!cn.getAutoCommit()) {
						cn.commit();
					}
					db.freeConnection(cn);
				}
			} catch (Exception e) {
				WfLog.log(4, "释放当前数据库连接时出现异常");
				e.printStackTrace();
			}
		}
		return rows;
	}

	/** 非null且非空串 */
	private static boolean hasValue(String s) {
		return s != null && s.length() > 0;
	}

	private static String col(Vector row, int i) {
		return (String) row.elementAt(i);
	}

	/**
	 * A null column maps to 0; otherwise the trimmed text is parsed, so " 2 " gives 2. Non-numeric
	 * text throws NumberFormatException to the caller of the mapper.
	 */
	private static int intCol(Vector row, int i) {
		String s = col(row, i);
		return s == null ? 0 : Integer.parseInt(s.trim());
	}

	private OrgModel toOrg(Vector row) {
		OrgModel om = new OrgModel();
		om.setOrgid(col(row, 0));
		om.setOrgcode(col(row, 1));
		om.setOrgname(col(row, 2));
		om.setSuporgid(col(row, 3));
		om.setOrglevel(intCol(row, 4));
		om.setOrgstatus(intCol(row, 5));
		return om;
	}

	private DepModel toDep(Vector row) {
		DepModel dm = new DepModel();
		dm.setOrgid(col(row, 0));
		dm.setDepid(col(row, 1));
		dm.setDepname(col(row, 2));
		dm.setSupdepid(col(row, 3));
		dm.setDeplevel(intCol(row, 4));
		dm.setDepstatus(intCol(row, 5));
		return dm;
	}

	private UserModel toUser(Vector row) {
		UserModel um = new UserModel();
		um.setUserid(col(row, 0));
		um.setUsername(col(row, 1));
		um.setOrgid(col(row, 2));
		um.setEmail(col(row, 3));
		um.setMobile(col(row, 4));
		return um;
	}

	private RoleModel toRole(Vector row) {
		RoleModel rm = new RoleModel();
		rm.setRoleid(col(row, 0));
		rm.setRolename(col(row, 1));
		return rm;
	}

	private GroupModel toGroup(Vector row) {
		GroupModel gm = new GroupModel();
		gm.setGroupid(col(row, 0));
		gm.setGroupname(col(row, 1));
		return gm;
	}

	private List orgs(String where, Object[] params, Connection conn) {
		ArrayList list = new ArrayList();
		// where must be empty or start with a space, for example " where orgid=?", because it is
		// concatenated directly after the table name. Rows come back ordered by level, then by id.
		Vector rows = query("select " + ORG_FIELDS + " from org_org" + where + " order by orglevel,orgid", params, conn);
		for (int i = 0; i < rows.size(); i++) {
			list.add(toOrg((Vector) rows.elementAt(i)));
		}
		return list;
	}

	private List deps(String where, Object[] params, Connection conn) {
		ArrayList list = new ArrayList();
		Vector rows = query("select " + DEP_FIELDS + " from org_dep" + where + " order by deplevel,depid", params, conn);
		for (int i = 0; i < rows.size(); i++) {
			list.add(toDep((Vector) rows.elementAt(i)));
		}
		return list;
	}

	/** from为org_user u及其关联表，where为附加条件 */
	private List users(String from, String where, Object[] params, Connection conn) {
		ArrayList list = new ArrayList();
		// The fixed u.userstatus=1 filter means every user list built here omits inactive users.
		// The where argument must begin with " and" to continue that condition, and callers that
		// join other tables put the join condition in where as well.
		Vector rows = query("select " + USER_FIELDS + " from " + from + " where u.userstatus=1" + where + " order by u.userid", params, conn);
		for (int i = 0; i < rows.size(); i++) {
			list.add(toUser((Vector) rows.elementAt(i)));
		}
		return list;
	}

	private List roles(String from, String where, Object[] params, Connection conn) {
		ArrayList list = new ArrayList();
		// "where 1=1" lets every caller append conditions that start with " and", and the empty
		// string means no filter.
		Vector rows = query("select " + ROLE_FIELDS + " from " + from + " where 1=1" + where + " order by r.roleid", params, conn);
		for (int i = 0; i < rows.size(); i++) {
			list.add(toRole((Vector) rows.elementAt(i)));
		}
		return list;
	}

	private List groups(String from, String where, Object[] params, Connection conn) {
		ArrayList list = new ArrayList();
		Vector rows = query("select " + GROUP_FIELDS + " from " + from + " where 1=1" + where + " order by g.groupid", params, conn);
		for (int i = 0; i < rows.size(); i++) {
			list.add(toGroup((Vector) rows.elementAt(i)));
		}
		return list;
	}

	/** 用户所在部门ID，无部门或无此用户时为null */
	private String getDepIdByUser(String userid, Connection conn) {
		// Read straight from org_user rather than through users, so the department is found even
		// for users whose userstatus is not 1.
		Vector rows = query("select depid from org_user where userid=?", new Object[] { userid }, conn);
		if (rows.size() == 0) {
			return null;
		}
		String depid = col((Vector) rows.elementAt(0), 0);
		// An empty depid is treated like SQL NULL, so a user with depid '' counts as having no
		// department in getSuperiorUsers and getSameDepUsers.
		return hasValue(depid) ? depid : null;
	}

	private static boolean containsUser(List list, String userid) {
		for (int i = 0; i < list.size(); i++) {
			// The comparison calls equals on the listed user's id, so userid may be null, but each
			// list entry must carry a non-null id.
			if (((UserModel) list.get(i)).getUserid().equals(userid)) {
				return true;
			}
		}
		return false;
	}

	private static List withoutUser(List list, String userid) {
		ArrayList result = new ArrayList();
		for (int i = 0; i < list.size(); i++) {
			UserModel um = (UserModel) list.get(i);
			if (!um.getUserid().equals(userid)) {
				result.add(um);
			}
		}
		return result;
	}

	// ------------------------------------------------------------------ 机构

	public OrgModel getRootOrg(Connection conn) {
		// If several orgs have a null suporgid, the ordering in orgs means the one with the lowest
		// orglevel, then the lowest orgid, is taken.
		List list = orgs(" where suporgid is null", new Object[0], conn);
		return list.size() > 0 ? (OrgModel) list.get(0) : null;
	}

	public List getAllBaseOrgs(Connection conn) {
		OrgModel root = getRootOrg(conn);
		if (root == null) {
			return new ArrayList();
		}
		return getDirectSubOrgs(root.getOrgid(), conn);
	}

	public List getDirectSubOrgs(String orgid, Connection conn) {
		return orgs(" where suporgid=?", new Object[] { orgid }, conn);
	}

	public List getAllSubOrgs(String orgid, Connection conn) {
		ArrayList result = new ArrayList();
		// Breadth-first walk: each pass queries the children of every org in the current level,
		// and the loop stops once a level has no children. For root R with children A and B, and C
		// under A, the result is A, B, C, using four queries (for R, A, B and C).
		List level = getDirectSubOrgs(orgid, conn);
		while (level.size() > 0) {
			ArrayList next = new ArrayList();
			for (int i = 0; i < level.size(); i++) {
				OrgModel om = (OrgModel) level.get(i);
				result.add(om);
				next.addAll(getDirectSubOrgs(om.getOrgid(), conn));
			}
			level = next;
		}
		return result;
	}

	public OrgModel getParentOrg(String orgid, Connection conn) {
		OrgModel om = getOrgModel(orgid, conn);
		// A blank suporgid marks a top-level org, so both an unknown orgid and a top-level org
		// yield null.
		if (om == null || !hasValue(om.getSuporgid())) {
			return null;
		}
		return getOrgModel(om.getSuporgid(), conn);
	}

	public OrgModel getOrgModel(String orgid, Connection conn) {
		List list = orgs(" where orgid=?", new Object[] { orgid }, conn);
		return list.size() > 0 ? (OrgModel) list.get(0) : null;
	}

	public List getAllOrgs(Connection conn) {
		return orgs("", new Object[0], conn);
	}

	// ------------------------------------------------------------------ 部门

	public List getDirectDepsByOrg(String orgid, Connection conn) {
		return deps(" where orgid=? and supdepid is null", new Object[] { orgid }, conn);
	}

	public List getAllDepsByOrg(String orgid, Connection conn) {
		return deps(" where orgid=?", new Object[] { orgid }, conn);
	}

	public List getDirectSubDepsByDep(String orgid, String depid, Connection conn) {
		return deps(" where orgid=? and supdepid=?", new Object[] { orgid, depid }, conn);
	}

	public List getAllSubDepsByDep(String orgid, String depid, Connection conn) {
		ArrayList result = new ArrayList();
		// Same level-by-level walk as getAllSubOrgs. It stays inside the given orgid because each
		// child query filters on it.
		List level = getDirectSubDepsByDep(orgid, depid, conn);
		while (level.size() > 0) {
			ArrayList next = new ArrayList();
			for (int i = 0; i < level.size(); i++) {
				DepModel dm = (DepModel) level.get(i);
				result.add(dm);
				next.addAll(getDirectSubDepsByDep(orgid, dm.getDepid(), conn));
			}
			level = next;
		}
		return result;
	}

	public DepModel getParentDep(String orgid, String depid, Connection conn) {
		DepModel dm = getDepModel(orgid, depid, conn);
		if (dm == null || !hasValue(dm.getSupdepid())) {
			return null;
		}
		// The parent is looked up in the org stored on the department row, so this works even when
		// orgid was passed blank.
		return getDepModel(dm.getOrgid(), dm.getSupdepid(), conn);
	}

	public DepModel getDepModel(String orgid, String depid, Connection conn) {
		// With a blank orgid the match is on depid alone. If the same depid exists in several
		// orgs, the one first in deplevel, depid order is returned.
		List list = hasValue(orgid) ? deps(" where orgid=? and depid=?", new Object[] { orgid, depid }, conn)
				: deps(" where depid=?", new Object[] { depid }, conn);
		return list.size() > 0 ? (DepModel) list.get(0) : null;
	}

	// ------------------------------------------------------------------ 用户

	public List getDirectUsersByOrg(String orgid, Connection conn) {
		return users("org_user u", " and u.orgid=? and u.depid is null", new Object[] { orgid }, conn);
	}

	public List getAllUsersByOrg(String orgid, Connection conn) {
		return users("org_user u", " and u.orgid=?", new Object[] { orgid }, conn);
	}

	public List getDirectUsersByDep(String orgid, String depid, Connection conn) {
		if (!hasValue(orgid)) {
			return users("org_user u", " and u.depid=?", new Object[] { depid }, conn);
		}
		return users("org_user u", " and u.orgid=? and u.depid=?", new Object[] { orgid, depid }, conn);
	}

	public List getAllUsersByDep(String orgid, String depid, Connection conn) {
		ArrayList result = new ArrayList();
		result.addAll(getDirectUsersByDep(orgid, depid, conn));
		// The department is resolved again to get its real orgid, which is then used for the
		// subdepartment walk; when the department row is not found, only its direct users are
		// returned. Example: D with child E and grandchild F gives D's users, then E's, then F's.
		DepModel dm = getDepModel(orgid, depid, conn);
		if (dm != null) {
			List subs = getAllSubDepsByDep(dm.getOrgid(), depid, conn);
			for (int i = 0; i < subs.size(); i++) {
				result.addAll(getDirectUsersByDep(dm.getOrgid(), ((DepModel) subs.get(i)).getDepid(), conn));
			}
		}
		return result;
	}

	public UserModel getUserModel(String orgid, String userid, Connection conn) {
		// Unlike the list methods, this lookup does not filter on userstatus, so inactive users
		// are still returned with their roles.
		Vector rows = hasValue(orgid)
				? query("select " + USER_FIELDS + " from org_user u where u.userid=? and u.orgid=?", new Object[] { userid, orgid }, conn)
				: query("select " + USER_FIELDS + " from org_user u where u.userid=?", new Object[] { userid }, conn);
		if (rows.size() == 0) {
			// 无此用户时返回只带ID的用户(姓名为null)，调用者据姓名为空判断
			UserModel um = new UserModel();
			um.setUserid(userid);
			um.setOrgid(orgid);
			return um;
		}
		UserModel um = toUser((Vector) rows.elementAt(0));
		// Roles are added through the public roleList field, using the org and id read from the
		// row. A blank orgid argument therefore still yields the roles of the user's own org.
		um.roleList.addAll(getRolesByUser(um.getOrgid(), um.getUserid(), conn));
		return um;
	}

	public UserModel getUserModel(String userid, Connection conn) {
		return getUserModel(null, userid, conn);
	}

	public String getOrgIdByUser(String userid, Connection conn) {
		Vector rows = query("select orgid from org_user where userid=?", new Object[] { userid }, conn);
		return rows.size() > 0 ? col((Vector) rows.elementAt(0), 0) : null;
	}

	public UserModel isValidUser(String orgid, String userid, String key, Connection conn) {
		// The check is plain column equality on userid and the password column, plus userstatus=1.
		// On success a second lookup through getUserModel loads the full model with roles.
		Vector rows = hasValue(orgid)
				? query("select userid from org_user where userid=? and password=? and orgid=? and userstatus=1", new Object[] { userid, key, orgid }, conn)
				: query("select userid from org_user where userid=? and password=? and userstatus=1", new Object[] { userid, key }, conn);
		if (rows.size() == 0) {
			WfLog.log(2, "用户验证未通过，userid:" + userid + ";orgid:" + orgid);
			return null;
		}
		return getUserModel(orgid, userid, conn);
	}

	// ------------------------------------------------------------------ 领导

	private List leaders(String orgid, String depid, String leadertype, Connection conn) {
		// A null depid selects org-level leader rows (l.depid is null). The leadertype code passed
		// by the four public methods below, "1" or "2", separates the two kinds of list.
		if (depid == null) {
			return users("org_user u, org_leader l", " and l.userid=u.userid and l.orgid=? and l.depid is null and l.leadertype=?",
					new Object[] { orgid, leadertype }, conn);
		}
		return users("org_user u, org_leader l", " and l.userid=u.userid and l.orgid=? and l.depid=? and l.leadertype=?",
				new Object[] { orgid, depid, leadertype }, conn);
	}

	public List getOrgLeaders(String orgid, Connection conn) {
		return leaders(orgid, null, "1", conn);
	}

	public List getOrgDirectors(String orgid, Connection conn) {
		return leaders(orgid, null, "2", conn);
	}

	public List getDepLeaders(String orgid, String depid, Connection conn) {
		return leaders(orgid, depid, "1", conn);
	}

	public List getDepDirectors(String orgid, String depid, Connection conn) {
		return leaders(orgid, depid, "2", conn);
	}

	// ------------------------------------------------------------------ 角色

	public List getAllBaseRoles(Connection conn) {
		return roles("org_role r", " and r.suproleid is null", new Object[0], conn);
	}

	public List getAllRoles(Connection conn) {
		return roles("org_role r", "", new Object[0], conn);
	}

	public List getAllRoles(String orgid, Connection conn) {
		return roles("org_role r", " and r.orgid=?", new Object[] { orgid }, conn);
	}

	public List getAllRoles(String orgid, String depid, Connection conn) {
		return roles("org_role r", " and r.orgid=? and r.depid=?", new Object[] { orgid, depid }, conn);
	}

	public RoleModel getRoleModel(String orgid, String roleid, Connection conn) {
		List list = hasValue(orgid) ? roles("org_role r", " and r.orgid=? and r.roleid=?", new Object[] { orgid, roleid }, conn)
				: roles("org_role r", " and r.roleid=?", new Object[] { roleid }, conn);
		return list.size() > 0 ? (RoleModel) list.get(0) : null;
	}

	public List getRolesByName(String orgid, String rolename, Connection conn) {
		// A null rolename becomes "%%", which matches every non-null name. "sales" becomes
		// "%sales%" for a substring match.
		String name = "%" + (rolename == null ? "" : rolename) + "%";
		if (!hasValue(orgid)) {
			return roles("org_role r", " and r.rolename like ?", new Object[] { name }, conn);
		}
		return roles("org_role r", " and r.orgid=? and r.rolename like ?", new Object[] { orgid, name }, conn);
	}

	public List getUsersByRole(String orgid, String roleid, Connection conn) {
		// With a blank orgid, users holding the role in any org are returned. A user assigned the
		// role in two orgs appears twice, because the join yields one row per assignment.
		if (!hasValue(orgid)) {
			return users("org_user u, org_user_role r", " and r.userid=u.userid and r.roleid=?", new Object[] { roleid }, conn);
		}
		return users("org_user u, org_user_role r", " and r.userid=u.userid and r.roleid=? and r.orgid=?", new Object[] { roleid, orgid }, conn);
	}

	public List getRolesByUser(String orgid, String userid, Connection conn) {
		if (!hasValue(orgid)) {
			return roles("org_role r, org_user_role ur", " and ur.orgid=r.orgid and ur.roleid=r.roleid and ur.userid=?",
					new Object[] { userid }, conn);
		}
		return roles("org_role r, org_user_role ur", " and ur.orgid=r.orgid and ur.roleid=r.roleid and ur.userid=? and ur.orgid=?",
				new Object[] { userid, orgid }, conn);
	}

	// ------------------------------------------------------------------ 群组

	public List getAllBaseGroups(Connection conn) {
		return groups("org_group g", " and g.supgroupid is null", new Object[0], conn);
	}

	public List getAllGroups(Connection conn) {
		return groups("org_group g", "", new Object[0], conn);
	}

	public List getAllGroups(String orgid, Connection conn) {
		return groups("org_group g", " and g.orgid=?", new Object[] { orgid }, conn);
	}

	public List getAllGroups(String orgid, String depid, Connection conn) {
		return groups("org_group g", " and g.orgid=? and g.depid=?", new Object[] { orgid, depid }, conn);
	}

	public GroupModel getGroupModel(String orgid, String groupid, Connection conn) {
		List list = hasValue(orgid) ? groups("org_group g", " and g.orgid=? and g.groupid=?", new Object[] { orgid, groupid }, conn)
				: groups("org_group g", " and g.groupid=?", new Object[] { groupid }, conn);
		return list.size() > 0 ? (GroupModel) list.get(0) : null;
	}

	public List getUsersByGroup(String orgid, String groupid, Connection conn) {
		if (!hasValue(orgid)) {
			return users("org_user u, org_user_group g", " and g.userid=u.userid and g.groupid=?", new Object[] { groupid }, conn);
		}
		return users("org_user u, org_user_group g", " and g.userid=u.userid and g.groupid=? and g.orgid=?", new Object[] { groupid, orgid }, conn);
	}

	public List getGroupByUser(String orgid, String userid, Connection conn) {
		if (!hasValue(orgid)) {
			return groups("org_group g, org_user_group ug", " and ug.orgid=g.orgid and ug.groupid=g.groupid and ug.userid=?",
					new Object[] { userid }, conn);
		}
		return groups("org_group g, org_user_group ug", " and ug.orgid=g.orgid and ug.groupid=g.groupid and ug.userid=? and ug.orgid=?",
				new Object[] { userid, orgid }, conn);
	}

	// ------------------------------------------------------------------ 关系

	/**
	 * 委托(代办)关系记录在wf_HumanStates中，由Entrust读取当前有效的代办人
	 */
	public String getGrantor(String orgid, String userid, String type, Connection conn) {
		DbControl db = DbControl.getInstance();
		Connection cn = conn;
		try {
			if (cn == null) {
				cn = db.getConnection();
			}
			// A connection is borrowed only when none was passed, and the finally block frees it
			// on the same condition. Unlike query, no commit is issued before release.
			return Entrust.getInstance().getGrantor(orgid, userid, type, cn);
		} catch (Exception e) {
			WfLog.log(4, "读取委托关系时发生异常，userid:" + userid);
			e.printStackTrace();
			// Any failure, including failing to obtain a connection, returns an empty string
			// rather than null.
			return "";
		} finally {
			if (conn == null && cn != null) {
				try {
					db.freeConnection(cn);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 上级：部门员工的上级为本部门主管；部门主管及未分配部门的用户的上级为机构主管。
	 * userid为空时返回机构主管。结果不含用户本人。
	 */
	public List getSuperiorUsers(String orgid, String userid, Connection conn) {
		if (!hasValue(userid)) {
			return getOrgLeaders(orgid, conn);
		}
		// An explicit orgid wins over the user's stored org, while the department is always read
		// from the user row. Example: user U in department D of org O, where D has leaders L1 and
		// L2, gets L1, L2. If U is itself L1, or D has no leaders, the result falls through to O's
		// org leaders without U.
		String userOrgid = hasValue(orgid) ? orgid : getOrgIdByUser(userid, conn);
		String depid = getDepIdByUser(userid, conn);
		if (depid != null) {
			List depLeaders = getDepLeaders(userOrgid, depid, conn);
			if (depLeaders.size() > 0 && !containsUser(depLeaders, userid)) {
				return depLeaders;
			}
		}
		return withoutUser(getOrgLeaders(userOrgid, conn), userid);
	}

	/**
	 * 下级：以本用户为上级(见getSuperiorUsers)的同机构用户
	 */
	public List getJuniorUsers(String orgid, String userid, Connection conn) {
		ArrayList result = new ArrayList();
		// Each user of the org is tested by computing that user's superiors and checking whether
		// userid is among them. The cost is therefore one getSuperiorUsers call, several queries,
		// per user in the org.
		String userOrgid = hasValue(orgid) ? orgid : getOrgIdByUser(userid, conn);
		List all = getAllUsersByOrg(userOrgid, conn);
		for (int i = 0; i < all.size(); i++) {
			UserModel um = (UserModel) all.get(i);
			if (!um.getUserid().equals(userid) && containsUser(getSuperiorUsers(userOrgid, um.getUserid(), conn), userid)) {
				result.add(um);
			}
		}
		return result;
	}

	public List getSameDepUsers(String orgid, String userid, Connection conn) {
		String depid = getDepIdByUser(userid, conn);
		if (depid == null) {
			return new ArrayList();
		}
		// Department users are filtered by the user's stored org together with the department, and
		// the user is then removed from the result.
		String userOrgid = getOrgIdByUser(userid, conn);
		return withoutUser(getDirectUsersByDep(userOrgid, depid, conn), userid);
	}

	public List getSameOrgUsers(String orgid, String userid, Connection conn) {
		String userOrgid = hasValue(orgid) ? orgid : getOrgIdByUser(userid, conn);
		return withoutUser(getAllUsersByOrg(userOrgid, conn), userid);
	}

	public String getUserEmail(String orgid, String userid, Connection conn) {
		UserModel um = getUserModel(orgid, userid, conn);
		// getUserModel returns an id-only model with a null username when no row matches. A null
		// name therefore triggers a second lookup by userid alone, which finds a user stored under
		// a different org. A missing email gives an empty string.
		if (um == null || um.getUsername() == null) {
			um = getUserModel(userid, conn);
		}
		return (um == null || um.getEmail() == null) ? "" : um.getEmail();
	}

	// ------------------------------------------------------------------ 缓存

	/**
	 * 载入全部机构、部门、用户、角色和群组到缓存：hmOMCache按orgid，hmRMCache按roleid，hmGMCache按groupid，
	 * hmUMCache按userid存放；各机构与部门的用户、部门、下级机构列表一并填好。
	 */
	public void loadOUCache(OUCache oucache, Connection conn) {
		// The four maps are cleared and the root reset first, so a reload replaces the previous
		// contents rather than merging with them.
		oucache.hmOMCache.clear();
		oucache.hmRMCache.clear();
		oucache.hmGMCache.clear();
		oucache.hmUMCache.clear();
		oucache.rootOrgModel = null;

		List orgList = getAllOrgs(conn);
		for (int i = 0; i < orgList.size(); i++) {
			OrgModel om = (OrgModel) orgList.get(i);
			oucache.hmOMCache.put(om.getOrgid(), om);
		}

		// 用户及其角色
		Map userDep = new HashMap();
		// u.depid is appended after USER_FIELDS, so toUser still reads columns 0 to 4 and the
		// department sits at column 5. It is kept in userDep because toUser does not set it on the
		// model.
		Vector rows = query("select " + USER_FIELDS + ",u.depid from org_user u where u.userstatus=1 order by u.userid", new Object[0], conn);
		for (int i = 0; i < rows.size(); i++) {
			Vector row = (Vector) rows.elementAt(i);
			UserModel um = toUser(row);
			oucache.hmUMCache.put(um.getUserid(), um);
			userDep.put(um.getUserid(), col(row, 5));
		}
		Map roleMap = new HashMap();
		rows = query("select orgid,roleid,rolename from org_role order by roleid", new Object[0], conn);
		for (int i = 0; i < rows.size(); i++) {
			Vector row = (Vector) rows.elementAt(i);
			RoleModel rm = new RoleModel();
			rm.setRoleid(col(row, 1));
			rm.setRolename(col(row, 2));
			// Roles are keyed by orgid.roleid here so org_user_role rows can be matched per org,
			// while hmRMCache is keyed by roleid alone. When two orgs share a roleid, the later
			// row replaces the earlier one there.
			roleMap.put(col(row, 0) + "." + rm.getRoleid(), rm);
			oucache.hmRMCache.put(rm.getRoleid(), rm);
			OrgModel om = (OrgModel) oucache.hmOMCache.get(col(row, 0));
			if (om != null) {
				om.getRoleList().add(rm);
			}
		}
		// An assignment is skipped when its user is inactive or absent, or when its org and role
		// pair has no org_role row.
		rows = query("select orgid,roleid,userid from org_user_role", new Object[0], conn);
		for (int i = 0; i < rows.size(); i++) {
			Vector row = (Vector) rows.elementAt(i);
			UserModel um = (UserModel) oucache.hmUMCache.get(col(row, 2));
			RoleModel rm = (RoleModel) roleMap.get(col(row, 0) + "." + col(row, 1));
			if (um != null && rm != null) {
				um.roleList.add(rm);
			}
		}
		rows = query("select orgid,groupid,groupname from org_group order by groupid", new Object[0], conn);
		for (int i = 0; i < rows.size(); i++) {
			Vector row = (Vector) rows.elementAt(i);
			GroupModel gm = new GroupModel();
			gm.setGroupid(col(row, 1));
			gm.setGroupname(col(row, 2));
			// Groups are keyed by groupid alone, so the last row wins for a repeated id. A group
			// whose orgid matches no cached org stays only in hmGMCache.
			oucache.hmGMCache.put(gm.getGroupid(), gm);
			OrgModel om = (OrgModel) oucache.hmOMCache.get(col(row, 0));
			if (om != null) {
				om.getGroupList().add(gm);
			}
		}

		// 部门
		Map depMap = new HashMap();
		// depMap is filled completely before the second loop, which looks up parents by
		// orgid.supdepid and needs every department present whatever the row order.
		List depAll = deps("", new Object[0], conn);
		for (int i = 0; i < depAll.size(); i++) {
			DepModel dm = (DepModel) depAll.get(i);
			depMap.put(dm.getOrgid() + "." + dm.getDepid(), dm);
		}
		for (int i = 0; i < depAll.size(); i++) {
			DepModel dm = (DepModel) depAll.get(i);
			OrgModel om = (OrgModel) oucache.hmOMCache.get(dm.getOrgid());
			if (om != null) {
				om.getAlldepList().add(dm);
			}
			if (!hasValue(dm.getSupdepid())) {
				if (om != null) {
					om.getDepList().add(dm);
				}
			} else {
				DepModel sup = (DepModel) depMap.get(dm.getOrgid() + "." + dm.getSupdepid());
				if (sup != null) {
					sup.getDepList().add(dm);
				}
			}
			// 所有上级部门的全部下级部门列表
			DepModel sup = (DepModel) depMap.get(dm.getOrgid() + "." + dm.getSupdepid());
			while (sup != null) {
				sup.getAlldepList().add(dm);
				sup = hasValue(sup.getSupdepid()) ? (DepModel) depMap.get(sup.getOrgid() + "." + sup.getSupdepid()) : null;
			}
		}

		// 用户归入机构和部门
		Iterator it = oucache.hmUMCache.values().iterator();
		while (it.hasNext()) {
			UserModel um = (UserModel) it.next();
			OrgModel om = (OrgModel) oucache.hmOMCache.get(um.getOrgid());
			String depid = (String) userDep.get(um.getUserid());
			if (om != null) {
				om.getAlluserList().add(um);
				// Every active user goes into the all-user list of their org; users without a
				// department are also direct members of that org.
				if (!hasValue(depid)) {
					om.getUserList().add(um);
				}
			}
			DepModel dm = hasValue(depid) ? (DepModel) depMap.get(um.getOrgid() + "." + depid) : null;
			if (dm != null) {
				dm.getUserList().add(um);
			}
			// The user is added to the all-user list of their own department and of every
			// ancestor. A user in C, under B under A, therefore appears in the all-user lists of
			// C, B and A, but in the direct list of C only.
			while (dm != null) {
				dm.getAlluserList().add(um);
				dm = hasValue(dm.getSupdepid()) ? (DepModel) depMap.get(dm.getOrgid() + "." + dm.getSupdepid()) : null;
			}
		}

		// 机构树
		for (int i = 0; i < orgList.size(); i++) {
			OrgModel om = (OrgModel) orgList.get(i);
			if (!hasValue(om.getSuporgid())) {
				// Only the first top-level org in orgList order (orglevel, then orgid) becomes
				// rootOrgModel. Other top-level orgs stay in hmOMCache but are not placed under
				// it.
				if (oucache.rootOrgModel == null) {
					oucache.rootOrgModel = om;
				}
				continue;
			}
			OrgModel sup = (OrgModel) oucache.hmOMCache.get(om.getSuporgid());
			if (sup != null) {
				sup.getOrgList().add(om);
			}
			// As with departments, each org is added to the all-sub list of its parent and of
			// every further ancestor.
			while (sup != null) {
				sup.getAllorgList().add(om);
				sup = hasValue(sup.getSuporgid()) ? (OrgModel) oucache.hmOMCache.get(sup.getSuporgid()) : null;
			}
		}
		WfLog.log(2, "载入组织机构缓存：机构" + oucache.hmOMCache.size() + "个，用户" + oucache.hmUMCache.size() + "个，角色"
				+ oucache.hmRMCache.size() + "个，群组" + oucache.hmGMCache.size() + "个");
	}

	// ------------------------------------------------------------------ 客户端

	/**
	 * 工作流客户端(wf_client)列表，每个元素为一行：pkey,clientsign,clientname,ip,invoketype,status,remark
	 */
	public List getAllWFClient(String orgid, Connection conn) {
		// Each element is the raw Vector row from query, copied into an ArrayList, with its
		// columns in select order and covering every row of wf_client.
		return new ArrayList(query("select pkey,clientsign,clientname,ip,invoketype,status,remark from wf_client order by clientsign",
				new Object[0], conn));
	}
}
