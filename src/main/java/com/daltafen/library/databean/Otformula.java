/*
 * Checks the POLICY and FORMULA fields of an overtime-formula record before insert or update by
 * test-running them through CalOT. Both triggers call scanFieldFormula, which runs the condition
 * into variable "chk" and, only if that succeeds, the formula into "result". Each run loads the
 * session employee, the employee's shift, the shift's holidays and two unsearched time records.
 * The outcome goes into param under "error_msg" and "formulaResult", and saveStatus becomes 3 on
 * success or 14 on failure.
 */
package com.daltafen.library.databean;

import com.daltafen.library.database.StaticProperties;
import com.daltafen.library.process.CalOT;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.session.RecordCmp;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utility.DiffTime;

import java.util.HashMap;

public class Otformula extends RecordCmp{

	public Otformula() {
		super("Otformula","Otformula  Table");
	}
	public boolean preInsertTrigger() {
		boolean result = true;
		result = scanFieldFormula();
		if(result == false)
		{
			// chkFieldFormula has already put the error text into param.
			saveStatus = 14;
		}
		else
		{
			saveStatus = 3;
		}	
		
		return  result ;
	}
	/**
	 * Same check as on insert, so an edited formula is run again.
	 */
	public boolean preUpdateTrigger() {
		boolean result = true;
		result = scanFieldFormula();
		if(result == false)
		{
			saveStatus = 14;
		}
		else
		{
			saveStatus = 3;
		}	
		
		return  result ;
	}
	private boolean scanFieldFormula()
	{
		String cond  = super.getString("POLICY");
		String formula = super.getString("FORMULA");
	
		// An empty condition goes straight to the formula; if both are empty the record passes
		// without running anything.
		if(cond == null || cond.equalsIgnoreCase(""))
		{ 
			if(formula == null || formula.equalsIgnoreCase(""))
			{
				return true;
			}
			return chkFieldFormula(formula,"result");
		}
		else
		{
		   // The condition only has to run without error; its computed value in "chk" is not
		   // tested here.
		   if(chkFieldFormula(cond,"chk"))
		   {
		   	  return chkFieldFormula(formula,"result");
		   }
		   else
		   {
		   	return false;
		   }
		}
	}
	private DbRecord getEmployeeForFormula()
	{
		
		try
		{
	    	Memployee_ta emp = (Memployee_ta) (new InitialRecord( userPro)).getDbRecord("Memployee_ta");
			emp.setParam("rsc_skip","true");
			emp.setColumn("*");
			emp.set("employeeid",userPro.get("employeeid"));
			// Zero matches or several matches both give null.
			if(emp.search() != 1)
			{
				return  null;
			}
				
			return  emp;
		}
		catch(Exception e)
		{
			MyLog.error(this,e);
		}
		return  null;
	}
	private Mtime0 getShiftForFormula(String time0)
	{
		try
		{
			// Doubling single quotes keeps the id inside the SQL string literal.
			String filter ="time0id='"  + String.valueOf(time0).replace("'", "''") +"'";
			DbInquiry inq = (new InitialInquiry( userPro)).getDbInquiry();
			inq.setSchemaName(userPro.getSchemaName());
			inq.initMyTable("Mtime0", filter, "");
			inq.setColumn("*");
			inq.refresh();
			// Only the first matching shift row is used.
			if(!inq.next())
			{
				return  null;
			}
			return  (Mtime0) inq.getCurrentDbRecord();
		}
		catch(Exception e)
		{
		
		}
		return  null;
	}
	private Ttime_current1 getTimeForFormula()
	{
		
		try
		{
	    	// The record is returned without a search, with all columns selected.
	    	DbRecord db = (new InitialRecord( userPro)).getDbRecord("ttime_current1");
			db.setColumn("*");
			return  (Ttime_current1) db;
		}
		catch(Exception e)
		{
			MyLog.error(this,e);
		}
		return  null;
	}
	private Ttime_current getTimeHeadForFormula()
	{
		
		try
		{
			DbRecord db = (new InitialRecord( userPro)).getDbRecord("ttime_current");
			db.setColumn("*");
			return  (Ttime_current) db;
		}
		catch(Exception e)
		{
			MyLog.error(this,e);
		}
		return  null;
	}
	private HashMap getHolidayorFormula(String holiday)
	{
		 HashMap hmHol = new HashMap();
		
		try
		{
			
			// An empty code returns the empty map; a null code throws and the catch also returns
			// the empty map.
			if(!holiday.equals("")){
				String filter ="holidayid='"  + holiday.replace("'", "''") +"'";
				DbInquiry inqHoliday = (new InitialInquiry( userPro)).getDbInquiry();
				inqHoliday.setParam(param);
				inqHoliday.setSchemaName(userPro.getSchemaName());
				inqHoliday.initMyTable("Mholiday1", filter, "");
				inqHoliday.setColumn("*");
				inqHoliday.refresh();
		     
                             while(inqHoliday.next()){
                            	 CscCalendar cs = new CscCalendar(inqHoliday.getString("hdate"));
			                      // Keyed by the date string, so repeated dates collapse into one
			                      // entry.
			                      hmHol.put(cs.getYYYYMMDD(),cs.getYYYYMMDD());			
				}
			}
		    return hmHol;
		}
		catch(Exception e)
		{}
		
		return hmHol;
	}
	/*
	 *Runs the formula against the current employee's records and stores
	 *the result or the error message in param
	 */
	
	private boolean chkFieldFormula(String interpret_string,String var_name)
	{
		Memployee_ta emp = null;
		Ttime_current1  time1 = null;
		Mtime0 shift = null;
		HashMap hol  = new HashMap();
		Ttime_current time = null;
		try
		{
			// If the employee or shift comes back null, the next getString throws, the remaining
			// lookups are skipped and CalOT receives nulls or the empty map.
			emp = (Memployee_ta) getEmployeeForFormula();
			time1 = getTimeForFormula();
			shift = getShiftForFormula(emp.getString("time0"));
			hol = getHolidayorFormula(shift.getString("holidaycode"));
			time = getTimeHeadForFormula();
		}
		catch(Exception ex)
		{
			MyLog.error(this,ex);
		}
		CalOT cal = new CalOT();
		// A new empty HashMap and DiffTime are passed for every run.
		cal.initValue(emp, time1, shift,hol, new HashMap(), time,new DiffTime(),StaticProperties.messagePools);
		cal.run(interpret_string);
	    String result = cal.getDynamicJavaVariable(var_name).toString();
	    String err = cal.getErrorMsg();
		if(err == null || err.equalsIgnoreCase("") )
		{
			param.put("error_msg","No Error");
			param.put("formulaResult",result);
			return  true;
		}
		else
		{
			// Messages are cut to 99 characters, so a 150-character error keeps characters 0 to
			// 98.
			if(err.length()>99)
			{
			   param.put("error_msg",err.substring(0,99));
			}
			else
			{
			   param.put("error_msg",err);
			}
			return  false;
		}
	}
	
	
}
