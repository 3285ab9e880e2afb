/*
 * A TimeZone that also carries a type label and answers overlap and containment questions against
 * another zone through the inclusive inZone check. MyTimeZone builds its overlap measurement on
 * it.
 */
package com.daltafen.library.timeattendance;

import com.daltafen.library.utilities.CscCalendar;

public class TimeZone1
extends TimeZone {
	private String type     = null;		
	
	public TimeZone1() {
		super.clear();
	}
	
	public TimeZone1(CscCalendar st, CscCalendar en) {
		super.clear();
		super.setBeginZone(st);
		super.setEndZone(en);
	}
	
	
	// true when an end of tz lies in this zone or this zone lies within tz
	public boolean intersectZone(TimeZone tz) {
		if (this.inZone(tz.getBeginZone()) || this.inZone(tz.getEndZone()) ||
				this.getBeginZone().afterEqualsDateTime(tz.getBeginZone()) && this.getEndZone().beforeEqualsDateTime(tz.getEndZone())) {
			return true;
		}
		return false;
	}
	
	
	// getDiffIntersectZone() function is in MyTimeZone
	
	
	
	public boolean TimeZoneInTimeZone(TimeZone tz) {
		// True only when both ends of tz lie within this zone, ends included.
		if (this.inZone(tz.getBeginZone()) && this.inZone(tz.getEndZone())) {
			return true;
		}
		return false;
	}
	
	public void setType(String t) {
		this.type = t;
	}
	
	public String getType() {
		return this.type;
	}
	
	public String getKey() {
		// Zones starting at the same second produce the same key.
		return this.getBeginZone().getYYYYMMDDHHMMSS();
	}
	
	public float getDiffTimeZone() {
		return this.getEndZone().subForHour(this.getBeginZone());
	}
	
	
}
