/*
 * Builds a report record that fills its header and data columns on demand from the database.
 * getField sends HEADCOL names to a header query, which reads event group descriptions for the
 * leave report code in param LEAVECOLUMN. It sends COL names to a statics query, which sums leave
 * or late time for the current employee between param STARTDATE and ENDDATE. Each lookup opens its
 * own connection in retrieveData, keeps it and its statement in instance fields, and closes both
 * before returning. Concurrent lookups on one instance would therefore share those fields.
 */
package com.daltafen.library.databean;

import com.daltafen.library.database.CscConnection;
import com.daltafen.library.database.FieldManager;
import com.daltafen.library.database.StaticProperties;
import com.daltafen.library.session.RecordCmp;
import com.daltafen.library.utilities.CscCalendar;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class Vw_meventgrp_statics extends RecordCmp {
	/**
	 * Reassigned by every retrieveData call and closed in its finally block, so between calls it
	 * only refers to a closed connection.
	 */
	private com.daltafen.library.database.CscConnection conn = null;
	private Statement stmt = null;

	public Vw_meventgrp_statics(){
		super("Vw_meventgrp_statics","Vw_meventgrp_statics View");
	}
	
	/**
	 * Names are matched case-insensitively by prefix, HEADCOL first and then COL, so HEADCOL03
	 * yields a label and COL03 its statics. Any other name returns the parent field unchanged.
	 */
	public FieldManager getField(String fieldName){
	  FieldManager fm;
	
	  fm = super.getField(fieldName);
	  
	  if (fieldName.toUpperCase().indexOf("HEADCOL") == 0){		  //Show Header of Column
		  // A header column gets a new working String field of length 250 in place of the parent's
		  // field.
		  fm = initField("String",fieldName,250,0,"");
		  fm.setWorking(true);
		  
		  String strHeader = retrieveData("header",fieldName,"");	//Get Header
		  
		  // Column 15 shows a fixed label instead of the header text, matching the late statics
		  // that COL15 reports.
		  if (fieldName.equalsIgnoreCase("HEADCOL15")){ //Special For Code 15 Show Statics of Attendance
			  fm.set("\u0e21\u0e32\u0e2a\u0e32\u0e22");
		  }else
			  fm.set(strHeader);
	  	  
	  }else if (fieldName.toUpperCase().indexOf("COL") == 0){ //Show Data Time
		  
		  // For COL07 this reads headcol07 from the header query, the event group description that
		  // later filters the statics on eg.tdesc. It may come back empty or null, and
		  // getSQLQueryStatics treats null as empty.
		  String strLeaveTDesc = retrieveData("header","head" + fieldName.toLowerCase(),""); //Get header column for compare a Leavecode 
		  
		  if (fieldName.equalsIgnoreCase("COL15")){ //Special for Code 15 Show Statics of Attendance
			  strLeaveTDesc = "lateStatics";
		  }
		  
		  String strStatics = retrieveData("statics",fieldName,strLeaveTDesc); //Get statics	
		  fm.set(strStatics);
	  }else{		  
		  fm = super.getField(fieldName);		  
	  }
	  
	  return fm;
	}
	
	/**
	 * Runs either the header or the statics query and turns its rows into one display string. For
	 * header it returns the named column of the last row read. For leave statics each row is
	 * formatted and the last row wins. For lateStatics the counts, hours and minutes are summed
	 * over all rows and formatted after the resources are closed. On an error the stack trace is
	 * printed and whatever string was built so far is returned.
	 */
	private String retrieveData(String queryType,String fieldName,String leaveTDesc){
		ResultSet resultSet = null;
		
		String strReturn = "";		
	    int LateCount = 0;
		int LateHH    = 0;
		int LateMM    = 0;		
		
		try {
		    conn = (com.daltafen.library.database.CscConnection)StaticProperties.myConnection.getConnection(userPro
		            .get("dbname"));
		    stmt = conn.createStatement();
			String sqlQuery = "";
			
			if (queryType.equals("header")){
				sqlQuery = getSQLQueryHeader();
			}else{
				sqlQuery = getSQLQueryStatics(leaveTDesc);
			}

			resultSet  = stmt.executeQuery(sqlQuery);
			
			while (resultSet.next()) {		
				if (queryType.equals("header")){
					strReturn = resultSet.getString(fieldName);
				}else{ //statics
					if (leaveTDesc.equalsIgnoreCase("lateStatics")){
						LateCount += resultSet.getInt("LateCount");
						LateHH    += resultSet.getInt("LateHH");
						LateMM    += resultSet.getInt("LateMM");
				    }else{	
						// Working hours per day default to 8 unless the row's hour_s is positive.
						// This value decides when hours are shown as days.
						float HourPerDay = 8;
						if (resultSet.getFloat("HourPerDay") > 0)
							HourPerDay = resultSet.getFloat("HourPerDay");
						
						int LeaveHH = resultSet.getInt("LeaveHH");
						int LeaveMM = resultSet.getInt("LeaveMM");							

						  //********************************************************
						  //** Minute Format
						  //********************************************************
						  
						  if (LeaveHH == 0 && LeaveMM == 0){  
							   strReturn = "00:00:00";							   
						  }else {							   		  
							  if (LeaveHH==0){ // Hour is Zero
								  strReturn = "00:00:" + ((String.valueOf(LeaveMM).length()==1) ? "0" + LeaveMM : String.valueOf(LeaveMM));
							  }else if (LeaveHH < HourPerDay) { //Hour < HourPerDay 								  
							      strReturn = "00:" + ((String.valueOf(LeaveHH).length()==1) ? "0" + LeaveHH : String.valueOf(LeaveHH)) + ":" + ((String.valueOf(LeaveMM).length()==1) ? "0" + LeaveMM : String.valueOf(LeaveMM));
							  }else { //Hour >= HourPerDay 
								  //*******************************************
								  //** Convert to Day Format
								  //******************************************* 
								  int day   = (int)(LeaveHH/HourPerDay);
								  // With HourPerDay 8, LeaveHH 19 and LeaveMM 5 this gives day 2
								  // and hour 3, so the cell is 02:03:05. Under 8 hours the form is
								  // 00:HH:MM. Each part is padded only when it has a single digit.
								  int hour  = (int)(LeaveHH%HourPerDay);
								  strReturn =    ((String.valueOf(day).length()==1)  ? "0" + day : String.valueOf(day)) + ":" 
						  		  			   + ((String.valueOf(hour).length()==1) ? "0" + hour : String.valueOf(hour)) + ":"
						  		  			   + ((String.valueOf(LeaveMM).length()==1) ? "0" + LeaveMM : String.valueOf(LeaveMM));
							  }
						  }
				    }				 		  
				}
			}
		} catch (Exception ex) {
			System.out.println(">>>>>Error on Vw_MEventGrp_Statics.retrieveData() " + ex);
			ex.printStackTrace();
			
		} finally{
			// Each null check covers a failure that happened before that resource was created.
			try {
				if (resultSet != null)
					resultSet.close();
				if (stmt != null)
					stmt.close();
				if (conn != null)
					conn.close();
	     	} catch (SQLException e) {
				e.printStackTrace();
			}				
		}

		if (leaveTDesc != null && leaveTDesc.equalsIgnoreCase("lateStatics")){ //Special for Code 15 Show Statics of Attendance
			// Carries whole hours out of the summed minutes, so LateHH 1 with LateMM 135 becomes 3
			// and 15. The query keeps each row's minutes below 60, but the sum over several rows
			// can pass 59.
			if (LateMM > 59 ){
				LateHH += (LateMM / 60); 
				LateMM  = LateMM % 60;
			}
			
			// With no late occurrences the cell is left empty rather than showing a zero count.
			if (LateCount == 0){				
				strReturn = "";
			}else{							
				// The result is the count, three spaces, then HH:MM, so 3 lates totalling 1 hour 5
				// minutes give 3   01:05.
				strReturn =      String.valueOf(LateCount) 
								+ "   "
			   		  		    + ((String.valueOf(LateHH).length()==1) ? "0" + LateHH : String.valueOf(LateHH)) + ":" 
			   		  		    + ((String.valueOf(LateMM).length()==1) ? "0" + LateMM : String.valueOf(LateMM));
			}
		}
		
		return strReturn;
	}

	/**
	 * Builds the grouped statics query over ttime_current1 for one employee and one date range.
	 */
	private String getSQLQueryStatics(String leaveTDesc){
		
		String SQLQuery = "";		
		String strWhere = "";
		String strFilter = "";
		String strHaving = "";
		
		if (leaveTDesc == null) leaveTDesc = "";
		
		// Both dates must be present and non-empty. Otherwise WHERE 1=2 returns no rows, and
		// retrieveData yields an empty string.
		if ((param.get("STARTDATE") != null && !param.get("STARTDATE").equals("")) && (param.get("ENDDATE") != null && !param.get("ENDDATE").equals(""))){

			if (leaveTDesc.equalsIgnoreCase("lateStatics")){ //Special for Code 15 Show Statics of Attendance
				// Late statics keep only groups with at least one positive lt, across all event
				// codes. Other columns filter by event description instead.
				strHaving = "HAVING SUM(case when t1.lt > 0 then  1 else 0 end )  > 0";
			}else{
				strFilter = " and eg.tdesc='" + escapeQuotes(leaveTDesc) + "'";
			}
			
			CscCalendar startDate = new CscCalendar((String)param.get("STARTDATE"));
			CscCalendar endDate = new CscCalendar((String)param.get("ENDDATE"));
			
			// Dates are compared as the text that getYYYYMMDD returns.
			strWhere =   " t1.dateid>='" + startDate.getYYYYMMDD() + "' " 
					   + " and t1.dateid<='" + endDate.getYYYYMMDD() + "' " 
					   + " and t1.employeeid ='" + escapeQuotes(getString("employeeid")) + "' " 
					   + strFilter;				
						
		}else{
			strWhere = " 1=2 ";
		}
		
		// m_lv and lt are split at the decimal point, with the digits before it counted as hours
		// and those after it as minutes. Minutes are summed, whole hours are carried into HH and
		// the remainder stays in MM. For example, texts 1.30 and 2.45 give HH 4 and MM 15.
		SQLQuery = "SELECT "
			+ "t1.EmployeeId "	
			+ ",t1.lv_ty as EventCode "
			+ ",t1.hour_s as HourPerDay "
			+ ",eg.tdesc as EventDesc "
			+ ",SUM(1) as EventCount "
			+ ",SUM(case when t1.m_lv > 0 then  1 else 0 end ) as LeaveCount "
	
			//Leave
			+ ",SUM(CAST(substring(CAST(t1.m_lv AS varchar), 0, charindex('.', t1.m_lv)) AS int)) + SUM(CAST(substring(CAST(t1.m_lv AS varchar), charindex('.', t1.m_lv) + 1, len(t1.m_lv)) AS int)) / 60 AS LeaveHH "
			+ ",SUM(CAST(substring(CAST(t1.m_lv AS varchar), charindex('.', t1.m_lv) + 1, len(t1.m_lv)) AS int)) % 60 AS LeaveMM "
	
			//Late			
			+ ",SUM(case when t1.lt > 0 then  1 else 0 end ) as LateCount "
			+ ",SUM(CAST(substring(CAST(t1.lt AS varchar), 0, charindex('.', t1.lt)) AS int)) + SUM(CAST(substring(CAST(t1.lt AS varchar), charindex('.', t1.lt) + 1, len(t1.lt)) AS int)) / 60 AS LateHH "
			+ ",SUM(CAST(substring(CAST(t1.lt AS varchar), charindex('.', t1.lt) + 1, len(t1.lt)) AS int)) % 60 AS LateMM "
		
			+ " FROM ttime_current1 t1 left outer join "
			+ "  meventgrp eg on (t1.lv_ty=eg.eventgrpid) "  			
			+ " WHERE "
			+ 		strWhere ;
	
			// Grouping also uses hour_s and tdesc, so one employee can produce several rows.
			// retrieveData sums these for late statics and overwrites them for leave.
			SQLQuery  += " GROUP BY "
					   + " t1.employeeid,t1.lv_ty,t1.hour_s,eg.tdesc "
		               + strHaving					   
					   + " ORDER BY "
					   + " t1.employeeid";			
				
		return SQLQuery;
	}
	
	/**
	 * Selects the mleave_report row whose codeid equals param LEAVECOLUMN. For each of its col01
	 * to col25 it joins the matching meventgrp description as headcol01 to headcol25, and an
	 * unmapped column comes back null. Without LEAVECOLUMN the literal text null is used as the
	 * code.
	 */
	private String getSQLQueryHeader(){
		
		String leaveCode = "";
		if (param.get("LEAVECOLUMN") != null && !param.get("LEAVECOLUMN").equals(""))
			leaveCode = param.get("LEAVECOLUMN").toString();
		else
			leaveCode = "null"; //Not Has Leavecode
		
		String SQLQuery = "";		
		
		SQLQuery = "SELECT "
			+ "mr.codeid,mr.tdesc " 	
	
			+ ",me1.tdesc as headcol01" 
			+ ",me2.tdesc as headcol02" 
			+ ",me3.tdesc as headcol03" 
			+ ",me4.tdesc as headcol04" 
			+ ",me5.tdesc as headcol05" 
			+ ",me6.tdesc as headcol06" 
			+ ",me7.tdesc as headcol07" 
			+ ",me8.tdesc as headcol08" 
			+ ",me9.tdesc as headcol09" 
			+ ",me10.tdesc as headcol10" 
			+ ",me11.tdesc as headcol11" 
			+ ",me12.tdesc as headcol12" 
			+ ",me13.tdesc as headcol13" 
			+ ",me14.tdesc as headcol14" 
			+ ",me15.tdesc as headcol15" 
			+ ",me16.tdesc as headcol16" 
			+ ",me17.tdesc as headcol17" 
			+ ",me18.tdesc as headcol18" 
			+ ",me19.tdesc as headcol19" 
			+ ",me20.tdesc as headcol20" 
			+ ",me21.tdesc as headcol21" 
			+ ",me22.tdesc as headcol22" 
			+ ",me23.tdesc as headcol23" 
			+ ",me24.tdesc as headcol24" 
			+ ",me25.tdesc as headcol25" 
	
			+ " FROM mleave_report mr "
			
			+ "left outer join meventgrp me1 on (mr.col01=me1.eventgrpid) " 
			   + "left outer join meventgrp me2 on (mr.col02=me2.eventgrpid) " 
			   + "left outer join meventgrp me3 on (mr.col03=me3.eventgrpid) " 
			   + "left outer join meventgrp me4 on (mr.col04=me4.eventgrpid) " 
			   + "left outer join meventgrp me5 on (mr.col05=me5.eventgrpid) " 
			   + "left outer join meventgrp me6 on (mr.col06=me6.eventgrpid) " 
			   + "left outer join meventgrp me7 on (mr.col07=me7.eventgrpid) " 
			   + "left outer join meventgrp me8 on (mr.col08=me8.eventgrpid) " 
			   + "left outer join meventgrp me9 on (mr.col09=me9.eventgrpid) " 
			   + "left outer join meventgrp me10 on (mr.col10=me10.eventgrpid) " 
			   + "left outer join meventgrp me11 on (mr.col11=me11.eventgrpid) " 
			   + "left outer join meventgrp me12 on (mr.col12=me12.eventgrpid) " 
			   + "left outer join meventgrp me13 on (mr.col13=me13.eventgrpid) " 
			   + "left outer join meventgrp me14 on (mr.col14=me14.eventgrpid) " 
			   + "left outer join meventgrp me15 on (mr.col15=me15.eventgrpid) " 
			   + "left outer join meventgrp me16 on (mr.col16=me16.eventgrpid) " 
			   + "left outer join meventgrp me17 on (mr.col17=me17.eventgrpid) " 
			   + "left outer join meventgrp me18 on (mr.col18=me18.eventgrpid) " 
			   + "left outer join meventgrp me19 on (mr.col19=me19.eventgrpid) " 
			   + "left outer join meventgrp me20 on (mr.col20=me20.eventgrpid) " 
			   + "left outer join meventgrp me21 on (mr.col21=me21.eventgrpid) " 
			   + "left outer join meventgrp me22 on (mr.col22=me22.eventgrpid) " 
			   + "left outer join meventgrp me23 on (mr.col23=me23.eventgrpid) " 
			   + "left outer join meventgrp me24 on (mr.col24=me24.eventgrpid) " 
			   + "left outer join meventgrp me25 on (mr.col25=me25.eventgrpid) " 
			   
			+ " WHERE "
			+ 		" mr.codeid ='" + escapeQuotes(leaveCode) + "' ";
				
		return SQLQuery;
	}
	
	//Doubles single quotes so a value can sit inside a quoted SQL literal
	private static String escapeQuotes(String value){
		return value == null ? null : value.replace("'", "''");
	}
}
