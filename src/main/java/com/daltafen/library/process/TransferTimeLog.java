/*
 * Collects the outcome of a transfer run for one employee: two running row counts, error text
 * grouped by date key, and general error text. Callers feed it through the set and add methods and
 * read totals and joined text through the getters.
 */
package com.daltafen.library.process;

import com.daltafen.library.utilities.MyLog;

import java.util.HashMap;
import java.util.Iterator;

public class TransferTimeLog{

	private String emp = "";
	private int rect0 = 0;
	private int rect1 = 0;
	
	private HashMap<String, StringBuffer> datekey = new HashMap<String, StringBuffer>();
	
	private StringBuffer sb = new StringBuffer();

	public TransferTimeLog(String emp) {
		this.emp = emp;
	}

	public String getEmp() {
		return this.emp;
	}
	
	public int getTCur0RowOutput() {
		return this.rect0;
	}
	
	public int getTCur1RowOutput() {
		return this.rect1;
	}
	
	public String getErrorOnDate() {
		// Builds a fresh local buffer, separate from the global sb field. Date blocks follow
		// HashMap iteration order, which is unspecified.
		StringBuffer sb = new StringBuffer();
		try {
			Iterator it = datekey.keySet().iterator();
			while (it.hasNext()) {
				String dkey = (String) it.next();
				StringBuffer sbt = datekey.get(dkey);
				sb.append("\r\n").append(dkey).append("\t").append(sbt).append("\r\n");
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		
		return sb.toString();
	}
	
	public String getGlobalError() {
		return this.sb.toString();
	}
	
	/**
	 * Adds rather than replaces: calls with 3 then 2 make getTCur0RowOutput return 5.
	 * setTimeCur1No works the same way on the second count.
	 */
	public void setTimeCurNo(int no) {
		rect0 += no;
	}
	
	public void setTimeCur1No(int no) {
		rect1 += no;
	}
	
	public void addError(String mode, String msg) {
		this.addGlobalErr(mode, msg);
	}
	
	public void addError(String mode, String dkey, String msg) {
		this.addDateError(mode, dkey, msg);
	}
	
	public void addDateError(String mode, String dkey, String err) {
		try {
			// The first error for a date is stored bare, and later ones get a line break and a
			// [mode] prefix. Errors a then b under mode M give "a\r\n[M] b".
			if (datekey.containsKey(dkey)) {
				datekey.put(dkey, datekey.get(dkey).append("\r\n")
							.append("[").append(mode).append("] ")
							.append(err));
			} else {
				datekey.put(dkey, new StringBuffer().append(err));
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
	}
	
	public void addGlobalErr(String mode, String err) {
		try {
			// Every entry starts with a line break, so non-empty global text always begins with
			// one.
			sb.append("\r\n");
			sb.append("[").append(mode).append("] ");
			sb.append(err);
		} catch (Exception e) {
			MyLog.error(this, e);
		}
	}
	
}
