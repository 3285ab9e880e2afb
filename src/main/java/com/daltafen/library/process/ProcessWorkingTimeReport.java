/*
 * Loads the ids of employees that match the parameter filter, then runs the working-summary
 * calculation for each one employed on the start date. Both getProcessList and process call
 * setParamData first, so both read the same hmParam values; process walks processList, which the
 * base class usage fills from getProcessList.
 */
package com.daltafen.library.process;

import com.daltafen.library.databean.Memployee_working_summary;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;

import java.util.Vector;

public class ProcessWorkingTimeReport extends ProcessTimeBase {

	/**
	 * Created on the first loop pass of process and reused for every later employee.
	 */
	private DbRecord empRec = null;

	@Override
	public Vector getProcessList() {

		Vector v = new Vector();

		try {	
			setParamData();
			
			// With an empty filter no employee rows are read, and an empty list is returned.
			if( ! getParamValue("filterProcess").equals("") )
			{
				//in case manual run every one which pass condition process
				DbInquiry inq = new InitialInquiry(upf).getDbInquiry();
				inq.setParam(data);
				inq.setSchemaName(upf.getSchemaName());
				inq.initMyTable("Memployee", getParamValue("filterProcess"), "employeeid");
				
				inq.setColumn("employeeid, time0, runno, bossid, bu1, " +
						"bu2, bu3, bu4, bu5, salatype,workarea,emp_level, companyid, startdate, " +
						"resigndate, status, vacation0, vacation1");
				
				inq.setFatchAll(true);
				inq.refresh();
				
				while (inq.next())
					v.addElement(inq.getCurrentDbRecord().getString("employeeid"));
			}			
		} catch (Exception e) {  
			MyLog.error(this, e);
		} 
		return v;
	}
	
	/**
	 * Every process class dirive from this class must have this method and
	 * implement method in class
	 */
	@Override
	public void process() throws Exception {
		setParamData();

		data.put("processDate", getParamValue("startDate"));
		CscCalendar c = new CscCalendar(getParamValue("startDate"));
		
		Vector vt = this.processList;
		
		// A cancel stops the loop early, but the final messages still report the full list size.
		for (int i = 0; i < vt.size() &&  !isCancle(); i++) {
			String id = (String) vt.elementAt(i);
			if( empRec == null )
			{
				empRec = new InitialRecord( upf ).getDbRecord( "Memployee_working_summary" );
				empRec.setColumn("employeeid, time0, bossid, bu1, " +
						"bu2, bu3, bu4, bu5, salatype,workarea, " +
						"branch, emp_group, emp_position, startdate, resigndate");
			}

			// Clearing first keeps fields from the previous employee out of this search.
			empRec.clearField();
			empRec.setParam(data);
			empRec.set("employeeid", (String) vt.elementAt(i));
			empRec.set("companyid", upf.get("companyid"));
			int result = empRec.search();
			if( result == 1 ){
				
				CscCalendar startDate = new CscCalendar(empRec.getString("startdate"));
				CscCalendar resignDate = new CscCalendar(empRec.getString("resigndate"));
				// Moving the resign date back one day makes the range below exclude the resign day
				// itself.
				resignDate.decDate();
				// Both bounds are inclusive: the start date and the day before resigning both
				// qualify.
				if( !c.before(startDate) && !c.after(resignDate))
				{
					Memployee_working_summary recSummary = (Memployee_working_summary)empRec;
					recSummary.calculate( );
				}
			}

			// The index shown is zero-based, so the last employee reports one less than the size.
			alive("Process EmployeeID : " + id + " [" + (i) + " of " + vt.size()	+ "]");
		}
		
		setMessage("Successful of ProcessWorkingTimeReport : " + vt.size());
		setFullMessage("Successful of ProcessWorkingTimeReport : " + vt.size() + "\n");
		
	}

}
