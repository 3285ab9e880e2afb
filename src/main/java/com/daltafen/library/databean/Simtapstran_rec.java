/*
 * Adds an interview data list to an appraisal record and, after each update, records whether a
 * hiring request's committee has finished interviewing the applicant. postUpdateTrigger reads the
 * request id and interview date through the mapplicant, mcandidatere and mappointment children. It
 * then builds the request's committee list and removes each member whose tapstran row for this
 * applicant has APSSTATUS "A". If no one remains, the appointment's interviewstatus becomes "1"
 * and the candidate's candidatestatus "3"; otherwise interviewstatus becomes "0".
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.utilities.MyLog;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Vector;

public class Simtapstran_rec extends Simtapstran {
	/**
	 * Registers one list under "mytastran", filtered to tastran rows matching this record's apsid,
	 * apsassessy and apsassessor.
	 */
	protected void initMyDataList() {
		MyDataList mytastran = new MyTastran(getUProfile());
		mytastran.setDbXmlName("EMPVIEW/APP_EMV704HELP");
		mytastran.setFilter("tastran.apsid = '"+getString("apsid")+"' and tastran.apsassessy = '"+ getString("apsassessy")+"' and tastran.apsassessor = '"+ getString("apsassessor")+"'");
		mytastran.init();
		mydatalist = new HashMap();
		mydatalist.put("mytastran",mytastran);
	}
	protected void postUpdateTrigger()
	{
		try
		{
			// The parent trigger runs first, so its work stands even if the interview updates
			// below fail and are only logged.
			super.postUpdateTrigger();
			DbRecord rec = new InitialRecord(getUProfile()).getDbRecord("Mappointment");
			rec.setColumn("*");
			String reqid = getChild("mapplicant").getChild("mcandidatere").getChild("mappointment").getString("requestid"); 
			String date = getChild("mapplicant").getChild("mcandidatere").getChild("mappointment").getString("interviewdate"); 
			if(isCompleteInterview(getCommitteeList(reqid),reqid,getString("apsassessy"))){
				rec.set("applicantid",getString("apsassessy"));
				rec.set("requestid",reqid);
				rec.set("companyid",param.get("__companyid").toString());
				rec.set("interviewdate",date);
				// search runs only after the four key fields are set. Both branches change only
				// interviewstatus before saving.
				rec.search();
				rec.set("interviewstatus","1");
				rec.save();
				DbRecord can = new InitialRecord(getUProfile(),param).getDbRecord("Mcandidatere");
				can.set("applicantid",getString("apsassessy"));
				can.set("companyid",param.get("__companyid").toString());
				can.search();
				can.set("candidatestatus","3");
				can.save();
			}else{
				rec.set("applicantid",getString("apsassessy"));
				rec.set("requestid",reqid);
				rec.set("companyid",param.get("__companyid").toString());
				rec.set("interviewdate",date);
				rec.search();
				rec.set("interviewstatus","0");
				rec.save();
			}
		}
		catch (Exception e) 
		{
			MyLog.error(this, e);
		}
	}
	/**
	 * Mutates the list it is given. Example: committee [E1,E2] with an "A" row from E1 only leaves
	 * [E2], so the result is false. An empty committee always counts as complete. A
	 * RemoteException is printed and the check uses whatever remains in the list.
	 */
	private boolean isCompleteInterview(Vector<String> committeeList,String req,String appid) {
        try {
			DbInquiry taps = new InitialInquiry(getUProfile()).getDbInquiry("tapstran");
			taps.setColumn("*");
			taps.setFilter("apsasssource='"+req+"' and apsassessy='"+appid+"'");
			taps.refresh();
			while(taps.next()){
				if(taps.getString("APSSTATUS").equalsIgnoreCase("A")){
					committeeList.remove(taps.getString("apsassessor"));
				 }
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		if(committeeList.size()==0){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Returns the employee ids of the request's committee in query order. A RemoteException is
	 * rethrown unchecked, and postUpdateTrigger's catch logs it.
	 */
	private Vector<String> getCommitteeList(String req) {
		Vector<String> committeeList = new Vector<String>();
		try {
			DbInquiry mcom = new InitialInquiry(getUProfile()).getDbInquiry("mcommittee");
			mcom.setColumn("employeeid,companyid,requestid");
			mcom.setFilter("requestid='"+req+"'");
			mcom.refresh();
			while(mcom.next()){
				committeeList.add(mcom.getString("employeeid"));
			}
			return committeeList;
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
}
