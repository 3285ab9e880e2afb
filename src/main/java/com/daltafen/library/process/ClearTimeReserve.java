/*
 * Deletes Ttimereserve rows for selected employees whose reservecode date falls between startDate
 * and endDate inclusive. getProcessList builds an employee condition from Memployee, scans the
 * reserve rows it matches and encodes each in-range row as a comma-separated field=value string.
 * process acts only when cmdValue is clear: it decodes each string onto one reused TTIMERESERVE
 * record, then searches and deletes. Both steps load the same parameters through setParamData.
 */
package com.daltafen.library.process;

import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;

import java.util.StringTokenizer;
import java.util.Vector;

public class ClearTimeReserve extends ProcessTimeBase {

	/**
	 * Reused for every delete; clearField empties it before each key is applied.
	 */
	DbRecord recTimeReserve = null;
	
	@Override
	public Vector getProcessList() {
		Vector v = new Vector();
		try {
			setParamData();
			// An empty condition means no employee matched or the lookup failed, and then nothing
			// is listed; the condition is built again for the query below.
			if(!employeeCondition().equals("")){									
				CscCalendar cs1 = new CscCalendar(getParamValue("startDate"));
				CscCalendar cs2 = new CscCalendar(getParamValue("endDate"));
				DbInquiry inq = new InitialInquiry(upf).getDbInquiry();
				inq.setParam(data);
				inq.setSchemaName(upf.getSchemaName());
				inq.initMyTable("Ttimereserve", employeeCondition(), "employeeid");
				inq.setColumn("reservecode, employeeid, runno, companyid, bu1, bu2, bu3, bu4, bu5, costcenter, salatype, workarea, job");
				inq.refresh();
				while(inq.next()){
					DbRecord rec = inq.getCurrentDbRecord();
					String key = "";
					// Every column is appended as field=value with a trailing comma. The first ten
					// characters of reservecode are parsed as a date, and a date outside the range
					// drops the whole row.
					Vector vKey = rec.getAllKey();
					for(int i=0;i<vKey.size();i++){
						String field = (String)vKey.elementAt(i);
						if(field.equalsIgnoreCase("reservecode")){
							CscCalendar cscReserve = new CscCalendar(rec.getString(field).substring(0,10));
							if(cscReserve.afterEqualsDate(cs1) && cscReserve.beforeEqualsDate(cs2)){
								key = key+field+"="+rec.getString(field)+",";
							}
							else{
								key = "";
								break;
							}
						}
						else{
							key = key+field+"="+rec.getString(field)+",";
						}
					}
					if(!key.equals("")){
						v.addElement(key);
					}
				}
			}
		}
		catch (Exception e) {
			MyLog.error(this, e);
		}
		return v;
	}

	@Override
	public void process() throws Exception {
		setParamData();
		// Any other cmdValue does nothing.
		if(getParamValue("cmdValue").toString().equalsIgnoreCase("clear"))
		clearTimeReserve();
	}
	
	/**
	 * One matching employee gives (employeeid='A') and several give (employeeid in ('A','B'));
	 * none, or a failed query, gives an empty string.
	 */
	private String employeeCondition(){
		String filter="";
		try{
			int i = 0;
		    DbInquiry inq = new InitialInquiry(upf).getDbInquiry();
			inq.setParam(data);
			inq.setSchemaName(upf.getSchemaName());
			inq.initMyTable("Memployee", getParamValue("filterProcess").toString(), "employeeid");
			inq.setColumn("employeeid, runno, companyid");
			inq.refresh();
			while(inq.next()){
				DbRecord empRec = inq.getCurrentDbRecord();
				if(i == 0){ 
					filter = "'"+empRec.getString("employeeid")+"'";
				}
				else{
					filter+= ",'"+empRec.getString("employeeid")+"'";
				}
				i++;
			}
			if(i == 1){
				filter = "(employeeid="+filter+")";
			}
			else if(i > 1){
				filter = "(employeeid in ("+filter+"))";
			}
		}
		catch (Exception e) {
			MyLog.error(this, e);
		}
		return filter;
	}
	
	private void clearTimeReserve(){
		try{
			Vector vt = processList;
			// Stops early once isCancle reports cancellation, though the final message still
			// reports the full list size.
			for(int i=0;i<vt.size()&&!isCancle();i++){
				String id = (String)vt.elementAt(i);
				String data = "";
				String field = "";
				String value = "";
				String key = ((String)vt.elementAt(i));
				if(recTimeReserve == null){
					recTimeReserve = new InitialRecord(upf).getDbRecord("TTIMERESERVE");
				}
				recTimeReserve.clearField();
				// Each token is split at its first =, so a value may contain = but not a comma.
				StringTokenizer tokenizer = new StringTokenizer(key, ",");
				while(tokenizer.hasMoreTokens()){
					data = tokenizer.nextToken();
					field = data.substring(0, data.indexOf("="));
					value = data.substring(data.indexOf("=")+1, data.length());
					recTimeReserve.set(field, value);
				}
				// search loads the row identified by the fields set above, then delete removes it.
				recTimeReserve.search();
				recTimeReserve.delete();
				alive("Process Record : "+id+" ["+i+" of "+vt.size()+"]");
			}
			setMessage("Successful of ClearTimeReserve : "+vt.size());
			setFullMessage("Successful of ClearTimeReserve : "+vt.size()+"\n");
		}
		catch (Exception e) {
			// An exception stops the remaining deletes and skips the success messages.
			MyLog.error(this, e);
		}
	}

}
