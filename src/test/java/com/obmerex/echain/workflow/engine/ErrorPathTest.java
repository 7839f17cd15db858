package com.obmerex.echain.workflow.engine;

import static com.obmerex.echain.workflow.engine.EngineTestSupport.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.obmerex.echain.util.WfPropertyManager;
import com.obmerex.echain.workflow.exception.InvalidNodeUserException;
import com.obmerex.echain.workflow.exception.WFException;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The checks the engine makes before it changes anything: an unknown flow, a user who is not the
 * node's user, missing parameters.
 */
class ErrorPathTest {

	@BeforeAll
	static void database() throws Exception {
		createDatabase();
	}

	@Test
	void unknownFlowIsRefused() throws Exception {
		EVO vo = vo("zhangsan", null, null);
		vo.setWFSign("nosuchflow");
		EVO r = WorkFlowClient.getInstance().initializeWFWholeDocUNID(vo);
		assertEquals(1, r.getSign());
		assertNull(r.getInstanceID());
	}

	@Test
	void userWhoIsNotTheNodesUserCannotComplete() throws Exception {
		String id = startAndSubmit("zhangsan", "5");
		EVO r = WorkFlowClient.getInstance().wfCompleteJob(vo("wangwu", id, APPROVE));
		assertEquals(1, r.getSign());
		assertEquals(APPROVE, queryString("select NodeID from wf_instance_node_property where InstanceID=?", id));

		EVO next = WorkFlowClient.getInstance().getNextNodeList(vo("wangwu", id, APPROVE));
		assertEquals(1, next.getSign());
	}

	@Test
	void missingParametersAreRefused() throws Exception {
		EVO r = WorkFlowClient.getInstance().wfCompleteJob(vo("zhangsan", null, APPLY));
		assertEquals(1, r.getSign());
		EVO s = WorkFlowClient.getInstance().initializeWFWholeDocUNID(vo(null, null, null));
		assertEquals(1, s.getSign());
	}

	/** A next node user list that names nobody (a role without members) fails with its own exception. */
	@Test
	void nextNodeUsersThatNameNobodyAreReported() throws Exception {
		EVO vo = vo("zhangsan", start("zhangsan", "5"), APPLY);
		vo.setNextNodeUser("R.R99");
		WFException e = assertThrows(WFException.class, () -> WorkFlowClient.getInstance().wfCompleteJob(vo));
		assertInstanceOf(InvalidNodeUserException.class, e.getCause());
	}

	/**
	 * With autocommit off, a commit that fails (here a deferred check on the instance) rolls the
	 * binding of a flow back, and SetWF reports it as not done.
	 */
	@Test
	void setWFWhoseCommitFailsIsReportedAsNotDone() throws Exception {
		WfEngineFreeRouter router = new WfEngineFreeRouter();
		EVO n = vo("zhangsan", null, null);
		n.setAppID("office");
		n.setFormid("leave");
		n.setJobName("setwf commit");
		String id = router.WFNullInitializeUNID(n).getInstanceID();
		update("alter table wf_instance_whole_property add constraint setwf_commit"
				+ " check (WFJobName<>'setwf commit' or IsWFSet<>'2') initially deferred");
		WfPropertyManager wpm = WfPropertyManager.getInstance();
		wpm.autocommit = false;
		try {
			EVO s = vo("zhangsan", id, null);
			s.setWFID("1");
			assertFalse(router.SetWF(s));
		} finally {
			wpm.autocommit = true;
			update("alter table wf_instance_whole_property drop constraint setwf_commit");
		}
		assertEquals("0", queryString("select IsWFSet from wf_instance_whole_property where InstanceID=?", id));
	}
}
