/*
 * Records health-group entitlements for selected employees. Each mhealthygroup condition is
 * evaluated as a BeanShell expression with the employee record bound to emp. getProcessList picks
 * employee IDs by an optional range, plus a status not-in filter for 'X','Y','Z'. loadHealthyGroup
 * maps group IDs to their condition and cost. For each employee, process reloads the memployee
 * record and calls checkCondition, which saves two mempl_fix records for every group whose
 * condition holds.
 */
package com.daltafen.library.process;

import bsh.Interpreter;

import com.daltafen.library.databean.Memployee;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.utilities.MyLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class WelHealthyProcess extends WelfareProcess {
	/**
	 * Tallied once per employee by checkCondition and never reset by process.
	 */
	private int success = 0;
	private int error = 0;

	public WelHealthyProcess() {
		super();
	}

	private static String sqlText(String value) {
		return value.replace("'", "''");
	}

	@Override
	public Vector getProcessList() {
		Vector v = new Vector();
		try {
			String filter="";
			// Both IDs give a between range, employeeid1 alone gives an equality test, and
			// employeeid2 alone adds no ID filter.
			if (data.get("employeeid1").toString().length() > 0
					&& data.get("employeeid2").toString().length() > 0) {
				filter = "employeeid between '"+	sqlText(data.get("employeeid1").toString())+"' and '"+sqlText(data.get("employeeid2").toString())+"'";
			}else if(data.get("employeeid1").toString().length() > 0){
				filter = "employeeid ='"+	sqlText(data.get("employeeid1").toString())+"'";
			}
			DbInquiry inq = new InitialInquiry(upf).getDbInquiry();
			inq.setParam(data);
			inq.setSchemaName(upf.getSchemaName());
			inq.initMyTable("memployee", "", "employeeid");
			inq.setGroupfield("requisition");
			inq.setFilter(filter);
			inq.setFilter("status", "'X','Y','Z'", "", "not in");		
			inq.refresh();
			while (inq.next()) {
				v.addElement(inq.getString("employeeid"));
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return v;
	}

	@SuppressWarnings("static-access")
	@Override
	public void process() throws Exception {
		Vector vt = processList;
		String employeeid = "";
		HashMap hg =loadHealthyGroup();
		// null means loading failed, so the run stops before any employee is touched. An empty map
		// still runs, saves nothing and counts every employee as a success.
		if (hg == null) throw new Exception("Cannot load healthy group");
		DbRecord rec = new InitialRecord(getUProfile()).getDbRecord("memployee",	false);
		rec.setGroupfield("requisition");
		
		// One mempl_fix record is reused for all saves, and its fields are set before each save.
		DbRecord fix = new InitialRecord(getUProfile()).getDbRecord("mempl_fix");
		fix.setGroupfield("*");
				
		// A single interpreter serves every employee and group; emp and chk are reassigned before
		// each evaluation.
		Interpreter in = new Interpreter();
		for (int i = 0; i < vt.size() && !isCancle(); i++) {
			employeeid = (String) vt.get(i);
			rec.set("employeeid", employeeid);
			rec.set("companyid", getUProfile().get("companyid"));
			rec.search();
			checkCondition(employeeid, hg, rec,in,fix);
			alive("Process EmployeeID : " + employeeid + " [" + i + " of "
					+ vt.size() + "]");
		}
		setMessage("Successful of Compareison Employee : " + vt.size());
		setFullMessage("Successful of Compareison Employee : " + vt.size()
				+ "\n" + "Success : " + success + "\n" + "Error : " + error
				+ "\n");
	}

	/**
	 * The group filter follows the employee rule: a between range, an equality test on healthyg1
	 * alone, or no filter. Each vector holds the condition at index 0 and the cost at index 1,
	 * which is the order checkCondition reads.
	 */
	private HashMap loadHealthyGroup() {
		String filter="";
		HashMap hp = new HashMap();
		try {
			if (data.get("healthyg1").toString().length() > 0
					&& data.get("healthyg2").toString().length() > 0) {
				filter = "healthygid between '"+	sqlText(data.get("healthyg1").toString())+"' and '"+sqlText(data.get("healthyg2").toString())+"'";
			}else if(data.get("healthyg1").toString().length() > 0){
				filter = "healthygid ='"+	sqlText(data.get("healthyg1").toString())+"'";
			}			
			DbInquiry inq = new InitialInquiry(upf).getDbInquiry();
			inq.initMyTable("mhealthygroup", "", "healthygid");
			inq.setColumn("*");
			inq.setFilter(filter);
			inq.refresh();
			while (inq.next()) {
				Vector vc = new Vector();
				vc.add(inq.getString("condition"));
				vc.add(inq.getString("cost"));
				hp.put(inq.getString("healthygid"), vc);
			}
			return hp;
		} catch (Exception e) {
			MyLog.error(this, e);
			// Returning null rather than a partial map is what lets process stop with an
			// exception.
			hp = null;
		}
		return hp;
	}

	/**
	 * Every group is checked with no early exit, so one employee can receive records for several
	 * groups. rec must be a Memployee for the binding to emp; otherwise the cast fails and the
	 * employee is counted as an error.
	 */
	public void checkCondition(String employeeid, HashMap hp, DbRecord rec,
			Interpreter in,DbRecord fix) {
		try {
			Iterator it = hp.keySet().iterator();
			String key = "";
			String condition = "";
			boolean chk = false;
			while (it.hasNext()) {
				key = (String) it.next();
				Vector vvalue = (Vector) hp.get(key);
				// check condition
				in.set("emp", (Memployee) rec);
				condition = (String) vvalue.get(0);
				chk = false;
				// An empty condition never matches.
				if (condition.length() > 0) {
					try {
						// The condition is evaluated as an assignment: "1 > 0" becomes "chk=1 >
						// 0", which sets chk to true. The result goes through String.valueOf and
						// Boolean.valueOf, so only the text "true" (in any case) counts, and a
						// numeric 1 is false. An evaluation error means no match and is not
						// counted as an error.
						in.eval("chk=" + condition);
						chk = Boolean.valueOf(String.valueOf(in.get("chk")));
					} catch (Exception ex) {
						chk = false;
					}
				}
				if (chk) {
					//ถ้าตรงเงื่อนไข ให้ insert mempl_fix
					fix.set("employeeid", employeeid);
					fix.set("companyid", getUProfile().get("companyid").toString());
					fix.set("fixtabid", "HL001");
					fix.set("emp_data", key);
					fix.save();
					
					// The second save uses fixtabid HL002 and stores the group's cost text, while
					// the first save stores the group ID.
					fix.set("employeeid", employeeid);
					fix.set("companyid", getUProfile().get("companyid").toString());
					fix.set("fixtabid", "HL002");
					fix.set("emp_data", vvalue.get(1).toString());
					fix.save();
				}
			}
			// Counts the employee once, whether or not any group matched.
			success++;
		} catch (Exception ex) {
			// A failed save stops the loop over groups for this employee, so later groups are not
			// checked.
			error++;
			MyLog.error(this, getUProfile(), " Cannot checkCondition " + ex);
		}
	}
}
