/*
 * Stores one leave document and keeps its derived data in step with it. The insert, update and
 * delete triggers rebuild or remove the document's per-slot rows in tleave_summary, raise or drop
 * a workflow, send mail and queue a time-transfer job. calulateLeaveRemain checks the request
 * through ManageEmpLeaveStat, builds a WorkingShift for the period, normalises start and end by
 * leave format, calls genRecord to split the leave into shift slots, then checks used plus
 * requested minutes against each budget year's limit and returns a coded string. genRecord feeds
 * both that preview and saveTleave, so the preview and the stored rows come from the same slot
 * list. The budget-year state in yearid, hmUserDefineLeave and hmLeaveList is filled by
 * initBudgetYearList and isUserDefineLeave, so those must run before the year-id helpers read it.
 */
package com.daltafen.library.databean;

import com.daltafen.library.MconfigManager;
import com.daltafen.library.database.CscConnection;
import com.daltafen.library.database.MyHashMap;
import com.daltafen.library.database.StaticConfig;
import com.daltafen.library.database.StaticProperties;
import com.daltafen.library.formula.FormulaString;
import com.daltafen.library.mail.SendMail;
import com.daltafen.library.service.GenProcessQuque;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialEnvironment;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.session.RecordCmp;
import com.daltafen.library.timeattendance.AdjustResult;
import com.daltafen.library.timeattendance.ChkTimeOverLap;
import com.daltafen.library.timeattendance.DayShift;
import com.daltafen.library.timeattendance.ManageAdjustChangeHoliday;
import com.daltafen.library.timeattendance.ManageAdjustLeave;
import com.daltafen.library.timeattendance.ManageEmpLeaveStat;
import com.daltafen.library.timeattendance.MyTimeZone;
import com.daltafen.library.timeattendance.Shift;
import com.daltafen.library.timeattendance.TimeZone;
import com.daltafen.library.timeattendance.WorkingShift;
import com.daltafen.library.util.download.Downloadfile;
import com.daltafen.library.utilities.CheckNull;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.CscTime;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.MyTreeMap;
import com.daltafen.library.utility.DHMConvert;
import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.Vector;

import std.library.TimeSpan;

/**
 * Leave (absence) document record. Besides its table columns it carries pseudo-fields
 * (EXC_ABSENTID, DEL_ABSENTID, EXC_MODE, YEARID) that are held in member fields and never passed
 * to the base record.
 * <p>
 * Leave request record with the calculation of the remaining leave balance
 * for a request and the result string built from it.
 * <p>
 * Record for tabsent_nstda. Works out per-slot leave usage and budget year ids, and can raise a
 * leave workflow for itself.
 * <p>
 * yearid rows hold [year key, start date, end date], and hmUserDefineLeave maps a year key to
 * {year, day, hour}.
 */
public class Tabsent_nstda extends RecordCmp {
	/**
	 * Leave-format codes compared with lv_format and getInt("leave_format"). In the shown code 0
	 * spans whole shifts, 1 counts hours from a start time, 2 ends at the start of the midday
	 * stop, 3 starts at the end of the midday stop, and 4 picks each end from st_period and
	 * en_period.
	 */
	private final int DAYREQ = 0;
	private final int HOURREQ = 1;
	private final int FTPARTREQ = 2;
	private final int NDPARTREQ = 3;
	private final int SPREQ = 4;

	/**
	 * Last AdjustResult read by genRecord's slot loop. The local String named result in
	 * calulateLeaveRemain hides this field there.
	 */
	private AdjustResult result = null;
	/**
	 * hour_d is the day length in hours from MTIME0.hour_d for the employee's time code (8 when
	 * not found). It is used as the day size in every day/hour/minute conversion. hour_s starts as
	 * a copy of hour_d and is overwritten by getHourDAdjust with the Mtime1 row's hour_d, so its
	 * value depends on which slot was measured last.
	 */
	private double hour_s = 0, hour_d = 0;
	/**
	 * Formats start and end times with two decimals in the result string and in
	 * getWorkingDateTime, e.g. 8.5 becomes "8.50".
	 */
	private DecimalFormat df = new DecimalFormat("0.00");
	/**
	 * Used-leave string given by the public calulateLeaveRemain overloads. It is parsed with
	 * fs.DhmToM and added to the requested hours to build the d_limit part of the result.
	 */
	private String used = "";
	/**
	 * Dates as they were when search() found the row, before any edit. The mail text uses them to
	 * show the old period.
	 */
	private String old_start_date = "";
	private String old_end_date = "";
	/**
	 * Filled by setOldData from the stored row during preUpdateTrigger, so sendMail can show the
	 * old times next to the new ones.
	 */
	private float old_start_time = 0;
	private float old_end_time = 0;
	private String old_startdate = "";
	private String old_enddate = "";
	/**
	 * Set to "1" in the pre-insert and pre-update triggers from the __sendmail and __sendworkflow
	 * request parameters, and read by the post triggers.
	 */
	private String sendmail = "";
	private String sendworkflow = "";
	/**
	 * Set by calulateLeaveRemain just before genRecord. True for day format; with equal start and
	 * end dates genRecord then takes its window from the first shift of the start date, not from
	 * the document times.
	 */
	private boolean leaveAllDay = false;
	/**
	 * Holds the GLOBAL environment values; transferFile reads the temporary-folder root from it.
	 */
	private InitialEnvironment env = new InitialEnvironment("GLOBAL");
	/**
	 * Cache from eventgrpid to TDESC, filled on first use by getMeventgrp. The mail text names the
	 * leave type with it.
	 */
	private Hashtable meventDesc = null;
	/**
	 * exc_absentid is left out of the overlap search and passed to ManageEmpLeaveStat as the
	 * excepted document. A non-empty del_absentid is cancelled (status 9) before insert or update,
	 * and exc_mode "D" then drops the insert or update.
	 */
	public String exc_absentid = "";
	public String del_absentid = "";
	public String exc_mode = "";
	/**
	 * Rows stay null until initBudgetYearList runs; getUpdateLeaveUsed skips null rows for that
	 * reason.
	 */
	public String yearid[][] = new String[3][3]; //[i : 0:previous 1:current 2:next budget year][j : 0:yearid,1:date begin, 2:date end]
	/**
	 * Value of the YEARID pseudo-field, returned by getString and written by set.
	 */
	public String leaveyearid = "";
	/**
	 * Year key mapped to a map of leave date to "start:end" of that year. It is filled by
	 * initHashMapOfBudgetYear; more than one key means the slots fall in more than one budget
	 * year.
	 */
	public HashMap hmLeaveList = new HashMap();
	public HashMap<String, String[]> hmUserDefineLeave = new HashMap<String, String[]>();
	/**
	 * daytype code; in the default limit check an event group with this daytype takes its
	 * remaining leave from the previous year's statistics.
	 */
	public String ANNUAL = "7";
	/**
	 * Set by checkActualLeaveDate when the first shift starts at or after the end of the requested
	 * hours. chkLeaveSameDay then starts its search one day earlier.
	 */
	private boolean isNightShift = false;
	/**
	 * Set when leave from the previous year may be used. It turns on the carry-over split in the
	 * per-year loop of calulateLeaveRemain.
	 */
	private boolean isSetDefaultRequest = false;

	public Tabsent_nstda() {
		super("Tabsent_nstda", "Tabsent_nstda Table");
	}

	/**
	 * YEARID is not a table column, so it comes from leaveyearid; every other name goes to the
	 * base record.
	 */
	public String getString(String fieldName){
		if(fieldName.equalsIgnoreCase("YEARID")){
			return leaveyearid;
		}else{
			return super.getString(fieldName);
		}

	}
    /**
     * Pseudo-fields are kept in member fields and return true without touching the base record, so
     * they never reach the table. Any other name returns whatever the base set reports.
     */
    public boolean set(String fieldName,String data) {
        if (fieldName.equalsIgnoreCase("EXC_ABSENTID")) {
            exc_absentid = data;
        } else if (fieldName.equalsIgnoreCase("DEL_ABSENTID")) {
            del_absentid = data;
        } else if (fieldName.equalsIgnoreCase("EXC_MODE")) {
            exc_mode = data;
        }else if(fieldName.equalsIgnoreCase("YEARID")){
        	leaveyearid = data;
        }
        else {
            return super.set(fieldName, data);
        }
        return true;
    }

	/**
	 * Runs after the row is written, so absentid and runno are available. Summary rows are written
	 * for status 1, 4 or 6 and removed for 8 or 9. A workflow is created when __sendworkflow was
	 * "1", or when status is 6 and company config TAGWF is "Y". Mail, the transfer queue and file
	 * moving follow.
	 */
	protected void postInsertTrigger() throws Exception {
		super.postInsertTrigger();
		if(getString("wf_status").equalsIgnoreCase("1") || getString("wf_status").equalsIgnoreCase("4") || getString("wf_status").equalsIgnoreCase("6")){
		    MyLog.debug("[TAbsent_nstda.PostInsert] wf_status is 1 or 4 or 6 this doc [" + getString("absendid") + "] will be adjusted]");
			saveTleave(this);
		}else if(getString("wf_status").equalsIgnoreCase("8") || getString("wf_status").equalsIgnoreCase("9")){
		    MyLog.debug("[TAbsent_nstda.PostInsert] wf_status is 8 or 9 this doc [" + getString("absendid") + "] will be remove from adjust]");
		    delDataTleaveSummary(this);
		}

		// createWorkFlow(true) takes runno from this record, since no earlier stored version
		// exists on insert.
		if (getString("wf_status").equals("6") || this.sendworkflow.equals("1")) {
			String genstatus = MconfigManager.getValue(getUProfile(), "TAGWF");
			if (this.sendworkflow.equals("1") || genstatus.equals("Y")) {
				createWorkFlow(true);
			}
		}
		if (this.sendmail.equals("1")) {
			sendMail();
		}
		// A transfer job is queued after every insert, whatever the status.
		CreateQuque();
		// wf_docno is put into param after the workflow step, and temporary files move only when
		// both __temp and a non-empty __temp_file are present.
		param.put("wf_docno", getString("absentid"));
		if (param.containsKey("__temp") && param.containsKey("__temp_file")
				&& !param.get("__temp_file").equals("")) {
			transferFile();
		}
	}

	/**
	 * Summary rows are deleted first and then rebuilt, so slots from the previous dates do not
	 * stay next to the new ones. Status 8 or 9 removes the workflow instead. When a workflow is
	 * wanted, the old one is deleted and a new one is built with runno from pRemote.
	 */
	protected void postUpdateTrigger() throws Exception {
		super.postUpdateTrigger();
        delDataTleaveSummary(this);
		if(getString("wf_status").equalsIgnoreCase("1") || getString("wf_status").equalsIgnoreCase("4") || getString("wf_status").equalsIgnoreCase("6")){
			saveTleave(this);
		}else if(getString("wf_status").equalsIgnoreCase("8") || getString("wf_status").equalsIgnoreCase("9")){
		    MyLog.debug("[TAbsent_nstda.PostUpdate] wf_status is 8 or 9 this doc [" + getString("absendid") + "] will be remove from adjust]");
			deleteWorkFlow();
		}

		if (getString("wf_status").equals("6") || this.sendworkflow.equals("1")) {
			String genstatus = MconfigManager.getValue(getUProfile(), "TAGWF");
			if (this.sendworkflow.equals("1") || genstatus.equals("Y")) {
				deleteWorkFlow();
				createWorkFlow(false);
			}
		}

		if (this.sendmail.equals("1")) {
			sendMail();
		}
		CreateQuque();
	}
	
	/**
	 * Summary rows and the workflow are removed before the base delete runs; both are looked up by
	 * absentid and by the runno of pRemote.
	 */
	protected boolean preDeleteTrigger() throws Exception {
		boolean result = super.preDeleteTrigger();
		delDataTleaveSummary(this);
		deleteWorkFlow();
		return result;
	}
	
	/**
	 * Queues a transfer for the document's date range after the row is gone, so time data is
	 * recalculated without this leave.
	 */
	protected void postDeleteTrigger() throws Exception {
		super.postDeleteTrigger();
		CreateQuque();
	}
	
	/**
	 * Deletes every tleave_summary row with docid equal to absentid and doctype 'A' in its own
	 * transaction. Errors are logged, not thrown, so a failed delete does not stop the calling
	 * trigger. The connection's auto-commit is restored before it is closed.
	 */
	private void delDataTleaveSummary(DbRecord absent) {
		CscConnection conn = null;
		PreparedStatement stmt	= null;
		boolean autoCommit = true;
		try {
			StringBuffer filter = new StringBuffer();
			filter.append("delete from tleave_summary where ");
			filter.append("docid=? and doctype = 'A'");
			MyLog.debug("!! tabsent is being delete, tleave_summary will also be deleted !!");
			MyLog.debug("sql : " + filter);
			conn = (CscConnection)StaticProperties.myConnection.getConnection(userPro.get("dbname"));
			autoCommit = conn.getAutoCommit();
			conn.setAutoCommit(false);
			// Read-uncommitted isolation is set only for this short delete transaction.
			conn.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
			stmt = conn.prepareStatement(filter.toString());
			stmt.setString(1, absent.getString("absentid"));
			stmt.executeUpdate();
			conn.commit();
		} catch (Exception e) {
			MyLog.error("!! Error in Tabsent_nstda.delDataTleave_summary !!", e);
		} finally {
			try {
				if (stmt != null) stmt.close();
				if (conn != null) {
					conn.setAutoCommit(autoCommit);
					conn.close();
				}
			} catch (Exception e) {
				MyLog.error("!! Error : can't close statement or connection in Tabsent_nstda.deleteDataTleave!!", e);
			}
		}
	}

	/**
	 * Preview of the slots for a caller that shows them without saving.
	 */
	public MyTreeMap getDWRData() {
		return genRecord(false);
	}

	/**
	 * Event day type of the employee and type_absent from ManageEmpLeaveStat, or "" on error.
	 * genRecord and genWorkShift keep stop shifts only when it is "3".
	 */
	private String getDayType() {
		String result = "";
		try {
			ManageEmpLeaveStat mels = new ManageEmpLeaveStat(userPro, getString("employeeid"), getString("type_absent"), this);
			return mels.getEventDayType();
		} catch (Exception e) {
			MyLog.error(this, e);
		}

		return result;
	}

	/**
	 * Leave window from start_date+start_time to end_date+end_time. If both dates are equal and
	 * end_time is 0, the end moves to midnight of the next day, so a same-day request from 8.00 to
	 * 0.00 becomes a 16-hour window. On error the calendars keep whatever was set before the
	 * failure.
	 */
	private TimeZone getDocTimeZone() {
		TimeZone tz = new TimeZone();
		CscCalendar cs1 = new CscCalendar(getString("start_date"));
		CscCalendar cs2 = new CscCalendar(getString("end_date"));

		try {
			cs1.setCSCTime(getFloat("start_time"));
			cs2.setCSCTime(getFloat("end_time"));

			if (cs2.getDDMMYYYY().equals(cs1.getDDMMYYYY()) && getFloat("end_time") == 0) {
				cs2.incDate();
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}

		tz.setBeginZone(new CscCalendar(cs1.getTimestamp()));
		tz.setEndZone(new CscCalendar(cs2.getTimestamp()));

		MyLog.debug(this, ">>> RESULT TIMEZONE=" + tz);

		return tz;
	}

	/**
	 * Splits the leave into slots. It loads the employee and time code, builds shifts from the day
	 * before start_date to the day after end_date, and applies holiday changes, user-defined
	 * shifts and other approved leave. genSubShiftTrans then cuts the window against the shifts.
	 * Each type "A" result whose event group does not start with "O" becomes one MyHashMap keyed
	 * 1, 2, 3 and so on. A failed lookup or exception gives the map built so far, often empty.
	 */
	public MyTreeMap genRecord(boolean isSave) {
		MyTreeMap hm = new MyTreeMap();
		Vector vAdjust = new Vector();
		MyTreeMap trEmpSwipe = new MyTreeMap();

		int i = 1;
		try {
			//	DESC	:PROCESS AdjustTime
			MyLog.debug("!!!! PROCESS ADJUSTTIME START FROM HERE !!!!");
			DbRecord dbEMP = new InitialRecord(userPro).getDbRecord("MEMPLOYEE");
			dbEMP.setColumn("*");
			dbEMP.set("EMPLOYEEID", getString("employeeid"));
			// Goes on only when the search returns 1; otherwise an error is logged and the empty
			// map is returned.
			if (dbEMP.search() == 1) {
				Mtime0 rec = (Mtime0) new InitialRecord(userPro).getDbRecord("Mtime0");
				rec.setColumn("*");
				rec.set("time0id", dbEMP.getString("time0"));
				rec.set("companyid", userPro.get("companyid"));
				if (rec.search() == 1) {
					// One extra day on each side keeps shifts that cross midnight, and the
					// previous day's shift, inside the generated range.
					CscCalendar cs1 = new CscCalendar(getString("start_date"));
					cs1.decDate();
					CscCalendar cs2 = new CscCalendar(getString("end_date"));
					cs2.incDate();
					rec.setEmpRec(dbEMP);
					rec.setEmpSwipeTime(trEmpSwipe);
					// Day type is read once here and used both for removeStopShift and for the
					// error log.
					String getDayType = getDayType();
					WorkingShift ws = rec.genWorkingShift(new CscCalendar(cs1.getYYYYMMDD()), new CscCalendar(cs2.getYYYYMMDD()), "true");
					ws.setUProfile(userPro);
					ws.meargeWithShiftTrans(dbEMP, new CscCalendar(cs1.getYYYYMMDD()), new CscCalendar(cs2.getYYYYMMDD()));
					if (!ws.isEmpty()) {
						ws.setUProfile(userPro);
						ws.setEmployeeid(dbEMP.getString("employeeid"));
						ws.setEmprec(dbEMP);
						ws.adjust();
						
						// Program Adjust Default Holiday and Shift by WorkingShift
						ManageAdjustChangeHoliday mac = new ManageAdjustChangeHoliday(userPro);
						// Holiday-change data is fetched with this record, so changes for this
						// employee and period move holidays before leave is laid on the shifts.
						ws.adjustChangeHoliday(mac.getAdjustChangeHolidayData(ws, this), userPro);
						ws.adjShiftByUserDefind();
						ws.createLink();
						// Program Adjust Default Holiday and Shift by WorkingShift

						ManageAdjustLeave mal = new ManageAdjustLeave(userPro);
						String malFilter = "";
						// With a real absentid the document's own stored version is left out, so
						// an edit does not overlap with itself. Only leave whose approve is not
						// 'W' is laid on the shifts.
						if (!getString("absentid").equals("0") && !getString("absentid").equals("")) {
							malFilter = " and absentid != '" + quoteLiteral(getString("absentid")) + "'";
						}
						ws.adjustDocument(mal.getAdjustLeaveData(ws, this, rec, "approve != 'W'" + malFilter), userPro);
						// Stop shifts are kept only for day type "3"; for any other type they are
						// removed before the overlap check.
						if (!getDayType.equals("3")) {
							ws.removeStopShift();
						}
						ws.overlapChecking();
						ws.createLink();

						try {
							// start adjust timeZone (real)(not save temp table)
							CscCalendar c = new CscCalendar(getString("start_date")); 
							// All-day request on one date: the window is the first shift of the
							// start date, so the slot covers that shift's clock-in to clock-out
							// and not the document times. it.hasNext() only checks that ws is not
							// empty; the day itself is looked up by start date.
							if (leaveAllDay && getString("start_date").equals(getString("end_date"))) {
								TimeZone tz = new TimeZone();
								Iterator it = ws.keySet().iterator();
								if (it.hasNext()) {	// Use the first shift of the start date (allday only)
									DayShift ds = (DayShift) ws.get(c.getYYYYMMDD());
									Iterator it_ds = ds.keySet().iterator();
									if (it_ds.hasNext()) {
										Shift sh = (Shift)ds.get(it_ds.next());
										tz.setTimeZone(sh.get_c_dt_in(), sh.get_c_dt_out());
									}
								}
								vAdjust = ws.genSubShiftTrans(tz);
							} else {
								vAdjust = ws.genSubShiftTrans(getDocTimeZone());
							}
							// end adjust timeZone (real)(not save temp table)

							int count = 0;
							CscCalendar dateChk = null;
							CscCalendar dateOut = null;

							Iterator it = vAdjust.iterator();

							// With no results the loop below does nothing and the caller gets an
							// empty map; calulateLeaveRemain turns that into "6".
							if (vAdjust.size() == 0) {
								MyLog.error("!!! Process AdjustTime terminated here coz no data in vAdjust from genSubShiftTrans[" + getDocTimeZone() + "]");
							}

							String[] strLeaveDay = getString("leave_day").split("\\.");
							int dayLeave_D = Integer.valueOf(strLeaveDay[0]).intValue();
							int dayLeave_DType = 0;
							int dayLeave_AType = 0;

							while (it.hasNext()) {
								result = (AdjustResult)it.next();

								// Results whose event group starts with "O" give no slot.
								if (!result.getEventGroup().substring(0, 1).equalsIgnoreCase("O")) {
									MyLog.debug("[NOT SAVE or ADJUST] THIS process is invoked by press calculate button from JSP");
									if (result.getType().equalsIgnoreCase("A")) {
										// Day format: stop once the requested number of leave days is reached
										if (getString("LEAVE_FORMAT").equals("0") && count >= getFloat("LEAVE_DAY") && dateChk != null && dateOut != null && result.getAdjDate().afterEquals(dateChk)) {
											set("end_time", dateOut.getCSCTime());
											// Day format only: once leave_day slots are counted, a
											// later slot dated on or after the last counted date
											// stops the run. end_time is set to the end of the
											// last counted slot and the map is returned. Example:
											// leave_day 2, two slots already kept, a third on the
											// same or a later date ends the run with end_time
											// taken from the second slot.
											return hm;
										}
										// Slot fields read by calulateLeaveRemain, chkLeaveSameDay
										// and saveTleave; dates are YYYYMMDD and times are CSC
										// floats.
										MyHashMap hmData = new MyHashMap();
										hmData.put("DOCID", getString("absentid"));
										hmData.put("DOCTYPE", "A");
										hmData.put("DT_BG", result.get_DT_BG().getYYYYMMDD());
										hmData.put("TM_BG", result.get_DT_BG().getCSCTime());
										hmData.put("DT_EN", result.get_DT_EN().getYYYYMMDD());
										hmData.put("TM_EN", result.get_DT_EN().getCSCTime());
										hmData.put("UPDTYPE", result.getType());
										hmData.put("DOCDATE", result.getAdjDate().getYYYYMMDD());
										hmData.put("EMPLOYEEID", getString("employeeid"));
										hmData.put("TIME0ID", result.getTimeCode());
										hmData.put("OLDTIME0ID", "");
										hmData.put("OLDEVENTGRP", "");
										if (result.getType().equals("T")) {
											hmData.put("LV_TY", "T");
											hmData.put("EVENTGRP", "T");
										} else {
											hmData.put("LV_TY", getString("type_absent"));
											hmData.put("EVENTGRP", getString("type_absent"));
										}
										hmData.put("TR_TYPE", result.getEventGroup());

										// LV is the hours charged for the slot. Day format uses
										// the shift hours of the start date; formats 2 and 3
										// follow the Mtime0 lvfix settings of the slot's time
										// code; other formats measure the slot with
										// getHourDAdjust.
										if (getString("LEAVE_FORMAT").equals("0")) {
											hmData.put("LV", getHourDOnActualDate(ws));
										} else if (getString("LEAVE_FORMAT").equals("2") || getString("LEAVE_FORMAT").equals("3")) {
											if (result.getType().equals("D")) {
												hmData.put("LV", getHourDAdjust(result.getTimeCode(), result.get_DT_BG().getYYYYMMDD(), result.get_DT_EN().getYYYYMMDD(), result.get_DT_BG().getCSCTime(), result.get_DT_EN().getCSCTime()));
											} else {
												String time0Id = result.getTime0();
												Object[] lvFixData = getLvFix(time0Id);
												// LVMAINSHIFT 1 measures the slot against the
												// employee's main time code on the slot's weekday. A
												// main code with lvfixtype 1 sets a fixed lvfixhour;
												// otherwise the first-half or second-half times of
												// that Mtime1 row, picked by leave_format, are used.
												if (Integer.parseInt(String.valueOf(lvFixData[2])) == 1) {
													String mainTime0Id = dbEMP.getString("time0");
													float time1 = result.get_DT_BG().getCSCTime();
													float time2 = result.get_DT_EN().getCSCTime();
													CscCalendar cs = new CscCalendar(result.get_DT_BG().getYYYYMMDD());
													String filter = "time0id='" + quoteLiteral(mainTime0Id) + "' and dayweekid='" + cs.getCSCDOW() + "'";

													DbInquiry inqTime0 = new InitialInquiry(userPro).getDbInquiry("Mtime0");
													DbInquiry inqTime1 = new InitialInquiry(userPro).getDbInquiry();
													inqTime1.setParam(param);
													inqTime1.setSchemaName(userPro.getSchemaName());
													inqTime1.initMyTable("Mtime1", filter, "");
													inqTime1.setColumn("time0id, dayweekid, hour_d, companyid, timein1, timein2, timeout1, timeout2");
													inqTime1.putChild(inqTime0);
													inqTime1.refresh();
													while (inqTime1.next()) {
														DbRecord recCurrentDbRecord = inqTime1.getCurrentDbRecord();
														if (inqTime1.getString("Mtime0", "lvfixtype").equals("1")) {
															hmData.put("LV", Float.valueOf(inqTime1.getString("Mtime0", "lvfixhour")));
															continue;
														} else {
															if (getInt("leave_format") == FTPARTREQ) {
																time1 = recCurrentDbRecord.getFloat("timein1");
																time2 = recCurrentDbRecord.getFloat("timeout1");
															} else if (getInt("leave_format") == NDPARTREQ) {
																time1 = recCurrentDbRecord.getFloat("timein2");
																time2 = recCurrentDbRecord.getFloat("timeout2");
															}
															hmData.put("LV", getHourDAdjust(mainTime0Id, result.get_DT_BG()
																	.getYYYYMMDD(), result.get_DT_EN().getYYYYMMDD(),
																	time1,
																	time2));
														}
													}
												} else if (Integer.parseInt(String.valueOf(lvFixData[0])) == 0) {
													hmData.put("LV", getHourDAdjust(result.getTimeCode(), result.get_DT_BG().getYYYYMMDD(), result.get_DT_EN().getYYYYMMDD(), result.get_DT_BG().getCSCTime(), result.get_DT_EN().getCSCTime()));
												} else {
													hmData.put("LV", Float.parseFloat(String.valueOf(lvFixData[1])));
												}
											}
										} else {
											hmData.put("LV", getHourDAdjust(result.getTimeCode(), result.get_DT_BG().getYYYYMMDD(), result.get_DT_EN().getYYYYMMDD(), result.get_DT_BG().getCSCTime(), result.get_DT_EN().getCSCTime()));
										}
										// HOUR_S keeps the shift property HOUR_D so
										// calulateLeaveRemain can tell a full-day slot from a
										// partial one. PRIORITY is always "1".
										hmData.put("STATUS", getString("status"));
										hmData.put("PRIORITY", "1");
										hmData.put("HOUR_S", ws.getShiftProperty().get("HOUR_D"));
										hmData.put("WF_STATUS", getString("wf_status"));
										hmData.put("ACTUAL_DATE", result.getActualDate());
										// Keys start at 1 and rise in result order; saveTleave's
										// index and the year-id lookups count slots in this order.
										hm.put(i++, hmData);

										// Running count, date and end of the last kept slot; the
										// early-stop test above reads them.
										if (result.getType().equalsIgnoreCase("A")) {
											count++;
											dateChk = result.getAdjDate();
											dateOut = result.get_DT_EN();
										}
									}
								}
							}
						} catch (Exception e) {
							MyLog.error(this, e);
						}
					} else {
						MyLog.error("!!!! Process AdjustTime terminated here coz can't create workshift [" + getString("absentid") + "," + getDayType + "," + cs1 + "," + cs2 + "]");
					}
				} else { // can't search mtime0
					MyLog.error("!! Error : Time0ID not found in MTIME0 process will be terminated here (Tabsent_nstda:Calculate leave) !! id:" + getString("absentid"));
				}
			} else { 	// can't find employeeid
				MyLog.error("!!!! Process AdjustTime Terminated here coz of can't find employeeid " + getString("employeeid") + "!!!! id :" + getString("absentid"));
			}
			//	DESC	:PROCESS AdjustTime
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return hm;
	}

	/**
	 * Doubles single quotes for use inside an SQL string literal, e.g. a'b becomes a''b; null
	 * gives "".
	 */
	private static String quoteLiteral(String value) {
		return value == null ? "" : value.replace("'", "''");
	}

	/**
	 * Returns the last shift of the day stored under key, because the loop keeps overwriting sh.
	 * Gives null when the day is missing (the exception is logged).
	 */
	private Shift getWorkShift(WorkingShift ws, String key) {
		Shift sh = null;
		try {
			DayShift df = (DayShift)ws.get(key);
			Iterator it = df.keySet().iterator();
			while (it.hasNext()) {
				sh = (Shift)df.get((String)it.next());
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}

		return sh;
	}

	/**
	 * Same quote doubling as quoteLiteral, but null becomes the text "null" through
	 * String.valueOf.
	 */
	private static String escapeLiteral(String value) {
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * Hours charged for one slot. The Mtime1 row for timeCode and the weekday of date1 gives a
	 * shift length from timein1 to timeout2, minus the break from timeout1 to timein2, capped at
	 * its hour_d. The slot length from time1 to time2 (minus the break when the slot covers all of
	 * it) is then taken if smaller. Example: 8.00–12.00 and 13.00–17.00 with hour_d 8 gives 8; a
	 * slot from 8.00 to 12.00 gives 4. With no Mtime1 row the result is 0.
	 */
	private float getHourDAdjust(String timeCode, String date1, String date2, float time1, float time2) {
		double hour = 0.0;
		DbInquiry inqTime1 = null;
		try {
			float break_hour = 0.0F;
			CscCalendar cs1 = null;
			CscCalendar cs2 = null;
			CscCalendar cs = new CscCalendar(date1);
			String filter = "time0id='" + escapeLiteral(timeCode) + "'" + " and dayweekid='" + cs.getCSCDOW() + "'";

			inqTime1 = new InitialInquiry(this.userPro).getDbInquiry();
			inqTime1.setParam(this.param);
			inqTime1.setSchemaName(this.userPro.getSchemaName());
			inqTime1.initMyTable("Mtime1", filter, "");
			inqTime1.setColumn("time0id, dayweekid, hour_d, companyid, timein1, timein2, timeout1, timeout2");
			inqTime1.refresh();
			if (inqTime1.next()) {
				DbRecord rec = inqTime1.getCurrentDbRecord();
				// The row's hour_d is kept in hour_s, which later code in calulateLeaveRemain also
				// reads.
				this.hour_s = rec.getFloat("hour_d");

				cs1 = new CscCalendar(date1);
				cs1.setCSCTime(rec.getFloat("timeout1"));
				// A timeout1 of 0 is read as midnight at the end of date1.
				if (rec.getFloat("timeout1") == 0.0F) {
					cs1.incDate();
				}

				cs2 = new CscCalendar(date2);
				cs2.setCSCTime(rec.getFloat("timein2"));
				// On a one-date slot, a second-half start earlier than the first-half end means
				// the second half is after midnight, so it moves to the next day.
				if ((rec.getFloat("timein2") < rec.getFloat("timeout1")) && (date1.equals(date2))) {
					cs2.incDate();
				}

				break_hour = cs2.subForHour(cs1);
				// A gap over 24 hours comes from the date shift above, so one day is taken off to
				// get the break length.
				if (break_hour > 24.0F) {
					break_hour -= 24.0F;
				}

				CscCalendar cs3 = new CscCalendar(date1);
				cs3.setCSCTime(rec.getFloat("timein1"));

				CscCalendar cs4 = new CscCalendar(date2);
				cs4.setCSCTime(rec.getFloat("timeout2"));
				if ((rec.getFloat("timeout2") < rec.getFloat("timein1")) && (date1.equals(date2))) {
					cs4.incDate();
				}

				TimeSpan ts = new TimeSpan();
				TimeSpan tsStDate = new TimeSpan();
				tsStDate.setSignSeperateOfDate("-");
				tsStDate.setSignSeperateOfTime(":");

				tsStDate.cnvrtToTimeSpan(cs3.getYYYYMMDD(), cs3.getHHMM());

				TimeSpan tsEndDate = new TimeSpan();
				tsEndDate.setSignSeperateOfDate("-");
				tsEndDate.setSignSeperateOfTime(":");

				tsEndDate.cnvrtToTimeSpan(cs4.getYYYYMMDD(), cs4.getHHMM());

				double hourLeave = ts.timeDiff(tsStDate, tsEndDate);
				// A shift crossing dates is measured as the whole TimeSpan with no break taken
				// off; a one-date shift has the break subtracted.
				if (!(cs3.equalsDate(cs4))) {
					hour = (float) hourLeave;
				} else {
					CscTime c = new CscTime(cs4.subForHour(cs3));
					c.sub(break_hour);
					hour = c.getFloat();
				}

				if (hour > this.hour_s) {
					hour = this.hour_s;
				}
			}
			CscCalendar c_dt_in = new CscCalendar(date1);
			c_dt_in.setCSCTime(time1);

			CscCalendar c_dt_out = new CscCalendar(date2);
			c_dt_out.setCSCTime(time2);

			float hourCom = c_dt_out.subForHour(c_dt_in);

			// The break comes off the slot only when the slot starts at or before the break and
			// ends at or after it, so a morning-only slot keeps its full length.
			if ((cs1 != null) && (cs2 != null) && (cs1.afterEquals(c_dt_in)) && (cs2.beforeEquals(c_dt_out))) {
				CscTime c = new CscTime(hourCom);
				if (break_hour > 0.0F) {
					c.sub(break_hour);
				}
				hourCom = c.getFloat();
			}

			if (hourCom < hour) {
				hour = hourCom;
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		} finally {
			inqTime1.closeConnection();
		}

		return (float) hour;
	}

	/**
	 * Saves the used-leave string (null becomes "0") and writes format, day and hour into the
	 * record before the main calculation, which reads them back with getString and getInt.
	 */
	public String calulateLeaveRemain(float dayForRequest, int lv_format, float hour, String used, String allowType) {
		this.used = (used == null ? "0" : used);
		set("LEAVE_FORMAT", lv_format);
		set("LEAVE_DAY", dayForRequest);
		set("LEAVE_HOUR", hour);

		return calulateLeaveRemain(dayForRequest, lv_format, hour);
	}

	/**
	 * Like the overload above, but a null used value is stored as it is.
	 */
	public String calulateLeaveRemain(float dayForRequest, int lv_format, float hour, String used) {
		this.used = used;
		set("LEAVE_FORMAT", lv_format);
		set("LEAVE_DAY", dayForRequest);
		set("LEAVE_HOUR", hour);

		return calulateLeaveRemain(dayForRequest, lv_format, hour);
	}

	/**
	 * Builds the window for one [date, period] pair from genLeavePeriod. Period "0" is the whole
	 * shift, "1" is clock-in to midday-stop begin, "2" is midday-stop end to clock-out; any other
	 * value gives an empty TimeZone.
	 */
	private TimeZone createLeaveTimeZone(Shift sh, String[] per) {
		TimeZone tz = new TimeZone();
		try {
			if (per[1].equals("0")) {
				tz.setTimeZone(sh.get_c_dt_in(), sh.get_c_dt_out());
			} else if (per[1].equals("1")) {
				tz.setTimeZone(sh.get_c_dt_in(), sh.getMidDayStop().getBeginZone());
			} else if (per[1].equals("2")) {
				tz.setTimeZone(sh.getMidDayStop().getEndZone(), sh.get_c_dt_out());
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return tz;
	}

	/**
	 * Gives one [YYYYMMDD, period] pair per day. Over several days the first day is "0" or "2" by
	 * st_period, middle days are "0", and the last day is "1" when en_period is 0, else "0".
	 * Example: three days with st_period 1 and en_period 0 give "2", "0", "1". One day maps (0,0)
	 * to "1", (1,1) to "2", (0,1) to "0"; any other pair leaves "".
	 */
	private Vector genLeavePeriod() {
		Vector vLeave = new Vector();
		try {
			if (!(getCscCalendar("start_date").equalsDate(getCscCalendar("end_date")))) {
				CscCalendar cst = getCscCalendar("start_date");
				CscCalendar cen = getCscCalendar("end_date");

				int loop = 0;
				while (cst.beforeEqualsDate(cen)) {
					String[] req = { "", "" };
					req[0] = cst.getYYYYMMDD();
					if (loop == 0) {
						if (getString("st_period").equals("0")) {
							req[1] = "0";
						} else {
							req[1] = "2";
						}
					} else if (cst.beforeDate(cen)) {
						req[1] = "0";
					} else {
						if (getString("en_period").equals("0")) {
							req[1] = "1";
						} else {
							req[1] = "0";
						}
					}

					vLeave.add(req);

					loop++;
					cst.incDate();
				}
			} else {
				String[] req = { "", "" };
				req[0] = getString("start_date");
				if ((getString("st_period").equals("0")) && (getString("en_period").equals("0")))
					req[1] = "1";
				else if ((getString("st_period").equals("1")) && (getString("en_period").equals("1")))
					req[1] = "2";
				else if ((getString("st_period").equals("0")) && (getString("en_period").equals("1")))
					req[1] = "0";
				vLeave.add(req);
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return vLeave;
	}

	/**
	 * Collects the shifts with event group "T" from every day, in day-key order.
	 */
	private Vector cloneWorkdayShift(WorkingShift ws) {
		Vector vWorkshift = new Vector();
		try {
			String key = "";
			String dkey = "";
			Iterator it = ws.keySet().iterator();
			while (it.hasNext()) {
				key = (String) it.next();
				DayShift df = (DayShift) ws.get(key);
				Iterator dit = df.keySet().iterator();
				while (dit.hasNext()) {
					dkey = (String) dit.next();
					Shift sh = (Shift) df.get(dkey);
					if (sh.getEventGroup().equals("T")) {
						vWorkshift.add(sh);
					}
				}
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return vWorkshift;
	}

	/**
	 * Builds and adjusts a WorkingShift like genRecord, but from start_date forward and with the
	 * end pushed far enough to skip days off. With n = days in the span + 1, the end moves round(n
	 * + 0.2n) + 3 days: a one-day request gets 4 extra days, a ten-day span 15. Gives null when
	 * the employee or time code is not found.
	 */
	private WorkingShift genWorkShift() {
		WorkingShift ws = null;
		try {
			DbRecord dbEMP = new InitialRecord(this.userPro).getDbRecord("MEMPLOYEE");
			dbEMP.setColumn("employeeid,time0,companyid,status,startdate,resigndate");
			dbEMP.setParam("rsc_skip", "true");
			dbEMP.set("EMPLOYEEID", getString("employeeid"));
			if (dbEMP.search() == 1) {
				Mtime0 rec = (Mtime0) new InitialRecord(this.userPro).getDbRecord("Mtime0");
				rec.setColumn("*");
				rec.set("time0id", dbEMP.getString("time0"));
				rec.set("companyid", this.userPro.get("companyid"));
				if (rec.search() == 1) {
					CscCalendar cs1 = new CscCalendar(getString("start_date"));
					CscCalendar cs2 = new CscCalendar(getString("end_date"));
					cs2.incDate(Math.round(cs2.subForDay(cs1) + 1 + (cs2.subForDay(cs1) + 1) * 0.2F) + 3);

					rec.setEmpRec(dbEMP);
					// Unlike genRecord and calulateLeaveRemain, the day type is passed as the
					// third genWorkingShift argument instead of "true".
					String getDayType = getDayType();
					ws = rec.genWorkingShift(new CscCalendar(cs1.getYYYYMMDD()),
							new CscCalendar(cs2.getYYYYMMDD()),
							getDayType);
					ws.setUProfile(this.userPro);
					ws.meargeWithShiftTrans(dbEMP, new CscCalendar(cs1.getYYYYMMDD()), new CscCalendar(cs2.getYYYYMMDD()));
					if (!ws.isEmpty()) {
						ws.setUProfile(this.userPro);
						ws.setEmployeeid(dbEMP.getString("employeeid"));
						ws.setEmpTimeCode(dbEMP.getString("time0"));
						ws.setEmprec(dbEMP);
						ws.adjust();

						ManageAdjustChangeHoliday mac = new ManageAdjustChangeHoliday(this.userPro);
						ws.adjustChangeHoliday(mac.getAdjustChangeHolidayData(ws, dbEMP), this.userPro);
						ws.createLink();

						ManageAdjustLeave mal = new ManageAdjustLeave(this.userPro);
						String malFilter = "";
						if ((!(getString("absentid").equals("0"))) && (!(getString("absentid").equals("")))) {
							malFilter = " and absentid != '" + escapeLiteral(getString("absentid")) + "'";
						}
						ws.adjustDocument(mal.getAdjustLeaveData(ws, dbEMP, rec,
								new StringBuilder().append("approve != 'W'").append(malFilter).toString()), this.userPro);

						if (!(getDayType.equals("3"))) {
							ws.removeStopShift();
						}

						ws.overlapChecking();
						ws.createLink();
					}
				}
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return ws;
	}

    /**
     * Main check and calculation. Codes: "P#", "F#" and "I#" for past, future and advance limits;
     * "2" not allowed; "5 : ..." prerequisite leave; "O : ..." format limit; "R:limit#..."
     * per-request limit; "8"; "A" no time code or no shifts; "6" no shift or a holiday; "7 : ..."
     * not enough leave; "1" overlap. Otherwise a string starting with "0_". preInsertTrigger reads
     * only the first character to pick a message.
     */
    public String calulateLeaveRemain(float dayForRequest, int lv_format, float hour) {
        MyTreeMap hm = new MyTreeMap();
        String result = "0";
        String desc_leave = "";
        String dayType = "";
        String strForHTML = "###";
        String limit = "";
        // The incoming end_time is kept because the format-3 branch may restore it after the
        // record's times have been rewritten.
        float tmpEndTime = Float.parseFloat(getString("end_time"));
        float hour_leave = 0;
        int day_leave = 0;
        int limit_times = 0;
        FormulaString fs = new FormulaString();
        DHMConvert dhm = new DHMConvert();
        CscTime ct_lv = new CscTime();

        WorkingShift ws = null;
        // Everything is skipped, returning "0", when wf_status is 4 or 6, unless source is
        // daily_attendance.
        if (!getString("wf_status").equals("4") && !getString("wf_status").equalsIgnoreCase("6")
                || getString("source").equals("daily_attendance")) {
            try {
                // Formats 0, 2 and 3 derive their times from shifts, so stale times are cleared
                // first.
                if (lv_format == DAYREQ || lv_format == FTPARTREQ || lv_format == NDPARTREQ) {
                    set("start_time", 0);
                    set("end_time", 0);
                }
                // **** check current condition and throw out when fail ****
                ManageEmpLeaveStat mels = new ManageEmpLeaveStat(userPro,
                        getString("employeeid"), this);
                mels.setExceptAbsentID(exc_absentid);
                // Day length of the employee's time code, 8 when not found. It sizes every
                // day/hour/minute conversion below.
                hour_d = getHour_Day(mels.empRec.getString("time0"));
                hour_s = Float.parseFloat(String.valueOf(hour_d));
                // Any of these four parameter spellings turns off the date-window and
                // request-count checks; the sex and leave-type checks below still run.
                if (param.containsKey("chkdaterequest")
                        || param.containsKey("CHKDATEREQUEST")
                        || param.containsKey("__chkdaterequest")
                        || param.containsKey("__CHKDATEREQUEST")) {
                    // request date checks are skipped
                } else {
                    boolean isPastLimit = mels.isPastLimit(new CscCalendar(getString("start_date")), getString("leave_day"));
                    boolean isBeyondLimit = mels.isBeyondLimit(new CscCalendar(getString("start_date")), getString("leave_day"));
                    boolean isInAdvPeriod = mels.isInAdvPeriod(new CscCalendar(getString("start_date")));

                    // Checks run in this order and the first failure decides the code; the past
                    // limit wins over every later check.
                    if (isPastLimit) {
                        return "P#"+mels.getLvPastLimit();
                    }
                    if (isBeyondLimit) {
                        return "F#"+mels.getBeyondLimit();
                    }
                    if (isInAdvPeriod) {
                        return "I#"+mels.getLvAdvPeriod();
                    }
                    if (!mels.isAllowForRequest()) {
                        MyLog.debug("!! Cal leave isAllowForRequest is false !!");
                        return "2";
                    }
                    if (!mels.isRequireEvent()) {
                        return "5 : กรุณาใช้สิทธิการลา "+mels.getPrvEventDesc()+" ให้หมดก่อน";
                    }
                    if (mels.isCountLeaveFormatOverLimit(this)) {
                        return "O : " + getString("leave_format") + "#"
                                + mels.getFormatLimit(getInt("leave_format"));
                    }

                    if (mels.isOverLimitPerRequest(this)) {
                        return "R:limit#" + mels.grpRecBranch.getString("limit_per_request");
                    }
                }

                // "8" maps to the sex message in preInsertTrigger.
                if (mels.isSexValid()) {
                    return "8";
                }
                // When the leave type is not available, the "7 : ..." text names the memployee
                // branchid field.
                if (mels.isAbsentTypeNotAvailable(getString("type_absent"))) {
                    return getAbsentTypeNotAvailableMessage();
                }

                CscTime cal_ct_lv = new CscTime();
                CscTime next_ct_lv = new CscTime();
                CscTime now_ct_lv = new CscTime();

                if (mels.empRec != null) {
                    Mtime0 rec = (Mtime0) new InitialRecord(userPro)
                            .getDbRecord("Mtime0");
                    rec.set("time0id", mels.empRec.getString("time0"));
                    rec.set("companyid", userPro.get("companyid"));
                    // No time-code row means no shifts can be built, so "A" is returned.
                    if (rec.search() == 0) {
                        MyLog.debug("!! Mtime0 not found on employeeid : "
                                + mels.empRec.getString("employeeid"));
                        return "A";
                    } else {

                        CscCalendar csLeave = new CscCalendar(
                                getString("start_date"));
                        CscCalendar cs1 = new CscCalendar(getString("start_date"));
                        CscCalendar cs2 = new CscCalendar(getString("end_date"));
                        // Hour requests start one day earlier so a night shift begun the day
                        // before can hold the start time. The end always gets one extra day.
                        if (lv_format == HOURREQ) {
                            cs1.decDate();
                        }
                        cs2.incDate();

                        int leaveDayCount = (int) dayForRequest;
                        // Multi-day day requests push the end further so days off can be skipped.
                        // Up to 15 days the end moves 1 + 2×leave_day days; above that 1 +
                        // leave_day + 30. Example: leave_day 5 gives 11 days past end_date.
                        // END_DATE is set here and later replaced by the last slot's date.
                        if (lv_format == DAYREQ && dayForRequest > 1) {
                            cs2.incDate(leaveDayCount);

                            if (leaveDayCount > 15) {
                                cs2.incDate(30);
                            } else {
                                cs2.incDate(leaveDayCount);
                            }

                            set("END_DATE", cs2.getDDMMYYYY());
                        }

                        MyTreeMap trEmpSwipe = new MyTreeMap();
                        rec.setEmpRec(mels.empRec);
                        rec.setEmpSwipeTime(trEmpSwipe);
                        ws = rec.genWorkingShift(new CscCalendar(cs1.getYYYYMMDD()),
                                new CscCalendar(cs2.getYYYYMMDD()), "true");

                        ws.setUProfile(getUProfile());
                        ws.meargeWithShiftTrans(mels.empRec, new CscCalendar(
                                cs1.getTimestamp()), new CscCalendar(cs2
                                        .getTimestamp()));
                        if (ws.isEmpty()) {
                            return "A";
                        }

                        ws.setUProfile(userPro);
                        ws.setEmployeeid(mels.empRec.getString("employeeid"));
                        ws.setEmprec(mels.empRec);
                        ws.adjust();
                        ManageAdjustChangeHoliday mac = new ManageAdjustChangeHoliday(
                                userPro);
                        ws.adjustChangeHoliday(mac.getAdjustChangeHolidayData(ws,
                                mels.empRec), userPro);
                        ws.adjShiftByUserDefind();
                        ws.overlapChecking();
                        ws.createLink();

                        int i = 0;
                        Iterator it = ws.keySet().iterator();
                        // Only the start date's day is checked here. A day with no shifts gives
                        // "6".
                        if (it.hasNext()) {
                            i++;
                            DayShift ds = (DayShift) ws.get(csLeave.getYYYYMMDD());
                            ds.size();
                            Iterator it_ds = ds.keySet().iterator();
                            if (!it_ds.hasNext()) {
                                return "6";
                            }
                            Shift sh = (Shift) ds.get(it_ds.next());
                            // no shift or holiday

                            if (sh == null || sh.getEventGroup().equals("H")
                                    || sh.getEventGroup().equals("I")) {
                                if(!(lv_format == HOURREQ && (sh.getEventGroup().equals("H")
                                        || sh.getEventGroup().equals("I")))) {
                                    return "6";
                                }
                            }
                            // end no shift or holiday
                            TimeZone tz = sh.getMidDayStop();
                            // Start is the first shift's clock-in. A one-day request ends at that
                            // shift's clock-out. Longer requests go through the days in key order,
                            // skip empty days and holiday days, do not move the end on the first
                            // working day, and move END to each later "T" shift's clock-out until
                            // dayForRequest working days are counted. Example: 3 days from a
                            // Thursday with a weekend off end on Monday's clock-out.
                            if (lv_format == DAYREQ) {
                                if (i == 1) {
                                    set("START_DATE", sh.get_c_dt_in()
                                            .getYYYYMMDD());
                                    set("START_TIME", sh.get_c_dt_in()
                                            .getCSCTime());
                                    if (getInt("leave_day") == 1) {
                                        set("END_DATE", sh.get_c_dt_out()
                                                .getYYYYMMDD());
                                        set("END_TIME", sh.get_c_dt_out()
                                                .getCSCTime());
                                    }
                                }
                                if (getInt("leave_day") > 1) {
                                    it = ws.keySet().iterator();
                                    i = 0;
                                    while (it.hasNext()) {
                                        String dkey = (String) it.next();
                                        ds = (DayShift) ws.get(dkey);
                                        //กรณี ช่วงลาคร่อมวันหยุด
                                        if (!ds.isEmpty() && !isHolidayShift(ds)) {
                                            if (++i == 1) {
                                                continue;
                                            }
                                            it_ds = ds.keySet().iterator();
                                            if (it_ds.hasNext()) {
                                                sh = (Shift) ds.get(it_ds.next());
                                                if (sh.getEventGroup().equals("T")) {
                                                    set("END_DATE", sh.get_c_dt_out()
                                                            .getYYYYMMDD());
                                                    set("END_TIME", sh.get_c_dt_out()
                                                            .getCSCTime());
                                                    if (i == (int) dayForRequest) {
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                        // Stops the day walk after 999 working days and logs an
                                        // error.
                                        if (i > 999) {
                                            MyLog.error(" Error in loop count leave day !! ");
                                            break;
                                        }
                                    }
                                }
                            } else if (lv_format == HOURREQ) {
                                // The hours are rounded by ManageEmpLeaveStat, the shift range is
                                // rebuilt a day earlier if this is a night leave, and the shift
                                // holding the leave is found. The end is start + hours, wrapping
                                // past 24 onto the next date.
                                if (hour > 0) {
                                    hour = mels.getRoudingValue(hour);
                                    ws = checkActualLeaveDate(ws, rec, mels, cs1, cs2);
                                    sh = getShiftMatchWithLeave(ws);

                                    CscCalendar time_in = new CscCalendar( getString("start_date"));
                                    time_in.setCSCTime(getFloat("start_time"));
                                    CscCalendar time_out = new CscCalendar( getString("end_date"));
                                    time_out.setCSCTime(getFloat("end_time"));

                                    CscCalendar break_in = sh.getMidDayStop().getBeginZone();
                                    CscCalendar break_out = sh.getMidDayStop().getEndZone();

                                    CscTime ct_time = new CscTime(getFloat( "START_TIME"));
                                    ct_time.add(hour);

                                    if (ct_time.getFloat() >= 24) {
                                        ct_time.sub(24);
                                        time_out.incDate(1);
                                        time_out.setCSCTime(ct_time.getFloat());
                                        set("END_DATE", time_out.getDDMMYYYY());
                                        set("END_TIME", ct_time.getFloat());
                                    } else {
                                        time_out.setCSCTime(ct_time.getFloat());
                                        set("END_DATE", time_out.getDDMMYYYY());
                                        set("END_TIME", ct_time.getFloat());
                                    }
                                    // Break rules: if the leave covers the whole break, the end
                                    // moves out by the break length; if it ends inside the break,
                                    // it moves out too unless it ends exactly at the break start;
                                    // if it starts inside the break, the start moves to the break
                                    // end and the end is counted again from there. Example: 10.00
                                    // for 4 hours with a 12.00–13.00 break ends at 15.00.
                                    if (time_in.beforeEquals(break_in) && time_out.afterEquals(break_out)) {
                                        ct_time.add(break_out.subForHour(break_in));
                                        set("END_TIME", ct_time.getFloat());
                                    } else if (time_in.before(break_in) && time_out.before(break_out)&& time_out.afterEquals(break_in)) {
                                        if (!time_out.equals(break_in)) {
                                            ct_time.add(break_out.subForHour(break_in));
                                        }
                                        set("END_TIME", ct_time.getFloat());
                                    } else if (time_out.after(break_out)&& time_in.afterEquals(break_in)
                                            && time_in.before(break_out)) {
                                        if (time_in.before(break_out)) {
                                            set("START_TIME", break_out.getCSCTime());
                                            ct_time = new CscTime(getFloat("START_TIME"));
                                            ct_time.add(hour);
                                        } else if (!time_in.equals(break_out)) {
                                            ct_time.add(break_out.subForHour(break_in));
                                        }
                                        set("END_TIME", ct_time.getFloat());
                                    }
                                    // *** end check break time ****
                                }
                            } else if (lv_format == FTPARTREQ) {
                                // Format 2 runs from clock-in to the start of the midday stop.
                                CscCalendar cs = tz.getBeginZone();
                                set("START_DATE", sh.get_c_dt_in().getDDMMYYYY());
                                set("START_TIME", sh.get_c_dt_in().getCSCTime());
                                set("END_DATE", cs.getDDMMYYYY());
                                set("END_TIME", cs.getCSCTime());
                            } else if (lv_format == NDPARTREQ) {
                                // Format 3 starts at the end of the midday stop. If that point is
                                // after this shift's clock-out, the next "T" shift is looked for
                                // in the same day, else in the day of the midday-stop end.
                                CscCalendar cs = tz.getEndZone();
                                set("START_DATE", cs.getDDMMYYYY());
                                set("START_TIME", cs.getCSCTime());
                                // check when outtime at pre day
                                if (cs.after(sh.get_c_dt_out())) {
                                    if (it_ds.hasNext()) {
                                        sh = (Shift) ds.get(it_ds.next());
                                        while (!sh.getEventGroup().equals("T")
                                                && it_ds.hasNext()) {
                                            sh = (Shift) ds.get(it_ds.next());
                                            if (sh.getEventGroup().equals("T")) {
                                                break;
                                            }
                                        }
                                    } else {
                                        ds = (DayShift) ws.get(cs.getYYYYMMDD());
                                        Iterator it_ds2 = ds.keySet().iterator();
                                        if (it_ds2.hasNext()) {
                                            sh = (Shift) ds.get(it_ds2.next());
                                            while (!sh.getEventGroup().equals("T")
                                                    && it_ds2.hasNext()) {
                                                sh = (Shift) ds.get(it_ds2.next());
                                                if (sh.getEventGroup().equals("T")) {
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                                set("END_DATE", sh.get_c_dt_out().getDDMMYYYY());
                                // If the end would equal the start, the end_time passed in is kept
                                // so the span is not zero.
                                if (cs.getCSCTime() == (sh.get_c_dt_out().getCSCTime())) {
                                    set("END_TIME", tmpEndTime);
                                } else {
                                    set("END_TIME", sh.get_c_dt_out().getCSCTime());
                                }
                            } else if (lv_format == SPREQ) {
                                // Format 4: st_period 0 starts at clock-in, else at the midday
                                // stop; en_period 0 ends at the midday stop, else at clock-out.
                                if (getInt("st_period") == 0) {
                                    set("START_TIME", sh.get_c_dt_in().getCSCTime());
                                } else {
                                    set("START_TIME", sh.getMidDayStop().getBeginZone().getCSCTime());
                                }
                                if (getInt("en_period") == 0) {
                                    set("END_TIME",sh.getMidDayStop().getBeginZone().getCSCTime());
                                } else {
                                    set("END_TIME", sh.get_c_dt_out().getCSCTime());
                                }
                            }
                        }
                    }
                }
                if (lv_format == DAYREQ) {
                    leaveAllDay = true;
                } else {
                    leaveAllDay = false;
                }
                // The slot list is built after the times above are final, because genRecord reads
                // them from the record.
                hm = genRecord(false);
                if (hm.size() == 0) {
                    MyLog.debug("!! Could not gen workshift [hm is empty]!!");
                    return "6";
                }
                int count = 1;

                String s_date = "";
                String e_date = "";
                float s_time = 0;
                // 23.59 is only the value used when no slot is read.
                float e_time = (float) 23.59;

                // day_leave counts slots of any kind, not working days.
                day_leave = hm.size();

                Iterator it = hm.keySet().iterator();
                CscCalendar dHisLeave = new CscCalendar();
                CscCalendar endLeaveYear = null;
                if (dayType.equalsIgnoreCase("10")) {
                    endLeaveYear = new CscCalendar(
                            StaticConfig.getConfigCompany(getUProfile(), "TA1004"));
                } else {
                    // TA1002 is the end of the current leave year; "A" slots dated after it add to
                    // next_ct_lv, the rest to now_ct_lv.
                    endLeaveYear = new CscCalendar(
                            StaticConfig.getConfigCompany(getUProfile(), "TA1002"));
                }
                // SBUpdate date start,time start,data end,time end
                while (it.hasNext()) {
                    Integer key = (Integer) it.next();
                    MyHashMap hmDetail = (MyHashMap) hm.get(key);

                    if (hmDetail.get("UPDTYPE").equals("A")) {
                        // A full day (hour_s) is charged when the slot's LV is more than hour_d or
                        // equals the shift hours. Example: hour_d 8 with LV 8 and HOUR_S 8 charges
                        // 8; LV 4 goes to the lvfix rules below.
                        if(hour_d > 0  && (hour_d < hmDetail.getFloat("LV") || hmDetail.getFloat("LV") == hmDetail.getFloat("HOUR_S"))) {

                            ct_lv.add(hour_s);
                            cal_ct_lv.add(hour_s);
                        } else {
                            String time0Id = hmDetail.getString("TIME0ID");
                            Object[] lvFixData = getLvFix(time0Id);

                            // LVMAINSHIFT 1 charges the slot's LV and writes the running total to
                            // leave_hour.
                            if(Integer.parseInt(String.valueOf(lvFixData[2])) == 1) { // ตั้งค่าอ้างสิทธิ์ ตามจำนวนที่ขอ

                                ct_lv.add(hmDetail.getFloat("LV"));
                                cal_ct_lv.add(hmDetail.getFloat("LV"));
                                set("leave_hour",ct_lv.getFloat());

                            } else if(Integer.parseInt(String.valueOf(lvFixData[0])) == 0) { // ไม่หักสิทธิ์ ตั้งค่าใน control tr_set_lvfix

                                ct_lv.add(hmDetail.getFloat("LV"));
                                cal_ct_lv.add(hmDetail.getFloat("LV"));

                            } else {

                                // Fixed charge: both totals are replaced, not added to, by
                                // leave_hour for hour format or by LVFIXHOUR otherwise, and
                                // leave_hour is set to that value.
                                ct_lv = new CscTime();
                                cal_ct_lv =  new CscTime();

                                if(getString("leave_format").equals("1")) { // กำหนดใน input leave เลือก format รายชม
                                    ct_lv.add(getFloat("leave_hour"));
                                    cal_ct_lv.add(getFloat("leave_hour"));
                                } else {
                                    ct_lv.add(Float.parseFloat(String.valueOf(lvFixData[1])));
                                    cal_ct_lv.add(Float.parseFloat(String.valueOf(lvFixData[1])));
                                }

                                set("leave_hour",ct_lv.getFloat());
                            }
                        }

                        // cal_ct_lv holds just this slot's charge because it is reset at the end
                        // of each pass.
                        dHisLeave.setCalendar(hmDetail.getString("DOCDATE"));
                        if (dHisLeave.afterDate(endLeaveYear)) {
                            next_ct_lv.add(cal_ct_lv);
                        } else {
                            now_ct_lv.add(cal_ct_lv);
                        }
                    }
                    // ***** start date,time of all leave date (include H, I )
                    if (count == 1) {
                        s_date = hmDetail.getString("DT_BG");
                        s_time = hmDetail.getFloat("TM_BG");
                    }
                    // just show last day leave
                    e_date = hmDetail.getString("DT_EN");
                    e_time = hmDetail.getFloat("TM_EN");
                    count++;
                    cal_ct_lv.resetTime();
                }

                // Total charged hours; d_limit and the carry-over conversions use it.
                hour_leave = ct_lv.getFloat();

                set("START_DATE", s_date);
                set("END_DATE", e_date);
                set("START_TIME", s_time);
                set("END_TIME", e_time);

                // return total leave [day#hour] for leave format 4
                if (getInt("leave_format") == SPREQ) {
                    // Format 4 replaces the total with the sum of every slot's LV.
                    ct_lv = new CscTime();
                    ct_lv.add(Double.parseDouble(calLeaveHour(hm)));
                }

                // Status 8 or 9 skips every limit check.
                if (getString("wf_status").equalsIgnoreCase("8")
                        || getString("wf_status").equalsIgnoreCase("9")) {
                    // cal the same id when edit
                } else {
                    // isUserDefineLeave is called first in every case and fills hmUserDefineLeave
                    // from leaveused; the branch itself turns on allowUsd, the ps_over_avi flag.
                    boolean allowUsd = isAllowUseLastYearLeave(mels.getEventgrpProp(getString("type_absent")));
                    if ((isUserDefineLeave() && allowUsd) || allowUsd) {
                        int carry_over = 0;
                        int countloop = 0;
                        initBudgetYearList();

                        if (!isAllowUseLastYearLeave(mels.getEventgrpProp(getString("type_absent")))) {
                            set("leave_hour", ct_lv.getFloat());
                            set("leaveused",findBudgetYear(this));
                        } else {//กรณีนับรวมสิทธิปีที่แล้ว
                            // Marks the request as a default split and rebuilds hmUserDefineLeave
                            // with the whole request on the first year of leaveused and zero on
                            // the others.
                            setDefaultRequest(true);
                            setDefaultUsedBalance();
                        }

                        // Years are visited in ascending key order so the carry-over moves forward
                        // from earlier years to later ones.
                        SortedSet<String> keys = new TreeSet<String>(hmUserDefineLeave.keySet());

                        Iterator it1 = keys.iterator();
                        CscTime cssum = new CscTime();
                        while (it1.hasNext()) {
                            countloop++;
                            String ykey = (String) it1.next();
                            String[] period = getBudgetYearPeriod(ykey);
                            String[] stUserDefine = hmUserDefineLeave.get(ykey);
                            cssum = new CscTime();

                            // Minutes that did not fit the previous year are added to this year's
                            // entry and split back into days and hour.minute with hour_d as the
                            // day size.
                            if (carry_over > 0) {
                                int userd_min = dhm.DHMToMin(getMinFromUserDefine(stUserDefine), hour_leave);
                                String[] cdhm = dhm.MinToDHM(carry_over + userd_min, hour_d).split(":");

                                stUserDefine[1] = String.valueOf(Integer.parseInt(cdhm[0]));
                                stUserDefine[2] = String.valueOf(Integer.parseInt(cdhm[1]) + "." + cdhm[2]);
                                carry_over = 0;
                            }
                            MyLog.debug("show used from page "+stUserDefine[0]+", "+stUserDefine[1]+", "+stUserDefine[2]+" with key "+ykey);
                            if (hmUserDefineLeave.containsKey(ykey)) {

                                // Requested minutes for this year: days × hour_s plus the hour
                                // part.
                                if (!stUserDefine[1].equals("")) {
                                    for (int j = 0; j < Integer.parseInt(stUserDefine[1]); j++) {
                                        cssum.add(hour_s);
                                    }
                                }
                                if (!stUserDefine[2].equals("")) {
                                    cssum.add(Float.parseFloat(stUserDefine[2]));
                                }

                                // The stats object is pointed at this year key and its period
                                // before the limit, count limit and used leave are read.
                                mels.getAbsentProp().set("yearid", ykey);
                                mels.setYearList(yearid);
                                mels.setEventGrp(getString("type_absent"));
                                mels.setStatus("CAL");
                                mels.initialEventGrp(mels);
                                mels.initialLimit();
                                mels.initialUsedByPeriod(period[0], period[1]);
                                limit = mels.getLimitLeave();
                                limit_times = mels.getLimitAmount();
                                int limit_in_min = dhm.DHMToMin(limit, hour_d);

                                int used = dhm.DHMToMin(
                                        mels.getLeaveUsedByPeriod(
                                                getString("type_absent"), this,
                                                period[0], period[1]), hour_d);
                                int show_used = used;
                                int remainMin = limit_in_min - used;
                                String rm = dhm.MinToDHM(remainMin, hour_d);
                                // The absolute remaining minutes are kept while rm keeps its sign
                                // for the message.
                                if (rm.startsWith("-")) {
                                    remainMin = remainMin * (-1);
                                }
                                // When previous-year balance applies, the limit becomes the
                                // remaining leave from getRemainLeave, floored at 0, and used is
                                // set to 0 so only that remainder is compared.
                                if (mels.isPrvYearBalance(hmUserDefineLeave)) {
                                    // must be calc userdefine again.(when add
                                    // addtional user defind)
                                    mels.setUserDefineLeave(hmUserDefineLeave);
                                    rm = mels.getRemainLeave(getString("type_absent"),
                                            false);
                                    limit_in_min = dhm.DHMToMin(rm, hour_d);
                                    if (limit_in_min < 0) {
                                        limit_in_min = 0;
                                        MyLog.error(getString("employeeid")
                                                + " limit leave of "
                                                + getString("type_absent")
                                                + " is less than zero !!");
                                    }
                                    used = 0;
                                }

                                int used_count = mels.getAmountLeaveUsedByPeriod(
                                        getString("type_absent"), this, period[0], period[1]);

                                int diff = 0;

                                // Using one more leave would pass the allowed count for this year.
                                boolean isUsedCountMoreThanLimitTimes = used_count + 1 > limit_times;

                                // Carry-over split, for every year but the last: if this year's
                                // part passes the limit, the overflow (or the whole part when the
                                // limit is already used) goes to carry_over and the part shrinks.
                                // Example with hour_d 8: limit 4800 minutes, used 4560, part 480
                                // gives 240 minutes carried on and a 4-hour part kept.
                                if(isSetDefaultRequest) {
                                    if (countloop < keys.size() && used + dhm.timeToMin(cssum.getFloat()) > limit_in_min) {
                                        if(used >= limit_in_min) {
                                            diff = dhm.timeToMin(cssum.getFloat());
                                        } else {
                                            diff = used + dhm.timeToMin(cssum.getFloat()) - limit_in_min;
                                        }
                                        carry_over = diff;
                                        cssum.sub(Float.parseFloat(fs.min2time(diff)));
                                        String d = dhm.MinToDHM(dhm.timeToMin(cssum.getFloat()), hour_d);
                                        String[] dt = d.split(":");
                                        if (Double.parseDouble(fs.min2time(diff)) >= hour_d) {
                                            stUserDefine[1] = String.valueOf(Integer.parseInt(dt[0]));
                                            stUserDefine[2] = String.valueOf(Integer.parseInt(dt[1])) + "." + dt[2];
                                        } else {
                                            stUserDefine[1] = String.valueOf(Integer.parseInt(dt[0]));
                                            stUserDefine[2] = String.valueOf(Integer.parseInt(dt[1])) + "." + dt[2];
                                        }

                                    } else if (countloop == 1 && remainMin == 0) {
                                        carry_over = dhm.timeToMin(cssum.getFloat());
                                        cssum.sub(Float.parseFloat(fs.min2time(carry_over)));
                                        String d = dhm.MinToDHM(dhm.timeToMin(cssum.getFloat()), hour_d);
                                        String[] dt = d.split(":");
                                        if (Double.parseDouble(fs.min2time(carry_over)) >= hour_d) {
                                            stUserDefine[1] = String.valueOf(Integer.parseInt(dt[0]));
                                            stUserDefine[2] = String.valueOf(Integer.parseInt(dt[1])) + "." + dt[2];
                                        } else {
                                            stUserDefine[1] = String.valueOf(Integer.parseInt(dt[0]));
                                            stUserDefine[2] = String.valueOf(Integer.parseInt(dt[1])) + "." + dt[2];
                                        }
                                    }

                                    // In a default split the first year's count limit is not
                                    // applied.
                                    if (countloop == 1 && isUsedCountMoreThanLimitTimes) {
                                        isUsedCountMoreThanLimitTimes = false;
                                    }
                                }

                                // Over the minute or count limit: on the last year the generic "7
                                // : ..." message is returned; on an earlier year a
                                // language-specific message naming that year is returned.
                                if (used + dhm.timeToMin(cssum.getFloat()) > limit_in_min || isUsedCountMoreThanLimitTimes) {
                                    int count1 = limit_times
                                            - (used_count + 1);
                                    count1 = count1 < 0 ? 0 : count1;

                                    if (countloop == keys.size()) {
                                        return getResultMessage(desc_leave, getInt("leave_day"), "0", limit, dhm.MinToDHM(show_used, hour_d), rm);
                                    }

                                    if (userPro.get("lang").equalsIgnoreCase("tha")) {
                                        String leaveAlert = "คุณไม่สามารถลา " + desc_leave + " " + dhm.MinToDHM(dhm.timeToMin(cssum.getFloat()), hour_d) + " วัน"
                                                + " ได้เนื่องจาก"
                                                + "\nสิทธิการลา คงเหลือมีเพียง " + rm + " วัน ในปี "
                                                + ykey + " (สิทธิปีก่อนสามารถใช้สูงสุด  "
                                                + (mels.isPrvYearBalance(hmUserDefineLeave) ? mels.getEventgrpProp(getString("type_absent")).getString("ps_over_max") + " วัน)"
                                                        : "")
                                                + ((mels.isPrvYearBalance(hmUserDefineLeave)) ? "" : "\n\n[***หมายเหตุ***]\nคุณมีสิทธิการลาของปี  " + ykey + " จำนวน "
                                                        + limit + " (วัน:ชม:นาที)" + "\nคุณใช้สิทธิการลาไปแล้ว " + dhm.MinToDHM(show_used, hour_d) + " (วัน:ชม:นาที)")
                                                +"";
                                        return "7 : " + leaveAlert;
                                    } else {
                                        String leaveAlert = "You can not take leave for " + dhm.MinToDHM(dhm.timeToMin(cssum.getFloat()), hour_d) + " day(s) because"
                                                + "\nyour leave privillege remain " + rm + " day(s) in "
                                                + ykey + (mels.isPrvYearBalance(hmUserDefineLeave) ? " (max carry over is " + mels.getEventgrpProp(getString("type_absent")).getString("ps_over_max") + " day)": "")
                                                + ((mels.isPrvYearBalance(hmUserDefineLeave)) ? "" : "\n\n[***Remains***]\nYour leave privillege is " + limit + " (DD:HH:MM) in " + ykey
                                                + "\nYou have took leave for " + dhm.MinToDHM(show_used, hour_d) + " day.")
                                                + "";
                                        return "7 : " + leaveAlert;
                                    }
                                }
                            }
                        } //while
                    }

                    else if (isAcrossBudgetYear(hm)) {
                        Iterator it1 = hmLeaveList.keySet().iterator();
                        CscTime cssum = new CscTime();
                        while (it1.hasNext()) {
                            String ykey = (String) it1.next();
                            HashMap hmLeave = (HashMap) hmLeaveList.get(ykey);
                            Iterator ith = hmLeave.keySet().iterator();
                            String dateKey = "";
                            String[] yearPeriod;
                            String yStart = "";
                            String yEnd = "";
                            while (ith.hasNext()) {
                                dateKey = (String) ith.next();
                                yearPeriod = ((String) hmLeave.get(dateKey))
                                        .split(":");
                                yStart = yearPeriod[0];
                                yEnd = yearPeriod[1];
                                cssum.add(hour_s);

                            }
                            mels.getAbsentProp().set("yearid", ykey);
                            mels.setEventGrp(getString("type_absent"));
                            mels.initialEventGrp(mels);
                            mels.initialLimit();
                            mels.initialUsedByPeriod(yStart, yEnd);
                            limit = mels.getLimitLeave();
                            limit_times = mels.getLimitAmount();
                            int limit_in_min = dhm.DHMToMin(limit, hour_d);
                            int used = dhm.DHMToMin(
                                    mels.getLeaveUsedByPeriod(
                                            getString("type_absent"), this, yStart,
                                            yEnd), hour_d);
                            int remainMin = limit_in_min - used;

                            String rm = dhm.MinToDHM(remainMin,hour_d);
                            if (rm.startsWith("-")) {
                                remainMin = remainMin * (-1);
                            }
                            int used_count = mels.getAmountLeaveUsedByPeriod( getString("type_absent"), this, yStart, yEnd);
                            if (used + dhm.timeToMin(cssum.getFloat()) > fs.DhmToM(limit, hour_d)  || used_count + 1 > limit_times) {
                                int count1 = limit_times - (used_count + 1);
                                count1 = count1 < 0 ? 0 : count1;
                                return getResultMessage(desc_leave, hmLeave.size(), ykey, limit, dhm.MinToDHM(used, hour_d), fs.MTODhm(remainMin));
                            }
                        }
                    } else {
                        // ---default
                        int used = 0;
                        String rm = "";
                        int remainMin = 0;
                        int used_count = 0;

                        CscCalendar dHisLeave1 = new CscCalendar(
                                getString("start_date"));
                        CscCalendar endLeaveYear1 = null;
                        if (dayType.equalsIgnoreCase("10")) {
                            endLeaveYear1 = new CscCalendar(
                                    StaticConfig.getConfigCompany(getUProfile(),
                                            "TA1004"));
                        } else {
                            endLeaveYear1 = new CscCalendar(
                                    StaticConfig.getConfigCompany(getUProfile(),
                                            "TA1002"));
                        }

                        if (dHisLeave1.afterDate(endLeaveYear1)) {
                            ManageEmpLeaveStat nex_mels = new ManageEmpLeaveStat(
                                    userPro, getString("employeeid"), this);
                            nex_mels.getAbsentProp().set("yearid",
                                    mels.next_yearid);
                            nex_mels.setEventGrp(getString("type_absent"));
                            nex_mels.initialEventGrp(nex_mels);
                            limit = nex_mels.getLimitLeave();
                            limit_times = nex_mels.getLimitAmount();
                            used = dhm.DHMToMin(nex_mels.getLeaveUsed(
                                    getString("type_absent"), this), Double
                                    .toString(hour_d));
                            rm = nex_mels.getRemainLeave(getString("type_absent"));
                            remainMin = dhm.DHMToMin(rm, Double
                                    .toString(hour_d));
                            used_count = nex_mels.getAmountLeaveUsed(
                                    getString("type_absent"), this);
                        } else {
                            limit = mels.getLimitLeave();
                            limit_times = mels.getLimitAmount();
                            used = dhm.DHMToMin(mels.getLeaveUsed(
                                    getString("type_absent"), this), Double
                                    .toString(hour_d));
                            rm = mels.getRemainLeave(getString("type_absent"));

                            if (mels
                                    .getLeavePropData(getString("type_absent"))
                                    .getString("ps_over_avi").equals("1")
                                    || mels.getLeavePropData(
                                            getString("type_absent"))
                                            .getString("daytype").equals(ANNUAL)) {
                                ManageEmpLeaveStat prv_mels = new ManageEmpLeaveStat(
                                        userPro, getString("employeeid"), this);
                                prv_mels.getAbsentProp().set("yearid",
                                        mels.prev_yearid);
                                prv_mels.setEventGrp(getString("type_absent"));
                                prv_mels.initialEventGrp(prv_mels);
                                rm = prv_mels.getRemainLeave(getString("type_absent"));
                            }

                            remainMin = dhm.DHMToMin(rm, Double
                                    .toString(hour_d));
                            used_count = mels.getAmountLeaveUsed(getString("type_absent"), this);

                        }
                        if (used + dhm.timeToMin(ct_lv.getFloat()) > fs
                                .DhmToM(limit, hour_d) || used_count + 1 > limit_times) {
                            int count1 = limit_times - (used_count + 1);
                            count1 = count1 < 0 ? 0 : count1;
                            return getResultMessage(desc_leave, day_leave, "0", limit, dhm.MinToDHM(used, hour_d), fs.MTODhm(remainMin));
                        }

                    }
                }
            } catch (Exception e) {
                MyLog.error(this, e);
            }
            // d_limit is the used string plus the charged hours, written back as day:hour:minute
            // with hour_d. Any parse failure leaves it "".
            String d_limit = "";
            try {
                int x = fs.DhmToM(this.used);
                int l = fs.Tm_To_Min(Double.parseDouble(String
                        .valueOf(hour_leave)));
                d_limit = fs.MTODhm((x + l), hour_d);
            } catch (Exception e) {
                MyLog.debug(this, e);
            }

            try {
                CscCalendar csBegin = new CscCalendar(getString("start_date"));
                csBegin.setCSCTime(getFloat("start_time"));
                CscCalendar csEnd = new CscCalendar(getString("end_date"));
                csEnd.setCSCTime(getFloat("end_time"));
                // An end earlier than the start is an overnight leave, so the end date moves
                // forward one day.
                if (csEnd.before(csBegin)) {
                    csEnd.incDate();
                    set("END_DATE", csEnd.getDDMMYYYY());
                }
            } catch (Exception e) {
                MyLog.debug(this, e);
            }
            // does not permit leave request over date
            if (chkLeaveSameDay(hm)) {
                return "1";
            }

            CscCalendar startDateReturn = new CscCalendar(getString("START_DATE"));
            CscCalendar endDateReturn = new CscCalendar(getString("END_DATE"));

            // Success string: "0", slot count and d_limit joined by "_", then "#"-separated start
            // date, end date, start time, end time, two amount fields, year usage
            // ("year:day:hour,...") and "###". Format 4 sends total days and hours from the LV
            // sum; other formats send the requested hour and the charged total.
            if (getInt("leave_format") == SPREQ) {
                String[] time = dhm.MinToDHM(fs.Tm_To_Min(Double.parseDouble(calLeaveHour(hm))),hour_d).split(":");

                String rtn = result + "_" + day_leave + "_" + d_limit + "#"
                        + startDateReturn.getDDMMYYYY() + "#" + endDateReturn.getDDMMYYYY() + "#"
                        + df.format(getDouble("START_TIME")) + "#" + df.format(getDouble("END_TIME"))
                        + "#" + Integer.parseInt(time[0]) + "#" + Float.parseFloat(time[1] + "." + time[2])
                        + "#" + getUpdateLeaveUsed(this.hmUserDefineLeave)
                        + strForHTML;
                System.out.println(">>> return cal 00: "+rtn);
                return rtn;

            } else {
                String rtn = result + "_" + day_leave + "_" + d_limit + "#"
                        + startDateReturn.getDDMMYYYY()
                        + "#" + endDateReturn.getDDMMYYYY()
                        + "#" + df.format(getDouble("START_TIME"))
                        + "#" + df.format(getDouble("END_TIME"))
                        + "#" + hour + "#" + ct_lv.getFloat()
                        + "#" + getUpdateLeaveUsed(this.hmUserDefineLeave)
                        + strForHTML;
                System.out.println(">>> return cal : "+rtn);
                return rtn;
            }
        }
        // Reached only when wf_status is 4 or 6 and the source is not daily_attendance.
        return "0";
    }

	/**
	 * Adds a zero entry ("0", "0.00") for each budget year that has none, then joins all entries
	 * in sorted key order as "year:day:hour". Example: only the current year with 2 days gives
	 * previous, current and next entries with the current one showing 2. Null yearid rows are
	 * skipped.
	 */
	private String getUpdateLeaveUsed(HashMap<String, String[]> hmUsrDefine) {
		StringBuffer sb = new StringBuffer();
		try {
			Object[] keys = hmUsrDefine.keySet().toArray();

			for (int i = 0; i < yearid.length; i++) {
				if (yearid[i][0] != null) {
					if (!hmUserDefineLeave.containsKey(yearid[i][0])) {
						String[] item = { yearid[i][0], "0", "0.00" };
						hmUserDefineLeave.put(yearid[i][0], item);
					}
				}
			}

			keys = hmUsrDefine.keySet().toArray();
			Arrays.sort(keys);

			String[] cc = { "", "", "" };
			for (Object key : keys) {
				cc = hmUserDefineLeave.get(key);
				if (sb.length() > 0)
					sb.append(",");
				sb.append(cc[0]).append(":").append(cc[1]).append(":")
						.append(cc[2]);
			}

			return sb.toString();
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return sb.toString();
	}

	/**
	 * Sum of every slot's LV, written with two decimals. Each LV must be a Double here; otherwise
	 * the exception is logged and the partial sum is returned.
	 */
	private String calLeaveHour(MyTreeMap hm) {
		DecimalFormat df = new DecimalFormat("#0.00");
		CscTime cs = new CscTime();
		try {
			Iterator it = hm.keySet().iterator();
			HashMap dat;
			Integer key;
			while (it.hasNext()) {
				key = (Integer) it.next();
				dat = (HashMap) hm.get(key);
				cs.add(((Double) dat.get("LV")).doubleValue());
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return df.format(cs.getDouble());
	}

	/**
	 * Maps the first character of a result code to localised text: "1" to "8" use the same index
	 * and "C" uses index 10; any other code gives "".
	 */
	private String getLeaveErrorResult(String error) {
		String result = "";
		if (error != null && error.length() > 0) {
			String[] THA_ERROR = {
					"",
					"มีการลาในวันนี้แล้ว",
					"อายุงานไม่ถึง",
					"\u0e04\u0e23\u0e31\u0e49\u0e07\u0e17\u0e35\u0e48\u0e25\u0e32\u0e40\u0e01\u0e34\u0e19",
					"ระบบไม่สามารถลาย้อนหลังได้ กรุณาติดต่องานบริหารงานบุคคล",
					"กรุณาใช้การลาที่เกี่ยวข้องก่อนหน้านั้นให้หมดก่อน",
					"ไม่สามารถลาได้ในวันนี้",
					"สิทธิการลาไม่พอ",
					"เพศในการลาไม่ถูกต้อง",
					"การลาล่วงหน้าต้องลาก่อน 13.00",
					"การลาประเภทนี้ ไม่สามารถลาล่วงหน้าได้" };
			String[] ENG_ERROR = { "", "Alreadly took leave for today",
					"Has no right to request",
					"Time of leave are excess the limit",
					"This system not request to be past. Please contact HR",
					"Please finish all preriquisite leave first",
					"Can't take leave for this ",
					"Insufficient remaining leave", "Sex is not match with leave type",
					"Please Request Before 13.00", "Can't take this leave in advance for this type" };
			String[] ERROR_LIST = new String[0];
			if (getUProfile().get("lang").equalsIgnoreCase("THA")) {
				ERROR_LIST = THA_ERROR;
			} else {
				ERROR_LIST = ENG_ERROR;
			}

			if (error.substring(0, 1).equals("1")) {
				result = ERROR_LIST[1];
			} else if (error.substring(0, 1).equals("2")) {
				result = ERROR_LIST[2];
			} else if (error.substring(0, 1).equals("3")) {
				result = ERROR_LIST[3];
			} else if (error.substring(0, 1).equals("4")) {
				result = ERROR_LIST[4];
			} else if (error.substring(0, 1).equals("5")) {
				result = ERROR_LIST[5];
			} else if (error.substring(0, 1).equals("6")) {
				result = ERROR_LIST[6];
			} else if (error.substring(0, 1).equals("7")) {
				result = ERROR_LIST[7];
			} else if (error.substring(0, 1).equals("8")) {
				result = ERROR_LIST[8];
			} else if (error.substring(0, 1).equals("C")) {
				result = ERROR_LIST[10];
			}
		}
		return result;
	}

	/**
	 * Day length of a time code from MTIME0.hour_d for the user's company; 8 when not found or on
	 * error.
	 */
	private double getHour_Day(String timeCode) {
		double value = 8;
		try {
			DbRecord inq1 = new InitialRecord(getUProfile()).getDbRecord("MTIME0");
			inq1.setColumn("time0id,companyid,edesc,tdesc,hour_d");
			inq1.set("time0id", timeCode);
			inq1.set("companyid", userPro.get("companyid"));
			if (inq1.search() == 1) {
				value = inq1.getDouble("hour_d");
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return value;
	}

	/**
	 * Looks for stored summary rows of other documents (this absentid and exc_absentid excluded)
	 * for the employee with dateid from start to end. The start moves back a day for night leave.
	 * Gives true when any new slot's window and any stored row's window have an intersection above
	 * 0, so windows that only touch do not count.
	 */
	private boolean chkLeaveSameDay(MyTreeMap hm) {
		boolean result = false;
		try {
			CscCalendar csc1 = new CscCalendar(getString("start_date"));
			csc1.setCSCTime(getFloat("start_time"));
			CscCalendar csc2 = new CscCalendar(getString("end_date"));
			csc2.setCSCTime(getFloat("end_time"));
			if (this.isNightShift)
				csc1.decDate();
			String filter = "employeeid='"
					+ quoteLiteral(getString("employeeid"))
					+ "' and doctype='A' and "
					+ "(dateid between '"
					+ csc1.getYYYYMMDD()
					+ "' and '"
					+ csc2.getYYYYMMDD()
					+ "') and docid<>'"
					+ quoteLiteral(getString("absentid"))
					+ "'";

			if (!this.exc_absentid.equals(""))
				filter = filter + " and docid != '" + quoteLiteral(this.exc_absentid)
						+ "'";
			MyTimeZone tzNewLv = null;
			MyTimeZone tzOldLv = null;
			DbInquiry inq = new InitialInquiry(this.userPro).getDbInquiry();
			inq.setParam(this.param);
			inq.setSchemaName(this.userPro.getSchemaName());
			inq.initMyTable("TLEAVE_SUMMARY", filter, "");
			inq.setColumn("*");
			inq.refresh();
			MyHashMap hmData;
			while (inq.next()) {
				DbRecord rec = inq.getCurrentDbRecord();
				Iterator it = hm.keySet().iterator();
				while (it.hasNext()) {
					Integer key = (Integer) it.next();
					hmData = (MyHashMap) hm.get(key);

					CscCalendar leave1 = new CscCalendar(
							rec.getString("lv_bg_date"));
					leave1.setCSCTime(rec.getFloat("lv_bg_time"));
					CscCalendar leave2 = new CscCalendar(
							rec.getString("lv_en_date"));
					leave2.setCSCTime(rec.getFloat("lv_en_time"));

					csc1 = new CscCalendar(hmData.getString("DT_BG"));
					csc1.setCSCTime(hmData.getFloat("TM_BG"));
					csc2 = new CscCalendar(hmData.getString("DT_EN"));
					csc2.setCSCTime(hmData.getFloat("TM_EN"));

					if (tzNewLv == null) {
						tzNewLv = new MyTimeZone(csc1, csc2);
					} else {
						tzNewLv.setBeginZone(csc1);
						tzNewLv.setEndZone(csc2);
					}
					if (tzOldLv == null) {
						tzOldLv = new MyTimeZone(leave1, leave2);
					} else {
						tzOldLv.setBeginZone(leave1);
						tzOldLv.setEndZone(leave2);
					}

					if (tzNewLv.getDiffIntersectZone(tzOldLv) > 0.0F) {
						result = true;
						return result;
					}
				}
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return result;
	}

	/**
	 * For formats 2 and 3, leave_hour becomes the hours between start and end date-times.
	 */
	private void setLeaveHour() {
		try {
			if ((getString("leave_format").equals("2"))
					|| (getString("leave_format").equals("3"))) {
				CscCalendar st = getCscCalendar("start_date");
				st.setCSCTime(getFloat("start_time"));
				CscCalendar en = getCscCalendar("end_date");
				en.setCSCTime(getFloat("end_time"));
				set("leave_hour", en.subForHour(st));
			}
		} catch (Exception e) {
			MyLog.error("!! Error : can't set leave hour !!", e);
		}
	}

	/**
	 * Messages are keyed "code_lang", e.g. "7_tha"; the code is the first character of
	 * calulateLeaveRemain's result.
	 */
	@Override
	protected boolean preInsertTrigger() throws Exception {
		HashMap hm_err_msg = new HashMap();

		hm_err_msg.put("0_tha", "ปกติ");
		hm_err_msg.put("1_tha", "มีการลาในวันนี้แล้ว");
		hm_err_msg.put("2_tha", "อายุงานไม่ถึง");
		hm_err_msg.put("3_tha", "จำนวนครั้งที่ลาเกินกำหนด");
		hm_err_msg.put("4_tha", "ระบบไม่สามารถลาย้อนหลังได้");
		hm_err_msg.put("5_tha", "กรุณาใช้การลาก่อนหน้านั้นให้หมดก่อน");
		hm_err_msg.put("6_tha", "ไม่สามารถลาได้ในวันนี้");
		hm_err_msg.put("7_tha", "สิทธิการลาไม่พอ");
		hm_err_msg.put("8_tha", "เพศในการลาไม่ถูกต้อง");
		hm_err_msg.put("9_tha", "การลาล่วงหน้าต้องลาก่อน 13.00");
		hm_err_msg.put("10_tha", "เวลาเริ่มต้นการลาไม่ถูกต้อง");
		hm_err_msg.put("A_tha", "ไม่มีตารางเวลาการทำงาน");
		hm_err_msg.put("B_tha", "รหัสพนักงานไม่ถูกต้อง");
		hm_err_msg.put("C_tha", "การลาประเภทนี้ ไม่สามารถลาล่วงหน้าได้");
		hm_err_msg.put("P_tha", "ลาย้อนหลังเกินกำหนด");
		hm_err_msg.put("F_tha", "ลาล่วงหน้าเกินกำหนด");
		hm_err_msg.put("I_tha", "ลาล่วงหน้าอย่างน้อย ไม่ตรงเงื่อนไข");

		hm_err_msg.put("0_eng", "Work");
		hm_err_msg.put("1_eng", "Record Status is Leave");
		hm_err_msg.put("2_eng", "Year of Service less than specified");
		hm_err_msg.put("3_eng", "Number of leave day over than specified");
		hm_err_msg.put("4_eng", "The system could not allow to take leave backward");
		hm_err_msg.put("5_eng", "Please take leave last year first");
		hm_err_msg.put("6_eng", "The system could not allow to take leave");
		hm_err_msg.put("7_eng", "Leave Availability is not enough");
		hm_err_msg.put("8_eng", "Invalid Sex");
		hm_err_msg.put("9_eng", "Leave in advance have to take before 13.00 hrs.");
		hm_err_msg.put("10_eng", "Invalid From date");
		hm_err_msg.put("A_eng", "No Daily Attendance Record");
		hm_err_msg.put("B_eng", "Invalid Employee ID");
		hm_err_msg.put("C_eng", "This Leave Type cannot be used in advance");
		hm_err_msg.put("P_eng", "Leave in previous is over limit");
		hm_err_msg.put("F_eng", "Leave in advance is over limit");
		hm_err_msg.put("I_eng", "Minimum of advance Leave is not correspond with specified");

		// The base trigger runs first; its result is returned only when every check below passes.
		boolean result = super.preInsertTrigger();

		setEmployeeDetail();
		// A leave whose wf_doc_no parameter starts with "AT" came from createWorkFlow and is
		// refused here.
		if (!isAutoGenWorkflow()) {
			// forceDeleteAbsent first cancels the document in del_absentid; it returns false only
			// for exc_mode "D", which drops this insert.
			if (forceDeleteAbsent()) {
				boolean chkOverLap = false;
				ChkTimeOverLap chkTOverLap = new ChkTimeOverLap();
				String[] absent = { "0", getString("employeeid"),
						getString("companyid"), getString("start_date"),
						getString("start_time"), getString("end_date"),
						getString("end_time") };
				chkTOverLap.setProp(absent, getUProfile());
				chkOverLap = chkTOverLap.chkTimeOverlap();
				// On an overlap, an existing document that already has summary rows blocks the
				// insert. An unfinished one is cancelled with status 8 and the insert goes on.
				if (chkOverLap) {
					if (isCompleteLeave(chkTOverLap.getExistDoc())) {
						this.param.put("error_msg",
								"Already took leave for today.");
						return false;
					}
					deleteExistLeave(chkTOverLap.getExistDoc());
				}
				// Daily-attendance entries are checked here. approve is cleared and any result not
				// starting with "0" stops the insert, leaving
				// "employeeid#fullname#start_date#message" in daily_error.
				if (getString("source").equalsIgnoreCase("daily_attendance")) {
					set("approve","");
					String msg = calulateLeaveRemain(getFloat("leave_day"), getInt("leave_format"), getFloat("leave_hour"));
					if (!msg.substring(0, 1).equals("0")) {
						String fullname = "";
						DbInquiry mem_inq = new InitialInquiry(getUProfile())
								.getDbInquiry("Memployee");
						mem_inq.setColumn("*");
						mem_inq.setFilter("upper(employeeid) = '"
								+ quoteLiteral(getString("employeeid").toUpperCase()) + "'");
						mem_inq.refresh();
						if (mem_inq.next()) {
							fullname = mem_inq.getString("fullname");
						}
						String err_msg_code = msg.substring(0, 1) + "_"
								+ getUProfile().get("lang").toLowerCase();
						getParam().put(
								"daily_error",
								getString("employeeid") + "#" + fullname + "#"
										+ getString("start_date") + "#"
										+ hm_err_msg.get(err_msg_code));
						return false;
					}
				}
				// Flags for the post trigger; sendworkflow stays "" when the parameter is missing.
				if ((this.param != null) && (this.param.containsKey("__sendmail"))
						&& (((String) this.param.get("__sendmail")).equals("1"))) {
					this.sendmail = "1";
				}
				if ((this.param != null) && (this.param.containsKey("__sendworkflow"))){
					if (((String) this.param.get("__sendworkflow")).equals("1")) {
						this.sendworkflow = "1";
					} else {
						this.sendworkflow = "0";
					}
				}
			} else {
				return false;
			}
		} else {
			MyLog.debug("!! this document is created from auto gen workflow !!");
			return false;
		}
		return result;
	}

    /**
     * Refuses the update when forceDeleteAbsent returns false. Otherwise it deletes summary rows,
     * copies org fields, reads the old dates and times for the mail, and sets the mail and
     * workflow flags.
     */
    @Override
    protected boolean preUpdateTrigger() throws Exception {
        boolean result = super.preUpdateTrigger();
        if (!forceDeleteAbsent()) {
            return false;
        }
        delDataTleaveSummary(this);  //<<--- ลบข้อมูล TLEAVESUMMARY
        setEmployeeDetail();   //<<--- ใส่ BU ให้ Record ที่จะ Save
        setOldData();
        //check การส่งเมล
        if (param != null && param.containsKey("__sendmail") && ((String) param.get("__sendmail")).equals("1")) {
            sendmail = "1";
        }
        if (param != null && param.containsKey("__sendworkflow")) {
            if (((String) param.get("__sendworkflow")).equals("1")) {
                sendworkflow = "1";
            } else {
                sendworkflow = "0";
            }
        }
        return result;
    }

    /**
     * Remembers the dates of a found row so a later edit can report the old period.
     */
    @Override
    public int search() {
        int result = super.search();
        if(result == 1){
            old_start_date = getString("start_date");
            old_end_date = getString("end_date");
        }
        return result;
    }
    
    /**
     * Mails the employee's own address when it is not empty. Company config ta1012 set to "1"
     * gives detailed Thai text with old and new periods; otherwise a short text. Status 8 or 9
     * writes the cancellation form. Formats 0 and 4 show leave_day, the others leave_hour. The
     * sender is the MAILAUTH-username value.
     */
    private void sendMail() {
        if (meventDesc == null) {
            getMeventgrp();
        }

        String isNSTDASite = "";
        try {
            isNSTDASite = StaticConfig.getConfigCompany(userPro, "ta1012");
        } catch (Exception e) {
            MyLog.error("ERROR !!! Find Config TA1012 not found : is use for calculate flex time ExampleOrg");
        }

        try {
            DbInquiry inqEmp = new InitialInquiry(userPro).getDbInquiry();
            inqEmp.setParam(param);
            inqEmp.setSchemaName(userPro.getSchemaName());
            // quotes are doubled so the value cannot break out of the SQL literal
            inqEmp.initMyTable("Memployee", "employeeid='" + String.valueOf(getString("employeeid")).replace("'", "''") + "'", "");
            inqEmp.setColumn("employeeid, runno, companyid, email");
            inqEmp.refresh();
            if (inqEmp.next()) {
                if (!inqEmp.getString("email").equals("")) {
                    String from = "";
                    String to = inqEmp.getString("email");
                    String bcc = "";
                    String subject = "Mail From HR [Leave Edit]";
                    String mail_content = "";

                    if (!getString("wf_status").equalsIgnoreCase("8") && !getString("wf_status").equalsIgnoreCase("9")) {
                        boolean isDay = false;
                        if (isNSTDASite.equals("1")) {
                            String typeLv = getString("LEAVE_FORMAT");
                            isDay = (getString("LEAVE_FORMAT").equalsIgnoreCase("0") || getString("LEAVE_FORMAT").equalsIgnoreCase("4")) ? true : false;

                            mail_content = "ตามที่ท่านได้ขอแก้ใบลา " + meventDesc.get(getString("type_absent")) + "\n";
                            mail_content += "ตั้งแต่วันที่ " + old_startdate + " เวลา " + old_start_time + " น."
                                    + "ถึง วันที่ " + old_enddate + " เวลา " + old_end_time + " น."
                                    + "\n"
                                    + "จำนวน " + ((isDay) ? getString("LEAVE_DAY") : "-") + " วัน "
                                    + ((!isDay) ? getString("LEAVE_HOUR") : "-") + " ชั่วโมง ได้รับการแก้ไขดังนี้ \n";

                            mail_content += "ใบลา " + meventDesc.get(getString("type_absent"))
                                    + "ตั้งแต่วันที่ " + getString("start_date") + " เวลา " + getString("start_time") + " น."
                                    + "ถึง วันที่ " + getString("end_date") + " เวลา " + getString("end_time") + " น."
                                    + "\n"
                                    + "จำนวน " + ((isDay) ? getString("LEAVE_DAY") : "-") + " วัน "
                                    + ((!isDay) ? getString("LEAVE_HOUR") : "-") + " ชั่วโมง สามารถตรวจสอบเอกสารได้ที่ http://hr.example/hr";
                        } else {
                            mail_content = "ใบลาของท่านได้รับการแก้ไขแล้ว จากวันที่ " + old_start_date + " ถึง " + old_end_date + " เป็นวันที่ " + getString("start_date") + " ถึง " + getString("end_date");
                        }
                    } else {
                        boolean isDay = false;

                        if (isNSTDASite.equals("1")) {
                            String typeLv = getString("LEAVE_FORMAT");
                            isDay = (getString("LEAVE_FORMAT").equalsIgnoreCase("0") || getString("LEAVE_FORMAT").equalsIgnoreCase("4")) ? true : false;

                            mail_content = "ตามที่ท่านได้ขอยกเลิกใบลา " + meventDesc.get(getString("type_absent")) + "\n"
                                    + "ตั้งแต่วันที่ " + old_start_date + " เวลา " + getString("start_time") + " น."
                                    + "ถึง วันที่" + old_end_date + " เวลา " + getString("end_time") + " น."
                                    + " จำนวน " + ((isDay) ? getString("LEAVE_DAY") : "-") + " วัน " + ((!isDay) ? getString("LEAVE_HOUR") : "-") + " ชั่วโมง "
                                    + "\n" + "การลาได้รับการยกเลิกแล้ว สามารถตรวจสอบเอกสารได้ที่ http://hr.example/hr";
                        } else {
                            mail_content = "ใบลาของท่าน"
                                    + " ตั้งแต่วันที่ " + old_start_date + " ถึงวันที่ " + old_end_date + " "
                                    + "ได้รับการยกเลิกแล้ว";
                        }
                    }

                    SendMail sm = new SendMail(from,
                            new InitialEnvironment("GLOBAL").getValue("MAILAUTH-username"),
                            to, bcc, subject, mail_content);

                    sm.send();
                }
            }
        } catch (Exception e) {
            MyLog.error(this, e);
        }

    }

    /*
     * get start, end date & time for mail detail
     */
    public MyHashMap getWorkingDateTime(String EmpCode, String startdate) {
        String start_time = "0";
        String end_date = "";
        String end_time = "";
        MyHashMap hm = new MyHashMap();
        String isCalFlexTime = "";
        MyTreeMap trEmpSwipe = new MyTreeMap();

        try {
            DbInquiry inqEmp = new InitialInquiry(getUProfile()).getDbInquiry();
            inqEmp.setSchemaName(getUProfile().getSchemaName());
            // quotes are doubled so the value cannot break out of the SQL literal
            inqEmp.initMyTable("Memployee", "employeeid='" + String.valueOf(EmpCode).replace("'", "''") + "'", "");
            inqEmp.setColumn("employeeid, time0,companyid, status, startdate, resigndate");
            inqEmp.setParam("rsc_skip", "true");
            inqEmp.refresh();
            while (inqEmp.next()) {
                Mtime0 rec = (Mtime0) new InitialRecord(getUProfile()).getDbRecord("Mtime0");
                rec.set("time0id", inqEmp.getString("time0"));
                rec.set("companyid", getUProfile().get("companyid"));

                rec.search();

                CscCalendar cs1 = new CscCalendar(startdate);

                rec.setEmpRec(inqEmp.getCurrentDbRecord().cloneRecord(false));
                rec.setEmpSwipeTime(trEmpSwipe);

                WorkingShift ws = rec.genWorkingShift(new CscCalendar(cs1.getYYYYMMDD()), new CscCalendar(cs1.getYYYYMMDD()), "true");

                if (!ws.isEmpty()) {
                    ws.setUProfile(getUProfile());
                    ws.setEmployeeid(inqEmp.getString("employeeid"));
                    ws.overlapChecking();
                    ws.createLink();

                    // only the first day and its first shift are used
                    int i = 0;
                    Iterator it = ws.keySet().iterator();
                    if (it.hasNext()) {
                        i++;
                        Object obj = it.next();
                        DayShift ds = (DayShift) ws.get(obj);
                        ds.size();
                        Iterator it_ds = ds.keySet().iterator();
                        if (it_ds.hasNext()) {
                            Shift sh = (Shift) ds.get((String) it_ds.next());
                            if (sh != null) {
                                TimeZone tz = sh.getMidDayStop();
                                tz.getBeginZone();
                                start_time = df.format(sh.get_c_dt_in().getCSCTime());
                                end_date = sh.get_c_dt_out().getDDMMYYYY();
                                end_time = df.format(sh.get_c_dt_out().getCSCTime());

                                hm.put("START_TIME", start_time);
                                hm.put("END_DATE", end_date);
                                hm.put("END_TIME", end_time);

                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            MyLog.error(this, e);
        }
        return hm;
    }

    /**
     * Moves the files named in the comma-separated __temp_file list from <temp>companyid/0 to
     * <temp>companyid/absentid. Names not in the source listing are skipped. An empty list throws
     * on the first nextToken; the error is caught and logged.
     */
    private void transferFile() {
        String absentid = getString("absentid");
        String companyid = getString("companyid");
        String source = env.getValue((String) param.get("__temp")) + companyid + "/0";
        String desctination = env.getValue((String) param.get("__temp")) + companyid + "/" + absentid;
        String file_list = param.get("__temp_file").toString();
        String fileName = "";

        File sourceFile = null;
        File desctFolder = new File(desctination);
        Downloadfile download = null;
        StringTokenizer strToken = new StringTokenizer(file_list, ",");
        try {
            download = new Downloadfile(source);
            HashMap attach_file_hm = download.listFile();
            ArrayList file_name = (ArrayList) attach_file_hm.get("file_name");
            do {
                fileName = strToken.nextToken();

                if (file_name.indexOf(fileName) > -1) {
                    sourceFile = new File(source + "/" + fileName);
                    //moveFile
                    this.moveFile(sourceFile, desctFolder);
                }

            } while (strToken.hasMoreTokens());
        } catch (Exception e) {
            MyLog.error(this, e);
        }

    }

    /**
     * Creates the target folder when missing and moves the file with File.renameTo into it under
     * the same name.
     */
    private boolean moveFile(File source, File desctFolder) {
        //วิธีนี้ใช้ File.renameTo
        boolean result = false;
        if (source.exists()) {
            if (!desctFolder.exists()) {
                desctFolder.mkdirs();
            }

            File desctFile = new File(desctFolder.getAbsolutePath() + "/" + source.getName());
            if (source.renameTo(desctFile)) {
                result = deleteFile(source);
            }
        }
        return result;
    }

    /**
     * True only when the file existed and File.delete succeeded.
     */
    private boolean deleteFile(File file) {
        boolean result = false;
        if (file.exists()) {
            return file.delete();
        }
        return result;

    }

    /**
     * Copies org and position columns from MEMPLOYEE into this record so the summary rows and
     * workflow carry them; nothing changes when the employee is not found.
     */
    private void setEmployeeDetail() {
        try {
            DbRecord rec = new InitialRecord(this.userPro).getDbRecord("MEMPLOYEE");
            rec.setColumn("employeeid, companyid, bu1, bu2, bu3, bu4, bu5, branch, job, emp_position, emp_group, bossid, salatype, workarea");
            rec.setParam("rsc_skip", "true");
            rec.set("employeeid", getString("employeeid"));

            if (rec.search() == 1) {
                set("bu1", rec.getString("bu1"));
                set("bu2", rec.getString("bu2"));
                set("bu3", rec.getString("bu3"));
                set("bu4", rec.getString("bu4"));
                set("bu5", rec.getString("bu5"));

                set("job", rec.getString("job"));
                set("emp_position", rec.getString("emp_position"));

                set("emp_group", rec.getString("emp_group"));
                set("branch", rec.getString("branch"));

                set("bossid", rec.getString("bossid"));
                set("salatype", rec.getString("salatype"));
                set("workarea", rec.getString("workarea"));
            }
        } catch (Exception e) {
            MyLog.error(this, e);
        }
    }

    /**
     * Returns [LVFIXTYPE, LVFIXHOUR, LVMAINSHIFT] of a time code. Missing or "0" type gives "0", a
     * missing hour gives "4.00", and a missing or "0" main-shift flag gives "0". When the time
     * code is not found all three stay null. On an exception the values are "0", "0.00", "0".
     */
    private Object[] getLvFix(String time0Id) {
        Object[] dataReturn = new Object[3];

        try {
            DbRecord inqMtime0 = (new InitialRecord(userPro).getDbRecord("Mtime0"));
            inqMtime0.setColumn("TIME0ID,COMPANYID,TDESC,LVFIXTYPE,LVFIXHOUR,LVMAINSHIFT");
            inqMtime0.set("time0id", time0Id);
            inqMtime0.set("companyid", userPro.get("companyid"));
            if (inqMtime0.search() == 1) {
                if ((inqMtime0.getString("LVFIXTYPE") != null) && (!inqMtime0.getString("LVFIXTYPE").equals("")) && (!inqMtime0.getString("LVFIXTYPE").equals("0"))) {
                    dataReturn[0] = inqMtime0.getString("LVFIXTYPE");
                } else {
                    dataReturn[0] = "0";
                }

                if ((inqMtime0.getString("LVFIXHOUR") != null) && (!inqMtime0.getString("LVFIXHOUR").equals(""))) {
                    dataReturn[1] = inqMtime0.getString("LVFIXHOUR");
                } else {
                    dataReturn[1] = "4.00";
                }

                if ((inqMtime0.getString("LVMAINSHIFT") != null) && (!inqMtime0.getString("LVMAINSHIFT").equals("")) && (!inqMtime0.getString("LVMAINSHIFT").equals("0"))) {
                    dataReturn[2] = inqMtime0.getString("LVMAINSHIFT");
                } else {
                    dataReturn[2] = "0";
                }
            }
        } catch (Exception ex) {
            dataReturn[0] = "0";
            dataReturn[1] = "0.00";
            dataReturn[2] = "0";
            MyLog.error("Error on Tabsent_nstda.getLvFix() at Retrieve Mtime0...", ex);
        }
        return dataReturn;
    }

    /**
     * Loads every meventgrp row into meventDesc as eventgrpid to TDESC.
     */
    private void getMeventgrp() {
        meventDesc = new Hashtable();
        try {
            DbInquiry inqEvent = new InitialInquiry(getUProfile()).getDbInquiry();
            inqEvent = (new InitialInquiry(getUProfile()).getDbInquiry());
            inqEvent.setSchemaName(getUProfile().getSchemaName());
            inqEvent.initMyTable("meventgrp", "", "");
            inqEvent.setColumn("*");
            inqEvent.refresh();
            while (inqEvent.next()) {
                meventDesc.put(inqEvent.getString("eventgrpid"), inqEvent.getString("TDESC"));
            }
        } catch (Exception ex) {
            MyLog.error("Error on Tabsent_nstda.getMeventgrp()", ex);
        }
    }

    /**
     * Reads the stored dates and times of this absentid before the update writes them, for the
     * mail text.
     */
    private void setOldData() {
        try {
            DbInquiry inqEvent = new InitialInquiry(getUProfile()).getDbInquiry();
            inqEvent = (new InitialInquiry(getUProfile()).getDbInquiry());
            inqEvent.setSchemaName(getUProfile().getSchemaName());
            // quotes are doubled so the value cannot break out of the SQL literal
            inqEvent.initMyTable("tabsent_nstda", "ABSENTID = '" + String.valueOf(getString("ABSENTID")).replace("'", "''") + "'", "");
            inqEvent.setColumn("*");
            inqEvent.refresh();
            while (inqEvent.next()) {
                old_startdate = inqEvent.getString("start_date");
                old_enddate = inqEvent.getString("end_date");

                old_start_time = Float.parseFloat(inqEvent.getString("start_time"));
                old_end_time = Float.parseFloat(inqEvent.getString("end_time"));

            }
        } catch (Exception ex) {
            MyLog.error("Error on Tabsent_nstda.setOldData()", ex);
        }
    }

    /**
     * Same as the four-argument form with no leave-type filter.
     */
    public HashMap getStatisticLeaveFromSummary(String employeeid, CscCalendar startDate, CscCalendar endDate) {
        return getStatisticLeaveFromSummary(employeeid, startDate, endDate, "");
    }

  
    /**
     * Sums m_lv per lv_type over the employee's summary rows in the date range. leaveType is a
     * "#"-separated list, e.g. "1#7" limits the rows to lv_type in ('1','7'). employeeid is
     * matched with like.
     */
    public HashMap getStatisticLeaveFromSummary(String employeeid, CscCalendar startDate, CscCalendar endDate,  String leaveType){
      HashMap hashStatisticLeave = new HashMap();
      CscTime ctime = new CscTime();
      DbInquiry inqAbsent = new InitialInquiry(getUProfile()).getDbInquiry();
      StringBuffer filter = new StringBuffer("employeeid like '"+employeeid.replace("'", "''")+"' ");
      
      filter.append(" and (dateid between '"+startDate.getYYYYMMDD() +"' and '"+endDate.getYYYYMMDD()+"' ) ");
      filter.append(" and doctype like 'A' ");
      if(!leaveType.equals(""))         
      {
          filter.append(" and lv_type in ( ");
          String[] tempLeaveType = leaveType.split("#");
          for(int i=0; i<tempLeaveType.length; i++)
          {
              filter.append((i > 0 ? "," : "")+"'"+tempLeaveType[i].replace("'", "''")+"'");
          }
          filter.append(" )");
      }
      
      try {         
          float tempHourLeave = 0;
          inqAbsent.setSchemaName(getUProfile().getSchemaName());
          
         
          inqAbsent.initMyTable("Tleave_summary", filter.toString(), "dateid");
          inqAbsent.setColumn("*");
          inqAbsent.refresh();
          
          while(inqAbsent.next())
          {
              if(hashStatisticLeave.containsKey(inqAbsent.getString("lv_type")))
              {
                  tempHourLeave = (Float) hashStatisticLeave.get(inqAbsent.getString("lv_type"));
                  hashStatisticLeave.put(inqAbsent.getString("lv_type"), (inqAbsent.getCurrentDbRecord().getFloat("m_lv")+tempHourLeave));
                  
              }
              else
              {
                  hashStatisticLeave.put(inqAbsent.getString("lv_type"), inqAbsent.getCurrentDbRecord().getFloat("m_lv"));
              }
          }
      } 
      catch (Exception ex) {
         MyLog.error("!! Error on Tabsent_nstda.getStatisticLeaveFromSummary !!"+ex);
      }
      
      return hashStatisticLeave;
    }
     
    
    /**
     * Counts shift days between the start date and today. The count runs only when mode matches
     * the side of today the start falls on; otherwise 0. For a start in the past the requested
     * days come off the front (leave_day for format 0, else 1), giving 99 when fewer days exist.
     * Example: 5 days to today with leave_day 2 gives 3.
     */
    private int findLeaveDays(int mode) {
        int days = 0;
        int _BEFORE = 0;
        int _AFTER = 1;
        int _ERROR = 99;
        Vector vDays = new Vector();
        CscCalendar stGenWorkingSF = null;
        CscCalendar enGenWorkingSF = null;
        WorkingShift wkShf = null;          
        try {         
          Memployee_ta emp = (Memployee_ta) new InitialRecord(userPro).getDbRecord("MEMPLOYEE_TA");
          emp.set("employeeid",getString("employeeid"));
          emp.setColumn("*");
          emp.search();
          String time0 = emp.getDailyTime0id(new CscCalendar(getString("start_date")));
          
          Mtime0 timeRec = (Mtime0) new InitialRecord(userPro).getDbRecord("MTIME0");          
          timeRec.set("time0id",time0);
          timeRec.setColumn("*");
          timeRec.search();
          timeRec.setEmpRec(emp);
          // set start and end date for gen WorkingShift
          CscCalendar stDate = new CscCalendar(getString("start_date"));
          CscCalendar curDate = new CscCalendar();
          int indexType;
          if(stDate.beforeDate(curDate))
          {
              indexType = _BEFORE;
              stGenWorkingSF = stDate;
              enGenWorkingSF = curDate;
              
          }
          else
          {
              indexType = _AFTER;
              stGenWorkingSF = curDate;
              enGenWorkingSF = stDate;
          }
          
          if(indexType==mode)
          {              
            wkShf = timeRec.genWorkingShift(new CscCalendar(stGenWorkingSF.getTimestamp()), new CscCalendar(enGenWorkingSF.getTimestamp()));
            wkShf.setUProfile(userPro);
            wkShf.setEmployeeid(getString("employeeid"));
            wkShf.setEmpTimeCode(time0);
             wkShf.adjust();
             Iterator IT = wkShf.keySet().iterator();            
              while (IT.hasNext()) {
                String dayKey = (String) IT.next();                
                DayShift dShift = (DayShift) wkShf.get(dayKey);
                if(!dShift.isEmpty()||dShift.size()==1)
                   vDays.add(dayKey);
              }          
              if(indexType==_BEFORE)
              {
                int daysCount=0;
                if(getString("leave_format").equals("0"))
                    daysCount = getInt("leave_day");
                else  // takes time leave take 1 day off
                    daysCount = 1;
                if(daysCount<=vDays.size())
                {
                    for(int i=0;i<daysCount;i++)
                    {
                        if(vDays.size()>0)
                            vDays.remove(0);
                    }
                    days = vDays.size();
                }
                else
                    days = _ERROR;
              }
              else
                  days = vDays.size(); 
          }
          else
              days = 0;
          
        } catch (Exception e) {
            MyLog.error("!! Error : Can't find leave days from tabsent_nstda !!", e);
        }
     return days;
    }   
    
    /**
     * Writes one tleave_summary row per "A" slot from genRecord. index counts only "A" slots, so
     * slot n gets the nth year id and usage detail. Any failure is logged and later rows are not
     * written.
     */
    private void saveTleave(DbRecord absent) {
        int error = 0;
        CheckNull chknull = new CheckNull();
        try {
            MyTreeMap hm = genRecord(false);
            int index = 0;
            Iterator it = hm.keySet().iterator();
            while (it.hasNext()) {
                Integer key = (Integer) it.next();
                MyHashMap hmDetail = (MyHashMap) hm.get(key);
                if (hmDetail.get("UPDTYPE").equals("A")) {
                    DbRecord rec = new InitialRecord(userPro).getDbRecord("Tleave_summary");
                    rec.set("DOCID", absent.getString("absentid"));
                    rec.set("DOCTYPE", "A"); // absent
                    rec.set("DATEID", (hmDetail.containsKey("ACTUAL_DATE") ? hmDetail.getString("ACTUAL_DATE") : hmDetail.getString("DT_BG")));
                    rec.set("EMPLOYEEID", absent.getString("employeeid"));
                    rec.set("TABLE_NAME", "TADJTIME0");
                    rec.set("LV_TYPE", absent.getString("type_absent"));
                    rec.set("LV_BG_DATE", hmDetail.getString("DT_BG"));
                    rec.set("LV_EN_DATE", hmDetail.getString("DT_EN"));
                    rec.set("LV_BG_TIME", hmDetail.getString("TM_BG"));
                    rec.set("LV_EN_TIME", hmDetail.getString("TM_EN"));
                    rec.set("HOUR_S", this.getHour_Day(getTimeCode(this)));
                    rec.set("BU1", absent.getString("bu1"));
                    rec.set("BU2", absent.getString("bu2"));
                    rec.set("BU3", absent.getString("bu3"));
                    rec.set("BU4", absent.getString("bu4"));
                    rec.set("BU5", absent.getString("bu5"));
                    rec.set("BRANCH", absent.getString("branch"));
                    rec.set("EMP_POSITION", absent.getString("emp_position"));
                    rec.set("EMP_GROUP", absent.getString("emp_group"));
                    rec.set("JOBCODE", absent.getString("jobcode"));
                    rec.set("COSTCENTER", absent.getString("costcenter"));
                    rec.set("SALATYPE", absent.getString("salatype"));
                    rec.set("LEAVE_FORMAT",absent.getString("leave_format"));                    
                    rec.set("APPROVE", chknull.chkNullString(absent.getString("approve"), "NULL"));
                    rec.set("M_LV", hmDetail.getString("LV"));
                    rec.set("YEARID", this.getLeaveUsedYearId(hm, index));
                    rec.set("USEDLV", this.getLeaveUsedDetail(hm, index));
                    error = rec.save();
                    index++;
                }//end if
            }//end while

        } catch (Exception e) {
            MyLog.error(this, e);
        }
    }

  /**
   * Daily time code of the employee on start_date from MEMPLOYEE_TA; "" when not found or on
   * error.
   */
  private String getTimeCode(DbRecord absent) {
    try{     
        Memployee_ta ta = (Memployee_ta)new InitialRecord(userPro).getDbRecord("MEMPLOYEE_TA");
        ta.setColumn("*");
        ta.setParam("rsc_skip", "true");
        ta.set("employeeid", absent.getString("employeeid"));
        ta.set("companyid", userPro.get("companyid"));
        if(ta.search() != 1){
            return "";
        }
        return ta.getDailyTime0id(new CscCalendar(absent.getString("start_date")));
    }catch(Exception e){
        MyLog.error(this,e);
        return "";
    }    
  }
  
  /**
   * Deletes summary rows for this employee and leave type with dateid between start_date and
   * end_date; true only when exec succeeds.
   */
  private boolean deleteExistingAbsent(){
	boolean status = false;
	try{
	    String sql = "delete from tleave_summary where employeeid = '"+getString("employeeid").replace("'", "''") +"' and dateid between '"+getString("start_date").replace("'", "''")+"' and '"+getString("end_date").replace("'", "''")+"' and lv_type = '"+getString("type_absent").replace("'", "''")+"'";
	    if(exec(sql)){
		status = true;
	    }else{
		MyLog.error("!! deleteExistingAbsent failed , query could be incorrect !!");
	    }
	}catch(Exception e){
	    MyLog.error(this,e);
	}
	return status;
  }
    
  /**
   * Sets wf_status and appends "(imp process)" to the remark in memory; nothing is saved here.
   */
  private void updateStatusAbsent(String stat){
      try{
        set("wf_status",stat);
        set("remark",getString("remark")+"(imp process)");
      }catch(Exception e){
        MyLog.error(this,e);
      }
  } 

  /**
   * Runs one SQL text in its own transaction; level 1 is JDBC read-uncommitted. Gives true only
   * after commit, and restores auto-commit before closing.
   */
  private boolean exec(String sql){
        CscConnection conn = null;
	Statement stmt = null;
	boolean status = false;
	boolean autoCommit=true;
	try {
            conn = (CscConnection) StaticProperties.myConnection.getConnection(userPro.get("dbname"));
            autoCommit=conn.getAutoCommit();
            conn.setAutoCommit(false);
            conn.setTransactionIsolation(1);
            stmt = conn.createStatement();
           
	    stmt.execute(sql);
            conn.commit();
            status = true;            
	} catch (Exception e) {
	   MyLog.error(this,e);
	} finally {
	    try {
                if (stmt!=null) {
                        stmt.close();
                }
                if (conn!=null) {
                        conn.setAutoCommit(autoCommit);
                        conn.close();
                }
            } catch (Exception e) {
		MyLog.error("!! Error : can't close statement or connection in executeQuery!!", e);
            }
	}
	return status;
  }
                
 /**
  * Cancels the document in del_absentid by saving it with status 9. Returns false only when
  * exc_mode is "D", which makes the caller drop its own insert or update. An empty id, a missing
  * document or an error give true.
  */
 private boolean forceDeleteAbsent(){
    try{
      if(del_absentid.equals(""))
        return true;
      DbRecord db = new InitialRecord(userPro).getDbRecord("Tabsent_nstda");
      db.setColumn("*");    
      db.set("absentid",del_absentid);
      db.set("companyid",userPro.get("companyid"));
      if(db.search()!=1)
        return true;
      db.set("wf_status","9");
      db.save();
      if(exc_mode.equalsIgnoreCase("D"))
        return false;
      return true;
    }catch(Exception e){
      MyLog.error(this,e);
    }
    return true;
  }
   
  /**
   * Saves an auto_assign_pos row giving the leave period to AUTO_ASS_EMPID. False when no assignee
   * is set or save returns -1 or less.
   */
  private boolean saveAutoAssignWF(){
	int stat = 2;
	try{
	    if(getString("AUTO_ASS_EMPID").equals("")) // if no auto assign return;
		return false;
	    DbRecord db = new InitialRecord(userPro).getDbRecord("auto_assign_pos");
	    db.setColumn("user_code,position_code,companyid,begin_date,end_date,auto_assign_pos_id,aaid,assign_user_code");
	    db.set("user_code",getString("employeeid"));
	    db.set("position_code",getString("emp_position"));
	    db.set("companyid",getString("companyid"));
	    db.set("begin_date",getString("start_date"));
	    db.set("end_date",getString("end_date"));
	    db.set("auto_assign_pos_id","1");
	    db.set("aaid","0");
	    db.set("assign_user_code",getString("auto_ass_empid"));	    
	    db.set("wf_status","A");
	    stat = db.save();
	    if(stat <= -1){
		MyLog.error("Can not assign work for leave doc : "+getString("absentid"));		
		return false;
	    }
	    return true;
	}catch(Exception e){
	    MyLog.error(this,e);
	}
	return false;
  }
  
  /**
   * Deletes the auto_assign_pos rows whose wf_ref_doc is this absentid when ass_empid is set;
   * false when it is empty or on error.
   */
  private boolean delAutoAssignWF(){
	try{
	    if(!getString("ass_empid").equals("")){ // if auto assign work existing
	      DbInquiry inq = new InitialInquiry(userPro).getDbInquiry("auto_assign_pos");
	      inq.setColumn("*");
	      inq.setFilter("wf_ref_doc = '"+getString("absentid").replace("'", "''")+"'");
	      while(inq.next()){
		  DbRecord db = inq.getCurrentDbRecord();
		  db.delete();
	      }
	      return true;
	    }
	    return false;
	}catch(Exception e){
	    MyLog.error(this,e);
	}
	return false;
  }

  /**
   * Queues a "TransferTimeProcess" job for this one employee from start_date to end_date, with
   * delete status true, so time data is rebuilt after the leave changes.
   */
  private void CreateQuque() throws Exception {
        GenProcessQuque gpq = null;
        CscCalendar st = new CscCalendar(getString("docdate"));
        st.decDate();
        HashMap hmCon = new HashMap();
        hmCon.put("uprofile", userPro);
        hmCon.put("employeeid", "transfer");
        hmCon.put("companyid", "100");
        hmCon.put("schemaname", userPro.getSchemaName());
        hmCon.put("lang", "THA");
        hmCon.put("appname", "TA");
        hmCon.put("startDate", getString("start_date"));
        hmCon.put("endDate", getString("end_date"));
        hmCon.put("cmdValue", "transfer");
        hmCon.put("delStatus", "true");        
        hmCon.put("employeeBetween","(employeeid between '"+getString("employeeid").replace("'", "''")+"' and '"+getString("employeeid").replace("'", "''")+"')");                
        gpq = new GenProcessQuque();
        gpq.createQuque(userPro, "Auto TransferTime", "Auto TransferTime", "TransferTimeProcess", "Tabsent_nstda", "ProcessWorkFlowTime", "9", hmCon, "EXPORT_TXT", "P", "N", "cond");
 
  }    

    /**
     * Builds three budget years from company config TA1001 (start) and TA1002 (end). An end before
     * the start moves forward a year. If start_date is outside the window, both ends take
     * start_date's calendar year. Rows 0, 1 and 2 are this window minus one, plus zero and plus
     * one year; each key is the year of its start.
     */
    private void initBudgetYearList()
    {
        try {            
            CscCalendar db_start = new CscCalendar(StaticConfig.getConfigCompany(userPro, "TA1001"));            
            CscCalendar db_end = new CscCalendar(StaticConfig.getConfigCompany(userPro, "TA1002"));
            if (db_start.afterDate(db_end)) {         
                db_end.incYear(1);
            }
            // check that the selected start date lies within the budget year
            CscCalendar employeeSelectedDate = new CscCalendar(getString("start_date"));
            if (employeeSelectedDate.afterEqualsDate(db_start) &&
                    employeeSelectedDate.beforeEqualsDate(db_end)) {
                // dont change year
            } else {
                // if wrong date changing to same year with main 
                db_start.setYear(employeeSelectedDate.getYear());
                db_end.setYear(employeeSelectedDate.getYear());

                if (db_start.afterDate(db_end)) {         
                    db_end.incYear(1);
                }

            }
            // previous budget year
            CscCalendar db0_start = new CscCalendar(db_start.getYYYYMMDD());
            CscCalendar db0_end = new CscCalendar(db_end.getYYYYMMDD());
            db0_start.decYear(1);
            db0_end.decYear(1);            
            this.yearid[0][0] = Integer.toString(db0_start.getYear());            
            this.yearid[0][1] = db0_start.getYYYYMMDD();
            this.yearid[0][2] = db0_end.getYYYYMMDD();

            // current budget year
            this.yearid[1][0] = Integer.toString(db_start.getYear());           
            this.yearid[1][1] = db_start.getYYYYMMDD();
            this.yearid[1][2] = db_end.getYYYYMMDD();

            // next budget year
            CscCalendar db1_start = new CscCalendar(db_start.getYYYYMMDD());
            CscCalendar db1_end = new CscCalendar(db_end.getYYYYMMDD());
            db1_start.incYear(1);
            db1_end.incYear(1);         
            this.yearid[2][0] = Integer.toString(db1_start.getYear());
            this.yearid[2][1] = db1_start.getYYYYMMDD();
            this.yearid[2][2] = db1_end.getYYYYMMDD();
           
        } catch (Exception e) {
            MyLog.error(this,userPro,e);
        }
    }
    
    /**
     * For each "A" slot, records its DT_BG under every budget year whose range holds it, with that
     * year's "start:end".
     */
    private void initHashMapOfBudgetYear(MyTreeMap hm) {  
        try {
            Iterator it = hm.keySet().iterator();
            while (it.hasNext()) {
                Integer key = (Integer) it.next();
                HashMap sh = (HashMap) hm.get(key);
                String dtype = (String) sh.get("UPDTYPE");
                if (dtype.equals("A")) {
                    for (int i = 0; i < this.yearid.length; i++) {
                            CscCalendar ldate = new CscCalendar((String) sh.get("DT_BG"));
                            CscCalendar yst = new CscCalendar(this.yearid[i][1]);
                            CscCalendar yen = new CscCalendar(this.yearid[i][2]);
                            if (ldate.afterEqualsDate(yst)
                                    && ldate.beforeEqualsDate(yen)) {
                                if (this.hmLeaveList.containsKey(this.yearid[i][0])) {
                                    HashMap hmSh = (HashMap) this.hmLeaveList.get(this.yearid[i][0]);
                                    hmSh.put(ldate.getYYYYMMDD(), yst.getYYYYMMDD()+":"+yen.getYYYYMMDD());
                                    this.hmLeaveList.put(this.yearid[i][0], hmSh);
                                } else {
                                     HashMap hmSh = new HashMap();
                                        hmSh.put(ldate.getYYMMDD(), yst.getYYYYMMDD()+":"+yen.getYYYYMMDD());
                                        this.hmLeaveList.put(this.yearid[i][0], hmSh);
                                }
                            }


                    }//end for              
                }//end if
            }//end while           
        } catch (Exception e) {  
            MyLog.error(this,userPro,e);          
        }
    }
    
  /**
   * Rebuilds the budget years, adds the slots, and gives true when they fall in more than one
   * year.
   */
  private boolean isAcrossBudgetYear(MyTreeMap hm){
     try{        
         this.initBudgetYearList();
         this.initHashMapOfBudgetYear(hm);
         if(this.hmLeaveList.size()>1)
             return true; 
         return false;
      }catch(Exception e){
        MyLog.error(this,userPro,e);        
        return false;       
      }
  }

      /**
       * Reads leaveused as "year:day:hour,..." and stores entries with a positive day or hour in
       * hmUserDefineLeave. An entry with an empty year takes the year of the yearid row at the
       * same position. Two-part entries need a positive day. Example: "Y:0:4.00,Y+1:1:0" stores
       * both. True when any entry was stored; a number that does not parse ends the scan.
       */
      public boolean isUserDefineLeave(){
        boolean rtn = false;
        try{            
            String[] tmp = getString("leaveused").split(",");
            for(int i=0;i<tmp.length;i++){
                String[] lvlist = tmp[i].split(":");                
                if(lvlist.length>2){
                    if((!lvlist[1].equals("") && Float.parseFloat(lvlist[1])>0) || (!lvlist[2].equals("") && Float.parseFloat(lvlist[2])>0)){
                        if(lvlist[0].equals("")){
                            lvlist[0] = this.yearid[i][0];
                        }                                                
                        this.hmUserDefineLeave.put(lvlist[0],lvlist);
                        rtn = true;
                    }
                }else if(lvlist.length>1){
                    if(!lvlist[1].equals("") && Float.parseFloat(lvlist[1])>0){
                        this.hmUserDefineLeave.put(lvlist[0],lvlist);
                        rtn = true;
                    }
                }
                
            }           
            
            return rtn;
        }catch(Exception e){
            MyLog.error(this,userPro,e);
        }
        return rtn;
      }

	
	// Expands the user defined leave entries (sorted by key) into one slot per day
	// and returns the entry list of the slot at idx as "key:0:value" items.
	private String getLvUsedByIndex(HashMap hm,int idx) {
		
		// Example with entries Y = 0 days 4h and Y+1 = 1 day 4h: slot 0 holds Y:4.0 and then gets
		// Y+1:4.0 added, slot 1 holds Y+1:1. idx 0 gives "Y:0:4.0,Y+1:0:4.0"; idx 1 gives ""
		// because a slot with one item is not returned.
		try {
		
			Object[] keys = hm.keySet().toArray();
			Arrays.sort(keys);
			String[] cc= {"","",""};
			Vector vc = new Vector();
			boolean firstloop = true;
			for (Object key : keys) {
				cc = (String[])hm.get(key);
				if (!firstloop) {
					float hr = Float.parseFloat(cc[2]);
					if (hr>0) {
						List l = (List)vc.get(vc.size()-1);
						String[] s = {cc[0],String.valueOf(hr)};
						l.add(s);
						vc.set(vc.size()-1, l);
					}
				}
					
				int day = Integer.parseInt(cc[1]);
					for(int col=1;col<=day;col++) {
							List l = new ArrayList();
							String[] s = {cc[0],String.valueOf(col)};
							l.add(s);
							vc.add(l);
					}
				if(firstloop) {
					float hr = Float.parseFloat(cc[2]);
					if (hr>0) {
						List l = new ArrayList();
						String[] s = {cc[0],String.valueOf(hr)};
						l.add(s);
						vc.add(l);
					}
				}
				firstloop = false;
			}
			if (vc.size()-1>=idx) {
				StringBuffer bf = new StringBuffer();
					List<String[]> lt = (List)vc.get(idx);
					if (lt.size()>1) {	
						for (String[] s:lt) {
							if (bf.length()>0)
								bf.append(",");
							bf.append(s[0]).append(":0:").append(s[1]);
						}
						return bf.toString();
					}
			}
			
		} catch (Exception e) {
			MyLog.error(this,e);
			
		}
		return "";
	}
	
	/**
	 * Usage text stored with slot idx. Multi-day day requests get the shared-slot text from
	 * getLvUsedByIndex. Single-day, hour and part-day requests get all three-part leaveused
	 * entries with a positive day or hour. Format 4, or a request with no user split, gives "".
	 */
	private String getLeaveUsedDetail(MyTreeMap hm,int idx) {
		StringBuffer sb = new StringBuffer();
		try {
			if (this.isUserDefineLeave()) {
				String[] tmp = this.getString("leaveused").split(",");
				
				if (getInt("leave_format")==DAYREQ && getInt("leave_day")>1) {
					return getLvUsedByIndex(hmUserDefineLeave,idx);
					
				} else if (getInt("leave_format")==DAYREQ && getInt("leave_day") == 1 ||
					getInt("leave_format")==HOURREQ || 
					getInt("leave_format")==FTPARTREQ || 
					getInt("leave_format")==NDPARTREQ) {
				
					for (String tt:tmp) {
						String[] ttt = tt.split(":");
						if (ttt.length==3 && 
								(	(!ttt[1].equals("") && Float.parseFloat(ttt[1])>0)
									|| (!ttt[2].equals("") && 
											Float.parseFloat(ttt[2])>0)
								)
							) {
						
								if (sb.length()>0)
									sb.append(",");
								sb.append(ttt[0]).append(":").append(ttt[1]).append(":").append(ttt[2]);
								
						}
					}
				}
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return sb.toString();
	}
	
	/**
	 * Year key stored with slot idx. With a user split, entries are laid out in order: an
	 * hour-only entry takes one slot, others take one slot per started day. Example:
	 * "Y:2:0,Y+1:1:0" gives Y for 0 and 1, Y+1 for 2, "0" beyond. Without a split, a request
	 * across years uses each "A" slot's own date; otherwise formats 0–3 use start_date's year and
	 * format 4 gives "0".
	 */
	public String getLeaveUsedYearId(MyTreeMap hm,int idx) {
		String rtn = "0";
		try {
			
			initBudgetYearList();
			if (this.isUserDefineLeave()) {
				String[] tmp = this.getString("leaveused").split(",");
				int uloop=0;
				for (int i=0;i<tmp.length;i++) {
					String[] lvlist = tmp[i].split(":");
					if (lvlist.length>2) {
						if ( (!lvlist[1].equals("") && Float.parseFloat(lvlist[1])>0)
								|| (!lvlist[2].equals("") && 
										Float.parseFloat(lvlist[2])>0)
							){
							
								if ( (lvlist[1].equals("") || Float.parseFloat(lvlist[1])==0) && 
										(Float.parseFloat(lvlist[2])>0) ) {
												if(uloop==idx) {
													uloop++;
													return lvlist[0];
												} else {
													uloop++;
												}
								} else {
									for (int j=0;j<Float.parseFloat(lvlist[1]);j++) {	
										if(uloop==idx) {
											uloop++;
											return lvlist[0];
										} else {
											uloop++;
										}
									}
								}
						}
					} else if (lvlist.length>1) {
						for (int j=0;j<Float.parseFloat(lvlist[1]);j++) {	
							if (uloop==idx) {
								uloop++;
								return lvlist[0];
							} else {
								uloop++;
							}
						}
						
					}
			}
			
			return rtn;
			
			} else {
				if (isAcrossBudgetYear(hm)) {
					int loop = 0;
					for (Iterator it=hm.keySet().iterator();it.hasNext();) {
						Integer key = (Integer) it.next();
						HashMap sh = (HashMap) hm.get(key);
						String dtype = (String) sh.get("UPDTYPE");
						if (dtype.equals("A")) {
							if (idx==loop ) {
								return getLeaveYearId(new CscCalendar((String) sh.get("DT_BG")));
							} else {
								loop++;
							}
						}
					}
				} else {
					if((getInt("leave_format") == DAYREQ && getInt("leave_day") >= 1) ||
							getInt("leave_format") == HOURREQ || 
							getInt("leave_format") == FTPARTREQ || 
							getInt("leave_format") == NDPARTREQ ) 
						rtn = this.getLeaveYearId(getCscCalendar("start_date") );
					return rtn;
				}
			}      
			
		} catch (Exception e) {
			MyLog.error(this,userPro, e);
		}
		return rtn;
	}
	
	/**
	 * Key of the budget year whose range holds st; falls back to the calendar year of start_date
	 * (not of st) when none does.
	 */
	private String getLeaveYearId(CscCalendar st) {
		String rtn = "";
		try {
		rtn = Integer.toString(this.getCscCalendar("start_date").getYear());
			    	for (int i=0;i<this.yearid.length;i++) {
					
					CscCalendar yst = new CscCalendar(this.yearid[i][1]);
					CscCalendar yen = new CscCalendar(this.yearid[i][2]);
					if (st.afterEqualsDate(yst) && 
						st.beforeEqualsDate(yen) )
						return this.yearid[i][0];
					
					}
		return rtn;
		} catch (Exception e) {
			MyLog.error(this,userPro, e);
		}
		return rtn;
	}
	
	/**
	 * [start, end] of the budget year with this key, or ["", ""] when no row matches.
	 */
	private String[] getBudgetYearPeriod(String key) {
		String[] rtn = {"",""};
		
		try {
			for (int i=0;i<this.yearid.length;i++) {
				if (key.equals(this.yearid[i][0])) {
					rtn[0] = this.yearid[i][1];
					rtn[1] = this.yearid[i][2];
				}
			}
			return rtn;
		} catch (Exception e) {
			MyLog.error(this,userPro, e);
		}
		return rtn;
	}
	
	/**
	 * If the first shift starts at or after the end of the requested hours (start_time +
	 * leave_hour), the leave belongs to a night shift of the day before. isNightShift is set and
	 * the shift range is rebuilt with both ends one day earlier. The rebuilt range is returned, or
	 * the original when nothing changed. The final test only logs.
	 */
	private WorkingShift checkActualLeaveDate(WorkingShift ws,Mtime0 rec,
			ManageEmpLeaveStat mels,	CscCalendar cs1,	CscCalendar cs2) {
		WorkingShift wsh = null;
		try {
			wsh = ws;
			CscCalendar lvst = null;
			CscCalendar lven = null;
			Iterator it = wsh.keySet().iterator();
			if (it.hasNext()) {
				DayShift ds = (DayShift)wsh.get((String)it.next());
				Iterator dsit = ds.keySet().iterator();
				Shift sh = (Shift)ds.get((String)dsit.next());
				lvst = this.getCscCalendar("start_date");
				lvst.setCSCTime(this.getDouble("start_time"));
				lven = new CscCalendar(lvst.getTimestamp());
				lven.incTime(this.getFloat("leave_hour"));
				if (sh.get_c_dt_in().afterEqualsDateTime(lven)) this.isNightShift = true;
			}
			if (this.isNightShift) {
				CscCalendar tcs1 = new CscCalendar(cs1.getYYYYMMDD());
				CscCalendar tcs2 = new CscCalendar(cs2.getYYYYMMDD());
				wsh = rec.genWorkingShift(tcs1.decDate(), tcs2.decDate(), "true");			
				wsh.setUProfile(this.getUProfile());
				wsh.meargeWithShiftTrans(mels.empRec,
						new CscCalendar(cs1.getTimestamp()),new CscCalendar(cs2.getTimestamp()));
				if (!wsh.isEmpty()) {
					wsh.setUProfile(this.userPro);
					wsh.setEmployeeid(mels.empRec.getString("employeeid"));
					wsh.setEmprec(mels.empRec);
					wsh.adjust();
					ManageAdjustChangeHoliday mac = new ManageAdjustChangeHoliday(this.userPro);
					wsh.adjustChangeHoliday(mac.getAdjustChangeHolidayData(wsh, mels.empRec),this.userPro);
					wsh.adjShiftByUserDefind(); 
					wsh.overlapChecking();
					wsh.createLink();
					it = wsh.keySet().iterator();
					if (it.hasNext()) {
						DayShift ds = (DayShift)wsh.get((String)it.next());
						Iterator dsit = ds.keySet().iterator();
						Shift sh = (Shift)ds.get((String)dsit.next());
						if (lvst.afterEqualsDateTime(sh.get_c_dt_in()) && 
							lvst.beforeDateTime(sh.get_c_dt_out()) &&
							lven.afterDateTime(sh.get_c_dt_in()) && 
							lven.beforeEqualsDateTime(sh.get_c_dt_out()) ) {
							MyLog.debug("!! shift found after dec date !!");
						} 
					}
				}
			}
		} catch (Exception e) {
			MyLog.error(this,userPro,e);
		}
		return wsh;
	}
	
	/**
	 * Goes through each day's first shift and stops at the first one the leave covers, or that
	 * holds the leave start or the leave end. When none matches, the last day's first shift is
	 * returned; null for an empty range.
	 */
	private Shift getShiftMatchWithLeave(WorkingShift wsh) {
		Shift sh = null;
		try {
			CscCalendar lvst = new CscCalendar(this.getString("start_date"));
			lvst.setCSCTime(this.getFloat("start_time"));
			CscCalendar lven = new CscCalendar(this.getString("end_date"));
			lven.setCSCTime(this.getFloat("end_time"));
			for (Iterator it = wsh.keySet().iterator();it.hasNext();) {
				DayShift ds = (DayShift)wsh.get((String)it.next());
				Iterator dsit = ds.keySet().iterator();
				sh = (Shift)ds.get((String)dsit.next());
				if (lvst.beforeEqualsDateTime(sh.get_c_dt_in()) && 
						lven.afterEqualsDateTime(sh.get_c_dt_out())) {
					break;
				} 
				if (lvst.afterEqualsDateTime(sh.get_c_dt_in()) &&
					lvst.beforeEqualsDateTime(sh.get_c_dt_out())) {	
					break;
				}
				if (lven.afterEqualsDateTime(sh.get_c_dt_in()) &&
				     lven.beforeEqualsDateTime(sh.get_c_dt_out())) {
					break;
				}
			}
			
		} catch (Exception e) {
			MyLog.error(this,userPro, e);
		}
		return sh;
	}

	/**
	 * First shift of the first day, or null when the range is empty.
	 */
	private Shift getFirstShift(WorkingShift wsh) {
		Shift sh = null;
		try {
			Iterator it = wsh.keySet().iterator();
			if (it.hasNext()) {
				DayShift ds = (DayShift)wsh.get((String)it.next());
				Iterator dsit = ds.keySet().iterator();
				sh = (Shift)ds.get((String)dsit.next());
			}
			
		} catch (Exception e) {
			MyLog.error(this,userPro, e);
		}
		return sh;
	}
	
	
	/**
	 * Creates a Workflow_data row numbered "AT" + start-date year + "-" + runno (this record's on
	 * insert, pRemote's on update), with screen values and initiate parameters for step 1.
	 * deleteWorkFlow rebuilds the same number, so start_date's year and runno must match between
	 * create and delete. The number is then written to wf_ref_doc.
	 */
	private void createWorkFlow(boolean isnew) {
		String WF_ID = "8001";

		try {
			DbRecord empRec = this.getEmpRecord();
			DbRecord eventRec = this.getEventGrpRecord(empRec);

			DbRecord wd = new InitialRecord(userPro).getDbRecord("Workflow_data");
			wd.set("doc_no",
					new StringBuilder("AT").append(
							String.valueOf(new CscCalendar(
									this.getString("start_date")).getYear())
							)
							.append("-")
							.append((isnew?this.getString("runno"):pRemote.getString("runno")))
							.toString());
			wd.set("screen_value", this.initScreenValue(empRec,eventRec));
			wd.set("wf_id", WF_ID);
			wd.set("companyid",this.userPro.getCompanyid());
			wd.set("wf_ver", 1);
			wd.set("initiator", getString("employeeid"));
			wd.set("position_code", empRec.getString("emp_position"));
			wd.set("remark","AUTO REQUEST GEN LEAVE BY ADMIN");
			wd.set("START_TIME",new CscCalendar().getTimeInMillis());
			wd.set("wf_ref_doc","AUTOGEN");
			HashMap param = setWFParam(WF_ID,empRec,eventRec);
			wd.setParam(param);
			
			wd.save();
			
			this.updateRefNoOnTabsent(wd.getString("doc_no"));
			
		} catch (Exception e) {
			MyLog.error(this,e);
		}

	}

	/**
	 * Puts the workflow number in the in-memory field and writes it to the stored row with a
	 * direct UPDATE by absentid.
	 */
	private void updateRefNoOnTabsent(String docno) {

		try {

			this.set("wf_ref_doc",docno);
			
			PreparedStatement stmt = null;
			CscConnection conn = null;
			 
			 try { 
				 StringBuffer sql = new StringBuffer();

				 sql.append("update tabsent_nstda set wf_ref_doc = ?")
				                .append(" where absentid = ?");

				 MyLog.debug("!! update wf_ref_doc on tabsent after create workflow !!");
				 MyLog.debug("sql :"+sql.toString());

			  	conn = (CscConnection)StaticProperties.myConnection.getConnection(
						userPro.get("dbname"));
				stmt = conn.prepareStatement(sql.toString());
				stmt.setString(1, docno);
				stmt.setString(2, this.getString("absentid"));
						 
				stmt.executeUpdate();

			 } catch ( Exception ex ) {			 
				 MyLog.error(this,ex);
			 } finally {
			 	try {
			 		if ( stmt != null ) stmt.close();			 		
			 		if ( conn != null ) conn.close();
			 		
			 	} catch ( Exception e ) {   
			 	MyLog.error("!! Error : can't close statement or connection in TransferTimeProcess.deleteDate!!",e); 
			 	}
			 }
						

		} catch (Exception e) {
			MyLog.error(this,userPro, e);
		}
	}
	
	/**
	 * Fills a "#"-separated list of "name,value" pairs. Each "$$__wf__" placeholder is replaced by
	 * the employee, event-group or record value; dates use DD-MM-YYYY, and the document date is
	 * today.
	 */
	private String initScreenValue(DbRecord empRec,DbRecord eventRec) {
		String scvString = "";
		
	try {
		StringBuffer scv = new StringBuffer();
		scv.append("__wf__genauto,true");
		scv.append("#__wf__limitleave,#__wf__chkdaterequest,#__wf__emp_every,$$__wf__emp_every");
		scv.append("#__wf__absent_tdesc,$$__wf__absent_tdesc#__wf__absent_edesc,$$__wf__absent_edesc#__wf__request_date,");
		scv.append("#__wf__request_time,#__wf__employeeid,$$__wf__employeeid#__wf__type_absent,$$__wf__type_absent");
		scv.append("#__wf__emp_request,$$__wf__emp_request#__wf__absentid,$$__wf__absentid");
		scv.append("#__wf__format_leave,$$__wf__format_leave#__wf__leave_day,$$__wf__leave_day");
		scv.append("#__wf__leave_hours,$$__wf__leave_hours#__wf__leaveused,$$__wf__leaveused");
		scv.append("#__wf__cause_absent,$$__wf__cause_absent#__wf__start_date,$$__wf__start_date");
		scv.append("#__wf__start_time,$$__wf__start_time#__wf__end_date,$$__wf__end_date");
		scv.append("#__wf__end_time,$$__wf__end_time#__wf__initiator_level,#__wf__start_doc_date,$$__wf__start_doc_date");
		scvString = scv.toString();
		
	
		scvString = scvString.replace("$$__wf__emp_every", empRec.getString("emp_every"));
		scvString = scvString.replace("$$__wf__absent_tdesc", eventRec.getString("tdesc"));
		scvString = scvString.replace("$$__wf__absent_edesc", eventRec.getString("edesc"));
		scvString = scvString.replace("$$__wf__employeeid", this.getString("employeeid"));
		scvString = scvString.replace("$$__wf__type_absent", this.getString("type_absent"));
		scvString = scvString.replace("$$__wf__emp_request", this.getString("employeeid"));
		scvString = scvString.replace("$$__wf__absentid", this.getString("absentid"));
		scvString = scvString.replace("$$__wf__format_leave", this.getString("leave_format"));
		scvString = scvString.replace("$$__wf__leave_day", this.getString("leave_day"));
		scvString = scvString.replace("$$__wf__leave_hours", this.getString("leave_hour"));
		scvString = scvString.replace("$$__wf__leaveused", this.getString("leaveused"));
		scvString = scvString.replace("$$__wf__cause_absent", this.getString("cause_absent"));
		scvString = scvString.replace("$$__wf__start_date", this.getCscCalendar("start_date").getDDMMYYYY());
		scvString = scvString.replace("$$__wf__start_time", this.getString("start_time"));
		scvString = scvString.replace("$$__wf__end_date", this.getCscCalendar("end_date").getDDMMYYYY());
		scvString = scvString.replace("$$__wf__end_time", this.getString("end_time"));
		scvString = scvString.replace("$$__wf__start_doc_date", new CscCalendar().getDDMMYYYY());

	} catch (Exception e) {
		MyLog.error(this,userPro, e);
	}
	return scvString;
}
	
	/**
	 * Employee record for the workflow; when the search fails the record is still returned, so
	 * later reads get its empty fields.
	 */
	private DbRecord getEmpRecord() {
		DbRecord db = null;
		try {
			db = new InitialRecord(userPro).getDbRecord("Memployee");
			db.setParam("rsc_skip","true");
			db.setColumn("employeeid,emp_position,job,companyid,emp_every,branch,branchid,time0");
			db.set("employeeid", this.getString("employeeid"));
			db.set("companyid", this.userPro.getCompanyid());
			if (db.search() == 1) {
				MyLog.debug(new StringBuilder("!! search emp found : ")
						.append(this.getString("employeeid"))
						.append(" in Tabsent_nstda.getEmpRecord ").toString());
			} else {
				MyLog.debug(new StringBuilder("!! search emp not found : ")
				.append(this.getString("employeeid"))
				.append(" in Tabsent_nstda.getEmpRecord ").toString());
			}
			
		} catch (Exception e) {
			MyLog.error(this,userPro, e);
		}
		return db;
			
	}
	
	/**
	 * Event-group row keyed by type_absent, company and the employee's branchid; it is returned
	 * even when not found, like getEmpRecord.
	 */
	private DbRecord getEventGrpRecord(DbRecord empdb) {
		DbRecord db = null;
		try {
			db = new InitialRecord(userPro).getDbRecord("Meventgrp1");
			db.setParam("rsc_skip","true");
			db.setColumn("eventgrpid,companyid,tdesc,edesc,branchid");
			db.set("eventgrpid", this.getString("type_absent"));
			db.set("companyid", this.userPro.getCompanyid());
			db.set("branchid", empdb.getString("branchid"));
			if (db.search() == 1) {
				MyLog.debug(new StringBuilder("!! search eventgrp found : ")
						.append(this.getString("type_absent"))
						.append(" in Tabsent_nstda.getEventGrpRecord ").toString());
			} else {
				MyLog.debug(new StringBuilder("!! search eventgrp not found : ")
				.append(this.getString("type_absent"))
				.append(" in Tabsent_nstda.getEventGrpRecord ").toString());
			}
		} catch (Exception e) {
			MyLog.error(this,userPro, e);
		}
		return db;
			
	}
	
	/**
	 * File name (last "/" part) of step 1's webpage for the workflow; "" when the step is not
	 * found.
	 */
	private String getPageFileName(String wf_id) {
		String flname = "";
		
		try {
			DbRecord dbSTDef = new InitialRecord(userPro).getDbRecord("step_definition");
			dbSTDef.setColumn("companyid,wf_id,wf_var,step_id,webpage");
			dbSTDef.set("wf_id",wf_id);
			dbSTDef.set("wf_ver",1);
			dbSTDef.set("companyid",this.userPro.getCompanyid());
			dbSTDef.set("step_id",	1);
			int rt = dbSTDef.search();
			if ( rt == 1) {
				flname = dbSTDef.getString("webpage");
				String[] tmp = flname.split("/");
				flname = tmp[tmp.length-1];
				MyLog.debug(new StringBuilder("!! search step_def found : ")
						.append(wf_id)
						.append(" in Tabsent_nstda.getPageFileName ").toString());
			} else {
				MyLog.debug(new StringBuilder("!! search step_def not found : ")
				.append(wf_id)
				.append(" in Tabsent_nstda.getPageFileName ").toString());
			}
		} catch (Exception e) {
			MyLog.error(this,userPro, e);
		}
		
		return flname;
	}

	/**
	 * Step-1 "initiate" parameters for the workflow save. The next actor is the employee, and
	 * __screen_value repeats the screen-value string.
	 */
	public HashMap setWFParam(String wf_id, DbRecord empRec, DbRecord eventRec) {
		HashMap hmWfparam = new HashMap();
		try {
			hmWfparam.put("companyid",getUProfile().getCompanyid());
			hmWfparam.put("wf_ver", "1");
			hmWfparam.put("step_id", "1");
			hmWfparam.put("step_seq_no", "1");
			hmWfparam.put("initiator", getString("employeeid"));
			hmWfparam.put("wf_command", "initiate");
			hmWfparam.put("wf_id", wf_id);
			hmWfparam.put("subject", "");
			hmWfparam.put("__screen", getPageFileName(wf_id));
			hmWfparam.put("wf_next_actor", empRec.getString("employeeid"));
			hmWfparam.put("uprofile", userPro);
			hmWfparam.put("__finflow", "0");
			hmWfparam.put("__wfapprove", "false");
			hmWfparam.put("remark", "");
			hmWfparam.put("__dateformat", "DD-MM-YYYY");
			hmWfparam.put("__help", "");
			hmWfparam.put("__notNull", "doc_no,wf_ver,companyid,wf_id");
			hmWfparam.put("__wf_status", "");
			hmWfparam.put("wf_return_actor", "IINIT");
			hmWfparam.put("priority", "0");
			hmWfparam.put("__calendar", "");
			hmWfparam.put("__confirm", "s");
			hmWfparam.put("__wf", "false");
			//add paramter for administrator
			hmWfparam.put("draft_no", "0");
			hmWfparam.put("isAdminEdit", "");
			hmWfparam.put("isAdminDelete", "");
			hmWfparam.put("step_seq_no", "0");
			hmWfparam.put("admin_cmd", "");
			hmWfparam.put("draft_cmd", "");
			hmWfparam.put("isAdminClean", "");
			hmWfparam.put("document_no", "");
			hmWfparam.put("runno", "");
			
			//parameter for send alert
			hmWfparam.put("__screen_value",  initScreenValue(empRec, eventRec));

		} catch (Exception e) {
			MyLog.error(this, e);;
		}
		return hmWfparam;
	}

	/**
	 * Delete the workflow data
	 */
	private void deleteWorkFlow() {
		StringBuffer sql = null;
		Statement stmt = null;
		CscConnection conn = null;
		try {
			sql = new StringBuffer();
			sql.append("delete from workflow_data where doc_no = '");
			sql.append("AT").append(String.valueOf(new CscCalendar(getString("start_date")).getYear())).append("-");
			sql.append(String.valueOf(pRemote.getString("runno")).replace("'", "''")).append("'");

			conn = (CscConnection)StaticProperties.myConnection.getConnection(userPro.get("dbname"));
			stmt = conn.createStatement();
			stmt.executeUpdate(sql.toString());

		} catch (Exception e) {
			MyLog.error(this,e);
		} finally {
			try {
				if (stmt != null)
					stmt.close();
				if (conn != null)
					conn.close();
			} catch (Exception e) {
				MyLog.error("!! Error : can't close statement or connection in TransferTimeProcess.deleteDate!!",e);
			}	
		}
	}

	/**
	 * Return Hour D of the actual day (or Real)
	 */
	private String getHourDOnActualDate(WorkingShift ws) {
		String hrd = "8.00";
		
		try {
			DayShift ds = null;
			Shift sh = null;
			CscCalendar lvdate = getCscCalendar("start_date");
			Iterator it = ws.keySet().iterator();
			while (it.hasNext()) {
				ds = (DayShift)ws.get((String)it.next());
				Iterator dsit = ds.keySet().iterator();
				
				while (dsit.hasNext()) {
					sh = (Shift) ds.get((String)dsit.next());
					if (sh.getShiftDate().equalsDate(lvdate)) {
						return String.valueOf(sh.getHour_s());
					}
				}
			}
			
			hrd = (String)ws.getShiftProperty().get("HOUR_D");
				
		} catch (Exception e) {
			MyLog.error(this, userPro,e);
		}
		return hrd;
	}
	
	/**
	 * Check whether the leave document is already in the leave summary
	 * @param existdoc
	 * @return
	 */
	public boolean isCompleteLeave(String existdoc) {
		try {
			DbInquiry inq = (new InitialInquiry(userPro)).getDbInquiry("Tleave_summary");
			inq.setColumn("employeeid,companyid,docid,dateid");
			inq.setFilter("employeeid = '" + String.valueOf(getString("employeeid")).replace("'", "''") + "' and docid = '"
					+ String.valueOf(existdoc).replace("'", "''") + "' and doctype = 'A'");
			inq.refresh();
			if (inq.recCount() > 0)
				return true;
			else 
				return false;

		} catch (Exception e) {
			MyLog.error(this, e);
			return false;
		}
	}

	/**
	 * Cancel an existing leave record
	 * @param leaveid
	 */
	private void deleteExistLeave(String leaveid) {
		try {
			DbRecord db = new InitialRecord(userPro).getDbRecord("Tabsent_nstda");
			db.setColumn("*");
			db.set("absentid", leaveid);
			if (db.search() == 1) {
				db.set("wf_status", "8");
				db.set("remark", "force delete unfinished leave data");
				db.set("actor_id", "sys_time");
				db.save();
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}

	}

	/**
	 * @return return true if the workflow document number in the parameters
	 * 			marks the leave data as generated by the system
	 */
	private boolean isAutoGenWorkflow() {
		try {
			if (!getParam().containsKey("wf_doc_no"))
				return false;

			String wf_doc_no = getParam("wf_doc_no");
			if (wf_doc_no == null || wf_doc_no.equals("") || !wf_doc_no.startsWith("AT"))
				return false;
			else
				return true;	
		} catch (Exception e) {
			MyLog.error(this, e);
		}

		return false;
	}

	/**
	 * Check day request is holiday or not
	 * @param ds
	 * @return
	 */
	private boolean isHolidayShift(DayShift ds) {
		try {		
			Iterator it = ds.keySet().iterator();
			String key = "";
			Shift sh = null;
			while (it.hasNext()) {
				key = (String)it.next();
				sh = (Shift) ds.get(key);
				if (sh.getEventGroup().equals("H") || sh.getEventGroup().equals("I")) {
					return true;
				}
			}			

		} catch (Exception e) {
			MyLog.error(this, userPro,e);
		}
		return false;	
	}

	/**
	 * Check event absent have a property common used leave day prior to next leave day.
	 * @param absent
	 * @return
	 */
	private boolean isAllowUseLastYearLeave(DbRecord absent) {
		try {
			if (!absent.getString("ps_over_avi").equals("1")) 
				return false;
			return true;

		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return false;
	}

	/**
	 * Find the budget year of each requested leave day from field start_date
	 * and return the usage per year as "year:day:hour,..."
	 * @param absent
	 */
	private String findBudgetYear(DbRecord absent) {
		try {
			CscCalendar cs = new CscCalendar(getString("start_date"));
			CscCalendar st = null;
			CscCalendar en = null;
			String[] c = {"", "",""}; //year, day, hour
			ArrayList<String[]> keys = new ArrayList<String[]>();
			int loop = 1;

			if (getInt("leave_format") == DAYREQ)
				loop = getInt("leave_day");

			for (int ii=0;ii<loop;ii++) {

				for (int i=0;i<yearid.length;i++) {

					st = new CscCalendar(yearid[i][1]);
					en = new CscCalendar(yearid[i][2]);
					
					if (cs.afterEqualsDate(st) && cs.beforeEqualsDate(en)) {
						c = new String[]{"","",""};
						
						if (hmUserDefineLeave.containsKey(yearid))
							c = hmUserDefineLeave.get(yearid[i][0]);
						
						c[0] = yearid[i][0];
						if (absent.getInt("leave_format") == DAYREQ) {
							c[1] = c[1] + 1 ;
							c[2] = "";
						} else {
							c[1] = "";
							c[2] = absent.getString("leave_hour");
						}
						
						hmUserDefineLeave.put(yearid[i][0], c);
						
						break;
					}
				}
				cs.incDate();
			}
			
			Object[] aKey = hmUserDefineLeave.keySet().toArray();           
			Arrays.sort(aKey);
			StringBuffer sb = new StringBuffer();
			c = new String[]{"","",""};
			
			for (Object key : aKey) {
				c = hmUserDefineLeave.get(key);
				if (sb.length() > 0)
					sb.append(",");
				
				sb.append(c[0]).append(":").append(c[1]).append(":").append(c[2]);
			}

			return sb.toString();
				
		} catch (Exception e) {
			MyLog.error(this,e);
		}

		return "";
	}

	/**
	 * Rebuilds hmUserDefineLeave from the years in leaveused with zero usage, except that the
	 * first year takes the whole request. Example: "Y:0:0,Y+1:0:0", format 0, leave_day 3 gives Y
	 * = ["Y","3","0"] and Y+1 = ["Y+1","0","0"].
	 */
	private void setDefaultUsedBalance() {
		try {

			boolean isEmptyAll = true;

			String[] tmp = getString("leaveused").split(",");
			for (int i=0;i<tmp.length;i++) {
				String[] lvlist = tmp[i].split(":");
				String[] temp = {lvlist[0], "0", "0"};

				// Get only first item from leaveused field, it format is "YYYY:DAY:HOUR,2553:1:0,2554:0:0,"
				if (i == 0) {					
					if (getInt("leave_format") == FTPARTREQ || getInt("leave_format") == NDPARTREQ || getInt("leave_format") == HOURREQ) {
						temp[2] = getString("leave_hour"); 
					}  else if (getString("leave_format").equals("0")) {
						temp[1] = String.valueOf(getInt("leave_day")); 
					}  else {
						temp[2] = getString("leave_hour"); 
					}
				}

				hmUserDefineLeave.put(lvlist[0], temp); //year, day, hour 
			}

		} catch (Exception e) {
			MyLog.error(this, userPro,e);
		}
	}

	/**
	 * Sets the flag for the carry-over split in calulateLeaveRemain.
	 */
	private void setDefaultRequest(boolean value) {
		this.isSetDefaultRequest = value;
	}
	
	/**
	 * Turns a [year, day, hour] entry into "day:hour:00", with empty parts read as 0; e.g. ["Y",
	 * "", "4.00"] gives "0:4.00:00".
	 */
	private String getMinFromUserDefine(String[] userdefined) {
		String rtn = "";

		try {
			
			String d = userdefined[1].equals("") ? "0" : userdefined[1];

			String h = userdefined[2].equals("") ? "0" : userdefined[2];
			
			rtn = d + ":" + h + ":00"; //format is d:h:m						
		} catch (Exception e) {
			MyLog.error(this,e);
		}
		return rtn;
	}
	
	/**
	 * Builds the "7 : " insufficient-leave text in Thai or English. ykey "0" leaves out the year
	 * wording; rqdays, remaining, limit and used are printed as given.
	 */
	private String getResultMessage(String desc_leave, int rqdays, String ykey, String limit, String used, String rmmin) {
		String msg = "";
		
		try {
			if (userPro.get("lang").equalsIgnoreCase("tha")) {
				String leaveAlert = "คุณไม่สามารถลา " + desc_leave + " "
					+ rqdays
					+ " วัน ได้เนื่องจาก" + "\n" + "สิทธิการลา คงเหลือมีเพียง "
					+ rmmin
					+ (!ykey.equals("0") ? (" วัน ในปี " + ykey) : " วัน ")
					+ "\n\n[***หมายเหตุ***]"
					+ (!ykey.equals("0") ? ("\nคุณมีสิทธิการลาของปี  " + ykey + " จำนวน " + limit + " (วัน:ชม:นาที)")
							: "\nคุณมีสิทธิการลา  " + limit + " วัน")
					+ "\nคุณใช้สิทธิการลาไปแล้ว " + used
					+ " (วัน:ชม:นาที)";
				msg = "7 : " + leaveAlert;
			} else {
				String leaveAlert = "You can not take leave for " + rqdays
					+ " day(s) because"
					+ (!ykey.equals("0") ? ("\n" + "your leave privillege remain " + rmmin + " day(s) in " + ykey) : 
						"\n" + "your leave privillege remain " + rmmin + " day(s)")
					+ "\n\n[***Remains***]"
					+ (!ykey.equals("0") ? ("\nYour leave privillege is " + limit + " ..(DD:HH:MM) in " + ykey) :
						"\nYour leave privillege remains to " + limit + " day.")
					+ "\nYou have took leave for " + used + " day.";
				msg = "7 : " + leaveAlert;
			}
			
		} catch (Exception e) {
			MyLog.error(this,e);
		}
		return msg;
	}
	
	/**
	 * "7 : " text saying the employee's branch field, named by its memployee field description, is
	 * empty.
	 */
	private String getAbsentTypeNotAvailableMessage() {
		String leaveAlert = "";
		try {
			DbRecord emprec = new InitialRecord(getUProfile()).getDbRecord("memployee");	
			
			if (userPro.get("lang").equalsIgnoreCase("tha")) {
				leaveAlert = "คุณไม่สามารถลา "
					+ "ได้เนื่องจาก"
					+ " \n"
					+ "ไม่มีข้อมูล '"
					+ emprec.getField("branchid").getDescription() + "'" + "\n"
					+ "*** กรุณาตรวจสอบที่หน้าข้อมูลพนักงาน ***";		

			} else {
				leaveAlert = "You can not take leave because" + "\n"
					+ "your " + emprec.getField("branchid").getDescription() + " is empty"
					+ "." + "\n"
					+ "*** Please check in working information page ***";					
			}
		} catch (Exception e) {
			MyLog.error(this,e);
		}				

		return "7 : " + leaveAlert;
	}

	
}
