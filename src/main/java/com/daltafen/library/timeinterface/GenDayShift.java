/*
 * Contract for building the DayShift of one employee between dateBegin and dateEnd. The four
 * generateDayShift overloads differ only in whether a Shift is passed in and whether a MyTreeMap
 * of swipe records is supplied. setEmpRecord and setMtime0 hand the implementation an employee map
 * and an Mtime0 bean outside those calls.
 */
package com.daltafen.library.timeinterface;

import com.daltafen.library.databean.Mtime0;
import com.daltafen.library.timeattendance.DayShift;
import com.daltafen.library.timeattendance.Shift;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyTreeMap;

import java.util.HashMap;

public interface GenDayShift {
	
	/**
	 * Variant with both a Shift and swipe records; the one below drops the swipe records.
	 */
	public DayShift generateDayShift(String employeeId, CscCalendar expirydate, HashMap ifdata, Shift shiftdata, String std_shift_id,
			HashMap employee, String swipe_type, CscCalendar dateBegin, CscCalendar dateEnd, MyTreeMap swipeRecord);

	public DayShift generateDayShift(String employeeId, CscCalendar expirydate, HashMap ifdata, Shift shiftdata, String std_shift_id,
			HashMap employee, String swipe_type, CscCalendar dateBegin, CscCalendar dateEnd);

	/**
	 * Same pair without a Shift, leaving only std_shift_id to identify the shift.
	 */
	public DayShift generateDayShift(String employeeId, CscCalendar expirydate, HashMap ifdata, String std_shift_id,
			HashMap employee, String swipe_type, CscCalendar dateBegin, CscCalendar dateEnd, MyTreeMap swipeRecord);

	public DayShift generateDayShift(String employeeId, CscCalendar expirydate, HashMap ifdata, String std_shift_id,
			HashMap employee, String swipe_type, CscCalendar dateBegin, CscCalendar dateEnd);
	
	public void setEmpRecord(HashMap employee);
	
	public void setMtime0(Mtime0 mtime0);
	
}
