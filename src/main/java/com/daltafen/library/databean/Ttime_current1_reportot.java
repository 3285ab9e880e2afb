/*
 * Extends Ttime_current1 so the field ot_dulation becomes a working string of overtime start and
 * end times, read from Tot_m_date1 for this record's dateid and employeeid; any other name returns
 * the superclass field.
 */
package com.daltafen.library.databean;

import com.daltafen.library.database.FieldManager;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.utilities.MyLog;

import java.text.DecimalFormat;

public class Ttime_current1_reportot extends Ttime_current1 {

	/**
	 * Pads to two integer digits and rounds to two decimals, e.g. 7.5 gives "07.50".
	 */
	DecimalFormat df = new DecimalFormat("00.00");
	public Ttime_current1_reportot(){
		
	}	

	private static String quoteValue(String value) {
		// Doubles single quotes so values fit inside the filter's quoted literals; null becomes
		// empty.
		return value == null ? "" : value.replace("'", "''");
	}
	
	/**
	 * ot_dulation is built on each request with its own query.
	 */
	public FieldManager getField(String fieldName) {
		FieldManager fm = super.getField(fieldName);
	
		if (fieldName.equalsIgnoreCase("ot_dulation")) {
			fm = initField("String", "ot_dulation", 80, 0, "ot_dulation");
			fm.setWorking(true);
			fm.setUProfile(userPro);
			try {
				// Shown when no Tot_m_date1 row matches.
				String OT = "00.00 : 00.00";
				// Set before querying so any exception still leaves the default value.
				fm.set(OT);
				DbInquiry inq = new InitialInquiry(getUProfile())
					.getDbInquiry("Tot_m_date1");
				inq.setColumn("*");
				// Matches rows on this record's dateid whose otid belongs to the employee in
				// TOT_M_DATE0.
				inq.setFilter("start_date = '" + quoteValue(getString("dateid"))
					+ "' and otid in (select otid from TOT_M_DATE0 where employeeid = '"
					+ quoteValue(getString("employeeid")) + "')");
				
				inq.refresh();
				// Only the first matching row is used, e.g. 17.5 and 20 give "17.50 : 20.00".
				if (inq.next()) {			    
			    	String start = df.format(Double.parseDouble(inq.getString("start_time")));
					String end = df.format(Double.parseDouble(inq.getString("end_time")));
					OT = start +" : "+end;
			    } 
			    fm.set(OT);
			} catch (Exception ex) {
			    MyLog.error(this, ex);
			}
		}
		
		return fm;
	}
}
