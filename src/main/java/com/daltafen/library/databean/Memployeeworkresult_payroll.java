/*
 * Builds per-employee work-time totals for a payroll report over a date range. For each employee
 * row, assignField loads the base fields and resets every accumulator. It then builds a report
 * header once and calls sumWokTimeData, which reads that employee's time records for the range
 * from a current or a history table. The loop classifies each record by sequence, eventgrp,
 * doctype and several numeric columns into day counters and time totals. getString exposes these
 * totals under field names and passes every other name on to Memployee.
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

/**
 * Each instance reuses the parent's param and userPro maps, so all rows in one report share the
 * same date range, report type and language.
 */
public class Memployeeworkresult_payroll extends Memployee {
	private DecimalFormat dc = new DecimalFormat("0.00");
	/**
	 * Filled only while still empty and never cleared by initialValue, so the header from the
	 * first assignField call stays for every later row.
	 */
	private String reportHeader = ""; 
	/**
	 * Day counters are reset per employee by initialValue and incremented once per matching
	 * record, not once per distinct dateid, so a date with several matching records counts several
	 * times.
	 */
	private int totalWorkWithoutHoliday = 0;
	private int totalHoliday = 0;
	private int totalWorkPlan = 0;							//จำนวนวันทำงาน
	private int totalDayWork = 0;						//จำนวนวันที่มาทำงาน
	private int totalDayLate = 0;						//จำนวนวันสาย
	private int totalDayOT = 0;							//จำนวนวัน OT
	private int totalDayLeave = 0;						//จำนวนวันลา
	private int totalDayAbsent = 0;							//จำนวนวันขาดงาน
	/**
	 * Running time totals are kept as the String form of a float. Each record parses the previous
	 * value, adds to it through CscTime and stores it back as a string.
	 */
	private String totalTimeWork = ""; 				//รวมเวลาการทำงาน
	private String totalTimeLate = "";	 				//รวมเวลาสาย
	private String totalTimeOT = ""; 				//รวมเวลา OT ทั้งหมด
	private String totalTimeOT1 = "";	 				//รวมเวลา OT1 ทั้งหมด
	private String totalTimeOT2 = "";	 				//รวมเวลา OT2 ทั้งหมด
	private String totalTimeOT3 = "";	 				//รวมเวลา OT3 ทั้งหมด
	private String totalTimeOT5 = "";	 				//รวมเวลา OT5 ทั้งหมด
	private String totalTimeNotWork = ""; 		//รวมเวลาที่ไม่ทำงาน
	private String totalLeaveAllType = ""; 				//รวมเวลาลาทั้งหมด	
	private String totalLeave_Sick = "";  			//รวมเวลาลาป่วย
	private String totalLeave_Businese = "";  			//รวมเวลาลากิจ
	private String totalLeave_GiveBirth = ""; 			//รวมเวลาลาคลอด
	private String totalLeave_Vacation = ""; 				//รวมเวลาลาพักผ่อน
	private String totalLeave_Religion = ""; 			//รวมเวลาลาอุปสมบท
	private String totalAbsent = "";   			//รวมเวลาขาดงาน  
	private String totalSuspension = "";  			//รวมเวลาไม่จ่ายเงิน
	private String totalLeave_Military = ""; 			//รวมเวลาลาไปฝึกหัดการเป็น ทหาร
	private String totalLeave_Training = ""; 			//รวมเวลาลาไปฝึกอบรม
	
	/**
	 * Display totals are built alongside the raw totals, either by NUtils.addDayTime or by
	 * DHMConvert. getString returns these for most time fields.
	 */
	private String dspTimeWork = ""; 				//รวมเวลาการทำงาน
	private String dspTimeLate = "";	 				//รวมเวลาสาย
	private String dspTimeOT = ""; 				//รวมเวลา OT ทั้งหมด
	private String dspTimeOT1 = "";	 				//รวมเวลา OT1 ทั้งหมด
	private String dspTimeOT2 = "";	 				//รวมเวลา OT2 ทั้งหมด
	private String dspTimeOT3 = "";	 				//รวมเวลา OT3 ทั้งหมด
	private String dspTimeOT5 = "";	 				//รวมเวลา OT5 ทั้งหมด
	private String dspTimeNotWork = ""; 		//รวมเวลาที่ไม่ทำงาน
	private String dspLeaveAllType = ""; 				//รวมเวลาลาทั้งหมด	
	private String dspLeave_Sick = "";  			//รวมเวลาลาป่วย
	private String dspLeave_Businese = "";  			//รวมเวลาลากิจ
	private String dspLeave_GiveBirth = ""; 			//รวมเวลาลาคลอด
	private String dspLeave_Vacation = ""; 				//รวมเวลาลาพักผ่อน
	private String dspLeave_Religion = ""; 			//รวมเวลาลาอุปสมบท
	private String dspAbsent = "";   			//รวมเวลาขาดงาน  
	private String dspSuspension = "";  			//รวมเวลาไม่จ่ายเงิน
	private String dspLeave_Military = ""; 			//รวมเวลาลาไปฝึกหัดการเป็น ทหาร
	private String dspLeave_Training = ""; 			//รวมเวลาลาไปฝึกอบรม
	
	
	/**
	 * Runs once per employee row. The parent must assign fields first, because sumWokTimeData
	 * filters on this row's employeeid.
	 */
	@Override
	public int assignField(DataSet rs) {
		int temp =super.assignField(rs);
		// The day, month and year parts are read as separate strings and joined with "-" into the
		// single text that CscCalendar is constructed from.
		String stDayOfMonth = (String)param.get("STDOM");
		String stMonth = (String)param.get("STMONTH");
		String stYear = (String)param.get("STYEAR");
		String endDayOfMonth = (String) param.get("ENDDOM");
		String endMonth = (String) param.get("ENDMONTH");
		String endYear = (String)param.get("ENDYEAR");
		String reportType = (String)param.get("REPORTTYPE");
		CscCalendar cscStart = new CscCalendar(stDayOfMonth+"-"+ stMonth+"-"+stYear);
		CscCalendar cscEnd = new CscCalendar(endDayOfMonth + "-" + endMonth + "-" + endYear);
		// Resets the totals before summing so values from the previous employee row never carry
		// into this one.
		initialValue();
		String tableName = "";
		// Only "1" selects the current table; any other value selects the history table. The
		// report type must be present, because equals is called on it.
		if (reportType.equals("1")){
			tableName="tptime_current1";
			if (reportHeader.equals("")){
				// The English header is used when the user's lang is ENG in any case. Any other
				// language gets the Thai-calendar header with the Thai month and year.
				if ( userPro.get("lang").equalsIgnoreCase("ENG")){
					this.reportHeader = "Work Time Result Date "+cscStart.getDayOfMonth()+" "+cscStart.getEngLongMonth()+" "+cscStart.getEngYYYY() + " - "+ cscEnd.getDayOfMonth()+" "+cscEnd.getEngLongMonth()+" "+cscEnd.getEngYYYY(); 
				}else{
					this.reportHeader = "\u0e23\u0e32\u0e22\u0e07\u0e32\u0e19\u0e2a\u0e23\u0e38\u0e1b\u0e40\u0e27\u0e25\u0e32\u0e01\u0e32\u0e23\u0e17\u0e33\u0e07\u0e32\u0e19(\u0e27\u0e31\u0e19 \u0e0a\u0e31\u0e48\u0e27\u0e42\u0e21\u0e07 \u0e19\u0e32\u0e17\u0e35) \u0e15\u0e31\u0e49\u0e07\u0e41\u0e15\u0e48\u0e27\u0e31\u0e19\u0e17\u0e35\u0e48 "+cscStart.getDayOfMonth()+" "+cscStart.getThaiLongMonth()+" "+cscStart.getThaiYYYY() + " \u0e16\u0e36\u0e07 "+ cscEnd.getDayOfMonth()+" "+cscEnd.getThaiLongMonth()+" "+cscEnd.getThaiYYYY(); 		
				}
			}
		}else{
			tableName="ttime_history1";
			if (reportHeader.equals("")){
				if ( userPro.get("lang").equalsIgnoreCase("ENG")){
					this.reportHeader = "Work Time History Result Date "+cscStart.getDayOfMonth()+" "+cscStart.getEngLongMonth()+" "+cscStart.getEngYYYY() + " - "+ cscEnd.getDayOfMonth()+" "+cscEnd.getEngLongMonth()+" "+cscEnd.getEngYYYY(); 
				}else{
					this.reportHeader = "\u0e23\u0e32\u0e22\u0e07\u0e32\u0e19\u0e2a\u0e23\u0e38\u0e1b\u0e1b\u0e23\u0e30\u0e27\u0e31\u0e15\u0e34\u0e40\u0e27\u0e25\u0e32\u0e01\u0e32\u0e23\u0e17\u0e33\u0e07\u0e32\u0e19(\u0e27\u0e31\u0e19 \u0e0a\u0e31\u0e48\u0e27\u0e42\u0e21\u0e07 \u0e19\u0e32\u0e17\u0e35) \u0e15\u0e31\u0e49\u0e07\u0e41\u0e15\u0e48\u0e27\u0e31\u0e19\u0e17\u0e35\u0e48 "+cscStart.getDayOfMonth()+" "+cscStart.getThaiLongMonth()+" "+cscStart.getThaiYYYY() + " \u0e16\u0e36\u0e07 "+ cscEnd.getDayOfMonth()+" "+cscEnd.getThaiLongMonth()+" "+cscEnd.getThaiYYYY(); 			
				}
			}
		}
		// Any failure while summing surfaces here as an IllegalStateException, so this row's
		// assignField does not return normally.
		sumWokTimeData(cscStart,cscEnd,tableName);
		return temp;
	}

	/**
	 * Counters return to 0, raw totals to "0.00" and display totals to the zero seed that
	 * addDayTime starts from. This must run before each sumWokTimeData, because that method only
	 * ever adds to the current values.
	 */
	private void initialValue() {		
		totalWorkPlan =0;
		this.totalWorkWithoutHoliday = 0;
		totalDayWork = 0;
		totalDayLate = 0;
		totalDayOT = 0;
		totalDayLeave = 0;
		totalDayAbsent = 0;
		totalHoliday = 0;
		
		

		totalTimeWork = "0.00"; 				//รวมเวลาการทำงาน
		totalTimeLate = "0.00";	 				//รวมเวลาสาย
		totalTimeOT = "0.00"; 				//รวมเวลา OT ทั้งหมด
		totalTimeOT1 = "0.00";	 				//รวมเวลา OT1 ทั้งหมด
		totalTimeOT2 = "0.00";	 				//รวมเวลา OT2 ทั้งหมด
		totalTimeOT3 = "0.00";	 				//รวมเวลา OT3 ทั้งหมด
		totalTimeOT5 = "0.00";	 				//รวมเวลา OT5 ทั้งหมด
		totalTimeNotWork = "0.00"; 		//รวมเวลาที่ไม่ทำงาน
		totalLeaveAllType = "0.00"; 				//รวมเวลาลาทั้งหมด	
		totalLeave_Sick = "0.00";  			//รวมเวลาลาป่วย
		totalLeave_Businese = "0.00";  			//รวมเวลาลากิจ
		totalLeave_GiveBirth = "0.00"; 			//รวมเวลาลาคลอด
		totalLeave_Vacation = "0.00"; 				//รวมเวลาลาพักผ่อน
		totalLeave_Religion = "0.00"; 			//รวมเวลาลาอุปสมบท
		totalAbsent = "0.00";   			//รวมเวลาขาดงาน  
		totalSuspension = "0.00";  			//รวมเวลาไม่จ่ายเงิน
		totalLeave_Military = "0.00"; 			//รวมเวลาลาไปฝึกหัดการเป็น ทหาร
		totalLeave_Training = "0.00"; 			//รวมเวลาลาไปฝึกอบรม
		
		
		// These seeds are the first accumulator passed to addDayTime, so the format it is given on
		// the first record is this colon-separated form.
		dspTimeWork = "0:0:00"; 				//รวมเวลาการทำงาน
		dspTimeLate = "0:0:00";	 				//รวมเวลาสาย
		dspTimeOT = "0:0:00"; 				//รวมเวลา OT ทั้งหมด
		dspTimeOT1 = "0:0:00";	 				//รวมเวลา OT1 ทั้งหมด
		dspTimeOT2 = "0:0:00";	 				//รวมเวลา OT2 ทั้งหมด
		dspTimeOT3 = "0:0:00";	 				//รวมเวลา OT3 ทั้งหมด
		dspTimeOT5 = "0:0:00";	 				//รวมเวลา OT5 ทั้งหมด
		dspTimeNotWork = "0:0:00"; 		//รวมเวลาที่ไม่ทำงาน
		dspLeaveAllType = "0.00"; 				//รวมเวลาลาทั้งหมด	
		dspLeave_Sick = "0:0:00";  			//รวมเวลาลาป่วย
		dspLeave_Businese = "0:0:00";  			//รวมเวลาลากิจ
		dspLeave_GiveBirth = "0:0:00"; 			//รวมเวลาลาคลอด
		dspLeave_Vacation = "0:0:00"; 				//รวมเวลาลาพักผ่อน
		dspLeave_Religion = "0:0:00"; 			//รวมเวลาลาอุปสมบท
		dspAbsent = "0:0:00";   			//รวมเวลาขาดงาน  
		dspSuspension = "0:0:00";  			//รวมเวลาไม่จ่ายเงิน
		dspLeave_Military = "0:0:00"; 			//รวมเวลาลาไปฝึกหัดการเป็น ทหาร
		dspLeave_Training = "0:0:00"; 			//รวมเวลาลาไปฝึกอบรม
	}
	
/**
 * Runs a single filtered query and makes one pass over its records. Every independent if-block
 * below may fire for the same record, so one record can feed several counters and totals at once.
 */
private void sumWokTimeData(CscCalendar startDate,CscCalendar endDate,String tableName ){
	NUtils nUtils = new NUtils();
	// The local pattern always gives two decimals; for example, 8.5 formats as "8.50". After the
	// dot becomes a colon, that is "8:50", read as hours and minutes.
	DecimalFormat dc= new DecimalFormat();
	StringBuffer filter = new StringBuffer();
	DbInquiry inqT1 =  null;
	dc.applyPattern("#0.00");
	try{		
		// The employee id has its quotes doubled by quoteLiteral. The dateid bounds are inclusive
		// and compared as YYYYMMDD text.
		filter.append("employeeid='").append(quoteLiteral(this.getString("employeeid"))).append("'");
		filter.append(" and dateid >='").append(startDate.getYYYYMMDD()).append("'");
		filter.append(" and dateid <='").append(endDate.getYYYYMMDD()).append("'");
		// A new inquiry is built on each call. If its setup fails, getInq returns null and the
		// setFilter call throws, which the catch below turns into an IllegalStateException.
		inqT1 = getInq(tableName,startDate);
		inqT1.setFilter(filter.toString());
		inqT1.refresh();
		DbRecord recT1;
		while(inqT1.next()){
			recT1 = inqT1.getCurrentDbRecord();
			// hour_s is the length of this record's working day. The display helpers use it to
			// roll hours over into days.
			float hourPerDay = recT1.getFloat("hour_s");			
//---------------------  Work day 
						
			if (((recT1.getString("sequence").equals("01")) || (Integer.valueOf(recT1.getString("sequence")).intValue() == 1))
					&& (!recT1.getString("eventgrp").equals("H")) && (!recT1.getString("eventgrp").equals("I"))) {
				totalWorkWithoutHoliday++;
			}				
	
//-------------- Holiday
			if (((recT1.getString("sequence").equals("01")) || (Integer.valueOf(recT1.getString("sequence")).intValue() == 1))
					&& (recT1.getString("eventgrp").equals("I"))) {
				// Counts first-sequence records in group I.
				totalHoliday++;
			}

			
////------------ Work Plan
			
			if (((recT1.getString("sequence").equals("01")) || (Integer.valueOf(recT1.getString("sequence")).intValue() == 1))) {
				// Counts every first-sequence record, so totalWorkPlan equals
				// totalWorkWithoutHoliday plus totalHoliday plus the first-sequence records in
				// group H.
				totalWorkPlan++;
			}
			////------------ DayWork
			if ((recT1.getFloat("hour_d")>0) && 
					(recT1.getString("lv_ty").indexOf("T") >=0)){
				// Needs worked hours above zero and a "T" anywhere in lv_ty; for example, lv_ty
				// "AT" also qualifies.
				totalDayWork++;
			}			
			////------------ Day Late
			if (recT1.getFloat("lt")>0){
				// Any positive lt value marks the record as a late day.
				totalDayLate++;
			}

			////------------ Day Work and OT
			if ((recT1.getString("doctype").equalsIgnoreCase("O")) || (recT1.getString("doctype").equalsIgnoreCase("B")) || (recT1.getString("doctype").equalsIgnoreCase("OM"))){
				// Doctypes O, B and OM, in any case, count as overtime days.
				totalDayOT++;
			}
			
			
			////------------ DayLeave 
			if (recT1.getString("doctype").equalsIgnoreCase("A")){
				// Each record with doctype A counts as a leave day.
				totalDayLeave++;
			}
			
			////------------ Day Absent 
			if (recT1.getString("eventgrp").equalsIgnoreCase("J")){
				// Group J, in any case, counts as an absent day.
				totalDayAbsent++;
			}

			////------------ Leave 			
			if (recT1.getString("doctype").equalsIgnoreCase("A")){
				// The all-type leave total adds m_lv for every doctype A record, whatever its
				// group. Its display comes from DHMConvert instead of addDayTime.
				CscTime leaveAllType = new CscTime(0.0F);
				leaveAllType.add(Float.valueOf(totalLeaveAllType).floatValue());
				leaveAllType.add(recT1.getFloat("m_lv"));
				totalLeaveAllType = String.valueOf(leaveAllType.getFloat());
				dspLeaveAllType = setData2Display(leaveAllType,hourPerDay);
			}

			
			// Only group T adds hour_d to worked time. The day-work counter above uses lv_ty
			// instead, so the two can disagree for a record.
			if (recT1.getString("eventgrp").equalsIgnoreCase("T")){
				CscTime timeWork = new CscTime(0.0F);
				timeWork.add(Float.valueOf(totalTimeWork).floatValue());
				timeWork.add(recT1.getFloat("hour_d"));
				totalTimeWork = String.valueOf(timeWork.getFloat());

				// hours.minutes become "00:hours:minutes" (day:hour:minute) for addDayTime
				String workHHMM = dc.format(recT1.getFloat("hour_d")).replace(".", ":");
				// hourPerDay comes from the current record, so records with different hour_s
				// values roll hours into days by different amounts.
				dspTimeWork = 	nUtils.addDayTime(dspTimeWork,"00:"+workHHMM,hourPerDay,":",false);			
			}						
			
			
			// Uses the same lt > 0 test as the late-day counter, so the late-day count and the
			// late-time total always cover the same records.
			if (recT1.getFloat("lt")>0){
				CscTime ltTime 		= new CscTime(0.0F);
				ltTime.add(Float.valueOf(totalTimeLate).floatValue());
				ltTime.add(recT1.getFloat("lt"));
				totalTimeLate		= String.valueOf(ltTime.getFloat());
				
				String lateHHMM = dc.format(recT1.getFloat("lt")).replace(".", ":");
				dspTimeLate 		= nUtils.addDayTime(dspTimeLate,"00:"+lateHHMM,hourPerDay,":",false);			
			}
 
			if ((recT1.getString("doctype").equalsIgnoreCase("O")) || (recT1.getString("doctype").equalsIgnoreCase("B")) || (recT1.getString("doctype").equalsIgnoreCase("OM"))){
				// Fresh CscTime objects are seeded from the string totals on every record, so the
				// strings are the only state carried between records.
				CscTime otTime = new CscTime(0.0F);
				CscTime otTime1 = new CscTime(0.0F);
				CscTime otTime2 = new CscTime(0.0F);
				CscTime otTime3 = new CscTime(0.0F);
				CscTime otTime5 = new CscTime(0.0F);
				
				// The combined overtime adds all four columns: ot1, ot5, ot2 and ot3. Each of the
				// other four accumulators takes just one column.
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
				
				// All five raw totals are stored back, but only the combined total gets a display
				// string below.
				totalTimeOT = String.valueOf(otTime.getFloat());
				totalTimeOT1 = String.valueOf(otTime1.getFloat());				
				totalTimeOT2 = String.valueOf(otTime2.getFloat());
				totalTimeOT3 = String.valueOf(otTime3.getFloat());
				totalTimeOT5 = String.valueOf(otTime5.getFloat());	
				
				// The combined display is rebuilt from the full running total with the current
				// record's hourPerDay instead of being added to incrementally.
				dspTimeOT = setData2Display(otTime,hourPerDay);
			}

			
			// A record that has both group J and doctype A still adds its m_lv only once here,
			// because the two tests are joined by or.
			if ((recT1.getString("eventgrp").equalsIgnoreCase("J")) || (recT1.getString("doctype").equalsIgnoreCase("A"))){
				CscTime stopTime = new CscTime(0.0F);
				stopTime.add(Float.valueOf(totalTimeNotWork).floatValue());
				stopTime.add(recT1.getFloat("m_lv"));
				totalTimeNotWork = String.valueOf(stopTime.getFloat());

				String notWorkHHMM = dc.format(recT1.getFloat("m_lv")).replace(".", ":");
				dspTimeNotWork = 	nUtils.addDayTime(dspTimeNotWork,"00:"+notWorkHHMM,hourPerDay,":",false);						
			}				
			
			//daySick
			if ((recT1.getString("doctype").equalsIgnoreCase("A")) && 
				 (recT1.getString("eventgrp").equalsIgnoreCase("B") || recT1.getString("eventgrp").equalsIgnoreCase("K"))){
				// Sick leave is doctype A in group B or K. Each leave block below adds the
				// record's m_lv to both a raw total and a display total.
				CscTime leaveType = new CscTime(0.0F);
				leaveType.add(Float.valueOf(totalLeave_Sick).floatValue());
				leaveType.add(recT1.getFloat("m_lv"));
				totalLeave_Sick = String.valueOf(leaveType.getFloat());
				
				String leaveHHMM = dc.format(recT1.getFloat("m_lv")).replace(".", ":");
				dspLeave_Sick = 	nUtils.addDayTime(dspLeave_Sick,"00:"+leaveHHMM,hourPerDay,":",false);
			}

			//dayBussies
			if ((recT1.getString("doctype").equalsIgnoreCase("A")) && 
					 (recT1.getString("eventgrp").equalsIgnoreCase("E") || recT1.getString("eventgrp").equalsIgnoreCase("G"))){
					// Business leave is doctype A in group E or G.
					CscTime leaveType = new CscTime(0.0F);
					leaveType.add(Float.valueOf(totalLeave_Businese).floatValue());
					leaveType.add(recT1.getFloat("m_lv"));
					totalLeave_Businese = String.valueOf(leaveType.getFloat());
					
					String leaveHHMM = dc.format(recT1.getFloat("m_lv")).replace(".", ":");
					dspLeave_Businese = 	nUtils.addDayTime(dspLeave_Businese,"00:"+leaveHHMM,hourPerDay,":",false);
			}

			//dayBirth
			if ((recT1.getString("doctype").equalsIgnoreCase("A")) && 
					 (recT1.getString("eventgrp").equalsIgnoreCase("C"))){
					// Maternity leave is doctype A in group C.
					CscTime leaveType = new CscTime(0.0F);
					leaveType.add(Float.valueOf(totalLeave_GiveBirth).floatValue());
					leaveType.add(recT1.getFloat("m_lv"));
					totalLeave_GiveBirth = String.valueOf(leaveType.getFloat());

					String leaveHHMM = dc.format(recT1.getFloat("m_lv")).replace(".", ":");
					dspLeave_GiveBirth = 	nUtils.addDayTime(dspLeave_GiveBirth,"00:"+leaveHHMM,hourPerDay,":",false);					
			}

			//dayVacation
			if ((recT1.getString("doctype").equalsIgnoreCase("A")) && 
					 (recT1.getString("eventgrp").equalsIgnoreCase("F") || recT1.getString("eventgrp").equalsIgnoreCase("P"))){
					// Vacation leave is doctype A in group F or P.
					CscTime leaveType = new CscTime(0.0F);
					leaveType.add(Float.valueOf(totalLeave_Vacation).floatValue());
					leaveType.add(recT1.getFloat("m_lv"));
					totalLeave_Vacation = String.valueOf(leaveType.getFloat());
					
					String leaveHHMM = dc.format(recT1.getFloat("m_lv")).replace(".", ":");
					dspLeave_Vacation = 	nUtils.addDayTime(dspLeave_Vacation,"00:"+leaveHHMM,hourPerDay,":",false);						
			}

			//dayOrdination
			if ((recT1.getString("doctype").equalsIgnoreCase("A")) && 
					 (recT1.getString("eventgrp").equalsIgnoreCase("1") || recT1.getString("eventgrp").equalsIgnoreCase("L"))){
					// Ordination leave is doctype A in group "1" or L.
					CscTime leaveType = new CscTime(0.0F);
					leaveType.add(Float.valueOf(totalLeave_Religion).floatValue());
					leaveType.add(recT1.getFloat("m_lv"));
					totalLeave_Religion = String.valueOf(leaveType.getFloat());
					
					String leaveHHMM = dc.format(recT1.getFloat("m_lv")).replace(".", ":");
					dspLeave_Religion = 	nUtils.addDayTime(dspLeave_Religion,"00:"+leaveHHMM,hourPerDay,":",false);						
			}
			
			//dayAbsent
			if ((recT1.getString("eventgrp").equalsIgnoreCase("J"))){
				// No doctype is checked here, so every group J record's m_lv is counted both in
				// this total and in the not-working total above.
				CscTime leaveType = new CscTime(0.0F);
				leaveType.add(Float.valueOf(totalAbsent).floatValue());
				leaveType.add(recT1.getFloat("m_lv"));
				totalAbsent = String.valueOf(leaveType.getFloat());

				String leaveHHMM = dc.format(recT1.getFloat("m_lv")).replace(".", ":");
				dspAbsent = 	nUtils.addDayTime(dspAbsent,"00:"+leaveHHMM,hourPerDay,":",false);						
			}
			
			//daySuspension
			if ((recT1.getString("doctype").equalsIgnoreCase("A")) && 
					 (recT1.getString("eventgrp").equalsIgnoreCase("X"))){
					// Unpaid suspension is doctype A in group X.
					CscTime leaveType = new CscTime(0.0F);
					leaveType.add(Float.valueOf(totalSuspension).floatValue());
					leaveType.add(recT1.getFloat("m_lv"));
					totalSuspension = String.valueOf(leaveType.getFloat());
					
					String leaveHHMM = dc.format(recT1.getFloat("m_lv")).replace(".", ":");
					dspSuspension = 	nUtils.addDayTime(dspSuspension,"00:"+leaveHHMM,hourPerDay,":",false);						
			}
			

			//dayMilitary
			if ((recT1.getString("doctype").equalsIgnoreCase("A")) && 
					 (recT1.getString("eventgrp").equalsIgnoreCase("N"))){
					// Military-training leave is doctype A in group N.
					CscTime leaveType = new CscTime(0.0F);
					leaveType.add(Float.valueOf(totalLeave_Military).floatValue());
					leaveType.add(recT1.getFloat("m_lv"));
					totalLeave_Military = String.valueOf(leaveType.getFloat());

					String leaveHHMM = dc.format(recT1.getFloat("m_lv")).replace(".", ":");
					dspLeave_Military = 	nUtils.addDayTime(dspLeave_Military,"00:"+leaveHHMM,hourPerDay,":",false);						
			}
			
			//dayTraining
			if ((recT1.getString("doctype").equalsIgnoreCase("A")) && 
					 (recT1.getString("eventgrp").equalsIgnoreCase("M"))){
					// Training leave is doctype A in group M.
					CscTime leaveType = new CscTime(0.0F);
					leaveType.add(Float.valueOf(totalLeave_Training).floatValue());
					leaveType.add(recT1.getFloat("m_lv"));
					totalLeave_Training = String.valueOf(leaveType.getFloat());

					String leaveHHMM = dc.format(recT1.getFloat("m_lv")).replace(".", ":");
					dspLeave_Training = 	nUtils.addDayTime(dspLeave_Training,"00:"+leaveHHMM,hourPerDay,":",false);					
			}
	}
	return ;		
		
	 }catch(Exception e){
		// Logs the employee id and rethrows with the cause attached. Totals already added before
		// the failure stay in the fields until the next initialValue.
		MyLog.error("!! Error at MemployeeWorkResult.sumWokTimeData() employeeid is: "+this.getString("employeeid"));
		throw new IllegalStateException("Work time totals incomplete for employeeid: "+this.getString("employeeid"), e);
	}
	
}

	/**
	 * Doubles each single quote so the value stays inside the quoted SQL literal; for example, a'b
	 * becomes a''b. A null input is returned unchanged.
	 */
	private static String quoteLiteral(String value){
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Converts a CscTime total into day, hour and minute text through DHMConvert, using hourPerDay
	 * as the length of one day.
	 */
	private String setData2Display(CscTime timeValue,float hourPerDay){
		DHMConvert dhm = new DHMConvert(timeValue.getDouble(),hourPerDay);
		return dhm.parseDHM();
		
	}
	
	/**
	 * Field names match in any case. Day counters come back as integer text, and most time fields
	 * return their display strings, not the raw totals.
	 */
	@Override
	public String getString(String fieldName){
		if (fieldName.equalsIgnoreCase("totalWorkWithoutHoliday")){
			return String.valueOf(totalWorkWithoutHoliday);
		}else if(fieldName.equalsIgnoreCase("totalHoliday")){
			return String.valueOf(totalHoliday);
		}
		else if (fieldName.equalsIgnoreCase("totalWorkPlan")){
			return String.valueOf(totalWorkPlan);
		}else if(fieldName.equalsIgnoreCase("totalDayWork")){
			return String.valueOf(totalDayWork);
		}else if(fieldName.equalsIgnoreCase("totalDayLate")){
			return String.valueOf(totalDayLate);
		}else if(fieldName.equalsIgnoreCase("totalDayOT")){
			return String.valueOf(totalDayOT);
		}else if(fieldName.equalsIgnoreCase("totalDayLeave")){
			return String.valueOf(totalDayLeave);
		}else if(fieldName.equalsIgnoreCase("totalDayAbsent")){
			return String.valueOf(totalDayAbsent);
		}else if(fieldName.equalsIgnoreCase("totalTimeWork")){
			return String.valueOf(dspTimeWork);
		}else if(fieldName.equalsIgnoreCase("totalTimeLate")){
			return String.valueOf(dspTimeLate);
		}else if(fieldName.equalsIgnoreCase("totalTimeOT")){
			return String.valueOf(dspTimeOT);
		}else if(fieldName.equalsIgnoreCase("totalTimeOT1")){
			// The separate OT1 to OT5 fields return the raw float-string totals, not display text.
			return String.valueOf(totalTimeOT1);
		}else if(fieldName.equalsIgnoreCase("totalTimeOT2")){
			return String.valueOf(totalTimeOT2);
		}else if(fieldName.equalsIgnoreCase("totalTimeOT3")){
			return String.valueOf(totalTimeOT3);
		}else if(fieldName.equalsIgnoreCase("totalTimeOT5")){
			return String.valueOf(totalTimeOT5);
		}else if(fieldName.equalsIgnoreCase("totalTimeNotWork")){
			return String.valueOf(dspTimeNotWork);
		}else if(fieldName.equalsIgnoreCase("totalLeave_Sick")){
			return String.valueOf(dspLeave_Sick);
		}else if(fieldName.equalsIgnoreCase("totalLeave_Businese")){
			return String.valueOf(dspLeave_Businese);
		}else if(fieldName.equalsIgnoreCase("totalLeave_GiveBirth")){
			return String.valueOf(dspLeave_GiveBirth);
		}else if(fieldName.equalsIgnoreCase("totalLeave_Vacation")){
			return String.valueOf(dspLeave_Vacation);
		}else if(fieldName.equalsIgnoreCase("totalLeave_Religion")){
			return String.valueOf(dspLeave_Religion);
		}else if(fieldName.equalsIgnoreCase("totalAbsent")){
			return String.valueOf(dspAbsent);
		}else if(fieldName.equalsIgnoreCase("totalSuspension")){
			return String.valueOf(dspSuspension);
		}else if(fieldName.equalsIgnoreCase("totalLeave_Military")){
			return String.valueOf(dspLeave_Military);
		}else if(fieldName.equalsIgnoreCase("totalLeave_Training")){
			return String.valueOf(dspLeave_Training);
		}else if(fieldName.equalsIgnoreCase("header")){
			return String.valueOf(reportHeader);
		}else return super.getString(fieldName);
	}
	
	
	/**
	 * Builds a fresh inquiry over the given table for this user's schema, with the report param
	 * attached and all columns selected. The startDate argument is not read here.
	 */
	private  DbInquiry getInq(String tableName,CscCalendar startDate){
		DbInquiry inq = null;
		try {			
			if (inq == null) {
				inq = new InitialInquiry(userPro).getDbInquiry();
				inq.setParam(param);
				inq.setSchemaName(userPro.getSchemaName());
				inq.initMyTable(tableName,"","");
				inq.setColumn("*");	
				
			}		
		}catch(Exception e){
			// Any setup failure is only logged, and null is returned to the caller.
			MyLog.error("!! Error at MemployeeWorkResult.getInq()!!");
		}
		return inq;
	}
}
