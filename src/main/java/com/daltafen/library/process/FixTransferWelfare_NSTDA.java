/*
 * Process with the single entry "ALL". It gives FixWorkflowWelfare_NSTDA the caller's database
 * name and profile and runs fixWelfare302_15 on documents created on or after 1 October of the
 * previous calendar year. The result is logged, and exceptions are logged and rethrown.
 */
package com.daltafen.library.process;

import com.daltafen.fix.FixWorkflowWelfare_NSTDA;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;

import java.util.Vector;

public class FixTransferWelfare_NSTDA extends MyProcess{
		
	public Vector getProcessList() {
		Vector vc = new Vector();
		vc.add("ALL");
		return vc;
	}
	
	public void process() throws Exception {
		
		try{
				
			FixWorkflowWelfare_NSTDA fix = new FixWorkflowWelfare_NSTDA();
			fix.setDbName(getUProfile().getDbName());
			fix.setUProfile(getUProfile());
			
			CscCalendar cs = new CscCalendar();
			MyLog.debug(this, getUProfile(), "================== findTransfer ==================");
			MyLog.debug(this, getUProfile(), "fixWelfare302_15  {"
						+ fix.fixWelfare302_15(" create_date>='"+(cs.getYear()-1)+"-10-01'")+"}");
			
			MyLog.debug(this, getUProfile(),"================== Finish Transfer =================");
			
		}catch(Exception ex){
			MyLog.error(this, getUProfile(), ex);
			throw ex;
		}
		
	}
}
