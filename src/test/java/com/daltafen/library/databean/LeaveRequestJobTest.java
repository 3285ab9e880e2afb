/*
 * Saves leave documents through the record beans the screens use and checks what they write to
 * tleave_summary, tadjtime0, mempl_vacation, workflow_data and the processing queue. fixture sets
 * up the calendar and leave rules described in the class comment, leave builds an approved
 * one-employee Tabsent_nstda document, and summary flattens tleave_summary for comparison. The
 * refusal cases set source to daily_attendance with a param map, then read the reason back from
 * the map under daily_error. Each test opens its own database, so balances and existing leave only
 * come from the steps inside that test.
 */
package com.daltafen.library.databean;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltafen.library.TestDb;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.DbTable;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.session.InitialTable;

import java.util.HashMap;

import org.junit.jupiter.api.Test;

/**
 * Leave request: the leave documents as the record screens save them. E1 works D1 (8.00-12.00,
 * 13.00-17.00, Monday to Friday); Thursday 2024-01-11 is a public holiday; annual leave L06 gives
 * 10 days in 2024.
 */
public class LeaveRequestJobTest {

	@Test
	void approvedLeaveIsCountedAndACancelTakesItBack() throws Exception {
		try (TestDb db = new TestDb()) {
			fixture(db);
			InitialRecord beans = new InitialRecord(db.up);
			// Wednesday to Friday across the holiday: the two working days are counted
			DbRecord leave = leave(beans, "A1", "2024-01-10", 8.00, "2024-01-12", 17.00, "0", "3");
			assertEquals(1, leave.save());
			// the save queues the transfer of the employee's leave days
			assertEquals("TransferTimeProcess W", db.value("select class_name || ' ' || process_status from csc_quque"));
			// two hours on Tuesday afternoon, entered by HR (status 6): a workflow document records it
			db.exec("insert into mconfig(companyid,configid,config_value) values('100','TAGWF','Y')");
			// Leave format "1" with 0 days is an hours leave, here 13.00 to 15.00.
			DbRecord byHr = leave(beans, "A2", "2024-01-16", 13.00, "2024-01-16", 15.00, "1", "0");
			byHr.set("wf_status", "6");
			assertEquals(1, byHr.save());
			assertEquals("AT2024-2 8001 E1", db.value("select doc_no || ' ' || wf_id || ' ' || initiator from workflow_data"));
			// The workflow's doc_no is written back to the leave as wf_ref_doc.
			assertEquals("AT2024-2", db.value("select wf_ref_doc from tabsent_nstda where absentid='A2'"));
			// one day with lines of two hours in the morning and the afternoon, and a document over two dates
			DbRecord oneDay = beans.getDbRecord("Tabsentdate0");
			DbTable lines = new InitialTable(db.up).getDbTable("Tabsentdate1");
			oneDay.putChild(lines);
			put(oneDay, "companyid", "100", "absentid", "D1", "employeeid", "E1", "absent_date", "2024-01-15", "wf_status", "4");
			DbRecord line = lines.getNewRecord();
			put(line, "companyid", "100", "absentid", "D1", "line_no", "1", "employeeid", "E1", "type_absent", "L06",
					"start_time", "8.00", "end_time", "10.00");
			lines.putNewRecord(line);
			line = lines.getNewRecord();
			put(line, "companyid", "100", "absentid", "D1", "line_no", "2", "employeeid", "E1", "type_absent", "L06",
					"start_time", "15.00", "end_time", "17.00");
			lines.putNewRecord(line);
			assertEquals(1, oneDay.save());
			assertEquals(2, oneDay.save()); // saved again: each line's summary row is rewritten, not doubled
			DbRecord days = beans.getDbRecord("Tabsent_m_date");
			put(days, "companyid", "100", "absentid", "M1", "employeeid", "E1", "type_absent", "L06", "start_date", "2024-01-17",
					"end_date", "2024-01-18", "wf_status", "4");
			assertEquals(1, days.save());

			// A1 gives 2024-01-10 and 2024-01-12 at 8.00 each, skipping the Thursday holiday; D1
			// gives one 2.00 row per line; M1 writes doctype S instead of A.
			assertEquals("[A1 A 2024-01-10 8.00, A1 A 2024-01-12 8.00, D1 A 2024-01-15 2.00, D1 A 2024-01-15 2.00,"
					+ " A2 A 2024-01-16 2.00, M1 S 2024-01-17 8.00, M1 S 2024-01-18 8.00]", summary(db));
			// Only D1 and M1 write tadjtime0 rows: D1's first line takes out 8.00-17.00, adds A
			// 8.00-10.00 and T 10.00-17.00, and its second line takes out 10.00-17.00 and splits
			// it into T 10.00-15.00 and A 15.00-17.00.
			assertEquals("[D1 D 8.00-17.00, D1 A 8.00-10.00, D1 T 10.00-17.00, D1 D 10.00-17.00, D1 T 10.00-15.00, D1 A 15.00-17.00,"
					+ " M1 A 8.00-17.00, M1 A 8.00-17.00]",
					db.query("select docid || ' ' || updtype || ' ' || tm_bg || '-' || tm_en a from tadjtime0 order by runno")
							.stream().map(r -> r.get("a")).toList().toString());
			assertEquals("B1", db.value("select bu1 from tabsent_nstda where absentid='A1'"));

			// cancelled documents leave nothing behind
			leave.set("wf_status", "9");
			assertEquals(2, leave.save());
			oneDay.set("wf_status", "9");
			assertEquals(2, oneDay.save());
			days.set("wf_status", "9");
			assertEquals(2, days.save());
			// A2 was never cancelled, so its row is the only one left.
			assertEquals("[A2 A 2024-01-16 2.00]", summary(db));
			assertEquals(0L, ((Number) db.value("select count(*) from tadjtime0")).longValue());
		}
	}

	@Test
	void aLeaveOverTheBalanceIsRefusedAndAnAdjustmentKeepsOneSummaryRow() throws Exception {
		try (TestDb db = new TestDb()) {
			fixture(db);
			InitialRecord beans = new InitialRecord(db.up);
			assertEquals(1, leave(beans, "A1", "2024-01-10", 8.00, "2024-01-12", 17.00, "0", "3").save());
			// 2 of 10 days used: 9 more days are refused from the daily attendance screen, 1 is taken
			DbRecord over = leave(beans, "A3", "2024-02-05", 8.00, "2024-02-15", 17.00, "0", "9");
			HashMap param = new HashMap();
			over.setParam(param);
			over.set("source", "daily_attendance");
			assertEquals(-1, over.save());
			// The error is the employee, name, start date and message joined by "#".
			assertEquals("E1#Name Of E1#2024-02-05#สิทธิการลาไม่พอ", param.get("daily_error"));
			DbRecord fits = leave(beans, "A4", "2024-02-05", 8.00, "2024-02-05", 17.00, "0", "1");
			fits.setParam(new HashMap());
			fits.set("source", "daily_attendance");
			assertEquals(1, fits.save());
			assertTrue(summary(db).endsWith("A4 A 2024-02-05 8.00]"), summary(db));

			// an hour leave corrected on its adjustment row: its summary row follows, once
			DbRecord adj = beans.getDbRecord("Tadjtime0");
			put(adj, "companyid", "100", "docid", "X1", "doctype", "A", "updtype", "A", "employeeid", "E1", "docdate",
					"2024-03-04", "dt_bg", "2024-03-04", "tm_bg", "8.00", "dt_en", "2024-03-04", "tm_en", "10.00", "time0id",
					"D1", "eventgrp", "L06", "lv_ty", "L06", "lv", "2.00");
			assertEquals(1, adj.save());
			adj.set("tm_en", "11.00");
			adj.set("lv", "3.00");
			assertEquals(2, adj.save());
			// After the correction there is one summary row, carrying the new 3.00 and not the
			// first 2.00.
			assertEquals("[3.00]", db.query("select m_lv from tleave_summary where docid='X1'").stream()
					.map(r -> r.get("m_lv").toString()).toList().toString());
		}
	}

	@Test
	void aWomenOnlyLeaveIsSavedForAWomanAndRefusedToAMan() throws Exception {
		try (TestDb db = new TestDb()) {
			fixture(db);
			ShiftFixture.employee(db, "E2", "D1");
			// E1 gets sex '2' and E2 sex '1'; with sex_type '2' on the group only E1's leave is
			// accepted.
			db.exec("update memployee set branchid='B1', branch='B1', firsthiredate='2020-01-01', sex=case employeeid when 'E1' then '2' else '1' end");
			db.exec("update meventgrp1 set sex_type='2'");
			InitialRecord beans = new InitialRecord(db.up);
			DbRecord woman = leave(beans, "A1", "2024-02-05", 8.00, "2024-02-05", 17.00, "0", "1");
			woman.setParam(new HashMap());
			woman.set("source", "daily_attendance");
			assertEquals(1, woman.save());
			DbRecord man = leave(beans, "A2", "2024-02-06", 8.00, "2024-02-06", 17.00, "0", "1");
			HashMap param = new HashMap();
			man.setParam(param);
			put(man, "employeeid", "E2", "source", "daily_attendance");
			assertEquals(-1, man.save());
			assertEquals("E2#Name Of E2#2024-02-06#เพศในการลาไม่ถูกต้อง", param.get("daily_error"));
		}
	}

	@Test
	void lastYearsLeaveIsCarriedOverUpToItsMaximumOnce() throws Exception {
		try (TestDb db = new TestDb()) {
			fixture(db);
			int y = java.time.LocalDate.now().getYear();
			// The TA100x period settings are moved to the current year, as the carry-over test
			// needs that year and the one before.
			db.exec("update mconfig set config_value = replace(config_value, '2024', ?) where configid like 'TA100%'", String.valueOf(y));
			// Carry-over is turned on with a maximum of 3 days.
			db.exec("update meventgrp1 set ps_over_avi = '1', ps_over_day_limit = 90, ps_over_min = 1, ps_over_max = 3");
			db.exec("update mempl_vacation set yearid = ?", y - 1); // 10 days left from last year, 10 this year
			db.exec("insert into mempl_vacation(companyid,employeeid,eventgrp,yearid,vacation0,vacation1) values('100','E1','L06',?,"
					+ "'00:00:00','10:00:00')", y);
			java.time.LocalDate feb = java.time.LocalDate.of(y, 2, 1), mar = java.time.LocalDate.of(y, 3, 1);
			// (8 - weekday) % 7 steps forward to the next Monday, or stays put on a Monday: a
			// Thursday (4) moves 4 days, a Monday (1) moves 7 % 7 = 0.
			feb = feb.plusDays((8 - feb.getDayOfWeek().getValue()) % 7); // Mondays
			mar = mar.plusDays((8 - mar.getDayOfWeek().getValue()) % 7);
			InitialRecord beans = new InitialRecord(db.up);
			// 12 days: 3 (the most) from last year, 9 from this year, as the leave screen's check splits them;
			// then 2 more days are refused
			DbRecord twelve = leave(beans, "C1", feb.toString(), 8.00, feb.plusDays(15).toString(), 17.00, "0", "12");
			DbRecord two = leave(beans, "C2", mar.toString(), 8.00, mar.plusDays(1).toString(), 17.00, "0", "2");
			// Each comma-separated leaveused entry starts with a year and the days charged to it,
			// here 3 from last year and 9 from this year.
			twelve.set("leaveused", (y - 1) + ":3:0," + y + ":9:0");
			two.set("leaveused", (y - 1) + ":0:0," + y + ":2:0");
			for (DbRecord r : new DbRecord[] { twelve, two }) {
				r.setParam(new HashMap());
				r.set("source", "daily_attendance");
			}
			assertEquals(1, twelve.save());
			// tleave_summary rows are grouped by year, one per day charged: 3 last year and 9 this
			// year.
			assertEquals("[" + (y - 1) + " 3, " + y + " 9]", db.query("select yearid || ' ' || count(*) a from tleave_summary group by"
					+ " yearid order by yearid").stream().map(r -> r.get("a")).toList().toString());
			// All 10 of this year's days are spent after 1 carried day is exhausted by the cap, so
			// two more are refused.
			assertEquals(-1, two.save());
		}
	}

	@Test
	void withoutLimitsByBranchTheRequestDatesAreCheckedAgainstTheGroupsOwnLimits() throws Exception {
		try (TestDb db = new TestDb()) {
			fixture(db);
			// The loop steps back over Saturday (6) and Sunday (7) to the last weekday before
			// today.
			java.time.LocalDate day = java.time.LocalDate.now().minusDays(1);
			while (day.getDayOfWeek().getValue() > 5) {
				day = day.minusDays(1);
			}
			// TALVSET 'N' switches off limits by branch, so the meventgrp limits set below apply.
			db.exec("update mconfig set config_value = case configid when 'TALVSET' then 'N' else replace(config_value, '2024', ?) end",
					String.valueOf(day.getYear()));
			db.exec("update memployee set approve_date = '2020-04-01'");
			db.exec("update mtime0 set status = '0'"); // the week of MTIME1, as the working days are counted
			// lvpastlimit 7 allows leave up to 7 days back and lvfuturelimit 30 up to 30 days
			// ahead; limits 5 sets the yearly allowance.
			db.exec("update meventgrp set daytype = '2', limits = 5, limit_times = 99, month_limit0 = 99, month_limit1 = 99,"
					+ " month_limit2 = 99, month_limit3 = 99, lvpastlimit = 7, lvfuturelimit = 30");
			InitialRecord beans = new InitialRecord(db.up);
			// the last working day is within the 7 days back; the same weekday two weeks before is not
			DbRecord near = leave(beans, "P1", day.toString(), 8.00, day.toString(), 17.00, "0", "1");
			// Same weekday 14 days earlier, beyond the 7-day past limit.
			DbRecord far = leave(beans, "P2", day.minusDays(14).toString(), 8.00, day.minusDays(14).toString(), 17.00, "0", "1");
			for (DbRecord r : new DbRecord[] { near, far }) {
				r.setParam(new HashMap());
				r.set("source", "daily_attendance");
			}
			// ENG makes the error message come back in English for the check below.
			db.up.set("lang", "ENG");
			assertEquals(-1, far.save());
			assertTrue(far.getParam().get("daily_error").toString().endsWith("Leave in previous is over limit"));
			assertEquals(1, near.save());
			// After saving, vacation1 for the year reads 5:00:00, the limits value set above, not
			// the 10:00:00 the fixture inserted.
			assertEquals("5:00:00", db.value("select vacation1 from mempl_vacation where yearid = ?", day.getYear()));
		}
	}

	@Test
	void aLeaveEndingWhereAnotherBeginsIsSavedBesideIt() throws Exception {
		try (TestDb db = new TestDb()) {
			fixture(db);
			InitialRecord beans = new InitialRecord(db.up);
			// A1 runs 13.00-15.00 and A2 10.00-13.00, so they meet exactly at 13.00 without
			// overlapping.
			assertEquals(1, leave(beans, "A1", "2024-01-16", 13.00, "2024-01-16", 15.00, "1", "0").save());
			assertEquals(1, leave(beans, "A2", "2024-01-16", 10.00, "2024-01-16", 13.00, "1", "0").save());
		}
	}

	@Test
	void aBranchWithoutALimitPerRequestTakesARequestOfAnyLength() throws Exception {
		try (TestDb db = new TestDb()) {
			fixture(db);
			// The fixture allows 30 days per request; 0 is tested here with a five-day week.
			db.exec("update meventgrp1 set limit_per_request = 0");
			DbRecord week = leave(new InitialRecord(db.up), "A1", "2024-02-05", 8.00, "2024-02-09", 17.00, "0", "5");
			week.setParam(new HashMap());
			week.set("source", "daily_attendance");
			assertEquals(1, week.save());
		}
	}

	/**
	 * Always employee E1, leave type L06, approved (status 4), with docdate equal to the start
	 * date; the times go in through String.valueOf, so 8.00 is stored as "8.0".
	 */
	public static DbRecord leave(InitialRecord beans, String id, String from, double fromTime, String to, double toTime,
			String format, String days) throws Exception {
		DbRecord r = beans.getDbRecord("Tabsent_nstda");
		put(r, "companyid", "100", "absentid", id, "employeeid", "E1", "type_absent", "L06", "start_date", from, "end_date", to,
				"start_time", String.valueOf(fromTime), "end_time", String.valueOf(toTime), "leave_format", format, "leave_day",
				days, "wf_status", "4", "docdate", from);
		return r;
	}

	private static void put(DbRecord r, String... fieldValues) throws Exception {
		for (int i = 0; i < fieldValues.length; i += 2) {
			r.set(fieldValues[i], fieldValues[i + 1]);
		}
	}

	/**
	 * Ordered by date and then docid, so rows of one date appear in document order.
	 */
	public static String summary(TestDb db) {
		return db.query("select docid || ' ' || doctype || ' ' || dateid || ' ' || m_lv s from tleave_summary order by dateid, docid")
				.stream().map(r -> r.get("s")).toList().toString();
	}

	/** The settings, shift, holiday and annual-leave type of the class comment. */
	public static void fixture(TestDb db) {
		// TA1001 to TA1004 bound the year 2024, TALVSET 'Y' turns on limits by branch, and TALVFD
		// names the branch field.
		for (String[] c : new String[][] { { "TA1001", "2024-01-01" }, { "TA1002", "2024-12-31" }, { "TA1003", "2024-01-01" },
				{ "TA1004", "2024-12-31" }, { "TALVSET", "Y" }, { "TALVFD", "branch" } }) {
			db.exec("insert into mconfig(companyid,configid,config_value) values('100',?,?)", c[0], c[1]);
		}
		ShiftFixture.shift(db, "D1", 8f, 17f);
		ShiftFixture.employee(db, "E1", "D1");
		db.exec("update memployee set branchid='B1', branch='B1', firsthiredate='2020-01-01' where employeeid='E1'");
		db.exec("insert into mholiday1(companyid,holidayid,hdate,tdesc) values('100','H1','2024-01-11','Holiday')");
		db.exec("insert into meventgrp(companyid,eventgrpid,branchid,daytype,tdesc,edesc) values('100','L06','B1','7','Annual','Annual')");
		// The branch rule gives 10 days a year (limits), 30 days per request and 99 for the
		// monthly and times limits.
		db.exec("insert into meventgrp1(companyid,branchid,eventgrpid,daytype,tdesc,edesc,limits,month_limit0,month_limit1,"
				+ "month_limit2,month_limit3,limit_per_request,limit_times) values('100','B1','L06','7','Annual','Annual',10,99,99,99,99,30,99)");
		// The balance of 10:00:00 matches the 10 days of the branch rule; vacation0 starts at
		// zero.
		db.exec("insert into mempl_vacation(companyid,employeeid,eventgrp,yearid,vacation0,vacation1) values('100','E1','L06',2024,"
				+ "'00:00:00','10:00:00')");
	}
}
