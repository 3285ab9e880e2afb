/*
 * Computes time-attendance figures for one employee from database tables: monthly working
 * averages, swipe times grouped by day, leave used and remaining, late minutes, and employee and
 * last-leave lookups. Queries go either through DbInquiry objects built from the user profile or
 * through raw SQL run by retrieveData. retrieveData keeps its connection, statement and result set
 * in fields, and closeConnection releases them after each DataTable is built. getLeaveRemain also
 * loads the employee's hours per day into hourPerDay, and the DDHHMM formatters use
 * isGetHourPerDay to stop it after that step before converting minutes with that value.
 */
package com.daltafen.library.service;

import com.daltafen.library.database.CscConnection;
import com.daltafen.library.database.StaticConfig;
import com.daltafen.library.database.StaticProperties;
import com.daltafen.library.formula.FormulaString;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.CscTime;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.MyTreeMap;
import com.daltafen.library.utilities.UProfile;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Hashtable;
import java.util.Locale;

import std.library.DataTable;

public class ServiceTimeWorking extends TA_Service {

	/**
	 * Built once on first use over TWORKING_SUMMARY and reused for every average query; only the
	 * filter changes between calls.
	 */
	private DbInquiry inqAvgWorking = null;
	/**
	 * Locale.ROOT keeps the decimal separator a dot, so Double.parseDouble in getWorkingAverage
	 * can read the formatted text back.
	 */
	private DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.ROOT));
	/**
	 * Shared by retrieveData and closeConnection; each raw-SQL method calls closeConnection once
	 * its DataTable is built, because the next retrieveData overwrites these fields.
	 */
	private CscConnection conn = null;
	private Statement stmt = null;
	private ResultSet rs = null;
	/**
	 * Standard working hours per day, set as a side effect of getLeaveRemain (8 when the
	 * employee's shift gives zero or less) and read by the DDHHMM conversions.
	 */
	private float hourPerDay = 8f;
	/**
	 * While true, getLeaveRemain returns 0 right after setting hourPerDay and skips the leave
	 * queries.
	 */
	private boolean isGetHourPerDay = false;
	
	public ServiceTimeWorking(){
		
	}
	
	public ServiceTimeWorking(UProfile up){
		this.up = up;
	}

	/**
	 * Uses the current param and schema; errors are only logged, which leaves inqAvgWorking null.
	 */
	private void chkInqAvgWorking(){
		try{
			if(inqAvgWorking == null){
				inqAvgWorking = new InitialInquiry(getUProfile()).getDbInquiry();
				inqAvgWorking.setParam(param);
				inqAvgWorking.setSchemaName(up.getSchemaName());
				inqAvgWorking.initMyTable("TWORKING_SUMMARY", "", "");
				inqAvgWorking.setColumn("*");
			}
		}catch(Exception e){
			MyLog.error(this, e);
		}
	}

	/**
	 * Averages working_avg over all rows matching the filter, e.g. rows 7.5 and 8.0 give 15.5 / 2
	 * = 7.75; with no rows the result stays 0.
	 */
	private double getWorkingAverage(String filter) {
		
		double avg = 0;
		try{

			int count = 0;
			// If chkInqAvgWorking failed, the field is still null, setFilter throws, the catch
			// logs it and 0 is returned.
			if(inqAvgWorking == null){
				chkInqAvgWorking();
			}

			inqAvgWorking.setFilter(filter);
			inqAvgWorking.refresh();
			while(inqAvgWorking.next()){
				avg += inqAvgWorking.getCurrentDbRecord().getDouble("working_avg");
				count++;
			}

			if(count>0){
				avg = avg/count;
			}

		}catch(Exception e){
			MyLog.error(this, e);
		}
		// Round-trips through the two-decimal text so callers get the rounded value, e.g. 7.756
		// becomes 7.76.
		return Double.parseDouble(df.format(avg));
	}
	
	public double getWorkingAverage(final String empID, final CscCalendar csc) {

		// parseInt turns a month text such as "03" into 3 so it matches the numeric monthid.
		String filter = "employeeid='"+escapeSql(empID)+"' and monthid="+Integer.parseInt(csc.getMM())+" and yearid="+csc.getYear();
		return getWorkingAverage(filter);
	}

	public double getWorkingAverage(final String empID, final CscCalendar csc1, final CscCalendar csc2) {

		// Inclusive range of (year, month) pairs: from month 11 of one year to month 2 of the next
		// matches months 11 and 12 of the first year and 1 and 2 of the second.
		String filter = "employeeid='"+escapeSql(empID)+"'"+
				" and (yearid>"+csc1.getYear()+" or (yearid="+csc1.getYear()+" and monthid>="+Integer.parseInt(csc1.getMM())+")) "+
				" and (yearid<"+csc2.getYear()+" or (yearid="+csc2.getYear()+" and monthid<="+Integer.parseInt(csc2.getMM())+"))";

		return getWorkingAverage(filter);
	}

	/**
	 * Returns a map keyed by swipe date as DDMMYYYY, each value a map of that day's swipe times as
	 * Doubles. A non-empty filter is ANDed onto the employee and date condition. Errors are logged
	 * and whatever was collected so far is returned.
	 */
	public MyTreeMap getSwipeData(String emp,CscCalendar cs1,CscCalendar cs2,String filter){
				
		MyTreeMap tr = new MyTreeMap();
		try{

			int i = 0;
			CscCalendar tmp = null;
			// between includes both ends, so swipes on cs1's and cs2's own dates are included.
			String filterCon = "employeeid='"+escapeSql(emp)+"' and (swipedate between '"+cs1.getYYYYMMDD()+"' and '"+cs2.getYYYYMMDD()+"')";
			// A null filter throws here; the catch logs it and an empty map is returned.
			if(!filter.equals("")){
				filterCon += " and "+filter;
			}
			MyTreeMap detail = new MyTreeMap();
			DbInquiry inq = new InitialInquiry(up).getDbInquiry();
			inq.setSchemaName(up.getSchemaName());
			inq.initMyTable("Ttimetemp", filterCon,"swipedate,swipetime");
			inq.setColumn("employeeid, swipedate, swipetime, companyid");

			inq.refresh();
			// group the swipe times by swipe date (rows are ordered by date, time)
			while(inq.next()){

				DbRecord rec = inq.getCurrentDbRecord();
				// The first row starts the first day group.
				if(tmp == null){
					detail = new MyTreeMap();
					tmp = rec.getCscCalendar("swipedate");
					detail.put(Double.valueOf(rec.getString("swipetime")), Double.valueOf(rec.getString("swipetime")));
				}
				else if(!tmp.equalsDate(rec.getCscCalendar("swipedate"))){
					tr.put(tmp.getDDMMYYYY(),detail);
					detail = new MyTreeMap();
					detail.put(Double.valueOf(rec.getString("swipetime")), Double.valueOf(rec.getString("swipetime")));
					tmp = rec.getCscCalendar("swipedate");
				}
				else{
					detail.put(Double.valueOf(rec.getString("swipetime")), Double.valueOf(rec.getString("swipetime")));
				}
				i++;
			}
			// The last day group is never stored inside the loop, so it is added here; i stays 0
			// when no rows matched, and tmp would then be null.
			if(i!=0){
				tr.put(tmp.getDDMMYYYY(),detail);
			}
		}catch(Exception e){
			MyLog.error(this, e);
		}
		return tr;
	}
	
	/**
	 * Remaining leave is the limit minus the minutes used in the configured period, returned as a
	 * CscTime float. For daytype "7" the limit is vacation0 plus vacation1 of MEMPLOYEE_TA. For
	 * other types it is the MEVENTGRP limit column read as days. An exception before addMinute
	 * leaves c as newly built.
	 */
	public float getLeaveRemain(String employeeid,String lv_type){

		
		CscTime c = new CscTime();

		try{
			String limit = "";
			FormulaString fs = new FormulaString();
			float hour_d  = 8f;
			String day_type = "";

			/*
			 * Query Standard Working Hour
			 */
			DbInquiry inqEmp = new InitialInquiry(getUProfile()).getDbInquiry();
			inqEmp.initMyTable("MEMPLOYEE_TA", "", "");
			inqEmp.setColumn("employeeid,companyid,vacation0,vacation1,time0");
			inqEmp.setFilter("employeeid='"+escapeSql(employeeid)+"'");
			inqEmp.refresh();
			inqEmp.next();
			try{
				DbInquiry inqTime = new InitialInquiry(getUProfile()).getDbInquiry();
				inqTime.initMyTable("MTIME0", "", "");
				inqTime.setColumn("time0id,companyid,hour_d");
				inqTime.setFilter("time0id='"+escapeSql(inqEmp.getString("time0")) +"'");
				inqTime.refresh();
				inqTime.next();
				// A failure reading the shift row is logged, and hour_d keeps its default of 8.
				hour_d = inqTime.getCurrentDbRecord().getFloat("hour_d");  
			}catch(Exception e){
				MyLog.error(this, e);
			}

			// Only hourPerDay falls back to 8; hour_d keeps the value read, which the limit
			// conversions below use.
			if(hour_d<=0){ hourPerDay=8f; }else{ hourPerDay = hour_d; }
			// only the hours per day were wanted
			if(isGetHourPerDay){ return 0f; }

			// Leave Remain
			DbInquiry inq = new InitialInquiry(getUProfile()).getDbInquiry();
			inq.setSchemaName(getUProfile().getSchemaName());
			inq.initMyTable("MEVENTGRP", "eventgrpid='"+ escapeSql(lv_type) +"'", "");
			inq.setColumn("*");
			inq.referLangOn();
			inq.refresh();

			if (inq.next()) {

				day_type = inq.getString("daytype");
				// Daytype "7" selects the vacation quota and the vacation period; every other type
				// uses the group's limit and the leave period.
				if(day_type.equalsIgnoreCase("7")){
					try {
						// Both vacation values are DHM strings, converted to minutes with hour_d
						// hours per day, summed and converted back into a DHM limit; a failure
						// sets the limit to zero.
						int i = fs.DhmToM(inqEmp.getString("vacation0"), hour_d)+fs.DhmToM(inqEmp.getString("vacation1"), hour_d);					     
						limit =  fs.MTODhm(i, hour_d);
					} catch (Exception e) {
						MyLog.error(this, e);
						limit = "00:00:00";
					} 

				}else{
					// Pads a one-digit day count, e.g. "5" becomes "05:00:00" while "12" becomes
					// "12:00:00".
					if(inq.getString("limit").length()==1){
						limit = "0" + inq.getString("limit") +":00:00";
					}
					else{
						limit = inq.getString("limit") +":00:00";
					}

				}
			}

			// The first pair bounds the leave period and the second the vacation period; day_type
			// picks one of them below.
			CscCalendar cscLeaveStart = new CscCalendar(StaticConfig.getConfigCompany(up,"ta1001"));
			CscCalendar cscLeaveEnd = new CscCalendar(StaticConfig.getConfigCompany(up,"ta1002"));
			CscCalendar cscVacationStart = new CscCalendar(StaticConfig.getConfigCompany(up,"ta1003"));
			CscCalendar cscVacationEnd = new CscCalendar(StaticConfig.getConfigCompany(up,"ta1004"));
			int minute_used = 0;

			if(day_type.equalsIgnoreCase("7")){
				minute_used = getLeaveUse(employeeid, cscVacationStart.getYYYYMMDD(), cscVacationEnd.getYYYYMMDD(), lv_type);			

			}else{
				minute_used = getLeaveUse(employeeid,cscLeaveStart.getYYYYMMDD(),cscLeaveEnd.getYYYYMMDD(),lv_type);
			}

			int minute_limit = fs.DhmToM(limit, hour_d);
			// Negative when more leave was used than the limit allows.
			int minute_remain = minute_limit - minute_used;

			c.addMinute(minute_remain);
		}catch(Exception e){
			MyLog.error(this, e);
		}

		return c.getFloat();
	}

	/**
	 * Sums m_lv, converted to minutes, over tleave_summary rows for the employee and leave type
	 * whose dateid falls in the inclusive range. A failure is rethrown as IllegalStateException,
	 * which getLeaveRemain's catch logs.
	 */
	private int getLeaveUse(String employeeid,String lvBeginDate,String lvEndDate,String lvType){

		//Query Leave Summary
		String whereClause = 	" employeeid='"+escapeSql(employeeid)+"' "+
		" and lv_type='"+escapeSql(lvType)+"' "+
		" and (dateid between '"+escapeSql(lvBeginDate)+"' and '"+escapeSql(lvEndDate)+"')";
		int leaveMinuteUsed = 0;
		FormulaString fs = new FormulaString();
		try
		{
			DbInquiry inqLeave = new InitialInquiry(getUProfile()).getDbInquiry();
			inqLeave.initMyTable("tleave_summary", whereClause, "");
			inqLeave.setColumn("*");
			inqLeave.refresh();
			while(inqLeave.next())
			{
				DbRecord rec = inqLeave.getCurrentDbRecord();
				leaveMinuteUsed +=  fs.Tm_To_Min(rec.getDouble("m_lv"));	//parse time leave to minute. 
			}

		}
		catch(Exception ex)
		{
			System.out.print(">>> Error at ServiceTimeWorking.getLeaveUse()...");
			throw new IllegalStateException("Error at ServiceTimeWorking.getLeaveUse()", ex);
		}

		return leaveMinuteUsed;
	}
	
	/**
	 * An empty begin or end date falls back to the configured leave period. Otherwise both strings
	 * are parsed into CscCalendar and reformatted to YYYYMMDD. Exceptions from getLeaveUse reach
	 * the caller.
	 */
	public float getTimeLeaveUse(String employeeid,String lvBeginDate,String lvEndDate, String lvType){
		//	Start Date 
		CscCalendar cscLeaveStart = new CscCalendar(StaticConfig.getConfigCompany(up,"ta1001"));
		CscCalendar cscLeaveEnd = new CscCalendar(StaticConfig.getConfigCompany(up,"ta1002"));
		int minute_used = 0;
		if(lvBeginDate.equals("") || lvEndDate.equals(""))
			minute_used = getLeaveUse(employeeid,cscLeaveStart.getYYYYMMDD(),cscLeaveEnd.getYYYYMMDD(),lvType);
		else
			minute_used = getLeaveUse(employeeid,new CscCalendar(lvBeginDate).getYYYYMMDD(),new CscCalendar(lvEndDate).getYYYYMMDD(),lvType);
		CscTime timeUse = new CscTime();
		timeUse.addMinute(minute_used);
		return timeUse.getFloat();
	}
	
	/**
	 * Totals the minutes of the LT rows of tleave_summary in the date range and returns them as a
	 * CscTime float.
	 */
	public float getTimeLate(String employeeid,String lateStDate,String lateEndDate){

		CscTime timeLate = new CscTime();
		
		DataTable dtbLate = getTimeLate2DataTable(employeeid, lateStDate,lateEndDate);
		int lateMinute = 0;
		FormulaString fs = new FormulaString();
		
		// DataTable rows are read from 1 up to rowCount inclusive.
		for(int row=1;row<=dtbLate.rowCount();row++){
			String[] ltTime = dtbLate.getItemString(row, "M_LV").replace(".",":").split(":");
			String hour="0";
			String minute = "00";
			if(ltTime.length==2){
				hour = ltTime[0].equals("")?"0":ltTime[0];
				minute = ltTime[1].length()!=1 && !ltTime[1].equals("")?ltTime[1]:"0"+ltTime[1];
			}else{
				hour = ltTime[0].equals("")?"0":ltTime[0];
			}
			// Each row's M_LV goes through Tm_To_Min before being added.
			lateMinute+= fs.Tm_To_Min(dtbLate.getItemDouble(row,"M_LV"));
		}
		timeLate.addMinute(lateMinute);
		
		return timeLate.getFloat();
	}
	
	/**
	 * Dates are compared as text with >= and <=, so both bounds are inclusive and must use the
	 * same format as dateid. The DataTable is built from the open result set before finally closes
	 * it; errors are rethrown.
	 */
	private DataTable getTimeLate2DataTable(String employeeid,String lateStDate,String lateEndDate){
		
		StringBuffer currentWhereCluase = new StringBuffer();
		currentWhereCluase.append("employeeid ='").append(escapeSql(employeeid)).append("' ");
		currentWhereCluase.append(" and dateid >='").append(escapeSql(lateStDate)).append("' ");
		currentWhereCluase.append(" and dateid <='").append(escapeSql(lateEndDate)).append("' ");
		
		StringBuffer sqlQuery = new StringBuffer();
		sqlQuery.append("SELECT employeeid,dateid,m_lv,lv_type as eventgrp,'current' as sourcedata ");
		sqlQuery.append(" FROM tleave_summary ");
		sqlQuery.append(" WHERE lv_type = 'LT'");
		sqlQuery.append(" and ").append(currentWhereCluase);

		sqlQuery.append(" ORDER BY employeeid ASC,dateid ASC");
		
		DataTable dtbData = null;
		try{
			dtbData = new DataTable(retrieveData(sqlQuery.toString()),true);
		}catch(Exception ex){
			MyLog.error("!! Error at ServiceTimeWorking.getTimeLate2DataTable()!!");
			throw new IllegalStateException("Error at ServiceTimeWorking.getTimeLate2DataTable()", ex);
		}finally{
			closeConnection();
		}
		
		return dtbData;
		
	}
	
	// doubles single quotes so a value cannot end the SQL string literal
	private String escapeSql(String value){
		// Null stays null; concatenated into a filter it becomes the text null.
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Gets a connection for the profile's dbname, stores conn, stmt and rs in the shared fields
	 * and returns rs still open. The caller must read it, then call closeConnection. Failures are
	 * printed and rethrown.
	 */
	private ResultSet retrieveData(String sqlQuery){
		try
		{   			
			conn = (CscConnection) StaticProperties.myConnection.getConnection(up.get("dbname"));
			stmt = conn.createStatement();
			rs = stmt.executeQuery(sqlQuery);
		}catch(Exception ex){
			System.out.print(">>> Nuiss Debug : Error on ServiceTimeWorking.retrieveData()");
			ex.printStackTrace();
			throw new IllegalStateException("Error on ServiceTimeWorking.retrieveData()", ex);
		}
		return rs;			
	}
	
	/**
	 * Closes in reverse order of opening. One try covers all three, so an SQLException from an
	 * earlier close skips the later ones.
	 */
	private void closeConnection(){
		try {
			if (rs != null) {
				rs.close();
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
	
	/**
	 * Maps EVENTGRPID to TDESC; filled only by the constructor below when asked, otherwise null,
	 * and getLeaveDescription then returns "".
	 */
	private Hashtable htnMeventgrp = null;
	public ServiceTimeWorking(UProfile up,boolean isRetrieveMeventgrp){
		this.up = up;
		if(isRetrieveMeventgrp)
			retrieveMeventgrp();
	}
	
	/**
	 * An error is only printed, leaving whatever rows were put before it.
	 */
	private void retrieveMeventgrp(){
		htnMeventgrp = new Hashtable();
		try{
		DbInquiry inqMeventgrp = new InitialInquiry(getUProfile()).getDbInquiry();
			inqMeventgrp.initMyTable("meventgrp", "","");
			inqMeventgrp.setColumn("EVENTGRPID,TDESC");
			inqMeventgrp.refresh();
			while(inqMeventgrp.next()){
				DbRecord rec = inqMeventgrp.getCurrentDbRecord();
				String key = rec.getString("EVENTGRPID");
				String value = rec.getString("TDESC");
				htnMeventgrp.put(key, value);
			}

		}catch(Exception ex){
			System.out.print(">>> Error at ServiceTimeWorking.retrieveMeventgrp()...");	
		}
	}
	
	/**
	 * Returns one row for the employee: vacation settings, the boss with name and position from
	 * subqueries, the business-unit description, and one address text from the current address
	 * row. That text shows "-" for each null or empty part and has an HTML line break. Errors are
	 * rethrown after closing.
	 */
	public DataTable rerieveEmpEnvironment(String employeeid){
		
		String sqlQuery = 	"SELECT mp.vacationcode,mp.vacation0,mp.vacation1 ,mp.bossid,bu2.tdesc as bu2TDESC,"+
							"(select mpf.tdesc+mb.fname+'  '+mb.lname from memployee mb left outer join mprefix mpf on (mb.emp_prefix=mpf.prefixid) "+
							"	where mb.employeeid =mp.bossid ) as bossname "+
							",(select mpos.tdesc from memployee mb left outer join mposition mpos on (mb.emp_position=mpos.positionid) "+
							"	where mb.employeeid =mp.bossid) as bossposition "+
							",'เลขที่ '+case when maddr.taddr is null or maddr.taddr='' then '-'else maddr.taddr end +' หมู่ ' +case when maddr.tmoo is null or maddr.tmoo=''  then '-' else maddr.tmoo end "+
							"+' ซอย '+case when maddr.tsoi is null or maddr.tsoi='' then '-'else maddr.tsoi end +' ถนน '+case when maddr.troad is null or maddr.troad ='' then '-'else maddr.troad end "+
							"+' ตำบล/แขวง '+case when maddr.tdistrict is null or maddr.tdistrict='' then '-'else maddr.tdistrict end +'"+
										  "<br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; อำเภอ/เขต '+case when maddr.amphur is null or maddr.amphur ='' then '-'else maddr.amphur end + ' จังหวัด '+ "+
											"case when (select p.long_tname "+
											"from csczipcode z,mprovince p "+
											"	where z.province =p.provinceid "+
											"	and z.zipcode =maddr.zipcode "+
											"	and z.tamphur=maddr.amphur) is null or (select p.long_tname "+
											"	from csczipcode z,mprovince p "+
											"	where z.province =p.provinceid "+
											"	and z.zipcode =maddr.zipcode "+
											"	and z.tamphur=maddr.amphur) ='' then '-' else (select p.long_tname "+
											"	from csczipcode z,mprovince p "+
											"	where z.province =p.provinceid "+
											"	and z.zipcode =maddr.zipcode "+
											"	and z.tamphur=maddr.amphur) end +' รหัสไปรษณีย์ '+case when maddr.zipcode is null or maddr.zipcode=''  then '-'else maddr.zipcode end +"+
											"'  เบอร์โทรศัพท์ '+case when maddr.tel is null or  maddr.tel='' then '-'else maddr.tel end as empaddress "+							
							"FROM memployee mp left outer join mempl_addr maddr on (mp.employeeid=maddr.employeeid and maddr.addr_current=1) "+ 
							" left outer join mbu2 bu2 on (mp.bu2=bu2.bu2id) "+
							" WHERE mp.employeeid ='"+escapeSql(employeeid)+"'";
		DataTable dtbEmpEnv = null;
		try{
			dtbEmpEnv = new DataTable(retrieveData(sqlQuery),true);
		}catch(Exception ex){
			throw new IllegalStateException("Error at ServiceTimeWorking.rerieveEmpEnvironment()", ex);
		}finally{
			closeConnection();
		}
		return dtbEmpEnv;
	}
	
	/**
	 * Returns the newest doctype 'A' row by dateid, joined to its absence record and event group.
	 * lastLeaveTime is days for format 0, 0.5 for formats 2 and 3, hours for format 1, else 0.
	 * Errors are only logged, leaving null.
	 */
	public DataTable getLastLeave(String employeeid){

		//StartDate
		CscCalendar cscLeaveStart = new CscCalendar(StaticConfig.getConfigCompany(up,"ta1001"));
		CscCalendar cscLeaveEnd = new CscCalendar(StaticConfig.getConfigCompany(up,"ta1002"));

		CscCalendar cscVacationStart = new CscCalendar(StaticConfig.getConfigCompany(up,"ta1003"));
		CscCalendar cscVacationEnd = new CscCalendar(StaticConfig.getConfigCompany(up,"ta1004"));
		// The window spans both periods: the earlier of the two starts and, below, the later of
		// the two ends.
		CscCalendar stDateWhere = cscLeaveStart.beforeDate(cscVacationStart)?cscLeaveStart:cscVacationStart;
		CscCalendar endDateWhere = cscLeaveEnd.afterDate(cscVacationEnd)?cscLeaveEnd:cscVacationEnd; 
		StringBuffer sqlQuery = new StringBuffer();
		sqlQuery.append("SELECT top(1)tl.docid,ta.employeeid,ta.start_date,ta.end_date");
		sqlQuery.append(",tl.lv_type,me.tdesc as lv_desc ");
		sqlQuery.append(",case when ta.leave_format =0 then ta.leave_day ");
		sqlQuery.append("		when ta.leave_format =2 or ta.leave_format=3 then 0.5 ");
		sqlQuery.append("		when ta.leave_format =1 then ta.leave_hour ");
		sqlQuery.append("		else 0 END as lastLeaveTime ");
		sqlQuery.append(" FROM tleave_summary tl,tabsent_nstda ta,meventgrp me ");
		sqlQuery.append(" WHERE tl.docid=ta.absentid ");
		sqlQuery.append(" and tl.lv_type=me.eventgrpid ");
		sqlQuery.append(" and tl.doctype ='A' ");
		sqlQuery.append(" and tl.employeeid ='").append(escapeSql(employeeid)).append("' ");
		sqlQuery.append(" and tl.lv_bg_date>='").append(stDateWhere.getYYYYMMDD()).append("'");
		sqlQuery.append(" and tl.lv_bg_date<='").append(endDateWhere.getYYYYMMDD()).append("'");
		sqlQuery.append(" ORDER BY tl.dateid DESC");
		
		DataTable dtbLastLeave = null;
		try{
			dtbLastLeave= new DataTable(retrieveData(sqlQuery.toString()),true);
		}catch(Exception ex){
			MyLog.error(">>> Error at ServiceTimeWorking.getLastLeave()...");
		}finally{
			closeConnection();
		}
		
		return dtbLastLeave;
	}
	
	public String getLeaveDescription(String eventgrpId){
		String eventgrpTdesc = "";
		// Returns "" when the cache was not loaded or the id is unknown.
		if(htnMeventgrp!=null && htnMeventgrp.containsKey(eventgrpId)){
			eventgrpTdesc = htnMeventgrp.get(eventgrpId).toString();
		}
		
		return eventgrpTdesc;
	}
	
	public String getLeaveRemain_DDHHMM(String employeeid,String lv_type){
		FormulaString fs = new FormulaString();
		// getLeaveRemain runs in full here and sets hourPerDay first; the int cast drops
		// fractions, e.g. 7.5 hours per day becomes 7.
		int MM=fs.Tm_To_Min(getLeaveRemain(employeeid,lv_type));
		return fs.MTODhm(MM,(int)hourPerDay);
	}
	
	public String getTimeLeaveUse_DDHHMM(String employeeid,String lvBeginDate,String lvEndDate, String lvType){
		FormulaString fs = new FormulaString();
		int MM=fs.Tm_To_Min(getTimeLeaveUse(employeeid,lvBeginDate,lvEndDate,lvType));
		// Runs getLeaveRemain only to refresh hourPerDay for this employee; resetting the flag
		// keeps later full calls from stopping early.
		isGetHourPerDay = true;
		getLeaveRemain(employeeid, lvType);
		isGetHourPerDay = false;
		return fs.MTODhm(MM,(int)hourPerDay);
	}
	
	/**
	 * leaveFormat 0 is days times hours per day, 1 an hour value converted with Tm_To_Min, 2 and 3
	 * half a day; others give "00:00:00". Example: 1.5 days at 8 hours gives 1.5 * 8 * 60 = 720
	 * minutes.
	 */
	public String getLeaveCurrent_DDHHMM(String employeeid,String lvType,int leaveFormat,float leaveDay,float leaveHour){

		isGetHourPerDay = true;
		getLeaveRemain(employeeid, lvType);
		isGetHourPerDay = false;
		FormulaString fs = new FormulaString();
		int MM = 0;
		String DDHHMM = "00:00:00";
		switch (leaveFormat) {
		case 0:
			MM = (int)(leaveDay*hourPerDay*60f);
			DDHHMM = fs.MTODhm(MM,(int)hourPerDay);
			break;
		case 1:
			MM = fs.Tm_To_Min(leaveHour);
			DDHHMM = fs.MTODhm(MM,(int)hourPerDay);
			break;
		case 2:
			// Half a day at 7.5 hours: 0.5 * 7.5 * 60 = 225 minutes; the cast drops any fraction.
			MM = (int)(0.5*(double)hourPerDay*60.00);
			DDHHMM = fs.MTODhm(MM,(int)hourPerDay);
			break;
		case 3:
			MM = (int)(0.5*(double)hourPerDay*60.00);
			DDHHMM = fs.MTODhm(MM,(int)hourPerDay);
			break;

		default:
			DDHHMM = "00:00:00";
			break;
		}
		
		return DDHHMM;
	}
	
	/**
	 * Converts both DHM strings to minutes with the employee's hours per day, adds them through
	 * addtime, and truncates the total to int before formatting it back to DHM.
	 */
	public String sumLeave_DDHHMM(String employeeid,String lvType,String oldLeave,String curLeave){
		
		String totalLeaveDDHHMM = "00:00:00";
		FormulaString fs = new FormulaString();
		isGetHourPerDay = true;
		getLeaveRemain(employeeid, lvType);
		isGetHourPerDay = false;
		float oldLeaveMM = fs.DhmToM(oldLeave, hourPerDay);
		float curLeaveMM = fs.DhmToM(curLeave, hourPerDay);
		float totalLeave = (float)fs.addtime(oldLeaveMM, curLeaveMM);
		totalLeaveDDHHMM = fs.MTODhm((int)totalLeave, (int)hourPerDay);

		return totalLeaveDDHHMM;
	}
	
	
}
