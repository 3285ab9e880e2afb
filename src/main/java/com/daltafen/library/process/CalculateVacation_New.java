/*
 * Works out each employee's yearly vacation entitlement and stores it in the per-year table
 * mempl_vacation and in memployee. getProcessList first creates any missing year rows, then reads
 * one HashMap per employee with start date, work age, vacation code, hours per day and current
 * balances. process() passes each map to calVacationFormula. That method loads the vacation code's
 * formula lines once, runs them through a BeanShell interpreter in the order main, sub and then
 * optionally V0, and saves the results. The employee map carries all intermediate values: each
 * step reads keys such as new_vacation1 that an earlier step put there, so the order of calls
 * inside calVacationFormula matters.
 */
package com.daltafen.library.process;

import bsh.Interpreter;

import com.daltafen.library.database.CscConnection;
import com.daltafen.library.database.StaticConfig;
import com.daltafen.library.database.StaticProperties;
import com.daltafen.library.databean.Ttime_current1;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialEnvironment;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.timeattendance.DateProperties;
import com.daltafen.library.utilities.CheckNull;
import com.daltafen.library.utilities.CountAge;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.CscTime;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.UProfile;
import com.daltafen.library.utility.DHMConvert;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Vector;

/**
 * Callers pass parameters through setParam or setParamData, may call setYearId and isSave, and
 * then run process() or calVirtualVacation1. Instance fields keep cached formulas, the last
 * employee record, the leave period and per-employee flags, so one instance carries state from one
 * employee to the next.
 */
public class CalculateVacation_New extends ProcessTimeBase {

	public UProfile upf;
	/**
	 * Parameter map read for caldate, isCalculateV0 and other. It hides the base class field of
	 * the same name, and setParam fills both.
	 */
	public HashMap data;
	/**
	 * These codes are matched against each formula line's PRVLGCASE column to put the line into
	 * the main, sub or V0 list.
	 */
	private String MAIN = "0";
	private String SUB = "1";
	private String V0 = "2";
	/**
	 * Caches keyed by vacation code: the MVACATION0 header columns and the three formula lists in
	 * LINE_NO order. hmHeader also serves as the "already loaded" marker in setVacationFormula.
	 */
	HashMap hmHeader = new HashMap();
	HashMap hmMainFormular = new HashMap();
	HashMap hmSubFormular = new HashMap();
	HashMap hmV0Formular = new HashMap();
	/**
	 * Last Memployee record read by getEmpDb, reused while the same employeeid is requested.
	 */
	DbRecord emp;
	/**
	 * Employee map used by calVirtualVacation1 and read back through getDataFromEmpProp.
	 */
	HashMap empProp;
	
	/**
	 * When false, updateEmpVacationTrans and updateEmpVacation skip their writes, so results stay
	 * only in the employee map.
	 */
	boolean isSave = true; 
	/**
	 * Leave period bounds set by initPeriod. getVacUsed counts only leave whose begin date falls
	 * between them, inclusive.
	 */
	CscCalendar period_start = new CscCalendar();
	CscCalendar period_end = new CscCalendar();
	/**
	 * A value above zero, set by setYearId, overrides the year taken from the calculation date in
	 * getCalYearID and moves the period in initPeriod.
	 */
	int yearid = 0;
	/**
	 * Written only by initVacationLastYear.
	 */
	String vac0_last_year = "00:00:00";
	String vac1_last_year = "00:00:00";
	/**
	 * Work age of an employee whose end-of-work date has passed. calResignEmployeWorkAge writes it
	 * and getProcessList reads it right after. If the calculation throws, the field keeps the
	 * previous employee's value.
	 */
	String QuitEmpWorkAge = "00:00:00";
	/**
	 * Reset and set by calV0Formula for the current employee, then read by updDeductBalance for
	 * the same employee.
	 */
	boolean isPassOverFormula = false;
	
	/**
	 * Employees without a mempl_vacation row for the year, filled by initUnExistVac. Entries are
	 * only added, never removed, for the life of the instance.
	 */
	Vector vcUnExistVac = new Vector();

	public Vector getProcessList(){
		
		// Builds the list of employee maps. The filter is set first, then the period and caldate,
		// then missing year rows are created, because the main query keeps only employees that
		// already have a row for the year.
		CscConnection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		HashMap empProp ;
		HashMap hmEmp = new HashMap();
		Vector v = new Vector();
		try{
			setParamData();
			initPeriod();
			
			initStartUpEmpVacation();
			
			// The key exists whenever setParamData's put ran, even with an empty value. In that
			// case getQuery uses the status filter alone.
			if(hmParam.containsKey("filterProcess")){
				conn = (CscConnection) StaticProperties.myConnection.getConnection(upf.get("dbname"));
				stmt = conn.createStatement();
				rs = stmt.executeQuery(getQuery());
				// The left joins on meventgrp1 and mempl_vacation can return several rows per
				// employee. Rows come ordered by employeeid and hmEmp keeps only the first one
				// seen.
				while(rs.next()){

					if(!hmEmp.containsKey(rs.getString("employeeid"))){
						empProp = new HashMap();
						empProp.put("employeeid", rs.getString("employeeid"));
						empProp.put("startdate", rs.getString("startdate"));
						
						
						// A null end-of-work date is replaced by the fixed date shown, so later
						// date parsing of this key always gets a value.
						empProp.put("endworkdate", rs.getString("endworkdate") == null ? "2100-12-01" : rs.getString("endworkdate"));
						
						
						// A caldate after the end-of-work date means the SQL age (counted up to
						// caldate) would be too long. The work age is recounted from start date to
						// end-of-work date instead.
						if(isEmpNotWorking(rs.getString("endworkdate"))){
							// work age of a resigned employee counts up to the end of work date
							calResignEmployeWorkAge(rs.getString("startdate"),rs.getString("endworkdate"));
							empProp.put("workage", QuitEmpWorkAge);
						}else{
							empProp.put("workage", rs.getString("age"));
						}

						
						empProp.put("vacationcode", rs.getString("vacationcode"));
						// These balances come from the mempl_vacation row for the year. Null or
						// empty values become "00:00:00", and a missing hour_d becomes "8.00" so
						// the Double.parseDouble calls downstream do not fail.
						empProp.put("vacation0",rs.getString("vacation0") != null && ! rs.getString("vacation0").equals("") ? rs.getString("vacation0"):"00:00:00");
						empProp.put("vacation1",rs.getString("vacation1") != null && ! rs.getString("vacation1").equals("") ? rs.getString("vacation1"):"00:00:00");
						empProp.put("hour_d",rs.getString("hour_d") != null && ! rs.getString("hour_d").equals("") ? rs.getString("hour_d"):"8.00");
						// Timestamp taken when the map is built, stored under issue for
						// backupEmpVacation.
						empProp.put("issue", new CscCalendar().getTimestamp());									
						empProp.put("eventgrpid", rs.getString("eventgrpid"));
						v.addElement(empProp);
						hmEmp.put(rs.getString("employeeid"), "");
					}
					
				}
			}else {
				setFullMessage("Error : condition for query employee is null, process will be terminated !!");
			}
		}catch(Exception e){
			MyLog.error("!! Error in CalculateVacation_New.getProcessList() !!",e);
			// Any failure empties the list, so no employee is processed from a partial result.
			v.clear();
		}finally{
			try{
				if(rs != null)rs.close();
				if(stmt != null)stmt.close();
				if(conn != null)conn.close();
			}catch(SQLException e){
				e.printStackTrace();
			}
		}
		return v;
	}

	private void initPeriod() {
		// The period comes from company config keys TA1001 and TA1002. A manual run (isAuto not
		// "true") with a non-empty startDate parameter replaces both bounds with startDate and
		// endDate.
		try{
			period_start = new CscCalendar(StaticConfig.getConfigCompany(upf, "TA1001"));		
			period_end = new CscCalendar(StaticConfig.getConfigCompany(upf, "TA1002"));
			
			if (!isFromQueue()) {
				if (getParamData("startDate") != null && getParamData("startDate").length() > 0) {
					period_start = new CscCalendar(getParamData("startDate"));
					period_end = new CscCalendar(getParamData("endDate"));
				}
			}
			
			// Example: bounds 2023-10-01 to 2024-09-30 with yearid 2025 become 2025-10-01 and
			// 2025-09-30. The end is now not after the start, so it moves to 2026-09-30.
			if(yearid > 0){
				period_start.setYear(yearid);
				period_end.setYear(yearid);
				if(period_end.beforeEqualsDate(period_start)) period_end.incYear(1);//may be budget year  
				// When today lies outside the moved period, caldate is clamped to its nearer bound
				// so every date-based step uses a date inside the year. Inside the period, caldate
				// is left as it was. This requires data to be non-null.
				CscCalendar today = new CscCalendar();
				if(today.afterDate(period_end)){
					data.put("caldate", period_end.getYYYYMMDD());
				}else if(today.beforeDate(period_start)){
					data.put("caldate", period_start.getYYYYMMDD());
				}
			}
		}catch(Exception e){
			MyLog.error(this, upf, e);
		}
		
	}
	
	/* 
	 * "isAuto" = true when vacation is calculated automatically
	 * 
	 * **/
	private boolean isFromQueue() {
		boolean rtn = false;
		try{
			// A missing isAuto parameter makes equals throw on null. The exception is caught and
			// the method returns false.
			if(this.getParamData("isAuto").equals("true"))rtn =true;
		}catch(Exception e){
			MyLog.error(this, upf, e);
		}
		return rtn;
	}

	public void setParamData(){
		try{
			// The filter comes from the base class's getProcessCondition. If it throws, the
			// filterProcess key is not set and getProcessList reports an error instead of
			// querying.
			hmParam.put("filterProcess", getProcessCondition());
		}catch(Exception e){
			MyLog.error(this, e);
		}
	}
	
	public void setParamData(String field,String value){
		try{
			// Both maps are created on demand, so this overload works before setParam. Each value
			// goes into data and hmParam alike.
			if(hmParam == null)hmParam = new HashMap();
			if(data == null)data = new HashMap();
			data.put(field, value);
			hmParam.put(field, value);
		}catch(Exception e){
			MyLog.error(this, e);
		}
	}
	
	private void setDefaultParam(){
		try{
			// getProcessList then calls setParamData, which replaces this empty filter with
			// getProcessCondition's value unless that call throws.
			hmParam.put("filterProcess","");
			hmParam.put("isQuqueProcess", "true");
		}catch(Exception e){
			MyLog.error(this, e);
		}		
	}
	
	private Vector getEmpList(){
		// Without a preset processList the list is always rebuilt. A preset list is used as given
		// only when neither map has the key other. With other present, a fresh list is queried.
		if(processList == null){
			if(!data.containsKey("other") && ! hmParam.containsKey("other")){
				MyLog.error("!! CalculateVaction_New is from CSC_QUQUE !!");
				setDefaultParam();
			}
			return getProcessList();
		}else{
			if(!data.containsKey("other") && ! hmParam.containsKey("other")){
				return processList;
			}else{
				return getProcessList();
			}
		}
	}
	private String getQuery(){		
		String sql = "";
		try{	
			// The SQL dialect follows the datasource-dbtype setting. ORACLE and PGSQL have their
			// own branches; any other value uses the dbo.timespan form.
			InitialEnvironment inv = new InitialEnvironment(upf.getDbName());
			String dbType = inv.getValue("datasource-dbtype");			
			if(dbType.equals("ORACLE")){
				// In the Oracle branch age is built as years:months:days. For start 2015-03-10 and
				// caldate 2024-07-20, months_between truncates to 112, giving 9 years and 4
				// months; caldate minus (start plus 112 months, 2024-07-10) adds 10 days, so
				// "9:4:10".
				sql = "select concat(concat(concat(concat("
						+ "trunc( months_between( to_date('"+getCalculateDate()+"','YYYY-MM-DD'), to_date(startdate,'YYYY-MM-DD') ) /12 ),':')," 
						+ "mod( trunc( months_between( to_date('"+getCalculateDate()+"','YYYY-MM-DD'), to_date(startdate,'YYYY-MM-DD') ) ), 12 ))" 
						+ ",':')," 		 
						+ "to_date('"+getCalculateDate()+"','YYYY-MM-DD') - "
						+ "add_months(to_date(startdate,'YYYY-MM-DD'),trunc( months_between( to_date('"+getCalculateDate()+"','YYYY-MM-DD'), to_date(startdate,'YYYY-MM-DD') ) ))) "
						+ "age,memployee.employeeid,memployee.vacation0 as v0_org,memployee.vacation1 as v1_org,memployee.vacationcode,memployee.startdate,t.hour_d "
						+ ",mv.vacation0,mv.vacation1,mg.eventgrpid,memployee.endworkdate from memployee left join mtime0 t on memployee.time0 = t.time0id "
						+ "		left join meventgrp1 mg on mg.branchid = memployee."+getLeaveFieldName()+" and mg.daytype = '7' "
						+ " 	left join mempl_vacation mv on memployee.employeeid = mv.employeeid AND MV.EVENTGRP = MG.EVENTGRPID "
						+ "where mv.yearid = "+getCalYearID()+" and ";
			}
			else if(dbType.equals("PGSQL")){						
				sql = "SELECT MEMPLOYEE.VACATIONCODE,MEMPLOYEE.VACATION0 AS VACATION0_ORG,MEMPLOYEE.VACATION1 AS VACATION01_ORG,timespan(to_date(MEMPLOYEE.STARTDATE,'YYYY-MM-DD'),'"+this.getCalculateDate()+"','date') as AGE, "
						+ " MEMPLOYEE.EMPLOYEEID,MEMPLOYEE.STARTDATE,T.HOUR_D,MV.VACATION0,MV.VACATION1,MG.EVENTGRPID,memployee.endworkdate "
						+ " FROM MEMPLOYEE LEFT JOIN MTIME0 T ON MEMPLOYEE.TIME0 = T.TIME0ID "
						+ "		LEFT JOIN MEVENTGRP1 MG ON MG.BRANCHID = MEMPLOYEE."+getLeaveFieldName()+" AND MG.DAYTYPE = '7' "  
						+ " 	LEFT JOIN MEMPL_VACATION MV ON MEMPLOYEE.EMPLOYEEID = MV.EMPLOYEEID AND MV.EVENTGRP = MG.EVENTGRPID"
						+ " WHERE MV.YEARID = " + getCalYearID()+" and ";
			}
			else {
				sql = "SELECT MEMPLOYEE.VACATIONCODE,MEMPLOYEE.VACATION0 AS V0_ORG,MEMPLOYEE.VACATION1 AS V1_ORG,dbo.timespan(dbo.toDate(MEMPLOYEE.STARTDATE,'YMD'),'"+this.getCalculateDate()+"','date') as AGE, "
						+ " MEMPLOYEE.EMPLOYEEID,MEMPLOYEE.STARTDATE,T.HOUR_D,MV.VACATION0,MV.VACATION1,MG.EVENTGRPID,memployee.endworkdate "
						+ " FROM MEMPLOYEE LEFT JOIN MTIME0 T ON MEMPLOYEE.TIME0 = T.TIME0ID "
						+ "		LEFT JOIN MEVENTGRP1 MG ON MG.BRANCHID = MEMPLOYEE."+getLeaveFieldName()+" AND MG.DAYTYPE = '7' " 
						+ " 	LEFT JOIN MEMPL_VACATION MV ON MEMPLOYEE.EMPLOYEEID = MV.EMPLOYEEID AND MV.EVENTGRP = MG.EVENTGRPID"
						+ " WHERE MV.YEARID = " + getCalYearID()+" and ";
			}
			
			// The filter is appended right after the trailing "and", so it must be a bare
			// condition. A filter containing "memployee.employeeid between" is used alone; any
			// other filter also gets the status list.
			if(hmParam.containsKey("filterProcess") && ((String)hmParam.get("filterProcess")).length() > 0){
				String flp = (String)hmParam.get("filterProcess");
				if(flp.indexOf("memployee.employeeid between") > -1){
					sql += (String)hmParam.get("filterProcess");
				}else{
					sql += (String)hmParam.get("filterProcess")+" AND MEMPLOYEE.status in ('A','B','S','V','W')";					
				}
			}else{
				sql += " memployee.status in ('A','B','S','V','W') ";
			}
			
			sql += " ORDER BY MEMPLOYEE.EMPLOYEEID ";
			
		}catch(Exception e){
			MyLog.error(this, e);
		}
		return sql;
	}
	
	private String getCalYearID(){
		// Precedence: yearid above zero, then the year of the calculation date. If reading the
		// date throws, the year of period_start is used.
		int year = new CscCalendar().getYear();
		try{
			if(this.getYearId() > 0){
				year = this.getYearId();
			}else{
				year = new CscCalendar(this.getCalculateDate()).getYear();
			}
		}catch(Exception e){
			MyLog.error(this, upf, e);
			year = period_start.getYear();
		}
		return Integer.toString(year);
	}
	
	private String getHashData(HashMap data,String fieldname){
		try{
			// A missing key returns null from HashMap.get, not "". Only a value that is not a
			// String falls into the catch and gives "".
			return (String)data.get(fieldname);
		}catch(Exception e){
			MyLog.error("!! Field : "+fieldname+" not found in EmpProp ");
			MyLog.error(this, e);
		}
		return "";
	}
	
	
	public void process() throws Exception{		
		// Queue runs create missing year rows here. getEmpList may reach getProcessList, which
		// runs initStartUpEmpVacation again.
		if(this.isFromQueue())this.initStartUpEmpVacation();
		Vector vEmp = getEmpList();
		// Employees are processed one after another. A failure inside calVacationFormula is logged
		// there and the loop continues.
		for(int i =0;i < vEmp.size();i++){
			HashMap empProp = (HashMap)vEmp.get(i);
			calVacationFormula(empProp);
		}
	}

	/*
	 * load formulas of a vacation code from mvacation0,
	 * mvacation1
	 * */
	private void setVacationFormula(String code){
		// Loads and caches the formula lines for one vacation code.
		CscConnection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		Vector vMainFormula = new Vector();
		Vector vSubFormula = new Vector();
		Vector v0Formula = new Vector();
		try{
			// A code is queried only until it has a header row. A code with no MVACATION0 row
			// gives no rows, so its lists are stored empty and the query is repeated on the next
			// call.
			if(!hmHeader.containsKey(code)){
				StringBuffer formula = new StringBuffer();
				formula.append("SELECT m0.VACATIONID,m0.ISCREATE_V0,m0.VACATION_LAST,m0.FIXRATE_V0,m0.FIXOVERFLOW_V0,m0.V1_STDATE,m0.V1_ENDDATE,");
				formula.append(" m1.VACATIONID,m1.LINE_NO,m1.COM_PRIVILEGE,m1.CONDITION,m1.PRVLGCASE,m1.COM_FORMULA ");
				// The left join makes a header without MVACATION1 lines return one row whose line
				// columns are null. That row gets defaults and, with PRVLGCASE null, joins no
				// list.
				formula.append(" FROM MVACATION0 m0 left join MVACATION1 m1 on m0.VACATIONID = m1.VACATIONID ");
				formula.append(" WHERE m0.VACATIONID = '"+code+"'");				
				formula.append(" ORDER BY M1.LINE_NO");
				conn = (CscConnection) StaticProperties.myConnection.getConnection(upf.get("dbname"));
				stmt = conn.createStatement();
				rs = stmt.executeQuery( formula.toString() );
				HashMap hmVacation0;
				HashMap hm;
				int index =0;
				while(rs.next()){
					// The header columns repeat on every joined row, so only the first row is
					// stored as the header.
					if(index == 0){
						hmVacation0 = new HashMap();
						hmVacation0.put("ISCREATE_V0", rs.getString("ISCREATE_V0"));
						hmVacation0.put("FIXRATE_V0", rs.getString("FIXRATE_V0"));
						hmVacation0.put("FIXOVERFLOW_V0", rs.getString("FIXOVERFLOW_V0"));
						hmVacation0.put("V1_STDATE", rs.getString("V1_STDATE"));
						hmVacation0.put("V1_ENDDATE", rs.getString("V1_ENDDATE"));
						hmHeader.put(code, hmVacation0);
					}
					
					hm = new HashMap();					
					hm.put("VACATIONID", (rs.getString("VACATIONID") != null ? rs.getString("VACATIONID") : ""));
					hm.put("LINE_NO", (rs.getString("LINE_NO") != null ? rs.getString("LINE_NO") : "0"));
					hm.put("PRVLGCASE", (rs.getString("PRVLGCASE") != null ? rs.getString("PRVLGCASE") : ""));
					hm.put("CONDITION", (rs.getString("CONDITION") != null ? rs.getString("CONDITION") : ""));
					hm.put("COM_FORMULA", (rs.getString("COM_FORMULA") != null ? rs.getString("COM_FORMULA") : ""));
					// A null privilege becomes "00:00:00", so addLeaveHour and DHMToMin always get
					// three colon-separated parts.
					hm.put("COM_PRIVILEGE", (rs.getString("COM_PRIVILEGE") != null ? rs.getString("COM_PRIVILEGE") : "00:00:00"));
					
					// Lines whose PRVLGCASE is not "0", "1" or "2" are loaded but never evaluated.
					if(this.MAIN.equals(rs.getString("PRVLGCASE")))vMainFormula.add(hm);
					if(this.SUB.equals(rs.getString("PRVLGCASE")))vSubFormula.add(hm);
					if(this.V0.equals(rs.getString("PRVLGCASE")))v0Formula.add(hm);
					index++;
				}
				// The lists are stored even when empty, so the formula methods find a Vector for
				// every code queried without error.
				hmMainFormular.put(code, vMainFormula);
				hmSubFormular.put(code, vSubFormula);
				hmV0Formular.put(code, v0Formula);
			}
		}catch(Exception e){
			MyLog.error("!! Error in setVacationFormula() !!",e);
		}finally{
			try{
				if(rs != null)rs.close();
				if(stmt != null)stmt.close();
				if(conn != null)conn.close();
			}catch(SQLException e){
				e.printStackTrace();
			}
		}
	}
	
	private void calVacationFormula(HashMap empProp){
		// Computes and saves one employee's vacation values.
		HashMap empResult = new HashMap();
		CscCalendar now = new CscCalendar();
		try{
			DateProperties empStartDate = new DateProperties(getHashData(empProp, "startdate"),"-");
			DateProperties empWorkAge = new DateProperties(getHashData(empProp, "workage"),":");
			// setDayOfWork counts from the real current date, while the dayofwork variable seen by
			// formulas counts from the calculation date.
			empWorkAge.setDayOfWork(now.countDay((String)empProp.get("startdate")));
			setVacationFormula(getHashData(empProp, "vacationcode"));
			// calMainFormula puts new_vacation1 in the map, and calSubFormula adds to it. Both
			// must run before calVacation0, which subtracts leave used from new_vacation1.
			calMainFormula(empStartDate,empWorkAge,empResult,empProp);
			calSubFormula(empStartDate,empWorkAge,empResult,empProp);
			
			// V0 is worked out when the isCalculateV0 parameter is true or when the year being
			// calculated is before the current calendar year. Otherwise the stored vacation0 is
			// carried over unchanged.
			if(this.isCalculateV0() || this.isCalB4CurrentYear()){
				calVacation0(empProp);
				calV0Formula(empStartDate,empWorkAge,empResult,empProp);
				updDeductBalance(empProp);
			}else{
				empProp.put("new_vacation0", getHashData(empProp, "vacation0"));
			}
			// The mempl_vacation save runs first because, when the year row already exists, it
			// replaces new_vacation0 with the stored value, and updateEmpVacation then writes that
			// value to memployee.
			updateEmpVacationTrans(empProp);
			updateEmpVacation(empProp);
		
			
		}catch(Exception e){
			MyLog.error(this, e);
		}
	}
	
	private void updateEmpVacation(HashMap empProp) {
		CscConnection conn = null;
		Statement stmt = null;
		boolean autoCommit = true ;
		CscCalendar today = new CscCalendar();
		try{
			if(isSave){
				// The update runs in its own transaction. The original auto-commit setting is
				// restored in finally before close, so the connection is left as it was obtained.
				conn = (CscConnection) StaticProperties.myConnection.getConnection(upf.get("dbname"));
				autoCommit = conn.getAutoCommit();
				conn.setAutoCommit(false);
				conn.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
				stmt = conn.createStatement();
				StringBuffer sb = new StringBuffer();
				sb.append("update memployee set vacation0 = '"+this.getHashData(empProp, "new_vacation0"));
				sb.append("' ,vacation1 = '"+this.getHashData(empProp, "new_vacation1"));
				sb.append("' ,edit_date = '"+today.getYYYYMMDD());
				sb.append("' ,edit_time = '"+today.getHHMMSS());
				sb.append("' where employeeid = '"+this.getHashData(empProp, "employeeid")+"'");
				stmt.execute(sb.toString());
				MyLog.debug("!! CalculateVacation_New update : "+sb);
				conn.commit();
			}
		}catch(Exception e){
			MyLog.error(this, e);
		}finally{
			try{
				if (stmt != null) stmt.close();
				if (conn != null) {
					conn.setAutoCommit(autoCommit);
					conn.close();
				}
			}catch(Exception e){
				MyLog.error("!! Error : can't close statement or connection in executeQuery!!", e);
			}
		}
	}

	private void updateEmpVacationTrans(HashMap empProp){
		try{
			if(isSave){
				// Looks up the year row by employee, company, year and event group. An existing
				// row keeps its vacation0, and that value is copied back into new_vacation0. A new
				// row takes the calculated new_vacation0.
				DbRecord db = new InitialRecord(upf).getDbRecord("Mempl_vacation");
				db.setColumn("*");
				db.set("employeeid", getHashData(empProp, "employeeid"));
				db.set("companyid", upf.getCompanyid());			
				db.set("yearid", this.getCalYearID());
				db.set("eventgrp", getHashData(empProp, "eventgrpid"));
				int ret = db.search();
				if(ret == 1){
					empProp.put("new_vacation0", db.getString("vacation0"));
					MyLog.debug("!! Vacation found in Mempl_vacation, Record will be update : "+db.getString("employeeid")+" year : "+db.getString("yearid"));
				}else{
					db.set("vacation0", getHashData(empProp, "new_vacation0"));
					MyLog.debug("!! Vacation not found in Mempl_vacation, Record will be created : "+db.getString("employeeid")+" year : "+db.getString("yearid"));
				}
				db.set("vacation1", getHashData(empProp, "new_vacation1"));
				db.set("privilege_emp", getHashData(empProp, "privilege_emp"));
				DHMConvert dhm = new DHMConvert();
				// vacation_total is the sum in minutes converted back with the employee's hours
				// per day. For example, with hour_d 8, vacation0 "02:00:00" and vacation1
				// "10:00:00" add up to 12 days' worth of minutes.
				double hour_d = Double.parseDouble(getHashData(empProp, "hour_d"));
				String v_total = dhm.MinToDHM(dhm.DHMToMin(db.getString("vacation0"),hour_d) + dhm.DHMToMin(db.getString("vacation1"),hour_d),hour_d);
				db.set("vacation_total",v_total);
				// last_v1 keeps the vacation1 value read from the year row before this run.
				db.set("last_v1", getHashData(empProp, "vacation1"));
				
				db.save();
			}
		}catch(Exception e){
			MyLog.error(this, e);
		}
	}
	
	private void backupEmpVacation(HashMap empProp){
		try{
			// Writes an empvacation_history row with the map's old and new values. old_vacation1
			// receives new_vacation1.
			DbRecord db = new InitialRecord(upf).getDbRecord("empvacation_history");
			db.setColumn("*");
			db.set("employeeid", getHashData(empProp, "employeeid"));
			db.set("issue", getHashData(empProp, "issue"));
			db.set("vacation0", getHashData(empProp, "vacation0"));
			db.set("vacation1", getHashData(empProp, "vacation1"));
			db.set("new_vacation0", getHashData(empProp, "new_vacation0"));
			db.set("old_vacation1", getHashData(empProp, "new_vacation1"));
			db.save();
		}catch(Exception e){
			MyLog.error(this, e);
		}
	}
	
	private String getCalculateDate(){
		// Uses today unless data has caldate. If that value cannot be parsed, the error is logged
		// and today's date is returned.
		CscCalendar caldate = new CscCalendar();
		//"caldate" from the parameters overrides today
		try{
			if(this.data.containsKey("caldate"))caldate.setCalendar((String)this.data.get("caldate"));
		}catch(Exception e){
			MyLog.error(this, e);
		}
		return caldate.getYYYYMMDD();
	}
	
	private CscCalendar getEndOfYearDate(DbRecord empdb){
		// Starts from today, moves to caldate's year when one is given, then sets month 11 and
		// date 31.
		CscCalendar endofyear = new CscCalendar();
		try{
			if(this.data.containsKey("caldate")){
				try{
					CscCalendar cdate = new CscCalendar((String)this.data.get("caldate"));
					endofyear.setYear(cdate.getYear());
				}catch(Exception e){
					MyLog.error(this, e);
				}
			}
			endofyear.setMonth(11);
			endofyear.setDate(31);
		}catch(Exception e){
			MyLog.error(this, e);
		}
		return endofyear;
	}
	
	private Ttime_current1 getTcur1Object(){
		Ttime_current1 t1 = null;
		try{
			// The returned record is bound as util in every formula interpreter. If it cannot be
			// created, null is returned and bound.
			t1 = (Ttime_current1)new InitialRecord(upf).getDbRecord("ttime_current1");
			t1.setColumn("*");
		}catch(Exception e){
			MyLog.error(this, e);
		}
		return t1;
	}
	
	private void calMainFormula(DateProperties empWorkStart,DateProperties empWorkAge,HashMap empResult,HashMap empProp){
		try{
			String result = "";
			String condition = "";
			String com_formula = "";
			String new_vacation1 = "00:00:00";
			String ENDOFYEAR = "ENDOFYEAR";
			String STARTOFYEAR = "STARTOFYEAR";
			// getEmpDb caches the record, so the three formula methods read each employee from the
			// database only once.
			DbRecord empdb = this.getEmpDb((String)empProp.get("employeeid"));
			DbRecord jobdb = this.getJobDb(empdb.getString("job"));
			DecimalFormat df = new DecimalFormat("00");
			CscCalendar today = new CscCalendar(this.getCalculateDate());
			new CscCalendar(empdb.getString("startdate"));
			DateProperties now = new DateProperties(today.getYYYYMMDD(),"-");
			Vector vMainFormula = (Vector)hmMainFormular.get(getHashData(empProp, "vacationcode"));
			CscCalendar endofyear = this.getEndOfYearDate(empdb);
			// Formula lines are BeanShell scripts. ENDOFYEAR and STARTOFYEAR are bound to their
			// own names as plain strings. yearofwork counts calendar years inclusively, so a start
			// in 2020 with caldate in 2024 gives 5.
			Interpreter in = new Interpreter();
			in.set("ENDOFYEAR",ENDOFYEAR);
			in.set("STARTOFYEAR",STARTOFYEAR);
			in.set("workstart",empWorkStart);
			in.set("workage",empWorkAge);
			in.set("yearofwork",today.getYear()-empWorkStart.year + 1);
			in.set("dayofwork",today.countDay(empWorkStart.cdate));
			in.set("today",now);
			in.set("result","");
			in.set("comresult","");
			// dayofyear is the day number of the year's last day, that is 365 or 366.
			in.set("dayofyear",endofyear.getDayOfYear());
			in.set("todaydate",today);
			in.set("util",this.getTcur1Object());
			in.set("endofyear",endofyear);
			in.set("empstartdate",empWorkStart.cdate);
			in.set("emp", empdb);		
			in.set("empjob", jobdb);
			// One interpreter serves every line, so variables such as result stay set from earlier
			// lines. Lines run in LINE_NO order and each true line overwrites new_vacation1, so
			// the last true line wins.
			for(int i =0;i < vMainFormula.size() ;i++){
				HashMap formula = (HashMap)vMainFormula.get(i);
				condition = (String)formula.get("CONDITION");
				if(condition != null && !condition.equals("")){
					in.eval("comresult = "+condition);
					result = String.valueOf(in.get("comresult"));
					if(result.equalsIgnoreCase("TRUE")){
						// Without a formula, the line's fixed COM_PRIVILEGE is the entitlement.
						// Otherwise the script is run and must assign result.
						if(((String)formula.get("COM_FORMULA")).equals("")){
							new_vacation1 = (String)formula.get("COM_PRIVILEGE");
						}else{
							try{
								com_formula = (String)formula.get("COM_FORMULA");
								in.eval(com_formula);
								new_vacation1 = String.valueOf(in.get("result"));
								// Results are normalized to DD:HH:MM. A result with a colon is
								// kept as is. A decimal is read as days: 1.5 with hour_d 8.00
								// gives 720 minutes for DHMConvert. An integer 6 becomes
								// "06:00:00".
								if(new_vacation1.indexOf(":") > -1){
									// already in DD:HH:MM form
								}
								else if(new_vacation1.indexOf(".") > -1){
									double hour_d = Double.parseDouble(getHashData(empProp, "hour_d"));
									new_vacation1 = new DHMConvert().MinToDHM((int)Math.round(Double.parseDouble(new_vacation1) * hour_d * 60), hour_d);
								}else{
									new_vacation1 = df.format(Double.parseDouble(new_vacation1))+":00:00";
								}								
							}catch(Exception e){
								MyLog.error("!! Formula error : "+com_formula);
								MyLog.error(this, e);
								// A failing script gives zero for this line, but later true lines
								// can still set a value.
								new_vacation1 = "00:00:00";
							}
						}
					}
				}
			}
			
			
			// Prorates for an employee whose end-of-work date falls in the calculation year. Only
			// the day part of new_vacation1 is kept, so its hours and minutes are dropped.
			if(isEmpQuitOnMidOfYear(empdb.getString("endworkdate"))){
				
				CscCalendar ewd = empdb.getCscCalendar("endworkdate");
				CscCalendar swd = empdb.getCscCalendar("startdate");
				String vday = new_vacation1.split(":")[0];
				
				// The proration starts at 1 January of the end-of-work year, or at the start date
				// if that is later.
				CscCalendar styear = new CscCalendar(ewd.getYYYYMMDD());
				
				styear.setDate(1);
				styear.setMonth(0);
				
				if (swd.afterDate(styear)) {
					styear = new CscCalendar(swd.getYYYYMMDD());
				}
				int countday = ewd.subForDay(styear);
				// Example: vday 10 and a day count of 181 give 10 / 365 × 181 = 4.96, rounded to
				// 5, so "5:00:00", padded below to "05:00:00".
				double newv1_inday = Math.round((Double.parseDouble(vday) / 365 ) * countday);
				new_vacation1 = ((int)newv1_inday) + ":00:00";
				
				if(newv1_inday < 10) {
					new_vacation1 = "0"+new_vacation1;
				}
			}
			
			

			empProp.put("new_vacation1", new_vacation1);
		}catch(Exception e){
			MyLog.error(this, e);
		}
	}
	
	private void calSubFormula(DateProperties empWorkStart,DateProperties empWorkAge,HashMap empResult,HashMap empProp){
		try{
			String result = "";
			DbRecord empdb = this.getEmpDb((String)empProp.get("employeeid"));
			DbRecord jobdb = this.getJobDb(empdb.getString("job"));
			CscCalendar today = new CscCalendar(this.getCalculateDate());
			// Unlike calMainFormula, the sub lines bind no ENDOFYEAR, STARTOFYEAR, comresult or
			// endofyear variables.
			DateProperties now = new DateProperties(this.getCalculateDate(),"-");
			// dayofyear here comes from the string "31-12-" plus the calculation year.
			CscCalendar datestofyear = new CscCalendar("31-12-"+today.getYear());
			new CscCalendar(empdb.getString("startdate"));
			Vector vSubFormula = (Vector)hmSubFormular.get(getHashData(empProp, "vacationcode"));
			Interpreter in = new Interpreter();
			in.set("workstart",empWorkStart);
			in.set("workage",empWorkAge);
			in.set("yearofwork",today.getYear()-empWorkStart.year + 1);
			in.set("today",now);
			in.set("result","");
			in.set("emp", empdb);
			in.set("empjob", jobdb);
			in.set("dayofyear",datestofyear.getDayOfYear());
			in.set("todaydate",today);
			in.set("util",this.getTcur1Object());
			in.set("dayofwork",today.countDay(empWorkStart.cdate));
			in.set("empstartdate",empWorkStart.cdate);
			// Sub lines only add their COM_PRIVILEGE; COM_FORMULA is not run. Every true line
			// adds, so bonuses accumulate, and a line with an empty condition is skipped.
			for(int i =0;i < vSubFormula.size() ;i++){
				HashMap formula = (HashMap)vSubFormula.get(i);
				if(((String)formula.get("CONDITION")).equals(""))continue;
				in.eval("result = "+(String)formula.get("CONDITION"));
				result = String.valueOf(in.get("result"));
				if(result.equalsIgnoreCase("TRUE")){
					// The sum is done part by part by addLeaveHour, then sent through DHMToMin and
					// MinToDHM to carry overflowing hours into days. For example, "10:06:00" plus
					// "00:04:00" gives "10:10:00", which becomes "11:02:00" with 8-hour days.
					if(empProp.containsKey("new_vacation1"))
						empProp.put("new_vacation1",new DHMConvert().MinToDHM(new DHMConvert().DHMToMin(addLeaveHour((String)formula.get("COM_PRIVILEGE"),(String)empProp.get("new_vacation1")),getHashData(empProp, "hour_d")),Double.parseDouble(getHashData(empProp, "hour_d"))));
					else empProp.put("new_vacation1",(String)formula.get("COM_PRIVILEGE")) ;
				}
			}
		}catch(Exception e){
			MyLog.error(this, e);
		}
	}
	
	private void calV0Formula(DateProperties empWorkStart,DateProperties empWorkAge,HashMap empResult,HashMap empProp){
		try{
			String result = "";
			String com_formula = "";
			// Reset per employee so a true V0 line for an earlier employee does not trigger
			// updDeductBalance for this one.
			isPassOverFormula = false;
			String new_vacation0 = "00:00:00";
			CheckNull chk = new CheckNull();
			DecimalFormat df = new DecimalFormat("00");
			DbRecord empdb = this.getEmpDb((String)empProp.get("employeeid"));
			DbRecord jobdb = this.getJobDb(empdb.getString("job"));
			CscCalendar today = new CscCalendar(this.getCalculateDate());
			new CscCalendar(empdb.getString("startdate"));
			DateProperties now = new DateProperties(this.getCalculateDate(),"-");
			Vector v0Formula = (Vector)hmV0Formular.get(getHashData(empProp, "vacationcode"));
			CscCalendar datestofyear = new CscCalendar("31-12-"+today.getYear());
			DHMConvert dhm = new DHMConvert();
			Interpreter in = new Interpreter();
			in.set("workstart",empWorkStart);
			in.set("workage",empWorkAge);
			in.set("yearofwork",today.getYear()-empWorkStart.year + 1);
			in.set("today",now);
			in.set("result","");
			in.set("emp", empdb);
			in.set("empjob", jobdb);
			// These lines see daysofyear, not the dayofyear name used by main and sub lines.
			in.set("daysofyear",datestofyear.getDayOfYear());
			in.set("todaydate",today);
			in.set("util",this.getTcur1Object());
			in.set("hour_s", Double.parseDouble(this.getHashData(empProp,"hour_d")));
			in.set("DHMConv", dhm);			
			// oldv0 and oldv1 are the stored balances before this run. newv0 is calVacation0's
			// carry-over and newv1 the entitlement from the main and sub lines, with null turned
			// into an empty string.
			in.set("oldv0", (String)empProp.get("vacation0"));
			in.set("oldv1", (String)empProp.get("vacation1"));
			in.set("newv0", chk.chkNullString((String)empProp.get("new_vacation0")));
			in.set("newv1", chk.chkNullString((String)empProp.get("new_vacation1")));
			in.set("dayofwork",today.countDay(empWorkStart.cdate));
			in.set("empstartdate",empWorkStart.cdate);
			for(int i =0;i < v0Formula.size() ;i++){
				HashMap formula = (HashMap)v0Formula.get(i);
				in.eval("comresult = "+(String)formula.get("CONDITION"));
				result = String.valueOf(in.get("comresult"));
				if(result.equalsIgnoreCase("TRUE")){
					isPassOverFormula = true;
					// Results go to new_vacation0_for, not new_vacation0. updDeductBalance later
					// compares the two.
					if(((String)formula.get("COM_FORMULA")).equals("")){
						if(empProp.containsKey("new_vacation0"))
							empProp.put("new_vacation0_for",(String)formula.get("COM_PRIVILEGE"));
						else empProp.put("new_vacation0_for",(String)formula.get("COM_PRIVILEGE")) ;
					}else{
						try{
							com_formula = (String)formula.get("COM_FORMULA");
							in.eval(com_formula);
							new_vacation0 = String.valueOf(in.get("result"));
							if(new_vacation0.indexOf(":") > -1){
								// already in DD:HH:MM form
							}
							else if(new_vacation0.indexOf(".") > -1){
								double hour_d = Double.parseDouble(getHashData(empProp, "hour_d"));
								new_vacation0 = dhm.MinToDHM((int)Math.round(Double.parseDouble(new_vacation0) * hour_d * 60), hour_d);
							}else{
								// An empty script result counts as zero, giving "00:00:00".
								// Decimal and integer results follow the same day rules as in
								// calMainFormula.
								if(new_vacation0.equals(""))new_vacation0 = "0";
								new_vacation0 = df.format(Double.parseDouble(new_vacation0))+":00:00";
							}
							empProp.put("new_vacation0_for",new_vacation0);
						}catch(Exception e){
							MyLog.error("!! Formula error : "+com_formula);
							MyLog.error(this, e);
							// On failure new_vacation0_for keeps any value from an earlier line,
							// while isPassOverFormula stays true.
							new_vacation0 = "00:00:00";
						}
					}							
				}
			}
		}catch(Exception e){
			MyLog.error(this, e);
		}
	}

	/*
	 * true when the parameter "isCalculateV0" asks to calculate vacation0
	 * */
	private boolean isCalculateV0(){
		// A missing data map throws, which is logged and treated as false. Only the text "true",
		// in any case, enables V0.
		try{
			if(!this.data.containsKey("isCalculateV0"))return false;
			return Boolean.parseBoolean((String)this.data.get("isCalculateV0"));
		}catch(Exception e){
			MyLog.error(this, e);
		}
		return false;
	}

	private boolean isCalB4CurrentYear(){
		try {
			CscCalendar today = new CscCalendar();
			// Example: a calculation year of 2023 run during 2024 returns true. The same year or a
			// later one returns false.
			if (Integer.parseInt(this.getCalYearID()) >= today.getYear()) {
				return false;
			}else return true;
		}catch (Exception e) {
			MyLog.error(this, upf, e);
		}
		return false;
	}
	
	private String addLeaveHour(String vac0,String vac1){
		String result = "00:00:00";
		DecimalFormat df = new DecimalFormat("00");
		try{
			// Adds two DD:HH:MM values part by part with no carry, so "10:06:00" plus "02:04:00"
			// gives "12:10:00". The names year, month and day refer to the three parts. Any parse
			// failure gives "00:00:00".
			String[] v0 = vac0.split(":");
			String[] v1 = vac1.split(":");
			String year = Integer.toString(Integer.parseInt(v0[0]) + Integer.parseInt(v1[0]));
			String month = Integer.toString(Integer.parseInt(v0[1]) + Integer.parseInt(v1[1]));
			String day = Integer.toString(Integer.parseInt(v0[2]) + Integer.parseInt(v1[2]));
			result = df.format(Integer.parseInt(year))+":"+df.format(Integer.parseInt(month))+":"+df.format(Integer.parseInt(day));
		}catch(Exception e){
			MyLog.error(this, e);
		}
		return result;
	}
	
	private String leaveDateFormat(String vac0,String hour_d){
		int minuteLeave = 0;
		int minuteHour = 0;
		int MINUTE = 60;
		int day = 0;
		int hour = 0;
		int min = 0;
		DecimalFormat df = new DecimalFormat("00");
		try{
			// Example with vac0 "01:02:30" and hour_d "8": 480 + 120 + 30 = 630 minutes; 630 / 480
			// gives 1 day, leaving 150, which gives 2 hours and 30 minutes, so "01:02:30".
			String[] leave = vac0.split(":");			
			minuteLeave += Integer.parseInt(leave[0]) * (Integer.parseInt(hour_d)*MINUTE);
			minuteLeave += Integer.parseInt(leave[1]) * MINUTE;
			minuteLeave += Integer.parseInt(leave[2]);
			// A dotted hour_d adds the digits after the dot as minutes, so "8.30" gives 8 × 60 +
			// 30 = 510.
			minuteHour = (hour_d.indexOf(".") > -1 ? (Integer.parseInt(hour_d.substring(0,hour_d.indexOf(".")))*MINUTE) +Integer.parseInt(hour_d.substring(hour_d.indexOf(".")+1)) : (Integer.parseInt(hour_d)* MINUTE));
			day = minuteLeave / minuteHour;
			minuteLeave -= day * minuteHour;
			hour = minuteLeave / MINUTE;
			minuteLeave -= hour * MINUTE;
			min = minuteLeave;
		}catch(Exception e){
			MyLog.error(this, e);
		}
		return df.format(day)+":"+df.format(hour)+":"+df.format(min);
	}
	
	/*
	 * find vacation carried over to the next budget (vacation0)
	 * **/
	private void calVacation0(HashMap empProp){
		// Works out the carry-over: entitlement new_vacation1 minus leave used in the period,
		// capped by the code's FIXOVERFLOW_V0 days.
		DHMConvert dhm = new DHMConvert();
		String remain = "00:00:00";
		try{
			int used = dhm.timeToMin(this.getVacUsed(getHashData(empProp, "employeeid"))); //minutes
			int oldv1 = dhm.DHMToMin(getHashData(empProp, "new_vacation1"),getHashData(empProp, "hour_d"));
			
			/*
			 * remain = new vacation1 - vacation used in the period
			 * if(used >= vacation1) remain = 0
			 * */
			if(used >= oldv1){
				empProp.put("new_vacation0", "00:00:00");
			}else{
				HashMap vProp =(HashMap) hmHeader.get(getHashData(empProp, "vacationcode"));
				if(vProp != null){
					String fxover =(String)vProp.get("FIXOVERFLOW_V0");
					// Single-digit values are padded, so "5" becomes "05:00:00" and "12" stays as
					// it is.
					fxover = (Integer.parseInt(fxover) >9) ? fxover : (fxover.length()>1 ? fxover : ("0"+fxover));
					int fixOver =dhm.DHMToMin(fxover+":00:00",getHashData(empProp, "hour_d"));//convert fix over flow to minute
					/*
					 * if fix overflow < remain;
					 * remain = fixoverflow
					 * else remain = vacation1 - sum vacation used
					 * */
					if(oldv1 - used > fixOver){
						remain = dhm.MinToDHM(fixOver,Double.parseDouble(getHashData(empProp, "hour_d")));
					}else{
						remain = dhm.MinToDHM(oldv1 - used,Double.parseDouble(getHashData(empProp, "hour_d")));
					}
					
				}
				// Without a cached header for the code, remain stays "00:00:00".
				empProp.put("new_vacation0", remain);
			}
			
		}catch(Exception e){
			MyLog.error(this, e);
		}

	}

	private float getVacUsed(String employeeid){
		CscConnection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		// The result is the sum of m_lv over approved rows of the single event group the subquery
		// returns. getYYYYMMDD strings bound the begin date inclusively on both ends.
		CscTime csUsed = new CscTime();
		try{
			StringBuffer sqlQuery = new StringBuffer();
			sqlQuery.append("SELECT tlv.employeeid,tlv.hour_s,tlv.m_lv ");
			sqlQuery.append(" FROM tleave_summary tlv ");
			sqlQuery.append(" WHERE tlv.lv_type = (select mev.eventgrpid from meventgrp mev where mev.daytype='7') ");
			sqlQuery.append(" and tlv.doctype='A' ");
			sqlQuery.append(" and tlv.employeeid ='"+employeeid+"' ");
			sqlQuery.append(" and tlv.lv_bg_date >= '"+period_start.getYYYYMMDD()+"' ");
			sqlQuery.append(" and tlv.lv_bg_date <= '"+period_end.getYYYYMMDD()+"'");
			conn = (CscConnection) StaticProperties.myConnection.getConnection(upf.get("dbname"));
			stmt = conn.createStatement();
			rs = stmt.executeQuery(sqlQuery.toString());
			String m_lv = "0.0";
			float hour_s = 0.0f;
			while(rs.next()){
				m_lv = rs.getString("m_lv");
				csUsed.add(Double.parseDouble(m_lv));
			}
		}catch(Exception e){
			MyLog.error(this, e);
		}finally{
			try{
				if(rs != null)rs.close();
				if(stmt != null)stmt.close();
				if(conn != null)conn.close();
			}catch(SQLException e){
				e.printStackTrace();
			}
		}		
		return csUsed.getFloat();
	}
	
	/**
	 * Pads each of three colon-separated parts to two digits, so "1:2:30" gives "01:02:30". Any
	 * other shape is logged and gives "00:00:00".
	 */
	@SuppressWarnings("unused")
	private String convToValidDHM(String date){
		try{
			if(date.indexOf(":") > -1){
				String[] items = date.split(":");
				if(items.length == 3){
					String dd = items[0].length() == 1 ? ("0"+items[0]):items[0];
					String hh = items[1].length() == 1 ? ("0"+items[1]):items[1];
					String mm = items[2].length() == 1 ? ("0"+items[2]):items[2];
					return dd+":"+hh+":"+mm;
				}else	MyLog.error("!! vacation0 or vacation1 format is invalid "+date);		
			}else	MyLog.error("!! vacation0 or vacation1 format is invalid "+date);
		}catch(Exception e){
			MyLog.error(this, e);
		}
		return "00:00:00";
	}
	
	private DbRecord getEmpDb(String empid){
		try{
			// The record is reloaded only when the requested employee differs from the cached one.
			if(emp == null || ! emp.getString("employeeid").equals(empid)){
				emp = new InitialRecord(upf).getDbRecord("Memployee");
				emp.setParam("rsc_skip", "true");
				emp.setColumn("*");
				emp.set("employeeid", empid);
				emp.set("companyid", upf.get("companyid"));
				emp.search();
			}
		}catch(Exception e){
			MyLog.error(this, e);
		}
		
		return emp;
	}

	@SuppressWarnings("unused")
	private void setBorrowValue(HashMap empProp,int val){
		try{
			DHMConvert dhm = new DHMConvert();
			DbRecord db = new InitialRecord(upf).getDbRecord("MEMPL_BORROWVAC");
			db.setColumn("*");
			db.set("employeeid", getHashData(empProp, "employeeid"));
			db.set("companyid", getHashData(empProp, "companyid"));
			db.set("amount", dhm.MinToDHM(val,Double.parseDouble(getHashData(empProp,"hour_d"))));
			db.save();
		}catch(Exception e){
			MyLog.error(this, e);
		}
	}
	/*
	 * check status of employee has borrow vacation 
	 * 
	 * there are field (employeeid,companyid,amount)
	 * */
	@SuppressWarnings("unused")
	private void chkBorrowVac(HashMap empProp){
		try{
			DHMConvert dhm = new DHMConvert();
			DbRecord db = new InitialRecord(upf).getDbRecord("MEMPL_BORROWVAC");
			db.setColumn("*");
			db.set("employeeid", getHashData(empProp, "employeeid"));
			db.set("companyid", getHashData(empProp, "companyid"));
			if(db.search() == 1){
				
				/*
				 * check new vacation with borrow
				 * vacation remain = vacation - borrow vac
				 * if(vac < borrowVac) vacation remain = 00:00:00
				 * **/
				String hour_d = getHashData(empProp, "hour_d");
				int v1 = dhm.DHMToMin(getHashData(empProp, "new_vacation1"), hour_d); //รับสิทธิ ตามระยะเวลา
				int brr = dhm.DHMToMin(db.getString("amount"), hour_d); //ยืมสิทธิ
				// Example with 8-hour days: an entitlement of 10 days (4800 minutes) minus a
				// borrowed 3 days (1440) leaves 3360 minutes, which is 7 days.
				if(brr >= v1){
					empProp.put("new_vacation1", "00:00:00");
				}else{
					empProp.put("new_vacation1", dhm.MinToDHM(v1-brr, Double.parseDouble(hour_d)));
				}
			}
		}catch(Exception e){
			MyLog.error(this, e);
		}		
	}

	private String getNonExistVacQuery() {
		// Anti-join: the year is part of the mempl_vacation join condition, and only rows where no
		// match was found are kept, so the result lists active-status employees without a year
		// row.
		String sql = "";
		try{	
			InitialEnvironment inv = new InitialEnvironment(upf.getDbName());
			String dbType = inv.getValue("datasource-dbtype");			
			if(dbType.equals("ORACLE")){
				sql = "select memployee.employeeid,memployee.vacation0 as v0_org,memployee.vacation1 as v1_org,mv.vacation0,mv.vacation1,mg.eventgrpid from memployee " 
						+ " left join meventgrp1 mg on mg.branchid = memployee."+getLeaveFieldName()+" and mg.daytype = '7' "
	                    + " left join mempl_vacation mv on memployee.employeeid = mv.employeeid AND MV.YEARID = "+getCalYearID()
	                    + " where mv.employeeid is null and memployee.status in ('A','B','S','V','W') ";
			}
			else if(dbType.equals("PGSQL")){						
				sql = "SELECT MEMPLOYEE.EMPLOYEEID,MEMPLOYEE.VACATION0 AS V0_ORG,MEMPLOYEE.VACATION1 AS V1_ORG,MV.VACATION0,MV.VACATION1,MG.EVENTGRPID "
                        + " FROM MEMPLOYEE " 
                        + " LEFT JOIN MEVENTGRP1 MG ON MG.BRANCHID = MEMPLOYEE."+getLeaveFieldName()+" AND MG.DAYTYPE = '7' "                                                                                                                                                                      
                        + "	LEFT JOIN MEMPL_VACATION MV ON MEMPLOYEE.EMPLOYEEID = MV.EMPLOYEEID AND MV.YEARID = "+getCalYearID() 
                        + " WHERE MV.EMPLOYEEID IS NULL AND MEMPLOYEE.STATUS IN ('A','B','S','V','W') ";
			}
			else {
				sql ="SELECT MEMPLOYEE.EMPLOYEEID,MEMPLOYEE.VACATION0 AS V0_ORG,MEMPLOYEE.VACATION1 AS V1_ORG,MV.VACATION0,MV.VACATION1,MG.EVENTGRPID "
                        + " FROM MEMPLOYEE " 
                        + " LEFT JOIN MEVENTGRP1 MG ON MG.BRANCHID = MEMPLOYEE."+getLeaveFieldName()+" AND MG.DAYTYPE = '7' "                                                                                                                                                                      
                        + " LEFT JOIN MEMPL_VACATION MV ON MEMPLOYEE.EMPLOYEEID = MV.EMPLOYEEID AND MV.YEARID = "+getCalYearID() 
                        + " WHERE MV.EMPLOYEEID IS NULL AND MEMPLOYEE.STATUS IN ('A','B','S','V','W') ";
			}			
			// Here the filter gets its own AND, unlike getQuery, where it follows a trailing
			// "and".
			if(hmParam.containsKey("filterProcess") && ((String)hmParam.get("filterProcess")).length() > 0){
				sql += " AND "+(String)hmParam.get("filterProcess");
			}
			sql += " ORDER BY MEMPLOYEE.EMPLOYEEID ";
		}catch(Exception e){
			MyLog.error(this, e);
		}
		return sql;
	}
	
	private void backupVacation(){
		// Copies every mempl_vacation row into vacation_his, and only when isCalculateV0 is true.
		// The year comes from the startDate parameter or from config TA1001, and referenceid is
		// the current time value.
		try{
			CscCalendar cscLeaveStart = new CscCalendar(StaticConfig.getConfigCompany(upf, "TA1001"));	
			CscCalendar stDate = new CscCalendar(this.getParamData("startDate") == null || this.getParamData("startDate").length() <= 0 ?
													cscLeaveStart.getYYYYMMDD() : getParamData("startDate"));
			if(isCalculateV0()){
				CscCalendar now = new CscCalendar();
				StringBuffer sql = new StringBuffer();
				sql.append("insert into vacation_his(employeeid,companyid,referenceid,yearid,vacation0,vacation1,edit_date,edit_time,create_date,create_time)");
				sql.append(" select employeeid,'"+upf.getCompanyid()+"',");				
				sql.append(now.getTime()+",");
				sql.append(stDate.getYear()+",vacation0,vacation1,");
				sql.append("'"+now.getYYYYMMDD()+"'");
				sql.append(",'"+now.getHHMMSS()+"'");
				sql.append(",'"+now.getYYYYMMDD()+"'");
				sql.append(",'"+now.getHHMMSS()+"'");
				sql.append(" from mempl_vacation ");
				this.execSQL(sql.toString());
				MyLog.debug("!! backup vacation0 !!"+sql);
			}
			
		}catch(Exception e){
			MyLog.error(this, e);
		}
	}
	
	/**
	 * Execute any sql-query from stmt
	 *
	 * @param _SQL String sql-string
	 */
	public void execSQL(String _SQL){	
		CscConnection conn = null ;
		Statement stmt = null;
	
		try{
			if(_SQL != null && !_SQL.equals("")){
				conn = (CscConnection) StaticProperties.myConnection.getConnection(upf.get("dbname"));
				stmt = conn.createStatement();
				MyLog.debug("!! execute sql back up vacation !! : "+_SQL);
				stmt.executeUpdate(_SQL);
			}else{
				MyLog.debug("!! SQL is null or empty !!");
			}
		}catch(Exception e){
			MyLog.error("!! Error : can't exec this SQL ["+_SQL+"] !!",e);
		}finally{
			try{
				if(stmt != null)stmt.close();
				if(conn != null)conn.close();
			}catch(Exception e){
				MyLog.error("!! Error : Can't close statement or connection !!",e);
			}
		}
	}

	/**
	 * Computes only the first employee of a fresh list into the empProp field. With isSave(false)
	 * nothing is written, and getDataFromEmpProp can read new_vacation0 or new_vacation1. An empty
	 * list throws, and the exception is logged.
	 */
	public void calVirtualVacation1(){
		try{
			Vector vEmp = getProcessList();
			empProp = (HashMap)vEmp.get(0);
			this.calVacationFormula(empProp);
		}catch(Exception e){
			MyLog.error(this, e);
		}
	}
	
	public String getDataFromEmpProp(String field){
		try{
			// Returns "" when no map has been computed yet or the key is absent.
			if(empProp == null || ! empProp.containsKey(field))return "";
			return (String)empProp.get(field);
		}catch(Exception e){
			MyLog.error(this, e);
		}
		return "";
	}
	
	public void isSave(boolean stat){
		isSave = stat;
	}

	/**
	 * A new record is returned even when the job is not found, so formulas that use empjob always
	 * get an object.
	 */
	private DbRecord getJobDb(String job){
		DbRecord db = null;
		try{
			db = new InitialRecord(upf).getDbRecord("Mjobcode");
			db.setParam("rsc_skip", "true");
			db.setColumn("*");
			db.set("jobcodeid", job);
			db.set("companyid", upf.get("companyid"));
			int ret = db.search();
			if(ret == 1){
				MyLog.debug("!! calculate vacation search emp job found !!");
			}else{
				MyLog.debug("!! calculate vacation search emp job not found !!");			
			}
		}catch(Exception e){
			MyLog.error(this, e);
		}
		return db;
	}
	

	/*
	 * if an employee has no record in mempl_vacation for the year,
	 * create it and copy vacation from memployee
	 * (zero when the calculation date is outside the budget year)
	 * */
	private void initStartUpEmpVacation(){
		// Creates a mempl_vacation row for each employee that lacks one for the calculation year.
		try{
			initUnExistVac();
			for(int i =0;i < vcUnExistVac.size();i++){
				HashMap hm = (HashMap)vcUnExistVac.get(i);
				DbRecord db = new InitialRecord(upf).getDbRecord("Mempl_vacation");
				db.setColumn("*");
				db.set("employeeid", (String)hm.get("employeeid"));
				db.set("companyid", upf.getCompanyid());
				// Inside the budget year the memployee balances are copied; outside it the new row
				// starts at zero. The last_* columns always start at zero.
				db.set("vacation0", isInBudgetYear() ? (String)hm.get("vacation0") : "00:00:00");
				db.set("vacation1", isInBudgetYear() ? (String)hm.get("vacation1") : "00:00:00");
				db.set("last_v0", "00:00:00");
				db.set("last_v1", "00:00:00");
				db.set("last_total", "00:00:00");
				db.set("last_remain", "00:00:00");
				db.set("eventgrp", (String)hm.get("eventgrp"));
				db.set("yearid",getCalYearID());
				db.set("actorid","CALVAC");
				db.save();
				System.out.print("!! Insert unexist data "+db.getString("employeeid"));
			}		
			
		}catch(Exception e){
			MyLog.error(this, upf, e);
		}
	}
	
	/**
	 * True when the calculation date lies within the TA1001 to TA1002 config dates, ends included.
	 * A failure while reading them also gives true.
	 */
	private boolean isInBudgetYear(){
		try{
			CscCalendar db_start = new CscCalendar(StaticConfig.getConfigCompany(upf, "TA1001"));
			CscCalendar db_end = new CscCalendar(StaticConfig.getConfigCompany(upf, "TA1002"));
			CscCalendar caldate = new CscCalendar(this.getCalculateDate());
			if(caldate.beforeDate(db_start) || caldate.afterDate(db_end))return false;
		}catch(Exception e){
			MyLog.error(this, upf, e);
		}
		return true;
	}

	private void initUnExistVac(){
		CscConnection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		try{
			// Each result row becomes a map with employeeid, eventgrp and the memployee balances
			// v0_org and v1_org, ready for initStartUpEmpVacation.
			conn = (CscConnection) StaticProperties.myConnection.getConnection(upf.get("dbname"));
			stmt = conn.createStatement();
			rs = stmt.executeQuery(getNonExistVacQuery());
			while(rs.next()){
				HashMap hm = new HashMap();
				hm.put("employeeid", rs.getString("employeeid"));
				hm.put("eventgrp", rs.getString("eventgrpid"));
				hm.put("vacation0", rs.getString("v0_org"));
				hm.put("vacation1", rs.getString("v1_org"));
				vcUnExistVac.add(hm);				
			}
		}catch(Exception e){
			MyLog.error(this, upf, e);
		}finally{
			try{
				if(rs != null)rs.close();
				if(stmt != null)stmt.close();
				if(conn != null)conn.close();
			}catch(SQLException e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads the previous year's mempl_vacation row for the employee and, when found, sets
	 * vac0_last_year and vac1_last_year.
	 */
	private void initVacationLastYear(HashMap empProp) {
		try{
			DbRecord db = new InitialRecord(upf).getDbRecord("Mempl_vacation");
			db.setColumn("*");
			db.set("employeeid", getHashData(empProp, "employeeid"));
			db.set("companyid", getHashData(empProp, "companyid"));
			db.set("yearid", Integer.parseInt(this.getCalYearID()) - 1);
			if(db.search() == 1){
				vac0_last_year = db.getString("vacation0");
				vac1_last_year = db.getString("vacation1");
				MyLog.debug("!! search vacation last year found : "+db.getInt("yearid"));
			}else{
				MyLog.debug("!! search vacation last year not found : "+db.getInt("yearid"));
			}
		}catch(Exception e){
			MyLog.error(this, upf, e);
		}
		
	}
	
	/**
	 * The memployee column named by config TALVFD is joined to meventgrp1.branchid in both
	 * queries. An empty result leaves that join column unnamed.
	 */
	private String getLeaveFieldName(){
		String rtn = "";
		try{
			rtn = StaticConfig.getConfigCompany(upf, "TALVFD");
		}catch(Exception e){
			MyLog.error(this, upf, e);
		}
		return rtn;
	}
	
	public void setYearId(int yearid){
		this.yearid = yearid;
	}
	public int getYearId(){
		return this.yearid;
	}
	
	/**
	 * The base class field is filled only on the first call, while this class's data is replaced
	 * every time.
	 */
	public void setParam(HashMap data){
		if(super.data == null)super.data = data;
		this.data = data;
	}
	
	/*
	 * check status of employee
	 * 
	 * returns true if the calculation date is after the end of work date;
	 * the work age is then counted up to the end of work date
	 * */
	private boolean isEmpNotWorking(String endworkdate){
		// Returns true only when the calculation date is strictly after the end-of-work date. A
		// null date is logged and treated as still working.
		try{

			if(endworkdate == null){
				MyLog.error("!! endworkdate is null, means employee status is working !!");
				return false;
			}
			
			CscCalendar csendw = new CscCalendar(endworkdate);
			CscCalendar caldate = new CscCalendar(this.getCalculateDate());
			if(caldate.afterDate(csendw))return true;
		}catch(Exception e){
			MyLog.error(this, upf, e);
		}
		return false;
	}
	
	private void calResignEmployeWorkAge(String stdate,String endate){
		try{
			// The age runs from start date to end-of-work date and is stored in QuitEmpWorkAge
			// rather than returned.
			CountAge cg = new CountAge();
			QuitEmpWorkAge = cg.getCountAges(new CscCalendar(stdate),new CscCalendar(endate),false);
		}catch(Exception e){
			MyLog.error(this, upf, e);
		}
	}
	
	/*
	 * if employee quit on mid of year
	 * new vacation = last vacation divided by 365 day then mul number of working day
	 * 
	 * if employee was not quit, it's alway return false
	 * */
	private boolean isEmpQuitOnMidOfYear(String endworkdate){
		// Returns true whenever the calculation date and the end-of-work date share a year,
		// whether or not that date has passed. A date that cannot be read gives false.
		try{
			
			
			CscCalendar csendw = new CscCalendar(endworkdate);
			CscCalendar caldate = new CscCalendar(this.getCalculateDate());
			
			if(caldate.getYear() != csendw.getYear()) return false;
			else return true;
			
			
		}catch(Exception e){
			MyLog.error(this, upf, e);
		}
		return false;
	}
	
	/**
	 * Runs after calVacation0 and calV0Formula. When a V0 line matched, any part of the carry-over
	 * beyond the formula's value goes to privilege_emp. For example, 5 days carried and 3 allowed
	 * puts 2 days there, and new_vacation0 is then cleared to zero.
	 */
	private void updDeductBalance(HashMap emp){
		DHMConvert dhm = new DHMConvert();
		try{
			if(isPassOverFormula){
				int mv0 = dhm.DHMToMin(getHashData(emp, "new_vacation0"), getHashData(emp, "hour_d"));	
				int mv0_for = dhm.DHMToMin(getHashData(emp, "new_vacation0_for"), getHashData(emp, "hour_d"));
				if(mv0_for < mv0){
					String diff = dhm.MinToDHM((mv0 - mv0_for),Double.parseDouble(getHashData(emp, "hour_d")));
					emp.put("privilege_emp", diff);
				}
				emp.put("new_vacation0", "00:00:00");
			}

		}catch(Exception e){
			MyLog.error(this, upf, e);
		}
	}
	
}
