/*
 * Renders one employee's overtime for a date and time range as an HTML table between the shared
 * frame header and footer. It fills a TOT record with the range and company, asks it for per-day
 * results, and writes one table row per result entry. The column headings are in English when the
 * profile's "lang" is "ENG", and in Thai for any other value.
 */
package com.daltafen.library.dwr;

import com.daltafen.library.database.MyHashMap;
import com.daltafen.library.databean.Tot;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;

import java.text.DecimalFormat;

public class Tot_dwr extends DWR_base {
	/**
	 * Every time and total cell is shown with exactly two decimals, so 8.5 becomes "8.50".
	 */
	DecimalFormat df = new DecimalFormat("0.00");
	
	/**
	 * params are employee code, start date, end date, start time and end time, in that order.
	 */
	public String getDWRData(String[] params) {
		setUProfile();
		String data = "";
		data += getHeaderFrame();
		
		String empCode = chkEmptyData(params, 0);
		String startDate = chkEmptyData(params, 1);
		String endDate = chkEmptyData(params, 2);
		String startTime = chkEmptyData(params, 3);
		String endTime = chkEmptyData(params, 4);
		
		try {
			Tot rec = (Tot) new InitialRecord(up).getDbRecord("TOT");
			rec.set("OTID", "0");
			rec.set("EMPLOYEEID", empCode);
			rec.set("START_DATE",startDate);
			rec.set("START_TIME", startTime);
			rec.set("END_DATE",endDate);
			rec.set("END_TIME", endTime);
			rec.set("COMPANYID", up.get("companyid"));
			// Result entries are keyed "1", "2", and so on, one per day; each holds DT_BG, DT_EN,
			// TM_BG, TM_EN and LV.
			MyHashMap hm = rec.getDWRData();
			MyLog.debug(this, "===="+hm);
			data += "<table cellspacing='1' cellpadding='1' width='100%' align='center' border='0'>";
			data += "<tr align='center' bgcolor='#0099cc'>";
			if(up.get("lang").equalsIgnoreCase("ENG")) {
				data += "<td class='txt_normal'><strong>Date&nbsp;</strong></td>";
				data += "<td class='txt_normal'><strong>Day&nbsp;</strong></td>";
				data += "<td class='txt_normal'><strong>Start Date&nbsp;</strong></td>";
				data += "<td class='txt_normal'><strong>End Date&nbsp;</strong></td>";
				data += "<td class='txt_normal'><strong>OT Total&nbsp;</strong></td>";
			} else {
				data += "<td class='txt_normal'><strong>วันที่&nbsp;</strong></td>";
				data += "<td class='txt_normal'><strong>วัน&nbsp;</strong></td>";
				data += "<td class='txt_normal'><strong>วันที่เริ่ม&nbsp;</strong></td>";
				data += "<td class='txt_normal'><strong>วันที่สิ้นสุด&nbsp;</strong></td>";
				data += "<td class='txt_normal'><strong>รวม&nbsp;</strong></td>";
			}
			data += "</tr>";
			int hm_size = hm.size();
			// Rows are fetched by number from 1 to the map size, so they appear in key order
			// rather than map iteration order.
			for(int i=1; i<=hm_size; i++) {
				MyHashMap hmData = (MyHashMap) hm.get(String.valueOf(i));
				
				data += "<tr align='center'>";
				CscCalendar cs = new CscCalendar(hmData.getString("DT_BG"));
				data += "<td class='desc'>"+cs.getDDMMYYYY()+"</td>";
				data += "<td class='desc'>"+cs.getDOWTHI()+"</td>";
				CscCalendar cs1 = new CscCalendar(hmData.getString("DT_BG"));
				CscCalendar cs2 = new CscCalendar(hmData.getString("DT_EN"));
				// Times are parsed as numbers before formatting, so a TM_BG of "17.5" shows as
				// "17.50"; a value that is not numeric throws.
				data += "<td class='desc'>"+cs1.getDDMMYYYY()+" : "+df.format(Double.parseDouble(hmData.getString("TM_BG")))+"</td>";
				data += "<td class='desc'>"+cs2.getDDMMYYYY()+" : "+df.format(Double.parseDouble(hmData.getString("TM_EN")))+"</td>";
				data += "<td class='desc'>"+df.format(Double.parseDouble(hmData.getString("LV")))+"</td>";
				data += "</tr>";
			}
			data += "</table>";
		} catch(Exception e) {
			MyLog.error(this, e);
		}
		data += getBelowFrame();
		return data;
	}
	
}
