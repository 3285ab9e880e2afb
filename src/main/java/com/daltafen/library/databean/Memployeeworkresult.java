/*
 * Extends an employee bean so that assigning a row also sums one employee's time rows over a date
 * range for a report. assignField reads the range and report type from param, resets every total,
 * sets the report header once, then calls sumWokTimeData. sumWokTimeData queries either the
 * current or the history time table through getInq and adds each row into day counters, float
 * totals and display strings. getString serves those results under fixed key names and hands any
 * other key to the superclass. Totals live in instance fields, so initialValue must run before
 * each summing pass.
 */
package com.daltafen.library.databean;

import com.daltafen.library.database.DataSet;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.CscTime;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utility.DHMConvert;
import com.daltafen.library.utility.NUtils;

import java.text.DecimalFormat;

public class Memployeeworkresult extends Memployee{
	
	private DecimalFormat dc = new DecimalFormat("0.00");
	/**
	 * Built only while it is still empty and never cleared by initialValue, so later calls keep
	 * the header made from the first call's dates, report type and language.
	 */
	private String reportHeader ="";
	/**
	 * Day counters; each row can raise each counter by at most one, and they return to zero before
	 * each employee is summed.
	 */
	private int totalWorkWithoutHoliday=0;
	private int totalHoliday=0;
	private int totalWorkPlan=0;
	private int totalDayWork=0;
	private int totalDayLate=0;
	private int totalDayOT=0;
	private int totalDayLeave=0;
	private int totalDayAbsent=0;
	/**
	 * Running totals kept as float text: every update parses the stored string with Float.valueOf,
	 * so they must always hold a parseable number, which is why initialValue sets them to "0.00"
	 * and not to an empty string.
	 */
	private String totalTimeWork ="";
	private String totalTimeLate ="";
	private String totalTimeOT ="";
	private String totalTimeOT1 ="";
	private String totalTimeOT2 ="";
	private String totalTimeOT3 ="";
	private String totalTimeOT5 ="";
	private String totalTimeNotWork ="";
	private String totalLeaveAllType ="";
	private String totalLeave_Sick = "";
	private String totalLeave_Businese = "";
	private String totalLeave_GiveBirth = "";
	private String totalLeave_Vacation = "";
	private String totalLeave_Religion = "";
	private String totalAbsent = "";
	private String totalSuspension = "";
	private String totalLeave_Military = "";
	private String totalLeave_Training = "";
	
	
	/**
	 * Display strings that getString returns for most time keys; most are extended row by row by
	 * passing the previous value back into NUtils.addDayTime, so they too need a starting value
	 * before the first row.
	 */
	private String dspTimeWork ="";
	private String dspTimeLate ="";
	private String dspTimeOT ="";
	private String dspTimeOT1 ="";
	private String dspTimeOT2 ="";
	private String dspTimeOT3 ="";
	private String dspTimeOT5 ="";
	private String dspTimeNotWork ="";
	private String dspLeaveAllType ="";
	private String dspLeave_Sick = "";
	private String dspLeave_Businese = "";
	private String dspLeave_GiveBirth = "";
	private String dspLeave_Vacation = "";
	private String dspLeave_Religion = "";
	private String dspAbsent = "";
	private String dspSuspension = "";
	private String dspLeave_Military = "";
	private String dspLeave_Training = "";
	
	/**
	 * Runs the superclass assignment first and returns its result unchanged; all seven param
	 * values are cast to String, and a missing REPORTTYPE makes reportType.equals throw.
	 */
	public int assignField(DataSet rs) {
		int temp=super.assignField(rs);
		String stDayOfMonth = (String)param.get("STDOM");
		String stMonth = (String)param.get("STMONTH");
		String stYear = (String)param.get("STYEAR");
		String endDayOfMonth = (String)param.get("ENDDOM");
		String endMonth = (String)param.get("ENDMONTH");
		String endYear = (String)param.get("ENDYEAR");
		String reportType = (String)param.get("REPORTTYPE");
		CscCalendar cscStart = new CscCalendar(stDayOfMonth+"-"+stMonth+"-"+stYear);
		CscCalendar cscEnd = new CscCalendar(endDayOfMonth+"-"+endMonth+"-"+endYear);
		
		// Resetting before summing keeps one employee's figures from adding onto the previous
		// call's, because sumWokTimeData only ever adds to these fields.
		initialValue();
		String tableName="";
		// Only the exact text "1" selects the current table; any other value, including "01", uses
		// the history table.
		if(reportType.equals("1")){
			tableName="ttime_current1";
			if(reportHeader.equals("")){
				// A lang value of ENG in any letter case gives the English header; every other
				// value gives the Thai header.
				if(userPro.get("lang").equalsIgnoreCase("ENG")){
					reportHeader ="Work Time Result Date "+cscStart.getDayOfMonth()+" "+cscStart.getEngLongMonth()+" "+
							cscStart.getEngYYYY()+" - "+cscEnd.getDayOfMonth()+" "+cscEnd.getEngLongMonth()+" "+cscEnd.getEngYYYY();
				}else{
					reportHeader ="รายงานสรุปเวลาการทำงาน(วัน ชั่วโมง นาที) ตั้งแต่วันที่ "+cscStart.getDayOfMonth()+" "+cscStart.getThaiLongMonth()+" "+
					cscStart.getThaiYYYY()+" ถึง "+cscEnd.getDayOfMonth()+" "+cscEnd.getThaiLongMonth()+" "+cscEnd.getThaiYYYY();
				}
			}
		}else{
			tableName="ttime_history1";
			if(reportHeader.equals("")){
				if(userPro.get("lang").equalsIgnoreCase("ENG")){
					reportHeader ="Work Time History Result Date "+cscStart.getDayOfMonth()+" "+cscStart.getEngLongMonth()+" "+
							cscStart.getEngYYYY()+" - "+cscEnd.getDayOfMonth()+" "+cscEnd.getEngLongMonth()+" "+cscEnd.getEngYYYY();
				}else{
					reportHeader ="รายงานสรุปประวัติเวลาการทำงาน(วัน ชั่วโมง นาที) ตั้งแต่วันที่ "+cscStart.getDayOfMonth()+" "+cscStart.getThaiLongMonth()+" "+
					cscStart.getThaiYYYY()+" ถึง "+cscEnd.getDayOfMonth()+" "+cscEnd.getThaiLongMonth()+" "+cscEnd.getThaiYYYY();
				}
			}
		}
		// Runs after the header is set, so a failed query leaves the header in place while its
		// IllegalStateException propagates out of assignField.
		sumWokTimeData(cscStart,cscEnd,tableName);
		return temp;
	}
	/**
	 * Puts every counter back to zero and every total and display string back to its starting
	 * text; reportHeader is deliberately left alone.
	 */
	private void initialValue(){
		totalWorkPlan=0;
		totalWorkWithoutHoliday=0;
		totalDayWork=0;
		totalDayLate=0;
		totalDayOT=0;
		totalDayLeave=0;
		totalDayAbsent=0;
		totalHoliday=0;
		totalTimeWork ="0.00";
		totalTimeLate ="0.00";
		totalTimeOT ="0.00";
		totalTimeOT1 ="0.00";
		totalTimeOT2 ="0.00";
		totalTimeOT3 ="0.00";
		totalTimeOT5 ="0.00";
		totalTimeNotWork ="0.00";
		totalLeaveAllType ="0.00";
		totalLeave_Sick = "0.00";
		totalLeave_Businese = "0.00";
		totalLeave_GiveBirth = "0.00";
		totalLeave_Vacation = "0.00";
		totalLeave_Religion = "0.00";
		totalAbsent = "0.00";
		totalSuspension = "0.00";
		totalLeave_Military = "0.00";
		totalLeave_Training = "0.00";
		
		
		dspTimeWork ="0:0:00";
		dspTimeLate ="0:0:00";
		dspTimeOT ="0:0:00";
		dspTimeOT1 ="0:0:00";
		dspTimeOT2 ="0:0:00";
		dspTimeOT3 ="0:0:00";
		dspTimeOT5 ="0:0:00";
		dspTimeNotWork ="0:0:00";
		dspLeaveAllType ="0.00";
		dspLeave_Sick = "0:0:00";
		dspLeave_Businese = "0:0:00";
		dspLeave_GiveBirth = "0:0:00";
		dspLeave_Vacation = "0:0:00";
		dspLeave_Religion = "0:0:00";
		dspAbsent = "0:0:00";
		dspSuspension = "0:0:00";
		dspLeave_Military = "0:0:00";
		dspLeave_Training = "0:0:00";
		
		
	}
	/**
	 * Adds up every matching time row for this employee. Any exception, including a bad sequence
	 * value, stops the loop and is logged with its cause and rethrown, so partial totals are never
	 * reported as complete.
	 */
	private void sumWokTimeData(CscCalendar startDate,CscCalendar endDate,String tableName) {
		NUtils nUtils = new NUtils();
		DecimalFormat dc = new DecimalFormat();
		StringBuffer filter = new StringBuffer();
		// The "#0.00" pattern always yields two decimals, so 7.5 formats as "7.50" and becomes
		// "7:50" once the dot is replaced below.
		dc.applyPattern("#0.00");
		try{
			
			// quotes in the id are doubled so the value stays inside the SQL literal
			filter.append("employeeid='").append(String.valueOf(getString("employeeid")).replace("'", "''")).append("'");
			// Both date bounds are inclusive and compared against dateid as text in the form
			// getYYYYMMDD returns.
			filter.append(" and dateid >='").append(startDate.getYYYYMMDD()).append("'");
			filter.append(" and dateid <='").append(endDate.getYYYYMMDD()).append("'");
			
			// getInq returns null when setup fails; setFilter then throws inside this try, and
			// that failure surfaces as the rethrown IllegalStateException.
			DbInquiry inqT1 = getInq(tableName, startDate);
			inqT1.setFilter(filter.toString());
			// An empty result skips the loop and leaves every total at its reset value, such as
			// "0:0:00" for the display strings.
			inqT1.refresh();
			while(inqT1.next()) {
				DbRecord recT1 = inqT1.getCurrentDbRecord();
				// Taken from the current row and passed to every display update made for that row.
				float hourPerDay = recT1.getFloat("hour_s");
				
				// The equals check short-circuits for "01"; any other text is parsed, so "1" or
				// "001" also counts, while a non-numeric sequence throws. For rows with sequence
				// 1, totalWorkPlan therefore equals this count plus totalHoliday plus the rows
				// with eventgrp H.
				if ((recT1.getString("sequence").equals("01")||Integer.valueOf(recT1.getString("sequence")).intValue()==1) 
						&& !recT1.getString("eventgrp").equals("H") && !recT1.getString("eventgrp").equals("I")){
					totalWorkWithoutHoliday ++;
				}
					
				if ((recT1.getString("sequence").equals("01")||Integer.valueOf(recT1.getString("sequence")).intValue()==1) && recT1.getString("eventgrp").equals("I")){
					totalHoliday ++;
				}
				// Counts every sequence-1 row whatever its eventgrp.
				if ((recT1.getString("sequence").equals("01")||Integer.valueOf(recT1.getString("sequence")).intValue()==1)){
					totalWorkPlan ++;
				}
				// Chooses rows by lv_ty containing T, whereas totalTimeWork sums hour_d only for
				// eventgrp T, so the day count and the work time can cover different rows.
				if (recT1.getFloat("hour_d") > 0 && recT1.getString("lv_ty").indexOf("T")>=0){
					totalDayWork ++;
				}
				if (recT1.getFloat("lt")>0 ){
					totalDayLate ++;
				}
				// Each row with doctype O, B or OM in any case counts once, so two such rows in
				// the range add two.
				if (recT1.getString("doctype").equalsIgnoreCase("O")||recT1.getString("doctype").equalsIgnoreCase("B")||
						recT1.getString("doctype").equalsIgnoreCase("OM")){
					totalDayOT ++;
				}
				if (recT1.getString("doctype").equalsIgnoreCase("A")){
					totalDayLeave ++;
				}
				if(recT1.getString("eventgrp").equalsIgnoreCase("J")){
					totalDayAbsent ++;
				}
				// Every doctype A row adds its m_lv here whatever its eventgrp; its display is
				// rebuilt from the whole running total through setData2Display, not extended row
				// by row.
				if (recT1.getString("doctype").equalsIgnoreCase("A")){
					CscTime leaveAllType = new CscTime(0.0f);
					leaveAllType.add(Float.valueOf(totalLeaveAllType).floatValue());
					leaveAllType.add(recT1.getFloat("m_lv"));
					totalLeaveAllType = String.valueOf(leaveAllType.getFloat());
					dspLeaveAllType = setData2Display(leaveAllType,hourPerDay);
				}
				
				if(recT1.getString("eventgrp").equalsIgnoreCase("T")){
					CscTime timeWork = new CscTime(0.0f);
					timeWork.add(Float.valueOf(totalTimeWork).floatValue());
					timeWork.add(recT1.getFloat("hour_d"));
					totalTimeWork = String.valueOf( timeWork.getFloat() );
					// For hour_d 8.25 this passes "00:8:25" to addDayTime, together with the
					// running display string and hourPerDay.
					String workHHMM = dc.format(recT1.getFloat("hour_d")).replace(".", ":");
					dspTimeWork =  nUtils.addDayTime(dspTimeWork, "00:"+workHHMM, hourPerDay, ":",false);
				
				}
				if (recT1.getFloat("lt") > 0){
					CscTime ltTime = new CscTime(0.0f);
					ltTime.add(Float.valueOf(totalTimeLate).floatValue());
					ltTime.add(recT1.getFloat("lt"));
					totalTimeLate = String.valueOf( ltTime.getFloat() );
					String lateHHMM = dc.format(recT1.getFloat("lt")).replace(".", ":");
					dspTimeLate =  nUtils.addDayTime(dspTimeLate, "00:"+lateHHMM, hourPerDay, ":",false);
				
				}
				
				if(recT1.getString("doctype").equalsIgnoreCase("O")||recT1.getString("doctype").equalsIgnoreCase("B")||
						recT1.getString("doctype").equalsIgnoreCase("OM")){
					CscTime otTime = new CscTime(0.0f);
					CscTime otTime1 = new CscTime(0.0f);
					CscTime otTime2 = new CscTime(0.0f);
					CscTime otTime3 = new CscTime(0.0f);
					CscTime otTime5 = new CscTime(0.0f);
					// The overall total takes ot1, ot5, ot2 and ot3 from the row, while each
					// numbered total below takes only its own column.
					otTime.add(Float.valueOf(totalTimeOT).floatValue());
					otTime.add(recT1.getFloat("ot1"));
					otTime.add(recT1.getFloat("ot5"));
					otTime.add(recT1.getFloat("ot2"));
					otTime.add(recT1.getFloat("ot3"));
					
					otTime1.add(Float.valueOf(totalTimeOT1).floatValue());
					otTime1.add(recT1.getFloat("ot1"));
					otTime2.add(Float.valueOf(totalTimeOT2).floatValue());
					otTime2.add(recT1.getFloat("ot2"));
					otTime3.add(Float.valueOf(totalTimeOT3).floatValue());
					otTime3.add(recT1.getFloat("ot3"));
					otTime5.add(Float.valueOf(totalTimeOT5).floatValue());
					otTime5.add(recT1.getFloat("ot5"));
					
					totalTimeOT = String.valueOf( otTime.getFloat() );
					totalTimeOT1 = String.valueOf( otTime1.getFloat() );
					totalTimeOT2 = String.valueOf( otTime2.getFloat() );
					totalTimeOT3 = String.valueOf( otTime3.getFloat() );
					totalTimeOT5 = String.valueOf( otTime5.getFloat() );
					// Only the overall OT total gets a display string; getString returns the
					// numbered OT totals as raw float text.
					dspTimeOT = setData2Display(otTime,hourPerDay);
				
				}
				// A row that is both eventgrp J and doctype A adds its m_lv here only once.
				if (recT1.getString("eventgrp").equalsIgnoreCase("J")||
						recT1.getString("doctype").equalsIgnoreCase("A")){
					CscTime stopTime = new CscTime(0.0f);
					stopTime.add(Float.valueOf(totalTimeNotWork).floatValue());
					stopTime.add(recT1.getFloat("m_lv"));
					totalTimeNotWork = String.valueOf( stopTime.getFloat() );
					String notWorkHHMM = dc.format(recT1.getFloat("m_lv")).replace(".", ":");
					dspTimeNotWork =  nUtils.addDayTime(dspTimeNotWork, "00:"+notWorkHHMM, hourPerDay, ":",false);
				
				}
				
				//doctype=A and (group="B" or group="K") -> sick leave
				if(recT1.getString("doctype").equalsIgnoreCase("A") 
					&&(recT1.getString("eventgrp").equalsIgnoreCase("B")||recT1.getString("eventgrp").equalsIgnoreCase("K"))){
					CscTime leaveType = new CscTime(0.0f);
					leaveType.add(Float.valueOf(totalLeave_Sick).floatValue());
					leaveType.add(recT1.getFloat("m_lv"));
					totalLeave_Sick = String.valueOf( leaveType.getFloat() );
					String leaveHHMM = dc.format(recT1.getFloat("m_lv")).replace(".", ":");
					dspLeave_Sick =  nUtils.addDayTime(dspLeave_Sick, "00:"+leaveHHMM, hourPerDay, ":",false);
				
				}
				// Each leave category requires doctype A plus its own eventgrp set; a doctype A
				// row whose group matches none of them still feeds the all-type and not-work
				// totals but no category.
				if(recT1.getString("doctype").equalsIgnoreCase("A")
					&&(recT1.getString("eventgrp").equalsIgnoreCase("E")||recT1.getString("eventgrp").equalsIgnoreCase("G"))){
					CscTime leaveType = new CscTime(0.0f);
					leaveType.add(Float.valueOf(totalLeave_Businese).floatValue());
					leaveType.add(recT1.getFloat("m_lv"));
					totalLeave_Businese = String.valueOf( leaveType.getFloat() );
					String leaveHHMM = dc.format(recT1.getFloat("m_lv")).replace(".", ":");
					dspLeave_Businese =  nUtils.addDayTime(dspLeave_Businese, "00:"+leaveHHMM, hourPerDay, ":",false);
				
				}
				if(recT1.getString("doctype").equalsIgnoreCase("A")
					&&recT1.getString("eventgrp").equalsIgnoreCase("C") ){
					CscTime leaveType = new CscTime(0.0f);
					leaveType.add(Float.valueOf(totalLeave_GiveBirth).floatValue());
					leaveType.add(recT1.getFloat("m_lv"));
					totalLeave_GiveBirth = String.valueOf( leaveType.getFloat() );
					String leaveHHMM = dc.format(recT1.getFloat("m_lv")).replace(".", ":");
					dspLeave_GiveBirth =  nUtils.addDayTime(dspLeave_GiveBirth, "00:"+leaveHHMM, hourPerDay, ":",false);
				
				}
				
				if(recT1.getString("doctype").equalsIgnoreCase("A")
					&&(recT1.getString("eventgrp").equalsIgnoreCase("F")||recT1.getString("eventgrp").equalsIgnoreCase("P"))){
					CscTime leaveType = new CscTime(0.0f);
					leaveType.add(Float.valueOf(totalLeave_Vacation).floatValue());
					leaveType.add(recT1.getFloat("m_lv"));
					totalLeave_Vacation = String.valueOf( leaveType.getFloat() );
					String leaveHHMM = dc.format(recT1.getFloat("m_lv")).replace(".", ":");
					dspLeave_Vacation =  nUtils.addDayTime(dspLeave_Vacation, "00:"+leaveHHMM, hourPerDay, ":",false);
				
				}
				if(recT1.getString("doctype").equalsIgnoreCase("A")
					&&(recT1.getString("eventgrp").equalsIgnoreCase("1")||recT1.getString("eventgrp").equalsIgnoreCase("L"))){
					CscTime leaveType = new CscTime(0.0f);
					leaveType.add(Float.valueOf(totalLeave_Religion).floatValue());
					leaveType.add(recT1.getFloat("m_lv"));
					totalLeave_Religion = String.valueOf( leaveType.getFloat() );
					String leaveHHMM = dc.format(recT1.getFloat("m_lv")).replace(".", ":");
					dspLeave_Religion =  nUtils.addDayTime(dspLeave_Religion, "00:"+leaveHHMM, hourPerDay, ":",false);
				
				}
				// Absence needs no doctype: eventgrp J alone decides, as it does for
				// totalDayAbsent and the not-work total.
				if(recT1.getString("eventgrp").equalsIgnoreCase("J")){
					CscTime leaveType = new CscTime(0.0f);
					leaveType.add(Float.valueOf(totalAbsent).floatValue());
					leaveType.add(recT1.getFloat("m_lv"));
					totalAbsent = String.valueOf( leaveType.getFloat() );
					String leaveHHMM = dc.format(recT1.getFloat("m_lv")).replace(".", ":");
					dspAbsent =  nUtils.addDayTime(dspAbsent, "00:"+leaveHHMM, hourPerDay, ":",false);
				
				}
				if(recT1.getString("doctype").equalsIgnoreCase("A")
					&&recT1.getString("eventgrp").equalsIgnoreCase("X") ){
					CscTime leaveType = new CscTime(0.0f);
					leaveType.add(Float.valueOf(totalSuspension).floatValue());
					leaveType.add(recT1.getFloat("m_lv"));
					totalSuspension = String.valueOf( leaveType.getFloat() );
					String leaveHHMM = dc.format(recT1.getFloat("m_lv")).replace(".", ":");
					dspSuspension =  nUtils.addDayTime(dspSuspension, "00:"+leaveHHMM, hourPerDay, ":",false);
				
				}
				
				if(recT1.getString("doctype").equalsIgnoreCase("A")
					&&recT1.getString("eventgrp").equalsIgnoreCase("N") ){
					CscTime leaveType = new CscTime(0.0f);
					leaveType.add(Float.valueOf(totalLeave_Military).floatValue());
					leaveType.add(recT1.getFloat("m_lv"));
					totalLeave_Military = String.valueOf( leaveType.getFloat() );
					String leaveHHMM = dc.format(recT1.getFloat("m_lv")).replace(".", ":");
					dspLeave_Military =  nUtils.addDayTime(dspLeave_Military, "00:"+leaveHHMM, hourPerDay, ":",false);
				
				}
				
				if(recT1.getString("doctype").equalsIgnoreCase("A")
					&&recT1.getString("eventgrp").equalsIgnoreCase("M") ){
					CscTime leaveType = new CscTime(0.0f);
					leaveType.add(Float.valueOf(totalLeave_Training).floatValue());
					leaveType.add(recT1.getFloat("m_lv"));
					totalLeave_Training = String.valueOf( leaveType.getFloat() );
					String leaveHHMM = dc.format(recT1.getFloat("m_lv")).replace(".", ":");
					dspLeave_Training =  nUtils.addDayTime(dspLeave_Training, "00:"+leaveHHMM, hourPerDay, ":",false);
				
				}
				
				
			}
			
			
		}catch (Exception e) {
			MyLog.error("!! Error at MemployeeWorkResult.sumWokTimeData() employeeid is: " +getString("employeeid") + " cause: " + e);
			throw new IllegalStateException("Work time totals incomplete for employeeid " + getString("employeeid"), e);
		}
	}
	/**
	 * The whole running total is converted with the hourPerDay of the row just read, so a later
	 * row with a different hour_s changes how the full total is split into days.
	 */
	private String setData2Display(CscTime timeValue,float hourPerDay){
		DHMConvert dhm = new DHMConvert(timeValue.getDouble(),hourPerDay);
		return dhm.parseDHM();
	}
	/**
	 * Keys are matched ignoring case and are checked before the superclass, so these names take
	 * precedence over any superclass field of the same name. Counters come back as integer text.
	 */
	public String getString(String fieldName) {
		if (fieldName.equalsIgnoreCase("totalWorkWithoutHoliday")) {
			return String.valueOf(this.totalWorkWithoutHoliday);
		}else if (fieldName.equalsIgnoreCase("totalHoliday")) {
			return String.valueOf(this.totalHoliday);
		}else if (fieldName.equalsIgnoreCase("totalWorkPlan")) {
			return String.valueOf(this.totalWorkPlan);
		}else if (fieldName.equalsIgnoreCase("totalDayWork")) {
			return String.valueOf(this.totalDayWork);
		}else if (fieldName.equalsIgnoreCase("totalDayLate")) {
			return String.valueOf( this.totalDayLate);
		}else if (fieldName.equalsIgnoreCase("totalDayOT")) {
			return String.valueOf(this.totalDayOT);
		}else if (fieldName.equalsIgnoreCase("totalDayLeave")) {
			return String.valueOf(this.totalDayLeave);
		}else if (fieldName.equalsIgnoreCase("totalDayAbsent")) {
			return String.valueOf(this.totalDayAbsent);
		}else if (fieldName.equalsIgnoreCase("totalTimeWork")) {
			// These time keys return the display strings, not the raw float totals, even though
			// the key names begin with total.
			return String.valueOf(this.dspTimeWork);
		}else if (fieldName.equalsIgnoreCase("totalTimeLate")) {
			return String.valueOf(this.dspTimeLate);
		}else if (fieldName.equalsIgnoreCase("totalTimeOT")) {
			return String.valueOf(this.dspTimeOT);
		}else if (fieldName.equalsIgnoreCase("totalTimeOT1")) {
			// The numbered OT keys return raw float text, for example "0.00" for an empty range,
			// instead of a display string.
			return String.valueOf(this.totalTimeOT1);
		}else if (fieldName.equalsIgnoreCase("totalTimeOT2")) {
			return String.valueOf(this.totalTimeOT2);
		}else if (fieldName.equalsIgnoreCase("totalTimeOT3")) {
			return String.valueOf(this.totalTimeOT3);
		}else if (fieldName.equalsIgnoreCase("totalTimeOT5")) {
			return String.valueOf(this.totalTimeOT5);
		}else if (fieldName.equalsIgnoreCase("totalTimeNotWork")) {
			return String.valueOf(this.dspTimeNotWork);
		}else if (fieldName.equalsIgnoreCase("totalLeave_Sick")) {
			return String.valueOf(this.dspLeave_Sick);
		}else if (fieldName.equalsIgnoreCase("totalLeave_Businese")) {
			return String.valueOf(this.dspLeave_Businese);
		}else if (fieldName.equalsIgnoreCase("totalLeave_GiveBirth")) {
			return String.valueOf(this.dspLeave_GiveBirth);
		}else if (fieldName.equalsIgnoreCase("totalLeave_Vacation")) {
			return String.valueOf(this.dspLeave_Vacation);
		}else if (fieldName.equalsIgnoreCase("totalLeave_Religion")) {
			return String.valueOf(this.dspLeave_Religion);
		}else if (fieldName.equalsIgnoreCase("totalAbsent")) {
			return String.valueOf(this.dspAbsent);
		}else if (fieldName.equalsIgnoreCase("totalSuspension")) {
			return String.valueOf(this.dspSuspension);
		}else if (fieldName.equalsIgnoreCase("totalLeave_Military")) {
			return String.valueOf(this.dspLeave_Military);
		}else if (fieldName.equalsIgnoreCase("totalLeave_Training")) {
			return String.valueOf(this.dspLeave_Training);
		}else if (fieldName.equalsIgnoreCase("header")) {
			return String.valueOf(this.reportHeader);
		}
		// Any other name, including the "employeeid" that sumWokTimeData asks for, is answered by
		// the superclass.
		return super.getString(fieldName);
	}
	/**
	 * Builds an inquiry from userPro, shares this bean's param with it, sets the schema and the
	 * given table and selects every column; the caller adds the filter and runs it.
	 */
	private DbInquiry getInq(String tableName,CscCalendar startDate){
		DbInquiry inq = null;
		try{
			if (inq== null){
				inq = new InitialInquiry(userPro).getDbInquiry();
				inq.setParam(param);
				inq.setSchemaName(userPro.getSchemaName());
				inq.initMyTable(tableName,"","");
				inq.setColumn("*");
			}
			
		}catch(Exception e){
			// Any setup exception is only logged, without its cause, and null is returned.
			MyLog.error("!! Error at MemployeeWorkResult.getInq()!!");
		}
		return 	inq;
	}
}
