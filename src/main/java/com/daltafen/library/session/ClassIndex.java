package com.daltafen.library.session;

import com.daltafen.library.utilities.MyLog;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The classes of a package found in the classes folders of the class path (target/classes,
 * WEB-INF/classes), by simple name in lower case. Built once per package.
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
				String[] files = "file".equals(url.getProtocol())
						? new File(URLDecoder.decode(url.getPath(), "UTF-8")).list() : null;
				if (files == null) {
					continue;
				}
				for (String file : files) {
					if (file.endsWith(".class") && file.indexOf('$') < 0) {
						String simple = file.substring(0, file.length() - ".class".length());
						m.put(simple.toLowerCase(), pkg + "." + simple);
					}
				}
			}
		} catch (IOException e) {
			MyLog.error("ClassIndex", e);
		}
		return m;
	}
}
