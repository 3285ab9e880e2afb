/*
 * Handles an overtime request header (Tot0) whose lines sit in the Tot1 child table and are tied
 * to it by otid. The insert and update triggers copy the employee's organisation fields from
 * MEMPLOYEE onto the header. An insert with wf_status "4" and a group list first builds the lines
 * from EMP_CREATE_LIST, then purges temporary lists older than 30 days. Every insert, update and
 * delete queues a time-transfer process for the header's employee and date range. genRecord
 * matches each Tot1 line against the employee's working shift and either saves TadjTime0
 * adjustment rows or, as getDWRData uses it, returns them in hmResult as a preview.
 */
package com.daltafen.library.databean;

import com.daltafen.library.approve.Organization;
import com.daltafen.library.database.ChildManager;
import com.daltafen.library.database.FieldManager;
import com.daltafen.library.database.MyHashMap;
import com.daltafen.library.service.GenProcessQuque;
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
import com.daltafen.library.timeattendance.WorkingShift;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

public class Tot0 extends RecordCmp {

	private DbTable dbChild = null;
	/**
	 * Holds the entries built by the last genRecord call. It is replaced at the start of each call
	 * and again when that call fails.
	 */
	private MyHashMap hmResult = new MyHashMap();
	private DbInquiry inqEmp = null;
	private DbInquiry inqTot1 = null;
	private DbTable dbTot1 = null;
	boolean isDuplicateRequstOT = false;
	
	/* for EMP_CREATE list and tot1 child table */
	private String grouplist ="";

	public Tot0() {
		super("Tot0", "Tot0 Table");
	}

	/**
	 * Creates the Tot1 inquiry lazily, once per object. If creation fails the error is only
	 * logged, and inqTot1 stays null.
	 */
	private void chkTot1Inq() {
		try {
			if (inqTot1 == null) {
				inqTot1 = new InitialInquiry(userPro).getDbInquiry();
				inqTot1.setParam(param);
				inqTot1.setSchemaName(userPro.getSchemaName());

				// Init table data.
				inqTot1.initMyTable("Tot1", "", "");
			}
		} catch (Exception e) {
			MyLog.debug(this, e);
		}
	}

	/**
	 * Creates the Tot1 table lazily with all columns. genRecord uses it when no Tot1 child is
	 * attached yet; failures are logged, and dbTot1 stays null.
	 */
	private void chkTot1Db() {
		try {
			if (dbTot1 == null) {
				dbTot1 = new InitialTable(userPro).getDbTable("Tot1");
				dbTot1.setColumn("*");
			}
		} catch (Exception e) {
			MyLog.debug(this, e);
		}
	}
	
	/**
	 * Looks up the header's employee in MEMPLOYEE within the user's company. Only an exact single
	 * match copies the organisation fields; no match or several matches leave the header
	 * unchanged.
	 */
	private void setEmployeeDetail(){
		try {
			DbRecord rec = new InitialRecord(userPro).getDbRecord("MEMPLOYEE");
			rec.setColumn("*");
			rec.setParam("rsc_skip", "true");
			rec.set("employeeid",getString("employeeid"));
			rec.set("companyid", userPro.get("companyid"));
			if(rec.search()==1){
				set("bu1",rec.getString("bu1"));
				set("bu2",rec.getString("bu2"));
				set("bu3",rec.getString("bu3"));
				set("bu4",rec.getString("bu4"));
				set("bu5",rec.getString("bu5"));
				set("job",rec.getString("job"));
				set("emp_group",rec.getString("emp_group"));
				set("emp_position",rec.getString("emp_position"));
				set("branch",rec.getString("branch"));
				set("bossid",rec.getString("bossid"));
				set("salatype",rec.getString("salatype"));
				set("workarea",rec.getString("workarea"));
			}
		} catch (Exception e) {
			MyLog.error(this,e);
		}
	}
	
	@Override
	protected boolean preInsertTrigger() throws Exception {
		boolean result = super.preInsertTrigger();
		setEmployeeDetail();
		// Lines are generated from the saved employee list only for wf_status "4" with a non-empty
		// group list. genChild replaces any Tot1 child already attached.
		if(getString("wf_status").equals("4") && !getString("grouplist").equals("")){
			genChild();
		}
		return result;
	}
	
	@Override
	protected boolean preUpdateTrigger() throws Exception {
		boolean result = super.preUpdateTrigger();
		setEmployeeDetail();
		return result;
	}
	
	@Override
	protected void postInsertTrigger() throws Exception {
		super.postInsertTrigger();
		// Uses the same condition as preInsertTrigger, so temporary lists are purged only after an
		// insert that built its lines from a list.
		if(getString("wf_status").equals("4") && !getString("grouplist").equals("")){
			delEmpListTemp();
		}
		CreateQuque();
	}
	
	@Override
	protected void postUpdateTrigger() throws Exception {
		super.postUpdateTrigger();
		CreateQuque();
	}
	
	
	@Override
	protected void postDeleteTrigger() throws Exception {
		super.postDeleteTrigger();
		CreateQuque();
	}
	
	/**
	 * When isSave is true, each adjustment becomes a saved TadjTime0 row. Otherwise it becomes an
	 * entry in hmResult keyed "1", "2", and so on. Lines whose employee is not found, whose
	 * working shift is empty, or whose time does not fit the shift produce nothing.
	 */
	private MyHashMap genRecord(boolean isSave) {
		try {
			hmResult = new MyHashMap();
			int count = 1;
			WorkingShift wsNormal = null;
			
			// Create TadjTime0 Bean.
			DbRecord rec = new InitialRecord(userPro).getDbRecord("TadjTime0");
			rec.setColumn("*");
			
			// Get Tot1 Table.
			DbTable dt;
			// Uses the attached Tot1 child if there is one. Otherwise it attaches the lazily built
			// Tot1 table and refreshes it, so its rows can be walked.
			if (getChild("Tot1") != null) {
				dt = (DbTable) getChild("Tot1");
			} else {
				chkTot1Db();
				putChild(dbTot1);
				refreshChild("Tot1");
				dt = (DbTable) getChild("Tot1");
			}
			dt.first();

			while (!dt.eof()) {
				Tot1 db = (Tot1) dt.getCurrentRecordManager();
				// Save TimeCode Default
				MyHashMap hmShiftTemp = new MyHashMap();

				// Init employee record
				DbRecord emp = new InitialRecord(userPro).getDbRecord("MEMPLOYEE");
				emp.setColumn("*");
				emp.setParam("rsc_skip", "true");
				emp.set("employeeid", db.getString("employeeid"));
				emp.set("companyid", userPro.get("companyid"));
				
				// Init time0 record
				if (emp.search() == 1) {
					Mtime0 recTime = (Mtime0) new InitialRecord(userPro).getDbRecord("Mtime0");
					recTime.set("time0id", emp.getString("time0"));
					recTime.set("companyid", userPro.get("companyid"));
					recTime.search();
					
					CscCalendar cs1 = new CscCalendar(db.getString("start_date"));
					// Widens the working-shift window by three days on each side of the line's
					// dates, so shifts of neighbouring days are included as well.
					cs1.decDate(3);
					CscCalendar cs2 = new CscCalendar(db.getString("end_date"));
					cs2.incDate(3);
					
					recTime.setEmpRec(emp.cloneRecord(false));
					WorkingShift ws = recTime.genWorkingShift(new CscCalendar(cs1.getYYYYMMDD()), new CscCalendar(cs2.getYYYYMMDD()));
					// Working Shift
					if (!ws.isEmpty()) {
						ws.setUProfile(userPro);
						ws.setEmployeeid(emp.getString("employeeid"));
						
						// Function adjust of WorkingShift.
						ws.adjust();
						ws.overlapChecking();
						ws.createLink();
						ws.removeStopShift();

						Iterator itTime = db.getDocAllTimeZone().keySet().iterator();
						// The line's whole span is matched once, not once per day of it.
						if (itTime.hasNext()) {
							String key = (String) itTime.next();
							Vector vAdjust = new Vector();

							// ADD Transaction.
							if (ws.chkAddShiftTrans(db.getDocTimeZone())) {
								// TIME NOT MATCH IN SHIFT.
								MyLog.debug(this, "TIME NOT MATCH IN SHIFT !!!");
							} else { 
								// TIME IS MATCH IN SHIFT.
								vAdjust = ws.genAddShiftTrans(db.getDocTimeZone());
							}
							/* for show data */
							MyLog.debug(this, "\n\n<<<<<<<<<<<< Display Data To Save >>>>>>>>>>>>>");
							Iterator it = vAdjust.iterator();
							MyLog.debug(this, "ADD Transaction");
							while (it.hasNext()) { 
								AdjustResult result = (AdjustResult) it.next(); 
								MyLog.debug(this, result.toString());
								String tmp = "";
								String flag = "0";
								/* Check condition for OT OVER DAY */
								if(!result.get_DT_EN().getYYYYMMDD().equals(result.get_DT_BG().getYYYYMMDD())){
									WorkingShift wsOT = recTime.genWorkingShift(
											new CscCalendar(result.get_DT_EN().getYYYYMMDD()), 
											new CscCalendar(result.get_DT_EN().getYYYYMMDD()), "true");
									// An empty shift on the end day marks the request as over-day.
									// Otherwise the flag is set only if a 'T' or 'H' shift on that
									// day has a computed clock-in at or before the adjustment's
									// end.
									if(!wsOT.isEmpty()){
										wsOT.setUProfile(userPro);
										wsOT.setEmployeeid(emp.getString("employeeid"));
										wsOT.adjust();
										MyLog.debug(this,"======== wsOT==========");
										MyLog.debug(this,getUProfile(),wsOT.toString());
										if(!wsOT.isEmpty()){				
											DayShift ds = (DayShift)wsOT.get(result.get_DT_EN().getYYYYMMDD());
											Iterator dtt = ds.keySet().iterator();
											while(dtt.hasNext()){
												String dKey = (String)dtt.next();
												Shift sh = (Shift)ds.get(dKey);
												if(sh.getType() == 'T' || sh.getType() == 'H'){	
													if(result.get_DT_EN().afterEquals(sh.get_c_dt_in())){
														flag = "1";
													}
												}
											}
										}
									}else{
										flag = "1";
									}
									// For over-day requests, getOTContinue splits the span into
									// per-day segments. The resulting text goes into ADJUSTTEMP;
									// otherwise ADJUSTTEMP is empty.
									if(flag.equals("1")){
										MyLog.debug(this,"OT REQUEST OVER DAY!!!");
										// Check data that OT over day for Alert Message
										tmp = getOTContinue(result,db.getString("employeeid"));
									}
								}
								
								String timeCode = result.getTimeCode();
				
								// The normal shift is rebuilt for each adjustment over the same
								// widened window. hmShiftTemp maps each date to its shift's time
								// code, taken before adjust runs, and a later shift on the same
								// date overwrites an earlier one.
								wsNormal = recTime.genWorkingShift(new CscCalendar(cs1.getYYYYMMDD()), new CscCalendar(cs2.getYYYYMMDD()),"true");
								
								// Default time0 for save in TadjTime0
								if(wsNormal!=null && !wsNormal.isEmpty()){
									Iterator itNormal = wsNormal.keySet().iterator();
									while(itNormal.hasNext()){
										String keyNormal = (String)itNormal.next();
										DayShift dsNormal = (DayShift)wsNormal.get(keyNormal);
										Iterator it2 = dsNormal.keySet().iterator();
										while(it2.hasNext()){
											String key2 = (String)it2.next();
											Shift sh = (Shift)dsNormal.get(key2);
											hmShiftTemp.put(sh.getShiftDate().getYYYYMMDD(), sh.getTimeCode());
										}
									}
								}
								wsNormal.setUProfile(userPro);
								wsNormal.setEmployeeid(emp.getString("employeeid"));
								wsNormal.adjust();
								MyLog.debug(this," ====== WorkingShitf Normal ====== ");
								MyLog.debug(this,getUProfile(),wsNormal.toString());
								// Change time code when OT not match with working shift
								if(wsNormal != null && wsNormal.containsKey(result.get_DT_BG().getYYYYMMDD())){
									DayShift d = (DayShift)wsNormal.get(result.get_DT_BG().getYYYYMMDD());
									Iterator i =d.keySet().iterator();
									while(i.hasNext()){
										String dKey = (String)i.next();
										Shift s = (Shift)d.get(dKey);
										if(!s.getTimeCode().equals(result.getTimeCode())){
											timeCode = s.getTimeCode();
											MyLog.debug(this,new StringBuilder(">>>timeCode Change === ").append(timeCode).toString());
										}
									}
								}
								
								if(isSave){
									// One TadjTime0 bean is reused for every adjustment. Clearing
									// it stops fields from the previous row, such as TIME0ID, from
									// carrying over.
									rec.clearField();
									rec.set("COMPANYID",getString("companyid"));
									rec.set("DOCID",getString("otid"));
									rec.set("DOCTYPE","O");
									rec.set("DT_BG",result.get_DT_BG().getYYYYMMDD());
									rec.set("TM_BG",result.get_DT_BG().getCSCTime());
									rec.set("DT_EN",result.get_DT_EN().getYYYYMMDD());
									rec.set("TM_EN",result.get_DT_EN().getCSCTime());
									rec.set("UPDTYPE",result.getType());
									rec.set("DOCDATE",result.getAdjDate().getYYYYMMDD());
									rec.set("EMPLOYEEID",db.getString("employeeid"));
									// An empty time code falls back to the default code for the
									// adjustment date. If that date has no default, TIME0ID is
									// left unset.
									if(timeCode.equals("")){
										if(hmShiftTemp.containsKey(result.getAdjDate().getYYYYMMDD())){
											rec.set("TIME0ID",hmShiftTemp.getString(result.getAdjDate().getYYYYMMDD()));
										}
									}else{
										rec.set("TIME0ID",timeCode);
									}
									rec.set("EVENTGRP","O");
									rec.set("OLDTIME0ID","");
									rec.set("OLDEVENTGRP","");
									rec.set("LV_TY","");
									rec.set("LV",result.get_LV());
									rec.set("TR_TYPE",result.getEventGroup());
									rec.set("ADJUSTTEMP", tmp);
									// Status and the OT fields are read from the Tot1 table's
									// current row, which is the same line as db.
									rec.set("STATUS",dt.getString("status"));
									rec.set("PRIORITY","2");

									// OT Information.
									rec.set("OT_WORKAREA",dt.getString("ot_workarea"));
									rec.set("OT_SALATYPE",dt.getString("ot_salatype"));
									rec.set("OT_TYPE",dt.getString("ot_type"));
									rec.set("OT_TIME0",dt.getString("ot_time0"));
									rec.save();
								}else {
									// Carries the same keys and values as the saved row, so a
									// preview matches what a save would write.
									MyHashMap hmData = new MyHashMap();
									hmData.put("COMPANYID",getString("companyid"));
									hmData.put("DOCID",getString("otid"));
									hmData.put("DOCTYPE","O");
									hmData.put("DT_BG",result.get_DT_BG().getYYYYMMDD());
									hmData.put("TM_BG",result.get_DT_BG().getCSCTime());
									hmData.put("DT_EN",result.get_DT_EN().getYYYYMMDD());
									hmData.put("TM_EN",result.get_DT_EN().getCSCTime());
									hmData.put("UPDTYPE",result.getType());
									hmData.put("DOCDATE",result.getAdjDate().getYYYYMMDD());
									hmData.put("EMPLOYEEID",db.getString("employeeid"));
									if(timeCode.equals("")){
										if(hmShiftTemp.containsKey(result.getAdjDate().getYYYYMMDD())){
											hmData.put("TIME0ID",hmShiftTemp.getString(result.getAdjDate().getYYYYMMDD()));
										}
									}else{
										hmData.put("TIME0ID",timeCode);
									}
									
									hmData.put("EVENTGRP","O");
									hmData.put("OLDTIME0ID","");
									hmData.put("OLDEVENTGRP","");
									hmData.put("LV_TY","");
									hmData.put("LV",result.get_LV());
									hmData.put("TR_TYPE",result.getEventGroup());
									hmData.put("ADJUSTTEMP", tmp);
									hmData.put("STATUS",dt.getString("status"));
									hmData.put("PRIORITY","2");
	
									// OT Information.
									hmData.put("OT_WORKAREA",dt.getString("ot_workarea"));
									hmData.put("OT_SALATYPE",dt.getString("ot_salatype"));
									hmData.put("OT_TYPE",dt.getString("ot_type"));
									hmData.put("OT_TIME0",dt.getString("ot_time0"));
									
									// Keys run "1", "2", "3" in the order generated. count
									// restarts at 1 on every call, and hmResult is emptied at the
									// start of each call.
									hmResult.put(String.valueOf(count), hmData);
									count++;
								}
							}
						}
					}
				}
				dt.next();
			}
		} catch (Exception e) {
			// Any exception discards every collected preview entry and returns an empty map. Rows
			// already saved in save mode stay saved.
			MyLog.error(this, e);
			hmResult = new MyHashMap();
		}
		return hmResult;
	}
	
	@Override
	public int putChild(ChildManager oChild) {
		// The parent attaches the child first. Its return value is passed back unchanged, even if
		// adding subordinate rows fails.
		int point = super.putChild(oChild);
		try {
			
			//Initial attribute
			
			if(param.containsKey("__screen") &&	((String)param.get("__screen")).equalsIgnoreCase("BossRequestOT") 
					&& oChild instanceof DbTable && ((oChild).getTableName()).equalsIgnoreCase("TOT1") ){
				DbTable dbTable = (DbTable)oChild;
				String empid = getUProfile().get("actor");
				
				Organization org = (Organization)new InitialRecord(userPro,param).getDbRecord("Masfactor");
				org.setDaTaResult("Torgani","bossid,employeeid,companyid,runno");
				org.setSub("1", "employeeid","bossid",empid);
				Vector subOrdi=org.getSub();
				// Every row added here gets the same otid, taken from the current time in
				// milliseconds.
				long keyis = System.currentTimeMillis();
				for (int i = 0; i < subOrdi.size(); i++) {
					DbRecord rec =  dbTable.getNewRecord();
					DbRecord subBean=(DbRecord)subOrdi.elementAt(i);							
					rec.set("otid", keyis);
					rec.set("employeeid", subBean.getString("employeeid"));
					rec.set("companyid", subBean.getString("companyid"));
					dbTable.putNewRecord(rec);
				}		
			}
			
			} catch (Exception ex) {
				MyLog.error(this, ex);
		}
		return point;
	}	

	/**
	 * Builds one segment per calendar day from the adjustment's begin date to its end date. Each
	 * segment looks like "DT_BG=..,TM_BG=..,DT_EN=..,TM_EN=..,TIMECODE=..,#". If an exception
	 * occurs, the segments built so far are returned.
	 */
	private String getOTContinue(AdjustResult result, String empID) {
		String value = "";
		try {
			WorkingShift ws = null; //สำหรับเช็ค Shift ขอ Shift ที่วันนั้น
			
			// Init employee record
			DbRecord emp = new InitialRecord(userPro).getDbRecord("MEMPLOYEE");
			emp.setColumn("*");
			emp.setParam("rsc_skip", "true");
			emp.set("employeeid", empID);
			emp.set("companyid", userPro.get("companyid"));

			if (emp.search() == 1) {
				Mtime0 rec = (Mtime0) new InitialRecord(userPro).getDbRecord("Mtime0");
				rec.set("time0id", emp.getString("time0"));
				rec.set("companyid", userPro.get("companyid"));
				rec.search();
				
				// GET DATE
				CscCalendar cs1 = new CscCalendar(result.get_DT_BG().getYYYYMMDD()); 	
				cs1.decDate();	
				CscCalendar cs2 = new CscCalendar(result.get_DT_EN().getYYYYMMDD());
				cs2.incDate();
				
				rec.setEmpRec(emp.cloneRecord(false));
				// The shift window runs from one day before the begin date to one day after the
				// end date, so each day and the day after it can be looked up.
				ws = rec.genWorkingShift(new CscCalendar(cs1.getYYYYMMDD()), new CscCalendar(cs2.getYYYYMMDD()),"true");

				if(ws != null){
					CscCalendar csStart = new CscCalendar(result.get_DT_BG().getYYYYMMDD());
					CscCalendar csEnd = new CscCalendar(result.get_DT_EN().getYYYYMMDD());
					String tmpData = ""; // For each Alert
					while(csStart.beforeEquals(csEnd)){
						tmpData = "";
						CscCalendar tmp = new CscCalendar(csStart.getYYYYMMDD());
						tmp.incDate();
						
						DayShift dsOUT = (DayShift)ws.get(csStart.getYYYYMMDD()); 
						Shift shOUT = (Shift)dsOUT.get((String)dsOUT.firstKey());
						
						DayShift dsIN = (DayShift)ws.get(tmp.getYYYYMMDD()); 
						// The following day's shift is only needed when the request goes past this day.
						Shift shIN = result.get_DT_EN().getYYYYMMDD().equals(csStart.getYYYYMMDD())
								? null : (Shift)dsIN.get((String)dsIN.firstKey());
						
						//OUT 1
						if(result.get_DT_BG().getYYYYMMDD().equals(csStart.getYYYYMMDD())){
							tmpData += "DT_BG="+result.get_DT_BG().getYYYYMMDD()+",";
							tmpData += "TM_BG="+result.get_DT_BG().getCSCTime()+",";
						}else{
							tmpData += "DT_BG="+shOUT.get_c_dt_in().getYYYYMMDD()+",";
							tmpData += "TM_BG="+shOUT.get_c_dt_in().getCSCTime()+",";
						}
						
						//IN 1 
						if(!result.get_DT_EN().getYYYYMMDD().equals(csStart.getYYYYMMDD())){
							tmpData += "DT_EN="+shIN.get_c_dt_in().getYYYYMMDD()+",";
							tmpData += "TM_EN="+shIN.get_c_dt_in().getCSCTime()+",";
						}else{
							tmpData += "DT_EN="+result.get_DT_EN().getYYYYMMDD()+",";
							tmpData += "TM_EN="+result.get_DT_EN().getCSCTime()+",";
						}
						
						// The time code always comes from the first shift of the segment's own
						// day.
						tmpData += "TIMECODE="+shOUT.getTimeCode()+",";
						csStart.incDate();
						value += tmpData+"#";
					}
				}
			}
		}catch(Exception e){
			MyLog.error(this, e);
		}
		MyLog.debug(this,new StringBuilder(">>>>>>>>>> ").append(value).toString());
		return value;
	}
	
	/**
	 * Runs as a side effect of reading the "gen" field. It appends a TOT1 row for each
	 * comma-separated employee id in __selectData and returns the last line number used. With no
	 * TOT1 child it returns "1".
	 */
	private String genCh() {
		
		/*generatekey*/
		String empSelect  = (String) param.get("__selectData");
		int lineno = 1;
		
		try {
			
			ChildManager oChild = getChild("TOT1");
			if (oChild != null && oChild instanceof DbTable) {
				
				DbTable dbTable = (DbTable) oChild;
				dbTable.last();
				// Numbering continues after the last row's minor key. For example, a last key of 3
				// and a selection "A,B" gives rows 4 and 5 and returns "5".
				lineno = dbTable.getInt(dbTable.getMinorKey());
				// When the last line number is below 1, new rows start at 1.
				if(lineno < 1){
					lineno =0;
				}
				StringTokenizer str = new StringTokenizer(empSelect,",");
				while(str.hasMoreTokens()){
					String time0 = "";
					String workarea = "";
					String costcen ="";
					String emp = str.nextToken();
					DbRecord empRec = new InitialRecord(userPro).getDbRecord("MEMPLOYEE");
					empRec.setColumn("*");
					empRec.setParam("rsc_skip", "true");
					empRec.set("employeeid",emp);
					empRec.set("companyid", userPro.get("companyid"));
					// An employee not found in MEMPLOYEE still gets a row, with empty time,
					// cost-centre and work-area values.
					if(empRec.search() ==1){
						time0 = empRec.getString("time0");
						workarea = empRec.getString("workarea");
						costcen = empRec.getString("costcenter");
					}
					DbRecord rec = dbTable.getNewRecord();
					rec.set("OTID",getString("otid"));
					rec.set("EMPLOYEEID",emp);
					rec.set("COMPANYID", getUProfile().get("companyid"));
					rec.set("OT_TIME0",time0);
					// OT_SALATYPE is filled from the employee's costcenter column.
					rec.set("OT_SALATYPE",costcen);
					rec.set("OT_WORKAREA",workarea);
					rec.set(dbTable.getMinorKey(),++lineno);
					dbTable.putNewRecord(rec);
				}
			}

		} catch (RemoteException e) {
			MyLog.error(this,e);
		}
		return String.valueOf(lineno);
	}
	
	@Override
	public String getString(String field){
		// The field name is matched case-insensitively, so any read of "gen" appends rows.
		if (field.equalsIgnoreCase("gen")){
			return genCh();
		}
		return super.getString(field);
	}
	
	public MyHashMap getDWRData(){
		// Preview only: genRecord(false) writes nothing and returns the generated entries keyed by
		// sequence number.
		return genRecord(false);
	}
	
	@Override
	public boolean set(String fieldName, String data) {
		// Only the exact upper-case name "GROUPLIST" is intercepted here; other spellings go to
		// the parent.
		if (fieldName.equals("GROUPLIST")){
			grouplist = data;
		
			return true;
		}else{
			return super.set(fieldName, data);
		}
	}
	
	@Override
	public FieldManager getField(String fieldName) {
		FieldManager fm = super.getField(fieldName);
		// Any case of "grouplist" returns a fresh working String field of width 50, holding the
		// current grouplist value.
		if (fieldName.equalsIgnoreCase("grouplist")) {
			fm = initField("String", "grouplist", 50, 0, "grouplist");
			fm.setWorking(true); 
			fm.setUProfile(userPro);
			fm.set(grouplist);
		}
		return fm;
	}
	
	/**
	 * Replaces the Tot1 child with rows built from the saved EMP_CREATE_LIST matching the header's
	 * grouplist. LINE_NO counts from 0, and each row copies the header's otid, wf_status and
	 * docref.
	 */
	private void genChild(){
		try{
		//delete ถ้าเจอสร้างใหม่
			if(getChild("tot1")!=null){
				removeChild("tot1");
			}
			DbTable db = new InitialTable(userPro).getDbTable("tot1");
			db.first();
			DbInquiry inq = new InitialInquiry(userPro).getDbInquiry("EMP_CREATE_LIST");
			inq.setParam(param);
			inq.setSchemaName(userPro.getSchemaName());
			inq.setColumn("*");
			// The group list is escaped before being embedded in the filter's quoted literal.
			inq.setFilter("listid = '"+escapeLiteral(getString("grouplist"))+"'");
			inq.refresh();
			int lineNo = 0;
			DbRecord rec = null;
			
			while (inq.next()) {
				try{
					rec = db.getNewRecord();
					rec.set("COMPANYID" , userPro.get("companyid"));
					rec.set("OTID" , getString("OTID"));
					rec.set("EMPLOYEEID", inq.getString("employeeid"));
					rec.set("LINE_NO", lineNo); 
					rec.set("START_DATE", inq.getString("START_DATE"));
					rec.set("END_DATE", inq.getString("END_DATE"));
					rec.set("START_TIME", inq.getString("START_TIME"));
					rec.set("END_TIME", inq.getString("END_TIME"));
					rec.set("TOTAL_TIME", inq.getString("TOTAL_TIME"));
					rec.set("PATHWAYID",  inq.getString("PATHWAYID"));
					rec.set("WF_STATUS",  getString("WF_STATUS"));
					rec.set("DOCREF",getString("DOCREF"));	
					db.putNewRecord(rec);
					lineNo++;
				}catch(Exception e){
					MyLog.error(this,e);
				}		  
			}
			// This goes through the putChild override, so on the BossRequestOT screen subordinate
			// rows are added to the table as well.
			putChild(db);
		}catch (Exception e) {
			MyLog.error(this,e);
		}
		
	}

	private void delEmpListTemp(){
	
		try{
			CscCalendar cscdate = new CscCalendar();
			cscdate.decDate(30);
			DbInquiry inq = new InitialInquiry(userPro).getDbInquiry("EMP_CREATE_LIST_TEMP");
			inq.setParam(param);
			inq.setSchemaName(userPro.getSchemaName());
			inq.setColumn("*");
			// Deletes temporary list rows whose create_date sorts before the date 30 days ago.
			// This relies on dates in YYYYMMDD form comparing correctly as strings.
			inq.setFilter("create_date < '"+cscdate.getYYYYMMDD()+"'");
			inq.refresh();
			while(inq.next()){
			    // Each row is cloned before deletion, so the delete does not act on the inquiry's
			    // own current record.
			    DbRecord rec = inq.getCurrentDbRecord().cloneRecord(true);
			    rec.delete();    
			}
		}catch(Exception e){
			MyLog.error(this,e);
		}
	}
	
	// Queue the time transfer process
	private void CreateQuque()throws Exception{	
		CscCalendar st = new CscCalendar(getString("docdate"));
		st.decDate();
		HashMap hmCon = new HashMap();
        hmCon.put("uprofile", userPro);
        hmCon.put("employeeid", "transfer");
        hmCon.put("companyid", "100");
        hmCon.put("schemaname", userPro.getSchemaName());
        hmCon.put("lang", "THA");
        hmCon.put("appname", "TA");
        hmCon.put("startDate", getString("start_date"));
        hmCon.put("endDate", getString("end_date"));
        hmCon.put("cmdValue", "transfer");
        hmCon.put("delStatus", "true");
        // Restricts the transfer to the header's single employee by using the same escaped id as
        // both bounds of the range.
        hmCon.put("employeeBetween", "(employeeid between '" + escapeLiteral(getString("employeeid")) + "' and '" + escapeLiteral(getString("employeeid")) + "')");
    	GenProcessQuque gpq = new GenProcessQuque();
    	
    	// Registers the transfer with the condition map above for the header's start and end
    	// dates.
    	gpq.createQuque(userPro, "Auto TransferTime", "Auto TransferTime","TransferTimeProcess","TOT0","ProcessWorkFlowTime","9", hmCon, "EXPORT_TXT","P","N","cond");
	}

	// Double single quotes so the value stays inside an SQL string literal
	private static String escapeLiteral(String value) {
		// A null value becomes an empty string. For example, a'b becomes a''b.
		return value == null ? "" : value.replace("'", "''");
	}
}
