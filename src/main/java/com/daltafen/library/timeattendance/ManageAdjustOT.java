/*
 * Builds the overtime time-adjustment records for one employee and one working shift.
 * getAdjustOTData clones the shift and drops its stop shift. It then runs several collectors, each
 * reading overtime documents from one source whose start date falls in the shift's date range.
 * Each collector turns every document into a vector of TadjTime0 records through getAdjustResult.
 * The collected intervals are merged so that they no longer overlap, then returned in begin-time
 * order. Shift definitions are cached in hmShiftList across calls, while vResultAll holds only the
 * latest call's documents.
 */
package com.daltafen.library.timeattendance;

import com.daltafen.library.database.CscConnection;
import com.daltafen.library.database.StaticProperties;
import com.daltafen.library.databean.Mtime2;
import com.daltafen.library.databean.Tadjtime0;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.CscTime;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.UProfile;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import std.library.TimeSpan;

public class ManageAdjustOT {
	
	/**
	 * Session profile; supplies the database name for raw JDBC connections and is passed to every
	 * record and inquiry factory.
	 */
	private UProfile upf;
	/**
	 * Cache of shift (Mtime0) records keyed by time0id, filled by getAdjustResult and getShiftProp
	 * and never cleared, so entries live as long as this instance.
	 */
	private HashMap hmShiftList = new HashMap();	
	/**
	 * One entry per document found, each entry a Vector of TadjTime0 records from getAdjustResult;
	 * shared by the collectors and cleared at the start of each getAdjustOTData call.
	 */
	Vector vResultAll = new Vector();

	public ManageAdjustOT(UProfile upf) {
		this.upf=upf;
	}
	
	/**
	 * Returns the merged, non-overlapping overtime adjustment records for the employee in empRec
	 * over the shift ws, ordered by begin then end; time0 is the employee's shift definition used
	 * to resolve time codes.
	 */
	public Vector getAdjustOTData(WorkingShift ws,DbRecord empRec,DbRecord time0) {
		Vector vUpdateData = new Vector();
		vResultAll.clear();
		try {
			// Works on a clone so removeStopShift leaves the caller's shift unchanged; the freshly
			// constructed WorkingShift is discarded at once.
			WorkingShift wstmp = new WorkingShift();
			wstmp = ws.cloneWorkingShift();
			wstmp.removeStopShift();
			// The call order matters for the merge below, because a later interval is trimmed
			// against intervals already kept, unless it fully covers one, in which case the kept
			// one is removed.
			getAdjTOT(wstmp,empRec, time0, vResultAll);
			getAdjTOT1(wstmp,empRec, time0, vResultAll);
			getAdjTOT_M_DATE1(wstmp,empRec, time0, vResultAll);
			getAdjTOT_WF1(wstmp,empRec, time0, vResultAll);
			getAdjTOT_WF_M_DATE1(wstmp,empRec, time0, vResultAll);
			// Maps each kept interval to its record; newTz is never mutated after being put, since
			// trimming only happens before insertion.
			Map<MyTimeZone, DbRecord> tm = new HashMap<MyTimeZone, DbRecord>();
			List<MyTimeZone> listRemove = new Vector<MyTimeZone>();
			for(int i=0;i<vResultAll.size();i++) {
				Vector vData = (Vector)vResultAll.get(i);
				for(int j=0;j<vData.size();j++) {
					DbRecord rec = (DbRecord)vData.get(j);
					CscCalendar bg = new CscCalendar();
					bg.setCscCalendar(rec.getString("DT_BG"));
					bg.setCSCTime(rec.getFloat("TM_BG"));
					CscCalendar en = new CscCalendar();
					en.setCscCalendar(rec.getString("DT_EN"));
					en.setCSCTime(rec.getFloat("TM_EN"));
					MyTimeZone newTz = new MyTimeZone(bg, en);
					boolean isPut = true;
					// Compares the new interval with every kept one; entries already marked for
					// removal in this pass are ignored.
					for(MyTimeZone tz : tm.keySet()) {
						if (listRemove.contains(tz)) {
							continue;
						}
						boolean bgin = tz.inZone(newTz.getBeginZone());
						boolean enin = tz.inZone(newTz.getEndZone());
						// The new interval covers the kept one from end to end, so the kept one is
						// dropped and the new one carries on to the other comparisons.
						if (newTz.getBeginZone().beforeEqualsDateTime(tz.getBeginZone()) && newTz.getEndZone().afterEqualsDateTime(tz.getEndZone())) {
							listRemove.add(tz);
							continue;
						}
						// No endpoint of the new interval lies in this kept one, so this pair
						// needs no change.
						if (bgin == false && enin == false) {
							isPut = true;
							continue;
						}
						// Both endpoints lie inside a kept interval, so the new record is
						// discarded and the remaining comparisons are skipped.
						if (bgin && enin) {
							isPut = false;
							break;
						} 
						// Partial overlap trims the record and newTz together. Example: kept
						// 18:00–20:00 and new 19:00–21:00 make the new one 20:00–21:00; a new
						// 17:00–19:00 becomes 17:00–18:00.
						if (bgin) {
							rec.set("DT_BG", tz.getEndZone().getYYYYMMDD());
							rec.set("TM_BG", tz.getEndZone().getCSCTime());
							newTz.getBeginZone().setCscCalendar(tz.getEndZone().getYYYYMMDD());
							newTz.getBeginZone().setCSCTime(tz.getEndZone().getCSCTime());
						} else {
							rec.set("DT_EN", tz.getBeginZone().getYYYYMMDD());
							rec.set("TM_EN", tz.getBeginZone().getCSCTime());
							newTz.getEndZone().setCscCalendar(tz.getBeginZone().getYYYYMMDD());
							newTz.getEndZone().setCSCTime(tz.getBeginZone().getCSCTime());
						}
						isPut = true;
					}
					// Removal happens after the keySet loop, since removing from a HashMap while
					// iterating its keySet would throw ConcurrentModificationException.
					for(MyTimeZone tz : listRemove) {
						tm.remove(tz);
					}
					listRemove.clear();
					if (isPut) {
						tm.put(newTz, rec);
					}
				}
			}
			// Keys are begin#end as yyyyMMddHHmmss strings, so a plain string sort orders the
			// output by begin time and then end time.
			List<String> list = new ArrayList();
			Map keyhm = new HashMap();
			for(MyTimeZone tz : tm.keySet()) {
				// The cast requires every stored record to be a Tadjtime0; a failure is caught
				// below, and the records already added are returned.
				Tadjtime0 tad = (Tadjtime0)tm.get(tz);
				String tzkey = tz.getBeginZone().getYYYYMMDDHHMMSS() +"#"+tz.getEndZone().getYYYYMMDDHHMMSS();
				keyhm.put(tzkey, tad);
				list.add(tzkey);
			}
			Collections.sort(list);
			
			for(int i=0;i<list.size();i++) {
				System.out.print("ot timezone ---> "+list.get(i+0));
				vUpdateData.add((Tadjtime0)keyhm.get(list.get(i+0)));
			}
		}catch(Exception e) {
			MyLog.error(this,e);
		}
		return vUpdateData;
	}
	
	
	/**
	 * Reads the employee's TOT documents whose start_date is within the shift's begin and end
	 * dates, in start_date order, and adds one result vector per document with document type B.
	 */
	private void getAdjTOT(WorkingShift ws, DbRecord empRec, DbRecord time0,Vector vResultAll) {
		try {
			DbInquiry inqOT = new InitialInquiry(upf).getDbInquiry("TOT");
			inqOT.setParam("rsc_skip", "true");
			inqOT.setColumn("*");
			inqOT.setFilter("employeeid = '" + empRec.getString("employeeid")
					+ "' and start_date between '" + ws.getBeginDate().getYYYYMMDD()
					+ "' and '" + ws.getEndDate().getYYYYMMDD() + "'");
			inqOT.setOrderBy("start_date");
			inqOT.refresh();
			while (inqOT.next()) {
				Vector vResult = getAdjustResult(ws,time0,inqOT.getCurrentDbRecord(),"B");
				vResultAll.add(vResult);
			}
		}catch(Exception e) {
			MyLog.error(this,e);
		}
	}
	
	/**
	 * Same as getAdjTOT but over TOT1 with document type O and no explicit ordering.
	 */
	private void getAdjTOT1(WorkingShift ws, DbRecord empRec, DbRecord time0,Vector vResultAll) {
		try {
			DbInquiry inqOT = new InitialInquiry(upf).getDbInquiry("TOT1");
			inqOT.setParam("rsc_skip", "true");
			inqOT.setColumn("*");
			inqOT.setFilter("employeeid = '" + empRec.getString("employeeid")
					+ "' and start_date between '" + ws.getBeginDate().getYYYYMMDD()
					+ "' and '" + ws.getEndDate().getYYYYMMDD() + "'");
			inqOT.refresh();
			while (inqOT.next()) {
				Vector vResult = getAdjustResult(ws,time0,inqOT.getCurrentDbRecord(),"O");
				vResultAll.add(vResult);
			}
		}catch(Exception e) {
			MyLog.error(this,e);
		}	
	}
	
	/**
	 * Joins TOT_M_DATE0 headers to their TOT_M_DATE1 detail lines and copies each line into a TOT1
	 * record so that getAdjustResult can read it like other documents, with document type OM.
	 */
	private void getAdjTOT_M_DATE1(WorkingShift ws, DbRecord empRec, DbRecord time0,Vector vResultAll) {
		CscConnection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try{
			StringBuffer sql = new StringBuffer();
			sql.append("select m0.OTID,m0.EMPLOYEEID,m1.START_DATE,m1.START_TIME,m1.END_DATE,m1.END_TIME,m1.OT_CAUSE,m1.OT_SALATYPE,m1.OT_TIME0");
			sql.append(" ,m1.OT_TYPE,m1.OT_WORKAREA,m1.SALATYPE,m1.WF_STATUS,m1.WF_REF_DOC,m1.total_time,m1.bu1,m1.bu2,m1.bu3,m1.bu4,m1.bu5,m1.branch");
			sql.append(" ,m1.emp_group,m1.emp_position,m1.workarea");
			sql.append(" from TOT_M_DATE0 m0 left join TOT_M_DATE1 m1 on m0.OTID = m1.OTID");
			sql.append(" where m0.employeeid = ?");
			// Filtering on m1.start_date also drops headers without detail lines, because their
			// null start_date never satisfies between.
			sql.append(" and m1.start_date between ? and ?");
			sql.append(" order by m1.start_date, m1.start_time");
			conn = (CscConnection)StaticProperties.myConnection.getConnection(upf.get("dbname"));
			stmt = conn.prepareStatement(sql.toString());
			stmt.setString(1, empRec.getString("employeeid"));
			stmt.setString(2, ws.getBeginDate().getYYYYMMDD());
			stmt.setString(3, ws.getEndDate().getYYYYMMDD());
			rs = stmt.executeQuery();
			while(rs.next()) {
				// Only the listed columns are copied; the otid comes from the header so every
				// detail line of one header shares the same DOCID.
				DbRecord db = new InitialRecord(upf).getDbRecord("TOT1");
				db.set("otid", rs.getString("otid"));
				db.set("employeeid", rs.getString("employeeid"));
				db.set("start_date", rs.getString("start_date"));
				db.set("start_time", rs.getString("start_time"));
				db.set("end_date", rs.getString("end_date"));
				db.set("end_time", rs.getString("end_time"));
				db.set("total_time", rs.getString("total_time"));
				db.set("bu1", rs.getString("bu1"));
				db.set("bu2", rs.getString("bu2"));
				db.set("bu3", rs.getString("bu3"));
				db.set("bu4", rs.getString("bu4"));
				db.set("bu5", rs.getString("bu5"));
				db.set("branch", rs.getString("branch"));
				db.set("emp_group", rs.getString("emp_group"));
				db.set("emp_position", rs.getString("emp_position"));
				db.set("workarea", rs.getString("workarea"));
				db.set("salatype", rs.getString("salatype"));
				db.set("wf_status", rs.getString("wf_status"));
				db.set("wf_ref_doc", rs.getString("wf_ref_doc"));
				db.set("ot_cause", rs.getString("ot_cause"));
				db.set("ot_salatype", rs.getString("ot_salatype"));
				db.set("ot_time0", rs.getString("ot_time0"));
				Vector vResult = getAdjustResult(ws,time0,db,"OM");
				vResultAll.add(vResult);
			}
		}catch(Exception e) {
			MyLog.error(this,e);
		}finally{
			try {
				if (rs!=null) rs.close();
				if (stmt!= null) stmt.close();
				if(conn != null) conn.close();	
			}catch(SQLException e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Like getAdjTOT_M_DATE1 but over TOT_MPAYMENT0/1: otmpaymentid is stored as otid, work_time
	 * as total_time, and workarea, salatype and ot_salatype are set blank because these tables are
	 * not queried for them.
	 */
	private void getAdjTOT_M_PAYMENT1(WorkingShift ws, DbRecord empRec, DbRecord time0,Vector vResultAll) {
		CscConnection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try{
			StringBuffer sql = new StringBuffer();
			sql.append("select m0.otmpaymentid,m0.EMPLOYEEID,m1.START_DATE,m1.START_TIME,m1.END_DATE,m1.END_TIME,m1.OT_CAUSE,m1.OT_TIME0");
			sql.append(" ,m1.WF_STATUS,m1.WF_REF_DOC,m1.work_time,m1.bu1,m1.bu2,m1.bu3,m1.bu4,m1.bu5,m1.branch");
			sql.append(" ,m1.emp_group,m1.emp_position");
			sql.append(" from TOT_MPAYMENT0 m0 left join TOT_MPAYMENT1 m1 on m0.otmpaymentid = m1.otmpaymentid");
			sql.append(" where m0.employeeid = ?");
			sql.append(" and m1.start_date between ? and ?");
			sql.append(" order by start_date, start_time");
			conn = (CscConnection)StaticProperties.myConnection.getConnection(upf.get("dbname"));
			stmt = conn.prepareStatement(sql.toString());
			stmt.setString(1, empRec.getString("employeeid"));
			stmt.setString(2, ws.getBeginDate().getYYYYMMDD());
			stmt.setString(3, ws.getEndDate().getYYYYMMDD());
			rs = stmt.executeQuery();
			while(rs.next()) {
				DbRecord db = new InitialRecord(upf).getDbRecord("TOT1");
				db.set("otid", rs.getString("otmpaymentid"));
				db.set("employeeid", rs.getString("employeeid"));
				db.set("start_date", rs.getString("start_date"));
				db.set("start_time", rs.getString("start_time"));
				db.set("end_date", rs.getString("end_date"));
				db.set("end_time", rs.getString("end_time"));
				db.set("total_time", rs.getString("work_time"));
				db.set("bu1", rs.getString("bu1"));
				db.set("bu2", rs.getString("bu2"));
				db.set("bu3", rs.getString("bu3"));
				db.set("bu4", rs.getString("bu4"));
				db.set("bu5", rs.getString("bu5"));
				db.set("branch", rs.getString("branch"));
				db.set("emp_group", rs.getString("emp_group"));
				db.set("emp_position", rs.getString("emp_position"));
				db.set("workarea", "");
				db.set("salatype", "");
				db.set("wf_status", rs.getString("wf_status"));
				db.set("wf_ref_doc", rs.getString("wf_ref_doc"));
				db.set("ot_cause", rs.getString("ot_cause"));
				db.set("ot_salatype", "");
				db.set("ot_time0", rs.getString("ot_time0"));
				Vector vResult = getAdjustResult(ws,time0,db,"OM");
				vResultAll.add(vResult);
			}
		}catch(Exception e) {
			MyLog.error(this,e);
		}finally{
			try {
				if (rs!=null) rs.close();
				if (stmt!= null) stmt.close();
				if(conn != null) conn.close();	
			}catch(SQLException e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Same as getAdjTOT1 but over the TOT_WF1 inquiry, also with document type O.
	 */
	private void getAdjTOT_WF1(WorkingShift ws, DbRecord empRec, DbRecord time0,Vector vResultAll) {
		try {
			DbInquiry inqOT = new InitialInquiry(upf).getDbInquiry("TOT_WF1");
			inqOT.setParam("rsc_skip", "true");
			inqOT.setColumn("*");
			inqOT.setFilter("employeeid = '" + empRec.getString("employeeid")
					+ "' and start_date between '" + ws.getBeginDate().getYYYYMMDD()
					+ "' and '" + ws.getEndDate().getYYYYMMDD() + "'");
			inqOT.refresh();
			while (inqOT.next()) {
				Vector vResult = getAdjustResult(ws,time0,inqOT.getCurrentDbRecord(),"O");
				vResultAll.add(vResult);
			}
		}catch(Exception e) {
			MyLog.error(this,e);
		}
	}
	
	
	/**
	 * Workflow counterpart of getAdjTOT_M_DATE1, joining TOT_WF_M_DATE0 and TOT_WF_M_DATE1 and
	 * building TOT_WF1 records with document type OM.
	 */
	private void getAdjTOT_WF_M_DATE1(WorkingShift ws, DbRecord empRec, DbRecord time0,Vector vResultAll) {
		CscConnection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try{
			// Runs inside the try, so an exception from creating either inquiry there ends this
			// method before the query is run.
			searchfreetable();
			StringBuffer sql = new StringBuffer();
			sql.append("select m0.OTID,m0.EMPLOYEEID,m1.START_DATE,m1.START_TIME,m1.END_DATE,m1.END_TIME,m1.OT_CAUSE,m1.OT_SALATYPE,m1.OT_TIME0");
			sql.append(" ,m1.OT_TYPE,m1.OT_WORKAREA,m1.SALATYPE,m1.WF_STATUS,m1.WF_REF_DOC,m1.total_time,m1.bu1,m1.bu2,m1.bu3,m1.bu4,m1.bu5,m1.branch");
			sql.append(" ,m1.emp_group,m1.emp_position,m1.workarea");
			sql.append(" from TOT_WF_M_DATE0 m0 left join TOT_WF_M_DATE1 m1 on m0.OTID = m1.OTID");
			sql.append(" where m0.employeeid = ?");
			sql.append(" and m1.start_date between ? and ?");
			sql.append(" order by m1.start_date, m1.start_time");
			conn = (CscConnection)StaticProperties.myConnection.getConnection(upf.get("dbname"));
			stmt = conn.prepareStatement(sql.toString());
			stmt.setString(1, empRec.getString("employeeid"));
			stmt.setString(2, ws.getBeginDate().getYYYYMMDD());
			stmt.setString(3, ws.getEndDate().getYYYYMMDD());
			rs = stmt.executeQuery();
			while(rs.next()) {
				DbRecord db = new InitialRecord(upf).getDbRecord("TOT_WF1");
				db.set("otid", rs.getString("otid"));
				db.set("employeeid", rs.getString("employeeid"));
				db.set("start_date", rs.getString("start_date"));
				db.set("start_time", rs.getString("start_time"));
				db.set("end_date", rs.getString("end_date"));
				db.set("end_time", rs.getString("end_time"));
				db.set("total_time", rs.getString("total_time"));
				db.set("bu1", rs.getString("bu1"));
				db.set("bu2", rs.getString("bu2"));
				db.set("bu3", rs.getString("bu3"));
				db.set("bu4", rs.getString("bu4"));
				db.set("bu5", rs.getString("bu5"));
				db.set("branch", rs.getString("branch"));
				db.set("emp_group", rs.getString("emp_group"));
				db.set("emp_position", rs.getString("emp_position"));
				db.set("workarea", rs.getString("workarea"));
				db.set("salatype", rs.getString("salatype"));
				db.set("wf_status", rs.getString("wf_status"));
				db.set("wf_ref_doc", rs.getString("wf_ref_doc"));
				db.set("ot_cause", rs.getString("ot_cause"));
				db.set("ot_salatype", rs.getString("ot_salatype"));
				db.set("ot_time0", rs.getString("ot_time0"));
				Vector vResult = getAdjustResult(ws,time0,db,"OM");
				// Prints the begin date and time of the first adjustment record, when there is
				// one.
				if (!vResult.isEmpty()) {
					System.out.print(" docdate --> "+((DbRecord)vResult.get(0)).getString("dt_bg")+":"+((DbRecord)vResult.get(0)).getString("tm_bg"));
				}
				vResultAll.add(vResult);
			}
		}catch(Exception e) {
			MyLog.error(this,e);
		}finally{
			try {
				if (rs!=null) rs.close();
				if (stmt!= null) stmt.close();
				if(conn != null) conn.close();	
			}catch(SQLException e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Opens an inquiry over all columns of TOT_WF_M_DATE0 and then TOT_WF_M_DATE1, reads at most
	 * one row of each and discards it; each connection is closed in its finally block even when
	 * the read fails.
	 */
	private void searchfreetable() {
		DbInquiry inq01 = new InitialInquiry(upf).getDbInquiry("TOT_WF_M_DATE0");
		try {			
			inq01.setColumn("*");
			inq01.refresh();
			inq01.next();
		} catch (Exception e) {
			MyLog.error(this,e);
		}finally {
			inq01.closeConnection();
		}
		
		DbInquiry inq02 = new InitialInquiry(upf).getDbInquiry("TOT_WF_M_DATE1");
		try {
			inq02.setColumn("*");
			inq02.refresh();
			inq02.next();
		}catch(Exception e) {
			MyLog.error(this,e);
		}finally {
			inq02.closeConnection();
		}
	}
	
	/**
	 * Turns one overtime document into adjustment records. The document's interval comes from
	 * getDocTimeZone, and the shift splits it into AdjustResult entries. Each entry becomes a
	 * TadjTime0 record carrying the document id, docType, its interval, event group O and priority
	 * 2. Any failure returns the records built so far.
	 */
	public Vector getAdjustResult(WorkingShift ws, DbRecord time0, DbRecord otProp,String docType) {
		AdjustResult result = null;
		Vector vAdjust = new Vector();
		Vector vResult = new Vector();
		try {
			// Seeds the shift cache so isSplitShift finds this time0 without a database lookup.
			hmShiftList.put(time0.getString("time0id"), time0);
			new CscCalendar(otProp.getString("start_date"));
			// A split shift always generates transactions; otherwise a true chkAddShiftTrans
			// leaves vAdjust empty and the document yields no records.
			if (isSplitShift(ws)) {
				vAdjust = ws.genAddShiftTrans(getDocTimeZone(otProp)); // FOR SPLITSHIFT				
			} else {
				if(ws.chkAddShiftTrans(getDocTimeZone(otProp))){					
					MyLog.debug(this,"TIME NOT MATCH IN SHIFT !!!");
				}else{
					vAdjust = ws.genAddShiftTrans(getDocTimeZone(otProp)); // FOR SHIFT
				}
			}
			// Only logs; an empty vAdjust still returns an empty vector, which is added to
			// vResultAll as usual.
			if (vAdjust.size() == 0) {
				MyLog.error("!!! Process AdjustTime terminated here coz no data in vAdjust from genSubShiftTrans[" + getDocTimeZoneTleave(otProp) + "]");
			}
			Iterator it = vAdjust.iterator();
			while (it.hasNext()) {
				result = (AdjustResult) it.next();

				DbRecord recADJ = new InitialRecord(upf).getDbRecord("TadjTime0");
				recADJ.set("DOCID", otProp.getString("otid"));
				recADJ.set("DOCTYPE", docType);
				recADJ.set("DT_BG", result.get_DT_BG().getYYYYMMDD());
				recADJ.set("TM_BG", result.get_DT_BG().getCSCTime());
				recADJ.set("DT_EN", result.get_DT_EN().getYYYYMMDD());
				recADJ.set("TM_EN", result.get_DT_EN().getCSCTime());
				recADJ.set("UPDTYPE", result.getType());
				recADJ.set("DOCDATE", result.getAdjDate().getYYYYMMDD());
				recADJ.set("EMPLOYEEID", otProp.getString("employeeid"));

				// A blank time code on the result falls back to the shift in effect at the
				// interval's begin, as resolved by getActualTime0.
				recADJ.set("TIME0ID", (result.getTimeCode().trim().length() == 0? getActualTime0(time0, result.get_DT_BG()):result.getTimeCode()));
				recADJ.set("EVENTGRP", "O");

				recADJ.set("OLDTIME0ID", "");
				recADJ.set("OLDEVENTGRP", "");

				recADJ.set("LV_TY", "");
				recADJ.set("LV", result.get_LV());
				recADJ.set("TR_TYPE", result.getEventGroup());

				recADJ.set("ADJUSTTEMP", "");
				recADJ.set("STATUS", otProp.getString("status"));
				recADJ.set("PRIORITY", "2");

				recADJ.set("OT_WORKAREA", otProp.getString("ot_workarea"));
				recADJ.set("OT_SALATYPE", otProp.getString("ot_salatype"));
				recADJ.set("OT_TYPE", otProp.getString("ot_type"));
				recADJ.set("OT_TIME0", otProp.getString("ot_time0"));

				// Split-shift records are marked S in LV_TY; all other records keep the blank set
				// above.
				if (isSplitShift(ws)) {
					recADJ.set("LV_TY", "S");
				}
				vResult.add(recADJ);
			}
		}catch(Exception e) {
			MyLog.error(this,e);
		}
		return vResult;
	}
	
	/**
	 * Builds the document's interval from start_date/start_time to end_date/end_time. An end time
	 * of 0 on the same date as the start is moved to the next day, so 20:00 to 0 spans to
	 * midnight. If setting a time fails, the dates are used as they stand.
	 */
	private TimeZone getDocTimeZone(DbRecord doc){
		TimeZone tz = new TimeZone();
		try{
			CscCalendar cs1 = new CscCalendar(doc.getString("start_date"));
			CscCalendar cs2 = new CscCalendar(doc.getString("end_date"));
			try{
				cs1.setCSCTime(doc.getFloat("start_time"));
				cs2.setCSCTime(doc.getFloat("end_time"));
				if(cs2.getDDMMYYYY().equals(cs1.getDDMMYYYY()) && doc.getFloat("end_time")==0){
					cs2.incDate();
				}
			}catch(Exception e){MyLog.error(this,e);}
			tz.setBeginZone(new CscCalendar(cs1.getTimestamp()));
			tz.setEndZone(new CscCalendar(cs2.getTimestamp()));
			MyLog.debug(this,">>> RESULT TIMEZONE="+tz);
		}catch(Exception e){
			MyLog.error(this,e);
		}
		return tz;
	}		

	/**
	 * Same interval rule as getDocTimeZone, read from the lv_bg and lv_en date and time fields of
	 * a leave-style record.
	 */
	private TimeZone getDocTimeZoneTleave(DbRecord tleave){
		TimeZone tz = new TimeZone();
		try{
			CscCalendar cs1 = new CscCalendar(tleave.getString("lv_bg_date"));
			CscCalendar cs2 = new CscCalendar(tleave.getString("lv_en_date"));
			try{
				cs1.setCSCTime(tleave.getFloat("lv_bg_time"));
				cs2.setCSCTime(tleave.getFloat("lv_en_time"));
				if(cs2.getDDMMYYYY().equals(cs1.getDDMMYYYY()) && tleave.getFloat("lv_en_time")==0){
					cs2.incDate();
				}
			}catch(Exception e){MyLog.error(this,e);}
			tz.setBeginZone(new CscCalendar(cs1.getTimestamp()));
			tz.setEndZone(new CscCalendar(cs2.getTimestamp()));
			MyLog.debug(this,">>> RESULT TIMEZONE="+tz);
		}catch(Exception e){
			MyLog.error(this,e);
		}
		return tz;
	}
	
	
	/**
	 * Computes working hours for timeCode on the weekday of date1 from its Mtime1 row: the span
	 * timein1 to timeout2 minus the break from timeout1 to timein2. The result is capped by the
	 * actual span time1 to time2. With no Mtime1 row, hour stays 0 and is the result unless the
	 * actual span is negative.
	 */
	private float getHourDAdjust(String timeCode, String date1,String date2, float time1, float time2) {
		float hour = 0f;
		DbInquiry inqTime1 = null;
		try {
			float break_hour = 0f;
			float hour_s = 0f;
			CscCalendar cs1 = null;
			CscCalendar cs2 = null;
	
			CscCalendar c;
			c = new CscCalendar(date1);
			String filter = "time0id='" + timeCode + "' and dayweekid='"
					+ c.getCSCDOW() + "'";
			inqTime1 = new InitialInquiry(upf).getDbInquiry();
			inqTime1.initMyTable("Mtime1", filter, "");
			inqTime1.setColumn("time0id, dayweekid, hour_d, companyid, timein1, timein2, timeout1, timeout2");
			inqTime1.refresh();
			if (inqTime1.next()) {
				DbRecord rec = inqTime1.getCurrentDbRecord();
				hour_s = rec.getFloat("hour_d");
				
				cs1 = new CscCalendar(date1);
				cs1.setCSCTime(rec.getFloat("timeout1"));
				// A timeout1 of 0 means midnight, so the break start moves to the next day.
				if (rec.getFloat("timeout1") == 0f){
					cs1.incDate();
				}
				
				cs2 = new CscCalendar(date2);
				cs2.setCSCTime(rec.getFloat("timein2"));
				// A break ending earlier in the day than it starts crosses midnight, but only when
				// both dates are the same.
				if (rec.getFloat("timein2") < rec.getFloat("timeout1")) {
					if (date1.equals(date2)) {
						cs2.incDate();
					}
				}
				
				break_hour = cs2.subForHour(cs1);
				// Brings a break pushed a whole day too far back into the 0 to 24 hour range.
				if (break_hour > 24f)
					break_hour = break_hour - 24f;
				
				CscCalendar cs3 = new CscCalendar(date1);
				cs3.setCSCTime(rec.getFloat("timein1"));
				CscCalendar cs4 = new CscCalendar(date2);
				cs4.setCSCTime(rec.getFloat("timeout2"));
				if (rec.getFloat("timeout2") < rec.getFloat("timein1")) {
					if (date1.equals(date2)) { // FOR CASE NIGHT SHIFT ON 23:50
						cs4.incDate();
					}
				}
				TimeSpan ts= new TimeSpan();
				TimeSpan tsStDate = new TimeSpan();
				tsStDate.setSignSeperateOfDate("-");
				tsStDate.setSignSeperateOfTime(":");
				tsStDate.cnvrtToTimeSpan(cs3.getYYYYMMDD(),cs3.getHHMM());
				TimeSpan tsEndDate = new TimeSpan();
				tsEndDate.setSignSeperateOfDate("-");
				tsEndDate.setSignSeperateOfTime(":");
				tsEndDate.cnvrtToTimeSpan(cs4.getYYYYMMDD(),cs4.getHHMM());
				
				double hourLeave = ts.timeDiff(tsStDate,tsEndDate);
				// Across two dates the raw TimeSpan difference is used without removing the break;
				// within one date the break is subtracted. Example: timein1 8, timeout1 12,
				// timein2 13, timeout2 17 gives 9 − 1 = 8 hours.
				if(!cs3.equalsDate(cs4)){
					hour =(float)hourLeave;
				}else{
					CscTime c1 = new CscTime(cs4.subForHour(cs3));	
					c1.sub(break_hour);
					hour = c1.getFloat();
				}
			}
			
			CscCalendar c_dt_in = new CscCalendar(date1);
			c_dt_in.setCSCTime(time1);
			
			CscCalendar c_dt_out = new CscCalendar(date2);
			c_dt_out.setCSCTime(time2);
			float hourCom = c_dt_out.subForHour(c_dt_in);
			
			// The break is subtracted from the actual span only when the whole break lies inside
			// it. With the times above and an actual span 8 to 18, that gives 10 − 1 = 9, and the
			// smaller value 8 is returned.
			if ( cs1!=null && cs2!=null && cs1.afterEquals(c_dt_in) && cs2.beforeEquals(c_dt_out)){
				CscTime c2 = new CscTime(hourCom);
				if (break_hour > 0f) {
					c2.sub(break_hour);
				}
				hourCom = c2.getFloat();
			}		
			if (hourCom < hour){
				hour = hourCom;
			}
			
		}catch(Exception e)	{
			MyLog.error(this,e);
		}catch(Throwable e) {
			// errors are ignored here
		}finally{
			inqTime1.closeConnection();
		}
		return hour;
	}

	
	/**
	 * Returns the shift code in effect at cs. For a shift whose status is 1, the code comes from
	 * the single MTIME2 row for that shift, year and month; any other status returns the shift's
	 * own time0id. Errors return an empty string.
	 */
	private String getActualTime0(DbRecord mtime0,CscCalendar cs){
		try {
			if (mtime0.getString("status").equals("1")) {
				DbRecord mtime2 = new InitialRecord(upf).getDbRecord("MTIME2");
				mtime2.setColumn("*");
				mtime2.set("time0id", mtime0.getString("time0id"));
				mtime2.set("yearid", cs.getYear());
				mtime2.set("monthid", cs.getMM());
				if (mtime2.search() == 1) {
					return ((Mtime2) mtime2).getActualTime0(cs);
				}else {//在mtime2没找到数据，则不处理
					return "";
				}
			}else {
				return mtime0.getString("time0id");
			}
		}catch(Exception e) {
			MyLog.error(this,e);
		}
		return "";
	}
	
	/**
	 * Scans every shift of every day in ws and returns true at the first one whose Mtime0
	 * definition has split_shift 1; a lookup failure logs and returns false.
	 */
	private boolean isSplitShift(WorkingShift ws) {
		try{
			for(Iterator it = ws.keySet().iterator();it.hasNext();){
				DayShift days = (DayShift)ws.get((String)it.next());
				for(Iterator itd = days.keySet().iterator();itd.hasNext();){
					Shift sh = (Shift)days.get((String)itd.next());
					DbRecord time0 = getShiftProp(sh.getTimeCode());
					if(time0!=null && time0.getString("split_shift").equals("1")){//IS SPLITSHIFT MEAN	
						return true;
					}
				}
			}
		} catch (Exception e) {
			MyLog.error(this, upf, e);
		}
		return false;
	}
	
	/**
	 * Returns the cached Mtime0 record for time0id, or searches for it and caches it only when
	 * exactly one row matches; misses return null and are not cached, so they are searched again
	 * on the next call.
	 */
	private DbRecord getShiftProp(String time0id){
		try{
			if(hmShiftList.containsKey(time0id)){
				return (DbRecord)hmShiftList.get(time0id);
			}else{
				DbRecord db = new InitialRecord(upf).getDbRecord("Mtime0");
				db.setColumn("*");
				db.set("time0id",time0id);
				if(db.search()==1){
					hmShiftList.put(db.getString("time0id"),db);
					return db;
				}else{
					MyLog.debug("!! search time0 not found "+time0id);
				}
			}
		}catch(Exception e){
			MyLog.error(this,upf,e);
		}
		return null;
	}
}
