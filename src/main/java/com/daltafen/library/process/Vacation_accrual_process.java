package com.daltafen.library.process;

import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.utilities.CheckNull;
import com.daltafen.library.utilities.CountAge;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.CscTime;

import java.rmi.RemoteException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Vector;

/**
 * Process that calculates the vacation accrual of employees and saves it into
 * table TVACATION_ACCRUAL.
 */
public class Vacation_accrual_process extends MyProcess {
	private String START_EMPLOYEE;
	private String END_EMPLOYEE;
	private String EVENTGRP;
	private String START_PERIOD;
	private String START_DATE;
	private String END_PERIOD;
	private String END_DATE;
	private String THIS_YEAR;
	private String FIRST_PERIOD_DATE;
	private String LAST_PERIOD_DATE;
	private String YEAR_PROCESS;
	private String PERIODGROUP;
	private String LAST_PERIOD_NO;
	private int TOTAL_DAY_OF_PERIOD;

	private CscCalendar CS = new CscCalendar();
	private CscTime TIME = new CscTime();
	private HashMap HM_PERIOD_TABLE;
	private CheckNull CHK = new CheckNull();
	private DecimalFormat DFORMAT = new DecimalFormat("#0.00");

	/**
	 * Return Vector holding the employeeid of the current user profile
	 * 
	 * @return Vector : a list with the employeeid of the user profile
	 */
	public Vector getProcessList() {
		Vector v = new Vector();
		v.addElement(getUProfile().get("employeeid"));
		return v;
	}

	/**
	 * Execute the process logic<br>
	 * Saves a vacation accrual record for every employee matching the filter
	 * 
	 * @exception Exception
	 */
	public void process() throws Exception {
		DbInquiry inqMemployee;
		int num = 0;

		// This must run before the loop, because saveTVAC reads the fields it sets.
		setVariable();

		inqMemployee = new InitialInquiry(getUProfile()).getDbInquiry("memployee");

		inqMemployee.setColumn("*");
		inqMemployee.setFilter(getFilterEmployee());
		inqMemployee.refresh();

		while (inqMemployee.next()) {
			// Counts every matching employee; the count goes into the final message.
			num++;
			saveTVAC(inqMemployee);
		}

		this.setFullMessage("Process Vacation Accrual " + num + " Record");
	}

	/**
	 * build the filter on employeeid of table master employee <br>
	 * depending on the start employee and end employee
	 */
	private String getFilterEmployee() {
		StringBuilder sb = new StringBuilder();

		// When both bounds are empty the filter stays empty. When only one bound is given, it is
		// matched exactly rather than as an open range.
		if (!START_EMPLOYEE.equals("") && !END_EMPLOYEE.equals("")) {
			sb.append("employeeid between '" + escapeSql(START_EMPLOYEE) + "' and '"
					+ escapeSql(END_EMPLOYEE) + "' ");
		} else if (!START_EMPLOYEE.equals("")) {
			if (END_EMPLOYEE.equals("")) {
				sb.append("employeeid = '" + escapeSql(START_EMPLOYEE) + "' ");
			}
		} else if (START_EMPLOYEE.equals("")) {
			if (!END_EMPLOYEE.equals("")) {
				sb.append("employeeid = '" + escapeSql(END_EMPLOYEE) + "' ");
			}
		}

		return sb.toString();
	}

	/**
	 * escape single quotes of a value used inside a quoted filter literal
	 */
	private String escapeSql(String value) {
		// Doubling single quotes keeps the value inside its quoted literal. For example, a'b
		// becomes a''b.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * get variable of object data
	 * 
	 * @throws RemoteException
	 */
	private void setVariable() throws RemoteException {
		START_EMPLOYEE = (String) data.get("emp1");
		END_EMPLOYEE = (String) data.get("emp2");
		EVENTGRP = (String) data.get("eventgrp");
		YEAR_PROCESS = (String) data.get("year_process");
		PERIODGROUP = (String) data.get("periodgroup");

		START_PERIOD = (String) data.get("start_period");
		END_PERIOD = (String) data.get("end_period");
		// The order matters: the last period number and the period table must be built before any
		// period date is looked up. A START_PERIOD or END_PERIOD missing from the table throws on
		// toString.
		LAST_PERIOD_NO = getLastPeriod(PERIODGROUP);
		HM_PERIOD_TABLE = genPeriodTable(PERIODGROUP,
				Integer.parseInt(YEAR_PROCESS));
		THIS_YEAR = String.valueOf(new CscCalendar(YEAR_PROCESS).getYear());
		START_DATE = HM_PERIOD_TABLE.get(START_PERIOD).toString();
		END_DATE = getEndPeriodToYYYYMMDD(END_PERIOD, LAST_PERIOD_NO,
				HM_PERIOD_TABLE);
		FIRST_PERIOD_DATE = HM_PERIOD_TABLE.get("1").toString();
		LAST_PERIOD_DATE = getEndPeriodToYYYYMMDD(LAST_PERIOD_NO,
				LAST_PERIOD_NO, HM_PERIOD_TABLE);
		// This is the inclusive length of the whole period year, the divisor for all prorating in
		// getLeave.
		TOTAL_DAY_OF_PERIOD = dateDiff(FIRST_PERIOD_DATE, LAST_PERIOD_DATE);
	}

	/**
	 * save a record into table TVACATION_ACCRUAL
	 * 
	 * @exception RemoteException
	 */
	private void saveTVAC(DbInquiry inqMemployee) throws RemoteException {
		DbRecord rec;
		String employeeid, time0, hour_d, last_year, this_year, yos, salary, emp_every, as_of_period, this_period, total, taken, balance, planning, available, bu1, bu2, bu3, bu4, bu5, costcenter, used, as_at_date;
		employeeid = inqMemployee.getString("employeeid");
		time0 = inqMemployee.getString("time0");
		hour_d = getHourD(time0);
		last_year = getCarry_Forward(employeeid, THIS_YEAR, EVENTGRP);
		this_year = getLeaveByYear(employeeid, THIS_YEAR, EVENTGRP);
		yos = getYOS(inqMemployee.getString("startdate"));
		emp_every = inqMemployee.getString("emp_every");

		salary = getBahtSalary(inqMemployee.getString("salary"),
				inqMemployee.getString("currency"));
		String salary_per_min = TIME.getSalaryPerMin(salary, hour_d);
		// The daily wage is monthly salary / 30. For example, 30000.00 gives 1000.0.
		String daily_wage = String
				.valueOf(Double.valueOf(salary).doubleValue() / 30);
		String daily_wage_per_min = TIME.getDailyWagePerMin(daily_wage, hour_d);

		as_of_period = START_DATE.equals(FIRST_PERIOD_DATE) ? TIME
				.convertMinuteToDDHHMM(String.valueOf(0d), hour_d) : getLeave(
				this_year, FIRST_PERIOD_DATE, new CscCalendar(START_DATE)
						.decDate().getYYYYMMDD(), hour_d, TOTAL_DAY_OF_PERIOD);
		this_period = getLeave(this_year, START_DATE, END_DATE, hour_d,
				TOTAL_DAY_OF_PERIOD);

		String this_period_amount_s = TIME.getAmountFromDDHHMM(this_period,
				salary_per_min, hour_d);
		String this_period_amount_d = TIME.getAmountFromDDHHMM(this_period,
				daily_wage_per_min, hour_d);
		// total = this period + earlier periods of this year + the amount carried forward from
		// last year.
		total = TIME.plusDDHHMM(TIME.plusDDHHMM(this_period, as_of_period,
				hour_d), last_year, hour_d);

		// taken counts from the first period of the year, while used below counts only from
		// START_DATE.
		taken = getTakenDay(employeeid, FIRST_PERIOD_DATE, END_DATE, EVENTGRP,
				hour_d);

		String taken_amount_s = TIME.getAmountFromDDHHMM(taken, salary_per_min,
				hour_d);
		String taken_amount_d = TIME.getAmountFromDDHHMM(taken,
				daily_wage_per_min, hour_d);

		balance = TIME.minusDDHHMM(total, taken, hour_d);

		String balance_amount_s = TIME.getAmountFromDDHHMM(balance,
				salary_per_min, hour_d);
		String balance_amount_d = TIME.getAmountFromDDHHMM(balance,
				daily_wage_per_min, hour_d);

		planning = getOverLeave(employeeid, END_DATE, EVENTGRP, hour_d);
		// available also subtracts leave planned after END_DATE; balance above does not.
		available = TIME.minusDDHHMM(total, TIME.plusDDHHMM(taken, planning,
				hour_d), hour_d);
		// as_at_date is the day the process runs, not a period date.
		as_at_date = new CscCalendar().getYYYYMMDD();

		bu1 = inqMemployee.getString("bu1");
		bu2 = inqMemployee.getString("bu2");
		bu3 = inqMemployee.getString("bu3");
		bu4 = inqMemployee.getString("bu4");
		bu5 = inqMemployee.getString("bu5");
		costcenter = inqMemployee.getString("costcenter");
		used = getTakenDay(employeeid, START_DATE, END_DATE, EVENTGRP, hour_d);

		rec = new InitialRecord(getUProfile()).getDbRecord("TVACATION_ACCRUAL");
		rec.setColumn("*");

		rec.set("employeeid", employeeid);
		rec.set("companyid", getUProfile().get("companyid"));
		rec.set("start_period", START_PERIOD);
		rec.set("end_period", END_PERIOD);
		rec.set("periodgroup", PERIODGROUP);
		rec.set("year", YEAR_PROCESS);
		rec.set("eventgrp", EVENTGRP);
		rec.set("yos", yos);
		// Only "M" stores salary and only "D" stores daily_wage; any other emp_every value stores
		// neither.
		if (emp_every.equalsIgnoreCase("M")) {
			rec.set("salary", DFORMAT.format(Double.parseDouble(salary)));
		} else if (emp_every.equalsIgnoreCase("D")) {
			rec.set("daily_wage", DFORMAT.format(Double.parseDouble(daily_wage)));
		}
		rec.set("last_year", last_year);
		rec.set("this_year", this_year);
		rec.set("as_of_period", as_of_period);
		rec.set("this_period", this_period);
		rec.set("this_period_amount", getAmountByEvery(this_period_amount_s,
				this_period_amount_d, emp_every));
		rec.set("total", total);
		rec.set("taken", taken);
		rec.set("taken_amount", getAmountByEvery(taken_amount_s,
				taken_amount_d, emp_every));
		rec.set("balance", balance);
		rec.set("balance_amount", getAmountByEvery(balance_amount_s,
				balance_amount_d, emp_every));
		rec.set("planning", planning);
		rec.set("available", available);
		rec.set("as_at_date", as_at_date);
		rec.set("bu1", bu1);
		rec.set("bu2", bu2);
		rec.set("bu3", bu3);
		rec.set("bu4", bu4);
		rec.set("bu5", bu5);
		rec.set("costcenter", costcenter);
		rec.set("hour_d", hour_d);
		rec.set("start_date", START_DATE);
		rec.set("end_date", END_DATE);
		rec.set("used", used);

		rec.save();
	}

	/**
	 * get the accrued leave in year <br>
	 * 
	 * @exception RemoteException
	 */
	private String getLeaveByYear(String employeeid, String year,
			String eventgrp) throws RemoteException {
		DbInquiry inq;
		// This default is kept when the employee has no mempl_leave row for the year and event
		// group.
		String result = "00:00:00";

		inq = new InitialInquiry(getUProfile()).getDbInquiry("mempl_leave");
		inq.setColumn("*");
		inq.setFilter("employeeid = '" + escapeSql(employeeid) + "' and yearid ='" + escapeSql(year)
				+ "' and eventgrp='" + escapeSql(eventgrp) + "'");
		inq.refresh();
		if (inq.next()) {
			result = inq.getString("limits");
		}
		inq.closeConnection();
		return result;
	}

	/**
	 * get the leave carried forward from last year <br>
	 * 
	 * @exception RemoteException
	 */
	private String getCarry_Forward(String employeeid, String year,
			String eventgrp) throws RemoteException {
		DbInquiry inq;
		// Returns "00:00:00" when no mempl_leave row matches.
		String result = "00:00:00";

		inq = new InitialInquiry(getUProfile()).getDbInquiry("mempl_leave");
		inq.setColumn("*");
		inq.setFilter("employeeid = '" + escapeSql(employeeid) + "' and yearid ='" + escapeSql(year)
				+ "' and eventgrp='" + escapeSql(eventgrp) + "'");
		inq.refresh();
		if (inq.next()) {
			result = inq.getString("carry_forward");
		}
		inq.closeConnection();
		return result;
	}

	/**
	 * generate the table of period example row 1,2010-01-01 <br>
	 * 
	 * @exception RemoteException
	 */
	private HashMap genPeriodTable(String period_group, int year)
			throws RemoteException {
		HashMap hm = new HashMap();
		boolean pass_end_month_of_year = false;
		int first_period_year = getFirstPeriodYear(period_group);
		String period_no = "";
		String yyyymmdd = "";
		int yyyy = 0;
		String mm = "";
		String dd = "";
		DbInquiry inq = new InitialInquiry(getUProfile())
				.getDbInquiry("mvacation_period");
		inq.setColumn("*");
		inq.setFilter("groupid ='" + escapeSql(period_group) + "'");
		inq.setOrderBy("period");
		inq.refresh();
		// Rows must come in period order, because the year of each date depends on whether a
		// December row has already been seen.
		while (inq.next()) {
			period_no = inq.getString("period");
			mm = inq.getString("period_month");
			dd = (Integer.parseInt(inq.getString("period_date")) < 10) ? "0"
					+ inq.getString("period_date") : inq
					.getString("period_date");
			if (!pass_end_month_of_year) {
				yyyy = year + first_period_year;
			} else {
				yyyy = year + first_period_year + 1;
			}
			yyyymmdd = String.valueOf(yyyy) + "-" + mm + "-" + dd;
			hm.put(period_no, yyyymmdd);
			// periods after December fall into the following year
			if (Integer.parseInt(mm) == 12) {
				pass_end_month_of_year = true;
			}
		}
		return hm;
	}

	/**
	 * get the first period year example 0,1 <br>
	 * 
	 * @exception RemoteException
	 */
	private int getFirstPeriodYear(String period_group) throws RemoteException {
		DbInquiry inq;
		// Stays 0 when the group row is missing, so period dates then fall in YEAR_PROCESS itself.
		int first_period_year = 0;

		inq = new InitialInquiry(getUProfile()).getDbInquiry(
				"mvacation_period_group", false);
		inq.setColumn("*");
		inq.setFilter("groupid ='" + escapeSql(period_group) + "'");
		inq.refresh();
		if (inq.next()) {
			first_period_year = Integer.parseInt(inq
					.getString("first_period_year"));
		}
		inq.closeConnection();
		return first_period_year;
	}

	/**
	 * get the end date of a period in format YYYY-MM-DD example 2010-01-31 <br>
	 */
	private String getEndPeriodToYYYYMMDD(String period_no,
			String last_period_no, HashMap hmPeriodTable) {
		String next_period_start_date = "";
		String before_next_period_start_date = "";

		// The last period ends the day before period 1 of the next year. For example, period 1 on
		// 2010-01-01 gives 2010-12-31.
		if (period_no.equals(last_period_no)) {
			period_no = "1"; // กรณีงวดล่าสุด วันที่สุดท้ายคือวันก่อนวันที่แรกของงวดแรกในปีถัดไป (+1 ปี)
			next_period_start_date = hmPeriodTable.get(period_no).toString();
			before_next_period_start_date = new CscCalendar(
					next_period_start_date).incYear((1)).decDate()
					.getYYYYMMDD();
		} else {
			// Other periods end the day before the next period starts. For example, period 2 on
			// 2010-02-01 gives 2010-01-31 for period 1. Period numbers must be consecutive
			// integers, or the lookup returns null and toString throws.
			period_no = String.valueOf(Integer.parseInt(period_no) + 1); // กรณีงวดอื่น
																			// ๆ
																			// วันที่สุดท้ายจะถอยหลังจากวันที่แรกของ
																			// งวดถัดไป
																			// 1 วัน
			next_period_start_date = hmPeriodTable.get(period_no).toString();
			before_next_period_start_date = new CscCalendar(
					next_period_start_date).decDate().getYYYYMMDD();
		}

		return before_next_period_start_date;
	}

	/**
	 * get the last period example period =12 <br>
	 * 
	 * @exception RemoteException
	 */
	private String getLastPeriod(String period_group) throws RemoteException {
		DbInquiry inq;
		String period_no = "";

		inq = new InitialInquiry(getUProfile()).getDbInquiry("mvacation_period");
		inq.setColumn("*");
		inq.setFilter("groupid ='" + escapeSql(period_group) + "'");
		// Descending order puts the highest period first. Returns "" when the group has no
		// periods.
		inq.setOrderBy("period desc");
		inq.refresh();
		if (inq.next()) {
			period_no = inq.getString("period");
		}
		inq.closeConnection();
		return period_no;
	}

	/**
	 * get the years of service up to today, with ':' replaced by '.' <br>
	 */
	private String getYOS(String startDate) {
		// Service is counted up to today; ':' is replaced with '.' before the value is stored in
		// yos.
		return new CountAge().getCountAges(startDate,
				new CscCalendar().getYYYYMMDD(), false).replaceAll("\\:", ".");
	}

	/**
	 * get the leave in format DD:HH:MM prorated over the days from from_date
	 * to to_date <br>
	 * The yearly leave in minutes is divided by the total days of the period
	 * year to obtain the minutes per day, which is multiplied by the number of
	 * days from from_date to to_date
	 * <pre>
	 * eg.
	 * 480 minutes of yearly leave 
	 * total days of period 30
	 * 480/30 = 16 minutes per day  
	 * 15 days  15*16 minutes = 240 minutes  
	 * </pre>
	 * 
	 * @param leave_in_year    yearly leave in DD:HH:MM
	 * @param from_date		   2010-01-01
	 * @param to_date		   2011-01-31
	 * @param total_day	       total days of the period year
	 */
	private String getLeave(String leave_in_year, String from_date,
			String to_date, String hour_d, int total_day) {
		int num_of_day_from_first_period = dateDiff(from_date, to_date);
		Double leaveminute_of_year = TIME
				.convertDDHHMMtoMinute(leave_in_year, hour_d); // yearly
																// minutes
		Double minute_per_day = leaveminute_of_year / total_day;
		Double total_minute = minute_per_day * num_of_day_from_first_period;
		return TIME.convertMinuteToDDHHMM(String.valueOf(total_minute),
				hour_d);
	}

	/**
	 * Convert HHMM to minute <br>
	 * replace by class CscTime.getTime_to_min
	 * 
	 * @see com.daltafen.library.utilities.CscTime#getTime_to_min(String)
	 * @return 00:01:00 to 60 min
	 */
	private Double convertHHMMtoMinute(String HHMM) {
		return (double) TIME.getTime_to_min(HHMM);
	}

	/**
	 * Convert minute to HHMM <br>
	 * replace by class CscTime.getMin_to_time
	 * 
	 * @see com.daltafen.library.utilities.CscTime#getMin_to_time(String)
	 * @return 60 min to 00:01:00
	 */
	private String convertMinutetoHHMM(String minute) {
		return TIME.getMin_to_time(minute);
	}

	/**
	 * get the hours per day from table mtime0 <br>
	 * 
	 * @exception RemoteException
	 */
	private String getHourD(String time0) throws RemoteException {
		DbInquiry inq;
		// With no mtime0 row, hours per day is 0 and the result is "0.00". DFORMAT gives two
		// decimals, so 8 becomes "8.00".
		Double hour_d = 0d;

		inq = new InitialInquiry(getUProfile()).getDbInquiry("mtime0");
		inq.setColumn("*");
		inq.setFilter("time0id", time0);
		inq.refresh();
		if (inq.next()) {
			hour_d = CHK.chkNullStringToDouble(inq.getString("hour_d"));
		}
		inq.closeConnection();
		return DFORMAT.format(hour_d);
	}

	/**
	 * counting a number of days from start date to end date
	 * 
	 * @return integer of days between start date and end date
	 * 
	 */
	private int dateDiff(String Start, String End) {
		// Both ends are counted. 2010-01-01 to 2010-01-31 gives 31, and a start on or after the
		// end gives 1, so the result is never below 1.
		int result_date = 1;
		CscCalendar first = new CscCalendar(Start);
		CscCalendar last = new CscCalendar(End);

		if (first.before(last)) {
			while (first.before(last)) {
				first.incDate();
				result_date++;
			}
		} else {
			return result_date;
		}
		return result_date;
	}

	/**
	 * get the leave taken between from_date and to_date in format DD:HH:MM <br>
	 * 
	 * @exception RemoteException
	 */
	private String getTakenDay(String employeeid, String from_date,
			String to_date, String eventgrp, String hour_d)
			throws RemoteException {
		DbInquiry inq;
		Double leave = 0d;
		inq = new InitialInquiry(getUProfile()).getDbInquiry("Tleave_summary", false);
		inq.setColumn("m_lv");
		inq.setFilter("employeeid='" + escapeSql(employeeid) + "' and dateid between '"
				+ from_date + "' and '" + to_date
				+ "' and m_lv!='0.00' and m_lv is not null and lv_type='" + escapeSql(eventgrp)
				+ "' ");
		inq.refresh();
		while (inq.next()) {
			// Each m_lv value is converted to minutes and summed, and the total is turned back
			// into DD:HH:MM using hour_d.
			leave += convertHHMMtoMinute(inq.getString("m_lv"));
		}
		inq.closeConnection();
		return TIME.convertMinuteToDDHHMM(String.valueOf(leave), hour_d);
	}

	/**
	 * get the leave planned after end_of_period in format DD:HH:MM <br>
	 * 
	 * @exception RemoteException
	 */
	private String getOverLeave(String employeeid, String end_of_period,
			String eventgrp, String hour_d) throws RemoteException {
		DbInquiry inq;
		Double leave = 0d;

		inq = new InitialInquiry(getUProfile()).getDbInquiry("Tleave_summary", false);
		inq.setColumn("m_lv");
		inq.setFilter("employeeid='"
				+ escapeSql(employeeid)
				+ "' and dateid > '"
				+ end_of_period
				+ "' and m_lv!='0.00' and m_lv is not null and lv_type='"
				+ escapeSql(eventgrp) + "' ");
		inq.refresh();
		while (inq.next()) {
			leave += convertHHMMtoMinute(inq.getString("m_lv"));
		}
		inq.closeConnection();
		return TIME.convertMinuteToDDHHMM(String.valueOf(leave), hour_d);
	}

	private String getAmountByEvery(String per_month, String per_day,
			String every) {
		// Any value other than "M" (case ignored) selects the daily-wage amount.
		return (every.equalsIgnoreCase("M")) ? per_month : per_day;
	}

	/**
	 * get the salary in baht <br>
	 * 
	 * @exception RemoteException
	 */
	private String getBahtSalary(String salary, String currency)
			throws RemoteException {
		// Thousands separators are stripped first, so "30,000" is parsed as 30000.
		salary = salary.replaceAll(",", "");
		Double d_salary = CHK.chkNullStringToDouble(salary);
		Double d_exchange = 1d;
		DbInquiry inq = new InitialInquiry(getUProfile()).getDbInquiry("Mcurrency",
				false);

		// THB or an empty currency skips the rate lookup. An unknown currency keeps the rate at 1,
		// so the salary is returned unchanged.
		if (currency.equalsIgnoreCase("THB") || currency.equalsIgnoreCase("")) {
			return DFORMAT.format(d_salary);
		} else {
			inq.setColumn("exchange");
			inq.setFilter("currencyid='" + escapeSql(currency) + "' ");
			inq.refresh();
			if (inq.next()) {
				d_exchange = CHK.chkNullStringToDouble(inq.getString("exchange"));
			}
			inq.closeConnection();
		}

		return DFORMAT.format(d_salary * d_exchange);
	}
}
