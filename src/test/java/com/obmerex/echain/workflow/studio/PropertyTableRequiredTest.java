package com.obmerex.echain.workflow.studio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obmerex.echain.workflow.studio.model.CellProperty;

import java.awt.Color;
import java.awt.Component;

import org.jgraph.graph.AttributeMap;
import org.jgraph.graph.ConnectionSet;
import org.jgraph.graph.DefaultEdge;
import org.jgraph.graph.GraphModel;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The required-fields rule: the rows marked required in studio.properties are shown in red by
 * the property tables, and the Studio's syntax check (GraphEx.SyntaxCheck) reports each of them
 * that is empty. A flow is drawn the way the Studio draws one (cells from the model provider,
 * defaults from PropertyTable.initPropContent) and its values are edited through the tables.
 */
class PropertyTableRequiredTest {

	@BeforeAll
	static void headless() {
		System.setProperty("java.awt.headless", "true");
	}

	@Test
	void emptyRequiredPropertiesAreReportedUntilFilledInTheTables() {
		GraphEx graph = new GraphEx();
		PropertyTable tabFlow = new PropertyTable();
		PropertyTable tabNode = new PropertyTable();
		PropertyTable tabRoute = new PropertyTable();
		tabFlow.initPropTab("Flow");
		tabNode.initPropTab("Node");
		tabRoute.initPropTab("Route");
		tabFlow.initPropContent("Flow", null, null);

		GraphEx.VertexID = 1;
		GraphEx.LineID = 1;
		ImageCell start = addNode(graph, tabNode, "S");
		ImageCell task = addNode(graph, tabNode, "A");
		ImageCell end = addNode(graph, tabNode, "E");
		addRoute(graph, tabRoute, start, task);
		addRoute(graph, tabRoute, task, end);

		UserObject uoTask = (UserObject) task.getUserObject();
		assertEquals("2", uoTask.getProperty("id"));
		assertEquals("A", uoTask.getProperty("nodetype"));
		// a new node's form is editable: the engine reads nodeeditcontrol "0" so
		assertEquals("0.全文修改", uoTask.getProperty("nodeeditcontrol"));
		assertEquals("人工节点2", uoTask.toString());

		String msg = graph.SyntaxCheck();
		assertTrue(msg.contains("流程全局属性的必填属性项【流程名称】值为空"), msg);
		assertTrue(msg.contains("流程全局属性的必填属性项【流程管理员】值为空"), msg);
		assertTrue(msg.contains("节点【人工节点2】的必填属性项【办理人员】值为空"), msg);
		// start and end nodes are not checked
		assertFalse(msg.contains("节点【开始】"), msg);
		assertFalse(msg.contains("节点【结束】"), msg);

		// the required rows are drawn in red, the others not
		int rowName = row("Node", "nodename");
		int rowDesc = row("Node", "nodedescription");
		assertEquals(Color.red, nameColour(tabNode, rowName));
		assertNotEquals(Color.red, nameColour(tabNode, rowDesc));
		assertEquals(Color.red, nameColour(tabNode, row("Node", "nodeuserslist")));
		assertEquals(Color.red, nameColour(tabFlow, row("Flow", "wfname")));

		// a node name emptied in the table is reported, and the table's value is the node's
		tabNode.setNodePropTab(task);
		assertEquals("人工节点2", tabNode.getValueAt(rowName, 1));
		assertTrue(tabNode.isCellEditable(rowName, 1));
		tabNode.setValueAt("", rowName, 1);
		assertEquals("", uoTask.getProperty("nodename"));
		assertTrue(graph.SyntaxCheck().contains("的必填属性项【节点名称】值为空"));
		tabNode.setValueAt("审批", rowName, 1);
		assertEquals("审批", uoTask.getProperty("nodename"));

		// the flow's values go into GraphEx.mapFlowProps; the operators come from their dialog,
		// which stores them in the cell's properties as SelectTabCell does
		tabFlow.setFlowPropTab();
		tabFlow.setValueAt("报销流程", row("Flow", "wfname"), 1);
		assertEquals("报销流程", GraphEx.mapFlowProps.get("wfname"));
		GraphEx.mapFlowProps.put("wfadmin", "U.admin");
		uoTask.putProperty("nodeuserslist", "U.admin;R.1");
		tabNode.setNodePropTab(task);
		assertEquals("U.admin;R.1", tabNode.getValueAt(row("Node", "nodeuserslist"), 1));

		assertEquals("", graph.SyntaxCheck());
	}

	@Test
	void listValuesKeepTheirTextAndDefaultToTheDataFile() {
		GraphEx graph = new GraphEx();
		PropertyTable tabNode = new PropertyTable();
		tabNode.initPropTab("Node");
		GraphEx.VertexID = 7;
		ImageCell node = addNode(graph, tabNode, "A");
		UserObject uo = (UserObject) node.getUserObject();
		assertEquals("0.一般处理", uo.getProperty("noderoutertype"));
		assertEquals("1.单人办理", uo.getProperty("nodetransacttype"));
		assertEquals("3", uo.getProperty("nodetimelimitrepeattimes"));

		tabNode.setNodePropTab(node);
		int row = row("Node", "noderoutertype");
		tabNode.setValueAt("3.条件单选处理", row, 1);
		assertEquals("3.条件单选处理", uo.getProperty("noderoutertype"));

		// a number row takes numbers only
		int rowTimes = row("Node", "nodetimelimitrepeattimes");
		tabNode.setValueAt("x", rowTimes, 1);
		assertEquals("3", uo.getProperty("nodetimelimitrepeattimes"));
		tabNode.setValueAt("5", rowTimes, 1);
		assertEquals("5", uo.getProperty("nodetimelimitrepeattimes"));

		// read-only rows cannot be edited
		assertFalse(tabNode.isCellEditable(row("Node", "id"), 1));
	}

	private static ImageCell addNode(GraphEx graph, PropertyTable tabNode, String sType) {
		GraphModel model = graph.getModel();
		ImageCell cell = (ImageCell) graph.graphModelProvider.createCell(model,
				GraphModelProvider.CELL_VERTEX_IMAGE, new UserObject(""), new AttributeMap());
		tabNode.initPropContent("Node", cell, sType);
		cell.addPort();
		model.insert(new Object[] { cell }, null, null, null, null);
		GraphEx.VertexID++;
		return cell;
	}

	private static void addRoute(GraphEx graph, PropertyTable tabRoute, ImageCell from, ImageCell to) {
		GraphModel model = graph.getModel();
		DefaultEdge edge = (DefaultEdge) graph.graphModelProvider.createCell(model,
				GraphModelProvider.CELL_EDGE_DEFAULT, new UserObject(""), new AttributeMap());
		tabRoute.initPropContent("Route", edge, "R");
		ConnectionSet cs = new ConnectionSet();
		cs.connect(edge, from.getChildAt(0), true);
		cs.connect(edge, to.getChildAt(0), false);
		model.insert(new Object[] { edge }, null, cs, null, null);
		GraphEx.LineID++;
	}

	/** the table row of a property key, as defined in studio.properties */
	private static int row(String sType, String sKey) {
		for (int i = 1; PropertyTable.mapTab.get(sType + i) != null; i++) {
			if (((CellProperty) PropertyTable.mapTab.get(sType + i)).sKey.equals(sKey))
				return i - 1;
		}
		throw new AssertionError("no row " + sKey);
	}

	private static Color nameColour(PropertyTable tab, int row) {
		Component c = tab.prepareRenderer(tab.getCellRenderer(row, 0), row, 0);
		return ((LabelCell) c).tag.getForeground();
	}
}
