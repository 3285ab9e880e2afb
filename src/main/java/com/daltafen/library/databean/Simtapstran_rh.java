/*
 * Adds the self-assessment list "mytastran_kc" to the parent's lists, reusing it if already
 * registered. Its filter is always reset to this assessee's AP30 rows where the assessor equals
 * the assessee before init.
 */
package com.daltafen.library.databean;

import java.util.HashMap;

public class Simtapstran_rh extends Simtapstran {

	protected void initMyDataList() {
		
		super.initMyDataList();
		
		MyDataList mytastran_kc = null;
	
		// Covers the parent leaving no map.
		if(mydatalist == null){
			mydatalist = new HashMap();
		}
			
		if(!mydatalist.containsKey("mytastran_kc")){
			mytastran_kc =  new MyDataList(getUProfile());
			mytastran_kc.setDbXmlName("EMPVIEW/APP_EMV707_2");
			mydatalist.put("mytastran_kc",mytastran_kc);
	
		}else{
			mytastran_kc = mydatalist.get("mytastran_kc");
		}
		
		String filter =  " tapstran.apsassessor = tapstran.apsassessy \tand tapstran.apsassessy = '"+String.valueOf(getString("apsassessy")).replace("'", "''")+"' ";
	
			   filter += "\tand tapstran.astid = 'AP30' ";
	
			
	
		mytastran_kc.setFilter(filter);
	
		mytastran_kc.init();
		
	}
}
