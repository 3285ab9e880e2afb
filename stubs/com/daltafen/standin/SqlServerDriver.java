/*
 * Stands in for Microsoft SQL Server: a JDBC driver that hands every statement to H2 (run in
 * MODE=MSSQLServer) and, on the way, rewrites the T-SQL constructs the code uses that H2 rejects
 * or reads otherwise: CONVERT(type, expr, style), and SUBSTRING(expr, start, length) with a start
 * below 1; a statement given to executeQuery that returns no rows is run, as on SQL Server. URL:
 * "jdbc:standin:" followed by an H2 URL without its "jdbc:h2:" prefix, e.g.
 * jdbc:standin:file:./data/db/ta;MODE=MSSQLServer;...
 */
package com.daltafen.standin;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

public class SqlServerDriver implements Driver {

	public static final String PREFIX = "jdbc:standin:";

	static {
		try {
			DriverManager.registerDriver(new SqlServerDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	private final Driver h2 = new org.h2.Driver();

	@Override
	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		Connection c = h2.connect("jdbc:h2:" + url.substring(PREFIX.length()), info);
		return (Connection) wrap(c, Connection.class);
	}

	@Override
	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(PREFIX);
	}

	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
		return h2.getPropertyInfo("jdbc:h2:" + url.substring(PREFIX.length()), info);
	}

	@Override
	public int getMajorVersion() {
		return 1;
	}

	@Override
	public int getMinorVersion() {
		return 0;
	}

	@Override
	public boolean jdbcCompliant() {
		return false;
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}

	/**
	 * A proxy of a connection or statement: SQL text passed to it is rewritten, statements it
	 * returns are wrapped the same way. A statement that returns no rows, given to executeQuery,
	 * is run and then refused for giving no result set, as SQL Server does (H2 refuses it unrun).
	 */
	private static Object wrap(Object target, Class<?> type) {
		InvocationHandler h = (proxy, m, args) -> {
			String name = m.getName();
			if (args != null && args.length > 0 && args[0] instanceof String
					&& (name.startsWith("execute") || name.equals("addBatch") || name.startsWith("prepare"))) {
				args[0] = rewrite((String) args[0]);
			}
			Object r;
			try {
				r = m.invoke(target, args);
			} catch (InvocationTargetException e) {
				if (name.equals("executeQuery") && e.getCause() instanceof SQLException
						&& ((SQLException) e.getCause()).getErrorCode() == org.h2.api.ErrorCode.METHOD_ONLY_ALLOWED_FOR_QUERY) {
					if (args == null) {
						((java.sql.PreparedStatement) target).execute();
					} else {
						((Statement) target).execute((String) args[0]);
					}
					throw new SQLException("The statement did not return a result set.");
				}
				throw e.getCause();
			}
			if (r instanceof Statement && Statement.class.isAssignableFrom(m.getReturnType())) {
				return wrap(r, m.getReturnType());
			}
			return r;
		};
		return Proxy.newProxyInstance(SqlServerDriver.class.getClassLoader(), new Class<?>[] { type }, h);
	}

	/**
	 * CONVERT(type, expr, style) becomes CONVERT(type, expr). When a date style is asked of a
	 * text type, the value goes through the function dbo.STANDIN_STYLE(expr, style) first, so a
	 * datetime is formatted the way SQL Server would (text values pass unchanged, as on SQL
	 * Server). SUBSTRING(expr, start, length) with a whole-number start below 1 becomes
	 * SUBSTRING(expr, 1, (length) - (1 - start)): on SQL Server the positions before the first
	 * character count towards the length, so a start of 0 gives one character less.
	 */
	public static String rewrite(String sql) {
		if (sql == null || sql.toLowerCase().indexOf("convert") < 0 && sql.toLowerCase().indexOf("substring") < 0) {
			return sql;
		}
		StringBuilder out = new StringBuilder(sql.length());
		int i = 0;
		int n = sql.length();
		while (i < n) {
			char c = sql.charAt(i);
			if (c == '\'' || c == '"') {
				int end = skipQuoted(sql, i);
				out.append(sql, i, end);
				i = end;
				continue;
			}
			int p = openParen(sql, i, "convert");
			if (p > 0) {
				List<String> parts = new ArrayList<>();
				int close = splitArgs(sql, p, parts);
				if (close > 0) {
					out.append(sql, i, p + 1);
					if (parts.size() == 3 && parts.get(2).trim().matches("\\d+")) {
						String type = rewrite(parts.get(0));
						String expr = rewrite(parts.get(1));
						if (type.trim().toLowerCase().matches("n?(var)?char.*")) {
							expr = " dbo.STANDIN_STYLE(" + expr.trim() + ", " + parts.get(2).trim() + ")";
						}
						out.append(type).append(',').append(expr);
					} else {
						for (int k = 0; k < parts.size(); k++) {
							out.append(k > 0 ? "," : "").append(rewrite(parts.get(k)));
						}
					}
					out.append(')');
					i = close + 1;
					continue;
				}
			}
			p = openParen(sql, i, "substring");
			if (p > 0) {
				List<String> parts = new ArrayList<>();
				int close = splitArgs(sql, p, parts);
				if (close > 0 && parts.size() == 3 && parts.get(1).trim().matches("-?\\d+")
						&& Integer.parseInt(parts.get(1).trim()) < 1) {
					out.append(sql, i, p + 1).append(rewrite(parts.get(0))).append(", 1, (").append(rewrite(parts.get(2)).trim())
							.append(") - ").append(1 - Integer.parseInt(parts.get(1).trim())).append(')');
					i = close + 1;
					continue;
				}
			}
			out.append(c);
			i++;
		}
		return out.toString();
	}

	/** Index of the '(' that follows the function name at i (a whole word, any case), else -1. */
	private static int openParen(String sql, int i, String name) {
		if (!sql.regionMatches(true, i, name, 0, name.length()) || i > 0 && isWordChar(sql.charAt(i - 1))) {
			return -1;
		}
		int p = i + name.length();
		while (p < sql.length() && Character.isWhitespace(sql.charAt(p))) {
			p++;
		}
		return p < sql.length() && sql.charAt(p) == '(' ? p : -1;
	}

	private static boolean isWordChar(char c) {
		return Character.isLetterOrDigit(c) || c == '_' || c == '.';
	}

	/** Index just after the quoted text that starts at i ('' and "" are escapes). */
	private static int skipQuoted(String s, int i) {
		char q = s.charAt(i);
		int j = i + 1;
		while (j < s.length()) {
			if (s.charAt(j) == q) {
				if (j + 1 < s.length() && s.charAt(j + 1) == q) {
					j += 2;
					continue;
				}
				return j + 1;
			}
			j++;
		}
		return s.length();
	}

	/** Splits the arguments of the parenthesis at open; returns the index of its ')' or -1. */
	private static int splitArgs(String s, int open, List<String> parts) {
		int depth = 0;
		int start = open + 1;
		int i = open;
		while (i < s.length()) {
			char c = s.charAt(i);
			if (c == '\'' || c == '"') {
				i = skipQuoted(s, i);
				continue;
			}
			if (c == '(') {
				depth++;
			} else if (c == ')') {
				depth--;
				if (depth == 0) {
					parts.add(s.substring(start, i));
					return i;
				}
			} else if (c == ',' && depth == 1) {
				parts.add(s.substring(start, i));
				start = i + 1;
			}
			i++;
		}
		return -1;
	}
}
