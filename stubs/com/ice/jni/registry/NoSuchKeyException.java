// Stands in for com.ice.jni.registry.NoSuchKeyException: the key to open is not there.
package com.ice.jni.registry;

public class NoSuchKeyException extends RegistryException {
	public NoSuchKeyException(String message) {
		super(message);
	}
}
