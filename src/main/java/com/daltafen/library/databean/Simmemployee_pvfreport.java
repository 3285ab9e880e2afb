/*
 * Adds a workagesdouble field holding a benefit percentage from length of service. Service is
 * measured from a configured start-date column to today, or to endworkdate for status "y"
 * employees who have one, and every other name is passed to the parent.
 */
package com.daltafen.library.databean;

import com.daltafen.library.database.FieldManager;
import com.daltafen.library.database.StaticConfig;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;

public class Simmemployee_pvfreport extends Memployee {
	public FieldManager getField(String fieldName) {
		String Lang=param.containsKey("__language")?(String)param.get("__language"):getUProfile().get("lang");
		FieldManager fm=super.getField(fieldName);  
		if(fieldName.equalsIgnoreCase("workagesdouble")){
			String result = "";
			fm=initField("String", "workagesdouble", 30, 0, "workagesdouble");  
			fm.setWorking(true);
			try{
				String fdName="startdate"; 
				try{
					// The column name comes from global config EM1001, falling back to startdate
					// if the lookup throws.
					fdName=StaticConfig.getConfigGlobal("EM1001");   
				}catch(Exception ex){
					MyLog.error(this,ex);
					fdName="startdate";
				}
			
				CscCalendar startDate= new CscCalendar(getString(fdName)); 
				CscCalendar endDate= new CscCalendar(); 
				if(getString("status").equalsIgnoreCase("y")&&(getString("endworkdate")!=null&&!getString("endworkdate").equals(""))){
					endDate= new CscCalendar(getString("endworkdate"));
				}
				int[] dates=startDate.getCountDMY(endDate);
				String tmp="";
				String year =""+dates[0];
				String month=""+ dates[1];
				String day=""+dates[2];   
				// months of service, mapped to a benefit percentage below: 7 months gives 50,
				// 10 months 50, 3 years 2 months (38) 60.
				int rs =dates[0]*12+dates[1];
				// At the boundaries, 5 months gives 0, 36 gives 60, 48 gives 80, and 60 or more
				// gives 100.
				if(rs<6){
					result="0";
				}else if(rs>=6&&rs<36){ 
					result="50";
				}else if(rs>=36&&rs<48){
					result="60";
				}else if(rs>=48&&rs<60){
					result="80";
				}else if(rs>=60){
					result="100";
				}
			}catch(Exception e){
				MyLog.error(this,e);
			}
			fm.set(result);
		}else{
			fm=super.getField(fieldName); 
		}
		return fm;
	}
}
