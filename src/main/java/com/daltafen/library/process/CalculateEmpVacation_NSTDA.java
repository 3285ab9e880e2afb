/*
 * Recalculates the vacation0 and vacation1 balances stored on each employee record and saves them
 * back. process takes the employee ids from a supplied processList or from a query, copies
 * connection settings from the parameters into the user profile and loads the fiscal year bounds.
 * For each employee it then picks a rule by work age: no leave under one year, a month-counted
 * entitlement between one and two years, and 12 days from two years on. On the fiscal year-end day
 * the unused balance is carried into vacation0, capped at 12 days, and vacation1 is reset.
 */
package com.daltafen.library.process;

import com.daltafen.library.database.StaticConfig;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.utilities.CountAge;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.CscTime;
import com.daltafen.library.utilities.MyLog;

import java.text.DecimalFormat;
import java.util.Vector;

/**
 * <pre>
 * Calculate employee vacation
 * 1. less than 1 year of work age: no vacation
 * 2. 1 to 2 years (special): next vacation counted by months of work
 * 3. 2 years or more: 12 days
 * At the end of the fiscal year the remaining vacation is carried over, at most 12 days.
 * </pre>
 */
public class CalculateEmpVacation_NSTDA extends CalulateEmpVacation {

	/**
	 * Fiscal year start and end, loaded from company config TA1003 and TA1004 at the start of
	 * process and shared by every employee in the loop.
	 */
	private CscCalendar sDate = null;
	private CscCalendar eDate = null;

	private DecimalFormat df = new DecimalFormat("00");
	private DecimalFormat df2 = new DecimalFormat("0.0");
	/**
	 * Carry-over cap of 12 days in day:hour:minute form, converted to minutes with the employee's
	 * daily hours.
	 */
	private String max_vacation = "12:00:00"; // 12 Days

	public Vector getProcessList() {
		Vector v = new Vector();
		try {
			alive("Process is Working!!");
			setParamData();
			String whereClause = "";
			// A non-empty filterProcess parameter replaces the default status filter as the where
			// clause.
			if (!getParamValue("filterProcess").equals("")) {
				whereClause = getParamValue("filterProcess");

			} else {
				whereClause = " status in('A','B','S','V','W') ";
			}

			DbInquiry inq = new InitialInquiry(upf).getDbInquiry();
			inq.setParam(data);
			inq.setSchemaName(upf.getSchemaName());
			inq.initMyTable("Memployee", whereClause, "employeeid");
			inq.setColumn(
					"employeeid, runno, emp_position, emp_group, branch, job, bossid, emp_level," + "bu1, bu2, bu3, bu4, bu5, "
							+ "costcenter, salatype, currency, salary, emp_every, time0, " + "companyid,status, startdate, resigndate, workarea, emp_type");
			inq.setFatchAll(true);
			inq.refresh();
			while (inq.next()) {
				v.addElement(inq.getCurrentDbRecord().getString("employeeid"));
			}
			return v;
		} catch (Exception e) {
			MyLog.error(this, e);
			// Query failures are logged and rethrown unchecked, so when called from process the
			// run ends before any employee is touched.
			throw new RuntimeException(e);
		}
	}

	public void process() throws Exception {

		vtFilter = new Vector();
		Vector vt = processList;
		// getProcessList already calls setParamData, so only a supplied list needs it called here.
		if (vt == null) {
			vt = getProcessList();
		} else {
			setParamData();
		}

		alive("Process is Working!!");
		String errorProcess = "";
		String v0 = "", v1 = "";
		CscCalendar cs = new CscCalendar();

		if (data.containsKey("companyid"))
			upf.set("companyid", (String) data.get("companyid"));
		if (data.containsKey("schemaname"))
			upf.setSchemaName((String) data.get("schemaname"));
		if (data.containsKey("dbname"))
			upf.setDbName((String) data.get("dbname"));
		if (data.containsKey("appname"))
			upf.set("appname", (String) data.get("appname"));
		if (data.containsKey("lang"))
			upf.set("lang", (String) data.get("lang"));

		// Without a date parameter the processing date is a default-constructed calendar.
		if (data.containsKey("date"))
			cs = new CscCalendar((String) data.get("date"));

		vCode = getVacationCode();

		// fiscal year start and end dates
		try {

			sDate = new CscCalendar(StaticConfig.getConfigCompany(upf, "TA1003"));
			eDate = new CscCalendar(StaticConfig.getConfigCompany(upf, "TA1004"));

			System.out.println("[Pim>>>]วันที่เริ่มต้น ปีงบประมาณ ที่ระบุไว้ใน Table Mconfig [TA1003] : " + sDate.getYYYYMMDD());
			System.out.println("[Pim>>>]วันที่สิ้นสุด ปีงบประมาณ ที่ระบุไว้ใน Table Mconfig [TA1004] : " + eDate.getYYYYMMDD());

		} catch (Exception e) {
			MyLog.error(this, e);
			// No employee can be processed without both fiscal dates, so this error aborts the
			// whole run.
			throw e;
		}

		// isCancle is checked before each employee, so a cancel takes effect between records.
		for (int i = 0; i < vt.size() && !isCancle(); i++) {

			String id = (String) vt.elementAt(i);

			alive("Process is Working!!");
			try {

				DbRecord empRec = new InitialRecord(upf).getDbRecord("MEMPLOYEE");
				empRec.setParam(data);

				empRec.setColumn("employeeid, companyid, status, emp_type, " + "startdate, firsthiredate, resigndate, vacationcode, vacation0, vacation1, time0");
				empRec.set("employeeid", (String) vt.elementAt(i));
				empRec.set("companyid", upf.get("companyid"));

				// Only an exact single match on employeeid and companyid is updated; anything else
				// is skipped silently.
				if (empRec.search() == 1) {
					CscCalendar startDate = new CscCalendar(empRec.getString("startdate"));

					double empWorkAge = getEmpWorkAge(startDate, cs);

					if (empWorkAge >= 1 && empWorkAge < 2) // between 1 - 2 years is the special first year
					{
						// Year-end is matched on month and day only, so it triggers on that
						// calendar day in any year.
						if (cs.getMonth() == eDate.getMonth() && cs.getDate() == eDate.getDate()) {
							// DhmToM
							double hourWork = getHourWork(empRec.getString("time0"));
							int m0 = util.DhmToM(empRec.getString("vacation0"), hourWork);
							int m1 = util.DhmToM(empRec.getString("vacation1"), hourWork);
							int m_total = m0 + m1;
							int use = 0;
							CscTime ct = getLeaveUsed(empRec.getString("employeeid"), sDate, eDate, vCode);
							use = ct.getHour() * 60 + ct.getMinute();

							String vacation_remain = "00:00:00";

							// Carry-over is the unused total capped at 12 days. With 8-hour days,
							// 3 days plus 12 days is 7200 minutes; 960 used leaves 6240, so the
							// 5760-minute cap wins and gives 12:00:00.
							if (use < m_total) {
								int max_last = util.DhmToM(max_vacation, hourWork);
								if (max_last <= (m_total - use)) {
									vacation_remain = util.MTODhm(max_last, hourWork);
								} else {
									vacation_remain = util.MTODhm((m_total - use), hourWork);
								}
							} else {
								vacation_remain = "00:00:00";
							}
							v1 = "12:00:00";
							v0 = vacation_remain;
						} else {
							CountAge count = new CountAge(getUProfile().get("lang"));
							// Counts the span from the start date to the fiscal end, read back as
							// year:month:day parts.
							String dateDiff = count.getCountAges(startDate, eDate, false);
							String[] datePart = dateDiff.split(":");
							int yearCnt = Integer.valueOf(datePart[0]);
							int monthCnt = Integer.valueOf(datePart[1]);
							int dayCnt = Integer.valueOf(datePart[2]);
							String v1DayCnt = "";

							// More than one full year up to the fiscal end already earns the full
							// 12 days.
							if (yearCnt > 1) { // if more 1 years then set 12 days
								v1DayCnt = "12";
							} else if (yearCnt <= 1) {
								// count a started month as a whole month
								if (dayCnt > 1) {
									// A partial month of more than one day counts as whole, so
									// 0:7:15 gives 8, written as 08:00:00.
									monthCnt += 1;
								}
								v1DayCnt = String.valueOf(monthCnt).length() == 1 ? "0" + String.valueOf(monthCnt) : String.valueOf(monthCnt);
							}
							// vacation0 is kept as stored and only normalised to three fields.
							v0 = setVacationFormat(empRec.getString("vacation0"));
							v1 = v1DayCnt + ":00:00";
						}

					} else if (empWorkAge >= 2) { // 2 years or more must be the normal vacation day
						// Same year-end carry-over as the one-to-two-year branch.
						if (cs.getMonth() == eDate.getMonth() && cs.getDate() == eDate.getDate()) {
							// DhmToM
							double hourWork = getHourWork(empRec.getString("time0"));
							int m0 = util.DhmToM(empRec.getString("vacation0"), hourWork);
							int m1 = util.DhmToM(empRec.getString("vacation1"), hourWork);
							int m_total = m0 + m1;
							int use = 0;
							CscTime ct = getLeaveUsed(empRec.getString("employeeid"), sDate, eDate, vCode);
							use = ct.getHour() * 60 + ct.getMinute();

							String vacation_remain = "00:00:00";

							if (use < m_total) {
								int max_last = util.DhmToM(max_vacation, hourWork);
								if (max_last <= (m_total - use)) {
									vacation_remain = util.MTODhm(max_last, hourWork);
								} else {
									vacation_remain = util.MTODhm((m_total - use), hourWork);
								}
							} else {
								vacation_remain = "00:00:00";
							}
							v1 = "12:00:00";
							v0 = vacation_remain;

						} else {
							// Outside year-end, vacation1 is set to the full 12 days and vacation0
							// is left unchanged apart from formatting.
							v1 = "12:00:00";
							v0 = setVacationFormat(empRec.getString("vacation0"));
						}

					} else { // less than year must no vacation day
						// Under one year both balances are cleared, including anything already
						// stored.
						v1 = "00:00:00";
						v0 = "00:00:00";
					}
					System.out.println("------------------------CalculateEmpVacation_NSTDA--------------------------");
					System.out.println("fieldsList is:" + empRec.getArrayFieldList());
					System.out.println("Emp Code : " + empRec.getString("employeeid"));
					System.out.println("WorkStart Date : " + empRec.getString("startdate"));
					System.out.println("Today Work Age is: : " + empWorkAge);
					System.out.println("Vacation0 Before calculate is: " + empRec.getString("vacation0"));
					System.out.println("Vacation1 Before calculate is: " + empRec.getString("vacation1"));
					System.out.println("Vacation0 After calculate is: " + v0);
					System.out.println("Vacation1 After calculate is: " + v1);
					System.out.println("------------------------CalculateEmpVacation_NSTDA--------------------------");
					empRec.set("vacation0", v0);
					empRec.set("vacation1", v1);
					System.out.print("at class CalculateEmpVacation_NSTDA before Save fields list is : " + empRec.getArrayFieldList());
					empRec.save();
					

				}
			} catch (Exception e) {
				MyLog.error(this, e);
				
				// A failing employee is logged and its id appended to errorProcess, and the loop
				// continues with the next.
				errorProcess += id + ",";

			}

		}
	}

	/**
	 * Normalises a balance to three colon-separated fields: empty becomes 00:00:00 and a shorter
	 * value is padded with 00, so 5:04 becomes 5:04:00.
	 */
	private String setVacationFormat(String strData) {
		String correctDataFormat = "";
		if (strData.equals("")) {
			correctDataFormat = "00:00:00";
		} else if (strData.split(":").length != 3) {
			String[] splDay0 = new String[3];
			String[] splTmpDay0 = strData.split(":");
			System.arraycopy(splTmpDay0, 0, splDay0, 0, splTmpDay0.length);
			for (int ii = 0; ii < 3; ii++) {
				if (splDay0[ii] == null) {
					splDay0[ii] = "00";
				}
			}
			correctDataFormat = splDay0[0] + ":" + splDay0[1] + ":" + splDay0[2];
		} else {
			correctDataFormat = strData;
		}
		return correctDataFormat;
	}
}
