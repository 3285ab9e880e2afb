/*
 * Checks an employee's break for one time code. It loads the break settings for that code and
 * widens the configured break range by a margin on each side. It then reads the employee's swipes
 * inside that window and measures the break from the first swipe to a chosen later one. checkBreak
 * must run getBreakVar before findSwipeAtBreakTime, because the second reads the hashtable and
 * error flag filled by the first. The result is a four-element array: formatted hours, a Thai
 * status message, the chosen start and end swipes, and every swipe found in the window.
 */
package com.daltafen.library.timeattendance;

import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.utilities.UProfile;

import java.text.DecimalFormat;
import java.util.Hashtable;

import std.library.DataTable;
import std.library.TimeSpan;

public class BreakCheck {
	/**
	 * Set when no break settings row is found or a step throws; once getBreakVar sets it,
	 * findSwipeAtBreakTime returns at once and checkBreak reports "0.00" with empty strings.
	 */
	private boolean isError = false;
	private UProfile userProFile = null;

// define variable for input from java class 
	private String employeeId = null;
	private String time0Id = null;
	private String stDateBreak = null;
	private String endDateBreak = null;
	private String dateSwipeOut = null;
	/**
	 * Together with dateSwipeOut, the employee's swipe-out moment; break swipes at or after it are
	 * not kept as the break end from the third row on.
	 */
	private double timeSwipeOut = 0;

// define variable for search break
	private Hashtable hsBreakVar = null;
	private double breakHour = 0;
	private String breakMsg = "";
	

// define variable for return value in java class 
	private String bTimeChk = "";
	/**
	 * Comma-separated date-times of every swipe in the window, built by appending to this field.
	 */
	private String bTimeList = "";
	
	public BreakCheck(UProfile userProFile, String employeeid, String time0Id, String stDateBreak
		, String endDateBreak, String dateSwipeOut, float timeSwipeOut)
	{
		isError = false;
		this.userProFile = userProFile;
		this.employeeId = employeeid;
		this.time0Id = time0Id;
		this.stDateBreak = stDateBreak;
		this.endDateBreak = endDateBreak;
		this.dateSwipeOut = dateSwipeOut;
		this.timeSwipeOut = timeSwipeOut;
	}

	// doubles single quotes so a value cannot end the SQL literal it is placed in
	private static String escapeSql(String value){
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Index 0 is breakHour formatted with "#0.00", so 0.5 becomes "0.50"; index 1 is breakMsg, 2
	 * is bTimeChk and 3 is bTimeList.
	 */
	public String[] checkBreak(){
		String[] valueReturn = new String[4];
		DecimalFormat dc = new DecimalFormat();
		dc.applyPattern("#0.00");

		getBreakVar();
		findSwipeAtBreakTime();
			
		valueReturn[0] = dc.format(breakHour);
		valueReturn[1] = breakMsg;
		valueReturn[2] = bTimeChk;
		valueReturn[3] = bTimeList;		
		return valueReturn;
	}
	
	/**
	 * Uses only the first MTIME0 row with breaktype '1' for the time code. The window starts at
	 * stDateBreak at BINRANGE moved back by BZIN and ends at endDateBreak at BOUTRANGE moved
	 * forward by BZOUT. A stored time such as "12.00" becomes "12:00" before parsing. No row, or a
	 * margin that Double.valueOf cannot parse, sets isError.
	 */
	private void getBreakVar(){
		DecimalFormat dc = new DecimalFormat();
		dc.applyPattern("#0.00");
			
		// Holds the raw BINRANGE, BOUTRANGE, BLIMIT, BZIN and BZOUT strings plus DTZIN and DTZOUT,
		// the widened window edges as TimeSpan objects, which findSwipeAtBreakTime reads back.
		hsBreakVar = new Hashtable();
		TimeSpan tsZoneIn = new TimeSpan();
		TimeSpan tsZoneOut = new TimeSpan();
		
		try
		{
			DbInquiry inqMtime0 = new InitialInquiry(userProFile).getDbInquiry();
			inqMtime0.initMyTable("MTIME0"
				, "breaktype='1' and time0id ='" + escapeSql(time0Id) + "' "
				, "");
			inqMtime0.setColumn("TIME0ID,COMPANYID,TDESC,BINRANGE,BOUTRANGE,BLIMIT,BZIN,BZOUT");
			inqMtime0.refresh();

			if (inqMtime0.next())
			{
				hsBreakVar.put("BINRANGE", inqMtime0.getString("BINRANGE"));
				hsBreakVar.put("BOUTRANGE", inqMtime0.getString("BOUTRANGE"));
				hsBreakVar.put("BLIMIT", inqMtime0.getString("BLIMIT"));
				hsBreakVar.put("BZIN", inqMtime0.getString("BZIN"));
				hsBreakVar.put("BZOUT", inqMtime0.getString("BZOUT"));

				tsZoneIn.setSignSeperateOfDate("-");
				tsZoneIn.cnvrtToTimeSpan(stDateBreak, inqMtime0.getString("BINRANGE").replace(".", ":"));				
				tsZoneIn = tsZoneIn.timeSubtract(tsZoneIn, Double.valueOf(inqMtime0.getString("BZIN")).doubleValue());
				hsBreakVar.put("DTZIN", tsZoneIn);

				tsZoneOut.setSignSeperateOfDate("-");
				tsZoneOut.cnvrtToTimeSpan(endDateBreak, inqMtime0.getString("BOUTRANGE").replace(".", ":"));
				tsZoneOut = tsZoneOut.timeAdd(tsZoneOut, Double.valueOf(inqMtime0.getString("BZOUT")));
				hsBreakVar.put("DTZOUT", tsZoneOut);
			}
			else
			{
				isError = true;
			}				 			
		}
		catch(Exception ex){
			System.out.print("Error on BreakCheck.getOtBreakVar()...");
			isError = true;		
		}		
	}
	
	private void findSwipeAtBreakTime()
	{		
		if (isError){
			return;
		}
			
		TimeSpan dateStart = (TimeSpan)hsBreakVar.get("DTZIN");
			dateStart.setSignSeperateOfDate("-");
		TimeSpan dateEnd = (TimeSpan)hsBreakVar.get("DTZOUT");
			dateEnd.setSignSeperateOfDate("-");

		try
		{
			// find swipes inside the break zone
			DbInquiry inqSWT = new InitialInquiry(userProFile).getDbInquiry();
			// Date and time are bounded together, so a window that crosses midnight still matches
			// its swipes. The sort order makes the first row the earliest swipe.
			inqSWT.initMyTable("TTIMETEMP"
				, "EMPLOYEEID='" + escapeSql(employeeId) + "' "
					+ " AND (SWIPEDATE >'" + dateStart.getCurDate() + "'"
					+ " OR (SWIPEDATE ='" + dateStart.getCurDate() + "'"
					+ " AND SWIPETIME >=" + dateStart.getHourOfDay() + "." + dateStart.getMinute() + "))"
					+ " AND (SWIPEDATE <'" + dateEnd.getCurDate() + "'"
					+ " OR (SWIPEDATE ='" + dateEnd.getCurDate() + "'"
					+ " AND SWIPETIME <=" + dateEnd.getHourOfDay() + "." + dateEnd.getMinute() + "))"
				, "EMPLOYEEID ASC,SWIPEDATE ASC,SWIPETIME ASC");
			inqSWT.setColumn("COMPANYID,EMPLOYEEID,SWIPEDATE,SWIPETIME");
			inqSWT.refresh();
				
			// Counts the rows read so far and serves as the row number used to fetch the previous
			// swipe from dtbSwipeData.
			int item = 0;
			TimeSpan breakStart = new TimeSpan();
			TimeSpan breakEnd = new TimeSpan();
			TimeSpan dateTimeSwipeOut = new TimeSpan();
				dateTimeSwipeOut.setSignSeperateOfDate("-");
				dateTimeSwipeOut.cnvrtToTimeSpan(dateSwipeOut , timeSwipeOut);
			
			String[] columnName = {"SWIPEDATE", "SWIPETIME"};
			String[] columnType = {"varchar", "varchar"};
			DataTable dtbSwipeData = new DataTable(columnName,columnType);
			
			// With two or more swipes the first is the break start. Each later swipe becomes
			// breakEnd while it is earlier than the swipe-out. The first one at or after the
			// swipe-out ends the loop, and from the third row on breakEnd is moved back to the
			// previous row. E.g. swipes 12:00, 12:40, 17:30 with swipe-out 17:30 give start 12:00
			// and end 12:40. If no swipe reaches the swipe-out, breakEnd is the last one.
			if (inqSWT.recCount() >= 2){ 
				while (inqSWT.next())
				{
					item++;
					String swipeDate = inqSWT.getString("SWIPEDATE");
					String swipeTime = inqSWT.getString("SWIPETIME").replace(".", ":");
			

					dtbSwipeData.insertRow(1);
						dtbSwipeData.setItem(dtbSwipeData.rowCount(), columnName[0], swipeDate);
						dtbSwipeData.setItem(dtbSwipeData.rowCount(), columnName[1], swipeTime);
				
					if (item == 1)
					{
						breakStart.setSignSeperateOfDate("-");
						breakStart.cnvrtToTimeSpan(swipeDate, swipeTime);
						continue;
					}
					else
					{
						breakEnd.setSignSeperateOfDate("-");
						breakEnd.cnvrtToTimeSpan(swipeDate, swipeTime);
						int cmprValue = breakEnd.compareDateTime(breakEnd, dateTimeSwipeOut);
						
						if (cmprValue < 0)
						{
							continue;
						}
						else
						{
							
							// On the second row there is no earlier candidate end, so a swipe at
							// or after the swipe-out is kept as the end.
							if (item - 1 > 1)
							{
								breakEnd.cnvrtToTimeSpan(
									dtbSwipeData.getItemString(item - 1,columnName[0]) 
									, dtbSwipeData.getItemString(item - 1,columnName[1]));
							}							
							break;
						}
					}
				}
			
				TimeSpan ts = new TimeSpan();		
				breakHour = ts.timeDiff(breakStart, breakEnd);
				double breakLimit = Double.valueOf((String)hsBreakVar.get("BLIMIT")).doubleValue();
				
				// A duration within BLIMIT gives the message that the break kept to the set
				// length; above it gives the message that the break ran over.
				if (breakHour <= breakLimit )
				{
					breakMsg = "พักตามระยะเวลาที่กำหนดไว้";
				}
				else if (breakHour > breakLimit )
				{
					breakMsg = "พักเกินกว่าระยะเวลาที่กำหนดไว้"; 
				}
				
				// These bounds use BINRANGE and BOUTRANGE without the BZIN and BZOUT margins. So a
				// swipe inside the widened window but outside the set range adds the suffix saying
				// the card was swiped before or after the set break period.
				TimeSpan stBRange = new TimeSpan();
					stBRange.setSignSeperateOfDate("-");
					stBRange.cnvrtToTimeSpan(stDateBreak, hsBreakVar.get("BINRANGE").
						toString().replace(".", ":"));
				TimeSpan endBRange = new TimeSpan();
					endBRange.setSignSeperateOfDate("-");
					endBRange.cnvrtToTimeSpan(endDateBreak, hsBreakVar.get("BOUTRANGE").
						toString().replace(".", ":"));					
				if (breakStart.compareDateTime(breakStart, stBRange) < 0)
				{
					breakMsg = breakMsg + " และ รูดบัตร ก่อนช่วงเวลาพักที่กำหนด";
				}				
				if (breakEnd.compareDateTime(breakEnd, endBRange) > 0)
				{
					breakMsg = breakMsg + " และ รูดบัตร เลยช่วงเวลาพักที่กำหนด";
				}			
				bTimeChk = breakStart.getCurDateTime() + "," + breakEnd.getCurDateTime();
			}
			else if (inqSWT.recCount() == 1)
			{
				// One swipe gives zero hours and a message that the break swipe data is incomplete
				// and at least two swipes are needed; zero swipes give a not-found message with
				// the same requirement.
				breakHour = 0.0;
				breakMsg = "ข้อมูลการรูดบัตร ในช่วงเวลาพักไม่ครบถ้วน [ต้องรูดอย่างน้อย 2 ครั้ง]";
				bTimeChk = "";
			}
			else if (inqSWT.recCount() == 0)
			{
				breakHour = 0.0;
				breakMsg = "ไม่พบข้อมูลการรูดบัตร ในช่วงเวลาพัก [ต้องรูดอย่างน้อย 2 ครั้ง]";
				bTimeChk = "";
			}

			// Re-runs the same query so that every swipe in the window, not only the two chosen,
			// is listed in bTimeList, whatever the count.
			inqSWT.refresh();			
			while (inqSWT.next())
			{
			String swipeDate = inqSWT.getString("SWIPEDATE");
			String swipeTime = inqSWT.getString("SWIPETIME").replace(".", ":");
				TimeSpan dateTimeList = new TimeSpan();
					dateTimeList.setSignSeperateOfDate("-");
					dateTimeList.cnvrtToTimeSpan(swipeDate, swipeTime);
				if (bTimeList.equals(""))
					bTimeList = dateTimeList.getCurDateTime();
				else
					bTimeList = bTimeList + "," + dateTimeList.getCurDateTime();
			}						
		}
		catch(Exception ex)
		{
			// Outputs set before the failure are cleared, so checkBreak returns "0.00" and empty strings.
			System.out.print("Error on BreakCheck.findSwipeAtBreakTime()...");
			isError = true;		
			breakHour = 0;
			breakMsg = "";
			bTimeChk = "";
			bTimeList = "";
		}	
	}	
}
