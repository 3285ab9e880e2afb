/*
 * Limits the vw_worktime child inquiry to dates from param STARTDATE to ENDDATE and refreshes it
 * before rows are read.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;

public class Memployee_working_result extends Memployee {

	
	public void preInqNext() {
		try {
			CscCalendar cscStart = new CscCalendar(
					(String) param.get("STARTDATE"));
			CscCalendar cscEnd = new CscCalendar((String) param.get("ENDDATE"));

			String filter = "(dateid between '" + cscStart.getYYYYMMDD()
					+ "' " + "and '" + cscEnd.getYYYYMMDD() + "')";
			
			// The child is looked up by name; any exception here is logged and not rethrown.
			DbInquiry inqCurrent = (DbInquiry) getChild("vw_worktime");
			inqCurrent.setFilter(filter);
			
			this.refreshChild("vw_worktime");

		} catch (Exception e) {
			MyLog.error(this, e);
		}
	}

}
