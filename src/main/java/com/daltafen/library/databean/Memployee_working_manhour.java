/*
 * For each employee row, sums the hours worked and the leave taken between param STARTDATE and
 * ENDDATE, and exposes them as working_result and leave_result. assignField resets both CscTime
 * totals. getData then adds hour_s from Ttime_current and Ttime_history and m_lv from
 * Tleave_summary. Leave types listed in Meventgrp groups with daytype '7' are fetched once per
 * bean and left out of the leave total.
 */
package com.daltafen.library.databean;

import com.daltafen.library.database.DataSet;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.CscTime;
import com.daltafen.library.utilities.MyLog;

import java.util.Vector;

public class Memployee_working_manhour extends Memployee {

	/**
	 * Set once vCode has been loaded, so the Meventgrp lookup runs only for the first employee.
	 */
	private boolean flag = false;
	private Vector vCode;

	private DbInquiry inqCurrent = null;
	private DbInquiry inqHistory = null;
	private DbInquiry inqLeave = null;

	private CscCalendar cscStart = null;
	private CscCalendar cscEnd = null;

	private CscTime working;
	private CscTime leave;

	public int assignField(DataSet rs) {
		// The period is read again from param on every row.
		cscStart = new CscCalendar((String) param.get("STARTDATE"));
		cscEnd = new CscCalendar((String) param.get("ENDDATE"));

		int temp = super.assignField(rs);

		if (!getString("employeeid").equalsIgnoreCase("")) {
			if (!flag) {
				vCode = getEventgrpVacation();
				flag = true;
			}

			// Fresh totals per employee; without them the sums would carry over from the previous
			// row.
			working = new CscTime(0f);
			leave = new CscTime(0f);

			getData();
		}
		return temp;
	}

	/**
	 * Returns the eventgrpid values of the daytype '7' groups; on a query error it returns the ids
	 * gathered so far.
	 */
	private Vector getEventgrpVacation() {
		Vector v = new Vector();
		try {
			DbInquiry inq = new InitialInquiry(userPro).getDbInquiry();
			inq.setSchemaName(userPro.getSchemaName());
			inq.initMyTable("Meventgrp", "daytype='7'", "");
			inq.setColumn("*");
			inq.refresh();

			while (inq.next()) {
				v.add(inq.getString("eventgrpid"));
			}
			return v;
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return v;
	}

	private void getData() {
		// working
		try {
			// Each of the three inquiries is created on first use and reused with a new filter per
			// employee.
			if (inqCurrent == null) {
				inqCurrent = new InitialInquiry(userPro).getDbInquiry();
				inqCurrent.initMyTable("Ttime_current", "", "dateid");
				inqCurrent.setColumn("*");
			}

			// Member working
			inqCurrent.setFilter("employeeid='"
					+ getString("employeeid")
					+ "' "
					+ "and hour_d>0 and ot<>hour_d "
					+ "and (dateid between '" + cscStart.getYYYYMMDD()
					+ "' and " + "'" + cscEnd.getYYYYMMDD() + "')");

			inqCurrent.refresh();

			while (inqCurrent.next()) {
				// Only days with hour_d above zero and ot different from hour_d are read, and
				// their hour_s values are added to the working total.
				working.add(inqCurrent.getCurrentDbRecord().getFloat("hour_s"));
			}

		} catch (Exception e) {
			MyLog.error(this, e);
		}
		// working
		try {
			if (inqHistory == null) {
				inqHistory = new InitialInquiry(userPro).getDbInquiry();
				inqHistory.initMyTable("Ttime_history", "", "dateid");
				inqHistory.setColumn("*");
			}

			// Member working
			inqHistory.setFilter("employeeid='"
					+ getString("employeeid")
					+ "' "
					+ "and hour_d>0 and ot<>hour_d "
					+ "and (dateid between '" + cscStart.getYYYYMMDD()
					+ "' and " + "'" + cscEnd.getYYYYMMDD() + "')");

			inqHistory.refresh();

			while (inqHistory.next()) {
				// Days from Ttime_history add to the same working total as the rows from
				// Ttime_current.
				working.add(inqHistory.getCurrentDbRecord().getFloat("hour_s"));
			}

		} catch (Exception e) {
			MyLog.error(this, e);
		}
		// leave
		try {
			String lv_type = "";
			float m_lv = 0f;

			// leave
			if (inqLeave == null) {
				inqLeave = new InitialInquiry(userPro).getDbInquiry();
				inqLeave.initMyTable("Tleave_summary", "", "dateid");
				inqLeave.setColumn("*");
			}

			// Member leave
			inqLeave.setFilter("employeeid='" + getString("employeeid") + "' "
					+ "and (doctype='A' or doctype='S') " + "and (dateid between '"
					+ cscStart.getYYYYMMDD() + "' and " + "'"
					+ cscEnd.getYYYYMMDD() + "')");
			inqLeave.refresh();

			// Only leave documents of doctype A or S inside the period are read.
			while (inqLeave.next()) {
				lv_type = inqLeave.getCurrentDbRecord().getString("lv_type");
				m_lv = inqLeave.getCurrentDbRecord().getFloat("m_lv");
				if (vCode != null) {
					// A leave type belonging to the daytype '7' groups is left out; every other
					// type adds its m_lv.
					if (!vCode.contains(lv_type))
						leave.add(m_lv);
				}
			}

		} catch (Exception e) {
			MyLog.error(this, e);
		}

		System.out.println("===> working : " + working.getFloat());
		System.out.println("===> leave : " + leave.getFloat());

	}

	public String getString(String fieldName) {
		// Both values come from the totals of the last assignField call.
		if (fieldName.equalsIgnoreCase("working_result"))
			return String.valueOf(working.getFloat());
		else if (fieldName.equalsIgnoreCase("leave_result"))
			return String.valueOf(leave.getFloat());
		else
			return super.getString(fieldName);

	}

	private String getManHour() {
		String manHour = "1.11";

		return manHour;
	}

}
