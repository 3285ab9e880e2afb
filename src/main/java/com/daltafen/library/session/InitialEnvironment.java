package com.daltafen.library.session;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The program's settings, read from one XML file: environment.xml on the classpath, or the file
 * named by the system property {@value #PROPERTY}. The file holds one
 * <code>&lt;database name="..."&gt;</code> section per database name plus the section "GLOBAL";
 * each child element gives keys "element-attribute", e.g.
 * <code>&lt;datasource url="..."/&gt;</code> gives "datasource-url". Look-ups ignore case; a key
 * missing from the named section is looked up in GLOBAL, and a missing key gives "".
 */
public class InitialEnvironment {

	/** System property naming the settings file (overrides the classpath's environment.xml). */
	public static final String PROPERTY = "daltafen.environment";
	public static final String GLOBAL = "GLOBAL";

	/** Parsed files: source (path + modification time) -> section (lower case) -> key -> value. */
	private static final Map<String, Map<String, Map<String, String>>> CACHE = new ConcurrentHashMap<>();

	private String dbName;

	public InitialEnvironment() {
	}

	/** Settings of one database name, or "GLOBAL". */
	public InitialEnvironment(String dbName) {
		this.dbName = dbName;
	}

	public void setDbName(String dbName) {
		this.dbName = dbName;
	}

	/**
	 * The value of "element-attribute" in this database's section, else in GLOBAL, else "".
	 * Folders ("...-dir" values ending with a separator, as the callers join names to them) are
	 * created when they do not exist yet; the export folder with its REPORT/ sub-folder, where
	 * ExportDataToIAAS2_TKS writes its JSON copy.
	 */
	public String getValue(String key) {
		if (key == null) {
			return "";
		}
		Map<String, Map<String, String>> all = load();
		String k = key.trim().toLowerCase();
		String value = null;
		if (dbName != null) {
			Map<String, String> section = all.get(dbName.trim().toLowerCase());
			value = section == null ? null : section.get(k);
		}
		if (value == null) {
			Map<String, String> global = all.get(GLOBAL.toLowerCase());
			value = global == null ? null : global.get(k);
		}
		if (value == null) {
			return "";
		}
		if (k.endsWith("-dir") && (value.endsWith("/") || value.endsWith("\\"))) {
			File dir = new File(k.equals("export-dir") ? value + "REPORT/" : value);
			if (!dir.exists()) {
				dir.mkdirs();
			}
		}
		return value;
	}

	private static Map<String, Map<String, String>> load() {
		try {
			String path = System.getProperty(PROPERTY);
			URL url;
			String id;
			if (path != null && path.trim().length() > 0) {
				File f = new File(path.trim());
				url = f.toURI().toURL();
				id = f.getAbsolutePath() + "@" + f.lastModified();
			} else {
				url = InitialEnvironment.class.getResource("/environment.xml");
				if (url == null) {
					throw new IllegalStateException("environment.xml is not on the classpath");
				}
				id = url.toString();
			}
			Map<String, Map<String, String>> m = CACHE.get(id);
			if (m == null) {
				m = parse(url);
				CACHE.put(id, m);
			}
			return m;
		} catch (IllegalStateException e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalStateException("cannot read the settings: " + e, e);
		}
	}

	private static Map<String, Map<String, String>> parse(URL url) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		f.setExpandEntityReferences(false);
		Document doc;
		try (InputStream in = url.openStream()) {
			doc = f.newDocumentBuilder().parse(in);
		}
		Map<String, Map<String, String>> all = new HashMap<>();
		NodeList dbs = doc.getDocumentElement().getElementsByTagName("database");
		for (int i = 0; i < dbs.getLength(); i++) {
			Element db = (Element) dbs.item(i);
			Map<String, String> section = new HashMap<>();
			NodeList children = db.getChildNodes();
			for (int j = 0; j < children.getLength(); j++) {
				Node n = children.item(j);
				if (n.getNodeType() != Node.ELEMENT_NODE) {
					continue;
				}
				NamedNodeMap attrs = n.getAttributes();
				for (int a = 0; a < attrs.getLength(); a++) {
					Node attr = attrs.item(a);
					section.put((n.getNodeName() + "-" + attr.getNodeName()).toLowerCase(), attr.getNodeValue());
				}
			}
			all.put(db.getAttribute("name").trim().toLowerCase(), section);
		}
		return all;
	}
}
