package com.daltafen.library.database;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.function.IntSupplier;

import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialEnvironment;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.UProfile;

/**
 * Opens connections to the databases named in the settings (datasource-driver/-url/-username/
 * -password/-dbtype of the database's section). Every call gives a new connection, which the
 * caller closes. Between beginTransaction and endTransaction the calling thread gets the
 * transaction's connection instead; there close, commit and setAutoCommit do nothing and
 * endTransaction commits.
 */
public class ConnectionManager {

	/** Open transactions of the current thread: database name (lower case) -> connection. */
	private final ThreadLocal<Map<String, Connection>> transactions = ThreadLocal.withInitial(HashMap::new);

	public Connection getConnection(String dbName) {
		return getConnection(dbName, null);
	}

	/**
	 * A connection to dbName; when dbName is empty, to the profile's database, else to the GLOBAL
	 * setting default-dbname.
	 */
	public Connection getConnection(String dbName, UProfile up) {
		String db = dbName(dbName, up);
		InitialEnvironment env = new InitialEnvironment(db);
		Connection open = transactions.get().get(key(db));
		if (open != null) {
			return wrap(open, env.getValue("datasource-dbtype"), true);
		}
		return wrap(open(env, db), env.getValue("datasource-dbtype"), false);
	}

	/** Starts a transaction on the profile's database for the current thread. */
	public void beginTransaction(UProfile up, DbRecord record) {
		String db = dbName(null, up);
		if (transactions.get().containsKey(key(db))) {
			return;
		}
		Connection c = open(new InitialEnvironment(db), db);
		try {
			c.setAutoCommit(false);
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		transactions.get().put(key(db), c);
	}

	/** Commits and closes the current thread's transaction on the profile's database. */
	public void endTransaction(UProfile up, DbRecord record) {
		Connection c = transactions.get().remove(key(dbName(null, up)));
		if (c == null) {
			return;
		}
		try {
			c.commit();
		} catch (SQLException e) {
			MyLog.error(this, e);
			try {
				c.rollback();
			} catch (SQLException e2) {
				MyLog.error(this, e2);
			}
			throw new IllegalStateException(e);
		} finally {
			try {
				c.close();
			} catch (SQLException e) {
				MyLog.error(this, e);
			}
		}
	}

	/**
	 * Runs save (a record's save or delete) in a transaction on the profile's database and rolls it
	 * back when the result is below 0, so rows it deleted or wrote before failing stay as they were.
	 */
	public int saveInTransaction(UProfile up, DbRecord record, IntSupplier save) {
		beginTransaction(up, record);
		int result = -2;
		try {
			result = save.getAsInt();
			if (result < 0) getConnection(up.get("dbname")).rollback();
		} catch (SQLException e) {
			MyLog.error(this, e);
		} finally {
			endTransaction(up, record);
		}
		return result;
	}

	private static String dbName(String dbName, UProfile up) {
		String db = dbName;
		if ((db == null || db.trim().length() == 0) && up != null) {
			db = up.getDbName();
		}
		if (db == null || db.trim().length() == 0) {
			db = new InitialEnvironment(InitialEnvironment.GLOBAL).getValue("default-dbname");
		}
		return db;
	}

	private static String key(String db) {
		return db == null ? "" : db.trim().toLowerCase();
	}

	private static Connection open(InitialEnvironment env, String db) {
		String url = env.getValue("datasource-url");
		if (url.length() == 0) {
			throw new IllegalStateException("no datasource-url in the settings of database " + db);
		}
		try {
			String driver = env.getValue("datasource-driver");
			if (driver.length() > 0) {
				Class.forName(driver);
			}
			return DriverManager.getConnection(url, env.getValue("datasource-username"),
					env.getValue("datasource-password"));
		} catch (ClassNotFoundException | SQLException e) {
			throw new IllegalStateException("cannot connect to database " + db + ": " + e.getMessage(), e);
		}
	}

	/** The connection as a CscConnection of the given vendor. */
	private static Connection wrap(Connection c, String vendor, boolean inTransaction) {
		String[] className = { "" };
		long[] start = { System.currentTimeMillis() };
		return (Connection) Proxy.newProxyInstance(CscConnection.class.getClassLoader(),
				new Class<?>[] { CscConnection.class }, (proxy, m, args) -> {
					switch (m.getName()) {
					case "getVendor":
						return vendor;
					case "setClassName":
						className[0] = (String) args[0];
						return null;
					case "setStarttime":
						start[0] = (Long) args[0];
						return null;
					case "close":
						MyLog.debug("connection " + className[0] + " closed after "
								+ (System.currentTimeMillis() - start[0]) + " ms");
						if (inTransaction) {
							return null;
						}
						break;
					case "commit":
					case "setAutoCommit":
						if (inTransaction) {
							return null;
						}
						break;
					default:
						break;
					}
					try {
						return m.invoke(c, args);
					} catch (InvocationTargetException e) {
						throw e.getCause();
					}
				});
	}
}
