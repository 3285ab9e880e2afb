/*
 * Recalculates each listed employee's two vacation balances, vacation0 and vacation1, and saves
 * them to the employee row. getProcessList collects employee ids, and process walks them, loading
 * each employee and passing it to getVacation. getVacation combines work age, the hours per day of
 * the employee's time model, the matching tier of the vacation code's rules and leave already
 * taken. In the month that matches the configured period end, it also writes a yearly row to
 * MEMPL_VACATION. Lookups are cached in instance maps keyed by code, and query objects are built
 * once and reused, so this state persists across employees. process sets cscDate and vCode, which
 * getVacation and getLeaveUsed read, so it must run first.
 */
package com.daltafen.library.process;

import com.daltafen.library.database.MyHashMap;
import com.daltafen.library.database.StaticConfig;
import com.daltafen.library.formula.FormulaString;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.utilities.CountAge;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.CscTime;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.MyTreeMap;

import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

public class CalulateEmpVacation extends ProcessTimeBase{

	/**
	 * Converts between day-hour-minute strings and plain minutes, using the hours per day passed
	 * in.
	 */
	FormulaString util = new FormulaString();
	DecimalFormat df 	= new DecimalFormat("0.0");

	protected CscCalendar cscDate	=	null;
	/**
	 * Maps a vacation code to a MyTreeMap of its MVACATION1 rows, keyed by integer line_no, so
	 * tier scans run in ascending line order.
	 */
	protected MyTreeMap hmVacation	=	null;
	protected DbInquiry inqVacation	=	null;
	/**
	 * Maps a vacation code to its last vacation date as a DDMMYYYY string.
	 */
	protected MyHashMap hmVacation0 =	null;
	protected DbInquiry inqVacation0=	null;
	/**
	 * Maps a time model code to its hour_d value, kept as a string.
	 */
	protected MyHashMap hmTime		=	null;
	protected DbInquiry inqTime		=	null;
	protected DbInquiry inqLeave	=	null;
	/**
	 * A single MEMPL_VACATION record, created in process and cleared before each reuse.
	 */
	protected DbRecord recEmpVacation = null;
	/**
	 * The event group id used as the lv_type filter when summing leave; it stays empty if no group
	 * is found.
	 */
	protected String vCode = "";
	/**
	 * Built on first use, then re-filtered for each employee id.
	 */
	DbInquiry inqEmp =null;

	public CalulateEmpVacation() {
		super();
	}	
	
	/**
	 * Get Employee Worklist
	 */
	public Vector getProcessList()
	{
		Vector v=new Vector();
		String filter="";
		try
		{
			setParamData();
			// If any step throws, the ids added before the failure are still returned.
			DbInquiry inq = new InitialInquiry(upf).getDbInquiry();
			inq.setParam(data);
			inq.setSchemaName(upf.getSchemaName());
			filter=getParamValue("filterProcess");
			inq.initMyTable("Memployee",filter, "employeeid");
			inq.setColumn("employeeid, runno, emp_position," +
					" emp_group, branch, job, bossid, emp_level," +
					"bu1, bu2, bu3, bu4, bu5, costcenter, salatype, currency," +
					" salary, emp_every, time0, companyid,status, startdate, resigndate, workarea, emp_type");
			// Fetches all matching rows so the loop below sees every employee, not just one page.
			inq.setFatchAll(true);
			inq.refresh();

			while(inq.next())
			{
				v.addElement(inq.getCurrentDbRecord().getString("employeeid"));
			}
			return v;
		}
		catch(Exception e)
		{
			MyLog.error(this,e);
		}
		return v;
	}
	
	/**
	 * Process Employee Vacation
	 */
	public void process() throws Exception
	{
		long start = System.currentTimeMillis();
		setParamData();
		// The processing date drives the work age and both month comparisons in getVacation.
		cscDate = new CscCalendar(getParamValue("startDate"));
		vCode = getVacationCode();
		Vector vt = processList;
		String errorResult = "";
		String errorProcess = "";		
		
		if(recEmpVacation == null){
			recEmpVacation = new InitialRecord(upf).getDbRecord("MEMPL_VACATION");
			recEmpVacation.setColumn("*");
		}
		
		for(int i = 0; i < vt.size() && !isCancle(); i++)
		{
			String id = (String)vt.elementAt(i);
			
			try
			{
				// Clears any values left over from the previous employee.
				recEmpVacation.clearField();
				
				if(inqEmp ==null) {
					inqEmp = new InitialInquiry(upf).getDbInquiry();
					inqEmp.setParam(data);
					inqEmp.setSchemaName(upf.getSchemaName());
					inqEmp.initMyTable("MEMPLOYEE","", "");
					inqEmp.setColumn("employeeid, companyid, status, emp_type, startdate, firsthiredate, vacationcode, vacation0, vacation1, time0");
				}
				// If no row matches the id, the employee is skipped silently and is not listed as
				// an error.
				inqEmp.setFilter("employeeid='"+vt.elementAt(i)+"'");
				inqEmp.refresh();
				
				if(inqEmp.next())
				{
					DbRecord empRec = inqEmp.getCurrentDbRecord().cloneRecord(true);
					MyLog.debug("-----------> employeeid="+empRec.getString("employeeid"));
					MyLog.debug("-----------> vacation0="+empRec.getString("vacation0"));
					MyLog.debug("-----------> vacation1="+empRec.getString("vacation1"));
					MyLog.debug("-----------> startdate="+empRec.getString("startdate"));
					MyLog.debug("-----------> firsthiredate="+empRec.getString("firsthiredate"));
										
					// getVacation returns an empty map only after an exception. Its normal path
					// always fills both keys.
					MyHashMap hm = getVacation(empRec);
					
					// An empty map means the calculation failed, so the employee's balances are
					// left untouched rather than reset to zero.
					if(!hm.isEmpty()){
						if(hm.containsKey("vacation0")){
							empRec.set("vacation0", hm.getString("vacation0"));
						}else{
							empRec.set("vacation0", "00:00:00");
						}
						
						if(hm.containsKey("vacation1")){
							empRec.set("vacation1", hm.getString("vacation1"));
						}else{
							empRec.set("vacation1", "00:00:00");
						}
						
						MyLog.debug("-----------> Result : "+empRec.getString("employeeid"));
						MyLog.debug("-----------> New vacation0="+empRec.getString("vacation0"));
						MyLog.debug("-----------> New vacation1="+empRec.getString("vacation1"));
						
						MyLog.debug("-----------> Save Emp ..... ");
						empRec.save();
					}else{
						MyLog.debug("-----------> Result : "+empRec.getString("employeeid"));
						MyLog.debug("-----------> Not Save Emp ..... ");
					}
				
				}
			}
				
			catch(Exception e)
			{
				// A failure is logged and the id is appended to a comma list reported at the end.
				// The loop then continues with the next employee.
				MyLog.error(this,e);
				errorProcess += id+",";
			}

			alive("Process EmployeeID : "+id+" ["+i+" of "+vt.size()+"]");
		}
		
		// The count is the full list size, including employees that failed or were never reached
		// because of cancellation.
		setMessage("Successful of CalulateEmpVacation : "+vt.size());
		setFullMessage("Successful of CalulateEmpVacation : "+vt.size()+"\n" +
				"Error Process : "+errorProcess);
		long end = System.currentTimeMillis();
		MyLog.debug(this,"Process >>> End Process :>>> time  : "+(end-start)/1000+"Total Process="+vt.size());
	
		
	}
	
	/**
	 * get Employee work age from start date employee to process date
	 * @param c1
	 * @param c2
	 * @return employee working age	
	 */
	protected double getEmpWorkAge(CscCalendar c1, CscCalendar c2)
	{
		double result = 0;
		try
		{
			CountAge count = new CountAge(getUProfile().get("lang"));
			// The returned string is split on colons. The first two parts are used and the third
			// is read but ignored.
			String tmp = count.getCountAges(c1,c2,false);
			StringTokenizer str = new StringTokenizer(tmp,":");
			String y = str.nextToken();
			String m = str.nextToken();
			// Pads the second part to two digits, so the result reads as years.months rather than
			// a fraction of a year. For example, "5:3" gives 5.03 and "5:11" gives 5.11. The
			// workage_bg and workage_en tier bounds are compared against this encoding.
			if(m.length() == 1){
				m ="0"+m;
			}
			str.nextToken();
			result = Double.parseDouble(y+"."+m);
		}
		catch(Exception e)
		{
			MyLog.error(this,e);
		}
		// Returns 0 on any error, which falls into whichever tier starts at 0.
		return result;
	}
	
	/**
	 * check hash map for working hours per day of the time model
	 * @param code
	 */
	protected void chkHMTime(String code)
	{
		try
		{
			if(hmTime == null)
			{
				hmTime  = new MyHashMap();
			}
			// Queries only for codes not yet cached. A code with no MTIME0 row is never cached, so
			// it is queried again on every call.
			if(!hmTime.containsKey(code))
			{
				if(inqTime == null)
				{
					inqTime= new InitialInquiry(upf).getDbInquiry();
					inqTime.initMyTable("MTIME0","" , "");
					inqTime.setColumn("time0id, companyid, hour_d");
				}
				inqTime.setFilter("time0id='"+code+"'");
				inqTime.refresh();
				if(inqTime.next())
				{
					hmTime.put(code, inqTime.getString("hour_d"));
				}
			}
		}
		catch(Exception e)
		{
			MyLog.error(this,e);
		}
	}
	
	/**
	 * get employee working hours per day from the time model
	 * @param code
	 * @return
	 */
	protected double getHourWork(String code)
	{
		double result = 0;
		
		if(hmTime == null || !hmTime.containsKey(code))
			chkHMTime(code);
		
		// Returns 0 hours when the time model has no row.
		if(hmTime.containsKey(code))
		{
			result = Double.parseDouble(hmTime.getString(code));
		}
		
		return result;
	}

	/**
	 * get  Hash Map Vacation Date
	 * @param code
	 */
	protected void chkDateLastVacation(String code)
	{
		try
		{
			if(hmVacation0 == null)
			{
				hmVacation0  = new MyHashMap();
			}
			if(!hmVacation0.containsKey(code))
			{
				if(inqVacation0 == null)
				{
					inqVacation0= new InitialInquiry(upf).getDbInquiry();
					inqVacation0.initMyTable("MVACATION0","" , "");
					inqVacation0.setColumn("*");
				}
				inqVacation0.setFilter("vacationid='"+code+"'");
				inqVacation0.refresh();
				// If several rows share the code, the last row read wins.
				while(inqVacation0.next())
				{
					CscCalendar c = new CscCalendar(inqVacation0.getString("vacation_last"));
					hmVacation0.put(code, c.getDDMMYYYY());
				}
			}
		}
		catch(Exception e)
		{
			MyLog.error(this,e);
		}
	}

	/**
	 * get hash Map vacation
	 * @param code
	 */
	protected void chkHMVacation(String code)
	{
		try
		{
			if(hmVacation == null)
			{
				hmVacation = new MyTreeMap();
			}
			if(!hmVacation.containsKey(code))
			{
				MyTreeMap tr = new MyTreeMap();	
				String key = "";
				if(inqVacation == null)
				{
					inqVacation = new InitialInquiry(upf).getDbInquiry();
					inqVacation.initMyTable("MVACATION1","" , "");
					inqVacation.setColumn("*");
				}
				inqVacation.setFilter("vacationid='"+code+"'");
				inqVacation.refresh();
				while(inqVacation.next())
				{	MyHashMap hmDetail = new MyHashMap();
					// Copies every column of the row into the detail map, keyed by column name.
					StringTokenizer str = new StringTokenizer(inqVacation.getCurrentDbRecord().getFieldList(),",");
					while(str.hasMoreTokens()){
						key = str.nextToken();
						hmDetail.put(key, inqVacation.getString(key));
					}
					// Rows with the same line_no overwrite one another.
					tr.put(Integer.valueOf(inqVacation.getString("line_no")), hmDetail);
	
				}
				// A code with no rows is not cached, so later calls query again.
				if(!tr.isEmpty())hmVacation.put(code, tr);
			}
		}
		catch(Exception e)
		{
			MyLog.error(this,e);
		}
	}

	/**
	 * get last vacation day of the vacation code
	 * @param code
	 * @return
	 */
	protected String getLastDayVacation(String code)
	{
		String result = "";
		if(hmVacation0 == null || !hmVacation0.containsKey(code))
			chkDateLastVacation(code);
		
		if(hmVacation0.containsKey(code))
		{
			return hmVacation0.getString(code);
		}	
		// An empty string tells getVacation to skip the last-day adjustment.
		return result;
	}

	/**
	 * get employee privilege company vacation to work
	 * @param empWorkAge
	 * @param code
	 * @return
	 */
	protected String getComVacation(double empWorkAge, String code)
	{
		String result="00:00:00";
		MyHashMap hm = null;	
		double bg = 0.0d;
		double en = 0.0d;
		if(hmVacation == null || !hmVacation.containsKey(code))
			chkHMVacation(code);
		
			// Returns com_privilege from the first tier, in line_no order, whose inclusive range
			// contains the work age. For example, 3.06 with tiers 0–1.00 and 1.01–5.00 picks the
			// second tier. It returns "00:00:00" when no tier matches.
			if(hmVacation.containsKey(code))
			{
				
				MyTreeMap tr = (MyTreeMap)hmVacation.get(code);
				Iterator it = tr.keySet().iterator();
				while(it.hasNext())
				{
					Integer key = (Integer)it.next();
					hm = (MyHashMap)tr.get(key);
					bg = Double.parseDouble(hm.getString("workage_bg"));
					en = Double.parseDouble(hm.getString("workage_en"));
					if(empWorkAge >= bg && empWorkAge <= en)
					{
						result = hm.getString("com_privilege");
						return result;
					}
				}
			}
			return result;
	}

	/**
	 * get employee privilege last day to work
	 * @param empWorkAge
	 * @param code
	 * @return
	 */
	protected String getLastVacation(double empWorkAge, String code)
	{
		String result = "00:00:00";
		MyHashMap hm = null;
		double bg = 0.0d;
		double en = 0.0d;
		
		if(hmVacation == null || !hmVacation.containsKey(code))
			chkHMVacation(code);

		// Uses the same tier scan as getComVacation but returns last_privilege instead.
		if(hmVacation.containsKey(code))
		{
			MyTreeMap tr = (MyTreeMap)hmVacation.get(code);
			Iterator it = tr.keySet().iterator();
			while(it.hasNext())
			{
				Integer key = (Integer)it.next();
				hm = (MyHashMap)tr.get(key);
				bg = Double.parseDouble(hm.getString("workage_bg"));
				en = Double.parseDouble(hm.getString("workage_en"));
				if(empWorkAge >= bg && empWorkAge <= en)
				{
					result = hm.getString("last_privilege");
					return result;
				}
			}
		}
			
		return result;
	}
	
	/**
	 * calculate new vacation values of an employee
	 * @param empRec
	 * @return map with vacation0 and vacation1
	 */
	protected MyHashMap getVacation(DbRecord empRec)
	{
		MyHashMap hm = new MyHashMap();
		try
		{	
			double hourWork = getHourWork(empRec.getString("time0"));
			String vacationCode = empRec.getString("vacationcode");
			//(start work date and  proces date)
			double workAge = getEmpWorkAge(empRec.getCscCalendar("startdate"),cscDate);
			
			String com_privilege = getComVacation(workAge,vacationCode);//เมื่อ เริ่มงาน
			String last_privilege = getLastVacation(workAge,vacationCode);
			//Get Current  vacation and watch over last  working day of employee in current year
			hm.put("vacation1", com_privilege);
			
			CscCalendar cscVacationStart = new CscCalendar( StaticConfig.getConfigCompany(upf,"TA1003"));
			CscCalendar cscVacationEnd = new CscCalendar(StaticConfig.getConfigCompany(upf,"TA1004"));
			// The balance is carried over only when the processing month equals the month of the
			// configured period end. The years are not compared here.
			if(cscDate.getMM().equals(cscVacationEnd.getMM()))
			{
				int m0 = util.DhmToM(empRec.getString("vacation0"), hourWork);
				int m1 = util.DhmToM(empRec.getString("vacation1"), hourWork);
				// The total available minutes are the employee's current vacation0 plus vacation1.
				int m_total = m0+m1;
				int use = 0;
				CscTime ct = getLeaveUsed(empRec.getString("employeeid"),cscVacationStart,cscVacationEnd,vCode);
				// Converts the CscTime's hour and minute fields into minutes.
				use = ct.getHour()*60+ct.getMinute();
				String vacation_remain = "00:00:00";
				if(use < m_total )
				{
					// The carry-over is the smaller of the unused minutes and last_privilege. For
					// example, with a total of 960, 300 used and last_privilege converting to 480,
					// the unused 660 is capped at 480. If usage reaches the total, the carry-over
					// is zero.
					int max_last = util.DhmToM(last_privilege, hourWork);
					if(max_last <= (m_total-use)){
						vacation_remain = util.MTODhm(max_last, hourWork);
					}else{
						vacation_remain = util.MTODhm(m_total-use, hourWork);
					}
					
				}else
				{
					vacation_remain = "00:00:00";
				}
				hm.put("vacation0", vacation_remain);
				
				// Save MEMPL_VACATION
				recEmpVacation.clearField();
				recEmpVacation.set("EMPLOYEEID",empRec.getString("employeeid"));
				recEmpVacation.set("YEARID",cscDate.getYear());
				recEmpVacation.set("COMPANYID",empRec.getString("companyid"));
				recEmpVacation.set("EVENTGRP",vCode);
				recEmpVacation.set("LAST_V0",empRec.getString("vacation0"));
				recEmpVacation.set("LAST_V1",empRec.getString("vacation1"));
				recEmpVacation.set("LAST_TOTAL",util.MTODhm(m_total, hourWork));
				recEmpVacation.set("LAST_REMAIN",vacation_remain);
				recEmpVacation.set("PRIVILEGE_EMP",last_privilege);
				recEmpVacation.set("PRIVILEGE_COM",com_privilege);
				recEmpVacation.set("VACATION0",vacation_remain);
				recEmpVacation.set("VACATION1",com_privilege);
				
				int v0 = util.DhmToM(vacation_remain, hourWork);
				int v1 = util.DhmToM(com_privilege, hourWork);
				// The total is computed in minutes and then converted back into a day-hour-minute
				// string.
				recEmpVacation.set("VACATION_TOTAL",util.MTODhm(v0+v1, hourWork));
				recEmpVacation.save();
			}else
			{
				// Outside the period-end month, vacation0 keeps its stored value.
				hm.put("vacation0", empRec.getString("vacation0"));
			}
			
			// The last-vacation date comes from MVACATION0 for the employee's vacation code.
			String lastDay = getLastDayVacation(vacationCode);
			
			if(!lastDay.equals(""))
			{
				CscCalendar c = new CscCalendar(lastDay);
				
				//Get Last vaccation and watch over last working day of employee in current month
				if(cscDate.getMM().equals(c.getMM()) && cscDate.getYear() == c.getYear())
				{	
					CscTime ct = getLeaveUsed(empRec.getString("employeeid"),cscVacationStart,c,vCode);
					int use = ct.getHour()*60+ct.getMinute();
					// Compares against the stored vacation0, not the value computed above. When
					// usage is smaller, vacation0 becomes the used amount. For example, stored 600
					// minutes with 240 used gives 240 minutes' worth.
					int m0 = util.DhmToM(empRec.getString("vacation0"), hourWork);
					if(use < m0)
					{
						String vacation0 = util.MTODhm(use, hourWork);
						hm.put("vacation0", vacation0);
					}
				}
			}
		
		}
		catch(Exception e)
		{
			MyLog.error(this,e);
			// The empty map makes process skip the employee save. A MEMPL_VACATION row saved
			// earlier in this call remains.
			return new MyHashMap();
		}
		return hm;
	}
	
	/**
	 * get employee Leave used
	 * @param employeeid
	 * @param cscVacationStart
	 * @param cscVacationEnd
	 * @param code
	 * @return
	 */
	protected CscTime getLeaveUsed(String employeeid,CscCalendar cscVacationStart,CscCalendar cscVacationEnd,String code)
	{
		CscTime ct = new CscTime(0f);
		try
		{
			// Matches this employee's leave of the given type whose dateid falls inclusively
			// between the two dates, formatted as YYYYMMDD.
			String filter = "employeeid='"+employeeid+"' and lv_type='"+
							code+"' and "+
							"(dateid between '"+cscVacationStart.getYYYYMMDD()+
							"' and '"+cscVacationEnd.getYYYYMMDD()+"')";
			
			if(inqLeave==null){
				inqLeave = new InitialInquiry(upf).getDbInquiry();
				inqLeave.initMyTable("TLEAVE_SUMMARY", "", "");
				inqLeave.setColumn("*");
			}
			inqLeave.setFilter(filter);
			inqLeave.refresh();
			while(inqLeave.next())
			{
				DbRecord rec	=	inqLeave.getCurrentDbRecord();
				
				// When hour_s is positive and smaller than m_lv, hour_s is added instead, so each
				// row adds the smaller of the two. For example, m_lv 8 with hour_s 4 adds 4, while
				// hour_s 0 adds m_lv.
				if(rec.getFloat("m_lv") > rec.getFloat("hour_s") && rec.getFloat("hour_s") > 0){
					ct.add(rec.getFloat("hour_s"));
				}else{
					ct.add(rec.getFloat("m_lv"));
				}
			}
			return ct;
		}
		catch(Exception e)
		{
			MyLog.error(this,e);
		}
		// On error, returns the amount summed up to the failure.
		return ct;
	}
	
	/**
	 * Returns the eventgrpid of the first Meventgrp row with daytype '7'. It returns an empty
	 * string when there is no such row or the query fails.
	 */
	protected String getVacationCode() {
		String code = "";
		try{
			DbInquiry inq = new InitialInquiry(upf).getDbInquiry();
			inq.setParam(data);
			inq.setSchemaName(upf.getSchemaName());
			inq.initMyTable("Meventgrp","daytype='7'", "");
			inq.setColumn("eventgrpid, companyid");
			inq.refresh();
			
			if(inq.next()){
				code = inq.getString("eventgrpid");
			}
			
		}catch(Exception e){
			MyLog.error(this,e);
		}
		
		return code;
	}
}
