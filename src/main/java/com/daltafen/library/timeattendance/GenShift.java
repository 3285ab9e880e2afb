/*
 * Builds a per-date timetable of one employee's shifts over a date range. The employee id, the
 * profile and both dates come from the four-argument constructor or from the setters, and all of
 * them must be set before genTimeShift, which reads each one. genTimeShift reads the employee row
 * with its Mtime0 child, generates a WorkingShift from that record and merges in recorded shift
 * transactions. It then flattens every Shift into a small map of description, time code, and
 * clock-in and clock-out dates and times, keyed by shift date.
 */
package com.daltafen.library.timeattendance;

import com.daltafen.library.databean.Mtime0;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.UProfile;

import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;

public class GenShift {
	private String employeeid;
	private CscCalendar startDate;
	private CscCalendar endDate;
	private UProfile up;
	
	public GenShift(){}
	
	public GenShift(String employeeid, String startDate, String endDate, UProfile up){
		this.employeeid = employeeid;
		this.startDate = new CscCalendar(startDate);
		this.endDate = new CscCalendar(endDate);
		this.up = up;
	}
	
	public void setEmployeeID(String employeeid){
		this.employeeid = employeeid;
	}
	
	public void setStartDate(String startDate){
		this.startDate = new CscCalendar(startDate);
	}
	
	public void setEndDate(String endDate){
		this.endDate = new CscCalendar(endDate);
	}
	
	public void setUProfile(UProfile up){
		this.up = up;
	}
	
	public String getEmployeeID(){
		return employeeid;
	}
	
	/**
	 * Dates are handed back as DD/MM/YYYY text, not as CscCalendar objects.
	 */
	public String getStartDate(){
		return startDate.getDDMMYYYY();
	}
	
	public String getEndDate(){
		return endDate.getDDMMYYYY();
	}
	
	public TreeMap genTimeShift(){
		TreeMap tm = new TreeMap();
		try {
			//load Mtime0
			DbInquiry inqTime = new InitialInquiry(up).getDbInquiry();
			inqTime.setSchemaName(up.getSchemaName());
			inqTime.initMyTable("Mtime0", "", "");
			inqTime.setColumn("*");
			DbInquiry inqEmp = new InitialInquiry(up).getDbInquiry();
			inqEmp.setSchemaName(up.getSchemaName());
			// escape quotes so the employee id cannot break out of the literal
			String safeEmployeeId = employeeid == null ? null : employeeid.replace("'", "''");
			inqEmp.initMyTable("Memployee", "employeeid='"+safeEmployeeId+"'", "");
			inqEmp.setColumn("employeeid, time0,companyid, status, startdate, resigndate");
			// Attaching Mtime0 as a child lets each employee row reach its time record through
			// getChild and through the "Mtime0" prefix in getString.
			inqEmp.putChild(inqTime);
			inqEmp.refresh();
			while (inqEmp.next()){
				DbInquiry child = (DbInquiry)inqEmp.getChild("Mtime0");
				// A clone is worked on, so attaching the employee record and generating shifts act
				// on a copy rather than on the inquiry's current row.
				Mtime0 recTime = (Mtime0)child.getCurrentDbRecord().cloneRecord(false);
				recTime.setEmpRec(inqEmp.getCurrentDbRecord());
				WorkingShift ws = recTime.genWorkingShift(startDate, endDate, "true");
				ws.setUProfile(up);
				// Fresh calendars built from the timestamps are passed, so the merge receives
				// objects separate from startDate and endDate.
				ws.meargeWithShiftTrans(inqEmp.getCurrentDbRecord(), new CscCalendar(startDate.getTimestamp()), new CscCalendar(endDate.getTimestamp()));
				if (!ws.isEmpty()){
					for (Iterator it = ws.keySet().iterator(); it.hasNext();){
						DayShift ds = (DayShift)ws.get(it.next());
						for (Iterator it2 = ds.keySet().iterator(); it2.hasNext();){
							Shift sh = (Shift)ds.get(it2.next());
							HashMap hm = new HashMap();
							// The description comes from edesc only when lang is eng; any other
							// value gives tdesc.
							if (up.get("lang").equalsIgnoreCase("eng"))
								hm.put("desc", inqEmp.getString("Mtime0", "edesc"));
							else
								hm.put("desc", inqEmp.getString("Mtime0", "tdesc"));
							hm.put("timeCode", sh.getTimeCode());
							hm.put("c_dt_in", sh.get_c_dt_in().getDDMMYYYY());
							hm.put("c_dt_en", sh.get_c_dt_out().getDDMMYYYY());
							hm.put("c_tm_bg", String.valueOf(sh.get_c_dt_in().getCSCTime()));
							hm.put("c_tm_en", String.valueOf(sh.get_c_dt_out().getCSCTime()));
							// Keys are DD/MM/YYYY strings, so the TreeMap orders them as text with
							// the day digits first, and a later shift on the same date replaces
							// the earlier one.
							tm.put(sh.getShiftDate().getDDMMYYYY(), hm);
						}
					}
				}
			}
			return tm;
		} catch (Exception e){
			// Errors are logged, and the dates gathered so far are returned.
			MyLog.error(this, e);
		}
		return tm;
	}
}
