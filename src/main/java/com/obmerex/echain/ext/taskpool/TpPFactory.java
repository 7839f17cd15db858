/*
 * Holds one lazily created factory that builds ITpPolicy classes by name through their no-argument
 * constructor and caches each result, so repeated lookups of one class name share a single policy
 * object.
 */
package com.obmerex.echain.ext.taskpool;

import com.obmerex.echain.log.WfLog;

import java.util.HashMap;
import java.util.Map;

public class TpPFactory {
	private static TpPFactory _instance = null;
	private Map<String, ITpPolicy> classMap = new HashMap<String, ITpPolicy>();
	
	public synchronized ITpPolicy getPolicyClass(String classname) {
		if (classname == null || classname.length() == 0)
			return null;
		// The cache is read through the static _instance, so getInstance must have run before this
		// method is called.
		if (_instance.classMap.containsKey(classname))
			return _instance.classMap.get(classname);

		try {
			ITpPolicy _itp = (ITpPolicy) Class.forName(classname).newInstance();
			_instance.classMap.put(classname, _itp);
			return _itp;
		} catch (Exception e) {
			WfLog.log(4, "无法创建AppExt实现类：" + classname
					+ ",该类必须实现com.obmerex.echain.ext.taskpool.ITpPolicy接口，请检查您的设置是否正确！");
			e.printStackTrace();
			return null;
		}
	}
	
	private TpPFactory() {

	}

	public synchronized static TpPFactory getInstance() {
		if (_instance == null) {
			_instance = new TpPFactory();
		}
		return _instance;
	}


}
