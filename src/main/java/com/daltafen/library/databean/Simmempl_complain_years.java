/*
 * For one employee and one welfare id taken from the request, postInqNext looks up the welfare's
 * budget amount and sums approved complaint costs per month of a caller-chosen date column within
 * a year, storing both in welData. getField exposes "budget" and the month keys as string fields,
 * and gives "0.0" for any other name the parent does not know.
 */
package com.daltafen.library.databean;

import com.daltafen.library.database.FieldManager;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.utilities.CscCalendar;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class Simmempl_complain_years extends Memployee {
	/**
	 * Holds "budget" as a Double from WELAMOUNT and, for each month, "month" plus the calendar's
	 * getMM value mapped to a Double cost sum.
	 */
	HashMap welData=null;
	DbInquiry complain=null;
	DbRecord welfare=null;
	public void postInqNext(){
		try{ 
			welData=new LinkedHashMap();
			CscCalendar cs=new CscCalendar();
			String years=param.containsKey("YEARS")&&param.get("YEARS").toString().length()>0?param.get("YEARS").toString():String.valueOf(cs.getYear());
			String welid=param.containsKey("WELFAREID")?param.get("WELFAREID").toString():""; 
			String fieldFilter=param.containsKey("FIELDFILTER")?param.get("FIELDFILTER").toString():""; 
			// the date column is used as a column name in the filter and ordering
			if(!fieldFilter.matches("[A-Za-z_][A-Za-z0-9_]*")){
				throw new IllegalArgumentException("Invalid column name: "+fieldFilter);
			}
			// quote-escape request values used inside SQL literals
			String yearFilter=" "+fieldFilter+" like '"+years.replace("'", "''")+"%' and welid='"+welid.replace("'", "''")+"'"; 
			 
				
				if(welfare==null){
				welfare= new InitialRecord(getUProfile()).getDbRecord("Simmwelfare_nstda",false);
				welfare.setColumn("welid,companyid,welcost,welamount,condition"); 
				}
				// welData is recreated at the top of the method, so the budget lookup runs on
				// every call; the budget is stored only when exactly one welfare row matches.
				if(!welData.containsKey("budget")){
				welfare.set("welid", welid);
				welfare.set("companyid",getString("companyid"));
				if(welfare.search()==1){
					
					welData.put("budget", Double.parseDouble(welfare.getString("WELAMOUNT")));
				} 
				}
		 	
			
			
			if(complain==null){ 
				complain=new InitialInquiry(getUProfile()).getDbInquiry();
				complain.initMyTable("mcomplain","","employeeid");
				complain.setColumn("welid,complainid,caseid,companyid,employeeid,cost,reqcost,status,approvestatus,approvedate,startdate,enddate");  
			}
			String filter="status='1' and approvestatus='1' and employeeid='"+getString("employeeid")+"'";  
			// E.g. FIELDFILTER approvedate, YEARS 2024 and WELFAREID W01 add "approvedate like
			// '2024%' and welid='W01'" to the approved-status filter.
			complain.setFilter(filter+" and "+yearFilter); 
			complain.setOrderBy("employeeid,"+fieldFilter);
			complain.refresh(); 
			String month="";
			double sumall=0,tmpemp=0;
			while(complain.next()){ 
				cs=complain.getCurrentDbRecord().getCscCalendar(fieldFilter);
				month="month"+cs.getMM(); 
				// Costs of 100 and 50 in the same month accumulate to 150.0 under that month's
				// key.
				if(welData.containsKey(month)){
					tmpemp=(Double)welData.get(month);
					tmpemp=tmpemp+complain.getCurrentDbRecord().getDouble("cost");
				}else{
					tmpemp=complain.getCurrentDbRecord().getDouble("cost");	
				} 
				sumall += tmpemp;  
				welData.put(month, tmpemp); 
			} 
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	public FieldManager getField(String fieldName){
		FieldManager fm=super.getField(fieldName);  
		if(fm==null&&welData!=null){
			fm=initField("String", fieldName, 100, 0, fieldName);
			fm.setWorking(true);
			fm.setUProfile(getUProfile());  
			String value="0.0";
			if(welData.containsKey(fieldName)){
				 
				value=String.valueOf((Double)welData.get(fieldName));
				if(value.length()==0){
					value="0.0";
				} 
			}
			fm.set(value);
		}
		return fm;
	}
}
