package com.daltafen.library.databean;

import com.daltafen.library.database.CscConnection;
import com.daltafen.library.database.MyHashMap;
import com.daltafen.library.database.StaticProperties;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.session.RecordCmp;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.CscException;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utility.DiffTime;

import java.rmi.RemoteException;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.util.HashMap;

/**
 * This row type keeps tleave_summary and tcompensate in step through its triggers, and it serves
 * computed fields through getString.
 */
public class Ttime_current1 extends RecordCmp {

	private MyHashMap hmTime;

	private DbRecord recTLeave_summary = null;

	private boolean flag = false;

	/**
	 * Each instance has its own formatter because DecimalFormat is not thread-safe.
	 */
	private DecimalFormat df = new DecimalFormat("0.00");
	
	/**
	 * The *_noround values stay 0 until assigned, so getString reports "0.0" for them.
	 */
	private float late_noround = 0;

	private float leave_noround = 0;

	private float ac_ot_noround = 0;

	private float ot_before_noround = 0;

	private float ot_after_noround = 0;

	
	/**
	 * Only "T" (values of the current record) and "P" (values from pRemote) build a condition; any
	 * other type leaves the WHERE clause empty. ABSENT rows for the same employee and document are
	 * removed along with the given doctype. Returns true whenever the statement runs, even if no
	 * row matched; any failure is logged and gives false.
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
				sql.append("employeeid='").append(String.valueOf(getString("employeeid")).replace("'", "''"))
						.append("' and docid='").append(String.valueOf(getString("docid")).replace("'", "''"))
						.append("' ");
				sql.append(" and ( doctype='").append(String.valueOf(getString("doctype")).replace("'", "''")).append("' or doctype='ABSENT')");
			} else if (type.equals("P")) {
				sql.append("employeeid='").append(String.valueOf(pRemote.getString("employeeid")).replace("'", "''"))
							.append("' and docid='").append(String.valueOf(pRemote.getString("docid")).replace("'", "''")).append("' ");
				sql.append(" and (doctype='").append(String.valueOf(pRemote.getString("doctype")).replace("'", "''")).append("' or doctype='ABSENT') ");
			}
			// Each call opens its own connection, and the finally block closes it.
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

	private void saveLeave() {
		try {
			// The summary record is created once and reused; clearField keeps values from the
			// previous call out of this one.
			if (recTLeave_summary == null) {
				recTLeave_summary = new InitialRecord(userPro)
						.getDbRecord("Tleave_summary");
				recTLeave_summary.setColumn("*");
			}
			recTLeave_summary.clearField();
			// An empty docno or doctype is stored as "A".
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
			// A T day with LT writes only the LT row, spanning c_tm_bg to m_tm_en.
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
					// This saves an LT row first. The same record, without clearField, is then
					// overwritten as a J or regular leave row and saved again below, so one call
					// can write two rows.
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

	protected void postDeleteTrigger() throws Exception {
		super.postDeleteTrigger();
		// This condition is the same one used by the update and insert triggers, so delete removes
		// what they wrote.
		if ((!getString("TR_TYPE").equals("") && getString("TR_TYPE").indexOf("A") > -1) || getString("eventgrp").equals("J") || (getString("EVENTGRP").equals("T") && getFloat("LT") > 0)) {
			try {
				deleteOldLeave("T");
			} catch (Exception e) {
				MyLog.error(this, e);
			}
		}
	}

	/**
	 * pRemote supplies the stored key values, so summary rows filed under the old docid are
	 * removed before the update changes them. The LT test still reads the new values.
	 */
	protected boolean preUpdateTrigger() throws Exception {
		boolean result = super.preUpdateTrigger();
		if ((!pRemote.getString("TR_TYPE").equals("") && pRemote.getString("TR_TYPE").indexOf("A") > -1) || pRemote.getString("eventgrp").equals("J") || (getString("EVENTGRP").equals("T") && getFloat("LT") > 0)) {
			try {
				flag = deleteOldLeave("P");
			} catch (Exception e) {
				MyLog.error(this, e);
			}
		}
		return result;
	}

	/**
	 * This rebuilds the summary rows from the updated values under the same condition used on
	 * insert and delete.
	 */
	protected void postUpdateTrigger() throws Exception {
		super.postUpdateTrigger();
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
		if ((!getString("TR_TYPE").equals("") && getString("TR_TYPE").indexOf("A") > -1) || getString("EVENTGRP").equals("J") || (getString("EVENTGRP").equals("T") && getFloat("LT") > 0)) {
			try {
				saveLeave();
			} catch (Exception e) {
				MyLog.error(this, e);
			}
		}
		// Compensation rows follow unused1/unused2 on insert. A value of zero or less removes any
		// existing row for the same employee, company, date and type.
		if(getDouble("unused1") > 0){
			saveCompensateOT();
		}else
			delCompensateOT();

		if(getDouble("unused2") > 0){
			saveCompensateDayOff();
		}else
			delCompensateDayOff();

	}
	
	public void initCompensate(){
		
		// This runs for tr_type C, C0, C2, C3, … and for a PH day whose earlier event group was C.
		if ((getString("tr_type").startsWith("C")) || (getString("eventgrp").equalsIgnoreCase("PH") && getString("oldeventgrp").equalsIgnoreCase("C"))) {

			if (getString("tr_type").startsWith("C")) {
				// Plain "C", or a forgotten swipe in or out, keeps unused2 as it is; the other C
				// types are capped at hour_s.
				if (getString("tr_type").equals("C") || getString("forget_in").equals("1") || getString("forget_out").equals("1")) {
				} else {
					setCompensate("0");
				}
			} else if (getString("eventgrp").equalsIgnoreCase("PH") && getString("oldeventgrp").equalsIgnoreCase("C")) {
				setCompensate("1");
			}
			// A hour_count from hmTime for this time0id overrides the value set just above. hmTime
			// is never null-checked, so it must be assigned before this runs.
			if (hmTime.containsKey(getString("time0id"))) {
				HashMap hms = (HashMap) hmTime.get(getString("time0id"));
				String hour_count = (String) hms.get("hour_count");
				setCompensate(hour_count);
			}
		}		
	}
	/**
	 * Hours run from m_dt_bg/m_tm_bg to m_dt_en/m_tm_en. Under "0" they are capped at hour_s: 9.5
	 * hours with hour_s 8 stores 8, while "1" stores 9.5. Any other condition, or a parse error,
	 * leaves unused2 unchanged.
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
	 * Only RemoteException is caught. An empty or non-numeric c_tm_bg/c_tm_en throws
	 * NumberFormatException out of postInsertTrigger.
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
			// df gives two decimals, so 17.5 is stored as "17.50".
			dbrec.set("start_time", df.format(Double.parseDouble(getString("c_tm_bg"))));
			dbrec.set("end_time", df.format(Double.parseDouble(getString("c_tm_en"))));
			dbrec.save();			
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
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
			// C0 covers the whole shift, C2 runs from shift start to break in, and C3 runs from
			// break out to shift end. Other tr_type values save the row with no dates or times.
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
	 * These names are computed here and never read from the row; the match ignores case. The float
	 * fields are widened to double, so 0.1f reads "0.10000000149011612".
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
					// This applies only when the recorded end comes before the actual end and the
					// shift has a nonzero span.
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
				// If any field fails to parse, the error is logged and "" is returned, not "0.0".
				return result;
			}else if (fieldName.equalsIgnoreCase("timebefore")) {
				try {
					CscCalendar m_in = new CscCalendar(getString("m_dt_bg"));
					m_in.setCSCTime(getFloat("m_tm_bg"));
					CscCalendar m_out = new CscCalendar(getString("m_dt_en"));
					m_out.setCSCTime(getFloat("m_tm_en"));
					if (!getString("eventgrp").equals("H")) {
						// This is not reported for event group H, or when ac_ot is below ap_ot.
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
							// One hour or less counts as nothing, so 1.0 gives "0.0".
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
	 * This returns null when the date or time cannot be set, so callers must check for it.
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

	/**
	 * This returns null on any failure reading or setting the named fields.
	 */
	public CscCalendar getCscDateTime(String fieldDate, String fieldTime) {
		try {
			CscCalendar c = new CscCalendar(getString(fieldDate));
			c.setCSCTime(getFloat(fieldTime));
			return c;
		} catch (Exception e) {
			return null;
		}
	}	
}
