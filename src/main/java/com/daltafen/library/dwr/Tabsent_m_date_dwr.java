/*
 * Builds an HTML fragment that previews how a leave request over a date range splits into per-day
 * leave. getDWRData fills a TABSENT_M_DATE record from the request arguments and the profile's
 * company, then asks that record for its per-day breakdown. It looks up the leave type's
 * description and each day's working-time description, and renders a summary table and a detail
 * table between the header and below frames. The two escape helpers are applied to argument- and
 * data-derived values before they go into SQL filters or HTML.
 */
package com.daltafen.library.dwr;

import com.daltafen.library.database.MyHashMap;
import com.daltafen.library.databean.Tabsent_m_date;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.MyTreeMap;

import java.text.DecimalFormat;

public class Tabsent_m_date_dwr extends DWR_base {
	/**
	 * Shared formatter for times and totals with two fixed decimals, so 8.5 shows as "8.50" and 4
	 * as "4.00".
	 */
	DecimalFormat df = new DecimalFormat("0.00");
	
	public String getDWRData(String args[]) {
		// Called before any read of up for companyid and lang.
		setUProfile();		
		String data = "";
		data += getHeaderFrame();
		
		// Arguments by position: 0 employee, 1 leave type, 2 start date, 3 end date.
		String emp = chkEmptyData(args,0);
		String lv_type = chkEmptyData(args,1);
		String startDate = chkEmptyData(args,2);
		String endDate = chkEmptyData(args,3);	
		
		try {
			Tabsent_m_date rec = (Tabsent_m_date)new InitialRecord(up).getDbRecord("TABSENT_M_DATE");
			rec.set("ABSENTID", "0");
			rec.set("EMPLOYEEID", emp);
			rec.set("TYPE_ABSENT", lv_type);
			rec.set("START_DATE", startDate);
			rec.set("END_DATE", endDate);
			// ABSENTID is fixed at "0" above, and the company comes from the profile, not from
			// args.
			rec.set("COMPANYID", up.get("companyid"));
			// The loop below reads keys "1" up to the map's size, so the breakdown must hold
			// consecutive string keys starting at 1.
			MyTreeMap hm = rec.getDWRData();
			MyLog.debug(this, "===="+hm);
			
			String lv_desc = "";
			String time_desc = "";
			// The type is escaped because it sits inside a quoted literal. Only the first match
			// supplies the description, and with no match the type is shown with an empty
			// description.
			DbInquiry inqEvent = getInquiry("Meventgrp","*", "eventgrpid='"+escapeSql(lv_type)+"'","",up);
			if(inqEvent.next()){
				lv_desc = inqEvent.getString("tdesc");
			}
			
			data += "<table cellspacing='1' cellpadding='0' width='100%' align='center' border='0' >";
			data += "<tr bgcolor='#0099cc'>";
			// Any lang other than ENG (case ignored) gets the Thai labels, and every heading below
			// follows the same rule.
			if(up.get("lang").equalsIgnoreCase("ENG")){
				data += "<td colspan='2' align='center' class='txt_normal'><strong>&nbsp;:&nbsp;Leave Request Information&nbsp;:&nbsp;</strong></td>";
			}else{
				data += "<td colspan='2' align='center' class='txt_normal'><strong>&nbsp;:&nbsp;ข้อมูลจำนวนวันที่ลา&nbsp;:&nbsp;</strong></td>";
			}			
			data += "</tr>";
			
			data += "<tr>";
			if(up.get("lang").equalsIgnoreCase("ENG")){
				data += "<td class='title2'><strong>Leave Type&nbsp;:&nbsp;</strong></td>";
			}else{
				data += "<td class='title2'><strong>ประเภทการลา&nbsp;:&nbsp;</strong></td>";
			}			
			data += "<td class='desc'>"+escapeHtml(lv_type)+" : "+lv_desc+"</td>";
			data += "</tr>";
			
			data += "<tr>";
			if(up.get("lang").equalsIgnoreCase("ENG")){
				data += "<td class='title2'><strong>Leave_Date&nbsp;:&nbsp;</strong></td>";
			}else{
				data += "<td class='title2'><strong>ช่วงวันที่ลา&nbsp;:&nbsp;</strong></td>";
			}			
			data += "<td class='desc'>"+escapeHtml(startDate)+" - "+escapeHtml(endDate)+"</td>";
			data += "</tr>";
			data += "</table>";
			data += "</font>";
			
			
			data += "<table cellspacing='1' cellpadding='1' width='100%' align='center' border='0'>";
			data += "<tr align='center' bgcolor='#0099cc'>";
			if(up.get("lang").equalsIgnoreCase("ENG")){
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
			for(int i=1;i<=hm_size;i++){
				MyHashMap hmData = (MyHashMap)hm.get(String.valueOf(i));
				
				// Each day costs one lookup of its working-time code. time_desc is reset so that a
				// day without a match does not show the previous day's text.
				DbInquiry inqTimet = getInquiry("Mtime0","*", "time0id='"+escapeSql(hmData.getString("TIME0ID"))+"'","",up);
				time_desc = "";
				if(inqTimet.next()){
					time_desc = inqTimet.getString("tdesc");
				}
				
				data += "<tr align='center'>";
				// DT_BG is parsed once and feeds both the date column and the Thai weekday column.
				CscCalendar cs = new CscCalendar(hmData.getString("DT_BG"));				
				data += "<td class='desc'>"+cs.getDDMMYYYY()+"</td>";
				data += "<td class='desc'>"+cs.getDOWTHI()+"</td>";
				data += "<td class='desc'>"+escapeHtml(hmData.getString("TIME0ID"))+" : "+time_desc+"</td>"; 
				// TM_BG, TM_EN and LV must parse as numbers, so a TM_BG of "8.5" renders as
				// "8.50". A non-numeric value throws into the catch.
				data += "<td class='desc'>"+df.format(Double.parseDouble(hmData.getString("TM_BG")))+" - "+df.format(Double.parseDouble(hmData.getString("TM_EN")))+"</td>";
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
		// Null passes through unchanged, and O'Neil becomes O''Neil.
		return value == null ? null : value.replace("'", "''");
	}
	
	// encodes HTML special characters so a value shows as plain text
	private static String escapeHtml(String value) {
		if (value == null) {
			return null;
		}
		// Sized to the input because most characters are copied unchanged.
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			// Ampersand is encoded too, so "a&b<c" becomes "a&amp;b&lt;c".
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
