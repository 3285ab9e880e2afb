/*
 * Read-only access to one adjustment document: its number and type, new and old time code and
 * event group, leave values, and time zone.
 */
package com.daltafen.library.timeinterface;

import com.daltafen.library.timeattendance.TimeZone;

// data getter
public interface DocAdjust {
	
	
	String getDocNo();

	String getDocType();

	String getTime0();

	String getEventGroup();

	String getOldTime0();

	String getOldEventGroup() ;

	String get_LV_TY() ;

	float get_LV() ;

	String get_TR_Type();
	
	TimeZone getTimeZone();

}
