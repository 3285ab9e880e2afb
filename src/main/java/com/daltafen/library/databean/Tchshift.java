/*
 * Records a change-shift document, which moves an employee from their usual shift to the shift in
 * shift_new over start_date..end_date, and keeps matching doctype C rows in TADJTIME0. Before an
 * insert it rejects the change if the employee already has adjustment rows of another doctype in
 * the range. It then copies organisational fields from Memployee and runs genRecord, which puts
 * "D" rows from the current schedule and "T" rows from the new shift into hmResult_Sub and
 * hmResult_Add. After an insert at workflow status 4 or 6, those maps are written out; an update
 * at 4 or 6 regenerates the rows and saves them directly. Statuses 8 and 9, and deletion, only
 * remove the document's C rows, and getDWRData runs the same generation without saving.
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
import com.daltafen.library.utilities.MyLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class Tchshift extends RecordCmp {

	private String date = "";

	private Vector vt = new Vector();

	/**
	 * Filled by genRecord(false) in preInsertTrigger and keyed by counter strings "1", "2", and so
	 * on. postInsertTrigger saves them, so both triggers must run on the same instance, in that
	 * order.
	 */
	private MyHashMap hmResult_Add = new MyHashMap();
	private MyHashMap hmResult_Sub = new MyHashMap();
	/**
	 * Memployee inquiry, created once by chkEmpInq and shared by setEmployeeDetail and genRecord.
	 * Each user sets its own filter and columns before refresh, because the previous user's
	 * settings remain.
	 */
	private DbInquiry inqEmp = null;

	public Tchshift() {
		super("Tchshift", "Tchshift Table");
	}

	/**
	 * Sets workflow status 8 on the TCHSHIFT document whose shiftid is param's __oldDocumentID. It
	 * saves a fresh record built from a modified copy of the request parameters.
	 */
	private void updateReturnDocument() {
		try {
			// Works on a clone, so the status, command and removed __oldWF entry never reach this
			// document's own param.
			HashMap cparam = (HashMap) param.clone();

			// mark the old document with workflow status 8
			cparam.put("returnstatus", "true");
			cparam.put("__wf_status", "8");
			cparam.put("wf_command", "delete");
			cparam.remove("__oldWF");
			DbRecord rec = new InitialRecord(userPro).getDbRecord("TCHSHIFT");
			rec.setParam(cparam);
			// Limits the save to the key columns plus wf_status, so the old document's other
			// stored fields are not overwritten.
			rec.setColumn(rec.getListKey() + ",wf_status");
			rec.set("shiftid", (String) cparam.get("__oldDocumentID"));
			rec.set("companyid", userPro.get("companyid"));
			rec.setWFOff();
			rec.save();
		} catch (Exception e) {
			MyLog.error(this, e);
		}
	}

	/**
	 * Creates inqEmp only on first use. If creation throws, inqEmp stays null, and the caller's
	 * next call on it throws inside that caller's try, where it is logged.
	 */
	private void chkEmpInq() {
		try {
			if (inqEmp == null) {
				inqEmp = new InitialInquiry(userPro).getDbInquiry();
				inqEmp.setParam(param);
				inqEmp.setSchemaName(userPro.getSchemaName());
				inqEmp.initMyTable("Memployee", "", "");
			}
		} catch (Exception e) {
			MyLog.debug(this, e);
		}
	}
	/**
	 * Copies branch, job, boss, business-unit and grouping fields from the employee's Memployee
	 * row onto this record.
	 */
	private void setEmployeeDetail() {
		try {
			chkEmpInq();
			// sqlLiteral doubles single quotes, so the employee id stays inside the quoted SQL
			// literal.
			inqEmp.setFilter("employeeid='" + sqlLiteral(getString("employeeid")) + "'");
			inqEmp.setColumn("employeeid, runno, branch, job, bossid, bu1, bu2, bu3, bu4, bu5, salatype, workarea,  emp_position, emp_group, companyid");
			inqEmp.refresh();

			// One matching row gives one pass. With no row the fields keep their current values;
			// with several rows the last one read wins.
			while (inqEmp.next()) {
				set("bu1", inqEmp.getString("bu1"));
				set("bu2", inqEmp.getString("bu2"));
				set("bu3", inqEmp.getString("bu3"));
				set("bu4", inqEmp.getString("bu4"));
				set("bu5", inqEmp.getString("bu5"));
				set("job", inqEmp.getString("job"));
				set("emp_group", inqEmp.getString("emp_group"));
				set("emp_position", inqEmp.getString("emp_position"));
				set("branch", inqEmp.getString("branch"));
				set("bossid", inqEmp.getString("bossid"));
				set("salatype", inqEmp.getString("salatype"));
				set("workarea", inqEmp.getString("workarea"));
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
	}
	
	/**
	 * Returns false when TADJTIME0 already holds rows of another doctype for this employee
	 * starting within start_date..end_date, inclusive. It returns true when there are none, or
	 * when the query throws, since the exception is caught before the return.
	 */
	private boolean chkForChangeShift() {
		boolean status = true;
		try {
			CscCalendar cs1 = new CscCalendar(getString("start_date"));
			CscCalendar cs2 = new CscCalendar(getString("end_date"));

			DbInquiry inq = new InitialInquiry(userPro).getDbInquiry();
			inq.setParam(param);
			inq.setSchemaName(userPro.getSchemaName());
			// Doctype C rows are excluded because they are the rows this class writes itself, so
			// an earlier change shift does not count as a conflict.
			inq.initMyTable("Tadjtime0",
					" (dt_bg between '" + cs1.getYYYYMMDD() + "' and '"
					+ cs2.getYYYYMMDD() + "') and employeeid='"
					+ sqlLiteral(getString("employeeid")) + "' and doctype<>'C'", "");
			inq.setColumn("*");
			inq.refresh();
			while (inq.next()) {
				HashMap tmp = new HashMap();
				tmp.put("docid", inq.getString("docid"));
				tmp.put("dt_bg", inq.getString("dt_bg"));
				tmp.put("tm_bg", inq.getString("tm_bg"));
				tmp.put("tm_en", inq.getString("tm_en"));
				vt.addElement(tmp);
				status = false;
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return status;
	}
	/**
	 * Validates and prepares an insert. Order matters: the conflict check comes first, then the
	 * employee fields and workflow handling, then genRecord fills the shared maps that
	 * postInsertTrigger writes.
	 */
	protected boolean preInsertTrigger() throws Exception {
		MyLog.debug(this, "******** PRE INSERT TCHSHIFT ********");
		// The maps are cleared so rows from an earlier call on this instance are not saved with
		// this document.
		hmResult_Add.clear();
		hmResult_Sub.clear();

		if (!chkForChangeShift()) {
			param.put("error_msg", "Error Because This Day is Request Leave or OT");
			MyLog.debug(this, "NOT CHANGESHIFT !!!");
			// On a conflict it returns before super.preInsertTrigger runs, with saveStatus 99 and
			// the message left in param.
			saveStatus = 99; // Fail
			return false;
		}
		boolean result = super.preInsertTrigger();

		if (!getString("employeeid").equals("")) {
			setEmployeeDetail();
		}
		param.put("error_msg", "No Error");
		// Statuses 4, 6, 8 and 9 save with workflow off; every status except 9 still goes through
		// preProcessWf.
		if (getString("wf_status").equalsIgnoreCase("4") || getString("wf_status").equalsIgnoreCase("6")
				|| getString("wf_status").equalsIgnoreCase("8")
				|| getString("wf_status").equalsIgnoreCase("9")) {
			setWFOff();
		}
		if (!getString("wf_status").equalsIgnoreCase("9")) {
			preProcessWf();
		}
		// Preview mode: the rows are kept in memory here and written only after the insert
		// succeeds.
		genRecord(false);

		// The insert continues only when both maps hold rows. For example, a new shift with no
		// shift dated inside the range leaves hmResult_Add empty, and the insert fails with "No
		// Data For This Change Shift".
		if (!hmResult_Add.isEmpty() && !hmResult_Sub.isEmpty()) {
		} else {
			param.put("error_msg", "No Data For This Change Shift");
			MyLog.error(this, "No Data For This Change Shift");
			return false;
		}
		// When the previous workflow status is 7, the document named by __oldDocumentID gets
		// status 8 once this one is accepted.
		if (param.containsKey("__oldWF") && ((String) param.get("__oldWF"))
				.equals("7")) { // Return document
			updateReturnDocument();
		}

		return result;
	}

	/**
	 * Prepares an update. It does not fill the shared maps; postUpdateTrigger regenerates the rows
	 * and saves them directly.
	 */
	protected boolean preUpdateTrigger() throws Exception {
		MyLog.debug(this, "******** PRE UPDATE TCHSHIFT ********");
		hmResult_Add.clear();
		hmResult_Sub.clear();

		boolean result = super.preUpdateTrigger();

		param.put("error_msg", "No Error");

		if (getString("wf_status").equalsIgnoreCase("4") || getString("wf_status").equalsIgnoreCase("6")
				|| getString("wf_status").equalsIgnoreCase("8")
				|| getString("wf_status").equalsIgnoreCase("9")) {
			setWFOff();
		}
		if (!getString("wf_status").equalsIgnoreCase("9")) {
			preProcessWf();
		}
		// For statuses 8, 7 and B only the keys and wf_status are saved, so a status change leaves
		// the document's other columns untouched.
		if (getString("wf_status").equalsIgnoreCase("8")
				|| getString("wf_status").equalsIgnoreCase("7")
				|| getString("wf_status").equalsIgnoreCase("B")) {
			setColumn(getListKey() + ",wf_status");
		}

		// Employee fields are refreshed only when the document reaches status 4 or 6, the statuses
		// that produce adjustment rows.
		if (getString("wf_status").equalsIgnoreCase("4") || getString("wf_status").equalsIgnoreCase("6")) {
			setEmployeeDetail();
		}
		return result;
	}

	/**
	 * The __wfcmd value "true" turns workflow on, and any other value turns it off; without the
	 * key the current setting stays.
	 */
	protected void postInsertTrigger() throws Exception {
		MyLog.debug(this, "******** POST INSERT TCHSHIFT ********");

		if (param.containsKey("__wfcmd")) {
			if (param.get("__wfcmd").equals("true")) {
				setWFOn();
			} else {
				setWFOff();
			}
		}
		super.postInsertTrigger();
		if (getString("wf_status").equalsIgnoreCase("4") || getString("wf_status").equalsIgnoreCase("6")) {
			// The document's old C rows are removed first, so rows saved earlier for this shiftid
			// don't stay alongside the new ones.
			delDataAdjTime0();
			// The Sub rows are saved before the Add rows, both from the maps filled in
			// preInsertTrigger.
			saveHashMapData("TADJTIME0", hmResult_Sub);
			saveHashMapData("TADJTIME0", hmResult_Add);

		} else if (getString("wf_status").equalsIgnoreCase("8")
				|| getString("wf_status").equalsIgnoreCase("9")) {
			delDataAdjTime0();
		}
	}

	/**
	 * Unlike the insert path, it generates and saves the rows here with genRecord(true) after
	 * removing the old ones.
	 */
	protected void postUpdateTrigger() throws Exception {
		MyLog.debug(this, "******** POST UPDATE TCHSHIFT ********");
		if (param.containsKey("__wfcmd")) {
			if (param.get("__wfcmd").equals("true")) {
				setWFOn();
			} else {
				setWFOff();
			}
		}
		super.postUpdateTrigger();

		if (getString("wf_status").equalsIgnoreCase("4") || getString("wf_status").equalsIgnoreCase("6")) {
			delDataAdjTime0();
			genRecord(true);

		} else if (getString("wf_status").equalsIgnoreCase("8")
				|| getString("wf_status").equalsIgnoreCase("9")) {
			delDataAdjTime0();
		}
	}

	protected void postDeleteTrigger() throws Exception {
		MyLog.debug(this, "******** POST DELETE TCHSHIFT ********");

		super.postDeleteTrigger();
		delDataAdjTime0();
	}

	/**
	 * Deletes every TADJTIME0 row with this shiftid as docid and doctype C, one at a time, each
	 * through a clone of the inquiry's current row. Errors are logged, not thrown.
	 */
	private void delDataAdjTime0() {
		try {
			DbInquiry inq = new InitialInquiry(userPro).getDbInquiry();
			inq.setParam(param);
			inq.setSchemaName(userPro.getSchemaName());
			inq.initMyTable("Tadjtime0", "docid='" + sqlLiteral(getString("shiftid"))
					+ "' and doctype='C' ", "");
			inq.setColumn("*");
			inq.refresh();
			while (inq.next()) {
				DbRecord rec = (inq.getCurrentDbRecord())
						.cloneRecord(true);
				rec.delete();
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
	}

	/**
	 * Computes the Sub and Add rows without saving, for display. It also writes them into
	 * hmResult_Sub and hmResult_Add, replacing entries that share a counter key.
	 */
	public MyHashMap getDWRData() {
		return genRecord(false);
	}

	/**
	 * Builds the change-shift rows. It first gets the current schedule's "D" rows, recording each
	 * one's old time code by date, then gets the new shift's rows dated within the range. When
	 * isSave is true each row is saved at once and both returned maps stay empty. Otherwise rows
	 * go under HMSUB and HMADD keyed "1", "2", and so on.
	 */
	private MyHashMap genRecord(boolean isSave) {
		MyHashMap hm = new MyHashMap();

		MyHashMap hmSub = new MyHashMap();
		MyHashMap hmAdd = new MyHashMap();
		MyHashMap hmOldShift = new MyHashMap();

		Vector vAdjustSub = new Vector();

		Vector vAdjustAdd = new Vector();

		try {
			// One record object is reused for every saved row; clearField before each row keeps
			// values from carrying over.
			DbRecord recADJ = new InitialRecord(userPro)
					.getDbRecord("TadjTime0");
			recADJ.setColumn("*");

			chkEmpInq();
			inqEmp.setFilter("employeeid='" + sqlLiteral(getString("employeeid")) + "'");
			inqEmp.setColumn("employeeid, time0, companyid, status, startdate, resigndate");
			inqEmp.refresh();
			while (inqEmp.next()) {
				// The schedules are built one day wider on each side. A request from day D to day
				// E uses D-1 through E+1, and the new-shift filter below narrows back to D..E.
				CscCalendar cs1 = new CscCalendar(getString("start_date"));
				cs1.decDate();
				CscCalendar cs2 = new CscCalendar(getString("end_date"));
				cs2.incDate();

				Mtime0 rec = (Mtime0) (new InitialRecord(userPro))
						.getDbRecord("Mtime0");
				rec.set("time0id", inqEmp.getString("time0"));
				rec.set("companyid", userPro.get("companyid"));
				rec.search();
				rec.setEmpRec(inqEmp.getCurrentDbRecord().cloneRecord(false));

				MyLog.debug(this, ">>>>>> DATE TO PROCESS >>>>>> "
						+ "start_date=" + cs1.getYYYYMMDD() + ", end_date=" + cs2.getYYYYMMDD());

				// Current schedule from the employee's time0 code. It is adjusted and
				// overlap-checked, then reduced to sub transactions within the document time zone.
				WorkingShift ws = rec.genWorkingShift(
						new CscCalendar(cs1.getYYYYMMDD()),new CscCalendar(cs2.getYYYYMMDD()));
				if (!ws.isEmpty()) {
					MyLog.debug(this, "<<< WORKINGSHIFT OLD >>>");
					MyLog.debug(this, getUProfile(), ws.toString());
					ws.setUProfile(userPro);
					ws.adjust();
					ws.setEmployeeid(inqEmp.getString("employeeid"));
					ws.overlapChecking();
					ws.createLink();
					vAdjustSub = ws.genSubShiftTrans(getDocTimeZone(ws));

					// For Save Data
					MyLog.debug(this, "\n\n<<<<<<<<<<<< Display Data To Save >>>>>>>>>>>>>");

					int count = 1;
					Iterator it = vAdjustSub.iterator();
					MyLog.debug(this, "SUB Transaction");
					while (it.hasNext()) {
						AdjustResult result = (AdjustResult) it.next();
						MyLog.debug(this, result.toString());
						// Only results of type "D" become rows; the other result types are
						// ignored.
						if (result.getType().equals("D")) {

							if (isSave) {
								recADJ.clearField();
								recADJ.set("COMPANYID", getString("companyid"));
								recADJ.set("DOCID", getString("shiftid"));
								recADJ.set("DOCTYPE", "C");
								recADJ.set("DT_BG", result.get_DT_BG().getYYYYMMDD());
								recADJ.set("TM_BG", result.get_DT_BG().getCSCTime());
								recADJ.set("DT_EN", result.get_DT_EN().getYYYYMMDD());
								recADJ.set("TM_EN", result.get_DT_EN().getCSCTime());
								recADJ.set("UPDTYPE", result.getType());
								recADJ.set("DOCDATE", result.getAdjDate().getYYYYMMDD());
								recADJ.set("EMPLOYEEID", getString("employeeid"));
								recADJ.set("TIME0ID", result.getTimeCode());
								// EVENTGRP keeps only the first character of the event group,
								// while TR_TYPE below keeps the whole value. An empty event group
								// throws here, which ends generation at the catch with the maps
								// partly filled.
								recADJ.set("EVENTGRP", result.getEventGroup().substring(0,1));
								recADJ.set("OLDTIME0ID", result.getOldTime0());
								recADJ.set("OLDEVENTGRP", result.getOldEventGroup());
								recADJ.set("LV_TY", result.get_LV_TY());
								recADJ.set("LV", "0");
								recADJ.set("TR_TYPE", result.getEventGroup());
								recADJ.set("HOUR_S", result.getHour_s());

								recADJ.save();
								// Records old time codes by begin date, so Add rows on the same
								// date can carry the code they replace.
								hmOldShift.put(result.get_DT_BG().getYYYYMMDD(),result.getTimeCode());
							} else {
									MyHashMap hmData = new MyHashMap();
									hmData.put("COMPANYID", getString("companyid"));
									hmData.put("DOCID", getString("shiftid"));
									hmData.put("DOCTYPE", "C");
									hmData.put("DT_BG", result.get_DT_BG().getYYYYMMDD());
									hmData.put("TM_BG", result.get_DT_BG().getCSCTime());
									hmData.put("DT_EN", result.get_DT_EN().getYYYYMMDD());
									hmData.put("TM_EN", result.get_DT_EN().getCSCTime());
									hmData.put("UPDTYPE", result.getType());
									hmData.put("DOCDATE", result.getAdjDate().getYYYYMMDD());
									hmData.put("EMPLOYEEID", getString("employeeid"));
									hmData.put("TIME0ID", result.getTimeCode());
									hmData.put("EVENTGRP", result.getEventGroup().substring(0,1));
									hmData.put("OLDTIME0ID", result.getOldTime0());
									hmData.put("OLDEVENTGRP", result
											.getOldEventGroup());
									hmData.put("LV_TY", result.get_LV_TY());
									hmData.put("LV", "0");
									hmData.put("TR_TYPE", result.getEventGroup());
									hmData.put("HOUR_S", result.getHour_s());

									hmSub.put(String.valueOf(count), hmData);
									hmResult_Sub.put(String.valueOf(count), hmData);
									count++;
									hmOldShift.put(result.get_DT_BG().getYYYYMMDD(),result.getTimeCode());
							}
						}
					}
				}

				// Builds the new schedule from shift_new for the same employee and the same
				// widened range.
				Mtime0 recAdd = (Mtime0) (new InitialRecord(userPro)).getDbRecord("Mtime0");
				recAdd.set("time0id", getString("shift_new"));
				recAdd.set("companyid", userPro.get("companyid"));
				recAdd.search();
				recAdd.setEmpRec(inqEmp.getCurrentDbRecord().cloneRecord(false));
				MyLog.debug(this, ">>>>>> DATE TO PROCESS >>>>>> "
								+ "start_date=" + cs1.getYYYYMMDD() + ", end_date=" + cs2.getYYYYMMDD());

				WorkingShift wsAdd = recAdd.genWorkingShift(
						new CscCalendar(cs1.getYYYYMMDD()), new CscCalendar(cs2.getYYYYMMDD()));
				if (!wsAdd.isEmpty()) {
					MyLog.debug(this, "<<< WORKINGSHIFT ADD >>>");
					int count = 1;
					// cs1 and cs2 are moved back to the requested range, so only added shifts
					// dated from start_date through end_date pass the filter below.
					cs1.incDate(); // back to the requested start date
					cs2.decDate(); // back to the requested end date
					Iterator it2, it = wsAdd.keySet().iterator();
					while (it.hasNext()) {
						DayShift ds = (DayShift) wsAdd.get(it.next());

						it2 = ds.keySet().iterator();
						while (it2.hasNext()) {
							Shift sh = (Shift) ds.get(it2.next());
							MyLog.debug(this, "sh=" + sh.getShiftDate() + " cs1=" + cs1 + " c2=" + cs2);
							// Both bounds are inclusive, so shifts dated D and E are kept and the
							// extra days D-1 and E+1 are dropped.
							if (sh.getShiftDate().afterEquals(cs1)
									&& sh.getShiftDate().beforeEqualsDate(cs2)) {
								MyLog.debug(this, getUProfile(), sh.toString());

								if (isSave) {
									recADJ.clearField();
									recADJ.set("COMPANYID", getString("companyid"));
									recADJ.set("DOCID", getString("shiftid"));
									recADJ.set("DOCTYPE", "C");
									recADJ.set("DT_BG", sh.get_c_dt_in().getYYYYMMDD());
									recADJ.set("TM_BG", sh.get_c_dt_in().getCSCTime());
									recADJ.set("DT_EN", sh.get_c_dt_out().getYYYYMMDD());
									recADJ.set("TM_EN", sh.get_c_dt_out().getCSCTime());
									recADJ.set("UPDTYPE", "T");
									recADJ.set("DOCDATE", sh.getShiftDate().getYYYYMMDD());
									recADJ.set("EMPLOYEEID", getString("employeeid"));
									recADJ.set("TIME0ID", sh.getTimeCode());
									recADJ.set("EVENTGRP", sh.getEventGroup());
									// The lookup uses the shift's clock-in date. When no "D" row
									// began on that date, the old time code comes from the shift
									// itself.
									if (hmOldShift.containsKey(sh.get_c_dt_in().getYYYYMMDD())) {
										recADJ.set("OLDTIME0ID", hmOldShift.getString(sh.get_c_dt_in().getYYYYMMDD()));
									} else {
										recADJ.set("OLDTIME0ID", sh.getOldTimeCode());
									}
									
									recADJ.set("OLDEVENTGRP", sh.getOldEventGroup());
									recADJ.set("LV_TY", sh.getLV_Type());
									recADJ.set("LV", "0");
									recADJ.set("TR_TYPE", sh.getTR_Type());
									recADJ.set("HOUR_S", sh.getHour_s());

									recADJ.save();
								} else {
									MyHashMap hmData = new MyHashMap();
									hmData.put("COMPANYID", getString("companyid"));
									hmData.put("DOCID", getString("shiftid"));
									hmData.put("DOCTYPE", "C");
									hmData.put("DT_BG", sh.get_c_dt_in().getYYYYMMDD());
									hmData.put("TM_BG", sh.get_c_dt_in().getCSCTime());
									hmData.put("DT_EN", sh.get_c_dt_out().getYYYYMMDD());
									hmData.put("TM_EN", sh.get_c_dt_out().getCSCTime());
									hmData.put("UPDTYPE", "T");
									hmData.put("DOCDATE", sh.getShiftDate().getYYYYMMDD());
									hmData.put("EMPLOYEEID", getString("employeeid"));
									hmData.put("TIME0ID", sh.getTimeCode());
									hmData.put("EVENTGRP", sh.getEventGroup());
									if (hmOldShift.containsKey(sh.get_c_dt_in().getYYYYMMDD())) {
										hmData.put("OLDTIME0ID", hmOldShift.getString(sh.get_c_dt_in().getYYYYMMDD()));
									} else {
										hmData.put("OLDTIME0ID", sh.getOldTimeCode());
									}
									hmData.put("OLDEVENTGRP", sh.getOldEventGroup());
									hmData.put("LV_TY", sh.getLV_Type());
									hmData.put("LV", "0");
									hmData.put("TR_TYPE", sh.getTR_Type());
									hmData.put("HOUR_S", sh.getHour_s());

									hmAdd.put(String.valueOf(count), hmData);
									hmResult_Add.put(String.valueOf(count), hmData);
									count++;
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		// In save mode both maps are empty. After an exception they hold whatever rows were built
		// before it.
		hm.put("HMADD", hmAdd);
		hm.put("HMSUB", hmSub);
		return hm;
	}

	/**
	 * Makes a value safe to embed inside a quoted SQL string literal: null becomes "", and a'b
	 * becomes a''b.
	 */
	private static String sqlLiteral(String value) {
		return value == null ? "" : value.replace("'", "''");
	}

	/**
	 * error_msg is read from the request parameters rather than the record; every other field name
	 * goes to the inherited lookup.
	 */
	public String getString(String field) {
		String result = "";
		if (field.equalsIgnoreCase("error_msg")) {
			result = param.get("error_msg").toString();
			return result;
		}
		return super.getString(field);
	}
	/**
	 * Gives the span the change covers: from the first shift's clock-in on start_date to the first
	 * shift's clock-out on end_date.
	 */
	private TimeZone getDocTimeZone(WorkingShift ws) {
		TimeZone tz = new TimeZone();
		CscCalendar cs1 = new CscCalendar(getString("start_date"));
		CscCalendar cs2 = new CscCalendar(getString("end_date"));

		DayShift ds1, ds2;
		Shift sh1, sh2;
		try {
			ds1 = (DayShift) ws.get(cs1.getYYYYMMDD());
			// "First" means the first key the DayShift's key iterator returns.
			sh1 = (Shift) ds1.get((String) ds1.keySet().iterator().next());
			ds2 = (DayShift) ws.get(cs2.getYYYYMMDD());
			sh2 = (Shift) ds2.get((String) ds2.keySet().iterator().next());

			tz.setBeginZone(sh1.get_c_dt_in());
			tz.setEndZone(sh2.get_c_dt_out());
		} catch (Exception e) {
			tz.setBeginZone(new CscCalendar(cs1.getYYYYMMDD() + " 00:00:00"));
			tz.setEndZone(new CscCalendar(cs2.getYYYYMMDD() + " 23:59:00"));
		}
		return tz;
	}
}
