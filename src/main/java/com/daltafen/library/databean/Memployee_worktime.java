/*
 * Builds a WorkingShift for the record's employee and keeps it in wShift, which getWorkingShift
 * returns. Both assignField (when the parent returns non-zero) and search read __beginDate and an
 * optional __endDate from param. A missing or blank end date selects the single-date builder;
 * otherwise the range builder is used. Each builder loads the Mtime0 rows matching the employee's
 * time0 value and asks each row to generate the shift.
 */
package com.daltafen.library.databean;

import com.daltafen.library.database.DataSet;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.timeattendance.DayShift;
import com.daltafen.library.timeattendance.Shift;
import com.daltafen.library.timeattendance.WorkingShift;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;

import java.util.Iterator;

public class Memployee_worktime extends Memployee {
	/**
	 * Starts as an empty WorkingShift but becomes null when a builder finds no Mtime0 row or fails
	 * before assigning one.
	 */
	WorkingShift wShift = new WorkingShift();
	
	
	public int assignField(DataSet rs) {
		int temp = super.assignField(rs);
		// The shift is rebuilt only when the parent reports a non-zero result; otherwise the
		// previous wShift is kept.
		if (temp != 0){
			if (param.containsKey("__beginDate")){ 
				if (param.containsKey("__endDate")){      
					 if (param.get("__endDate").toString().trim().equals(""))
					     wShift = genWorkTime(param.get("__beginDate").toString());
					 else
						 wShift = genWorkTime(param.get("__beginDate").toString(),
								              param.get("__endDate").toString());
				} 
				else
				  wShift = genWorkTime(param.get("__beginDate").toString());
			}	
		 	 
		}	
        return temp;
	}
	
	/**
	 * Debug dump only: outer keys are dates, inner keys are times, and each entry logs its Shift's
	 * in and out times, codes and leave.
	 */
	private void displayWorkingShift(WorkingShift ws){
		
		 if (!ws.isEmpty()){
	    	 MyLog.debug(this,"\n<<<<<<<<<<<<<<<<<<<<<<<<<< Display WorkingShift  >>>>>>>>>>>>>>>>>>>>>>>>>>>>"); 
		 
		     for(Iterator IT = ws.keySet().iterator(); IT.hasNext();) {
			     String key = (String)IT.next();
			     DayShift dShift = (DayShift)ws.get(key);
			    
			     for(Iterator IT1 = dShift.keySet().iterator(); IT1.hasNext();) {
			    	 String key1 = (String)IT1.next();
			    	 Shift sh = (Shift)dShift.get(key1);
			    	 MyLog.debug(this,"**** Date="+key+" **** Time="+key1+" **** Shift " +
			    			  	   " >>> Begin="+sh.get_c_dt_in().getCSCTime()+ 
			    			  	   " >>> End="+sh.get_c_dt_out().getCSCTime()+
			    			  	   " >>> Time Code="+sh.getTimeCode()+   			  	           			  	   
			    			  	   " >>> Type="+sh.getTR_Type().substring(0,1)+			    			  	   
			    			  	   " >>> Leave="+sh.getLv()+
			    			  	   " >>> Leave Type="+sh.getLV_Type());
			     }
			     MyLog.debug(this,"--------------------------------------------------------------------------------------------------------------------------------");
			 }
		 }
		 else
			MyLog.debug(this,"++++++++++++++++++++++++ WorkingShift is Empty +++++++++++++++++++++++++"); 
	}
	
	/**
	 * Single-date builder: any non-empty result is adjusted and overlap-checked whatever __adjust
	 * says.
	 */
	private WorkingShift genWorkTime(String beginDate){
		WorkingShift ws = null;
	
		try{
			
			boolean adjust = false;
			if (param.containsKey("__adjust") && 
				((String)param.get("__adjust")).equalsIgnoreCase("1")) 
				adjust = true;
			
			DbInquiry inq = new InitialInquiry(userPro).getDbInquiry();
            inq.setParam(param);
			inq.setSchemaName(userPro.getSchemaName());
			// quotes doubled so the id cannot break out of the SQL literal
			inq.initMyTable("Mtime0", 
					        "time0id='"+String.valueOf(getString("time0")).replace("'", "''")+"'",
					        "");
			inq.setColumn("*");
			inq.refresh();
	    	// When several Mtime0 rows match, each one overwrites ws and the last is returned.
	    	while (inq.next()){
	    		
				Mtime0 rec = (Mtime0)inq.getCurrentDbRecord();		
				
				
				// The row is given this employee record before it generates the shift.
				rec.setEmpRec(this);
				ws = rec.genWorkingShift(new CscCalendar(beginDate));					
				
				if (!ws.isEmpty()){
					ws.setUProfile(userPro);
					ws.adjust();
					ws.overlapChecking();					
				}
	    	}    	
			
		}catch(Exception e){
			MyLog.error(this, e);		
		}
		
        MyLog.debug(this, ">>>>>>>>>>> WORKING SHIFT="+ws);   
		return ws;
	}
	
	/**
	 * Range builder: the adjust and overlap check run only when __adjust equals "1", ignoring
	 * case.
	 */
	private WorkingShift genWorkTime(String beginDate,String endDate){
		WorkingShift ws = null;
	
		try{
			
			boolean adjust = false;
			if (param.containsKey("__adjust") && 
				((String)param.get("__adjust")).equalsIgnoreCase("1")) 
				adjust = true;
			
			DbInquiry inq = new InitialInquiry(userPro).getDbInquiry();
            inq.setParam(param);
			inq.setSchemaName(userPro.getSchemaName());
			// quotes doubled so the id cannot break out of the SQL literal
			inq.initMyTable("Mtime0", 
					        "time0id='"+String.valueOf(getString("time0")).replace("'", "''")+"'",
					        "");
			inq.setColumn("*");
			inq.refresh();
			
	    	while (inq.next()){	    		
				Mtime0 rec = (Mtime0)inq.getCurrentDbRecord();		
				CscCalendar cs1 = new CscCalendar(beginDate);
		        CscCalendar cs2 = new CscCalendar(endDate);	    		
		        rec.setEmpRec(this);
		        ws = rec.genWorkingShift(cs1,cs2);	
				
				if (!ws.isEmpty())
					if (adjust){
						ws.setUProfile(userPro);
						ws.adjust();
						ws.overlapChecking();
					}
	    	}
	    	    	
	    	return ws;
			
		}catch(Exception e){
			MyLog.error(this, e);
		}		
		return ws;
	}
	
	
	public WorkingShift getWorkingShift(){
		return wShift;
	}

	
	
/**
 * Does the same rebuild as assignField but after super.search; returns 1 on success and 0 when
 * anything throws, ignoring the parent's return value.
 */
public int search(){
	try{
		super.search();
		if (param.containsKey("__beginDate")){ 
			if (param.containsKey("__endDate")){      
				 if (param.get("__endDate").toString().trim().equals(""))
				     wShift = genWorkTime(param.get("__beginDate").toString());
				 else
					 wShift = genWorkTime(param.get("__beginDate").toString(),
							              param.get("__endDate").toString());
			} 
			else
			  wShift = genWorkTime(param.get("__beginDate").toString());
		}
		return 1;
	}
	catch(Exception e){
		MyLog.error(this, e);
	}
	return 0;
  }	

}
