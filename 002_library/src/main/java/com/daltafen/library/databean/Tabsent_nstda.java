package com.daltafen.library.databean;

import com.daltafen.library.MconfigManager;
import com.daltafen.library.database.CscConnection;
import com.daltafen.library.database.MyHashMap;
import com.daltafen.library.database.StaticProperties;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialEnvironment;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.session.RecordCmp;
import com.daltafen.library.timeattendance.AdjustResult;
import com.daltafen.library.timeattendance.DayShift;
import com.daltafen.library.timeattendance.ManageAdjustChangeHoliday;
import com.daltafen.library.timeattendance.ManageAdjustLeave;
import com.daltafen.library.timeattendance.ManageEmpLeaveStat;
import com.daltafen.library.timeattendance.Shift;
import com.daltafen.library.timeattendance.TimeZone;
import com.daltafen.library.timeattendance.WorkingShift;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.MyTreeMap;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * Leave (absence) document record. Besides its table columns it carries pseudo-fields
 * (EXC_ABSENTID, DEL_ABSENTID, EXC_MODE, YEARID) that are held in member fields and never passed
 * to the base record.
 */
public class Tabsent_nstda extends RecordCmp {
	private final int DAYREQ = 0;
	private final int HOURREQ = 1;
	private final int FTPARTREQ = 2;
	private final int NDPARTREQ = 3;
	private final int SPREQ = 4;

	private AdjustResult result = null;
	private double hour_s = 0, hour_d = 0;
	private DecimalFormat df = new DecimalFormat("0.00");
	private String used = "";
	private String old_start_date = "";
	private String old_end_date = "";
	private float old_start_time = 0;
	private float old_end_time = 0;
	private String old_startdate = "";
	private String old_enddate = "";
	private String sendmail = "";
	private String sendworkflow = "";
	private boolean leaveAllDay = false;
	private InitialEnvironment env = new InitialEnvironment("GLOBAL");
	private Hashtable meventDesc = null;
	public String exc_absentid = "";
	public String del_absentid = "";
	public String exc_mode = "";
	public String yearid[][] = new String[3][3];
	public String leaveyearid = "";
	public HashMap hmLeaveList = new HashMap();
	public HashMap<String, String[]> hmUserDefineLeave = new HashMap<String, String[]>();
	public String ANNUAL = "7";
	private boolean isNightShift = false;
	private boolean isSetDefaultRequest = false;

	public Tabsent_nstda() {
		super("Tabsent_nstda", "Tabsent_nstda Table");
	}

	/**
	 * YEARID is answered from leaveyearid, so it reads back only what set() stored, never a column
	 * value.
	 */
	public String getString(String fieldName){
		if(fieldName.equalsIgnoreCase("YEARID")){
			return leaveyearid;
		}else{
			return super.getString(fieldName);
		}

	}
    /**
     * The pseudo-fields always return true and bypass super.set, so base-record validation never
     * sees them.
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
	 * Workflow status 1, 4 or 6 writes leave summary rows, and 8 or 9 removes them. wf_docno is
	 * put into param only after the workflow and mail steps have run.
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

		// A workflow is created only when sendworkflow is "1", or when status is 6 and the TAGWF
		// setting is "Y".
		if (getString("wf_status").equals("6") || this.sendworkflow.equals("1")) {
			String genstatus = MconfigManager.getValue(getUProfile(), "TAGWF");
			if (this.sendworkflow.equals("1") || genstatus.equals("Y")) {
				createWorkFlow(true);
			}
		}
		if (this.sendmail.equals("1")) {
			sendMail();
		}
		param.put("wf_docno", getString("absentid"));
		// The file is transferred only when both temp keys exist and __temp_file is not empty.
		if (param.containsKey("__temp") && param.containsKey("__temp_file")
				&& !param.get("__temp_file").equals("")) {
			transferFile();
		}
	}

	/**
	 * Old summary rows are always cleared first so that saveTleave rebuilds them from the updated
	 * document. For status 8 or 9 they stay cleared.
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
				// The existing workflow is removed before a new one is created, so an update never
				// leaves two workflows for one document.
				deleteWorkFlow();
				createWorkFlow(false);
			}
		}

		if (this.sendmail.equals("1")) {
			sendMail();
		}
	}
	
	/**
	 * Summary rows and the workflow are removed before the row itself goes. The base trigger's
	 * result is returned even if those removals fail.
	 */
	protected boolean preDeleteTrigger() throws Exception {
		boolean result = super.preDeleteTrigger();
		delDataTleaveSummary(this);
		deleteWorkFlow();
		return result;
	}
	
	protected void postDeleteTrigger() throws Exception {
		super.postDeleteTrigger();
	}
	
	/**
	 * Deletes the 'A' type tleave_summary rows for this absentid on a separate pooled connection
	 * and commits there, independent of the record's own transaction. Errors are logged and
	 * swallowed.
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
					// The pooled connection gets its original auto-commit mode back before it is
					// closed.
					conn.setAutoCommit(autoCommit);
					conn.close();
				}
			} catch (Exception e) {
				MyLog.error("!! Error : can't close statement or connection in Tabsent_nstda.deleteDataTleave!!", e);
			}
		}
	}

	public MyTreeMap getDWRData() {
		return genRecord(false);
	}

	/**
	 * Returns "" if the leave statistics lookup throws.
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
	 * Builds the document's time span. An end_time of 0 on the start date means midnight at the
	 * end of that day. For example, start 8.00 and end 0 on the same date give a span that ends at
	 * 0.00 on the next day.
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
	 * Builds the summary rows for this document as a map keyed 1, 2, 3 and so on. The map is empty
	 * when the employee, the time code or the working shift cannot be found.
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
			if (dbEMP.search() == 1) {
				Mtime0 rec = (Mtime0) new InitialRecord(userPro).getDbRecord("Mtime0");
				rec.setColumn("*");
				rec.set("time0id", dbEMP.getString("time0"));
				rec.set("companyid", userPro.get("companyid"));
				if (rec.search() == 1) {
					// The range is widened by one day on each side so that shifts crossing
					// midnight at either edge are generated too.
					CscCalendar cs1 = new CscCalendar(getString("start_date"));
					cs1.decDate();
					CscCalendar cs2 = new CscCalendar(getString("end_date"));
					cs2.incDate();
					rec.setEmpRec(dbEMP);
					rec.setEmpSwipeTime(trEmpSwipe);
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
						ws.adjustChangeHoliday(mac.getAdjustChangeHolidayData(ws, this), userPro);
						ws.adjShiftByUserDefind();
						ws.createLink();
						// Program Adjust Default Holiday and Shift by WorkingShift

						ManageAdjustLeave mal = new ManageAdjustLeave(userPro);
						String malFilter = "";
						// A saved document ("0" or "" means unsaved) leaves itself out, so its own
						// earlier rows do not count against the recalculation. Only leave whose
						// approve is not 'W' is applied.
						if (!getString("absentid").equals("0") && !getString("absentid").equals("")) {
							malFilter = " and absentid != '" + quoteLiteral(getString("absentid")) + "'";
						}
						ws.adjustDocument(mal.getAdjustLeaveData(ws, this, rec, "approve != 'W'" + malFilter), userPro);
						// Stop shifts are kept only for day type "3".
						if (!getDayType.equals("3")) {
							ws.removeStopShift();
						}
						ws.overlapChecking();
						ws.createLink();

						try {
							// start adjust timeZone (real)(not save temp table)
							CscCalendar c = new CscCalendar(getString("start_date")); 
							// All-day leave on a single date takes the span of the first shift of
							// the start date instead of the document times.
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

							if (vAdjust.size() == 0) {
								MyLog.error("!!! Process AdjustTime terminated here coz no data in vAdjust from genSubShiftTrans[" + getDocTimeZone() + "]");
							}

							// leave_day is split at the dot, so "2.5" gives 2 as the whole-day
							// part.
							String[] strLeaveDay = getString("leave_day").split("\\.");
							int dayLeave_D = Integer.valueOf(strLeaveDay[0]).intValue();
							int dayLeave_DType = 0;
							int dayLeave_AType = 0;

							while (it.hasNext()) {
								result = (AdjustResult)it.next();

								// Results whose event group starts with "O" are skipped. An empty
								// event group throws, and the catch below ends the loop with the
								// rows collected so far.
								if (!result.getEventGroup().substring(0, 1).equalsIgnoreCase("O")) {
									MyLog.debug("[NOT SAVE or ADJUST] THIS process is invoked by press calculate button from JSP");
									if (result.getType().equalsIgnoreCase("A")) {
										// Day format: stop once the requested number of leave days is reached
										if (getString("LEAVE_FORMAT").equals("0") && count >= getFloat("LEAVE_DAY") && dateChk != null && dateOut != null && result.getAdjDate().afterEquals(dateChk)) {
											set("end_time", dateOut.getCSCTime());
											return hm;
										}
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

										// Format 0 takes hours per actual date, and formats 2 and
										// 3 may use fixed leave hours. Any other format computes
										// hours from the result's own times.
										if (getString("LEAVE_FORMAT").equals("0")) {
											hmData.put("LV", getHourDOnActualDate(ws));
										} else if (getString("LEAVE_FORMAT").equals("2") || getString("LEAVE_FORMAT").equals("3")) {
											if (result.getType().equals("D")) {
												hmData.put("LV", getHourDAdjust(result.getTimeCode(), result.get_DT_BG().getYYYYMMDD(), result.get_DT_EN().getYYYYMMDD(), result.get_DT_BG().getCSCTime(), result.get_DT_EN().getCSCTime()));
											} else {
												String time0Id = result.getTime0();
												// As used here, element 2 equal to 1 means recompute
												// from the employee's main time code. Element 0
												// equal to 0 means compute from the result times;
												// otherwise element 1 holds fixed hours.
												Object[] lvFixData = getLvFix(time0Id);
												if (Integer.parseInt(String.valueOf(lvFixData[2])) == 1) {
													String mainTime0Id = dbEMP.getString("time0");
													float time1 = result.get_DT_BG().getCSCTime();
													float time2 = result.get_DT_EN().getCSCTime();
													CscCalendar cs = new CscCalendar(result.get_DT_BG().getYYYYMMDD());
													// The main time code is matched on the weekday of
													// the result's start date.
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
														// Every matching row overwrites LV, so the last row
														// wins. Fixed hours apply when lvfixtype is "1";
														// otherwise format 2 uses timein1/timeout1 and
														// format 3 uses timein2/timeout2.
														if (inqTime1.getString("Mtime0", "lvfixtype").equals("1")) {
															hmData.put("LV", Float.valueOf(inqTime1.getString("Mtime0", "lvfixhour")));
															continue;
														} else {
															if (getInt("leave_format") == 2) {
																time1 = recCurrentDbRecord.getFloat("timein1");
																time2 = recCurrentDbRecord.getFloat("timeout1");
															} else if (getInt("leave_format") == 3) {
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
										hmData.put("STATUS", getString("status"));
										hmData.put("PRIORITY", "1");
										// HOUR_S is filled from the shift's HOUR_D property.
										hmData.put("HOUR_S", ws.getShiftProperty().get("HOUR_D"));
										hmData.put("WF_STATUS", getString("wf_status"));
										hmData.put("ACTUAL_DATE", result.getActualDate());
										hm.put(i++, hmData);

										// count and the last date and end time feed the day-format
										// stop check above.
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
	 * Doubles single quotes so the value can sit inside a quoted SQL literal. null becomes "".
	 */
	private static String quoteLiteral(String value) {
		return value == null ? "" : value.replace("'", "''");
	}

	/**
	 * Returns the last shift of the given day, or null when the day is missing (the error is
	 * logged).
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

	
}
