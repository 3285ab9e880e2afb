/*
 * Builds attendance figures for one branch record, split by employee cost type "1" and "2". Each
 * call to foundData resets all totals and the employee cache. When a record exists, it scans the
 * current and then the history time table for the branch between STARTDATE and ENDDATE. Each row
 * goes through setDataValue, which looks up the employee's cost type and adds working days, hours,
 * leave days and OT to that type's totals. getString then serves these totals and the rates
 * derived from them as two-decimal strings, matched by field name.
 */
package com.daltafen.library.databean;

import com.daltafen.library.database.MyHashMap;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.CscTime;
import com.daltafen.library.utilities.MyLog;

import java.text.DecimalFormat;

public class Mbranch_absentot extends Mbranch {
	private DbInquiry inqTimeC = null;
	private DbInquiry inqTimeH = null;
	private DbInquiry inqEmp = null;
	private MyHashMap hmEmp = new MyHashMap();
	/**
	 * Two decimals with grouping, so 1234.5 formats as "1,234.50".
	 */
	private DecimalFormat df = new DecimalFormat("###,###,###,##0.00");
	
	/**
	 * Totals ending in _1 are for cost type "1" and those ending in _2 for cost type "2";
	 * foundData resets them for each branch record.
	 */
	private double workingDay_1 = 0; 
	private double leaveDay_1 = 0; 
	private CscTime workingHour_1 = new CscTime(0.0F); 
	private CscTime ot_1 = new CscTime(0.0F);
	/**
	 * Count of distinct employees of this cost type, raised only in getEmpCostType.
	 */
	private double emp_1 = 0;
	
	private double workingDay_2 = 0; 
	private double leaveDay_2 = 0; 
	private CscTime workingHour_2 = new CscTime(0.0F); 
	private CscTime ot_2 = new CscTime(0.0F);
	private double emp_2 = 0;
	
	/**
	 * Everything is reset before the check, so a branch without data reports zeros instead of the
	 * previous branch's figures. Current rows are then added before history rows into the same
	 * totals.
	 */
	public boolean foundData(){
		boolean flag = super.foundData();
		workingDay_1 = 0;
		leaveDay_1 = 0; 
		ot_1 = new CscTime(0.0F);
		workingHour_1 = new CscTime(0.0F); 
		emp_1 = 0;
		
		workingDay_2 = 0; 
		leaveDay_2 = 0; 
		ot_2 = new CscTime(0.0F);
		workingHour_2 = new CscTime(0.0F); 
		emp_2 = 0;
		
		hmEmp = new MyHashMap();
		if(flag){
			setDataCurrent();
			setDataHistory();
		}
		
		return flag;
	}
	
	/**
	 * A row adds only to its employee's cost type; any other type, including "" for an unknown
	 * employee, adds nothing.
	 */
	private void setDataValue(DbRecord rec){
		try{
			String cost_type = getEmpCostType(rec.getString("employeeid"));
			float hour_s = rec.getFloat("hour_s");
			
			//working day &  hour
			if(rec.getString("eventgrp").equals("T") || rec.getString("eventgrp").equals("J")){
				float hour_d = rec.getFloat("hour_d");
				if(hour_d>0 && hour_s>0 && ((hour_s/hour_d)<=0.5)){
					if(cost_type.equals("1")){
						workingDay_1 = workingDay_1 + 0.5;
						workingHour_1.add(hour_s);
					}else if(cost_type.equals("2")){
						workingDay_2 = workingDay_2 + 0.5;
						workingHour_2.add(hour_s);
					}
				}else if(hour_d>0 && hour_s>0 && (hour_s/hour_d)>0.5){
					if(cost_type.equals("1")){
						workingDay_1++;
						workingHour_1.add(hour_s);
					}else if(cost_type.equals("2")){
						workingDay_2++;
						workingHour_2.add(hour_s);
					}
				}else if(hour_d==0 && hour_s>0){
					if(cost_type.equals("1")){
						workingDay_1++;
						workingHour_1.add(hour_s);
					}else if(cost_type.equals("2")){
						workingDay_2++;
						workingHour_2.add(hour_s);
					}
				}
			}
			
			//leave day
			if(rec.getString("doctype").equals("A") || rec.getString("doctype").equals("S")){
				float lv = rec.getFloat("m_lv");
				if(lv>0 && hour_s>0 && ((hour_s/lv)<=0.5)){
					if(cost_type.equals("1"))
						leaveDay_1 = leaveDay_1 + 0.5;
					else if(cost_type.equals("2"))
						leaveDay_2 = leaveDay_2 + 0.5;
				}else if(lv>0 && hour_s>0 && (hour_s/lv)>0.5){
					if(cost_type.equals("1"))
						leaveDay_1++;
					else if(cost_type.equals("2"))
						leaveDay_2++;
				}
			}
			
			//ot
			if(rec.getFloat("ac_ot")>0){
				if(cost_type.equals("1"))
					ot_1.add(rec.getFloat("ac_ot"));
				else if(cost_type.equals("2"))
					ot_2.add(rec.getFloat("ac_ot"));
			}
			
			
		}catch(Exception e){
			// A failing row is logged and skipped, and earlier totals stay.
			MyLog.error(this, e);
		}
	}
	
	private void setDataCurrent(){
		// STARTDATE and ENDDATE from param bound the scan; branchid is read through getString,
		// which passes that name to the parent.
		CscCalendar cscStart = new CscCalendar((String)param.get("STARTDATE"));
		CscCalendar cscEnd = new CscCalendar((String)param.get("ENDDATE"));
		try{
			// Built once and reused; only the filter changes per branch.
			if(inqTimeC==null){
				inqTimeC = new InitialInquiry(userPro).getDbInquiry();
				inqTimeC.setSchemaName(userPro.getSchemaName());	
				inqTimeC.initMyTable("Ttime_current1", "", "employeeid, dateid, sequence");
				inqTimeC.setColumn("*");
			}
			inqTimeC.setFilter("branch='"+escapeLiteral(getString("branchid"))+"' and " +
					"(dateid between '"+cscStart.getYYYYMMDD()+"' and '"+cscEnd.getYYYYMMDD()+"')" );
			inqTimeC.refresh();
			while(inqTimeC.next()){
				DbRecord rec = inqTimeC.getCurrentDbRecord();
				setDataValue(rec);
			}
		}catch(Exception e){
			MyLog.error(this, e);
		}
	}
	
	/**
	 * Same scan as setDataCurrent over the history table, adding to the same totals.
	 */
	private void setDataHistory(){
		CscCalendar cscStart = new CscCalendar((String)param.get("STARTDATE"));
		CscCalendar cscEnd = new CscCalendar((String)param.get("ENDDATE"));
		try{
			if(inqTimeH==null){
				inqTimeH = new InitialInquiry(userPro).getDbInquiry();
				inqTimeH.setSchemaName(userPro.getSchemaName());	
				inqTimeH.initMyTable("Ttime_history1", "", "employeeid, dateid, sequence");
				inqTimeH.setColumn("*");
			}
			inqTimeH.setFilter("branch='"+escapeLiteral(getString("branchid"))+"' and " +
					"(dateid between '"+cscStart.getYYYYMMDD()+"' and '"+cscEnd.getYYYYMMDD()+"')" );
			inqTimeH.refresh();
			while(inqTimeH.next()){
				DbRecord rec = inqTimeH.getCurrentDbRecord();
				setDataValue(rec);
			}
		}catch(Exception e){
			MyLog.error(this, e);
		}
	}
	
	// cached per employee; each employee is counted once per cost type
	private String getEmpCostType(String employeeid){
		// Only employees that are found are cached, so an unknown id is queried again on each row
		// and returns "". The cache is reset per branch, so emp_1 and emp_2 count distinct
		// employees with time rows in that branch and range.
		if(hmEmp.containsKey(employeeid))
			return hmEmp.getString(employeeid);
		
		try{
			if(inqEmp==null){
				inqEmp = new InitialInquiry(userPro).getDbInquiry();
				inqEmp.setSchemaName(userPro.getSchemaName());	
				inqEmp.initMyTable("Memployee", "", "employeeid");
				inqEmp.setColumn("employeeid, companyid, emp_level, cost_type");
			}
			
			inqEmp.setFilter("employeeid='"+escapeLiteral(employeeid)+"'");
			inqEmp.refresh();
			if(inqEmp.next()){
				hmEmp.put(employeeid, inqEmp.getString("cost_type"));
				if(inqEmp.getString("cost_type").equals("1")){
					emp_1++;
				}else if(inqEmp.getString("cost_type").equals("2")){
					emp_2++;
				}
				return inqEmp.getString("cost_type");
			}
		}catch(Exception e){
			MyLog.error(this, e);
		}
			
		return "";
		
	}
	
	/**
	 * Doubles single quotes so the value stays one SQL literal; null becomes "null".
	 */
	private static String escapeLiteral(String value){
		return String.valueOf(value).replace("'", "''");
	}
	
	/**
	 * Names match by case-insensitive substring and the first test wins, so a prefix such as "x$"
	 * makes no difference; unmatched names go to the parent.
	 */
	public String getString(String fieldName){
		String value = "";
		
		if(fieldName.toLowerCase().indexOf("workingday_1")>=0){
			value = df.format(workingDay_1);
		}else if(fieldName.toLowerCase().indexOf("workingday_2")>=0){
			value = df.format(workingDay_2);
		}else if(fieldName.toLowerCase().indexOf("leaveday_1")>=0){
			value = df.format(leaveDay_1);
		}else if(fieldName.toLowerCase().indexOf("leaveday_2")>=0){
			value = df.format(leaveDay_2);
		}else if(fieldName.toLowerCase().indexOf("ot_1")>=0){
			value = df.format(Double.parseDouble(String.valueOf(ot_1.getFloat())));
		}else if(fieldName.toLowerCase().indexOf("ot_2")>=0){
			value = df.format(Double.parseDouble(String.valueOf(ot_2.getFloat())));
		}else if(fieldName.toLowerCase().indexOf("workinghour_1")>=0){
			value = df.format(Double.parseDouble(String.valueOf(workingHour_1.getFloat())));
		}else if(fieldName.toLowerCase().indexOf("workinghour_2")>=0){
			value = df.format(Double.parseDouble(String.valueOf(workingHour_2.getFloat())));
		}else if(fieldName.toLowerCase().indexOf("emp_1")>=0){
			value = df.format(emp_1);
		}else if(fieldName.toLowerCase().indexOf("emp_2")>=0){
			value = df.format(emp_2);
		}else if(fieldName.toLowerCase().indexOf("attday_1")>=0){
			// Attendance days are working days minus leave days.
			value = df.format(workingDay_1 - leaveDay_1);
		}else if(fieldName.toLowerCase().indexOf("attday_2")>=0){
			value = df.format(workingDay_2 - leaveDay_2);
		}else if(fieldName.toLowerCase().indexOf("leaverate_1")>=0){
			// Leave rate is a percentage with a zero guard: 2 leave days over 20 working days
			// gives "10.00", and no working days gives "0.00".
			if(workingDay_1==0)
				value = "0.00";
			else
				value = df.format((leaveDay_1/workingDay_1)*100);
		}else if(fieldName.toLowerCase().indexOf("leaverate_2")>=0){
			if(workingDay_2==0)
				value = "0.00";
			else
				value = df.format((leaveDay_2/workingDay_2)*100);
		}else if(fieldName.toLowerCase().indexOf("otrate_1")>=0){
			// OT rate is OT over working hours times 100, or "0.00" when no hours were recorded.
			if(workingHour_1.getFloat()==0)
				value = "0.00";
			else
				value = df.format(Double.parseDouble(String.valueOf((ot_1.getFloat()/workingHour_1.getFloat())*100)));
		}else if(fieldName.toLowerCase().indexOf("otrate_2")>=0){
			if(workingHour_2.getFloat()==0)
				value = "0.00";
			else
				value = df.format(Double.parseDouble(String.valueOf((ot_2.getFloat()/workingHour_2.getFloat())*100)));
		}else if(fieldName.toLowerCase().indexOf("otamt_1")>=0){
			value = df.format(Double.parseDouble(String.valueOf(ot_1.getFloat())));
		}else if(fieldName.toLowerCase().indexOf("otamt_2")>=0){
			value = df.format(Double.parseDouble(String.valueOf(ot_2.getFloat())));
		}else if(fieldName.toLowerCase().indexOf("workingday_total")>=0){
			value = df.format(workingDay_1 + workingDay_2);
		}else if(fieldName.toLowerCase().indexOf("leaveday_total")>=0){
			value = df.format(leaveDay_1 + leaveDay_2);
		}else if(fieldName.toLowerCase().indexOf("ot_total")>=0){
			value = df.format(Double.parseDouble(String.valueOf(ot_1.getFloat() + ot_2.getFloat())));
		}else if(fieldName.toLowerCase().indexOf("workinghour_total")>=0){
			value = df.format(Double.parseDouble(String.valueOf(workingHour_1.getFloat() + workingHour_2.getFloat())));
		}else if(fieldName.toLowerCase().indexOf("attday_total")>=0){
			value = df.format((workingDay_1 - leaveDay_1) + (workingDay_2 - leaveDay_2));
		}else if(fieldName.toLowerCase().indexOf("emp_total")>=0){
			value = df.format(emp_1 + emp_2);
		}else if(fieldName.toLowerCase().indexOf("leaverate_total")>=0){
			// Total rates add the two formatted per-type rates after parsing them back; they do
			// not divide the summed totals.
			value = df.format(Double.parseDouble(getString("leaverate_1")) + Double.parseDouble(getString("leaverate_2")));
		}else if(fieldName.toLowerCase().indexOf("otrate_total")>=0){
			value = df.format(Double.parseDouble(getString("otrate_1")) + Double.parseDouble(getString("otrate_2")));
		}else if(fieldName.toLowerCase().indexOf("otamt_total")>=0){
			value = df.format(Double.parseDouble(String.valueOf(ot_1.getFloat() + ot_2.getFloat())));
		}else{
			return super.getString(fieldName);
		}
		
		if(value.equals("")) value = "0.00";
		return value;
		
		
	}
}
