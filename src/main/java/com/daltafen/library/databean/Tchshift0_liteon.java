/*
 * Manages a shift-change document: a header with start_date, end_date and a workflow status, plus
 * detail rows in Tchshift1_liteon that name each employee and a new_shift. The pre-save triggers
 * validate the document when wf_status is 4 or 6, mark a returned predecessor as deleted, switch
 * workflow handling and copy wf_status to the detail rows. After saving, statuses 4 and 6 rebuild
 * the document's Tadjtime0 adjustment rows by deleting them and calling genRecord, while statuses
 * 8 and 9 and deletions only remove them. The helpers load the detail table as a child on demand
 * and reuse whatever child is attached to this record.
 */
package com.daltafen.library.databean;

import com.daltafen.library.database.MyHashMap;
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
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.MyTreeMap;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class Tchshift0_liteon extends RecordCmp
{
	/**
	 * Holds one map (empid, docid, dt_bg, tm_bg, tm_en) for each Tadjtime0 row that
	 * chkForExchangeShift finds in the document period; rows are only ever appended on this
	 * instance.
	 */
	private Vector vt = new Vector();
	private DbTable dbChild = null;

	public Tchshift0_liteon()
	{
	   super("Tchshift0_liteon","Tchshift0_liteon Table");
	}

	//mark the old (returned) document as deleted
	private void updateReturnDocument()
	{

		try
		{
			// clone HashMap because later need __oldDocumentID
			HashMap cparam = (HashMap) this.param.clone();

			// The copy tells the save to move the old document to status 8 with a delete command;
			// __oldWF is dropped so the copy no longer carries the returned marker that leads
			// preInsertTrigger here.
			cparam.put("returnstatus", "true");
			cparam.put("__wf_status", "8");
			cparam.put("wf_command", "delete");
			cparam.remove("__oldWF");

			DbRecord rec = new InitialRecord(this.userPro).getDbRecord("Tchshift0_liteon");
			rec.setParam(cparam);
			// Only the key columns and wf_status are written, so the old document's other fields
			// stay as stored.
			rec.setColumn(rec.getListKey() + ",wf_status");
			// The old document is addressed by __oldDocumentID from the caller's parameters
			// together with the user's company.
			rec.set("shiftid", (String) cparam.get("__oldDocumentID"));
			rec.set("companyid", this.userPro.get("companyid"));

			rec.setWFOff();
			rec.save();

		}
		catch (Exception e)
		{
			// Failures are only logged, so the new document's insert continues even if the old one
			// keeps its status.
			MyLog.error(this, e);
		}
	} //end for uppdateReturnDocument 

	//check for exchange shift duplicate 
	private boolean chkForExchangeShift()
	{
		// Starts as true and turns false at the first Tadjtime0 row found; after an exception the
		// value reached so far is returned.
		boolean status = true;
		try
		{

			DbTable dt;

			// Uses the attached detail table, or loads all of its columns as a child once so the
			// later helpers reuse it.
			if (this.getChild("Tchshift1_liteon") != null)
			{
				dt = (DbTable) this.getChild("Tchshift1_liteon");
			}
			else
			{
				DbTable db = new InitialTable(this.userPro).getDbTable("Tchshift1_liteon");
				db.setColumn("*");
				this.putChild(db);
				this.refreshChild();

				dt = (DbTable) this.getChild("Tchshift1_liteon");
			}

			dt.first();
			while (!dt.eof())
			{
				DbRecord rec = dt.getCurrentRecordManager();

				CscCalendar cs1 = new CscCalendar(this.getString("start_date"));
				CscCalendar cs2 = new CscCalendar(this.getString("end_date"));
				String emp = rec.getString("employeeid");

				DbInquiry inq = new InitialInquiry(this.userPro).getDbInquiry();
				inq.setParam(this.param);
				inq.setSchemaName(this.userPro.getSchemaName());
				// Matches rows of any document and type whose dt_bg lies from start_date to
				// end_date; in preUpdateTrigger this document's own rows were deleted just before,
				// so only rows of other documents count.
				inq.initMyTable("Tadjtime0", " (dt_bg between '" + cs1.getYYYYMMDD() + "' and '" + cs2.getYYYYMMDD() + "') and employeeid='" + escapeLiteral(emp) + "'", "");
				inq.setColumn("*");
				inq.refresh();
				while (inq.next())
				{
					HashMap tmp = new HashMap();
					tmp.put("empid", emp);
					tmp.put("docid", inq.getString("docid"));
					tmp.put("dt_bg", inq.getString("dt_bg"));
					tmp.put("tm_bg", inq.getString("tm_bg"));
					tmp.put("tm_en", inq.getString("tm_en"));
					this.vt.addElement(tmp);
					status = false;
				}
				dt.next();
			}

			return status;

		}
		catch (Exception e)
		{
			MyLog.error(this, e);
		}
		return status;
	}
	//end check for exchange shift duplicate

	//override method
	protected boolean preInsertTrigger() throws Exception
	{

		MyLog.debug(this, "******** PRE INSERT TCHSHIFT0 ********");
		boolean result = super.preInsertTrigger();

		// error_msg is reset first so that getString("error_msg") reports only this save's
		// outcome.
		param.put("error_msg", "No Error");

		// Only statuses 4 and 6 are validated, since they are the ones that generate adjustments
		// in postInsertTrigger.
		if (this.getString("wf_status").equalsIgnoreCase("4") || this.getString("wf_status").equalsIgnoreCase("6"))
		{
			if (!chkShiftMaternity())
			{
				param.put("error_msg", "Error Because This Day, Employee is Maternity");
				MyLog.debug(this, "NOT CHANGESHIFT !!! MATERNITY");
				// saveStatus 99 together with a false return stops the insert, and error_msg
				// carries the reason.
				this.saveStatus = 99;
				return false;
			}

			if (!chkForExchangeShift())
			{
				param.put("error_msg", "Error Because This Day is Request Leave or OT");
				MyLog.debug(this, "NOT CHANGESHIFT !!!");
				this.saveStatus = 99;
				return false;
			}

		}

		// __oldWF 7 marks a document created from a returned one, so the predecessor is set to
		// status 8 before the new one is saved.
		if (this.param.containsKey("__oldWF") && ((String) this.param.get("__oldWF")).equals("7"))
		{ //document was returned: update the old document
			updateReturnDocument();
		}

		// Workflow processing is switched off for 4, 6 and 9, and status 9 also skips
		// preProcessWf.
		if (this.getString("wf_status").equalsIgnoreCase("4") || this.getString("wf_status").equalsIgnoreCase("6") || this.getString("wf_status").equalsIgnoreCase("9"))
		{
			this.setWFOff();
		}
		if (!this.getString("wf_status").equalsIgnoreCase("9")) this.preProcessWf();

		// Copies the header's wf_status onto every detail row.
		updateWFChild(this.getString("wf_status"));

		return result;
	}

	protected boolean preUpdateTrigger() throws Exception
	{

		MyLog.debug(this, "******** PRE UPDATE TCHSHIFT0 ********");

		// For 4, 6, 8 and 9 the document's existing adjustments are removed before validation, so
		// chkForExchangeShift does not find this document's own rows; 8 and 9 end with none, and 4
		// and 6 get theirs rebuilt in postUpdateTrigger.
		if (this.getString("wf_status").equalsIgnoreCase("4") || this.getString("wf_status").equalsIgnoreCase("6") || this.getString("wf_status").equalsIgnoreCase("8") || this.getString("wf_status").equalsIgnoreCase("9"))
		{
			delDataAdjTime0();
		}

		boolean result = super.preUpdateTrigger();

		param.put("error_msg", "No Error");

		if (this.getString("wf_status").equalsIgnoreCase("4") || this.getString("wf_status").equalsIgnoreCase("6"))
		{
			if (!chkShiftMaternity())
			{
				param.put("error_msg", "Error Because This Day, Employee is Maternity");
				MyLog.debug(this, "NOT CHANGESHIFT !!!");
				this.saveStatus = 99;
				return false;
			}

			if (!chkForExchangeShift())
			{
				param.put("error_msg", "Error Because This Day is Request Leave or OT");
				MyLog.debug(this, "NOT CHANGESHIFT !!!");
				this.saveStatus = 99;
				return false;
			}
		}

		if (this.getString("wf_status").equalsIgnoreCase("4") || this.getString("wf_status").equalsIgnoreCase("6") || this.getString("wf_status").equalsIgnoreCase("8") || this.getString("wf_status").equalsIgnoreCase("9"))
		{
			this.setWFOff();
		}

		if (!this.getString("wf_status").equalsIgnoreCase("9")) this.preProcessWf();

		// For 8, 7 and B only the keys and wf_status are written, leaving the other fields as
		// stored.
		if (this.getString("wf_status").equalsIgnoreCase("8") || this.getString("wf_status").equalsIgnoreCase("7") || this.getString("wf_status").equalsIgnoreCase("B"))
		{
			this.setColumn(this.getListKey() + ",wf_status");
		}

		updateWFChild(this.getString("wf_status"));

		return result;
	}

	public String getString(String field)
	{
		// error_msg is served from the parameter map rather than the record; both pre triggers set
		// it before their checks, and every other field comes from the base record.
		if (field.equalsIgnoreCase("error_msg"))
		{
			return this.param.get("error_msg").toString();
		}
		else
		{
			return super.getString(field);
		}
	}

	protected void postInsertTrigger() throws Exception
	{
		// __wfcmd from the caller sets the workflow switch before the base trigger runs: "true"
		// turns it on, any other value turns it off, and when it is absent the switch stays as the
		// pre trigger left it.
		if (this.param.containsKey("__wfcmd"))
		{
			if (this.param.get("__wfcmd").equals("true"))
			{
				this.setWFOn();
			}
			else
			{
				this.setWFOff();
			}
		}
		super.postInsertTrigger();
		// Deleting before genRecord keeps a re-saved document from holding both old and new
		// adjustment rows; genRecord failures arrive here as RuntimeException.
		if (this.getString("wf_status").equalsIgnoreCase("4") || this.getString("wf_status").equalsIgnoreCase("6"))
		{
			delDataAdjTime0();
			genRecord();
		}
		else if (this.getString("wf_status").equalsIgnoreCase("8") || this.getString("wf_status").equalsIgnoreCase("9"))
		{
			delDataAdjTime0();
		}

	}

	protected void postUpdateTrigger() throws Exception
	{

		if (this.param.containsKey("__wfcmd"))
		{
			if (this.param.get("__wfcmd").equals("true"))
			{
				this.setWFOn();
			}
			else
			{
				this.setWFOff();
			}
		}

		super.postUpdateTrigger();
		// Same as after insert: statuses 4 and 6 rebuild the adjustments, 8 and 9 only clear them.
		if (this.getString("wf_status").equalsIgnoreCase("4") || this.getString("wf_status").equalsIgnoreCase("6"))
		{
			delDataAdjTime0();
			genRecord();

		}
		else if (this.getString("wf_status").equalsIgnoreCase("8") || this.getString("wf_status").equalsIgnoreCase("9"))
		{
			delDataAdjTime0();
		}

	}

	protected boolean preDeleteTrigger() throws Exception
	{
		boolean result = super.preDeleteTrigger();
		// A loaded detail table is emptied with the header, before postDeleteTrigger runs, so the
		// adjustments of its employees are deleted here.
		if (this.getChild("Tchshift1_liteon") != null)
			delDataAdjTime0();
		return result;
	}

	protected void postDeleteTrigger() throws Exception
	{

		super.postDeleteTrigger();
		// Removes any adjustments that remain; if the detail table is not attached,
		// delDataAdjTime0 loads it now.
		delDataAdjTime0();
	}

	/**
	 * Deletes this document's Tadjtime0 rows (doctype C) for each detail employee whose dt_bg
	 * falls between the day before start_date and the day after end_date. Errors are logged and
	 * stop the loop.
	 */
	private void delDataAdjTime0()
	{
		try
		{

			DbTable dt;

			if (this.getChild("Tchshift1_liteon") != null)
			{
				dt = (DbTable) this.getChild("Tchshift1_liteon");
			}
			else
			{
				dt = new InitialTable(this.userPro).getDbTable("Tchshift1_liteon");
				dt.setColumn("*");
				this.putChild(dt);
				this.refreshChild();
			}

			dt.first();
			while (!dt.eof())
			{
				DbRecord rec = dt.getCurrentRecordManager();

				// genRecord builds the shifts from the day before to the day after, so its rows may be dated then.
				CscCalendar cs1 = new CscCalendar(this.getString("start_date"));
				cs1.decDate();
				CscCalendar cs2 = new CscCalendar(this.getString("end_date"));
				cs2.incDate();
				String emp = rec.getString("employeeid");

				DbInquiry inq = new InitialInquiry(this.userPro).getDbInquiry();
				inq.setParam(this.param);
				inq.setSchemaName(this.userPro.getSchemaName());
				// docid together with doctype C limits deletion to the rows genRecord wrote for
				// this document.
				inq.initMyTable("Tadjtime0", "docid='" + escapeLiteral(this.getString("shiftid")) + "' and doctype='C' and (dt_bg between '" + cs1.getYYYYMMDD() + "' and '" + cs2.getYYYYMMDD() + "') and employeeid='" + escapeLiteral(emp) + "'", "");
				inq.setColumn("*");
				inq.refresh();
				while (inq.next())
				{
					DbRecord recChild = inq.getCurrentDbRecord().cloneRecord(true);
					recChild.delete();
				}
				dt.next();
			}

		}
		catch (Exception e)
		{
			MyLog.error(this, e);
		}
	}

	/**
	 * For each detail employee, writes D rows that take out the old shift and T rows that add
	 * new_shift. Any exception is logged, ends generation for all remaining rows and is passed on.
	 */
	private void genRecord()
	{

		try
		{

			Vector vEmp = new Vector();
			Vector vt1 = new Vector();

			DbTable dt;

			if (this.getChild("Tchshift1_liteon") != null)
			{
				dt = (DbTable) this.getChild("Tchshift1_liteon");
			}
			else
			{
				dt = new InitialTable(this.userPro).getDbTable("Tchshift1_liteon");
				dt.setColumn("*");
				this.putChild(dt);
				this.refreshChild();
			}

			dt.first();
			while (!dt.eof())
			{
				// Each detail row is a Tchshift1_liteon that supplies employeeid and new_shift.
				Tchshift1_liteon db = (Tchshift1_liteon) dt.getCurrentRecordManager();

				DbInquiry inqEmp = new InitialInquiry(this.userPro).getDbInquiry();
				inqEmp.setParam(this.param);
				inqEmp.setSchemaName(this.userPro.getSchemaName());
				// Loads the employee's master row, whose time0 names the current shift; a missing
				// employee writes nothing for that detail row.
				inqEmp.initMyTable("Memployee", "employeeid='" + escapeLiteral(db.getString("employeeid")) + "'", "");
				inqEmp.setColumn("employeeid, time0, companyid, status, startdate, resigndate, emp_level, maternity, maternity_start, maternity_end");
				inqEmp.refresh();
				while (inqEmp.next())
				{
					// The window runs from the day before start_date to the day after end_date;
					// for example, a start on day 10 and an end on day 12 give days 9 to 13.
					CscCalendar cs1 = new CscCalendar(this.getString("start_date"));
					cs1.decDate();

					CscCalendar cs2 = new CscCalendar(this.getString("end_date"));
					cs2.incDate();

					Mtime0 rec = (Mtime0) new InitialRecord(userPro).getDbRecord("Mtime0");
					rec.set("time0id", inqEmp.getString("time0"));
					rec.set("companyid", userPro.get("companyid"));
					rec.search();

					rec.setEmpRec(inqEmp.getCurrentDbRecord().cloneRecord(false));
					MyLog.debug(this, ">>>>>> DATE TO PROCESS >>>>>> start_date=" + cs1.getYYYYMMDD() + ", end_date=" + cs2.getYYYYMMDD());
					// Builds the employee's old working shifts over the widened window; adjust,
					// overlapChecking and createLink run on them before any genSubShiftTrans call.
					WorkingShift ws = rec.genWorkingShift(new CscCalendar(cs1.getYYYYMMDD()), new CscCalendar(cs2.getYYYYMMDD()), "true");

					if (ws.isEmpty() == false)
					{

						MyLog.debug(this, "<<< WORKINGSHIFT OLD >>>");
						MyLog.debug(this, this.getUProfile(), ws.toString());

						ws.setUProfile(this.userPro);
						ws.adjust();
						ws.setEmployeeid(inqEmp.getString("employeeid"));
						ws.overlapChecking();
						ws.createLink();

						// Each key is one document day from getDocAllTimeZone, which rebuilds its
						// map on every call here, so D rows are produced day by day from
						// start_date to end_date.
						Iterator itTime = this.getDocAllTimeZone().keySet().iterator();
						while (itTime.hasNext())
						{
							String key = (String) itTime.next();
							TimeZone tz = (TimeZone) this.getDocAllTimeZone().get(key);
							Vector vAdjust = ws.genSubShiftTrans(tz);
							MyLog.debug(this, "\n\n<<<<<<<<<<<< Display Data To Save >>>>>>>>>>>>>");

							Iterator it = vAdjust.iterator();
							MyLog.debug(this, "Transaction");
							while (it.hasNext())
							{
								AdjustResult result = (AdjustResult) it.next();
								MyLog.debug(this, result.toString());

								// Only D results are stored; any other result type from
								// genSubShiftTrans is logged and dropped.
								if (result.getType().equals("D"))
								{
									DbRecord recSub = new InitialRecord(this.userPro).getDbRecord("Tadjtime0");
									recSub.set("COMPANYID", this.getString("companyid"));
									recSub.set("DOCID", this.getString("shiftid"));
									recSub.set("DOCTYPE", "C");
									recSub.set("DT_BG", result.get_DT_BG().getYYYYMMDD());
									recSub.set("TM_BG", result.get_DT_BG().getCSCTime());
									recSub.set("DT_EN", result.get_DT_EN().getYYYYMMDD());
									recSub.set("TM_EN", result.get_DT_EN().getCSCTime());
									recSub.set("UPDTYPE", result.getType());
									recSub.set("DOCDATE", result.getAdjDate().getYYYYMMDD());
									recSub.set("EMPLOYEEID", db.getString("employeeid"));
									recSub.set("TIME0ID", result.getTimeCode());
									// EVENTGRP keeps only the first character of the event group
									// while TR_TYPE keeps the whole group; an empty group throws
									// and aborts generation.
									recSub.set("EVENTGRP", result.getEventGroup().substring(0, 1));
									recSub.set("OLDTIME0ID", result.getOldTime0());
									recSub.set("OLDEVENTGRP", result.getOldEventGroup());
									recSub.set("LV_TY", result.get_LV_TY());
									recSub.set("LV", result.get_LV());
									recSub.set("TR_TYPE", result.getEventGroup());

									recSub.save();
								}
							}
						}

					}

					// Second pass: the same window is built with new_shift in place of the
					// employee's time0.
					Mtime0 recAdd = (Mtime0) new InitialRecord(this.userPro).getDbRecord("Mtime0");
					recAdd.set("time0id", db.getString("new_shift"));
					recAdd.set("companyid", this.userPro.get("companyid"));
					recAdd.search();

					recAdd.setEmpRec(inqEmp.getCurrentDbRecord().cloneRecord(false));
					MyLog.debug(this, ">>>>>> DATE TO PROCESS >>>>>> start_date=" + cs1.getYYYYMMDD() + ", end_date=" + cs2.getYYYYMMDD());

					WorkingShift wsAdd = recAdd.genWorkingShift(new CscCalendar(cs1.getYYYYMMDD()), new CscCalendar(cs2.getYYYYMMDD()), "true");
					MyLog.debug(this, "WORKINGSHIFT=" + wsAdd);

					if (wsAdd.isEmpty() == false)
					{
						MyLog.debug(this, "<<< WORKINGSHIFT ADD >>>");

						// cs1 and cs2 go back to start_date and end_date. So T rows cover
						// shift dates from start_date to end_date inclusive.
						cs1.incDate();
						cs2.decDate();

						Iterator it = wsAdd.keySet().iterator();
						while (it.hasNext())
						{
							DayShift ds = (DayShift) wsAdd.get(it.next());
							Iterator it2 = ds.keySet().iterator();

							while (it2.hasNext())
							{
								Shift sh = (Shift) ds.get(it2.next());

								// Keeps only shifts whose shift date is inside the document
								// period, so shifts dated on the extra edge days are not written.
								if (sh.getShiftDate().afterEquals(cs1) && sh.getShiftDate().beforeEqualsDate(cs2) == true)
								{
									MyLog.debug(this, this.getUProfile(), sh.toString());

									DbRecord recAddData = new InitialRecord(this.userPro).getDbRecord("TadjTime0");
									recAddData.set("COMPANYID", this.getString("companyid"));
									recAddData.set("DOCID", this.getString("shiftid"));
									recAddData.set("DOCTYPE", "C");
									recAddData.set("DT_BG", sh.get_c_dt_in().getYYYYMMDD());
									recAddData.set("TM_BG", sh.get_c_dt_in().getCSCTime());
									recAddData.set("DT_EN", sh.get_c_dt_out().getYYYYMMDD());
									recAddData.set("TM_EN", sh.get_c_dt_out().getCSCTime());
									// T marks an added shift, and its times come from the shift's
									// in and out calendar values.
									recAddData.set("UPDTYPE", "T");
									recAddData.set("DOCDATE", sh.getShiftDate().getYYYYMMDD());
									recAddData.set("EMPLOYEEID", db.getString("employeeid"));
									recAddData.set("TIME0ID", sh.getTimeCode());
									recAddData.set("EVENTGRP", sh.getEventGroup());
									recAddData.set("OLDTIME0ID", sh.getOldTimeCode());
									recAddData.set("OLDEVENTGRP", sh.getOldEventGroup());
									recAddData.set("LV_TY", sh.getLV_Type());
									recAddData.set("LV", sh.getLv());
									recAddData.set("TR_TYPE", sh.getTR_Type());

									recAddData.save();
								}

							}

						}

					}

				}
				dt.next();
			}

		}
		catch (Exception e)
		{
			MyLog.error(this, e);
			// Wrapping the exception in RuntimeException lets it leave this method, which declares
			// none, and reach the post trigger.
			throw new RuntimeException(e);
		}

	}

	private void updateWFChild(String wf)
	{

		try
		{
			// Without an attached detail table, the rows are read through an inquiry, and each one
			// is copied, given wf and saved on its own; the inquiry is then detached so that
			// helpers casting the child to DbTable never receive it.
			if (this.getChild("Tchshift1_liteon") == null)
			{
				DbInquiry inq = new InitialInquiry(this.userPro).getDbInquiry();
				inq.setParam(this.param);
				inq.setSchemaName(this.userPro.getSchemaName());
				inq.initMyTable("Tchshift1_liteon", "", "");
				inq.setColumn("SHIFTID, COMPANYID, EMPLOYEEID, WF_STATUS");
				this.putChild(inq);
				this.refreshChild();

				inq = (DbInquiry) this.getChild("Tchshift1_liteon");

				DbRecord rec;
				while (inq.next())
				{
					rec = inq.getCurrentDbRecord().cloneRecord(true);
					rec.set("wf_status", wf);
					rec.save();
				}

				this.removeChild("Tchshift1_liteon");

			}
			else
			{
				// With the detail table loaded, WF_STATUS is set on each in-memory record and is
				// not saved here.
				DbTable db = (DbTable) this.getChild("Tchshift1_liteon");
				db.first();

				do
				{
					DbRecord rec = db.getCurrentRecordManager();
					rec.set("WF_STATUS", wf);
					db.next();
				}
				while (!db.eof());
			}

		}
		catch (Exception e)
		{
			MyLog.error(this, e);
		}

	}

	public MyTreeMap getDocAllTimeZone()
	{

		MyTreeMap hm = new MyTreeMap();

		CscCalendar begDate = new CscCalendar(getString("start_date"));
		CscCalendar endDate = new CscCalendar(getString("end_date"));

		while (begDate.beforeEquals(endDate))
		{
			CscCalendar cs1 = new CscCalendar(begDate.getYYYYMMDD());
			CscCalendar cs2 = new CscCalendar(begDate.getYYYYMMDD());

			try
			{
				cs1.setCSCTime(0.00f);
				cs2.setCSCTime(23.59f);
			}
			catch (Exception e)
			{
				// A failed time set is only logged, and the day still gets a zone.
				MyLog.error(this, e);
			}

			TimeZone tz = new TimeZone();
			tz.setBeginZone(new CscCalendar(cs1.getTimestamp()));
			tz.setEndZone(new CscCalendar(cs2.getTimestamp()));

			hm.put(begDate.getYYYYMMDD(), tz);
			begDate.incDate();
		}

		return hm;

	}

	private boolean chkShiftMaternity()
	{

		// Returns true unless a check fails; with no attached detail table nothing is checked, and
		// an exception is logged and also yields true.
		boolean result = true;
		try
		{

			DbInquiry inqTime = null;
			DbInquiry inqEmp = null;

			if (this.getChild("Tchshift1_liteon") != null)
			{
				MyHashMap hmTime = new MyHashMap();

				DbTable dt = (DbTable) this.getChild("Tchshift1_liteon");
				dt.first();
				while (!dt.eof())
				{

					// Both inquiries are created once, on the first detail row, and are reused
					// with a new filter for each row.
					if (inqTime == null)
					{
						inqTime = new InitialInquiry(this.userPro).getDbInquiry();
						inqTime.setParam(this.param);
						inqTime.setSchemaName(this.userPro.getSchemaName());
						inqTime.initMyTable("Mtime0", "", "");
					}

					if (inqEmp == null)
					{
						inqEmp = new InitialInquiry(this.userPro).getDbInquiry();
						inqEmp.setParam(this.param);
						inqEmp.setSchemaName(this.userPro.getSchemaName());
						inqEmp.initMyTable("Memployee", "", "");
						inqEmp.setColumn("employeeid, time0, companyid, status, startdate, resigndate, emp_level, maternity, maternity_start, maternity_end");
						inqEmp.putChild(inqTime);
					}

					inqEmp.setFilter("employeeid='" + escapeLiteral(dt.getString("employeeid")) + "'");
					inqEmp.refresh();

					if (inqEmp.next() == true)
					{
						DbRecord rec = inqEmp.getCurrentDbRecord();

						if (rec.getString("maternity").equals("1"))
						{ //pregnant

							// hmTime caches maternity_shift for each shift code, so each new_shift
							// is queried only once.
							if (!hmTime.containsKey(dt.getString("new_shift")))
							{
								inqTime.setFilter("time0id='" + escapeLiteral(dt.getString("new_shift")) + "'");
								inqTime.refresh();

								while (inqTime.next() == true)
								{
									hmTime.put(inqTime.getString("time0id"), inqTime.getString("maternity_shift"));
								}

							}

							// A new_shift that has no Mtime0 row rejects the document.
							if (!hmTime.containsKey(dt.getString("new_shift")))
							{
								return false;
							}

							else
							{
								if ("1".equals(hmTime.getString(dt.getString("new_shift"))))
								{ // now shift for maternity

									CscCalendar c1 = new CscCalendar(this.getString("start_date"));
									CscCalendar c2 = new CscCalendar(this.getString("end_date"));
									CscCalendar e1 = new CscCalendar(rec.getString("maternity_start"));
									CscCalendar e2 = new CscCalendar(rec.getString("maternity_end"));

									// Rejects when the new shift's maternity_shift is "1",
									// start_date is after maternity_start and end_date is before
									// maternity_end.
									if (c1.after(e1) && c2.before(e2)) return false;
								}

							}

						}

					}
					else
					{
						return false; //if empid isn't in memployee
					}

					dt.next();
				}
			}

		}
		catch (Exception e)
		{
			MyLog.error(this, e);
		}

		return result;
	}

	private static String escapeLiteral(String value)
	{
		// Doubles each single quote so the value can sit inside a quoted SQL literal; the employee
		// ids and shift codes put into filters here pass through it.
		return value == null ? null : value.replace("'", "''");
	}

}
