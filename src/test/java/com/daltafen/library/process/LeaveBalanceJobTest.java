package com.daltafen.library.process;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.daltafen.library.TestDb;

import java.time.LocalDate;
import java.util.HashMap;

import org.junit.jupiter.api.Test;

/**
 * Leave balances of 2024 for E1 (branch B1, day shift D1, 8-hour days): sick leave by the
 * branch's limit, compensatory leave from TCOMPENSATE, one PH day per public holiday.
 */
class LeaveBalanceJobTest {

	@Test
	void balancesOfTheYearAndPublicHolidayLeave() throws Exception {
		try (TestDb db = new TestDb()) {
			TimeFixture.shift(db);
			db.exec("insert into mconfig(companyid,configid,config_value) values('100','TALVFD','branch'),('100','TA1003','2024-01-01'),"
					+ "('100','TA1004','2024-12-31')");
			db.exec("update memployee set branch='B1', branchid='B1', approve_date='2020-04-01', publicholiday='1',"
					+ " eff_publicholiday='2024-01-01' where employeeid='E1'");
			db.exec("insert into mholiday1(companyid,holidayid,hdate,tdesc) values('100','H1','2024-04-15','Songkran')");
			for (String[] e : new String[][] { { "SL", "2", "30" }, { "PH", "2", "0" }, { "COT", "2", "0" }, { "COF", "2", "0" } }) {
				db.exec("insert into meventgrp1(companyid,branchid,eventgrpid,daytype,limits,limit_probation) values('100','B1',?,?,?,0)",
						e[0], e[1], Integer.parseInt(e[2]));
			}
			// OT of 3.30 hours, a day off worked for 10 hours (counted as one 8-hour day)
			db.exec("insert into tcompensate(companyid,employeeid,dateid,type,hour) values('100','E1','2024-02-03','1',3.30),"
					+ "('100','E1','2024-02-04','2',10.00)");

			HashMap data = new HashMap();
			data.put("employeeSelect", "E1");
			data.put("yearid", "2024");
			ProcessRunner.run("CalculateLeaveBalance", db.up, data);

			assertEquals("[COF 01:00:00, COT 00:03:30, PH 02:00:00, SL 30:00:00]",
					db.query("select eventgrp || ' ' || vacation1 v from mempl_vacation where employeeid='E1' and yearid=2024"
							+ " order by eventgrp").stream().map(r -> r.get("v")).toList().toString());
			// the two holidays since eff_publicholiday became PH leaves on the shift of the day
			assertEquals("[2024-01-01 8.00-17.00 6, 2024-04-15 8.00-17.00 6]", db.query("select start_date || ' ' || start_time"
					+ " || '-' || end_time || ' ' || wf_status l from tabsent_nstda where type_absent='PH' order by start_date")
					.stream().map(r -> r.get("l")).toList().toString());

			// compensatory leave alone: the budget year of today
			int year = LocalDate.now().getYear();
			db.exec("insert into tcompensate(companyid,employeeid,dateid,type,hour) values('100','E1',?,'1',2.15)", LocalDate.now().toString());
			ProcessRunner.run("CalculateCompenLeave", db.up, data);
			assertEquals("00:02:15", db.value("select vacation1 from mempl_vacation where eventgrp='COT' and yearid=?", year));

			// the daily run: a holiday on a weekday TAADVLV days ahead gets its PH leave on its shift
			int ahead = 5;
			while (LocalDate.now().plusDays(ahead).getDayOfWeek().getValue() > 5) {
				ahead++;
			}
			LocalDate holiday = LocalDate.now().plusDays(ahead);
			db.exec("insert into mconfig(companyid,configid,config_value) values('100','TAADVLV',?)", "" + ahead);
			db.exec("insert into mholiday1(companyid,holidayid,hdate,tdesc) values('100','H1',?,'Holiday')", holiday.toString());
			ProcessRunner.run("CreatePHLeaveAuto", db.up, new HashMap());
			assertEquals(holiday + " 8.00-17.00 6 " + holiday.getYear() + ":1", db.value("select start_date || ' ' || start_time"
					+ " || '-' || end_time || ' ' || wf_status || ' ' || leaveused from tabsent_nstda where actorid='AUTOPHLV'"));
		}
	}
}
