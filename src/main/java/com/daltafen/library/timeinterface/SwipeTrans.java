/*
 * Queries one employee's swipe records against a TimeZone window: first in, last out, the one
 * before last, count and list. It also gives the nearest in and out zones and collects in and out
 * lists. Records are reached by row id, given as a long or a String. An implementation also keeps
 * a current Shift, per-date in and out keys, a time length and a second-loop flag.
 */
package com.daltafen.library.timeinterface;

import com.daltafen.library.timeattendance.Shift;
import com.daltafen.library.timeattendance.SwipeVirtual;
import com.daltafen.library.timeattendance.TimeZone;

import java.util.Vector;

public interface SwipeTrans {	

	
	public long findTimeIn(TimeZone buffer);
	
	public long findTimeOut(TimeZone buffer);
	
	public long findTimeBeforeLast(TimeZone buffer);
	
	public int getSwipeCount(TimeZone buffer);
	
	public Vector getSwipeList(TimeZone buffer);
	
	public TimeZone getTimeInNear();
	
	public TimeZone getTimeOutNear();
	
	public void reserve(long rowid, String reserve);
	
	public Vector getTimeInList();
	
	public Vector getTimeOutList();
	
	public SwipeRecord getSwipeRecord(long rowid);
	
	public SwipeRecord getSwipeRecord(String rowid);
	
	/**
	 * Returns a long that matches the row-id type getSwipeRecord(long) accepts.
	 */
	public long addRecord(SwipeVirtual swipe);
	
	public void setTimesLength(float timelength);

	public void setCurShift(Shift curShift);
	
	public Shift getCurShift();
	
	public void addKeyDateIn(String key, SwipeRecord swipeRecord);

	public void addKeyDateOut(String key, SwipeRecord swipeRecord);
	
	public void setSecondLoop(boolean second);	
	
	public boolean isDuplicateDateKey(String key);
	
}
