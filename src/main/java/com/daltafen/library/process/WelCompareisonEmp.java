/*
 * Lists employees chosen by filter settings, then checks each one against the selected welfare
 * definitions and records every match in tprocess_temp. setParamData stores the selections in
 * hParam together with the filter built by getProcessCondition, and getProcessList reads that
 * filter back to query memployee. process prepares the welfare, registration, formula-check and
 * output records once. For each employee it then calls CompareisonWelfare, which saves a
 * tprocess_temp row for each active welfare that passes the formula check. Each row is flagged
 * with whether a matching registration exists in Twelfare_reg.
 */
package com.daltafen.library.process;

import com.daltafen.library.databean.Simmcomplain_nstda;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;

import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

public class WelCompareisonEmp extends WelfareProcess {

	private int success = 0;
	private int error = 0;

	/**
	 * Must run before the employee query, since getProcessList reads filterProcess from hParam.
	 */
	public void setParamData() {
		hParam.put("employeeProcess", getParamData("employeeProcess"));
		hParam.put("positionSelect", getParamData("positionSelect"));
		hParam.put("bu1Select", getParamData("bu1Select"));
		hParam.put("bu2Select", getParamData("bu2Select"));
		hParam.put("bu3Select", getParamData("bu3Select"));
		hParam.put("bu4Select", getParamData("bu4Select"));
		hParam.put("bu5Select", getParamData("bu5Select"));
		hParam.put("branchSelect", getParamData("branchSelect"));
		hParam.put("welfareSelect", getParamData("welfareSelect"));

		hParam.put("filterProcess", getProcessCondition());

	}

	public String getProcessCondition() {
		String filter = "";
		int count = 0;
		String startEmployee = getParamData("employeest");
		String endEmployee = getParamData("employeeen");
		// The clauses these calls collect are then joined from vtFilter below.
		getFilterCondition(getParamData("positionSelect"), "emp_position"); // ตำแหน่ง
		getFilterCondition(getParamData("branchSelect"), "branch"); // สาขา
		getFilterCondition(getParamData("bu1Select"), "bu1"); // Bu1
		getFilterCondition(getParamData("bu2Select"), "bu2"); // Bu2
		getFilterCondition(getParamData("bu3Select"), "bu3"); // Bu3
		getFilterCondition(getParamData("bu4Select"), "bu4"); // Bu4
		getFilterCondition(getParamData("bu5Select"), "bu5"); // Bu5

		// Clauses are joined with " and ", e.g. ["bu1 in('A')", "branch in('B')"] gives "bu1
		// in('A') and branch in('B')".
		Iterator it = vtFilter.iterator();
		while (it.hasNext()) {
			String conValue = (String) it.next();
			if (count == 0) {
				filter = conValue;
			} else {
				filter += " and " + conValue;
			}
			count++;
		}

		// The joiner is added only when a clause precedes and an employee bound follows.
		if (filter.length() > 0
				&& (startEmployee.trim().length() > 0 || endEmployee.trim()
						.length() > 0)) {
			filter += " and ";
		}

		// Both bounds give a between range, and a single bound gives >= or <=; quotes are doubled
		// to keep each id one literal.
		if (startEmployee.trim().length() > 0
				&& endEmployee.trim().length() > 0) {
			filter += " ( employeeid between '" + startEmployee.replace("'", "''") + "' and '"
					+ endEmployee.replace("'", "''") + "') ";
		} else if (startEmployee.trim().length() > 0) {
			filter += " ( employeeid >= '" + startEmployee.replace("'", "''") + "') ";
		} else if (endEmployee.trim().length() > 0) {
			filter += " ( employeeid <= '" + endEmployee.replace("'", "''") + "') ";
		}

		// The status exclusion is appended only to a non-empty filter, so with no selections the
		// filter stays empty.
		if (filter.length() > 0) {
			filter += " and status not in('U','X','Y','Z')";
		}

		return filter;
	}

	public Vector getProcessList() {
		Vector v = new Vector();
		try {
			setParamData();
			DbInquiry inq = (new InitialInquiry(upf)).getDbInquiry();
			inq.setParam(data);
			inq.setSchemaName(upf.getSchemaName());
			inq.initMyTable("memployee", "", "employeeid");
			inq.setColumn("companyid,employeeid,bu1,bu2,bu3,bu4,bu5,emp_position,job,branch,status");
			inq.setFilter(getParamValue("filterProcess"));
			// Every matching employee row is fetched for the process list.
			inq.setFatchAll(true);
			inq.refresh();
			while (inq.next()) {
				v.addElement(inq.getString("employeeid"));
			}
			return v;
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return v;
	}

	public void process() throws Exception {
		String filter = "";
		Vector vt = processList;

		DbInquiry inq = (new InitialInquiry(upf)).getDbInquiry();
		inq.setParam(data);
		inq.setSchemaName(upf.getSchemaName());
		// The welfare inquiry is built once and refreshed for each employee inside
		// CompareisonWelfare.
		inq.initMyTable("simmwelfare", "", "welid");
		inq
				.setColumn("welid,companyid,budid,condition,quantity,tdesc,edesc,welgid,weltid,formulaid,whouse,welcost,docgid,fixcondition,wel_score");

		DbInquiry treg = (new InitialInquiry(upf)).getDbInquiry();
		treg.setParam(data);
		treg.setSchemaName(upf.getSchemaName());
		treg.initMyTable("Twelfare_reg", "", "welid");
		treg.setColumn("welid,companyid,employeeid,budid");

		Simmcomplain_nstda dbi = ((Simmcomplain_nstda) new InitialRecord(
				getUProfile()).getDbRecord("Simmcomplain_nstda"));
		dbi.setColumn("welid,employeeid,complainid,caseid,cost,status,companyid,budyear");
		 
		DbRecord tprocess = (new InitialRecord(getUProfile())).getDbRecord("tprocess_temp");
		tprocess.setColumn("processid,companyid,tablenames,fieldnames,fieldnames2,fieldnames3,employeeid,fieldvalue,fieldvalue2,fieldvalue3,gendate,gentime,isfixed,isselected");
		
		for (int i = 0; i < vt.size() && !isCancle(); i++) {
			String empRec = (String) vt.elementAt(i);
			CompareisonWelfare(empRec, inq, dbi, tprocess, treg);
			alive("Process EmployeeID : " + empRec + " [" + i + " of "
					+ vt.size() + "]");
		}

		setMessage("Successful of Compareison Employee : " + vt.size());
		setFullMessage("Successful of Compareison Employee : " + vt.size()
				+ "\n" + "Success : " + success + "\n" + "Error : " + error
				+ "\n");

	}

	/**
	 * Saves one tprocess_temp row for each active welfare that passes the formula check, adding
	 * one to success for each row. Any exception counts a single error for the employee and keeps
	 * rows already saved.
	 */
	private void CompareisonWelfare(String employeeid, DbInquiry inq,
			Simmcomplain_nstda dbi, DbRecord tprocess, DbInquiry treg) {
		String welfareList = getParamData("welfareSelect");
		try {
			String welid = "";
			// A list "W1,W2" becomes the filter welid in('W1','W2'); the last substring strips the
			// comma left after the final id.
			if (welfareList.length() > 0) {
				StringTokenizer str = new StringTokenizer(welfareList, ",");
				welid = "welid in(";
				while (str.hasMoreTokens()) {
					welid += "'" + str.nextToken().toString().replace("'", "''") + "',";
				}
				// drop the trailing comma
				welid = welid.substring(0, welid.length() - 1) + ")";
				inq.setFilter(welid);
			}

			inq.refresh();
			while (inq.next()) {
				// Only welfare rows whose checkActive reads "true", ignoring case, are checked.
				if (inq.getString("checkActive").equalsIgnoreCase("true")) {
					dbi.set("employeeid", employeeid);
					dbi.set("companyid", inq.getString("companyid"));
					dbi.set("welid", inq.getString("welid"));
					// The formula check runs with this employee, company and welid set on dbi, and
					// only a passing check writes a row.
					if (dbi.checkFormula()) {
						tprocess.set("processid", "0");
						tprocess.set("companyid", upf.get("companyid").toString());
						tprocess.set("tablenames", "MWELFARE");
						tprocess.set("fieldnames", "WELID");
						tprocess.set("fieldnames2", "BUDID");
						tprocess.set("fieldnames3", "");
						tprocess.set("employeeid", employeeid);
						tprocess.set("fieldvalue", inq.getString("welid"));
						tprocess.set("fieldvalue2", inq.getString("budid"));
						tprocess.set("fieldvalue3", "");
						// Date and time are taken at save time for each row.
						tprocess.set("gendate", new CscCalendar().getYYYYMMDD());
						tprocess.set("gentime",new CscCalendar().getHHMMSS());
						tprocess.set("isfixed", dbi.getFixFormula());
						
						// isselected records whether a registration for this welfare, employee and
						// budget already exists.
						tprocess.set("isselected", getIsSelected(treg, "welid='"+inq.getString("welid")+"' and employeeid='"+employeeid+"' and budid='"+inq.getString("budid")+"'"));
						tprocess.save();
						success++;
					}
				}
			}
			return;
		} catch (Exception e) {
			error++;
			MyLog.error(this, e);
		}
	}
	
	/** Returns "1" if a matching welfare registration exists, otherwise "0". */
	private String getIsSelected(DbInquiry treg,String filter){
		int selected = 0;
				
		try {
			treg.setFilter(filter);
			selected = treg.recCount();
			// Counts above one are reduced to 1, so three matching registrations still give "1"; a
			// failed count leaves "0".
			if(selected>1) selected = 1;
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return String.valueOf(selected);
	}
}
