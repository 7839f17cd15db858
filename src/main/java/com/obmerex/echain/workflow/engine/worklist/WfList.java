/*
 * Lazily creates and caches a single work list implementation, loading by reflection the class
 * whose name is set in the engine configuration. getInstance is synchronized, so concurrent first
 * calls create at most one instance.
 */
package com.obmerex.echain.workflow.engine.worklist;

import com.obmerex.echain.log.WfLog;
import com.obmerex.echain.util.WfPropertyManager;

/**
 * <p>
 * 标题:流程引擎工作列表接口类
 * </p>
 * <p>
 * 描述：
 * <br/>根据系统配置中的工作列表接口实现类,载入相应的工作列表操作类<p>
 * </p>
 */
public class WfList {

	// 工作列表实现类的缓存实例
	private static WorkListIF _instance;

	/**
	 * @category 私有构造函数，防止被实例化
	 */
	private WfList() {

	}

	/**
	 * @return WorkListIF
	 * @category 获取Worklist的单例
	 */
	public static synchronized WorkListIF getInstance() {
		if (_instance != null) {
			return _instance;
		}
		String classname = WfPropertyManager.getInstance().worklistclass;
		try {
			_instance = (WorkListIF) Class.forName(classname).newInstance();
		} catch (Exception e) {
			// If loading, instantiating or casting fails, the error is logged and null is
			// returned; nothing is cached, so the next call tries again.
			WfLog.log(4, "无法创建WorkList实现类：" + classname
					+ "," 
					+ "该类必须实现com.ecc.echain.workflow.engine.worklist.WorkListIF接口，"
					+ "请检查您的设置是否正确！");
		}
		return _instance;
	}

}
