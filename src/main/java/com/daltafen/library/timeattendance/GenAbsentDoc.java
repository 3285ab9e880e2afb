/*
 * Checks whether one employee's date range clashes with events already on record, and separately
 * writes an absence record for that range. The constructor fixes the profile, employee id and both
 * dates, and generate and genAbsent read them back through the getters. generate looks up the
 * employee's working shift for the range and treats each shift whose event group is not "T" as a
 * clash. From those clashes it builds a "true" or "false,…" message in Thai or English, following
 * the profile's lang, and it loads event group descriptions only when the first clash appears.
 * genAbsent saves one Tabsent_nstda record and only logs failures.
 */
package com.daltafen.library.timeattendance;

import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.MyTreeMap;
import com.daltafen.library.utilities.UProfile;

import java.util.HashMap;
import java.util.Iterator;

public class GenAbsentDoc {
	private String employee = null;
	private CscCalendar StDate = null;
	private CscCalendar EnDate = null;
	/**
	 * Maps an event group id to its tdesc text. It stays empty until generate meets its first
	 * clash, and that emptiness is what triggers the load.
	 */
	private HashMap hm_evant = new HashMap();
	private UProfile userPro = null;
	
	public GenAbsentDoc(UProfile upf, String empid, String stdate, String endate){
		userPro = upf;
		setEmployee(empid);
		setStDate(stdate);
		setEnDate(endate);
	}
	
	private void setEmployee(String Empid){
		employee = Empid;
	}
	
	public String getEmployee(){
		return employee;
	}
	
	private void setStDate(String stDate){
		StDate = new CscCalendar(stDate);
	}
	
	public CscCalendar getStDate(){
		return StDate;
	}
	
	private void setEnDate(String enDate){
		EnDate = new CscCalendar(enDate);
	}
	
	public CscCalendar getEnDate(){
		return EnDate;
	}
	
	public String generate(){
		DbRecord dbEMP;
		new MyTreeMap();
		// Stays "true," when the search does not return exactly one record, or when it fails
		// before any clash, and that string is then returned as is at the end.
		StringBuffer result = new StringBuffer("true,");
		try {
			dbEMP = new InitialRecord(userPro).getDbRecord("Memployee_worktime1");
			dbEMP.setColumn("*");
			dbEMP.setParam("date_start", getStDate().getYYYYMMDD());
			dbEMP.setParam("date_end", getEnDate().getYYYYMMDD());
			dbEMP.set("EMPLOYEEID", getEmployee());
			if (dbEMP.search()==1) {			
				dbEMP.set("dayshift", "");
				// The search leaves a WorkingShift under the "ws" param, which maps day keys to
				// DayShift maps, and those map shift keys to Shift objects.
				WorkingShift pws = (WorkingShift) dbEMP.getParam().get("ws");
				for (Iterator IT = pws.keySet().iterator();IT.hasNext();){
					String key = (String)IT.next();			
					DayShift dShift = (DayShift) pws.get(key);			
					for (Iterator IT1 = dShift.keySet().iterator();IT1.hasNext();){
						String key1 = (String)IT1.next();
						Shift sh = (Shift)dShift.get(key1);
						if (!sh.getEventGroup().equals("T")) {
							// On the first clash the result restarts as "false,", so the initial
							// "true," is dropped; later clashes find the map filled and only
							// append.
							if (hm_evant.isEmpty()) {
								loadEventgrp();
								result = new StringBuffer();
								result.append("false,");
							}
							// Each clash adds one message that names the shift date as YYYYMMDD
							// and gives the event group's description, in Thai when lang is tha
							// and in English otherwise.
							if ("tha".equalsIgnoreCase(userPro.get("lang")))
								result.append("วัน "+sh.getShiftDate().getYYYYMMDD()+" ได้มีการ "+hm_evant.get(sh.getEventGroup()).toString()+" แล้ว ");
							else
								result.append("Date "+sh.getShiftDate().getYYYYMMDD()+" is used for "+hm_evant.get(sh.getEventGroup()).toString()+" ");
						}
					}
				}
				// On any conflict this returns the "false,"-prefixed message list with its last
				// five characters cut (one for English); with no conflict it returns plain "true".
				if (result.toString().indexOf("false")>-1)
					return result.toString().substring(0, result.toString().length()-("tha".equalsIgnoreCase(userPro.get("lang")) ? 5 : 1));
				else
					return "true";
			}
		} catch (Exception e) {
			// Any exception is logged, and the text built so far is returned untrimmed.
			MyLog.debug(this, e);
		}
		return result.toString();
	}
	
	private void loadEventgrp() {
		try {
			hm_evant = new HashMap();
			DbInquiry inqEvent = new InitialInquiry(userPro).getDbInquiry("Meventgrp");
			inqEvent.setColumn("eventgrpid,tdesc,edesc");
			inqEvent.referLangOn();
			inqEvent.refresh();
			while (inqEvent.next()) {
				// Only tdesc is stored, so clash messages take their description from that column
				// whatever the lang setting.
				hm_evant.put(inqEvent.getString("eventgrpid"), inqEvent.getString("tdesc"));
			}
		} catch (Exception e) {
			MyLog.debug(this, e);
		}
	}
	
	public void genAbsent(){
		try {
			DbRecord recAbsent = new InitialRecord(userPro).getDbRecord("Tabsent_nstda");
			recAbsent.setColumn("*");
			recAbsent.set("employeeid", getEmployee());
			recAbsent.set("type_absent", "Q");
			recAbsent.set("start_date", getStDate().getYYYYMMDD());
			recAbsent.set("end_date", getEnDate().getYYYYMMDD());
			recAbsent.set("leave_format", "0");
			// leave_day is one more than the day difference from subForDay, so both the start date
			// and the end date are counted.
			recAbsent.set("leave_day", getEnDate().subForDay(getStDate())+1);
			recAbsent.set("wf_status", "6");
			// save reports problems through the error_msg param rather than by throwing, hence the
			// check below.
			recAbsent.save();
			if (recAbsent.getParam().containsKey("error_msg")){
				MyLog.debug("/***************************************/");
				MyLog.debug(this, recAbsent.getParam("error_msg"));
				MyLog.debug("/***************************************/");
			}
		} catch (Exception e) {
			MyLog.debug(this, e);
		}
	}
}
