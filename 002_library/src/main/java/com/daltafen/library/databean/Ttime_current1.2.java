package com.daltafen.library.databean;
import com.daltafen.library.database.MyHashMap;
import com.daltafen.library.process.TransferTimeLog;
import com.daltafen.library.session.RecordCmp;
import com.daltafen.library.timeattendance.DayCalculation;
import com.daltafen.library.timeattendance.TimeZone;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.CscTime;
import com.daltafen.library.utilities.MyLog;
import java.util.HashMap;

public class Ttime_current1 extends RecordCmp {

	HashMap hm = new HashMap();

	// set once the day has been resolved as an absence
	private boolean b = false;

	private MyHashMap hmTime;

	private String empTimeCode = null;

	private boolean inBreak = false;
	private float hourBreakEmp = 0;

	private HashMap hmDayShiftProp = new HashMap();
	private TransferTimeLog ttl;

	private void calulateDayTran() {
		
		try {

		setEmpTimeCode();

		// These fields outlive a call, so they are reset before each day.
		inBreak = false;
		hourBreakEmp = 0;

		// reference value for an unset date/time
		CscCalendar csc = new CscCalendar();
		csc.setCSCTime(0);

		// Timetran
		CscCalendar m_dt_in = null;
		CscCalendar m_dt_out = null;
		CscCalendar cs_breakin = null;
		CscCalendar cs_breakout = null;

		// Schedule
		String strTime0id = getString("time0id");
		// An empty time0id falls back to the employee's own time code.
		if (strTime0id.equals("")) {

			strTime0id = empTimeCode;

		}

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
			m_dt_in = new CscCalendar(getString("m_dt_bg"));
			m_dt_in.setCSCTime(getFloat("m_tm_bg"));

			// A stored time equal to the reference date at time 0 means no punch, so it becomes
			// null for the checks below.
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

		TimeZone tz = null;

		if (cs_breakin != null && cs_breakout != null) {
			tz = new TimeZone(cs_breakin, cs_breakout);

			CscCalendar t1 = m_dt_in;
			CscCalendar t2 = m_dt_out;

			// Absence-type records measure the break against the c_ times instead of the punches.
			if (getString("tr_type").indexOf("A") > -1) {
				t1 = c_dt_in;
				t2 = c_dt_out;
			}

			// Equal start and end count as no attendance, so no break case applies.
			if (t1 != null && t2 != null && !t1.equals(t2)) {
				
				// CASE 1
				if (t1.afterEquals(cs_breakin) && t2.beforeEquals(cs_breakout)) {
					MyLog.debug(this, "CASE 1 : อยู่ในช่วงพักเที่ยง");
					inBreak = true;
					hourBreakEmp = cs_breakout.subForHour(cs_breakin);
				}

				// CASE 2
				else if (t1.after(cs_breakin) && t1.before(cs_breakout)
						&& t2.afterEquals(cs_breakout)) {
					MyLog.debug(this, "CASE 2 : เข้าหลังเที่ยง");
					inBreak = true;
					// Starting inside the break counts only the rest of it; with a 12:00–13:00
					// break and t1 at 12:30 that is half an hour.
					hourBreakEmp = cs_breakout.subForHour(t1);
				}

				// CASE 4
				else if (t1.before(cs_breakin) && t2.after(cs_breakin)
						&& t2.beforeEquals(cs_breakout)
						&& !o_dt_out.equals(cs_breakin)) {
					// Ending inside the break counts from t2 to break end, unless the schedule
					// ends exactly at break start.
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
					MyLog.debug(this, "CASE 7 : เข้าก่อนเที่ยงและออกหลังเที่ยง");
					inBreak = true;
					hourBreakEmp = cs_breakout.subForHour(cs_breakin);
				}

				// A non-numeric OT_COUNT throws, and the outer catch then abandons the whole day.
				int OT_COUNT = Integer.parseInt((String) propertyShf.get("OT_COUNT"));

				// ถ้าเป็น OT COUNT = 1
				if (OT_COUNT  == 1) {

					if (t1.afterEqualsDateTime(cs_breakin)
							&& t1.beforeEqualsDateTime(cs_breakout)) {

						// A new calendar is built from the break time's string, so later changes
						// to m_dt_in do not alter cs_breakout.
						m_dt_in = new CscCalendar(cs_breakout.getYYYYMMDDHHMMSS());

					}
					if (t2.afterEqualsDateTime(cs_breakin)
							&& t2.beforeEqualsDateTime(cs_breakout)) {
						m_dt_out = new CscCalendar(cs_breakin.getYYYYMMDDHHMMSS());
					}

				}
				
				// No punches, or both punches on the same instant after adjustment, count the full
				// break unless TR_TYPE is empty or starts with "O".
				if ((m_dt_in == null && m_dt_out == null) || (m_dt_in != null && m_dt_out != null && m_dt_in.equals(m_dt_out))) {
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

		// This must run after the break adjustment above, because it receives the adjusted m_dt_in
		// and m_dt_out.
		DayCalculation DC = new DayCalculation();
		DC.setTime1(this);
		DC.calculate(propertyShf, c_dt_in, c_dt_out,
				m_dt_in, m_dt_out, tz, previousShiftType, nextShiftType, o_dt_in, o_dt_out, sh_dt_in, sh_dt_out, getString("tr_type"), getString("doctype"));

		System.currentTimeMillis();

		String OT_Count = propertyShf.get("OT_COUNT").toString();

		MyHashMap hmTmp = (MyHashMap) hmTime.get(getString("time0id"));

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

		// TR_TYPE is checked non-empty before each substring(0,1) below, so those calls cannot
		// throw on an empty value.
		if(!getString("TR_TYPE").equals("") && 
				(!getString("DOCTYPE").equals("") || (getString("DOCTYPE").equals("") && (getString("EVENTGRP").equals("H") || getString("EVENTGRP").equals("I"))))){

			if(getString("TR_TYPE").substring(0,1).equals("A") && getString("DOCTYPE").equals("S")){
				
				late = 0;
				leave = getHourD();
				ot = 0;
				ot_before = 0;
				ot_after = 0;
				
				b = true;
			}else if(getString("TR_TYPE").substring(0,1).equals("A") && getString("DOCTYPE").equals("A")){
				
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
				
				float otAll = 0;
				
				if(m_dt_in == null || m_dt_out == null || m_dt_in.equals(m_dt_out)){
					otAll = DC.getOT_All();
				}else if(OT_Count.equals("2")){
					CscTime cs2 = new CscTime();
					CscCalendar cst = getCscDateTime("sh_dt_bg", "sh_tm_bg");
					CscCalendar cen = getCscDateTime("sh_dt_en", "sh_tm_en");
					
					CscCalendar mst = getCscDateTime("m_dt_bg", "m_tm_bg");
					// OT_Count 2 counts only the overlap of shift and punches: shift 08:00–17:00
					// with punches 09:00–16:00 gives 09:00–16:00, to which before-OT and
					// break-deducted after-OT are added.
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
					if(getString("doctype").equals("O") || getString("doctype").equals("OM") || getString("doctype").equals("B")){
					otAll = m_dt_out.subForHour(m_dt_in);
					}
				}else{
					otAll = m_dt_out.subForHour(m_dt_in);
				}
				
				ot = changSignNumber(otAll);
				
				if(!getString("eventgrp").equalsIgnoreCase("H") && !getString("eventgrp").equalsIgnoreCase("I")){
					late = 0;
					leave = 0;
				}
			}
		}

		// OT_Count = "0"
		if (OT_Count.equalsIgnoreCase("0")) {
			// This block runs after the request handling above, so it replaces the ot set there
			// with the approved AP_OT.
			ot = getFloat("AP_OT");

			// //////// OT BEFORE ////////
			if (c_dt_in.before(sh_dt_in)) {

				ot_before = sh_dt_in.subForHour(c_dt_in);

			}

			// //////// OT AFTER ////////
			if (c_dt_out.after(sh_dt_out)) {

				if (c_dt_in.afterDateTime(sh_dt_out)) {
					ot_after = c_dt_out.subForHour(c_dt_in);
				}

				else
					// else flex time ot.
					if (o_dt_in.afterDateTime(sh_dt_out)
							&& getString("eventgrp").equals("T")) {
					} else {
						ot_after = c_dt_out.subForHour(sh_dt_out);
					}

			}

		}

		// OT_Count = "1"
		else if (OT_Count.equalsIgnoreCase("1")) {

		}

		// OT_Count = "2"
		else if (OT_Count.equalsIgnoreCase("2")) {

			// OT_Count 2 caps ot at the approved AP_OT.
			if (getFloat("AP_OT") < ot) {
				ot = getFloat("AP_OT");
			}

		}

		// OT_Count = "3"
		else if (OT_Count.equalsIgnoreCase("3")) {
			ot = DC.getOT_After();

		}

		// OT_Count = "4"
		else if (OT_Count.equalsIgnoreCase("4")) {
			ot = DC.getOT_Before();
		}

		// OT_Count = "5"
		else if (OT_Count.equalsIgnoreCase("5")) {
			// OT_Count 5 adds before-shift OT to the approved hours, and 6 adds after-shift OT.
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
		if (ot < min_ot) {
			ot = 0;
			ot_before = 0;
			ot_after = 0;
		}

		String sticktm = propertyShf.get("STICKTM").toString();
		float mxlate = Float.valueOf(propertyShf.get("MAXLATE").toString());

		if (sticktm.equals("T")) {
			if (DC.getAbsentAll() > 0) {
				hm.put("late_type", (String) propertyShf.get("ABSENT"));
			} else {
				hm.put("late_type", "NULL");
			}
		} else if (!sticktm.equals("N") && DC.getAbsentAll() > 0 && getString("tr_type").indexOf("A") <= -1) {

			// With MAXLATE 2, an in-absence of exactly 2 hours already marks the day absent; any
			// out-absence does too.
			if (DC.getAbsentIn() >= mxlate || DC.getAbsentOut() > 0) {
				hm.put("late_type", (String) propertyShf.get("ABSENT"));
				set("eventgrp",(String) propertyShf.get("ABSENT"));
			}

			// check the employee's break hours
			boolean chkInStopZone = false;
			if(m_dt_in.afterEquals(cs_breakin) && m_dt_out.beforeEquals(cs_breakout)){
				chkInStopZone = true;
			}
			
			// Break hours come off leave only for STICKTM "I" with an arrival after break end.
			if (inBreak && hourBreakEmp > 0 && !chkInStopZone && m_dt_in.after(cs_breakin)) {

				CscTime ct = new CscTime(leave);

				if (sticktm.equals("I") && m_dt_in.after(cs_breakout)) {
					ct.sub(hourBreakEmp);
				}

				leave = ct.getFloat();
			}
		} else {
			hm.put("late_type", "NULL");
		}

		// eventgrp may already hold the ABSENT code set above, so this test sees the updated
		// group.
		if(getString("forget_in").equals("") && getString("forget_out").equals("") && !getString("eventgrp").equalsIgnoreCase("H") && !getString("eventgrp").equalsIgnoreCase("I")){
			ot = 0;
			ot_before = 0;
			ot_after = 0;
		}
		
		// Identical in and out punches on eventgrp T turn the day into the ABSENT code.
		if(!sticktm.equals("N") && m_dt_in != null && m_dt_out != null && m_dt_in.equals(m_dt_out) && getString("eventgrp").equals("T") ){
			hm.put("late_type", (String) propertyShf.get("ABSENT"));
			set("eventgrp",(String) propertyShf.get("ABSENT"));
			
			set("lv_ty",(String) propertyShf.get("ABSENT"));
		}
		
		// -----lvfix
		if(propertyShf.containsKey("LVFIXTYPE") && getString("doctype").equals("A")){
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
				
				// Leave that covers exactly shift start to break start, or break end to shift end,
				// gets the fixed LVFIXHOUR; an unparsable value keeps the computed leave.
				if((c_bg.equalsDateTime(sh_bg) && c_en.equalsDateTime(brk_bg)) || (c_bg.equalsDateTime(brk_en) && c_en.equalsDateTime(sh_en)) ){
					try{
					leave = Float.parseFloat(lvfxhr);
					}catch(Exception e){
						MyLog.error(this,e);
					}
				}
			}
		}

		// Leave never exceeds hour_s, which is set at the start from HOUR_D.
		if(leave > getFloat("hour_s")){
			leave = getFloat("hour_s");
		}

		try{

			// If a rounding rule is missing or fails, the catch below overwrites every key with
			// the unrounded value, so no key keeps a rounded value from this block.
			hm.put("tmp_late", new Double(getRoudingValue(hmTmp.get("LATESTANG").toString(), Double.parseDouble(String.valueOf(late)))));
			
			hm.put("tmp_leave", new Double(getRoudingValue(hmTmp.get("STOPSTANG").toString(), Double.parseDouble(String.valueOf(leave)))) );
	
			hm.put("tmp_otwork", new Double(getRoudingValue(hmTmp.get("OTSTANG").toString(), Double.parseDouble(String.valueOf(ot)))));
			
			hm.put("tmp_otbefore", new Double(getRoudingValue(hmTmp.get("OTSTANG").toString(), Double.parseDouble(String.valueOf(ot_before)))));
	
			hm.put("tmp_otafter", new Double(getRoudingValue(hmTmp.get("OTSTANG").toString(), Double.parseDouble(String.valueOf(ot_after)))));

			hm.put("tmp_actual_late", new Double(tmp_actual_late));
			
			// Double.parseDouble(String.valueOf(late)) keeps the float's short decimal form, so
			// 0.1f is stored as 0.1 rather than the widened 0.10000000149011612.
			hm.put("late_noround",  new Double(Double.parseDouble(String.valueOf(late))));
			
			hm.put("leave_noround",  new Double(Double.parseDouble(String.valueOf(leave))) );
	
			hm.put("ac_ot_noround", new Double(Double.parseDouble(String.valueOf(ot))));
			
			hm.put("ot_before_noround", new Double(Double.parseDouble(String.valueOf(ot_before))));
	
			hm.put("ot_after_noround", new Double(Double.parseDouble(String.valueOf(ot_after))));
		

			}catch(Exception e5){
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
			ttl.addDateError("ERROR", getString("dateid"), e.getMessage());
		}
	}// end calulateDayTran
	
	/**
	 * Only doctypes O, OM and B count as an OT request; a read failure is logged and gives false.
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

}
