/*
 * Builds signature columns for an appraisal report. summaryData walks the comma-separated
 * STATE_LIST parameter and, for each non-empty state, stores a label and, when present, a signing
 * date under the key "col"+position. getField serves these values to fields named sig_label<n> and
 * sig_data<n>, so summaryData must run before those fields are read. Both maps are instance state
 * that summaryData clears on every call.
 */
package com.daltafen.library.databean;

import com.daltafen.library.database.FieldManager;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.utilities.CheckNull;
import com.daltafen.library.utilities.MyLog;

import java.util.HashMap;

public class Simtapstran_report extends Tapstran {
	
	CheckNull chk = new CheckNull() ;
	/**
	 * hm_label and hm_data share the same "col"+index keys; a state with a label but no usable
	 * date has no hm_data entry.
	 */
	HashMap hm_label = new HashMap();
	HashMap hm_data = new HashMap();
	
	public void summaryData(){

		hm_label.clear();
		hm_data.clear();
		String apsid = chk.chkNullString((String)param.get("APSID"));
		String[] state_list = chk.chkNullString((String)param.get("STATE_LIST")).split(",");
		
		// The index is the position in STATE_LIST with blanks included, so "1,,3" fills col0 and
		// col2.
		for(int i= 0; i< state_list.length; i++ ){
			
			if(!state_list[i].equals("")){
				setColumnData(apsid, state_list[i],i);
			}
		}
		
		
	}
	
	public void setColumnData(String apsid ,String apsstate, int index){
		
		try{
			String filter = "";
			String apspeid = "";
			String apsassessor ="";
			String date =""; 
			boolean isZeroPlus = false;
			
			DbInquiry inq_state =  new InitialInquiry(userPro).getDbInquiry() ;
			
			// Matches Tapsstate rows for the given state in any period of appraisal apsid; only
			// the first matching row is used.
			filter = " APSPEID in (SELECT APSPEID FROM TAPSPERIOD WHERE APSID='"+quoteLiteral(apsid)+"') "
				    +"AND STATEID='"+quoteLiteral(apsstate)+"' " ;
			
			inq_state.initMyTable("Tapsstate", filter ,"");
			inq_state.setColumn("*");
			inq_state.refresh();
			//For Set KPIs by Approver		
			if(apsid.equals("MBO") && apsstate.equals("0+")){
				isZeroPlus = true;
			}
			
			if(inq_state.next() || isZeroPlus){
				
				if(isZeroPlus){
					apspeid = "01";
					apsassessor = "apsapprove1";
					hm_label.put("col"+index,"Set KPIs by Approver");
				}else{
					apspeid = inq_state.getString("apspeid");
					// The lowercased assessor value forms the signature column name; for example,
					// "APSAPPROVE1" reads "apsapprove1date".
					apsassessor = inq_state.getString("apsassessor").toLowerCase();
				
					hm_label.put("col"+index,inq_state.getString("edesc"));	
				}
				
				//get date Signature 
				DbInquiry inq_sig = new InitialInquiry(userPro).getDbInquiry("Tapstran_signature");
				inq_sig.setColumn("*");
				inq_sig.setFilter("EMPLOYEEID='"+quoteLiteral(getString("apsassessy"))+"' AND APSID='"+quoteLiteral(apsid)+"' AND APSPERIOD='"+quoteLiteral(apspeid)+"' ");
				inq_sig.refresh();
				
				if(inq_sig.next()){
					
					date = inq_sig.getString(apsassessor+"date");
					
					// Both 1900-01-01 and an empty date are treated as no date, so no hm_data
					// entry is made.
					if(!date.equals("1900-01-01") && !date.equals("")){
						hm_data.put("col"+index,date);
					}
					
				}
				
			}
			
			
			
		}catch(Exception e){
			MyLog.error(this, e);
		}
	}
	private static String quoteLiteral(String value) {
		return value == null ? "" : value.replace("'", "''");
	}

	/**
	 * Names starting with sig_label or sig_data plus a suffix are rebuilt as 80-wide working
	 * String fields. Their value is the stored entry for that suffix, or empty when none exists.
	 * Any other name returns the parent's field.
	 */
	public FieldManager getField(String fieldName) 
	{
		//set language first
		String Lang = "";
		if(param.containsKey("__language"))
		{
			Lang = (String)param.get("__language");
		}
		else
		{
			Lang = getUProfile().get("lang");
		}
		
		FieldManager fm = super.getField(fieldName);
		
		String value = "";
		
		// The length check requires a suffix after the 9-character prefix; sig_label3 reads
		// hm_label key col3.
		if (fieldName.indexOf("sig_label") == 0  &&  fieldName.length() > 9) 
		{
			String index = fieldName.substring(9,fieldName.length());
			fm = initField("String", fieldName, 80, 0, fieldName);
			fm.setWorking(true);
			fm.setUProfile(userPro);
			try 
			{
				if(hm_label.containsKey("col"+index)) 
				{ 
					value = (String )hm_label.get("col"+index); 
				}
				fm.set(value);
			
			
			}catch (Exception e){
			
				MyLog.error(this, e);
			
			}
		} else 	if (fieldName.indexOf("sig_data") == 0  && fieldName.length() > 8) 
		{
			// sig_data has 8 characters, so sig_data12 reads hm_data key col12.
			String index = fieldName.substring(8,fieldName.length());
			fm = initField("String", fieldName, 80, 0, fieldName);
			fm.setWorking(true);
			fm.setUProfile(userPro);
			try 
			{
				if(hm_data.containsKey("col"+index)) 
				{ 
					value = (String )hm_data.get("col"+index); 
				}
				fm.set(value);
			
			
			}catch (Exception e){
			
				MyLog.error(this, e);
			
			}
		} 
		return fm;
	}

	
}
