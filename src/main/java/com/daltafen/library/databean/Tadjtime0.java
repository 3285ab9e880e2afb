/*
 * Holds a time-adjustment document, exposes it through the AdjustTime getters and keeps
 * Tleave_summary in step through its triggers. ACTUAL_DATE lives in a plain field, and time0id
 * with the document date selects Mtime1 rows to build work and break spans. Before insert or
 * update, setInHoliday fills INHOLIDAY. Before an update, summary rows tied to pRemote's values
 * are cleared, and the outcome is kept in flag. After insert, update or delete, rows tagged
 * TADJTIME0 are removed by deleteOldLeave and, for A or O records outside doctypes B, O and OM,
 * written again by saveLeave.
 */
package com.daltafen.library.databean;

import com.daltafen.library.database.CscConnection;
import com.daltafen.library.database.StaticProperties;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.session.RecordCmp;
import com.daltafen.library.timeattendance.TimeZone;
import com.daltafen.library.timeinterface.AdjustTime;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;

import java.rmi.RemoteException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class Tadjtime0 extends RecordCmp implements AdjustTime{
	/**
	 * flag is reset to true on each update and turns false only when pRemote's updtype is A and
	 * deleteOldLeave("P") fails; postUpdateTrigger rewrites the summary only while it is true.
	 */
	private boolean flag = false;
	/**
	 * The Mtime1 inquiry is built on first use and shared by getTimeWork and getTimeBreak, each of
	 * which resets its filter on every call.
	 */
	private DbInquiry inqTime = null;
	/**
	 * Kept outside the record: set and getString route ACTUAL_DATE here, matched without regard to
	 * case, so the parent never stores it.
	 */
	private String actual_date = "";
	public Tadjtime0() {
		super("Tadjtime0", "Tadjtime0 Table");
	}
		
	public boolean set(String fieldName, String data) {
		if(fieldName.equalsIgnoreCase("ACTUAL_DATE")){
			actual_date = data;
			return true;
		} else {
			return super.set(fieldName, data);
		}
	}
	public String getString(String field){
		if(field.equalsIgnoreCase("ACTUAL_DATE")){
			return actual_date;
		} else {
			return super.getString(field);
		}		
	}
	
	public CscCalendar getDocDate() {
		return new CscCalendar(getString("docdate"));
	}
	
	public String getUpdateType() {
		return getString("updtype");
	}
	
	public String getDocNo() {
		return getString("docid");
	}
	
	public String getDocType() {
		return getString("doctype");
	}
	
	public String getTime0() {
		return getString("time0id");
	}
	
	public String getEventGroup() {
		return getString("eventgrp");
	}
	
	public String getOldTime0() {
		return getString("oldtime0id");
	}
	
	public String getOldEventGroup() {
		return getString("oldeventgrp");
	}
	
	public String get_LV_TY() {
		return getString("lv_ty");
	}
	
	public float get_LV() {
		// Float.valueOf throws NumberFormatException when lv is empty or not numeric; get_TM_BG
		// and get_TM_EN behave the same.
		return Float.valueOf(getString("lv")).floatValue();
	}
	
	public String get_TR_Type() {
		return getString("tr_type");
	}
	
	public CscCalendar get_DT_BG() {
		// If tm_bg does not parse, the error is logged and the calendar comes back with only the
		// dt_bg date; get_DT_EN does the same with dt_en and tm_en.
		CscCalendar csc = new CscCalendar(getString("dt_bg"));
		try {
			csc.setCSCTime(get_TM_BG());
		}catch(Exception e){
			MyLog.error(this, e);
		}
		return csc;
	}
	
	public CscCalendar get_DT_EN() {
		CscCalendar csc = new CscCalendar(getString("dt_en"));
		try {
			csc.setCSCTime(get_TM_EN());
		}catch(Exception e){
			MyLog.error(this, e);
		}
		return csc;
	}
	
	public float get_TM_BG() {
		return Float.valueOf(getString("tm_bg")).floatValue();
	}
	
	public float get_TM_EN() {
		return Float.valueOf(getString("tm_en")).floatValue();
	}

	public String getString_TM_BG() {
		return getString("tm_bg");
	}
	
	public String getString_TM_EN() {
		return getString("tm_en");
	}
	
	public CscCalendar getAdjDate(){
		return new CscCalendar(getString("docdate"));
	}
	
	public String getAppStatus(){
		return getString("status");
	}
	
	/**
	 * Builds the work span from the Mtime1 rows for time0id on docdate's weekday. It starts at
	 * timein1 and ends at timeout2, moved one day on when timeout2 is below timein1, so timein1 22
	 * with timeout2 6 ends the next day. With several rows the last one wins; with none, or on
	 * error, the result is null.
	 */
	public TimeZone getTimeWork(){
		TimeZone timeWork = null;
		try {
			CscCalendar csc = new CscCalendar(getString("docdate"));
			if(inqTime == null) {
				inqTime = new InitialInquiry(userPro).getDbInquiry();
				inqTime.setParam(param);
				inqTime.setSchemaName(userPro.getSchemaName());
				inqTime.initMyTable("Mtime1", "", "");
				inqTime.setColumn("*");
			}
			inqTime.setFilter("time0id='"+sqlEsc(this.getString("time0id"))+"' and dayweekid='"+csc.getCSCDOW()+"'");
			inqTime.refresh();
			while (inqTime.next()){
				DbRecord rec = inqTime.getCurrentDbRecord();
				CscCalendar timeIN = new CscCalendar(csc.getDDMMYYYY());
				timeIN.setCSCTime(rec.getFloat("timein1"));
				
				CscCalendar timeOUT = new CscCalendar(csc.getDDMMYYYY());
				timeOUT.setCSCTime(rec.getFloat("timeout2"));
				if(rec.getFloat("timeout2") < rec.getFloat("timein1")){
					timeOUT.incDate();
				}
				timeWork = new TimeZone(timeIN, timeOUT);
			}
			return timeWork;
		}catch(Exception e){
			MyLog.error(this, e);
		}
		return timeWork;
	}
	
	/**
	 * The break runs from timeout1 to timein2 on docdate, and each end moves one day on when it is
	 * below timein1, so timein1 22 with timeout1 2 starts the break the next day. The last row
	 * wins; no rows or an error give null.
	 */
	public TimeZone getTimeBreak(){
		TimeZone timeBreak = null;
		try {
			CscCalendar csc = new CscCalendar(getString("docdate"));
			if(inqTime == null) {
				inqTime = new InitialInquiry(userPro).getDbInquiry();
				inqTime.setParam(param);
				inqTime.setSchemaName(userPro.getSchemaName());
				inqTime.initMyTable("Mtime1", "", "");
				inqTime.setColumn("*");
			}
			inqTime.setFilter("time0id='"+this.getString("time0id")+"' and dayweekid='"+csc.getCSCDOW()+"'");
			inqTime.refresh();
			while (inqTime.next()){
				DbRecord rec = inqTime.getCurrentDbRecord();
				CscCalendar breakIN = new CscCalendar(csc.getDDMMYYYY());
				breakIN.setCSCTime(rec.getFloat("timeout1"));
				if(rec.getFloat("timeout1") < rec.getFloat("timein1")){
					breakIN.incDate();
				}
				
				CscCalendar breakOUT = new CscCalendar(csc.getDDMMYYYY());
				breakOUT.setCSCTime(rec.getFloat("timein2"));
				if(rec.getFloat("timein2") < rec.getFloat("timein1")){
					breakOUT.incDate();
				}
				timeBreak = new TimeZone(breakIN, breakOUT);
			}
			return timeBreak;
		}catch(Exception e){
			MyLog.error(this, e);
		}
		return timeBreak;
	}

	public String getStatus(){
		return getString("status");
	}

	public String getAdjustTemp() {
		return getString("adjusttemp");
	}

    /**
     * Doubles each single quote for use inside a quoted SQL literal, so A'B becomes A''B; null is
     * returned as null.
     */
    private static String sqlEsc(String s){
    	return s == null ? null : s.replace("'", "''");
    }

    /**
     * Clears the Tleave_summary rows for this document. Type T matches on this record's
     * employeeid, docid, doctype, docdate and tm_bg, and type P takes the same fields from
     * pRemote. Rows whose table_name is TADJTIME0 are deleted. The first row from any other table
     * returns false at once, leaving earlier deletions in place. Errors are logged and give false.
     */
    private boolean deleteOldLeave(String type){
    	boolean result = false;
    	int count = 0, del = 0; 
    	try {
    		String filter = "";
    		if (type.equals("T")){
    			filter = "employeeid='"+sqlEsc(getString("employeeid"))+"' and docid='"+sqlEsc(getString("docid"))+"' "+
    					" and doctype='"+sqlEsc(getString("doctype"))+"' and dateid='"+sqlEsc(getString("docdate"))+"' and lv_bg_time="+getDouble("tm_bg");
    		} else if (type.equals("P")){
    			filter = "employeeid='"+sqlEsc(pRemote.getString("employeeid"))+"' and docid='"+sqlEsc(pRemote.getString("docid"))+"' "+
						" and doctype='"+sqlEsc(pRemote.getString("doctype"))+"' and dateid='"+sqlEsc(pRemote.getString("docdate"))+"' and lv_bg_time="+pRemote.getString("tm_bg");
    		}
    		
    		DbInquiry inq = new InitialInquiry(userPro).getDbInquiry();;    		
    		inq.initMyTable("Tleave_summary",filter,"");
			inq.setColumn("*");
			inq.refresh();
			while(inq.next()){
				DbRecord rec = inq.getCurrentDbRecord().cloneRecord(true);
				count++;
				if (rec.getString("table_name").equalsIgnoreCase("TADJTIME0")){
					rec.delete();
					del++;
				} else {
					return false;
				}
			}
			// Any row from another table has already returned, so reaching here with count above 0
			// means every row was deleted. For example, two TADJTIME0 rows give count 2, del 2 and
			// true, and no rows also give true.
			if (count==0 || (count>0 && del>0)){
				result = true;
			}
    	} catch (Exception e){
    		MyLog.error(this, e);
    	}
    	return result;
    }
    
    /**
     * Writes one new Tleave_summary row from this record, tagged TABLE_NAME TADJTIME0 so
     * deleteOldLeave can later find and remove it. Errors are logged and the trigger carries on.
     */
    private void saveLeave(){
    	try {
    	DbRecord rec = new InitialRecord(userPro).getDbRecord("Tleave_summary");
    	rec.set("DOCID", getString("docid"));
    	rec.set("DOCTYPE", getString("doctype"));
    	rec.set("DATEID", getString("docdate"));
    	rec.set("EMPLOYEEID", getString("employeeid"));
    	rec.set("TABLE_NAME", "TADJTIME0");
    	// a zero leave hour is looked up again from Tadjtime0
    	double lvHour =   getDouble("lv");
    	 // Negative values are replaced too; if the lookup finds nothing, the row is still saved
    	 // with M_LV 0.
    	 if( lvHour <= 0 )
    	   {
    		lvHour = getLeaveHourFromTadjtime0(); 
    		System.out.print( "==================Pat Debug==================\n Critical Error ! leave hour is : 0 at employeeid = " 
    								+getString("employeeid")+ "\n"
    								+" dateid = "+getString("docdate")+ "\n"
    								+" docid = "+getString("docid")+ "\n"
    								                    +" set M_LV =  " 
    								+lvHour+ "\n"
    								+" with leave hour from Tadjtime0 is: "+lvHour
    			+"==================Pat Debug=================="
    	);
    	}
    	
    	rec.set("M_LV", lvHour);
    	
    	rec.set("LV_TYPE", getString("lv_ty"));
    	rec.set("LV_BG_DATE", getString("dt_bg"));
    	rec.set("LV_EN_DATE", getString("dt_en"));
    	rec.set("LV_BG_TIME", getDouble("tm_bg"));
    	rec.set("LV_EN_TIME", getDouble("tm_en"));
    	rec.set("HOUR_S", getDouble("hour_s"));
    	rec.set("BU1", getString("bu1"));
    	rec.set("BU2", getString("bu2"));
    	rec.set("BU3", getString("bu3"));
    	rec.set("BU4", getString("bu4"));
    	rec.set("BU5", getString("bu5"));
    	rec.set("BRANCH", getString("branch"));
    	rec.set("EMP_POSITION", getString("emp_position"));
    	rec.set("EMP_GROUP", getString("emp_group"));
    	rec.set("JOBCODE", getString("jobcode"));
    	rec.set("COSTCENTER", getString("costcenter"));
    	rec.set("SALATYPE", getString("salatype"));
    	rec.save();
    	} catch (Exception e){
    		MyLog.error(this, e);
    	}
    }

	/**
	 * The parent's result is returned unchanged; setInHoliday only fills INHOLIDAY.
	 */
	protected boolean preInsertTrigger() throws Exception {
	    boolean result = super.preInsertTrigger();
	    setInHoliday();
	    return result;
	}

	protected boolean preUpdateTrigger() throws Exception {
		boolean result = super.preUpdateTrigger();
		setInHoliday();
		flag = true;
		if(pRemote.getString("updtype").equals("A")){
			try {
				flag = deleteOldLeave("P");
			} catch (Exception e){
				MyLog.error(this, e);
			}
		}
		return result;
	}
	
	
	/**
	 * Only A records clear their summary rows on delete, and the deleteOldLeave result is ignored.
	 */
	protected void postDeleteTrigger() throws Exception {		
	    super.postDeleteTrigger();
	    if(getUpdateType().equals("A")){
	    	try {
				deleteOldLeave("T");
			} catch (Exception e){
				MyLog.error(this, e);
			}
	    }
		
	}
	
	protected void postInsertTrigger() throws Exception {
		super.postInsertTrigger();
	    if(getUpdateType().equals("A") 
	    		|| getUpdateType().equals("O")){
	    	try {
	    		// Rows are rewritten only for updtype A or O with a doctype other than B, O or OM
	    		// in any case. saveLeave runs only when deleteOldLeave reports success, so a
	    		// summary row owned by another table blocks the write.
	    		if (!getString("DOCTYPE").equalsIgnoreCase("B")
	    				&& !getString("DOCTYPE").equalsIgnoreCase("O")
	    				&& !getString("DOCTYPE").equalsIgnoreCase("OM")){
		    		boolean del = deleteOldLeave("T");
					if (del){
						saveLeave();
					}
	    		}
			} catch (Exception e){
				MyLog.error(this, e);
			}
	    }
	}

	protected void postUpdateTrigger() throws Exception {
		super.postUpdateTrigger();
	    if(getUpdateType().equals("A")
	    	|| getUpdateType().equals("O")){
	    	try {
	    		if (!getString("DOCTYPE").equalsIgnoreCase("B")
	    				&& !getString("DOCTYPE").equalsIgnoreCase("O")
	    				&& !getString("DOCTYPE").equalsIgnoreCase("OM")){
					// When flag is false, deleteOldLeave is not called, so old rows stay and
					// nothing new is saved.
					if (flag && deleteOldLeave("T")){
		    			saveLeave();
					}
	    		}
			} catch (Exception e){
				MyLog.error(this, e);
			}
	    }
	}

	/**
	 * Copies organisation fields from the Memployee row matching employeeid; the last matching
	 * row's values remain, and errors are logged.
	 */
	private void setEmployeeDetail() {
		DbInquiry inq;
		try {
			inq=new InitialInquiry(userPro).getDbInquiry();
			inq.setParam(param);
			inq.setSchemaName(userPro.getSchemaName());
			inq.initMyTable("Memployee","employeeid='"+getString("employeeid")+"'", "");
			inq.setColumn("employeeid, companyid, bu1, bu2, bu3, bu4, bu5, branch, job, emp_position, emp_group, bossid, salatype, workarea");
			inq.refresh();
			while(inq.next()){
				DbRecord rec = inq.getCurrentDbRecord();
				set("bu1",rec.getString("bu1"));
				set("bu2",rec.getString("bu2"));
				set("bu3",rec.getString("bu3"));
				set("bu4",rec.getString("bu4"));
				set("bu5",rec.getString("bu5"));
				set("job",rec.getString("job"));
				set("emp_position",rec.getString("emp_position"));
				set("emp_group",rec.getString("emp_group"));
				set("branch",rec.getString("branch"));
				set("bossid",rec.getString("bossid"));
				set("salatype",rec.getString("salatype"));
				set("workarea",rec.getString("workarea"));			
			}
		} catch (Exception e){
			MyLog.error(this, e);
		}					
	}

	/**
	 * Reads ot_workarea, not the workarea column that setEmployeeDetail fills; getSalatype
	 * likewise reads ot_salatype.
	 */
	public String getWorkarea() {
		return getString("ot_workarea");
	}
	
	public String getSalatype() {
		return getString("ot_salatype");
	}
	
	public String getOT_type() {
		return getString("ot_type");
	}

	public String getOT_time0() {
		return getString("ot_time0");
	}
	
	public float getHour_s() {
		return getFloat("hour_s");
	}
	
	public String getDocStatus() {
		return getString("wf_status");
	}
	
	// reads the leave hour of the matching approved Tadjtime0 row directly from the database
	   private double getLeaveHourFromTadjtime0() throws SQLException {
		  CscConnection conn = null;
		  PreparedStatement stmt = null;
		  ResultSet resultSet = null;
		  double leaveHour = 0;
		  String sqlQuery = "";
		  // All seven values are bound as parameters and only updtype A rows count. With several
		  // matches the last LV wins; with none the result is 0.
		  sqlQuery = " select employeeid,docid,lv from tadjtime0 where updtype='A' "
		  +" and employeeid = ? "
		  +" and docdate = ? "
		  +" and dt_bg = ? and tm_bg = ?"
		  +" and dt_en = ? and tm_en = ?"
		  +" and docid = ? ";
			try {
			    // A connection for the user's dbname is taken on each call and closed in the
			    // finally block.
			    conn = (CscConnection) StaticProperties.myConnection.getConnection(userPro.get("dbname"));
			    stmt = conn.prepareStatement(sqlQuery);
			    stmt.setString(1, getString("employeeid"));
			    stmt.setString(2, getString("docdate"));
			    stmt.setString(3, getString("dt_bg"));
			    stmt.setDouble(4, getDouble("tm_bg"));
			    stmt.setString(5, getString("dt_en"));
			    stmt.setDouble(6, getDouble("tm_en"));
			    stmt.setString(7, getString("docid"));
	    	    resultSet = stmt.executeQuery();
			    while (resultSet.next()) {
			    	// A NULL LV makes Double.valueOf throw, and the catch then returns the value
			    	// read so far, which is 0 if it was the first row.
			    	leaveHour =  Double.valueOf(resultSet.getString("LV")) ;
			    }
			    return leaveHour;
			} catch (Exception ex) {
				System.out.print( "Error in Tadjtime0.getLeaveHourFromTadjtime0()...");
                return leaveHour;
			} finally {  
				if (resultSet != null) {
				    resultSet.close();
				}
			    if (stmt != null) {
			        stmt.close();
			    }
			    if (conn != null) {
			        conn.close();
			    }
			}
		 }
	
    public String getActualDate() {
        return actual_date;
    }

    public void setActualDate(String d) {
    	actual_date = d;
    }
    
	public String getInHoliday(){
		return getString("inholiday");
	}
    
    /**
     * When oldtime0id is set, copies INHOLIDAY from the autoshift_config rows for that time0id,
     * with the last row winning; no rows leave it unchanged. Only RemoteException is caught, so
     * runtime errors reach the calling pre trigger.
     */
    private void setInHoliday(){
    	try {
    		if(!getString("oldtime0id").equals("")) {
        		DbInquiry inq_autoshift_config = new InitialInquiry(getUProfile()).getDbInquiry("autoshift_config");
        		inq_autoshift_config.setColumn("*");
        		inq_autoshift_config.setFilter("time0id = '"+sqlEsc(getString("oldtime0id"))+"'");
        		inq_autoshift_config.refresh();
        		while(inq_autoshift_config.next()){
        			set("INHOLIDAY", inq_autoshift_config.getString("INHOLIDAY"));
        		}
    		}
    	} catch(RemoteException e) {
    		System.out.print("Error in Tadjtime0.setInHoliday()...");
    	}
    }
}
