/*
 * Handles a change-holiday document. Each child line names an employee, a first date and a second
 * date, and the triggers turn each line into adjustment rows in TADJTIME0. Those rows have doctype
 * CH and carry the document's chholidayid. Before insert, every line is checked against existing
 * adjustments and dry-run through genRecord. After insert or update with wf_status 4 or 6, the
 * document's old CH rows are deleted and each line's regenerated rows are saved; 8 and 9 only
 * delete, as does a delete. genRecord fills the two shared result maps, which each caller reads
 * right after the call, so calls must not interleave.
 */
package com.daltafen.library.databean;

import com.daltafen.library.database.MyHashMap;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.DbTable;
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

/**
 * Overrides the RecordCmp trigger hooks, and each override also calls the superclass hook of the
 * same name.
 */
public class Tchholiday0 extends RecordCmp {

	/**
	 * Employee inquiry created once by chkEmpInq and reused; genRecord resets its filter to a
	 * single employeeid before each refresh.
	 */
	private DbInquiry inqEmp = null;
	/**
	 * Rows that genRecord builds for one line when isSave is false, keyed "1", "2", ... in
	 * generation order. The add map comes from date2 and the sub map from date1; the post triggers
	 * write them to TADJTIME0 line by line.
	 */
	private MyTreeMap hmResult_Add = new MyTreeMap();
	private MyTreeMap hmResult_Sub = new MyTreeMap();
	/**
	 * Child table of change lines, fetched lazily by chkHoliday1. postInsertTrigger never fetches
	 * it, so it relies on preInsertTrigger having set it first.
	 */
	private DbTable dbHoliday1 = null;
	/**
	 * Set per child row before chkForChangeHoliday and genRecord; these fields hold the row's own
	 * calendar objects, not copies.
	 */
	private CscCalendar date1 = new CscCalendar();
	private CscCalendar date2 = new CscCalendar();
	private String empid = "";

	public Tchholiday0() {
		super("Tchholiday0", "Tchholiday0 Table");
	}
	
	/**
	 * Builds the Memployee inquiry on first use only. If creation throws, the error is only logged
	 * and inqEmp stays null, so genRecord then fails inside its try block and returns false.
	 */
	private void chkEmpInq() {
		try {
			if (inqEmp == null) {
				inqEmp = new InitialInquiry(userPro)
						.getDbInquiry();
				// The inquiry shares the document's param map and schema name, so it runs in the
				// same session context as the document.
				inqEmp.setParam(param);
				inqEmp.setSchemaName(userPro.getSchemaName());
				inqEmp.initMyTable("Memployee", "", "");
			}
		} catch (Exception e) {
			MyLog.debug(this, e);
		}
	}
	
	/**
	 * Looks the child up once by the name Tchholiday1; a lookup error is only logged and callers
	 * use dbHoliday1 as it stands.
	 */
	private void chkHoliday1() {
		try {
			if(dbHoliday1 == null)
				dbHoliday1 = (DbTable) getChild("Tchholiday1");	
		} catch(Exception e) {
			MyLog.debug(this, e);
		}
	}

	/**
	 * Checks each child row and does a dry run of genRecord to see that it gives rows. Any failure
	 * stops the insert with error_msg set.
	 */
	protected boolean preInsertTrigger() throws Exception {
		MyLog.debug(this, "******** PRE INSERT TCHHOLIDAY ********");
		hmResult_Add.clear();

		// The superclass result is returned only when every line passes; an empty child table
		// skips the loop and returns it unchanged.
		boolean result = super.preInsertTrigger();
		chkHoliday1();
		dbHoliday1.first();
		while (!dbHoliday1.eof()) {
			DbRecord recHoliday = dbHoliday1.getCurrentRecordManager();
			setEmpid(recHoliday.getString("employeeid")); 
			setDate1(recHoliday.getCscCalendar("change_date1"));
			setDate2(recHoliday.getCscCalendar("change_date2"));
			
			// A line fails when any Tadjtime0 row for the employee already begins on either date.
			// Only this failure sets saveStatus 99; the no-data failure below leaves it unchanged.
			if(!chkForChangeHoliday(getEmpid(), getDate1(), getDate2())) {							
				param.put("error_msg","Error Because This Day is Request Leave or OT");
				MyLog.debug(this, "NOT CHANGE HOLIDAY !!!");
				saveStatus = 99;
				return false;
			}

			// These workflow switches sit inside the loop, so with three lines setWFOff and
			// preProcessWf each run three times.
			if (this.getString("wf_status").equalsIgnoreCase("4")
					|| this.getString("wf_status").equalsIgnoreCase("6") 
					|| this.getString("wf_status").equalsIgnoreCase("8")
					|| this.getString("wf_status").equalsIgnoreCase("9")) {
				setWFOff();

			}
			if (!this.getString("wf_status").equalsIgnoreCase("9")) {
				preProcessWf();
			}

			
			// With isSave false the call only fills the two maps; nothing is written to the
			// database here.
			genRecord(this.getEmpid(), this.getDate1(), this.getDate2(), false);
			
			MyLog.debug("this.hmResult_Add=" + hmResult_Add);
			MyLog.debug("this.hmResult_Sub=" + hmResult_Sub);
			if(hmResult_Add.isEmpty() || hmResult_Sub.isEmpty()){
				
				param.put("error_msg","No Data For This Change Holiday");
				MyLog.error(this, "No Data For This Change Holiday");
				return false;
			}
			
			dbHoliday1.next();
		}
		return result;
	}

	protected boolean preUpdateTrigger() throws Exception {
		MyLog.debug(this, "******** PRE UPDATE TCHHOLIDAY ********");
		
		// No rows are generated in this trigger; the post-update trigger rebuilds them.
		hmResult_Sub.clear();

		boolean result = super.preUpdateTrigger();

		// Replaces any error_msg that an earlier failed attempt left in the shared param map.
		param.put("error_msg","No Error");

		if (this.getString("wf_status").equalsIgnoreCase("4")
				|| this.getString("wf_status").equalsIgnoreCase("6") || 
					this.getString("wf_status").equalsIgnoreCase("8")
					
				|| this.getString("wf_status").equalsIgnoreCase("9")) {
			setWFOff();

		}
		if (!this.getString("wf_status").equalsIgnoreCase("9")) {
			preProcessWf();
		}
		// For statuses 8, 7 and B the column list is narrowed to the list key plus wf_status
		// before the update runs.
		if (this.getString("wf_status").equalsIgnoreCase("8")
				|| this.getString("wf_status").equalsIgnoreCase("7")
				|| this.getString("wf_status").equalsIgnoreCase("B")) {
			setColumn(getListKey() + ",wf_status");
		}
		return result;
	}

	protected void postInsertTrigger() throws Exception {
		
		MyLog.debug(this, "******** POST INSERT TCHHOLIDAY ********");
		
		// A __wfcmd value of "true" turns workflow on, any other value turns it off, and an absent
		// key leaves it as the pre-insert trigger set it.
		if (param.containsKey("__wfcmd")) {

			if (param.get("__wfcmd").equals("true")) {

				setWFOn();
			} else {
				setWFOff();

			}
		}

		super.postInsertTrigger();

		// Statuses 4 and 6 replace this document's adjustments with each line's rows. 8 and 9 only
		// remove them. Deleting first keeps a resave from doubling the rows.
		if (this.getString("wf_status").equalsIgnoreCase("4") 
				|| this.getString("wf_status").equalsIgnoreCase("6")) {
			
			this.delDataAdjTime0();
			
			// For each line, sub rows are saved before add rows; if genRecord fails, the exception
			// ends the trigger.
			for (dbHoliday1.first(); !dbHoliday1.eof(); dbHoliday1.next()) {
				DbRecord recHol = dbHoliday1.getCurrentRecordManager();
				if (!this.genRecord(recHol.getString("employeeid"), recHol.getCscCalendar("change_date1"),
						recHol.getCscCalendar("change_date2"), false))
					throw new Exception("Change holiday adjustments could not be generated");
				this.saveHashMapData("TADJTIME0", hmResult_Sub);
				this.saveHashMapData("TADJTIME0", hmResult_Add);
			}
		}
		else if(this.getString("wf_status").equalsIgnoreCase("8")	|| this.getString("wf_status").equalsIgnoreCase("9")){
			this.delDataAdjTime0();
		}
		
		
	}

	protected void postUpdateTrigger() throws Exception {
		
		MyLog.debug(this, "******** POST UPDATE TCHHOLIDAY ********");
		
		String empid = "";
		// Fetches the child table here, because this path may run without a preceding insert on
		// this instance.
		this.chkHoliday1();
		if (this.getString("wf_status").equalsIgnoreCase("4") 
				|| this.getString("wf_status").equalsIgnoreCase("6")) {
			this.delDataAdjTime0(); // once: each line below adds its rows
		}
		// Same __wfcmd handling as after insert, applied before the superclass hook runs.
		if (param.containsKey("__wfcmd")) {

			if (param.get("__wfcmd").equals("true")) {

				setWFOn();
			} else {
				setWFOff();

			}
		}

		// The superclass post-update runs once per document.
		super.postUpdateTrigger();

		dbHoliday1.first();
		// Each pass regenerates rows from that line's employee and dates, overwriting the shared
		// fields.
		while (!dbHoliday1.eof()) {
			DbRecord recHol = dbHoliday1.getCurrentRecordManager();
			
			setEmpid(recHol.getString("employeeid")); 
			setDate1(recHol.getCscCalendar("change_date1"));
			setDate2(recHol.getCscCalendar("change_date2"));

			if (this.getString("wf_status").equalsIgnoreCase("4") 
					|| this.getString("wf_status").equalsIgnoreCase("6")) {
				if (!this.genRecord(this.getEmpid(), this.getDate1(), this.getDate2(), false))
					throw new Exception("Change holiday adjustments could not be generated");
				this.saveHashMapData("TADJTIME0", hmResult_Sub);
				this.saveHashMapData("TADJTIME0", hmResult_Add);
			}
			else if(this.getString("wf_status").equalsIgnoreCase("8")	|| this.getString("wf_status").equalsIgnoreCase("9")){
				this.delDataAdjTime0();
			}
			
			dbHoliday1.next();
		}
		
	}

	protected void postDeleteTrigger() throws Exception {
		
		MyLog.debug(this, "******** POST DELETE TCHHOLIDAY ********");

		super.postDeleteTrigger();
		// Runs after the superclass delete and removes every CH adjustment carrying this
		// chholidayid.
		this.delDataAdjTime0();
		
	}
	
	/**
	 * Deletes every Tadjtime0 row whose doctype is CH and whose docid equals this document's
	 * chholidayid. Each row is deleted through a clone of the cursor's current record. Any error
	 * is logged and swallowed, so the calling trigger carries on.
	 */
	private void delDataAdjTime0() {
		try {

			DbInquiry inq = new InitialInquiry(userPro).getDbInquiry();
			inq.setParam(param);
			inq.setSchemaName(userPro.getSchemaName());
			// quoteLiteral doubles any quote in the id, so the quote cannot end the SQL literal
			// early.
			inq.initMyTable("Tadjtime0", "docid='"
						+ quoteLiteral(this.getString("chholidayid")) + "' and doctype='CH' ", "");
			inq.setColumn("*");
			inq.refresh();
			while (inq.next()) {
				DbRecord rec = inq.getCurrentDbRecord().cloneRecord(true);
				rec.delete();
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		
	}
	
	/**
	 * Returns false when any Tadjtime0 row for empid, of any doctype, has dt_bg on cs1 or cs2. A
	 * query error is only logged and leaves the answer true.
	 */
	private boolean chkForChangeHoliday(String empid, CscCalendar cs1, CscCalendar cs2) {	
		boolean status = true;
		try {
			DbInquiry inq = new InitialInquiry(userPro)
					.getDbInquiry();
			inq.setParam(param);
			inq.setSchemaName(userPro.getSchemaName());
			inq.initMyTable("Tadjtime0", " (dt_bg='"+quoteLiteral(cs1.getYYYYMMDD())+"' or dt_bg='"+quoteLiteral(cs2.getYYYYMMDD())+"') and employeeid='"+quoteLiteral(empid)+"'", "");
			inq.setColumn("*");
			inq.refresh();
			if (inq.next())
				status = false;
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return status;
	}
	
	/**
	 * Doubles single quotes for use inside a quoted SQL literal, so a'b becomes a''b; null becomes
	 * the empty string.
	 */
	private static String quoteLiteral(String value) {
		if (value == null) {
			return "";
		}
		return value.replace("'", "''");
	}
	
	
	/**
	 * Builds a zone from the shift's check-in to its check-out. Each calendar is rebuilt from the
	 * date string, given the shift's time, then copied through its timestamp. If setting a time
	 * throws, the stack trace is printed and the zone uses the date-only calendars.
	 */
	private TimeZone getDocTimeZone(Shift shCheck){
		TimeZone tz = new TimeZone();
		CscCalendar cs1 = new CscCalendar(shCheck.get_c_dt_in().getYYYYMMDD());
		CscCalendar cs2 = new CscCalendar(shCheck.get_c_dt_out().getYYYYMMDD());
		
		try {
			cs1.setCSCTime(shCheck.get_c_dt_in().getCSCTime());
			cs2.setCSCTime(shCheck.get_c_dt_out().getCSCTime());
		} catch (Exception e) {
			e.printStackTrace();
		}		
		tz.setBeginZone(new CscCalendar(cs1.getTimestamp()));
		tz.setEndZone(new CscCalendar(cs2.getTimestamp()));
		System.out.println(">>> RESULT TIMEZONE="+tz);
		return tz;
	}

	/**
	 * For each matching employee, builds one-day working shifts for cs1 (sub) and cs2 (add) from
	 * the employee's Mtime0. Results are saved directly when isSave is true, otherwise collected
	 * in the maps. Any exception ends the whole run after logging, and false is returned.
	 */
	private boolean genRecord(String empid, CscCalendar cs1, CscCalendar cs2, boolean isSave) {
		// Both maps are cleared on every call, so they only hold rows from the latest call.
		hmResult_Add.clear();
		hmResult_Sub.clear();
		try {
			
			// One TADJTIME0 record is reused for every saved row and cleared with clearField
			// before each fill.
			DbRecord recADJ = new InitialRecord(userPro).getDbRecord("TADJTIME0");
	        recADJ.setColumn("*");
			
			chkEmpInq();
			// Quoting the id keeps a quote in it from breaking the filter.
			inqEmp.setFilter("employeeid='"+quoteLiteral(empid)+"'");
			inqEmp.setColumn("employeeid, time0, companyid, status, startdate, resigndate");
			inqEmp.refresh();
			// One pass per employee row matching empid; the key counter restarts at 1 on each
			// pass.
			while(inqEmp.next()) {
				// Loads the employee's Mtime0 by its time0 code and the session's companyid, then
				// attaches a copy of the employee row for shift generation.
				Mtime0 rec = (Mtime0) new InitialRecord(userPro)
						.getDbRecord("MTIME0");
				rec.set("time0id", inqEmp.getString("time0"));
				rec.set("companyid", userPro.get("companyid"));
				rec.search();
				rec.setEmpRec(inqEmp.getCurrentDbRecord().cloneRecord(false));
				
				int count = 1;		
				// A one-day working shift for cs1: start and end are the same date, with the time
				// dropped by rebuilding each from getYYYYMMDD.
				WorkingShift ws = rec.genWorkingShift(new CscCalendar(cs1
						.getYYYYMMDD()), new CscCalendar(cs1.getYYYYMMDD()));
				if(!ws.isEmpty()){
					MyLog.debug(this, "<<< WORKINGSHIFT OLD >>>");
					MyLog.debug(this, getUProfile(), ws.toString());
					ws.setUProfile(userPro);
					// adjust, setEmployeeid, overlapChecking and createLink run in this order
					// before any transactions are generated from ws.
					ws.adjust();
					ws.setEmployeeid(inqEmp.getString("employeeid"));
					ws.overlapChecking();
					ws.createLink();
					Vector vAdjustSub = new Vector();
					// The cs1 day's first shift is read from a clone. shCheck stays null when the
					// working shift or that day has no shifts, and then no sub rows are made.
					WorkingShift wsCheck = (WorkingShift)ws.clone();
					Shift shCheck = null;
					Iterator itDS = wsCheck.keySet().iterator();
					if(itDS.hasNext()){
						DayShift dsCheck = (DayShift) wsCheck.get(cs1.getYYYYMMDD());
						if(!dsCheck.isEmpty()){
							Iterator itSH = dsCheck.keySet().iterator();
							if(itSH.hasNext()){
								shCheck = (Shift)dsCheck.get((String)itSH.next());
							}
						}
					}
					MyLog.debug(this, "\n\n<<<<<<<<<<<< Display Data To Save >>>>>>>>>>>>>");
					if(shCheck != null){
						vAdjustSub = ws.genSubShiftTrans(this.getDocTimeZone(shCheck));
					}
					Iterator it = vAdjustSub.iterator();
					MyLog.debug(this, "SUB Transaction");
					while(it.hasNext()){
						AdjustResult result = (AdjustResult)it.next();
						MyLog.debug(this, result.toString());
						if(isSave){
							recADJ.clearField();
							recADJ.set("COMPANYID", this.getString("companyid"));
							recADJ.set("DOCID", this.getString("chholidayid"));
							recADJ.set("DOCTYPE", "CH");	
							recADJ.set("DT_BG", result.get_DT_BG().getYYYYMMDD());
					        recADJ.set("TM_BG", result.get_DT_BG().getCSCTime());
					        recADJ.set("DT_EN",result.get_DT_EN().getYYYYMMDD());
					        recADJ.set("TM_EN",result.get_DT_EN().getCSCTime());
					        // Type A results are stored as H on this sub side. Other types keep
					        // their type and take the first letter of their event group, so event
					        // group XYZ gives EVENTGRP X.
					        if(result.getType().equals("A")){
					        	recADJ.set("UPDTYPE", "H");
								recADJ.set("EVENTGRP", "H");
					        } else {
					        	recADJ.set("UPDTYPE", result.getType());
								recADJ.set("EVENTGRP", result.getEventGroup().substring(0,1));
					        }					    
					        recADJ.set("DOCDATE", result.getAdjDate().getYYYYMMDD());
					        recADJ.set("EMPLOYEEID", inqEmp.getString("employeeid"));
					        recADJ.set("TIME0ID", result.getTimeCode());
					        recADJ.set("OLDTIME0ID", result.getOldTime0());
					        recADJ.set("OLDEVENTGRP", result.getOldEventGroup());
					        recADJ.set("LV_TY", result.get_LV_TY());
					        recADJ.set("LV", "0");
					        recADJ.set("TR_TYPE", result.getEventGroup());
					        recADJ.save();
						} else {							
							// Same columns as a saved row, kept under keys "1", "2" and so on in
							// result order.
							MyHashMap hmData = new MyHashMap();											
							hmData.put("COMPANYID", this.getString("companyid"));
							hmData.put("DOCID", this.getString("chholidayid"));
							hmData.put("DOCTYPE", "CH");	
							hmData.put("DT_BG", result.get_DT_BG().getYYYYMMDD());
					        hmData.put("TM_BG", result.get_DT_BG().getCSCTime());
					        hmData.put("DT_EN",result.get_DT_EN().getYYYYMMDD());
					        hmData.put("TM_EN",result.get_DT_EN().getCSCTime());
					        if(result.getType().equals("A")){
					        	hmData.put("UPDTYPE", "H");
								hmData.put("EVENTGRP", "H");
					        } else {
					        	hmData.put("UPDTYPE", result.getType());
								hmData.put("EVENTGRP", result.getEventGroup().substring(0,1));
					        }					    
					        hmData.put("DOCDATE", result.getAdjDate().getYYYYMMDD());
					        hmData.put("EMPLOYEEID", inqEmp.getString("employeeid"));
					        hmData.put("TIME0ID", result.getTimeCode());
					        hmData.put("OLDTIME0ID", result.getOldTime0());
					        hmData.put("OLDEVENTGRP", result.getOldEventGroup());
					        hmData.put("LV_TY", result.get_LV_TY());
					        hmData.put("LV", "0");
					        hmData.put("TR_TYPE", result.getEventGroup());
					        hmResult_Sub.put(String.valueOf(count), hmData);
					        count++;
						}	
					}
				}		
				// Key numbering restarts for the add map.
				count = 1;
				// The cs2 shift is generated through the overload that takes the extra "true"
				// argument.
				WorkingShift wsAdd = rec.genWorkingShift(new CscCalendar(cs2
						.getYYYYMMDD()), new CscCalendar(cs2.getYYYYMMDD()),
						"true");
				if(!wsAdd.isEmpty()){
					MyLog.debug(this, "<<< WORKINGSHIFT ADD >>>");
					MyLog.debug(this, getUProfile(), wsAdd.toString());
					wsAdd.setUProfile(userPro);
					wsAdd.adjust();
					wsAdd.setEmployeeid(inqEmp.getString("employeeid"));
					wsAdd.overlapChecking();
					wsAdd.createLink();
					Vector vAdjustAdd = new Vector();
					WorkingShift wsCheck = (WorkingShift)wsAdd.clone();
					Shift shCheck = null;
					Iterator itDS = wsCheck.keySet().iterator();
					if(itDS.hasNext()){
						DayShift dsCheck = (DayShift) wsCheck.get(cs2.getYYYYMMDD());
						if(!dsCheck.isEmpty()){
							Iterator itSH = dsCheck.keySet().iterator();
							if(itSH.hasNext()){
								shCheck = (Shift)dsCheck.get((String)itSH.next());
							}
						}
					}
					MyLog.debug(this, "\n\n<<<<<<<<<<<< Display Data To Save >>>>>>>>>>>>>");
					// Unlike the sub side, add rows are generated only when the day's first shift
					// has event group H or I; otherwise vAdjustAdd stays empty.
					if(shCheck != null && (shCheck.getEventGroup().equals("H") || shCheck.getEventGroup().equals("I"))){
						vAdjustAdd = wsAdd.genSubShiftTrans(this.getDocTimeZone(shCheck));
					}					
					Iterator it = vAdjustAdd.iterator();
					MyLog.debug(this, "ADD Transaction");
					while(it.hasNext()){
						AdjustResult result = (AdjustResult)it.next();
						MyLog.debug(this, result.toString());
						if(isSave){
							recADJ.clearField();
							recADJ.set("COMPANYID", this.getString("companyid"));
							recADJ.set("DOCID", this.getString("chholidayid"));
							recADJ.set("DOCTYPE", "CH");	
							recADJ.set("DT_BG", result.get_DT_BG().getYYYYMMDD());
					        recADJ.set("TM_BG", result.get_DT_BG().getCSCTime());
					        recADJ.set("DT_EN",result.get_DT_EN().getYYYYMMDD());
					        recADJ.set("TM_EN",result.get_DT_EN().getCSCTime());
					        // On the add side, type A results become T instead of H.
					        if(result.getType().equals("A")){
					        	recADJ.set("UPDTYPE", "T");
								recADJ.set("EVENTGRP", "T");
					        } else {
					        	recADJ.set("UPDTYPE", result.getType());
								recADJ.set("EVENTGRP", result.getEventGroup().substring(0,1));
					        }					    
					        recADJ.set("DOCDATE", result.getAdjDate().getYYYYMMDD());
					        recADJ.set("EMPLOYEEID", inqEmp.getString("employeeid"));
					        recADJ.set("TIME0ID", result.getTimeCode());
					        recADJ.set("OLDTIME0ID", result.getOldTime0());
					        recADJ.set("OLDEVENTGRP", result.getOldEventGroup());
					        recADJ.set("LV_TY", result.get_LV_TY());
					        recADJ.set("LV", "0");
					        recADJ.set("TR_TYPE", result.getEventGroup());
					        recADJ.save();
						} else {
							MyHashMap hmData = new MyHashMap();
							hmData.put("COMPANYID", this.getString("companyid"));
							hmData.put("DOCID", this.getString("chholidayid"));
							hmData.put("DOCTYPE", "CH");	
							hmData.put("DT_BG", result.get_DT_BG().getYYYYMMDD());
					        hmData.put("TM_BG", result.get_DT_BG().getCSCTime());
					        hmData.put("DT_EN",result.get_DT_EN().getYYYYMMDD());
					        hmData.put("TM_EN",result.get_DT_EN().getCSCTime());
					        if(result.getType().equals("A")){
					        	hmData.put("UPDTYPE", "T");
								hmData.put("EVENTGRP", "T");
					        } else {
					        	hmData.put("UPDTYPE", result.getType());
								hmData.put("EVENTGRP", result.getEventGroup().substring(0,1));
					        }					    
					        hmData.put("DOCDATE", result.getAdjDate().getYYYYMMDD());
					        hmData.put("EMPLOYEEID", inqEmp.getString("employeeid"));
					        hmData.put("TIME0ID", result.getTimeCode());
					        hmData.put("OLDTIME0ID", result.getOldTime0());
					        hmData.put("OLDEVENTGRP", result.getOldEventGroup());
					        hmData.put("LV_TY", result.get_LV_TY());
					        hmData.put("LV", "0");
					        hmData.put("TR_TYPE", result.getEventGroup());
					        hmResult_Add.put(String.valueOf(count), hmData);
					        count++;
						}
					}
				}
				
				// swap times and time codes between the first "T" add entry and the first "H" sub entry
				float w_in = 0;
				float w_out = 0;
				float h_in = 0;
				float h_out = 0;
				String tw = "";
				String th = "";
				String kw = "";
				String kh = "";
				
				// Worked case: say add row "2" is the first T row, with times 8 to 17 and code P,
				// and sub row "1" is the first H row, with times 9 to 18 and code Q. After the
				// swap, add "2" holds 9 to 18 with Q, and sub "1" holds 8 to 17 with P.
				Iterator it = hmResult_Add.keySet().iterator();
				while(it.hasNext()){
					String key = (String) it.next();
					MyHashMap hm = (MyHashMap)hmResult_Add.get(key);
					
					if(hm.getString("UPDTYPE").equals("T")){
						w_in = hm.getFloat("TM_BG");
						w_out = hm.getFloat("TM_EN");
						tw = hm.getString("TIME0ID");
						kw = key;
						break;
					}
				}
				
				it = hmResult_Sub.keySet().iterator();
				while(it.hasNext()){
					String key = (String) it.next();
					MyHashMap hm = (MyHashMap)hmResult_Sub.get(key);
					
					if(hm.getString("UPDTYPE").equals("H")){
						h_in = hm.getFloat("TM_BG");
						h_out = hm.getFloat("TM_EN");
						th = hm.getString("TIME0ID");
						kh = key;
						break;
					}
				}
				
				// When a side has no matching row, its key stays empty and matches no numbered
				// key, so that side is left unchanged. The other side then receives 0, 0 and an
				// empty code.
				MyHashMap hm = (MyHashMap)hmResult_Add.get(kw);
				if(hm != null){
					hm.put("TM_BG",h_in);
					hm.put("TM_EN",h_out);
					hm.put("TIME0ID",th);
					hmResult_Add.put(kw, hm);
				}
				MyHashMap hm2 = (MyHashMap)hmResult_Sub.get(kh);
				if(hm2 != null){
					hm2.put("TM_BG",w_in);
					hm2.put("TM_EN",w_out);
					hm2.put("TIME0ID",tw);
					hmResult_Sub.put(kh, hm2);
				}

			}
		}catch(Exception e) {
			MyLog.error(this, e);
			return false;
		}
		return true;
	}

	public CscCalendar getDate1() {
		return date1;
	}

	/**
	 * Stores the caller's calendar object itself, so later changes to that object show through
	 * getDate1.
	 */
	public void setDate1(CscCalendar date1) {
		this.date1 = date1;
	}

	public CscCalendar getDate2() {
		return date2;
	}

	public void setDate2(CscCalendar date2) {
		this.date2 = date2;
	}

	public String getEmpid() {
		return empid;
	}

	public void setEmpid(String empid) {
		this.empid = empid;
	}
	
	/**
	 * Runs the insert check for one line on its own. It sets the line fields and rejects a date
	 * that already has adjustments, or a line that yields no rows on either side, setting
	 * error_msg in both cases. Generated rows are left in the maps. Unexpected exceptions are only
	 * logged and the result stays true.
	 */
	public boolean chkChHoliday(String empid, CscCalendar chdate1, CscCalendar chdate2){
		boolean result = true;
		try {
			hmResult_Add.clear();
			hmResult_Sub.clear();
			this.setEmpid(empid);
			this.setDate1(chdate1);
			this.setDate2(chdate2);
			
			if (!chkForChangeHoliday(this.getEmpid(), this.getDate1(),
													  this.getDate2())) {
				param.put("error_msg", "Error Because This Day is Request Leave or OT");
				MyLog.debug(this, "NOT CHANGE HOLIDAY !!!");
				return false;
			}
			
			genRecord(this.getEmpid(), this.getDate1(), this.getDate2(), false);

			MyLog.debug("this.hmResult_Add=" + hmResult_Add);
			MyLog.debug("this.hmResult_Sub=" + hmResult_Sub);
			if(hmResult_Add.isEmpty() || hmResult_Sub.isEmpty()){
				
				param.put("error_msg","No Data For This Change Holiday");
				MyLog.error(this, "No Data For This Change Holiday");
				return false;
			}
		}catch (Exception e) {
			MyLog.debug(this, e);
		}
		
		return result;
	}

}
