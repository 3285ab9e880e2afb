/*
 * Checks that a BeanShell formula parses as the right-hand side of an assignment to result. It
 * returns "" on success, or a short error followed by the source text.
 */
package com.daltafen.library.dwr;

import bsh.Interpreter;

import com.daltafen.library.databean.Ttime_current1;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.timeattendance.DateProperties;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;

import java.text.DecimalFormat;
import java.util.Vector;

public class ValidateVacationCode extends DWR_base {	
	public String validateCode(String code,String rtn){	
		try{			
			String result="";
			String condition="";
			String com_formula="";	
			String new_vacation1="00:00:00";
			String ENDOFYEAR="ENDOFYEAR";
			String STARTOFYEAR="STARTOFYEAR";
			setUProfile();					
			DbRecord empdb=getEmpDb(up.get("employeeid"));
			DecimalFormat df=new DecimalFormat("00");
			CscCalendar today=new CscCalendar();
			// If the employee record could not be loaded, reading startdate throws and the catch
			// below returns that error.
			CscCalendar empstart=new CscCalendar(empdb.getString("startdate"));
			DateProperties now=new DateProperties(today.getYYYYMMDD(),"-");
			Vector mcoms=new Vector();			
			// Day-of-year of 31 December of the current year, bound below as dayofyear.
			CscCalendar datestofyear=new CscCalendar("31-12-"+today.getYear());
			Interpreter in=new Interpreter();	
			in.set("ENDOFYEAR",ENDOFYEAR);
			in.set("STARTOFYEAR",STARTOFYEAR);
			in.set("workstart",now);
			in.set("workage",now);
			// yearofwork is the current year plus one.
			in.set("yearofwork",now.year+1);
			in.set("dayofwork",today.countDay(today));
			in.set("today",now);
			in.set("result","");	
			in.set("comresult",0D);	
			in.set("dayofyear",datestofyear.getDayOfYear());		
			in.set("emp",empdb);		
			in.set("todaydate",today);
			in.set("util",getTcur1Object());
			// Moves the employee's start date into the current year and keeps its month and day,
			// so empstartdate is the day-of-year of this year's anniversary.
			empstart.setCscCalendar(Integer.toString(today.getYear())+"-"+empstart.getMM()+"-"+empstart.getDD());
			in.set("empstartdate",empstart.getDayOfYear());
			String statements="result = "+code;
			// The text becomes "result = "+code, with a semicolon added only when it is missing.
			// Line() returns true at end of input, so the loop parses statement after statement,
			// and a syntax error throws into the catch. The formula is parsed only and never
			// evaluated.
			bsh.Parser parser=new bsh.Parser(new java.io.StringReader(statements.endsWith(";")?statements:statements+";"));
			while(!parser.Line());
			
		}catch(Exception e){
			String err="";
			// Long messages keep only their first 50 characters, e.g. an 80-character message is
			// cut to 50, followed by the formula source.
			err=e.toString().length()>50?e.toString().substring(0,50):e.toString();
			return err+"\r\r Source : \r"+code;
		}
		return "";
	}
	public String validateCode(String code){
		return validateCode(code,"");
	}	
	/**
	 * The last employee record loaded; it is reused while the requested employeeid is unchanged.
	 */
	DbRecord emp;
	/**
	 * Reloads when nothing is cached or the id differs. Any exception is logged and the previous
	 * value, possibly null, is returned.
	 */
	private DbRecord getEmpDb(String empid){			
		try
		{
			if(emp==null||!emp.getString("employeeid").equals(empid)){
				emp=new InitialRecord(up).getDbRecord("Memployee");
				emp.setParam("rsc_skip","true");
				emp.setColumn("*");	
				emp.set("employeeid",empid);
				emp.set("companyid",up.get("companyid"));
				emp.search();
			}
		}
		catch (Exception e) {
			MyLog.error(this, e);
		}	
		return emp;
	}
	/**
	 * Returns the ttime_current1 record with all columns selected, or null if creating or casting
	 * it throws; the exception is logged.
	 */
	private Ttime_current1 getTcur1Object(){
		Ttime_current1 t1=null;
		try
		{
			t1=(Ttime_current1)new InitialRecord(up).getDbRecord("ttime_current1");	
			t1.setColumn("*");				
		}
		catch(Exception e){
			MyLog.error(this, e);
		}
		return t1;
	}
}
