/*
 * Runs the CalculateVacation_New process for one employee at a time and checks the annual leave
 * that the MVACATION1 condition and formula give, written as day:hour:minute text. Dates are built
 * from the current year, so the configured leave year TA1001 to TA1002 always covers the
 * calculation date and the work age stays the same in any year.
 */
package com.daltafen.library.formula;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDate;
import java.util.HashMap;

import org.junit.jupiter.api.Test;

import com.daltafen.library.TestDb;
import com.daltafen.library.process.ProcessRunner;

/**
 * A vacation formula (MVACATION1 condition and formula over the employee's years of work) gives
 * the employee's annual leave through the process CalculateVacation_New.
 */
class VacationFormulaTest {

	@Test
	void vacationFormulaGivesTheAnnualLeave() throws Exception {
		int year = LocalDate.now().getYear();
		try (TestDb db = new TestDb()) {
			// TALVFD is set to branch, and the only meventgrp1 row, holding L06, is keyed by
			// branch B1, which is E0001's branch.
			db.exec("insert into mconfig(companyid,configid,config_value) values(?,?,?),(?,?,?),(?,?,?)",
					TestDb.COMPANY, "TA1001", year + "-01-01", TestDb.COMPANY, "TA1002", year + "-12-31",
					TestDb.COMPANY, "TALVFD", "branch");
			// in the tenth year of work
			db.exec("insert into memployee(companyid,employeeid,status,startdate,endworkdate,branch,time0,vacationcode,"
					+ "vacation0,vacation1) values(?,?,?,?,?,?,?,?,?,?)", TestDb.COMPANY, "E0001", "A", (year - 9) + "-03-01",
					"2100-12-01", "B1", "D1", "V1", "00:00:00", "06:00:00");
			db.exec("insert into mtime0(companyid,time0id,hour_d) values(?,?,?)", TestDb.COMPANY, "D1", 8.00);
			db.exec("insert into meventgrp1(companyid,branchid,eventgrpid,daytype) values(?,?,?,?)",
					TestDb.COMPANY, "B1", "L06", "7");
			db.exec("insert into mvacation0(companyid,vacationid,iscreate_v0) values(?,?,?)", TestDb.COMPANY, "V1", "0");
			// 6 days, and one more for every two years of work after the fifth
			db.exec("insert into mvacation1(vacationid,line_no,prvlgcase,condition,com_formula) values(?,?,?,?,?)",
					"V1", "1", "0", "yearofwork > 5", "result = 6 + (yearofwork - 5) / 2;");

			HashMap data = new HashMap();
			data.put("employeeSelect", "E0001");
			data.put("caldate", year + "-06-01");
			// E0001 started on March 1 nine years back and is calculated on June 1 of this year,
			// so there are 9 full years: 6 + (9 - 5) / 2 = 8 days, stored as 08:00:00.
			ProcessRunner.run("CalculateVacation_New", db.up, data);

			assertEquals("08:00:00", db.value("select vacation1 from memployee where employeeid='E0001'"));
			// The same figure is also written to the employee's mempl_vacation row for the year.
			assertEquals("08:00:00", db.value("select vacation1 from mempl_vacation where employeeid='E0001' and yearid=?", year));
			// a formula of six and a half days gives 6 days 4 hours (of 8)
			db.exec("insert into memployee(companyid,employeeid,status,startdate,endworkdate,branch,time0,vacationcode)"
					+ " values(?,?,?,?,?,?,?,?)", TestDb.COMPANY, "E0002", "A", (year - 9) + "-03-01", "2100-12-01", "B1", "D1", "V2");
			db.exec("insert into mvacation0(companyid,vacationid,iscreate_v0) values(?,?,?)", TestDb.COMPANY, "V2", "0");
			// The condition true always matches, so the formula alone sets the value.
			db.exec("insert into mvacation1(vacationid,line_no,prvlgcase,condition,com_formula) values(?,?,?,?,?)",
					"V2", "1", "0", "true", "result = 6.5;");
			// The map is reused, so caldate stays on June 1.
			data.put("employeeSelect", "E0002");
			ProcessRunner.run("CalculateVacation_New", db.up, data);
			// With hour_d 8.00, half a day is 4 hours, so 6.5 days becomes 06:04:00.
			assertEquals("06:04:00", db.value("select vacation1 from memployee where employeeid='E0002'"));
		}
	}
}
