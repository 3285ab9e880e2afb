/*
 * Adjusts the vacation map built by the parent class. When the prorated first-year entitlement is
 * non-zero, it replaces vacation1. In the month of the configured fiscal end, leave taken under
 * the borrow code is deducted from vacation0 first and then from vacation1.
 */
package com.daltafen.library.process;

import com.daltafen.library.database.MyHashMap;
import com.daltafen.library.database.StaticConfig;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.CscTime;
import com.daltafen.library.utilities.MyLog;

public class CalculateEmpVacation_Liteon extends CalulateEmpVacation {

	private String vCode_borrow = "";

	protected String getVacationCode() {
		vCode = getParamData("vCode");
		return vCode;
	}

	protected String getVacationCode_Borow() {
		vCode_borrow = getParamData("vCode_borrow");
		return vCode_borrow;
	}

	private String processFirstYearVacation(DbRecord empRec) {
		try {
			String vacationCode = empRec.getString("vacationcode");
			double workAge = getEmpWorkAge(empRec.getCscCalendar("startdate"), cscDate);
			String com_privilege = getComVacation(workAge, vacationCode);
			// The first two characters of the company entitlement string are read as the yearly
			// day count.
			int day_max = Integer.parseInt(com_privilege.substring(0, 2));
			CscCalendar c1 = empRec.getCscCalendar("startdate");
			// Past the first year, proration runs from the fiscal start date in config ta1003
			// instead of the hire date.
			if (workAge > 1) {
				c1 = new CscCalendar(StaticConfig.getConfigCompany(upf, "ta1003"));
			}
			CscCalendar c2 = new CscCalendar("28-12-" + c1.getYear());
			int d = c2.subForDay(c1);
			// Scales the yearly days by the span to 28 December, so 12 days over 180 days gives
			// 5.92.
			double d_get = (day_max * d / 365.0); // get all
			System.out.println("====> GET ALL : " + df.format(d_get));
			// Get this month
			int d2 = cscDate.subForDay(c1);
			double vacation_get = d_get * d2 / d;
			// Fractions above 0.4 round up: with d2 = 90 the value 2.96 becomes 3, while 2.4
			// becomes 2.
			if (vacation_get - (int) vacation_get > 0.4) {
				vacation_get = (int) vacation_get + 1;
			} else {
				vacation_get = (int) vacation_get;
			}
			System.out.println("====> GET IN THIS MONTH : " + df.format(vacation_get));
			if (vacation_get < 0) {
				return "00:00:00";
			} else {
				// At 8 hours a day, 3 days is 1440 minutes.
				int m = (int) (vacation_get * 8 * 60);
				return util.MTODhm(m, 8);
			}
		} catch (Exception e) {
			return "00:00:00";
		}
	}

	protected MyHashMap getVacation(DbRecord empRec) {
		String vacation_get = "00:00:00";
		try {
			vacation_get = processFirstYearVacation(empRec);
		} catch (Exception e) {
		}
		MyHashMap hm = super.getVacation(empRec);
		if (hm.isEmpty()) {
			return hm;
		}
		if (!vacation_get.equals("00:00:00")) {
			hm.put("vacation1", vacation_get);
		}

		try {

			vCode_borrow = getVacationCode_Borow();
			CscCalendar cscVacationStart = new CscCalendar(StaticConfig.getConfigCompany(upf, "ta1003"));
			CscCalendar cscVacationEnd = new CscCalendar(StaticConfig.getConfigCompany(upf, "ta1004"));
			// Only the month is compared, so the deduction runs on every processing date in the
			// fiscal end month.
			if (cscDate.getMM().equals(cscVacationEnd.getMM())) {
				CscTime c_borrow = getLeaveUsed(empRec.getString("employeeid"), cscVacationStart, cscVacationEnd, vCode_borrow);
				int use = c_borrow.getHour() * 60 + c_borrow.getMinute();
				int tmp = 0;
				double hourWork = getHourWork(empRec.getString("time0"));
				String vacation0 = hm.getString("vacation0");
				int m_v0 = util.DhmToM(vacation0, hourWork);
				tmp = m_v0 - use;
				if (tmp > 0) {
					hm.put("vacation0", util.MTODhm(tmp, hourWork));
				} else {
					// next year
					hm.put("vacation0", util.MTODhm(0, hourWork));
					String vacation1 = hm.getString("vacation1");
					int m_v1 = util.DhmToM(vacation1, hourWork);
					// Borrowed minutes beyond vacation0 reach vacation1 as a negative tmp: with
					// 960 minutes held and 1200 used, vacation0 drops to zero and 240 minutes come
					// off vacation1.
					tmp = m_v1 + tmp;
					hm.put("vacation1", util.MTODhm(tmp, hourWork));
				}

			}

		} catch (Exception e) {
			MyLog.error(this, e);
			
		}
		// On failure the map is returned with whatever adjustments were already made.
		return hm;
	}
}
