// Stands in for com.ice.jni.registry.RegistryKey, an open key of the Windows registry. The
// keys are those that Registry read from its data file.
package com.ice.jni.registry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

public class RegistryKey {
	private String name;
	private List<RegistryKey> subkeys = new ArrayList<RegistryKey>();
	String defaultValue;

	RegistryKey(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/** the subkey of that name, made when missing */
	RegistryKey child(String subkeyName) {
		for (int i = 0; i < subkeys.size(); i++) {
			RegistryKey key = subkeys.get(i);
			if (key.name.equalsIgnoreCase(subkeyName))
				return key;
		}
		RegistryKey key = new RegistryKey(subkeyName);
		subkeys.add(key);
		return key;
	}

	/** subkeyName may be a path of several keys, separated by backslashes */
	public RegistryKey openSubKey(String subkeyName) throws NoSuchKeyException, RegistryException {
		RegistryKey key = this;
		String[] names = subkeyName.split("\\\\");
		for (int n = 0; n < names.length; n++) {
			RegistryKey found = null;
			for (int i = 0; i < key.subkeys.size() && found == null; i++) {
				RegistryKey sub = key.subkeys.get(i);
				if (sub.name.equalsIgnoreCase(names[n]))
					found = sub;
			}
			if (found == null)
				throw new NoSuchKeyException("no key " + name + "\\" + subkeyName);
			key = found;
		}
		return key;
	}

	/** the names of the subkeys, as Strings */
	public Enumeration<String> keyElements() throws RegistryException {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < subkeys.size(); i++)
			names.add(subkeys.get(i).name);
		return Collections.enumeration(names);
	}

	public int getNumberSubkeys() throws RegistryException {
		return subkeys.size();
	}

	public String regEnumKey(int index) throws RegistryException {
		if (index < 0 || index >= subkeys.size())
			throw new RegistryException("no subkey " + index + " in " + name);
		return subkeys.get(index).name;
	}

	public boolean hasDefaultValue() throws RegistryException {
		return defaultValue != null;
	}

	public String getDefaultValue() throws RegistryException {
		if (defaultValue == null)
			throw new RegistryException("key " + name + " has no default value");
		return defaultValue;
	}

	/** the keys are held in memory, so closing releases no handle */
	public void closeKey() throws RegistryException {
	}
}
