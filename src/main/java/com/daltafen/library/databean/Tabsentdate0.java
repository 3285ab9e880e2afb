/*
 * Checks and expands one absence document (a Tabsentdate0 header with Tabsentdate1 detail rows)
 * into time-adjustment data for the employee on absent_date. genRecord builds the employee's
 * working shift over a window around that date and turns each detail row's start/end times into
 * AdjustResult entries, either as maps in hmResult or as saved TadjTime0 rows. The insert and
 * update triggers run in a fixed order: an optional leave-quota check through calulateLeaveRemain
 * and getHourLeave, copying employee details, workflow handling, and pushing wf_status down to the
 * detail lines. The post triggers then delete this document's old TadjTime0 rows and write new
 * ones or remove them, depending on wf_status. The lazily built inquiries and tables in the fields
 * are reused across these calls, so each caller sets the filter and columns before it refreshes.
 */
package com.daltafen.library.databean;

import com.daltafen.library.database.MyHashMap;
import com.daltafen.library.database.StaticConfig;
import com.daltafen.library.formula.FormulaString;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.DbTable;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.session.InitialTable;
import com.daltafen.library.session.RecordCmp;
import com.daltafen.library.timeattendance.AdjustResult;
import com.daltafen.library.timeattendance.DayShift;
import com.daltafen.library.timeattendance.Shift;
import com.daltafen.library.timeattendance.TimeZone;
import com.daltafen.library.timeattendance.WorkingShift;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.CscTime;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.MyTreeMap;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class Tabsentdate0 extends RecordCmp {

	/**
	 * Detail table taken off the record in preUpdateTrigger for some workflow statuses;
	 * updateWFChild puts it back as a child whenever it is non-null.
	 */
	private DbTable dbChild = null;

	/**
	 * Working-day hours from the last Mtime1 row that getHourDAdjust found; genRecord writes it
	 * out after each LV value is computed, so it reflects that lookup.
	 */
	private float hour_s = 0;

	/**
	 * Every non-"O" adjustment from the last genRecord(false) run, keyed "1", "2", … by line;
	 * cleared at the start of each pre trigger and saved into TADJTIME0 by postInsertTrigger.
	 */
	private MyTreeMap hmResult = new MyTreeMap();

	/**
	 * Shared Memployee inquiry; each user sets its own columns and filter before refresh, because
	 * the settings left by the previous caller persist.
	 */
	private DbInquiry inqEmp = null;

	private DbInquiry inqTabsent1 = null;

	/**
	 * Tabsentdate1 table with all columns, attached as the child when the record has none loaded
	 * yet.
	 */
	private DbTable dbTabsent1 = null;

	/**
	 * class constructure
	 */
	public Tabsentdate0() {
		super("Tabsentdate0", "Tabsentdate0 Table");
	}

	/**
	 * Builds the Memployee inquiry only on first use; failures are only logged, so later callers
	 * depend on inqEmp having been created.
	 */
	private void chkEmpInq() {
		try {
			if (inqEmp == null) {
				inqEmp = new com.daltafen.library.session.InitialInquiry(userPro)
						.getDbInquiry();
				inqEmp.setParam(param);
				inqEmp.setSchemaName(userPro.getSchemaName());
				inqEmp.initMyTable("Memployee", "", "");
			}
		} catch (Exception ex) {
			MyLog.debug(this, ex);
		}
	}

	/**
	 * Lazily creates the Tabsentdate1 inquiry used by updateWFChild when no detail child is
	 * attached.
	 */
	private void chkTabsent1Inq() {
		try {
			if (inqTabsent1 == null) {
				inqTabsent1 = new com.daltafen.library.session.InitialInquiry(
						userPro).getDbInquiry();
				inqTabsent1.setParam(param);
				inqTabsent1.setSchemaName(userPro.getSchemaName());
				inqTabsent1.initMyTable("Tabsentdate1", "", "");
			}
		} catch (Exception ex) {
			MyLog.debug(this, ex);
		}
	}

	/**
	 * Lazily creates the Tabsentdate1 table shared by genRecord, getHourLeave and chkLeaveSameDay.
	 */
	private void chkTabsent1Db() {
		try {
			if (dbTabsent1 == null) {
				dbTabsent1 = new com.daltafen.library.session.InitialTable(userPro)
						.getDbTable("Tabsentdate1");
				dbTabsent1.setColumn("*");
			}
		} catch (Exception ex) {
			MyLog.debug(this, ex);
		}
	}

	/**
	 * Returns an error code for getError: "0" when no shift exists, "3" when service time is
	 * short, "1" when the quota or use count is exceeded, and "" when every leave type passes.
	 * Checking stops at the first failing type, and an exception for one type is logged and that
	 * type is skipped.
	 */
	private String calulateLeaveRemain() {
		String result = "";
		MyHashMap hm = getHourLeave();
		// getHourLeave returns null only when the employee has no shift in the window, which maps
		// to the "set shift" message.
		if(hm==null) {
			return "0";
		}
		Iterator it = hm.keySet().iterator();
		while(it.hasNext()) {
			String lv_type = (String)it.next();
			// lv is the hours requested for this leave type in this document, summed by
			// getHourLeave.
			float lv = Float.parseFloat((String)hm.get(lv_type));
			try {
				String limit = "";
				int limit_times = 0;
				int service_year = 0;
				double hour_d = 0;
				CscCalendar startWorkingDate = null;
				FormulaString fs = new FormulaString();
				DbInquiry inqEvent = new com.daltafen.library.session.InitialInquiry(getUProfile()).getDbInquiry();
				inqEvent.setSchemaName(getUProfile().getSchemaName());
				inqEvent.initMyTable("meventgrp", "eventgrpid='"+escapeSql(lv_type)+"'", "");
				inqEvent.setColumn("*");
				inqEvent.refresh();
				while (inqEvent.next()) {
					DbRecord rec = inqEvent.getCurrentDbRecord();

					chkEmpInq();
					// The employee row gives the working-hours code and the personal allowance
					// fields used when the event group's daytype is "7".
					inqEmp.setColumn("employeeid,companyid,vacation0,vacation1,time0, startdate, resigndate");
					inqEmp.setFilter("employeeid='" + escapeSql(getString("employeeid")) + "'");
					inqEmp.refresh();
					if (inqEmp.next()) {
						hour_d = getHour_Day(inqEmp.getCurrentDbRecord()
								.getString("time0"));
						// For daytype "7" the limit is the employee's vacation0 plus vacation1,
						// each converted with FormulaString using that employee's hours per day; a
						// conversion error sets the limit to "00:00:00".
						if (rec.getString("daytype").equalsIgnoreCase("7")) {
							try {
								int i = fs.DhmToM(inqEmp
										.getString("vacation0"), hour_d)
										+ fs.DhmToM(inqEmp.getString("vacation1"), hour_d);
								limit = fs.MTODhm(i, hour_d);
							} catch (Exception ex) {
								MyLog.error(this, ex);
								limit = "00:00:00";
							}

						} else {
							// Other types take the group's limit column with ":00:00" appended,
							// giving the string form that DhmToM reads later.
							limit = rec.getString("limit") + ":00:00";
						}
						startWorkingDate = new CscCalendar(inqEmp.getString("startdate"));
					} else 
							limit = rec.getString("limit") + ":00:00";
					
					limit_times = rec.getInt("limit_times");
					service_year = rec.getInt("service_year");
				}
				
				String filter = "";
				int used = 0;
				CscTime ct = new CscTime();
				
				// Company config values ta1001–ta1004 supply the date range for counting earlier
				// leave; the first pair is used for most types and the second pair for type "7".
				CscCalendar cscLeaveStart = new CscCalendar(StaticConfig.getConfigCompany(userPro,"ta1001"));
				CscCalendar cscLeaveEnd = new CscCalendar(StaticConfig.getConfigCompany(userPro,"ta1002"));
				CscCalendar cscVacationStart = new CscCalendar(StaticConfig.getConfigCompany(userPro,"ta1003"));
				CscCalendar cscVacationEnd = new CscCalendar(StaticConfig.getConfigCompany(userPro,"ta1004"));
				if(lv_type.equals("7")) {
					filter = "employeeid='" + escapeSql(getString("employeeid")) + "' and (dateid between '"+cscVacationStart.getYYYYMMDD()+"' "+
					"and '"+cscVacationEnd.getYYYYMMDD()+"') and lv_type='"+escapeSql(lv_type)+"'";
				} else {
					filter = "employeeid='" + escapeSql(getString("employeeid")) + "' and (dateid between '"+cscLeaveStart.getYYYYMMDD()+"' "+
					"and '"+cscLeaveEnd.getYYYYMMDD()+"') and lv_type='"+escapeSql(lv_type)+"'";
				}
				DbInquiry inq = new com.daltafen.library.session.InitialInquiry(
						getUProfile()).getDbInquiry();
				inq.setSchemaName(getUProfile().getSchemaName());
				inq.initMyTable("tleave_summary", filter, "");
				inq.setColumn("*");
				inq.refresh();
				// ct sums m_lv over the summary rows in range, and used counts those rows for the
				// limit_times check.
				while (inq.next()) {
					ct.add(inq.getCurrentDbRecord().getFloat("m_lv"));
					used++;
				}
				
				CscCalendar csc = new CscCalendar(getString("absent_date"));
				// Service is measured in days from startdate to absent_date. Otherwise, for
				// example, 6 hours already used plus 4 requested gives 600 minutes, which is
				// compared with DhmToM(limit).
				if(csc.subForDay(startWorkingDate)<service_year) {
					return "3";
				} else if((ct.getFloat()*60)+(lv*60)>fs.DhmToM(limit))
					return "1";
				else if(limit_times>0&&limit_times<=used )
					return "1";

			} catch (Exception ex) {
				MyLog.error(this, ex);
			}

		}
		// Reached only when every type passed its checks, so "" means the request is allowed.
		return result;
	}
	
	/**
	 * Works out the hours this document would book per absence type by running the same shift
	 * expansion as genRecord without saving anything. The result maps type_absent to total hours
	 * as a string, and the method returns null when the employee has no shift.
	 */
	private MyHashMap getHourLeave() {
		MyHashMap hm = new MyHashMap();
		Vector vAdjust = new Vector();
		try {
			chkEmpInq();
			inqEmp.setFilter("employeeid='" + escapeSql(getString("employeeid")) + "'");
			inqEmp.setColumn("employeeid, time0, companyid, status, startdate, resigndate");
			inqEmp.refresh();
			while (inqEmp.next()) {
				Mtime0 recTime = (Mtime0) new InitialRecord(userPro)
						.getDbRecord("Mtime0");
				recTime.set("time0id", inqEmp.getString("time0"));
				recTime.set("companyid", userPro.get("companyid"));
				recTime.search();
				// Shifts are built from two days before to two days after absent_date, so detail
				// rows that cross midnight still find their shift.
				CscCalendar cs1 = new CscCalendar(getString("absent_date"));
				cs1.decDate(2);
				CscCalendar cs2 = new CscCalendar(getString("absent_date"));
				cs2.incDate(2);
				recTime.setEmpRec(inqEmp.getCurrentDbRecord().cloneRecord(false));
				WorkingShift ws = recTime.genWorkingShift(new CscCalendar(cs1
						.getYYYYMMDD()), new CscCalendar(cs2.getYYYYMMDD()),"true");
				// no shift set for the employee
				if (ws.isEmpty()) {
					return null;
				}
				ws.setUProfile(userPro);
				ws.setEmployeeid(inqEmp.getString("employeeid"));

				ws.adjust();
				// wsCheck is a copy taken before the per-row adjustments, so the shift lookup is
				// not affected by changes that earlier rows make to ws.
				WorkingShift wsCheck = (WorkingShift) ws.clone();
				DbTable dt;
				// An attached detail child, such as the rows being saved, is used first; otherwise
				// the stored lines are loaded and attached.
				if (getChild("Tabsentdate1") != null) {
					dt = (DbTable) getChild("Tabsentdate1");
				} else {
					chkTabsent1Db();
					putChild(dbTabsent1);
					refreshChild("Tabsentdate1");
					dt = (DbTable) getChild("Tabsentdate1");
				}
				dt.first();
				while (!dt.eof()) {
					ws.overlapChecking();
					ws.createLink();
					Shift shCheck=null;
					CscCalendar csc = new CscCalendar(
							getString("absent_date"));
					// Uses the first shift stored for absent_date. The outer loop runs at most
					// once and only guards against an empty wsCheck.
					Iterator itDS = wsCheck.keySet().iterator();
					while (itDS.hasNext()) {
						DayShift dsCheck = (DayShift) wsCheck.get(csc
								.getYYYYMMDD());
						if (!dsCheck.isEmpty()) {
							Iterator itSH = dsCheck.keySet().iterator();
							while (itSH.hasNext()) {
								shCheck = (Shift) dsCheck.get((String) itSH
										.next());
								break;
							}
						}
						break;
					}
					Vector vt = new Vector();
					if(shCheck!=null) {
						// The row's times are turned into a concrete begin/end range around that
						// shift, and ws splits it into adjustment results.
						vt = ws.genSubShiftTrans(getDocTimeZone(shCheck,dt
								.getFloat("start_time"), dt
								.getFloat("end_time")));
					}
					for (Iterator it = vt.iterator(); it.hasNext();) {
						AdjustResult result = (AdjustResult) it.next();
						MyLog.debug(this, result.toString());
						vAdjust.add(result);
						ws.adjust(result);
						// Only type "A" results count as leave; hours from several rows of the
						// same type are added up with CscTime.
						if (result.getType().equalsIgnoreCase("A")) {
								float lv = getHourDAdjust(result
										.getTimeCode(), result
										.get_DT_BG().getYYYYMMDD(),
										result.get_DT_EN().getYYYYMMDD(),
										result.get_DT_BG().getCSCTime(),
										result.get_DT_EN().getCSCTime());
							if(hm.containsKey(dt.getString("type_absent"))) {
								CscTime ct = new CscTime(Float.parseFloat(hm.getString(dt.getString("type_absent"))));
								ct.add(lv);
								hm.put(dt.getString("type_absent"),String.valueOf(ct.getFloat()));
							} else {
								hm.put(dt.getString("type_absent"),String.valueOf(lv));
							}
						}
					}
					dt.next();
				}
			}
			
		} catch (Exception ex) {
			MyLog.error(this, ex);
		}
		
		return hm;
	}

	/**
	 * Returns hour_d for the given time code, or 8 when no mtime0 row matches or the query fails.
	 */
	private double getHour_Day(String timeCode) {
		double value = 8;
		try {
			DbInquiry inq1 = new com.daltafen.library.session.InitialInquiry(
					getUProfile()).getDbInquiry();
			inq1.initMyTable("mtime0", "time0id='" + escapeSql(timeCode) + "'", "");
			inq1.setColumn("time0id,companyid,edesc,tdesc,hour_d");
			inq1.refresh();
			if (inq1.next()) {
				value = inq1.getCurrentDbRecord().getDouble("hour_d");
			}
		} catch (Exception ex) {
			MyLog.error(this, ex);
		}
		return value;
	}

	/**
	 * Marks the earlier document named by __oldDocumentID through a separate TABSENTDATE0 record
	 * save, with workflow turned off and only key columns and wf_status written.
	 */
	private void updateReturnDocument() {
		try {
			// Works on a shallow copy, so the flags set here and the removal of __oldWF do not
			// change the param map of the current save.
			HashMap cparam = (HashMap) param.clone();
			cparam.put("returnstatus", "true");
			cparam.put("__wf_status", "8");
			cparam.put("wf_command", "delete");
			cparam.remove("__oldWF");

			DbRecord rec = new com.daltafen.library.session.InitialRecord(userPro)
					.getDbRecord("TABSENTDATE0");
			rec.setParam(cparam);
			// Limiting the columns keeps the save from overwriting the old document's other
			// fields.
			rec.setColumn(rec.getListKey() + ",wf_status");
			rec.set("absentid", (String) cparam.get("__oldDocumentID"));
			rec.set("companyid", userPro.get("companyid"));
			rec.setWFOff();
			rec.save();

		} catch (Exception ex) {
			MyLog.error(this, ex);
		}
	}

	/**
	 * Copies branch, bu1–bu5, job and other organisation fields from the employee master onto this
	 * header; if several rows match, the last one wins.
	 */
	private void setEmployeeDetail() {
		try {
			chkEmpInq();
			inqEmp.setFilter("employeeid='" + escapeSql(getString("employeeid")) + "'");
			inqEmp
					.setColumn("employeeid, runno, branch, job, bossid, bu1, bu2, bu3, bu4, bu5, salatype, workarea, "
							+ " emp_position, emp_group, companyid");
			inqEmp.refresh();
			while (inqEmp.next()) {
				this.set("bu1", inqEmp.getString("bu1"));
				this.set("bu2", inqEmp.getString("bu2"));
				this.set("bu3", inqEmp.getString("bu3"));
				this.set("bu4", inqEmp.getString("bu4"));
				this.set("bu5", inqEmp.getString("bu5"));
				this.set("job", inqEmp.getString("job"));
				this.set("emp_group", inqEmp.getString("emp_group"));
				this.set("emp_position", inqEmp.getString("emp_position"));
				this.set("branch", inqEmp.getString("branch"));
				this.set("bossid", inqEmp.getString("bossid"));
				this.set("salatype", inqEmp.getString("salatype"));
				this.set("workarea", inqEmp.getString("workarea"));
			}
		} catch (Exception ex) {
			MyLog.error(this, ex);
		}
	}

	/**
	 * PreInsertTrigger
	 * 
	 * @throws Exception
	 * @return boolean
	 */

	protected boolean preInsertTrigger() throws Exception {

		// hmResult is cleared first because genRecord only adds to it, and the post-insert save
		// must see this request alone.
		boolean result = super.preInsertTrigger();
		hmResult.clear();
		
		String flag = "0";
		try {
			// When config ta1006 cannot be read, the flag stays "0" and the quota check is
			// skipped.
			flag = StaticConfig.getConfigCompany(userPro,"ta1006");
		} catch(Exception ex) {
			MyLog.error(this,ex);
		}
		try {
				if(flag.equals("1")) {
				String error_type = calulateLeaveRemain();
				if(!error_type.equals("")) {
					param.put("error_msg",getError(error_type));
					MyLog.debug(this, "NOT REQUEST LEAVE !!!");
					// saveStatus 99 together with error_msg in param tells the caller why the
					// insert was refused.
					this.saveStatus = 99;
					return false;
				}
			}
		} catch(Exception ex) {
			MyLog.error(this, ex);
		}

		if (!getString("employeeid").equals(""))
			setEmployeeDetail();
		// Statuses 4, 6, 8 and 9 save with workflow off; every status except 9 still goes through
		// preProcessWf.
		if (getString("wf_status").equalsIgnoreCase("4")
				|| getString("wf_status").equalsIgnoreCase("6")
				|| getString("wf_status").equalsIgnoreCase("8")
				|| getString("wf_status").equalsIgnoreCase("9"))
			this.setWFOff();
		
		if (!getString("wf_status").equalsIgnoreCase("9")) {
					this.preProcessWf();
		}
//							 *Update WF status in detail
		this.updateWFChild(getString("wf_status"));
		// Fills hmResult without saving; a request that yields no adjustment at all is refused
		// with an error message.
		genRecord(false);
		if (hmResult.isEmpty()) {
			param.put("error_msg", "No Data For This Request Absent");
			MyLog.error(this, "No Data For This Request Absent");
			return false;
		}
		// A document resubmitted from workflow status "7" updates the old document through
		// updateReturnDocument once this one is accepted.
		if (param.containsKey("__oldWF")
				&& ((String) param.get("__oldWF")).equals("7"))
			updateReturnDocument();
		return result;
	}

	/**
	 * PreUpdateTrigger
	 * 
	 * @throws Exception
	 * @return boolean
	 */

	protected boolean preUpdateTrigger() throws Exception {

		// Follows the same quota and workflow steps as preInsertTrigger, but does not call
		// genRecord; postUpdateTrigger regenerates and saves the rows directly.
		boolean result = super.preUpdateTrigger();
		hmResult.clear();
		
		String flag = "0";
		try {
			flag = StaticConfig.getConfigCompany(userPro,"ta1006");
		} catch(Exception ex) {
			MyLog.error(this,ex);
		}
		try {
			if(flag.equals("1")) {
				String error_type = calulateLeaveRemain();
				if(!error_type.equals("")) {
					param.put("error_msg",getError(error_type));
					MyLog.debug(this, "NOT REQUEST LEAVE !!!");
					this.saveStatus = 99;
					return false;
				}
			}
		} catch(Exception ex) {
			MyLog.error(this, ex);
		}
		if (getString("wf_status").equalsIgnoreCase("4")
				|| getString("wf_status").equalsIgnoreCase("6")
				|| getString("wf_status").equalsIgnoreCase("8")
				|| getString("wf_status").equalsIgnoreCase("9"))
			this.setWFOff();
		if (!getString("wf_status").equalsIgnoreCase("9")) {
			this.preProcessWf();
		}
		// For statuses 8, 7 and B only the keys and wf_status are saved, and the detail table is
		// detached into dbChild so it is not saved; updateWFChild below attaches it again.
		if (getString("wf_status").equalsIgnoreCase("8")
				|| getString("wf_status").equalsIgnoreCase("7")
				|| getString("wf_status").equalsIgnoreCase("B")) {
			this.setColumn(getListKey() + ",wf_status");
			dbChild = (DbTable) getChild("Tabsentdate1");
			this.removeChild("Tabsentdate1");
		}
		if (!getString("employeeid").equals(""))
			setEmployeeDetail();
		// *Update WF status in detail
		this.updateWFChild(getString("wf_status"));
		return result;
	}

	/**
	 * PostInsertTrigger
	 * 
	 * @throws Exception
	 */

	protected void postInsertTrigger() throws Exception {

		// __wfcmd switches workflow on or off before the parent post-insert logic runs.
		if (param.containsKey("__wfcmd"))
			if (param.get("__wfcmd").equals("true"))
				this.setWFOn();
			else
				this.setWFOff();

		super.postInsertTrigger();
		// Statuses 4 and 6 replace this document's TadjTime0 rows with the hmResult built in
		// preInsertTrigger; 8 and 9 only remove them.
		if (getString("wf_status").equalsIgnoreCase("4")
				|| getString("wf_status").equalsIgnoreCase("6")) {
			this.delDataAdjTime0();
			saveHashMapData("TADJTIME0", hmResult);
		} else if (getString("wf_status").equalsIgnoreCase("8")
				|| getString("wf_status").equalsIgnoreCase("9"))
			delDataAdjTime0();
	}

	/**
	 * PostUpdateTrigger
	 * 
	 * @throws Exception
	 */

	protected void postUpdateTrigger() throws Exception {

		// Same workflow switch as postInsertTrigger, applied before the parent update logic.
		if (param.containsKey("__wfcmd"))
			if (param.get("__wfcmd").equals("true"))
				this.setWFOn();
			else
				this.setWFOff();

		super.postUpdateTrigger();
		// On update the rows are rebuilt and saved directly by genRecord(true), because
		// preUpdateTrigger leaves hmResult empty.
		if (getString("wf_status").equalsIgnoreCase("4")
				|| getString("wf_status").equalsIgnoreCase("6")) {
			this.delDataAdjTime0();
			genRecord(true);
		} else if (getString("wf_status").equalsIgnoreCase("8")
				|| getString("wf_status").equalsIgnoreCase("9"))
			delDataAdjTime0();
	}

	/**
	 * PostDeleteTrigger
	 * 
	 * @throws Exception
	 */

	protected void postDeleteTrigger() throws Exception {

		// Deleting a document also removes every adjustment row it created.
		super.postDeleteTrigger();
		delDataAdjTime0();
	}

	/**
	 * Sets the given wf_status on every detail line. A loaded table child is changed in place and
	 * saved with the header; otherwise the lines are read and each is saved on its own.
	 */
	private void updateWFChild(String wf) {
		try {
			// *Set WF Status detail
			if (dbChild != null) {
				// Re-attaches the detail table detached in preUpdateTrigger before the child is
				// checked.
				putChild(dbChild);
			}

			if (getChild("Tabsentdate1") != null) {
				DbTable db = (DbTable) this.getChild("Tabsentdate1");
				db.first();
				// Every row is updated; an empty table is left as it is.
				while (!db.eof()) {
					DbRecord rec = db.getCurrentRecordManager();
					rec.set("WF_STATUS", wf);
					db.next();
				}
			} else {
				// Without a child, only key columns and WF_STATUS are loaded. Each line is saved
				// separately, and the temporary child is removed so the header save does not
				// process it again.
				chkTabsent1Inq();
				inqTabsent1
						.setColumn("ABSENTID, COMPANYID, LINE_NO, WF_STATUS");
				putChild(inqTabsent1);
				this.refreshChild("Tabsentdate1");
				DbInquiry child = (DbInquiry) this.getChild("Tabsentdate1");
				// Each line is read with next() before it is used.
				while (child.next()) {
					DbRecord rec = child.getCurrentDbRecord().cloneRecord(true);
					rec.set("wf_status", wf);
					rec.save();
				}
				this.removeChild("Tabsentdate1");
			}
		} catch (Exception ex) {
			MyLog.error(this, ex);
		}
	}

	/**
	 * Deletes all Tadjtime0 rows whose docid is this absentid and whose doctype is "A".
	 */
	private void delDataAdjTime0() {
		try {
			CscCalendar csc = new CscCalendar(getString("absent_date"));
			DbInquiry inq = new com.daltafen.library.session.InitialInquiry(
					userPro).getDbInquiry();
			inq.setParam(param);
			inq.setSchemaName(userPro.getSchemaName());
			inq.initMyTable("Tadjtime0","docid='"+escapeSql(getString("absentid"))+"' and doctype='A'",
					"");
			inq.setColumn("*");
			inq.refresh();
			while (inq.next()) {
				DbRecord rec = inq.getCurrentDbRecord().cloneRecord(true);
				rec.delete();
			}
		} catch (Exception ex) {
			MyLog.error(this, ex);
		}
	}

	/**
	 * Turns a detail row's start and end times into a dated range on absent_date. The start moves
	 * to the next day when the shift check-in falls on a different day and startTime is earlier
	 * than the check-in time. The end moves to the next day when it falls before the start or is
	 * 0. Example: start 22, end 6 on a shift checked in on absent_date gives absent_date 22 to the
	 * next day 6.
	 */
	private TimeZone getDocTimeZone(Shift shCheck, float startTime,
			float endTime) {
		TimeZone tz = new TimeZone();

		CscCalendar cs1 = new CscCalendar(getString("absent_date"));
		CscCalendar cs2 = new CscCalendar(getString("absent_date"));
		if (startTime != 0) {
			if (cs1.subForDay(shCheck.get_c_dt_in()) != 0) {
				if (startTime < shCheck.get_c_dt_in().getCSCTime())
					cs1.incDate();
			}
		}
		// Both end rules can only add one day, because the second branch is an else.
		if (startTime != 0 && cs1.subForDay(shCheck.get_c_dt_in()) != 0
				&& endTime < shCheck.get_c_dt_in().getCSCTime()) {
			cs2.incDate();
		} else if (endTime != 0 && endTime < startTime) {
			cs2.incDate();
		}
		// A start with an end of 0 is read as running until midnight, so the end moves to the next
		// day.
		if (startTime != 0 && endTime == 0) {
			cs2.incDate();
		}
		try {
			cs1.setCSCTime(startTime);
			cs2.setCSCTime(endTime);
		} catch (Exception ex) {
			MyLog.error(this, ex);
		}

		// The zone ends are built from timestamps, so the date and time set above go together.
		tz.setBeginZone(new CscCalendar(cs1.getTimestamp()));
		tz.setEndZone(new CscCalendar(cs2.getTimestamp()));
		MyLog.debug(this, ">>> RESULT TIMEZONE=" + tz);
		return tz;
	}

	/**
	 * Returns the type "A" adjustments for display; this call also adds entries to hmResult.
	 */
	public MyTreeMap getDWRData() {
		return genRecord(false);
	}

	/**
	 * Expands the employee's shifts around absent_date and turns each detail row into AdjustResult
	 * entries. With isSave true it writes each as a TadjTime0 row; otherwise it returns the type
	 * "A" entries keyed "1", "2", … and records every entry in hmResult. Results whose event group
	 * begins with "O" are dropped.
	 */
	private MyTreeMap genRecord(boolean isSave) {
		MyTreeMap hm = new MyTreeMap();
		int count = 1, line = 1;
		Vector vAdjust = new Vector();
		try {
			chkEmpInq();
			inqEmp.setFilter("employeeid='" + escapeSql(getString("employeeid")) + "'");
			inqEmp.setColumn("employeeid, time0, companyid, status, startdate, resigndate");
			inqEmp.refresh();
			while (inqEmp.next()) {
				Mtime0 recTime = (Mtime0) new InitialRecord(userPro)
						.getDbRecord("Mtime0");
				recTime.set("time0id", inqEmp.getString("time0"));
				recTime.set("companyid", userPro.get("companyid"));
				recTime.search();
				CscCalendar cs1 = new CscCalendar(getString("absent_date"));
				cs1.decDate(2);
				CscCalendar cs2 = new CscCalendar(getString("absent_date"));
				cs2.incDate(2);
				recTime.setEmpRec(inqEmp.getCurrentDbRecord().cloneRecord(
						false));
				WorkingShift ws = recTime.genWorkingShift(new CscCalendar(cs1
						.getYYYYMMDD()), new CscCalendar(cs2.getYYYYMMDD()));
				if (!ws.isEmpty()) {
					ws.setUProfile(userPro);
					ws.setEmployeeid(inqEmp.getString("employeeid"));

					ws.adjustLeave();
					WorkingShift wsCheck = (WorkingShift) ws.clone();
					DbTable dt;
					if (getChild("Tabsentdate1") != null) {
						dt = (DbTable) this.getChild("Tabsentdate1");
					} else {
						chkTabsent1Db();
						putChild(dbTabsent1);
						refreshChild("Tabsentdate1");
						dt = (DbTable) this.getChild("Tabsentdate1");
					}
					dt.first();
					while (!dt.eof()) {
						ws.overlapChecking();
						ws.createLink();
						Shift shCheck = null;
						CscCalendar csc = new CscCalendar(
								getString("absent_date"));
						// A row starting at time 0 belongs to the previous day's shift, so the
						// lookup date moves back one day.
						if (dt.getFloat("start_time") == 0) {
							csc.decDate();
						}
						// Picks the first shift on that day whose TR type contains "T"; if none
						// does, the value from the last key checked remains.
						Iterator itDS = wsCheck.keySet().iterator();
						while (itDS.hasNext()) {
							shCheck = null;
							DayShift dsCheck = (DayShift) wsCheck.get(csc
									.getYYYYMMDD());
							if (!dsCheck.isEmpty()) {
								Iterator itSH = dsCheck.keySet().iterator();

								while (itSH.hasNext()) {
									shCheck = null;
									shCheck = (Shift) dsCheck.get((String) itSH
											.next());
									if (shCheck == null)
										continue;
									if (shCheck.getTR_Type().indexOf("T") > -1) {
										break;
									}

								}
							}
							break;
						}
						Vector vt = new Vector();
						if (shCheck != null) {
							vt = ws.genSubShiftTrans(getDocTimeZone(shCheck, dt
									.getFloat("start_time"), dt
									.getFloat("end_time")));
						}
						for (Iterator it = vt.iterator(); it.hasNext();) {
							AdjustResult result = (AdjustResult) it.next();
							MyLog.debug(this, result.toString());
							vAdjust.add(result);
							ws.adjust(result);
							// substring(0, 1) requires a non-empty event group.
							if (!result.getEventGroup().substring(0, 1)
									.equalsIgnoreCase("O")) {
								// Both branches write the same fields; LV is computed before
								// hour_s is read, because getHourDAdjust sets hour_s.
								if (isSave) {
									DbRecord rec = new InitialRecord(userPro)
											.getDbRecord("TadjTime0");
									rec.setColumn("*");
									rec.set("COMPANYID", getString("companyid"));
									rec.set("DOCID", getString("absentid"));
									rec.set("DOCTYPE", "A");
									rec.set("DT_BG", result.get_DT_BG()
											.getYYYYMMDD());
									rec.set("TM_BG", result.get_DT_BG()
											.getCSCTime());
									rec.set("DT_EN", result.get_DT_EN()
											.getYYYYMMDD());
									rec.set("TM_EN", result.get_DT_EN()
											.getCSCTime());
									rec.set("UPDTYPE", result.getType());
									rec.set("DOCDATE", result.getAdjDate()
											.getYYYYMMDD());
									rec.set("EMPLOYEEID",
											getString("employeeid"));
									rec.set("TIME0ID", result.getTimeCode());
									if (result.getType().equalsIgnoreCase("A"))
										rec.set("EVENTGRP", dt
												.getString("type_absent"));
									else
										rec.set("EVENTGRP", "T");
									rec.set("OLDTIME0ID", "");
									rec.set("OLDEVENTGRP", "");
									rec.set("LV_TY", dt
											.getString("type_absent"));
									rec.set(
											"LV",
											getHourDAdjust(result.getTimeCode(),
													result.get_DT_BG()
															.getYYYYMMDD(),
													result.get_DT_EN()
															.getYYYYMMDD(),
													result.get_DT_BG()
															.getCSCTime(),
													result.get_DT_EN()
															.getCSCTime()));
									rec.set("TR_TYPE", result.getEventGroup());
									rec.set("PRIORITY", "1");
									// hour_s keeps its earlier value when getHourDAdjust finds no
									// Mtime1 row for that day of the week.
									rec.set("hour_s", hour_s);
									rec.save();
								} else {
									MyHashMap hmData = new MyHashMap();
									hmData.put("COMPANYID", getString("companyid"));
									hmData.put("DOCID", getString("absentid"));
									hmData.put("DOCTYPE","A");
									hmData.put("DT_BG", result.get_DT_BG().getYYYYMMDD());
									hmData.put("TM_BG", result.get_DT_BG().getCSCTime());
									hmData.put("DT_EN", result.get_DT_EN().getYYYYMMDD());
									hmData.put("TM_EN", result.get_DT_EN().getCSCTime());
									hmData.put("UPDTYPE", result.getType());
									hmData.put("DOCDATE", result.getAdjDate().getYYYYMMDD());
									hmData.put("EMPLOYEEID", getString("employeeid"));
									hmData.put("TIME0ID", result.getTimeCode());
									if (result.getType().equalsIgnoreCase("A"))
										hmData.put("EVENTGRP", dt
												.getString("type_absent"));
									else
										hmData.put("EVENTGRP", "T");
									hmData.put("OLDTIME0ID", "");
									hmData.put("OLDEVENTGRP", "");
									hmData.put("LV_TY", dt
											.getString("type_absent"));
									hmData.put(
											"LV",
											getHourDAdjust(result.getTimeCode(), result.get_DT_BG().getYYYYMMDD(), result.get_DT_EN().getYYYYMMDD(), result.get_DT_BG().getCSCTime(), result.get_DT_EN().getCSCTime()));
									hmData.put("TR_TYPE", result.getEventGroup());
									hmData.put("PRIORITY", "1");
									hmData.put("hour_s", hour_s);
									// The returned map keeps only leave entries, while hmResult
									// keeps all of them so postInsertTrigger saves the full set.
									if (result.getType().equalsIgnoreCase("A")) {
										hm.put(String.valueOf(count),hmData);
										count++;
									}
									hmResult.put(String.valueOf(line),hmData);
								    line++;
								}
							}
						}
						dt.next();
					}
				}
			}
		} catch (Exception ex) {
			MyLog.error(this, ex);
		}
		return hm;
	}

	/**
	 * Returns true as soon as any detail row has a type "A" adjustment on absent_date for this
	 * employee whose times fall inside that row's start and end; it returns false otherwise,
	 * including when an error is logged.
	 */
	private boolean chkLeaveSameDay() {
		boolean result = false;
		try {
			DbTable dt;
			if (getChild("Tabsentdate1") != null) {
				dt = (DbTable) this.getChild("Tabsentdate1");
			} else {
				chkTabsent1Db();
				putChild(dbTabsent1);
				refreshChild("Tabsentdate1");
				dt = (DbTable) this.getChild("Tabsentdate1");
			}
			dt.first();
			while (!dt.eof()) {
				CscCalendar csc = new CscCalendar(getString("absent_date"));
				DbInquiry inq = new com.daltafen.library.session.InitialInquiry(
						userPro).getDbInquiry();
				inq.setParam(param);
				inq.setSchemaName(userPro.getSchemaName());
				inq.initMyTable("Tadjtime0", "employeeid='"
						+ escapeSql(getString("employeeid")) + "' and doctype='A' and "
						+ "(docdate = '" + csc.getYYYYMMDD()
						+ "') and (tm_bg>=" + dt.getFloat("start_time")
						+ " and tm_en<=" + dt.getFloat("end_time") + ")", "");
				inq.setColumn("*");
				inq.refresh();
				if (inq.next()) {
					return true;
				}
				dt.next();
			}
		} catch (Exception ex) {
			MyLog.error(this, ex);
		}
		return result;
	}

	/**
	 * Returns the smaller of two values: the shift's scheduled hours (timein1 to timeout2 minus
	 * the timeout1–timein2 break) and the requested span, with the break also removed from the
	 * span when the span covers it. For shift times 8, 12, 13 and 17, a request from 8 to 17 gives
	 * 9 − 1 = 8 hours, and a request from 13 to 17 gives 4. With no Mtime1 row for that weekday,
	 * hour stays 0 and the result is at most 0.
	 */
	private float getHourDAdjust(String timeCode, String date1, String date2,
			float time1, float time2) {
		float hour = 0;
		try {
			float break_hour = 0;
			CscCalendar cs1 = null, cs2 = null;
			CscCalendar cs = new CscCalendar(date1);
			String filter = "time0id='" + escapeSql(timeCode) + "' and dayweekid='"
					+ cs.getCSCDOW() + "'";
			DbInquiry inqTime1 = new com.daltafen.library.session.InitialInquiry(
					userPro).getDbInquiry();
			inqTime1.setParam(param);
			inqTime1.setSchemaName(userPro.getSchemaName());
			inqTime1.initMyTable("Mtime1", filter, "");
			inqTime1
					.setColumn("time0id, dayweekid, hour_d, companyid, timein1, timein2, timeout1, timeout2");
			inqTime1.refresh();
			if (inqTime1.next()) {
				DbRecord rec = inqTime1.getCurrentDbRecord();
				hour_s = rec.getFloat("hour_d");
				cs1 = new CscCalendar(date1);
				cs1.setCSCTime(rec.getFloat("timeout1"));
				cs2 = new CscCalendar(date2);
				cs2.setCSCTime(rec.getFloat("timein2"));
				// A break end or shift end earlier than its start is read as running into the next
				// day.
				if (rec.getFloat("timein2") < rec.getFloat("timeout1")) {
					cs2.incDate();
				}
				break_hour = cs2.subForHour(cs1);
				CscCalendar cs3 = new CscCalendar(date1);
				cs3.setCSCTime(rec.getFloat("timein1"));
				CscCalendar cs4 = new CscCalendar(date2);
				cs4.setCSCTime(rec.getFloat("timeout2"));
				if (rec.getFloat("timeout2") < rec.getFloat("timein1")) {
					cs4.incDate();
				}
				CscTime c = new CscTime(cs4.subForHour(cs3));
				c.sub(break_hour);
				hour = c.getFloat();
			}
			CscCalendar c_dt_in = new CscCalendar(date1);
			c_dt_in.setCSCTime(time1);
			CscCalendar c_dt_out = new CscCalendar(date2);
			c_dt_out.setCSCTime(time2);
			float hourCom = c_dt_out.subForHour(c_dt_in);
			if (cs1 != null && cs2 != null) {
				// The break is removed only when it lies wholly inside the requested span.
				if (cs1.afterEquals(c_dt_in) && cs2.beforeEquals(c_dt_out)) {
					CscTime c = new CscTime(hourCom);
					c.sub(break_hour);
					hourCom = c.getFloat();
				}
			}
			// Caps the result at the day's scheduled hours.
			if (hourCom < hour)
				hour = hourCom;

		} catch (Exception ex) {
			MyLog.error(this, ex);
		}
		return hour;
	}

	/**
	 * Returns day_type of the last Meventgrp row for this record's TYPE_ABSENT, or "" when none
	 * matches.
	 */
	private String getDayType() {
		String result = "";
		try {
			DbInquiry inq = new com.daltafen.library.session.InitialInquiry(
					userPro).getDbInquiry();
			inq.setParam(param);
			inq.setSchemaName(userPro.getSchemaName());
			inq.initMyTable("Meventgrp", "EVENTGRPID='"
					+ escapeSql(getString("TYPE_ABSENT")) + "'", "");
			inq.setColumn("eventgrpid, companyid, day_type");
			inq.refresh();
			while (inq.next()) {
				result = inq.getCurrentDbRecord().getString("day_type");
			}
		} catch (RemoteException ex) {
			MyLog.error(this, ex);
		}
		return result;
	}
	
	/**
	 * Maps the codes from calulateLeaveRemain to user messages; any other code gives "".
	 */
	private String getError(String type) {
		String error="";
		if(type.equals("0")) {
			error = "Error!!! Please set shift too...";
		}else if(type.equals("1")) {
			error = "Error!!! You not have remain for this leave...";
		} else if(type.equals("2")) {
			error = "Error!!! Please request leave is more 2 hours...";
		} else if(type.equals("3")) {
			error = "Error!!! You not have service year to request this leave...";
		}
		return error;
	}

	/**
	 * Doubles single quotes so values can sit inside quoted SQL literals; a null value becomes the
	 * text "null".
	 */
	private static String escapeSql(String value) {
		return String.valueOf(value).replaceAll("'", "''");
	}

}
