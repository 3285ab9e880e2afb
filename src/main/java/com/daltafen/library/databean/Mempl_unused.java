/*
 * Extends the Mempl_unused record with a bulk save path and transfer queueing. When the request
 * carries __amountCheckBox, saveRecord and updateRecord skip the single-record save. They write
 * each confirmed row both to Mempl_unused and to the unused2 column of Ttime_current1. After an
 * insert, and after an update that changed any of the ten un*_value columns, a TransferTimeProcess
 * job is queued for this record's employee and dateid. The __keyOk request flag can make keyOK
 * pass.
 */
package com.daltafen.library.databean;

import com.daltafen.library.service.GenProcessQuque;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.session.RecordCmp0;
import com.daltafen.library.utilities.MyLog;

import java.sql.SQLException;
import java.util.HashMap;

public class Mempl_unused extends RecordCmp0 {
	public Mempl_unused() {
		super("Mempl_unused", "Mempl_unused Table");
	}

	protected void saveRecord() throws Exception {
		// Any non-null __amountCheckBox, even zero, takes the bulk path, so the inherited save
		// does not run.
		if(param.get("__amountCheckBox")!=null){
			saveOrUpDate();
		}else{
			super.saveRecord();
		}
	}

	protected void updateRecord() throws SQLException {
		if(param.get("__amountCheckBox")!=null){
			saveOrUpDate();
		}else{
			super.updateRecord();
		}
	}

	public boolean keyOK(){
		// A case-insensitive "true" in __keyOk accepts the key without the inherited check; any
		// other value, or none, defers to it.
		String key = (String)param.get("__keyOk");
		if(key!= null && key.equalsIgnoreCase("true"))
			return true;
		else 
			return super.keyOK();
	}

	private void saveOrUpDate() {
		// Parsed outside the try, so a non-numeric count throws NumberFormatException straight to
		// the caller instead of being logged.
		int amountCheckBox=Integer.parseInt(param.get("__amountCheckBox").toString());
		String[] dataList = null;

		String data=""; 
		String employeeid = "";
		String companyid = "";
		String dateid= "" ;
		String un2_value = "";
		String un2_doctype = "";
		String un2_docno = "";

	try{
		// Both records are built once and reused for every row; each pass overwrites all their
		// columns before saving.
		DbRecord recUnused = new InitialRecord(getUProfile()).getDbRecord("Mempl_unused");

		recUnused.setColumn("employeeid,companyid,dateid,un2_value,un2_doctype,un2_docno");

		DbRecord recTtime1 = new InitialRecord(getUProfile()).getDbRecord("Ttime_current1");
		recTtime1.setColumn("employeeid,companyid,dateid,unused2");

		// Rows are read from __confirmOT0 up to __confirmOT(count-1); indexes with no parameter
		// are skipped silently.
		for(int j=0; j<amountCheckBox; j++){
	 		 data = (String)param.get("__confirmOT"+j);
	 		 if(data != null){
					 dataList = data.split("#");
	 				try{
	 					// A row must split on # into exactly five fields: employee, date, value,
	 					// document type and document number. For example "[E1]#[D1]#[8]#[T]#[N]"
	 					// yields E1, D1, 8, T and N after trimPipe.
	 					if(dataList.length== 5){
	 						employeeid = trimPipe(dataList[0]);
							// companyid comes from the user profile, never from the row.
							companyid = getUProfile().get("companyid");
	 						dateid = trimPipe(dataList[1]);
	 						un2_value = trimPipe(dataList[2]);
	 						un2_doctype	= trimPipe(dataList[3]);
	 						un2_docno =trimPipe(dataList[4]);	

	 					    recUnused.set("employeeid",employeeid);
							recUnused.set("companyid",companyid);
							recUnused.set("dateid",dateid);
							recUnused.set("un2_value", un2_value);
							recUnused.set("un2_doctype", un2_doctype);
							recUnused.set("un2_docno", un2_docno);
							recUnused.save();

							recTtime1.set("employeeid",employeeid);
							recTtime1.set("companyid",companyid);
							recTtime1.set("dateid",dateid);
							recTtime1.set("unused2", un2_value);
							recTtime1.save();
	 						
	 					}else{
	 						MyLog.debug("aGa Say : Error in Mempl_unused.saveOrUpDate Cant get empid or dateid");
	 					}
	 				}catch(Exception e){
	 					MyLog.error("aGa Say : Error in Mempl_unused.saveOrUpDate  >>> employeeid ="+employeeid+"; dateid ="+dateid);
	 				}
	 		  }
		}//for

	 }catch(Exception e){
	 	// Only failures while building the two records reach here, and they are rethrown
	 	// unchecked.
	 	MyLog.error("aGa Say : Error in Mempl_unused.saveOrUpDate Cant get DBrecord");
	 	throw new RuntimeException(e);
	 }
	 		
	}

  // strips the first and last character of each value
  private String trimPipe(String str){
	   	// A field shorter than two characters throws here, and the per-row catch logs it.
	   	return str.substring(1, str.length()-1);		
  }

	protected void postInsertTrigger() throws Exception {
		// The inherited trigger runs first; if it throws, no job is queued.
		super.postInsertTrigger();
		// gen Quque
		CreateQuque() ;
	};
	
	protected void postUpdateTrigger() throws Exception {
		super.postUpdateTrigger();
		// queue a transfer only when an unused value changed
		chkChangeValue();
	};

	private void chkChangeValue() {
		try {
			boolean isChange = false;
			String[] column_arr = { "un1_value", "un2_value", "un3_value",
					"un4_value", "un5_value", "un6_value", "un7_value",
					"un8_value", "un9_value", "un10_value" };
			for (String column : column_arr) {
				// One differing column is enough to queue a job. Any exception during the
				// comparison is printed and no job is queued.
				if (!pRemote.getString(column).equals(getString(column)))
					isChange = true;
			}
			if (isChange)
				CreateQuque();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the condition map passed to createQuque. Start and end are both this record's dateid,
	 * so the job covers a single day, and employeeBetween names the same employee at both ends of
	 * a SQL range.
	 */
	private void CreateQuque() throws Exception {
		HashMap hmCon = new HashMap();
		hmCon.put("uprofile", userPro);
		hmCon.put("employeeid", "transfer");
		hmCon.put("companyid", "100");
		hmCon.put("schemaname", userPro.getSchemaName());
		hmCon.put("lang", "THA");
		hmCon.put("appname", "TA");
		hmCon.put("startDate", getString("dateid"));
		hmCon.put("endDate", getString("dateid"));
		hmCon.put("cmdValue", "transfer");
		hmCon.put("delStatus", "true");

		// Single quotes in the employee id are doubled so the value stays inside its literal; e.g.
		// O'K becomes O''K.
		hmCon.put("employeeBetween", "(employeeid between '"
				+ quoteSqlValue(getString("employeeid")) + "' " + "and '"
				+ quoteSqlValue(getString("employeeid")) + "')");
		GenProcessQuque gpq = new GenProcessQuque();
		gpq.createQuque(userPro, "Auto TransferTime", "Auto TransferTime",
				"TransferTimeProcess", "MEMPL_UNUSED", "ProcessWorkFlowTime",
				"9", hmCon, "EXPORT_TXT", "P", "N", "cond");

	}

	private String quoteSqlValue(String value) {
		// Null passes through as null, which the string concatenation then renders as the text
		// null.
		return value == null ? null : value.replace("'", "''");
	}

}
