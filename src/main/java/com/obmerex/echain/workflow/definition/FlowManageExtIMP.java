/*
 * Default extension: each callback writes one level-0 log line and leaves the connection alone, so
 * every FlowObject operation commits or rolls back as it would with no extension.
 * FlowManageExtFactory builds the configured class through Class.forName(...).newInstance(), so a
 * replacement needs a public no-argument constructor, which this class has implicitly.
 */
package com.obmerex.echain.workflow.definition;

import com.obmerex.echain.log.WfLog;

import java.sql.Connection;

/**
 * 默认的流程管理扩展（flowmanageextclass）：不做扩展处理，只记调试日志。
 */
public class FlowManageExtIMP implements FlowManageExtIF {

	public void doNewWF(String wfid, String WFSign, String WFName, String userid, Connection cn) throws Exception {
		WfLog.log(0, "流程管理扩展doNewWF，wfid:" + wfid + ";WFSign:" + WFSign + ";userid:" + userid);
	}

	public void doEditWF(String wfid, String WFSign, String WFName, String userid, Connection cn) throws Exception {
		WfLog.log(0, "流程管理扩展doEditWF，wfid:" + wfid + ";WFSign:" + WFSign + ";userid:" + userid);
	}

	public void doDeleteWF(String wfid, Connection cn) throws Exception {
		WfLog.log(0, "流程管理扩展doDeleteWF，wfid:" + wfid);
	}

	public void doCheckInWF(String wfid, String userid, Connection cn) throws Exception {
		WfLog.log(0, "流程管理扩展doCheckInWF，wfid:" + wfid + ";userid:" + userid);
	}

	public void doCheckOutWF(String wfid, String userid, Connection cn) throws Exception {
		WfLog.log(0, "流程管理扩展doCheckOutWF，wfid:" + wfid + ";userid:" + userid);
	}

	public void doIssueWF(String wfid, String WFSign, String WFName, Connection cn) throws Exception {
		WfLog.log(0, "流程管理扩展doIssueWF，wfid:" + wfid + ";WFSign:" + WFSign);
	}

	public void doAssimilationWF(String wfid, Connection cn) throws Exception {
		WfLog.log(0, "流程管理扩展doAssimilationWF，wfid:" + wfid);
	}
}
