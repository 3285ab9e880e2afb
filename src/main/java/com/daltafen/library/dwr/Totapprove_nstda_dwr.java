/*
 * Renders one employee's daily attendance records for a date range as an HTML table, placed
 * between the base class's header and footer frames. getDWRData reads the employee code and the
 * start and end dates from params. It writes a title row and a column header row in English or
 * Thai, depending on the profile language. It then queries Ttime_current1 and appends one row per
 * record in dateid order. escapeHtml encodes the employee code and name shown in the title.
 */
package com.daltafen.library.dwr;

import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;

import java.text.DecimalFormat;

public class Totapprove_nstda_dwr extends DWR_base{
	/**
	 * Shared two-decimal formatter for the numeric cells, so 7.5 renders as 7.50 and 0 as 0.00.
	 */
	DecimalFormat df =new DecimalFormat("0.00");
	 public String getDWRData(String[] params) {
	  // Loads the user profile into up before it is read for the language and passed to the
	  // inquiry.
	  setUProfile();
	  String data="";
	  data+=getHeaderFrame();
	  // Values are read through chkEmptyData: index 0 is the employee, index 1 the start date and
	  // index 2 the end date.
	  String empCode=chkEmptyData(params,0);
	  String startDate=chkEmptyData(params,1);
	  String endDate=chkEmptyData(params,2);
	  try {
	   CscCalendar cs1=new CscCalendar(startDate);
	   CscCalendar cs2=new CscCalendar(endDate);
	   data+="<table cellspacing='1' cellpadding='0' width='98%' align='center' border='0'>";
	    data+="<tr bgcolor='#0099cc'>";
	    // Any lang value other than ENG, in any letter case, gets the Thai labels; both branches
	    // emit the same eight columns and close the title row.
	    if (up.get("lang").equalsIgnoreCase("ENG")) {
	     data+="<td colspan='8' align='center' class='txt_normal'><strong>&nbsp;:&nbsp;Working Information&nbsp;:&nbsp;"+escapeHtml(empCode)+"&nbsp;:&nbsp;"+escapeHtml(getEmployeeName(empCode))+"&nbsp;:&nbsp;</strong></td>";
	     data+="</tr>";
	     data+="<tr align='center' bgcolor='#0099cc'>";
	     data+="<td class='txt_normal' width='15%'><strong>Date&nbsp;</strong></td>";
	     data+="<td class='txt_normal' width='40%'><strong>Time Code&nbsp;</strong></td>";
	     data+="<td class='txt_normal' width='10%'><strong>Day Type&nbsp;</strong></td>";
	     data+="<td class='txt_normal' width='10%'><strong>Time In&nbsp;</strong></td>";
	     data+="<td class='txt_normal' width='10%'><strong>Time Out&nbsp;</strong></td>";
	     data+="<td class='txt_normal' width='5%'><strong>Late&nbsp;</strong></td>";
	     data+="<td class='txt_normal' width='5%'><strong>Leave&nbsp;</strong></td>";
	     data+="<td class='txt_normal' width='5%'><strong>OT&nbsp;</strong></td>";
	    } else {
	     data+="<td colspan='8' align='center' class='txt_normal'><strong>&nbsp;:&nbsp;ข้อมูลการทำงาน&nbsp;:&nbsp;"+escapeHtml(empCode)+"&nbsp;:&nbsp;"+escapeHtml(getEmployeeName(empCode))+"&nbsp;:&nbsp;</strong></td>";
	     data+="</tr>";
	     data+="<tr align='center' bgcolor='#0099cc'>";
	     data+="<td class='txt_normal' width='15%'><strong>วันที่&nbsp;</strong></td>";
	     data+="<td class='txt_normal' width='40%'><strong>รหัสกะ&nbsp;</strong></td>";
	     data+="<td class='txt_normal' width='10%'><strong>ประเภทวัน&nbsp;</strong></td>";
	     data+="<td class='txt_normal' width='10%'><strong>เวลารูดเข้า&nbsp;</strong></td>";
	     data+="<td class='txt_normal' width='10%'><strong>เวลารูดออก&nbsp;</strong></td>";
	     data+="<td class='txt_normal' width='5%'><strong>ชม. สาย&nbsp;</strong></td>";
	     data+="<td class='txt_normal' width='5%'><strong>ชม. ลา&nbsp;</strong></td>";
	     data+="<td class='txt_normal' width='5%'><strong>ชม. OT&nbsp;</strong></td>";
	    }
	    data+="</tr>";
	   // Single quotes in the employee code are doubled so the value stays inside its SQL literal,
	   // and both dates are written as YYYYMMDD so that BETWEEN includes the first and last day.
	   String filter="employeeid='"+String.valueOf(empCode).replace("'", "''")+"' and (dateid between '"+cs1.getYYYYMMDD()+"' "+
	             "and '"+cs2.getYYYYMMDD()+"')";
	   // Rows come back sorted by dateid, so the table runs in date order; an empty result leaves
	   // only the two header rows.
	   DbInquiry inq = getInquiry("Ttime_current1","*",filter,"dateid",up);
	    while (inq.next()) {
	   
	     CscCalendar cs = new CscCalendar(inq.getString("dateid"));
	     data+="<tr align='center'>";
	     data+="<td class='txt_normal' width='12%'>"+cs.getDDMMYYYY()+"</td>";
	     data+="<td class='txt_normal' width='40%'>"+inq.getString("time0id")+" : "+getTimeDesc(inq.getString("time0id"))+"</td>";
	     data+="<td class='txt_normal' width='9%'>"+inq.getString("eventgrp")+"</td>";
	     // Time in and time out are read as strings and parsed, so a non-numeric value throws
	     // NumberFormatException. That drops the remaining rows and the closing table tag, but the
	     // footer frame is still appended.
	     data+="<td class='txt_normal' width='9%'>"+ df.format(Double.parseDouble(inq.getString("m_tm_bg")))+"</td>"; //TIME_IN 
	     data+="<td class='txt_normal' width='9%'>"+ df.format(Double.parseDouble(inq.getString("m_tm_en"))) +"</td>"; //TIME_OUT 
	     data+="<td class='txt_normal' width='7%'>"+ df.format(inq.getCurrentDbRecord().getDouble("lt")) +"</td>"; // LATE
	     data+="<td class='txt_normal' width='7%'>"+ df.format(inq.getCurrentDbRecord().getDouble("m_lv")) +"</td>"; // LEAVE
	     data+="<td class='txt_normal' width='7%'>"+ df.format(inq.getCurrentDbRecord().getDouble("ac_ot")) +"</td>"; // OT
	     data+="</tr>";
	    }
	   data+="</table>";
	  } catch(Exception e) { MyLog.error(this,e); }
	  data+=getBelowFrame();
	  return data;
	 }

	 /**
	  * Encodes the five characters that carry meaning in HTML text and attributes; a null value
	  * becomes the text null, and a<b becomes a&lt;b.
	  */
	 private static String escapeHtml(Object value) {
	  String s = String.valueOf(value);
	  StringBuilder sb = new StringBuilder(s.length());
	  for (int i = 0; i < s.length(); i++) {
	   char ch = s.charAt(i);
	   switch (ch) {
	    case '<': sb.append("&lt;"); break;
	    case '>': sb.append("&gt;"); break;
	    case '&': sb.append("&amp;"); break;
	    case '"': sb.append("&quot;"); break;
	    case '\'': sb.append("&#39;"); break;
	    default: sb.append(ch);
	   }
	  }
	  return sb.toString();
	 }
	}
