package com.daltafen.library.utilities;

import java.io.File;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/** Loads an XML file with JDOM; a file that cannot be read is logged and has no root element. */
public class ReadXml {

	private Document document;

	public ReadXml() {
	}

	public ReadXml(String path) {
		setDataManager(path);
	}

	/** Loads the XML file at path. */
	public void setDataManager(String path) {
		try {
			document = new SAXBuilder().build(new File(path));
		} catch (Exception e) {
			document = null;
			MyLog.error(this, "Cannot read XML file " + path + ": " + e);
		}
	}

	/** The root element, or null when no file was loaded. */
	public Element getRootElement() {
		return document == null ? null : document.getRootElement();
	}
}
