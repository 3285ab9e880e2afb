/*
 * Filters fund-table rows for one employee. Once "_empid" has been set, foundData loads that
 * employee's memployee record and runs the row's "condition" text as a BeanShell script. A row is
 * rejected when the script sets chk to false or fails to evaluate.
 */
package com.daltafen.library.databean;

import bsh.EvalError;
import bsh.Interpreter;

import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialRecord;

public class Simmfundtable0 extends Mfundtable0 {
	private String empid = "";
	private DbRecord recemp = null;
	
	/**
	 * "_empid" is also put in param, so foundData can still recover it after the field is reset.
	 */
	public boolean set(String field, String data){
		if(field.equalsIgnoreCase("_empid")){
			this.empid = data;
			param.put("_empid", data);		
		}
		return super.set(field, data);
	}
	
	public boolean foundData(){
		super.foundData();
		String data = "true";
		
		if(param.containsKey("_empid")) empid = param.get("_empid").toString();
		if(empid.length()>0 || param.containsKey("_empid")){
			try{
				// The employee record is built once and reused, then searched again for each row.
				if(recemp==null){
					recemp = new InitialRecord(getUProfile()).getDbRecord("memployee");
					recemp.setGroupfield("testprocess");
				}
				recemp.set("employeeid",empid);
				recemp.set("companyid", getUProfile().get("companyid"));
				recemp.search();
				
				// the condition script may set chk to false to reject the row for this employee
				Interpreter in = new Interpreter(); 
				boolean chk = true;
				in.set("emp", (Memployee)recemp);
				in.set("chk",chk);
				try {
					// An EvalError rejects the row, but any other exception leaves data as "true",
					// so the row is kept.
					in.eval(getString("condition"));   
					data = in.get("chk")+"";
				} catch (EvalError  ex1) {
							ex1.printStackTrace();
							data = "false";
				}
				
			}catch(Exception ex){
				ex.printStackTrace();
			}
			if(data.equals("false")){
				return false;				
			}
			
		}
		
		// Rows that pass the condition, and all rows when no employee is given, take the parent's
		// result.
		return super.foundData();
	}
	
}
