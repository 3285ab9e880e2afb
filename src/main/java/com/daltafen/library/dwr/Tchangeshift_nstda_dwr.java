/*
 * Builds HTML fragments and lookup answers for shift-change screens on top of DWR_base. Each
 * public method calls setUProfile first, then reads positional arguments from data with
 * chkEmptyData. It fills a TCHANGESHIFT_NSTDA record obtained from InitialRecord and hands the
 * query to that record. getDWRData and getDWRDataService render the same old/new shift comparison
 * and differ only in table width and CSS classes. The list and holiday methods return the record's
 * answer directly, and every method logs exceptions and returns a fallback value instead of
 * throwing.
 */
package com.daltafen.library.dwr;

import com.daltafen.library.database.MyHashMap;
import com.daltafen.library.databean.Tchangeshift_nstda;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;

import java.text.DecimalFormat;

public class Tchangeshift_nstda_dwr extends DWR_base{
	
	
	/**
	 * Formats TM_BG and TM_EN with exactly two decimals, so a stored 8.5 prints as 8.50; as an
	 * instance field, one DecimalFormat serves every call on the same object.
	 */
	DecimalFormat df = new DecimalFormat("0.00");
	/**
	 * Expects data as employee id, start date, end date, old shift and new shift at indexes 0 to
	 * 4, and returns the header frame, one table per entry of the record's result map, then the
	 * below frame.
	 */
	public String getDWRData(String[] data){
		
		// Runs before anything reads up, which supplies companyid and lang further down.
		setUProfile();
		
		
		String tableData = "";
		
		tableData += this.getHeaderFrame();
		
		String emp = this.chkEmptyData(data, 0);
		String startDate = this.chkEmptyData(data, 1);
		String endDate = this.chkEmptyData(data, 2);
		String oldShift = this.chkEmptyData(data, 3);
		String newShift = this.chkEmptyData(data, 4);
		
		
		
		try {
			InitialRecord initrec = new InitialRecord(up);
			 Tchangeshift_nstda rec = (Tchangeshift_nstda) initrec.getDbRecord("TCHANGESHIFT_NSTDA");
			 // TCHSHIFTID is set to 0 and the record only carries the query fields into
			 // getDWRData; nothing in this method saves it.
			 rec.set("TCHSHIFTID"	,	"0");
			 rec.set("EMPLOYEEID"	,	emp);
			 rec.set("START_DATE"	,	startDate);
			 rec.set("END_DATE"		,	endDate);
			 rec.set("OLD_SHIFT"	,	oldShift);
			 rec.set("NEW_SHIFT"	,	newShift);
			 rec.set("COMPANYID"	,	up.get("companyid"));
			 
			 MyHashMap hm = rec.getDWRData();
			 MyHashMap hmShow = null;
			 MyHashMap hmData = null;
			 
			 MyLog.debug(this, "===="+hm);
			 
			 String header="";
			 // Walks the result map by count: the first pass renders HMSUB under the old-working
			 // header, and every later pass renders HMADD under the new-working header, so a
			 // two-entry map gives old then new, and an empty map gives no table at all.
			 for (int j = 1 ; j <= hm.size() ;j++){
				 if (j == 1){
					 hmShow = (MyHashMap)hm.get("HMSUB");
					 // The lang match ignores case, and any value other than ENG selects the Thai
					 // labels.
					 if (up.get("lang").equalsIgnoreCase("ENG")){
						 header = "Old Working Information";
					 }else{
						 header = "ข้อมูลการทำงานเก่า";
					 }
				 }else{
					 hmShow = (MyHashMap)hm.get("HMADD");
					 if (up.get("lang").equalsIgnoreCase("ENG")){
						 header = "New Working Information";
					 }else{
						 header = "ข้อมูลการทำงานใหม่";
					 }
				 }
			 
			
			 tableData += "<table cellspacing='1' cellpadding='0' width='95%' align='center' border='0'>";
			 tableData += "<tr bgcolor='#0099CC'>";
				tableData += "<td colspan='5' align='center' class='txt_normal'><strong>&nbsp;:&nbsp;"+header+"&nbsp;:&nbsp;</strong></td>";
			tableData += "</tr>";
			tableData += "<tr align='center' bgcolor='#0099CC'>";
				if (up.get("lang").equalsIgnoreCase("ENG")){
					tableData += "<td class='txt_normal' width='15%'><strong>Date&nbsp;</strong></td>";
					tableData += "<td class='txt_normal' width='15%'><strong>Time Code&nbsp;</strong></td>";
					tableData += "<td class='txt_normal' width='50%'><strong>Description&nbsp;</strong></td>";
					tableData += "<td class='txt_normal' width='10%'><strong>Time In&nbsp;</strong></td>";
					tableData += "<td class='txt_normal' width='10%'><strong>Time Out&nbsp;</strong></td>";
				}else{
					tableData += "<td class='txt_normal' width='15%'><strong>วันที่&nbsp;</strong></td>";
					tableData += "<td class='txt_normal' width='15%'><strong>รหัสกะ&nbsp;</strong></td>";
					tableData += "<td class='txt_normal' width='50%'><strong>รายละเอียด&nbsp;</strong></td>";
					tableData += "<td class='txt_normal' width='10%'><strong>เวลารูดเข้า&nbsp;</strong></td>";
					tableData += "<td class='txt_normal' width='10%'><strong>เวลารูดออก&nbsp;</strong></td>";
				}
			
			tableData += "</tr>";
			
			 
			 // hmShow is keyed by the strings "1", "2", "3" and so on; a missing key leaves hmData
			 // null, and the getString call then throws into the catch below.
			 for (int i =1; i <= hmShow.size();i++){
				 hmData = (MyHashMap)hmShow.get(String.valueOf(i));
				 tableData += "<tr align='center'>";
				 // DT_BG is parsed by CscCalendar and printed in day-month-year order.
				 CscCalendar cs = new CscCalendar(hmData.getString("DT_BG"));
				 tableData += "<td class='desc'>"+cs.getDDMMYYYY()+"</td>";
				 tableData += "<td class='desc'>"+hmData.getString("TIME0ID")+"</td>";
				 // The description column is looked up from the same time code through the
				 // inherited getTimeDesc.
				 tableData += "<td class='desc'>"+this.getTimeDesc(hmData.getString("TIME0ID"))+"</td>";
				 // TM_BG and TM_EN must parse as numbers: 17.3 shows as 17.30, while an empty or
				 // non-numeric value throws NumberFormatException and sends control to the catch.
				 tableData += "<td class='desc'>"+df.format(Double.parseDouble(hmData.getString("TM_BG")))+"</td>";
				 tableData += "<td class='desc'>"+df.format(Double.parseDouble(hmData.getString("TM_EN")))+"</td>";
				 tableData += "</tr>";
			 }
			 
			 /*SUMMARY*/
			 tableData += "<tr>";
				if (up.get("lang").equalsIgnoreCase("ENG")){
					tableData += "<td class='desc' align='right'>Total&nbsp;:&nbsp;</td>";
					// The day total is the number of rows in hmShow, since each row is one date.
					tableData += "<td class='desc' align='center'>"+hmShow.size()+"&nbsp;</td>";
					tableData += "<td class='desc'>Day</td>";
					tableData += "<td class='desc'>&nbsp;</td>";
					tableData += "<td class='desc'>&nbsp;</td>";
				}else{
					tableData += "<td class='desc' align='right'>รวม&nbsp;:&nbsp;</td>";
					tableData += "<td class='desc' align='center'>"+hmShow.size()+"&nbsp;</td>";
					tableData += "<td class='desc'>วัน</td>";
					tableData += "<td class='desc'>&nbsp;</td>";
					tableData += "<td class='desc'>&nbsp;</td>";
				}
			tableData += "</tr>";
			 
			 
			 tableData += "</table>";	
			 
			 }
			 
		} catch (Exception e) {
			MyLog.error(this, e);
			// On any failure, tables already built are discarded and output restarts from the
			// header frame, so the caller still receives a complete frame with no partial table.
			tableData = this.getHeaderFrame();
		}
		
		tableData +=this.getBelowFrame();
		
		
		return tableData;
		
		
	}
	
	/**
	 * Same inputs and flow as getDWRData, but builds full-width tables styled with the row-title,
	 * row-header and row-data classes.
	 */
	public String getDWRDataService(String[] data){
		
		setUProfile();
		
		
		String tableData = "";
		
		tableData += this.getHeaderFrame();
		
		String emp = this.chkEmptyData(data, 0);
		String startDate = this.chkEmptyData(data, 1);
		String endDate = this.chkEmptyData(data, 2);
		String oldShift = this.chkEmptyData(data, 3);
		String newShift = this.chkEmptyData(data, 4);
		
		
		
		try {
			InitialRecord initrec = new InitialRecord(up);
			 Tchangeshift_nstda rec = (Tchangeshift_nstda) initrec.getDbRecord("TCHANGESHIFT_NSTDA");
			 rec.set("TCHSHIFTID"	,	"0");
			 rec.set("EMPLOYEEID"	,	emp);
			 rec.set("START_DATE"	,	startDate);
			 rec.set("END_DATE"		,	endDate);
			 rec.set("OLD_SHIFT"	,	oldShift);
			 rec.set("NEW_SHIFT"	,	newShift);
			 rec.set("COMPANYID"	,	up.get("companyid"));
			 
			 MyHashMap hm = rec.getDWRData();
			 MyHashMap hmShow = null;
			 MyHashMap hmData = null;
			 
			 MyLog.debug(this, "===="+hm);
			 
			 String header="";
			 for (int j = 1 ; j <= hm.size() ;j++){
				 if (j == 1){
					 hmShow = (MyHashMap)hm.get("HMSUB");
					 if (up.get("lang").equalsIgnoreCase("ENG")){
						 header = "Old Working Information";
					 }else{
						 header = "ข้อมูลการทำงานเก่า";
					 }
				 }else{
					 hmShow = (MyHashMap)hm.get("HMADD");
					 if (up.get("lang").equalsIgnoreCase("ENG")){
						 header = "New Working Information";
					 }else{
						 header = "ข้อมูลการทำงานใหม่";
					 }
				 }
			 
			
			 tableData += "<table cellspacing='1' cellpadding='0' width='100%' align='center' border='0'>";
			 tableData += "<tr>";
				tableData += "<td colspan='5' align='center' class='row-title'>"+header+"</td>";
			tableData += "</tr>";
			tableData += "<tr align='center'>";
				if (up.get("lang").equalsIgnoreCase("ENG")){
					tableData += "<td class='row-header' width='15%'>Date</td>";
					tableData += "<td class='row-header' width='15%'>Time Code</td>";
					tableData += "<td class='row-header' width='50%'>Description</td>";
					tableData += "<td class='row-header' width='10%'>Time In</td>";
					tableData += "<td class='row-header' width='10%'>Time Out</td>";
				}else{
					tableData += "<td class='row-header' width='15%'><strong>วันที่</td>";
					tableData += "<td class='row-header' width='15%'><strong>รหัสกะ</td>";
					tableData += "<td class='row-header' width='50%'><strong>รายละเอียด</td>";
					tableData += "<td class='row-header' width='10%'><strong>เวลารูดเข้า</td>";
					tableData += "<td class='row-header' width='10%'><strong>เวลารูดออก</td>";
				}
			
			tableData += "</tr>";
			
			 
			 for (int i =1; i <= hmShow.size();i++){
				 hmData = (MyHashMap)hmShow.get(String.valueOf(i));
				 tableData += "<tr align='center'>";
				 CscCalendar cs = new CscCalendar(hmData.getString("DT_BG"));
				 tableData += "<td class='row-data'>"+cs.getDDMMYYYY()+"</td>";
				 tableData += "<td class='row-data'>"+hmData.getString("TIME0ID")+"</td>";
				 tableData += "<td class='row-data'>"+this.getTimeDesc(hmData.getString("TIME0ID"))+"</td>";
				 tableData += "<td class='row-data'>"+df.format(Double.parseDouble(hmData.getString("TM_BG")))+"</td>";
				 tableData += "<td class='row-data'>"+df.format(Double.parseDouble(hmData.getString("TM_EN")))+"</td>";
				 tableData += "</tr>";
			 }
			 
			 /*SUMMARY*/
			 tableData += "<tr>";
				if (up.get("lang").equalsIgnoreCase("ENG")){
					tableData += "<td class='row-data' align='right'>Total&nbsp;:&nbsp;</td>";
					// The label cell plus this cell spanning four columns fills the five columns
					// of the header row.
					tableData += "<td class='row-data' colspan='4'>&nbsp;"+hmShow.size()+"&nbsp;Day</td>";
				}else{
					tableData += "<td class='row-data' align='right'>รวม&nbsp;:&nbsp;</td>";
					tableData += "<td class='row-data' colspan='4'>&nbsp;"+hmShow.size()+"&nbsp;วัน</td>";
				}
			tableData += "</tr>";
			 
			 
			 tableData += "</table>";	
			 
			 }
			 
		} catch (Exception e) {
			MyLog.error(this, e);
			tableData = this.getHeaderFrame();
		}
		
		tableData +=this.getBelowFrame();
		
		
		return tableData;
		
		
	}
	
	/**
	 * Takes employee id, start date and end date at indexes 0 to 2. The values are set on the
	 * record and also passed to getListShift as arguments, and the method returns an empty string
	 * if anything throws.
	 */
	public String getListShift(String[] data){
		setUProfile();
		String shiftList = "";
		
		
		String  empCode = this.chkEmptyData(data, 0);
		
		String  start_date = this.chkEmptyData(data, 1);
		String  end_date = this.chkEmptyData(data, 2);
		
		
		try {
			InitialRecord initrec = new InitialRecord(up);
			 Tchangeshift_nstda rec = (Tchangeshift_nstda) initrec.getDbRecord("TCHANGESHIFT_NSTDA");
			 rec.set("TCHSHIFTID"	,	"0");
			 rec.set("EMPLOYEEID"	,	empCode);
			 rec.set("START_DATE"	,	start_date);
			 rec.set("END_DATE"		,	end_date);
			 rec.set("COMPANYID"	,	up.get("companyid"));
			 
			 shiftList = rec.getListShift(empCode,start_date,end_date);
		
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		

		return shiftList;
	}
	
	/**
	 * Checks one date for one employee by setting both START_DATE and END_DATE to that date. It
	 * returns false both for a non-holiday and when the lookup throws, so a caller cannot tell the
	 * two apart.
	 */
	public boolean isHoliday(String[] data){
		setUProfile();
		boolean result = false;
		
		
		String  empCode = this.chkEmptyData(data, 0);
		
		String  date = this.chkEmptyData(data, 1);
		
		
		try {
			InitialRecord initrec = new InitialRecord(up);
			 Tchangeshift_nstda rec = (Tchangeshift_nstda) initrec.getDbRecord("TCHANGESHIFT_NSTDA");
			 rec.set("TCHSHIFTID"	,	"0");
			 rec.set("EMPLOYEEID"	,	empCode);
			 rec.set("START_DATE"	,	date);
			 rec.set("END_DATE"		,	date);
			 rec.set("COMPANYID"	,	up.get("companyid"));
			 
			 result = rec.chkIsHoliday(empCode, date);
			 
		
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		
		return result;
		
	}
	
	/**
	 * Same inputs, record setup and empty-string fallback as getListShift, but the record's
	 * getListShiftAll is called instead.
	 */
	public String getListShiftAll(String[] data){
		setUProfile();
		String shiftList = "";
		
		
		String  empCode = this.chkEmptyData(data, 0);
		
		String  start_date = this.chkEmptyData(data, 1);
		String  end_date = this.chkEmptyData(data, 2);
		
		
		try {
			InitialRecord initrec = new InitialRecord(up);
			 Tchangeshift_nstda rec = (Tchangeshift_nstda) initrec.getDbRecord("TCHANGESHIFT_NSTDA");
			 rec.set("TCHSHIFTID"	,	"0");
			 rec.set("EMPLOYEEID"	,	empCode);
			 rec.set("START_DATE"	,	start_date);
			 rec.set("END_DATE"		,	end_date);
			 rec.set("COMPANYID"	,	up.get("companyid"));
			 
			 shiftList = rec.getListShiftAll(empCode,start_date,end_date);
		
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		

		return shiftList;
	}
}
