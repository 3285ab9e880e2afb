package com.daltafen.library.utilities;

import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.InitialEnvironment;
import com.daltafen.library.session.InitialInquiry;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * The inquiry of a screen definition &lt;GLOBAL xmlpath-dbxml&gt;&lt;screen&gt;: TABLE elements
 * (attributes name, central="true" for the main one) with FIELD children (column names) and an
 * ORDER of FIELDs; the other tables become children of the main inquiry.
 */
public class DbXml {
	private final UProfile up;
	private final String screen;
	private final String filter;
	private final String orderBy;
	private final String groupField;
	private final HashMap param;

	public DbXml(UProfile up, String screen, String filter, String orderBy, String groupField) {
		this(up, screen, filter, orderBy, groupField, null);
	}

	/**
	 * @param filter     extra filter of the main table, "" for none
	 * @param orderBy    order of the main table, "" for the definition's ORDER
	 * @param groupField field group of the main inquiry, "" for none
	 * @param param      parameters given to the inquiry, may be null
	 */
	public DbXml(UProfile up, String screen, String filter, String orderBy, String groupField, HashMap param) {
		this.up = up;
		this.screen = screen;
		this.filter = filter == null ? "" : filter;
		this.orderBy = orderBy == null ? "" : orderBy;
		this.groupField = groupField == null ? "" : groupField;
		this.param = param;
	}

	/** the inquiry, not yet refreshed; null when the definition cannot be read */
	public DbInquiry getInquiry() {
		try {
			String dir = new InitialEnvironment("GLOBAL").getValue("xmlpath-dbxml");
			Element root = new SAXBuilder().build(new File(dir + screen)).getRootElement();
			DbInquiry main = null;
			List children = new ArrayList();
			for (Iterator it = root.getChildren("TABLE").iterator(); it.hasNext();) {
				Element table = (Element) it.next();
				boolean central = "true".equalsIgnoreCase(table.getAttributeValue("central"));
				String order = central && !orderBy.equals("") ? orderBy : list(table.getChild("ORDER"));
				DbInquiry inq = new InitialInquiry(up).getDbInquiry();
				inq.setSchemaName(up.getSchemaName());
				inq.initMyTable(table.getAttributeValue("name"), central ? filter : "", order);
				inq.setColumn(list(table));
				if (central) {
					main = inq;
				} else {
					children.add(inq);
				}
			}
			for (Iterator it = children.iterator(); it.hasNext();) {
				main.putChild((DbInquiry) it.next());
			}
			if (param != null) {
				main.setParam(param);
			}
			if (!groupField.equals("")) {
				main.setGroupfield(groupField);
			}
			return main;
		} catch (Exception e) {
			MyLog.error(this, up, e);
			return null;
		}
	}

	/* the FIELD texts of an element joined with ", " */
	private static String list(Element e) {
		StringBuilder sb = new StringBuilder();
		if (e != null) {
			for (Iterator it = e.getChildren("FIELD").iterator(); it.hasNext();) {
				sb.append(sb.length() == 0 ? "" : ", ").append(((Element) it.next()).getTextTrim());
			}
		}
		return sb.toString();
	}
}
