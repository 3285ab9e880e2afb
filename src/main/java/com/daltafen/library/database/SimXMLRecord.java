package com.daltafen.library.database;

import com.daltafen.library.session.InitialEnvironment;
import com.daltafen.library.session.RecordCmp;
import com.daltafen.library.utilities.ReadXml;

import java.io.File;
import java.util.Iterator;

import org.jdom.Element;

/**
 * A record of a table with extra fields named "table$column" (values taken from child records
 * for display). The layout file &lt;fileXml&gt;.xml in the GLOBAL xmlpath-dbxml folder lists
 * them as FIELD elements (attribute name or the text; type, description); they are declared when
 * the record is set up. A "table$column" field the file does not list is
 * declared when first asked for.
 */
public class SimXMLRecord extends RecordCmp {

	/** The layout file's name, without ".xml" (subclasses set it in their constructor). */
	protected String fileXml;

	public SimXMLRecord(String tableName, String description) {
		super(tableName, description);
	}

	/** Declares the fields of the layout file. */
	public void setProperties() {
		super.setProperties();
		if (fileXml == null || fileXml.length() == 0) {
			return;
		}
		String dir = new InitialEnvironment(InitialEnvironment.GLOBAL).getValue("xmlpath-dbxml");
		File file = new File(dir, fileXml.toLowerCase().endsWith(".xml") ? fileXml : fileXml + ".xml");
		if (!file.isFile()) {
			return;
		}
		Element root = new ReadXml(file.getPath()).getRootElement();
		if (root != null) {
			declare(root);
		}
	}

	private void declare(Element e) {
		if (e.getName().equalsIgnoreCase("FIELD")) {
			String name = e.getAttributeValue("name") != null ? e.getAttributeValue("name") : e.getTextTrim();
			if (name.length() > 0) {
				FieldManager f = initField(attr(e, "type", "String"), name, 0, 0, attr(e, "description", name));
				f.setWorking(true);
			}
		}
		for (Iterator it = e.getChildren().iterator(); it.hasNext();) {
			declare((Element) it.next());
		}
	}

	private static String attr(Element e, String name, String otherwise) {
		String v = e.getAttributeValue(name);
		return v == null || v.length() == 0 ? otherwise : v;
	}

	/** A field; a "table$column" name the layout did not list is declared now. */
	public FieldManager getField(String name) {
		FieldManager f = super.getField(name);
		if (f == null && name != null && name.indexOf('$') > 0) {
			f = initField("String", name, 0, 0, name);
			f.setWorking(true);
		}
		return f;
	}
}
