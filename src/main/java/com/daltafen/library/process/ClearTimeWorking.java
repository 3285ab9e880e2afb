/*
 * For each employee that the process filter selects from Memployee, deletes that employee's
 * TTIME_CURRENT and TTIME_CURRENT1 rows whose dateid lies in the startDate to endDate range. It
 * also deletes TLEAVE_SUMMARY rows whose lv_bg_date lies in the same range. setParamData builds
 * the employee filter, and getProcessList turns it into a list of employee ids. process runs
 * clearTimeWorking only when cmdValue is "clear". The two time-table inquiries are kept in fields
 * and reused for every employee.
 */
package com.daltafen.library.process;

import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;

import java.util.Vector;

public class ClearTimeWorking extends ProcessTimeBase {
	/**
	 * The inquiry fields are created on first use and then reused, with only their filter changed.
	 * The record fields just hold the clone currently being deleted.
	 */
	private DbRecord recTime = null;
	private DbInquiry inqTime = null;
	private DbRecord recTime1 = null;
	private DbInquiry inqTime1 = null;
	private DbRecord recTleave = null;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.daltafen.library.process.MyProcess#getProcessList()
	 */
	@Override
	public Vector getProcessList() {
		Vector v = new Vector();
		try {
			setParamData();
			// An empty filterProcess produces an empty employee list, so nothing is cleared.
			if (!getParamValue("filterProcess").equals("")) {
				DbInquiry inq = new InitialInquiry(upf).getDbInquiry();
				inq.setParam(data);
				inq.setSchemaName(upf.getSchemaName());
				inq.initMyTable("Memployee", getParamValue("filterProcess"),
						"employeeid");
				inq.setColumn("employeeid, runno, emp_position, emp_group, branch, job, bossid, emp_level,"
						+ "bu1, bu2, bu3, bu4, bu5, costcenter, salatype, currency, salary, emp_every, time0, companyid,"
						+ "status, startdate, resigndate, workarea");
				inq.setFatchAll(true);
				inq.refresh();
				while (inq.next()) {
					v.addElement(inq.getCurrentDbRecord().getString("employeeid"));
				}
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return v;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.daltafen.library.utilities.MyProcess#setParamData()
	 */
	@Override
	public void setParamData() {
		hmParam.put("employeeProcess", getParamData("employeeProcess"));
		hmParam.put("startDate", getParamData("startDate"));
		hmParam.put("endDate", getParamData("endDate"));
		hmParam.put("timein", getParamData("timein"));
		hmParam.put("timeout", getParamData("timeout"));
		hmParam.put("cmdValue", getParamData("cmdValue"));
		// Without a startDate, filterProcess is just getProcessCondition(). With one, a subquery
		// is added that keeps only employees whose status is in the listed codes or whose
		// endworkdate is on or after the start date, written as YYYYMMDD.
		String startDate = getParamValue("startDate");
		if(startDate.equals("")){
			hmParam.put("filterProcess", getProcessCondition());
		}else{
			String whereClause = getProcessCondition();
			String processDate = new CscCalendar(startDate).getYYYYMMDD();
			whereClause = whereClause 
			+ " AND employeeid in (select emp.employeeid from memployee emp where (emp.status in('A','B','S','V','W','Y') or emp.endworkdate >= '"+processDate+"'))";
			hmParam.put("filterProcess", whereClause);
		}
		hmParam.put("startTime", getParamData("startTime"));
		hmParam.put("endTime", getParamData("endTime"));
	}

	/*
	 * return ในรูป filter
	 */
	private String getCondition() {
		String filter = "";
		try {

			// Returns an empty string unless both dates are set. Otherwise it returns " (dateid
			// between 'start' and 'end')", with each date in YYYYMMDD form.
			if (!getParamValue("startDate").equals("")
					&& !getParamValue("endDate").equals("")) {
				CscCalendar cs1 = new CscCalendar(getParamValue("startDate"));
				CscCalendar cs2 = new CscCalendar(getParamValue("endDate"));
				if (filter.length() > 0)
					filter += " and ";
				filter += " (dateid between '" + cs1.getYYYYMMDD() + "' and '"
						+ cs2.getYYYYMMDD() + "')";
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return filter;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.daltafen.library.process.MyProcess#process() ทำงานตรงนี้
	 */
	@Override
	public void process() throws Exception {
		setParamData();

		// ตรวจสอบ cmdValue ให้ตรงกับ Function Name ที่ทำงาน
		if (getParamValue("cmdValue").toString().equalsIgnoreCase("clear")) {
			// เรียกใช้ process ตามชื่อ ...
			clearTimeWorking();
		}
	}

	/*
	 * ลบประวัติตารางงาน
	 */
	private void clearTimeWorking() {
		try {
			Vector vt = processList;

			// The date filter is built once and shared by all employees, and only the employeeid
			// clause changes per iteration.
			String filter = getCondition();
			for (int i = 0; i < vt.size() && !isCancle(); i++) {

				String id = (String) vt.elementAt(i);
				if (inqTime == null) {
					inqTime = new InitialInquiry(upf).getDbInquiry();
					inqTime.setParam(data);
					inqTime.setSchemaName(upf.getSchemaName());
					inqTime.initMyTable("TTIME_CURRENT", "", "");
				}
				inqTime.setFilter(filter + " and employeeid='" + id + "'");
				inqTime.refresh();
				while (inqTime.next()) {
					// Each current row is cloned and the clone is deleted, rather than the
					// inquiry's own current record.
					recTime = inqTime.getCurrentDbRecord().cloneRecord(true);
					recTime.delete();
				}
				if (inqTime1 == null) {
					inqTime1 = new InitialInquiry(upf).getDbInquiry();
					inqTime1.setParam(data);
					inqTime1.setSchemaName(upf.getSchemaName());
					inqTime1.initMyTable("TTIME_CURRENT1", "", "");
				}
				inqTime1.setFilter(filter + " and employeeid='" + id + "'");
				inqTime1.refresh();
				while (inqTime1.next()) {
					recTime1 = inqTime1.getCurrentDbRecord().cloneRecord(true);
					recTime1.delete();
				}
				// Applies the same date range to the leave start date, so " (dateid between 'A'
				// and 'B')" becomes " (lv_bg_date between 'A' and 'B')".
				String _FILTER = filter.replace("dateid", "lv_bg_date");
				// Unlike the two time inquiries, the leave inquiry is built fresh for every
				// employee.
				DbInquiry TLeave = new InitialInquiry(upf).getDbInquiry();
				TLeave.setParam(data);
				TLeave.setSchemaName(upf.getSchemaName());
				TLeave.initMyTable("TLEAVE_SUMMARY", "", "");
				TLeave.setFilter(_FILTER + " and employeeid='" + id + "'");
				TLeave.refresh();
				while (TLeave.next()) {
					recTleave = TLeave.getCurrentDbRecord().cloneRecord(true);
					recTleave.delete();
				}
			}
		} catch (Exception e) {
			// Any exception is logged and ends processing for all remaining employees.
			MyLog.error(this, e);
		}
	}
}
