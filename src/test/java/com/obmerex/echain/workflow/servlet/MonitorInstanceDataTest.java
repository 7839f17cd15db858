/*
 * Reads leave instances back through InstanceData from the MonitorServlet, checking the flow
 * record, node states and properties, actions, history, track and the saved design. complete
 * starts an instance when no id is given and otherwise completes the job at a node, failing the
 * test on any other sign. The servlet URL is set once in start and used by every InstanceData
 * built here.
 */
package com.obmerex.echain.workflow.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obmerex.echain.workflow.engine.EVO;
import com.obmerex.echain.workflow.engine.WorkFlowClient;
import com.obmerex.echain.workflow.monitor.InstanceData;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.Base64;
import java.util.HashMap;
import java.util.Vector;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The Monitor's reading of an instance (InstanceData, as WfMonitor and the server's PNG use it) from the
 * real MonitorServlet: flow record, node states, actions, history and the design file.
 */
class MonitorInstanceDataTest {

	private static String url;

	@BeforeAll
	static void start() throws Exception {
		ServletTestSupport.start();
		url = ServletTestSupport.base + "/monitorservlet";
	}

	@AfterAll
	static void stop() throws Exception {
		ServletTestSupport.stop();
	}

	/**
	 * Any sign other than SIGN_SUCCESS or SIGN_SUCCESS_END fails the test with the engine's tip as
	 * the message.
	 */
	private static EVO complete(String user, String id, String node) throws Exception {
		EVO vo = new EVO();
		vo.setCurrentUserID(user);
		vo.setOrgid("1000");
		vo.setSysid("echain");
		vo.setInstanceID(id);
		vo.setNodeID(node);
		vo.setWFSign("leave");
		vo.paramMap.put("days", "5");
		EVO r = id == null ? WorkFlowClient.getInstance().initializeWFWholeDocUNID(vo)
				: WorkFlowClient.getInstance().wfCompleteJob(vo);
		assertTrue(r.getSign() == EVO.SIGN_SUCCESS || r.getSign() == EVO.SIGN_SUCCESS_END, r.getTip());
		return r;
	}

	@Test
	void instancePastItsFirstNode() throws Exception {
		String id = complete("zhangsan", null, null).getInstanceID();
		complete("zhangsan", id, "1_2");
		InstanceData d = new InstanceData(id, "servlet", url);
		assertEquals("1", d.m_strFlowID);
		assertEquals("请假审批", d.m_strFlowName);
		assertEquals("流转中", d.m_mapFlow.get("wfstatus"));
		assertEquals("允许", d.m_mapFlow.get("wfagent"));
		assertEquals("不允许", d.m_mapFlow.get("wfagain"));
		// Status chars: F for a node done, R for the one running and U for one not reached; the
		// start node 1_1 also counts as U.
		assertEquals('F', d.getNodeStatus("1_2"));
		assertEquals('R', d.getNodeStatus("1_3"));
		assertEquals('U', d.getNodeStatus("1_4"));
		assertEquals('U', d.getNodeStatus("1_1"));
		// Only the two nodes reached so far, 1_2 and 1_3, are in vecNode.
		assertEquals(2, d.vecNode.size());
		assertEquals("已办理", d.getNode("1_2").get("nodestatus"));
		assertEquals("正在办理", d.getNode("1_3").get("nodestatus"));
		assertEquals("全文修改", d.getNode("1_2").get("nodeusermodifytype"));
		assertEquals("只读", d.getNode("1_3").get("nodeusermodifytype"));
		HashMap actions = (HashMap) d.getNode("1_2").get("action");
		assertEquals("张三", ((HashMap) actions.get("1_2.1")).get("transactor"));
		assertEquals(0, ((HashMap) d.getNode("1_3").get("action")).size());
		assertEquals(2, d.txtRecord.length);
		// The track lists the start, then each node reached, in order.
		assertEquals("【开始】-->【请假申请】-->【经理审批】", d.txtTrack);
	}

	@Test
	void endedInstance() throws Exception {
		String id = complete("zhangsan", null, null).getInstanceID();
		complete("zhangsan", id, "1_2");
		complete("lisi", id, "1_3");
		InstanceData d = new InstanceData(id, "servlet", url);
		assertEquals("流程结束", d.m_mapFlow.get("wfstatus"));
		for (String node : new String[] { "1_2", "1_3", "1_4" }) {
			// Once the flow has ended, every node, the end node 1_4 included, reads as F.
			assertEquals('F', d.getNodeStatus(node), node);
		}
		assertEquals(3, d.txtRecord.length);
		assertEquals(1, ((HashMap) d.getNode("1_3").get("action")).size());
	}

	@Test
	void instanceThatDoesNotExist() {
		// An unknown instance id makes the constructor throw rather than give back an empty
		// record.
		assertThrows(RuntimeException.class, () -> new InstanceData("none", "servlet", url));
	}

	@Test
	void designSavedByTheStudioIsReadBack() throws Exception {
		String id = complete("zhangsan", null, null).getInstanceID();
		Vector design = new Vector();
		design.add("V2.2");
		design.add(new Object[] { "cell" });
		// the Studio's save: the serialized Vector, MIME Base64, written as a serialized String
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream o = new ObjectOutputStream(bytes)) {
			o.writeObject(design);
		}
		// The encoded String is saved as the design of flow 1, which the leave instance uses, as
		// instancePastItsFirstNode shows.
		ServletTestSupport.call("definitionservlet", "method=saveStudio&param=1",
				Base64.getMimeEncoder().encodeToString(bytes.toByteArray()), false);
		// readFlowData decodes the Base64 and deserializes the Vector, so both elements come back
		// as written.
		Vector read = (Vector) new InstanceData(id, "servlet", url).readFlowData();
		assertEquals("V2.2", read.get(0));
		assertEquals("cell", ((Object[]) read.get(1))[0]);
	}
}
