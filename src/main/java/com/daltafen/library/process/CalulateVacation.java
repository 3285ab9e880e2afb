/*
 * Recomputes each selected employee's vacation balances and writes them back to the employee row.
 * getProcessList collects employee ids from Memployee using the filterProcess parameter. process
 * then takes startDate as the processing date, loads each employee and branches on emp_type. Type
 * 2 gets vacation1 from a one-year threshold or a half-month table. Type 1 gets a tiered vacation1
 * by years of service, plus, when processing in January, a vacation0 recomputed from last year's
 * leave use. Day figures are converted to minutes and formatted by FormulaString before the cloned
 * record is saved.
 */
package com.daltafen.library.process;

import com.daltafen.library.database.MyHashMap;
import com.daltafen.library.formula.FormulaString;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.CscTime;
import com.daltafen.library.utilities.MyLog;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Vector;

public class CalulateVacation extends ProcessTimeBase{
	/**
	 * Shared converter used for MTODhm and DhmToM, between minutes and the day:hour:minute strings
	 * stored in vacation0 and vacation1.
	 */
	FormulaString util = new FormulaString();

	/**
	 * Processing date, set from startDate at the start of process(); every work-age calculation
	 * counts from a start date up to it, so the helpers only work after process has set it.
	 */
	CscCalendar cscDate = null;
//กำหนดเวลาการทำงาน 
	double hour_d = Double.parseDouble("8"); 
	
	/**
	 * Lazily built lookup tables keyed MM_1 or MM_16 (month plus half-month), filled on first use
	 * and reused for every employee.
	 */
	MyHashMap hmStandardTemp = null;
	MyHashMap hmStandardPer = null;
	
	/**
	 * Keeps at least one decimal and at most two, e.g. 6 becomes 6.0 and 6.75 stays 6.75;
	 * getVacationFormat depends on the decimal point being present.
	 */
	DecimalFormat df = new DecimalFormat("0.0#");
	
	/**
	 * Created on the first loop pass and reused; only its filter changes per employee.
	 */
	DbInquiry inqEmp = null;
	
	@Override
	public Vector getProcessList() {
		Vector v = new Vector();
		try {
			setParamData();
		    DbInquiry inq = new InitialInquiry(upf).getDbInquiry();
			inq.setParam(data);
			inq.setSchemaName(upf.getSchemaName());
			inq.initMyTable("Memployee", getParamValue("filterProcess"), "employeeid");
			inq.setColumn("employeeid, runno, emp_position, emp_group, branch, job, bossid, emp_level," +
					      "bu1, bu2, bu3, bu4, bu5, costcenter, salatype, currency, salary, emp_every, time0, companyid," +
					      "status, startdate, resigndate, workarea, emp_type");
			inq.setFatchAll(true);
			inq.refresh();
			// Only employeeid is kept from each row, in query order.
			while(inq.next()){
				v.addElement(inq.getCurrentDbRecord().getString("employeeid"));
			}
		}
		catch (Exception e) {
			// A failure is logged and a partial or empty list is returned, so process then covers
			// fewer or no employees.
			MyLog.error(this, e);
		}
		return v;
	}

	@Override
	public void process() throws Exception {
		long start = System.currentTimeMillis();
		setParamData();
        // Must be set before the loop, because getVacationTemp and getVacationPermanent compare
        // against it.
        cscDate = new CscCalendar(getParamValue("startDate"));

		Vector vt = processList;
		for(int i=0;i<vt.size();i++){
			try{
				if(inqEmp == null){
					inqEmp = new InitialInquiry(upf).getDbInquiry();
					inqEmp.setParam(data);
					inqEmp.setSchemaName(upf.getSchemaName());
					inqEmp.initMyTable("MEMPLOYEE", "", "");
				    inqEmp.setColumn("employeeid, companyid, status, emp_type, startdate, status, vacation0, vacation1, firsthiredate");
				}
				inqEmp.setFilter("employeeid='"+(String)vt.elementAt(i)+"'");
				inqEmp.refresh();
				if(inqEmp.next()){
					MyLog.debug(this, "-----------> employeeid="+inqEmp.getString("employeeid"));
					// A cloned record is edited and saved, leaving the shared inqEmp cursor
					// untouched; rows with any other emp_type are saved unchanged.
					DbRecord empRec = inqEmp.getCurrentDbRecord().cloneRecord(true);
//					วันที่เริ่มทำงาน
					CscCalendar cscStartDate = new CscCalendar(inqEmp.getString("startdate"));
					CscCalendar cscFirstDate = new CscCalendar(inqEmp.getString("firsthiredate"));
					// Type 2 has no carried balance: vacation0 is reset and vacation1 holds the
					// current entitlement.
					if(empRec.getString("emp_type").equals("2")){
						empRec.set("vacation0", "00:00:00");
						empRec.set("vacation1", getVacationFormat(getVacationTemp(cscStartDate), hour_d));
					}
					else if(empRec.getString("emp_type").equals("1")){
						// The stored balances are passed in because the January recomputation of
						// vacation0 starts from them.
						HashMap hm = getVacationPermanent(cscStartDate, cscFirstDate, empRec.getString("employeeid"), empRec.getString("vacation0"),  empRec.getString("vacation1"));
						empRec.set("vacation0", (String)hm.get("vacation0"));
						empRec.set("vacation1", (String)hm.get("vacation1"));
					}
					MyLog.debug(this, "-----------> employeeid="+empRec.getString("employeeid"));
					MyLog.debug(this, "-----------> vacation0="+empRec.getString("vacation0"));
					MyLog.debug(this, "-----------> vacation1="+empRec.getString("vacation1"));
					empRec.save();
					
				}
			}
			catch (Exception e) {
				// A failure for one employee is logged and the loop continues with the next id.
				MyLog.error(this, 	e);
			}
		}
		long end  =  System.currentTimeMillis();
		MyLog.debug(this, "Process >>> End Process :>>> time  : "+ ((end - start)/1000) + "Total Process="+vt.size());
	}
	
	/**
	 * Splits a day string such as "5.5" at its decimal point: the integer part is whole days and
	 * the fraction times 8 is rounded to hours. For example, day 5 and hour 4 give (5*8+4)*60 =
	 * 2640 minutes, which MTODhm formats with hour_d hours per day. A string without a point, or
	 * any parse failure, is logged and yields 00:00:00.
	 */
	private String getVacationFormat(String vacation, double hour_d){
		String data = "00:00:00";
		try{ 
			int day = Integer.parseInt(vacation.substring(0, vacation.indexOf(".")));
			int hour = (int)Math.round(Double.parseDouble("0"+vacation.substring(vacation.indexOf(".")))*8);
			if(hour == 25){
				hour = 2;
			}
			else if(hour == 50){
				hour = 4;
			}
			else if(hour == 75){
				hour = 6;
			}
			int minute = (day*8+hour)*60;
			data = util.MTODhm(minute, hour_d);
		}
		catch (Exception e) {
			MyLog.error(this, e);
		}
		return data;

	}
	/**
	 * Type-2 entitlement: at least one full year of service up to cscDate gives 6.0 days,
	 * otherwise the half-month table value for the start date, e.g. a start on the 20th of March
	 * reads key 03_16 and gets 4.5.
	 */
	private String getVacationTemp(CscCalendar startDate){
		String value="0";
		// The array is read as years, months and days of service, in the order the debug line
		// prints them.
		int[] dates = startDate.getCountDMY(cscDate);
		MyLog.debug(this, "START DATE : "+startDate+" >>>>> <<<<< DATE PROCESS : "+cscDate);
		MyLog.debug(this, "EMP WORK AGE [Y:M:D] : "+dates[0]+":"+dates[1]+":"+dates[2]);

		if (dates[0] >= 1){
			value = "6.0";
		}
		else{
			value=df.format(getVacation(startDate, "2"));
		}
		return value;
		
	}
	
	/**
	 * Starts at 6.0 days for the first half of January and drops by 0.5 every half month to 0.0
	 * for the second half of December.
	 */
	private MyHashMap setVacationTemp(){
		if(hmStandardTemp == null){
			hmStandardTemp = new MyHashMap();
			hmStandardTemp.put("01_1", "6.0");
			hmStandardTemp.put("01_16", "5.5");
			hmStandardTemp.put("02_1", "5.5");
			hmStandardTemp.put("02_16", "5.0");
			hmStandardTemp.put("03_1", "5.0");
			hmStandardTemp.put("03_16", "4.5");
			hmStandardTemp.put("04_1", "4.5");
			hmStandardTemp.put("04_16", "4.0");
			hmStandardTemp.put("05_1", "4.0");
			hmStandardTemp.put("05_16", "3.5");
			hmStandardTemp.put("06_1", "3.5");
			hmStandardTemp.put("06_16", "3.0");
			hmStandardTemp.put("07_1", "3.0");
			hmStandardTemp.put("07_16", "2.5");
			hmStandardTemp.put("08_1", "2.5");
			hmStandardTemp.put("08_16", "2.0");
			hmStandardTemp.put("09_1", "2.0");
			hmStandardTemp.put("09_16", "1.5");
			hmStandardTemp.put("10_1", "1.5");
			hmStandardTemp.put("10_16", "1.0");
			hmStandardTemp.put("11_1", "1.0");
			hmStandardTemp.put("11_16", "0.5");
			hmStandardTemp.put("12_1", "0.5");
			hmStandardTemp.put("12_16", "0.0");
		}
		return hmStandardTemp;
	}

	/**
	 * Same key layout, on a scale from 8.0 down to 0.0 in steps of 0.5 or 0.75.
	 */
	private MyHashMap setVacationPermanent(){
		if(hmStandardPer == null){
			hmStandardPer = new MyHashMap();
			hmStandardPer.put("01_1", "8.0");
			hmStandardPer.put("01_16", "7.5");
			hmStandardPer.put("02_1", "7.5");
			hmStandardPer.put("02_16", "6.75");
			hmStandardPer.put("03_1", "6.75");
			hmStandardPer.put("03_16", "6.0");
			hmStandardPer.put("04_1", "6.0");
			hmStandardPer.put("04_16", "5.5");
			hmStandardPer.put("05_1", "5.5");
			hmStandardPer.put("05_16", "4.75");
			hmStandardPer.put("06_1", "4.75");
			hmStandardPer.put("06_16", "4.0");
			hmStandardPer.put("07_1", "4.0");
			hmStandardPer.put("07_16", "3.5");
			hmStandardPer.put("08_1", "3.5");
			hmStandardPer.put("08_16", "2.75");
			hmStandardPer.put("09_1", "2.75");
			hmStandardPer.put("09_16", "2.0");
			hmStandardPer.put("10_1", "2.0");
			hmStandardPer.put("10_16", "1.5");
			hmStandardPer.put("11_1", "1.5");
			hmStandardPer.put("11_16", "0.75");
			hmStandardPer.put("12_1", "0.75");
			hmStandardPer.put("12_16", "0.0");
		}
		return hmStandardPer;
	}
//ตัดรอบวันที่ 15 ของเดือน
	private double getVacation(CscCalendar cs, String type){
		double result = 0.0;
		String mm = cs.getMM();
		int dd = 0;
		if(cs.getDate()<=15){
			dd = 1;
		}
		else{
			dd = 16;
		}
		if(type.equalsIgnoreCase("1")){
			result = Double.parseDouble(setVacationPermanent().getString(mm+"_"+dd));
		}
		else if(type.equalsIgnoreCase("2")){
			result = Double.parseDouble(setVacationTemp().getString(mm+"_"+dd));
		}
		return result;
	}
	
	/**
	 * Same lookup as the single-date version, except when cs1's month is after cs2's. In that case
	 * the key month is their sum, wrapped past 12 and zero-padded, e.g. months 11 and 3 give 14,
	 * then 2, key 02. The half-month suffix still comes from cs1.
	 */
	private double getVacation(CscCalendar cs1, CscCalendar cs2, String type){
		double result = 0.0;
		String mm = cs1.getMM();
		if(cs1.getMonth()>cs2.getMonth()){
			int m = cs1.getMonth() + cs2.getMonth();
			if(m>12){
				m = m - 12;
			}
			if(m<=9){
				mm = "0"+m;
			}
			else{
				mm = String.valueOf(m);
			}
		}
		
		int dd = 0;
		if(cs1.getDate()<=15){
			dd = 1;
		}
		else{
			dd = 16;
		}
		if(type.equalsIgnoreCase("1")){
			result = Double.parseDouble(setVacationPermanent().getString(mm+"_"+dd));
		}
		else if(type.equalsIgnoreCase("2")){
			result = Double.parseDouble(setVacationTemp().getString(mm+"_"+dd));
		}
		return result;
	}
	
	/**
	 * Returns a map with vacation0 and vacation1 as day:hour:minute strings for a type-1 employee.
	 */
	private HashMap getVacationPermanent(CscCalendar startDate, CscCalendar firstDate, String employeeid, String vacation0, String vacation1){
		HashMap hm = new HashMap();
		String value="0";
		int[] dates = startDate.getCountDMY(cscDate);
		MyLog.debug(this, "START DATE : "+startDate+" >>>>> <<<<< DATE PROCESS : "+cscDate);
		MyLog.debug(this, "EMP WORK AGE [Y:M:D] : "+dates[0]+":"+dates[1]+":"+dates[2]);

		// Tiers by whole years of service up to cscDate: 5 or more gives 13 days, 3 or 4 gives 12,
		// 2 gives 10, 1 gives 8.
		if (dates[0] >= 5){
			value = "13.0";
		}
		else if (dates[0] >= 3){
			value = "12.0";
		}
		else if (dates[0] >= 2){
			value = "10.0";
		}
		else if (dates[0] >= 1){
			value = "8.0";
		}
		else{
			// Under one year, a startdate different from firsthiredate adds a prorated type-2
			// share for the earlier period to the type-1 table value for startdate; otherwise only
			// the type-1 value counts.
			if(!startDate.equalsDate(firstDate)){
				firstDate.getCountDMY(cscDate);
				startDate.getCountDMY(cscDate);
				// The day before startDate, taken as the last day of the earlier period.
				CscCalendar lastDate = new CscCalendar(startDate.getYYYYMMDD());
				lastDate.decDate();
				double tempWork = getVacation(firstDate, "2");
				double tempMove = getVacation(firstDate, lastDate, "2");
				// E.g. tempWork 6.0 and tempMove 2.0 give 6.0*2.0/12 = 1.0; added to a perResult
				// of 5.5, this formats as 6.5.
				double tempResult = (tempWork*tempMove)/12;
				double perResult = getVacation(startDate, "1");
				
				MyLog.debug(this, firstDate.getYYYYMMDD()+" tempWork="+tempWork+" : "+lastDate.getYYYYMMDD()+" tempMove="+tempMove);
				MyLog.debug(this, "tempResult="+tempResult+" : perResult="+perResult);
				value=df.format(tempResult + perResult);
			}
			else{
				value= df.format(getVacation(startDate, "1"));
			}

		}
		
		// vacation0 is recomputed only when the processing month is January; in any other month
		// the stored value passes through.
		if(cscDate.getMM().equals("01")){
			// Both balances become minutes, using hour_d hours per day, so they can be compared
			// with the leave used.
			int m0 = util.DhmToM(vacation0, hour_d);
			int m1 = util.DhmToM(vacation1, hour_d);
			int m_total = m0+m1;

			int use = 0;
			try{
				// Sums m_lv over every matching leave-summary row; use is that total expressed in
				// minutes.
				CscTime ct= new CscTime(Float.parseFloat("0.0"));
				String vCode = getVacationCode();
				// Leave of the type returned by getVacationCode, dated from 1 January to 31
				// December of the year before cscDate's year.
				String filter = "employeeid='"+ employeeid+"' and lv_type='"+ vCode+"' and " +
						"(dateid between '"+(cscDate.getYear()-1)+"-01-01' "+
						"and '"+(cscDate.getYear()-1)+"-12-31')";
				DbInquiry inq = new InitialInquiry(upf).getDbInquiry();
				inq.setParam(data);
				inq.setSchemaName(upf.getSchemaName());
				inq.initMyTable("Tleave_summary", filter, "");
				inq.setColumn("*");
				inq.refresh();
				while(inq.next()){
					ct.add(inq.getCurrentDbRecord().getFloat("m_lv"));
				}
				use = ct.getHour()*60+ct.getMinute();
			}
			catch (Exception e) {
				// On failure use stays 0, so the branch below keeps only the old vacation1.
				MyLog.error(this, e);
			}
			
			String vacation_remain = "00:00:00";
			// If last year's use is below the old vacation0, the new vacation0 is the old
			// vacation1. Otherwise it is the combined total minus use, e.g. m0 960, m1 2400 and
			// use 1200 give 3360 - 1200 = 2160 minutes.
			if(use<m0){
				vacation_remain = util.MTODhm(m1);	
			}
			else{
				vacation_remain = util.MTODhm(m_total - use);
			}
			
			hm.put("vacation0", vacation_remain);
		}
		else{
			hm.put("vacation0", vacation0);
		}
		// vacation1 is always replaced by the tier or prorated figure, whatever the month.
		hm.put("vacation1", getVacationFormat(value, hour_d));
		return hm;

	}
	
	/**
	 * Returns eventgrpid of the first Meventgrp row with daytype 7, or an empty string when none
	 * is found or the query fails.
	 */
	private String getVacationCode(){
		String code = "";
		try{
			DbInquiry inq = new InitialInquiry(upf).getDbInquiry();
			inq.setParam(data);
			inq.setSchemaName(upf.getSchemaName());
			inq.initMyTable("Meventgrp", "daytype='7'", "");
			inq.setColumn("eventgrpid, companyid");
			inq.refresh();
			if(inq.next()){
				code = inq.getString("eventgrpid");
			}
		}
		catch (Exception e) {
			MyLog.error(this, e);
		}
		return code;
	}
}
