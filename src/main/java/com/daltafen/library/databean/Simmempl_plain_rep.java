/*
 * After each employee row is read, postInqNext counts the employee's family health rows and finds
 * the months between the plan effective date and the coming 1 June. It then splits the fixed PL001
 * monthly cost into all months but the last, plus a final month that absorbs rounding. The results
 * go into hprop, which getField exposes as working fields for names the parent does not know.
 */
package com.daltafen.library.databean;

import com.daltafen.library.database.FieldManager;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.utilities.CscCalendar;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.HashMap;

public class Simmempl_plain_rep extends Memployee {
	protected DbInquiry fhealthy=null;
	protected DbRecord empfix=null;
	protected HashMap hprop=null; 
	 
	public void postInqNext(){
		try{
			double famcost=0.0;
			hprop=new HashMap(); 
			if(fhealthy==null){
				fhealthy=new InitialInquiry(getUProfile()).getDbInquiry();
				fhealthy.initMyTable("mempl_fhealth","","");
				fhealthy.setColumn("employeeid,familyid,years,line_no,companyid,cost,planid,regno");
				
			}
			if(empfix==null){
				empfix=new InitialRecord(getUProfile()).getDbRecord("mempl_fix");
				empfix.setColumn("employeeid,companyid,fixtabid,emp_data");
			}
			
			fhealthy.setFilter("employeeid='"+getString("employeeid")+"'");
			
			fhealthy.refresh();
			int famcount=0;
			while(fhealthy.next()){
			  
				famcount++;   
			} 
			  
			CscCalendar cs=new CscCalendar();
			int year=cs.getYear();
			// From June onward the target is next year's 1 June: in March 2024 it is 2024-06-01,
			// and in July 2024 it is 2025-06-01.
			if(Integer.parseInt(cs.getMM())>5){
				year++;
			}
			cs=new CscCalendar(year+"-06-01");
			CscCalendar cs2=getCscCalendar("eff_plandate"); 
			int day[]=cs.getCountDMY(cs2);				
			
			int mn=day[1];	
			
			// A difference of exactly one year and zero months counts as 12 months.
			if(day[0]==1 && mn==0){  
				mn=12;
			}  
			
			double empfixcost=0.0;
			empfix.set("employeeid",getString("employeeid"));
			empfix.set("fixtabid","PL001");
			empfix.set("companyid", getString("companyid"));  
			if(empfix.search()==1){ 
				empfixcost=empfix.getDouble("emp_data");
			} 
			
			 
			double empcost11=0.0;
			double empcost12=0.0;
			String empcost11desc="", empcost12desc="";
			
			new DecimalFormat("####0");
		 
			// Covers mn-1 months, so an mn of 1 or less leaves the total at 0.
			for(int i=1;i<mn;i++){ 
				empcost11+=empfixcost;
			}	
			empcost11desc=cs2.getThaiShortMonth()+" "+cs2.getEngYY();	 
			
			
			// Moves to the month before the last; e.g. an effective date in January with mn 5
			// gives "Jan - Apr" here and May for the final month.
			cs2.incMonth((mn-2));
			 
			 
			empcost11desc+=" - "+cs2.getThaiShortMonth()+" "+cs2.getEngYY();	
			 
			cs2.incMonth(1);	 
			empcost12desc=cs2.getThaiShortMonth()+" "+cs2.getEngYY();
			  
			BigDecimal value = new BigDecimal(empcost11);
			value = value.setScale(0, RoundingMode.UP);   
			BigDecimal value2 = new BigDecimal(empfixcost);
			value2 = value2.setScale(0, RoundingMode.DOWN);   
			 	  
			// The final month is the fixed cost rounded down plus the amount the earlier total was
			// rounded up: 100.5 a month with mn 4 gives 301.5, so 302-301.5+100 = 100.5, and
			// costall becomes 402.
			empcost12=value.doubleValue()-empcost11+value2.doubleValue();
			 
		 	empcost11+=empcost12+famcost; 
			hprop.put("costall",empcost11);   
			hprop.put("cost11",empfixcost);   
			hprop.put("cost12",empcost12);
			hprop.put("famcount",famcount); 
			hprop.put("nextyears", year);
			hprop.put("cost11desc",empcost11desc );
			hprop.put("cost12desc",empcost12desc );
			hprop.put("costalldesc",String.valueOf(mn));
			 
				  
		}catch(Exception ex){
			ex.printStackTrace();
			
		}
	}
	
	public FieldManager getField(String fieldName) {
		FieldManager fm=super.getField(fieldName);
		 
		if(fm==null&&hprop!=null&&hprop.containsKey(fieldName)){
			fm=initField("String", fieldName, 100, 0, fieldName);
			fm.setWorking(true);
			fm.setUProfile(getUProfile());
			Object value=hprop.get(fieldName);
			if(value instanceof Double){
				Double dvalue=(Double)value;
				fm.set(dvalue.doubleValue());
			}else if(value instanceof Integer){		
				Integer ivalue=(Integer)value;
				fm.set(ivalue.intValue());
			}else{
				fm.set((String)value);	 
			}
		}  
		
		return fm;
	}
}
