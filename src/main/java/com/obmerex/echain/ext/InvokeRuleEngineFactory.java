package com.obmerex.echain.ext;

import com.obmerex.echain.log.WfLog;
import com.obmerex.echain.util.WfPropertyManager;

//创建规则引擎调用InvokeRuleEngineIF 实现类
public class InvokeRuleEngineFactory {
	private static InvokeRuleEngineFactory _instance;

	/**
	 * The created InvokeRuleEngineIF is cached statically and shared by all callers.
	 */
	static InvokeRuleEngineIF _if = null;

	private InvokeRuleEngineFactory() {
	}

	public InvokeRuleEngineIF getInvokeRuleEngineClass() {
		if (_if != null)
			return _if;

		String classname = WfPropertyManager.getInstance().invokeRuleEngineClass;
		try {
			_if = (InvokeRuleEngineIF) Class.forName(classname).newInstance();
		} catch (Exception e) {
			WfLog.log(4, "无法创建InvokeRuleEngineIF实现类：" + classname
					+ ",该类必须实现com.obmerex.echain.ext.InvokeRuleEngineIF接口，请检查您的设置是否正确！");
			e.printStackTrace();
			return null;
		}
		return _if;
	}

	public static synchronized InvokeRuleEngineFactory getInstance() {
		if (_instance == null) {
			_instance = new InvokeRuleEngineFactory();
		}
		return _instance;
	}
}
