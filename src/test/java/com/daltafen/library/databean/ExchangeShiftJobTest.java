/*
 * Saves the shift-exchange and holiday-exchange documents through their record beans and checks
 * the tadjtime0 rows each kind writes, one doctype at a time. The exchange helper fills the shared
 * fields of the _nstda and _ex documents from a flat pair list, and changeHoliday builds a holiday
 * header with two lines. One test runs everything in order on one database, so later steps see the
 * adjustments left by earlier ones; the refused second holiday exchange depends on the first.
 */
package com.daltafen.library.databean;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.daltafen.library.TestDb;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.DbTable;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.session.InitialTable;

import org.junit.jupiter.api.Test;

/** Exchange a shift or a holiday: the documents as the record screens save them. */
class ExchangeShiftJobTest {

	/**
	 * Filtering by doctype keeps each document kind's rows apart although they all share
	 * tadjtime0; eventgrp is shown so H and T entries can be told apart.
	 */
	private static String adjustments(TestDb db, String doctype) {
		return db.query("select updtype, employeeid, dt_bg, tm_bg, tm_en, time0id, eventgrp from tadjtime0"
				+ " where doctype = ? order by runno", doctype).stream().map(r -> r.get("updtype") + " "
						+ r.get("employeeid") + " " + r.get("dt_bg") + " " + r.get("tm_bg") + "-" + r.get("tm_en") + " "
						+ r.get("time0id") + " " + r.get("eventgrp")).toList().toString();
	}

	/**
	 * values holds field and value in alternating pairs, hence the step of 2.
	 */
	private static DbRecord exchange(InitialRecord beans, String bean, String id) throws Exception {
		DbRecord doc = beans.getDbRecord(bean);
		String[] values = { "companyid", "100", "texshiftid", id, "emp_exchange", "E1", "emp_receive", "E2", "docdate",
				"2024-01-09", "start_date", "2024-01-10", "end_date", "2024-01-10", "shift_exchange", "D1",
				"shift_receive", "N1", "wf_status", "4" };
		for (int i = 0; i < values.length; i += 2) {
			doc.set(values[i], values[i + 1]);
		}
		return doc;
	}

	/**
	 * The approved header has two lines, E1 and E2, each swapping the same worked Wednesday and
	 * Saturday stop day.
	 */
	private static DbRecord changeHoliday(InitialRecord beans, TestDb db, String id) throws Exception {
		DbRecord doc = beans.getDbRecord("Tchholiday0");
		DbTable lines = new InitialTable(db.up).getDbTable("Tchholiday1");
		doc.putChild(lines);
		doc.set("companyid", "100");
		doc.set("chholidayid", id);
		doc.set("wf_status", "4");
		for (int i = 1; i <= 2; i++) {
			DbRecord line = lines.getNewRecord();
			line.set("companyid", "100");
			line.set("chholidayid", id);
			line.set("line_no", String.valueOf(i));
			line.set("employeeid", "E" + i);
			line.set("change_date1", "2024-01-10"); // a Wednesday, worked
			line.set("change_date2", "2024-01-13"); // a Saturday, stop day
			lines.putNewRecord(line);
		}
		return doc;
	}

	@Test
	void approvedExchangesMoveTheShiftsBetweenTheEmployeesAndDays() throws Exception {
		try (TestDb db = new TestDb()) {
			ShiftFixture.shift(db, "D1", 8f, 17f);
			ShiftFixture.shift(db, "N1", 13f, 22f);
			ShiftFixture.employee(db, "E1", "D1");
			ShiftFixture.employee(db, "E2", "N1");
			InitialRecord beans = new InitialRecord(db.up);

			// holiday exchange: E1 and E2 work Saturday and have the Wednesday off
			DbRecord holiday = changeHoliday(beans, db, "H1");
			assertEquals(1, holiday.save());
			// Per employee: on the Wednesday the worked T slot is taken out and an H entry added;
			// on the Saturday the H entry is taken out and a T slot added, each with the
			// employee's own shift times.
			String rows = "[D E1 2024-01-10 8.00-17.00 D1 T, H E1 2024-01-10 8.00-17.00 D1 H, D E1 2024-01-13 8.00-17.00 D1 H,"
					+ " T E1 2024-01-13 8.00-17.00 D1 T, D E2 2024-01-10 13.00-22.00 N1 T, H E2 2024-01-10 13.00-22.00 N1 H,"
					+ " D E2 2024-01-13 13.00-22.00 N1 H, T E2 2024-01-13 13.00-22.00 N1 T]";
			assertEquals(rows, adjustments(db, "CH"));
			// A second save returns 2 and leaves exactly the same rows, not a doubled set.
			assertEquals(2, holiday.save());
			assertEquals(rows, adjustments(db, "CH"));
			// those days now carry adjustments: a second exchange of them is refused
			assertEquals(-1, changeHoliday(beans, db, "H2").save());
			assertEquals(0, ((Number) db.value("select count(*) from tchholiday0 where chholidayid = 'H2'")).intValue());

			// swap: each gives up his shift of the day and takes the other's, by the plain document and by _nstda
			String swap = "[D E1 2024-01-10 8.00-17.00 D1 T, T E1 2024-01-10 13.00-22.00 N1 T,"
					+ " D E2 2024-01-10 13.00-22.00 N1 T, T E2 2024-01-10 8.00-17.00 D1 T]";
			// The plain document names the two employees as employeeid and receiverid and gives no
			// shift fields; the shifts come from each employee's own record.
			DbRecord plain = beans.getDbRecord("Texchangeshift");
			for (String[] f : new String[][] { { "companyid", "100" }, { "exshiftid", "X0" }, { "employeeid", "E1" },
					{ "receiverid", "E2" }, { "start_date", "2024-01-10" }, { "end_date", "2024-01-10" }, { "wf_status", "4" } }) {
				plain.set(f[0], f[1]);
			}
			assertEquals(1, plain.save());
			assertEquals(swap, adjustments(db, "E"));
			// The plain document is deleted, its result not checked, so the X1 save below is
			// compared against a clean set of E rows.
			plain.delete();
			assertEquals(1, exchange(beans, "Texchangeshift_nstda", "X1").save());
			assertEquals(swap, adjustments(db, "E"));
			// hand over: E1 leaves his shift to E2
			assertEquals(1, exchange(beans, "Texchangeshift_ex", "X2").save());
			// The _ex document only takes E1's D1 slot out and gives the same slot to E2, so two
			// rows instead of four.
			assertEquals("[D E1 2024-01-10 8.00-17.00 D1 T, T E2 2024-01-10 8.00-17.00 D1 T]", adjustments(db, "EX"));
			// Four queued entries exist after all the saves above.
			assertEquals(4, ShiftFixture.queued(db).size());
		}
	}
}
