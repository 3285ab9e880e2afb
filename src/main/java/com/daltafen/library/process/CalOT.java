/*
 * Runs a keyed set of policy and formula scripts against one employee's time data through a
 * MyFormula interpreter, and sums each nonzero result into a map the caller supplies. An initValue
 * overload first binds the employee, time record, shift, holiday map and helper objects under
 * fixed script names. setRuntimeValue then rebinds those names for each later record without
 * rebuilding the helpers. processOT runs each entry's condition script and then its formula
 * script, and reads the outcome back from the interpreter's chk and result variables. It also
 * folds results into the shared "var" map, and it logs errors against the record given to
 * setTTimecurent1.
 */
package com.daltafen.library.process;

import com.daltafen.library.database.CscConnection;
import com.daltafen.library.database.MyHashMap;
import com.daltafen.library.database.StaticProperties;
import com.daltafen.library.databean.Memployee;
import com.daltafen.library.databean.Mtime0;
import com.daltafen.library.databean.Ttime_current;
import com.daltafen.library.databean.Ttime_current1;
import com.daltafen.library.formula.FormulaString;
import com.daltafen.library.formula.MyFormula;
import com.daltafen.library.timeattendance.TimeZone;
import com.daltafen.library.utilities.Base64Decoder;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MessagePools;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.MyTreeMap;
import com.daltafen.library.utilities.ThaiUtilities;
import com.daltafen.library.utilities.UProfile;
import com.daltafen.library.utility.DiffTime;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;

public class CalOT 
{	
	private UProfile up = null ;
	/**
	 * Interpreter that holds every script variable; its table lasts across calls, so names bound
	 * by initValue stay visible to later setRuntimeValue and processOT calls.
	 */
	private MyFormula formula = new MyFormula();
	/**
	 * chk and result are passed to the interpreter by value as initial "chk" and "result"
	 * variables; processOT reads the outcomes back from the interpreter, not from these fields.
	 */
	private boolean chk = false;
	private double result;
	/**
	 * Six scratch calendars bound to scripts as cs1 to cs6.
	 */
	private CscCalendar c1 = null;
	private CscCalendar c2 = null;
	private CscCalendar c3 = null;
	private CscCalendar c4 = null;
	private CscCalendar c5 = null;
	private CscCalendar c6 = null;
	private TimeZone tz = null ;
	/**
	 * Map bound as "var" by initValue and returned by getFormulaVariable.
	 */
	private MyHashMap variable = new MyHashMap(); //Variable of Policy
	/**
	 * Record whose process log receives the date errors reported by processOT.
	 */
	private Ttime_current1 tcur1;
	
	public CalOT(){}
	
	public CalOT(UProfile up)
	{
		this.up = up;		
	}

	/**
	 * Start initialize variable to use in formula.
	 */
	public void initValue(Memployee emp,Ttime_current1 time1,Mtime0 shift,HashMap hmHol,HashMap hmEvent,Ttime_current time,DiffTime dt,MessagePools msg)
	{
		try
		{		
			// New calendars on each call, so cs1 to cs6 start fresh for each initialization rather
			// than keeping values set by earlier scripts.
			c1 = new CscCalendar(); 
			c2 = new CscCalendar(); 
			c3 = new CscCalendar(); 
			c4 = new CscCalendar(); 
			c5 = new CscCalendar(); 
			c6 = new CscCalendar(); 
			formula.defineVariable("cs1", c1);
			formula.defineVariable("cs2", c2);
			formula.defineVariable("cs3", c3);
			formula.defineVariable("cs4", c4);
			formula.defineVariable("cs5", c5);
			formula.defineVariable("cs6", c6);			
			formula.defineVariable("emp",emp);
			formula.defineVariable("time1",time1);
			// result and chk are defined here so scripts can assign them; processOT still puts a
			// reset in front of every script.
			formula.defineVariable("result",result);
			formula.defineVariable("chk",chk);
			formula.defineVariable("util",new FormulaString());
			formula.defineVariable("shift",shift);
			formula.defineVariable("var",variable);
			formula.defineVariable("hol",hmHol);
			formula.defineVariable("eventgrp",hmEvent);
			formula.defineVariable("time",time);		
			formula.defineVariable("dt",dt);					
			formula.defineVariable("msg",msg);
			formula.defineVariable("tz",new TimeZone());
			formula.defineVariable("thUtils",new ThaiUtilities());
			// Inner-class instance, so scripts can call getData on "DBViewer" to read single
			// values from a database.
			formula.defineVariable("DBViewer",new DBViewer());		
		}
		catch(Exception e)
		{
			MyLog.error(this, e);
		}
	}
	
	/**
	 * Start initialize variable to use in formula.
	 */
	public void initValue(Memployee emp,Ttime_current1 time1,Mtime0 shift,HashMap hmHol)
	{		
		// This overload binds time1 but not time, eventgrp, dt or msg, so scripts that use those
		// names need them defined by other means.
		try
		{			
			c1 = new CscCalendar();
			c2 = new CscCalendar();
			c3 = new CscCalendar();
			c4 = new CscCalendar();
			c5 = new CscCalendar();
			c6 = new CscCalendar();
			formula.defineVariable("cs1", c1);
			formula.defineVariable("cs2", c2);
			formula.defineVariable("cs3", c3);
			formula.defineVariable("cs4", c4);
			formula.defineVariable("cs5", c5);
			formula.defineVariable("cs6", c6);	
			formula.defineVariable("emp",emp);
			formula.defineVariable("time1",time1);
			formula.defineVariable("result",result);
			formula.defineVariable("chk",chk);
			formula.defineVariable("util",new FormulaString());
			formula.defineVariable("shift",shift);
			formula.defineVariable("var",variable);
			formula.defineVariable("hol",hmHol);
			formula.defineVariable("thUtils",new ThaiUtilities());
			formula.defineVariable("DBViewer",new DBViewer());
			formula.defineVariable("tz",new TimeZone());
		}
		catch(Exception e)
		{
			MyLog.error(this, e);
		}		
	}
	
	/**
	 * Start initialize variable to use in formula with a Ttime_current record.
	 */	
	public void initValue(Memployee emp,Ttime_current time,Mtime0 shift,HashMap hmHol)
	{		
		// Same as the overload above, but the Ttime_current record is bound as "time" and time1 is
		// not bound.
		try
		{			
			c1 = new CscCalendar();
			c2 = new CscCalendar();
			c3 = new CscCalendar();
			c4 = new CscCalendar();
			c5 = new CscCalendar();
			c6 = new CscCalendar();
			formula.defineVariable("cs1", c1);
			formula.defineVariable("cs2", c2);
			formula.defineVariable("cs3", c3);
			formula.defineVariable("cs4", c4);
			formula.defineVariable("cs5", c5);
			formula.defineVariable("cs6", c6);	
			formula.defineVariable("emp",emp);
			formula.defineVariable("time",time);
			formula.defineVariable("result",result);
			formula.defineVariable("chk",chk);
			formula.defineVariable("util",new FormulaString());
			formula.defineVariable("shift",shift);
			formula.defineVariable("var",variable);
			formula.defineVariable("hol",hmHol);
			formula.defineVariable("thUtils",new ThaiUtilities());
			formula.defineVariable("DBViewer",new DBViewer());
			formula.defineVariable("tz",new TimeZone());
		}
		catch(Exception e)
		{
			MyLog.error(this, e);
		}		
	}
	/**
	 * Check variable in formula.
	 * @param varname = name variable
	 * @return TRUE = variable is defined.	
	 */		
	private boolean isDefined(String varname)
	{		
		try
		{
			// Linear scan over all defined names; if listing them throws, the method returns
			// false, and setFormulValue then falls back to defineVariable.
			Iterator it = formula.getVariableNames().iterator();
			while(it.hasNext())
			{
				String key = (String)it.next();				
				if(key.equals(varname))
				{
					return true ;
				}
			}
		}
		catch(Exception e)
		{
			MyLog.error(this, e);
		}				
		return false;
	}	
	
	/**
	 * Updates a name if it exists and defines it otherwise, so setRuntimeValue works whether or
	 * not initValue ran first; it returns true even when the call fails.
	 */
	private boolean setFormulValue(String varname,Object val)
	{
		try
		{			
			if(isDefined(varname))
			{			
				formula.setVariable(varname,val);								
			}			
			else
			{
				formula.defineVariable(varname,val);			
			}
		}
		catch(Exception e)
		{
			MyLog.error(this, e);
		}
		return true;
	}
	
	/**
	 * Rebinds the per-record values, keeping the calendars and helpers from initValue; tz gets a
	 * new TimeZone on each call.
	 */
	public void setRuntimeValue(Memployee emp,Ttime_current1 time1,Mtime0 shift,HashMap hmHol,HashMap hmEvent,Ttime_current time)
	{
		try
		{					
			setFormulValue("emp",emp);
			setFormulValue("time1",time1);
			setFormulValue("shift",shift);
			setFormulValue("hol",hmHol);
			setFormulValue("eventgrp",hmEvent);
			setFormulValue("time",time);	
			setFormulValue("tz",new TimeZone());
			// Keys that start with "_" are removed from the live "var" map, so they last for one
			// record while other keys build up across records. Example: {"_tmp":1, "ot1":2}
			// becomes {"ot1":2}.
			if(isDefined("var"))
			{
				MyHashMap hmResult = (MyHashMap)formula.getVariable("var");
				// The loop walks a clone, so removing keys from hmResult does not disturb the
				// iterator.
				MyHashMap hmVar = (MyHashMap)hmResult.clone();
				Iterator it = hmVar.keySet().iterator();
				while(it.hasNext())
				{					
					String key = it.next().toString();
					hmVar.getString(key);				
					// An empty key makes substring throw; the catch below then ends the cleanup
					// and later keys stay in the map.
					if(key.substring(0, 1).equals("_"))
					{
						hmResult.remove(key);
					}
				}
				formula.setVariable("var",hmResult);
			}
			else
			{				
					// With no "var" bound, a new empty map is defined, not the variable field.
					formula.defineVariable("var",new MyHashMap());					
			}			
		}		
		catch(IllegalStateException e)
		{
			MyLog.error(this, e);
		}
		catch(Exception e)
		{
			MyLog.error(this, e);
		}
	}	
	
	public void setRuntimeValue(Memployee emp,Ttime_current1 time1,Mtime0 shift,HashMap hmHol)
	{
		// This overload rebinds only emp, time1, shift, hol and tz; "eventgrp" and "time" keep
		// their earlier bindings.
		try
		{					
			setFormulValue("emp",emp);
			setFormulValue("time1",time1);
			setFormulValue("shift",shift);
			setFormulValue("hol",hmHol);
			setFormulValue("tz",new TimeZone());
			if(isDefined("var"))
			{
				MyHashMap hmResult = (MyHashMap)formula.getVariable("var");
				MyHashMap hmVar = (MyHashMap)hmResult.clone();
				Iterator it = hmVar.keySet().iterator();
				while(it.hasNext())
				{					
					String key = it.next().toString();
					hmVar.getString(key);				
					if(key.substring(0, 1).equals("_"))
					{
						hmResult.remove(key);
					}
				}
				formula.setVariable("var",hmResult);
			}
			else
			{				
					formula.defineVariable("var",new MyHashMap());					
			}			
		}
		catch(Exception e)
		{
			MyLog.error(this, e);
		}
	}	
	
	public MyHashMap processOT(MyTreeMap hFormula,MyHashMap result)
    {	
    	// hFormula maps keys to records with formulaid, policy, formula and tempvar01 to
    	// tempvar03. Results build up in the caller's map under each formulaid, and the method
    	// returns the interpreter's "var" map.
    	MyLog.debug("!! Process ot start from here !!");
    	MyLog.debug(this, "Variable====" + formula.getVariableNames());
    	// Fetched once before the loop; sumTmpVariable writes into this same object, which is what
    	// the method returns.
    	MyHashMap varData = formula.getHashResult("var");
    	double resultVar = 0;
    	boolean resultCond = false;
    	String var = "";
    	String cond = "";
    	String formulaID = "";
    	String hKey = "";
    	MyHashMap fRec = new MyHashMap();    	
		try
		{
			Iterator it = hFormula.keySet().iterator();
			while(it.hasNext())
			{
				// Per-entry reset; the interpreter's copies are reset by the "chk = false;" and
				// "result = 0;" prefixes put in front of the scripts.
				resultVar = 0;
				chk = false;
				this.result = 0;
				hKey = it.next().toString().trim();
				fRec = (MyHashMap)hFormula.get(hKey);
				try
				{
					formulaID = fRec.getString("formulaid");
					MyLog.debug("formula id : " + formulaID);
					// A policy that never assigns chk leaves it false, so its formula is skipped.
					cond = "chk = false;  " + fRec.getString("policy");
					var = "result = 0;  " + fRec.getString("formula");
					MyHashMap hmVarTmp = new MyHashMap();
					hmVarTmp.put("tempvar01", fRec.getString("tempvar01"));
					hmVarTmp.put("tempvar02", fRec.getString("tempvar02"));
					hmVarTmp.put("tempvar03", fRec.getString("tempvar03"));
					// The condition script always runs, even for a blank policy, where it is just
					// the reset.
					run(cond);
					resultCond = formula.getBooleanResult("chk");
					// A nonblank policy gates the formula on chk; a blank policy lets the formula
					// run with no condition.
					if(fRec.getString("policy") != null && !fRec.getString("policy").trim().equalsIgnoreCase(""))
					{// Check Condition Formula							
						if(resultCond)
						{
							if(!run(var))
							{
							// A failing formula is logged against the record's dateid, and
							// evaluation still goes on to read result.
							tcur1.getProcLog().addDateError("ERROR", tcur1.getString("dateid"), "Formula ID:" + formulaID + " found error,more detail please check on server.log");
							}
							// A zero result is skipped entirely: no entry in the result map and no
							// tempvar update.
							if(formula.getDoubleResult("result") == 0)
							{												
								MyLog.debug(this, "Formula ID:" + formulaID + "\tResult Condition:" + resultCond + "\tResult Variable:" + resultVar + "\tTemp Variable:" + varData);
								continue;
							}					
							resultVar = formula.getDoubleResult("result");
							// Adds to any sum already stored under this formulaid, so two entries
							// with the same formulaid total together.
							result.putToSum(formulaID,resultVar);		
							sumTmpVariable(hmVarTmp,varData,resultVar);
						}
					}
					else
					{
						run(var);
						if(formula.getDoubleResult("result") == 0)
						{		
							MyLog.debug(this, "Result formula id:" + formulaID + "\tResult Condition:" + resultCond + "\tResult Variable:" + resultVar + "\tTemp Variable:" + varData);
							continue;
						}
					
						resultVar = formula.getDoubleResult("result");
						result.putToSum(formulaID,resultVar);		
						sumTmpVariable(hmVarTmp,varData,resultVar);
					}
				MyLog.debug(this, "Formula ID:" + formulaID + "\tResult Condition:" + resultCond + "\tResult Variable:" + resultVar + "\tTemp Variable:" + varData);
					
				}				
				catch(Exception e)
				{
					MyLog.error(this, e);
					tcur1.getProcLog().addDateError("ERROR", tcur1.getString("dateid"), e.getMessage());
				}
			}
		}			
		catch(Exception e)
		{
			MyLog.error(this, e);
			tcur1.getProcLog().addDateError("ERROR", tcur1.getString("dateid"), e.getMessage());
		}
		return varData;
    }
    
    /**
     * "+varname" adds the result to the variable, "=varname" sets the variable to the result.
     */
    private void sumTmpVariable(MyHashMap hmVar,MyHashMap result,double resultVar)
    {
    	// Example: with resultVar 1.5, tempvar01 "+OT_TOTAL" turns OT_TOTAL 2 into 3.5, and
    	// tempvar02 "=LAST" sets LAST to 1.5; an empty value or any other first character is
    	// ignored.
    	String key = "";
    	String value = "";
    	Iterator it = hmVar.keySet().iterator();
    	while(it.hasNext())
    	{			
    		key = it.next().toString().trim();
    		value = hmVar.getString(key);
    		if(!value.equals(""))
    		{
				if(value.substring(0,1).equals("+"))
				{
					result.putToSum(value.substring(1,value.length()),resultVar);
				}
				else if(value.substring(0,1).equals("="))
				{
					result.put(value.substring(1,value.length()),resultVar);
				}
    		}
    	}
    }
    
	/**
	 * Null or empty text returns false without calling the interpreter; otherwise it returns the
	 * interpreter's success flag, and getErrorMsg gives the error text.
	 */
	public boolean run(String value)
	{
		if(value != null && !value.equals(""))
		{
			if(!formula.process(value))
			{
				return false;
			}
			return true;
		}
		return false;
	}
	
	/**
	 * These overloads pass straight to the interpreter and, unlike setFormulValue, do not check
	 * whether the name already exists.
	 */
	public void defineVariable(String name,Object variable)
	{
		formula.defineVariable(name,variable);
	}
	
	public void defineVariable(String name,String variable)
	{
		formula.defineVariable(name,variable);
	}
	
	public void defineVariable(String name,double variable)
	{
		formula.defineVariable(name,variable);
	}
	
	public void defineVariable(String name,boolean variable)
	{
		formula.defineVariable(name,variable);
	}
	
	public MyHashMap getFormulaVariable()
	{
		return variable;
	}
	
	/**
	 * Raw interpreter lookup; gives the current value of any script variable, such as "result" or
	 * "var".
	 */
	public Object getDynamicJavaVariable(String name)
	{
		return formula.getVariable(name);	
	}	
	

	public String getErrorMsg()
	{
	        return formula.getError();
	}


	
	/**=============================================================*
	 *= Class : 	Special utilities for DB Viewer using from inside CalOT Class
	 *=============================================================*/	

	public class DBViewer
	{
		/**
		 * Shared by calls on this DBViewer, reassigned by each getData call and closed in its
		 * finally block.
		 */
		private CscConnection conn = null;
		private Statement stmt = null;
		
	  /**
	   * <b>getData</b> --> get data from DB with return one object data 
	   * @param DBName (database that want to connect)
	   * @param tableName
	   * @param fieldName (field of selected data to return)
	   * @param whereClause (logic condition with all of data as String)
	   * @param isDecode (True -> perform base64 decoder False -> no decode)
	   * @return data
	   */
		public String getData(String DBName,String tableName,String fieldName,String whereClause,boolean isDecode){
			// Uses the same expression for the SELECT and for reading the column, which suits a
			// plain column name.
			return getData(DBName, tableName, fieldName, fieldName, whereClause, isDecode);
		}
		/**
		   * <b>getData</b> --> get data from DB with return one object data 
		   * @param DBName (database that want to connect)
		   * @param tableName
		   * @param fieldNameForQuery (field expression used in the SELECT)
		   * @param fieldNameForGetData (field of selected data to return,useful for complex query)
		   * @param whereClause (logic condition with all of data as String)
		   * @param isDecode (True -> perform base64 decoder False -> no decode)
		   * @return data
		   */
		public String getData(String DBName,String tableName,String fieldNameForQuery,String fieldNameForGetData,String whereClause,boolean isDecode){
			ResultSet resultSet = null;
			String strData = "";
			//Sample sqlQuery : SELECT { fieldname } FROM { tablename } WHERE { field_1 = # row1 # AND field_2 = # row2 # }
			String	sqlQuery =  "SELECT " + fieldNameForQuery + " FROM " + tableName + " WHERE " + whereClause.replace("#", "'");
			try {
			    // Connection is looked up by database name from the shared StaticProperties pool.
			    conn = (CscConnection) StaticProperties.myConnection.getConnection(DBName);
			    stmt = conn.createStatement();
			    resultSet = stmt.executeQuery(sqlQuery);
			    // Only the first row is read; with no rows the result is "".
			    if(resultSet.next()){		    	
			    	// A SQL NULL makes toString throw, which goes to the catch and leaves strData
			    	// as "".
			    	strData = resultSet.getObject(fieldNameForGetData).toString();
			    	if(isDecode){
			    		Base64Decoder dcode = new Base64Decoder(strData);
			    		strData = dcode.processString();
			    	}
			    }
			} catch (Exception ex) {
				System.out.print(">>> Devon Debug : Error on CalOT.getData()" + ex.toString());
			}finally{
				try {
					if (resultSet != null) {
						resultSet.close();
					}
					if (stmt != null) {
						stmt.close();
					}
					if (conn != null) {
						conn.close();
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			return strData;
		}
	}


	/**
	 * Needed before processOT reports any error, since every error path there writes to this
	 * record's process log.
	 */
	public void setTTimecurent1(Ttime_current1 t1){
		this.tcur1=t1;
	}
	
}
