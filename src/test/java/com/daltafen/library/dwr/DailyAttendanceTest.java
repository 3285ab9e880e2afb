/*
 * Drives the Daily_Attendance process call through the web layer with JSON requests. Each request
 * names an action and an emp_list of rows, each holding the employee, the date and three more
 * fields. The tests then check the tables each action writes. An empty JSON array reply is
 * expected whenever an action succeeds.
 */
package com.daltafen.library.dwr;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.daltafen.library.TestDb;
import com.daltafen.library.TestWeb;
import com.daltafen.library.databean.LeaveRequestJobTest;
import com.daltafen.library.databean.ShiftFixture;
import com.daltafen.library.utilities.CscCalendar;

import org.junit.jupiter.api.Test;

/** Daily attendance screen: the board's actions on the rows the user ticked. */
class DailyAttendanceTest {

	@Test
	void aShiftSetOnTheBoardIsPlannedAndTheDayProcessedAgain() throws Exception {
		try (TestDb db = new TestDb(); TestWeb web = new TestWeb(db)) {
			ShiftFixture.shift(db, "D1", 8f, 17f);
			ShiftFixture.shift(db, "N1", 13f, 22f);
			ShiftFixture.employee(db, "E1", "D1");
			web.signIn("E1");
			// setshift plans N1 for that one day in mempl_time0trans and processes the day again,
			// so ttime_current1 then shows N1's 13.00 to 22.00 times.
			assertEquals("[]", DwrReply.call(web, "Daily_Attendance", "process",
					"{\"action\":\"setshift\",\"time0id\":\"N1\",\"emp_list\":[[\"E1\",\"2024-01-12\",\"\",\"\",\"\"]]}"));
			assertEquals("E1 2024-01-12 2024-01-12 N1", db.value("select employeeid || ' ' || start_date || ' ' || end_date"
					+ " || ' ' || time0id from mempl_time0trans"));
			assertEquals("N1 T 13.00 22.00", db.value("select time0id || ' ' || eventgrp || ' ' || sh_tm_bg || ' ' || sh_tm_en"
					+ " from ttime_current1 where employeeid = 'E1' and dateid = '2024-01-12'"));
			// the default times of a row come from that day's result: in (flag 0) or out (flag 1)
			assertEquals("4#13.00,5#22.00", DwrReply.call(web, "Daily_Attendance", "process", "{\"action\":\"setDefault\",\"emp_list\":"
					+ "[[\"E1\",\"2024-01-12\",\"\",\"0\",\"4\"],[\"E1\",\"2024-01-12\",\"\",\"1\",\"5\"]]}"));

			// setworkoff with day_type H records the 15th as a day off in tabsent_daily.
			assertEquals("[]", DwrReply.call(web, "Daily_Attendance", "process",
					"{\"action\":\"setworkoff\",\"day_type\":\"H\",\"emp_list\":[[\"E1\",\"2024-01-15\",\"\",\"\",\"\"]]}"));
			assertEquals("E1 2024-01-15 H", db.value("select employeeid || ' ' || dateid || ' ' || day_type from tabsent_daily"));
		}
	}

	@Test
	void anHourLeavePostedOnTheBoardGetsItsNumberAndDateAndQueuesItsTransfer() throws Exception {
		try (TestDb db = new TestDb(); TestWeb web = new TestWeb(db)) {
			// The leave fixture supplies the employee and leave type L06 that the posting needs.
			LeaveRequestJobTest.fixture(db);
			web.signIn("E1");
			assertEquals("[]", DwrReply.call(web, "Daily_Attendance", "process", "{\"action\":\"postleave\",\"leave_type\":\"L06\","
					+ "\"posting_type\":\"1\",\"leave_reason\":\"\",\"emp_list\":[[\"E1\",\"2024-01-15\",\"\",\"8.00\",\"10.00\"]]}"));
			// the database numbers and dates the document; its summary row and queued transfer follow
			assertEquals("1 " + new CscCalendar().getYYYYMMDD(), db.value("select absentid || ' ' || docdate from tabsent_nstda"));
			// 8.00 to 10.00 on the 15th is summed as 2.00 hours under document 1.
			assertEquals("1 2024-01-15 2.00", db.value("select docid || ' ' || dateid || ' ' || m_lv from tleave_summary"));
			// The transfer is only queued, with status W, rather than run during the call.
			assertEquals("TransferTimeProcess W", db.value("select class_name || ' ' || process_status from csc_quque"));
		}
	}
}
