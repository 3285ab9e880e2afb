/*
 * Handles a shift exchange document between an employee and a receiver over the range start_date
 * to end_date. Its triggers keep the Tadjtime0 rows for this document (docid = exshiftid, doctype
 * 'E') in step with wf_status. Existing rows are always deleted first. For status 4 or 6 they are
 * then rebuilt, while status 8 or 9 only deletes them. To rebuild, each party's time0 code is read
 * from MEMPLOYEE. Each party then gets subtraction rows from their own schedule and addition rows
 * built from the other party's code. The lookup record inqEmp and the output record rec are
 * created on first use and reused afterwards.
 */
package com.daltafen.library.databean;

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
import com.daltafen.library.utilities.MyTreeMap;

import java.util.Iterator;
import java.util.Vector;

public class Texchangeshift extends RecordCmp {
	private Vector vt = new Vector();
	
	/**
	 * MEMPLOYEE lookup shared by every helper. Each caller sets its own column list and employeeid
	 * before search(), because an earlier call leaves different values behind.
	 */
	private DbRecord inqEmp = null;
	
	/**
	 * Tadjtime0 output record shared by both detail generators. clearField() is called before each
	 * row is filled.
	 */
	private DbRecord rec = null;
	
	public Texchangeshift(){
		super("Texchangeshift","Texchangeshift Table");
	}
	
	/**
	 * Creates the lookup only once. If creation fails, the error is logged and inqEmp stays null,
	 * so the caller's next use throws inside that caller's own try block, where it is logged.
	 */
	private void chkEmpInq() {
		try {
			if (inqEmp == null) {
				inqEmp = new InitialRecord(userPro).getDbRecord("MEMPLOYEE");
				inqEmp.setParam("rsc_skip", "ture");			
			}
		} catch (Exception e) {
			MyLog.debug(this, e);	
		}
	}	
	
	private void setEmployeeDetail() {
		try {
			chkEmpInq();
			inqEmp.setColumn("employeeid, runno, branch, job, bossid, bu1, bu2, bu3, bu4, bu5, salatype, workarea,  emp_position, emp_group, companyid");
			inqEmp.set("employeeid", getString("employeeid"));
			// Copies the organisation fields only when exactly one employee matches; otherwise
			// these fields keep their current values.
			if (inqEmp.search() == 1) {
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
	
	@Override
	protected boolean preInsertTrigger() throws Exception {
		boolean result= super.preInsertTrigger();
		// With no employeeid there is nothing to look up, so the detail copy is skipped.
		if ( ! getString("employeeid").equals("")) {
			setEmployeeDetail();	
		}
		return result;
	}
	
	@Override
	protected boolean preUpdateTrigger() throws Exception {
		boolean result= super.preUpdateTrigger();
		// Status 4 clears the generated rows before the update; postUpdateTrigger then deletes
		// again and rebuilds them.
		if (getString("wf_status").equalsIgnoreCase("4")) {	
			delDataAdjTime0();
		}
		if ( getString("wf_status").equalsIgnoreCase("4") || getString("wf_status").equalsIgnoreCase("6")) {		
			setEmployeeDetail();
		}
		return result;
	}

	@Override
	protected void postInsertTrigger() throws Exception {
		super.postInsertTrigger();
		// Deleting before genRecord() means that saving the same document again does not pile up
		// duplicate Tadjtime0 rows.
		if (getString("wf_status").equalsIgnoreCase("4") || getString("wf_status").equalsIgnoreCase("6")) {
			delDataAdjTime0();
			genRecord();
		} else if (getString("wf_status").equalsIgnoreCase("8") || getString("wf_status").equalsIgnoreCase("9")) {
			delDataAdjTime0();
		}
	}

	@Override
	protected void postUpdateTrigger() throws Exception {
		super.postUpdateTrigger();
		if (getString("wf_status").equalsIgnoreCase("4") || getString("wf_status").equalsIgnoreCase("6")) {
			delDataAdjTime0();
			genRecord();
		} else if (getString("wf_status").equalsIgnoreCase("8") || getString("wf_status").equalsIgnoreCase("9")) {
			delDataAdjTime0();
		}		
	}
	
	@Override
	protected boolean preDeleteTrigger() throws Exception {
		boolean result= super.preDeleteTrigger();
		// The generated rows are removed before the document row itself goes.
		delDataAdjTime0();
		return result;
	}
	
	/**
	 * Reads every Tadjtime0 row with this document's exshiftid and doctype 'E', and deletes a
	 * clone of each current row. Single quotes in the id are doubled before it goes into the
	 * filter.
	 */
	private void delDataAdjTime0() {
		try {
			DbInquiry inq =  new InitialInquiry(userPro).getDbInquiry();
			inq.setParam(param);		
			inq.setSchemaName(userPro.getSchemaName());
			// quotes are doubled so the id cannot break out of the SQL literal
			inq.initMyTable("Tadjtime0", "docid='" + getString("exshiftid").replace("'", "''") + "' and doctype='E'", "");
			inq.setColumn("*");
			inq.refresh();
			while (inq.next()) {
				DbRecord rec =   inq.getCurrentDbRecord().cloneRecord(true);
				rec.delete();
			}
		} catch (Exception e) {
			MyLog.error(this, e);	
		}
	}	
	
	/**
	 * Swaps the schedules. For each party, the subtraction rows from their own code are written
	 * first, then the addition rows using the other party's code. Both codes are read before any
	 * rows are written.
	 */
	private void genRecord() {
		String timeCodeEmp = getTimeCode(getString("employeeid"));
		String timeCodeReceive = getTimeCode(getString("receiverid"));

		// If creation fails, rec stays null, so the detail methods throw when they use it; their
		// catch blocks log the error.
		if (rec == null) {
			try {
				rec = new InitialRecord(userPro).getDbRecord("TadjTime0");
				rec.setColumn("*");
			} catch (Exception e) {
				MyLog.debug(this, e);	
			}			
		}
		genSubRecordDetail(getString("employeeid"), timeCodeEmp);
		genAddRecordDetail(getString("employeeid"), timeCodeReceive);
		
		genSubRecordDetail(getString("receiverid"), timeCodeReceive);
		genAddRecordDetail(getString("receiverid"), timeCodeEmp);
	}
	
	/**
	 * Returns "" when no single employee matches or when the lookup fails.
	 */
	private String getTimeCode(String employeeid) {
		String timeCode = "";
		try {
			chkEmpInq();
			inqEmp.set("employeeid", employeeid);
			inqEmp.setColumn("employeeid, time0, companyid");
			if (inqEmp.search() == 1) {
				timeCode = inqEmp.getString("time0");
			}
		} catch (Exception e) {
			MyLog.error(this, e);	
		}
		return timeCode;
	}
	
	/**
	 * Finds the Mtime0 row by the given code and the session's company, and attaches emp's
	 * MEMPLOYEE row to it. It then writes one row with UPDTYPE 'T' for each generated shift whose
	 * date falls within the document range.
	 */
	private void genAddRecordDetail(String emp, String timeCode) {
		try {
			chkEmpInq();
			inqEmp.set("employeeid", emp);
			inqEmp.setColumn("employeeid, time0, companyid, status, startdate, resigndate");
			if (inqEmp.search() == 1) {
				Mtime0 recTime = (Mtime0) new InitialRecord(userPro).getDbRecord("Mtime0");
				recTime.set("time0id", timeCode);
				recTime.set("companyid", userPro.get("companyid"));
				if (recTime.search() == 1) {
					// Shifts are generated for one extra day on each side. With a start day D and
					// an end day E, generation covers D-1 to E+1. cs1 and cs2 are moved back to
					// D and E below, so kept shifts run from D to E.
					CscCalendar cs1 = new CscCalendar(getString("start_date"));
					cs1.decDate();
					CscCalendar cs2 = new CscCalendar(getString("end_date"));
					cs2.incDate();
					recTime.setEmpRec(inqEmp);
					
					WorkingShift ws = recTime.genWorkingShift(new CscCalendar(cs1.getYYYYMMDD()), new CscCalendar(cs2.getYYYYMMDD()));
					// An empty result writes nothing and is only logged.
					if ( ! ws.isEmpty() ) {
						cs1.incDate();
						cs2.decDate();
						Iterator it = ws.keySet().iterator();
						while ( it.hasNext() ) {
							DayShift ds = (DayShift) ws.get(it.next()) ;
							Iterator it2 = ds.keySet().iterator();
							while ( it2.hasNext() ) {
								Shift sh = (Shift) ds.get(it2.next()) ;
								MyLog.debug(this, "sh=" + sh.getShiftDate() + " cs1=" + cs1 + " c2=" + cs2);
								// Both ends are inclusive, so the padding days produced by
								// generation are dropped.
								if ( sh.getShiftDate().afterEquals(cs1) && sh.getShiftDate().beforeEqualsDate(cs2) ) {
									MyLog.debug(this, getUProfile(), sh.toString());
									rec.clearField();
									rec.set("COMPANYID", getString("companyid"));
									rec.set("DOCID", getString("exshiftid"));
									rec.set("DOCTYPE", "E");
									rec.set("DT_BG", sh.get_c_dt_in().getYYYYMMDD());
									rec.set("TM_BG", sh.get_c_dt_in().getCSCTime());
									rec.set("DT_EN", sh.get_c_dt_out().getYYYYMMDD());
									rec.set("TM_EN", sh.get_c_dt_out().getCSCTime());
									rec.set("UPDTYPE", "T");
									rec.set("DOCDATE", sh.getShiftDate().getYYYYMMDD());
									rec.set("EMPLOYEEID", emp);
									rec.set("TIME0ID", sh.getTimeCode());
									rec.set("EVENTGRP", sh.getEventGroup());
									rec.set("OLDTIME0ID", sh.getOldTimeCode());
									rec.set("OLDEVENTGRP", sh.getOldEventGroup());
									rec.set("LV_TY", sh.getLV_Type());
									rec.set("LV", sh.getLv());
									rec.set("TR_TYPE", sh.getTR_Type());
									rec.save();
								}
							}
						}
					} else {
						MyLog.debug("!! Error : time0id not found in Texchangeshift.genAddRecordDetail !! [" + emp + ":" + timeCode + "]");
					}
				}
			}
		} catch (Exception e) {
			MyLog.error(this, e);	
		}
	}
	
	/**
	 * Builds emp's shifts from their own code over the padded range, just as genAddRecordDetail
	 * does. It then runs adjust, overlapChecking and createLink, in that order, and asks for
	 * subtraction results one day's time zone at a time. Only results of type 'D' are saved.
	 */
	private void genSubRecordDetail(String emp, String timeCode) {
		try {
			chkEmpInq();
			inqEmp.set("employeeid", emp);
			inqEmp.setColumn("employeeid, time0, companyid, status, startdate, resigndate");
			if (inqEmp.search() == 1) {
				Mtime0 recTime = (Mtime0) new InitialRecord(userPro).getDbRecord("Mtime0");
				recTime.set("time0id", timeCode);
				recTime.set("companyid", userPro.get("companyid"));
				if (recTime.search() == 1) {
					CscCalendar cs1 = new CscCalendar(getString("start_date"));
					cs1.decDate();
					CscCalendar cs2 = new CscCalendar(getString("end_date"));
					cs2.incDate();
					recTime.setEmpRec(inqEmp);
					
					WorkingShift ws = recTime.genWorkingShift(new CscCalendar(cs1.getYYYYMMDD()), new CscCalendar(cs2.getYYYYMMDD()));
					if ( ! ws.isEmpty() ) {
						/*** Set User Profile ***/
						ws.setUProfile(userPro);
						ws.setEmployeeid(inqEmp.getString("employeeid"));
						ws.adjust();
						ws.overlapChecking();
						ws.createLink();
												
						// One time zone for each document day, keyed by YYYYMMDD.
						MyTreeMap tr = getDocAllTimeZone(ws);
						Iterator itTime = tr.keySet().iterator();
						while ( itTime.hasNext() ) {
							String key = (String) itTime.next();
							TimeZone tz = (TimeZone) tr.get(key);
							
							Vector vAdjust = ws.genSubShiftTrans(tz);
							MyLog.debug(this, "\n\n<<<<<<<<<<<< Display Data To Save >>>>>>>>>>>>>");
							Iterator it = vAdjust.iterator();
							MyLog.debug(this, "Transaction");
							while (it.hasNext()) {
								AdjustResult result = (AdjustResult) it.next();
								MyLog.debug(this, result.toString());
								if (result.getType().equals("D")) {
									rec.clearField();
									rec.set("COMPANYID", getString("companyid"));
									rec.set("DOCID", getString("exshiftid"));
									rec.set("DOCTYPE", "E");
									rec.set("DT_BG", result.get_DT_BG().getYYYYMMDD());
									rec.set("TM_BG", result.get_DT_BG().getCSCTime());
									rec.set("DT_EN", result.get_DT_EN().getYYYYMMDD());
									rec.set("TM_EN", result.get_DT_EN().getCSCTime());
									rec.set("UPDTYPE", result.getType());
									rec.set("DOCDATE", result.getAdjDate().getYYYYMMDD());
									rec.set("EMPLOYEEID", emp);
									rec.set("TIME0ID", result.getTimeCode());
									// EVENTGRP keeps only the first character, while TR_TYPE gets
									// the whole group. An empty group makes substring throw; the
									// outer catch logs it, and this party's remaining rows are not
									// written.
									rec.set("EVENTGRP", result.getEventGroup().substring(0,1));
									rec.set("OLDTIME0ID", result.getOldTime0());
									rec.set("OLDEVENTGRP", result.getOldEventGroup());
									rec.set("LV_TY", result.get_LV_TY());
									rec.set("LV", result.get_LV());
									rec.set("TR_TYPE", result.getEventGroup());
									rec.save();
								}
							}
						}	
					} else {
						MyLog.debug("!! Error : time0 not found in Texchangeshift.genSubRecordDetail !! [" + emp + ":" + timeCode + "]");
					}
				}	
			}
		} catch ( Exception e) {
			MyLog.error(this, e);	
		}
	}

// method find time zone begin and time zone end to insert to Time Zone Object
	public MyTreeMap getDocAllTimeZone( WorkingShift ws ){
		// For each date from start_date through end_date, the zone is the in and out times of the
		// first shift in that day's DayShift. If the day is missing, ds1 is null, and if it has no
		// shifts, next() throws. Either failure lands in the catch, which covers the date from 0.0
		// to 23.59. A range of three days gives three entries.
		MyTreeMap hm = new MyTreeMap();
		CscCalendar begDate = new CscCalendar(getString("start_date"));
			CscCalendar endDate = new CscCalendar(getString("end_date"));
			while ( begDate.beforeEquals(endDate) ) {
				TimeZone tz = new TimeZone();
				try{
					DayShift ds1 = (DayShift) ws.get( begDate.getYYYYMMDD() );
					Shift sh1 = (Shift) ds1.get( (String) ds1.keySet().iterator().next() );
					tz.setBeginZone( sh1.get_c_dt_in() );
					tz.setEndZone( sh1.get_c_dt_out() );
				}catch( Exception e ){
					CscCalendar cs1 = new CscCalendar( begDate.getYYYYMMDD() );
					CscCalendar cs2 = new CscCalendar( begDate.getYYYYMMDD() );
					try{
						// Both calendars start as the same date and differ only in the time set
						// here.
						cs1.setCSCTime(0.0F);
						cs2.setCSCTime(23.59F);
					}catch( Exception ex ){ MyLog.error(this, ex);}
					tz.setBeginZone( new CscCalendar( cs1.getTimestamp() ) );
					tz.setEndZone( new CscCalendar( cs2.getTimestamp() ) );
				}
				hm.put( begDate.getYYYYMMDD() , tz ) ;
				// Changes begDate in place; this is what moves the loop forward until it passes
				// endDate.
				begDate.incDate();
			}
		return hm;	
	}
}
