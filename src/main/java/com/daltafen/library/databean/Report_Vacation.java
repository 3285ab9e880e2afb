/*
 * Computes the figures for an employee vacation report, holding durations as "DD:HH:MM" strings in
 * which a day is 8 hours and an hour is 60 minutes. Most methods follow the same path: split the
 * string on colons, turn it into total minutes, do the arithmetic, then rebuild the string with
 * modulo 60 for minutes and modulo 8 for hours. The *_amont methods turn such a duration into
 * money from a salary and a pay type. inqData loads the employee row from memployee and feeds its
 * vacation0 and vacation1 values to Balane_forward and Allocated_days. Taken_days sums the leave
 * recorded in tleave_summary since January 1 of the current year.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.utilities.CountAge;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.UProfile;

import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.text.DecimalFormat;

public class Report_Vacation extends Vacaccrue  {
private String emp="";
/**
 * Shared calendar that gives today's date to yosData, inqData and Taken_days; getDate makes its
 * own instance, and the static asof cannot use it.
 */
private CscCalendar cs = new CscCalendar();	
	public void setEmpid_1(String emp) {
		this.emp=emp;
}	
		/**
		 * Measures the time from startDate to today with CountAge (third argument false) and
		 * replaces every colon in its text with a dot.
		 */
		public String yosData(String startDate){
		String calYos=cs.getYYYYMMDD();
		CountAge age =new CountAge();
		String transFormat=age.getCountAges(startDate,calYos,false).toString() ;
		return transFormat.replaceAll("\\:", ".");
}
		
		public String inqData(String emp) throws RemoteException{
		String last_year,this_year;
		// Looks up the memployee row by the profile's companyid and the given employee id; the
		// balance and allocation are computed from its vacation0 and vacation1 columns, and the
		// method returns the emp argument it was given.
		DbRecord dbrec = new InitialRecord(getUProfile()).getDbRecord("memployee");
		dbrec.setColumn("salary,emp_every,employeeid,fname,lname,efname,elname,startdate,vacation0,vacation1,time0,BU1,BU2,BU3,BU4,BU5");	
		dbrec.set("companyid", getUProfile().get("companyid"));
		dbrec.set("EMPLOYEEID",emp);
		dbrec.search();
		String fname=dbrec.getString("fname");
	    String lname=dbrec.getString("lname");
	    String efname=dbrec.getString("efname");
		String elname=dbrec.getString("elname");
		String startdate=dbrec.getString("startdate"); 
		// parseDouble throws NumberFormatException when the salary column is blank or not numeric,
		// so the calls below are never reached in that case.
		Double salary=Double.parseDouble(dbrec.getString("salary"));
		String emp_every=dbrec.getString("emp_every"); 
	    last_year=dbrec.getString("vacation0");
		this_year=dbrec.getString("vacation1");
		setEmp_date(startdate);
	    // Today's date is passed as Asof, so Balane_forward divides by the current month minus
	    // one.
	    Balane_forward(last_year,cs.getYYYYMMDD(),this_year); //String Asof
	    Allocated_days(last_year,"1"); //String per month
	   
	    
		return emp;
	}//inqData
  
	/**
	 * Turns a rate into a monthly figure: D is times 30, H is times 8 times 30, and any other type
	 * is taken as already monthly; the fraction is cut off, so a daily rate of 333.7 gives
	 * "10011".
	 */
	public String  Salary_perMonth(String every_type,String sala){
		Double salary=Double.parseDouble(sala);
		if (every_type.equals("D")){ salary=salary*30; }//daily 
		else if (every_type.equals("H")){salary=salary*8*30;} //hourly
		int moneySum=salary.intValue();
		return String.valueOf(moneySum);	}//Salary_perMonth
	
	/**
	 * Turns a rate into a daily figure: M is divided by 30, H is times 8, and any other type is
	 * taken as already daily; the result is cut to an int.
	 */
	public String  Salary_perDate(String every_type,String sala) throws RemoteException{
		Double salary=Double.parseDouble(sala);
		if (every_type.equals("M")){ salary=(salary/30); }//monthly 
		else if (every_type.equals("H")){salary=salary*8;} //hourly
		int moneySum=salary.intValue();
		return String.valueOf(moneySum);	}//Salary_perDate
	
	public String setfullname(String efname,String elname){
		return efname+" "+elname;}
	
	public String  setEmp_date(String stdate){
		return stdate;}
	
	
	/** ----- Section Balance forward 	**/
	public String  Balane_forward(String lastYear,String Asof,String thisMonth){
		// Only the month of Asof is used: it is the second "-" separated part, or 1 when Asof is
		// "-". Empty durations become "00:00:00", so the block below always runs.
		String month ="";
		if (!Asof.equals("-")){
			String timearray []=Asof.split("-"); 
			month=timearray[1];
		}
		else if (Asof.equals("-")){ month="1";}
		
		if (lastYear.equals("")){ lastYear="00:00:00";} if (thisMonth.equals("")){ thisMonth="00:00:00";}
		String total="";
		if (!lastYear.equals("")){
			String Cutdata[] = lastYear.split(":");
			String lastyear_day=Cutdata[0];
			int Value_lastyear_1=Integer.parseInt(lastyear_day);
			String lastyear_hour=Cutdata[1];
			int Value_lastyear_2=Integer.parseInt(lastyear_hour);
			String lastyear_minute=Cutdata[2];
			int Value_lastyear_3=Integer.parseInt(lastyear_minute);
			
			// The divisor is month minus one, and month 1 is forced to 1 so that it never divides
			// by zero; month 3 gives 2.
			Integer asofInt=Integer.parseInt(month); asofInt=asofInt-1;if (asofInt==0){asofInt=1;}
			
			Cutdata = thisMonth.split(":");
			String ThistMount_day=Cutdata[0];
			int Value_ThistMount_1=Integer.parseInt(ThistMount_day);
			String ThistMount_hour=Cutdata[1];
			int Value_ThistMount_2=Integer.parseInt(ThistMount_hour);
			String ThistMount_minute=Cutdata[2];
			int Value_ThistMount_3=Integer.parseInt(ThistMount_minute);
			
			Integer sumValue1=Value_lastyear_1+Value_ThistMount_1;
			Integer sumValue2=Value_lastyear_2+Value_ThistMount_2;
			Integer sumValue3=Value_lastyear_3+Value_ThistMount_3;
			
			// Integer division happens before the cast. Example: "02:04:30" plus "01:02:00" sums
			// to 3 days, 6 hours and 30 minutes, which is 1830 minutes; divided by 2 that is 915,
			// giving 15 minutes and 15 hours, which is 7 hours and 1 day, so the result is
			// "01:07:15".
			Double SumDays= (double) (((sumValue1*8+sumValue2)*60+sumValue3)/asofInt);
	          Double cMin=SumDays % 60;
	          Double cHr=((SumDays-cMin)/60)%8;
	          Double cDay=(((SumDays-cMin)/60)-cHr)/8;
	          Integer Min=cMin.intValue();
	          Integer Hr=cHr.intValue();
	          Integer Day=cDay.intValue();
	          String sum1=Day.toString();
	          if (sum1.length()==1){  sum1="0"+sum1;}
	          String sum2=Hr.toString();
	          if (sum2.length()==1){  sum2="0"+sum2;}
	          String sum3=Min.toString();
	          if (sum3.length()==1){  sum3="0"+sum3;}
	           total=sum1+":"+sum2+":"+sum3;
		}//if lastYear is not empty
		
		return total; 
	}//Balane_forward
	
	/** ----- Section Balance forward 	**/
	
	/** ----- Section Allocated days 	**/

	public String Allocated_days(String time,String perMonth){
		// Spreads a yearly duration over 12 months and multiplies it by perMonth. Example:
		// "24:00:00" with perMonth "1" is 11520 minutes, 960 after dividing by 12, which gives
		// "02:00:00".
		if (time.equals("")){ time="00:00:00";} if (perMonth.equals("")){ perMonth="00:00:00";}
		String timearray []=time.split(":");
		String m_day=timearray[0];
		String m_hr=timearray[1];
		String m_minute=timearray[2];
		Double day=Double.parseDouble(m_day);
		Double hr=Double.parseDouble(m_hr);
		Double minute=Double.parseDouble(m_minute);
		Double use_minute=(((day*8)+hr)*60)+minute;
		Double average_minute=use_minute/12;
		Double average_multiple_ontime=(average_minute*Double.parseDouble(perMonth));
		minute=average_multiple_ontime % 60;
		average_multiple_ontime=(average_multiple_ontime-minute)/60;
		hr=average_multiple_ontime % 8;
		average_multiple_ontime=(average_multiple_ontime-hr)/8;
		day=average_multiple_ontime;
		int dataToint=minute.intValue();
		m_minute=String.valueOf(dataToint);
		if (m_minute.length()==1){m_minute="0"+m_minute;}
		dataToint=hr.intValue();
		m_hr=String.valueOf(dataToint);
		if (m_hr.length()==1){m_hr="0"+m_hr;}
		dataToint=day.intValue();
		m_day=String.valueOf(dataToint);
		if (m_day.length()==1){m_day="0"+m_day;}
		
		return m_day+":"+m_hr+":"+m_minute;
	}//Allocated_days
	
	/**
	 * Prices a duration at a daily rate (M is divided by 30, H is times 8, others are used as they
	 * are), with hours and minutes prorated over 480 minutes, which is one 8-hour day. Example: M
	 * with salary 30000 gives 1000 a day; "01:04:00" is 1000 plus 240*1000/480, which is 1500,
	 * returned as "1500.00".
	 */
	public String Allocated_amont(String every_type,String sala,String time){ 
		Double salary=Double.parseDouble(sala);
		if (every_type.equals("M")){ salary=(salary/30); }//monthly 
		else if (every_type.equals("H")){salary=salary*8;} //hourly
		int nn=480;
		String timearray []=time.split(":");
		String m_day=timearray[0];
		String m_hr=timearray[1];
		String m_minute=timearray[2];
		Double day=Double.parseDouble(m_day);
		Double hr=Double.parseDouble(m_hr);
		Double mm=Double.parseDouble(m_minute);
		Double moneyHr=(((hr*60)+mm)*salary)/nn;
		Double moneyDay=(day*salary)+moneyHr;
		int moneySum=moneyDay.intValue();
		return String.valueOf(moneySum)+".00";
	}//Allocated_amont
	/** ----- Section Allocated days 	**/
	
	/** ----- Section Taken days 	**/
	public String Taken_days(String getEmp) throws RemoteException{
		// The range runs from January 1 of the calendar's year through today; the date is split on
		// "-" and rebuilt, so getYYYYMMDD must be hyphen-separated.
		int year__=cs.getYear();  
		String endDate=cs.getYYYYMMDD();
		String startDate=year__+"-01-01";
		String cutdate[]=endDate.split("\\-");
		String day2=cutdate[2]; 
		String mm=cutdate[1];
		String year=cutdate[0];
		endDate=year+"-"+mm+"-"+day2;
		// Single quotes in the employee id are doubled so that it stays inside its SQL string
		// literal.
		String sql= "employeeid ='"+String.valueOf(getEmp).replace("'", "''")+"' and dateid between'"+startDate+"'and'"+endDate+"'";
		DbInquiry inqDate=new InitialInquiry(getUProfile()).getDbInquiry("tleave_summary");
		inqDate.setColumn("lv_type,m_lv");		
		inqDate.setFilter(sql);
		inqDate.refresh();
		String receive_m_lv;
		Double getM_lv=0.0;
		while(inqDate.next()){	
			receive_m_lv=inqDate.getString("m_lv");
			getM_lv=getM_lv+Double.parseDouble(receive_m_lv);
		}
		
		Double day=0.0;
		Double minute=0.0;
		  // The summed m_lv is read as hours (day and minute are zero). Example: 10.5 gives 630
		  // minutes, which is 30 minutes, 10 hours, that is 2 hours and 1 day, so the result is
		  // "01:02:30".
		  Double use_minute=(((day*8)+getM_lv)*60)+minute;
		  Double average_minute=use_minute; 
		  String Days="";String hrs="";String mins="";
		  minute=average_minute % 60;
		  average_minute=(average_minute-minute)/60;
		  getM_lv=average_minute % 8;
		  average_minute=(average_minute-getM_lv)/8;
		  day=average_minute;
		  System.out.println(minute);
		  int dataToint=minute.intValue();
		  mins=String.valueOf(dataToint);
		  if (mins.length()==1){mins="0"+mins;}
		  dataToint=getM_lv.intValue();
		  hrs=String.valueOf(dataToint);
		  if (hrs.length()==1){hrs="0"+hrs;}
		  dataToint=day.intValue();
		  Days=String.valueOf(dataToint);
		  if (Days.length()==1){Days="0"+Days;}
		  String takenDay=Days+":"+hrs+":"+mins;// Taken day
		
	return takenDay;
	}//Taken_days

 /**
  * Uses the same pricing as Allocated_amont but returns the whole number without ".00".
  */
 public String Taken_amont(String every_type,String sala,String time){ 
	Double salary=Double.parseDouble(sala);
	if (every_type.equals("M")){ salary=(salary/30); }//monthly 
	else if (every_type.equals("H")){salary=salary*8;} //hourly
	int nn=480;
	String timearray []=time.split(":");
	String m_day=timearray[0];
	String m_hr=timearray[1];
	String m_minute=timearray[2];
	Double day=Double.parseDouble(m_day);
	Double hr=Double.parseDouble(m_hr);
	Double mm=Double.parseDouble(m_minute);
	Double moneyHr=(((hr*60)+mm)*salary)/nn;
	Double moneyDay=(day*salary)+moneyHr;
	int moneySum=moneyDay.intValue();
	return String.valueOf(moneySum);
}//Taken_amont
/** ----- Section Taken days	**/

/** ----- Section Balance days	**/
public String Balance_days(String total,String taken){
	 // Returns the absolute difference between two durations, so the order of the arguments does
	 // not change the result. Example: "05:00:00" and "01:04:30" are 2400 and 750 minutes, and
	 // 1650 minutes gives "03:03:30".
	 if (total.equals("")){ total="00:00:00";}if (taken.equals("")){ taken="00:00:00";}
		String Cutdata[] = total.split(":");
		String lastyear_day=Cutdata[0];
		int Value_lastyear_1=Integer.parseInt(lastyear_day);
		String lastyear_hour=Cutdata[1];
		int Value_lastyear_2=Integer.parseInt(lastyear_hour);
		String lastyear_minute=Cutdata[2];
		int Value_lastyear_3=Integer.parseInt(lastyear_minute);
		
		Cutdata = taken.split(":");
		String Asof_day=Cutdata[0];
		int Value_asday_1=Integer.parseInt(Asof_day);
		String Asof_hour=Cutdata[1];
		int Value_asday_2=Integer.parseInt(Asof_hour);
		String Asof_minute=Cutdata[2];
		int Value_asday_3=Integer.parseInt(Asof_minute);
		
		Integer sumValue1=0;
		Integer sumValue3=Math.abs(((Value_asday_1-Value_lastyear_1)*8+(Value_asday_2-Value_lastyear_2))*60+(Value_asday_3-Value_lastyear_3));
		Integer sumValue2=0;
		
          // sumValue1 and sumValue2 are zero, so SumDays is just the minute difference in
          // sumValue3.
          Double SumDays= (double) ((sumValue1*8+sumValue2)*60+sumValue3);
          Double cMin=(double)(sumValue3 % 60);
          Double cHr=((SumDays-cMin)/60)%8;
          Double cDay=(((SumDays-cMin)/60)-cHr)/8;
          Integer Min=cMin.intValue();
          Integer Hr=cHr.intValue();
          Integer Day=cDay.intValue();
          String sum1=Day.toString();
          if (sum1.length()==1){  sum1="0"+sum1;}
          String sum2=Hr.toString();
          if (sum2.length()==1){  sum2="0"+sum2;}
          String sum3=Min.toString();
          if (sum3.length()==1){  sum3="0"+sum3;}
           return sum1+":"+sum2+":"+sum3;
}//Balance_days
/**
 * Uses the same pricing as Taken_amont and is applied to a balance duration.
 */
public String Balance_amont(String every_type,String sala,String time){ 
	Double salary=Double.parseDouble(sala);
	if (every_type.equals("M")){ salary=(salary/30); }//monthly 
	else if (every_type.equals("H")){salary=salary*8;} //hourly
	int nn=480;
	String timearray []=time.split(":");
	String m_day=timearray[0];
	String m_hr=timearray[1];
	String m_minute=timearray[2];
	Double day=Double.parseDouble(m_day);  
	Double hr=Double.parseDouble(m_hr);
	Double mm=Double.parseDouble(m_minute);
	Double moneyHr=(((hr*60)+mm)*salary)/nn;
	Double moneyDay=(day*salary)+moneyHr;
	int moneySum=moneyDay.intValue();
	return String.valueOf(moneySum);
}//Balance_amont
/** ----- Section Balance days	 **/	

	public String transDouble(Double sum) {
	
// Formats with grouping separators and no fraction digits, so the value is rounded to a whole
// number by DecimalFormat's default half-even mode.
DecimalFormat df = new DecimalFormat("###,###,###,###,###,###");
BigDecimal pi = new BigDecimal(sum);
return df.format(pi);
}

public String transDoubleNone(String sum) {
	
DecimalFormat df = new DecimalFormat("###,###,###,###,###,###");
// Same format for a numeric string; text that BigDecimal cannot parse throws
// NumberFormatException.
BigDecimal pi = new BigDecimal(sum);
return df.format(pi);
}


//Cal Hour Time Firm D H M  
public String calHr(Double receiveHr) {
		// Turns decimal hours into "DD:HH:MM" by first writing "0:H:M" and then normalising it
		// through minutes. Example: 9.5 becomes "0:9:30", which is 570 minutes and gives
		// "01:01:30"; a fraction that rounds to 60 minutes is carried into the hours by the same
		// step.
		String SumHr= "0:"+receiveHr.intValue()+":"+Math.round((receiveHr-receiveHr.intValue())*60);//Sum value on hrs, as D:H:M
		if (SumHr.equals("")){ SumHr="00:00:00";}
		String Cutdata[] = SumHr.split(":");
		String lastyear_day=Cutdata[0];
		int Value_lastyear_1=Integer.parseInt(lastyear_day);
		String lastyear_hour=Cutdata[1];
		int Value_lastyear_2=Integer.parseInt(lastyear_hour);
		String lastyear_minute=Cutdata[2];
		int Value_lastyear_3=Integer.parseInt(lastyear_minute);
		
		Integer sumValue1=Math.abs(Value_lastyear_1);
		Integer sumValue3=Math.abs(Value_lastyear_3);
		Integer sumValue2=Math.abs(Value_lastyear_2);
		// Convert SumHr to minute
		
          Double SumDays= (double) ((sumValue1*8+sumValue2)*60+sumValue3);
          Double cMin=(double)(sumValue3 % 60);
          Double cHr=((SumDays-cMin)/60)%8;
          Double cDay=(((SumDays-cMin)/60)-cHr)/8;
          Integer Min=cMin.intValue();
          Integer Hr=cHr.intValue();
          Integer Day=cDay.intValue();
          String sum1=Day.toString();
          if (sum1.length()==1){  sum1="0"+sum1;}
          String sum2=Hr.toString();
          if (sum2.length()==1){  sum2="0"+sum2;}
          String sum3=Min.toString();
          if (sum3.length()==1){  sum3="0"+sum3;}
         return sum1+":"+sum2+":"+sum3;
}//calHr

public String calDate(String Date){

	// Converts "DD:HH:MM" into total minutes as Double text, so "01:02:30" gives "630.0"; this is
	// the inverse of transSumDay.
	String Cutdata[] = Date.split(":");
	String day=Cutdata[0];
	int Value_day=Integer.parseInt(day);
	String hour=Cutdata[1];
	int Value_hour=Integer.parseInt(hour);
	String minute=Cutdata[2];
	int Value_minute=Integer.parseInt(minute);

	Double TransDay= (double) ((Value_day*8+Value_hour)*60+Value_minute);
	return TransDay.toString(); 	
}

public String transSumDay(Double numDays){
	  
	  // Splits a minute count into 8-hour days, hours and minutes, padding each part to two
	  // digits; 630 gives "01:02:30".
	  Double mm=numDays % 60;
	  Double hr=((numDays-mm)/60)%8;
	  Double dd=(((numDays-mm)/60)-hr)/8;
	  Integer minn=mm.intValue();
	  Integer hrr=hr.intValue();
	  Integer dayy=dd.intValue();
	  String smin=minn.toString();
	  String shr=hrr.toString();
	  String sday=dayy.toString();
	  if (smin.length()==1){smin="0"+smin;}
	  if (shr.length()==1){shr="0"+shr;}
	  if (sday.length()==1){sday="0"+sday;}
	  return sday+":"+shr+":"+smin;
  }

	public String getDate()
	{	CscCalendar cs=new CscCalendar();
		String hrDate=cs.getHHMMSS();
		String month=cs.getEngLongMonth();
		String date=cs.getDD();
		int year=cs.getYear();
		return month+" "+date+","+year+" "+hrDate;
	}
	public static String asof(String data)
	{
		// Expects month-day-year separated by "-" and replaces the month number with its English
		// name, so "03-05-YYYY" becomes "March 05,YYYY"; "-" is returned unchanged, and a month
		// outside 1 to 12 leaves the name empty.
		if(!data.equals("-")){
			String Cutdata[] = data.split("-");
			String mm=Cutdata[0]; String dd=Cutdata[1]; String year=Cutdata[2];
			Integer int_mm=Integer.parseInt(mm); String tran_mm=""; String full_Asof="";
			if (int_mm==1){tran_mm="January";}
			else if (int_mm==2){tran_mm="February";}
			else if (int_mm==3){tran_mm="March";}
			else if (int_mm==4){tran_mm="April";}
			else if (int_mm==5){tran_mm="May";}
			else if (int_mm==6){tran_mm="June";}
			else if (int_mm==7){tran_mm="July";}
			else if (int_mm==8){tran_mm="August";}
			else if (int_mm==9){tran_mm="September";}
			else if (int_mm==10){tran_mm="October";}
			else if (int_mm==11){tran_mm="November";}
			else if (int_mm==12){tran_mm="December";}
			full_Asof=tran_mm+" "+dd+","+year;//As of value
			return full_Asof;
		}else{return data;}
	
	} 
	
	public String name() {
		
		// String.valueOf turns a missing fullname into the text "null" instead of null.
		UProfile profile = getUProfile();
		String text= String.valueOf(profile.get("fullname"));
		
		return text;
		
	}

}
