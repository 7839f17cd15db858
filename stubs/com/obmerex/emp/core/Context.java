/*
 * Stands in for an outside business framework (the EMP platform the workflow engine calls through
 * EMPIF), which can't be had. Only the members the engine calls, plus what a caller needs to set
 * them up, doing the plain work those calls expect.
 */
package com.obmerex.emp.core;

import com.obmerex.emp.data.KeyedCollection;

import java.util.HashMap;
import java.util.Map;

/**
 * A data context: its own data element (a KeyedCollection), the services registered on it, and
 * an optional parent that name lookups fall back to.
 */
public class Context implements Cloneable {
	private KeyedCollection dataElement = new KeyedCollection();

	private Context parent;

	private Map<String, Object> services = new HashMap<String, Object>();

	public Context() {
	}

	public KeyedCollection getDataElement() {
		return dataElement;
	}

	public void setDataElement(KeyedCollection dataElement) {
		this.dataElement = dataElement;
	}

	/** A named element of this context or, when missing, of its parents. */
	public Object getDataElement(String name) throws EMPException {
		if (dataElement != null && dataElement.containsKey(name)) {
			return dataElement.getDataElement(name);
		}
		if (parent != null) {
			return parent.getDataElement(name);
		}
		throw new EMPException("Data element [" + name + "] not found in the context");
	}

	public Object getDataValue(String name) throws EMPException {
		return getDataElement(name);
	}

	/** Sets an existing field here or in a parent; throws when no context has it. */
	public void setDataValue(String name, Object value) throws EMPException {
		if (dataElement != null && dataElement.containsKey(name)) {
			dataElement.setDataValue(name, value);
		} else if (parent != null) {
			parent.setDataValue(name, value);
		} else {
			throw new EMPException("Data field [" + name + "] not found in the context");
		}
	}

	public void addDataField(String name, Object value) {
		dataElement.addDataField(name, value);
	}

	public Context getParent() {
		return parent;
	}

	public void chainedTo(Context parent) {
		this.parent = parent;
	}

	/** A service registered here or, when missing, on a parent; null when none has it. */
	public Object getService(String name) {
		if (services.containsKey(name)) {
			return services.get(name);
		}
		return parent == null ? null : parent.getService(name);
	}

	public void addService(String name, Object service) {
		services.put(name, service);
	}

	/** A copy sharing the data element, parent and services. */
	public Object clone() {
		Context ctx = new Context();
		ctx.dataElement = dataElement;
		ctx.parent = parent;
		ctx.services = services;
		return ctx;
	}

	/** Lets go of the data, parent and services. */
	public void terminate() {
		dataElement = null;
		parent = null;
		services = new HashMap<String, Object>();
	}
}
