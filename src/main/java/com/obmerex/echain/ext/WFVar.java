/*
 * Keeps a cached map from workflow variable names to ids and uses it to resolve a variable's value
 * for an organisation. It also lists, adds and deletes global and per-organisation variable rows.
 * The cache is filled when the single instance is created, and rebuilt after each add or delete of
 * a global variable. A value lookup walks from the organisation up its parent chain in the
 * per-organisation table, then falls back to the global variable table. Each database method takes
 * a pooled connection and frees it in a finally block, except that the lookup reuses the
 * connection carried by the passed object when there is one.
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
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * This class implements a singleton pattern
 */

public class WFVar {
    /**
     * Created eagerly during class initialisation, so the constructor's database load runs the
     * first time the class is used.
     */
    private static WFVar _instance = new WFVar();

    /**
     * Maps variable name to variable id. It is replaced as a whole rather than edited, and
     * volatile makes a newly assigned map visible to readers in other threads.
     */
    public volatile Map mapName2ID = new LinkedHashMap();

    private WFVar() {
        // Loads the variables of all subsystems. If the query fails here, the map stays empty and
        // every lookup reports the variable as missing.
        initVar(null);
    }

    public static WFVar getInstance() {
        return _instance;
    }
    /**
     * 获取流程变量的值
     * @param varName 变量名称
     * @param evo 流程传值对象，需要获取机构号信息
     * @return 变量值
     * */
    public String fetchVar(String varName, EVO evo) throws WFException {
        // Reads the field once, so the whole lookup uses one map even if initVar swaps it
        // concurrently.
        Map map = mapName2ID;
        if (!map.containsKey(varName)) {
            throw new WFException("流程变量【" + varName + "】不存在");
        }
        String varid = (String) map.get(varName);
        String orgid = evo.getOrgid();
        // Checked before any database work, since the search starts from this organisation.
        if (orgid == null || orgid.equals("")) {
            throw new WFException("流程传值对象EVO中无法获取机构号信息");
        }

        DbControl db = DbControl.getInstance();
        Connection cn = null;
        String retS = null; // 结果字符串
        boolean bClose = false; // 是否关闭连接的标记，如果是临时从数据库连接池取出，则需要关闭，否则由事务控制
        try {
            // A connection carried by the passed object is used as is and not freed here; only a
            // pool connection fetched below is freed in finally.
            cn = evo.getConnection();
            if (cn == null) {
                cn = db.getConnection(); // 从数据库连接池中取连接
                bClose = true;
            }

            // 直接在本级取值
            Vector vecData = db.performQuery("select varvalue from wf_orgvar where orgid='" + escapeSql(orgid) + "' and varid='" + escapeSql(varid) + "'", cn);
            // A row at the organisation's own level ends the search, even when its value is null;
            // such a null skips the parent chain and goes straight to the global table.
            if (vecData == null || vecData.size() <= 0) {
                // 如果本机构中没有取到值，需要向上级寻找
                String suporgid = null;
                OrgModel om = OrgFactory.getInstance().getOrgClass().getParentOrg(orgid, cn);
                if (om != null) {
                    suporgid = om.getOrgid();
                }
                // Walks up one parent per pass until a row is found or getParentOrg returns null.
                // For example, with org A under B under C and a row only at C, the loop queries B,
                // then C, and returns C's value.
                while (suporgid != null) {
                    vecData = db.performQuery("select varvalue from wf_orgvar where orgid='" + escapeSql(suporgid) + "' and varid='" + escapeSql(varid) + "'", cn);
                    if (vecData != null && vecData.size() > 0) {
                        retS = (String) ((Vector) vecData.elementAt(0)).elementAt(0);
                        break;
                    }
                    else {
                        // 没有取到，如果有上级，则继续，否则退出
                        om = OrgFactory.getInstance().getOrgClass().getParentOrg(suporgid, cn);
                        if (om != null) {
                            suporgid = om.getOrgid();
                        }
                        else {
                            suporgid = null;
                        }
                    }
                }
            }
            else {
                retS = (String) ((Vector) vecData.elementAt(0)).elementAt(0);
            }

            // Reached when no level in the chain had a row, or when the row found had a null
            // value.
            if(retS==null){
            	// 机构表中不存在变量,从变量表中取值
                vecData = db.performQuery("select varvalue from wf_var where varid='" + escapeSql(varid) + "'", cn);
                // If wf_var has no row for the id, this access throws. Like any other failure in
                // the block, it is reported as the WFException below, which carries the variable
                // and organisation but not the cause.
                retS = (String) ((Vector) vecData.elementAt(0)).elementAt(0);
            }

        } catch (Exception e) {
            throw new WFException("获取流程变量值异常，变量名称："+varName+"；机构号："+orgid+"；");
        } finally {
            // 此连接不是流程强制传递进来，是在这里临时从数据库连接池中取出的，在本方法中处理完业务后，需要关闭连接
            if (bClose && cn != null) {
                try {
                    db.freeConnection(cn);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Can be null when the global row's value is null.
        return retS;
    }
    /**
     * 刷新mapName2ID索引表
     * @param sysid 子系统id
     */
    public synchronized void initVar(String sysid) {
    	// A new map is built and replaces the cache only when the query succeeds. If the query
    	// fails, the error is only printed and the previous cache is kept. With a sysid, only that
    	// subsystem's variables are kept.
    	Map newMap = new LinkedHashMap(); // 清空
        DbControl db = DbControl.getInstance();
        Connection cn = null;
        try {
            cn = db.getConnection();
            String sqlstr = "select varid,varname from wf_var";
            if (sysid != null && sysid.length() > 0) {
                sqlstr += " where sysid='" + escapeSql(sysid) + "'";
            }
            Vector vecData = db.performQuery(sqlstr, cn);
            if (vecData != null && vecData.size() > 0) {
                for (int i = 0; i < vecData.size(); i++) {
                    Vector vecRow = (Vector) vecData.elementAt(i);
                    // Column 1 is the name and column 0 the id. If two rows share a name, the
                    // later row's id replaces the earlier one.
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
     * 获取流程变量列表
     * @param sysid 子系统id
     * @return 流程变量列表，包括 varid,varname,vardesc,varvalue
     * 出错返回null
     */
    public Vector query(String sysid){
    	DbControl db = DbControl.getInstance();
        Connection cn = null;
        Vector vecData = null;
        try {
            cn = db.getConnection();
            
            // Each row of the result is a Vector holding these four columns in this order; without
            // a sysid, all subsystems are listed.
            String sqlstr = "select varid,varname,vardesc,varvalue from wf_var";
            if (sysid != null && sysid.length() > 0) {
                sqlstr += " where sysid='" + escapeSql(sysid) + "'";
            }
            
            vecData= db.performQuery(sqlstr, cn);
            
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
        // Null when getting the connection or running the query failed, since errors are only
        // printed.
        return vecData;
    }
    
    /**
     * 增加流程变量
     * @param vecFields 数据<br>
     * varid,varname,vardesc,varvalue,sysid
     *  */
    public void add(Vector vecFields)
    {
        if (vecFields == null || vecFields.isEmpty()) {
            return;
        }
        DbControl db = DbControl.getInstance();
        Connection cn = null;
        try {
            cn = db.getConnection();
            db.doInsert("wf_var", vecFields, cn);
            // Commit is explicit only when autocommit is off. The cache reload that follows lets
            // fetchVar resolve the new name as soon as add returns; it loads all subsystems, so a
            // map earlier limited by initVar(sysid) is widened again.
            if (!WfPropertyManager.getInstance().autocommit) {
                cn.commit();
            }
            //更新缓存
            initVar(null);
        } catch (Exception e) {
            // Errors are logged, rolled back and rethrown unchecked, so the caller sees that the
            // insert failed.
            try {
                // 回滚事务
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
    
    /**
     * 删除流程变量
     * @param varid 变量id
     * */
    public void del(String varid)
    {
    	// A null or empty id is ignored without touching the database.
    	if(varid==null || varid.equals("")){
    		return;
    	}
    	DbControl db = DbControl.getInstance();
    	Connection cn = null;
    	try{
    		cn = db.getConnection();
	    	// Only the global row is removed; wf_orgvar rows for the same id stay. The cache
	    	// reload below drops the name, so fetchVar then reports the variable as missing.
	    	db.performSql("delete from wf_var where varid='"+escapeSql(varid)+"'", cn);
	        if (!WfPropertyManager.getInstance().autocommit) {
	            cn.commit();
	        }
	    	//更新缓存
	        initVar(null); 
	    }catch(Exception e){
	    	try {
                // 回滚事务
                if (!WfPropertyManager.getInstance().autocommit) {
                    WfLog.log(4, "处理过程异常，开始执行回滚");
                    cn.rollback();
                }
            } catch (Exception ee) {
                WfLog.log(4, "回滚失败,错误信息如下：");
                ee.printStackTrace();
            }
	        e.printStackTrace();
	        // As in add, failures are rolled back when autocommit is off and rethrown unchecked.
	        throw new RuntimeException(e);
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
     * 查询机构变量列表
     * @param sysid 子系统id
     * @param orgid 机构id
     * @param varid 变量id
     * @return 机构变量列表List，包括 EVO对象<br>
     * orgid,orgname,varid,varname,varvalue
     * */
    public List getOrgVarList(String sysid,String orgid,String varid)
    {
    	DbControl db = DbControl.getInstance();
        Connection cn = null;
        List list = new ArrayList();
        try {
            cn = db.getConnection();
            // 1=1 lets each optional filter be appended with "and" for any subset of arguments;
            // with no filters, all rows are returned.
            String sqlstr = "select orgid,orgname,varid,varname,varvalue from wf_orgvar where 1=1";
            if (sysid != null && sysid.length() > 0) {
                sqlstr += " and sysid='" + escapeSql(sysid) + "'";
            }
            if (orgid != null && orgid.length() > 0) {
                sqlstr += " and orgid='" + escapeSql(orgid) + "'";
            }
            if(varid != null && varid.length() > 0){
            	sqlstr += " and varid='" + escapeSql(varid) + "'";
            }
            Vector vecData = db.performQuery(sqlstr, cn);
            if (vecData != null && vecData.size()>0)
            {
            	for(int i=0;i<vecData.size();i++){
            		Vector vecRow = (Vector) vecData.elementAt(i);
            		// Each row is carried in a new EVO: the variable id, name and value go into
            		// its field id, field name and field content properties.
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
    	// An empty list is returned both when nothing matches and when the query fails.
    	return list;
    }
    
    /**
     * 增加机构变量
     * @param sysid 子系统id
     * @param orgid 机构id
     * @param orgname 机构名称
     * @param varid 变量id
     * @param varname 变量名称
     * @param varvalue 变量值
     * @return 是否成功
     */
    public boolean addOrgVar(String sysid,String orgid, String orgname, String varid,
    		String varname, String varvalue){

    	DbControl db = DbControl.getInstance();
        Connection cn = null;
        boolean success = false;
        try {
            cn = db.getConnection();
            // success is the value performSql reports, and any exception leaves it false. A null
            // argument is escaped to null and is concatenated as the text null between quotes.
            success = db.performSql("insert into wf_orgvar(orgid,orgname,varid,varname,varvalue,sysid) values('"+
            		escapeSql(orgid)+"','"+escapeSql(orgname)+"','"+escapeSql(varid)+"','"+escapeSql(varname)+"','"+escapeSql(varvalue)+"','"+escapeSql(sysid)+"')", cn);
            // The global cache is not reloaded, since it holds only wf_var names and ids.
            if (!WfPropertyManager.getInstance().autocommit) {
                cn.commit();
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
    	return success;
    }
    
    /**
     * 删除机构变量
     * @param orgid 机构id
     * @param varid 变量id
     * @return 是否成功
     * */
    public boolean delOrgVar(String orgid,String varid){
    	
    	DbControl db = DbControl.getInstance();
        Connection cn = null;
        boolean success = false;
        try {
            cn = db.getConnection();
            // Removes the row for this organisation and variable only; fetchVar then takes the
            // value from the parent chain or the global table.
            success = db.performSql("delete from wf_orgvar where orgid='"+escapeSql(orgid)+"' and varid='"+escapeSql(varid)+"'", cn);
            if (!WfPropertyManager.getInstance().autocommit) {
                cn.commit();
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
    	return success;
    }

    /**
     * 转义SQL字符串中的单引号，null原样返回
     */
    private static String escapeSql(String value) {
        // Doubling each quote keeps the value inside the quoted SQL literal, so a'b becomes a''b;
        // null passes through unchanged.
        if (value == null) {
            return null;
        }
        return value.replace("'", "''");
    }
}
