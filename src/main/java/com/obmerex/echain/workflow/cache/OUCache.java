/*
 * Holds one shared instance whose public maps and root node pointer are handed, with one pooled
 * database connection, to the organisation class's loadOUCache. getInstance creates and loads the
 * instance on its first call, and on later calls loads again only when the static reload flag is
 * set. reloadFlag only sets that flag, while reloadData loads at once. A failed load sets the flag
 * so the next getInstance retries, and the connection is given back in every case.
 */
package com.obmerex.echain.workflow.cache;

import com.obmerex.echain.db.DbControl;
import com.obmerex.echain.log.WfLog;
import com.obmerex.echain.org.OrgFactory;
import com.obmerex.echain.org.model.OrgModel;
import com.obmerex.echain.util.WfPropertyManager;

import java.sql.Connection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 用户信息缓存类
 */
public class OUCache {
    private static OUCache instance = null;

    /**
     * Static and shared by the single instance; it is set by reloadFlag or by a failed load, and
     * cleared only after a load succeeds.
     */
    private static boolean reload = false;

    public OrgModel rootOrgModel = null; // 组织机构根节点指针

    //保存组织机构Object Map
    public Map hmOMCache = new LinkedHashMap();

    //保存角色Map
    public Map hmRMCache = new LinkedHashMap();

    //保存用户组Map
    public Map hmGMCache = new LinkedHashMap();

    //保存用户Map
    public Map hmUMCache = new LinkedHashMap();

    private OUCache() {

    }

    /**
     * 取用户信息缓存类唯一实例
     *
     * @return OUCache
     */
    public static synchronized OUCache getInstance() {
        if (instance == null) {
            WfLog.log(2, "【eChain_engine_oucache_createInstance】创建用户缓存");
            instance = new OUCache();
            instance.loadData();
        } else {
            if (reload) // 取下次重新加载数据的标记。
            {
                instance.loadData();
            }
        }
        return instance;
    }

    /**
     * 加载用户信息到缓存。
     */
    private void loadData() {
        WfLog.log(2, "【eChain_engine_oucache_loadData】开始加载用户缓存信息");
        // Asks for a garbage collection before sampling free memory so the figure logged at the
        // end roughly reflects the load; e.g. 5,242,880 fewer free bytes are logged as 5120K.
        Runtime.getRuntime().gc();
        long currMemory = Runtime.getRuntime().freeMemory();
        Connection cn = null;
        DbControl db = DbControl.getInstance();
        try {
            cn = db.getConnection();

            // isOUCache stays false while loading; if loadOUCache throws, it stays false and
            // reload is set, so the next getInstance call retries.
            WfPropertyManager.getInstance().isOUCache = false;
            /** 加载用户缓存 */
            OrgFactory.getInstance().getOrgClass().loadOUCache(this, cn);
            WfPropertyManager.getInstance().isOUCache = true;

            reload = false; // 取消下次重新加载数据的标记。
            WfLog.log(2, "【eChain_engine_oucache_loadData】加载用户缓存信息完毕;");
            WfLog.log(2, "加载用户缓存占用内存空间大约：" + (currMemory - Runtime.getRuntime().freeMemory()) / 1024 + "K");

        } catch (Exception e) {
            reload = true; // 加载失败，设置下次重新加载数据的标记。
            e.printStackTrace();
        } finally {
            try {
                // Runs even when getConnection threw, in which case cn is still null.
                db.freeConnection(cn);
            } catch (Exception e) {
                WfLog.log(4, "释放当前数据库连接时出现异常");
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置下次重新加载数据的标记。
     */
    public void reloadFlag() {
        // Nothing is reloaded here; the flag only takes effect on the next getInstance call.
        reload = true;
    }

    /**
     * 重新加载数据。
     */
    public void reloadData() {
        loadData();
    }
}
