/*
 * Checks the database layer against a fresh TestDb and the settings it writes. InitialEnvironment
 * reads the settings file. StaticConfig and MconfigManager look up mconfig rows, company first and
 * then global. DataSet reads rows and runs updates, and myConnection's begin and end calls group
 * several connections into one commit.
 */
package com.daltafen.library.database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

import com.daltafen.library.MconfigManager;
import com.daltafen.library.TestDb;
import com.daltafen.library.session.InitialEnvironment;

/** The settings file, MCONFIG, raw SQL and transactions on the SQL Server stand-in. */
class DbSettingsTest {

	@Test
	void settingsIgnoreCaseAndFallBackToGlobal() {
		try (TestDb db = new TestDb()) {
			// The database is named "ta" in lower case while the settings call it TA, and keys are
			// element-attribute pairs such as DATASOURCE-dbtype, also matched without regard to
			// case.
			InitialEnvironment ta = new InitialEnvironment("ta");
			assertEquals("MSSQL", ta.getValue("DATASOURCE-dbtype"));
			// mailauth appears only under the GLOBAL database in the settings, so this value is
			// found by falling back to GLOBAL.
			assertEquals("ta@localhost", ta.getValue("MAILAUTH-username"));
			assertEquals(db.dir("temp"), new InitialEnvironment("GLOBAL").getValue("temp-dir"));
			// An unknown key gives an empty string, not null.
			assertEquals("", ta.getValue("no-such"));
		}
	}

	@Test
	void companyConfigComesBeforeGlobal() {
		try (TestDb db = new TestDb()) {
			// TA1001 has both a company 100 row and a global row (companyid ''). EM1001 has only a
			// global row.
			db.exec("insert into mconfig(companyid, configid, config_value) values"
					+ " ('100', 'TA1001', '2024-01-01'), ('', 'TA1001', '2000-01-01'), ('', 'EM1001', 'startdate')");
			// The company row wins over the global one, and the lower-case configid still matches.
			assertEquals("2024-01-01", StaticConfig.getConfigCompany(db.up, "ta1001"));
			assertEquals("startdate", StaticConfig.getConfigCompany(db.up, "EM1001"));
			assertEquals("startdate", StaticConfig.getConfigGlobal("em1001"));
			assertEquals("", StaticConfig.getConfigCompany(db.up, "TAGWF"));
			assertEquals("", MconfigManager.getValue(db.up, "TAGWF"));
			// For a key with no row at all, the company lookup and MconfigManager give "", but
			// getConfigGlobal throws IllegalStateException.
			assertThrows(IllegalStateException.class, () -> StaticConfig.getConfigGlobal("TAGWF"));
		}
	}

	@Test
	void dataSetRunsTheCodesSql() {
		try (TestDb db = new TestDb()) {
			db.exec("insert into memployee(companyid, employeeid, fname) values ('100', 'E1', 'A'), ('100', 'E2', null)");
			DataSet ds = new DataSet("select employeeid, fname from memployee order by employeeid", TestDb.DBNAME, "memployee");
			ds.setFetchAll(false);
			ds.initConnection(db.up);
			assertTrue(ds.next());
			// Column names match in any case, and a null column comes back as null.
			assertEquals("A", ds.getString("FNAME"));
			assertTrue(ds.next());
			assertNull(ds.getString("fname"));
			assertFalse(ds.next());
			ds.closeConnection();
			// excuteUpdate returns true when a row changed and false when no row matched, as with
			// the absent E9.
			assertTrue(new DataSet("update memployee set fname = 'B' where employeeid = 'E2'", TestDb.DBNAME, "memployee")
					.excuteUpdate(db.up));
			assertFalse(new DataSet("delete from memployee where employeeid = 'E9'", TestDb.DBNAME, "memployee")
					.excuteUpdate(db.up));
			assertEquals("B", db.value("select fname from memployee where employeeid = 'E2'"));
		}
	}

	@Test
	void transactionCommitsAtItsEnd() throws Exception {
		try (TestDb db = new TestDb()) {
			// Connections taken with db.up between beginTransaction and endTransaction hold their
			// inserts back, so TestDb's own connection counts 0 until the end call and then counts
			// 2.
			StaticProperties.myConnection.beginTransaction(db.up, null);
			for (String id : new String[] { "A", "B" }) {
				try (Connection c = StaticProperties.myConnection.getConnection(TestDb.DBNAME, db.up);
						Statement st = c.createStatement()) {
					st.executeUpdate("insert into mconfig(companyid, configid) values('100', '" + id + "')");
				}
			}
			assertEquals(0L, db.value("select count(*) from mconfig"));
			StaticProperties.myConnection.endTransaction(db.up, null);
			assertEquals(2L, db.value("select count(*) from mconfig"));
		}
	}
}
