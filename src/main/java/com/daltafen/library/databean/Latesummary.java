/*
 * Counts, for one employee record, the time rows in each month of a requested period whose lt
 * value is above zero. postInqNext first resets twelve count columns and labels, then setCalendar
 * builds the date range from the month and year parameters and gives each month a column number
 * and a label. initialEmpWorkingTime then reads the current and history time tables and adds one
 * to the column of each row's month. All of this state lives in hm_value, which getString checks
 * before the parent's fields.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.MyTreeMap;

public class Latesummary extends Memployee {
	
	  /**
	   * Holds "col1" to "col12" counts, "month1" to "month12" labels and "MM:year" keys mapped to
	   * "headerN"; getString reads from it first.
	   */
	  MyTreeMap hm_value = new MyTreeMap(); 	
	  CscCalendar csStart = new CscCalendar();
	  CscCalendar csEnd = new CscCalendar();
	  /**
	   * Created on first use and reused for later records; only the filter changes each time.
	   */
	  DbInquiry inqTime = null ;
	  DbInquiry inqHistory = null;

	/**
	 * Columns must be reset before setCalendar relabels them and before the counts are added, or
	 * the previous employee's counts would carry over.
	 */
	public void postInqNext() {
		if(foundData){
			super.postInqNext();
		
			initialColumn();
			setCalendar(); 
			
			initialEmpWorkingTime(); 		
			System.out.println(hm_value);	  
		}
	}


	
	private void initialColumn(){
		for(int i=1; i<=12; i++){
			hm_value.put("col"+i, new Integer(0));
			hm_value.put("month"+i, "");		
		}		
	}
	
	private void setCalendar(){
		MyLog.debug(this, "START MONTH===" + param.get("MONTH_START"));
		MyLog.debug(this, "START YEAR===" + param.get("YEAR_START")); 
		
		MyLog.debug(this, "END MONTH==="+ param.get("MONTH_END")); 
		MyLog.debug(this, "END YEAR==="+ param.get("YEAR_END")); 
 
  
		// The start is the first day of the start month; the end is the last day of the end month,
		// taken from a first-of-month calendar.
		csStart = new CscCalendar(param.get("YEAR_START") + "-" + param.get("MONTH_START") + "-01");
		
		CscCalendar cs = new CscCalendar(param.get("YEAR_END") + "-" + param.get("MONTH_END") + "-01");		
		csEnd = new CscCalendar(param.get("YEAR_END") + "-" + param.get("MONTH_END") + "-" + cs.getEndDateOfMonth());
		
		CscCalendar tmp = null;
		// Copies are built from date strings so that incMonth moves c1 without moving csStart,
		// which the query filter still needs.
		CscCalendar c1 = new CscCalendar(csStart.getDDMMYYYY());
		CscCalendar c2 = new CscCalendar(csEnd.getDDMMYYYY());
		
		int loop=1;
		int i=1;
		
		// map each "MM:yyyy" to its column header and set the month label of that column
		while(c1.beforeDate(c2)){
			// tmp holds the first month and is never reset, so each later month differs from it
			// and takes the next column; start month 11 of year Y through month 2 of Y+1 gives
			// header1 to header4 for 11, 12, 1, 2.
			if(loop==1){
				tmp = new CscCalendar(c1.getDDMMYYYY());
				hm_value.put(String.valueOf(c1.getMM()) + ":" + String.valueOf(c1.getYear()), "header" + i);
				// Labels are Thai when the user's "lang" is "tha" in any case, otherwise English.
				if(userPro.get("lang").equalsIgnoreCase("tha")){
					hm_value.put("month"+i, c1.getThaiLongMonth()+" "+c1.getYear()); 
				}else{
					hm_value.put("month"+i, c1.getEngLongMonth()+" "+c1.getYear());
				}
				i++;
				
			}
			if(tmp.getMonth()!=c1.getMonth() || tmp.getYear()!=c1.getYear()){
				hm_value.put(String.valueOf(c1.getMM()) + ":" + String.valueOf(c1.getYear()), "header" + i);
				if(userPro.get("lang").equalsIgnoreCase("tha")){
					hm_value.put("month"+i, c1.getThaiLongMonth()+" "+c1.getYear()); 
				}else{
					hm_value.put("month"+i, c1.getEngLongMonth()+" "+c1.getYear());
				}
				i++;
				
			}
			c1.incMonth(1);
			loop++;
		}
	}
	
	private void initialEmpWorkingTime() {
		try {			
			// The same filter serves both tables: this employee's rows in the whole range with lt
			// above zero, with quotes doubled so the id stays one literal.
			String filter = "employeeid='"+escapeLiteral(getString("employeeid"))+"' and " +
					"(dateid between '"+csStart.getYYYYMMDD()+"' and '"+csEnd.getYYYYMMDD()+"') " +
					"and lt>0" ;
			
			if(inqTime==null){
				inqTime = new InitialInquiry(userPro).getDbInquiry();
				inqTime.setParam(param);
				inqTime.setSchemaName(userPro.getSchemaName());	
				inqTime.initMyTable("Ttime_current1", "", "employeeid, dateid");
				inqTime.setColumn("*");			
			}
			inqTime.setFilter(filter);
			inqTime.refresh();
			
			while(inqTime.next()){
				System.out.println("DATE : " + inqTime.getCurrentDbRecord().getString("dateid"));
				CscCalendar cs = new CscCalendar(inqTime.getString("dateid"));
				// Rows whose month has no header key are skipped.
				if(hm_value.containsKey(String.valueOf(cs.getMM()) + ":" + String.valueOf(cs.getYear()))){
					String header = (String)hm_value.get(String.valueOf(cs.getMM()) + ":" + String.valueOf(cs.getYear()));
					// strip the "header" prefix to get the column number
					String id = header.substring(6, header.length());
					// Each row adds one to its month's column; "header3" gives id "3", and col3
					// goes from 0 to 1.
					int value = ((Integer)hm_value.get("col"+id))+1;
					hm_value.put("col"+id, value);
						
				}
			}
			
			// History rows add to the same counts, so a month's total covers both tables.
			if(inqHistory==null){
				inqHistory = new InitialInquiry(userPro).getDbInquiry();
				inqHistory.setParam(param);
				inqHistory.setSchemaName(userPro.getSchemaName());	
				inqHistory.initMyTable("Ttime_history1", "", "employeeid, dateid");
				inqHistory.setColumn("*");			
			}
			inqHistory.setFilter(filter);
			inqHistory.refresh();
			
			while(inqHistory.next()){
				System.out.println("DATE HISTORY : " + inqHistory.getCurrentDbRecord().getString("dateid"));
				CscCalendar cs = new CscCalendar(inqHistory.getString("dateid"));
				if(hm_value.containsKey(String.valueOf(cs.getMM()) + ":" + String.valueOf(cs.getYear()))){
					String header = (String)hm_value.get(String.valueOf(cs.getMM()) + ":" + String.valueOf(cs.getYear()));
					String id = header.substring(6, header.length());
					int value = ((Integer)hm_value.get("col"+id))+1;
					hm_value.put("col"+id, value);
				}
			}

		} catch (Exception e) {
			// A failure is logged and swallowed, and the counts gathered so far are kept.
			MyLog.error(this, e);
			
		}
	}
	
	/**
	 * Doubles each single quote; a null value becomes the text "null".
	 */
	private static String escapeLiteral(String value){
		return String.valueOf(value).replace("'", "''");
	}

	public String getString(String fieldName){
		// Drops everything up to the first "$", so "t$col3" becomes "col3"; with no "$", indexOf
		// gives -1 and the whole name is kept. Names missing from hm_value go to the parent.
		String fname = fieldName.substring(fieldName.indexOf("$") + 1);
		if(hm_value.containsKey(fname)){
			return hm_value.get(fname).toString();
		}
		return super.getString(fieldName);
	}
	
	

}
