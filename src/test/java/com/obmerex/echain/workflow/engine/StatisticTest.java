package com.obmerex.echain.workflow.engine;

import static com.obmerex.echain.workflow.engine.EngineTestSupport.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Statistics (WfStatistic) count running instances in the wf_worklist view and ended ones in
 * wf_instance_end for the user in EVO.UserID; other tests share the database, so each check
 * compares before and after.
 */
class StatisticTest {

	private static final String FLOW = "请假审批";

	@BeforeAll
	static void database() throws Exception {
		createDatabase();
	}

	private static EVO of(String userid) {
		EVO vo = vo(userid, null, null);
		vo.setUserID(userid);
		return vo;
	}

	private static int count(Map<String, Integer> m, String key) {
		Integer n = m.get(key);
		return n == null ? 0 : n.intValue();
	}

	@Test
	void countsFollowTheInstances() throws Exception {
		WfStatistic st = WfStatistic.getInstance();
		int todoBefore = count(st.StatTodoByWFName(of("lisi")), FLOW);
		int startedBefore = count(st.StatAuthorByUser(of("boss")), "boss");
		int endedBefore = count(st.StatWFStatusEndByWFName(of("lisi")), FLOW);

		String id = startAndSubmit("boss", "5");
		assertEquals(todoBefore + 1, count(st.StatTodoByWFName(of("lisi")), FLOW));
		assertEquals(startedBefore + 1, count(st.StatAuthorByUser(of("boss")), "boss"));

		WorkFlowClient.getInstance().wfCompleteJob(vo("lisi", id, APPROVE));
		assertEquals(todoBefore, count(st.StatTodoByWFName(of("lisi")), FLOW));
		assertEquals(endedBefore + 1, count(st.StatWFStatusEndByWFName(of("lisi")), FLOW));
		assertEquals(startedBefore + 1, count(st.StatAuthorByUser(of("boss")), "boss"));
	}
}
