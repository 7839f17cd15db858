/*
 * Draws a three-node flow with a note and two routes on a Studio that has no window, saves it
 * through the definition servlet, resets the static counters and the memo, and reads the design
 * into a fresh GraphEx to compare nodes, route properties, flow properties, memo and counters. The
 * other tests check that a design holding a java.util.Date is refused on reading, that a save to
 * an unreachable address throws, and that delNote drops a script's trailing comment while turning
 * ${days} into a WFVar fetch. GraphEx.VertexID, LineID, mapFlowProps and Studio.mainFrame are
 * static and shared, so each test resets what it relies on, and stop clears mainFrame.
 */
package com.obmerex.echain.workflow.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obmerex.echain.workflow.studio.FlowDataHandler;
import com.obmerex.echain.workflow.studio.GraphEx;
import com.obmerex.echain.workflow.studio.ImageCell;
import com.obmerex.echain.workflow.studio.MarqueeHandlerEx;
import com.obmerex.echain.workflow.studio.NodeIcon;
import com.obmerex.echain.workflow.studio.NoteCell;
import com.obmerex.echain.workflow.studio.PropertyTable;
import com.obmerex.echain.workflow.studio.Studio;
import com.obmerex.echain.workflow.studio.UserObject;

import java.awt.Rectangle;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.swing.text.JTextComponent;

import org.jgraph.graph.AttributeMap;
import org.jgraph.graph.ConnectionSet;
import org.jgraph.graph.DefaultEdge;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A design the Studio saves to the server (FlowDataHandler.saveFlowToServer, through the
 * DefinitionServlet into processes/design/&lt;wfid&gt;.ecs) reads back whole
 * (readFlowDataFromServer, GraphEx.setArchivedState): nodes and their properties, routes still
 * joined to their nodes, the note, the flow properties, the memo and the id counters.
 */
class StudioDesignRoundTripTest {

	@BeforeAll
	static void start() throws Exception {
		// Set before the Studio's Swing fields are built, so no display is needed.
		System.setProperty("java.awt.headless", "true");
		ServletTestSupport.start();
	}

	@AfterAll
	static void stop() throws Exception {
		// mainFrame is static; clearing it keeps the last windowless Studio from reaching later
		// tests in the same JVM.
		Studio.mainFrame = null;
		ServletTestSupport.stop();
	}

	@Test
	void aDesignSavedToTheServerReadsBackWhole() throws Exception {
		Studio studio = studioWithoutWindow("9001");
		GraphEx graph = new GraphEx();
		MarqueeHandlerEx drawer = (MarqueeHandlerEx) graph.getMarqueeHandler();
		// The counters are static; resetting them gives the three nodes ids 1, 2 and 3, because
		// node() bumps VertexID after each add.
		GraphEx.VertexID = 1;
		GraphEx.LineID = 1;
		GraphEx.mapFlowProps.put("wfname", "请假审批");
		GraphEx.mapFlowProps.put("wfadmin", "U.admin");
		ImageCell start = node(drawer, NodeIcon.nodeStart);
		ImageCell apply = node(drawer, NodeIcon.nodeActivity);
		ImageCell end = node(drawer, NodeIcon.nodeEnd);
		// The note is added directly rather than through node(), so VertexID is not bumped for it.
		drawer.addVertex(7, "注释：请假", new Rectangle(300, 200), null);
		UserObject uo = (UserObject) apply.getUserObject();
		uo.putProperty("nodename", "请假申请");
		uo.putProperty("nodeuserslist", "A.01");
		uo.putProperty("noderoutertype", "3.条件单选处理");
		route(studio, graph, start, apply);
		((UserObject) route(studio, graph, apply, end).getUserObject()).putProperty("routecondition", "@{otherwise}");
		text(studio, "txtMemo").setText("说明");
		new FlowDataHandler(graph).saveFlowToServer();
		assertTrue(new File("target/studio-servlet-test/processes/design/9001.ecs").length() > 0);

		GraphEx copy = new GraphEx();
		// Resetting the counters and clearing the memo before reading shows that the read restores
		// them, rather than leaving the values from the save.
		GraphEx.VertexID = 1;
		GraphEx.LineID = 1;
		text(studio, "txtMemo").setText("");
		assertTrue(copy.setArchivedState(new FlowDataHandler(copy).readFlowDataFromServer("9001"), 'A', false));
		// Three nodes numbered from 1 leave VertexID at 4, and two routes counted from 1 leave
		// LineID at 3.
		assertEquals(4, GraphEx.VertexID);
		assertEquals(3, GraphEx.LineID);
		assertEquals("请假审批", GraphEx.mapFlowProps.get("wfname"));
		assertEquals("说明", text(studio, "txtMemo").getText());
		assertEquals(3, copy.getNodes().length);
		assertEquals(2, copy.getRoutes().length);
		MarqueeHandlerEx m = (MarqueeHandlerEx) copy.getMarqueeHandler();
		int notes = 0;
		// getAll includes the note cell, and exactly one NoteCell carrying the saved text has to
		// come back.
		for (Object cell : copy.getAll()) {
			if (cell instanceof NoteCell) {
				assertEquals("注释：请假", ((UserObject) ((NoteCell) cell).getUserObject()).getValue());
				notes++;
			}
		}
		assertEquals(1, notes);
		// Routes are told apart by their source node's name, so their order after reading does not
		// matter.
		for (DefaultEdge r : copy.getRoutes()) {
			UserObject from = m.getFromNode(r);
			UserObject route = (UserObject) r.getUserObject();
			if ("请假申请".equals(from.getProperty("nodename"))) {
				assertEquals("A.01", from.getProperty("nodeuserslist"));
				assertEquals("3.条件单选处理", from.getProperty("noderoutertype"));
				assertEquals("E", m.getToNode(r).getProperty("nodetype"));
				assertEquals("@{otherwise}", route.getProperty("routecondition"));
			} else {
				assertEquals("S", from.getProperty("nodetype"));
				assertNull(route.getProperty("routecondition"));
			}
		}
		// An empty string means SyntaxCheck found nothing wrong with the design that was read
		// back.
		assertEquals("", copy.SyntaxCheck());

		// flow 1's design and its template open: 请假申请 lets the form be edited, 经理审批 shows it read-only
		Object model = ServletTestSupport.call("definitionservlet", "method=ReadModel&param=leave");
		// ReadModel answers Base64 text in the MIME flavour; decoding and deserializing it gives a
		// design that setArchivedState takes like the saved one.
		Object[] leave = { new FlowDataHandler(copy).readFlowDataFromServer("1"),
				new ObjectInputStream(new ByteArrayInputStream(Base64.getMimeDecoder().decode((String) model))).readObject() };
		for (Object design : leave) {
			GraphEx flow = new GraphEx();
			// The third argument is true only for the template read through ReadModel.
			assertTrue(flow.setArchivedState(design, 'A', design == leave[1]));
			Map<Object, Object> edit = new HashMap<>();
			for (ImageCell n : flow.getNodes()) {
				UserObject node = (UserObject) n.getUserObject();
				edit.put(node.getProperty("nodename"), node.getProperty("nodeeditcontrol"));
			}
			assertEquals("0.全文修改", edit.get("请假申请"));
			assertEquals("1.只读", edit.get("经理审批"));
		}
	}

	@Test
	void aDesignHoldingAClassTheStudioNeverSavesIsRefused() throws Exception {
		studioWithoutWindow("9003");
		GraphEx graph = new GraphEx();
		// A Date is a class the reading side refuses; it is removed in finally so that
		// mapFlowProps, which every test shares, no longer holds it even if the save throws.
		GraphEx.mapFlowProps.put("created", new java.util.Date());
		try {
			new FlowDataHandler(graph).saveFlowToServer();
		} finally {
			GraphEx.mapFlowProps.remove("created");
		}
		// The save itself goes through; the refusal comes on reading, as an InvalidClassException.
		assertThrows(InvalidClassException.class, () -> new FlowDataHandler(new GraphEx()).readFlowDataFromServer("9003"));
	}

	@Test
	void aSaveTheServerNeverGotIsReported() throws Exception {
		// Port 1 on the loopback address is used as an unreachable server, so the save has to
		// throw instead of passing silently.
		studioWithoutWindow("9002").ejburl = "http://127.0.0.1:1/echain/definitionservlet";
		assertThrows(Exception.class, () -> new FlowDataHandler(new GraphEx()).saveFlowToServer());
	}

	@Test
	void scriptLinesStayApartWhenTheirCommentsAreRemoved() throws Exception {
		// delNote is private, so it is reached by reflection.
		Method delNote = FlowDataHandler.class.getDeclaredMethod("delNote", String.class);
		delNote.setAccessible(true);
		// The // comment is removed but its line break stays, so else keeps its own line, and
		// ${days} becomes a WFVar.getInstance().fetchVar call inside string concatenation.
		assertEquals("if (d > 3) { return \"long\"; } \nelse\nreturn \"\"+WFVar.getInstance().fetchVar(\"days\",obj)+\"\";",
				delNote.invoke(new FlowDataHandler(null),
						"if (d > 3) { return \"long\"; } // over three days\nelse\nreturn \"${days}\";"));
	}

	/** the Studio's main window without a screen: its fields that the design code reads */
	private static Studio studioWithoutWindow(String wfid) throws Exception {
		// allocateInstance creates a Studio without running its constructor, so no frame is opened
		// and every field starts out null or zero.
		Field f = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
		f.setAccessible(true);
		Studio studio = (Studio) ((sun.misc.Unsafe) f.get(null)).allocateInstance(Studio.class);
		// Each text-component field gets a new instance of its declared type, so txtMemo and the
		// like can be read and written.
		for (Field field : Studio.class.getDeclaredFields()) {
			if (JTextComponent.class.isAssignableFrom(field.getType())) {
				field.setAccessible(true);
				field.set(studio, field.getType().getConstructor().newInstance());
			}
		}
		// m_strFlowPK is the flow id used to name the saved file; for example, 9001 gives
		// processes/design/9001.ecs.
		Field pk = Studio.class.getDeclaredField("m_strFlowPK");
		pk.setAccessible(true);
		pk.set(studio, wfid);
		// Points at the running servlet; aSaveTheServerNeverGotIsReported replaces this with an
		// unreachable address.
		studio.ejburl = ServletTestSupport.base + "/definitionservlet";
		studio.dataModel = new javax.swing.table.DefaultTableModel();
		studio.tabNode = new PropertyTable();
		studio.tabRoute = new PropertyTable();
		// Stored as mainFrame so code that reads Studio.mainFrame finds this instance.
		Studio.mainFrame = studio;
		return studio;
	}

	private static JTextComponent text(Studio studio, String name) throws Exception {
		Field field = Studio.class.getDeclaredField(name);
		field.setAccessible(true);
		return (JTextComponent) field.get(studio);
	}

	private static ImageCell node(MarqueeHandlerEx drawer, Object icon) {
		// x is 60 times VertexID, so each node sits apart; VertexID is bumped afterwards so the
		// next node gets the next id.
		ImageCell cell = (ImageCell) drawer.addVertex(3, icon, new Rectangle(60 * GraphEx.VertexID, 30), null);
		GraphEx.VertexID++;
		return cell;
	}

	/** a route joined as MarqueeHandlerEx.ConnectPort joins one */
	private static DefaultEdge route(Studio studio, GraphEx graph, ImageCell from, ImageCell to) {
		// The route cell comes from the model provider and gets its route defaults before it is
		// joined to the first port (child 0) of each node.
		DefaultEdge edge = (DefaultEdge) graph.graphModelProvider.createCell(graph.getModel(), 6,
				new UserObject(""), new AttributeMap());
		studio.tabRoute.initPropContent("Route", edge, "R");
		ConnectionSet cs = new ConnectionSet();
		cs.connect(edge, from.getChildAt(0), true);
		cs.connect(edge, to.getChildAt(0), false);
		graph.getModel().insert(new Object[] { edge }, null, cs, null, null);
		// LineID is bumped by hand, once per route, because the round trip checks its value.
		GraphEx.LineID++;
		return edge;
	}
}
