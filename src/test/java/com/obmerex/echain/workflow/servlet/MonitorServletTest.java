/*
 * Starts the embedded web application, creates one leave instance with a days variable of 5 and
 * completes its first job toward node 1_2, then asks the monitor servlet about that instance. The
 * instance id is held in a static field that both tests read, so they depend on the @BeforeAll
 * setup having finished first.
 */
package com.obmerex.echain.workflow.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obmerex.echain.workflow.engine.EVO;
import com.obmerex.echain.workflow.engine.WorkFlowClient;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The MonitorServlet jobs the Monitor calls, over HTTP in the container, on a leave submitted to the manager. */
class MonitorServletTest {

	/**
	 * Set once in start and only read afterwards by the tests.
	 */
	private static String id;

	@BeforeAll
	static void start() throws Exception {
		ServletTestSupport.start();
		EVO vo = new EVO();
		vo.setCurrentUserID("zhangsan");
		vo.setOrgid("1000");
		vo.setSysid("echain");
		vo.setWFSign("leave");
		vo.paramMap.put("days", "5");
		// The test treats a sign of 0 as success, and the tip is the message shown if the check
		// fails.
		EVO s = WorkFlowClient.getInstance().initializeWFWholeDocUNID(vo);
		assertEquals(0, s.getSign(), s.getTip());
		id = s.getInstanceID();
		EVO submit = new EVO();
		submit.setCurrentUserID("zhangsan");
		submit.setOrgid("1000");
		submit.setInstanceID(id);
		// Moves the instance on to node 1_2, so the tests see it past its first step.
		submit.setNodeID("1_2");
		EVO r = WorkFlowClient.getInstance().wfCompleteJob(submit);
		assertEquals(0, r.getSign(), r.getTip());
	}

	@AfterAll
	static void stop() throws Exception {
		ServletTestSupport.stop();
	}

	/**
	 * GET with no body; the answer is deserialized, and an empty answer comes back as null.
	 */
	private static Object call(String query) throws Exception {
		return ServletTestSupport.call("monitorservlet", query);
	}

	@Test
	void recordsOfAnInstance() throws Exception {
		assertEquals("请假审批", ((Map) call("method=getWFMainRecord&param=" + id)).get("wfname"));
		// An unknown id answers an empty map rather than null, so its size can be checked.
		assertEquals(0, ((Map) call("method=getWFMainRecord&param=none")).size());
		List nodes = (List) call("method=getWFNodeRecord&param=" + id);
		assertEquals(2, nodes.size());
		assertEquals("张三", ((Map) ((List) call("method=getWFNodeAction&param=" + id)).get(0)).get("transactor"));
		assertEquals(2, ((List) call("method=getWorkFlowHistory&param=" + id)).size());
		assertEquals("5", ((Map) call("method=getWFVariable&param=" + id)).get("days"));
	}

	@Test
	void filesOfTheStudioFolder() throws Exception {
		// With raw true the answer stays as bytes instead of being deserialized; the backslash
		// path is passed as it stands in the query.
		String xml = new String((byte[]) ServletTestSupport.call("monitorservlet", "method=getFile&param=processes\\issue\\1.xml", null, true), "UTF-8");
		assertTrue(xml.contains("<wf id=\"1\""));
		// outside the studio folder: nothing but the stream header
		assertEquals(4, ((byte[]) ServletTestSupport.call("monitorservlet", "method=getFile&param=..\\..\\WEB-INF\\web.xml", null, true)).length);
		// Saves the text "design" for flow 1 through the definition servlet and reads it back
		// through the monitor's ReadStudio, so both servlets must see the same studio folder.
		ServletTestSupport.call("definitionservlet", "method=saveStudio&param=1", "design", false);
		assertEquals("design", call("method=ReadStudio&param=1"));
	}
}
