/*
 * Fills in overnight swipe times on Msleep_pattern rows for one work area, year and month. process
 * reads workarea, yearid and monthid from the parameters and loads the matching pattern rows. For
 * each row, getSwipeRecord returns that employee's Ttimetemp swipes from 20.00 on the row's date
 * to 8.00 the next day. The first and last swipes become the in and out values, and both status
 * fields are set to 0 or 1 before the row is saved.
 */
package com.daltafen.library.process;

import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.MyTreeMap;

import java.util.Vector;

public class CheckSleepPattern extends MyProcess {

	@Override
	public Vector getProcessList() {
		Vector v = new Vector();
		// One placeholder entry, so the process runs once and selects its rows from the parameters
		// instead.
		v.addElement("All");
		return v;
	}
	
	/**
	 * A missing key gives an empty string rather than null.
	 */
	protected String getParamData(String filedName){
		if (data.containsKey(filedName)) {
			 return data.get(filedName).toString();
		} 
		else {
			 return "";
		}
	}
	
	/**
	 * Doubles single quotes so the value can sit inside a quoted SQL literal; null becomes an
	 * empty string.
	 */
	private static String quoteText(String value){
		return value == null ? "" : value.replace("'", "''");
	}

	@Override
	public void process() throws Exception {
		String workarea = getParamData("workarea");
		String yearid = getParamData("yearid");
		String monthid = getParamData("monthid");
		// yearid and monthid must parse as integers after trimming, or process throws before any
		// row is read.
		String filter = "sleep_workarea='"+quoteText(workarea)+"' and yearid="+Integer.parseInt(yearid.trim())+" and monthid="+Integer.parseInt(monthid.trim());
		
		DbInquiry inq = new InitialInquiry(upf).getDbInquiry();
		inq.setSchemaName(upf.getSchemaName());
		inq.initMyTable("Msleep_pattern", filter, "");
		inq.setColumn("*");
		inq.refresh();
		while(inq.next()){
			DbRecord rec = inq.getCurrentDbRecord().cloneRecord(true);
			// dateid holds the day of the month, so the text is assembled as day-month-year for
			// CscCalendar.
			CscCalendar cs = new CscCalendar(rec.getString("dateid")+"-"+monthid+"-"+yearid);
			MyTreeMap tr = getSwipeRecord(rec.getString("employeeid"), cs.getYYYYMMDD());
			try {
				if(tr != null && !tr.isEmpty()){
					// Keys run "0", "1", … in swipedate,swipetime order, so key 0 is the earliest
					// swipe and size-1 the latest; each value is split at its comma into date and
					// time.
					String x = (String)tr.get("0");
					String y = (String)tr.get(String.valueOf(tr.size()-1));
					if(!x.equals("")){
						rec.set("DATE_SW_IN", x.substring(0, x.indexOf(",")));
						rec.set("TIME_SW_IN", x.substring(x.indexOf(",")+1, x.length()));
						if(!y.equals("")){
							rec.set("DATE_SW_OUT", y.substring(0, y.indexOf(",")));
							rec.set("TIME_SW_OUT", y.substring(y.indexOf(",")+1, y.length()));
							// A single swipe makes first and last equal and is marked 0; differing
							// first and last swipes are marked 1.
							if(x.equals(y)){
								rec.set("APPROVE_STATUS", "0"); //Not Sleep
								rec.set("SLEEP_STATUS", "0");
							}
							else{
								rec.set("APPROVE_STATUS", "1"); //Waiting Approve
								rec.set("SLEEP_STATUS", "1");
							}
						}		
						else{
							rec.set("APPROVE_STATUS", "0");
							rec.set("SLEEP_STATUS", "0");
						}
						// Rows with no swipes in the window are never saved and keep their stored
						// values.
						rec.save();
					}
				}
			}
			catch (Exception e) {
				// A failure on one row is logged and the loop moves on.
				MyLog.error(this, e);
			}
		}
	}
	
	/**
	 * Returns the night's swipes in time order, or an empty map when none match or the query
	 * fails.
	 */
	public MyTreeMap getSwipeRecord(String empID, String date){
		MyTreeMap tr_time = new MyTreeMap();
		try{
			CscCalendar cs1 = new CscCalendar(date);
			CscCalendar cs2 = new CscCalendar(date);
			cs2.incDate(); 
			int i = 0;
			String filter = "employeeid='"+quoteText(empID)+"' "+
							"and ((swipedate = '"+cs1.getYYYYMMDD()+"' and swipetime>='20.00') "+
							"or (swipedate = '"+cs2.getYYYYMMDD()+"' and swipetime<='8.00'))";
			
			DbInquiry inq = new InitialInquiry(upf).getDbInquiry();
			inq.setSchemaName(upf.getSchemaName());
			inq.initMyTable("Ttimetemp", filter, "swipedate,swipetime");
			inq.setColumn("*");
			inq.refresh();
			while(inq.next()){
				DbRecord rec = inq.getCurrentDbRecord();
				tr_time.put(String.valueOf(i), rec.getString("swipedate")+","+rec.getString("swipetime"));
				i++;
			}
			
			return tr_time;
		}
		catch (Exception e) {
			MyLog.error(this, e);
		}
		return tr_time;
	}
}
