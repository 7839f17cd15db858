/*
 * Drives one leave request through the engine from start to finish and prints each result. Each
 * step builds a fresh EVO through newEVO and passes on what the previous step returned: the
 * instance id and node id from the start, then the node id found in the approver's to-do list. The
 * steps must run in this order, because submitting, approving and reading the history all need the
 * instance id created first.
 */
package com.obmerex.echain.workflow.example;

import com.obmerex.echain.workflow.engine.EVO;
import com.obmerex.echain.workflow.engine.WfStatistic;
import com.obmerex.echain.workflow.engine.WorkFlowClient;
import com.obmerex.echain.workflow.engine.WorkList;

import java.util.Map;
import java.util.Vector;

/**
 * 工作流引擎调用示例：通过WorkFlowClient(invokemode=local)运行已发布的“请假审批”流程(wfsign=leave)。
 * <p>
 * 张三申请请假5天(超过3天须经理审批)，提交后流转到“经理审批”环节；列出李四的待办，李四审批后流程结束；
 * 最后读取该实例的流转历史和按流程统计的办结数。数据库由echain-derby.sql建立，在仓库根目录下运行。
 */
public class WorkFlowExample {

	private static final String ORGID = "1000";
	private static final String SYSID = "echain";

	/**
	 * Only the user changes between steps. orgid and sysid are the same constants every time, and
	 * nothing set on one EVO carries over into the next.
	 */
	private static EVO newEVO(String userid) {
		EVO vo = new EVO();
		vo.setCurrentUserID(userid);
		vo.setOrgid(ORGID);
		vo.setSysid(SYSID);
		return vo;
	}

	public static void main(String[] args) throws Exception {
		WorkFlowClient wfc = WorkFlowClient.getInstance();

		// 1. 张三发起流程实例，实例停在第一个环节“请假申请”
		EVO vo = newEVO("zhangsan");
		vo.setWFSign("leave");
		vo.setJobName("张三请假5天");
		vo.paramMap.put("days", "5");
		EVO started = wfc.initializeWFWholeDocUNID(vo);
		String instanceId = started.getInstanceID();
		System.out.println("发起流程：" + started.getTip());
		System.out.println("  实例号=" + instanceId + "，当前环节=" + started.getNodeID());

		// 2. 张三提交，按路由条件(days>3)流转到下一环节和办理人
		vo = newEVO("zhangsan");
		vo.setInstanceID(instanceId);
		// The submit names the node that the start left the instance on, read from the start
		// result rather than hard-coded.
		vo.setNodeID(started.getNodeID());
		EVO submitted = wfc.wfCompleteJob(vo);
		System.out.println("提交：" + submitted.getTip());
		System.out.println("  下一环节=" + submitted.getNextNodeID() + "(" + submitted.getNextNodeName()
				+ ")，办理人=" + submitted.getNextNodeUser());

		// 3. 李四的待办列表
		Vector todo = WorkList.getInstance().getUserTodoWorkList(newEVO("lisi"));
		System.out.println("李四的待办：" + todo.size() + "条");
		String approveNode = null;
		for (int i = 0; i < todo.size(); i++) {
			EVO job = (EVO) todo.elementAt(i);
			System.out.println("  " + job.getJobName() + "，环节=" + job.getNodeName() + "，办理人="
					+ job.getCurrentNodeUser() + "，实例号=" + job.getInstanceID());
			// approveNode comes only from the job of this instance. If several jobs match, the
			// last one wins; if none matches, it stays null and is sent as the node id in step 4.
			if (instanceId.equals(job.getInstanceID())) {
				approveNode = job.getNodeID();
			}
		}

		// 4. 李四审批通过，流程结束
		vo = newEVO("lisi");
		vo.setInstanceID(instanceId);
		vo.setNodeID(approveNode);
		EVO approved = wfc.wfCompleteJob(vo);
		System.out.println("审批：" + approved.getTip());

		// 5. 实例的流转历史
		vo = newEVO("lisi");
		vo.setInstanceID(instanceId);
		Vector history = wfc.getWorkFlowHistory(vo);
		System.out.println("流转历史：");
		for (int i = 0; i < history.size(); i++) {
			EVO step = (EVO) history.elementAt(i);
			System.out.println("  [" + step.getNodeName() + "] " + step.getUserName() + " " + step.getNodeStartTime()
					+ " -> " + step.getNextNodeName());
		}

		// 6. 统计：按流程统计已办结实例数
		Map<String, Integer> ended = WfStatistic.getInstance().StatWFStatusEndByWFName(newEVO("lisi"));
		System.out.println("按流程统计的办结数：" + ended);
	}
}
