/*
 * Record bean for the Tot1 table. Before each insert or update it copies the employee's
 * organisation fields from MEMPLOYEE and stores TOTAL_TIME, taken from the start and end date and
 * time columns. After each insert, update or delete it queues a transfer-time process for the
 * employee over the document's date range. It also offers the document's time span either as one
 * TimeZone or as one TimeZone per day.
 */
package com.daltafen.library.databean;

import com.daltafen.library.service.GenProcessQuque;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.session.RecordCmp;
import com.daltafen.library.timeattendance.TimeZone;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.MyTreeMap;

import java.util.HashMap;

public class Tot1 extends RecordCmp
{
	private DbInquiry inqEmp=null;
	
	public Tot1()	{ super("Tot1","Tot1 Table");	}
	
	/**
	 * Copies fields only when the MEMPLOYEE search for this employee and the profile's company
	 * returns exactly one row; with zero or several matches the record's own values are left as
	 * they were.
	 */
	private void setEmployeeDetail(){
		try{
			DbRecord rec = new InitialRecord(userPro).getDbRecord("MEMPLOYEE");
			rec.setColumn("*");
			rec.setParam("rsc_skip", "true");
			rec.set("employeeid", getString("employeeid"));
			rec.set("companyid", userPro.get("companyid"));
			if(rec.search()==1){
				set("bu1",rec.getString("bu1"));
				set("bu2",rec.getString("bu2"));
				set("bu3",rec.getString("bu3"));
				set("bu4",rec.getString("bu4"));
				set("bu5",rec.getString("bu5"));
				set("job",rec.getString("job"));
				set("emp_group",rec.getString("emp_group"));
				set("emp_position",rec.getString("emp_position"));
				set("branch",rec.getString("branch"));
				set("bossid",rec.getString("bossid"));
				set("salatype",rec.getString("salatype"));
				set("workarea", rec.getString("workarea"));
			}
		}catch(Exception e){
			// Errors are only logged, so a failed lookup never stops the save.
			MyLog.error(this, e);
		}
		
	}

	protected boolean preInsertTrigger() throws Exception	{
		boolean ret =	super.preInsertTrigger();
		// Runs after the parent trigger, and the parent's result is returned unchanged, so these
		// lookups never veto the insert.
		setEmployeeDetail();
		set("TOTAL_TIME",getTotalOT());
		return ret;
	}
	
	protected boolean preUpdateTrigger() throws Exception	{
		boolean ret =	super.preUpdateTrigger();
		setEmployeeDetail();
		set("TOTAL_TIME",getTotalOT());
		return ret;
	}
	
	/**
	 * Joins start_date with start_time and end_date with end_time, then returns
	 * cs2.subForHour(cs1); if parsing throws before that call, 0 is returned.
	 */
	private float getTotalOT(){
		float result=0f;	
		CscCalendar cs1=new CscCalendar(getString("start_date"));
		CscCalendar cs2=new CscCalendar(getString("end_date"));
		try {
			cs1.setCSCTime(getFloat("start_time"));
			cs2.setCSCTime(getFloat("end_time"));
			result=cs2.subForHour(cs1);
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return result;
	}
	
	/**
	 * Builds one entry per calendar day from start_date through end_date inclusive, keyed by the
	 * day's YYYYMMDD text, each spanning start_time to end_time on that same day; a range three
	 * days apart gives four entries, and an end before the start gives an empty map.
	 */
	public MyTreeMap getDocAllTimeZone(){
		MyTreeMap hm=new MyTreeMap();
		CscCalendar begDate=new CscCalendar(getString("start_date"));
		CscCalendar endDate=new CscCalendar(getString("end_date"));
		
		while(begDate.beforeEquals(endDate)){
			CscCalendar cs1=new CscCalendar(begDate.getYYYYMMDD());
			CscCalendar cs2=new CscCalendar(begDate.getYYYYMMDD());
			try {
				cs1.setCSCTime(getFloat("start_time"));
				cs2.setCSCTime(getFloat("end_time"));
			} catch (Exception e) {
				MyLog.error(this, e);
			}
			TimeZone tz =new TimeZone();
			// New calendars are built from the timestamps so each stored zone owns its own
			// instances.
			tz.setBeginZone(new CscCalendar(cs1.getTimestamp()));
			tz.setEndZone(new CscCalendar(cs2.getTimestamp()));
			hm.put(begDate.getYYYYMMDD(),tz);
			// Advancing begDate is what ends the loop once it passes endDate.
			begDate.incDate();
		}
		return hm;
	}
	
	/**
	 * Unlike getDocAllTimeZone, returns a single span from the start date and time to the end date
	 * and time; on a parse error the calendars keep whatever was set before the failure.
	 */
	public TimeZone getDocTimeZone()	{

		CscCalendar cs1=new CscCalendar(getString("start_date"));
		CscCalendar cs2=new CscCalendar(getString("end_date"));

		try {
			cs1.setCSCTime(getFloat("start_time"));
			cs2.setCSCTime(getFloat("end_time"));
		} catch (Exception e) {
			MyLog.error(this, e);
		}
			
		TimeZone tz =new TimeZone();
		tz.setBeginZone(new CscCalendar(cs1.getTimestamp()));
		tz.setEndZone(new CscCalendar(cs2.getTimestamp()));
		return tz;
	}
	
	protected void postInsertTrigger() throws Exception{
		super.postInsertTrigger();
		CreateQuque();
	}
	
	protected void postUpdateTrigger() throws Exception{
		super.postUpdateTrigger();
		CreateQuque();
	}
	
	protected void postDeleteTrigger() throws Exception{
		super.postDeleteTrigger();
		CreateQuque();
	}
	
	/**
	 * The employeeBetween condition limits the queued process to this one employee by using the
	 * same id for both bounds.
	 */
	private void CreateQuque()throws Exception{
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
    	hmCon.put("employeeBetween", "(employeeid between '"+ sqlText(getString("employeeid")) +"' and '"+ sqlText(getString("employeeid"))+"')");
    	
    	GenProcessQuque gpq  = new GenProcessQuque();
    	gpq.createQuque(userPro, "Auto TransferTime", "Auto TransferTime" , "TransferTimeProcess", "TOT1", "ProcessWorkFlowTime", "9", hmCon, "EXPORT_TXT", "P", "N","cond");
	}

	/**
	 * Doubles single quotes so a value can sit inside a quoted SQL literal; null is returned as
	 * null.
	 */
	private static String sqlText(String value){
		return value == null ? null : value.replace("'", "''");
	}
}
