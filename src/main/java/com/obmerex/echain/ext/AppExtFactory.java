package com.obmerex.echain.ext;

import com.obmerex.echain.log.WfLog;
import com.obmerex.echain.util.WfPropertyManager;
import com.obmerex.echain.workflow.cache.WFCache;
import com.obmerex.echain.workflow.model.VO_wf_whole_property;

import java.util.HashMap;
import java.util.Map;

//创建流程应用扩展AppExtIF 实现类
public class AppExtFactory {
	private static AppExtFactory _instance = null;

	/**
	 * Created AppExtIF objects, keyed by class name and shared by all callers.
	 */
	private Map<String, AppExtIF> classMap = new HashMap<String, AppExtIF>();

	/**
	 * 取流程的应用扩展类：流程定义中设置了appextclass时用之，否则（或wfid为空时）用配置项appextclass
	 * 
	 * @param wfid
	 *            流程ID，可为null
	 * @return AppExtIF实现类，无法创建时为null
	 */
	public synchronized AppExtIF getAppExtClass(String wfid) {
		String classname = WfPropertyManager.getInstance().appextclass;
		if (wfid != null && wfid.length() > 0) {
			VO_wf_whole_property wwp = WFCache.getInstance().getCacheWFObj(wfid);
			if (wwp != null && wwp.appextclass != null && wwp.appextclass.length() > 0) {
				classname = wwp.appextclass;
			}
		}
		if (classMap.containsKey(classname)) {
			return classMap.get(classname);
		}
		try {
			AppExtIF _if = (AppExtIF) Class.forName(classname).newInstance();
			classMap.put(classname, _if);
			return _if;
		} catch (Exception e) {
			WfLog.log(4, "无法创建AppExt实现类：" + classname
					+ ",该类必须实现com.obmerex.echain.ext.AppExtIF接口，请检查您的设置是否正确！");
			e.printStackTrace();
			return null;
		}
	}

	private AppExtFactory() {
	}

	public static synchronized AppExtFactory getInstance() {
		if (_instance == null) {
			_instance = new AppExtFactory();
		}
		return _instance;
	}
}
