package com.daltafen.library.database;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.UProfile;

/**
 * A raw SQL statement on one database: initConnection(up) runs the query and reads every row,
 * next() moves to the following row, getString(column) reads it (null for SQL NULL);
 * excuteUpdate(up) runs the SQL as an update. Nothing stays open, so setFetchAll and
 * closeConnection have nothing to change.
 */
public class DataSet {

	private String sql;
	private String dbName;
	private String tableName;
	private String dbType;
	private UProfile up;

	private Iterator<Map<String, String>> rows;
	private Map<String, String> row;

	public DataSet() {
	}

	public DataSet(String sql, String dbName, String tableName) {
		setInfo(sql, dbName, tableName);
	}

	public void setInfo(String sql, String dbName, String tableName) {
		this.sql = sql;
		this.dbName = dbName;
		this.tableName = tableName;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	public void setDbName(String dbName) {
		this.dbName = dbName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public void setDbType(String dbType) {
		this.dbType = dbType;
	}

	public void setUPofile(UProfile up) {
		this.up = up;
	}

	/** Rows are always read whole (see the class comment). */
	public void setFetchAll(boolean fetchAll) {
	}

	/** Runs the query on the database (or the profile's) and reads its rows. */
	public void initConnection(UProfile up) {
		if (up != null) {
			this.up = up;
		}
		List<Map<String, String>> all = new ArrayList<>();
		try (Connection c = StaticProperties.myConnection.getConnection(dbName, this.up);
				Statement st = c.createStatement();
				ResultSet rs = st.executeQuery(sql)) {
			ResultSetMetaData md = rs.getMetaData();
			while (rs.next()) {
				Map<String, String> r = new HashMap<>();
				for (int i = 1; i <= md.getColumnCount(); i++) {
					r.putIfAbsent(md.getColumnLabel(i).toLowerCase(), rs.getString(i));
				}
				all.add(r);
			}
		} catch (SQLException e) {
			MyLog.error("DataSet " + tableName + " [" + dbType + "]: " + sql, e);
			rows = null;
			row = null;
			throw new IllegalStateException("DataSet " + tableName + " query failed", e);
		}
		rows = all.iterator();
		row = null;
	}

	/** Moves to the next row; false when there is none. */
	public boolean next() {
		row = rows != null && rows.hasNext() ? rows.next() : null;
		return row != null;
	}

	/** The column (by name, any case) of the current row; null for SQL NULL or no such column. */
	public String getString(String column) {
		return row == null || column == null ? null : row.get(column.toLowerCase());
	}

	/** Runs the SQL as an update; true when it changed at least one row. */
	public boolean excuteUpdate(UProfile up) {
		if (up != null) {
			this.up = up;
		}
		try (Connection c = StaticProperties.myConnection.getConnection(dbName, this.up);
				Statement st = c.createStatement()) {
			return st.executeUpdate(sql) > 0;
		} catch (SQLException e) {
			MyLog.error("DataSet " + tableName + " [" + dbType + "]: " + sql, e);
			return false;
		}
	}

	/** Nothing stays open (see the class comment). */
	public void closeConnection() {
	}
}
