/*
 * Holds one calendar day's shifts as a sorted map from each Shift's own key to the Shift, and
 * drives per-day steps over them. Swipe data, time finding and virtual swipe generation are passed
 * to every shift in key order. The adjust methods apply one AdjustTime document at a time: they
 * build a new Shift and store it, merge it, or move it to the next day's DayShift in the
 * WorkingShift; for deletes they remove the matching shift and record it in vcDeletedShift and
 * hmOldShift. Those records are read by later adjust calls and by HandelDayType, so what those do
 * depends on deletes having been applied first. The lowest-keyed shift serves as the day's
 * reference shift throughout; ws must be set before a holiday shift can be moved to another day,
 * and empRec before the employee-based lookups can answer true.
 */
package com.daltafen.library.timeattendance;

import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.timeinterface.AdjustTime;
import com.daltafen.library.timeinterface.SwipeTrans;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.CscTime;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.MyTreeMap;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * Values are Shift objects keyed by Shift.getKey(); key order decides which shift counts as first
 * of the day, and every whole-map loop here follows it.
 */
public class DayShift extends MyTreeMap
{
	CscCalendar shiftDate;			// calendar date of shift
	SwipeTrans swipeData;			// Swiping data
	/**
	 * Swipes found anywhere in the shift date by findHolidaySwipe; genProcessResult reports them
	 * under error key "11".
	 */
	Vector swipeHoliday 	 = new Vector();
	/**
	 * Entries are added by the delete branch of adjust and are only appended; the first one lends
	 * its event group and tr type to a later "AT"/"C" holiday shift.
	 */
	Vector vcDeletedShift 	 = new Vector();
	DbRecord empRec;
	/**
	 * Read only by genVirtualSwipeForJoinShift, which copies it onto each shift.
	 */
	boolean secondloop 		 = false;
	/**
	 * Cleared and refilled by genProcessResult; setErrorResult replaces the map object itself.
	 */
	HashMap errorResult; 			// to collect error result a key is actualcode
	/**
	 * Filled during the delete branch of adjust with every shift scanned, keyed by time code, so a
	 * later shift with the same code replaces an earlier one; HandelDayType looks shifts up here
	 * by old time code.
	 */
	HashMap<String, Shift> hmOldShift	   = new HashMap<String, Shift>();
	/**
	 * Looked up by YYYYMMDD date keys to reach another day's DayShift when a holiday shift lies on
	 * a different date.
	 */
	WorkingShift ws;
	String time0code = "";

	
	public DayShift() {
		errorResult = new HashMap();
	}
	
	public DayShift(CscCalendar d) {
		shiftDate = d;
		errorResult = new HashMap();
	}

	public void setWorkingShift(WorkingShift ws) {
		this.ws = ws;
	}
	
	/**
	 * Stores the swipes and hands them to every shift already in the map; shifts put afterwards do
	 * not receive them unless this is called again.
	 */
	public void setSwipeTrans(SwipeTrans trans) {
		this.swipeData = trans;
		
	    for (Iterator IT = keySet().iterator(); IT.hasNext(); ) {
		    String key = IT.next().toString();
		    Shift s = (Shift) get(key);
		    s.setSwipeTrans(swipeData);
	    }
	}

	public SwipeTrans getSwipeTrans() {
		return this.swipeData;
	}
	
	/**
	 * Clears each shift's second-loop flag before its findTime, so a flag left set by
	 * findTime(true) does not carry over.
	 */
	public void findTime() {
	    for (Iterator IT = keySet().iterator(); IT.hasNext(); ) {
		    String key = IT.next().toString();
		    Shift s = (Shift) get(key);
		    s.setSecondLoop(false);
		    s.findTime();
	    }
	}

	/**
	 * Same pass as findTime() but with the given flag; this day's own secondloop field is not
	 * changed.
	 */
	public void findTime(boolean secondLoop) {
	    for (Iterator IT = keySet().iterator(); IT.hasNext(); ) {
		    String key = IT.next().toString();
		    Shift s = (Shift) get(key);
		    s.setSecondLoop(secondLoop);
		    s.findTime();
	    }
	}
	
	/**
	 * Passes this day's secondloop field, set through setSecondLoop, to each shift, instead of
	 * taking a flag as findTime(boolean) does.
	 */
	public void genVirtualSwipeForJoinShift() {
		for (Iterator IT = keySet().iterator(); IT.hasNext(); ) {
		    String key = IT.next().toString();
		    Shift s = (Shift) get(key);
		    s.secondloop = secondloop;
		    s.genVirtualSwipeForJoinShift();
	    }
	}

	/**
	 * Builds the next unused tr type for an event letter. Among shifts whose tr type starts with
	 * that letter, the digit in the second position is read, and the result is the letter plus one
	 * more than the highest. With tr types "O0" and "O2" and code "O", max becomes 3 in either key
	 * order, giving "O3"; with no match the result is the letter plus 0.
	 */
	public String getNextRuningCode(String code) {
		String result="";
		Shift sh;
		int max=0;
		String t;
		for(Iterator it = keySet().iterator(); it.hasNext();){
			if (!isEmpty()) {
				sh = (Shift) get((String)it.next());
				t = sh.getTR_Type();
				if(t.equalsIgnoreCase("")) {
					continue;
				}
				
				// The first letter is compared with the whole code, so only a one-character code
				// can match here.
				if(t.substring(0,1).equalsIgnoreCase(code)) {
					// Only one digit is read, so a tr type such as "O12" counts as 1.
					if(Integer.valueOf(t.substring(1,2)).intValue()>=max) {
						max=Integer.valueOf(t.substring(1,2)).intValue();
						max++;	
					}
				}
			} else {
				max=0;
			}
		}
		
		if(code.length()==1)
			result = code+max;
		else
			result = code.substring(0,1)+max;
	    return result;	
	}
	
	/**
	 * Copies every shift of ds2 into ds1 through put, so a ds2 shift whose key is already in ds1
	 * replaces it; ds2 is only read and ds1 is returned.
	 */
	public DayShift addShift(DayShift ds1, DayShift ds2) {
		String code;
		Shift sh;
		for(Iterator it = ds2.keySet().iterator(); it.hasNext();){
			code = (String)it.next();
			sh = (Shift) ds2.get(code);
			ds1.put(sh);
		}
		return ds1;
	}
	
	/**
	 * Uses the document date as the shift's actual date.
	 */
	public void adjust(AdjustTime ajTime) {
		adjust(ajTime, ajTime.getDocDate());
	}
	
	public void adjust(AdjustTime ajTime, CscCalendar keydate) {
		// Every update type goes through the building path except "D" deletes; a "D" delete of doc
		// type "EX" is also built here and ends as a holiday shift at the "EX" step below.
		if(!ajTime.getUpdateType().equalsIgnoreCase("D") || (ajTime.getUpdateType().equalsIgnoreCase("D") && ajTime.getDocType().equalsIgnoreCase("EX")))	{
			boolean isNextDay  = false;
			// The actual date comes from keydate and may differ from the document date used for
			// the shift itself.
			Shift sh = new Shift(new CscCalendar(ajTime.getDocDate().getTimestamp()));
			sh.setActualDate(keydate.getDDMMYYYY());
			sh.set_c_dt_in(ajTime.get_DT_BG());
			sh.set_c_dt_out(ajTime.get_DT_EN());
			// The shift date is the document date with the time of day of the document's begin
			// time; if setting that time throws, the date keeps the time it was created with.
			CscCalendar c = new CscCalendar(ajTime.getDocDate().getDDMMYYYY());
			
			try {
				c.setCSCTime(ajTime.get_DT_BG().getCSCTime());
			} catch (Exception e) {}
			
			sh.setShiftDate(c);
			sh.setTimeCode(ajTime.getTime0());
			sh.setOldTimeCode(ajTime.getOldTime0());
			
			sh.setEventGroup(ajTime.getEventGroup());
			sh.setOldEventGroup(ajTime.getOldEventGroup());
			sh.setTR_Type(ajTime.get_TR_Type());
			sh.setDocType(ajTime.getDocType());
			sh.setDocNo(ajTime.getDocNo());
			sh.setLV_Type(ajTime.get_LV_TY());

			// The original in and out keep the document's times even when the clock times are
			// trimmed against a holiday shift below.
			sh.set_o_dt_in(ajTime.get_DT_BG());
			sh.set_o_dt_out(ajTime.get_DT_EN());
			// Shift-zone times are set only when the document carries a work time zone.
			TimeZone tz = ajTime.getTimeWork();
			if(tz != null) {
				sh.set_sh_dt_in(tz.getBeginZone());
				sh.set_sh_dt_out(tz.getEndZone());
			}

			if(ajTime.getUpdateType().equalsIgnoreCase("A"))		{
				sh.setLv(ajTime.get_LV());
				sh.setDocStatus(ajTime.getDocStatus());
				sh.setTR_Type("A0");
				// The actual event is the first letter of the document's tr type; an empty tr type
				// makes substring throw and falls back to "T".
				try {
					sh.setActualEvent(ajTime.get_TR_Type().substring(0, 1));
				} catch (Exception e) {
					sh.setActualEvent("T");
				}
			}
			else if(ajTime.getUpdateType().equalsIgnoreCase("O") || ajTime.getUpdateType().equalsIgnoreCase("H")|| ajTime.getUpdateType().equalsIgnoreCase("I")) {
				// The "H" and "I" update types keep the tr type already copied from the document.
				if(ajTime.getUpdateType().equalsIgnoreCase("O")) 
					sh.setTR_Type("O0");
					
				// The new shift is compared with the day's lowest-keyed shift, from which it also
				// inherits break, work area and pay settings at the end of this branch.
				if(!isEmpty())	{
					Shift shHoliday = (Shift) get((String) keySet().iterator().next());
					sh.setAp_ot(ajTime.get_LV());
					// Against a type 'A' shift, clock times are trimmed only on partial overlap.
					// With an existing 08:00 to 12:00, a document of 07:00 to 10:00 ends at 08:00
					// and one of 10:00 to 13:00 starts at 12:00. A span that contains it, lies
					// inside it or does not touch it is unchanged.
					if((shHoliday != null) && (shHoliday.getType() == 'A'))	{
						if (!((sh.get_c_dt_in().beforeEqualsDateTime(shHoliday.get_c_dt_in()) && sh.get_c_dt_out().afterEqualsDateTime(shHoliday.get_c_dt_out())) ||
							(sh.get_c_dt_in().afterEqualsDateTime(shHoliday.get_c_dt_in()) && sh.get_c_dt_out().beforeEqualsDateTime(shHoliday.get_c_dt_out()))))	{
							if(sh.get_c_dt_in().beforeDateTime(shHoliday.get_c_dt_in()) && sh.get_c_dt_out().afterDateTime(shHoliday.get_c_dt_in())&& sh.get_c_dt_out().beforeEqualsDateTime(shHoliday.get_c_dt_out()))
								sh.c_dt_out = new CscCalendar(shHoliday.get_c_dt_in().getTime());
							else if(sh.get_c_dt_in().afterEqualsDateTime(shHoliday.get_c_dt_in()) && sh.get_c_dt_in().beforeDateTime(shHoliday.get_c_dt_out())&& sh.get_c_dt_out().afterDateTime(shHoliday.get_c_dt_out()))
								sh.c_dt_in = new CscCalendar(shHoliday.get_c_dt_out().getTime());
						}
					} else if((shHoliday != null) && (shHoliday.getType() == 'H' || shHoliday.getType() == 'I')) {
						sh.setActualEvent(String.valueOf(shHoliday.getType()));	
						sh.setTimeCode(shHoliday.getTimeCode());
						sh.set_sh_dt_in(new CscCalendar(shHoliday.get_sh_dt_in().getYYYYMMDDHHMMSS()));
						sh.set_sh_dt_out(new CscCalendar(shHoliday.get_sh_dt_out().getYYYYMMDDHHMMSS()));
						
						// On the same date the holiday is removed only when the new shift's out
						// time falls after the holiday's in time and no later than its out time;
						// otherwise both stay.
						if(shHoliday.getShiftDate().equalsDate(sh.getShiftDate())) {
							if (sh.c_dt_out.afterDateTime(shHoliday.get_c_dt_in()) && sh.c_dt_out.beforeEqualsDateTime(shHoliday.get_c_dt_out()))
								remove(keySet().iterator().next().toString());
							else
								MyLog.debug("!! Holiday Shift will not be remove due to ot not overlap !! " + sh.toString());
						} else {
							//ลบหยุดที่เป็น shift ข้ามวัน 
							String ckey = keySet().iterator().next().toString();
							Shift cursh = (Shift) get(ckey);
							
							Shift nextsh = cursh.getNextShift();
							if(nextsh != null) {
								if(nextsh.getEventGroup().equals("H") || nextsh.getEventGroup().equals("I")) {
									String wkey = nextsh.getShiftDate().getYYYYMMDD();
									if(ws.containsKey(wkey)) {
										DayShift mds = (DayShift) ws.get(wkey);		
										// The keys are copied first, as the holiday shift is replaced inside the loop.
										for(Iterator mit = new ArrayList(mds.keySet()).iterator();mit.hasNext();) {
											String skey = (String) mit.next();
											Shift msh = (Shift) mds.get(skey);
											
											if(msh.getEventGroup().equals("H") || msh.getEventGroup().equals("I")) {
												sh.setActualDate(msh.getShiftDate().getDDMMYYYY());
												sh.setShiftDate(new CscCalendar(msh.getShiftDate().getTime()));
												
												mds.remove(skey);	
												mds.put(sh);
												isNextDay = true;
												
											}
										}
									}
								}
							}
						}
					} else {
						if((!shHoliday.getActualEvent().equals("H")) && (!shHoliday.getActualEvent().equals("I"))) {
							if(ajTime.getUpdateType().equals("D") && ajTime.getDocType().equals("EX")) {
								sh.setActualEvent("H");
								sh.setEventGroup("H");	
							} else
								sh.setActualEvent("T");
						} else {
							if(shHoliday.getEventGroup().equals("O"))
								sh.setActualEvent(shHoliday.getActualEvent());
							else
								sh.setActualEvent(String.valueOf(shHoliday.getType()));
								
							if((shHoliday.getType() == 'H' || shHoliday.getType() == 'I')) { 
								remove(keySet().iterator().next().toString());
							}
						}
					}
					
					// These values are overwritten from the document below unless the new shift is
					// in group "O", or in group "H" with actual event "H".
					sh.setMidDayStop(shHoliday.midDayStop);
					sh.setAdjustTemp(shHoliday.getAdjustTemp());
					sh.setWorkarea(shHoliday.getWorkarea());
					sh.setSalatype(shHoliday.getSalatype());
					sh.setOT_type(shHoliday.getOT_type());
					sh.setOT_time0(shHoliday.getOT_time0());
					sh.setHour_s(shHoliday.getHour_s());
					sh.setHour_d(shHoliday.getHour_d());
					sh.setDocStatus(shHoliday.getDocStatus());
				} else
					sh.setActualEvent("H");
			}
			else if(ajTime.getUpdateType().equalsIgnoreCase("T")) {
				// plain time records drop the document information
				if(!ajTime.getDocType().equals("CH") && !ajTime.getDocType().equals("C") && !ajTime.getDocType().equals("CB")
						&& !ajTime.getDocType().equals("E") && !ajTime.getDocType().equals("EX") && !ajTime.getDocType().equals("D")) {
					// Only document types outside this list lose their document data; the listed
					// ones keep it and get the update type as actual event.
					sh.setOldEventGroup("");
					sh.setDocType("");
					sh.setDocNo("");
					sh.setLV_Type("");
				} else
					sh.setActualEvent(ajTime.getUpdateType());
			}
			
			// Group "O" shifts, and group "H" shifts with actual event "H", keep the settings
			// inherited above and take only the OT type from the document; all others take every
			// setting from the document, with hour_d from its leave value.
			if(sh.getEventGroup().equals("H") && sh.getActualEvent().equals("H") || sh.getEventGroup().equals("O")) 
			{
				sh.setOT_type(ajTime.getOT_type());
			}
			else
			{
				sh.setMidDayStop(ajTime.getTimeBreak());
				sh.setAdjustTemp(ajTime.getAdjustTemp());
				sh.setWorkarea(ajTime.getWorkarea());
				sh.setSalatype(ajTime.getSalatype());
				sh.setOT_type(ajTime.getOT_type());
				sh.setOT_time0(ajTime.getOT_time0());
				sh.setHour_s(ajTime.getHour_s());
				sh.setHour_d(ajTime.get_LV());
				sh.setDocStatus(ajTime.getDocStatus());
			}

			// Applied after the steps above, so it overrides any event or tr type they set.
			if(ajTime.getUpdateType().equals("D") && ajTime.getDocType().equals("EX")) {
				sh.setActualEvent("H");
				sh.setEventGroup("H");
				sh.setTR_Type("H0");
				sh.setDocType(ajTime.getDocType());
			}
					
			// The condition holds for a document number starting "AT", doc type "C", group "H" and
			// an in-holiday flag other than "1". Such a shift is stored only if an earlier delete
			// recorded a shift, whose event group and tr type it takes; otherwise it is dropped.
			if(ajTime.getDocNo().startsWith("AT") && ajTime.getDocType().equals("C") && sh.getEventGroup().equals("H") && !(ajTime.getDocNo().startsWith("AT") && ajTime.getDocType().equals("C") && sh.getEventGroup().equals("H") && ajTime.getInHoliday().equals("1"))) {
				if(vcDeletedShift.size()>0) {
					Shift delShift = (Shift) vcDeletedShift.get(0);
					sh.setEventGroup(delShift.getEventGroup());
					sh.setTR_Type(delShift.getTR_Type());
					
					put(sh);
				}
			} else if (!isNextDay) {
				if( ajTime.getEventGroup().equals("T") ) {
					//ข้อมูล OT ที่ เรียกเข้ามาซ้ำ ข้ามไม่ต้อง Process
					//shift duration จะต่างจาก break time
					TimeZone timeBreak = sh.getMidDayStop();
					// A time record whose in and out equal the break is a repeated OT record and
					// is not stored; one without a break (genSubShiftTrans gives none) is stored.
					if(timeBreak == null || !timeBreak.getBeginZone().equals(sh.get_c_dt_in()) || !timeBreak.getEndZone().equals(sh.get_c_dt_out())) {
						// A shift with the same time code as the first shift, and not in group H
						// or I, loses its doc type.
						if(getFirstShiftOfDay() != null && (getFirstShiftOfDay().getTimeCode().equals(sh.getTimeCode())) && (!sh.getEventGroup().equals("H") && !sh.getEventGroup().equals("I"))) {
							sh.setDocType("");
						}
						// A "C" document replaces the lowest-keyed shift before the new one is
						// stored.
						if(ajTime.getDocType().equals("C") && !isEmpty()) {
							remove(firstKey());
						}
						put(sh);
					}
				} else {
						if(sh.getTimeCode().equals(""))
							copyTimeCodeFromDefault(sh);
							
						// OT inside a split shift is merged into that shift
						if(sh.getEventGroup().equals("O") && sh.getLV_Type().equals("S") && isOTonSplitShift(sh)) {
							mergeOTonSplitShift(sh);
						} else {
							// leave documents are not put on a holiday
							if(getFirstShiftOfDay() != null && (getFirstShiftOfDay().getEventGroup().equals("H") || getFirstShiftOfDay().getEventGroup().equals("I")) && sh.getDocType().equals("A")) {
								MyLog.debug("!! leave transactio can not put on Holiday " + sh.getShiftDate());
							} else {
								put(sh);
							}
						}						
				}
			}
		} else {
			// delete: remove the shift keyed by the document's begin time
			String tmp = ajTime.get_DT_BG().getTimestamp().toString();
			// The key is the begin timestamp's string without its last two characters, matched
			// against the shifts' own keys.
			String key = tmp.substring(0, tmp.length() - 2);
			// The keys are copied first, as a match is removed inside the loop; a shift removed
			// before its turn is skipped.
			for(Iterator it = new ArrayList(keySet()).iterator(); it.hasNext();) {
				Shift shTmp = (Shift) get((String)it.next());
				if(shTmp == null)
					continue;
				// Every scanned shift is recorded before any test, so HandelDayType can find it
				// even when nothing is removed.
				hmOldShift.put(shTmp.getTimeCode(), shTmp);
				
				// For a leave document on a holiday shift, whether the shift under the begin-time
				// key is removed depends on the event group lookup.
				if((shTmp.getEventGroup().equals("H") || shTmp.getEventGroup().equals("I")) && ajTime.getDocType().equals("A")) {
					if(isLeaveAllownOnHoliday(ajTime.getEventGroup())) {
						vcDeletedShift.add(get(key));
						remove(key);
					} else
						MyLog.debug("!! leave transactio can not put on Holiday " + shTmp.getShiftDate());
				} else if(shTmp.get_c_dt_in().equals(ajTime.get_DT_BG()) && shTmp.get_c_dt_out().equals(ajTime.get_DT_EN()) && !shTmp.getDocType().equals("A")
						&& !(ajTime.getDocNo().startsWith("AT") && ajTime.getDocType().equals("C") && shTmp.getEventGroup().equals("H") && !ajTime.getInHoliday().equals("1"))) {
					// Otherwise a shift is removed only when its in and out equal the document's
					// exactly and it is not a leave shift; the "AT"/"C" holiday case is excluded
					// unless in-holiday is "1".
					vcDeletedShift.add(get(key));
					remove(key);
				}
			}
		}
	}
	
	/**
	 * Looks up the event group for the employee's branch and the company. It returns true only
	 * when exactly one row is found and its daytype is "3"; any other count, or an exception such
	 * as an unset empRec, gives false.
	 */
	private boolean isLeaveAllownOnHoliday(String lv_type) {
		String COUNTHOLIDAY = "3";
		
		try {
			InitialRecord ri = new InitialRecord(getUprofile());
			DbRecord db = ri.getDbRecord("Meventgrp1");
			db.setColumn("eventgrpid, companyid, branchid, daytype");
			
			db.set("eventgrpid", lv_type); 
			db.set("branchid", empRec.getString("branchid"));
			db.set("companyid", getUprofile().getCompanyid());

			if((db.search()) == 1) {
				if(db.getString("daytype").equals(COUNTHOLIDAY))
					return true;
				else
					return false;
			} else
				return false;
		} catch (Exception e) {
			MyLog.error(this, getUprofile(), e);
		}
		
		return false;
	}
	
	/**
	 * Copies time code and shift-zone times from the first such shift in key order; if none
	 * exists, sh is unchanged, and an exception is logged.
	 */
	private void copyTimeCodeFromDefault(Shift sh) {
		try {
			// take the time code of the first work or holiday shift that has one
			for(Iterator it = keySet().iterator(); it.hasNext();) {
				String key = (String)it.next();
				Shift tmsh = (Shift) get(key);
				
				if((tmsh.getEventGroup().equals("T") || tmsh.getEventGroup().equals("H") || tmsh.getEventGroup().equals("I")) && !tmsh.getTimeCode().equals("")) {
					sh.setTimeCode(tmsh.getTimeCode());
					sh.set_sh_dt_in(new CscCalendar(tmsh.get_sh_dt_in().getYYYYMMDDHHMMSS()));
					sh.set_sh_dt_out(new CscCalendar(tmsh.get_sh_dt_out().getYYYYMMDDHHMMSS()));

					break;
				}
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
	}
	
	/**
	 * Formats a numeric string with two decimals and pads the whole part to two digits: "7.5"
	 * gives "07.50", "12" gives "12.00"; a non-numeric string throws.
	 */
	private String getTimeFormat(String number) {
		DecimalFormat df = new DecimalFormat("#0.00");
		
		String value = df.format(Double.valueOf(number).doubleValue());
		String tmp = value.substring(0, value.indexOf("."));
		if(tmp.length() == 1) {
			value = "0" + value;
		}
		return value;
	}
	
	/**
	 * One line per entry in key order, each "Key : " plus the key and the shift.
	 */
	@Override
	public String toString() {
		Shift sh;
		String code;
		String buff = "";
		for(Iterator it = keySet().iterator(); it.hasNext();){
			code = (String)it.next();
			sh = (Shift) get(code);
			buff +="Key : "+code + " # " + sh.toString() + "\n";	
		}
		return buff;
	}
	
	/**
	 * Stores under the shift's own key, replacing any shift with the same key.
	 */
	public void put(Shift sh) {
		super.put(sh.getKey(), sh);
	}
	
	/**
	 * Maps each working shift's in and out time strings to its key; when two shifts share a time
	 * string, only the later one stays in tm.
	 */
	public void genWorkingTimeTransaction(MyTreeMap tm) {
		Shift sh;
		String code;

		for(Iterator it = keySet().iterator(); it.hasNext();){
			code = (String)it.next();
			sh = (Shift) get(code);
			if (sh.isWorking()) {
				tm.put(sh.getStringTimeIn(), sh.getKey());
			    tm.put(sh.getStringTimeOut(), sh.getKey());
			}
		}
	}

	/**
	 * Same as genWorkingTimeTransaction but for every shift, working or not.
	 */
	public void genAllTimeTransaction(MyTreeMap tm) {
		Shift sh;
		String code;
		for(Iterator it = keySet().iterator(); it.hasNext();){
			code = (String)it.next();
			sh = (Shift) get(code);
			
				tm.put(sh.getStringTimeIn(), sh.getKey());
			    tm.put(sh.getStringTimeOut(), sh.getKey());
		}
	}

	/**
	 * Besides filling tm, appends each shift's in and out strings to as. They are preceded by a
	 * "#" marker when the day zone's begin falls on the shift's date, and followed by an "@"
	 * marker when its end does. Markers are added per shift, so several shifts on that date add
	 * several; an exception is logged and stops the pass.
	 */
	public void genAllTimeTransaction(MyTreeMap tm, ArrayList as, TimeZone dz) {	
		try {

			MyLog.debug("!!!!!!j>>> dayshift : " + this);
				
			Shift sh;
			String code;
			for(Iterator it = keySet().iterator(); it.hasNext();){
				code = (String)it.next();
				sh = (Shift) get(code);
	
				tm.put(sh.getStringTimeIn(), sh.getKey());
				tm.put(sh.getStringTimeOut(), sh.getKey());
				
				if(dz.getBeginZone().equalsDate(sh.getShiftDate()))
					as.add(dz.getBeginZone().getYYYYMMDDHHMMSS()+dz.getBeginZone().getYYYYMMDDHHMMSS()+"#");
					
				as.add(sh.getStringTimeIn());
				as.add(sh.getStringTimeOut());

				if(dz.getEndZone().equalsDate(sh.getShiftDate()))
					as.add(dz.getEndZone().getYYYYMMDDHHMMSS()+dz.getBeginZone().getYYYYMMDDHHMMSS()+"@");
			}
				
		} catch (Exception e) {
			MyLog.error(this, getUprofile(), e);
		}
	}

	public void setShiftDate(CscCalendar d) {
		shiftDate = d;
	}

	public CscCalendar getShiftDate() {
		return shiftDate;
	}
	
	
	/**
	 * Gathers every swipe between 00:00 and 23.59 of the shift date, so shiftDate and swipeData
	 * must be set first; a clone of the returned vector replaces the previous list.
	 */
	public void findHolidaySwipe() {
		CscCalendar beg = new CscCalendar(shiftDate.getTimestamp());
		CscCalendar end = new CscCalendar(shiftDate.getTimestamp());
		try {
			beg.setCSCTime(0.0f);
			end.setCSCTime(23.59f);
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		Vector vt;
		
		swipeHoliday.clear();	//clear result on each process

		vt = swipeData.getSwipeList(new TimeZone(beg, end));	
		
		swipeHoliday = (Vector)vt.clone();
	}
	
	//put the holiday swipes into the error result
	public void genProcessResult() {
		// Earlier entries are dropped each time, so the map holds at most the "11" entry.
		errorResult.clear();
		
		if(swipeHoliday.size()>0) {
			errorResult.put("11", swipeHoliday);
		}
	}

	public HashMap getErrorResult() {
		return errorResult;
	}
	
	public void setErrorResult(HashMap hm) {
		errorResult = hm;
	}	
	
	/**
	 * True when no shift is working, including an empty day; the loop stops at the first working
	 * shift.
	 */
	public boolean isHoliday() {
		Iterator it;

		String code;
		Shift sh;
		String eventGroup = "";
		
		boolean result = true;

		for(it = keySet().iterator(); it.hasNext() && result; ) {
			code = (String)it.next();
			sh = (Shift) get(code);
			
			eventGroup =  sh.getEventGroup();
			if(sh.isWorking())
				result =  false;
		}
		
		return result;
	}
	
	public Vector getSwipeHoliday() {
		return swipeHoliday;
	}
	
	public void setSwipeHoliday(Vector vt) {
		this.swipeHoliday = vt;
	}
	
	public String getStopDayStatus() {
		String status = "";
		Shift sh;
		
		for(Iterator it = keySet().iterator(); it.hasNext();){
			String code = (String)it.next();
			
			sh = (Shift) get(code);
			
			if(sh.getEventGroup().equals("H") || sh.getEventGroup().equals("I"))
				return sh.getEventGroup();
			else {
				if(sh.getEventGroup().equals("A") || sh.getEventGroup().equals("T"))
					return "T";
			} 
		}
		
		return status;
	}
	
	public String getTime0Code() {
		return time0code;
	}
	
	public void setTime0Code(String time0) {
		time0code = time0;
	}
	
	/**
	 * Returns the lowest-keyed shift, or null for an empty day.
	 */
	private Shift getFirstShiftOfDay() {
		Shift sh = null;
		try {
			for(Iterator it = keySet().iterator(); it.hasNext();) {
				String key = (String)it.next();
				sh = (Shift) get(key);
				break;
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		
		return sh;
	}
	
	/**
	 * For each doc type "C" shift whose old time code was recorded by an earlier delete, the
	 * recorded shift's event group and tr type are restored, unless the employee's dayoff is "0".
	 */
	public void HandelDayType() {
		try	{
			for(Iterator it = keySet().iterator(); it.hasNext();) {
				Shift sh = (Shift) get((String)it.next());
				if(sh.getDocType().equals("C") && hmOldShift.containsKey(sh.getOldTimeCode()))	{
					Shift old = hmOldShift.get(sh.getOldTimeCode());
					
					if(!isSetHolidayByShift()) {
						sh.eventGroup = old.eventGroup;
						sh.tr_type 	  = old.tr_type;
					}
				}
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
	}
	
	/**
	 * True only when empRec is set and its dayoff is "0"; a missing record or an exception gives
	 * false.
	 */
	private boolean isSetHolidayByShift() {
		try {
			if(empRec == null) {
				MyLog.error("!! employee record has not been set to DayShift !!");
				return false;
			}
				
			if(!empRec.getString("dayoff").equals("0"))
				return false;
			else
				return true;
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		
		return false;
	}
	
	public void setEmpRec(DbRecord emp) {
		empRec = emp;
	}

	//check ot is inside a split shift or not
	private boolean isOTonSplitShift(Shift sh) {
		// True when any stored shift's clock span contains sh's, ends included; sh itself is not
		// yet in the map when adjust calls this.
		try {
			for(Iterator it = keySet().iterator(); it.hasNext();) {
				Shift wshift = (Shift) get((String)it.next());
				if(sh.get_c_dt_in().afterEqualsDateTime(wshift.get_c_dt_in()) && sh.get_c_dt_out().beforeEqualsDateTime(wshift.get_c_dt_out())) {
					return true;
				}
			}
		} catch (Exception e) {
			MyLog.error(this, getUprofile(), e);
		}
		
		return false;
	}
	
	//merge OT in split shift
	private void mergeOTonSplitShift(Shift sh) {
		// Every stored shift containing sh takes its document data, break-OT times and OT type,
		// and its ap_ot becomes the CscTime sum of both values; sh itself is not stored.
		try {
			for(Iterator it = keySet().iterator(); it.hasNext();) {
				Shift wshift = (Shift) get((String)it.next());
				if(sh.get_c_dt_in().afterEqualsDateTime(wshift.get_c_dt_in()) && sh.get_c_dt_out().beforeEqualsDateTime(wshift.get_c_dt_out())) {
					wshift.setDocNo(sh.getDocNo());
					wshift.setDocType(sh.getDocType());
					wshift.setLV_Type(sh.getLV_Type());
					wshift.set_bk_ot_in(sh.get_c_dt_in());
					wshift.set_bk_ot_out(sh.get_c_dt_out());
					
					wshift.setOT_type(sh.getOT_type());
					CscTime cst = new CscTime();
					cst.add(wshift.getAp_ot());
					cst.add(sh.getAp_ot());
					wshift.setAp_ot(cst.getFloat());
				}
			}
			
		} catch (Exception e) {
			MyLog.error(this, getUprofile(), e);

		}
	}
	
	/**
	 * Only genVirtualSwipeForJoinShift reads this flag.
	 */
	public void setSecondLoop(boolean status) {
		secondloop = status;
	}
}
