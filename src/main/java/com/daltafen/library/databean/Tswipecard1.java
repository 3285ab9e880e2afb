/*
 * Record bean for Tswipecard1 that turns its o_datein, o_timein, o_dateout and o_timeout fields
 * into TimeZone objects, either one per day or one for the whole range.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.RecordCmp;
import com.daltafen.library.timeattendance.TimeZone;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.MyTreeMap;

public class Tswipecard1 extends RecordCmp implements DbRecord {

	public Tswipecard1() {
		super("Tswipecard1", "Tswipecard1 Table");
	}
	/**
	 * Builds one zone for each day from o_datein to o_dateout inclusive, keyed by YYYYMMDD, each
	 * running from o_timein to o_timeout on that same day; three days give three entries, and if a
	 * time cannot be set the error is logged and the entry is still added.
	 */
	public MyTreeMap getDocAllTimeZone(){
		MyTreeMap hm = new MyTreeMap();
		CscCalendar begDate = new CscCalendar(getString("o_datein"));
		CscCalendar endDate = new CscCalendar(getString("o_dateout"));
		while(begDate.beforeEquals(endDate)){
			CscCalendar cs1 = new CscCalendar(begDate.getYYYYMMDD());
			CscCalendar cs2 = new CscCalendar(begDate.getYYYYMMDD());
			try {
				cs1.setCSCTime(getFloat("o_timein"));
				cs2.setCSCTime(getFloat("o_timeout"));
			} catch (Exception e) {
				MyLog.error(this, e);
			}
			TimeZone tz = new TimeZone();
			tz.setBeginZone(cs1);
			tz.setEndZone(cs2);
			hm.put(begDate.getYYYYMMDD(), tz);
			begDate.incDate();
		}
		return hm;
	}
	/**
	 * Builds one zone from o_datein at o_timein to o_dateout at o_timeout.
	 */
	public TimeZone getDocTimeZone(){
		CscCalendar cs1 = new CscCalendar(getString("o_datein"));
		CscCalendar cs2 = new CscCalendar(getString("o_dateout"));
		try {
			cs1.setCSCTime(getFloat("o_timein"));
			cs2.setCSCTime(getFloat("o_timeout"));
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		TimeZone tz = new TimeZone();
		tz.setBeginZone(cs1);
		tz.setEndZone(cs2);
		return tz;
	}
}
