package com.daltafen.library.cscexport;

import com.daltafen.library.utilities.MyLog;

import java.io.File;
import java.util.Iterator;
import java.util.Vector;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * The layout of an export file (&lt;export-dir&gt;REPORT/EXPORT/XML/&lt;screen&gt;), for example
 *
 * <pre>
 * &lt;EXPORT filetype="txt" requiryfound="false" delimiter=","&gt;
 *   &lt;FIELD&gt;employeeid&lt;/FIELD&gt;
 *   &lt;FIELD&gt;swipedate&lt;/FIELD&gt;
 * &lt;/EXPORT&gt;
 * </pre>
 *
 * One line a row: the FIELD columns of the inquiry joined by the delimiter (default tab).
 */
public class ExportXml {
	private String fileType = "txt";
	private String requiryFound;
	private String delimiter = "\t";
	private final Vector fields = new Vector();

	public ExportXml(String fileName) {
		try {
			Element root = new SAXBuilder().build(new File(fileName)).getRootElement();
			if (root.getAttributeValue("filetype") != null) {
				fileType = root.getAttributeValue("filetype");
			}
			requiryFound = root.getAttributeValue("requiryfound");
			if (root.getAttributeValue("delimiter") != null) {
				delimiter = root.getAttributeValue("delimiter");
			}
			for (Iterator it = root.getChildren("FIELD").iterator(); it.hasNext();) {
				fields.add(((Element) it.next()).getTextTrim());
			}
		} catch (Exception e) {
			MyLog.error(this, e);
			throw new RuntimeException("Cannot read export layout " + fileName, e);
		}
	}

	public String getFileType() {
		return fileType;
	}

	/** "true" when only rows with their required child rows are exported */
	public String getRequiryFound() {
		return requiryFound;
	}

	public String getDelimiter() {
		return delimiter;
	}

	/** the column names, in file order */
	public Vector getFields() {
		return fields;
	}
}
