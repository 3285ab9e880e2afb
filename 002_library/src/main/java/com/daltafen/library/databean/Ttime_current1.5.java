package com.daltafen.library.databean;
import com.daltafen.library.database.MyHashMap;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.session.RecordCmp;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.CscTime;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.MyTreeMap;
import java.util.HashMap;
import java.util.StringTokenizer;

public class Ttime_current1 extends RecordCmp {

	private boolean b = false;

	private MyHashMap hmTime; // hashtable ของ record time0
	private MyHashMap hmDayTime; // hashtable ของ record time1

	private DbRecord empRec;

	private MyTreeMap hmOT; // hashtable ของ record OTFormula
	private MyHashMap hmHoliday; // Holiday

	private String empTimeCode = null; // empTimeID

	private DbRecord timeRec;

	private DbInquiry inqTime0 = null;
	private DbInquiry inqTime1 = null;
	private DbInquiry inqFormula = null;

	private DbRecord recHistory = null;
	private DbRecord recPayroll = null;

	private boolean flag = false;
	private float leave_noround = 0.0F;

	/**
	 * Any exception, including a shift code missing from hmTime, is printed and the method returns
	 * 0.
	 */
	private float calulateHourD() {
		float hourD = 0.0F;
		try {
			String strTime0id = this.getString("time0id");
			// An empty time0id falls back to the employee's own time code.
			if (strTime0id.equals("")) {
				strTime0id = this.empTimeCode;
			}

			MyHashMap hmTmp = (MyHashMap) this.hmTime.get(strTime0id);

			String value = hmTmp.getString("HOUR_COUNT");
			String stick_type = hmTmp.getString("STICKTM");

			CscTime c = new CscTime(0.0F);

			// For DOCTYPE A, leave equal to the scheduled hours keeps hour_s; otherwise the
			// HOUR_COUNT adjustment is used.
			if (this.getString("DOCTYPE").equals("A")) {
				if (this.getFloat("m_lv") == this.getFloat("hour_s")) {
					c = new CscTime(this.getFloat("hour_s"));
				} else {
					c = new CscTime(getHourDAdjust(value));
				}
			} else {

				// STICKTM N measures the span between the c_ begin and end date-times instead of
				// the HOUR_COUNT adjustment.
				if (stick_type.equals("N")) {

					CscCalendar c1 = new CscCalendar(this.getString("c_dt_bg"));
					c1.setCSCTime(this.getFloat("c_tm_bg"));

					CscCalendar c2 = new CscCalendar(this.getString("c_dt_en"));
					c2.setCSCTime(this.getFloat("c_tm_en"));

					c = new CscTime(c2.subForHour(c1));
				} else {
					c = new CscTime(getHourDAdjust(value));
				}
			}

			if (this.getString("EVENTGRP").equalsIgnoreCase("O")) {
				hourD = this.getFloat("ac_ot");
			} else if (this.getString("EVENTGRP").equalsIgnoreCase("H")
					|| this.getString("EVENTGRP").equalsIgnoreCase("I")) {
				CscCalendar st = new CscCalendar(this.getString("m_dt_bg"));
				CscCalendar en = new CscCalendar(this.getString("m_dt_en"));

				st.setCSCTime(Float.parseFloat(this.getString("m_tm_bg")));
				en.setCSCTime(Float.parseFloat(this.getString("m_tm_en")));

				// a missing punch on a holiday counts no hours
				if ((this.getFloat("m_tm_bg") == 0 && this.getString(
						"source_in").equals("")
						&& !this.getString("source_out").equals("") || this
						.getFloat("m_tm_en") == 0
						&& this.getString("source_out").equals("")
						&& !this.getString("source_in").equals(""))) {
					MyLog
							.debug("!! no punch in or punch out on holiday "
									+ st);
					MyLog
							.debug("!! no punch in or punch out on holiday "
									+ en);
					hourD = 0;
				} else {
					// The break is deducted in calHourPerDay.
					hourD = en.subForHour(st);

					hourD = this.calHourPerDay(hourD);
				}

			} else if (isCompensate() && value.equals("0")) {
				// The compensate path applies only when HOUR_COUNT is "0". A first half ends the
				// window at the break in, and a second half starts it at the break out.
				CscCalendar s_in = getCscDateTime("sh_dt_bg", "sh_tm_bg");
				CscCalendar s_out = getCscDateTime("sh_dt_en", "sh_tm_en");
				CscCalendar m_in = getCscDateTime("sh_dt_bg", "sh_tm_bg");
				CscCalendar m_out = getCscDateTime("sh_dt_en", "sh_tm_en");
				if (isFirstHalf()) {
					s_out = new CscCalendar(getCscDateTime("dt_breakin",
							"tm_breakin").getYYYYMMDDHHMMSS());
				} else if (isSecHalf()) {
					s_in = new CscCalendar(getCscDateTime("dt_breakout",
							"tm_breakout").getYYYYMMDDHHMMSS());
				}
				if (value.equalsIgnoreCase("0")) {
					// The comparisons clip the scheduled window to the overlap. Full cover gives
					// hour_s for a whole day or the half window for a half day; partial overlaps
					// use only the overlapping part; if no case matches, hourD stays 0.
					if (m_in.beforeEqualsDateTime(s_in)
							&& m_out.afterEqualsDateTime(s_out)) {
						if (!isFirstHalf() && !isSecHalf())
							hourD = this.getFloat("hour_s");
						else
							hourD = s_out.subForHour(s_in);

					} else if (m_in.beforeEqualsDateTime(s_in)
							& m_out.beforeDateTime(s_out)
							&& m_out.beforeDateTime(s_out)) {
						hourD = m_out.subForHour(s_in);

					} else if (m_in.afterEqualsDateTime(s_in)
							&& m_in.beforeDateTime(s_out)
							&& m_out.afterEqualsDateTime(s_out)) {

						hourD = s_out.subForHour(m_in);
					} else if (m_in.afterEqualsDateTime(s_in)
							&& m_in.beforeDateTime(s_out)
							&& m_out.afterEqualsDateTime(s_in)
							&& m_out.beforeEqualsDateTime(s_out)) {

						hourD = m_out.subForHour(m_in);
					}
				} else {
					hourD = m_out.subForHour(m_in);
				}
			} else {

				// HOUR_COUNT "1" returns c unchanged; values other than "0" and "1" leave hourD at
				// 0.
				if (value.equalsIgnoreCase("0")) {
					if (!this.getString("doctype").equals("A")) {
						// For T or J events with partial leave that differs from leave_noround, c
						// is shifted by the gap between the two. If m_lv is larger, the excess is
						// taken off c; otherwise the shortfall is added back.
						if ((this.getString("eventgrp").equals("T") || this
								.getString("eventgrp").equals("J"))
								&& this.getFloat("m_lv") < this
										.getFloat("hour_s")
								&& this.getFloat("m_lv") != this.leave_noround) {
							// adjust by the difference between m_lv and leave_noround

							CscTime ctemp = new CscTime();
							if (this.getFloat("m_lv") > this.leave_noround) {
								ctemp.add(this.getFloat("m_lv"));
								ctemp.sub(this.leave_noround);

								c.sub(ctemp);
							} else {
								ctemp.add(this.leave_noround);
								ctemp.sub(this.getFloat("m_lv"));

								c.add(ctemp);
							}
						}
						// Leave covering the whole scheduled day yields no worked hours.
						if (this.getFloat("m_lv") == this.getFloat("hour_s")) {
							hourD = 0;

						} else {
							hourD = c.getFloat();
						}
					}
				}

				else if (value.equalsIgnoreCase("1")) {
					hourD = c.getFloat();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return hourD;
	}

	/**
	 * Subtracts the part of the break that falls inside the swipe span. Input of zero or less is
	 * returned unchanged, as is the input when any step throws.
	 */
	private float calHourPerDay(float hour_d) {

		try {
			if (hour_d > 0) {
				String flag = "Y";
				float breakHour = 0F;
				CscTime ct = new CscTime(hour_d);

				if (flag.equals("Y")) {
					// convert to cscDate time
					CscCalendar swipeIn = new CscCalendar(
							this.getString("m_dt_bg"));
					CscCalendar swipeOut = new CscCalendar(
							this.getString("m_dt_en"));
					CscCalendar breakIn = new CscCalendar(
							this.getString("dt_breakin"));
					CscCalendar breakOut = new CscCalendar(
							this.getString("dt_breakout"));
					swipeIn.setCSCTime(this.getDouble("m_tm_bg"));
					swipeOut.setCSCTime(this.getDouble("m_tm_en"));
					breakIn.setCSCTime(this.getDouble("tm_breakin"));
					breakOut.setCSCTime(this.getDouble("tm_breakout"));
					// Swipe covering the whole break drops the full break. Swipe in during the
					// break drops from the swipe in to the break end. Swipe out during the break
					// drops from the break start to the swipe out.
					if (swipeIn.beforeEqualsDateTime(breakIn)
							&& swipeOut.afterEqualsDateTime(breakOut)) {

						breakHour = breakOut.subForHour(breakIn);

					} else if (swipeIn.afterEqualsDateTime(breakIn)
							&& swipeIn.beforeEqualsDateTime(breakOut)
							&& swipeOut.afterDateTime(breakOut)) {

						breakHour = breakOut.subForHour(swipeIn);

					} else if (swipeIn.beforeDateTime(breakIn)
							&& swipeOut.afterDateTime(breakIn)
							&& swipeOut.beforeEqualsDateTime(breakOut)) {

						breakHour = swipeOut.subForHour(breakIn);

					} else {
						breakHour = 0F;
					}
					ct.sub(breakHour);
					hour_d = ct.getFloat();
				}
			}
		} catch (Exception e) {
			MyLog.error(this, e);

		}

		return hour_d;
	}

	private void setDefaultDate() {
		if (b) {
			set("m_dt_bg", getField("dateid").getString());
			set("m_dt_en", getField("dateid").getString());
			set("dt_breakin", getField("dateid").getString());
			set("dt_breakout", getField("dateid").getString());
			set("dt_in_inzone", getField("dateid").getString());
			set("dt_out_inzone", getField("dateid").getString());

			set("dt_in_outzone", getField("dateid").getString());
			set("dt_out_outzone", getField("dateid").getString());
		}
	}

	public void moveTimeHistory() {
		try {
			// The clone is taken before the copy so the delete acts on a separate record. Save
			// runs before delete, so a failed save throws past the delete and keeps the current
			// row.
			DbRecord rec = cloneRecord(true);

			if (recHistory == null) {
				InitialRecord init = new InitialRecord(userPro);
				recHistory = init.getDbRecord("Ttime_History1");
				recHistory.setColumn("*");
			}

			// The cached history record is reused, so old values are cleared before the copy.
			recHistory.clearField();

			recHistory.setData(this);
			recHistory.save();

			rec.delete();
		} catch (Exception e) {
			MyLog.error(this, e);
		}
	}

	/**
	 * Copies the row without removing it from the current table.
	 */
	public void moveToPayroll() {
		try {
			if (recPayroll == null) {
				InitialRecord init = new InitialRecord(userPro);
				recPayroll = init.getDbRecord("Tptime_current1");
				recPayroll.setColumn("*");
			}

			recPayroll.clearField();
			recPayroll.setData(this);
			recPayroll.save();
		} catch (Exception e) {
			MyLog.error(this, e);
		}
	}

	/**
	 * A shared map can be passed in to skip reloading; null loads from Otformula.
	 */
	public void setOTHashMap(MyTreeMap hm) {
		hmOT = hm;
		if (hmOT == null) {
			hmOT = loadOTFormula();
		}
	}

	public MyTreeMap getOTHashMap() {
		if (hmOT == null)
			hmOT = loadOTFormula();
		return hmOT;
	}

	public void setHolidayHashMap(MyHashMap hm) {
		hmHoliday = hm;
		if (hmHoliday == null)
			loadHolidayData();
	}

	public MyHashMap getHolidayHashMap() {
		if (hmHoliday == null)
			loadHolidayData();
		return hmHoliday;
	}

	/**
	 * Keyed by formulaid in tree order, each value maps every field to its string. On failure,
	 * whatever was loaded so far is returned.
	 */
	private MyTreeMap loadOTFormula() {

		MyTreeMap hFormula = new MyTreeMap();

		try {
			DbRecord rec = null;
			String key = "";
			String field = "";
			StringTokenizer str = null;
			MyHashMap hProp = null;

			// The inquiry is built once and refresh reruns it on each load.
			if (inqFormula == null) {
				InitialInquiry init = new InitialInquiry(userPro);
				inqFormula = init.getDbInquiry();
				inqFormula.setParam(param);
				inqFormula.setSchemaName(userPro.getSchemaName());
				inqFormula.initMyTable("Otformula", "", "formulaid");
				inqFormula.setColumn("*");
				inqFormula.setOrderBy("formulaid");
			}

			inqFormula.refresh();
			while (inqFormula.next()) {
				rec = inqFormula.getCurrentDbRecord();
				key = rec.getString("formulaid");
				hProp = new MyHashMap();

				str = new StringTokenizer(rec.getFieldList(), ",");
				while (str.hasMoreTokens()) {
					field = str.nextToken();
					hProp.put(field, rec.getString(field));
				}
				hFormula.put(key, hProp);
			}
			inqFormula.closeConnection();

		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return hFormula;
	}

	public void setTimeHashMap(MyHashMap hm) {
		hmTime = hm;
		if (hmTime == null)
			loadTimeData();
	}

	public void setDayTimeHashMap(MyHashMap hm) {
		hmDayTime = hm;
		if (hmDayTime == null)
			loadDayTimeData();

	}

	public MyHashMap getTimeHashMap() {
		if (hmTime == null)
			loadTimeData();
		return hmTime;
	}

	public MyHashMap getDayTimeHashMap() {
		if (hmDayTime == null)
			loadDayTimeData();
		return hmDayTime;
	}

	/**
	 * A null argument loads Memployee, while getEmpRecord falls back to Memployee_ta.
	 */
	public void setEmpRecord(DbRecord rec) {
		empRec = rec;
		if (empRec == null) {
			try {
				InitialRecord init = new InitialRecord(userPro);
				empRec = init.getDbRecord("Memployee");
				empRec.set("employeeid", getString("employeeid"));
				empRec.set("companyid", getString("companyid"));
				empRec.search();
			} catch (Exception e) {
				MyLog.error(this, e);
			}
		}
	}

	public DbRecord getEmpRecord() {
		if (empRec == null) {
			try {
				InitialRecord init = new InitialRecord(userPro);
				empRec = init.getDbRecord("Memployee_ta");
				empRec.setColumn("*");
				empRec.set("employeeid", getString("employeeid"));
				empRec.set("companyid", getString("companyid"));
				empRec.setParam("rsc_skip", "true");
				empRec.search();
			} catch (Exception e) {
				MyLog.error(this, e);
			}
		} else {
			try {
				empRec.setGroupfield("requisition");
			} catch (Exception e) {
				MyLog.error("ERROR in Ttime_current1.getEmpRecord()");
			}
		}
		return empRec;
	}

	/**
	 * Always queries again without caching. A failure may return null or a record left unsearched.
	 */
	public Memployee_ta getEmpTARecord() {
		Memployee_ta emp = null;
		try {
			InitialRecord init = new InitialRecord(userPro);
			emp = (Memployee_ta) init.getDbRecord("Memployee_ta");
			emp.setParam("rsc_skip", "true");
			emp.setColumn("*");
			emp.set("employeeid", getString("employeeid"));
			emp.set("companyid", getString("companyid"));
			emp.search();
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return emp;
	}

	public void setTimeRecord(DbRecord rec) {
		timeRec = rec;
		if (timeRec == null) {
			try {
				InitialRecord init = new InitialRecord(userPro);
				timeRec = init.getDbRecord("Mtime0");
				timeRec.set("time0id", getString("time0id"));
				timeRec.set("companyid", getString("companyid"));
				timeRec.search();
			} catch (Exception e) {
				MyLog.error(this, e);
			}
		}
	}

	public DbRecord getTimeRecord() {
		if (timeRec == null) {
			try {
				InitialRecord init = new InitialRecord(userPro);
				timeRec = init.getDbRecord("Mtime0");
				timeRec.set("time0id", getString("time0id"));
				timeRec.set("companyid", getString("companyid"));
				timeRec.search();
			} catch (Exception e) {
				MyLog.error(this, e);
			}
		}
		return timeRec;
	}

	/**
	 * timeCode is used only when no record is cached; a cached record is returned as is.
	 */
	public DbRecord getTimeRecord(String timeCode) {
		if (timeRec == null) {
			try {
				InitialRecord init = new InitialRecord(userPro);
				timeRec = init.getDbRecord("Mtime0");
				timeRec.set("time0id", timeCode);
				timeRec.set("companyid", getString("companyid"));
				timeRec.search();
			} catch (Exception e) {
				MyLog.error(this, e);
			}
		}
		return timeRec;
	}

	private MyHashMap refreshRecLoadDayTimeData(String code) {
		MyHashMap hmTimeTmp = new MyHashMap();
		try {
			// quotes in the code are doubled so they stay inside the literal
			String filter = "time0id='" + String.valueOf(code).replace("'", "''") + "'";

			if (inqTime1 == null) {
				InitialInquiry init = new InitialInquiry(userPro);
				inqTime1 = init.getDbInquiry();
				inqTime1.setParam(param);
				inqTime1.setSchemaName(userPro.getSchemaName());
				inqTime1.initMyTable("Mtime1", "", "");
				inqTime1.setColumn("*");
			}

			inqTime1.setFilter(filter);
			inqTime1.refresh();
			while (inqTime1.next()) {
				MyHashMap hmDetail = new MyHashMap();
				DbRecord rec = inqTime1.getCurrentDbRecord();
				StringTokenizer str = new StringTokenizer(rec.getFieldList(),
						",");
				String key = "";
				while (str.hasMoreTokens()) {
					key = str.nextToken();
					// Day-time fields are stored lower-cased, unlike the upper-cased shift map. A
					// later row with the same dayweekid replaces the earlier one.
					hmDetail.put(key.toLowerCase(), rec.getString(key));
				}
				hmTimeTmp.put(rec.getString("dayweekid"), hmDetail);
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		} finally {
			// The connection is closed even when the query fails.
			try {
				inqTime1.closeConnection();
			} catch (Exception e) {
				MyLog.error(this, e);
			}
		}
		return hmTimeTmp;
	}

	/**
	 * Caches both the record's shift and the employee's code, without refetching existing entries.
	 */
	private void loadDayTimeData() {
		try {
			if (hmDayTime == null)
				hmDayTime = new MyHashMap();
			if (!hmDayTime.containsKey(getString("time0id")))
				hmDayTime.put(getString("time0id"), refreshRecLoadDayTimeData(getString("time0id")));
			if (!hmDayTime.containsKey(empTimeCode))
				hmDayTime.put(empTimeCode, refreshRecLoadDayTimeData(empTimeCode));
		} catch (Exception e) {
			MyLog.error(this, e);
		}
	}

	private void loadDayTimeData(String shift) {
		try {
			if (hmDayTime == null)
				hmDayTime = new MyHashMap();
			if (!hmDayTime.containsKey(shift))
				hmDayTime.put(shift, refreshRecLoadDayTimeData(shift));
		} catch (Exception e) {
			MyLog.error(this, e);
		}
	}

	public void loadTimeData() {
		try {
			// Sets empTimeCode first so the second lookup uses the current code.
			setEmpTimeCode();
			if (hmTime == null) {
				hmTime = new MyHashMap();
			}
			if (!hmTime.containsKey(this.getString("time0id"))) {
				hmTime.put(this.getString("time0id"),
						refreshRecLoadTimeData(this.getString("time0id")));
			}
			if (!hmTime.containsKey(this.empTimeCode))
				hmTime.put(empTimeCode, refreshRecLoadTimeData(empTimeCode));
		} catch (Exception e) {
			MyLog.error(this, e);
		}
	}

	private MyHashMap refreshRecLoadTimeData(String code) {

		MyHashMap hmTimeTmp = new MyHashMap();
		try {
			// quotes in the code are doubled so they stay inside the literal
			String filter = "time0id='" + String.valueOf(code).replace("'", "''") + "'";
			if (inqTime0 == null) {
				InitialInquiry init = new InitialInquiry(userPro);
				inqTime0 = init.getDbInquiry();
				inqTime0.setParam(param);
				inqTime0.setSchemaName(userPro.getSchemaName());
				inqTime0.initMyTable("Mtime0", "", "");
				inqTime0.setColumn("*");
			}

			inqTime0.setFilter(filter);
			inqTime0.refresh();
			// Only the first matching row is kept; no match leaves the map empty.
			if (inqTime0.next()) {
				DbRecord rec = inqTime0.getCurrentDbRecord();
				StringTokenizer str = new StringTokenizer(rec.getFieldList(),
						",");
				String key = "";
				while (str.hasMoreTokens()) {
					key = str.nextToken();
					// Field names are stored upper-cased, which is why readers look up
					// "HOUR_COUNT", "STICKTM" and "HOLIDAYCODE".
					hmTimeTmp.put(key.toUpperCase(), rec.getString(key));
				}
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		} finally {
			try {
				inqTime0.closeConnection();
			} catch (Exception e) {
				MyLog.error(this, e);
			}
		}

		return hmTimeTmp;
	}

	/**
	 * Loads the holiday sets for both the record's shift and the employee's shift. An empty shift
	 * entry triggers a reload before HOLIDAYCODE is read.
	 */
	private void loadHolidayData() {
		try {
			if (hmHoliday == null)
				hmHoliday = new MyHashMap();

			HashMap propertyShf = (HashMap) hmTime.get(getString("time0id"));

			if (propertyShf == null || propertyShf.isEmpty()) {
				this.loadTimeData();
				propertyShf = (MyHashMap) hmTime.get(getString("time0id"));
			}

			String hol = (String) propertyShf.get("HOLIDAYCODE");
			if (!hmHoliday.containsKey(hol))
				hmHoliday.put(hol, refreshRecLoadHolidayData(hol));

			HashMap propertyShf2 = (MyHashMap) hmTime.get(this.empTimeCode);

			if (propertyShf2 == null || propertyShf2.isEmpty()) {
				this.loadTimeData();
				propertyShf2 = (HashMap) hmTime.get(this.empTimeCode);
			}

			hol = (String) propertyShf2.get("HOLIDAYCODE");
			if (!hmHoliday.containsKey(hol))
				hmHoliday.put(hol, refreshRecLoadHolidayData(hol));
		} catch (Exception e) {
			MyLog.error(this, e);
		}
	}

}
