package com.daltafen.library.process;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.daltafen.library.TestDb;

/**
 * Annual-leave entitlement: the vacation processes give each employee this year's days
 * (vacation1) and the days carried over (vacation0) from the work age, the vacation table and the
 * leave used (TLEAVE_SUMMARY of the annual-leave type L06, 8-hour days).
 */
class AnnualLeaveJobTest {

	@Test
	void vacationProcessesGiveEntitlementAndCarryOver() throws Exception {
		try (TestDb db = new TestDb()) {
			fixture(db);
			// year end: 2 + 6 days less 2 used = 6 left, carried over at most 3; 10 days by work age
			run(db, "CalulateEmpVacation", "E1", "startDate", "2023-12-15");
			assertEquals("03:00:00|10:00:00", vacation(db, "E1"));
			assertEquals("03:00:00", db.value("select vacation0 from mempl_vacation where employeeid='E1' and yearid=2023"));
			// fixed tables: permanent (emp_type 1) in the fourth year of work: 12 days
			run(db, "CalulateVacation", "E2", "startDate", "2023-06-15");
			assertEquals("02:00:00|12:00:00", vacation(db, "E2"));
			// NSTDA: 12 days a year, at the year end the remainder (6 + 8 - 2 used) carried over
			run(db, "CalculateEmpVacation_NSTDA", "E3", "date", "2023-12-31");
			assertEquals("12:00:00|12:00:00", vacation(db, "E3"));
			// Liteon: 10 days prorated to 15 December (348 of 365 days: 9.53, rounded up past .4: 10), the
			// borrowed day L07 taken from the carry-over
			HashMap data = new HashMap();
			data.put("employeeSelect", "E4");
			data.put("startDate", "2023-12-15");
			data.put("vCode", "L06");
			data.put("vCode_borrow", "L07");
			ProcessRunner.run("CalculateEmpVacation_Liteon", db.up, data);
			assertEquals("02:00:00|10:00:00", vacation(db, "E4"));
			// accrual of January to November: 2 days taken, paid 30000 / 30 a day
			data = new HashMap();
			data.put("emp1", "E1");
			data.put("emp2", "");
			data.put("eventgrp", "L06");
			data.put("year_process", "2023");
			data.put("periodgroup", "G1");
			data.put("start_period", "1");
			data.put("end_period", "11");
			ProcessRunner.run("Vacation_accrual_process", db.up, data);
			Map<String, Object> a = db.query("select * from tvacation_accrual where employeeid='E1'").get(0);
			assertEquals("2023-11-30|8.00|02:00:00|12:00:00|02:00:00|2000.00", a.get("end_date") + "|" + a.get("hour_d") + "|"
					+ a.get("last_year") + "|" + a.get("this_year") + "|" + a.get("taken") + "|" + a.get("taken_amount"));
			// from the first period on, nothing accrued before the start period
			assertEquals("00:00:00", a.get("as_of_period"));
			// backup of the budget year 2023
			ProcessRunner.run("BackupEmpAnnualLeave", db.up, new HashMap());
			assertEquals("02:00:00", db.value("select leave_used from mempl_annualleave_his where employeeid='E1'"
					+ " and start_date='2023-01-01' and vacation0='03:00:00'"));
		}
	}

	private static void run(TestDb db, String process, String emp, String key, String date) throws Exception {
		HashMap data = new HashMap();
		data.put("employeeSelect", emp);
		data.put(key, date);
		ProcessRunner.run(process, db.up, data);
	}

	private static String vacation(TestDb db, String emp) {
		return db.value("select vacation0 from memployee where employeeid=?", emp) + "|"
				+ db.value("select vacation1 from memployee where employeeid=?", emp);
	}

	private static void fixture(TestDb db) {
		String c = TestDb.COMPANY;
		db.exec("insert into mconfig(companyid,configid,config_value) values(?,?,?),(?,?,?),(?,?,?),(?,?,?)",
				c, "TA1001", "2023-01-01", c, "TA1002", "2023-12-31", c, "TA1003", "2023-01-01", c, "TA1004", "2023-12-31");
		db.exec("insert into mempl_status(statuscode,statustype) values('A','A')");
		db.exec("insert into mtime0(companyid,time0id,hour_d) values(?,?,?),(?,?,?)", c, "A0", 7.00, c, "D1", 8.00);
		db.exec("insert into meventgrp(companyid,eventgrpid,daytype) values(?,?,?)", c, "L06", "7");
		db.exec("insert into mvacation1(vacationid,line_no,workage_bg,workage_en,com_privilege,last_privilege)"
				+ " values('V1','1',0,99,'10:00:00','03:00:00')");
		String[][] emps = { { "E1", "2018-03-01", "", "02:00:00", "06:00:00" },
				{ "E2", "2020-03-01", "1", "02:00:00", "06:00:00" }, { "E3", "2015-03-01", "", "06:00:00", "08:00:00" },
				{ "E4", "2018-03-01", "", "02:00:00", "06:00:00" } };
		db.exec("insert into tleave_summary(companyid,employeeid,dateid,lv_type,m_lv) values(?,'E4','2023-06-01','L07',8.00)", c);
		for (String[] e : emps) {
			db.exec("insert into memployee(companyid,employeeid,status,startdate,firsthiredate,emp_type,time0,vacationcode,"
					+ "vacation0,vacation1) values(?,?,'A',?,?,?,'D1','V1',?,?)", c, e[0], e[1], e[1], e[2], e[3], e[4]);
			db.exec("insert into hadjposition(companyid,employeeid,adj_type,eff_date) values(?,?,'10',?)", c, e[0], e[1]);
			db.exec("insert into tleave_summary(companyid,employeeid,dateid,lv_type,m_lv) values(?,?,?,?,?),(?,?,?,?,?)",
					c, e[0], "2023-05-02", "L06", 8.00, c, e[0], "2023-05-03", "L06", 8.00);
		}
		db.exec("update memployee set salary='30000', currency='THB', emp_every='M' where employeeid='E1'");
		db.exec("insert into mempl_leave(employeeid,eventgrp,yearid,limits,carry_forward) values('E1','L06','2023','12:00:00','02:00:00')");
		for (int m = 1; m <= 12; m++) {
			db.exec("insert into mvacation_period(groupid,period,period_month,period_date) values('G1',?,?,'1')", "" + m,
					(m < 10 ? "0" : "") + m);
		}
	}
}
