/*
 * The tests run the published leave flow through WorkFlowClient, and through WfTrack and WFI
 * directly, then check both the returned EVO and the rows the engine writes. Sign 0 means the step
 * worked and the instance goes on; sign 5 means the completion ended it, and from then on the
 * instance is found in wf_instance_end rather than in wf_instance_whole_property. The route after
 * the apply node depends on the "days" parameter: 5 and 10 lead to APPROVE, while 1 and 2 lead to
 * node "1_4" and the end.
 */
package com.obmerex.echain.workflow.engine;

import static com.obmerex.echain.workflow.engine.EngineTestSupport.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import java.util.Vector;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * An instance of the published leave flow moves node by node to the end: start (draft at the
 * apply node), submit to the manager's approval (a route condition on days), approve to the end.
 */
class StartAndCompleteTest {

	@BeforeAll
	static void database() throws Exception {
		createDatabase();
	}

	@Test
	void instanceMovesNodeByNodeToTheEnd() throws Exception {
		WorkFlowClient wfc = WorkFlowClient.getInstance();

		EVO start = vo("zhangsan", null, null);
		start.setWFSign(WFSIGN);
		start.setJobName("张三请假5天");
		// The route condition after the apply node reads this "days" value.
		start.paramMap.put("days", "5");
		EVO started = wfc.initializeWFWholeDocUNID(start);
		assertEquals(0, started.getSign(), started.getTip());
		String id = started.getInstanceID();
		assertNotNull(id);
		// A new instance waits at the apply node as a draft (bDraft "1"), and its node user list
		// ends with ";".
		assertEquals(APPLY, started.getNodeID());
		assertEquals("1", queryString("select bDraft from wf_instance_whole_property where InstanceID=?", id));
		assertEquals("zhangsan;", queryString("select CurrentNodeUser from wf_instance_node_property where InstanceID=?", id));

		// Submitting clears the draft flag and moves the single node row to APPROVE, where lisi is
		// among the next users.
		EVO submitted = wfc.wfCompleteJob(vo("zhangsan", id, APPLY));
		assertEquals(0, submitted.getSign(), submitted.getTip());
		assertEquals(APPROVE, submitted.getNextNodeID());
		assertTrue(submitted.getNextNodeUser().contains("lisi"), submitted.getNextNodeUser());
		assertEquals(APPROVE, queryString("select NodeID from wf_instance_node_property where InstanceID=?", id));
		assertEquals("0", queryString("select bDraft from wf_instance_whole_property where InstanceID=?", id));

		EVO approved = wfc.wfCompleteJob(vo("lisi", id, APPROVE));
		// Approval ends the instance, so the sign is 5, not 0.
		assertEquals(5, approved.getSign(), approved.getTip());
		assertNull(queryString("select InstanceID from wf_instance_whole_property where InstanceID=?", id));
		assertEquals(id, queryString("select InstanceID from wf_instance_end where InstanceID=?", id));
		assertEquals("lisi", queryString("select lastuser from wf_instance_end where InstanceID=?", id));
		// FlowTrace lists every node passed, from WFBEGIN through the end node 1_4 to WFEND,
		// separated by ";".
		assertEquals("WFBEGIN;1_2;1_3;1_4;WFEND", queryString("select FlowTrace from wf_instance_end where InstanceID=?", id));

		Vector history = wfc.getWorkFlowHistory(vo("lisi", id, null));
		assertEquals(3, history.size());
	}

	/** An instance id with a quote in it matches no instance: the history holds the end row alone. */
	@Test
	void historyOfAnIdWithAQuote() throws Exception {
		EVO vo = vo("lisi", "A'B", null);
		// This call reports its status on the EVO passed in, so sign and tip are read from vo, not
		// from a returned EVO.
		Vector history = WfTrack.getInstance().getWorkFlowHistory(vo);
		assertEquals(0, vo.getSign(), vo.getTip());
		assertEquals(1, history.size());
	}

	/** The same EVO started a second time gives a second stored instance. */
	@Test
	void sameVoStartsTwice() throws Exception {
		EVO vo = vo("zhangsan", null, null);
		vo.setWFSign(WFSIGN);
		vo.paramMap.put("days", "3");
		// The first start's result is not checked; only the second start from the same EVO is,
		// through its stored author.
		WorkFlowClient.getInstance().initializeWFWholeDocUNID(vo);
		EVO second = WorkFlowClient.getInstance().initializeWFWholeDocUNID(vo);
		assertEquals(0, second.getSign(), second.getTip());
		assertEquals("zhangsan", queryString("select author from wf_instance_whole_property where InstanceID=?", second.getInstanceID()));
	}

	@Test
	void startByIdKeepsTheCallersFormId() throws Exception {
		Map r = WFI.getInstance().initWFByID("1", "zhangsan", null, null, null, ORGID, Map.of("formid", "F9"), null);
		// The result map carries the new id under "instanceid", and the "formid" value given in
		// the map is what ends up in WFMainFormID.
		assertEquals("F9", queryString("select WFMainFormID from wf_instance_whole_property where InstanceID=?", (String) r.get("instanceid")));
	}

	@Test
	void shortLeaveTakesTheOtherwiseRouteToTheEnd() throws Exception {
		// With 2 days the route skips 1_3, so one completion ends the instance with sign 5 and the
		// trace has no 1_3.
		String id = start("wangwu", "2");
		EVO r = WorkFlowClient.getInstance().wfCompleteJob(vo("wangwu", id, APPLY));
		assertEquals(5, r.getSign(), r.getTip());
		assertEquals("WFBEGIN;1_2;1_4;WFEND", queryString("select FlowTrace from wf_instance_end where InstanceID=?", id));
	}

	@Test
	void nextNodeListFollowsTheRouteCondition() throws Exception {
		String longLeave = start("zhangsan", "10");
		// getNextNodeList returns the candidate nodes as keys of paramMap; exactly one is
		// expected, because only one route's condition holds.
		EVO next = WorkFlowClient.getInstance().getNextNodeList(vo("zhangsan", longLeave, APPLY));
		assertEquals(1, next.paramMap.size());
		assertTrue(next.paramMap.containsKey(APPROVE));

		String shortLeave = start("zhangsan", "1");
		next = WorkFlowClient.getInstance().getNextNodeList(vo("zhangsan", shortLeave, APPLY));
		assertEquals(1, next.paramMap.size());
		assertTrue(next.paramMap.containsKey("1_4"));
	}

	/** A node ID given without the flow's prefix ("2" for "1_2") is qualified and submitted. */
	@Test
	void completeWithTheNodeNumberAloneSubmits() throws Exception {
		String id = start("zhangsan", "5");
		EVO r = WorkFlowClient.getInstance().wfCompleteJob(vo("zhangsan", id, "2"));
		assertEquals(0, r.getSign(), r.getTip());
		assertEquals(APPROVE, queryString("select NodeID from wf_instance_node_property where InstanceID=?", id));
	}
}
