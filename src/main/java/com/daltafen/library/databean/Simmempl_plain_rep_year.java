/*
 * Loads every healthy plan's employee and family cost once into hprop, keyed "empcost" or
 * "famcost" plus the planid. getField derives emprolecost and emprolefamcost from emp_plan_role,
 * and empcost and empfamcost from emp_plan; the family cost is multiplied by the number of the
 * employee's mempl_fhealth rows for the YEARS parameter. Created fields are cached in hfield and
 * their value is reset on each request, and getSecurity loads RSecurity_Memp_plan reflectively.
 */
package com.daltafen.library.databean;

import com.daltafen.library.database.DataSet;
import com.daltafen.library.database.FieldManager;
import com.daltafen.library.database.RSecurityManager;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.InitialInquiry;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class Simmempl_plain_rep_year extends Memployee {
	
	protected HashMap hprop=null;
	/**
	 * Maps a lowercased field name to its FieldManager, so repeated requests reuse one object and
	 * only overwrite its value.
	 */
	private HashMap hfield=new HashMap();
	public RSecurityManager getSecurity(){
		RSecurityManager rm= null;
		
		try{
			rm = (RSecurityManager) Class.forName("com.daltafen.library.security.RSecurity_Memp_plan").newInstance();
		}catch(Exception ex){ 
			ex.printStackTrace();
		}
		return rm;
	}
	public void postInqNext(){
		try{
			// Loaded only while hprop is null; no filter is set here, so every row the inquiry
			// returns is stored.
			if(hprop==null){
				hprop=new LinkedHashMap();
				DbInquiry healthy=new InitialInquiry(getUProfile()).getDbInquiry();
				healthy.initMyTable("mhealthyplan","","");
				healthy.setColumn("planid,companyid,empcost,famcost");
				healthy.refresh();
				while(healthy.next()){
					hprop.put("empcost"+healthy.getString("planid"), healthy.getString("empcost"));
					hprop.put("famcost"+healthy.getString("planid"), healthy.getString("famcost"));
				} 
			  
			} 
		}catch(Exception ex){
			// Resetting to null makes the next call retry the load; until then getPlanCost catches
			// the null access and returns "0".
			hprop=null;
			
		}
	}
	private FieldManager initSimField(String fieldName, String ftype, int width, int dec, String desc,String value){

		fieldName=fieldName.toLowerCase();
		// Capitalises only the first letter of the type, e.g. "string" becomes "String".
		ftype=String.valueOf(ftype.charAt(0)).toUpperCase()+ftype.substring(1,ftype.length());
		FieldManager fm=null; 
		if(hfield.containsKey(fieldName)){
			fm=(FieldManager)hfield.get(fieldName);
		}else{
			fm=initField(ftype, fieldName, width, dec, desc); 
			fm.setWorking(true);
			fm.setUProfile(getUProfile());
			hfield.put(fieldName, fm);
		}

		fm.set(value);
		return fm;
	}
	
	public FieldManager getField(String fieldName){
		FieldManager fm=super.getField(fieldName);
		 
		if(fm==null){
			if(fieldName.equalsIgnoreCase("emprolecost")){ 
				// A role of "P1" looks up "empcostP1", and an unknown code yields "0".
				fm=initSimField(fieldName, "String", 100, 0, fieldName,this.getPlanCost("empcost"+getString("emp_plan_role")));
				 
			}else if(fieldName.equalsIgnoreCase("emprolefamcost")){ 
				fm=initSimField(fieldName, "String", 100, 0, fieldName,"");
				
				int famused=0;
				try{
					// Counts family rows for the YEARS parameter; a missing parameter becomes the
					// text "null", and any query failure counts as 0.
					DataSet ds=new DataSet("select count(*)as famused FROM mempl_fhealth where employeeid='"+getString("employeeid")+"' and years='"+String.valueOf(param.get("YEARS")).replace("'", "''")+"'", databaseName,"mempl_fhealth");
					ds.setFetchAll(false);
					ds.initConnection(getUProfile());
					if(ds.next()){  
						famused=Integer.parseInt(ds.getString("famused"));
					} 
				}catch(Exception ex){
					famused=0;
				} 
				double dvalue=0;
				if(this.getString("emp_plan_role").trim().length()>0){
				 // A role with family cost "1500" and 3 family rows gives 4500.0, while a blank
				 // role leaves 0.
				 dvalue=Double.parseDouble(this.getPlanCost("famcost"+getString("emp_plan_role")))*famused;
				} 
				fm.set(dvalue);
			}else if(fieldName.equalsIgnoreCase("empcost")){ 
				fm=initSimField(fieldName, "String", 100, 0, fieldName,this.getPlanCost("empcost"+getString("emp_plan")));
			}else if(fieldName.equalsIgnoreCase("empfamcost")){ 
				fm=initSimField(fieldName, "String", 100, 0, fieldName,"");
				int famused=0;
				try{
					DataSet ds=new DataSet("select count(*)as famused FROM mempl_fhealth where employeeid='"+getString("employeeid")+"' and years='"+String.valueOf(param.get("YEARS")).replace("'", "''")+"'", databaseName,"mempl_fhealth");
					ds.setFetchAll(false);
					ds.initConnection(getUProfile());
					if(ds.next()){  
						famused=Integer.parseInt(ds.getString("famused"));
					} 
				}catch(Exception ex){
					famused=0;
				} 
				double dvalue=0;
				if(this.getString("emp_plan").trim().length()>0){
				 dvalue=Double.parseDouble(this.getPlanCost("famcost"+getString("emp_plan")))*famused;
				} 
				fm.set(dvalue);
			}
		}  
		 
		return fm;
	}
	private String getPlanCost(String code){
		String pcost="0";
		
		try{
			if(hprop.containsKey(code)){
				pcost=(String)hprop.get(code);
			}
		}catch(Exception ex){ 
		}
		
		return pcost;
	}
}
