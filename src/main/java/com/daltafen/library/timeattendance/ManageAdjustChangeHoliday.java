/*
 * Fetches one employee's holiday-change rows that touch a working-shift period, for the caller to
 * apply to that period. A row qualifies when either change_date1 or change_date2 falls between the
 * shift's begin date and end date, inclusive.
 */
package com.daltafen.library.timeattendance;

import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.UProfile;

import java.util.Vector;

public class ManageAdjustChangeHoliday {
	private UProfile upf;

	public ManageAdjustChangeHoliday (UProfile upf) {
		this.upf = upf;
	}

	public Vector getAdjustChangeHolidayData(WorkingShift ws, DbRecord empRec) {
		Vector vUpdateData = new Vector();
		try {
			StringBuffer filter = new StringBuffer();

			String employeeId = empRec.getString("employeeid");
			filter.append("employeeid = '").append(employeeId == null ? null : employeeId.replace("'", "''")).append("' and ");
			filter.append(" (");

			// Dates are compared as YYYYMMDD strings, which sort in the same order as the dates
			// themselves.
			filter.append(" (change_date1 >= '").append(ws.getBeginDate().getYYYYMMDD()).append("' and change_date1 <= '").append(ws.getEndDate().getYYYYMMDD()).append("')");

			filter.append(" or ");
			filter.append(" (change_date2 >= '").append(ws.getBeginDate().getYYYYMMDD()).append("' and change_date2 <= '").append(ws.getEndDate().getYYYYMMDD()).append("')");
			filter.append(" )");

			DbInquiry inqChHoliday = new InitialInquiry(upf).getDbInquiry("TCHHOLIDAY");
			inqChHoliday.setParam("rsc_skip", "true");
			inqChHoliday.setColumn("*");
			// Rows come back ordered by CHANGE_DATE2 and then by HOLIDAY_TYPE, and callers receive
			// them in that order.
			inqChHoliday.setOrderBy("CHANGE_DATE2, HOLIDAY_TYPE ");
			inqChHoliday.setFilter(filter.toString());
			inqChHoliday.refresh();

			while (inqChHoliday.next()) {
				// Each row is cloned before the cursor advances, so the returned records do not
				// depend on the inquiry's position.
				vUpdateData.add(inqChHoliday.getCurrentDbRecord().cloneRecord(false));
			}
			return vUpdateData;
		} catch (Exception e){
			// On failure, the rows gathered so far are returned, which may be none.
			MyLog.error(this, e);
		}
		return vUpdateData;
	}
}
