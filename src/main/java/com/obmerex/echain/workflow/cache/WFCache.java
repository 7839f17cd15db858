/*
 * Keeps one shared set of maps for parsed workflow definitions, nodes, routes, workflow lists,
 * registered form field and action sets, and a wfSign-to-workflow-ID index. Loading is delegated
 * to the class from WfModelFactory, which receives this instance. parseAllModel does a full load
 * on the first getInstance or when reload is set, and parseModel loads a single workflow on a
 * cache miss. The text before the first underscore of a node or route ID is taken as its workflow
 * ID, so a missing node or route triggers loading that workflow and then a second lookup. Load
 * errors are printed and turned into a message string or null rather than thrown.
 */
package com.obmerex.echain.workflow.cache;

import com.obmerex.echain.log.WfLog;
import com.obmerex.echain.workflow.model.VO_wf_node_property;
import com.obmerex.echain.workflow.model.VO_wf_node_route_property;
import com.obmerex.echain.workflow.model.VO_wf_whole_property;
import com.obmerex.echain.workflow.model.WfModelFactory;

import java.util.Hashtable;
import java.util.Map;

public class WFCache {
    private static WFCache instance = null;

    /**
     * A public instance field read by getInstance; within this class it is only set, in
     * reloadFlag.
     */
    public boolean reload = false; // 下次加载流程缓存信息的标记

    public Map hmWFCache = new Hashtable(); // 流程的哈希表；hash处理，流程ID为键

    //流程节点/节点路由哈希表
    public Map hmWFNodeCache = new Hashtable(); // 节点的哈希表；按节点ID保存
    public Map hmWFNodeRouteCache = new Hashtable(); // 路由的哈希表；按路由ID保存

    public Map hmWFList = new Hashtable(); // 流程列表的哈希表

    public Map hmFormFieldSets = new Hashtable(); // 注册的表单字段集合

    public Map hmFormActionSets = new Hashtable(); //注册的表单Action集合
	
	// Map<wfSign, wfID> 用于根据wfSign找到对应的wfID
	public Map hmWFSign2WFID = new Hashtable(); 
    private WFCache() {
    }

    /**
     * 取对象唯一实例
     *
     * @return WFCache
     */
    public static synchronized WFCache getInstance() {
        if (instance == null) {
            WfLog.log(2, "【eChain_engine_wfcache_createInstance】创建流程缓存");
            instance = new WFCache();
            instance.loadData(); // 装入数据
        } else {
            if (instance.reload) // 取下次重新加载数据的标记。
            {
                instance.loadData(); // 重新装入数据
            }
        }
        return instance;
    }

    /**
     * 取WFID对应的VO_wf_whole_property对象；如果缓存中存在，则直接取回；否则重新装入
     *
     * @param WFID String
     * @return VO_wf_whole_property 如果没有找到，则返回null；否则，返回对应的VO_wf_whole_property对象
     */
    public VO_wf_whole_property getCacheWFObj(String WFID) {
        String wfid = WFID;
        // Cuts at the first underscore, so an ID such as 12_3 resolves to workflow 12; an ID
        // without an underscore is used whole.
        if(WFID.indexOf("_")!=-1){
            wfid = WFID.substring(0,WFID.indexOf("_"));
        }
        if (hmWFCache.containsKey(wfid)) {
            return (VO_wf_whole_property) hmWFCache.get(wfid);
        } else {
            // On a miss the workflow is parsed and its result returned; putWFData returns null
            // when parsing throws.
            return putWFData(wfid);
        }
    }

	
	/**
	 * 取wfSign对应的VO_wf_whole_property对象
	 *
	 * @param wfsign String
	 * @return VO_wf_whole_property 如果没有找到，则返回null；否则，返回对应的VO_wf_whole_property对象
	 */
	public VO_wf_whole_property getCacheWFObjByWFSign(String wfsign) {
		WfLog.log(0, "getCacheWFObjByWFSign："+wfsign);
		String wfid = null;
		
		// Null or empty signs return null before the lookup, since a Hashtable get with a null key
		// would throw.
		if(wfsign == null || wfsign.equals("")){
			return null;
		}
		
		
		
		wfid = (String)hmWFSign2WFID.get(wfsign);
		if(wfid == null || wfid.equals("")){
			System.err.println("【error】无法找到流程标识为："+wfsign+" 所对应的流程ID");
			return null;
		}
		
		// Goes through getCacheWFObj, so a mapped ID that is not yet in hmWFCache is loaded on
		// demand.
		return getCacheWFObj(wfid);
	}
	
    /**
     * 取NodeID对应的VO_wf_node_property对象；如果缓存中存在，则直接取回；否则装入所属流程后再取
     *
     * @param NodeID String
     * @return VO_wf_node_property 如果没有找到，则返回null；否则，返回对应的VO_wf_node_property对象
     */
    public VO_wf_node_property getNodeProperty(String NodeID) {
        if (hmWFNodeCache.containsKey(NodeID)) {
            return (VO_wf_node_property) hmWFNodeCache.get(NodeID);
        } else {
            // Requires an underscore in NodeID: without one, indexOf gives -1 and substring throws
            // StringIndexOutOfBoundsException. For example, 12_5 yields WFID 12.
            String WFID = NodeID.substring(0, NodeID.indexOf("_")); // 取WFID
            putWFData(WFID); // 装入对应的流程数据
            // Still null if the parsed workflow has no such node or parsing failed.
            return (VO_wf_node_property) hmWFNodeCache.get(NodeID); // 取回指定节点数据
        }
    }

    /**
     * 取RouteID对应的VO_wf_node_route_property对象；如果缓存中存在，则直接取回；否则装入所属流程后再取
     *
     * @param RouteID String
     * @return VO_wf_node_route_property 如果没有找到，则返回null；否则，返回对应的VO_wf_node_route_property对象
     */
    public VO_wf_node_route_property getNodeRouteProperty(String RouteID) {
        if (hmWFNodeRouteCache.containsKey(RouteID)) {
            return (VO_wf_node_route_property) hmWFNodeRouteCache.get(RouteID);
        } else {
            // Same underscore rule as for node IDs: a route ID of 12_r7 loads workflow 12.
            String WFID = RouteID.substring(0, RouteID.indexOf("_")); // 取WFID
            putWFData(WFID); // 装入对应的流程数据
            return (VO_wf_node_route_property) hmWFNodeRouteCache.get(RouteID); // 取回指定路由数据
        }
    }
    /**
     * 加载流程信息到缓存。
     */
    private String loadData() {
        try {
            // Returns whatever message parseAllModel produces; an exception becomes the fixed
            // message below, which reloadData hands back to its caller.
            return WfModelFactory.getInstance().getIMPClass().parseAllModel(this);
        } catch (Exception e) {
            System.err.println("【Exception】加载流程缓存信息异常，出错信息如下：");
            e.printStackTrace();
            return "加载流程缓存过程出现异常，请查看控制台信息！";
        }
    }

    /**
     * Put一个WF数据
     *
     * @param wfid String
     */
    public VO_wf_whole_property putWFData(String wfid) {
        try {
            return WfModelFactory.getInstance().getIMPClass().parseModel(this, wfid);
        } catch (Exception e) {
            System.err.println("【Exception】加载流程缓存信息异常，出错信息如下：");
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 删除一个WF数据
     *
     * @param WFID String
     */
    public void delWFData(String WFID) {
        // Removes only the workflow entry; node, route and sign entries for that workflow stay in
        // their maps.
        if (hmWFCache.containsKey(WFID)) {
            hmWFCache.remove(WFID);
        }
    }

    /**
     * 清空全部WF数据
     */
    public void clearWFData() {
        // Clears hmWFCache only; the node and route maps keep their entries, so getNodeProperty
        // can still answer from them.
        hmWFCache.clear();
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
    public String reloadData() {
        return loadData();
    }

    /**
     * 取流程缓存的Map
     */
    public Map getWFCacheMap(){
        // Returns the live map, not a copy, so changes made by the caller change the cache itself.
        return this.hmWFCache;
    }

    /**
     * 取流程列表信息。
     */
    public Map getWFList(){
        return this.hmWFList;
    }

}
