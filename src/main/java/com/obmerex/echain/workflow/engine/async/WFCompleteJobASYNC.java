package com.obmerex.echain.workflow.engine.async;

import com.obmerex.echain.log.WfLog;
import com.obmerex.echain.workflow.engine.EVO;
import com.obmerex.echain.workflow.engine.WfClient;

/**
 * 异步提交工作任务：在线程池中执行 WfClient.wfCompleteJob。
 */
public class WFCompleteJobASYNC implements Runnable {

	private EVO vo;

	/**
	 * The job runs later on a pool thread, when the caller's connection may already be closed, so
	 * the job does not take it over: wfCompleteJob then opens, commits and frees a connection of
	 * its own.
	 */
	public WFCompleteJobASYNC(EVO vo) {
		this.vo = vo;
		this.vo.setConnection(null);
	}

	public void run() {
		try {
			EVO result = WfClient.getInstance().wfCompleteJob(vo);
			WfLog.log(0, "异步提交工作任务完成，实例号：" + vo.getInstanceID() + "；节点号：" + vo.getNodeID()
					+ "；结果：" + result.getSign() + "，" + result.getTip());
		} catch (Exception e) {
			WfLog.runtimeException(this, "run", e);
		}
	}
}
