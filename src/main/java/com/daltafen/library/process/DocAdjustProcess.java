/*
 * Re-saves document records chosen by request parameters. setParamData copies the parameters into
 * hmParam and stores as filterProcess a condition that getProcessCondition builds from the date,
 * employee, document code and workflow values. getProcessList reads the document table named by
 * docTableFieldName, optionally with the child table named by docChildTableFieldName, and keeps a
 * clone of each row. process saves a fresh clone of each processList entry with setWFOff applied.
 */
package com.daltafen.library.process;

import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.DbTable;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialTable;
import com.daltafen.library.utilities.MyLog;

import java.util.Iterator;
import java.util.Vector;

public class DocAdjustProcess extends ProcessTimeBase{
	
	@Override
	public Vector getProcessList() {
		Vector v = new Vector();
		try {
			setParamData();
			MyLog.debug(this,"Parameter="+getParamValue());
			MyLog.debug(this,"Doc Adjust Filter="+getParamValue("filterProcess"));
			// A non-empty child table name selects the parent-and-child inquiry; otherwise only
			// the parent table is read.
			if(getParamValue("docChildTableFieldName").length()>0){
				DbTable dbChild=(new InitialTable(upf)).getDbTable(getParamValue("docChildTableFieldName"));
				// filterChild decides where filterProcess goes: "true" puts it on the child table,
				// "false" on the parent inquiry, and any other value applies it to neither.
				if(getParamValue("filterChild").equalsIgnoreCase("true"))
				{
					dbChild.setFilter(getParamValue("filterProcess"));
				}
				dbChild.setColumn("*");
				
				DbInquiry inq  = (new InitialInquiry(upf)).getDbInquiry();
				inq.setParam(data);
				inq.setSchemaName(upf.getSchemaName());
				inq.initMyTable(getParamValue("docTableFieldName"), "", "runno");
				if(getParamValue("filterChild").equalsIgnoreCase("false"))
				{
					inq.setFilter(getParamValue("filterProcess"));
				}
				inq.setColumn("*");
				inq.putChild(dbChild);
				inq.setFatchAll(true);
				inq.setRequiredFound(true);
				inq.refresh();
				while(inq.next()){
					v.addElement(inq.getCurrentDbRecord().cloneRecord(true));
				}
				
			}else{
				DbInquiry inq  = (new InitialInquiry(upf)).getDbInquiry();
				inq.setParam(data);
				inq.setSchemaName(upf.getSchemaName());
				inq.initMyTable(getParamValue("docTableFieldName"), "", "runno");
				// Here the filter is used only when filterChild is "false", so an empty or "true"
				// value reads the parent table unfiltered.
				if(getParamValue("filterChild").equalsIgnoreCase("false"))
				{
					inq.setFilter(getParamValue("filterProcess"));
				}
				inq.setColumn("*");
				inq.setFatchAll(true);
				
				inq.refresh();
				while(inq.next()){
					v.addElement(inq.getCurrentDbRecord().cloneRecord(true));
				}
			}
			
		} catch(Exception e){MyLog.error(this,e);}
		return v;
	}
	@Override
	public void setParamData(){
		hmParam.put("employeeProcess",getParamData("employeeProcess"));
		hmParam.put("startDate",getParamData("startDate"));
		hmParam.put("endDate",getParamData("endDate"));
		hmParam.put("empStart",getParamData("empStart"));
		hmParam.put("empEnd",getParamData("empEnd"));
		hmParam.put("docStart",getParamData("docStart"));
		hmParam.put("docEnd",getParamData("docEnd"));
		hmParam.put("docType",getParamData("docType"));
		hmParam.put("docTableFieldName",getParamData("docTableFieldName"));
		hmParam.put("docChildTableFieldName",getParamData("docChildTableFieldName"));
		hmParam.put("docCodeFieldName",getParamData("docCodeFieldName"));
		hmParam.put("docDateFieldName",getParamData("docDateFieldName"));
		hmParam.put("docEmpFieldName",getParamData("docEmpFieldName"));
		hmParam.put("docWFFieldName",getParamData("docWFFieldName"));
		hmParam.put("cmdValue",getParamData("cmdValue"));
		hmParam.put("docApprove",getParamData("docApprove"));
		hmParam.put("docDelete",getParamData("docDelete"));
		// filterProcess is built by getProcessCondition rather than read as a parameter; that
		// method reads the raw parameters itself, so the order of these puts does not matter.
		hmParam.put("filterProcess",getProcessCondition());
		hmParam.put("filterChild",getParamData("filterChild"));
	}
	private String escapeLiteral(String value) {
		// Doubles each single quote, so a'b becomes a''b inside the SQL literal; null passes
		// through unchanged.
		return value == null ? null : value.replace("'", "''");
	}
	private String getFilterCondition(String value1,String value2,String fieldName) {
		String filterData = "";
		value1 = escapeLiteral(value1);
		value2 = escapeLiteral(value2);
		// Two values give a between range, one value gives an equality on that value, and none
		// gives "" with nothing added to vtFilter. For example, "E1" and "" on field emp give
		// (emp='E1').
		if(value1.length()>0 || value2.length()>0) {
			if((value1.length()>0 && value2.length()>0)) {
				filterData="("+fieldName+" between '"+value1+"' and '"+value2+"')";
			} else if((value1.length()>0 && value2.length()==0)){
				filterData="("+fieldName+"='"+value1+"')";
			}else if((value1.length()==0 && value2.length()>0)){
				filterData="("+fieldName+"='"+value2+"')";
			}			
			vtFilter.add(filterData);
		}
		return filterData;
	}
	private String getFilterCondition(String value,String fieldName) {
		String filterData = "";
		value = escapeLiteral(value);
		if(value.length()>0) {
				filterData="("+fieldName+"='"+value+"')";
			vtFilter.add(filterData);
		}
		return filterData;
	}
	private String getFilterORCondition(String value1,String value2,String fieldName) {
		String filterData = "";
		value1 = escapeLiteral(value1);
		value2 = escapeLiteral(value2);
		if(value1.length()>0 || value2.length()>0) {
			if((value1.length()>0 && value2.length()>0)) {
				// Unlike getFilterCondition, two values here mean either one matches, e.g. A and D
				// on wf give ((wf='A') or (wf='D')).
				filterData="(("+fieldName+"='"+value1+"') or ("+fieldName+"='"+value2+"'))";
			} else if((value1.length()>0 && value2.length()==0)){
				filterData="("+fieldName+"='"+value1+"')";
			}else if((value1.length()==0 && value2.length()>0)){
				filterData="("+fieldName+"='"+value2+"')";
			}			
			vtFilter.add(filterData);
		}
		return filterData;
	}

	@Override
	protected String getProcessCondition() {
		String startDate	= getParamData("startDate");
		String endDate		= getParamData("endDate");
		String empStart		= getParamData("empStart");
		String empEnd		= getParamData("empEnd");
		String docStart		= getParamData("docStart");
		String docEnd		= getParamData("docEnd");
		String docType		= getParamData("docType");
		String docTableFieldName=getParamData("docTableFieldName");
		String docChildTableFieldName=getParamData("docChildTableFieldName");
		String	docCodeFieldName = getParamData("docCodeFieldName");
		String	docDateFieldName = getParamData("docDateFieldName");
		String	docEmpFieldName  = getParamData("docEmpFieldName");
		String	docWFFieldName   = getParamData("docWFFieldName");
		String  docApprove		 = getParamData("docApprove");
		String  docDelete		 = getParamData("docDelete");
		
		String filter = "";
		int count=0;
		String conValue;
		// Each call appends to vtFilter only when at least one of its values is non-empty; the
		// returned strings are not used here.
		getFilterCondition(startDate, endDate, docDateFieldName);//docDate
		
		getFilterCondition(empStart,empEnd,docEmpFieldName);//docEmp
		getFilterCondition(docStart,docEnd,docCodeFieldName);//docRunno
		//docWF
		getFilterORCondition(docApprove,docDelete,docWFFieldName);
		// Every vtFilter entry is joined with " and ", the first taken as is; an empty vtFilter
		// yields "".
		for(Iterator it=vtFilter.iterator();it.hasNext();){
			conValue=(String)it.next();
			if(count==0){
				filter = conValue;
			}else
				filter+= " and "+conValue;
			count++;
		}

		
		return filter;
	}
	@Override
	public void process() throws Exception {
		long start = System.currentTimeMillis();
		setParamData();
		Vector vt  = processList;
		for(int i=0;i<vt.size();i++) {
			// Each entry is cloned again before saving, and setWFOff is applied to that clone, not
			// to the list entry.
			DbRecord rec = ((DbRecord) vt.elementAt(i)).cloneRecord(true);
			rec.setWFOff();
			rec.save();
		}
		long end = System.currentTimeMillis();
		// Integer division reports whole seconds, so 2500 ms logs as 2.
		MyLog.debug(this,"Process >>> End Process :>>> time  : "+(end-start)/1000 +" Total Process="+vt.size());
	}
}
