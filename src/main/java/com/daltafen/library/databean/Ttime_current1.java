package com.daltafen.library.databean;

import com.daltafen.library.database.CscConnection;
import com.daltafen.library.database.DataSet;
import com.daltafen.library.database.FieldManager;
import com.daltafen.library.database.MyHashMap;
import com.daltafen.library.database.StaticConfig;
import com.daltafen.library.database.StaticProperties;
import com.daltafen.library.formula.FormulaString;
import com.daltafen.library.process.CalOT;
import com.daltafen.library.process.RoundingTime;
import com.daltafen.library.process.TransferTimeLog;
import com.daltafen.library.service.ServiceTimeWorking;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.session.RecordCmp;
import com.daltafen.library.timeattendance.DayCalculation;
import com.daltafen.library.timeattendance.TimeZone;
import com.daltafen.library.utilities.CheckNull;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.CscException;
import com.daltafen.library.utilities.CscTime;
import com.daltafen.library.utilities.MessagePools;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.MyTreeMap;
import com.daltafen.library.utility.DiffTime;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Record bean for one employee-day row. Lookup data is kept in maps keyed by date, and each get
 * method loads its map only once. A set method can hand in a map loaded elsewhere instead.
 * <p>
 * This row type keeps tleave_summary and tcompensate in step through its triggers, and it serves
 * computed fields through getString.
 * <p>
 * Record bean for one time-attendance row. The req_exp1, req_exp2 and includebreak flags are read
 * from the overtime tables into hmExpFromWorkFlow, and break-time swipes are checked against
 * dt_breakin/dt_breakout.
 */
public class Ttime_current1 extends RecordCmp {

    /**
     * Result cache of calulateDayTran keyed by lower-case field name: Double values for tmp_late,
     * tmp_leave, tmp_otwork, tmp_otbefore, tmp_otafter, tmp_actual_late and the five *_noround
     * keys, plus a String under late_type (a shift ABSENT code or the text "NULL"). getField runs
     * the calculation only while the map is empty, so action clears it first to force a fresh run;
     * processOT and PreProcessOT can replace tmp_otwork afterwards.
     */
    HashMap hm = new HashMap();
    // set once the day has been resolved as an absence
    private boolean b = false;
    /**
     * Maps a time0id to a MyHashMap of that Mtime0 row, column names upper-cased (HOUR_D, STICKTM,
     * OT_COUNT, HOLIDAYCODE and so on) and values as text; filled by loadTimeData for the row's
     * time0id and empTimeCode, or handed in by setTimeHashMap. A code with no Mtime0 row is stored
     * as an empty map.
     */
    private MyHashMap hmTime; // hashtable ของ record time0
    /**
     * Maps a time0id to a second map keyed by Mtime1 dayweekid, whose values hold that day's
     * columns under lower-case names; getHourD, getHourDAdjust and chkStopDay index it with the
     * CSC day of week of a date.
     */
    private MyHashMap hmDayTime; // hashtable ของ record time1
    private DbRecord empRec;
    /**
     * Otformula rows keyed by formulaid in a MyTreeMap, each a map of column name to text;
     * processOT hands it to CalOT and, for results it clamped to zero, also stores Double values
     * in it under the result field name.
     */
    private MyTreeMap hmOT; // hashtable ของ record OTFormula
    /**
     * Maps a HOLIDAYCODE to that code's Mholiday1 dates: the getYYYYMMDD text of each date is a
     * key mapped to itself, with _tdesc, _edesc and _desc entries beside it; chkHoliday only tests
     * for the bare date key.
     */
    private MyHashMap hmHoliday; // Holiday
    // CalOT
    private CalOT calOT;
    /**
     * Shift code taken from the employee record's time0 column by setEmpTimeCode; every lookup
     * that finds an empty time0id on the row falls back to it, and the loaders load it alongside
     * the row's own time0id.
     */
    private String empTimeCode = null; // empTimeID
    /**
     * Mtime0 record for the row's shift, loaded lazily by getTimeRecord, setTimeRecord or
     * processOT and then kept: once set, later calls return it even when asked for another code.
     */
    private DbRecord timeRec;
    /**
     * Per-date lookup maps keyed by the DDMMYYYY text of a date, each loaded at most once unless
     * replaced through its setter; hmOTAdjust holds OT totals, hmCostcenter a borrowed cost center
     * code, hmBusLate a bus late time and hmUnused the un1 to un5 values.
     */
    private MyHashMap hmOTAdjust = null;
    private MyHashMap hmCostcenter = null;
    private MyHashMap hmBusLate = null;
    private MyHashMap hmUnused = null;
    private HashMap hmShiftPropList = null;

    /**
     * Inquiry objects are created on first use and then kept for the life of the record, so later
     * calls only change the filter and refresh; their connections are closed after each load.
     */
    private DbInquiry inqEmp = null;
    private DbInquiry inqTime0 = null;
    private DbInquiry inqTime1 = null;
    private DbInquiry inqTime2 = null;
    private DbInquiry inqFormula = null;
    private DbInquiry inqEvent = null;
    private DbInquiry inqHoliday = null;
    private DbInquiry inqHistory = null;
    private DbInquiry inqOTAdjust = null;
    private DbInquiry inqBusLate = null;
    private DbInquiry inqCostcenter = null;
    private DbInquiry inqUnused = null;
    private DbInquiry inqTLeave_summary = null;
    private DbRecord recTLeave_summary = null;
    private DbRecord recHistory = null;
    private DbRecord recPayroll = null;
    /**
     * Holds whether deleteOldLeave ran its statement during the last preUpdateTrigger.
     */
    private boolean flag = false;
    /**
     * Switches read by action from company configs ta1008 to ta1011; each is true only when its
     * config value is exactly "1", and each gates its loader, which returns an empty map while the
     * switch is off.
     */
    private boolean calOTAdjust = false;
    private boolean calCostcenter = false;
    private boolean calBusLate = false;
    private boolean calUnused = false;
    /**
     * Read by PreProcessOT in the OT adjust branch before it falls back to processOT.
     */
    public boolean calotflag = true;
    /**
     * Set by processCompensate when a C0, C2 or C3 row with both punches copies hour_d into
     * unused2; nothing in this class resets it.
     */
    public boolean foundcomp = false;
    /**
     * Break overlap worked out by calulateDayTran for the current run; both are reset at its start
     * and later decide whether leave is reduced by hourBreakEmp.
     */
    private boolean inBreak = false;
    private float hourBreakEmp = 0;

    /**
     * Each instance has its own formatter because DecimalFormat is not thread-safe.
     * df gives two decimals with no padding: 1.5 becomes "1.50".
     */
    private DecimalFormat df = new DecimalFormat("0.00");
    /**
     * Pads the whole part to two digits, so 8.3 becomes "08.30"; used for the forget-punch
     * warnings warn00 and warn01.
     */
    private DecimalFormat df2 = new DecimalFormat("00.00");

    /**
     * Actual late time from DayCalculation, made non-negative and stored by action; getHourDAdjust
     * adds it back into the worked span when the row's LT is not above zero.
     */
    private float actual_late = 0;

    /**
     * Filled by setExpValueFromWorkflow before each read in isReqExp1.
     * Null until the first lookup. After any lookup that completes, it holds all three keys, each
     * set to "1" or "".
     */
    private HashMap hmExpFromWorkFlow;

    /**
     * Per-day shift properties handed in by setDayShiftProp; calulateDayTran copies its HOUR_D
     * into hour_s before any other calculation.
     */
    private HashMap hmDayShiftProp = new HashMap();

    /**
     * Unrounded late and leave copied by action from hm; getString returns them in place of any
     * stored column, and calulateHourD compares m_lv with leave_noround.
     */
    private float late_noround = 0;
    private float leave_noround = 0;

    /**
     * Unrounded OT totals copied by action from hm and served as text by getString under the same
     * names.
     */
    private float ac_ot_noround = 0;
    private float ot_before_noround = 0;
    private float ot_after_noround = 0;

    /**
     * Process log that receives per-date errors from calulateDayTran and processOT; set through
     * setProcLog.
     */
    private TransferTimeLog ttl;

    /**
     * Passes the table name and its description to RecordCmp.
     */
    public Ttime_current1() {
        super("Ttime_current1", "Ttime_current1  Table");
    }

    // gen Employee
    private void setEmpTimeCode() {

        if (empRec != null) {
            try {
                empTimeCode = empRec.getString("time0");
            } catch (Exception ex) {
                MyLog.error(this, ex);
            }
        }

        // Reached when empRec is absent or its time0 is null; a query that finds no row leaves
        // empTimeCode null, and later map lookups then use a null key.
        if (empTimeCode == null) {
            try {
                if (inqEmp == null) {
                    inqEmp = new InitialInquiry(userPro).getDbInquiry();
                    inqEmp.setSchemaName(userPro.getSchemaName());
                    inqEmp.initMyTable("Memployee", "", "");
                    inqEmp.setGroupfield("requisition");
                }

                // quotes are doubled so the id stays inside the SQL literal
                String employeeId = getString("employeeid");
                inqEmp.setFilter("employeeid='" + (employeeId == null ? null : employeeId.replace("'", "''")) + "'");
                inqEmp.refresh();
                if (inqEmp.next()) {
                    // Keeping the row lets later calls, and getEmpRecord, reuse it without a
                    // second query.
                    empRec = inqEmp.getCurrentDbRecord().cloneRecord(true);
                    empTimeCode = empRec.getString("time0");
                }

            } catch (Exception e) {
                MyLog.error(this, e);
            } finally {
                try {
                    // The inquiry is closed on every path, including after a failed query; a
                    // failure while closing is only logged.
                    inqEmp.closeConnection();
                } catch (Exception e) {
                    MyLog.error(this, e);
                }
            }
        }
    }

	/**
	 * Core day calculation, run lazily from getField when hm is empty. It builds calendars for the
	 * o_, sh_, c_ and m_ date/time pairs and the break window, measures how the worked span
	 * overlaps the break, and lets DayCalculation produce late, leave and OT. It then reshapes
	 * those by document type, OT_COUNT, MIN_OT, STICKTM and the fixed-leave rule, caps leave at
	 * hour_s, and stores rounded and raw values in hm. hmTime must already hold the shift's
	 * properties. Any exception is logged and recorded against dateid in ttl.
	 */
	private void calulateDayTran() {
		
		try {

		// Loads empTimeCode so an empty time0id can fall back to the employee's shift below.
		setEmpTimeCode();

		// Reset so a break overlap found in an earlier run of the same instance does not carry
		// into this one.
		inBreak = false;
		hourBreakEmp = 0;

		// reference value for an unset date/time
		CscCalendar csc = new CscCalendar();
		// Reference for an unset swipe: an m_ date/time whose date and time match this
		// default-constructed calendar at time 0 is treated as no swipe and replaced by null.
		csc.setCSCTime(0);

		// Timetran
		CscCalendar m_dt_in = null;
		CscCalendar m_dt_out = null;
		CscCalendar cs_breakin = null;
		CscCalendar cs_breakout = null;

		// Schedule
		String strTime0id = getString("time0id");
		// An empty time0id falls back to the employee's own shift code.
		if (strTime0id.equals("")) {

			strTime0id = empTimeCode;

		}

		// Shift properties for the chosen code; every later property read (OT_COUNT, MIN_OT,
		// STICKTM, MAXLATE, ABSENT) goes through this map, so a code missing from hmTime ends in
		// the outer catch.
		HashMap propertyShf = (HashMap) hmTime.get(strTime0id);

		set("hour_s", (String) hmDayShiftProp.get("HOUR_D"));

		// Schedule
		CscCalendar o_dt_in = new CscCalendar(getString("o_dt_bg"));
		o_dt_in.setCSCTime(getFloat("o_tm_bg"));
		CscCalendar o_dt_out = new CscCalendar(getString("o_dt_en"));
		o_dt_out.setCSCTime(getFloat("o_tm_en"));

		CscCalendar sh_dt_in = new CscCalendar(getString("sh_dt_bg"));
		sh_dt_in.setCSCTime(getFloat("sh_tm_bg"));
		CscCalendar sh_dt_out = new CscCalendar(getString("sh_dt_en"));
		sh_dt_out.setCSCTime(getFloat("sh_tm_en"));

		CscCalendar c_dt_in = new CscCalendar(getString("c_dt_bg"));
		c_dt_in.setCSCTime(getFloat("c_tm_bg"));
		CscCalendar c_dt_out = new CscCalendar(getString("c_dt_en"));
		c_dt_out.setCSCTime(getFloat("c_tm_en"));

		try {
			// Each swipe is read in its own try, so a bad swipe-in date does not stop the
			// swipe-out from being read; a failure leaves that side null.
			m_dt_in = new CscCalendar(getString("m_dt_bg"));
			m_dt_in.setCSCTime(getFloat("m_tm_bg"));

			if (m_dt_in.getYYYYMMDD().equals(csc.getYYYYMMDD())
					&& m_dt_in.getCSCTime() == csc.getCSCTime()) {
				m_dt_in = null;
			}
		} catch (Exception e1) {
			MyLog.error(this, e1);
		}
		try {
			m_dt_out = new CscCalendar(getString("m_dt_en"));
			m_dt_out.setCSCTime(getFloat("m_tm_en"));
			if (m_dt_out.getYYYYMMDD().equals(csc.getYYYYMMDD())
					&& m_dt_out.getCSCTime() == csc.getCSCTime()) {
				m_dt_out = null;
			}
		} catch (Exception e2) {
			MyLog.error(this, e2);
		}
		
		try {
			cs_breakin = new CscCalendar(getString("dt_breakin"));
			cs_breakin.setCSCTime(getFloat("tm_breakin"));

			cs_breakout = new CscCalendar(getString("dt_breakout"));
			cs_breakout.setCSCTime(getFloat("tm_breakout"));

		} catch (Exception e3) {
			MyLog.error(this, e3);
		}

		// tz stays null, and DayCalculation gets no break zone, when either break calendar failed
		// to build.
		TimeZone tz = null;

		if (cs_breakin != null && cs_breakout != null) {
			tz = new TimeZone(cs_breakin, cs_breakout);

			CscCalendar t1 = m_dt_in;
			CscCalendar t2 = m_dt_out;

			// Rows whose tr_type contains A measure the break overlap against the c_ period
			// instead of the swipes.
			if (getString("tr_type").indexOf("A") > -1) {
				t1 = c_dt_in;
				t2 = c_dt_out;
			}

			// Identical or missing times skip every break rule below, leaving inBreak false and
			// hourBreakEmp 0.
			if (t1 != null && t2 != null && !t1.equals(t2)) {
				
				// CASE 1
				if (t1.afterEquals(cs_breakin) && t2.beforeEquals(cs_breakout)) {
					// CASE 1: the whole span lies inside the break (break 12.00 to 13.00, in
					// 12.10, out 12.50), so the full break length counts as break hours.
					MyLog.debug(this, "CASE 1 : อยู่ในช่วงพักเที่ยง");
					inBreak = true;
					hourBreakEmp = cs_breakout.subForHour(cs_breakin);
				}

				// CASE 2
				else if (t1.after(cs_breakin) && t1.before(cs_breakout)
						&& t2.afterEquals(cs_breakout)) {
					// CASE 2: the span starts inside the break and ends at or after its end (in
					// 12.20 with break 12.00 to 13.00), so only the part from the swipe-in to the
					// break end counts.
					MyLog.debug(this, "CASE 2 : เข้าหลังเที่ยง");
					inBreak = true;
					hourBreakEmp = cs_breakout.subForHour(t1);
				}

				// CASE 4
				else if (t1.before(cs_breakin) && t2.after(cs_breakin)
						&& t2.beforeEquals(cs_breakout)
						&& !o_dt_out.equals(cs_breakin)) {
					// CASE 4: the span starts before the break and ends inside it, so the break
					// time left after the swipe-out counts; skipped when the OT period ends
					// exactly at the break start.
					MyLog.debug(this, "CASE 4 : xxxxx");
					inBreak = true;
					hourBreakEmp = cs_breakout.subForHour(t2);
				}

				// CASE 5
				else if (t2.after(cs_breakout) && t1.before(cs_breakout)
						&& t1.afterEquals(cs_breakin)) {
					MyLog.debug(this, "CASE 5 : yyyyy");
					inBreak = true;
					hourBreakEmp = t1.subForHour(cs_breakin);
				}
				
				//CASE 6
				else if (t1.afterEquals(cs_breakin) && t2.beforeEquals(cs_breakout)) {
					MyLog.debug(this, "CASE 6 : เข้าและออกหลังเที่ยง");
					inBreak = true;
					hourBreakEmp = cs_breakout.subForHour(cs_breakin);
				}
				
				//CASE 7
				else if (t1.before(cs_breakin) && t2.after(cs_breakout)) {
					// CASE 7: the span covers the break on both sides, so the full break length
					// counts.
					MyLog.debug(this, "CASE 7 : เข้าก่อนเที่ยงและออกหลังเที่ยง");
					inBreak = true;
					hourBreakEmp = cs_breakout.subForHour(cs_breakin);
				}

				// Parsed from shift text; a missing or non-numeric OT_COUNT throws into the outer
				// catch and leaves hm unfilled.
				int OT_COUNT = Integer.parseInt((String) propertyShf.get("OT_COUNT"));

				// ถ้าเป็น OT COUNT = 1
				if (OT_COUNT  == 1) {

					// With OT_COUNT 1, a swipe inside the break (edges included) is moved to the
					// break edge outside the span: a swipe-in at 12.30 with break 12.00 to 13.00
					// becomes 13.00 and a swipe-out there becomes 12.00, so DayCalculation does
					// not count break minutes as work.
					if (t1.afterEqualsDateTime(cs_breakin)
							&& t1.beforeEqualsDateTime(cs_breakout)) {

						m_dt_in = new CscCalendar(cs_breakout.getYYYYMMDDHHMMSS());

					}
					if (t2.afterEqualsDateTime(cs_breakin)
							&& t2.beforeEqualsDateTime(cs_breakout)) {
						m_dt_out = new CscCalendar(cs_breakin.getYYYYMMDDHHMMSS());
					}

				}
				
				// After that move both swipes may be equal (in and out inside the same break);
				// then a row whose TR_TYPE does not start with O counts the full break, while an
				// OT row counts none.
				if ((m_dt_in == null && m_dt_out == null) || (m_dt_in != null && m_dt_out != null && m_dt_in.equals(m_dt_out))) {
					// substring(0,1) is only reached for a non-empty TR_TYPE; an empty value takes
					// the else branch.
					if(!getString("TR_TYPE").equals("") && !getString("TR_TYPE").substring(0,1).equals("O")){
						inBreak=true;
						hourBreakEmp=cs_breakout.subForHour(cs_breakin);
					}else	{
						inBreak = false;
					}
				}
			}

		}		

		String previousShiftType = getString("previousshift");

		String nextShiftType = getString("nextshift");
		
		System.currentTimeMillis();

		// DayCalculation gets this record and every calendar built above; its getters below supply
		// late, actual late, absence, OT and hour_d.
		DayCalculation DC = new DayCalculation();
		DC.setTime1(this);
		DC.calculate(propertyShf, c_dt_in, c_dt_out,
				m_dt_in, m_dt_out, tz, previousShiftType, nextShiftType, o_dt_in, o_dt_out, sh_dt_in, sh_dt_out, getString("tr_type"), getString("doctype"));

		System.currentTimeMillis();

		// Read as text here to choose among the OT_COUNT branches further down, which compare the
		// strings "0" to "6".
		String OT_Count = propertyShf.get("OT_COUNT").toString();

		MyHashMap hmTmp = (MyHashMap) hmTime.get(getString("time0id"));

		// Each DayCalculation result is made non-negative by changSignNumber, so -0.30 and 0.30
		// are both taken as 0.30.
		float late = DC.getLate();
		late = changSignNumber(late);
		
		float tmp_actual_late = DC.getActualLate();
		tmp_actual_late = changSignNumber(tmp_actual_late);
		
		float leave = DC.getAbsentAll();
		leave = changSignNumber(leave);

		float ot = DC.getOT_All();
		ot = changSignNumber(ot);

		float ot_before = DC.getOT_Before();
		ot_before = changSignNumber(ot_before);

		float ot_after = DC.getOT_After();
		ot_after = changSignNumber(ot_after);

		set("hour_d",DC.getHourD());
		
		// For a T day with a positive bk_ot period (split shift), that period's length is added to
		// OT through CscTime, but only when the swipes cover the whole period; otherwise OT stays
		// as DayCalculation gave it.
		if (getString("eventgrp").equals("T") && getCscDateTime("bk_ot_dt_out", "bk_ot_tm_out").subForHour(getCscDateTime("bk_ot_dt_in", "bk_ot_tm_in"))>0) {
		
			if (getCscDateTime("m_dt_bg", "m_tm_bg").beforeEqualsDateTime(getCscDateTime("bk_ot_dt_in", "bk_ot_tm_in")) && getCscDateTime("m_dt_en", "m_tm_en").afterEqualsDateTime(getCscDateTime("bk_ot_dt_out", "bk_ot_tm_out"))) {
			CscTime cs = new CscTime();
			cs.add(getCscDateTime("bk_ot_dt_out", "bk_ot_tm_out").subForHour(getCscDateTime("bk_ot_dt_in", "bk_ot_tm_in")));
			cs.add(ot);

			ot = cs.getFloat();
			} else {
				MyLog.debug("!! does not have ot on this split shift !!");
			}
		}

		if(!getString("TR_TYPE").equals("") && 
				(!getString("DOCTYPE").equals("") || (getString("DOCTYPE").equals("") && (getString("EVENTGRP").equals("H") || getString("EVENTGRP").equals("I"))))){

			// Absence with a doctype S document: the whole scheduled day (getHourD, the Mtime1
			// hour_d for this day of week) becomes leave, late and OT are cleared, and b makes
			// action reset the date fields through setDefaultDate.
			if(getString("TR_TYPE").substring(0,1).equals("A") && getString("DOCTYPE").equals("S")){
				
				late = 0;
				leave = getHourD();
				ot = 0;
				ot_before = 0;
				ot_after = 0;
				
				b = true;
			}else if(getString("TR_TYPE").substring(0,1).equals("A") && getString("DOCTYPE").equals("A")){
				
				// Absence with a leave document: late and OT are cleared and leave is taken from
				// the stored m_lv when positive, else from c_lv.
				late = 0;
					
				ot = 0;
				ot_before = 0;
				ot_after = 0;
				
				if(getFloat("m_lv") > 0){
					leave = getFloat("m_lv");
				}else{
					leave = getFloat("c_lv");
				}
				
				b = true;
			}else if( (getString("TR_TYPE").substring(0,1).equals("I") || getString("TR_TYPE").substring(0,1).equals("H")) && isHavingOTRequest() ){
				
				// Holiday or I-type rows with an OT document (doctype O, OM or B) recompute OT
				// from the swipes according to OT_COUNT.
				float otAll = 0;
				
				// Without two distinct swipes the DayCalculation total is kept.
				if(m_dt_in == null || m_dt_out == null || m_dt_in.equals(m_dt_out)){
					otAll = DC.getOT_All();
				}else if(OT_Count.equals("2")){
					// OT_COUNT 2: counts the shift span clipped to the swipes (the later of shift
					// start and swipe-in, the earlier of shift end and swipe-out), plus the OT
					// before the shift, plus the OT after it less the STP_OT break from
					// deductBreak, all added as CscTime.
					CscTime cs2 = new CscTime();
					CscCalendar cst = getCscDateTime("sh_dt_bg", "sh_tm_bg");
					CscCalendar cen = getCscDateTime("sh_dt_en", "sh_tm_en");
					
					CscCalendar mst = getCscDateTime("m_dt_bg", "m_tm_bg");
					CscCalendar men = getCscDateTime("m_dt_en", "m_tm_en");
					if (cst.beforeEqualsDateTime(mst))
					{
						cst = getCscDateTime("m_dt_bg", "m_tm_bg");
					}
					
					if (cen.afterEqualsDateTime(men))
					{
						cen = getCscDateTime("m_dt_en", "m_tm_en");
					}
					
					cs2.add(cen.subForHour(cst));
				    cs2.add(ot_before);
				    ot_after=deductBreak(ot_after);
				    cs2.add(ot_after);
				    otAll = cs2.getFloat();
				}else if(OT_Count.equals("0")){
					// OT_COUNT 0: the full swipe span counts, for the OT doctypes only.
					if(getString("doctype").equals("O") || getString("doctype").equals("OM") || getString("doctype").equals("B")){
					otAll = m_dt_out.subForHour(m_dt_in);
					}
				}else{
					// Other OT_COUNT values count the full swipe span as OT.
					otAll = m_dt_out.subForHour(m_dt_in);
				}
				
				// Made non-negative, so a swipe-out before the swipe-in still gives a positive
				// figure.
				ot = changSignNumber(otAll);
				
				// Late and leave are cleared unless the event group is H or I, where they are
				// kept.
				if(!getString("eventgrp").equalsIgnoreCase("H") && !getString("eventgrp").equalsIgnoreCase("I")){
					late = 0;
					leave = 0;
				}
			}
		}

		// OT_Count = "0"
		if (OT_Count.equalsIgnoreCase("0")) {
			// OT_COUNT 0: total OT is the approved AP_OT, and the before and after parts are
			// measured from the c_ period against the shift.
			ot = getFloat("AP_OT");

			// //////// OT BEFORE ////////
			if (c_dt_in.before(sh_dt_in)) {

				// Example: c_ starts at 06.00 and the shift at 08.00, so OT before is the time
				// from 06.00 to 08.00.
				ot_before = sh_dt_in.subForHour(c_dt_in);

			}

			// //////// OT AFTER ////////
			if (c_dt_out.after(sh_dt_out)) {

				// A c_ period that starts after the shift end is all OT after the shift.
				if (c_dt_in.afterDateTime(sh_dt_out)) {
					ot_after = c_dt_out.subForHour(c_dt_in);
				}

				else
					// else flex time ot.
					if (o_dt_in.afterDateTime(sh_dt_out)
							&& getString("eventgrp").equals("T")) {
					} else {
						// Otherwise the part of c_ beyond the shift end counts, except on a T day
						// whose OT period starts after the shift end, where ot_after keeps the
						// DayCalculation figure.
						ot_after = c_dt_out.subForHour(sh_dt_out);
					}

			}

		}

		// OT_Count = "1"
		else if (OT_Count.equalsIgnoreCase("1")) {

		}

		// OT_Count = "2"
		else if (OT_Count.equalsIgnoreCase("2")) {

			// OT_COUNT 2: OT is capped at the approved AP_OT, so 3 computed with 2 approved gives
			// 2.
			if (getFloat("AP_OT") < ot) {
				ot = getFloat("AP_OT");
			}

		}

		// OT_Count = "3"
		else if (OT_Count.equalsIgnoreCase("3")) {
			// OT_COUNT 3 counts only the OT after the shift, and 4 below only the OT before it.
			ot = DC.getOT_After();

		}

		// OT_Count = "4"
		else if (OT_Count.equalsIgnoreCase("4")) {
			ot = DC.getOT_Before();
		}

		// OT_Count = "5"
		else if (OT_Count.equalsIgnoreCase("5")) {
			// OT_COUNT 5 adds the DayCalculation OT before the shift to the approved AP_OT, and 6
			// below adds the OT after it instead, both through CscTime.
			CscTime ct = new CscTime(getFloat("AP_OT"));

			ct.add(DC.getOT_Before());

			ot = ct.getFloat();
		}

		// OT_Count = "6"
		else if (OT_Count.equalsIgnoreCase("6")) {
			CscTime ct = new CscTime(getFloat("AP_OT"));

			ct.add(DC.getOT_After());

			ot = ct.getFloat();
		}

		// end ot_count

		setO_TM_Datetime(propertyShf);

		// OT below the shift minimum is dropped
		float min_ot = Float.valueOf((String) propertyShf.get("MIN_OT"));
		// All three OT parts are cleared together, so with MIN_OT 0.30 an OT of 0.20 leaves no
		// before or after OT either.
		if (ot < min_ot) {
			ot = 0;
			ot_before = 0;
			ot_after = 0;
		}

		// STICKTM decides how absence is marked: T marks any absence time, N never marks it, and
		// other values mark it only past MAXLATE or on early leaving; late_type holds the shift's
		// ABSENT code or the text "NULL".
		String sticktm = propertyShf.get("STICKTM").toString();
		float mxlate = Float.valueOf(propertyShf.get("MAXLATE").toString());

		if (sticktm.equals("T")) {
			if (DC.getAbsentAll() > 0) {
				hm.put("late_type", (String) propertyShf.get("ABSENT"));
			} else {
				hm.put("late_type", "NULL");
			}
		} else if (!sticktm.equals("N") && DC.getAbsentAll() > 0 && getString("tr_type").indexOf("A") <= -1) {

			// A late arrival counts as absence only from MAXLATE on, while any early leaving
			// (AbsentOut above 0) always does; eventgrp then also takes the ABSENT code.
			if (DC.getAbsentIn() >= mxlate || DC.getAbsentOut() > 0) {
				hm.put("late_type", (String) propertyShf.get("ABSENT"));
				set("eventgrp",(String) propertyShf.get("ABSENT"));
			}

			// check the employee's break hours
			boolean chkInStopZone = false;
			// Both swipes inside the break window mean the span is wholly break time.
			if(m_dt_in != null && m_dt_out != null && m_dt_in.afterEquals(cs_breakin) && m_dt_out.beforeEquals(cs_breakout)){
				chkInStopZone = true;
			}
			
			if (inBreak && hourBreakEmp > 0 && !chkInStopZone && m_dt_in != null && m_dt_in.after(cs_breakin)) {

				CscTime ct = new CscTime(leave);

				if (sticktm.equals("I") && m_dt_in.after(cs_breakout)) {
					ct.sub(hourBreakEmp);
				}

				leave = ct.getFloat();
			}
		} else {
			hm.put("late_type", "NULL");
		}

		// With both forget flags empty on a day that is neither H nor I, all OT is cleared.
		if(getString("forget_in").equals("") && getString("forget_out").equals("") && !getString("eventgrp").equalsIgnoreCase("H") && !getString("eventgrp").equalsIgnoreCase("I")){
			ot = 0;
			ot_before = 0;
			ot_after = 0;
		}
		
		// Equal swipes on a T day of a non-N shift mean a single punch, so the day is marked with
		// the shift's ABSENT code in late_type, eventgrp and lv_ty.
		if(!sticktm.equals("N") && m_dt_in != null && m_dt_out != null && m_dt_in.equals(m_dt_out) && getString("eventgrp").equals("T") ){
			hm.put("late_type", (String) propertyShf.get("ABSENT"));
			set("eventgrp",(String) propertyShf.get("ABSENT"));
			
			set("lv_ty",(String) propertyShf.get("ABSENT"));
		}
		
		// -----lvfix
		if(propertyShf.containsKey("LVFIXTYPE") && getString("doctype").equals("A")){
			// Fixed-leave rule for leave documents: with LVFIXTYPE 1, a c_ period that runs
			// exactly from shift start to break start, or from break end to shift end, gets the
			// fixed LVFIXHOUR as leave instead of the measured time.
			String lvfx = (String) propertyShf.get("LVFIXTYPE");
			String lvfxhr = (String) propertyShf.get("LVFIXHOUR");
			
			if(lvfx.equals("1")){
				
			// check lv first_last break
				CscCalendar c_bg = getCscCalendar("c_dt_bg");
				c_bg.setCSCTime(getFloat("c_tm_bg"));

				CscCalendar c_en = getCscCalendar("c_dt_en");
				c_en.setCSCTime(getFloat("c_tm_en"));

				CscCalendar sh_bg = getCscCalendar("sh_dt_bg");
				sh_bg.setCSCTime(getFloat("sh_tm_bg"));

				CscCalendar sh_en = getCscCalendar("sh_dt_en");
				sh_en.setCSCTime(getFloat("sh_tm_en"));
				
				CscCalendar brk_bg = getCscCalendar("dt_breakin");
				brk_bg.setCSCTime(getFloat("tm_breakin"));
				
				CscCalendar brk_en  = getCscCalendar("dt_breakout");
				brk_en.setCSCTime(getFloat("tm_breakout"));
				
				if((c_bg.equalsDateTime(sh_bg) && c_en.equalsDateTime(brk_bg)) || (c_bg.equalsDateTime(brk_en) && c_en.equalsDateTime(sh_en)) ){
					try{
					// A non-numeric LVFIXHOUR is logged and the measured leave kept.
					leave = Float.parseFloat(lvfxhr);
					}catch(Exception e){
						MyLog.error(this,e);
					}
				}
			}
		}

		// Leave never exceeds the scheduled hour_s, so 9 hours of absence on an 8-hour shift store
		// 8.
		if(leave > getFloat("hour_s")){
			leave = getFloat("hour_s");
		}

		try{

			// Each value is rounded by RoundingTime with the shift's LATESTANG, STOPSTANG or
			// OTSTANG id. Going through String.valueOf keeps the float's short decimal text: 0.3f
			// becomes 0.3, where a widening cast would give 0.30000001192092896.
			hm.put("tmp_late", new Double(getRoudingValue(hmTmp.get("LATESTANG").toString(), Double.parseDouble(String.valueOf(late)))));
			
			hm.put("tmp_leave", new Double(getRoudingValue(hmTmp.get("STOPSTANG").toString(), Double.parseDouble(String.valueOf(leave)))) );
	
			hm.put("tmp_otwork", new Double(getRoudingValue(hmTmp.get("OTSTANG").toString(), Double.parseDouble(String.valueOf(ot)))));
			
			hm.put("tmp_otbefore", new Double(getRoudingValue(hmTmp.get("OTSTANG").toString(), Double.parseDouble(String.valueOf(ot_before)))));
	
			hm.put("tmp_otafter", new Double(getRoudingValue(hmTmp.get("OTSTANG").toString(), Double.parseDouble(String.valueOf(ot_after)))));

			// Actual late and the *_noround entries are stored without rounding, so action can
			// keep both forms.
			hm.put("tmp_actual_late", new Double(tmp_actual_late));
			
			hm.put("late_noround",  new Double(Double.parseDouble(String.valueOf(late))));
			
			hm.put("leave_noround",  new Double(Double.parseDouble(String.valueOf(leave))) );
	
			hm.put("ac_ot_noround", new Double(Double.parseDouble(String.valueOf(ot))));
			
			hm.put("ot_before_noround", new Double(Double.parseDouble(String.valueOf(ot_before))));
	
			hm.put("ot_after_noround", new Double(Double.parseDouble(String.valueOf(ot_after))));
		

			}catch(Exception e5){
				// Reached when the shift map or one of its rounding ids is missing
				// (getRoudingValue catches its own errors and returns 0.0); every value is then
				// stored unrounded.
				MyLog.error(this,e5);
				
				hm.put("tmp_late", new Double(String.valueOf(late)));
				
				hm.put("tmp_leave", new Double(String.valueOf(leave)));
		
				hm.put("tmp_otwork", new Double(String.valueOf(ot)));
	
				hm.put("tmp_otbefore", new Double(String.valueOf(ot_before)));
		
				hm.put("tmp_otafter", new Double(String.valueOf(ot_after)));
					
				hm.put("tmp_actual_late", new Double(tmp_actual_late));
				
				hm.put("late_noround",  new Double(String.valueOf(late)));
				
				hm.put("leave_noround",  new Double(String.valueOf(leave)) );
		
				hm.put("ac_ot_noround", new Double(String.valueOf(ot)));
				
				hm.put("ot_before_noround", new Double(String.valueOf(ot_before)));
		
				hm.put("ot_after_noround", new Double(String.valueOf(ot_after)));
				}
		
		}catch(Exception e){
			MyLog.error(this,e);
			// Records the failure for this dateid in the process log; hm may be empty or partly
			// filled afterwards.
			ttl.addDateError("ERROR", getString("dateid"), e.getMessage());
		}
	}// end calulateDayTran
	
	/**
	 * True only for doctype O, OM or B; a failure reading the field gives false.
	 */
	private boolean isHavingOTRequest(){
		try{
		if(getString("doctype").equals("O") || getString("doctype").equals("OM") || getString("doctype").equals("B")){
			return true;
		}
		}catch(Exception e){
			MyLog.error(this, e);
		}
		
		return false;
	}

    // Deducts the STP_OT break from the overtime when the clocked time spans the shift end
    private float deductBreak(float ot_after) {
        // Any failure, such as a missing STP_OT, returns ot_after unchanged.
        try {
            MyHashMap hmTmp = (MyHashMap) hmTime.get(getString("time0id"));
            float stp_ot  = Float.valueOf(hmTmp.get("STP_OT").toString());
            CscCalendar csshstart = getCscCalendar("sh_dt_bg");
            csshstart.setCSCTime(getFloat("sh_tm_bg"));
            CscCalendar csshend = getCscCalendar("sh_dt_en");
            csshend.setCSCTime(getFloat("sh_tm_en"));
            CscCalendar cscstart = getCscCalendar("c_dt_bg");
            cscstart.setCSCTime(getFloat("c_tm_bg"));
            CscCalendar cscend = getCscCalendar("c_dt_en");
            cscend.setCSCTime(getFloat("c_tm_en"));
            // Applies only when the c_ period starts at or before the shift end and runs past it;
            // a c_ period that starts after the shift end keeps its full after-shift OT.
            if ((cscstart.beforeEqualsDateTime(csshend) && cscend.afterDateTime(csshend))) {
                // When the after-shift OT is shorter than the STP_OT break it becomes 0 rather
                // than going negative.
                if (ot_after >= stp_ot){
                    CscTime c2 = new CscTime(ot_after);
                    c2.sub(stp_ot);
                    ot_after = c2.getFloat();
                } else {
                    ot_after = 0;
                }
            }
        } catch (Exception e) {
            MyLog.error(this, e);
        }
        return ot_after;
    }

    /**
     * String.valueOf turns null into the text null before the quotes are doubled.
     */
    private String sqlValue(String value) {
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Absolute value of a float: -1.5 gives 1.5 and 0 stays 0.
     */
    private float changSignNumber(float data) {
        if (data < 0) {
            return data * -1;
        } else {
            return data;
        }
    }

    /**
     * Double form of the same absolute value.
     */
    private double changSignNumber(double data) {
        if (data < 0) {
            return data * -1;
        } else {
            return data;
        }
    }

    /**
     * Serves computed fields on top of RecordCmp. Names in fieldCal come from hm (filled by
     * calulateDayTran when empty), the name action runs the recalculation, and prefixes such as
     * leaveremain_, leaveuse_, curlvuse_, curvacuse_, vacationuse_ and timelate ask
     * ServiceTimeWorking for leave and late totals. Other names return the stored field. Lang is
     * the __language parameter when given, else the profile's lang.
     */
    @Override
    public FieldManager getField(String fieldName) {
        String Lang = param.containsKey("__language")?(String) param.get("__language"):getUProfile().get("lang");
        String fieldCal =
                ",tmp_actual_late,tmp_late,tmp_leave,tmp_otwork,late_type,tmp_otbefore,tmp_otafter,"
                + "late_noround,leave_noround,ac_ot_noround,ot_before_noround,ot_after_noround,";
        FieldManager fm = super.getField(fieldName);
        // Both names are wrapped in commas so only whole entries match: tmp_late matches, late
        // alone does not.
        if (fieldCal.toLowerCase().indexOf(","+fieldName.toLowerCase() + ",") > -1) {
            // calculated values are filled lazily by calulateDayTran()
            if (hm.isEmpty()) {
                calulateDayTran();
            }

            // A name missing from hm yields 0.
            double data = 0;
            if (hm.containsKey(fieldName.toLowerCase())) {
                data = (Double) hm.get(fieldName.toLowerCase());
            }
            // A fresh String FieldManager replaces the stored field, so computed names never read
            // a table column.
            fm = initField("String", "", 100, 0, "");
            fm.setWorking(true);
            fm.setUProfile(userPro);
            fm.setDescription(fieldName);
            fm.setName(fieldName.toLowerCase());
            fm.set(data);
        } else if (fieldName.equalsIgnoreCase("action")) {
            // Asking for the field named action recalculates the row and returns the stored action
            // field.
            action();
        } else if (fieldName.equalsIgnoreCase("simhour_d")) {
            fm = initField("simhour_d");
            double data = 0;
            // Adds the hour_d of the matching Ttime_history1 row to this row's hour_d.
            data = getDouble("hour_d")+Double.parseDouble(getSimHour());
            fm.set(data);
        } else if (fieldName.equalsIgnoreCase("countEmpBu1")) {
            fm = initField("countEmpBu1");
        } else if (fieldName.equalsIgnoreCase("countEmpBu2")) {
            fm = initField("countEmpBu2");
        } else if (fieldName.equalsIgnoreCase("countEmpBu3")) {
            fm = initField("countEmpBu3");
        } else if (fieldName.equalsIgnoreCase("countEmpBu4")) {
            fm = initField("countEmpBu4");
        } else if (fieldName.equalsIgnoreCase("countEmpBu5")) {
            fm = initField("countEmpBu5");
        } else if (fieldName.equalsIgnoreCase("countEmpBranch")) {
            fm = initField("countEmpBranch");
        } else if (fieldName.equalsIgnoreCase("countEmpJob")) {
            fm = initField("countEmpJob");
        } else if (fieldName.equalsIgnoreCase("countEmpPosition")) {
            fm = initField("countEmpPosition");
        } //sumOt
        else if (fieldName.equalsIgnoreCase("sumOt")) {
            fm = initField("sumOt");
            FormulaString fs = new FormulaString();
            int ot1 = 0, ot2 = 0, ot3 = 0, ot5 = 0;
            double otsum = 0;
            // Each OT value goes through FormulaString.Tm_To_Min, the integers are summed and
            // Min_to_tm turns the total back, so the sum follows the fields' time format rather
            // than plain decimal addition.
            ot1 = fs.Tm_To_Min(Double.valueOf(getString("ot1")));
            ot2 = fs.Tm_To_Min(Double.valueOf(getString("ot2")));
            ot3 = fs.Tm_To_Min(Double.valueOf(getString("ot3")));
            ot5 = fs.Tm_To_Min(Double.valueOf(getString("ot5")));
            otsum = Double.valueOf(fs.Min_to_tm(ot1 + ot2 + ot3 + ot5));
            fm.set(otsum);
        } else if (fieldName.equalsIgnoreCase("timeoutsubin")) {
            try {
                CscCalendar time_in = new CscCalendar(getString("m_dt_bg"));
                time_in.setCSCTime(getFloat("m_tm_bg"));
                CscCalendar time_out = new CscCalendar(getString("m_dt_en"));
                time_out.setCSCTime(getFloat("m_tm_en"));
                CscCalendar break_in = new CscCalendar(getString("dt_breakin"));
                break_in.setCSCTime(getFloat("tm_breakin"));
                CscCalendar break_out = new CscCalendar(getString("dt_breakout"));
                break_out.setCSCTime(getFloat("tm_breakout"));
                DiffTime dt = new DiffTime();
                // DiffTime measures from the swipe-in to the swipe-out against the break window;
                // df formats the result with two decimals.
                float time = dt.TimeOutDiffTimeIn(time_in, time_out, break_in, break_out);
                fm = initField("String", "", 100, 0, "");
                fm.setWorking(true);
                fm.setUProfile(userPro);
                fm.setDescription(fieldName);
                fm.setName(fieldName.toLowerCase());
                fm.set(df.format(Double.parseDouble(String.valueOf(time))));
            } catch (Exception e) {
                MyLog.error(this, e);
            }
        } else if (fieldName.toLowerCase().indexOf("leaveremain_") > -1) {
            fm = initField("Float", fieldName, 20, 0, "LEAVE REMAIN");
            fm.setWorking(true);
            ServiceTimeWorking st = new ServiceTimeWorking();
            st.setUProfile(userPro);
            // The leave type is everything after the first underscore: leaveremain_SL asks for
            // type SL.
            String lv_type = fieldName.substring(fieldName.indexOf("_") + 1, fieldName.length());
            fm.set(st.getLeaveRemain(getString("employeeid"), lv_type));
        } else if (fieldName.toLowerCase().indexOf("leaveuse_") > -1) {
            fm = initField("Float", fieldName, 20, 0, "LEAVE USE");
            fm.setWorking(true);
            ServiceTimeWorking st = new ServiceTimeWorking();
            st.setUProfile(userPro);
            String lv_type = fieldName.substring(fieldName.indexOf("_") + 1, fieldName.length());
            // Leave use is counted between the dates in company configs ta1001 and ta1002.
            CscCalendar cscLeaveStart = new CscCalendar(StaticConfig.getConfigCompany(userPro, "ta1001"));
            CscCalendar cscLeaveEnd = new CscCalendar(StaticConfig.getConfigCompany(userPro, "ta1002"));
            fm.set(st.getTimeLeaveUse(getString("employeeid"), cscLeaveStart.getYYYYMMDD(), cscLeaveEnd.getYYYYMMDD(), lv_type));
        } else if (fieldName.toLowerCase().indexOf("curlvuse_") > -1) {
            fm = initField("Float", fieldName, 20, 0, "CURRENT LEAVE USE");
            fm.setWorking(true);
            ServiceTimeWorking st = new ServiceTimeWorking();
            st.setUProfile(userPro);
            // Name form curlvuse_<type> or curlvuse_<type>_<end date>: with two parts the end date
            // comes from ta1002, with three the third part is the end date; the start is always
            // ta1001.
            String[] dataFromFormula = fieldName.split("_");
            String lv_type = "", curDate = "";
             
            if(dataFromFormula.length<3){
                lv_type = dataFromFormula[1]; 
                curDate = StaticConfig.getConfigCompany(userPro, "ta1002");                  
            }else{
                lv_type = dataFromFormula[1]; 
                curDate = dataFromFormula[2];
            }
            
            CscCalendar cscLeaveStart = new CscCalendar(StaticConfig.getConfigCompany(userPro, "ta1001"));
            CscCalendar cscLeaveEnd = new CscCalendar(curDate);
            fm.set(st.getTimeLeaveUse(getString("employeeid"), cscLeaveStart.getYYYYMMDD(), cscLeaveEnd.getYYYYMMDD(), lv_type));
            
        } else if (fieldName.toLowerCase().indexOf("curvacuse_") > -1) {
            fm = initField("Float", fieldName, 20, 0, "CURRENT VACATION USE");
            fm.setWorking(true);
            ServiceTimeWorking st = new ServiceTimeWorking();
            st.setUProfile(userPro);
            // Same pattern as curlvuse_ over the vacation window: start from ta1003, end from
            // ta1004 or from the third name part.
            String[] dataFromFormula = fieldName.split("_");
            String lv_type = "", curDate = "";
              
            if(dataFromFormula.length<3){
                lv_type = dataFromFormula[1]; 
                curDate = StaticConfig.getConfigCompany(userPro, "ta1004");                  
            }else{
                lv_type = dataFromFormula[1]; 
                curDate = dataFromFormula[2];
            }
            
            CscCalendar cscVacationStart = new CscCalendar(StaticConfig.getConfigCompany(userPro, "ta1003"));
            CscCalendar cscVacationEnd = new CscCalendar(curDate);
            fm.set(st.getTimeLeaveUse(getString("employeeid"), cscVacationStart.getYYYYMMDD(), cscVacationEnd.getYYYYMMDD(), lv_type));
        } else if (fieldName.toLowerCase().indexOf("vacationuse_") > -1) {
            // Vacation use over the full ta1003 to ta1004 window.
            fm = initField("Float", fieldName, 20, 0, "VACATION USE");
            fm.setWorking(true);
            ServiceTimeWorking st = new ServiceTimeWorking();
            st.setUProfile(userPro);
            String lv_type = fieldName.substring(fieldName.indexOf("_") + 1, fieldName.length());
            CscCalendar cscVacationStart = new CscCalendar(StaticConfig.getConfigCompany(userPro, "ta1003"));
            CscCalendar cscVacationEnd = new CscCalendar(StaticConfig.getConfigCompany(userPro, "ta1004"));
            fm.set(st.getTimeLeaveUse(getString("employeeid"), cscVacationStart.getYYYYMMDD(), cscVacationEnd.getYYYYMMDD(), lv_type));
        } else if (fieldName.toLowerCase().indexOf("timelate") == 0) {
            // timelate must start the name; an optional part after an underscore replaces the
            // ta1002 end date, with ta1001 as start.
            fm = initField("Float", fieldName, 20, 0, "TIME LATE");
            fm.setWorking(true);
            ServiceTimeWorking st = new ServiceTimeWorking();
            st.setUProfile(userPro);
            String[] dataFromFormula = fieldName.split("_");
            String curDate = "";
             
            if(dataFromFormula.length<2){
                curDate = StaticConfig.getConfigCompany(userPro, "ta1002");                  
            }else{
                curDate = dataFromFormula[1];
            }
            
            CscCalendar cscLateStart = new CscCalendar(StaticConfig.getConfigCompany(userPro, "ta1001"));
            CscCalendar cscLateEnd = new CscCalendar(curDate);
            fm.set(st.getTimeLate(getString("employeeid"), cscLateStart.getYYYYMMDD(), cscLateEnd.getYYYYMMDD()));
        } else if (fieldName.equalsIgnoreCase("EVENTGRP1DESC")) {
            fm = initField("String", fieldName, 80, 0, "EVENTGRP1DESC");
            fm.setWorking(true);
            fm.setUProfile(userPro);
            try {
                // Looks up the employee's branchid, then the MEVENTGRP1 row for that branch and
                // the row's eventgrp, and returns edesc for an eng language or tdesc otherwise;
                // any failure is logged.
                DbInquiry branchid = new InitialInquiry(getUProfile()).getDbInquiry("memployee");
                branchid.setColumn("*");
                branchid.setFilter("employeeid='" + sqlValue(getString("employeeid")) + "'");
                branchid.refresh();
                branchid.next();

                DbInquiry eventgrp1 = new InitialInquiry(getUProfile()).getDbInquiry("MEVENTGRP1");
                eventgrp1.setColumn("eventgrpid,branchid,tdesc,edesc");
                eventgrp1.setFilter("branchid='" + sqlValue(branchid.getString("branchid")) + "' and eventgrpid='" + sqlValue(getString("eventgrp")) + "'");
                eventgrp1.refresh();
                eventgrp1.next();
                if (Lang.equalsIgnoreCase("eng")) {
                    fm.set(eventgrp1.getString("edesc"));
                } else {
                    fm.set(eventgrp1.getString("tdesc"));
                }
            } catch (Exception ex) {
                MyLog.error(this, ex);
            }
        } else if (fieldName.equalsIgnoreCase("LEAVE_TABSENT_NSTDA")) {
            // Looks through every TABSENT_NSTDA row of the employee and keeps the description of
            // the last row whose start and end dates contain dateid; empty when none does.
            fm = initField("String", fieldName, 20, 0, "LEAVE_TABSENT_NSTDA");
            fm.setWorking(true);
            String absent = "";
            CheckNull chk = new CheckNull();
            CscCalendar date2 = new CscCalendar(getString("dateid"));
            String sql = "select ev.tdesc as tdesc,ev.edesc as edesc,tab.start_date , tab.end_date as end_date "
                    + "from TABSENT_NSTDA tab "
                    + "left join MEVENTGRP ev on tab.TYPE_ABSENT = ev.EVENTGRPID  "
                    + "where EMPLOYEEID='" + sqlValue(getString("employeeid")) + "'";
            String dbName = getUProfile().getDbName();
            String tableName = "TABSENT_NSTDA";
            try {
                DataSet ds = new DataSet(sql, dbName, tableName);
                ds.initConnection(getUProfile());
                while (ds.next()) {
                    CscCalendar st = new CscCalendar(chk.chkNullString(ds.getString("start_date")));
                    CscCalendar en = new CscCalendar(chk.chkNullString(ds.getString("end_date")));
                    if (date2.afterEqualsDate(st) && date2.beforeEqualsDate(en)) {
                        // The language here comes from the user profile only, not from the
                        // __language parameter used above.
                        if (getUProfile().get("lang").equalsIgnoreCase("THA")) {
                            absent = chk.chkNullString(ds.getString("tdesc"));
                        } else {
                            absent = chk.chkNullString(ds.getString("edesc"));
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            fm.set(absent);
        }
        return fm;
    }

    /**
     * Reads hour_d of the Ttime_history1 row for the same employee, company and date; an error
     * leaves the empty string.
     */
    private String getSimHour() {
        String hr = "";
        DbInquiry inq = null;
        try {
            CscCalendar cs = new CscCalendar(getString("dateid"));
            String sql = "employeeid='" + sqlValue(getString("employeeid")) + "' and companyid='" + sqlValue(getString("companyid")) + "' and dateid='" + sqlValue(cs.getYYYYMMDD()) + "'";

            inq = new InitialInquiry(userPro).getDbInquiry();
            inq.setParam(param);
            inq.setSchemaName(userPro.getSchemaName());
            inq.initMyTable("Ttime_history1", sql, "");
            inq.setColumn("*");
            inq.refresh();
            inq.next();
            hr = inq.getString("hour_d");
        } catch (Exception e) {
            MyLog.error(this, e);
        } finally {
            try {
                inq.closeConnection();
            } catch (Exception e) {
                MyLog.error(this, e);
            }
        }
        return hr;
    }

    /**
     * Copies organisation and pay fields from the employee record (getEmpRecord) into the row and
     * sets daytype from dateid; a failure part way leaves the earlier fields set.
     */
    private void setEmployeeDetail() {
        try {
            DbRecord rec = getEmpRecord();
            set("emp_position", rec.getString("emp_position"));
            set("emp_group", rec.getString("emp_group"));
            set("branch", rec.getString("branch"));
            set("jobcode", rec.getString("job"));
            set("bu1", rec.getString("bu1"));
            set("bu2", rec.getString("bu2"));
            set("bu3", rec.getString("bu3"));
            set("bu4", rec.getString("bu4"));
            set("bu5", rec.getString("bu5"));
            set("bossid", rec.getString("bossid"));
            set("emp_level", rec.getString("emp_level"));
            set("costcenter", rec.getString("costcenter"));
            set("salatype", rec.getString("salatype"));
            set("currency", rec.getString("costcenter"));

            set("salary", rec.getString("salary"));
            set("every", rec.getString("emp_every"));

            set("workarea", rec.getString("workarea"));
            CscCalendar csc = new CscCalendar(getString("dateid"));
            set("daytype", csc.getCSCDOW());
        } catch (Exception e) {
            MyLog.error(this, e);
        }
    }

    /**
     * Rounds value with the RoundingTime rule named by roundid; a failing rule gives 0.0, not the
     * unrounded value.
     */
    public double getRoudingValue(String roundid, double value) {
        double result = 0.0;
        try {
            RoundingTime rt = new RoundingTime(roundid, value);
            rt.setUProfile(userPro);
            result = rt.getRounding();
        } catch (Exception e) {
            MyLog.error(this, e);
        }

        return result;
    }

	/**
	 * Full recalculation of the row. It clears hm, reads the ta1008 to ta1011 switches, loads the
	 * shift maps, then reads the tmp_ fields through getField, which makes calulateDayTran fill hm
	 * once. From there it applies bus late, works out hour_d and hour_s, marks absence and
	 * holidays, derives date_actual, fills cost defaults, and ends with setNotPunch,
	 * chkPeriodOnShiftWithCurrentTime and initCompensate. Returns false only when an exception
	 * escapes the inner tries.
	 */
	protected boolean action() {
		try {
			// Emptying hm is what makes the first getField call below rerun calulateDayTran
			// instead of returning the results of an earlier run.
			hm.clear();
			setEmpTimeCode();

			long time = System.currentTimeMillis();

			String flag_ot = "0";
			try {
				// A config value of exactly "1" turns on OT adjustment and any other value turns
				// it off; a failure to read the config keeps the previous setting.
				flag_ot = StaticConfig.getConfigCompany(userPro, "ta1008");
				if (flag_ot.equals("1")) {
					calOTAdjust = true;
				} else {
					calOTAdjust = false;
				}
			} catch (Exception e) {
				MyLog.error("Can't get ConfigCompany TA1008", e);
			}

			String flag_cost = "0";
			try {
				flag_cost = StaticConfig.getConfigCompany(userPro, "ta1009");
				if (flag_cost.equals("1")) {
					calCostcenter = true;
				} else {
					calCostcenter = false;
				}
			} catch (Exception e) {
				MyLog.debug("Can't get ConfigCompany TA1009");
			}

			String flag_buslate = "0";
			try {
				flag_buslate = StaticConfig.getConfigCompany(userPro, "ta1010");
				if (flag_buslate.equals("1")) {
					calBusLate = true;
					loadBusLate();
				} else {
					calBusLate = false;
				}
			} catch (Exception e) {
				MyLog.debug("Can't get ConfigCompany TA1010");
			}

			String flag_unused = "0";
			try {
				flag_unused = StaticConfig.getConfigCompany(userPro, "ta1011");
				if (flag_unused.equals("1")) {
					calUnused = true;
					loadUnused();
				} else {
					calUnused = false;
				}
			} catch (Exception e) {
				MyLog.debug("Can't get ConfigCompany TA1011");
			}

			// The shift maps must be loaded before the getField calls below, since calulateDayTran
			// reads hmTime and hmDayTime.
			loadTimeData();
			loadDayTimeData();

			hm.remove("tmp_late"); // late
			hm.remove("tmp_leave"); // leave
			hm.remove("tmp_otwork"); // actual ot (ot after late/leave
										// reducing)
			hm.remove("tmp_otbefore"); // ot before shift time
			hm.remove("tmp_otafter"); // ot after shift time
			hm.remove("late_type");

			set("lt", getField("tmp_late").getString());
			set("m_lv", getField("tmp_leave").getString());
			set("ac_ot", getField("tmp_otwork").getString()); // actual
																// ot
																// (ot
																// after
																// late/leave
																// reducing)
			set("ot_before", getField("tmp_otbefore").getString()); // ot
																	// before
																	// shift
																	// time
			set("ot_after", getField("tmp_otafter").getString()); // ot
																	// after
																	// shift
																	// time

			actual_late = getField("tmp_actual_late").getFloat();
			// Kept in fields so getString can serve the unrounded figures and calulateHourD can
			// compare m_lv with leave_noround.
			late_noround = getField("late_noround").getFloat();
			leave_noround = getField("leave_noround").getFloat();
			ac_ot_noround = getField("ac_ot_noround").getFloat();
			ot_before_noround = getField("ot_before_noround").getFloat();
			ot_after_noround = getField("ot_after_noround").getFloat();

			// Uses b from calulateDayTran: a day resolved as absence with document S or A gets its
			// date fields reset to dateid.
			setDefaultDate();

			CscCalendar dateLate = new CscCalendar(getString("dateid"));

			// overwrite late from bus late time
			if (calBusLate) {
				if (hmBusLate == null) {
					getBusLate();
				}
				// Bus late override: when the row is late and a bus late time exists for dateid,
				// lt becomes the swipe-in minus that time on the c_ start date, or 0 when the
				// swipe-in is not later. Example: bus time 08.30 and swipe-in 08.20 give lt 0.
				if (getFloat("lt") > 0 && hmBusLate.containsKey(dateLate.getDDMMYYYY())) {
					CscCalendar c1 = new CscCalendar(getString("m_dt_bg"));
					c1.setCSCTime(getFloat("m_tm_bg"));
					CscCalendar c2 = new CscCalendar(getString("c_dt_bg"));
					c2.setCSCTime(Float.parseFloat(hmBusLate.getString(dateLate.getDDMMYYYY())));

					float s1 = c1.subForHour(c2);

					if (s1 > 0) {
						// late
						set("lt", s1);
					} else {
						set("lt", 0);
					}
				}
			}

			String strTime0id = getString("time0id");
			if (strTime0id.equals(""))
				strTime0id = empTimeCode;
			// Local map of the chosen shift's properties, shadowing the field of the same name.
			MyHashMap hmTime = (MyHashMap) this.hmTime.get(strTime0id);
			String stick_type = (String) hmTime.get("STICKTM"); // sticktime or
																// not
			float h = 0;
			// A STICKTM T shift without A in tr_type keeps the hour_d set by calulateDayTran from
			// DayCalculation; all others recompute it in calulateHourD.
			if (stick_type.equalsIgnoreCase("T") && getString("tr_type").indexOf("A") == -1) {
				h = getFloat("hour_d");
			} else {
				h = calulateHourD();
			}

			try {
				String hour_count = (String) hmTime.get("HOUR_COUNT");
				if (hour_count.equals("0")) {// not be a time sum
					if (getString("eventgrp").equals("O") || ((getString("eventgrp").equals("H") || getString("eventgrp").equals("I")) && getFloat("ap_ot") > 0)) {
						// OT day or holiday with approved OT: cap to ap_ot
						if (h > getFloat("ap_ot")) {
							h = getFloat("ap_ot");
						}
					} else {
						if (h > Float.parseFloat((String) hmTime.get("HOUR_D"))) {
							h = Float.parseFloat((String) hmTime.get("HOUR_D"));
						}
					}
				}
			} catch (Exception e) {
				MyLog.error(this, e);
			}
			// A negative result is stored as 0.
			if (h < 0) {
				set("hour_d", 0);
			} else {
				set("hour_d", h);
			}

			try {
				// A zero hour_s is filled from getHourD, the Mtime1 hour_d for this day of week.
				if (getFloat("hour_s") == 0) {
					set("hour_s", getHourD());
				}
			} catch (Exception e) {
				MyLog.error(this, e);
			}

			// Non-stick shifts on a T day store the c_ span as hour_d, capped at hour_s.
			if (stick_type.equals("N")) { // NON STICK TIME
				CscCalendar st = getCscCalendar("c_dt_bg");
				CscCalendar en = getCscCalendar("c_dt_en");
				st.setCSCTime(getFloat("c_tm_bg"));
				en.setCSCTime(getFloat("c_tm_en"));

				if (getString("eventgrp").equals("T")) {
					float whr = en.subForHour(st);
					if (whr > getFloat("hour_s")) { // work more than shift
						// work hour
						set("hour_d", getString("hour_s"));
					} else {
						set("hour_d", whr);
					}
				}
			}

			MyHashMap hmTmp;
			// A row marked absent (late_type not "NULL") without a leave document takes the ABSENT
			// code: as eventgrp when it has leave time, otherwise J turns into T; lv_ty always
			// takes the code, and m_lv and tmp_leave are capped at hour_s.
			if (!hm.get("late_type").equals("NULL") && !getString("doctype").equals("A")) {
				hmTmp = (MyHashMap) this.hmTime.get(strTime0id);
				if (getFloat("m_lv") > 0) {
					set("eventgrp", (String) hmTmp.get("ABSENT"));
				} else if (getString("eventgrp").equals("J")) {
					set("eventgrp", "T");
				}
				set("lv_ty", (String) hmTmp.get("ABSENT"));
				if (getFloat("m_lv") > getFloat("hour_s")) {
					set("m_lv", getString("hour_s"));
					set("tmp_leave", getString("hour_s"));
				}
			}
			if ((getString("EVENTGRP").equals("H") || getString("EVENTGRP").equals("I")) && getString("DOCNO").equals("")) {
				set("lt", 0);
				set("m_lv", 0);
				set("c_lv", 0);
				hm.put("late_type", "NULL");

				hm.put("tmp_late", new Double(String.valueOf(0)));
				hm.put("tmp_leave", new Double(String.valueOf(0)));
				hm.put("tmp_otwork", new Double(String.valueOf(0)));
			}
			try {
				// ta1005 is the company cut-off time used to derive date_actual from dateid.
				double times = Double.parseDouble(StaticConfig.getConfigCompany(userPro, "ta1005"));

				// CONVERT TO DATE ACTUAL
				CscCalendar c_in = new CscCalendar(getString("sh_dt_bg"));
				c_in.setCSCTime(getFloat("sh_tm_bg"));
				CscCalendar c_out = new CscCalendar(getString("sh_dt_en"));
				c_out.setCSCTime(getFloat("sh_tm_en"));

				// For OT documents the c_ period is used instead of the shift period.
				if (getString("doctype").equals("B") || getString("doctype").equals("O") || getString("doctype").equals("OM")) {
					c_in = new CscCalendar(getString("c_dt_bg"));
					c_in.setCSCTime(getFloat("c_tm_bg"));
					c_out = new CscCalendar(getString("c_dt_en"));
					c_out.setCSCTime(getFloat("c_tm_en"));
				}
				// date_actual starts as dateid. It moves a day forward when a shift crossing
				// midnight starts at the cut-off, or when a same-day shift ends at it, and a day
				// back when a same-day shift starts before the cut-off on dateid. Example: cut-off
				// 6.00 and a shift from 1.00 to 5.00 on dateid give the previous day.
				CscCalendar cscDate = new CscCalendar(getString("dateid"));
				cscDate.setCSCTime(times);

				// shift boundary on the cut-off time moves the actual date
				if (!c_in.equalsDate(c_out) && c_in.getCSCTime() == times) {
					cscDate.incDate();
				} else if (c_in.equalsDate(c_out) && c_out.getCSCTime() == times) {
					cscDate.incDate();
				} else if (c_in.equalsDate(c_out) && c_in.before(cscDate)) {
					cscDate.decDate();
				}
				set("date_actual", cscDate.getYYYYMMDD());
			} catch (Exception e) {
				MyLog.error(this, e);
			}
			CscCalendar csc = new CscCalendar(getString("dateid"));
			set("daytype", csc.getCSCDOW());

			// A blank or NONE borrow cost center and OT salary type default to the employee's
			// costcenter.
			if (getString("cost_borrow").trim().equals("") || getString("cost_borrow").trim().equals("NONE")) {
				set("cost_borrow", getString("costcenter"));
			}
			if (getString("ot_salatype").trim().equals("") || getString("ot_salatype").trim().equals("NONE")) {
				set("ot_salatype", getString("costcenter"));
			}
			
			// Order matters: setNotPunch may mark the day NP, chkPeriodOnShiftWithCurrentTime may
			// then turn a waiting row back to T, and initCompensate runs last on the settled
			// values.
			setNotPunch();
			
			chkPeriodOnShiftWithCurrentTime();
			initCompensate();
			
			time = System.currentTimeMillis() - time;
		} catch (Exception e) {
			MyLog.error(this, e);
			return false;
		}
		return true;
	}

	/**
	 * Fills the OT fields of the row: with OT adjustment on and a non-J day, values come from the
	 * Totadjust1 entry for dateid, otherwise processOT runs the OT formulas. It then applies any
	 * cost center borrowing for the date and, for shifts other than STICKTM N, sets the warning
	 * fields. It reads the row's time0id without falling back to empTimeCode.
	 */
	public void PreProcessOT() {
		try {
			String strTime0id = getString("time0id");
			HashMap propertyShf = (HashMap) hmTime.get(strTime0id);
			String stick_type = (String) propertyShf.get("STICKTM");
			if (calOTAdjust && !getString("eventgrp").equals("J")) {
				try {
					CscCalendar cs = new CscCalendar(getString("dateid"));
					if (hmOTAdjust == null) {
						hmOTAdjust = loadOTAdjust();
					}
					if (hmOTAdjust != null) {
						// When adjustment is on but no entry exists for this date, neither the
						// adjustment nor processOT runs, so the OT fields keep their values.
						if (hmOTAdjust.containsKey(cs.getDDMMYYYY())) {
							MyHashMap hmAdj = (MyHashMap) hmOTAdjust.get(cs.getDDMMYYYY());

							set("ac_ot", hmAdj.getDouble("ot_total"));
							set("ap_ot", hmAdj.getDouble("ot_total"));
							set("ot1", hmAdj.getDouble("ot1_total"));
							set("ot5", hmAdj.getDouble("ot5_total"));
							set("ot2", hmAdj.getDouble("ot2_total"));
							set("ot3", hmAdj.getDouble("ot3_total"));

							// tmp_otwork is updated too, so a later getField("tmp_otwork") agrees
							// with ac_ot.
							hm.put("tmp_otwork", new Double(hmAdj.getString("ot_total")));
						}
					} else if (calotflag) {
						processOT();
					} else
						MyLog.debug("!! OT will not be process coz input flage is 0 from TAU151 page !!");
				} catch (Exception e) {
				}
			} else {
				processOT();
			}

			if (calCostcenter) {
				CscCalendar cs = new CscCalendar(getString("dateid"));
				if (hmCostcenter == null)
					hmCostcenter = loadCostcenter();
				// A borrowing row covering dateid replaces cost_borrow with its new cost center.
				if (hmCostcenter != null && hmCostcenter.containsKey(cs.getDDMMYYYY())) {
					String cosCode = (String) hmCostcenter.get(cs.getDDMMYYYY());
					set("cost_borrow", cosCode);
				}
			}

			if (!stick_type.equals("N")) {
				setWarningMsg();
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
	}

	/**
	 * Runs the Otformula rules through CalOT for this row. When formulas exist, it gathers the
	 * employee TA record, the shift record from getShiftProp, the holiday and event maps and the
	 * parent Ttime_current record, runs CalOT and writes its result variables back: names starting
	 * with _ go into this row, names starting with # into the parent. With no formulas nothing
	 * changes. Errors are logged and recorded in ttl.
	 */
	public void processOT() {
		try {
			String stick_type = (String) hmTime.get("STICKTM");

			Double ot1 = null, ot5 = null, ot2 = null, ot3 = null, ac_ot = null;

			long time = System.currentTimeMillis();

			if (timeRec == null) {
				timeRec = new InitialRecord(userPro).getDbRecord("Mtime0");
				timeRec.set("time0id", getString("time0id"));
				timeRec.set("companyid", getString("companyid"));
				timeRec.search();
			}

			MyHashMap result = new MyHashMap();
			MyTreeMap hFormulaOT = getOTHashMap();
			Memployee_ta rec = getEmpTARecord();
			if (!hFormulaOT.isEmpty()) {
				time = System.currentTimeMillis();
				// A CalOT handed in through setCalOTProcess is reused with setRuntimeValue; a new
				// one is built with initValue only when none exists.
				calOT = getCalOTProcess();
				if (calOT != null) calOT.setTTimecurent1(this);
				HashMap hol = null;
				try {
					if (hmHoliday == null || hmHoliday.isEmpty()) {
						loadHolidayData();
					}
					// Holiday dates for the shift's HOLIDAYCODE; a failure or missing code leaves
					// an empty map, so no date counts as a holiday.
					hol = (HashMap) hmHoliday.get(((MyHashMap) hmTime.get(getString("time0id"))).getString("HOLIDAYCODE"));
				} catch (Exception e) {
					MyLog.error(this, e);
				}
				if (hol == null) {
					hol = new HashMap();
				}
				HashMap eventgrp = null;
				try {
					eventgrp = refreshRecLoadEventData();
				} catch (Exception e) {
					MyLog.error(this, e);
				}
				if (eventgrp == null) {
					eventgrp = new HashMap();
				}

				// The parent record receives the # results; it must be a Ttime_current, or the
				// cast throws and processOT ends in its catch.
				Ttime_current tRec = (Ttime_current) getParent();

				if (calOT == null) {
					calOT = new CalOT(userPro);
					DiffTime dt = new DiffTime();
					calOT.initValue(rec, this, getShiftProp(), hol, eventgrp, tRec, dt, StaticProperties.messagePools);
				} else {
					calOT.setRuntimeValue(rec, this, getShiftProp(), hol, eventgrp, tRec);
				}
				MyHashMap varResult = calOT.processOT(hFormulaOT, result);
				time = System.currentTimeMillis() - time;

				time = System.currentTimeMillis();

				MessagePools msg = new MessagePools();
				msg.loadMessage();
				String strNoSwipeDataTH = msg.getMessage("MSGTA0001", "THA");
				String strNoSwipeDataEN = msg.getMessage("MSGTA0001", "ENG");

				time = System.currentTimeMillis() - time;

				time = System.currentTimeMillis();

				Iterator it = varResult.keySet().iterator();
				boolean isNumber = false;
				while (it.hasNext()) {
					String key = it.next().toString();
					String var = varResult.getString(key);
					isNumber = false;
					try {
						// Negative numbers are clamped to "0"; isNumber is set only by that clamp,
						// so only clamped values are copied into hmOT and, for AC_OT keys, into
						// tmp_otwork. Text that is not a number is logged and kept as it is.
						if (!var.equals("") && Double.parseDouble(var) < 0) {
							var = "0";
							isNumber = true;
						}
					} catch (Exception e) {
						MyLog.warn("VARIABLE IS NOT NUMBER!!! :" + key + "     VALUE:" + var);
					}
					// A leading _ writes this row, so key _OT1 sets field OT1; a leading # writes
					// the parent.
					if (!key.equals("") && key.substring(0, 1).equals("_")) {
						set(key.substring(1, key.length()), var);
						if (isNumber) {
							hmOT.put(key.substring(1, key.length()), new Double(String.valueOf(var)));
							if (key.indexOf("AC_OT") > -1) {
								hm.put("tmp_otwork", new Double(String.valueOf(var)));
							}
						}
					} else if (!key.equals("") && key.substring(0, 1).equals("#")) {
						// text values go to the parent record
						if (key.toUpperCase().indexOf("TDESC") >= 0 && var.indexOf("ลา") >= 0 && var.indexOf("เวลา") >= 0 && var.indexOf(strNoSwipeDataTH) >= 0) {
							// In a Thai description that holds both marker words and the no-swipe
							// message, the message is removed; if nothing else is left, the
							// message is put back.
							var = var.replace(strNoSwipeDataTH, "");
							if (var.trim().equals("")) {
								var = strNoSwipeDataTH;
							}
						}
						// An English description mentioning leave loses the no-swipe message.
						if (key.toUpperCase().indexOf("EDESC") >= 0 && var.toLowerCase().indexOf("leave") >= 0 && var.indexOf(strNoSwipeDataEN) >= 0) {
							var = var.replace(strNoSwipeDataEN, "");
						}
						tRec.set(key.substring(1, key.length()), var);
					}
				}

				time = System.currentTimeMillis() - time;

				time = System.currentTimeMillis();

				// Loads any shift entries missing from hmTime after CalOT has run.
				loadTimeData();
				String strOTStang = ((MyHashMap) hmTime.get(getString("time0id"))).getString("OTSTANG");

				ot1 = getDouble("ot1");
				ot5 = getDouble("ot5");
				ot2 = getDouble("ot2");
				ot3 = getDouble("ot3");
				ac_ot = getDouble("ac_ot");
			}
			time = System.currentTimeMillis() - time;
		} catch (Exception e) {
			MyLog.error(this, e);
			ttl.addDateError("ERROR", getString("dateid"), e.getMessage());
		}
	}

	/**
	 * True when the date's yyyyMMdd key is a holiday of the shift's HOLIDAYCODE; the holiday map
	 * is loaded when that code is missing. An empty time0id falls back to empTimeCode.
	 */
	private boolean chkHoliday(String date) {

		String strTime0id = getString("time0id");
		if (strTime0id.equals(""))
			strTime0id = empTimeCode;

		CscCalendar cs = new CscCalendar(date);

		HashMap propertyShf = (HashMap) hmTime.get(strTime0id);
		String hol = (String) propertyShf.get("HOLIDAYCODE");
		if (!getHolidayHashMap().containsKey(hol))
			loadHolidayData();

		MyHashMap hm = (MyHashMap) hmHoliday.get(hol);

		if (hm.containsKey(cs.getYYYYMMDD())) {
			return true;
		}
		return false;
	}

	/**
	 * Marks stop days. For a STATUS 1 shift, the day's shift code is read from the Mtime2 roster
	 * row for the month and year of date_actual, in a column named TIME plus the day of month plus
	 * 1. A stop day on date_actual sets eventgrp H, and one on the swipe-out date sets lv_ty H.
	 * Without a roster row, or for other shifts, chkStopDay decides lv_ty. C and CH documents on
	 * an H day always get lv_ty H. Only RemoteException is caught here.
	 */
	private void chkStopInShift() {
		try {
			CscCalendar cs = new CscCalendar(getString("date_actual"));
			CscCalendar cs1 = new CscCalendar(getString("m_dt_en"));

			MyHashMap hmProp = (MyHashMap) hmTime.get(getString("time0id"));
			if (hmProp.getString("STATUS").equalsIgnoreCase("1")) { // shift per
																	// day taken
																	// from Mtime2
				String filter = "time0id='" + empTimeCode + "' and monthid=" + (cs.getMonth() + 1) + " and yearid=" + cs.getYear();

				if (inqTime2 == null) {
					inqTime2 = new InitialInquiry(userPro).getDbInquiry();
					inqTime2.setParam(param);
					inqTime2.setSchemaName(userPro.getSchemaName());
					inqTime2.initMyTable("Mtime2", "", "");
					inqTime2.setColumn("*");
				}
				inqTime2.setFilter(filter);
				inqTime2.refresh();
				if (inqTime2.next()) {
					String shiftID = inqTime2.getString("TIME" + cs.getDD() + "1");
					String shiftOutID = inqTime2.getString("TIME" + cs1.getDD() + "1");

					if (!getTimeHashMap().containsKey(shiftID) || !getTimeHashMap().containsKey(shiftOutID)) {
						loadDayTimeData(shiftID);
						loadDayTimeData(shiftOutID);
					}
					MyHashMap hm = (MyHashMap) hmDayTime.get(shiftID);
					MyHashMap propertiesDayTime = (MyHashMap) hm.get(String.valueOf(cs.getCSCDOW()));

					// The day's Mtime1 entry is looked up by the CSC day of week of the date.
					if (propertiesDayTime.getString("stopday").equals("1")) {
						set("eventgrp", "H");
					}
					if (!shiftOutID.equals("")) {
						hm = (MyHashMap) hmDayTime.get(shiftOutID);
						propertiesDayTime = (MyHashMap) hm.get(String.valueOf(cs1.getCSCDOW()));
						if (propertiesDayTime.getString("stopday").equals("1")) {
							set("lv_ty", "H");
						}
					}
				} else if (chkStopDay(getString("m_dt_en"))) {
					set("lv_ty", "H");
				}
				inqTime2.closeConnection();
			} else if (chkStopDay(getString("m_dt_bg"))) {
				set("lv_ty", "H");
			}

			if ((getString("doctype").equals("C") || getString("doctype").equals("CH")) && getString("eventgrp").equals("H")) {
				set("lv_ty", "H");
			}
		} catch (RemoteException e) {
			MyLog.error(this, e);
		}
	}

	/**
	 * True when the row's shift has stopday 1 for the day of week of date. Rows whose doctype or
	 * olddoctype is CH are never stop days, and a missing shift or day entry gives false.
	 */
	private boolean chkStopDay(String date) {
		if (getString("doctype").equals("CH") || getString("olddoctype").equals("CH")) {
			// skip when the record is a working day change
			return false;
		}

		CscCalendar cs = new CscCalendar(date);
		String day = String.valueOf(cs.getCSCDOW());

		MyHashMap hm = null;
		loadDayTimeData(getString("time0id"));
		hm = (MyHashMap) hmDayTime.get(getString("time0id"));

		if (hm != null) {
			if (!hm.isEmpty()) {
				MyHashMap propertiesDayTime = (MyHashMap) hm.get(day);
				if (propertiesDayTime != null) {
					if (!propertiesDayTime.isEmpty()) {
						if (propertiesDayTime.getString("stopday").equals("1")) {
							return true;
						}
					}
				}
			}
		}
		return false;

	}

	private void chkIsNonWorkDay() {
		chkStopInShift();

		boolean chkStop = chkStopDay(getString("date_actual"));
		boolean chkHoliday = chkHoliday(getString("date_actual"));
		if (chkStop && getString("eventgrp").equals("O")) {
			set("eventgrp", "H");
		}
		if (chkHoliday) {
			set("eventgrp", "I");
		} else if (!chkHoliday && getString("eventgrp").equals("I")) {
			set("eventgrp", "T");
		}

		if (chkHoliday(getString("m_dt_en"))) {
			set("lv_ty", "I");
		}
	}

	private float calulateHourD() {
		float hourD = 0.0F;
		try {
			String strTime0id = this.getString("time0id");
			if (strTime0id.equals("")) {
				strTime0id = this.empTimeCode;
			}

			MyHashMap hmTmp = (MyHashMap) this.hmTime.get(strTime0id);

			String value = hmTmp.getString("HOUR_COUNT");
			String stick_type = hmTmp.getString("STICKTM");

			CscTime c = new CscTime(0.0F);

			if (this.getString("DOCTYPE").equals("A")) {
				// Leave covering the full scheduled hour_s keeps hour_s; partial leave uses the
				// adjusted worked span.
				if (this.getFloat("m_lv") == this.getFloat("hour_s")) {
					c = new CscTime(this.getFloat("hour_s"));
				} else {
					c = new CscTime(getHourDAdjust(value));
				}
			} else {

				if (stick_type.equals("N")) {

					CscCalendar c1 = new CscCalendar(this.getString("c_dt_bg"));
					c1.setCSCTime(this.getFloat("c_tm_bg"));

					CscCalendar c2 = new CscCalendar(this.getString("c_dt_en"));
					c2.setCSCTime(this.getFloat("c_tm_en"));

					c = new CscTime(c2.subForHour(c1));
				} else {
					c = new CscTime(getHourDAdjust(value));
				}
			}

			// An O day's worked hours are its actual OT.
			if (this.getString("EVENTGRP").equalsIgnoreCase("O")) {
				hourD = this.getFloat("ac_ot");
			} else if (this.getString("EVENTGRP").equalsIgnoreCase("H")
					|| this.getString("EVENTGRP").equalsIgnoreCase("I")) {
				CscCalendar st = new CscCalendar(this.getString("m_dt_bg"));
				CscCalendar en = new CscCalendar(this.getString("m_dt_en"));

				st.setCSCTime(Float.parseFloat(this.getString("m_tm_bg")));
				en.setCSCTime(Float.parseFloat(this.getString("m_tm_en")));

				// a missing punch on a holiday counts no hours
				if ((this.getFloat("m_tm_bg") == 0 && this.getString(
						"source_in").equals("")
						&& !this.getString("source_out").equals("") || this
						.getFloat("m_tm_en") == 0
						&& this.getString("source_out").equals("")
						&& !this.getString("source_in").equals(""))) {
					MyLog
							.debug("!! no punch in or punch out on holiday "
									+ st);
					MyLog
							.debug("!! no punch in or punch out on holiday "
									+ en);
					hourD = 0;
				} else {
					// With both punches present: the swipe span less the break overlap found by
					// calHourPerDay.
					hourD = en.subForHour(st);

					hourD = this.calHourPerDay(hourD);
				}

			} else if (isCompensate() && value.equals("0")) {
				// Compensation with HOUR_COUNT 0: C2 ends the window at the break start and C3
				// starts it at the break end. Worked hours are the overlap of the swipes with that
				// window; for example, a C2 window of 08.00 to 12.00 and swipes from 08.30 to
				// 13.00 give 12.00 minus 08.30. A full cover gives hour_s for C0 and the window
				// length for the halves.
				CscCalendar s_in = getCscDateTime("sh_dt_bg", "sh_tm_bg");
				CscCalendar s_out = getCscDateTime("sh_dt_en", "sh_tm_en");
				CscCalendar m_in = getCscDateTime("m_dt_bg", "m_tm_bg");
				CscCalendar m_out = getCscDateTime("m_dt_en", "m_tm_en");
				if (isFirstHalf()) {
					s_out = new CscCalendar(getCscDateTime("dt_breakin",
							"tm_breakin").getYYYYMMDDHHMMSS());
				} else if (isSecHalf()) {
					s_in = new CscCalendar(getCscDateTime("dt_breakout",
							"tm_breakout").getYYYYMMDDHHMMSS());
				}
				if (value.equalsIgnoreCase("0")) {
					if (m_in.beforeEqualsDateTime(s_in)
							&& m_out.afterEqualsDateTime(s_out)) {
						if (!isFirstHalf() && !isSecHalf())
							hourD = this.getFloat("hour_s");
						else
							hourD = s_out.subForHour(s_in);

					} else if (m_in.beforeEqualsDateTime(s_in)
							& m_out.beforeDateTime(s_out)
							&& m_out.beforeDateTime(s_out)) {
						hourD = m_out.subForHour(s_in);

					} else if (m_in.afterEqualsDateTime(s_in)
							&& m_in.beforeDateTime(s_out)
							&& m_out.afterEqualsDateTime(s_out)) {

						hourD = s_out.subForHour(m_in);
					} else if (m_in.afterEqualsDateTime(s_in)
							&& m_in.beforeDateTime(s_out)
							&& m_out.afterEqualsDateTime(s_in)
							&& m_out.beforeEqualsDateTime(s_out)) {

						hourD = m_out.subForHour(m_in);
					}
				} else {
					hourD = m_out.subForHour(m_in);
				}
			} else {

				// HOUR_COUNT 0 outside leave documents: on T and J days with partial leave whose
				// stored m_lv differs from the unrounded leave, c is shifted by the difference, so
				// the worked hours follow the rounded leave figure. Leave covering the whole of
				// hour_s gives 0.
				if (value.equalsIgnoreCase("0")) {
					if (!this.getString("doctype").equals("A")) {
						if ((this.getString("eventgrp").equals("T") || this
								.getString("eventgrp").equals("J"))
								&& this.getFloat("m_lv") < this
										.getFloat("hour_s")
								&& this.getFloat("m_lv") != this.leave_noround) {
							// adjust by the difference between m_lv and leave_noround

							CscTime ctemp = new CscTime();
							if (this.getFloat("m_lv") > this.leave_noround) {
								ctemp.add(this.getFloat("m_lv"));
								ctemp.sub(this.leave_noround);

								c.sub(ctemp);
							} else {
								ctemp.add(this.leave_noround);
								ctemp.sub(this.getFloat("m_lv"));

								c.add(ctemp);
							}
						}
						if (this.getFloat("m_lv") == this.getFloat("hour_s")) {
							hourD = 0;

						} else {
							hourD = c.getFloat();
						}
					}
				}

				else if (value.equalsIgnoreCase("1")) {
					// HOUR_COUNT 1 keeps the base span unchanged.
					hourD = c.getFloat();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return hourD;
	}

	/**
	 * Subtracts from hour_d the part of the break the swipes cover: the whole break when they span
	 * it, break end minus swipe-in when the swipe-in falls inside it, and swipe-out minus break
	 * start when the swipe-out does. Example: break 12.00 to 13.00 and swipes 08.00 to 17.00 take
	 * off the full break. Non-positive input, or a failure, is returned unchanged.
	 */
	private float calHourPerDay(float hour_d) {

		try {
			if (hour_d > 0) {
				String flag = "Y";
				float breakHour = 0F;
				CscTime ct = new CscTime(hour_d);

				if (flag.equals("Y")) {
					// convert to cscDate time
					CscCalendar swipeIn = new CscCalendar(
							this.getString("m_dt_bg"));
					CscCalendar swipeOut = new CscCalendar(
							this.getString("m_dt_en"));
					CscCalendar breakIn = new CscCalendar(
							this.getString("dt_breakin"));
					CscCalendar breakOut = new CscCalendar(
							this.getString("dt_breakout"));
					swipeIn.setCSCTime(this.getDouble("m_tm_bg"));
					swipeOut.setCSCTime(this.getDouble("m_tm_en"));
					breakIn.setCSCTime(this.getDouble("tm_breakin"));
					breakOut.setCSCTime(this.getDouble("tm_breakout"));
					if (swipeIn.beforeEqualsDateTime(breakIn)
							&& swipeOut.afterEqualsDateTime(breakOut)) {

						breakHour = breakOut.subForHour(breakIn);

					} else if (swipeIn.afterEqualsDateTime(breakIn)
							&& swipeIn.beforeEqualsDateTime(breakOut)
							&& swipeOut.afterDateTime(breakOut)) {

						breakHour = breakOut.subForHour(swipeIn);

					} else if (swipeIn.beforeDateTime(breakIn)
							&& swipeOut.afterDateTime(breakIn)
							&& swipeOut.beforeEqualsDateTime(breakOut)) {

						breakHour = swipeOut.subForHour(breakIn);

					} else {
						breakHour = 0F;
					}
					ct.sub(breakHour);
					hour_d = ct.getFloat();
				}
			}
		} catch (Exception e) {
			MyLog.error(this, e);

		}

		return hour_d;
	}

	/**
	 * Only for a day resolved as absence (b): the swipe, break and zone date fields are all set to
	 * dateid.
	 */
	private void setDefaultDate() {
		if (b) {
			set("m_dt_bg", getField("dateid").getString());
			set("m_dt_en", getField("dateid").getString());
			set("dt_breakin", getField("dateid").getString());
			set("dt_breakout", getField("dateid").getString());
			set("dt_in_inzone", getField("dateid").getString());
			set("dt_out_inzone", getField("dateid").getString());

			set("dt_in_outzone", getField("dateid").getString());
			set("dt_out_outzone", getField("dateid").getString());
		}
	}

	/**
	 * Copies this row into Ttime_History1 and then deletes it from Ttime_current1. Saving comes
	 * first, so a failing save jumps to the catch and the current row stays.
	 */
	public void moveTimeHistory() {
		try {
			DbRecord rec = cloneRecord(true);

			if (recHistory == null) {
				InitialRecord init = new InitialRecord(userPro);
				recHistory = init.getDbRecord("Ttime_History1");
				recHistory.setColumn("*");
			}

			recHistory.clearField();

			recHistory.setData(this);
			recHistory.save();

			rec.delete();
		} catch (Exception e) {
			MyLog.error(this, e);
		}
	}

	/**
	 * Copies the row into Tptime_current1; the payroll record is created once and cleared before
	 * each copy.
	 */
	public void moveToPayroll() {
		try {
			if (recPayroll == null) {
				InitialRecord init = new InitialRecord(userPro);
				recPayroll = init.getDbRecord("Tptime_current1");
				recPayroll.setColumn("*");
			}

			recPayroll.clearField();
			recPayroll.setData(this);
			recPayroll.save();
		} catch (Exception e) {
			MyLog.error(this, e);
		}
	}

	/**
	 * Passing null loads the Otformula rows instead.
	 */
	public void setOTHashMap(MyTreeMap hm) {
		hmOT = hm;
		if (hmOT == null) {
			hmOT = loadOTFormula();
		}
	}

	public MyTreeMap getOTHashMap() {
		if (hmOT == null)
			hmOT = loadOTFormula();
		return hmOT;
	}

	public void setHolidayHashMap(MyHashMap hm) {
		hmHoliday = hm;
		if (hmHoliday == null)
			loadHolidayData();
	}

	public MyHashMap getHolidayHashMap() {
		if (hmHoliday == null)
			loadHolidayData();
		return hmHoliday;
	}

	/**
	 * Reads every Otformula row, ordered by formulaid, into a MyTreeMap keyed by formulaid, each
	 * value mapping column name to text; on failure the rows read so far are returned.
	 */
	private MyTreeMap loadOTFormula() {

		MyTreeMap hFormula = new MyTreeMap();

		try {
			DbRecord rec = null;
			String key = "";
			String field = "";
			StringTokenizer str = null;
			MyHashMap hProp = null;

			if (inqFormula == null) {
				InitialInquiry init = new InitialInquiry(userPro);
				inqFormula = init.getDbInquiry();
				inqFormula.setParam(param);
				inqFormula.setSchemaName(userPro.getSchemaName());
				inqFormula.initMyTable("Otformula", "", "formulaid");
				inqFormula.setColumn("*");
				inqFormula.setOrderBy("formulaid");
			}

			inqFormula.refresh();
			while (inqFormula.next()) {
				rec = inqFormula.getCurrentDbRecord();
				key = rec.getString("formulaid");
				hProp = new MyHashMap();

				str = new StringTokenizer(rec.getFieldList(), ",");
				while (str.hasMoreTokens()) {
					field = str.nextToken();
					hProp.put(field, rec.getString(field));
				}
				hFormula.put(key, hProp);
			}
			inqFormula.closeConnection();

		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return hFormula;
	}

	/**
	 * The setters accept maps shared by the caller; passing null makes the record load its own.
	 */
	public void setTimeHashMap(MyHashMap hm) {
		hmTime = hm;
		if (hmTime == null)
			loadTimeData();
	}

	public void setDayTimeHashMap(MyHashMap hm) {
		hmDayTime = hm;
		if (hmDayTime == null)
			loadDayTimeData();

	}

	public MyHashMap getTimeHashMap() {
		if (hmTime == null)
			loadTimeData();
		return hmTime;
	}

	public MyHashMap getDayTimeHashMap() {
		if (hmDayTime == null)
			loadDayTimeData();
		return hmDayTime;
	}

	/**
	 * Takes the given employee record; with null it searches Memployee by employeeid and
	 * companyid.
	 */
	public void setEmpRecord(DbRecord rec) {
		empRec = rec;
		if (empRec == null) {
			try {
				InitialRecord init = new InitialRecord(userPro);
				empRec = init.getDbRecord("Memployee");
				empRec.set("employeeid", getString("employeeid"));
				empRec.set("companyid", getString("companyid"));
				empRec.search();
			} catch (Exception e) {
				MyLog.error(this, e);
			}
		}
	}

	/**
	 * Returns empRec, searching Memployee_ta by employeeid and companyid the first time; a record
	 * already set keeps its data and only gets the requisition group field.
	 */
	public DbRecord getEmpRecord() {
		if (empRec == null) {
			try {
				InitialRecord init = new InitialRecord(userPro);
				empRec = init.getDbRecord("Memployee_ta");
				empRec.setColumn("*");
				empRec.set("employeeid", getString("employeeid"));
				empRec.set("companyid", getString("companyid"));
				empRec.setParam("rsc_skip", "true");
				empRec.search();
			} catch (Exception e) {
				MyLog.error(this, e);
			}
		} else {
			try {
				empRec.setGroupfield("requisition");
			} catch (Exception e) {
				MyLog.error("ERROR in Ttime_current1.getEmpRecord()");
			}
		}
		return empRec;
	}

	/**
	 * Searches a fresh Memployee_ta record on every call; nothing is cached.
	 */
	public Memployee_ta getEmpTARecord() {
		Memployee_ta emp = null;
		try {
			InitialRecord init = new InitialRecord(userPro);
			emp = (Memployee_ta) init.getDbRecord("Memployee_ta");
			emp.setParam("rsc_skip", "true");
			emp.setColumn("*");
			emp.set("employeeid", getString("employeeid"));
			emp.set("companyid", getString("companyid"));
			emp.search();
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return emp;
	}

	/**
	 * With null, the shift record is searched by the row's time0id and companyid.
	 */
	public void setTimeRecord(DbRecord rec) {
		timeRec = rec;
		if (timeRec == null) {
			try {
				InitialRecord init = new InitialRecord(userPro);
				timeRec = init.getDbRecord("Mtime0");
				timeRec.set("time0id", getString("time0id"));
				timeRec.set("companyid", getString("companyid"));
				timeRec.search();
			} catch (Exception e) {
				MyLog.error(this, e);
			}
		}
	}

	public DbRecord getTimeRecord() {
		if (timeRec == null) {
			try {
				InitialRecord init = new InitialRecord(userPro);
				timeRec = init.getDbRecord("Mtime0");
				timeRec.set("time0id", getString("time0id"));
				timeRec.set("companyid", getString("companyid"));
				timeRec.search();
			} catch (Exception e) {
				MyLog.error(this, e);
			}
		}
		return timeRec;
	}

	/**
	 * timeCode is used only when no shift record is cached yet; later calls return the cached one
	 * whatever code is passed.
	 */
	public DbRecord getTimeRecord(String timeCode) {
		if (timeRec == null) {
			try {
				InitialRecord init = new InitialRecord(userPro);
				timeRec = init.getDbRecord("Mtime0");
				timeRec.set("time0id", timeCode);
				timeRec.set("companyid", getString("companyid"));
				timeRec.search();
			} catch (Exception e) {
				MyLog.error(this, e);
			}
		}
		return timeRec;
	}

	/**
	 * Reads all Mtime1 rows of the shift code into a map keyed by dayweekid, each value mapping
	 * lower-case column names to text. A failure returns what was read so far, and the inquiry
	 * connection is closed in every case.
	 */
	private MyHashMap refreshRecLoadDayTimeData(String code) {
		MyHashMap hmTimeTmp = new MyHashMap();
		try {
			// quotes in the code are doubled so they stay inside the literal
			String filter = "time0id='" + String.valueOf(code).replace("'", "''") + "'";

			if (inqTime1 == null) {
				InitialInquiry init = new InitialInquiry(userPro);
				inqTime1 = init.getDbInquiry();
				inqTime1.setParam(param);
				inqTime1.setSchemaName(userPro.getSchemaName());
				inqTime1.initMyTable("Mtime1", "", "");
				inqTime1.setColumn("*");
			}

			inqTime1.setFilter(filter);
			inqTime1.refresh();
			while (inqTime1.next()) {
				MyHashMap hmDetail = new MyHashMap();
				DbRecord rec = inqTime1.getCurrentDbRecord();
				StringTokenizer str = new StringTokenizer(rec.getFieldList(),
						",");
				String key = "";
				while (str.hasMoreTokens()) {
					key = str.nextToken();
					hmDetail.put(key.toLowerCase(), rec.getString(key));
				}
				hmTimeTmp.put(rec.getString("dayweekid"), hmDetail);
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		} finally {
			try {
				inqTime1.closeConnection();
			} catch (Exception e) {
				MyLog.error(this, e);
			}
		}
		return hmTimeTmp;
	}

	/**
	 * Loads day properties for both the row's time0id and empTimeCode, skipping codes already
	 * present.
	 */
	private void loadDayTimeData() {
		try {
			if (hmDayTime == null)
				hmDayTime = new MyHashMap();
			if (!hmDayTime.containsKey(getString("time0id")))
				hmDayTime.put(getString("time0id"), refreshRecLoadDayTimeData(getString("time0id")));
			if (!hmDayTime.containsKey(empTimeCode))
				hmDayTime.put(empTimeCode, refreshRecLoadDayTimeData(empTimeCode));
		} catch (Exception e) {
			MyLog.error(this, e);
		}
	}

	private void loadDayTimeData(String shift) {
		try {
			if (hmDayTime == null)
				hmDayTime = new MyHashMap();
			if (!hmDayTime.containsKey(shift))
				hmDayTime.put(shift, refreshRecLoadDayTimeData(shift));
		} catch (Exception e) {
			MyLog.error(this, e);
		}
	}

	/**
	 * Resolves empTimeCode first, then loads Mtime0 properties for the row's time0id and the
	 * employee's code when missing; existing entries are never refreshed.
	 */
	public void loadTimeData() {
		try {
			setEmpTimeCode();
			if (hmTime == null) {
				hmTime = new MyHashMap();
			}
			if (!hmTime.containsKey(this.getString("time0id"))) {
				hmTime.put(this.getString("time0id"),
						refreshRecLoadTimeData(this.getString("time0id")));
			}
			if (!hmTime.containsKey(this.empTimeCode))
				hmTime.put(empTimeCode, refreshRecLoadTimeData(empTimeCode));
		} catch (Exception e) {
			MyLog.error(this, e);
		}
	}

	/**
	 * Only the first Mtime0 row matching the code is used, with column names upper-cased; no row
	 * gives an empty map.
	 */
	private MyHashMap refreshRecLoadTimeData(String code) {

		MyHashMap hmTimeTmp = new MyHashMap();
		try {
			// quotes in the code are doubled so they stay inside the literal
			String filter = "time0id='" + String.valueOf(code).replace("'", "''") + "'";
			if (inqTime0 == null) {
				InitialInquiry init = new InitialInquiry(userPro);
				inqTime0 = init.getDbInquiry();
				inqTime0.setParam(param);
				inqTime0.setSchemaName(userPro.getSchemaName());
				inqTime0.initMyTable("Mtime0", "", "");
				inqTime0.setColumn("*");
			}

			inqTime0.setFilter(filter);
			inqTime0.refresh();
			if (inqTime0.next()) {
				DbRecord rec = inqTime0.getCurrentDbRecord();
				StringTokenizer str = new StringTokenizer(rec.getFieldList(),
						",");
				String key = "";
				while (str.hasMoreTokens()) {
					key = str.nextToken();
					hmTimeTmp.put(key.toUpperCase(), rec.getString(key));
				}
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		} finally {
			try {
				inqTime0.closeConnection();
			} catch (Exception e) {
				MyLog.error(this, e);
			}
		}

		return hmTimeTmp;
	}

	/**
	 * Loads holiday dates for the HOLIDAYCODE of both the row's shift and the employee's shift,
	 * loading shift properties first when they are missing; codes already present are not
	 * reloaded.
	 */
	private void loadHolidayData() {
		try {
			if (hmHoliday == null)
				hmHoliday = new MyHashMap();

			HashMap propertyShf = (HashMap) hmTime.get(getString("time0id"));

			if (propertyShf == null || propertyShf.isEmpty()) {
				this.loadTimeData();
				propertyShf = (MyHashMap) hmTime.get(getString("time0id"));
			}

			String hol = (String) propertyShf.get("HOLIDAYCODE");
			if (!hmHoliday.containsKey(hol))
				hmHoliday.put(hol, refreshRecLoadHolidayData(hol));

			HashMap propertyShf2 = (MyHashMap) hmTime.get(this.empTimeCode);

			if (propertyShf2 == null || propertyShf2.isEmpty()) {
				this.loadTimeData();
				propertyShf2 = (HashMap) hmTime.get(this.empTimeCode);
			}

			hol = (String) propertyShf2.get("HOLIDAYCODE");
			if (!hmHoliday.containsKey(hol))
				hmHoliday.put(hol, refreshRecLoadHolidayData(hol));
		} catch (Exception e) {
			MyLog.error(this, e);
		}
	}

    
    /**
     * Doubles single quotes; null stays null and so appears as the text null when concatenated.
     */
    private static String sqlLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }
    
    /**
     * Each Mholiday1 date of the code gives a yyyyMMdd key mapped to itself, plus _tdesc, _edesc
     * and _desc entries, where _desc follows the profile language (THA picks tdesc).
     */
    private MyHashMap refreshRecLoadHolidayData(String code) {
        String filter ;
        CscCalendar cs ;
        MyHashMap hmDetail = new MyHashMap();
        try {
            filter = "holidayid='"+sqlLiteral(code)+"'";
            if(inqHoliday == null){
                inqHoliday = new InitialInquiry(userPro).getDbInquiry() ;
                inqHoliday.setParam(param);
                inqHoliday.setSchemaName(userPro.getSchemaName());
                inqHoliday.initMyTable("Mholiday1", "", "") ;
                inqHoliday.setColumn("*");
            }
            inqHoliday.setFilter(filter);
            inqHoliday.refresh();
            while(inqHoliday.next()){
                cs = new CscCalendar(inqHoliday.getString("hdate")) ;
                hmDetail.put(cs.getYYYYMMDD()+"_tdesc",inqHoliday.getString("tdesc"));
                hmDetail.put(cs.getYYYYMMDD()+"_edesc",inqHoliday.getString("edesc"));
                if(userPro.get("lang").equalsIgnoreCase("THA"))
                hmDetail.put(cs.getYYYYMMDD()+"_desc",inqHoliday.getString("tdesc"));
                else
                hmDetail.put(cs.getYYYYMMDD()+"_desc",inqHoliday.getString("edesc"));
                hmDetail.put(cs.getYYYYMMDD(),cs.getYYYYMMDD());
            }
        }catch(Exception e) {
            MyLog.error(this,e);
        }finally {
            try {
                inqHoliday.closeConnection();
            }catch(Exception e) {
                MyLog.error(this,e);
            }
        }
        return hmDetail;
    }
    
    /**
     * Reads every Meventgrp row into eventgrpid keys plus _tdesc, _edesc and _desc entries, with
     * _desc in the profile language.
     */
    private MyHashMap refreshRecLoadEventData() {
        MyHashMap hmDetail = new MyHashMap();
        try {
            
            if(inqEvent == null){
                inqEvent = new InitialInquiry(userPro).getDbInquiry() ;
                inqEvent.setParam(param);
                inqEvent.setSchemaName(userPro.getSchemaName());
                inqEvent.initMyTable("Meventgrp", "", "") ;
                inqEvent.setColumn("*");
            }
            inqEvent.refresh();
            while(inqEvent.next()){
                hmDetail.put(inqEvent.getString("eventgrpid")+"_tdesc",inqEvent.getString("tdesc"));
                hmDetail.put(inqEvent.getString("eventgrpid")+"_edesc",inqEvent.getString("edesc"));
                if(userPro.get("lang").equalsIgnoreCase("THA"))
                hmDetail.put(inqEvent.getString("eventgrpid")+"_desc",inqEvent.getString("tdesc"));
                else
                hmDetail.put(inqEvent.getString("eventgrpid")+"_desc",inqEvent.getString("edesc"));
                hmDetail.put(inqEvent.getString("eventgrpid"),inqEvent.getString("eventgrpid"));
            }
        }catch(Exception e) {
            MyLog.error(this,e);
        }finally {
            try {
                inqEvent.closeConnection();
            }catch(Exception e) {
                MyLog.error(this,e);
            }
        }
        return hmDetail;
    }
    
    /**
     * Works out the worked hours of a T or J day or a leave document. It first builds a window:
     * for HOUR_COUNT 0 with both forget flags "0", the shift period narrowed by c_ and m_ times
     * inside it (or the c_ period when tr_type has A); otherwise the raw swipes. It then takes the
     * window length, removes the break overlap for non-compensation rows, adjusts for lateness,
     * and caps the result at the day's Mtime1 hour_d. Other event groups give 0.
     */
    private float getHourDAdjust(String caltype){
        CscCalendar c_dt_in ,c_dt_out ,sh_dt_in , sh_dt_out ,cc_dt_in ,cc_dt_out ,m_dt_in ,m_dt_out,break_in,break_out;
        CscTime c ;
        MyHashMap hmDayTime,propertiesDayTime;
        float hour = 0 ,hour_s=0 ;
        loadDayTimeData();
        try{
            CscCalendar cs = new CscCalendar(this.getString("dateid"));
            hmDayTime = (MyHashMap)this.hmDayTime.get(this.getString("time0id"));
            HashMap shProp = (HashMap)hmTime.get(this.getString("time0id"));
            String stick_type =(String) shProp.get("STICKTM");
            String day = String.valueOf(cs.getCSCDOW());
            propertiesDayTime  = (MyHashMap)hmDayTime.get(day);
            break_in = new CscCalendar(this.getString("dt_breakin"));
            break_in.setCSCTime(this.getFloat("tm_breakin"));
            break_out = new CscCalendar(this.getString("dt_breakout"));
            break_out.setCSCTime(this.getFloat("tm_breakout"));
            //sh_dt_bg , sh_tm_bg
            sh_dt_in = new CscCalendar(this.getString("sh_dt_bg"));
            sh_dt_in.setCSCTime(this.getFloat("sh_tm_bg"));
            
            //sh_dt_en , sh_tm_en
            sh_dt_out = new CscCalendar(this.getString("sh_dt_bg"));
            // The shift end is built on the start date and moved a day forward when it falls
            // before the start, so a 22.00 to 06.00 shift ends at 06.00 the next day.
            sh_dt_out.setCSCTime(this.getFloat("sh_tm_en"));
            
            //Case yee kue day diff.
            if(sh_dt_out.beforeDateTime(sh_dt_in))
                sh_dt_out.incDate();
            
            //c_dt_bg , c_tm_bg
            cc_dt_in = new CscCalendar(this.getString("c_dt_bg"));
            cc_dt_in.setCSCTime(this.getFloat("c_tm_bg"));
            
            //c_dt_en , c_tm_en
            cc_dt_out = new CscCalendar(this.getString("c_dt_en"));
            cc_dt_out.setCSCTime(this.getFloat("c_tm_en"));
            
            //m_dt_bg , m_tm_bg
            m_dt_in = new CscCalendar(getString("m_dt_bg"));
            m_dt_in.setCSCTime(getFloat("m_tm_bg"));
            
            //m_dt_en , m_tm_en
            m_dt_out = new CscCalendar(getString("m_dt_en"));
            m_dt_out.setCSCTime(getFloat("m_tm_en"));
            
            if(caltype.equals("0") && this.getString("forget_in").equals("0") && this.getString("forget_out").equals("0")){
                c_dt_in = new CscCalendar(sh_dt_in.getYYYYMMDDHHMMSS()) ;
                c_dt_out = new CscCalendar(sh_dt_out.getYYYYMMDDHHMMSS()) ;
                if( (cc_dt_in.afterDateTime(c_dt_in) && cc_dt_in.beforeDateTime(c_dt_out)))
                    c_dt_in = new CscCalendar(cc_dt_in.getYYYYMMDDHHMMSS()) ;
                if((m_dt_in.afterDateTime(c_dt_in) && m_dt_in.beforeDateTime(c_dt_out)))
                    c_dt_in = new CscCalendar(m_dt_in.getYYYYMMDDHHMMSS()) ;
                //when out's check_out >  cc_dt_out or m_dt_out > sh_dt_out =====>Check too early out
                if((cc_dt_out.afterDateTime(c_dt_in) && cc_dt_out.beforeDateTime(c_dt_out) ))
                    c_dt_out = new CscCalendar(cc_dt_out.getYYYYMMDDHHMMSS()) ;
                if(((m_dt_out.afterEqualsDateTime(c_dt_in) && m_dt_out.beforeDateTime(c_dt_out))) || m_dt_in.equalsDateTime(m_dt_out))
                    c_dt_out = new CscCalendar(m_dt_out.getYYYYMMDDHHMMSS()) ;
                if(getString("tr_type").indexOf("A")>-1){
                    c_dt_in = cc_dt_in;
                    c_dt_out = cc_dt_out;
                }
                if(stick_type.equalsIgnoreCase("N")){
                }
            }else{
                c_dt_in = new CscCalendar(m_dt_in.getYYYYMMDDHHMMSS()) ;
                c_dt_out = new CscCalendar(m_dt_out.getYYYYMMDDHHMMSS()) ;
            }
            // An end before the start is clamped, so the span is zero rather than negative.
            if(c_dt_out.beforeDateTime(c_dt_in)){
                c_dt_out = new CscCalendar(c_dt_in.getYYYYMMDDHHMMSS()) ;
            }
            c = new CscTime( c_dt_out.subForHour(c_dt_in) );
            float break_hour = 0;
            if(!isCompensate()){
                if(c_dt_in.beforeDateTime(break_in) && c_dt_out.afterDateTime(break_out) ){
                    break_hour = break_out.subForHour(break_in);
                }else if(c_dt_in.beforeDateTime(break_in) && c_dt_out.afterDateTime(break_in) && c_dt_out.beforeEqualsDateTime(break_out) ){
                    break_hour = c_dt_out.subForHour(break_in);
                }else if(c_dt_in.afterEqualsDateTime(break_in) && c_dt_in.beforeDateTime(break_out) && c_dt_out.afterDateTime(break_out) ){
                    break_hour = break_out.subForHour(c_dt_in);
                }else if(c_dt_in.afterEqualsDateTime(break_in) && c_dt_out.beforeEqualsDateTime(break_out) ){
                    break_hour = c_dt_out.subForHour(c_dt_in);
                }else
                    break_hour = 0;
            }
            
            
            //eventgrp = T or J, or doctype = A 
            if(this.getString("eventgrp").equals("T") || this.getString("doctype").equals("A") || this.getString("eventgrp").equals("J")){
                // Except for HOUR_COUNT 1: with LT above 0, the span is measured from the c_ start
                // to the window end and LT is taken off; with no LT, the actual late from
                // DayCalculation is added back.
                if(!caltype.equals("1")){
                    if(this.getFloat("LT")>0){
                        hour_s = Float.parseFloat(propertiesDayTime.getString("hour_d"));
                        c =new CscTime( c_dt_out.subForHour(cc_dt_in ));
                        c.sub(getFloat("LT"));
                    }else{
                        c.add(actual_late);
                    }
                }
                c.sub(break_hour);
                hour = c.getFloat();
                // Capped at the day's scheduled hour_d, so 9 worked hours on an 8-hour day give 8.
                if(!caltype.equals("1")){
                    float hour_s1 = Float.parseFloat(propertiesDayTime.getString("hour_d"));
                    if(hour_s1<hour)
                        hour = hour_s1;
                }
            }
            }catch(Exception e) {
            MyLog.error(this,e);
        }
        return hour ;
    }
    
    /**
     * Scheduled hours of the row's shift for the CSC day of week of dateid, from Mtime1 hour_d; 0
     * when the day entry is missing.
     */
    private float getHourD(){
        CscCalendar cs ;
        MyHashMap hmDayTime,propertiesDayTime;
        String day;
        float hour = 0;
        loadDayTimeData();
        try{
            cs = new CscCalendar(this.getString("dateid"));
            day = String.valueOf(cs.getCSCDOW());
            hmDayTime = (MyHashMap)this.hmDayTime.get(this.getString("time0id"));
            propertiesDayTime  = (MyHashMap)hmDayTime.get(day);
            hour  = Float.valueOf(propertiesDayTime.getString("hour_d")) ;
        }catch(Exception e) {
            MyLog.error(this,e);
        }
        return hour ;
    }
    
    /**
     * Lets a caller share one CalOT across records; processOT reuses it with setRuntimeValue.
     */
    public void setCalOTProcess(CalOT calOT){
        this.calOT = calOT;
    }
    
    public CalOT getCalOTProcess(){
        return this.calOT;
    }
    
    //setCostcenter
    public void setCostcenter(MyHashMap hm){
        hmCostcenter = hm;
    }
    
    public MyHashMap getCostcenter(){
        if(hmCostcenter==null){
            hmCostcenter = loadCostcenter();
        }
        return hmCostcenter;
    }
    
    /**
     * With cost borrowing on, reads each Tborrow_emp1 period of the employee that covers dateid
     * and maps every date from its start to its end to the new cost center; a later row overwrites
     * an earlier one for the same date. Off gives an empty map.
     */
    private MyHashMap loadCostcenter(){
        MyHashMap hm = new MyHashMap();
        
        if(calCostcenter){//set Ture to Cal
            try{
                if(inqCostcenter == null){
                    inqCostcenter = new InitialInquiry(userPro).getDbInquiry() ;
                    inqCostcenter.setSchemaName(userPro.getSchemaName());
                    inqCostcenter.initMyTable("Tborrow_emp1", "", "");
                    inqCostcenter.setColumn("*");
                }
                CscCalendar cs = new CscCalendar(this.getString("dateid"));
                inqCostcenter.setFilter("employeeid='"+sqlLiteral(this.getString("employeeid"))+"' and "+"(start_date <='"+cs.getYYYYMMDD()+"' and "+"end_date>='"+cs.getYYYYMMDD()+"')");
                inqCostcenter.refresh();
                DbRecord rec = null;
                while(inqCostcenter.next()){
                    rec = inqCostcenter.getCurrentDbRecord();
                    
                    String costCode = rec.getString("new_costcenter");
                    CscCalendar c1 = new CscCalendar(rec.getString("start_date")) ;
                    CscCalendar c2 = new CscCalendar(rec.getString("end_date")) ;
                    while(c1.beforeEqualsDate(c2)){
                        hm.put(c1.getDDMMYYYY(),costCode);
                        
                        c1.incDate();
                    }
                }
                
                
            }
            catch (Exception e){
                MyLog.error("Can't Load Costcenter ",e);
            }
            finally{
                try{
                    if(inqCostcenter != null)
                        inqCostcenter.closeConnection();
                }catch (Exception e){
                    MyLog.error(this,e);
                }
                
            }
        }
        return hm;
        
        
    }
    
    //setOTAdjust
    public void setOTAdjust(MyHashMap hm){
        hmOTAdjust = hm;
    }
    
    public MyHashMap getOTAdjust(){
        if(hmOTAdjust==null){
            hmOTAdjust = loadOTAdjust();
        }
        return hmOTAdjust;
    }
    
    /**
     * With OT adjustment on, reads the Totadjust1 rows of the employee for dateid and stores their
     * totals as Doubles under dateid's DDMMYYYY key; with several rows the last one read wins. Off
     * gives an empty map.
     */
    private MyHashMap loadOTAdjust(){
        MyHashMap hm = new MyHashMap() ;
        
        if(calOTAdjust){//set Ture to Cal
            //get OT Adjuster
            MyHashMap hmSub;
            try{
                CscCalendar csDate = new CscCalendar(this.getString("dateid")) ;
                if(inqOTAdjust == null){
                    inqOTAdjust = new InitialInquiry(userPro).getDbInquiry() ;
                    inqOTAdjust.setSchemaName(userPro.getSchemaName());
                    inqOTAdjust.initMyTable("Totadjust1", "", "");
                    inqOTAdjust.setColumn("*");
                }
                inqOTAdjust.setFilter("employeeid='"+sqlLiteral(this.getString("employeeid"))+"' and "+"ot_date='"+csDate.getYYYYMMDD()+"'");
                inqOTAdjust.refresh();
                while(inqOTAdjust.next()){
                    hmSub = new MyHashMap();
                    DbRecord rec = inqOTAdjust.getCurrentDbRecord();
                    
                    hmSub.put("ot_total",rec.getDouble("ot_total"));
                    hmSub.put("ot1_total",rec.getDouble("ot1_total"));
                    hmSub.put("ot5_total",rec.getDouble("ot5_total"));
                    hmSub.put("ot2_total",rec.getDouble("ot2_total"));
                    hmSub.put("ot3_total",rec.getDouble("ot3_total"));
                    CscCalendar cs = new CscCalendar();
                    hm.put(csDate.getDDMMYYYY(),hmSub);
                }
                
            }catch (Exception e){
                MyLog.error("Can't Load OTAdjust ",e);
            }
            finally {
                
                try{
                    if(inqOTAdjust != null)
                        inqOTAdjust.closeConnection();
                }catch (Exception e){
                    MyLog.error(this,e);
                }
            }
        }
        return hm;
    }
    
    
    //setBusLate
    public void setBusLate(MyHashMap hm){
        hmBusLate = hm;
    }
    
    public MyHashMap getBusLate(){
        if(hmBusLate==null){
            hmBusLate = loadBusLate();
        }
        return hmBusLate;
    }
    
    /**
     * With bus late on, reads the Mbus_late1 rows of the employee for exactly dateid (the range
     * starts and ends on it) and maps each row's date to its timelate text.
     */
    private MyHashMap loadBusLate(){
        MyHashMap hm = new MyHashMap();
        
        if(calBusLate){//set Ture to Cal
            
            try{
                if(inqBusLate == null){
                    inqBusLate = new InitialInquiry(userPro).getDbInquiry() ;
                    inqBusLate.setSchemaName(userPro.getSchemaName());
                    inqBusLate.initMyTable("Mbus_late1", "", "");
                    inqBusLate.setColumn("*");
                }
                CscCalendar cs = new CscCalendar(this.getString("dateid"));
                inqBusLate.setFilter("employeeid='"+sqlLiteral(this.getString("employeeid"))+"' and "+"(datelate >='"+cs.getYYYYMMDD()+"' and "+"datelate<='"+cs.getYYYYMMDD()+"')");
                inqBusLate.refresh();
                DbRecord rec =null ;
                while(inqBusLate.next()){
                    rec = inqBusLate.getCurrentDbRecord();
                    CscCalendar cs1 = new CscCalendar(rec.getString("datelate"));
                    hm.put(cs1.getDDMMYYYY(),rec.getString("timelate"));
                }
                
            }catch (Exception e){
                MyLog.error("Can't Load BusLate ",e);
            }
            finally{
                
                try{
                    inqBusLate.closeConnection();
                }catch (Exception e){
                    MyLog.error(this,e);
                }
                
            }
        }
        return hm;
        
    }
    
    //setUnused
    public void setUnused(MyHashMap hm){
        hmUnused = hm;
    }
    
    public MyHashMap getUnused(){
        if(hmUnused==null){
            hmUnused = loadUnused();
        }
        return hmUnused;
    }
    
    /**
     * With unused values on, reads the Mempl_unused rows of the employee for dateid and stores the
     * value, doctype and docno of un1 to un5 under dateid's key; the last row read wins.
     */
    private MyHashMap loadUnused(){
        MyHashMap hm = new MyHashMap();
        
        if(calUnused){//set Ture to Cal
            
            try{
                if(inqUnused == null){
                    inqUnused = new InitialInquiry(userPro).getDbInquiry() ;
                    inqUnused.setSchemaName(userPro.getSchemaName());
                    inqUnused.initMyTable("Mempl_unused", "", "");
                    inqUnused.setColumn("*");
                }
                CscCalendar cs = new CscCalendar(this.getString("dateid"));
                inqUnused.setFilter("employeeid='"+sqlLiteral(this.getString("employeeid"))+"' and "+"(dateid >='"+cs.getYYYYMMDD()+"' and "+"dateid<='"+cs.getYYYYMMDD()+"')");
                inqUnused.refresh();
                DbRecord rec =null ;
                while(inqUnused.next()){
                    rec = inqUnused.getCurrentDbRecord();
                    MyHashMap hmTemp = new MyHashMap();
                    hmTemp.put("un1_value",rec.getString("un1_value"));
                    hmTemp.put("un1_doctype",rec.getString("un1_doctype"));
                    hmTemp.put("un1_docno",rec.getString("un1_docno"));
                    
                    hmTemp.put("un2_value",rec.getString("un2_value"));
                    hmTemp.put("un2_doctype",rec.getString("un2_doctype"));
                    hmTemp.put("un2_docno",rec.getString("un2_docno"));

                    hmTemp.put("un3_value",rec.getString("un3_value"));
                    hmTemp.put("un3_doctype",rec.getString("un3_doctype"));
                    hmTemp.put("un3_docno",rec.getString("un3_docno"));

                    hmTemp.put("un4_value",rec.getString("un4_value"));
                    hmTemp.put("un4_doctype",rec.getString("un4_doctype"));
                    hmTemp.put("un4_docno",rec.getString("un4_docno"));

                    hmTemp.put("un5_value",rec.getString("un5_value"));
                    hmTemp.put("un5_doctype",rec.getString("un5_doctype"));
                    hmTemp.put("un5_docno",rec.getString("un5_docno"));
                    hm.put(cs.getDDMMYYYY(),hmTemp);
                }
                
            }catch (Exception e){
                MyLog.error("Can't Load BusLate ",e);
            }
            finally{
                try{
                    if(inqUnused != null)
                        inqUnused.closeConnection();
                }catch (Exception e){
                    MyLog.error(this,e);
                }
            }
        }
        return hm;
        
    }

	
	/**
	 * Only "T" (values of the current record) and "P" (values from pRemote) build a condition; any
	 * other type leaves the WHERE clause empty. ABSENT rows for the same employee, document (docno)
	 * and day are removed along with the given doctype, and so are the employee's LT row of that day
	 * for a late line (lt above 0) and its J row for a J line (DOCID and DOCTYPE LT or J, as saveLeave
	 * writes them). Returns true whenever the statement runs, even if no row matched; any failure is
	 * logged and gives false.
	 */
	public boolean deleteOldLeave(String type) {
		boolean result = false;
		Statement stmt = null;
		CscConnection conn = null;
		try {
			StringBuffer sql = new StringBuffer();
			sql
					.append("delete from tleave_summary where ");
			// single quotes in the values are doubled so they stay inside the SQL literals
			if (type.equals("T")) {
				// Example: with lt above 0, eventgrp T and empty docno and doctype, the clause
				// reads employeeid and dateid and (docid='LT' and doctype='LT' or docid='' and
				// (doctype='' or doctype='ABSENT')); because AND binds tighter than OR, the LT
				// alternative does not depend on the doctype test.
				sql.append("employeeid='").append(String.valueOf(getString("employeeid")).replace("'", "''"))
						.append("' and dateid='").append(String.valueOf(getString("dateid")).replace("'", "''"))
						.append("' and (").append(getFloat("lt") > 0 ? "docid='LT' and doctype='LT' or " : "").append(getString("eventgrp").equals("J") ? "docid='J' and doctype='J' or " : "")
						.append("docid='").append(String.valueOf(getString("docno")).replace("'", "''")).append("' ");
				sql.append(" and ( doctype='").append(String.valueOf(getString("doctype")).replace("'", "''")).append("' or doctype='ABSENT'))");
			} else if (type.equals("P")) {
				sql.append("employeeid='").append(String.valueOf(pRemote.getString("employeeid")).replace("'", "''"))
							.append("' and dateid='").append(String.valueOf(pRemote.getString("dateid")).replace("'", "''"))
							.append("' and (").append(storedLineLate() ? "docid='LT' and doctype='LT' or " : "").append(pRemote.getString("eventgrp").equals("J") ? "docid='J' and doctype='J' or " : "")
							.append("docid='").append(String.valueOf(pRemote.getString("docno")).replace("'", "''")).append("' ");
				sql.append(" and (doctype='").append(String.valueOf(pRemote.getString("doctype")).replace("'", "''")).append("' or doctype='ABSENT')) ");
			}
			// A pooled connection for the profile's dbname; the statement and connection are
			// closed in finally whatever happens.
			conn = (CscConnection) StaticProperties.myConnection.getConnection(userPro.get("dbname"));
			stmt = conn.createStatement();
			stmt.executeUpdate(sql.toString());
			result = true;
		} catch (Exception e) {
			MyLog.error("!! Error : Can't delete tleave_summary : ", e);
		} finally {
			try {
				if (stmt != null)
					stmt.close();
				if (conn != null)
					conn.close();
			} catch (Exception e) {
				MyLog.error("!! Error : can't close statement or connection in TransferTimeProcess.deleteDate!!", e);
			}
		}
		return result;
	}

	/**
	 * Writes this row's leave into Tleave_summary with approve P. A late T day writes a single LT
	 * row from c_tm_bg to m_tm_en. Otherwise a late row first saves an LT row, and then the same
	 * record is refilled as a J row (for eventgrp J) or with the row's own leave type and
	 * document, and saved again. A missing docno or doctype defaults to A.
	 */
	private void saveLeave() {
		try {
			if (recTLeave_summary == null) {
				recTLeave_summary = new InitialRecord(userPro)
						.getDbRecord("Tleave_summary");
				recTLeave_summary.setColumn("*");
			}
			recTLeave_summary.clearField();
			if (!getString("docno").equals("")) {
				recTLeave_summary.set("DOCID", getString("docno"));
			} else {
				recTLeave_summary.set("DOCID", "A");
			}
			if (!getString("doctype").equals("")) {
				recTLeave_summary.set("DOCTYPE", getString("doctype"));
			} else {
				recTLeave_summary.set("DOCTYPE", "A");
			}
			recTLeave_summary.set("DATEID", getString("dateid"));
			recTLeave_summary.set("EMPLOYEEID", getString("employeeid"));
			recTLeave_summary.set("TABLE_NAME", "TTIME_CURRENT1");
			recTLeave_summary.set("LV_BG_DATE", getString("c_dt_bg"));
			recTLeave_summary.set("LV_EN_DATE", getString("c_dt_en"));
			recTLeave_summary.set("HOUR_S", getDouble("hour_s"));
			recTLeave_summary.set("BU1", getString("bu1"));
			recTLeave_summary.set("BU2", getString("bu2"));
			recTLeave_summary.set("BU3", getString("bu3"));
			recTLeave_summary.set("BU4", getString("bu4"));
			recTLeave_summary.set("BU5", getString("bu5"));
			recTLeave_summary.set("BRANCH", getString("branch"));
			recTLeave_summary.set("EMP_POSITION", getString("emp_position"));
			recTLeave_summary.set("EMP_GROUP", getString("emp_group"));
			recTLeave_summary.set("JOBCODE", getString("jobcode"));
			recTLeave_summary.set("COSTCENTER", getString("costcenter"));
			recTLeave_summary.set("SALATYPE", getString("salatype"));
			recTLeave_summary.set("APPROVE", "P");
			if (getString("EVENTGRP").equals("T") && getFloat("LT") > 0) {
				recTLeave_summary.set("M_LV", getFloat("LT"));
				recTLeave_summary.set("LV_TYPE", "LT");
				recTLeave_summary.set("DOCTYPE", "LT");
				recTLeave_summary.set("DOCID", "LT");
				recTLeave_summary.set("LV_BG_TIME", getDouble("c_tm_bg"));
				recTLeave_summary.set("LV_EN_TIME", getDouble("m_tm_en"));
			} else {
				if (getDouble("lt") > 0) {
					recTLeave_summary.set("M_LV", getFloat("LT"));
					recTLeave_summary.set("LV_TYPE", "LT");
					recTLeave_summary.set("DOCTYPE", "LT");
					recTLeave_summary.set("DOCID", "LT");
					recTLeave_summary.set("LV_BG_TIME", getDouble("m_tm_bg"));
					recTLeave_summary.set("LV_EN_TIME", getDouble("m_tm_en"));
					recTLeave_summary.save();
				}
				if (getString("eventgrp").equals("J")) {
					recTLeave_summary.set("DOCTYPE", "J");
					recTLeave_summary.set("DOCID", "J");
					recTLeave_summary.set("LV_TYPE", "J");
					recTLeave_summary.set("M_LV", getDouble("m_lv"));
					recTLeave_summary.set("LV_BG_TIME", getDouble("m_tm_bg"));
					recTLeave_summary.set("LV_EN_TIME", getDouble("m_tm_en"));
				} else {
					recTLeave_summary.set("M_LV", getDouble("m_lv"));
					recTLeave_summary.set("LV_TYPE", getString("lv_ty"));
					recTLeave_summary.set("DOCTYPE", getString("DOCTYPE"));
					recTLeave_summary.set("DOCID", getString("DOCNO"));
					recTLeave_summary.set("LV_BG_TIME", getDouble("c_tm_bg"));
					recTLeave_summary.set("LV_EN_TIME", getDouble("c_tm_en"));
				}
			}
			recTLeave_summary.save();
		} catch (Exception e) {
			MyLog.error(this, e);
		}
	}

	/**
	 * After a delete, leave summary rows are removed when the row was an absence (tr_type with A),
	 * a J day or a late T day.
	 */
	protected void postDeleteTrigger() throws Exception {
		super.postDeleteTrigger();
		if ((!getString("TR_TYPE").equals("") && getString("TR_TYPE").indexOf("A") > -1) || getString("eventgrp").equals("J") || (getString("EVENTGRP").equals("T") && getFloat("LT") > 0)) {
			try {
				deleteOldLeave("T");
			} catch (Exception e) {
				MyLog.error(this, e);
			}
		}
	}

	/** whether the stored line (pRemote, which holds text values) was late: its lt above 0 */
	private boolean storedLineLate() throws RemoteException {
		// The stored lt is text, so "0" is prefixed before parsing: "" becomes "0" and 0, while
		// "0.5" becomes "00.5" and 0.5.
		return Float.parseFloat("0" + pRemote.getString("lt")) > 0;
	}

	/**
	 * pRemote supplies the stored values, so summary rows filed under the old docid, and the
	 * stored line's LT row, are removed before the update changes them.
	 */
	protected boolean preUpdateTrigger() throws Exception {
		boolean result = super.preUpdateTrigger();
		if ((!pRemote.getString("TR_TYPE").equals("") && pRemote.getString("TR_TYPE").indexOf("A") > -1) || pRemote.getString("eventgrp").equals("J") || (pRemote.getString("EVENTGRP").equals("T") && storedLineLate())) {
			try {
				// flag records whether the delete statement ran.
				flag = deleteOldLeave("P");
			} catch (Exception e) {
				MyLog.error(this, e);
			}
		}
		return result;
	}

	protected void postUpdateTrigger() throws Exception {
		super.postUpdateTrigger();
		// The update's new values are written after preUpdateTrigger has removed the rows of the
		// stored values.
		if ((!getString("TR_TYPE").equals("") && getString("TR_TYPE").indexOf("A") > -1) || getString("EVENTGRP").equals("J") || (getString("EVENTGRP").equals("T") && getFloat("LT") > 0)) {
			try {
				saveLeave();
			} catch (Exception e) {
				MyLog.error(this, e);
			}
		}
	}

	protected boolean preInsertTrigger() throws Exception {
		return super.preInsertTrigger();
	}

	protected void postInsertTrigger() throws Exception {
		super.postInsertTrigger();
		// Deleting before saving keeps a re-inserted day from leaving a second summary row.
		if ((!getString("TR_TYPE").equals("") && getString("TR_TYPE").indexOf("A") > -1) || getString("EVENTGRP").equals("J") || (getString("EVENTGRP").equals("T") && getFloat("LT") > 0)) {
			try {
				deleteOldLeave("T");
				saveLeave();
			} catch (Exception e) {
				MyLog.error(this, e);
			}
		}
		// unused1 above 0 (set from ac_ot by setCompensateOT for ot_type 2) writes a type 1
		// compensation row; otherwise any type 1 row of the day is deleted. unused2 does the same
		// for type 2 day-off compensation.
		if(getDouble("unused1") > 0){
			saveCompensateOT();
		}else
			delCompensateOT();

		if(getDouble("unused2") > 0){
			saveCompensateDayOff();
		}else
			delCompensateDayOff();

	}
	
	/**
	 * Sets unused2 for compensation days: tr_type starting with C, or a PH day whose old event
	 * group was C. A C row other than plain C with both punches is first measured with rule 0, and
	 * a PH day with rule 1; then, whenever the shift is in hmTime, its HOUR_COUNT rule measures
	 * the row again and overwrites that value.
	 */
	public void initCompensate(){
		
		if ((getString("tr_type").startsWith("C")) || (getString("eventgrp").equalsIgnoreCase("PH") && getString("oldeventgrp").equalsIgnoreCase("C"))) {

			if (getString("tr_type").startsWith("C")) {
				if (getString("tr_type").equals("C") || getString("forget_in").equals("1") || getString("forget_out").equals("1")) {
				} else {
					setCompensate("0");
				}
			} else if (getString("eventgrp").equalsIgnoreCase("PH") && getString("oldeventgrp").equalsIgnoreCase("C")) {
				setCompensate("1");
			}
			if (hmTime.containsKey(getString("time0id"))) {
				HashMap hms = (HashMap) hmTime.get(getString("time0id"));
				String hour_count = (String) hms.get("HOUR_COUNT");
				setCompensate(hour_count);
			}
		}		
	}
	/**
	 * unused2 becomes the swipe span: with rule 0 it is capped at hour_s (10 hours of swipes on an
	 * 8-hour shift give 8), with rule 1 it is uncapped, and any other rule changes nothing.
	 */
	private void setCompensate(String condition) {
		try {
			CscCalendar cal_bg = new CscCalendar();
			cal_bg.setDate(getString("m_dt_bg"));
			cal_bg.setCSCTime(Double.valueOf(getString("m_tm_bg")).doubleValue());
			CscCalendar cal_en = new CscCalendar();
			cal_en.setDate(getString("m_dt_en"));
			cal_en.setCSCTime(Double.valueOf(getString("m_tm_en")).doubleValue());
			float hour = cal_en.subForHour(cal_bg);
			float hour_s = Float.valueOf(getString("hour_s"));
			if (condition.equalsIgnoreCase("0")) {
				if (hour <= hour_s) {
					set("unused2", hour);
				} else {
					set("unused2", hour_s);
				}
			} else if (condition.equalsIgnoreCase("1")) {
				set("unused2", hour);
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (CscException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Saves a type 1 tcompensate row with the unused1 hours and the c_ period; times are formatted
	 * with two decimals, 8.5 as "8.50".
	 */
	private void saveCompensateOT() {
		DbRecord dbrec = null;
		try {
			dbrec = new InitialRecord(getUProfile()).getDbRecord("tcompensate");
			dbrec.set("employeeid", getString("employeeid"));
			dbrec.set("companyid", getString("companyid"));
			dbrec.set("dateid", getString("dateid"));
			dbrec.set("type", "1");
			dbrec.set("hour", getString("unused1"));
			dbrec.set("start_date", getString("c_dt_bg"));
			dbrec.set("end_date", getString("c_dt_en"));
			dbrec.set("start_time", df.format(Double.parseDouble(getString("c_tm_bg"))));
			dbrec.set("end_time", df.format(Double.parseDouble(getString("c_tm_en"))));
			dbrec.save();			
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Deletes the day's type 1 row when one exists.
	 */
	private void delCompensateOT() {
		DbRecord dbrec = null;
		try {
			dbrec = new InitialRecord(getUProfile()).getDbRecord("tcompensate");
			dbrec.set("employeeid", getString("employeeid"));
			dbrec.set("companyid", getString("companyid"));
			dbrec.set("dateid", getString("dateid"));
			dbrec.set("type", "1");
			if(dbrec.search() > 0){
				dbrec.delete();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Saves a type 2 row with the unused2 hours; its period is the whole shift for C0, shift start
	 * to break start for C2, break end to shift end for C3, and stays empty for other tr_types.
	 */
	private void saveCompensateDayOff() {
		DbRecord dbrec = null;
		try {
			dbrec = new InitialRecord(getUProfile()).getDbRecord("tcompensate");
			dbrec.setColumn("*");
			dbrec.set("employeeid", getString("employeeid"));
			dbrec.set("companyid", getString("companyid"));
			dbrec.set("dateid", getString("dateid"));
			dbrec.set("type", "2");
			dbrec.set("hour", getString("unused2"));
			if(getString("tr_type").equals("C0")){
				dbrec.set("start_date", getString("sh_dt_bg"));
				dbrec.set("end_date", getString("sh_dt_en"));
				dbrec.set("start_time", df.format(Double.parseDouble(getString("sh_tm_bg"))));
				dbrec.set("end_time", df.format(Double.parseDouble(getString("sh_tm_en"))));
			}else if(getString("tr_type").equals("C2")){
				dbrec.set("start_date", getString("sh_dt_bg"));
				dbrec.set("end_date", getString("dt_breakin"));
				dbrec.set("start_time", df.format(Double.parseDouble(getString("sh_tm_bg"))));
				dbrec.set("end_time", df.format(Double.parseDouble(getString("tm_breakin"))));
			}else if(getString("tr_type").equals("C3")){
				dbrec.set("start_date", getString("dt_breakout"));
				dbrec.set("end_date", getString("sh_dt_en"));
				dbrec.set("start_time", df.format(Double.parseDouble(getString("tm_breakout"))));
				dbrec.set("end_time", df.format(Double.parseDouble(getString("sh_tm_en"))));
			}
			dbrec.save();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	private void delCompensateDayOff() {
		DbRecord dbrec = null;
		try {
			dbrec = new InitialRecord(getUProfile()).getDbRecord("tcompensate");
			dbrec.setColumn("*");
			dbrec.set("employeeid", getString("employeeid"));
			dbrec.set("companyid", getString("companyid"));
			dbrec.set("dateid", getString("dateid"));
			dbrec.set("type", "2");
			if(dbrec.search() > 0){
				dbrec.delete();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	} 

	/**
	 * Intercepts computed names before the stored fields: the *_noround names return the kept
	 * floats, swremark runs getSwipeRemark, and outbefore, timebefore, timeafter and timeholiday
	 * compute times with DiffTime. Every internal getString call in this class also goes through
	 * here.
	 */
	public String getString(String fieldName) {
		if (fieldName.equalsIgnoreCase("late_noround")){
			return Double.toString(late_noround);
		} else if (fieldName.equalsIgnoreCase("leave_noround")){
			return Double.toString(leave_noround);
		} else if (fieldName.equalsIgnoreCase("ac_ot_noround")){
			return Double.toString(ac_ot_noround);
		} else if (fieldName.equalsIgnoreCase("ot_before_noround")){
			return Double.toString(ot_before_noround);
		} else if (fieldName.equalsIgnoreCase("ot_after_noround")){
			return Double.toString(ot_after_noround);
		} else if (fieldName.equalsIgnoreCase("swremark")){
			return getSwipeRemark();
			} else if (fieldName.equalsIgnoreCase("outbefore")) {
				String result = "";
				try {
					CscCalendar m_in = new CscCalendar(getString("m_dt_bg"));
					m_in.setCSCTime(getFloat("m_tm_bg"));
					CscCalendar m_out = new CscCalendar(getString("m_dt_en"));
					m_out.setCSCTime(getFloat("m_tm_en"));
					CscCalendar time_in = new CscCalendar(getString("m_dt_en"));
					time_in.setCSCTime(getFloat("m_tm_en"));
					CscCalendar time_out = new CscCalendar(getString("c_dt_en"));
					time_out.setCSCTime(getFloat("c_tm_en"));
					CscCalendar break_in = new CscCalendar(getString("dt_breakin"));
					break_in.setCSCTime(getFloat("tm_breakin"));
					CscCalendar break_out = new CscCalendar(getString("dt_breakout"));
					break_out.setCSCTime(getFloat("tm_breakout"));
					// Early leaving counts only when the swipe-out is before the c_ end and the
					// swipes differ; a non-positive difference gives "0.0", and an error gives ""
					// instead.
					if (time_in.before(time_out) && !m_in.equals(m_out)) {
						
						DiffTime dt = new DiffTime();
						float time = dt.TimeOutDiffTimeIn(time_in, time_out, break_in, break_out);
						if (time > 0) {
							result = String.valueOf(time);
						} else {
							return "0.0";
						}
					} else {
						return "0.0";
					}
				} catch (Exception e) {
					MyLog.error(this, e);
				}
				return result;
			}else if (fieldName.equalsIgnoreCase("timebefore")) {
				try {
					CscCalendar m_in = new CscCalendar(getString("m_dt_bg"));
					m_in.setCSCTime(getFloat("m_tm_bg"));
					CscCalendar m_out = new CscCalendar(getString("m_dt_en"));
					m_out.setCSCTime(getFloat("m_tm_en"));
					// timebefore needs a non-H day whose actual OT reaches the approved OT and two
					// distinct swipes; it measures from the swipe-in to the c_ start against the
					// break.
					if (!getString("eventgrp").equals("H")) {
						if (getDouble("ac_ot") >= getDouble("ap_ot") && !m_in.equals(m_out)) {
							CscCalendar time_in = new CscCalendar(getString("c_dt_bg"));
							time_in.setCSCTime(getFloat("c_tm_bg"));
							CscCalendar time_out = new CscCalendar(getString("m_dt_bg"));
							time_out.setCSCTime(getFloat("m_tm_bg"));
							CscCalendar break_in = new CscCalendar(getString("dt_breakin"));
							break_in.setCSCTime(getFloat("tm_breakin"));
							CscCalendar break_out = new CscCalendar(getString("dt_breakout"));
							break_out.setCSCTime(getFloat("tm_breakout"));
							DiffTime dt = new DiffTime();
							float time = dt.TimeOutDiffTimeIn(time_out, time_in, break_in, break_out);
							// Only values above 1 are returned, so 0.45 comes back as "0.0".
							if (time > 1) {
								return String.valueOf(time);
							} else {
								return "0.0";
							}
						} else {
							return "0.0";
						}
					} else {
						return "0.0";
					}
				} catch (Exception e) {					
					return "0.0";
				}
			} else if (fieldName.equalsIgnoreCase("timeafter")) {
				try {
					CscCalendar m_in = new CscCalendar(getString("m_dt_bg"));
					m_in.setCSCTime(getFloat("m_tm_bg"));
					CscCalendar m_out = new CscCalendar(getString("m_dt_en"));
					m_out.setCSCTime(getFloat("m_tm_en"));
					// timeafter measures from the c_ end to the swipe-out under the same
					// conditions.
					if (!getString("eventgrp").equals("H")) {
						if (getDouble("ac_ot") >= getDouble("ap_ot") && !m_in.equals(m_out)) {
							CscCalendar time_in = new CscCalendar(getString("c_dt_en"));
							time_in.setCSCTime(getFloat("c_tm_en"));
							CscCalendar time_out = new CscCalendar(getString("m_dt_en"));
							time_out.setCSCTime(getFloat("m_tm_en"));
							CscCalendar break_in = new CscCalendar(getString("dt_breakin"));
							break_in.setCSCTime(getFloat("tm_breakin"));
							CscCalendar break_out = new CscCalendar(getString("dt_breakout"));
							break_out.setCSCTime(getFloat("tm_breakout"));
							DiffTime dt = new DiffTime();
							float time = dt.TimeOutDiffTimeIn(time_in, time_out, break_in, break_out);
							if (time > 1) {
								return String.valueOf(time);
							} else {
								return "0.0";
							}
						} else {
							return "0.0";
						}
					} else {
						return "0.0";
					}
				} catch (Exception e) {					
					return "0.0";
				}
			} else if (fieldName.equalsIgnoreCase("timeholiday")) {
				try {
					CscCalendar m_in = new CscCalendar(getString("m_dt_bg"));
					m_in.setCSCTime(getFloat("m_tm_bg"));
					CscCalendar m_out = new CscCalendar(getString("m_dt_en"));
					m_out.setCSCTime(getFloat("m_tm_en"));
					if (getString("eventgrp").equals("H") || getString("eventgrp").equals("I")) {
						if (getDouble("ac_ot") >= getDouble("ap_ot") && !getString("source_in").equals("") && !getString("source_out").equals("") && !m_in.equals(m_out)) {
							CscCalendar time_in = new CscCalendar(getString("m_dt_bg"));
							time_in.setCSCTime(getFloat("m_tm_bg"));
							CscCalendar time_out = new CscCalendar(getString("m_dt_en"));
							time_out.setCSCTime(getFloat("m_tm_en"));
							CscCalendar break_in = new CscCalendar(getString("dt_breakin"));
							break_in.setCSCTime(getFloat("tm_breakin"));
							CscCalendar break_out = new CscCalendar(getString("dt_breakout"));
							break_out.setCSCTime(getFloat("tm_breakout"));
							DiffTime dt = new DiffTime();
							float time = dt.TimeOutDiffTimeIn(time_in, time_out, break_in, break_out);
							if (time > 1) {
								return String.valueOf(time);
							} else {
								return "0.0";
							}
						} else {
							return "0.0";
						}
					} else {
						return "0.0";
					}
				} catch (Exception e) {
					return "0.0";
				}
			} else {
			return super.getString(fieldName);
		}
	}

	/**
	 * Returns null instead of throwing when the date text cannot be parsed.
	 */
	public CscCalendar getCscDateTime(String date, float time) {
		try {
			CscCalendar c = new CscCalendar(date);
			c.setCSCTime(time);
			return c;
		} catch (Exception e) {
			return null;
		}
	}

	public CscCalendar getCscDateTime(String fieldDate, String fieldTime) {
		try {
			CscCalendar c = new CscCalendar(getString(fieldDate));
			c.setCSCTime(getFloat(fieldTime));
			return c;
		} catch (Exception e) {
			return null;
		}
	}	

    private void setWarningMsg() {
    	try {
    	  if (empTimeCode == null || empTimeCode.equals("")) {
    	    setEmpTimeCode();
    	  }
    	  
    	  // The shift record comes from getTimeRecord, which returns the cached one when present.
    	  DbRecord timeTable = getTimeRecord(empTimeCode);
    	  
    	  CscCalendar o_m_dt_bg = new CscCalendar(getString("o_dt_bg"));
    	  o_m_dt_bg.setCSCTime(getFloat("o_tm_bg"));
    	  
    	  CscCalendar o_m_dt_en = new CscCalendar(getString("o_dt_en"));
    	  o_m_dt_en.setCSCTime(getFloat("o_tm_en"));
    	  
    		CscCalendar c_dt_bg = new CscCalendar(getString("c_dt_bg"));
    		c_dt_bg.setCSCTime(getFloat("c_tm_bg"));
    		
    		CscCalendar c_dt_en = new CscCalendar(getString("c_dt_en"));
    		c_dt_en.setCSCTime(getFloat("c_tm_en"));

    		CscCalendar m_dt_bg = new CscCalendar(getString("m_dt_bg"));
    		m_dt_bg.setCSCTime(getFloat("m_tm_bg"));
    		
    		CscCalendar m_dt_en = new CscCalendar(getString("m_dt_en"));
    		m_dt_en.setCSCTime(getFloat("m_tm_en"));
    		

    		//-- InComplete Error No In Out
                if (!getString("doctype").equals("A") && !getString("eventgrp").equals("H") && !getString("eventgrp").equals("I")) {
    			if (getString("forget_in").equals("1")) {
    				CscCalendar c = new CscCalendar(getString("c_dt_bg"));
    				set("warn00", c.getDDMMYYYY() + " " + df2.format(getDouble("c_tm_bg")));
    			}
    			if (getString("forget_out").equals("1")) {
    				CscCalendar c = new CscCalendar(getString("c_dt_en"));
    				set("warn01", c.getDDMMYYYY() + " " + df2.format(getDouble("c_tm_en")));
    			}
                }
                
            if (!getString("eventgrp").equals("O") && !getString("eventgrp").equals("H") && !getString("eventgrp").equals("I")) {
              //-----------------------------------------------------
              // Validate Normal Work Time 
              //-----------------------------------------------------
              if (!m_dt_bg.equals(m_dt_en)) {
                // Calculate Early
                if (m_dt_bg.before(c_dt_bg)) {
                  if (timeTable != null) {
                    if (timeTable.getFloat("MINOT_B") < c_dt_bg.subForHour(m_dt_bg)) {
                      set("warn03", df.format(Double.parseDouble(String.valueOf(c_dt_bg.subForHour(m_dt_bg)))));
                    }
                  }
                }
                // Calculate Overtime
                if (c_dt_en.before(m_dt_en)) {              	
                  if (timeTable != null) {
                    if (timeTable.getFloat("MIN_OT") < m_dt_en.subForHour(c_dt_en)) {
                      set("warn04", df.format(Double.parseDouble(String.valueOf(m_dt_en.subForHour(c_dt_en)))));
                    }
                  }
                }
                // T days compare the swipe-out with the OT end, other days with the c_ end; both
                // store the outbefore value.
                if(getString("eventgrp").equals("T")){
                	if(m_dt_en.before(o_m_dt_en)){
                		set("warn05", df.format(Double.parseDouble(getString("outbefore"))));
                	}
                	
                }else{
	                // Calculate out before
	                if (m_dt_en.before(c_dt_en)) {
	                  set("warn05", df.format(Double.parseDouble(getString("outbefore"))));
	                }
                }
                // Calculate Late
                if (c_dt_bg.before(m_dt_bg)) {
                  if (timeTable != null) {
                    if (timeTable.getFloat("MAXLATE") < m_dt_bg.subForHour(c_dt_bg)) {
                      set("warn06", df.format(Double.parseDouble(String.valueOf(m_dt_bg.subForHour(c_dt_bg)))));
                    }
                  }
                }
              }
              //-----------------------------------------------------
              // Validate Tardy Time
              //-----------------------------------------------------
              if (getDouble("lt") > 0) {
                set("warn02", df.format(getDouble("lt")));
              }
            }else {
              //-----------------------------------------------------
              // Validate O, H & I Time 
              //-----------------------------------------------------
              boolean valid = true;
              if (m_dt_bg.equals(m_dt_en) || m_dt_bg.getCSCTime() == 0 || m_dt_en.getCSCTime() == 0) {
                valid = false;
              }
              if (valid) {
                // Calculate Early
                if (m_dt_bg.before(c_dt_bg)) {
                  set("warn12", df.format(Double.parseDouble(String.valueOf(c_dt_bg.subForHour(m_dt_bg)))));
                }
                
                // Calculate Overtime
                if (c_dt_en.before(m_dt_en)) {                  
                  set("warn13", df.format(Double.parseDouble(String.valueOf(m_dt_en.subForHour(c_dt_en)))));
                }
                
                // Calculate Late
                if (c_dt_bg.before(m_dt_bg)) {
                  set("warn14", df.format(Double.parseDouble(String.valueOf(m_dt_bg.subForHour(c_dt_bg)))));
                }
                
                // Calculate out before
                if (m_dt_en.before(c_dt_en)) {
                  set("warn15", df.format(Double.parseDouble(String.valueOf(c_dt_en.subForHour(m_dt_en)))));
                } 
              }
            }
    	}catch (Exception e) {
    	  
    	}
    }    
	
    
    /**
     * Returns TOTAL_TIME of the first row of the approved-OT query for the employee and swipe
     * period, or 0 when none is found.
     */
    private double findAPOverTime(String empid,CscCalendar st, CscCalendar en) {
        CscConnection conn = null;
        Statement stmt = null;     
        ResultSet resultSet = null;
        double ap_ot = 0;
        
        try { 

            conn = (CscConnection) StaticProperties.myConnection.getConnection(userPro.get("dbname")) ;
            stmt = conn.createStatement();
        
        	resultSet = stmt.executeQuery(genFindingAPOTQuery(empid,st,en));
        	while(resultSet.next()) {
        		ap_ot = Double.parseDouble(resultSet.getString("TOTAL_TIME"));
        		break;
        	}
        } catch(Exception e) {
            MyLog.error("!! Error while finding ot document for cal ap_ot process !!" + e);
        } finally {
            try {
            	resultSet.close(); 
                if (stmt != null){
                    stmt.close();
                }
                conn.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return ap_ot;
    }
    
    private void CalAPOvertime(DbRecord rec) {
        CscCalendar csStart = new CscCalendar();
        CscCalendar csEnd  = new CscCalendar();
        
    	try {
    	  if(rec.getDouble("ac_ot") > 0){
    	    if(rec.getString("eventgrp").equalsIgnoreCase("H") || rec.getString("eventgrp").equalsIgnoreCase("I") || rec.getString("eventgrp").equalsIgnoreCase("T")){
    	      csStart = rec.getCscCalendar("m_dt_bg");
    	      csStart.setCSCTime(rec.getDouble("m_tm_bg"));
    	      
    	      csEnd = rec.getCscCalendar("m_dt_en");
    	      csEnd.setCSCTime(rec.getDouble("m_tm_en"));
    	      
    	      double ap_ot = findAPOverTime(rec.getString("employeeid"), csStart, csEnd);
    	      
    	      if(ap_ot > rec.getDouble("ac_ot")){ap_ot = rec.getDouble("ac_ot");} 
    	      rec.set("ap_ot", ap_ot);
    	    }	    
    	  }
    	}catch (Exception e) {
    	  MyLog.error(this,e); 
    	}
        
    }
    
    
    /**
     * Builds a union of the first matching row from tot, TOT_M_DATE0/TOT_M_DATE1 and
     * EMP_CREATE_LIST. A document matches when it lies inside the swipe period, contains it,
     * contains the swipe-in while ending before the swipe-out, or starts after the swipe-in while
     * the swipe-out is at or before its end time on its start date. The union is ordered newest
     * edit first.
     */
    private String genFindingAPOTQuery(String empid, CscCalendar st, CscCalendar en) {
        StringBuffer sql = new StringBuffer();
        try {
        	// quotes doubled so the id stays inside its SQL literal
        	String safeEmpid = String.valueOf(empid).replace("'", "''");

      	//if ot cal,check approved ot table
        	sql.append("\tselect  top 1 edit_date,edit_time,otid,employeeid,start_date,end_date,start_time,end_time,TOTAL_TIME ");
        	sql.append("\tfrom tot    ");
        	sql.append("    where ").append(" EMPLOYEEID = '").append(safeEmpid).append("' AND (");
      	sql.append("\t( ");
        	sql.append("\t( ");
        	// Stored times use a dot, so replace turns 17.30 into 17:30 before CONVERT style 120
        	// parses the date and time.
        	sql.append("\tconvert(datetime,'").append(st.getYYYYMMDDHHMMSS()).append("',120) < CONVERT(datetime, START_DATE + ' ' + replace(START_TIME,'.',':')  ,120)");
        	sql.append("\tand ");
        	sql.append("\tconvert(datetime,'").append(en.getYYYYMMDDHHMMSS()).append("',120) > CONVERT(datetime, END_DATE + ' ' + replace(END_TIME,'.',':')  ,120)");
        	sql.append("\t) ");
        	sql.append("    or ");
        	sql.append("    (  ");
        	sql.append("\tconvert(datetime,'").append(st.getYYYYMMDDHHMMSS()).append("',120) >= CONVERT(datetime, START_DATE + ' ' + replace(START_TIME,'.',':')  ,120)");
        	sql.append("\tand ");                                                                       
        	sql.append("\tconvert(datetime,'").append(en.getYYYYMMDDHHMMSS()).append("',120) <= CONVERT(datetime, END_DATE + ' ' + replace(END_TIME,'.',':')  ,120)");
      	sql.append("\t\t\t) ");
        	sql.append("    or ");
        	sql.append("    ( ");
        	sql.append("\t\t( ");
        	sql.append("\t\tconvert(datetime,'").append(st.getYYYYMMDDHHMMSS()).append("',120) > CONVERT(datetime, START_DATE + ' ' + replace(START_TIME,'.',':')  ,120)");
        	sql.append("\t\tand ");                                                                       
        	sql.append("\t\tconvert(datetime,'").append(st.getYYYYMMDDHHMMSS()).append("',120) <= CONVERT(datetime, END_DATE + ' ' + replace(END_TIME,'.',':')  ,120)");
      	sql.append("\t) ");
      	sql.append("\tand convert(datetime,'").append(en.getYYYYMMDDHHMMSS()).append("',120) > CONVERT(datetime, END_DATE + ' ' + replace(END_TIME,'.',':')  ,120)");
      	sql.append("\t) ");
      	sql.append("\tor ");
        	sql.append("\t( ");
        	sql.append("\t\t( ");
        	sql.append("\t\tconvert(datetime,'").append(st.getYYYYMMDDHHMMSS()).append("',120) < CONVERT(datetime, START_DATE + ' ' + replace(START_TIME,'.',':')  ,120)");
        	sql.append("\t\tand ");                                                                       
        	sql.append("\t\t( ");
        	sql.append("\t\tconvert(datetime,'").append(en.getYYYYMMDDHHMMSS()).append("',120) > CONVERT(datetime, START_DATE + ' ' + replace(START_TIME,'.',':')  ,120)");
        	sql.append("\t\tand ");
        	sql.append("\t\tconvert(datetime,'").append(en.getYYYYMMDDHHMMSS()).append("',120) <= CONVERT(datetime, START_DATE + ' ' + replace(END_TIME,'.',':')  ,120)");
        	sql.append("\t\t) ");
      	sql.append("\t) ");
        	sql.append("  ) ) ");
      	sql.append(") ");
        	sql.append("union "); 
      	sql.append("(");
      	sql.append("\tselect  top 1 t0.EDIT_DATE,t0.EDIT_TIME,t0.otid,t0.EMPLOYEEID,t1.START_DATE,t1.END_DATE,t1.START_TIME,t1.END_TIME,t1.TOTAL_TIME ");
      	sql.append("\tfrom TOT_M_DATE0 t0 left join TOT_M_DATE1 t1 on t0.OTID = t1.OTID  ");
      	sql.append("\twhere ").append(" EMPLOYEEID = '").append(safeEmpid).append("' AND ( ");
      	sql.append("\t( ");
        	sql.append("\t( ");
        	sql.append("\tconvert(datetime,'").append(st.getYYYYMMDDHHMMSS()).append("',120) < CONVERT(datetime, t1.START_DATE + ' ' + replace(t1.START_TIME,'.',':')  ,120)");
        	sql.append("\tand ");
        	sql.append("\tconvert(datetime,'").append(en.getYYYYMMDDHHMMSS()).append("',120) > CONVERT(datetime, t1.END_DATE + ' ' + replace(t1.END_TIME,'.',':')  ,120)");
        	sql.append("\t) ");
        	sql.append("    or ");
        	sql.append("    (  ");
        	sql.append("\tconvert(datetime,'").append(st.getYYYYMMDDHHMMSS()).append("',120) >= CONVERT(datetime, t1.START_DATE + ' ' + replace(t1.START_TIME,'.',':')  ,120)");
        	sql.append("\tand ");                                                                       
        	sql.append("\tconvert(datetime,'").append(en.getYYYYMMDDHHMMSS()).append("',120) <= CONVERT(datetime, t1.END_DATE + ' ' + replace(t1.END_TIME,'.',':')  ,120)");
      	sql.append("\t\t\t) ");
        	sql.append("    or ");
        	sql.append("    ( ");
        	sql.append("\t\t( ");
        	sql.append("\t\tconvert(datetime,'").append(st.getYYYYMMDDHHMMSS()).append("',120) > CONVERT(datetime, t1.START_DATE + ' ' + replace(t1.START_TIME,'.',':')  ,120)");
        	sql.append("\t\tand ");                                                                       
        	sql.append("\t\tconvert(datetime,'").append(st.getYYYYMMDDHHMMSS()).append("',120) <= CONVERT(datetime, t1.END_DATE + ' ' + replace(t1.END_TIME,'.',':')  ,120)");
      	sql.append("\t) ");
      	sql.append("\tand convert(datetime,'").append(en.getYYYYMMDDHHMMSS()).append("',120) > CONVERT(datetime, t1.END_DATE + ' ' + replace(t1.END_TIME,'.',':')  ,120)");
      	sql.append("\t) ");
      	sql.append("\tor ");
        	sql.append("\t( ");
        	sql.append("\t\t( ");
        	sql.append("\t\tconvert(datetime,'").append(st.getYYYYMMDDHHMMSS()).append("',120) < CONVERT(datetime, t1.START_DATE + ' ' + replace(t1.START_TIME,'.',':')  ,120)");
        	sql.append("\t\tand ");                                                                       
        	sql.append("\t\t( ");
        	sql.append("\t\tconvert(datetime,'").append(en.getYYYYMMDDHHMMSS()).append("',120) > CONVERT(datetime, t1.START_DATE + ' ' + replace(t1.START_TIME,'.',':')  ,120)");
        	sql.append("\t\tand ");
        	sql.append("\t\tconvert(datetime,'").append(en.getYYYYMMDDHHMMSS()).append("',120) <= CONVERT(datetime, t1.START_DATE + ' ' + replace(t1.END_TIME,'.',':')  ,120)");
        	sql.append("\t\t) ");
      	sql.append("\t) ");
        	sql.append("  ) ");
        	sql.append(" ) ) )");
          
        	sql.append(" union ");
          
        	sql.append(" ( ");
        	sql.append(" \tselect  top 1 t1.EDIT_DATE,t1.EDIT_TIME,t1.LISTID,t1.EMPLOYEEID,t1.START_DATE,t1.END_DATE,t1.START_TIME,t1.END_TIME,t1.TOTAL_TIME ");
        	sql.append(" \tfrom EMP_CREATE_LIST t1 ");
        	sql.append(" \twhere ").append(" EMPLOYEEID = '").append(safeEmpid).append("' AND ( ");
        	sql.append("\t( ");
        	sql.append("\t( ");
        	sql.append("\tconvert(datetime,'").append(st.getYYYYMMDDHHMMSS()).append("',120) < CONVERT(datetime, t1.START_DATE + ' ' + replace(t1.START_TIME,'.',':')  ,120)");
        	sql.append("\tand ");
        	sql.append("\tconvert(datetime,'").append(en.getYYYYMMDDHHMMSS()).append("',120) > CONVERT(datetime, t1.END_DATE + ' ' + replace(t1.END_TIME,'.',':')  ,120)");
        	sql.append("\t) ");
        	sql.append("    or ");
        	sql.append("    (  ");
        	sql.append("\tconvert(datetime,'").append(st.getYYYYMMDDHHMMSS()).append("',120) >= CONVERT(datetime, t1.START_DATE + ' ' + replace(t1.START_TIME,'.',':')  ,120)");
        	sql.append("\tand ");                                                                       
        	sql.append("\tconvert(datetime,'").append(en.getYYYYMMDDHHMMSS()).append("',120) <= CONVERT(datetime, t1.END_DATE + ' ' + replace(t1.END_TIME,'.',':')  ,120)");
      	sql.append("\t\t\t) ");
        	sql.append("    or ");
        	sql.append("    ( ");
        	sql.append("\t\t( ");
        	sql.append("\t\tconvert(datetime,'").append(st.getYYYYMMDDHHMMSS()).append("',120) > CONVERT(datetime, t1.START_DATE + ' ' + replace(t1.START_TIME,'.',':')  ,120)");
        	sql.append("\t\tand ");                                                                       
        	sql.append("\t\tconvert(datetime,'").append(st.getYYYYMMDDHHMMSS()).append("',120) <= CONVERT(datetime, t1.END_DATE + ' ' + replace(t1.END_TIME,'.',':')  ,120)");
      	sql.append("\t) ");
      	sql.append("\tand convert(datetime,'").append(en.getYYYYMMDDHHMMSS()).append("',120) > CONVERT(datetime, t1.END_DATE + ' ' + replace(t1.END_TIME,'.',':')  ,120)");
      	sql.append("\t) ");
      	sql.append("\tor ");
        	sql.append("\t( ");
        	sql.append("\t\t( ");
        	sql.append("\t\tconvert(datetime,'").append(st.getYYYYMMDDHHMMSS()).append("',120) < CONVERT(datetime, t1.START_DATE + ' ' + replace(t1.START_TIME,'.',':')  ,120)");
        	sql.append("\t\tand ");                                                                       
        	sql.append("\t\t( ");
        	sql.append("\t\tconvert(datetime,'").append(en.getYYYYMMDDHHMMSS()).append("',120) > CONVERT(datetime, t1.START_DATE + ' ' + replace(t1.START_TIME,'.',':')  ,120)");
        	sql.append("\t\tand ");
        	sql.append("\t\tconvert(datetime,'").append(en.getYYYYMMDDHHMMSS()).append("',120) <= CONVERT(datetime, t1.START_DATE + ' ' + replace(t1.END_TIME,'.',':')  ,120)");
        	sql.append("\t\t) ");
      	sql.append("\t) ");
        	sql.append("  ) ) ");
        	sql.append(") ) ");
            
        	sql.append("  order by edit_date desc, edit_time desc ");
            
        } catch (Exception e) {
            MyLog.error(e.getMessage());
        }
        return sql.toString();
    }
    
    
    /**
     * Only for rows with source 5 on either punch: returns the remark of the matching forget-card
     * entry (the last one read when several match), and the empty string otherwise.
     */
    public String getSwipeRemark() {
    	String rtn = "";
    	
    	Connection conn = null;
    	Statement stmt = null;
    	ResultSet rs = null;
    	
    	try {    		
    		if(getString("source_in").equals("5") || getString("source_out").equals("5")) {
    			conn = (CscConnection) StaticProperties.myConnection.getConnection(userPro.get("dbname"));
    			stmt = conn.createStatement();
    			
    			rs = stmt.executeQuery(getSwRemarkQuery());
    			
    			while(rs.next()) {
    				rtn = rs.getString("remark");
    			}
    		}    		
    	} catch (Exception e) {
    		MyLog.error(this, e);
    	} finally {
    		try {
    			if(rs != null) rs.close();
    			if(stmt != null) stmt.close();
    			if(conn != null) conn.close();
    		} catch(SQLException e) {
    			e.printStackTrace();
    		}
    	}
    	
    	return rtn;
    }
    
    /**
     * The forget-card entry is matched on dateid and on the swipe-in time when source_in is 5,
     * otherwise on the swipe-out time.
     */
    private String getSwRemarkQuery() {
    	StringBuffer sb = new StringBuffer();
    	
    	try {
    		String stdate = "";
    		String sttime = "";
    		
    		if(getString("source_in").equals("5")) {
    			stdate = getString("dateid");
    			sttime = getString("m_tm_bg");
    		} else {
    			stdate = getString("dateid");
    			sttime	= getString("m_tm_en");
    		}
    		
    		// quotes doubled so the values stay inside their SQL literals
    		sb.append("select t1.remark");
    		sb.append(" from tforgetcard0 t0 left join tforgetcard1 t1 on t0.fscardid = t1.fscardid");
    		sb.append(" where t0.employeeid = '").append(String.valueOf(getString("employeeid")).replace("'", "''")).append("' and");
    		sb.append(" t1.forget_date = '").append(String.valueOf(stdate).replace("'", "''")).append("' and t1.forget_time = '").append(String.valueOf(sttime).replace("'", "''")).append("'");
    		
    		
    	} catch(Exception e) {
    		MyLog.error(this, e);
    	}
    	
    	return sb.toString();
    }
    
    /**
     * Refreshes the workflow flags and reports whether req_exp1 is "1"; a missing map or key gives
     * false.
     */
    public boolean isReqExp1() {
    	try {
    		setExpValueFromWorkflow();
    	
	    	if (hmExpFromWorkFlow != null && hmExpFromWorkFlow.containsKey("req_exp1")) {
	    		if(((String )hmExpFromWorkFlow.get("req_exp1")).equals("1")){
	    			return true;
	    		} else {
	    			return false;
	    		}
	    	} else {
	    		return false;
	    	}
    	} catch (Exception e) {
    		MyLog.error(this, e);
    		return false; 
    	}   	
    }

	/**
	 * Same refresh as isReqExp1, reporting whether req_exp2 is "1".
	 */
	public boolean isReqExp2(){
		boolean reqexp2 = false;
		try{
			setExpValueFromWorkflow();
			if(hmExpFromWorkFlow != null && hmExpFromWorkFlow.containsKey("req_exp2")){
				if(((String)hmExpFromWorkFlow.get("req_exp2")).equals("1"))
					reqexp2 = true;
			}
		}catch (Exception e) {
			MyLog.error(this, e);
		}
		return reqexp2;
	}

	/**
	 * Same refresh, reporting whether includebreak is "1".
	 */
	public boolean isIncludeBreak(){
		boolean includebreak = false;
		try{
			setExpValueFromWorkflow();
			if(hmExpFromWorkFlow != null && hmExpFromWorkFlow.containsKey("includebreak")){
				if(((String)hmExpFromWorkFlow.get("includebreak")).equals("1"))
					includebreak = true;
			}
		}catch (Exception e) {
			MyLog.error(this, e);
		}
		return includebreak;
	}

	/**
	 * tot_m_date rows are read only while the map is still null, but tot1 rows on every call, so
	 * tot1 values add to the earlier ones and can set their keys.
	 */
	public void setExpValueFromWorkflow(){
		setExpValueFromTotmdate();
		setExpValueFromTot1();
	}
	/**
	 * Reads req_exp1, req_exp2 and includebreak from the tot1 rows of the row's document and
	 * employee that lie inside the c_ period. A "1" always wins; any other non-empty value only
	 * sets "" for a key not yet present, and empty values are ignored. If the map is still null
	 * afterwards, all three keys are set to "". The read runs uncommitted, and the connection's
	 * auto-commit setting is restored.
	 */
	private void setExpValueFromTot1(){

		StringBuffer sb = new StringBuffer();
		CscConnection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		boolean isAutoCommit = true;
		try {
			conn = (CscConnection) StaticProperties.myConnection.getConnection(userPro.get("dbname"));
			isAutoCommit = conn.getAutoCommit();
			conn.setAutoCommit(false);
			conn.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
			sb.append("select t1.otid,t1.start_date,t1.end_date,t1.start_time,t1.end_time,t1.req_exp1,t1.req_exp2,includebreak ");
			sb.append("from tot1 t1 ");
			sb.append("where t1.otid = '").append(String.valueOf(getString("docno")).replace("'", "''")).append("' and t1.employeeid = '").append(String.valueOf(getString("employeeid")).replace("'", "''")).append("'");
			sb.append("	and convert(datetime, t1.start_date + ' ' + replace(t1.start_time,'.',':'), 120) ");
			sb.append("	>= ");
			// The time is formatted with two decimals and the dot replaced, so 8.5 becomes 8:50,
			// and :00 is appended for style 120.
			sb.append("	convert(datetime, '").append(String.valueOf(getString("c_dt_bg")).replace("'", "''")).append(" ").append(df.format(getDouble("c_tm_bg")).replace(".", ":")).append(":00', 120)");
			sb.append("	and convert(datetime, t1.end_date + ' ' + replace(t1.end_time,'.',':'), 120) ");
			sb.append(" <= ");
			sb.append(" convert(datetime, '").append(String.valueOf(getString("c_dt_en")).replace("'", "''")).append(" ").append(df.format(getDouble("c_tm_en")).replace(".", ":")).append(":00', 120)");
			stmt = conn.createStatement();
			rs = stmt.executeQuery(sb.toString());
			while(rs.next()){
				if(hmExpFromWorkFlow == null)
					hmExpFromWorkFlow = new HashMap();
				if(!rs.getString("req_exp1").equals("")){
					if(rs.getString("req_exp1").equals("1"))
						hmExpFromWorkFlow.put("req_exp1", rs.getString("req_exp1"));
					else{
						if(hmExpFromWorkFlow == null || !hmExpFromWorkFlow.containsKey("req_exp1")){
							hmExpFromWorkFlow.put("req_exp1", "");
						}
					}
				}
				if(!rs.getString("req_exp2").equals("")){
					if(rs.getString("req_exp2").equals("1"))
						hmExpFromWorkFlow.put("req_exp2", rs.getString("req_exp2"));
					else{
						if(hmExpFromWorkFlow == null || !hmExpFromWorkFlow.containsKey("req_exp2")){
							hmExpFromWorkFlow.put("req_exp2", "");
						}
					}
				}
				if(!rs.getString("includebreak").equals("")){
					if(rs.getString("includebreak").equals("1"))
						hmExpFromWorkFlow.put("includebreak", rs.getString("includebreak"));
					else{
						if(hmExpFromWorkFlow == null || !hmExpFromWorkFlow.containsKey("includebreak")){
							hmExpFromWorkFlow.put("includebreak", "");
						}
					}
				}
			}
			conn.commit();
			if(hmExpFromWorkFlow == null){
				hmExpFromWorkFlow = new HashMap();
				hmExpFromWorkFlow.put("req_exp1", "");
				hmExpFromWorkFlow.put("req_exp2", "");
				hmExpFromWorkFlow.put("includebreak", "");
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		} finally{
			try{
				if(rs != null) rs.close();if(stmt != null) stmt.close();
				if(conn != null){
					conn.setAutoCommit(isAutoCommit);
					conn.close();
				}
			}catch(Exception e){
				MyLog.error("!! Error : can't close statement or connection in executeQuery!!",e);
			}
		}
	}
	/**
	 * Runs only while hmExpFromWorkFlow is null, reading the same flags from the tot_m_date1 rows
	 * of the employee inside the c_ period with the same rule that "1" wins.
	 */
	public void setExpValueFromTotmdate(){
		StringBuffer sb = new StringBuffer();
		CscConnection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		boolean isAutoCommit = true;
		try {
			if(hmExpFromWorkFlow == null){
				conn = (CscConnection) StaticProperties.myConnection.getConnection(userPro.get("dbname"));
				isAutoCommit = conn.getAutoCommit();
				conn.setAutoCommit(false);
				conn.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
				sb.append("select t1.otid,t1.start_date,t1.end_date,t1.start_time,t1.end_time,t1.req_exp1,t1.req_exp2,includebreak ");
				sb.append("from tot_m_date0 t0 left join tot_m_date1 t1 on t0.otid = t1.otid ");
				sb.append("where t0.employeeid = '").append(String.valueOf(getString("employeeid")).replace("'", "''")).append("'");
				sb.append("	and convert(datetime, t1.start_date + ' ' + replace(t1.start_time,'.',':'), 120) ");
				sb.append("	>= ");
				sb.append("	convert(datetime, '").append(String.valueOf(getString("c_dt_bg")).replace("'", "''")).append(" ").append(df.format(getDouble("c_tm_bg")).replace(".", ":")).append(":00', 120)");
				sb.append("	and convert(datetime, t1.end_date + ' ' + replace(t1.end_time,'.',':'), 120) ");
				sb.append(" <= ");
				sb.append(" convert(datetime, '").append(String.valueOf(getString("c_dt_en")).replace("'", "''")).append(" ").append(df.format(getDouble("c_tm_en")).replace(".", ":")).append(":00', 120)");
				stmt = conn.createStatement();
				rs = stmt.executeQuery(sb.toString());
				while(rs.next()){
					if(hmExpFromWorkFlow == null)
						hmExpFromWorkFlow = new HashMap();
					if(!rs.getString("req_exp1").equals("")){
						if(rs.getString("req_exp1").equals("1"))
							hmExpFromWorkFlow.put("req_exp1", rs.getString("req_exp1"));
						else{
							if(hmExpFromWorkFlow == null || !hmExpFromWorkFlow.containsKey("req_exp1")){
								hmExpFromWorkFlow.put("req_exp1", "");
							}
						}
					}
					if(!rs.getString("req_exp2").equals("")){
						if(rs.getString("req_exp2").equals("1"))
							hmExpFromWorkFlow.put("req_exp2", rs.getString("req_exp2"));
						else{
							if(hmExpFromWorkFlow == null || !hmExpFromWorkFlow.containsKey("req_exp2")){
								hmExpFromWorkFlow.put("req_exp2", "");
							}
						}
					}
					if(!rs.getString("includebreak").equals("")){
						if(rs.getString("includebreak").equals("1"))
							hmExpFromWorkFlow.put("includebreak", rs.getString("includebreak"));
						else{
							if(hmExpFromWorkFlow == null || !hmExpFromWorkFlow.containsKey("includebreak")){
								hmExpFromWorkFlow.put("includebreak", "");
							}
						}
					}
				}
				conn.commit();
				if(hmExpFromWorkFlow == null){
					hmExpFromWorkFlow = new HashMap();
					hmExpFromWorkFlow.put("req_exp1", "");
					hmExpFromWorkFlow.put("req_exp2", "");
					hmExpFromWorkFlow.put("includebreak", "");
				}
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		} finally{
			try{
				if(rs != null) rs.close();if(stmt != null) stmt.close();
				if(conn != null){
					conn.setAutoCommit(isAutoCommit);
					conn.close();
				}
			}catch(Exception e){
				MyLog.error("!! Error : can't close statement or connection in executeQuery!!",e);
			}
		}
	}

	 /**
	  * True when a tot_mpayment1 line of the row's document, starting on the c_ start date, lies
	  * within the c_ period and has is_break 1.
	  */
	 public boolean isDeductBreak(){

		StringBuffer sb = new StringBuffer();
		CscConnection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		boolean isAutoCommit = true;
		CscCalendar cen,oen,cbg,obg ;
		boolean isBreak = false;
		try {
			conn = (CscConnection) StaticProperties.myConnection.getConnection(userPro.get("dbname"));
			isAutoCommit = conn.getAutoCommit();
			conn.setAutoCommit(false);
			conn.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
			sb.append("select t1.otmpaymentid,t1.start_date,t1.end_date,t1.start_time,t1.end_time,t1.is_break ");
			sb.append("from tot_mpayment1 t1 ");
			sb.append("where t1.otmpaymentid = '").append(String.valueOf(getString("docno")).replace("'", "''")).append("'");
			sb.append("	and start_date between '").append(String.valueOf(getString("c_dt_bg")).replace("'", "''")).append("' and ");
			sb.append("	'").append(String.valueOf(getString("c_dt_bg")).replace("'", "''")).append("'");
			stmt = conn.createStatement();
			rs = stmt.executeQuery(sb.toString());
			cbg = new CscCalendar(getString("c_dt_bg"));
			cbg.setCSCTime(getFloat("c_tm_bg"));
			cen = new CscCalendar(getString("c_dt_en"));
			cen.setCSCTime(getFloat("c_tm_en"));

			while(rs.next()){
				obg = new CscCalendar(rs.getString("start_date"));
				obg.setCSCTime( Float.parseFloat(rs.getString("start_time")));
				oen = new CscCalendar(rs.getString("end_date"));
				oen.setCSCTime( Float.parseFloat(rs.getString("end_time")));
				if(obg.afterEqualsDateTime(cbg) && oen.beforeEqualsDateTime(cen)){
					if(rs.getString("is_break").equals("1")){
						isBreak = true;
					}
				}
			}
			conn.commit();
		} catch (Exception e) {
			MyLog.error(this, e);
		} finally{
			try{
				if(rs != null) rs.close();if(stmt != null) stmt.close();
				if(conn != null){
					conn.setAutoCommit(isAutoCommit);
					conn.close();
				}
			}catch(Exception e){
				MyLog.error("!! Error : can't close statement or connection in executeQuery!!",e);
			}

		}
		return isBreak;
	}

	/**
	 * Sets the o_ period from OT_COUNT: 1 copies the swipes, and 2 takes the overlap of the c_
	 * period and the swipes (the later start and the earlier end); 0 and other values leave it
	 * unchanged.
	 */
	private void setO_TM_Datetime(HashMap shp){
		try{
			String otcount = (String)shp.get("OT_COUNT");
			if(!otcount.equals("0")){
				if( otcount.equals("1"))
				{
					// set OT = totmdate (Full OT)
					set("o_dt_bg",getString("m_dt_bg"));
					set("o_dt_en",getString("m_dt_en"));
					set("o_tm_bg",getString("m_tm_bg"));
					set("o_tm_en",getString("m_tm_en"));
				}else if( otcount.equals("2"))
				{
					CscCalendar cbg = getCscCalendar("c_dt_bg");
					cbg.setCSCTime(getFloat("c_tm_bg"));
					CscCalendar cen = getCscCalendar("c_dt_en");
					cen.setCSCTime(getFloat("c_tm_en"));
					CscCalendar mbg = getCscCalendar("m_dt_bg");
					mbg.setCSCTime(getFloat("m_tm_bg"));
					CscCalendar men = getCscCalendar("m_dt_en");
					men.setCSCTime(getFloat("m_tm_en"));
					if( cbg.beforeDateTime(mbg)){
						set("o_dt_bg",mbg.getYYYYMMDD());
						set("o_tm_bg",mbg.getCSCTime());
					}else{
						set("o_dt_bg",cbg.getYYYYMMDD());
						set("o_tm_bg",cbg.getCSCTime());
					}
					if( cen.beforeDateTime(men)){
						set("o_dt_en",cen.getYYYYMMDD());
						set("o_tm_en",cen.getCSCTime());
					}else{

						set("o_dt_en",men.getYYYYMMDD());
						set("o_tm_en",men.getCSCTime());
					}
				}

			}

		} catch(Exception e){
			MyLog.error(this, e);
		}
	}

	public void FindTimeOnBreak(DbRecord tcur,HashMap shprop,Vector vcswp){
		CscCalendar swin = new CscCalendar();
		CscCalendar swout = new CscCalendar();
		TimeZone tzIn = new TimeZone();
		TimeZone tzOut = new TimeZone();
		Vector swd = new Vector();

		try {
			if(isChkSwipeInOutOnBreak(shprop)){
				if(isOnCondition()){
					//  Gen Time Zone range
					genTimeZone(shprop,tzIn,tzOut);
					//  get data in zone before call method
					getSwipeData(vcswp, swd,tzIn, tzOut);
					// find timein
					swin = findTimeInBreak(swd,tzIn);
					// find timeout
					swout = findTimeOutBreak(swd,tzOut,swin);
					setWarningLog(shprop,swin,swout);
				}
			}
		}catch (Exception e) {
			MyLog.error(this, e);
		}
	}

	/**
	 * Picks the swipe that starts the break: a single swipe in the zone, else the first one not
	 * before the break start, else the last one.
	 */
	private CscCalendar findTimeInBreak(Vector swd,TimeZone tzIn){
		CscCalendar swin = null;
		Vector vcin = new Vector();
		Vector vcBeforeBreak = new Vector();
		boolean found = false;
		CscCalendar brkin,cs;
		DbRecord db;
		int i;
		try{
			brkin = getCscCalendar("dt_breakin") ;
			brkin.setCSCTime(getFloat("tm_breakin"));
			getSwipeData(swd, vcin,tzIn, tzIn);
			if(vcin.size() == 1){
				// if found only one swipe in that zone - > swipein store that one.
				db = (DbRecord)vcin.get(0);
				swin = new CscCalendar(db.getString("swipedate"));
				swin.setCSCTime(db.getFloat("swipetime"));
			}else if(vcin.size() > 1){
				// if more than one, take the first swipe not before the break in
				for(i=0;i< vcin.size();i++){
					db = (DbRecord)vcin.get(i);
					cs = new CscCalendar(db.getString("swipedate"));
					cs.setCSCTime(db.getFloat("swipetime"));
					if(!(cs.beforeDateTime(brkin))){
						swin = new CscCalendar(cs.getYYYYMMDDHHMMSS());
						found = true;
						break;
					}else{
						vcBeforeBreak.add(cs);
					}

				}
				if(!found){
					// none found: use the last swipe
					db = (DbRecord)vcin.get(vcin.size() - 1);
					cs = new CscCalendar(db.getString("swipedate"));
					cs.setCSCTime(db.getFloat("swipetime"));
					swin = new CscCalendar(cs.getYYYYMMDDHHMMSS());
				}
			}else{
				// No swipe gives the 1900-01-01 marker, which findTimeOutBreak and the warnings
				// test for.
				swin = new CscCalendar("1900-01-01");

			}

		}catch (Exception e) {
			MyLog.error(this, e);
		}
		return swin;
	}

	/**
	 * Picks the swipe that ends the break. After a break-in swipe is found, the zone starts one
	 * minute later so the same swipe is not reused. A single swipe is taken. With several, the
	 * last one at or before the break end wins, or the first one when it is already past the break
	 * end; when none is past the break end, the marker is returned.
	 */
	private CscCalendar findTimeOutBreak(Vector swd,TimeZone tzOut,CscCalendar swin){
		CscCalendar swout = new CscCalendar("1900-01-01");
		Vector vcAfterBreak = new Vector();
		Vector vcout = new Vector();
		CscCalendar tmpcal,brkout,cs;
		DbRecord db;
		int i;
		boolean found = false;
		try{
			brkout = getCscCalendar("dt_breakout");
			brkout.setCSCTime(getFloat("tm_breakout"));
			if(!swin.equalsDateTime(new CscCalendar("1900-01-01"))){
				// if found datetime, the out zone begins one minute after the swipe in.
				tmpcal = new CscCalendar(swin.getYYYYMMDDHHMMSS());
				tmpcal.incMinute();
				tzOut.setBeginZone(tmpcal);
			}
			getSwipeData(swd, vcout,tzOut, tzOut);
			if(vcout.size() == 1){
				// if found only one swipe in that zone - > swipeout store that one.
				db = (DbRecord)vcout.get(0);
				swout = new CscCalendar(db.getString("swipedate"));
				swout.setCSCTime(db.getFloat("swipetime"));
			}else if(vcout.size() > 1){
				// collect swipes up to the break out; stop at the first one after it
				i = 0;
				while(true){
					if(i >= vcout.size()){
						// no swipe after the break out: keep the default
						return swout;
					}
					db = (DbRecord)vcout.get(i);
					cs = new CscCalendar(db.getString("swipedate"));
					cs.setCSCTime(db.getFloat("swipetime"));
					if(!(cs.beforeEqualsDateTime(brkout))){
						break;
					}
					vcAfterBreak.add(cs);
					i++;
				}
				if(vcAfterBreak.size() > 0){
					CscCalendar last = (CscCalendar)vcAfterBreak.get(vcAfterBreak.size() - 1);
					swout = new CscCalendar(last.getYYYYMMDDHHMMSS());
				}else{
					swout = new CscCalendar(cs.getYYYYMMDDHHMMSS());
				}
			}
		}catch(Exception e){
			MyLog.error(this, e);
		}
		return swout;
	}
	private void setWarningLog(HashMap shprop,CscCalendar swin,CscCalendar swout){
		try{
			setWarn16(swin);
			setWarn17(swout);
			setWarn18(shprop,swin,swout);
			setWarn19(swin);
			setWarn20(swout);
			setWarn21(swin);
			setWarn22(swout);
			setWarn23(swin,swout);
		} catch(Exception e){
			MyLog.error(this, e);
		}
	}

	// swipe in before breakin: Warn 16 set
	private void setWarn16(CscCalendar swin){
		CscCalendar brkin;
		try{
			brkin = new CscCalendar(getString("dt_breakin"));
			brkin.setCSCTime(getFloat("tm_breakin"));
			// Example: break start 12.00 and swipe 11.50 store the time from 11.50 to 12.00.
			if(swin.beforeDateTime(brkin)){
				set("warn16",brkin.subForHour(swin));

			}
		}catch(Exception e){
			MyLog.error(this, e);;
		}
	}

	// swipe out after breakout: Warn 17 set
	private void setWarn17(CscCalendar swout){
		CscCalendar brkout;
		try{

			brkout = new CscCalendar(getString("dt_breakout"));
			brkout.setCSCTime(getFloat("tm_breakout"));
			if(swout.afterDateTime(brkout)){
				set("warn17",swout.subForHour(brkout));
			}
		}catch(Exception e){
			MyLog.error(this, e);
		}
	}



	/**
	 * Break used runs from the break-in swipe to the break-out swipe, and anything over BREAKHOUR
	 * is stored; a missing BREAKHOUR counts as 0, so any break time is over.
	 */
	private void setWarn18(HashMap shprop, CscCalendar swin, CscCalendar swout) {
		try {
			float brkhour = 0f;
			if(shprop.containsKey("BREAKHOUR")) {
				brkhour = Float.parseFloat((String) shprop.get("BREAKHOUR"));
			}

			// check breakused > breakmax
			float brkused = swout.subForHour(swin);
			if(brkused > brkhour) {
				CscTime cst = new CscTime();
				cst.add(brkused);
				cst.sub(brkhour);
				set("warn18", cst.getFloat());
			}

		}
		catch (Exception e) {
			MyLog.error(this, e);
		}
	}

	/**
	 * A missing break-in swipe (null or the 1900-01-01 marker) stores the scheduled break start as
	 * text.
	 */
	private void setWarn19(CscCalendar swin) {
		try {
			CscCalendar defaultdate = new CscCalendar("1900-01-01");
				if( (swin==null) || (swin.equalsDate(defaultdate)) ) {
				set("warn19", getString("dt_breakin")+" "+getString("tm_breakin"));
			}
		}
		catch (Exception e) {
			MyLog.error(this, e);
		}
	}

	private void setWarn20(CscCalendar swout) {
		try {
			CscCalendar defaultdate = new CscCalendar("1900-01-01");
			if( (swout==null) || (swout.equalsDate(defaultdate)) ) {
				set("warn20", getString("dt_breakout")+" "+getString("tm_breakout"));
			}
		}
		catch (Exception e) {
			MyLog.error(this, e);
		}
	}

	/**
	 * A found break-in swipe is stored as date-time text.
	 */
	private void setWarn21(CscCalendar swin) {
		try {
			CscCalendar defaultdate = new CscCalendar("1900-01-01");
			if( (swin!=null) && (!swin.equalsDate(defaultdate)) ) {
				set("warn21", swin.getYYYYMMDDHHMMSS());
			}
		}
		catch (Exception e) {
			MyLog.error(this, e);
		}
	}

	private void setWarn22(CscCalendar swout) {
		try {
			CscCalendar defaultdate = new CscCalendar("1900-01-01");
			if( (swout!=null) && (!swout.equalsDate(defaultdate)) ) {
				set("warn22", swout.getYYYYMMDDHHMMSS());
			}
		}
		catch (Exception e) {
			MyLog.error(this, e);
		}
	}

	/**
	 * Stores the break taken when both swipes are found, else "0.00".
	 */
	private void setWarn23(CscCalendar swin, CscCalendar swout) {
		try {
			CscCalendar defaultdate = new CscCalendar("1900-01-01");
			if( (swin!=null) && (!swin.equalsDate(defaultdate))  &&
				    (swout!=null) && (!swout.equalsDate(defaultdate))  ) {
				set("warn23", swout.subForHour(swin));
			}
			else
			{
				set("warn23", "0.00");
			}
		}
		catch (Exception e) {
			MyLog.error(this, e);
		}
	}

	/**
	 * True only when the shift's SWIPEONBREAK is "1".
	 */
	private boolean isChkSwipeInOutOnBreak(HashMap shprop) {
		try {
			if(shprop.containsKey("SWIPEONBREAK") && shprop.get("SWIPEONBREAK").equals("1")) {
				return true;
			}
		}
		catch (Exception e) {
			MyLog.error(this, e);
		}
		return false;
	}

	private boolean isOnCondition() {
		try {
			if( getString("eventgrp").equals("T") || getString("eventgrp").equals("H") || getString("eventgrp").equals("I")) {
				return true;
			}
		}
		catch (Exception e) {
			MyLog.error(this, e);
		}
		return false;
	}

	private void genTimeZone(HashMap shprop, TimeZone tzIn, TimeZone tzOut) {
		try {
			genZoneIn(shprop, tzIn);
			genZoneOut(shprop, tzOut);
		}
		catch (Exception e) {
			MyLog.error(this, e);
		}
	}

	/**
	 * The break-in zone runs from BK_IN_ZONEIN before the break start to BK_IN_ZONEOUT after it;
	 * missing properties count as 0, which makes the zone a single instant.
	 */
	private void genZoneIn(HashMap shprop, TimeZone tzIn) {
		try {
			float in_hr  = 0f;
			float out_hr = 0f;

			//---- Set Break Periods
			in_hr  = Float.parseFloat(getShifPropValue(shprop, "BK_IN_ZONEIN", "0"));
			out_hr = Float.parseFloat(getShifPropValue(shprop, "BK_IN_ZONEOUT", "0"));

			CscCalendar st_bk = getCscCalendar("dt_breakin");
			st_bk.setCSCTime(getFloat("tm_breakin"));

			CscCalendar st_zone = new CscCalendar(st_bk.getYYYYMMDDHHMMSS());
			st_zone.decTime(in_hr);

			CscCalendar en_zone = new CscCalendar(st_bk.getYYYYMMDDHHMMSS());
			en_zone.incTime(out_hr);

			tzIn.setBeginZone(st_zone);
			tzIn.setEndZone(en_zone);
		}
		catch (Exception e) {
			MyLog.error(this, e);
		}
	}

	/**
	 * The break-out zone is built the same way around the break end, with BK_OUT_ZONEIN and
	 * BK_OUT_ZONEOUT.
	 */
	private void genZoneOut(HashMap shprop, TimeZone tzOut) {
		try {
			float in_hr  = 0f;
			float out_hr = 0f;

			//---- Set Break Periods
			in_hr  = Float.parseFloat(getShifPropValue(shprop, "BK_OUT_ZONEIN", "0"));
			out_hr = Float.parseFloat(getShifPropValue(shprop, "BK_OUT_ZONEOUT", "0"));

			CscCalendar en_bk = getCscCalendar("dt_breakout");
			en_bk.setCSCTime(getFloat("tm_breakout"));

			CscCalendar st_zone = new CscCalendar(en_bk.getYYYYMMDDHHMMSS());
			st_zone.decTime(in_hr);

			CscCalendar en_zone = new CscCalendar(en_bk.getYYYYMMDDHHMMSS());
			en_zone.incTime(out_hr);

			tzOut.setBeginZone(st_zone);
			tzOut.setEndZone(en_zone);
		}
		catch (Exception e) {
			MyLog.error(this, e);
		}
	}

	private String getShifPropValue(HashMap shprop, String key, String defaultvalue) {
		try {
			if(!shprop.containsKey(key)) {
				return defaultvalue;
			}
			return (String)shprop.get(key);
		}
		catch (Exception e) {
			MyLog.error(this, e);
		}
		return defaultvalue;
	}

	/**
	 * Adds to vsw, in input order, each swipe from the begin of tzIn to the end of tzOut, both
	 * ends included; both zones may be the same object.
	 */
	private void getSwipeData(Vector vcswp, Vector vsw, TimeZone tzIn, TimeZone tzOut) {
		try {
			CscCalendar cs = null;
			for(int i=0 ; i<vcswp.size(); i++) {
				DbRecord tm = (DbRecord) vcswp.get(i);
				cs = new CscCalendar(tm.getString("swipedate"));
				cs.setCSCTime(tm.getFloat("swipetime"));

				if(cs.afterEqualsDateTime(tzIn.getBeginZone()) && cs.beforeEqualsDateTime(tzOut.getEndZone())) {
					vsw.add(tm);
				}
			}
		}catch (Exception e) {
			MyLog.error(this, e);
		}
	}


	/**
	 * Turns an hh.mm value into decimal hours: 8.30 gives 8.5, 8.45 gives 8.75 and 8.03 gives
	 * 8.05. A failure gives 0.
	 */
	public double Tm_To_Dec(double st)
	{
		double x1,x2;
		String x,st1,st2; //เก็บค่าหลังของจุดทศนิยม
		int y,i;
		String timestring = "";
		try
		{
	    	java.text.DecimalFormat dc = new java.text.DecimalFormat("#0.00");
		    x = dc.format(st);
		    i = x.indexOf(".");
	    	st1 = x.substring(x.indexOf(".")+1);
	    	st2 = x.substring(0,i);
	    	x1 = Integer.parseInt(st2);

	    	x2 = Double.parseDouble(st1);

		    // Minutes become hundredths: 45 × 100 / 60 = 75, rounded to a whole number.
		    x2 = x2*100/60;
		    y = (int) Math.round(x2);
		    x = Double.toString(x2);

		    // keep two decimal digits so that e.g. 3 minutes gives .05, not .5
		    timestring = st2 + "." + (y < 10 ? "0" : "") + Integer.toString(y);
		}
		catch (Exception e)
		{
			MyLog.error(this, e);
			return 0.00;
		}

		return Double.parseDouble(timestring);
	}

	/***
	 * Description: sets the zone from the OT periods of the employee
	 * 				that lie within the shift's begin and end date/time.
	 * @param tz
	 */
	public void setOTonDate(TimeZone tz) {
		CscConnection myConn = null;
		Statement myStmt1 = null;
		ResultSet myRS1 = null;
		boolean autoCommitFlag = true;

		try {
			myConn = (CscConnection)StaticProperties.myConnection.getConnection(userPro.get("dbname"));
			autoCommitFlag = myConn.getAutoCommit();
			myConn.setAutoCommit(false);
			myConn.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);

			StringBuffer sb = new StringBuffer();
			sb.append("select t1.otid,t1.start_date,t1.end_date,t1.start_time,t1.end_time");
			sb.append(" from tot_m_date0 t0 left join tot_m_date1 t1 on t0.otid = t1.otid ");
			sb.append(" where t0.employeeid = '").append(getString("employeeid").replace("'", "''")).append("'");
			sb.append("	and convert(datetime, t1.start_date + ' ' + replace(t1.start_time,'.',':'), 120) ");
			sb.append("	>= ");
			sb.append("	convert(datetime, '").append(getString("c_dt_bg").replace("'", "''")).append(" ").append(df.format(getDouble("c_tm_bg")).replace(".",":")).append(":00', 120)");
			sb.append("	and convert(datetime, t1.end_date + ' ' + replace(t1.end_time,'.',':'), 120) ");
			sb.append(" <= ");
			sb.append(" convert(datetime, '").append(getString("c_dt_en").replace("'", "''")).append(" ").append(df.format(getDouble("c_tm_en")).replace(".",":")).append(":00', 120)");

			sb.append(" union ");

			sb.append("select t1.otid,t1.start_date,t1.end_date,t1.start_time,t1.end_time");
			sb.append(" from tot1 t1 ");
			sb.append(" where t1.employeeid = '").append(getString("employeeid").replace("'", "''")).append("'");
			sb.append("	and convert(datetime, t1.start_date + ' ' + replace(t1.start_time,'.',':'), 120) ");
			sb.append("	>= ");
			sb.append("	convert(datetime, '").append(getString("c_dt_bg").replace("'", "''")).append(" ").append(df.format(getDouble("c_tm_bg")).replace(".",":")).append(":00', 120)");
			sb.append("	and convert(datetime, t1.end_date + ' ' + replace(t1.end_time,'.',':'), 120) ");
			sb.append(" <= ");
			sb.append(" convert(datetime, '").append(getString("c_dt_en").replace("'", "''")).append(" ").append(df.format(getDouble("c_tm_en")).replace(".",":")).append(":00', 120)");

			myStmt1 = myConn.createStatement();
			myRS1 = myStmt1.executeQuery(sb.toString());

			CscCalendar csst = new CscCalendar();
			CscCalendar csen = new CscCalendar();
			int count = 0;
			while(myRS1.next()) {
				// The zone begins at the first row's start and ends at the last row's end, in
				// result order; no rows leave tz unchanged.
				if(count == 0) {
					csst = new CscCalendar(myRS1.getString("start_date"));
					csst.setCSCTime(Float.parseFloat(myRS1.getString("start_time")));
				}
				csen = new CscCalendar(myRS1.getString("end_date"));
				csen.setCSCTime(Float.parseFloat(myRS1.getString("end_time")));
				tz.setBeginZone(csst);
				tz.setEndZone(csen);
			}
			myConn.commit();
		}
		catch(Exception e) {
			MyLog.error(this, e);
		}
		finally {
			try {
				if (myRS1 != null) myRS1.close();
				if (myStmt1 != null) myStmt1.close();
				if (myConn  != null) {
					myConn.setAutoCommit(autoCommitFlag);
					myConn.close();
				}
			}
			catch(Exception e) {
				MyLog.error("!! Error : can't close statement or connection in executeQuery!!", e);
			}
		}
	}

	/**
	 * Sets the log that receives per-date errors.
	 */
	public void setProcLog(TransferTimeLog ttl) {
		this.ttl = ttl;
	}
	public TransferTimeLog getProcLog() {
		return this.ttl;
	}

	public void preProcessCompensate() {
		processCompensate();
	}

	/**
	 * C0, C2 and C3 rows with neither punch forgotten book their hour_d as day-off compensation in
	 * unused2.
	 */
	public void processCompensate() {
		if((getString("tr_type").equals("C0") || getString("tr_type").equals("C2") || getString("tr_type").equals("C3")) && !getString("forget_in").equals("1") && !getString("forget_out").equals("1") ) {
			set("unused2", getString("hour_d"));
			foundcomp = true;
		}
	}

	public boolean foundCompensate() {
		return foundcomp;
	}

	private String calCompensateOT() {
		String result = "";
		try{
			DbInquiry inq = new InitialInquiry(getUProfile()).getDbInquiry("TOT_M_DATE1", false);
			inq.setColumn("*");
			inq.setFilter("OT_TYPE='2'");
			inq.setFilter("'"+getString("dateid").replace("'", "''")+"' between start_date and end_date");
			inq.setFilter("lower(employeeid) ='"+getString("employeeid").toLowerCase().replace("'", "''")+"'");
			inq.setFilter("companyid='"+getString("companyid").replace("'", "''")+"'");
			inq.refresh();
			if(inq.next()) {
				String OT_Start = inq.getString("start_date")+" "+inq.getString("start_time");
				String OT_End = inq.getString("end_date")+" "+inq.getString("end_time");
				String Work_Start =getString("c_dt_bg")+" "+getString("c_dt_bg");
			}
		}
		catch(RemoteException e) {
			e.printStackTrace();
		}
		return "";
	}
	/**
	 * Parses the four dd-MM-yyyy HH.mm texts and reports whether the OT starts at or after the
	 * work end while the work starts before the OT end.
	 */
	private boolean checkOTisOutOfWorkingTime(String OT_Start, String OT_End, String Work_Start, String Work_End) {
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH.mm");
		Date OT_Start2 = null;
		Date OT_End2 = null;
		Date Work_Start2 = null;
		Date Work_End2 = null;
		try {
			OT_Start2 = sdf.parse(OT_Start);
			OT_End2 = sdf.parse(OT_End);
			Work_Start2 = sdf.parse(Work_Start);
			Work_End2 = sdf.parse(Work_End);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}

		if(!(OT_Start2.before(Work_End2)) &&
				(Work_Start2.before(OT_End2))){
			return true;
		}
		return false;
		
	}
	private boolean checkOTisOutOfWorkingTime(Date OT_Start, Date OT_End, Date Work_Start, Date Work_End) {
		if(!(OT_Start.before(Work_End)) &&
				(Work_Start.before(OT_End))){
			return true;
		}
		return false;
		
	}
	/**
	 * For a row with a swipe-in but a forgotten swipe-out, while the current time is still within
	 * SHIFTLASTLONG (6 when not set) after the c_ end, the row is marked waiting: no leave,
	 * eventgrp T, source_out 15, and the swipe-out set to time 0 on that date.
	 */
	private void chkPeriodOnShiftWithCurrentTime() {
		String WAITING	= "15";

		try {

			String shlast = "6";

			//---- Find shift proplist
			if(hmTime.containsKey(getString("time0id"))) {
				HashMap hm = (HashMap) hmTime.get(getString("time0id"));
				if(hm.containsKey("SHIFTLASTLONG")) {
					shlast = (String)hm.get("SHIFTLASTLONG");
				}
			}

			CscCalendar today = new CscCalendar();

			//---- Get End Date and Time from Shift Info.
			CscCalendar shDateTime = getCscDateTime("c_dt_en", "c_tm_en");
			shDateTime.incTime(Float.parseFloat(shlast));


			if(!getString("forget_in").equals("1") && getString("forget_out").equals("1") && today.beforeEqualsDateTime(shDateTime)) {

				set("M_LV", 0);
				set("EVENTGRP", "T");
				set("SOURCE_OUT", WAITING);
				set("M_DT_EN", shDateTime.getYYYYMMDD());
				set("M_TM_EN", 0);
			}
		}
		catch (Exception e) {
			MyLog.error(this, e);
		}
	}


	/**
	 * Compensation rows are those whose tr_type starts with C; C2 marks the first half and C3 the
	 * second.
	 */
	private boolean isCompensate() {
		if(getString("tr_type").startsWith("C")) {
			return true;
		}
		return false;
	}
	private boolean isFirstHalf() {
		if(getString("tr_type").equals("C2")) {
			return true;
		}
		return false;
	}
	private boolean isSecHalf() {
		if(getString("tr_type").equals("C3")) {
			return true;
		}
		return false;
	}

	/**
	 * Exactly one forgotten punch (one flag "1", the other "0") marks the day NP.
	 */
	private void setNotPunch() {
		try {
			if(getString("forget_in").equals("1") && getString("forget_out").equals("0") ||
					getString("forget_in").equals("0") && getString("forget_out").equals("1"))
			{
				set("eventgrp", "NP");
			}
		}
		catch (Exception e) {
			MyLog.error(this, userPro, e);
		}
	}

	public void setDayShiftProp(HashMap hmDayShiftProp) {
		this.hmDayShiftProp = hmDayShiftProp;
	}
	/**
	 * Builds an Mtime0 record from the cached shift properties, so CalOT gets the same values
	 * without a query; returns null when time0id is not in hmTime, and an empty record after an
	 * error.
	 */
	private Mtime0 getShiftProp() {
		Mtime0 mtime0 = null;
		try {
			if(hmTime.containsKey(getString("time0id"))) {
				mtime0 = (Mtime0) (new InitialRecord(userPro)).getDbRecord("Mtime0");
				mtime0.setColumn("*");

				HashMap hms = (HashMap) hmTime.get(getString("time0id"));
				Iterator it = hms.keySet().iterator();
				while(it.hasNext()) {
					String field = (String)it.next();
					mtime0.set(field, (String) hms.get(field));
				}
				return mtime0;
			}

		} catch (Exception e) {
			MyLog.error(this, userPro, e);
			mtime0 = (Mtime0) (new InitialRecord(userPro)).getDbRecord("Mtime0");
			mtime0.setColumn("*");
		}
		return mtime0;
	}

	public void setShiftPropList(HashMap hm) {
		this.hmShiftPropList = hm;
	}

	public boolean isFoundByReasonIdOnOT(String emp, String sdate, String stime, String reason) {
		boolean status = false;
		CscConnection myConn = null;
		Statement myStmt1 = null;
		ResultSet myRS1 = null;
		boolean autoCommitFlag = true;
		DecimalFormat df = new DecimalFormat("0.00");

		try {
			myConn = (CscConnection)StaticProperties.myConnection.getConnection(userPro.get("dbname"));
			autoCommitFlag = myConn.getAutoCommit();
			myConn.setAutoCommit(false);
			myConn.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);

			StringBuffer sql = new StringBuffer();
			int count = 0;

			MyLog.debug("!! find number of record by reasonid !!");
			sql.append("declare @found integer \n");
    		sql.append("exec isFoundByReasonIdOnOT ");
    		sql.append("'").append(emp.replace("'", "''")).append("',");
    		sql.append("'").append(sdate.replace("'", "''")).append("',");
    		sql.append("'").append(df.format(Float.parseFloat(stime))).append("',");
    		sql.append("'").append(reason.replace("'", "''")).append("',");
    		sql.append("@found = @found OUTPUT \n");
    		sql.append("select @found as found");

			myStmt1 = myConn.createStatement();
			myRS1 = myStmt1.executeQuery(sql.toString());

			while(myRS1.next()) {
				count = myRS1.getInt("found");
				MyLog.debug("found and print rec : " + count);
			}
			myConn.commit();

			if(count > 0) status = true;
		}
		catch(Exception e) {
			MyLog.error(this,e);
		}
		finally {
			try {
				if (myRS1 != null) myRS1.close();
				if (myStmt1 != null) myStmt1.close();
				if (myConn  != null) {
					myConn.setAutoCommit(autoCommitFlag);
					myConn.close();
				}
			}
			catch(Exception e) {
				MyLog.error("!! Error : can't close statement or connection in executeQuery!!", e);
			}
		}

		return status;
	}

	/**
	 * For ot_type 2 the actual OT is kept as compensation in unused1, which postInsertTrigger
	 * turns into a type 1 tcompensate row.
	 */
	public void setCompensateOT() {
		try {
			if(getString("ot_type").equals("2")) {
				set("unused1", getDouble("ac_ot"));
			}
		}
		catch (Exception e) {
			MyLog.error(this, userPro, e);
		}
	}

	/**
	 * True when mholiday1 has a PH row on dateid; a RemoteException prints a trace and gives
	 * false.
	 */
	public boolean isPublicHoliday() {
		boolean result = false;
		try{
			DbInquiry inq_mholiday1 = new InitialInquiry(getUProfile()).getDbInquiry("mholiday1");
			inq_mholiday1.setColumn("*");
			inq_mholiday1.setFilter("holidayid = 'PH' and hdate = '"+getString("dateid").replace("'", "''")+"'");
			inq_mholiday1.refresh();
			while(inq_mholiday1.next()) {
				result = true;
			}
		}
		catch(RemoteException e) {
			e.printStackTrace();
		}
		return result;
	}

}
