/*
 * Adds a clock-in/clock-out pair, kept apart from the inherited begin and end, and measures in
 * hours how long this zone overlaps another. getDiffIntersectZone tests tz's ends against this
 * zone first, then this zone's ends against tz. It takes the later begin and the earlier end as
 * the overlap and can copy them into a PropertiesTimeZone.
 */
package com.daltafen.library.timeattendance;

import com.daltafen.library.utilities.CscCalendar;

public class 
MyTimeZone
extends TimeZone1 {
	// member 
	private CscCalendar m_bg = null;
	private CscCalendar m_en = null;
	
	
	// constuctor
	public MyTimeZone() {
		super.clear();
	}
	
	public MyTimeZone(CscCalendar st, CscCalendar en) {
		super.clear();
		
		super.setBeginZone(st);
		super.setEndZone(en);
	}
	
	
	public void setDateTimeIn(CscCalendar dtin) {
		m_bg = dtin;
	}
	public void setDateTimeOut(CscCalendar dtout) {
		m_en = dtout;
	}
	public CscCalendar getDateTimeIn() {
		return m_bg;
	}
	public CscCalendar getDateTimeOut() {
		return m_en;
	}
	
	public void ClearTime() {
		// member
		m_bg = null;
		m_en = null;
	}
	
	
	// getDiffTimeZone() return hours between begin and end of this zone.
	public float getDiffTimeZone() {
		return getEndZone().subForHour(getBeginZone());
	}

	// getDiffIntersectZone() return time different at the intersect zone, include zone
	public float getDiffIntersectZone(TimeZone1 tz) {
		return this.getDiffIntersectZone(tz, (PropertiesTimeZone) null);
	}
	
	public float getDiffIntersectZone(TimeZone1 tz, PropertiesTimeZone prop) {
		CscCalendar st = null;
		CscCalendar en = null;
		
		boolean   bgin = this.inZone(tz.getBeginZone());
		boolean   enin = this.inZone(tz.getEndZone());
		// E.g. this zone 08:00–17:00 and tz 12:00–18:00: only tz's begin is inside, so the overlap
		// runs from 12:00 to 17:00.
		if (bgin && enin) {
			st = tz.getBeginZone();
			en = tz.getEndZone();
		} else if (bgin) {
			st = tz.getBeginZone();
			en = this.getEndZone();
		} else if (enin) {
			st = this.getBeginZone();
			en = tz.getEndZone();
		} else {
			boolean vbgin = tz.inZone(this.getBeginZone());
			boolean venin = tz.inZone(this.getEndZone());
			if (vbgin && venin) {
				st = this.getBeginZone();
				en = this.getEndZone();
			} else if (vbgin) {
				st = this.getBeginZone();
				en = tz.getEndZone();
			} else if (venin) {
				st = tz.getBeginZone();
				en = this.getEndZone();
			} else {
				// not intersection
				return 0;
			}
		}
		
		// Reached only when the zones meet, so with no overlap prop is left untouched and a fresh
		// one still reports isSetTimeZone false.
		if (prop != null) {
			prop.setTimeZone(st, en);
		}
		return en.subForHour(st);
	}
	
}
