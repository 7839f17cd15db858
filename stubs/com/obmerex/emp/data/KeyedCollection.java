/*
 * Stands in for an outside business framework (the EMP platform the workflow engine calls through
 * EMPIF), which can't be had. Only the members the engine calls, plus what a caller needs to set
 * them up, doing the plain work those calls expect.
 */
package com.obmerex.emp.data;

import com.obmerex.emp.core.EMPException;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A named collection of data elements kept by name: plain fields (any value) and nested
 * KeyedCollections (kept under their id).
 */
public class KeyedCollection {
	private String id;

	private Map<String, Object> elements = new LinkedHashMap<String, Object>();

	public KeyedCollection() {
	}

	public KeyedCollection(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public int size() {
		return elements.size();
	}

	/** Names of the elements, in the order they were added. */
	public Set<String> keySet() {
		return elements.keySet();
	}

	public boolean containsKey(String name) {
		return elements.containsKey(name);
	}

	public Object getDataElement(String name) throws EMPException {
		if (!elements.containsKey(name)) {
			throw new EMPException("Data element [" + name + "] not found in [" + id + "]");
		}
		return elements.get(name);
	}

	public Object getDataValue(String name) throws EMPException {
		return getDataElement(name);
	}

	/** Sets an existing field; throws when there is no field of that name. */
	public void setDataValue(String name, Object value) throws EMPException {
		if (!elements.containsKey(name)) {
			throw new EMPException("Data field [" + name + "] not found in [" + id + "]");
		}
		elements.put(name, value);
	}

	public void addDataField(String name, Object value) {
		elements.put(name, value);
	}

	public void addDataElement(KeyedCollection kColl) {
		elements.put(kColl.getId(), kColl);
	}
}
