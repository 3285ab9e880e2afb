package com.daltafen.library.session;

import com.daltafen.library.utilities.UProfile;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * StaticProperties.proTable: the properties of the program's tables (database of the GLOBAL
 * setting default-dbname) by table name (any case), read from the database's metadata when first
 * asked for; a name that is no table gives null. Each is a HashMap:
 * <ul>
 * <li>"properties": column (lower case) -> HashMap TYPE (Integer, Double or String), LANG (A; T
 * for a column tX whose English twin eX exists, E for that eX) and REFER_LANG (the twin);</li>
 * <li>"relation": other table (lower case) -> HashMap PARENT (Vector of "table.column" of this
 * table) and CHILD (Vector of "other.column"): the columns joining a row of this table to its
 * row of the other, found as the ORM links children (this table holds every key column of the
 * other, else the other holds this table's key columns; a key "xid" may be a column "x"); no
 * entry when nothing links them.</li>
 * </ul>
 */
public final class TableProperties extends HashMap {

	@Override
	public synchronized Object get(Object name) {
		String table = name == null ? "" : name.toString().trim().toLowerCase();
		if (!super.containsKey(table)) {
			TableInfo info = info(table);
			super.put(table, info == null ? null : properties(table, info));
		}
		return super.get(table);
	}

	private static TableInfo info(String table) {
		String db = new InitialEnvironment(InitialEnvironment.GLOBAL).getValue("default-dbname");
		UProfile up = new UProfile();
		up.set("dbname", db);
		return table.length() == 0 ? null : TableInfo.get(up, new InitialEnvironment(db).getValue("schema-name"), table);
	}

	private static HashMap properties(String table, TableInfo info) {
		HashMap columns = new HashMap();
		for (Map.Entry<String, Integer> c : info.columns.entrySet()) {
			String col = c.getKey();
			HashMap p = new HashMap();
			int t = c.getValue();
			p.put("TYPE", !TableInfo.isNumberType(t) ? "String"
					: t == java.sql.Types.INTEGER || t == java.sql.Types.SMALLINT || t == java.sql.Types.TINYINT
							|| t == java.sql.Types.BIGINT ? "Integer" : "Double");
			String twin = col.length() > 1 && (col.charAt(0) == 't' || col.charAt(0) == 'e')
					? (col.charAt(0) == 't' ? 'e' : 't') + col.substring(1) : null;
			boolean pair = twin != null && info.columns.containsKey(twin);
			p.put("LANG", pair ? String.valueOf(Character.toUpperCase(col.charAt(0))) : "A");
			p.put("REFER_LANG", pair ? twin : "");
			columns.put(col, p);
		}
		HashMap result = new HashMap();
		result.put("properties", columns);
		result.put("relation", new Relation(table, info));
		return result;
	}

	/** The relations of one table with the others, found when first asked for. */
	private static final class Relation extends HashMap {
		private final String table;
		private final TableInfo info;

		Relation(String table, TableInfo info) {
			this.table = table;
			this.info = info;
		}

		@Override
		public synchronized Object get(Object name) {
			String other = name == null ? "" : name.toString().trim().toLowerCase();
			if (!super.containsKey(other)) {
				TableInfo o = info(other);
				Map<String, String> link = o == null ? new LinkedHashMap<String, String>()
						: Relations.link(o.keys, o::hasColumn, info.keys, info::hasColumn);
				HashMap r = null;
				if (!link.isEmpty()) {
					Vector parent = new Vector();
					Vector child = new Vector();
					for (Map.Entry<String, String> e : link.entrySet()) {
						parent.add(table + "." + e.getKey());
						child.add(other + "." + e.getValue());
					}
					r = new HashMap();
					r.put("PARENT", parent);
					r.put("CHILD", child);
				}
				super.put(other, r);
			}
			return super.get(other);
		}
	}
}
