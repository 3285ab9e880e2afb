package com.daltafen.library.databean;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import com.daltafen.library.TestDb;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;

import java.time.Duration;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.jupiter.api.Test;

/** Report screens: an inquiry over the report bean with the screen's params, each employee's columns read with getString. */
class ReportBeanJobTest {

	private static String report(TestDb db, String bean, HashMap param, String... fields) throws Exception {
		DbInquiry inq = new InitialInquiry(db.up, param).getDbInquiry();
		inq.initMyTable(bean, "", "employeeid");
		inq.setColumn("*");
		inq.refresh();
		StringBuilder sb = new StringBuilder();
		while (inq.next()) {
			sb.append(inq.getString("employeeid"));
			for (String f : fields) {
				sb.append(' ').append(inq.getCurrentDbRecord().getString(f));
			}
			sb.append(';');
		}
		return sb.toString();
	}

	/**
	 * E1: 2 hours of a leave code outside the report's columns and a late day in March 2024; E2 a late day.
	 * Neither has a vacation_last, so the leave statistics take 31-12 and list both; on this first opening
	 * of 2024 neither has a row of sick leave L1, and E2 none of annual leave. The daily report names each
	 * day by its lines' event group. February 2024 has 20 working days beside its holiday.
	 */
	@Test
	void reportsTheOtherLeaveTheLateCountsAndEveryEmployee() throws Exception {
		try (TestDb db = new TestDb()) {
			LeaveRequestJobTest.fixture(db);
			ShiftFixture.employee(db, "E2", "D1");
			db.exec("update memployee set branchid='B1', branch='B1' where employeeid='E2'");
			db.exec("insert into meventgrp1(companyid,branchid,eventgrpid,daytype,limits) values('100','B1','L1','2',30)");
			db.exec("insert into mholiday1(companyid,holidayid,hdate,tdesc) values('100','H1','2024-02-26','Holiday')");
			db.exec("insert into mconfig(companyid,configid,config_value) values('100','TA1007','H1')");
			db.exec("insert into mleave_report(codeid,col01) values('R1','L06')");
			db.exec("insert into ttime_current1(companyid,employeeid,dateid,sequence,time0id,eventgrp,lv_ty,m_lv,lt,hour_s)"
					+ " values('100','E1','2024-03-05','1','D1','T','L09',2.00,0.10,8),('100','E2','2024-03-06','1','D1','T','',0,0.05,8)");
			HashMap param = new HashMap();
			param.put("YEAR", "2024");
			param.put("MONTH", "03");
			param.put("CODEID", "R1");
			param.put("YEAR_START", "2024");
			param.put("MONTH_START", "03");
			param.put("YEAR_END", "2024");
			param.put("MONTH_END", "04");
			assertEquals("E1 2.00 ;E2  0.00;", report(db, "Dailyattendance", param, "col5_10", "col6_10"));
			assertEquals("E1 2.0;E2 ;", report(db, "Dailyattendance_ot", param, "col5_10"));
			assertEquals("E1 1 มีนาคม 2024 0;E2 1 มีนาคม 2024 0;", report(db, "Latesummary", param, "col1", "month1", "col2"));
			assertEquals("E1 30:00:00 30:00:00 10:00:00 00:00:00;E2 30:00:00 30:00:00 00:00:00 00:00:00;",
					report(db, "Simmemployee_statisticleave", param, "L1_limit", "L1_remain", "L06_limit", "L06_previous_v1"));
			db.exec("insert into ttime_current(companyid,employeeid,dateid) values('100','E1','2024-03-05'),('100','E2','2024-03-06')");
			db.exec("insert into meventgrp(companyid,eventgrpid,tdesc,edesc) values('100','T','Work','Work')");
			assertEquals("E1 Work;E2 Work;", report(db, "Ttime_current_rep", param, "desc"));
			param.put("STARTDATE", "2024-02-01");
			param.put("ENDDATE", "2024-02-29");
			assertEquals("E1 20;E2 20;", report(db, "Mempl_leave_summary", param, "x$day_work"));
		}
	}

	/** the leave hours of the report's column go into its COL cell in days:hours:minutes (4.30 + 5.45 = 10.15 = 1 day 2.15) */
	@Test
	void reportsTheLeaveHoursOfEachColumn() throws Exception {
		try (TestDb db = new TestDb()) {
			db.exec("insert into vw_meventgrp_statics(employeeid) values('E1')");
			db.exec("insert into mleave_report(codeid, col01) values('R1','01')");
			db.exec("insert into meventgrp(companyid, eventgrpid, tdesc) values('100','01','Sick')");
			db.exec("insert into ttime_current1(companyid, employeeid, dateid, sequence, lv_ty, hour_s, m_lv)"
					+ " values('100','E1','2024-01-10','1','01',8,4.30),('100','E1','2024-01-11','1','01',8,5.45)");
			HashMap param = new HashMap();
			param.put("STARTDATE", "2024-01-01");
			param.put("ENDDATE", "2024-01-31");
			param.put("LEAVECOLUMN", "R1");
			assertEquals("E1 Sick 01:02:15;", report(db, "Vw_meventgrp_statics", param, "HEADCOL01", "COL01"));
		}
	}
	/** a half day (4 of 8 hours) gives half a working day and its 4 worked hours to the branch */
	@Test
	void branchTotalsTakeTheWorkedHoursOfAHalfDay() throws Exception {
		try (TestDb db = new TestDb()) {
			db.exec("insert into mbranch(branchid) values('B1')");
			db.exec("insert into memployee(companyid,employeeid,cost_type) values('100','E1','1')");
			db.exec("insert into ttime_current1(companyid,employeeid,dateid,sequence,branch,eventgrp,hour_d,hour_s)"
					+ " values('100','E1','2024-03-05','1','B1','T',8,4)");
			HashMap param = new HashMap();
			param.put("STARTDATE", "2024-03-01");
			param.put("ENDDATE", "2024-03-31");
			DbInquiry inq = new InitialInquiry(db.up, param).getDbInquiry();
			inq.initMyTable("Mbranch_absentot", "", "branchid");
			inq.setColumn("*");
			inq.refresh();
			inq.next();
			assertEquals("0.50 4.00", inq.getString("workingday_1") + " " + inq.getString("workinghour_1"));
		}
	}

	/** the daily swipe grid shows a leave line (type A0) with its own times and marks a holiday without lines "@" */
	@Test
	void dailySwipeTimeShowsTheLeaveTimesAndMarksTheHoliday() throws Exception {
		try (TestDb db = new TestDb()) {
			ShiftFixture.shift(db, "D1", 8, 17);
			ShiftFixture.employee(db, "E1", "D1");
			db.exec("insert into mholiday1(companyid,holidayid,hdate,tdesc) values('100','H1','2024-03-04','Holiday')");
			db.exec("insert into ttime_current1(companyid,employeeid,dateid,sequence,time0id,eventgrp,tr_type,m_tm_bg,m_tm_en,c_tm_bg,c_tm_en)"
					+ " values('100','E1','2024-03-05','1','D1','B','A0',13,17,8,12)");
			HashMap param = new HashMap();
			param.put("YEAR", "2024");
			param.put("MONTH", "03");
			assertEquals("E1 @ 8.00 12.00;", report(db, "Dailyswipetime", param, "col4_11", "col5_3", "col5_4"));
		}
	}

	/** the leave totals of a period without an employee parameter are the listed employee's: 2 hours used of a 30-day limit */
	@Test
	void leaveTotalsWithoutAnEmployeeParameterAreTheListedEmployees() throws Exception {
		try (TestDb db = new TestDb()) {
			ShiftFixture.shift(db, "D1", 8, 17);
			ShiftFixture.employee(db, "E1", "D1");
			db.exec("insert into meventgrp(companyid,eventgrpid,tdesc,edesc,daytype,limit) values('100','L1','Sick','Sick','2',30)");
			db.exec("insert into ttime_current1(companyid,employeeid,dateid,sequence,eventgrp,lv_ty,m_lv,m_dt_bg)"
					+ " values('100','E1','2024-01-12','1','L1','L1',2.00,'2024-01-12')");
			db.exec("insert into tadjtime0(companyid,employeeid,eventgrp,lv,dt_bg,updtype) values('100','E1','L1',2.00,'2024-01-12','A')");
			HashMap param = new HashMap();
			param.put("__date_start", "2024-01-01");
			param.put("__date_end", "2024-12-31");
			for (String bean : new String[] {"Simmemployee_tadjtime0_Eastwater", "Simmemployee_tadjtime0_csc", "Simmemployee_tadjtime0_Pea"}) {
				assertEquals("E1 00:02:00 29:06:00;", report(db, bean, param, "x$L12", "x$L13"), bean);
			}
		}
	}

	/** vacation report: 10 days 2 hours less 5 days 4 hours is 4 days 6 hours; one day at 800 a day is 800 */
	@Test
	void vacationReportBalanceAndAmount() {
		Report_Vacation r = new Report_Vacation();
		assertEquals("04:06:00", r.Balance_days("10:02:00", "05:04:00"));
		assertEquals("800.00", r.Allocated_amont("D", "800", "01:00:00"));
	}

	/** vacation report: 12.5 hours are 1 day (8 hours), 4 hours and 30 minutes */
	@Test
	void vacationReportHoursAsDaysHoursMinutes() {
		assertEquals("01:04:30", new Report_Vacation().calHr(12.5));
	}

	/** two users' grade reports at once: the second user's report does not break the first one's grouping */
	@Test
	void gradeReportsOfTwoUsersKeepTheirOwnGrouping() throws Exception {
		try (TestDb db = new TestDb()) {
			db.exec("insert into tapstran0(companyid, apsid, apsyear, apsstartdate, apsenddate, apsperiodstart, apsperiodend) values('100','P1','2024','2024-01-01','2024-12-31','2024-01-01','2024-06-30'),('100','P2','2024','2024-01-01','2024-12-31','2024-07-01','2024-12-31')");
			db.exec("insert into tapstran(companyid, apsid, apsyear, sequence, apsassessor, apsassessy, apsgrade) values('100','P1','2024','1','E9','E1','A'),('100','P2','2024','1','E9','E1','B'),('100','P1','2024','1','E9','E2','C')");
			ExecutorService one = Executors.newSingleThreadExecutor(), two = Executors.newSingleThreadExecutor();
			try {
				DbInquiry first = one.submit(() -> {
					DbInquiry inq = new InitialInquiry(db.up, new HashMap()).getDbInquiry();
					inq.initMyTable("Simtapstrangrade", "apsassessy = 'E1'", "apsid");
					inq.refresh();
					inq.next();
					return inq;
				}).get();
				two.submit(() -> {
					DbInquiry inq = new InitialInquiry(db.up, new HashMap()).getDbInquiry();
					inq.initMyTable("Simtapstrangrade", "apsassessy = 'E2'", "apsid");
					inq.refresh();
					return inq.next();
				}).get();
				assertEquals("B", one.submit(() -> first.next() ? first.getCurrentDbRecord().getString("tapstran$apsgrade2") : "").get());
			} finally {
				one.shutdown();
				two.shutdown();
			}
		}
	}

	/** a formula column asked for before load (no work-day length yet) gives zero and does not hang */
	@Test
	void formulaBeforeLoadGivesZero() throws Exception {
		try (TestDb db = new TestDb()) {
			DbRecord r = new InitialRecord(db.up).getDbRecord("Simttime_current1");
			assertEquals("0.0.0", assertTimeoutPreemptively(Duration.ofSeconds(10), () -> r.getField("formula01").getString()));
		}
	}

	/** a range without rows: the report's day starts at the range's first day and the next day follows it */
	@Test
	void dayOfARangeWithoutRows() throws Exception {
		try (TestDb db = new TestDb()) {
			HashMap param = new HashMap();
			param.put("__startdate", "01-02-2024");
			param.put("__enddate", "29-02-2024");
			DbRecord r = new InitialRecord(db.up, param).getDbRecord("Simttime_current1");
			r.set("employeeid", "E1");
			r.getField("load");
			String first = r.getField("simdateid").getString();
			r.getField("nextday");
			assertEquals("01-02-2024 02-02-2024 0", first + " " + r.getField("simdateid").getString() + " " + r.getField("countlt").getString());
		}
	}

	/** the company's yearly report without a DATE: a working day of 8 hours with 2 hours of leave is 6 hours of work */
	@Test
	void companyReportWithoutDate() throws Exception {
		try (TestDb db = new TestDb()) {
			db.exec("insert into mcompany(companyid) values('100')");
			db.exec("insert into ttime_current1(companyid,employeeid,dateid,sequence,eventgrp,lv_ty,m_lv,hour_d)"
					+ " values('100','E1','2024-03-05','1','T','L09',2.00,8)");
			DbInquiry inq = new InitialInquiry(db.up, new HashMap()).getDbInquiry();
			inq.initMyTable("Simttime_current1com", "", "");
			inq.refresh();
			inq.next();
			DbRecord r = inq.getCurrentDbRecord();
			assertEquals("1.0 0.75 0.25", r.getString("month3$data4") + " " + r.getString("month3$data5") + " " + r.getString("month3$data12"));
		}
	}

	/** the company's yearly report for the employees of status A counts only E1 in March, not E2 of status R */
	@Test
	void companyReportOfOneEmployeeType() throws Exception {
		try (TestDb db = new TestDb()) {
			db.exec("insert into mcompany(companyid) values('100')");
			db.exec("insert into memployee(companyid,employeeid,status) values('100','E1','A'),('100','E2','R')");
			db.exec("insert into ttime_current1(companyid,employeeid,dateid,sequence,eventgrp,hour_d)"
					+ " values('100','E1','2024-03-05','1','T',8),('100','E2','2024-03-05','1','T',8)");
			HashMap param = new HashMap();
			param.put("DATE", "2024-03-05");
			param.put("emp_type", "A");
			DbInquiry inq = new InitialInquiry(db.up, param).getDbInquiry();
			inq.initMyTable("Simttime_current1com_", "", "");
			inq.refresh();
			inq.next();
			assertEquals("1", inq.getCurrentDbRecord().getString("month3$data3"));
		}
	}
}
