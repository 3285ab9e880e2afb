/*
 * Before a header is inserted, walks each employee line of its Tot_suspension1 child over every
 * day from start_date to end_date. For each day it sets UNUSED5 to "1" on that employee's
 * Ttime_current rows and on the matching Ttime_current1 rows. The table and inquiries it needs are
 * created lazily once per object and kept in fields; a failure creating one is only logged,
 * leaving the field null.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.DbTable;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialTable;
import com.daltafen.library.session.RecordCmp;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;

public class Tot_suspension0 extends RecordCmp{

	public Tot_suspension0() {
		super("Tot_suspension0", "Tot_suspension0 Table");
	}

	private DbTable dbTot_suspension1;
	
	private DbInquiry inqEmp,inqTime,inqTime1;
	private void chkEmpInq(){
		try {
			if( inqEmp== null ){
				inqEmp =new InitialInquiry(userPro).getDbInquiry();
				inqEmp.setParam(param);
				inqEmp.setSchemaName(userPro.getSchemaName());
				inqEmp.initMyTable("Memployee", "", "");
			}
		} catch (Exception e) {
			MyLog.debug(this, e);
		}
	}
	
	private void chkTot_suspension1Db(){
		try {
			if( dbTot_suspension1== null ){
				dbTot_suspension1 =new InitialTable(userPro).getDbTable("Tot_suspension1");
				dbTot_suspension1.setColumn("*");
			}
		} catch (Exception e) {
			MyLog.debug(this, e);
		}
	}
	
	private void chkTimeInq(){
		try {
			if( inqTime==null ){
				inqTime =new InitialInquiry(userPro).getDbInquiry();
				// Writes an empty "__screen" into the shared param map before passing it on.
				param.put("__screen","");
				inqTime.setParam(param);
				inqTime.setSchemaName(userPro.getSchemaName());
				inqTime.initMyTable("Ttime_current", "", "");
			}
		} catch (Exception e) {
			MyLog.debug(this, e);
		}
	}
	
	private void chkTime1Inq(){
		try {
			if( inqTime1==null ){
				inqTime1 =new InitialInquiry(userPro).getDbInquiry();
				inqTime1.setParam(param);
				inqTime1.setSchemaName(userPro.getSchemaName());
				inqTime1.initMyTable("Ttime_current1", "", "");
			}
		} catch (Exception e) {
			MyLog.debug(this, e);
		}
	}
	
	
	protected boolean preInsertTrigger() throws Exception{
		boolean result = super.preInsertTrigger();
		
		String time0id = "";
		String filter = "";
		DbTable dt;
		
		// An already loaded child is reused; otherwise the table is created, attached and
		// refreshed from the database before reading.
		if(getChild("Tot_suspension1")!=null)
			dt = (DbTable)getChild("Tot_suspension1");
		else{
			
			chkTot_suspension1Db();
			putChild(dbTot_suspension1);
			refreshChild("Tot_suspension1");
			dt = (DbTable)getChild("Tot_suspension1");
		}
		
		dt.first();
		CscCalendar csEnd = new CscCalendar(getString("end_date"));
		
		while(!dt.eof()){
			// Rebuilt for each child row so every employee is walked from start_date again; the
			// loop includes the end day, so a range two days apart checks three days.
			CscCalendar csStart = new CscCalendar(getString("start_date"));
			
			while( csEnd.afterEquals(csStart) ){
			
				filter = "employeeid = '"+escapeLiteral(dt.getString("employeeid"))+"' and dateid = '"+csStart.getYYYYMMDD()+"'";
			
				chkTimeInq();
				inqTime.setColumn("employeeid,companyid,time0id,dateid,unused5");
				inqTime.setFilter(filter);
				inqTime.refresh();
				while(inqTime.next()){
						DbRecord rec1 = inqTime.getCurrentDbRecord().cloneRecord(true);
						rec1.setParam(param);
						rec1.set("UNUSED5","1");
						rec1.save();
						
						//Clone if right data and save 
						chkTime1Inq();
						// Ttime_current1 is only searched when Ttime_current has a row for that
						// day, and is searched again for each such row with the same filter.
						inqTime1.setFilter(filter);
						inqTime1.setColumn("employeeid,companyid,time0id,dateid,unused5");
						inqTime1.refresh();
						while(inqTime1.next()){
							DbRecord rec11 = inqTime1.getCurrentDbRecord().cloneRecord(true);
							rec11.set("UNUSED5","1");
							rec11.save();
						}
				
				}					
				csStart.incDate();
			}
			dt.next();
		}
		return result;
	}

	// doubles quotes so the value stays a string literal
	private static String escapeLiteral(String value){
		return String.valueOf(value).replace("'", "''");
	}
}
