package com.daltafen.library.session;

import com.daltafen.library.utilities.MyLog;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * The classes of a package found on the class path (a classes folder or a jar, as in
 * target/classes or WEB-INF/classes), by simple name in lower case. Built once per package.
 */
final class ClassIndex {

	private static final Map<String, Map<String, String>> INDEX = new ConcurrentHashMap<String, Map<String, String>>();

	private ClassIndex() {
	}

	/** The class of the package whose simple name is name in any case, or null. */
	static Class<?> find(String pkg, String name) {
		if (name == null) {
			return null;
		}
		String fqn = classes(pkg).get(name.trim().toLowerCase());
		if (fqn == null) {
			return null;
		}
		try {
			return Class.forName(fqn, true, loader());
		} catch (ClassNotFoundException | LinkageError e) {
			MyLog.error("ClassIndex", fqn + ": " + e);
			return null;
		}
	}

	private static ClassLoader loader() {
		ClassLoader l = Thread.currentThread().getContextClassLoader();
		return l != null ? l : ClassIndex.class.getClassLoader();
	}

	private static Map<String, String> classes(String pkg) {
		Map<String, String> m = INDEX.get(pkg);
		if (m == null) {
			m = scan(pkg);
			INDEX.put(pkg, m);
		}
		return m;
	}

	private static Map<String, String> scan(String pkg) {
		Map<String, String> m = new HashMap<String, String>();
		String path = pkg.replace('.', '/');
		try {
			Enumeration<URL> urls = loader().getResources(path);
			while (urls.hasMoreElements()) {
				URL url = urls.nextElement();
				if ("file".equals(url.getProtocol())) {
					File[] files = new File(URLDecoder.decode(url.getPath(), "UTF-8")).listFiles();
					if (files != null) {
						for (File f : files) {
							add(m, pkg, f.getName());
						}
					}
				} else if ("jar".equals(url.getProtocol())) {
					JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile();
					for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements();) {
						String n = e.nextElement().getName();
						if (n.startsWith(path + "/") && n.indexOf('/', path.length() + 1) < 0) {
							add(m, pkg, n.substring(path.length() + 1));
						}
					}
				}
			}
		} catch (IOException e) {
			MyLog.error("ClassIndex", e);
		}
		return m;
	}

	private static void add(Map<String, String> m, String pkg, String file) {
		if (file.endsWith(".class") && file.indexOf('$') < 0) {
			String simple = file.substring(0, file.length() - ".class".length());
			m.put(simple.toLowerCase(), pkg + "." + simple);
		}
	}
}
