/*
 * A JGraph view backed by a DefaultGraphModelEx, with selection on and a marquee handler that
 * reports the mouse position.
 */
package com.obmerex.echain.workflow.monitor;

import com.obmerex.echain.workflow.studio.DefaultGraphModelEx;

import org.jgraph.JGraph;
import org.jgraph.graph.GraphModel;

public class GraphExMonitor extends JGraph {

	public GraphModel model = new DefaultGraphModelEx();

	public GraphExMonitor() {

		setModel(model);
		setSelectionEnabled(true);
		setMarqueeHandler(new MarqueeHandlerExMonitor());
	}
}
