/*
 * Builds a per-month leave and attendance summary for one employee across a leave period, and
 * exposes it through "column$field" lookups. assignField drives the work in a fixed order. It
 * resolves the employee and the period, reads the daily hour count, and numbers the months with
 * initMonth. selectEvent then creates each month's map in hm_Col, and only after that do the
 * summing methods run; they find a month through hm_Month and update its map in place. Durations
 * are kept as day:hour:minute strings, converted to and from minutes by FormulaString with hour_d
 * as the length of a day. Each step logs its own errors rather than throwing, so later steps still
 * run.
 */
package com.daltafen.library.databean;

import com.daltafen.library.database.DataSet;
import com.daltafen.library.database.MyHashMap;
import com.daltafen.library.database.StaticConfig;
import com.daltafen.library.formula.FormulaString;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;

public class Simmemployee_view_statisticleave extends Memployee {
	/**
	 * Quote-escaped id, pasted into every filter built below.
	 */
	private String employeeid = "";
	/**
	 * Length of a working day in hours, default 8; every duration conversion below uses it.
	 */
	private double hour_d = 8;
	/**
	 * Maps a column number ("1", "2", ...) to that month's map of totals and per-event-group
	 * entries.
	 */
	private MyHashMap hm_Col = new MyHashMap();
	/**
	 * Maps a two-digit month to its column number; because the key is the month alone, a month
	 * that repeats in the period keeps the later column number.
	 */
	private MyHashMap hm_Month = new MyHashMap();
	private CscCalendar cscLeaveStart = null;
	private CscCalendar cscLeaveEnd = null;
	private FormulaString fs = new FormulaString();
	/**
	 * Comma-terminated lists of event group ids whose clear_leave is 1 (leave_clear) or 0
	 * (leave_not_clear).
	 */
	private String leave_clear = "";
	private String leave_not_clear = "";
	
	/**
	 * Everything after the parent's assignField runs only when a record was found; each summing
	 * step reads maps that selectEvent creates and column numbers that initMonth sets.
	 */
	public int assignField(DataSet rs) {
		int temp = super.assignField(rs);
		if(foundData()){
			// A "__employeeid" parameter takes precedence over the record's own employeeid.
			if(param != null && param.containsKey("__employeeid")){
				employeeid = (String)param.get("__employeeid");
			}else{
				employeeid = getString("employeeid");
			}
			// the id is placed inside quoted filter literals
			if(employeeid != null){
				employeeid = employeeid.replace("'", "''");
			}
			
			CscCalendar cStart = new CscCalendar(StaticConfig.getConfigCompany(userPro, "ta1001"));
			CscCalendar cEnd = new CscCalendar(StaticConfig.getConfigCompany(userPro, "ta1002"));
			
			// A non-empty "__year" keeps the configured month and day but moves the period to that
			// year, and the end goes to the next year when the configured start and end years
			// differ; an April-to-March setting with year Y becomes April Y to March Y+1.
			// Otherwise the configured dates are used as they are.
			if(param != null && param.containsKey("__year") && !param.get("__year").toString().equals("")){
				int year = Integer.parseInt((String)param.get("__year"));
				cscLeaveStart = new CscCalendar(year + "-"+cStart.getMM() + "-" + cStart.getDD());
				
				if(cStart.getYear() != cEnd.getYear()){
					cscLeaveEnd = new CscCalendar((year+1) + "-"+cEnd.getMM() + "-" + cEnd.getDD());	
				}else{
					cscLeaveEnd = new CscCalendar((year) + "-"+cEnd.getMM() + "-" + cEnd.getDD());	
				}
			}else{
				cscLeaveStart = cStart;
				cscLeaveEnd = cEnd;
			}	
						
			hour_d = getHour_Day();
			
			initMonth();
			
			// -- init all leave ---
			selectEvent();
			
			// -- sum leave --- 
			sumLeave();
			
			// --- sum work plan --
			sumWorkPlan("ttime_current1");
			sumWorkPlan("ttime_history1");
			
			// --- sum lateness, actual work & absence ----
			sumLateAndWork("ttime_current1");
			sumLateAndWork("ttime_history1");
			
			MyLog.debug("===>"+hm_Col); 
		}
		return temp;
	}
	
	/**
	 * Reads hour_d from the mtime0 row whose time0id matches this record's time0; keeps 8 when no
	 * row matches or the query fails.
	 */
	private double getHour_Day(){
		double value = 8;
		try{
			
			DbInquiry inq1 = new InitialInquiry(getUProfile()).getDbInquiry();	
			inq1.initMyTable("mtime0","time0id='"+getString("time0")+"'","");
			inq1.setColumn("time0id,companyid,edesc,tdesc,hour_d");
			inq1.refresh();
			if(inq1.next()){
				value = inq1.getCurrentDbRecord().getDouble("hour_d");
			}	
			
		}catch(Exception e){
			MyLog.error(this, e);
		}
		return value;
	}
	
	/**
	 * Steps one month at a time from the start while still before the end; a period from the first
	 * of April to the last day of the next March gives 04→"1" through 03→"12".
	 */
	private void initMonth(){
		int i = 1;
		CscCalendar cBegin = new CscCalendar(cscLeaveStart.getYYYYMMDD());
		CscCalendar cEnd = new CscCalendar(cscLeaveEnd.getYYYYMMDD());
		while(cBegin.before(cEnd)){
			hm_Month.put(cBegin.getMM(),String.valueOf(i));
			i++;
			cBegin.incMonth(1);
		}
	}
	
	/**
	 * For each event group except day types 1, 5, 6 and 9, works out its limit and writes
	 * description, limit, used and remain entries into every month's map. The first group to reach
	 * a month creates that month's map with zeroed totals.
	 */
	private void selectEvent(){
		try{
			
			String limit = ""; 
			FormulaString fs = new FormulaString();
				
				DbInquiry inq = new InitialInquiry(getUProfile()).getDbInquiry();
				inq.setSchemaName(getUProfile().getSchemaName());
				inq.initMyTable("meventgrp","daytype!='1' and daytype !='5' and daytype !='6' and daytype !='9' ","");
				inq.setColumn("*");
				inq.referLangOn();
				inq.refresh();
				
				while(inq.next()){
					
					// Day type 7 takes its limit from the employee's vacation0 plus vacation1,
					// added as minutes and formatted back. Other types use the group's limit
					// column as the day part, so 6 becomes "6:00:00".
					if(inq.getString("daytype").equalsIgnoreCase("7")){
						DbInquiry inqEmp = new InitialInquiry(getUProfile()).getDbInquiry();	
						inqEmp.initMyTable("memployee","","");
						inqEmp.setColumn("employeeid,companyid,vacation0,vacation1");
						inqEmp.setFilter("employeeid='"+employeeid+"'");
						inqEmp.refresh();
					
						int i = 0;
						if(inqEmp.next()){
							try{
								i = fs.DhmToM(inqEmp.getString("vacation0"),hour_d) + fs.DhmToM(inqEmp.getString("vacation1"),hour_d);
								limit = fs.MTODhm(i,hour_d);
							}catch(Exception e){
								MyLog.error(this, e);
								// A failed conversion falls back to a zero limit.
								limit = "00:00:00";
							}
						}
					}else{
						limit = inq.getString("limit")+":00:00";
					}
					

					/**
					 * Start check is clear leave 
					 */
					if(inq.getString("clear_leave").equals("0")) {
						leave_not_clear += inq.getString("eventgrpid") + ",";
					}else if(inq.getString("clear_leave").equals("1")) {
						leave_clear += inq.getString("eventgrpid") + ",";
					}
					/*****************************************************************/

					
					int i = 1;
					MyHashMap hmMonth = null; 
					if(hm_Col.containsKey(String.valueOf(i))){
						hmMonth = new MyHashMap();
					}else{
						hmMonth = new MyHashMap();
					}
					CscCalendar cBegin = new CscCalendar(cscLeaveStart.getYYYYMMDD());
					CscCalendar cEnd = new CscCalendar(cscLeaveEnd.getYYYYMMDD());
				
					// i counts months in the same order as initMonth, so column i here is the
					// column hm_Month gives for that month.
					while(cBegin.before(cEnd)){ 
						MyHashMap hm = null;
						if(hm_Col.containsKey(String.valueOf(i))){
							hm  = (MyHashMap)hm_Col.get(String.valueOf(i));
						}else{
							// type and clear are written only when the map is created, so they
							// come from the first event group processed.
							hm = new MyHashMap();
							hm.put("type",inq.getString("daytype"));
							/******************************************************************/
							hm.put("clear", inq.getString("clear_leave")); // set flag leave clear
							/***********************************************************/ 
							hm.put("hour_d", hour_d); // double							
							hm.put("late", "00:00:00");
							hm.put("absent", "00:00:00");
							hm.put("work_plan", "00:00:00");
							hm.put("work_actual", "00:00:00");
							hm.put("month",cBegin.getMM());
							
							if(userPro.get("lang").toString().equalsIgnoreCase("tha")){
								hm.put("month_name",cBegin.getThaiLongMonth());	
							}else{
								hm.put("month_name",cBegin.getEngLongMonth());
							}
						}						
												
						hm.put(inq.getString("eventgrpid") , inq.getString("eventgrpid"));
						
						hm.put(inq.getString("eventgrpid") + "_desc" , inq.getString("edesc"));
						hm.put(inq.getString("eventgrpid") + "_limit","" + limit);
						// used starts at zero and remain at the full limit; sumLeave changes both
						// as leave rows are added.
						hm.put(inq.getString("eventgrpid") + "_used" , "00:00:00");
						hm.put(inq.getString("eventgrpid") + "_remain", "" + limit);
						
						hmMonth.put(inq.getString("eventgrpid"), hm);
						hm_Col.put(String.valueOf(i),hm);
						
						i++;
						cBegin.incMonth(1);
					}
			
				}
			
			
		}catch(Exception e){
			MyLog.error(this, e);
		}
	}

	private void sumWorkPlan(String tableName){
		try{
			int i = 1;
			String tmp_csc = "";
			String filter = "employeeid='"+employeeid+"' and ";
			filter += "(dateid between '"+cscLeaveStart.getYYYYMMDD()+"' ";
			filter += "and '"+cscLeaveEnd.getYYYYMMDD()+"') ";
			filter += "and (eventgrp<>'O' and eventgrp<>'H' and eventgrp<>'I')";
			
			DbInquiry inq = new InitialInquiry(getUProfile()).getDbInquiry();
			inq.initMyTable(tableName,filter,"dateid");
			inq.setColumn("*");
			inq.refresh();
			while(inq.next()){
				DbRecord rec = inq.getCurrentDbRecord(); 
				CscCalendar csc = new CscCalendar(rec.getString("dateid")); 
				
				if(i == 1) tmp_csc = csc.getYYYYMMDD();
				if(i == 1 || !tmp_csc.equals(csc.getYYYYMMDD())){
					if(hm_Month.containsKey(csc.getMM())){
						if(rec.getDouble("hour_s") > 0 ){
							String col = hm_Month.getString(csc.getMM());
							MyHashMap hm = (MyHashMap)hm_Col.get(col);
							String tmp = (String)hm.get("work_plan");
							
							int minute = fs.DhmToM(tmp,hour_d) + fs.Tm_To_Min(rec.getDouble("hour_s"));
							String DHM = fs.MTODhm(minute,hour_d);
							hm.put("work_plan",DHM);
						}
					}
				}
				
				i++;
				tmp_csc = csc.getYYYYMMDD(); 
			}
			
		}catch(Exception e){
			MyLog.error(this, e);
		}
	}
	
	/**
	 * Reads only rows with lateness or in event group T or J, and adds to the row's month. lt goes
	 * to late, the hour_d of T days goes to work_actual, and the m_lv of J days goes to absent. A
	 * single row can feed late as well as one of the other totals.
	 */
	private void sumLateAndWork(String tableName){
		try{
			String filter = "employeeid='"+employeeid+"' and ";
			filter += "(dateid between '"+cscLeaveStart.getYYYYMMDD()+"' ";
			filter += "and '"+cscLeaveEnd.getYYYYMMDD()+"') and (lt>0 or eventgrp='T'or eventgrp='J')";
			
			DbInquiry inq = new InitialInquiry(getUProfile()).getDbInquiry();
			inq.initMyTable(tableName,filter,"dateid");
			inq.setColumn("*");
			inq.refresh();			
			while(inq.next()){				
				DbRecord rec = inq.getCurrentDbRecord(); 
				CscCalendar csc = new CscCalendar(rec.getString("dateid")); 			
				if(hm_Month.containsKey(csc.getMM())){
					if(rec.getDouble("lt") > 0 ){
						String col = hm_Month.getString(csc.getMM());
						MyHashMap hm = (MyHashMap)hm_Col.get(col);
						String tmp = (String)hm.get("late");				
												
						int minute = fs.DhmToM(tmp,hour_d) + fs.Tm_To_Min(rec.getDouble("lt"));
						String DHM = fs.MTODhm(minute,hour_d);
						hm.put("late",DHM);
					}
					
					if(rec.getString("eventgrp").equals("T") && rec.getDouble("hour_d") > 0){
						String col = hm_Month.getString(csc.getMM());
						MyHashMap hm = (MyHashMap)hm_Col.get(col);
						String tmp = (String)hm.get("work_actual");					
												
						int minute = fs.DhmToM(tmp,hour_d) + fs.Tm_To_Min(rec.getDouble("hour_d"));
						String DHM = fs.MTODhm(minute,hour_d);
						hm.put("work_actual",DHM);
					}	
					
					/**
					 * Start sum absent
					 * ****************************************************
					 */
					if(rec.getString("eventgrp").equals("J")){
						String col = hm_Month.getString(csc.getMM());
						MyHashMap hm = (MyHashMap)hm_Col.get(col);
						String tmp = (String)hm.get("absent");
						
						int minute = fs.DhmToM(tmp, hour_d) + fs.Tm_To_Min(rec.getDouble("m_lv"));
						String DHM = fs.MTODhm(minute, hour_d);
						hm.put("absent", DHM);						
					}
					/************************************************************/
				}
				
			}	
			
		}catch(Exception e){
			MyLog.error(this, e);
		}
	}
	
	/**
	 * Adds each tleave_summary row's m_lv to the used value for that row's month, then recomputes
	 * remain as limit minus used. The keys read here are the ones selectEvent wrote under the
	 * event group id equal to lv_type.
	 */
	private void sumLeave(){
		try{
			String filter = "employeeid='"+employeeid+"' and ";
			filter += "(dateid between '"+cscLeaveStart.getYYYYMMDD()+"' ";
			filter += "and '"+cscLeaveEnd.getYYYYMMDD()+"')"; 
						
			DbInquiry inq = new InitialInquiry(getUProfile()).getDbInquiry();
			inq.initMyTable("tleave_summary",filter,"dateid"); 
			inq.setColumn("*");
			inq.refresh();			
			while(inq.next()){				
				DbRecord rec = inq.getCurrentDbRecord();
				CscCalendar csc = new CscCalendar(rec.getString("dateid"));
				if(hm_Month.containsKey(csc.getMM())){
					String lv_type = rec.getString("lv_type");
					
					String col = hm_Month.getString(csc.getMM());					
					MyHashMap hm = (MyHashMap)hm_Col.get(col);
					String tmp = (String)hm.get(lv_type + "_used");
					
					int minute = fs.DhmToM(tmp, hour_d) + fs.Tm_To_Min(rec.getDouble("m_lv"));
					String DHM = fs.MTODhm(minute, hour_d);
					hm.put(lv_type + "_used", DHM);
					hm.put(lv_type + "_remain",getRemainTime(lv_type,hm.getString(lv_type+"_limit"),hm.getString(lv_type+"_used")));
					
					hm_Col.put(col,hm);					
				}
			}
		}catch(Exception e){
			MyLog.error(this, e);
		}
	}		
	// sums only leave whose clear flag matches the given one
	private void sumLeave(String fFilter,String clear){
		//status
		//0 = not clear
		//1 = clear
		
		try{
			// Starts from the same employee and period filter as the other sumLeave.
			String filter = "employeeid='"+employeeid+"' and ";
			filter += "(dateid between '"+cscLeaveStart.getYYYYMMDD()+"' ";
			filter += "and '"+cscLeaveEnd.getYYYYMMDD()+"')"; 
			
			// A non-empty fFilter replaces the date range, so rows are then limited only by the
			// employee and this condition.
			if(!fFilter.equals("") ) {
				filter = "employeeid='"+employeeid+"' and "+ "(" + fFilter + ")"; // เอาเฉพาะ leave ตามที่ set ไว้ 
			}
						
			DbInquiry inq = new InitialInquiry(getUProfile()).getDbInquiry();
			inq.initMyTable("tleave_summary",filter,"dateid"); 
			inq.setColumn("*");
			inq.refresh();			
			while(inq.next()){				
				DbRecord rec = inq.getCurrentDbRecord();
				CscCalendar csc = new CscCalendar(rec.getString("dateid"));
				if(hm_Month.containsKey(csc.getMM())){
					String lv_type = rec.getString("lv_type"); 
					String col = hm_Month.getString(csc.getMM());					
					MyHashMap hm = (MyHashMap)hm_Col.get(col);	
					
					// compare with the clear flag taken from meventgrp.clear_leave (0/1)
					if( hm.getString("clear").equals(clear) ) {
						
						// Months reach this point only when their clear flag matches; selectEvent
						// set that flag from the first event group that created the month's map.
						String tmp = (String)hm.get(lv_type + "_used");
						
						int minute = fs.DhmToM(tmp, hour_d) + fs.Tm_To_Min(rec.getDouble("m_lv"));
						String DHM = fs.MTODhm(minute, hour_d);
						hm.put(lv_type + "_used", DHM);
						//set remain for this leave type
						hm.put(lv_type + "_remain",getRemainTime(lv_type,hm.getString(lv_type + "_limit"),hm.getString(lv_type + "_used"))); 
						
						hm_Col.put(col,hm);
					}
				}
			}
		}catch(Exception e){
			MyLog.error(this, e);
		}
		
	}
	
	/**
	 * Converts limit and used to minutes with hour_d and formats the difference back. With 8-hour
	 * days, a limit of 6 days (2880 minutes) minus 1 day 4 hours used (720 minutes) leaves 2160
	 * minutes, which is 4 days 4 hours.
	 */
	private String getRemainTime(String type,String limit, String used){
		FormulaString fs = new FormulaString();
		
		int result = fs.DhmToM(limit,hour_d) - fs.DhmToM(used, hour_d);
		
		String value = fs.MTODhm(result,hour_d);
		
		return value;
	}

	/**
	 * Parse tName and FieldName
	 */
	public String getString(String fieldName){
		// Names containing "$" are read from the monthly maps; all other names go to the parent.
		if(fieldName.indexOf("$") > -1){
			return getStringChild(fieldName);
		}
		
		return super.getString(fieldName);
	}
	
	/**
	 * Splits at the first "$" into a column number and a key, so "3$late" returns the third
	 * month's late total. A known column with a missing key returns the text "null"; an unknown
	 * column falls back to the parent lookup with the full name.
	 */
	private String getStringChild(String fieldName){
		if(fieldName.indexOf("$") > -1){
			String tName = fieldName.substring(0,fieldName.indexOf("$"));
			String fName = fieldName.substring(fieldName.indexOf("$")+1,fieldName.length());
			
			if(hm_Col.get(tName) != null) {
				MyHashMap hm = (MyHashMap)hm_Col.get(tName);
				return String.valueOf(hm.get(fName));
			}
		}
		return super.getString(fieldName);
	}
		
}
