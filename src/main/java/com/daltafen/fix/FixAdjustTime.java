/*
 * Repairs time-attendance data by re-saving absence and overtime records that have no linked
 * adjust-time (tadjtime0) row, or for absences no leave-summary row. Each public reSave method
 * opens its own JDBC connection through initConnection, which first loads the datasource settings
 * for the profile's database. It then selects the affected ids on or after a start date and
 * re-saves each one through a DbRecord obtained from InitialRecord. The UProfile should be set
 * before any call, since it supplies both the database name and the record context. Each method
 * reports its results as a text log rather than as exceptions.
 */
package com.daltafen.fix;

import com.daltafen.library.session.DbRecord;

public class FixAdjustTime {
	/**
	 * Holds the environment for dbname; it is rebuilt on every initEnv call, so the settings are
	 * reread for each new connection.
	 */
	private com.daltafen.library.session.InitialEnvironment inv;
	private String dbURL = "";
	private String userName = "";
	private String password = "";
	private String databaseName = "";
	private String schema = "";
	private String driverName = "";
	private java.util.Vector connectionsUsed;
	private String dbVendor = "";
	/**
	 * Set by initEnv: true unless the URL is an ODBC bridge URL.
	 */
	private boolean isJdbc = false;
	private com.daltafen.library.utilities.UProfile up = null;
	private String dbname = "";

	public String getDbname() {
		return dbname;
	}

	public void setDbname(String dbname) {
		this.dbname = dbname;
	}

	public com.daltafen.library.utilities.UProfile getUProfile() {
		return up;
	}

	public void setUProfile(com.daltafen.library.utilities.UProfile up) {
		this.up = up;
	}

	/**
	 * Reads the datasource settings for the current database name.
	 */
	private void initEnv() {

		// A set profile overrides whatever setDbname stored; without one, the current dbname,
		// empty by default, selects the settings.
		if (getUProfile() != null) {
			setDbname(getUProfile().getDbName());
		}
		inv = new com.daltafen.library.session.InitialEnvironment(dbname);
		dbURL = inv.getValue("datasource-url");
		userName = inv.getValue("datasource-username");
		password = inv.getValue("datasource-password");
		databaseName = inv.getValue("datasource-dbname");
		dbVendor = inv.getValue("datasource-dbtype");
		schema = inv.getValue("schema-name");
		driverName = inv.getValue("datasource-driver");

		// Any URL containing "jdbc:odbc:" counts as the bridge: "jdbc:odbc:hr" gives false, while
		// "jdbc:oracle:thin:@h:1521:x" gives true.
		if (dbURL.indexOf("jdbc:odbc:") > -1)
			isJdbc = false;
		else
			isJdbc = true;
	}

	/**
	 * Open DB
	 */
	public java.sql.Connection initConnection() {
		java.sql.Connection conn = null;
		try {
			// Settings are reloaded first, so a changed profile or dbname takes effect on the next
			// connection; loading the driver class by name registers it with DriverManager.
			initEnv();
			Class.forName(driverName);
			conn = java.sql.DriverManager.getConnection(dbURL, userName, password);
		} catch (Exception e) {
			e.printStackTrace();
			// Failures such as a missing driver class or rejected credentials surface as an
			// unchecked exception that carries the cause, instead of a returned null.
			throw new IllegalStateException("Cannot open database connection: " + e, e);
		}
		return conn;
	}

	// Re-saves approved absences that have no adjust-time or leave-summary record
	public String reSaveTabsent(String startdate) {
		StringBuilder sb = new StringBuilder();
		java.sql.Connection conn = null;
		java.sql.ResultSet rs = null;
		java.sql.PreparedStatement pstmt = null;
		// Selects absences in workflow status 4 or 6 from startdate on; the date is bound as a
		// string, so it must use the same format as the stored start_date for the comparison to
		// hold.
		String query = " select s.absentid,s.employeeid,s.start_date,a.docid,a.doctype,s.companyid"
				+ " from tabsent_nstda s "
				+ " left join tadjtime0 a on s.absentid=a.docid "
				+ " left join tleave_summary b on s.absentid=b.docid "
				+ " where start_date>=? "
				+ "and (a.docid is null or b.docid is null) "
				+ "and s.wf_status in('4','6')";
		try {
			conn = initConnection();
			pstmt = conn.prepareStatement(query);
			pstmt.setString(1, startdate);
			rs = pstmt.executeQuery();
			// One DbRecord is reused for every row; each iteration overwrites the key columns
			// absentid and companyid before search, so the previous row's keys never leak into the
			// lookup.
			DbRecord tabsent_nstda = new com.daltafen.library.session.InitialRecord(this.getUProfile()).getDbRecord("tabsent_nstda");
			tabsent_nstda.setColumn("*");
			while (rs.next()) {			
				tabsent_nstda.set("absentid", rs.getString("absentid"));				
				tabsent_nstda.set("companyid", rs.getString("companyid"));
				// Ids the record layer cannot find are skipped with no log line; only a positive
				// save count is reported as complete, anything else as fail.
				if (tabsent_nstda.search() > 0) {
					// Stamps the row as changed by this repair before it is saved.
					tabsent_nstda.set("edit_by","resave");
					if (tabsent_nstda.save() > 0) {
						sb.append("absentid=" + rs.getString("absentid") + " complete " + "\n");
					}else {
						sb.append("absentid=" + rs.getString("absentid") + " fail " + "\n");
					}
				}
			}
			
			sb.append("...Finish resave tabsent");
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			// Errors are returned in the text, not thrown; log lines gathered before the failure
			// are lost, because only the error message is returned.
			return "[Error]" + e.getMessage();

		} finally {
			// Resources are closed in the reverse order of opening, and each reference is cleared
			// once closed.
			try {
				if (rs != null) {
					rs.close();
					rs = null;
				}
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
				if (conn != null) {
					conn.close();
					conn = null;
				}
			} catch (Exception ex) {
			}
		}
	}
	
	public String reSaveTot_m_date0(String startdate) {
		StringBuilder sb = new StringBuilder();
		java.sql.Connection conn = null;
		java.sql.ResultSet rs = null;
		java.sql.PreparedStatement pstmt = null;
		// Selects overtime lines in tot_m_date1 from startdate on that have no tadjtime0 row keyed
		// by otid; the record re-saved for each is the tot_m_date0 record with that otid and
		// companyid.
		String query = " select om.otid,om.start_date,om.start_time,a.docid,a.employeeid ese,a.doctype,om.companyid "
				+ " from tot_m_date1 om "
				+ " left join tadjtime0 a on om.otid=a.docid "
				+ " where start_date>=?"
				+ " and a.docid is null";
		try {
			conn = initConnection();
			pstmt = conn.prepareStatement(query);
			pstmt.setString(1, startdate);
			rs = pstmt.executeQuery();
			DbRecord tot_m_date0 = new com.daltafen.library.session.InitialRecord(this.getUProfile()).getDbRecord("tot_m_date0");
			tot_m_date0.setColumn("*");
			while (rs.next()) {			
				tot_m_date0.set("otid", rs.getString("otid"));				
				tot_m_date0.set("companyid", rs.getString("companyid"));
				if (tot_m_date0.search() > 0) {
					tot_m_date0.set("edit_by","resave");
					if (tot_m_date0.save() > 0) {
						sb.append("otid=" + rs.getString("otid") + " complete " + "\n");
					}else {
						sb.append("otid=" + rs.getString("otid") + " fail " + "\n");
					}
				}
			}
			
			sb.append("...Finish resave tot_m_date0");
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "[Error]" + e.getMessage();

		} finally {
			try {
				if (rs != null) {
					rs.close();
					rs = null;
				}
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
				if (conn != null) {
					conn.close();
					conn = null;
				}
			} catch (Exception ex) {
			}
		}
	}
	
	public String reSaveTot(String startdate) {
		StringBuilder sb = new StringBuilder();
		java.sql.Connection conn = null;
		java.sql.ResultSet rs = null;
		java.sql.PreparedStatement pstmt = null;
		// Same pattern for tot1 lines: the tot0 record with the line's otid and companyid is
		// re-saved when no tadjtime0 row has that otid as docid.
		String query = "select o.otid,o.employeeid,o.start_date,a.docid,a.employeeid,a.doctype,o.companyid "
				+ " from tot1 o left join tadjtime0 a on o.otid=a.docid "
				+ " where start_date>=? "
				+ "and a.docid is null ";
		try {
			conn = initConnection();
			pstmt = conn.prepareStatement(query);
			pstmt.setString(1, startdate);
			rs = pstmt.executeQuery();
			DbRecord tot0 = new com.daltafen.library.session.InitialRecord(this.getUProfile()).getDbRecord("tot0");
			tot0.setColumn("*");
			while (rs.next()) {			
				tot0.set("otid", rs.getString("otid"));
				tot0.set("companyid", rs.getString("companyid"));
				if (tot0.search() > 0) {
                    tot0.set("edit_by","resave");
					if (tot0.save() > 0) {
						sb.append("otid=" + rs.getString("otid") + " complete " + "\n");
					}else {
						sb.append("otid=" + rs.getString("otid") + " fail " + "\n");
					}
				}
			}
			
			sb.append("...Finish resave tot0");
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "[Error]" + e.getMessage();

		} finally {
			try {
				if (rs != null) {
					rs.close();
					rs = null;
				}
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
				if (conn != null) {
					conn.close();
					conn = null;
				}
			} catch (Exception ex) {
			}
		}
	}
}
