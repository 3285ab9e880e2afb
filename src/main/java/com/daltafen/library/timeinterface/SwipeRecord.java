package com.daltafen.library.timeinterface;

import com.daltafen.library.utilities.CscCalendar;

import java.util.Vector;

/**
 * Dates are calendars but the time of day is a float.
 */
public interface SwipeRecord {

	/**
	 * Return calendar date of this swipe record	 
	 * 
	 * @return calendar - record date
	 */
	public CscCalendar getDate();
	
	/**
	 * Return time of this swipe record	
	 * 
	 * @return time - record time
	 */
	public float getTime();
	
	/**
	 * Return source of this swipe record
	 * @return
	 */
	public String getSource();
	
	/**
	 * Return machine name of this swipe record
	 * @return
	 */
	public String getMachineName();
	
	
	/**
	 * Return job code of this record
	 * @return
	 */
	public String getJobCode();
	
	/**
	 * The record number is offered both as long and as string, matching the two getSwipeRecord
	 * lookups in SwipeTrans.
	 */
	public String getTimeCode();
	
	/**
	 * Return vector of reserve code
	 * @return
	 */
	public Vector getReserveCode();
	
	/**
	 * Return record number of this swipe record
	 * @return
	 */
	public long getRecordNo();
	
	/**
	 * Return string record number of this record
	 * @return
	 */
	public String getStringRecordNo();
	
	/**
	 * Return swipe type
	 * @return
	 */
	public String getSwipeType();
	
	
	/**
	 * Return true if record is reserved
	 * @return
	 */
	public boolean isReserved();
	
	/**
	 * Return string of swipe record
	 * @return
	 */
	public String toString();

	/**
	 * Edit date and time are plain strings, unlike getDate and getTime.
	 */
	public String getEditDate();
	
	public String getEditTime();
	
}
