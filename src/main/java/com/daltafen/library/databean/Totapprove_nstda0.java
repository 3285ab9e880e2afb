/*
 * Manages an overtime approval header whose lines sit in child table Totapprove_nstda1. Before an
 * insert or update with wf_status 4, 6, 8 or 9, it calls setWFOff and removes the child lines
 * whose check box param is "false". After a save, status 4 or 6 clears the approval stamp from
 * Ttime_current1 rows and then stamps the rows for each child line's date with approveid and OTA.
 * Status 8 or 9, and a delete, only clear. Reading the pseudo-field "gen" rebuilds the child lines
 * from unstamped Ttime_current1 rows in the DATE_START to DATE_END range. The oldDocNo field and
 * the cached inqTime1 inquiry are shared between these steps.
 */
package com.daltafen.library.databean;

import com.daltafen.library.database.ChildManager;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.DbTable;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.RecordCmp;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;

import java.rmi.RemoteException;
import java.util.StringTokenizer;

/////////////////////////////////////////////////////////////////
/**
* Table Name Totapprove_nstda0<br>
*/
public class Totapprove_nstda0 extends RecordCmp
{
	/**
	 * Holds the approveid captured by search() when it returns 1. It stays empty until then, and
	 * clearOldDocApprove matches on it.
	 */
	private String oldDocNo="";
	/**
	 * Built lazily by getInqTime1 and shared by the clear and stamp methods; each of them replaces
	 * the filter before it refreshes.
	 */
	private DbInquiry inqTime1=null;
	// Constructor 
	public Totapprove_nstda0()
	{
		super("Totapprove_nstda0","Totapprove_nstda0 Table");
	}

	/**
	* Trigger method will be called before insert this bean.
	*/
	protected boolean preInsertTrigger() throws Exception
	{
		// The superclass result is returned unchanged, whatever the status branch does.
		boolean result = super.preInsertTrigger();
		
		//ถ้าเป็น อนุมัติ ส่งกลับ ไม่อนุมัติ ไม่กำหนดการ
		if (getString("wf_status").equalsIgnoreCase("4")||
			getString("wf_status").equalsIgnoreCase("6")||
			getString("wf_status").equalsIgnoreCase("8")||
			getString("wf_status").equalsIgnoreCase("9")){
			// Runs before the child lines are trimmed.
			setWFOff();
			chkChild();//ตัด Check record
		}
		return result;
	}	
	/**
	* Trigger method will be called before update this bean.
	*/
	protected boolean preUpdateTrigger() throws Exception
	{
		boolean result = super.preUpdateTrigger();
		
		//ถ้าเป็น อนุมัติ ส่งกลับ ไม่อนุมัติ ไม่กำหนดการ
		if (getString("wf_status").equalsIgnoreCase("4")||
			getString("wf_status").equalsIgnoreCase("6")||
			getString("wf_status").equalsIgnoreCase("8")||
			getString("wf_status").equalsIgnoreCase("9")){
			setWFOff();
			chkChild();//ตัด Check record
		}
		return result;
	}

	/**
	* Trigger method will be called when insert this bean.
	*/
	protected void postInsertTrigger() throws Exception
	{
		super.postInsertTrigger();
		
		
		//กรณี อนุมัติสมบูรณ์ บันทึกข้อมูลการลงเวลา
		if (getString("wf_status").equalsIgnoreCase("4") || getString("wf_status").equalsIgnoreCase("6")){
			//บันทึกเลขที่เอกสารไปยังใบลงเวลา
			clearOldDocApprove();
			// Clearing first removes the stamp from rows tied to the number loaded by search, and
			// the save then stamps the current child dates.
			saveDocApprove();
		}else if (getString("wf_status").equalsIgnoreCase("8") || getString("wf_status").equalsIgnoreCase("9")){
			//กรณียกเลิก ไม่อนุมัติ ให้ clear เลขที่เอกสาร
			clearOldDocApprove();
		}
	}
	/**
	* Trigger method will be called when update this bean.
	*/
	protected void postUpdateTrigger() throws Exception
	{
		super.postUpdateTrigger();
		
		//กรณี อนุมัติสมบูรณ์ บันทึกข้อมูลการลงเวลา
		if (getString("wf_status").equalsIgnoreCase("4") || getString("wf_status").equalsIgnoreCase("6")){
			//บันทึกเลขที่เอกสารไปยังใบลงเวลา
			clearOldDocApprove();
			saveDocApprove();
		}else if (getString("wf_status").equalsIgnoreCase("8") || getString("wf_status").equalsIgnoreCase("9")){
			//กรณียกเลิก ไม่อนุมัติ ให้ clear เลขที่เอกสาร
			clearOldDocApprove();
		}
	}
	/**
	* Trigger method will be called when delete this bean.
	*/
	protected void postDeleteTrigger() throws Exception
	{
		super.postDeleteTrigger();
		// A delete only removes the stamp from rows tied to the number loaded by search.
		clearOldDocApprove();//clear เลขที่เอกสาร
	}
	
	//จ้บค้าที่ เลือกจะบันทึกไว้
	private void chkChild() {
		try {
			String name;
			String value;
			String delRec="";
			String line="";
			// Walks every child line once to collect the unchecked ones.
			DbTable dt = (DbTable)getChild("Totapprove_nstda1");
			dt.first();
			while (!dt.eof()) {
				line = dt.getString("line_no");
				name = "__TOTAPPROVE_NSTDA1$CHECKREC$"+line;
				value = "";
				if (param.containsKey(name)) {
					value =(String)param.get(name);//ดูค่าการ Check
					if (value.equalsIgnoreCase("false")) {
						 // Line numbers are only gathered here; deletion waits until the walk over
						 // dt has finished.
						 delRec += line + ",";
					}
				}
				dt.next();
			}
			//เอาเฉพาะ record ถูกจับถูก
			StringTokenizer tokenizer = new StringTokenizer(delRec, ",");
			while (tokenizer.hasMoreTokens()) {
				String key = tokenizer.nextToken();
				dt.deleteRecord(key);
			}
		}
		catch (Exception e) {
			// Any failure is logged and the save goes on with whatever lines remain.
			MyLog.error(this, e);
		}
	}
	
	//gen field รายการ เพื่อนำไปแสดงที่หน้าเว็บ
	private String genCh() {
		// The counter goes up once per added row, so the result is one more than the number of
		// rows: 3 rows return "4", and no rows return "1".
		int lineno = 1;
		try {
			CscCalendar c1 = new CscCalendar(getString("DATE_START"));
			CscCalendar c2 = new CscCalendar(getString("DATE_END"));
			ChildManager oChild = getChild("TOTAPPROVE_NSTDA1");
			// If the child is missing or is not a DbTable, the existing lines are left as they
			// are.
			if (oChild != null && oChild instanceof DbTable) {
				DbTable dbTable = (DbTable)oChild;
				// Existing lines are dropped before they are regenerated.
				dbTable.clearRecord();
				DbInquiry inq = new InitialInquiry(userPro).getDbInquiry();
				inq.setParam(param);
				inq.setSchemaName(userPro.getSchemaName());
				// Selects only rows with ac_ot above zero and no docno, ordered by employeeid and
				// then dateid.
				inq.initMyTable("Ttime_current1", 
								"employeeid='"+escapeSql(getString("employeeid"))+"' and "+
								"(dateid between '"+escapeSql(c1.getYYYYMMDD())+"' and '"+escapeSql(c2.getYYYYMMDD())+"') and "+
								"ac_ot>0 and (docno='' or docno is null)", 
								"employeeid,dateid");
				inq.setColumn("*");
				inq.refresh();
				while (inq.next()) {
					DbRecord rec = dbTable.getNewRecord();
					rec.set("APPROVEID", getString("APPROVEID"));
					rec.set("COMPANYID", getString("COMPANYID"));
					rec.set("OT_DATE", inq.getString("dateid"));
					rec.set("OT_SHIFT", inq.getString("time0id"));
					rec.set("OT_TIMEIN", inq.getString("m_tm_bg"));
					rec.set("OT_TIMEOUT", inq.getString("m_tm_en"));
					rec.set("OT_TOTAL", inq.getString("ac_ot"));
					rec.set("OT_1", inq.getString("ot1"));
					rec.set("OT_15", inq.getString("ot5"));
					rec.set("OT_2", inq.getString("ot2"));
					rec.set("OT_3", inq.getString("ot3"));
					rec.set("DAY_TYPE", inq.getString("eventgrp"));
					// The minor key takes the running line number, starting at 1.
					rec.set(dbTable.getMinorKey(), lineno++);
					dbTable.putNewRecord(rec);
				}
			}
		}
		catch (RemoteException e) {
			MyLog.error(this, e);
		}
		return String.valueOf(lineno);
	}
	
	public String getString(String field) {
		// Reading "gen" in any letter case rebuilds the child lines as a side effect and returns
		// the next line number.
		if (field.equalsIgnoreCase("gen")) {
			return genCh();
		}
		return super.getString(field);
	}
	
	//ข้อมูลตอนถูกเรียกมา
	public int search() {
		int result=super.search();
		
		if (result==1)
			oldDocNo=getString("approveid");
		
		return result;
	}
	
	//เตรียมข้อมูล
	private DbInquiry getInqTime1(){		
		try{
			// __screen is cleared on every call, even when the cached inquiry is reused.
			param.put("__screen","");
			if (inqTime1==null){				
				inqTime1 = new InitialInquiry(userPro).getDbInquiry();
				inqTime1.setParam(param);
				inqTime1.setSchemaName(userPro.getSchemaName());
				inqTime1.initMyTable("Ttime_current1","","");
				inqTime1.setColumn("*");	
			}
		}catch(Exception ex){
			// If creation fails, inqTime1 may stay null, and the caller's setFilter then fails
			// into its own catch.
			MyLog.error(this,ex);
		}
		return inqTime1;
	}
	
	//Clear เลขที่เอกสารอนุมัติออกจากใบลงเวลา
	private void clearOldDocApprove(){
		try{
			inqTime1=getInqTime1();
			inqTime1.setFilter("docno='"+escapeSql(oldDocNo)+"' and doctype='OTA'");
			inqTime1.refresh();
			while(inqTime1.next()){
				DbRecord rec1 = inqTime1.getCurrentDbRecord().cloneRecord(true);
				rec1.set("DOCNO","");
				rec1.set("DOCTYPE","");
				rec1.save();
			}
		}catch(Exception ex){
			MyLog.error(this,ex);
		}
	}
	
	//บันทึกเลขที่เอกสารอนุมัติไปยังใบลงเวลา
	private void saveDocApprove(){
		try{
			DbTable dt = (DbTable)getChild("Totapprove_nstda1");
			dt.first();
			while(!dt.eof()){
				// The line's ot_date is reformatted as YYYYMMDD so it can be compared with dateid.
				CscCalendar csc = new CscCalendar(dt.getString("ot_date"));
				inqTime1 = getInqTime1();
				// Rows for the employee on that date are stamped only when free or already on this document.
				inqTime1.setFilter("employeeid='"+escapeSql(getString("employeeid"))+"' and dateid='"+escapeSql(csc.getYYYYMMDD())+"' and "+
								"(docno='' or docno is null or docno='"+escapeSql(getString("approveid"))+"')");
				inqTime1.refresh();
				
				while(inqTime1.next()){
					DbRecord rec1 = inqTime1.getCurrentDbRecord().cloneRecord(true);
					rec1.set("DOCNO",getString("approveid"));
					rec1.set("DOCTYPE","OTA");
					rec1.save();
				}
				dt.next();
			}
		}catch(Exception ex){
			// An exception stops the stamping of the remaining lines, while rows already saved
			// keep their stamp.
			MyLog.error(this,ex);
		}
	}

	//ใส่ค่าลงใน string literal ของ SQL
	private static String escapeSql(String value){
		// Same escaping as in the header trigger: null becomes empty and single quotes are
		// doubled.
		return value == null ? "" : value.replace("'", "''");
	}
}// end of class
////////////////////////////////////////////////////////////////
