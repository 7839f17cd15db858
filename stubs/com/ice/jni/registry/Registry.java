// Stands in for com.ice.jni.registry.Registry, the Java access to the Windows registry (a
// native library over the Windows API). The keys come from the data file registry.txt
// beside this class on the classpath: one key a line, "path=default value" or "path"
// for a key without a default value, the path written from the root with backslashes.
package com.ice.jni.registry;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class Registry {
	public static final RegistryKey HKEY_CLASSES_ROOT = new RegistryKey("HKEY_CLASSES_ROOT");

	static {
		InputStream in = Registry.class.getResourceAsStream("registry.txt");
		if (in == null) {
			System.out.println("Registry: registry.txt is not on the classpath, the registry is empty");
		} else {
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
				String line;
				while ((line = reader.readLine()) != null) {
					line = line.trim();
					if (line.length() == 0 || line.startsWith("#"))
						continue;
					int eq = line.indexOf('=');
					String path = eq < 0 ? line : line.substring(0, eq);
					String[] names = path.split("\\\\");
					if (!names[0].equals(HKEY_CLASSES_ROOT.getName()))
						continue;
					RegistryKey key = HKEY_CLASSES_ROOT;
					for (int i = 1; i < names.length; i++)
						key = key.child(names[i]);
					if (eq >= 0)
						key.defaultValue = line.substring(eq + 1);
				}
				reader.close();
			} catch (IOException e) {
				System.out.println("Registry: cannot read registry.txt: " + e);
			}
		}
	}
}
