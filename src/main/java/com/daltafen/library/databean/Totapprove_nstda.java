/*
 * Copies overtime figures from an approved Totapprove_nstda record into the time tables for its
 * employee. After the superclass insert or update trigger runs, a wf_status of 4 or 6 starts
 * saveOTApprove. That method walks up to fifteen numbered slots, each a group of fields
 * "ot"+i+"date", "timein", "timeout", "total" and rate fields. For each slot it writes the figures
 * into the matching Ttime_current1 rows and then the matching Ttime_current rows, found by
 * employeeid and dateid.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.RecordCmp;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;

import java.rmi.RemoteException;

/////////////////////////////////////////////////////////////////
/**
* Table Name Totapprove_nstda<br>
* เกินเวลา<br>
*/
public class Totapprove_nstda extends RecordCmp
{
	// Constructor 
	public Totapprove_nstda()
	{
		// Passes the table name and its description to RecordCmp.
		super("Totapprove_nstda","Totapprove_nstda Table");
	}

	/**
	* Trigger method will be called when insert this bean.
	*/
	protected void postInsertTrigger() throws Exception
	{
		// The superclass trigger runs before the copy, so any exception it throws stops the copy
		// too.
		super.postInsertTrigger();
		
		//กรณี อนุมัติสมบูรณ์ บันทึกข้อมูลการลงเวลา
		if (getString("wf_status").equalsIgnoreCase("4") || getString("wf_status").equalsIgnoreCase("6"))
			saveOTApprove();
	}
	/**
	* Trigger method will be called when update this bean.
	*/
	protected void postUpdateTrigger() throws Exception
	{
		super.postUpdateTrigger();
		
		//กรณี อนุมัติสมบูรณ์ บันทึกข้อมูลการลงเวลา
		if (getString("wf_status").equalsIgnoreCase("4") || getString("wf_status").equalsIgnoreCase("6"))
			saveOTApprove();
	}
	
	//บันทึกเวลาให้ข้อมูลลงเวลา เอกสารอนุมัต
	private void saveOTApprove(){
		// A slot whose date string equals this calendar's DDMMYYYY string is not copied.
		CscCalendar cs=new CscCalendar();
		
		// Slot numbers run from 1 to 15 inclusive; for example i=3 reads ot3date, ot3timein and
		// ot3timeout. A slot whose time in or time out is "0.0" is skipped.
		for (int i=1;i<=15;i++){
			if (!getString("ot" + i + "date").trim().equals(cs.getDDMMYYYY()) &&
				!getString("ot" + i + "timein").trim().equals("0.0") &&
				!getString("ot" + i + "timeout").trim().equals("0.0")){
				// A RemoteException is logged and rethrown, so the save of this bean fails and
				// no later slot is handled.
				try{
					//Update ข้อมูลเข้าลงเวลา
					param.put("__screen","");
					// A fresh inquiry is built for each slot, after __screen has been cleared in
					// param.
					DbInquiry inq = new InitialInquiry(userPro).getDbInquiry();
					inq.setParam(param);
					inq.setSchemaName(userPro.getSchemaName());
					// The employee and slot date are escaped before they are put into the filter,
					// so a quote in either value cannot end the SQL literal.
					inq.initMyTable("Ttime_current1","employeeid='" + escapeSql(getString("employeeid")) + "' and dateid='" + escapeSql(getString("ot" + i + "date")) + "'","");
					inq.setColumn("*");
					inq.refresh();
					while (inq.next()){
						// Each matching row is cloned and saved with document number approveid,
						// type OTA and the slot's times and figures.
						DbRecord rec = inq.getCurrentDbRecord().cloneRecord(true);
						rec.set("DOCNO", getString("approveid"));
						rec.set("DOCTYPE", "OTA");
						rec.set("M_TM_BG", getString("ot" + i + "timein"));
						rec.set("M_TM_EN", getString("ot" + i + "timeout"));
						// The slot total goes into both AC_OT and AP_OT.
						rec.set("AC_OT", getString("ot" + i + "total"));
						rec.set("AP_OT", getString("ot" + i + "total"));
						rec.set("OT1", getString("ot" + i + "_1"));
						// The slot's "_15" field is stored in column OT5.
						rec.set("OT5", getString("ot" + i + "_15"));
						rec.set("OT2", getString("ot" + i + "_2"));
						rec.set("OT3", getString("ot" + i + "_3"));
						rec.set("REMARK", getString("result" + i));
						rec.save();
					}
					//Update ข้อมูลคำนวณทำงานล่วงเวลา
					inq.initMyTable("Ttime_current","employeeid='" + escapeSql(getString("employeeid")) + "' and dateid='" + escapeSql(getString("ot" + i + "date")) + "'","");
					inq.setColumn("*");
					inq.refresh();
					while (inq.next()){
						DbRecord rec = inq.getCurrentDbRecord().cloneRecord(true);
						rec.set("OT", getString("ot" + i + "total"));
						rec.set("OT1", getString("ot" + i + "_1"));
						rec.set("OT5", getString("ot" + i + "_15"));
						rec.set("OT2", getString("ot" + i + "_2"));
						rec.set("OT3", getString("ot" + i + "_3"));
						rec.save();
					}
				}catch (RemoteException e) {
					MyLog.error(this,e);
					throw new RuntimeException(e);
				}				
			}
		}
	}

	//ใส่ค่าลงใน string literal ของ SQL
	private static String escapeSql(String value){
		// Null becomes an empty string, and each single quote is doubled; for example a'b becomes
		// a''b.
		return value == null ? "" : value.replace("'", "''");
	}
}// end of class
////////////////////////////////////////////////////////////////
