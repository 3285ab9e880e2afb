/*
 * Builds welfare cost allocation records for one month and year. getProcessList fills in a missing
 * year or month with the current ones and filters memployee by the selected positions, branches,
 * bu levels and employee-ID range. It then keeps only employees that have mempl_cost rows for that
 * month and year. process sums each kept employee's mcomplain costs approved inside a window that
 * ends on the 15th of the month, then splits the sum across the employee's mempl_cost rows by
 * percent, saving one tfundcenter_wel record per row. The empcost inquiry is shared by both
 * methods and is created by whichever needs it first.
 */
package com.daltafen.library.process;

import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;

import java.util.Iterator;
import java.util.Vector;

public class WelGenerateFundCenter extends WelfareProcess{

	/**
	 * Lazily built inquiry on mempl_cost with all columns. Each use replaces its filter with a
	 * single employee, month and year, so it keeps no state from one employee to the next.
	 */
	private DbInquiry empcost=null;
	public WelGenerateFundCenter() {
		super();
	}

	/**
	 * data must already hold "year" and "month" keys, because toString is called on them; an empty
	 * value becomes the current year or month. The combined filter is stored under "filterProcess"
	 * so that getProcessList can read it back through getParamValue.
	 */
	@Override
	public void setParamData() {
		CscCalendar cs=new CscCalendar();
		if(data.get("year").toString().length()==0){
			data.put("year", cs.getYear());
		}
		if(data.get("month").toString().length()==0){
			data.put("month", cs.getCurrentMonth());
		}
		hParam.put("filterProcess", getProcessCondition());
	}

	/**
	 * Joins the conditions in vtFilter with " and ", then adds the employee range and a status
	 * exclusion. For example, one position condition A with only a start ID of E01 gives "A and  (
	 * employeeid >= 'E01')  and status not in(...)". With no selections and no range the result is
	 * an empty string, and the status exclusion is not added either.
	 */
	@Override
	public String getProcessCondition() {
		String filter = "";
		String startEmployee = getParamData("employeest");
		String endEmployee = getParamData("employeeen");

		// each call adds its condition to vtFilter
		getFilterCondition(getParamData("positionSelect"),"emp_position");
		getFilterCondition(getParamData("branchSelect"),"branch");
		getFilterCondition(getParamData("bu1Select"),"bu1");
		getFilterCondition(getParamData("bu2Select"),"bu2");
		getFilterCondition(getParamData("bu3Select"),"bu3");
		getFilterCondition(getParamData("bu4Select"),"bu4");
		getFilterCondition(getParamData("bu5Select"),"bu5");

		int count = 0;
		for (Iterator it = vtFilter.iterator(); it.hasNext();) {
			String conValue = (String) it.next();
			if (count == 0) {
				filter = conValue;
			} else {
				filter = filter + " and " + conValue;
			}
			count++;
		}
		// The joining " and " is added only when an earlier condition exists and at least one
		// range bound is set, so the range is never left dangling.
		if (filter.length() > 0
				&& (startEmployee.trim().length() > 0 || endEmployee.trim()
						.length() > 0)) {
			filter = filter + " and ";
		}
		// Both bounds give a between range, a start bound alone gives >= and an end bound alone
		// gives <=. Each bound has its quotes doubled by sqlText.
		if (startEmployee.trim().length() > 0 && endEmployee.trim().length() > 0) {
			filter = filter + " ( employeeid between '" + sqlText(startEmployee)
					+ "' and '" + sqlText(endEmployee) + "') ";
		} else if (startEmployee.trim().length() > 0) {
			filter = filter + " ( employeeid >= '" + sqlText(startEmployee) + "') ";
		} else if (endEmployee.trim().length() > 0) {
			filter = filter + " ( employeeid <= '" + sqlText(endEmployee) + "') ";
		}
		if (filter.length() > 0){
			filter = filter + " and status not in('U','X','Y','Z')";
		}
		return filter;
	}

	/**
	 * Returns true when the refiltered empcost reports a positive recCount for the employee, month
	 * and year. Any exception is printed and the method returns false, which drops the employee.
	 */
	private boolean checkCost(DbInquiry empcost,String empid,String month,String year){
		boolean chk=false;
		try{
			empcost.setFilter("employeeid ='"+sqlText(empid)+"' and cost_month='"+sqlText(month)+"' and cost_year='"+sqlText(year)+"'");
			if(empcost.recCount()>0){
				chk=true;
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return chk;
	}

	/**
	 * Doubles single quotes so that a value such as O'Neil stays inside its quoted SQL literal as
	 * O''Neil. A null value throws.
	 */
	private static String sqlText(String value){
		return value.replace("'", "''");
	}
	@Override
	public Vector getProcessList() {
		Vector v = new Vector();
		try {
			// Must run first: it sets the default year and month used in the cost check and stores
			// the filterProcess value that the employee filter reads.
			setParamData();
			if(empcost==null){
				empcost = new InitialInquiry(upf).getDbInquiry();
				empcost.initMyTable("mempl_cost","", "");
				empcost.setColumn("*");
			}
			DbInquiry inq = new InitialInquiry(upf).getDbInquiry();
			inq.setParam(data);
			inq.setSchemaName(upf.getSchemaName());
			inq.initMyTable("memployee", "", "employeeid");
			inq.setColumn("companyid,employeeid,bu1,bu2,bu3,bu4,bu5,emp_position,job"+
					",branch,status,salatype,time0,costcenter,emp_group,calpvf,groupincid,calsoc");
			inq.setFilter(getParamValue("filterProcess"));
			inq.setFatchAll(true);
			inq.refresh();
			// Each employee row that has a cost allocation is kept as a cloned DbRecord, and
			// process later reads its bu, branch and other fields.
			while (inq.next()) {
				if(checkCost(empcost,inq.getString("employeeid"),data.get("month").toString(),data.get("year").toString())){
					v.addElement(inq.getCurrentDbRecord().cloneRecord(true));
				}
			}
		} catch (Exception e) {
			// On any failure the employees gathered so far are still returned, which may be none.
			MyLog.error(this, e);
		}
		return v;
	}

	/**
	 * Builds a comma-terminated list of welid values whose iseducation is '0', for example
	 * "W1,W2,". Errors are printed and whatever was gathered is returned.
	 */
	private String getwelfareList(){
		String strlist="";
		try{
			DbInquiry wel= new InitialInquiry(upf).getDbInquiry();
			wel.initMyTable("mwelfare","","welid");
			wel.setColumn("welid,iseducation,companyid");
			wel.setFilter("iseducation='0'");
			wel.refresh();
			while(wel.next()){
				strlist=strlist+wel.getString("welid")+",";
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return strlist;
	}
	@Override
	public void process() throws Exception {
		int success = 0;
		int error = 0;
		String filter="";
		Vector vt = processList;
		DbInquiry inq=new InitialInquiry(upf).getDbInquiry();
		inq.setParam(data);
		inq.setSchemaName(upf.getSchemaName());
		inq.initMyTable("mcomplain","", "employeeid");
		inq.setColumn("*");
		// The selected welfare IDs win. When none are selected, the condition falls back to every
		// welfare ID with iseducation '0'.
		String wellist =getFilterCondition(getParamData("welfareSelect"),"welid");
		if(wellist.length()==0){
			wellist=getFilterCondition(getwelfareList(),"welid");
		}
		// The window runs from the 15th of the previous month to the 15th of this month, both at
		// 12:01. Month "5" gives "-04-15" and "-05-15"; month "1" starts on 15 December before.
		String pre=Integer.parseInt(data.get("month").toString())>=10?"":"0";
		CscCalendar cs1=new CscCalendar(data.get("year").toString()+"-"+pre+(data.get("month").toString())+"-15 12:01:00.00").decMonth(1);
		CscCalendar cs2=new CscCalendar(data.get("year").toString()+"-"+pre+(data.get("month").toString())+"-15 12:01:00.00");
		// One tfundcenter_wel record is reused for every save. Each field it saves is set again on
		// every pass, so no value carries over from the previous row.
		DbRecord reccost=new InitialRecord(upf).getDbRecord("tfundcenter_wel");
		double cost=0.0;
		double welcost=0.0;
		for (int i = 0; i < vt.size() && !isCancle(); i++) {
			try{
				// cost is reset for each employee so sums never mix. Month 5 compares approvetime
				// with the millisecond values of 15 April 12:01 and 15 May 12:01 of the same year.
				cost=0;
				filter="(approvetime between '"+cs1.getTimeInMillis()+"' and '"+cs2.getTimeInMillis()+"')and "+wellist;
				DbRecord empRec = (DbRecord) vt.elementAt(i);
				filter+=" and employeeid ='"+sqlText(empRec.getString("employeeid"))+"'";
				inq.setFilter(filter);
				inq.refresh();
				while(inq.next()){
					cost+=inq.getCurrentDbRecord().getDouble("cost");
				}
				// Creates empcost when process runs on an object where getProcessList has not
				// already built it.
				if(empcost==null){
					empcost = new InitialInquiry(upf).getDbInquiry();
					empcost.initMyTable("mempl_cost", "", "");
					empcost.setColumn("*");
				}
				empcost.setFilter("employeeid ='"+sqlText(empRec.getString("employeeid"))+"' and cost_month='"+sqlText(data.get("month").toString())+"' and cost_year='"+sqlText(data.get("year").toString())+"'");
				empcost.refresh();
				while(empcost.next()){
					// Each allocation row gets cost times its percent over 100. A cost of 2000
					// split 50/30/20 saves amounts of 1000, 600 and 400.
					welcost=(cost*empcost.getCurrentDbRecord().getDouble("percent"))/100;
					reccost.set("projectid", empcost.getString("projectid"));
					reccost.set("employeeid", empcost.getString("employeeid"));
					reccost.set("submissionid", empcost.getString("submissionid"));
					reccost.set("accountid", empcost.getString("accountid"));
					reccost.set("missionid", empcost.getString("missionid"));
					reccost.set("companyid", empcost.getString("companyid"));
					reccost.set("programid", empcost.getString("programid"));
					reccost.set("clusterid", empcost.getString("clusterid"));
					reccost.set("percent", empcost.getString("percent"));
					// gendate is the first day of the processed month; month 5 gives
					// "<year>-05-01".
					reccost.set("gendate", data.get("year").toString()+"-"+pre+data.get("month").toString()+"-01");
					reccost.set("amount",welcost);
					//จากtempoary record
					reccost.set("bu1", empRec.getString("bu1"));
					reccost.set("bu2", empRec.getString("bu2"));
					reccost.set("bu3", empRec.getString("bu3"));
					reccost.set("bu4", empRec.getString("bu4"));
					reccost.set("bu5", empRec.getString("bu5"));
					reccost.set("salatype", empRec.getString("salatype"));
					// The source and target column names differ here and below: time0 is written
					// to time0id, job to jobdesc and emp_position to position.
					reccost.set("time0id", empRec.getString("time0"));
					reccost.set("branch", empRec.getString("branch"));
					reccost.set("calpvf", empRec.getString("calpvf"));
					reccost.set("groupincid", empRec.getString("groupincid"));
					reccost.set("costcenter", empRec.getString("costcenter"));
					reccost.set("calsoc", empRec.getString("calsoc"));
					reccost.set("emp_group", empRec.getString("emp_group"));
					reccost.set("jobdesc", empRec.getString("job"));
					reccost.set("position", empRec.getString("emp_position"));
					reccost.save();
				}
				// Counts the employee as a success even when no mempl_cost rows matched and
				// nothing was saved.
				success += 1;
				alive("Process EmployeeID : " + empRec.getString("employeeid")
						+ " [" + i + " of " + vt.size() + "]");
			}catch(Exception ex){
				// A failure for one employee is only counted and is not logged; the loop moves on
				// to the next employee.
				error=error+1;
			}
		}//end for loop
		// The headline count is the size of the list, whatever the success and error tallies are.
		setMessage("Successful of Compareison Employee : " + vt.size());
		setFullMessage("Successful of Compareison Employee : " + vt.size()
				+ "\n" + "Success : " + success + "\n" + "Error : " + error
				+ "\n");
	}
}
