/*
 * Each test drives WfGather on a leave instance that startAndSubmit has moved to the approval node
 * APPROVE, so every gather hangs off a main instance waiting there. initializeGather returns the
 * gather's own instance id, and that id then keys the to-do lists, each invited user's answer, the
 * summary by the end user and the reads of the finished gather. The Derby database is shared with
 * other test classes, so each test starts fresh instances and checks only rows keyed by its own
 * ids.
 */
package com.obmerex.echain.workflow.engine;

import static com.obmerex.echain.workflow.engine.EngineTestSupport.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obmerex.echain.workflow.gather.model.GatherActionVO;
import com.obmerex.echain.workflow.gather.model.GatherVO;

import java.util.Vector;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Joint approval (WfGather): the manager at the approval node asks two users for their opinion and
 * sums up; the gather moves to the END tables when it is finished.
 */
class GatherTest {

	@BeforeAll
	static void database() throws Exception {
		// createDatabase returns at once after its first run, so every test class can call it and
		// all of them share one database.
		createDatabase();
	}

	/**
	 * After initialization a gather is addressed by its own id, set here as InstanceID, not by the
	 * main instance id; suggest carries the user's answer or summary.
	 */
	private static GatherVO gvo(String user, String gatherId, String suggest) {
		GatherVO vo = new GatherVO();
		vo.setCurrentUserID(user);
		vo.setInstanceID(gatherId);
		vo.setSuggest(suggest);
		return vo;
	}

	@Test
	void jointApprovalFromStartToFinish() throws Exception {
		WfGather wg = WfGather.getInstance();
		String id = startAndSubmit("zhangsan", "5");

		GatherVO init = new GatherVO();
		init.setMainInstanceID(id);
		init.setMainNodeID(APPROVE);
		init.setMainNodeName("经理审批");
		init.setMainJobName("zhangsan leave 5");
		init.setGatherStartUserID("lisi");
		init.setGatherEndUserID("lisi");
		// Users are listed by ID and separated by ";".
		init.setCurrentGatherUserList("wangwu;zhaoliu");
		init.setGatherTitle("请假会办");
		init.setGatherDesc("请财务部会办");
		init.setCurrentUserID("lisi");
		GatherVO started = wg.initializeGather(init);
		assertEquals(0, started.getSign(), started.getTip());
		String gatherId = started.getInstanceID();
		assertNotNull(gatherId);
		// The stored processor list holds the users' names, not their IDs, in the order the IDs
		// were given.
		assertEquals("王五;赵六", queryString("select AllProcessorName from wf_instance_gather_property where InstanceID=?", gatherId));

		// The second argument picks the list: "1" shows gathers the user still has to answer, and
		// the last test uses "3" for a gather the user has already answered.
		Vector todo = wg.getUserGatherTodoWorkList(gvo("wangwu", null, null), "1");
		boolean found = false;
		for (Object o : todo) {
			found |= gatherId.equals(((GatherVO) o).getInstanceID());
		}
		assertTrue(found);

		// Both invited users answer before lisi, the summary user, finishes the gather.
		assertEquals(0, wg.wfCompleteGather(gvo("wangwu", gatherId, "同意")).getSign());
		assertEquals(0, wg.wfCompleteGather(gvo("zhaoliu", gatherId, "财务上没有问题")).getSign());
		GatherVO finished = wg.wfFinishGatherJob(gvo("lisi", gatherId, "会办同意"));
		assertEquals(0, finished.getSign(), finished.getTip());

		// Finishing moves the gather to wf_gather_recordend and leaves no row in
		// wf_instance_gather_property; count(*) comes back as the string "0".
		assertEquals(gatherId, queryString("select InstanceID from wf_gather_recordend where InstanceID=?", gatherId));
		assertEquals("0", queryString("select count(*) from wf_instance_gather_property where InstanceID=?", gatherId));

		GatherVO info = wg.getGatherInstanceInfo(gvo("lisi", gatherId, null));
		assertEquals(id, info.getMainInstanceID());
		assertNotNull(info.getGatherEndTime());

		Vector<GatherActionVO> actions = wg.getGatherActions(gvo("lisi", gatherId, null));
		// Four actions match the four calls that changed this gather: the start, two answers and
		// the finish.
		assertEquals(4, actions.size());
		boolean suggestion = false;
		for (GatherActionVO a : actions) {
			suggestion |= "财务上没有问题".equals(a.getSuggest());
		}
		assertTrue(suggestion);
	}

	/** Without a summary user the start user sums up; a hand-off to two users lets each of them submit. */
	@Test
	void defaultSummaryUserAndHandOffToTwoUsers() throws Exception {
		WfGather wg = WfGather.getInstance();
		String gatherId = startGatherOfLisi("wangwu");
		// No summary user was set in startGatherOfLisi, so the start user lisi is stored as
		// GatherEndUserID.
		assertEquals("lisi", queryString("select GatherEndUserID from wf_instance_gather_property where InstanceID=?", gatherId));

		GatherVO change = gvo("wangwu", gatherId, "转办");
		// boss was not among the invited users; after the hand-off boss may complete the gather.
		change.setCurrentGatherUserList("zhaoliu;boss");
		assertEquals(0, wg.wfChangeGather(change).getSign());
		assertEquals(0, wg.wfCompleteGather(gvo("boss", gatherId, "同意")).getSign());
	}

	/** lisi starts a gather on a submitted leave, with the users given; returns the gather's instance id. */
	private static String startGatherOfLisi(String users) throws Exception {
		GatherVO init = new GatherVO();
		// Every call submits a new leave, so no two gathers share a main instance.
		init.setMainInstanceID(startAndSubmit("zhangsan", "5"));
		init.setMainNodeID(APPROVE);
		init.setGatherStartUserID("lisi");
		init.setCurrentGatherUserList(users);
		init.setCurrentUserID("lisi");
		GatherVO started = WfGather.getInstance().initializeGather(init);
		assertEquals(0, started.getSign(), started.getTip());
		return started.getInstanceID();
	}

	private static boolean listed(Vector list, String gatherId) {
		for (Object o : list) {
			if (gatherId.equals(((GatherVO) o).getInstanceID())) {
				return true;
			}
		}
		return false;
	}

	/** User 1's gather lists leave out a gather of user 11, whose ID ends in 1. */
	@Test
	void userWhoseIdIsTheEndOfAnotherSeesOnlyOwnGathers() throws Exception {
		WfGather wg = WfGather.getInstance();
		String gatherId = startGatherOfLisi("11");

		// "1" is the last character of "11", yet user 1 must not see this gather, both before and
		// after user 11 answers.
		assertTrue(listed(wg.getUserGatherTodoWorkList(gvo("11", null, null), "1"), gatherId));
		assertFalse(listed(wg.getUserGatherTodoWorkList(gvo("1", null, null), "1"), gatherId));

		assertEquals(0, wg.wfCompleteGather(gvo("11", gatherId, "同意")).getSign());
		assertTrue(listed(wg.getUserGatherTodoWorkList(gvo("11", null, null), "3"), gatherId));
		assertFalse(listed(wg.getUserGatherTodoWorkList(gvo("1", null, null), "3"), gatherId));
	}
}
