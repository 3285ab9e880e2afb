package com.daltafen.library.timeattendance;

import com.daltafen.library.utilities.CscCalendar;

/**
 *  Object Time zone
 */
public class TimeZone {
	// member
	CscCalendar bg;
	CscCalendar en;
	
	
	
	
	// constructor 
	public TimeZone() {
		this.clear();
	}
	
	public TimeZone(CscCalendar z1, CscCalendar z2) {
		this.clear();
		this.bg = z1;
		this.en = z2;
	}

	
	
	/**
	 * Both ends are set to new calendars rather than null, so the comparison methods always have
	 * values to work on.
	 */
	public void clear() {
		this.bg = new CscCalendar();
		this.en = new CscCalendar();
	}
	
	
	// method 
	public String toString() {
		return this.bg.toString() + "-" + this.en.toString();
	}
	
	public void setBeginZone(CscCalendar z) {
		this.bg = z;
	}
	
	public void setEndZone(CscCalendar z) {
		this.en = z;
	}
	
	public void setTimeZone(CscCalendar z1, CscCalendar z2) {
		this.bg = z1;
		this.en = z2;
	}
	
	public CscCalendar getBeginZone() {
		return this.bg;
	}
	
	public CscCalendar getEndZone() {
		return this.en;
	}
	
	/**
	 * This only ever widens the zone. A z after the current begin is ignored.
	 */
	public void setExtendBeginZone(CscCalendar z) {
		// if begin zone after z then set begin to z
		if (this.bg.after(z)) {
			this.bg = z;
		}
	}
	
	public void setExtendEndZone(CscCalendar z) {
		// if end zone before z then set end to z
		if (this.en.before(z)) {
			this.en = z;
		}
	}
	
	/**
	 * Both ends are inclusive. If bg is after en, this is always false.
	 */
	public boolean inZone(CscCalendar z) {
		// if z in between this zone
		if (this.bg.beforeEquals(z) && this.en.afterEquals(z)) {
			return true;
		}
		return false;
	}
	
	/** 
	 * get total zone by hour
	 */
	public float getGap() {
		return this.en.subForHour(this.bg);
	}
	
	/**
	 * get total zone by decimal hour.
	 */
	public float getDecimalGap() {
		return this.en.subForDecimal(this.bg);
	}

}
