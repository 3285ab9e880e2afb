/*
 * Checks that saving a Tot_suspension0 header sets unused5 on the ttime_current and ttime_current1
 * rows of each employee of its lines, for every date from start_date through end_date. The first
 * test attaches its lines as a child table. The second saves a header with no lines table and
 * relies on a line already stored in tot_suspension1.
 */
package com.daltafen.library.databean;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.daltafen.library.TestDb;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.DbTable;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.session.InitialTable;

import org.junit.jupiter.api.Test;

/** OT suspension (Tot_suspension0): the days of every employee of its lines get UNUSED5. */
class OtSuspensionJobTest {

	@Test
	void everyEmployeeOfTheLinesIsSuspendedOverTheDates() throws Exception {
		try (TestDb db = new TestDb()) {
			// Seeds two employees times two days, with one row in each table per employee and day,
			// so four rows per table.
			for (String emp : new String[] { "E1", "E2" }) {
				for (String day : new String[] { "2024-01-10", "2024-01-11" }) {
					db.exec("insert into ttime_current(companyid, employeeid, dateid) values('100',?,?)", emp, day);
					db.exec("insert into ttime_current1(companyid, employeeid, dateid, sequence) values('100',?,?,'1')", emp, day);
				}
			}
			DbRecord head = new InitialRecord(db.up).getDbRecord("Tot_suspension0");
			DbTable lines = new InitialTable(db.up).getDbTable("Tot_suspension1");
			head.putChild(lines);
			// The range includes both ends, so 10..11 covers both seeded days.
			head.set("start_date", "2024-01-10");
			head.set("end_date", "2024-01-11");
			for (String emp : new String[] { "E1", "E2" }) {
				DbRecord line = lines.getNewRecord();
				line.set("employeeid", emp);
				lines.putNewRecord(line);
			}
			assertEquals(1, head.save());
			for (String table : new String[] { "ttime_current", "ttime_current1" }) {
				// Every seeded row in both tables is expected to end with unused5 1.0, and none is
				// left out.
				assertEquals("[E1 2024-01-10 1.0, E1 2024-01-11 1.0, E2 2024-01-10 1.0, E2 2024-01-11 1.0]", db.query("select employeeid"
						+ " || ' ' || dateid || ' ' || unused5 s from " + table + " order by employeeid, dateid").stream().map(r -> r.get("s"))
						.toList().toString());
			}
		}
	}

	@Test
	void aHeaderSavedWithoutItsLinesLoadedReadsThemFromTheTable() throws Exception {
		try (TestDb db = new TestDb()) {
			db.exec("insert into ttime_current(companyid, employeeid, dateid) values('100','E1','2024-01-10')");
			// A stored line with only employeeid set. The header below has no lines table
			// attached, so save must read this row.
			db.exec("insert into tot_suspension1(employeeid) values('E1')");
			DbRecord head = new InitialRecord(db.up).getDbRecord("Tot_suspension0");
			head.set("start_date", "2024-01-10");
			head.set("end_date", "2024-01-10");
			assertEquals(1, head.save());
			// The single seeded row for E1 on 2024-01-10 gets unused5 1.0 from the stored line.
			assertEquals("1.0", String.valueOf(db.value("select unused5 from ttime_current")));
		}
	}
}
