/*
 * Records an overtime request header whose child lines in Tot1_liteon name the employees, and
 * turns it into TadjTime0 adjustment rows of doctype "O". The save triggers read wf_status:
 * statuses 4 and 6 generate rows, 8 and 9 remove them, and each save that passes the pre-trigger
 * gates pushes the header status down to the lines through updateWFChild. Generation walks each
 * line, loads the employee's Mtime0 schedule, builds a WorkingShift around the request period and
 * asks it for adjustments against the request's time zone. On insert, preInsertTrigger builds the
 * rows into hmResult and postInsertTrigger writes them, so the two must run in that order; on
 * update, postUpdateTrigger builds and saves them directly. Employee lookups share one lazily
 * created inquiry, and reading the pseudo-field "gen" appends lines for a boss's staff.
 */
package com.daltafen.library.databean;

import com.daltafen.library.database.ChildManager;
import com.daltafen.library.database.MyHashMap;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.DbTable;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.session.InitialTable;
import com.daltafen.library.session.RecordCmp;
import com.daltafen.library.timeattendance.AdjustResult;
import com.daltafen.library.timeattendance.DayShift;
import com.daltafen.library.timeattendance.Shift;
import com.daltafen.library.timeattendance.TimeZone;
import com.daltafen.library.timeattendance.WorkingShift;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.MyTreeMap;

import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.Vector;

public class Tot0_liteon extends RecordCmp {
	/**
	 * Rows built by genRecord(false), keyed "1", "2", …. Both pre triggers clear it and
	 * postInsertTrigger writes it to TADJTIME0, so it carries state from one trigger to the next.
	 */
	private MyTreeMap hmResult = new MyTreeMap();
	/**
	 * Shared employee inquiry for genRecord, genCh and chkShiftMaternity. Each caller sets its own
	 * filter before refresh, and the column list set by genCh stays on it for later callers.
	 */
	private DbInquiry inqEmp = null;
	private DbInquiry inqTot1_liteon = null;
	private DbTable dbTot1_liteon = null;
	/**
	 * Child table detached in preUpdateTrigger and put back by updateWFChild at its start.
	 */
	private DbTable dbChild = null;
	/**
	 * Message from the last genRecord run; an empty string means no error. Only preInsertTrigger
	 * resets it.
	 */
	private String errorMsg = "";
	/**
	 * Tot0_liteon default constructor
	 */
	public Tot0_liteon() {
		super("Tot0_liteon", "Tot0_liteon Table");
	}

	/**
	 * Builds the employee inquiry once per instance, and later calls reuse it. A failure is only
	 * logged and leaves inqEmp null.
	 */
	private void chkEmpInq() {
		try {
			if (inqEmp == null) {
				inqEmp = new InitialInquiry(userPro).getDbInquiry();
				inqEmp.setParam(param);
				inqEmp.setSchemaName(userPro.getSchemaName());
				inqEmp.initMyTable("Memployee", "", "");
				inqEmp.setColumn(
					"employeeid, time0, companyid, status, startdate, resigndate, emp_level, maternity, maternity_start, maternity_end");
			}
		} catch (Exception e) {
			MyLog.debug(this, e);
		}
	}
	
	/**
	 * Lazily creates the Tot1_liteon table with all columns; genRecord uses it when the lines are
	 * not yet loaded as a child.
	 */
	private void chkTot1Db() {
		try {
			if (dbTot1_liteon == null) {
				dbTot1_liteon = new InitialTable(userPro).getDbTable("Tot1_liteon");
				dbTot1_liteon.setColumn("*");
			}
		} catch (Exception e) {
			MyLog.debug(this, e);
		}
	}
	/**
	 * Lazily creates an inquiry over Tot1_liteon. updateWFChild sets its columns and mounts it as
	 * a child when no child table is loaded.
	 */
	private void chkTot1Inq() {
		try {
			if (inqTot1_liteon == null) {
				inqTot1_liteon= new InitialInquiry(userPro).getDbInquiry();
				inqTot1_liteon.setParam(param);
				inqTot1_liteon.setSchemaName(userPro.getSchemaName());
				inqTot1_liteon.initMyTable("Tot1_liteon", "", "");
			}
		} catch (Exception e) {
			MyLog.debug(this, e);
		}
	}

	/**
	 * Maps each calendar day from start_date to end_date, both included, by its YYYYMMDD key to a
	 * zone running from start_time to end_time on that same day, so a three-day request gives
	 * three entries. Unlike the __otfix path in genRecord, an end time earlier than the start time
	 * is not moved to the next day. A bad time is logged and the day still gets a zone.
	 */
	public MyTreeMap getDocAllTimeZone() {
		MyTreeMap hm = new MyTreeMap();
		CscCalendar begDate = new CscCalendar(this.getString("start_date"));
		CscCalendar endDate = new CscCalendar(this.getString("end_date"));
		while (begDate.beforeEqualsDate(endDate)) {
			CscCalendar cs1 = new CscCalendar(begDate.getYYYYMMDD());
			CscCalendar cs2 = new CscCalendar(begDate.getYYYYMMDD());
			try {
				cs1.setCSCTime(this.getFloat("start_time"));
				cs2.setCSCTime(this.getFloat("end_time"));
			} catch (Exception ex) {
				MyLog.error(this, ex);
			}
			TimeZone tz = new TimeZone();
			tz.setBeginZone(new CscCalendar(cs1.getTimestamp()));
			tz.setEndZone(new CscCalendar(cs2.getTimestamp()));
			hm.put(begDate.getYYYYMMDD(), tz);
			begDate.incDate();
		}
		return hm;
	}

	/**
	 * Returns one zone spanning the whole request, from start_time on start_date to end_time on
	 * end_date; genRecord uses it when __otfix is not "true". A time that fails to parse is logged
	 * and the zone is still built.
	 */
	public TimeZone getDocTimeZone() {
		CscCalendar cs1 = new CscCalendar(this.getString("start_date"));
		CscCalendar cs2 = new CscCalendar(this.getString("end_date"));
		try {
			cs1.setCSCTime(this.getFloat("start_time"));
			cs2.setCSCTime(this.getFloat("end_time"));
		} catch (Exception ex) {
			MyLog.error(this, ex);
		}
		TimeZone tz = new TimeZone();
		tz.setBeginZone(new CscCalendar(cs1.getTimestamp()));
		tz.setEndZone(new CscCalendar(cs2.getTimestamp()));
		return tz;
	}

	/**
	 * Builds one TadjTime0 row per adjustment for every employee line. With isSave true each row
	 * is saved at once; with false rows go into the returned map under keys "1", "2", … and are
	 * mirrored into hmResult. An unknown employee or an empty working shift stops the walk and
	 * returns only the rows built so far, with errorMsg set. Any exception is logged and passed on.
	 */
	private MyTreeMap genRecord(boolean isSave) {
		// With isSave true nothing is put in this map, so the method ends by setting errorMsg to
		// "No data in this request OT" even when rows were saved.
		MyTreeMap hm = new MyTreeMap();
		try {
			int count = 1;
			WorkingShift wsNormal = null;
			// One record object is reused for every saved row; clearField empties it before each
			// fill.
			DbRecord rec = new InitialRecord(userPro).getDbRecord("TadjTime0");
			rec.setColumn("*");
			DbTable dt;
			// Uses the loaded child lines when present; otherwise mounts the Tot1_liteon table as
			// the child and refreshes it, so later calls in this save find it already loaded.
			if (getChild("Tot1_liteon") != null) {
				dt = (DbTable)getChild("Tot1_liteon");
			} else {
				chkTot1Db();
				putChild(dbTot1_liteon);
				refreshChild("Tot1_liteon");
				dt = (DbTable) getChild("Tot1_liteon");
			}
			dt.first();
			while (!dt.eof()) {
					Tot1_liteon db = (Tot1_liteon)dt.getCurrentRecordManager();
				MyHashMap hmShiftTemp = new MyHashMap();
				this.chkEmpInq();
				// Single quotes are doubled so that an id containing one stays inside the SQL
				// literal.
				inqEmp.setFilter("employeeid='" + String.valueOf(db.getString("employeeid")).replace("'", "''") + "'");
				inqEmp.refresh();
				if (inqEmp.next()) {
					// The employee's schedule code (time0) and the session company select the
					// Mtime0 row whose shifts are generated.
					Mtime0 recTime = (Mtime0) new InitialRecord(userPro).getDbRecord("Mtime0");
					recTime.set("time0id", inqEmp.getString("time0"));
					recTime.set("companyid", userPro.get("companyid"));
					recTime.search();

					// The shift window is widened by three days on each side, so a request for
					// days D1 to D2 builds shifts from D1-3 to D2+3.
					CscCalendar cs1 = new CscCalendar(this.getString("start_date"));
					cs1.decDate(3);
					CscCalendar cs2 = new CscCalendar(this.getString("end_date"));
					cs2.incDate(3);
					recTime.setEmpRec(inqEmp.getCurrentDbRecord().cloneRecord(false));
					WorkingShift ws =
						recTime.genWorkingShift(new CscCalendar(cs1.getYYYYMMDD()), new CscCalendar(cs2.getYYYYMMDD()));
					// An empty working shift stops the whole walk and returns only the rows from
					// earlier lines.
					if (!ws.isEmpty()) {
						ws.setUProfile(userPro);
						ws.setEmployeeid(inqEmp.getString("employeeid"));
						ws.adjust();
						ws.overlapChecking();
						ws.createLink();
						ws.removeStopShift();
						// With __otfix "true" each day key is handled on its own. Otherwise the
						// break at the bottom ends this loop after the first key, so the
						// whole-period zone is used only once.
						Iterator itTime = getDocAllTimeZone().keySet().iterator();
						while (itTime.hasNext()) {
							String key = (String) itTime.next();
							Vector vAdjust = new Vector();
							// d1 and d2 start on the same key, so this inner loop runs exactly
							// once, for that day.
							if ((param.containsKey("__otfix")) && ((String) param.get("__otfix")).equals("true")) {
								CscCalendar d1 = new CscCalendar(key);
								CscCalendar d2 = new CscCalendar(key);
								while (d1.beforeEqualsDate(d2)) {
									CscCalendar t1 = new CscCalendar(d1.getDDMMYYYY());
									t1.setCSCTime(this.getFloat("start_time"));
									CscCalendar t2 = new CscCalendar(d1.getDDMMYYYY());
									t2.setCSCTime(this.getFloat("end_time"));
									// An end before the start, as in an overnight request, moves
									// the end to the next day so that the zone has a positive
									// length.
									if (t2.before(t1)) {
										t2.incDate();
									}

									TimeZone tz = new TimeZone();
									tz.setBeginZone(new CscCalendar(t1.getTimestamp()));
									tz.setEndZone(new CscCalendar(t2.getTimestamp()));
									Vector v = ws.genAddShiftTrans(tz);
									for (int i = 0; i < v.size(); i++) {
										vAdjust.add(v.elementAt(i));
									}
									d1.incDate();
								}
								MyLog.debug("OT FOR OTFIX : \n" + vAdjust);
							} else if (ws.chkAddShiftTrans(this.getDocTimeZone())) { // not match
								MyLog.debug(this, "TIME NOT MATCH IN SHIFT !!!");
							} else {
								vAdjust = ws.genAddShiftTrans(this.getDocTimeZone());
							}
							MyLog.debug(this, "\n\n<<<<<<<<<<<< Display Data To Save >>>>>>>>>>>>>");
							Iterator it = vAdjust.iterator();
							MyLog.debug(this, "ADD Transaction");
							while (it.hasNext()) {
								AdjustResult result = (AdjustResult) it.next();
								MyLog.debug(this, result.toString());

								String timeCode = result.getTimeCode();
								// The schedule is rebuilt with the extra "true" argument for every
								// adjustment. Its shift codes by date are collected into
								// hmShiftTemp as a fallback TIME0ID.
								wsNormal =
									recTime.genWorkingShift(
										new CscCalendar(cs1.getYYYYMMDD()),
										new CscCalendar(cs2.getYYYYMMDD()),
										"true");
								if (wsNormal != null && !wsNormal.isEmpty()) {
									Iterator itNormal = wsNormal.keySet().iterator();
									while (itNormal.hasNext()) {
										String keyNormal = (String) itNormal.next();
										DayShift dsNormal = (DayShift) wsNormal.get(keyNormal);
										Iterator it2 = dsNormal.keySet().iterator();
										while (it2.hasNext()) {
											String key2 = (String) it2.next();
											Shift sh = (Shift) dsNormal.get(key2);
											hmShiftTemp.put(sh.getShiftDate().getYYYYMMDD(), sh.getTimeCode());
										}
									}
								}

								wsNormal.setUProfile(userPro);
								wsNormal.setEmployeeid(inqEmp.getString("employeeid"));
								wsNormal.adjust();
								MyLog.debug(this, " ====== WorkingShitf Normal ====== ");
								MyLog.debug(this, getUProfile(), wsNormal.toString());
								// When the schedule has a shift on the adjustment's begin date,
								// any shift there whose code differs from the adjustment's
								// replaces timeCode; if there are several, the last one iterated
								// wins.
								if (wsNormal != null && wsNormal.containsKey(result.get_DT_BG().getYYYYMMDD())) {

									DayShift d = (DayShift) wsNormal.get(result.get_DT_BG().getYYYYMMDD());
									Iterator i = d.keySet().iterator();
									while (i.hasNext()) {
										String dKey = (String) i.next();
										Shift s = (Shift) d.get(dKey);
										if (!s.getTimeCode().equals(result.getTimeCode())) {
											timeCode = s.getTimeCode();
											MyLog.debug(this, ">>>timeCode Change === " + timeCode);
										}
									}
								}
									// Both branches write the same columns. Saving writes straight
									// to TadjTime0, while the map form is stored later by
									// postInsertTrigger or returned to getDWRData.
									if (isSave) {
									rec.clearField();
									rec.set("COMPANYID", this.getString("companyid"));
									rec.set("DOCID", this.getString("otid"));
									rec.set("DOCTYPE", "O");
									rec.set("DT_BG", result.get_DT_BG().getYYYYMMDD());
									rec.set("TM_BG", result.get_DT_BG().getCSCTime());
									rec.set("DT_EN", result.get_DT_EN().getYYYYMMDD());
									rec.set("TM_EN", result.get_DT_EN().getCSCTime());
									rec.set("UPDTYPE", result.getType());
									rec.set("DOCDATE", result.getAdjDate().getYYYYMMDD());
									rec.set("EMPLOYEEID", db.getString("employeeid"));
									// An empty code falls back to the schedule's code for the
									// adjustment date; if none is known, TIME0ID is left unset.
									if (timeCode.equals("")) {
										if (hmShiftTemp.containsKey(result.getAdjDate().getYYYYMMDD())) {
											rec.set("TIME0ID", hmShiftTemp.getString(result.getAdjDate().getYYYYMMDD()));
										}
									} else {
										rec.set("TIME0ID", timeCode);
									}
									rec.set("EVENTGRP", "O");
									rec.set("OLDTIME0ID", "");
									rec.set("OLDEVENTGRP", "");
									/*insert LV_TY*/
									rec.set("LV_TY", "");
									rec.set("LV", result.get_LV());
									/*insert transaction type*/
									rec.set("TR_TYPE", result.getEventGroup());
									rec.set("ADJUSTTEMP", "");
									rec.set("STATUS", dt.getString("status"));
									rec.set("PRIORITY", "2");
									rec.set("OT_WORKAREA", db.getString("ot_workarea"));
									rec.set("OT_SALATYPE", db.getString("ot_salatype"));
									rec.set("OT_TYPE", db.getString("ot_type"));
									rec.set("OT_TIME0", this.getString("shift"));
									rec.set("HOUR_S", result.getHour_s());
									rec.set("WF_STATUS", db.getString("wf_status"));
									rec.save();
								} else {
									MyHashMap hmData = new MyHashMap();
									hmData.put("COMPANYID", this.getString("companyid"));
									hmData.put("DOCID", this.getString("otid"));
									hmData.put("DOCTYPE", "O");
									hmData.put("DT_BG", result.get_DT_BG().getYYYYMMDD());
									hmData.put("TM_BG", result.get_DT_BG().getCSCTime());
									hmData.put("DT_EN", result.get_DT_EN().getYYYYMMDD());
									hmData.put("TM_EN", result.get_DT_EN().getCSCTime());
									hmData.put("UPDTYPE", result.getType());
									hmData.put("DOCDATE", result.getAdjDate().getYYYYMMDD());
									hmData.put("EMPLOYEEID", db.getString("employeeid"));
									if (timeCode.equals("")) {
										if (hmShiftTemp.containsKey(result.getAdjDate().getYYYYMMDD())) {
											hmData.put(
												"TIME0ID",
												hmShiftTemp.getString(result.getAdjDate().getYYYYMMDD()));
										}
									} else {
										hmData.put("TIME0ID", timeCode);
									}
									hmData.put("EVENTGRP", "O");
									hmData.put("OLDTIME0ID", "");
									hmData.put("OLDEVENTGRP", "");
									/*insert LV_TY*/
									hmData.put("LV_TY", "");
									hmData.put("LV", result.get_LV());
									/*insert transaction type*/
									hmData.put("TR_TYPE", result.getEventGroup());
									hmData.put("ADJUSTTEMP", "");
									hmData.put("STATUS", dt.getString("status"));
									hmData.put("PRIORITY", "2");
									hmData.put("OT_WORKAREA", db.getString("ot_workarea"));
									hmData.put("OT_SALATYPE", db.getString("ot_salatype"));
									hmData.put("OT_TYPE", db.getString("ot_type"));
									hmData.put("OT_TIME0", this.getString("shift"));
									hmData.put("HOUR_S", result.getHour_s());
									hmData.put("WF_STATUS", db.getString("wf_status"));
									// Keys are the running count as text and are shared with
									// hmResult, so postInsertTrigger saves the same rows.
									hm.put(String.valueOf(count), hmData);
									hmResult.put(String.valueOf(count), hmData);
									count++;
								}
							}
							if (!param.containsKey("__otfix") || !((String) param.get("__otfix")).equals("true")) {
								break;
							}
						}
						// The cursor advances only on the success path; both error branches return
						// before it.
						dt.next();
					} else {
						// Error exits keep the rows from earlier lines, both in the returned map
						// and in hmResult.
						errorMsg = "Not Working Plan";
						return hm;
					}
				} else {
					errorMsg = "EmployeeID : " + db.getString("employeeid") + " is wrong";
					return hm;
				}
			}
		} catch (Exception e) {
			MyLog.error(this, e);
			throw new RuntimeException(e);
		}
		// Reached only after every line is walked; an empty map here means no adjustment was
		// stored.
		if (hm.isEmpty())
			errorMsg = "No data in this request OT";
		return hm;
	}
	
	/**
	 * Sets WF_STATUS on every line to the given status. A loaded child table is changed in memory
	 * and saved with the header; otherwise the lines are read through a narrow inquiry and each
	 * one is saved at once.
	 */
	private void updateWFChild(String wf) {
		try {	
			// Restores the table detached by preUpdateTrigger before the lookup below.
			if (dbChild != null) {
				putChild(dbChild);
			}
			DbTable db;
			if (getChild("Tot1_liteon") != null) {
				db = (DbTable) getChild("Tot1_liteon");
				db.first();
				do {
					DbRecord rec = db.getCurrentRecordManager();
					rec.set("WF_STATUS", wf);
					db.next();
				} while (!db.eof());
			} else {
				// Only the key columns and WF_STATUS are read, which is all the clone below needs
				// to save.
				chkTot1Inq();
				inqTot1_liteon.setColumn("OTID, COMPANYID, LINE_ON, EMPLOYEEID, WF_STATUS");
				putChild(inqTot1_liteon);
				refreshChild("Tot1_liteon");
				DbInquiry inqChild = (DbInquiry) getChild("Tot1_liteon");
				while (inqChild.next()) {
					// Each row is cloned before its status is changed, and then saved on its own.
					DbRecord rec = inqChild.getCurrentDbRecord().cloneRecord(true);
					rec.set("wf_status", wf);
					rec.save();
				}
				// The temporary inquiry is unmounted so that later code does not mistake it for
				// loaded lines.
				removeChild("Tot1_liteon");
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
	}

	/**
	 * Deletes every TadjTime0 row with this otid and doctype "O", one cloned record at a time.
	 * Errors are logged, not thrown.
	 */
	private void delDataAdjTime0() {
		try {
			DbInquiry inq = new InitialInquiry(userPro).getDbInquiry();
			inq.setParam(param);
			inq.setSchemaName(userPro.getSchemaName());
			inq.initMyTable(
				"Tadjtime0",
				"docid='" + String.valueOf(this.getString("otid")).replace("'", "''") + "' and doctype='O'",
				"");
			inq.setColumn("*");
			inq.refresh();
			while (inq.next()) {
				DbRecord recChild = inq.getCurrentDbRecord().cloneRecord(true);
				recChild.delete();
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
	}


	/**
		@return boolean : The operation succeeded (true) or not (false)
		@throws Exception if error
	 */
	protected boolean preInsertTrigger() throws Exception {
		// Order matters: workflow flags first, then the maternity gate, then generation into
		// hmResult for postInsertTrigger.
		boolean result = super.preInsertTrigger();
		hmResult.clear();
		errorMsg = "";
		// Statuses 4, 6, 8 and 9 turn workflow off; status 9 also skips preProcessWf below.
		if (getString("wf_status").equalsIgnoreCase("4")
			|| getString("wf_status").equalsIgnoreCase("6") || getString("wf_status").equalsIgnoreCase("8") || getString("wf_status").equalsIgnoreCase("9")) {
			//WF_CANCEL
			setWFOff();
		}
		if (!getString("wf_status").equalsIgnoreCase("9")) { //Not Reject
			//WF_PREPROCESS
			preProcessWf();
		}
		// Only statuses 4 and 6 generate rows. Any line employee on maternity for the whole
		// request aborts the save, with saveStatus 99 and the ids in error_msg.
		if (getString("wf_status").equalsIgnoreCase("4") || getString("wf_status").equalsIgnoreCase("6")) {
			String empMaternity = chkShiftMaternity();
			if (!empMaternity.equals("")) {
				param.put("error_msg", "Error Because This Day, Employee is Maternity : " + empMaternity);
				MyLog.debug(this, "NOT REQUEST OT !!!");
				saveStatus = 99;
				return false;
			}
			// Rows go into hmResult only; nothing reaches TadjTime0 until postInsertTrigger runs.
			genRecord(false);
		}
		// A generation error is passed back in error_msg but does not stop the save; an exception
		// thrown by genRecord does.
		if (!errorMsg.equals("")) {
			param.put("error_msg", errorMsg);
			MyLog.error(this, errorMsg);
		}
		//WF_CTRL_COL
		this.updateWFChild(this.getString("wf_status"));
		return result;
	}
	/**
		@return boolean : The operation succeeded (true) or not (false)
		@throws Exception if error
	 */

	protected boolean preUpdateTrigger() throws Exception {
		// Applies the same workflow and maternity gates as preInsertTrigger but builds no rows,
		// since postUpdateTrigger builds and saves them. errorMsg is not reset here.
		boolean result = super.preUpdateTrigger();
		hmResult.clear();
		if (getString("wf_status").equalsIgnoreCase("4")
			|| getString("wf_status").equalsIgnoreCase("6") || getString("wf_status").equalsIgnoreCase("8") || getString("wf_status").equalsIgnoreCase("9")) {
			//WF_CANCEL
			setWFOff();
		}
		if (!getString("wf_status").equalsIgnoreCase("9")) { //Not Reject
			//WF_PREPROCESS
			preProcessWf();
		}
		if (getString("wf_status").equalsIgnoreCase("4") || getString("wf_status").equalsIgnoreCase("6")) {
			String empMaternity = chkShiftMaternity();
			if (!empMaternity.equals("")) {
				param.put("error_msg", "Error Because This Day, Employee is Maternity : " + empMaternity);
				MyLog.debug(this, "NOT REQUEST OT !!!");
				saveStatus = 99;
				return false;
			}
		}
		// For statuses 8, 7 and B the header saves only its keys and wf_status, and the
		// "inqTot1_liteon" child is taken off so it is not saved with the header; updateWFChild
		// puts it back.
		if (getString("wf_status").equalsIgnoreCase("8") || getString("wf_status").equalsIgnoreCase("7") || getString("wf_status").equalsIgnoreCase("B")) { //WF_NOT_ACC
			this.setColumn(this.getListKey() + ",wf_status");
			dbChild = (DbTable)this.getChild("inqTot1_liteon");
			this.removeChild("inqTot1_liteon");
		}
		this.updateWFChild(this.getString("wf_status"));
		return result;
	}
	/**
		@throws Exception if error
	 */

	protected void postInsertTrigger() throws Exception {
				// If __wfcmd is "true", workflow is turned on; any other value turns it off; if it
				// is absent, workflow is left as is.
				if (param.containsKey("__wfcmd")) {
			if (param.get("__wfcmd").equals("true"))
				setWFOn();
			else
				setWFOff();
		}
		super.postInsertTrigger();
		// Existing rows are deleted first so that regenerating never duplicates them; then the
		// rows built in preInsertTrigger are written.
		if (getString("wf_status").equalsIgnoreCase("4")
			|| getString("wf_status").equalsIgnoreCase("6")) {
			/*Update or Insert data to tadjustime*/
			delDataAdjTime0();
			this.saveHashMapData("TADJTIME0", hmResult);
		} else if (getString("wf_status").equalsIgnoreCase("8") || getString("wf_status").equalsIgnoreCase("9")) { //WF_NOT_ACC
			/*delete data in Tadjtime0*/
			delDataAdjTime0();
		}
	}

	/**
		@throws Exception if error
	 */
	protected void postUpdateTrigger() throws Exception {
		// Same workflow switch as in postInsertTrigger.
		if (param.containsKey("__wfcmd")) {
			if (param.get("__wfcmd").equals("true"))
				setWFOn();
			else
				setWFOff();
		}
		super.postUpdateTrigger();
		if (getString("wf_status").equalsIgnoreCase("4")
			|| getString("wf_status").equalsIgnoreCase("6")) {
			/*Update or Insert data to tadjustime*/
			delDataAdjTime0();
			// Rows are regenerated after the delete and saved one by one as they are built.
			genRecord(true);
		} else if (getString("wf_status").equalsIgnoreCase("8") || getString("wf_status").equalsIgnoreCase("9")) { //WF_NOT_ACC
			/*delete data in Tadjtime0*/
			delDataAdjTime0();
		}
	}
	/**
		@throws Exception if error
	 */
	protected void postDeleteTrigger() throws Exception {
		// Runs whatever the wf_status, so removing a request always removes its adjustment rows.
		super.postDeleteTrigger();
			/*delete data in Tadjtime0*/
			delDataAdjTime0();
	}
	/**
	 * Builds the rows without saving them and returns them keyed "1", "2", …; it also fills
	 * hmResult.
	 */
	public MyTreeMap getDWRData(){
		return this.genRecord(false);	
	}
	private String genCh()  {
		String bossid = (String) param.get("__bossid");
		int lineno = 1;
		try {
			ChildManager oChild = this.getChild("TOT1_LITEON");
			if (oChild != null && oChild instanceof DbTable) {
				DbTable dbTable = (DbTable) oChild;
				// The minor key of the last row is taken as the current line number.
				dbTable.last();
				lineno = dbTable.getInt(dbTable.getMinorKey());
				// When the last line number is below 1, new lines start at 1.
				if (lineno < 1) {
					lineno = 0;
				}
				this.chkEmpInq();
				inqEmp.setFilter("bossid ='" + String.valueOf(bossid).replace("'", "''") + "'");
				// This column list replaces the one set by chkEmpInq and stays on the shared
				// inquiry for later lookups.
				inqEmp.setColumn(
					"employeeid, bossid, time0, companyid, status, startdate, resigndate, emp_level, maternity, maternity_start, maternity_end");
				inqEmp.refresh();
				while (inqEmp.next()) {
					DbRecord rec = dbTable.getNewRecord();
					// skip employees on maternity leave
					if (!inqEmp.getString("maternity").equals("1")) {
						rec.set("OTID", getString("otid"));
						rec.set("EMPLOYEEID", inqEmp.getString("employeeid"));
						rec.set("COMPANYID", getUProfile().get("companyid"));
						// Pre-increment gives the first new line the number after the last
						// existing one.
						rec.set(dbTable.getMinorKey(), ++lineno);
						dbTable.putNewRecord(rec);
					}
				}
			}
		} catch (RemoteException e) {
			MyLog.error(this, e);
		}
		return String.valueOf(lineno);
	}

	/**
	 * Reading "gen", in any letter case, runs genCh and so adds lines as a side effect; every
	 * other field reads normally.
	 */
	public String getString(String field) {
		if (field.equalsIgnoreCase("gen")) {
			return this.genCh();
		}
		return super.getString(field);
	}

	/**
	 * Lists the line employees flagged maternity "1" whose maternity period strictly encloses the
	 * request dates, as ids each followed by a comma, e.g. "E1,E2,". Returns "" when no child
	 * lines are loaded or on error.
	 */
	private String chkShiftMaternity() {
		String result = "";
		try {
			if (getChild("Tot1_liteon") != null) {
				DbTable dt = (DbTable) getChild("Tot1_liteon");
				dt.first();
				while (!dt.eof()) {
					this.chkEmpInq();
					inqEmp.setFilter("employeeid='" + String.valueOf(dt.getString("employeeid")).replace("'", "''") + "'");
					inqEmp.refresh();
					if (inqEmp.next()) {
						DbRecord rec = inqEmp.getCurrentDbRecord();
						if (rec.getString("maternity").equals("1")) {
							CscCalendar c1 = new CscCalendar(this.getString("start_date"));
							CscCalendar c2 = new CscCalendar(this.getString("end_date"));
							CscCalendar e1 = new CscCalendar(rec.getString("maternity_start"));
							CscCalendar e2 = new CscCalendar(rec.getString("maternity_end"));
							// Both comparisons are strict, so a request starting on the maternity
							// start date or ending on its end date is not listed.
							if (c1.after(e1) && c2.before(e2)) {
								result = result + rec.getString("employeeid") + ",";
							}
						}
					}
					dt.next();
				}
				return result;
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return result;
	}
}
