/*
 * Builds an HTML fragment listing the working days of the two employees in a shift exchange over a
 * date range. Both public methods take the same four positional parameters, fill a
 * TEXCHANGESHIFT_NSTDA record and call its getDWRData. They then render one table from
 * HM_EXCHANGE_ADD and one from HM_RECEIVE_ADD, between the getHeaderFrame and getBelowFrame
 * output. The two methods differ only in markup: getDWRData uses inline colours and
 * txt_normal/desc classes with a five-cell total row, while getDWRDataService uses
 * row-title/row-header/row-data classes with a spanning total cell. Hidden inputs carry each
 * table's day count and every row's date and time code in the page's form fields.
 */
package com.daltafen.library.dwr;

import com.daltafen.library.database.MyHashMap;
import com.daltafen.library.databean.Texchangeshift_nstda;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.utilities.CscCalendar;

import java.text.DecimalFormat;

public class Texchangeshift_nstda_dwr extends DWR_base
{

	/**
	 * Formats times with exactly two decimals, for example 8.5 becomes "8.50" and 17 becomes
	 * "17.00"; shared by both methods.
	 */
	DecimalFormat df = new DecimalFormat("0.00");

	/**
	 * Returns "" for null. Ampersands are replaced first so the entities added by the later
	 * replacements are not escaped again, e.g. "A&B <x>" becomes "A&amp;B &lt;x&gt;".
	 */
	private static String escapeHtml(String s)
	{
		if (s == null) return "";
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
	}
	
	public String getDWRData(String[] paramValues)
	{
		setUProfile();
		String data = "";

		data += getHeaderFrame();

		// Positions 0 to 3 of paramValues are, in order, the exchanging employee, the receiving
		// employee, the start date and the end date.
		String emp_exchange 	= chkEmptyData(paramValues, 0);
		String emp_receive 		= chkEmptyData(paramValues, 1);
		String startDate 		= chkEmptyData(paramValues, 2);
		String endDate 			= chkEmptyData(paramValues, 3);

		try
		{

			Texchangeshift_nstda rec = (Texchangeshift_nstda) new InitialRecord(up).getDbRecord("TEXCHANGESHIFT_NSTDA");

			// Every field the record needs is set here, before getDWRData is called on it.
			rec.set("TEXSHIFTID", "0");
			rec.set("EMP_EXCHANGE", emp_exchange);
			rec.set("EMP_RECEIVE", emp_receive);
			rec.set("START_DATE", startDate);
			rec.set("END_DATE", endDate);
			rec.set("COMPANYID", up.get("companyid"));

			// hm is expected to hold two MyHashMap entries, HM_EXCHANGE_ADD and HM_RECEIVE_ADD,
			// each mapping the keys "1" to "n" to one day's data.
			MyHashMap hm = rec.getDWRData();

			// 1 = exchanging employee, 2 = receiving employee
			for(int j = 1; j <= 2; j++){

				MyHashMap hmShow = null;

				String empFullName = "";
				if(j == 1){
					hmShow = (MyHashMap) hm.get("HM_EXCHANGE_ADD");
					empFullName = emp_exchange + " - " + getEmployeeName(emp_exchange);
				}else{
					hmShow = (MyHashMap) hm.get("HM_RECEIVE_ADD");
					empFullName = emp_receive + " - " + getEmployeeName(emp_receive);
				}

				// Records how many day rows follow for employee j, e.g. day_emp1 gets 3 when the
				// exchanging employee has three days.
				data += "<input type='hidden' name='day_emp"+j+"' value='"+ hmShow.size() +"'>";

				data += "<table cellspacing='1' cellpadding='0' width='100%' align='center' border='0'>";
				data += "<tr bgcolor='#0099cc'>";
				// "ENG" in any letter case selects English labels; every other language value gets
				// the Thai labels.
				if(up.get("lang").equalsIgnoreCase("ENG")){
					data += "<td colspan='5' align='center' class='txt_normal'><strong>&nbsp;:&nbsp;Working Information&nbsp;" + escapeHtml(empFullName) + "&nbsp;:&nbsp;</strong></td>";
					data += "</tr>";
					data += "<tr align='center' bgcolor='#0099cc'>";
					data += "<td class='txt_normal' width='15%'><strong>Date&nbsp;</strong></td>";
					data += "<td class='txt_normal' width='15%'><strong>Time Code&nbsp;</strong></td>";
					data += "<td class='txt_normal' width='50%'><strong>Description&nbsp;</strong></td>";
					data += "<td class='txt_normal' width='10%'><strong>Time In&nbsp;</strong></td>";
					data += "<td class='txt_normal' width='10%'><strong>Time Out&nbsp;</strong></td>";
				}
				else{
					data += "<td colspan='5' align='center' class='txt_normal'><strong>&nbsp;:&nbsp;ข้อมูลการทำงาน&nbsp;" + escapeHtml(empFullName) + "&nbsp;:&nbsp;</strong></td>";
					data += "</tr>";
					data += "<tr align='center' bgcolor='#0099cc'>";
					data += "<td class='txt_normal' width='15%'><strong>วันที่&nbsp;</strong></td>";
					data += "<td class='txt_normal' width='15%'><strong>รหัสกะ&nbsp;</strong></td>";
					data += "<td class='txt_normal' width='50%'><strong>รายละเอียด&nbsp;</strong></td>";
					data += "<td class='txt_normal' width='10%'><strong>เวลารูดเข้า&nbsp;</strong></td>";
					data += "<td class='txt_normal' width='10%'><strong>เวลารูดออก&nbsp;</strong></td>";
				}

				data += "</tr>";
	
				// Rows are read by the string keys "1" up to the map size, so they appear in key
				// order rather than map iteration order.
				for(int i = 1; i <= hmShow.size(); i++){
					
					MyHashMap hmData = (MyHashMap) hmShow.get(String.valueOf(i));
					
					data += "<tr align='center'>";
									
					// DT_BG is shown with a four-digit year, while the hidden field below stores
					// the same date with a two-digit year.
					CscCalendar cs = new CscCalendar(hmData.getString("DT_BG"));

					// Field names combine day index i and employee index j, e.g. the third day of
					// the receiving employee gives __dateexc3_emp2.
					data += "<td class='desc'>" + cs.getDDMMYYYY() + "<INPUT TYPE='hidden' NAME='__dateexc"+i+"_emp"+j+"' VALUE=" + cs.getDDMMYY() + "></td>";
					data += "<td class='desc'>" + hmData.getString("TIME0ID") + "<INPUT TYPE='hidden' NAME='__time0idexc"+i+"_emp"+j+"' VALUE=" + hmData.getString("TIME0ID") + "></td>";
					data += "<td class='desc'>" + getTimeDesc(hmData.getString("TIME0ID")) + "</td>";
					// TM_BG and TM_EN arrive as strings and are parsed to double before
					// formatting, e.g. "8.3" is shown as "8.30".
					data += "<td class='desc'>" + df.format(Double.parseDouble(hmData.getString("TM_BG"))) + "</td>";
					data += "<td class='desc'>" + df.format(Double.parseDouble(hmData.getString("TM_EN"))) + "</td>";
					
					data += "</tr>";
				}

				// The total row repeats hmShow.size() as the day count, spread over five cells to
				// line up with the columns above.
				data += "<tr>";

				if(up.get("lang").equalsIgnoreCase("ENG")){
					data += "<td class='desc' align='right'>Total&nbsp;:&nbsp;</td>";
					data += "<td class='desc' align='center'>" + hmShow.size() + "&nbsp;</td>";
					data += "<td class='desc'>Day</td>";
					data += "<td class='desc'>&nbsp;</td>";
					data += "<td class='desc'>&nbsp;</td>";
				}
				else{
					data += "<td class='desc' align='right'>รวม&nbsp;:&nbsp;</td>";
					data += "<td class='desc' align='center'>" + hmShow.size() + "&nbsp;</td>";
					data += "<td class='desc'>วัน</td>";
					data += "<td class='desc'>&nbsp;</td>";
					data += "<td class='desc'>&nbsp;</td>";
				}

				data += "</tr>";
				data += "</table>";
			}

		}
		catch (Exception e)
		{
		}
		
		// Appended after the try block, so the footer still closes the fragment when an exception
		// stopped the tables partway.
		data += getBelowFrame();

		return data;
	}

	/**
	 * Same inputs, record setup and row loop as getDWRData; only the CSS classes, the title row
	 * and the total row differ.
	 */
	public String getDWRDataService(String[] paramValues)
	{
		setUProfile();
		String data = "";

		data += getHeaderFrame();

		String emp_exchange 	= chkEmptyData(paramValues, 0);
		String emp_receive 		= chkEmptyData(paramValues, 1);
		String startDate 		= chkEmptyData(paramValues, 2);
		String endDate 			= chkEmptyData(paramValues, 3);

		try
		{

			Texchangeshift_nstda rec = (Texchangeshift_nstda) new InitialRecord(up).getDbRecord("TEXCHANGESHIFT_NSTDA");

			rec.set("TEXSHIFTID", "0");
			rec.set("EMP_EXCHANGE", emp_exchange);
			rec.set("EMP_RECEIVE", emp_receive);
			rec.set("START_DATE", startDate);
			rec.set("END_DATE", endDate);
			rec.set("COMPANYID", up.get("companyid"));

			MyHashMap hm = rec.getDWRData();

			// 1 = exchanging employee, 2 = receiving employee
			for(int j = 1; j <= 2; j++){

				MyHashMap hmShow = null;

				String empFullName = "";
				if(j == 1){
					hmShow = (MyHashMap) hm.get("HM_EXCHANGE_ADD");
					empFullName = emp_exchange + " - " + getEmployeeName(emp_exchange);
				}else{
					hmShow = (MyHashMap) hm.get("HM_RECEIVE_ADD");
					empFullName = emp_receive + " - " + getEmployeeName(emp_receive);
				}

				data += "<input type='hidden' name='day_emp"+j+"' value='"+ hmShow.size() +"'>";

				data += "<table cellspacing='1' cellpadding='0' width='100%' align='center' border='0'>";
				data += "<tr>";
				if(up.get("lang").equalsIgnoreCase("ENG")){
					// Unlike getDWRData, the title has no surrounding colons and no bold tag, and
					// takes its style from the row-title class.
					data += "<td colspan='5' align='center' class='row-title'>Working Information&nbsp;" + escapeHtml(empFullName) + "</td>";
					data += "</tr>";
					data += "<tr align='center'>";
					data += "<td class='row-header' width='15%'><strong>Date&nbsp;</strong></td>";
					data += "<td class='row-header' width='15%'><strong>Time Code&nbsp;</strong></td>";
					data += "<td class='row-header' width='50%'><strong>Description&nbsp;</strong></td>";
					data += "<td class='row-header' width='10%'><strong>Time In&nbsp;</strong></td>";
					data += "<td class='row-header' width='10%'><strong>Time Out&nbsp;</strong></td>";
				}
				else{
					data += "<td colspan='5' align='center' class='row-title'>ข้อมูลการทำงาน&nbsp;" + escapeHtml(empFullName) + "</td>";
					data += "</tr>";
					data += "<tr align='center'>";
					data += "<td class='row-header' width='15%'><strong>วันที่&nbsp;</strong></td>";
					data += "<td class='row-header' width='15%'><strong>รหัสกะ&nbsp;</strong></td>";
					data += "<td class='row-header' width='50%'><strong>รายละเอียด&nbsp;</strong></td>";
					data += "<td class='row-header' width='10%'><strong>เวลารูดเข้า&nbsp;</strong></td>";
					data += "<td class='row-header' width='10%'><strong>เวลารูดออก&nbsp;</strong></td>";
				}

				data += "</tr>";
	
				for(int i = 1; i <= hmShow.size(); i++){
					
					MyHashMap hmData = (MyHashMap) hmShow.get(String.valueOf(i));
					
					data += "<tr align='center'>";
									
					CscCalendar cs = new CscCalendar(hmData.getString("DT_BG"));

					data += "<td class='row-data'>" + cs.getDDMMYYYY() + "<INPUT TYPE='hidden' NAME='__dateexc"+i+"_emp"+j+"' VALUE=" + cs.getDDMMYY() + "></td>";
					data += "<td class='row-data'>" + hmData.getString("TIME0ID") + "<INPUT TYPE='hidden' NAME='__time0idexc"+i+"_emp"+j+"' VALUE=" + hmData.getString("TIME0ID") + "></td>";
					data += "<td class='row-data'>" + getTimeDesc(hmData.getString("TIME0ID")) + "</td>";
					data += "<td class='row-data'>" + df.format(Double.parseDouble(hmData.getString("TM_BG"))) + "</td>";
					data += "<td class='row-data'>" + df.format(Double.parseDouble(hmData.getString("TM_EN"))) + "</td>";
					
					data += "</tr>";
				}

				data += "<tr>";

				if(up.get("lang").equalsIgnoreCase("ENG")){
					data += "<td class='row-data' align='right'>Total&nbsp;:&nbsp;</td>";
					// The count and the unit share one cell spanning the remaining four columns,
					// e.g. "3 Day".
					data += "<td class='row-data' colspan='4'>&nbsp;" + hmShow.size() + "&nbsp;Day</td>";
				}
				else{
					data += "<td class='row-data' align='right'>รวม&nbsp;:&nbsp;</td>";
					data += "<td class='row-data' colspan='4'>&nbsp;" + hmShow.size() + "&nbsp;วัน</td>";
				}

				data += "</tr>";
				data += "</table>";
			}

		}
		catch (Exception e)
		{
		}
		
		data += getBelowFrame();

		return data;
	}

}
