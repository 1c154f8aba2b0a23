// Stand-in for the DVT Control Engine's ClassFinder (the Analysis Framework cannot be had).
package com.ti.dvt.control.engine.core;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Finds the classes of a package in a jar.
 */
public class ClassFinder {
	/**
	 * @return the classes of the package in the jar that extend base (none when the jar is missing)
	 */
	public static ArrayList<Class<?>> findSubclasses(URL jar, String packageName, Class<?> base) {
		ArrayList<Class<?>> found = new ArrayList<Class<?>>();
		String prefix = packageName.replace('.', '/') + "/";
		try {
			File file = new File(jar.toURI());
			if (!file.isFile()) {
				return found;
			}
			URLClassLoader loader = new URLClassLoader(new URL[] { jar }, ClassFinder.class.getClassLoader());
			try (JarFile jarFile = new JarFile(file)) {
				for (Enumeration<JarEntry> e = jarFile.entries(); e.hasMoreElements();) {
					String name = e.nextElement().getName();
					if (name.startsWith(prefix) && name.endsWith(".class") && name.indexOf('/', prefix.length()) < 0) {
						try {
							Class<?> c = loader.loadClass(name.substring(0, name.length() - 6).replace('/', '.'));
							if (base.isAssignableFrom(c) && c != base) {
								found.add(c);
							}
						} catch (ClassNotFoundException | LinkageError ex) {
						}
					}
				}
			}
		} catch (IOException | URISyntaxException | IllegalArgumentException e) {
		}
		return found;
	}
}
