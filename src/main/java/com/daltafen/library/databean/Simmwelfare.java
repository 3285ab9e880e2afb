/*
 * Welfare definition record that validates its "condition" script before insert or update and can
 * save a mwelbudget link row. checkMessage clears messageErr, runs checkSigntag to collect any
 * script error in it, and turns an empty result into a success text in Thai or English.
 * getString("Message") exposes that text. When validation fails, the triggers set saveStatus to 98
 * and refuse the save.
 */
package com.daltafen.library.databean;

import bsh.EvalError;
import bsh.Interpreter;

import com.daltafen.library.databean.formular.WelfareFormular;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.session.keepLog;
import com.daltafen.library.utilities.MyLog;

public class Simmwelfare extends Mwelfare {
	
	public 	Simmwelfare(){
		 
		 setActualName("Simmwelfare");
	 }
	/**
	 * "Message" returns the last validation text instead of a stored column.
	 */
	public  String getString(String field){
		 	 try{
		 		 if(field.equalsIgnoreCase("Message"))
		 			 return getMessage();
		 		 else 
		 			 return super.getString(field);
		 	 }catch(Exception ex){
		 		 MyLog.error((keepLog)this,ex);
		 	 }
		 	 return super.getString(field);
		
	}
	/**
	 * Empty before a check; afterwards it holds either the error text or the success text.
	 */
	protected  String messageErr ="";
	
	public String getMessage(){
		return messageErr;
	}
	
	/**
	 * Runs only when param "__budgetyear" is "mwelbudget". It reuses the welbudid of an existing
	 * row for this welid and budid, or "0" when there is none, then saves the link. A failed save
	 * is rethrown unchecked, which stops the trigger before the parent's trigger runs.
	 */
	private void saveBudgetYear(){
		try{ 
			if(param.containsKey("__budgetyear")){
				if(param.get("__budgetyear").toString().equals("mwelbudget")){
					
					String welbudid = "0";
					String budid =  getString("budid");
					DbInquiry di2 = new InitialInquiry(getUProfile()).getDbInquiry();
					di2.initMyTable("mwelbudget","","");
					di2.setColumn("welid,budid,companyid,welbudid");
					// Single quotes are doubled because the values are placed straight into the
					// filter text.
					di2.setFilter("welid='"+ String.valueOf(getString("welid")).replace("'", "''") +"' and budid='"+String.valueOf(budid).replace("'", "''")+"'");
					di2.refresh();
					if(di2.next()){
						welbudid = di2.getString("welbudid");
					}
						
					
					DbRecord budgetyear = new InitialRecord(getUProfile()).getDbRecord("mwelbudget");
					budgetyear.setColumn("welbudid,welid,budid,companyid");
					budgetyear.set("welbudid",welbudid);
					budgetyear.set("budid",getString("budid") );
					budgetyear.set("welid", getString("welid"));
					budgetyear.set("companyid",getString("companyid"));
					if(budgetyear.save() < 0) throw new Exception("mwelbudget not saved");
				}
			}
			
		}catch(Exception e){
			MyLog.error((keepLog)this,e);
			throw new RuntimeException(e);
		}
		
	}
	protected boolean preInsertTrigger() throws Exception{
 		boolean chk = checkMessage();
		// The budget link is saved before the parent trigger, and only after validation has
		// passed.
		if(chk){
			saveBudgetYear();
			super.preInsertTrigger();
		}else{
			saveStatus = 98;
		}
		return chk;
	}
	
	protected boolean preUpdateTrigger() throws Exception{
		boolean chk = checkMessage();
		if(chk){
			saveBudgetYear();
			super.preUpdateTrigger();
		}else{
			saveStatus = 98;
		}
		return chk;
	}
	 
	 /**
	  * Returns true only when checkSigntag leaves messageErr blank; messageErr is then set to the
	  * success text, so it is non-empty in both outcomes.
	  */
	 public boolean checkMessage(){
		 	boolean cmessage = false;
			messageErr = "";
			try {
					checkSigntag();
					if(messageErr.trim().length()==0) {
						cmessage = true;
						if(getUProfile().get("lang").toString().equalsIgnoreCase("tha")) messageErr="เงื่อนไขถูกต้อง........";
						else  messageErr="Success..........";
					}
			}catch(Exception ex){
				MyLog.error((keepLog)this,ex);
			}
			return cmessage;
	 }
	 
	public void checkSigntag(){
			 
		 	Interpreter in = new Interpreter(); 
			String condition = "";
			condition = getString("condition");
			// "&acute;" is stored in place of a single quote and is turned back before evaluation.
			condition = condition.replace("&acute;", "'");
			String message = "";
			String status = "";
			String flag = "0";
			double result = 0;
			double limit = 0;
			double amount = 0;
			double budget = 0;
			
			WelfareFormular welfare = null;
			
			DbRecord empRec = new InitialRecord(getUProfile()).getDbRecord("Simmemployee_wel");
			Memployee emp = (Memployee)empRec;
			
			
			// sample request data so the condition can be evaluated without a real request
			String sampledata = "{'employeeid':'000001','glcode':'0000001','kms':'200','amtreq':'200'}";
			// A fixed sample request is loaded with setHparam so scripts that read request values
			// have data to work on.
			setHparam(toHashMap(sampledata));
			
			try {
					// welfare is bound as null and emp is an unsearched record. The script only
					// has to evaluate; the values it assigns are never read back.
					in.set("welfare",welfare);
					in.set("emp",emp);
					in.set("result",result);
					in.set("status", status);
					in.set("message", message);
					in.set("mwelfare",this);
					in.set("budget", budget);
					in.set("flag", flag);
					
					in.eval(condition);
					MyLog.debug(this,"      ----- " + getString("condition"));
				} catch (EvalError  ex1) {
					// Only EvalError is caught here; other exceptions reach checkMessage, which
					// logs them and returns false with messageErr still empty.
					MyLog.error((keepLog)this,ex1);
					messageErr = ex1.getMessage();
				}
		}
	 
}
