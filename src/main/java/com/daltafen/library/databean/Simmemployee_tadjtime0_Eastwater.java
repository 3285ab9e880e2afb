/*
 * Builds per-employee leave balances over a budget period on top of the Memployee record so that
 * report fields can read them by name. assignField picks the employee: a workflow document's
 * owner, an "__employeeid" parameter or the loaded record. selectEvent then seeds hm_Col with each
 * event group's limit, used and remaining values, and sumTime totals ttime_current1 leave rows in
 * a date range into the used figure, with subTime recomputing the remainder after each row. When
 * no dates are supplied, the range comes from the Mbudget row covering the current
 * October-to-September year. selectEvent must run before sumTime, because it both seeds the groups
 * sumTime totals and loads hr_mtime0.
 */
package com.daltafen.library.databean;

import com.daltafen.library.database.DataSet;
import com.daltafen.library.database.MyHashMap;
import com.daltafen.library.formula.FormulaString;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;

public class Simmemployee_tadjtime0_Eastwater extends Memployee {
private String employeeid = "";
/**
 * For each event group id G, key G maps to G itself as a membership marker, G+"1" to the limit,
 * G+"2" to the used amount, G+"3" to the remainder and G+"4" to the description. The map also
 * holds DateStart and DateEnd, and is cleared in assignField so values never carry over between
 * records.
 */
MyHashMap hm_Col = new MyHashMap();
MyHashMap hm_mevent = new MyHashMap();
MyHashMap hm_hour_d = new MyHashMap();
/**
 * The hour_d value read from mtime0, passed to every MTODhm call that formats used and remaining
 * amounts; it stays 0 until getHour_Day reads a number.
 */
double hr_mtime0 = 0;

public Simmemployee_tadjtime0_Eastwater() {
	super();
}

/**
 * Returns the parent's assignField result unchanged; totals are computed only when the loaded
 * record has a non-empty employeeid.
 */
public int assignField(DataSet rs) {
	int temp = super.assignField(rs);

	hm_Col.clear();
	MyLog.debug(this,"<<<<<<<<<<<<<<-- Simmemployee_tadjtime0 -->>>>>>>>>>>>>>");

	if (!getString("employeeid").equals("")) {
		// In a workflow call, "5" and "6" name fixed absence tables, and any other wf_id is used
		// as the table name itself, which must contain only letters, digits, underscore and dot.
		// An invalid name or a failed lookup is logged and leaves employeeid empty.
		if (param.containsKey("__runno") && param.containsKey("wf_id")) {
			MyLog.debug(this,"<-----------workflow-------------->");
			employeeid = "";
			try {
				String table = (String)param.get("wf_id");
				String runno = (String)param.get("__runno");
				
				if (table.equals("5"))
					table = "TABSENTDATE0";
				else if (table.equals("6"))
					table = "TABSENT_M_DATE";
				if (!table.matches("[A-Za-z0-9_.]+"))
					throw new IllegalArgumentException("wf_id");

				DbInquiry inq = new InitialInquiry(getUProfile()).getDbInquiry();
				inq.initMyTable(table	,"runno='"+escapeSql(runno)+"'"	,"");
				inq.setColumn("employeeid,companyid,runno");
				inq.refresh();
				if (inq.next()) {
					employeeid = inq.getString("employeeid");
				}

			} catch (Exception e) {
				MyLog.error(this,e);
			}
		} else if (param.get("__employeeid") != null) {
			employeeid = (String)param.get("__employeeid");
		} else {
			employeeid = getString("employeeid");
		}
		
		selectEvent();
		sumTime();
	}

	return temp;
}

private void selectEvent() {
	DbInquiry inq;
	try {
		String limit = "";
		FormulaString fs = new FormulaString();
		inq = new InitialInquiry(getUProfile()).getDbInquiry();
		inq.setSchemaName(getUProfile().getSchemaName());
		// Loads each event group whose daytype is not 1, 5, 6 or 9, seeding its used amount at
		// 0:0:0 and its remainder at the full limit.
		inq.initMyTable("meventgrp", "daytype!='1' and daytype !='5' and daytype !='6' and daytype !='9' "	, "");
		inq.setColumn("eventgrpid,companyid,edesc,tdesc,daytype,limit");
		inq.refresh();
		
		// Runs before the loop so that hr_mtime0 is set before sumTime formats any amounts.
		getHour_Day();
		while (inq.next()) {
			// Daytype 7 takes its limit from the employee's vacation0 plus vacation1; if no
			// memployee row matches, the limit is MTODhm(0).
			if (inq.getString("daytype").equalsIgnoreCase("7")){
				//select หา vacation นำมารวม
				DbInquiry inqEmp  = new InitialInquiry(getUProfile()).getDbInquiry();
				inqEmp.initMyTable("memployee","","");
				inqEmp.setColumn("employeeid,companyid,vacation0,vacation1");
				inqEmp.setFilter("employeeid='" +escapeSql(employeeid)+"'");
				inqEmp.refresh();
				int i =0;
				if (inqEmp.next()){
					i = fs.DhmToM(inqEmp.getString("vacation0")) + fs.DhmToM(inqEmp.getString("vacation1"));
				}				
				limit = fs.MTODhm(i);
			}else {
				// ":0:0" is appended to the limit column, so 10 becomes "10:0:0", the same
				// three-part form as the "0:0:0" used counter.
				limit = inq.getString("limit") + ":0:0";
			}
			hm_Col.put(inq.getString("eventgrpid"),		 inq.getString("eventgrpid"));
			hm_Col.put(inq.getString("eventgrpid") + "1",	 limit);
			hm_Col.put(inq.getString("eventgrpid") + "4",	 inq.getString("edesc"));
			hm_Col.put(inq.getString("eventgrpid") + "2",	 "0:0:0");
			hm_Col.put(inq.getString("eventgrpid") + "3",	 limit);
		}
	} catch (Exception e) {
		MyLog.error(this,e);
	}
}


private void sumTime() {
	DbInquiry inq;
	try {
		CscCalendar cs = new CscCalendar();

		String DateS = "";
		String DateE = "";
		cs.getYYYYMMDD();
		String pDateStart = "";
		String pDateEnd = "";
		// Both date parameters must be present for either to be used. If only one of them is
		// blank, the range filter below is dropped and every row for the employee is totalled.
		if (param.containsKey("__date_start") && param.containsKey("__date_end")) {
			
			pDateStart = (String)param.get("__date_start");
			pDateEnd = (String)param.get("__date_end");
			

			if (pDateEnd.trim().equals("")) {

			}else {
				DateE = escapeSql(pDateEnd);

			}
			if (pDateStart.trim().equals("")) {

			}else {
				DateS = escapeSql(pDateStart);

				
			}
			
			// With both dates blank, the range is taken from Mbudget instead of the calendar year.
			if (pDateStart.trim().equals("") && pDateEnd.trim().equals("")) {
				MyLog.debug(this,"<-------------Mbudget getDate-------------->");
				
				//get budget period
				CscCalendar csBudget = new CscCalendar();
				// getMonth is treated as zero-based here. In month 3 of year Y, decYear gives
				// yearStart Y-1 and yearEnd Y. In month 11, yearStart is Y and yearEnd is Y+1.
				if (csBudget.getMonth()+1<10) {
					csBudget.decYear(1);
				}
				int yearStart = csBudget.getYear();
				csBudget.incYear(1);
				int yearEnd = csBudget.getYear();
	        	
				DbInquiry inqM = new InitialInquiry(getUProfile()).getDbInquiry();
				
	        	inqM.initMyTable("Mbudget","","");
				inqM.setColumn("budid,companyid,years,startdate,enddate");
				// Selects the budget of this company whose period starts on or before 1 October of
				// yearStart and ends on or after 30 September of yearEnd.
				inqM.setFilter("startdate<='"+ yearStart +"-10-01" +"' and enddate >="+"'" + yearEnd +"-09-30"+"'"+ " and companyid='" + getString("companyid")+"'");
				inqM.refresh();
				// The first matching row supplies startdate and enddate, which become the query
				// range and the DateStart/DateEnd display values.
				inqM.next();
				DateS = inqM.getString("startdate");
				DateE = inqM.getString("enddate");
				CscCalendar cs1 =  new CscCalendar(DateS);
				CscCalendar cs2 =  new CscCalendar(DateE);
	            
	            
	            DateS = cs1.getYYYYMMDD();
	            DateE = cs2.getYYYYMMDD();
	            
	            
		        hm_Col.put("DateStart", cs1.getDDMMYYYY());
		        hm_Col.put("DateEnd", cs2.getDDMMYYYY());
				
			}
			
		}
		else {
			
			// Without both date parameters, the same budget-period lookup runs, so the range
			// always comes from Mbudget.
			MyLog.debug(this,"<-------------Mbudget else-------------->");
	        //get BUDGET
	        
	        DbInquiry inqM = new InitialInquiry(getUProfile()).getDbInquiry();
	        
	        CscCalendar csBudget = new CscCalendar();
	        MyLog.debug(this,"<-------------csBudget-------------->"+csBudget);
	        
	        MyLog.debug(this,"<-------------csBudget Month-------------->"+csBudget.getMonth());
	        
	        // In months 10 to 12 the current year already opens the budget year, so it is left
	        // unchanged.
	        if (csBudget.getMonth()+1==10 || csBudget.getMonth()+1==11 ||csBudget.getMonth()+1==12){
	        	MyLog.debug(this,"<-------------Month=10,11,12-------------->"+ (csBudget.getMonth()+1 ) );
	        }else {
	        	if (csBudget.getMonth()+1<10) {
	        		MyLog.debug(this,"<-------------Month=1-9-------------->"+ (csBudget.getMonth()) +1);
	        		csBudget.decYear(1);
	        	}
	        	
	        }
	        
	        int yearStart = csBudget.getYear();
	        csBudget.incYear(1);
	        int yearEnd = csBudget.getYear();
	        
			inqM.initMyTable("Mbudget","","");
			inqM.setColumn("budid,companyid,years,startdate,enddate");
			inqM.setFilter("startdate<='"+ yearStart +"-10-01" +"' and enddate >="+"'" + yearEnd +"-09-30"+"'"+ " and companyid='" + getString("companyid")+"'");
			inqM.refresh();
			inqM.next();
			DateS = inqM.getString("startdate");
			DateE = inqM.getString("enddate");
			
			CscCalendar cs1 =  new CscCalendar(DateS);
			CscCalendar cs2 =  new CscCalendar(DateE);
            
            
            DateS = cs1.getYYYYMMDD();
            DateE = cs2.getYYYYMMDD();
            
            
	        hm_Col.put("DateStart", cs1.getDDMMYYYY());
	        hm_Col.put("DateEnd", cs2.getDDMMYYYY());

		}

		String sql = "employeeid= '" + escapeSql(employeeid) + "'";
		
		 // The range filter applies only when both bounds are non-empty.
		 if( !DateS.equals("") &&  !DateE.equals("") )	{		 
			 sql = sql + " and (m_dt_bg between'" + DateS + "'" + " and '" + DateE + " ')"	;			
		 }
		
		
		MyLog.debug(this,"SQL >>>>>>>>>>>>>" + sql);

		double a = 0;

		inq = new InitialInquiry(getUProfile()).getDbInquiry();
		inq.initMyTable("ttime_current1", "",	"");
		inq.setColumn("employeeid,companyid,dateid,doctype,lv_ty,m_lv,tr_type"
				+ ",eventgrp");
		inq.setFilter(sql);
		inq.refresh();
		
		FormulaString fs = new FormulaString();
		while (inq.next()) {
			int a1 = 0;
			String d1 ="";
			String e1 ="";
			
			// Only rows whose eventgrp was loaded by selectEvent are added. For example, used
			// "0:0:0" plus an m_lv worth 90 minutes gives a1 = 90, formatted with hr_mtime0, and
			// subTime then sets the remainder to the limit minus used.
			if (inq.getString("eventgrp").equals(hm_Col.get(inq.getString("eventgrp"))))	{
				double s1 = 0, h = 0;
					
				a = inq.getCurrentDbRecord().getDouble("m_lv");
				if (hm_Col.containsKey(inq.getString("eventgrp") + "2"))		{
					e1 = hm_Col.get(inq.getString("eventgrp") + "2").toString();

					a1 = fs.DhmToM(e1) + fs.Tm_To_Min(a) ; 

				}
				
				else {
					a1 = fs.Tm_To_Min(a);
				}
				
                d1 = fs.MTODhm(a1 ,hr_mtime0);
				
				hm_Col.put(inq.getString("eventgrp") + "2",d1);
				
				subTime(inq.getString("eventgrp"));
			}
					
		}

	} catch (Exception e) {
		MyLog.error(this,e);
	}

}

/**
 * Sets remainder G+"3" to limit G+"1" minus used G+"2", both converted to minutes; both keys must
 * already exist, as selectEvent puts them for each loaded group.
 */
private void subTime(String a) {
	FormulaString fs = new FormulaString();
	String x;
	String y;
	String z;
	
	int b = 0;

	x = hm_Col.get(a + "1" ).toString();
	y = hm_Col.get(a + "2" ).toString();
	

	b  = fs.DhmToM(x) - fs.DhmToM(y);
	
	z = fs.MTODhm(b,hr_mtime0);
	
	hm_Col.put(a + "3", z);
}


/**
 * Converts a three-part value to minutes and back, using hr_mtime0 in both directions.
 */
private String lToL(String a) {
	FormulaString fs = new FormulaString();
	String b="";
	b = fs.MTODhm(fs.DhmToM(a,hr_mtime0),hr_mtime0);
	return b;
}




/**
 * Reads hour_d from the current mtime0 row after refreshChild. An empty or non-numeric value
 * throws inside Double.valueOf, is logged, and hr_mtime0 keeps its previous value.
 */
private void getHour_Day() {
	DbInquiry inq1;
	try {
		/*find hour_d*/
		 inq1  = new InitialInquiry(getUProfile()).getDbInquiry();
		 inq1.initMyTable("mtime0","","");
		 inq1.setColumn("time0id,companyid,edesc,tdesc,hour_d");
		 putChild(inq1);
		 refreshChild(); 
		 hr_mtime0 = Double.valueOf(inq1.getString("hour_d")) ;
		 MyLog.debug(this,"hour_d------->>>"+hr_mtime0);
		 
	}catch (Exception e){
		MyLog.error(this,e);
	}
}


/**
 * Doubles each single quote so the value can sit inside quoted filter text; a null value becomes
 * the text "null".
 */
private String escapeSql(String value) {
	return String.valueOf(value).replace("'", "''");
}


/**
 * A "$" after the first character routes the lookup to hm_Col; a name with no "$", or one starting
 * with "$", goes to the parent.
 */
public String getString(String fieldName) {
	if (fieldName.indexOf("$") > 0)
		return getStringChild(fieldName);
	else
		return super.getString(fieldName);
}


/**
 * For "T$key", the part before "$" is ignored and key is looked up in hm_Col; a missing key falls
 * back to the parent getString with the full name.
 */
private String getStringChild(String fieldName) {
	if (fieldName.indexOf("$") > 0) {

		@SuppressWarnings("unused")
		String tableName = fieldName.substring(0, fieldName.indexOf("$"));
		String fName = fieldName.substring(fieldName.indexOf("$") + 1, fieldName	.length());
		if (hm_Col.get(fName) != null) {
			return String.valueOf(hm_Col.get(fName));
		}
	}
	return super.getString(fieldName);
}






}
