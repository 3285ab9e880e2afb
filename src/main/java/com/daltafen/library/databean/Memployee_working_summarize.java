/*
 * Builds one report row per employee that combines the inherited leave statistics with attendance
 * totals over the STARTDATE to ENDDATE range in param. assignField drives it: after the superclass
 * assignment, the first record with an employee id loads the event groups and the configured
 * column codes once. Then every such record rebuilds the column entries in hmHeader
 * (initLeaveColumn), adds time-record totals (setWorkingData) and adds the warning count
 * (setWarning). hmHeader is the shared state: it maps each code to a colNN id and holds each
 * column's description, value and limit/used/remain. getString answers "$"-qualified names from
 * it. The call order matters, because the later steps find their column through the code-to-id
 * entries that initLeaveColumn writes.
 */
package com.daltafen.library.databean;

import com.daltafen.library.database.DataSet;
import com.daltafen.library.database.MyHashMap;
import com.daltafen.library.formula.FormulaString;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.CscTime;
import com.daltafen.library.utilities.MyLog;

import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.Vector;

public class Memployee_working_summarize extends Simmemployee_statisticleave{

	/**
	 * Set after the one-time loading in assignField, so later records reuse hmEventgrp, vReport
	 * and hmHeader; hmHeader entries are overwritten for each new employee rather than cleared.
	 */
	private boolean flag = false;
	/**
	 * Hours in one working day; initLeaveColumn replaces it with the superclass value and copies
	 * it into hmHeader under "hourwork", where setWorkingData reads it for H_DAY and H_WOR.
	 */
	protected double hourwork = 8;
	/**
	 * Key scheme: code to colNN; colNN_code, colNN_desc and colNN_value; colNN to a nested map
	 * holding colNN_limit, colNN_used and colNN_remain; setWorkingData also writes flat colNN_used
	 * keys here.
	 */
	protected MyHashMap hmHeader = null;
	/**
	 * Holds five keys per event group id: the bare id, then id_code, id_desc, id_limit and
	 * id_daytype; only the bare ids contain no underscore, which is how the L_OTH and L_ALL sums
	 * pick them out.
	 */
	private MyHashMap hmEventgrp = null;
	/**
	 * Column codes in display order; the element at index j becomes column col(j+1), so index 0 is
	 * col01.
	 */
	private Vector vReport = null;
	/**
	 * Created on first use in setWorkingData and reused for later employees, with only the filter
	 * replaced before each refresh.
	 */
	private DbInquiry inqTimeC = null;
	private DbInquiry inqTimeH = null;
	/**
	 * Two decimals with at least one integer digit, so 1.5 becomes "1.50" and 0.25 becomes "0.25".
	 */
	private DecimalFormat df = new DecimalFormat("#0.00");
	/**
	 * Shared converter used by the L_OTH and L_ALL sums; the MLV and ALV branches create their own
	 * local instance.
	 */
	private FormulaString fs = new FormulaString();

	/**
	 * assign values to the fields/members <br>
	 * @param rs (DataSet): contains multiple columns and rows of data. <br>
	 * @return (int): the result of the superclass assignment.
	 */
	@Override
	public int assignField(DataSet rs){	 
		// Both range dates are re-stored in DDMMYYYY form under __date_start and __date_end,
		// before the superclass assignment runs.
		CscCalendar cscStart = new CscCalendar((String) param.get("STARTDATE"));
		CscCalendar cscEnd = new CscCalendar((String) param.get("ENDDATE"));
		this.param.put("__date_start", cscStart.getDDMMYYYY());
		this.param.put("__date_end", cscEnd.getDDMMYYYY());
		// The superclass result is returned unchanged whatever the report steps below do.
		int temp = super.assignField(rs);
		// A record with an empty employeeid gets only the superclass assignment and no report
		// columns.
		if (!this.getString("employeeid").equalsIgnoreCase("")){
			if (!flag){
				this.hmHeader = new MyHashMap();
				this.hmEventgrp = new MyHashMap();
				this.vReport = new Vector();
				this.loadEventgrp();
				this.initReportColumn();
				flag = true;
			}
			// initLeaveColumn must run first: it resets each column and writes the code-to-column
			// entries that setWorkingData and setWarning then look up.
			this.initLeaveColumn();
			this.setWorkingData();
			this.setWarning();
			System.out.println("hmHeader="+hmHeader);
		}
		
		return temp;
	}
	
	/**
	 * Doubles single quotes so a value can be embedded in a quoted SQL literal.
	 */
	private String escapeSql(String value){
		// Example: O'Neil becomes O''Neil; null is passed through as null.
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * จำนวนจดหมายเตือน
	 */
	private void setWarning(){
		try {
			CscCalendar cscStart = new CscCalendar((String) param.get("STARTDATE"));
			CscCalendar cscEnd = new CscCalendar((String) param.get("ENDDATE"));
			DbInquiry inq = new InitialInquiry(this.userPro).getDbInquiry();
			inq.setSchemaName(userPro.getSchemaName());
			// Dates are compared as YYYYMMDD text, the same form used by the time-record filters.
			inq.initMyTable("Mempl_merit", "employeeid='"+escapeSql(this.getString("employeeid"))+"' and " +
					"(effectivedate between '"+cscStart.getYYYYMMDD()+"' and '"+cscEnd.getYYYYMMDD()+"')", "");
			inq.setColumn("*");
			inq.refresh();
			int result = inq.recCount();
			String column = this.hmHeader.getString("WARN");
			this.hmHeader.put(column+"_value", result);
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		
	}
	
	/**
	 * ดึงข้อมูลจาก Meventgrp ที่เก็บไว้ใน hmEventgrp <br>
	 */
	private void loadEventgrp(){
		try {
			DbInquiry inq = new InitialInquiry(this.userPro).getDbInquiry();
			inq.setSchemaName(this.userPro.getSchemaName());
			inq.initMyTable("Meventgrp", "", "");
			inq.setColumn("*");
			inq.refresh();
			while(inq.next()){
				// The bare id is stored as its own value so that containsKey(id + "_code") in
				// initLeaveColumn can tell event-group codes from fixed report codes.
				this.hmEventgrp.put(inq.getString("eventgrpid"), inq.getString("eventgrpid"));
				this.hmEventgrp.put(inq.getString("eventgrpid")+"_code", inq.getString("eventgrpid"));
				this.hmEventgrp.put(inq.getString("eventgrpid")+"_desc", inq.getString("tdesc"));
				this.hmEventgrp.put(inq.getString("eventgrpid")+"_limit", inq.getString("limit"));
				this.hmEventgrp.put(inq.getString("eventgrpid")+"_daytype", inq.getString("daytype"));
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
	}
	
	/**
	 * ดึงข้อมูลการ Config รายการทั้งหมดมาเก็บไว้ใน vReport <br>
	 */
	private void initReportColumn(){
		if (param.containsKey("LEAVECOLUMN")){
			String columnCode = (String) param.get("LEAVECOLUMN");
			try {
				Vector v = new Vector();
				DbInquiry inq = new InitialInquiry(this.userPro).getDbInquiry();
				inq.setSchemaName(this.userPro.getSchemaName());
				inq.initMyTable("Mleave_report", "codeid='"+escapeSql(columnCode)+"'", "");
				inq.setColumn("*");
				inq.refresh();
				while(inq.next()){
					DbRecord rec = inq.getCurrentDbRecord();
					for (int i = 1; i <= 25; i++){
						String id = "";
						// Column names are padded to two digits: i = 7 gives col07, and i = 12
						// gives col12.
						if (i <= 9){
							id = "col0"+i;
						} else {
							id = "col"+String.valueOf(i);
						}
						String code = rec.getString(id);
						this.vReport.add(code);
					}
				}
			} catch (Exception e) {
				MyLog.error(this, e);
			}
		}
	}
	
	/**
	 * กำหนดค่าเริ่มต้นของของตาราง Leave Summary
	 */
	private void initLeaveColumn(){
		// Read with super.getString, so the "$" name bypasses this class's hmHeader lookup; this
		// parse sits outside the try block, so a non-numeric value propagates out of assignField.
		this.hourwork = Double.parseDouble(super.getString("Simmemployee_statisticleave$hourwork"));
		this.hmHeader.put("hourwork", this.hourwork);
		try {
			Vector v = new Vector();
			int m_limit, m_used, m_remain;
			for (int j = 0; j < this.vReport.size(); j++){
				int i = j + 1;
				String id = "col"+String.valueOf(i);
				// Same two-digit padding as in initReportColumn, so both methods name position j +
				// 1 identically.
				if (i <= 9){
					id = "col0"+i;
				}
				String code = (String)this.vReport.elementAt(j);
				this.hmHeader.put(id+"_code", code);
				// The reverse entry lets setWorkingData and setWarning find a column by code; for
				// example, "OT1" maps to "col04" when OT1 is the fourth code.
				this.hmHeader.put(code, id);
				if (this.hmEventgrp.containsKey(code+"_code")){
					this.hmHeader.put(id+"_desc", this.hmEventgrp.getString(code+"_desc"));
					this.hmHeader.put(id+"_value", "");
					MyHashMap hmLeave = new MyHashMap();
					// Limit
					if (!this.getString("Simmemployee_statisticleave$"+code+"_limit").equals("")){
						hmLeave.put(id+"_limit", this.getString("Simmemployee_statisticleave$"+code+"_limit"));
					} else {
						hmLeave.put(id+"_limit", "00:00:00");	
					}
					// Used
					if (!this.getString("Simmemployee_statisticleave$"+code+"_used").equals("")){
						hmLeave.put(id+"_used", this.getString("Simmemployee_statisticleave$"+code+"_used"));
					} else {
						hmLeave.put(id+"_used", "00:00:00");
					}
					// Remain
					if (!this.getString("Simmemployee_statisticleave$"+code+"_remain").equals("")){
						hmLeave.put(id+"_remain", this.getString("Simmemployee_statisticleave$"+code+"_remain"));
					} else {
						hmLeave.put(id+"_remain", "00:00:00");
					}
					this.hmHeader.put(id, hmLeave);
					// Recorded so that an L_OTH column placed after this one leaves this group out
					// of its sum.
					v.add(code);
				} else {
					// Non-event-group codes start with an all-zero nested map, which the MLV, ALV,
					// L_OTH and L_ALL branches replace with computed totals.
					MyHashMap hm = new MyHashMap();
					hm.put(id+"_limit", "00:00:00");
					hm.put(id+"_used", "00:00:00");
					hm.put(id+"_remain", "00:00:00");
					this.hmHeader.put(id, hm);
					// The description is Thai when userPro's lang is "tha" (case-insensitive) and
					// English otherwise.
					if (code.equalsIgnoreCase("LT")){
						if (userPro.get("lang").equalsIgnoreCase("tha")){
							this.hmHeader.put(id+"_desc", "สาย");
						} else {
							this.hmHeader.put(id+"_desc", "Late");
						}
						this.hmHeader.put(id+"_value", "");
					} else if (code.equalsIgnoreCase("LT_H")){
						if (userPro.get("lang").equalsIgnoreCase("tha")){
							this.hmHeader.put(id+"_desc", "เวลาที่สาย");
						} else {
							this.hmHeader.put(id+"_desc", "Late Hour");
						}
						this.hmHeader.put(id+"_value", "");
					} else if (code.equalsIgnoreCase("OT")){
						this.hmHeader.put(id+"_desc", "OT");
						this.hmHeader.put(id+"_value", "");
					} else if (code.equalsIgnoreCase("OT1")){
						this.hmHeader.put(id+"_desc", "OT1");
						this.hmHeader.put(id+"_value", "");
					} else if (code.equalsIgnoreCase("OT5")){
						this.hmHeader.put(id+"_desc", "OT5");
						this.hmHeader.put(id+"_value", "");
					} else if (code.equalsIgnoreCase("OT2")){
						this.hmHeader.put(id+"_desc", "OT2");
						this.hmHeader.put(id+"_value", "");
					} else if (code.equalsIgnoreCase("OT3")){
						this.hmHeader.put(id+"_desc", "OT3");
						this.hmHeader.put(id+"_value", "");
					} else if (code.equalsIgnoreCase("OTALL")){
						this.hmHeader.put(id+"_desc", "OTALL");
						this.hmHeader.put(id+"_value", "");
					} else if (code.equalsIgnoreCase("W_DAY")){
						this.hmHeader.put(id+"_desc", "Work Day");
						this.hmHeader.put(id+"_value", "");
					} else if (code.equalsIgnoreCase("W_WOR")){
						this.hmHeader.put(id+"_desc", "Working Day");
						this.hmHeader.put(id+"_value", "");
					} else if (code.equalsIgnoreCase("H_DAY")){
						this.hmHeader.put(id+"_desc", "Work Day");
						this.hmHeader.put(id+"_value", "");
					} else if (code.equalsIgnoreCase("H_WOR")){
						this.hmHeader.put(id+"_desc", "Working Day");
						this.hmHeader.put(id+"_value", "");
					} else if (code.equalsIgnoreCase("MLV")){
						if (userPro.get("lang").equalsIgnoreCase("tha")){
							this.hmHeader.put(id+"_desc", "ลาอุปสมบท");
						} else {
							this.hmHeader.put(id+"_desc", "Enter Monkhood Leave");
						}
						this.hmHeader.put(id+"_value", "");
						MyHashMap hmLeave = new MyHashMap();
						FormulaString fs = new FormulaString();
						// Each time string is converted to minutes, L11 and L12 are added, and the
						// total is converted back; unlike the L_OTH and L_ALL sums, this
						// one-argument conversion does not pass hourwork.
						m_limit = fs.DhmToM(this.getString("Simmemployee_statisticleave$L11_limit")) + fs.DhmToM(this.getString("Simmemployee_statisticleave$L12_limit"));
						m_used = fs.DhmToM(this.getString("Simmemployee_statisticleave$L11_used")) + fs.DhmToM(this.getString("Simmemployee_statisticleave$L12_used"));
						m_remain = fs.DhmToM(this.getString("Simmemployee_statisticleave$L11_remain")) + fs.DhmToM(this.getString("Simmemployee_statisticleave$L12_remain"));
						hmLeave.put(id+"_limit", fs.MTODhm(m_limit));
						hmLeave.put(id+"_used", fs.MTODhm(m_used));
						hmLeave.put(id+"_remain", fs.MTODhm(m_remain));
						this.hmHeader.put(id, hmLeave);
					} else if (code.equalsIgnoreCase("ALV")){
						if (userPro.get("lang").equalsIgnoreCase("tha")){
							this.hmHeader.put(id+"_desc", "ลารับราชการทหาร");
						} else {
							this.hmHeader.put(id+"_desc", "Military Leave");
						}
						this.hmHeader.put(id+"_value", "");
						MyHashMap hmLeave = new MyHashMap();
						FormulaString fs = new FormulaString();
						// Same combination as MLV, using groups L06 and L07.
						m_limit = fs.DhmToM(this.getString("Simmemployee_statisticleave$L06_limit")) + fs.DhmToM(this.getString("Simmemployee_statisticleave$L07_limit"));
						m_used = fs.DhmToM(this.getString("Simmemployee_statisticleave$L06_used")) + fs.DhmToM(this.getString("Simmemployee_statisticleave$L07_used"));
						m_remain = fs.DhmToM(this.getString("Simmemployee_statisticleave$L06_remain")) + fs.DhmToM(this.getString("Simmemployee_statisticleave$L07_remain"));
						hmLeave.put(id+"_limit", fs.MTODhm(m_limit));
						hmLeave.put(id+"_used", fs.MTODhm(m_used));
						hmLeave.put(id+"_remain", fs.MTODhm(m_remain));
						this.hmHeader.put(id, hmLeave);
					} else if (code.equalsIgnoreCase("UN1")){
						this.hmHeader.put(id+"_desc", "Unused 1");
						// UN1 to UN5, WARN and OUT start at "0" and are overwritten with totals by
						// setWorkingData or setWarning.
						this.hmHeader.put(id+"_value", "0");
					} else if (code.equalsIgnoreCase("UN2")){
						this.hmHeader.put(id+"_desc", "Unused 2");
						this.hmHeader.put(id+"_value", "0");
					} else if (code.equalsIgnoreCase("UN3")){
						this.hmHeader.put(id+"_desc", "Unused 3");
						this.hmHeader.put(id+"_value", "0");
					} else if (code.equalsIgnoreCase("UN4")){
						this.hmHeader.put(id+"_desc", "Unused 4");
						this.hmHeader.put(id+"_value", "0");
					} else if (code.equalsIgnoreCase("UN5")){
						this.hmHeader.put(id+"_desc", "Unused 5");
						this.hmHeader.put(id+"_value", "0");
					} else if (code.equalsIgnoreCase("WARN")){
						this.hmHeader.put(id+"_desc", "Warning");
						this.hmHeader.put(id+"_value", "0");
					} else if (code.equalsIgnoreCase("OUT")){
						this.hmHeader.put(id+"_desc", "Out Before");
						this.hmHeader.put(id+"_value", "0");
					} else if (code.equalsIgnoreCase("L_OTH")){
						this.hmHeader.put(id+"_desc", "Leave Other");
						this.hmHeader.put(id+"_value", "0");
						int limit = 0;
						int used = 0;
						int remain = 0;
						Iterator it = this.hmEventgrp.keySet().iterator();
						while (it.hasNext()){
							String key = (String)it.next();
							if (key.indexOf("_") == -1){
								if (!key.equals("T") && !key.equals("O") && !key.equals("H") && !key.equals("I") && !key.equals("J")){
									// v holds only codes at earlier positions in vReport, so an
									// event-group column placed after L_OTH is still counted here.
									if (!v.contains(key)){
										// hourwork is passed to the conversion so that a day
										// converts to a number of minutes based on the configured
										// hours.
										limit = limit + fs.DhmToM(this.getString("Simmemployee_statisticleave$"+key+"_limit"), this.hourwork);
										used = used + fs.DhmToM(this.getString("Simmemployee_statisticleave$"+key+"_used"), this.hourwork);
										remain = remain + fs.DhmToM(this.getString("Simmemployee_statisticleave$"+key+"_remain"), this.hourwork);
									}
								}
							}
						}
						MyHashMap hmLeave = new MyHashMap();
						hmLeave.put(id+"_limit", fs.MTODhm(limit, this.hourwork));
						hmLeave.put(id+"_used", fs.MTODhm(used, this.hourwork));
						hmLeave.put(id+"_remain", fs.MTODhm(remain, this.hourwork));
						this.hmHeader.put(id, hmLeave);
					} else if (code.equalsIgnoreCase("L_ALL")){
						this.hmHeader.put(id+"_desc", "Leave All");
						this.hmHeader.put(id+"_value", "0");
						int limit = 0;
						int used = 0;
						int remain = 0;
						Iterator it = this.hmEventgrp.keySet().iterator();
						while (it.hasNext()){
							String key = (String)it.next();
							if (key.indexOf("_") == -1){
								if (!key.equals("T") && !key.equals("O") && !key.equals("H") && !key.equals("I") && !key.equals("J")){
									limit = limit+ fs.DhmToM(this.getString("Simmemployee_statisticleave$"+key+"_limit"), this.hourwork);
									used = used+ fs.DhmToM(this.getString("Simmemployee_statisticleave$"+key+"_used"), this.hourwork);
									remain = remain+ fs.DhmToM(this.getString("Simmemployee_statisticleave$"+key+"_remain"), this.hourwork);
								}
							}
						}
						MyHashMap hmLeave = new MyHashMap();
						hmLeave.put(id+"_limit", fs.MTODhm(limit, this.hourwork));
						hmLeave.put(id+"_used", fs.MTODhm(used, this.hourwork));
						hmLeave.put(id+"_remain", fs.MTODhm(remain, this.hourwork));
						this.hmHeader.put(id, hmLeave);
					}
				}
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
	}
	
	/**
	 * Work Day, Working Day, OT Hour, Late
	 */
	private void setWorkingData(){
		CscCalendar cscStart = new CscCalendar((String) param.get("STARTDATE"));
		CscCalendar cscEnd = new CscCalendar((String) param.get("ENDDATE"));
		// Accumulators start at zero, so a column with no matching records reports 0.00.
		CscTime ct_lt = new CscTime(0.0F);
		CscTime ct_ot = new CscTime(0.0F);
		CscTime ct_ot1 = new CscTime(0.0F);
		CscTime ct_ot5 = new CscTime(0.0F);
		CscTime ct_ot2 = new CscTime(0.0F);
		CscTime ct_ot3 = new CscTime(0.0F);
		CscTime ct_ottotal = new CscTime(0.0F);
		CscTime ct_un1 = new CscTime(0.0F);
		CscTime ct_un2 = new CscTime(0.0F);
		CscTime ct_un3 = new CscTime(0.0F);
		CscTime ct_un4 = new CscTime(0.0F);
		CscTime ct_un5 = new CscTime(0.0F);
		int late = 0;
		int workday = 0;
		int working = 0;
		int out = 0;
		try {
			String date = "";
			if (this.inqTimeC == null){
				this.inqTimeC = new InitialInquiry(this.userPro).getDbInquiry();
				this.inqTimeC.setSchemaName(userPro.getSchemaName());
				// Rows are sorted by employeeid, dateid and sequence, which the workday counting
				// needs: it compares each row's dateid only with the previous row's.
				this.inqTimeC.initMyTable("Ttime_current1", "", "employeeid, dateid, sequence");
				this.inqTimeC.setColumn("*");
			}
			this.inqTimeC.setFilter("employeeid='"+escapeSql(this.getString("employeeid"))+"' " +
					"and (dateid between '"+cscStart.getYYYYMMDD()+"' and '"+cscEnd.getYYYYMMDD()+"')");
			this.inqTimeC.refresh();
			while (this.inqTimeC.next()){
				DbRecord rec = this.inqTimeC.getCurrentDbRecord();
				// Only positive values count, and late counts rows rather than days, so two late
				// rows on one date add 2.
				if (rec.getFloat("lt") > 0){
					ct_lt.add(rec.getFloat("lt"));
					late++;
				}
				if (rec.getFloat("ac_ot") > 0){
					ct_ot.add(rec.getFloat("ac_ot"));
				}
				if (rec.getFloat("ot1") > 0){
					ct_ot1.add(rec.getFloat("ot1"));
					// OTALL is the sum of ot1, ot5, ot2 and ot3; ac_ot goes only to the OT column.
					ct_ottotal.add(rec.getFloat("ot1"));
				}
				if (rec.getFloat("ot5") > 0){
					ct_ot5.add(rec.getFloat("ot5"));
					ct_ottotal.add(rec.getFloat("ot5"));
				}
				if (rec.getFloat("ot2") > 0){
					ct_ot2.add(rec.getFloat("ot2"));
					ct_ottotal.add(rec.getFloat("ot2"));
				}
				if (rec.getFloat("ot3") > 0){
					ct_ot3.add(rec.getFloat("ot3"));
					ct_ottotal.add(rec.getFloat("ot3"));
				}
				// Errors while reading the unused columns are swallowed so that the rest of the
				// row is still processed; an error on unusedN skips the later unused columns for
				// that row.
				try {
					if (rec.getFloat("unused1") > 0){
						ct_un1.add(rec.getFloat("unused1"));
					}
					if (rec.getFloat("unused2") > 0){
						ct_un2.add(rec.getFloat("unused2"));
					}
					if (rec.getFloat("unused3") > 0){
						ct_un3.add(rec.getFloat("unused3"));
					}
					if (rec.getFloat("unused4") > 0){
						ct_un4.add(rec.getFloat("unused4"));
					}
					if (rec.getFloat("unused5") > 0){
						ct_un5.add(rec.getFloat("unused5"));
					}
				} catch (Exception e) {
					
				}
				// OUT is counted only in this first pass; the history loop below has no such
				// check.
				if (rec.getString("eventgrp").equals("T")){
					CscCalendar com1 = new CscCalendar(rec.getString("c_dt_en"));
					com1.setCSCTime(rec.getFloat("c_tm_en"));
					CscCalendar emp = new CscCalendar(rec.getString("m_dt_en"));
					emp.setCSCTime(rec.getFloat("m_tm_en"));
					// A T row counts once when its c_ end date and time are later than its m_ end
					// date and time.
					if (com1.after(emp)){
						out++;
					}
				}
				if (workday == 0){
					if (!rec.getString("eventgrp").equals("H") && !rec.getString("eventgrp").equals("I") && !rec.getString("eventgrp").equals("O")){
						date = rec.getString("dateid");
						workday++;
					}
					if (rec.getString("eventgrp").equals("T") || rec.getString("eventgrp").equals("O")){
						working++;
					}
				} else {
					// A new date is counted only if its first row qualifies; a later T row on a
					// date whose first row was H is not counted.
					if (!date.equals(rec.getString("dateid"))){
						if (!rec.getString("eventgrp").equals("H") && !rec.getString("eventgrp").equals("I") && !rec.getString("eventgrp").equals("O")){
							workday++;
						}
					}
					if (rec.getString("eventgrp").equals("T") || rec.getString("eventgrp").equals("O")){
						working++;
					}
				}
				date = rec.getString("dateid");
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		try {
			// date restarts empty, but workday carries over, so the first qualifying history row
			// counts as a new date.
			String date = "";
			if (this.inqTimeH == null){
				this.inqTimeH = new InitialInquiry(this.userPro).getDbInquiry();
				this.inqTimeH.setSchemaName(this.userPro.getSchemaName());
				this.inqTimeH.initMyTable("Ttime_history1", "", "employeeid, dateid, sequence");
				this.inqTimeH.setColumn("*");
			}
			this.inqTimeH.setFilter("employeeid='"+escapeSql(this.getString("employeeid"))+"' " +
					"and (dateid between '"+cscStart.getYYYYMMDD()+"' and '"+cscEnd.getYYYYMMDD()+"')");
			this.inqTimeH.refresh();
			while(this.inqTimeH.next()){
				DbRecord rec = this.inqTimeH.getCurrentDbRecord();
				if (rec.getFloat("lt") > 0){
					ct_lt.add(rec.getFloat("lt"));
					late++;
				}
				if (rec.getFloat("ac_ot") > 0){
					ct_ot.add(rec.getFloat("ac_ot"));
				}
				if (rec.getFloat("ot1") > 0){
					ct_ot1.add(rec.getFloat("ot1"));
					ct_ottotal.add(rec.getFloat("ot1"));
				}
				if (rec.getFloat("ot5") > 0){
					ct_ot5.add(rec.getFloat("ot5"));
					ct_ottotal.add(rec.getFloat("ot5"));
				}
				if (rec.getFloat("ot2") > 0){
					ct_ot2.add(rec.getFloat("ot2"));
					ct_ottotal.add(rec.getFloat("ot2"));
				}
				if (rec.getFloat("ot3") > 0){
					ct_ot3.add(rec.getFloat("ot3"));
					ct_ottotal.add(rec.getFloat("ot3"));
				}
				try {
					if (rec.getFloat("unused1") > 0){
						ct_un1.add(rec.getFloat("unused1"));
					}
					if (rec.getFloat("unused2") > 0){
						ct_un2.add(rec.getFloat("unused2"));
					}
					if (rec.getFloat("unused3") > 0){
						ct_un3.add(rec.getFloat("unused3"));
					}
					if (rec.getFloat("unused4") > 0){
						ct_un4.add(rec.getFloat("unused4"));
					}
					if (rec.getFloat("unused5") > 0){
						ct_un5.add(rec.getFloat("unused5"));
					}
				} catch (Exception e) {
					
				}
				if (workday == 0){
					if (!rec.getString("eventgrp").equals("H") && !rec.getString("eventgrp").equals("I") && !rec.getString("eventgrp").equals("O")){
						date = rec.getString("dateid");
						workday++;
					}
					if (rec.getString("eventgrp").equals("T") || rec.getString("eventgrp").equals("O")){
						working++;
					}
				} else {
					if (!date.equals(rec.getString("dateid"))){
						if (!rec.getString("eventgrp").equals("H") && !rec.getString("eventgrp").equals("I") && !rec.getString("eventgrp").equals("O")){
							workday++;
						}
					}
					if (rec.getString("eventgrp").equals("T") || rec.getString("eventgrp").equals("O")){
						working++;
					}
				}
				date = rec.getString("dateid");
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		// Each code's totals go to its column; the flat _used key is set directly in hmHeader, not
		// in the nested limit/used/remain map.
		String column = this.hmHeader.getString("LT");
		this.hmHeader.put(column+"_value", late);
		this.hmHeader.put(column+"_used", late);
		column = this.hmHeader.getString("LT_H");
		this.hmHeader.put(column+"_value", df.format(ct_lt.getFloat()));
		this.hmHeader.put(column+"_used", df.format(ct_lt.getFloat()));
		column = this.hmHeader.getString("OT");
		this.hmHeader.put(column+"_value", df.format(ct_ot.getFloat()));
		this.hmHeader.put(column+"_used", df.format(ct_ot.getFloat()));
		column = this.hmHeader.getString("OT1");
		this.hmHeader.put(column+"_value", df.format(ct_ot1.getFloat()));
		this.hmHeader.put(column+"_used", df.format(ct_ot1.getFloat()));
		column = this.hmHeader.getString("OT5");
		this.hmHeader.put(column+"_value", df.format(ct_ot5.getFloat()));
		this.hmHeader.put(column+"_used", df.format(ct_ot5.getFloat()));
		column = this.hmHeader.getString("OT2");
		this.hmHeader.put(column+"_value", df.format(ct_ot2.getFloat()));
		this.hmHeader.put(column+"_used", df.format(ct_ot2.getFloat()));
		column = this.hmHeader.getString("OT3");
		this.hmHeader.put(column+"_value", df.format(ct_ot3.getFloat()));
		this.hmHeader.put(column+"_used", df.format(ct_ot3.getFloat()));
		column = this.hmHeader.getString("OTALL");
		this.hmHeader.put(column+"_value", df.format(ct_ottotal.getFloat()));
		this.hmHeader.put(column+"_used", df.format(ct_ottotal.getFloat()));
		column = this.hmHeader.getString("W_DAY");
		this.hmHeader.put(column+"_value", workday);
		this.hmHeader.put(column+"_used", workday);
		column = this.hmHeader.getString("W_WOR");
		this.hmHeader.put(column+"_value", working);
		this.hmHeader.put(column+"_used", working);
		column = this.hmHeader.getString("OUT");
		this.hmHeader.put(column+"_value", out);
		this.hmHeader.put(column+"_used", out);
		// H_DAY is workday times hourwork: for example, 22 days times 8 hours gives 176.0.
		double hourwork = this.hmHeader.getDouble("hourwork");
		column = this.hmHeader.getString("H_DAY");
		this.hmHeader.put(column+"_value", workday*hourwork);
		this.hmHeader.put(column+"_used", workday*hourwork);
		column = this.hmHeader.getString("H_WOR");
		this.hmHeader.put(column+"_value", working*hourwork);
		this.hmHeader.put(column+"_used", working*hourwork);
		column = this.hmHeader.getString("UN1");
		this.hmHeader.put(column+"_value", df.format(ct_un1.getFloat()));
		this.hmHeader.put(column+"_used", df.format(ct_un1.getFloat()));
		column = this.hmHeader.getString("UN2");
		this.hmHeader.put(column+"_value", df.format(ct_un2.getFloat()));
		this.hmHeader.put(column+"_used", df.format(ct_un2.getFloat()));
		column = this.hmHeader.getString("UN3");
		this.hmHeader.put(column+"_value", df.format(ct_un3.getFloat()));
		this.hmHeader.put(column+"_used", df.format(ct_un3.getFloat()));
		column = this.hmHeader.getString("UN4");
		this.hmHeader.put(column+"_value", df.format(ct_un4.getFloat()));
		this.hmHeader.put(column+"_used", df.format(ct_un4.getFloat()));
		column = this.hmHeader.getString("UN5");
		this.hmHeader.put(column+"_value", df.format(ct_un5.getFloat()));
		this.hmHeader.put(column+"_used", df.format(ct_un5.getFloat()));
	}
	
	/**
	 * gets the value of a specified field; names containing '$' are looked up
	 * in the report header values first.
	 * @param fieldName (String): the name of the specified field or member
	 * @return (String): the value of the specified field or member
	 */
	@Override
	public String getString(String fieldName) {
		// Names containing "$" are resolved against the report columns first; all other names go
		// straight to the superclass.
		if (fieldName.indexOf("$") >= 0) return getStringChild(fieldName);
		return super.getString(fieldName);
		}
	
	/**
	 * The name is split at the first "$", so "Simmemployee_statisticleave$col03_used" gives fName
	 * "col03_used".
	 */
	private String getStringChild(String fieldName) {
		if (fieldName.indexOf("$") >= 0) {
			String tableName = fieldName.substring(0, fieldName.indexOf("$"));
			String fName = fieldName.substring(fieldName.indexOf("$") + 1, fieldName.length());
			 // A flat key, such as a colNN_value or a flat colNN_used written by setWorkingData,
			 // is returned first.
			 if (hmHeader.containsKey(fName)) return hmHeader.getString(fName);
			 else {
				 if (fName.indexOf("col") >-1){
					 // Otherwise the text before the first underscore ("col03") selects the nested
					 // map, which holds the column's limit, used and remain values.
					 if (hmHeader.containsKey(fName.substring(0, fName.indexOf("_")))){
						 MyHashMap hm = (MyHashMap)hmHeader.get(fName.substring(0, fName.indexOf("_")));
						 return hm.getString(fName);
					 }
				 }
				 super.getString(fieldName);
			 }
		}
		// Any name not found in hmHeader falls back to the superclass with the full qualified
		// name.
		return super.getString(fieldName);
	}
	
	
	
}
