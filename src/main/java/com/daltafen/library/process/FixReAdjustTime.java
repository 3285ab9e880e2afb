/*
 * Runs three FixAdjustTime re-save steps in a fixed order: reSaveTabsent, reSaveTot, then
 * reSaveTot_m_date0. Each step gets the same start date, the 23rd of the previous month. Each
 * result is logged and collected into the full message. Exceptions are logged and not rethrown, so
 * after a failure the full message is not set.
 */
package com.daltafen.library.process;

import com.daltafen.fix.FixAdjustTime;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;

public class FixReAdjustTime extends MyProcess{
		
	
	public void process() throws Exception {
		
		try{
				
			FixAdjustTime fix = new FixAdjustTime();
			fix.setUProfile(getUProfile());
			
			
			CscCalendar cs = new CscCalendar();
			cs.decMonth();
			// decMonth steps the calendar back one month first, so year and month come from the
			// previous month and the day is fixed at 23.
			String startdate = cs.getYear()+"-"+cs.getMM()+"-23";
			
			
			StringBuilder sb = new StringBuilder();
			String tmp = "";
			
			MyLog.debug(this, getUProfile(),"================== Start Tabsent_nstda =================");
			sb.append("================== Start Tabsent_nstda =================\n");
			tmp = fix.reSaveTabsent(startdate);
			sb.append(tmp);
			MyLog.debug(this, getUProfile(), tmp);
			

			MyLog.debug(this, getUProfile(),"================== Start tot0 =================");
			// Unlike the first header, these headers have no trailing newline, so the step output
			// follows directly on the same line.
			sb.append("================== Start tot0 =================");
			tmp = fix.reSaveTot(startdate);
			sb.append(tmp);
			MyLog.debug(this, getUProfile(), tmp);
			
			
			MyLog.debug(this, getUProfile(),"================== Start tot_m_date0 =================");
			sb.append("================== Start tot_m_date0 =================");
			tmp = fix.reSaveTot_m_date0(startdate);
			sb.append(tmp);
			MyLog.debug(this, getUProfile(), tmp);
			
			MyLog.debug(this, getUProfile(),"================== Finish Transfer =================");
			sb.append("================== Finish Transfer =================");
			
			setFullMessage(sb.toString());
			
		}catch(Exception ex){
			MyLog.error(this, getUProfile(), ex);
		}
		
	}
}
