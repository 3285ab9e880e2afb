/*
 * Tests the AutoChgShift job, which turns a swipe-in falling inside a configured zone into a
 * change of that day's shift. Both tests build the fixture's D1 shift plus a D2 shift, enable the
 * job with the AUTOGENFLAG config, and add an autoshift_config row mapping D1 to D2 for swipes in
 * 5 to 7. The first test checks the change-shift document that is created. The second checks that
 * a leave on that day is moved to D2's times.
 */
package com.daltafen.library.process;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.daltafen.library.TestDb;

import java.util.Arrays;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** A first swipe-in inside another shift's zone creates a change-shift document. */
class AutoChgShiftJobTest {

	@Test
	void swipeInTheZoneOfAnotherShiftChangesTheShiftOfThatDay() throws Exception {
		try (TestDb db = new TestDb()) {
			TimeFixture.shift(db);
			TimeFixture.time0(db, "D2", 6, 10, 11, 15, 8, true);
			db.exec("insert into mconfig(companyid, configid, config_value) values('100','AUTOGENFLAG','true')");
			db.exec("insert into mconfig(companyid, configid, config_value) values('100','TADUPP','4')");
			// a D1 employee swiping in between 05.00 and 07.00 works shift D2
			db.exec("insert into autoshift_config(time0id, newtime0id, zone_in, zone_out, date_zone_in, date_zone_out)"
					+ " values('D1','D2',5,7,'0','0')");
			// The 6.05 swipe on the 10th lies inside the 5 to 7 zone. The 8.00 swipe on the 11th
			// does not, so that day keeps D1.
			TimeFixture.swipe(db, "2024-01-10", 6.05, "0");
			TimeFixture.swipe(db, "2024-01-10", 15.00, "1");
			TimeFixture.swipe(db, "2024-01-11", 8.00, "0");
			TimeFixture.swipe(db, "2024-01-11", 17.00, "1");

			ProcessRunner.run("AutoChgShift", db.up, TimeFixture.params("", "2024-01-10", "2024-01-11"));

			Map<String, Object> doc = db.query("select * from tchangeshift_nstda").get(0);
			// Expects one document, AT-1, covering only the 10th, from D1 to D2, with wf_status 6.
			assertEquals(Arrays.asList("AT-1", "E1", "2024-01-10", "2024-01-10", "D1", "D2", "6"), Arrays.asList(doc.get("tchshiftid"),
					doc.get("employeeid"), doc.get("start_date"), doc.get("end_date"), doc.get("old_shift"), doc.get("new_shift"),
					doc.get("wf_status")));
			// A count of exactly 1 shows that the 11th produced no document.
			assertEquals(1L, ((Number) db.value("select count(*) from tchangeshift_nstda")).longValue());
		}
	}

	@Test
	void aLeaveOfTheChangedDayTakesTheTimesOfTheNewShift() throws Exception {
		try (TestDb db = new TestDb()) {
			TimeFixture.shift(db);
			TimeFixture.time0(db, "D2", 6, 10, 11, 15, 8, true);
			db.exec("insert into mconfig(companyid, configid, config_value) values('100','AUTOGENFLAG','true')");
			db.exec("insert into autoshift_config(time0id, newtime0id, zone_in, zone_out, date_zone_in, date_zone_out, date_zone_in1,"
					+ " date_zone_out1) values('D1','D2',5,7,'0','0','0','0')");
			// a whole-day leave of that day and its adjustment row
			db.exec("insert into tabsent_nstda(companyid, absentid, employeeid, type_absent, start_date, end_date, start_time, end_time,"
					+ " leave_format, leave_day, wf_status) values('100','A1','E1','L06','2024-01-10','2024-01-10',8,17,'0',1,'4')");
			// The leave's adjustment row still carries D1 and the leave's 8 to 17 times.
			db.exec("insert into tadjtime0(companyid, docid, doctype, updtype, employeeid, docdate, dt_bg, tm_bg, dt_en, tm_en, time0id,"
					+ " eventgrp, lv_ty, lv) values('100','A1','A','A','E1','2024-01-10','2024-01-10',8,'2024-01-10',17,'D1','L06','L06',8)");
			TimeFixture.swipe(db, "2024-01-10", 6.05, "0");
			TimeFixture.swipe(db, "2024-01-10", 15.00, "1");

			ProcessRunner.run("AutoChgShift", db.up, TimeFixture.params("", "2024-01-10", "2024-01-10"));

			// The leave keeps status 4, but its times are expected to become 6.00 to 15.00 after
			// the change to D2.
			assertEquals("4 6.00-15.00", db.value("select wf_status || ' ' || start_time || '-' || end_time from tabsent_nstda"));
		}
	}
}
