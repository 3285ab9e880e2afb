/*
 * Record bean for the Tchshift1 table that can split its own start_date to end_date period into
 * day-long time zones.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;
import com.daltafen.library.timeattendance.TimeZone;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.MyTreeMap;

/*** 
 * <p>Table Name : Tchshift1</p>
 */
public class Tchshift1 extends RecordCmp {
public  Tchshift1(){
  super("Tchshift1","Tchshift1 Table");
}


	/**
	 * Gives one TimeZone per day, inclusive, keyed by YYYYMMDD and running from 0.00 to 23.59; an
	 * end before the start yields an empty map, and a failed time set is only logged.
	 */
	public MyTreeMap getDocAllTimeZone(){

		MyTreeMap hm = new MyTreeMap();

		CscCalendar begDate = new CscCalendar(getString("start_date"));
		CscCalendar endDate = new CscCalendar(getString("end_date"));

		while (begDate.beforeEquals(endDate)){
			CscCalendar cs1 = new CscCalendar(begDate.getYYYYMMDD());
			CscCalendar cs2 = new CscCalendar(begDate.getYYYYMMDD());

			try{
				cs1.setCSCTime(0.00f);
				cs2.setCSCTime(23.59f);
			}catch(Exception e){
				MyLog.error(this, e);
			}

			TimeZone tz = new TimeZone();
			tz.setBeginZone(new CscCalendar(cs1.getTimestamp()));
			tz.setEndZone(new CscCalendar(cs2.getTimestamp()));

			hm.put(begDate.getYYYYMMDD(), tz);
			begDate.incDate();
		}

		return hm;

	}




}
