/*
 * Maintains the Tadjtime0 adjustment rows that belong to one Trequestwork_nstda request, keyed by
 * docid = requestid and doctype 'S'. The insert and update triggers first delete those rows and,
 * for wf_status 4 or 6, rebuild them through genRecord(true), while getDWRData runs the same
 * generation without saving and returns the rows as a map. genRecord loads the employee's Mtime0
 * time code, builds a WorkingShift covering the request dates, and splits the first shift of each
 * requested day against the request's start and end times. getHourDAdjust supplies the LV value
 * and, as a side effect, the hour_s field that is written right after it.
 */
package com.daltafen.library.databean;

import com.daltafen.library.database.MyHashMap;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.session.RecordCmp;
import com.daltafen.library.timeattendance.AdjustResult;
import com.daltafen.library.timeattendance.DayShift;
import com.daltafen.library.timeattendance.Shift;
import com.daltafen.library.timeattendance.TimeZone;
import com.daltafen.library.timeattendance.WorkingShift;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.CscTime;
import com.daltafen.library.utilities.MyLog;

import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.Vector;

public class Trequestwork_nstda extends RecordCmp {
	/**
	 * Holds the AdjustResult currently being written by genRecord, and after a run it keeps the
	 * last one iterated.
	 */
	AdjustResult result = null;
	/**
	 * Set by getHourDAdjust to the Mtime1 hour_d value, and read immediately after it as HOUR_S,
	 * so LV must be computed before HOUR_S is set; when no Mtime1 row matches, the value from the
	 * previous call is kept.
	 */
	float hour_s = 0;

	public Trequestwork_nstda() {
		super("Trequestwork_nstda", "Trequestwork_nstda Table");
	}

	@Override
	protected void postInsertTrigger() throws Exception {
		// Deleting before regenerating stops a re-saved request from leaving duplicate rows;
		// status 8 or 9 only clears the rows, and any other status leaves existing rows as they
		// are.
		super.postInsertTrigger();
		if (getString("wf_status").equalsIgnoreCase("4")
				|| getString("wf_status").equalsIgnoreCase("6")) {
			delDataAdjTime0();
			genRecord(true);
		} else if (getString("wf_status").equalsIgnoreCase("8")
				|| getString("wf_status").equalsIgnoreCase("9")) {
			delDataAdjTime0();
		}
	}

	@Override
	protected void postUpdateTrigger() throws Exception {
		// Applies the same status rules as the insert trigger, so an update to 4 or 6 replaces the
		// rows and an update to 8 or 9 removes them.
		super.postUpdateTrigger();
		if (getString("wf_status").equalsIgnoreCase("4")
				|| getString("wf_status").equalsIgnoreCase("6")) {
			delDataAdjTime0();
			genRecord(true);
		} else if (getString("wf_status").equalsIgnoreCase("8")
				|| getString("wf_status").equalsIgnoreCase("9")) {
			delDataAdjTime0();
		}
	}

	@Override
	protected void postDeleteTrigger() throws Exception {
		super.postDeleteTrigger();
		delDataAdjTime0();
	}

	/**
	 * Preview path: nothing is saved, only type 'A' results are returned, keyed "1", "2" and so
	 * on, and the map is empty if generation fails.
	 */
	public MyHashMap getDWRData() {
		return genRecord(false);
	}

	// Doubles single quotes so a value can be placed inside a quoted SQL literal.
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Deletes a clone of each Tadjtime0 row for this request; errors are logged and not rethrown,
	 * so the calling trigger still goes on to genRecord.
	 */
	private void delDataAdjTime0() {
		try {
			DbInquiry inq = new InitialInquiry(userPro).getDbInquiry();
			inq.setParam(param);
			inq.setSchemaName(userPro.getSchemaName());
			inq.initMyTable("Tadjtime0", "docid='" + escapeSql(getString("requestid"))
					+ "' and doctype='S'", "");
			inq.setColumn("*");
			inq.refresh();
			while (inq.next()) {
				DbRecord rec = inq.getCurrentDbRecord().cloneRecord(true);
				rec.delete();
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
	}

	/**
	 * Returns the daytype of the Meventgrp row whose id equals request_type, or an empty string if
	 * there is none; if several rows match, the last one read wins.
	 */
	private String getDayType() {
		String result = "";
		try {
			InitialInquiry inqEvent = new InitialInquiry(userPro);
			DbInquiry inq = inqEvent.getDbInquiry();
			inq.setParam(param);
			inq.setSchemaName(userPro.getSchemaName());
			inq.initMyTable("Meventgrp", "EVENTGRPID='"
					+ escapeSql(getString("request_type")) + "'", "");
			inq.setColumn("eventgrpid, companyid, daytype");
			inq.refresh();
			while (inq.next()) {
				result = inq.getCurrentDbRecord().getString("daytype");
			}
		} catch (RemoteException e) {
			MyLog.error(this, e);
		}
		return result;
	}
	/**
	 * Places the request's start and end times on the dates of the shift's check-in and check-out;
	 * when subForDay is nonzero and a time is earlier than the shift's in time, that date moves
	 * forward one day, e.g. a shift in at 22.00 with start 02.00 gives the next day at 02.00.
	 */
	private TimeZone getDocTimeZone(Shift shCheck,float startTime,float endTime){
		TimeZone tz = new TimeZone();
		CscCalendar cs1 = new CscCalendar(shCheck.get_c_dt_in().getYYYYMMDD());
		CscCalendar cs2 = new CscCalendar(shCheck.get_c_dt_out().getYYYYMMDD());
		if (cs1.subForDay(shCheck.get_c_dt_in()) != 0) {
			if (startTime < shCheck.get_c_dt_in().getCSCTime()) {
				cs1.incDate();
			}
		}
		if (cs2.subForDay(shCheck.get_c_dt_in()) != 0) {
			if (endTime < shCheck.get_c_dt_in().getCSCTime()) {
				cs2.incDate();
			}
		}
		try {
			cs1.setCSCTime(startTime);
			cs2.setCSCTime(endTime);
		} catch (Exception e) {
			// If a time cannot be set, the error is logged and the zone still uses the date as
			// built so far.
			MyLog.error(this, e);
		}
		tz.setBeginZone(new CscCalendar(cs1.getTimestamp()));
		tz.setEndZone(new CscCalendar(cs2.getTimestamp()));
		MyLog.debug(this, ">>> RESULT TIMEZONE="+tz);
		return tz;
	}

	/**
	 * Collects rows into hm only when isSave is false; i numbers them across all days, because it
	 * is not reset per day.
	 */
	private MyHashMap genRecord(boolean isSave) {
		MyHashMap hm = new MyHashMap();
		Vector vAdjust = new Vector();
		WorkingShift wsCheck = null;
		int i = 1;
		try {
			DbInquiry inqEmp = new InitialInquiry(userPro).getDbInquiry();
			inqEmp.setParam(param);
			inqEmp.setSchemaName(userPro.getSchemaName());
			inqEmp.initMyTable("Memployee", "employeeid='"
					+ escapeSql(getString("employeeid")) + "'", "");
			inqEmp
					.setColumn("employeeid, time0,companyid, status, startdate, resigndate");
			inqEmp.refresh();
			while (inqEmp.next()) {
				Mtime0 rec = (Mtime0) new InitialRecord(userPro)
						.getDbRecord("Mtime0");
				rec.set("time0id", inqEmp.getString("time0"));
				rec.set("companyid", userPro.get("companyid"));
				rec.search();
				// The working shift is built from one day before start_date to one day after
				// end_date, while the loop below only visits days start_date to end_date.
				CscCalendar cs1 = new CscCalendar(getString("start_date"));
				cs1.decDate();
				CscCalendar cs2 = new CscCalendar(getString("end_date"));
				cs2.incDate();
				rec.setEmpRec(inqEmp.getCurrentDbRecord().cloneRecord(false));
				MyLog.debug(this, ">>>>>> DATE TO PROCESS >>>>>> start_date="
						+ cs1.getYYYYMMDD() + ", end_date=" + cs2.getYYYYMMDD());
				WorkingShift ws = rec.genWorkingShift(new CscCalendar(cs1
						.getYYYYMMDD()), new CscCalendar(cs2.getYYYYMMDD()),
						getDayType());
				if (!ws.isEmpty()) {
					ws.setUProfile(userPro);
					ws.setEmployeeid(inqEmp.getString("employeeid"));
					ws.adjustLeave();
					ws.overlapChecking();
					ws.createLink();
					// Shifts are looked up on the clone, but genSubShiftTrans is called on ws
					// itself.
					wsCheck = (WorkingShift) ws.clone();
					Iterator itDS;
					Shift shCheck = null;
					DayShift dsCheck;
					Iterator itSH;
					CscCalendar cscStart = new CscCalendar(
							getString("start_date"));
					CscCalendar cscEnd = new CscCalendar(getString("end_date"));
					// Inclusive day loop; for example, start_date the 1st and end_date the 3rd
					// gives three passes.
					while (cscEnd.afterEquals(cscStart)) {
						shCheck = null;
						itDS = wsCheck.keySet().iterator();
						// Only the first shift of each day is used; a day without a shift is
						// skipped.
						if (itDS.hasNext()) {
							dsCheck = (DayShift) wsCheck.get(cscStart
									.getYYYYMMDD());
							if (!dsCheck.isEmpty()) {
								itSH = dsCheck.keySet().iterator();
								if (itSH.hasNext()) {
									shCheck = (Shift) dsCheck.get((String) itSH
											.next());
								}
							}
						}
						try {
							if(shCheck!=null){
								// Each pass replaces vAdjust with the split for that day's shift.
								vAdjust = ws.genSubShiftTrans(getDocTimeZone(shCheck, getFloat("start_time"), getFloat("end_time")));
								MyLog.debug(this, "\n\n<<<<<<<<<<<< Display Data To Save >>>>>>>>>>>>>");
								Iterator it = vAdjust.iterator();
								while (it.hasNext()) {
									result = (AdjustResult) it.next();
									
									// Results whose event group starts with "O", in either case,
									// are neither saved nor returned.
									if(!result.getEventGroup().substring(0,1).equalsIgnoreCase("O")){
										MyLog.debug(this, result.toString());
										if(isSave){
											DbRecord recADJ = new InitialRecord(userPro).getDbRecord("TadjTime0");
											recADJ.set("COMPANYID", getString("companyid"));
											recADJ.set("DOCID", getString("requestid"));
											recADJ.set("DOCTYPE", "S");
											recADJ.set("DT_BG", result.get_DT_BG().getYYYYMMDD());
											recADJ.set("TM_BG", result.get_DT_BG().getCSCTime());
											recADJ.set("DT_EN", result.get_DT_EN().getYYYYMMDD());
											recADJ.set("TM_EN", result.get_DT_EN().getCSCTime());
											recADJ.set("UPDTYPE", result.getType());
											recADJ.set("DOCDATE", result.getAdjDate().getYYYYMMDD());
											recADJ.set("EMPLOYEEID", getString("employeeid"));
											recADJ.set("TIME0ID", result.getTimeCode());
											recADJ.set("EVENTGRP", getString("request_type"));
											recADJ.set("OLDTIME0ID", "");
											recADJ.set("OLDEVENTGRP", "");
											recADJ.set("LV_TY", getString("request_type"));
											// This call also sets hour_s, which the HOUR_S line
											// below relies on.
											recADJ.set("LV", getHourDAdjust(result.getTimeCode(),result.get_DT_BG().getYYYYMMDD(), result.get_DT_EN().getYYYYMMDD(),result.get_DT_BG().getCSCTime(), result.get_DT_EN().getCSCTime()));
											recADJ.set("TR_TYPE", result.getEventGroup());
											recADJ.set("STATUS", getString("status"));
											recADJ.set("PRIORITY", "1");
											recADJ.set("HOUR_S", hour_s);
											recADJ.save();
										}else{
											// Only type 'A' results reach the preview map, while
											// the save branch writes every type.
											if (result.getType().equalsIgnoreCase("A")) {
												MyHashMap hmData = new MyHashMap();
												hmData.put("DOCID", getString("requestid"));
												hmData.put("DOCTYPE", "S");
												hmData.put("DT_BG", result.get_DT_BG().getYYYYMMDD());
												hmData.put("TM_BG", result.get_DT_BG().getCSCTime());
												hmData.put("DT_EN", result.get_DT_EN().getYYYYMMDD());
												hmData.put("TM_EN", result.get_DT_EN().getCSCTime());
												hmData.put("UPDTYPE", result.getType());
												hmData.put("DOCDATE", result.getAdjDate().getYYYYMMDD());
												hmData.put("EMPLOYEEID", getString("employeeid"));
												hmData.put("TIME0ID", result.getTimeCode());
												hmData.put("EVENTGRP", getString("request_type"));
												hmData.put("OLDTIME0ID", "");
												hmData.put("OLDEVENTGRP", "");
												hmData.put("LV_TY", getString("request_type"));
												hmData.put("LV", getHourDAdjust(result.getTimeCode(),result.get_DT_BG().getYYYYMMDD(), result.get_DT_EN().getYYYYMMDD(),result.get_DT_BG().getCSCTime(), result.get_DT_EN().getCSCTime()));
												hmData.put("TR_TYPE", result.getEventGroup());
												hmData.put("STATUS", getString("status"));
												hmData.put("PRIORITY", "1");
												hmData.put("HOUR_S", hour_s);
												hm.put(String.valueOf(i), hmData);
												i++;
											}
										}
									} 
								}
							}
						} catch (Exception e1) {
							MyLog.error(this, e1);
						}
						cscStart.incDate();
					}
				}
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return hm;
	}

	/**
	 * Computes the scheduled hours for the time code on date1's weekday from Mtime1: timein1 to
	 * timeout2 minus the break from timeout1 to timein2, with each end moved to the next day when
	 * it is earlier than its start. For example, 08.00/12.00/13.00/17.00 gives a one-hour break
	 * and 8 scheduled hours. The requested span from time1 to time2 loses the break only when the
	 * break lies wholly inside the span, so 08.00–12.00 stays at 4. The smaller of the two values
	 * is returned. With no Mtime1 row, the hours stay 0, and a non-negative span cannot lower
	 * them.
	 */
	private float getHourDAdjust(String timeCode, String date1, String date2,
			float time1, float time2) {
		float hour = 0;
		try {
			float break_hour = 0;
			CscCalendar cs1 = null;
			CscCalendar cs2 = null;
			CscCalendar cs = new CscCalendar(date1);
			String filter = "time0id='" + escapeSql(timeCode) + "' and " + "dayweekid='"
					+ cs.getCSCDOW() + "'";
			DbInquiry inqTime1 = new InitialInquiry(userPro).getDbInquiry();
			inqTime1.setParam(param);
			inqTime1.setSchemaName(userPro.getSchemaName());
			inqTime1.initMyTable("Mtime1", filter, ""); 
			inqTime1
					.setColumn("time0id, dayweekid, hour_d, companyid, timein1, timein2, timeout1, timeout2");
			inqTime1.refresh();
			if (inqTime1.next()) {
				DbRecord rec = inqTime1.getCurrentDbRecord();
				hour_s = rec.getFloat("hour_d");
				cs1 = new CscCalendar(date1);
				cs1.setCSCTime(rec.getFloat("timeout1"));
				cs2 = new CscCalendar(date2);
				cs2.setCSCTime(rec.getFloat("timein2"));
				if (rec.getFloat("timein2") < rec.getFloat("timeout1")) {
					cs2.incDate();
				}
				break_hour = cs2.subForHour(cs1);
				CscCalendar cs3 = new CscCalendar(date1);
				cs3.setCSCTime(rec.getFloat("timein1"));
				CscCalendar cs4 = new CscCalendar(date2);
				cs4.setCSCTime(rec.getFloat("timeout2"));
				if (rec.getFloat("timeout2") < rec.getFloat("timein1")) {
					cs4.incDate();
				}
				CscTime c = new CscTime(cs4.subForHour(cs3));
				c.sub(break_hour);
				hour = c.getFloat();
			}
			CscCalendar c_dt_in = new CscCalendar(date1);
			c_dt_in.setCSCTime(time1);
			CscCalendar c_dt_out = new CscCalendar(date2);
			c_dt_out.setCSCTime(time2);
			float hourCom = c_dt_out.subForHour(c_dt_in);
			if (cs1 != null && cs2 != null) {
				if (cs1.afterEquals(c_dt_in) && cs2.beforeEquals(c_dt_out)) {
					CscTime c = new CscTime(hourCom);
					c.sub(break_hour);
					hourCom = c.getFloat();
				}
			}
			if (hourCom < hour) {
				hour = hourCom;
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return hour;
	}
}
