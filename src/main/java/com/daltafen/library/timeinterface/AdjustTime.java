/*
 * Declares read-only access to one time adjustment document: its identity, current and old time
 * code and event group, leave, date and time ranges, break and work zones, and work details, plus
 * one writable actual date.
 */
package com.daltafen.library.timeinterface;

import com.daltafen.library.timeattendance.TimeZone;
import com.daltafen.library.utilities.CscCalendar;

// data getter
public interface AdjustTime {
	
	/**
	 * Plain getters over one adjustment document; setActualDate is the only member that
	 * writes.
	 */
	public String getUpdateType();	
	
	public String getDocNo();

	public String getDocType();

	public String getTime0();

	public String getEventGroup();

	public String getOldTime0();

	public String getOldEventGroup() ;

	public String get_LV_TY() ;

	public float get_LV() ;

	public String get_TR_Type();

	public CscCalendar get_DT_BG();

	public CscCalendar get_DT_EN();

	/**
	 * Begin and end times come both as floats here and as strings from getString_TM_BG and
	 * getString_TM_EN.
	 */
	public float get_TM_BG();

	public float get_TM_EN();

	public String getString_TM_BG();

	public String getString_TM_EN();

	/**
	 * Two TimeZone values are exposed, the break here and the work zone from getTimeWork.
	 */
	public TimeZone getTimeBreak();

	public String getStatus();

	public String getAdjustTemp();
	
	public String getWorkarea();
	
	public String getSalatype(); 
	
	public String getOT_type();
	
	public CscCalendar getDocDate();

	public TimeZone getTimeWork();

	public String getOT_time0();

	public float getHour_s();
	
	public String getDocStatus() ;

	/**
	 * Stored value is read back through getActualDate.
	 */
	public void setActualDate(String actualDate);
	
	public String getActualDate();
	
	public String getInHoliday();

}
