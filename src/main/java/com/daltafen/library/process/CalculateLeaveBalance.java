/*
 * Builds each employee's non-annual leave balance rows for one year, then runs the annual,
 * compensate and public holiday leave calculators. process() gets the employee list, either the
 * inherited processList or a memployee query filtered by the process condition, and loads the
 * event groups of each branch into hmEvent. createBalance then writes one Mempl_vacation row per
 * employee and per event group of that employee's branch. The year comes from
 * getParamData("yearid"), and the "other" flag is put into data and hmParam before each calculator
 * is given data. initEventGrp must run before createLeaveBalance, because createBalance only reads
 * hmEvent.
 */
package com.daltafen.library.process;

import com.daltafen.library.database.CscConnection;
import com.daltafen.library.database.StaticConfig;
import com.daltafen.library.database.StaticProperties;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialEnvironment;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.timeattendance.ManageEmpLeaveStat;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class CalculateLeaveBalance extends ProcessTimeBase {

	/**
	 * Maps a branch id to a HashMap from eventgrpid to its event group DbRecord; a later row with
	 * the same branch and eventgrpid replaces the earlier one.
	 */
	public HashMap hmEvent = new HashMap();

	/**
	 * The query runs only when hmParam holds the filterProcess key, which setParamData() puts
	 * there first; without it a message is set and an empty Vector is returned, and on any error
	 * the rows read so far are returned.
	 */
	public Vector getProcessList() {
		CscConnection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		Vector v = new Vector();
		try {
			this.setParamData();
			String branchid = getFieldBranchValue();
			if (hmParam.containsKey("filterProcess")) {
				conn = (CscConnection) StaticProperties.myConnection
						.getConnection(upf.get("dbname"));
				stmt = conn.createStatement();
				rs = stmt.executeQuery(this.getQuery());
				while (rs.next()) {
					HashMap empProp = new HashMap();
					empProp.put("employeeid", rs.getString("employeeid"));
					empProp.put("status", rs.getString("status"));
					empProp.put("startdate", rs.getString("startdate"));
					empProp.put("endworkdate", rs.getString("endworkdate"));
					empProp.put("approve_date", rs.getString("approve_date"));
					empProp.put("publicholiday", rs.getString("publicholiday"));
					empProp.put("time0", rs.getString("time0"));
					// A non-empty TALVFD config names the column that getQuery also selects, so
					// its value becomes the branchid used to look up hmEvent; an empty config
					// falls back to the branch column.
					if (!branchid.equals(""))
						empProp.put("branchid", rs.getString(branchid));
					else
						empProp.put("branchid", rs.getString("branch"));
					v.addElement(empProp);
				}
			} else {
				this
						.setFullMessage("Error : condition for query employee is null, process will be terminated !!");
			}
		} catch (Exception e) {
			MyLog.error("!! Error in TransferTimeProcess.getProcessList() !!");
			MyLog.error(this, upf, e);
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
				if (conn != null)
					conn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return v;
	}

	/**
	 * A filter that already contains "memployee.employeeid between" is used as it stands, any
	 * other non-empty filter is ANDed with the status list, and an empty or absent one leaves the
	 * status list alone; on an exception the SQL built so far is returned.
	 */
	private String getQuery() {
		String sql = "";
		try {
			String branchid = getFieldBranchValue();
			InitialEnvironment inv = new InitialEnvironment(upf.getDbName());
			inv.getValue("datasource-dbtype");
			sql = "select employeeid,companyid,status,startdate,time0,approve_date,endworkdate,"
					+ "resigndate,publicholiday,branch "
					+ (!branchid.equals("") ? "," + branchid : "")
					+ " from memployee " + " where  ";
			if (hmParam.containsKey("filterProcess")
					&& ((String) hmParam.get("filterProcess")).length() > 0) {
				String flp = (String) hmParam.get("filterProcess");
				if (flp.indexOf("memployee.employeeid between") > -1) {
					sql += (String) hmParam.get("filterProcess");
				} else {
					sql += (String) hmParam.get("filterProcess")
							+ " AND memployee.status in ('A','B','S','V','W')";
				}
			} else {
				sql += " memployee.status in ('A','B','S','V','W') ";
			}
			sql += " ORDER BY EMPLOYEEID ";
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return sql;
	}

	/**
	 * The "branchid" default survives only if the config lookup throws; otherwise the config value
	 * is returned even when it is empty.
	 */
	private String getFieldBranchValue() {
		String fld = "branchid";
		try {
			fld = StaticConfig.getConfigCompany(upf, "TALVFD");
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return fld;
	}

	/**
	 * Employees and event groups are loaded before the balances that read them; the three
	 * calculators run after, each catching and logging its own failure, so one failing does not
	 * stop the next.
	 */
	public void process() throws Exception {
		Vector vEmp = getEmpList();
		initEventGrp();
		createLeaveBalance(vEmp);
		createAnnualLeave();
		createCompensateLeave();
		createPublicHolidayLeave(vEmp);
	}

	/**
	 * Shares this run's upf, data and yearid with CalculateVacation_New, which initEventGrp's
	 * filter leaves to handle the annual types.
	 */
	private void createAnnualLeave() {
		try {
			MyLog.debug("!! cal annual leave !!");
			data.put("other", "true");
			hmParam.put("other", "true");
			CalculateVacation_New cn = new CalculateVacation_New();
			cn.upf = this.upf;
			cn.setParam(data);
			cn.setYearId(Integer.parseInt(getParamData("yearid")));
			cn.process();
		} catch (Exception e) {
			MyLog.error(this, upf, e);
		}
	}

	/**
	 * Unlike the other calculators, the public holiday one is given the same employee list this
	 * run used, through setFixEmpList.
	 */
	private void createPublicHolidayLeave(Vector vemp) {
		try {
			MyLog.debug("!! cal public leave !!");
			data.put("other", "true");
			hmParam.put("other", "true");
			CalculatePHLeave cn = new CalculatePHLeave();
			cn.upf = this.upf;
			cn.setParam(data);
			cn.setFixEmpList(vemp);
			cn.setYearId(Integer.parseInt(getParamData("yearid")));
			cn.process();
		} catch (Exception e) {
			MyLog.error(this, upf, e);
		}
	}

	private void createCompensateLeave() {
		try {
			MyLog.debug("!! cal compensate leave !!");
			data.put("other", "true");
			hmParam.put("other", "true");
			CalculateCompenLeave cn = new CalculateCompenLeave();
			cn.upf = this.upf;
			cn.setParam(data);
			cn.setYearId(Integer.parseInt(getParamData("yearid")));
			cn.process();
		} catch (Exception e) {
			MyLog.error(this, upf, e);
		}
	}

	/**
	 * createBalance catches its own errors, so one bad employee does not end the loop.
	 */
	private void createLeaveBalance(Vector vEmp) {
		try {
			MyLog.debug("!! cal non annual type leave balance !!");
			for (int i = 0; i < vEmp.size(); i++) {
				HashMap empProp = (HashMap) vEmp.get(i);
				createBalance(empProp);
			}
		} catch (Exception e) {
			MyLog.error(this, upf, e);
		}
	}

	/**
	 * For each event group of the employee's branch, loads or starts the Mempl_vacation row keyed
	 * by employee, company, event group and year, resets the last_* fields and sets the vacation1
	 * entitlement from the employee's status and approve_date year.
	 */
	private void createBalance(HashMap emp)  {
		try {
			StringBuffer sb = null;
			CscCalendar appdate;
			if (hmEvent.containsKey(emp.get("branchid"))) {
				HashMap allevent = (HashMap) hmEvent.get(emp.get("branchid"));
				Iterator it = allevent.keySet().iterator();
				while (it.hasNext()) {
					try {
						sb = new StringBuffer();
						String key = (String) it.next();
						DbRecord dbEvent = (DbRecord) allevent.get(key);
						DbRecord db = (new InitialRecord(upf))
								.getDbRecord("Mempl_vacation");
						db.setColumn("*");
						db.set("employeeid", this.getHashMapValue("employeeid",
								emp));
						db.set("companyid", upf.getCompanyid());
						db.set("eventgrp", dbEvent.getString("eventgrpid"));
						db.set("yearid", this.getParamData("yearid"));
						// When search does not find exactly one row, vacation0 and vacation1 start
						// at zero; otherwise their stored values stay unless a rule below replaces
						// them.
						if (db.search() != 1) {
							db.set("vacation0", "00:00:00");
							db.set("vacation1", "00:00:00");
						}
						db.set("last_v0", "00:00:00");
						db.set("last_v1", "00:00:00");
						db.set("last_total", "00:00:00");
						db.set("last_remain", "00:00:00");
						db.set("actorid", "CALVAC");
						appdate = new CscCalendar(getHashMapValue("approve_date", emp));
						// Active employees, and those whose end-work year is not before the param
						// year, get limits hours when approved in or before that year and
						// limit_probation hours when approved later, so a limits of "10" becomes
						// "10:00:00".
						if (getHashMapValue("status", emp).equals("A") || isQuitCurYear(emp)) {
							if(appdate.getYear() <= Integer.parseInt(getParamData("yearid"))){
								db.set("vacation1", dbEvent.getString("limits")+":00:00");
							}else{
								db.set("vacation1", dbEvent.getString("limit_probation")+":00:00");
							}
							// A non-empty limitformula replaces the hours above with the value
							// ManageEmpLeaveStat computes for this employee and event group.
							if(!dbEvent.getString("limitformula").equals("")){
								ManageEmpLeaveStat mels = ManageEmpLeaveStat.newInstance(this.getUProfile(),this.getHashMapValue("employeeid", emp),dbEvent.getString("eventgrpid"));
								db.set("vacation1", mels.getLeaveInAdv(mels.getLeaveProp(dbEvent.getString("eventgrpid"))));
							}
						} else if (getHashMapValue("status", emp).equals("V")) {
							if (appdate.getYear() >= Integer
									.parseInt(this.getParamData("yearid")))
								db.set("vacation1", dbEvent.getString("limits")+":00:00");
						}
						
						// COT and COF groups always end at zero, whatever the rules above set.
						if(db.getString("eventgrp").equals("COT") || db.getString("eventgrp").equals("COF")){
							db.set("vacation1","00:00:00");
						}
						
						db.save();
						sb.append("!! Insert unexist data ").append(
								this.getParamData("yearid"));
						sb.append(":").append(db.getString("employeeid"));
						sb.append(" ").append(dbEvent.getString("eventgrp"));
						System.out.print("!! Insert unexist data "
								+ db.getString("employeeid"));
					} catch (Exception e) {
						MyLog.error(this, upf, e);
					}
				}
			} else
				MyLog.debug("!! branchid not found , balance will not be create : "
						+ emp.get("branchid"));
		} catch (Exception e) {
			MyLog.error(this, upf, e);
		}
		return ;
	}

	/**
	 * Returns "" when the key is absent, so callers can compare the result or parse it as a date
	 * without a null check.
	 */
	private String getHashMapValue(String field, HashMap hm)  {
		try {
			if (hm.containsKey(field))
				return (String) hm.get(field);
			else
				MyLog.debug("!! key not found on hashmap !!");
		} catch (Exception e) {
			MyLog.error(this, upf, e);
		}
		return "";
	}

	private void deleteExistLeave(Vector vc) {
		CscConnection conn = null;
		Statement stmt = null;
		try {
			if (OverwriteExistLeave()) {
				String yearid = getParamData("yearid");
				if (!yearid.equals("")) {
					StringBuffer sql = null;
					conn = (CscConnection) StaticProperties.myConnection
							.getConnection(upf.get("dbname"));
					stmt = conn.createStatement();
					for (int i = 0; i < vc.size(); i++) {
						try {
							HashMap hm = (HashMap) vc.get(i);
							sql = new StringBuffer();
							sql.append("delete from mempl_vacation where employeeid = '");
							sql.append((String) hm.get("employeeid")).append(
									"' and yearid = ");
							sql.append(yearid);
							MyLog.debug("!! delete existing balance : " + sql);
							stmt.executeUpdate(sql.toString());
						} catch (Exception e) {
							MyLog.error(this, upf, e);
						}
					}
				} else {
					MyLog.error("!! Yearid is blank process will be terminated !!");
				}
			}
		} catch (Exception e) {
			MyLog.error(this, upf, e);
		} finally {
			try {
				if (stmt != null)
					stmt.close();
				if (conn != null)
					conn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Groups every event group row, except the excluded day types and eventgrpid J, under its
	 * branchid in hmEvent.
	 */
	private void initEventGrp() {
		try {
			DbRecord db;
			DbInquiry inq = (new InitialInquiry(upf))
					.getDbInquiry("Meventgrp1");
			inq.setColumn("*");
			inq.setFilter("daytype not in ('1','5','6','9') and eventgrpid != 'J'"); // not include annual type
			inq.refresh();
			HashMap hmGroup = null;
			while (inq.next()) {
				db = inq.getCurrentDbRecord().cloneRecord(false);
				if (hmEvent.containsKey(db.getString("branchid")))
					hmGroup = (HashMap) hmEvent.get(db.getString("branchid"));
				else
					hmGroup = new HashMap();
				hmGroup.put(db.getString("eventgrpid"), db);
				hmEvent.put(db.getString("branchid"), hmGroup);
			}
		} catch (Exception e) {
			MyLog.error(this, upf, e);
		}
	}

	/**
	 * Returns false only when "overwrite" is present and not "true"; a missing key or an error
	 * gives true.
	 */
	private boolean OverwriteExistLeave() {
		try {
			if (data.containsKey("overwrite")) {
				String overwrite = (String) data.get("overwrite");
				if (overwrite.equals("true"))
					return true;
				else
					return false;
			}
		} catch (Exception e) {
			MyLog.error(this, upf, e);
		}
		return true;
	}

	private boolean isFromQueue() {
		boolean rtn = false;
		try {
			if (this.getParamData("isAuto").equals("true"))
				rtn = true;
		} catch (Exception e) {
			MyLog.error(this, upf, e);
		}
		return rtn;
	}

	/**
	 * Replaces filterProcess with the current process condition each time it is called.
	 */
	public void setParamData() {
		try {
			hmParam.put("filterProcess", getProcessCondition());
		} catch (Exception e) {
			MyLog.error(this, e);
		}
	}

	/**
	 * Writes the same value into both data and hmParam, creating either map when it is null.
	 */
	public void setParamData(String field, String value) {
		try {
			if (hmParam == null)
				hmParam = new HashMap();
			if (data == null)
				data = new HashMap();
			data.put(field, value);
			hmParam.put(field, value);
		} catch (Exception e) {
			MyLog.error(this, e);
		}
	}

	/**
	 * yearid is read only from data and falls back to the current year as a string; other fields
	 * go to the superclass, and an exception gives "".
	 */
	public String getParamData(String field) {
		try {
			if (field.equalsIgnoreCase("yearid"))
				if (data.containsKey("yearid"))
					return (String) data.get(field);
				else {
					MyLog
							.debug(" !! param yearid not found , current year will be set to default value ");
					return String.valueOf(new CscCalendar().getYear());
				}
			else
				return super.getParamData(field);
		} catch (Exception e) {
			MyLog.error(this, upf, e);
		}
		return "";
	}

	/**
	 * getProcessList later replaces this empty filterProcess through setParamData().
	 */
	private void setDefaultParam() {
		try {
			hmParam.put("filterProcess", "");
			hmParam.put("isQuqueProcess", "true");
		} catch (Exception e) {
			MyLog.error(this, e);
		}
	}

	/**
	 * A null processList means no list was supplied, so defaults are set and employees are queried
	 * from memployee.
	 */
	private Vector getEmpList() {
		if (processList == null) {
			MyLog.error("!! CalculateVaction_New is from CSC_QUQUE !!");
			this.setDefaultParam();
			return this.getProcessList();
		} else
			return processList;
	}

	/**
	 * Compares the end-work year with the year CscCalendar reads from the yearid string; ending in
	 * that year or later gives true, and any parse error gives false.
	 */
	private boolean isQuitCurYear(HashMap emp) {
		try {
			CscCalendar csendw = new CscCalendar(getHashMapValue("endworkdate",
					emp));
			CscCalendar csyearid = new CscCalendar(getParamData("yearid"));
			if (csendw.getYear() < csyearid.getYear())
				return false;
			else
				return true;
		} catch (Exception e) {
			MyLog.error(this, upf, e);
		}
		return false;
	}
}
