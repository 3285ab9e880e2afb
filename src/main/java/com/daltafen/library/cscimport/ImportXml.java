package com.daltafen.library.cscimport;

import com.daltafen.library.utilities.MyLog;

import java.io.File;
import java.util.Iterator;
import java.util.Vector;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * The XML layout of an import file, for example
 *
 * <pre>
 * &lt;IMPORT table="ttimetemp" group="defaultsave" type="linelist" process="freespace" delimiter=","&gt;
 *   &lt;CONDITION&gt;fs.getData().substring(0,1)?!=?#&lt;/CONDITION&gt;
 *   &lt;FIELD source='fs.getData().split(",")[0]'&gt;ttimetemp.$employeeid&lt;/FIELD&gt;
 *   &lt;FIELD source='fs.getData().split(",")[1]'&gt;ttimetemp.swipedate&lt;/FIELD&gt;
 * &lt;/IMPORT&gt;
 * </pre>
 *
 * type: linelist (a record a line) or linestrip (records cut from the text); process: freespace
 * (delimiter between records of a strip) or fixspace (records of recordsize characters, each
 * field's blank text deleted from its value). Each FIELD names table.column (table.$column: the
 * value is a swipe card id, stored as the employee id of that card) and gives in source a Java
 * expression over fs, the FileString of the record. CONDITION "expression?==?value" (or !=)
 * keeps only the records whose expression gives (or does not give) value. The root's table and
 * group attributes are read by the processes themselves.
 */
public class ImportXml {
	private final String fileName;
	private String xmlType = "";
	private String procesType = "";
	private String wordDelim = "";
	private int recSize;
	private String condition = "";
	private final Vector dataField = new Vector();
	private final Vector source = new Vector();
	private final Vector blank = new Vector();

	public ImportXml(String fileName) {
		this.fileName = fileName;
	}

	/** reads the file */
	public void process() {
		try {
			Element root = new SAXBuilder().build(new File(fileName)).getRootElement();
			xmlType = root.getAttributeValue("type", "");
			procesType = root.getAttributeValue("process", "");
			wordDelim = root.getAttributeValue("delimiter", "");
			String size = root.getAttributeValue("recordsize", "");
			recSize = size.equals("") ? 0 : Integer.parseInt(size.trim());
			Element con = root.getChild("CONDITION");
			condition = con == null ? "" : con.getTextTrim();
			for (Iterator it = root.getChildren("FIELD").iterator(); it.hasNext();) {
				Element field = (Element) it.next();
				dataField.add(field);
				source.add(field.getAttributeValue("source", ""));
				blank.add(field.getAttributeValue("blank", ""));
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
	}

	public String getXmlType() {
		return xmlType;
	}

	public String getProcesType() {
		return procesType;
	}

	public String getWordDelim() {
		return wordDelim;
	}

	public int getRecSize() {
		return recSize;
	}

	public String getCondition() {
		return condition;
	}

	/** the FIELD elements; their text is table.column */
	public Vector getDataField() {
		return dataField;
	}

	/** the source expression of each field */
	public Vector getSource() {
		return source;
	}

	/** the text deleted from each field's value (fixspace) */
	public Vector getBlank() {
		return blank;
	}
}
