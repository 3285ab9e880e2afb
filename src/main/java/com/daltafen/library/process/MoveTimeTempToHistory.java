/*
 * Moves Ttimetemp swipe rows for a list of employees and a date range into history. getProcessList
 * queries Memployee with the filterProcess parameter to collect employee ids. process walks that
 * list and builds one filter per employee. moveHistory runs the shared Ttimetemp inquiry with that
 * filter and calls moveTimeHistory on a clone of each row.
 */
package com.daltafen.library.process;

import com.daltafen.library.databean.Ttimetemp;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;

import java.util.Vector;

public class MoveTimeTempToHistory extends ProcessTimeBase {

	/**
	 * Created on the first moveHistory call and reused afterwards; only its filter changes between
	 * employees.
	 */
	private DbInquiry inq = null;

	@Override
	public Vector getProcessList() {
		Vector v = new Vector();
		try {
			setParamData();
			// An empty filterProcess skips the query and returns an empty list. A query error is
			// logged and returns whatever ids were collected before it.
			if (!getParamValue("filterProcess").equals("")) {
				// This local inquiry shadows the field, so the field stays null here.
				DbInquiry inq = new InitialInquiry(upf).getDbInquiry();
				inq.setParam(data);
				inq.setSchemaName(upf.getSchemaName());
				inq.initMyTable("Memployee", getParamValue("filterProcess"),
						"employeeid");
				inq.setColumn("employeeid, time0, runno, bossid, bu1, bu2, bu3, bu4, bu5, companyid, startdate, resigndate, status");
				inq.setFatchAll(true);
				inq.refresh();
				while (inq.next()) {
					v.addElement(inq.getCurrentDbRecord().getString(
							"employeeid"));
				}

				return v;
			}
		} catch (Exception ex) {
			MyLog.error(this, ex);
		}
		return v;
	}

	@Override
	public void process() throws Exception {
		setParamData();
		CscCalendar startCal = new CscCalendar(getParamValue("startDate"));
		CscCalendar endCal = new CscCalendar(getParamValue("endDate"));
		String filter = "";
		Vector list = processList;
		for (int i = 0; i < list.size() && !isCancle(); i++) {
			String id = (String) list.elementAt(i);
			// BETWEEN makes both date ends inclusive, and each employee gets its own filter and
			// pass over Ttimetemp.
			filter = "employeeid='" + (String) list.elementAt(i)
					+ "' and (swipedate between '"
					+ startCal.getYYYYMMDD()
					+ "' and '" + endCal.getYYYYMMDD()
					+ "') ";
			moveHistory(filter);
			// i is zero-based, so with 5 employees the last message reads [4 of 5].
			this.alive("Process EmployeeID : " + id + " [" + i + " of "
					+ list.size() + "]");
		}

		setMessage("Successful of MoveTimeTempToHistory : " + list.size());
		setFullMessage("Successful of MoveTimeTempToHistory : " + list.size()
				+ "\n");
	}

	private void moveHistory(String filter) {
		try {
			if (inq == null) {
				inq = new InitialInquiry(upf).getDbInquiry();
				inq.setParam(data);
				inq.setSchemaName(upf.getSchemaName());
				inq.initMyTable("Ttimetemp", "", "");
				inq.setColumn("*");
			}
			// The filter is replaced on every call, unlike the fixed filter in the two table-copy
			// processes.
			inq.setFilter(filter);
			inq.refresh();
			while (inq.next()) {
				Ttimetemp rec = (Ttimetemp) inq.getCurrentDbRecord()
						.cloneRecord(true);
				rec.setReferOn(true);
				rec.moveTimeHistory();
			}
		} catch (Exception e) {
			MyLog.error(this, e);
			throw new RuntimeException(e);
		}
	}

}
