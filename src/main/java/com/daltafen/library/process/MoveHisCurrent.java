/*
 * Copies approved OT and absence documents into the Ttime_current history, writing one header per
 * shift day with one Ttime_current1 line per generated result. getProcessList selects employee ids
 * through the filterProcess parameter. process widens the startDate–endDate range, loads each
 * employee, and dispatches on cmdValue to the OT, absence-line or whole-day absence handler. Each
 * handler queries documents with wf_status 9 in that range and builds a WorkingShift from the
 * employee's time0 setup for the document's dates. It passes non-empty shifts to its saveHistory
 * method, and failures are logged per employee batch or per day instead of stopping the run.
 */
package com.daltafen.library.process;

import com.daltafen.library.databean.Mtime0;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.DbTable;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.session.InitialTable;
import com.daltafen.library.timeattendance.DayShift;
import com.daltafen.library.timeattendance.WorkingShift;
import com.daltafen.library.timeinterface.TimeResult;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;

import java.util.Iterator;
import java.util.Vector;

public class MoveHisCurrent extends ProcessTimeBase {

	
	/**
	 * Returns the employee ids matched by the filterProcess parameter. An empty filter runs no
	 * query and yields an empty list, so nothing is processed.
	 */
	public Vector getProcessList(){
		Vector v = new Vector();
		try{
			setParamData();
			if(!getParamValue("filterProcess").equals("")){
				DbInquiry inq = new InitialInquiry(upf).getDbInquiry();  
				inq.setParam(data);
				inq.setSchemaName(upf.getSchemaName());
				inq.initMyTable("Memployee", getParamValue("filterProcess"), "employeeid");
				inq.setColumn("employeeid, time0, runno, bossid, bu1, bu2, bu3, bu4, bu5, companyid, startdate, resigndate, status");
				inq.setFatchAll(true);
				inq.refresh();
				while(inq.next()){
					v.addElement(inq.getCurrentDbRecord().getString("employeeid"));
				}
			}
		} catch (Exception e){
			MyLog.error(this, e);
		}
		return v;
	}
	
	public void process() throws Exception {
		
		setParamData();
	
		CscCalendar cs1 = new CscCalendar(getParamValue("startDate"));
		// cs1 is moved earlier and cs2 later before they bound the document queries in the chk
		// methods. Documents dated just outside the requested dates can therefore be included.
		cs1.decDate();
		CscCalendar cs2 = new CscCalendar(getParamValue("endDate"));
		cs2.incDate();
		
		// Each entry is cast to String and used as an employee id.
		Vector vt = processList;
		for(int i=0;i<vt.size();i++){
			
			// The employee is looked up by id together with the session companyid. The search
			// result is not checked, so the record is passed on as it stands.
			DbRecord empRec = new InitialRecord(upf).getDbRecord("MEMPLOYEE");
			empRec.set("employeeid", (String)vt.elementAt(i));
			empRec.set("companyid", upf.get("companyid"));
			empRec.search();
			
			// cmdValue is matched case-insensitively. Any value other than the three shown leaves
			// the employee untouched.
			if(getParamValue("cmdValue").equalsIgnoreCase("tot")){
				chkTot(empRec,cs1,cs2);
			} else if(getParamValue("cmdValue").equalsIgnoreCase("tabsentdate")){
				chkTabsent(empRec,cs1,cs2);
			} else if(getParamValue("cmdValue").equalsIgnoreCase("tabsent_m_date")){
				chkTabsent_m_date(empRec,cs1,cs2);
			}
		}
	}
	
	private String quoteText(String value){
		return String.valueOf(value).replace("'", "''");
	}
	
	private void chkTot(DbRecord empRec,CscCalendar cs1, CscCalendar cs2){
		
		try{
			// Only approved OT documents, marked by wf_status 9, whose ot_date falls in the
			// widened range are taken.
			String filter = "employeeid='"+quoteText(empRec.getString("employeeid"))+"' and wf_status='9' " +
							"and (ot_date between '"+cs1.getYYYYMMDD()+"' and '"+cs2.getYYYYMMDD()+"') ";
			DbInquiry inq = new InitialInquiry(upf).getDbInquiry();
			inq.setParam(data);
			inq.setSchemaName(upf.getSchemaName());
			inq.initMyTable("TOT", filter, "employeeid");
			inq.setColumn("*");
			inq.setFatchAll(true);
			inq.refresh();
			while(inq.next()){
				
				DbRecord docRec = inq.getCurrentDbRecord();
				// The time setup comes from the employee's time0 code for each document. A null
				// result skips that document without any output.
				Mtime0 timeRec = getTimeRecord(empRec.getString("time0"));
				if(timeRec != null){
					timeRec.setEmpRec(empRec);
					// Start and end are both the ot_date, so the generated shift covers that
					// single day.
					WorkingShift ws = timeRec.genWorkingShift(new CscCalendar(docRec.getString("ot_date"))
																,new CscCalendar(docRec.getString("ot_date")));
					upf.set("empRecord", empRec.getString("employeeid"));
					if(!ws.isEmpty()){
						saveHistory_Tot(ws,empRec,docRec);
					}
				}
			}				
			
		} catch (Exception e){
			MyLog.error(this, e);
		}
	}

	private void chkTabsent_m_date(DbRecord empRec,CscCalendar cs1, CscCalendar cs2){
		
		try{
			// Both start_date and end_date must lie in the range. A document that runs past either
			// end is not picked up, even if part of it overlaps.
			String filter = "employeeid='"+quoteText(empRec.getString("employeeid"))+"' and wf_status='9' " +
							"and (start_date between '"+cs1.getYYYYMMDD()+"' and '"+cs2.getYYYYMMDD()+"') " +
							"and (end_date between '"+cs1.getYYYYMMDD()+"' and '"+cs2.getYYYYMMDD()+"') ";
			DbInquiry inq = new InitialInquiry(upf).getDbInquiry();
			inq.setParam(data);
			inq.setSchemaName(upf.getSchemaName());
			inq.initMyTable("TABSENT_M_DATE", filter, "employeeid");
			inq.setColumn("*");
			inq.setFatchAll(true);
			inq.refresh();
			while(inq.next()){
				
				DbRecord docRec = inq.getCurrentDbRecord();
				Mtime0 timeRec = getTimeRecord(empRec.getString("time0"));
				if(timeRec != null){
					timeRec.setEmpRec(empRec);
					WorkingShift ws = timeRec.genWorkingShift(new CscCalendar(docRec.getString("start_date"))
																,new CscCalendar(docRec.getString("end_date")));
					upf.set("empRecord", empRec.getString("employeeid"));
					if(!ws.isEmpty()){
						// A copy from cloneRecord(false) is passed instead of the inquiry's
						// current record.
						saveHistory_Tabsent_m_date(ws,empRec,docRec.cloneRecord(false));
					}
				}
			}				
			
		} catch (Exception e){
			MyLog.error(this, e);
		}
	}
	
	private void chkTabsent(DbRecord empRec,CscCalendar cs1, CscCalendar cs2){
		
		try{
			// The TABSENTDATE1 inquiry is attached with putChild before refresh. Each TABSENTDATE0
			// row can then return its absence lines through getChild("TABSENTDATE1") further down.
			DbInquiry inqChild = new InitialInquiry(upf).getDbInquiry();
			inqChild.setParam(data);
			inqChild.setSchemaName(upf.getSchemaName());
			inqChild.initMyTable("TABSENTDATE1","","");
			inqChild.setColumn("*");
			
			String filter = "employeeid='"+quoteText(empRec.getString("employeeid"))+"' and wf_status='9' " +
							"and (absent_date between '"+cs1.getYYYYMMDD()+"' and '"+cs2.getYYYYMMDD()+"') ";
			DbInquiry inq = new InitialInquiry(upf).getDbInquiry();
			inq.setParam(data);
			inq.setSchemaName(upf.getSchemaName());
			inq.initMyTable("TABSENTDATE0", filter, "employeeid");
			inq.setColumn("*");
			inq.setFatchAll(true);
			inq.putChild(inqChild);
			inq.refresh();
			while(inq.next()){
				
				DbRecord docRec = inq.getCurrentDbRecord();
				Mtime0 timeRec = getTimeRecord(empRec.getString("time0"));
				if(timeRec != null){
					timeRec.setEmpRec(empRec);
					WorkingShift ws = timeRec.genWorkingShift(new CscCalendar(docRec.getString("absent_date"))
																,new CscCalendar(docRec.getString("absent_date")));
					upf.set("empRecord", empRec.getString("employeeid"));
					if(!ws.isEmpty()){
						
						DbInquiry inqAbsent = (DbInquiry)docRec.getChild("TABSENTDATE1");
						saveHistory_Tabsent(ws,empRec,docRec,inqAbsent);
					}
				}
			}
		} catch (Exception e){
			MyLog.error(this, e);
		}
	}
	
	/**
	 * Writes doctype A lines. For each shift day it writes one line per pair of time result and
	 * absence line, so two results and three absence lines give six lines numbered 1 to 6.
	 */
	private void saveHistory_Tabsent(WorkingShift ws,DbRecord empRec,DbRecord docRec,DbInquiry inqAbsent){
		
		Iterator IT = ws.keySet().iterator();
		while(IT.hasNext()){
			
			String key = (String)IT.next();
			DayShift dShift = (DayShift)ws.get(key);
			try{
				String date = "";
				int i=1;
				int recCount = 0;
				// A fresh child table is built for each day, so each header carries only that
				// day's lines.
				DbTable db = new InitialTable(upf).getDbTable("Ttime_current1");				
				Iterator IT1 = dShift.keySet().iterator();
				while(IT1.hasNext()){
				
					String key1 = (String)IT1.next();
					TimeResult tr = (TimeResult)dShift.get(key1);
					date = tr.getResultShiftCalendar().getYYYYMMDD();
					
					// first is called for every time result so that the absence lines are walked
					// again each time, not only for the first result.
					inqAbsent.first();								
					while(inqAbsent.next()){
						
						DbRecord absentRec = inqAbsent.getCurrentDbRecord();
						DbRecord rec1 = db.getNewRecord();
						rec1.set("employeeid", empRec.getString("employeeid"));
						rec1.set("companyid", empRec.getString("companyid"));
						rec1.set("dateid", tr.getResultShiftCalendar().getYYYYMMDD());
						rec1.set("doctype", "A");						//A = Absent
						rec1.set("docno", docRec.getString("absentid"));	//docRecord absentid
						rec1.set("time0id", tr.getResultTimeCode());
						rec1.set("old_time0", tr.getResultOldTimeCode());
						// i counts lines within the current day across all its time results,
						// starting at 1.
						rec1.set("sequence", getStringID(i,2));
						// Dates and clock times sit in separate try blocks. If one of them fails,
						// it is logged and the line is still added without those fields.
						try{
							rec1.set("c_dt_bg", tr.getResult_c_dt_in().getYYYYMMDD());
							rec1.set("c_dt_en", tr.getResult_c_dt_out().getYYYYMMDD());
						} catch (Exception e){
							MyLog.error(this, e);
						}
						try{
							rec1.set("c_tm_bg", tr.getResult_c_dt_in().getCSCTime());
							rec1.set("c_tm_en", tr.getResult_c_dt_out().getCSCTime());
						} catch (Exception e){
							MyLog.error(this, e);
						}
						
						//Absent hours, capped at 8
						CscCalendar csc1 = new CscCalendar(docRec.getString("absent_date"));
						csc1.setCSCTime(absentRec.getFloat("start_time"));
						CscCalendar csc2 = new CscCalendar(docRec.getString("absent_date"));
						csc2.setCSCTime(absentRec.getFloat("end_time"));
						// If subForHour returns 9.5, 8 is stored; if it returns 4, 4 is stored.
						if(csc2.subForHour(csc1) > 8){
							rec1.set("m_lv", 8);
						} else {
							rec1.set("m_lv", csc2.subForHour(csc1));
						}
						rec1.set("c_lv", tr.getResultC_LV());
						rec1.set("ap_ot", tr.getResultAp_ot());
						rec1.set("lv_ty", absentRec.getString("type_absent"));	//Type Absent
						rec1.set("tr_type", "A"); 	//Absent
						rec1.set("eventgrp", absentRec.getString("type_absent")); //Type Absent
						rec1.set("ac_ot", tr.getResultAc_ot());
						rec1.set("iswork", tr.getResultIsWork());
						rec1.set("oldeventgrp", tr.getResultOldEventGroup());
						db.putNewRecord(rec1);
						recCount++;
						i++;
					}
				}
				// The header is saved only when the day produced lines, and the lines go in as its
				// child table. Its dateid is the date of the last time result read for that day.
				if(recCount>0){
					DbRecord rec2 = new InitialRecord(upf).getDbRecord("Ttime_current");
					rec2.set("employeeid", empRec.getString("employeeid"));
					rec2.set("companyid", empRec.getString("companyid"));
					rec2.set("time0id", empRec.getString("time0"));
					rec2.set("dateid", date);
					rec2.putChild(db);
					rec2.save();
				}
			} catch (Exception e){
				// A failure on one day is logged, and the loop moves on to the next day. Days
				// already saved stay saved.
				MyLog.error(this, e);
			}
		}
	}
	
	/**
	 * Writes doctype B lines, one per time result of each shift day, and copies the requested OT
	 * window from the document into the m_ fields.
	 */
	private void saveHistory_Tot(WorkingShift ws,DbRecord empRec,DbRecord docRec){
		
		Iterator IT = ws.keySet().iterator();
		while(IT.hasNext()){
			
			String key = (String)IT.next();
			DayShift dShift = (DayShift)ws.get(key);
			try{
				String date = "";
				int i=1;
				int recCount = 0;
				DbTable db = new InitialTable(upf).getDbTable("Ttime_current1");				
				Iterator IT1 = dShift.keySet().iterator();
				while(IT1.hasNext()){
				
					String key1 = (String)IT1.next();
					TimeResult tr = (TimeResult)dShift.get(key1);
					date = tr.getResultShiftCalendar().getYYYYMMDD();
					
						DbRecord rec1 = db.getNewRecord();
						rec1.set("employeeid", empRec.getString("employeeid"));
						rec1.set("companyid", empRec.getString("companyid"));
						rec1.set("dateid", tr.getResultShiftCalendar().getYYYYMMDD());
						rec1.set("doctype", "B");						//A = Absent,B = OT
						rec1.set("docno", docRec.getString("otid"));	//docRecord absentid , otid
						rec1.set("time0id", tr.getResultTimeCode());
						rec1.set("old_time0", tr.getResultOldTimeCode());
						rec1.set("sequence", getStringID(i,2));
						try{
							rec1.set("c_dt_bg", tr.getResult_c_dt_in().getYYYYMMDD());
							rec1.set("c_dt_en", tr.getResult_c_dt_out().getYYYYMMDD());
						} catch (Exception e){
							MyLog.error(this, e);
						}
						try{
							rec1.set("c_tm_bg", tr.getResult_c_dt_in().getCSCTime());
							rec1.set("c_tm_en", tr.getResult_c_dt_out().getCSCTime());
						} catch (Exception e){
							MyLog.error(this, e);
						}
						
						//Requested OT time
						CscCalendar ot1 = new CscCalendar(docRec.getString("ot_date"));
						// Both ends of the requested window are built from the document's ot_date,
						// with start_time and end_time applied as CSC times.
						ot1.setCSCTime(docRec.getFloat("start_time"));
						CscCalendar ot2 = new CscCalendar(docRec.getString("ot_date"));
						ot2.setCSCTime(docRec.getFloat("end_time"));
						
						rec1.set("m_dt_bg", ot1.getYYYYMMDD());
						rec1.set("m_tm_bg", ot1.getCSCTime());
						rec1.set("m_dt_en", ot2.getYYYYMMDD());
						rec1.set("m_tm_en", ot2.getCSCTime());
						
						rec1.set("c_lv", tr.getResultC_LV());
						rec1.set("ap_ot", tr.getResultAp_ot());
						// Unlike the absence handlers, which take the type from the document, this
						// handler takes the leave type from the time result.
						rec1.set("lv_ty", tr.getResultLV_Type());	//Type LV
						rec1.set("tr_type", "O"); 	//O = OT,A = Absent
						rec1.set("eventgrp", "O"); //O = OT
						rec1.set("ac_ot", tr.getResultAc_ot());
						rec1.set("iswork", tr.getResultIsWork());
						rec1.set("oldeventgrp", tr.getResultOldEventGroup());
						db.putNewRecord(rec1);
						recCount++;
						i++;
				}
				if(recCount>0){
					DbRecord rec2 = new InitialRecord(upf).getDbRecord("Ttime_current");
					rec2.set("employeeid", empRec.getString("employeeid"));
					rec2.set("companyid", empRec.getString("companyid"));
					rec2.set("time0id", empRec.getString("time0"));
					rec2.set("dateid", date);
					rec2.putChild(db);
					rec2.save();
				}
			} catch (Exception e){
				MyLog.error(this, e);
			}
		}
	}
	
	/**
	 * Writes doctype S lines for whole-day absences, one per time result. lv_ty and eventgrp come
	 * from the document's type_absent.
	 */
	private void saveHistory_Tabsent_m_date(WorkingShift ws,DbRecord empRec,DbRecord docRec){		
		Iterator IT = ws.keySet().iterator();
		while(IT.hasNext()){
			
			String key = (String)IT.next();
			DayShift dShift = (DayShift)ws.get(key);
			try{
				String date = "";
				int i=1;
				int recCount = 0;
				DbTable db = new InitialTable(upf).getDbTable("Ttime_current1");				
				Iterator IT1 = dShift.keySet().iterator();
				while(IT1.hasNext()){
				
					String key1 = (String)IT1.next();
					TimeResult tr = (TimeResult)dShift.get(key1);
					date = tr.getResultShiftCalendar().getYYYYMMDD();
					
						DbRecord rec1 = db.getNewRecord();
						rec1.set("employeeid", empRec.getString("employeeid"));
						rec1.set("companyid", empRec.getString("companyid"));
						rec1.set("dateid", tr.getResultShiftCalendar().getYYYYMMDD());
						rec1.set("doctype", "S");						//S = Absent All Day
						rec1.set("docno", docRec.getString("absentid"));	//docRecord absentid
						rec1.set("time0id", tr.getResultTimeCode());
						rec1.set("old_time0", tr.getResultOldTimeCode());
						rec1.set("sequence", getStringID(i,2));
						try{
							rec1.set("c_dt_bg", tr.getResult_c_dt_in().getYYYYMMDD());
							rec1.set("c_dt_en", tr.getResult_c_dt_out().getYYYYMMDD());
						} catch (Exception e){
							MyLog.error(this, e);
						}
						try{
							rec1.set("c_tm_bg", tr.getResult_c_dt_in().getCSCTime());
							rec1.set("c_tm_en", tr.getResult_c_dt_out().getCSCTime());
						} catch (Exception e){
							MyLog.error(this, e);
						}
						
						// The m_ date and time fields are set only when the time result provides
						// them; otherwise they stay unset on the line.
						try{
							if(tr.getResult_m_dt_in() != null){
								rec1.set("m_dt_bg", tr.getResult_m_dt_in().getYYYYMMDD());
								rec1.set("m_tm_bg", tr.getResult_m_dt_in().getCSCTime());
							}
						} catch (Exception e){
							MyLog.error(this, e);
						}
						try{
							if(tr.getResult_m_dt_out() != null){
								rec1.set("m_dt_en", tr.getResult_m_dt_out().getYYYYMMDD());
								rec1.set("m_tm_en", tr.getResult_m_dt_out().getCSCTime());
							}
						} catch (Exception e){
							MyLog.error(this, e);
						}
					
						
						//Modify the absent time
						rec1.set("c_lv", tr.getResultC_LV());
						rec1.set("ap_ot", tr.getResultAp_ot());
						rec1.set("lv_ty", docRec.getString("type_absent"));	//Type Absent
						rec1.set("tr_type", "A"); 	//Absent
						rec1.set("eventgrp", docRec.getString("type_absent")); //Type Absent
						// m_lv is the hours between the computed clock-in and clock-out. This call
						// has no try block of its own, so a failure here drops the whole day
						// through the outer catch.
						rec1.set("m_lv",tr.getResult_c_dt_out().subForHour(tr.getResult_c_dt_in()));
						rec1.set("ac_ot", tr.getResultAc_ot());
						rec1.set("iswork", tr.getResultIsWork());
						rec1.set("oldeventgrp", tr.getResultOldEventGroup());
						db.putNewRecord(rec1);
						recCount++;
						i++;
				}
				// As in the other handlers, a header is saved per day only when at least one line
				// was added.
				if(recCount>0){
					DbRecord rec2 = new InitialRecord(upf).getDbRecord("Ttime_current");
					rec2.set("employeeid", empRec.getString("employeeid"));
					rec2.set("companyid", empRec.getString("companyid"));
					rec2.set("time0id", empRec.getString("time0"));
					rec2.set("dateid", date);
					rec2.putChild(db);
					rec2.save();
				}
			} catch (Exception e){
				MyLog.error(this, e);
			}
		}
	}
}
