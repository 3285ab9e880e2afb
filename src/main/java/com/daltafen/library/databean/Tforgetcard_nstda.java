/*
 * Record bean holding up to ten forgotten swipes in numbered slots FGDATEn, FGTIMEn and FGCAUSEn,
 * kept in step with the Ttimetemp swipe table. After insert or update, status 4 or 6 writes each
 * complete slot as a swipe row, status 8 or 9 removes the matching rows, and other statuses change
 * nothing. A delete also removes the rows. getWorkingTime separately returns the first shift's
 * start time for an employee on a given day.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.session.RecordCmp;
import com.daltafen.library.timeattendance.DayShift;
import com.daltafen.library.timeattendance.Shift;
import com.daltafen.library.timeattendance.TimeZone;
import com.daltafen.library.timeattendance.WorkingShift;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;

import java.text.DecimalFormat;
import java.util.Iterator;

public class Tforgetcard_nstda extends RecordCmp {

	//use in getWorkingTime()
	private DecimalFormat df = new DecimalFormat("#0.00");
	
    public Tforgetcard_nstda() {
        super("Tforgetcard_nstda", "Tforgetcard_nstda Table");
    }

    private static String sqlText(String value) {
        return value == null ? null : value.replace("'", "''");
    }

   
   @Override
    protected void postInsertTrigger() throws Exception {
        super.postInsertTrigger();
        if (getString("wf_status").equalsIgnoreCase("4") || getString("wf_status").equalsIgnoreCase("6")) {
            setNewData();
        } else if(getString("wf_status").equalsIgnoreCase("8") || getString("wf_status").equalsIgnoreCase("9")) {
            delOldData();
        }
    }

    @Override
    protected void postUpdateTrigger() throws Exception {
        super.postUpdateTrigger();
        if (getString("wf_status").equalsIgnoreCase("4") || getString("wf_status").equalsIgnoreCase("6")) {
            setNewData();
        } else if(getString("wf_status").equalsIgnoreCase("8") || getString("wf_status").equalsIgnoreCase("9")){
            delOldData();
        }
    }
    
    @Override
    protected void postDeleteTrigger() throws Exception {
        super.postDeleteTrigger();
        delOldData();
    }

    /**
     * time0id comes from the last Memployee row that matches, or stays empty if none match. Any
     * error is logged, and slots already saved remain saved.
     */
    private void setNewData() {
        try {
            String time0id = "";
            
            DbInquiry inq = new InitialInquiry(userPro).getDbInquiry();
            inq.setParam(param);
            inq.setSchemaName(userPro.getSchemaName());
            inq.initMyTable("Memployee", " employeeid='" + sqlText(this.getString("employeeid")) + "'", "");
            inq.setColumn("employeeid, time0, companyid, status, startdate, resigndate");
            inq.refresh();
            
            while(inq.next()) {
                time0id = inq.getString("time0");
            }

            DbRecord rec = new InitialRecord(userPro).getDbRecord("Ttimetemp");
            
             //INSERT FORGET_TIME
            for(int i = 1; i <= 10; i++) {
                // The one record is cleared for each slot, so values from the previous slot do not
                // carry over.
                rec.clearField();
                // A slot is written only when its date, time and cause are all non-empty.
                // SWIPETYPE comes from the single shared FGTYPE field, and SOURCE is fixed at 0.
                if(!this.getString("FGDATE" + i).equals("") && !this.getString("FGTIME" + i).equals("") && !this.getString("FGCAUSE" + i).equals("")) { 
                    rec.setColumn("*");
                    rec.set("COMPANYID", this.getString("COMPANYID"));
                    rec.set("EMPLOYEEID", this.getString("EMPLOYEEID"));
                    rec.set("SWIPEDATE", this.getString("FGDATE" + i));
                    rec.set("SWIPETIME", this.getString("FGTIME" + i));
                    rec.set("SWIPETYPE", this.getString("FGTYPE"));
                    rec.set("SOURCE", "0");
                    rec.set("TIME0ID", time0id);
                    rec.save();
                }
            }
        } catch (Exception e) {
            MyLog.error(this, e);
        }
    }

    /**
     * All ten slots are queried, whether filled or not. The filter has no companyid, so rows for
     * the same employee, date and time are matched across companies.
     */
    private void delOldData() {
        try {
            //delete Ttimetemp
            for (int i = 1; i <= 10; i++) {
                CscCalendar csc = new CscCalendar(this.getString("FGDATE" + i));
                // FGDATEn is normalised to yyyymmdd. FGTIMEn is compared as a number
                // without quotes.
                String filter = " employeeid='" + sqlText(this.getString("EMPLOYEEID")) + "' " +
                					"and swipedate='" + sqlText(csc.getYYYYMMDD()) + "' " +
                					 "and swipetime=" + this.getDouble("FGTIME" + i);

                // A new inquiry is built for each slot.
                DbInquiry inq = new InitialInquiry(userPro).getDbInquiry();
                inq.setParam(param);
                inq.setSchemaName(userPro.getSchemaName());
                inq.initMyTable("Ttimetemp", filter, "");
                inq.setColumn("SWIPEDATE, EMPLOYEEID, SWIPETIME, COMPANYID");
                inq.refresh();
                while (inq.next()) { 
                    DbRecord rec = inq.getCurrentDbRecord().cloneRecord(true);
                    rec.delete();
                }
            }
        } catch (Exception e) {
            MyLog.error(this, e);
        }
    }
    
    
    /**
     * Inquiry work start time of the first shift
     * @param empCode employee id
     * @param date date to look up
     * @return start time formatted as #0.00
     */
    public String getWorkingTime(String empCode, String date) {
  	   	float start_time = 0;
  	   
  	   	try{
  	    	DbInquiry inqEmp = new InitialInquiry(this.getUProfile()).getDbInquiry();
  	    	inqEmp.setSchemaName(this.getUProfile().getSchemaName());
  	    	inqEmp.initMyTable("Memployee", "employeeid='"+sqlText(empCode)+"'", "");
  	    	inqEmp.setColumn("employeeid, time0,companyid, status, startdate, resigndate");
  	    	inqEmp.refresh();
    			
  	    	DayShift ds;
  	    	Shift sh;
    			
  	    	while(inqEmp.next()) {
  	    		// The schedule is keyed by the employee's time0 and by the companyid from the user
  	    		// profile.
  	    		Mtime0 rec = (Mtime0)new InitialRecord(this.getUProfile()).getDbRecord("Mtime0");
  	    		rec.set("time0id", inqEmp.getString("time0"));
  	    		rec.set("companyid", this.getUProfile().get("companyid"));
  	    		rec.search();

  	    		CscCalendar cs1 = new CscCalendar(date);
  	    		rec.setEmpRec((inqEmp.getCurrentDbRecord()).cloneRecord(false));
  	            MyLog.debug(this,">>>>>> DATE TO PROCESS >>>>>> date="+ cs1.getYYYYMMDD());
  	            // Start and end are the same date, so only that one day is generated.
  	            WorkingShift ws = rec.genWorkingShift(new CscCalendar(cs1.getYYYYMMDD()), new CscCalendar(cs1.getYYYYMMDD()), "true");
  	    			
  	            if(!ws.isEmpty()) {
  	    			ws.setUProfile(this.getUProfile());
  	    			ws.setEmployeeid(inqEmp.getString("employeeid"));
  	    			ws.overlapChecking();
  	    			ws.createLink();
  	    			int i = 0;
  	    			Iterator it = ws.keySet().iterator();
  	    			// An if, not a loop, so only the first day entry and its first shift are read.
  	    			if (it.hasNext()){
  	    				i++;
  	    				ds = (DayShift) ws.get(it.next());
  	    				ds.size();
  	    				java.util.Iterator it_ds = ds.keySet().iterator();
  	    				if (it_ds.hasNext()){
  	    					sh = (Shift)ds.get(((String) it_ds.next()));
  	    					if (sh != null){
  	    						TimeZone tz = sh.getMidDayStop();
  	    						tz.getBeginZone();
  	    						start_time = sh.get_c_dt_in().getCSCTime();
  	    					}
  	    				}
  	    			}
  	    		}
  	    	}

  	   	 }catch(Exception e){
  	   		 MyLog.error(this, e);
  	   	 }
  	   	return df.format(start_time);
    }
}
