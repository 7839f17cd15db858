// Stands in for com.ice.jni.registry.RegistryException, a failed registry access.
package com.ice.jni.registry;

public class RegistryException extends Exception {
	public RegistryException(String message) {
		super(message);
	}
}
