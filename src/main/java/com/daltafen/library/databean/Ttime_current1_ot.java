/*
 * After each record, looks up the matching Tadjtime0 adjustment row when the record has approved
 * OT (ap_ot above zero) and keeps that row's start and end times as two-decimal text. getField
 * serves these as the working String fields OT_IN and OT_OUT, so postInqNext must run for the
 * current record before they are read.
 */
package com.daltafen.library.databean;

import com.daltafen.library.database.FieldManager;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.utilities.MyLog;

import java.rmi.RemoteException;
import java.text.DecimalFormat;

public class Ttime_current1_ot extends Ttime_current1 {
	String ot_in = "", ot_out = "";
	/**
	 * The pattern gives at least two integer digits and exactly two decimals, so 8.5 becomes
	 * "08.50".
	 */
	DecimalFormat df = new DecimalFormat("00.00");

	public Ttime_current1_ot() {
		super();
		
	}
		
	public void postInqNext() {
		// Cleared first so that a record without approved OT, or a failed query, shows empty times
		// instead of the previous record's.
		ot_in = "";
		ot_out = "";
		
		if (getDouble("ap_ot")>0) {
			try {				
				
				DbInquiry inq = new InitialInquiry(userPro).getDbInquiry();
				inq.initMyTable("Tadjtime0", "doctype='"+quoteValue(getString("doctype"))+"' and docid='"+quoteValue(getString("docno"))+"'" +
						" and dt_bg='"+quoteValue(getString("dateid"))+"'" +
						" and employeeid='"+quoteValue(getString("employeeid"))+"'" +
						" and updtype='O'", "");
				
				inq.setColumn("*");
				inq.refresh();
				
				// When several rows match, the last one read wins.
				while (inq.next()) {
					DbRecord rec = inq.getCurrentDbRecord();
					ot_in = df.format(rec.getDouble("tm_bg"));
					ot_out = df.format(rec.getDouble("tm_en"));
				}

			} catch (RemoteException e) {
				MyLog.error(this, e);
			}

		}
	}
	
	private static String quoteValue(String value) {
		// Doubles single quotes for the SQL literal, so O'Neil becomes O''Neil; null becomes empty
		// text.
		return value == null ? "" : value.replace("'", "''");
	}

	public FieldManager getField(String fieldName) {
		FieldManager fm = super.getField(fieldName);
		
		if (fieldName.equalsIgnoreCase("ot_in")) {
			fm = initField("String", "OT_IN", 10, 2, "OT Time In");
			fm.setWorking(true);
			fm.set(ot_in);
		}
		else if (fieldName.equalsIgnoreCase("ot_out")) {
			fm = initField("String", "OT_OUT", 10, 2, "OT Time out");
			fm.setWorking(true);
			fm.set(ot_out);
		}		
		
		return fm;
	}

}
