/*
 * Line record of the absence document. It copies branch, job, boss, bu1 to bu5 and related fields
 * from the line employee's Memployee row before an insert with employeeid set, and before an
 * update with status 4 or 6.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.RecordCmp;
import com.daltafen.library.utilities.MyLog;

public class Tbossabsentdate1 extends RecordCmp {

	public Tbossabsentdate1() {
		super("Tbossabsentdate1", "Tbossabsentdate1 Table");
	}
	
	protected boolean preInsertTrigger() throws Exception {
		boolean result = super.preInsertTrigger();
		if (!getString("employeeid").equals("")) {
			setEmployeeDetail();
		}
		return result;
	}
	
	/**
	 * Statuses 4 and 6 refresh the employee data, matching the header's update trigger.
	 */
	protected boolean preUpdateTrigger() throws Exception {
		boolean result = super.preUpdateTrigger();
		if (getString("wf_status").equalsIgnoreCase("4") || getString("wf_status").equalsIgnoreCase("6")){
			setEmployeeDetail();
		}
		return result;
	}
	
	/**
	 * Looks up by this line's employeeid. The last matching row wins, no match leaves the fields
	 * unchanged, and errors are only logged.
	 */
	private void setEmployeeDetail() {
		try {
			DbInquiry inq = (new InitialInquiry(userPro)).getDbInquiry();
			inq.setParam(param);
			inq.setSchemaName(userPro.getSchemaName());
			inq.initMyTable("Memployee", " employeeid='"+sqlLiteral(getString("employeeid"))+"'", "");
			inq.setColumn("employeeid, runno, branch, job, bossid, bu1, bu2, " +
					"bu3, bu4, bu5, salatype, workarea,  "
					+ "emp_position, emp_group, companyid");
			inq.refresh();
			while (inq.next()) {
				set("bu1", inq.getString("bu1"));
				set("bu2", inq.getString("bu2"));
				set("bu3", inq.getString("bu3"));
                set("bu4", inq.getString("bu4"));
				set("bu5", inq.getString("bu5"));
				
				set("job", inq.getString("job"));
				set("emp_group", inq.getString("emp_group"));
				set("emp_position", inq.getString("emp_position"));
				
				set("branch", inq.getString("branch"));
				set("bossid", inq.getString("bossid"));
				set("salatype", inq.getString("salatype"));
				set("workarea", inq.getString("workarea"));
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
	}
	
	/**
	 * Doubles single quotes; null becomes the text "null".
	 */
	private static String sqlLiteral(String value) {
		return String.valueOf(value).replace("'", "''");
	}

}
