/*
 * Builds leave statistics for one employee record. After the base record loads, assignField
 * settles the employee and year and reads the hours per day. It then fills the map hm_Col with
 * keys per leave group, such as "<group>_limit", "_used", "_remain" and "_count", plus lateness
 * totals and the date range. getString serves those entries to callers and sends a few special
 * names to their own lookups. selectEvent keeps one ManageEmpLeaveStat per group in hmMgLeave, and
 * sumTime reuses them. Most steps log and swallow exceptions, so a failed query leaves the
 * defaults that were seeded earlier in the map.
 */
package com.daltafen.library.databean;

import com.daltafen.library.database.DataSet;
import com.daltafen.library.database.MyHashMap;
import com.daltafen.library.database.StaticConfig;
import com.daltafen.library.formula.FormulaString;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.timeattendance.ManageEmpLeaveStat;
import com.daltafen.library.utilities.CheckNull;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.CscTime;
import com.daltafen.library.utilities.MyLog;

import java.util.HashMap;
import java.util.Vector;

/**
 * Extends Memployee_ta. param, userPro, foundData, refresh and super.getString are inherited from
 * that chain.
 */
public class Simmemployee_statisticleave extends Memployee_ta {
    /**
     * Set in assignField from the "__employeeid" param or from the record. The sumTime1 and
     * sumLate filters read it, while the other queries call getString("employeeid") instead.
     */
    private String employeeid = "";

    /**
     * Stays 8.0 until getHour_Day runs. Every FormulaString day:hour:minute conversion here passes
     * it as the length of one day.
     */
    private double hour_d = 8.0;

    /**
     * Keys are "<eventgrpid>_<suffix>" plus global keys such as "lt_times" and "date_begin".
     * assignField replaces the map, so groups from an earlier record do not carry over.
     */
    private MyHashMap hm_Col = new MyHashMap();
    /**
     * Comma-terminated lists of group ids, appended in selectEvent when clear_leave is "1" or "0".
     * assignField does not reset them, so each repeated call keeps appending.
     */
    private String leave_clear = "";
    private String leave_not_clear = "";

    /**
     * Set by sumTime or sumTime1. sumLate and the date_begin/date_end lines in assignField read
     * them.
     */
    private CscCalendar leaveStart = null;
    private CscCalendar leaveEnd = null;

    private FormulaString fs = new FormulaString();
    /**
     * Cut-off date, taken from lastleavedate or from 31-12 of yearid. sumTime1 uses it as the
     * upper bound of filter2 and compares it with today.
     */
    private CscCalendar c_max = new CscCalendar();

    /**
     * Holds the id of the last group in selectEvent that passed the daytype 7 / COT / COF / PH /
     * ps_over_avi test. sumTime1 reads it.
     */
    private String vacationCode = "";

    /**
     * Lazy caches for getAnnualUsed and getAnnualRemain. assignField clears mel01, but annType,
     * once found, stays for the object's lifetime.
     */
    private ManageEmpLeaveStat mel01 = null;
    private String annType = "";

    /**
     * Year as a string. getDefaultAbsent replaces "" or "0" with the current year, and
     * getAnnualLvBudgetYear parses it with Integer.parseInt.
     */
    private String yearid = "";
    
    /**
     * Maps eventgrpid to the ManageEmpLeaveStat built for it, so that sumTime can reuse the
     * instance.
     */
    private HashMap hmMgLeave = new HashMap();
    
    /**
     * Order matters here. selectEvent seeds every hm_Col key and stores one ManageEmpLeaveStat per
     * group in hmMgLeave. sumTime then overwrites _used, _remain and _count, reusing those
     * instances, and sets leaveStart and leaveEnd. sumLate and the date_begin/date_end lines need
     * those dates, so if sumTime fails before assigning them, the date_begin line throws.
     */
    public int assignField(DataSet rs) {
	// The base assignment runs first so that foundData and the base fields reflect the new row.
	// Its return value is passed back unchanged.
	int temp = super.assignField(rs);
	// Resets the per-record caches before anything is recomputed, so no value from the previous
	// record survives.
	hm_Col = new MyHashMap();
	hmMgLeave = new HashMap();
	mel01 = null;
        if (foundData()) {
	    // A "__employeeid" param overrides the loaded employee. set plus refresh reloads the base
	    // record for that id before any lookups use it.
	    if (param != null && param.containsKey("__employeeid")) {
		employeeid = (String) param.get("__employeeid");
		set("employeeid", employeeid);
		refresh();
	    } else {
		employeeid = getString("employeeid");
	    }

	    if (param != null && param.containsKey("__yearid")) {
		yearid = (String) param.get("__yearid");
	    } else {
		// With no "__yearid" param, the year comes from today. Today is replaced by TA1001 when it
		// is on or before TA1002 or on or after TA1001. If reading either config fails, the trace
		// is printed and the calendars keep their no-argument values.
		CscCalendar today = new CscCalendar();
		CscCalendar TA1001 = new CscCalendar();
		CscCalendar TA1002 = new CscCalendar();

		try {
		    TA1001 = new CscCalendar(StaticConfig.getConfigCompany(getUProfile(), "TA1001"));
		    TA1002 = new CscCalendar(StaticConfig.getConfigCompany(getUProfile(), "TA1002"));
		} catch (Exception e) {
		    e.printStackTrace();
		}
		if (today.beforeEqualsDate(TA1002) || today.afterEqualsDate(TA1001)) {
		    today = TA1001;
		}

		yearid = Integer.toString(today.getYear());
	    }

	    // Goes through getString, which routes "lastleavedate" to getLastLeaveDate and yields ""
	    // when there is no date; then 31-12 of the year is taken, as ManageEmpLeaveStat does.
	    String lastleavedate = getString("lastleavedate");
	    c_max = new CscCalendar(lastleavedate.equals("") ? "31-12-" + yearid : lastleavedate);

	    // Must run before selectEvent, because each group stores hour_d under "_hour_d" and
	    // "hourwork".
	    hour_d = getHour_Day();

	    selectEvent();
	    
	    sumTime();

	    // sumLate starts from the "lt_hours" and "lt_times" values that selectEvent seeded, and
	    // adds it on top of them.
	    sumLate("tleave_summary");

	    // Overwrites the "" placeholders written by selectEvent with the range chosen in sumTime.
	    hm_Col.put("date_begin", leaveStart.getYYYYMMDD());
	    hm_Col.put("date_end", leaveEnd.getYYYYMMDD());
	}
	return temp;
    }

    /**
     * Reads hour_d from the mtime0 row whose time0id equals the record's time0. If several rows
     * match, the last one wins. No rows, or any error, returns 8.0.
     */
    private double getHour_Day() {
	DbInquiry inqHour = null;
	double value = 8.0;
	try {
	    inqHour = new InitialInquiry(getUProfile()).getDbInquiry();
	    inqHour.initMyTable("mtime0", "time0id='" + escapeQuotes(getString("time0")) + "'", "");
	    inqHour.setColumn("time0id,companyid,edesc,tdesc,hour_d");
	    inqHour.refresh();
	    while (inqHour.next()) {
		value = inqHour.getCurrentDbRecord().getDouble("hour_d");
	    }
	} catch (Exception e) {
	    MyLog.error(this, e);
	} finally {
	    try {
		inqHour.closeConnection();
	    } catch (Exception ex) {
		MyLog.error("!! can't close connection in getHour_Day() !!");
	    }
	}
	return value;
    }

    /**
     * Doubles single quotes so a value can sit inside a SQL string literal, e.g. a'b becomes a''b.
     * null becomes "".
     */
    private static String escapeQuotes(String value) {
	if (value == null) {
	    return "";
	}
	return value.replace("'", "''");
    }

    /**
     * Returns the TALVFD config value, which selectEvent inserts as a column name in a subquery.
     * On error it logs and returns "".
     */
    private String getLeaveBranchField() {
	String fld = "";
	try {
	    fld = StaticConfig.getConfigCompany(userPro, "TALVFD");
	} catch (Exception e) {
	    MyLog.error(this, e);
	}
	return fld;
    }

    /**
     * Collects leave groups from meventgrp1 (filtered by branch) or meventgrp, excluding daytypes
     * 1, 5, 6 and 9, in display_order. It then appends this employee's Meventgrp2 rows. For each
     * group it builds a ManageEmpLeaveStat and seeds every hm_Col key for that group.
     */
    private void selectEvent() {
	DbInquiry inq = null;
	DbInquiry inqDefine = null;
	try {
	    // Groups with these ids take the carry-over branch below, whatever their daytype.
	    String COT = "COT";
	    String COF = "COF";
	    String PH = "PH";

	    // Declared once, outside the loop. A variable that a branch does not assign keeps the
	    // value from the previous group: vacation0, previous_year_v0 and next_year_v0 in the first
	    // branch are one example.
	    String limit = "";
	    String limit_get = "";
	    String vacation0 = "";
	    String vacation1 = "";
	    String previous_year_v0 = "";
	    String previous_year_v1 = "";
	    String previous_year_rem = "";
	    String next_year_v0 = "";
	    String next_year_v1 = "";
	    String next_year_rem = "";
	    String cot = "";
	    String prev_year_cot = "";
	    String prev_year_rem_cot = "";
	    String next_year_cot = "";
	    String next_year_rem_cot = "";
	    String cof = "";
	    String prev_year_cof = "";
	    String prev_year_rem_cof = "";
	    String next_year_cof = "";
	    String next_year_rem_cof = "";
	    String ph = "";
	    String prev_year_ph = "";
	    String prev_year_rem_ph = "";
	    String next_year_ph = "";
	    String next_year_rem_ph = "";
	    String leaveadvance = "";

	    FormulaString fs = new FormulaString();
	    inq = new InitialInquiry(getUProfile()).getDbInquiry();
	    inq.setSchemaName(getUProfile().getSchemaName());

	    if (isLeaveLimitByBranch()) {
		// The subquery finds the employee's branch through the column named by TALVFD.
		inq.initMyTable("meventgrp1", "daytype!='1' and daytype !='5' and daytype !='6' and daytype !='9' and BRANCHID = (select " + getLeaveBranchField() + " from MEMPLOYEE where EMPLOYEEID = '" + escapeQuotes(getString("employeeid")) + "')", "");
	    } else {
		inq.initMyTable("meventgrp", "daytype!='1' and daytype !='5' and daytype !='6' and daytype !='9'", "");
	    }
	    inq.setColumn("*");
	    inq.referLangOn();
	    inq.setOrderBy("display_order");
	    inq.refresh();

	    Vector vcEvent = new Vector();
	    while (inq.next()) {
		// These rows are stored as cloneRecord(false) copies. The Meventgrp2 rows added below are
		// stored as returned by getCurrentDbRecord.
		vcEvent.add(inq.getCurrentDbRecord().cloneRecord(false));
	    }

	    inqDefine = new InitialInquiry(userPro).getDbInquiry("Meventgrp2");
	    inqDefine.setColumn("*");
	    inqDefine.setFilter("employeeid = '"+escapeQuotes(getString("employeeid"))+"'");
	    inqDefine.refresh();
	    while(inqDefine.next()) {
		vcEvent.add(inqDefine.getCurrentDbRecord());
	    }
	    
	    // A single default absent record, dated at the start of yearid's budget year, is shared by
	    // every ManageEmpLeaveStat built in the loop.
	    DbRecord db = getDefaultAbsent();
	    
	    for(int i=0;i<vcEvent.size();i++){
		// Each group has its own try. A failure logs, skips that group's remaining keys and its
		// hmMgLeave entry, and the loop continues with the next group.
		try{
		    DbRecord chkEvent = (DbRecord) vcEvent.get(i);
		    ManageEmpLeaveStat mels = new ManageEmpLeaveStat(userPro, getString("employeeid"), chkEvent.getString("eventgrpid"), db, true);
		    System.out.print("Mels event : "+mels.getEventGrp() +" [ "+i+"]");
		    // Carry-over branch: daytype "7", the COT/COF/PH ids, or ps_over_avi "1". These groups
		    // also get previous-year and next-year figures.
		    if (chkEvent.getString("daytype").equalsIgnoreCase("7") || chkEvent.getString("eventgrpid").equals(COT) || chkEvent.getString("eventgrpid").equals(COF) || chkEvent.getString("eventgrpid").equals(PH) || chkEvent.getString("ps_over_avi").equals("1")) {
			    vacationCode = chkEvent.getString("eventgrpid");
			    limit = mels.getLimitLeave(chkEvent.getString("eventgrpid"));
			    limit_get = mels.getLimitLeave(chkEvent.getString("eventgrpid"));
			    vacation1 = mels.getLeaveProp(vacationCode).getVacation1();
			    
			    // Builds a second stat for the previous year: start_date today, yearid
			    // prev_yearid, "PRIV" flag. A null vacation1 from it becomes "00:00:00".
			    DbRecord absentdb = new InitialRecord(userPro).getDbRecord("Tabsent_nstda");
			    absentdb.set("employeeid" , getString("employeeid"));
			    absentdb.set("type_absent" , chkEvent.getString("eventgrpid"));
			    absentdb.set("start_date" , new CscCalendar().getYYYYMMDD());
			    absentdb.set("yearid" , mels.prev_yearid);
			    ManageEmpLeaveStat p_mels =new ManageEmpLeaveStat(userPro, getString("employeeid") ,absentdb,"PRIV" );
			    
			    previous_year_v1 = new CheckNull().chkNullString(p_mels.getLeaveProp(vacationCode).getVacation1(), "00:00:00");
			    previous_year_rem = p_mels.getRemainLeave(chkEvent.getString("eventgrpid"), false);
			    
			    // Builds a third stat for the next year, starting on 01-01 of next_yearid.
			    absentdb = new InitialRecord(userPro).getDbRecord("Tabsent_nstda");
			    absentdb.set("employeeid" , getString("employeeid"));
			    absentdb.set("type_absent" , chkEvent.getString("eventgrpid"));
			    absentdb.set("start_date" , mels.next_yearid+"-01-01");
			    absentdb.set("yearid" , mels.next_yearid);
			    p_mels = new ManageEmpLeaveStat(userPro, getString("employeeid") ,absentdb);
		 
			    next_year_v1 = p_mels.getLeaveProp(vacationCode).getNextYearV1();
			    next_year_rem = p_mels.getRemainLeave(chkEvent.getString("eventgrpid"));
			    leaveadvance = mels.getAnnualInAdvanceDHM();                        
		    } else {
			// Other groups take only their limit. Every carry-over figure is zeroed and
			// leaveadvance is blank.
			limit = mels.getLimitLeave(chkEvent.getString("eventgrpid"));
			MyLog.debug("!! Simmemployee get limit :"+limit);
			
			limit_get = "00:00:00";
			vacation0 = "00:00:00";
			vacation1 = "00:00:00";
			previous_year_v0 = "00:00:00";
			previous_year_v1 = "00:00:00";
			previous_year_rem = "00:00:00";
			next_year_v0 = "00:00:00";
			next_year_v1 = "00:00:00";
			next_year_rem = "00:00:00";
			leaveadvance = "";
		    }
		    
		    // A clear_leave value other than "0" or "1" goes on neither list.
		    if(chkEvent.getString("clear_leave").equals("0")){
			leave_not_clear += chkEvent.getString("eventgrpid") + ",";
		    }else if(chkEvent.getString("clear_leave").equals("1")){
			leave_clear += chkEvent.getString("eventgrpid") + ",";
		    }
		         
		    // _remain starts equal to _limit, _used starts at "00:00:00" and _count at "0". A
		    // group that sumTime never visits therefore shows its full limit as remaining.
		    hm_Col.put(chkEvent.getString("eventgrpid"), chkEvent.getString("eventgrpid"));
		    hm_Col.put(chkEvent.getString("eventgrpid") + "_desc", chkEvent.getString("edesc"));
		    hm_Col.put(chkEvent.getString("eventgrpid") + "_limit", limit);
		    hm_Col.put(chkEvent.getString("eventgrpid") + "_used", "00:00:00");
		    hm_Col.put(chkEvent.getString("eventgrpid") + "_remain", limit);
		    hm_Col.put(chkEvent.getString("eventgrpid") + "_count", "0");
		    hm_Col.put(chkEvent.getString("eventgrpid") + "_limit_count", chkEvent.getString("limit_times"));
		    hm_Col.put(chkEvent.getString("eventgrpid") + "_limit_service", chkEvent.getString("service_year"));
		    hm_Col.put(chkEvent.getString("eventgrpid") + "_type", chkEvent.getString("daytype"));
		    hm_Col.put(chkEvent.getString("eventgrpid") + "_clear", chkEvent.getString("clear_leave"));
		    hm_Col.put(chkEvent.getString("eventgrpid") + "_hour_d", hour_d);
		    hm_Col.put(chkEvent.getString("eventgrpid") + "_limit_get", limit_get);
		    hm_Col.put(chkEvent.getString("eventgrpid") + "_vacation0", vacation0);
		    hm_Col.put(chkEvent.getString("eventgrpid") + "_vacation1", vacation1);
		    hm_Col.put(chkEvent.getString("eventgrpid") + "_privilege_emp", mels.getLeaveProp(chkEvent.getString("eventgrpid")).getPrivilege_emp());
		    hm_Col.put(chkEvent.getString("eventgrpid") + "_previous_year", mels.prev_yearid);
		    // Any previous-year figure starting with "-" is shown as "00:00:00", so negative
		    // carry-over never reaches the output.
		    hm_Col.put(chkEvent.getString("eventgrpid") + "_previous_v0", previous_year_v0.startsWith("-") ? "00:00:00" : previous_year_v0);
		    hm_Col.put(chkEvent.getString("eventgrpid") + "_previous_v1", previous_year_v1.startsWith("-") ? "00:00:00" : previous_year_v1);
		    hm_Col.put(chkEvent.getString("eventgrpid") + "_previous_rem", previous_year_rem.startsWith("-") ? "00:00:00" : previous_year_rem);
		    hm_Col.put(chkEvent.getString("eventgrpid") + "_next_year", mels.next_yearid);
		    hm_Col.put(chkEvent.getString("eventgrpid") + "_cur_year", mels.yearid);
		    hm_Col.put(chkEvent.getString("eventgrpid") + "_next_v0", next_year_v0);
		    hm_Col.put(chkEvent.getString("eventgrpid") + "_next_v1", next_year_v1);
		    hm_Col.put(chkEvent.getString("eventgrpid") + "_next_rem", next_year_rem);
		    hm_Col.put(chkEvent.getString("eventgrpid") + "_leaveadvance", leaveadvance);
	
		    // These global keys are rewritten on every pass. When there are no groups they are
		    // never put, which is why sumLate adds lt_hours and lt_times itself.
		    hm_Col.put("date_begin", "");
		    hm_Col.put("date_end", "");
		    hm_Col.put("lt_times", "0");
		    hm_Col.put("lt_hours", "0");
		    hm_Col.put("lt_hour_fs", "00:00:00");
		    hm_Col.put("hourwork", hour_d);
		    hm_Col.put(chkEvent.getString("eventgrpid") + "_used0", "00:00:00");
		    
		    System.out.print("Data Hash : "+hm_Col);
		    
		    // put ManageEmpLeaveStat
		    hmMgLeave.put(chkEvent.getString("eventgrpid"), mels);
		   
		}catch (Exception e) {
		    MyLog.error(this, userPro, e);
		}
	    }
	} catch (Exception e) {
	    MyLog.error(this, e);
	} finally {
	    // Each close has its own try, so a failure on the first close does not skip the second.
	    try {
		inq.closeConnection();
	    } catch (Exception ex) {
		MyLog.error("!! can't close connection in Simmemployee_statisticleave.selectEvent() !!");
	    }
	    try {
		inqDefine.closeConnection();
	    } catch (Exception ex) {
		MyLog.error("!! can't close connection in Simmemployee_statisticleave.selectEvent() !!");
	    }
	}
    }
    
    /**
     * Builds a Tabsent_nstda record for this employee. start_date and end_date are both the
     * budget-year start. yearid is filled in first because getAnnualLvBudgetYear parses it.
     * Returns null if creating the record fails.
     */
    private DbRecord getDefaultAbsent(){
	DbRecord db = null;
	try{
	    // Set yearid
	    if(yearid.equals("") || yearid.equals("0")){
		yearid = Integer.toString(new CscCalendar().getYear());
	    }
	    String[] vcBdYear = getAnnualLvBudgetYear();
	    db = new InitialRecord(userPro).getDbRecord("Tabsent_nstda");
	    db.setColumn("*");
	    db.set("employeeid",getString("employeeid"));
	    db.set("start_date",new CscCalendar(vcBdYear[0]).getYYYYMMDD());
	    db.set("end_date",new CscCalendar(vcBdYear[0]).getYYYYMMDD());
	    
	    db.set("yearid",yearid);
	}catch (Exception e) {
	    MyLog.error(this, e);
	}
	return db;
    }
    
    /**
     * Returns {start, end} as YYYYMMDD for yearid, based on TA1003/TA1004. acyear names the
     * configured period: the end year when the start month is 9 or later, otherwise the start
     * year. A matching yearid returns the configured dates. Any other yearid moves both dates into
     * yearid. If the start then falls after the end, the start goes back a year (month 9 or later)
     * or the end goes forward a year. Example: start month 10, end month 9, yearid Y moves the
     * start into Y-1. Any failure yields {"",""}.
     */
    public String[] getAnnualLvBudgetYear() {
	String[] pr = {"",""};
	try {
	    CscCalendar st = new CscCalendar(StaticConfig.getConfigCompany(userPro, "TA1003"));
	    CscCalendar en = new CscCalendar(StaticConfig.getConfigCompany(userPro, "TA1004"));

	    int mm = 9;
	    int acyear = 0;
	    if(st.getMonth() >= mm){
		acyear = en.getYear();
		
	    }else{
		acyear = st.getYear();
	    }
	    if(Integer.parseInt(yearid) == acyear){
		pr[0] = st.getYYYYMMDD();
		pr[1] = en.getYYYYMMDD();
	    }else if(Integer.parseInt(yearid) < acyear){
		st.setYear(Integer.parseInt(yearid));
		en.setYear(Integer.parseInt(yearid));
		if(st.afterDate(en)){
		    if(st.getMonth() >= mm){ st.decYear(1); }
		    else{ en.incYear(1); }	
		}
		pr[0] = st.getYYYYMMDD();
		pr[1] = en.getYYYYMMDD();
	    }else if(Integer.parseInt(yearid) > acyear){
		st.setYear(Integer.parseInt(yearid));
		en.setYear(Integer.parseInt(yearid));
		if(st.afterDate(en)){
		    if(st.getMonth() >= mm){ st.decYear(1); }
		    else{ en.incYear(1); }	
		}
		pr[0] = st.getYYYYMMDD();
		pr[1] = en.getYYYYMMDD();
	    }
	} catch (Exception e) {
	    MyLog.error(this, userPro, e);
	}
	return pr;
    }
    
    /**
     * Picks the date range from the "__date_start"/"__date_end" params, or from configs
     * ta1001/ta1002. For each group in meventgrp, or meventgrp1 when TALVSET is "Y", it then
     * overwrites _used, _remain and _count from ManageEmpLeaveStat. There is no daytype filter
     * here, so groups that selectEvent excluded get these three keys without a _limit or _desc.
     */
    private void sumTime() {
	HashMap<String, ManageEmpLeaveStat> hashmap_leave = new HashMap<String, ManageEmpLeaveStat>();
	DbInquiry inq = null;
	try {
	    CheckNull chk = new CheckNull();
	    // CheckNull supplies the defaults "branch" and "N" when the config value is null.
	    String bchfield = chk.chkNullString(StaticConfig.getConfigCompany(userPro, "TALVFD"),"branch");
	    String isbybranch = chk.chkNullString(StaticConfig.getConfigCompany(userPro, "TALVSET"),"N");
	    
	    CscCalendar cscLeaveStart = null;
	    CscCalendar cscLeaveEnd = null;
	    CscCalendar cscVacationStart = null;
	    CscCalendar cscVacationEnd = null;
     
	    if (param != null && param.containsKey("__date_start") && param.containsKey("__date_end")) {
		cscLeaveStart = new CscCalendar((String) param.get("__date_start"));
		cscLeaveEnd = new CscCalendar((String) param.get("__date_end"));
		cscVacationStart = new CscCalendar((String) param.get("__date_start"));
		cscVacationEnd = new CscCalendar((String) param.get("__date_end"));
	    } else {
		String startDate = "";
		String endDate = "";
		
		cscLeaveStart = new CscCalendar(StaticConfig.getConfigCompany(userPro, "ta1001"));
		cscLeaveEnd = new CscCalendar(StaticConfig.getConfigCompany(userPro, "ta1002"));
		cscVacationStart = new CscCalendar(StaticConfig.getConfigCompany(userPro, "ta1003"));
		cscVacationEnd = new CscCalendar(StaticConfig.getConfigCompany(userPro, "ta1004"));
	    }

	    // Assigned before the group query, so sumLate and the date lines in assignField have a
	    // range even if that query fails.
	    leaveStart = cscLeaveStart;
	    leaveEnd = cscLeaveEnd;
	    
	    if(isbybranch.equals("Y")){
		inq = new InitialInquiry(userPro).getDbInquiry("meventgrp1");
		// The group by collapses the employee's rows to one branch value per distinct branch.
		inq.setFilter("branchid = (select "+bchfield+" from memployee where employeeid = '"+escapeQuotes(getString("employeeid"))+"' group by "+bchfield+")");
	    }else{
		inq = new InitialInquiry(userPro).getDbInquiry("meventgrp");
	    }
	    inq.setColumn("*");
    	    inq.refresh();
    	    
    	    while (inq.next()) {
    		String lvt = inq.getString("eventgrpid");
    		ManageEmpLeaveStat mels = null;
    		// Reuses the instance that selectEvent built with its default absent record. Otherwise
    		// it creates one from the group id alone.
    		if(hmMgLeave.containsKey(lvt)){
    		    mels = (ManageEmpLeaveStat)hmMgLeave.get(lvt);
    		}else{
    		    mels = new ManageEmpLeaveStat(userPro, getString("employeeid"),lvt);
    		}
    		// getDefaultAbsent runs again for each call here, so setAbsentProp and getLeaveUsed
    		// receive separate records.
    		mels.setAbsentProp(getDefaultAbsent());
    		hm_Col.put(lvt+ "_used", mels.getLeaveUsed(lvt , getDefaultAbsent()));
    		hm_Col.put(lvt + "_remain", mels.getRemainLeave(lvt));
    		hm_Col.put(lvt+ "_count", mels.getAmountLeaveUsed(lvt));
    		
    		// Stores the instance, including newly created ones, so hmMgLeave covers every group
    		// visited.
    		hmMgLeave.put(lvt, mels);
    	    }
	} catch (Exception e) {
	    MyLog.error(this, e);
	} finally {
	    try {
		inq.closeConnection();
	    } catch (Exception ex) {
		MyLog.error("!! can't close connection in Simmemployee_statisticleave.sumTime() !!");
	    }
	}
    }

    
    /**
     * Adds up tleave_summary rows directly. First it totals vacationCode's m_lv up to c_max to
     * reset that group's limit. Then it adds each row's m_lv to "_used", recomputes "_remain"
     * through getRemainTime and increments "_count".
     */
    private void sumTime1() {
	DbInquiry inq = null;
	try {
	    StringBuffer filter = new StringBuffer();
	    StringBuffer filter2 = new StringBuffer();

	    boolean flag = false;
	    CscCalendar cscLeaveStart = null;
	    CscCalendar cscLeaveEnd = null;
	    CscCalendar cscVacationStart = null;
	    CscCalendar cscVacationEnd = null;

	    if (param != null && param.containsKey("__date_start") && param.containsKey("__date_end")) {
		flag = true;

		cscLeaveStart = new CscCalendar((String) param.get("__date_start"));
		cscLeaveEnd = new CscCalendar((String) param.get("__date_end"));
		cscVacationStart = new CscCalendar((String) param.get("__date_start"));
		cscVacationEnd = new CscCalendar((String) param.get("__date_end"));

		filter.append("employeeid='").append(escapeQuotes(employeeid)).append("' and ");
		filter.append("(dateid between '").append(cscLeaveStart.getYYYYMMDD()).append("' ");
		filter.append("and '").append(cscLeaveEnd.getYYYYMMDD()).append("')");
		// Only rows with doctype J, A, S or ABSENT count as leave here.
		filter.append("and (doctype='J' or doctype='A' or doctype='S' or doctype='ABSENT') ");

		filter2.append("employeeid='").append(escapeQuotes(employeeid)).append("' and ");
		filter2.append("(dateid between '").append(cscLeaveStart.getYYYYMMDD()).append("' ");
		filter2.append("and '").append(c_max.getYYYYMMDD()).append("') and lv_type='").append(vacationCode).append("' ");
		filter2.append("and (doctype='J' or doctype='A' or doctype='S' or doctype='ABSENT')");
		
		leaveStart = cscLeaveStart;
		leaveEnd = cscLeaveEnd;
	    } else {
		flag = false;

		String startDate = "";
		String endDate = "";
		
		cscLeaveStart = new CscCalendar(StaticConfig.getConfigCompany(userPro, "ta1001"));
		cscLeaveEnd = new CscCalendar(StaticConfig.getConfigCompany(userPro, "ta1002"));
		cscVacationStart = new CscCalendar(StaticConfig.getConfigCompany(userPro, "ta1003"));
		cscVacationEnd = new CscCalendar(StaticConfig.getConfigCompany(userPro, "ta1004"));

		// Without params, the range runs from the earlier of the two configured starts to the
		// earlier of the two configured ends.
		if (cscLeaveStart.beforeDate(cscVacationStart))
		    startDate = cscLeaveStart.getYYYYMMDD();
		else
		    startDate = cscVacationStart.getYYYYMMDD();

		if (cscLeaveEnd.beforeDate(cscVacationEnd))
		    endDate = cscLeaveEnd.getYYYYMMDD();
		else
		    endDate = cscVacationEnd.getYYYYMMDD();

		filter.append("employeeid='").append(escapeQuotes(employeeid)).append("' ");
		filter.append("and (dateid between '").append(startDate).append("' and '").append(endDate).append("') ");
		filter.append("and (doctype='J' or doctype='A' or doctype='S' or doctype='ABSENT')");

		filter2.append("employeeid='").append(escapeQuotes(employeeid)).append("' and ");
		filter2.append("(dateid between '").append(startDate).append("' ");
		filter2.append("and '").append(c_max.getYYYYMMDD()).append("') and lv_type='").append(vacationCode).append("' ");
		filter2.append("and (doctype='J' or doctype='A' or doctype='S' or doctype='ABSENT')");

		leaveStart = cscLeaveStart;
		leaveEnd = cscLeaveEnd;
	    }

	    CscCalendar c = new CscCalendar();
	    int minute_v0 = 0;
	    int minute_v1 = 0;
	    int minute_used = 0;
	    int count = 0;
	    String limit = "";

	    inq = new InitialInquiry(getUProfile()).getDbInquiry();
	    inq.initMyTable("tleave_summary", filter2.toString(), "");
	    inq.setColumn("*");
	    inq.refresh();

	    while (inq.next()) {
		DbRecord rec1 = inq.getCurrentDbRecord();
		// Tm_To_Min turns each stored m_lv number into minutes before it is summed.
		minute_used += fs.Tm_To_Min(rec1.getDouble("m_lv"));
	    }
	    inq.closeConnection();

	    if (minute_used > 0) {
		String vacation0 = (String) hm_Col.get(vacationCode + "_vacation0");
		String vacation1 = (String) hm_Col.get(vacationCode + "_vacation1");
		
		String arrV0[] = vacation0.split(":");
		String arrV1[] = vacation1.split(":");
		if(arrV0.length < 3){
		    for(int ii=arrV0.length;ii<=3;ii++){
			vacation0 += ":00";
		    }
		}
		// Pads to day:hour:minute before DhmToM; e.g. vacation1 "1:04" becomes "1:04:00".
		if(arrV1.length < 3){
		    for(int ii=arrV1.length;ii<3;ii++){
			vacation1 += ":00";
		    }
		}
		minute_v0 = fs.DhmToM(vacation0, hour_d);

		// Applies only when today is after c_max. If used is below vacation0, the limit is used
		// plus vacation1, e.g. 300 used minutes plus vacation1's minutes; otherwise the limit is
		// vacation0 plus vacation1.
		if (c.after(c_max)) {
		    if (minute_used < minute_v0) {
			int i = minute_used;
			i += fs.DhmToM(vacation1, hour_d);
			limit = fs.MTODhm(i, hour_d);
			hm_Col.put(vacationCode + "_limit", limit);
		    } else {
			minute_v0 = fs.DhmToM(vacation0, hour_d);
			minute_v1 = fs.DhmToM(vacation1, hour_d);
			int i = minute_v0 + minute_v1;
			limit = fs.MTODhm(i, hour_d);
			hm_Col.put(vacationCode + "_limit", limit);
		    }
		}
	    } else {
		// With nothing used and c_max already past, both the limit and the remaining time become
		// vacation1.
		if (c_max.before(c)) {
		    String vacation1 = (String) hm_Col.get(vacationCode + "_vacation1");
		    hm_Col.put(vacationCode + "_limit", vacation1);
		    hm_Col.put(vacationCode + "_remain", vacation1);
		}
	    }

	    inq = new InitialInquiry(getUProfile()).getDbInquiry();
	    inq.initMyTable("tleave_summary", filter.toString(), "");
	    inq.setColumn("*");
	    inq.refresh();

	    while (inq.next()) {
		DbRecord rec = inq.getCurrentDbRecord();
		// Rows whose lv_type was not seeded by selectEvent are ignored.
		if (hm_Col.containsKey(rec.getString("lv_type"))) {
		    String clear_lv = (String) hm_Col.get(rec.getString("lv_type") + "_clear");

		    String tmp = (String) hm_Col.get(rec.getString("lv_type") + "_used");
		    int minute = fs.DhmToM(tmp, hour_d) + fs.Tm_To_Min(rec.getDouble("m_lv"));
		    String DHM = fs.MTODhm(minute, hour_d);
		    hm_Col.put(rec.getString("lv_type") + "_used", DHM);
		    hm_Col.put(rec.getString("lv_type") + "_remain", getRemainTime(rec.getString("lv_type")));

		    // Relies on "_count" holding an integer string, as seeded with "0".
		    count = Integer.parseInt((String) hm_Col.get(rec.getString("lv_type") + "_count"));
		    count++;
		    hm_Col.put(inq.getString("lv_type") + "_count", String.valueOf(count));
		}
	    }
	} catch (Exception e) {
	    MyLog.error(this, e);
	} finally {
	    try {
		inq.closeConnection();
	    } catch (Exception ex) {
		MyLog.error("!! can't close connection in Simmemployee_statisticleave.sumTime() !!");
	    }
	}
    }

    /**
     * Computes limit minus used in minutes and formats the result. A negative value is formatted
     * by its size with "-" in front, e.g. 480 − 600 gives "-" plus the format of 120. Both keys
     * must exist, because toString on a missing value throws.
     */
    private String getRemainTime(String type) {
	FormulaString fs = new FormulaString();
	String x = hm_Col.get(type + "_limit").toString();
	String y = hm_Col.get(type + "_used").toString();
	int result = fs.DhmToM(x, hour_d) - fs.DhmToM(y, hour_d);
	String value = "";
	if (result < 0) {
	    result = result * -1;
	    value = "-" + fs.MTODhm(result, hour_d);
	} else {
	    value = fs.MTODhm(result, hour_d);
	}

	return value;
    }

    

    /**
     * Checks run in order. Three exact names are matched case-insensitively. Then "$" sends the
     * name to getStringChild. "_USED" and "_REMAIN" are case-sensitive substring tests, so
     * "AL_USED" goes to the annual lookup while "AL_used" reads hm_Col. Other names containing "_"
     * try hm_Col first. Names with no "_", such as "employeeid" or "time0", always read the base
     * record.
     */
    public String getString(String fieldName) {
	if (fieldName.equalsIgnoreCase("leave_year")) {
	    // leave_year is the year part of TA1003.
	    CscCalendar year = new CscCalendar(StaticConfig.getConfigCompany(userPro, "TA1003"));
	    return Integer.toString(year.getYear());
	} else if (fieldName.equalsIgnoreCase("last_leavereq")) {
	    return getLastLeaveRequest();
	} else if (fieldName.equalsIgnoreCase("lastleavedate")) {
	    return getLastLeaveDate();
	} else if (fieldName.indexOf("$") > -1) {
	    return getStringChild(fieldName);
	} else if (fieldName.indexOf("_USED") > -1) {
	    return getAnnualUsed();
	} else if (fieldName.indexOf("_REMAIN") > -1) {
	    return getAnnualRemain();
	} else {
	    if (fieldName.indexOf("_") > -1) {
		if (hm_Col.containsKey(fieldName))
		    return hm_Col.getString(fieldName);
		else
		    return super.getString(fieldName);
	    } else {
		return super.getString(fieldName);
	    }
	}
    }

    /**
     * annType is resolved once, as the last daytype-7 row in meventgrp1. mel01 is then built and
     * reused until assignField clears it. Any error returns "".
     */
    private String getAnnualUsed() {
	try {
	    if (annType.equals("")) {
		DbInquiry inq = new InitialInquiry(getUProfile()).getDbInquiry();
		inq.setSchemaName(getUProfile().getSchemaName());
		inq.initMyTable("meventgrp1", "daytype='7'", "");
		inq.setColumn("*");
		inq.referLangOn();
		inq.refresh();
		while (inq.next()) {
		    annType = inq.getString("eventgrpid");
		}
		inq.closeConnection();
	    }

	    if (mel01 == null)
		mel01 = new ManageEmpLeaveStat(userPro, getString("employeeid"), annType);

	    return mel01.getLeaveUsed(annType);

	} catch (Exception e) {
	    MyLog.error(this, e);
	    return "";
	}
    }

    /**
     * Shares the annType and mel01 caches with getAnnualUsed, so whichever method runs first
     * builds them.
     */
    private String getAnnualRemain() {
	try {
	    if (annType.equals("")) {
		DbInquiry inq = new InitialInquiry(getUProfile()).getDbInquiry();
		inq.setSchemaName(getUProfile().getSchemaName());
		inq.initMyTable("meventgrp1", "daytype='7'", "");
		inq.setColumn("*");
		inq.referLangOn();
		inq.refresh();
		while (inq.next()) {
		    annType = inq.getString("eventgrpid");
		}
		inq.closeConnection();
	    }
	    if (mel01 == null)
		mel01 = new ManageEmpLeaveStat(userPro, getString("employeeid"), annType);
	    return mel01.getRemainLeave(annType);

	} catch (Exception e) {
	    MyLog.error(this, e);
	    return "";
	}
    }

    /**
     * Reads vacation_last from mvacation0 for the record's vacationcode, or through memployee when
     * that is empty. Only the first row matters, since every path inside the loop returns. ":"
     * becomes "-". A value with fewer than three parts gets the current year appended; if it falls
     * outside TA1001..TA1002 it is moved back a year. The result is DDMMYYYY.
     */
    private String getLastLeaveDate() {
	DbInquiry inq = null;
	try {
	    inq = new InitialInquiry(getUProfile()).getDbInquiry();
	    
	    String strWhere = "";
	    if(getString("vacationcode").equals("")){
		strWhere = "vacationid in (select vacationcode from memployee where employeeid ='"+escapeQuotes(getString("employeeid"))+"') ";
	    }else{
		strWhere = "vacationid='"+escapeQuotes(getString("vacationcode"))+"'";
	    }
	    
	    inq.initMyTable("mvacation0", strWhere, "");
	    inq.setColumn("vacationid,companyid,vacation_last");
	    inq.refresh();
	    while (inq.next()) {
		String d = inq.getString("vacation_last").replace(":", "-");
		if (d.equals("")) {
		    return "";
		} else {
		    if (d.split("-").length < 3) {
			CscCalendar styear = new CscCalendar(StaticConfig.getConfigCompany(userPro, "TA1001"));
			CscCalendar enyear = new CscCalendar(StaticConfig.getConfigCompany(userPro, "TA1002"));
			System.out.print("vacation last > : "+d+"-"+Integer.toString(new CscCalendar().getYear()));
			CscCalendar curlast = new CscCalendar(d+"-"+Integer.toString( new CscCalendar().getYear()));
			if(curlast.afterEqualsDate(styear) && curlast.beforeEqualsDate(enyear)){
			    return curlast.getDDMMYYYY();
			}else{
			    curlast.decYear(1);
			    return curlast.getDDMMYYYY();
			}
		    } else {
			CscCalendar c = new CscCalendar(d);
			return c.getDDMMYYYY();
		    }
		}
	    }
	} catch (Exception e) {
	    MyLog.error(this, e);
	} finally {
	    try {
		inq.closeConnection();
	    } catch (Exception ex) {
		MyLog.error("!! can't close connection in Simmemployee_statisticleave.getString() !!");
	    }
	}
	return "";
    }

    /**
     * Returns the latest dateid of a daytype-7 leave row on or after TA1003. The query sorts by
     * dateid desc and takes the first row, or returns "" when there is none.
     */
    private String getLastLeaveRequest() {
	String dateid = "";
	DbInquiry inq = null;
	try {
	    CscCalendar now = new CscCalendar(StaticConfig.getConfigCompany(userPro, "TA1003"));
	    String filter = "employeeid = '" + escapeQuotes(getString("employeeid")) + "' and lv_type in (select eventgrpid from meventgrp1 where daytype = '7') and dateid >= '" + now.getYYYYMMDD() + "'";
	    inq = new InitialInquiry(getUProfile()).getDbInquiry();
	    inq.initMyTable("tleave_summary", filter, "");
	    inq.setColumn("employeeid,lv_type,dateid");
	    inq.setOrderBy("dateid desc");
	    inq.refresh();
	    while (inq.next()) {
		dateid = inq.getString("dateid");
		break;
	    }
	} catch (Exception e) {
	    MyLog.error(this, e);
	} finally {
	    try {
		inq.closeConnection();
	    } catch (Exception ex) {
		MyLog.error("!! can't close connection in Simmemployee_statisticleave.getString() !!");
	    }
	}
	return dateid;
    }

    /**
     * Only the part after the first "$" is looked up in hm_Col, so "X$AL_used" reads "AL_used". A
     * missing key falls back to the base lookup with the whole name.
     */
    private String getStringChild(String fieldName) {

	if (fieldName.indexOf("$") > -1) {
	    String cName = fieldName.substring(0, fieldName.indexOf("$"));
	    String fName = fieldName.substring(fieldName.indexOf("$") + 1, fieldName.length());
	    if (hm_Col.get(fName) != null) {
		return String.valueOf(hm_Col.get(fName));

	    }
	}
	return super.getString(fieldName);
    }

    private void sumLate(String tableName) {
	CscCalendar stDateLate = leaveStart;
	CscCalendar endDateLate = leaveEnd;

	DbInquiry inq = null;
	DbInquiry inqMconfig = null; // for get date ta late stdate & endate from mconfig
	try {
	    inqMconfig = new InitialInquiry(getUProfile()).getDbInquiry();
	    inqMconfig.initMyTable("MCONFIG", "configid like 'TA_LATE_%' ", "configid ASC");
	    inqMconfig.setColumn("configid,companyid,tdesc,config_value");
	    inqMconfig.refresh();
	    // Each TA_LATE_ value is parsed only when it is neither empty nor "0". A non-numeric value
	    // throws, which ends the loop and is logged.
	    int stMonth = 1;
	    int stYear = 0;
	    int endMonth = 12;
	    int endYear = 0;
	    while (inqMconfig.next()) {
		if (inqMconfig.getString("configid").toUpperCase().equals("TA_LATE_STMONTH")) {
		    if (!inqMconfig.getString("config_value").equals("") && !inqMconfig.getString("config_value").equals("0")) {
			stMonth = Integer.parseInt(inqMconfig.getString("config_value"));
		    } else {
			stMonth = 1;
                    }
                }
		if (inqMconfig.getString("configid").toUpperCase().equals("TA_LATE_STYEAR")) {
		    if (!inqMconfig.getString("config_value").equals("") && !inqMconfig.getString("config_value").equals("0")) {
			stYear = Integer.parseInt(inqMconfig.getString("config_value"));
		    } else {
			stYear = 0;
		    }
		}
		if (inqMconfig.getString("configid").toUpperCase().equals("TA_LATE_ENMONTH")) {
		    if (!inqMconfig.getString("config_value").equals("") && !inqMconfig.getString("config_value").equals("0")) {
			endMonth = Integer.parseInt(inqMconfig.getString("config_value"));
		    } else {
			endMonth = 1;
		    }
		}
		if (inqMconfig.getString("configid").toUpperCase().equals("TA_LATE_ENYEAR")) {
		    if (!inqMconfig.getString("config_value").equals("") && !inqMconfig.getString("config_value").equals("0")) {
			endYear = Integer.parseInt(inqMconfig.getString("config_value"));
		    } else {
			endYear = 0;
                    }
                }
	    }
	} catch (Exception ex) {
	    MyLog.error("Error in sumLate By Jamie Code...");
	} finally {
	    try {
		inqMconfig.closeConnection();
	    } catch (Exception ex) {
		MyLog.error("---- Error : Simmemployee_statisticleave.sumLate() >> can't close inqMconfig ----");
	    }
	}

	try {
	    String tmp_hr = "0.00";
	    String tmp_times = "0.00";
	    // These keys are added here when selectEvent put none, which happens when there are no
	    // groups.
	    if (!hm_Col.containsKey("lt_hours"))
		hm_Col.put("lt_hours", "0");
	    if (!hm_Col.containsKey("lt_times"))
		hm_Col.put("lt_times", "0");
	    tmp_hr = (String) hm_Col.get("lt_hours");

	    tmp_times = (String) hm_Col.get("lt_times");
	    // Starts from the seeded totals. Only LT rows with m_lv above zero add time and one to the
	    // count.
	    CscTime ct = new CscTime(Float.parseFloat(tmp_hr));
	    int lt_times = Integer.parseInt(tmp_times);

	    StringBuffer filter = new StringBuffer();
	    filter.append("employeeid='").append(escapeQuotes(employeeid)).append("' and ");
	    filter.append("(dateid >= '").append(stDateLate.getYYYYMMDD()).append("' ");
	    filter.append("and dateid <= '").append(endDateLate.getYYYYMMDD()).append("') and doctype='LT'");
	    inq = new InitialInquiry(getUProfile()).getDbInquiry();
	    inq.initMyTable(tableName, filter.toString(), "dateid");
	    inq.setColumn("employeeid,companyid,dateid,m_lv");
	    inq.refresh();

	    while (inq.next()) {
		DbRecord rec = inq.getCurrentDbRecord();
		if (rec.getFloat("m_lv") > 0 ) {
		    ct.add(rec.getFloat("m_lv"));
		    lt_times++;
		}
	    }
	    // A time0 of "05" forces all three lateness outputs to zero.
	    if (getString("time0").equals("05")) {
		hm_Col.put("lt_times", "0");
		hm_Col.put("lt_hours", "0.00");
		hm_Col.put("lt_hour_fs", "00:00:00");
	    } else {
		hm_Col.put("lt_times", String.valueOf(lt_times));
		hm_Col.put("lt_hours", String.valueOf(ct.getFloat()));
		// The (int) cast applies to getFloat() alone, so its whole part times 60, plus
		// getMinute(), gives the minutes passed to MTODhm.
		hm_Col.put("lt_hour_fs", fs.MTODhm((int) ct.getFloat() * 60 + ct.getMinute(), hour_d));
	    }

	} catch (Exception e) {
	    MyLog.error(this, e);
	} finally {
	    try {
		inqMconfig.closeConnection();
		inq.closeConnection();
	    } catch (Exception ex) {
		MyLog.error("!! can't close connection in Simmemployee_statisticleave.sumLate() !!");
	    }
	}
    }

    /**
     * Returns true only when TALVSET is exactly "Y". null or a read error gives false. sumTime
     * reads the same key on its own, with default "N".
     */
    public boolean isLeaveLimitByBranch() {
	boolean result = false;
	try {
	    String stat = StaticConfig.getConfigCompany(userPro, "TALVSET");
	    if (stat != null && stat.equals("Y")) {
		result = true;
	    }
	} catch (Exception e) {
	    MyLog.error(this, e);
	}
	return result;
    }

}
