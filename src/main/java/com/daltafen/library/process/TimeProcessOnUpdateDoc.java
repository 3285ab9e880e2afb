/*
 * Reprocesses time for employees whose documents were edited within a date window. process first
 * rewrites the startDate and endDate entries in data into concrete dates. It then runs one union
 * query listing employee and date ranges from several edited-document tables, storing each row in
 * vcEmpList. Finally it passes each row to a new TransferTimeProcessRealTime. The order matters
 * because the query reads the window through getStartPeriod and getEndPeriod, which parse whatever
 * data holds at that moment.
 */
package com.daltafen.library.process;

import com.daltafen.library.database.CscConnection;
import com.daltafen.library.database.StaticProperties;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Vector;

public class TimeProcessOnUpdateDoc extends MyProcess {
	
	Vector vcProcList = new Vector();
	
	/**
	 * Filled only by retrieveData, which appends and never clears, and read by processTime. Each
	 * element is a map with employeeid, start_date and end_date.
	 */
	Vector vcEmpList = new Vector();
	
	public TimeProcessOnUpdateDoc() {}
	
	public Vector getProcessList() {
		Vector v = new Vector();
		v.add("processDocRetroactive");
		return v;
	}	
	
	public void process() throws Exception {
		//-- check parameter in queue list.
		chkParamQueue();
		
		//-- get employees and dates from documents edited in the period.
		retrieveData();
		
		//-- process time for each employee and date range.
		processTime();
	}

	private void processTime() {
		try {
			String emp = "";
			String st = "";
			String en = "";
			for (int i=0; i<vcEmpList.size(); i++) {
				// Each row runs in its own try, so a failure for one employee is logged and the
				// remaining rows still run, each with a fresh TransferTimeProcessRealTime.
				try {
					HashMap<String,String> hm = (HashMap<String,String>) vcEmpList.get(i);
					emp = hm.get("employeeid");
					st = hm.get("start_date");
					en = hm.get("end_date");
					
					TransferTimeProcessRealTime tr = new TransferTimeProcessRealTime();
					tr.process(upf, emp, st, en);
				} catch (Exception e) {
					MyLog.error(this, upf, e);
				}
			}
			
		} catch (Exception e) {
			MyLog.error(this, upf, e);
		}
	}
	
	private void retrieveData() {
		CscConnection conn = null;
		Statement stmt = null;
		ResultSet resultSet = null;
		HashMap<String,String> hmEmp = null;
		try {
			// The connection is taken from StaticProperties.myConnection for the profile's dbname
			// and closed in finally along with the statement and result set.
			conn = (CscConnection) StaticProperties.myConnection.getConnection(upf.get("dbname"));
			stmt = conn.createStatement();
			
			resultSet = stmt.executeQuery(getSQLQuery());
			// If reading fails part way, the rows already added stay in vcEmpList and processTime
			// still handles them.
			while (resultSet.next()) {
				hmEmp = new HashMap<String,String>();
				hmEmp.put("employeeid", resultSet.getString("employeeid"));
				hmEmp.put("start_date", resultSet.getString("start_date"));
				hmEmp.put("end_date", resultSet.getString("end_date"));
				vcEmpList.add(hmEmp);
			}
			
		} catch (Exception e) {
			MyLog.error(this, upf, e);
		} finally {
			// Each close has its own try, so a failing close still lets the later ones run.
			try {
				if (resultSet != null) resultSet.close();
			} catch (Exception e) {
				MyLog.error(this, upf, e);
			}
			try {
				if (stmt != null) stmt.close();
			} catch (Exception e) {
				MyLog.error(this, upf, e);
			}
			try {
				if (conn != null) conn.close();
			} catch (Exception e) {
				MyLog.error(this, upf, e);
			}
		}
	}
	
	private String getSQLQuery() {
		StringBuffer sb = new StringBuffer();
		try {
			// Every branch yields employeeid, start_date and end_date; single-date sources repeat
			// one date column as both ends. UNION drops duplicate rows, so an employee and date
			// found in several tables is processed once.
			sb.append("select employeeid, dateid as start_date, dateid as end_date ");
			sb.append("from tleave_summary ");
			sb.append("where edit_date between '").append(getStartPeriod().getYYYYMMDD()).append("'");
			sb.append(" and '").append(getEndPeriod().getYYYYMMDD()).append("'");
			sb.append(" and doctype = 'A' ");
			sb.append(" union ");
			sb.append("select t0.employeeid , t1.start_date , t1.end_date ");
			sb.append("from tot_m_date0 t0 left join tot_m_date1 t1 on t0.otid = t1.otid ");
			// The filter is on t1.edit_date, so t0 rows with no t1 match drop out despite the left
			// join.
			sb.append("where t1.edit_date between '").append(getStartPeriod().getYYYYMMDD()).append("'");
			sb.append(" and '").append(getEndPeriod().getYYYYMMDD()).append("' ");
			sb.append(" union ");
			sb.append("select employeeid, start_date, end_date ");
			sb.append("from tot1 ");
			sb.append("where edit_date between '").append(getStartPeriod().getYYYYMMDD()).append("' ");
			sb.append(" and '").append(getEndPeriod().getYYYYMMDD()).append("' ");
			sb.append(" union ");
			sb.append("select employeeid,swipedate as start_date,swipedate as end_date ");
			sb.append("from ttimetemp ");
			// Swipes with source '1' are left out, and grouping collapses several swipes by one
			// employee on one day into one row.
			sb.append("where source != '1' ");
			sb.append(" and edit_date between '").append(getStartPeriod().getYYYYMMDD()).append("' ");
			sb.append(" and '").append(getEndPeriod().getYYYYMMDD()).append("' ");
			sb.append(" group by employeeid, swipedate ");
			sb.append(" union ");
			sb.append("select employeeid, docdate as start_date, docdate as end_date ");
			sb.append("from tadjtime0 ");
			sb.append("where edit_date between '").append(getStartPeriod().getYYYYMMDD()).append("' ");
			sb.append(" and '").append(getEndPeriod().getYYYYMMDD()).append("' ");
			sb.append(" and updtype = 'T' ");
			sb.append(" union ");
			sb.append("select employeeid, change_date1 as start_date, change_date1 as end_date ");
			// tchholiday contributes both change_date1 and change_date2 through two selects, so
			// both days are reprocessed.
			sb.append("from tchholiday ");
			sb.append("where edit_date between '").append(getStartPeriod().getYYYYMMDD()).append("' ");
			sb.append(" and '").append(getEndPeriod().getYYYYMMDD()).append("'");
			sb.append(" union ");
			sb.append("select employeeid, change_date2 as start_date, change_date2 as end_date ");
			sb.append("from tchholiday ");
			sb.append("where edit_date between '").append(getStartPeriod().getYYYYMMDD()).append("' ");
			sb.append(" and '").append(getEndPeriod().getYYYYMMDD()).append("'");
			sb.append(" union ");
			// This last branch has no edit_date filter, so every tleave_summary row with doctype
			// 'A' and yearid '0' is included on each run.
			sb.append("select employeeid, dateid as start_date, dateid as end_date ");
			sb.append("from tleave_summary ");
			sb.append("where doctype = 'A' and yearid = '0'");
		} catch (Exception e) {
			MyLog.error(this, upf, e);
		}
		
		return sb.toString();
	}
	
	
	/**
	 * A missing startDate falls back to the current date; an exception while parsing is logged and
	 * also yields the current date.
	 */
	private CscCalendar getStartPeriod() {
		CscCalendar st = new CscCalendar();
		try {
			if (data.containsKey("startDate")) {
				st = new CscCalendar((String)data.get("startDate"));
			}
			return st;
		} catch (Exception e) {
			MyLog.error(this, upf, e);
			return new CscCalendar();
		}
	}
	
	private CscCalendar getEndPeriod() {
		CscCalendar en = new CscCalendar();
		try {
			if (data.containsKey("endDate")) {
				en = new CscCalendar((String)data.get("endDate"));
			}
			return en;
		} catch (Exception e) {
			MyLog.error(this, upf, e);
			return new CscCalendar();
		}
	}
	
	/**
	 * Normalises the queue parameters. "today" becomes the current date. Any value containing
	 * "last" becomes today minus the number it holds. A missing key becomes today.
	 * Any other value is kept as given.
	 */
	private void chkParamQueue() {
		try {
			//-- assign date to current date
            CscCalendar c1 = new CscCalendar();

            //-- assign start date
            if (data.containsKey("startDate")) {
                    //-- start date from queue control
                    if (((String)data.get("startDate")).equals("today")) {
                        data.put("startDate", c1.getDDMMYYYY());
                    }
                    //-- start date from queue control
                    else if (((String)data.get("startDate")).indexOf("last") > -1) {
                        CscCalendar c2 = new CscCalendar();
                        try {
                            String st = (String)data.get("startDate");
                            // "last3" gives 3 days back, and "last12" gives 12 days back. No
                            // number is logged and leaves today.
                            int i = Integer.parseInt(st.replaceAll("\\D+", ""));
                            c2.decDate(i);
                        } catch (Exception e) {
                            MyLog.error(this, e);
                        }
                        
                        data.put("startDate", c2.getDDMMYYYY());
                    }
            } else {
                    data.put("startDate", c1.getDDMMYYYY());
            }

            //-- assign end date
            if (data.containsKey("endDate")) {
                    if (((String)data.get("endDate")).equals("today")) {
                        data.put("endDate", c1.getDDMMYYYY());
                    }
                    //-- end date from queue control
                    else if (((String)data.get("endDate")).indexOf("last") > -1) {
                        CscCalendar c3 = new CscCalendar();
                        try {
                            String st = (String)data.get("endDate");
                            // All digits are joined wherever they sit, so "last1x2" gives 12. A
                            // number beyond int range throws, is logged, and leaves today.
                            int j = Integer.parseInt(st.replaceAll("\\D+", ""));
                            c3.decDate(j);
                        } catch (Exception e) {
                            MyLog.error(this, e);
                        }
                        
                        data.put("endDate", c3.getDDMMYYYY());
                    }
            } else {
                    data.put("endDate", c1.getDDMMYYYY());
            }
		} catch (Exception e) {
			MyLog.error(this, e);
		}
	}

}
