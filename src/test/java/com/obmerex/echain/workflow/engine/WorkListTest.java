package com.obmerex.echain.workflow.engine;

import static com.obmerex.echain.workflow.engine.EngineTestSupport.*;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obmerex.echain.workflow.engine.worklist.WorkListImpl;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Work lists read the wf_worklist view (running instances) and wf_instance_end: to-do of the node's
 * users, done of those who handled it, started of the author, and the ended list.
 */
class WorkListTest {

	@BeforeAll
	static void database() throws Exception {
		createDatabase();
	}

	@Test
	void todoDoneAndStartedLists() throws Exception {
		WorkList wl = WorkList.getInstance();
		String id = startAndSubmit("zhangsan", "6");

		assertTrue(containsInstance(wl.getUserTodoWorkList(vo("lisi", null, null)), id));
		assertFalse(containsInstance(wl.getUserTodoWorkList(vo("wangwu", null, null)), id));
		assertFalse(containsInstance(wl.getUserTodoWorkList(vo("zhangsan", null, null)), id));

		assertTrue(containsInstance(wl.getUserDoneWorkList(vo("zhangsan", null, null)), id));
		assertFalse(containsInstance(wl.getUserDoneWorkList(vo("lisi", null, null)), id));

		assertTrue(containsInstance(wl.getUserStartupWorkList(vo("zhangsan", null, null)), id));
		assertFalse(containsInstance(wl.getUserStartupWorkList(vo("lisi", null, null)), id));

		WorkFlowClient.getInstance().wfCompleteJob(vo("lisi", id, APPROVE));
		assertFalse(containsInstance(wl.getUserTodoWorkList(vo("lisi", null, null)), id));
		assertTrue(containsInstance(wl.getWFStatusEndWorkList(vo("zhangsan", null, null)), id));
	}

	@Test
	void draftIsNotInTheTodoListUntilSubmitted() throws Exception {
		WorkList wl = WorkList.getInstance();
		String id = start("zhangsan", "7");
		assertFalse(containsInstance(wl.getUserTodoWorkList(vo("zhangsan", null, null)), id));
		WorkFlowClient.getInstance().wfCompleteJob(vo("zhangsan", id, APPLY));
		assertTrue(containsInstance(wl.getUserTodoWorkList(vo("lisi", null, null)), id));
	}

	/** A node id in the EVO keeps only the instances standing at (or done at) that node. */
	@Test
	void listsFilteredByNode() throws Exception {
		WorkList wl = WorkList.getInstance();
		String id = startAndSubmit("zhangsan", "8");
		assertTrue(containsInstance(wl.getUserTodoWorkList(vo("lisi", null, APPROVE)), id));
		assertFalse(containsInstance(wl.getUserTodoWorkList(vo("lisi", null, APPLY)), id));
		assertTrue(containsInstance(wl.getUserDoneWorkList(vo("zhangsan", null, APPROVE)), id));
	}

	/** An extra condition (tip) keeps the case of its values. */
	@Test
	void todoListFilteredByMixedCaseTip() throws Exception {
		String id = startAndSubmit("zhangsan", "9");
		update("update wf_instance_whole_property set WFJobName=? where InstanceID=?", "Zhangsan Leave", id);
		EVO vo = vo("lisi", null, null);
		vo.setTip("WFJobName='Zhangsan Leave'");
		assertTrue(containsInstance(WorkList.getInstance().getUserTodoWorkList(vo), id));
	}

	/** WorkListImpl (the other work-list class of the settings) finds the work of a user whose id holds an apostrophe. */
	@Test
	void workListImplListsOfAUserWithAnApostrophe() throws Exception {
		String id = startAndSubmit("zhangsan", "10");
		update("update wf_instance_node_property set CurrentNodeUsers=?, CurrentNodeUser=? where InstanceID=? and CurrentNodeUser like ?",
				"lisi;o'brien;", "lisi;o'brien;", id, "%lisi;%");
		update("update wf_instance_whole_property set author=? where InstanceID=?", "o'brien", id);
		WorkListImpl wl = new WorkListImpl();
		assertTrue(containsInstance(wl.getUserTodoWorkList(vo("o'brien", null, null)), id));
		assertTrue(containsInstance(wl.getUserStartupWorkList(vo("o'brien", null, null)), id));
	}

	/** The module id "null", taken as none elsewhere, does not filter the exception list. */
	@Test
	void exceptionListTakesTheModuleIdNullAsNone() throws Exception {
		String id = startAndSubmit("zhangsan", "11");
		EVO hang = WorkFlowClient.getInstance().wfHang(vo("admin", id, APPROVE));
		assertTrue(hang.getSign() == 0, hang.getTip());
		EVO vo = vo("lisi", null, null);
		vo.setAppID("null");
		assertTrue(containsInstance(WorkList.getInstance().getExceptionWorkList(vo), id));
	}
}
