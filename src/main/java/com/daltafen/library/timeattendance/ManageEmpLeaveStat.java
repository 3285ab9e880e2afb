/*
 * Computes an employee's leave entitlement, usage and remaining balance for each leave type (event
 * group), and answers the rule checks a leave request needs: advance notice, past and future
 * windows, monthly counts per format, service years, sex and prerequisite events. Every
 * constructor runs the same chain. It loads the employee record, then the event-group rows joined
 * with that employee's yearly vacation rows into hmLvType as one LeaveStatProp per group. It then
 * fixes the budget-period dates, loads per-employee rule flags, computes each group's limit and
 * sums used time from the leave summary table. Later calls read the shared state this chain leaves
 * behind (empRec, grpRec, yearid, absentProp, hmLvType), so changing the event group or request
 * date only takes effect after the matching init method runs again. Branch-specific rules come
 * from a second event-group record when company config TALVSET is "Y"; failures are logged and
 * fall back to zero counts or "00:00:00".
 */
package com.daltafen.library.timeattendance;

import bsh.Interpreter;

import com.daltafen.library.database.DataSet;
import com.daltafen.library.database.StaticConfig;
import com.daltafen.library.databean.Memployee_ta;
import com.daltafen.library.databean.Mtime0;
import com.daltafen.library.databean.Ttime_current1;
import com.daltafen.library.process.CalculateVacation_New;
import com.daltafen.library.process.RoundingTime;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.utilities.CheckNull;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.CscTime;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.UProfile;
import com.daltafen.library.utility.DHMConvert;

import java.rmi.RemoteException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class ManageEmpLeaveStat{
	/**
	 * Event-group ids for the compensation and public-holiday types; groups with these ids take
	 * their balance from the employee's yearly vacation row, and they are compared
	 * case-insensitively in initialEventGrp but exactly elsewhere.
	 */
	private String COM_OT = "COT";
	private String COM_OFF = "COF";
	private String PH = "PH";
	/**
	 * Status values tested in getRemainLeave: PRIV always applies the carry-over rules, CAL
	 * applies them only when isPrvYearBalance holds.
	 */
	private String PRIV = "PRIV";
	private String CAL = "CAL";

	/**
	 * Indexes into the ten condition flags that initLeaveRequired loads per event group;
	 * isDefineRequireLeave(mode) reports whether the flag at this index is "1".
	 */
	private int PASTLIMIT = 0;
	private int INADVANCE = 1;
	private int BEYONDLIMIT = 2;
	private int YOS = 3; // year of service
	private int EVENTREQUIRE = 4;
	private int COUNTLIMIT = 5;
	/**
	 * Employee time-attendance record loaded by initialEmp; most queries filter on its employeeid,
	 * and getHour_Day reads its time0 code.
	 */
	public Memployee_ta empRec;
	/**
	 * Event-group record for the last group handled by initialEventGrp or by the getLeaveUsed
	 * variants; the rule getters read it when limits are not set per branch.
	 */
	public DbRecord grpRec;
	/**
	 * Per-branch Meventgrp1 record, loaded lazily by initEventGrpBranch and reused while the group
	 * and branch still match.
	 */
	public DbRecord grpRecBranch;
	private UProfile upf;
	private String employeeid = "";
	private String eventgrpid = "";
	private String eventgrptype = "";
	private String exc_absentid = "";
	/**
	 * Empty by default, which leaves the carry-over branch of getRemainLeave off.
	 */
	private String status = ""; // priv,cal
	/**
	 * Scratch pair written by initVacation and read straight after by
	 * getLimitLeave(LeaveStatProp); it holds only the last group read, so the two calls must stay
	 * adjacent.
	 */
	private String[] vac = {"00:00:00", "00:00:00" };
	/**
	 * Rows of year id, start date and end date supplied by setYearList; isPrvYearBalance,
	 * isUsingPrvBalance and getCurrentDate read it, and with no list those checks log and fall
	 * back.
	 */
	private String[][] yearlist;
	/**
	 * Budget year the statistics belong to, taken from the request's yearid or from getYearBudget;
	 * the previous and next ids are one below and one above it and widen the annual-leave query.
	 */
	public String yearid = "";
	public String prev_yearid = "";
	public String next_yearid = "";
	private final String ANNUALLEAVE = "7";
	/**
	 * Central cache from event-group id to LeaveStatProp, filled by initialEventGrp and then
	 * enriched with limits by initialLimit and with usage by initialUsed.
	 */
	private HashMap hmLvType = new HashMap();
	/**
	 * Ids of event groups whose daytype is the annual-leave code, filled only by the two-argument
	 * constructor.
	 */
	private HashMap hmAnnualLeave = new HashMap();
	/**
	 * Event-group id to the employee's ten condition flags from mprivilege_leave.
	 */
	private HashMap hmLvRequired = new HashMap();
	/**
	 * Mtime0 records keyed by time0id, cached by isFixDefualtHour.
	 */
	private HashMap hmMTime0 = new HashMap();
	/**
	 * Caller-supplied map from year key to a string array; isPrvYearBalance reads it through
	 * getRemainLeave.
	 */
	private HashMap hmUserDefineLeave;
	/**
	 * Number of distinct documents seen by the last getLeaveUsed-style summation; the
	 * getAmountLeaveUsed variants return it instead of querying while it is positive, so clearStat
	 * must run to force a recount.
	 */
	private int used_count = 0;
	/**
	 * Counts recorded by getCountLeaveUsedPerMonth, indexed by leave format 0 to 3.
	 */
	private int[] lvcount = new int[4];
	private DbRecord absentProp;
	/**
	 * Requested period; when set, initialDateConfig moves the configured budget dates into its
	 * start year.
	 */
	private CscCalendar reqdate_st = null;
	private CscCalendar reqdate_en = null;
	/**
	 * Budget periods computed by initialDateConfig: the normal leave period from TA1001/TA1002 and
	 * the vacation period from TA1003/TA1004.
	 */
	public CscCalendar normalLeaveStart;
	public CscCalendar normalLeaveEnd;
	public CscCalendar vacationStart;
	public CscCalendar vacationEnd;

	private boolean calActual=false;
	/**
	 * Set by chkLimitForPassOverLeave when a carried-over balance was cut down to ps_over_max;
	 * exposed by isOverLimitOfPrvYearBalance.
	 */
	private boolean overlimit = false;
	private boolean bypass_shareleave = false;
	/**
	 * Set only by the show-mode constructor; while true checkapprove_date passes without comparing
	 * dates.
	 */
	private boolean showmode =false;

	/**
	 * Factory equivalent to the (upf, empid, eventgrp) constructor.
	 */
	public static ManageEmpLeaveStat newInstance(UProfile upf, String empid,
			String eventgrp) {

		return new ManageEmpLeaveStat(upf, empid, eventgrp);
	}

	/**
	 * Only constructor that fills hmAnnualLeave; with no event group set, initialEventGrp loads
	 * every group for the employee's branch. initialEventGrp must precede initialLimit and
	 * initialUsed because both walk hmLvType.
	 */
	public ManageEmpLeaveStat(UProfile upf, String empid) {
		this.setUProfile(upf);
		this.setEmployee(empid);
		this.initialEmp(this);
		this.initAnnualLeave();
		this.initialEventGrp(this);
		this.initialDateConfig(this);
		this.initLeaveRequired();
		this.initialLimit();
		this.initialUsed();
	}
	
	/**
	 * Runs the same chain as the two-argument constructor except the annual-leave id set.
	 */
	public ManageEmpLeaveStat(UProfile upf, String empid,StringBuffer con) {
		this.setUProfile(upf);
		this.setEmployee(empid);
		this.setFilter(con);
		this.initialEmp(this);
		this.initialEventGrp(this);
		this.initialDateConfig(this);
		this.initLeaveRequired();
		this.initialLimit();
		this.initialUsed();
	}

	/**
	 * The day type is stored before initialEventGrp runs; when it is the annual-leave code "7",
	 * that method loads the previous, current and next year rows for the group.
	 */
	public ManageEmpLeaveStat(UProfile upf, String empid, String eventgrp,
			String daytype) {
		this.setUProfile(upf);
		this.setEmployee(empid);
		this.setEventGrp(eventgrp);
		this.setEventGrpType(daytype);
		this.initialEmp(this);
		this.initialEventGrp(this);
		this.initialDateConfig(this);
		this.initLeaveRequired();
		this.initialLimit();
		this.initialUsed();
	}

	/**
	 * Restricts initialEventGrp to the given group, so hmLvType holds at most that group and
	 * grpRec ends as its record.
	 */
	public ManageEmpLeaveStat(UProfile upf, String empid, String eventgrp) {
		this.setUProfile(upf);
		this.setEmployee(empid);
		this.setEventGrp(eventgrp);
		this.initialEmp(this);
		this.initialEventGrp(this);
		this.initialDateConfig(this);
		this.initLeaveRequired();
		this.initialLimit();
		this.initialUsed();
	}

	/**
	 * The event group comes from the request's type_absent and its yearid fixes the budget year.
	 * An exception, including one from a null absentProp, is logged and skips the remaining init
	 * steps.
	 */
	public ManageEmpLeaveStat(UProfile upf, String empid, DbRecord absentProp) {
		try {
			this.setUProfile(upf);
			this.setAbsentProp(absentProp);
			this.setEmployee(empid);
			this.setEventGrp(absentProp.getString("type_absent"));
			this.initialEmp(this);
			this.initialEventGrp(this);
			this.initialDateConfig(this);
			this.initLeaveRequired();
			this.initialLimit();
			this.initialUsed();
		} catch (Exception e) {
			MyLog.error(this, this.upf, e);
		}
	}
	
	/**
	 * Same as the request-based constructor, plus a status that switches on the carry-over rules
	 * in getRemainLeave.
	 */
	public ManageEmpLeaveStat(UProfile upf, String empid, DbRecord absentProp,String status) {
		try {
			this.setUProfile(upf);
			this.setAbsentProp(absentProp);
			this.setEmployee(empid);
			this.setEventGrp(absentProp.getString("type_absent"));
			this.setStatus(status);
			this.initialEmp(this);
			this.initialEventGrp(this);
			this.initialDateConfig(this);
			this.initLeaveRequired();
			this.initialLimit();
			this.initialUsed();
		} catch (Exception e) {
			MyLog.error(this, this.upf, e);
		}
	}
	
	/**
	 * Writes the event group into the request's type_absent first so initialUsed filters on it;
	 * initShowMode runs before initialLimit so checkapprove_date, reached from getLimitLeave,
	 * already sees show mode.
	 */
	public ManageEmpLeaveStat(UProfile upf, String empid, String eventgrp,
			DbRecord absentProp,boolean showmode) {
		try{
			absentProp.set("type_absent", eventgrp);
		}catch(Exception e){
			MyLog.error(this, this.upf,e);
		}
		this.setUProfile(upf);
		this.setAbsentProp(absentProp);
		this.setEmployee(empid);
		this.setEventGrp(eventgrp);
		this.initialEmp(this);
		this.initialEventGrp(this);
		this.initialDateConfig(this);
		this.initLeaveRequired();
		this.initShowMode();
		this.initialLimit();
		this.initialUsed();
	}

	private void initShowMode(){
		this.showmode = true;
	}
	/**
	 * Same as the show-mode constructor but with the approve-date check active.
	 */
	public ManageEmpLeaveStat(UProfile upf, String empid, String eventgrp,
			DbRecord absentProp) {
		try{
			absentProp.set("type_absent", eventgrp);
		}catch(Exception e){
			MyLog.error(this, this.upf,e);
		}
		this.setUProfile(upf);
		this.setAbsentProp(absentProp);
		this.setEmployee(empid);
		this.setEventGrp(eventgrp);
		this.initialEmp(this);
		this.initialEventGrp(this);
		this.initialDateConfig(this);
		this.initLeaveRequired();
		this.initialLimit();
		this.initialUsed();
	}

	private void setBypassShareEvent(boolean status) {
		this.bypass_shareleave = status;
	}

	public void setFilter(StringBuffer con) {
		String filt = con.toString();
		
	}

	public void setAbsentProp(DbRecord absent) {
		this.absentProp = absent;
	}

	public DbRecord getAbsentProp() {
		return absentProp;
	}

	/**
	 * Resets used_count so the next getAmountLeaveUsed call queries again instead of returning the
	 * cached count.
	 */
	public void clearStat() {
		used_count = 0;
	}

	public void setUProfile(UProfile upf) {
		this.upf = upf;
	}

	public void setEmployee(String empid) {
		this.employeeid = empid;
	}

	public void setEventGrp(String eventgrp) {
		eventgrpid = eventgrp;
	}
	
	public void setStatus(String status){
		this.status = status;
	}

	public String getStatus(){
		return status ;
	}

	public String getEmployeeid() {
		return employeeid;
	}

	public String getEventGrp() {
		return eventgrpid;
	}

	/**
	 * Absent id left out by getCountLeaveUsedPerMonth, so a request being edited does not count
	 * against its own monthly limit.
	 */
	public void setExceptAbsentID(String abid) {
		exc_absentid = abid;
	}

	/**
	 * Loads MEMPLOYEE_TA by employee and company; a search result other than 1 only logs a debug
	 * message and construction continues.
	 */
	private void initialEmp(ManageEmpLeaveStat ms) {
		try {
			empRec = (Memployee_ta) new InitialRecord(upf)
					.getDbRecord("MEMPLOYEE_TA");
			empRec.setColumn("*");
			empRec.setParam("rsc_skip", "true");
			empRec.set("employeeid", ms.getEmployeeid());
			empRec.set("companyid", upf.get("companyid"));
			if (empRec.search() == 1) {
				MyLog.debug("!! Employee found for managing leave stat !!");
			} else {
				MyLog.debug("!! Employee not found for managing leave stat ["
						+ ms.getEmployeeid() + "]");
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
	}

	/**
	 * Collects every event-group id whose daytype is the annual-leave code as keys with empty
	 * values.
	 */
	private void initAnnualLeave() {
		try {
			DbInquiry inq = new InitialInquiry(upf)
					.getDbInquiry("Meventgrp");
			inq.setColumn("eventgrpid,companyid,daytype");
			inq.setFilter("daytype = '" + ANNUALLEAVE + "'");
			inq.refresh();
			while (inq.next()) {
				hmAnnualLeave.put(inq.getString("eventgrpid"), "");
			}
		} catch (Exception e) {
			MyLog.error(this, upf, e);
		}
	}
	

	/**
	 * Builds one query joining the event-group table (meventgrp1 when limits are per branch,
	 * otherwise meventgrp) to employees of the same branch and to each employee's vacation row for
	 * that group. Each result row then carries the group settings plus that year's vacation0,
	 * vacation1 and privilege_emp. Rows are merged into hmLvType one LeaveStatProp per group, and
	 * grpRec ends as the last row handled.
	 */
	public void initialEventGrp(ManageEmpLeaveStat ms) {
		// Same value as the field of the same name.
		String ANNUALLEAVE = "7";
		DHMConvert dhm = new DHMConvert();
		DataSet ds = null;
		try {
			StringBuffer sb = new StringBuffer();
			sb.append(
					"select mv.yearid,mv.vacation0,mv.vacation1,mv.privilege_emp,mv.vacation_total,m1.*")
					.append(isLeaveLimitByBranch() ? " from meventgrp1 m1 "
							: " from meventgrp m1 ")
					.append(" left join memployee m on m1.branchid = m.branchid ")
					.append(" left join mempl_vacation mv on m.employeeid = mv.employeeid and m1.eventgrpid = mv.eventgrp ");
			
			
			// Budget year from the company periods; used only when the request carries no yearid.
			int year_idx = getYearBudget();
			
			
			
			// A yearid on the request takes precedence over the computed budget year.
			if(absentProp != null && !absentProp.getString("yearid").equals("")){
				this.yearid = absentProp.getString("yearid");
			}else{
				this.yearid = Integer.toString(year_idx);
			}
			// Neighbouring years are numeric: a yearid of N gives N-1 and N+1. A non-numeric
			// yearid throws here and the whole load is skipped.
			this.prev_yearid = Integer.toString(Integer.parseInt(this.yearid) - 1);
			this.next_yearid = Integer.toString(Integer.parseInt(this.yearid) + 1);
			
			// These conditions extend the vacation join's ON clause, not the WHERE clause, so a
			// group without a vacation row for the year still comes back with null vacation
			// columns; the other-type branch below relies on that null yearid. Annual leave spans
			// three years so neighbouring balances can be stored.
			if(getEventGrpType().equals(ANNUALLEAVE)){
				sb.append(" and mv.yearid >= ")
				.append(prev_yearid)
				.append(" and mv.yearid <= ").append(next_yearid);
			}else{
				sb.append(" and mv.yearid = ")
				.append(this.yearid);
			}
			// Only this employee's rows; the employee join also limits groups to that employee's
			// branch.
			sb.append(" where m.employeeid = '" + employeeid + "'");
			// With one group requested the result is restricted to it and used_count is reset.
			if (ms.getEventGrp() != null && !ms.getEventGrp().equals("")) {
				sb.append(" and m1.eventgrpid = '" + ms.getEventGrp() + "'");
				this.clearStat();
			}
			// The connection is opened here and closed in the finally block whatever happens in
			// the loop.
			ds = new DataSet(sb.toString(), upf.get("dbname"),
					"MEMPLOYEE");
			ds.initConnection(upf);
			float hourd = getHour_Day(this);
			while (ds.next()) {
				// A fresh Meventgrp1 record per row receives every column named in its field list;
				// a column that cannot be copied is logged and left unset.
				DbRecord db = new InitialRecord(upf)
						.getDbRecord("Meventgrp1");
				String[] fldlst = db.getFieldList().split(",");
				for (int i = 0; i < fldlst.length; i++) {
					try {
						db.set(fldlst[i], ds.getString(fldlst[i]));
					} catch (Exception e) {
						MyLog.error("!! field " + fldlst[i]
								+ " value is null");
					}
				}
				// Annual-leave rows for the previous or next year only fill the neighbour-year
				// vacation fields. The LeaveStatProp is reused when present so the three yearly
				// rows of one group merge into one entry, and current-year values are not touched
				// here.
				if(getEventGrpType().equals(ANNUALLEAVE) && !this.yearid.equals(ds.getString("yearid"))){
					LeaveStatProp lsp = null;
					if(hmLvType.containsKey(ds.getString("eventgrpid"))){
						lsp = (LeaveStatProp) hmLvType.get(ds.getString("eventgrpid"));
					}else{
						lsp = new LeaveStatProp();
					}
					
					if(Integer.parseInt(ds.getString("yearid")) == Integer.parseInt(this.prev_yearid)){
						lsp.setPreviousYearV0(ds.getString("vacation0"));
						lsp.setPreviousYearV1(ds.getString("vacation1"));
					}else if(Integer.parseInt(ds.getString("yearid")) == Integer.parseInt(this.next_yearid)){
						lsp.setNextYearV0(ds.getString("vacation0"));
						lsp.setNextYearV1(ds.getString("vacation1"));
					}
					lsp.setLvData(db);
					hmLvType.put(ds.getString("eventgrpid"), lsp);
				}else{
					// Current-year row, or any row of a non-annual load: the source of the limit
					// depends on the kind of group.
					LeaveStatProp lsp = null;
					if(hmLvType.containsKey(ds.getString("eventgrpid"))){
						lsp = (LeaveStatProp) hmLvType.get(ds.getString("eventgrpid"));
					}else{
						lsp = new LeaveStatProp();
					}
					// Annual leave keeps both vacation columns; the compensation and
					// public-holiday types also copy vacation1 into their own balance field.
					if(db.getString("daytype").equals(ANNUALLEAVE)){
						lsp.setVacation0(ds.getString("vacation0"));
						lsp.setVacation1(ds.getString("vacation1"));
					}else if (db.getString("eventgrpid").equalsIgnoreCase(this.COM_OT)) {
						
						lsp.setVacation0(ds.getString("vacation0"));
						lsp.setVacation1(ds.getString("vacation1"));
						lsp.setCompensateOT(ds.getString("vacation1"));
					}else if (db.getString("eventgrpid").equalsIgnoreCase(this.COM_OFF)) {
						
						lsp.setVacation0(ds.getString("vacation0"));
						lsp.setVacation1(ds.getString("vacation1"));
						lsp.setCompensateDayOFF(ds.getString("vacation1"));
					}else if (db.getString("eventgrpid").equalsIgnoreCase(this.PH)) {
						
						lsp.setVacation0(ds.getString("vacation0"));
						lsp.setVacation1(ds.getString("vacation1"));
						lsp.setPublicHoliday(ds.getString("vacation1"));
					}else{
						// Other types: when a vacation row joined, its vacation1 is the limit and
						// the day part before the first colon overwrites the group's limits
						// (vacation1 "12:04:00" gives limits "12"). An empty yearid string leaves
						// both untouched.
						if(ds.getString("yearid") != null ){
							if(!ds.getString("yearid").equals("")){
								try{
									lsp.setVacation1(ds.getString("vacation1"));
									db.set("limits", ds.getString("vacation1").split(":")[0]);
								}catch(Exception e){
									MyLog.error(this, upf, e);
									// If vacation1 cannot be split, limits falls back to the value
									// already on the row.
									db.set("limits", ds.getString("limits"));
								}
							}
						}else{
							// No vacation row for the year: one is inserted from the group's
							// limits and the same value becomes vacation1, so a limits of "10"
							// yields "10:00:00".
							initEmpLeaveLimit(db.getString("eventgrpid"),db.getString("limits"),this.yearid);
							lsp.setVacation1(db.getString("limits")+":00:00");
						}
						
					}
					// Privilege time is stored for every current-year row; getRemainLeave counts
					// it as used.
					lsp.setPrivilege_emp(ds.getString("privilege_emp"));
					lsp.setLvData(db);
					hmLvType.put(ds.getString("eventgrpid"), lsp);
					this.grpRec = db;
				}
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		} finally {
			if (ds != null) {
				try {
					ds.closeConnection();
				} catch (Exception e) {
					MyLog.error(this, e);
				}
			}
		}
	}
	
	/**
	 * Inserts a Mempl_vacation row for the employee, group and year with every balance zero except
	 * vacation1, which is the group's day limit with zero hours and minutes; a failed save is only
	 * logged.
	 */
	private void initEmpLeaveLimit(String event, String limits, String yearid){
		try {
			DbRecord db = new InitialRecord(upf)
				.getDbRecord("Mempl_vacation");
			db.setColumn("*");
			db.set("employeeid", this.getEmployeeid());
			db.set("companyid", this.upf.getCompanyid());
			db.set("vacation0", "00:00:00");
			db.set("vacation1", limits+":00:00");
			db.set("last_v0", "00:00:00");
			db.set("last_v1", "00:00:00");
			db.set("last_total", "00:00:00");
			db.set("last_remain", "00:00:00");
			db.set("privilege_emp","00:00:00"); 
			db.set("yearid", yearid);
			db.set("eventgrp", event);
			db.set("actorid", "MNGLS");
			db.save();
			System.out.print("!! Insert unexist data "+ db.getString("employeeid")+" : "+event);
		} catch (Exception e) {
			MyLog.error(this, upf, e);
		}
	}
	
	/**
	 * Computes the limit of every loaded group through getLimitLeave(LeaveStatProp), which writes
	 * the result back into hmLvType.
	 */
	public void initialLimit(){
		try {
			Iterator it = hmLvType.keySet().iterator();
			while(it.hasNext()){
				String key = (String)it.next();
				LeaveStatProp lsp = (LeaveStatProp) hmLvType.get(key);
				getLimitLeave(lsp);
			}
		}catch(Exception e){
			MyLog.error(this, e);
		}
	}

	/**
	 * Stores the caller's year map for isPrvYearBalance, then computes the balance as the
	 * two-argument form does.
	 */
	public String getRemainLeave(String eventgrp, boolean bypass,
			HashMap usfdefinelv) {
		hmUserDefineLeave = usfdefinelv;
		return getRemainLeave(eventgrp, bypass);
	}
	

	/**
	 * Remaining balance in minutes is limit minus used, minus the usage of a group sharing this
	 * limit, minus privilege time, floored at zero and formatted back with the shift's hours per
	 * day. With 8 hours a day, a limit of 10:00:00 is 4800 minutes; used 3:04:00 is 1680, so 3120
	 * minutes remain, returned as 6:04:00. Any exception returns the value computed so far.
	 */
	public String getRemainLeave(String eventgrp, boolean bypass) {
		String remain = "00:00:00";
		try {
			MyLog.debug("!! cal in getRemainLeave : " + eventgrp);
			CheckNull chknull = new CheckNull();
			DHMConvert dhm = new DHMConvert();
			int limit = 0;
			int used = 0;
			int used_share = 0;
			int used_sum = 0;
			int pri_emp =0 ;
			float hourd = getHour_Day(this);
			// Null for an unloaded group; the else branch then asks getLimitLeave and
			// getLeaveUsed, which both yield "00:00:00" for such a group.
			LeaveStatProp lsp = (LeaveStatProp) hmLvType.get(eventgrp);
			if(hmLvType.containsKey(eventgrp)){
				limit = dhm.DHMToMin(chknull.chkNullString(lsp.getLimit(),
						"00:00:00"), Float.toString(hourd));
				
				// A failed service-year check zeroes the limit, so the remainder becomes zero.
				if(!isAllowForRequest()){
					limit=0;
				}
				
				MyLog.debug("!! used "+lsp.getUsed());
				used = dhm.DHMToMin(chknull.chkNullString(lsp.getUsed(),
						"00:00:00"), Float.toString(hourd));
				
				// For a shared limit a second instance is loaded for the partner group, using a
				// default request at the start of the budget year, and its usage is added so both
				// groups draw on one allowance.
				if(!lsp.getLvData().getString("sharelimit_event").equals("")){							
					String eventgrp_share = lsp.getLvData().getString("sharelimit_event");
					ManageEmpLeaveStat ms_share = new ManageEmpLeaveStat(upf, employeeid, eventgrp_share, getDefaultAbsent());
					LeaveStatProp lsp_share = ms_share.getLeaveProp(eventgrp_share);
					if (lsp_share != null)
						used_share = dhm.DHMToMin(chknull.chkNullString(lsp_share.getUsed(),
								"00:00:00"), Float.toString(hourd));
				}
			}else{
				limit = dhm.DHMToMin(this.getLimitLeave(eventgrp), Float
						.toString(hourd));
				used = dhm.DHMToMin(this.getLeaveUsed(eventgrp,absentProp), Float
						.toString(hourd));
			}
			MyLog.debug("limit  :::: " + dhm.MinToDHM(limit,hourd));
			
			MyLog.debug("used  :::: " + dhm.MinToDHM(used,hourd));
			MyLog.debug("getremain limit :::: " + dhm.MinToDHM(limit, hourd));
			
			// Privilege time counts as used, so a limit of 4800 with 1680 used and 480 privilege
			// leaves 2640 minutes.
			if(lsp !=null )
				pri_emp = dhm.DHMToMin(chknull.chkNullString(lsp.getPrivilege_emp(),
						"00:00:00"), Float.toString(hourd));
			
			MyLog.debug("priv_ "+pri_emp);
			used_sum = (used + used_share)+pri_emp;
			
			MyLog.debug("used "+used+" ::shar "+used_share+" ::priv "+pri_emp);

			// Overuse is clamped to "00:00:00" here, unlike getRemainNextLeave, which returns a
			// negative value.
			if (limit >= used_sum) {
				MyLog.debug("limit is > " + limit + "::: use " + used_sum);
				remain = dhm.MinToDHM(limit - used_sum, hourd);
				MyLog.debug(">>remain :: " + remain);
			} else {
				remain = "00:00:00";
				MyLog.debug("!! Leave used is greater than limit, result will be negative value !! ");
			}

			// A group flagged not to display its limit always reports a zero remainder.
			if (lsp!=null && lsp.getLvData().getString("display_limit").equals("0")) {
				MyLog.debug(">>display amake 0:00 ");
				remain = "00:00:00";
			}
			// Carry-over rules: usage already booked against the request's year (prvused) is taken
			// out of used_sum, the gap to the limit is clamped by chkLimitForPassOverLeave,
			// prvused is subtracted again and the date window is applied. With limit 4800,
			// used_sum 2400 and prvused 480, used_sum becomes 1920, total 2880, then 2400 before
			// the window check.
			if (status.equals(PRIV) || (status.equals(CAL)&& isPrvYearBalance(hmUserDefineLeave))) {
				MyLog.debug(">> total in prvi or cal eventg : "+eventgrp);
				int total = dhm.DHMToMin(remain, Float.toString(hourd));
				MyLog.debug(">> total in prvi or cal "+total+" hourd > "+hourd);
				
				// Reads the request's yearid, so this branch needs absentProp to be set.
				int prvused = this.getUsedFromCurYear(eventgrp,this.absentProp.getString("yearid"), hourd);

				used_sum = used_sum- prvused;
				
				MyLog.debug("after deduc prvused from used "+prvused+" sum "+used_sum);

				total =chkLimitForPassOverLeave(limit -used_sum, lsp);
				
				System.out.print(">> after chkLimitForPassOverLeave t0tap "+total+" limit "+limit);
				
				MyLog.debug("prvused "+prvused);
				if(prvused > 0 ) total -= prvused;
				MyLog.debug("after chk prvused "+total);
				total = chkAvilableForPassOverLeave(total, lsp,bypass);
				remain = dhm.MinToDHM(total, hourd);
				MyLog.debug("remain in getRemainLeave "+remain);
			} 
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return remain;
	}

	/**
	 * Defaults to bypass, which makes chkAvilableForPassOverLeave apply its date checks to every
	 * leave type.
	 */
	public String getRemainLeave(String eventgrp) {
		return this.getRemainLeave(eventgrp, true);
	}

	/**
	 * Exact, case-sensitive comparison with the two compensation ids.
	 */
	public boolean isCompenLvType(String event){
		try{
			if(event.equals(COM_OT) || event.equals(COM_OFF)) return true;
		}catch (Exception e) {
			MyLog.error(this, upf, e);
		}
		return false;
	}
	
	
	
	/**
	 * Sums tabsent_nstda entries for this employee and type whose leaveused starts with the
	 * request's yearid. Only the first comma-separated entry is read, and only when there is more
	 * than one entry. For full-day requests (leave_format "0") its second colon part is a day
	 * count, each day adding hourd hours; otherwise the last part is taken as hours. Two days at 8
	 * hours add 16 hours, returned in minutes.
	 */
	private int getUsedFromCurYear(String eventgrp, String yearid, float hourd ) {
		int used = 0;
		try{
			DbInquiry inq = new InitialInquiry(upf).getDbInquiry("Tabsent_nstda");
			inq.setColumn("absentid,employeeid,companyid,leaveused,leave_format");
			inq.setFilter("employeeid = '"+empRec.getString("employeeid")+"' and type_absent = '"+eventgrp+"' and leaveused like '"+absentProp.getString("yearid")+"%'");
			inq.refresh();
			CscTime csSum = new CscTime();
			while(inq.next()){
				try{
					String[] tmplst = inq.getString("leaveused").split(",");
					if(tmplst.length > 1){
						String[] usedraw = tmplst[0].split(":");
						if(usedraw.length >= 2 ){ // year:day:hour, or year:amount
							String usedvalue = usedraw[1];
							if(inq.getString("leave_format").equals("0")){
								for (int i = 0; i < Integer.parseInt(usedvalue);i++){
									csSum.add(hourd);
								}
							}else{
								csSum.add(Float.parseFloat(usedraw[usedraw.length - 1]));
							}
						}
					}
				}catch (Exception e) {
					MyLog.error(this, upf, e);
				}
			}
			used = csSum.getTime_to_min(String.valueOf(csSum.getFloat()));
		
		} catch (Exception e) {
			MyLog.error(this, upf, e);
		}
		MyLog.debug("chk >> use from current year "+used);
		return used;
	}

	/**
	 * True when the first yearlist row's year equals the request's yearid, or when the user map
	 * shows the previous balance is in use; a missing yearlist is logged and gives false.
	 */
	public boolean isPrvYearBalance(Map<String, String[]> userdefinelv) {
		try{

			if(this.yearlist != null){
				if (this.yearlist[0][0].equals(getAbsentProp().getString("yearid")) || (userdefinelv != null && isUsingPrvBalance(userdefinelv)) ) {
					return true;
				}
			}else{
				MyLog.error("!! calculat balance from leave request page error from having null yearlist !!");
			}
		} catch (Exception e) {
			MyLog.error(this, upf, e);
		}
		return false;
	}

	/**
	 * For the first yearlist year, a non-blank, non-zero second or third value means the previous
	 * balance is used. Other keys with both values blank or zero may return early from an integer
	 * comparison of key and second value. Each visited entry overwrites the flag, so the result
	 * reflects the last entry that set it.
	 */
	private boolean isUsingPrvBalance(Map<String, String[]> usrdflv) {
		boolean useprv = false;
		try{
			Iterator it = usrdflv.keySet().iterator();
			while(it.hasNext()){
				String key = (String)it.next();
				String[] val = usrdflv.get(key);
				if(this.yearlist[0][0].equals(key)){
					if(val[1].equals("") ||val[1].equals("0")  ){
						if(val[2].equals("") || val[2].equals("0") ){
							useprv = false;
						}else{
							useprv = true;	
						}
					}else{
						useprv = true;
					}
				}else{
					if((val[1].equals("") ||val[1].equals("0"))  && (val[2].equals("")|| val[2].equals("0") ) ){
						if(Integer.valueOf(key)>Integer.valueOf(val[1])) return useprv;
						else useprv = true;
					}else{
						useprv = false;
					}
				}
				
			}
			
			return useprv;
		}catch (Exception e) {
			MyLog.error(this, upf, e);
		}
		return useprv;
	}
	
	/**
	 * Limit of the group this instance is set to.
	 */
	public String getLimitLeave() {
		return getLimitLeave(getEventGrp());
	}

	/**
	 * Annual and compensation groups read this year's Mempl_vacation row: compensation limit is
	 * vacation0 plus vacation1, and annual limit is vacation0 plus vacation1 less leave taken in
	 * advance, floored at zero. Other groups use their stored vacation1. With 8 hours a day,
	 * vacation0 2:00:00 (960 min), vacation1 10:00:00 (4800) and 480 borrowed give 5280 minutes,
	 * stored as 11:00:00. The limit is then zeroed by the approve-date, display and service-year
	 * rules.
	 */
	public void getLimitLeave(LeaveStatProp lspm) {
		String ANNUALLEAVE = "7";
		String LEAVEINADV = "A";
		DHMConvert dhm = new DHMConvert();
		CheckNull chk = new CheckNull();
		String limit = "00:00:00";
		try {
			lspm.setHourd(getHour_Day(this));
			if (lspm.getLvData().getString("daytype").equals(ANNUALLEAVE) || lspm.getLvData().getString("eventgrpid").equals(COM_OT) || lspm.getLvData().getString("eventgrpid").equals(COM_OFF)) {
				String curgrp = this.getEventGrp();
				// initVacation reads the group from getEventGrp, so the group is swapped in for
				// the call and the caller's group restored afterwards.
				this.setEventGrp(lspm.getLvData().getString("eventgrpid"));
				this.initVacation();
				this.setEventGrp(curgrp);
				String v0 = vac[0]; // emp0
				String v1 = vac[1]; // emp1
				if (lspm.getLvData().getString("eventgrpid").equals(COM_OT) || lspm.getLvData().getString("eventgrpid").equals(COM_OFF)) {
					int total = 0;
					total = dhm.DHMToMin(v0, Double.toString(lspm.getHourd())) + dhm
							.DHMToMin(v1, Double.toString(lspm.getHourd()));
					lspm.setLimit(dhm.MinToDHM(total, lspm.getHourd()));
				} else {
					v1 = this.deductReqAnnualInAdvance(lspm, v1);
					
					int total = 0;
					total = dhm.DHMToMin(v0, Double.toString(lspm.getHourd()))
							+ dhm.DHMToMin(v1, Double.toString(lspm.getHourd()));

					lspm.setLimit(dhm.MinToDHM(total, lspm.getHourd()));
				}
			} else {
				try {
					MyLog.debug("!! ManageEmpLv is other leave from Annual , COt, Cotf ");
					int total = dhm.DHMToMin(chk.chkNullString(lspm
							.getVacation1(), "00:00:00"), chk
							.chkNullString(Double.toString(lspm.getHourd()),
									"00:00:00"));
					lspm.setLimit(dhm.MinToDHM(total, lspm.getHourd()));
				} catch (Exception e) {
					lspm.setLimit("00:00:00");
					MyLog.error(this, upf, e);
				}
			}
			// Groups needing an approve date get no allowance for leave starting before the
			// employee's approve date.
			if (lspm.getLvData().getString("needapprovedate").equals("1")) {
				if (!checkapprove_date()) {
					lspm.setLimit("00:00:00");
				}
			}

			if (lspm.getLvData().getString("display_limit").equals("0")) {
				lspm.setLimit("00:00:00");
			}
			
			if(!isAllowForRequest()){
				lspm.setLimit("00:00:00");
			}
			// Written back so later lookups by id see the computed limit.
			hmLvType.put(lspm.getLvData().getString("eventgrpid"), lspm);
		} catch (Exception e) {
			MyLog.error(this, e);
		}
	}
	
	/**
	 * Limits use of a previous-year balance by date. Unless bypassed, it applies only to annual,
	 * compensation and public-holiday requests or to groups allowing last-year balance. When the
	 * request's yearid is before the reference year from getCurrentDate, the balance is zero if
	 * ps_over_avi is not "1" or if the leave starts after the allowed window; otherwise the total
	 * passes unchanged.
	 */
	public int chkAvilableForPassOverLeave(int total,LeaveStatProp lsp,boolean bypass){
		int lmt = total;
		try{
			if (!bypass && !isAnnualLV() &&
					!isCompensateLV() &&
					!isPublicHolidayLV() &&
					!isAllowUsingLastYearBalance(lsp.getLvData()) ) return lmt;
			CscCalendar cs =this.getCurrentDate();
			if(Integer.parseInt(this.absentProp.getString("yearid"))<cs.getYear()){
				MyLog.debug("!! leave balance is on previous year need to be check available date !! ");
				boolean isused = isPsoverBalAvi(lsp);
				System.out.print(">last year balance available : "+isused);
				if(isused){
					MyLog.debug("!! this previous year leave balance can be used !!");
					String days = lsp.getLvData().getString("ps_over_day_limit");
					MyLog.debug("!! ps_over_day_limit !! "+days);
					try{
						// Annual leave counts the window from the TA1001 budget start, other types
						// from the TA1003 start.
						if(isAnnualLV()) cs = new CscCalendar(this.getANLBudgetYearStart());
						else cs = new CscCalendar(this.getBudgetYearStart());
						// The start day itself is day one: a ps_over_day_limit of 90 makes the
						// 90th day the last usable one, so leave starting on day 91 gets zero.
						cs.incDate(Integer.parseInt(days)-1);
						CscCalendar lvdate = new CscCalendar(absentProp.getString("start_date"));
						MyLog.debug("!! ps_over_day_limit !!lvdate "+lvdate);
						MyLog.debug("!! ps_over_day_limit !! cs"+cs);
						MyLog.debug(">>> "+lvdate.afterDate(cs));
						if(lvdate.afterDate(cs)){
							MyLog.debug("!! pass limit date need to set to 0 !! cs");
							lmt= 0;
						}
						
						
					}catch (Exception e) {
						MyLog.error(this, upf, e);
					}

				}else{
					lmt = 0;
					MyLog.debug("!! this previous year leave balance can not be used !!");
				}
				
			}else{
				MyLog.debug("!! leave balance is on current year no need to check available date of balance !!");
			}
		}catch (Exception e) {
			MyLog.error(this, upf, e);
		}
		
		System.out.print("> totoal after chkAvilableForPassOverLeave "+lmt);
		return lmt;
	}
	
/**
 * True only when a request is set and its daytype is the annual-leave code.
 */
private boolean isAnnualLV(){
	try{
		
		if(this.absentProp != null && this.absentProp.getString("daytype").equals(ANNUALLEAVE) ){
			return true;
		}
		
	}catch (Exception e) {
		MyLog.error(this, upf, e);
	}
	return false;
}

/**
 * True only when a request is set and its eventgrpid is one of the compensation ids.
 */
private boolean isCompensateLV(){
	try{
		
		if(this.absentProp != null && (this.absentProp.getString("eventgrpid").equals(COM_OT) || this.absentProp.getString("eventgrpid").equals(COM_OFF)  )){
			return true;
		}
		
	}catch (Exception e) {
		MyLog.error(this, upf, e);
	}
	return false;
}
	
	/**
	 * True only when a request is set and its eventgrpid is the public-holiday id.
	 */
	private boolean isPublicHolidayLV(){
		try{
			
			if(this.absentProp != null && this.absentProp.getString("eventgrpid").equals(PH))  {
				return true;
			}
			
		}catch (Exception e) {
			MyLog.error(this, upf, e);
		}
		return false;
	}

	/**
	 * True only when the group's ps_over_avi is "1"; errors give false.
	 */
	private boolean isPsoverBalAvi(LeaveStatProp lsp) {
		try{
			if(!lsp.getLvData().getString("ps_over_avi").equals("1"))return false;
			else return true;
		}catch (Exception e) {
			
			MyLog.error(this, upf, e);
		}
		return false;
	}

	/**
	 * Applies when the request's yearid is before the current calendar year. The total in minutes
	 * is compared with ps_over_min and ps_over_max, given in days and converted with the hours per
	 * day. Below the minimum the result is 0; above the maximum it is the maximum and overlimit is
	 * set. With 8 hours a day, min 1 and max 5 are 480 and 2400 minutes, so 3000 becomes 2400 and
	 * 300 becomes 0.
	 */
	public int chkLimitForPassOverLeave(int total,LeaveStatProp lsp){
		int lmt = total;
		try{
			CscCalendar cs =new CscCalendar();
			if(Integer.parseInt(this.absentProp.getString("yearid"))<cs.getYear()){
				MyLog.debug("!! leave balance is on previous year !! ");
				DHMConvert dhm = new DHMConvert();
				
			
			DbRecord mgp = lsp.getLvData(); 
			if(mgp != null){
				float lmin = this.getFloatValue(mgp.getString("ps_over_min"));
				float lmax = this.getFloatValue(mgp.getString("ps_over_max")	);
				int min = 0;
				
				CscTime cst = new CscTime();
				// The cast applies to the day count before multiplying, so a minimum of 1.5 days
				// counts as 1 day.
				min = (int)lmin* cst.getTime_to_min(String.valueOf(lsp.getHourd()));
				if(min > total){
					MyLog.debug("!! balance is under limit, pass over leave will be set to 0");	
					lmt =0;
				}
				int max = 0;
				
				
				// An unset maximum of 0 caps every positive total to 0 and marks it as over the
				// limit.
				max = (int)lmax* cst.getTime_to_min(String.valueOf(lsp.getHourd()));
				if(max < total){
					MyLog.debug("!! balance is over limit, pass over leave will be set to MAX of limit");	
					this.overlimit = true;
					lmt =max;
				}
			}
			}else{
				MyLog.debug("!! leave balance is on current year !!");
			}
		}catch (Exception e) {
			MyLog.error(this, upf, e);
		}
		return lmt;
	}
	
	/**
	 * Blank or unparsable values become 0.
	 */
	private float getFloatValue(String val) {
		CheckNull chknull = new CheckNull();
		float flt = 0;
		try{
			flt =chknull.chkNullStringToFloat(val);
		}catch (Exception e) {
			MyLog.error(this, upf, e);
		}
		return flt;
	}

	/**
	 * Cached limit of a loaded group; an unloaded group, a null limit or a failed service-year
	 * check give "00:00:00".
	 */
	public String getLimitLeave(String eventgrp) {
		try {
			if (hmLvType.containsKey(eventgrp)) {
				LeaveStatProp ls = (LeaveStatProp) hmLvType.get(eventgrp);
				if (ls.getLimit() != null) {
					if (isValidWorkAge()) {
						MyLog.debug("!! getLimitLeave >> " + ls.getLimit());
						return ls.getLimit();
					} else {
						MyLog
								.debug("!! isValidWorkAge is  false, limit will be 00:00:00 ");
						return "00:00:00";
					}
				}
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		MyLog.debug("!! event not found in hmLvType hashMap !!");
		return "00:00:00";
	}
	
	/**
	 * Null when the group was not loaded into hmLvType.
	 */
	public LeaveStatProp getLeaveProp(String eventgrp) {
		if (hmLvType.containsKey(eventgrp)) {
			return (LeaveStatProp) hmLvType.get(eventgrp);
		}
		return null;	
	}

	/**
	 * Active means display_limit is 1 on the branch record when limits are per branch, otherwise
	 * on grpRec; a missing record gives false.
	 */
	public boolean isLeaveTypeActive() {
		try {
			if (isLeaveLimitByBranch()) {
				if (initEventGrpBranch()) {
					return this.grpRecBranch.getInt("display_limit") == 1 ? true
							: false;
				} else {
					MyLog.error(" !! event " + this.getEventGrp()
							+ " for branch "
							+ empRec.getString("branch") + " not found !!");
					return false;
				}
			} else {
				if (grpRec == null)	return false;
				return grpRec.getInt("display_limit") == 1 ? true : false;
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return false;
	}

	/**
	 * Probation limit of a loaded group, 0 for any other.
	 */
	public int getLimitProbation(String eventgrp) {
		try {
			if (!hmLvType.containsKey(eventgrp)) {
				return 0;
			}
			LeaveStatProp ls = (LeaveStatProp) hmLvType.get(eventgrp);
			return ls.getLvData().getInt("limit_probation");
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return 0;
	}

	/**
	 * Reads the branch record when limits are per branch, otherwise grpRec; missing records give
	 * 0.
	 */
	public int getLimitProbation() {
		try {
			if (isLeaveLimitByBranch()) {
				if (initEventGrpBranch()) {
					return this.grpRecBranch.getInt("limit_probation");
				} else {
					MyLog.error(" !! event " + this.getEventGrp()
							+ " for branch "
							+ empRec.getString("branch") + " not found !!");
				}
			} else {
				if (grpRec == null)	return 0;
				return grpRec.getInt("limit_probation");
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return 0;
	}

	public int getLimitAmount() {
		return getLimitAmount(getEventGrp());
	}

	/**
	 * Uses the cached group first, then the branch record; otherwise it reloads through
	 * initialEventGrp for the current group, which rewrites hmLvType entries and grpRec.
	 */
	public int getLimitAmount(String eventgrp) {
		int max = 0;
		try {
			if (hmLvType.containsKey(eventgrp)) {
				LeaveStatProp lsp = (LeaveStatProp) hmLvType.get(eventgrp);
				max = lsp.getLvData().getInt("limit_times");
			} else if (isLeaveLimitByBranch()) {
				if (initEventGrpBranch()) {
					max = this.grpRecBranch.getInt("limit_times");
				} else {
					MyLog.error(" !! event " + this.getEventGrp()
							+ " for branch "
							+ empRec.getString("branch") + " not found !!");
				}
			} else {
				initialEventGrp(this);
				if (grpRec != null) {
					max = grpRec.getInt("limit_times");
				}
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return max;
	}
	
	/*
	 * Set config for Annual leave
	 */
	
	private String getANLBudgetYearStart(){
		// Falls back to today's date string when the TA1001 lookup throws.
		String bgst = "";
		try{
			bgst = StaticConfig.getConfigCompany(upf, "TA1001");
		}catch (Exception e) {
			MyLog.error(this, e);
			bgst = new CscCalendar().getDDMMYYYY();
		}
		return bgst;
	}
	
	private String getANLBudgetYearEnd(){
		// Falls back to today's date string when the TA1002 lookup throws.
		String bgen = "";
		try{
			bgen = StaticConfig.getConfigCompany(upf, "TA1002");
		}catch (Exception e) {
			MyLog.error(this, e);
			bgen = new CscCalendar().getDDMMYYYY();
		}
		return bgen;
	}
	/*
	 * Set config for v0 and compensation, public holiday 
	 */
	private String getBudgetYearStart(){
		// Start date from TA1003, or today on failure.
		String bgst = "";
		try{
			bgst = StaticConfig.getConfigCompany(upf, "TA1003");
		}catch (Exception e) {
			MyLog.error(this, e);
			bgst = new CscCalendar().getDDMMYYYY();
		}
		return bgst;
	}
	
	private String getBudgetYearEnd(){
		// End date from TA1004, or today on failure.
		String bgen = "";
		try{
			bgen = StaticConfig.getConfigCompany(upf, "TA1004");
		}catch (Exception e) {
			MyLog.error(this, e);
			bgen = new CscCalendar().getDDMMYYYY();
		}
		return bgen;
	}

	private boolean isVacation0StillActive() {
		try {
			CscCalendar today = new CscCalendar();
			CscCalendar lastAvailable = getVacationLast();
			CscCalendar startbudgetyear = new CscCalendar(this
					.getBudgetYearStart());
			CscCalendar endbudgetyear = new CscCalendar(this
					.getBudgetYearStart());
			if(today.afterDate(endbudgetyear)){
				return true;
			}
			if (lastAvailable.afterEqualsDate(new CscCalendar())) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return false;
	}

	/**
	 * Expiry of vacation0 from the employee's MVACATION0 row: vacation_last may be day-month or a
	 * full date, with colons read as dashes and an empty value meaning "31-12". A day-month value
	 * takes the budget start's year and moves one year later when that falls outside the budget
	 * period. With a period from 01-04 of year N to 31-03 of N+1, "31-03" becomes 31-03 of N+1. No
	 * matching row returns null.
	 */
	private CscCalendar getVacationLast() {
		CscCalendar last = null;
		try {
			CscCalendar cscLeaveStart = new CscCalendar(getBudgetYearStart());
			CscCalendar cscLeaveEnd = new CscCalendar(getBudgetYearEnd());
			DbRecord mv0 = new InitialRecord(upf).getDbRecord("MVACATION0");
			mv0.setColumn("*");
			mv0.set("vacationid", empRec.getString("vacationcode"));
			mv0.set("companyid", empRec.getString("companyid"));
			if (mv0.search() != 1)
				return last;
			String strLast = mv0.getString("vacation_last").replace(":", "-");

			if (strLast.equals(""))
				strLast = "31-12";

			// Fewer than three parts means no year was given.
			if (strLast.split("-").length != 3) {
				last = new CscCalendar(strLast + "-"
						+ Integer.toString(cscLeaveStart.getYear()));
				if (last.afterEqualsDate(cscLeaveStart)
						&& last.beforeEqualsDate(cscLeaveEnd)) {
					return last;
				}
				last.incYear(1);
			} else {
				last = new CscCalendar(strLast);
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return last;
	}
	

	/**
	 * Reloads through initialEventGrp when no group record exists or another group is asked for;
	 * that also switches this instance's event group and refreshes hmLvType.
	 */
	public DbRecord getEventgrpProp(String eventgrp) {
		try {
			if (this.grpRec == null
					|| !this.getEventGrp().equals(eventgrp)) {
				setEventGrp(eventgrp);
				initialEventGrp(this);
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return this.grpRec;
	}

	/**
	 * True only when the group record has a clear_leave_month field set to "1"; reaching the
	 * record may reload the group.
	 */
	private boolean isClearStatByMonth(String eventgrp) {
		try {
			if (this.getEventgrpProp(eventgrp).getField(
					"clear_leave_month") == null)
				return false;
			if (!this.getEventgrpProp(eventgrp).getString(
					"clear_leave_month").equals("1"))
				return false;
		} catch (Exception e) {
			MyLog.error(this, e);
			return false;
		}
		return true;
	}

	/**
	 * Same test on an already loaded LeaveStatProp, without reloading.
	 */
	private boolean isClearStatByMonth(LeaveStatProp lsp) {
		try {
			if (lsp.getLvData().getField(
					"clear_leave_month") == null)
				return false;
			if (!lsp.getLvData().getString(
					"clear_leave_month").equals("1"))
				return false;
		} catch (Exception e) {
			MyLog.error(this, e);
			return false;
		}
		return true;
	}
	
	/**
	 * Sums used time for a loaded group between st and en, narrowed to the request's calendar
	 * month when the group clears monthly. Partner groups of a shared limit are included, and the
	 * count of distinct documents is stored in used_count. The result is day-hour-minute text
	 * using the shift's hours per day; an unloaded group gives "00:00:00".
	 */
	public String getLeaveUsedByPeriod(String eventgrp, DbRecord absentprop, String st, String en){
		String lv = "00:00:00";
		try{
			used_count = 0;
			CscCalendar cscLeaveStart = new CscCalendar(st);
			CscCalendar cscLeaveEnd = new CscCalendar(en);
			CscCalendar cscVacationStart = new CscCalendar(st);
			CscCalendar cscVacationEnd = new CscCalendar(en);
			CscTime lv_hour = new CscTime();
			LeaveStatProp lsp =null;
			if (hmLvType.containsKey(eventgrp)) {
				HashMap<String, HashMap<String, String>> hmLeaveHis = getLeaveHis(eventgrp);
				lsp = (LeaveStatProp) this.hmLvType
				.get(eventgrp);
				grpRec = lsp.getLvData();
				if (this.isClearStatByMonth(lsp)) {
					CscCalendar curmonth_st = new CscCalendar(absentprop
							.getString("start_date"));
					CscCalendar curmonth_en = new CscCalendar(absentprop
							.getString("start_date"));
					curmonth_st.setDate(1);
					curmonth_en.setDate(curmonth_en.getEndDateOfMonth());
					cscLeaveStart = new CscCalendar(curmonth_st.getYYYYMMDD());
					cscLeaveEnd = new CscCalendar(curmonth_en.getYYYYMMDD());
				}
				String eventlist = "";
				// The shared clause covers this group, its partner, and every group whose
				// sharelimit_event names either of them.
				if(grpRec.getField("sharelimit_event") != null && !grpRec.getString("sharelimit_event").equals("")	){
					eventlist = "(";
					eventlist += "lv_type in ('"+eventgrp+"','"+grpRec.getString("sharelimit_event")+"') ";
					eventlist += " OR lv_type in (select eventgrpid from "+grpRec.getActualName()+" where sharelimit_event in ('"+eventgrp+"','"+grpRec.getString("sharelimit_event")+"'))";
					eventlist += ")";
					
				}else{
					eventlist += "lv_type = '"+eventgrp+"'";
				}
				DbInquiry leave = new InitialInquiry(upf)
						.getDbInquiry("TLEAVE_SUMMARY");
				leave.setColumn("*");
				// Rows with a non-empty usedlv for this type match regardless of date or year;
				// isShareBalance later decides whether they add anything.
				String filter = "dateid between '" + cscLeaveStart.getYYYYMMDD() + "' and '"
					+ cscLeaveEnd.getYYYYMMDD() + "' and (("+eventlist+" and employeeid = '"
					+ empRec.getString("employeeid") + "'";
				filter += " and yearid = '"+yearid+"')";
				filter += " or (employeeid = '"
					+ empRec.getString("employeeid") + "' and lv_type = '"+eventgrp+"' and usedlv != ''))";
				// The request's own document is left out so an edited request does not count
				// against itself.
				if (!absentprop.getString("absentid").equals("")) {
					filter += " and docid != '"
							+ absentprop.getString("absentid") + "'";
				}
				leave.setFilter(filter);
				leave.setOrderBy("dateid");
				leave.refresh();
				String docid = "";
				String time0id = "";
				while (leave.next()) {
					time0id = getTime0FromLeave(leave.getString("dateid"));
					// A usedlv entry for this year takes precedence; otherwise only rows booked to
					// this year add their adjusted hours.
					if(!leave.getString("usedlv").equals("") && isShareBalance(yearid, leave.getString("usedlv"))){
						lv_hour.add(Float.parseFloat(getShareBalanceValue(yearid, leave.getString("usedlv"))));
					}else if(leave.getString("yearid").equals(yearid)){
						lv_hour.add(getAdjustLeaveHour(leave.getString("docid"),
							Float.parseFloat(leave.getString("m_lv")),hmLeaveHis,time0id,null));
					}
					
					// A document is counted each time docid differs from the previous row's in
					// date order.
					if (!docid.equals(leave.getString("docid"))) {
						docid = leave.getString("docid");
						used_count ++;
					}
					
				}
				DHMConvert dhm = new DHMConvert(lv_hour.getFloat(), getHour_Day(this));
				lv = dhm.parseDHM();
				return lv;
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return lv;
	}
	
	
	
	/**
	 * Request history keyed by absentid, with every selected column as a field map, from the first
	 * day of month index 0 one year back; getAdjustLeaveHour and isLeaveFullDay read each
	 * document's leave_format from it. An empty group loads all types.
	 */
	private HashMap<String, HashMap<String, String>> getLeaveHis(String eventgrp) {
		HashMap<String, HashMap<String, String>> hmLeaveHist = 
			new HashMap<String, HashMap<String, String>>();
		try{
			CscCalendar today = new CscCalendar();
			today.setDate(1);
			today.setMonth(0);
			today.decYear(1);
			
			StringBuffer filter = new StringBuffer();
			filter.append("employeeid = '" + this.empRec.getString("employeeid")
					+ "' and ");
			
			filter.append("start_date >= '" + today.getYYYYMMDD() + "' ");
			
			if(!eventgrp.equals("")){
				filter.append("and type_absent = '"+eventgrp+"'");
			}
			DbInquiry inq = new InitialInquiry(upf).getDbInquiry("Tabsent_nstda");
			inq.setColumn("absentid,companyid,employeeid,start_date,start_time," +
					"end_date,end_time,type_absent,leave_format,leave_hour," +
					"leave_day,leave_used");
			inq.setFilter(filter.toString());
			inq.refresh();
			while(inq.next()){
				DbRecord db = inq.getCurrentDbRecord();
				String[] fieldlist = db.getFieldList().split("\\,");
					HashMap<String, String> hmField = new HashMap<String, String>();
					for(int i=0 ;i < fieldlist.length;i++){
						hmField.put(fieldlist[i], db.getString(fieldlist[i]));
					}
					hmLeaveHist.put(db.getString("absentid"), hmField);
				
			}
		}catch (Exception e) {
			MyLog.error(this, upf, e);
		}
		return hmLeaveHist;
	}

	/**
	 * @return leave hour summed here as string (00:00:00)
	 */
	public String getLeaveUsed(String eventgrp, DbRecord absentprop) {
		// Sums used time for a loaded group in the budget period containing the request date, or
		// the request's month for monthly-clearing groups. Unlike the by-period form it ignores
		// shared-limit partners, and it sets used_count the same way.
		String lv = "00:00:00";
		try {
			used_count = 0;
			// The period comes from getBudgetYearOnPeriod, searching up to two years either side
			// of the request date.
			CscCalendar[] period = getBudgetYearOnPeriod();
			CscCalendar cscLeaveStart = period[0];
			CscCalendar cscLeaveEnd = period[1];
			CscCalendar cscVacationStart = period[0];
			CscCalendar cscVacationEnd = period[1];
			CscTime lv_hour = new CscTime();
			LeaveStatProp lsp =null;
			if (hmLvType.containsKey(eventgrp)) {
				HashMap<String, HashMap<String, String>> hmLeaveHis = getLeaveHis(eventgrp);
				lsp = (LeaveStatProp) this.hmLvType
				.get(eventgrp);
				grpRec = lsp.getLvData();
				if (this.isClearStatByMonth(lsp)) {
					CscCalendar curmonth_st = new CscCalendar(absentprop
							.getString("start_date"));
					CscCalendar curmonth_en = new CscCalendar(absentprop
							.getString("start_date"));
					curmonth_st.setDate(1);
					curmonth_en.setDate(curmonth_en.getEndDateOfMonth());
					cscLeaveStart = new CscCalendar(curmonth_st.getYYYYMMDD());
					cscLeaveEnd = new CscCalendar(curmonth_en.getYYYYMMDD());
				}
				String eventlist = "";
				eventlist += "lv_type = '"+eventgrp+"'";
				DbInquiry leave = new InitialInquiry(upf)
						.getDbInquiry("TLEAVE_SUMMARY");
				leave.setColumn("*");
				String filter = "(("+eventlist+" and employeeid = '"
					+ empRec.getString("employeeid") + "'";
				filter += " and yearid = '"+yearid+"')";
				filter += " or (employeeid = '"
					+ empRec.getString("employeeid") + "' and lv_type = '"+eventgrp+"' and usedlv != ''))";
				if (!absentprop.getString("absentid").equals("")) {
					filter += " and docid != '"
							+ absentprop.getString("absentid") + "'";
				}
				leave.setFilter(filter);
				leave.setOrderBy("dateid");
				leave.refresh();
				String docid = "";
				String time0id = "";
				
				while (leave.next()) {
					time0id = getTime0FromLeave(leave.getString("dateid"));
					if(!leave.getString("usedlv").equals("") && isShareBalance(yearid, leave.getString("usedlv"))){
						lv_hour.add(Float.parseFloat(getShareBalanceValue(yearid, leave.getString("usedlv"))));
					}else if(leave.getString("yearid").equals(yearid)){
						lv_hour.add(getAdjustLeaveHour(leave.getString("docid"),
							Float.parseFloat(leave.getString("m_lv")),hmLeaveHis,time0id,null));
					}
					
					if (!docid.equals(leave.getString("docid"))) {
						docid = leave.getString("docid");
						used_count ++;
					}
					
				}
				DHMConvert dhm = new DHMConvert(lv_hour.getFloat(), getHour_Day(this));
				lv = dhm.parseDHM();
				return lv;
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return lv;
	}

	/**
	 * Usage cached by initialUsed, or "00:00:00" for an unloaded group.
	 */
	public String getLeaveUsed(String eventgrp) {
		try {
			if (!hmLvType.containsKey(eventgrp)) {
				return "00:00:00";
			}
			LeaveStatProp lsp = (LeaveStatProp) hmLvType.get(eventgrp);
			return lsp.getUsed();
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return "00:00:00";
	}

	/**
	 * Counts distinct documents of the type between st and en, or in the request's month, for this
	 * yearid. Switching group reloads it first, and a positive used_count from an earlier
	 * summation is returned as is.
	 */
	public int getAmountLeaveUsedByPeriod(String eventgrp, DbRecord absentprop, String st, String en) {
		int count = 0;
		try {
			if (!this.getEventGrp().equals(eventgrp)) {
				this.setEventGrp(eventgrp);
				this.initialEventGrp(this);
			}
			if(used_count > 0){
				return used_count;
			}
			CscCalendar cscLeaveStart = new CscCalendar(st);
			CscCalendar cscLeaveEnd = new CscCalendar(en);
			CscCalendar cscVacationStart = new CscCalendar(st);
			CscCalendar cscVacationEnd = new CscCalendar(en);
			if (this.isClearStatByMonth(eventgrp)) {
				CscCalendar curmonth_st = new CscCalendar(absentprop
						.getString("start_date"));
				CscCalendar curmonth_en = new CscCalendar(absentprop
						.getString("start_date"));
				curmonth_st.setDate(1);
				curmonth_en.setDate(curmonth_en.getEndDateOfMonth());
				cscLeaveStart = new CscCalendar(curmonth_st.getYYYYMMDD());
				cscLeaveEnd = new CscCalendar(curmonth_en.getYYYYMMDD());
			}
			DbInquiry leave = new InitialInquiry(upf)
					.getDbInquiry("TLEAVE_SUMMARY");
			leave.setColumn("*");
			leave.setFilter("lv_type = '"
					+ eventgrp
					+ "' and employeeid = '"
					+ empRec.getString("employeeid")
					+ "' and docid !='"
					+ absentprop.getString("absentid")
					+ "'"
					+ " and dateid between '" + cscLeaveStart.getYYYYMMDD() + "' and '" + cscLeaveEnd.getYYYYMMDD() + "'"
					+ " and yearid = "+this.yearid);
			leave.setOrderBy("dateid");
			leave.refresh();
			String docid = "";
			while(leave.next()) {
				if (!docid.equals(leave.getString("docid"))) {
					docid = leave.getString("docid");
					count += 1;
				}
			}
			return count;
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return count;
	}
	
	
	
	/**
	 * Counts documents of the type in this yearid, excluding the request's own. Like the by-period
	 * form it returns a positive cached used_count without querying.
	 */
	public int getAmountLeaveUsed(String eventgrp, DbRecord absentprop) {
		int count = 0;
		try {
			if (!this.getEventGrp().equals(eventgrp)) {
				this.setEventGrp(eventgrp);
				this.initialEventGrp(this);
			}
			if(used_count > 0){
				return used_count;
			}
			CscCalendar cscLeaveStart = new CscCalendar(StaticConfig
					.getConfigCompany(upf, "TA1001"));
			CscCalendar cscLeaveEnd = new CscCalendar(StaticConfig
					.getConfigCompany(upf, "TA1002"));
			CscCalendar cscVacationStart = new CscCalendar(StaticConfig
					.getConfigCompany(upf, "TA1003"));
			CscCalendar cscVacationEnd = new CscCalendar(StaticConfig
					.getConfigCompany(upf, "TA1004"));
			if (this.isClearStatByMonth(eventgrp)) {
				CscCalendar curmonth_st = new CscCalendar(absentprop
						.getString("start_date"));
				CscCalendar curmonth_en = new CscCalendar(absentprop
						.getString("start_date"));
				curmonth_st.setDate(1);
				curmonth_en.setDate(curmonth_en.getEndDateOfMonth());
				cscLeaveStart = new CscCalendar(curmonth_st.getYYYYMMDD());
				cscLeaveEnd = new CscCalendar(curmonth_en.getYYYYMMDD());
			}
			DbInquiry leave = new InitialInquiry(upf)
					.getDbInquiry("TLEAVE_SUMMARY");
			leave.setColumn("*");
			leave.setFilter("lv_type = '"
					+ eventgrp
					+ "' and employeeid = '"
					+ empRec.getString("employeeid")
					+ "' and docid !='"
					+ absentprop.getString("absentid")
					+ "'"
					+ " and yearid = "+this.yearid);
			leave.setOrderBy("dateid");
			leave.refresh();
			String docid = "";
			while(leave.next()) {
				if (!docid.equals(leave.getString("docid"))) {
					docid = leave.getString("docid");
					count += 1;
				}
			}
			return count;
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return count;
	}

	public int getAmountLeaveUsed() {
		return getAmountLeaveUsed(getEventGrp());
	}

	/**
	 * Document count cached by initialUsed, 0 for an unloaded group.
	 */
	public int getAmountLeaveUsed(String eventgrp) {
		try {
			if (!hmLvType.containsKey(eventgrp)) {
				return 0;
			}
			LeaveStatProp lsp = (LeaveStatProp) hmLvType.get(eventgrp);
			return lsp.getCount();
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return 0;
	}

	/**
	 * True when this request would exceed the monthly limit for its leave format: with a limit of
	 * 2 and 2 requests of that format already starting that month, 2 < 3 gives true. The check is
	 * off when the COUNTLIMIT flag is not set, and errors give true.
	 */
	public boolean isCountLeaveFormatOverLimit(DbRecord absent) {
		try {
			if (this.isByPassLeaveCon()) 
				return false;
			if (!isDefineRequireLeave(COUNTLIMIT))
				return false;
			
				
			if (this.getCountLeaveFormatLimit(absent
					.getInt("leave_format")) < this
					.getCountLeaveUsedPerMonth(absent
							.getString("type_absent"), absent
							.getString("start_date"), absent
							.getString("leave_format")) + 1)
				return true;
			return false;
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return true;
	}
	
	/**
	 * Returns the count stored for a format by getCountLeaveUsedPerMonth; an index outside 0-3
	 * logs and gives 0.
	 */
	public int getFormatLimit(int format) {
		try{
		return lvcount[format];
		}catch (Exception e) {
			MyLog.error(this, e);
		}
		return 0;
	}

	/**
	 * Monthly limit field month_limit0 to month_limit3 for formats 0 to 3. A missing field,
	 * another format or a failed branch lookup give 99.
	 */
	public int getCountLeaveFormatLimit(int mode) {
		try {
			if (isLeaveLimitByBranch()) {
				if (initEventGrpBranch()) {
					if (grpRecBranch.getField("month_limit0") == null)
						return 99;
					if (mode == 0)
						return grpRecBranch.getInt("month_limit0");
					else if (mode == 1)
						return grpRecBranch.getInt("month_limit1");
					else if (mode == 2)
						return grpRecBranch.getInt("month_limit2");
					else if (mode == 3)
						return grpRecBranch.getInt("month_limit3");
					else
						return 99;
				} else {
					MyLog.error(" !! Can not find eventgrp : "
							+ grpRec.getString("eventgrpid")
							+ " by branch : " + empRec.getString("branch"));
				}
			} else {
				if (grpRec.getFieldList().indexOf("month_limit0") > -1) {
					if (mode == 0)
						return grpRec.getInt("month_limit0");
					else if (mode == 1)
						return grpRec.getInt("month_limit1");
					else if (mode == 2)
						return grpRec.getInt("month_limit2");
					else if (mode == 3)
						return grpRec.getInt("month_limit3");
					else
						return 99;
				} else {
					return 99;
				}
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return 99;
	}

	public int getCountLeaveUsedPerMonth(String eventgrp, String date) {
		return getCountLeaveUsedPerMonth(eventgrp, date, "");
	}

	/**
	 * Counts requests of the type whose start date falls in the calendar month of date, optionally
	 * of one leave format, excluding exc_absentid. With a format given, the count is also kept in
	 * lvcount.
	 */
	public int getCountLeaveUsedPerMonth(String eventgrp, String date,
			String mode) {
		int count = 0;
		try {
			CscCalendar cscLeaveStart = new CscCalendar(date);
			CscCalendar cscLeaveEnd = new CscCalendar(date);
			cscLeaveStart.setDate(1);
			cscLeaveEnd.setDate(cscLeaveStart.getEndDateOfMonth());
			String lvformat = "";
			if (!mode.equals("")) {
				lvformat = " and leave_format = '" + mode + "'";
			}
			DbInquiry leave = new InitialInquiry(upf)
					.getDbInquiry("Tabsent_nstda");
			leave.setColumn("*");
			String filter = "type_absent = '" + eventgrp + "' and employeeid = '"
					+ empRec.getString("employeeid") + "' and start_date between '"
					+ cscLeaveStart.getYYYYMMDD() + "' and '"
					+ cscLeaveEnd.getYYYYMMDD() + "'" + lvformat + "";
			if (!exc_absentid.equals("")) {
				filter += " and absentid != '" + exc_absentid + "'";
			}
			leave.setFilter(filter);
			leave.refresh();
			count = leave.recCount();
			if (!mode.equals("")) {
				lvcount[Integer.parseInt(mode)] = count;
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}

		return count;
	}
	
	/**
	 * Hours per working day of the given instance's shift code in MTIME0, or 8 when no single row
	 * is found.
	 */
	public float getHour_Day(ManageEmpLeaveStat mg) {
		float value = 8.0f;
		try {

			DbRecord inq1 = new InitialRecord(upf)
					.getDbRecord("MTIME0");
			inq1.setColumn("time0id,companyid,edesc,tdesc,hour_d");
			inq1.set("time0id", mg.empRec.getString("time0"));

			inq1.set("companyid", upf.get("companyid"));
			if (inq1.search() == 1) {
				value = inq1.getFloat("hour_d");
			}

		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return value;
	}

	/**
	 * Past-request window in days from the branch record or grpRec; a failed branch lookup gives
	 * 0.
	 */
	public float getLvPastLimit() {
		try {
			if (isLeaveLimitByBranch()) {
				if (initEventGrpBranch()) {
					return this.grpRecBranch.getFloat("lvpastlimit");
				} else {
					MyLog.error(" !! Can not find eventgrp : "
							+ this.grpRec.getString("eventgrpid")
							+ " by branch : "
							+ empRec.getString("branch"));
				}
			} else {
				return this.grpRec.getFloat("lvpastlimit");
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return 0;
	}

	/**
	 * True when the requested start is more working days in the past than lvpastlimit allows; the
	 * check only runs when the PASTLIMIT flag is set.
	 */
	public boolean isPastLimit(CscCalendar date, String leave_amount) {
		int MODE = 0;
		boolean result = false;
		try {
			if (this.isByPassLeaveCon())
				return false;
			if (isDefineRequireLeave(PASTLIMIT)) {
				float days = this.findLeaveDays(date.getYYYYMMDD(), leave_amount,
						MODE);
				float lvpast = this.getLvPastLimit();
				if (days > lvpast) {
					result = true;
				}
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return result;
	}

	/**
	 * Future window lvfuturelimit from the branch record or grpRec; 0 when the branch record is
	 * missing.
	 */
	public float getBeyondLimit() {
		try {
			if (isLeaveLimitByBranch()) {
				if (initEventGrpBranch()) {
					return this.grpRecBranch.getInt("lvfuturelimit");
				} else {
					MyLog.error(" !! Can not find eventgrp : "
							+ this.grpRec.getString("eventgrpid")
							+ " by branch : "
							+ empRec.getString("branch"));
				}
			} else {
				return this.grpRec.getInt("lvfuturelimit");
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return 0;
	}

	/**
	 * True when the start date is more working days ahead than lvfuturelimit allows, with days
	 * counted by findLeaveDays in its future mode.
	 */
	public boolean isBeyondLimit(CscCalendar date, String leave_amount) {
		int MODE = 1;
		boolean result = false;
		try {
			if (this.isByPassLeaveCon())
				return false;
			if (isDefineRequireLeave(BEYONDLIMIT)) {
				float days = this.findLeaveDays(date.getYYYYMMDD(), leave_amount,
						MODE);
				float lvfut = this.getBeyondLimit();
				if (days > lvfut) {
					result = true;
				}
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return result;
	}

	/**
	 * Required notice in days (datebeforerequest), 0 when the branch record is missing.
	 */
	public float getLvAdvPeriod() {

		try {
			if (isLeaveLimitByBranch()) {
				if (initEventGrpBranch()) {
					return this.grpRecBranch.getInt("datebeforerequest");
				} else {
					MyLog.error(" !! Can not find eventgrp : "
							+ this.grpRec.getString("eventgrpid")
							+ " by branch : "
							+ empRec.getString("branch"));
				}
			} else {
				return this.grpRec.getInt("datebeforerequest");
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return 0;
	}

	/**
	 * True means the notice is too short: the rule is active, the notice is positive and the leave
	 * starts today or later but fewer days ahead than required. With 3 days' notice, leave 2 days
	 * ahead gives true. Errors also return true.
	 */
	public boolean isInAdvPeriod(CscCalendar date) {
		int MODE = 1;
		boolean result = true;
		try {
			if (isByPassLeaveCon())
				return false;
			if (isDefineRequireLeave(INADVANCE)) {
				float days = date.subForDay(new CscCalendar());
				float lvadv = this.getLvAdvPeriod();
				if (lvadv == 0) {
					result = false;
				} else if (lvadv > 0 && days < 0) {
					result = false;
				} else if (days >= lvadv) {
					result = false;
				}
			} else {
				result = false;
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return result;

	}

	/**
	 * Counts working days between today and date from the employee's generated and adjusted
	 * working shift. Mode 0 handles past dates and mode 1 future ones; a date on the other side
	 * gives 0. For a past date the first leave_amount days (0 counts as 1) are dropped so the
	 * leave itself is not counted: 6 working days with 2 days of leave give 4, and more leave days
	 * than listed days give 0.
	 */
	public float findLeaveDays(String date, String leave_amount, int mode) {
		int days = 0;
		int _BEFORE = 0;
		int _AFTER = 1;
		int _ERROR = 99;
		 
		boolean isBefore = false;
		
		Vector vDays = new Vector();

		CscCalendar stGenWorkingSF = null;
		CscCalendar enGenWorkingSF = null;
		WorkingShift wkShf = null;
		Iterator IT;

		try {
			String time0 = empRec.getDailyTime0id(new CscCalendar(date));
			Mtime0 timeRec = (Mtime0) new InitialRecord(upf)
					.getDbRecord("MTIME0");
			timeRec.set("time0id", time0);
			timeRec.setColumn("*");
			timeRec.search();
			timeRec.setEmpRec(empRec);
			
			CscCalendar stDate = new CscCalendar(date);
			CscCalendar curDate = new CscCalendar();
			curDate.setCSCTime(0.0); // for not depend on time
			curDate.setSecond(0);  
			
			int idxType;
			
			// Today or later is treated as future, anything earlier as past.
			if(stDate.afterEqualsDate(curDate)){
				stGenWorkingSF = curDate;
				enGenWorkingSF = stDate;
				idxType = _AFTER;
				isBefore = false;
			}else{
				stGenWorkingSF = stDate;
				enGenWorkingSF = curDate;
				idxType = _BEFORE;
				isBefore = true;
			}
			
			
			if (idxType == mode) {
				wkShf = timeRec.genWorkingShift(new CscCalendar(stGenWorkingSF.getTimestamp()),
						new CscCalendar(enGenWorkingSF.getTimestamp()), "true");
				wkShf.setUProfile(upf);
				wkShf.setEmployeeid(empRec.getString("employeeid"));
				wkShf.setEmprec(empRec);
				wkShf.setEmpTimeCode(time0);
				
				// **Adjust
				wkShf.adjust();
				
				// **Adjust ChangeHoliday
				ManageAdjustChangeHoliday mac = new ManageAdjustChangeHoliday(upf);
				// Holiday changes are applied after the plain adjustment so moved holidays count
				// correctly.
				wkShf.adjustChangeHoliday(mac.getAdjustChangeHolidayData(wkShf,this.empRec),upf);
				
				// For these day types stop days are removed and only working days are counted.
				if (getEventDayType().equalsIgnoreCase("false") || (getEventDayType().equals("F") || getEventDayType().equals("2"))) {
					wkShf.removeStopShift();
				}
				
				IT = wkShf.keySet().iterator();
				while (IT.hasNext()) {
					String dayKey = (String) IT.next();
					DayShift dShift = (DayShift) wkShf.get(dayKey);
					if (dShift.isEmpty() && dShift.size() != 1)
						continue;
					vDays.add(dayKey);
				}
				// A fractional amount removes the next whole count: 1.5 runs the loop twice.
				if (idxType == _BEFORE) {
					float daysCount = (Float.parseFloat(leave_amount) == 0 ? 1
							: Float.parseFloat(leave_amount));
					if (daysCount <= vDays.size()) {
						for (int i = 0; i < daysCount; i++) {
							if (vDays.size() > 0)
								vDays.remove(0);
						}
						days = vDays.size();
					} else {
						days = 0;
					}
				} else {
					days = vDays.size();
				}
			} else {
				days = 0;
			}

		} catch (Exception e) {
			MyLog.error("!! Error : Can't find leave days from tabsent_nstda !!",e);
		}
		return days;
	}

	/**
	 * True means a mismatch: the group is limited to sex "1" or "2" and the employee's sex
	 * differs. An unrestricted group gives false.
	 */
	public boolean isSexValid() {
		boolean result = false;

		try {
			if (isLeaveLimitByBranch()) {
				if (initEventGrpBranch()) {
					if (grpRecBranch.getString("sex_type").equals("1")
							&& !empRec.getString("sex").equals("1")) {
						result = true;
					} else if (grpRecBranch.getString("sex_type").equals("2")
							&& !empRec.getString("sex").equals("2")) {
						result = true;
					}
				} else {
					MyLog.error(" !! Can not find eventgrp : "
							+ this.grpRec.getString("eventgrpid")
							+ " by branch : "
							+ empRec.getString("branch"));
				}
			} else {
				if (this.grpRec.getString("sex_type").equals("1")
						&& !empRec.getString("sex").equals("1")) {
					result = true;
				} else if (this.grpRec.getString("sex_type").equals("2")
						&& !empRec.getString("sex").equals("2")) {
					result = true;
				}
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return result;
	}

	/**
	 * True when the leave starts fewer days from now than datebeforerequest. In the branch path
	 * there is no positive check, so a zero setting still flags leave dated before today.
	 */
	public boolean isRequireBeforeRequest(String date, String time) {
		boolean result = false;
		try {
			CscCalendar csNow = new CscCalendar();
			CscCalendar csStartLeave = new CscCalendar(date);
			if (isLeaveLimitByBranch()) {
				if (initEventGrpBranch()) {
					if ((csStartLeave.subForDay(csNow) < grpRecBranch
							.getFloat("datebeforerequest"))) {
						result = true;
					}
				} else {
					MyLog.error(" !! Can not find eventgrp : "
							+ this.grpRec.getString("eventgrpid")
							+ " by branch : "
							+ empRec.getString("branch"));
				}
			} else {
				if (grpRec.getFloat("datebeforerequest") > 0.0d
						&& (csStartLeave.subForDay(csNow) < grpRec
								.getFloat("datebeforerequest"))) {
					result = true;
				}
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return result;
	}

	/**
	 * Currently only the service-year rule decides.
	 */
	public boolean isAllowForRequest() {
		try {
			if (!isValidWorkAge())
				return false;
			return true;
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return false;
	}

	/**
	 * True when the group caps the number of requests and the cached document count already
	 * reaches that cap.
	 */
	public boolean isOverLimitRequest(String eventgrp) {
		boolean result = false;
		try {
			if (isLeaveLimitByBranch()) {
				if (initEventGrpBranch()) {
					if (grpRecBranch.getInt("limit_times") > 0
							&& grpRecBranch.getInt("limit_times") <= this
									.getAmountLeaveUsed(eventgrp)) {
						result = true;
					}
				} else {
					MyLog.error(" !! Can not find eventgrp : "
							+ eventgrp
							+ " by branch : "
							+ empRec.getString("branch"));
				}
			} else {
				if (grpRec.getInt("limit_times") > 0
						&& grpRec.getInt("limit_times") <= this
								.getAmountLeaveUsed(eventgrp)) {
					result = true;
				}
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return result;
	}

	/**
	 * Description of the prerequisite event in Thai when the profile language is "tha", otherwise
	 * in English; empty when none is set or found.
	 */
	public String getPrvEventDesc() {
		String desc = "";
		String event = "";
		try {
			if (isLeaveLimitByBranch()) {
				if (initEventGrpBranch()) {
					event = this.grpRecBranch.getString("privilege_event");
				} else {
					MyLog.error(" !! Can not find eventgrp : "
							+ this.getEventGrp() + " by branch : "
							+ empRec.getString("branch"));
				}
			} else {
				event = this.grpRec.getString("privilege_event");
			}
			if (!event.equals("")) {
				DbRecord db = new InitialRecord(upf)
						.getDbRecord("Meventgrp");
				db.setColumn("eventgrpid,tdesc,edesc");
				db.set("eventgrpid", event);
				db.set("companyid", upf.getComCode());
				if (db.search() == 1) {
					if (upf.get("lang").equals("tha")) {
						desc = db.getString("tdesc");
					} else {
						desc = db.getString("edesc");
					}
				}
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return desc;
	}

	/**
	 * Prerequisite event id, or empty when none is set or the branch record is missing.
	 */
	public String getPrvEvent() {
		try {
			if (isLeaveLimitByBranch()) {
				if (initEventGrpBranch()) {
					return this.grpRecBranch.getString("privilege_event");
				} else {
					MyLog.error(" !! Can not find eventgrp : "
							+ this.getEventGrp() + " by branch : "
							+ empRec.getString("branch"));
				}
			} else {
				return this.grpRec.getString("privilege_event");
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return "";
	}

	/**
	 * Daytype of the current group, or empty when the branch record is missing.
	 */
	public String getEventDayType() {
		try {
			if (isLeaveLimitByBranch()) {
				if (initEventGrpBranch()) {
					return this.grpRecBranch.getString("daytype");
				} else {
					MyLog.error(" !! Can not find eventgrp : "
							+ this.getEventGrp() + " by branch : "
							+ empRec.getString("branch"));
				}
			} else {
				return this.grpRec.getString("daytype");
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return "";
	}

	/**
	 * True lets the request through: the check is off, no prerequisite event is set, or the
	 * prerequisite event has no remaining balance. A separate instance is loaded for that event,
	 * so any balance left on it gives false.
	 */
	public boolean isRequireEvent() {
		boolean result = false;
		try {
			if (isByPassLeaveCon())
				return true;
			if (!isDefineRequireLeave(EVENTREQUIRE))
				return true;
			String prv_event = this.getPrvEvent();
			if (prv_event == null || prv_event.equals("")) {
				return true;
			}
			ManageEmpLeaveStat mels = new ManageEmpLeaveStat(
					this.upf, this.empRec.getString("employeeid"),prv_event);
			String remain = mels.getRemainLeave(prv_event);
			if(!remain.equals("00:00:00")) return false;
			result = true;

		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return result;
	}
	
	/*****************************************************************
	 * SetLimitByBranch
	 ****************************************************************/
	public boolean isLeaveLimitByBranch() {
		// Read on every call; only "Y" switches on the branch records.
		boolean result = false;
		try {
			String stat = StaticConfig.getConfigCompany(upf, "TALVSET");
			if (stat != null && stat.equals("Y")) {
				result = true;
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return result;
	}

	/**
	 * Name of the employee field that holds the branch used for lookups.
	 */
	private String getLeaveBranchField() {

		String fld = "";
		try {
			fld = StaticConfig.getConfigCompany(upf, "TALVFD");
		} catch (Exception e) {
			MyLog.error(this, e);
		}

		return fld;
	}

	/**
	 * The cached branch record is reused while grpRec's id matches its event group and grpRec's
	 * branch matches the employee's branch value. Otherwise Meventgrp1 is searched by current
	 * group, company and the employee field named by TALVFD.
	 */
	public boolean initEventGrpBranch() {
		try {
			if (this.grpRecBranch != null
					&& this.grpRec != null
					&& (this.grpRec.getString("eventgrpid")
							.equals(this.grpRecBranch
									.getString("eventgrp")) && this.grpRec
							.getString("branch")
							.equals(this.getFieldBranchValue()))) {
				return true;
			}
			grpRecBranch = new InitialRecord(upf)
					.getDbRecord("Meventgrp1");
			grpRecBranch.setColumn("*");
			grpRecBranch.set("eventgrpid", this.getEventGrp());
			grpRecBranch.set("companyid", upf.get("companyid"));
			grpRecBranch.set("branchid", empRec
					.getString(this.getLeaveBranchField()));
			if (grpRecBranch.search() == 1)
				return true;
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return false;
	}

	/**
	 * Funeral leave is counted from family deaths; other groups use their own branch limits, or
	 * the shared group's limits at the same branch when one is named. A missing record gives 0.
	 */
	public int getLimitByBranch() {
		int rtn = 0;
		try {
			if (initEventGrpBranch()) {
				if (grpRecBranch.getString("sharelimit_event").equals("")) {
					if(getFixFeneralLeave().equals(this.getEventGrp())){
						rtn = this.getFuneralLeaveByMfamily();
					}else{
						rtn = grpRecBranch.getInt("limits");
					}
				} else {
					if(getFixFeneralLeave().equals(this.getEventGrp())){
						rtn = this.getFuneralLeaveByMfamily();
					}else{
					DbRecord db = new InitialRecord(
							upf).getDbRecord("Meventgrp1");
					db.setColumn("*");
					db.set("eventgrpid", grpRecBranch
							.getString("sharelimit_event"));
					db.set("companyid", upf.get("companyid"));
					db.set("branchid", grpRecBranch.getString("branchid"));
					if (db.search() == 1) {
						rtn = db.getInt("limits");
					}
				}
				}
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return rtn;
	}
	
	/**
	 * Configured funeral-leave group id, empty when unset or on error.
	 */
	private String getFixFeneralLeave(){
		try{
			String code =StaticConfig.getConfigCompany(upf, "TAFNLCODE");
			if(code == null || code.equals("")){
				return "";
			}else{
				return code;
			}
		}catch (Exception e) {
			MyLog.error(this, e);
		}
		return "";
	}
	
	
	/**
	 * Five per counted family death: two counted deaths give 10.
	 */
	private int getFuneralLeaveByMfamily() {
		int limit = 0;
		try{
			float hourd = getHour_Day(this );
			limit = this.getCountPassAwayFamilay()*5;

		}catch (Exception e) {
			MyLog.error(this, e);
		}
		return limit;
	}
	
	/**
	 * Counts deaths of active family members in the listed relations, newest first. Each new date
	 * first moves the reference back 120 days; a date on or after that point is counted and
	 * becomes the new reference. Otherwise the reference stays moved back and the next row moves
	 * it back again. Deaths on days 300, 250 and 50 count 2: 250 is within 180, 50 is before 130.
	 * Equal dates are skipped.
	 */
	private int getCountPassAwayFamilay() {
		final int MAXPASTDATE = 120;
		
		int count = 0;
		try{
			DbInquiry inq = new InitialInquiry(upf).getDbInquiry("MEMPL_FAMILY");
			inq.setColumn("employeeid,companyid,relationid,line_no,pass_away_date");
			inq.setFilter("status = '0' and (pass_away_date is not null and pass_away_date != '') and employeeid = '"+this.getEmployeeid()+"' and relationid in ('01','02','03','04','09','10','11','12','13','14','15') ");
			inq.setOrderBy("pass_away_date desc");
			inq.refresh();
			CscCalendar cslast =null;
			while(inq.next()){
				if(cslast == null){
					cslast = new CscCalendar(inq.getString("pass_away_date"));
					count++;
				}else{
					
					String psdate = inq.getString("pass_away_date");
					if(psdate != null && !psdate.equals("") ){
						CscCalendar cur = new CscCalendar(psdate);
						if(!cur.equalsDate(cslast)){
							cslast.decDate(MAXPASTDATE);
							if(cur.afterEqualsDate(cslast)){
								cslast = new CscCalendar(psdate);
								count++;
							}
						}
					}
				}
			}
		}catch (Exception e) {
			MyLog.error(this, e);
		}
		return count;
	}
	
	/**
	 * Walks the same list as getCountPassAwayFamilay and returns the last reference date, or today
	 * when no death is listed.
	 */
	private CscCalendar getLastPassAwayMfamily(){
		CscCalendar cslast = null;
		final int MAXPASTDATE = 120;
		
		int count = 0;
		try{
			DbInquiry inq = new InitialInquiry(upf).getDbInquiry("MEMPL_FAMILY");
			inq.setColumn("employeeid,companyid,relationid,line_no,pass_away_date");
			inq.setFilter("status = '0' and (pass_away_date is not null and pass_away_date != '') and employeeid = '"+this.getEmployeeid()+"' and relationid in ('01','02','03','04','09','10','11','12','13','14','15') ");
			inq.setOrderBy("pass_away_date desc");
			inq.refresh();
			while(inq.next()){
				if(cslast == null){
					cslast = new CscCalendar(inq.getString("pass_away_date"));
					count++;
				}else{
					
					String psdate = inq.getString("pass_away_date");
					if(psdate != null && !psdate.equals("")){
						CscCalendar cur = new CscCalendar(psdate);
						if(!cur.equalsDate(cslast)){
							cslast.decDate(MAXPASTDATE);
							if(cur.afterEqualsDate(cslast)){
								cslast = new CscCalendar(inq.getString("pass_away_date"));
								count++;
							}
						}
					}
				}
			}
			if(count == 0 ){
				cslast = new CscCalendar();
			}
		}catch (Exception e) {
			MyLog.error(this, e);
		}
		return cslast;
	}
	

	/**
	 * Formats branch limit_hours as two digits, a dot then two digits, and swaps the dot for a
	 * colon: 7.5 gives "07:50". An unparsable value leaves "00:00".
	 */
	public String getLimitHoursByBranch() {
		String rtn = "00:00";
		DecimalFormat df = new DecimalFormat("00.00");
		try {
			if (this.initEventGrpBranch()) {
				rtn = df.format(Double.parseDouble(grpRecBranch
						.getString("limit_hours"))).replace(".", ":");
			}
		} catch (Exception e) {
			MyLog
					.error("Time output is not in format ##:##, system will change value to 00:00 automatically !! ");
		}
		return rtn;
	}

	/**
	 * Request-count cap from the branch record, 0 when it is missing.
	 */
	public int getLimitAmountByBranch() {
		int rtn = 0;
		try {
			if (this.initEventGrpBranch()) {
				rtn = grpRecBranch.getInt("limit_times");
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return rtn;
	}

	
	/**
	 * Employee field named by TALVFD, or the employee's branch when that config is blank.
	 */
	private String getFieldBranchValue() {
		String fld = "";
		try {
			fld = StaticConfig.getConfigCompany(upf, "TALVFD");
			if (fld != null && !fld.equals("")) {
				fld = empRec.getString(fld);
			} else {
				fld = empRec.getString("branch");
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return fld;
	}

	/**
	 * Rounding code for the group; a missing branch record or error gives empty, which disables
	 * rounding.
	 */
	public String getRoundingCode() {
		try {
			if (isLeaveLimitByBranch()) {
				if (initEventGrpBranch()) {
					return this.grpRecBranch.getString("leaverounding");
				} else {
					MyLog.error(" !! Can not find eventgrp : "
							+ this.getEventGrp() + " by branch : "
							+ empRec.getString("branch"));
				}
			} else {
				return this.grpRec.getString("leaverounding");
			}
		} catch (Exception e) {
			MyLog.error("Rounding not found for eventgrp "
					+ this.getEventGrp());
			MyLog.error(this, e);
		}
		return "";
	}

	/**
	 * Rounds through RoundingTime when the group has a rounding code, otherwise returns the value
	 * as a float.
	 */
	public float getRoudingValue(double value) {
		float result = (float) value;
		try {
			String code = this.getRoundingCode();
			if (!code.equals("")) {
				RoundingTime rt = new RoundingTime(code, value);
				rt.setUProfile(upf);
				result = (float) rt.getRounding();
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return result;
	}
	
	/**
	 * Sums annual leave taken from the normal period start to the vacation0 expiry, plus rows
	 * carrying usedlv. The result is capped at the employee's vacation0: 5.5 hours used against 2
	 * days of 8 hours (330 against 960 minutes) returns the 5.5 hours, anything at or above
	 * returns vacation0. used_count becomes the row count, not a document count.
	 */
	public String getAnnualLeaveOnV0Period(String eventgrp) {
		String lv = "00:00:00";
		try {
			CscTime lv_hour = new CscTime();
			HashMap<String, HashMap<String, String>> hmLeaveHis = this.getLeaveHis(eventgrp);
			DbInquiry leave = new InitialInquiry(upf)
					.getDbInquiry("TLEAVE_SUMMARY");
			leave.setColumn("*");
			leave
					.setFilter("employeeid = '"
							+ empRec.getString("employeeid")
							+ "' and dateid between '"
							+ this.normalLeaveStart.getYYYYMMDD()
							+ "' and '"
							+ getVacationLast().getYYYYMMDD()
							+ "'"
							+ " and lv_type = '"+eventgrp+"' "
							+" or (employeeid = '"
							+ empRec.getString("employeeid") + "' and lv_type = '"+eventgrp+"' and usedlv != '')");
			leave.setOrderBy("dateid");
			leave.refresh();
			used_count = leave.recCount();
			String time0id = "";
			while(leave.next()) {
				time0id = this.getTime0FromLeave(leave.getString("dateid"));
				if(!leave.getString("usedlv").equals("") && isShareBalance(yearid, leave.getString("usedlv"))){
					lv_hour.add(Float.parseFloat(getShareBalanceValue(yearid, leave.getString("usedlv"))));
				}else if(leave.getString("yearid").equals(yearid)){
					lv_hour.add(getAdjustLeaveHour(eventgrp, Float.parseFloat(leave
						.getString("m_lv")),hmLeaveHis,time0id,null));
				}
			}
			DHMConvert dhm = new DHMConvert();
			
			float hour_d = getHour_Day(this);
			int minV0 = dhm.DHMToMin(this.empRec.getString("vacation0"),Float.toString(hour_d));
			
			int usedOnV0 = (lv_hour.getHour()*60)+lv_hour.getMinute();
			if(usedOnV0 < minV0){
				dhm = new DHMConvert(lv_hour.getFloat(), hour_d);
				lv = dhm.parseDHM();
			}else{
				lv = this.empRec.getString("vacation0");
			}
			
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return lv;
	}
	
	/**
	 * Loads the four configured budget dates and, when a request period is set, moves them into
	 * its start year; otherwise the request period is seeded from the normal period. A period
	 * whose end falls before its start begins a year earlier, and a request after the end moves
	 * both dates a year later. With 01-04 to 31-03 placed in year N and a request in May of N, the
	 * period becomes 01-04 of N to 31-03 of N+1.
	 */
	private void initialDateConfig(ManageEmpLeaveStat mel) {
		try {
			this.normalLeaveStart = new CscCalendar(StaticConfig
					.getConfigCompany(upf, "TA1001"));
			this.normalLeaveEnd = new CscCalendar(StaticConfig
					.getConfigCompany(upf, "TA1002"));
			this.vacationStart = new CscCalendar(StaticConfig
					.getConfigCompany(upf, "TA1003"));
			this.vacationEnd = new CscCalendar(StaticConfig
					.getConfigCompany(upf, "TA1004"));

			
			if(this.reqdate_st != null){

				this.normalLeaveStart.setYear(this.reqdate_st.getYear());
				this.normalLeaveEnd.setYear(this.reqdate_st.getYear());
				this.vacationStart.setYear(this.reqdate_st.getYear());
				this.vacationEnd.setYear(this.reqdate_st.getYear());

			}else{
				this.reqdate_st = new CscCalendar(this.normalLeaveStart.getYYYYMMDD());
				this.reqdate_en = new CscCalendar(this.normalLeaveEnd.getYYYYMMDD());
			}
			
			if (this.normalLeaveEnd.beforeDate(this.normalLeaveStart)) {
				this.normalLeaveStart.decYear(1);
			}
			if (reqdate_st.afterDate(this.normalLeaveEnd)) {
				this.normalLeaveStart.incYear(1);
				this.normalLeaveEnd.incYear(1);
			}

			if (this.vacationEnd.beforeDate(this.vacationStart)) {
				this.vacationStart.decYear(1);
			}
			if (reqdate_st.afterDate(this.vacationEnd)) {
				this.vacationStart.incYear(1);
				this.vacationEnd.incYear(1);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * True when today falls inside the normal leave period, ends included.
	 */
	private boolean isCurDateInCurYear() {
		try {
			CscCalendar today = new CscCalendar();
			if (today.afterEqualsDate(this.normalLeaveStart)
					&& today.beforeEqualsDate(this.normalLeaveEnd)) {
				return true;
			} else {
				return false;
			}

		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return false;
	}

	/**
	 * Raises the hours to the group's min_limit_hours when they are smaller.
	 */
	public float chkMinHourReq(float hour) {
		try {
			if(this.grpRec.getFloat("min_limit_hours")>hour){
				hour = this.grpRec.getFloat("min_limit_hours");
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return hour;
	}

	/**
	 * Sets the request period and recomputes the budget dates; limits and usage are not
	 * recomputed.
	 */
	public void setRequestDate(String st, String en) {
		try {
			this.reqdate_st = new CscCalendar(st);
			this.reqdate_en = new CscCalendar(en);
			initialDateConfig(this);
		} catch (Exception e) {
			MyLog.error(this, e);
		}
	}
	
	/**
	 * Single-day request period; the budget dates are recomputed from it.
	 */
	public void setRequestDate(String date) {
		try {
			this.reqdate_st = new CscCalendar(date);
			this.reqdate_en = new CscCalendar(date);
			initialDateConfig(this);
		} catch (Exception e) {
			MyLog.error(this, e);
		}
	}
	
	/**
	 * Clears the request period so initialDateConfig seeds it again from the configured normal
	 * period.
	 */
	public void setRequestDate() {
			this.reqdate_st =null;
			this.reqdate_en  = null;
			initialDateConfig(this);
	}
	
	
	/**
	 * Recomputes usage of every loaded group for this yearid; st and en are stored as the request
	 * period, while the query filters only on yearid. Each group's usage is cleared once at its
	 * first row, and documents are counted once per group. If no row is processed and the
	 * request's type is loaded, its usage is set to 0.
	 */
	public void initialUsedByPeriod(String st, String en) {
		CscTime lv_hour = new CscTime();
		try {
			this.reqdate_st = new CscCalendar(st);
			this.reqdate_en = new CscCalendar(en);
			HashMap<String, HashMap<String, String>> hmLeaveHis = this.getLeaveHis("");
			DbInquiry leave = new InitialInquiry(upf)
					.getDbInquiry("TLEAVE_SUMMARY");
			leave.setColumn("*");
			String filter = "employeeid = '"
				+ empRec.getString("employeeid")
				+ "' and yearid = "+this.yearid+" and m_lv > 0 and lv_type != ' '";
			if (absentProp != null
					&& !absentProp.getString("absentid").equals("")) {
				filter += " and docid != '" + absentProp.getString("absentid")
						+ "' ";
			}
			leave.setFilter(filter);
			leave.setOrderBy("dateid");
			leave.refresh();
			HashMap hmdocid = new HashMap();
			String time0id = "";
			boolean isFirstTime = true;
			HashMap hmcleared = new HashMap();
			while (leave.next()) {
				if (hmLvType.containsKey(leave.getString("lv_type"))) {
					time0id = this.getTime0FromLeave(leave.getString("dateid"));
					LeaveStatProp lsp = (LeaveStatProp) hmLvType.get(leave
							.getString("lv_type"));
					if(!hmcleared.containsKey(leave.getString("lv_type"))) {
						lsp.clearUsed();
						hmcleared.put(leave.getString("lv_type"), "");
					}
					isFirstTime = false;
					
					DbRecord curMtime0 = this.getCurrentMtime0();
					double ac_hourd = curMtime0.getDouble("hour_d");
					// A full-day document whose row hours differ from the shift's hour_d converts
					// with its own hours, so one full day still counts as one day on a shorter or
					// longer shift.
					if(this.isLeaveFullDay(hmLeaveHis, leave.getString("docid"))){
						if(curMtime0.getFloat("hour_d") != Float.parseFloat(leave.getString("m_lv"))){
									ac_hourd =  Double.parseDouble(leave.getString("m_lv"));
						}
					}
					lsp.addUsed(getAdjustLeaveHour(leave.getString("docid"),
							Float.parseFloat(leave.getString("m_lv")),hmLeaveHis,time0id,leave.getString("hour_s")), ac_hourd);
					
					if(!hmdocid.containsKey(leave.getString("docid"))){
						lsp.addUsedCount();
						hmdocid.put(leave.getString("docid"), "");
					}
				}
			}
			// With no rows processed, the cleared-once step above never ran, so the request's type
			// is reset here instead.
			if(isFirstTime &&  absentProp != null && hmLvType.containsKey(absentProp.getString("type_absent"))){
				LeaveStatProp lsp = (LeaveStatProp) hmLvType.get(absentProp
						.getString("type_absent"));
				lsp.setUsed(0);
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
	}
	
	/**
	 * Sums usage per loaded group from the employee's start date, with the request's own document
	 * excluded. With a request set, only its type and yearid are read, plus its rows carrying
	 * usedlv. Without a request all years are read, but only rows of this yearid or with a
	 * matching usedlv entry add hours, while every document still adds to the count.
	 */
	private void initialUsed() {
		try {
			
			HashMap<String, HashMap<String, String>> hmLeaveHis = this.getLeaveHis("");
			DbInquiry leave = new InitialInquiry(upf)
					.getDbInquiry("TLEAVE_SUMMARY");
			leave.setColumn("employeeid,companyid,dateid,lv_type,docid,hour_s,m_lv,usedlv,yearid");
			String filter = "employeeid = '"
				+ empRec.getString("employeeid")
				+ "' and m_lv > 0 and lv_type != ' ' ";
			
			filter +=" and dateid >= '"+this.empRec.getString("startdate")+"' ";
			if (absentProp != null&& !absentProp.getString("absentid").equals("")) {
				filter += " and docid != '" + absentProp.getString("absentid")
						+ "' ";
			}
			if (absentProp != null&& !absentProp.getString("type_absent").equals("")) {
				filter += " and lv_type = '" + absentProp.getString("type_absent")
						+ "' ";
			}
			
			if (absentProp != null) {
				filter += " and yearid = "+this.yearid;
			}
			if (absentProp != null) {
				// The usedlv branch ignores date and year; the document exclusion is added again
				// after wrapping so it applies to both branches.
				filter ="(("+filter+") or (employeeid = '"+ empRec.getString("employeeid") +"' and lv_type = '"+absentProp.getString("type_absent")+"' and usedlv != ''))";
				if (!absentProp.getString("absentid").equals("")) {
					filter += " and docid != '" + absentProp.getString("absentid")
							+ "' ";
				}
			}
			
			leave.setFilter(filter);
			leave.setOrderBy("dateid");
			leave.refresh();
			HashMap hmdocid = new HashMap();
			String time0id = "";
			while (leave.next()) {
				if (hmLvType.containsKey(leave.getString("lv_type"))) {
					time0id = this.getTime0FromLeave(leave.getString("dateid"));
					LeaveStatProp lsp = (LeaveStatProp) hmLvType.get(leave
							.getString("lv_type"));
					DbRecord curMtime0 = this.getCurrentMtime0();
					double ac_hourd = curMtime0.getDouble("hour_d");
					if(this.isLeaveFullDay(hmLeaveHis, leave.getString("docid"))){
						if(curMtime0.getFloat("hour_d") != Float.parseFloat(leave.getString("m_lv"))){
									ac_hourd =  Double.parseDouble(leave.getString("m_lv"));
						}
					}
					
					// A usedlv entry for this year takes precedence over the row's own hours, as
					// in the other summations.
					if(!leave.getString("usedlv").equals("") && isShareBalance(yearid, leave.getString("usedlv"))){
						lsp.addUsed(Float.parseFloat(getShareBalanceValue(yearid, leave.getString("usedlv"))),ac_hourd);
					}else if(leave.getString("yearid").equals(yearid)){
						lsp.addUsed(getAdjustLeaveHour(leave.getString("docid"),
							Float.parseFloat(leave.getString("m_lv")),hmLeaveHis,time0id,leave.getString("hour_s")),ac_hourd);
					}
					
					
					if(!hmdocid.containsKey(leave.getString("docid"))){
						lsp.addUsedCount();
						hmdocid.put(leave.getString("docid"), "");
					}
				}else{
					MyLog.debug("!! not found lv "+leave.getString("lv_type")+" in hashMap");
				}
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
	}
	
	/**
	 * usedlv is a comma list of year:days:hours. For this year a positive day count returns days
	 * times hours per day, otherwise positive hours are returned; "2024:2:0" style entries with 2
	 * days at 8 hours give "16.0". Anything else, including a fractional day count that fails
	 * integer parsing, gives "0".
	 */
	private String getShareBalanceValue(String yearid, String usedlv) {
		try{
			String yr = String.valueOf(yearid);
			String[] tt = usedlv.split(",");
			for(String ttt : tt){
				String[] data = ttt.split(":");
				if(data.length == 3){
					if(yr.equals(data[0])){
						if(!data[1].equals("") && Float.parseFloat(data[1])>0){
							return String.valueOf(this.getHour_Day(this) * Integer.parseInt(data[1]));
						}else if(!data[2].equals("") && Float.parseFloat(data[2])>0){
							return data[2];
						}
					}
				}
			}
		}catch (Exception e) {
			MyLog.error(this, e);
		}
		return "0";
	}

	/**
	 * True when usedlv has a three-part entry for the year with positive days or hours.
	 */
	private boolean isShareBalance(String yearid, String usedlv) {
		try{
			String yr = String.valueOf(yearid);
			String[] tt = usedlv.split(",");
			for(String ttt : tt){
				String[] data = ttt.split(":");
				if(data.length == 3){
					if(yr.equals(data[0])){
						if((!data[1].equals("") && Float.parseFloat(data[1])>0) || (!data[2].equals("") && Float.parseFloat(data[2])>0)){
							return true;
						}
					}
				}
			}
			return false;
		}catch (Exception e) {
			MyLog.error(this, e);
		}
		return false;
	}
	
	/**
	 * Full day means leave_format "0" on the document's history entry; a document missing from the
	 * history gives false.
	 */
	private boolean isLeaveFullDay(HashMap hm,String docid){
		try{
			if(!hm.containsKey(docid)){
				MyLog.debug("!! doc his not contain key "+docid);
				return false;
			}
			
			HashMap hmDoc = (HashMap) hm.get(docid);
			String lvtype = (String)hmDoc.get("leave_format");
			
			if(!(lvtype.equals("0"))) return false;
			return true;
		}catch (Exception e) {
			MyLog.error(this, e);
		}
		return false;
	}

	private CscCalendar getPeriodStart() {
		try {
			if (this.reqdate_st != null) {
				return this.reqdate_st;
			} else
				return this.normalLeaveStart;
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return null;
	}

	private CscCalendar getPeriodEnd() {
		try {
			if (this.reqdate_en != null) {
				return this.reqdate_en;
			} else
				return this.normalLeaveEnd;
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return null;
	}
	
	/**
	 * Passes when the leave starts on or after the employee's approve date, or always in show
	 * mode; the approve date is read from Memployee when no employee record is loaded.
	 */
	private boolean checkapprove_date(){
		boolean res =false;
		String approve_date = "";  
		int day = 0;
		String leavedate ="";
		try{
			if(showmode){
				return true;
			}
		if(empRec != null){
			approve_date = this.empRec.getString("approve_date");
		}else{
			DbRecord db = new InitialRecord(upf).getDbRecord("Memployee");
			db.setColumn("employeeid,companyid,approve_date");
			db.set("employeeid", this.employeeid);
			if(db.search()==1){
				approve_date = db.getString("approve_date");
			}
		}
		if(absentProp != null){
			leavedate = absentProp.getString("start_date");
		}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		CscCalendar leave_date = new CscCalendar(leavedate);
		CscCalendar appr_date = new CscCalendar(approve_date);
		day = leave_date.subForDay(appr_date);
		if(day >= 0) res = true;
		return res;
		
	}

	/**
	 * Reuses empRec for the same employee, otherwise reloads Memployee into the shared empRec.
	 */
	private DbRecord getEmpDb(String empid) {
		try {
			if (empRec == null
					|| !empRec.getString("employeeid").equals(empid)) {
				empRec = (Memployee_ta) new InitialRecord(upf)
						.getDbRecord("Memployee");
				empRec.setParam("rsc_skip", "true");
				empRec.setColumn("*");
				empRec.set("employeeid", empid);
				empRec.set("companyid", upf.get("companyid"));
				empRec.search();
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return empRec;
	}

	/**
	 * Job-code record for the employee's job; not finding it is only logged.
	 */
	private DbRecord getJobDb(String job) {
		DbRecord db = null;
		try {
			db = new InitialRecord(upf).getDbRecord("Mjobcode");
			db.setParam("rsc_skip", "true");
			db.setColumn("*");
			db.set("jobcodeid", job);
			db.set("companyid", upf.get("companyid"));
			if (db.search() == 1)
				MyLog
						.debug("!! calculate vacation search emp job found !!");
			else
				MyLog
						.debug("!! calculate vacation search emp job not found !!");
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return db;
	}

	/**
	 * 31 December of the current year, or of the end-of-work year when that is earlier.
	 */
	private CscCalendar getEndOfYearDate(DbRecord empdb) {
		CscCalendar endofyear = new CscCalendar();
		try {
			endofyear.setMonth(11);
			endofyear.setDate(31);
			if (empdb.getCscCalendar("endworkdate").getYear() < endofyear
					.getYear()) {
				endofyear.setYear(empdb.getCscCalendar("endworkdate").getYear());
			}
		}

		catch (Exception e) {
			MyLog.error(this, e);
		}
		return endofyear;
	}

	private Ttime_current1 getTcur1Object() {

		Ttime_current1 t1 = null;
		try {
			t1 = (Ttime_current1) new InitialRecord(upf)
					.getDbRecord("ttime_current1");
			t1.setColumn("*");

		} catch (Exception e) {
			MyLog.error(this, e);
		}

		return t1;
	}

	/**
	 * Advance-leave allowance of the current group, "00:00:00" when it is not loaded.
	 */
	public String getLeaveInAdv() {
		if (hmLvType.containsKey(this.getEventGrp())) {
			return getLeaveInAdv((LeaveStatProp) hmLvType.get(this.getEventGrp()));
		}
		return "00:00:00";
	}

	/**
	 * Length of service from start date to resign date for status X, Y or Z, otherwise to today,
	 * joined with colons from getCountDMY.
	 */
	private String getWorkage(DbRecord emp) {
		try {
			CscCalendar start = new CscCalendar(emp.getString("startdate"));
			int[] age;
			if (emp.getString("status").equalsIgnoreCase("X")
					|| emp.getString("status").equalsIgnoreCase("Y")
					|| emp.getString("status").equalsIgnoreCase("Z")) {
				age = start.getCountDMY(new CscCalendar(emp
						.getString("resigndate")));
			} else {
				age = start.getCountDMY(new CscCalendar());
			}
			if (age == null)
				return "00:00:00";
			return age[0] + ":" + age[1] + ":" + age[2];
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return "00:00:00";
	}

	/**
	 * With a limitformula set, the formula runs as a BeanShell script with the employee, job,
	 * dates, service and hours-per-day values bound, and must set result. A result like "10.5"
	 * becomes "10:05:00", a plain integer "7" becomes "07:00:00", and a value containing a colon
	 * is kept. Without a formula the group's limits become days with zero hours and minutes.
	 */
	public String getLeaveInAdv(LeaveStatProp lsp) {
		String rtn = "00:00:00";
		final String ENDOFYEAR = "ENDOFYEAR";
		final String STARTOFYEAR = "STARTOFYEAR";
		try {

			if (lsp.getLvData().getString("limitformula").length() > 0) {
				DbRecord empdb = getEmpDb(employeeid);
				DbRecord jobdb = getJobDb(empdb.getString("job"));
				DecimalFormat dff = new DecimalFormat("00");
				CscCalendar today = new CscCalendar();
				CscCalendar workstartdate = new CscCalendar(empdb
						.getString("startdate"));
				DateProperties now = new DateProperties(today.getYYYYMMDD(),
						"-");
				DateProperties empStartDate = DateProperties.newInstance(empdb
						.getString("startdate"), "-");
				DateProperties empWorkAge = DateProperties.newInstance(this
						.getWorkage(empdb), ":");
				empWorkAge.setDayOfWork(now.countDay(empdb
						.getString("startdate")));
				CscCalendar endofyear = getEndOfYearDate(empdb);
				// todaydate and util are bound twice; the later bindings are what the script sees.
				Interpreter in = new Interpreter();
				in.set("vacClass", this);
				in.set("todaydate", new CscCalendar());
				in.set("hour_d", this.getHour_Day(this));
				in.set("util", new Ttime_current1());
				in.set("DHMConv", new DHMConvert());
				in.set("ENDOFYEAR", ENDOFYEAR);
				in.set("STARTOFYEAR", STARTOFYEAR);
				in.set("workstart", empStartDate);
				in.set("workage", empWorkAge);
				in.set("yearofwork", today.getYear() - empStartDate.year + 1);
				in.set("today", now);
				in.set("result", "");
				in.set("comresult", "");
				in.set("dayofyear", endofyear.getDayOfYear());
				in.set("todaydate", today);
				in.set("util", this.getTcur1Object());
				in.set("endofyear", endofyear);
				in.set("empstartdate", empdb.getCscCalendar("start"));
				in.set("emp", empdb);
				in.set("empjob", jobdb);
				in.eval(lsp.getLvData().getString("limitformula"));
				rtn = String.valueOf(in.get("result"));
				DecimalFormat dff2 = new DecimalFormat("00");
				if (!rtn.equals("")) {
					if (rtn.indexOf(".") > -1) {
						String[] tt = rtn.split("\\.");
						rtn = dff2.format(Integer.parseInt(tt[0])) + ":"
								+ dff2.format(Integer.parseInt(tt[1])) + ":00";
					} else if (rtn.indexOf(":") < 0) {
						rtn = dff2.format(Integer.parseInt(rtn)) + ":00:00";
					}
				}
			} else {
				rtn = lsp.getLvData().getString("limits") + ":00:00";
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return rtn;
	}

	/**
	 * Runs CalculateVacation_New without saving for the given day and month of next year, limited
	 * to this employee, and returns its new_vacation1. On error the employee's vacation1 is
	 * returned, or "00:00:00" when blank.
	 */
	public String CalAnnualLeaveNextYear(int caldate, int calmonth) {
		try {
			CscCalendar today = new CscCalendar();
			CscCalendar csc_cald = new CscCalendar(caldate + "-" + calmonth
					+ "-" + (today.getYear() + 1));
			CalculateVacation_New cn = new CalculateVacation_New();
			cn.setUProfile(upf);
			cn.setParamData("calActual", "true");
			if (absentProp != null) {
				cn
						.setParamData("filterProcess", "employeeid = '"
								+ absentProp.getString("employeeid") + "'");
			} else {
				cn
						.setParamData("filterProcess", "employeeid = '"
								+ empRec.getString("employeeid") + "'");
			}
			cn.setParamData("caldate", csc_cald.getYYYYMMDD());
			cn.setParamData("employeeSelect", this.employeeid + "#");
			cn.isSave(false);
			cn.calVirtualVacation1();
			return cn.getDataFromEmpProp("new_vacation1");
		} catch (Exception e) {
			MyLog.error(this, e);

		}
		return (empRec.getString("vacation1") != null && !empRec.getString("vacation1")
				.equals("")) ? empRec.getString("vacation1") : "00:00:00";
	}
	
	/**
	 * Subtracts leave taken in advance from vacation1, floored at zero: 4800 minus 480 gives 4320
	 * minutes in day-hour-minute form.
	 */
	private String deductReqAnnualInAdvance(LeaveStatProp lsp, String vac1) {
		
		String rtn = vac1;
		try{
			DHMConvert dhm = new DHMConvert();
			int min_vac = dhm.DHMToMin(vac1, lsp.getHourd());
			int min_borrow_used = this.getAnnualInAdvance();
			if(min_vac > min_borrow_used)
				rtn =  dhm.MinToDHM(min_vac-min_borrow_used, lsp.getHourd());
			else 
				rtn = "00:00:00";
		}catch (Exception e) {
			MyLog.error(this, e);
		}
		return rtn;
	}
	
	/**
	 * Minutes of leave taken in groups of daytype "A", summed over the configured normal period
	 * shifted back. The reference is the request start minus one year, or today. The period moves
	 * back one year when it contains that reference, two when the reference precedes it, and not
	 * at all when it follows. With no such group the result is 0.
	 */
	private int getAnnualInAdvance(){
		int rtn = 0;
		final String BTYPE = "A";
		try{
			DbInquiry inqbtype =null;
			if(isLeaveLimitByBranch()){
				inqbtype = new InitialInquiry(upf).getDbInquiry("meventgrp1");
			}else{
				inqbtype = new InitialInquiry(upf).getDbInquiry("meventgrp");
			}
			inqbtype.setColumn("eventgrpid");
			inqbtype.setFilter("daytype = '"+BTYPE+"'");
			inqbtype.refresh();
			StringBuffer sb = new StringBuffer();
			while(inqbtype.next()){
				if(sb.length() > 0 ){
					sb.append(",");
				}
				sb.append("'"+inqbtype.getString("eventgrpid")+"'");
			}
			if(sb.length() > 0 ){
				HashMap<String, HashMap<String, String>> hmLeaveHis = this.getLeaveHis("");
				DbInquiry inq = new InitialInquiry(upf).getDbInquiry("Tleave_summary");
				inq.setColumn("employeeid,companyid,dateid,docid,m_lv,lv_type");
				CscCalendar cscLeaveStart = new CscCalendar(StaticConfig
						.getConfigCompany(upf, "TA1001"));
				CscCalendar cscLeaveEnd = new CscCalendar(StaticConfig
						.getConfigCompany(upf, "TA1002"));
				
				String emp = empRec.getString("employeeid");
				
				CscCalendar st = new CscCalendar();
				if(this.absentProp != null){
					st = new CscCalendar(absentProp.getString("start_date"));
					st.decYear(1);
				}
				
				// A reference after the configured period leaves the period unchanged.
				if(st.afterEqualsDate(cscLeaveStart) && st.beforeEqualsDate(cscLeaveEnd)){
					cscLeaveStart.decYear(1);
					cscLeaveEnd.decYear(1);
				}else if(st.beforeDate(cscLeaveStart)){
					cscLeaveStart.decYear(2);
					cscLeaveEnd.decYear(2);
				}
				inq.setFilter("employeeid = '"+emp+"' and dateid between '"+cscLeaveStart.getYYYYMMDD()+"' and '"+cscLeaveEnd.getYYYYMMDD()+"'" +
						" and lv_type in ("+sb.toString()+")");
				inq.setOrderBy("dateid");
				inq.refresh();
				CscTime ct = new CscTime();
				String time0id = "";
				while(inq.next()){
					time0id = this.getTime0FromLeave(inq.getString("dateid"));
					ct.add(this.getAdjustLeaveHour(inq.getString("docid"), Float.parseFloat(inq.getString("m_lv")),hmLeaveHis,time0id,null));
				}
				DHMConvert dhm = new DHMConvert();
				rtn = dhm.timeToMin(ct.getFloat());
				return rtn;
			}
		}catch (Exception e) {
			MyLog.error(this, e);
		}
		return rtn;
	}
	
	/**
	 * Like getAnnualInAdvance but the request date is not moved back a year, shift codes come from
	 * the summary rows, and the total is returned in day-hour-minute form.
	 */
	public String getAnnualInAdvanceDHM(){
		String rtn = "00:00:00";
		final String BTYPE = "A";
		try{
			DbInquiry inqbtype =null;
			if(isLeaveLimitByBranch()){
				inqbtype = new InitialInquiry(upf).getDbInquiry("meventgrp1");
			}else{
				inqbtype = new InitialInquiry(upf).getDbInquiry("meventgrp");
			}
			inqbtype.setColumn("eventgrpid");
			inqbtype.setFilter("daytype = '"+BTYPE+"'");
			inqbtype.refresh();
			StringBuffer sb = new StringBuffer();
			while(inqbtype.next()){
				if(sb.length() > 0 ){
					sb.append(",");
				}
				sb.append("'"+inqbtype.getString("eventgrpid")+"'");
			}
			DbInquiry inq = new InitialInquiry(upf).getDbInquiry("Tleave_summary");
			inq.setColumn("employeeid,companyid,docid,time0id,m_lv,lv_type");
			CscCalendar cscLeaveStart = new CscCalendar(StaticConfig
					.getConfigCompany(upf, "TA1001"));
			CscCalendar cscLeaveEnd = new CscCalendar(StaticConfig
					.getConfigCompany(upf, "TA1002"));
			String emp = empRec.getString("employeeid");
			CscCalendar st = new CscCalendar();
			if(this.absentProp != null){
				st = new CscCalendar(absentProp.getString("start_date"));
			}
			
			if(st.afterEqualsDate(cscLeaveStart) && st.beforeEqualsDate(cscLeaveEnd)){
				cscLeaveStart.decYear(1);
				cscLeaveEnd.decYear(1);
			}else if(st.beforeDate(cscLeaveStart)){
				cscLeaveStart.decYear(2);
				cscLeaveEnd.decYear(2);
			}
			if(!sb.toString().equals("")){
				HashMap<String, HashMap<String, String>> hmLeaveHis = this.getLeaveHis("");
				inq.setFilter("employeeid = '"+emp+"' and dateid between '"+cscLeaveStart.getYYYYMMDD()+"' and '"+cscLeaveEnd.getYYYYMMDD()+"'" +
						" and lv_type in ("+sb.toString()+")");
				inq.setOrderBy("dateid");
				inq.refresh();
				CscTime ct = new CscTime();
				while(inq.next()){
					ct.add(this.getAdjustLeaveHour(inq.getString("docid"), Float.parseFloat(inq.getString("m_lv")),hmLeaveHis,inq.getString("time0id"),null));
				}
				DHMConvert dhm = new DHMConvert();
				rtn =  dhm.MinToDHM(dhm.timeToMin(ct.getFloat()),getHour_Day(this));
				return rtn;
			}
		}catch (Exception e) {
			MyLog.error(this, e);
		}
		return rtn;
	}
	
	/**
	 * Sums this group's usage in the configured normal period moved one year ahead, or in the
	 * request's month shifted a year for monthly-clearing groups; partners of a shared limit are
	 * included.
	 */
	public String getLeaveNextUsed(String eventgrp, DbRecord absentprop) {
		String lv = "00:00:00";
		try {
			used_count =0;
			CscCalendar cscLeaveStart = new CscCalendar(StaticConfig
					.getConfigCompany(upf, "TA1001"));
			CscCalendar cscLeaveEnd = new CscCalendar(StaticConfig
					.getConfigCompany(upf, "TA1002"));
			CscCalendar cscVacationStart = new CscCalendar(StaticConfig
					.getConfigCompany(upf, "TA1003"));
			CscCalendar cscVacationEnd = new CscCalendar(StaticConfig
					.getConfigCompany(upf, "TA1004"));
			CscTime lv_hour = new CscTime();
			HashMap<String, HashMap<String, String>> hmLeaveHis = getLeaveHis(eventgrp);
			LeaveStatProp lsp = null;
			if (hmLvType.containsKey(eventgrp)) {
				lsp = (LeaveStatProp) this.hmLvType
						.get(eventgrp);
				grpRec = lsp.getLvData();
				if (this.isClearStatByMonth(lsp)) {
					CscCalendar curmonth_st = new CscCalendar(absentprop
							.getString("start_date"));
					CscCalendar curmonth_en = new CscCalendar(absentprop
							.getString("start_date"));
					curmonth_st.setDate(1);
					curmonth_en.setDate(curmonth_en.getEndDateOfMonth());
					cscLeaveStart = new CscCalendar(curmonth_st.getYYYYMMDD());
					cscLeaveEnd = new CscCalendar(curmonth_en.getYYYYMMDD());
				}
				String eventlist = "";
				if(grpRec.getField("sharelimit_event") != null && !grpRec.getString("sharelimit_event").equals("")){
					eventlist = "(";
					eventlist += "lv_type in ('"+eventgrp+"','"+grpRec.getString("sharelimit_event")+"') ";
					eventlist += " OR lv_type in (select eventgrpid from "+grpRec.getActualName()+" where sharelimit_event in ('"+eventgrp+"','"+grpRec.getString("sharelimit_event")+"'))";
					eventlist += ")";
				}else{
					eventlist += "(lv_type = '"+eventgrp+"' or (employeeid = '"+ empRec.getString("employeeid") +"' and lv_type = '"+eventgrp+"' and usedlv != ''))";
				}
				cscLeaveStart.incYear(1);
				cscLeaveEnd.incYear(1);
				
				DbInquiry leave = new InitialInquiry(upf)
						.getDbInquiry("TLEAVE_SUMMARY");
				leave.setColumn("*");
				String filter = eventlist+" and employeeid = '"
					+ empRec.getString("employeeid") + "' and dateid between '"
					+ cscLeaveStart.getYYYYMMDD() + "' and '"
					+ cscLeaveEnd.getYYYYMMDD() + "'";
				if (!absentprop.getString("absentid").equals("")) {
					filter += " and docid != '" + absentprop.getString("absentid")
							+ "'";
				}
				leave.setOrderBy("dateid");
				leave.setFilter(filter);
				leave.refresh();
				String docid = "";
				
				while (leave.next()) {
					if(!leave.getString("usedlv").equals("") && isShareBalance(yearid, leave.getString("usedlv"))){
						lv_hour.add(Float.parseFloat(getShareBalanceValue(yearid, leave.getString("usedlv"))));
					}else if(leave.getString("yearid").equals(yearid)){
						lv_hour.add(getAdjustLeaveHour(leave.getString("docid"),
							Float.parseFloat(leave.getString("m_lv")),hmLeaveHis,leave.getString("time0id"),null));
					}
					
					if (!docid.equals(leave.getString("docid"))) {
						docid = leave.getString("docid");
						used_count ++;
					}
					
				}
				DHMConvert dhm = new DHMConvert(lv_hour.getFloat(), getHour_Day(this));
				lv = dhm.parseDHM();
				return lv;
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return lv;
	}

	/**
	 * Next period's remainder: unlike getRemainLeave, overuse is returned as the excess with a
	 * leading "-".
	 */
	public String getRemainNextLeave(String eventgrp) {
		String remain = "00:00:00";
		try {
			DHMConvert dhm = new DHMConvert();
			int limit = 0;
			int used = 0;
			float hourd = getHour_Day(this);
			limit = dhm.DHMToMin(this.getLimitLeave(eventgrp), Float
					.toString(hourd));
			used = dhm.DHMToMin(this.getLeaveNextUsed(eventgrp, absentProp), Float
					.toString(hourd));
			if (limit >= used) {
				remain = dhm.MinToDHM(limit - used, hourd);
			} else {
				
				remain = dhm.MinToDHM(used - limit, hourd);
				remain = "-"+remain;
				MyLog.debug("!! Leave used is greater than limit, result will be negative value !! ");
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return remain;
	}
	

	/**
	 * Loads vacation0 and vacation1 for the employee, company, current group and year into vac.
	 * The year is the request's yearid, or this.yearid when that is blank, or the calendar year
	 * when there is no request. A missing row is inserted with zero balances and vac is set to
	 * zero.
	 */
	private void initVacation(){
		try{
			DHMConvert dhm = new DHMConvert();
			
			
			MyLog.debug(">>> initVacation ------> with : "+getEventGrp());
			if (getEventGrp().equals(COM_OT) || getEventGrp().equals(COM_OFF)) {
				DbRecord db = new InitialRecord(upf)
					.getDbRecord("Mempl_vacation");
				db.setColumn("*");
				db.set("employeeid", empRec.getString("employeeid"));
				db.set("companyid", this.upf.getCompanyid());
				if(absentProp != null){
					if(absentProp.getString("yearid").equals("")){
						db.set("yearid", this.yearid);
					}else{
						db.set("yearid", this.absentProp.getString("yearid"));
					}
				}else{
					db.set("yearid", new CscCalendar().getYear());
				}
				
				db.set("eventgrp", this.getEventGrp());
				if(db.search() == 1){
					MyLog.debug("!! found >> eventgrp in getLimitLeave()");
					vac[0] = db.getString("vacation0");
					vac[1] = db.getString("vacation1");
				}else{
					MyLog.debug("!! Eventgrp not found in Mempl_vacation "+getEventGrp()+":year:"+db.getString("yearid")+":emp:"+db.getString("employeeid")+":comp"+db.getString("companyid"));
					vac[0] = vac[1] = "00:00:00";
					db.set("vacation0", "00:00:00");
					db.set("vacation1", "00:00:00");
					db.set("last_v0", "00:00:00");
					db.set("last_v1", "00:00:00");
					db.set("last_total", "00:00:00");
					db.set("last_remain", "00:00:00");
					db.set("actorid", "CALVAC");
					db.save();
					System.out.print("!! Insert unexist data "+ db.getString("employeeid")+" year "+db.getString("yearid"));
				}
				
			}else{
				DbRecord db = new InitialRecord(upf).getDbRecord("Mempl_vacation");
				db.setColumn("*");
				db.set("employeeid", empRec.getString("employeeid"));
				db.set("companyid", this.upf.getCompanyid());
				if(absentProp != null){
					if(absentProp.getString("yearid").equals("")){
						db.set("yearid", this.yearid);
					}else{
						db.set("yearid", this.absentProp.getString("yearid"));
					}
				}else{
					db.set("yearid", new CscCalendar().getYear());
				}
				db.set("eventgrp", this.getEventGrp());
				MyLog.debug("!! Eventgrp searchin Mempl_vacation "+getEventGrp()+":year:"+db.getString("yearid")+":emp:"+db.getString("employeeid")+":comp"+db.getString("companyid"));
				if(db.search() == 1){
					MyLog.debug("!! found >> eventgrp in getLimitLeave()");
					vac[0] = db.getString("vacation0");
					vac[1] = db.getString("vacation1");
					MyLog.debug("!! found >> "+db.getString("vacation1"));
					MyLog.debug("!! keep in Vector : "+vac);
				}else{
					vac[0] = vac[1] = "00:00:00";
					db.set("vacation0", "00:00:00");
					db.set("vacation1", "00:00:00");
					db.set("last_v0", "00:00:00");
					db.set("last_v1", "00:00:00");
					db.set("last_total", "00:00:00");
					db.set("last_remain", "00:00:00");
					db.set("actorid", "CALVAC");
					db.save();
					System.out.print("!! Insert unexist data "+ db.getString("employeeid")+" year "+db.getString("yearid"));
				}
					
			}
		}catch (Exception e) {
			MyLog.error(this, upf,e);
		}
	}
	
	/**
	 * Finds the configured normal period that contains the request start date, or today, trying
	 * the configured year and then up to two years later or earlier. If none matches, both ends
	 * stay today's date.
	 */
	private CscCalendar[] getBudgetYearOnPeriod(){
		CscCalendar[] period = {new CscCalendar(),new CscCalendar()};
		try{
			CscCalendar lvdate = new CscCalendar();
			if(this.absentProp != null){
				lvdate = this.absentProp.getCscCalendar("start_date");
			}
			
			CscCalendar st = new CscCalendar(StaticConfig.getConfigCompany(upf, "TA1001"));
			CscCalendar en = new CscCalendar(StaticConfig.getConfigCompany(upf, "TA1002"));
			if(lvdate.afterEqualsDate(st) && lvdate.beforeEqualsDate(en)){
				period[0] = st;
				period[1] = en;
			}else if(lvdate.afterDate(en)){
				for(int i=1;i<3;i++){
					st.incYear(1);
					en.incYear(1);
					if(lvdate.afterEqualsDate(st) && lvdate.beforeEqualsDate(en)){
						period[0] = st;
						period[1] = en;
						return period;
					}
				}
			}else if(lvdate.before(st)){
				for(int i=1;i<3;i++){
					st.decYear(1);
					en.decYear(1);
					if(lvdate.afterEqualsDate(st) && lvdate.beforeEqualsDate(en)){
						period[0] = st;
						period[1] = en;
						return period;
					}
				}
			}
		}catch (Exception e) {
			MyLog.error(this, upf, e);
		}
		return period;
	}

	/**
	 * Group settings record of a loaded group, null otherwise.
	 */
	public DbRecord getLeavePropData(String eventgrp) {
		if (hmLvType.containsKey(eventgrp)) {
			LeaveStatProp lsp = (LeaveStatProp) hmLvType.get(eventgrp);
			return lsp.getLvData();
		}
		return null;
	}
	
	/**
	 * Must be set before initialEventGrp runs for the annual-leave multi-year load to take effect.
	 */
	public void setEventGrpType(String eventgrptype) {
		this.eventgrptype = eventgrptype;
	}

	public String getEventGrpType() {
		return this.eventgrptype;
	}
	
	/**
	 * Leave Required 
	 */
	public void initLeaveRequired(){
		// condition_1 to condition_10 become indexes 0 to 9 of each group's flag array, matching
		// the rule index fields.
		try{
			
			DbInquiry inq = new InitialInquiry(upf).getDbInquiry("mprivilege_leave");
			inq.setColumn("*");
			inq.setFilter("employeeid = '"+this.employeeid+"'");
			inq.refresh();
			while(inq.next()){
				String[] priv={
						inq.getString("condition_1")
						,inq.getString("condition_2")
						,inq.getString("condition_3")
						,inq.getString("condition_4")
						,inq.getString("condition_5")
						,inq.getString("condition_6")
						,inq.getString("condition_7")
						,inq.getString("condition_8")
						,inq.getString("condition_9")
						,inq.getString("condition_10")};
				hmLvRequired.put(inq.getString("eventgrpid"), priv);
			}
		}catch (Exception e) {
			MyLog.error(this, upf, e);
		}
	}
	
	/**
	 * A group without a row for this employee has every rule switched on.
	 */
	public boolean isDefineRequireLeave(int mode){
		boolean rtn = false;
		try{
			if(hmLvRequired.containsKey(getEventGrp())){
				String[] lvreq = (String[])hmLvRequired.get(getEventGrp());
				if(lvreq[mode].equals("1")) rtn =true;
			}else{
				rtn = true;
			}
			
		}catch (Exception e) {
			MyLog.error(this, upf, e);
		}
		return rtn;
	}
	
	/**
	 * Returns false, so the bypass branches of the rule checks are never taken.
	 */
	public boolean isByPassLeaveCon(){
		return false;
	}
	
	
	/**
	 * Compares days since firsthiredate with service_year, both counted in days. Branch records
	 * need a positive service_year to restrict, a missing branch record passes, and the check is
	 * skipped when the YOS flag is off; errors pass too.
	 */
	private boolean isValidWorkAge() {
		try{
			CscCalendar csc = new CscCalendar(empRec.getString("firsthiredate"));
			if(isDefineRequireLeave(YOS)){
				if (isLeaveLimitByBranch()) {
					if (initEventGrpBranch()) {
						
						if(this.grpRecBranch.getInt("service_year")>0){
							MyLog.debug("!! work age : "+csc.countDay(new CscCalendar()));
							MyLog.debug("!! service year : "+this.grpRecBranch.getInt("service_year"));
							if(csc.countDay(new CscCalendar())< this.grpRecBranch.getInt("service_year")){
								return false;
							}else{
								return true;
							}
							
						}else{
							return true;
						}
					}else{
						MyLog.error(" !! Can not find eventgrp : "
								+ this.grpRec.getString("eventgrpid")
								+ " by branch : "
								+ empRec.getString("branch"));
						return true;
					}
				}else{
					if(csc.countDay(new CscCalendar())>= this.grpRec.getInt("service_year")){
						return true;
					}else{
						return false;
					}
					
				}
			}else{
				MyLog.debug("!! by pass chekc YOS is true !!");
				return true;
			}
		}catch (Exception e) {
			MyLog.error(this, upf, e);
		}
		
	
		return true;
	}

      /**
       * Returns the row's hours unless the document is full-day and its hours differ from the
       * current shift's hour_d. In that case the shift-hours value is kept when it equals the
       * row's hours, otherwise the shift's hour_d is used: 7 row hours on an 8-hour shift without
       * shift hours give 8.
       */
      private float getAdjustLeaveHour(String absentid,
                        float m_lv,HashMap<String,HashMap<String,String>> hmLeaveHis, String time0id,String shift_hours) {
        final String _DAY = "0";
        final String _HOUR = "1";
        final String _FIRST_H = "2";
        final String _SEC_H = "3";
        
        float hour_d = m_lv;
        try{
			
            DbRecord db = getCurrentMtime0();
            if(hmLeaveHis.containsKey(absentid)){
				HashMap<String,String> hmLeave =  hmLeaveHis.get(absentid);
				String leave_format = hmLeave.get("leave_format");
				float fhour = m_lv;
				if(leave_format.equals(_DAY)){
					if(db.getFloat("hour_d") != m_lv){
						if(shift_hours != null && Float.parseFloat(shift_hours) == fhour ){
							hour_d = fhour;
						}else{
							hour_d = db.getFloat("hour_d");
						}
					}
				}else if(!leave_format.equals(_HOUR) && !leave_format.equals(_FIRST_H) && !leave_format.endsWith(_SEC_H)){
					MyLog.error("!! manageEmpLeave : leave format not found on leave "+absentid);
				}
			}else{
				MyLog.error("!! Manage.EmpLeaveStat.getAdjLeaveHour : absent not found in tabsent_nstda ");
			}
		}catch (Exception e) {
			MyLog.error(this, upf,e);
		}
		
		return hour_d;
    }
    
    /**
     * Caches the default field group of Mtime0 per code; true when CAL_BALANCE is "0" or blank,
     * false when the code is not found.
     */
    private boolean isFixDefualtHour(String time0id){
    	try{
			DbRecord db = null;
			if(hmMTime0.containsKey(time0id)){
				db = (DbRecord)hmMTime0.get(time0id);
				if(!db.getString("time0id").equals(time0id)){
					db = new InitialRecord(upf).getDbRecord("Mtime0");
					db.setGroupfield("defaultfield");
					db.set("time0id",time0id);
					db.set("companyid",upf.getCompanyid());
					if(db.search()==1){
						hmMTime0.put(time0id, db);
					}else{
						MyLog.debug("!! mtime0 not found : "+time0id);
					}
				}
			}else{
				db = new InitialRecord(upf).getDbRecord("Mtime0");
				db.setGroupfield("defaultfield");
				db.set("time0id",time0id);
				db.set("companyid",upf.getCompanyid());
				if(db.search()==1){
					hmMTime0.put(time0id, db);
				}else{
					MyLog.debug("!! mtime0 not found : "+time0id);
				}
			}
			if(db!=null)
			if(db.getString("CAL_BALANCE").equals("0") || db.getString("CAL_BALANCE").equals("") ) return true;
			return false;
		}catch (Exception e) {
			MyLog.error(this, upf, e);
		}
    	return false;
    }
    
    private float getHalfWorkingDay(String time0id,String mode){
    	float f_hourd = 0;
    	try{
    		DbRecord db = new InitialRecord(upf).getDbRecord("Mtime1");
    		db.setColumn("time0id,companyid,dayweekid,line_no,stopday,hour_d,timein1,timeout1,timein2,timeout2");
			db.set("time0id",time0id);
			db.set("dayweekid","1");
			db.set("line_no","1");
			
			if(db.search()==1){
				CscCalendar cs_st = new CscCalendar();
				CscCalendar cs_en = new CscCalendar();
				cs_st.setSecond(0);
				cs_en.setSecond(0);
				if(mode.equals("F")){
					cs_st.setCSCTime(db.getFloat("timein1"));
					cs_en.setCSCTime(db.getFloat("timeout1"));
				}else if(mode.equals("S")){
					cs_st.setCSCTime(db.getFloat("timein2"));
					cs_en.setCSCTime(db.getFloat("timeout2"));
				}else{
					MyLog.error("!! manageEmpLeave mode is blank !!");
				}
				
				if(cs_en.beforeEqualsDateTime(cs_st)) cs_en.incDate();
				f_hourd = cs_en.subForHour(cs_st);
			}else{
				MyLog.error("!! time0id in mtime1 not found : "+time0id);
			}
		}catch (Exception e) {
			MyLog.error(this, upf,e);
		}
		return f_hourd;
    	
    }
    
    /**
     * Fresh MTIME0 lookup for the employee's shift code on every call, without a company filter.
     */
    private DbRecord getCurrentMtime0(){
    	DbRecord db = null;
    	try{
			db = new InitialRecord(upf).getDbRecord("Mtime0");
			db.setColumn("*");
			db.set("time0id", this.empRec.getString("time0"));
			db.search();
		}catch (Exception e) {
			MyLog.error(this, upf,e);
		}
    	return db;
    }
    
    /**
     * Generates a one-day working shift for the date, merges shift transactions and returns the
     * time code of the last shift iterated; empty when there is none.
     */
    private String getTime0FromLeave(String dateid){
		String rtn = "";
		try{
			Mtime0 m0 = ((Mtime0)getCurrentMtime0());
			if(m0!=null){
				m0.setEmpRec(this.empRec);
				WorkingShift wstmp = m0.genWorkingShift(new CscCalendar(dateid), new CscCalendar(dateid), "true");
				wstmp.setUProfile(this.upf);
				wstmp.setEmployeeid(this.empRec.getString("employeeid"));
				wstmp.setEmpTimeCode(this.empRec.getString("time0"));
				wstmp.setEmprec(this.empRec);
				wstmp.meargeWithShiftTrans(this.empRec, new CscCalendar(dateid), new CscCalendar(dateid));
				if(!wstmp.isEmpty()){
					String key;
					for(Iterator it=wstmp.keySet().iterator();it.hasNext();){
						key = (String)it.next();
						DayShift ds = (DayShift)wstmp.get(key);
						
						for(Iterator itds=ds.keySet().iterator();itds.hasNext();){
							Shift sh =(Shift)ds.get((String)itds.next());
							rtn = sh.getTimeCode();
							
						}
					}
				}
			}
			
		}catch (Exception e) {
			MyLog.error(this, upf, e);
		}
		return rtn;
	}
    
    /**
     * True when the request's leave_day exceeds a positive limit_per_request on the branch record;
     * it reads grpRecBranch directly, so initEventGrpBranch must have run or the check gives
     * false.
     */
    public boolean isOverLimitPerRequest(DbRecord absent){
		boolean rtn = false;
		try{
			
			if(this.grpRecBranch.getInt("limit_per_request") <= 0)	return false;
			
			if(absent.getInt("leave_day") > this.grpRecBranch.getInt("limit_per_request"))
				rtn = true;
			
		}catch (Exception e) {
			MyLog.error(this, upf, e);
		}
		return rtn;
	}
    
    public void setYearList(String[][] list){
    	this.yearlist = list;
    }
    
    public boolean isOverLimitOfPrvYearBalance(){
    	return this.overlimit;
    }
    
    /**
     * Builds an unsaved request starting and ending on the first day of the annual budget period
     * for yearid; a blank or "0" yearid is replaced by the current year on this instance too.
     */
    public DbRecord getDefaultAbsent(){
    	DbRecord db = null;
    	try{
    		String[] vcBdYear = getAnnualLvBudgetYear();
    		db = new InitialRecord(upf).getDbRecord("Tabsent_nstda");
    		db.setColumn("*");
    		db.set("employeeid", this.employeeid);
    		db.set("start_date", new CscCalendar(vcBdYear[0]).getYYYYMMDD());
    		db.set("end_date", new CscCalendar(vcBdYear[0]).getYYYYMMDD());
    		if(this.yearid.equals("") || this.yearid.equals("0")){
    			this.yearid = Integer.toString(new CscCalendar().getYear());
    		}
    		db.set("yearid",this.yearid);
    	}catch (Exception e) {
			MyLog.error(this, e);
		}
    	return db;
    }
    
    /**
     * Annual budget period for yearid from TA1003/TA1004. The accounting year is the end year when
     * the start month index is 9 or later, otherwise the start year. For another yearid both ends
     * move into that year, and an inverted pair is fixed by moving the start back or the end
     * forward depending on the start month.
     */
    public String[] getAnnualLvBudgetYear(){
    	String[] pr = {"",""};
    	try{
    	CscCalendar st = new CscCalendar(StaticConfig.getConfigCompany(upf, "TA1003"));
        CscCalendar en = new CscCalendar(StaticConfig.getConfigCompany(upf, "TA1004"));
        int mm = 9;
        
        int acyear = st.getMonth()>=mm?en.getYear():st.getYear();
    		if(Integer.parseInt(yearid) == (acyear)){
    			pr[0]= st.getYYYYMMDD();
        		pr[1]=en.getYYYYMMDD();
        	}else if(Integer.parseInt(this.yearid)<acyear){
        		st.setYear(Integer.parseInt(this.yearid));
        		en.setYear(Integer.parseInt(this.yearid));
        		if(st.afterDate(en)){
        			if(st.getMonth()>=mm){
        				st.decYear(1);
        			}else{
        				en.incYear(1);
        			}
        			
        		}
        		pr[0]= st.getYYYYMMDD();
        		pr[1]=en.getYYYYMMDD();
        	}else if(Integer.parseInt(this.yearid)>acyear){
        		st.setYear(Integer.parseInt(this.yearid));
        		en.setYear(Integer.parseInt(this.yearid));
        		if(st.afterDate(en)){
        			if(st.getMonth()>=mm){
        				st.decYear(1);
        			}else{
        				en.incYear(1);
        			}
        		}
        		pr[0]= st.getYYYYMMDD();
        		pr[1]=en.getYYYYMMDD();
        	}
        
    	}catch (Exception e) {
    		MyLog.error(this, upf, e);
		}
    	
    	return pr;
    }
    
    
    /**
     * Finds the yearlist row whose range contains today; when that row's year is earlier than the
     * calendar year, the row's start date is returned instead of today. With no match or no list,
     * today is returned.
     */
    private CscCalendar getCurrentDate(){
    	CscCalendar today = new CscCalendar();
    	try{
    		for(String[] y : this.yearlist){
    			CscCalendar cs = new CscCalendar(y[1]);
    			CscCalendar ce = new CscCalendar(y[2]); 
    			if(today.afterEqualsDate(cs) && today.beforeEqualsDate(ce)){
    				if(Integer.parseInt(y[0])<today.getYear()){
    					today = new CscCalendar(y[1]);
    				}
    				return today;
    			}
    		}
    	}catch (Exception e) {
    		MyLog.error(this, e);
		}
    	
    	return today;
    }
    
    public void setUserDefineLeave(HashMap hmUserdefine){
    	this.hmUserDefineLeave = hmUserdefine;
    }
    
    /**
     * True only when the group's ps_over_avi is "1".
     */
    private boolean isAllowUsingLastYearBalance(DbRecord dbevent){
    	boolean rtn = false;
    	try{
    		if(dbevent.getString("ps_over_avi").equals("1")) return true;
    	}catch (Exception e) {
    		MyLog.error(this, e);
		}
    	return rtn;
    }
    
    /**
     * True when the type is not loaded for this employee.
     */
    public boolean isAbsentTypeNotAvailable(String absenttype){
    	try{
    		if(getLeavePropData(absenttype) != null ) return false;
    		return true;
    	}catch (Exception e) {
    		MyLog.error(this, e);
		}
    	return false;
    }
    
    
    
    /**
     * Returns the start year of the budget period that holds the selected date: today with its
     * year replaced by the request's yearid, or the request's start date. A date outside the
     * configured period moves the period into that year, and an inverted period runs into the next
     * year. With a period of 01-01 to 31-12 and yearid N, the result is N.
     */
    private int getYearBudget(){
    	int year = new CscCalendar().getYear();
		try{
			CscCalendar db_start = new CscCalendar(StaticConfig.getConfigCompany(upf, "TA1001"));
			CscCalendar db_end = new CscCalendar(StaticConfig.getConfigCompany(upf, "TA1002"));
			if(db_start.afterDate(db_end)) db_end.incYear(1);
			CscCalendar employeeSelectedDate = new CscCalendar();
			//get employee select date 
			if(this.absentProp != null){
				if(!this.absentProp.getString("yearid").equals("")){
					employeeSelectedDate.setYear(Integer.valueOf(this.absentProp.getString("yearid")));
				}
				else {
					employeeSelectedDate = this.absentProp.getCscCalendar("start_date") ;
				}
			}
			if(!employeeSelectedDate.afterEqualsDate(db_start) || !employeeSelectedDate.beforeEqualsDate(db_end)){
				db_start.setYear(employeeSelectedDate.getYear());
				db_end.setYear(employeeSelectedDate.getYear());
				if(db_start.afterDate(db_end)) db_end.incYear(1);
			}
        	year = db_start.getYear();
        	
        }catch (Exception e) {
        	MyLog.error(this, upf, e);
		}
        
        return year;
    }

}
