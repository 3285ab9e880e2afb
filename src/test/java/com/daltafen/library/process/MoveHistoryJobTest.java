/*
 * Fills two days of E1 results with TransferTimeProcess, then runs the move jobs one after another
 * on the same database and checks which table each row ends up in. MoveToPayroll copies both days
 * to the tptime_current tables, while MoveToHistory, MoveTimeTempToHistory and the adjustment and
 * leave-summary moves take only 2024-01-10 to history and leave 2024-01-11 behind. MoveHisCurrent
 * then turns an approved TOT request into a current result.
 */
package com.daltafen.library.process;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.daltafen.library.TestDb;

import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/** Results, swipes and adjustments moved to payroll / history tables, and history back to current. */
class MoveHistoryJobTest {

	/**
	 * Joins each row's values with spaces and the rows with ", ", so rows (2024-01-10, 8.00) and
	 * (2024-01-11, 8.00) become "2024-01-10 8.00, 2024-01-11 8.00".
	 */
	static String rows(TestDb db, String sql) {
		return db.query(sql).stream().map(r -> r.values().stream().map(String::valueOf).collect(Collectors.joining(" ")))
				.collect(Collectors.joining(", "));
	}

	@Test
	void rowsOfTheRangeMoveAndTheRestStays() throws Exception {
		try (TestDb db = new TestDb()) {
			TimeFixture.shift(db);
			for (String d : new String[] { "2024-01-10", "2024-01-11" }) {
				TimeFixture.swipe(db, d, 8.00, "0");
				TimeFixture.swipe(db, d, 17.00, "1");
			}
			// The transfer builds the ttime_current and ttime_current1 rows that the move jobs
			// work on.
			ProcessRunner.run("TransferTimeProcess", db.up, TimeFixture.params("transfer", "2024-01-10", "2024-01-11"));
			db.exec("insert into tadjtime0(companyid, employeeid, docid, doctype, updtype, docdate, dt_bg, dt_en, lv_ty)"
					+ " values('100','E1','LV1','A','A','2024-01-10','2024-01-10','2024-01-10','AL')");
			db.exec("insert into tleave_summary(companyid, employeeid, docid, doctype, dateid, lv_type) values('100','E1','LV1','A','2024-01-10','AL')");

			ProcessRunner.run("MoveToPayroll", db.up, TimeFixture.params("", "2024-01-10", "2024-01-11"));
			assertEquals("2024-01-10 8.00, 2024-01-11 8.00", rows(db, "select dateid, m_tm_bg from tptime_current1 order by dateid"));
			assertEquals("2024-01-10, 2024-01-11", rows(db, "select dateid from tptime_current order by dateid"));
			ProcessRunner.run("MoveToHistory", db.up, TimeFixture.params("", "2024-01-10", "2024-01-10"));
			assertEquals("2024-01-10 8.00", rows(db, "select dateid, m_tm_bg from ttime_history1"));
			assertEquals("2024-01-10", rows(db, "select dateid from ttime_history"));
			// Only the 11th is left in both current tables, so MoveToPayroll above copied the rows
			// without taking them out of current.
			assertEquals("2024-01-11", rows(db, "select dateid from ttime_current1 union select dateid from ttime_current"));
			ProcessRunner.run("MoveTimeTempToHistory", db.up, TimeFixture.params("", "2024-01-10", "2024-01-10"));
			// Both swipes of the 10th reach ttimetemp_history, and only the 11th stays in
			// ttimetemp.
			assertEquals("2024-01-10 8.00, 2024-01-10 17.00", rows(db, "select swipedate, swipetime from ttimetemp_history order by swipetime"));
			assertEquals("2024-01-11", rows(db, "select distinct swipedate from ttimetemp"));
			ProcessRunner.run("MoveTadjtime0ToHistory", db.up, TimeFixture.params("", "2024-01-10", "2024-01-10"));
			ProcessRunner.run("MoveTleave_SummaryToHistory", db.up, TimeFixture.params("", "2024-01-10", "2024-01-10"));
			// The select has no join condition, so the single "LV1 LV1" row shows that each
			// history table holds exactly one row.
			assertEquals("LV1 LV1", rows(db, "select h.docid a, l.docid b from tadjtime0_history h, tleave_summary_history l"));
			assertEquals("0", rows(db, "select count(*) from tadjtime0 where docid = 'LV1'"));
			assertEquals("0", rows(db, "select count(*) from tleave_summary"));

			// an old approved OT request (TOT, wf 9) becomes the OT result of its day
			db.exec("insert into tot(companyid, otid, employeeid, ot_date, start_time, end_time, wf_status)"
					+ " values('100','OLD1','E1','2024-01-15',17,19,'9')");
			// cmdValue "tot" makes the job read TOT, so the request's integer times 17 and 19 come
			// back as 17.00 and 19.00 with doctype B and eventgrp O.
			ProcessRunner.run("MoveHisCurrent", db.up, TimeFixture.params("tot", "2024-01-15", "2024-01-15"));
			assertEquals("OLD1 B O 17.00 19.00", rows(db, "select docno, doctype, eventgrp, m_tm_bg, m_tm_en from ttime_current1 where dateid = '2024-01-15'"));
		}
	}
}
