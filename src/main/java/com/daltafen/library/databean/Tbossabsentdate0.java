/*
 * Keeps an absence document header in step with its lines and with the time-adjustment table. The
 * insert and update triggers copy employee data from Memployee and switch workflow handling by
 * wf_status. They also push the header's wf_status onto every Tbossabsentdate1 line. After a save,
 * status 4 or 6 deletes the document's Tadjtime0 rows of doctype BA and rebuilds them from each
 * line's working shift. Status 8 or 9, and any delete, only remove those rows. The dbChild field
 * carries the detached lines from preUpdateTrigger to postUpdateTrigger and genRecord.
 */
package com.daltafen.library.databean;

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
import com.daltafen.library.utilities.CscTime;
import com.daltafen.library.utilities.MyLog;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class Tbossabsentdate0 extends RecordCmp {

	/**
	 * Holds the child table detached in preUpdateTrigger so a status-only update does not rewrite
	 * the lines; postUpdateTrigger attaches it again after the save.
	 */
	DbTable dbChild = null;
	
	public Tbossabsentdate0() {
		super("Tbossabsentdate0", "Tbossabsentdate0 Table");
	}
	
	/**
	 * Saves a second record, keyed by __oldDocumentID and the user's companyid, with workflow off.
	 * It writes only the key columns and wf_status. A cloned param carries __wf_status 8,
	 * wf_command delete and returnstatus true, with __oldWF removed, so the current record's own
	 * param map keeps its keys. Errors are logged, not thrown, so the insert goes on.
	 */
	private void updateReturnDocument(){
		try {
			HashMap cparam = (HashMap)param.clone();
			cparam.put("returnstatus", "true");	
			cparam.put("__wf_status", "8");
			cparam.put("wf_command", "delete");
			cparam.remove("__oldWF");
			DbRecord rec = (new InitialRecord(userPro)).getDbRecord("TBOSSABSENTDATE0");
			rec.setParam(cparam);
			rec.setColumn(rec.getListKey() + ",wf_status");
			rec.set("absentid", (String)cparam.get("__oldDocumentID"));
			rec.set("companyid", userPro.get("companyid"));
			rec.setWFOff();
			rec.save();
		}catch(Exception e){
			MyLog.error(this, e);
		}
	}
	
	/**
	 * Fills org fields from the Memployee row whose employeeid equals emp_request. If several rows
	 * match, the last one wins; if none match, the fields keep their values. Errors are only
	 * logged.
	 */
	private void setEmployeeDetail() {
		try {
			DbInquiry inq = (new InitialInquiry(userPro)).getDbInquiry();
			inq.setParam(param);
			inq.setSchemaName(userPro.getSchemaName());
			inq.initMyTable("Memployee", " employeeid='"+sqlLiteral(getString("emp_request"))+"'", "");
			inq.setColumn("employeeid, runno, branch, job, bossid, bu1, bu2, " +
					"bu3, bu4, bu5, salatype, workarea,  "
					+ "emp_position, emp_group, companyid");
			inq.refresh();
			while (inq.next()) {
				set("bu1", inq.getString("bu1"));
				set("bu2", inq.getString("bu2"));
				set("bu3", inq.getString("bu3"));
                set("bu4", inq.getString("bu4"));
				set("bu5", inq.getString("bu5"));
				
				set("job", inq.getString("job"));
				set("emp_group", inq.getString("emp_group"));
				set("emp_position", inq.getString("emp_position"));
				
				set("branch", inq.getString("branch"));
				set("bossid", inq.getString("bossid"));
				set("salatype", inq.getString("salatype"));
				set("workarea", inq.getString("workarea"));
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
	}
	
	/**
	 * The order matters: employee data first, then the returned document when __oldWF is "7".
	 * Next, workflow is switched off for statuses 4, 6, 8 and 9, and preProcessWf is skipped for
	 * 9. The lines take the header status last, once it is final.
	 */
	protected boolean preInsertTrigger() throws Exception {
		boolean result = super.preInsertTrigger();
		if (!getString("emp_request").equals("")) {
			setEmployeeDetail();
		}
		// The containsKey check guards the cast; a non-String __oldWF value would throw
		// ClassCastException out of the trigger.
		if (param.containsKey("__oldWF") && ((String)param.get("__oldWF")).equals("7")) {
			updateReturnDocument();
		}
		if ( getString("wf_status").equalsIgnoreCase("4") 
				|| getString("wf_status").equalsIgnoreCase("6")
				|| getString("wf_status").equalsIgnoreCase("8")
				|| getString("wf_status").equalsIgnoreCase("9")){
			setWFOff();
		}
		if(!getString("wf_status").equalsIgnoreCase("9")){
			preProcessWf();
		}
		updateWFChild(getString("wf_status"));
		return result;
	}
	
	protected boolean preUpdateTrigger() throws Exception {
		boolean result = super.preUpdateTrigger();
		// Reset on every update so lines detached by an earlier update are never attached again.
		dbChild = null;
		if ( getString("wf_status").equalsIgnoreCase("4") 
				|| getString("wf_status").equalsIgnoreCase("6")
				|| getString("wf_status").equalsIgnoreCase("8")
				|| getString("wf_status").equalsIgnoreCase("9")){
			setWFOff();	
		}
		if(!getString("wf_status").equalsIgnoreCase("9")){
			preProcessWf();
		}
		// For statuses 8, 7 and B only the key columns and wf_status are saved. The lines are
		// detached into dbChild so they are not rewritten.
		if ( getString("wf_status").equalsIgnoreCase("8") 
				|| getString("wf_status").equalsIgnoreCase("7")
				|| getString("wf_status").equalsIgnoreCase("B")){
			setColumn(getListKey() + ",wf_status");
			dbChild = (DbTable)getChild("Tbossabsentdate1");
			removeChild("Tbossabsentdate1");
		}
		if ( getString("wf_status").equalsIgnoreCase("4") 
				|| getString("wf_status").equalsIgnoreCase("6")){
			setEmployeeDetail();
		}
		// When the lines were just detached, updateWFChild takes its inquiry path and saves each
		// line's status directly.
		updateWFChild(getString("wf_status"));
		return result;
	}
	
	protected void postInsertTrigger() throws Exception {
		// A __wfcmd of "true" turns workflow on and any other value turns it off, before the
		// superclass post-insert runs. A missing key leaves the setting as it is.
		if (param.containsKey("__wfcmd")) {
            if (param.get("__wfcmd").equals("true")) 
            	setWFOn();
            else 
            	setWFOff();
        }

        super.postInsertTrigger();
		
		// Old Tadjtime0 rows are deleted before genRecord, so running the trigger again does not
		// duplicate them.
		if(getString("wf_status").equalsIgnoreCase("4") 
				|| getString("wf_status").equalsIgnoreCase("6")){
			delDataAdjTime0();
			genRecord();
		}else if (getString("wf_status").equalsIgnoreCase("8")
				|| getString("wf_status").equalsIgnoreCase("9")){
			delDataAdjTime0();
		}
	}
	
	protected void postUpdateTrigger() throws Exception {
		if (param.containsKey("__wfcmd")) {
            if (param.get("__wfcmd").equals("true")) 
            	setWFOn();
            else 
            	setWFOff();
        }

        super.postUpdateTrigger();
        // The lines are attached again after the superclass post-update, so genRecord below finds
        // them on the record.
        if (dbChild != null) {
        	putChild(dbChild);
        	dbChild = null;
        }
        if(getString("wf_status").equalsIgnoreCase("4") 
				|| getString("wf_status").equalsIgnoreCase("6")){
			delDataAdjTime0();
			genRecord();
		}else if (getString("wf_status").equalsIgnoreCase("8")
				|| getString("wf_status").equalsIgnoreCase("9")){
			delDataAdjTime0();
		}
	}
	
	protected void postDeleteTrigger() throws Exception {
		super.postDeleteTrigger();
		delDataAdjTime0();
	}
	
	/**
	 * Without an attached child, loads the lines through an inquiry, saves each cloned line with
	 * the new status, then detaches them. With an attached child, it only sets WF_STATUS on each
	 * in-memory line, and the header's save stores them. The do-while body runs once before eof is
	 * checked. Errors are only logged.
	 */
	private void updateWFChild(String wf){
		try {
			if (getChild("Tbossabsentdate1") == null){
			    DbInquiry inq = (new InitialInquiry(userPro)).getDbInquiry();
			    inq.setParam(param);
			    inq.setSchemaName(userPro.getSchemaName());
			    inq.initMyTable("Tbossabsentdate1", "", "");
			    inq.setColumn("ABSENTID, COMPANYID, LINE_NO, WF_STATUS");
			    putChild(inq);
			    refreshChild();
			    DbInquiry inqChild = (DbInquiry)getChild("Tbossabsentdate1");
				inqChild.refresh();
				DbRecord rec;
				while (inqChild.next()) {
					rec = inqChild.getCurrentDbRecord().cloneRecord(true);
					rec.set("wf_status", wf);
					rec.save();
				}
				removeChild("Tbossabsentdate1");
			}else{
				DbTable db = (DbTable)getChild("Tbossabsentdate1");
				db.first();
				DbRecord rec;
				do {
					rec = db.getCurrentRecordManager();
					rec.set("WF_STATUS", wf);
					db.next();
				} while (!db.eof());
			}
		}catch(Exception e){
			MyLog.error(this, e);	
		}
	}
	
	/**
	 * Deletes the Tadjtime0 rows whose docid is this absentid and whose doctype is BA, one cloned
	 * record at a time. Errors are logged and the trigger continues.
	 */
	private void delDataAdjTime0(){
		try {
			DbInquiry inq = (new InitialInquiry(userPro)).getDbInquiry();
			inq.setParam(param);
			inq.setSchemaName(userPro.getSchemaName());
			inq.initMyTable("Tadjtime0","docid='"+sqlLiteral(getString("absentid"))+"' and doctype='BA'"  , "");
			inq.setColumn("*");
			inq.refresh();
			while (inq.next()) {
				DbRecord rec = inq.getCurrentDbRecord().cloneRecord(true);
				rec.delete();
			}
		}catch(Exception e){
			MyLog.error(this, e);
		}
	}
	
	/**
	 * A time earlier than the shift's check-in time is moved to the next day. For example, with
	 * check-in 22, start 23 and end 6, the zone runs from 23 on date to 6 on the day after.
	 */
	private TimeZone getDocTimeZone(Shift shCheck, String date, float startTime, float endTime){
		TimeZone tz = new TimeZone();
		CscCalendar cs1 = new CscCalendar(date);
		CscCalendar cs2 = new CscCalendar(date);
		
		if (startTime < shCheck.get_c_dt_in().getCSCTime()){
			cs1.incDate();
		}
		if (endTime < shCheck.get_c_dt_in().getCSCTime()){
			cs2.incDate();
		}
		
		try {
			cs1.setCSCTime(startTime);
			cs2.setCSCTime(endTime);
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		tz.setBeginZone(new CscCalendar(cs1.getTimestamp()));
		tz.setEndZone(new CscCalendar(cs2.getTimestamp()));
		
		MyLog.debug(this, ">>> RESULT TIMEZONE="+tz);
		
		return tz;
	}
	
	/**
	 * For every line, builds the employee's working shift and saves one TadjTime0 row per
	 * adjustment result, day by day from start_date to end_date. An exception outside a day's own
	 * step is logged and passed on.
	 */
	private void genRecord(){
		try {
			// Lines held in dbChild are attached first, so a status-only update still generates
			// from them.
			if (dbChild != null) {
				putChild(dbChild);
			}
			DbTable db;
			if (getChild("Tbossabsentdate1") != null){
				db = (DbTable)getChild("Tbossabsentdate1");
				db.first();
			}else{
				db = (new InitialTable(userPro)).getDbTable("Tbossabsentdate1");
				db.setColumn("*");
				putChild(db);
				refreshChild("Tbossabsentdate1");
				db.first();
			}
			DbRecord recChild;
			do {
				recChild = db.getCurrentRecordManager();
				/* อ่านข้อมูลพนักงาน */
				DbInquiry inqEmp = (new InitialInquiry(userPro)).getDbInquiry();
				inqEmp.setParam(param);
			    inqEmp.setSchemaName(userPro.getSchemaName());
				inqEmp.initMyTable("Memployee", 
						"employeeid='"+sqlLiteral(recChild.getString("employeeid")) + "'", 
						"");
				inqEmp.setColumn("employeeid, time0, companyid, status, startdate, resigndate");
				inqEmp.refresh();
				/* อ่านข้อมูลใน timecode */
				while (inqEmp.next()) {
					Mtime0 recTime = (Mtime0)(new InitialRecord(userPro)).getDbRecord("Mtime0");
					recTime.set("time0id", inqEmp.getString("time0"));
					recTime.set("companyid", userPro.get("companyid"));
					recTime.search();
					/* สร้างตารางเวลาเข้า-ออกงาน เพื่อเอามาคำนวน */
					CscCalendar cs1 = new CscCalendar(recChild.getString("start_date"));
					cs1.decDate();
					CscCalendar cs2 = new CscCalendar(recChild.getString("end_date"));
					cs2.incDate();
					recTime.setEmpRec(inqEmp.getCurrentDbRecord().cloneRecord(false));
					WorkingShift ws = recTime.genWorkingShift(new CscCalendar(cs1.getYYYYMMDD()), new CscCalendar(cs2.getYYYYMMDD()));
					if (!ws.isEmpty()) {
						ws.setUProfile(userPro);
						ws.setEmployeeid(inqEmp.getString("employeeid"));
						ws.adjustLeave();
						//เพื่อ Clear Overlap
						ws.overlapChecking();
						ws.createLink();
						// The clone wsCheck is used only to find each day's first shift; ws itself
						// produces the adjustments.
						WorkingShift wsCheck = (WorkingShift)ws.clone();
						Vector vAdjust = new Vector();
						/* หาค่าเวลาหักขาด/สาย */
						Shift shCheck = null;
						CscCalendar cscStart = new CscCalendar(recChild.getString("start_date"));
						CscCalendar cscEnd = new CscCalendar(recChild.getString("end_date"));
						// Walks each day from start_date to end_date inclusive. When a day has no
						// shift, shCheck keeps the previous day's shift.
						while(cscEnd.afterEquals(cscStart)){
							// first shift of the current day, kept from the previous day if none
							Iterator itDS = wsCheck.keySet().iterator();
							DayShift dsCheck = null;
							if (itDS.hasNext()){
								dsCheck = (DayShift)wsCheck.get(cscStart.getYYYYMMDD());
								if (dsCheck != null && !dsCheck.isEmpty()){
									Iterator itSH = dsCheck.keySet().iterator();
									if (itSH.hasNext()) {
										shCheck = (Shift)dsCheck.get((String)itSH.next());
									}
								}
							}
							
							// An error on one day is logged and the loop moves on to the next day.
							try{
								vAdjust = ws.genSubShiftTrans(getDocTimeZone(shCheck, cscStart.getDDMMYYYY(), 
										recChild.getFloat("start_time"),
										recChild.getFloat("end_time")));
								MyLog.debug(this, "\n\n<<<<<<<<<<<< Display Data To Save >>>>>>>>>>>>>");
								Iterator it = vAdjust.iterator();
								AdjustResult result;
								DbRecord rec;
								while (it.hasNext()) {
									result = (AdjustResult)it.next();
									// Results whose event group begins with O are not saved.
									if (!result.getEventGroup().substring(0, 1).equalsIgnoreCase("O")){ 
										MyLog.debug(this, result.toString());
										rec = (new InitialRecord(userPro)).getDbRecord("TadjTime0");
										rec.set("COMPANYID", getString("companyid"));
										rec.set("DOCID", getString("absentid"));
										rec.set("DOCTYPE", "BA");
										rec.set("DT_BG", result.get_DT_BG().getYYYYMMDD());
										rec.set("TM_BG", result.get_DT_BG().getCSCTime());
										rec.set("DT_EN", result.get_DT_EN().getYYYYMMDD());
										rec.set("TM_EN", result.get_DT_EN().getCSCTime());
										rec.set("UPDTYPE", result.getType());
										rec.set("DOCDATE", result.getAdjDate().getYYYYMMDD());
										rec.set("EMPLOYEEID", recChild.getString("employeeid"));
										rec.set("TIME0ID",result.getTimeCode());
										// Type A results take the line's type_absent; all other
										// types use T. LV_TY below takes the header's type_absent
										// instead.
										if (result.getType().equalsIgnoreCase("A")){
											rec.set("EVENTGRP", recChild.getString("type_absent"));
										}else{
											rec.set("EVENTGRP","T");
										}
										rec.set("OLDTIME0ID", "");
										rec.set("OLDEVENTGRP", "");
										rec.set("LV_TY", getString("type_absent"));
										// getHourDAdjust reads dt_bg, tm_bg, dt_en and tm_en from
										// the record built so far, so those fields must be set
										// first.
										rec.set("LV", getHourDAdjust(result.getTimeCode(), rec));
										rec.set("TR_TYPE", result.getEventGroup());
										rec.set("PRIORITY", "1");
										rec.save();
									}//end if (!result.getEventGroup().substring(0, 1).equalsIgnoreCase("O"))
								}
							}catch(Exception e1){
								MyLog.error(this, e1);
							}
							cscStart.incDate();
					    }
						
					
					}//เอ้นของ If
				}//end While inqEmp.next
				
				db.next();
			} while (!db.eof());
		} catch(Exception e){
			MyLog.error(this, e); 
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Returns the smaller of the scheduled hours and the record's span. Scheduled hours come from
	 * the Mtime1 row for the time code and dt_bg's day of week: timein1 to timeout2, minus the
	 * break from timeout1 to timein2. An end time earlier than its start rolls to the next day.
	 * The record span is also reduced by the break when the break lies wholly inside it. Example:
	 * in1 8, out1 12, in2 13, out2 17 gives a 1-hour break and 8 scheduled hours. A record from 8
	 * to 17 also gives 8. With no Mtime1 row, hour stays 0.
	 */
	private float getHourDAdjust(String timeCode, DbRecord recChild){
		float hour = 0f;
		try {
			float break_hour = 0f;
			CscCalendar cs1 = null; 
			CscCalendar cs2 = null; 
			
			CscCalendar cs = new CscCalendar(recChild.getString("dt_bg"));
			
			String filter = "time0id='"+sqlLiteral(timeCode)+"' and dayweekid='"+cs.getCSCDOW()+"'";
				 
			DbInquiry inqTime1 = (new InitialInquiry(userPro)).getDbInquiry();
			inqTime1.setParam(param);
			inqTime1.setSchemaName(userPro.getSchemaName());
			inqTime1.initMyTable("Mtime1", filter, "");
			inqTime1.setColumn("time0id, dayweekid, hour_d, companyid, timein1, timein2, timeout1, timeout2");
			inqTime1.refresh();
			if (inqTime1.next()){
				DbRecord rec = inqTime1.getCurrentDbRecord();
				cs1 = new CscCalendar(recChild.getString("dt_bg"));
				cs1.setCSCTime(rec.getFloat("timeout1"));
				
				cs2 = new CscCalendar(recChild.getString("dt_en"));
				cs2.setCSCTime(rec.getFloat("timein2"));
				
				if (rec.getFloat("timein2") < rec.getFloat("timeout1")){
					cs2.incDate();
				}
				break_hour = cs2.subForHour(cs1);
				CscCalendar cs3 = new CscCalendar(recChild.getString("dt_bg"));
				cs3.setCSCTime(rec.getFloat("timein1"));
				CscCalendar cs4 = new CscCalendar(recChild.getString("dt_en"));
				cs4.setCSCTime(rec.getFloat("timeout2"));
				
				if (rec.getFloat("timeout2") < rec.getFloat("timein1")){
					cs4.incDate();
				}
				
				CscTime c = new CscTime(cs4.subForHour(cs3));
				c.sub(break_hour);
				hour = c.getFloat();
			}
			CscCalendar c_dt_in = new CscCalendar(recChild.getString("dt_bg"));
			c_dt_in.setCSCTime(recChild.getFloat("tm_bg"));
			CscCalendar c_dt_out = new CscCalendar(recChild.getString("dt_en"));
			c_dt_out.setCSCTime(recChild.getFloat("tm_en"));
			float hourCom = c_dt_out.subForHour(c_dt_in);
			if (cs1 != null && cs2 != null && cs1.afterEquals(c_dt_in) && cs2.beforeEquals(c_dt_out)){
				CscTime c = new CscTime(hourCom);
				c.sub(break_hour);
				hourCom = c.getFloat();
			}
			if (hourCom < hour){
				hour = hourCom;
			}
		}catch(Exception e){
			MyLog.error(this, e);	
		}
		return hour;
	}
	
	/**
	 * Returns day_type of the last Meventgrp row that matches the header's TYPE_ABSENT, or "" if
	 * none match or on RemoteException. Other exceptions propagate.
	 */
	private String getDayType(){
		String result = "";
		try{
			DbInquiry inq = (new InitialInquiry(userPro)).getDbInquiry();
			inq.setParam(param);
			inq.setSchemaName(userPro.getSchemaName());
			inq.initMyTable("Meventgrp", "EVENTGRPID='"+sqlLiteral(getString("TYPE_ABSENT")) + "'", "");
			inq.setColumn("eventgrpid, companyid, day_type");
			inq.refresh();
			while (inq.next()){
				result = inq.getCurrentDbRecord().getString("day_type");
			}
			return result;
		}catch(RemoteException e){
			MyLog.error(this, e);
		}
		return result;
	}
	
	/**
	 * Doubles single quotes for use inside a quoted SQL literal; null becomes the text "null".
	 */
	private static String sqlLiteral(String value) {
		return String.valueOf(value).replace("'", "''");
	}
}
