/*
 * Record bean for the Tot_days0 OT document header. A workflow status of 4, 6, 8 or 9 calls
 * setWFOff before insert or update. After insert or update, each Tot_days1 line is written to
 * MEMPL_UNUSED and the employee's rows there are then resynchronised. After delete, only the
 * resync runs. The two fields are created lazily and reused by later calls on the same instance.
 */
package com.daltafen.library.databean;

import com.daltafen.library.database.ChildManager;
import com.daltafen.library.database.CscConnection;
import com.daltafen.library.database.StaticProperties;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.session.RecordCmp;
import com.daltafen.library.utilities.MyLog;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class Tot_days0 extends RecordCmp{
	/**
	 * Built once in isSaveUnUsed and cleared before each row, so no values carry over between
	 * saved days.
	 */
	private DbRecord recUnused	=null;
	private DbInquiry inqTot_day1 = null;

	public Tot_days0()	{ super("Tot_days0","Tot_days0 Table");	}
	
	/**
	 * Builds the Tot_days1 inquiry only on first use; a failure is logged at debug level and
	 * leaves the field null, so saveUnUsed then fails inside its own catch.
	 */
	private void chkTot_day1Inq(){
		try{
			if(inqTot_day1 == null){
				inqTot_day1 	= new InitialInquiry(userPro).getDbInquiry();
				inqTot_day1.setParam(param);
				inqTot_day1.setSchemaName(userPro.getSchemaName());
				inqTot_day1.initMyTable("Tot_days1","","");
			}
		}catch(Exception e){
			 MyLog.debug(this, e);
		}
		
	}
	
	protected boolean preInsertTrigger() throws Exception {
		
		boolean result = super.preInsertTrigger();
		
		if(getString("wf_status").equalsIgnoreCase("4") || getString("wf_status").equalsIgnoreCase("6") || getString("wf_status").equalsIgnoreCase("8") || getString("wf_status").equalsIgnoreCase("9")){
			setWFOff();
		}
		return result;
	}
	
	protected boolean preUpdateTrigger() throws Exception {
		
		boolean result = super.preUpdateTrigger();
		
		if(getString("wf_status").equalsIgnoreCase("4") || getString("wf_status").equalsIgnoreCase("6") || getString("wf_status").equalsIgnoreCase("8") || getString("wf_status").equalsIgnoreCase("9")){
			setWFOff();
		}
		return result;
	}
	
	@Override
	protected void postInsertTrigger() throws Exception {
		super.postInsertTrigger();
		// Lines are written before the resync, so the query's update branch already sees this
		// document's days.
		saveUnUsed();
		updateMempl_unused();
	}
	
	@Override
	protected void postUpdateTrigger() throws Exception {
		super.postUpdateTrigger();
		saveUnUsed();
		updateMempl_unused();
	}
	
	@Override
	protected void postDeleteTrigger() throws Exception {
		super.postDeleteTrigger();
		// After delete only the resync runs; MEMPL_UNUSED rows that no longer join to a Tot_days1
		// line have their document fields blanked there.
		updateMempl_unused();
	}
	
	private void saveUnUsed(){
		try{
			chkTot_day1Inq();
			inqTot_day1.setColumn("OTID,COMPANYID,OT_DATE,DIGEST_OT");
	        // The current tot_days1 child is held so it can be put back after the inquiry has been
	        // swapped in to load this document's lines.
	        ChildManager Tot_day1 = getChild("tot_days1");
	        putChild(inqTot_day1);
	        refreshChild("Tot_days1");
			// The do-while handles the row that refreshChild leaves current before calling next().
			do{
				isSaveUnUsed(inqTot_day1.getString("ot_date"),inqTot_day1.getString("DIGEST_OT"),inqTot_day1.getString("OTID"));
			}while(inqTot_day1.next());
			
			if(Tot_day1!=null)      	putChild(Tot_day1);
		}catch(Exception e){
			MyLog.error(this, e);
		}
	}
	
	
	/**
	 * Each day is saved with document type "O"; a failure is logged per row, so the loop in
	 * saveUnUsed continues with the next day.
	 */
	private void isSaveUnUsed(String ot_date,String un5_value,String un5_docno){
		try{
			if(recUnused == null){
				recUnused = new InitialRecord(userPro).getDbRecord("Mempl_unused");
				recUnused.setColumn("*");
			}
			recUnused.clearField();
			recUnused.set("employeeid",	getString("employeeid"));
			recUnused.set("companyid",	getString("companyid"));
			recUnused.set("dateid",		ot_date);
			recUnused.set("un5_value",	un5_value);
			recUnused.set("un5_doctype","O");
			recUnused.set("un5_docno",	un5_docno);
			recUnused.save();
		}catch(Exception e){
			MyLog.error("SET Field Error in Table MEMPL_UNUSED : ", e);
		}
	}
	
	// Syncs MEMPL_UNUSED with the OT days: existing rows of the employee are refreshed,
	// days of this document not yet present are added.
	private void updateMempl_unused()throws SQLException{
		CscConnection conn 		= null;
		Statement stmt 			= null;
		ResultSet resultSet 	= null;
		String employeeid		= getString("employeeid");
		String otid				= getString("otid");
		String companyid		= getString("companyid");
		String SQLQuery			= "" ;
		         // The first branch returns every MEMPL_UNUSED row of the employee and company,
		         // left-joined to tot_days1 on date and document number, so otid is null when no
		         // OT line matches. The second branch adds this document's days that have no
		         // MEMPL_UNUSED row for this otid yet.
		         SQLQuery="SELECT mun.employeeid,mun.dateid ,mun.un5_docno,mun.un5_doctype,mun.un5_value ,ot1.otid,ot1.digest_ot,'update' as rowFlag "+
                 "FROM mempl_unused mun left outer join tot_days1 ot1 on(mun.dateid=ot1.ot_date and mun.un5_docno=ot1.otid) WHERE mun.employeeid ='" + sqlText(employeeid) + "' "+
                 " and mun.companyid ='" + sqlText(companyid) + "' " +
                 " UNION ALL"+ 
                 " SELECT  t0.employeeid,t1.ot_date"+
                 " ,t1.otid as un5_docno ,'O' as un5_doctype ,t1.digest_ot as un5_value"+
                 " ,t1.otid,t1.digest_ot,'insert' as rowFlag"+
                 " FROM tot_days0 t0,tot_days1 t1   "+
                 " WHERE t0.otid = t1.otid"+
                 " and t0.otid ='"+ sqlText(otid) +"'"+
                 " and t1.ot_date not in (select dateid from mempl_unused where un5_docno='"+ sqlText(otid) +"')";
		try {
			// The connection comes from the pool named by the profile's dbname and is closed in
			// the finally block.
			conn = (CscConnection) StaticProperties.myConnection.getConnection(userPro.get("dbname"));
			stmt = conn.createStatement();
			resultSet = stmt.executeQuery(SQLQuery);
			String digestValue="";
			String docNo ="";
			String docType ="";
			
			while(resultSet.next()){
				 digestValue="";
                 docNo ="";
                 docType ="";
				
				// With a null otid, empty strings are written for document number, type and value;
				// a row whose OT line was deleted thus loses its link.
				if(resultSet.getString("otid")!=null){
					docNo = resultSet.getString("otid");
					docType = resultSet.getString("un5_doctype");
					digestValue=resultSet.getString("digest_ot");
				}
				
                    // Rows are matched by employee, company and date only, so each day has one
                    // MEMPL_UNUSED row and the last document processed for that day sets its
                    // fields.
                    String  whereClause = "EMPLOYEEID = '"+ sqlText(employeeid) +"' "+
                    " and COMPANYID = '"+ sqlText(companyid) +"' " +
                    " and DATEID = '"+ sqlText(resultSet.getString("dateid")) +"' ";
					DbInquiry inqUnused = new InitialInquiry(userPro).getDbInquiry();
					inqUnused.initMyTable("mempl_unused", whereClause,"");
					inqUnused.setColumn("EMPLOYEEID,COMPANYID,DATEID,UN5_DOCNO,UN5_DOCTYPE,UN5_VALUE");
					inqUnused.refresh();
					DbRecord dbRecord = inqUnused.getCurrentDbRecord().cloneRecord(true);
					dbRecord.set("EMPLOYEEID",employeeid);
					dbRecord.set("COMPANYID",companyid);
					dbRecord.set("DATEID",resultSet.getString("dateid"));
					dbRecord.set("UN5_DOCNO",docNo);
					dbRecord.set("UN5_DOCTYPE",docType);
					dbRecord.set("UN5_VALUE",digestValue);
					dbRecord.save();
			}
		} catch (Exception ex) {
			MyLog.error(this, ex);
			// Rethrowing as SQLException makes the calling post trigger fail instead of silently
			// continuing.
			throw new SQLException("Error on Tot_days0.updateMempl_unused()", ex);
		} finally {
			// Resources are closed in reverse order of opening, and only those that were actually
			// opened.
			if (resultSet != null) resultSet.close();
			if (stmt != null) stmt.close();
			if (conn != null) conn.close();
		}
	}

	/**
	 * Doubles single quotes so values can be placed inside quoted SQL literals; null is returned
	 * as null.
	 */
	private static String sqlText(String value){
		return value == null ? null : value.replace("'", "''");
	}
}
