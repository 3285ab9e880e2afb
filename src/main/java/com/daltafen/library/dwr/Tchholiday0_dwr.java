/*
 * Checks a batch of employee date pairs by reusing one TCHHOLIDAY0 record, cleared before each
 * row, and calling its chkChHoliday per row, stopping at the first row that fails.
 */
package com.daltafen.library.dwr;

import com.daltafen.library.databean.Tchholiday0;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.utilities.CscCalendar;

public class Tchholiday0_dwr extends DWR_base {
	/**
	 * Each row holds employee id, first date and second date; the method returns "true" when data
	 * is empty or every row passes.
	 */
	public String chkChHoliday(String[][] data){
		
		setUProfile();
		
		String result ="true";
		
		if (data.length > 0){
			
			InitialRecord initrec = new InitialRecord(up);
			Tchholiday0 rec = (Tchholiday0) initrec.getDbRecord("TCHHOLIDAY0");
			
			
			for (int i = 0;i < data.length;i++){
				String empid = data[i][0];
				CscCalendar chdate1 = new CscCalendar(data[i][1]);
				CscCalendar chdate2 = new CscCalendar(data[i][2]);
				rec.clearField();
				rec.set("CHHOLIDAYID"	,	"0");
				rec.set("COMPANYID"		,	up.get("companyid"));
				
				boolean resultx = rec.chkChHoliday(empid, chdate1, chdate2);
				
				// report the 1-based row that failed the check
				if (resultx == false){
					return (i+1)+"";
				}
				
			}
			
		}
	
		
		return result;
	}
}
