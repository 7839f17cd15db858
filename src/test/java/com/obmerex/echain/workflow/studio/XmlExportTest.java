/*
 * Builds one activity node with a name, an operator list and an icon, encodes the ordered cells
 * and their attribute map with XMLEncoder, and then decodes them. The exception listener collects
 * any problem with writing a bean, since XMLEncoder reports those there while still producing
 * output; the test fails if anything was collected. After decoding, the node's properties and icon
 * are compared with what was put in.
 */
package com.obmerex.echain.workflow.studio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.Icon;

import org.jgraph.graph.AttributeMap;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.GraphModel;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The Studio's XML export (MenuAndTool.exportGraphAsXML) writes the design with java.beans.XMLEncoder:
 * the nodes' properties (their UserObject) and icons must be in the file, not dropped.
 */
class XmlExportTest {

	@BeforeAll
	static void headless() {
		System.setProperty("java.awt.headless", "true");
	}

	@Test
	void nodePropertiesAndIconsAreWritten() throws Exception {
		GraphEx graph = new GraphEx();
		GraphModel model = graph.getModel();
		UserObject uo = new UserObject("");
		uo.putProperty("nodename", "审批");
		uo.putProperty("nodeuserslist", "R.R01");
		AttributeMap attrs = new AttributeMap();
		GraphConstants.setIcon(attrs, NodeIcon.nodeActivity);
		ImageCell cell = (ImageCell) graph.graphModelProvider.createCell(model,
				GraphModelProvider.CELL_VERTEX_IMAGE, uo, attrs);
		model.insert(new Object[] { cell }, null, null, null, null);

		// The vector holds the cells first and the attributes keyed by cell second, which is the
		// layout the decoding steps read at indexes 0 and 1.
		Object[] cells = graph.order(graph.getAll());
		Vector v = new Vector();
		v.add(cells);
		v.add(GraphConstants.createAttributes(cells, graph.getGraphLayoutCache()));
		final List errors = new ArrayList();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		XMLEncoder encoder = new XMLEncoder(out);
		encoder.setExceptionListener(e -> errors.add(e));
		encoder.writeObject(v);
		// close flushes the XML; reading out before this would give an incomplete document.
		encoder.close();
		assertTrue(errors.isEmpty(), errors.toString());

		XMLDecoder decoder = new XMLDecoder(new ByteArrayInputStream(out.toByteArray()));
		Vector back = (Vector) decoder.readObject();
		decoder.close();
		DefaultGraphCell node = (DefaultGraphCell) ((Object[]) back.get(0))[0];
		UserObject uoBack = (UserObject) node.getUserObject();
		assertEquals("审批", uoBack.getProperty("nodename"));
		assertEquals("R.R01", uoBack.getProperty("nodeuserslist"));
		// The decoded attribute map is keyed by the decoded cell, so the node taken from index 0
		// finds its own attributes.
		Icon icon = GraphConstants.getIcon((Map) ((Map) back.get(1)).get(node));
		// Icons are compared by toString because decoding yields a new icon object.
		assertEquals(NodeIcon.nodeActivity.toString(), icon.toString());
	}
}
