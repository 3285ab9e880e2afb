/*
 * Tests DbRecord through InitialRecord and the databean classes. It covers bean lookup by table
 * name, search, saves that insert or update, the bean triggers that run on save, key rules, and
 * child inquiries and tables. Each test saves or searches through a record and then checks the
 * stored rows with direct SQL through TestDb. save returns 1 for an insert, 2 for an update of an
 * existing key and -1 when the write is refused, and search returns the number of matching rows.
 */
package com.daltafen.library.session;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;

import org.junit.jupiter.api.Test;

import com.daltafen.library.TestDb;
import com.daltafen.library.databean.Memployee_ta;
import com.daltafen.library.databean.Mtime0;
import com.daltafen.library.databean.Mtime1;
import com.daltafen.library.databean.Tadjtime0;
import com.daltafen.library.utilities.MyTreeMap;

/** Records (RecordCmp through the databeans) on the SQL Server stand-in. */
class RecordCmpTest {

	@Test
	void beansAreFoundByTableNameInAnyCase() throws Exception {
		try (TestDb db = new TestDb()) {
			InitialRecord ir = new InitialRecord(db.up);
			assertTrue(ir.getDbRecord("TadjTime0") instanceof Tadjtime0);
			assertTrue(ir.getDbRecord("MEMPLOYEE_TA") instanceof Memployee_ta);
			// mconfig has no bean of its own, so the plain RecordCmp is returned; field names may
			// be set in any case.
			DbRecord plain = ir.getDbRecord("mconfig");
			assertSame(RecordCmp.class, plain.getClass());
			plain.set("COMPANYID", "100");
			plain.set("configid", "TAGWF");
			plain.set("Config_Value", "Y");
			assertEquals(1, plain.save());
			assertEquals("Y", db.value("select config_value from mconfig where configid = 'TAGWF'"));
		}
	}

	/** key fields and a filter naming another table's column: the joined table has the same key columns */
	@Test
	void searchByKeyWithAFilterOnAnotherTable() throws Exception {
		try (TestDb db = new TestDb()) {
			db.exec("insert into memployee(companyid, employeeid, status) values ('100', 'E1', 'A')");
			db.exec("insert into mempl_box(boxid, employeeid, box_type) values ('1', 'E1', '0')");
			DbRecord box = new InitialRecord(db.up).getDbRecord("mempl_box");
			// The filter names memployee, which is joined on the key columns the two tables share.
			box.setFilter("memployee.status = 'A'");
			box.set("boxid", "1");
			box.set("employeeid", "E1");
			assertEquals(1, box.search());
		}
	}

	@Test
	void saveRunsTheBeansTriggersAndUpdatesTheRowOfTheKey() throws Exception {
		try (TestDb db = new TestDb()) {
			Mtime0 shift = (Mtime0) new InitialRecord(db.up).getDbRecord("Mtime0");
			shift.setColumn("*");
			shift.set("companyid", "100");
			shift.set("time0id", "S1");
			shift.set("status", "0");
			// hour_d is given as 8.3f and stored with two decimals, so it reads back as "8.30".
			shift.set("hour_d", 8.3f);
			assertEquals(1, shift.save());
			// Mtime0's post-insert trigger writes the 7 weekday rows of a weekly shift.
			assertEquals(7L, db.value("select count(*) from mtime1 where time0id = 'S1' and companyid = '100'"));
			assertEquals("8.30", db.value("select hour_d from mtime0 where time0id = 'S1'").toString());

			DbRecord again = new InitialRecord(db.up).getDbRecord("MTIME0");
			again.set("time0id", "S1");
			again.set("companyid", "100");
			again.set("tdesc", "Day");
			// The key already exists, so this save updates and returns 2.
			assertEquals(2, again.save());
			assertEquals(1L, db.value("select count(*) from mtime0"));
			// only the field set is written: the stored values stay
			assertEquals("Day", db.value("select tdesc from mtime0 where time0id = 'S1'"));
			assertEquals("0", db.value("select status from mtime0 where time0id = 'S1'"));
			// The update does not add more weekday rows: there are still 7.
			assertEquals(7L, db.value("select count(*) from mtime1"));
		}
	}

	@Test
	void mapRowsAreSavedThroughTheTablesBean() throws Exception {
		try (TestDb db = new TestDb()) {
			MyTreeMap rows = new MyTreeMap();
			HashMap<String, Object> row = new HashMap<String, Object>();
			row.put("DOCID", "L1");
			row.put("DOCTYPE", "S");
			row.put("UPDTYPE", "A");
			row.put("EMPLOYEEID", "E1");
			row.put("DOCDATE", "2024-03-04");
			row.put("DT_BG", "2024-03-04");
			row.put("TM_BG", Float.valueOf(8.3f));
			row.put("LV", Double.valueOf(4));
			rows.put("1", row);
			// The record the map is saved through is a Mtime0. The table name argument sends the
			// rows to TADJTIME0 and its bean.
			RecordCmp any = (RecordCmp) new InitialRecord(db.up).getDbRecord("mtime0");
			any.saveHashMapData("TADJTIME0", rows);
			// the database numbers runno; Tadjtime0's insert trigger mirrors a leave row
			assertEquals(1L, db.value("select count(*) from tadjtime0 where runno > 0 and docid = 'L1'"));
			assertEquals("8.30", db.value("select tm_bg from tadjtime0").toString());
			// LV 4 comes back in tleave_summary as "4.00".
			assertEquals("4.00", db.value("select m_lv from tleave_summary where docid = 'L1'").toString());
		}
	}

	@Test
	void updateTriggersSeeTheStoredRowInPRemote() throws Exception {
		try (TestDb db = new TestDb()) {
			// Mempl_cardtemp writes one MEMPL_CARDTEMP1 row per day; after an update it deletes the
			// days of the old range (pRemote) and writes the new ones.
			DbRecord loan = new InitialRecord(db.up).getDbRecord("Mempl_cardtemp");
			loan.set("employeeid", "E1");
			loan.set("swipecardid", "C1");
			loan.set("startdate", "2024-01-01");
			loan.set("enddate", "2024-01-03");
			assertEquals(1, loan.save());
			assertEquals(3L, db.value("select count(*) from mempl_cardtemp1"));

			DbRecord again = new InitialRecord(db.up).getDbRecord("Mempl_cardtemp");
			again.set("employeeid", "E1");
			// search loads the stored row, so the following save is an update that the trigger can
			// compare with the old range.
			assertEquals(1, again.search());
			again.set("startdate", "2024-01-02");
			again.set("enddate", "2024-01-05");
			assertEquals(2, again.save());
			assertEquals(1L, db.value("select count(*) from mempl_cardtemp"));
			assertEquals("2024-01-02", db.value("select min(dateid) from mempl_cardtemp1"));
			// The new range, 2 to 5 January, gives 4 days; the days of the old range that it does
			// not cover, such as 1 January, are gone.
			assertEquals(4L, db.value("select count(*) from mempl_cardtemp1"));
		}
	}

	@Test
	void searchCountsTheRowsOfTheFieldsSetAndLoadsTheFirst() throws Exception {
		try (TestDb db = new TestDb()) {
			db.exec("insert into mtime0(companyid, time0id, tdesc, hour_d, status) values"
					+ " ('100', 'A', 'Early', 8.5, '1'), ('100', 'B', 'Late', null, '1'), ('200', 'A', 'Other', 7, '1')");
			DbRecord rec = new InitialRecord(db.up).getDbRecord("Mtime0");
			rec.setColumn("*");
			rec.set("TIME0ID", "A");
			// Only TIME0ID is set, so both companies' A rows match.
			assertEquals(2, rec.search());
			rec.set("companyid", "200");
			// With company 200 added, one row matches, and its values are loaded into the record.
			assertEquals(1, rec.search());
			assertEquals("Other", rec.getString("TDesc"));
			assertEquals(7f, rec.getFloat("hour_d"));

			// clearField drops the values set so far, so the next search uses only company 100 and
			// time0id B.
			rec.clearField();
			rec.set("companyid", "100");
			rec.set("time0id", "B");
			assertEquals(1, rec.search());
			assertTrue(rec.foundData());
			// A null column reads as "" and as 0f, and an unknown field name also reads as "".
			assertEquals("", rec.getString("hour_d"));
			assertEquals(0f, rec.getFloat("hour_d"));
			assertEquals("", rec.getString("no_such_field"));

			rec.set("time0id", "Z");
			assertEquals(0, rec.search());
			assertFalse(rec.foundData());
		}
	}

	@Test
	void keyColumnsComeFromThePrimaryKeyAndMustBeSet() throws Exception {
		try (TestDb db = new TestDb()) {
			DbRecord line = new InitialRecord(db.up).getDbRecord("mtime1");
			// The key columns come in primary-key order.
			assertEquals(Arrays.asList("companyid", "time0id", "dayweekid", "line_no"), new Vector<Object>(line.getAllKey()));
			assertEquals("companyid,time0id,dayweekid,line_no", line.getListKey());
			line.set("companyid", "100");
			line.set("time0id", "S1");
			line.set("dayweekid", "1");
			// line_no is not set, so the save is refused with -1 and nothing is written.
			assertEquals(-1, line.save());
			assertEquals(0L, db.value("select count(*) from mtime1"));
			line.set("line_no", 1);
			assertEquals(1, line.save());
			assertEquals(1, line.delete());
			assertEquals(0L, db.value("select count(*) from mtime1"));
		}
	}

	@Test
	void aPreTriggerReturningFalseRefusesTheWrite() throws Exception {
		try (TestDb db = new TestDb()) {
			db.exec("insert into mtime0(companyid, time0id) values ('100', 'D1')");
			DbRecord roster = new InitialRecord(db.up).getDbRecord("Mtime2");
			roster.setColumn("*");
			roster.set("companyid", "100");
			roster.set("time0id", "R1");
			roster.set("yearid", "2024");
			roster.set("monthid", "1");
			// Mtime2 refuses a roster naming a shift MTIME0 does not have.
			roster.set("time011", "NOPE");
			// The same record is saved again after the refusal, once only time011 has been
			// corrected.
			assertEquals(-1, roster.save());
			assertEquals(0L, db.value("select count(*) from mtime2"));
			roster.set("time011", "D1");
			assertEquals(1, roster.save());
			assertEquals("D1", db.value("select time011 from mtime2"));
		}
	}

	@Test
	void childrenAreReadForTheRowAndTableRowsAreSavedWithIt() throws Exception {
		try (TestDb db = new TestDb()) {
			// Simtime0 fills a Mtime1 table child with the 7 weekday lines when it is put.
			DbRecord head = new InitialRecord(db.up).getDbRecord("Simtime0");
			head.set("companyid", "100");
			head.set("time0id", "W1");
			// The Mtime1 table child is filled with the 7 weekday lines when it is put, so one
			// save writes the head and all 7 lines.
			head.putChild(new InitialTable(db.up).getDbTable("Mtime1"));
			assertEquals(1, head.save());
			assertEquals(7L, db.value("select count(*) from mtime1 where time0id = 'W1'"));
			// A line of another shift, X9, which must not appear among W1's children.
			db.exec("insert into mtime1(companyid, time0id, dayweekid, line_no) values ('100', 'X9', '1', '1')");

			DbRecord shift = new InitialRecord(db.up).getDbRecord("Mtime0");
			shift.set("companyid", "100");
			shift.set("time0id", "W1");
			assertEquals(1, shift.search());
			DbInquiry lines = new InitialInquiry(db.up).getDbInquiry();
			lines.initMyTable("Mtime1", "", "dayweekid desc");
			shift.putChild(lines);
			shift.refreshChild("MTIME1");
			assertSame(lines, shift.getChild("mtime1"));
			assertEquals(7, lines.recCount());
			// the first row is current at once; next() starts with it again
			assertEquals("7", lines.getString("dayweekid"));
			assertTrue(lines.getCurrentDbRecord() instanceof Mtime1);
			lines.refresh();
			int n = 0;
			while (lines.next()) {
				n++;
			}
			assertEquals(7, n);
			// No mtime2 child was put, so the lookup returns null.
			assertNull(shift.getChild("mtime2"));

			// a table child holds the lines of the row; a line added without the link columns gets them at save
			DbTable table = new InitialTable(db.up).getDbTable("Mtime1");
			shift.putChild(table);
			shift.refreshChild("mtime1");
			assertEquals(7, table.recCount());
			assertEquals("line_no", table.getMinorKey());
			DbRecord extra = table.getNewRecord();
			extra.set("dayweekid", "8");
			// The minor key, line_no, is set to 8, after the 7 existing lines.
			extra.set(table.getMinorKey(), 8);
			table.putNewRecord(extra);
			// The head exists, so the save returns 2, and the new line gets companyid and time0id
			// from the head, which makes 8 lines for W1.
			assertEquals(2, shift.save());
			assertEquals(8L, db.value("select count(*) from mtime1 where time0id = 'W1' and companyid = '100'"));
		}
	}
}
