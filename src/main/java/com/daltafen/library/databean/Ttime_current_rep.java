/*
 * Extends the Ttime_current header bean with a per-day summary of its Ttime_current1 lines.
 * postInqNext re-reads the child lines for each header record and takes the start date, start time
 * and event group from the first line and the end date and time from the last. It sums approved
 * and worked OT, derives the OT worked beyond approval, and looks up the event group's description
 * in Meventgrp in Thai or English. getField exposes these results as working fields, so they
 * reflect the latest postInqNext call.
 */
package com.daltafen.library.databean;

import com.daltafen.library.database.FieldManager;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.utilities.CscTime;
import com.daltafen.library.utilities.MyLog;

public class Ttime_current_rep extends Ttime_current {

	/**
	 * Per-record results, reset at the start of each postInqNext, so a day without lines reports
	 * empty dates, zero times and zero OT.
	 */
	private String m_dt_bg = "";
	private String m_dt_en = "";	
	private float m_tm_bg = 0;
	private float m_tm_en = 0;
	private CscTime ot_over = new CscTime(0);
	private CscTime ot_app = new CscTime(0);
	private CscTime ot_work = new CscTime(0);
	private String desc = "";

	
	public void postInqNext() {
		super.postInqNext();
		try {
			
			// The child inquiry on Ttime_current1 is created on the first record and read again
			// for each record, so each day gets its own lines.
			if (getChild("ttime_current1")==null) {
				DbInquiry inq = new InitialInquiry(userPro).getDbInquiry();
				inq.setSchemaName(userPro.getSchemaName());
				inq.initMyTable("Ttime_current1", "", "sequence");
				inq.setColumn("*");
				this.putChild(inq);
			}
			this.refreshChild();
			m_dt_bg = "";
			m_dt_en = "";
			m_tm_bg = 0;
			m_tm_en = 0;
			ot_app = new CscTime(0);
			ot_work = new CscTime(0);
			ot_over = new CscTime(0);
			desc = "";
			
			// The first line gives the start and the event group (the header's on a day without
			// lines), the last line the end; OT adds up over the lines.
			DbInquiry inqChild = (DbInquiry)getChild("ttime_current1");
			boolean first = true;
			String eventgrp = getString("eventgrp");
			while ( inqChild.next() ) {
				DbRecord rec = inqChild.getCurrentDbRecord();
				if (first) {
					m_dt_bg = rec.getString("m_dt_bg");
					m_tm_bg = rec.getFloat("m_tm_bg");
					eventgrp = rec.getString("eventgrp");
					first = false;
				}
				m_dt_en = rec.getString("m_dt_en");
				m_tm_en = rec.getFloat("m_tm_en");
				ot_app.add(rec.getDouble("ap_ot"));
				ot_work.add(rec.getDouble("ac_ot"));
			}
			// Over-approval OT is worked minus approved only when worked is larger; otherwise it
			// stays at the zero set by the reset and never goes negative.
			if (ot_work.getDouble() > ot_app.getDouble()) {
				ot_over.add(ot_work);
				ot_over.sub(ot_app);
			}
			
			DbInquiry inqEvent = new InitialInquiry(userPro).getDbInquiry();
			inqEvent.setSchemaName(userPro.getSchemaName());
			inqEvent.initMyTable("Meventgrp", "", "");
			inqEvent.setColumn("eventgrpid, tdesc, edesc");
			// If no event group matches, desc stays empty.
			inqEvent.setFilter("eventgrpid", eventgrp);
			inqEvent.refresh();
			if (inqEvent.next()) {
				// Users with lang THA get tdesc; every other lang gets edesc.
				desc = inqEvent.getString(userPro.get("lang").equalsIgnoreCase("THA") ? "tdesc" : "edesc");
			}
				
		} catch (Exception e) {
			// Any failure, whether in the child read or the description lookup, is logged, and the
			// fields keep what was set before it. For example, a failed Meventgrp lookup keeps the
			// line totals but leaves desc empty.
			MyLog.error(this, e);
		}
	}
	
	public FieldManager getField(String fieldName) {
		FieldManager fm = super.getField(fieldName);
		// Every branch builds the same shape of working field, with the description set to the
		// name as requested and the name in lower case. Dates and desc are String; times and OT
		// are Float, with OT read from its CscTime as a float.
		if (fieldName.equalsIgnoreCase("m_dt_bg")) {
			fm = initField("String", "", 10, 0, "");
	        fm.setWorking(true);
	        fm.setUProfile(userPro);
	        fm.setDescription(fieldName);
	        fm.setName(fieldName.toLowerCase());
			fm.set(m_dt_bg);
		}
		else if (fieldName.equalsIgnoreCase("m_dt_en")) {
			fm = initField("String", "", 10, 0, "");
	        fm.setWorking(true);
	        fm.setUProfile(userPro);
	        fm.setDescription(fieldName);
	        fm.setName(fieldName.toLowerCase());
			fm.set(m_dt_en);
		}
		else if (fieldName.equalsIgnoreCase("m_tm_bg")) {
			fm = initField("Float", "", 10, 2, "");
	        fm.setWorking(true);
	        fm.setUProfile(userPro);
	        fm.setDescription(fieldName);
	        fm.setName(fieldName.toLowerCase());
			fm.set(m_tm_bg);
		}		
		else if (fieldName.equalsIgnoreCase("m_tm_en")) {
			fm = initField("Float", "", 10, 2, "");
	        fm.setWorking(true);
	        fm.setUProfile(userPro);
	        fm.setDescription(fieldName);
	        fm.setName(fieldName.toLowerCase());
			fm.set(m_tm_en);
		}
		else if (fieldName.equalsIgnoreCase("ot_over")) {
			fm = initField("Float", "", 10, 2, "");
	        fm.setWorking(true);
	        fm.setUProfile(userPro);
	        fm.setDescription(fieldName);
	        fm.setName(fieldName.toLowerCase());
			fm.set(ot_over.getFloat());
		}		
		else if (fieldName.equalsIgnoreCase("ot_app")) {
			fm = initField("Float", "", 10, 2, "");
	        fm.setWorking(true);
	        fm.setUProfile(userPro);
	        fm.setDescription(fieldName);
	        fm.setName(fieldName.toLowerCase());
			fm.set(ot_app.getFloat());
		}

		else if (fieldName.equalsIgnoreCase("ot_work")) {
			fm = initField("Float", "", 10, 2, "");
	        fm.setWorking(true);
	        fm.setUProfile(userPro);
	        fm.setDescription(fieldName);
	        fm.setName(fieldName.toLowerCase());
			fm.set(ot_work.getFloat());
		}
		
		else if (fieldName.equalsIgnoreCase("desc")) {
			fm = initField("String", "", 10, 0, "");
	        fm.setWorking(true);
	        fm.setUProfile(userPro);
	        fm.setDescription(fieldName);
	        fm.setName(fieldName.toLowerCase());
			fm.set(desc);
		}
		return fm;
		
	}
	
}
