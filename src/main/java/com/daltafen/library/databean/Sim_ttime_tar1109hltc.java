/*
 * Extends the ttime_current1 bean so that the pseudo-fields getalltime, gettime_t, gettime_i,
 * gettime_f and gettime_b return a summed time for the current employee; every other field goes to
 * the parent getString. Each pseudo-field adds an employee condition and an eventgrp condition to
 * the filter in the FIXFILTERTTIME_CURRENT1 parameter. getQueryTime runs that filter, adds one
 * column from each row to a CscTime total, and formats the total with DHMConvert.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.utilities.CscTime;
import com.daltafen.library.utility.DHMConvert;

public class Sim_ttime_tar1109hltc extends Ttime_current1{
	
	@Override
	public String getString(String field) {
		String value = "";
		double hour_s = 0.0;
		CscTime ct = new CscTime();
		if (field.equalsIgnoreCase("getalltime")) {
			// getalltime covers only the groups T, I, F and B; rows in PH or VL are counted only
			// by gettime_i and gettime_f.
			return this.getQueryTime(this.getParam("FIXFILTERTTIME_CURRENT1") + " and employeeid = '"+this.quotedEmployeeId()+"' and eventgrp in ('T','I','F','B')");
		}else if (field.equalsIgnoreCase("gettime_t")) {
			return this.getQueryTime(this.getParam("FIXFILTERTTIME_CURRENT1") + " and employeeid = '"+this.quotedEmployeeId()+"' and eventgrp = 'T'");
			// public holiday with doctype "A" is counted as "time in"
		}else if (field.equalsIgnoreCase("gettime_i")) {
			return this.getQueryTime(this.getParam("FIXFILTERTTIME_CURRENT1") + " and employeeid = '"+this.quotedEmployeeId()+"' and (eventgrp = 'I' OR (eventgrp='PH' AND doctype='A'))");
			// time off with doctype "A" is counted as "time off"
		}else if (field.equalsIgnoreCase("gettime_f")) {
			return this.getQueryTime(this.getParam("FIXFILTERTTIME_CURRENT1") + " and employeeid = '"+this.quotedEmployeeId()+"' and (eventgrp = 'F' OR (eventgrp='VL' AND doctype='A'))");
		}else if (field.equalsIgnoreCase("gettime_b")) {
			return this.getQueryTime(this.getParam("FIXFILTERTTIME_CURRENT1") + " and employeeid = '"+this.quotedEmployeeId()+"' and eventgrp = 'B'");
		}
		return super.getString(field);
	}

	private String quotedEmployeeId() {
		// Reading employeeid through getString reaches the parent, because it is not a
		// pseudo-field; doubling single quotes keeps the id inside its SQL literal.
		return String.valueOf(this.getString("employeeid")).replace("'", "''");
	}

	private String getQueryTime(String con) {
		double hour_s = 0.0;
		CscTime ct = new CscTime();
		try {
			DbInquiry tt1 = new InitialInquiry(this.getUProfile()).getDbInquiry("ttime_current1");
			tt1.setColumn("hour_s,hour_d,m_lv,eventgrp");
			tt1.clearOldCondition();
			tt1.setFilter(con);     
			tt1.refresh();
			while(tt1.next()) {
				// hour_s is replaced on every row, so MinToDHM gets the last row's value; with no
				// rows it stays 0.0.
				hour_s = Double.parseDouble(tt1.getString("hour_s"));
				if(tt1.getString("eventgrp").equals("T")) {
					// T rows add hour_d, I, PH, F and VL rows add hour_s, B rows add m_lv, and
					// other groups add nothing.
					ct.add(Double.parseDouble(tt1.getString("hour_d")));
					
					// เข้าสาย
				}else if (tt1.getString("eventgrp").equals("I") || tt1.getString("eventgrp").equals("PH")) {
					ct.add(hour_s);	

					// ออกก่อน
				}else if (tt1.getString("eventgrp").equals("F") || tt1.getString("eventgrp").equals("VL")) {
					ct.add(hour_s);							

					// business
				}else if (tt1.getString("eventgrp").equals("B")) {
					ct.add(Double.parseDouble(tt1.getString("m_lv")));
				}
			}
			DHMConvert dhm = new DHMConvert();
			int mins = dhm.timeToMin(ct.getFloat());
			return dhm.MinToDHM(mins, hour_s);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		
	}
	
}
