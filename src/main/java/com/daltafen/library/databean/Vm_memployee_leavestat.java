/*
 * Report row over Vm_memployee_leavestat that adds computed leave and year fields. Asking for
 * manaemp is a setup step: it builds a Tabsent_nstda query record for today's date and the chosen
 * year, runs ManageEmpLeaveStat for this row's employee and event group, and caches the limit,
 * used and remaining leave in hm. The inventory, used and balance fields then read that cache, so
 * manaemp must be requested for the current row first. yearnum and periodof are derived from the
 * YEARFULL parameter.
 */
package com.daltafen.library.databean;

import com.daltafen.library.database.FieldManager;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.session.RecordCmp;
import com.daltafen.library.timeattendance.ManageEmpLeaveStat;
import com.daltafen.library.timeattendance.MyBudgetYear;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;

import java.util.HashMap;

public class Vm_memployee_leavestat extends RecordCmp implements DbRecord {
	private static final long serialVersionUID = 1L;
	/**
	 * Cache shared between the manaemp call and the later field lookups; entries stay until the
	 * next manaemp call overwrites them, so without it a row shows the previous row's figures or
	 * null.
	 */
	HashMap hm = new HashMap();
	public Vm_memployee_leavestat(){
		super("Vm_memployee_leavestat", "Vm_memployee_leavestat Table");
	}
	
	@Override
	public FieldManager getField(String fieldName) {
		
		FieldManager fm = null;
		String Lang = (param.containsKey("__language")) ? (String)param.get("__language") : getUProfile().get("lang");
		String result = "";
		// This branch leaves fm null and only fills the cache, so the caller gets null for manaemp
		// itself.
		if(fieldName.equalsIgnoreCase("manaemp")) {
			DbRecord db = null;
			String yearid = getParam("YEARFULL");
			try {
				db = new InitialRecord(userPro).getDbRecord("Tabsent_nstda");
				db.setColumn("*");
				db.set("employeeid",getString("employeeid"));
				db.set("start_date",new CscCalendar().getYYYYMMDD());
				db.set("end_date",new CscCalendar().getYYYYMMDD());
				// An empty YEARFULL falls back to the current calendar year; otherwise the year is
				// taken from index 6 onward, e.g. 01-10-2024 gives 2024.
				if(yearid.equals("")) {
					yearid = Integer.toString(new CscCalendar().getYear());
				} else {
					yearid = yearid.substring(6);
				}
				db.set("yearid",yearid);				
			} catch(Exception e) {
				MyLog.error(this,e);
			}						
			ManageEmpLeaveStat manaemp = new ManageEmpLeaveStat(getUProfile(),getString("employeeid"),getString("eventgrpid"),db);
			hm.put("inventory",manaemp.getLimitLeave());
			hm.put("used",manaemp.getLeaveUsed(getString("eventgrpid")));
			hm.put("balance",manaemp.getRemainLeave(getString("eventgrpid")));
		} else if(fieldName.equalsIgnoreCase("inventory")) {
			fm = initField("String", "inventory", 80, 0,"inventory");
			fm.setWorking(true);
			fm.setUProfile(userPro);
			fm.setDescription(fieldName);
			fm.setName(fieldName.toLowerCase());
			fm.set((String)hm.get("inventory"));
		} else if(fieldName.equalsIgnoreCase("used")) {
			fm = initField("String", "used", 80, 0,"used");
			fm.setWorking(true);
			fm.setUProfile(userPro);
			fm.setDescription(fieldName);
			fm.setName(fieldName.toLowerCase());
			fm.set((String)hm.get("used"));	
		} else if(fieldName.equalsIgnoreCase("balance")) {
			fm = initField("String", "balance", 80, 0,"balance");
			fm.setWorking(true);
			fm.setUProfile(userPro);
			fm.setDescription(fieldName);
			fm.setName(fieldName.toLowerCase());
			fm.set((String)hm.get("balance"));					
		} else if(fieldName.equalsIgnoreCase("yearnum")) {
			fm = initField("String", "yearnum", 80, 0,"yearnum");
			fm.setWorking(true);
			fm.setUProfile(userPro);
			CscCalendar cs = new CscCalendar(getParam("YEARFULL"));
			// eng shows the Gregorian year from CscCalendar; any other language shows the Thai
			// year.
			if(Lang.equalsIgnoreCase("eng")){
				String yearnum = cs.getEngYYYY();
				fm.set(yearnum);
			} else {
				String yearnum = cs.getThaiYYYY();
				fm.set(yearnum);
			}	
		} else if(fieldName.equalsIgnoreCase("periodof")) {
			fm = initField("String", "periodof", 80, 0,"periodof");
			fm.setWorking(true);
			fm.setUProfile(userPro);
			MyBudgetYear mby = new MyBudgetYear(getUProfile());
			CscCalendar cs = new CscCalendar(getParam("YEARFULL"));
			int year = cs.getYear();
			// The budget-year period for the YEARFULL year comes back as start and end calendars,
			// shown as "start - end" with hyphens turned into slashes, e.g. 01-10-2023 becomes
			// 01/10/2023.
			CscCalendar[] arcal = mby.getBudgetYearPeriod(year);
			if(Lang.equalsIgnoreCase("eng")){
				String yearnum = arcal[0].getDDMMYYYY();
				yearnum = yearnum.replaceAll("-", "/");
				String yearnum1 = arcal[1].getDDMMYYYY();
				yearnum1 = yearnum1.replaceAll("-", "/");
				yearnum = yearnum + " - " +yearnum1;
				fm.set(yearnum);
			} else {
				String yearnum = arcal[0].getThaiDDMMYYYY();
				yearnum = yearnum.replaceAll("-", "/");
				String yearnum1 = arcal[1].getThaiDDMMYYYY();
				yearnum1 = yearnum1.replaceAll("-", "/");
				yearnum = yearnum + " - " +yearnum1;
				fm.set(yearnum);
			}	
		} else {
			fm = super.getField(fieldName);
		}
		return fm;
	}
	
}
