/*
 * Builds one monthly attendance summary per employee and saves it as a TWORKING_SUMMARY row.
 * calculate resets the instance-level totals, then setData walks the month's rows from
 * Ttime_current1 and Ttime_history1 and passes each row to setDataValue, which adds it to those
 * totals. saveData then writes the totals along with the employee's own fields. The leave-code
 * map, the database inquiries, the save record and the swipe-type cache are created once and
 * reused for later employees. Because of this, the same instance can be called repeatedly, one
 * employee after another.
 */
package com.daltafen.library.databean;

import com.daltafen.library.database.MyHashMap;
import com.daltafen.library.formula.FormulaString;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialEnvironment;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.CscTime;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.ReadXml;
import com.daltafen.library.utility.DiffTime;

import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

public class Memployee_working_summary extends Memployee {

	/**
	 * Maps a leave event code (element text in LEAVE_CODE.xml) to its target column name, such as
	 * L_COL01.
	 */
	private MyHashMap hmLeave = null;
	private MyHashMap hmTime = null;
	private DbInquiry inqCurrent1 = null;
	private DbInquiry inqHistory1 = null;
	private DbInquiry inqTime = null;
	private CscCalendar cs = null;
	private DbRecord recSave = null;
	
	/**
	 * Monthly totals kept across setDataValue calls; clearDataValue must zero them before each
	 * employee, or the previous employee's figures would carry over.
	 */
	private CscTime working_hour = new CscTime();
	private double working_day = 0;
	private CscTime late_hour = new CscTime();
	private int late_day = 0;
	private int notSwipe = 0;
	
	private CscTime leave1 = new CscTime(); // LEAVE_1
	private CscTime leave2 = new CscTime(); // LEAVE_2
	private CscTime leave3 = new CscTime(); // LEAVE_3
	private CscTime leave4 = new CscTime(); // LEAVE_4
	private CscTime leave5 = new CscTime(); // LEAVE_5
	private CscTime leave_other = new CscTime(); // LEAVE_OTHER
	
	/**
	 * Leave day counts, built in half-day or full-day steps, which sit beside the hour totals in
	 * leave1 to leave_other.
	 */
	private double l1 = 0, l2 = 0, l3 = 0, l4 = 0, l5 = 0, l_other = 0;
	
	/**
	 * Stays true only until the first employee is processed, so the leave XML is read once per
	 * instance.
	 */
	private boolean isLoad = true;
	
	private FormulaString fs = new FormulaString();
	
	/**
	 * lateOver counts half or full days from "J" events and is added into the saved WORKING_DAY;
	 * absent counts half or full days with a missed swipe and is used only as a divisor for
	 * WORKING_AVG.
	 */
	private double lateOver = 0;
	private double absent = 0;
	
	
	public Memployee_working_summary() {
		super();
	}
	
	/**
	 * Employees with an empty id are skipped entirely; nothing is reset or saved for them.
	 */
	public void calculate() {
		if(!getString("employeeid").equalsIgnoreCase("")) {
			// Only the month and year of processDate are used, to set the query range and the
			// saved MONTHID/YEARID.
			cs = new CscCalendar((String) param.get("processDate"));
			if(isLoad) initLeaveColumn();
			// Must come after initLeaveColumn and before setData, because setDataValue reads
			// hmLeave and adds onto the zeroed totals.
			clearDataValue();
			setData();
			MyLog.debug("=============================");
			MyLog.debug("RESULT: " + getString("employeeid"));
			MyLog.debug("WORK HOUR : " + working_hour.getFloat());
			MyLog.debug("WORK DAY : " + (working_day+lateOver));
			MyLog.debug("LATE HOUR : "  + late_hour.getFloat());
			MyLog.debug("LATE DAY : "  + late_day);
			MyLog.debug("NOT SWIPE : "  + notSwipe);
			MyLog.debug("LATE OVER : "  + lateOver);
			MyLog.debug("ABSENT : "  + absent);
			MyLog.debug("LEAVE 1 : "  + l1 + " : " + leave1.getFloat());
			MyLog.debug("LEAVE 2 : "  + l2 + " : " + leave2.getFloat());
			MyLog.debug("LEAVE 3 : "  + l3 + " : " + leave3.getFloat());
			MyLog.debug("LEAVE 4 : "  + l4 + " : " + leave4.getFloat());
			MyLog.debug("LEAVE 5 : "  + l5 + " : " + leave5.getFloat());
			MyLog.debug("LEAVE OTHER : "  + l_other + " : " + leave_other.getFloat());
			// This first call fills the hmTime cache, so the later call in saveData normally skips
			// the query.
			MyLog.debug("STICKTM : " + getSwipeType());
			
			MyLog.debug("=============================");
			saveData();	
			isLoad = false;
		}
	}
	
	private void initLeaveColumn() {
		hmLeave = new MyHashMap();
		try {
			InitialEnvironment en = new InitialEnvironment("GLOBAL");
			String xmlPath = en.getValue("import-dir");
			String xmlName = "LEAVE_CODE.xml";
			// The path is the "import-dir" value with "XML/LEAVE_CODE.xml" appended, so that value
			// must end with a separator.
			ReadXml r = new ReadXml(xmlPath + "XML/" + xmlName);
			Element root = r.getRootElement();
			List list = root.getChildren();
			Iterator it = list.iterator();
			Element obj = null;
			while (it.hasNext()) {
			    obj = (Element) it.next();
			    // Each child element maps its text to its "name" attribute; a repeated code keeps
			    // the last name read.
			    hmLeave.put(obj.getText(), obj.getAttributeValue("name"));
			}

		} catch (Exception e) {
			MyLog.error(this, e);
			// Fallback map: codes 01 to 05 map to an empty name, so no leave column matches and
			// those codes add to neither LEAVE1-5 nor LEAVE_OTHER. Entries read before the failure
			// are kept.
			hmLeave.put("01", "");
			hmLeave.put("02", "");
			hmLeave.put("03", "");
			hmLeave.put("04", "");
			hmLeave.put("05", "");
		}
	}
	
	private void clearDataValue() {
		working_hour.setHour(0);
		working_hour.setMinute(0);
		working_day = 0;
		late_hour = new CscTime();
		late_day = 0;
		notSwipe = 0;
		leave1.resetTime();
		leave2.resetTime();
		leave3.resetTime();
		leave4.resetTime();
		leave5.resetTime();
		leave_other.resetTime();
		l1 = 0;
		l2 = 0;
		l3 = 0;
		l4 = 0;
		l5 = 0;
		l_other = 0;
		absent = 0;
		lateOver = 0;
	}
	
	/**
	 * Adds one daily time row to the running totals. Any exception is logged, and the rest of that
	 * row is skipped while totals already added for it remain.
	 */
	private void setDataValue(DbRecord rec,String tmp_csc,int i) {
		try {
			CscCalendar csc = new CscCalendar(rec.getString("dateid"));
			CscCalendar break_in = new CscCalendar(rec.getString("dt_breakin"));
			break_in.setCSCTime(rec.getFloat("tm_breakin"));
			CscCalendar break_out = new CscCalendar(rec.getString("dt_breakout"));
			break_out.setCSCTime(rec.getFloat("tm_breakout"));
			CscCalendar time_in = new CscCalendar(rec.getString("m_dt_bg"));
			time_in.setCSCTime(rec.getFloat("m_tm_bg"));
			CscCalendar time_out = new CscCalendar(rec.getString("m_dt_en"));
			time_out.setCSCTime(rec.getFloat("m_tm_en"));
			
			CscCalendar com_in = new CscCalendar(rec.getString("c_dt_bg"));
			com_in.setCSCTime(rec.getFloat("c_tm_bg"));
			CscCalendar com_out = new CscCalendar(rec.getString("c_dt_en"));
			com_out.setCSCTime(rec.getFloat("c_tm_en"));
			
			DiffTime dt = new DiffTime();
			// Adds the hours DiffTime computes from the in, out and break times of this row.
			working_hour.add(dt.TimeOutDiffTimeIn(time_in, time_out, break_in, break_out));
			
			if(i==1) tmp_csc = csc.getYYYYMMDD();
			
			// For a "T" event, a ratio of hour_d to hour_s of at most 0.5 counts as a half day,
			// e.g. 4/8 = 0.5 gives 0.5 and 6/8 gives 1.
			if(rec.getString("eventgrp").equals("T")) {
				if(rec.getFloat("hour_d")/rec.getFloat("hour_s") <= 0.5) {
					working_day += 0.5;
				} else {
					working_day += 1;
				}
			}
			
			if(rec.getFloat("lt") > 0) {
				late_hour.add(rec.getFloat("lt"));
				late_day++;
			}
			// A missing in or out swipe counts as absent: a full day when leave hours m_lv equal
			// the scheduled hours hour_s exactly, otherwise a half day. "J" events are counted
			// only when both swipes exist.
			if(rec.getString("forget_in").equals("1") || rec.getString("forget_out").equals("1")) {
				notSwipe++;
				if(rec.getFloat("m_lv") == rec.getFloat("hour_s")) {
					absent += 1;
				} else {
					absent += 0.5;
				}
			} else {
				if(rec.getString("eventgrp").equals("J")) {
					// More than 4 hours between c_dt_bg/c_tm_bg and c_dt_en/c_tm_en adds a full
					// day to lateOver; 4 hours or less adds a half.
					if(com_out.subForHour(com_in) > 4){
						lateOver += 1;						
					} else {
						lateOver += 0.5;						
					}
				}
			}
			
			// Leave hours count only for codes other than "J" and "T". A code found in hmLeave
			// whose column is not L_COL01 to L_COL05 is counted nowhere.
			if(rec.getFloat("m_lv") > 0 && !rec.getString("eventgrp").equals("J") 
					&& !rec.getString("eventgrp").equals("T")) {
				if(hmLeave.containsKey(rec.getString("eventgrp"))) {
					String col = hmLeave.getString(rec.getString("eventgrp"));
					if(col.equals("L_COL01")) {
						leave1.add(rec.getFloat("m_lv"));
						if(rec.getFloat("m_lv") == rec.getFloat("hour_s")) {
							l1 += 1;
						} else {
							l1 += 0.5;
						}
					} else if(col.equals("L_COL02")) {
						leave2.add(rec.getFloat("m_lv"));
						if(rec.getFloat("m_lv") == rec.getFloat("hour_s")) {
							l2 += 1;
						} else {
							l2 += 0.5;
						}
					} else if(col.equals("L_COL03")) {
						leave3.add(rec.getFloat("m_lv"));
						if(rec.getFloat("m_lv") == rec.getFloat("hour_s")) {
							l3 += 1;
						} else {
							l3 += 0.5;
						}
					} else if(col.equals("L_COL04")) {
						leave4.add(rec.getFloat("m_lv"));
						if(rec.getFloat("m_lv") == rec.getFloat("hour_s")) {
							l4 += 1;
						} else {
							l4 += 0.5;
						}
					} else if(col.equals("L_COL05")) {
						leave5.add(rec.getFloat("m_lv"));
						if(rec.getFloat("m_lv") == rec.getFloat("hour_s")) {
							l5 += 1;
						} else {
							l5 += 0.5;
						}
					}
				} else {
					leave_other.add(rec.getFloat("m_lv"));
					// Unlike the mapped columns, which need exact equality with hour_s, any leave
					// at or above the scheduled hours counts here as a full day.
					if(rec.getFloat("m_lv") >= rec.getFloat("hour_s")) {
						l_other += 1;
					} else {
						l_other += 0.5;
					}
				}
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
	}
	
	/**
	 * Covers the whole calendar month of processDate, from day 1 to its last day.
	 */
	private void setData() {
		try {
			CscCalendar c1 = new CscCalendar("01-" + cs.getMM() + "-" + cs.getYear());
			CscCalendar c2 = new CscCalendar(cs.getEndDateOfMonth() + "-" + cs.getMM() + "-" + cs.getYear());
			DbRecord rec = null;
			int i = 1;
			String  tmp_csc = "";
			// ========== GET DATA FROM CURRENT TABLE ===============
			if (inqCurrent1 == null) {
				inqCurrent1 = new InitialInquiry(getUProfile()).getDbInquiry();
				inqCurrent1.setSchemaName(getUProfile().getSchemaName());
				inqCurrent1.initMyTable("Ttime_current1", "", "");
				inqCurrent1.setColumn("*");
			}
			// Single quotes in the id are doubled so the value stays a single SQL string literal.
			inqCurrent1.setFilter("employeeid='" + getString("employeeid").replace("'", "''")
					+ "' and " + "(dateid between '" + c1.getYYYYMMDD() + "' and '" + c2.getYYYYMMDD() + "')");
			
			inqCurrent1.refresh();
			// Rows from both tables are summed into the same totals, so a date present in both is
			// counted twice.
			while (inqCurrent1.next()) {
				rec = inqCurrent1.getCurrentDbRecord();
				CscCalendar csc = new CscCalendar(rec.getString("dateid"));
				setDataValue(rec,tmp_csc,i);
				i++;
				tmp_csc = csc.getYYYYMMDD();
			}
			
			i = 1;
			tmp_csc = "";
			// ========== GET DATA FROM HISTORY TABLE ===============
			if (inqHistory1 == null) {
				inqHistory1 = new InitialInquiry(getUProfile()).getDbInquiry();
				inqHistory1.setSchemaName(getUProfile().getSchemaName());
				inqHistory1.initMyTable("Ttime_history1", "", "");
				inqHistory1.setColumn("*");
			}
			inqHistory1.setFilter("employeeid='" + getString("employeeid").replace("'", "''")
					+ "' and " + "(dateid between '" + c1.getYYYYMMDD() + "' and '" + c2.getYYYYMMDD() + "')");
			
			inqHistory1.refresh();
			while (inqHistory1.next()) {
				rec = inqHistory1.getCurrentDbRecord();
				CscCalendar csc = new CscCalendar(rec.getString("dateid"));
				setDataValue(rec,tmp_csc,i);
				i++;
				tmp_csc = csc.getYYYYMMDD();
			}
			
		} catch (Exception e) {
			MyLog.error(this, e);
		}
	}
	
	/**
	 * recSave is created once; clearField stops values from the previous employee leaking into
	 * this row.
	 */
	private void saveData() {
		try {
			if (recSave == null) {
				recSave = new InitialRecord(userPro).getDbRecord("TWORKING_SUMMARY");
				recSave.setColumn("*");
			}
			
			String swipeType = getSwipeType();
			recSave.clearField();
			recSave.set("EMPLOYEEID", getString("employeeid"));
			recSave.set("COMPANYID", userPro.get("companyid"));
			recSave.set("MONTHID", Integer.parseInt(cs.getMM()));
			recSave.set("YEARID", cs.getYear());
			// Saved days include lateOver, but not absent days.
			recSave.set("WORKING_DAY", working_day+lateOver);
			recSave.set("WORKING_HOUR", working_hour.getFloat());
			recSave.set("NOTSWIPE", notSwipe);
			
			recSave.set("LATE_DAY", late_day);
			recSave.set("LATE_HOUR", late_hour.getFloat());
			
			// Swipe type "N", or a month with no worked and no missed-swipe days, saves zero
			// attendance figures; leave counts are still saved.
			if((working_day + notSwipe) > 0 && !swipeType.equals("N")) {
				// The average is total hours divided by working, absent and late-over days. The
				// decimal part is then rewritten as minutes in h.mm form.
				String result = String.valueOf((working_hour.getHour() + working_hour.getMinute() / 60.0)/(working_day+absent+lateOver));
				if(result.indexOf(".") > -1) {
					String h = result.substring(0, result.indexOf("."));
					String m = result.substring(result.indexOf(".")+1, result.length());
					if(m.length() > 2) {
						m = m.substring(0,2);
					}
					if(Double.parseDouble(m) > 0) {
						// A one-digit fraction is padded: 7.5 gives m "50", 50 × 60 / 100 = 30,
						// saved as "7.30". 8.25 gives 25 × 60 / 100 = 15, saved as "8.15". 8.05
						// gives 3, saved as "8.03".
						int mm = (int)(Double.parseDouble(m.length() == 1 ? m + "0" : m)*60)/100;
						if(mm < 10) {
							recSave.set("WORKING_AVG", h + ".0" + mm);
						} else {
							recSave.set("WORKING_AVG", h + "." + mm );
						}
					} else {
						// A zero fraction, such as 8.0, saves "8.00".
						recSave.set("WORKING_AVG", h + ".0" + m);
					}
				} else {
					recSave.set("WORKING_AVG", result);
				}
			} else {
				recSave.set("WORKING_AVG", 0.0);
				recSave.set("WORKING_DAY", 0);
				recSave.set("WORKING_HOUR", 0);
				recSave.set("NOTSWIPE", 0);
				recSave.set("LATE_DAY", 0);
				recSave.set("LATE_HOUR", 0);
			}
			
			recSave.set("LEAVE1", l1);
			recSave.set("LEAVE2", l2);
			recSave.set("LEAVE3", l3);
			recSave.set("LEAVE4", l4);
			recSave.set("LEAVE5", l5);
			recSave.set("LEAVE_OTHER", l_other);
			recSave.set("SWIPETYPE", swipeType);
			recSave.set("TIME0", getString("time0"));
			
			recSave.set("BU1", getString("bu1"));
			recSave.set("BU2", getString("bu2"));
			recSave.set("BU3", getString("bu3"));
			recSave.set("BU4", getString("bu4"));
			recSave.set("BU5", getString("bu5"));
			
			recSave.set("BRANCH", getString("branch"));
			recSave.set("EMP_GROUP", getString("EMP_GROUP"));
			recSave.set("EMP_POSITION", getString("EMP_POSITION"));
			
			recSave.set("SALATYPE", getString("SALATYPE"));
			recSave.set("WORKAREA", getString("WORKAREA"));
			recSave.set("BOSSID", getString("BOSSID"));

			recSave.save();
			
		} catch (Exception e) {
			MyLog.error(this, e);
		}
	}
	
	// Swipe type (sticktm) of the employee's time0, cached per time0 id
	private String getSwipeType() {
		// An empty result is returned when no Mtime0 row matches or the query fails; that case is
		// not cached, so the next call queries again.
		String result = "";
		try {
			if(hmTime == null) hmTime = new MyHashMap();
			if(!hmTime.containsKey(getString("time0"))) {
				
				if (inqTime == null) {
					inqTime = new InitialInquiry(getUProfile()).getDbInquiry();
					inqTime.setSchemaName(getUProfile().getSchemaName());
					inqTime.initMyTable("Mtime0", "", "");
					inqTime.setColumn("time0id, companyid, sticktm");
				}
				inqTime.setFilter("time0id='" + getString("time0").replace("'", "''") + "'");
				inqTime.refresh();
				if(inqTime.next()) {
					// The cache key is the time0id read back from the row, which the next lookup
					// compares against the employee's time0.
					hmTime.put(inqTime.getString("time0id"), inqTime.getString("sticktm"));
					return inqTime.getString("sticktm");
				}		
				
			} else {
				return hmTime.getString(getString("time0"));
			}
			
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return result;
	}
}
