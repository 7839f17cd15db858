/*
 * Marquee handler that writes the pointer's X and Y into the monitor frame's status field on every
 * move and drag, skipping this while no frame exists, then defers to the default handling.
 */
package com.obmerex.echain.workflow.monitor;

import java.awt.event.MouseEvent;

import org.jgraph.graph.BasicMarqueeHandler;

public class MarqueeHandlerExMonitor extends BasicMarqueeHandler {

	@Override
	public void mouseMoved(MouseEvent m) {
		if (WfMonitor.mainFrame != null) {
			WfMonitor.mainFrame.status_position.setText("X:" + m.getX() +
													"  Y:" + m.getY());
		}
		super.mouseMoved(m);
	}

	@Override
	public void mouseDragged(MouseEvent m) {
		if (WfMonitor.mainFrame != null) {
			WfMonitor.mainFrame.status_position.setText("X:" + m.getX() +
													"  Y:" + m.getY());
		}
		super.mouseDragged(m);
	}

}
