/*
 * Replaces the data lists with two lists for this record's assessee: employee details
 * (APP_EMV707_1) and self-assessment rows where the assessor equals the assessee (APP_EMV707_2).
 * Quotes in the id are doubled, and a null id becomes "null" through String.valueOf.
 */
package com.daltafen.library.databean;

import java.util.HashMap;

public class Simtapstran_result extends Simtapstran {

	protected void initMyDataList() {
	
		MyDataList mytastran_emp =  new MyDataList(getUProfile());
	
		mytastran_emp.setDbXmlName("EMPVIEW/APP_EMV707_1");
	
		mytastran_emp.setFilter("memployee.employeeid = '"+String.valueOf(getString("apsassessy")).replace("'", "''")+"'");
	
		mytastran_emp.init();
	
	
	
		MyDataList mytastran_kc =  new MyDataList(getUProfile());
	
		mytastran_kc.setDbXmlName("EMPVIEW/APP_EMV707_2");
	
		mytastran_kc.setFilter(" tapstran.apsassessy = tapstran.apsassessor \tand tapstran.apsassessy = '"+String.valueOf(getString("apsassessy")).replace("'", "''")+"' ");
	
		mytastran_kc.init();
	
		mydatalist = new HashMap();
	
		mydatalist.put("mytastran_emp",mytastran_emp);
	
		mydatalist.put("mytastran_kc",mytastran_kc);
	
	}
}
