/*
 * Keeps shift-exchange documents between two employees and turns each document into
 * time-adjustment rows in tadjtime0, plus queued transfer-time jobs. After an insert or update,
 * the workflow status picks the path. Status "4" or "6" clears old EX rows and writes new ones.
 * Status "8" or "9" only clears this document's rows. Every post trigger then queues one job for
 * each employee. getDWRData runs the same shift calculation but returns the rows as nested maps
 * instead of saving them, and every step reads the record's own fields (start_date, end_date,
 * emp_exchange, emp_receive, texshiftid, wf_status) and the shared userPro.
 */
package com.daltafen.library.databean;

import com.daltafen.library.database.CscConnection;
import com.daltafen.library.database.MyHashMap;
import com.daltafen.library.database.StaticConfig;
import com.daltafen.library.database.StaticProperties;
import com.daltafen.library.service.GenProcessQuque;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.session.RecordCmp0;
import com.daltafen.library.timeattendance.AdjustResult;
import com.daltafen.library.timeattendance.DayShift;
import com.daltafen.library.timeattendance.Shift;
import com.daltafen.library.timeattendance.TimeZone;
import com.daltafen.library.timeattendance.WorkingShift;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.MyTreeMap;

import java.sql.Connection;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class Texchangeshift_ex extends RecordCmp0 {

	private static final long serialVersionUID = 1L;

	public Texchangeshift_ex() {
		super("Texchangeshift_ex", "Texchangeshift_ex Table");
	}

	/**
	 * Deletion runs before genExchangeShift so the rows it writes are not removed by the same
	 * trigger. Any other status writes nothing and deletes nothing; CreateQuque still runs for it.
	 */
	protected void postInsertTrigger() throws Exception {
		super.postInsertTrigger();
		if (getString("wf_status").equalsIgnoreCase("4") || getString("wf_status").equalsIgnoreCase("6")) {
			// On insert the clearing is range based through delDataAdjTime0, not limited to this
			// document's docid: EX rows of other documents that touch either employee inside the
			// date range are removed as well.
			delDataAdjTime0();
			genExchangeShift();
		} else if (getString("wf_status").equalsIgnoreCase("8") || getString("wf_status").equalsIgnoreCase("9")) {
			// Status "8" or "9" leaves the document without adjustment rows, because only deletion
			// runs here.
			delTexchangeShiftAdjData();
		}
		// CreateQuque is the only step here that lets its exceptions escape. The helpers above log
		// their errors and return, so a failed generation still queues the transfer jobs.
		CreateQuque();
	}

	protected void postUpdateTrigger() throws Exception {
		super.postUpdateTrigger();
		// On update only this document's own rows are cleared before regenerating.
		// preUpdateTrigger has already cleared them once before the row was written.
		if (getString("wf_status").equalsIgnoreCase("4") || getString("wf_status").equalsIgnoreCase("6")) {
			delTexchangeShiftAdjData();
			genExchangeShift();
		} else if (getString("wf_status").equalsIgnoreCase("8") || getString("wf_status").equalsIgnoreCase("9")) {
			delTexchangeShiftAdjData();
		}
		CreateQuque();
	}

	protected void postDeleteTrigger() throws Exception {
		super.postDeleteTrigger();
		// Deleting a document queues the transfer jobs again. Its adjustment rows were already
		// removed in preDeleteTrigger.
		CreateQuque();
	}

	
	/**
	 * Gives a preview of the rows the exchange would produce. Nothing is saved, because genRecord
	 * is called with isSave false.
	 */
	public MyHashMap getDWRData() {
		return genRecord(false);
	}
	
	
	/**
	 * Crosses the two employees' shift codes. Each employee loses rows computed from their own
	 * time0 and gains rows computed from the other employee's time0. For example, if the exchanger
	 * has code A and the receiver has code B, HM_EXCHANGE_SUB is built from A, HM_EXCHANGE_ADD
	 * from B, HM_RECEIVE_SUB from B and HM_RECEIVE_ADD from A.
	 */
	private MyHashMap genRecord(boolean isSave) {
		MyHashMap hm = new MyHashMap();
		// getTimeCode returns "" when the employee is not found. The Mtime0 lookups below then
		// search with an empty time0id.
		String timeCodeEmp = getTimeCode(getString("emp_exchange"));
		String timeCodeReceive = getTimeCode(getString("emp_receive"));

		hm.put("HM_EXCHANGE_SUB", genSubRecordDetail(getString("emp_exchange"), timeCodeEmp, isSave));
		hm.put("HM_EXCHANGE_ADD", genAddRecordDetail(getString("emp_exchange"), timeCodeReceive, isSave));
		hm.put("HM_RECEIVE_SUB", genSubRecordDetail(getString("emp_receive"), timeCodeReceive, isSave));
		hm.put("HM_RECEIVE_ADD", genAddRecordDetail(getString("emp_receive"), timeCodeEmp, isSave));
		
		return hm;
	}
	
	/**
	 * Splits the document range into one TimeZone for each calendar day, keyed by the YYYYMMDD
	 * string and running from CSC time 0 to 23.59. For example, start day 1 and end day 3 give
	 * three entries. An end date before the start date gives an empty map.
	 */
	public MyTreeMap getDocAllTimeZone() {
		MyTreeMap hm = new MyTreeMap();
		CscCalendar begDate = new CscCalendar(getString("start_date"));
		CscCalendar endDate = new CscCalendar(getString("end_date"));
		while(begDate.beforeEquals(endDate)) {
			// Two fresh calendars are built from the date string so that setting the times never
			// moves begDate, which drives the loop.
			CscCalendar cs1 = new CscCalendar(begDate.getYYYYMMDD());
			CscCalendar cs2 = new CscCalendar(begDate.getYYYYMMDD());
			try {
				cs1.setCSCTime(0f);
				cs2.setCSCTime(23.59f);
			} catch (Exception e) {
				// If setting a time fails, the error is only logged and the day is still added
				// with whatever times the calendars hold.
				MyLog.error(this, e);
			}
			TimeZone tz = new TimeZone();
			tz.setBeginZone(new CscCalendar(cs1.getTimestamp()));
			tz.setEndZone(new CscCalendar(cs2.getTimestamp()));
			hm.put(begDate.getYYYYMMDD(), tz);
			// Moving begDate forward is what ends the loop once it passes endDate.
			begDate.incDate();
		}
		return hm;
	}

	/**
	 * Returns true only when both shift codes are non-empty and the detail step was started.
	 * Failures inside genExchangeShiftDetail are logged there and do not change the result.
	 */
	private boolean genExchangeShift() {
		try {
			if (!getString("shift_exchange").equals("") && !getString("shift_receive").equals("")) {
				CscCalendar bg = new CscCalendar(getString("start_date"));
				CscCalendar en = new CscCalendar(getString("end_date"));
				// The dates are normalised to YYYYMMDD strings before they are passed on. The
				// detail method rebuilds calendars from them.
				genExchangeShiftDetail(getString("emp_exchange"), getString("emp_receive"), getString("shift_exchange"), getString("shift_receive"), bg.getYYYYMMDD(), en.getYYYYMMDD());
				return true;
			} else {
				MyLog.error("!! Error time0id not found, can't exchange shift between " + getString("shift_exchange") + " and " + getString("shift_receive"));
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return false;
	}

	/**
	 * Writes both sides of the exchange from one working shift built on shift_exchange for
	 * emp_exchange. Its "D" adjustments are saved under emp_exchange, and its shifts dated st
	 * through en are saved again under emp_receive with UPDTYPE "T". Rows are written only when
	 * the employee search finds exactly one row and the time code exists in the user's company.
	 */
	private void genExchangeShiftDetail(String emp_exchange, String emp_receive, String shift_exchange, String shift_receive, String st, String en) {
		MyHashMap hmOldShift = new MyHashMap();
		Vector vAdjust = new Vector(); 

		try {
			DbRecord dbEMP = new InitialRecord(userPro).getDbRecord("MEMPLOYEE");
			
			dbEMP.setColumn("employeeid,time0,companyid,status,startdate,resigndate");
			dbEMP.setParam("rsc_skip","true");
			dbEMP.set("employeeid", emp_exchange);
			
			if(dbEMP.search()==1){
				CscCalendar cs1 = new CscCalendar(st);
				CscCalendar cs2 = new CscCalendar(en);
				
					Mtime0 rec = (Mtime0) new InitialRecord(userPro).getDbRecord("Mtime0");
					rec.set("time0id", shift_exchange);
					rec.set("companyid", userPro.get("companyid"));
					if (rec.search() == 1) {
						rec.setEmpRec(dbEMP);
						// The string "true" picks the three-argument genWorkingShift variant.
						// genSubRecordDetail uses the same variant when TA_TIMEEXCHANGE is set.
						WorkingShift ws = rec.genWorkingShift(new CscCalendar(cs1.getYYYYMMDD()), 
								new CscCalendar(cs2.getYYYYMMDD()),"true");
						
						// Existing shift transactions for the employee are merged in before the
						// sub and add rows are read from ws.
						ws.meargeWithShiftTrans(dbEMP, new CscCalendar(cs1.getYYYYMMDD()), new CscCalendar(cs2.getYYYYMMDD()));
						
						if (!ws.isEmpty()) {
							ws.setUProfile(userPro);
							ws.setEmployeeid(dbEMP.getString("employeeid"));
							// overlapChecking and createLink run before genSubShiftTrans, in the
							// same order that genSubRecordDetail uses after its adjust call.
							ws.overlapChecking();
							ws.createLink();		
							// Sub for emp_exchange
							vAdjust = ws.genSubShiftTrans(getDocTimeZone());
							int i = 1;
							Iterator it = vAdjust.iterator();
							while(it.hasNext()){
								AdjustResult result = (AdjustResult) it.next();
								if (result.getType().equals("D")) {
									DbRecord recSub = new InitialRecord(userPro).getDbRecord("TadjTime0");
									recSub.set("COMPANYID", getString("companyid"));
									recSub.set("DOCID", getString("texshiftid"));
									recSub.set("DOCTYPE", "EX");
									recSub.set("DT_BG", result.get_DT_BG().getYYYYMMDD());
									recSub.set("TM_BG", result.get_DT_BG().getCSCTime());
									recSub.set("DT_EN", result.get_DT_EN().getYYYYMMDD());
									recSub.set("TM_EN", result.get_DT_EN().getCSCTime());
									recSub.set("UPDTYPE", "D");
									recSub.set("DOCDATE", result.getAdjDate().getYYYYMMDD());
									recSub.set("EMPLOYEEID", emp_exchange);
									recSub.set("TIME0ID", result.getTimeCode());
									// An empty event group makes substring throw. The outer catch
									// logs it, rows saved earlier stay, and the remaining results
									// are not written.
									recSub.set("EVENTGRP", result.getEventGroup().substring(0, 1)); // first letter of the event group only
									recSub.set("OLDTIME0ID", result.getOldTime0());					
									recSub.set("OLDEVENTGRP", result.getOldEventGroup());
									recSub.set("LV_TY", result.get_LV_TY());
									recSub.set("LV", "0");
									recSub.set("TR_TYPE", result.getEventGroup());
									recSub.set("HOUR_S", result.getHour_s());
									recSub.set("WF_STATUS", getString("wf_status"));
									recSub.save();
								}
							}
							
							// Add for emp_receive
							Iterator its = ws.keySet().iterator();
							while (its.hasNext()) {
								DayShift ds = (DayShift) ws.get(its.next());
								
								Iterator it2 = ds.keySet().iterator();
								while (it2.hasNext()) {
									Shift sh = (Shift) ds.get(it2.next());
									// Only shifts whose own date lies from st through en inclusive
									// are copied to the receiver, so shifts the working shift
									// holds on other days are dropped.
									if (sh.getShiftDate().afterEqualsDate(cs1) && sh.getShiftDate().beforeEqualsDate(cs2)) {
										DbRecord recAddData = new InitialRecord(userPro).getDbRecord("TadjTime0");
										recAddData.set("COMPANYID", getString("companyid"));
										recAddData.set("DOCID", getString("texshiftid"));
										recAddData.set("DOCTYPE", "EX");
										recAddData.set("DT_BG", sh.get_c_dt_in().getYYYYMMDD());
										recAddData.set("TM_BG", sh.get_c_dt_in().getCSCTime());
										recAddData.set("DT_EN", sh.get_c_dt_out().getYYYYMMDD());
										recAddData.set("TM_EN", sh.get_c_dt_out().getCSCTime());
										recAddData.set("UPDTYPE", "T");
										recAddData.set("DOCDATE", sh.getShiftDate().getYYYYMMDD());
										recAddData.set("EMPLOYEEID", emp_receive);
										recAddData.set("TIME0ID", sh.getTimeCode());
										recAddData.set("EVENTGRP", sh.getEventGroup());
										recAddData.set("OLDTIME0ID", sh.getOldTimeCode());
									
										// This lookup decides OLDTIME0ID and overrides the value
										// set on the line above. When the date is not in
										// hmOldShift, the shift's own old time code is kept.
										if (hmOldShift.containsKey(sh.get_c_dt_in().getYYYYMMDD())) {
											recAddData.set("OLDTIME0ID", hmOldShift.getString(sh.get_c_dt_in().getYYYYMMDD()));
										} else {
											recAddData.set("OLDTIME0ID", sh.getOldTimeCode());
										}
										recAddData.set("OLDEVENTGRP", sh.getOldEventGroup());
										recAddData.set("LV_TY", sh.getLV_Type());
										recAddData.set("LV", "0");
										recAddData.set("TR_TYPE", sh.getTR_Type());
										recAddData.set("HOUR_S", sh.getHour_s());
										recAddData.set("WF_STATUS", getString("wf_status"));
										
										recAddData.save();
									}
								}	
							}
						}
					} else {
						MyLog.debug("!! Time0id not found in Tchangeshift_nstda.genRecord() ,process teminate here !! ");
					}
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
	}

	/**
	 * Returns the employee's time0 code. It returns "" when the search does not find exactly one
	 * row or throws.
	 */
	private String getTimeCode(String employeeid) {
		String timeCode = "";
		try {
			DbRecord inqEmp = new InitialRecord(userPro).getDbRecord("MEMPLOYEE");
			inqEmp.setParam("rsc_skip", "true");
			inqEmp.setColumn("employeeid, time0, companyid");
			inqEmp.set("employeeid", employeeid);
			if (inqEmp.search() == 1) {
				timeCode = inqEmp.getString("time0");
			} else {
				MyLog.debug("!! Error : employeeid find not found !! [" + employeeid + "]");
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return timeCode;
	}

	/**
	 * Computes the rows that remove an employee's current shifts over the document days. It
	 * returns them keyed "1", "2" and so on when isSave is false, and saves them to TadjTime0 when
	 * isSave is true, in which case the returned map stays empty. Any failure is logged and yields
	 * whatever was collected so far.
	 */
	private MyHashMap genSubRecordDetail(String emp, String timeCode, boolean isSave) {
		MyHashMap hm = new MyHashMap();

		try {
			DbRecord inqEmp = new InitialRecord(userPro).getDbRecord("MEMPLOYEE");
			inqEmp.setParam("rsc_skip", "true");
			inqEmp.setColumn("employeeid, time0, companyid, status, startdate, resigndate");
			inqEmp.set("employeeid", emp);
			if (inqEmp.search() == 1) {
				Mtime0 recTime = (Mtime0) new InitialRecord(userPro).getDbRecord("Mtime0");
				recTime.set("time0id", timeCode);
				recTime.set("companyid", userPro.get("companyid"));
				// The result of this search is not checked, so a missing time code still goes on
				// to genWorkingShift.
				recTime.search();

				// one day before and after the document range
				CscCalendar cs1 = new CscCalendar(getString("start_date"));
				// The one-day margin on each side lets a shift that starts on the previous day or
				// runs past the last day be part of the calculation. The per-day key check below
				// still keeps only results that start on a document day.
				cs1.decDate();
				CscCalendar cs2 = new CscCalendar(getString("end_date"));
				cs2.incDate();
				WorkingShift ws = null;
				String isTimeExChange = "";
				try{
					// A company setting decides which genWorkingShift variant runs. If the lookup
					// throws, the value stays "" and the two-argument form is used.
					isTimeExChange = StaticConfig.getConfigCompany(userPro, "TA_TIMEEXCHANGE");
				}catch (Exception e) {
					System.out.print("Can't Exchange time with stopday...");
				}
				
				if(isTimeExChange.equals("")){
					recTime.setEmpRec(inqEmp);
					ws = recTime.genWorkingShift(new CscCalendar(cs1.getYYYYMMDD()), new CscCalendar(cs2.getYYYYMMDD()));
				}else{
					recTime.setEmpRec(inqEmp);
					ws = recTime.genWorkingShift(new CscCalendar(cs1.getYYYYMMDD()), new CscCalendar(cs2.getYYYYMMDD()),"true");
				}
				
				if (!ws.isEmpty()) {
					ws.setUProfile(userPro);
					ws.setEmployeeid(inqEmp.getString("employeeid"));
					// adjust, overlapChecking and createLink all run before genSubShiftTrans is
					// asked for results. genAddRecordDetail skips these steps.
					ws.adjust();
					ws.overlapChecking();
					ws.createLink();
					int i = 1;
					
					Vector vAdjust = new Vector();
										
					MyTreeMap tr = getDocAllTimeZone();
					Iterator itTime = tr.keySet().iterator();
					while(itTime.hasNext()) {
						String key = (String)itTime.next();
						TimeZone tz = (TimeZone)tr.get(key);
						// Each day's zone is passed separately, so one adjustment can come back
						// for several neighbouring days.
						vAdjust = ws.genSubShiftTrans(tz);
						Iterator it = vAdjust.iterator();
						while (it.hasNext()) {
							AdjustResult result = (AdjustResult) it.next();
							if (result.getType().equals("D")) {
								// Keeps a result only under the day key equal to its begin date,
								// so each adjustment is recorded once. For example, with days 1
								// and 2, a "D" result starting on day 1 that also appears in day
								// 2's zone is kept only when key is day 1.
								if(result.get_DT_BG().getYYYYMMDD().equals(key)){
									if (isSave) {
										// Make AdjTime0
										DbRecord rec = new InitialRecord(userPro).getDbRecord("TadjTime0");
										rec.set("COMPANYID", getString("companyid"));
										rec.set("DOCID", getString("texshiftid"));
										rec.set("DOCTYPE", "EX");
										rec.set("DT_BG", result.get_DT_BG().getYYYYMMDD());
										rec.set("TM_BG", result.get_DT_BG().getCSCTime());
										rec.set("DT_EN", result.get_DT_EN().getYYYYMMDD());
										rec.set("TM_EN", result.get_DT_EN().getCSCTime());
										rec.set("UPDTYPE", result.getType());
										rec.set("DOCDATE", result.getAdjDate().getYYYYMMDD());
										rec.set("EMPLOYEEID", emp);
										rec.set("TIME0ID", result.getTimeCode());
										rec.set("EVENTGRP", result.getEventGroup().substring(0, 1)); // first letter of the event group only
										rec.set("OLDTIME0ID", result.getOldTime0());					
										rec.set("OLDEVENTGRP", result.getOldEventGroup());
										rec.set("LV_TY", result.get_LV_TY());
										rec.set("LV", result.get_LV());
										rec.set("TR_TYPE", result.getEventGroup());
										rec.set("HOUR_S", result.getHour_s());
										rec.set("WF_STATUS", getString("wf_status"));
										rec.save();
									} else {
										// Return Data to Update DW
										MyHashMap hmData = new MyHashMap();
										hmData.put("COMPANYID", getString("companyid"));
										hmData.put("DOCID", getString("texshiftid"));
										hmData.put("DOCTYPE", "EX");
										hmData.put("DT_BG", result.get_DT_BG().getYYYYMMDD());
										hmData.put("TM_BG", result.get_DT_BG().getCSCTime());
										hmData.put("DT_EN", result.get_DT_EN().getYYYYMMDD());
										hmData.put("TM_EN", result.get_DT_EN().getCSCTime());
										hmData.put("UPDTYPE", result.getType());
										hmData.put("DOCDATE", result.getAdjDate().getYYYYMMDD());
										hmData.put("EMPLOYEEID", emp);
										hmData.put("TIME0ID", result.getTimeCode());
										hmData.put("EVENTGRP", result.getEventGroup().substring(0, 1)); // first letter of the event group only
										hmData.put("OLDTIME0ID", result.getOldTime0());					
										hmData.put("OLDEVENTGRP", result.getOldEventGroup());
										hmData.put("LV_TY", result.get_LV_TY());
										hmData.put("LV", result.get_LV());
										hmData.put("TR_TYPE", result.getEventGroup());
										hmData.put("HOUR_S", result.getHour_s());
										hmData.put("WF_STATUS", getString("wf_status"));
										// The counter runs across all days, so preview keys are
										// unique for the whole call and follow day order, then
										// result order.
										hm.put(String.valueOf(i), hmData);
										i++;
									}
								}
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
	 * Lists the shifts an employee would work under the given time code over the document days.
	 * They are saved to TadjTime0 when isSave is true, or returned keyed "1", "2" and so on. The
	 * working shift is read as generated, without the adjust and link steps the sub path runs.
	 */
	private MyHashMap genAddRecordDetail(String emp, String timeCode, boolean isSave) {
		MyHashMap hm = new MyHashMap();

		try {
			DbRecord inqEmp = new InitialRecord(userPro).getDbRecord("MEMPLOYEE");
			inqEmp.setParam("rsc_skip", "true");
			inqEmp.setColumn("employeeid, time0, companyid, status, startdate, resigndate");
			inqEmp.set("employeeid", emp);
			if (inqEmp.search() == 1) {
				Mtime0 recTime = (Mtime0) new InitialRecord(userPro).getDbRecord("Mtime0");
				recTime.set("time0id", timeCode);
				recTime.set("companyid", userPro.get("companyid"));
				recTime.search();

				// one day before and after the document range
				CscCalendar cs1 = new CscCalendar(getString("start_date"));
				cs1.decDate();
				CscCalendar cs2 = new CscCalendar(getString("end_date"));
				cs2.incDate();
				WorkingShift ws = null;
				
				String isTimeExChange = "";
				try{
					isTimeExChange = StaticConfig.getConfigCompany(userPro, "TA_TIMEEXCHANGE");
				}catch (Exception e) {
					System.out.print("Can't Exchange time with stopday...");
				}
				
				if(isTimeExChange.equals("")){
					recTime.setEmpRec(inqEmp);
					ws = recTime.genWorkingShift(new CscCalendar(cs1.getYYYYMMDD()), new CscCalendar(cs2.getYYYYMMDD()));
				}else{
					recTime.setEmpRec(inqEmp);
					ws = recTime.genWorkingShift(new CscCalendar(cs1.getYYYYMMDD()), new CscCalendar(cs2.getYYYYMMDD()),"true");
				}
				
				if (!ws.isEmpty()) {
					int i = 1;
					// cs1 goes back to start_date and cs2 back to end_date. Shifts
					// dated from start_date through end_date therefore pass the check below.
					// Example: start day 1 and end day 3 keep shifts dated 1 to 3.
					cs1.incDate();
					cs2.decDate();
					Iterator its = ws.keySet().iterator();
					while (its.hasNext()) {
						DayShift ds = (DayShift) ws.get(its.next());
						
						Iterator it2 = ds.keySet().iterator();
						while (it2.hasNext()) {
							Shift sh = (Shift) ds.get(it2.next());
							// The lower bound uses afterEquals while the upper bound uses
							// beforeEqualsDate, so the two ends are compared by different calendar
							// methods.
							if (sh.getShiftDate().afterEquals(cs1) && sh.getShiftDate().beforeEqualsDate(cs2)) {
								if (isSave) {
									// Make AdjTime0
									DbRecord rec = new InitialRecord(userPro).getDbRecord("TadjTime0");
									rec.set("COMPANYID", getString("companyid"));
									rec.set("DOCID", getString("texshiftid"));
									rec.set("DOCTYPE", "EX");
									rec.set("DT_BG", sh.get_c_dt_in().getYYYYMMDD());
									rec.set("TM_BG", sh.get_c_dt_in().getCSCTime());
									rec.set("DT_EN", sh.get_c_dt_out().getYYYYMMDD());
									rec.set("TM_EN", sh.get_c_dt_out().getCSCTime());
									// In the save branch UPDTYPE takes the shift's event group,
									// while the preview branch below writes "T".
									rec.set("UPDTYPE", sh.getEventGroup());
									rec.set("DOCDATE", sh.getShiftDate().getYYYYMMDD());
									rec.set("EMPLOYEEID", emp);
									rec.set("TIME0ID", sh.getTimeCode());
									rec.set("EVENTGRP", sh.getEventGroup());
									rec.set("OLDTIME0ID", sh.getOldTimeCode());					
									rec.set("OLDEVENTGRP", sh.getOldEventGroup());
									rec.set("LV_TY", sh.getLV_Type());
									rec.set("LV", sh.getLv());
									rec.set("TR_TYPE", sh.getTR_Type());
									rec.set("HOUR_S", sh.getHour_s());
									rec.set("WF_STATUS", getString("wf_status"));
									rec.save();
								} else {
									// Return Data to Update DW
									MyHashMap hmData = new MyHashMap();
									hmData.put("COMPANYID", getString("companyid"));
									hmData.put("DOCID", getString("texshiftid"));
									hmData.put("DOCTYPE", "EX");
									hmData.put("DT_BG", sh.get_c_dt_in().getYYYYMMDD());
									hmData.put("TM_BG", sh.get_c_dt_in().getCSCTime());
									hmData.put("DT_EN", sh.get_c_dt_out().getYYYYMMDD());
									hmData.put("TM_EN", sh.get_c_dt_out().getCSCTime());
									hmData.put("UPDTYPE", "T");
									hmData.put("DOCDATE", sh.getShiftDate().getYYYYMMDD());
									hmData.put("EMPLOYEEID", emp);
									hmData.put("TIME0ID", sh.getTimeCode());
									hmData.put("EVENTGRP", sh.getEventGroup());
									hmData.put("OLDTIME0ID", sh.getOldTimeCode());					
									hmData.put("OLDEVENTGRP", sh.getOldEventGroup());
									hmData.put("LV_TY", sh.getLV_Type());
									hmData.put("LV", sh.getLv());
									hmData.put("TR_TYPE", sh.getTR_Type());
									hmData.put("HOUR_S", sh.getHour_s());
									hmData.put("WF_STATUS", getString("wf_status"));
									// The counter runs over every DayShift and Shift in key order.
									// A shift outside the range uses no number.
									hm.put(String.valueOf(i), hmData);
									i++;
								}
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
	 * The rows are cleared only when super allows the delete.
	 */
	protected boolean preDeleteTrigger() throws Exception {
		// The super result is returned unchanged, so a veto from super also keeps the adjustment
		// rows.
		boolean result = super.preDeleteTrigger();
		if (result) {
			delTexchangeShiftAdjData();
		}
		return result;
	}
	
	protected boolean preInsertTrigger() throws Exception {
		return super.preInsertTrigger();
	}

	protected boolean preUpdateTrigger() throws Exception {
		boolean result = super.preUpdateTrigger();
		// The rows are cleared whatever super returns, so a rejected update still leaves the
		// document without adjustment rows until postUpdateTrigger regenerates them.
		delTexchangeShiftAdjData();
		return result;
	}

	// doubles single quotes for use inside an SQL string literal
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Removes every tadjtime0 row for this document id with doctype EX. It runs in its own
	 * connection and commits at once, so the deletion is not tied to the caller's save.
	 */
	private void delTexchangeShiftAdjData() {
		try {
			StringBuffer filter = new StringBuffer();
			filter.append("delete from tadjtime0 ");
			filter.append(" where docid = '").append(escapeSql(getString("texshiftid"))).append("' and doctype = 'EX'");
			executeQuery(filter.toString());
		} catch (Exception e) {
			MyLog.error(this, e);
		}
	}

	/**
	 * Builds two deletes that each remove all EX rows of any document that has an EX row for one
	 * employee with DOCDATE inside start_date..end_date. For example, an older exchange document
	 * sharing a single day with this range loses all its rows, including rows outside the range.
	 */
	private void delDataAdjTime0() {
		try {
			CscCalendar bg = new CscCalendar(getString("start_date"));
			CscCalendar en = new CscCalendar(getString("end_date"));

			StringBuffer filter_emp = new StringBuffer();
			filter_emp.append(" delete from tadjtime0 where docid in ");
			// The dates go in as YYYYMMDD strings, and the comparison uses SQL between, which
			// includes both ends.
			filter_emp.append(" (select docid from tadjtime0 where DOCDATE between '").append(bg.getYYYYMMDD()).append("' and '").append(en.getYYYYMMDD()).append("'");
			filter_emp.append(" and employeeid = '").append(escapeSql(getString("emp_exchange"))).append("' and doctype in ('EX'))");
			filter_emp.append(" and doctype = 'EX'");
			
			StringBuffer filter_rec = new StringBuffer();
			filter_rec.append(" delete from tadjtime0 where docid in ");
			filter_rec.append(" (select docid from tadjtime0 where DOCDATE between '").append(bg.getYYYYMMDD()).append("' and '").append(en.getYYYYMMDD()).append("'");
			filter_rec.append(" and employeeid = '").append(escapeSql(getString("emp_receive"))).append("' and doctype in ('EX'))");
			filter_rec.append(" and doctype = 'EX'");

			// The exchanger's delete runs first. Each statement commits on its own, so if the
			// second one fails the first stays committed.
			executeQuery(filter_emp.toString());
			executeQuery(filter_rec.toString());
		} catch (Exception e) {
			MyLog.error(this, e);
		}
	}

	/**
	 * Runs one update statement on a connection for userPro's dbname with auto-commit off and
	 * read-uncommitted isolation, then commits. Errors are logged and not thrown, so callers carry
	 * on as if the statement succeeded.
	 */
	private void executeQuery(String sql) {
		CscConnection conn = null;
		Statement stmt = null;
		boolean autoCommit = true;
		try {
			conn = (CscConnection) StaticProperties.myConnection.getConnection(userPro.get("dbname"));
			autoCommit = conn.getAutoCommit();
			conn.setAutoCommit(false);
			conn.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
			stmt = conn.createStatement();
			stmt.executeUpdate(sql);
			conn.commit();
		} catch (Exception e) {
			MyLog.error("!! Error in Tabsent_nstda.delDataTleave_summary !!", e);
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
				if (conn != null) {
					// The connection's earlier auto-commit setting is put back before it is
					// closed, so later users of the connection get its original mode.
					conn.setAutoCommit(autoCommit);
					conn.close();
				}
			} catch (Exception e) {
				MyLog.error("!! Error : can't close statement or connection in Tchangeshift_nstda.delDataAdjTime0 !!", e);
			}
		}
	}

	/**
	 * Works one employee's change from oldshift to newshift for st..en. It saves "D" or "T" sub
	 * rows from oldshift's working shift, then builds newshift's shifts for the same days. The add
	 * rows are saved only when emp is not emp_exchange.
	 */
	private void genChangeShift(String emp, String oldshift, String newshift, String st, String en) {
		MyHashMap hm = new MyHashMap();
		MyHashMap hmRet = new MyHashMap();
		MyHashMap hmNewData = new MyHashMap();
		MyHashMap hmOldShift = new MyHashMap();
		Vector vAdjustSub = new Vector(); 
		Vector vAdjustAdd = new Vector(); 

		try {
			DbRecord dbEMP = new InitialRecord(userPro).getDbRecord("MEMPLOYEE");
			
			dbEMP.setColumn("employeeid,time0,companyid,status,startdate,resigndate");
			dbEMP.setParam("rsc_skip","true");
			dbEMP.set("employeeid", emp);
			
			if(dbEMP.search()==1){
				CscCalendar cs1 = new CscCalendar(st);
				CscCalendar cs2 = new CscCalendar(en);
				
					Mtime0 rec = (Mtime0) new InitialRecord(userPro).getDbRecord("Mtime0");
					rec.set("time0id", oldshift);
					rec.set("companyid", userPro.get("companyid"));
					if (rec.search() == 1) {
						rec.setEmpRec(dbEMP);
						
						WorkingShift ws = rec.genWorkingShift(new CscCalendar(cs1.getYYYYMMDD()), 
								new CscCalendar(cs2.getYYYYMMDD()),"true");
						
						if (!ws.isEmpty()) {
							ws.setUProfile(userPro);
							ws.setEmployeeid(dbEMP.getString("employeeid"));
							ws.overlapChecking();
							ws.createLink();		
							// Sub for emp
							vAdjustSub = ws.genSubShiftTrans(getDocTimeZone());
							int i = 1;
							Iterator it = vAdjustSub.iterator();
							while(it.hasNext()){
								AdjustResult result = (AdjustResult) it.next();
								if (result.getType().equals("D")) {
									DbRecord recSub = new InitialRecord(userPro).getDbRecord("TadjTime0");
									recSub.set("COMPANYID", getString("companyid"));
									recSub.set("DOCID", getString("texshiftid"));
									recSub.set("DOCTYPE", "EX");
									recSub.set("DT_BG", result.get_DT_BG().getYYYYMMDD());
									recSub.set("TM_BG", result.get_DT_BG().getCSCTime());
									recSub.set("DT_EN", result.get_DT_EN().getYYYYMMDD());
									recSub.set("TM_EN", result.get_DT_EN().getCSCTime());
									// The exchanging employee's sub rows get "D" and anyone else's
									// get "T". The add block below makes the same split by
									// employee.
									if (getString("emp_exchange").equals(emp)) {
										recSub.set("UPDTYPE", "D");
									} else {
										recSub.set("UPDTYPE", "T");
									}
									recSub.set("DOCDATE", result.getAdjDate().getYYYYMMDD());
									recSub.set("EMPLOYEEID", emp);
									recSub.set("TIME0ID", result.getTimeCode());
									recSub.set("EVENTGRP", result.getEventGroup().substring(0, 1)); // first letter of the event group only
									recSub.set("OLDTIME0ID", result.getOldTime0());					
									recSub.set("OLDEVENTGRP", result.getOldEventGroup());
									recSub.set("LV_TY", result.get_LV_TY());
									recSub.set("LV", "0");
									recSub.set("TR_TYPE", result.getEventGroup());
									recSub.set("HOUR_S", result.getHour_s());
									recSub.set("WF_STATUS", getString("wf_status"));
									recSub.save();
								}
							}
						}
						
						Mtime0 recAdd = (Mtime0) new InitialRecord(userPro).getDbRecord("Mtime0");
						recAdd.set("time0id", newshift);
						recAdd.set("companyid", userPro.get("companyid"));
						// The search result is not checked, and setByPassInitActualTime0(true) is
						// set only on this second Mtime0, before its working shift is generated.
						recAdd.search();
						recAdd.setEmpRec(dbEMP);
						recAdd.setByPassInitActualTime0(true);
						
						WorkingShift wsAdd = recAdd.genWorkingShift(new CscCalendar(cs1.getYYYYMMDD()), 
								new CscCalendar(cs2.getYYYYMMDD()),"true");
						
						if (!wsAdd.isEmpty()) {
							int j = 1;
							Iterator it = wsAdd.keySet().iterator();
							while (it.hasNext()) {
								DayShift ds = (DayShift) wsAdd.get(it.next());
								Iterator it2 = ds.keySet().iterator();
								while (it2.hasNext()) {
									Shift sh = (Shift) ds.get(it2.next());
									if (sh.getShiftDate().afterEqualsDate(cs1) && sh.getShiftDate().beforeEqualsDate(cs2)) {
										
										DbRecord recAddData = new InitialRecord(userPro).getDbRecord("TadjTime0");
										recAddData.set("COMPANYID", getString("companyid"));
										recAddData.set("DOCID", getString("texshiftid"));
										recAddData.set("DOCTYPE", "EX");
										recAddData.set("DT_BG", sh.get_c_dt_in().getYYYYMMDD());
										recAddData.set("TM_BG", sh.get_c_dt_in().getCSCTime());
										recAddData.set("DT_EN", sh.get_c_dt_out().getYYYYMMDD());
										recAddData.set("TM_EN", sh.get_c_dt_out().getCSCTime());
										recAddData.set("UPDTYPE", "T");
										recAddData.set("DOCDATE", sh.getShiftDate().getYYYYMMDD());
										recAddData.set("EMPLOYEEID", emp);
										recAddData.set("TIME0ID", sh.getTimeCode());
										recAddData.set("EVENTGRP", sh.getEventGroup());
										recAddData.set("OLDTIME0ID", sh.getOldTimeCode());
									
										if (hmOldShift.containsKey(sh.get_c_dt_in().getYYYYMMDD())) {
											recAddData.set("OLDTIME0ID", hmOldShift.getString(sh.get_c_dt_in().getYYYYMMDD()));
										} else {
											recAddData.set("OLDTIME0ID", sh.getOldTimeCode());
										}
										recAddData.set("OLDEVENTGRP", sh.getOldEventGroup());
										recAddData.set("LV_TY", sh.getLV_Type());
										recAddData.set("LV", "0");
										recAddData.set("TR_TYPE", sh.getTR_Type());
										recAddData.set("HOUR_S", sh.getHour_s());
										recAddData.set("WF_STATUS", getString("wf_status"));
										// For emp_exchange the add rows are built but never saved,
										// so that employee only gets the sub rows.
										if (!getString("emp_exchange").equals(emp)) {
											// Add  Only Receive
											recAddData.save();
										}
									}
								}
							}
						}
					} else {
						MyLog.debug("!! Time0id not found in Tchangeshift_nstda.genRecord() ,process teminate here !! ");
					}	// end search
				}	// end search employee
		} catch (Exception e) {
			MyLog.error(this, e);
		}
	}

	
	
	/**
	 * Gives the whole document one zone from start_date 00:00:00 to end_date 23:59:59. Callers
	 * that use it get results across all days at once, unlike the per-day map from
	 * getDocAllTimeZone.
	 */
	private TimeZone getDocTimeZone() {
		
		TimeZone tz = new TimeZone();
		CscCalendar cs1 = new CscCalendar(getString("start_date"));
		CscCalendar cs2 = new CscCalendar(getString("end_date"));
		tz.setBeginZone(
				new CscCalendar(
					new StringBuilder(String.valueOf(cs1.getYYYYMMDD())).append(" 00:00:00").toString()));
		tz.setEndZone(
				new CscCalendar(
						new StringBuilder(String.valueOf(cs2.getYYYYMMDD())).append(" 23:59:59").toString()));
		return tz;
	}
	
	
	/**
	 * Queues two transfer-time jobs that differ only in employeeBetween, one for each employee.
	 * Exceptions from createQuque reach the calling trigger.
	 */
	private void CreateQuque() throws Exception{
		
		CscCalendar st = new CscCalendar(getString("docdate"));
		st.decDate();
		
		HashMap hmCon1 = new HashMap();
		hmCon1.put("uprofile", userPro);
		hmCon1.put("employeeid", "transfer");
		// Company, language and application in the job conditions are fixed values and do not come
		// from this record or from userPro.
		hmCon1.put("companyid","100");
		hmCon1.put("schemaname", userPro.getSchemaName());
		hmCon1.put("lang", "THA");
		hmCon1.put("appname", "TA");
		hmCon1.put("startDate", getString("start_date"));
		hmCon1.put("endDate", getString("end_date"));
		hmCon1.put("cmdValue", "transfer");
		hmCon1.put("delStatus", "true");
		
		// Both bounds of the between clause hold the same id, so the job's employee filter matches
		// only emp_exchange.
		hmCon1.put("employeeBetween", new StringBuilder("(employeeid between '")
						.append(escapeSql(getString("emp_exchange"))).append("' and '")
						.append(escapeSql(getString("emp_exchange"))).append("')").toString());
		
		HashMap hmCon2 = new HashMap();
		hmCon2.put("uprofile", userPro);
		hmCon2.put("employeeid", "transfer");
		hmCon2.put("companyid","100");
		hmCon2.put("schemaname", userPro.getSchemaName());
		hmCon2.put("lang", "THA");
		hmCon2.put("appname", "TA");
		hmCon2.put("startDate", getString("start_date"));
		hmCon2.put("endDate", getString("end_date"));
		hmCon2.put("cmdValue", "transfer");
		hmCon2.put("delStatus", "true");
		hmCon2.put("employeeBetween", new StringBuilder("(employeeid between '")
			.append(escapeSql(getString("emp_receive"))).append("' and '")
			.append(escapeSql(getString("emp_receive"))).append("')").toString());
		
		GenProcessQuque gpq = new GenProcessQuque();
		// Both calls pass the same fixed process settings and differ only in the condition map, so
		// the exchanger's job is queued first and the receiver's second.
		gpq.createQuque( 
				userPro,"Auto TransferTime", "Auto TransferTime" ,"TransferTimeProcess", "TOT1", "ProcessWorkFlowTime", "9",
				hmCon1, "EXPORT_TXT", "P", "N","cond");
		gpq.createQuque( 
				userPro,"Auto TransferTime", "Auto TransferTime" ,"TransferTimeProcess", "TOT1", "ProcessWorkFlowTime", "9",
				hmCon2, "EXPORT_TXT", "P", "N","cond");
	}
}
