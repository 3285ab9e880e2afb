/*
 * Builds per-month working-hour totals for each employee record over the STARTDATE to ENDDATE
 * range in param, and exposes them as extra fields. When a record with an employee id is assigned,
 * the month map is zeroed and refilled by setWorkingData. setWorkingData labels month slots, then
 * scans Ttime_current1 and Ttime_history1 rows for that employee, adding day hours (col_d_NN) and
 * work hours (col_w_NN) into the slot and the running totals. Event groups from Meventgrp, loaded
 * once, decide which weekend rows are left out. getString serves any field name containing "$"
 * from the month map.
 */
package com.daltafen.library.databean;

import com.daltafen.library.database.DataSet;
import com.daltafen.library.database.MyHashMap;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.CscTime;
import com.daltafen.library.utilities.MyLog;

import java.text.DecimalFormat;

public class Memployee_workinghour extends Memployee
{
	// ข้อมูลบางชุด เป็นรายเดือน ที่โหลดมาเก็บไว้ ก่อนนำไปแสดงผล
	MyHashMap hmDataMonth = null;

	/**
	 * Becomes true after the first record with a non-empty employee id, so the event map and month
	 * map are created and loaded only once per bean.
	 */
	boolean		flag	=	false;
	/**
	 * Both time inquiries are built on first use and kept; only their filter changes per employee.
	 */
	DbInquiry inqTimeC	=	null;
	DbInquiry inqTimeH	=	null;
	
	/**
	 * Maps eventgrpid to daytype from Meventgrp. chkSumRec only tests whether a key is present.
	 */
	MyHashMap hmEvent	=	null;
	DbInquiry inqEvent	=	null;
	
	public int assignField(DataSet rs){
		
		int temp = super.assignField(rs);
		
		// Records with an empty employeeid skip the rebuild, so hmDataMonth keeps the previous
		// employee's values.
		if(!getString("employeeid").equalsIgnoreCase("")) 
		{
			if(!flag)
			{
				hmEvent = new MyHashMap();
				initEvent();
				
				hmDataMonth = new MyHashMap();
				flag = true;
			}
			
			// The reset must come first, because setWorkingData reads each slot back from the map
			// and adds to it.
			initDataColunm(hmDataMonth);
			setWorkingData();
			System.out.println("hmDataMonth="+hmDataMonth);
		}	
		return temp;
	}
	
	private void initEvent() 
	{
		try 
		{
			if(inqEvent == null) 
			{
				inqEvent = new InitialInquiry(userPro).getDbInquiry();
				inqEvent.setSchemaName(userPro.getSchemaName());
				inqEvent.initMyTable("Meventgrp", "", "");
				inqEvent.setColumn("*");
			}

			// Refreshing on each call reloads the table. If an eventgrpid appears twice, the later
			// row's daytype overwrites the earlier one.
			inqEvent.refresh();
			while(inqEvent.next()) {
				DbRecord rec = inqEvent.getCurrentDbRecord();
				
				hmEvent.put(rec.getString("eventgrpid"), rec.getString("daytype"));
			}
		}
		catch (Exception e) {
			MyLog.error(this, e);
		}
	}
	
	private boolean chkSumRec(String event, String daytype) 
	{
		// The daytype tested is the time row's own, not the one stored in hmEvent. A row whose
		// event group is in Meventgrp and whose daytype is "6" gives false, so it is left out of
		// both sums.
		if(hmEvent.containsKey(event) && (daytype.equals("6") || daytype.equals("7"))) 
		{
			return false;
		}
		else
		{
			return true;
		}
	}
	
	private void initDataColunm(MyHashMap hm) 
	{
		for(int j=1;j<=12;j++){
			String mm = String.valueOf(j);
			// Zero-padding gives keys such as col_d_03, matching the "00" format setWorkingData
			// uses for slot numbers.
			if(j<=9) mm = "0"+j;
			
			hm.put("col_d_"+mm,new Float(0));
			hm.put("col_w_"+mm,new Float(0));
			// The month-name key starts as a Float zero placeholder. setWorkingData replaces it
			// with a text label for every slot inside the date range.
			hm.put("col_name_"+mm,new Float(0));
		}
		
		hm.put("col_d_total",new Float(0));
		hm.put("col_w_total",new Float(0));
	}
	
	private void setWorkingData(){
		
		DecimalFormat df = new DecimalFormat("00");

		CscCalendar cscStart = new CscCalendar((String)param.get("STARTDATE"));
		CscCalendar cscEnd = new CscCalendar((String)param.get("ENDDATE"));
		
		double i = 1;
		
		CscCalendar c1 = new CscCalendar((String)param.get("STARTDATE"));
		CscCalendar c2 = new CscCalendar((String)param.get("ENDDATE"));
		
		MyHashMap hm = new MyHashMap();
		
		// Slots are numbered from 01 by month, not by calendar month. A range starting in November
		// gives November slot 01 and December slot 02. A range covering 14 months creates slots 13
		// and 14, which get a name but no sums.
		while(c1.beforeDate(c2)){
			
			// The key is month plus year, matching the lookup built from each row's dateid below.
			hm.put(c1.getMM()+"_"+c1.getYear(),df.format(i));
			
			if(userPro.get("lang").equalsIgnoreCase("THA")){
				hmDataMonth.put("col_name_"+df.format(i),c1.getThaiShortMonth()+" "+c1.getYear());
			}else{
				hmDataMonth.put("col_name_"+df.format(i),c1.getEngShortMonth()+" "+c1.getYear());
			}

			c1.incMonth(1);

			i++;
		}
		
		System.out.println("hm=========="+hm);
			
		try{
			
			String date	=	"";
			
			if(inqTimeC == null){
		
				inqTimeC = new InitialInquiry(userPro).getDbInquiry();
				inqTimeC.setSchemaName(userPro.getSchemaName());
				inqTimeC.initMyTable("Ttime_current1","","employeeid, dateid, sequence");
				inqTimeC.setColumn("*");
			}
			
			// The filter is rebuilt for every employee. Single quotes in the id are doubled so
			// they stay inside the SQL string literal.
			inqTimeC.setFilter("employeeid='"+getString("employeeid").replace("'", "''")+"' "+
					"and (dateid between '"+cscStart.getYYYYMMDD()+"' and '"+cscEnd.getYYYYMMDD()+"')");
			
			inqTimeC.refresh();
			
			while(inqTimeC.next()){
				
				DbRecord rec = inqTimeC.getCurrentDbRecord();
				
				CscCalendar cDate = new CscCalendar(rec.getString("dateid"));

				String col = hm.getString(cDate.getMM()+"_"+cDate.getYear());
				// Rows whose month has no slot, or whose slot is above 12, are ignored.
				if(col != null && !col.equals("null") && Integer.parseInt(col) <= 12){
					
					CscTime c_d = new CscTime(hmDataMonth.getFloat("col_d_"+col));
					CscTime c_w = new CscTime(hmDataMonth.getFloat("col_w_"+col));
					
					CscTime col_d_total = new CscTime(hmDataMonth.getFloat("col_d_total"));
					CscTime col_w_total = new CscTime(hmDataMonth.getFloat("col_w_total"));
					
					// Rows rejected by chkSumRec add nothing, but they still set date below.
					if(chkSumRec(rec.getString("eventgrp"), rec.getString("daytype"))) 
					{
						// A zero day total in the slot marks the first counted row of that month.
						// This branch adds hour_s without comparing against date.
						if(c_d.getFloat() == 0) { // กรณีรายการแรก
							if(!rec.getString("eventgrp").equals("H") && !rec.getString("eventgrp").equals("I") 
									&& !rec.getString("eventgrp").equals("O") || rec.getString("eventgrp").equals("L14")) 
							{
								date = rec.getString("dateid");
								c_d.add(rec.getFloat("hour_s"));
								col_d_total.add(rec.getFloat("hour_s"));
								System.out.println("plus : "+rec.getString("dateid")+" : "+rec.getString("eventgrp"));
							}
							else {
								System.out.println("not : "+rec.getString("dateid")+" : "+rec.getString("eventgrp"));
							}
							// Work hours (hour_d) are added for every accepted row, whatever its
							// event group.
							c_w.add(rec.getFloat("hour_d"));
							col_w_total.add(rec.getFloat("hour_d"));
							
							// An L14 row with both m_tm_bg and m_tm_en at zero also adds m_lv to
							// the work hours.
							if(rec.getString("eventgrp").equals("L14") && rec.getFloat("m_tm_bg") == 0 
									&& rec.getFloat("m_tm_en") == 0) {

								c_w.add(rec.getFloat("m_lv"));
								col_w_total.add(rec.getFloat("m_lv"));
							}
							
							
						}
						else 
						{
							// hour_s is counted once per date
							if(!date.equals(rec.getString("dateid")) && (!rec.getString("eventgrp").equals("H") && !rec.getString("eventgrp").equals("I") 
									&& !rec.getString("eventgrp").equals("O") || rec.getString("eventgrp").equals("L14"))) 
							{
								c_d.add(rec.getFloat("hour_s"));
								col_d_total.add(rec.getFloat("hour_s"));
								System.out.println("plus : "+rec.getString("dateid")+" : "+rec.getString("eventgrp"));
							}
							else {
								System.out.println("not : "+rec.getString("dateid")+" : "+rec.getString("eventgrp"));
							}
							
							c_w.add(rec.getFloat("hour_d"));
							col_w_total.add(rec.getFloat("hour_d"));
							
							if(rec.getString("eventgrp").equals("L14") && rec.getFloat("m_tm_bg") == 0 
									&& rec.getFloat("m_tm_en") == 0) {

								c_w.add(rec.getFloat("m_lv"));
								col_w_total.add(rec.getFloat("m_lv"));
							}
							
						}
					}
					
					// This remembers the last row's date, so later rows on the same dateid do not
					// add hour_s again. That only holds while a date's rows arrive one after
					// another.
					date = rec.getString("dateid");
					
					// Writing back after each row lets the next row of the same month read the
					// running slot and total values.
					hmDataMonth.put("col_d_"+col, new Float(c_d.getFloat()));
					hmDataMonth.put("col_w_"+col, new Float(c_w.getFloat()));
					
					hmDataMonth.put("col_d_total", new Float(col_d_total.getFloat()));
					hmDataMonth.put("col_w_total", new Float(col_w_total.getFloat()));
					
					System.out.println("current ==> "+c_w.getFloat());
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		try{

			// date starts empty again here, so a dateid found in both tables can add hour_s once
			// from each.
			String date	=	"";
			
			if(inqTimeH == null) 
			{
				inqTimeH = new InitialInquiry(userPro).getDbInquiry();
				inqTimeH.setSchemaName(userPro.getSchemaName());
				inqTimeH.initMyTable("Ttime_history1","","employeeid, dateid, sequence");
				inqTimeH.setColumn("*");
			}
			
			inqTimeH.setFilter("employeeid='"+getString("employeeid").replace("'", "''")+"' "+
					"and (dateid between '"+cscStart.getYYYYMMDD()+"' and '"+cscEnd.getYYYYMMDD()+"')");
			
			inqTimeH.refresh();
			
			while(inqTimeH.next()){
				
				DbRecord rec = inqTimeH.getCurrentDbRecord();
				
				CscCalendar cDate = new CscCalendar(rec.getString("dateid"));

				String col = hm.getString(cDate.getMM()+"_"+cDate.getYear());
				// The same slot rules as the current-table scan apply to history rows.
				if(col != null && !col.equals("null") && Integer.parseInt(col) <= 12){
					
					CscTime c_d = new CscTime(hmDataMonth.getFloat("col_d_"+col));
					CscTime c_w = new CscTime(hmDataMonth.getFloat("col_w_"+col));
					
					CscTime col_d_total = new CscTime(hmDataMonth.getFloat("col_d_total"));
					CscTime col_w_total = new CscTime(hmDataMonth.getFloat("col_w_total"));
					
					if(!chkSumRec(rec.getString("eventgrp"), rec.getString("daytype"))) {
						// excluded from the sums
					}
					else if(c_d.getFloat() == 0) { // กรณีรายการแรก
						if(!rec.getString("eventgrp").equals("H") && !rec.getString("eventgrp").equals("I") 
								&& !rec.getString("eventgrp").equals("O") || rec.getString("eventgrp").equals("L14")) 
						{
							date = rec.getString("dateid");
							c_d.add(rec.getFloat("hour_s"));
							col_d_total.add(rec.getFloat("hour_s"));
						}
						c_w.add(rec.getFloat("hour_d"));
						col_w_total.add(rec.getFloat("hour_d"));
						
						if(rec.getString("eventgrp").equals("L14") && rec.getFloat("m_tm_bg") == 0 
								&& rec.getFloat("m_tm_en") == 0) {

							c_w.add(rec.getFloat("m_lv"));
							col_w_total.add(rec.getFloat("m_lv"));
						}
						
						
					}
					else 
					{
						// The date check is nested here but has the same effect as the combined
						// condition in the current-table scan: hour_s is added at most once per
						// consecutive run of a date.
						if(!date.equals(rec.getString("dateid"))) 
						{
							if(!rec.getString("eventgrp").equals("H") && !rec.getString("eventgrp").equals("I") 
									&& !rec.getString("eventgrp").equals("O") || rec.getString("eventgrp").equals("L14")) 
							{
								c_d.add(rec.getFloat("hour_s"));
								col_d_total.add(rec.getFloat("hour_s"));
							}
						}
						
						c_w.add(rec.getFloat("hour_d"));
						col_w_total.add(rec.getFloat("hour_d"));
						
						if(rec.getString("eventgrp").equals("L14") && rec.getFloat("m_tm_bg") == 0 
								&& rec.getFloat("m_tm_en") == 0) {

							c_w.add(rec.getFloat("m_lv"));
							col_w_total.add(rec.getFloat("m_lv"));
						}
						
					}
					
					date = rec.getString("dateid");
					
					hmDataMonth.put("col_d_"+col, new Float(c_d.getFloat()));
					hmDataMonth.put("col_w_"+col, new Float(c_w.getFloat()));
					
					hmDataMonth.put("col_d_total", new Float(col_d_total.getFloat()));
					hmDataMonth.put("col_w_total", new Float(col_w_total.getFloat()));
					
					System.out.println("history ==> "+c_w.getFloat());
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public String getString(String fieldName){
		
		// Field names containing "$" are answered from the month map instead of the base record.
		if(fieldName.indexOf("$") >= 0){
		
			return getStringChild(fieldName);
		}
		
		return super.getString(fieldName);
	}
	
	private String getStringChild(String fieldName){
	
		if(fieldName.indexOf("$") >= 0){
			
			fieldName.substring(0,fieldName.indexOf("$"));
			// Everything after the first "$" is the map key. For example, "x$col_w_03" looks up
			// col_w_03.
			String fName = fieldName.substring(fieldName.indexOf("$")+1,fieldName.length());
			
			if(hmDataMonth.containsKey(fName)){
				return hmDataMonth.getString(fName);
			}else{
				super.getString(fieldName);
			}
		}
		
		// Names whose key is not in the month map fall back to the base lookup with the full name,
		// "$" included.
		return super.getString(fieldName);
	}
}
