package com.daltafen.library.database;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Creates the program's tables from the schema script on the classpath (schema.sql) when the
 * database has none yet.
 */
public class SchemaLoader {

	private static final String SCRIPT = "/schema.sql";

	/** Runs the schema script when the database holds no table; true when it ran. */
	public static boolean loadIfEmpty(Connection c) {
		try (Statement st = c.createStatement()) {
			try (ResultSet rs = st.executeQuery("select count(*) from INFORMATION_SCHEMA.TABLES"
					+ " where upper(table_schema) <> 'INFORMATION_SCHEMA'")) {
				if (rs.next() && rs.getInt(1) > 0) {
					return false;
				}
			}
			for (String sql : statements()) {
				try {
					st.execute(sql);
				} catch (SQLException e) {
					throw new IllegalStateException("schema statement failed: " + sql, e);
				}
			}
			return true;
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The statements of the script: ';' at the end of a line ends one, "--" lines are comments. */
	static List<String> statements() {
		List<String> list = new ArrayList<>();
		try (InputStream in = SchemaLoader.class.getResourceAsStream(SCRIPT)) {
			if (in == null) {
				throw new IllegalStateException(SCRIPT + " is not on the classpath");
			}
			BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = r.readLine()) != null) {
				String t = line.trim();
				if (t.startsWith("--") || t.length() == 0) {
					continue;
				}
				sb.append(line).append('\n');
				if (t.endsWith(";")) {
					String sql = sb.toString().trim();
					list.add(sql.substring(0, sql.length() - 1));
					sb.setLength(0);
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return list;
	}
}
