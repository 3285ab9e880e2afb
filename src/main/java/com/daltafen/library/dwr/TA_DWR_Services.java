package com.daltafen.library.dwr;

import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.CscTime;

import java.util.Enumeration;
import java.util.Hashtable;

public class TA_DWR_Services extends DWR_base {
	
	public String chkOTOver(String employeeid, String dataOT) {
		setUProfile();

		Hashtable<String, Float> otRequestData = extractData(dataOT);		
		Enumeration e = otRequestData.keys();
		String otMsg = "";
		
		float maxOTPerWeek = 36;

		try {
			// Set OT max per week from M_CONFIG
			DbInquiry otMaxRec = getInquiry("mconfig", "config_value", "configid = 'TA1013' ", "", up);
			if(otMaxRec.next()) {
				maxOTPerWeek = otMaxRec.getCurrentDbRecord().getFloat("config_value"); 
			}
			
			String whereClause = "";
			while (e.hasMoreElements()) {
				String dataKey = String.valueOf(e.nextElement());
				CscTime hour = new CscTime();
				hour.add(otRequestData.get(dataKey));
				
				String keys[] = dataKey.split(":");
				CscCalendar stDate = new CscCalendar(keys[0]);
				CscCalendar endDate = new CscCalendar(keys[1]);
				
				whereClause = "doctype in('O','B','OM') and employeeid ='" + escapeSql(employeeid) + "'";
				whereClause +=" and dateid >= '" + stDate.getYYYYMMDD() + "'";
				whereClause +=" and dateid <= '" + endDate.getYYYYMMDD() + "'";
				
				DbInquiry otRec = getInquiry("tleave_summary", "m_lv", whereClause, "", up);			
				otRec.refresh();
				
				while (otRec.next()) {
					hour.add(otRec.getCurrentDbRecord().getFloat("m_lv"));
				}
				
				if(hour.getFloat() >= maxOTPerWeek) {
					System.out.print("Sorry ! u can't request OT in this week...");
					
					if(otMsg.equals("")) 	otMsg = stDate.getDDMMYYYY() + ":" + endDate.getDDMMYYYY();
					else 					otMsg += "#" + stDate.getDDMMYYYY() + ":" + endDate.getDDMMYYYY();
				} else {
					System.out.print("OK ! u can request OT in this week...");
				}				
			}				
		} catch (Exception ex) {	
			System.out.print("Error in TA_DWR_Services " + ex.getStackTrace());
			throw new RuntimeException(ex);
		}		
		
		return otMsg;
	}
	
	/**
	 * Method to extract OT data.
	 * 	 
	 * @param String dataOT OT data format like 29/12/2014:29/12/2014:18.00:19.00#30/12/2014:30/12/2014:18.00:19.00
	 * @return Hashtable<String, Float> 
	 */
	private Hashtable<String, Float> extractData(String dataOT) {
		// Re-calc data per day from date has date less than 7 days to date has date equal 7.
		// Data before modify : 29/12/2014:29/12/2014:18.00:19.00#30/12/2014:06/01/2015:18.00:19.00
		// Data after modify  : 29/12/2014:29/12/2014:18.00:19.00#30/12/2014:04/01/2015:18.00:19.00#05/01/2015:06/01/2015:18.00:19.00
		dataOT = modifyDataOT(dataOT);
				
		String[] dataPerDay = dataOT.split("#");			// split data by "#" separate by day
		Hashtable<String, Float> hstOT = new Hashtable<>(); 	// key = start date of week:end date of week, value = OT hours of that week
		
		try {
			for(int ii = 0; ii < dataPerDay.length; ii++) {
				String data[] = dataPerDay[ii].split(":");
				
				CscCalendar stDateTime = new CscCalendar(data[0]);
				CscCalendar endDateTime = new CscCalendar(data[1]);
				int daySpan = endDateTime.subForDay(stDateTime);	// span days from start to end
				
				CscCalendar tmpStDate = new CscCalendar(stDateTime.getYYYYMMDD());
				CscCalendar tmpEndDate = new CscCalendar(stDateTime.getYYYYMMDD());				
				CscTime otHourPerWeek = new CscTime();				// OT per week
				
				for(int dayIndex = 0; dayIndex <= daySpan; dayIndex++) {
					if(dayIndex == 0) {							// ﻿day index = 0 means start date
						tmpStDate.incDate(0);
						tmpStDate.setCSCTime(Double.valueOf(data[2]));
					} else {									// ﻿day index > 0 means day ++
						tmpStDate.incDate(1);
						tmpStDate.setCSCTime(Double.valueOf(data[2]));
					}
					
					// end time before start time means the OT ends on the next day
					if((Double.valueOf(data[3]) < Double.valueOf(data[2]))) {
						tmpEndDate = new CscCalendar(tmpStDate.getYYYYMMDD());
						tmpEndDate.incDate(1);
						tmpEndDate.setCSCTime(Double.valueOf(data[3]));
					} else {
						if(dayIndex == 0) {						// ﻿day index = 0 means start date
							tmpEndDate.incDate(0);
							tmpEndDate.setCSCTime(Double.valueOf(data[3]));
						} else {								// ﻿day index > 0 means day ++
							tmpEndDate.incDate(1);
							tmpEndDate.setCSCTime(Double.valueOf(data[3]));
						}
					}		
										
					otHourPerWeek.add(tmpEndDate.subForHour(tmpStDate));
				}
				
				// Calculate start day in week
				CscCalendar stOTRqt = new CscCalendar(data[0]);
				int dayOfWeek = stOTRqt.getCSCDOW();
				CscCalendar stDayInWeek = new CscCalendar(stOTRqt.getYYYYMMDD()).decDate(dayOfWeek - 1);
				
				CscCalendar stWeekDate = new CscCalendar(stDayInWeek.getYYYYMMDD());
				CscCalendar endWeekDate = new CscCalendar(stDayInWeek.incDate(6).getYYYYMMDD());
				
				if(hstOT.size() == 0) {	// No item in list
					hstOT.put(stWeekDate.getYYYYMMDD() + ":" + endWeekDate.getYYYYMMDD(), otHourPerWeek.getFloat());
				} else {
					if(hstOT.containsKey(stWeekDate.getYYYYMMDD() + ":" + endWeekDate.getYYYYMMDD())) {
						float oldValue = hstOT.get(stWeekDate.getYYYYMMDD() + ":" + endWeekDate.getYYYYMMDD());
						hstOT.put(stWeekDate.getYYYYMMDD() + ":" + endWeekDate.getYYYYMMDD(), otHourPerWeek.getFloat() + oldValue);
					} else 
						hstOT.put(stWeekDate.getYYYYMMDD() + ":" + endWeekDate.getYYYYMMDD(), otHourPerWeek.getFloat());
				}
			}
			
		} catch(Exception ex) {
			System.out.print("Error in extractData " + ex.getStackTrace());
			throw new RuntimeException(ex);
		}		
		
		return hstOT;
	}
	
	/**
	 * Method to re-calc data per day from date has date less than 7 days to date has date equal 7.
	 * 
	 * Data before modify : 29/12/2014:29/12/2014:18.00:19.00#30/12/2014:06/01/2015:18.00:19.00
	 * Data after modify  : 29/12/2014:29/12/2014:18.00:19.00#30/12/2014:04/01/2015:18.00:19.00#05/01/2015:06/01/2015:18.00:19.00
	 *   
	 * @param String dataOT OT data format like 29/12/2014:29/12/2014:18.00:19.00#30/12/2014:30/12/2014:18.00:19.00
	 * @return String modifi dataOT like 29/12/2014:29/12/2014:18.00:19.00#30/12/2014:04/01/2015:18.00:19.00#05/01/2015:06/01/2015:18.00:19.00
	 */
	private String modifyDataOT(String dataOT) {
		String newDataOT = "";
		
		String[] dataPerDay = dataOT.split("#");
		
		for(int ii = 0; ii < dataPerDay.length; ii++) {
			String data[] = dataPerDay[ii].split(":");
			
			CscCalendar stDateTime = new CscCalendar(data[0]);
			CscCalendar endDateTime = new CscCalendar(data[1]);
			
			CscCalendar curDate = new CscCalendar(stDateTime.getYYYYMMDD());
			int dayOfWeek = curDate.getCSCDOW();
			CscCalendar stDayInWeek = new CscCalendar(curDate.getYYYYMMDD()).decDate(dayOfWeek - 1);
			
			CscCalendar stDate = new CscCalendar(stDayInWeek.getYYYYMMDD());
			CscCalendar endDate = new CscCalendar(stDayInWeek.incDate(6).getYYYYMMDD());
			
			if((stDateTime.subForDay(stDate) < 0) || (stDateTime.subForDay(endDate) > 0)
					|| (endDateTime.subForDay(stDate) < 0) || (endDateTime.subForDay(endDate) > 0)) {
					
				if(newDataOT.equals(""))
					newDataOT = stDateTime.getDDMMYYYY() + ":" + endDate.getDDMMYYYY() + ":" + data[2] + ":" + data[3];
				else		
					newDataOT += "#" + stDateTime.getDDMMYYYY() + ":" + endDate.getDDMMYYYY() + ":" + data[2] + ":" + data[3];
				
				boolean isContinue = true;				
				while(isContinue) {
					if(endDateTime.subForDay(endDate) > 6) {
						newDataOT += "#" + endDate.incDate(1).getDDMMYYYY() + ":" + endDate.incDate(6).getDDMMYYYY() + ":" + data[2] + ":" + data[3];
					} else {
						if(endDateTime.subForDay(endDate) == 0) {
							isContinue = false;
						} else {
							isContinue = false;
							newDataOT += "#" + endDate.incDate(1).getDDMMYYYY() + ":" + endDateTime.getDDMMYYYY() + ":" + data[2] + ":" + data[3];	
						}						
					}
				}
			} else {
				if(newDataOT.equals(""))
					newDataOT = stDateTime.getDDMMYYYY() + ":" + endDateTime.getDDMMYYYY() + ":" + data[2] + ":" + data[3];
				else		
					newDataOT += "#" + stDateTime.getDDMMYYYY() + ":" + endDateTime.getDDMMYYYY() + ":" + data[2] + ":" + data[3];				
			}
		}
		
		String[] dataDebug = newDataOT.split("#");
		System.out.print("=====newDataOT after modify is============\n");
		for(int ii = 0; ii < dataDebug.length; ii++) {
			System.out.print(dataDebug[ii] + "\n");
		}
		System.out.print("==================================");
		
		return newDataOT;
	}
	
	// Doubles single quotes so the value stays inside its SQL string literal
	protected String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}
}
