/*
 * Serves leave-request calls. Each public method reads positional string parameters and copies
 * them onto a TABSENT_NSTDA record obtained through InitialRecord with the profile held in up,
 * then hands that record to a calculation or lookup. getDWRLeave and getLeaveWithExceptId return
 * the flag from calulateLeaveRemain. getDWRData and getDWRDataService render the per-day breakdown
 * from rec.getDWRData as bilingual HTML tables. getWorkingDateTime returns a start/end triple, and
 * the two duplicate checks delegate to ChkTimeOverLap. Errors raised inside the try blocks are
 * logged, and the method then returns its starting value.
 */
package com.daltafen.library.dwr;

import com.daltafen.library.database.MyHashMap;
import com.daltafen.library.databean.Tabsent_nstda;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.timeattendance.ChkTimeOverLap;
import com.daltafen.library.utilities.CheckNull;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.MyTreeMap;
import com.daltafen.library.utilities.UProfile;

import java.text.DecimalFormat;
import java.util.HashMap;

public class Tabsent_nstda_dwr extends DWR_base{
	/**
	 * Shared by both table renderers to print times and leave amounts with exactly two decimals,
	 * so "8.5" prints as 8.50 and "7" as 7.00.
	 */
	DecimalFormat df = new DecimalFormat("0.00");

	/**
	 * Replaces the five HTML-special characters one at a time and copies every other character
	 * unchanged, so "A<B & 'C'" becomes "A&lt;B &amp; &#39;C&#39;". Each input character is
	 * handled once, so an existing "&lt;" becomes "&amp;lt;". A null input returns null, and
	 * string concatenation in the callers prints that as "null".
	 */
	private static String escapeHtml(String s) {
		if (s == null)
			return null;
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Lets a caller supply the profile directly. getDWRLeave, getWorkingDateTime and
	 * getLeaveWithExceptId keep it, because they call setUProfile only when up is null. The other
	 * request methods call setUProfile unconditionally.
	 */
	public void writeUProfile(UProfile up) {
		this.up = up;
	}
	
	/**
	 * Fills a record from thirteen positional parameters and returns the flag from
	 * calulateLeaveRemain, or "0" when that work throws. Parameters 6 to 8 are parsed before the
	 * try block, so a value that is not a number raises NumberFormatException out of this method
	 * instead of returning "0".
	 */
	public String getDWRLeave(String[] params){	
		
		
		String flag = "0";
		if(up == null)
			setUProfile();
		
		CscCalendar cs = new CscCalendar();		
		CheckNull chknull = new CheckNull();        
        
        //0 emp;1 lv_type;2 startDate;3 startTime;4 endDate;5 endTime;
        //6 amountLeave;7 type_leave_value;8 hour_leave;9 used;
        //10 request;11 absentid;12 leaveused
        String emp = chkEmptyData(params,0);//emp
        String lv_type = chkEmptyData(params,1);//lv_type
        String startDate = chkEmptyData(params,2); //startDate
        String startTime = chkEmptyData(params,3);//startTime
        String endDate = chkEmptyData(params,4);//endDate
        String endTime = chkEmptyData(params,5);//endTime
        float amoutLeave = Float.parseFloat(chkEmptyData(params,6));
        int typeLeave = Integer.parseInt(chkEmptyData(params,7));
        float hourLeave = Float.valueOf(chkEmptyData(params,8)).floatValue(); 
        String used = chkEmptyData(params,9); 
        
        String chkDateRequest =  chknull.chkNullString(chkEmptyData(params,10));
        String absentid =  chknull.chkNullString(chkEmptyData(params,11));
        String leaveused =  chknull.chkNullString(chkEmptyData(params,12));
        MyLog.debug(">>>>>>dwr leaveused " +chkEmptyData(params,12) );
        MyLog.debug(">>>>>>dwr leaveused " +leaveused.toString() );
        
        // The request date and time come from the server clock at call time, not from the
        // parameters.
        String reqDate= cs.getDDMMYYYY();
        float reqTime = cs.getCSCTime();
        
        HashMap param = new HashMap();
        // Only the exact value "true" is forwarded as chkdaterequest. getLeaveWithExceptId
        // forwards any non-empty value instead.
        if(!(chkDateRequest.equals("")) && chkDateRequest.equals("true")){
        	param.put("chkdaterequest", chkDateRequest);
        }
		try{
			Tabsent_nstda rec = (Tabsent_nstda) new InitialRecord(up).getDbRecord("TABSENT_NSTDA");
			rec.setColumn("*");
			rec.setParam(param);
			
			// An empty absentid is stored as "0", the same id that getDWRData and
			// getDWRDataService always set.
			if(absentid.equals("")){
				rec.set("ABSENTID","0");
			}else{
				rec.set("ABSENTID",absentid);
			}
			
			rec.set("EMPLOYEEID",emp);
			rec.set("TYPE_ABSENT",lv_type);
			rec.set("START_DATE",startDate);
			rec.set("START_TIME",startTime);
			rec.set("END_DATE",endDate);
			rec.set("END_TIME",endTime);
			rec.set("COMPANYID",up.get("companyid"));
			rec.set("LEAVE_FORMAT",typeLeave);
			rec.set("REQUEST_DATE",reqDate);
			rec.set("REQUEST_TIME",reqTime);
		    // leaveused is stored under a lower-case key, and the debug line that follows reads it
		    // back to show what the record now holds.
		    rec.set("leaveused",leaveused);
		    MyLog.debug("after set field "+rec.getString("leaveused"));
			// LEAVE_FORMAT 0 records the amount as days from parameter 6. Any other value records
			// hours from parameter 8, and the other field is left unset.
			if(typeLeave==0){
				rec.set("LEAVE_DAY",amoutLeave);
			}else{
				rec.set("LEAVE_HOUR",hourLeave);
			}
						
			// All five inputs are passed again alongside the record fields, and the returned
			// string becomes this method's result unchanged.
			flag = rec.calulateLeaveRemain(amoutLeave,typeLeave,hourLeave,used,chkDateRequest);
		}catch(Exception e){
			MyLog.error(this,e);
		}		
		return flag;
	}
	
	/**
	 * Builds an HTML preview of a leave request between getHeaderFrame and getBelowFrame: a
	 * summary table of type, dates and times, then one row per day from rec.getDWRData. If
	 * anything inside the try throws, the HTML built so far is still closed with getBelowFrame and
	 * returned.
	 */
	public String getDWRData(String[] params){	
		setUProfile();
		String data = "";
		data += getHeaderFrame();
		
        //0 emp;1 leave_type;2 dateb;3 timeb;4 datef;5 timef;6 amount_leave;7 type_leave_value;8 hour_leave
        String emp = chkEmptyData(params,0);//emp
        String lv_type = chkEmptyData(params,1);//lv_type
        String startDate = chkEmptyData(params,2); //startDate
        String startTime = chkEmptyData(params,3);//startTime
        String endDate = chkEmptyData(params,4);//endDate
        String endTime = chkEmptyData(params,5);//endTime
        float amoutLeave = Float.parseFloat(chkEmptyData(params,6));
        int typeLeave = Integer.parseInt(chkEmptyData(params,7));
        float hourLeave = Float.valueOf(chkEmptyData(params,8)).floatValue();
		try{
			Tabsent_nstda rec = (Tabsent_nstda) new InitialRecord(up).getDbRecord("TABSENT_NSTDA");
			
			rec.set("ABSENTID","0");
			rec.set("EMPLOYEEID",emp);
			rec.set("TYPE_ABSENT",lv_type);
			rec.set("START_DATE",startDate);
			rec.set("START_TIME",startTime);
			rec.set("END_DATE",endDate);
			rec.set("END_TIME",endTime);
			rec.set("COMPANYID",up.get("companyid"));
			rec.set("LEAVE_FORMAT",typeLeave);
			if(typeLeave==0){
				rec.set("LEAVE_DAY",amoutLeave);
			}else{
				rec.set("LEAVE_HOUR",hourLeave);
			}
			// Holds one MyHashMap per day, read below through the keys TIME0ID, DT_BG, TM_BG,
			// TM_EN and LV.
			MyTreeMap hm = rec.getDWRData();
			MyLog.debug(this, "===="+hm);
			String lv_desc = "";
			String time_desc = "";
			// quotes are doubled so the leave type stays inside the SQL literal
			DbInquiry inqEvent = getInquiry("Meventgrp","*","eventgrpid='"+String.valueOf(lv_type).replace("'","''")+"'","",up);
			if(inqEvent.next())
				lv_desc = inqEvent.getString("tdesc");
			data += "<table cellspacing='1' cellpadding='0' width='100%' align='center' border='0' >";
			data += "<tr bgcolor='#0099cc'>";
			// Any lang value other than ENG, compared case-insensitively, gets the non-English
			// labels. The same test is repeated for every label row.
			if (up.get("lang").equalsIgnoreCase("ENG")){
				data += "<td colspan='2' align='center' class='txt_normal'><strong>&nbsp;:&nbsp;Leave Request Information&nbsp;:&nbsp;</strong></td></tr>";
			}else{
				data += "<td colspan='2' align='center' class='txt_normal'><strong>&nbsp;:&nbsp;ข้อมูลจำนวนวันที่ลา&nbsp;:&nbsp;</strong></td></tr>";
			}
			
			data += "<tr>";
			if (up.get("lang").equalsIgnoreCase("ENG")){
				data += "<td class='title2'><strong>Leave Type&nbsp;:&nbsp;</strong></td>";
			}else{
				data += "<td class='title2'><strong>ประเภทการลา&nbsp;:&nbsp;</strong></td>";
			}			
			// Both the caller's leave type and the looked-up description are escaped before they
			// go into the cell.
			data += "<td class='desc'>"+escapeHtml(lv_type)+" : "+escapeHtml(lv_desc)	 +"</td></tr>";
			data += "<tr>";
			if (up.get("lang").equalsIgnoreCase("ENG")){
				data += "<td class='title2'><strong>Leave_Date&nbsp;:&nbsp;</strong></td>";	
			}else{
				data += "<td class='title2'><strong>ช่วงวันที่ลา&nbsp;:&nbsp;</strong></td>";
			}
			data += "<td class='desc'>"+escapeHtml(startDate)+" - "+escapeHtml(endDate)+"</td></tr>";
			data += "<tr>";
			if (up.get("lang").equalsIgnoreCase("ENG")){
				data += "<td class='title2'><strong>Leave_Time&nbsp;:&nbsp;</strong></td>";
			}else{
				data += "<td class='title2'><strong>ช่วงเวลาที่ลา &nbsp;:&nbsp;</strong></td>";
			}			
			data += "<td class='desc'>"+escapeHtml(startTime)+" - "+escapeHtml(endTime)+"</td></tr>";
			data += "</table></font>";			
			data += "<table cellspacing='1' cellpadding='1' width='100%' align='center' border='0'>";
			data += "<tr align='center' bgcolor='#0099cc'>";
			if (up.get("lang").equalsIgnoreCase("ENG")){
				data += "<td class='txt_normal'><strong>Date&nbsp;</strong></td>";
				data += "<td class='txt_normal'><strong>Day&nbsp;</strong></td>";
				data += "<td class='txt_normal'><strong>Working_Time&nbsp;</strong></td>";				
				data += "<td class='txt_normal'><strong>Leave_Time&nbsp;</strong></td>";
				data += "<td class='txt_normal'><strong>Leave_Total&nbsp;</strong></td>";
			}else{
				data += "<td class='txt_normal'><strong>วันที่&nbsp;</strong></td>";
				data += "<td class='txt_normal'><strong>วัน&nbsp;</strong></td>";
				data += "<td class='txt_normal'><strong>เวลาทำงาน&nbsp;</strong></td>";				
				data += "<td class='txt_normal'><strong>ชม. ลา&nbsp;</strong></td>";
				data += "<td class='txt_normal'><strong>รวมลา&nbsp;</strong></td>";	
			}
			data += "</tr>";
			
			
			int hm_size = hm.size();
			// Entries are read under integer keys 1 through size, so the map's keys are expected
			// to run from 1 with no gaps. A missing key yields a null entry, the following
			// getString call throws, and the catch logs it, leaving the day table unclosed.
			for(int i=1;i<=hm_size;i++){
				MyHashMap hmData = (MyHashMap)hm.get(i);
				// One Mtime0 lookup per day fetches the description for that day's TIME0ID.
				DbInquiry inqTimet = getInquiry("Mtime0","*","time0id='"+hmData.getString("TIME0ID")+"'","",up);
				if(inqTimet.next())	{
					time_desc = inqTimet.getString("tdesc");
				}
				data += "<tr align='center'>";				
				// DT_BG is parsed into a calendar, which prints the date cell through getDDMMYYYY
				// and the day cell through getDOWTHI.
				CscCalendar cs = new CscCalendar(hmData.getString("DT_BG"));
				data += "<td class='desc'>"+cs.getDDMMYYYY()+"</td>";
				data += "<td class='desc'>"+cs.getDOWTHI()+"</td>";
				data += "<td class='desc'>"+hmData.getString("TIME0ID")+" : "+time_desc+"</td>";
				// Reset so that a later day whose TIME0ID has no Mtime0 row shows an empty
				// description instead of the previous day's.
				time_desc = "";
				// the first day starts at the requested start time
				if(i==1){
					// startTime is shown as typed, escaped but not passed through df, while TM_EN
					// goes through df; for example "17" prints as 17.00.
					data += "<td class='desc'>"+escapeHtml(startTime)+" - "+df.format(Double.parseDouble(hmData.getString("TM_EN")))+"</td>";
				}else{
					data += "<td class='desc'>"+df.format(Double.parseDouble(hmData.getString("TM_BG")))+" - "+df.format(Double.parseDouble(hmData.getString("TM_EN")))+"</td>";
				}
				
				// LV fills the Leave Total column, formatted like the times, so "0.5" prints as
				// 0.50.
				data += "<td class='desc'>"+df.format(Double.parseDouble(hmData.getString("LV")))+"</td>";	
				data += "</tr>";				
			}
			data += "</table>";
		}catch(Exception e){
			MyLog.error(this,e);
		}
		data += getBelowFrame();
		return data;
	}
	
	/**
	 * Performs the same record setup, lookups and per-day loop as getDWRData, but uses the
	 * row-title, column-label, column-data, row-header and row-data classes with fixed column
	 * widths. Every day, including the first, shows its leave time from TM_BG to TM_EN.
	 */
	public String getDWRDataService(String[] params){	
		setUProfile();
		String data = "";
		data += getHeaderFrame();
		
        //0 emp;1 leave_type;2 dateb;3 timeb;4 datef;5 timef;6 amount_leave;7 type_leave_value;8 hour_leave
        String emp = chkEmptyData(params,0);//emp
        String lv_type = chkEmptyData(params,1);//lv_type        
        String startDate = chkEmptyData(params,2); //startDate
        String startTime = chkEmptyData(params,3);//startTime
        String endDate = chkEmptyData(params,4);//endDate
        String endTime = chkEmptyData(params,5);//endTime
        float amoutLeave = Float.parseFloat(chkEmptyData(params,6));
        int typeLeave = Integer.parseInt(chkEmptyData(params,7));
        float hourLeave = Float.valueOf(chkEmptyData(params,8)).floatValue();
		try{
			Tabsent_nstda rec = (Tabsent_nstda) new InitialRecord(up).getDbRecord("TABSENT_NSTDA");
			
			rec.set("ABSENTID","0");
			rec.set("EMPLOYEEID",emp);
			rec.set("TYPE_ABSENT",lv_type);
			rec.set("START_DATE",startDate);
			rec.set("START_TIME",startTime);
			rec.set("END_DATE",endDate);
			rec.set("END_TIME",endTime);
			rec.set("COMPANYID",up.get("companyid"));
			rec.set("LEAVE_FORMAT",typeLeave);
			if(typeLeave==0){
				rec.set("LEAVE_DAY",amoutLeave);
			}else{
				rec.set("LEAVE_HOUR",hourLeave);
			}
			MyTreeMap hm = rec.getDWRData();
			MyLog.debug(this, "===="+hm);
			String lv_desc = "";
			String time_desc = "";
			// quotes are doubled so the leave type stays inside the SQL literal
			DbInquiry inqEvent = getInquiry("Meventgrp","*","eventgrpid='"+String.valueOf(lv_type).replace("'","''")+"'","",up);
			if(inqEvent.next())
				lv_desc = inqEvent.getString("tdesc");
			data += "<table cellspacing='1' cellpadding='0' width='100%' align='center' border='0' >";
			data += "<tr>";
			if (up.get("lang").equalsIgnoreCase("ENG")){
				data += "<td colspan='2' align='center' class='row-title'>Leave Request Information</td></tr>";
			}else{
				data += "<td colspan='2' align='center' class='row-title'>ข้อมูลจำนวนวันที่ลา</td></tr>";
			}
			
			data += "<tr>";
			if (up.get("lang").equalsIgnoreCase("ENG")){
				data += "<td class='column-label' width='25%'>Leave Type</td>";
			}else{
				data += "<td class='column-label' width='25%'>ประเภทการลา</td>";
			}			
			data += "<td class='column-data' width='75%'>"+escapeHtml(lv_type)+" : "+escapeHtml(lv_desc)	 +"</td></tr>";
			data += "<tr>";
			if (up.get("lang").equalsIgnoreCase("ENG")){
				data += "<td class='column-label' width='25%'>Leave Date</td>";
			}else{
				data += "<td class='column-label' width='25%'>ช่วงวันที่ลา</td>";
			}			
			data += "<td class='column-data' width='75%'>"+escapeHtml(startDate)+" - "+escapeHtml(endDate)+"</td></tr>";
			data += "<tr>";
			if (up.get("lang").equalsIgnoreCase("ENG")){
				data += "<td class='column-label' width='25%'>Leave Time</td>";
			}else{
				data += "<td class='column-label' width='25%'>ช่วงเวลาที่ลา</td>";
			}			
			data += "<td class='column-data' width='75%'>"+escapeHtml(startTime)+" - "+escapeHtml(endTime)+"</td></tr>";
			data += "</table></font>";			
			data += "<table cellspacing='1' cellpadding='1' width='100%' align='center' border='0'>";
			data += "<tr>";
			if (up.get("lang").equalsIgnoreCase("ENG")){
				data += "<td class='row-header' width='15%'>Date&nbsp;</td>";
				data += "<td class='row-header' width='10%'>Day&nbsp;</td>";
				data += "<td class='row-header' width='45%'>Working Time&nbsp;</td>";				
				data += "<td class='row-header' width='20%'>Leave Time&nbsp;</td>";
				data += "<td class='row-header' width='10%'>Leave Total&nbsp;</td>";
			}else{
				data += "<td class='row-header' width='15%'>วันที่&nbsp;</td>";
				data += "<td class='row-header' width='10%'>วัน&nbsp;</td>";
				data += "<td class='row-header' width='45%'>เวลาทำงาน&nbsp;</td>";				
				data += "<td class='row-header' width='20%'>ชม. ลา&nbsp;</td>";
				data += "<td class='row-header' width='10%'>รวมลา&nbsp;</td>";	
			}
			data += "</tr>";
			
			// Same 1-through-size key walk as getDWRData, with the same reliance on gap-free keys.
			int hm_size = hm.size();
			for(int i=1;i<=hm_size;i++){
				MyHashMap hmData = (MyHashMap)hm.get(i);
				DbInquiry inqTimet = getInquiry("Mtime0","*","time0id='"+hmData.getString("TIME0ID")+"'","",up);
				if(inqTimet.next())	{
					time_desc = inqTimet.getString("tdesc");
				}
				data += "<tr align='center'>";				
				CscCalendar cs = new CscCalendar(hmData.getString("DT_BG"));
				data += "<td class='row-data'>"+cs.getDDMMYYYY()+"</td>";
				data += "<td class='row-data'>"+cs.getDOWTHI()+"</td>";
				data += "<td class='row-data'>"+hmData.getString("TIME0ID")+" : "+time_desc+"</td>";
				time_desc = "";
				
				data += "<td class='row-data'>"+df.format(Double.parseDouble(hmData.getString("TM_BG")))+" - "+df.format(Double.parseDouble(hmData.getString("TM_EN")))+"</td>";
				
				data += "<td class='row-data'>"+df.format(Double.parseDouble(hmData.getString("LV")))+"</td>";	
				data += "</tr>";				
			}
			data += "</table>";
		}catch(Exception e){
			MyLog.error(this,e);
		}
		data += getBelowFrame();
		return data;
	}
	
	/**
	 * Returns the start time, end date and end time that rec.getWorkingDateTime finds for an
	 * employee and start date. The array is sized to the map's entry count but filled only when
	 * that count is above two, so a map with one or two entries yields an array of nulls. A
	 * failure inside the try leaves the result null.
	 */
	public String[] getWorkingDateTime(String[] params){
		
		if(up == null)
			setUProfile();
		
		String empid 	 		= chkEmptyData(params,0);
		String startdate 		= chkEmptyData(params,1);
		String[] data			= null;
		try{		
			Tabsent_nstda rec = (Tabsent_nstda)new InitialRecord(up).getDbRecord("Tabsent_nstda");

			rec.set("EMPLOYEEID",empid);
			rec.set("COMPANYID",up.get("COMPANYID"));
			rec.set("START_DATE",startdate);
			
			MyHashMap hmData = rec.getWorkingDateTime(empid, startdate);
			data = new String[hmData.size()];
			// Indexes 0 to 2 are written only after the length check, so a short map cannot cause
			// an ArrayIndexOutOfBoundsException.
			if(data.length > 2){
				data[0] = hmData.getString("START_TIME");
				data[1] = hmData.getString("END_DATE");
				data[2] = hmData.getString("END_TIME");
			}
			
		}catch(Exception e){
			MyLog.error(this,e);
		}
		return data;
	}
	
	/**
	 * Returns what ChkTimeOverLap.chkTimeOverlap reports for the absent fields. The result starts
	 * as true, so any exception is logged and the method returns true.
	 */
	public boolean chkDuplicateLeave(String[] absent){
		boolean chkOverLap = true;
		
		try{
			
			setUProfile();
			
			ChkTimeOverLap chkTOverLap = new ChkTimeOverLap();			
			chkTOverLap.setProp(absent, up);
			
			chkOverLap = chkTOverLap.chkTimeOverlap();    
		
		}catch(Exception e){
			MyLog.error("!! Error : chkDuplicateLeave !!", e);
		}
		
		return chkOverLap; 
	}
	
	/**
	 * Performs the same check as chkDuplicateLeave, but passes absid to setExceptDocId before
	 * chkTimeOverlap runs. On error it logs the same chkDuplicateLeave message and returns true.
	 */
	public boolean chkDuplicateLeaveNissan(String[] absent, String absid){
		boolean chkOverLap = true;
		
		try{
			
			setUProfile();
			
			ChkTimeOverLap chkTOverLap = new ChkTimeOverLap();			
			chkTOverLap.setProp(absent, up);
			chkTOverLap.setExceptDocId(absid);
			
			chkOverLap = chkTOverLap.chkTimeOverlap();  
			
		}catch(Exception e){
			MyLog.error("!! Error : chkDuplicateLeave !!", e);
		}
		
		return chkOverLap; 
	}
	
	
	/**
	 * Builds the same record as getDWRLeave from fourteen positional parameters, without setColumn
	 * or leaveused. It then adds the period bounds from indices 12 and 13 and the caller's absid
	 * and mode before computing the flag. Returns "0" if the record work throws. As in
	 * getDWRLeave, parameters 6 to 8 must be numeric, or the parse throws out of the method.
	 */
	public String getLeaveWithExceptId(String[] params, String absid, String mode){	
			
		String flag = "0";
		if(up == null)
			setUProfile();
		
		CscCalendar cs = new CscCalendar();		
		CheckNull chknull = new CheckNull();  
		// start exception leave column
		String st_period;
		String en_period;
		String exc_absendid;
		
        // 0 			emp;
        // 1 			leave_type
        // 2 			startDate;
        // 3 			startTime;
        // 4 			endDate;
        // 5 			endTime;
        // 6 			amountLeave;
        // 7 			type_leave_value;
        // 8 			hour_leave;
        // 9 			used;
        // 10 		request;
        // 11 		absentid;
        // 12 		st_period;
        // 13 		en_period;
        String emp = chkEmptyData(params,0);
        String lv_type = chkEmptyData(params,1);
        String startDate = chkEmptyData(params,2);
        String startTime = chkEmptyData(params,3);
        String endDate = chkEmptyData(params,4);
        String endTime = chkEmptyData(params,5);
        float amoutLeave = Float.parseFloat(chkEmptyData(params,6));
        int typeLeave = Integer.parseInt(chkEmptyData(params,7));
        float hourLeave = Float.valueOf(chkEmptyData(params,8)).floatValue(); 
        String used = chkEmptyData(params,9); 
        
        String chkDateRequest =  chknull.chkNullString(chkEmptyData(params,10));
        String absentid =  chknull.chkNullString(chkEmptyData(params,11));
        
        st_period = chknull.chkNullString(chkEmptyData(params,12));
        en_period = chknull.chkNullString(chkEmptyData(params,13));
        
       exc_absendid = absid;
       
        String reqDate= cs.getDDMMYYYY();
        float reqTime = cs.getCSCTime();
        
        HashMap param = new HashMap();
        // Any non-empty value is forwarded, so callers that must not trigger the date-request
        // check have to send an empty string here.
        if(!(chkDateRequest.equals(""))){
        	param.put("chkdaterequest", chkDateRequest);
        }
		try{
			Tabsent_nstda rec = (Tabsent_nstda) new InitialRecord(up).getDbRecord("TABSENT_NSTDA");
			
			rec.setParam(param);
			
			if(absentid.equals("")){
				rec.set("ABSENTID","0");
			}else{
				rec.set("ABSENTID",absentid);
			}
			
			rec.set("EMPLOYEEID",emp);
			rec.set("TYPE_ABSENT",lv_type);
			rec.set("START_DATE",startDate);
			rec.set("START_TIME",startTime);
			rec.set("END_DATE",endDate);
			rec.set("END_TIME",endTime);
			rec.set("COMPANYID",up.get("companyid"));
			rec.set("LEAVE_FORMAT",typeLeave);
			rec.set("REQUEST_DATE",reqDate);
			rec.set("REQUEST_TIME",reqTime);
			
			if(typeLeave==0){
				rec.set("LEAVE_DAY",amoutLeave);
			}else{
				rec.set("LEAVE_HOUR",hourLeave);
			}
			
			//Exception set
			rec.set("st_period",st_period);
			rec.set("en_period",en_period);
			// absid and mode reach calulateLeaveRemain only through these record fields. The
			// call's own arguments are the same five that getDWRLeave passes.
			rec.set("exc_absentid",exc_absendid);
			rec.set("exc_mode",mode);
			
			
			flag = rec.calulateLeaveRemain(amoutLeave,typeLeave,hourLeave,used,chkDateRequest);			
			
			
		}catch(Exception e){
			MyLog.error(this,e);
		}		
		return flag;
	}

}
