/*
 * Builds a yearly attendance summary for one company, with one bucket per calendar month, from
 * daily time records. Each month gets its working days net of holidays, headcount, worked hours,
 * leave hours by leave group, late counts and overtime split by collection code. When a company id
 * is present, assignField runs the steps in a fixed order: report parameters, empty month maps,
 * holidays and month names, leave titles and collection codes, the scan over Ttime_current1, then
 * headcount, rounding and yearly totals. Every step reads and writes the shared hm_data map, and
 * getString hands its values to the report.
 */
package com.daltafen.library.databean;

import com.daltafen.library.database.DataSet;
import com.daltafen.library.database.MyHashMap;
import com.daltafen.library.formula.FormulaString;
import com.daltafen.library.report.ReportUDF;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.CscTime;
import com.daltafen.library.utilities.MyLog;

import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.StringTokenizer;

public class Simttime_current1com_ extends Mcompany
{
	/**
	 * Under month1..month12 each month map holds data1 as the month name and data2..data23 as
	 * counts or hours, later joined by rounded dataNs companions; the top level also gets year,
	 * colH1..colH4, leavecount and the colN yearly totals.
	 */
	private MyHashMap hm_data = new MyHashMap();  // key="month1"-"month12" - > data1-23
	/**
	 * For each month, maps an employee id to the number of time rows seen for that employee; the
	 * number of keys becomes that month's data3.
	 */
	private MyHashMap hm_emp = new MyHashMap();  // key="month1"-"month12" - > employeeid
	/**
	 * Holiday date in yyyymmdd form mapped to its month number, used to lower each month's
	 * working-day count.
	 */
	private MyHashMap hm_dateH = new MyHashMap();  // key= holiday date -- month
	/**
	 * Holds two kinds of keys: col_id01..col_id04 mapped to a leave group code, and each group
	 * code mapped to its description, so titles are found by chaining two lookups.
	 */
	private MyHashMap hm_dataL = new MyHashMap();  // key= dataL -- Leave id code
	private MyHashMap hm_shift = new MyHashMap();
	/**
	 * Set of collection codes; a row whose bu2 is in it has its overtime booked to data22, any
	 * other row to data23.
	 */
	private MyHashMap hm_Collection = new MyHashMap();
	/**
	 * Any value other than ENG, compared case-insensitively, selects Thai month names, year and
	 * leave titles.
	 */
	private String lang ="ENG";
	/**
	 * Hours credited for one counted working day and the divisor for the hour rates; HOUR_D
	 * replaces it.
	 */
	private double hour_d = 8.0;
	/**
	 * Step order matters: setHashData creates the month maps every later step writes into,
	 * getDataML and readCollection_Code must fill hm_dataL and hm_Collection before setData
	 * classifies leave and overtime, and setDataTotal must create the dataNs keys before
	 * sumTotalData adds them. With an empty companyid nothing is computed and only the parent's
	 * result is returned.
	 */
	@Override
	public int assignField(DataSet rs)
	{
		int temp=0;		
		temp = super.assignField(rs);
		if(!getString("companyid").equals("")){
			setLang();
			setHour_D();
			setHashData();			
			setHoliday();
			setMonth();
			getDataML();   // get data , name (Title) form MLeav_report and MeventGrp table
			readCollection_Code();
			setData();    // for set date and employ , leave,late and OT
			countEmp();    // get count employee per month
			setDataTotal();
			sumTotalData(); 
			MyLog.debug(this,"hm_data --->> "+hm_data);
		}
		return temp;
	}
	private void setLang(){
		if(param.containsKey("LANGUAGE")){   // Report Util
			lang  = (String)param.get("LANGUAGE");
		}		
	}
	/**
	 * HOUR_D must parse as a number; otherwise Double.parseDouble throws NumberFormatException,
	 * which is not caught here and leaves assignField.
	 */
	private void setHour_D(){ 
		if(param.containsKey("HOUR_D")){
			hour_d =  Double.parseDouble((String)param.get("HOUR_D"));
		}	
	}
	/**
	 * One template is built with data1 empty and data2..data23 set to 0, and a clone of it is
	 * stored under each month key next to an empty employee map.
	 */
	private void setHashData(){
		MyHashMap hm_data_tmp = new MyHashMap();
		MyHashMap month = new MyHashMap();
		for(int i =1;i<=23;i++){            // 23 -- data filed
			if(i==1){
				hm_data_tmp.put("data"+i,"");   
			}else{
				hm_data_tmp.put("data"+i,0);
			}
		}
		for(int i =1;i<=12;i++){ 
			hm_data.put("month"+i,hm_data_tmp.clone());
			hm_emp.put("month"+i,new MyHashMap());
		}
	}
	/**
	 * Reads the holiday header matching HOLIDAY_CODE, with Mholiday1 detail rows attached as a
	 * child query; only the first header row is used. A date listed twice is stored once. A
	 * failure is logged and leaves whatever dates were read so far.
	 */
	private void setHoliday(){
		 try{
			 String holidayCode = "";
			 if(param.containsKey("HOLIDAY_CODE")){
				 holidayCode = (String)param.get("HOLIDAY_CODE");
	         } 
			//set holiday code and date
			 DbInquiry inH = new InitialInquiry(getUProfile()).getDbInquiry();
		 	 inH.initMyTable("Mholiday0", "", "");
		 	 inH.setColumn("holidayid,companyid,edesc,tdesc"); 
		 	 inH.setFilter("holidayid",  holidayCode);
		 	// 1 document has more than1 item
		 	DbInquiry inH1 = new InitialInquiry(getUProfile()).getDbInquiry();
		 	inH1.initMyTable("Mholiday1", "", "");
		 	inH1.setColumn("holidayid,hdate,companyid,edesc,tdesc");
		 	inH.putChild(inH1); 
			inH.refresh(); 	

			String mh="";
			int vm=0;
			if(inH.next()){
				CscCalendar cs = new CscCalendar();
				//set into Mapdata  
				DbInquiry ihd = (DbInquiry)inH.getChild("Mholiday1");
				// The do-while takes the child's current row before advancing, so the first detail
				// row is read without a prior next().
				do{	 	
					cs.setDate(ihd.getString("hdate"));
					hm_dateH.put(cs.getYYYYMMDD(), Integer.parseInt(cs.getMM()));								
				}while(ihd.next());				
			}					
		 }catch(Exception e){
			 MyLog.error(this, e);
		 }
	}
	/**
	 * The year is the current one unless DATE gives another. data2 starts as the month's
	 * working-day count and then drops by one for each holiday date in that month, e.g. 22 working
	 * days with two holidays leave 20.
	 */
	private void setMonth(){
		// set datemonth 
		//data 1 -> month  data 2 count work day
		CscCalendar now = new CscCalendar();		 
		String year = String.valueOf(now.getYear());
		MyHashMap month = new MyHashMap();
		String monthName  = "";
		if(param.containsKey("DATE")){
			CscCalendar csD  = new CscCalendar((String)param.get("DATE"));
			 year = String.valueOf(csD.getYear());
		}
		 for(int i=1;i<=12;i++){			 
			 CscCalendar cs = new CscCalendar("1-"+i+"-"+year); 
			 month = (MyHashMap)hm_data.get("month"+i);
			 if(lang.equalsIgnoreCase("ENG")){
				 month.put("data1",cs.getEngLongMonth());
			 }else{
				 month.put("data1",cs.getThaiLongMonth()); 
			 }
			 month.put("data2",cs.getWorkDayInM());
		 }
		 //set data 2 for normal work day
		 int dateW = 0;
		 // A failure on one holiday date is logged and the loop goes on with the next date.
		 for (Iterator itH = hm_dateH.keySet().iterator(); itH.hasNext();) {
				try {
					String key = (String) itH.next();			
					month = (MyHashMap)hm_data.get("month"+hm_dateH.get(key));
					dateW = Integer.parseInt(month.get("data2").toString());  // count exclude sat sun			
					dateW =dateW-1; // exclude holiday;	
					month.put("data2", dateW);
				}catch(Exception e) {
					MyLog.error(this,e);	
				}
		 }
		 
	}
	// get emp by type (STATUS on Memployee)
	private String getEmpType(){
		// Returns a quoted, comma-separated id list such as 'E1','E2' for use inside an IN clause.
		// It is empty when emp_type is missing, is All, matches no employee or the query fails;
		// single quotes in the status are doubled before filtering.
		String result = ""; 
		 if(param.containsKey("emp_type")){
			 try{
				 if(!((String)param.get("emp_type")).equalsIgnoreCase("All")){
					 int i = 0;
					 DbInquiry inqEmp = new InitialInquiry(getUProfile()).getDbInquiry();
					 inqEmp.initMyTable("Memployee", "", "employeeid");
					 inqEmp.setColumn("employeeid,companyid,status");
					 inqEmp.setFilter("status='"+ ((String)param.get("emp_type")).replace("'", "''")+"'");
				     inqEmp.refresh();
				     while(inqEmp.next()){
				    	if(i==0){
				    		result = "'"+ inqEmp.getString("employeeid")+"'";
				    		i++;
				    	}else{
				    		result = result +",'"+ inqEmp.getString("employeeid")+"'"; 
				    	}				    	
				     } 
				 }
			 }catch(Exception e){
				 MyLog.error(this, e);
			 }
		 }
		 return result;
	}
	// fill date , employee , leave, late and OT data
	private void setData(){
		// Reads the year's rows ordered by date, then employee, and updates the bucket of each
		// row's month. dateTemp, empTemp and eventTemp carry the previous row so setDataEmp can
		// tell where a new day, employee or event group starts. Without DATE there is no year
		// filter and year is stored as an empty string.
		try{
			int month = 0;
			double normal = 0,actual =0, tmw = 0, tmin = 0, tmout = 0 , tmin_out = 0;
			String date ="",year ="" , yearName="";
			String sql = "";
			if(param.containsKey("DATE")){
				CscCalendar csD  = new CscCalendar((String)param.get("DATE"));
				year = String.valueOf(csD.getYear());
				// For a year Y the filter covers Y-01-01 through Y-12-31 on dateid.
				sql = "dateid between '"+year+"-01-01' and '"+year+"-12-31'";
				if(lang.equalsIgnoreCase("ENG")){
					yearName =csD.getEngYYYY(); 
				}else{
					yearName = csD.getThaiYYYY();
				}				
	        } 
			hm_data.put("year", yearName);			
			// getEmpType is evaluated twice here, so the employee query runs twice; "and" is
			// inserted only when a year filter already exists.
			if(!getEmpType().equals("")  ){  // if != "" add where
				sql = (sql.equals("") ? "" : sql+" and ")+"(employeeid in ("+ getEmpType()+"))";
			}
		 	DbInquiry in1 = new InitialInquiry(getUProfile()).getDbInquiry();
		 	in1.initMyTable("Ttime_current1","","dateid, employeeid");
		 	in1.setColumn("employeeid,companyid,dateid,sequence,lv_ty,c_dt_bg,c_dt_en,c_tm_bg,c_tm_en,m_tm_bg,m_tm_en,m_dt_bg,m_dt_en" +
		 			",bu1,ot1,ot5,ot3,hour_d,m_lv,lt,time0id,ac_ot,eventgrp,bu2");	
		 	in1.setFilter(sql);
		 	putChild(in1);
		 	refreshChild("Ttime_current1");
				// i counts processed rows; on the first row the previous-row values are seeded
				// from that row itself.
				int i=1;
				String dateTemp = "",empTemp ="",eventTemp = "";
				do{
					 DbRecord rec = in1.getCurrentDbRecord();
					 // Rows without data are skipped and do not advance i.
					 if(rec.foundData()){
						 CscCalendar cs = new CscCalendar(in1.getString("dateid"));
						 month = Integer.parseInt(cs.getMM());
						 // count emp & set time(hour_d)
						 if(i==1){
							 dateTemp = rec.getString("dateid");
							 empTemp = rec.getString("employeeid");
							 eventTemp = rec.getString("evengrp");
						 }
						 setDataEmp(rec,month,dateTemp,empTemp,eventTemp,i);
						 // Leave hours are rounded up by getLeave and added both to the matching
						 // leave column and to the month's total in data12.
						 if(rec.getDouble("m_lv")>0){
							 setDataLeave(rec,month);						
							 MyHashMap dataHmL = (MyHashMap)hm_data.get("month"+month);
							 CscTime c = new CscTime(dataHmL.getFloat("data12"));
							 c.add(getLeave(rec.getFloat("m_lv")));
							 dataHmL.put("data12", c.getFloat());
						 }
						 if(rec.getDouble("lt")>0){
							 setDataLate("month"+month,rec.getDouble("lt"));
						 }
						 if(rec.getDouble("ot1")>0||rec.getDouble("ot5")>0||rec.getDouble("ot3")>0){
							 setDataOT("month"+month,rec);
						 } 

						 // The current row becomes the comparison base only after all updates, so
						 // the next row is always compared with this one.
						 dateTemp = rec.getString("dateid");
						 empTemp = rec.getString("employeeid");  
						 eventTemp = rec.getString("eventgrp");
						 i++;

					}
				} while(in1.next()); 
		}catch(Exception e){
		   	MyLog.error(this, e);
		}
	}		
	/**
	 * Counts the row for its employee in the month's hm_emp map. It then credits hour_d to data5
	 * (actual work) for an event group T row that starts a new run: the first row, a new employee,
	 * a new date or a change of event group for the same employee. Two consecutive T rows of one
	 * employee on one day add 8.0 once, not 16.0.
	 */
	private void setDataEmp(DbRecord rec,int month,String dateTemp,String empTemp,String eventTemp,int i){
		try{
			int ie = 0;
			MyHashMap empH = (MyHashMap)hm_emp.get("month"+month);
			MyHashMap data = (MyHashMap)hm_data.get("month"+month);
			if(empH.containsKey(rec.getString("employeeid"))){
				ie = Integer.parseInt(empH.getString(rec.getString("employeeid")));
				ie++;
				empH.put(rec.getString("employeeid"),ie);
			}else{
				empH.put(rec.getString("employeeid"),1);
			}
			// Actitvity
			if(rec.getString("EVENTGRP").equals("T")&& (!rec.getString("employeeid").equals(empTemp) || 
					(rec.getString("employeeid").equals(empTemp) && !rec.getString("eventgrp").equals(eventTemp)) || !rec.getString("dateid").equals(dateTemp) || i==1 )){
				float actual = Float.parseFloat(data.getString("data5"));  // 5 actual work
				CscTime c = new CscTime(actual);
 				c.add(Float.parseFloat(String.valueOf(hour_d)));
			    data.put("data5", c.getFloat());					 
			}			
		}catch(Exception e){
		   	MyLog.error(this, e);
		}
	}
	/**
	 * Rounds leave up to a 2-hour block with a cap of 8: 1.5 gives 2, 3 gives 4, 5.5 gives 6, and
	 * 7 or 12 give 8. Zero or negative hours come back unchanged.
	 */
	private float getLeave(float time){
		// cacul by 0-2,2-4,4-6,6-8
		float result = time;
		if(time > 0 && time<=2){
			result=2;
		}else if (time>2 && time<=4){
			result=4;
		}else if (time>4 && time<=6){
			result=6;
		}
		if(time > 6){
			result = 8;
		}
		return  result;
	}
	/**
	 * data3 becomes the number of distinct employee ids with rows in that month; iemp is reset
	 * after each month.
	 */
	private void countEmp(){
		try{
			int iemp = 0;
			 for (int i =1;i<=12;i++){	
				MyHashMap empH = (MyHashMap)hm_emp.get("month"+i);
				for (Iterator it = empH.keySet().iterator(); it.hasNext();) {
					it.next();
					iemp++;
				}
				MyHashMap dataEmp = (MyHashMap)hm_data.get("month"+i);
				dataEmp.put("data3", iemp);
				iemp = 0;
			 }			 
		}catch(Exception e){
		   	MyLog.error(this, e);
		}
	}
	// set Title Leave_Paid,Leave_UnPaid,Leave_Other,Leave_Other
	// data 7,8,9,10
	// set Data Laeve_Detail
	// data 7,8,9,10,11 , 12 = total (sum 7-11 )
	private void getDataML(){
		// Takes up to four leave group codes from col01..col04 of the first MLEAVE_REPORT row
		// matching CODEID; a blank CODEID leaves the filter empty. It then reads their
		// descriptions from MEVENTGRP in the chosen language. colH1..colH4 get each column's
		// title, or an empty string when the column is blank or its group has no description.
		try{ 
			String codecol = "";
			String sql = "";
			String key = "";
			String sqlMev = "";
			 if(param.containsKey("CODEID")){
				 String code  =(String)param.get("CODEID");
				 if(!code.trim().equals("")){
					 codecol = code;
				 }			 
			 }
			 if(!codecol.equals("")){
				 sql = "CODEID='"+codecol.replace("'", "''")+"'";			
			 }
			 DbInquiry in1 = new InitialInquiry(getUProfile()).getDbInquiry();
			 in1.initMyTable("MLEAVE_REPORT", "", "");
			 in1.setColumn("*");			
			 in1.setFilter(sql);
			 in1.refresh(); 
			 in1.next();
			 for(int i =1;i<=4;i++){ 
				 if(!in1.getString("col0"+i).equals("")){
						hm_dataL.put("col_id0"+i, in1.getString("col0"+i));		
						if(key.equals("")){
							// Builds a quoted list like 'A','B' for the eventgrpid IN filter
							// below.
							key = key+"'"+in1.getString("col0"+i)+"'";
						}else{
							key = key+","+"'"+in1.getString("col0"+i)+"'";
						}						
				 }
			}			 
			 if(!key.equals("")){ 
				 sqlMev = "eventgrpid in ("+key+")";
			 }
			 DbInquiry in2 = new InitialInquiry(getUProfile()).getDbInquiry();
		     in2.initMyTable("MEVENTGRP", "", "");   
		     in2.setColumn("*");
		     in2.setFilter(sqlMev);
		     in2.refresh();
		     while(in2.next()){
		    	 if(lang.equalsIgnoreCase("ENG")){
		    		 hm_dataL.put(in2.getString("eventgrpid"),in2.getString("edesc"));
		    	 }else{
		    		 hm_dataL.put(in2.getString("eventgrpid"),in2.getString("tdesc"));
		    	 }		    	
		     }
		     for(int i=1;i<=4;i++){
		    	 if(!(hm_dataL.get(hm_dataL.get("col_id0"+i)) ==null)){
		    		 hm_data.put("colH"+i,hm_dataL.get(hm_dataL.get("col_id0"+i)));
		    	 }else{
		    		 hm_data.put("colH"+i,""); 
		    	 }		    	 
		     }		     
		 }catch(Exception e){
			  	MyLog.error(this, e);
		 }
	 }
	/**
	 * When lv_ty matches col_id0i (case-insensitive), the rounded leave goes to data(6+i), i.e.
	 * data7..data10; a type matching no configured column goes to data11. For example, lv_ty equal
	 * to col_id02 with m_lv 3 adds 4 hours to data8.
	 */
	private void setDataLeave(DbRecord rec, int month){
		 try{
			String tmp  ;
			boolean dataL = true;
			int colLv = 6;
			float lv = 0.0f,other = 0.0f;
			FormulaString fs = new FormulaString();
			MyHashMap dataHmL = (MyHashMap)hm_data.get("month"+month);
			for(int i =1;i<=4;i++){
				tmp = (String)hm_dataL.get("col_id0"+i);
				if(tmp != null && tmp.equalsIgnoreCase(rec.getString("lv_ty"))){
					 colLv = colLv + i;
						lv = Float.parseFloat(dataHmL.get("data"+colLv).toString());
						CscTime c = new CscTime(lv);
						c.add(getLeave(rec.getFloat("m_lv")));
						dataHmL.put("data"+colLv, c.getFloat());
					 dataL = false;	
				}	
			}
			if(dataL){
				other = Float.parseFloat(dataHmL.get("data11").toString());
				CscTime c = new CscTime(other);
				c.add(getLeave(rec.getFloat("m_lv")));
				dataHmL.put("data11", c.getFloat());
			}
		 }catch(Exception e){
			 	MyLog.error(this, e);
		 }			
	 }  
	
	// setLate 
	// lt  time
	//data 13 -- less 15 min
	//data 14 -- >15min
	// data 15 -- total
	private void setDataLate(String month,double late){
		int calT = 0;
		MyHashMap dateH = (MyHashMap)hm_data.get(month);
		if(late <= 0.15){
			calT = Integer.parseInt(dateH.get("data13").toString());
			calT++;
			dateH.put("data13", calT);
		}else if(late>0.15){
			calT = Integer.parseInt(dateH.get("data14").toString());
			calT++;
			dateH.put("data14", calT);
		}
		if(late>0){
			calT = Integer.parseInt(dateH.get("data15").toString());
			calT++;
			dateH.put("data15", calT);
		}
	}
	 // OT
	 // setDATA OT 
	 // Data (16,17,18) for ot 1,5,3
	 // collection (22,23) internal + external
	private void setDataOT(String month,DbRecord rec){
		 try{
			float ot = 0.0f;
			MyHashMap dataOT = (MyHashMap)hm_data.get(month);
			if(rec.getDouble("ot1")>0){
				ot = Float.parseFloat(dataOT.get("data16").toString());
				CscTime cs = new CscTime(ot);
				cs.add(rec.getFloat("ot1"));
				dataOT.put("data16", cs.getFloat());
			}	
			if(rec.getDouble("ot5")>0){
				ot = Float.parseFloat(dataOT.get("data17").toString());
				CscTime cs = new CscTime(ot);
				cs.add(rec.getFloat("ot5"));
				dataOT.put("data17", cs.getFloat());
			}if(rec.getDouble("ot3")>0){
				ot = Float.parseFloat(dataOT.get("data18").toString());
				CscTime cs = new CscTime(ot);
				cs.add(rec.getFloat("ot3"));
				dataOT.put("data18", cs.getFloat());
			}
			if(rec.getDouble("ot1")>0||rec.getDouble("ot5")>0||rec.getDouble("ot3")>0){
				// collection
				if(hm_Collection.containsKey(rec.getString("bu2"))){
					ot = Float.parseFloat(dataOT.get("data22").toString());
					CscTime cs = new CscTime(ot);
					cs.add(rec.getFloat("ot1"));
					cs.add(rec.getFloat("ot5"));
					cs.add(rec.getFloat("ot3"));
					dataOT.put("data22", cs.getFloat());
				}else{
					ot = Float.parseFloat(dataOT.get("data23").toString());
					CscTime cs = new CscTime(ot);
					cs.add(rec.getFloat("ot1"));
					cs.add(rec.getFloat("ot5"));
					cs.add(rec.getFloat("ot3"));
					dataOT.put("data23",cs.getFloat());
				}			
			}
		}catch(Exception e){
			 	MyLog.error(this, e);
		}	 
	}
	// get leave ratio = data 6
	// total leave /total time  (working &leave)*100
	// data6 ration , data12 total leave time
	//work time (DATA4)
	//data7 -> 11 leave(working + not working) time 
	private void setLeaveRatio(){
		float work =0.0f , leaveT= 0.0f;
		double ratio = 0;
		for(int i =1;i<=12;i++){
			 ratio = 0;
			 leaveT = 0.0f;
			 work = 0.0f;
			 MyHashMap hashL = (MyHashMap)hm_data.get("month"+i);
			 CscTime c = new CscTime();
			 leaveT = leaveT+ Float.parseFloat(hashL.getString("data7"))+Float.parseFloat(hashL.getString("data8"))+
			 Float.parseFloat(hashL.getString("data9"))+Float.parseFloat(hashL.getString("data10"))+Float.parseFloat(hashL.getString("data11"));
			 hashL.put("data12", leaveT);
			 work = Float.parseFloat(hashL.get("data4").toString());
			 if(work >0 ){
				 ratio = ((leaveT*100)/(work));
			 }
			 hashL.put("data6", ratio);
			 
		}		
	}	
	//  set value -- 23 & 0.00
	private void setDecimal(){
		double value = 0;
		String data = "",tmp  = "";
		DecimalFormat df = new DecimalFormat("0.00");
		FormulaString fs = new FormulaString();
		for(int i =1;i<=12;i++){
			MyHashMap hm = (MyHashMap)hm_data.get("month"+i);
			for(int k =4;k<=12;k++){
				data =  df.format(Double.parseDouble(hm.getString("data"+k)));
				value = fs.Tm_To_Dec(Double.parseDouble(data));
				hm.put("data"+k,df.format(value)); 
			}
			for(int k =16;k<=19;k++){
				data = df.format(Double.parseDouble(hm.getString("data"+k)));
				value = fs.Tm_To_Dec(Double.parseDouble(data));
				hm.put("data"+k,df.format(value)); 							
			}
			for(int k =22;k<=23;k++){
				data =df.format(Double.parseDouble( hm.getString("data"+k)));
				value = fs.Tm_To_Dec(Double.parseDouble(data));
				hm.put("data"+k,df.format(value)); 							
			}
		}
	}
	// change hour * person = real time Hour minute
	// set Ratio (case have data data!=0)
	private void setDataTotal(){
		// For each month, data5 first becomes net worked hours (credited hours minus data12
		// leave), and each hour column gets a companion dataNs. Leave and work columns use
		// getTimeRate against hour_d; overtime columns use getRoundOTEasy. data4 is then rebuilt
		// as data5 plus data12 and data6 as the leave share of it. Months with nonzero data4 are
		// counted in leavecount.
		int count = 0;
		double value = 0, leaveRate = 0, result = 0, hWork = 0;
		String data = "",tmp  = "";
		DecimalFormat df = new DecimalFormat("0.00");
		ReportUDF rUDF = new ReportUDF();
		String t = "0";
		for(int i =1;i<=12;i++){
			MyHashMap hm = (MyHashMap)hm_data.get("month"+i);
			hWork = hour_d;
			// Example: 160 credited and 10 leave hours give data5 150.00; below, data4 becomes
			// 160.00 and data6 becomes 10*100/160 = 6.25.
			hm.put("data5", df.format(hm.getDouble("data5")-hm.getDouble("data12")));
			// data4 is still 0 on this pass; data4s is computed again after data4 is rebuilt
			// below.
			for(int k =4;k<=12;k++){
				hm.put("data"+k,df.format(hm.getDouble("data"+k)));
				if(hWork!=0){
					t = rUDF.getTimeRate(hm.getString("data"+k), String.valueOf(hWork));	
					hm.put("data"+k+"s",t.replaceAll(",",""));
				}else{
					hm.put("data"+k+"s","0.00");
				}
			} 
			for(int k =16;k<=19;k++){	
				// k runs upward, so data16s..data18s already exist when data19 is built from them;
				// data19 therefore totals the rounded overtime.
				if(k==19){
					CscTime c = new CscTime();	
					c.add(hm.getFloat("data16s"));
					c.add(hm.getFloat("data17s"));
					c.add(hm.getFloat("data18s"));
					hm.put("data19",c.getFloat());
				}
				hm.put("data"+k,df.format(hm.getDouble("data"+k)));
				t = rUDF.getRoundOTEasy(hm.getString("data"+k));				
				hm.put("data"+k+"s",t.replaceAll(",",""));
			}
			for(int k =22;k<=23;k++){
				hm.put("data"+k,df.format(hm.getDouble("data"+k)));
				t = rUDF.getRoundOTEasy(hm.getString("data"+k));				
				hm.put("data"+k+"s",t.replaceAll(",",""));
			}
			hm.put("data4",df.format(hm.getDouble("data5")+hm.getDouble("data12")));
			MyLog.debug(this,"m="+i+":"+hm.getDouble("data5")+":"+hm.getDouble("data12"));
			// A month with no hours gets ratio 0 and is left out of leavecount.
			if(hm.getDouble("data4") !=0){
				result = ((hm.getDouble("data4")-hm.getDouble("data5"))*100)/ hm.getDouble("data4");
				count++;
			}else{
				result = 0;
			}
			hm.put("data6",df.format(result));
			t = rUDF.getTimeRate(hm.getString("data4"), String.valueOf(hWork));			
			hm.put("data4s",t.replaceAll(",",""));
		}
		hm_data.put("leavecount", String.valueOf(count));
	}
	// (sum all data in field)
	private void sumTotalData(){
		// Adds the twelve months into yearly totals stored as col2..col23. Days, headcount and
		// late counts are summed raw, hour columns use their rounded dataNs values, and overtime
		// goes through CscTime. col6 is the mean of data6 over the months counted in leavecount.
		double col2 = 0,col3 = 0, col4 = 0,col5 = 0,col6 = 0, col7 = 0,col8 = 0,
		col9 = 0,col10 = 0, col11 = 0,col12 = 0;
		int col13 = 0,col14 = 0,col15 = 0;
		CscTime col16 = new CscTime(0.0f), col17 = new CscTime(0.0f), col18 = new CscTime(0.0f), col19 = new CscTime(0.0f), col22 = new CscTime(0.0f), col23 = new CscTime(0.0f);
		for(int i =1;i<=12;i++){
			MyHashMap hm = (MyHashMap)hm_data.get("month"+i);
			col2 = col2+hm.getDouble("data2");
			col3 = col3+hm.getDouble("data3");
			MyLog.debug(this,"4 month="+i+" : "+hm.getDouble("data4")+" : "+hm.getDouble("data4s")+" : "+col4);
			col4 = col4+hm.getDouble("data4s");
			col5 = col5+hm.getDouble("data5s");
			col6 = col6+hm.getDouble("data6");
			col7 = col7+hm.getDouble("data7s");
			col8 = col8+hm.getDouble("data8s");
			col9 = col9+hm.getDouble("data9s");
			col10 = col10+hm.getDouble("data10s");
			col11 = col11+hm.getDouble("data11s");
			col12 = col12+hm.getDouble("data12s");
			col13 = col13+hm.getInt("data13");
			col14 = col14+hm.getInt("data14");
			col15 = col15+hm.getInt("data15");
			col16.add(hm.getFloat("data16s"));
			col17.add(hm.getFloat("data17s"));
			col18.add(hm.getFloat("data18s"));
			col19.add(hm.getFloat("data19s"));
			col22.add(hm.getFloat("data22s"));
			col23.add(hm.getFloat("data23s"));
		}		
		hm_data.put("col2",col2);
		hm_data.put("col3",col3); 
		hm_data.put("col4",col4);
		hm_data.put("col5",col5);
		hm_data.put("col6",col6/hm_data.getInt("leavecount"));
		hm_data.put("col7",col7);
		hm_data.put("col8",col8);
		hm_data.put("col9",col9);
		hm_data.put("col10",col10);
		hm_data.put("col11",col11);
		hm_data.put("col12",col12);
		hm_data.put("col13",col13);
		hm_data.put("col14",col14);
		hm_data.put("col15",col15);
		hm_data.put("col16",col16.getFloat());
		hm_data.put("col17",col17.getFloat());
		hm_data.put("col18",col18.getFloat());
		hm_data.put("col19",col19.getFloat());
		hm_data.put("col22",col22.getFloat());
		hm_data.put("col23",col23.getFloat());
	}	
	/**
	 * Resolves report fields. A name containing $ is read from inside a nested map. A top-level
	 * hm_data key such as year, colH1 or col12 is returned through toString. Any other name goes
	 * to the parent, which is how companyid is read in assignField.
	 */
	@Override
	public String getString(String field)
  	{
		if(field.indexOf("$")>= 0){
			return getStringSubH(field);
	    }else if(hm_data.containsKey(field)){
	    	return hm_data.get(field).toString(); 
	    }else{
	    	return super.getString(field);  
	    }
	}
 	// field as "name$key" reads key from the map stored under name
 	private String getStringSubH(String field)
 	{
	  	// A name is required before the $: month3$data5 returns data5 of month3, while $data5 or
	  	// an unknown name or key falls back to the parent.
	  	if(field.indexOf("$")>0)
	  	{
	  		String fname = field.substring(0,field.indexOf("$")); 
	  		String lname = field.substring(field.indexOf("$")+1,field.length());  
	  		if(hm_data.containsKey(fname)){
				MyHashMap dateF = (MyHashMap)hm_data.get(fname);
				if(!(dateF.get(lname) == null)){
					return String.valueOf(dateF.get(lname));
				} 
		 	}
		}
	  	return super.getString(field); 
	}
  	// Collection_Code
  	private void readCollection_Code(){
  		try{
  			// Codes are split on commas; StringTokenizer drops empty pieces, duplicates collapse
  			// to one key, and surrounding spaces stay part of a code.
  			if(param.containsKey("COLLECTION_CODE")){
    			String code = "";
    			 String tmp =  (String)param.get("COLLECTION_CODE");
    			 StringTokenizer tokenizer = new StringTokenizer(tmp, ",");
    			 while(tokenizer.hasMoreTokens()){
    				  code = tokenizer.nextToken(); 
    				  hm_Collection.put(code, code);
    			 }  			
    		}
  		}catch(Exception e){
		   	MyLog.error(this, e);
		}
  	}
}
