/*
 * Holds one overtime line linked to a Tot_m_date0 header by OTID. Before insert or update it
 * copies organisational fields from the employee master and stores the span from start date and
 * time to end date and time as TOTAL_TIME. After insert, update or delete it queues one transfer
 * job per header row with the same OTID. getDocTimeZone gives the same start and end as a
 * TimeZone.
 */
package com.daltafen.library.databean;

import com.daltafen.library.service.GenProcessQuque;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.session.RecordCmp;
import com.daltafen.library.timeattendance.TimeZone;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;

import java.util.HashMap;

public class Tot_m_date1 extends RecordCmp {

	public Tot_m_date1() {
		super("Tot_m_date1", "Tot_m_date1 Table");
	}
	
	protected boolean preInsertTrigger() throws Exception{
		// The parent trigger runs first and its result is what the method returns; the fields set
		// afterwards do not change it.
		boolean result = super.preInsertTrigger();
		
		setEmployeeDetail();
		set("TOTAL_TIME", getTotalOT());
		
		return result;
	}
	
	protected boolean preUpdateTrigger()throws Exception{
		boolean result = super.preUpdateTrigger();
		
		// A line written again without docdate (Tot_m_date0_wf) keeps the stored one.
		if(getString("docdate").length()==0) set("docdate", pRemote.getString("docdate"));
		setEmployeeDetail();
		set("TOTAL_TIME", getTotalOT());
		
		return result;
	}
	
	protected void postInsertTrigger() throws Exception{
	    super.postInsertTrigger();
	    
	    CreateQuque();
	    
	}
	 
	protected void postUpdateTrigger()throws Exception{
	    super.postUpdateTrigger();
	    
	    CreateQuque();

	}

	protected void postDeleteTrigger()throws Exception{
	    super.postDeleteTrigger();
	    CreateQuque();
	    
	}
	
	private String getEmployeeId(){
		String employeeid = "";
		try{
			DbInquiry inq = new InitialInquiry(userPro).getDbInquiry();
			inq.setSchemaName(userPro.getSchemaName());
			inq.initMyTable("TOT_M_DATE0", "OTID='"+escapeLiteral(getString("OTID"))+"'", "");
			inq.setColumn("OTID,COMPANYID,EMPLOYEEID");
			inq.refresh();
			if(inq.next()) employeeid = inq.getString("EMPLOYEEID");
		}catch(Exception e){
			System.out.print(">>>Acme Debug : Error in Tot_m_date1.getEmployeeId()...");
		}
		return employeeid;
	}
	
	
	private float getTotalOT(){
		float result = 0;
		// The calendars are built outside the try, so a failure there reaches the trigger; a
		// failure setting the times or subtracting is logged and leaves TOTAL_TIME at 0.
		CscCalendar cs1 = new CscCalendar(getString("start_date"));
		CscCalendar cs2 = new CscCalendar(getString("end_date"));
		try {
			cs1.setCSCTime(getFloat("start_time"));
			cs2.setCSCTime(getFloat("end_time"));
			result = cs2.subForHour(cs1);
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return result;
	}
	
	public TimeZone getDocTimeZone(){
		// Unlike getTotalOT, a time that fails to set is only logged and the TimeZone is still
		// built from the calendars as they stand.
		CscCalendar cs1 = new CscCalendar(getString("start_date"));
		CscCalendar cs2 = new CscCalendar(getString("end_date"));
		try {
			cs1.setCSCTime(getFloat("start_time"));
			cs2.setCSCTime(getFloat("end_time"));
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		TimeZone tz = new TimeZone();
		tz.setBeginZone(new CscCalendar(cs1.getTimestamp()));
		tz.setEndZone(new CscCalendar(cs2.getTimestamp()));
		return tz;
	}
	
	private void setEmployeeDetail(){
		try{
			// Looks the employee up by this line's employeeid and the profile's company; fields
			// are copied only when the search returns exactly 1, otherwise they keep their values.
			// Any error is logged and the save carries on.
			DbRecord empRec = new InitialRecord(userPro).getDbRecord("MEMPLOYEE");
			empRec.setColumn("*");
			empRec.setParam("rsc_skip","true");
			empRec.set("employeeid", getString("employeeid"));
			empRec.set("companyid", userPro.get("companyid"));
			if(empRec.search()==1){
				set("bu1", empRec.getString("bu1"));
				set("bu2", empRec.getString("bu2"));
				set("bu3", empRec.getString("bu3"));
				set("bu4", empRec.getString("bu4"));
				set("bu5", empRec.getString("bu5"));
				set("job", empRec.getString("job"));
				set("emp_group", empRec.getString("emp_group"));
				set("emp_position", empRec.getString("emp_position"));
				set("branch", empRec.getString("branch"));
				set("bossid", empRec.getString("bossid"));
				set("salatype", empRec.getString("salatype"));
				set("workarea", empRec.getString("workarea"));
			}
		}catch(Exception e){
			MyLog.error(this, e);
		}
	}
	
	private void CreateQuque() throws Exception{
	    HashMap hmCon = null;
	    GenProcessQuque gpq =null;
	    CscCalendar st = new CscCalendar( this.getString("docdate") );
	    
	    st.decDate();
	    
	    // One queue entry is created per Tot_m_date0 row with this OTID; none are created when no
	    // row matches.
	    DbInquiry inq_emp = new InitialInquiry(getUProfile()).getDbInquiry("Tot_m_date0");
	    inq_emp.setColumn("employeeid");
	    inq_emp.setFilter( "otid = '"+escapeLiteral(getString("otid"))+"'" );
	    
	    inq_emp.refresh();
	    
	    HashMap tmp_emp = null;;
	    while( inq_emp.next() ){
	        hmCon  = new HashMap();
	        hmCon.put("uprofile", userPro);
	        hmCon.put("employeeid","transfer");
	        hmCon.put("companyid","100");
	        hmCon.put("schemaname",userPro.getSchemaName());
	        hmCon.put("lang","THA");
	        hmCon.put("appname","TA");
	        hmCon.put("startDate", getString("start_date") );
	        hmCon.put("endDate",  getString("end_date") );
	        hmCon.put("cmdValue","transfer");
	        hmCon.put("delStatus","true");
	        // Both bounds are the same id, so each job covers exactly one employee over this
	        // line's start and end dates.
	        hmCon.put("employeeBetween", "(employeeid between '"+escapeLiteral(inq_emp.getString("employeeid"))+"' and '"+escapeLiteral(inq_emp.getString("employeeid"))+"')");
	        
	        //Generate Quque
	        gpq = new GenProcessQuque();
	        // Any exception from the query or from createQuque is not caught here and propagates
	        // to the calling post trigger.
	        gpq.createQuque(
	                userPro,
	                "Auto TransferTime",
	                "Auto TransferTime",
	                "TransferTimeProcess",
	                "TOT_M_DATE1",
	                "ProcessWorkFlowTime",
	                "9",
	                hmCon,
	                "EXPORT_TXT",
	                "P",
	                "N",
	                "cond");
	    }
	    
	}

	// doubles quotes so the value stays a string literal
	private static String escapeLiteral(String value){
		// A null value becomes the text "null" through String.valueOf.
		return String.valueOf(value).replace("'", "''");
	}

}
