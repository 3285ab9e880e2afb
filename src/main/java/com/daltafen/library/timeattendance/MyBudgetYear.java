/*
 * Derives budget-year periods from a reference period whose start comes from company config TA1001
 * and whose end comes from TA1002; both are loaded once at construction. getBudgetYearPeriod
 * builds the period for a given year number. getBudgetYearPeriodOnDate moves the reference period
 * by whole years to find the one that holds a date, and getYearPeriod labels that period with a
 * year. STARTMONTH decides when a period counts under the following year.
 */
package com.daltafen.library.timeattendance;

import com.daltafen.library.database.StaticConfig;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.UProfile;

public class MyBudgetYear {
	public UProfile upf;
	int STARTMONTH = 10;
	CscCalendar Mcon_st,Mcon_en;
	
	public MyBudgetYear(UProfile upf) {
		setUProfile(upf);
		initBudgetYearMconfig();
	}

	private void setUProfile(UProfile upf) {
		this.upf = upf;
	}

	public void initBudgetYearMconfig() {
		try {
			Mcon_st = new CscCalendar(StaticConfig.getConfigCompany(upf, "TA1001"));
			Mcon_en = new CscCalendar(StaticConfig.getConfigCompany(upf, "TA1002"));
		} catch (Exception e) {
			MyLog.error(this, upf, e);
		}
	}
	
	/**
	 * Moves both reference dates into yearid and pushes the end on a year if it no longer follows
	 * the start. When the start month is at least STARTMONTH, both dates then move on another
	 * year. For example, a start in month 10 and an end in month 9 give, for year Y, a start in
	 * Y+1 and an end in Y+2.
	 */
	public CscCalendar[] getBudgetYearPeriod(int yearid) {
		CscCalendar[] cs = new CscCalendar[2];
		
		try {
			CscCalendar pst = new CscCalendar(Mcon_st.getTimestamp());
			CscCalendar pen = new CscCalendar(Mcon_en.getTimestamp());
			
			pst.setYear(yearid);
			pen.setYear(yearid);
			
			if (pst.afterEqualsDate(pen)) {
				pen.incYear(1);
			}

			if (pst.getMonth() >= this.STARTMONTH) {
				pst.incYear(1);
				pen.incYear(1);
			}
			
			cs[0] = pst;
			cs[1] = pen;
		} catch (Exception e) {
			MyLog.error(this, upf, e);
		}
		
		return cs;
	}
	
	/**
	 * Returns the end year when the containing period starts at or after STARTMONTH, and otherwise
	 * the start year. A period inside a single calendar year, or a failure, gives 0.
	 */
	public int getYearPeriod(CscCalendar dateid) {
		int year = 0;
		
		try {
			CscCalendar[] period = getBudgetYearPeriodOnDate(dateid);
			
			if (period[0].getYear() < period[1].getYear()) {
				if (period[0].getMonth() >= this.STARTMONTH) {
					year = period[1].getYear();
				} else {
					year = period[0].getYear();	
				}
			}
		} catch (Exception e) {
			MyLog.error(this,upf, e);
		}
		
		return year;
	}
	
	/**
	 * Steps the reference period forward or back one year at a time until it contains lvdate. If
	 * the date falls in a gap between consecutive periods, the loop stops without a match and the
	 * freshly built calendars are returned.
	 */
	public CscCalendar[] getBudgetYearPeriodOnDate(CscCalendar lvdate) {
		CscCalendar[] period = new CscCalendar[]{new CscCalendar(), new CscCalendar()};
		
		try {
			CscCalendar pst = new CscCalendar(Mcon_st.getTimestamp());
			CscCalendar pen = new CscCalendar(Mcon_en.getTimestamp());
			
			if (lvdate.afterEqualsDate(pst) && lvdate.beforeEqualsDate(pen)) {
				period[0] = pst;
				period[1] = pen;
			} else if (lvdate.afterDate(pen)) {
				while (lvdate.afterDate(pen)) {
					pst.incYear(1);
					pen.incYear(1);
					
					if (lvdate.afterEqualsDate(pst) && lvdate.beforeEqualsDate(pen)) {
						period[0] = pst;
						period[1] = pen;
						break;
					}
				}
			} else if (lvdate.before(pst)) {
				while (lvdate.before(pst)) {
					pst.decYear(1);
					pen.decYear(1);
					
					if (lvdate.afterEqualsDate(pst) && lvdate.beforeEqualsDate(pen)) {
						period[0] = pst;
						period[1] = pen;
						break;
					}
				}
			}
		} catch (Exception e) {
			MyLog.error(this, upf, e);
		}

		return period;
	}

}
