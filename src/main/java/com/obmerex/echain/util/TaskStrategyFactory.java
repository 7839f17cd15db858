/*
 * Singleton that builds TaskStrategy objects by class name through reflection and caches one per
 * name in hmCache, so repeated calls share one object.
 */
package com.obmerex.echain.util;

import java.util.HashMap;
import java.util.Map;

public class TaskStrategyFactory
{
	private static TaskStrategyFactory _instance = new TaskStrategyFactory();

	//缓存已经实例化的TaskStrategy
	public Map hmCache = new HashMap();

	private TaskStrategyFactory()
	{
		;
	}

	public static synchronized TaskStrategyFactory getInstance() {
		return _instance;
	}

	public synchronized TaskStrategy getTaskStrategyClass(String classname) throws Exception {
		// An empty, null or "null" name falls back to the configured default strategy class.
		if (classname == null || classname.equals("") || classname.equals("null")) {
			classname = WfPropertyManager.getInstance().taskstrategyclass;
		}
		if(hmCache.containsKey(classname)) {
			return (TaskStrategy) hmCache.get(classname);
		}else{
			TaskStrategy strategy = (TaskStrategy) Class.forName(classname).newInstance();
			hmCache.put(classname, strategy);
			return strategy;
		}
	}
}
