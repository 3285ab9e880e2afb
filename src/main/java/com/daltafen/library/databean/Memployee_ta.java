/*
 * Time-attendance helpers for an employee record. getString resolves "table.field" names through a
 * child record. getDailyTime0id finds a day's time0 id, first from a dated override in
 * Mempl_time0trans through getActualTime0. Otherwise it uses the employee's time0, checked in
 * MTIME0 and, when its status is "1", read from that month's MTIME2 row. The two getDailyTime0id
 * overloads share the MTIME0/MTIME2 lookup.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;

import java.text.DecimalFormat;

public class Memployee_ta extends Memployee {

	/**
	 * For a name such as "mtime0.status", a record for table mtime0 is attached as a child and
	 * refreshed, and field status is read from it. The result is "" when no data is found or on
	 * any exception. Names without a dot go to the parent.
	 */
	@Override
	public String getString(String fieldName) {	
		try{
			// Splits at the first dot, so any later dots stay part of the field name.
			if(fieldName.indexOf(".")>-1){			
				String table = fieldName.substring(0,fieldName.indexOf("."));
				String field = fieldName.substring(fieldName.indexOf(".")+1);
				DbRecord db = new InitialRecord(this.userPro).getDbRecord(table);
				db.setColumn("*");
				this.putChild(db);
				this.refreshChild();
				if(this.foundData()){
					return this.getChild(table).getString(field);
				}else{
					return "";
				}
			}else{
				return super.getString(fieldName);
			}
		}catch(Exception e){
			MyLog.error(this,e);
			return "";
		}
	} 
	
	/**
	 * Returns "" when no id is found or on error.
	 */
	public String getDailyTime0id(CscCalendar date) {
		String time0id = "";
		try{
			/* Check if employee has special time0 */
			String actime0 = getActualTime0(date);
			DbRecord timeRec = new InitialRecord(this.userPro).getDbRecord("MTIME0");
			// A non-empty override is used directly, with no MTIME0 check.
			if(!actime0.equals("")){		/* Found special time0 */
					time0id = actime0;
				MyLog.debug("Time0 found in mempl_time0trans : "+actime0);
			}else{								/* Not found special time0 */
					actime0 = getString("time0");
				timeRec.set("time0id",actime0);
				timeRec.set("companyid",getString("companyid"));
				timeRec.setColumn("*");
				if(timeRec.search()==1){			/* found time0 in mtime0 */
					/*if normal work day then it get work time0 
					  else it get holiday time0 */
					if(timeRec.getString("status").equals("1")){
							DbRecord time2 = new InitialRecord(this.userPro).getDbRecord("MTIME2");
							time2.set("time0id",actime0); 
							time2.set("monthid",date.getCurrentMonth());
							time2.set("yearid",date.getYear());
							time2.set("companyid",getString("companyid"));
						time2.setColumn("*");
						if(time2.search()==1){	/* found time0 in mtime2 */
							DecimalFormat df = new DecimalFormat("00");
							// The column name is "time" plus the two-digit day plus "1", so the
							// 5th gives "time051".
							time0id = time2.getString("time"+df.format(date.getDate())+'1');
						}else{
							MyLog.error("!! Error : can't get time0id from MTIME2 !!");
						}
					}else{					/* return holiday time0 */
						// For any status other than "1", the MTIME0 id itself is returned.
						time0id = timeRec.getString("time0id");
					}
				}
			}
		}catch(Exception e){
			MyLog.error("!! Error : Can't get time0id from employeeid --> "+getString("employeeid"));
		}
		return time0id;
	}
	
	/**
	 * Scans this employee's rows in query order and returns the time0id of the first row whose
	 * start_date to end_date range, inclusive at both ends, contains the date, so overlapping
	 * ranges resolve to the first hit. Returns "" when none matches.
	 */
	private String  getActualTime0(CscCalendar date){
		String actime0 = "";
		try{
			DbInquiry inq = new InitialInquiry(this.userPro).getDbInquiry("Mempl_time0trans");
			inq.setColumn("*");
			inq.setFilter("employeeid = '"+escapeSql(getString("employeeid"))+"'");
			inq.refresh();
			while(inq.next()){
				CscCalendar st = new CscCalendar(inq.getString("start_date"));
				CscCalendar en = new CscCalendar(inq.getString("end_date"));
				if(date.afterEqualsDate(st) && date.beforeEqualsDate(en)){
					actime0 = inq.getString("time0id");
					break;					
				}
			}
		}catch(Exception e){
			MyLog.error(this,e);
		}
		return actime0;
	}
	
	/* Doubles single quotes so a value can be placed inside a SQL string literal */
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Same lookup as the fallback branch above, but for a given time0 and without checking for a
	 * dated override.
	 */
	public String getDailyTime0id(String time0,CscCalendar date) {
		String time0id = "";
		try{
				DbRecord timeRec = new InitialRecord(this.userPro).getDbRecord("MTIME0");
				timeRec.set("time0id",time0);
				timeRec.set("companyid",getString("companyid"));
				timeRec.setColumn("*");
				if(timeRec.search()==1){			/* found time0 in mtime0 */
					/*if normal work day then it get work time0 
					  else it get holiday time0 */
					if(timeRec.getString("status").equals("1")){
							DbRecord time2 = new InitialRecord(this.userPro).getDbRecord("MTIME2");
							time2.set("time0id",time0); 
							time2.set("monthid",date.getCurrentMonth());
							time2.set("yearid",date.getYear());
							time2.set("companyid",getString("companyid"));
						time2.setColumn("*");
						if(time2.search()==1){	/* found time0 in mtime2 */
							DecimalFormat df = new DecimalFormat("00");
							time0id = time2.getString("time"+df.format(date.getDate())+'1');
						}else{
							MyLog.error("!! Error : can't get time0id from MTIME2 !!");
						}
					}else{					/* return holiday time0 */
						time0id = timeRec.getString("time0id");
					}
				}
		}catch(Exception e){
			MyLog.error("!! Error : Can't get time0id from employeeid --> "+getString("employeeid"));
		}
		return time0id;
	}
}
