/*
 * Builds yearly uniform budget rows for employees. getProcessList picks employees from memployee
 * using optional range filters, and skips anyone who already has a tbudget_uniform row for the
 * year. process loads the uniform groups once and loads each listed employee's record. It then
 * hands both to checkCondition, which runs each group's condition script in one shared BeanShell
 * Interpreter. When a script sets chk and fills var, one row per uniform type is saved for each
 * request date not yet stored. The success and error counters add up across all employees and are
 * reported at the end.
 */
package com.daltafen.library.process;

import bsh.Interpreter;

import com.daltafen.library.database.MyHashMap;
import com.daltafen.library.databean.Memployee;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class WelBudgetUniformProcess extends WelfareProcess {

	/**
	 * Counts employees whose checkCondition finished or threw; an employee counts once no matter
	 * how many rows were written.
	 */
	private int success = 0;
	private int error = 0;

	public Vector getProcessList() {
		Vector v = new Vector();
		try {
			DbInquiry inq = (new InitialInquiry(upf)).getDbInquiry();
			
			inq.setParam(data);
			inq.setSchemaName(upf.getSchemaName());
			inq.initMyTable("memployee", "", "employeeid");
			inq.setGroupfield("requisition");
			// String.valueOf turns a missing year into the text "null", and doubling quotes keeps
			// the year a single SQL literal in the subquery below.
			String years = (String)data.get("years"); 
			
			// Each range filter is added only when its lower bound is non-empty; the upper bound
			// is passed as given.
			if(data.containsKey("employeeid1") && ((String)data.get("employeeid1")).length() > 0) {
				inq.setFilter("employeeid", (String)data.get("employeeid1"), (String)data.get("employeeid2"), "between");
			}
			
			if(data.containsKey("bu11") && ((String)data.get("bu11")).length() > 0) {
				inq.setFilter("bu1", (String)data.get("bu11"), (String)data.get("bu12"), "between");
			}
			
			if(data.containsKey("bu21") && ((String)data.get("bu21")).length() > 0) {
				inq.setFilter("bu2", (String)data.get("bu21"), (String)data.get("bu22"), "between");
			}
			
			if(data.containsKey("bu31") && ((String)data.get("bu31")).length() > 0) {
				inq.setFilter("bu3", (String)data.get("bu31"), (String)data.get("bu32"), "between");
			}
			
			if(data.containsKey("bu41") && ((String)data.get("bu41")).length() > 0) {
				inq.setFilter("bu4", (String)data.get("bu41"), (String)data.get("bu42"), "between");
			}
			
			if(data.containsKey("bu51") && ((String)data.get("bu51")).length() > 0) {
				inq.setFilter("bu5", (String)data.get("bu51"), (String)data.get("bu52"), "between");
			}
			
			if(data.containsKey("emp_type") && ((String)data.get("emp_type")).length() > 0) {
				inq.setFilter("emp_type", (String)data.get("emp_type"), "", "=");
			}
			
			if(data.containsKey("group1") && ((String)data.get("group1")).length() > 0) {
				inq.setFilter("emp_group", (String)data.get("group1"), (String)data.get("group2"), "between");
			}
			
			inq.setFilter("status", "'X','Y','Z'", "", "not in");
			// skip employees that already have a uniform budget for the year
			inq.setFilter("employeeid not in(select distinct employeeid from tbudget_uniform where years='"
					+ String.valueOf(years).replace("'", "''") + "')");
			
			inq.refresh();
			while (inq.next()) {
				v.addElement(inq.getString("employeeid"));
			}
			return v;
		} catch (Exception e) {
			MyLog.error(this,e);
		}
		return v;
	}

	public void process() throws Exception {
		Vector vt = processList;
		String employeeid = "";
		
		// Groups are loaded once and reused for every employee in the loop.
		HashMap hg = loadUniformGroup();
		DbRecord rec = (new InitialRecord(getUProfile())).getDbRecord(
				"Simmemployee_wel", false);
		rec.setGroupfield("requisition");
		
		DbRecord budgetform = (new InitialRecord(getUProfile())).getDbRecord("tbudget_uniform");
		budgetform.setColumn("*");
		String years = (String)data.get("years"); 
		String compare = (String)data.get("comparedate");
		// With no comparedate given, scripts compare against the last day of the requested year.
		if(compare == null) {
			compare = years+"-12-31";
		}
		
		CscCalendar cpdate = new CscCalendar(compare);

		// A single interpreter serves every employee and group; checkCondition re-sets its
		// variables before each script.
		Interpreter in = new Interpreter();

		// Cancellation stops the loop early, but the messages below still report the full list
		// size.
		for (int i = 0; i < vt.size() && !isCancle(); i++) {
			employeeid = (String) vt.get(i);
			rec.set("employeeid", employeeid);
			rec.set("companyid", getUProfile().get("companyid"));
			rec.search();
			
			checkCondition(employeeid, hg, rec, in, budgetform, years, cpdate);

			alive("Process EmployeeID : " + employeeid + " [" + i + " of "
					+ vt.size() + "]");
		}

		setMessage("Successful of Compareison Employee : " + vt.size());
		setFullMessage("Successful of Compareison Employee : " + vt.size() + "\n"
				+ "Success : " + success + "\n" + "Error : " + error + "\n");

	}

	/**
	 * Maps each uniform group id to a vector holding its condition script,
	 * followed by pairs of uniform type id and quantity limit.
	 */
	private HashMap loadUniformGroup() {
		HashMap hp = new HashMap();
		try {
			DbInquiry inq = (new InitialInquiry(upf)).getDbInquiry();
			inq.initMyTable("muniformgrp", "", "uniformgid");
			inq.setColumn("*");
			
			// The group range applies only when a lower bound is given.
			if(data.get("uniformgid1") != null && ((String)data.get("uniformgid1")).length() > 0) {
				inq.setFilter("uniformgid", data.get("uniformgid1").toString(), data.get("uniformgid2").toString(), "between");
			}
			
			DbInquiry inqChild = (new InitialInquiry(upf)).getDbInquiry();
			inqChild.initMyTable("muniformgrp1", "", "uniformgid");
			inqChild.setColumn("*");

			inq.putChild(inqChild);
			inq.refresh();
			while (inq.next()) {
				Vector vc = new Vector();
				vc.add(inq.getString("condition"));
				// The do-while reads a child row before advancing, so each group gets at least one
				// type/limit pair, e.g. [condition, "T1", "5", "T2", "3"].
				do {
					vc.add(inqChild.getString("uniformtid"));
					vc.add(inqChild.getString("qtylimit"));
				} while (inqChild.next());
				hp.put(inq.getString("uniformgid"), vc);
			}
			return hp;
		} catch (Exception e) {
			MyLog.error(this,e);
		}
		return hp;
	}
	/**
	 * Evaluates every loaded group's script for one employee and writes budget rows for the dates
	 * the script returns; any exception counts the employee as an error.
	 */
	public void checkCondition(String employeeid, HashMap hp,DbRecord rec,Interpreter in, DbRecord budgetform, String years, CscCalendar comparedate) {
		try {
			Iterator it = hp.keySet().iterator();
			String key = "";
			String reqdate = "";
			String reqvalue = "";
			String condition = "";

			while (it.hasNext()) {
				key = (String) it.next();
				boolean chk = false;
				MyHashMap var = new MyHashMap();
				Vector vvalue = (Vector) hp.get(key);
				in.set("var", var);
				// chk and var are reset before each script so one group's result never carries
				// over to the next.
				in.set("chk", chk);
				// The loaded record must be a Memployee, or the cast throws and the employee is
				// counted as an error.
				in.set("emp", (Memployee)rec);
				in.set("comparedate", comparedate);
				condition = (String) vvalue.get(0);
				// An empty condition leaves chk false, so that group is skipped.
				if (condition.length() > 0) {
					try {
						in.eval(condition);
						// chk is read back through its text, so only a value printing as "true"
						// counts as a match.
						chk = Boolean.valueOf(String.valueOf(in.get("chk"))).booleanValue();
						var = (MyHashMap) in.get("var");
					} catch (Exception ex) {
						chk = false;
					}
				}

				alive("Process EmployeeID : " + employeeid + " check uniformgid = "
						+ key + " result = " + chk);
				
				// Each var entry maps a request date to the privilege value stored with every row
				// for that date.
				if (chk &&  var != null && var.size() > 0) {
					Iterator it2 = var.keySet().iterator();
						while (it2.hasNext()) {
							reqdate = (String) it2.next();
							reqvalue = var.getString(reqdate);
							
							budgetform.set("employeeid", employeeid);
							budgetform.set("companyid", getUProfile().get("companyid"));
							budgetform.set("uniformgid", key);
							budgetform.set("years", years);
							budgetform.set("reqdate", reqdate);
							// Rows are written only when no row exists yet for this employee,
							// group, year and request date.
							if(budgetform.search() == 0) {

								int n = 1;
								// Walks the type/limit pairs: with size 5, n=1 and n=3 write rows
								// and n=5 stops, because 5 is not below 4.
								while(n < vvalue.size() - 1) {
									budgetform.set("uniformtid", (String)vvalue.get(n));
									budgetform.set("amtlimit", (String)vvalue.get(n + 1));
									// remain starts equal to the limit and qtyreq at zero.
									budgetform.set("remain", (String)vvalue.get(n + 1));
									budgetform.set("uniformgid", key);
									budgetform.set("qtyreq", "0");
									budgetform.set("reqdate", reqdate);
									budgetform.set("privilege", reqvalue);
									budgetform.save();
									n = n + 2;
								}
							}
						}													
				}
			}
			success++;
		} catch (Exception ex) {
			MyLog.error(this, getUProfile(), " Cannot checkCondition => " + ex);
			error++;
		}
	}
}
