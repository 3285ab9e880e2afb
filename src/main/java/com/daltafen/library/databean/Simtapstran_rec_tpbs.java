/*
 * After each update, marks the current assessor's Minterview row for this applicant and request as
 * done ("1"). On APS_EMV704_ screens it also promotes the candidate once no interview is still
 * pending. The request id comes from the __apsasssource parameter. The candidate row is found by
 * applicant, company, request and the __line_no parameter.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.utilities.MyLog;

import java.rmi.RemoteException;
import java.util.Vector;

public class Simtapstran_rec_tpbs extends Simtapstran_gpf {
	protected void postUpdateTrigger() 
	{
		try
		{
			// The parent trigger runs first. Later failures are caught and logged, including a
			// missing __apsasssource or __line_no, where toString on null throws.
			super.postUpdateTrigger();

			DbRecord rec = new InitialRecord(getUProfile()).getDbRecord("Minterview");
			rec.setColumn("*");
			String reqid = param.get("__apsasssource").toString();
			rec.set("applicantid",getString("apsassessy"));
			rec.set("requestid",reqid);
			rec.set("companyid",getCompanyId());
			rec.set("employeeid", getString("apsassessor"));
			rec.search();
			rec.set("interviewstatus","1");
			rec.save();
			
			DbInquiry inq = new InitialInquiry(getUProfile()).getDbInquiry("Minterview");
			inq.setColumn("companyid,requestid,applicantid,interviewstatus");
			// Counts this applicant's Minterview rows for the request that are still at
			// interviewstatus "0". It runs after the save above, so the current assessor's row is
			// no longer counted.
			inq.setFilter(" companyid='"+quoteLiteral(getCompanyId())+"' and requestid='"+quoteLiteral(reqid)+"' and applicantid='"+quoteLiteral(getString("apsassessy"))+"' and interviewstatus='0' ");
			inq.refresh();
			int num=inq.recCount();
			DbRecord can = new InitialRecord(getUProfile(),param).getDbRecord("Mcandidatere");
			can.set("applicantid",getString("apsassessy"));
			can.set("companyid",getCompanyId());
			can.set("requestid",reqid);
			can.set("line_no",param.get("__line_no").toString());
			can.search();
			
			// candidatestatus is raised to "3" only on a matching screen with no pending
			// interviews, and only when the current status is lower. Example: "2" with num 0
			// becomes "3", while "4" stays. A non-numeric status throws NumberFormatException,
			// which is logged.
			if(param.get("__screen")!=null && param.get("__screen").toString().indexOf("APS_EMV704_")>-1)
			{
				if(num==0 && Integer.parseInt(can.getString("candidatestatus"))<3)
				{
					can.set("candidatestatus","3");	
					can.save();
				}
			}
		}
		catch (Exception e) 
		{
			MyLog.error(this, e);
		}
	}
	/**
	 * Doubles single quotes so the value can sit inside the SQL literals above; null becomes an
	 * empty string.
	 */
	private static String quoteLiteral(String value) {
		return value == null ? "" : value.replace("'", "''");
	}

	/**
	 * Removes each assessor that has an "A" row from the given list and returns true only when
	 * none remain. A RemoteException is printed and the list is judged as it stands.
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
	 * Unlike the Simtapstran_rec version, a RemoteException here returns the ids collected so far
	 * instead of throwing.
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
		}
		return committeeList;
	}
}
