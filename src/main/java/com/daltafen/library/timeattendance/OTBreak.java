/*
 * Computes overtime break hours for one employee from swipe records. getOtBreakVar reads the
 * MTIME0 row for time0Id with breaktype '0' and widens the scheduled break into a search window,
 * storing the limits and window ends in hsOTBVar. findSwipeAtBreakTime then reads the employee's
 * TTIMETEMP swipes inside that window and takes the first as break start and a later one as break
 * end. It clamps their difference between MINOTBREAK and MAXOTBREAK into otbHour. Failures set
 * isError instead of throwing.
 */
package com.daltafen.library.timeattendance;

import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.utilities.UProfile;

import java.text.DecimalFormat;
import java.util.Hashtable;

import std.library.DataTable;
import std.library.TimeSpan;

public class OTBreak {
	private boolean isError = false;
	private UProfile userProFile = null;
	private String employeeId = null;
	private String time0Id = null;	
	private String stDateBreak = null;
	private double stTimeBreak = 0.0;	
	private String endDateBreak = null;
	private double endTimeBreak = 0.0;
	private String dateSwipeOut = null;
	private double timeSwipeOut = 0.0;	
	/**
	 * Holds the MTIME0 strings MINOTBREAK, MAXOTBREAK, BZIN and BZOUT plus the TimeSpan window
	 * ends DTZIN and DTZOUT, read back by these keys.
	 */
	private Hashtable hsOTBVar = null; 
	private double otbHour = 0.0;
	
	public OTBreak(UProfile userProFile, String employeeid, String time0Id, String stDateBreak,
			float stTimeBreak, String endDateBreak, float endTimeBreak,
			String dateSwipeOut, float timeSwipeOut) {
		
		this.isError = false;
		this.userProFile = userProFile;
		this.employeeId = employeeid;
		this.time0Id = time0Id;
		this.stDateBreak = stDateBreak;
		this.stTimeBreak = stTimeBreak;
		this.endDateBreak = endDateBreak;
		this.endTimeBreak = endTimeBreak;
		this.dateSwipeOut = dateSwipeOut;
		this.timeSwipeOut = timeSwipeOut;		
	}
	
	/**
	 * The order is required: findSwipeAtBreakTime casts DTZIN and DTZOUT out of hsOTBVar, which
	 * only getOtBreakVar fills.
	 */
	public double calulateOTBreak() {
		this.getOtBreakVar();
		this.findSwipeAtBreakTime();
		
		return this.otbHour;
	}
	
	// doubles single quotes so a value cannot break out of its SQL string literal
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	private void getOtBreakVar() {
		DecimalFormat dc = new DecimalFormat();
		dc.applyPattern("#0.00");
		
		this.hsOTBVar = new Hashtable();
		TimeSpan tsZoneIn  = new TimeSpan();
		TimeSpan tsZoneOut = new TimeSpan();
		
		DbInquiry inqMtime0 = null;
		try {
			inqMtime0 = new InitialInquiry(this.userProFile).getDbInquiry();
			inqMtime0.initMyTable("MTIME0", 
					"breaktype='0' and time0id ='" + escapeSql(this.time0Id) + "' ", "");
			inqMtime0.setColumn("TIME0ID,COMPANYID,TDESC,MINOTBREAK,MAXOTBREAK,BZIN,BZOUT");
			inqMtime0.refresh();
			
			if (inqMtime0.next()) {
				this.hsOTBVar.put("MINOTBREAK", inqMtime0.getString("MINOTBREAK"));
				this.hsOTBVar.put("MAXOTBREAK", inqMtime0.getString("MAXOTBREAK"));
				this.hsOTBVar.put("BZIN", inqMtime0.getString("BZIN"));
				this.hsOTBVar.put("BZOUT", inqMtime0.getString("BZOUT"));
				
				tsZoneIn.setSignSeperateOfDate("-");
				tsZoneIn.cnvrtToTimeSpan(this.stDateBreak, this.stTimeBreak);
				// The window opens earlier than the scheduled break start by the BZIN value; a
				// BZIN that Double.valueOf cannot parse throws and is caught below as an error.
				tsZoneIn = tsZoneIn.timeSubtract(tsZoneIn, Double.valueOf(inqMtime0.getString("BZIN")).doubleValue());
				this.hsOTBVar.put("DTZIN", tsZoneIn);
				
				tsZoneOut.setSignSeperateOfDate("-");
				tsZoneOut.cnvrtToTimeSpan(this.endDateBreak, this.endTimeBreak);
				// Likewise the window closes later than the scheduled break end by BZOUT.
				tsZoneOut = tsZoneOut.timeAdd(tsZoneOut, Double.valueOf(inqMtime0.getString("BZOUT")));
				this.hsOTBVar.put("DTZOUT", tsZoneOut);
			} else {
				// Without a MTIME0 row, hsOTBVar has no DTZIN or DTZOUT, so this flag must stop
				// findSwipeAtBreakTime before it reads them.
				this.isError = true;
			}
		} catch (Exception ex) {
			System.out.print("Error on OTBreak.getOtBreakVar()...");
			this.isError = true;
		} finally {
			if (inqMtime0 != null)
				inqMtime0.closeConnection();
		}
	}
	
	private void findSwipeAtBreakTime() {
		if (this.isError) {
			return;
		}
		
		TimeSpan dateStart = (TimeSpan)this.hsOTBVar.get("DTZIN");
		dateStart.setSignSeperateOfDate("-");
		
		TimeSpan dateEnd   = (TimeSpan)this.hsOTBVar.get("DTZOUT");
		dateEnd.setSignSeperateOfDate("-");
		
		DbInquiry inqSWT = null;
		try {
			inqSWT = new InitialInquiry(this.userProFile).getDbInquiry();
			// Selects swipes after the window start date, or on that date at or after its hour and
			// minute, and likewise up to the window end. They are sorted oldest first, so the
			// first row is the earliest swipe.
			inqSWT.initMyTable("TTIMETEMP",
					"EMPLOYEEID='" + escapeSql(this.employeeId) + "' " + 
					" AND (SWIPEDATE >'" + dateStart.getCurDate() + "' OR (SWIPEDATE ='" + dateStart.getCurDate() +
					"' AND SWIPETIME >=" + dateStart.getHourOfDay() + "." + dateStart.getMinute() + "))" +
					" AND (SWIPEDATE <'" + dateEnd.getCurDate() + "' OR (SWIPEDATE ='" + dateEnd.getCurDate() +
					"' AND SWIPETIME <=" + dateEnd.getHourOfDay() + "." + dateEnd.getMinute() + "))" , 
					"EMPLOYEEID ASC,SWIPEDATE ASC,SWIPETIME ASC");
			inqSWT.setColumn("COMPANYID,EMPLOYEEID,SWIPEDATE,SWIPETIME");
			inqSWT.refresh();
			
			int item = 0;
			
			TimeSpan breakStart = new TimeSpan();
			TimeSpan breakEnd   = new TimeSpan();
			
			TimeSpan dateTimeSwipeOut = new TimeSpan();
			dateTimeSwipeOut.setSignSeperateOfDate("-");
			dateTimeSwipeOut.cnvrtToTimeSpan(this.dateSwipeOut, this.timeSwipeOut);

			String columnName[] = {"SWIPEDATE", "SWIPETIME"};
			String columnType[] = {"varchar", "varchar"};
			DataTable dtbSwipeData = new DataTable(columnName, columnType);
			
			// A break needs a leaving and a returning swipe; with fewer than two rows nothing is
			// computed and otbHour keeps its value.
			if (inqSWT.recCount() >= 2) {
				while (inqSWT.next()) {
					item++;
					String swipeDate = inqSWT.getString("SWIPEDATE");
					String swipeTime = inqSWT.getString("SWIPETIME").replace(".", ":");
					
					dtbSwipeData.insertRow(1);
					dtbSwipeData.setItem(dtbSwipeData.rowCount(), columnName[0], swipeDate);
					dtbSwipeData.setItem(dtbSwipeData.rowCount(), columnName[1], swipeTime);
									
					if (item == 1) {
						breakStart.setSignSeperateOfDate("-");
						breakStart.cnvrtToTimeSpan(swipeDate, swipeTime);
					} else {
						breakEnd.setSignSeperateOfDate("-");
						breakEnd.cnvrtToTimeSpan(swipeDate, swipeTime);
						
						// Each later swipe overwrites breakEnd, so without a stop the last swipe
						// in the window becomes the break end.
						int cmprValue = breakEnd.compareDateTime(breakEnd, dateTimeSwipeOut);
						if (cmprValue >= 0) {
							// A swipe at or after the swipe-out moment is the final exit, so
							// breakEnd falls back to the swipe stored one row earlier and the scan
							// ends.
							breakEnd.cnvrtToTimeSpan(dtbSwipeData.getItemString(item-1, columnName[0]), 
									dtbSwipeData.getItemString(item-1, columnName[1]));
							break;
						}
					}
				}
				
				TimeSpan ts = new TimeSpan();
				double breakTime = ts.timeDiff(breakStart, breakEnd);
				
				double minOtBreak = Double.valueOf((String)this.hsOTBVar.get("MINOTBREAK")).doubleValue();
				double maxOtBreak = Double.valueOf((String)this.hsOTBVar.get("MAXOTBREAK")).doubleValue();
				
				// Clamps the break: below MINOTBREAK gives 0, between the limits gives the actual
				// time, above MAXOTBREAK gives the maximum. A break exactly equal to either limit
				// gives the actual time.
				if (breakTime < minOtBreak) {
					this.otbHour = 0;
					return;
				} else if (breakTime >= minOtBreak && breakTime <= maxOtBreak) {
					this.otbHour = breakTime;
					return;
				} else if (breakTime > maxOtBreak) {
					this.otbHour = maxOtBreak;
					return;
				}
			}
			
		} catch (Exception ex) {
			System.out.print("Error on OTBreak.findSwipeAtBreakTime()...");
			this.isError = true;
		} finally {
			if (inqSWT != null)
				inqSWT.closeConnection();
		}
	}
	
}
