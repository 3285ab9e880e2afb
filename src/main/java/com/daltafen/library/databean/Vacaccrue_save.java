/*
 * Computes per-employee vacation accrual figures, stores them in the VACACCRUE table, and converts
 * leave time into money from the employee's salary. ProcessData reads employees from memployee,
 * derives accrued, taken, planned, balance and available time through the helper methods, and
 * saves one VACACCRUE record per employee keyed by company and employee id. SaveData does the same
 * for an inquiry the caller supplies, but writes only the accrual figures. Time amounts travel as
 * "dd:hh:mm" strings in which one day is eight hours, so the helpers convert to minutes, do the
 * arithmetic, then split back. setUProfile and setMonth must be called before either save path;
 * the year and as-at date are fixed when the object is built.
 */
package com.daltafen.library.databean;

import com.daltafen.library.database.DataSet;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.utilities.CountAge;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.UProfile;

import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class Vacaccrue_save {
	/**
	 * Holds the names passed to setField, in the order given; setField replaces the whole list on
	 * each call.
	 */
	private ArrayList<String> fieldNameRecord = new ArrayList<String>();
	public DbRecord dbrec;
	protected UProfile uprofile;
	/**
	 * Calendar helper created once per instance; ofYear and as_as_date below read it during
	 * construction, so they keep the year and date of the moment the object was built.
	 */
	private CscCalendar cs = new CscCalendar(); 
	public String employeeid_1; 
    public  String employeeid_2;
    public  String bu1;
    public  String bu2;
    public  String bu3;
    public  String bu4;
    public  String bu5;
    /**
     * Year used for the January 1 to December 31 ranges, for the planning end date and for the
     * saved year column.
     */
    private int ofYear = cs.getYear();
    private String Date__1;
    private String Date__2;
    /**
     * Month number as text, "1" to "12": it picks which as_of_ column is written and how many
     * months TransTime_As_of accrues. ProcessData and SaveData call equals on it, so it must be
     * set before they run.
     */
    private String Month;
    /**
     * As-at date written to every saved record, in the format getDDMMYY returns.
     */
    public String as_as_date = cs.getDDMMYY();
   
	public void setUProfile(UProfile uprofile){
		this.uprofile = uprofile;
	}

	/**
	 * Doubles each single quote so the value can sit inside a quoted SQL literal built by string
	 * joining; null is returned unchanged.
	 */
	private static String quote(String value){
		return value == null ? null : value.replace("'", "''");
	}
	public UProfile getUProfile(){
		return uprofile;
	}

	
/*********------------------------------------------------------setDATA----------------------**/
	 public void setBu1(String bu1) {   							
	        this.bu1 = bu1;					
	    }
	 
	 public void setBu2(String bu2) {
	      this.bu2 = bu2;					
	 }
	 
	 public void setBu3(String bu3) {
		 this.bu3 = bu3;
	 }
	 
	 public void setBu4(String bu4) {
		 this.bu4 = bu4;
	 }
	 
	 public void setBu5(String bu5) {
		 this.bu5 = bu5;
	 }
	 
	 public void setDate1(String Date__1) {
		 this.Date__1 = Date__1;
	 }
	 
	 public void setDate2(String Date__2) {
		 this.Date__2 = Date__2;
	 }
	 
     /**
      * Returns the stored value as well as keeping it.
      */
     public String setMonth(String Month){ 
		   this.Month = Month;
		   return this.Month;
		}

	 public void setField(String[] field){
			// Removing the list from itself empties it, so each call replaces the names instead of
			// adding to them.
			fieldNameRecord.removeAll(fieldNameRecord);
			for(int i = 0 ;i < field.length ;i++){
				fieldNameRecord.add(field[i]);
			}
		}
	  
/**********---------------------------------Process Data---------------------------------------------------------------**/
	 public void ProcessData(String emp1,String emp2 ,String codeLeave,String std1 ,String std2) throws RemoteException,SQLException{
		/************ get DATA ************/
		 
		 DbInquiry inqMemployee = new InitialInquiry(getUProfile()).getDbInquiry("memployee");
		 // Only these columns are read; the loop below asks for vacation0, vacation1, EMPLOYEEID,
		 // bu1 to bu5 and startdate by name.
		 inqMemployee.setColumn("EMPLOYEEID,fname,lname,efname,elname,STARTDATE,vacation0,vacation1,time0,BU1,BU2,BU3,BU4,BU5");
		
		 // A between-range filter is used when emp1 is not this literal and either emp2 is exactly
		 // this literal or the two ids differ.
		 if(!emp1.equals("1234isylzjko") && (emp2.equals("1234isylzjko") || !emp1.equalsIgnoreCase(emp2))){
			 inqMemployee.setFilter("employeeid between '"+quote(emp1)+"' and '"+quote(emp2)+"'");
		 }
		 else {
			 // Reached when emp1 is the literal or the ids match ignoring case; matching ids get
			 // an exact-match filter. If emp1 is the literal and emp2 differs, no filter is set
			 // and refresh reads the table without one.
			 if(emp1.equalsIgnoreCase(emp2)){
				 inqMemployee.setFilter("employeeid = '"+quote(emp1)+"'");
			 }
			 else if(emp2.equalsIgnoreCase(emp1)){
				 inqMemployee.setFilter("employeeid = '"+quote(emp2)+"'");
			 }
		 }
		 
		 // Runs the query; next() then walks the result one employee row at a time.
		 inqMemployee.refresh();
		 /***********SEARCH THIS CAL*************/
		  String startdateYear = ofYear+"-01-01";
		  String enddateYear  = ofYear+"-12-31";
		 
		  //std1 = (startdate)
		  //std2 = (enddate)
		
		  // std2 comes as dd-mm-yyyy and is turned into yyyy-mm-dd
		  String[] cutdate = std2.split("\\-");
		  String day = cutdate[0];
		  String mm = cutdate[1];
		  String year =cutdate[2];
		  
		  // The conversion is needed here because takenDay reformats only its end date, and std2
		  // is passed to it as the start of the planning range.
		  std2 = year+ "-" +mm +"-" +day;
		  
	        while(inqMemployee.next()){
	        	String vac0 = inqMemployee.getString("vacation0");
		        String vac1 = inqMemployee.getString("vacation1"); 
		        String getEmp = inqMemployee.getString("EMPLOYEEID");
		        String bu1 = inqMemployee.getString("bu1");
		        String bu2 = inqMemployee.getString("bu2");
		        String bu3 = inqMemployee.getString("bu3");
		        String bu4 = inqMemployee.getString("bu4");
		        String bu5 = inqMemployee.getString("bu5");
		        
		        /************ calculate DATA ************/
		         String tranTime = TransTime_As_of(vac1,Month);
		         // Leave used from January 1 up to std1, and leave booked from std2 to December
		         // 31; both count only the leave types of codeLeave.
		         String taken = takenDay(getEmp,startdateYear,std1,codeLeave);
		         String planning = takenDay(getEmp,std2,"31-12-"+ofYear,codeLeave);
		         // One month's share of the yearly entitlement; total adds it to tranTime and to
		         // last year's carry-over.
		         String thismonth = TransTime_As_of(vac1,"1");
		         String total = total(vac0,tranTime,thismonth);
		         // balance is total minus taken, and available is balance minus planning; each
		         // keeps a leading minus when negative.
		         String balance = balanceDay(total,taken);
		         String available = available(balance,planning);
		                 
		        // The key columns are set and search runs before any value column is filled, so
		        // the lookup uses only company and employee id.
		        DbRecord dbRec = new InitialRecord(getUProfile()).getDbRecord("VACACCRUE"); 
				dbRec.setColumn("*");
				dbRec.set("companyid",getUProfile().get("companyid"));
				dbRec.set("EMPLOYEEID",getEmp);
				dbRec.search();
				
				/*Set Initial Data ==> search EXIST*/
				
				dbRec.set("bu1", bu1);
				dbRec.set("bu2", bu2);
				dbRec.set("bu3", bu3);
				dbRec.set("bu4", bu4);
				dbRec.set("bu5", bu5);
	
				
				// Years of service from the row's start date up to today, computed by yosData.
				dbRec.set("yos", yosData(inqMemployee.getString("startdate")));
				dbRec.set("last_year", vac0);          
				dbRec.set("this_year", vac1);
				dbRec.set("vac_code", codeLeave);
				
				// Only the current month's column receives tranTime; the other months' columns are
				// not touched, and a Month outside 1 to 12 sets none of them.
				if(Month.equals("1") ){
					dbRec.set("as_of_jan",tranTime);
				}
				else if(Month.equals("2") ){
					dbRec.set("as_of_feb",tranTime);
				}				
				else if(Month.equals("3") ){
					dbRec.set("as_of_march",tranTime);
				}
				
				else if(Month.equals("4") ){
					dbRec.set("as_of_april",tranTime);
				}
				
				else if(Month.equals("5") ){
					dbRec.set("as_of_may",tranTime);
				}
				
				else if(Month.equals("6") ){
					dbRec.set("as_of_june",tranTime);
				}
				
				else if(Month.equals("7") ){
					dbRec.set("as_of_july",tranTime);
				}
				
				else if(Month.equals("8") ){
					dbRec.set("as_of_augst",tranTime);
				}
				
				else if(Month.equals("9") ){
					dbRec.set("as_of_sep",tranTime);
				}
				
				else if(Month.equals("10") ){
					dbRec.set("as_of_oct",tranTime);
				}
				
				else if(Month.equals("11") ){
					dbRec.set("as_of_novem",tranTime);
				}
				
				else if(Month.equals("12") ){
					dbRec.set("as_of_decem",tranTime);
				}
				
				dbRec.set("this_month_days", thismonth);
				dbRec.set("total", total);                			
				dbRec.set("taken_days", taken);     
				dbRec.set("balance_days", balance);  
				dbRec.set("planning", planning);       
				dbRec.set("available", available);
				dbRec.set("as_at_date", as_as_date);
				dbRec.set("year", ofYear);
	
				dbRec.save();//Save   
		        
	        }
	 }
	 
	
	/*********************************************************************************************************************************/	
	 public void SaveData(DbInquiry inqMemployee) throws SQLException{
			// A RemoteException stops the loop at that point and reaches the caller as an SQLException.
			// SQLException still reaches the caller.
			try{
				  String startdate = ofYear+"-01-01";
				  String enddate  = ofYear+"-12-31";
			
			        // The caller must have refreshed the inquiry with the columns read below by
			        // name: vacation0, vacation1, EMPLOYEEID, bu1 to bu5 and startdate.
			        while(inqMemployee.next()){
			        	String vac0 = inqMemployee.getString("vacation0");
				        String vac1 = inqMemployee.getString("vacation1"); 
				        String getEmp = inqMemployee.getString("EMPLOYEEID");
				        String bu1 = inqMemployee.getString("bu1");
				        String bu2 = inqMemployee.getString("bu2");
				        String bu3 = inqMemployee.getString("bu3");
				        String bu4 = inqMemployee.getString("bu4");
				        String bu5 = inqMemployee.getString("bu5");
				        
				        /************ calculate DATA ************/
				        String tranTime = TransTime_As_of(vac1,Month);
				        String thismonth = TransTime_As_of(vac1,"1");
				        String total = total(vac0,tranTime,thismonth);
				        
				        	// The key columns are set and the record is saved without a search
				        	// call.
				        	DbRecord dbRec = new InitialRecord(getUProfile()).getDbRecord("VACACCRUE"); 
							dbRec.setColumn("*");
							dbRec.set("companyid",getUProfile().get("companyid"));
							dbRec.set("EMPLOYEEID",getEmp);
							
							dbRec.set("bu1", bu1);
							dbRec.set("bu2", bu2);
							dbRec.set("bu3", bu3);
							dbRec.set("bu4", bu4);
							dbRec.set("bu5", bu5);
				
							
							dbRec.set("yos", yosData(inqMemployee.getString("startdate")));
							dbRec.set("last_year", vac0);          
							dbRec.set("this_year", vac1);
							
							// As in ProcessData, Month picks the one as_of_ column that is
							// written.
							if(Month.equals("1") ){
								dbRec.set("as_of_jan",tranTime);
							}
							else if(Month.equals("2") ){
								dbRec.set("as_of_feb",tranTime);
							}				
							else if(Month.equals("3") ){
								dbRec.set("as_of_march",tranTime);
							}
							
							else if(Month.equals("4") ){
								dbRec.set("as_of_april",tranTime);
							}
							
							else if(Month.equals("5") ){
								dbRec.set("as_of_may",tranTime);
							}
							
							else if(Month.equals("6") ){
								dbRec.set("as_of_june",tranTime);
							}
							
							else if(Month.equals("7") ){
								dbRec.set("as_of_july",tranTime);
							}
							
							else if(Month.equals("8") ){
								dbRec.set("as_of_augst",tranTime);
							}
							
							else if(Month.equals("9") ){
								dbRec.set("as_of_sep",tranTime);
							}
							
							else if(Month.equals("10") ){
								dbRec.set("as_of_oct",tranTime);
							}
							
							else if(Month.equals("11") ){
								dbRec.set("as_of_novem",tranTime);
							}
							
							else if(Month.equals("12") ){
								dbRec.set("as_of_decem",tranTime);
							}
							
							dbRec.set("this_month_days", thismonth);
							dbRec.set("total", total);                			

							dbRec.set("as_at_date", as_as_date);
							dbRec.set("year", ofYear);

							dbRec.save();//Save      
			        
			        }
	     }catch(RemoteException e){
				throw new SQLException(e);
			}
	  }
		
/*+++****************************(+TransTime_As_of+)**********************************************************************************************************************************/	
	 public String TransTime_As_of(String time,String perMonth){
			// Empty input counts as zero time and zero months. Any other time must have three
			// colon-separated numeric parts, or the split and parse below throw.
			if(time.equals(""))	time = "00:00:00";
			if(perMonth.equals(""))	perMonth = "0";			
			/****************************************************************************************/
			/************ get DATA ************/
		 
			String m_day ="";
			String m_hr ="";
			String m_minute ="";
			
			int dataToint = 0;
		 
		        String[] timearray = time.split(":");
				         m_day = timearray[0]; 
				         m_hr = timearray[1];
				         m_minute = timearray[2];
				        
			Double day = Double.parseDouble(m_day);
			Double hr = Double.parseDouble(m_hr);
			Double minute = Double.parseDouble(m_minute);
			
			// Converts to minutes with 8-hour days; for example, 12:00:00 becomes 5760.
			Double use_minute = (day *8 + hr)*60 + minute;//All minute เปลี่ยสเป็นนาที
			  
			// yearly minutes spread over 12 months, times the number of months
			Double average_minute = use_minute/12;
			Double average_multiple_ontime = average_minute*Double.parseDouble(perMonth);
			  // Splits back: minutes mod 60, then whole hours mod 8, then the rest as days. With
			  // 5760 and perMonth 3 this gives 1440 minutes, then 24 hours with no minutes left,
			  // then 3 days, so 03:00:00. Fractions are cut off by intValue; 10:00:00 over one
			  // month gives 400 minutes, which is 00:06:40.
			  minute = average_multiple_ontime % 60;     //get minute
			  average_multiple_ontime = (average_multiple_ontime - minute)/60; //long into hr
			  hr = average_multiple_ontime % 8;//get hour
			  average_multiple_ontime = (average_multiple_ontime - hr )/8;
			  day = average_multiple_ontime;//gey all day
			  
			  dataToint = minute.intValue();
			  m_minute = String.valueOf(dataToint);//format โน้ตเป็น CHR
			  // Pads a single digit to two; larger counts keep all their digits.
			  if(m_minute.length() == 1){
				  m_minute ="0"+ m_minute;
			  }
			  
			  dataToint = hr.intValue();
			  m_hr = String.valueOf(dataToint);//format โน้ตเป็น CHR
			  if(m_hr.length() == 1){
				  m_hr ="0"+ m_hr;
			  }
			  
			  dataToint = day.intValue();
			  m_day = String.valueOf(dataToint);//format โน้ตเป็น CHR
			  if(m_day.length() == 1){
				  m_day ="0"+ m_day;
			  }
			  
			  String as_of = m_day +":"+ m_hr +":"+ m_minute;

			  return as_of;
	 }
	 
/*+++****************************(+Total+)**********************************************************************************************************************************/	
	 public String total(String lastYear,String Asof,String thisMonth){
		 // Empty parts count as zero; every part must be d:h:m with integer fields.
		 if(lastYear.equals(""))	lastYear = "00:00:00";
		 if(Asof.equals(""))	Asof = "00:00:00";
		 if(thisMonth.equals(""))	thisMonth = "00:00:00";

		 String total = "";
		 
		 if(lastYear !=""){
			
			 /****LAST YEAR****/
			 String[] Cutdata = lastYear.split(":");
			 String lastyear_day = Cutdata[0];
			 int Value_lastyear_1 = Integer.parseInt(lastyear_day);
			 
			 String lastyear_hour = Cutdata[1];
			 int Value_lastyear_2 = Integer.parseInt(lastyear_hour);
			 
			 String lastyear_minute = Cutdata[2];
			 int Value_lastyear_3 = Integer.parseInt(lastyear_minute);
			 
			 /****ASOF****/
			  Cutdata = Asof.split(":");
			 String Asof_day = Cutdata[0];
			 int Value_asday_1 = Integer.parseInt(Asof_day);
			 
			 String Asof_hour = Cutdata[1];
			 int Value_asday_2 = Integer.parseInt(Asof_hour);
			 
			 String Asof_minute = Cutdata[2];
			 int Value_asday_3 = Integer.parseInt(Asof_minute);
			 
			 /****THISMONTH****/
			  Cutdata = thisMonth.split(":");
			 String ThistMount_day = Cutdata[0];
			 int Value_ThistMount_1 = Integer.parseInt(ThistMount_day);
			 
			 String ThistMount_hour = Cutdata[1];
			 int Value_ThistMount_2 = Integer.parseInt(ThistMount_hour);
			 
			 String ThistMount_minute = Cutdata[2];
			 int Value_ThistMount_3 = Integer.parseInt(ThistMount_minute);
			 
			 // Adds field by field, so the minutes may exceed 59 and the hours 7 until the result
			 // is normalised below.
			 Integer sumValue1 = Value_asday_1 + Value_lastyear_1+Value_ThistMount_1;
			 Integer sumValue2 = Value_asday_2 + Value_lastyear_2+Value_ThistMount_2;
			 Integer sumValue3 = Value_asday_3 + Value_lastyear_3+Value_ThistMount_3;
			 
			 /*****************************************/
			 Double SumDays = (double) (sumValue1*8+sumValue2)*60+sumValue3;
			 // sumValue3 % 60 equals SumDays % 60, because the rest of SumDays is a multiple of
			 // 60.
			 Double cMin = (double) sumValue3 % 60;//get minute 
			 
			 Double cHr = (SumDays - cMin)/60;//get hour
			  cHr = cHr % 8;
			  
			 Double cDay = ((SumDays - cMin)/60 - cHr)/8;//get day
			  
			 Integer Min = cMin.intValue();//แปลง doublr to Int
			 Integer Hr = cHr.intValue();
			 Integer Day = cDay.intValue();
			 
			/****************************************/
			 String sum1 = Day.toString();//แปลง int to chr
			if(sum1.length() == 1)	sum1 = "0"+sum1;
			 
			 String sum2 = Hr.toString();
			 if(sum2.length() == 1)	sum2 = "0"+sum2;
			 
			 String sum3 = Min.toString();
			 if(sum3.length() == 1)	sum3 = "0"+sum3;
						
			total =  sum1+":"+ sum2 +":"+ sum3;
			
			
		 }
		 return total;
	 }
	 
/*+++****************************(+YOS+)**********************************************************************************************************************************/
	 public String yosData(String startDate){
		 		 
		/***+++CALL class +++  (someone start date)***/ 
		 
        String calYos = cs.getYYYYMMDD();

        CountAge age = new CountAge();
        String transFormat = age.getCountAges(startDate,calYos,false).toString();//convert dataType to String
        String date_yos = transFormat.replaceAll("\\:", "\\."); //แปลง : => .   สำหรับเอาไปบวกหารคำนวณ
        
		return date_yos;
			 
	 }
	
/*+++****************************(+As_CountDays+)+WORKING DAY*****ALL day****************************************************************************************************/		 
	 public String As_CountDays(String d1,String d2,String time){
		 // Empty values default to 00:00:00; d1 and d2 are handed to CscCalendar in whatever date
		 // format it expects.
		 if(d1.equals(""))	d1 = "00:00:00";
		 if(d2.equals(""))	d2 = "00:00:00";
		 if(time.equals(""))	time = "00:00:00";

		 
		CscCalendar cs = new CscCalendar(); 
		 // Number of days between d1 and d2 as CscCalendar counts them, parsed to an int.
		 long calDate = cs.countTimeAsLong(d1,d2);
		 String longToday = cs.longToDay(calDate);
		 int calDay = Integer.parseInt(longToday);
		 
		 	String m_day ="";
			String m_hr ="";
			String m_minute ="";

		 
			/************ get DATA ************/
			
			        String[] timearray = time.split("\\:");
					         m_day = timearray[0]; 
					         m_hr = timearray[1];
					         m_minute = timearray[2];
					        
				Double day = Double.parseDouble(m_day);
				Double hr = Double.parseDouble(m_hr);
				Double minute = Double.parseDouble(m_minute);
				
				Double use_minute = (day * 8 + hr)*60 + minute;//All minute เปลี่ยสเป็นนาที
			
				
				  // yearly minutes prorated over the counted days
				  Double x = (use_minute/365)*(calDay);
				   // Example: a time of 365:00:00 is 175200 minutes; over 10 days x is 4800, which
				   // splits into 0 minutes, 0 hours and 10 days, so 10:00:00, one working day for
				   // each day counted.
				   minute = x % 60; 
				    x = (x - minute)/60; 
				   hr = x % 8;
				x = (x - hr)/8; 
				 day = x;
				 
			 
		int toInt = day.intValue();
		String dayss = String.valueOf(toInt);
		if(dayss.length() == 1){	dayss = "0"+dayss;	} 
		
		  toInt = hr.intValue();
		 String hrss = String.valueOf(toInt);
		if(hrss.length() == 1){	hrss = "0"+hrss; } 
		
		  toInt = minute.intValue();
		 String minss = String.valueOf(toInt);
		if(minss.length() == 1){	minss = "0"+minss; } 
				
		return dayss+":"+hrss+":"+minss;
  }

	 /**
	  * Returns the leave summed from tleave_summary.m_lv for one employee, date range and leave
	  * day type, as d:h:m. startDate must already be yyyy-mm-dd; endDate arrives as dd-mm-yyyy.
	  */
	 public String takenDay(String getEmp, String startDate, String endDate,String codeleave) throws RemoteException,SQLException{
		 
		// endDate comes as dd-mm-yyyy and is turned into yyyy-mm-dd
		String[] cutdate = endDate.split("\\-");
		  String day2 = cutdate[0];
		  String mm = cutdate[1];
		  String year =cutdate[2];
		  
		  endDate = year +"-" +mm +"-" +day2;
		 
			String Days = "";
			String hrs = "";
			String mins = "";
			String takenDay = "00:00:00";
			String cmd = "";
			
		// The query keeps only LV_TYPE values whose MEVENTGRP row has a DAYTYPE equal to
		// codeleave; every value passes through quote.
		if(getUProfile().getDbType().equalsIgnoreCase("PGSQL")||getUProfile().getDbType().equalsIgnoreCase("ORACLE")){
			cmd ="select SUM(m_lv) from tleave_summary" 
				+" where employeeid ='"+quote(getEmp)+"' and dateid between'"+quote(startDate)+"'and'"+quote(endDate)+"'"
				+" and LV_TYPE in(select EVENTGRPID from MEVENTGRP where DAYTYPE ='"+quote(codeleave)+"')";
		}
		else{
			cmd = "select SUM(m_lv) from tleave_summary" 
				+" where employeeid ='"+quote(getEmp)+"' and dateid between'"+quote(startDate)+"'and'"+quote(endDate)+"'"
				+" and LV_TYPE in(select EVENTGRPID from MEVENTGRP where DAYTYPE ='"+quote(codeleave)+"')";
		}
		
		Double getM_lv = 0.0;
		DataSet ds1 = new DataSet(cmd,getUProfile().get("dbname"),"tleave_summary");
		ds1.initConnection(getUProfile());
		// Reads the SUM result under the column name sum; a null sum, as when no rows match,
		// leaves getM_lv at 0.
		while(ds1.next() && ds1.getString("sum") != null)
		{
			getM_lv = Double.valueOf(ds1.getString("sum"));
		}
		ds1.closeConnection();		
		
		// Zero leave skips the formatting and returns 00:00:00.
		if(getM_lv != 0.0){
			/****** ROUND TIME ********************************************************************************/	
			 
			Double day = 0.0;
			Double minute = 0.0;
			// m_lv is treated as hours. A sum of 10.5 is 630 minutes: 30 minutes, then 10 hours,
			// which leaves 2 hours after 1 day of 8, so 01:02:30.
			Double use_minute = (day*8 + getM_lv)*60 + minute;//All minute เปลี่ยสเป็นนาที
			Double average_minute = use_minute;
			 
			 int dataToint = 0;
			 
			   minute = average_minute % 60;     //get minute
			  average_minute = (average_minute - minute)/60; //long into hr
			  getM_lv = average_minute % 8;//get hour
			  average_minute = (average_minute - getM_lv )/8;
			  day = average_minute;//gey all day
			  
			  System.out.println((minute));
			  dataToint = minute.intValue();
			  mins = String.valueOf(dataToint);//format โน้ตเป็น CHR
			  if(mins.length() == 1){
				  mins ="0"+ mins;
			  }
			  
			  dataToint = getM_lv.intValue();
			  hrs = String.valueOf(dataToint);//format โน้ตเป็น CHR
			  if(hrs.length() == 1){
				  hrs ="0"+ hrs;
			  }
			  
			  dataToint = day.intValue();
			  Days = String.valueOf(dataToint);//format โน้ตเป็น CHR
			  if(Days.length() == 1){
				  Days ="0"+ Days;
			  }
			  
			 takenDay = Days +":"+ hrs +":"+ mins;
		}
		return takenDay;
	}
	 
	 /**
	  * Sums m_lv over every tleave_summary row for the employee in the range, with no leave-type
	  * filter, and formats the hours as takenDay does. startDate arrives as dd-mm-yyyy; endDate is
	  * used as passed, and every m_lv must parse as a number.
	  */
	 public String Planning(String getEmp, String startDate, String endDate) throws RemoteException{
		 
			// startDate comes as dd-mm-yyyy and is turned into yyyy-mm-dd
			String[] cutdate = startDate.split("\\-");
			  String day2 = cutdate[0];
			  String mm = cutdate[1];
			  String year =cutdate[2];
			  
			  startDate = year +"-" +mm +"-" +day2;
			String sql = "employeeid ='"+quote(getEmp)+"' and dateid between'"+quote(startDate)+"'and'"+quote(endDate)+"'";
			
					DbInquiry inqDate = new InitialInquiry(getUProfile()).getDbInquiry("tleave_summary");
					 
					 inqDate.setColumn("lv_type,m_lv");
					 inqDate.setFilter(sql);
					 inqDate.refresh();
					 
					 Double getM_lv = 0.0;
					 while(inqDate.next()){
					        	String receive_m_lv = inqDate.getString("m_lv");
					            getM_lv += Double.parseDouble(receive_m_lv);
					 }
						 
					 
				/****** ROUND TIME ********************************************************************************/	
				Double day = 0.0;
				Double minute = 0.0;
				Double use_minute = (day*8 + getM_lv)*60 + minute;//All minute เปลี่ยสเป็นนาที
				Double average_minute = use_minute;
				
				String Days = "";
				String hrs = "";
				String mins = "";
				
				int dataToint = 0;
				 
				   minute = average_minute % 60;     //get minute
				  average_minute = (average_minute - minute)/60; //long into hr
				  getM_lv = average_minute % 8;//get hour
				  average_minute = (average_minute - getM_lv )/8;
				  day = average_minute;//gey all day
				  
				  System.out.println((minute));
				  dataToint = minute.intValue();
				  mins = String.valueOf(dataToint);//format โน้ตเป็น CHR
				  if(mins.length() == 1){
					  mins ="0"+ mins;
				  }
				  
				  dataToint = getM_lv.intValue();
				  hrs = String.valueOf(dataToint);//format โน้ตเป็น CHR
				  if(hrs.length() == 1){
					  hrs ="0"+ hrs;
				  }
				  
				  dataToint = day.intValue();
				  Days = String.valueOf(dataToint);//format โน้ตเป็น CHR
				  if(Days.length() == 1){
					  Days ="0"+ Days;
				  }
				  
				return Days +":"+ hrs +":"+ mins;
	}

/*////////////+  balanceDay   +////////////////////////////////////////////////////////////////////////////////////////	*/
	 public String balanceDay(String total,String taken){
		 if(total.equals(""))	total = "00:00:00";
		 if(taken.equals(""))	taken = "00:00:00";

			/****LAST YEAR****/
			String[] Cutdata = total.split(":");
			String lastyear_day = Cutdata[0];
			int Value_lastyear_1 = Integer.parseInt(lastyear_day);
			 
			String lastyear_hour = Cutdata[1];
			int Value_lastyear_2 = Integer.parseInt(lastyear_hour);
			 
			String lastyear_minute = Cutdata[2];
			int Value_lastyear_3 = Integer.parseInt(lastyear_minute);
			 
			/****ASOF****/
			 Cutdata = taken.split(":");
			String Asof_day = Cutdata[0];
			int Value_asday_1 = Integer.parseInt(Asof_day);
			 
			String Asof_hour = Cutdata[1];
			int Value_asday_2 = Integer.parseInt(Asof_hour);
			 
			String Asof_minute = Cutdata[2];
			int Value_asday_3 = Integer.parseInt(Asof_minute);
			 //minus 
			 Integer diff = ((Value_lastyear_1 - Value_asday_1)*8 + (Value_lastyear_2 - Value_asday_2))*60 + (Value_lastyear_3 - Value_asday_3);
			 // The magnitude is split with 480 minutes to a day: 285 gives 0 days, 4 hours and 45
			 // minutes, and the sign is put back as a prefix, giving -00:04:45.
			 Integer sumValue1 = Math.abs(diff)/480;
			 Integer sumValue3 = Math.abs(diff)%60;
			 Integer sumValue2 = Math.abs(diff)%480/60;
			 
			 /*****************************************/
			 Double SumDays = (double) (sumValue1*8+sumValue2)*60+sumValue3;
			 Double cMin = (double) sumValue3 % 60;//get minute 
			 
			 Double cHr = (SumDays - cMin)/60;//get hour
			  cHr = cHr % 8;
			  
			 Double cDay = ((SumDays - cMin)/60 - cHr)/8;//get day
			  
			 Integer Min = cMin.intValue();//แปลง doublr to Int
			 Integer Hr = cHr.intValue();
			 Integer Day = cDay.intValue();
			 
			/****************************************/
			 String sum1 = Day.toString();//แปลง int to chr
			if(sum1.length() == 1)	sum1 = "0"+sum1;
			 
			 String sum2 = Hr.toString();
			 if(sum2.length() == 1)	sum2 = "0"+sum2;
			 
			 String sum3 = Min.toString();
			 if(sum3.length() == 1)	sum3 = "0"+sum3;
						
			 String  balance = (diff < 0 ? "-" : "") + sum1+":"+ sum2 +":"+ sum3;

		return balance;
	 }
	 
/*//////////   avaliable    ////////////////////////////////////////////////////////// */
	 public String available(String balance,String planning){
		 if(balance.equals(""))	balance = "00:00:00";
		 if(planning.equals(""))	planning = "00:00:00";


		/****LAST YEAR****/
		String[] Cutdata = balance.split(":");
		String lastyear_day = Cutdata[0];
		int Value_lastyear_1 = Integer.parseInt(lastyear_day);
		 
		String lastyear_hour = Cutdata[1];
		int Value_lastyear_2 = Integer.parseInt(lastyear_hour);
		 
		String lastyear_minute = Cutdata[2];
		int Value_lastyear_3 = Integer.parseInt(lastyear_minute);
		 
		/****ASOF****/
		 Cutdata = planning.split(":");
		String Asof_day = Cutdata[0];
		int Value_asday_1 = Integer.parseInt(Asof_day);
		 
		String Asof_hour = Cutdata[1];
		int Value_asday_2 = Integer.parseInt(Asof_hour);
		 
		String Asof_minute = Cutdata[2];
		int Value_asday_3 = Integer.parseInt(Asof_minute);
		 //minus 
		 int sign = balance.startsWith("-") ? -1 : 1;
		 Integer diff = ((Value_lastyear_1*8 + sign*Value_lastyear_2)*60 + sign*Value_lastyear_3) - ((Value_asday_1*8 + Value_asday_2)*60 + Value_asday_3);
		 Integer sumValue1 = Math.abs(diff)/480;
		 Integer sumValue3 = Math.abs(diff)%60;
		 Integer sumValue2 = Math.abs(diff)%480/60;
		 
		 /*****************************************/
		 Double SumDays = (double) (sumValue1*8+sumValue2)*60+sumValue3;
		 Double cMin = (double) sumValue3 % 60;//get minute 
		 
		 Double cHr = (SumDays - cMin)/60;//get hour
		  cHr = cHr % 8;
		  
		 Double cDay = ((SumDays - cMin)/60 - cHr)/8;//get day
		  
		 Integer Min = cMin.intValue();//แปลง doublr to Int
		 Integer Hr = cHr.intValue();
		 Integer Day = cDay.intValue();
		 
		/****************************************/
		 String sum1 = Day.toString();//แปลง int to chr
		if(sum1.length() == 1)	sum1 = "0"+sum1;
		 
		 String sum2 = Hr.toString();
		 if(sum2.length() == 1)	sum2 = "0"+sum2;
		 
		 String sum3 = Min.toString();
		 if(sum3.length() == 1)	sum3 = "0"+sum3;
					
		 String  available = (diff < 0 ? "-" : "") + sum1+":"+ sum2 +":"+ sum3;

		 return available;
	 }
/*:::::::::::::::::::::(Calculator_Salary):::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::: */

	public String Calsalary(String emp, String time) throws RemoteException{
		
		// Reads salary and emp_every for one employee of the profile's company.
		DbRecord dbSalary = new InitialRecord(getUProfile()).getDbRecord("memployee"); 
		dbSalary.setColumn("salary,emp_every");
		dbSalary.set("companyid",getUProfile().get("companyid"));
		dbSalary.set("EMPLOYEEID",emp);
		dbSalary.search();
		
		String receive_sala = dbSalary.getString("salary");
		// Thousands separators are removed so the value parses; it must be numeric after that.
		String sala = receive_sala.replace(",", "");
		Double salary = Double.parseDouble(sala);//get salary
		
		String every_type = dbSalary.getString("emp_every"); 
		// Turns the salary into a daily rate: M divides by 30, H multiplies by 8 hours, and any
		// other code is taken as already daily.
		if(every_type.equals("M")){
			salary = salary/30;
		}
		
		else if(every_type.equals("H")){
			salary = salary*8;
		}
		
		int nn = 8*60;
		String m_day ="";
		String m_hr ="";
		String m_minute ="";
		
        String[] timearray = time.split("\\:");
		         m_day = timearray[0]; 
		         m_hr = timearray[1];
		         m_minute = timearray[2];
		        
	Double day = Double.parseDouble(m_day);
	Double hr = Double.parseDouble(m_hr);
	Double mm = Double.parseDouble(m_minute);
	
	// Prices the part day by its minutes over a 480-minute day. Example: a monthly 30,000 gives
	// 1000 a day; time 02:04:00 gives 240*1000/480 = 500, plus 2000, formatted as 2,500.
	Double moneyHr = ((hr*60 + mm)*salary)/nn;
	Double moneyDay = day*salary + moneyHr;

	// DecimalFormat rounds to a whole number and adds grouping commas.
	DecimalFormat df = new DecimalFormat("#,###");
	BigDecimal pi = new BigDecimal(moneyDay);
	String total = df.format(pi);
	 
	
		return total;
	}
	
	/*___________________________(Salary per date)______________________________________________________________________________________________ */

	public String Salary_perDate(String emp) throws RemoteException{
		
		DbRecord dbSalary = new InitialRecord(getUProfile()).getDbRecord("memployee"); 
		dbSalary.setColumn("salary,emp_every");
		dbSalary.set("companyid",getUProfile().get("companyid"));
		dbSalary.set("EMPLOYEEID",emp);
		dbSalary.search();
		
		Double salary = Double.parseDouble(dbSalary.getString("salary").replace(",", ""));//get salary
		String every_type = dbSalary.getString("emp_every"); 
		 
		if(every_type.equals("M")){
			salary = salary/30;
		}
		
		else if(every_type.equals("H")){
			salary = salary*8;
		}
		// Truncates the daily rate to whole units before formatting; a monthly 31,000 gives
		// 1033.33 and then 1,033.
		int moneySum = salary.intValue(); 
		
		DecimalFormat df = new DecimalFormat("#,###");
		BigDecimal pi = new BigDecimal(moneySum);
		return df.format(pi);
	}
	 
	/*__________________________(Salary per Month)_________________________________________________________________________________ */
	public String Salary_perMonth(String emp) throws RemoteException{
		
		DbRecord dbSalary = new InitialRecord(getUProfile()).getDbRecord("memployee"); 
		dbSalary.setColumn("salary,emp_every");
		dbSalary.set("companyid",getUProfile().get("companyid"));
		dbSalary.set("EMPLOYEEID",emp);
		dbSalary.search();
		
		Double salary = Double.parseDouble(dbSalary.getString("salary").replace(",", ""));//get salary
		String every_type = dbSalary.getString("emp_every"); 
		 
		// Turns the salary into a monthly rate: D multiplies by 30, H by 8 and then 30, and other
		// codes are taken as monthly. Example: an hourly 100 gives 24,000.
		if(every_type.equals("D")){
			salary = salary*30;
		}
		
		else if(every_type.equals("H")){
			salary = salary*8*30;
		}
		int moneySum = salary.intValue(); 
		
		DecimalFormat df = new DecimalFormat("#,###");
		BigDecimal pi = new BigDecimal(moneySum);
		return df.format(pi);
	}

}
