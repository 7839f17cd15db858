/*
 * The tests call Urgent's timer jobs directly; each job returns true when it ran, and the tests
 * then check the rows it changed. Instances come from start or startAndSubmit, and update moves
 * their times into the past so the jobs find them due.
 */
package com.obmerex.echain.workflow.engine;

import static com.obmerex.echain.workflow.engine.EngineTestSupport.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The jobs the server's Trigger timer runs (Urgent): reminders for overdue nodes and the clean-up
 * of old drafts. The test moves the times into the past instead of waiting.
 */
class TimerJobsTest {

	@BeforeAll
	static void database() throws Exception {
		createDatabase();
	}

	@Test
	void overdueNodeIsUrged() throws Exception {
		// the approval node has a time limit of three days, reminded one day before
		String id = startAndSubmit("zhangsan", "5");
		// Right after submission the approval node's record asks for a time-limit notification and
		// has not repeated it yet.
		assertEquals("1", queryString("select NodeTimelimitNotification from wf_node_record where InstanceID=? and NodeID=?", id, APPROVE));
		assertEquals("0", queryString("select NodeDurationRepeatTimes from wf_node_record where InstanceID=? and NodeID=?", id, APPROVE));
		// A next-notification time in the past makes the node due at the next run.
		update("update wf_node_record set NodeNextNotificationTime='2000-01-01 00:00:00' where InstanceID=? and NodeID=?", id, APPROVE);

		assertTrue(new Urgent().overDueUrge());

		// One run raises the repeat count from 0 to 1 and replaces the past time with a new next
		// time.
		assertEquals("1", queryString("select NodeDurationRepeatTimes from wf_node_record where InstanceID=? and NodeID=?", id, APPROVE));
		String next = queryString("select NodeNextNotificationTime from wf_node_record where InstanceID=? and NodeID=?", id, APPROVE);
		assertNotEquals("2000-01-01 00:00:00", next);
		assertEquals("1", queryString("select NodeStatus from wf_instance_node_property where InstanceID=?", id));
	}

	@Test
	void oldDraftsAreDeleted() throws Exception {
		String oldDraft = start("zhangsan", "3");
		// Both drafts are never submitted; only the one whose start time is set into the past may
		// be deleted, and the other one is the control.
		String newDraft = start("zhangsan", "3");
		update("update wf_instance_whole_property set WFStartTime='2000-01-01 00:00:00' where InstanceID=?", oldDraft);

		assertTrue(new Urgent().delTrashInstance());

		assertNull(queryString("select InstanceID from wf_instance_whole_property where InstanceID=?", oldDraft));
		// Deletion removes the node row as well as the instance row.
		assertNull(queryString("select InstanceID from wf_instance_node_property where InstanceID=?", oldDraft));
		assertEquals(newDraft, queryString("select InstanceID from wf_instance_whole_property where InstanceID=?", newDraft));
	}
}
