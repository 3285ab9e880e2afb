/*
 * Adds a computed "ages" field to a family member record, giving the age from birthday to today as
 * two-digit years and months.
 */
package com.daltafen.library.databean;

import com.daltafen.library.database.FieldManager;
import com.daltafen.library.utilities.CscCalendar;

public class Simmempl_familywel extends Mempl_family {
	 
	public String getStringAges() { 
		CscCalendar cs=new CscCalendar(getString("birthday"));
		
		int year=0,month=0,day=0;
		int[] i=cs.getCountDMY(new CscCalendar());
		year=i[0];
		month=i[1];
		day=i[2];
		String ages="";
		 
			String yearS =""+year;
			String monthS=""+ month;
		String dayS=""+day; 
			if(yearS.length()==1){ yearS="0"+yearS;}
			if(monthS.length()==1){ monthS="0"+monthS;}
			if(dayS.length()==1){ dayS="0"+dayS;}
			// E.g. 5 years 3 months gives "05.03"; the padded day count is not included.
			ages= yearS+"."+monthS;
	 
		return ages;
	}
	
	public FieldManager getField(String fieldName){
		FieldManager fm=super.getField(fieldName); 
		// "ages" replaces the parent's field and is declared Double with two decimals.
		if(fieldName.equalsIgnoreCase("ages")){
			fm=initField("Double", "ages", 10, 2, "Ages");
			fm.setWorking(true);
			fm.setUProfile(userPro); 			
			 
			fm.set(this.getStringAges()); 
			
		} 
		
		return fm;
	}
}
