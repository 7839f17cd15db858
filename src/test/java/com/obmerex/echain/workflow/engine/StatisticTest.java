package com.obmerex.echain.workflow.engine;

import static com.obmerex.echain.workflow.engine.EngineTestSupport.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDate;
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

	private static EVO of(String userid, String tip) {
		EVO vo = of(userid);
		vo.setTip(tip);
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

	/** By date: the day of the start, of a handled node and of the end ("yyyy-MM-dd" of the times). */
	@Test
	void countsByDate() throws Exception {
		WfStatistic st = WfStatistic.getInstance();
		String today = LocalDate.now().toString();
		int startedBefore = count(st.StatAuthorByDate(of("zhaoliu")), today);
		int doneBefore = count(st.StatDoneByDate(of("zhaoliu")), today);
		int endedBefore = count(st.StatWFStatusEndByDate(of("zhaoliu")), today);

		String id = start("zhaoliu", "1");
		assertEquals(5, WorkFlowClient.getInstance().wfCompleteJob(vo("zhaoliu", id, APPLY)).getSign());
		assertEquals(startedBefore + 1, count(st.StatAuthorByDate(of("zhaoliu")), today));
		// the apply node and the end node are both recorded as handled by zhaoliu
		assertEquals(doneBefore + 2, count(st.StatDoneByDate(of("zhaoliu")), today));
		assertEquals(endedBefore + 1, count(st.StatWFStatusEndByDate(of("zhaoliu")), today));

		// Tip "0" counts running instances only, "1" ended ones, none both: a day with as many
		// running as ended instances still counts both.
		int running = count(st.StatAuthorByDate(of("zhaoliu", "0")), today);
		int ended = count(st.StatAuthorByDate(of("zhaoliu", "1")), today);
		for (; running < ended; running++) {
			startAndSubmit("zhaoliu", "5");
		}
		for (; ended < running; ended++) {
			WorkFlowClient.getInstance().wfCompleteJob(vo("zhaoliu", start("zhaoliu", "1"), APPLY));
		}
		assertEquals(running, count(st.StatAuthorByDate(of("zhaoliu", "0")), today));
		assertEquals(running + ended, count(st.StatAuthorByDate(of("zhaoliu")), today));
	}

	/** Instances that share a start time each count in their month. */
	@Test
	void instancesSharingAStartTimeEachCountInTheMonth() throws Exception {
		for (String id : new String[] { startAndSubmit("wangwu", "5"), startAndSubmit("wangwu", "5") }) {
			update("update wf_instance_whole_property set WFStartTime='2001-03-04 05:06:07' where InstanceID=?", id);
		}
		assertEquals("2", new WfStatisticEngine().StatWorkListWithMonth(of("wangwu", "2001")).get("三月"));
	}

	/** A form filter on the yearly count reads the ended instance's FormID. */
	@Test
	void yearlyCountFiltersTheEndedInstancesByForm() throws Exception {
		String id = start("wangwu", "1");
		assertEquals(5, WorkFlowClient.getInstance().wfCompleteJob(vo("wangwu", id, APPLY)).getSign());
		update("update wf_instance_end set WFStartTime='1998-02-03 04:05:06', FormID='leaveform98' where InstanceID=?", id);
		EVO vo = of("wangwu");
		vo.setFormid("leaveform98");
		assertEquals(Map.of("1998", "1"), new WfStatisticEngine().StatWorkListWithYear(vo));
	}

	/** A form filter on the monthly count reads both the running and the ended instances. */
	@Test
	void monthlyCountFiltersBothTablesByForm() throws Exception {
		String running = startAndSubmit("wangwu", "5");
		update("update wf_instance_whole_property set WFStartTime='1997-05-06 07:08:09', WFMainFormID='leaveform97' where InstanceID=?", running);
		String ended = start("wangwu", "1");
		assertEquals(5, WorkFlowClient.getInstance().wfCompleteJob(vo("wangwu", ended, APPLY)).getSign());
		update("update wf_instance_end set WFStartTime='1997-05-07 08:09:10', FormID='leaveform97' where InstanceID=?", ended);
		EVO vo = of("wangwu", "1997");
		vo.setFormid("leaveform97");
		assertEquals("2", new WfStatisticEngine().StatWorkListWithMonth(vo).get("五月"));
	}
}
