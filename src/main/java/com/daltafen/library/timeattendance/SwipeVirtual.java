/*
 * Implements SwipeRecord around one CscCalendar and a growing list of reserve codes. Callers set
 * the date and add codes, then read them through the interface. Edit date and time come from the
 * clock at the moment they are requested.
 */
package com.daltafen.library.timeattendance;

import com.daltafen.library.timeinterface.SwipeRecord;
import com.daltafen.library.utilities.CscCalendar;

import java.util.Iterator;
import java.util.Vector;

/**
 * SwipeVirtual
 * Swipe record made by the system instead of read from a machine.
 *  1. Source = "9";
 *  2. Machine name = System; time code = Server;
 *  3. Jobcode = ""; (Empty)
 */
public class SwipeVirtual implements SwipeRecord {

	// member
	private CscCalendar swipeDate = null;
	private Vector reserve = new Vector();
	private long recordNo = 0;
	private String source = "";
	
	// constructer
	public SwipeVirtual() {
		
	}
	
	public SwipeVirtual(CscCalendar d, String reserve) {
		this.setDate(d);
		this.setReserveCode(reserve);
	}
	
	// SwipeRecord interface method
	public CscCalendar getDate() { return this.swipeDate; }
	public float getTime() { return this.swipeDate.getCSCTime(); }
	public Vector getReserveCode() { return this.reserve; }
	/**
	 * Appends rather than replaces, so calling it twice keeps both codes.
	 */
	public void setReserveCode(Object o) { 
		this.reserve.add(o); 
	}
	
	public void setDate(CscCalendar d) { 
		this.swipeDate = d; 
	}
	
	/**
	 * True only when no reserve code has been added.
	 */
	public boolean isReserved() { 
		boolean result = true;
		int i = this.reserve.size();
		if(i>0) result = false;
		return result; 
	}
	public String getSwipeType() {
		return "";
	}

	public void setSource(String source){
		this.source = source;
	}
	public String getSource() { return "9"; }

	public String getMachineName() { return "System"; }
	public String getJobCode() { return ""; }
	public String getTimeCode() { return "Server"; }
	public long getRecordNo() { return this.recordNo; }
	public void setRecordNo(long rec) { this.recordNo=rec; }
	public String getStringRecordNo() { return String.valueOf(this.recordNo); }

	public String toString() {
		String result = "";
		result = this.getRecordNo() + "\t : " + this.getDate().getDDMMYYYYHHMMSS() +
				 "[" + this.getReserveList() + "]" + "\n";
		return result;
	}

	/**
	 * Each code is followed by a comma, e.g. codes A and B give "A,B,"; with no codes the result
	 * is an empty string.
	 */
	public String getReserveList() {
		String result = "";
		Iterator IT = this.reserve.iterator();
		while(IT.hasNext()) {
			String key = IT.next().toString();
			result += key+",";
		}	
		return result;
	}

	public String getEditDate() {
		// get current date as a editdate
		return new CscCalendar().getYYYYMMDD(); 
	}

	/**
	 * Reads the current clock and swaps the colon for a dot, e.g. 14:30 becomes 14.30.
	 */
	public String getEditTime() {
		String result = "";
		result = new CscCalendar().getHHMM().replace(":",".");
		return result;
	}
}
