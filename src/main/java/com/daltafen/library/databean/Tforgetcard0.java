/*
 * Keeps a header record, its Tforgetcard1 line rows and the ttimetemp swipe table in step as the
 * header's wf_status changes. The pre-save triggers fill employee fields from Memployee, turn
 * workflow handling off for statuses 4, 6, 8 and 9, and copy the status onto the line rows. The
 * post-save triggers then either rewrite the lines into ttimetemp (statuses 4 and 6) or delete the
 * document's ttimetemp rows (statuses 8 and 9). A delete clears those rows first. The update path
 * detaches the line table into dbChild, and updateWFChild puts it back.
 */
package com.daltafen.library.databean;

import com.daltafen.library.database.CscConnection;
import com.daltafen.library.database.StaticProperties;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.DbTable;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.session.InitialTable;
import com.daltafen.library.session.RecordCmp;
import com.daltafen.library.utilities.MyLog;

import java.sql.PreparedStatement;
import java.util.HashMap;

public class Tforgetcard0 extends RecordCmp {

	/**
	 * Line table taken off the record by preUpdateTrigger for statuses 8, 7 and B; once set, each
	 * later updateWFChild call re-attaches it.
	 */
	private DbTable dbChild = null;
	private DbInquiry	inqEmp 			= null;
	
	/**
	 * Built lazily and used only when no Tforgetcard1 child is attached.
	 */
	private DbInquiry 	inqTforget1 = null;
	private DbTable 	dbTforget1 	= null;
	
	public Tforgetcard0(){
		super("Tforgetcard0", "Tforgetcard0 Table");
	}
	
	/**
	 * Marks the earlier document named by __oldDocumentID with workflow status 8 and a delete
	 * command, writing only its key columns and wf_status.
	 */
	private void updateReturnDocument(){
		//Update Data to Return Document
		try{
			// Works on a copy so the current save keeps its own parameters.
			HashMap cparam = (HashMap)param.clone();
			cparam.put("returnstatus", "true");
			cparam.put("__wf_status",  "8");
			cparam.put("wf_command",  "delete");
			// Dropping the marker means the cloned parameters cannot match the "__oldWF" equals
			// "7" test in preInsertTrigger.
			cparam.remove("__oldWF");
			DbRecord rec = new InitialRecord(userPro).getDbRecord("TFORGETCARD0");
			rec.setParam(cparam);	
			rec.setColumn(rec.getListKey()+","+"wf_status");
			rec.set("fscardid",(String)cparam.get("__oldDocumentID") );
			rec.set("companyid",userPro.get("companyid"));
			rec.setWFOff();
			rec.save();
		}catch(Exception e){
			MyLog.error(this, e);
			// Rethrowing aborts the insert that called this.
			throw new RuntimeException(e);
		}
	}
	
	/** 
	 * check EmployeeDetail Inquiry
	 */
	private void chkEmpInq(){
		try {
			// Created once and reused; if creation fails it stays null, and the call in
			// setEmployeeDetail then fails inside that method's catch, which only logs.
			if ( inqEmp==null) {
				inqEmp = new InitialInquiry(userPro).getDbInquiry();
				inqEmp.setParam(param);
				inqEmp.setSchemaName(userPro.getSchemaName());
				inqEmp.initMyTable("Memployee","","");
			}
		} catch (Exception e) {
			MyLog.debug(this, e);
		}
	}
	
	
	private void chkTforget1Inq(){
		try {
			if ( inqTforget1==null) {
				inqTforget1 = new InitialInquiry(userPro).getDbInquiry();
				inqTforget1.setParam(param);
				inqTforget1.setSchemaName(userPro.getSchemaName());
				inqTforget1.initMyTable("Tforgetcard1","","");
			}
		} catch (Exception e) {
			MyLog.debug(this, e);
		}
	}
	
	private void chkTforget1Db(){
		try {
			if (dbTforget1==null) {
				dbTforget1 = new InitialTable(userPro).getDbTable("Tforgetcard1");
				dbTforget1.setColumn("*");
			}
		} catch (Exception e) {
			MyLog.debug(this, e);
		}
	}
	
	/** 
	 * get EmployeeDetail from Employee Inquiry
	 */
	private void setEmployeeDetail(){
		try {
			chkEmpInq();
			// Quotes are doubled, so an id O'Neil becomes the filter employeeid='O''Neil'.
			inqEmp.setFilter("employeeid='"+getString("employeeid").replace("'", "''")+"'");
			inqEmp.setColumn("employeeid, runno, branch, job, bossid, bu1, bu2, bu3, bu4, bu5, salatype, workarea,  emp_position, emp_group, companyid");
			inqEmp.refresh();			
			inqEmp.setParam("rsc_skip", "true");
			// Each matching row overwrites the fields, so the last row wins; with no match the
			// fields keep their values.
			while(inqEmp.next()){
				set("bu1", inqEmp.getString("bu1"));
				set("bu2", inqEmp.getString("bu2"));
				set("bu3", inqEmp.getString("bu3"));
				set("bu4", inqEmp.getString("bu4"));
				set("bu5", inqEmp.getString("bu5"));
				set("job", inqEmp.getString("job"));
				set("emp_group", inqEmp.getString("emp_group"));
				set("emp_position", inqEmp.getString("emp_position"));
				set("branch", inqEmp.getString("branch"));
				set("bossid", inqEmp.getString("bossid"));
				set("salatype", inqEmp.getString("salatype"));
				set("workarea", inqEmp.getString("workarea"));
			}
			
		} catch (Exception e) {
			MyLog.error(this, e);
		}
	}
	
	/**	Step of Save	   */
	protected boolean preInsertTrigger() throws Exception {
		// Order matters: employee fields and the return update come before the workflow switch,
		// and the status is pushed to the lines last.
		boolean result = super.preInsertTrigger();
		//Get EmployeeDetail 
		if(!getString("employeeid").equals(""))
			setEmployeeDetail();
		
		//Return Status 
		if(param.containsKey("__oldWF") && ((String)param.get("__oldWF")).equals("7") ){
			updateReturnDocument();
		}	
		if(getString("wf_status").equalsIgnoreCase("4") || 
				getString("wf_status").equalsIgnoreCase("6") ||
				getString("wf_status").equalsIgnoreCase("8") ||
				getString("wf_status").equalsIgnoreCase("9")){
			setWFOff();
		}
		
		// Status 9 skips workflow preprocessing entirely.
		if(!getString("wf_status").equalsIgnoreCase("9"))
			preProcessWf();
		
		//set WF_Status. 
		updateWFChild(getString("wf_status"));
		
		return result;
	}
	
	/**	 Step of Edit  */
	protected boolean preUpdateTrigger() throws Exception {
		// Same status handling as insert, plus the column and child changes below that apply only
		// on update.
		boolean result = super.preUpdateTrigger();
		
		//WF_OFF when Rejected Status. 
		if(getString("wf_status").equalsIgnoreCase("4") || 
				getString("wf_status").equalsIgnoreCase("6") ||
				getString("wf_status").equalsIgnoreCase("8") ||
				getString("wf_status").equalsIgnoreCase("9") ){
			setWFOff();
		}
		
		if(!getString("wf_status").equalsIgnoreCase("9"))
			preProcessWf();
		
		//Get Approve,Reject Status. 
		if(getString("wf_status").equalsIgnoreCase("8") ||
				getString("wf_status").equalsIgnoreCase("7") ||
				getString("wf_status").equalsIgnoreCase("B")){
			// Restricts the save to keys, employeeid and wf_status, and takes the line table off
			// the record so the header save does not write it; updateWFChild re-attaches it.
			setColumn(getListKey()+","+"employeeid,wf_status");  // other field  is null when submit Reject Status
			dbChild = (DbTable)getChild("Tforgetcard1");
			removeChild("Tforgetcard1");
		}
		
		// These statuses reload employee fields on each edit.
		if(getString("wf_status").equalsIgnoreCase("4") || 
				getString("wf_status").equalsIgnoreCase("6") ||
				getString("wf_status").equalsIgnoreCase("8") ||
				getString("wf_status").equalsIgnoreCase("9")){
			setEmployeeDetail();
		}
		
				
		//set WF_Status. 
		updateWFChild(getString("wf_status"));
		
		return result;
	}
	
	/**
	 * Attaches the Tforgetcard1 line table as a child and loads it, so the triggers normally find
	 * it attached.
	 */
	public void setProperties(){ 
		super.setProperties();
		try {
			DbTable db = new InitialTable(userPro).getDbTable("Tforgetcard1");
			putChild(db);
			refreshChild("Tforgetcard1");
			
		} catch (Exception e) {
			MyLog.error(this, e);
		}
	}
	
	public int search(){
		return super.search();
	}
	
	/**	After  Insert  	 */
	protected  void postInsertTrigger() throws Exception {
		//WF_ON when submit or Save With WF. 
		// Default save
		if (param.containsKey("__wfcmd")){
			if (param.get("__wfcmd").equals("true"))
				setWFOn();
			else setWFOff(); //transfer,delegate, copy
		}
		
		super.postInsertTrigger();
		
		// Statuses 4 and 6 write the lines into ttimetemp, 8 and 9 remove them, and any other
		// status leaves ttimetemp alone.
		if(getString("wf_status").equalsIgnoreCase("4") || 
		   getString("wf_status").equalsIgnoreCase("6") ){
			setNewData();
		}else if (getString("wf_status").equalsIgnoreCase("8") || 
				   getString("wf_status").equalsIgnoreCase("9")){
			delOldData();
		}
	}

	protected void postUpdateTrigger() throws Exception {
		//WF_ON when submit or Save With WF.  Default save
		if (param.containsKey("__wfcmd")){
			if (param.get("__wfcmd").equals("true"))
				setWFOn();
			else setWFOff(); //transfer,delegate, copy
		}
		
		super.postUpdateTrigger();
		
		if(getString("wf_status").equalsIgnoreCase("4") || 
		   getString("wf_status").equalsIgnoreCase("6") ){
			// Save in time Temp.
			setNewData();
		}else if(getString("wf_status").equalsIgnoreCase("8") || 
				 getString("wf_status").equalsIgnoreCase("9")){
			delOldData();
		}
	}
	
	
	/** 
	 * Update WF. To Table Tforgetcard1
	 */
	private void updateWFChild(String wf){
		// Copies wf, WF_REF_DOC and APPROVE onto the line rows, either through the attached table
		// or by re-saving rows read through an inquiry.
		try {
			if( dbChild!=null )
				putChild(dbChild);
			
			if(getChild("Tforgetcard1") != null){
				DbTable db = (DbTable)getChild("Tforgetcard1");
				db.first();
				// The do-while touches the first row before testing eof.
				do {
					DbRecord rec = db.getCurrentRecordManager();
					rec.set("WF_STATUS", wf);
					rec.set("WF_REF_DOC", getString("WF_REF_DOC"));
					rec.set("APPROVE", getString("APPROVE"));
					db.next();
				} while (!db.eof());
			} else {
    			// With no line table attached, the rows are read through an inquiry and each one
    			// is saved as a copy keyed to this header.
    			chkTforget1Inq();
        		inqTforget1.setColumn("FSCARDID, COMPANYID, LINE_NO, WF_STATUS");
    			putChild(inqTforget1);
				refreshChild("Tforgetcard1");
        		DbInquiry child = (DbInquiry) getChild("Tforgetcard1");
				int lineNo=0;
				for(;;){
					// Numbers the lines from 1 in read order, so three rows get LINE_NO 1, 2 and
					// 3.
					lineNo++;
					DbRecord rec = child.getCurrentDbRecord().cloneRecord(true);
					rec.set("FSCARDID", getString("FSCARDID"));
					rec.set("COMPANYID", getString("COMPANYID"));
					rec.set("LINE_NO", lineNo);
					rec.set("wf_status", wf);
					rec.set("WF_REF_DOC", getString("WF_REF_DOC"));
					rec.set("APPROVE", getString("APPROVE"));
					rec.save();
					if (!child.next()) break;
				}
				// The inquiry is detached again so later getChild calls do not see it as the line
				// table.
				removeChild("Tforgetcard1");
    		} 
		} catch (Exception e) {
			// Errors are only logged here, so the header save goes on.
			MyLog.error(this, e);
		}
		
	}
	
	/**
	 * deleteOldtimetemp Date    
	 */
	private void delOldData(){
		// Makes sure the line table is attached and loaded, then deletes the ttimetemp rows whose
		// docid is this fscardid; failures are rethrown.
		try {
			DbTable dt = null;
			DbInquiry inqTimetemp = null;
			if(getChild("Tforgetcard1") != null){
				dt = (DbTable)getChild("Tforgetcard1");
				refreshChild("Tforgetcard1");
			}else{
				chkTforget1Db();
				putChild(dbTforget1);
				refreshChild("Tforgetcard1");
				dt = (DbTable)getChild("Tforgetcard1");
			}
			delTimeTemp(getString("fscardid"));
			
		}catch(Exception e){
			MyLog.error(this, e);
			throw new RuntimeException(e);
		}
		
	}
	
	/**
	 * Deletes the ttimetemp rows for one docid on a separate connection and commits at once.
	 */
	private void delTimeTemp(String filter){
		
		CscConnection     conn = null;
    	PreparedStatement stmt = null;
    	StringBuffer      sql  = new StringBuffer();

    	boolean originalAutocommit = true;
    	
    	try{

    		// A null or empty docid deletes nothing.
    		if(filter != null && filter.length() > 0 ){
    		
    			sql.append("delete from ttimetemp where docid = ?");
    		
    			//Create Connection for When Change State  
    			conn = (CscConnection)StaticProperties.myConnection
	            			.getConnection(userPro.get("dbname"));

    			originalAutocommit = conn.getAutoCommit();
    			// The earlier autocommit value is kept so the finally block can restore it before
    			// closing.
    			conn.setAutoCommit(false);

	    		stmt = conn.prepareStatement(sql.toString());
	    		stmt.setString(1, filter);
	    		stmt.executeUpdate();
	    		conn.commit();
	    		
    		}
    	}catch(Exception e){
    		
    		// Failures are logged and passed on to the caller.
    		MyLog.error("!! Error : can't remove "+"ttimetemp !!");
    		throw new RuntimeException(e);
    		
    	}finally{
    		
    		try{
        		
        		// Close errors are logged and do not replace an exception already thrown.
        		if(stmt != null)	stmt.close();
        		if(conn != null){
        			conn.setAutoCommit(originalAutocommit);
        			conn.close();
        		}
        		        		
    		}catch(Exception finEx){
    			MyLog.error("!! Error :  can't close connection or statement in Tforgetcard0.ttimetemp !!");
    		}
    	}
	}
	
	/**
	 * SetNewData When Status Approve 
	 */
	private void setNewData(){
	
		// Replaces this document's ttimetemp rows with one swipe row per line; failures are
		// rethrown.
		try{
			String source = "0";
			
			// Clearing the rows first stops a repeated approval from adding duplicates.
			delTimeTemp(getString("fscardid"));
			
			DbRecord rec = new InitialRecord(userPro).getDbRecord("Ttimetemp");
			rec.setGroupfield("defaultsave");
			
			//get Child
			DbTable dt = null;
			if (getChild("Tforgetcard1") != null){
				dt = (DbTable)getChild("Tforgetcard1");
			} else {
				chkTforget1Db();
				putChild(dbTforget1);
				refreshChild("Tforgetcard1");
				dt = (DbTable)getChild("Tforgetcard1");
			}
			
			// A non-empty "source" parameter wins; otherwise the source is "5".
			if(param.get("source") != null && !param.get("source").equals("")){
				source = param.get("source").toString(); 
			}else{
				source = "5";
			}
			
			dt.first();
			do {
				DbRecord recChild = dt.getCurrentRecordManager();
				rec.clearField();
				rec.set("COMPANYID", 	getString("COMPANYID"));
				rec.set("EMPLOYEEID", 	getString("EMPLOYEEID"));
				rec.set("SWIPEDATE", 	recChild.getString("FORGET_DATE"));
				rec.set("SWIPETIME", 	recChild.getString("FORGET_TIME"));
				// Removes the opposite swipe at the same date and time: a line with FORGET_TYPE
				// "0" deletes the SWIPETYPE "1" row, and any other type deletes the "0" row.
				rec.set("SWIPETYPE", 	(recChild.getString("FORGET_TYPE").equals("0"))? "1" : "0" );
				rec.search();
				rec.delete();
				
				
				
				// Fields are set again after the delete and saved with the line's own swipe type.
				rec.set("COMPANYID", 	getString("COMPANYID"));
				rec.set("EMPLOYEEID", 	getString("EMPLOYEEID"));
				rec.set("SWIPEDATE", 	recChild.getString("FORGET_DATE"));
				rec.set("SWIPETIME", 	recChild.getString("FORGET_TIME"));
				rec.set("SWIPETYPE", 	recChild.getString("FORGET_TYPE"));
				rec.set("SOURCE", source);
				rec.set("WF_REF_DOC", getString("WF_REF_DOC"));
				rec.set("APPROVE", getString("APPROVE"));
				rec.set("DOCID", getString("FSCARDID"));
				rec.save();
				
				dt.next();
			} while (!dt.eof());
		
		}catch(Exception e){
			MyLog.error("!! Error in Tforgetcard0.setNewData() : can't save record in timetemp [id "+getString("FSCARDID")+"");
			throw new RuntimeException(e);
		}
	}
	
	
	protected boolean preDeleteTrigger() throws Exception{
		// The ttimetemp rows are removed before the header delete goes ahead.
		delOldData();
		return super.preDeleteTrigger();
	}
	
	protected void postDeleteTrigger() throws Exception {
		super.postDeleteTrigger();
	}
		
	/**
	 * Copies the wf_doc_no parameter into the field only when the parameter map has that key.
	 */
	private void setWFDocNo(){
		if( param!=null && param.containsKey("wf_doc_no") ){
			String wf_doc_no = param.get("wf_doc_no").toString();
			set("wf_doc_no", wf_doc_no);
		}
	}
	
}
