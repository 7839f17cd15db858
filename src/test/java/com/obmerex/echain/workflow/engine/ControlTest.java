/*
 * Drives running instances through return back, call back, hang and wake, end and jump via
 * WorkFlowClient and WfManager. It then reads the instance tables directly to see where each
 * instance stands. Each test starts its own instance with startAndSubmit, which leaves it at
 * APPROVE, so tests do not depend on each other. The tests expect sign 0 when a call is accepted
 * and 1 when it is refused, with the tip as the failure message.
 */
package com.obmerex.echain.workflow.engine;

import static com.obmerex.echain.workflow.engine.EngineTestSupport.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obmerex.echain.workflow.cache.WFCache;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Control of a running instance: return back, call back, hang and wake, end, jump.
 */
class ControlTest {

	@BeforeAll
	static void database() throws Exception {
		createDatabase();
	}

	/**
	 * queryString returns a single value; here it is the node the instance is currently at.
	 */
	private static String currentNode(String id) throws Exception {
		return queryString("select NodeID from wf_instance_node_property where InstanceID=?", id);
	}

	private static String currentUser(String id) throws Exception {
		return queryString("select CurrentNodeUser from wf_instance_node_property where InstanceID=?", id);
	}

	@Test
	void returnBackSendsTheInstanceToThePreviousNode() throws Exception {
		String id = startAndSubmit("zhangsan", "4");
		EVO r = WorkFlowClient.getInstance().wfReturnBack(vo("lisi", id, APPROVE));
		assertEquals(0, r.getSign(), r.getTip());
		assertEquals(APPLY, currentNode(id));
		// Uses contains rather than equals, since the column may list more than one user.
		assertTrue(currentUser(id).contains("zhangsan"));
		// The instance must show up in zhangsan's to-do list again.
		assertTrue(containsInstance(WorkList.getInstance().getUserTodoWorkList(vo("zhangsan", null, null)), id));
	}

	@Test
	void callBackSendsTheInstanceToTheChosenNodeAndUser() throws Exception {
		String id = startAndSubmit("zhangsan", "6");
		EVO cb = vo("lisi", id, APPROVE);
		cb.setNextNodeID(APPLY);
		cb.setNextNodeUser("zhangsan");
		EVO r = WorkFlowClient.getInstance().wfCallBack(cb);
		assertEquals(0, r.getSign(), r.getTip());
		assertEquals(APPLY, currentNode(id));
		assertTrue(currentUser(id).contains("zhangsan"));

		// From APPLY the instance can go forward again, back to APPROVE.
		EVO again = WorkFlowClient.getInstance().wfCompleteJob(vo("zhangsan", id, APPLY));
		assertEquals(0, again.getSign(), again.getTip());
		assertEquals(APPROVE, currentNode(id));
	}

	@Test
	void hangAndWake() throws Exception {
		String id = startAndSubmit("zhangsan", "7");
		EVO hang = WorkFlowClient.getInstance().wfHang(vo("admin", id, APPROVE));
		assertEquals(0, hang.getSign(), hang.getTip());
		// WFStatus is 2 while the instance is hung, and the hung instance drops out of lisi's
		// to-do list.
		assertEquals("2", queryString("select WFStatus from wf_instance_whole_property where InstanceID=?", id));
		assertFalse(containsInstance(WorkList.getInstance().getUserTodoWorkList(vo("lisi", null, null)), id));

		EVO wake = WorkFlowClient.getInstance().wfWake(vo("admin", id, APPROVE));
		assertEquals(0, wake.getSign(), wake.getTip());
		// After wake, WFStatus is back to 0 and the instance is in lisi's list again.
		assertEquals("0", queryString("select WFStatus from wf_instance_whole_property where InstanceID=?", id));
		assertTrue(containsInstance(WorkList.getInstance().getUserTodoWorkList(vo("lisi", null, null)), id));
	}

	/** Hanging up the easy flows of an application with no org id given goes through the published flows. */
	@Test
	void hangUpEasyFlowsWithoutAnOrgId() throws Exception {
		EVO vo = new EVO();
		vo.setAppID("noapp");
		// With appID noapp and no org id set, the hang-up still returns true.
		assertTrue(WfManager.getInstance().hangupEasyWF(vo));
		// the hang-up marks the flow cache for a reload: it is done here, not in a later test
		WFCache.getInstance();
	}

	@Test
	void endByTheCurrentUser() throws Exception {
		String id = startAndSubmit("zhangsan", "8");
		EVO denied = WorkFlowClient.getInstance().wfEnd(vo("wangwu", id, APPROVE));
		// wangwu is not the current user at APPROVE, so the end is refused with sign 1.
		assertEquals(1, denied.getSign(), denied.getTip());

		EVO r = WorkFlowClient.getInstance().wfEnd(vo("lisi", id, APPROVE));
		assertEquals(0, r.getSign(), r.getTip());
		// The ended instance leaves wf_instance_whole_property and is found in wf_instance_end.
		assertNull(queryString("select InstanceID from wf_instance_whole_property where InstanceID=?", id));
		assertEquals(id, queryString("select InstanceID from wf_instance_end where InstanceID=?", id));
	}

	@Test
	void jumpToAnotherNode() throws Exception {
		String id = startAndSubmit("zhangsan", "9");
		EVO jump = vo("admin", id, APPROVE);
		jump.setNextNodeID(APPLY);
		jump.setNextNodeUser("zhangsan");
		EVO r = WorkFlowClient.getInstance().wfJump(jump);
		assertEquals(0, r.getSign(), r.getTip());
		assertEquals(APPLY, currentNode(id));
	}

	@Test
	void jumpByAUserWhoIsNeitherAdminNorAuthorIsRefused() throws Exception {
		String id = startAndSubmit("zhangsan", "10");
		EVO jump = vo("wangwu", id, APPROVE);
		jump.setNextNodeID(APPLY);
		jump.setNextNodeUser("zhangsan");
		EVO r = WorkFlowClient.getInstance().wfJump(jump);
		assertEquals(1, r.getSign(), r.getTip());
		// A refused jump leaves the instance at APPROVE.
		assertEquals(APPROVE, currentNode(id));
	}

	/** The track record of the node returned to keeps the node's original users. */
	@Test
	void returnBackKeepsTheOriginalUsersInTheTrack() throws Exception {
		String id = startAndSubmit("zhangsan", "4");
		// Marks the APPLY record before the return back, so the value can be looked for in the
		// record that the return writes.
		update("update wf_node_record set originalusers='zhangsan' where InstanceID=? and NodeID=?", id, APPLY);
		EVO r = WorkFlowClient.getInstance().wfReturnBack(vo("lisi", id, APPROVE));
		assertEquals(0, r.getSign(), r.getTip());
		// Descending NodeNumber puts the newest APPLY record first.
		assertEquals("zhangsan", queryString("select originalusers from wf_node_record where InstanceID=? and NodeID=? order by NodeNumber desc", id, APPLY));
	}
}
