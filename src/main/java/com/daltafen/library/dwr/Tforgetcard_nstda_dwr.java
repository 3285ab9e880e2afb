/*
 * Builds HTML report fragments listing days on which one employee missed a card swipe, and looks
 * up a working time for a given day. Each report method calls setUProfile, reads its positional
 * parameters with chkEmptyData (employee id first, then either month and year or a start and end
 * date), and queries a table through getInquiry with a filter built from those values. It then
 * appends table markup between getHeaderFrame and getBelowFrame. The inherited up field supplies
 * the language code that selects label text, and also the database name and company id. Any
 * exception is logged with MyLog, and the markup gathered so far is still returned with the footer
 * frame attached.
 */
package com.daltafen.library.dwr;

import com.daltafen.library.databean.Tforgetcard_nstda;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialEnvironment;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;

import java.text.DecimalFormat;

/**
 * Relies on DWR_base helpers used throughout: the header and footer frames, getInquiry,
 * getTimeDesc, chkEmptyData and the up profile field.
 */
public class Tforgetcard_nstda_dwr extends DWR_base {
	/**
	 * Shared formatter for every time column: parsed numbers are shown with exactly two decimals,
	 * so 8.5 prints as 8.50 and 17 as 17.00.
	 */
	DecimalFormat df = new DecimalFormat("0.00");

	// Doubles single quotes so the value stays inside its SQL string literal.
	protected String escapeSql(String value) {
		// A null value returns null, so when it is concatenated into a filter the text null
		// appears inside the quotes. For example, O'Neil becomes O''Neil.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Lists the days in one calendar month on which the employee forgot to swipe in, out or both.
	 * The parameters are employee id, month and year.
	 */
	public String getDWRData(String[] params) {
		setUProfile();
		String data = "";
		data += getHeaderFrame();
		String emp = chkEmptyData(params, 0);
		String month = chkEmptyData(params, 1);
		String year = chkEmptyData(params, 2);

		// Builds the month's first day as the text 01-month-year. cs2 then takes getEndDateOfMonth
		// as its day number, so for a 30-day month the range runs from day 01 to day 30.
		CscCalendar cs1 = new CscCalendar("01-" + month + "-" + year);
		CscCalendar cs2 = new CscCalendar((new StringBuilder(String
				.valueOf(cs1.getEndDateOfMonth()))).append("-").append(month)
				.append("-").append(year).toString());

		try {
			String col = "employeeid, companyid, time0id, dateid, c_dt_bg, c_dt_en, c_tm_bg, c_tm_en, eventgrpid, forget_in, forget_out, eventgrp";
			// Matching rows fall inside the month, have at least one forget flag equal to 1, and
			// have an eventgrp other than H or I. The employee id is escaped and the bounds are
			// the yyyyMMdd texts of the two calendars.
			String filter = "employeeid='"
					+ escapeSql(emp)
					+ "' and (dateid between '"
					+ cs1.getYYYYMMDD()
					+ "' "
					+ "and '"
					+ cs2.getYYYYMMDD()
					+ "') and (forget_in=1 or forget_out=1) and (eventgrp <> 'H' and eventgrp <> 'I')";
			// Rows are sorted by dateid so the detail lines print in date order. recCount is read
			// for the summary before the rows are iterated.
			DbInquiry inq = getInquiry("Ttime_current1", col, filter, "dateid",
					up);

			data += "<table cellspacing='1' cellpadding='0' width='100%' align='center' border='0'>";
			data += "<tr bgcolor='#0099CC'>";

			// Any lang value other than ENG, ignoring case, selects the non-English labels. The
			// summary count is the number of matching rows, even though a row with both flags set
			// prints two detail lines.
			if (up.get("lang").equalsIgnoreCase("ENG")) {
				data += "<td colspan='2' align='center' class='txt_normal'><strong>&nbsp;:&nbsp;Swipe Time Forget Information&nbsp;:&nbsp;</strong></td>";
				data += "</tr>";

				data += "<tr>";
				data += "<td class='columnlabel'><strong>Date To Inspection&nbsp;:&nbsp;</strong></td>";
				data += "<td class='desc'>" + cs1.getDDMMYYYY() + " - "
						+ cs2.getDDMMYYYY() + "</td>";
				data += "</tr>";

				data += "<tr>";
				data += "<td class='columnlabel'><strong>Total Swipe Time&nbsp;:&nbsp;</strong></td>";
				data += "<td class='desc'>" + inq.recCount() + " Day</td>";
				data += "</tr>";
				data += "</table>";

				data += "<table cellspacing='1' cellpadding='0' width='100%' align='center' border='0'>";
				data += "<tr align='center' bgcolor='#0099CC'>";
				data += "<td class='txt_normal' width='25%'><strong>Date&nbsp;</strong></td>";
				data += "<td class='txt_normal' width='60%'><strong>Description&nbsp;</strong></td>";
				data += "<td class='txt_normal' width='15%'><strong>Time Forget&nbsp;</strong></td>";
			} else {
				data += "<td colspan='2' align='center' class='txt_normal'><strong>&nbsp;:&nbsp;ข้อมูลการลืมรูดบัตร&nbsp;:&nbsp;</strong></td>";
				data += "</tr>";

				data += "<tr>";
				data += "<td class='columnlabel'><strong>ช่วงวันที่ตรวจสอบข้อมูล&nbsp;:&nbsp;</strong></td>";
				data += "<td class='desc'>" + cs1.getDDMMYYYY() + " - "
						+ cs2.getDDMMYYYY() + "</td>";
				data += "</tr>";

				data += "<tr>";
				data += "<td class='columnlabel'><strong>รวมรายการที่ลืมรูด&nbsp;:&nbsp;</strong></td>";
				data += "<td class='desc'>" + inq.recCount() + " วัน</td>";
				data += "</tr>";
				data += "</table>";

				data += "<table cellspacing='1' cellpadding='0' width='100%' align='center' border='0'>";
				data += "<tr align='center' bgcolor='#0099CC'>";
				data += "<td class='txt_normal' width='25%'><strong>วันที่ลืมรูดบัตร&nbsp;</strong></td>";
				data += "<td class='txt_normal' width='60%'><strong>กะการทำงาน&nbsp;</strong></td>";
				data += "<td class='txt_normal' width='15%'><strong>เวลาที่ต้องรูด&nbsp;</strong></td>";
			}

			data += "</tr>";
			// Each row yields one or two detail lines. The in line uses c_dt_bg and c_tm_bg, and
			// the out line uses c_dt_en and c_tm_en.
			while (inq.next()) {
				// Flags are compared as text with 1. If either column is null, the resulting
				// exception ends the loop in the catch below.
				if (inq.getString("forget_in").equals("1")
						&& inq.getString("forget_out").equals("1")) {
					CscCalendar cs = new CscCalendar(inq.getString("c_dt_bg"));
					data += "<tr align='center'>";
					data += "<td class='txt_normal'>" + cs.getDDMMYYYY()
							+ "</td>";
					data += "<td class='txt_normal'>" + inq.getString("time0id")
							+ " : "
							+ getTimeDesc(inq.getString("time0id")) + "</td>";
					// c_tm_bg is parsed as a double and reformatted, so 8.3 shows as 8.30. A
					// non-numeric value throws NumberFormatException into the catch.
					data += "<td class='txt_normal'>"
							+ df.format(Double.parseDouble(inq
									.getString("c_tm_bg"))) + "</td>";
					data += "</tr>";

					CscCalendar cstmp = new CscCalendar(
							inq.getString("c_dt_en"));
					data += "<tr align='center'>";
					data += "<td class='txt_normal'>" + cstmp.getDDMMYYYY()
							+ "</td>";
					data += "<td class='txt_normal'>" + inq.getString("time0id")
							+ " : "
							+ getTimeDesc(inq.getString("time0id")) + "</td>";
					data += "<td class='txt_normal'>"
							+ df.format(Double.parseDouble(inq
									.getString("c_tm_en"))) + "</td>";
					data += "</tr>";
				} else {
					// With only one flag set to 1, the in case is tested first. A row where
					// neither flag reads 1 adds no line.
					if (inq.getString("forget_in").equals("1")) {
						CscCalendar cs = new CscCalendar(inq
								.getString("c_dt_bg"));
						data += "<tr align='center'>";
						data += "<td class='txt_normal'>" + cs.getDDMMYYYY()
								+ "</td>";
						data += "<td class='txt_normal'>"
								+ inq.getString("time0id")
								+ " : "
								+ getTimeDesc(inq.getString("time0id")) + "</td>";
						data += "<td class='txt_normal'>"
								+ df.format(Double.parseDouble(inq
										.getString("c_tm_bg"))) + "</td>";
						data += "</tr>";
					} else if (inq.getString("forget_out").equals("1")) {
						CscCalendar cs = new CscCalendar(inq
								.getString("c_dt_en"));
						data += "<tr align='center'>";
						data += "<td class='txt_normal'>" + cs.getDDMMYYYY()
								+ "</td>";
						data += "<td class='txt_normal'>"
								+ inq.getString("time0id")
								+ " : "
								+ getTimeDesc(inq.getString("time0id")) + "</td>";
						data += "<td class='txt_normal'>"
								+ df.format(Double.parseDouble(inq
										.getString("c_tm_en"))) + "</td>";
						data += "</tr>";
					}
				}
			}
			// This is reached only when the loop completes; the catch path goes straight to the
			// footer frame.
			data += "</table>";
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		data += getBelowFrame();
		return data;
	}

	/**
	 * Lists ttimeerror rows with error type 0 or 1 between two dates. The start and end dates are
	 * passed to CscCalendar exactly as received in params 1 and 2.
	 */
	public String getDWRDataTtimeError(String[] params) {
		setUProfile();
		String data = "";
		data += getHeaderFrame();
		String emp = chkEmptyData(params, 0);
		String start_date = chkEmptyData(params, 1);
		String end_date = chkEmptyData(params, 2);

		CscCalendar cs1 = new CscCalendar(start_date);
		CscCalendar cs2 = new CscCalendar(end_date);

		String error_value = "";

		try {
			String col = "employeeid, time0id, dateshift, error_type, error_value, dt_c_in, tm_c_in, dt_c_out, tm_c_out";

			// Here both the range filter and the sort use dateshift instead of dateid.
			String filter = "employeeid='"
					+ escapeSql(emp)
					+ "' and (dateshift between '"
					+ cs1.getYYYYMMDD()
					+ "' "
					+ "and '"
					+ cs2.getYYYYMMDD()
					+ "') and (error_type='0' or error_type='1')";

			DbInquiry inq = getInquiry("ttimeerror", col, filter, "dateshift",
					up);

			data += "<table cellspacing='1' cellpadding='0' width='100%' align='center' border='0'>";
			data += "<tr bgcolor='#0099CC'>";

			if (up.get("lang").equalsIgnoreCase("ENG")) {
				data += "<td colspan='2' align='center' class='txt_normal'><strong>&nbsp;:&nbsp;Swipe Time Forget Information&nbsp;:&nbsp;</strong></td>";
				data += "</tr>";

				data += "<tr>";
				data += "<td class='columnlabel'><strong>Date To Inspection&nbsp;:&nbsp;</strong></td>";
				data += "<td class='desc'>" + cs1.getDDMMYYYY() + " - "
						+ cs2.getDDMMYYYY() + "</td>";
				data += "</tr>";

				data += "<tr>";
				data += "<td class='columnlabel'><strong>Total Swipe Time&nbsp;:&nbsp;</strong></td>";
				// As in getDWRData, the count shown is the number of matching rows.
				data += "<td class='desc'>" + inq.recCount() + " Day</td>";
				data += "</tr>";
				data += "</table>";

				data += "<table cellspacing='1' cellpadding='0' width='100%' align='center' border='0'>";
				data += "<tr align='center' bgcolor='#0099CC'>";
				data += "<td class='txt_normal' width='25%'><strong>Date&nbsp;</strong></td>";
				data += "<td class='txt_normal' width='60%'><strong>Description&nbsp;</strong></td>";
				data += "<td class='txt_normal' width='25%'><strong>Error Type&nbsp;</strong></td>";
				data += "<td class='txt_normal' width='15%'><strong>Time Forget&nbsp;</strong></td>";
			} else {
				data += "<td colspan='2' align='center' class='txt_normal'><strong>&nbsp;:&nbsp;ข้อมูลการลืมรูดบัตร&nbsp;:&nbsp;</strong></td>";
				data += "</tr>";

				data += "<tr>";
				data += "<td class='columnlabel'><strong>ช่วงวันที่ตรวจสอบข้อมูล&nbsp;:&nbsp;</strong></td>";
				data += "<td class='desc'>" + cs1.getDDMMYYYY() + " - "
						+ cs2.getDDMMYYYY() + "</td>";
				data += "</tr>";

				data += "<tr>";
				data += "<td class='columnlabel'><strong>รวมรายการที่ลืมรูด&nbsp;:&nbsp;</strong></td>";
				data += "<td class='desc'>" + inq.recCount() + " วัน</td>";
				data += "</tr>";
				data += "</table>";

				data += "<table cellspacing='1' cellpadding='0' width='100%' align='center' border='0' bgcolor='#333333'>";
				data += "<tr align='center' bgcolor='#0099CC'>";
				data += "<td class='txt_normal' width='20%'><strong>วันที่ลืมรูดบัตร&nbsp;</strong></td>";
				data += "<td class='txt_normal' width='45%'><strong>กะการทำงาน&nbsp;</strong></td>";
				data += "<td class='txt_normal' width='20%'><strong>ประเภทการผิดพลาด&nbsp;</strong></td>";
				data += "<td class='txt_normal' width='15%'><strong>เวลาที่ต้องรูด&nbsp;</strong></td>";
			}
			data += "</tr>";
			while (inq.next()) {
				// error_value is read as date:time. The text before the first colon is parsed as
				// the date, and the text after it is parsed as the time, so a time part of 8.5
				// shows as 8.50. If the value has no colon, index 1 does not exist and the
				// exception is caught below.
				String[] splitDateTime = inq.getString("error_value").split(":");
				CscCalendar cs = new CscCalendar(splitDateTime[0]);

				data += "<tr align='center'>";
				data += "<td class='columnobject1'><div align='center'>"
						+ cs.getDDMMYYYY() + "</div></td>";
				data += "<td class='columnobject1'><div align='center'>"
						+ inq.getString("time0id")
						+ " : "
						+ getTimeDesc(inq.getString("time0id")) + "</div></td>";
				// The error_type column is shown through getSystemCode rather than as its stored
				// code.
				data += "<td class='columnobject1'><div align='center'>"
						+ inq.getCurrentDbRecord().getSystemCode("error_type")
						+ "</div></td>";
				data += "<td class='columnobject1'><div align='center'>"
						+ df.format(Double.parseDouble(splitDateTime[1]))
						+ "</div></td>";
				data += "</tr>";
			}
			data += "</table>";
		} catch (Exception e) {
			MyLog.error(this, e);
		}

		data += getBelowFrame();
		return data;
	}

	/**
	 * Returns whatever the record's getWorkingTime yields for this employee and date. If any step
	 * throws, it returns an empty string.
	 */
	public String getWorkingTime(String[] params) {
		setUProfile();
		String start_time = "";
		String empCode = chkEmptyData(params, 0);
		String fgdate = chkEmptyData(params, 1);
		try {
			// The record is created by name through InitialRecord and cast to Tforgetcard_nstda.
			// FGCARDID is set to 0 and COMPANYID comes from the profile, and these fields are set
			// before getWorkingTime is called with the employee and date.
			Tforgetcard_nstda rec = (Tforgetcard_nstda) (new InitialRecord(up))
					.getDbRecord("Tforgetcard_nstda");

			rec.set("FGCARDID", "0");
			rec.set("EMPLOYEEID", empCode);
			rec.set("FGDATE", fgdate);
			rec.set("COMPANYID", up.get("companyid"));

			start_time = rec.getWorkingTime(empCode, fgdate);
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return start_time;
	}

	/**
	 * Builds the filter used by getDWRDataTtimeErrorService: the employee, the dateid range, and a
	 * warn00 or warn01 value different from a single space. The database type is read from the
	 * environment named by up.getDbName(), and both branches produce the same text.
	 */
	private String getFindSwipeErrorFilter(String emp, CscCalendar cs1,
			CscCalendar cs2) {
		String filter = "";

		try {
			InitialEnvironment inv = new InitialEnvironment(up.getDbName());
			// If datasource-dbtype is absent and this returns null, the equals call throws. The
			// method then returns the empty filter it started with.
			String dbType = inv.getValue("datasource-dbtype");

			if (dbType.equals("ORACLE")) {
				filter = "employeeid='" + escapeSql(emp) + "' and (dateid between '"
						+ cs1.getYYYYMMDD() + "' " + "and '"
						+ cs2.getYYYYMMDD() + "') "
						+ "and (warn00<>' ' or warn01<>' ')";
			} else {
				filter = "employeeid='" + escapeSql(emp) + "' and (dateid between '"
						+ cs1.getYYYYMMDD() + "' " + "and '"
						+ cs2.getYYYYMMDD() + "') "
						+ "and (warn00<>' ' or warn01<>' ')";
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return filter;
	}

	/**
	 * Reports the warn00 and warn01 entries of ttime_current1 over a date range. Each non-empty
	 * warning gets its own line, so one day can produce zero, one or two lines.
	 */
	public String getDWRDataTtimeErrorService(String[] params) {
		setUProfile();
		String data = "";
		data += getHeaderFrame();
		String emp = chkEmptyData(params, 0);
		String start_date = chkEmptyData(params, 1);
		String end_date = chkEmptyData(params, 2);

		CscCalendar cs1 = new CscCalendar(start_date);
		CscCalendar cs2 = new CscCalendar(end_date);

		try {
			String col = "employeeid, time0id, dateid, companyid, c_dt_bg, c_dt_en, c_tm_bg, c_tm_en, warn00, warn01";
			// If building the filter failed, the empty string is passed to getInquiry unchanged.
			String filter = getFindSwipeErrorFilter(emp, cs1, cs2);

			DbInquiry inq = getInquiry("ttime_current1", col, filter, "dateid",
					up);
			data += "<table cellspacing='1' cellpadding='0' width='100%' align='center' border='0'>";
			data += "<tr>";

			// This header differs from the first two reports: the date range sits in the title row
			// and there is no count summary.
			if (up.get("lang").equalsIgnoreCase("ENG")) {
				data += "<td colspan='2' align='center' class='row-title'>Swipe Time Forget Information&nbsp; "
						+ cs1.getDDMMYYYY() + " - " + cs2.getDDMMYYYY() + "</td>";
				data += "</tr>";
				data += "</table>";

				data += "<table cellspacing='1' cellpadding='0' width='100%' align='center' border='0'>";
				data += "<tr align='center'>";
				data += "<td class='row-header' width='15%'>Date</td>";
				data += "<td class='row-header' width='40%'>Description</td>";
				data += "<td class='row-header' width='20%'>Error Type</td>";
				data += "<td class='row-header' width='25%'>Time Forget</td>";
			} else {
				data += "<td colspan='2' align='center' class='row-title'>ข้อมูลการลืมรูดบัตร&nbsp;"
						+ cs1.getDDMMYYYY() + " - " + cs2.getDDMMYYYY() + "</td>";
				data += "</tr>";
				data += "</table>";

				data += "<table cellspacing='1' cellpadding='0' width='100%' align='center' border='0''>";
				data += "<tr align='center'>";
				data += "<td class='row-header' width='15%'>วันที่ลืมรูดบัตร</td>";
				data += "<td class='row-header' width='40%'>กะการทำงาน</td>";
				data += "<td class='row-header' width='20%'>ประเภทการผิดพลาด</td>";
				data += "<td class='row-header' width='25%'>เวลาที่ต้องรูด</td>";
			}
			data += "</tr>";
			while (inq.next()) {
				DbRecord rec = inq.getCurrentDbRecord();
				// Both warning lines of a row show the same date, taken from dateid rather than
				// the c_dt columns.
				CscCalendar cs = new CscCalendar(rec.getString("dateid"));

				// The in line is written only when warn00 is non-empty. Its text fills the time
				// column unchanged, without passing through df.
				if (!rec.getString("warn00").equals("")) {
					data += "<tr align='center'>";
					data += "<td class='row-data'>" + cs.getDDMMYYYY()
							+ "</td>";
					data += "<td class='row-data'>" + rec.getString("time0id")
							+ " : " + getTimeDesc(rec.getString("time0id"))
							+ "</td>";

					// The language is checked again for each line, because the error-type label is
					// chosen per line.
					if (up.get("lang").equalsIgnoreCase("ENG")) {
						data += "<td class='row-data'>Not Swipe In</td>";
					} else {
						data += "<td class='row-data'>ลืมรูดเข้า</td>";
					}

					data += "<td class='row-data'>" + rec.getString("warn00")
							+ "</td>";
					data += "</tr>";
				}

				// warn01 is checked independently of warn00, so a day with both warnings shows an
				// in line followed by an out line.
				if (!rec.getString("warn01").equals("")) {
					data += "<tr align='center'>";
					data += "<td class='row-data'>" + cs.getDDMMYYYY()
							+ "</td>";
					data += "<td class='row-data'>" + rec.getString("time0id")
							+ " : " + getTimeDesc(rec.getString("time0id"))
							+ "</td>";

					if (up.get("lang").equalsIgnoreCase("ENG")) {
						data += "<td class='row-data'>Not Swipe Out</td>";
					} else {
						data += "<td class='row-data'>ลืมรูดออก</td>";
					}

					data += "<td class='row-data'>" + rec.getString("warn01")
							+ "</td>";
					data += "</tr>";
				}
			}
			data += "</table>";
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		data += getBelowFrame();
		return data;
	}

	/**
	 * Produces the same layout as getDWRDataTtimeErrorService with different non-English headings.
	 * It builds its filter inline, compares warn00 and warn01 against an empty string rather than
	 * a single space, and does not read the database type.
	 */
	public String getDWRDataTtimeErrorService_ONESQA(String[] params) {
		setUProfile();
		String data = "";
		data += getHeaderFrame();
		String emp = chkEmptyData(params, 0);
		String start_date = chkEmptyData(params, 1);
		String end_date = chkEmptyData(params, 2);

		CscCalendar cs1 = new CscCalendar(start_date);
		CscCalendar cs2 = new CscCalendar(end_date);

		try {
			String col = "employeeid, time0id, dateid, companyid, c_dt_bg, c_dt_en, c_tm_bg, c_tm_en, warn00, warn01";
			// Only the employee id is escaped; the bounds are the yyyyMMdd texts of cs1 and cs2,
			// in that order.
			String filter = "employeeid='" + escapeSql(emp) + "' and (dateid between '"
					+ cs1.getYYYYMMDD() + "' " + "and '" + cs2.getYYYYMMDD()
					+ "') and (warn00<>'' or warn01<>'')";

			DbInquiry inq = getInquiry("ttime_current1", col, filter, "dateid",
					up);
			data += "<table cellspacing='1' cellpadding='0' width='100%' align='center' border='0'>";
			data += "<tr>";

			if (up.get("lang").equalsIgnoreCase("ENG")) {
				data += "<td colspan='2' align='center' class='row-title'>Swipe Time Forget Information&nbsp; "
						+ cs1.getDDMMYYYY() + " - " + cs2.getDDMMYYYY() + "</td>";
				data += "</tr>";
				data += "</table>";

				data += "<table cellspacing='1' cellpadding='0' width='100%' align='center' border='0'>";
				data += "<tr align='center'>";
				data += "<td class='row-header' width='15%'>Date</td>";
				data += "<td class='row-header' width='40%'>Description</td>";
				data += "<td class='row-header' width='20%'>Error Type</td>";
				data += "<td class='row-header' width='25%'>Time Forget</td>";
			} else {
				data += "<td colspan='2' align='center' class='row-title'>ข้อมูลการลืมบันทึกเวลา&nbsp;"
						+ cs1.getDDMMYYYY() + " - " + cs2.getDDMMYYYY() + "</td>";
				data += "</tr>";
				data += "</table>";

				data += "<table cellspacing='1' cellpadding='0' width='100%' align='center' border='0''>";
				data += "<tr align='center'>";
				data += "<td class='row-header' width='15%'>วันที่ลืมบันทึกเวลา</td>";
				data += "<td class='row-header' width='40%'>เวลาการทำงาน</td>";
				data += "<td class='row-header' width='20%'>ประเภทการผิดพลาด</td>";
				data += "<td class='row-header' width='25%'>เวลาที่ต้องบันทึก</td>";
			}
			data += "</tr>";
			// The loop follows the same per-row rule as the other warning report: one line per
			// non-empty warning column, with the in line first.
			while (inq.next()) {
				DbRecord rec = inq.getCurrentDbRecord();
				CscCalendar cs = new CscCalendar(rec.getString("dateid"));

				if (!rec.getString("warn00").equals("")) {
					data += "<tr align='center'>";
					data += "<td class='row-data'>" + cs.getDDMMYYYY()
							+ "</td>";
					data += "<td class='row-data'>" + rec.getString("time0id")
							+ " : " + getTimeDesc(rec.getString("time0id"))
							+ "</td>";

					if (up.get("lang").equalsIgnoreCase("ENG")) {
						data += "<td class='row-data'>Not Swipe In</td>";
					} else {
						data += "<td class='row-data'>ลืมรูดเข้า</td>";
					}

					data += "<td class='row-data'>" + rec.getString("warn00")
							+ "</td>";
					data += "</tr>";
				}

				if (!rec.getString("warn01").equals("")) {
					data += "<tr align='center'>";
					data += "<td class='row-data'>" + cs.getDDMMYYYY()
							+ "</td>";
					data += "<td class='row-data'>" + rec.getString("time0id")
							+ " : " + getTimeDesc(rec.getString("time0id"))
							+ "</td>";

					if (up.get("lang").equalsIgnoreCase("ENG")) {
						data += "<td class='row-data'>Not Swipe Out</td>";
					} else {
						data += "<td class='row-data'>ลืมรูดออก</td>";
					}

					data += "<td class='row-data'>" + rec.getString("warn01")
							+ "</td>";
					data += "</tr>";
				}
			}
			// The detail table is closed only after all rows are written; an exception skips this
			// and goes straight to the footer.
			data += "</table>";
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		// The footer frame is appended whether or not the query and rendering succeeded.
		data += getBelowFrame();
		return data;
	}

}
