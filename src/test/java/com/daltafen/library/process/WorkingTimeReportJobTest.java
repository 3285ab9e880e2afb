/*
 * Checks the monthly working-time summary and the late-day totals of the time report. Employees
 * E1, E2 and E3 get a shift and swipes through TimeFixture, TransferTimeProcess turns 2024-01-10
 * and 2024-01-11 into days, and E3 is given a leave day directly in ttime_current1.
 * ProcessWorkingTimeReport then writes the tworking_summary rows of January 2024. Last, the
 * Inq_ttime_current1 inquiry counts late days by group. Times are hours.minutes decimals: 8.30 is
 * eight and a half hours. So sums and averages go through minutes, as the worked comments in the
 * test show.
 */
package com.daltafen.library.process;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.daltafen.library.TestDb;
import com.daltafen.library.database.MyHashMap;
import com.daltafen.library.database.MyInquirySumByGroupTotal;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.InitialInquiry;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** The monthly working-time summary and the time report inquiry over the transferred days. */
class WorkingTimeReportJobTest {

	@Test
	void monthSummaryAndReportTotalsCountTheLateDays() throws Exception {
		try (TestDb db = new TestDb()) {
			TimeFixture.shift(db);
			// The three-argument swipes belong to E1, whose summary is read below. E1 comes in at
			// 8.10 and 8.20, and both days count as late.
			TimeFixture.swipe(db, "2024-01-10", 8.10, "0");
			TimeFixture.swipe(db, "2024-01-10", 17.00, "1");
			TimeFixture.swipe(db, "2024-01-11", 8.20, "0");
			TimeFixture.swipe(db, "2024-01-11", 17.35, "1");
			// E2 works 8.30 hours on each day
			TimeFixture.employee(db, "E2", "D1");
			TimeFixture.swipe(db, "E2", "2024-01-10", 8.00, "0");
			TimeFixture.swipe(db, "E2", "2024-01-10", 17.30, "1");
			TimeFixture.swipe(db, "E2", "2024-01-11", 8.00, "0");
			TimeFixture.swipe(db, "E2", "2024-01-11", 17.30, "1");
			// E3 works 8.15 hours on each day and takes a day of leave code 01
			TimeFixture.employee(db, "E3", "D1");
			TimeFixture.swipe(db, "E3", "2024-01-10", 8.00, "0");
			TimeFixture.swipe(db, "E3", "2024-01-10", 17.15, "1");
			TimeFixture.swipe(db, "E3", "2024-01-11", 8.00, "0");
			TimeFixture.swipe(db, "E3", "2024-01-11", 17.15, "1");
			// employeeSelect limits the transfer to the three employees set up here.
			HashMap transfer = TimeFixture.params("transfer", "2024-01-10", "2024-01-11");
			transfer.put("employeeSelect", "E1,E2,E3");
			ProcessRunner.run("TransferTimeProcess", db.up, transfer);
			String d = "2024-01-12";
			// A day of leave group '01' for E3 on 2024-01-12, with m_lv 8; the summary counts it
			// as leave1 1.0 and not as a working day.
			db.exec("insert into ttime_current1(companyid, employeeid, dateid, sequence, time0id, eventgrp, m_dt_bg, m_dt_en, dt_breakin,"
					+ " dt_breakout, c_dt_bg, c_dt_en, hour_s, m_lv) values('100','E3',?,'1','D1','01',?,?,?,?,?,?,8,8)", d, d, d, d, d, d, d);
			new File(db.dir("import") + "XML").mkdirs();
			// The report reads LEAVE_CODE.xml from the database's import XML directory, so it is
			// copied there from the main resources before the run.
			Files.copy(Paths.get("src/main/resources/import/XML/LEAVE_CODE.xml"), Paths.get(db.dir("import") + "XML/LEAVE_CODE.xml"));

			// The report date only picks the month: the January 2024 summary still covers the 10th
			// to the 12th.
			HashMap report = TimeFixture.params("", "2024-01-15", "2024-01-15");
			report.put("employeeSelect", "E1,E2,E3");
			ProcessRunner.run("ProcessWorkingTimeReport", db.up, report);

			Map<String, Object> sum = db.query("select * from tworking_summary where yearid = 2024 and monthid = 1 and employeeid = 'E1'").get(0);
			assertEquals(2.0, ((Number) sum.get("working_day")).doubleValue(), 1e-9);
			assertEquals(2, ((Number) sum.get("late_day")).intValue());
			// late_hour 0.30 is E1's 10 and 20 late minutes, added in hours.minutes.
			assertEquals(0.30, ((Number) sum.get("late_hour")).doubleValue(), 1e-9);
			// 7.50 + 8.15 = 16.05 hours over 2 days: 16.083 / 2 = 8.041, whose ".04" is 2 minutes
			assertEquals(8.02, ((Number) sum.get("working_avg")).doubleValue(), 1e-9);
			// 8.30 + 8.30 = 17.00 hours over 2 days: 8.5, whose ".5" is half an hour
			Map<String, Object> sum2 = db.query("select * from tworking_summary where yearid = 2024 and monthid = 1 and employeeid = 'E2'").get(0);
			assertEquals(17.0, ((Number) sum2.get("working_hour")).doubleValue(), 1e-9);
			assertEquals(8.30, ((Number) sum2.get("working_avg")).doubleValue(), 1e-9);
			// 8.15 + 8.15 = 16.30 hours over 2 days: 16.5 / 2 = 8.25, whose ".25" is 15 minutes
			Map<String, Object> sum3 = db.query("select * from tworking_summary where yearid = 2024 and monthid = 1 and employeeid = 'E3'").get(0);
			assertEquals(16.30, ((Number) sum3.get("working_hour")).doubleValue(), 1e-9);
			assertEquals(8.15, ((Number) sum3.get("working_avg")).doubleValue(), 1e-9);
			assertEquals(1.0, ((Number) sum3.get("leave1")).doubleValue(), 1e-9);

			DbInquiry inq = new InitialInquiry(db.up).getDbInquiry("Inq_ttime_current1");
			inq.setColumn("companyid, employeeid, dateid, lt, eventgrp, hour_d, lateless, latemore, sumwork");
			((MyInquirySumByGroupTotal) inq).setGroupBy("companyid");
			inq.setOrderBy("companyid, employeeid, dateid");
			inq.refresh();
			// Group totals are filled only as the cursor reads through the rows, so the loop must
			// run to the end before getGroupData.
			while (inq.next()) {
				// the groups close as the rows pass
			}
			// Group "0" is the first to close, E1's. Its lt values of 0.10 and 0.20 give one day
			// at or under 0.15 (lateless) and one above it (latemore).
			MyHashMap udf = (MyHashMap) ((MyHashMap) ((MyInquirySumByGroupTotal) inq).getGroupData().get("0")).get("udf");
			assertEquals("1", udf.get("lateless"));
			assertEquals("1", udf.get("latemore"));
		}
	}
}
