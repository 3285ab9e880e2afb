/*
 * Regenerates daily working-shift time records for a list of employees over a startDate to endDate
 * range. getProcessList builds the employee id list from the filterProcess parameter. process
 * walks processList, loads each employee's master record and its Mtime0, builds a WorkingShift and
 * passes it through shift transactions, holiday changes, leave and OT documents and overlap
 * checks. When cmdValue is "gendefault", saveDefaultTimeProcess writes one Ttime_current1 child
 * per kept TimeResult under one Ttime_current header per day. empRec, db and recTime are created
 * once, reused across employees and days, and cleared before each use.
 */
package com.daltafen.library.process;

import com.daltafen.library.database.MyHashMap;
import com.daltafen.library.databean.Mtime0;
import com.daltafen.library.databean.Ttime_current1;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.DbTable;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.session.InitialTable;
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

public class GenDefaultWorkingShift extends ProcessTimeBase {


	// "1" saves OT records as well, "0" turns off the OT calculation flag
	private String isSaveOT = "";

	/**
	 * Created on the first employee and reused for every later one; process clears it before each
	 * search.
	 */
	private DbRecord empRec = null;
	/**
	 * Reused Ttime_current1 table that holds one day's records at a time.
	 */
	private DbTable db = null;

	/**
	 * Reused Ttime_current header record, created on the first day that has records to save.
	 */
	private DbRecord recTime = null; // Part of CalOT
	/**
	 * Handed to every saved Ttime_current1 through setCalOTProcess; this class never assigns it.
	 */
	CalOT calOT = null;

	// ******************
	public Vector getProcessList() {

		// Stays empty when filterProcess is empty or the query throws; the exception is logged,
		// not rethrown.
		Vector v = new Vector();
		try {

			setParamData();
			// ตรวจสอบ DRILL Down Process 
			if (!getParamValue("filterProcess").equals("")) {
				// Runs a fetch-all query on Memployee with the filterProcess value as its filter,
				// but collects only employeeid from each row.
				DbInquiry inq = new InitialInquiry(upf).getDbInquiry();
				inq.setParam(data);
				inq.setSchemaName(upf.getSchemaName());
				inq.initMyTable("Memployee", getParamValue("filterProcess"), "employeeid");
				inq.setColumn("employeeid, time0, runno, bossid, bu1, bu2, bu3, bu4, bu5, companyid, status, startdate, resigndate");
				inq.setFatchAll(true);
				inq.refresh();
				// Ids are added in the order the query returns them.
				while (inq.next()) {
					v.addElement(inq.getCurrentDbRecord().getString("employeeid"));
				}
				return v;
			}
		}
		catch (Exception e) {
			MyLog.error(this, e);
		}

		return v;

	}

	// *************
	public void process() throws Exception {
		// save OT ?
		setParamData();
		// Without a calot parameter, isSaveOT keeps its value from an earlier call on the same
		// instance.
		if (data.containsKey("calot")) {
			isSaveOT = data.get("calot").toString();
		}

		// These bounds are read once; each consumer below gets its own new CscCalendar built from
		// their timestamps.
		CscCalendar cs1 = new CscCalendar(getParamValue("startDate"));
		CscCalendar cs2 = new CscCalendar(getParamValue("endDate"));

		// Employees are handled in list order; once isCancle() is true the loop stops and the
		// remaining ids are left unprocessed.
		Vector vt = processList;
		int i = 0;

		String errorResult = "", errorProcess = "";

		while (i < vt.size() && !isCancle()) {

			String id = (String) vt.elementAt(i);

			try {
				//  Prepare EMPRECORD หรือ Master Record
				if (empRec == null) {
					// Created only for the first employee, then reused.
					empRec = new InitialRecord(upf).getDbRecord("MEMPLOYEE_TA");
				}

				// Clearing first keeps fields from the previous employee out of this search, which
				// is keyed on employeeid and the profile's companyid.
				empRec.clearField();
				empRec.set("employeeid", id);
				empRec.set("companyid", upf.get("companyid"));
				empRec.search();

				// ดึง Mtime0 ตาม Employee
				Mtime0 mtime0 = getTimeRecord(empRec.getString("time0"));

				// With no Mtime0 for the employee's time0, the id is appended to errorResult. For
				// example, two failures give "E01,E02,".
				if (mtime0 != null) {
					mtime0.setEmpRec(empRec);

					WorkingShift ws = mtime0.genWorkingShift(new CscCalendar(cs1.getTimestamp()),
							new CscCalendar(cs2.getTimestamp()));

					ws.setUProfile(upf);
					ws.setEmployeeid(empRec.getString("employeeid"));
					// From here the same ws object is built up step by step. It is merged with
					// shift transactions, then adjusted for holiday changes, operator codes,
					// user-defined shifts, and leave and OT documents. Overlap checking,
					// continued-OT and actual events come after.
					ws.meargeWithShiftTrans(empRec, new CscCalendar(cs1.getTimestamp()), new CscCalendar(cs2.getTimestamp()));
					// ---------------- ปรับ ChagneHoliday --------------------

					ManageAdjustChangeHoliday mac = new ManageAdjustChangeHoliday(upf);
					ws.adjustChangeHoliday(mac.getAdjustChangeHolidayData(ws, empRec), upf);

					// Adjust OperatorCode
					ws.adjust();
					// ----------------------------------
					ws.adjShiftByUserDefind();
					ws.createLink();
					// Add Leave document
					ManageAdjustLeave mal = new ManageAdjustLeave(upf);
					// The SQL fragment excludes leave documents whose approve value is 'W'.
					ws.adjustDocument(mal.getAdjustLeaveData(ws, empRec, mtime0, "approve not in ('W')"), upf);
					// Add OT document
					ManageAdjustOT mao = new ManageAdjustOT(upf);
					ws.adjustDocument(mao.getAdjustOTData(ws, empRec, mtime0), upf);
					// --------------

					ws.overlapChecking();
					// set CheckContinueOT
					ws.CheckContinueOT();
					ws.setActualEvent();

					// *** Save
					upf.set("empRecord", empRec.getString("employeeid"));
					
					// Only cmdValue "gendefault", in any letter case, saves; otherwise the built
					// shift is dropped.
					if(getParamValue("cmdValue").equalsIgnoreCase("gendefault"))
						genDefaultWorkingShift(ws, empRec, upf);


				}
				else {
					// A failure for one employee is recorded here and the loop goes on to the next
					// id.
					errorResult += id + ",";
				}

			}
			catch (Exception e) {
				errorProcess += id + ",";
			}

			// i is zero-based, so the first of three employees reports "[0 of 3]".
			alive("Process EmployeeID : " + id + " [" + i + " of " + vt.size() + "]");

			++i;
		}
		//
		setMessage("Successful of GenDefaultWorkingShift : " + vt.size());
		// The count is the whole list size, including ids listed under either error.
		setFullMessage("Successful of GenDefaultWorkingShift : " + vt.size()+"\nError Case : Not Find WorkingTime! Please Check time0, startdate, resigndate In MEMPLOYEE !!!\nResult Error : "+ errorResult+"\nError Process : "+ errorProcess);

	}
	
	// ////////////////
	private void genDefaultWorkingShift(WorkingShift ws, DbRecord empRec, UProfile up) {

		// Elapsed time is only logged in debug output.
		long start = System.currentTimeMillis();

		try { // ตรวจสอบ Null Pointer Exception ของ WorkingShift
			// Save All
			if (!ws.isEmpty()) {

				// Empty shifts save nothing; save errors are logged and not passed back to
				// process.
				this.saveDefaultTimeProcess(ws, empRec, up);
			}
		}
		catch (Exception e) {
			MyLog.error(this, e);
		}

		long end = System.currentTimeMillis();

		MyLog.debug(this, "Process >>> End Gen Default WorkingShift Process :>>> time  : " + ((end - start) / 100));

	}
	
	// *******************
	private boolean chkSaveRec(String event) {
		// Any event group other than "O" is kept. "O" is kept only when isSaveOT is "1" in any
		// case, so with "" or "0" an "O" result is skipped.
		boolean result = false;
		
		if(!event.equalsIgnoreCase("O")){
			result = true;
		}
		else if (isSaveOT.equalsIgnoreCase("1")) {
			result = true;
		}
		
		
		return result;
	}
	
	/**
	 * Writes one Ttime_current header per day and, as its children, one Ttime_current1 row per
	 * kept TimeResult of that day.
	 */
	public void saveDefaultTimeProcess(WorkingShift ws, DbRecord empRec, UProfile up) {

		try {
			ws.getShiftProperty();

			///
			float hour_s = 0; // Part of CalOT

			CscCalendar date = null;

			// Days outside this inclusive range are skipped even when ws holds them.
			CscCalendar csStart = new CscCalendar(getParamValue("startDate"));
			CscCalendar csEnd = new CscCalendar(getParamValue("endDate"));


			if (db == null) {
				db = new InitialTable(up).getDbTable("Ttime_current1");
			}
			db.clear();

			// Each key is a date string that CscCalendar parses; each value is that day's
			// DayShift.
			Iterator IT = ws.keySet().iterator();
			while (IT.hasNext()) {

				String key = (String) IT.next();
				DayShift dShift = (DayShift) ws.get(key);

				// Per-day sequence that starts at 1 and advances only for saved records.
				int i = 1;

				// Update Database
				int recCount = 0;
				// Cleared per day so each header gets only its own day's records as children.
				db.clear();

				CscCalendar csDate = new CscCalendar(key);

				if (csDate.afterEquals(csStart) && csDate.beforeEquals(csEnd)) {

					// Reset per day, so a day's header never takes hours from an earlier day.
					hour_s = 0;

					Iterator IT1 = dShift.keySet().iterator();

					while (IT1.hasNext()) {

						String key1 = (String) IT1.next();

						TimeResult tr = (TimeResult) dShift.get(key1);

						if (chkSaveRec(tr.getResultEventGroup()) ) {

							// เพิ่มข้อมูลใน Database
							date = new CscCalendar(tr.getResultShiftCalendar().getYYYYMMDD());

							DbRecord rec = db.getNewRecord();
							
							//================== New Part of CalOT ========================================
							// Save Flag by Configuration	
							Ttime_current1 rectmp = (Ttime_current1)rec;
							// True unless isSaveOT is exactly "0": with "" or "1" the flag is
							// true, with "0" it is false.
							rectmp.calotflag = !isSaveOT.equals("0");
							//-----------------------------------------------------------------------------
							
							rec.set("employeeid", empRec.getString("employeeid"));
							rec.set("companyid", empRec.getString("companyid"));

							rec.set("dateid", tr.getResultShiftCalendar().getYYYYMMDD());
							// ----------- New ---------------------------------
							rec.set("doctype", tr.getResultDocType());
							rec.set("docno", tr.getResultDocNo());
							rec.set("time0id", tr.getResultTimeCode());
							rec.set("old_time0", tr.getResultOldTimeCode());
							rec.set("sequence", getStringID(i, 2)); 
							// -----------------------------------------------
							// ---------------------- Work
							try {
								// Each date and time pair has its own try, so a missing time only
								// logs, leaves that pair unset and lets the rest of the record
								// fill in.
								rec.set("c_dt_bg", tr.getResult_c_dt_in().getYYYYMMDD());
								rec.set("c_tm_bg", tr.getResult_c_dt_in().getCSCTime());
							}
							catch (Exception e) {
								MyLog.error(this, e);
							}
							try {
								rec.set("c_dt_en", tr.getResult_c_dt_out().getYYYYMMDD());
								rec.set("c_tm_en", tr.getResult_c_dt_out().getCSCTime());
							}
							catch (Exception e) {
								MyLog.error(this, e);
							}

							// ---------------
							// ------------------ Original
							try {
								rec.set("o_dt_bg", tr.getResult_o_dt_in().getYYYYMMDD());
								rec.set("o_tm_bg", tr.getResult_o_dt_in().getCSCTime());

							}
							catch (Exception e) {
								MyLog.error(this, e);
							}
							try {
								rec.set("o_dt_en", tr.getResult_o_dt_out().getYYYYMMDD());
								rec.set("o_tm_en", tr.getResult_o_dt_out().getCSCTime());
							}
							catch (Exception e) {
								MyLog.error(this, e);
							}
							// ---------------------- StandardShift
							try {
								rec.set("sh_dt_bg", tr.getResult_sh_dt_in().getYYYYMMDD());
								rec.set("sh_tm_bg", tr.getResult_sh_dt_in().getCSCTime());
							}
							catch (Exception e) {
								MyLog.error(this, e);
							}
							try {
								rec.set("sh_dt_en", tr.getResult_sh_dt_out().getYYYYMMDD());
								rec.set("sh_tm_en", tr.getResult_sh_dt_out().getCSCTime());
							}
							catch (Exception e) {
								MyLog.error(this, e);
							}
							// ---------------------- Update rec.m_dt_bg
							// m_dt, m_tm Record Actual Event
							try {
								// The m_ fields start with the same c_dt_in and c_dt_out values as
								// the c_ fields.
								rec.set("m_dt_bg", tr.getResult_c_dt_in().getYYYYMMDD());
								rec.set("m_tm_bg", tr.getResult_c_dt_in().getCSCTime());
							}
							catch (Exception e) {
								MyLog.error(this, e);
							}

							try {
								rec.set("m_dt_en", tr.getResult_c_dt_out().getYYYYMMDD());
								rec.set("m_tm_en", tr.getResult_c_dt_out().getCSCTime());
							}
							catch (Exception e) {
								MyLog.error(this, e);
							}

							rec.set("c_lv", tr.getResultC_LV());
							rec.set("m_lv", tr.getResultM_LV());
							rec.set("lv_ty", tr.getResultLV_Type());
							rec.set("tr_type", tr.getResultTR_Type());

							getParamData("calot");
							// Ap & Ac OT
							rec.set("ap_ot", tr.getResultAp_ot());
							rec.set("ac_ot", tr.getResultAp_ot());

							// ---------------
							rec.set("forget_in", "0");
							rec.set("forget_out", "0");

							try {
								// Zone times are written only when present; absent ones leave the
								// columns unset.
								if (tr.getResult_Inzone_begin() != null) {
									rec.set("dt_in_inzone", tr.getResult_Inzone_begin().getYYYYMMDD());
									rec.set("tm_in_inzone", tr.getResult_Inzone_begin().getCSCTime());
								}
							}
							catch (Exception e) {
								MyLog.error(this, e);
							}

							try {
								if (tr.getResult_Inzone_end() != null) {
									rec.set("dt_out_inzone", tr.getResult_Inzone_end().getYYYYMMDD());
									rec.set("tm_out_inzone", tr.getResult_Inzone_end().getCSCTime());
								}
							}
							catch (Exception e) {
								MyLog.error(this, e);
							}

							try {
								if (tr.getResult_Outzone_begin() != null) {
									rec.set("dt_in_outzone", tr.getResult_Outzone_begin().getYYYYMMDD());
									rec.set("tm_in_outzone", tr.getResult_Outzone_begin().getCSCTime());
								}
							}
							catch (Exception e) {
								MyLog.error(this, e);
							}

							try {
								if (tr.getResult_Outzone_end() != null) {
									rec.set("dt_out_outzone", tr.getResult_Outzone_end().getYYYYMMDD());
									rec.set("tm_out_outzone", tr.getResult_Outzone_end().getCSCTime());
								}
							}
							catch (Exception e) {
								MyLog.error(this, e);
							}

							// Mid-day break zone
							try {
								// The outer check guards a null mid-day stop; each inner try
								// handles the begin and end zones on their own, so one failing
								// does not block the other.
								if (tr.getResultMidDayStop() != null) {
									try {
										if (tr.getResultMidDayStop().getBeginZone() != null) {
											rec.set("dt_breakin", tr.getResultMidDayStop().getBeginZone().getYYYYMMDD());
											rec.set("tm_breakin", tr.getResultMidDayStop().getBeginZone().getCSCTime());
										}
									}
									catch (Exception e) {
										MyLog.error(this, e);
									}
									try {
										if (tr.getResultMidDayStop().getEndZone() != null) {
											rec.set("dt_breakout", tr.getResultMidDayStop().getEndZone().getYYYYMMDD());
											rec.set("tm_breakout", tr.getResultMidDayStop().getEndZone().getCSCTime());
										}
									}
									catch (Exception e) {
										MyLog.error(this, e);
									}
								}
							}
							catch (Exception e) {
								MyLog.error(this, e);
							}
							// ---------------
							rec.set("iswork", tr.getResultIsWork());
							rec.set("eventgrp", tr.getResultEventGroup());
							rec.set("oldeventgrp", tr.getResultOldEventGroup());

							rec.set("previousshift", tr.getResultPreviousShiftType());
							rec.set("nextshift", tr.getResultNextShiftType());
							rec.set("status", tr.getResultStatus());
							rec.set("source_in", tr.getResult_Sourcein());
							rec.set("source_out", tr.getResult_Sourceout());

							rec.set("ot_workarea", tr.getResult_Workarea());
							rec.set("ot_salatype", tr.getResult_Salatype());
							rec.set("ot_type", tr.getResult_OT_type());
							rec.set("ot_time0", tr.getResult_OT_time0());
							rec.set("machine_in", tr.getResult_Machinein());
							rec.set("machine_out", tr.getResult_Machineout());
							rec.set("hour_s", tr.getResultHour_s());

							rec.set("docstatus", tr.getResult_DocStatus());
							
							//==================== Part of CalOT
							Ttime_current1 t1 = (Ttime_current1)rec;
							// Every saved record gets the same calOT engine and its own new, empty
							// OT adjustment map.
							t1.setCalOTProcess(calOT); // set Engine Process	
							
							t1.setOTAdjust(new MyHashMap());
							//=======================================================
							

							hour_s = tr.getResultHour_s(); // Part of CalOT
							
							// The record is staged in db and written with its header below.
							db.putNewRecord(rec);
							recCount++;
							i++;

						}
					}

					// Days where every result was filtered out write no header.
					if (recCount > 0) {
						// Update Ttime_current
						if (recTime == null) {
							recTime = new InitialRecord(up).getDbRecord("Ttime_current");
						}

						// Cleared so fields from the previous day's header do not carry over.
						recTime.clearField();
						recTime.set("employeeid", empRec.getString("employeeid"));
						recTime.set("companyid", empRec.getString("companyid"));
						recTime.set("time0id", empRec.getString("time0"));
						// Dated from the last saved record's shift date; time0id comes from the
						// employee record, not from the results.
						recTime.set("dateid", date.getYYYYMMDD());
						// Holds the hours of the last entry saved for this day.
						recTime.set("hour_s", hour_s);

						// The day's staged records are attached as children before save is called.
						recTime.putChild(db);
						recTime.save();
					}
				}
			}
		}
		catch (Exception e) {
			// One exception ends saving for this employee, so later days are skipped while days
			// already saved stay written.
			MyLog.error(this, e);
		}
	}

	
}
