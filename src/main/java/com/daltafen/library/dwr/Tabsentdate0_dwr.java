/*
 * Builds an HTML fragment that previews a single-day absence made of up to five timed leave
 * entries. getDWRData reads the employee, the date and five argument groups. Each group whose flag
 * is "1" becomes a TABSENTDATE1 line, numbered in order, and those lines are attached as the child
 * table of a TABSENTDATE0 record. That record's breakdown rows are then enriched with working-time
 * and leave-type descriptions from lookups and rendered between the header and below frames. The
 * escape helpers guard values placed in SQL filters and in HTML.
 */
package com.daltafen.library.dwr;

import com.daltafen.library.database.MyHashMap;
import com.daltafen.library.databean.Tabsentdate0;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.DbTable;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.session.InitialTable;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.MyTreeMap;

import java.text.DecimalFormat;

public class Tabsentdate0_dwr extends DWR_base {
	/**
	 * Two fixed decimals for times and totals, so 13 renders as "13.00".
	 */
	DecimalFormat df = new DecimalFormat("0.00");
	
	public String getDWRData(String args[]) {
		setUProfile();		
		String data = "";
		data += getHeaderFrame();
		
		// Arguments 0 and 1 are the employee and the absence date. Five groups of five values
		// follow, where group k starts at index 2+5(k-1): flag, a value this method does not keep,
		// leave type, start time, end time. Group 3, for example, starts at 12, with its type at
		// 14.
		String emp = chkEmptyData(args,0);
		String absent_date = chkEmptyData(args,1);
		
		String chk1 = chkEmptyData(args,2);		
		chkEmptyData(args,3);
		String absent_type1 = chkEmptyData(args,4);
		String start_time1 = chkEmptyData(args,5);
		String end_time1 = chkEmptyData(args,6);
		
		String chk2 = chkEmptyData(args,7);		
		chkEmptyData(args,8);
		String absent_type2 = chkEmptyData(args,9);
		String start_time2 = chkEmptyData(args,10);
		String end_time2 = chkEmptyData(args,11);
		
		String chk3 = chkEmptyData(args,12);		
		chkEmptyData(args,13);
		String absent_type3 = chkEmptyData(args,14);
		String start_time3 = chkEmptyData(args,15);
		String end_time3 = chkEmptyData(args,16);
		
		String chk4 = chkEmptyData(args,17);		
		chkEmptyData(args,18);
		String absent_type4 = chkEmptyData(args,19);
		String start_time4 = chkEmptyData(args,20);
		String end_time4 = chkEmptyData(args,21);
		
		String chk5 = chkEmptyData(args,22);		
		chkEmptyData(args,23);
		String absent_type5 = chkEmptyData(args,24);
		String start_time5 = chkEmptyData(args,25);
		String end_time5 = chkEmptyData(args,26);		
		
		try {	
			
			// All selected lines are added to this table before putChild and getDWRData run, so
			// the breakdown sees every selected entry.
			DbTable dbLeave = new InitialTable(up).getDbTable("TABSENTDATE1");
			// loop counts only the selected groups, so LINE_NO stays consecutive. With only groups
			// 2 and 4 selected, they get LINE_NO 1 and 2.
			int loop = 1;
			// Only the exact string "1" selects a group. Any other value skips the group and
			// leaves loop unchanged.
			if(chk1.equals("1")){
				DbRecord recLeave = dbLeave.getNewRecord();
				recLeave.set("ABSENTID","0");	
				recLeave.set("COMPANYID",up.get("companyid"));				
				recLeave.set("LINE_NO",loop);
				recLeave.set("START_TIME", start_time1);
				recLeave.set("END_TIME", end_time1);
				recLeave.set("TYPE_ABSENT", absent_type1);
				dbLeave.putNewRecord(recLeave);
				loop++;
			}
						
			if(chk2.equals("1")){
				DbRecord recLeave = dbLeave.getNewRecord();
				recLeave.set("ABSENTID","0");			
				recLeave.set("COMPANYID",up.get("companyid"));				
				recLeave.set("LINE_NO",loop);
				recLeave.set("START_TIME", start_time2);
				recLeave.set("END_TIME", end_time2);
				recLeave.set("TYPE_ABSENT", absent_type2);
				dbLeave.putNewRecord(recLeave);
				loop++;
			}
					
			if(chk3.equals("1")){
				DbRecord recLeave = dbLeave.getNewRecord();
				recLeave.set("ABSENTID","0");			
				recLeave.set("COMPANYID",up.get("companyid"));				
				recLeave.set("LINE_NO",loop);
				recLeave.set("START_TIME", start_time3);
				recLeave.set("END_TIME", end_time3);
				recLeave.set("TYPE_ABSENT", absent_type3);
				dbLeave.putNewRecord(recLeave);
				loop++;
			}
			
			if(chk4.equals("1")){
				DbRecord recLeave = dbLeave.getNewRecord();
				recLeave.set("ABSENTID","0");	
				recLeave.set("COMPANYID",up.get("companyid"));
				recLeave.set("LINE_NO",loop);
				recLeave.set("START_TIME", start_time4);
				recLeave.set("END_TIME", end_time4);
				recLeave.set("TYPE_ABSENT", absent_type4);
				dbLeave.putNewRecord(recLeave);
				loop++;
			}
				
			if(chk5.equals("1")){
				DbRecord recLeave = dbLeave.getNewRecord();
				recLeave.set("ABSENTID","0");
				recLeave.set("COMPANYID",up.get("companyid"));
				recLeave.set("LINE_NO",loop);
				recLeave.set("START_TIME", start_time5);
				recLeave.set("END_TIME", end_time5);
				recLeave.set("TYPE_ABSENT", absent_type5);
				dbLeave.putNewRecord(recLeave);
				loop++;
			}
						
			// The header record carries the employee, the date and the profile's company. ABSENTID
			// is "0" here, as it is on each line.
			Tabsentdate0 rec = (Tabsentdate0)new InitialRecord(up).getDbRecord("TABSENTDATE0");
			rec.set("ABSENTID", "0");
			rec.set("EMPLOYEEID", emp);
			rec.set("ABSENT_DATE", absent_date);
			rec.set("COMPANYID", up.get("companyid"));
			// The line table must be attached before getDWRData so that the breakdown is computed
			// from the selected entries.
			rec.putChild(dbLeave);
			// The rows are read with keys "1" up to the map's size, so they must be consecutive
			// string keys starting at 1.
			MyTreeMap hm = rec.getDWRData();
			MyLog.debug(this, "===="+hm);
			
			data += "<table cellspacing='1' cellpadding='1' width='100%' align='center' border='0'>";
			data += "<tr align='center' bgcolor='#0099cc'>";
			// Any lang other than ENG (case ignored) gets the Thai headings.
			if(up.get("lang").equalsIgnoreCase("ENG")){
				data += "<td class='txt_normal'><strong>Date&nbsp;</strong></td>";
				data += "<td class='txt_normal'><strong>Day&nbsp;</strong></td>";
				data += "<td class='txt_normal'><strong>Working_Time&nbsp;</strong></td>";
				data += "<td class='txt_normal'><strong>Leave Type&nbsp;</strong></td>";
				data += "<td class='txt_normal'><strong>Start Time&nbsp;</strong></td>";
				data += "<td class='txt_normal'><strong>End Time&nbsp;</strong></td>";
				data += "<td class='txt_normal'><strong>Time Total&nbsp;</strong></td>";
			}else{
				data += "<td class='txt_normal'><strong>วันที่&nbsp;</strong></td>";
				data += "<td class='txt_normal'><strong>วัน&nbsp;</strong></td>";
				data += "<td class='txt_normal'><strong>เวลาทำงาน&nbsp;</strong></td>";
				data += "<td class='txt_normal'><strong>ประเภทการลา&nbsp;</strong></td>";
				data += "<td class='txt_normal'><strong>เวลาเริ่มลา&nbsp;</strong></td>";
				data += "<td class='txt_normal'><strong>เวลาสิ้นสุดลา&nbsp;</strong></td>";
				data += "<td class='txt_normal'><strong>เวลารวม&nbsp;</strong></td>";
			}				
			data += "</tr>";
		    
			String lv_desc = "";
			String time_desc = "";
			int hm_size = hm.size();
			for(int i=1;i<=hm_size;i++){
				MyHashMap hmData = (MyHashMap)hm.get(String.valueOf(i));
				// Both descriptions are reset for each row, so a failed lookup leaves a blank
				// instead of the previous row's text.
				time_desc = "";
				lv_desc = "";
							
				DbInquiry inqTime = getInquiry("Mtime0","*", "time0id='"+escapeSql(hmData.getString("TIME0ID"))+"'","",up);
				if(inqTime.next()){
					time_desc = inqTime.getString("tdesc");
				}
				
				// EVENTGRP comes from the breakdown row, not from the argument types, so each row
				// shows the type the record assigned to it. Each row costs two lookups.
				DbInquiry inqEvent = getInquiry("Meventgrp","*", "eventgrpid='"+escapeSql(hmData.getString("EVENTGRP"))+"'","",up);
				if(inqEvent.next()){
					lv_desc = inqEvent.getString("tdesc");
				}
				data += "<tr align='center'>";
				// DT_BG feeds both the date column and the Thai weekday column.
				CscCalendar cs = new CscCalendar(hmData.getString("DT_BG"));
				data += "<td class='desc'>"+cs.getDDMMYYYY()+"</td>";
				data += "<td class='desc'>"+cs.getDOWTHI()+"</td>";
				data += "<td class='desc'>"+escapeHtml(hmData.getString("TIME0ID"))+" : "+time_desc+"</td>"; 
				data += "<td class='desc'>"+escapeHtml(hmData.getString("EVENTGRP"))+" : "+lv_desc+"</td>";
				// TM_BG, TM_EN and LV must parse as numbers. A non-numeric value throws into the
				// catch, and no further rows are added.
				data += "<td class='desc'>"+df.format(Double.parseDouble(hmData.getString("TM_BG")))+"</td>";
				data += "<td class='desc'>"+df.format(Double.parseDouble(hmData.getString("TM_EN")))+"</td>";
				data += "<td class='desc'>"+df.format(Double.parseDouble(hmData.getString("LV")))+"</td>";
				data += "</tr>";
			}
			
			
			data += "</table>";
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		
		//below frame (last)
		data += getBelowFrame();
		return data;
	}
	
	// doubles single quotes so a value can sit inside a quoted SQL literal
	protected String escapeSql(String value) {
		// Null passes through, and a'b becomes a''b.
		return value == null ? null : value.replace("'", "''");
	}
	
	// encodes HTML special characters so a value shows as plain text
	private static String escapeHtml(String value) {
		if (value == null) {
			return null;
		}
		// Capacity starts at the input length because most characters are copied unchanged.
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
}
