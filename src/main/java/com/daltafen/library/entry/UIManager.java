package com.daltafen.library.entry;

import com.daltafen.library.database.ChildManager;
import com.daltafen.library.database.FieldManager;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.UProfile;

/**
 * The record a page shows, with the texts the page writes for its fields: the stored value
 * (data label), the field's caption (label) and an input to edit it.
 */
public class UIManager {

	private final UProfile up;
	private final DbRecord record;

	public UIManager(UProfile up, DbRecord record) {
		this.up = up;
		this.record = record;
	}

	public UProfile getUProfile() {
		return up;
	}

	public DbRecord getRecord() {
		return record;
	}

	/** The record's value of the field as stored; "" when there is none. */
	public String getDataLabel(String field) {
		try {
			return text(record.getString(field));
		} catch (Exception e) {
			MyLog.error(this, up, e);
			return "";
		}
	}

	/** The value of the field in the record's child of that name; "" when there is none. */
	public String getDataLabel(String child, String field) {
		try {
			ChildManager c = record.getChild(child);
			return c == null ? "" : text(c.getString(field));
		} catch (Exception e) {
			MyLog.error(this, up, e);
			return "";
		}
	}

	/** The field's caption (its description), else its name. */
	public String getLabel(String field) {
		try {
			FieldManager fm = record.getField(field);
			if (fm != null && fm.getDescription() != null && fm.getDescription().trim().length() > 0) {
				return fm.getDescription();
			}
		} catch (Exception e) {
			MyLog.error(this, up, e);
		}
		return field;
	}

	/** A text input named after the field (lower case) holding its value. */
	public String getInput(String field) {
		return "<INPUT TYPE=\"text\" NAME=\"" + escape(field.toLowerCase()) + "\" VALUE=\"" + escape(getDataLabel(field))
				+ "\" CLASS=\"txt01\">";
	}

	private static String text(String value) {
		return value == null ? "" : value;
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&#39;");
	}
}
