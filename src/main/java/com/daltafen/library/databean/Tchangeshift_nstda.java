/*
 * Keeps a shift-change document's time-attendance data in step with its workflow status, acting as
 * a RecordCmp record whose triggers run around each insert, update and delete. When wf_status is
 * "4" or "6", the post triggers clear the employee's tadjtime0 rows for start_date. They then
 * either rewrite the Mempl_time0trans periods (when the company flag is "Y") or, through
 * genRecord, save "D" rows for the old shift pattern and "T" rows for the new one. Status "8" or
 * "9" deletes this document's rows, and every update also queues a transfer run. genRecord reads
 * only the record's own fields and userPro, and getDWRData calls it without saving to preview the
 * same rows as maps.
 */
package com.daltafen.library.databean;

import com.daltafen.library.database.CscConnection;
import com.daltafen.library.database.MyHashMap;
import com.daltafen.library.database.StaticConfig;
import com.daltafen.library.database.StaticProperties;
import com.daltafen.library.service.GenProcessQuque;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.session.RecordCmp;
import com.daltafen.library.timeattendance.AdjustResult;
import com.daltafen.library.timeattendance.DayShift;
import com.daltafen.library.timeattendance.Shift;
import com.daltafen.library.timeattendance.TimeZone;
import com.daltafen.library.timeattendance.WorkingShift;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class Tchangeshift_nstda extends RecordCmp {

	/**
	 * Passes the table name and its description to RecordCmp.
	 */
	public Tchangeshift_nstda()
	{
		super("Tchangeshift_nstda","Tchangeshift_nstda Table");
	}
	
	
	
	/**
	 * Status "4" or "6" clears the start_date rows and then rebuilds. With the flag on, only the
	 * trans periods are rewritten and genRecord is not called, so no tadjtime0 rows are generated
	 * on that path. Status "8" or "9" removes this document's rows, and any other status does
	 * nothing beyond the super trigger.
	 */
	protected void postInsertTrigger() throws Exception {
		super.postInsertTrigger();
		
		if( !getString("wf_status").equalsIgnoreCase("4")  && !getString("wf_status").equalsIgnoreCase("6") )
		{
			if( getString("wf_status").equalsIgnoreCase("8") || getString("wf_status").equalsIgnoreCase("9") ) {
				delTchangeShiftAdjData();
			}
		}else{
			delDataAdjTime0();
			if( isCreateTime0Trans() ){
				manageTime0Trans();
				saveNewTime0Tran();
			}else
				genRecord(true);
		}
		return;		
	}
	
	/**
	 * Follows the same status rules as postInsertTrigger, then queues the transfer process for
	 * every status. Any exception from CreateQuque is not caught here and reaches the caller.
	 */
	protected void postUpdateTrigger() throws Exception {
		super.postUpdateTrigger();
		
		if( !getString("wf_status").equalsIgnoreCase("4")  && !getString("wf_status").equalsIgnoreCase("6") )
		{
			if( getString("wf_status").equalsIgnoreCase("8") || getString("wf_status").equalsIgnoreCase("9") ) {
				delTchangeShiftAdjData();
			}
		}else{
			delDataAdjTime0();
			if( isCreateTime0Trans() ){
				manageTime0Trans();
				saveNewTime0Tran();
			}else
				genRecord(true);
		}
		
		//create quque processing
		CreateQuque();
		return;
	}
	
	/**
	 * Only delegates; the cleanup for a deleted document is done earlier, in preDeleteTrigger.
	 */
	protected void postDeleteTrigger() throws Exception {
		super.postDeleteTrigger();
		
		return;
	}
	
	/**
	 * Preview mode: returns HMADD and HMSUB maps of the rows genRecord would write, each keyed
	 * "1", "2" and so on, without saving anything.
	 */
	public MyHashMap getDWRData() {
		return genRecord(false);
	}
	
	/**
	 * Removes every tadjtime0 row that genRecord saved for this document, matched by docid =
	 * tchshiftid and doctype 'C'. Failures are only logged.
	 */
	private void delTchangeShiftAdjData()
	{
		try{
			StringBuffer filter = new StringBuffer();
			filter.append("delete tadjtime0 ");
			filter.append(" where docid = ? and doctype = 'C'");

			executeQuery(filter.toString(), getString("tchshiftid"));
			
		}catch(Exception e){
			MyLog.error(this, e);
		}
		return;
	}
	
	/**
	 * Matches on employee and docdate = start_date alone, whatever the docid or doctype. For a
	 * document spanning three days, only rows dated on its first day are removed here.
	 */
	private void delDataAdjTime0()
	{
		try{
			StringBuffer filter = new StringBuffer();
			filter.append("delete tadjtime0 where employeeid = ? ");
			filter.append(" and docdate = ? ");
				
			executeQuery(filter.toString(), getString("employeeid"), getString("start_date"));
		}catch(Exception e){
			MyLog.error(this, e);
		}
		return;
	}
	
	/**
	 * Runs sql with no bound parameters.
	 */
	private void executeQuery(String sql)
	{
		executeQuery(sql, new String[0]);
	}
	
	/**
	 * Binds each value in order as a string to the 1-based ? placeholders and runs the statement
	 * as one update with auto-commit off and READ_UNCOMMITTED isolation. It commits on success.
	 * Errors are logged and not thrown, so callers cannot tell whether the delete happened. The
	 * earlier auto-commit setting is put back before close, so the connection is not left in
	 * manual-commit mode.
	 */
	private void executeQuery(String sql, String... values)
	{
		CscConnection conn = null;
		PreparedStatement stmt = null;
		boolean autoCommit = true;
		try{		
			conn = (CscConnection) StaticProperties.myConnection.getConnection( userPro.get("dbname") );
			autoCommit = conn.getAutoCommit();
			conn.setAutoCommit(false);
			conn.setTransactionIsolation( Connection.TRANSACTION_READ_UNCOMMITTED );
			stmt = conn.prepareStatement(sql);
			for (int i = 0; i < values.length; i++) {
				stmt.setString(i + 1, values[i]);
			}
			stmt.executeUpdate();
			conn.commit();
			
		}catch(Exception e) {
			MyLog.error("!! Error in Tabsent_nstda.delDataTleave_summary !!",e);
		}finally{
			try{
				if(stmt!=null) stmt.close();
				if(conn!=null){
					conn.setAutoCommit(autoCommit);
					conn.close();	conn = null;
				}
			}catch(Exception e){
				MyLog.error("!! Error : can't close statement or connection in Tchangeshift_nstda.delDataAdjTime0 !!",e);
			}
		}
		return;
	}
	
	/**
	 * Spans from 00:00:00 of the start_date day to 23:59:59 of the end_date day, so any time part
	 * in those fields is dropped. A one-day document therefore covers that whole day.
	 */
	private TimeZone getDocTimeZone()
	{
		TimeZone tz = new TimeZone();
		CscCalendar cs1 = new CscCalendar(getString("start_date"));
		CscCalendar cs2 = new CscCalendar(getString("end_date"));

		tz.setBeginZone( new CscCalendar( cs1.getYYYYMMDD()+" 00:00:00"));
        tz.setEndZone( new CscCalendar( cs2.getYYYYMMDD()+" 23:59:59"));
		
		return tz;
	}
	
	
	/**
	 * Builds the old shift pattern (old_shift merged with the employee's shift transactions) and
	 * keeps its "D" results within the document's days. It then builds the new_shift pattern and
	 * keeps every shift dated within start_date..end_date as a "T" result. With isSave true each
	 * result is saved as a TadjTime0 row; otherwise it is added as a map to HMSUB or HMADD. If the
	 * employee or the old shift is not found, both maps come back empty. If an exception occurs,
	 * the maps gathered so far are still returned, and any rows already saved stay saved.
	 */
	private MyHashMap genRecord(boolean isSave)
	{
		MyHashMap hm = new MyHashMap(); //return Hashmap
		MyHashMap hmSub = new MyHashMap();
		MyHashMap hmAdd = new MyHashMap();
		// Maps the begin date (yyyyMMdd) of each removed shift to its time code, so an added shift
		// starting that day can record which shift it replaces.
		MyHashMap hmOldShift = new MyHashMap();
		
		
		Vector vAdjustSub = new Vector(); //<!-- adjust result trans vector -->
		Vector vAdjustAdd = new Vector(); //<!-- adjust result trans vector -->
		
		try{
			//get MEmp object
			DbRecord dbEMP = new InitialRecord(userPro).getDbRecord("MEMPLOYEE");
			dbEMP.setColumn("employeeid,time0,companyid,status,startdate,resigndate");
			dbEMP.setParam("rsc_skip", "true");
			dbEMP.set("EMPLOYEEID",getString("employeeid"));
			
			// Requires exactly one employee match; zero or several skip all generation.
			if (dbEMP.search()==1) {
				
				CscCalendar cs1 = new CscCalendar(getString("start_date"));
				CscCalendar cs2 = new CscCalendar(getString("end_date"));
				
				//get old_shift record
		        Mtime0 rec = (Mtime0) new InitialRecord(userPro).getDbRecord("Mtime0");
				rec.set("time0id", getString("old_shift"));
				rec.set("companyid", userPro.get("companyid"));
				
				if( rec.search() == 1 ){
					
					// Maps each saved "D" row by its docdate so that a "T" row for the same date
					// can copy its inholiday flag back to it. It is filled only when saving, and a
					// repeated docdate keeps the last row.
					HashMap<String ,DbRecord>hmDelList = new HashMap<String ,DbRecord>();
					
					//check work shit pattern
					rec.setEmpRec( dbEMP );
			        // Both bounds are rebuilt from yyyyMMdd, so the pattern is generated on whole
			        // days.
			        WorkingShift ws = rec.genWorkingShift( new CscCalendar(cs1.getYYYYMMDD()), new CscCalendar(cs2.getYYYYMMDD()), "true" );
			        ws.meargeWithShiftTrans(dbEMP, new CscCalendar(cs1.getYYYYMMDD()), new CscCalendar(cs2.getYYYYMMDD())); 
			        
			        //create new change shift object
			        int i = 1;
					if( !ws.isEmpty() )
					{
						ws.setUProfile(userPro);
						ws.setEmployeeid( dbEMP.getString("employeeid") );
			            ws.setEmprec( dbEMP );
			            ws.setEmpTimeCode( rec.getString("time0") );            
			            
			            // Follows the same adjust, overlap check and link order used by the other
			            // pattern methods. genSubShiftTrans then cuts the results to the document
			            // zone.
			            ws.adjust();
			            ws.overlapChecking();
			            ws.createLink();
			            vAdjustSub = ws.genSubShiftTrans(getDocTimeZone());
			            
			            Iterator it = vAdjustSub.iterator();
			            while( it.hasNext() )
			            {
			            	AdjustResult result =(AdjustResult) it.next();

			            	// Only results of type "D" are kept; results of any other type are
			            	// skipped.
			            	if( result.getType().equals("D") ){
			            		if( isSave ){
				            		DbRecord recSub = new InitialRecord(userPro).getDbRecord("TadjTime0");
									
									recSub.set("COMPANYID", getString("companyid") );
									recSub.set("DOCID", getString("tchshiftid") );
									recSub.set("DOCTYPE", "C" );
									recSub.set("DT_BG", result.get_DT_BG().getYYYYMMDD() );
									recSub.set("TM_BG", result.get_DT_BG().getCSCTime() );
									recSub.set("DT_EN", result.get_DT_EN().getYYYYMMDD() );
									recSub.set("TM_EN", result.get_DT_EN().getCSCTime() );
									recSub.set("UPDTYPE",result.getType() );
									recSub.set("DOCDATE", result.getAdjDate().getYYYYMMDD() );
									recSub.set("EMPLOYEEID", getString("employeeid") );
									recSub.set("TIME0ID",result.getTimeCode() );
									// Only the first character is stored in EVENTGRP, while
									// TR_TYPE keeps the full group. An empty group throws
									// StringIndexOutOfBoundsException, which the outer catch logs,
									// ending the run.
									recSub.set("EVENTGRP", result.getEventGroup().substring( 0, 1) );
									recSub.set("OLDTIME0ID", result.getOldTime0() );
									recSub.set("OLDEVENTGRP", result.getOldEventGroup() );
									recSub.set("LV_TY", result.get_LV_TY() );
									recSub.set("LV", "0" );
									recSub.set("TR_TYPE", result.getEventGroup() );
									recSub.set("HOUR_S", result.getHour_s() );
									recSub.set("WF_STATUS", getString("wf_status"));
									
									recSub.save();
									
									hmOldShift.put(result.get_DT_BG().getYYYYMMDD(), result.getTimeCode() );
									
									hmDelList.put(recSub.getString("docdate"), recSub);
			            		}else{
			            			// Uses the same keys as the saved row, so callers of
			            			// getDWRData see the columns that would be written.
			            			MyHashMap hmData = new MyHashMap();
			            			
			            			hmData.put("COMPANYID",getString("companyid"));
			            			hmData.put("DOCID",getString("tchshiftid"));
			            			hmData.put("DOCTYPE","C");
			            			hmData.put("DT_BG",result.get_DT_BG().getYYYYMMDD());
			            			hmData.put("TM_BG",result.get_DT_BG().getCSCTime());
			            			hmData.put("DT_EN",result.get_DT_EN().getYYYYMMDD());
			            			hmData.put("TM_EN",result.get_DT_EN().getCSCTime());
			            			hmData.put("UPDTYPE",result.getType());
			            			hmData.put("DOCDATE", result.getAdjDate().getYYYYMMDD());
			            			hmData.put("EMPLOYEEID", getString("employeeid") );
			            			hmData.put("TIME0ID",result.getTimeCode() );
			            			hmData.put("EVENTGRP", result.getEventGroup().substring( 0, 1) );
			            			hmData.put("OLDTIME0ID", result.getOldTime0() );
			            			hmData.put("OLDEVENTGRP", result.getOldEventGroup() );
			            			hmData.put("LV_TY", result.get_LV_TY() );
			            			hmData.put("LV", "0" );
			            			hmData.put("TR_TYPE", result.getEventGroup() );
			            			hmData.put("HOUR_S", result.getHour_s() );
			            			hmData.put("WF_STATUS", getString("wf_status"));

			            			hmSub.put( String.valueOf(i), hmData);
			            			i++;
			            			hmOldShift.put(result.get_DT_BG().getYYYYMMDD(), result.getTimeCode() );
			            		}
			            	}
			            }
					}
					
					//check change shift
					Mtime0 recAdd = (Mtime0) new InitialRecord(userPro).getDbRecord("Mtime0");
					recAdd.set("time0id", getString("new_shift"));
					recAdd.set("companyid", userPro.get("companyid"));
					recAdd.search();
					recAdd.setEmpRec( dbEMP );
					recAdd.setByPassInitActualTime0(true);
					WorkingShift wsAdd = recAdd.genWorkingShift( new CscCalendar(cs1.getYYYYMMDD()), new CscCalendar(cs2.getYYYYMMDD()), "true" );
					
					if( !wsAdd.isEmpty() )
					{
						MyLog.debug(this, "<<< WORKINGSHIFT ADD >>>");
						int j = 1;
						Iterator it = wsAdd.keySet().iterator();
						while( it.hasNext() )
						{
							DayShift ds = (DayShift) wsAdd.get(it.next());
							Iterator it2 = ds.keySet().iterator();
							while( it2.hasNext() )
							{
								Shift sh = (Shift) ds.get((String)it2.next());
								// Keeps a shift only when its shift date lies between start_date
								// and end_date, inclusive at both ends.
								if( sh.getShiftDate().afterEqualsDate(cs1) && sh.getShiftDate().beforeEqualsDate(cs2) )
								{
					            	MyLog.debug(this, getUProfile(), sh.toString() );
					            	
					            	if( isSave )
					            	{
										DbRecord recAddData = new InitialRecord(userPro).getDbRecord("TadjTime0");
										
										recAddData.set("COMPANYID", getString("companyid") );
										recAddData.set("DOCID", getString("tchshiftid") );
										recAddData.set("DOCTYPE", "C" );
										recAddData.set("DT_BG",sh.get_c_dt_in().getYYYYMMDD() );
										recAddData.set("TM_BG",sh.get_c_dt_in().getCSCTime());
										recAddData.set("DT_EN",sh.get_c_dt_out().getYYYYMMDD());
										recAddData.set("TM_EN",sh.get_c_dt_out().getCSCTime());
										// "T" marks added rows and "D" marks removed ones; these
										// are the only two UPDTYPE values this class writes.
										recAddData.set("UPDTYPE","T");
										recAddData.set("DOCDATE",sh.getShiftDate().getYYYYMMDD());
										recAddData.set("EMPLOYEEID",getString("employeeid"));
										recAddData.set("TIME0ID",sh.getTimeCode());
										recAddData.set("EVENTGRP", sh.getEventGroup() );
										recAddData.set("OLDTIME0ID", sh.getOldTimeCode() );
										
										// If a removed shift began on the same day as this one,
										// its code wins over the shift's own old code. For
										// example, a removed code A beginning on day X gives the
										// new day-X row OLDTIME0ID A.
										if( hmOldShift.containsKey(sh.get_c_dt_in().getYYYYMMDD()) ){
											recAddData.set("OLDTIME0ID", hmOldShift.getString(sh.get_c_dt_in().getYYYYMMDD()) );
										}else {
											recAddData.set("OLDTIME0ID", sh.getOldTimeCode() );
										}
										recAddData.set("OLDEVENTGRP", sh.getOldEventGroup() ); // น่าจะปรับให้รองรับ กรณี sliptime หลายวัน
										
										recAddData.set("LV_TY", sh.getLV_Type() );
										recAddData.set("LV", "0" );
										recAddData.set("TR_TYPE", sh.getTR_Type() );
										recAddData.set("HOUR_S", sh.getHour_s() );
										recAddData.set("WF_STATUS", getString("wf_status"));
										
										recAddData.save();
										
										// inholiday is never set in this method, so the value
										// tested is whatever save() left in the record. A "1" is
										// copied onto the "D" row for the same docdate, and that
										// row is saved again.
										if( recAddData.getString("inholiday").equals("1") )
										{
											if( hmDelList.containsKey(recAddData.getString("docdate")) ){
												DbRecord d = hmDelList.get(recAddData.getString("docdate"));
												d.set("inholiday", recAddData.getString("inholiday"));
												d.save();
											}
										}
					            	}else{
					            		// Preview map for an added shift; the inholiday copy above
					            		// has no counterpart in preview mode.
					            		MyHashMap hmData = new MyHashMap();
					            		hmData.put("COMPANYID",getString("companyid") );
					            		hmData.put("DOCID",getString("tchshiftid") );
					            		hmData.put("DOCTYPE","C" );
					            		hmData.put("DT_BG",sh.get_c_dt_in().getYYYYMMDD());
					            		hmData.put("TM_BG",sh.get_c_dt_in().getCSCTime());
					            		hmData.put("DT_EN",sh.get_c_dt_out().getYYYYMMDD());
					            		hmData.put("TM_EN",sh.get_c_dt_out().getCSCTime());
					            		hmData.put("UPDTYPE","T");
					            		hmData.put("DOCDATE",sh.getShiftDate().getYYYYMMDD());
					            		hmData.put("EMPLOYEEID",getString("employeeid"));
					            		hmData.put("TIME0ID",sh.getTimeCode());
					            		hmData.put("EVENTGRP", sh.getEventGroup() );
					            		hmData.put("OLDTIME0ID", sh.getOldTimeCode() );
										
					            		if( hmOldShift.containsKey(sh.get_c_dt_in().getYYYYMMDD()) ){
											hmData.put("OLDTIME0ID", hmOldShift.getString(sh.get_c_dt_in().getYYYYMMDD()) );
										}else {
											hmData.put("OLDTIME0ID", sh.getOldTimeCode() );
										}
	
					            		hmData.put("OLDEVENTGRP", sh.getOldEventGroup() ); // น่าจะปรับให้รองรับ กรณี sliptime หลายวัน
					            		hmData.put("LV_TY", sh.getLV_Type() );
					            		hmData.put("LV", "0" );
					            		hmData.put("TR_TYPE", sh.getTR_Type() );
					            		hmData.put("HOUR_S", sh.getHour_s() );
					            		hmData.put("WF_STATUS", getString("wf_status"));
	
					            		hmAdd.put( String.valueOf(j), hmData);
					            		j++;
					            	}
								}
							}
						}
					}
						
				}
				else MyLog.debug("!! Time0id not found in Tchangeshift_nstda.genRecord() ,process teminate here !! ");
			}
		}catch(Exception e){
			MyLog.error(this, e);
		}
		// Both keys are always present, even when the maps are empty.
		hm.put("HMADD", hmAdd);
		hm.put("HMSUB", hmSub);

		return hm;
	}
	
	/**
	 * Returns false when any Tadjtime0 row for the employee has dt_bg between start_date and
	 * end_date and a doctype other than 'C'. It returns true otherwise, including when the query
	 * fails.
	 */
	private boolean chkForChangeShift()
	{
		boolean status = true;
		
		try{
				
			//get refresh Tadjtime0 for employeeid
			CscCalendar cs1 = new CscCalendar(getString("start_date"));
			CscCalendar cs2 = new CscCalendar(getString("end_date"));
			DbInquiry inq = new InitialInquiry(userPro).getDbInquiry();
			inq.setParam(param);
			inq.setSchemaName( userPro.getSchemaName() );
			inq.initMyTable("Tadjtime0",new StringBuilder(" (dt_bg between '").append( cs1.getYYYYMMDD()).append("' and '").append(cs2.getYYYYMMDD()).append("') and employeeid='").append(getString("employeeid")).append("' and doctype<>'C'").toString(),"");
			inq.setColumn("*");
			inq.refresh();
				
			if( inq.next() )
				status = false;
		}catch(Exception e){
			MyLog.error(this, e);
		}
		return status;
	}
	
	/**
	 * Fills the employee details and clears the employee's start_date rows before the super
	 * trigger runs, so the record is inserted with those fields set.
	 */
	protected boolean preInsertTrigger() throws Exception {
		
		// set employee detail
		setEmployeeDetail();
		delDataAdjTime0();
		
		return super.preInsertTrigger();
	}
	
	/**
	 * Runs the cleanup whatever the super trigger returns. It drops this document's tadjtime0 rows
	 * and, with the flag on, its Mempl_time0trans rows, so postUpdateTrigger can rebuild them
	 * without leaving the earlier rows behind.
	 */
	protected boolean preUpdateTrigger() throws Exception {
		
		boolean result = super.preUpdateTrigger();
		
		delTchangeShiftAdjData();
		
		//set employee detail
		if( getString("bu1").equals("") )
			setEmployeeDetail();
		
		if( isCreateTime0Trans() )
				deleteExistTime0Tran();

		return result;
	}
	
	/**
	 * Removes the rows this document created, so nothing it generated outlives the delete. The
	 * trans rows are removed only when the company flag is on.
	 */
	protected boolean preDeleteTrigger() throws Exception {
		
		boolean result = super.preDeleteTrigger();
		
		delTchangeShiftAdjData();
		
		if( isCreateTime0Trans() )
			deleteExistTime0Tran();
		
		return result;		
	}
	
	/**
	 * Joins the time code of every shift in the employee's default time0 pattern for the range,
	 * each followed by a comma. For two days with codes A and B the result is "A,B,". The order
	 * follows the key sets of the WorkingShift and DayShift, and the result is "" when the
	 * employee is not found or an error occurs.
	 */
	public String getListShift(String empCode,String start_date,String end_date)
	{
		String shiftid = "";
		
		try{
			//get employee record
			 DbRecord inqEmp = new InitialRecord(getUProfile()).getDbRecord("MEMPLOYEE");
			 inqEmp.setColumn("employeeid, time0,companyid, status, startdate, resigndate");
			 inqEmp.setParam("rsc_skip", "true");
			 inqEmp.set("employeeid", empCode );
			 
			 if (inqEmp.search()==1) 
			 {
				//get time work record
				 Mtime0 rec = (Mtime0) new InitialRecord(getUProfile()).getDbRecord("Mtime0");
				 rec.set("time0id", inqEmp.getString("time0"));
				 rec.set("companyid", getUProfile().get("companyid"));
				 rec.search();
					
				 CscCalendar cs1 = new CscCalendar(start_date);
				 CscCalendar cs2 = new CscCalendar(end_date);
					
				 //check work shit pattern
				 rec.setEmpRec(inqEmp);
				 WorkingShift ws = rec.genWorkingShift( new CscCalendar(cs1.getYYYYMMDD()), new CscCalendar(cs2.getYYYYMMDD())	);
				 
				 if( !ws.isEmpty() ){
					 ws.setUProfile(getUProfile());
					 ws.setEmployeeid( inqEmp.getString("employeeid") );
					 ws.adjust();
					 ws.overlapChecking();
					 ws.createLink();
					 
					 int i = 0;
					 Iterator it = ws.keySet().iterator();
					 while( it.hasNext() ){
						 i++;
						 DayShift ds = (DayShift) ws.get(it.next());
						 int ds_size = ds.size();
						 Iterator it_ds = ds.keySet().iterator();
						 while( it_ds.hasNext() ){
							 Shift sh = (Shift) ds.get((String)it_ds.next());
							 if(sh!=null)
								 shiftid +=sh.getTimeCode()+",";
						 }
					 }
				 }
			 }
		}catch(Exception e){
			MyLog.error(this, e);
		}
		return shiftid;	
	}
	
	/**
	 * Same as getListShift except that "true" is passed to genWorkingShift as its third argument.
	 */
	public String getListShiftAll(String empCode,String start_date,String end_date)
	{
		String shiftid = "";
		
		try{
				//get employee record
			 DbRecord inqEmp = new InitialRecord(getUProfile()).getDbRecord("MEMPLOYEE");
			 inqEmp.setColumn("employeeid, time0,companyid, status, startdate, resigndate");
			 inqEmp.setParam("rsc_skip", "true");
			 inqEmp.set("employeeid", empCode );
			 
			 if (inqEmp.search()==1) 
			 {
				//get time work record
				 Mtime0 rec = (Mtime0) new InitialRecord(getUProfile()).getDbRecord("Mtime0");
				 rec.set("time0id", inqEmp.getString("time0"));
				 rec.set("companyid", getUProfile().get("companyid"));
				 rec.search();
					
				 CscCalendar cs1 = new CscCalendar(start_date);
				 CscCalendar cs2 = new CscCalendar(end_date);
					
				 //check work shit pattern
				 rec.setEmpRec(inqEmp);
				 WorkingShift ws = rec.genWorkingShift( new CscCalendar(cs1.getYYYYMMDD()), new CscCalendar(cs2.getYYYYMMDD()),"true"	);
				 
				 if( !ws.isEmpty() ){
					 ws.setUProfile(getUProfile());
					 ws.setEmployeeid( inqEmp.getString("employeeid") );
					 ws.adjust();
					 ws.overlapChecking();
					 ws.createLink();
					 
					 int i = 0;
					 Iterator it = ws.keySet().iterator();
					 while( it.hasNext() ){
						 i++;
						 DayShift ds = (DayShift) ws.get(it.next());
						 int ds_size = ds.size();
						 Iterator it_ds = ds.keySet().iterator();
						 while( it_ds.hasNext() ){
							 Shift sh = (Shift) ds.get((String)it_ds.next());
							 if(sh!=null)
								 shiftid +=sh.getTimeCode()+",";
						 }
					 }
				 }
			 }
		}catch(Exception e){
			MyLog.error(this, e);
		}
		return shiftid;	
	}
	
	/**
	 * Starts at true and becomes false only when the first day entry of the employee's pattern for
	 * that date holds at least one shift. A missing employee, a missing time0, an empty pattern or
	 * an error all leave it true.
	 */
	public boolean chkIsHoliday(String empCode,String date)
	{
		boolean isHoliday = true;
		try{
			//get employee record
			 DbRecord inqEmp = new InitialRecord(getUProfile()).getDbRecord("MEMPLOYEE");
			 inqEmp.setColumn("employeeid, time0,companyid, status, startdate, resigndate");
			 inqEmp.setParam("rsc_skip", "true");
			 inqEmp.set("employeeid", empCode );
			 
			 if (inqEmp.search()==1)
			 {
				//get time work record
				 Mtime0 rec = (Mtime0) new InitialRecord(getUProfile()).getDbRecord("Mtime0");
				 rec.set("time0id", inqEmp.getString("time0"));
				 rec.set("companyid", getUProfile().get("companyid"));
				 if( rec.search() == 1 ){
					 CscCalendar cs1 = new CscCalendar(date);
							
					 //check work shit pattern
					 rec.setEmpRec(inqEmp);
					 WorkingShift ws = rec.genWorkingShift( new CscCalendar(cs1.getYYYYMMDD()), new CscCalendar(cs1.getYYYYMMDD())	);
					 if( !ws.isEmpty() ){
						 ws.setUProfile(getUProfile());
						 ws.setEmployeeid( inqEmp.getString("employeeid") );
						 ws.adjust();
						 ws.overlapChecking();
						 ws.createLink();
								
						 int i = 0;
						 Iterator it = ws.keySet().iterator();
						 if( it.hasNext() ){
							 i++;
							 DayShift ds = (DayShift) ws.get(it.next());
							 if( !ds.isEmpty() ) isHoliday = false;
						 }
					 }
				 }else MyLog.debug("!! Error : time0id not found in Tchangeshift_nstda.chkIsHoliday !!");
			 }
		}catch(Exception e){
			MyLog.error(this, e);
		}
		return isHoliday;
	}
	
	/**
	 * Selects the employee's Mempl_time0trans rows that overlap the document (start_date <=
	 * document end and end_date >= document start), ordered by start_date, and trims, splits or
	 * deletes each one. It must run before saveNewTime0Tran; otherwise the new row, which fully
	 * overlaps, would be picked up and deleted.
	 */
	private void manageTime0Trans() 
	{
		String selectSQL = "";
		try{
			CscCalendar st = getCscCalendar("start_date");
			CscCalendar en = getCscCalendar("end_date");
			
			selectSQL += ("(START_DATE <= '"+en.getYYYYMMDD()+"' and ");
			selectSQL += ("END_DATE >= '"+st.getYYYYMMDD()+"')");
			
			DbInquiry inq = new InitialInquiry(userPro).getDbInquiry("Mempl_time0trans");
    		inq.setColumn("*");
    		inq.setFilter( selectSQL );
    		inq.setFilter("employeeid", getString("employeeid"));
    		inq.setOrderBy("start_date");
    		
    		inq.refresh();
    		
    		while (inq.next()) {
    			DbRecord db = inq.getCurrentDbRecord().cloneRecord(true); //copy current db object translate value
    			adjTime0TransData( db );
    		}
		}catch(Exception e){
			MyLog.error(this, e);
		}
		
		return;
	}
	/**
	 * Stores one period for new_shift covering the document's dates. Its wf_ref_doc is tchshiftid,
	 * which is how deleteExistTime0Tran finds it later.
	 */
	private void saveNewTime0Tran()
	{
		try{
			DbRecord ndb = new InitialRecord( userPro ).getDbRecord("Mempl_time0trans");
			ndb.setColumn("*");
			
			ndb.set("employeeid", getString("employeeid"));
			ndb.set("start_date", getString("start_date"));
			ndb.set("end_date", getString("end_date"));
			ndb.set("time0id", getString("new_shift"));
			ndb.set("wf_ref_doc", getString("tchshiftid"));
		
			ndb.save();
			
		}catch(Exception e){
			MyLog.error(this, e);
		}
		return;
	}
	
	/**
	 * Deletes every Mempl_time0trans row whose wf_ref_doc equals this document's id.
	 */
	private void deleteExistTime0Tran()
	{
		try{
			DbInquiry inq = new InitialInquiry(userPro).getDbInquiry("Mempl_time0trans");
    		inq.setColumn("*");
    		inq.setFilter( new StringBuilder("wf_ref_doc = '").append(getString("tchshiftid")).append("'").toString() );
    		inq.refresh();
    		
    		
    		while (inq.next()) {
    			DbRecord db = inq.getCurrentDbRecord().cloneRecord(true); //copy current db object translate value
    			db.delete();
    		}
		}catch(Exception e){
			MyLog.error(this, e);
		}
		
		return;
	}
	
	/**
	 * Cuts an existing period db against the document's dates. In the first two cases the trimmed
	 * copy is saved and the original deleted. Case 1: existing days 11..30 and document 25..(past
	 * 30) gives 11..24. Case 2: existing 11..30 and document 1..15 gives 16..30. A fully covered
	 * row is deleted, and a document strictly inside is split. A document starting after the
	 * existing start and ending exactly on its end, such as 15..30 against 11..30, matches none of
	 * the cases, so the row is left as it is.
	 */
	private void adjTime0TransData(DbRecord db)
	{
		DbRecord newdb = null;
		
		try{
			newdb = db.cloneRecord(true);
			//example  New : 25-04-08 to 05-05-08 Old : 11-04-08 to 30-04-08
			if( getCscCalendar("start_date").afterDate(db.getCscCalendar("start_date")) &&  getCscCalendar("start_date").beforeDate(db.getCscCalendar("end_date")) && getCscCalendar("end_date").afterDate(db.getCscCalendar("end_date")) ){
				CscCalendar tmp = new CscCalendar(getCscCalendar("start_date").getYYYYMMDD());
				tmp.decDate();
				
				newdb.set("end_date", tmp.getYYYYMMDD() );
			
				newdb.save();
				db.delete();
				
			}else{
				//example  New : 01-04-08 to 15-04-08 Old : 11-04-08 to 30-04-08
				if( getCscCalendar("start_date").beforeEqualsDate(db.getCscCalendar("start_date")) && getCscCalendar("end_date").afterEqualsDate(db.getCscCalendar("start_date")) && getCscCalendar("end_date").beforeDate(db.getCscCalendar("end_date")) ){
					CscCalendar tmp = new CscCalendar(getCscCalendar("end_date").getYYYYMMDD());
					tmp.incDate();
					
					newdb.set("start_date", tmp.getYYYYMMDD() );					
					newdb.save();
					db.delete();
				}else{
					//example  New : 11-04-08 to 30-04-08 Old : 11-04-08 to 30-04-08 or New : 01-04-08 to 30-04-08 Old : 11-04-08 to 30-04-08
					if( getCscCalendar("start_date").beforeEqualsDate(db.getCscCalendar("start_date")) && getCscCalendar("end_date").afterEqualsDate(db.getCscCalendar("end_date")) ){
							db.delete();
					}else{
						//example  New : 15-04-08 to 20-04-08 Old : 11-04-08 to 30-04-08
						if( getCscCalendar("start_date").afterDate(db.getCscCalendar("start_date")) && getCscCalendar("end_date").beforeDate(db.getCscCalendar("end_date")) ){
							CscCalendar tmp_st = new CscCalendar(getCscCalendar("start_date").getYYYYMMDD());
							tmp_st.decDate();
									
							CscCalendar tmp_en = new CscCalendar(getCscCalendar("end_date").getYYYYMMDD());
							tmp_en.incDate();
									
							DbRecord sec =  db.cloneRecord(true);
									
							db.set("end_date", tmp_st.getYYYYMMDD() );
							db.save();
									
							sec.set("start_date", tmp_en.getYYYYMMDD() );
							sec.save();
						}
							
					}//end else
				}//end else
			}//end else
		}catch(Exception e){
			MyLog.error(this, e);
		}
		
		return;
	}
	
	/**
	 * True only when the company setting "TATM0TRS" is exactly "Y", case-sensitive. Any other
	 * value, or a failure such as a null setting, gives false.
	 */
	private boolean isCreateTime0Trans()
	{
		try{
			String status = StaticConfig.getConfigCompany(userPro, "TATM0TRS");
			
			if( !status.equals("Y") )
				return false;
			else
				return true;
			
		}catch(Exception e){
			MyLog.error(this,e);
		}
		
		return false;
	}
	
	/**
	 * Queues a transfer run limited to this one employee (the between condition uses the same id
	 * twice) over start_date..end_date. Exceptions propagate to postUpdateTrigger.
	 */
	private void CreateQuque() throws Exception
	{
		CscCalendar st = new CscCalendar(getString("docdate"));
		st.decDate();
		
		HashMap hmCon  = new HashMap();
		hmCon.put("uprofile", userPro);
		hmCon.put("employeeid","transfer");
		hmCon.put("companyid","100");
		hmCon.put("schemaname", userPro.getSchemaName());
		hmCon.put("lang","THA");
		hmCon.put("appname","TA");
		hmCon.put("startDate", getString("start_date"));
		hmCon.put("endDate", getString("end_date") );
		hmCon.put("cmdValue","transfer");
		hmCon.put("delStatus","true");
		hmCon.put("employeeBetween", new StringBuilder("(employeeid between '").append(getString("employeeid")).append("' and '").append(getString("employeeid")).append("')").toString() );
		
       GenProcessQuque gpq = new GenProcessQuque(); 
       gpq.createQuque(userPro, "Auto TransferTime", "Auto TransferTime", "TransferTimeProcess", "Tabsent_nstda", "ProcessWorkFlowTime", "9", hmCon, "EXPORT_TXT", "P", "N", "cond"); 
    	
    	return ;
	}
	
	/**
	 * Copies the organisational fields from the employee master only when exactly one employee
	 * matches and bu1 is still empty. An empty bu1 therefore acts as the marker that the details
	 * are unfilled, and values that are already set are never overwritten. emp_every is stored
	 * into the "every" field.
	 */
	private void setEmployeeDetail()
	{
		try	{				
				DbRecord rec = new InitialRecord(userPro).getDbRecord("Memployee");
				rec.setColumn("employeeid,emp_position,emp_group,branch,jobcode,bu1,bu2,bu3,bu4,bu5,bossid,emp_level,costcenter,salatype,currency,salary,emp_every,workarea");
				rec.set("employeeid", getString("employeeid"));
			    if( rec.search()==1 && getString("bu1").equals("") ) {
			        	this.set("emp_position",		rec.getString("emp_position") );
			        	this.set("emp_group",	rec.getString("emp_group") );
			        	this.set("branch",				rec.getString("branch") );
			        	this.set("jobcode",				rec.getString("jobcode") );
			        	this.set("bu1",					rec.getString("bu1") );
			        	this.set("bu2",				rec.getString("bu2") );
			        	this.set("bu3",				rec.getString("bu3") );
			        	this.set("bu4",						rec.getString("bu4") );
			        	this.set("bu5",						rec.getString("bu5") );
			        	this.set("bossid",				rec.getString("bossid") );
			        	this.set("emp_level",	rec.getString("emp_level") );
			        	this.set("costcenter",				rec.getString("costcenter") );
			        	this.set("salatype",				rec.getString("salatype") );
			        	this.set("currency",				rec.getString("currency") );
			        	this.set("salary",				rec.getString("salary") );
			        	this.set("every",			rec.getString("emp_every") );
			        	this.set("workarea",				rec.getString("workarea") );
			    }
		}catch (Exception e) {
	            MyLog.error( this,e );
	    }
		
		return;
	}
}
