/*
 * Rebuilds absence-based time adjustments for one employee over a date range. setProp must be
 * called before reAdjust, and setParam before it when the records need the map. reAdjust first
 * deletes TADJTIME0 rows of doctype 'A' dated in the range. It then reads the employee's
 * Tabsent_nstda rows inside the range with wf_status '6' or '4', ordered by start and end time,
 * and has each regenerate its record with the shared param map. Errors are logged through MyLog
 * and not thrown.
 */
package com.daltafen.library.timeattendance;

import com.daltafen.library.database.CscConnection;
import com.daltafen.library.database.StaticProperties;
import com.daltafen.library.databean.Tabsent_nstda;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.UProfile;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;

public class ReAdjustAlignment {
	
	private String strEmp;
	private String strDate;
	private String endDate;
	private UProfile upf;
	private HashMap param;
	
	public void setParam(HashMap param) {
		this.param = param;
	}
	
	private void setEmp(String emp) {
		strEmp = emp;
	}
	private void setStartDate(String startDate) {
		strDate = startDate;
	}
	private void setEndDate(String endDate) {
		this.endDate = endDate;
	}
	/**
	 * A null profile is only logged and leaves upf unchanged, so a later reAdjust on a fresh
	 * object fails and that failure is logged.
	 */
	private void setUProfile(UProfile upf) {
		if (upf != null)
			this.upf = upf;
		else {
			MyLog.debug("!! Uprofile is null in ReAdjustAlignment.setUProfile() !!");
		}
	}

	public void setProp(String emp, String startDate, String endDate, UProfile upf) {
		this.setEmp(emp);
		this.setStartDate(startDate);
		this.setEndDate(endDate);
		this.setUProfile(upf);
	}
	
	public ReAdjustAlignment() {
		
	}
	
	// doubles single quotes so a value cannot break out of its SQL string literal
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	private void reAdjAbsent() {
		StringBuffer filter = new StringBuffer();
		DbInquiry inq = null;
		try {
			// The deletion runs on its own connection and is committed before the absences are
			// read; a failed delete is only logged and regeneration still runs.
			removeOldAdjust();
			filter.append("employeeid = '").append(escapeSql(this.strEmp)).append("' ");
			// Only absences wholly inside the range match: start on or after strDate and end on or
			// before endDate.
			filter.append("and start_date >= '").append(escapeSql(this.strDate)).append("' ");
			filter.append("and end_date <= '").append(escapeSql(this.endDate)).append("' ");
			filter.append("and wf_status in ('6','4')");
			inq = new InitialInquiry(upf).getDbInquiry();
			inq.setSchemaName(upf.getSchemaName());
			inq.initMyTable("Tabsent_nstda", filter.toString(),"");
			inq.setColumn("*");
			inq.setOrderBy("start_time,end_time");
			inq.refresh();
			Tabsent_nstda recAbsent;
			while(inq.next()) {
				recAbsent = (Tabsent_nstda) inq.getCurrentDbRecord();
				recAbsent.setParam(param);
				recAbsent.genRecord(true);
			}
		} catch(Exception ex) {
			MyLog.error("!! Error in ReAdjustAlignment.setAbsentList !!");
		} finally{
			// inq is still null when the failure came before getDbInquiry; the exception this
			// raises is caught here and logged.
			try {
				inq.closeConnection();	
			} catch (Exception e1) {
				MyLog.error("!! Error : can't close inq in ReAdjustAlignment.setAbsentList() !!");
			}		
		}	
	}
	
	private void removeOldAdjust() {
		PreparedStatement stm = null;
		CscConnection con = null;
		StringBuffer sql = new StringBuffer();
		try {
			sql.append("delete tadjtime0 where employeeid = ? ");
			sql.append("and docdate >= ? ");
			sql.append("and docdate <= ? ");
			sql.append("and doctype = 'A'");
			con = (CscConnection)StaticProperties.myConnection.getConnection(upf.getDbName(),upf);
			// With auto-commit off the delete takes effect only at commit; an SQLException before
			// that is logged and the connection closed uncommitted.
			con.setAutoCommit(false);
			stm = con.prepareStatement(sql.toString());
			stm.setString(1, this.strEmp);
			stm.setString(2, this.strDate);
			stm.setString(3, this.endDate);
			stm.executeUpdate();
			con.commit();
		} catch(SQLException e) {
			MyLog.error("!! Error in ReAdjustAlignment.removeOldAdjust, can't delete record in TADJTIME0 !!");
		} finally {
			try {
				if(stm != null) stm.close();
				if(con != null) con.close();
			} catch (SQLException e1) {
				MyLog.error("!! Error in ReAdjustAlignment.removeOldAdjust, can't close connection !!");
			}
		}
	}
	
	public void reAdjust() {
		this.reAdjAbsent();
	}
}
