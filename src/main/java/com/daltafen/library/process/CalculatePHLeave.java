package com.daltafen.library.process;

import com.daltafen.library.database.CscConnection;
import com.daltafen.library.database.StaticConfig;
import com.daltafen.library.database.StaticProperties;
import com.daltafen.library.databean.Mtime0;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialEnvironment;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.timeattendance.DayShift;
import com.daltafen.library.timeattendance.ManageAdjustChangeHoliday;
import com.daltafen.library.timeattendance.MyBudgetYear;
import com.daltafen.library.timeattendance.Shift;
import com.daltafen.library.timeattendance.WorkingShift;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.UProfile;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class CalculatePHLeave extends ProcessTimeBase {

	public UProfile upf;

	/**
	 * Parameter map stored by setParam and setParamData(field, value); it is passed to each leave
	 * record and read for "yearid" and "other".
	 */
	public HashMap data;

	private String PH = "PH";

	/**
	 * When positive, initBudgetPeriod anchors the period to this year instead of to today.
	 */
	private int yearid = 0;

	/**
	 * Cache keyed "employeeid:yyyymmdd" holding the two-element shift in/out array, so each
	 * employee-day shift is built once.
	 */
	private HashMap hmShift = new HashMap();

	/**
	 * Maps holiday code to a map whose keys are holiday date strings inside the period; the values
	 * are empty and the map serves as a set.
	 */
	private HashMap hmHP = new HashMap();

	/**
	 * Whitelist of employee ids filled by setFixEmpList and checked by isInEmpList.
	 */
	private HashMap hmFixEmp = new HashMap();

	/**
	 * Budget start in [0] and end in [1]; both stay at the current date unless initBudgetPeriod
	 * replaces them.
	 */
	private CscCalendar period[] = { new CscCalendar(), new CscCalendar() };

	public CalculatePHLeave() {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.daltafen.library.process.ProcessTimeBase#getProcessList()
	 */
	public Vector getProcessList() {
		CscConnection conn = null;
		Statement stmt = null;
		ResultSet rs = null;

		Vector v = new Vector();

		try {
			// Puts filterProcess into hmParam from getProcessCondition, so the containsKey test
			// below passes whenever this succeeds, even for an empty filter.
			setParamData();
			getFieldBranchValue();
			if (hmParam.containsKey("filterProcess")) {
				conn = (CscConnection) StaticProperties.myConnection
						.getConnection(upf.get("dbname"));

				stmt = conn.createStatement();

				rs = stmt.executeQuery(getQuery());
				while (rs.next()) {

					// Rows whose employee id was not registered by setFixEmpList are dropped, so
					// an empty whitelist yields an empty list.
					if (isInEmpList(rs.getString("employeeid"))) {
						HashMap empProp = new HashMap();
						empProp.put("employeeid", rs
								.getString("employeeid"));
						empProp.put("status", rs
								.getString("status"));
						empProp.put("startdate", rs
								.getString("startdate"));
						empProp.put("approve_date", rs
								.getString("approve_date"));
						empProp.put("status", rs
								.getString("status"));
						empProp.put("time0", rs
								.getString("time0"));
						empProp.put("hour_d", rs.getString("hour_d"));
						empProp.put("holidaycode", rs
								.getString("holidaycode"));
						empProp.put("publicholiday", rs
								.getString("publicholiday"));
						empProp.put("eff_publicholiday", rs
								.getString("eff_publicholiday"));
						v.addElement(empProp);
					}
				}

			} else {
				this.setFullMessage("Error : condition for query employee is null, process will be terminated !!");
			}
		} catch (Exception e) {
			MyLog.error("!! Error in TransferTimeProcess.getProcessList() !!");
			MyLog.error(this, e);
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}

				if (stmt != null) {
					stmt.close();
				}

				if (conn != null) {
					conn.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		return v;
	}

	private String getQuery() {
		String sql = "";
		try {

			String branchid = getFieldBranchValue();

			InitialEnvironment inv = new InitialEnvironment(upf.getDbName());
			inv.getValue("datasource-dbtype");

			// The configured branch column name is spliced into the join; rows whose publicholiday
			// flag is '0' are excluded.
			sql = "select "
					+ "memployee.employeeid,"
					+ "memployee.companyid,"
					+ "memployee.publicholiday,"
					+ "memployee.status,"
					+ "memployee.startdate,"
					+ "memployee.time0,"
					+ "memployee.approve_date,"
					+ "memployee.resigndate,"
					+ "memployee.branch,"
					+ "mtime0.hour_d,"
					+ "memployee.publicholiday,"
					+ "memployee.eff_publicholiday,"
					+ "mtime0.holidaycode " + " from memployee left join mtime0 on " + "memployee.time0"
					+ " = " + "mtime0.time0id"
					+ " " + " left join meventgrp1 on " + "memployee."
					+ branchid + " = " + "meventgrp1.branchid" + " and "
					+ "meventgrp1.eventgrpid" + " = '" + PH + "'"
					+ " where memployee.publicholiday != '0' and ";

			if (hmParam.containsKey("filterProcess")
					&& ((String) hmParam.get("filterProcess")).length() > 0) {
				String flp = (String) hmParam.get("filterProcess");
				// A filter already holding "memployee.employeeid between" is appended unchanged
				// with no status restriction, e.g. "... != '0' and memployee.employeeid between
				// 'A' and 'B' ORDER BY EMPLOYEEID"; any other filter gets the status list added.
				if (flp.indexOf("memployee.employeeid" + " between") > -1) {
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

	private String getFieldBranchValue() {
		String fld = "branchid";

		try {
			// Falls back to "branchid" only when the lookup throws; a value returned by the config
			// is used as is.
			fld = StaticConfig.getConfigCompany(upf, "TALVFD");

		} catch (Exception e) {
			MyLog.error(this, e);
		}

		return fld;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.daltafen.library.process.ProcessTimeBase#process()
	 */
	public void process() throws Exception {
		Vector vEmp = getEmpList();

		initBudgetPeriod();

		for (int i = 0; i < vEmp.size(); i++) {
			HashMap empProp = (HashMap) vEmp.get(i);

			// hmHP must hold this employee's holiday code before createBalance and createPHUsed
			// read it.
			initPublicHoliday(empProp);
			createBalance(empProp);
			createPHUsed(empProp);

		}

	}

	private void createPHUsed(HashMap emp) {
		try {
			// check this emplyee cal PH or not?
			if (getHashMapValue("publicholiday", emp).equals("1")) {

				new MyBudgetYear(upf);

				CscCalendar eff_date = new CscCalendar(getHashMapValue(
						"eff_publicholiday", emp));

				CscCalendar today = new CscCalendar();

				// only holidays up to three days ago
				today.decDate(3);

				// check public holiday code
				if (hmHP.containsKey(getHashMapValue(
						"holidaycode", emp))) {

					HashMap hmList = (HashMap) hmHP
							.get(getHashMapValue("holidaycode", emp));

					Iterator it = hmList.keySet().iterator();

					while (it.hasNext()) {
						String dkey = (String) it.next();
						CscCalendar hdate = new CscCalendar(dkey);

						// condition for create PH
						// 1.hdate is on or after eff_publicholiday
						// 2.hdate is on or before (current -3) day
					
						if (hdate.afterEqualsDate(eff_date) && hdate.beforeEqualsDate(today)) {
							createLeaveDoc(hdate, emp);
						}
					}
				}
			}

		} catch (Exception e) {
			MyLog.error(this, upf, e);
		}
	}

	/**
	 * create AUTO Public HoliDay Leave
	 * 
	 * @param hdate
	 * @param hm
	 */
	private void createLeaveDoc(CscCalendar hdate, HashMap hm) {
		DecimalFormat df = new DecimalFormat("#0.00");
		try {
			// If no shift was found the array holds nulls, so the comparison throws and the catch
			// logs it without saving a record.
			CscCalendar[] shift = getShift(hdate, hm);
			CscCalendar temp = new CscCalendar(hdate.getTimestamp());

			// The end date becomes the day after hdate whenever the shift in-time is earlier than
			// the out-time; otherwise it stays hdate.
			if (shift[0].beforeDate(shift[1])) {
				temp.incDate();
			}

			DbRecord db = new InitialRecord(upf)
					.getDbRecord("Tabsent_nstda");

			db.setParam(data);
			db.getParam().put("chkdaterequest", "true");
			db.setColumn("*");
			db.set("employeeid",
					getHashMapValue("employeeid", hm));
			db.set("companyid", upf.getCompanyid());
			db.set("type_absent", PH);
			db.set("companyid", upf.getCompanyid());
			db.set("type_absent", PH);
			db.set("start_date", hdate.getYYYYMMDD());
			// Shift times are written with two decimals, e.g. 8.5 becomes "8.50".
			db.set("start_time", df.format(shift[0].getCSCTime()));
			db.set("end_date", temp.getYYYYMMDD());
			db.set("end_time", df.format(shift[1].getCSCTime()));
			db.set("cause_absent", "AUTO GEN PH");

			// The record counts as one whole day with zero hours.
			db.set("leave_format", "0");
			db.set("leave_hour", "0");
			db.set("leave_day", "1");

			db.set("wf_status", "6");

			db.save();

		} catch (Exception e) {
			MyLog.error(this, upf, e);
		}
	}

	private CscCalendar[] getShift(CscCalendar hdate, HashMap hm) {

		CscCalendar[] sh = new CscCalendar[2];

		try {
			String time0 = (String) hm.get("time0");
			// The cache key joins employee id and day, so the same holiday for another employee is
			// computed separately.
			String key = (String) hm.get("employeeid") + ":" + hdate.getYYYYMMDD();

			// check for hmShift
			if (!hmShift.containsKey(key)) {

				DbRecord db = new InitialRecord(upf)
						.getDbRecord("Memployee");
				db.setParam("rsc_skip", "true");

				db.setColumn("employeeid,companyid,time0,status,resigndate,startdate,publicholiday");

				db.set("employeeid", (String) hm
						.get("employeeid"));
				db.set("companyid", upf.getCompanyid());

				// The shift is built only when exactly one employee row is found; otherwise
				// nothing is cached and both entries stay null.
				if (db.search() == 1) {

					Mtime0 timeRec = (Mtime0) new InitialRecord(upf)
							.getDbRecord("Mtime0");
					timeRec.setColumn("*");
					timeRec.set("time0id", db.getString("time0"));
					timeRec.set("companyid", upf.getCompanyid());
					if (timeRec.search() == 1) {
						CscCalendar cs = new CscCalendar(hdate
								.getYYYYMMDD());

						timeRec.setEmpRec(db);

						// Builds a one-day working shift, then merges shift transactions, applies
						// holiday changes and user adjustments, and links the days.
						WorkingShift wstmp = timeRec.genWorkingShift(
								new CscCalendar(cs.getTimestamp()),
								new CscCalendar(cs.getTimestamp()), "true");

						wstmp.setUProfile(upf);
						wstmp.meargeWithShiftTrans(db, new CscCalendar(cs
								.getTimestamp()), new CscCalendar(cs
								.getTimestamp()));
						wstmp.setUProfile(upf);
						wstmp.setEmployeeid(db
								.getString("employeeid"));
						wstmp.setEmpTimeCode(db.getString("time0"));
						wstmp.setEmprec(db);

						ManageAdjustChangeHoliday mac = new ManageAdjustChangeHoliday(
								upf);

						wstmp.adjustChangeHoliday(mac
										.getAdjustChangeHolidayData(wstmp, db),
								upf);
						wstmp.adjust();
						wstmp.adjShiftByUserDefind();
						wstmp.createLink();

						Iterator it = wstmp.keySet().iterator();

						while (it.hasNext()) {
							DayShift ds = (DayShift) wstmp.get((String) it
									.next());

							Iterator dit = ds.keySet().iterator();

							// Takes only the first shift of each DayShift; the same array object
							// is stored for the key each time, so the last day visited wins.
							Shift shift = (Shift) ds.get((String) dit.next());

							sh[0] = new CscCalendar(shift.get_sh_dt_in()
									.getTimestamp());
							sh[1] = new CscCalendar(shift.get_sh_dt_out()
									.getTimestamp());

							hmShift.put(key, sh);
						}
					}
				}

			} else {
				// Returns the cached array itself rather than a copy.
				sh = (CscCalendar[]) hmShift.get(key);
			}

		} catch (Exception e) {
			MyLog.error(this, upf, e);
		}

		return sh;
	}

	private void createBalance(HashMap emp) {
		try {

			DbRecord db = new InitialRecord(upf)
					.getDbRecord("Mempl_vacation");

			db.setColumn("*");
			db.set("employeeid", getHashMapValue(
					"employeeid", emp));
			db.set("companyid", upf.getCompanyid());
			db.set("eventgrp", PH);
			// The balance row is keyed on the year of the period start.
			db.set("yearid", period[0].getYear());

			// An existing row keeps its vacation0, while a new row starts at zero; the last_*
			// fields are reset on every run.
			int iRel = db.search();
			if (iRel != 1) {
				db.set("vacation0", "00:00:00");
			}

			db.set("last_v0", "00:00:00");
			db.set("last_v1", "00:00:00");
			db.set("last_total", "00:00:00");
			db.set("last_remain", "00:00:00");
			db.set("actorid", "CALPH");

			// vacation1 holds the holiday count in the hour slot of an hh:mm:ss string.
			db.set("vacation1", getBalance(emp));

			db.save();

			MyLog.debug("!! save public holiday emp : "
					+ getHashMapValue("employeeid", emp));
		} catch (Exception e) {
			MyLog.error(this, upf, e);
		}
	}

	private String getBalance(HashMap empProp) {
		String rtn = "00:00:00";

		try {
			String key = getHashMapValue("holidaycode", empProp);

			if (hmHP.containsKey(key)) {
				HashMap hm = (HashMap) hmHP.get(key);
				Iterator it = hm.keySet().iterator();

				String startdate = getHashMapValue(
						"startdate", empProp);

				CscCalendar csSt = new CscCalendar(startdate);

				int count = 0;
				while (it.hasNext()) {
					String dKey = (String) it.next();
					CscCalendar csPH = new CscCalendar(dKey);

					// An empty start date leaves count at 0, so the result is "00:00:00".
					if (!startdate.equals("")) {
						if (csPH.afterEqualsDate(csSt)) {
							count++;
						}
					}
				}

				if (count == 0) {
					rtn = "00:00:00";
					return rtn;
				}

				// Pads single digits: 3 holidays give "03:00:00", while 12 give "12:00:00".
				rtn = ((count < 10) ? "0" : "") + String.valueOf(count)
						+ ":00:00";
			}

		} catch (Exception e) {
			MyLog.error(this, upf, e);
		}

		return rtn;
	}

	private String getHashMapValue(String field, HashMap hm) {

		try {
			if (hm.containsKey(field)) {
				// A present key with a null value returns null; a missing key returns "".
				return (String) hm.get(field);
			}

			MyLog.debug("!! key not found on hashmap !!");

		} catch (Exception e) {
			MyLog.error(this, upf, e);
		}

		return "";
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.daltafen.library.process.ProcessTimeBase#setParamData()
	 */
	public void setParamData() {
		try {
			hmParam.put("filterProcess", getProcessCondition());
		} catch (Exception e) {
			MyLog.error(this, e);
		}
	}

	public void setParamData(String field, String value) {

		try {
			// Creates both maps lazily and writes the value into each.
			if (hmParam == null) {
				hmParam = new HashMap();
			}

			if (data == null) {
				data = new HashMap();
			}

			data.put(field, value);
			hmParam.put(field, value);
		} catch (Exception e) {
			MyLog.error(this, e);
		}
	}

	public String getParamData(String field) {

		try {
			// yearid is read only from data; if data is null, the exception is caught and "" is
			// returned.
			if (field.equalsIgnoreCase("yearid")) {

				if (data.containsKey("yearid")) {
					return (String) data.get(field);
				}

				return "";
			}

			return super.getParamData(field);

		} catch (Exception e) {
			MyLog.error(this, upf, e);
		}

		return "";

	}

	private void setDefaultParam() {
		try {
			// getProcessList later replaces this empty filter through setParamData, so only
			// isQuqueProcess survives.
			hmParam.put("filterProcess", "");
			hmParam.put("isQuqueProcess", "true");
		} catch (Exception e) {
			MyLog.error(this, e);
		}
	}

	private Vector getEmpList() {
		// A null processList means queue mode, and the list is queried directly.
		if (processList == null) {
			MyLog
					.error("!! CalculateVaction_New is from CSC_QUQUE !!");

			// create defualt param is queue process it will not know
			// filter
			setDefaultParam();

			return getProcessList();
		} else {
			// An "other" key in either map forces a fresh query in place of the supplied list.
			if (data.containsKey("other") || hmParam.containsKey("other")) {
				return getProcessList();
			}
		}

		return processList;
	}

	/**
	 * Sets the budget period from the company config: the given yearid if
	 * set, otherwise the period containing today.
	 */
	private void initBudgetPeriod() {

		try {
			CscCalendar lvdate = new CscCalendar();

			// get start date
			CscCalendar st = new CscCalendar(StaticConfig.getConfigCompany(
					upf, "TA1001"));

			// get end date
			CscCalendar en = new CscCalendar(StaticConfig.getConfigCompany(
					upf, "TA1002"));

			if (yearid > 0) {

				// With both ends moved to yearid, an end before the start rolls into the next
				// year, e.g. a start in April and an end in March span April of yearid to March of
				// yearid+1.
				st.setYear(yearid);
				en.setYear(yearid);
				if (en.beforeDate(st)) {
					en.incYear(1);
				}

				period[0] = st;
				period[1] = en;

				return;
			}

			if (lvdate.afterEqualsDate(st) && lvdate.beforeEqualsDate(en)) {
				period[0] = st;
				period[1] = en;
			} else if (lvdate.afterDate(en)) {
				// Moves the window forward at most two years looking for one containing today; if
				// none matches, period keeps its earlier values.
				for (int i = 1; i < 3; i++) {
					st.incYear(1);
					en.incYear(1);

					if (lvdate.afterEqualsDate(st)
							&& lvdate.beforeEqualsDate(en)) {
						period[0] = st;
						period[1] = en;

						break;
					}
				}
			} else if (lvdate.before(st)) {
				// Moves the window back at most two years in the same way.
				for (int i = 1; i < 3; i++) {
					st.decYear(1);
					en.decYear(1);

					if (lvdate.afterEqualsDate(st)
							&& lvdate.beforeEqualsDate(en)) {
						period[0] = st;
						period[1] = en;

						break;
					}
				}
			}
		} catch (Exception e) {
			MyLog.error(this, upf, e);
		}
	}

	public void setYearId(int yearid) {
		this.yearid = yearid;
	}

	public void setParam(HashMap data) {
		// super.data is set only the first time, while this.data is always replaced.
		if (super.data == null) {
			super.data = data;
		}
		this.data = data;
	}

	public void initPublicHoliday(HashMap empProp) {
		try {

			String hc = getHashMapValue("holidaycode",
					empProp);

			if (hc != null) {
				// Dates load once per holiday code; a later change of period reuses the dates
				// already cached.
				if (!hmHP.containsKey(hc)) {
					DbInquiry inq = new InitialInquiry(upf)
							.getDbInquiry("Mholiday1");
					inq.setColumn("holidayid,hdate");

					inq.setFilter("holidayid = '"
							+ hc
							+ "' and hdate between '"
							+ period[0].getYYYYMMDD() + "' and '"
							+ period[1].getYYYYMMDD() + "'");

					inq.setOrderBy("hdate");

					inq.refresh();

					HashMap hm = new HashMap();
					while (inq.next()) {
						// Holiday dates become map keys, so a date repeated in the result is
						// stored once.
						hm.put(inq.getString("hdate"), "");
					}

					hmHP.put(hc, hm);
				}
			}
		} catch (Exception e) {
			MyLog.error(this, upf, e);
		}
	}

	public void setFixEmpList(Vector vEmp) {

		try {
			for (int i = 0; i < vEmp.size(); i++) {
				HashMap hm = (HashMap) vEmp.get(i);

				// Duplicate ids collapse into one entry; this must run before getProcessList or
				// every row is filtered out.
				hmFixEmp.put((String) hm.get("employeeid"), "");
			}
			System.out.print("fix list -> " + hmFixEmp);
		} catch (Exception e) {
			MyLog.error(this, upf, e);
		}
	}

	private boolean isInEmpList(String emp) {
		// check condition fix employeeid
		try {
			if (!hmFixEmp.containsKey(emp)) {
				return false;
			}
		} catch (Exception e) {
			// Any exception counts as not listed.
			MyLog.error(this, upf, e);
			return false;
		}

		return true;
	}

}
