/*
 * Runs a workflow simulation. doWFTest creates a test instance through WfClient, then repeatedly
 * reads the instance's current nodes and submits each one with wfCompleteJob. This continues until
 * no node rows remain, a submission fails, or the step cap is reached. Per-node parameters from
 * the caller's map add estimated minutes and cost to running totals. Each step appends one text
 * line to the analysis list returned in UserObject.
 */
package com.obmerex.echain.workflow.engine;

import com.obmerex.echain.db.DbControl;
import com.obmerex.echain.log.WfLog;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * 流程仿真：按设计器传入的流程变量创建一个测试实例（流程标题为 _eChainTest_），
 * 由各环节的当前办理人依次提交，直至流程结束，并按仿真参数估算各环节的办理时间和人员成本。
 * 测试实例由 WfManager.DelInstanceTest 删除。
 */
public class WfSimulation {

	// 测试实例的流程标题，DelInstanceTest 按此标题删除测试实例
	private static final String TESTJOBNAME = "_eChainTest_";
	// 最多提交的次数：流程中的回路可能使实例一直流转
	private static final int MAXSTEPS = 100;

	/**
	 * 执行流程仿真
	 * @param vo WFID：流程ID，CurrentUserID：发起人，Orgid：机构，paramMap：流程变量，
	 *            UserObject：仿真参数（Map，节点ID为键，值为{节点ID,节点名称,办理人,节点平均办理时间(分钟),
	 *            节点人员在岗时间(小时),节点人员成本(元/小时)}）
	 * @return EVO InstanceID：测试实例号，Tip：仿真结果，UserObject：仿真分析（List，每项一行文字）
	 */
	public EVO doWFTest(EVO vo) {
		long dst = System.currentTimeMillis();
		WfLog.log(0, "流程仿真doWFTest(),WFID:" + vo.getWFID() + ";CurrentUserID:" + vo.getCurrentUserID());
		// A UserObject that is not a Map becomes an empty map, so every node is then estimated at
		// zero time and cost.
		Map hmParam = (vo.getUserObject() instanceof Map) ? (Map) vo.getUserObject() : new HashMap();
		List fxList = new ArrayList();
		WfClient wfc = WfClient.getInstance();
		DbControl db = DbControl.getInstance();
		String tip;
		int steps = 0;
		double totalMinutes = 0;
		double totalCost = 0;
		try {
			//创建测试实例
			EVO obj = new EVO();
			obj.setWFID(vo.getWFID());
			obj.setCurrentUserID(vo.getCurrentUserID());
			obj.setOrgid(vo.getOrgid());
			obj.setJobName(TESTJOBNAME);
			obj.paramMap.putAll(vo.paramMap);
			obj = wfc.initializeWFWholeDocUNID(obj);
			String InstanceID = obj.getInstanceID();
			if (obj.getSign() != EVO.SIGN_SUCCESS || InstanceID == null || InstanceID.length() == 0) {
				vo.setSign(EVO.SIGN_FAIL);
				vo.setTip("无法创建测试实例：" + obj.getTip());
				return vo;
			}
			vo.setInstanceID(InstanceID);
			fxList.add("测试实例号：" + InstanceID);

			boolean bEnd = false;
			tip = null;
			// A non-null tip is the abort signal, set by a failed submit or by the step cap.
			while (!bEnd && tip == null) {
				//取实例当前的全部环节及其办理人
				Vector vecData;
				Connection cn = db.getConnection();
				try {
					vecData = db.performQueryPS("select NodeID,NodeName,CurrentNodeUser from wf_instance_node_property where InstanceID=?",
							new Object[] { InstanceID }, cn);
				} finally {
					db.freeConnection(cn);
				}
				// An empty node list means the process has finished. This is the only path that
				// sets bEnd, and so the only one that yields SIGN_SUCCESS.
				if (vecData.size() == 0) {
					bEnd = true;
					break;
				}
				for (int i = 0; i < vecData.size() && tip == null; i++) {
					// The cap is checked before each submit, so at most MAXSTEPS submissions
					// happen.
					if (steps >= MAXSTEPS) {
						tip = "已提交" + MAXSTEPS + "次，流程仍未结束，仿真中止";
						break;
					}
					Vector vecRow = (Vector) vecData.elementAt(i);
					String NodeID = (String) vecRow.elementAt(0);
					String NodeName = (String) vecRow.elementAt(1);
					String users = (String) vecRow.elementAt(2);
					//由当前办理人中的第一人提交
					String user = vo.getCurrentUserID();
					// The handler list is semicolon-separated; for example " u1;u2 " gives u1. If
					// the list is blank, or its first entry is empty, the initiator submits
					// instead.
					if (users != null && users.trim().length() > 0) {
						String[] us = users.trim().split(";");
						if (us.length > 0 && us[0].length() > 0) user = us[0];
					}

					EVO evo = new EVO();
					evo.setInstanceID(InstanceID);
					evo.setNodeID(NodeID);
					evo.setCurrentUserID(user);
					evo.setOrgid(vo.getOrgid());
					evo.paramMap.putAll(vo.paramMap);
					evo = wfc.wfCompleteJob(evo);
					// Failed submissions are counted as steps too.
					steps++;

					//按仿真参数估算办理时间和人员成本
					double minutes = 0;
					double hours = 0;
					double cost = 0;
					Object p = hmParam.get(NodeID);
					// Index 3 holds average minutes, 4 on-duty hours and 5 cost per hour. For
					// example, 30 minutes at 80 per hour gives a cost of 80*30/60 = 40.
					if (p instanceof List && ((List) p).size() >= 6) {
						minutes = toDouble(((List) p).get(3));
						hours = toDouble(((List) p).get(4));
						cost = toDouble(((List) p).get(5)) * minutes / 60;
					}
					totalMinutes += minutes;
					totalCost += cost;
					String line = "第" + steps + "步：环节[" + NodeName + "]，办理人：" + user
							+ "，办理时间：" + minutes + "分钟";
					// Working days are minutes/60/hours; for example, 240 minutes with 8 on-duty
					// hours gives 0.5.
					if (hours > 0) line += "（约" + round(minutes / 60 / hours) + "个工作日）";
					line += "，人员成本：" + round(cost) + "元；提交结果：" + evo.getTip();
					fxList.add(line);

					// SIGN_SUCCESS_END also counts as success. Any other sign stops the loop,
					// after this step's line has been recorded.
					if (evo.getSign() != EVO.SIGN_SUCCESS && evo.getSign() != EVO.SIGN_SUCCESS_END) {
						tip = "环节[" + NodeName + "]提交失败：" + evo.getTip();
					}
				}
			}
			if (tip == null) tip = "流程仿真结束，流程已办结";
			// Stopping at the cap leaves bEnd false, so the simulation reports failure even though
			// every submit succeeded.
			vo.setSign(bEnd ? EVO.SIGN_SUCCESS : EVO.SIGN_FAIL);
		} catch (Exception e) {
			WfLog.runtimeException(this, "doWFTest", e);
			tip = "流程仿真异常：" + e.toString();
			vo.setSign(EVO.SIGN_FAIL);
		}
		fxList.add("共提交" + steps + "次，累计办理时间：" + round(totalMinutes) + "分钟，累计人员成本：" + round(totalCost) + "元");
		// The early return for a failed instance creation skips this summary.
		vo.setTip(tip + "<br>共提交" + steps + "次，累计办理时间" + round(totalMinutes) + "分钟，累计人员成本" + round(totalCost) + "元");
		vo.setUserObject(fxList);
		WfLog.log(0, "执行操作：流程仿真doWFTest(),用时:" + (System.currentTimeMillis() - dst) + "毫秒");
		return vo;
	}

	/**
	 * A null or unparsable value counts as 0, so a bad parameter yields zero instead of an error.
	 */
	private static double toDouble(Object o) {
		try {
			return o == null ? 0 : Double.parseDouble(o.toString().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Rounds to two decimals; for example, 0.6667 gives round(66.67) = 67, which is 0.67.
	 */
	private static double round(double d) {
		return Math.round(d * 100) / 100.0;
	}
}
