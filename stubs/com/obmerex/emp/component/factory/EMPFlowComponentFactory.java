/*
 * Stands in for an outside business framework (the EMP platform the workflow engine calls through
 * EMPIF), which can't be had. Only the members the engine calls, plus what a caller needs to set
 * them up, doing the plain work those calls expect.
 */
package com.obmerex.emp.component.factory;

import com.obmerex.emp.core.EMPException;
import com.obmerex.emp.flow.EMPFlow;

import java.util.HashMap;
import java.util.Map;

/**
 * A named business component holding flows; components are registered by name and looked up
 * through getComponentFactory.
 */
public class EMPFlowComponentFactory {
	private static Map<String, EMPFlowComponentFactory> factories = new HashMap<String, EMPFlowComponentFactory>();

	private String name;

	private Map<String, EMPFlow> flows = new HashMap<String, EMPFlow>();

	public EMPFlowComponentFactory(String name) {
		this.name = name;
	}

	public static synchronized void addComponentFactory(EMPFlowComponentFactory factory) {
		factories.put(factory.name, factory);
	}

	/** The component registered under name. */
	public static synchronized EMPFlowComponentFactory getComponentFactory(String name) throws EMPException {
		EMPFlowComponentFactory factory = factories.get(name);
		if (factory == null) {
			throw new EMPException("Component [" + name + "] is not registered");
		}
		return factory;
	}

	public synchronized void addEMPFlow(EMPFlow flow) {
		flows.put(flow.getId(), flow);
	}

	public synchronized EMPFlow getEMPFlow(String flowId) throws EMPException {
		EMPFlow flow = flows.get(flowId);
		if (flow == null) {
			throw new EMPException("Flow [" + flowId + "] not found in component [" + name + "]");
		}
		return flow;
	}
}
