/*
 * Builds the planned shifts for one date from a weekday row of a working-time table, read through
 * the row's dayweekid, time0id, amtperiod, timein/timeout pairs, hour_d and stopday fields.
 * generateDayShift classifies the date with getType, then fills one Shift (amtperiod 1) or two
 * Shifts (amtperiod 2) with break and clock times and adds them to a DayShift. getType reads the
 * employee map dbEmp, which initDayOffData first updates from the dated day-off history in mt0.
 * The overloads taking lastShift or a swipe map store them in fields that later calls keep using;
 * setTimeToShift reads both.
 */
package com.daltafen.library.databean;

import com.daltafen.library.database.StaticConfig;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.RecordCmp;
import com.daltafen.library.timeattendance.DayShift;
import com.daltafen.library.timeattendance.Shift;
import com.daltafen.library.timeattendance.TimeUtility;
import com.daltafen.library.timeattendance.TimeZone;
import com.daltafen.library.timeinterface.GenDayShift;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.CscTime;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.MyTreeMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class Mtime1 extends RecordCmp implements GenDayShift, DbRecord {
	/**
	 * Holds the vcHadj day-off history read by getEffDateKey; while it is null, initDayOffData
	 * changes nothing.
	 */
	public Mtime0 mt0 = null;
	/**
	 * Previous shift used by the rotation check in setTimeToShift; it is not cleared between
	 * calls.
	 */
	public Shift lastShift = null;
	/**
	 * Swipe data keyed by DDMMYYYY date and by date plus "_FIX"; each value is a map whose first
	 * entry holds a Double time. Read only for flex time.
	 */
	public MyTreeMap trEmpSwipe = null;
	/**
	 * Employee fields that getType reads and initDayOffData overwrites (dayoff, dayoff_list,
	 * eff_dayoff); getType dereferences it unless bypassDefineHoliday is true, so setEmpRecord
	 * must come first.
	 */
	public HashMap dbEmp = null;
	/**
	 * When true, getType skips the employee day-off rules; stopday, the holiday map and type still
	 * apply.
	 */
	private boolean bypassDefineHoliday=false;
	public Mtime1() {
		super("Mtime1","Mtime1 Table");
	}
	public void setEmpRecord(HashMap db) {
		dbEmp = db;
	}
	public DayShift generateDayShift(String time0id, CscCalendar date,HashMap holidayHM,Shift lastShift,String type,HashMap hmData1,String workarea,CscCalendar sDate, CscCalendar eDate) {
			// Stays in the field for later calls too.
			this.lastShift=lastShift;
			return generateDayShift( time0id,  date, holidayHM,type, hmData1, workarea, sDate,  eDate);
	}
	public DayShift generateDayShift(String time0id, CscCalendar date,HashMap holidayHM,String type,HashMap hmData1,String workarea,CscCalendar sDate, CscCalendar eDate) {
			DayShift dShift = new DayShift(date);
			TimeUtility tu = new TimeUtility();
			try {
			// && binds tighter than ||, so shifts are built when type is "true", when the date is
			// not a holiday key and classifies as T, or when it classifies as A. Each getType call
			// reruns initDayOffData on dbEmp.
			if(type.equalsIgnoreCase("true")
					|| !holidayHM.containsKey(date.getYYYYMMDD()) && getType(date,holidayHM,type).equals("T")
					|| getType(date,holidayHM,type).equals("A")) {
				// Only the row for the date's weekday and the requested time0id yields shifts; a
				// mismatch is logged and an empty DayShift is returned.
				if(getString("dayweekid").equals(String.valueOf(date.getCSCDOW())) && getString("time0id").equalsIgnoreCase(time0id)) {
					// One period: a single shift from timein1 to timeout2, with timeout1 to
					// timein2 as its break.
					if(getString("amtperiod").equalsIgnoreCase("1") ) {
						Shift sh = new Shift();
						String dtype = getType(date,holidayHM,type);
						sh.setEventGroup(dtype);
						sh.setTR_Type(dShift.getNextRuningCode(dtype));
						setBreakTimeToShift(sh,date);
						setTimeToShift(sh,date);
						// An end on an earlier calendar day than the start is moved one day
						// forward.
						if(sh.get_c_dt_out().beforeDate(sh.get_c_dt_in())) {
							sh.get_c_dt_out().incDate();
						}
						sh.setShiftDate(sh.get_c_dt_in());
						sh.setHour_s(getFloat("hour_d"));
						if(sh.getEventGroup().equals("I") || sh.getEventGroup().equals("H")){
							sh.setHour_d((float)0);
						}else{
							sh.setHour_d(getFloat("hour_d"));
						}
						sh.setWorkarea(workarea);
						// The window applies only when both bounds exist with non-zero times; then
						// the shift is kept only if it starts strictly after sDate and ends
						// strictly before eDate. Without a usable window it is always kept.
						if(sDate != null && eDate != null){
							if(sDate.getCSCTime()!=0.0 &&  eDate.getCSCTime()!=0.0){
								if(sh.get_c_dt_in().after(sDate) && sh.get_c_dt_out().before(eDate) ){
										dShift.put(sh);
										dShift.setShiftDate(sh.get_c_dt_in());
								}
							}else{
								dShift.put(sh);
								dShift.setShiftDate(sh.get_c_dt_in());
							}
						}else{
							dShift.put(sh);
							dShift.setShiftDate(sh.get_c_dt_in());
						}
					}else if(getString("amtperiod").equalsIgnoreCase("2") ) {
						// Two periods: the first shift runs timein1 to timeout1, the second
						// timein2 to timeout2.
						Shift sh = new Shift();
						sh.setTR_Type(dShift.getNextRuningCode(getType(date,holidayHM,type)));
						setBreakTimeToShift(sh,date);
						setTimeToShift(sh,date,"1");
						if(sh.get_c_dt_out().beforeDate(sh.get_c_dt_in())) {
							sh.get_c_dt_out().incDate();
						}
						sh.setEventGroup(getType(date,holidayHM,type));
						sh.setShiftDate(sh.get_c_dt_in());
						sh.setHour_s(getFloat("hour_d"));
						if(sh.getEventGroup().equals("I") || sh.getEventGroup().equals("H")){
							sh.setHour_d((float)0);
						}else{
							sh.setHour_d(getFloat("hour_d"));
						}
						sh.setWorkarea(workarea);
						if(sDate != null && eDate != null){
							if(sDate.getCSCTime()!=0.0 &&  eDate.getCSCTime()!=0.0){
								if(sh.get_c_dt_in().after(sDate) && sh.get_c_dt_out().before(eDate) ){
									dShift.put(sh);
									dShift.setShiftDate(sh.get_c_dt_in());
								}
							}else{
								dShift.put(sh);
								dShift.setShiftDate(sh.get_c_dt_in());
							}
						}else{
							dShift.put(sh);
							dShift.setShiftDate(sh.get_c_dt_in());
						}
						
						//create shift 2
						Shift sh1 = new Shift();
						// The second shift is placed on the first shift's end date, so an
						// overnight first shift pushes it to the next day.
						sh1.setEventGroup(getType(date,holidayHM,type));
						sh1.setTR_Type(dShift.getNextRuningCode(getType(date,holidayHM,type)));
						setTimeToShift(sh1,sh.get_c_dt_out(),"2");
						// Keeps the second shift from starting on a day before the first one ends.
						if(sh1.get_c_dt_in().beforeDate(sh.get_c_dt_out())) {
							sh1.get_c_dt_in().incDate();
						}
						if(sh1.get_c_dt_out().beforeDate(sh1.get_c_dt_in())) {
							sh1.get_c_dt_out().incDate();
						}
						sh1.setShiftDate(sh1.get_c_dt_in());
						sh1.setHour_s(getFloat("hour_d"));
						if(sh1.getEventGroup().equals("I") || sh1.getEventGroup().equals("H")){
							sh1.setHour_d((float)0);
						}else{
							sh1.setHour_d(getFloat("hour_d"));
						}
						sh1.setWorkarea(workarea);
						if(sDate != null && eDate != null){
							if(sDate.getCSCTime()!=0.0 &&  eDate.getCSCTime()!=0.0){
								// Same window rule, but the DayShift keeps the first shift's date.
								if(sh1.get_c_dt_in().after(sDate) && sh1.get_c_dt_out().before(eDate) ){
									dShift.put(sh1);
								}
							}else{
								dShift.put(sh1);
							}
						}else{
							dShift.put(sh1);
						}
						
					}
				}else {
					MyLog.error("[MTIME1.GENERATEDAYSHIFT] could not found time0id : "+getString("dayweekid") + " match with input date : "+String.valueOf(date.getCSCDOW()));
				}
			}
			}catch(Exception e) {
				// Any failure is logged and the shifts already added are still returned.
				MyLog.error("[MTIME1.GENERATEDAYSHIFT] WorkingShift might be incorrect ");
				MyLog.error(this, e);
			}
			
		return dShift;
	}
	@Override
	public DayShift generateDayShift(String time0id, CscCalendar date,
			HashMap holidayHM, String type, HashMap hmData1, String workarea,
			CscCalendar sDate, CscCalendar eDate, MyTreeMap trSwipe) {
		
		// Stays in the field for later calls.
		trEmpSwipe = trSwipe;
		
		return generateDayShift( time0id,  date, holidayHM,type, hmData1, workarea, sDate,  eDate);
	}
	@Override
	public DayShift generateDayShift(String time0id, CscCalendar date,
			HashMap holidayHM, Shift lastShift, String type, HashMap hmData1,
			String workarea, CscCalendar sDate, CscCalendar eDate,
			MyTreeMap trSwipe) {
		
		this.lastShift = lastShift;
		trEmpSwipe = trSwipe;
		return generateDayShift( time0id,  date, holidayHM,type, hmData1, workarea, sDate,  eDate);
	}
	/**
	 * The break runs from timeout1 to timein2 on the date; each end moves to the next day when it
	 * is below timein1 or when timein1 is 0. For example timein1 22.0 and timeout1 2.0 put the
	 * break start at 2.0 the next day. Errors are logged and leave the shift without a break.
	 */
	private void setBreakTimeToShift(Shift sh,CscCalendar date) {
		try {
		CscCalendar breakIN = new CscCalendar(date.getDDMMYYYY());
		breakIN.setCSCTime(getFloat("timeout1"));
			if(getFloat("timeout1") < getFloat("timein1") || getFloat("timein1") == 0) {
				breakIN.incDate();
			}
		CscCalendar breakOUT = new CscCalendar(date.getDDMMYYYY());
		breakOUT.setCSCTime(getFloat("timein2"));
			if(getFloat("timein2") < getFloat("timein1") || getFloat("timein1") == 0) {
				breakOUT.incDate();
			}
		sh.setMidDayStop(new TimeZone(breakIN,breakOUT));
		} catch (Exception e) {
			MyLog.error(this,e);
		}
	}
	/**
	 * Start comes from timein+id1 and end from timeout+id2 on the date, the end moving a day when
	 * the start time is larger, so 22.0 to 6.0 ends the next morning. After optional flex
	 * adjustment and the rotation check these become the shift's c_dt values.
	 */
	private void setTimeToShift(Shift sh,CscCalendar date,String id1,String id2) {
		try {
		CscCalendar cscTmp = new CscCalendar(date.getDDMMYYYY());
		cscTmp.incDate();
		cscTmp.setCSCTime(0.0f);
		CscCalendar csIN = new CscCalendar(date.getDDMMYYYY());
		csIN.setCSCTime(getFloat("timein"+id1));
		CscCalendar csOUT = new CscCalendar(date.getDDMMYYYY());
		csOUT.setCSCTime(getFloat("timeout"+id2));
		
		if(csIN.getCSCTime() > csOUT.getCSCTime()){
			csOUT.incDate();
		}
		
		//add calculate flex time
		String isCalFlexTime="";
		try{
			// Flex time runs only when company setting ta1012 is "1"; a failed lookup counts as
			// off.
			isCalFlexTime = StaticConfig.getConfigCompany(userPro, "ta1012");
		} catch (Exception e) {
			isCalFlexTime = "";
		}
		
		if (isCalFlexTime.equals("1")) {
			if (trEmpSwipe!=null && !trEmpSwipe.isEmpty()) {
				double times=0.0;
				// The first entry of the day's swipe map gives the swipe time; a _FIX entry gives
				// times_leave, which stays 0.0 when absent.
				if (trEmpSwipe.containsKey(date.getDDMMYYYY())) {
					MyTreeMap timeSwipe = (MyTreeMap)trEmpSwipe.get(date.getDDMMYYYY());
					
					times = (Double)timeSwipe.get(timeSwipe.keySet().iterator().next());
					
					double times_leave=0.0;
					if (trEmpSwipe.containsKey(date.getDDMMYYYY()+"_FIX")) {
						MyTreeMap timeFix = (MyTreeMap)trEmpSwipe.get(date.getDDMMYYYY()+"_FIX");
						
						times_leave = (Double)timeFix.get(timeFix.keySet().iterator().next());
						
					}
					
					CscTime c;
					// The end is start plus hour_d plus the break span b2 minus b1, so the break
					// must already be set. With whole hours, start 8.0, hour_d 8.0 and a one-hour
					// break give 17.0.
					CscCalendar b1 = sh.getMidDayStop().getBeginZone();
					CscCalendar b2 = sh.getMidDayStop().getEndZone();
					
					
					// A fixed time within 7.3 to 9.0 starts the shift unless the swipe lies above
					// 7.3 and below it, in which case the earlier swipe wins.
					if (times_leave>=7.3 && times_leave <=9.0 ) {
						if (times<times_leave && times>7.3) {
							
							c = new CscTime(0.0f);
							c.add(times);
							c.add(getFloat("hour_d"));
							c.add(b2.subForHour(b1));
							 
							csIN.setCSCTime(times);
							csOUT.setCSCTime(c.getFloat());
						}else{
							c = new CscTime(0.0f);
							c.add(times_leave);
							c.add(getFloat("hour_d"));
							c.add(b2.subForHour(b1));
							
							csIN.setCSCTime(times_leave);
							csOUT.setCSCTime(c.getFloat());
							
						}
					}else if (times>7.3 && times <=9.0){

						// Without a qualifying fixed time, a swipe above 7.3 and up to 9.0 starts
						// the shift.
						c = new CscTime(0.0f);
						c.add(times);
						c.add(getFloat("hour_d"));
						c.add(b2.subForHour(b1));
						
						csIN.setCSCTime(times);
						csOUT.setCSCTime(c.getFloat());
					}else if (times>9.0){
						
						// Later swipes are capped at a 9.0 start; a swipe at or below 7.3 leaves
						// the configured times.
						c = new CscTime(0.0f);
						c.add(9.0f);
						c.add(getFloat("hour_d"));
						c.add(b2.subForHour(b1));
						
						
						 
						csIN.setCSCTime(9.0f);
						
						csOUT.setCSCTime(c.getFloat());
					}
					
				}else{
					// No swipe that day: only a fixed time within 7.3 to 9.0 moves the shift.
					if (trEmpSwipe.containsKey(date.getDDMMYYYY()+"_FIX")) {
						MyTreeMap timeFix = (MyTreeMap)trEmpSwipe.get(date.getDDMMYYYY()+"_FIX");
						
						double times_leave = (Double)timeFix.get(timeFix.keySet().iterator().next());
						if (times_leave>=7.3 && times_leave <=9.0 ) {

							CscTime c;
							CscCalendar b1 = sh.getMidDayStop().getBeginZone();
							CscCalendar b2 = sh.getMidDayStop().getEndZone();

							c = new CscTime(0.0f);
							c.add(times_leave);
							c.add(getFloat("hour_d"));
							c.add(b2.subForHour(b1));

							csIN.setCSCTime(times_leave);
							csOUT.setCSCTime(c.getFloat());
						}
						
					}
				}
			}
		}
		
		//check last out more than new in for rotational
		if(lastShift!=null && lastShift.get_c_dt_out().after(csIN)){
			csIN.incDate();
			csOUT.incDate();
		}
		
		sh.set_c_dt_in(csIN);
		sh.set_c_dt_out(csOUT);
		
		// The o_dt and sh_dt fields share one pair of copies, separate from the c_dt calendars.
		CscCalendar o_in = new CscCalendar(csIN.getYYYYMMDD());
		o_in.setCSCTime(csIN.getCSCTime());
		CscCalendar o_out = new CscCalendar(csOUT.getYYYYMMDD());
		o_out.setCSCTime(csOUT.getCSCTime());
		sh.set_o_dt_in(o_in);
		sh.set_o_dt_out(o_out);
		sh.set_sh_dt_in(o_in);
		sh.set_sh_dt_out(o_out);
		sh.setTimeCode(getString("time0id"));
		
		} catch (Exception e) {
			// A failure is logged and the remaining assignments are skipped.
			MyLog.error(this,e);
		}
	}
	/**
	 * Start and end use the same field number, timein{id} to timeout{id}.
	 */
	private void setTimeToShift(Shift sh,CscCalendar date,String id){
		setTimeToShift(sh,date,id,id);
	}
	/**
	 * Whole-day span from timein1 to timeout2.
	 */
	private void setTimeToShift(Shift sh,CscCalendar date){
		setTimeToShift(sh,date,"1","2");
	}
	public String getType(CscCalendar date,HashMap hm,String type) {
		String result = "T";
		if(getString("stopday").equalsIgnoreCase("1")) {
			result="H";
		}
		// Refreshes dbEmp's day-off fields for this date before they are read.
		initDayOffData(date);
		if(!bypassDefineHoliday && dbEmp.containsKey("eff_dayoff")){
			String effd = (String)dbEmp.get("dayoff");
			// An empty dayoff falls back to the stopday rule.
			if(effd.length() > 0) {
					String effdate = (String)dbEmp.get("eff_dayoff");
					CscCalendar cscEff = new CscCalendar(effdate);
					// Day-off rules apply from the effective date on; before it the stopday result
					// stands.
					if(cscEff.beforeEqualsDate(date) ){
						if(dbEmp.containsKey("dayoff") && ((String)dbEmp.get("dayoff")).equals("1")){
							String df = (String)dbEmp.get("dayoff_list");
							if(df.length() > 0){
								// The weekday number is searched as a substring of dayoff_list, so
								// "17" gives H on weekdays 1 and 7 and T on others, overriding
								// stopday. An empty list keeps the earlier result.
								if(df.indexOf(String.valueOf(date.getDayOfWeek()))>-1){
									result="H";
								}else{
									result="T";
								}
							}
						}else{
							if(getString("stopday").equalsIgnoreCase("1")) {
								result="H";
							}
						}
					}
				}else {
					if(getString("stopday").equalsIgnoreCase("1")) {
						result="H";
					}
				}
		}
		if(date.getYYYYMMDD().equalsIgnoreCase((String)hm.get(date.getYYYYMMDD())) && !result.equals("H")) {
			result = "I";
		}
		if(type.equals("3")) {
			result = "A";
		}
		return result;
	}
	public void setEmpSwipeTime(MyTreeMap tr){
		trEmpSwipe = tr;
	}
	public void setByPassDefineHoliday(boolean status){
		bypassDefineHoliday = status;
	}
	public void setMtime0(Mtime0 mt){
		mt0 = mt;
	}
	/**
	 * Returns the day-off history from mt0.vcHadj in ascending effective-date order. An entry with
	 * old_dayoff "1" also adds a copy carrying its old_ values under the old effective date.
	 * YYYYMMDD strings sort chronologically; a date seen twice appears twice, both times as the
	 * last map stored for it. A failing entry is logged and the loop continues.
	 */
	private Vector getEffDateKey(){
		Vector vcDkey = new Vector();
		
		try {
			List dkey = new ArrayList();
			HashMap hmDaylist = new HashMap();
			
			for (int i=0; i<mt0.vcHadj.size(); i++) {
				try{
					HashMap hm = (HashMap)mt0.vcHadj.get(i);	
					if(hm.containsKey("old_dayoff")){
						String o_df = (String)hm.get("old_dayoff");
						if(!o_df.equals("") && o_df.equals("1")){
							String o_df_list = (String)hm.get("old_dayoff_list");
							String o_eff_df = (String)hm.get("old_eff_dayoff");
							CscCalendar o_effdate = new CscCalendar((String)hm.get("old_eff_dayoff"));
							dkey.add(o_effdate.getYYYYMMDD());
							HashMap ohm = (HashMap)hm.clone();
							ohm.put("dayoff", o_df);
							ohm.put("dayoff_list", o_df_list);
							ohm.put("eff_dayoff", o_eff_df);
							hmDaylist.put(o_effdate.getYYYYMMDD(), ohm);
						}
					}
					CscCalendar effdate = new CscCalendar((String)hm.get("eff_dayoff"));
					dkey.add(effdate.getYYYYMMDD());
					hmDaylist.put(effdate.getYYYYMMDD(), hm);
					
				}catch (Exception e) {
					MyLog.error(this,userPro,e);
				}
			}
			Collections.sort(dkey);
			for (int j = 0; j < dkey.size(); j++) {
				vcDkey.add((HashMap)hmDaylist.get((String)dkey.get(j)));
			}		
			return vcDkey;
		}catch (Exception e) {
			MyLog.error(this,userPro,e);
		}
		return vcDkey;
	}
	public void initDayOffData(CscCalendar cdate){
		try {
			if(mt0!=null){
				Vector vcKey = getEffDateKey();
				// Walks from latest to earliest, so the newest entry effective on or before cdate
				// is copied into dbEmp. If none qualifies, dbEmp keeps its previous values.
				for (int i=vcKey.size()-1; i>=0; i--) {
						HashMap hm = (HashMap)vcKey.get(i);
						CscCalendar effdate = new CscCalendar((String)hm.get("eff_dayoff"));
						if(cdate.afterEqualsDate(effdate)) {
							dbEmp.put("dayoff", (String)hm.get("dayoff"));
							dbEmp.put("dayoff_list", (String)hm.get("dayoff_list"));
							dbEmp.put("eff_dayoff", (String)hm.get("eff_dayoff"));
							MyLog.debug ("!!Found data in hadjposition !! "+(String)hm.get("employeeid"));
							return;
						}
				}
			}
		}catch (Exception e) {
			MyLog.error(this,userPro,e);
		}
	}
}
