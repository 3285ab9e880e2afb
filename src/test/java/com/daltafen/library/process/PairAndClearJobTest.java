/*
 * Pairs E1's in and out swipes of two days into ttimereserve with ParisTimeProcess, then clears
 * one day at a time. ClearTimeReserve and ClearTimeWorking remove only the rows of their date
 * range, with ClearTimeWorking also taking the leave summary of that day. ClearTimeWorkingAll then
 * empties the remaining day, and each step reads the state left by the one before.
 */
package com.daltafen.library.process;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.daltafen.library.TestDb;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * Swipes paired into reservations, reservations and results cleared by date range
 * (ClearTimeSwipeCard is run from the queue by ProcessRunnerTest).
 */
class PairAndClearJobTest {

	/**
	 * Joins the first column of each row with commas, so an empty result gives "", which the
	 * emptiness checks below compare against.
	 */
	static String dates(TestDb db, String sql) {
		return db.query(sql).stream().map(r -> String.valueOf(r.values().iterator().next())).collect(Collectors.joining(","));
	}

	@Test
	void pairThenClearReservationsAndResultsOfTheRange() throws Exception {
		try (TestDb db = new TestDb()) {
			TimeFixture.shift(db);
			for (String d : new String[] { "2024-01-10", "2024-01-11" }) {
				TimeFixture.swipe(db, d, 8.00, "0");
				TimeFixture.swipe(db, d, 17.00, "1");
			}

			ProcessRunner.run("ParisTimeProcess", db.up, TimeFixture.params("paris", "2024-01-10", "2024-01-11"));
			// Each code joins the date, the time with two decimals, D1 and T0 plus the swipe type,
			// so the 17.00 out swipe of the 10th is 2024-01-1017.00D1T01 and sorting orders by
			// date then time.
			assertEquals(Arrays.asList("2024-01-1008.00D1T00", "2024-01-1017.00D1T01", "2024-01-1108.00D1T00", "2024-01-1117.00D1T01"),
					Arrays.asList(dates(db, "select reservecode from ttimereserve order by reservecode").split(",")));
			ProcessRunner.run("ClearTimeReserve", db.up, TimeFixture.params("clear", "2024-01-10", "2024-01-10"));
			assertEquals("2024-01-1108.00D1T00,2024-01-1117.00D1T01", dates(db, "select reservecode from ttimereserve order by reservecode"));

			ProcessRunner.run("TransferTimeProcess", db.up, TimeFixture.params("transfer", "2024-01-10", "2024-01-11"));
			// The leave row has lv_bg_date inside the cleared range, and ClearTimeWorking is
			// expected to remove it too.
			db.exec("insert into tleave_summary(companyid, employeeid, dateid, lv_bg_date, lv_type) values('100','E1','2024-01-10','2024-01-10','J')");
			ProcessRunner.run("ClearTimeWorking", db.up, TimeFixture.params("clear", "2024-01-10", "2024-01-10"));
			assertEquals("2024-01-11", dates(db, "select dateid from ttime_current1"));
			assertEquals("2024-01-11", dates(db, "select dateid from ttime_current"));
			assertEquals("", dates(db, "select dateid from tleave_summary"));
			// Clearing the 11th leaves both result tables empty, shown by the union returning "".
			ProcessRunner.run("ClearTimeWorkingAll", db.up, TimeFixture.params("clear", "2024-01-11", "2024-01-11"));
			assertEquals("", dates(db, "select dateid from ttime_current1 union select dateid from ttime_current"));
		}
	}
}
