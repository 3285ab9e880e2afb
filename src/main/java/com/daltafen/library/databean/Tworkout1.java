/*
 * Bean for Tworkout1 lines. Before each insert and update, it refreshes the line's business units,
 * job, group, position, branch, boss, salary type and work area from the employee's MEMPLOYEE row
 * in the user's company.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.session.RecordCmp;
import com.daltafen.library.utilities.MyLog;

public class Tworkout1 extends RecordCmp{
	
	public Tworkout1()	{
		super("Tworkout1","Tworkout1 Table");
	}
  	
  	protected boolean preInsertTrigger() throws Exception {

  		boolean result = super.preInsertTrigger();
    	setEmployeeDetail();
    	
    	return result;
  	}
  	
  	protected boolean preUpdateTrigger() throws Exception {
  		
  		boolean result = super.preUpdateTrigger();
    	setEmployeeDetail();
    	
    	return result;
  	}	
	
	/**
	 * Copies only when search returns exactly one row; otherwise the fields keep their values.
	 * Errors are logged, so the save still goes ahead.
	 */
	private void setEmployeeDetail(){
		try{
      		DbRecord rec = new InitialRecord(userPro).getDbRecord("MEMPLOYEE");
      		rec.setColumn("*");
  			rec.setParam("rsc_skip", "true");
  			rec.set("employeeid", getString("employeeid"));
  			rec.set("companyid", userPro.get("companyid"));
      		if (rec.search()==1){
    			set("bu1",rec.getString("bu1"));
    			set("bu2",rec.getString("bu2"));
    			set("bu3",rec.getString("bu3"));
    			set("bu4",rec.getString("bu4"));
    			set("bu5",rec.getString("bu5"));
    			set("job",rec.getString("job"));
    			set("emp_group",rec.getString("emp_group"));
    			set("emp_position",rec.getString("emp_position"));
    			set("branch",rec.getString("branch"));
    			set("bossid",rec.getString("bossid"));
    			set("salatype",rec.getString("salatype"));
    			set("workarea",rec.getString("workarea"));
    		}
		}catch (Exception e){
			MyLog.error(this,e);
		}
	}
}
