/*
 * Caches each workflow instance's formdata as a HashMap keyed by instance ID, converted from the
 * formdata column of wf_instance_whole_property by StringUtils.convertStrToHashMap. The first
 * getInstance clears the map and loads every row, and later calls reload everything only when the
 * static reload flag is set. getCacheObj answers from the map, and on a miss it queries that one
 * instance's row over the caller's connection and caches the result. The public putPMData lets
 * callers store a map directly.
 */
package com.obmerex.echain.workflow.cache;

import com.obmerex.echain.db.DbControl;
import com.obmerex.echain.log.WfLog;
import com.obmerex.echain.util.StringUtils;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

/**
 * 流程实例formdata缓存类
 */
public class ParamMapCache {
    private static ParamMapCache instance = null;

    private static boolean reload = false;

    /**
     * A Hashtable, so single get and put calls are synchronized; a null instance ID as key throws
     * NullPointerException.
     */
    private Hashtable hmPMCache = new Hashtable();

    private ParamMapCache() {

    }

    /**
     * 取formdata缓存类唯一实例
     *
     * @return ParamMapCache
     */
    public static synchronized ParamMapCache getInstance() {
        if (instance == null) {
            WfLog.log(2, "【eChain_engine_paramMapcache_createInstance】创建formdata缓存");
            instance = new ParamMapCache();
            instance.loadData();
        } else {
            if (reload) {
                instance.loadData();
            }
        }
        return instance;
    }

    /**
     * The caller owns cn: it is only passed through to the query and is not released here. A miss
     * that finds no row returns an empty map without caching it, so every later call for that ID
     * queries again.
     */
    public HashMap getCacheObj(String InstanceID, Connection cn) {
        if (hmPMCache.containsKey(InstanceID)) {
            return (HashMap)hmPMCache.get(InstanceID);
        }
        else {
            return putPMData(InstanceID, cn);
        }
    }

    /**
     * 加载全部实例的formdata到缓存。
     */
    private void loadData() {
        WfLog.log(2, "【eChain_engine_paramMapcache_loadData】开始加载formdata缓存信息");
        // Cleared before the query, so after a failed query the map is empty or only partly
        // filled, and reload keeps whatever value it had.
        hmPMCache.clear();
        DbControl db = DbControl.getInstance();
        Connection cn = null;
        int totalnum = 0;
        try {
            cn = db.getConnection();
            Vector vecData = db.performQuery("select instanceid,formdata from wf_instance_whole_property", cn);
            if (vecData != null && vecData.size() > 0) {
                for (int i = 0; i < vecData.size(); i++) {
                    Vector vecRow = (Vector)vecData.elementAt(i);
                    hmPMCache.put((String)vecRow.elementAt(0),
                                  StringUtils.
                                  convertStrToHashMap((String)vecRow.elementAt(1)));
                    totalnum++;
                }
            }
            // Only reached when the whole loop finished without an exception.
            reload = false;
            WfLog.log(2, "【eChain_engine_paramMapcache_loadData】加载用户缓存信息完毕，共加载" + totalnum +
                      "条信息;");
        } catch (Exception e) {
            WfLog.log(4, "【Exception】加载formdata缓存信息异常，出错信息如下：");
            e.printStackTrace();
        } finally {
            try {
                db.freeConnection(cn);
            } catch (Exception e) {
                WfLog.log(4, "释放当前数据库连接时出现异常");
                e.printStackTrace();
            }
        }
    }

    /**
     * Private overload used on a cache miss. It drops any existing entry first. If the query
     * throws, it returns the empty map created below and caches nothing for the ID.
     */
    private HashMap putPMData(String InstanceID, Connection cn) {
        if (hmPMCache.containsKey(InstanceID)) {
            hmPMCache.remove(InstanceID);
        }
        WfLog.log(2, "加载formdata缓存，InstanceID:" + InstanceID);
        DbControl db = DbControl.getInstance();
        HashMap hm = new HashMap();
        try {
            // 单引号转义，防止SQL注入
            Vector vecData = db.performQuery(
                "select formdata from wf_instance_whole_property where InstanceID='" +
                InstanceID.replace("'", "''") + "'", cn);
            if (vecData != null && vecData.size() > 0) {
                Vector vecRow = (Vector)vecData.elementAt(0);
                hm = StringUtils.convertStrToHashMap((String)vecRow.elementAt(0));

                hmPMCache.put(InstanceID, hm);
            }
        } catch (Exception e) {
            WfLog.log(4, "【Exception】加载formdata缓存信息异常，出错信息如下：");
            e.printStackTrace();
        }
        return hm;
    }

    /**
     * Stores or replaces the map for an instance without touching the database; a later
     * getCacheObj returns this same object.
     */
    public void putPMData(String InstanceID, HashMap hm) {
        hmPMCache.put(InstanceID, hm);
    }

    /**
     * 设置下次重新加载数据的标记。
     */
    public void reloadFlag() {
        reload = true;
    }

    /**
     * 重新加载数据。
     */
    public void reloadData() {
        loadData();
    }
}
