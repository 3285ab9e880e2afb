/*
 * Produces one employee's leave balance per event group for a report, held in hm_Col and read
 * through getString with names of the form prefix$key. assignField clears hm_Col and picks the
 * employee id. selectEvent then seeds each qualifying event group with its limit, description,
 * zero taken and full remaining. sumTime adds the leave rows of the date range into taken and
 * recomputes remaining through subTime. Durations are kept as strings converted to and from
 * minutes by FormulaString, using the hours-per-day value from getHour_Day.
 */
package com.daltafen.library.databean;

import com.daltafen.library.database.DataSet;
import com.daltafen.library.database.MyHashMap;
import com.daltafen.library.database.StaticConfig;
import com.daltafen.library.formula.FormulaString;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;

public class Simmemployee_leave extends Memployee {

	/**
	 * Employee whose leave is summed; chosen again for each record in assignField.
	 */
	private String employeeid = "";
	MyHashMap hm_Col = new MyHashMap();
	MyHashMap hm_mevent = new MyHashMap();
	/**
	 * Hours per day read from mtime0, passed to FormulaString whenever minutes are formatted back
	 * into strings.
	 */
	double hr_mtime0 = 0.00;

	@Override
	public int assignField(DataSet rs) {

		 int temp = super.assignField(rs);
		    // Clearing for each record keeps the previous employee's balances out of this one.
		    hm_Col.clear();
		    MyLog.debug(this,"<<<<<<<<<<<<<<-- Simmemployee_leave -->>>>>>>>>>>>>>");
		    if(!this.getString("employeeid").equals("")){
		      // With no parameters, the record's own id is used; otherwise a __employeeid
		      // parameter overrides it when present.
		      if(param.isEmpty()){
		        employeeid = this.getString("employeeid");
		      }else if(param.get("__employeeid") != null){
		        employeeid = (String)param.get("__employeeid");
		      }else{
		 			employeeid = this.getString("employeeid");
		 		}

				this.selectEvent();
				this.sumTime();
			}
		 return temp;
	  }

	// HashMap key suffix per event group: 1 = limit, 2 = leave taken, 3 = remaining, 4 = description
	private void selectEvent(){
		try{

			String limit ="";
			FormulaString fs = new FormulaString();
			DbInquiry inq = new InitialInquiry(this.getUProfile()).getDbInquiry();
			inq.setSchemaName(this.getUProfile().getSchemaName());
			// Event groups with daytype 1, 5, 6 or 9 are excluded and get no hm_Col entries, so
			// sumTime skips their leave rows.
			inq.initMyTable("meventgrp","daytype!='1' and daytype !='5' and daytype !='6' and daytype !='9' ","");
			inq.setColumn("eventgrpid,companyid,edesc,tdesc,daytype,limit");
			inq.refresh();
			// hr_mtime0 is loaded here, before sumTime formats any totals with it.
			this.getHour_Day();

			while(inq.next()){
				// Daytype 7 takes its limit from the employee's vacation0 plus vacation1, summed
				// in minutes and formatted back; other groups take the limit column as whole hours
				// with ':00:00' appended.
				if(inq.getString("daytype").equalsIgnoreCase("7")){
					DbInquiry inqEmp = new InitialInquiry(this.getUProfile()).getDbInquiry();
		      inqEmp.initMyTable("memployee","","");
		      inqEmp.setColumn("employeeid,companyid,vacation0,vacation1");
		      inqEmp.setFilter("employeeid='"+employeeid.replace("'", "''")+"'");
		      inqEmp.refresh();
		      int i = 0;
		      if(inqEmp.next()){
		      	i = fs.DhmToM(inqEmp.getString("vacation0")) + fs.DhmToM(inqEmp.getString("vacation1"));
						limit = fs.MTODhm(i);
		      }
				}else{
					limit = inq.getString("limit")+":00:00";
				}

				hm_Col.put(inq.getString("eventgrpid"),inq.getString("eventgrpid"));
				hm_Col.put(inq.getString("eventgrpid")+"1",limit);
				hm_Col.put(inq.getString("eventgrpid")+"4",inq.getString("edesc"));
				hm_Col.put(inq.getString("eventgrpid")+"2","00:00:00");
				// Remaining starts equal to the limit, since nothing has been taken yet.
				hm_Col.put(inq.getString("eventgrpid")+"3",limit);
			}

		}catch(Exception e){
			MyLog.error(this,e);
		}
	}

	private void sumTime(){
		try{

			CscCalendar cd = new CscCalendar();
			String DateS ="";
			String DateE ="";
			// Screen dates are used only when both __date_start and __date_end are present;
			// otherwise the company config entries ta1001 and ta1002 supply the range.
			if(param.containsKey("__date_start") && param.containsKey("__date_end")){
				MyLog.debug(this,"Date Rang From Screen Param !!!");
				CscCalendar cs1 = new CscCalendar((String)param.get("__date_start"));
				CscCalendar cs2 = new CscCalendar((String)param.get("__date_end"));
				DateS = cs1.getYYYYMMDD();
				DateE = cs2.getYYYYMMDD();
				hm_Col.put("DATESTART",cs1.getDDMMYYYY());
				hm_Col.put("DATEEND",cs2.getDDMMYYYY());
			}else{
				MyLog.debug(this,"Date Rang From Config !!!");
				CscCalendar cs1 = new CscCalendar(StaticConfig.getConfigCompany(this.userPro,"ta1001"));
				CscCalendar cs2 = new CscCalendar(StaticConfig.getConfigCompany(this.userPro,"ta1002"));
				DateS = cs1.getYYYYMMDD();
				DateE = cs2.getYYYYMMDD();
				hm_Col.put("DATESTART",cs1.getDDMMYYYY());
				hm_Col.put("DATEEND",cs2.getDDMMYYYY());
			}

			String sql = "employeeid= '"+employeeid.replace("'", "''")+"'";
			if(!DateS.equals("") && !DateE.equals("")){
				sql += " and (dateid between'"+DateS+"' and '"+DateE+" ')";
			}
			MyLog.debug(this,"SQL >>>>>>>>>>>>>"+sql);
			FormulaString fs = new FormulaString();

			DbInquiry inq = new InitialInquiry(this.getUProfile()).getDbInquiry();
			inq.initMyTable("tleave_summary","","");
			inq.setColumn("*");
			inq.setFilter(sql);
			inq.refresh();
			while(inq.next()){
				int a = 0;
				String d = "";
				String e ="";
				// Only rows whose lv_type was seeded by selectEvent count; for any other type
				// hm_Col.get returns null, equals fails and the row is skipped.
				if(inq.getString("lv_type").equals(hm_Col.get(inq.getString("lv_type")))){
					double s1 = 0.00;
					double h =0.00;
					s1 = inq.getCurrentDbRecord().getDouble("m_lv");


					if(hm_Col.containsKey((inq.getString("lv_type")+"2"))){
								e = hm_Col.get((inq.getString("lv_type")+"2")).toString();
								// Running total: the minutes taken so far plus this row's m_lv in
								// minutes, then formatted with hr_mtime0 and stored back under
								// suffix 2.
								a= fs.DhmToM(e) + fs.Tm_To_Min(s1);
					}else{
							a = fs.Tm_To_Min(s1);
						}
		        d = fs.MTODhm(a,hr_mtime0);
		        hm_Col.put((inq.getString("lv_type")+"2"),d);
		        // Remaining is recomputed after every row, so it always matches the total taken so
		        // far.
		        this.subTime(inq.getString("lv_type"));
				}
		    }

		}catch(Exception e){
			MyLog.error(this,e);
		}
	}

	//การลบ ระหว่าง Vacation total - Leave Total
	private void subTime(String lvType){

			  // Remaining is the limit minus taken, both in minutes; b goes negative when more
			  // leave was taken than the limit allows.
			  FormulaString fs = new FormulaString();
			  String x = hm_Col.get(lvType+"1").toString();
			  String y = hm_Col.get(lvType+"2").toString();
			  int b = fs.DhmToM(x) - fs.DhmToM(y);
			  String z = fs.MTODhm(b,hr_mtime0);
			  hm_Col.put((lvType+"3"),z);
	}

	private void getHour_Day()
	 {
	    try
	    {
			  // Reads hour_d from the current mtime0 child row after the refresh; a missing or
			  // non-numeric value is logged and leaves hr_mtime0 at its previous value.
			  DbInquiry inq1 = new InitialInquiry(this.getUProfile()).getDbInquiry();
			  inq1.initMyTable("mtime0","","");
			  inq1.setColumn("time0id,companyid,edesc,tdesc,hour_d");
			  this.putChild(inq1);
			  this.refreshChild();
			  hr_mtime0 = Double.valueOf(inq1.getString("hour_d")).doubleValue();
			  MyLog.debug(this,"hour_d in mtime0 ------->>>"+hr_mtime0);
	    }catch(Exception e)
	    {
	      MyLog.error(this,e);
	    }
	 }

	@Override
	public String getString(String fieldName){
	    // Only names with '$' after the first character go to getStringChild, e.g. 'lv$A3' looks
	    // up hm_Col key 'A3'; all other names use the inherited lookup.
	    if(fieldName.indexOf("$") > 0)
	    {
	      return getStringChild(fieldName);
	    }

	    return super.getString(fieldName);
	    }

	  private String getStringChild(String fieldName){
	    if(fieldName.indexOf("$") > 0)
	    {
	      String cTable = fieldName.substring(0,fieldName.indexOf("$"));
	      // Only the part after the first '$' is looked up in hm_Col; when hm_Col has no such key,
	      // the full name, prefix included, goes to the inherited getString.
	      String fName = fieldName.substring(fieldName.indexOf("$")+1,fieldName.length());
	      if( hm_Col.get(fName) != null){
	        return String.valueOf(hm_Col.get(fName));
	      }
	    }

	    return super.getString(fieldName);
	  }

}
