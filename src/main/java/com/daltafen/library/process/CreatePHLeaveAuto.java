/*
 * Creates public-holiday (PH) absence records automatically for employees who are entitled to
 * public holidays. process() takes its employees from the queue-supplied processList, or otherwise
 * from a query of holidays that fall a configured number of days ahead. For each employee,
 * getShift builds the working shift around the holiday date and createPHLeave saves a
 * Tabsent_nstda row using that shift's in and out times. fixMissingLeave then compares this year's
 * holiday dates with the PH rows already saved and creates the missing ones. When the query finds
 * nobody, only that missing-leave pass runs, over every entitled employee.
 */
package com.daltafen.library.process;

import com.daltafen.library.database.CscConnection;
import com.daltafen.library.database.StaticConfig;
import com.daltafen.library.database.StaticProperties;
import com.daltafen.library.databean.Mtime0;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialEnvironment;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.timeattendance.DayShift;
import com.daltafen.library.timeattendance.ManageAdjustChangeHoliday;
import com.daltafen.library.timeattendance.ManageAdjustLeave;
import com.daltafen.library.timeattendance.Shift;
import com.daltafen.library.timeattendance.WorkingShift;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.UProfile;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class CreatePHLeaveAuto extends MyProcess {

	/**
	 * Only setYearId writes this value.
	 */
	private int yearid  = 0;
	private String PH   = "PH";
	/**
	 * Keyed by time code; getShift falls back to it when the employee record is not found.
	 */
	private HashMap hmShift = new HashMap();
    /**
     * Cache keyed by holiday code, each mapping this year's holiday dates (up to today) to empty
     * strings; initHolidayList fills each code only once per instance.
     */
    private HashMap<String,HashMap<String,String>> hmHoliday = new HashMap<String,HashMap<String,String>>();
    /**
     * Working set shared by findMissingLeave and fixMissingLeave, replaced for each employee; it
     * holds the holiday dates that still lack a PH row.
     */
    HashMap<String,String> hmHolidayMissList = new HashMap<String,String>();
	/**
	 * Start and end of the budget period; initBudgetPeriod overwrites both only when it finds a
	 * period containing today.
	 */
	private CscCalendar[] period = {new CscCalendar(),new CscCalendar()};

	/**
	 * Runs getQuery and turns each row into a map of employee fields, including hdate, the holiday
	 * that lies getInAdvAmount() days ahead.
	 */
	public Vector getProcessList(){
	  Vector v = new Vector();
	  CscConnection conn = null;
	  Statement stmt = null;
	  ResultSet rs = null;
	  try{
		this.initUProfile();
		this.getFieldBranchValue();
		conn = (CscConnection)StaticProperties.myConnection.getConnection( upf.get("dbname") );
		stmt = conn.createStatement();
		rs = stmt.executeQuery( getQuery() );
		while( rs.next() ){
		  HashMap empProp = new HashMap();
		  empProp.put("employeeid",rs.getString("employeeid"));
		  empProp.put("status",rs.getString("status"));
		  empProp.put("startdate",rs.getString("startdate"));
		  empProp.put("approve_date",rs.getString("approve_date"));
		  empProp.put("time0",rs.getString("time0"));
		  empProp.put("hdate",rs.getString("hdate"));
		  empProp.put("holidaycode",rs.getString("holidaycode"));		  
		  v.addElement(empProp);
		}
		// An empty result becomes a single sentinel entry with employeeid "default"; process()
		// reads that as "no upcoming holiday" and switches to the re-check pass.
		if(v.size() == 0 ){
			HashMap empProp = new HashMap();
			empProp.put("employeeid","default");
			v.addElement(empProp);			
		}
	  }catch(Exception e){ MyLog.error("!! Error in TransferTimeProcess.getProcessList() !!");
		MyLog.error(this, upf, e);
		// Rows read before a failure are kept, and the sentinel is added only when nothing was
		// read.
		if(v.size() == 0 ){
			HashMap empProp = new HashMap();
			empProp.put("employeeid","default");
			v.addElement(empProp);
		}
	  }finally{
		try{
		  if( rs != null ) rs.close();
		  if( stmt != null ) stmt.close();
		  if( conn != null ) conn.close();
		}catch( SQLException e1 ){ e1.printStackTrace(); }
	  }
	  return v;
	}
	
	/**
	 * Same row mapping as getProcessList but without hdate, because fixMissingLeave sets hdate
	 * itself for each missing date; a failure returns whatever rows were read so far, with no
	 * sentinel.
	 */
	public Vector getReChkMissPHList(){
		  Vector v = new Vector();
		  CscConnection conn = null;
		  Statement stmt = null;
		  ResultSet rs = null;
		  try{
			this.initUProfile();
			this.getFieldBranchValue();
			conn = (CscConnection)StaticProperties.myConnection.getConnection( upf.get("dbname") );
			stmt = conn.createStatement();
			rs = stmt.executeQuery( getReChkMissingPHQuery() );
			while( rs.next() ){
			  HashMap empProp = new HashMap();
			  empProp.put("employeeid",rs.getString("employeeid"));
			  empProp.put("status",rs.getString("status"));
			  empProp.put("startdate",rs.getString("startdate"));
			  empProp.put("approve_date",rs.getString("approve_date"));
			  empProp.put("time0",rs.getString("time0"));
			  empProp.put("holidaycode",rs.getString("holidaycode"));		  
			  v.addElement(empProp);
			}
		  }catch(Exception e){ MyLog.error("!! Error in TransferTimeProcess.getProcessList() !!");
		  }finally{
			try{
			  if( rs != null ) rs.close();
			  if( stmt != null ) stmt.close();
			  if( conn != null ) conn.close();
			}catch( SQLException e1 ){ e1.printStackTrace(); }
		  }
		  return v;
		}	
	
	private String getQuery(){
	  String sql = "";
	  try{
	    // The configured value is a column name of memployee, pasted into the meventgrp1 join.
	    String branchid = this.getFieldBranchValue();
	    CscCalendar today = new CscCalendar();
	    // Moves the target date forward by the advance amount, so with TAADVLV = 3 only employees
	    // whose holiday calendar has a date three days from now are selected.
	    today.incDate(getInAdvAmount());
	    InitialEnvironment inv = new InitialEnvironment( upf.getDbName() );
  	    inv.getValue("datasource-dbtype");
  	    sql = "select memployee.employeeid,memployee.companyid,memployee.publicholiday,memployee.status,memployee.startdate," +
  	    		"memployee.time0,memployee.approve_date,memployee.resigndate,memployee.branch,mtime0.holidaycode,mholiday1.hdate " +
  	    		"from memployee " +
  	    		"left join mtime0 on memployee.time0 = mtime0.time0id " +
  	    		" left join mholiday1 on mtime0.holidaycode = mholiday1.holidayid " +
  	    		" left join meventgrp1 on memployee."+branchid+" = meventgrp1.branchid and meventgrp1.eventgrpid = '"+PH+"'" +
  	    		" where memployee.status in ('A','B','S','V','W') and memployee.publicholiday = '1' and mholiday1.hdate = '"+today.getYYYYMMDD()+"'" ;
	    sql += " ORDER BY EMPLOYEEID ";
	    MyLog.debug("!! find emp to process query : "+sql );
	  }catch(Exception e){ MyLog.error(this, e); }
	  return sql;
	}
	
	/**
	 * Selects the same entitled, active-status employees as getQuery but without the holiday-date
	 * filter, so every employee with publicholiday = '1' is returned.
	 */
	private String getReChkMissingPHQuery(){
		  String sql = "";
		  try{
		    String branchid = this.getFieldBranchValue();
		    CscCalendar today = new CscCalendar();
		    today.incDate(getInAdvAmount());
		    InitialEnvironment inv = new InitialEnvironment( upf.getDbName() );
	  	    inv.getValue("datasource-dbtype");
	  	    sql = "select memployee.employeeid,memployee.companyid,memployee.publicholiday,memployee.status,memployee.startdate," +
	  	    		"memployee.time0,memployee.approve_date,memployee.resigndate,memployee.branch,mtime0.holidaycode " +
	  	    		"from memployee " +
	  	    		"left join mtime0 on memployee.time0 = mtime0.time0id " +
	  	    		" left join meventgrp1 on memployee."+branchid+" = meventgrp1.branchid and meventgrp1.eventgrpid = '"+PH+"'" +
	  	    		" where memployee.status in ('A','B','S','V','W') and memployee.publicholiday = '1' " ;
		    sql += " ORDER BY EMPLOYEEID ";
		    MyLog.debug("!! find emp to process query : "+sql );
		  }catch(Exception e){ MyLog.error(this, e); }
		  return sql;
		}	
	
	/**
	 * Reads the company setting TALVFD, which names the branch column; errors yield an empty
	 * string.
	 */
	private String getFieldBranchValue(){
	  String fld = "";
	  try{
		fld = StaticConfig.getConfigCompany(upf,"TALVFD");
	  }catch(Exception e){ MyLog.error(this, e); }
	  return fld;
	}

	public void process() throws Exception {
	  boolean inprocess = true;
	  initUProfile();
	  Vector vEmp = this.getEmpList();
	  this.initBudgetPeriod();
	  // Only a list of exactly one entry can be the sentinel; a real single employee still has
	  // inprocess left true.
	  if( vEmp.size() == 1 ){
		HashMap empProp = (HashMap)vEmp.get(0);
		String emp = (String) empProp.get("employeeid");
		if( emp.equals("default") ) inprocess = false; 
	  }
	  if( inprocess ){
		  CscCalendar[] shift = null;
		  for(int i = 0 ; i < vEmp.size(); i++){
			HashMap empProp = (HashMap)vEmp.get(i);
			shift = this.getShift(empProp);
			this.createPHLeave(empProp, shift);
		    // After creating the upcoming holiday's leave, back-fills any earlier holidays of this
		    // year for the same employee.
		    fixMissingLeave(empProp);
		  }		  
	  }else{ 
		ReCheckAllMissingPHLeave();
	  }
	}
	
	private void ReCheckAllMissingPHLeave(){
		// re-check every employee for this year's public holidays that have no PH leave yet
		try{
			Vector vcList = getReChkMissPHList();
			for(int i = 0; i < vcList.size(); i++){
				HashMap empProp = (HashMap)vcList.get(i);
				fixMissingLeave( empProp );
			}
		}catch(Exception e){ MyLog.error(this,upf,e); }		
	}
	
	/**
	 * The map's startdate must parse as a date, because holidays before it are skipped; hdate in
	 * the map is overwritten with each missing date in turn and keeps the last one afterwards.
	 */
	public void fixMissingLeave(HashMap hm){
		try{
			this.initHolidayList(hm);
			this.findMissingLeave(hm);
			CscCalendar stWork = new CscCalendar((String)hm.get("startdate"));
			CscCalendar lvDate = null;
		    Iterator it = hmHolidayMissList.keySet().iterator();
		    while(it.hasNext()){
		    	String date = (String) it.next();
		    	hm.put("hdate", date);
		    	MyLog.debug("!!! fix emp "+(String)hm.get("employeeid"));
		    	MyLog.debug("!!! fix date "+date);
		    	lvDate = new CscCalendar(date);
				if( lvDate.afterEqualsDate(stWork) ){
					CscCalendar[] shift = null;
					shift = this.getShift(hm);
					this.createPHLeave(hm, shift);				
				}else{
					MyLog.debug("!! data of leave request is prior employee start work date!!");
				}		    	
		    }
		    
		}catch(Exception e){ MyLog.error(this,upf,e); }
	}
	
    /**
     * A null holiday list from an unloaded code throws inside cloneHolidayList, whose catch
     * returns an empty map, so no dates are treated as missing.
     */
    private void findMissingLeave(HashMap hm){
    	try{
    		CscCalendar today = new CscCalendar();
    		CscCalendar stYear = new CscCalendar();
    		// Day 1 of month 0 turns the current date into the start of the year, so the range
    		// covers this year up to today.
    		stYear.setDate(1);
    		stYear.setMonth(0);
    		DbInquiry inq = new InitialInquiry(upf).getDbInquiry("Tabsent_nstda");
    		inq.setColumn("*");
    		inq.setFilter("employeeid = '"+(String)hm.get("employeeid")+"'" +
    				" and start_date between '"+stYear.getYYYYMMDD()+"' and '"+today.getYYYYMMDD()+"'" +
    				" and type_absent = 'PH'");
    		inq.refresh();
    		HashMap<String,String> hmHolidayList = hmHoliday.get((String)hm.get("holidaycode"));
            hmHolidayMissList = this.cloneHolidayList(hmHolidayList);    		
    		while(inq.next()){
    			// Keys match only when the start_date string equals the hdate string exactly.
    			if( hmHolidayMissList.containsKey(inq.getString("start_date")) ){
    				hmHolidayMissList.remove(inq.getString("start_date"));
    			}
    		}
    	}catch(Exception e){ MyLog.error(this,upf,e); }		
	}
	
    /**
     * Copies only the keys, so removals in findMissingLeave never touch the cached list in
     * hmHoliday.
     */
    private HashMap<String, String> cloneHolidayList(HashMap<String,String> hmHoliday){
    	HashMap<String, String> hmlist = new HashMap<String,String>();
    	try{
	  	    Iterator it = hmHoliday.keySet().iterator();
	  	    while(it.hasNext()){
	  	  	    String key = (String)it.next();
	  	  	    hmlist.put(key, "");
	  	    }
    	}catch(Exception e){ MyLog.error(this,upf,e); }
    	return hmlist;
    }
	
	private void initHolidayList(HashMap hm){
		try{
			if( !hmHoliday.containsKey((String)hm.get("holidaycode")) ){
				CscCalendar today = new CscCalendar();
				CscCalendar stYear = new CscCalendar();
				stYear.setDate(1);
				stYear.setMonth(0);
				
				DbInquiry inq = new InitialInquiry(upf).getDbInquiry("Mholiday1");
				inq.setColumn("holidayid,hdate,companyid");
				inq.setFilter("holidayid = '"+(String)hm.get("holidaycode")+"' and hdate between '"+stYear.getYYYYMMDD()+"' and '"+today.getYYYYMMDD()+"'");
				inq.refresh();
				HashMap<String,String> hmlist = new HashMap<String,String>();
				while(inq.next()){
					hmlist.put(inq.getString("hdate"), "");
				}
				hmHoliday.put((String)hm.get("holidaycode"), hmlist);
			}
		}catch(Exception  e){ MyLog.error(this,upf,e); }		
	}

	/**
	 * Returns {shift start, shift end}, or both null when no usable shift is found; createPHLeave
	 * checks for that.
	 */
	private CscCalendar[] getShift(HashMap hm){
	  CscCalendar[] sh = new CscCalendar[2];
	  try {
		  
		  String time0 = (String)hm.get("time0");
		  DbRecord db = new InitialRecord(upf).getDbRecord("Memployee");
		  db.setParam("rsc_skip","true");
		  db.setColumn("employeeid,companyid,time0,status,resigndate,startdate,publicholiday");
		  db.set("employeeid",(String)hm.get("employeeid"));
		  db.set("companyid",upf.getCompanyid());
		  // Exactly one matching employee record is required; otherwise the fallback at the end is
		  // used.
		  if(db.search()==1){
		  	
			  Mtime0 timeRec = (Mtime0)new InitialRecord(upf).getDbRecord("Mtime0");
			  timeRec.setColumn("*");
			  timeRec.set("time0id",db.getString("time0"));
			  timeRec.set("companyid",upf.getCompanyid());
			  		  
			  if( timeRec.search() == 1 ){

				  CscCalendar cs = new CscCalendar((String)hm.get("hdate"));
				  CscCalendar csEnd = new CscCalendar((String)hm.get("hdate"));
				  // Builds a six-day window starting at the holiday, so a later working day can
				  // supply the shift if the holiday itself is a rest day.
				  csEnd.incDate(5);
				  
				  timeRec.setEmpRec(db);
				  // The steps that follow layer shift transactions, holiday swaps, adjustments and
				  // user-defined shifts onto the generated shift, in this order, before leave data
				  // is applied.
				  WorkingShift wstmp = timeRec.genWorkingShift( new CscCalendar(cs.getTimestamp()),new CscCalendar(csEnd.getTimestamp()),"true");
				  wstmp.setUProfile(upf);
				  wstmp.meargeWithShiftTrans(db, new CscCalendar(cs.getTimestamp()), new CscCalendar(csEnd.getTimestamp()));
				  wstmp.setUProfile(upf);
				  wstmp.setEmployeeid(db.getString("employeeid"));
				  wstmp.setEmpTimeCode(db.getString("time0"));
				  wstmp.setEmprec(db);
				  ManageAdjustChangeHoliday mac = new ManageAdjustChangeHoliday(upf);
				  wstmp.adjustChangeHoliday(mac.getAdjustChangeHolidayData(wstmp, db),upf);
				  wstmp.adjust();
				  wstmp.adjShiftByUserDefind();
			      wstmp.createLink();
		  
				  ManageAdjustLeave mal = new ManageAdjustLeave(upf);
			      // Approved leave is merged in (entries with approve 'W' are excluded), so days
			      // already covered by leave show doc type "A".
			      mal.getAdjustLeaveData(wstmp, db,timeRec,"approve not in ('W')");
			      
				  Iterator it = wstmp.keySet().iterator();
				  while(it.hasNext()){
				  		String dkey = (String)it.next();
				  		DayShift ds = (DayShift)wstmp.get(dkey);
				  		Iterator dit = ds.keySet().iterator();
				  		// Only the first shift of each day is inspected.
				  		Shift s = (Shift)ds.get((String)dit.next());
				  		// An existing leave on a day reached before a workday stops the search
				  		// with nulls, which prevents a PH row from overlapping that leave.
				  		if( s.getDocType().equals("A") ){
				  			MyLog.error(" Can not take public holiday leave cause of this date already made a leave request "+s.getShiftDate());
				  			return sh;
				  		}else{
				  	  	  // Days whose event group is "H" or "I" are skipped; the first other day
				  	  	  // reached supplies the shift times.
				  	  	  if( s.getEventGroup().equals("H") || s.getEventGroup().equals("I") ){
				  		    continue;
				  	  	  }else{
				  	  	    sh[0] = new CscCalendar(s.get_sh_dt_in().getTimestamp());
				  	  	    sh[1] = new CscCalendar(s.get_sh_dt_out().getTimestamp());
				  	  	    break;
				  	  	  }
				  		  
				  		} 
				  	 
				  }//end .. loop it

			  } 
			  return sh;
		  }
		  sh = (CscCalendar[])hmShift.get(time0);
	  }catch(Exception e){ MyLog.error(this, upf, e); }
	  return sh;
	}
	
    /**
     * Writes one full-day PH absence (leave_day 1, leave_hour 0.00) with workflow status 6 under
     * actor AUTOPHLV.
     */
    private void createPHLeave(HashMap emp,CscCalendar[] shift){
      DecimalFormat df = new DecimalFormat("#0.00");
	  try {
		  if( shift[0] != null && shift[1] != null ){
			  DbRecord db = new InitialRecord(upf).getDbRecord("Tabsent_nstda");
			  db.setColumn("*");
			  db.set("employeeid",getHashMapValue("employeeid",emp));
			  db.set("companyid",upf.getCompanyid());
			  db.set("type_absent",PH);
			  db.set("start_date",shift[0].getYYYYMMDD());
			  // CSC time is written with two decimals, so 8.5 is stored as "8.50".
			  db.set("start_time",df.format(shift[0].getCSCTime()));
			  db.set("end_date",shift[1].getYYYYMMDD());
			  db.set("end_time",df.format(shift[1].getCSCTime()));
			  db.set("wf_status","6");
			  db.set("leave_format","0");
			  db.set("leave_hour","0.00");
			  db.set("leave_day","1");			  
			  db.set("actorid","AUTOPHLV");
			  // Records usage against the holiday's year, so a holiday in year Y gives "Y:1".
			  db.set("leaveused",new CscCalendar(this.getHashMapValue("hdate", emp)).getYear()+":1");
			  db.save();
			  MyLog.debug("!! save public holiday leave emp : "+getHashMapValue("employeeid",emp));
		  }else{
			  MyLog.debug("Create public holiday leave failed : "+getHashMapValue("employeeid",emp)+" on "+getHashMapValue("hdate",emp));
		  }
	  }catch(Exception e){ MyLog.error(this, upf, e); }	  
	}
	
	/**
	 * Returns an empty string, never null, for a missing key or a failure.
	 */
	private String getHashMapValue(String field,HashMap hm){
	  try{
		if( hm.containsKey(field) ) return (String)hm.get(field);
		MyLog.debug("!! key not found on hashmap !!");
	  }catch(Exception e){ MyLog.error(this, upf, e); }
	  return "";
	}
	
	private Vector getEmpList(){
	  // processList is set when the run comes from the queue; without it the employees are queried
	  // directly.
	  if(processList==null){
		  MyLog.error("!! CalculateVaction_New is from CSC_QUQUE !!");
		  return this.getProcessList();
	  }else{
		return processList;
	  }
	}
	  
	// function : init start date and end date of default budget period
	private void initBudgetPeriod(){
	  try{
	    CscCalendar lvdate = new CscCalendar();
		CscCalendar st     = new CscCalendar(StaticConfig.getConfigCompany(upf, "TA1001"));
		CscCalendar en     = new CscCalendar(StaticConfig.getConfigCompany(upf, "TA1002"));
		// When today lies within the configured TA1001–TA1002 range, that range is used as it
		// stands.
		if( lvdate.afterEqualsDate(st) && lvdate.beforeEqualsDate(en) ){
		  period[0] = st;
		  period[1] = en;
		}else if( lvdate.afterDate(en) ){
		  // Moves the range forward one year at a time, at most twice; for example, a range ending
		  // two years ago matches on the second shift.
		  for(int i = 1 ; i < 3 ; i++){
			st.incYear(1);
			en.incYear(1);
			if( lvdate.afterEqualsDate(st) && lvdate.beforeEqualsDate(en) ){
			  period[0] = st;
			  period[1] = en;
			  break;
			}
		  }
		}else if( lvdate.before(st) ){
		  for(int i = 1 ; i < 3 ; i++){
			st.decYear(1);
			en.decYear(1);
			if( lvdate.afterEqualsDate(st) && lvdate.beforeEqualsDate(en) ){
			  period[0] = st;
			  period[1] = en;
			  break;
			}
		  }		  
		}		
	  }catch(Exception e){ MyLog.error(this, upf, e); }
	}
	
	public void setYearId(int yearid){ this.yearid = yearid; }
	public void setParam(HashMap data){ 
	  // Fills the inherited map only when it is still unset; initUProfile reads dbname,
	  // employeeid, language and schema from data.
	  if( super.data == null ) super.data = data;
	  this.data = data; 
	}
	
	public void initUProfile(){
	  try{
	    // Builds the profile only once, as the AUTOPHLV user of company "100", with the security
	    // field turned off.
	    if( upf == null ){
		  upf = new UProfile();
		  upf.setUserName("AUTOPHLV");
		  upf.setDbName((String)data.get("dbname"));
		  upf.set("companyid","100");
		  upf.set("employeeid",(String)data.get("employeeid"));
		  upf.set("lang",(String)data.get("language"));
		  upf.set("appname","TA");
		  upf.setSchemaName( (String)data.get("schema"));
		  upf.set("__securityField","off");
		  upf.set("auto","true");
	    }
	  }catch(Exception e){ e.printStackTrace(); }
	}
	
	/**
	 * Reads TAADVLV; null or empty gives 5, and a non-numeric value throws in parseInt, which is
	 * caught and also leaves 5.
	 */
	public int getInAdvAmount(){
	  int amt = 5;
	  try{
		String conf = StaticConfig.getConfigCompany(upf,"TAADVLV");
		if(conf==null || conf.equals("") ){
		  amt = 5;
		}else{
		  amt = Integer.parseInt(conf);
		}
	  }catch(Exception e){ MyLog.error(this, upf, e); }
	  return amt;
	}
}
