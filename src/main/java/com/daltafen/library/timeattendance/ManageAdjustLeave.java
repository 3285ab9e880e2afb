/*
 * Turns an employee's leave documents into time-adjustment records for one working-shift period.
 * getAdjustLeaveData reads the leave summary rows dated inside the shift range. For each row,
 * chkLeaveTime first aligns its begin and end to the matching shift, using getActualDate and
 * getLeaveFormat. getAdjustResult then splits the row into sub-shift pieces, and those pieces are
 * applied back to the WorkingShift. Each piece gets its leave hours from getHourDAdjust, which
 * reads the Mtime1 schedule for the piece's time code. Processed document ids collect in
 * hmLeaveRecord for as long as the instance lives.
 */
package com.daltafen.library.timeattendance;

import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.CscTime;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.UProfile;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import std.library.TimeSpan;

public class ManageAdjustLeave {
	
	private UProfile upf;
	/**
	 * Keyed by the docid of each leave this instance has processed, with an empty string as the
	 * value. It is never cleared, so it grows across calls.
	 */
	private HashMap hmLeaveRecord = new HashMap();
	
	public ManageAdjustLeave(UProfile upf) {
		this.upf = upf;
	}

	public Vector getAdjustLeaveData(WorkingShift ws, DbRecord empRec, DbRecord time0) {
		return getAdjustLeaveData(ws, empRec, time0, "");   
	}
	/**
	 * The condition is appended as it stands, as an extra predicate joined with "and"; a blank
	 * condition adds nothing. The "between" range is inclusive, so leaves dated on the shift's
	 * first or last date are included.
	 */
	public Vector getAdjustLeaveData(WorkingShift ws, DbRecord empRec, DbRecord time0, String condition) {
		Vector<DbRecord> vUpdateData = new Vector<DbRecord>();
		DbInquiry inqLeave = null;
		try {
			Vector vResultAll = new Vector();
			StringBuffer filter = new StringBuffer();
			filter.append("wf_status not in ('8','9') and approve != 'W' and doctype = 'A' and employeeid = '").append(empRec.getString("employeeid"));
			filter.append("' and dateid between '").append(ws.getBeginDate().getYYYYMMDD()); 
			filter.append("' and '").append(ws.getEndDate().getYYYYMMDD()).append("'");
			if (condition.trim().length() > 0) {
				filter.append(" and ").append(condition);
			}
			inqLeave = new InitialInquiry(upf).getDbInquiry("TLEAVE_SUMMARY");
			inqLeave.setParam("rsc_skip", "true");
			inqLeave.setColumn("*");
			inqLeave.setFilter(filter.toString());
			inqLeave.setOrderBy("dateid,lv_bg_date,lv_bg_time");
			inqLeave.refresh();
			while (inqLeave.next()) {
				DbRecord leave = inqLeave.getCurrentDbRecord();
				// imported documents (docid starting with "IMP") are skipped
				if (!leave.getString("docid").startsWith("IMP")) {
					// This call must come first: chkLeaveTime rewrites the record's begin and end
					// fields in place, and getAdjustResult then reads those fields to build the
					// pieces.
					chkLeaveTime(ws, leave);
					hmLeaveRecord.put(leave.getString("docid"), "");
					Vector vResult;
					vResult = getAdjustResult(ws,time0, leave);
					// The WorkingShift is updated for each document inside the loop, before the
					// next document is read and split.
					ws.adjustDocument(vResult,upf);
					vResultAll.add(vResult);
				}
				
			}
			// The results are flattened only after the loop. An exception partway through
			// therefore returns an empty vector, even though ws was already adjusted for the
			// earlier documents.
			for (int i=0;i<vResultAll.size();i++){
				Vector vData = (Vector)vResultAll.get(i);
				for (int j=0;j<vData.size();j++){
					vUpdateData.add((DbRecord)vData.get(j));
				}
			}
		} catch (Exception e)	{
			MyLog.error(this, e);
		} finally {
			if (inqLeave != null)
				inqLeave.closeConnection();
		}
		return vUpdateData;
	}
	
	/**
	 * Edits the leave in place to fit the first shift of the day chosen by getActualDate. Nothing
	 * changes when ws lacks that day, the day has no shifts, or the format lookup returned 99. For
	 * full-day and half-day formats the record is rewritten only when both its begin and its end
	 * differ from the target bounds. For example, with a shift of 08.00–17.00 and a mid-day stop
	 * of 12.00–13.00, a first-half leave of 09.00–11.00 becomes 08.00–12.00.
	 */
	public void chkLeaveTime(WorkingShift ws, DbRecord leave) {
		int FULLDAY  =0;
		int HOUR     =1;
		int FIRSTHALF=2;
		int SECONDHALF=3;
		
		try {
			CscCalendar st = leave.getCscCalendar("lv_bg_date");
			CscCalendar en = leave.getCscCalendar("lv_en_date");
			
			st.setCSCTime(leave.getFloat("lv_bg_time"));
			en.setCSCTime(leave.getFloat("lv_en_time"));
			
			String ackey = getActualDate(ws, leave);
			if (!ws.containsKey(ackey))
				return;
			
			DayShift ds = (DayShift)ws.get(ackey);
			Iterator it_ds = ds.keySet().iterator();
			if (!it_ds.hasNext())
				return;
			Shift sh = (Shift)ds.get(it_ds.next());
			
			int format = getLeaveFormat(leave);
			if (format == FULLDAY) {
				if (!sh.get_c_dt_in().equalsDateTime(st) && !sh.get_c_dt_out().equalsDateTime(en)) {
					leave.set("lv_bg_date", sh.get_c_dt_in().getYYYYMMDD());
					leave.set("lv_en_date", sh.get_c_dt_out().getYYYYMMDD());
					
					leave.set("lv_bg_time", sh.get_c_dt_in().getCSCTime());
					leave.set("lv_en_time", sh.get_c_dt_out().getCSCTime());
				}
			} else if (format == FIRSTHALF) {
				if (!sh.get_c_dt_in().equalsDateTime(st) && !sh.getMidDayStop().bg.equalsDateTime(en)) {
					leave.set("lv_bg_date", sh.get_c_dt_in().getYYYYMMDD());
					leave.set("lv_en_date", sh.getMidDayStop().bg.getYYYYMMDD());
					
					leave.set("lv_bg_time", sh.get_c_dt_in().getCSCTime());
					leave.set("lv_en_time", sh.getMidDayStop().bg.getCSCTime());
				}
			} else if (format == SECONDHALF) {
				if (!sh.getMidDayStop().en.equalsDateTime(st) && !sh.get_c_dt_out().equalsDateTime(en)) {
					leave.set("lv_bg_date", sh.getMidDayStop().en.getYYYYMMDD());
					leave.set("lv_en_date", sh.get_c_dt_out().getYYYYMMDD());
					
					leave.set("lv_bg_time", sh.getMidDayStop().en.getCSCTime());
					leave.set("lv_en_time", sh.get_c_dt_out().getCSCTime());
				}
			} else if (format == HOUR) {
				// The hour format applies only to docids starting with IM. The leave is moved to
				// start at shift-in and to end m_lv hours later; a shift-in of 08.00 with m_lv 2
				// gives 08.00–10.00.
				if (leave.getString("DOCID").startsWith("IM")) {
					CscCalendar lst = new CscCalendar(leave.getString("LV_BG_DATE"));
					lst.setCSCTime(leave.getFloat("LV_BG_TIME"));
					
					CscCalendar est = new CscCalendar(leave.getString("LV_EN_DATE"));
					est.setCSCTime(leave.getFloat("LV_EN_TIME"));
					
					leave.set("lv_bg_date", sh.get_c_dt_in().getYYYYMMDD());
					leave.set("lv_bg_time", sh.get_c_dt_in().getCSCTime());
					
					CscCalendar een = new CscCalendar(sh.get_c_dt_in().getTime());
					een.incTime(leave.getFloat("m_lv"));
					
					leave.set("lv_en_date", een.getYYYYMMDD());
					leave.set("lv_en_time", een.getCSCTime());
				}
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}

	}

	private String getActualDate(WorkingShift ws, DbRecord rec) {
		CscCalendar stw = null, enw = null, acDate = null;
		
		try {
			acDate = rec.getCscCalendar("dateid");
			
			stw = rec.getCscCalendar("lv_bg_date");
			stw.setCSCTime(rec.getFloat("lv_bg_time"));
			
			enw = rec.getCscCalendar("lv_en_date");
			enw.setCSCTime(rec.getFloat("lv_en_time"));
			
			if (enw.afterDate(stw))
				return stw.getYYYYMMDD();

			Iterator it = ws.keySet().iterator();
			String rtn = "";
			
			while (it.hasNext()) {
				DayShift ds = (DayShift)ws.get((String)it.next());
				Iterator it1 = ds.keySet().iterator();
				while (it1.hasNext()) {
					Shift sh = (Shift)ds.get((String)it1.next());
					if (!(sh.getEventGroup().equals("H") || sh.getEventGroup().equals("I"))) {
						if (stw.afterEqualsDateTime(sh.get_c_dt_in()) && enw.beforeEqualsDateTime(sh.get_c_dt_out())) {
							rtn = !sh.getActualDate().equals("") ? sh.getActualDate() : sh.get_c_dt_in().getYYYYMMDD();
						} else if (sh.get_c_dt_in().afterEqualsDateTime(stw) && sh.get_c_dt_out().beforeEqualsDateTime(enw)) {
							rtn = sh.get_c_dt_in().getYYYYMMDD();
						} else if (stw.beforeDateTime(sh.get_c_dt_in()) && enw.afterEqualsDateTime(sh.get_c_dt_in()) && enw.beforeEqualsDateTime(sh.get_c_dt_out())) {
							rtn = sh.get_c_dt_in().getYYYYMMDD();
						} else if (stw.afterEqualsDateTime(sh.get_c_dt_in()) && stw.beforeDateTime(sh.get_c_dt_out()) && enw.afterDateTime(sh.get_c_dt_out())) {
							rtn = sh.get_c_dt_in().getYYYYMMDD();
						}
						if (sh.overLapTimeOut && sh.getNextShift().get_c_dt_in().equalsDateTime(stw)){
							MyLog.debug("!! next shift is more suitable for this leave !!");
						}
						else if (!rtn.equals("")) {
							return rtn;
						}
					}
				}
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		
		return stw.getYYYYMMDD();
	}

	/**
	 * Looks up the absence row whose absentid equals the leave's docid within its company. Only
	 * exactly one match yields leave_format. Otherwise the result is 99, which matches none of the
	 * formats in chkLeaveTime, so the leave is left unchanged.
	 */
	private int getLeaveFormat(DbRecord leave) {
		int result = 99;
		
		try {
			DbRecord absent = new InitialRecord(upf).getDbRecord("TABSENT_NSTDA");
			absent.setColumn("absentid,companyid,leave_format");
			absent.set("absentid", leave.getString("docid"));
			absent.set("companyid", leave.getString("companyid"));
			
			if (absent.search() == 1) {
				result = absent.getInt("leave_format");
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		
		return result;
	}
	
	/**
	 * Builds one TadjTime0 record for each AdjustResult from ws.genSubShiftTrans. A record is
	 * dropped when it starts before an earlier record of the same UPDTYPE has ended.
	 */
	public Vector getAdjustResult(WorkingShift ws, DbRecord time0, DbRecord leaveProp) {
		AdjustResult result = null;
		Vector vAdjust = new Vector();
		Vector vResult = new Vector();
		try {
			CscCalendar c = new CscCalendar(leaveProp.getString("lv_bg_date"));
		
			// A leave whose hours equal its standard hours and that starts and ends on the same
			// date uses the whole first shift of lv_bg_date as its zone. If ws lacks that date,
			// the zone stays a new TimeZone. Any other leave uses its own begin-to-end span.
			if (leaveProp.getString("m_lv").equals(leaveProp.getString("hour_s")) && leaveProp.getString("start_date").equals(leaveProp.getString("end_date"))) {
				TimeZone tz = new TimeZone();
				Iterator it = null;
				it = ws.keySet().iterator();
				if (it.hasNext() && ws.containsKey(c.getYYYYMMDD())) {
				
					DayShift ds=(DayShift)ws.get(c.getYYYYMMDD());
					Iterator it_ds = ds.keySet().iterator();
					if (it_ds.hasNext()){
						Shift sh = (Shift)ds.get(it_ds.next());
						tz.setTimeZone(sh.get_c_dt_in(),sh.get_c_dt_out());
					}
					
				}
				vAdjust = ws.genSubShiftTrans(tz);
			} else {

				vAdjust = ws.genSubShiftTrans(getDocTimeZoneTleave(leaveProp));
			}
			
			// An empty split is only logged; the loop below then adds nothing, so an empty vector
			// is returned.
			if (vAdjust.size() == 0) {
				MyLog.error("!!! Process AdjustTime terminated here coz no data " +
						"in vAdjust from genSubShiftTrans["+getDocTimeZoneTleave(leaveProp) + "]");
			}
			
			Iterator it = vAdjust.iterator();
			while (it.hasNext()) {
				result = (AdjustResult)it.next();
				DbRecord recADJ = new InitialRecord(upf).getDbRecord("TadjTime0");
				recADJ.set("COMPANYID", leaveProp.getString("companyid"));
				recADJ.set("DOCID", leaveProp.getString("docid"));
				recADJ.set("DOCTYPE", "A");
				recADJ.set("APPROVE", leaveProp.getString("approve"));
				
				recADJ.set("DT_BG", result.get_DT_BG().getYYYYMMDD());
				recADJ.set("TM_BG", result.get_DT_BG().getCSCTime());
				recADJ.set("DT_EN", result.get_DT_EN().getYYYYMMDD());
				recADJ.set("TM_EN", result.get_DT_EN().getCSCTime());
				recADJ.set("UPDTYPE", result.getType());
				recADJ.set("DOCDATE", result.getAdjDate().getYYYYMMDD());
				recADJ.set("EMPLOYEEID", leaveProp.getString("employeeid"));
				recADJ.set("TIME0ID", result.getTimeCode());
				recADJ.set("OLDTIME0ID", "");
				recADJ.set("OLDEVENTGRP", "");
				// Pieces of type T carry T as both leave type and event group; all other pieces
				// take the leave's lv_type.
				if (result.getType().equals("T")){
					recADJ.set("LV_TY", "T");
					recADJ.set("EVENTGRP", "T");
				}else{
					recADJ.set("LV_TY", leaveProp.getString("lv_type"));
					recADJ.set("EVENTGRP", leaveProp.getString("lv_type"));
				}
				recADJ.set("TR_TYPE", result.getEventGroup());
				recADJ.set("STATUS", leaveProp.getString("status"));
				recADJ.set("PRIORITY", "1");
				// HOUR_S comes from the time0 record's hour_d, not from the leave.
				recADJ.set("HOUR_S", time0.getString("hour_d"));
				recADJ.set("WF_STATUS", leaveProp.getString("wf_status"));
				recADJ.set("LV", getHourDAdjust(result.getTimeCode(),
		                      result.get_DT_BG().getYYYYMMDD(),
		                      result.get_DT_EN().getYYYYMMDD(),
			                  result.get_DT_BG().getCSCTime(),
			                  result.get_DT_EN().getCSCTime()));
				recADJ.set("actual_date", result.getActualDate());
				
				if (notOverLapPreviousShift(vResult, recADJ))
					vResult.add(recADJ);
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return vResult;
	}
	
	/**
	 * Returns false when any earlier record with the same UPDTYPE ends strictly after this one
	 * begins. An earlier end at 12.00 rejects a start at 11.00 but accepts a start at 12.00.
	 * Records of other types never block.
	 */
	private boolean notOverLapPreviousShift(Vector vResult, DbRecord tadj) {
		try {
			for (int i=0; i<vResult.size(); i++) {
				DbRecord tmp = (DbRecord)vResult.get(i);
				if (tmp.getString("UPDTYPE").equals(tadj.getString("UPDTYPE"))) {
					CscCalendar ensh = tmp.getCscCalendar("dt_en");
					ensh.setCSCTime(tmp.getFloat("tm_en"));
					
					CscCalendar cur = tadj.getCscCalendar("dt_bg");
					cur.setCSCTime(tadj.getFloat("tm_bg"));
					
					if (ensh.afterDateTime(cur)) {
						return false;
					}
				}
			}
		} catch (Exception e) {
			MyLog.error(this, upf, e);
		}
		return true;
	}

	/**
	 * Builds a zone from start_date/start_time to end_date/end_time. An end time of 0 on the start
	 * date is read as the midnight that closes that day, so the end moves to the next date; 22.00
	 * to 0 then spans midnight. If setting the times fails, the error is logged and the zone is
	 * still built.
	 */
	private TimeZone getDocTimeZone(DbRecord absent) {
		TimeZone tz = new TimeZone();
		
		try {
			CscCalendar cs1 = new CscCalendar(absent.getString("start_date"));
			CscCalendar cs2 = new CscCalendar(absent.getString("end_date"));
			try{	
				cs1.setCSCTime(absent.getFloat("start_time"));
				cs2.setCSCTime(absent.getFloat("end_time"));
				if (cs2.getDDMMYYYY().equals(cs1.getDDMMYYYY()) && absent.getFloat("end_time") == 0)
					cs2.incDate();
			} catch (Exception e) {
				MyLog.error(this, e);
			}
			tz.setBeginZone(new CscCalendar(cs1.getTimestamp()));
			tz.setEndZone(new CscCalendar(cs2.getTimestamp()));
			MyLog.debug(this, ">>> RESULT TIMEZONE=" + tz);
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return tz;
	}

	/**
	 * Applies the same rule as getDocTimeZone, but reads the lv_bg_* and lv_en_* fields of a leave
	 * summary row.
	 */
	private TimeZone getDocTimeZoneTleave(DbRecord tleave) {
		TimeZone tz = new TimeZone();
		
		try {
			CscCalendar cs1 = new CscCalendar(tleave.getString("lv_bg_date"));
			CscCalendar cs2 = new CscCalendar(tleave.getString("lv_en_date"));
			try{	
				cs1.setCSCTime(tleave.getFloat("lv_bg_time"));
				cs2.setCSCTime(tleave.getFloat("lv_en_time"));
				if (cs2.getDDMMYYYY().equals(cs1.getDDMMYYYY()) && tleave.getFloat("lv_en_time") == 0)
					cs2.incDate();
			} catch (Exception e) {
				MyLog.error(this, e);
			}
			tz.setBeginZone(new CscCalendar(cs1.getTimestamp()));
			tz.setEndZone(new CscCalendar(cs2.getTimestamp()));
			MyLog.debug(this, ">>> RESULT TIMEZONE=" + tz);
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return tz;
	}
	
	/**
	 * Returns the smaller of two values: the scheduled hours for the time code on date1's weekday,
	 * and the length of the piece itself. In the Mtime1 row, the break runs from timeout1 to
	 * timein2 and the working day from timein1 to timeout2.
	 */
	private float getHourDAdjust (String timeCode, String date1, String date2, float time1, float time2){
		float hour = 0;
		float hourCom = 0;
		DbInquiry inqTime1 = null;
		try{
			float break_hour = 0;
			float hour_s = 0.f;
			CscCalendar cs1 = null;
			CscCalendar cs2 = null;
			CscCalendar cs = new CscCalendar(date1);
			String filter = "time0id='"+timeCode+"' and dayweekid='"+cs.getCSCDOW()+"'" ;
			inqTime1 = new InitialInquiry(upf).getDbInquiry();
			inqTime1.initMyTable("Mtime1",filter,"");
			inqTime1.setColumn("time0id, dayweekid, hour_d, companyid, timein1, timein2, timeout1, timeout2");
			inqTime1.refresh();
			
			if (inqTime1.next()){
				DbRecord rec = inqTime1.getCurrentDbRecord();
				hour_s = rec.getFloat("hour_d");
				
				//break_hour
				cs1 = new CscCalendar(date1);
				cs1.setCSCTime(rec.getFloat("timeout1"));
				// A timeout1 of 0 means midnight, so the break start moves to the next day.
				if (rec.getFloat("timeout1") == 0)
					cs1.incDate();
				
				cs2 = new CscCalendar(date2);
				cs2.setCSCTime(rec.getFloat("timein2"));
				
				// A second-half start earlier than the first-half end crosses midnight. In the
				// opposite case, cs2 is pulled back to cs1's date whenever date2 is later.
				if (rec.getFloat("timein2") < rec.getFloat("timeout1") && date1.equals(date2))
					cs2.incDate();
				
				if (rec.getFloat("timein2") > rec.getFloat("timeout1") && cs1.beforeDate(cs2))
				{
					cs2 = new CscCalendar(cs1.getYYYYMMDD());
					cs2.setCSCTime(rec.getFloat("timein2"));
				}
				
				// For example, a timeout1 of 12.00 and a timein2 of 13.00 give a 1-hour break. A
				// result over 24 is brought back by one day.
				break_hour = cs2.subForHour(cs1);
				if (break_hour > 24)
					break_hour -= 24;				
				
				CscCalendar cs3 = new CscCalendar(date1);
				cs3.setCSCTime(rec.getFloat("timein1"));
				
				CscCalendar cs4 = new CscCalendar(date2);
				cs4.setCSCTime(rec.getFloat("timeout2"));
				
				if (rec.getFloat("timeout2") < rec.getFloat("timein1") && date1.equals(date2))
					cs4.incDate();
				
				TimeSpan ts = new TimeSpan();
				
				TimeSpan tsStDate = new TimeSpan();
				tsStDate.setSignSeperateOfDate("-");
				tsStDate.setSignSeperateOfTime(":");
				tsStDate.cnvrtToTimeSpan(cs3.getYYYYMMDD(),cs3.getHHMM());
				TimeSpan tsEndDate = new TimeSpan();
				tsEndDate.setSignSeperateOfDate("-");
				tsEndDate.setSignSeperateOfTime(":");
				tsEndDate.cnvrtToTimeSpan(cs4.getYYYYMMDD(),cs4.getHHMM());
				double  hourLeave = ts.timeDiff(tsStDate, tsEndDate); 
				
				// A schedule that crosses dates uses the raw TimeSpan difference and deducts no
				// break. A same-date schedule deducts the break, so 08.00–17.00 with a 1-hour
				// break gives 8.
				if (!cs3.equalsDate(cs4)) {
					hour =  (float) hourLeave;
				}else {
					CscTime c = new CscTime(cs4.subForHour(cs3));
					c.sub(break_hour);
					hour = c.getFloat();
				}
				
			}
	
			CscCalendar c_dt_in = new CscCalendar(date1);
			c_dt_in.setCSCTime(time1);
			
			CscCalendar c_dt_out = new CscCalendar(date2);
			c_dt_out.setCSCTime(time2);
			
			hourCom = c_dt_out.subForHour(c_dt_in);
			
			// The break is deducted from the piece only when the whole break lies inside it:
			// 08.00–17.00 gives 8, while 08.00–12.00 stays at 4. Without a schedule row, cs1 stays
			// null and hour stays 0, so the result is 0 for any non-negative piece.
			if (cs1!= null && cs2 != null){
				if (cs1.afterEquals(c_dt_in) && cs2.beforeEquals(c_dt_out)){
					CscTime c = new CscTime(hourCom);
					if (break_hour>0)
						c.sub(break_hour);
					hourCom = c.getFloat();
				}
			}
			
			if (hourCom<hour)
				hour = hourCom;
		}catch(Exception e){
			MyLog.error(this, e);
		}finally{
			inqTime1.closeConnection();
		}
		return hour;
	}
	/**
	 * Returns the live map built by getAdjustLeaveData, not a copy.
	 */
	public HashMap<String, DbRecord> getLeaveRecord() {
		return hmLeaveRecord;
	}
}
