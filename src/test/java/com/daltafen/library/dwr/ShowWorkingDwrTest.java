/*
 * Gives E1 shift D1 with a plan row putting N1 on the 11th, and checks that the shift views use
 * the plan for that day and the default shift elsewhere. The second test builds GenHolidayList
 * straight on the database and checks both holiday lists for fully worked I-days.
 */
package com.daltafen.library.dwr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltafen.library.TestDb;
import com.daltafen.library.TestWeb;
import com.daltafen.library.databean.ShiftFixture;
import com.daltafen.library.utilities.CscCalendar;

import org.junit.jupiter.api.Test;

/** Show working shifts: the shift views (the results view Totapprove_nstda_dwr is in WebAppTest) and the holiday list GenHolidayList. */
class ShowWorkingDwrTest {

	@Test
	void theViewsShowTheEmployeesShiftsAndTheirPlannedChanges() throws Exception {
		try (TestDb db = new TestDb(); TestWeb web = new TestWeb(db)) {
			ShiftFixture.shift(db, "D1", 8f, 17f);
			ShiftFixture.shift(db, "N1", 13f, 22f);
			ShiftFixture.employee(db, "E1", "D1");
			// The plan covers only the 11th, so the 10th and 12th keep D1.
			db.exec("insert into mempl_time0trans(companyid,employeeid,start_date,end_date,time0id,doc_no)"
					+ " values('100','E1','2024-01-11','2024-01-11','N1','')");
			web.signIn("E1");
			String week = DwrReply.cells(DwrReply.array(web, "Show_working_dwr", "getDWRData", "E1", "2024-01-12", "2024-01-13"));
			assertTrue(week.contains(":E1:Name Of E1:") && week.endsWith("|12-01-2024|D1|Shift D1|T|8.00|17.00|"), week);

			// the plan of the 11th gives N1 for that day
			assertEquals("N1:Shift N1:Shift N1",
					DwrReply.call(web, "WorkingShift_dwr", "getActualShift", "E1", "2024-01-11", "2024-01-11"));
			// Each item is shift#event group#date#start#date#end, with times to one decimal.
			assertEquals("[\"N1#T#11-01-2024#13.0#11-01-2024#22.0\"]",
					DwrReply.call(web, "WorkingShift_dwr", "getDayShift", "E1", "2024-01-11", "2024-01-11"));
			assertEquals("[\"D1#T#10-01-2024#8.0#10-01-2024#17.0\",\"N1#T#11-01-2024#13.0#11-01-2024#22.0\"]",
					DwrReply.call(web, "WorkingShift_dwr", "getDayShift", "E1", "2024-01-10", "2024-01-11"));
			// The last argument, row7, comes back at the end of the reply.
			assertEquals("[\"E1\",\"D1\",\"8.00\",\"17.00\",\"row7\"]",
					DwrReply.call(web, "CheckEmpTime", "process", "E1", "2024-01-10", "row7"));
		}
	}

	/** I-days worked in full stay in the STD and SENA lists, the list's last one too */
	@Test
	void holidaysWorkedInFullStayInTheHolidayLists() throws Exception {
		// No TestWeb here: GenHolidayList is called directly with db.up.
		try (TestDb db = new TestDb()) {
			ShiftFixture.shift(db, "D1", 8f, 17f);
			ShiftFixture.employee(db, TestDb.EMPLOYEE, "D1");
			db.exec("insert into mconfig(companyid,configid,config_value) values('100','TAHPTYPE','I')");
			// Two days, 14 and 7 days before today, so the later one is the list's last entry.
			String[] days = { new CscCalendar().decDate(14).getYYYYMMDD(), new CscCalendar().decDate(7).getYYYYMMDD() };
			for (String d : days) {
				db.exec("insert into mholiday1(companyid,holidayid,hdate) values('100','H1',?)", d);
				// hour_d equals hour_s at 8 with no OT, which is how a day worked in full is
				// recorded here.
				db.exec("insert into ttime_current(companyid,employeeid,dateid,time0id,eventgrp,hour_d,hour_s,ot) values('100',?,?,'D1','I',8,8,0)",
						TestDb.EMPLOYEE, d);
			}
			String both = "[" + days[0] + "#I, " + days[1] + "#I]";
			assertEquals(both, new GenHolidayList(db.up).getListWithoutNoneWorkingDaySTD().toString());
			assertEquals(both, new GenHolidayList(db.up).getListWithoutNoneWorkingDaySENA().toString());
		}
	}
}
