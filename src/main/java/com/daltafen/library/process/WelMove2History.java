/*
 * Moves complaints into history in two passes. getProcessList reads the key columns of complaints
 * matching the date filter into processList; process() then takes each complainid and calls
 * moveToHistory, which re-reads that complaint's full rows and moves each one. The success and
 * error fields are shared by process() and moveToHistory and tally per-complaint outcomes.
 */
package com.daltafen.library.process;

import com.daltafen.library.databean.Mcomplain;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.utilities.MyLog;

import java.rmi.RemoteException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Moves each complaint picked by the date filter into history, one complainid at a time.
 */
public class WelMove2History extends WelfareProcess{
	/**
	 * Neither counter is reset in this class, so repeated process() calls on one instance keep
	 * adding to them.
	 */
	int success = 0;
	int error =0;
	public Vector getProcessList() {
		Vector v = new Vector();
		try{
			setParamData();
			DbInquiry inq = new InitialInquiry(upf).getDbInquiry();
			inq.setParam(data);
			inq.setSchemaName(upf.getSchemaName());
			String filter = checkDateTime();
			// checkDateTime supplies the filter, and rows come ordered by complainid, which is the
			// order process() follows.
			inq.initMyTable("Mcomplain", filter, "complainid");
			inq.setColumn("complainid,companyid,caseid,welid,budyear,employeeid,  bu1, bu2, bu3, bu4, bu5,emp_position,job,branch,status");
			inq.setFatchAll(true);
			inq.refresh();
			while(inq.next()){
				v.addElement(inq.getCurrentDbRecord().cloneRecord(true));
			}
			return v;
		}catch(Exception e){
			MyLog.error(this,e);
		}
		// If the query fails partway, the vector keeps the rows already read, and process()
		// handles only those.
		return v;
	}
	public void process() throws Exception{	
		String filter="";
		DbRecord empRec;
		Vector vt = processList;
		// On cancel the loop stops, and complaints already moved stay in history.
		for( int i = 0; i < vt.size() && !isCancle(); i++ ){
			empRec = (DbRecord)vt.elementAt(i);
			filter="complainid='"+empRec.getString("complainid")+"'";
			// Success is judged by whether moveToHistory raised error. For example, error 2 before
			// and 3 after means a RemoteException occurred, so success stays put.
			int errorBefore = error;
			moveToHistory(filter);
			// i is zero-based, so the first employee shows as "0 of N".
			alive( "Process EmployeeID : "+empRec.getString("employeeid")+" ["+i+" of "+vt.size()+"]" );
			if(error == errorBefore) success++;
		}
		// The message reports the list size, which includes failed complaints; only the full
		// message separates successes from errors.
		setMessage("Successful of Compareison Employee : "+vt.size());
		setFullMessage("Successful of Compareison Employee : "+vt.size()+"\n"
				+"Success : "+success+"\n"
				+"Error : "+error+"\n");
	}
	
	private void setNonActive(){
		String budyearList = getParamData("budyearSelect");
		try{
			if(budyearList.length() >0){
				StringTokenizer tokenizer = new StringTokenizer(budyearList,",");
				DbRecord budgetyear=new InitialRecord(getUProfile()).getDbRecord("mbudget");
				budgetyear.setColumn("budid,companyid,status");
				String budid="";
				while(tokenizer.hasMoreTokens()){
					budid = tokenizer.nextToken().toString();
					budgetyear.set("budid",budid);
					budgetyear.set("companyid",getUProfile().get("companyid"));
					budgetyear.set("status","0");
					budgetyear.save();
				}
			}
		}catch(Exception e){
			MyLog.error(this,e);
		}
	}
	
	/**
	 * Only RemoteException is caught and counted; an unchecked exception leaves this method and
	 * ends process().
	 */
	private void moveToHistory(String filter) {
		try {
			DbInquiry inq = new InitialInquiry(upf).getDbInquiry();
			inq.setParam(data);
			inq.setSchemaName(upf.getSchemaName());
			// No order is given, and every row matching the filter is moved, not just the first.
			inq.initMyTable("Mcomplain", filter, "");
			inq.setColumn("*");
			inq.refresh();
			while(inq.next()){
				Mcomplain rec = (Mcomplain)inq.getCurrentDbRecord().cloneRecord(true);
				rec.setReferOn(true);
				rec.moveToHistory();
			}
		} catch (RemoteException e) {
			error++;
			MyLog.error(this, e);
		}
	}
}
