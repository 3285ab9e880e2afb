package com.daltafen.library.session;

import com.daltafen.library.database.StaticProperties;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.UProfile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The WHERE clause of a statement the ORM writes: conditions on columns take their values as
 * parameters; conditions the code gives as SQL text (filters) are added as they are, each in
 * brackets. Runs the statement on the profile's database and closes what it opened.
 */
public final class SqlWhere {

	private final StringBuilder where = new StringBuilder();
	private final List<String> values = new ArrayList<String>();
	private final List<Integer> types = new ArrayList<Integer>();

	private void and(String condition) {
		if (where.length() > 0) {
			where.append(" and ");
		}
		where.append(condition);
	}

	/** column = value; a null value matches SQL NULL or the empty value ('' or 0). */
	public SqlWhere equal(String column, String value, int sqlType) {
		if (value == null) {
			and("(" + column + " is null or " + column
					+ (TableInfo.isNumberType(sqlType) ? " = 0)" : TableInfo.isTextType(sqlType) ? " = '')" : " is null)"));
		} else {
			and(column + " = ?");
			values.add(value);
			types.add(sqlType);
		}
		return this;
	}

	/** A condition with '?' placeholders and their values (as text of sqlType). */
	public SqlWhere condition(String sql, int sqlType, String... params) {
		and("(" + sql + ")");
		for (String p : params) {
			values.add(p);
			types.add(sqlType);
		}
		return this;
	}

	/** An SQL condition as the code gives it; ignored when blank. */
	public SqlWhere raw(String sql) {
		if (sql != null && sql.trim().length() > 0) {
			and("(" + sql + ")");
		}
		return this;
	}

	public boolean isEmpty() {
		return where.length() == 0;
	}

	/** " where ..." or "". */
	public String clause() {
		return where.length() == 0 ? "" : " where " + where;
	}

	/** Runs "select columns from table [where] [order by]" and reads every row. */
	public List<Map<String, String>> select(UProfile up, String columns, String table, String orderBy)
			throws SQLException {
		String sql = "select " + columns + " from " + table + clause()
				+ (orderBy == null || orderBy.trim().length() == 0 ? "" : " order by " + orderBy);
		return run(up, sql, values, types, null, ps -> {
			try (ResultSet rs = ps.executeQuery()) {
				return TableInfo.readAll(rs);
			}
		});
	}

	/** Runs "delete from table where ..."; the rows deleted. Never runs without a condition. */
	public int delete(UProfile up, String table) throws SQLException {
		if (isEmpty()) {
			return 0;
		}
		return run(up, "delete from " + table + clause(), values, types, null, PreparedStatement::executeUpdate);
	}

	/** Runs "update table set col = ?, ... where ..."; the rows changed. */
	public int update(UProfile up, String table, List<String> columns, List<String> newValues, List<Integer> sqlTypes)
			throws SQLException {
		if (columns.isEmpty() || isEmpty()) {
			return 0;
		}
		StringBuilder sql = new StringBuilder("update ").append(table).append(" set ");
		for (int i = 0; i < columns.size(); i++) {
			sql.append(i == 0 ? "" : ", ").append(columns.get(i)).append(" = ?");
		}
		List<String> all = new ArrayList<String>(newValues);
		all.addAll(values);
		List<Integer> allTypes = new ArrayList<Integer>(sqlTypes);
		allTypes.addAll(types);
		return run(up, sql + clause(), all, allTypes, null, PreparedStatement::executeUpdate);
	}

	/**
	 * Runs "insert into table (columns) values (?, ...)"; returns the values the database gave
	 * the columns it fills itself (column -> text), empty when there are none.
	 */
	static Map<String, String> insert(UProfile up, String table, List<String> columns, List<String> newValues,
			List<Integer> sqlTypes, List<String> generated) throws SQLException {
		StringBuilder sql = new StringBuilder("insert into ").append(table).append(" (");
		StringBuilder marks = new StringBuilder();
		for (int i = 0; i < columns.size(); i++) {
			sql.append(i == 0 ? "" : ", ").append(columns.get(i));
			marks.append(i == 0 ? "?" : ", ?");
		}
		sql.append(") values (").append(marks).append(')');
		return run(up, sql.toString(), newValues, sqlTypes, generated.isEmpty() ? null : generated, ps -> {
			ps.executeUpdate();
			Map<String, String> keys = new HashMap<String, String>();
			if (!generated.isEmpty()) {
				try (ResultSet rs = ps.getGeneratedKeys()) {
					if (rs.next()) {
						for (int i = 0; i < generated.size() && i < rs.getMetaData().getColumnCount(); i++) {
							keys.put(generated.get(i), TableInfo.read(rs, i + 1));
						}
					}
				}
			}
			return keys;
		});
	}

	/** What is done with a prepared statement. */
	private interface Work<T> {
		T run(PreparedStatement ps) throws SQLException;
	}

	/**
	 * Prepares sql on the profile's database (generated: the columns whose values the database
	 * gives back, or null), binds the values (as text of their SQL types) and runs work; closes
	 * what it opened. A failure names the statement.
	 */
	private static <T> T run(UProfile up, String sql, List<String> params, List<Integer> sqlTypes, List<String> generated,
			Work<T> work) throws SQLException {
		Connection c = connect(up);
		try (PreparedStatement ps = generated == null ? c.prepareStatement(sql)
				: c.prepareStatement(sql, generated.toArray(new String[0]))) {
			for (int i = 0; i < params.size(); i++) {
				TableInfo.bind(ps, i + 1, params.get(i), sqlTypes.get(i));
			}
			return work.run(ps);
		} catch (SQLException e) {
			throw new SQLException(e.getMessage() + " [" + sql + "]", e.getSQLState(), e.getErrorCode(), e);
		} finally {
			TableInfo.close(c);
		}
	}

	private static Connection connect(UProfile up) throws SQLException {
		if (up == null) {
			throw new SQLException("no user profile: the database is unknown");
		}
		try {
			return StaticProperties.myConnection.getConnection(up.getDbName(), up);
		} catch (IllegalStateException e) {
			MyLog.error("SqlWhere", e);
			throw new SQLException(e.getMessage(), e);
		}
	}
}
