/*
 * Extends the employee record with values computed on read: a job group looked up from Mjobcode,
 * length of service as "years.months" or days, and age as "years.months". Service runs from a
 * start-date column named by configuration. Both service and age run up to today, or up to
 * endworkdate for a record whose status is "y". getAges and getAgesDD do the same date arithmetic
 * on any two date strings.
 */
package com.daltafen.library.databean;

import com.daltafen.library.database.StaticConfig;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;

public class Simmemployee_wel extends Memployee {
		 /**
		  * Only "jobgroup", "workym", "workdays" and "ageym" are replaced; every other field keeps
		  * the parent's value. Any exception in a date branch is logged and the value becomes "0".
		  */
		 public  String getString(String field){
		 		String data = super.getString(field);
		 		if(field.equalsIgnoreCase("jobgroup")){
		 			 data = getJobgroup();
		 		}else if(field.equalsIgnoreCase("workym")){
		 			try{
		 				CscCalendar start,end ;
		 				String   fdName =  "startdate";
		 				 try{
				   			// Global setting EM1001 names the column that holds the service start
				   			// date; if reading it fails, "startdate" is used.
				   			fdName = StaticConfig.getConfigGlobal("EM1001");
				   		}catch(Exception ex){
				   			MyLog.error(this,ex);
				   			fdName = "startdate";
				   		}
		 				 // "1900-01-01" counts as no start date, so start is today and service
		 				 // comes out as zero.
		 				 if(getString(fdName).equals("1900-01-01")){
		 					start = new CscCalendar();
		 				 }else {
		 					start = new CscCalendar(getString(fdName).toString());
		 				 }
		 				
		 				 end = new CscCalendar();
		 				 // End defaults to today; endworkdate replaces it only when status is "y"
		 				 // (any case) and endworkdate is non-empty.
		 				 if(getString("status").equalsIgnoreCase("y") && (getString("endworkdate")!=null && !getString("endworkdate").equals("") )){
		 					 end = new CscCalendar(getString("endworkdate"));
		 				 }
		 				 int dates[] = start.getCountDMY(end);
		 				
		 				 String year = String.valueOf(dates[0]);
		 				 // The code reads dates[0] as years, dates[1] as months and dates[2] as
		 				 // days, and rounds up a month when more than one day is left over:
		 				 // {3,4,10} gives "3.5" and {3,4,1} gives "3.4". Months are not
		 				 // zero-padded, so ten months reads "3.10".
		 				 String month = String.valueOf((dates[2]>1)?(dates[1]+1):dates[1]);
		 				 data = year+"."+month;
		 			}catch(Exception e){
		 				 MyLog.error(this,getUProfile(),e);
		 				data = "0";
		 			}
		 		}else  if(field.equalsIgnoreCase("workdays")){
		 			try{
		 				CscCalendar start,end ;
		 				String   fdName =  "startdate";
		 				 try{
				   			fdName = StaticConfig.getConfigGlobal("EM1001");
				   		}catch(Exception ex){
				   			MyLog.error(this,ex);
				   			fdName = "startdate";
				   		}
		 				 if(getString(fdName).equals("1900-01-01")){
		 					start = new CscCalendar();
		 				 }else {
		 					start = new CscCalendar(getString(fdName).toString());
		 				 }
		 				
		 				 end = new CscCalendar();
		 				 if(getString("status").equalsIgnoreCase("y") && (getString("endworkdate")!=null && !getString("endworkdate").equals("") )){
		 					 end = new CscCalendar(getString("endworkdate"));
		 				 }
		 				 // milliseconds per day
		 				 int dates = (int)((end.getTimeInMillis()-start.getTimeInMillis())/(86400000L));
		 				
		 				 data = dates+"";
		 			}catch(Exception e){
		 				 MyLog.error(this,getUProfile(),e);
		 				data = "0";
		 			}
		 		
		 		}else if(field.equalsIgnoreCase("ageym")){
		 			try{
		 				// Age uses the same end-date rule as service length, so it is frozen at
		 				// endworkdate for a record whose status is "y".
		 				CscCalendar start = new CscCalendar(getString("birthday"));
		 				CscCalendar end = new CscCalendar();
		 				 if(getString("status").equalsIgnoreCase("y") && (getString("endworkdate")!=null && !getString("endworkdate").equals("") )){
		 					 end = new CscCalendar(getString("endworkdate"));
		 				 }
		 				 int dates[] = start.getCountDMY(end);
		 				 
		 				 String year = String.valueOf(dates[0]);
		 				 String month = String.valueOf((dates[2]>1)?(dates[1]+1):dates[1]);
		 				 data = year+"."+month;
		 			}catch(Exception e){
		 				 MyLog.error(this,getUProfile(),e);
		 				data = "0";
		 			}
		 		}
		 		return data;
		 }	
		
		/**
		 * Uses the same rounding as getString but pads the month to two digits before parsing, so
		 * 3 years 5 months becomes 3.05 and 3 years 10 months becomes 3.10. The result is a number
		 * that orders correctly.
		 */
		public double getAges(String date1, String date2){
			double ages = 0;
			CscCalendar start = new CscCalendar(date1);
			CscCalendar end = new CscCalendar(date2);
				 int dates[] = start.getCountDMY(end);
				String year = String.valueOf(dates[0]);
				String month = String.format("%02d", (dates[2]>1)?(dates[1]+1):dates[1]);
				String xx = year+"."+month;
				ages = Double.parseDouble(xx);
			return ages;
		}
		
		/**
		 * Whole days from date1 to date2, truncated and returned as a double; negative when date2
		 * is earlier.
		 */
		public double getAgesDD(String date1, String date2){
			CscCalendar start = new CscCalendar(date1);
			CscCalendar end = new CscCalendar(date2);
				return (int)((end.getTimeInMillis()-start.getTimeInMillis())/(86400000L));
		}
		
		/**
		 * Finds the Mjobcode row for this employee's job within the user's company and returns its
		 * jobgroup; any failure gives "".
		 */
		private String getJobgroup(){
			try{
			DbRecord j = new InitialRecord(getUProfile()).getDbRecord("Mjobcode");
			j.setColumn("*");
			j.set("jobcodeid",getString("job"));
			j.set("companyid", userPro.get("companyid"));
			j.search();
			return j.getString("jobgroup");
			}catch(Exception e){
				MyLog.error(this,e);
			}
			return "";
		}
}
