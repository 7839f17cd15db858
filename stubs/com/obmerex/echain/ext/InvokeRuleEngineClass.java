/*
 * Stand-in for an outside rule engine (the one that route rules hand their rule set and rule
 * names to, through InvokeRuleEngineIF), which can't be had here. It evaluates no rule: it logs
 * the call and answers Boolean.FALSE, i.e. the rule does not hold.
 */
package com.obmerex.echain.ext;

import com.obmerex.echain.log.WfLog;

/**
 * 默认的规则引擎调用（invokeRuleEngineClass）：接入规则引擎时，实现InvokeRuleEngineIF并在配置项中指定该类。
 */
public class InvokeRuleEngineClass implements InvokeRuleEngineIF {

	public Object invokeRule(Object obj, String ruleSetName, String ruleName) throws Exception {
		WfLog.log(3, "未接入规则引擎，规则集：" + ruleSetName + "，规则：" + ruleName + "，按规则不成立处理");
		return Boolean.FALSE;
	}
}
