package com.daltafen.library.databean;

import com.daltafen.library.database.CscConnection;
import com.daltafen.library.database.MyHashMap;
import com.daltafen.library.database.StaticProperties;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.utilities.MyLog;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Iterator;

/**
 * Workflow variant that replaces earlier rows of the same workflow document and rebuilds detail
 * lines from request parameters.
 */
public class Tot_m_date0_wf_std extends Tot_m_date0 {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Saves in one transaction, so the deletes of the old rows are undone when the header or a
	 * line of the new document cannot be written.
	 */
	public int save() {
		return StaticProperties.myConnection.saveInTransaction(getUProfile(), this, super::save);
	}

	protected boolean preInsertTrigger() throws Exception {
		
		// The deletes run in the save's transaction before the header insert; a failed delete
		// stops the insert.
		deleteOldDocNO();
		
		return super.preInsertTrigger();
	}

	private void deleteOldDocNO() {
		// escape quotes so the document number stays a literal
		String docNo = String.valueOf(getParam("wf_doc_no")).replace("'", "''");
		String sql = "delete from tot_m_date0 where wf_ref_doc = '"+docNo+"'";
		if(!setData(sql)) throw new IllegalStateException("Can't delete old rows of tot_m_date0");
		
		sql = "delete from tot_m_date1 where wf_ref_doc = '"+docNo+"'";
		if(!setData(sql)) throw new IllegalStateException("Can't delete old rows of tot_m_date1");
	}
	
	protected void postInsertTrigger() throws Exception {
		
		setTOT_M_DATE1();
		
		super.postInsertTrigger();
	}	

	private void setTOT_M_DATE1(){
		
		// Maps each column to the middle part of its request parameter name.
		MyHashMap hmData= new MyHashMap();
		hmData.put("START_DATE", "start_date");
		hmData.put("END_DATE", "end_date");
		hmData.put("START_TIME", "start_time");
		hmData.put("END_TIME", "end_time");
		hmData.put("OT_CAUSE", "ot_cause");
		hmData.put("OT_SALATYPE", "ot_salatype");
		hmData.put("OT_TIME0", "ot_time0");
		hmData.put("REQ_EXP1", "req_exp1");
		hmData.put("REQ_EXP2", "req_exp2");
		hmData.put("INCLUDEBREAK", "includebreak");
		hmData.put("REMARK", "remark");
		
		String list_record = getParamChkNull("list_record");
		
		String[] temp = list_record.split(",");
		
		Iterator fieldit=null;
        String field="";
        int line_no = 1;
		
		DbRecord rec;
		
		
		// Starts at 1, so the text before the first comma is skipped: ",3,7" gives lines 3 and 7
		// as LINE_NO 1 and 2.
		for(int i=1; i<temp.length; i++){
			
			try{
				
			rec = new InitialRecord(getUProfile()).getDbRecord("Tot_m_date1");
			rec.setColumn("*");
			rec.set("OTID", getString("OTID"));
			rec.set("COMPANYID", getUProfile().getCompanyid());
			rec.set("LINE_NO", line_no);
			rec.set("WF_STATUS", "4");
			rec.set("WF_REF_DOC", getString("WF_REF_DOC"));
			
			for( fieldit = hmData.keySet().iterator(); fieldit.hasNext();){
				field = (String) fieldit.next();
				
				// E.g. "tot_m_date1$start_date$3".
				String targetfield = "tot_m_date1$"+hmData.getString(field)+"$"+temp[i];
				
				rec.set(field, getParamChkNull(targetfield));
			}
			String[] empfield = {"BU1","BU2","BU3","BU4","BU5","BRANCH","EMP_GROUP","EMP_POSITION","SALATYPE","WORKAREA","BOSSID"};
			for(int j=0; j<empfield.length; j++){
				rec.set(empfield[j], getString(empfield[j]));
			}
			
			
			if(rec.save() < 0) throw new IllegalStateException("Can't save tot_m_date1 line "+line_no);
			}catch(RemoteException e){
				MyLog.error(this, e);
				throw new IllegalStateException("Can't save tot_m_date1 line "+line_no, e);
			}
			
			// Incremented after each saved line.
			line_no++;
		}
	}
	
	private String getParamChkNull(String key){
		
		// Turns a missing parameter into "".
		return (getParam(key) == null)?"":getParam(key);
	}
	
	/**
	 * Runs one statement in its own transaction, or in the save's when one is open, and restores
	 * auto-commit before closing; returns false on any failure.
	 */
	private boolean setData(String sql) {

		  boolean result=false;
		       CscConnection conn = null;
		       Statement stmt = null;
		       boolean autoCommit = true;
		      try {
		   	   conn = (CscConnection) StaticProperties.myConnection.getConnection(getUProfile().get("dbname"));
		         autoCommit = conn.getAutoCommit();
		         conn.setAutoCommit(false);
		         // In the save's transaction the level stays: on H2 changing it commits the work so far.
		         if(autoCommit) conn.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED); 
		         stmt= conn.createStatement();
		   	  stmt.executeUpdate(sql);
		         conn.commit();
		         result=true;
		      } catch (Exception e) {
		         MyLog.error("!! Con't execute sql or sql error in Tot_m_date0_wf_std.setData !! :: SQL :: "+sql+" :: ",e);
		      }finally{
		         try{
		            if( stmt != null ) stmt.close();
		            if( conn != null ){
		               conn.setAutoCommit(autoCommit);
		               conn.close();
		            }
		         }catch(Exception ex){
		            MyLog.error("!! Error : can't close statement or connection in Tot_m_date0_wf_std.setData !! :: SQL :: "+sql+" :: ",ex);
		         }
		      }
		      return result;
		 }

}
