package com.obmerex.echain.workflow.definition;

import com.obmerex.echain.log.WfLog;
import com.obmerex.echain.util.WfPropertyManager;

//创建一个FlowManageExtIF 实现类
public class FlowManageExtFactory {
	private static FlowManageExtFactory _instance;

	/**
	 * The created FlowManageExtIF is cached statically and shared by all callers.
	 */
	static FlowManageExtIF _if = null;

	private String _classname;

	public FlowManageExtIF getIMPClass() {
		// If creation in getInstance failed, _if is null and each call retries and logs again.
		if (_if != null)
			return _if;

		try {
			_if = (FlowManageExtIF) Class.forName(_classname).newInstance();
		} catch (Exception e) {
			WfLog.log(4, "无法创建FlowManageExtIF实现类：" + _classname
					+ ",该类必须实现com.obmerex.echain.workflow.definition.FlowManageExtIF接口，请检查您的设置是否正确！");
			e.printStackTrace();
			return null;
		}
		return _if;
	}

	private FlowManageExtFactory() {
	}

	public static synchronized FlowManageExtFactory getInstance() {
		if (_instance == null) {
			_instance = new FlowManageExtFactory();

			// The class name is read from the configuration once; later changes are not seen.
			_instance._classname = WfPropertyManager.getInstance().flowmanageextclass;
			try {
				_if = (FlowManageExtIF) Class.forName(_instance._classname).newInstance();
			} catch (Exception e) {
				WfLog.log(4, "无法创建FlowManageExtIF实现类：" + _instance._classname
						+ ",该类必须实现com.obmerex.echain.workflow.definition.FlowManageExtIF接口，请检查您的设置是否正确！");
				e.printStackTrace();
			}
		}
		return _instance;
	}
}
