/*
 * Gives E1 shift D1 and three day rows on the 10th to 12th with different forget flags, then reads
 * the forgotten-swipe page's shift start and its month table through DWR as |-separated text.
 */
package com.daltafen.library.dwr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltafen.library.TestDb;
import com.daltafen.library.TestWeb;
import com.daltafen.library.databean.ShiftFixture;

import org.junit.jupiter.api.Test;

/** Forgotten swipe: the request page's shift start and the month's days with a swipe missing. */
class ForgottenSwipeDwrTest {

	@Test
	void pageShowsTheShiftStartAndTheSwipesMissingInTheMonth() throws Exception {
		try (TestDb db = new TestDb(); TestWeb web = new TestWeb(db)) {
			ShiftFixture.shift(db, "D1", 8f, 17f);
			ShiftFixture.employee(db, "E1", "D1");
			String day = "insert into ttime_current1(companyid,employeeid,dateid,sequence,time0id,eventgrp,c_dt_bg,c_tm_bg,c_dt_en,"
					+ "c_tm_en,forget_in,forget_out) values('100','E1',?,'1','D1','T',?,8.00,?,17.00,?,?)";
			// The 10th lacks its in-swipe, the 11th its out-swipe and the 12th neither, so the
			// month counts 2 days.
			db.exec(day, "2024-01-10", "2024-01-10", "2024-01-10", "1", "0");
			db.exec(day, "2024-01-11", "2024-01-11", "2024-01-11", "0", "1");
			db.exec(day, "2024-01-12", "2024-01-12", "2024-01-12", "0", "0");
			web.signIn("E1");
			assertEquals("8.00", LeaveRequestDwrTest.text(web.callArray("Tforgetcard_nstda_dwr", "getWorkingTime", "E1", "2024-01-10")));
			String month = LeaveRequestDwrTest.text(web.callArray("Tforgetcard_nstda_dwr", "getDWRData", "E1", "01", "2024"));
			// Each listed day shows the shift time of its missing swipe: the 8.00 start on the
			// 10th and the 17.00 end on the 11th, while the 12th is absent.
			assertTrue(month.contains("|01-01-2024 - 31-01-2024|") && month.contains("|2 วัน|")
					&& month.endsWith("|10-01-2024|D1 : Shift D1|8.00|11-01-2024|D1 : Shift D1|17.00|"), month);
		}
	}
}
