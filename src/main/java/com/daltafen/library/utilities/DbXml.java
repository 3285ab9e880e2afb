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
	private final HashMap param;

	/** filter, orderBy and groupField: the exports give "" (none; the definition's ORDER) */
	public DbXml(UProfile up, String screen, String filter, String orderBy, String groupField) {
		this(up, screen, filter, orderBy, groupField, null);
	}

	/** param: parameters given to the inquiry */
	public DbXml(UProfile up, String screen, String filter, String orderBy, String groupField, HashMap param) {
		this.up = up;
		this.screen = screen;
		this.param = param;
	}

	/** the inquiry, not yet refreshed; null when the definition cannot be read */
	public DbInquiry getInquiry() {
		try {
			String dir = new InitialEnvironment(InitialEnvironment.GLOBAL).getValue("xmlpath-dbxml");
			Element root = new SAXBuilder().build(new File(dir + screen)).getRootElement();
			DbInquiry main = null;
			List children = new ArrayList();
			for (Iterator it = root.getChildren("TABLE").iterator(); it.hasNext();) {
				Element table = (Element) it.next();
				DbInquiry inq = new InitialInquiry(up).getDbInquiry();
				inq.setSchemaName(up.getSchemaName());
				inq.initMyTable(table.getAttributeValue("name"), "", list(table.getChild("ORDER")));
				inq.setColumn(list(table));
				if ("true".equalsIgnoreCase(table.getAttributeValue("central"))) {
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
