/*
 * Drives the roster DWR services for two active employees of pathway P1 and three shifts, and
 * reads back the tables they write. Each test makes its calls, then checks the stored rows;
 * removal calls are checked by counting what is left. Upload files go to the dirupload folder, and
 * the services get that folder and the bare file name.
 */
package com.daltafen.library.dwr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltafen.library.TestDb;
import com.daltafen.library.TestWeb;
import com.daltafen.library.utilities.CscCalendar;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** Roster pages: Time0transaction_dwr, UserChangeShift, Createemployeelist_dwr, Createshiftlist_dwr. */
class RosterDwrTest {

	/**
	 * D1 and N1 differ only in sticktm, R1 also in status.
	 */
	private static void employees(TestDb db) {
		db.exec("insert into memployee(companyid,employeeid,status,startdate,pathwayid) values('100','E1','A','2020-01-01','P1'),"
				+ "('100','E2','A','2020-01-01','P1')");
		db.exec("insert into mtime0(companyid,time0id,status,sticktm) values('100','D1','0','Y'),('100','N1','0','N'),('100','R1','1','Y')");
	}

	private static String file(TestDb db, String name, String text) throws Exception {
		// The name is appended to db.dir(...) without a separator, so the file lands in the folder
		// only if that string ends with one.
		Files.write(new File(db.dir("dirupload") + name).toPath(), text.getBytes(StandardCharsets.UTF_8));
		return name;
	}

	/** a shift-plan row saved and deleted again; a user holiday marked and unmarked */
	@Test
	void planRowsAndUserHolidaysAreSavedAndRemoved() throws Exception {
		try (TestDb db = new TestDb(); TestWeb web = new TestWeb(db)) {
			employees(db);
			web.signIn("E1");
			// Employee, company, start date, end date, shift: the same array drives saving and
			// then deleting.
			String[] row = { "E1", "100", "2024-03-04", "2024-03-08", "D1" };
			assertEquals("1", DwrReply.array(web, "Time0transaction_dwr", "saveRow", row));
			assertEquals("D1", db.value("select time0id from mempl_time0trans where employeeid='E1' and start_date='2024-03-04' and end_date='2024-03-08'"));
			assertEquals("1", DwrReply.array(web, "Time0transaction_dwr", "delRow", row));
			// count(*) comes back as a Long, hence 0L.
			assertEquals(0L, db.value("select count(*) from mempl_time0trans"));

			// Dates go in as dd-MM-yyyy and are stored as yyyy-MM-dd; A adds the holiday and D
			// removes it.
			assertEquals("1", DwrReply.call(web, "UserChangeShift", "changeShiftByUser", "E1", "10-03-2024", "A"));
			assertEquals("2024-03-10", db.value("select dateid from mdefine_holiday where employeeid='E1'"));
			assertEquals("0", DwrReply.call(web, "UserChangeShift", "changeShiftByUser", "E1", "10-03-2024", "D"));
			assertEquals(0L, db.value("select count(*) from mdefine_holiday"));
		}
	}

	/** a list of employees from a file, then one group-OT line per employee and day */
	@Test
	void employeeListBecomesGroupOtLines() throws Exception {
		try (TestDb db = new TestDb(); TestWeb web = new TestWeb(db)) {
			employees(db);
			web.signIn("E1");
			// E9 has no memployee row, so only E1 and E2 reach the temporary list.
			String listid = DwrReply.call(web, "Createemployeelist_dwr", "createlist", db.dir("dirupload"), file(db, "emp.txt", "E1\nE2\nE9\n"));
			assertEquals(2L, db.value("select count(*) from emp_create_list_temp where listid=? and creator='E1'", listid));
			// Two employees over two days, the 4th and 5th, make four lines of 17.00-20.00, 3.00
			// each.
			DwrReply.call(web, "Createemployeelist_dwr", "moveToEmpList", listid, "2024-03-04", "2024-03-05", "17.00", "20.00");
			List<Map<String, Object>> lines = db.query("select employeeid, start_date, total_time from emp_create_list where listid=? order by employeeid, start_date", listid);
			assertEquals(4, lines.size());
			// Ordered by employee then date, the last line is E2 on the 5th.
			assertEquals("E2|2024-03-05|3.00", lines.get(3).get("employeeid") + "|" + lines.get(3).get("start_date") + "|" + lines.get(3).get("total_time"));
			DwrReply.call(web, "Createemployeelist_dwr", "removeList", listid);
			assertEquals(0L, db.value("select count(*) from emp_create_list_temp"));

			// Each line holds employee, start date, start time, end date, end time; the pathway
			// comes from memployee and 17.00-19.30 gives 2.30.
			String detail = DwrReply.call(web, "Createemployeelist_dwr", "createlistWithDetails", db.dir("dirupload"),
					file(db, "det.txt", "E1,2024-03-04,17.00,2024-03-04,19.30\n"));
			assertEquals("P1|2.30", db.query("select pathwayid, total_time from emp_create_list_temp where listid=?", detail).stream()
					.map(r -> r.get("pathwayid") + "|" + r.get("total_time")).findFirst().get());
		}
	}

	/** a monthly shift-plan file: days of shifts that may be planned from today on; the admin form with its line checks */
	@Test
	void shiftPlanFileFillsTheTemporaryTables() throws Exception {
		try (TestDb db = new TestDb(); TestWeb web = new TestWeb(db)) {
			employees(db);
			web.signIn("E1");
			CscCalendar next = new CscCalendar();
			// Day 1 first, then one month on: the plan starts on the first of next month, so each
			// planned day lies ahead of today.
			next.setDate(1);
			next.incMonth(1);
			String mm = next.getMM() + "," + next.getYear();
			// The file names the month, then a row of day numbers, then the employee's shift for
			// each day.
			String listid = DwrReply.call(web, "Createshiftlist_dwr", "createlist", db.dir("dirupload"),
					file(db, "plan.csv", mm + "\nemp,1,2,3\nE1,D1,N1,D1\n"));
			assertEquals("01-" + next.getMM() + "-" + next.getYear() + ",03-" + next.getMM() + "-" + next.getYear(),
					String.join(",", db.query("select date from emp_create_shift_temp where listid=? and time0id='D1' order by date", listid)
							.stream().map(r -> (String) r.get("date")).toArray(String[]::new)));
			// Only the two D1 days are stored; the N1 day on the 2nd leaves no row.
			assertEquals(2L, db.value("select count(*) from emp_create_shift_temp"));
			DwrReply.call(web, "Createshiftlist_dwr", "removeDb", listid);
			assertEquals(0L, db.value("select count(*) from emp_create_shift_temp"));

			// Each line here carries month, year, employee, two x fields, R1 and a digit before
			// the day shifts; B1 is passed as a further argument.
			String v2 = DwrReply.call(web, "Createshiftlist_dwr", "createlistAdminV2", db.dir("dirupload"),
					file(db, "plan2.csv", "header\n" + mm + ",E1,x,x,R1,1,D1,,D1\n" + mm + ",E2,x,x,R1,2,D1,X9\n"), "B1");
			List<Map<String, Object>> rows = db.query("select employeeid, time011, time031, time022, status from mtime2_temp_import where listid=? order by line_no", v2);
			// E1's line, with an empty middle day, is read back as D1 in time011 and time031.
			assertEquals("E1|D1|D1", rows.get(0).get("employeeid") + "|" + rows.get(0).get("time011") + "|" + rows.get(0).get("time031"));
			assertEquals("X9|4", rows.get(1).get("time022") + "|" + rows.get(1).get("status"), "an unknown shift code");
			assertTrue(rows.size() == 2);
		}
	}

	/** an admin-form line is a shift mismatch only when its shift is not the employee's own */
	@Test
	void shiftPlanLineMatchesTheEmployeesShift() throws Exception {
		try (TestDb db = new TestDb(); TestWeb web = new TestWeb(db)) {
			employees(db);
			// Only E1 gets R1 as its own shift, so E1's line gets status 1 and E2's status 2.
			db.exec("update memployee set time0='R1' where employeeid='E1'");
			web.signIn("E1");
			CscCalendar next = new CscCalendar();
			next.setDate(1);
			next.incMonth(1);
			String mm = next.getMM() + "," + next.getYear();
			String v2 = DwrReply.call(web, "Createshiftlist_dwr", "createlistAdminV2", db.dir("dirupload"),
					file(db, "plan3.csv", "header\n" + mm + ",E1,x,x,R1,1,D1\n" + mm + ",E2,x,x,R1,1,D1\n"), "B1");
			assertEquals("[E1|1, E2|2]", db.query("select employeeid, status from mtime2_temp_import where listid=? order by line_no", v2)
					.stream().map(r -> r.get("employeeid") + "|" + r.get("status")).toList().toString());
		}
	}
}
