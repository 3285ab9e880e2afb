/*
 * Keeps the adjustment rows of a shift-change document in step with its workflow status. Each
 * document header owns Tchshift1 child rows, one per employee, with a date range and a new shift
 * code. The pre-triggers delete the stored child rows for this shiftid, set workflow flags from
 * wf_status and copy that status onto the children. The post-triggers delete the document's
 * Tadjtime0 rows of doctype CB, and for statuses 4 and 6 rebuild them through genRecord: "D" rows
 * come from the employee's current shift and "T" rows from the new one. putChild fills a new
 * Tchshift1 table with the acting user's subordinates.
 */
package com.daltafen.library.databean;

import com.daltafen.library.approve.Organization;
import com.daltafen.library.database.ChildManager;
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

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class Tchshift0 extends RecordCmp {
	/**
	 * Filled by chkForExchangeShift with one map per clashing Tadjtime0 row, under the keys empid,
	 * docid, dt_bg, tm_bg and tm_en; nothing here clears it, so entries pile up across calls on
	 * the same instance.
	 */
	Vector vt = new Vector();
	DbTable dbChild = null;

	public Tchshift0() {
		super("Tchshift0", "Tchshift0 Table");
	}

	/**
	 * Doubles each single quote so the value can sit inside a quoted SQL literal, e.g. a'b becomes
	 * a''b; null is returned as null.
	 */
	private static String quoteLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Marks the earlier document named by __oldDocumentID with workflow status 8. It runs when a
	 * document comes back with __oldWF "7". Errors are logged and swallowed, so the insert goes
	 * on.
	 */
	private void updateReturnDocument() {
		try {

			// The clone takes the status and command changes, so this record's own param keeps its
			// values.
			HashMap cparam = (HashMap) param.clone();

			cparam.put("returnstatus", "true");
			cparam.put("__wf_status", "8");
			cparam.put("wf_command", "delete");
			// With __oldWF removed, the preInsertTrigger check that led here does not match for
			// this nested save.
			cparam.remove("__oldWF");

			DbRecord rec = new InitialRecord(userPro).getDbRecord("TCHSHIFT0");
			rec.setParam(cparam);
			// Limiting the columns to the key plus wf_status means the save writes only the status
			// of the old document.
			rec.setColumn(rec.getListKey() + ",wf_status");
			rec.set("shiftid", (String) cparam.get("__oldDocumentID"));
			rec.set("companyid", userPro.get("companyid"));
			rec.setWFOff();
			rec.save();

		} catch (Exception e) {
			MyLog.error(this, e);

		}
	}

	/**
	 * Returns false when any child row's employee already has a Tadjtime0 row whose dt_bg falls in
	 * that row's start_date to end_date range. Each clash is also recorded in vt. Once false, the
	 * result stays false. An exception is logged and the status reached so far is returned.
	 */
	private boolean chkForExchangeShift() {
		boolean status = true;
		DbTable dt;
		try {
			// If there is no child table yet, putChild prefills it with subordinates and
			// refreshChild then loads it before the scan.
			if (getChild("Tchshift1") != null) {
				dt = (DbTable) getChild("Tchshift1");
			} else {
				DbTable db = new InitialTable(userPro).getDbTable("Tchshift1");
				db.setColumn("*");
				putChild(db);
				refreshChild();
				dt = (DbTable) getChild("Tchshift1");
			}
			// check overlap date
			dt.first();
			while (!dt.eof()) {
				DbRecord rec = dt.getCurrentRecordManager();
				CscCalendar cs1 = new CscCalendar(rec.getString("start_date"));
				CscCalendar cs2 = new CscCalendar(rec.getString("end_date"));
				String emp = rec.getString("employeeid");
				
				DbInquiry inq = new InitialInquiry(userPro).getDbInquiry();
				inq.setParam(param);
				inq.setSchemaName(userPro.getSchemaName());
				// BETWEEN includes both ends, so a row dated on start_date or end_date counts as a
				// clash.
				inq.initMyTable("Tadjtime0", " (dt_bg between '"
						+ cs1.getYYYYMMDD() + "' and '" + cs2.getYYYYMMDD()
						+ "') and employeeid='" + quoteLiteral(emp) +"'",""
				);
				inq.setColumn("*");
				inq.refresh();
				
				while (inq.next()) {
					HashMap tmp = new HashMap();
					tmp.put("empid", emp);
					tmp.put("docid", inq.getString("docid"));
					tmp.put("dt_bg", inq.getString("dt_bg"));
					tmp.put("tm_bg", inq.getString("tm_bg"));
					tmp.put("tm_en", inq.getString("tm_en"));
					vt.addElement(tmp);
					status = false;
				}
				dt.next();
			}
			return status;
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return status;
	}

	protected boolean preInsertTrigger() throws Exception {
		MyLog.debug(this, "******** PRE INSERT TCHSHIFT0 ********");
		// The base trigger runs first. Only then are the stored child rows for this shiftid
		// deleted and error_msg reset to "No Error".
		boolean result = super.preInsertTrigger();
		removeExistChild();
		param.put("error_msg", "No Error");
		// A document returned with old status 7 closes its predecessor before this one is saved.
		if (param.containsKey("__oldWF")) {
			if (((String) param.get("__oldWF")).equals("7"))
				updateReturnDocument();

		}
		// Workflow is turned off for an empty status and for 4, 6, 8 and 9. Any other value, such
		// as "7", leaves it as it is.
		if (getString("wf_status").equalsIgnoreCase("")
				|| getString("wf_status").equalsIgnoreCase("4")
				|| getString("wf_status").equalsIgnoreCase("6")
				|| getString("wf_status").equalsIgnoreCase("8")
				|| getString("wf_status").equalsIgnoreCase("9"))
			setWFOff();
		// Every status except 9 goes through preProcessWf; the final status is then copied to the
		// child rows.
		if (!getString("wf_status").equalsIgnoreCase("9"))
			preProcessWf();
		updateWFChild(getString("wf_status"));
		return result;
	}

	protected boolean preUpdateTrigger() throws Exception {
		MyLog.debug(this, "******** PRE UPDATE TCHSHIFT0 ********");
		// The old adjustment rows are deleted before the base trigger for 4, 6 and empty. Unlike
		// the insert path, an empty status does not switch workflow off further down.
		if (getString("wf_status").equalsIgnoreCase("4")
				|| getString("wf_status").equalsIgnoreCase("6")
				|| getString("wf_status").equalsIgnoreCase("")) {
			// clear old record
			delDataAdjTime0();
		}

		boolean result = super.preUpdateTrigger();
		removeExistChild();
		param.put("error_msg", "No Error");
		if (getString("wf_status").equalsIgnoreCase("4")
				|| getString("wf_status").equalsIgnoreCase("6")
				|| getString("wf_status").equalsIgnoreCase("8")
				|| getString("wf_status").equalsIgnoreCase("9"))
			setWFOff();

		if (!getString("wf_status").equalsIgnoreCase("9"))
			preProcessWf();
		
		// For 8, 7 and B only the key and wf_status are written, so a status change leaves the
		// other columns as stored.
		if (getString("wf_status").equalsIgnoreCase("8")
				|| getString("wf_status").equalsIgnoreCase("7")
				|| getString("wf_status").equalsIgnoreCase("B"))
			setColumn(getListKey() + ",wf_status");

		updateWFChild(getString("wf_status"));
		return result;
	}

	public String getString(String field) {
		// error_msg is read from param, not from the record. The pre-triggers set it to "No
		// Error", so reads after them get that value.
		if (field.equalsIgnoreCase("error_msg"))
			return param.get("error_msg").toString();
		else
			return super.getString(field);
	}

	protected void postInsertTrigger() throws Exception {
		// __wfcmd "true" turns workflow on, and any other value turns it off. This happens before
		// the base post-trigger runs. Without the key, the current setting stays.
		if (param.containsKey("__wfcmd")) {
			if (param.get("__wfcmd").equals("true"))
				setWFOn();
			else
				setWFOff();
		}
		super.postInsertTrigger();
		// Statuses 4 and 6 delete and regenerate the adjustment rows, 8 and 9 only delete them,
		// and other statuses leave them untouched.
		if (getString("wf_status").equalsIgnoreCase("4")
				|| getString("wf_status").equalsIgnoreCase("6")) {
			// update temp table
			delDataAdjTime0();
			genRecord();
		}else if(getString("wf_status").equalsIgnoreCase("8")
				|| getString("wf_status").equalsIgnoreCase("9")){
			delDataAdjTime0();
		}
	}

	protected void postUpdateTrigger() throws Exception {
		if (param.containsKey("__wfcmd")) {
			if (param.get("__wfcmd").equals("true"))
				setWFOn();
			else
				setWFOff();
		}
		super.postUpdateTrigger();
		if (getString("wf_status").equalsIgnoreCase("4")
				|| getString("wf_status").equalsIgnoreCase("6")) {
			// update temp table
			delDataAdjTime0();
			genRecord();
		}else if(getString("wf_status").equalsIgnoreCase("8")
				|| getString("wf_status").equalsIgnoreCase("9")){
			// clear old record
			delDataAdjTime0();
		}
	}

	protected void postDeleteTrigger() throws Exception {
		super.postDeleteTrigger();

		// Deleting the document removes its CB adjustment rows as well.
		delDataAdjTime0();
	}

	private void delDataAdjTime0() {
		try {
			DbInquiry inq = new InitialInquiry(userPro).getDbInquiry();
			inq.setParam(param);
			inq.setSchemaName(userPro.getSchemaName());
			// Only rows tied to this document by docid with doctype CB are selected, so other
			// documents' adjustments are left alone. Failures are logged and swallowed.
			inq.initMyTable("Tadjtime0", "docid='" + quoteLiteral(getString("shiftid"))
					+ "' and doctype = 'CB'", "");
			inq.setColumn("*");
			inq.refresh();
			while (inq.next()) {
				DbRecord recChild = inq.getCurrentDbRecord().cloneRecord(true);
				recChild.delete();
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
	}

	/**
	 * For each child row and each matching Memployee record, builds the employee's working shift
	 * twice over the child's dates widened by one day on each side. The first pass uses the
	 * current shift code time0 and the second the requested shift_new. Errors are logged and
	 * rethrown as RuntimeException, so the calling post-trigger fails.
	 */
	private void genRecord() {
		try {

			Vector oldShift = new Vector();
			Vector addShift = new Vector();
			
			DbTable dt;

			// If no child table is present, putChild prefills it and refreshChild loads it.
			if (getChild("Tchshift1") != null) {
				dt = (DbTable) getChild("Tchshift1");
			} else {
				dt = new InitialTable(userPro).getDbTable("Tchshift1");
				dt.setColumn("*");
				putChild(dt);
				refreshChild();
			}
			dt.first();
			while(!dt.eof()){
				Tchshift1 db = (Tchshift1) dt.getCurrentRecordManager();
    			DbInquiry inqEmp = new InitialInquiry(userPro).getDbInquiry();
    			inqEmp.setParam(param);
    			inqEmp.setSchemaName(userPro.getSchemaName());
    			inqEmp.initMyTable("Memployee",
    					"employeeid='" + quoteLiteral(db.getString("employeeid"))
    							+ "'",
    							"");
    			inqEmp.setColumn("employeeid, time0, companyid, status, startdate, resigndate");
    			inqEmp.refresh();
    			
				while (inqEmp.next()) {
                	CscCalendar cs1 = new CscCalendar(db.getString("start_date"));
    				// The range is widened here, e.g. dates day 5 to day 9 become day 4 to day 10,
    				// so shifts running across the edges are generated too.
    				cs1.decDate();
    				CscCalendar cs2 = new CscCalendar(db.getString("end_date"));
    			    cs2.incDate();
    			    
                	// Looks up the time code the employee is on now. The employee record is
                	// attached so genWorkingShift builds that employee's shifts.
                	Mtime0 rec = (Mtime0) new InitialRecord(userPro).getDbRecord("Mtime0");
                	rec.set("time0id", inqEmp.getString("time0"));
                	rec.set("companyid", userPro.get("companyid"));
                	rec.search();
                	
					rec.setEmpRec(inqEmp.getCurrentDbRecord().cloneRecord(false));
					
                	// genWorkingShift
					MyLog.debug(this, ">>>>>> DATE TO PROCESS >>>>>> start_date="+cs1.getYYYYMMDD()+", end_date="+cs2.getYYYYMMDD());
					
					
                	WorkingShift ws = rec.genWorkingShift(new CscCalendar(cs1
        					.getYYYYMMDD()), new CscCalendar(cs2.getYYYYMMDD()), "true");
                	if (!ws.isEmpty()){
                		MyLog.debug(this, "<<< WORKINGSHIFT OLD >>>");
                		MyLog.debug(this, getUProfile(),ws.toString());
	                	ws.setUProfile(userPro);
	                	// These steps adjust the working shift, set its employee, check overlaps
	                	// and link it. All of them run before any sub-shift transactions are taken
	                	// from it.
	                	ws.adjust();
	                	ws.setEmployeeid(inqEmp.getString("employeeid"));
	                	ws.overlapChecking();
	                	ws.createLink();
	    				
	            		// Each time zone held by the child document gets its own transactions, and
	            		// only results of type "D" are stored.
	            		Iterator itTime = db.getDocAllTimeZone().keySet().iterator();
	            		while (itTime.hasNext()) {
	            			String key = (String)itTime.next();
	            			TimeZone tz = (TimeZone)db.getDocAllTimeZone().get(key);
	    				
		            		Vector vAdjust = ws.genSubShiftTrans(tz);
		            		
		            		// Insert Temp table
		            		
		            	    MyLog.debug(this, "\n\n<<<<<<<<<<<< Display Data To Save >>>>>>>>>>>>>");
		    				Iterator it = vAdjust.iterator();
		    				MyLog.debug(this, "Transaction");
		    				while(it.hasNext()){
		    				    AdjustResult result = (AdjustResult)it.next();
		    				    MyLog.debug(this, result.toString());
								
		        				if ( result.getType().equals("D")){
			        				DbRecord recSub = new InitialRecord(userPro).getDbRecord("Tadjtime0");
			        				recSub.set("COMPANYID", getString("companyid"));
			        				recSub.set("DOCID", getString("shiftid"));
			        				recSub.set("DOCTYPE", "CB"); /* Type = Adjust shift */
			        				recSub.set("DT_BG", result.get_DT_BG().getYYYYMMDD());
			        				recSub.set("TM_BG", result.get_DT_BG().getCSCTime());
			        				recSub.set("DT_EN", result.get_DT_EN().getYYYYMMDD());
			        				recSub.set("TM_EN", result.get_DT_EN().getCSCTime());
			        				recSub.set("UPDTYPE", result.getType());
			        				recSub.set("DOCDATE", result.getAdjDate().getYYYYMMDD());
			        				recSub.set("EMPLOYEEID", db.getString("employeeid"));
			        				recSub.set("TIME0ID", result.getTimeCode());
			        				// EVENTGRP keeps only the first character and TR_TYPE the full
			        				// group. An empty event group throws here, and the outer catch
			        				// ends generation for all remaining rows, keeping those
			        				// already saved, and passes the exception on.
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
    			// The second pass uses the requested new shift code over the same widened range.
    			Mtime0 recAdd = (Mtime0) new InitialRecord(userPro).getDbRecord("Mtime0");
            	recAdd.set("time0id", db.getString("shift_new"));
            	recAdd.set("companyid", userPro.get("companyid"));
            	recAdd.search();
				
            	recAdd.setEmpRec(inqEmp.getCurrentDbRecord().cloneRecord(false));
            	// check period
            	// genWorkingShift
            	MyLog.debug(this, ">>>>>> DATE TO PROCESS >>>>>> start_date="+cs1.getYYYYMMDD()+", end_date="+cs2.getYYYYMMDD());
				
            	WorkingShift wsAdd = recAdd.genWorkingShift(new CscCalendar(cs1
    					.getYYYYMMDD()), new CscCalendar(cs2.getYYYYMMDD()), "true");
            	MyLog.debug(this, "WORKINGSHIFT=" + wsAdd);
            	
            	if (!wsAdd.isEmpty()){
            		MyLog.debug(this, "<<< WORKINGSHIFT ADD >>>");
    				// This moves cs1 back to start_date and cs2 back to end_date, so "T"
    				// rows cover start_date through end_date.
    				cs1.incDate();
    				cs2.decDate();
    				
    				Iterator it = wsAdd.keySet().iterator();
    				while (it.hasNext()) {
    					DayShift ds = (DayShift)wsAdd.get(it.next());
    					Iterator it2 = ds.keySet().iterator();
    					while (it2.hasNext()) {
    						// check date range
    						Shift sh = (Shift)ds.get(it2.next());
    						
    						// Both ends are inclusive after the narrowing. Shifts generated for
    						// the extra day on each side are therefore not stored.
    						if (sh.getShiftDate().afterEquals(cs1) && sh.getShiftDate().beforeEqualsDate(cs2)) {
    	            			MyLog.debug(this, getUProfile(),sh.toString());
    	            			
	    						DbRecord recAddData = new InitialRecord(userPro).getDbRecord("TadjTime0");
	            				recAddData.set("COMPANYID", getString("companyid"));
	            				recAddData.set("DOCID", getString("shiftid"));
	            				recAddData.set("DOCTYPE", "CB"); /* Type = Adjust shift */
	            				recAddData.set("DT_BG", sh.get_c_dt_in().getYYYYMMDD());
	            				recAddData.set("TM_BG", sh.get_c_dt_in().getCSCTime());
	            				recAddData.set("DT_EN", sh.get_c_dt_out().getYYYYMMDD());
	            				recAddData.set("TM_EN", sh.get_c_dt_out().getCSCTime());
	            				// "T" marks rows built from the new shift, while the first pass
	            				// stores "D" rows.
	            				recAddData.set("UPDTYPE", "T");
	            				recAddData.set("DOCDATE", sh.getShiftDate().getYYYYMMDD());
	            				recAddData.set("EMPLOYEEID", db.getString("employeeid"));
	            				recAddData.set("TIME0ID", sh.getTimeCode());
	            				recAddData.set("EVENTGRP", sh.getEventGroup());
	            				recAddData.set("OLDTIME0ID", sh.getOldTimeCode());
	            				recAddData.set("OLDEVENTGRP",  sh.getOldEventGroup());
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
            
        } catch (Exception e) {
        	MyLog.error(this,  e);
        	throw new RuntimeException(e);
        }
    }
	
	/**
	 * Fills a new TCHSHIFT1 child table with the actor's subordinates.
	 */
	public int  putChild(ChildManager oChild){
		// The base class registers the child first. Its return value is passed back unchanged,
		// even when the prefill fails.
		int point = super.putChild(oChild);
		
		try{
			if(oChild instanceof DbTable){ 
	              if (oChild.getTableName().equalsIgnoreCase("TCHSHIFT1")) { 
	            	  DbTable dbTable = (DbTable) oChild;

	            		// The acting user from the profile is the boss whose subordinates are
	            		// listed through the Torgani organisation data.
	            		String empid = getUProfile().get("actor");
	            		
	            		Organization org =(Organization) new InitialRecord(userPro, param).getDbRecord("Masfactor");
	            		org.setDaTaResult("Torgani", "bossid,employeeid,companyid,runno");
	            		
	            		org.setSub("1", "employeeid", "bossid", empid);
	            		Vector subOrdi = org.getSub();
	            		// The timestamp is taken once, so every prefilled row shares one shiftid;
	            		// if keyis is 123, each row gets "SH123".
	            		long keyis = System.currentTimeMillis();
	            		
	            		Enumeration e = subOrdi.elements();
	            		while(e.hasMoreElements()){
	            			DbRecord rec = dbTable.getNewRecord();
	            			DbRecord subBean = (DbRecord) e.nextElement();
	            			rec.set("shiftid", "SH" + keyis);
	            			rec.set("employeeid", subBean.getString("employeeid"));
	            			rec.set("companyid", getUProfile().get("companyid"));
	            			// The subordinate's time0 becomes shift_old, the shift the employee
	            			// had before the change.
	            			rec.set("shift_old", subBean.getString("time0"));
	            			
	            			MyLog.debug(this, " ::::: CHANGE TIME TIME TO MTIME :::::" + subBean.getString("time0"));
	            			
	            			dbTable.putNewRecord(rec);
	            		}
	              }else return point;
			}
		}catch (Exception ex) {
			MyLog.error(this, ex);
		}
		return point;
	}

	/**
	 * Copies wf onto the child rows. If the child is not loaded, a Tchshift1 inquiry is attached,
	 * refreshed and each row is saved with the status, and the inquiry is then detached. If the
	 * child is loaded, only the in-memory rows are changed. Errors are logged and swallowed.
	 */
	private void updateWFChild(String wf) {
		try {
			DbTable db;
			if (getChild("Tchshift1") == null) {
				DbInquiry inq = new InitialInquiry(userPro).getDbInquiry();
				inq.setParam(param);
				inq.setSchemaName(userPro.getSchemaName());
				inq.initMyTable("Tchshift1", "", "");
				inq.setColumn("SHIFTID, COMPANYID, EMPLOYEEID, WF_STATUS");
				putChild(inq);
				refreshChild();
				DbInquiry inqChild = (DbInquiry) getChild("Tchshift1");
				while (inqChild.next()) {
					DbRecord rec = inqChild.getCurrentDbRecord().cloneRecord(
							true);
					rec.set("wf_status", wf);
					rec.save();
				}
				removeChild("Tchshift1");
			} else {
				db = (DbTable) getChild("Tchshift1");
				// The body runs before eof is checked, so the first row is reached before any
				// test.
				db.first();
				do {
					DbRecord rec = db.getCurrentRecordManager();

					rec.set("WF_STATUS", wf);

					db.next();
				} while (!db.eof());
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
	}

	/**
	 * Delete record in Tchshift1
	 */
	private void removeExistChild() {
		
		try {
			DbInquiry inq = new InitialInquiry(userPro).getDbInquiry("Tchshift1");
			inq.setParam(param);
			inq.setSchemaName(userPro.getSchemaName());
			// Only stored rows whose shiftid matches this header's are deleted. Failures are
			// logged and the trigger continues.
			inq.setFilter("shiftid", getString("shiftid"));
			inq.setColumn("*");
			inq.refresh();
			 while ( inq.next()) {
				DbRecord rec = inq.getCurrentDbRecord().cloneRecord(true);
				rec.delete();
			}	
		} catch (Exception e) {
			MyLog.error(this,  e);
		}
		
	}
}
