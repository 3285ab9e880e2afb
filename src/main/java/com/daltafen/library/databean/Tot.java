/*
 * Holds one overtime request and turns it into time-adjustment rows for the request's employee.
 * Before an insert it copies the employee's organisational fields from MEMPLOYEE. After each
 * insert, update or delete it queues a transfer-time process for that employee over start_date to
 * end_date. getDWRData builds the adjustment rows from two shift sets generated from the
 * employee's time0 schedule. When a row crosses midnight into a matching next-day shift, it also
 * carries per-day segments built by getOTContinue in ADJUSTTEMP.
 */
package com.daltafen.library.databean;

import com.daltafen.library.database.MyHashMap;
import com.daltafen.library.service.GenProcessQuque;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.session.RecordCmp;
import com.daltafen.library.timeattendance.AdjustResult;
import com.daltafen.library.timeattendance.DayShift;
import com.daltafen.library.timeattendance.Shift;
import com.daltafen.library.timeattendance.TimeZone;
import com.daltafen.library.timeattendance.WorkingShift;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class Tot extends RecordCmp {
	/**
	 * Receives every row genRecord builds, under the same counter key as the returned map; it is
	 * not cleared between calls, so a later call overwrites keys "1".."n" and keeps any higher
	 * keys from earlier calls.
	 */
	private MyHashMap hmResult = new MyHashMap();
	private DbInquiry inqEmp = null;
	boolean isDuplicateRequstOT = false;
	
	public Tot() {
		super("Tot", "Tot Table");
	}

	/**
	 * Looks the employee up by the record's employeeid and the profile's companyid, and copies the
	 * fields only when the search returns exactly one row; otherwise the record keeps its current
	 * values. Exceptions are logged, not thrown, so the insert still goes ahead.
	 */
	private void setEmployeeDetail() {
		try {
			DbRecord rec = (new InitialRecord(userPro)).getDbRecord("MEMPLOYEE");
			rec.setColumn("*");
			rec.setParam("rsc_skip", "true");
			rec.set("employeeid", getString("employeeid"));
			rec.set("companyid", userPro.get("companyid"));
			if (rec.search() == 1) {

				this.set("bu1", rec.getString("bu1"));
				this.set("bu2", rec.getString("bu2"));
				this.set("bu3", rec.getString("bu3"));
				this.set("bu4", rec.getString("bu4"));
				this.set("bu5", rec.getString("bu5"));

				this.set("job", rec.getString("job"));
				this.set("emp_group", rec.getString("emp_group"));
				this.set("emp_position", rec.getString("emp_position"));
				this.set("branch", rec.getString("branch"));
				this.set("bossid", rec.getString("bossid"));
				this.set("salatype", rec.getString("salatype"));
				this.set("workarea", rec.getString("workarea"));
			}
		} catch (Exception _ex) {
			MyLog.error(this, _ex);
		}
	}

	protected boolean preInsertTrigger() throws Exception {
		// The trigger's result comes from the superclass alone; the employee lookup below cannot
		// change it.
		boolean result = super.preInsertTrigger();
		setEmployeeDetail();
		return result;
	}

	protected boolean preUpdateTrigger() throws Exception {
		return super.preUpdateTrigger();
	}

	protected void postInsertTrigger() throws Exception {
		// Each data change, including delete, queues the transfer after the superclass trigger has
		// run.
		super.postInsertTrigger();
		CreateQuque();
	}

	protected void postUpdateTrigger() throws Exception {
		super.postUpdateTrigger();
		CreateQuque();
	}
	
	protected void postDeleteTrigger() throws Exception {
		super.postDeleteTrigger();
		CreateQuque();
	}
	
	/**
	 * Runs in two stages: the first try builds the shift sets and the list of adjustments, and the
	 * second turns each adjustment into a row of named columns. A failure in the first stage
	 * leaves vAdjust empty, so the result is an empty map.
	 */
	private MyHashMap genRecord(boolean isSave) {
		MyHashMap hm = new MyHashMap();
		// Rows are keyed "1", "2", ... in the order genAddShiftTrans returned them.
		int count = 1;
		// Maps each shift date (yyyymmdd) of the normal shift set to its time code; when a day has
		// several shifts, the last one iterated wins.
		MyHashMap hmShiftTemp = new MyHashMap();
		Vector vAdjust = new Vector();
		Mtime0 rec = null;
		WorkingShift wsNormal = null;
		try {
			DbRecord emp = (new InitialRecord(userPro)).getDbRecord("MEMPLOYEE");
			emp.setColumn("*");
			emp.setParam("rsc_skip", "true");
			emp.set("employeeid", getString("employeeid"));
			emp.set("companyid", userPro.get("companyid"));
			if (emp.search() == 1) {
				rec = (Mtime0) (new InitialRecord(userPro)).getDbRecord("Mtime0");
				rec.set("time0id", emp.getString("time0"));
				rec.set("companyid", userPro.get("companyid"));
				rec.search();
				// The window is widened by three days on each side, so a request from day 10 to
				// day 12 generates shifts for days 7 to 15 and catches shifts that overlap the
				// edges.
				CscCalendar cs1 = new CscCalendar(getString("start_date"));
				cs1.decDate(3);
				CscCalendar cs2 = new CscCalendar(getString("end_date"));
				cs2.incDate(3);
				
				rec.setEmpRec(emp.cloneRecord(false));
				wsNormal = rec.genWorkingShift(new CscCalendar(cs1.getYYYYMMDD()), new CscCalendar(cs2.getYYYYMMDD()), "true");
				
				if(wsNormal != null && !wsNormal.isEmpty()) {
					Iterator it = wsNormal.keySet().iterator();
					while(it.hasNext()) {
						String key = (String)it.next();
						DayShift dsNormal = (DayShift)wsNormal.get(key);
						Iterator it2 = dsNormal.keySet().iterator();
						while(it2.hasNext()) {
							String key2 = (String)it2.next();
							Shift sh = (Shift)dsNormal.get(key2);
							hmShiftTemp.put(sh.getShiftDate().getYYYYMMDD(), sh.getTimeCode());
						}
					}
				}

				// If genWorkingShift returned null, this line throws, the catch below logs it, and
				// no rows are produced.
				wsNormal.setUProfile(userPro);
				wsNormal.setEmployeeid(emp.getString("employeeid"));
				wsNormal.adjust();
				
				MyLog.debug(this," ====== WorkingShitf Normal ====== ");
				MyLog.debug(this,getUProfile(),wsNormal.toString());
				
				// This second shift set is generated without the extra "true" argument, then
				// adjusted, overlap-checked, linked and stripped of stop shifts before it is used
				// to create the adjustments.
				WorkingShift ws = rec.genWorkingShift(new CscCalendar(cs1.getYYYYMMDD()), new CscCalendar(cs2.getYYYYMMDD()));

				if (!ws.isEmpty()) {
					ws.setUProfile(userPro);
					ws.setEmployeeid(emp.getString("employeeid"));
					ws.adjust();
					ws.overlapChecking();
					ws.createLink();
					ws.removeStopShift();

					MyLog.debug(this, getUProfile(), ws.toString());

					// When chkAddShiftTrans returns true, no adjustments are created and the
					// result stays empty.
					if (ws.chkAddShiftTrans(getDocTimeZone(getFloat("start_time"), getFloat("end_time")))) {
						MyLog.debug(this, "TIME NOT MATCH IN SHIFT !!!");
					} else
						vAdjust = ws.genAddShiftTrans(getDocTimeZone(getFloat("start_time"), getFloat("end_time")));
				}
			}
		} catch (Exception _e) {
			MyLog.error(this, _e);
		}

		try {
			DbRecord recOT = (new InitialRecord(userPro)).getDbRecord("TadjTime0");
			recOT.setColumn("*");

			Iterator it = vAdjust.iterator();
			MyLog.debug(this, "ADD Transaction");
			while (it.hasNext()) {
				AdjustResult result = (AdjustResult) it.next();
				MyLog.debug(this, result.toString());
				String tmp = "";
				// Only adjustments whose end falls on a later day than their begin are checked for
				// continuation.
				if (!result.get_DT_EN().getYYYYMMDD().equals(result.get_DT_BG().getYYYYMMDD())) {

					// Regenerates the shifts for the end day alone, to see whether the overtime
					// runs into a shift on that day.
					WorkingShift wsOT = rec.genWorkingShift(new CscCalendar(result.get_DT_EN().getYYYYMMDD()), new CscCalendar(result.get_DT_EN().getYYYYMMDD()), "true");
					String flag = "0";
					if (!wsOT.isEmpty()) {
						wsOT.setUProfile(userPro);
						wsOT.setEmployeeid(getString("employeeid"));
						wsOT.adjust();
						
						MyLog.debug(this, "======== wsOT==========");
						MyLog.debug(this,getUProfile(),wsOT.toString());
						MyLog.debug(this,getUProfile(),wsOT.keySet().toString());
						MyLog.debug(this,getUProfile(),String.valueOf(wsOT.size()));
						
						if (!wsOT.isEmpty()) {
							DayShift ds = (DayShift) wsOT.get(result.get_DT_EN().getYYYYMMDD());
							Iterator dt = ds.keySet().iterator();
							while (dt.hasNext()) {
								String dKey = (String) dt.next();
								Shift sh = (Shift) ds.get(dKey);
								// The flag is set when any shift of type 'T' or 'H' on the end day
								// has its check-in at or before the adjustment's end.
								if (sh.getType() == 'T' || sh.getType() == 'H') {
									if (result.get_DT_EN().afterEquals(sh.get_c_dt_in())) {
										flag = "1";
									}
								}
							}
						}
					}
					// Without the flag, ADJUSTTEMP stays an empty string.
					if (flag.equals("1")) {
						// Check For Contiuue OT Next Day Start 00:00
						tmp = getOTContinue(result);
					}
				}
				String timeCode = result.getTimeCode();
				if(wsNormal != null && wsNormal.containsKey(result.get_DT_BG().getYYYYMMDD())) {
					DayShift d = (DayShift)wsNormal.get(result.get_DT_BG().getYYYYMMDD());
					Iterator i = d.keySet().iterator();
					while(i.hasNext()) {
						String dKey = (String)i.next();
						Shift s = (Shift)d.get(dKey);
						
						// Every normal shift on the begin day whose time code differs replaces the
						// adjustment's own code, so with several differing shifts the last one
						// iterated is used.
						if(!s.getTimeCode().equals(result.getTimeCode()))	{
							timeCode = s.getTimeCode();
							MyLog.debug(this,">>>timeCode Change === " + timeCode);
						}
					}
				}
				MyHashMap hmData = new MyHashMap();
				hmData.put("DOCID", getString("otid"));
				hmData.put("DOCTYPE", "B");
				hmData.put("DT_BG", result.get_DT_BG().getYYYYMMDD());
				hmData.put("TM_BG", result.get_DT_BG().getCSCTime());
				hmData.put("DT_EN", result.get_DT_EN().getYYYYMMDD());
				hmData.put("TM_EN", result.get_DT_EN().getCSCTime());
				hmData.put("UPDTYPE", result.getType());
				hmData.put("DOCDATE", result.getAdjDate().getYYYYMMDD());
				hmData.put("EMPLOYEEID", getString("employeeid"));
				// A blank time code falls back to the normal shift code of the adjustment date; if
				// that date has none, TIME0ID is left out of the row.
				if(timeCode.trim().equals("")){
					if(hmShiftTemp.containsKey(result.getAdjDate().getYYYYMMDD()))
						hmData.put("TIME0ID", hmShiftTemp.getString(result.getAdjDate().getYYYYMMDD()));
				}else
					hmData.put("TIME0ID", timeCode);
				hmData.put("EVENTGRP", "O"); 
				hmData.put("OLDTIME0ID", "");
				hmData.put("OLDEVENTGRP", "");
				hmData.put("LV_TY", "");
				hmData.put("LV", result.get_LV());
				hmData.put("TR_TYPE", result.getEventGroup());
				hmData.put("ADJUSTTEMP", tmp);
				hmData.put("STATUS", getString("status")); 
				hmData.put("PRIORITY", "2");
				hmData.put("OT_WORKAREA", getString("ot_workarea"));
				hmData.put("OT_SALATYPE", getString("ot_salatype"));
				hmData.put("OT_TYPE", getString("ot_type"));
				hmData.put("OT_TIME0", getString("ot_time0"));
				
					// The same row object is put in both maps, so later changes to one show in the
					// other.
					hm.put(String.valueOf(count), hmData);
					
				hmResult.put(String.valueOf(count), hmData);
				count++;
			}
			return hm;
		} catch (Exception _e) {
			MyLog.error(this, _e);
		}
		return hm;
	}
	
	
	/**
	 * Builds the request's span by putting startTime on start_date and endTime on end_date. A
	 * failure to set a time is logged and the zone is still built from the calendars as they
	 * stand.
	 */
	private TimeZone getDocTimeZone(float startTime, float endTime) {
		TimeZone tz = new TimeZone();
		CscCalendar cs1 = new CscCalendar(getString("start_date"));
		CscCalendar cs2 = new CscCalendar(getString("end_date"));
		try {
			cs1.setCSCTime(startTime);
			cs2.setCSCTime(endTime);
		} catch (Exception _e) {
			MyLog.error(this, _e);
		}
		tz.setBeginZone(new CscCalendar(cs1.getTimestamp()));
		tz.setEndZone(new CscCalendar(cs2.getTimestamp()));
		return tz;
	}

	public MyHashMap getDWRData() {
		return genRecord(false);
	}

	/**
	 * Returns the hours from start_date plus start_time to end_date plus end_time, as computed by
	 * subForHour, or 0 if setting a time throws.
	 */
	private float getTotalOT() {
		float result = 0;
		CscCalendar cs1 = new CscCalendar(getString("start_date"));
		CscCalendar cs2 = new CscCalendar(getString("end_date"));
		try {
			cs1.setCSCTime(getFloat("start_time"));
			cs2.setCSCTime(getFloat("end_time"));
			result = cs2.subForHour(cs1);
		} catch (Exception _e) {
			MyLog.error(this, _e);
		}
		return result;
	}

	/**
	 * Regenerates the employee's shifts from the day before the adjustment's begin day to the day
	 * after its end day, then emits one segment per day. For a two-day adjustment the result reads
	 * "DT_BG=..,TM_BG=..,DT_EN=..,TM_EN=..,TIMECODE=..,#" twice.
	 */
	private String getOTContinue(AdjustResult result) {
		String value = "";
		try {
			WorkingShift ws = null;
			DbRecord emp = (new InitialRecord(userPro)).getDbRecord("MEMPLOYEE");
			emp.setColumn("*");
			emp.setParam("rsc_skip", "true");
			emp.set("employeeid", getString("employeeid"));
			emp.set("companyid", userPro.get("companyid"));
			if (emp.search() == 1) {
				Mtime0 rec = (Mtime0) (new InitialRecord(userPro)).getDbRecord("Mtime0");
				rec.set("time0id", emp.getString("time0"));
				rec.set("companyid", userPro.get("companyid"));
				rec.search();
				CscCalendar cs1 = new CscCalendar(result.get_DT_BG().getYYYYMMDD());
				cs1.decDate();
				CscCalendar cs2 = new CscCalendar(result.get_DT_EN().getYYYYMMDD());
				cs2.incDate();
				rec.setEmpRec(emp.cloneRecord(false));
				
				ws = rec.genWorkingShift(new CscCalendar(cs1.getYYYYMMDD()), new CscCalendar(cs2.getYYYYMMDD()), "true");
			}
			// If the employee is not found, ws stays null and the result is an empty string.
			if (ws != null) {
				CscCalendar csStart = new CscCalendar(result.get_DT_BG().getYYYYMMDD());
				CscCalendar csEnd = new CscCalendar(result.get_DT_EN().getYYYYMMDD());
				String tmpData = "";
				// One "#"-terminated segment per day from DT_BG to DT_EN
				while (csStart.beforeEquals(csEnd)) {
					tmpData = "";
					CscCalendar tmp = new CscCalendar(csStart.getYYYYMMDD());
					tmp.incDate();

					DayShift dsOUT = (DayShift) ws.get(csStart.getYYYYMMDD());
					// Uses the first shift of the day under the day map's firstKey; the same shift
					// supplies the segment's time code.
					Shift shOUT = (Shift) dsOUT.get((String) dsOUT.firstKey());
					DayShift dsIN = (DayShift) ws.get(tmp.getYYYYMMDD());
					// The following day's shift is only needed when the request goes past this day.
					Shift shIN = result.get_DT_EN().getYYYYMMDD().equals(csStart.getYYYYMMDD())
							? null : (Shift) dsIN.get((String) dsIN.firstKey());

					// The first day's segment begins at the adjustment's own begin; each later day
					// begins at that day's first shift check-in.
					if (result.get_DT_BG().getYYYYMMDD().equals(csStart.getYYYYMMDD())) {
						tmpData += "DT_BG=" + result.get_DT_BG().getYYYYMMDD() + ",";
						tmpData += "TM_BG=" + result.get_DT_BG().getCSCTime() + ",";
					} else {
						tmpData += "DT_BG=" + shOUT.get_c_dt_in().getYYYYMMDD() + ",";
						tmpData += "TM_BG=" + shOUT.get_c_dt_in().getCSCTime() + ",";
					}
					// Every day except the last ends at the next day's first shift check-in; the
					// last day ends at the adjustment's own end.
					if (!result.get_DT_EN().getYYYYMMDD().equals(csStart.getYYYYMMDD())) {
						tmpData += "DT_EN=" + shIN.get_c_dt_in().getYYYYMMDD() + ",";
						tmpData += "TM_EN=" + shIN.get_c_dt_in().getCSCTime() + ",";
					} else {
						tmpData += "DT_EN=" + result.get_DT_EN().getYYYYMMDD() + ",";
						tmpData += "TM_EN=" + result.get_DT_EN().getCSCTime() + ",";
					}
					tmpData += "TIMECODE=" + shOUT.getTimeCode() + ",";
					MyLog.debug(this, tmpData);
					csStart.incDate();
					value += tmpData + "#";
				}
			}
		} catch (Exception _e) {
			MyLog.error(this, _e);
		}
		MyLog.debug(this, ">>>>>>>>>> " + value);
		return value;
	}

	// Doubles single quotes so the value stays inside its SQL literal
	private String escapeSqlLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	private void CreateQuque() throws Exception{
		
		CscCalendar st = new CscCalendar(getString("docdate"));
		st.decDate();
			
		HashMap hmCon = new HashMap();
		hmCon.put("uprofile", userPro);
		// The queue condition carries fixed employee, company, language and application values
		// rather than values from this record.
		hmCon.put("employeeid", "transfer");
		hmCon.put("companyid", "100");
		hmCon.put("schemaname", userPro.getSchemaName());
		hmCon.put("lang", "THA");
		hmCon.put("appname", "TA");
		hmCon.put("startDate", getString("start_date"));
		hmCon.put("endDate", getString("end_date"));
		hmCon.put("cmdValue", "transfer");
		hmCon.put("delStatus", "true");
		// Using the same employeeid as both bounds limits the queued process to this one employee;
		// a value such as a'b becomes a''b inside the quotes.
		hmCon.put("employeeBetween", "(employeeid between '"+ escapeSqlLiteral(getString("employeeid"))+ "' and '"+ escapeSqlLiteral(getString("employeeid")) +"')");
			
		GenProcessQuque gpq = new GenProcessQuque();
		// Any exception from queuing propagates out of the post-trigger that called this method.
		gpq.createQuque(userPro, "Auto TransferTime", "Auto TransferTime", "TransferTimeProcess", "TOT", "ProcessWorkFlowTime", "9", hmCon, "EXPORT_TXT", "P", "N","cond");
		
	}
}
