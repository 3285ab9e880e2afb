package com.daltafen.library.session;

import com.daltafen.library.database.FieldManager;
import com.daltafen.library.database.StaticProperties;
import com.daltafen.library.utilities.UProfile;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The layout of one table or view as the database's metadata gives it: the columns (lower case,
 * in table order) with their SQL types, and the PRIMARY KEY columns (in key order). Layouts are
 * read once per database, schema and table name and then kept. Also converts values between the
 * text the records keep and the SQL types.
 */
public final class TableInfo {

	/** Layouts found so far; a table that does not exist is kept as NONE. */
	private static final Map<String, TableInfo> CACHE = new ConcurrentHashMap<String, TableInfo>();
	private static final TableInfo NONE = new TableInfo("", "");

	/** The table name in lower case, as the schema script creates the tables. */
	final String name;
	/** The schema the table is read in ("" = the connection's default). */
	final String schema;
	/** Column (lower case) -> java.sql.Types code, in table order. */
	final LinkedHashMap<String, Integer> columns = new LinkedHashMap<String, Integer>();
	/** Key columns (lower case) in key order. */
	final List<String> keys = new ArrayList<String>();
	/** Columns the database numbers itself. */
	final Set<String> autoIncrement = new HashSet<String>();
	/** Columns with a default value of their own. */
	final Set<String> withDefault = new HashSet<String>();
	/** Whether it is a view (read only: writes go to the bean's own table). */
	boolean view;

	private TableInfo(String name, String schema) {
		this.name = name;
		this.schema = schema;
	}

	/**
	 * The layout of a table of the profile's database in a schema ("" = the connection's), or
	 * null when the table does not exist there.
	 */
	static TableInfo get(UProfile up, String schema, String table) {
		if (up == null || table == null || table.trim().length() == 0) {
			return null;
		}
		String key = (up.getDbName() + "|" + schema + "|" + table.trim()).toLowerCase();
		TableInfo info = CACHE.get(key);
		if (info == null) {
			Connection c = null;
			try {
				c = StaticProperties.myConnection.getConnection(up.getDbName(), up);
				info = read(c.getMetaData(), schema, table.trim());
			} catch (SQLException e) {
				throw new IllegalStateException("cannot read the layout of table " + table + ": " + e.getMessage(), e);
			} finally {
				close(c);
			}
			CACHE.put(key, info);
		}
		return info == NONE ? null : info;
	}

	private static TableInfo read(DatabaseMetaData md, String schema, String table) throws SQLException {
		String s = schema == null || schema.length() == 0 ? null : schema;
		TableInfo info = new TableInfo(table.toLowerCase(), s == null ? "" : s);
		String found = null;
		try (ResultSet rs = md.getColumns(null, s, info.name, null)) {
			while (rs.next()) {
				// Without a schema only the first schema holding the name counts.
				String in = rs.getString("TABLE_SCHEM");
				if (found == null) {
					found = in;
				} else if (!found.equals(in)) {
					continue;
				}
				String col = rs.getString("COLUMN_NAME").toLowerCase();
				info.columns.put(col, rs.getInt("DATA_TYPE"));
				if ("YES".equalsIgnoreCase(rs.getString("IS_AUTOINCREMENT"))) {
					info.autoIncrement.add(col);
				} else if (rs.getString("COLUMN_DEF") != null) {
					info.withDefault.add(col);
				}
			}
		}
		if (info.columns.isEmpty()) {
			return NONE;
		}
		TreeMap<Integer, String> pk = new TreeMap<Integer, String>();
		try (ResultSet k = md.getPrimaryKeys(null, found, info.name)) {
			while (k.next()) {
				pk.put(k.getInt("KEY_SEQ"), k.getString("COLUMN_NAME").toLowerCase());
			}
		}
		info.keys.addAll(pk.values());
		try (ResultSet t = md.getTables(null, found, info.name, null)) {
			info.view = t.next() && String.valueOf(t.getString("TABLE_TYPE")).toUpperCase().contains("VIEW");
		}
		return info;
	}

	/** schema.table, or the table alone when no schema is set. */
	String qualifiedName() {
		return schema.length() == 0 ? name : schema + "." + name;
	}

	boolean hasColumn(String column) {
		return column != null && columns.containsKey(column.toLowerCase());
	}

	static boolean isNumberType(int t) {
		switch (t) {
		case Types.TINYINT:
		case Types.SMALLINT:
		case Types.INTEGER:
		case Types.BIGINT:
		case Types.REAL:
		case Types.FLOAT:
		case Types.DOUBLE:
		case Types.DECIMAL:
		case Types.NUMERIC:
			return true;
		default:
			return false;
		}
	}

	static boolean isTextType(int t) {
		switch (t) {
		case Types.CHAR:
		case Types.VARCHAR:
		case Types.LONGVARCHAR:
		case Types.NCHAR:
		case Types.NVARCHAR:
		case Types.LONGNVARCHAR:
		case Types.CLOB:
		case Types.NCLOB:
			return true;
		default:
			return false;
		}
	}

	private static boolean isBinary(int t) {
		return t == Types.BINARY || t == Types.VARBINARY || t == Types.LONGVARBINARY || t == Types.BLOB;
	}

	/**
	 * The value a new row gets for a column that was not set: "" for text, "0" for numbers, null
	 * (SQL NULL) for the other types.
	 */
	String emptyValue(String column) {
		int t = columns.get(column);
		return isTextType(t) ? "" : isNumberType(t) ? "0" : null;
	}

	/**
	 * Binds a text value to a parameter of a column's type. For a number column a blank value
	 * counts as 0 (as SQL Server converts ''); a binary column takes the text's UTF-8 bytes.
	 */
	static void bind(PreparedStatement ps, int index, String value, int sqlType) throws SQLException {
		if (value == null) {
			ps.setNull(index, sqlType);
		} else if (isNumberType(sqlType)) {
			String v = value.trim().replace(",", "");
			if (v.length() == 0) {
				v = "0";
			}
			try {
				ps.setBigDecimal(index, new BigDecimal(v));
			} catch (NumberFormatException e) {
				ps.setString(index, value);
			}
		} else if (isBinary(sqlType)) {
			ps.setBytes(index, value.getBytes(StandardCharsets.UTF_8));
		} else if (!isTextType(sqlType) && value.trim().length() == 0) {
			ps.setNull(index, sqlType);
		} else {
			ps.setString(index, isTextType(sqlType) ? isoDate(value) : value);
		}
	}

	/**
	 * A date written day first ("10-01-2024", as CscCalendar.getDDMMYYYY gives it; the original
	 * date columns took it as a date) in the form the schema keeps dates: "2024-01-10".
	 */
	static String isoDate(String value) {
		if (value.length() == 10 && value.matches("\\d\\d-\\d\\d-\\d{4}")) {
			return value.substring(6) + "-" + value.substring(3, 5) + "-" + value.substring(0, 2);
		}
		return value;
	}

	/**
	 * A column of the current row as text: numbers in plain form without trailing zeros of a
	 * floating type ("8.3", "1"), dates and times as the driver writes them, binary data as
	 * UTF-8 text; null for SQL NULL.
	 */
	static String read(ResultSet rs, int index) throws SQLException {
		Object o = rs.getObject(index);
		if (o == null) {
			return null;
		}
		if (o instanceof Double || o instanceof Float) {
			return FieldManager.numberText(o.toString());
		}
		if (o instanceof BigDecimal) {
			return ((BigDecimal) o).toPlainString();
		}
		if (o instanceof byte[]) {
			return new String((byte[]) o, StandardCharsets.UTF_8);
		}
		if (o instanceof Timestamp || o instanceof java.sql.Date || o instanceof java.sql.Time) {
			return rs.getString(index);
		}
		if (o instanceof java.sql.Blob) {
			java.sql.Blob b = (java.sql.Blob) o;
			return new String(b.getBytes(1, (int) b.length()), StandardCharsets.UTF_8);
		}
		if (o instanceof java.sql.Clob) {
			java.sql.Clob c = (java.sql.Clob) o;
			return c.getSubString(1, (int) c.length());
		}
		return rs.getString(index);
	}

	/** Reads every row of a result: column label (lower case) -> text. */
	static List<Map<String, String>> readAll(ResultSet rs) throws SQLException {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		int n = rs.getMetaData().getColumnCount();
		String[] labels = new String[n];
		for (int i = 0; i < n; i++) {
			labels[i] = rs.getMetaData().getColumnLabel(i + 1).toLowerCase();
		}
		while (rs.next()) {
			Map<String, String> row = new HashMap<String, String>();
			for (int i = 0; i < n; i++) {
				if (!row.containsKey(labels[i])) {
					row.put(labels[i], read(rs, i + 1));
				}
			}
			rows.add(row);
		}
		return rows;
	}

	static void close(Connection c) {
		if (c != null) {
			try {
				c.close();
			} catch (SQLException e) {
				// closing only
			}
		}
	}
}
