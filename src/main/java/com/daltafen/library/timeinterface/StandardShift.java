/*
 * Builds a WorkingShift either for a date range or for a single calendar date, each form with or
 * without an explicit shift id.
 */
package com.daltafen.library.timeinterface;

import com.daltafen.library.timeattendance.WorkingShift;
import com.daltafen.library.utilities.CscCalendar;

public interface StandardShift {

	public WorkingShift genWorkingShift(CscCalendar s_date, CscCalendar e_date, String shift_id); 	
	
	public WorkingShift genWorkingShift(CscCalendar s_date, CscCalendar e_date); 	
	
	public WorkingShift genWorkingShift(CscCalendar calendar, String shift_id); 
	
	public WorkingShift genWorkingShift(CscCalendar calendar); 
	
}
