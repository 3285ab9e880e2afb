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
	
	public CscCalendar[] getBudgetYearPeriodOnDate(CscCalendar lvdate) {
		CscCalendar[] period = new CscCalendar[]{new CscCalendar(), new CscCalendar()};
		
		try {
			if (lvdate.afterEqualsDate(Mcon_st) && lvdate.beforeEqualsDate(Mcon_en)) {
				period[0] = Mcon_st;
				period[1] = Mcon_en;
			} else if (lvdate.afterDate(Mcon_en)) {
				for (int i=1;i<3 ; i++) {
					Mcon_st.incYear(1);
					Mcon_en.incYear(1);
					
					if (lvdate.afterEqualsDate(Mcon_st) && lvdate.beforeEqualsDate(Mcon_en)) {
						period[0] = Mcon_st;
						period[1] = Mcon_en;
						break;
					}
				}
			} else if (lvdate.before(Mcon_st)) {
				for (int i=1;i<3 ; i++) {
					Mcon_st.decYear(1);
					Mcon_en.decYear(1);
					
					if (lvdate.afterEqualsDate(Mcon_st) && lvdate.beforeEqualsDate(Mcon_en)) {
						period[0] = Mcon_st;
						period[1] = Mcon_en;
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
