/*
 * Builds a month of per-day attendance cells for the current employee record and serves them
 * through getString under keys of the form colN_M. When a record is found, postInqNext clears the
 * per-employee maps, pre-fills the cells, and derives the month bounds from the YEAR and MONTH
 * parameters. It then loads event-group descriptions, holidays for the employee's time0 code, raw
 * swipe times and processed time rows for that month. mapWorkingData then writes one row per
 * processed record, or one row from raw swipes on days with none. The queries are created on first
 * use and reused for later records.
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

public class Dailyswipetime extends Memployee {

	/**
	 * Processed time rows grouped by YYYYMMDD date; each value is a map from a per-day sequence
	 * ("1", "2", …) to the fields copied by getEmpData.
	 */
	MyTreeMap hm_ta = new MyTreeMap();
	/**
	 * Output cells keyed "col<row>_<column>", read back through getString.
	 */
	MyTreeMap hm_value = new MyTreeMap();

	CscCalendar csStart = new CscCalendar();
	CscCalendar csEnd = new CscCalendar();

	/**
	 * Holiday dates keyed and valued by YYYYMMDD, which is the format chkDayType looks up.
	 */
	MyHashMap hm_hol = new MyHashMap();
	/**
	 * Holiday descriptions keyed by DDMMYYYY, which is the format getHolidayDesc is called with.
	 */
	MyHashMap hm_hol_desc = new MyHashMap();
	/**
	 * Event-group descriptions, loaded once and not cleared between records.
	 */
	MyHashMap hm_event = new MyHashMap();
	/**
	 * Raw swipe times grouped by swipedate; each value maps a Double time to itself.
	 */
	MyTreeMap swipeTime = new MyTreeMap();

	DbInquiry inqTime = null;
	DbInquiry inqEvent = null;
	DbInquiry inqMtime = null;
	DbInquiry inqSwipeTime = null;

	/**
	 * Pre-fills 40 rows of 11 cells with "", so an unwritten cell in that range returns "" instead
	 * of falling through to the parent. Column 10 is never written afterwards.
	 */
	private void initialColumn() {
		for (int i = 1; i <= 40; i++) {
			for (int j = 1; j <= 11; j++) {
				hm_value.put("col" + i + "_" + j, "");
			}
		}

	}

	/**
	 * Must run before the swipe and time queries, which filter between csStart and csEnd.
	 */
	private void setCalendar() {
		MyLog.debug(this, "MONTH===" + param.get("MONTH"));
		MyLog.debug(this, "YEAR===" + param.get("YEAR"));
		csStart = new CscCalendar((String)param.get("YEAR") + "-" + (String)param.get("MONTH") + "-01");
		csEnd = new CscCalendar((String)param.get("YEAR") + "-" + (String)param.get("MONTH") + "-" + csStart.getEndDateOfMonth());
	}

	/**
	 * Consecutive rows with the same date share one map and a running counter. A date that
	 * reappears after a different date starts a new map that replaces the earlier one, so
	 * same-date rows must arrive together. Query errors are logged and leave hm_ta with whatever
	 * was read.
	 */
	private void initialEmpWorkingTime() {
		try {
			String filter = "employeeid='" + getString("employeeid") + "' and "
					+ "(dateid between '" + csStart.getYYYYMMDD() + "' and '" + csEnd.getYYYYMMDD() + "')";
			if (inqTime == null) {
				inqTime = new InitialInquiry(userPro).getDbInquiry();
				inqTime.setParam(param);
				inqTime.setSchemaName(userPro.getSchemaName());
				inqTime.initMyTable("Ttime_current1", "", "");
				inqTime.setColumn("*");
			}
			inqTime.setFilter(filter);
			inqTime.refresh();
			int i = 1;
			String tmp = "";
			while (inqTime.next()) {
				Ttime_current1 rec = (Ttime_current1) inqTime.getCurrentDbRecord();
				CscCalendar csc = new CscCalendar(rec.getString("dateid"));
				MyTreeMap tr;
				if(csc.getYYYYMMDD().equals(tmp)){
					tr = (MyTreeMap)hm_ta.get(csc.getYYYYMMDD()); 
				}else{
					i = 1; 
					tr = new MyTreeMap();
				}
				
				tr.put(String.valueOf(i),getEmpData(rec));
				hm_ta.put(csc.getYYYYMMDD(), tr);
				i++;
				tmp = csc.getYYYYMMDD();
				
			}

		} catch (Exception e) {
			MyLog.error(this, e);
		}
	}

	/**
	 * If a column read fails, the error is logged and the map is returned holding only the fields
	 * put before the failure.
	 */
	private MyHashMap getEmpData(Ttime_current1 rec) {
		MyHashMap prop = new MyHashMap();
		try {
			prop.put("dateid", rec.getString("dateid"));    
			prop.put("m_tm_bg", rec.getString("m_tm_bg"));
			prop.put("m_tm_en", rec.getString("m_tm_en"));
			prop.put("time0id", rec.getString("time0id"));
			prop.put("tr_type", rec.getString("tr_type"));
			prop.put("eventgrp", rec.getString("eventgrp"));
			prop.put("lt", rec.getString("lt"));
			prop.put("ac_ot", rec.getString("ac_ot"));
			prop.put("hour_d", rec.getString("hour_d"));
			prop.put("forget_in", rec.getString("forget_in"));
			prop.put("forget_out", rec.getString("forget_out"));
			prop.put("c_tm_bg", rec.getString("c_tm_bg"));
			prop.put("c_tm_en", rec.getString("c_tm_en"));
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return prop;
	}

	/**
	 * Returns "@" when the date is a loaded holiday and "" otherwise.
	 */
	private String chkDayType(String date, int type) {
		if (hm_hol.containsKey(date)) {
			return "@";
		}
		return "";

	}

	/**
	 * Reads the Mtime0 row for the employee's time0 code and its Mholiday1 child rows. The
	 * do-while takes the child's current row before advancing. Each date is stored twice, in
	 * YYYYMMDD for the day-type check and in DDMMYYYY for the description. The description uses
	 * tdesc when the user's lang is "tha" and edesc otherwise.
	 */
	private void setHoliday() {
		try {
			if (inqMtime == null) {
				DbInquiry inqChild = new InitialInquiry(userPro).getDbInquiry();
				inqChild.setParam(param);
				inqChild.setSchemaName(userPro.getSchemaName());
				inqChild.initMyTable("Mholiday1", "", "");
				inqChild.setColumn("holidayid, hdate, companyid, tdesc, edesc");

				inqMtime = new InitialInquiry(userPro).getDbInquiry();
				inqMtime.setParam(param);
				inqMtime.setSchemaName(userPro.getSchemaName());
				inqMtime.initMyTable("Mtime0", "", "");
				inqMtime.setColumn("time0id, companyid, holidaycode");
				inqMtime.putChild(inqChild);
			}

			inqMtime.setFilter("time0id='" + getString("time0") + "'");
			inqMtime.refresh();
			if (inqMtime.next()) {
				DbInquiry child = (DbInquiry) inqMtime.getChild("Mholiday1");
				do {
					CscCalendar cs = new CscCalendar(child.getString("hdate"));
					hm_hol.put(cs.getYYYYMMDD(), cs.getYYYYMMDD());
					if (userPro.get("lang").equalsIgnoreCase("tha")) {
						hm_hol_desc.put(cs.getDDMMYYYY(), child.getString("tdesc"));
					} else {
						hm_hol_desc.put(cs.getDDMMYYYY(), child.getString("edesc"));
					}
				} while (child.next());
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
	}

	/**
	 * Skips the query whenever hm_event already holds entries, so the first employee's load serves
	 * every later record.
	 */
	private void setEvent() {
		try {
			if (hm_event.isEmpty()) {
				if (inqEvent == null) {
					inqEvent = new InitialInquiry(userPro).getDbInquiry();
					inqEvent.setParam(param);
					inqEvent.setSchemaName(userPro.getSchemaName());
					inqEvent.initMyTable("Meventgrp", "", "");
					inqEvent.setColumn("eventgrpid, companyid, tdesc, edesc");
				}
				inqEvent.refresh();
				while (inqEvent.next()) {
					if (userPro.get("lang").equalsIgnoreCase("tha")) {
						hm_event.put(inqEvent.getString("eventgrpid"), inqEvent.getString("tdesc"));
					} else {
						hm_event.put(inqEvent.getString("eventgrpid"), inqEvent.getString("edesc"));
					}

				}
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
	}

	private String getEventDesc(String event) {
		if (hm_event.containsKey(event)) {
			return hm_event.getString(event);
		} else {
			return "";
		}
	}

	private String getHolidayDesc(String csDate) {
		if (hm_hol_desc.containsKey(csDate)) {
			return hm_hol_desc.getString(csDate);
		} else {
			return "";
		}
	}

	/**
	 * Groups swipes by swipedate, assuming rows for one date arrive together. A map is flushed
	 * into swipeTime whenever the date changes, and the last map is flushed after the loop. On the
	 * first row the time is put twice under the same key.
	 */
	private void getSwipeTime() {
		try {
			String tmp = "";
			int i = 1;
			MyTreeMap trSwipeData = new MyTreeMap();
			String filter = "employeeid='" + getString("employeeid") + "' and "
					+ "(swipedate between '" + csStart.getYYYYMMDD() + "' and '" + csEnd.getYYYYMMDD() + "')";
			if (inqSwipeTime == null) {
				inqSwipeTime = new InitialInquiry(userPro).getDbInquiry();
				inqSwipeTime.setParam(param);
				inqSwipeTime.setSchemaName(userPro.getSchemaName());
				inqSwipeTime.initMyTable("Ttimetemp", "", "employeeid, swipedate, swipetime");
				inqSwipeTime.setColumn("*");
			}
			inqSwipeTime.setFilter(filter);
			inqSwipeTime.refresh();
			while (inqSwipeTime.next()) {
				if (i == 1) {
					tmp = inqSwipeTime.getString("swipedate");
					trSwipeData.put(new Double(inqSwipeTime.getString("swipetime")), new Double(inqSwipeTime.getString("swipetime")));
				}
				if (tmp.equals(inqSwipeTime.getString("swipedate"))) {
					trSwipeData.put(new Double(inqSwipeTime.getString("swipetime")), new Double(inqSwipeTime.getString("swipetime")));
				} else {
					swipeTime.put(tmp, trSwipeData);
					trSwipeData = new MyTreeMap();
					trSwipeData.put(new Double(inqSwipeTime.getString("swipetime")), new Double(inqSwipeTime.getString("swipetime")));
				}
				i += 1;
				tmp = inqSwipeTime.getString("swipedate");
			}
			if (!trSwipeData.isEmpty()) {
				swipeTime.put(tmp, trSwipeData);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Walks every day from csStart to csEnd inclusive. The row index i runs across all days, so a
	 * day with three processed records fills three consecutive rows.
	 */
	private void mapWorkingData() {
		DecimalFormat df = new DecimalFormat("0.00");
		CscCalendar dateStart = new CscCalendar(csStart.getYYYYMMDD());
		CscCalendar dateEnd = new CscCalendar(csEnd.getYYYYMMDD());
		int i = 1;
		while (dateStart.beforeEqualsDate(dateEnd)) {
			if (hm_ta.containsKey(dateStart.getYYYYMMDD())) {
				Iterator it;
				MyTreeMap tr = (MyTreeMap) hm_ta.get(dateStart.getYYYYMMDD());
				it = tr.keySet().iterator();
				while (it.hasNext()) {
					String code = (String) it.next();
					try {
						MyHashMap hRec = (MyHashMap) tr.get(code);
						hm_value.put("col" + i + "_1", dateStart.getDDMMYYYY());
						hm_value.put("col" + i + "_2", hRec.getString("time0id"));
						// When the planned times are equal, the forget flags pick what to show.
						// forget_in 0 with forget_out 1 shows only the start time, forget_in 1
						// with forget_out 0 shows only the end time, and every other case leaves
						// both blank.
						if (hRec.getString("m_tm_bg").equals(hRec.getString("m_tm_en"))) {
							if (hRec.getString("forget_in").equals("1") && hRec.getString("forget_out").equals("1")) {
								hm_value.put("col" + i + "_3", "");
								hm_value.put("col" + i + "_4", "");
							} else if (hRec.getString("forget_in").equals("0") && hRec.getString("forget_out").equals("1")) {
								hm_value.put("col" + i + "_3", df.format(hRec.getDouble("m_tm_bg")));
								hm_value.put("col" + i + "_4", "");
							} else if (hRec.getString("forget_in").equals("1") && hRec.getString("forget_out").equals("0")) {
								hm_value.put("col" + i + "_3", "");
								hm_value.put("col" + i + "_4", df.format(hRec.getDouble("m_tm_en")));
							} else {
								hm_value.put("col" + i + "_3", "");
								hm_value.put("col" + i + "_4", "");
							}
						} else {
							// A tr_type containing "A" shows c_tm_bg/c_tm_en. One containing "H"
							// shows nothing. Any other shows m_tm_bg/m_tm_en.
							if (hRec.getString("tr_type").indexOf("A") > -1) {
								hm_value.put("col" + i + "_3", df.format(hRec.getDouble("c_tm_bg")));
								hm_value.put("col" + i + "_4", df.format(hRec.getDouble("c_tm_en")));
							} else if (hRec.getString("tr_type").indexOf("H") > -1) {
								hm_value.put("col" + i + "_3", "");
								hm_value.put("col" + i + "_4", "");
							} else {

								hm_value.put("col" + i + "_3", df.format(hRec.getDouble("m_tm_bg")));
								hm_value.put("col" + i + "_4", df.format(hRec.getDouble("m_tm_en")));
							}
						}

						// Empty values are skipped so the cell keeps its pre-filled "". Others use
						// two decimals, for example "1.5" becomes "1.50".
						if (!hRec.getString("lt").equals("")) {
							hm_value.put("col" + i + "_5", df.format(Double.parseDouble(hRec.getString("lt"))));
						}
						if (!hRec.getString("hour_d").equals("")) {
							hm_value.put("col" + i + "_6", df.format(Double.parseDouble(hRec.getString("hour_d"))));
						}
						if (!hRec.getString("ac_ot").equals("")) {
							hm_value.put("col" + i + "_7", df.format(Double.parseDouble(hRec.getString("ac_ot"))));
						}
						hm_value.put("col" + i + "_8", this.getEventDesc(hRec.getString("eventgrp")));
						hm_value.put("col" + i + "_9", this.getHolidayDesc(dateStart.getDDMMYYYY()));

						// Column 11 is "@" on a holiday, "*" when eventgrp is "H", and ""
						// otherwise.
						String sign = chkDayType(dateStart.getYYYYMMDD(), dateStart.getCSCDOW());
						if (sign.equals("@")) {
							hm_value.put("col" + i + "_11", sign);
						} else if (hRec.getString("eventgrp").equals("H")) {
							hm_value.put("col" + i + "_11", "*");
						} else {
							hm_value.put("col" + i + "_11", sign);
						}
					} catch (Exception e) {
						MyLog.error(this, e);
					}
					i += 1;
				}
			} else {
				// tree swipe time
				MyLog.debug(this, "::: NOT MAP ::: " + dateStart.getDDMMYYYY());
				if (swipeTime.containsKey(dateStart.getYYYYMMDD())) {
					Iterator IT;
					MyTreeMap tr = (MyTreeMap) swipeTime.get(dateStart.getYYYYMMDD());
					System.out.println("::: NOT MAP ::: " + dateStart.getDDMMYYYY() + " : " + tr.keySet());
					// With one swipe it fills only the in cell. With two, the first key goes to
					// col3 and the second to col4.
					if (tr.size() == 1) {
						IT = tr.keySet().iterator();
						while (IT.hasNext()) {
							hm_value.put("col" + i + "_3", df.format((Double) IT.next()));
						}
					} else if (tr.size() == 2) {
						IT = tr.keySet().iterator();
						while (IT.hasNext()) {
							hm_value.put("col" + i + "_3", df.format((Double) IT.next()));
							hm_value.put("col" + i + "_4", df.format((Double) IT.next()));
						}
					} else if (tr.size() >= 3) {
						String t1 = "";
						String t2 = "";
						int loop = 1;
						IT = tr.keySet().iterator();
						while (IT.hasNext()) {
							if (loop == 1) {
								t1 = df.format((Double) IT.next());
							}
							t2 = df.format((Double) IT.next());
							loop += 1;
						}
						hm_value.put("col" + i + "_3", t1);
						hm_value.put("col" + i + "_4", t2);
					}

				}
				// A row is written for every day without processed records, even with no swipes.
				// Its column 11 is "@" on holidays and "*" otherwise.
				hm_value.put("col" + i + "_1", dateStart.getDDMMYYYY());

				if (chkDayType(dateStart.getYYYYMMDD(), dateStart.getCSCDOW()).equals("@")) {
					hm_value.put("col" + i + "_11", "@");
				}else{
					hm_value.put("col" + i + "_11","*");
				}
				i += 1;

			}

			dateStart.incDate();
		}

	}

	/**
	 * The loaders run in a fixed order: the month bounds are set first, and mapWorkingData runs
	 * last, after every map it reads is filled.
	 */
	@Override
	public void postInqNext() {
		if (foundData) {
			super.postInqNext();

			hm_ta.clear();
			hm_value.clear();
			hm_hol.clear();
			hm_hol_desc.clear();
			swipeTime.clear();

			initialColumn();
			setCalendar();
			setEvent();
			setHoliday();
			getSwipeTime();
			initialEmpWorkingTime();
			mapWorkingData();
			
			System.out.println(swipeTime);
			System.out.println(hm_ta);
			System.out.println(hm_value);
		}
	}

	@Override
	public String getString(String fieldName) {
		if (fieldName.indexOf("$") >= 0) {
			return getStringHash(fieldName);
		}
		if (hm_value.containsKey(fieldName)) {
			return hm_value.get(fieldName).toString();
		} else {
			return super.getString(fieldName);
		}
	}

	/**
	 * Looks up the part after the first "$" in the cells, so "x$col3_4" returns col3_4. When it is
	 * absent, the full name goes to the parent.
	 */
	private String getStringHash(String fieldName) {
		if (fieldName.indexOf("$") >= 0) {
			String lname = fieldName.substring(0, fieldName.indexOf("$"));
			String fname = fieldName.substring(fieldName.indexOf("$") + 1, fieldName.length());
			if (hm_value.containsKey(fname)) {
				return (String) hm_value.get(fname);
			} else {
				return super.getString(fieldName);
			}
		}
		return super.getString(fieldName);
	}

}
