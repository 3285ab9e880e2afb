/*
 * Sums overtime figures and a shift count per employee for one month, from both Ttime_current1 and
 * Ttime_history1, for two report screens chosen by param SCREEN. TAR146_NSTDA covers the calendar
 * month given by MONTHID and YEARID. Any other screen covers the month before PAYMONTH and
 * PAYYEAR, and keeps only OTA documents approved in totapprove_nstda1 between the
 * STDOM/STMONTH/STYEAR and ENDDOM/ENDMONTH/ENDYEAR dates. assignField clears the totals and
 * rebuilds the period and filter, then sumData adds rows from both tables into the same
 * accumulators. foundData and getString read those totals, and getString formats them to two
 * decimals.
 */
package com.daltafen.library.databean;

import com.daltafen.library.database.DataSet;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.CscTime;
import com.daltafen.library.utilities.MyLog;

import java.text.DecimalFormat;

public class Memployee_working_nstda extends Memployee {

	/**
	 * Number of rows, for the current employee, whose unused1 column equals 1.0.
	 */
	private int shift = 0;
	/**
	 * ac_ot accumulates each row's ac_ot minus its lt, while the ot fields sum their columns
	 * unchanged.
	 */
	private CscTime ac_ot = new CscTime(0f);
	private CscTime ot1 = new CscTime(0f);
	private CscTime ot5 = new CscTime(0f);
	private CscTime ot2 = new CscTime(0f);
	private CscTime ot3 = new CscTime(0f);
	private CscTime otFlag = new CscTime(0f);

	private DbInquiry inqTimeCurrent = null;
	private DbInquiry inqTimeHistory = null;

	/**
	 * Period caption, set on the first employee row and kept for all later rows.
	 */
	private String header = "";

	private DecimalFormat df = new DecimalFormat("0.00");

	/**
	 * Extra SQL condition for the pay-month path, rebuilt on each row from the approval dates.
	 */
	private String filterFor147 = "";

	public int assignField(DataSet rs) {

		int temp = super.assignField(rs);

		String month = (String) param.get("MONTHID");
		String year = (String) param.get("YEARID");
		String payMonth = (String) param.get("PAYMONTH");
		String payYear = (String) param.get("PAYYEAR");

		String stDayOfMonth = (String) param.get("STDOM");
		String stMonth = (String) param.get("STMONTH");
		String stYear = (String) param.get("STYEAR");

		String endDayOfMonth = (String) param.get("ENDDOM");
		String endMonth = (String) param.get("ENDMONTH");
		String endYear = (String) param.get("ENDYEAR");

		CscCalendar c = null;
		CscCalendar cscStart = null;
		CscCalendar cscEnd = null;

		if (param.get("SCREEN").equals("TAR146_NSTDA")) {
			// The date text is day-month-year, so MONTHID and YEARID select the month whose first
			// and last days bound the range.
			c = new CscCalendar("01-" + month + "-" + year);

			cscStart = new CscCalendar("01-" + c.getMM() + "-" + c.getYear());
			cscEnd = new CscCalendar((c.getEndDateOfMonth()) + "-"
					+ c.getMM() + "-" + c.getYear());

			// An ENG lang value in the user profile gives English month names; any other value
			// gives Thai.
			if (header.equals("")) {
				if (userPro.get("lang").equalsIgnoreCase("ENG"))
					header += cscStart.getEngLongMonth() + " "
							+ cscStart.getEngYYYY();
				else
					header += cscStart.getThaiLongMonth() + " "
							+ cscStart.getThaiYYYY();
			}

		} else {
			c = new CscCalendar("01-" + payMonth + "-" + payYear);
			// The period is the month before the pay month, so PAYMONTH 03 gives the first to the
			// last day of month 02.
			c.decMonth();

			cscStart = new CscCalendar("01-" + c.getMM() + "-" + c.getYear());
			cscEnd = new CscCalendar((c.getEndDateOfMonth()) + "-"
					+ c.getMM() + "-" + c.getYear());

			// filter
			CscCalendar stApprove = new CscCalendar(Integer.valueOf(stYear)
					.intValue(), Integer.valueOf(stMonth).intValue(), Integer
					.valueOf(stDayOfMonth).intValue());

			CscCalendar endApprove = new CscCalendar(Integer.valueOf(endYear)
					.intValue(), Integer.valueOf(endMonth).intValue(), Integer
					.valueOf(endDayOfMonth).intValue());

			if (header.equals("")) {
				if (userPro.get("lang").equalsIgnoreCase("ENG"))
					header = cscStart.getDayOfMonth() + " "
							+ cscStart.getEngLongMonth() + " "
							+ cscStart.getEngYYYY() + " - "
							+ cscEnd.getDayOfMonth() + " "
							+ cscEnd.getEngLongMonth() + " "
							+ cscEnd.getEngYYYY();
				else
					header = cscStart.getDayOfMonth() + " "
							+ cscStart.getThaiLongMonth() + " "
							+ cscStart.getThaiYYYY() + " ถึง "
							+ cscEnd.getDayOfMonth() + " "
							+ cscEnd.getThaiLongMonth() + " "
							+ cscEnd.getThaiYYYY();
			}

			// Keeps only rows whose docno is an approval id created inside the approval window,
			// with doctype OTA.
			filterFor147 = " docno in(select tap1.approveid "
					+ " from totapprove_nstda1 tap1 where tap1.create_date >='"
					+ stApprove.getYYYYMMDD() + "' "
					+ " and tap1.create_date <='" + endApprove.getYYYYMMDD()
					+ "')" + " and doctype ='OTA' ";

		}

		// Totals are cleared before the employeeid check, so a row without an employeeid reports
		// zeros.
		clearData();

		if (!getString("employeeid").equalsIgnoreCase("")) {
			sumData(cscStart, cscEnd);
		}

		return temp;
	}

	public boolean foundData() {
		// TAR146_NSTDA drops employees with no counted shift and TAR147_NSTDA drops those with
		// zero net ac_ot; other screens defer only to the parent.
		if (shift == 0 && param.get("SCREEN").equals("TAR146_NSTDA"))
			return false;

		if ((ac_ot.getFloat() == 0f)
				&& param.get("SCREEN").equals("TAR147_NSTDA"))
			return false;

		return super.foundData();
	}

	private void clearData() {
		ac_ot = new CscTime(0f);
		ot1 = new CscTime(0f);
		ot5 = new CscTime(0f);
		ot2 = new CscTime(0f);
		ot3 = new CscTime(0f);
		otFlag = new CscTime(0f);
		shift = 0;
	}

	/**
	 * Built once with the report parameters and schema, then reused with a new filter per
	 * employee.
	 */
	private DbInquiry getInqTimeCurrent() {
		try {
			if (inqTimeCurrent == null) {
				inqTimeCurrent = new InitialInquiry(userPro).getDbInquiry();
				inqTimeCurrent.setParam(param);
				inqTimeCurrent.setSchemaName(userPro.getSchemaName());
				inqTimeCurrent.initMyTable("Ttime_current1", "", "");
				inqTimeCurrent.setColumn("*");
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return inqTimeCurrent;
	}

	/**
	 * Same lazy setup as getInqTimeCurrent, but for Ttime_history1.
	 */
	private DbInquiry getInqTimeHistory() {
		try {
			if (inqTimeHistory == null) {
				inqTimeHistory = new InitialInquiry(userPro).getDbInquiry();
				inqTimeHistory.setParam(param);
				inqTimeHistory.setSchemaName(userPro.getSchemaName());
				inqTimeHistory.initMyTable("Ttime_history1", "", "");
				inqTimeHistory.setColumn("*");
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return inqTimeHistory;
	}

	/**
	 * Both tables add into the same accumulators, so the totals span current and history rows.
	 */
	private void sumData(CscCalendar c1, CscCalendar c2) {
		this.sumCurrentData(c1, c2);
		this.sumHistoryData(c1, c2);
	}

	private void sumCurrentData(CscCalendar c1, CscCalendar c2) {
		try {
			inqTimeCurrent = this.getInqTimeCurrent();

			// TAR146_NSTDA filters on employee and date only; every other screen also appends
			// filterFor147.
			if (param.get("SCREEN").equals("TAR146_NSTDA")) {
				inqTimeCurrent.setFilter("employeeid='"
						+ getString("employeeid") + "' and "
						+ "(dateid between '" + c1.getYYYYMMDD() + "' and '"
						+ c2.getYYYYMMDD() + "')");
			} else {
				inqTimeCurrent.setFilter("employeeid='"
						+ getString("employeeid") + "' and "
						+ "(dateid between '" + c1.getYYYYMMDD() + "' and '"
						+ c2.getYYYYMMDD() + "') and " + filterFor147);
			}

			inqTimeCurrent.refresh();

			while (inqTimeCurrent.next()) {
				DbRecord rec = inqTimeCurrent.getCurrentDbRecord();

				CscTime ac_otTime = new CscTime(rec.getFloat("ac_ot"));
				CscTime ltTime = new CscTime(rec.getFloat("lt"));
				// The row's lt is subtracted from its ac_ot with CscTime arithmetic before the
				// result is added to the total.
				ac_otTime.sub(ltTime);

				ac_ot.add(ac_otTime.getFloat());
				ot1.add(rec.getFloat("ot1"));
				ot5.add(rec.getFloat("ot5"));
				ot2.add(rec.getFloat("ot2"));
				ot3.add(rec.getFloat("ot3"));

				if (rec.getFloat("unused1") == 1.0f) {
					shift++;
				}
			}

		} catch (Exception e) {
			MyLog.error(this, e);
		}
	}

	private void sumHistoryData(CscCalendar c1, CscCalendar c2) {
		try {
			inqTimeHistory = this.getInqTimeHistory();

			if (param.get("SCREEN").equals("TAR146_NSTDA")) {
				inqTimeHistory.setFilter("employeeid='"
						+ getString("employeeid") + "' and "
						+ "(dateid between '" + c1.getYYYYMMDD() + "' and '"
						+ c2.getYYYYMMDD() + "')");
			} else {
				inqTimeHistory.setFilter("employeeid='"
						+ getString("employeeid") + "' and "
						+ "(dateid between '" + c1.getYYYYMMDD() + "' and '"
						+ c2.getYYYYMMDD() + "') and " + filterFor147);
			}

			inqTimeHistory.refresh();

			while (inqTimeHistory.next()) {
				DbRecord rec = inqTimeHistory.getCurrentDbRecord();

				CscTime ac_otTime = new CscTime(rec.getFloat("ac_ot"));
				CscTime ltTime = new CscTime(rec.getFloat("lt"));
				// Same net calculation as in sumCurrentData, so both tables contribute alike.
				ac_otTime.sub(ltTime);

				ac_ot.add(ac_otTime.getFloat());

				ot1.add(rec.getFloat("ot1"));
				ot5.add(rec.getFloat("ot5"));
				ot2.add(rec.getFloat("ot2"));
				ot3.add(rec.getFloat("ot3"));
				if (rec.getFloat("unused1") == 1.0f) {
					shift++;
				}
			}

		} catch (Exception e) {
			MyLog.error(this, e);
		}
	}

	public String getString(String field) {
		if (field.equalsIgnoreCase("ac_ot")) {

			// Going through String.valueOf gives the float's shortest decimal text, so 1.1f
			// becomes 1.1 instead of the widened 1.100000023841858, before DecimalFormat rounds it
			// to two places.
			double ac_otTmp = Double.parseDouble(String
					.valueOf(ac_ot.getFloat()));
			return df.format(ac_otTmp);

		} else if (field.equalsIgnoreCase("ot1")) {

			double ot1Tmp = Double.parseDouble(String.valueOf(ot1.getFloat()));
			return df.format(ot1Tmp);

		} else if (field.equalsIgnoreCase("ot5")) {

			double ot5Tmp = Double.parseDouble(String.valueOf(ot5.getFloat()));
			return df.format(ot5Tmp);

		} else if (field.equalsIgnoreCase("ot2")) {

			double ot2Tmp = Double.parseDouble(String.valueOf(ot2.getFloat()));
			return df.format(ot2Tmp);

		} else if (field.equalsIgnoreCase("ot3")) {

			double ot3Tmp = Double.parseDouble(String.valueOf(ot3.getFloat()));
			return df.format(ot3Tmp);

		} else if (field.equalsIgnoreCase("shift")) {
			// shift and header are returned without number formatting.
			return String.valueOf(shift);
		} else if (field.equalsIgnoreCase("header")) {
			return String.valueOf(header);
		} else
			return super.getString(field);
	}
}
