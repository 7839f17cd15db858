/*
 * Builds small flows in a new GraphEx before each test, adding nodes and routes the way the Studio
 * does, and checks the messages SyntaxCheck returns. flow() resets the static counters and fills
 * in the flow name and admin, so their required-field messages stay out of the results; node()
 * gives each node an operator for the same reason. A node's id is taken from VertexID when it is
 * created, starting at 1, which is why the messages name routes such as 3(3-->2).
 */
package com.obmerex.echain.workflow.studio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.jgraph.graph.AttributeMap;
import org.jgraph.graph.ConnectionSet;
import org.jgraph.graph.DefaultEdge;
import org.jgraph.graph.GraphModel;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The syntax check's findings on the shape of a flow (GraphEx.SyntaxCheck): start nodes, routes
 * without an end, routes out of the end or into the start, twice drawn routes, conditional nodes
 * whose routes lack a condition; and the renumbering of node ids that occur twice (a pasted node),
 * which the Studio runs before publishing.
 */
class SyntaxCheckRoutesTest {

	private GraphEx graph;
	private PropertyTable tabNode;
	private PropertyTable tabRoute;

	@BeforeAll
	static void headless() {
		System.setProperty("java.awt.headless", "true");
	}

	@BeforeEach
	void flow() {
		graph = new GraphEx();
		tabNode = new PropertyTable();
		tabRoute = new PropertyTable();
		GraphEx.VertexID = 1;
		GraphEx.LineID = 1;
		GraphEx.mapFlowProps.put("wfname", "报销");
		GraphEx.mapFlowProps.put("wfadmin", "U.admin");
	}

	@Test
	void aWellFormedFlowPassesAndEachFaultIsReported() {
		ImageCell start = node("S");
		ImageCell task = node("A");
		ImageCell end = node("E");
		route(start, task);
		route(task, end);
		assertEquals("", graph.SyntaxCheck());

		// Adds faults to the passing flow: routes 3 and 4 run out of the end and into the start,
		// route 5 has no target, route 6 repeats route 1, and a second start node follows.
		route(end, task);
		route(task, start);
		DefaultEdge dangling = route(task, null);
		route(start, task);
		node("S");
		String msg = graph.SyntaxCheck();
		assertTrue(msg.contains("流程中不能超过一个开始节点。"), msg);
		assertTrue(msg.contains("路由3(3-->2)以结束节点为源节点。"), msg);
		assertTrue(msg.contains("路由4(2-->1)指向开始节点。"), msg);
		assertTrue(msg.contains("路由5(2-->)没有目标节点。"), msg);
		// each pair of routes with the same ends once, under whichever of the two comes first
		assertTrue(msg.matches(".*路由(1\\(1-->2\\)与6|6\\(1-->2\\)与1)重复，源与目的节点一致。.*"), msg);
		// The first start node now has routes 1 and 6 leaving it, hence the count of 2.
		assertTrue(msg.contains("开始节点的指向路由只能是一个（目前 2条）"), msg);
		// A route with no target gets an empty target id, not null.
		assertEquals("", ((UserObject) dangling.getUserObject()).getProperty("noderouternodeid"));
	}

	@Test
	void routesOfAConditionalNodeNeedAConditionAndAFlowNeedsAStart() {
		ImageCell task = node("A");
		ImageCell end = node("E");
		((UserObject) task.getUserObject()).putProperty("noderoutertype", "3.条件单选处理");
		DefaultEdge r = route(task, end);
		String msg = graph.SyntaxCheck();
		// With no S node, both the missing-start message and the missing-first-route message
		// appear.
		assertTrue(msg.contains("整个流程没有开始节点。"), msg);
		assertTrue(msg.contains("开始节点没有路由指向第一节点。"), msg);
		// The task has id 1 and the end has id 2, because flow() restarts VertexID at 1.
		assertTrue(msg.contains("路由1(1-->2)的路由条件属性项值为空(条件流转必须填写路由条件)。"), msg);
		((UserObject) r.getUserObject()).putProperty("routecondition", "@{otherwise}");
		assertTrue(!graph.SyntaxCheck().contains("路由条件"));
	}

	@Test
	void nodeIdsThatOccurTwiceAreRenumberedAndRoutesFollow() {
		ImageCell start = node("S");
		ImageCell task = node("A");
		ImageCell copy = node("A");
		((UserObject) copy.getUserObject()).putProperty("id", "2");
		DefaultEdge r = route(start, copy);
		// Three nodes counted from 1 leave VertexID at 4, and the test expects the renumbering to
		// leave it there.
		assertEquals(4, GraphEx.VertexID);
		graph.SyntaxCheck();
		assertEquals(4, GraphEx.VertexID);
		String[] ids = new String[3];
		ImageCell[] cells = { start, task, copy };
		for (int i = 0; i < 3; i++) {
			ids[i] = (String) ((UserObject) cells[i].getUserObject()).getProperty("id");
		}
		// Which node gets a new id is not fixed; the test only requires that all three ids differ.
		assertEquals(3, java.util.Set.of(ids).size());
		UserObject uo = (UserObject) r.getUserObject();
		// The route's source and target ids follow the renumbering, so it still names the start
		// node and the copy.
		assertEquals(ids[0], uo.getProperty("from"));
		assertEquals(ids[2], uo.getProperty("noderouternodeid"));
	}

	private ImageCell node(String sType) {
		GraphModel model = graph.getModel();
		ImageCell cell = (ImageCell) graph.graphModelProvider.createCell(model,
				GraphModelProvider.CELL_VERTEX_IMAGE, new UserObject(""), new AttributeMap());
		tabNode.initPropContent("Node", cell, sType);
		((UserObject) cell.getUserObject()).putProperty("nodeuserslist", "U.admin");
		cell.addPort();
		model.insert(new Object[] { cell }, null, null, null, null);
		GraphEx.VertexID++;
		return cell;
	}

	/** a route as MarqueeHandlerEx draws it; to null: a route that ends nowhere */
	private DefaultEdge route(ImageCell from, ImageCell to) {
		GraphModel model = graph.getModel();
		DefaultEdge edge = (DefaultEdge) graph.graphModelProvider.createCell(model,
				GraphModelProvider.CELL_EDGE_DEFAULT, new UserObject(""), new AttributeMap());
		tabRoute.initPropContent("Route", edge, "R");
		ConnectionSet cs = new ConnectionSet();
		cs.connect(edge, from.getChildAt(0), true);
		// Without a target the edge is joined only at its source, which gives a route that ends
		// nowhere.
		if (to != null) {
			cs.connect(edge, to.getChildAt(0), false);
		}
		model.insert(new Object[] { edge }, null, cs, null, null);
		GraphEx.LineID++;
		return edge;
	}
}
