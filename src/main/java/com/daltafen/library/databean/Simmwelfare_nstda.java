/*
 * Welfare variant that validates four scripts in one shared BeanShell interpreter: condition,
 * fixcondition, quantity and welcost. Each failure adds "<caption> ERROR : text<br>" to
 * messageErr, so all problems are reported together and checkMessage fails on any of them. Against
 * the parent, it binds a real Simmcomplain_nstda claim record and a family record. It also
 * overrides checkActive and builds a computed sumcost field.
 */
package com.daltafen.library.databean;

import bsh.EvalError;
import bsh.Interpreter;

import com.daltafen.library.database.FieldManager;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.session.keepLog;
import com.daltafen.library.utilities.MyLog;

public class Simmwelfare_nstda extends Simmwelfare {
	
	/**
	 * A "true" checkActive becomes "false" when checkFormula fails for the logged-in employee,
	 * company and this welid; an exception leaves it "true".
	 */
	public String getString(String field){
		String data=super.getString(field);
		if(field.equalsIgnoreCase("checkActive")&& data.equalsIgnoreCase("true")){
			try{
				DbRecord dbi = new InitialRecord(getUProfile()).getDbRecord("Simmcomplain_nstda");
				dbi.setColumn("welid,employeeid,complainid,caseid,cost,status,companyid,budyear");
				dbi.set("employeeid", getUProfile().get("employeeid").toString());
				dbi.set("companyid", getUProfile().get("companyid").toString());
				dbi.set("welid",getString("welid"));
				Simmcomplain_nstda sm = (Simmcomplain_nstda)dbi;
				if(!sm.checkFormula()){
					 data="false";
				}
			}catch(Exception e){
				MyLog.error((keepLog)this,e);
			}
		}
		return data;
	}

	public FieldManager getField(String fieldName){
		FieldManager fm = super.getField(fieldName);
		
		// sumcost is rebuilt on every read from getwelfareLimit using the inherited _empid, _wid
		// and _budid values.
		if(fieldName.equalsIgnoreCase("sumcost")){
			fm=initField(fieldName);
			DbRecord dbi = new InitialRecord(getUProfile()).getDbRecord("Simmcomplain_nstda");
			Simmcomplain_nstda sm = (Simmcomplain_nstda)dbi;
			double _sumcost = sm.getwelfareLimit( _empid , _wid , _budid);
			fm.set(_sumcost);
		}
		return fm;
	}
	
	
public void checkSigntag(){
		// Reset here because this method builds messageErr itself rather than relying on
		// checkMessage alone.
		messageErr="";
		
		Interpreter in = new Interpreter(); 
		String condition = "";
		String fixcondition = "";
		String qty = "";
		String welcost = "";
		String status = "";
		String flag = "0";
		condition = getString("condition");
		condition = condition.replace("&acute;", "'");
		fixcondition = getString("fixcondition");
		fixcondition = fixcondition.replace("&acute;", "'");
		qty = getString("quantity");
		qty = qty.replace("&acute;", "'");
		welcost = getString("welcost");
		welcost = welcost.replace("&acute;", "'");
	
		// sample request data so the scripts can be evaluated without a real request
		String sampledata = "{'employeeid':'000001','glcode':'0000001','kms':'200','amtreq':'200'}";
		setHparam(toHashMap(sampledata));
		
		// Unlike the parent, scripts get a real claim record as welfare plus a family record.
		Simmcomplain_nstda welfare = (Simmcomplain_nstda)new InitialRecord(getUProfile()).getDbRecord("Simmcomplain_nstda");
		DbRecord empRec = new InitialRecord(getUProfile()).getDbRecord("Simmemployee_wel");
		DbRecord empFM = new InitialRecord(getUProfile()).getDbRecord("SIMMEMPL_FAMILYWEL");
		Memployee emp = (Memployee)empRec;
		
		
		try {
			double result=0;
			boolean con=false;
			boolean fixcon=false;
			double dvalue1=0;
			double dvalue2=0;
			double dvalue3=0;
			double dvalue4=0;
			double dvalue5=0;
			
			double budget=0;
			int ivalue1=0;
			int ivalue2=0;
			int ivalue3=0;
			int ivalue4=0;
			int ivalue5=0;
			
			boolean bvalue1=false;
			boolean bvalue2=false;
			boolean bvalue3=false;
			boolean bvalue4=false;
			boolean bvalue5=false;
			
			String svalue1="";
			String svalue2="";
			String svalue3="";
			String svalue4="";
			String svalue5="";
			
			// Gives scripts scratch variables of each type, five each of double, int, String and
			// boolean, starting at 0, false or "".
			in.set("dvalue1",dvalue1);
			in.set("dvalue2",dvalue2);
			in.set("dvalue3",dvalue3);
			in.set("dvalue4",dvalue4);
			in.set("dvalue5",dvalue5);
			
			in.set("ivalue1",ivalue1);
			in.set("ivalue2",ivalue2);
			in.set("ivalue3",ivalue3);
			in.set("ivalue4",ivalue4);
			in.set("ivalue5",ivalue5);
			
			in.set("svalue1",svalue1);
			in.set("svalue2",svalue2);
			in.set("svalue3",svalue3);
			in.set("svalue4",svalue4);
			in.set("svalue5",svalue5);
			
			in.set("bvalue1",bvalue1);
			in.set("bvalue2",bvalue2);
			in.set("bvalue3",bvalue3);
			in.set("bvalue4",bvalue4);
			in.set("bvalue5",bvalue5);
			
			in.set("welfare",welfare);
			in.set("emp",emp);
			in.set("result",result);
			
			in.set("family", empFM);
			in.set("con", con);
			in.set("fixcon", fixcon);
			in.set("status", status);
			in.set("message", message);
			in.set("mwelfare",this);
			in.set("budget", budget);
			in.set("flag", flag);
			
		} catch (EvalError  ex) {
			
		}
		
	 		try{
	 			// The claim record is set up and given the employee before the condition runs. If
	 			// either step fails, the error is reported under the condition's caption.
	 			in.eval("welfare.setInitInquiry()");
	 			in.eval("welfare.setInitRecord(emp)");
	 			// Prefixing "con=" means the condition must be a single expression, not a
	 			// statement block.
	 			in.eval("con="+condition);
	 			
			}catch(EvalError  ex){
				MyLog.error(this,condition+"\n");
				messageErr += getField("condition").getDescription()+" ERROR : "
				+ex.getMessage()+ "<br>";
			}
			try{
	 			
	 			// Runs even if the condition failed, because each block catches its own error.
	 			in.eval("fixcon="+fixcondition);
	 	
			}catch(EvalError  ex){
				MyLog.error(this,fixcondition+"\n");
				messageErr += getField("fixcondition").getDescription()+" ERROR : "
				+ex.getMessage()+ "<br>";
			}
			
	 		try{
				
	 			in.eval(qty);
	 			// The check is purely textual: "result+=" or "result  =" is flagged even when it
	 			// does assign result, and a comment containing "result=" passes.
	 			if(qty.indexOf("result=")==-1 && qty.indexOf("result =")==-1){
	 				messageErr += getField("quantity").getDescription()+" ERROR : "
		 			+"Please return value to Variable[result]<br>";
	 			}
	 			
			}catch(EvalError  ex){
				MyLog.error(this,qty+"\n");
				messageErr += getField("quantity").getDescription()+" ERROR : "
				+ex.getMessage()+ "<br>";
			}
	 		
			try{
				
	 			// Same assignment rule as for quantity, reported under the welcost caption.
	 			in.eval(welcost);
	 			if(welcost.indexOf("result=")==-1 && welcost.indexOf("result =")==-1){
	 				messageErr += getField("welcost").getDescription()+" ERROR : "
		 			+"Please return value to Variable[result]<br>";
	 			}
	 
			}catch(EvalError  ex){
				MyLog.error(this,welcost+"\n");
				messageErr += getField("welcost").getDescription()+" ERROR : "
				+ex.getMessage()+ "<br>";
			}
	}

	
}
