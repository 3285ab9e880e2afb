/*
 * Collects one employee's attendance rows for a date range from a configurable table and totals
 * them into counters, hour sums and a letter grade. fetchData needs the profile, employee code,
 * dates and table name set first, and it appends each row to vData as a map from column name to
 * string. calWorkTime then walks those maps in date order, feeding each one to the work, late,
 * leave and overtime tallies and re-grading after every row. setReportColumns decides which leave
 * events land in which of the nine count_col/csCol slots, and setColumnDetail loads event-group
 * headers for getColHeaderThai and getColHeaderEng. Neither vData nor the totals are ever reset,
 * so a second calWorkTime call doubles them.
 */
package com.daltafen.library.process;

import com.daltafen.library.database.CscConnection;
import com.daltafen.library.database.StaticProperties;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.CscTime;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.UProfile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Vector;

public class ReportData {
	Vector vData = new Vector();
	UProfile upf = null;
	String emp = "";
	// last date already counted as absent
	String abKey = "";
	public String grade = "";
	public String tablename = "";
	public int work = 0, late = 0, absent = 0;
	/**
	 * Slot i of count_col and csCol tallies the leave rows matched to REPORT_COLUMNS[i]; both
	 * arrays hold nine entries, as does the default REPORT_COLUMNS.
	 */
	public int[] count_col = new int[9];
	public CscTime csLate = new CscTime();
	public CscTime csAbsent = new CscTime();
	public CscTime csWork = new CscTime();
	public CscTime[] csCol = { new CscTime(), new CscTime(), new CscTime(),
			new CscTime(), new CscTime(), new CscTime(), new CscTime(),
			new CscTime(), new CscTime() };

	public CscTime csOt1 = new CscTime();
	public CscTime csOt5 = new CscTime();
	public CscTime csOt2 = new CscTime();
	public CscTime csOt3 = new CscTime();

	CscCalendar startdate = new CscCalendar();
	CscCalendar enddate = new CscCalendar();
	HashMap hEvent = new HashMap();
	/**
	 * Columns copied from each row by cloneTcurData; the calculations read HOUR_D, LT, M_LV,
	 * EVENTGRP, DATEID, DOCTYPE, OT1, OT5, OT2 and OT3 from these copies.
	 */
	String[] COLUMNS = { "DATEID", "C_DT_BG", "C_TM_BG", "C_DT_EN", "C_TM_EN",
			"M_DT_BG", "M_TM_BG", "M_DT_EN", "M_TM_EN", "EVENTGRP", "DOCTYPE",
			"DOCNO", "TIME0ID", "M_LV", "LT", "AC_OT", "HOUR_D", "AP_OT",
			"SEQUENCE", "OT1", "OT5", "OT2", "OT3" };
	public String[] REPORT_COLUMNS = { "", "", "", "", "", "", "", "", "" };

	public void setUProfile(UProfile upf) {
		this.upf = upf;
	}

	public void setEmployeeCode(String code) {
		emp = code;
	}

	public void setReportColumns(String[] col) {
		REPORT_COLUMNS = col;
	}

	public void setStartDate(String st) {
		startdate.setCalendar(st);
	}

	public void setEndDate(String en) {
		enddate.setCalendar(en);
	}

	public void setTableName(String tablename) {
		this.tablename = tablename;
	}

	public void fetchData() {
		CscConnection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int count = 0;
		try {
			conn = (CscConnection) (StaticProperties.myConnection
					.getConnection(upf.get("dbname")));
			// Rows are read at READ_UNCOMMITTED, so uncommitted changes from other sessions can be
			// seen.
			conn.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
			stmt = conn.prepareStatement("select * from " + tablename + " where " + "employeeid = ?"
					+ " and dateid between ? and ? order by dateid");
			stmt.setString(1, emp);
			stmt.setString(2, startdate.getYYYYMMDD());
			stmt.setString(3, enddate.getYYYYMMDD());

			// Rows are appended to whatever vData already holds; on an error, the rows read so far
			// stay there and the error is only logged.
			rs = stmt.executeQuery();
			while (rs.next()) {
				vData.add(cloneTcurData(rs));
			}

		} catch (Exception e) {
			MyLog.error(this, e);
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
				if (conn != null)
					conn.close();
			} catch (Exception e) {
				MyLog.error(
						"!! Error : can't close statement or connection in executeQuery!!",
						e);
			}
		}
	}

	private HashMap cloneTcurData(ResultSet db) {
		HashMap<String, Object> hm = new HashMap<String, Object>();
		try {
			for (int j = 0; j < COLUMNS.length; j++) {
				// Every value is kept as a string; if a column is absent, getString throws and the
				// map holds only the columns before it.
				hm.put(COLUMNS[j], db.getString(COLUMNS[j]));
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return hm;
	}

	public void calWorkTime() {
		HashMap db = null;
		try {
			for (int i = 0; i < vData.size(); i++) {
				db = (HashMap) vData.get(i);
				calWork(db);
				calLate(db);
				calLeaveHour(db);
				calOT(db);
				// The grade is recomputed after each row from the running totals, so its value at
				// the end of the loop reflects the whole range.
				calGrade();
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
	}

	public void setColumnDetail() {
		try {
			DbInquiry inq = ((new InitialInquiry(upf)).getDbInquiry());
			inq.initMyTable("Meventgrp", "", "eventgrpid");
			inq.setColumn("eventgrpid,tdesc,edesc");
			inq.refresh();
			while (inq.next()) {
				String[] ename = { "", "" };
				ename[0] = inq.getString("tdesc");
				ename[1] = inq.getString("edesc");
				// Maps each event group id to its {tdesc, edesc} pair; getColHeaderThai reads
				// index 0 and getColHeaderEng reads index 1.
				hEvent.put(inq.getString("eventgrpid"), ename);
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
	}

	public String getColHeaderThai(String event){
		try{
			// An id that setColumnDetail did not load gives null, and the resulting exception
			// makes this return an empty string.
			String[] header = (String[])hEvent.get(event);
			return header[0];
		}catch(Exception e){
			return "";
		}
	}
	public String getColHeaderEng(String event){
		try{
			String[] header = (String[])hEvent.get(event);
			return header[1];
		}catch(Exception e){
			return "";
		}
	}
	
	
	private void calOT(HashMap db) {
		try {
			// A missing or non-numeric value throws here and skips all four sums for this row,
			// because the adds run only after every parse succeeds.
			float ot1 = Float.parseFloat((String) db.get("OT1"));
			float ot5 = Float.parseFloat((String) db.get("OT5"));
			float ot2 = Float.parseFloat((String) db.get("OT2"));
			float ot3 = Float.parseFloat((String) db.get("OT3"));

			csOt1.add(ot1);
			csOt5.add(ot5);
			csOt2.add(ot2);
			csOt3.add(ot3);
		} catch (Exception e) {
			MyLog.error(this, e);
		}
	}

	private void calWork(HashMap db) {
		try {
			float hourd = Float.parseFloat((String) db.get("HOUR_D"));
			// Only rows with positive hours count as a work day.
			if (hourd > 0) {
				work++;
				csWork.add(hourd);
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
	}

	private void calLate(HashMap db) {
		try {
			float lt = Float.parseFloat((String) db.get("LT"));
			if (lt > 0) {
				late++;
				csLate.add(lt);
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
	}

	private void calLeaveHour(HashMap db) {
		try {
			float mlv = Float.parseFloat((String) db.get("M_LV"));
			String event = (String) db.get("EVENTGRP");
			String dateid = (String) db.get("DATEID");
			String doctype = (String) db.get("DOCTYPE");

			// Rows in group T add nothing to absence or leave.
			if (event.equals("T")) {
				return;
			}

			if (event.equals("J")) {
				// abKey holds only the last counted date, so repeat J rows are dropped only when
				// adjacent; the query orders by dateid, which keeps same-date rows together. The
				// M_LV of the first such row is the value added.
				if (abKey.equals(dateid)) {
					return;
				} else {
					absent++;
					csAbsent.add(mlv);
					abKey = dateid;
				}
			} else if(doctype.equals("A")){
				// The first column whose trimmed text contains the event code takes the row. With
				// columns {"ANL", "SKL"}, an SKL row goes to slot 1, while a code that is a
				// substring of an earlier name lands in that earlier slot. Rows of other document
				// types and unmatched events are not tallied.
				for (int i = 0; i < REPORT_COLUMNS.length; i++) {
					if (REPORT_COLUMNS[i].trim().indexOf(event) != -1){
						count_col[i]++;
						csCol[i].add(mlv);
						break;
					}
				}
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
	}

	private void calGrade() {
		try {
			// The score is late*0.5 + absent*3 + leave count, always a multiple of 0.5, so the
			// gaps between bands such as 5 to 5.01 are never hit. For example, 3 late, 1 absent
			// and 2 leave rows give 1.5+3+2 = 6.5, grade B.
			float score = (getLateScore() + getAbsentScore() + getLeaveScore());
			if (score >= 0 && score <= 5) {
				grade = "A";
			} else if (score >= 5.01 && score <= 10) {
				grade = "B";
			} else if (score >= 10.01 && score <= 25) {
				grade = "C";
			} else if (score >= 25.01 && score <= 50) {
				grade = "D";
			} else if (score >= 50.01) {
				grade = "F";
			}

		} catch (Exception e) {
			MyLog.error(this, e);
		}
	}

	private float getLateScore() {
		try {
			return (float) (late * 0.5);
		} catch (Exception e) {
			MyLog.error("!! Error calculate late score !! ", e);
		}
		return 0;
	}

	private float getAbsentScore() {
		try {
			return (absent * 3);
		} catch (Exception e) {
			MyLog.error("!! Error calculate absent score !! ", e);
		}
		return 0;
	}

	private float getLeaveScore() {
		try {
			int count = 0;
			// Skip the ANL and BDL columns
			for (int i = 0; i < count_col.length; i++) {

				if (REPORT_COLUMNS[i].equals("ANL")
						|| REPORT_COLUMNS[i].equals("BDL")) {
					continue;
				}
				// Each leave row adds one point, whatever its hours.
				count += count_col[i];
			}
			return count;
		} catch (Exception e) {
			MyLog.error("!! Error calculate leave score !! ", e);
		}

		return 0;
	}
}
