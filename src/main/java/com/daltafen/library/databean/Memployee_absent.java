/*
 * Filters employees by consecutive full absences. foundData runs the inherited match, then counts
 * absence streaks in Ttime_current over the requested date range, and rejects the employee when
 * the streak is shorter than max_absent. The count also leaves the streak's first and last dates
 * and the list of absent dates in fields. getField and getString expose these as absentcount,
 * sDate, eDate and absent_N, so those reads only reflect the last foundData call.
 */
package com.daltafen.library.databean;

import com.daltafen.library.database.FieldManager;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;

import java.util.Vector;

public class Memployee_absent extends Memployee{
	private DbInquiry inqTime = null;
	private int absent = 0;
	private String sDate = "";
	private String eDate = "";
	/**
	 * Default threshold. A DAYABSENT value replaces it, and because foundData never resets it,
	 * that value stays in effect for later calls on the same object.
	 */
	private int max_absent = 7;
	private Vector vAbsent = null;
	public boolean foundData(){
		absent = 0;
		sDate = "";
		eDate = "";
		vAbsent = new Vector();
		try{
			// A blank or missing DAYABSENT keeps the current threshold; a non-numeric one is
			// logged and also keeps it.
			if(param.containsKey("DAYABSENT")){
				String d = (String)param.get("DAYABSENT");
				if(d != null && !d.equals(""))
					max_absent = Integer.parseInt(d);
			}
		}catch(Exception e){
			MyLog.error(this,e);
		}
		boolean flag = super.foundData();
		absent = countAbsent() ;
		// countAbsent runs even when the inherited match failed. A streak below the threshold
		// always rejects; otherwise the inherited result stands.
		if(absent < max_absent) {
			return false;
		}
		return flag;
	}
	
	private int countAbsent(){
		int result = 0;
		CscCalendar c1 = null ;
		CscCalendar c2 = null ;
		// The __start_date/__end_date pair is used only when both are present; otherwise STARTDATE
		// and ENDDATE are read.
		if(param.containsKey("__start_date") && param.containsKey("__end_date")) {
			c1 = new CscCalendar((String)param.get("__start_date"));
			c2 = new CscCalendar((String)param.get("__end_date"));		
		}else {
			c1 = new CscCalendar((String)param.get("STARTDATE"));
			c2 = new CscCalendar((String)param.get("ENDDATE"));					
		}
		String filter = "employeeid='"+quoteSqlValue(getString("employeeid"))+"' "+
						"and (dateid between '"+c1.getYYYYMMDD()+"' and '"+c2.getYYYYMMDD()+"') ";
		try{
			int count = 1;
			CscCalendar cs = new CscCalendar();
			// The inquiry is built once per object and reused, with only its filter changing
			// between employees.
			if(inqTime == null){
				inqTime = new InitialInquiry(userPro).getDbInquiry();
				inqTime.setParam(param);
				inqTime.setSchemaName(userPro.getSchemaName());
				inqTime.initMyTable("Ttime_current","","employeeid, dateid");
				inqTime.setColumn("*");
			}
			inqTime.setFilter(filter);
			inqTime.refresh();
			while(inqTime.next()){
				DbRecord rec = inqTime.getCurrentDbRecord();
				// cs holds the date of the previous row so each row can check that it follows
				// directly.
				if(count == 1){
					cs = new CscCalendar(rec.getString("dateid"));
					sDate = cs.getDDMMYYYY();
					eDate = cs.getDDMMYYYY();
				}
				CscCalendar csDate = new CscCalendar(rec.getString("dateid"));
				// A row with zero hour_d, lt and absent only advances cs; it neither counts nor
				// breaks the streak.
				if(rec.getDouble("hour_d") == 0 && rec.getDouble("lt") == 0 && rec.getDouble("absent") == 0){
					cs = new CscCalendar(rec.getString("dateid"));
				}else{
					// A row at most one day after cs extends the streak when absent equals hour_s.
					// Otherwise the streak resets, unless it already reached max_absent, in which
					// case the loop stops and that streak is returned. With max_absent 3, three
					// full absences then a worked day return 3; two full absences, a worked day
					// and a full absence return 1.
					if(csDate.subForDay(cs) <= 1){
						if(rec.getDouble("absent") == rec.getDouble("hour_s")){
							result++;
							vAbsent.add(rec.getString("dateid"));
							if(result == 1){
								sDate = csDate.getDDMMYYYY();
							}
							eDate = csDate.getDDMMYYYY();
						}else{
							if(result >= max_absent)
								break;
							result = 0;
							vAbsent.clear();
							sDate = csDate.getDDMMYYYY();
							eDate = csDate.getDDMMYYYY();
						}
						cs = new CscCalendar(rec.getString("dateid"));
					}else {
						// A gap of more than one day resets the streak under the same rule, but cs
						// is left unchanged here.
						if(result >= max_absent)
							break;
						result = 0;
						vAbsent.clear();
						sDate = csDate.getDDMMYYYY();
						eDate = csDate.getDDMMYYYY();
					}
				}
				count++;
			}
				MyLog.debug("max --->"+max_absent+" absent --->"+vAbsent.size()+" : vAbsent="+vAbsent);
				MyLog.debug("sDate="+sDate+" : eDate="+eDate);
			return result;
		}catch(Exception e){
			// On a query error the streak counted so far is returned.
			MyLog.error(this,e);
		}
		return result;
	}

	private String quoteSqlValue(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	public FieldManager getField(String fieldName) {
		String Lang = "";
		if(param.containsKey("__language"))
			Lang = (String)param.get("__language");
		else 
			Lang = getUProfile().get("lang");
		FieldManager fm = super.getField(fieldName);
		// absentcount is a working field built fresh on each request, holding the streak from the
		// last foundData. Its description is English only when the language, taken from __language
		// or else the profile, is eng.
		if(fieldName.equalsIgnoreCase("absentcount")){
			fm = initField("String", "absentcount", 10, 0, "Absent Count");
			fm.setWorking(true);
			fm.setUProfile(userPro);
		try {
		fm.set(absent);
		if(Lang.equalsIgnoreCase("eng"))
		{
			fm.setDescription("Absent Count");
		}else{
				 fm.setDescription("จำนวนวันที่ขาดงาน");
			}
		}catch(Exception ex){MyLog.error(this,ex);}	
		
		}
		return fm;
	}
	
 public String getString(String fieldName){
 	if(fieldName.equalsIgnoreCase("sDate"))
 		return sDate;
 	if(fieldName.equalsIgnoreCase("eDate"))
 		return eDate;
 	// absent_N returns the Nth recorded absence date, counting from 1, in DDMMYYYY form, or an
 	// empty string when fewer dates were recorded. The number is read from the eighth character
 	// on, so the prefix must open the name.
 	if(fieldName.indexOf("absent_") > -1) {
 		int id = Integer.parseInt(fieldName.substring(7,fieldName.length()));
 		if(id <= vAbsent.size()) {
 			CscCalendar c = new CscCalendar((String)vAbsent.get(id-1));
 			return c.getDDMMYYYY();
 		}else 
 			return "";
 	}
 	return super.getString(fieldName);
 }
}
