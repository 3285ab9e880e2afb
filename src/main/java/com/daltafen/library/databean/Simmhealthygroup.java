/*
 * Health-group record that test-runs its "condition" script before insert and update. It also
 * serves "caption" fields built from label rows in mhealthygroup1. Labels are loaded once per
 * healthygid and cached in hg; tmp holds the map for the group being read.
 */
package com.daltafen.library.databean;

import bsh.EvalError;
import bsh.Interpreter;

import com.daltafen.library.database.DataSet;
import com.daltafen.library.database.FieldManager;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.utilities.MyLog;

import java.util.HashMap;

public class Simmhealthygroup extends Mhealthygroup {
	 private HashMap hg = new HashMap();
	 private HashMap tmp = new HashMap();
	
	 /**
	  * Binds emp to a new Simmemployee_wel record that is never searched, so this only checks that
	  * the script evaluates. An empty condition always passes. The error is logged in English when
	  * lang is "eng" and in Thai otherwise.
	  */
	 public boolean checkSigntag(){

			Interpreter in = new Interpreter(); 
			String condition = "";
			condition = getString("condition");
			
			if(condition.length()>0){
				DbRecord empRec = new InitialRecord(getUProfile()).getDbRecord("Simmemployee_wel");
				Memployee emp = (Memployee)empRec;
				
				try {
					in.set("emp", emp);
					in.eval(condition);
					MyLog.debug(this,"      ----- " + getString("condition"));
				} catch (EvalError  ex1) {
						if(getUProfile().get("lang").toString().equalsIgnoreCase("eng"))
							MyLog.error(this,getUProfile(),"Condition is wrong : "+ex1);
						else
							MyLog.error(this,getUProfile(),"ระบุเงื่อนไขไม่ถูกต้อง : "+ex1);
					return false;
				}
			}
		return true;
	}
	 
	 	/**
	 	 * Save is refused when the condition fails; the parent trigger's own result is ignored.
	 	 */
	 	protected boolean preInsertTrigger() throws Exception{
			super.preInsertTrigger();
			if(!checkSigntag()) return false;
			return true;
		}
		
		protected boolean preUpdateTrigger() throws Exception{
			super.preUpdateTrigger();
			if(!checkSigntag()) return false;
			return true;
		}
	 
	  public FieldManager getField(String fieldName){
		  
		  FieldManager fm = super.getField(fieldName);
		  // caption fields are built on demand from the labels in mhealthygroup1
		  if(fm==null && fieldName.indexOf("caption")>-1 ){
			  fm = initField("String", fieldName, 30, 0, fieldName);
			  fm.setWorking(true);
			  
			  String groupid = getString("healthygid");
			  if(!hg.containsKey(groupid))
			  {
				  // A null map means loading failed; nothing is cached, so the next call tries
				  // again.
				  tmp = setHealthygroup(groupid);
				  if(tmp==null) return null;
				  hg.put(groupid, tmp);
				  
			  }else{
				  
				  tmp = (HashMap)hg.get(groupid);
			  }
			  
			  // "captionsize" holds the label count, for example 3 when the group has three active
			  // lines.
			  if(fieldName.toLowerCase().equals("captionsize"))
			  {
				  fm.set(tmp.size());
			  }else {
				  if(tmp.containsKey(fieldName.toLowerCase())){
					  fm.set((String)tmp.get(fieldName.toLowerCase()));  
				  }else{
					  return null;
				  }
			  }
			  
		  }
		return fm;
	  }
	  
	  private HashMap setHealthygroup(String healthygid){
		  try{
			  HashMap hm = new HashMap();
			  // Only lines with status '1' in the user's company are read, and quotes in
			  // healthygid are doubled.
			  String filter = " where healthygid='"+String.valueOf(healthygid).replace("'", "''")+"' and companyid='"+getUProfile().get("companyid")+"' and status='1'";
			  
			  DataSet ds = new DataSet("select * FROM mhealthygroup1 "+filter+" order by line_no",databaseName,"mhealthygroup1");
			  ds.setFetchAll(false);
			  ds.initConnection(getUProfile());
			  // Rows come ordered by line_no, so a repeated line_no keeps the label read last.
			  while(ds.next()){
				  hm.put("caption"+ds.getString("line_no"), ds.getString("labels"));
			  }
			  return hm;
		  }catch(Exception ex){
			  MyLog.error(this,getUProfile(),ex);
		  }
		  return null;
	  }

}
