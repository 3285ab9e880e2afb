/*
 * Records a start and end as date string, time value and hour difference, all taken at once from
 * two CscCalendar values in setTimeZone. MyTimeZone.getDiffIntersectZone fills it with the overlap
 * it finds, and isSetTimeZone stays false if none was found.
 */
package com.daltafen.library.timeattendance;

import com.daltafen.library.utilities.CscCalendar;

public class 
PropertiesTimeZone {
	// member
	private String StDate;
	private String EnDate;
	private float  StTime;
	private float  EnTime;
	private float  diff;
	private boolean isSet = false;
	
	
	// set time zone
	public void setTimeZone(CscCalendar st, CscCalendar en) {
		StDate = st.getYYYYMMDD();
		EnDate = en.getYYYYMMDD();
		
		StTime = st.getCSCTime();
		EnTime = en.getCSCTime();
		diff   = en.subForHour(st);
		isSet  = true;
	}
	
	
	public String getStartDate() { return StDate; }
	public String getEndDate()   { return EnDate; }
	public float  getStartTime() { return StTime; }
	public float  getEndTime()   { return EnTime; }
	
	public boolean isSetTimeZone() { return isSet; }
	public float  getDiffHour()  { return diff; }
}
