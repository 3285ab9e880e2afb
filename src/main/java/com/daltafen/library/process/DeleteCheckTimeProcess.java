/*
 * Deletes TTIMEERROR rows chosen by a filter. getProcessList reads Ttimeerror with the condition
 * from getCondition and turns each row's key into a "field=value," string. process acts only when
 * cmdValue is "clear": it walks processList, sets each key on the shared recError record, then
 * searches for and deletes the matching row.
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

public class DeleteCheckTimeProcess extends ProcessTimeBase {
	
	/**
	 * Created on first use in deleteCheckTimeProcess and reused for every entry; clearField resets
	 * it before each key is set.
	 */
	DbRecord recError = null;
	@Override
	public Vector getProcessList() {
		Vector v = new Vector();
		try {
			setParamData();
			
			// An empty condition skips the query entirely, so with no filter and no date range the
			// list is empty rather than holding every error row.
			if(!getCondition().equals("")) {
				DbInquiry inq  = (new InitialInquiry(upf)).getDbInquiry();
				inq.setParam(data);
				inq.setSchemaName(upf.getSchemaName());
				inq.initMyTable("Ttimeerror", getCondition(), "employeeid");
				inq.setColumn("*");
				
				inq.refresh();
				while(inq.next()) {
					DbRecord rec = inq.getCurrentDbRecord();
					
					// Key of the error record as "field=value," pairs
					String key = "";
					Vector vKey=rec.getAllKey();
					for(int i=0;i<vKey.size();i++){
						String field=(String)vKey.elementAt(i);
						// Two key fields f1 and f2 holding x and y give "f1=x,f2=y,";
						// deleteCheckTimeProcess splits this back on commas and on the first "="
						// of each pair.
						key+=field+"="+rec.getString(field)+",";
					}
					v.addElement(key);
				}
				return v;
			}
		} catch(Exception e) {MyLog.error(this,e);}
		return v;
	}
	private String getCondition() {
		String filter = "";
		try {
			filter = getParamValue("filterProcess").toString();
			// The date range is added only when both ends are non-empty; it is joined to the user
			// filter with "and", or stands alone when that filter is empty.
			if(!getParamValue("startDate").equals("") && !getParamValue("endDate").equals("")) {
				CscCalendar cs1 = new CscCalendar(getParamValue("startDate"));
				CscCalendar cs2 = new CscCalendar(getParamValue("endDate"));
				if(filter.length()>0) filter+=" and ";
				filter+=" (dateshift between '"+cs1.getYYYYMMDD()+"' and '"+cs2.getYYYYMMDD()+"')";
			}
		} catch(Exception e){MyLog.error(this,e);}
		return filter;
	}
	private String employeeCondition() {
		String filter = "";
		try {
			int i=0;
			DbInquiry inq  = (new InitialInquiry(upf)).getDbInquiry();
			inq.setParam(data);
			inq.setSchemaName(upf.getSchemaName());
			inq.initMyTable("Memployee", getParamValue("filterProcess").toString(), "employeeid");
			inq.setColumn("employeeid, runno, companyid");
			inq.refresh();		
			while(inq.next())
			{
				DbRecord empRec = inq.getCurrentDbRecord();
				String empId = empRec.getString("employeeid");
				if(empId != null) empId = empId.replace("'", "''");
				if(i==0){
					filter ="'"+empId+"'";
				}else{
					filter +=",'"+empId+"'";
				}
				i++;
			}
			// One employee gives an equality test and several give an in-list, e.g. ids A and B
			// give (employeeid in ('A','B')).
			if(i==1){
				filter="(employeeid="+filter+")";
			}else
				filter="(employeeid in ("+filter+"))";
			
			if(!getParamValue("startDate").equals("") && !getParamValue("endDate").equals("")) {
				CscCalendar cs1 = new CscCalendar(getParamValue("startDate"));
				CscCalendar cs2 = new CscCalendar(getParamValue("endDate"));
				if(filter.length()>0) filter+=" and ";
				filter+=" (dateshift between '"+cs1.getYYYYMMDD()+"' and '"+cs2.getYYYYMMDD()+"')";
			}
			
		} catch(Exception e){MyLog.error(this,e);}
		return filter;
	}
	@Override
	public void process() throws Exception {
		if(data.get("cmdValue").toString().equalsIgnoreCase("clear")) {
		deleteCheckTimeProcess();
		}
	}
	private void deleteCheckTimeProcess() {
		try {
				Vector vt  = processList;
				// isCancle is checked before each entry, so a cancel stops the loop between
				// deletes and leaves the entries already handled deleted.
				for(int i=0;i<vt.size() && !isCancle();i++) {
					String id =(String)vt.elementAt(i);
					
					String data = "";
					String  field = "";
					String  value = "";
					String key=(String)vt.elementAt(i);
					if(recError == null){
						recError=(new InitialRecord(upf)).getDbRecord("TTIMEERROR");
					}
					recError.clearField();
					
    				// StringTokenizer drops the empty token after the trailing comma, so each
    				// token is one whole field=value pair.
    				StringTokenizer str=new StringTokenizer(key,",");
    				while(str.hasMoreTokens())
    				{
	    				data=str.nextToken();
	    				field=data.substring(0,data.indexOf("="));
	    				value=data.substring(data.indexOf("=")+1,data.length());
	    				recError.set(field,value);
    				}
    				// The key fields set above locate the row, and delete then removes the record
    				// that search found.
    				recError.search();
    				recError.delete();
    				alive("Process Record : "+id+" ["+i+" of "+vt.size()+"]");
				}
				setMessage("Successful of DeleteCheckTimeProcess : "+vt.size());
				setFullMessage("Successful of DeleteCheckTimeProcess : "+vt.size()+"\n");
			}catch(Exception e){MyLog.error(this,e); throw new RuntimeException(e);}
	}

}
