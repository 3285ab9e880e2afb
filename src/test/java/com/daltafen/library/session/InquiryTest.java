/*
 * Tests DbInquiry: filters, ordering, the cursor and cloned records. It also covers a filter that
 * joins another table, a note inquiry built from a parameter map, and the group totals of the
 * Inq_ttime_current1 report inquiry. Each test seeds rows with SQL, configures an inquiry, calls
 * refresh and walks it with next.
 */
package com.daltafen.library.session;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;

import org.junit.jupiter.api.Test;

import com.daltafen.library.TestDb;
import com.daltafen.library.database.MyHashMap;
import com.daltafen.library.database.MynoteInquiry;
import com.daltafen.library.inqbean.Inq_ttime_current1;

/** Inquiries (InitialInquiry, MyInquiry and the report inquiries) on the SQL Server stand-in. */
class InquiryTest {

	@Test
	void inquiryTakesFilterConditionsAndOrder() throws Exception {
		try (TestDb db = new TestDb()) {
			db.exec("insert into mtime0(companyid, time0id, tdesc, status) values"
					+ " ('100', 'A', 'x', '1'), ('100', 'B', 'y', '0'), ('100', 'C', 'z', '1'), ('200', 'D', 'w', '1')");
			DbInquiry inq = new InitialInquiry(db.up).getDbInquiry("MTIME0");
			inq.setColumn("time0id, tdesc");
			// Filters add up: status '1' together with company '100' keeps A and C and drops B
			// (status 0) and D (company 200).
			inq.setFilter("status = '1'");
			inq.setFilter("companyid", "100");
			inq.setOrderBy("time0id desc");
			inq.refresh();
			assertEquals(2, inq.recCount());
			assertTrue(inq.next());
			assertEquals("C", inq.getString("time0id"));
			// The clone keeps C's values after the cursor moves on, as the check against "z" at
			// the end shows.
			DbRecord kept = inq.getCurrentDbRecord().cloneRecord(false);
			assertTrue(inq.next());
			// Field names are read without regard to case.
			assertEquals("A", inq.getCurrentDbRecord().getString("TIME0ID"));
			assertFalse(inq.next());
			assertEquals("z", kept.getString("tdesc"));

			inq.clearOldCondition();
			// After clearOldCondition the earlier status filter is gone. The inclusive range A to
			// B keeps both A and B, even though B has status '0'.
			inq.setFilter("time0id", "A", "B", "between");
			inq.refresh();
			assertEquals(2, inq.recCount());

			// a filter naming another table's columns (as the process filters do) joins that table
			db.exec("insert into memployee(companyid, employeeid, status) values ('100', 'E1', 'A'), ('100', 'E2', 'X')");
			db.exec("insert into ttime_current1(companyid, employeeid, dateid, sequence) values"
					+ " ('100', 'E1', '2024-01-01', '01'), ('100', 'E2', '2024-01-01', '01')");
			DbInquiry days = new InitialInquiry(db.up).getDbInquiry("Ttime_current1");
			// E2's employee status is 'X', so the join on memployee leaves only E1.
			days.setFilter("memployee.status = 'A' and dateid = '2024-01-01'");
			days.setOrderBy("employeeid");
			days.refresh();
			assertEquals(1, days.recCount());
			assertTrue(days.next());
			assertEquals("E1", days.getString("employeeid"));
		}
	}

	@Test
	void noteListReadsItsRowsFromTheParameters() throws Exception {
		try (TestDb db = new TestDb()) {
			// MynoteInquiry and Mynoterecord (on RecordCmp0) take the fields and rows from the map
			HashMap param = new HashMap();
			// fieldList names the columns, and the rows sit in the same map under "0", "1" and so
			// on.
			param.put("fieldList", "note$subject,note$body");
			HashMap row0 = new HashMap();
			row0.put("note$subject", "A");
			row0.put("note$body", "first");
			HashMap row1 = new HashMap();
			row1.put("note$subject", "B");
			param.put("0", row0);
			param.put("1", row1);
			MynoteInquiry inq = new MynoteInquiry(db.up, param);
			// getDbInquiry is called before initMyTable, in the same order as the other inquiry
			// tests.
			inq.getDbInquiry();
			inq.initMyTable("note", "", "");
			inq.refresh();
			assertEquals(2, inq.recCount());
			assertTrue(inq.next());
			assertEquals("first", inq.getString("NOTE$BODY"));
			assertTrue(inq.next());
			assertEquals("B", inq.getString("note$subject"));
			// Row 1 has no note$body entry, so the field reads as "".
			assertEquals("", inq.getCurrentDbRecord().getString("note$body"));
			assertFalse(inq.next());
		}
	}

	@Test
	void reportInquiryTotalsItsRowsByGroup() throws Exception {
		try (TestDb db = new TestDb()) {
			// E1 is late 0.10, 0.20 and 0.05, and E2 is late 0.10.
			String day = "insert into ttime_current1(companyid, employeeid, dateid, sequence, lt) values ('100', ?, ?, '01', ?)";
			db.exec(day, "E1", "2024-01-01", 0.10);
			db.exec(day, "E1", "2024-01-02", 0.20);
			db.exec(day, "E1", "2024-01-03", 0.05);
			db.exec(day, "E2", "2024-01-01", 0.10);
			DbInquiry inq = new InitialInquiry(db.up).getDbInquiry("Inq_ttime_current1");
			assertTrue(inq instanceof Inq_ttime_current1);
			Inq_ttime_current1 report = (Inq_ttime_current1) inq;
			// lateless/latemore are no columns: the inqbean counts them per row (lt up to 0.15 or above)
			inq.setColumn("employeeid, dateid, lt, lateless, latemore");
			report.setGroupBy("companyid");
			inq.setOrderBy("employeeid, dateid");
			inq.refresh();
			// The groups close only as the rows are read, so the cursor is run to the end.
			while (inq.next()) {
			}
			HashMap groups = report.getGroupData();
			// each employee closes a group (the inqbean groups by employeeid too), then the company
			assertEquals(3, report.getGroupSize());
			MyHashMap e1 = (MyHashMap) ((MyHashMap) groups.get("0")).get("udf");
			// E1 has two days at or under 0.15 (0.10 and 0.05) and one above (0.20).
			assertEquals("2", e1.getString("lateless"));
			assertEquals("1", e1.getString("latemore"));
			MyHashMap company = (MyHashMap) groups.get("2");
			assertEquals(1, company.getInt("level"));
			assertEquals("1", ((MyHashMap) company.get("udf")).getString("latemore"));
			// "lateless:0" gives 3, E1's 2 plus E2's 1.
			assertEquals("3", report.getString("lateless:0"));
		}
	}
}
