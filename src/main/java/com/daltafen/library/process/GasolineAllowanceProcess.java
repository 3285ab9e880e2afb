/*
 * Adds distances from completed workflow documents for a given month and year onto per-employee
 * amounts MA101, MA102 and MA103 in mempl_amt. process needs both month and year in data. It first
 * overwrites every MA10* emp_data through clearAmt, then selects wf_id 9004 documents with
 * wf_status 4, a positive completion_time and matching month/year markers in screen_value. It
 * passes each one to saveAmt, which sums the distances by type, adds the sums to the stored
 * amounts and then flags the document through updateTransferStatus. Progress lines and
 * out-of-month dates collect in buff, which becomes the process message.
 */
package com.daltafen.library.process;

import com.daltafen.library.database.CscConnection;
import com.daltafen.library.database.DataSet;
import com.daltafen.library.database.StaticProperties;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.util.ManageDocument;
import com.daltafen.library.utilities.MyLog;

import java.rmi.RemoteException;
import java.sql.Statement;
import java.util.Vector;

public class GasolineAllowanceProcess extends MyProcess{
	StringBuilder buff = new StringBuilder();
	
	public GasolineAllowanceProcess(){
		super();
	}
	
	public Vector getProcessList(){
		Vector vc = new Vector();
		vc.add("ALL");
		return vc;
	}
	public void process() throws Exception{		
			
			try{
				// Resetting buff here keeps the text of an earlier run out of this run's message.
				buff = new StringBuilder();
			
				if(data.containsKey("month")&&data.containsKey("year")){
					String month = (String)data.get("month");
					String year = (String)data.get("year");
					clearAmt();					
					MyLog.debug(this, getUProfile(), "================== TransferWorkflowAmtSKI ==================" );
					// The LIKE match on screen_value is only a coarse filter. saveAmt still checks
					// each line's own date against month and reports lines from other months
					// instead of summing them.
					String sql = "select * from workflow_data where wf_id='9004' and wf_status='4' and completion_time>0 and (screen_value like '%__wf__monthselect,"+escapeSqlLiteral(month)+"%' and screen_value like '%__wf__year,"+escapeSqlLiteral(year)+"%')";
					DataSet ds = new DataSet(sql,getUProfile().getDbName(),"workflow_data");
					ds.setFetchAll(false);
					ds.initConnection(getUProfile());
					while(ds.next()){					
						saveAmt(ds.getString("screen_value"),ds.getString("wf_id"),ds.getString("wf_ver"),ds.getString("doc_no"),month);
					}
					MyLog.debug(this, getUProfile(), "================== Finish Transfer =================");
					setMessage(buff.toString());
					setFullMessage(buff.toString()+"\nFinish Transfer");	
				}else{
					MyLog.debug(this, getUProfile(), "================== Can't process =================");
					setMessage("================== Can't process =================");
					setFullMessage("================== Can't process =================");
				}
				
				
			}catch(Exception ex){
				MyLog.error(this, getUProfile(), ex);	
				throw ex;
			}		
	}

	// doubles single quotes so the value stays inside its SQL string literal
	private static String escapeSqlLiteral(String value){
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Overwrites emp_data on every MA10* row in one committed update before any document is read.
	 * A failure is rethrown as a RuntimeException, which aborts process before the loop. Errors
	 * while closing are ignored.
	 */
	private void clearAmt(){
		CscConnection con = null;
		Statement pstmt = null;
		try{
			MyLog.debug(this, getUProfile(), "================== Begin Clear value in amt =================");			
			con = (CscConnection) StaticProperties.myConnection.getConnection(upf.getDbName(),upf);	
			pstmt = con.createStatement();			
			pstmt.executeUpdate("update mempl_amt set emp_data='MA=='"+"where amounttabid like 'MA10%'");			
			con.commit();	
			MyLog.debug(this, getUProfile(), "==================End Clear value in amt =================");	 
		} catch (Exception ex) {
			MyLog.error(this, getUProfile(), ex);			
			throw new RuntimeException(ex);
		} 
		finally {
			try {		
				if (pstmt != null ) {pstmt.close();pstmt = null; }
				if (con != null ) {con.close();con = null; }				
			} catch (Exception e)	{ } 
         }
	}
	
	/**
	 * For i from 1 to 3, copies __wf__ma10i into MA10i. When search finds exactly one existing
	 * row, the new value is added to it. Afterwards the document is flagged as transferred. A
	 * RemoteException is only printed, while a blank or non-numeric value throws
	 * NumberFormatException out of the method.
	 */
	private void saveAmtNoCal(String  screen_value,String wf_id,String wf_ver,String doc_no){
		MyLog.debug(this, getUProfile(),  "wf_id=" + wf_id+" wf_ver="+wf_ver+"doc_no="+doc_no);
		ManageDocument document = new ManageDocument();
		document.setWFDataValue(screen_value);
		DbRecord mempl_amt = new InitialRecord(this.getUProfile()).getDbRecord("MEMPL_AMT");
		try{
		mempl_amt.setColumn("EMPLOYEEID,COMPANYID,AMOUNTTABID,EMP_DATA");
		for(int i=1;i<4;i++){
			mempl_amt.set("EMPLOYEEID", document.getWFDataValue("__wf__employeeid"));
			mempl_amt.set("AMOUNTTABID", "MA10"+i);
			mempl_amt.set("EMP_DATA",  document.getWFDataValue("__wf__ma10"+i));
			System.out.print("EMP_DATA : "+document.getWFDataValue("__wf__ma10"+i));
			if(mempl_amt.search()==1){//edit
				mempl_amt.set("EMP_DATA", Float.parseFloat(document.getWFDataValue("__wf__ma10"+i))+mempl_amt.getFloat("EMP_DATA"));
				System.out.print("EMP_DATA SEARCH : "+Float.parseFloat(document.getWFDataValue("__wf__ma10"+i))+mempl_amt.getFloat("EMP_DATA"));
			}else{//new
				mempl_amt.set("EMP_DATA", document.getWFDataValue("__wf__ma10"+i));
				System.out.println("EMP_DATA : "+document.getWFDataValue("__wf__ma10"+i));
			}
			mempl_amt.save();			
		}
		updateTransferStatus( wf_id, wf_ver, doc_no);
		}catch(RemoteException e){
			e.printStackTrace();
		} 
	}
	private void saveAmt(String  screen_value,String wf_id,String wf_ver,String doc_no,String month){
		MyLog.debug(this, getUProfile(),  "wf_id=" + wf_id+" wf_ver="+wf_ver+"doc_no="+doc_no);
		ManageDocument document = new ManageDocument();
		document.setWFDataValue(screen_value);
		DbRecord mempl_amt = new InitialRecord(this.getUProfile()).getDbRecord("MEMPL_AMT");
		try{
		mempl_amt.setColumn("EMPLOYEEID,COMPANYID,AMOUNTTABID,EMP_DATA");		
		//loop date		
		String date="";
		String []spdate=null;
		String type = "";	
		float ma101=0,ma102=0,ma103=0;
		String distance="";
		float ddistance=0;
		// Scans date slots 1 to 39. Empty slots are skipped without any message.
		for(int m=1;m<40;m++){//date
			date = document.getWFDataValue("__wf__dateid_"+m);		
			if(date.length()>0){
				spdate = date.split("-");
				// The months are compared as integers, so "03" from the date equals a month of
				// "3". A date with no '-' throws ArrayIndexOutOfBoundsException.
				if(Integer.parseInt(spdate[1])==Integer.parseInt(month)){
					type = document.getWFDataValue("__wf__type_"+m);
					distance =  document.getWFDataValue("__wf__distance_"+m);
					if(distance.trim().length()>0){
						ddistance = Float.parseFloat(distance);
						// Types 1, 2 and 3 feed ma101, ma102 and ma103. Any other type, or a blank
						// distance, adds nothing.
						if(type.equals("1")){
							ma101+=ddistance;
						}else if(type.equals("2")){
							ma102+=ddistance;
						}else if(type.equals("3")){
							ma103+=ddistance;
						}
					}				
				}else{
					buff.append("out of date ===>employeeid=").append(document.getWFDataValue("__wf__employeeid")).append(" doc_no=").append(doc_no).append(" date=").append(date);
				}		
			}
		}
				
		//MA101		
		mempl_amt.set("EMPLOYEEID", document.getWFDataValue("__wf__employeeid"));
		mempl_amt.set("AMOUNTTABID", "MA101");		
		// Only a single existing row counts as an edit. For example, a summed 12.5 plus a stored
		// 40 saves 52.5. Otherwise the month's sum is saved on its own.
		if(mempl_amt.search()==1){//edit
			ma101+=mempl_amt.getFloat("EMP_DATA");			
			mempl_amt.set("EMP_DATA", ma101);
		}else{//new
			mempl_amt.set("EMP_DATA", ma101);
		}
		mempl_amt.save();
		buff.append("SAVE employeeid=").append(mempl_amt.getString("employeeid")).append(" doc_no=").append(doc_no).append(" MA101=").append(ma101);
		//MA102
		mempl_amt.set("AMOUNTTABID", "MA102");
		mempl_amt.set("EMP_DATA", ma102);	
		if(mempl_amt.search()==1){//edit
			ma102+=mempl_amt.getFloat("EMP_DATA");			
			mempl_amt.set("EMP_DATA", ma102);
		}else{//new
			mempl_amt.set("EMP_DATA", ma102);
		}
		mempl_amt.save();
		buff.append(" MA102=").append(ma102);
		//MA103
		mempl_amt.set("AMOUNTTABID", "MA103");
		mempl_amt.set("EMP_DATA", ma103);
		if(mempl_amt.search()==1){//edit
			ma103+=mempl_amt.getFloat("EMP_DATA");			
			mempl_amt.set("EMP_DATA", ma103);
		}else{//new
			mempl_amt.set("EMP_DATA", ma103);
		}
		mempl_amt.save();
		buff.append(" MA103=").append(ma103).append("\n");
		updateTransferStatus( wf_id, wf_ver, doc_no);
		}catch(RemoteException e){
			// Wrapping the exception ends the whole process. Amounts already saved for this
			// document stay, but its transfer flag is not set.
			throw new RuntimeException(e);
		} 
	}
	/**
	 * Sets TRANSFER to "1" and keeps wf_status "4" on the workflow_data row found by wf_id, wf_ver
	 * and doc_no. A failure is only logged, so the amounts stay saved even when the flag is not.
	 */
	private void updateTransferStatus(String wf_id,String wf_ver,String doc_no){
		try{
			DbRecord workflow_data_dr = new InitialRecord(this.getUProfile()).getDbRecord("WORKFLOW_DATA");
			workflow_data_dr.setColumn(workflow_data_dr.getListKey()+",TRANSFER,wf_status");	
			workflow_data_dr.set("wf_id",wf_id);
			workflow_data_dr.set("wf_ver",wf_ver);	
			workflow_data_dr.set("doc_no",doc_no);	
			workflow_data_dr.setWFOff();
			workflow_data_dr.set("TRANSFER","1");
			workflow_data_dr.set("wf_status","4");
			workflow_data_dr.save();
		}catch(Exception e){
			MyLog.error(this, e) ;
		}
	}
}
