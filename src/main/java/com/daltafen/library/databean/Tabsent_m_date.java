/*
 * Turns an absence request into per-day time-adjustment rows in Tadjtime0 and, when company
 * setting ta1006 is "1", first checks the employee's leave allowance. For the requested dates,
 * genRecord builds a working shift from the employee's Mtime0 time code, adjusts it, and turns
 * each day's chosen shift into AdjustResult entries. preInsertTrigger collects the type "A"
 * entries into hmResult and refuses the insert when there are none; postInsertTrigger then deletes
 * this document's doctype 'S' rows and saves hmResult in their place. Update and the other
 * workflow paths regenerate and save rows directly. inqEmp and inqTime1 are created once and
 * reused, and hour_s is written by getHourDAdjust and read immediately after by genRecord.
 */
package com.daltafen.library.databean;

import com.daltafen.library.database.MyHashMap;
import com.daltafen.library.database.StaticConfig;
import com.daltafen.library.formula.FormulaString;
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
import com.daltafen.library.utilities.CscTime;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.MyTreeMap;
import com.daltafen.library.utilities.UProfile;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * Record class for the Tabsent_m_date table; the trigger overrides choose by wf_status whether
 * adjustment rows are rebuilt (4, 6) or only removed (8, 9).
 */
public class Tabsent_m_date extends RecordCmp{
	/**
	 * Loop variable that genRecord reuses for each AdjustResult it walks; it holds the last one
	 * seen after a run.
	 */
	private AdjustResult result = null;
	/**
	 * Set as a side effect of getHourDAdjust and copied into HOUR_S by genRecord, so LV must be
	 * computed before HOUR_S is stored for the same row.
	 */
	private float hour_s = 0;
	
	/**
	 * Rows collected by genRecord(false), keyed "1", "2", ... in generation order; cleared at the
	 * start of each pre trigger and saved by postInsertTrigger, so the pre trigger must run first.
	 */
	private MyTreeMap hmResult = new MyTreeMap();

	
	/**
	 * Created once by chkEmpInq and shared by several methods; each caller sets its own filter and
	 * columns before refresh because earlier settings stay on the object.
	 */
	private DbInquiry inqEmp = null;
	
	private DbInquiry inqTime1 = null;
	
	public Tabsent_m_date() {
		super("Tabsent_m_date","Tabsent_m_date Table");
	}
	
	/**
	 * Doubles single quotes so a value can sit inside a quoted SQL literal, e.g. O'Neil becomes
	 * O''Neil; null yields an empty string.
	 */
	private static String sqlLiteral(String value){
		return value == null ? "" : value.replace("'", "''");
	}
	
	/**
	 * Marks the earlier document named by __oldDocumentID with wf_status 8. It works on a shallow
	 * copy of param so these extra keys never reach this record's own parameters. Errors are only
	 * logged.
	 */
	private void updateReturnDocument(){
		try{
			HashMap cparam = (HashMap)param.clone();
			cparam.put("returnstatus","true");
						
			cparam.put("__wf_status","8");
			cparam.put("wf_command","delete");
			cparam.remove("__oldWF");
						
			DbRecord rec = new InitialRecord(userPro).getDbRecord("TABSENT_M_DATE");
			rec.setParam(cparam);
			// Restricts the save to the key columns plus wf_status, so the earlier document's
			// other fields are left as they are.
			rec.setColumn(rec.getListKey() + ",wf_status");
			rec.set("absentid", (String)cparam.get("__oldDocumentID"));
			rec.set("companyid",userPro.get("companyid"));
						
			// Workflow is switched off for this save so only the status column is written.
			rec.setWFOff();
			rec.save();

		}catch(Exception e){
			MyLog.error(this,e);
		}
	}
	
	/**
	 * Creates inqEmp only on first use; a creation failure is logged at debug level and leaves the
	 * field null.
	 */
	private void chkEmpInq(){
		try{
			if(inqEmp == null){
				inqEmp = new InitialInquiry(userPro).getDbInquiry();
				inqEmp.setParam(param);
				inqEmp.setSchemaName(userPro.getSchemaName());
				inqEmp.initMyTable("Memployee","","");
			}
		}catch(Exception e){
			MyLog.debug(this,e);
		}
	}
	
	/**
	 * Same lazy creation as chkEmpInq, for the Mtime1 table used by getHourDAdjust.
	 */
	private void chkTime1Inq(){
		try{
			if(inqTime1 == null){
				inqTime1 = new InitialInquiry(userPro).getDbInquiry();
				inqTime1.setParam(param);
				inqTime1.setSchemaName(userPro.getSchemaName());
				inqTime1.initMyTable("Mtime1","","");
			}
		}catch(Exception e){
			MyLog.debug(this,e);
		}
	}
	
	/**
	 * Returns true when Tadjtime0 already holds a doctype 'S' or 'A' row for this employee whose
	 * docdate lies between start_date and end_date, both ends included by BETWEEN. On any error it
	 * returns false.
	 */
	private boolean chkLeaveSameDay(){
		boolean result = false;
		try{
			CscCalendar csc1 = new CscCalendar(getString("start_date"));
			CscCalendar csc2 = new CscCalendar(getString("end_date"));
			
			DbInquiry inq = new InitialInquiry(userPro).getDbInquiry();
			inq.setParam(param);
			inq.setSchemaName(userPro.getSchemaName());
			
			inq.initMyTable("Tadjtime0","employeeid='" + sqlLiteral(getString("employeeid")) + "' and " +
							"(doctype='S' or doctype='A') and " +
							"(docdate between '" + csc1.getYYYYMMDD() + 
							"' and '" + csc2.getYYYYMMDD() + "')","");
			
			inq.setColumn("*");

			inq.refresh();
			
			if(inq.next())
				return true;
		}catch(Exception e){
			MyLog.error(this, e);
		}
		return result;
	}
	
	/**
	 * Copies the employee's organisation fields onto this record. With no matching row the fields
	 * stay unchanged; with several rows the last one wins.
	 */
	private void setEmployeeDetail() {
		try {
			
			chkEmpInq();
			inqEmp.setFilter("employeeid='" + sqlLiteral(getString("employeeid")) + "'");
			inqEmp.setColumn("employeeid, runno, branch, job, bossid, bu1, bu2, bu3, bu4, bu5, salatype, workarea,  emp_position, emp_group, companyid");
			inqEmp.refresh();

			while(inqEmp.next()){
				this.set("bu1",inqEmp.getString("bu1"));
				this.set("bu2",inqEmp.getString("bu2"));
				this.set("bu3",inqEmp.getString("bu3"));
				this.set("bu4",inqEmp.getString("bu4"));
				this.set("bu5",inqEmp.getString("bu5"));
				this.set("job",inqEmp.getString("job"));
				this.set("emp_group",inqEmp.getString("emp_group"));
				this.set("emp_position",inqEmp.getString("emp_position"));
				this.set("branch",inqEmp.getString("branch"));
				this.set("bossid",inqEmp.getString("bossid"));
				this.set("salatype",inqEmp.getString("salatype"));
				this.set("workarea",inqEmp.getString("workarea"));
			}
		} catch (Exception e) {
			MyLog.error(this,e);
		} 
	}
	
	/**
	 * Reads hour_d for a time code from mtime0 and falls back to 8.0 hours when no row matches or
	 * the query fails.
	 */
	private double getHour_Day(String timeCode){
		double value = 8.0;
		try{
			DbInquiry inq1 = new InitialInquiry(getUProfile()).getDbInquiry();
			inq1.initMyTable("mtime0","time0id='" + sqlLiteral(timeCode) + "'","");
			inq1.setColumn("time0id,companyid,edesc,tdesc,hour_d");
			inq1.refresh();
			
			if(inq1.next())
				value = inq1.getCurrentDbRecord().getDouble("hour_d");
		}catch(Exception e){
			MyLog.error(this,e);
		}
		return value;
	}
	
	/**
	 * Returns false when the request overlaps existing adjustments, no working shift exists, the
	 * employee's service is below service_year, used plus requested time exceeds the limit, or the
	 * count limit is reached. An exception is logged and the method returns true.
	 */
	private boolean calulateLeaveRemain(){
		boolean result = true;
		try{
			if(chkLeaveSameDay()){
				return false;
			}
			
			CscCalendar startWorkingDate = null;
			
			String limit = "";
			int limit_times = 0;
			int service_year = 0;
			double hour_d = 0.0;
			String lv_type = "";
			FormulaString fs = new FormulaString();
			
			DbInquiry inqEvent = new InitialInquiry(getUProfile()).getDbInquiry();
			inqEvent.setSchemaName(getUProfile().getSchemaName());
			inqEvent.initMyTable("meventgrp","eventgrpid='" + sqlLiteral(getString("type_absent")) + "'","");
			inqEvent.setColumn("*");
			inqEvent.refresh();
			if(inqEvent.next()){
				DbRecord rec = inqEvent.getCurrentDbRecord();
				lv_type = rec.getString("daytype");
				
				chkEmpInq();
				inqEmp.setColumn("employeeid,companyid,vacation0,vacation1,time0,startdate,resigndate");
				inqEmp.setFilter("employeeid='" + sqlLiteral(getString("employeeid")) + "'");
				inqEmp.refresh();
				if(inqEmp.next()){
					hour_d = getHour_Day(inqEmp.getCurrentDbRecord().getString("time0"));
				
					// Daytype 7 takes the employee's vacation0 plus vacation1, converts both to
					// minutes with hour_d and back to a D:H:M string. If the conversion fails, the
					// limit becomes 00:00:00.
					if(rec.getString("daytype").equalsIgnoreCase("7")){
						try{
							int i = fs.DhmToM(inqEmp.getString("vacation0"), hour_d) + fs.DhmToM(inqEmp.getString("vacation1"), hour_d);
							limit = fs.MTODhm(i, hour_d);
						}catch(Exception e){
							MyLog.error(this,e);
							limit = "00:00:00";
						}
					}else
						limit = rec.getString("limit") + ":00:00";
					
					
					startWorkingDate = new CscCalendar(inqEmp.getString("startdate"));
				}else
					limit = rec.getString("limit") + ":00:00";
				
				limit_times = rec.getInt("limit_times");
				service_year = rec.getInt("service_year");
				
			}//if

			// used counts the tleave_summary rows in the period and ct accumulates their m_lv
			// values.
			int used = 0;
			CscTime ct = new CscTime();
			
			// Company settings ta1001/ta1002 bound the general leave period and ta1003/ta1004 the
			// vacation period; daytype 7 selects the vacation one.
			CscCalendar cscLeaveStart = new CscCalendar(StaticConfig.getConfigCompany(userPro, "ta1001"));
			CscCalendar cscLeaveEnd = new CscCalendar(StaticConfig.getConfigCompany(userPro, "ta1002"));
			
			CscCalendar cscVacationStart = new CscCalendar(StaticConfig.getConfigCompany(userPro, "ta1003"));
			CscCalendar cscVacationEnd = new CscCalendar(StaticConfig.getConfigCompany(userPro, "ta1004"));
			
			String filter = "";
			
			if(lv_type.equals("7")){
				filter = "employeeid='" + sqlLiteral(getString("employeeid")) + "' and " + 
				"(dateid between '" + cscVacationStart.getYYYYMMDD() + "' " +
				"and '" + cscVacationEnd.getYYYYMMDD() + "') and lv_type='" + sqlLiteral(getString("type_absent")) + "'";
			}else{
				filter = "employeeid='" + sqlLiteral(getString("employeeid")) + "' and " + 
				"(dateid between '" + cscLeaveStart.getYYYYMMDD() + "' " +
				"and '" + cscLeaveEnd.getYYYYMMDD() + "') and lv_type='" + sqlLiteral(getString("type_absent")) + "'";
			}
			DbInquiry inq = new InitialInquiry(getUProfile()).getDbInquiry();
			inq.setSchemaName(getUProfile().getSchemaName());
			inq.initMyTable("tleave_summary", filter,"");
			inq.setColumn("*");
			inq.refresh();
			
			while(inq.next()){
				ct.add(inq.getCurrentDbRecord().getFloat("m_lv"));
				used++;
			}

			// Number of days in the request that produce type "A" results; -1 means the employee
			// has no working shift for the range.
			int day_lv = getDayLeave();
			
			if(day_lv == -1)
				return false;
			
			CscCalendar csc = new CscCalendar(getString("start_date"));
			

			
			if(csc.subForDay(startWorkingDate) < service_year)
				return false;
			
			
			// Trace: m_lv total 2.0 gives 120, and 3 leave days at 8 hours gives 3*8*60 = 1440, so
			// 1560 is compared with the limit converted by DhmToM; anything above it is refused.
			if(((ct.getFloat()*60) + (day_lv*hour_d*60)) > fs.DhmToM(limit))
				return false;
			
			// A limit_times of 0 disables the count check; with limit_times 3 and three summary
			// rows already present, the request is refused.
			if(limit_times > 0 && limit_times <= used)
				return false;

		}catch(Exception e){
			MyLog.error(this,e);
		}
		return result;
	}
	
	/**
	 * Works like genRecord but only counts. It builds and adjusts the working shift, then for each
	 * requested day takes that day's first shift and counts the AdjustResults of type "A". The
	 * count runs across all days and all employee rows, and an empty working shift returns -1 at
	 * once.
	 */
	private int getDayLeave(){
		int day_leave = 0;
		
		AdjustResult adj = null;
		
		Vector vAdjust = new Vector();
		
		try{
			chkEmpInq();
			inqEmp.setFilter("employeeid='" + sqlLiteral(getString("employeeid")) + "'");
			inqEmp.setColumn("employeeid, time0, companyid, status, startdate, resigndate");
			inqEmp.refresh();

			while(inqEmp.next()) {
				Mtime0 rec = (Mtime0) new InitialRecord(userPro).getDbRecord("Mtime0");
				rec.set("time0id", inqEmp.getString("time0"));
				rec.set("companyid", userPro.get("companyid"));
				rec.search();

				// The shift range is widened by one day on each side, while the loop below still
				// walks only start_date through end_date.
				CscCalendar cs1 = new CscCalendar(getString("start_date")); cs1.decDate();
				CscCalendar cs2 = new CscCalendar(getString("end_date")); cs2.incDate();

				rec.setEmpRec(inqEmp.getCurrentDbRecord().cloneRecord(false));
				MyLog.debug(this, ">>>>>> DATE TO PROCESS >>>>>> start_date=" + cs1.getYYYYMMDD() + ", end_date=" + cs2.getYYYYMMDD());
				WorkingShift ws = rec.genWorkingShift(new CscCalendar(cs1.getYYYYMMDD()), 
						new CscCalendar(cs2.getYYYYMMDD()),getDayType());
				
				

				if (!ws.isEmpty()) {
					
					
					ws.setUProfile(userPro);
					ws.setEmployeeid(inqEmp.getString("employeeid"));
					// This path calls adjust(), whereas genRecord calls adjustLeave(), so the two
					// can classify the same days differently.
					ws.adjust();
					ws.overlapChecking();
					ws.createLink();

					// The clone is only read to find each day's shift, while genSubShiftTrans is
					// called on ws itself.
					WorkingShift wsCheck = (WorkingShift)ws.clone();
					Shift shCheck = null;
										
					CscCalendar cscStart = new CscCalendar(getString("start_date"));
					CscCalendar cscEnd = new CscCalendar(getString("end_date"));
					
					while(cscEnd.afterEquals(cscStart)){
						shCheck = null;
						Iterator itDS = wsCheck.keySet().iterator();
						
						if (itDS.hasNext()) {
							DayShift dsCheck = (DayShift)wsCheck.get(cscStart.getYYYYMMDD());

							if(!dsCheck.isEmpty()){
								Iterator itSH = dsCheck.keySet().iterator();
		
								if (itSH.hasNext()) {
									shCheck = (Shift)dsCheck.get((String)itSH.next());
								}
							}
						}
						
						try{
							// A day without a shift adds nothing to the count; an error on one day
							// is logged and the loop moves to the next date.
							if(shCheck != null){
								vAdjust = ws.genSubShiftTrans(getDocTimeZone(shCheck));
							
								MyLog.debug(this, "\n\n<<<<<<<<<<<< Display Data To Save >>>>>>>>>>>>>");
							
								Iterator it = vAdjust.iterator();
								
								while (it.hasNext()) {
									adj = (AdjustResult) it.next();
		
									MyLog.debug(this, adj.toString());
									
									if (adj.getType().equalsIgnoreCase("A")){
										day_leave += 1;
									}
								}
							}
						}catch(Exception e){
							MyLog.error(this,e);
						}
						
						cscStart.incDate();
					}					
				}else{
					return -1;
				}
			}
			
		}catch(Exception e){
			MyLog.error(this,e);
		}
		
		return day_leave;
	}
	
	/**
	 * Order matters here: the quota check, the employee fields, the workflow switch, then the
	 * preview generation that fills hmResult for postInsertTrigger.
	 */
	@Override
	protected boolean preInsertTrigger () throws Exception {
		boolean result = super.preInsertTrigger();
		
		hmResult.clear();
		
		String flag = "0";
		try{
			// If the setting cannot be read, flag stays "0" and the quota check is skipped.
			flag = StaticConfig.getConfigCompany(userPro, "ta1006");
		}catch(Exception e){
			MyLog.error(this,e);
		}
		
		try{
			if(flag.equals("1") && !calulateLeaveRemain()){	
				param.put("error_msg","Error You Not Have Remain For Leave");
				MyLog.debug(this,"NOT REQUEST LEAVE !!!");
				// saveStatus 99 together with error_msg tells the caller why the insert was
				// refused.
				this.saveStatus = 99;
				
				return false;
			}
		}catch(Exception e){
			MyLog.error(this,e);
		}
		
		if (!getString("employeeid").equals("")) {
			setEmployeeDetail();
		}
		

		
		// Statuses 4, 6, 8 and 9 turn workflow off; status 9 also skips preProcessWf below.
		if(getString("wf_status").equalsIgnoreCase("4") || getString("wf_status").equalsIgnoreCase("6") ||
		   getString("wf_status").equalsIgnoreCase("8") || getString("wf_status").equalsIgnoreCase("9")){
			setWFOff();
		}
		
		if(!getString("wf_status").equalsIgnoreCase("9"))
			preProcessWf();
		
		// Only collects rows here; nothing reaches Tadjtime0 until postInsertTrigger.
		genRecord(false);
		if(hmResult.isEmpty()){
			param.put("error_msg","No Data For This Request Absent");
			MyLog.error(this, "No Data For This Request Absent");
			return false;
		}
		
		// When __oldWF is "7", the earlier document is closed through updateReturnDocument after
		// the new one has passed every check.
		if(param.containsKey("__oldWF") && ((String)param.get("__oldWF")).equals("7")){
			updateReturnDocument();
		}
	
		return result;
	}
	
	/**
	 * For statuses 4 and 6 the document's adjustment rows are deleted and regenerated with saving
	 * on; for 8 and 9 they are only deleted. Statuses 8, 7 and B save just the keys and wf_status.
	 */
	@Override
	protected boolean preUpdateTrigger () throws Exception {
		boolean result = super.preUpdateTrigger();
		
		hmResult.clear();

		if(getString("wf_status").equalsIgnoreCase("4") || getString("wf_status").equalsIgnoreCase("6") ||
		   getString("wf_status").equalsIgnoreCase("8") || getString("wf_status").equalsIgnoreCase("9")){
						
			setWFOff();
		}
		
		if(getString("wf_status").equalsIgnoreCase("4") || getString("wf_status").equalsIgnoreCase("6")){
			delDataAdjTime0();
			genRecord(true);
		}else if(getString("wf_status").equalsIgnoreCase("8") || getString("wf_status").equalsIgnoreCase("9")){
			delDataAdjTime0();
		}
		
		if(!getString("wf_status").equalsIgnoreCase("9")){
			preProcessWf();
		}
		
		if(getString("wf_status").equalsIgnoreCase("8") || getString("wf_status").equalsIgnoreCase("7") ||
		   getString("wf_status").equalsIgnoreCase("B"))
			setColumn(getListKey() + ",wf_status");
	
		if (!getString("employeeid").equals("")) {
			setEmployeeDetail();
		}
		
		return result;
	}
	
	/**
	 * Public entry with the same rebuild rules as preUpdateTrigger, except that status 9 leaves
	 * existing rows in place.
	 */
	public void genAdjustTime(){
		if(getString("wf_status").equalsIgnoreCase("4") || getString("wf_status").equalsIgnoreCase("6")){
			delDataAdjTime0();
			genRecord(true);
		}else if(getString("wf_status").equalsIgnoreCase("8")){
			delDataAdjTime0();
		}
	}
	
	/**
	 * Returns the last matching Mtime0 row, or null when none matches or the query fails.
	 */
	public Mtime0 getTimeRecord(String id,UProfile up){
		Mtime0 rec = null;
		try{
			DbInquiry inq = new InitialInquiry(up).getDbInquiry();
			inq.setSchemaName(up.getSchemaName());
			inq.initMyTable("Mtime0","time0id='" + sqlLiteral(id) + "'","");
			inq.setColumn("*");
			inq.refresh();
			
			while(inq.next()){
				rec = (Mtime0)inq.getCurrentDbRecord();
			}
		}catch(Exception e){
			MyLog.error(this, e);
		}
		
		return rec;
	}
	
	/**
	 * __wfcmd "true" switches workflow on and any other value off before the parent trigger runs;
	 * hmResult must already be filled by preInsertTrigger for statuses 4 and 6.
	 */
	@Override
	protected void postInsertTrigger () throws Exception {
		if(param.containsKey("__wfcmd")){
			if(param.get("__wfcmd").equals("true"))
				setWFOn();
			else
				setWFOff();
		}
		super.postInsertTrigger();
		
		if(getString("wf_status").equalsIgnoreCase("4")|| getString("wf_status").equalsIgnoreCase("6") ){
			delDataAdjTime0();
			saveHashMapData("TADJTIME0",hmResult);
		}else if(getString("wf_status").equalsIgnoreCase("8") || getString("wf_status").equalsIgnoreCase("9")){
			delDataAdjTime0();
		}
	}
	
	/**
	 * Regenerates with saving on instead of using hmResult; the delete before it keeps a single
	 * set of rows even though preUpdateTrigger may already have written one.
	 */
	@Override
	protected void postUpdateTrigger () throws Exception {
		if(param.containsKey("__wfcmd")){
			if(param.get("__wfcmd").equals("true"))
				setWFOn();
			else
				setWFOff();
		}
		super.postUpdateTrigger();
		
		if(getString("wf_status").equalsIgnoreCase("4") || getString("wf_status").equalsIgnoreCase("6") ){
			delDataAdjTime0();
			genRecord(true);
		}else if(getString("wf_status").equalsIgnoreCase("8") || getString("wf_status").equalsIgnoreCase("9")){
			delDataAdjTime0();
		}
	}
	
	/**
	 * Removing the document also removes its doctype 'S' adjustment rows.
	 */
	@Override
	protected boolean preDeleteTrigger () throws Exception {
		boolean result = super.preDeleteTrigger();
		delDataAdjTime0();
		
		return result;
	}
	
	/**
	 * Deletes every Tadjtime0 row whose docid is this absentid with doctype 'S'; rows from other
	 * documents or doctypes are left alone.
	 */
	private void delDataAdjTime0(){
		try{
			DbInquiry inq = new InitialInquiry(userPro).getDbInquiry();
			inq.setParam(param);
			inq.setSchemaName(userPro.getSchemaName());
			inq.initMyTable("Tadjtime0","docid='" + sqlLiteral(getString("absentid")) + "' and doctype='S'","");
			inq.setColumn("*");
			inq.refresh();
			while(inq.next()){
				// Each row is cloned with true before delete, so the delete works on a detached
				// record rather than the inquiry's current one.
				DbRecord rec = inq.getCurrentDbRecord().cloneRecord(true);
				rec.delete();
			}
		}catch(Exception e){
			MyLog.error(this,e);
		}
	}
	
	/**
	 * Preview of the generated rows without saving; like preInsertTrigger it also adds them to
	 * hmResult.
	 */
	public MyTreeMap getDWRData(){
		return genRecord(false); 
	}
	
	/**
	 * With isSave true, every non-"O" result is written straight to TadjTime0; with isSave false,
	 * only type "A" results are collected into both the returned map and hmResult. The count keeps
	 * running across days and employee rows.
	 */
	private MyTreeMap genRecord(boolean isSave) {
		MyTreeMap hm = new MyTreeMap();
		
		int count = 1;
		
		Vector vAdjust = new Vector();
		
		try{
			chkEmpInq();
			inqEmp.setFilter("employeeid='" + sqlLiteral(getString("employeeid")) + "'");
			inqEmp.setColumn("employeeid, time0,companyid, status, startdate, resigndate");
			inqEmp.refresh();
			while(inqEmp.next()) {
				Mtime0 rec = (Mtime0) new InitialRecord(userPro).getDbRecord("Mtime0");
				rec.set("time0id", inqEmp.getString("time0"));
				rec.set("companyid", userPro.get("companyid"));
				rec.search();
				

				CscCalendar cs1 = new CscCalendar(getString("start_date")); cs1.decDate();
				CscCalendar cs2 = new CscCalendar(getString("end_date")); cs2.incDate();

				rec.setEmpRec(inqEmp.getCurrentDbRecord().cloneRecord(false));
				MyLog.debug(this, ">>>>>> DATE TO PROCESS >>>>>> start_date=" + cs1.getYYYYMMDD() + ", end_date=" + cs2.getYYYYMMDD());
				WorkingShift ws = rec.genWorkingShift(new CscCalendar(cs1.getYYYYMMDD()), 
						new CscCalendar(cs2.getYYYYMMDD()),getDayType());
				


				if (!ws.isEmpty()) {
					
					
					ws.setUProfile(userPro);
					ws.setEmployeeid(inqEmp.getString("employeeid"));
					// adjustLeave is the leave-specific adjustment, followed by overlap checking
					// and linking before transactions are generated.
					ws.adjustLeave();
					
					
					
					ws.overlapChecking();
					
					
					ws.createLink();

					WorkingShift wsCheck = (WorkingShift)ws.clone();
					Shift shCheck = null;
					
					
					
					
					CscCalendar cscStart = new CscCalendar(getString("start_date"));
					CscCalendar cscEnd = new CscCalendar(getString("end_date"));
					
					// Walks each requested date from start_date to end_date inclusive; a day
					// without a chosen shift produces no rows.
					while(cscEnd.afterEquals(cscStart)){
						Iterator itDS = wsCheck.keySet().iterator();
						
						if (itDS.hasNext()) {
							shCheck = null;
							DayShift dsCheck = (DayShift)wsCheck.get(cscStart.getYYYYMMDD());

							if(!dsCheck.isEmpty()){
								Iterator itSH = dsCheck.keySet().iterator();
		
								shCheck = null;
								// stop at the first shift whose TR type contains "T", otherwise keep the last one
								while(itSH.hasNext()){
									shCheck = (Shift)dsCheck.get((String)itSH.next());
									
									if(shCheck != null && shCheck.getTR_Type().indexOf("T") > -1)
										break;
								}
							}
						}
						
						
						
						try{
							DbRecord recADJ = new InitialRecord(userPro).getDbRecord("TadjTime0");
							recADJ.setColumn("*");
							
							if(shCheck != null){
								vAdjust = ws.genSubShiftTrans(getDocTimeZone(shCheck));
								
								MyLog.debug(this, "\n\n<<<<<<<<<<<< Display Data To Save >>>>>>>>>>>>>");
								
								Iterator it = vAdjust.iterator();
							
								
								while (it.hasNext()) {
									result = (AdjustResult) it.next();
									
									// Results whose event group starts with "O" are neither saved
									// nor collected.
									if(!result.getEventGroup().substring(0, 1).equalsIgnoreCase("O")){
										MyLog.debug(this, result.toString());
									
										if(isSave){
											recADJ.clearField();
											recADJ.set("COMPANYID",getString("companyid"));
											recADJ.set("DOCID",getString("absentid"));
											recADJ.set("DOCTYPE","S");
											recADJ.set("DT_BG",result.get_DT_BG().getYYYYMMDD());
											recADJ.set("TM_BG",result.get_DT_BG().getCSCTime());
											recADJ.set("DT_EN",result.get_DT_EN().getYYYYMMDD());
											recADJ.set("TM_EN",result.get_DT_EN().getCSCTime());
											recADJ.set("UPDTYPE",result.getType());
											recADJ.set("DOCDATE",result.getAdjDate().getYYYYMMDD());
											recADJ.set("EMPLOYEEID",getString("employeeid"));
											recADJ.set("TIME0ID",result.getTimeCode());
											recADJ.set("EVENTGRP",getString("type_absent"));
											recADJ.set("OLDTIME0ID","");
											recADJ.set("OLDEVENTGRP","");
											recADJ.set("LV_TY",getString("type_absent"));
											// LV is set before HOUR_S because getHourDAdjust
											// refreshes hour_s for this time code and date.
											recADJ.set("LV",getHourDAdjust(result.getTimeCode(),recADJ.getString("DT_BG")));
											recADJ.set("TR_TYPE",result.getEventGroup());
											recADJ.set("STATUS",getString("status"));
											recADJ.set("PRIORITY","1");
											recADJ.set("HOUR_S",hour_s);
											recADJ.set("OT_WORKAREA",result.getWorkarea());
											recADJ.save();
										}else{
											if (result.getType().equalsIgnoreCase("A")){
												MyHashMap hmData = new MyHashMap();	
												hmData.put("DOCID",getString("absentid"));
												hmData.put("DOCTYPE","S");
												hmData.put("DT_BG",result.get_DT_BG().getYYYYMMDD());
												hmData.put("TM_BG",result.get_DT_BG().getCSCTime());
												hmData.put("DT_EN",result.get_DT_EN().getYYYYMMDD());
												hmData.put("TM_EN",result.get_DT_EN().getCSCTime());
												hmData.put("UPDTYPE",result.getType());
												hmData.put("DOCDATE",result.getAdjDate().getYYYYMMDD());
												hmData.put("EMPLOYEEID",getString("employeeid"));
												hmData.put("TIME0ID",result.getTimeCode());
												hmData.put("EVENTGRP",getString("type_absent"));
												hmData.put("OLDTIME0ID","");
												hmData.put("OLDEVENTGRP","");
												hmData.put("LV_TY",getString("type_absent"));
												hmData.put("LV",getHourDAdjust(result.getTimeCode(),result.get_DT_BG().getYYYYMMDD()));
												hmData.put("TR_TYPE",result.getEventGroup());
												hmData.put("STATUS",getString("status"));
												hmData.put("PRIORITY","1");
												hmData.put("HOUR_S",hour_s);
												hmData.put("OT_WORKAREA",result.getWorkarea());
												
												// The same map object is stored in both collections,
												// so a change through one shows in the other.
												hm.put(String.valueOf(count), hmData);
												hmResult.put(String.valueOf(count), hmData);
												count++;
											}	
										}
									}
								}
							}
						}catch(Exception e){
							MyLog.error(this,e);
						}
						
						cscStart.incDate();
					}					
				}
			}
			
		}catch(Exception e){
			MyLog.error(this,e);
		}
		
		return hm;
	}
	
	
	/**
	 * Looks up hour_d in Mtime1 for the time code and the day-of-week of the date, e.g. the CSC
	 * weekday of DT_BG. It returns 0 when nothing matches.
	 */
	private float getHourDAdjust(String timeCode, String date){
		float hour = 0;
		this.hour_s = 0;
		
		try{
			CscCalendar cs = new CscCalendar(date);
			
			chkTime1Inq();
			inqTime1.setFilter("time0id='" + sqlLiteral(timeCode) + "' and dayweekid='" + cs.getCSCDOW() + "'");
			inqTime1.setColumn("time0id, dayweekid, hour_d, companyid, timein1, timein2, timeout1, timeout2");
			inqTime1.refresh();
			
			if(inqTime1.next()){
				DbRecord rec = inqTime1.getCurrentDbRecord();
				hour = rec.getFloat("hour_d");
				// Side effect read by genRecord for HOUR_S. When no Mtime1 row matches, hour_s
				// stays 0.
				this.hour_s = rec.getFloat("hour_d");
			}
		}catch(Exception e){
			MyLog.error(this,e);
		}
		
		return hour;
	}
	
	/**
	 * Builds a zone from the shift's c_dt_in to c_dt_out by copying date then time. If setting a
	 * time fails, the zone keeps the time the date-only constructor produced.
	 */
	private TimeZone getDocTimeZone(Shift shCheck) {
		TimeZone tz = new TimeZone();

		CscCalendar cs1 = new CscCalendar(shCheck.get_c_dt_in().getYYYYMMDD());
		CscCalendar cs2 = new CscCalendar(shCheck.get_c_dt_out().getYYYYMMDD());

		try {
			cs1.setCSCTime(shCheck.get_c_dt_in().getCSCTime());
			cs2.setCSCTime(shCheck.get_c_dt_out().getCSCTime());
		} catch (Exception e) {
			MyLog.error(this,e);
		}

		tz.setBeginZone(new CscCalendar(cs1.getTimestamp()));
		tz.setEndZone(new CscCalendar(cs2.getTimestamp()));

		MyLog.debug(this, ">>> RESULT TIMEZONE=" + tz);
		return tz;
	}
	
	/**
	 * Returns the daytype of the event group named by TYPE_ABSENT, the last row when several
	 * match, or an empty string when none do.
	 */
	private String getDayType(){
		String result = "";
		try{
			DbInquiry	inq = new InitialInquiry(userPro).getDbInquiry();
			inq.setParam(param);
			inq.setSchemaName(userPro.getSchemaName());
			inq.initMyTable("Meventgrp","EVENTGRPID='"+ sqlLiteral(getString("TYPE_ABSENT")) +"'","");
			inq.setColumn("eventgrpid, companyid, daytype");
			inq.refresh();
			
			while(inq.next())
				result = inq.getCurrentDbRecord().getString("daytype");
				
		}catch(RemoteException e){
			MyLog.error(this,e);
		}
		return result;
		
	}
}
