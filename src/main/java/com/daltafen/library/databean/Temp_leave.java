/*
 * Keeps leave balance rows for an employee and leave type in the session's company, changing one
 * of three column groups: A, T or H, each with hours, days and a count. decData takes a leave
 * amount off an existing row and saves it. incData adds the amount to an existing row, or fills a
 * new record when none matches, and then saves. Both methods set the key fields before search(),
 * so the key values are in place on every path.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;
import com.daltafen.library.utilities.CscTime;

public class Temp_leave extends RecordCmp {

	public Temp_leave() {
		super("Temp_leave", "Temp_leave Table");
	}
	
	/**
	 * Acts only when search() finds exactly one row; otherwise nothing is changed or saved. Hours
	 * are reduced through CscTime, and days drop by lv_time / hour_s: 16 hours with hour_s 8
	 * removes 2 days. The count always drops by one.
	 */
	public void decData( String emp, String lv_type, String table_type, float lv_time, float hour_s) {
		set("EMPLOYEEID", emp);
		set("LV_TYPE", lv_type);
		set("COMPANYID", userPro.get("companyid"));
		if (search() == 1) {
			float h_lv = 0, d_lv = 0;
			int c_lv = 0;
			String name = "";
			// table_type selects the A, T or H group of HOUR / DAY / COUNT columns
			if (table_type.equalsIgnoreCase("A")) {
				h_lv = getFloat("AHOUR");
				d_lv = getFloat("ADAY");
				c_lv = getInt("ACOUNT");
				name = "A";
			} else if (table_type.equalsIgnoreCase("T")) {
				h_lv = getFloat("THOUR");
				d_lv = getFloat("TDAY");
				c_lv = getInt("TCOUNT");
				name = "T";
			} else if (table_type.equalsIgnoreCase("H")) {
				h_lv = getFloat("HHOUR");
				d_lv = getFloat("HDAY");
				c_lv = getInt("HCOUNT");
				name = "H";
			}
			CscTime ct = new CscTime(h_lv);
			ct.sub(lv_time);
			set(name + "HOUR", ct.getFloat());
			// The day column is left as it was when the ratio is not positive, for example when
			// lv_time is 0.
			if (lv_time/ hour_s > 0) {
				set(name + "DAY", d_lv - lv_time / hour_s);
			} else {
				set(name + "DAY", d_lv);
			}
			set(name + "COUNT", c_lv - 1);
			save();
		}
	}
	
	/**
	 * With one match, this adds the hours through CscTime, adds lv_time / hour_s days and adds one
	 * to the count. Unlike decData, the ratio is not tested here. With no match, the key fields
	 * set above stay, and the group starts with lv_time hours, that ratio (or 0) as days, and a
	 * count of 1.
	 */
	public void incData( String emp, String lv_type, String table_type, float lv_time, float hour_s) {
		set("EMPLOYEEID", emp);
		set("LV_TYPE", lv_type);
		set("COMPANYID", userPro.get("companyid"));
		if (search() == 1) {
			float h_lv = 0, d_lv = 0;
			int c_lv = 0;
			String name = "";
			// table_type selects the A, T or H group of HOUR / DAY / COUNT columns
			if (table_type.equalsIgnoreCase("A")) {
				h_lv = getFloat("AHOUR");
				d_lv = getFloat("ADAY");
				c_lv = getInt("ACOUNT");
				name = "A";
			} else if (table_type.equalsIgnoreCase("T")) {
				h_lv = getFloat("THOUR");
				d_lv = getFloat("TDAY");
				c_lv = getInt("TCOUNT");
				name = "T";
			} else if (table_type.equalsIgnoreCase("H")) {
				h_lv = getFloat("HHOUR");
				d_lv = getFloat("HDAY");
				c_lv = getInt("HCOUNT");
				name = "H";
			}
			CscTime ct = new CscTime(h_lv);
			ct.add(lv_time);
			set(name + "HOUR", ct.getFloat());
			set(name + "DAY", d_lv + lv_time / hour_s);
			set(name + "COUNT", c_lv + 1);
		} else {
			String name = "";
			if (table_type.equalsIgnoreCase("A")) {
				name = "A";
			} else if (table_type.equalsIgnoreCase("T")) {
				name = "T";
			} else if (table_type.equalsIgnoreCase("H")) {
				name = "H";
			}
			set(name + "HOUR", lv_time);
			if (lv_time / hour_s > 0 ) {
				set(name + "DAY", lv_time / hour_s);
			} else {
				set(name + "DAY", 0);
			}
			set(name + "COUNT", 1);
		}
		// Called after both branches, so the record is saved whether or not search() matched.
		save();
	}
}
