/*
 * Header bean for an employee's work-out period, defined by employeeid, start_date and end_date.
 * Before an insert, it takes the docid of an existing Tworkout0 row for the same employee and
 * period. It then deletes Tworkout1 rows whose start_date falls inside the period and copies
 * organisation fields from MEMPLOYEE. Updates do the same, but delete Tworkout1 rows only when the
 * screen is TAU343. getField computes working fields from the tworkout_daily rows in the period:
 * ot* hour totals read from JSON, upcountry amounts split at 270, and the direct_con sum.
 */
package com.daltafen.library.databean;

import com.daltafen.library.database.FieldManager;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.session.RecordCmp;
import com.daltafen.library.utilities.CheckNull;
import com.daltafen.library.utilities.CscTime;
import com.daltafen.library.utilities.MyLog;

import java.rmi.RemoteException;
import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONObject;

public class Tworkout0 extends RecordCmp{

	public Tworkout0()  {
		super("Tworkout0","Tworkout0 Table");
	}

  	protected boolean preInsertTrigger() throws Exception {

  		boolean result = super.preInsertTrigger();
  		
  		String docid = getDocId();
		// When a matching row already exists, this record takes its docid.
		if (!docid.equals(getString("docid")))
			set("docid", docid);
		
    	delTworkout1(getString("employeeid"), getString("start_date"), getString("end_date"));
    	setEmployeeDetail();
    	
    	return result;
  	}

  	/**
  	 * Deletes each matching row individually through DbRecord.delete. Errors are logged and do not
  	 * stop the save.
  	 */
  	private void delTworkout1(String employeeid, String start_date, String end_date){
		try{
			DbInquiry inq = new InitialInquiry(userPro).getDbInquiry();
			inq.initMyTable("Tworkout1", "employeeid='" + quote(employeeid) + 
								"' and start_date between '" + quote(start_date) + "' and '" + quote(end_date) + "' ", "");
			inq.setColumn("*");
			inq.refresh();
			while(inq.next()) {
				DbRecord recTFLeave = inq.getCurrentDbRecord().cloneRecord(true);
				recTFLeave.delete();
			}
		}catch(Exception e){ MyLog.error(this,e); }
	}

	private static String quote(String value) {
		return String.valueOf(value).replace("'", "''");
	}
	
  	protected boolean preUpdateTrigger() throws Exception {
  		
  		boolean result = super.preUpdateTrigger();
  		
  		// Only saves made from screen TAU343 clear Tworkout1 rows again on update.
  		if (getParam("__screen") != null && getParam("__screen").equals("TAU343"))
  			delTworkout1(getString("employeeid"), getString("start_date"), getString("end_date"));
    	setEmployeeDetail();
    	
    	return result;
  	}	
	
	/**
	 * Keeps the current docid when nothing matches. When several rows match, the last one read
	 * wins.
	 */
	private String getDocId(){
		String docid = getString("docid");
    	DbInquiry inq = new InitialInquiry(userPro).getDbInquiry("Tworkout0");
		try{
			inq.setColumn("*");
			inq.setFilter("employeeid='" + quote(getString("employeeid")) + "' and start_date='" + quote(getString("start_date")) + "' and end_date='" + quote(getString("end_date")) + "'");
 			inq.refresh();
 			while(inq.next()){
	    		docid = inq.getString("docid");
	    	}
		}catch (RemoteException e){
			e.printStackTrace();
		}
		return docid;
	}
	
	private void setEmployeeDetail() {
		try {
      		DbRecord rec = new InitialRecord(userPro).getDbRecord("MEMPLOYEE");
      		rec.setColumn("*");
  			rec.setParam("rsc_skip", "true");
  			rec.set("employeeid", getString("employeeid"));
  			rec.set("companyid", userPro.get("companyid"));
      		// Fields are copied only when exactly one employee row is found; plid is taken from
      		// the employee's pl column.
      		if (rec.search()==1) {
      			set("bu1", rec.getString("bu1"));
      			set("bu2", rec.getString("bu2"));
      			set("bu3", rec.getString("bu3"));
      			set("bu4", rec.getString("bu4"));
      			set("bu5", rec.getString("bu5"));
      			set("job", rec.getString("job"));
      			set("emp_group", rec.getString("emp_group"));
      			set("emp_position", rec.getString("emp_position"));
      			set("branch", rec.getString("branch"));
      			set("bossid", rec.getString("bossid"));
      			set("salatype", rec.getString("salatype"));
      			set("workarea", rec.getString("workarea"));
      			set("status", rec.getString("status"));
      			set("plid", rec.getString("pl"));
      		}
		} catch (Exception e) {
			MyLog.error(this,e);
		}
	}
	
	public FieldManager getField(String fieldName) {
		FieldManager fm;
		DecimalFormat dmfm = new DecimalFormat("0.00");
		CheckNull chk = new CheckNull();
		
		fm = super.getField(fieldName);
		// Handles any field whose lowercase name starts with "ot". It adds up the hour of JSON
		// entries whose type equals fieldName exactly, with case counted. The total goes into a
		// CscTime and is formatted with two decimals.
		if (fieldName.toLowerCase().indexOf("ot") == 0) {
			fm = initField("String", fieldName, 80 ,0, fieldName);
			fm.setWorking(true);
			
			CscTime ct = new CscTime();
			
			DbInquiry inq = new InitialInquiry(userPro).getDbInquiry("tworkout_daily");
			try {
				inq.setColumn("*");
				inq.setFilter("employeeid='" + quote(getString("employeeid")) + "' and dateid between '" + quote(getString("start_date")) + "' and '" + quote(getString("end_date")) + "' ");
				inq.refresh();
				
				while(inq.next()) {
		  	  		// An empty work_hour is skipped; otherwise it must parse as a JSON array of
		  	  		// objects that each have type and hour.
		  	  		if (!inq.getString("work_hour").equals("")) {
		  	  			JSONArray j_arr = new JSONArray(inq.getString("work_hour"));
		  	  			for(int i=0;i<j_arr.length();i++) {
		  	  				JSONObject obj = j_arr.getJSONObject(i);
		  	  				if (obj.get("type").equals(fieldName))
		  	  					ct.add(chk.chkNullStringToDouble(obj.getString("hour")));
		  	  			}
		  	  		}
				}
			}catch(RemoteException e) { MyLog.error(this,e); }
			
			fm.set(dmfm.format(ct.getDouble()));
		} else if (fieldName.toLowerCase().indexOf("upcountry") == 0) {
			fm = initField("String", fieldName, 80 ,0, fieldName);
			fm.setWorking(true);
			
			Double result = 0.00;
			
			DbInquiry inq = new InitialInquiry(userPro).getDbInquiry("tworkout_daily");
			try {
				inq.setColumn("*");
				inq.setFilter("employeeid='" + quote(getString("employeeid")) + "' and dateid between '" + quote(getString("start_date")) + "' and '" + quote(getString("end_date")) + "' ");
				inq.refresh();
				
				double upcountry = 0.00;
				while(inq.next()) {
		  	  		upcountry = chk.chkNullStringToDouble(inq.getString("upcountry"));
		  	  		// upcountry is the plain total. upcountry_nontax caps each day at 270, and
		  	  		// upcountry_tax takes only the excess over 270. For example, daily values 300
		  	  		// and 200 give 500, 470 and 30. Any other name starting with upcountry gives
		  	  		// 0.
		  	  		if (fieldName.equals("upcountry")) {
		  	  			result += upcountry;
		  	  		} else if (fieldName.equals("upcountry_nontax")) {
		  	  			if (upcountry >= 270) {
		  	  				result += 270;
		  	  			} else {
		  	  				result += upcountry;
		  	  			}
		  	  		} else if (fieldName.equals("upcountry_tax")) {
		  	  			if (upcountry >= 270) {
		  	  				result += (upcountry-270);
		  	  			}
		  	  		}
				}
			}catch(RemoteException e) {}
			
			fm.set(result.doubleValue());
		} else if (fieldName.equalsIgnoreCase("direct_con")) {
			fm = initField("String", fieldName, 80 ,0, fieldName);
			fm.setWorking(true);
			
			Double result = 0.00;
			
			DbInquiry inq = new InitialInquiry(userPro).getDbInquiry("tworkout_daily");
			try {
				inq.setColumn("*");
				inq.setFilter("employeeid='" + quote(getString("employeeid")) + "' and dateid between '" + quote(getString("start_date")) + "' and '" + quote(getString("end_date")) + "' ");
				inq.refresh();
				while(inq.next()) {
		  	  		// Adds up direct_con over the daily rows of the period, with null read as 0.
		  	  		result += chk.chkNullStringToDouble(inq.getString("direct_con"));
				}
			}catch(RemoteException e) {}
			
			fm.set(result.doubleValue());
		} else {
			fm = super.getField(fieldName);
		}
		return fm;
	}
	
}
