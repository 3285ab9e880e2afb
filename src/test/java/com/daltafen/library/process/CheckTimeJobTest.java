/*
 * Tests the swipe-checking jobs. CheckTimeProcess writes one ttimeerror row for each problem on
 * each day, and DeleteCheckTimeProcess removes the rows of a date range. A further test runs
 * CheckSleepPattern, which records each night's first and last swipe in msleep_pattern. Errors are
 * compared as one joined string built by errors.
 */
package com.daltafen.library.process;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.daltafen.library.TestDb;
import com.daltafen.library.utilities.CscCalendar;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/** Swipes checked against the schedule (TTIMEERROR), the list deleted, the night-sleep check. */
class CheckTimeJobTest {

	/**
	 * Joins each error row as "date type value", ordered by date and then type and separated by ",
	 * ", so one assertEquals checks the whole list.
	 */
	static String errors(TestDb db) {
		return db.query("select dateshift, error_type, error_value from ttimeerror order by dateshift, error_type").stream()
				.map(r -> r.get("dateshift") + " " + r.get("error_type") + " " + r.get("error_value")).collect(Collectors.joining(", "));
	}

	@Test
	void checkListsTheErrorsOfEachDayAndClearDeletesThoseOfTheRange() throws Exception {
		try (TestDb db = new TestDb()) {
			TimeFixture.shift(db);
			TimeFixture.swipe(db, "2024-01-10", 8.20, "0"); // late, no swipe out
			TimeFixture.swipe(db, "2024-01-11", 7.50, "0"); // no swipe out
			TimeFixture.swipe(db, "2024-01-12", 7.50, "0");
			TimeFixture.swipe(db, "2024-01-12", 17.00, "1");

			ProcessRunner.run("CheckTimeProcess", db.up, TimeFixture.params("check", "2024-01-10", "2024-01-12"));
			// The 10th has type 1, a missing swipe-out whose value is the expected 17.00 out, and
			// type 2, 20 minutes late (8.20 against an 8.00 start). The 11th has only type 1. The
			// 12th is absent because both of its swipes are in time.
			assertEquals("2024-01-10 1 10-01-2024:17.00, 2024-01-10 2 0.20, 2024-01-11 1 11-01-2024:17.00", errors(db));
			// Clearing only the 10th must leave the 11th's rows in place.
			ProcessRunner.run("DeleteCheckTimeProcess", db.up, TimeFixture.params("clear", "2024-01-10", "2024-01-10"));
			assertEquals("2024-01-11", db.value("select distinct dateshift from ttimeerror"));
		}
	}

	/** the process screen's word today: today's swipes are checked */
	@Test
	void checkTakesToday() throws Exception {
		try (TestDb db = new TestDb()) {
			TimeFixture.shift(db);
			// Clears the fixture's stop-day markers, so the result does not depend on which
			// weekday today is.
			db.exec("update mtime1 set stopday = 0");
			String today = new CscCalendar().getYYYYMMDD();
			TimeFixture.swipe(db, today, 8.20, "0");
			// The word "today" is passed as both dates, and the swipe dated with CscCalendar's
			// current date is expected to be checked.
			ProcessRunner.run("CheckTimeProcess", db.up, TimeFixture.params("check", "today", "today"));
			assertEquals(today + " 2 0.20", db.value("select dateshift || ' ' || error_type || ' ' || error_value from ttimeerror where error_type = '2'"));
		}
	}

	@Test
	void sleepCheckTakesTheFirstAndLastSwipeOfTheNight() throws Exception {
		try (TestDb db = new TestDb()) {
			TimeFixture.shift(db);
			// One night shift runs from 21.00 on the 10th to 5.30 on the 11th, with the out swipe
			// on the next calendar day.
			TimeFixture.swipe(db, "2024-01-10", 21.00, "0");
			TimeFixture.swipe(db, "2024-01-11", 5.30, "1");
			db.exec("insert into msleep_pattern(employeeid, dateid, monthid, yearid, sleep_workarea) values('E1','10',1,2024,'W1')");
			db.exec("insert into msleep_pattern(employeeid, dateid, monthid, yearid, sleep_workarea) values('E1','11',1,2024,'W1')");
			HashMap p = new HashMap();
			p.put("workarea", "W1");
			p.put("yearid", "2024");
			p.put("monthid", "1");

			ProcessRunner.run("CheckSleepPattern", db.up, p);

			Map<String, Object> night = db.query("select * from msleep_pattern where dateid = '10'").get(0);
			// The 10th's night takes 21.00 on the 10th as its first swipe and 5.30 on the 11th as
			// its last, with status 1.
			assertEquals(Arrays.asList("2024-01-10", "21.00", "2024-01-11", "5.30", "1"), Arrays.asList(night.get("date_sw_in"),
					night.get("time_sw_in"), night.get("date_sw_out"), night.get("time_sw_out"), night.get("sleep_status")));
			// The 5.30 swipe is counted only for the 10th's night, so the 11th is left without a
			// status.
			assertEquals("", db.value("select coalesce(sleep_status, '') from msleep_pattern where dateid = '11'"));
		}
	}
}
