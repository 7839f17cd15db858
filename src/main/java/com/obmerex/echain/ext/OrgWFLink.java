package com.obmerex.echain.ext;

import com.obmerex.echain.db.DbControl;
import com.obmerex.echain.log.WfLog;
import com.obmerex.echain.util.WfPropertyManager;
import com.obmerex.echain.workflow.engine.EVO;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

//机构与流程关联（wf_orgWFLink）：机构号、业务品种及细分类型对应的流程标识
public class OrgWFLink {
	public OrgWFLink() {

	}

	private static final String FIELDS = "orgid,orgname,appid,appname,subtype1,subtype2,subtype3,wfsign,wfname";

	//查询关联列表，orgid、appid、wfsign为空时不作为条件
	public List getOrgWFLinkList(String orgid, String appid, String wfsign) {
		String sqlstr = "select " + FIELDS + " from wf_orgWFLink where 1=1";
		List params = new ArrayList();
		if (orgid != null && orgid.length() > 0) {
			sqlstr += " and orgid=?";
			params.add(orgid);
		}
		if (appid != null && appid.length() > 0) {
			sqlstr += " and appid=?";
			params.add(appid);
		}
		if (wfsign != null && wfsign.length() > 0) {
			sqlstr += " and wfsign=?";
			params.add(wfsign);
		}
		return query(sqlstr + " order by orgid,appid", params.toArray());
	}

	//添加关联
	public void addOrgWFLink(String orgid, String orgname, String appid, String appname, String subtype1,
			String subtype2, String subtype3, String wfsign, String wfname) {
		execute("insert into wf_orgWFLink(" + FIELDS + ") values(?,?,?,?,?,?,?,?,?)",
				new Object[] { orgid, orgname, appid, appname, subtype1, subtype2, subtype3, wfsign, wfname });
	}

	//查询一条关联，没有时返回null
	public EVO detailOrgWFLink(String orgid, String appid) {
		List list = query("select " + FIELDS + " from wf_orgWFLink where orgid=? and appid=?",
				new Object[] { orgid, appid });
		return list.isEmpty() ? null : (EVO) list.get(0);
	}

	//修改关联的细分类型及流程
	public void updateOrgWFLink(String orgid, String appid, String subtype1, String subtype2, String subtype3,
			String wfsign, String wfname) {
		execute("update wf_orgWFLink set subtype1=?,subtype2=?,subtype3=?,wfsign=?,wfname=? where orgid=? and appid=?",
				new Object[] { subtype1, subtype2, subtype3, wfsign, wfname, orgid, appid });
	}

	//删除关联
	public void delOrgWFLink(String orgid, String appid) {
		execute("delete from wf_orgWFLink where orgid=? and appid=?", new Object[] { orgid, appid });
	}

	/**
	 * One row in FIELDS order to an EVO; the subtypes go where getWFSignByAppID reads them (exv10,
	 * exv19, exv32).
	 */
	private EVO toEVO(Vector vecRow) {
		EVO evo = new EVO();
		evo.setOrgid((String) vecRow.elementAt(0));
		evo.setOrgname((String) vecRow.elementAt(1));
		evo.setAppID((String) vecRow.elementAt(2));
		evo.setAppName((String) vecRow.elementAt(3));
		evo.setExv10((String) vecRow.elementAt(4));
		evo.setExv19((String) vecRow.elementAt(5));
		evo.setExv32((String) vecRow.elementAt(6));
		evo.setWFSign((String) vecRow.elementAt(7));
		evo.setWFName((String) vecRow.elementAt(8));
		return evo;
	}

	//查询出的每一行转为EVO；出现异常时返回已取得的部分（空列表）
	private List query(String sqlstr, Object[] params) {
		List list = new ArrayList();
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		try {
			cn = db.getConnection();
			Vector vecData = db.performQueryPS(sqlstr, params, cn);
			for (int i = 0; i < vecData.size(); i++) {
				list.add(toEVO((Vector) vecData.elementAt(i)));
			}
			if (!WfPropertyManager.getInstance().autocommit) cn.commit();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (cn != null) {
					db.freeConnection(cn);
					cn = null;
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		return list;
	}

	private void execute(String sqlstr, Object[] params) {
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		try {
			cn = db.getConnection();
			db.performSqlPS(sqlstr, params, cn);
			if (!WfPropertyManager.getInstance().autocommit) cn.commit();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				if (cn != null && !WfPropertyManager.getInstance().autocommit) {
					WfLog.log(4, "处理过程异常，开始执行回滚");
					cn.rollback();
				}
			} catch (Exception ee) {
				WfLog.log(4, "回滚失败,错误信息如下：");
				ee.printStackTrace();
			}
			throw new RuntimeException(e);
		} finally {
			try {
				if (cn != null) {
					db.freeConnection(cn);
					cn = null;
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}
}
