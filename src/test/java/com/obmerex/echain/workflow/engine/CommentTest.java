/*
 * Stores a comment on a running instance and reads it back, both for one user and as the
 * instance's full list. Completing the approval step then moves the comment from wf_comment to
 * wf_commentEND. comment() builds an EVO carrying a CommentVO for the given user, instance, node,
 * type and content.
 */
package com.obmerex.echain.workflow.engine;

import static com.obmerex.echain.workflow.engine.EngineTestSupport.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obmerex.echain.workflow.model.CommentVO;

import java.util.Vector;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Comments are stored in wf_comment while the instance runs and moved to wf_commentEND when it
 * ends.
 */
class CommentTest {

	@BeforeAll
	static void database() throws Exception {
		createDatabase();
	}

	private static EVO comment(String user, String id, String node, String type, String content) {
		EVO vo = vo(user, id, node);
		CommentVO cvo = new CommentVO();
		cvo.setInstanceID(id);
		cvo.setNodeID(node);
		cvo.setUserID(user);
		cvo.setOrgid(ORGID);
		cvo.setCommentType(type);
		cvo.setCommentContent(content);
		vo.setCommentVO(cvo);
		return vo;
	}

	@Test
	void setReadAndArchiveComments() throws Exception {
		WorkFlowClient wfc = WorkFlowClient.getInstance();
		String id = startAndSubmit("zhangsan", "5");

		assertTrue(wfc.setComment(comment("lisi", id, APPROVE, "1", "同意，注意交接工作")));
		// Only the lookup values are filled in here; content is left null.
		CommentVO mine = wfc.getUserComment(comment("lisi", id, APPROVE, "1", null));
		assertEquals("同意，注意交接工作", mine.getCommentContent());

		Vector all = wfc.getAllComments(comment("lisi", id, APPROVE, null, null));
		assertEquals(1, all.size());
		CommentVO c = (CommentVO) all.elementAt(0);
		assertEquals("lisi", c.getUserID());
		assertEquals("同意，注意交接工作", c.getCommentContent());

		// Once lisi completes the approval, the comment must be in wf_commentEND and gone from
		// wf_comment.
		wfc.wfCompleteJob(vo("lisi", id, APPROVE));
		assertEquals("1", queryString("select count(*) from wf_commentEND where InstanceID=?", id));
		assertEquals("0", queryString("select count(*) from wf_comment where InstanceID=?", id));
	}
}
