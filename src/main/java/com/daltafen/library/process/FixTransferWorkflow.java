/*
 * Re-runs workflow transfers. A create_date filter, taken from wf_create_date or set to the 23rd
 * of last month, goes to FixWorkflowData's five returnTransfer steps, then the findTransfer and
 * findWelfare checks run, and each result is logged. Next it selects untransferred status-4 rows
 * from Vw_admin_incident, optionally narrowed by a checked wf_condition, and sends their keys as
 * one transfer_datas command through a Workflow_incident1 record. Finally their doc_no list goes
 * to transferFail. Exceptions are logged and rethrown.
 */
package com.daltafen.library.process;

import com.daltafen.fix.FixWorkflowData;
import com.daltafen.library.database.DataSet;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;
import java.util.regex.Pattern;

public class FixTransferWorkflow extends MyProcess{
	// a re-transfer condition may only compare the columns of Vw_admin_incident with values (quoted
	// text, numbers), joined by and/or and in brackets: no other table, function or statement (the NSTDA
	// and SYS re-transfers use it too)
	static final Pattern WF_CONDITION = Pattern.compile("(\\s*('([^']|'')*+'|\\d+(\\.\\d+)?\\b"
			+ "|(doc_no|step_id|step_seq_no|transfer|wf_id|wf_seq_no|wf_status|wf_ver|and|or|not|in|like|between|is|null)\\b"
			+ "|<>|!=|<=|>=|[=<>(),]))*+\\s*", Pattern.CASE_INSENSITIVE);
		
	public Vector getProcessList() {
		Vector vc = new Vector();
		vc.add("ALL");
		return vc;
	}
	
	public void process() throws Exception {
		
		try{
				
			FixWorkflowData fix = new FixWorkflowData();
			fix.setDbName(getUProfile().getDbName());
			
			CscCalendar cs = new CscCalendar();
			String filter = "";
			// wf_create_date is used as given as the lower bound. Without it, the 23rd of the
			// previous month is used.
			if(data.containsKey("wf_create_date")){
				filter = " create_date>='"+(String)data.get("wf_create_date")+"'";
			}else{
				cs.decMonth();
				filter = " create_date>='"+cs.getYear()+"-"+cs.getMM()+"-23'";
			}
			MyLog.debug(this, getUProfile(),"================== returnTransfer ==================");
			MyLog.debug(this, getUProfile(),"Filter = "+filter);
			MyLog.debug(this, getUProfile(), "returnTransfer 8001  {"
						+ fix.returnTransfer8001(filter)+"}");
			
			
			MyLog.debug(this, getUProfile(),
						"returnTransfer 8002  {"
						+ fix.returnTransfer8002(filter)+"}");
			
			MyLog.debug(this, getUProfile(),
						"returnTransfer 8004  {"
						+ fix.returnTransfer8004(filter)+"}");
			
			MyLog.debug(this, getUProfile(),
						"returnTransfer 8005  {"
						+ fix.returnTransfer8005(filter)+"}");
			
			MyLog.debug(this, getUProfile(),
						"returnTransfer 8006  {"
						+ fix.returnTransfer8006(filter)+"}");

			
			
			MyLog.debug(this, getUProfile(),"================== findTransfer ==================");
			MyLog.debug(this, getUProfile(),
					"findTransfer 8001  {"
					+ fix.findTransfer8001()+"}");
		
			
			MyLog.debug(this, getUProfile(),
						"findTransfer 8002  {"
						+ fix.findTransfer8002()+"}");
	
			
			MyLog.debug(this, getUProfile(),
					"findTransfer 8004  {"
					+ fix.findTransfer8004()+"}");
			
			MyLog.debug(this, getUProfile(),
					"findTransfer 8005  {"
					+ fix.findTransfer8005()+"}");
	
			
			MyLog.debug(this, getUProfile(),
					"findTransfer 8006  {"
					+ fix.findTransfer8006()+"}");
			
	
			MyLog.debug(this, getUProfile(),
					"findWelfare  {"
					+ fix.findWelfare()+"}");

			MyLog.debug(this, getUProfile(),"================== reTransfer ==================");

			String wf_condition = "";
			if(data.containsKey("wf_condition")){
				wf_condition = (String)data.get("wf_condition");
				// '#' becomes ',' before the check, so in ('302'#'315') is checked and used as in
				// ('302','315').
				wf_condition = wf_condition.replace("#", ",");
				// A condition that does not match throws before any query runs or any transfer is
				// sent.
				if(!WF_CONDITION.matcher(wf_condition).matches()){
					throw new IllegalArgumentException("wf_condition is not a condition on Vw_admin_incident: "+wf_condition);
				}
			}

			// doc_no is selected here so that the same rows can be rechecked by transferFail after
			// the save.
			String sql = "select step_seq_no,step_id,wf_seq_no,wf_ver,wf_id,doc_no from Vw_admin_incident"
							+ " where TRANSFER = '0' AND WF_STATUS = '4'";
			if(wf_condition.length() > 0){
				sql += " and "+wf_condition;
			}
			
			StringBuilder param_document = new StringBuilder();

			
			DataSet ds = new DataSet(sql,getUProfile().getDbName(),"workflow_data");
		        ds.setFetchAll(false);
	    	ds.initConnection(getUProfile());
	    	
	    	ArrayList<String> as = new ArrayList<String>();
		        while(ds.next()){
		    	// Each row adds wf_id:wf_ver:wf_seq_no:step_id:step_seq_no followed by '#'. Two
		    	// rows could give "302:1:15:3:2#315:1:8:2:1#".
		    	param_document.append(ds.getString("wf_id"));
		    	param_document.append(":");
		    	param_document.append(ds.getString("wf_ver"));
		    	param_document.append(":");
		    	param_document.append(ds.getString("wf_seq_no"));
		    	param_document.append(":");
		    	param_document.append(ds.getString("step_id"));
		    	param_document.append(":");
		    	param_document.append(ds.getString("step_seq_no"));
		    	param_document.append("#");
		    	as.add(ds.getString("doc_no"));
		    }

			MyLog.debug(this, getUProfile(),"wflist transfer for transfer =>"+param_document.toString());
		        	
			// If no rows matched, param_document is empty and the save below still runs with that
			// empty list.
			HashMap<String,String> param_transfer = new HashMap<String,String>();
			param_transfer.put("wf_command","transfer_datas");
			param_transfer.put("param_document",param_document.toString());
			
			
			// The command and the document list reach the save only through the parameter map
			// given to InitialRecord. The record itself gets only zero keys.
			DbRecord wi = new InitialRecord(getUProfile(), 
					param_transfer).getDbRecord("Workflow_incident1");
			wi.setColumn("*");
			wi.set("wf_id","0");
			wi.set("wf_ver","0");
			wi.set("wf_seq_no","0");
			wi.save();
			
			MyLog.debug(this, getUProfile(),"================== Recheck Transfer =================");
			// Receives the doc_no of every row selected above, and runs only after the transfer
			// save has returned.
			fix.transferFail(as);
			
			MyLog.debug(this, getUProfile(),"================== Finish Transfer =================");
			
		}catch(Exception ex){
			MyLog.error(this, getUProfile(), ex);
			throw ex;
		}
		
	}
}
