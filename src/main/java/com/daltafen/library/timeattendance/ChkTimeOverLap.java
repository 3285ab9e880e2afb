/*
 * Checks whether a requested absence period for one employee clashes with another row in
 * tabsent_nstda whose approve is not W and whose wf_status is 4 or 6. A setProp overload loads the
 * request fields, normalises the times to the hh.mm form and builds the combined start and end
 * strings. setExceptDocId may name one absentid to leave out, and both of these calls must come
 * before chkTimeOverlap. That method picks a PostgreSQL, SQL Server or Oracle query by the
 * configured database type. It then re-tests each returned row in Java with CscCalendar and keeps
 * the first clashing absentid for getExistDoc.
 */
package com.daltafen.library.timeattendance;

import com.daltafen.library.database.CscConnection;
import com.daltafen.library.database.StaticProperties;
import com.daltafen.library.databean.Tabsent_error;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialEnvironment;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.UProfile;

import java.sql.ResultSet;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.Vector;

public class ChkTimeOverLap {

	/**
	 * Stays 00000 until a setProp call sets the employee; single quotes are doubled because the
	 * value is pasted into all three queries.
	 */
	private String employeeid = "00000";

	private String absentid = "";

	private String companyid = "";
	
	/**
	 * The four date and time fields default to the current date and time at construction, so any
	 * value that a setProp call fails to set keeps that default.
	 */
	private String strDate = new CscCalendar().getYYYYMMDD();

	private String endDate = new CscCalendar().getYYYYMMDD();

	private String strTime = new CscCalendar().getHHMM();

	private String endTime = new CscCalendar().getHHMM();

	/**
	 * Built as date, space, time, e.g. yyyy-mm-dd 08.30; only the SQL Server and Oracle queries
	 * read it, and the PostgreSQL query uses the separate parts.
	 */
	private String dtStdate = "";

	private String dtEndate = "";

	private UProfile upf = null;

	/**
	 * Holds the Tabsent_error records that saveLog saves and getData returns.
	 */
	private Vector vAbsent = new Vector();

	/**
	 * Empty until chkTimeOverlap finds a clash; it is not reset between calls.
	 */
	private String existDoc = "";
	
	/**
	 * Empty means no row is excluded; otherwise each query adds absentid != this value.
	 */
	private String exc_absentid = "";

	public ChkTimeOverLap() {
	}

	public ChkTimeOverLap(DbRecord tabsent) {
		try {
			setProp(tabsent);
		} catch (Exception e) {
			MyLog.error(
					"!! Error : can't set properties in ChkTimeOverLap.ChkTimeOverlap() !!",
					e);
		}

	}

	/**
	 * <pre>
	 * 0 absentid
	 * 1 employeeid
	 * 2 companyid
	 * 3 start_date
	 * 4 start_time
	 * 5 end_date
	 * 6 end_time
	 * 
	 * </pre>
	 * @param tabsent
	 */
	public void setProp(String[] tabsent,UProfile upf) {
		// The array must hold the seven values in the order listed; a shorter array throws inside
		// the try, so the setters before the failing index have run and the rest keep their
		// earlier values.
		try {
			setAbsentID(tabsent[0]);
			setEmployee(tabsent[1]);
			setCompanyid(tabsent[2]);
			setStartDate(tabsent[3]);
			setStartTime(tabsent[4]);
			setEndDate(tabsent[5]);
			setEndTime(tabsent[6]);
			setUProfile(upf);
			// Must follow the date and time setters, because the combined strings are built from
			// their current values.
			setDateTimeStart();
			setDateTimeEnd();
		} catch (Exception e) {
			MyLog
					.error(
							"!! Error : can't set properties in ChkTimeOverLap.setProp() !!",
							e);
		}
	}
	
	public void setProp(DbRecord tabsent) {
		try {
			setAbsentID(tabsent.getString("absentid"));
			setEmployee(tabsent.getString("employeeid"));
			setCompanyid(tabsent.getString("companyid"));
			setStartDate(tabsent.getString("start_date"));
			setStartTime(tabsent.getString("start_time"));
			setEndDate(tabsent.getString("end_date"));
			setEndTime(tabsent.getString("end_time"));
			// Takes the profile from the record itself; the overload below takes it as a separate
			// argument.
			setUProfile(tabsent.getUProfile());
			setDateTimeStart();
			setDateTimeEnd();
		} catch (Exception e) {
			MyLog
					.error(
							"!! Error : can't set properties in ChkTimeOverLap.setProp() !!",
							e);
		}
	}
	
	public void setProp(DbRecord tabsent,UProfile upf) {
		try {
			setAbsentID(tabsent.getString("absentid"));
			setEmployee(tabsent.getString("employeeid"));
			setCompanyid(tabsent.getString("companyid"));
			setStartDate(tabsent.getString("start_date"));
			setStartTime(tabsent.getString("start_time"));
			setEndDate(tabsent.getString("end_date"));
			setEndTime(tabsent.getString("end_time"));
			setUProfile(upf);
			setDateTimeStart();
			setDateTimeEnd();
		} catch (Exception e) {
			MyLog
					.error(
							"!! Error : can't set properties in ChkTimeOverLap.setProp() !!",
							e);
		}
	}
	
	/**
	 * Must be called before chkTimeOverlap for the given document to be left out of the query.
	 */
	public void setExceptDocId(String absid) {
		exc_absentid = escapeSql(absid);
	}

	// doubles single quotes so the value can be embedded in an SQL string literal
	private static String escapeSql(String value) {
		// A null value passes through as null.
		return value == null ? null : value.replace("'", "''");
	}

	private void setDateTimeStart() {
		try {
			dtStdate = strDate + " " + strTime;
		} catch (Exception e) {
			MyLog
					.error(
							"!! Error : can't set DateTimeStart in ChkTimeOverLap !!",
							e);
		}
	}

	private void setDateTimeEnd() {
		try {
			dtEndate = endDate + " " + endTime;
		} catch (Exception e) {
			MyLog
					.error(
							"!! Error : can't set DateTimeEnd in ChkTimeOverLap !!",
							e);
		}
	}

	private void setAbsentID(String id) {
		absentid = id;
	}

	private void setCompanyid(String id) {
		companyid = id;
	}

	private void setUProfile(UProfile upf) {
		this.upf = upf;
	}

	private void setEmployee(String emp) {
		employeeid = escapeSql(emp);
	}

	private void setStartDate(String stDate) {
		strDate = escapeSql(stDate);
	}

	private void setStartTime(String stTime) {
		// Parses the text as a number and formats it with two digits on each side of the point, so
		// 8.3 becomes 08.30 and 13.5 becomes 13.50. The queries read the part after the point as
		// minutes. Unparseable or null text is logged, and strTime keeps its previous value.
		DecimalFormat df = new DecimalFormat("00.00");
		try {
			strTime = df.format(Double.parseDouble(stTime));
		} catch (Exception e) {
			MyLog.error(
					"!! Error : Can't set start time in ChkTimeOverLap !!", e);
		}
	}

	private void setEndDate(String enDate) {
		endDate = escapeSql(enDate);
	}

	private void setEndTime(String enTime) {
		// Same formatting and fallback as setStartTime.
		DecimalFormat df = new DecimalFormat("00.00");
		try {
			endTime = df.format(Double.parseDouble(enTime));
		} catch (Exception e) {
			MyLog.error("!! Error : Can't set End time in ChkTimeOverLap !!", e);
		}
	}

	public Vector getData() {
		return vAbsent;
	}

	/**
	 * PGSQL matches regardless of case, but MSSQL matches only exactly, so any other value, such
	 * as mssql in lower case, gets the Oracle query; a null type throws, and chkTimeOverlap
	 * rethrows that.
	 */
	private String genQuery(String dbms) {
		if (dbms.equalsIgnoreCase("PGSQL"))	
			return getPGQuery();
		else if (dbms.equals("MSSQL"))
			return getSQLQuery();
		else
			return getOrclQuery();
	}

	/**
	 * OVERLAPS treats each period as half-open, so a request ending at 08:30 does not clash with
	 * one starting at 08:30. Like the other queries, it skips rows with approve W and the excepted
	 * document id.
	 */
	private String getPGQuery() {
		StringBuffer sql = new StringBuffer();
		try {
			sql.append(" select absentid,emp_request,employeeid,start_date,end_date,start_time,end_time,type_absent ");
			sql.append(" from tabsent_nstda ");
			sql.append(" where approve != 'W' and wf_status in ('4','6') and employeeid = '").append(employeeid).append("' and ");
			// Each stored start and end is rebuilt as a timestamp: the numeric time is printed
			// with a decimal point, the point becomes a colon, and the text is parsed as
			// yyyy-mm-dd hh24:mi.
			sql.append(" (to_timestamp(concat(start_date,' ',replace(to_char(start_time,'90D99'),'.',':')), 'YYYY-MM-DD HH24:MI'), ");
			sql.append(" to_timestamp(concat(end_date,' ',replace(to_char(end_time,'90D99'), '.', ':')), 'YYYY-MM-DD HH24:MI')) ");
			sql.append(" OVERLAPS ");
			// The request bounds get the same dot-to-colon change, so 08.30 becomes 08:30.
			sql.append(" (to_timestamp('").append(strDate).append(" ").append(strTime.replace(".",":")).append("','YYYY-MM-DD HH24:MI')");
			sql.append(", to_timestamp('").append(endDate).append(" ").append(endTime.replace(".",":")).append("','YYYY-MM-DD HH24:MI')) ");
			if (!exc_absentid.equals(""))
				sql.append(" and absentid != '").append(exc_absentid).append("'");
		} catch (Exception e) {
			MyLog.error(this, upf, e);
		}
		return sql.toString();
	}
	
	private String getSQLQuery() {
		StringBuffer sql = new StringBuffer();
		try {
			sql.append(" select absentid,emp_request,employeeid,start_date,end_date,start_time,end_time,type_absent ");
			sql.append(" from tabsent_nstda ");
			sql.append(" where approve != 'W' and wf_status in ('4','6') and employeeid = '").append(employeeid).append("' and ");
			// The four OR'ed groups match a stored period that starts inside the request and ends
			// at or after its end, one that ends inside it and starts at or before its start, one
			// that covers it, or one that lies within it. All bounds are inclusive, so a stored
			// period ending exactly when the request starts is returned, and the Java test in
			// chkTimeOverlap then rejects it.
			sql.append("	( ");
			sql.append("		( ");
			sql.append("			( ");
			// Style 120 reads ODBC canonical yyyy-mm-dd hh:mi text, so the dot in both the stored
			// time and dtStdate/dtEndate is replaced by a colon first.
			sql.append("			 convert(datetime, start_date + ' ' + replace(start_time,'.',':'), 120) >= convert(datetime, replace('").append(dtStdate).append("','.',':'), 120) ");
			sql.append("			 and convert(datetime, start_date + ' ' + replace(start_time,'.',':'), 120) <= convert(datetime, replace('").append(dtEndate).append("','.',':'), 120) ");
			sql.append("			) ");
			sql.append("			and convert(datetime, end_date + ' ' + replace(end_time,'.',':'), 120) >= convert(datetime, replace('").append(dtEndate).append("','.',':'), 120) ");
			sql.append("		) ");
			sql.append("        or ");
			sql.append("		( ");
			sql.append("			( ");
			sql.append(" 			convert(datetime, end_date + ' ' + replace(end_time,'.',':'), 120) >= convert(datetime, replace('").append(dtStdate).append("','.',':'), 120) ");
			sql.append("			and convert(datetime, end_date + ' ' + replace(end_time,'.',':'), 120) <= convert(datetime, replace('").append(dtEndate).append("','.',':'), 120) ");
			sql.append("			) ");
			sql.append("			and convert(datetime, start_date + ' ' + replace(start_time,'.',':'), 120) <= convert(datetime, replace('").append(dtStdate).append("','.',':'), 120) ");
			sql.append("		) ");
			sql.append("		or ");
			sql.append("		( ");
			sql.append("			convert(datetime, start_date + ' ' + replace(start_time,'.',':'), 120) <= convert(datetime, replace('").append(dtStdate).append("','.',':'), 120) ");
			sql.append("			and convert(datetime, end_date + ' ' + replace(end_time,'.',':'), 120) >= convert(datetime, replace('").append(dtEndate).append("','.',':'), 120) ");
			sql.append("		)  ");
			sql.append("		or ");
			sql.append("		( ");
			sql.append("			( ");
			sql.append("			 convert(datetime, start_date + ' ' + replace(start_time,'.',':'), 120) >= convert(datetime, replace('").append(dtStdate).append("','.',':'), 120) ");
			sql.append("			 and convert(datetime, start_date + ' ' + replace(start_time,'.',':'), 120) <= convert(datetime, replace('").append(dtEndate).append("','.',':'), 120) ");
			sql.append("			) ");
			sql.append("			and ");
			sql.append("			( ");
			sql.append("			 convert(datetime, end_date + ' ' + replace(end_time,'.',':'), 120) >= convert(datetime, replace('").append(dtStdate).append("','.',':'), 120) ");
			sql.append("			 and convert(datetime, end_date + ' ' + replace(end_time,'.',':'), 120) <= convert(datetime, replace('").append(dtEndate).append("','.',':'), 120) ");
			sql.append("			) ");
			sql.append("		) ");
			sql.append("	) ");
			if (!exc_absentid.equals(""))
				sql.append(" and absentid != '").append(exc_absentid).append("'");
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return sql.toString();
	}

	private String getOrclQuery() {
		StringBuffer sql = new StringBuffer();
		try {
			sql.append("select absentid,emp_request,employeeid,start_date,end_date,start_time,end_time,type_absent ");
			sql.append(" from tabsent_nstda ");
			sql.append(" where approve != 'W' and wf_status in ('4','6') and employeeid = '").append(employeeid).append("' and ");
			// Same four inclusive cases as getSQLQuery; here the time keeps its dot, because the
			// HH24.Mi mask reads it, so dtStdate and dtEndate are passed unchanged.
			sql.append(" ( ");
			sql.append(" ( ");
			sql.append("  ( ");
			sql.append(" to_date(concat(concat(start_date,' '),start_time),'YYYY-MM-DD HH24.Mi') >= to_date('").append(dtStdate).append("','YYYY-MM-DD HH24.Mi')");
			sql.append(" and to_date(concat(concat(start_date,' '),start_time),'YYYY-MM-DD HH24.Mi') <= to_date('").append(dtEndate).append("','YYYY-MM-DD HH24.Mi')");
			sql.append(" )");
			sql.append(" and to_date(concat(concat(end_date,' '),end_time),'YYYY-MM-DD HH24.Mi') >= to_date('").append(dtEndate).append("','YYYY-MM-DD HH24.Mi')");
			sql.append(" ) ");
			sql.append(" or ");
			sql.append(" ( ");
			sql.append(" ( ");
			sql.append(" to_date(concat(concat(end_date,' '),end_time),'YYYY-MM-DD HH24.Mi') >= to_date('").append(dtStdate).append("','YYYY-MM-DD HH24.Mi')");
			sql.append(" and to_date(concat(concat(end_date,' '),end_time),'YYYY-MM-DD HH24.Mi') <= to_date('").append(dtEndate).append("','YYYY-MM-DD HH24.Mi')");
			sql.append(" )");
			sql.append(" and to_date(concat(concat(start_date,' '),start_time),'YYYY-MM-DD HH24.Mi') <= to_date('").append(dtStdate).append("','YYYY-MM-DD HH24.Mi')");
			sql.append(" ) ");
			sql.append(" or ");
			sql.append(" ( ");
			sql.append(" to_date(concat(concat(start_date,' '),start_time),'YYYY-MM-DD HH24.Mi') <= to_date('").append(dtStdate).append("','YYYY-MM-DD HH24.Mi')");
			sql.append(" and to_date(concat(concat(end_date,' '),end_time),'YYYY-MM-DD HH24.Mi') >= to_date('").append(dtEndate).append("','YYYY-MM-DD HH24.Mi')");
			sql.append(" ) ");
			sql.append(" or ");
			sql.append(" ( ");
			sql.append(" ( ");
			sql.append(" to_date(concat(concat(start_date,' '),start_time),'YYYY-MM-DD HH24.Mi') >= to_date('").append(dtStdate).append("','YYYY-MM-DD HH24.Mi')");
			sql.append(" and to_date(concat(concat(start_date,' '),start_time),'YYYY-MM-DD HH24.Mi') <= to_date('").append(dtEndate).append("','YYYY-MM-DD HH24.Mi')");
			sql.append(" ) ");
			sql.append(" and ");
			sql.append(" ( ");
			sql.append(" to_date(concat(concat(end_date,' '),end_time),'YYYY-MM-DD HH24.Mi') >= to_date('").append(dtStdate).append("','YYYY-MM-DD HH24.Mi')");
			sql.append(" and to_date(concat(concat(end_date,' '),end_time),'YYYY-MM-DD HH24.Mi') <= to_date('").append(dtEndate).append("','YYYY-MM-DD HH24.Mi')");
			sql.append(" ) ");
			sql.append(" ) ");
			sql.append(" ) ");
			if (!exc_absentid.equals(""))
				sql.append(" and absentid != '").append(exc_absentid).append("'");
		} catch (Exception e) {
			MyLog.error("!! Error : Can't create oracle sql command in ChkTimeOverLap !!", e);
		}
		return sql.toString();
	}

	public boolean chkTimeOverlap() {
		boolean result = false;
		CscConnection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		String sql = "";
		try {
			// A null upf throws here. The exception is logged and thrown on to the caller.
			sql = genQuery((new InitialEnvironment(upf.getDbName())).getValue(
					"datasource-dbtype"));
			// The connection is looked up by the profile's dbname entry, while the database type
			// comes from an InitialEnvironment built with getDbName.
			conn = (CscConnection) StaticProperties.myConnection
					.getConnection(upf.get("dbname"));
			stmt = conn.createStatement();
			// The SQL result is only a candidate set; each row is re-tested below with
			// CscCalendar.
			rs = stmt.executeQuery(sql.toString());
			while (rs.next()) {
				// skip the document that is itself being checked
				if (!absentid.equals(rs.getString("absentid"))) {
					CscCalendar leave1 = new CscCalendar(rs.getString("start_date"));
					leave1.setCSCTime(rs.getFloat("start_time")); 
					CscCalendar leave2 = new CscCalendar(rs.getString("end_date"));
					leave2.setCSCTime(rs.getFloat("end_time"));
					CscCalendar csc1 = new CscCalendar(strDate);
					// Float.parseFloat needs the dotted form that setStartTime produces, e.g.
					// 08.30.
					csc1.setCSCTime(Float.parseFloat(strTime));
					CscCalendar csc2 = new CscCalendar(endDate);
					csc2.setCSCTime(Float.parseFloat(endTime));
					// When the requested start is at or after its end, as in 22.00 to 06.00 on one
					// date, incDate is called on the end; the request calendars are rebuilt for
					// every row from the unchanged fields.
					if (csc1.afterEqualsDateTime(csc2))
						csc2.incDate();
					
					// The first matching row sets result and ends the loop.
					if (csc1.beforeEqualsDateTime(leave1) && leave2.afterDateTime(csc1) && leave2.beforeEqualsDateTime(csc2)) {
						// Stored period lies inside the request and ends after the request starts.
						// Touching periods never clash: for a stored 08.30 to 12.00 and a request
						// 07.00 to 08.30, every branch fails because the request end is not after
						// the stored start.
						result = true;
					} else if (csc1.afterEqualsDateTime(leave1) && csc2.beforeEqualsDateTime(leave2)) {
						// Request lies inside the stored period, with both ends inclusive.
						result = true;
					} else if (csc1.afterEqualsDateTime(leave1) && csc1.beforeDateTime(leave2) && csc2.afterDateTime(leave2)) {
						// Request starts inside the stored period and runs past its end.
						result = true;
					} else if (csc1.beforeEqualsDateTime(leave1) && csc2.afterEqualsDateTime(leave2)) {
						// Request covers the whole stored period.
						result = true;
					} else if (csc1.beforeEqualsDateTime(leave1) && csc2.afterDateTime(leave1) && csc2.beforeEqualsDateTime(leave2)) {
						// Request starts at or before the stored start and ends inside the stored
						// period.
						result = true;
					}
					 
					// existDoc receives the absentid of the first matching row.
					if (result) {
						existDoc = rs.getString("absentid");
						break;
					}
				} else {
					// The document's own row is skipped; no match has been found before it.
					result = false;
					continue;
				}
			}
		} catch (Exception e) {
			MyLog
					.error(
							"!! Error : can't create any transaction due to Uprofile is null or invalid sql command !!",
							e);
			// Wrapping makes any failure, such as a null profile, a null absentid or an SQL error,
			// reach the caller instead of a false result; the finally block runs first.
			throw new RuntimeException(e);
		} finally {
			try {
				// Any failure while closing is logged and not rethrown, so it does not replace the
				// result or the exception above.
				conn.close();
				stmt.close();
			} catch (Exception e1) {
				MyLog
						.error("!! Error :  can't close connection or statement in ChkTimeOverLap.chkTimeOverlap !!");
			}
		}
		return result;
	}

	public void saveLog() {
		try {
			if (vAbsent.size() > 0) {
				// save ข้อมูล

				for (Enumeration en = vAbsent.elements(); en.hasMoreElements();) {
					// Each element must be a Tabsent_error or the cast throws; the first failure
					// is logged and the remaining elements are not saved.
					Tabsent_error tabsentERR = (Tabsent_error) en
							.nextElement();
					tabsentERR.save();
				}
			}
		} catch (Exception e) {
			MyLog
					.error("!! Error : can't save Tabsent_error in ChkTimeOverlap.saveLog() !!");
		}
	}
	
	public String getExistDoc() {
		// Meaningful only after chkTimeOverlap returns true; otherwise it is empty or still holds
		// the value from an earlier call.
		return existDoc;
	}
}
