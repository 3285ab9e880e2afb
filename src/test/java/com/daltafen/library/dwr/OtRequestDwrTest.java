/*
 * Exercises the OT request DWR services for E1 and E2 on shift D1, each test adding rows for
 * worked OT, earlier requests, swipes or config. Times are hours.minutes, so 17.30 to 20.00 is
 * 2.30, and OT is what falls outside 8.00-17.00. Services taking a batch get it as an Object[]
 * cast to Object, or through DwrReply.array, so the whole batch arrives as one parameter.
 */
package com.daltafen.library.dwr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltafen.library.TestDb;
import com.daltafen.library.TestWeb;
import com.daltafen.library.databean.ShiftFixture;

import java.time.LocalDate;

import org.junit.jupiter.api.Test;

/** OT request: what the request pages ask while a user fills an OT request (D1 works 8.00-17.00). */
class OtRequestDwrTest {

	private static void employees(TestDb db) {
		ShiftFixture.shift(db, "D1", 8f, 17f);
		ShiftFixture.employee(db, "E1", "D1");
		ShiftFixture.employee(db, "E2", "D1");
	}

	/**
	 * Builds a same-day request line in the order employee, start date, end date, start time, end
	 * time.
	 */
	private static String[] ot(String emp, String date, String from, String to) {
		return new String[] { emp, date, date, from, to };
	}

	@Test
	void previewsGiveTheOtOutsideTheShiftOfEachDay() throws Exception {
		try (TestDb db = new TestDb(); TestWeb web = new TestWeb(db)) {
			employees(db);
			// 6 hours of worked OT on Monday the 8th, in the same week as the 10th, for the
			// weekly-limit checks further down.
			db.exec("insert into ttime_current1(companyid,employeeid,dateid,sequence,ac_ot) values('100','E1','2024-01-08','1',6)");
			web.signIn("E1");
			String single = DwrReply.cells(DwrReply.array(web, "Tot_dwr", "getDWRData", ot("E1", "2024-01-10", "17.30", "20.00")));
			assertTrue(single.endsWith("|10-01-2024|พ.|10-01-2024 : 17.30|10-01-2024 : 20.00|2.30|"), single);
			// a request that starts inside the shift counts from the shift's end
			String overlap = DwrReply.cells(DwrReply.array(web, "Tot_dwr", "getDWRData", ot("E1", "2024-01-10", "16.00", "18.00")));
			assertTrue(overlap.endsWith("|10-01-2024 : 17.00|10-01-2024 : 18.00|1.00|"), overlap);
			// Across midnight: 22.00 on the 10th to 02.00 on the 11th gives 4.00, and the end is
			// shown as 2.00.
			String night = DwrReply.cells(DwrReply.array(web, "Tot_dwr", "getDWRData", "E1", "2024-01-10", "2024-01-11", "22.00",
					"02.00"));
			assertTrue(night.endsWith("|10-01-2024 : 22.00|11-01-2024 : 2.00|4.00|"), night);

			// Each inner String[] is one request line; both lines lie after the shift and both
			// employees come back.
			assertEquals("[\"E1\",\"E2\"]", DwrReply.call(web, "Tot0_dwr", "getDWROTData",
					(Object) new Object[] { ot("E1", "2024-01-10", "17.00", "20.00"), ot("E2", "2024-01-10", "17.00", "20.00") }));
			// 3.00 + 2.30 over 4 hours; a line inside the shift gives no OT
			assertEquals("true", DwrReply.array(web, "Tot_m_date0_dwr", "getDWROT",
					"E1", "#2024-01-10$2024-01-10$17.00$20.00#2024-01-11$2024-01-11$17.00$19.30"));
			assertEquals("2,", DwrReply.array(web, "Tot_m_date0_dwr", "checkDWROT",
					"E1", "#2024-01-10$2024-01-10$17.00$20.00$1#2024-01-11$2024-01-11$10.00$11.00$2"));
			// weekly limit 10: E1 has 6.00 worked OT that week
			assertEquals("#E1$6.00$9.00$3.00#E2$0.00$3.00$3.00", DwrReply.array(web, "Tot_liteon_dwr", "getDWRData",
					"10", "2024-01-10", "2024-01-10", "17.00", "20.00", "CC1", ",1@E1,2@E2"));
			// over the limit, E1 may still ask for the 4.00 left of it
			assertEquals("#E1$6.00$10.00$4.00", DwrReply.array(web, "Tot_liteon_dwr", "getDWRData",
					"10", "2024-01-10", "2024-01-10", "17.00", "22.00", "CC1", ",1@E1"));
			// a night OT over two dates is one OT, not one per date
			assertEquals("#E2$0.00$4.00$4.00", DwrReply.array(web, "Tot_liteon_dwr", "getDWRData",
					"10", "2024-01-10", "2024-01-11", "22.00", "02.00", "CC1", ",1@E2"));
			assertEquals("[\"E2\"]", DwrReply.call(web, "Tot0_dwr", "getDWROTData",
					(Object) new Object[] { new String[] { "E2", "2024-01-10", "2024-01-11", "22.00", "02.00" } }));
		}
	}

	@Test
	void checksLookAtTheShiftsWithTheOtAlreadyRequestedAndTheSwipes() throws Exception {
		try (TestDb db = new TestDb(); TestWeb web = new TestWeb(db)) {
			employees(db);
			// An earlier request for E1 on the 11th, 17 to 20, is what makes CheckOTWF answer
			// false for that employee and day only.
			db.exec("insert into tot1(companyid,otid,line_no,employeeid,start_date,end_date,start_time,end_time)"
					+ " values('100','G1',1,'E1','2024-01-11','2024-01-11',17,20)");
			db.exec("insert into mconfig(companyid,configid,config_value,edesc) values('100','TA_STOPOT1','on','SUN')");
			db.exec("insert into mcostcenter0(companyid,costcenterid,tdesc) values('100','CC1','Cost one')");
			// Type 30 effective on the 11th is what makes chkResign answer 1 for the second date
			// and 0 for the 10th before it.
			db.exec("insert into tadjposition(employeeid,adj_type,eff_date) values('E1','30','2024-01-11')");
			// E1 swipes in at 7.50 and out at 19.10 on the 10th.
			db.exec("insert into ttimetemp(companyid,employeeid,swipedate,swipetime,swipetype) values('100','E1','2024-01-10',7.50,'0')");
			db.exec("insert into ttimetemp(companyid,employeeid,swipedate,swipetime,swipetype) values('100','E1','2024-01-10',19.10,'1')");
			web.signIn("E1");
			// true = no OT yet on that day
			assertEquals("false", DwrReply.array(web, "CheckOTWF", "getDWRData", "E1", "100", "2024-01-11"));
			assertEquals("true", DwrReply.array(web, "CheckOTWF", "getDWRData", "E2", "100", "2024-01-11"));
			assertEquals("true", DwrReply.array(web, "CheckOTWF", "getDWRData", "E1", "100", "2024-01-12"));
			// Monday..Sunday: five working days, Saturday off, Sunday closed for OT
			assertEquals("tValue:5#hValue:1#sValue:1",
					DwrReply.call(web, "Honda_CheckOT_DWR", "checkOTDay", "E1", "2024-01-08", "2024-01-14"));

			// The date field is itself a JSON string keyed by line number with dd/MM/yyyy dates,
			// hence the doubled escapes.
			String dates = "{\"empid\":\"E1\",\"date\":\"{\\\"1\\\":\\\"10/01/2024\\\",\\\"2\\\":\\\"11/01/2024\\\"}\"}";
			String shifts = DwrReply.call(web, "Trequest_ot_dwr", "getWorkShift", dates);
			// The reply is keyed by ISO date and carries the day's shift times and the cost centre
			// text from mcostcenter0.
			assertTrue(shifts.contains("\"2024-01-10\":{") && shifts.contains("\"start_time\":\"8.00\"")
					&& shifts.contains("\"end_time\":\"17.00\"") && shifts.contains("\"cost_tdesc\":\"Cost one\""), shifts);
			assertEquals("{\"1\":\"0\",\"2\":\"1\"}", DwrReply.call(web, "Trequest_ot_dwr", "chkResign", dates));

			// the signed-in user's own request: only the day whose time falls in the shift is reported
			String own = DwrReply.call(web, "Memployee_worktime1_dwr", "getDWRData", "2024-01-10", "2024-01-11", "2024-01-10,2024-01-11",
					"16.00,18.00", "2024-01-10,2024-01-11", "18.00,19.00");
			// 16.00 on the 10th falls inside 8.00-17.00, while 18.00 on the 11th is after it.
			assertTrue(own.contains("10-01-2024") && !own.contains("11-01-2024"), own);
			// Per day: date, in- and out-swipe, then the OT span from the shift end 17.00 to the
			// out-swipe 19.10.
			assertEquals("[[\"10-01-2024\",\"7.50\",\"19.10\",\"10-01-2024\",\"17.00\",\"10-01-2024\",\"19.10\"]]",
					DwrReply.call(web, "Memployee_worktime1_dwr", "getSwipeTimeManyDays", "E1", "2024-01-10", "2024-01-10"));
		}
	}

	@Test
	void totalsAddUpTheOtOfTheWeekOrOfThePayPeriod() throws Exception {
		try (TestDb db = new TestDb(); TestWeb web = new TestWeb(db)) {
			employees(db);
			db.exec("insert into mconfig(companyid,configid,config_value) values('100','TA1013','10')");
			db.exec("insert into mconfig(companyid,configid,config_value) values('100','TAOT_ST','2')");
			// 9 hours of OT already counted for E1 on the 9th, which chkOTOver adds to.
			db.exec("insert into tleave_summary(companyid,employeeid,dateid,doctype,m_lv) values('100','E1','2024-01-09','O',9)");
			// An O adjustment for E2 on the 10th is what makes chkOTAdjust return E2 for January.
			db.exec("insert into tadjtime0(companyid,employeeid,docdate,eventgrp,doctype) values('100','E2','2024-01-10','O','O')");
			String list = "insert into emp_create_list(companyid,employeeid,start_date,start_time,end_date,end_time,total_time,wf_ref_doc)"
					+ " values('100','E1',?,?,?,?,?,?)";
			db.exec(list, "2024-01-08", 18, "2024-01-08", 20, 2, "W1");
			db.exec(list, "2024-01-09", 18, "2024-01-09", 21, 3, "W2");
			db.exec(list, "2024-01-09", 19, "2024-01-09", 22, 3, "W3");
			// pay period before the cut-off day 31: the 21st of last month to the 20th of this month
			LocalDate first = LocalDate.now().minusMonths(1).withDayOfMonth(21);
			LocalDate last = LocalDate.now().withDayOfMonth(20);
			String tot1 = "insert into tot1(companyid,otid,line_no,employeeid,start_date,total_time) values('100','G1',?,'E1',?,?)";
			db.exec(tot1, 1, first.toString(), 1.5);
			db.exec(tot1, 2, last.toString(), 2);
			db.exec(tot1, 3, last.plusDays(1).toString(), 4);
			db.exec("insert into tot_m_date0(companyid,otid,employeeid) values('100','M1','E1')");
			db.exec("insert into tot_m_date1(companyid,otid,line_no,start_date,total_time) values('100','M1',1,?,3)", first.toString());
			web.signIn("E1");
			// 1.5 + 2 from tot1 and 3 from tot_m_date1 give 6.5; the 4 on the 21st of this month
			// is outside the period.
			assertEquals("6.5", DwrReply.array(web, "TOTsumary_dwr", "getSumTOT", "E1", "31"));
			// 9.00 already taken that week (limit TA1013 = 10) + 1.30 asked
			assertEquals("08-01-2024:14-01-2024",
					DwrReply.call(web, "TA_DWR_Services", "chkOTOver", "E1", "10/01/2024:10/01/2024:18.00:19.30"));
			// The 17th falls in the next week, which has nothing taken, so no week is reported.
			assertEquals("", DwrReply.call(web, "TA_DWR_Services", "chkOTOver", "E1", "17/01/2024:17/01/2024:18.00:19.30"));
			assertEquals("[\"E2\"]", DwrReply.array(web, "Tot_suspension_dwr", "chkOTAdjust", "2024-01-01", "2024-01-31", "E1,'E2'"));
			// OT week from Monday (TAOT_ST 2): 18-20 and 18-22 once the overlapping requests are merged
			assertEquals("6.00", DwrReply.call(web, "ManageOTIDS_dwr", "getReqOTTotal", "E1", "2024-01-10"));
			// getDataOnPeriod returns the stored rows unmerged, each as comma fields, joined by #.
			assertEquals("100,E1,2024-01-08,18.00,2024-01-08,20.00,2.00,W1#100,E1,2024-01-09,18.00,2024-01-09,21.00,3.00,W2"
					+ "#100,E1,2024-01-09,19.00,2024-01-09,22.00,3.00,W3",
					DwrReply.call(web, "ManageOTIDS_dwr", "getDataOnPeriod", "E1", "2024-01-10"));
		}
	}
}
