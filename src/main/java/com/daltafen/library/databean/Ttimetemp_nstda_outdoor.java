/*
 * Outdoor-work entry that collects a date range, in and out times and a remark through set. Its
 * save writes this record to no table. Instead it walks each day of the range and saves three
 * records per day: an "I" swipe row in Ttimetemp, an "O" swipe row, and a Tabsent_nstda row.
 * Failures in each step are only logged.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;

import java.util.Vector;

public class Ttimetemp_nstda_outdoor extends Ttimetemp {	
	private String swipeStartDate = null;
	private String swipeEndDate = null;
	private String swipeStartTime = null;
	private String swipeEndTime = null;
	private String remark = null;
	private Vector vtTimeTemp = null;
	
	public boolean set(String field,String data){
		boolean result = false;
		try{
			// Every field still goes to the parent. The five extra fields are also kept in this
			// object and answer true.
			result = super.set(field, data);
			if(field.equalsIgnoreCase("SWIPESTDATE")){
				// convTextToDate needs at least eight characters. Shorter text throws, is logged
				// by the catch below, and leaves the date null.
				swipeStartDate = convTextToDate(data);
				return true;				
			}else if(field.equalsIgnoreCase("SWIPEENDATE")){
				swipeEndDate = convTextToDate(data);
				return true;				
			}else if(field.equalsIgnoreCase("SWIPESTTIME")){
				swipeStartTime = data;
				return true;				
			}else if(field.equalsIgnoreCase("SWIPEENTIME")){
				swipeEndTime = data;
				return true;				
			}else if(field.equalsIgnoreCase("REMARK")){
				remark = data;
				return true;				
			}
			return result;
		}catch(Exception e){
			MyLog.error(">>>>> Error : TTimetemp_nstda_out.set >>>>");			
		}
		return result;
	}	
	
	protected String convTextToDate(String text){
		StringBuffer bf = new StringBuffer();
		// Inserts hyphens after the second and fourth characters; for example "12345678" becomes
		// "12-34-5678".
		bf.append(text.substring(0,2)).append("-");
		bf.append(text.substring(2,4)).append("-");
		bf.append(text.substring(4,8));
		return bf.toString();
	}
	
	protected void setSwipeTimeToTimeTemp(){
		try{
			CscCalendar calStartDate = new CscCalendar(swipeStartDate);
			CscCalendar calEndDate = new CscCalendar(swipeEndDate);
			// Both ends of the range are included. A start after the end saves nothing.
			while(calStartDate.beforeEquals(calEndDate)){
				saveTimeTemp(calStartDate,calEndDate,"I",swipeStartTime);
				saveTimeTemp(calStartDate,calEndDate,"O",swipeEndTime);				
				saveTabsent(calStartDate,swipeStartTime,swipeEndTime);
				calStartDate.incDate();	
			}				
		}catch(Exception e){
			MyLog.error(">>>>>> Error : TTimetemp_nstda.setSwipeTimeToTimeTemp() >>>>>> ");
		}
	}
	
	protected void saveTimeTemp(CscCalendar strDate,CscCalendar endDate,String swipeType,String swTime){
		try{
			DbRecord db = new InitialRecord(userPro).getDbRecord("Ttimetemp");
			db.setColumn("*");
			// Company, source and machine values are fixed for every generated row.
			db.set("companyid", "100");
			db.set("employeeid", getString("employeeid"));
			db.set("swipedate", strDate);
			db.set("swipetime", swTime);
			db.set("swipeType", swipeType);
			db.set("source", "L");
			db.set("machinno", "IMPFL");
			// The save result is not checked; failures surface only as exceptions, which are
			// logged.
			db.save();
		}catch(Exception e){
			MyLog.error(">>>>>>> Error : TTimetemp_nstda_outdoor.saveTimeTemp >>>>> ");
		}		
	}	
	
	protected void saveTabsent(CscCalendar strDate,String swipeIn, String swipeOut){
		try{
			DbRecord dbTabsent = new InitialRecord(userPro).getDbRecord("Tabsent_nstda");
			dbTabsent.setColumn("*");
			dbTabsent.set("absentid", "0");
			dbTabsent.set("companyid", "100");
			dbTabsent.set("emp_request", getString("employeeid"));
			dbTabsent.set("employeeid", getString("employeeid"));
			// The absence type is copied from this record's source column.
			dbTabsent.set("type_absent", getString("source"));
			dbTabsent.set("start_date", strDate);
			dbTabsent.set("end_date", strDate);
			dbTabsent.set("start_time", swipeIn);
			dbTabsent.set("end_time", swipeOut);
			dbTabsent.set("remark", remark);
			dbTabsent.set("leave_day", 1);
			// Every day's absence row gets the range's start date as its request date.
			dbTabsent.set("request_date", swipeStartDate);
			dbTabsent.save();
		}catch(Exception e){
			MyLog.error(">>>>>>> Error : TTimetemp_nstda_outdoor.saveTabsent >>>>> ");
		}		
	}	
	
	/**
	 * สร้าง absent id จากวันที่ ในรูปแบบ IMPFL-DDMMYYYY
	 * @return String
	 */
	protected String getAbsentId(CscCalendar strDate){		
		StringBuffer sb = new StringBuffer("IMPFL-").append(strDate.getDDMMYYYY());
		return sb.toString();		
	}
	
	public int save(){	
		// Always reports 1, even when some or all of the generated rows failed to save.
		setSwipeTimeToTimeTemp();
		return 1;
	}	
}
