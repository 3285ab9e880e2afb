/*
 * Reports whether an employee has no overtime on one date: it finds the employee row by id and
 * company, attaches its Mtime0 time-code record, and builds a one-day WorkingShift for that date.
 * The shift then goes through a fixed sequence of steps: merge with shift transactions, adjust,
 * link, holiday, leave and OT documents, overlap check and continue-OT. The method returns false
 * if any resulting shift has doc type O or OM, or if anything throws. It returns true when no
 * employee matches or the employee has no time code.
 */
package com.daltafen.library.dwr;

import com.daltafen.library.databean.Mtime0;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.timeattendance.DayShift;
import com.daltafen.library.timeattendance.ManageAdjustChangeHoliday;
import com.daltafen.library.timeattendance.ManageAdjustLeave;
import com.daltafen.library.timeattendance.ManageAdjustOT;
import com.daltafen.library.timeattendance.Shift;
import com.daltafen.library.timeattendance.WorkingShift;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;

import java.util.Iterator;

public class CheckOTWF extends DWR_base {

	/**
	 * params holds the employee id, the company id and a date string read by CscCalendar, in that
	 * order. For example, an unknown employee id leaves the loop unrun and returns true.
	 */
	public boolean getDWRData(String[] params){

		setUProfile();

		String employeeid = params[0];
		String companyid = params[1];
		String changedate = params[2];
		boolean data = true;
		DbRecord emp = null;

		try {
			DbInquiry inq = new InitialInquiry(up).getDbInquiry("Memployee");
			inq.setColumn("*");
			inq.setFilter("employeeid = '" + escapeSql(employeeid) + "' and companyid = '" + escapeSql(companyid) + "'");
			inq.refresh();

			while (inq.next()) {
				emp = inq.getCurrentDbRecord().cloneRecord(true);
				Mtime0 rec = (Mtime0) new InitialRecord(up).getDbRecord("Mtime0");
				rec.setColumn("*");

				// Search Mtime0
				emp.putChild(rec);
				emp.search();

				// An empty time0id means the employee has no time-code record, so the day is not
				// checked and the result stays true.
				if (!emp.getChild("Mtime0").getString("time0id").equals(""))
				{
					// Both calendars come from the same date, so the working shift covers exactly
					// one day.
					CscCalendar cs1 = new CscCalendar(changedate);
					CscCalendar cs2 = new CscCalendar(changedate);

					rec.setEmpRec(emp);
					WorkingShift ws = rec.genWorkingShift(new CscCalendar(cs1.getYYYYMMDD()), new CscCalendar(cs2.getYYYYMMDD()), "true");

					// Merge Shift Transaction Data with Shift Data
					ws.setUProfile(up);
					ws.meargeWithShiftTrans(emp, new CscCalendar(cs1.getYYYYMMDD()), new CscCalendar(cs2.getYYYYMMDD()));

					if (!ws.isEmpty()) {
						ws.setUProfile(up);
						ws.setEmprec(emp);
						ws.setEmployeeid(emp.getString("employeeid"));
						ws.setEmpTimeCode(emp.getString("time0"));
						// Every call from here on works on the same ws, each on the state the
						// previous steps left in it.
						ws.adjust();

						// create link between attend and doc time detail
						ws.createLink();

						ManageAdjustChangeHoliday mac = new ManageAdjustChangeHoliday(up);
						// ดึงข้อมูล Adjust Holiday (ชดเชย/สลับวัน-หยุด) จาก data base
						ws.adjustChangeHoliday(mac.getAdjustChangeHolidayData(ws, emp), up);

						// ดึงข้อมูล leave (ลา) จาก data base

						ManageAdjustLeave mal = new ManageAdjustLeave(up);
						// Only leave records whose approve is not 'W' are taken, and unlike
						// holiday and OT data the result is not handed to ws here.
						mal.getAdjustLeaveData(ws, emp, rec, "approve != 'W'");

						// ดึงข้อมูล OT (OT)จาก data base
						ManageAdjustOT mao = new ManageAdjustOT(up);
						ws.adjustDocument(mao.getAdjustOTData(ws, emp, rec), up);

						ws.overlapChecking();

						ws.setTime0ContinueOT();

						// any OT shift on the day means the check fails
						Iterator<?> IT = ws.keySet().iterator();
						while (IT.hasNext()) {
							String key = (String) IT.next();
							DayShift dShift = (DayShift) ws.get(key);

							Iterator<?> IT1 = dShift.keySet().iterator();
							while (IT1.hasNext()) {
								String key1 = (String) IT1.next();
								Shift sh = (Shift) dShift.get(key1);
								
								// Doc type is compared ignoring case. The loops keep running after
								// a match, but data is only ever set to false, so one OT shift
								// decides the result.
								if (sh.getDocType().equalsIgnoreCase("O") || sh.getDocType().equalsIgnoreCase("OM"))
								{
									data = false;
									
								}

							}
						}

					}

				}

			}
		}
		catch (java.lang.Exception e)
		{
			// Any exception makes the check fail rather than pass.
			MyLog.error(this, e);
			data = false;
		}

		return data;
	}

	// doubles single quotes so the value stays inside its SQL string literal
	protected String escapeSql(String value) {
		// For example O'Neil becomes O''Neil; null is returned as null.
		return value == null ? null : value.replace("'", "''");
	}
}
