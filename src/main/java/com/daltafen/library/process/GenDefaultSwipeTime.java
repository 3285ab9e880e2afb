/*
 * Generates default swipe records for a set of employees over a date range. getProcessList selects
 * employee ids from Memployee using the filterProcess parameter; process then, for each id in
 * processList, loads the employee, builds a WorkingShift from its time0 record between startDate
 * and endDate, and applies holiday, leave and OT adjustments. When cmdValue is genswipecard,
 * genDefaultWorkingShift and saveDefaultSwipeTime walk the shift's days, and saveSwipeTimeRecord
 * writes one Ttimetemp row per in or out swipe. empRec and recTimetemp are created once and reused
 * across employees, cleared before each use.
 */
package com.daltafen.library.process;

import com.daltafen.library.databean.Mtime0;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.timeattendance.DayShift;
import com.daltafen.library.timeattendance.ManageAdjustChangeHoliday;
import com.daltafen.library.timeattendance.ManageAdjustLeave;
import com.daltafen.library.timeattendance.ManageAdjustOT;
import com.daltafen.library.timeattendance.WorkingShift;
import com.daltafen.library.timeinterface.TimeResult;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.UProfile;

import java.util.Iterator;
import java.util.Vector;

public class GenDefaultSwipeTime extends ProcessTimeBase {

	/**
	 * Set by process when data holds swipein or swipeout equal to '1'; never reset, so once true
	 * they stay true for later runs on this instance.
	 */
	boolean swipe_in = false;
	boolean swipe_out = false;
	DbRecord empRec = null;
	DbRecord recTimetemp = null;

	public Vector getProcessList() {
		Vector v = new Vector();
		try {
			setParamData();
			// An empty filter yields an empty list, so no employee is processed.
			if (getParamValue("filterProcess").equals("")) {
				return v;
			}
			DbInquiry inq = new InitialInquiry(upf).getDbInquiry();
			inq.setParam(data);
			inq.setSchemaName(upf.getSchemaName());

			inq.initMyTable("Memployee", getParamValue("filterProcess"),
					"employeeid");
			inq.setColumn("employeeid, time0, runno, bossid, bu1, bu2, bu3, bu4, bu5, companyid, status, startdate, resigndate, salatype, workarea, emp_position, emp_group, branch, job");
			inq.setFatchAll(true);
			inq.refresh();
			while (inq.next())
				v.addElement(inq.getCurrentDbRecord().getString("employeeid"));
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return v;
	}

	public void process() throws Exception {
		setParamData();
		if (data.containsKey("swipein")
				&& ((String) data.get("swipein")).equals("1")) {
			swipe_in = true;
		}
		if (data.containsKey("swipeout")
				&& ((String) data.get("swipeout")).equals("1")) {
			swipe_out = true;
		}

		CscCalendar cs1 = new CscCalendar(getParamValue("startDate"));
		CscCalendar cs2 = new CscCalendar(getParamValue("endDate"));
		Vector vt = processList;
		String errorResult = "";
		String errorProcess = "";
		// isCancle is checked before each employee; after a cancel the messages still report the
		// full list size.
		for (int i = 0; i < vt.size() && !isCancle(); i++) {
			String id = (String) vt.elementAt(i);
			try {
				if (empRec == null) {
					empRec = new InitialRecord(upf).getDbRecord("MEMPLOYEE");
				}
				empRec.clearField();
				empRec.set("employeeid", id);
				empRec.set("companyid", upf.get("companyid"));
				int result = empRec.search();
				// Only a search result of 1 counts as found; anything else puts the id in
				// errorProcess.
				if (result == 1) {
					Mtime0 timeRec = getTimeRecord(empRec.getString("time0"));
					// A missing time record puts the id in errorResult, the case the full message
					// describes.
					if (timeRec != null) {
						timeRec.setEmpRec(empRec);
						// Each call gets new calendars built from the timestamps of cs1 and cs2,
						// not cs1 and cs2 themselves.
						WorkingShift ws = timeRec.genWorkingShift(
								new CscCalendar(cs1.getTimestamp()),
								new CscCalendar(cs2.getTimestamp()));
						ws.setUProfile(upf);
						ws.setEmprec(empRec);
						ws.meargeWithShiftTrans(empRec, new CscCalendar(cs1
								.getTimestamp()), new CscCalendar(cs2
								.getTimestamp()));
						ws.setUProfile(upf);
						ws.setEmployeeid(empRec.getString("employeeid"));
						ws.setEmpTimeCode(empRec.getString("time0"));

						// The adjustments run in a fixed order: changed holidays, then adjust and
						// adjShiftByUserDefind, then leave whose approve is not 'W', then OT; the
						// overlap, continuous-OT and actual-event steps follow, all before any
						// swipe is written.
						ManageAdjustChangeHoliday mac = new ManageAdjustChangeHoliday(
								upf);
						ws.adjustChangeHoliday(mac.getAdjustChangeHolidayData(
								ws, empRec), upf);
						ws.adjust();
						ws.adjShiftByUserDefind();

						ws.createLink();
						ManageAdjustLeave mal = new ManageAdjustLeave(upf);
						mal.getAdjustLeaveData(ws, empRec, timeRec,
								"approve not in ('W')");
						ManageAdjustOT mao = new ManageAdjustOT(upf);
						ws.adjustDocument(
								mao.getAdjustOTData(ws, empRec, timeRec), upf);

						ws.overlapChecking();
						ws.CheckContinueOT();
						ws.setActualEvent();
						upf.set("empRecord", empRec.getString("employeeid"));
						// For any other cmdValue the shift is built and adjusted but nothing is
						// saved.
						if (getParamValue("cmdValue").equalsIgnoreCase(
								"genswipecard")) {
							genDefaultWorkingShift(ws, empRec, upf);
						}
					} else {
						errorResult += id + ",";
					}
				} else {
					errorProcess += id + ",";
				}
			} catch (Exception e) {
				errorProcess += id + ",";
			}
			alive("Process EmployeeID : " + id + " [" + i + " of " + vt.size()
					+ "]");
		}
		// The count is the list size, including ids that ended in either error list.
		setMessage("Successful of GenDefaultSwipeTime : " + vt.size());
		setFullMessage("Successful of GenDefaultSwipeTime : "
				+ vt.size()
				+ "\n"
				+ "Error Case : Not Find WorkingTime! Please Check time0, startdate, resigndate In MEMPLOYEE !!!"
				+ "\n" + "Result Error : " + errorResult + "\n"
				+ "Error Process : " + errorProcess);
	}

	private void genDefaultWorkingShift(WorkingShift ws, DbRecord empRec,
			UProfile up) {
		long start = System.currentTimeMillis();
		try {
			if (!ws.isEmpty()) {
				CscCalendar csStart = new CscCalendar(
						getParamValue("startDate"));
				csStart.decDate();
				CscCalendar csEnd = new CscCalendar(getParamValue("endDate"));
				csEnd.incDate();

				ws.setUProfile(up);

				ws.setEmployeeid(empRec.getString("employeeid"));
				// saveDefaultSwipeTime reads startDate and endDate again itself, so only days
				// inside that range are written.
				saveDefaultSwipeTime(ws, empRec, up);
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		long end = System.currentTimeMillis();
		MyLog
				.debug(this, "Process >>> End Gen Default WorkingShift Process :"
						+ ">>> time  : " + ((end - start) / 100));
	}

	private void saveDefaultSwipeTime(WorkingShift ws, DbRecord empRec,
			UProfile up) {
		try {
			CscCalendar csStart = new CscCalendar(getParamValue("startDate"));
			CscCalendar csEnd = new CscCalendar(getParamValue("endDate"));

			Iterator IT = ws.keySet().iterator();
			while (IT.hasNext()) {
				String key = (String) IT.next();
				DayShift dShift = (DayShift) ws.get(key);
				int i = 1;

				CscCalendar csDate = new CscCalendar(key);
				// Both ends are inclusive: a day key equal to startDate or endDate is written.
				if (csDate.afterEquals(csStart) && csDate.beforeEquals(csEnd)) {
					Iterator IT1 = dShift.keySet().iterator();
					while (IT1.hasNext()) {
						String key1 = (String) IT1.next();
						TimeResult tr = (TimeResult) dShift.get(key1);
						// Only results in event group T get rows; with both flags set, each such
						// result yields an in row and an out row.
						if (tr.getResultEventGroup().equals("T")) {
							if (swipe_in) {
								saveSwipeTimeRecord(tr, "0", empRec);
							}
							if (swipe_out) {
								saveSwipeTimeRecord(tr, "1", empRec);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
	}

	private void saveSwipeTimeRecord(TimeResult tr, String type, DbRecord empRec) {
		try {
			// Created once with all columns; because the same record serves every row, it is
			// cleared before each one is filled.
			if (recTimetemp == null) {
				recTimetemp = new InitialRecord(upf)
						.getDbRecord("Ttimetemp");
				recTimetemp.setColumn("*");
			}

			recTimetemp.clearField();
			recTimetemp.set("employeeid", empRec.getString("employeeid"));
			recTimetemp.set("companyid", empRec.getString("companyid"));
			recTimetemp.set("time0id", empRec.getString("time0"));
			// Type '0' takes date and time from the result's in timestamp and '1' from its out
			// timestamp; the caller passes only these two.
			if (type.equals("0")) {

				recTimetemp.set("swipedate", tr.getResult_c_dt_in()
						.getYYYYMMDD());
				recTimetemp.set("swipetime", tr.getResult_c_dt_in()
						.getCSCTime());
			} else if (type.equals("1")) {
				recTimetemp.set("swipedate", tr.getResult_c_dt_out()
						.getYYYYMMDD());
				recTimetemp.set("swipetime", tr.getResult_c_dt_out()
						.getCSCTime());
			}
			recTimetemp.set("swipetype", type);
			recTimetemp.set("source", "0");
			recTimetemp.set("bu1", empRec.getString("bu1"));
			recTimetemp.set("bu2", empRec.getString("bu2"));
			recTimetemp.set("bu3", empRec.getString("bu3"));
			recTimetemp.set("bu4", empRec.getString("bu4"));
			recTimetemp.set("bu5", empRec.getString("bu5"));
			recTimetemp.set("job", empRec.getString("job"));
			recTimetemp.set("emp_group", empRec.getString("emp_group"));
			recTimetemp.set("emp_position", empRec.getString("emp_position"));
			recTimetemp.set("branch", empRec.getString("branch"));
			recTimetemp.set("salatype", empRec.getString("salatype"));
			recTimetemp.set("workarea", empRec.getString("workarea"));
			// A failed save is only logged; the caller goes on, and the employee is not added to
			// either error list.
			recTimetemp.save();
		} catch (Exception e) {
			MyLog.error(this, e);
		}
	}
}
