/*
 * One embedded Jetty serves src/main/webapp under /echain on a port the system picks, and each
 * test points the shared static Conf.webserviceURL at the address it needs, because the tests
 * overwrite it. The imp/ws clients then run the leave flow remotely, and the results are checked
 * against the database and against the direct-class list. The no-server tests use a port that was
 * free a moment earlier, so their calls cannot connect.
 */
package com.obmerex.echain.workflow.engine;

import static com.obmerex.echain.workflow.engine.EngineTestSupport.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obmerex.echain.workflow.engine.imp.dc.WfList4DirectClass;
import com.obmerex.echain.workflow.engine.imp.ws.WfClient4WebService;
import com.obmerex.echain.workflow.engine.imp.ws.WfGather4WebService;
import com.obmerex.echain.workflow.engine.imp.ws.WfList4WebService;
import com.obmerex.echain.workflow.exception.WFException;
import com.obmerex.echain.workflow.gather.model.GatherVO;
import com.obmerex.echain.workflow.util.Conf;

import java.net.ServerSocket;
import java.util.List;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * invokemode=webservice: the imp/ws clients call the Axis services of the web application
 * (WEB-INF/server-config.wsdd), here served by an embedded Jetty on a free port.
 */
class WebServiceModeTest {

	private static Server server;
	/**
	 * Base URL of the Axis services; it is set after the server has started, once the real port is
	 * known.
	 */
	private static String services;

	@BeforeAll
	static void startServer() throws Exception {
		createDatabase();
		// Port 0 lets the system choose a free port; the actual one is read from the first
		// connector after start.
		server = new Server(0);
		server.setHandler(new WebAppContext("src/main/webapp", "/echain"));
		server.start();
		services = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/echain/services";
	}

	@AfterAll
	static void stopServer() throws Exception {
		server.stop();
	}

	@Test
	void startAndCompleteThroughTheServices() throws Exception {
		// Set in each test, because the no-server tests leave an unreachable URL in this shared
		// field.
		Conf.getInstance().webserviceURL = services;
		WorkFlowClient wfc = new WfClient4WebService();

		EVO start = vo("zhangsan", null, null);
		start.setWFSign(WFSIGN);
		start.setJobName("张三请假5天");
		start.paramMap.put("days", "5");
		EVO started = wfc.initializeWFWholeDocUNID(start);
		assertEquals(0, started.getSign(), started.getTip());
		String id = started.getInstanceID();
		assertEquals(APPLY, started.getNodeID());

		EVO submitted = wfc.wfCompleteJob(vo("zhangsan", id, APPLY));
		assertEquals(0, submitted.getSign(), submitted.getTip());
		assertEquals(APPROVE, submitted.getNextNodeID());
		assertTrue(containsInstance(new WfList4WebService().getUserTodoWorkList(vo("lisi", null, null)), id));
		// The direct count must not be empty, so its equality with the remote count is not met by
		// two empty lists.
		List local = new WfList4DirectClass().StatUserTodo(vo("lisi", null, null));
		assertFalse(local.isEmpty());
		assertEquals(local, new WfList4WebService().StatUserTodo(vo("lisi", null, null)));

		EVO approved = wfc.wfCompleteJob(vo("lisi", id, APPROVE));
		assertEquals(5, approved.getSign(), approved.getTip());
		assertEquals("WFBEGIN;1_2;1_3;1_4;WFEND", queryString("select FlowTrace from wf_instance_end where InstanceID=?", id));
	}

	@Test
	void aCallWithNoServerThrowsWFException() throws Exception {
		int port;
		// The socket closes when the try block ends, leaving a port that had no listener a moment
		// ago.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		Conf.getInstance().webserviceURL = "http://localhost:" + port + "/echain/services";
		// A failed connection reaches the caller as WFException, from the flow client as well as
		// from the gather client.
		assertThrows(WFException.class, () -> new WfClient4WebService().wfCompleteJob(vo("zhangsan", "none", APPLY)));
		assertThrows(WFException.class, () -> new WfGather4WebService().initializeGather(new GatherVO()));
	}

	@Test
	void aYesNoCallWithNoServerGivesFalse() throws Exception {
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		Conf.getInstance().webserviceURL = "http://localhost:" + port + "/echain/services";
		WfClient4WebService wfc = new WfClient4WebService();
		// On the same failed connection setComment throws WFException, while DelInstance returns
		// false instead.
		assertThrows(WFException.class, () -> wfc.setComment(vo("zhangsan", "none", APPLY)));
		assertFalse(wfc.DelInstance("none"));
	}
}
