package com.obmerex.echain.ext;

import com.obmerex.echain.log.WfLog;

/**
 * 默认的规则引擎调用（invokeRuleEngineClass）：未接入规则引擎，记录日志并返回Boolean.FALSE，
 * 即规则不成立。接入规则引擎时，实现InvokeRuleEngineIF并在配置项中指定该类。
 */
public class InvokeRuleEngineClass implements InvokeRuleEngineIF {

	public Object invokeRule(Object obj, String ruleSetName, String ruleName) throws Exception {
		WfLog.log(3, "未接入规则引擎，规则集：" + ruleSetName + "，规则：" + ruleName + "，按规则不成立处理");
		return Boolean.FALSE;
	}
}
