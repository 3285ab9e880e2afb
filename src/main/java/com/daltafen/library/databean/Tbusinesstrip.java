/*
 * Business trip record that turns workflow on or off after insert and update, based on the __wfcmd
 * parameter. When a new document replaces one whose old workflow status was 7, it first saves the
 * old document with status 8 and a delete command.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.session.RecordCmp;
import com.daltafen.library.session.keepLog;
import com.daltafen.library.utilities.MyLog;

import java.util.HashMap;

public class Tbusinesstrip extends RecordCmp 
{
  public Tbusinesstrip() {
    super("Tbusinesstrip", "Tbusinesstrip Table");
  }

  protected void postInsertTrigger() throws Exception {
    // A __wfcmd value of "true" turns workflow on and any other value turns it off; without the
    // key the current setting is kept.
    if(param.containsKey("__wfcmd")) {           
      if(param.get("__wfcmd").equals("true")) {
        setWFOn();
      } else {
        setWFOff();
      }               
    } 
    super.postInsertTrigger();
  }

  protected void postUpdateTrigger() throws Exception {
    if(param.containsKey("__wfcmd")) {           
      if(param.get("__wfcmd").equals("true")) {
        setWFOn();
      } else {
        setWFOff();
      }               
    } 
    super.postUpdateTrigger();
  }
  
  // Return Document
  protected boolean preInsertTrigger() throws Exception{
	  boolean result = super.preInsertTrigger();
	  // Runs only when the parent check passes, so the old document is updated only if
	  // this insert is allowed.
	  if(result && param.containsKey("__oldWF")) {
		  if( ((String)param.get("__oldWF")).equals("7")){
			  // was Returned
			  updateReturnDocument();
		  }
	  } 
	  return result;
  }
  
  private void updateReturnDocument() {
	  try {
		  // Works on a copy so the flags added here never reach this record's own parameters;
		  // removing __oldWF keeps preInsertTrigger from calling this again if the nested save
		  // reaches it.
		  HashMap cparam =  (HashMap)param.clone();
		  cparam.put("returnstatus","true");
		  cparam.put("__wf_status","8");
		  cparam.put("wf_command","delete");
		  cparam.remove("__oldWF");		  
		  DbRecord rec = new InitialRecord(userPro).getDbRecord("Tbusinesstrip");
		  rec.setParam(cparam);
		  // Only the key columns and wf_status are written.
		  rec.setColumn(rec.getListKey() +",wf_status");
		  rec.set("businesstripid", (String)cparam.get("__oldDocumentID"));	// get key from parameter
		  rec.set("companyid", userPro.get("companyid"));
		  rec.set("employeeid", (String)cparam.get("__employeeid"));
		  rec.setWFOff();
		  rec.save();		  
	  } catch(Exception e) {
		  // Errors are only logged, so the new document's insert still goes ahead.
		  MyLog.error((keepLog)this, e);
	  }
  }
}
