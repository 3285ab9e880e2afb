/*
 * Builds per-employee attendance totals for a date range and serves them as extra string fields.
 * On each assignField the two time-record inquiries are created once and then reused. The totals
 * map is reset from the leave codes in param, and rows from the current table and then the history
 * table are summed into it, so the second pass adds onto what the first stored. getString looks in
 * the totals map by upper-cased key before falling back to the parent record, and a name
 * containing "$" is looked up by the part after it.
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

public class Memployee_workingtime extends Memployee_ta{
	
	/**
	 * Set once the totals map exists, so the same map object is reused for every later record.
	 */
	private boolean flag = false;
	/**
	 * Totals keyed by upper-case names such as LATE_COUNT or OT15; getString reads from here
	 * first, so these keys shadow parent fields with the same name.
	 */
	private MyHashMap hmWorkingTime = null;
	/**
	 * Inquiry over Ttime_current1, built on the first assignField and afterwards only re-filtered.
	 */
	private DbInquiry inqTimeC = null;
	/**
	 * Inquiry over Ttime_history1, built and reused the same way as inqTimeC.
	 */
	private DbInquiry inqTimeH = null;
	private DecimalFormat df = new DecimalFormat("0.00");
	private FormulaString fs = new FormulaString();
	
	public int assignField(DataSet rs) {
		int temp = super.assignField(rs);		
		
		// Cleared first so that a record without an employee id does not return the previous
		// employee's totals through getString.
		if (hmWorkingTime != null){
			hmWorkingTime.clear();	
		}
		
		try {
			// If building fails, the error is only logged and the field stays null, so the next
			// assignField tries again.
			if (inqTimeC == null){
				inqTimeC = new InitialInquiry(userPro).getDbInquiry();
	            inqTimeC.setSchemaName(userPro.getSchemaName());
	            inqTimeC.initMyTable("Ttime_current1","","employeeid, dateid, sequence");
	            inqTimeC.setColumn("*");
			}
			
			if (inqTimeH == null){
				inqTimeH = new InitialInquiry(userPro).getDbInquiry();
	            inqTimeH.setSchemaName(userPro.getSchemaName());
	            inqTimeH.initMyTable("Ttime_history1","","employeeid, dateid, sequence");
	            inqTimeH.setColumn("*");	
			}
			
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		
		// Totals are computed only for a non-empty employee id; otherwise the map stays empty and
		// getString falls through to the parent.
		if (!getString("employeeid").equalsIgnoreCase("")){
														
			if (!flag){
				hmWorkingTime = new MyHashMap();
				flag = true;
			}			

			// Order matters: initDataColunm must zero the map before setWorkingData, because
			// setEmpWorkingData adds onto whatever the map already holds.
			initDataColunm();
			setWorkingData();
			MyLog.debug("===>" + hmWorkingTime);
		}
		
        return temp;
	}
	
	
	/**
	 * Resets every total to zero or an empty date list and copies the leave, absent and unused
	 * codes from param; setEmpWorkingData reads these codes back out of the map to classify rows.
	 */
	private void initDataColunm(){
		hmWorkingTime.clear();
		hmWorkingTime.put("LATE_COUNT", 0);
		hmWorkingTime.put("LATE_TIMES", 0);
		hmWorkingTime.put("OUTBEFORE_COUNT", 0);
		hmWorkingTime.put("OUTBEFORE_TIMES", 0);		
		hmWorkingTime.put("COL1_TIMES", 0);
		hmWorkingTime.put("COL2_TIMES", 0);
		hmWorkingTime.put("COL3_TIMES", 0);
		hmWorkingTime.put("COL4_TIMES", 0);
		hmWorkingTime.put("COL5_TIMES", 0);
		hmWorkingTime.put("ABSENT_TIMES", 0);
		hmWorkingTime.put("ABSENT_DATE", "");
		hmWorkingTime.put("FORGETIN_COUNT", 0);
		hmWorkingTime.put("FORGETIN_DATE", "");
		hmWorkingTime.put("FORGETOUT_COUNT", 0);
		hmWorkingTime.put("FORGETOUT_DATE", "");
		hmWorkingTime.put("OT1", 0);
		hmWorkingTime.put("OT15", 0);
		hmWorkingTime.put("OT2", 0);
		hmWorkingTime.put("OT3", 0);
		hmWorkingTime.put("UNUSED", 0);		
		
		hmWorkingTime.put("COL1_TYPE", (String)param.get("LEAVE1_CODE"));
		hmWorkingTime.put("COL2_TYPE", (String)param.get("LEAVE2_CODE"));
		hmWorkingTime.put("COL3_TYPE", (String)param.get("LEAVE3_CODE"));
		hmWorkingTime.put("COL4_TYPE", (String)param.get("LEAVE4_CODE"));
		hmWorkingTime.put("COL5_TYPE", (String)param.get("LEAVE5_CODE"));
		hmWorkingTime.put("ABSENT_TYPE", (String)param.get("ABSENT_CODE"));
		hmWorkingTime.put("UNUSED_CODE", (String)param.get("UNUSED_CODE"));
				
	}
	
	/**
	 * Applies the same employee and date filter to the current table and then the history table,
	 * so the map ends with the sum of both; an exception in the first pass is logged here and the
	 * second pass is skipped.
	 */
	private void setWorkingData(){
		String sDate = (String)param.get("STARTDATE");
		String eDate = (String)param.get("ENDDATE");	
		 
		try{
			 
		// STARTDATE and ENDDATE are both inclusive bounds, because the SQL uses between on the
		// getYYYYMMDD values.
		CscCalendar startDate = new CscCalendar(sDate);
		CscCalendar endDate = new CscCalendar(eDate);		
		
		// quotes doubled so the id cannot break out of the SQL literal
		String employeeId = getString("employeeid").replace("'", "''");
		
		inqTimeC.setFilter("employeeid='"+employeeId+"' and "+
		                     "(dateid between '"+startDate.getYYYYMMDD()+"' and '"+
		                     endDate.getYYYYMMDD()+"')");
		  
        inqTimeC.refresh();
        setEmpWorkingData(inqTimeC);		
        
        inqTimeH.setFilter("employeeid='"+employeeId+"' and "+
                "(dateid between '"+startDate.getYYYYMMDD()+"' and '"+
                endDate.getYYYYMMDD()+"')");

        inqTimeH.refresh();
        setEmpWorkingData(inqTimeH);                
		
		}catch(Exception e){
			MyLog.error(this,e);
		}
		
	}
	
	/**
	 * Sums one inquiry's rows into locals, then merges them with the totals already in the map and
	 * writes the results back, so two calls accumulate both passes.
	 */
	private void setEmpWorkingData(DbInquiry inq){
		
		try{
				String UNUSED_CODE = hmWorkingTime.getString("UNUSED_CODE");
				String COL1_TYPE = hmWorkingTime.getString("COL1_TYPE");				
				String COL2_TYPE = hmWorkingTime.getString("COL2_TYPE");
				String COL3_TYPE = hmWorkingTime.getString("COL3_TYPE");
				String COL4_TYPE = hmWorkingTime.getString("COL4_TYPE");
				String COL5_TYPE = hmWorkingTime.getString("COL5_TYPE");
				String ABSENT_TYPE = hmWorkingTime.getString("ABSENT_TYPE");
		
				int LATE_COUNT = 0;  
				CscTime LATE_TIMES = new CscTime((float)0);	   
				int OUTBEFORE_COUNT = 0;     
				CscTime OUTBEFORE_TIMES = new CscTime((float)0);    
				CscTime COL1_TIMES = new CscTime((float)0);	     
				CscTime COL2_TIMES = new CscTime((float)0);	     
				CscTime COL3_TIMES = new CscTime((float)0);	     
				CscTime COL4_TIMES = new CscTime((float)0);	     
				CscTime COL5_TIMES = new CscTime((float)0);	     
				CscTime ABSENT_TIMES = new CscTime((float)0);	      
				String ABSENT_DATE = "";    
				int FORGETIN_COUNT = 0;      
				String FORGETIN_DATE = "";    
				int FORGETOUT_COUNT = 0;                                   
				String FORGETOUT_DATE = "";   
				CscTime OT1 = new CscTime((float)0);      
				CscTime OT15 = new CscTime((float)0);    
				CscTime OT2 = new CscTime((float)0);      
				CscTime OT3 = new CscTime((float)0);      
				double UNUSED = 0;
				
			while (inq.next()){
				DbRecord rec = inq.getCurrentDbRecord();
				
				CscCalendar cDate = new CscCalendar(rec.getString("dateid"));
				
				
				///Late
				if (rec.getDouble("LT") > 0){
					LATE_COUNT += 1;
					LATE_TIMES.add(rec.getDouble("LT"));
				}
				///Late
				
				//Outbefore
				if ((!rec.getString("outbefore").equals("") &&
				   Double.parseDouble(rec.getString("outbefore")) > 0) &&
				   rec.getString("eventgrp").equals("T")){
					
					OUTBEFORE_COUNT += 1;
					OUTBEFORE_TIMES.add(Double.parseDouble(rec.getString("outbefore")));
				}
				//Outbefore
				
				//Forget In-Out

				 if ((rec.getString("forget_in").equals("1")&& rec.getString("forget_out").equals("1")) && !rec.getString("eventgrp").equals("O")){
					    ABSENT_DATE = ABSENT_DATE + cDate.getDate()+",";					   					    
				 }else if (rec.getString("forget_in").equals("1") && !rec.getString("eventgrp").equals("O")){
					 	FORGETIN_COUNT += 1;
					 	FORGETIN_DATE = FORGETIN_DATE + cDate.getDate()+",";				       					 				       
				 }else if (rec.getString("forget_out").equals("1") && !rec.getString("eventgrp").equals("O")){
				 		FORGETOUT_COUNT += 1;
				 		FORGETOUT_DATE = FORGETOUT_DATE + cDate.getDate()+",";				 					 				 							 
				 }
				 
				//Forget In-Out
				 
				 //OVERTIME
				 if  (rec.getDouble("ot1") > 0){
					 OT1.add(rec.getDouble("ot1"));
				 }
				 
				 if  (rec.getDouble("ot5") > 0){
					 OT15.add(rec.getDouble("ot5")); 
				 }
				 
				 if  (rec.getDouble("ot2") > 0){
					 OT2.add(rec.getDouble("ot2"));
				 }
				 
				 if  (rec.getDouble("ot3") > 0){
					 OT3.add(rec.getDouble("ot3"));
				 }

				 
				 
				 // The unused column is whichever column name param supplied as UNUSED_CODE.
				 if  (rec.getDouble(UNUSED_CODE) > 0){
					 
					 UNUSED = UNUSED+rec.getDouble(UNUSED_CODE);
				 }  
				 
				 //OVERTIME
			    
				//Leaves
				
				if (COL1_TYPE.indexOf(rec.getString("eventgrp")) > -1){
					COL1_TIMES.add(rec.getDouble("m_lv"));
				}else if (COL2_TYPE.indexOf(rec.getString("eventgrp")) > -1){
					COL2_TIMES.add(rec.getDouble("m_lv"));
				}else if (COL3_TYPE.indexOf(rec.getString("eventgrp")) > -1){
					COL3_TIMES.add(rec.getDouble("m_lv"));
				}else if (COL4_TYPE.indexOf(rec.getString("eventgrp")) > -1){
					COL4_TIMES.add(rec.getDouble("m_lv"));
				}else if (COL5_TYPE.indexOf(rec.getString("eventgrp")) > -1){
					COL5_TIMES.add(rec.getDouble("m_lv"));
				}else if (ABSENT_TYPE.indexOf(rec.getString("eventgrp")) > -1){
					// Absent time per row is capped at hour_s; for example, m_lv 8 with hour_s 7.5
					// adds 7.5.
					if (rec.getDouble("m_lv") > rec.getDouble("hour_s")){
						ABSENT_TIMES.add(rec.getDouble("hour_s"));
					}else{
						ABSENT_TIMES.add(rec.getDouble("m_lv"));
					}
					
				}
				//Leaves
			}
			
			
			// Puts the earlier pass's list in front of this one: a stored "3" and a new "5,7,"
			// become "3,5,7,", then "3,5,7" once the last character is dropped.
			if (!hmWorkingTime.getString("ABSENT_DATE").equals("")){
				ABSENT_DATE = hmWorkingTime.getString("ABSENT_DATE") +","+ ABSENT_DATE;
			}
			if (ABSENT_DATE.length() > 0){
				ABSENT_DATE = ABSENT_DATE.substring(0, ABSENT_DATE.length()-1);
			}
			
		
			if (!hmWorkingTime.getString("FORGETIN_DATE").equals("")){
				FORGETIN_DATE = hmWorkingTime.getString("FORGETIN_DATE") +","+ FORGETIN_DATE;
			}
			if (FORGETIN_DATE.length() > 0){
				FORGETIN_DATE = FORGETIN_DATE.substring(0, FORGETIN_DATE.length()-1);
			}
			
			if (!hmWorkingTime.getString("FORGETOUT_DATE").equals("")){
				FORGETOUT_DATE = hmWorkingTime.getString("FORGETOUT_DATE") +","+ FORGETOUT_DATE;  
			}
			if (FORGETOUT_DATE.length() > 0){
				FORGETOUT_DATE = FORGETOUT_DATE.substring(0, FORGETOUT_DATE.length()-1);
			}
			
			
			
			LATE_COUNT = LATE_COUNT + hmWorkingTime.getInt("LATE_COUNT");
			hmWorkingTime.put("LATE_COUNT", LATE_COUNT);
			
			// Numeric totals are stored back as "0.00" text, so 1.5 becomes "1.50"; the next pass
			// reads that text with getDouble and adds onto it.
			LATE_TIMES.add(hmWorkingTime.getDouble("LATE_TIMES"));
			hmWorkingTime.put("LATE_TIMES", 
				                df.format(LATE_TIMES.getDouble()));
			
			OUTBEFORE_COUNT = OUTBEFORE_COUNT + hmWorkingTime.getInt("OUTBEFORE_COUNT");
			hmWorkingTime.put("OUTBEFORE_COUNT", OUTBEFORE_COUNT);
			
	
			OUTBEFORE_TIMES.add(hmWorkingTime.getDouble("OUTBEFORE_TIMES"));
			hmWorkingTime.put("OUTBEFORE_TIMES", 
			                df.format(OUTBEFORE_TIMES.getDouble()));
	
			
			// Leave columns are merged in minutes: fs.DhmToM reads the stored text, fs.Tm_To_Min
			// converts this pass's total, and the sum is stored back as fs.MTODhm text.
			int m1 = fs.DhmToM(hmWorkingTime.getString("COL1_TIMES"))+fs.Tm_To_Min(COL1_TIMES.getDouble());			
			hmWorkingTime.put("COL1_TIMES", fs.MTODhm(m1));

			int m2 = fs.DhmToM(hmWorkingTime.getString("COL2_TIMES"))+fs.Tm_To_Min(COL2_TIMES.getDouble());			
			hmWorkingTime.put("COL2_TIMES", fs.MTODhm(m2));
			
			int m3 = fs.DhmToM(hmWorkingTime.getString("COL3_TIMES"))+fs.Tm_To_Min(COL3_TIMES.getDouble());			
			hmWorkingTime.put("COL3_TIMES", fs.MTODhm(m3));
			
			int m4 = fs.DhmToM(hmWorkingTime.getString("COL4_TIMES"))+fs.Tm_To_Min(COL4_TIMES.getDouble());			
			hmWorkingTime.put("COL4_TIMES", fs.MTODhm(m4));
			
			int m5 = fs.DhmToM(hmWorkingTime.getString("COL5_TIMES"))+fs.Tm_To_Min(COL5_TIMES.getDouble());			
			hmWorkingTime.put("COL5_TIMES", fs.MTODhm(m5));

			int m6 = fs.DhmToM(hmWorkingTime.getString("ABSENT_TIMES"))+fs.Tm_To_Min(ABSENT_TIMES.getDouble());			
			hmWorkingTime.put("ABSENT_TIMES", fs.MTODhm(m6));
			
			hmWorkingTime.put("ABSENT_DATE", ABSENT_DATE);
			
			
			FORGETIN_COUNT = FORGETIN_COUNT + hmWorkingTime.getInt("FORGETIN_COUNT");
			hmWorkingTime.put("FORGETIN_COUNT", FORGETIN_COUNT);
			hmWorkingTime.put("FORGETIN_DATE", FORGETIN_DATE);
			
			FORGETOUT_COUNT = FORGETOUT_COUNT + hmWorkingTime.getInt("FORGETOUT_COUNT");
			hmWorkingTime.put("FORGETOUT_COUNT", FORGETOUT_COUNT);
			hmWorkingTime.put("FORGETOUT_DATE", FORGETOUT_DATE);
			
			OT1.add(hmWorkingTime.getDouble("OT1"));
			hmWorkingTime.put("OT1", df.format(OT1.getDouble()));
			
			OT15.add(hmWorkingTime.getDouble("OT15"));
			hmWorkingTime.put("OT15", df.format(OT15.getDouble()));
			
			OT2.add(hmWorkingTime.getDouble("OT2"));		
			hmWorkingTime.put("OT2", df.format(OT2.getDouble()));	
	
			OT3.add(hmWorkingTime.getDouble("OT3"));
			hmWorkingTime.put("OT3", df.format(OT3.getDouble()));
			
			UNUSED=UNUSED+hmWorkingTime.getDouble("UNUSED");
			hmWorkingTime.put("UNUSED", df.format(UNUSED));

			
			
		}catch(Exception e){
			// On failure the map is emptied so no partial totals are served, and setWorkingData
			// catches and logs the wrapped exception again.
			MyLog.error(this,e);
			hmWorkingTime.clear();
			throw new RuntimeException(e);
		}
		
	}
	
	
	/**
	 * Names with "$" go to getStringChild; other names match map keys case-insensitively by
	 * upper-casing, so "late_count" returns LATE_COUNT.
	 */
	public String getString(String fieldName) {
		if (fieldName.indexOf("$") > -1){
        	return getStringChild(fieldName);
        }else if (hmWorkingTime != null && hmWorkingTime.containsKey(fieldName.toUpperCase())){
        	return hmWorkingTime.getString(fieldName.toUpperCase());
        }	
        return super.getString(fieldName);
        
    } 
	
	/**
	 * Uses the text after the first "$" as the map key, so "x$ot1" returns OT1; when "$" is the
	 * first character or the key is absent, the full name goes to the parent.
	 */
	private String getStringChild(String fieldName) {
		if (fieldName.indexOf("$") > 0){
			String child = fieldName.substring(0, fieldName.indexOf("$"));
			String fName = fieldName.substring(fieldName.indexOf("$")+1, fieldName.length());
			if (hmWorkingTime != null && hmWorkingTime.containsKey(fName.toUpperCase())){
	        	return hmWorkingTime.getString(fName.toUpperCase());
	        }					
		}        
        return super.getString(fieldName);
    }
}
