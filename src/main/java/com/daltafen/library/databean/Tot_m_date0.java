/*
 * Handles an overtime request header: it fills the employee's organisation fields before insert
 * and update, and turns each Tot_m_date1 line into TadjTime0 time-adjustment rows. genRecord loads
 * the child lines and builds the employee's shift calendar around each line's dates through Mtime0
 * and WorkingShift. It then asks the adjusted shifts for add-shift transactions and either saves
 * one TadjTime0 record per transaction or returns them as maps, which is what getDWRData exposes.
 * A request whose end falls on a later day and reaches that day's T or H shift gets a per-day
 * breakdown from getOTContinue, stored in ADJUSTTEMP. Preview rows are also kept in hmResult,
 * which resetTime0ID rewrites with each row's daily time code.
 */
package com.daltafen.library.databean;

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
import com.daltafen.library.timeattendance.WorkingShift;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;

import java.util.Iterator;
import java.util.Vector;

public class Tot_m_date0 extends RecordCmp{

	private DbTable dbChild = null;
	/**
	 * Preview rows from genRecord(false), keyed "1", "2", … per call; entries from an earlier call
	 * stay under any key a later call does not reach.
	 */
	private MyHashMap hmResult = new MyHashMap();
	
	private DbInquiry inqEmp = null;
	/**
	 * Created on first use by chkTot_m_date1Inq and chkTot_m_date1Db, then reused.
	 */
	private DbInquiry inqTot_m_date1 = null;
	private DbTable  dbTot_m_date1 = null;
	
	boolean isDuplicateRequstOT = false;
	
	public Tot_m_date0(){
		super("Tot_m_date0", "Tot_m_date0 Table");
	}
	
	/**
	 * Builds the Tot_m_date1 inquiry once, with this record's param and schema; a failure is only
	 * logged at debug level and leaves the field null.
	 */
	private void chkTot_m_date1Inq() {
		try {
			if (inqTot_m_date1 == null) {
				inqTot_m_date1 = new InitialInquiry(userPro).getDbInquiry();
				inqTot_m_date1.setParam(param);
				inqTot_m_date1.setSchemaName(userPro.getSchemaName());
				inqTot_m_date1.initMyTable("Tot_m_date1", "", "");
			}
		} catch (Exception e) {
			MyLog.debug(this, e);
		}
	}
	
	/**
	 * Creates the Tot_m_date1 table selecting all columns once; on failure the field stays null
	 * and the error is only logged.
	 */
	private void chkTot_m_date1Db() {
		try {
			if (dbTot_m_date1 == null) {
				dbTot_m_date1 = new InitialTable(userPro).getDbTable("Tot_m_date1");
				dbTot_m_date1.setColumn("*");
			}
		} catch (Exception e) {
			MyLog.debug(this, e);
		}
	}
	
	/**
	 * Copies business units, job, group, position, branch, boss, salary type and work area from
	 * MEMPLOYEE into this record, matched on employeeid and the session's companyid.
	 */
	private void setEmployeeDetail() {
		try {
			DbRecord rec = new InitialRecord(userPro).getDbRecord("MEMPLOYEE");
			rec.setColumn("*");
			rec.setParam("rsc_skip", "true");
			rec.set("employeeid", getString("employeeid"));
			rec.set("companyid", userPro.get("companyid"));
			// Fields are copied only when exactly one employee matches; zero or several matches
			// leave this record's values as they were.
			if (rec.search() == 1) {
				set("bu1", rec.getString("bu1"));
				set("bu2", rec.getString("bu2"));
				set("bu3", rec.getString("bu3"));
				set("bu4", rec.getString("bu4"));
				set("bu5", rec.getString("bu5"));
				set("job", rec.getString("job"));
				set("emp_group", rec.getString("emp_group"));
				set("emp_position", rec.getString("emp_position"));
				set("branch", rec.getString("branch"));
				set("bossid", rec.getString("bossid"));
				set("salatype", rec.getString("salatype"));
				set("workarea", rec.getString("workarea"));
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
	}
	
	@Override
	protected boolean preInsertTrigger() throws Exception {
		// The base trigger's result alone decides whether the insert goes on; setEmployeeDetail
		// catches and logs its own errors, so a failed lookup never blocks the save.
		boolean result = super.preInsertTrigger();
		setEmployeeDetail();
		
		return result;
	}
	
	@Override
	protected boolean preUpdateTrigger() throws Exception {
		boolean result = super.preUpdateTrigger();
		setEmployeeDetail();
		
		return result;
	}
	
	/**
	 * Replaces TIME0ID in every cached preview row with the code Memployee_ta gives for that
	 * employee on the row's DT_BG date.
	 */
	private void resetTime0ID() {
		try {
			if (!hmResult.isEmpty()) {
				String key = "";
				for (Iterator it = hmResult.keySet().iterator(); it.hasNext();) {
					key = (String) it.next();
					MyHashMap hm = (MyHashMap) hmResult.get(key);
					Memployee_ta mt = (Memployee_ta) new InitialRecord(userPro).getDbRecord("Memployee_ta");
					mt.set("employeeid", hm.getString("EMPLOYEEID"));
					mt.setColumn("*");
					
					String time0 = "";
					// When the employee does not match exactly one Memployee_ta row, TIME0ID is
					// set to an empty string.
					if (mt.search() == 1) {
						time0 = mt.getDailyTime0id(new CscCalendar(hm.getString("DT_BG")));
					}
					
					hm.put("TIME0ID", time0);
					hmResult.put(key, hm);
				}
			}
		} catch (Exception e) {
			// An exception stops the loop, so rows after the failing one keep their earlier
			// TIME0ID.
			MyLog.error("!! Error : can't reset time0id in Tot_m_date0.chkTime0ID !!");
		}
	}
	
	@Override
	protected void postInsertTrigger() throws Exception {
		super.postInsertTrigger();
	}
	
	@Override
	protected void postUpdateTrigger() throws Exception {
		super.postUpdateTrigger();
	}
	
	@Override
	protected void postDeleteTrigger() throws Exception {
		super.postDeleteTrigger();
	}
	
	/**
	 * Runs genRecord in preview mode: nothing is saved, and the returned map holds one field map
	 * per adjustment under keys "1", "2", ….
	 */
	public MyHashMap getDWRData() {
		return genRecord(false);
	}
	
	// Builds the TadjTime0 adjustments for every Tot_m_date1 line; saves them when isSave is set,
	// otherwise returns them keyed by a running number.
	private MyHashMap genRecord(boolean isSave) {
		// hm is the value returned in preview mode; count numbers its entries and runs across all
		// child lines.
		MyHashMap hm = new MyHashMap();
		int count = 1;
		
		try {
			WorkingShift wsNormal = null;
			DbRecord rec = new InitialRecord(userPro).getDbRecord("TadjTime0");
			rec.setColumn("*");
			
			DbTable dt;
			
			// Uses the loaded Tot_m_date1 child if present; otherwise attaches the table and
			// refreshes it so the lines are read for this header.
			if (getChild("Tot_m_date1") != null) {
				dt = (DbTable) getChild("Tot_m_date1");
			} else {
				chkTot_m_date1Db();
				putChild(dbTot_m_date1);
				this.refreshChild("Tot_m_date1");
				dt = (DbTable) getChild("Tot_m_date1");
			}
			
			// Rewinds the child cursor so every line is visited even if it was moved before.
			dt.first();
			boolean chkTime = false;
			Mtime0 recTime = null;
			DbRecord empRec  = new InitialRecord(userPro).getDbRecord("MEMPLOYEE");
			empRec.setColumn("*");
			empRec.setParam("rsc_skip","true");
			empRec.set("employeeid", getString("employeeid"));
			empRec.set("companyid", userPro.get("companyid"));
			// The shift pattern (Mtime0) is loaded only when exactly one employee matches;
			// otherwise chkTime stays false, every line is skipped and the result is empty.
			if (empRec.search() == 1) {
				recTime = (Mtime0) new InitialRecord(userPro).getDbRecord("Mtime0");
				recTime.set("time0id", empRec.getString("time0"));
				recTime.set("companyid", userPro.get("companyid"));
				recTime.search();
				chkTime = true;
			}
			
			while (!dt.eof()) {
				MyHashMap hmShiftTemp = new MyHashMap();
				Tot_m_date1 db = (Tot_m_date1) dt.getCurrentRecordManager();
				if (chkTime) {
					// The calendar spans three days either side of the line, so a line from day D
					// to D+1 builds shifts for D-3 through D+4, covering shifts that cross
					// midnight.
					CscCalendar cs1 = new CscCalendar(db.getString("start_date"));
					cs1.decDate(3);
					CscCalendar cs2 = new CscCalendar(db.getString("end_date"));
					cs2.incDate(3);
					
					recTime.setEmpRec(empRec.cloneRecord(false));
					// The "true" calendar gives the normal planned shifts; hmShiftTemp maps each
					// shift date to its time code, a later shift on the same date overwriting an
					// earlier one.
					wsNormal = recTime.genWorkingShift(new CscCalendar(cs1.getYYYYMMDD()), new CscCalendar(cs2.getYYYYMMDD()), "true");
					if (wsNormal != null && !wsNormal.isEmpty()) {
						for (Iterator it = wsNormal.keySet().iterator(); it.hasNext();) {
							String key = (String) it.next();
							DayShift dsNormal = (DayShift) wsNormal.get(key);
							
							for (Iterator it2 = dsNormal.keySet().iterator(); it2.hasNext();) {
								String key2 = (String) it2.next();
								Shift sh = (Shift) dsNormal.get(key2);
								hmShiftTemp.put(sh.getShiftDate().getYYYYMMDD(),sh.getTimeCode());
							}
						}
					}
					
					if (wsNormal != null) {
						wsNormal.setUProfile(userPro);
						wsNormal.setEmployeeid(empRec.getString("employeeid"));
						wsNormal.adjust();
						MyLog.debug(this," ====== WorkingShitf Normal ====== ");
						MyLog.debug(this,getUProfile(),wsNormal.toString());
					}
					
					// A second calendar without the flag is adjusted, overlap-checked, linked and
					// cleared of stop shifts before transactions are taken from it.
					WorkingShift ws = recTime.genWorkingShift(new CscCalendar(cs1.getYYYYMMDD()), new CscCalendar(cs2.getYYYYMMDD()));
					if (!ws.isEmpty()) {
						ws.setUProfile(userPro);
						ws.setEmployeeid(empRec.getString("employeeid"));
						ws.adjust();
						ws.overlapChecking();
						ws.createLink();
						ws.removeStopShift();
						
						Vector vAdjust = new Vector();
						// When the check reports a mismatch, vAdjust stays empty and this line
						// yields no adjustment rows.
						if (ws.chkAddShiftTrans(db.getDocTimeZone())) {
							MyLog.debug(this,"TIME NOT MATCH IN SHIFT !!!");
							
						} else {
							vAdjust = ws.genAddShiftTrans(db.getDocTimeZone());
							
						}
						
						MyLog.debug(this, "\n\n<<<<<<<<<<<< Display Data To Save >>>>>>>>>>>>>");
						Iterator it = vAdjust.iterator();
						MyLog.debug(this,"ADD Transaction");
						while (it.hasNext()) {
							AdjustResult result = (AdjustResult) it.next();
							MyLog.debug(this, result.toString());
							
							String tmp = "";
							
							// Only a transaction ending on a later calendar day than it begins is
							// tested for a per-day split.
							if (!result.get_DT_EN().getYYYYMMDD().equals(result.get_DT_BG().getYYYYMMDD())) {
								// Builds the normal calendar for the end day alone.
								WorkingShift wsOT = recTime.genWorkingShift(new CscCalendar(result.get_DT_EN().getYYYYMMDD()), new CscCalendar(result.get_DT_EN().getYYYYMMDD()), "true");
								String flag = "0";
								
								if (!wsOT.isEmpty()) {
									wsOT.setUProfile(userPro);
									wsOT.setEmployeeid(empRec.getString("employeeid"));
									wsOT.adjust();
									
									MyLog.debug(this,"======== wsOT==========");
									MyLog.debug(this,getUProfile(),wsOT.toString()); 
									MyLog.debug(this,getUProfile(),wsOT.keySet().toString());
									if (!wsOT.isEmpty()) {
										DayShift ds = (DayShift) wsOT.get(result.get_DT_EN().getYYYYMMDD());
										for (Iterator dtt = ds.keySet().iterator(); dtt.hasNext();) {
											String dKey = (String) dtt.next();
											Shift sh = (Shift) ds.get(dKey);
											// The split is needed when the request ends at or
											// after the start of a T or H shift that day, or when
											// that day has no shifts at all.
											if (sh.getType() == 'T' || sh.getType() == 'H') {
												if (result.get_DT_EN().afterEquals(sh.get_c_dt_in())){
													flag = "1";
												}
											}
										}
									}
								} else {
									flag = "1";
								}
								
								if (flag.equals("1")) {
									MyLog.debug(this,"OT REQUEST OVER DAY!!!");
									tmp = this.getOTContinue(result);
								}
							}
							
							// take the time code of the normal shift when it differs from the OT one
							String timeCode = result.getTimeCode();
							// If the normal calendar has shifts on the begin date, the time code
							// of the last shift there whose code differs from the transaction's
							// replaces it; with shifts A and B and a transaction code A, B is
							// used.
							if (wsNormal != null && wsNormal.containsKey(result.get_DT_BG().getYYYYMMDD())) {
								DayShift d = (DayShift) wsNormal.get(result.get_DT_BG().getYYYYMMDD());
								for (Iterator i = d.keySet().iterator(); i.hasNext();) {
									String dKey = (String) i.next();
									Shift s = (Shift) d.get(dKey);
									if (!s.getTimeCode().equals(result.getTimeCode())) {
										timeCode = s.getTimeCode();
										MyLog.debug(this, ">>>timeCode Change === " + timeCode);
									}
								}
							}
							
							// Save mode reuses one TadjTime0 record, clearing its fields before
							// each transaction so no value leaks from the previous row.
							if (isSave) {
								rec.clearField();
								rec.set("COMPANYID", getString("companyid"));
								rec.set("DOCID", getString("otid"));
								rec.set("DOCTYPE", "OM");
								rec.set("DT_BG", result.get_DT_BG().getYYYYMMDD());
								rec.set("TM_BG", result.get_DT_BG().getCSCTime());
								rec.set("DT_EN", result.get_DT_EN().getYYYYMMDD());
								rec.set("TM_EN", result.get_DT_EN().getCSCTime());
								rec.set("UPDTYPE", result.getType());
								rec.set("DOCDATE", result.getAdjDate().getYYYYMMDD());
								rec.set("EMPLOYEEID", getString("employeeid"));
								
								// With no time code, the normal calendar is rebuilt and TIME0ID
								// comes from hmShiftTemp at the adjustment date; a date without a
								// shift leaves TIME0ID unset.
								if (timeCode.trim().equals("")) {
									wsNormal = recTime.genWorkingShift(new CscCalendar(cs1.getYYYYMMDD()), new CscCalendar(cs2.getYYYYMMDD()), "true");
									if (wsNormal != null && !wsNormal.isEmpty()) {
										for (Iterator it2 = wsNormal.keySet().iterator(); it2.hasNext();) {
											String key = (String) it2.next();
											DayShift dsNormal = (DayShift) wsNormal.get(key);
											
											for (Iterator it3 = dsNormal.keySet().iterator(); it3.hasNext();) {
												String key2 = (String) it3.next();
												Shift sh = (Shift) dsNormal.get(key2);
												hmShiftTemp.put(sh.getShiftDate().getYYYYMMDD(),sh.getTimeCode());
											}
										}
									}
									if ( hmShiftTemp.containsKey(result.getAdjDate().getYYYYMMDD())) {
										rec.set("TIME0ID",hmShiftTemp.getString(result.getAdjDate().getYYYYMMDD()));
									}
								} else {
									rec.set("TIME0ID", timeCode);
								}
								
								rec.set("EVENTGRP", "O");
								rec.set("OLDTIME0ID", "");
								rec.set("OLDEVENTGRP", "");
								rec.set("LV_TY", "");
								rec.set("LV", result.get_LV());
								rec.set("TR_TYPE", result.getEventGroup());
								rec.set("ADJUSTTEMP", tmp);
								// Status and OT settings come from the child line the cursor is
								// on, so every transaction of one line shares them.
								rec.set("STATUS", dt.getString("status"));
								rec.set("PRIORITY", "2");
								rec.set("OT_WORKAREA", dt.getString("ot_workarea"));
								rec.set("OT_SALATYPE", dt.getString("ot_salatype"));
								rec.set("OT_TYPE", dt.getString("ot_type"));
								rec.set("OT_TIME0", dt.getString("ot_time0"));
								
								rec.save();
							} else {
								MyHashMap hmData = new MyHashMap();
								hmData.put("COMPANYID", getString("companyid"));
								hmData.put("DOCID", getString("otid"));
								hmData.put("DOCTYPE", "OM");
								hmData.put("DT_BG", result.get_DT_BG().getYYYYMMDD());
								hmData.put("TM_BG", result.get_DT_BG().getCSCTime());
								hmData.put("DT_EN", result.get_DT_EN().getYYYYMMDD());
								hmData.put("TM_EN", result.get_DT_EN().getCSCTime());
								hmData.put("UPDTYPE", result.getType());
								hmData.put("DOCDATE", result.getAdjDate().getYYYYMMDD());
								hmData.put("EMPLOYEEID", getString("employeeid"));
								
								if (timeCode.trim().equals("")) {
									wsNormal = recTime.genWorkingShift(new CscCalendar(cs1.getYYYYMMDD()), new CscCalendar(cs2.getYYYYMMDD()), "true");
									if (wsNormal != null && !wsNormal.isEmpty()) {
										for (Iterator it2 = wsNormal.keySet().iterator(); it2.hasNext();) {
											String key = (String) it2.next();
											DayShift dsNormal = (DayShift) wsNormal.get(key);
											
											for (Iterator it3 = dsNormal.keySet().iterator(); it3.hasNext();) {
												String key2 = (String) it3.next();
												Shift sh = (Shift) dsNormal.get(key2);
												hmShiftTemp.put(sh.getShiftDate().getYYYYMMDD(),sh.getTimeCode());
											}
										}
									}
									if ( hmShiftTemp.containsKey(result.getAdjDate().getYYYYMMDD())) {
										hmData.put("TIME0ID",hmShiftTemp.getString(result.getAdjDate().getYYYYMMDD()));
									}
								} else {
									hmData.put("TIME0ID", timeCode);
								}
								hmData.put("EVENTGRP", "O");
								hmData.put("OLDTIME0ID", "");
								hmData.put("OLDEVENTGRP", "");
								hmData.put("LV_TY", "");
								hmData.put("LV", result.get_LV());
								hmData.put("TR_TYPE", result.getEventGroup());
								hmData.put("ADJUSTTEMP", tmp);
								hmData.put("STATUS", dt.getString("status"));
								hmData.put("PRIORITY", "2");
								hmData.put("OT_WORKAREA", dt.getString("ot_workarea"));
								hmData.put("OT_SALATYPE", dt.getString("ot_salatype"));
								hmData.put("OT_TYPE", dt.getString("ot_type"));
								hmData.put("OT_TIME0", dt.getString("ot_time0"));
								
								// Keys are the running count as text, so the first transaction of
								// the first line is "1".
								hm.put(String.valueOf(count), hmData);
								
								// The same map object is stored in hmResult, so resetTime0ID later
								// changes the rows already returned.
								hmResult.put(String.valueOf(count), hmData);
								count++;
							}
						}
						
					}
					
				}
				dt.next();
			} // while
			
		} catch (Exception e) {
			// Any exception ends processing of all remaining lines; preview rows collected so far
			// are returned, and records already saved stay saved.
			MyLog.error(this, e);
		}
		
		return hm;
	}
	
	// Splits an OT request running over several days into per-day segments ("KEY=value," entries, '#' per day)
	private String getOTContinue(AdjustResult result) {
		String value = "";
		
		try {
			WorkingShift ws = null;
			
			// Local inquiry, fetched fresh on each call.
			DbInquiry inqEmp = new InitialInquiry(userPro).getDbInquiry();
			inqEmp.setParam(param);
			inqEmp.setSchemaName(userPro.getSchemaName());
			// Single quotes are doubled so the employee id stays one SQL string literal in the
			// filter.
			String employeeId = String.valueOf(getString("employeeid")).replace("'", "''");
			inqEmp.initMyTable("Memployee", "employeeid='"+employeeId+"'", "");
			inqEmp.setColumn("employeeid, time0, companyid, status, startdate, resigndate");
			inqEmp.setParam("rsc_skip","true");
			inqEmp.refresh();
			
			// Each matching employee row appends its own run of segments to value.
			while (inqEmp.next()) {
				Mtime0 rec = (Mtime0) new InitialRecord(userPro).getDbRecord("Mtime0");
				rec.set("time0id", inqEmp.getString("time0"));
				rec.set("companyid", userPro.get("companyid"));
				rec.search();
				
				// One day is added on each side so that the day after the last looped day always
				// lies inside the calendar window.
				CscCalendar cs1 = new CscCalendar(result.get_DT_BG().getYYYYMMDD());
				cs1.decDate();
				CscCalendar cs2 = new CscCalendar(result.get_DT_EN().getYYYYMMDD());
				cs2.incDate();
				
				rec.setEmpRec(inqEmp.getCurrentDbRecord().cloneRecord(false));
				ws = rec.genWorkingShift(new CscCalendar(cs1.getYYYYMMDD()), new CscCalendar(cs2.getYYYYMMDD()), "true");
				
				if (ws != null) {
					CscCalendar csStart = new CscCalendar(result.get_DT_BG().getYYYYMMDD());
					CscCalendar csEnd = new CscCalendar(result.get_DT_EN().getYYYYMMDD());
					String tmpData = "";
					
					// Produces one segment per calendar day from the request's begin date through
					// its end date.
					while (csStart.beforeEquals(csEnd)) {
						tmpData = "";
						
						CscCalendar tmp = new CscCalendar(csStart.getYYYYMMDD());
						tmp.incDate();
						
						// Every day from the start date through the end date, and the day after
						// each but the last, must have an entry with a shift in ws. A missing day
						// throws, and the segments built so far are returned.
						DayShift dsOUT = (DayShift) ws.get(csStart.getYYYYMMDD());
						Shift shOUT = (Shift) dsOUT.get((String) dsOUT.firstKey());
						DayShift dsIN = (DayShift) ws.get(tmp.getYYYYMMDD());
						Shift shIN = result.get_DT_EN().getYYYYMMDD().equals(csStart.getYYYYMMDD())
								? null : (Shift) dsIN.get((String) dsIN.firstKey());
						
						// A request from day D 22:00 to D+1 06:00 gives two segments: D 22:00 up
						// to the start of D+1's first shift, then that shift start up to D+1
						// 06:00.
						if (result.get_DT_BG().getYYYYMMDD().equals(csStart.getYYYYMMDD())) {
							tmpData += "DT_BG=" + result.get_DT_BG().getYYYYMMDD() + ",";
							tmpData += "TM_BG=" + result.get_DT_BG().getCSCTime() + ",";
						} else {
							tmpData += "DT_BG=" + shOUT.get_c_dt_in().getYYYYMMDD() + ",";
							tmpData += "TM_BG=" + shOUT.get_c_dt_in().getCSCTime() + ",";
						}
						
						if (!result.get_DT_EN().getYYYYMMDD().equals(csStart.getYYYYMMDD())) {
							tmpData += "DT_EN=" + shIN.get_c_dt_in().getYYYYMMDD() + ",";
							tmpData += "TM_EN=" + shIN.get_c_dt_in().getCSCTime() + ",";
						} else {
							tmpData += "DT_EN=" + result.get_DT_EN().getYYYYMMDD() + ",";
							tmpData += "TM_EN=" + result.get_DT_EN().getCSCTime() + ",";
						}
						
						// The segment's time code is that of the first shift on the segment's own
						// day.
						tmpData += "TIMECODE=" + shOUT.getTimeCode() + ",";
						
						csStart.incDate();
						// Each segment's "KEY=value," entries are closed by '#'.
						value += tmpData + "#";
					}
				}
			}
		} catch (Exception e) {
			// On an exception the segments built so far are kept and returned.
			MyLog.error(this, e);
		}
		MyLog.debug(this, ">>>>>>>>>> " + value);
		return value;
	}
}
