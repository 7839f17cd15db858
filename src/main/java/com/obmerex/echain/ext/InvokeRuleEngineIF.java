package com.obmerex.echain.ext;

/**
 * 规则引擎调用接口：流程脚本（Studio"调用规则"生成）经InvokeRuleEngineFactory调用，
 * 实现类由配置项invokeRuleEngineClass指定，以反射创建，需有公有无参构造函数。
 */
public interface InvokeRuleEngineIF {

	/**
	 * @param obj
	 *            脚本中的流程对象
	 * @param ruleSetName
	 *            规则集名称
	 * @param ruleName
	 *            规则名称
	 * @return 规则结果，脚本按Boolean取用
	 * @throws Exception
	 */
	public Object invokeRule(Object obj, String ruleSetName, String ruleName) throws Exception;
}
