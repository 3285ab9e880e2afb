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
 * A raw SQL statement on one database: initConnection(up) runs the query, next() moves to the
 * following row, getString(column) reads it (null for SQL NULL); excuteUpdate(up) runs the SQL as
 * an update. With fetchAll (the default) every row is read at once and the connection is
 * closed; with setFetchAll(false) rows are read one by one until closeConnection().
 */
public class DataSet {

	private String sql;
	private String dbName;
	private String tableName;
	private String dbType;
	private UProfile up;
	private boolean fetchAll = true;

	private Connection connection;
	private Statement statement;
	private ResultSet resultSet;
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

	public void setFetchAll(boolean fetchAll) {
		this.fetchAll = fetchAll;
	}

	/** Opens a connection of the database (or the profile's) and runs the query. */
	public void initConnection(UProfile up) {
		closeConnection();
		if (up != null) {
			this.up = up;
		}
		try {
			open();
			resultSet = statement.executeQuery(sql);
			if (fetchAll) {
				List<Map<String, String>> all = new ArrayList<>();
				while (resultSet.next()) {
					all.add(readRow());
				}
				closeConnection();
				rows = all.iterator();
			}
		} catch (SQLException e) {
			MyLog.error("DataSet " + tableName + " [" + dbType + "]: " + sql, e);
			closeConnection();
		}
	}

	/** Moves to the next row; false when there is none. */
	public boolean next() {
		row = null;
		try {
			if (rows != null && rows.hasNext()) {
				row = rows.next();
			} else if (resultSet != null && resultSet.next()) {
				row = readRow();
			}
		} catch (SQLException e) {
			MyLog.error("DataSet " + tableName + ": " + sql, e);
		}
		return row != null;
	}

	/** The column (by name, any case) of the current row; null for SQL NULL or no such column. */
	public String getString(String column) {
		return row == null || column == null ? null : row.get(column.toLowerCase());
	}

	/** Runs the SQL as an update; true when it changed at least one row. */
	public boolean excuteUpdate(UProfile up) {
		closeConnection();
		if (up != null) {
			this.up = up;
		}
		try {
			open();
			return statement.executeUpdate(sql) > 0;
		} catch (SQLException e) {
			MyLog.error("DataSet " + tableName + " [" + dbType + "]: " + sql, e);
			return false;
		} finally {
			closeConnection();
		}
	}

	/** Closes the statement and the connection (the rows already read stay readable). */
	public void closeConnection() {
		try {
			if (resultSet != null) {
				resultSet.close();
			}
			if (statement != null) {
				statement.close();
			}
			if (connection != null) {
				connection.close();
			}
		} catch (SQLException e) {
			MyLog.error("DataSet " + tableName, e);
		}
		resultSet = null;
		statement = null;
		connection = null;
	}

	private void open() throws SQLException {
		rows = null;
		row = null;
		connection = StaticProperties.myConnection.getConnection(dbName, up);
		statement = connection.createStatement();
	}

	private Map<String, String> readRow() throws SQLException {
		ResultSetMetaData md = resultSet.getMetaData();
		Map<String, String> r = new HashMap<>();
		for (int i = 1; i <= md.getColumnCount(); i++) {
			String label = md.getColumnLabel(i).toLowerCase();
			if (!r.containsKey(label)) {
				r.put(label, resultSet.getString(i));
			}
		}
		return r;
	}
}
