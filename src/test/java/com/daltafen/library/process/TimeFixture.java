package com.daltafen.library.process;

import com.daltafen.library.TestDb;

import java.util.HashMap;

/**
 * The rows a time job needs: company settings, employee E1 hired 2020 with
 * its HADJPOSITION hire row, day shift D1 (08.00-12.00 / 13.00-17.00 Monday to Friday, weekend off,
 * holiday calendar H1 with 2024-01-01) and swipes.
 */
public final class TimeFixture {

	private TimeFixture() {
	}

	public static void shift(TestDb db) {
		String[][] config = { { "TA1001", "2024-01-01" }, { "TA1002", "2024-12-31" }, { "TA1008", "0" }, { "TA1009", "0" },
				{ "TA1010", "0" }, { "TA1011", "0" }, { "TA1012", "0" } };
		for (String[] c : config) {
			db.exec("insert into mconfig(companyid, configid, config_value) values('100',?,?)", c[0], c[1]);
		}
		db.exec("insert into mempl_status(statuscode, statustype) values('A','A')");
		employee(db, "E1", "D1");
		time0(db, "D1", 8, 12, 13, 17, 8, true);
		db.exec("insert into mholiday1(companyid, holidayid, hdate, tdesc) values('100','H1','2024-01-01','New year')");
	}

	public static void employee(TestDb db, String id, String time0) {
		db.exec("insert into memployee(companyid, employeeid, time0, eff_time0, status, startdate, endworkdate, resigndate, publicholiday)"
				+ " values('100',?,?,'2020-01-01','A','2020-01-01','2099-12-31','2099-12-31','0')", id, time0);
		db.exec("insert into hadjposition(companyid, employeeid, adj_type, eff_date, time0, dayoff, eff_dayoff)"
				+ " values('100',?,'10','2020-01-01',?,'0','2020-01-01')", id, time0);
	}

	/** A time model: one period in1-out1 / in2-out2 each day, Saturday and Sunday stop days when weekendOff. */
	public static void time0(TestDb db, String id, double in1, double out1, double in2, double out2, double hours, boolean weekendOff) {
		db.exec("insert into mtime0(companyid, time0id, hour_d, holidaycode, status, sticktm, fgtype, maxtmin, maxtmlate, maxtmstop,"
				+ " max_ot, maxot_b, min_ot, minot_b, stp_ot, maxlate, latestick, late_count, ot_count, hour_count, timesauto, dbswipe)"
				+ " values('100',?,?,'H1','0','','0',2,4,4,6,2,0,0,0,4,0,'0','2','0',0,0)", id, hours);
		for (int d = 1; d <= 7; d++) {
			db.exec("insert into mtime1(companyid, time0id, dayweekid, line_no, amtperiod, timein1, timeout1, timein2, timeout2,"
					+ " hour_d, stopday) values('100',?,?,'1','1',?,?,?,?,?,?)", id, String.valueOf(d), in1, out1, in2, out2, hours,
					weekendOff && d >= 6 ? 1 : 0);
		}
	}

	/** A swipe of employee E1: type 0 in, 1 out. */
	public static void swipe(TestDb db, String date, double time, String type) {
		swipe(db, "E1", date, time, type);
	}

	public static void swipe(TestDb db, String emp, String date, double time, String type) {
		db.exec("insert into ttimetemp(companyid, employeeid, swipedate, swipetime, swipetype, source) values('100',?,?,?,?,'1')",
				emp, date, time, type);
	}

	/** An OT request line (TOT1) of E1, as an approved OT document leaves it. */
	public static void ot(TestDb db, String otid, String date, double from, double to) {
		db.exec("insert into tot1(companyid, otid, line_no, employeeid, docdate, start_date, start_time, end_date, end_time, wf_status)"
				+ " values('100',?,1,'E1',?,?,?,?,?,'6')", otid, date, date, from, date, to);
	}

	/** Parameters of a time job for E1 over a date range. */
	public static HashMap params(String cmdValue, String start, String end) {
		HashMap p = new HashMap();
		p.put("startDate", start);
		p.put("endDate", end);
		p.put("employeeSelect", "E1");
		p.put("cmdValue", cmdValue);
		return p;
	}
}
