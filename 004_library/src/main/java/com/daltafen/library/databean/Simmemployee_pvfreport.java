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
					// The start column name comes from global config EM1001, falling back to
					// "startdate" if reading it fails.
					fdName=StaticConfig.getConfigGlobal("EM1001");   
				}catch(Exception ex){
					MyLog.error(this,ex);
					fdName="startdate";
				}
			
				CscCalendar startDate= new CscCalendar(getString(fdName)); 
				CscCalendar endDate= new CscCalendar(); 
				// Service ends at endworkdate only for status "y" with a non-empty end date;
				// otherwise it runs to today.
				if(getString("status").equalsIgnoreCase("y")&&(getString("endworkdate")!=null&&!getString("endworkdate").equals(""))){
					endDate= new CscCalendar(getString("endworkdate"));
				}
				int[] dates=startDate.getCountDMY(endDate);
				String tmp="";
				String year =""+dates[0];
				String month=""+ dates[1];
				String day=""+dates[2];   
				// years.months of service, mapped to a benefit percentage below
				result=year+"."+month;    
				// 0 years 7 months reads as 0.7 and gives 50; 3 years 2 months reads as 3.2 and
				// gives 60.
				double rs =Double.valueOf(result);
				if(rs<0.6){
					result="0";
				}else if(rs>=0.6&&rs<3.0){ 
					result="50";
				}else if(rs>=3.0&&rs<4.0){
					result="60";
				}else if(rs>=4.0&&rs<5.0){
					result="80";
				}else if(rs>=5.0){
					result="100";
				}
			}catch(Exception e){
				// On any failure the field is set to an empty string.
				MyLog.error(this,e);
			}
			fm.set(result);
		}else{
			fm=super.getField(fieldName); 
		}
		return fm;
	}
}
