package com.daltafen.library.session;

import com.daltafen.library.database.ChildManager;
import com.daltafen.library.database.MyInquiry;
import com.daltafen.library.utilities.MyLog;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.function.Predicate;

/**
 * How a child table's rows belong to a parent row. When the child has every key column of the
 * parent (a key "xid" may also be the child's column "x"), those columns link them (the lines of
 * a document). Otherwise the child's key columns that the parent has (again "xid" as "x") link
 * them (a look-up such as the shift of an employee: mtime0.time0id = memployee.time0).
 */
final class Relations {

	private Relations() {
	}

	/**
	 * The child's column -> the parent's value for the current parent row. changes (child
	 * column -> column used instead, from resetRelation) may be null.
	 */
	static Map<String, String> values(DbRecord parent, ChildManager child, Map<String, String> changes) {
		Map<String, String> result = new LinkedHashMap<String, String>();
		DbRecord template = template(child);
		if (template == null) {
			return result;
		}
		for (Map.Entry<String, String> e : link(parent, template).entrySet()) {
			String childColumn = e.getKey();
			if (changes != null && changes.containsKey(childColumn)) {
				childColumn = changes.get(childColumn);
			}
			result.put(childColumn, value(parent, e.getValue()));
		}
		return result;
	}

	/** The record that describes a child's table. */
	static DbRecord template(ChildManager child) {
		if (child instanceof MyInquiry) {
			return ((MyInquiry) child).getTemplateRecord();
		}
		if (child instanceof MyTable) {
			return ((MyTable) child).getTemplate();
		}
		return child instanceof DbRecord ? (DbRecord) child : null;
	}

	/** child column -> parent column. */
	static Map<String, String> link(DbRecord parent, DbRecord child) {
		return link(keys(parent), c -> has(parent, c), keys(child), c -> has(child, c));
	}

	/**
	 * child column -> parent column, from each table's key columns and whether it has a column
	 * (see the class comment).
	 */
	static Map<String, String> link(List<String> parentKeys, Predicate<String> parentHas, List<String> childKeys,
			Predicate<String> childHas) {
		Map<String, String> rel = new LinkedHashMap<String, String>();
		for (String k : parentKeys) {
			String c = match(childHas, k);
			if (c == null) {
				rel.clear();
				break;
			}
			rel.put(c, k);
		}
		if (!rel.isEmpty()) {
			return rel;
		}
		for (String k : childKeys) {
			String p = match(parentHas, k);
			if (p != null) {
				rel.put(k, p);
			}
		}
		return rel;
	}

	/** The column named name, or name without a trailing "id", that the table has; null when neither. */
	static String match(Predicate<String> has, String name) {
		if (has.test(name)) {
			return name;
		}
		if (name.length() > 2 && name.endsWith("id") && has.test(name.substring(0, name.length() - 2))) {
			return name.substring(0, name.length() - 2);
		}
		return null;
	}

	private static boolean has(DbRecord record, String column) {
		if (record instanceof RecordCmp) {
			return ((RecordCmp) record).isTableColumn(column);
		}
		try {
			return record.getField(column) != null;
		} catch (RemoteException e) {
			return false;
		}
	}

	private static List<String> keys(DbRecord record) {
		List<String> keys = new ArrayList<String>();
		try {
			Vector v = record.getAllKey();
			for (Object o : v) {
				keys.add(o.toString().toLowerCase());
			}
		} catch (RemoteException e) {
			MyLog.error("Relations", e);
		}
		return keys;
	}

	private static String value(DbRecord parent, String column) {
		if (parent instanceof RecordCmp) {
			String v = ((RecordCmp) parent).getStoredValue(column);
			return v == null ? "" : v;
		}
		try {
			return parent.getString(column);
		} catch (RemoteException e) {
			return "";
		}
	}
}
