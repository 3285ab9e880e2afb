/*
 * Builds a one-month attendance sheet for the current employee as a flat map of string cells,
 * which callers read through getString. Once the parent row is found, postInqNext blanks the cells
 * and takes the month from the YEAR and MONTH parameters. It then loads holiday dates for the
 * employee's time0 code, groups the month's time records by date, and walks every day writing one
 * row per record, or one row for a day with none. Cell keys take the form col<row>_<n>, with an h
 * suffix for a second set of columns 5 to 10.
 */
package com.daltafen.library.databean;

import com.daltafen.library.database.MyHashMap;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.MyTreeMap;

import java.text.DecimalFormat;
import java.util.Iterator;

public class Dailyattendance_ot extends Memployee {
	/**
	 * Date in YYYYMMDD mapped to a map from the entry's order number within that day ("1", "2",
	 * ...) to the fields copied by getEmpData.
	 */
	MyTreeMap hm_ta = new MyTreeMap();
	/**
	 * Cell values keyed col<row>_<n>; these shadow parent fields of the same name in getString.
	 */
	MyTreeMap hm_value = new MyTreeMap();
	CscCalendar csStart = new CscCalendar();
	CscCalendar csEnd = new CscCalendar();

	/**
	 * Holiday dates in YYYYMMDD, used as a set: key and value are the same string.
	 */
	MyHashMap hm_hol = new MyHashMap();

	/**
	 * Pre-fills rows 1 to 40 with empty strings so lookups for rows the month never reaches return
	 * an empty string instead of falling through to the parent; rows past 40 are written by
	 * mapWorkingData but not pre-blanked.
	 */
	private void initialColumn() {
		for (int i = 1; i <= 40; i++) {
			for (int j = 1; j <= 11; j++) {
				hm_value.put("col" + i + "_" + j, "");
			}
			for (int k = 5; k <= 10; k++) {
				hm_value.put("col" + i + "_" + k + "h", "");
			}
		}

	}

	private void setCalendar() {
		MyLog.debug(this, "CODEID===" + param.get("CODEID"));
		MyLog.debug(this, "MONTH===" + param.get("MONTH"));
		MyLog.debug(this, "YEAR===" + param.get("YEAR"));
		// Both ends come from the YEAR and MONTH parameters, and the end day is the month's
		// length, so a 30-day month spans days 01 to 30.
		csStart = new CscCalendar((String) param.get("YEAR") + "-" + (String) param.get("MONTH") + "-01");
		csEnd = new CscCalendar((String) param.get("YEAR") + "-" + (String) param.get("MONTH") + "-"
				+ csStart.getDayInMonth());

	}

	/**
	 * On a read failure the error is logged and the map keeps only the fields read so far; note
	 * the dataetc column is stored under dataEtc.
	 */
	private MyHashMap getEmpData(Simttime_current12 rec) {
		MyHashMap prop = new MyHashMap();
		try {
			prop.put("dateid", rec.getString("dateid"));
			prop.put("m_tm_bg", rec.getString("m_tm_bg"));
			prop.put("m_tm_en", rec.getString("m_tm_en"));
			prop.put("c_tm_bg", rec.getString("c_tm_bg"));
			prop.put("c_tm_en", rec.getString("c_tm_en"));
			prop.put("time0id", rec.getString("time0id"));
			prop.put("tr_type", rec.getString("tr_type"));
			prop.put("eventgrp", rec.getString("eventgrp"));
			prop.put("lt", rec.getString("lt"));

			prop.put("col01", rec.getString("col01"));
			prop.put("col02", rec.getString("col02"));
			prop.put("col03", rec.getString("col03"));
			prop.put("col04", rec.getString("col04"));

			prop.put("data01", rec.getString("data01"));
			prop.put("data02", rec.getString("data02"));
			prop.put("data03", rec.getString("data03"));
			prop.put("data04", rec.getString("data04"));
			prop.put("dataEtc", rec.getString("dataetc"));
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return prop;
	}

	private void initialEmpWorkingTime() {
		try {

			// The inclusive range is bounded by the dates from setCalendar, so setCalendar must
			// run first.
			String sql = "employeeid='" + this.getString("employeeid") + "' and " +

			"(dateid between '" + csStart.getYYYYMMDD() + "' and '" + csEnd.getYYYYMMDD() + "')";

			DbInquiry inq = new InitialInquiry(userPro).getDbInquiry();
			inq.setParam(param);
			inq.setSchemaName(userPro.getSchemaName());
			inq.initMyTable("Simttime_current12", sql, "");
			inq.setColumn("*");
			inq.refresh();
			int i = 1;
			String tmp = "";
			// group records by date, numbering the entries of each day from 1
			while (inq.next()) {

				Simttime_current12 rec = (Simttime_current12) inq.getCurrentDbRecord();
				CscCalendar csc = new CscCalendar(rec.getString("dateid"));
				MyTreeMap tr;
				// Rows for one date are only grouped when they arrive one after another; a date
				// that reappears after another date starts a new map that replaces the stored one.
				if (csc.getYYYYMMDD().equals(tmp)) {
					tr = (MyTreeMap) hm_ta.get(csc.getYYYYMMDD());
				} else {
					i = 1;
					tr = new MyTreeMap();
				}
				tr.put(String.valueOf(i), getEmpData(rec));
				hm_ta.put(csc.getYYYYMMDD(), tr);
				i++;
				tmp = csc.getYYYYMMDD();
			}

		} catch (Exception e) {
			MyLog.error(this, e);
		}
	}

	private void mapWorkingData() {
		java.text.DecimalFormat df = new DecimalFormat();
		CscCalendar dateStart = new CscCalendar(csStart.getYYYYMMDD());
		CscCalendar dateEnd = new CscCalendar(csEnd.getYYYYMMDD());
		int i = 1;
		// Visits every day of the month; i is the output row and advances once per record, or once
		// for a day with no records, so a 30-day month with two entries on one day fills 31 rows.
		while (dateStart.beforeEqualsDate(dateEnd)) {
			if (hm_ta.containsKey(dateStart.getYYYYMMDD())) {
				MyTreeMap tr = (MyTreeMap) hm_ta.get(dateStart.getYYYYMMDD());

				for (Iterator it = tr.keySet().iterator(); it.hasNext();) {
					String code = (String) it.next();
					try {
						MyHashMap hRec = (MyHashMap) tr.get(code);

						hm_value.put("col" + i + "_1", dateStart.getDDMMYYYY());
						hm_value.put("col" + i + "_2", hRec.getString("time0id"));
						// Equal scheduled start and end leave the time cells blank; otherwise a
						// tr_type containing A shows the c_tm times, else the m_tm times. Both use
						// the default DecimalFormat, so 8.5 prints as 8.5 and 8.0 as 8.
						if (hRec.getString("m_tm_bg").equals(hRec.getString("m_tm_en"))) {
							hm_value.put("col" + i + "_3", "");
							hm_value.put("col" + i + "_4", "");
						} else
							if (hRec.getString("tr_type").indexOf("A") > -1) {
								hm_value.put("col" + i + "_3", df.format(hRec.getDouble("c_tm_bg")));
								hm_value.put("col" + i + "_4", df.format(hRec.getDouble("c_tm_en")));
							} else {
								hm_value.put("col" + i + "_3", df.format(hRec.getDouble("m_tm_bg")));
								hm_value.put("col" + i + "_4", df.format(hRec.getDouble("m_tm_en")));
							}

						hm_value.put("col" + i + "_5", hRec.getString("lt"));

						hm_value.put("col" + i + "_6", hRec.getString("data01"));
						hm_value.put("col" + i + "_7", hRec.getString("data02"));
						hm_value.put("col" + i + "_8", hRec.getString("data03"));
						hm_value.put("col" + i + "_9", hRec.getString("data04"));
						hm_value.put("col" + i + "_10", hRec.getString("dataEtc"));
						hm_value.put("col" + i + "_11",
								this.chkDayType(dateStart.getYYYYMMDD(), dateStart.getCSCDOW()));
						
						hm_value.put("col" + i + "_5h", "");
						hm_value.put("col" + i + "_6h", hRec.getString("col01"));
						hm_value.put("col" + i + "_7h", hRec.getString("col02"));
						hm_value.put("col" + i + "_8h", hRec.getString("col03"));
						hm_value.put("col" + i + "_9h", hRec.getString("col04"));
						hm_value.put("col" + i + "_10h", "");

					} catch (Exception e) {
						MyLog.error(this, e);
					}
					// The row advances even when the record failed, leaving that row partly
					// filled.
					i++;
				}
			} else {
				MyLog.debug(this, "::: NOT MAP ::: " + dateStart.getDDMMYYYY());
				hm_value.put("col" + i + "_1", dateStart.getDDMMYYYY());
				hm_value.put("col" + i + "_11",
						this.chkDayType(dateStart.getYYYYMMDD(), dateStart.getCSCDOW()));
				i++;
			}
			dateStart.incDate();
		}
	}

	// "I" for a holiday, "*" for day-of-week 6 or 7, otherwise empty
	private String chkDayType(String date, int type) {
		// The holiday check comes first, so a holiday falling on day 6 or 7 still yields I.
		if (hm_hol.containsKey(date)) {
			return "I";
		} else if (type == 6 || type == 7) {
			return "*";
		} else {
			return "";
		}
	}

	private void setHoliday() {

		try {
			DbInquiry inqChild = new InitialInquiry(userPro).getDbInquiry();
			inqChild.setParam(param);
			inqChild.setSchemaName(userPro.getSchemaName());
			inqChild.initMyTable("Mholiday1", "", "");
			inqChild.setColumn("holidayid, hdate");

			DbInquiry inq = new InitialInquiry(userPro).getDbInquiry();
			inq.setParam(param);
			inq.setSchemaName(userPro.getSchemaName());
			// Holidays come from the Mholiday1 child of the Mtime0 row matching the employee's
			// time0; with no such row hm_hol stays empty and only weekend days are marked.
			inq.initMyTable("Mtime0", "time0id='" + this.getString("time0") + "'", "");
			inq.setColumn("time0id, companyid, holidaycode");
			inq.putChild(inqChild);
			inq.refresh();
			if (inq.next()) {
				DbInquiry child = (DbInquiry) inq.getChild("Mholiday1");
				do {
					CscCalendar cs = new CscCalendar(inqChild.getCurrentDbRecord().getString("hdate"));
					hm_hol.put(cs.getYYYYMMDD(), cs.getYYYYMMDD());
				} while (child.next());
			}

		} catch (Exception e) {
			MyLog.error(this, e);
		}

	}

	@Override
	public void postInqNext() {
		// The order matters: the calendar must be set before both queries, and hm_hol and hm_ta
		// must be filled before mapWorkingData reads them.
		if (foundData) {
			super.postInqNext();

			this.initialColumn();
			this.setCalendar();
			this.setHoliday();

			this.initialEmpWorkingTime();
			this.mapWorkingData();

			MyLog.debug(this, hm_ta.toString());
			MyLog.debug(this, hm_value.toString());
		}

	}

	@Override
	public String getString(String string) {
		// A key containing $ is resolved by its part after the $; other keys come from hm_value
		// first and from the parent otherwise.
		if (string.indexOf("$") >= 0) {
			return getStringHash(string);
		} else {
			if (hm_value.containsKey(string)) {
				return hm_value.get(string).toString();
			} else {
				return super.getString(string);
			}
		}
	}

	private String getStringHash(String string) {
		if (string.indexOf("$") >= 0) {
			// For grp$col3_1 the lookup key is col3_1; if that cell is absent, the full original
			// string goes to the parent.
			String gname = string.substring(0, string.indexOf("$"));
			String lname = string.substring(string.indexOf("$") + 1, string.length());
			if (hm_value.containsKey(lname)) {
				return (String) hm_value.get(lname);
			} else {
				return super.getString(string);
			}
		} else
			return super.getString(string);
	}

}
