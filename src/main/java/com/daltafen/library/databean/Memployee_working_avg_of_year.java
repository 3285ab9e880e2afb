/*
 * Builds a per-employee report row of monthly working averages for the year in param YEAR, plus an
 * office-wide block of monthly averages. After each row is assigned, assignField reloads the
 * employee's twelve monthly values from Tworking_summary into hm, and foundData hides employees
 * with no usable rows. Field names containing "$" are answered from hm. Names that also contain
 * "office" are answered from hmTotal, which is computed on the first such request across all
 * matching employees and then kept for the bean's lifetime.
 */
package com.daltafen.library.databean;

import com.daltafen.library.database.DataSet;
import com.daltafen.library.database.MyHashMap;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;

import java.text.DecimalFormat;

public class Memployee_working_avg_of_year extends Memployee {

	/**
	 * Keys "1" to "12" hold each month's formatted average and "total" holds their mean; all are
	 * reset to "0.00" for every employee.
	 */
	private MyHashMap hm = null;
	/**
	 * For month m, office_m is the summed working_avg, emp_m the number of rows added, and
	 * office_total_m their quotient; office_total is the yearly figure.
	 */
	private MyHashMap hmTotal = null;
	private DbInquiry inqWorking = null;
	private DecimalFormat df = new DecimalFormat("0.00");

	/**
	 * Outcome of the last setData call, read by foundData.
	 */
	private boolean result = false;

	public int assignField(DataSet rs) {
		int temp = super.assignField(rs);

		// hm is reset before loading, so a month with no row shows "0.00" instead of the previous
		// employee's value.
		if (!getString("employeeid").equalsIgnoreCase("")) {
			initialColumn();
			result = this.setData();
		}
		return temp;
	}

	public boolean foundData() {
		if (!result)
			return false;
		return super.foundData();
	}

	private void initialColumn() {
		if (hm == null)
			hm = new MyHashMap();
		for (int i = 1; i <= 12; i++)
			hm.put(String.valueOf(i), "0.00");
		hm.put("total", "0.00");
	}

	private void initialColumnTotal() {
		if (hmTotal == null)
			hmTotal = new MyHashMap();
		for (int i = 1; i <= 12; i++) {
			hmTotal.put("office_" + i, "0.00");
			hmTotal.put("emp_" + i, "0");
			hmTotal.put("office_total_" + i, "0.00");
		}
		hmTotal.put("office_total", "0.00");
	}

	/**
	 * Counts the months of YEAR the employee was employed, using startdate and resigndate after
	 * decDate. Example: a start in month 04 of YEAR and a resign date in a later year give 12 - 4
	 * + 1 = 9, and a start in 03 with an end in 07, both within YEAR, give 5. Any case not matched
	 * keeps 12.
	 */
	private int getMonthWorking() {
		int m_working = 12;
		int y = Integer.parseInt((String) param.get("YEAR"));

		CscCalendar c_start = new CscCalendar(getString("startdate"));
		CscCalendar c_end = new CscCalendar(getString("resigndate"));
		c_end.decDate();

		if (c_start.getYear() < y && c_end.getYear() > y) {
			m_working = 12;
		} else if (c_start.getYear() == y && c_end.getYear() > y) {
			m_working = 12 - Integer.parseInt(c_start.getMM()) + 1;
		} else if (c_start.getYear() < y && c_end.getYear() == y) {
			m_working = Integer.parseInt(c_end.getMM());
		} else if (c_start.getYear() == y && c_end.getYear() == y) {
			m_working = (Integer.parseInt(c_end.getMM()) - Integer
					.parseInt(c_start.getMM())) + 1;
		}
		return m_working;
	}

	private boolean setData() {
		boolean data = false;
		try {
			String year = (String) param.get("YEAR");

			double total = 0;
			int month = 0;

			// The inquiry is built once and reused; only its filter changes per employee.
			if (inqWorking == null) {
				inqWorking = new InitialInquiry(getUProfile()).getDbInquiry();
				inqWorking.setSchemaName(getUProfile().getSchemaName());
				inqWorking.initMyTable("Tworking_summary", "",
						"employeeid,yearid,monthid");
				inqWorking.setColumn("*");
			}

			inqWorking.setFilter("employeeid='" + getString("employeeid")
					+ "' and " + "yearid=" + Integer.parseInt(year.trim()));
			inqWorking.refresh();

			while (inqWorking.next()) {
				DbRecord rec = inqWorking.getCurrentDbRecord();
				// A row with swipetype N is skipped and sets data to false; a later non-N row sets
				// it back to true.
				if (rec.getString("swipetype").equalsIgnoreCase("N")) {
					data = false;
					continue;
				}
				hm.put(rec.getString("monthid"),
						df.format(rec.getDouble("working_avg")));
				total += rec.getDouble("working_avg");
				// Only months with a positive average count toward the divisor, so rows of 8.0, 0
				// and 7.0 give 15 / 2 = 7.50.
				if (rec.getDouble("working_avg") > 0) {
					month++;
				}
				data = true;
			}
			if (data) {
				if (month == 0) {
					hm.put("total", "0.00");
				} else {
					hm.put("total", df.format((total / month)));

				}
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return data;
	}

	private void summaryTotal() {
		String year = (String) param.get("YEAR");
		try {
			// The filter is not limited to this employee; the optional BRANCH parameter narrows it
			// to one branch.
			String filter = "yearid=" + Integer.parseInt(year.trim())
					+ " and swipetype<>'N'";

			if (param.containsKey("BRANCH")
					&& !((String) param.get("BRANCH")).equals("")) {
				filter += " and branch="
						+ Long.parseLong(((String) param.get("BRANCH")).trim());
			}

			DbInquiry inqTotal = new InitialInquiry(getUProfile())
					.getDbInquiry();
			inqTotal.setSchemaName(getUProfile().getSchemaName());
			inqTotal.initMyTable("Tworking_summary", filter, "");
			inqTotal.setColumn("*");
			inqTotal.refresh();

			while (inqTotal.next()) {
				DbRecord rec = inqTotal.getCurrentDbRecord();
				String m = rec.getString("monthid");

				String old_work = hmTotal.getString("office_" + m);

				// Zero averages are left out of both the sum and the employee count, matching
				// setData.
				if (rec.getDouble("working_avg") > 0) {
					double work = (rec.getDouble("working_avg") + Double
							.parseDouble(old_work));

					String old_emp = hmTotal.getString("emp_" + m);
					int emp = Integer.parseInt(old_emp);
					emp++;

					hmTotal.put("office_" + m, work);
					hmTotal.put("emp_" + m, emp);
				}
			}

			// average per month over the employees counted
			double data = 0;
			for (int i = 1; i <= 12; i++) {
				String working_avg = hmTotal.getString("office_" + i);
				String emp = hmTotal.getString("emp_" + i);
				double result = 0.0;

				// A month with no counted rows stays at 0.00 instead of being divided by zero.
				if (!emp.equals("0")) {
					result = (Double.parseDouble(working_avg)
							/ (Integer.parseInt(emp)));
				}
				hmTotal.put("office_total_" + i, df.format(result));
				data += result;
			}

			// The sum of the twelve monthly averages is divided by the months worked of the
			// employee currently assigned, so 90.00 over 9 months gives 10.00.
			if (this.getMonthWorking() > 0) {
				hmTotal.put("office_total", df.format(data / getMonthWorking()));
			} else {
				hmTotal.put("office_total", df.format(0.0));
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
	}

	public String getString(String fieldName) {

		if (fieldName.indexOf("$") > -1) {
			return getStringChild(fieldName);
		} else {
			return super.getString(fieldName);
		}
	}

	private String getStringChild(String fieldName) {
		if (fieldName.indexOf("$") > -1) {
			fieldName.substring(0, fieldName.indexOf("$"));

			String fName = fieldName.substring(fieldName.indexOf("$") + 1,
					fieldName.length());

			if (hm.get(fName) != null) {
				return String.valueOf(hm.get(fName));
			} else {
				if (fName.indexOf("office") > -1) {

					// hmTotal is filled only on the first office lookup, and later employees reuse
					// that result.
					if (hmTotal == null) {
						initialColumnTotal();
						summaryTotal();
					}
					if (hmTotal.get(fName) != null) {
						return String.valueOf(hmTotal.get(fName));
					}
				}
			}
		}
		// Unmatched names are passed to the parent with the "$" part still attached.
		return super.getString(fieldName);
	}
}
