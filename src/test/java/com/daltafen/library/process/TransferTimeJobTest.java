package com.daltafen.library.process;

import static com.daltafen.library.process.TimeFixture.ot;
import static com.daltafen.library.process.TimeFixture.params;
import static com.daltafen.library.process.TimeFixture.swipe;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.daltafen.library.TestDb;
import com.daltafen.library.databean.LeaveRequestJobTest;
import com.daltafen.library.databean.ShiftFixture;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.DbTable;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.session.InitialTable;
import com.daltafen.library.timeattendance.AdjustResult;
import com.daltafen.library.timeattendance.DayShift;
import com.daltafen.library.timeattendance.Shift;
import com.daltafen.library.timeattendance.WorkingShift;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utility.NRepairTtimeCurrent1;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** Swipes of TTIMETEMP become the daily working results TTIME_CURRENT / TTIME_CURRENT1. */
class TransferTimeJobTest {

	/** The first result row of an employee's day. */
	static Map<String, Object> day(TestDb db, String emp, String date) {
		return db.query("select * from ttime_current1 where employeeid = ? and dateid = ? order by sequence", emp, date).get(0);
	}

	static void assertHours(double expected, Object value) {
		assertEquals(expected, ((Number) value).doubleValue(), 1e-9);
	}

	@Test
	void transferWritesInOutLateAndOtOfEachDay() throws Exception {
		try (TestDb db = new TestDb()) {
			TimeFixture.shift(db);
			// an OT formula: ot1 = the actual OT of the day
			db.exec("insert into otformula(formulaid, policy, formula, tempvar01) values('F1', ?, ?, '=_ot1')",
					"chk = time1.getDouble(\"ac_ot\") > 0;", "result = time1.getDouble(\"ac_ot\");");
			swipe(db, "2024-01-10", 8.10, "0"); // 10 minutes late
			swipe(db, "2024-01-10", 18.30, "1");
			ot(db, "OT1", "2024-01-10", 17, 19); // OT after the shift, left at 18.30
			swipe(db, "2024-01-11", 7.55, "0");
			swipe(db, "2024-01-11", 16.30, "1"); // left 30 minutes early
			swipe(db, "2024-01-12", 6.00, "0");
			swipe(db, "2024-01-12", 17.05, "1");
			ot(db, "OT2", "2024-01-12", 6, 8); // OT before the shift
			db.exec("insert into ttime_current1(companyid, employeeid, dateid, sequence) values('100','E1','2024-01-11','09')");
			db.exec("update mtime0 set absent = 'J'"); // the shift's code of a day left early

			ProcessRunner.run("TransferTimeProcess", db.up, params("transfer", "2024-01-10", "2024-01-12"));

			assertEquals(3L, ((Number) db.value("select count(*) from ttime_current1")).longValue());
			Map<String, Object> d10 = day(db, "E1", "2024-01-10");
			assertHours(8.10, d10.get("m_tm_bg"));
			assertHours(18.30, d10.get("m_tm_en"));
			assertHours(0.10, d10.get("lt"));
			assertHours(2.00, d10.get("ap_ot"));
			assertHours(1.30, d10.get("ac_ot"));
			assertHours(1.30, d10.get("ot1"));
			Map<String, Object> d11 = day(db, "E1", "2024-01-11");
			assertHours(0.30, d11.get("m_lv"));
			assertEquals("J", d11.get("eventgrp"));
			assertHours(7.30, d11.get("hour_d"));
			assertEquals("J 0.30", db.value("select lv_type || ' ' || m_lv from tleave_summary where dateid = '2024-01-11'"));
			Map<String, Object> d12 = day(db, "E1", "2024-01-12");
			assertHours(0, d12.get("lt"));
			assertHours(2.00, d12.get("ac_ot"));
			Map<String, Object> head = db.query("select * from ttime_current where dateid = '2024-01-10'").get(0);
			assertHours(0.10, head.get("lt"));
			assertHours(1.30, head.get("ot"));
			// the late day saved again, by OT entered after the transfer (twice) and by its screen, and the J day twice: one LT and one J row still
			db.exec("insert into tot_af_process(companyid, employeeid, start_date, start_time, end_date, end_time)"
					+ " values('100','E1','2024-01-10',17,'2024-01-10',18)");
			ProcessRunner.run("ProcessOTAfterTransfer", db.up, params("", "2024-01-10", "2024-01-11"));
			ProcessRunner.run("ProcessOTAfterTransfer", db.up, params("", "2024-01-10", "2024-01-11"));
			DbRecord screen = new InitialRecord(db.up).getDbRecord("Ttime_current");
			DbTable lines = new InitialTable(db.up).getDbTable("Ttime_current1");
			screen.putChild(lines);
			screen.set("employeeid", "E1");
			screen.set("dateid", "2024-01-10");
			assertEquals(1, screen.search());
			assertEquals(2, screen.save());
			assertEquals("[LT LT 2024-01-10 0.10, J J 2024-01-11 0.30]", LeaveRequestJobTest.summary(db));
			// the late line edited on the screen: to a later arrival its LT row takes the new late, to on time it goes
			for (String[] in : new String[][] { { "8.20", "[LT LT 2024-01-10 0.20, J J 2024-01-11 0.30]" }, { "8.00", "[J J 2024-01-11 0.30]" } }) {
				assertEquals(1, screen.search());
				lines.first();
				lines.getCurrentRecordManager().set("m_tm_bg", in[0]);
				assertEquals(2, screen.save());
				assertEquals(in[1], LeaveRequestJobTest.summary(db));
			}
		}
	}

	/** a shift of a day with two shifts, deleted by its document: the other shift stays */
	@Test
	void aDeleteDocumentOnADayOfTwoShiftsKeepsTheOther() {
		DayShift day = new DayShift(new CscCalendar("2024-01-10"));
		for (String[] t : new String[][] { { "08:00", "12:00" }, { "13:00", "17:00" } }) {
			Shift sh = new Shift(new CscCalendar("2024-01-10"));
			sh.set_c_dt_in(new CscCalendar("2024-01-10 " + t[0]));
			sh.set_c_dt_out(new CscCalendar("2024-01-10 " + t[1]));
			sh.setEventGroup("T");
			day.put(sh);
		}
		day.adjust(new AdjustResult(new CscCalendar("2024-01-10"), "D", "D1", "T", "T", new CscCalendar("2024-01-10 08:00"),
				new CscCalendar("2024-01-10 12:00"), "", "", "", "X1", "E", "D", "", null, "", "", "", "", ""));
		assertEquals("[2024-01-10 13:00:00]", day.keySet().toString());
	}

	/** the next running code of a day counts on past a shift whose TR type is empty */
	@Test
	void theNextRunningCodeCountsOnPastAShiftWithoutTrType() {
		DayShift day = new DayShift(new CscCalendar("2024-01-10"));
		for (String[] t : new String[][] { { "08:00", "O1" }, { "18:00", "" } }) {
			Shift sh = new Shift(new CscCalendar("2024-01-10"));
			sh.set_c_dt_in(new CscCalendar("2024-01-10 " + t[0]));
			sh.setTR_Type(t[1]);
			day.put(sh);
		}
		assertEquals("O2", day.getNextRuningCode("O"));
	}

	/** results flattened for the previous and next shift: an OT result whose day is not among the work days fails the call, not a shorter table */
	@Test
	void aResultThatCannotBeFlattenedFailsTheRepair() throws Exception {
		try (TestDb db = new TestDb()) {
			DbRecord emp = new InitialRecord(db.up).getDbRecord("Memployee");
			emp.set("employeeid", "E1");
			emp.set("companyid", "100");
			Shift ot = new Shift(new CscCalendar("2024-01-13"));
			ot.set_c_dt_in(new CscCalendar("2024-01-13 09:00"));
			ot.set_c_dt_out(new CscCalendar("2024-01-13 12:00"));
			ot.setTR_Type("O0");
			ot.setEventGroup("O");
			DayShift day = new DayShift(new CscCalendar("2024-01-13"));
			day.put(ot);
			WorkingShift all = new WorkingShift();
			all.put("2024-01-13", day);
			assertThrows(IllegalStateException.class, () -> new NRepairTtimeCurrent1().repair(all, emp, new WorkingShift()));
		}
	}

	/** an OT document of Saturday's holiday that belongs to Sunday's holiday, while Sunday also holds an OT shift: it takes the place of Sunday's holiday */
	@Test
	void anOtDocumentTakesThePlaceOfTheNextDaysHolidayBesideItsOtherShifts() {
		Shift[] shifts = new Shift[3];
		String[][] t = { { "2024-01-13 08:00", "2024-01-13 17:00", "H0" }, { "2024-01-14 08:00", "2024-01-14 17:00", "H0" },
				{ "2024-01-14 18:00", "2024-01-14 20:00", "O0" } };
		for (int i = 0; i < t.length; i++) {
			shifts[i] = new Shift(new CscCalendar(t[i][0]));
			shifts[i].set_c_dt_in(new CscCalendar(t[i][0]));
			shifts[i].set_c_dt_out(new CscCalendar(t[i][1]));
			shifts[i].setTR_Type(t[i][2]);
			shifts[i].setEventGroup(t[i][2].substring(0, 1));
		}
		shifts[0].setNextShift(shifts[1]);
		DayShift saturday = new DayShift(new CscCalendar("2024-01-13"));
		saturday.put(shifts[0]);
		DayShift sunday = new DayShift(new CscCalendar("2024-01-14"));
		sunday.put(shifts[1]);
		sunday.put(shifts[2]);
		WorkingShift ws = new WorkingShift();
		ws.put("2024-01-14", sunday);
		saturday.setWorkingShift(ws);
		saturday.adjust(new AdjustResult(new CscCalendar("2024-01-14"), "O", "D1", "O", "O", new CscCalendar("2024-01-14 06:00"),
				new CscCalendar("2024-01-14 08:00"), "", "", "", "OT1", "O", "O", "", null, "", "", "", "", ""));
		assertEquals("[2024-01-14 06:00:00, 2024-01-14 18:00:00]", sunday.keySet().toString());
	}

	/** out at 14.00 is shorter than the shift's 8 hours: the second pass looks again and finds the later punch-out */
	@Test
	void aShortDayLooksAgainForALaterPunchOut() throws Exception {
		try (TestDb db = new TestDb()) {
			TimeFixture.shift(db);
			swipe(db, "2024-01-10", 8.00, "0");
			swipe(db, "2024-01-10", 14.00, "1");
			swipe(db, "2024-01-10", 23.30, "1");
			ProcessRunner.run("TransferTimeProcess", db.up, params("transfer", "2024-01-10", "2024-01-10"));
			assertHours(23.30, day(db, "E1", "2024-01-10").get("m_tm_en"));
		}
	}

	/** the process screen's words: lastN is N days before today */
	@Test
	void transferTakesLastNAndToday() throws Exception {
		try (TestDb db = new TestDb()) {
			TimeFixture.shift(db);
			String yesterday = new CscCalendar().decDate(1).getYYYYMMDD();
			swipe(db, yesterday, 8.00, "0");
			ProcessRunner.run("TransferTimeProcess", db.up, params("transfer", "last1", "today"));
			assertHours(8.00, day(db, "E1", yesterday).get("m_tm_bg"));
			assertEquals(2L, db.value("select count(*) from ttime_current1 where dateid >= ?", yesterday));
		}
	}

	/** a shift that takes the day's first and second swipe as in and out (STICKTM D) */
	@Test
	void stickToSwipesShiftSavesEveryDay() throws Exception {
		try (TestDb db = new TestDb()) {
			TimeFixture.shift(db);
			db.exec("update mtime0 set sticktm = 'D'");
			swipe(db, "2024-01-10", 8.10, "0");
			swipe(db, "2024-01-10", 17.20, "1");
			swipe(db, "2024-01-11", 7.50, "0");
			ProcessRunner.run("TransferTimeProcess", db.up, params("transfer", "2024-01-10", "2024-01-11"));
			assertHours(17.20, day(db, "E1", "2024-01-10").get("m_tm_en"));
			assertEquals("1", day(db, "E1", "2024-01-11").get("forget_out"));
		}
	}

	@Test
	void holidayWorkAndANightShiftAcrossMidnight() throws Exception {
		try (TestDb db = new TestDb()) {
			TimeFixture.shift(db);
			swipe(db, "2024-01-01", 9.00, "0");
			swipe(db, "2024-01-01", 12.00, "1");
			TimeFixture.employee(db, "E2", "N1");
			TimeFixture.time0(db, "N1", 22, 2, 3, 6, 7, false);
			swipe(db, "E2", "2024-01-10", 21.50, "0");
			swipe(db, "E2", "2024-01-11", 6.20, "1");

			ProcessRunner.run("TransferTimeProcess", db.up, params("transfer", "2024-01-01", "2024-01-01"));
			HashMap p = params("transfer", "2024-01-10", "2024-01-10");
			p.put("employeeSelect", "E2");
			ProcessRunner.run("TransferTimeProcess", db.up, p);

			Map<String, Object> holiday = day(db, "E1", "2024-01-01");
			assertEquals("I", holiday.get("eventgrp"));
			assertHours(3.00, holiday.get("hour_d"));
			assertEquals("0", db.value("select iswork from ttime_current where dateid = '2024-01-01'"));
			Map<String, Object> night = day(db, "E2", "2024-01-10");
			assertEquals("2024-01-11", night.get("m_dt_en"));
			assertHours(6.20, night.get("m_tm_en"));
			assertEquals("2024-01-11", night.get("dt_breakin"));
			assertHours(7.00, night.get("hour_d"));
		}
	}

	@Test
	void savedOtDocumentQueuesTheTransferOfItsDay() throws Exception {
		try (TestDb db = new TestDb()) {
			TimeFixture.shift(db);
			swipe(db, "2024-01-10", 8.00, "0");
			swipe(db, "2024-01-10", 19.00, "1");
			DbRecord tot1 = new InitialRecord(db.up).getDbRecord("Tot1");
			String[][] fields = { { "companyid", "100" }, { "otid", "OT1" }, { "line_no", "1" }, { "employeeid", "E1" }, { "docdate", "2024-01-09" },
					{ "start_date", "2024-01-10" }, { "start_time", "17.00" }, { "end_date", "2024-01-10" }, { "end_time", "19.00" },
					{ "wf_status", "6" } };
			for (String[] f : fields) {
				tot1.set(f[0], f[1]);
			}
			assertEquals(1, tot1.save());
			assertEquals("TransferTimeProcess", db.value("select class_name from csc_quque where process_status = 'W'"));

			assertEquals(1, new ProcessRunner(TestDb.DBNAME).runQueued());

			assertEquals("F", db.value("select process_status from csc_quque"));
			assertHours(2.00, day(db, "E1", "2024-01-10").get("ac_ot"));
		}
	}

	@Test
	void editedDocumentsAreTransferredAgainByTheOtherEntries() throws Exception {
		try (TestDb db = new TestDb()) {
			TimeFixture.shift(db);
			String today = new CscCalendar().getYYYYMMDD();
			for (String d : new String[] { "2024-01-10", "2024-01-11", "2024-01-12" }) {
				swipe(db, d, 8.00, "0");
				swipe(db, d, 18.00, "1");
			}
			ot(db, "OT1", "2024-01-10", 17, 18);
			db.exec("update tot1 set edit_date = '2024-02-01'");
			ot(db, "OT2", "2024-01-11", 17, 18); // compensatory OT edited today
			db.exec("update tot1 set ot_type = '2', edit_date = ? where otid = 'OT2'", today);
			db.exec("update ttimetemp set source = '0', edit_date = '2024-02-05' where swipedate = '2024-01-12'");
			String count = "select count(*) from ttime_current1 where dateid = ?";
			HashMap p = new HashMap();
			p.put("startDate", "2024-02-01");
			p.put("endDate", "2024-02-01");

			ProcessRunner.run("TimeProcessOnUpdateDoc", db.up, p);
			assertHours(1.00, day(db, "E1", "2024-01-10").get("ac_ot"));
			assertHours(0, (Number) db.value(count, "2024-01-11"));
			ProcessRunner.run("TransferTimeCompensate", db.up, new HashMap());
			assertHours(1.00, day(db, "E1", "2024-01-11").get("ac_ot"));
			assertHours(0, (Number) db.value(count, "2024-01-12"));
			p.put("startDate", "2024-02-03");
			ProcessRunner.run("DocRetroactive", db.up, p);
			assertHours(8.00, day(db, "E1", "2024-01-12").get("m_tm_bg"));
			// OT entered after the transfer, on a Saturday that has no result yet
			db.exec("insert into tot_af_process(companyid, employeeid, start_date, start_time, end_date, end_time)"
					+ " values('100','E1','2024-01-13',9,'2024-01-13',12)");
			ProcessRunner.run("ProcessOTAfterTransfer", db.up, params("", "2024-01-13", "2024-01-13"));
			Map<String, Object> sat = day(db, "E1", "2024-01-13");
			assertEquals("H", sat.get("eventgrp"));
			assertHours(3.00, sat.get("ac_ot"));
		}
	}

	/** a leave's summary row is rewritten by each transfer of its day, and by the day's history row, a two-day leave keeps one on each day, and a late line keeps its LT row beside a leave line */
	@Test
	void transferredLeaveKeepsOneSummaryRowADay() throws Exception {
		try (TestDb db = new TestDb()) {
			LeaveRequestJobTest.fixture(db);
			db.exec("insert into hadjposition(companyid, employeeid, adj_type, eff_date) values('100','E1','10','2020-01-01')");
			db.exec("update mtime0 set maxlate=4, ot_count='2', timesauto=0"); // the rules the time engine reads
			assertEquals(1, LeaveRequestJobTest.leave(new InitialRecord(db.up), "A1", "2024-01-15", 8.00, "2024-01-16", 17.00, "0", "2")
					.save());
			assertEquals(1, new ProcessRunner(TestDb.DBNAME).runQueued());
			ProcessRunner.run("TransferTimeProcess", db.up, params("transfer", "2024-01-15", "2024-01-16"));
			assertEquals("[A1 A 2024-01-15 8.00, A1 A 2024-01-16 8.00]", LeaveRequestJobTest.summary(db));
			// the first day saved into history, then updated there: its row is rewritten, not doubled
			DbRecord history = new InitialRecord(db.up).getDbRecord("Ttime_history1");
			Map<String, Object> current = day(db, "E1", "2024-01-15");
			for (String c : new String[] { "companyid", "employeeid", "dateid", "sequence", "docno", "doctype", "tr_type", "lv_ty", "m_lv" }) {
				history.set(c, String.valueOf(current.get(c)));
			}
			assertEquals(1, history.save());
			history.clearField();
			history.set("dateid", "2024-01-15");
			history.search();
			assertEquals(2, history.save());
			assertEquals("[A1 A 2024-01-15 8.00, A1 A 2024-01-16 8.00]", LeaveRequestJobTest.summary(db));
			// the month's leave total takes the old amount off before the new one goes on
			assertEquals(8.0, ((Number) db.value("select day_used from mempl_leave_total where employeeid='E1' and monthid=1 and day_type<>'LT'")).doubleValue());
			// E2's mixed day: late in the morning, a leave line after the late line; each keeps its row
			ShiftFixture.employee(db, "E2", "D1");
			db.exec("insert into hadjposition(companyid, employeeid, adj_type, eff_date) values('100','E2','10','2020-01-01')");
			double[] times = { 8.20, 13.00, 15.00, 17.00 };
			for (int i = 0; i < times.length; i++) {
				swipe(db, "E2", "2024-03-04", times[i], String.valueOf(i % 2));
			}
			DbRecord mixed = LeaveRequestJobTest.leave(new InitialRecord(db.up), "A2", "2024-03-04", 13.00, "2024-03-04", 15.00, "1", "0");
			mixed.set("employeeid", "E2");
			assertEquals(1, mixed.save());
			assertEquals(1, new ProcessRunner(TestDb.DBNAME).runQueued());
			assertHours(0.20, day(db, "E2", "2024-03-04").get("lt"));
			assertEquals("[A1 A 2024-01-15 8.00, A1 A 2024-01-16 8.00, A2 A 2024-03-04 2.00, LT LT 2024-03-04 0.20]", LeaveRequestJobTest.summary(db));
		}
	}
}
