package com.daltafen.library;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.daltafen.library.database.SchemaLoader;
import com.daltafen.library.database.StaticProperties;
import com.daltafen.library.utilities.UProfile;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

/**
 * Test fixture: a fresh H2 database (the SQL Server stand-in) with the schema in a temp folder,
 * a settings file pointing at it (system property daltafen.environment; a started process runner
 * looks at the queue every second), a UProfile for company
 * 100, and helpers to insert rows and read them back.
 * <pre>
 * TestDb db = new TestDb();
 * db.exec("insert into mtime0(companyid,time0id) values(?,?)", "100", "S1");
 * assertEquals("S1", db.value("select time0id from mtime0"));
 * </pre>
 */
public class TestDb implements AutoCloseable {

	private static int freePort() {
		try (java.net.ServerSocket s = new java.net.ServerSocket(0)) {
			return s.getLocalPort();
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Database name, company, employee of the profile. */
	public static final String DBNAME = "TA";
	public static final String COMPANY = "100";
	public static final String EMPLOYEE = "E0001";
	/** SMTP port written to the settings (mailauth-port): a free one, so test runs don't collide. */
	public static final int SMTP_PORT = freePort();

	/** A started GreenMail on SMTP_PORT with the mail account the settings name (mailauth). */
	public static GreenMail startSmtp() {
		GreenMail smtp = new GreenMail(new ServerSetup(SMTP_PORT, null, ServerSetup.PROTOCOL_SMTP));
		smtp.setUser("ta@localhost", "ta");
		smtp.start();
		return smtp;
	}

	/** The temp folder; directories of the settings are sub-folders of it. */
	public final File dir;
	/** Profile: company 100, db TA, schema dbo, lang THA, appname TA, employee E0001. */
	public final UProfile up;
	private final Connection keep;

	public TestDb() {
		try {
			dir = Files.createTempDirectory("tadb").toFile();
			File settings = new File(dir, "environment.xml");
			Files.write(settings.toPath(), settingsXml().getBytes(StandardCharsets.UTF_8));
			System.setProperty("daltafen.environment", settings.getPath());
			keep = StaticProperties.myConnection.getConnection(DBNAME);
			SchemaLoader.loadIfEmpty(keep);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		up = new UProfile();
		up.set("companyid", COMPANY);
		up.set("dbname", DBNAME);
		up.set("schemaname", "dbo");
		up.set("lang", "THA");
		up.set("appname", "TA");
		up.set("employeeid", EMPLOYEE);
		up.set("username", EMPLOYEE);
	}

	/** A sub-folder of the temp folder as the settings name it (ends with '/'). */
	public String dir(String name) {
		return new File(dir, name).getPath().replace('\\', '/') + "/";
	}

	private String settingsXml() {
		String base = dir.getPath().replace('\\', '/');
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<environment>\n");
		sb.append(" <database name=\"GLOBAL\">\n");
		for (String d : new String[] { "temp", "import", "dirimport", "dirimport_error", "export",
				"exportglfile", "welfare_upload", "dirnoteattachtemp", "dirnoteattachtfile", "dirnoteattachtfilearchive",
				"dirupload" }) {
			new File(dir, d).mkdirs();
			sb.append("  <").append(d).append(" dir=\"").append(base).append('/').append(d).append("/\"/>\n");
		}
		sb.append("  <xmlpath dbxml=\"").append(base).append("/xml/\"/>\n");
		sb.append("  <import_filetype type=\"txt\"/>\n");
		sb.append("  <mailauth host=\"localhost\" port=\"").append(SMTP_PORT)
				.append("\" username=\"ta@localhost\" password=\"ta\"/>\n");
		sb.append("  <default dbname=\"").append(DBNAME).append("\"/>\n");
		sb.append(" </database>\n <database name=\"").append(DBNAME).append("\">\n");
		sb.append("  <datasource driver=\"com.daltafen.standin.SqlServerDriver\" url=\"jdbc:standin:file:")
				.append(base).append("/db/ta;").append(URL_OPTIONS)
				.append("\" username=\"sa\" password=\"\" dbname=\"").append(DBNAME).append("\" dbtype=\"MSSQL\"/>\n");
		sb.append("  <schema name=\"dbo\"/>\n  <quque period=\"1\"/>\n  <timer companyid=\"100\" employeeid=\"SYSTEM\" lang=\"THA\" appname=\"TA\"/>\n </database>\n</environment>\n");
		return sb.toString();
	}

	private static final String URL_OPTIONS = "MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE;"
			+ "IGNORECASE=TRUE;NON_KEYWORDS=YEAR,HOUR,LIMIT;INIT=CREATE SCHEMA IF NOT EXISTS dbo\\;SET SCHEMA dbo";

	/** A new connection to the test database (the caller closes it). */
	public Connection connection() {
		return StaticProperties.myConnection.getConnection(DBNAME);
	}

	/** Runs one statement with parameters; returns the update count. */
	public int exec(String sql, Object... args) {
		try (PreparedStatement ps = keep.prepareStatement(sql)) {
			bind(ps, args);
			return ps.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException(sql, e);
		}
	}

	/** Rows of a query; each row maps column labels (any case) to values. */
	public List<Map<String, Object>> query(String sql, Object... args) {
		List<Map<String, Object>> rows = new ArrayList<>();
		try (PreparedStatement ps = keep.prepareStatement(sql)) {
			bind(ps, args);
			try (ResultSet rs = ps.executeQuery()) {
				ResultSetMetaData md = rs.getMetaData();
				while (rs.next()) {
					Map<String, Object> row = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
					for (int i = 1; i <= md.getColumnCount(); i++) {
						row.put(md.getColumnLabel(i), rs.getObject(i));
					}
					rows.add(row);
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(sql, e);
		}
		return rows;
	}

	/** First column of the first row, or null when there is no row. */
	public Object value(String sql, Object... args) {
		try (PreparedStatement ps = keep.prepareStatement(sql)) {
			bind(ps, args);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getObject(1) : null;
			}
		} catch (SQLException e) {
			throw new IllegalStateException(sql, e);
		}
	}

	private static void bind(PreparedStatement ps, Object[] args) throws SQLException {
		for (int i = 0; i < args.length; i++) {
			ps.setObject(i + 1, args[i]);
		}
	}

	/** Closes the database and deletes the temp folder. */
	@Override
	public void close() {
		try {
			keep.close();
		} catch (SQLException e) {
			// already closed
		}
		delete(dir);
	}

	private static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				delete(c);
			}
		}
		f.delete();
	}
}
