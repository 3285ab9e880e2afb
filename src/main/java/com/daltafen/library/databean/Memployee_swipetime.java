/*
 * Builds and saves a day-by-slot grid of one employee's card swipe times on top of the employee
 * record. A date range is read from request parameters. initialField creates a time field and a
 * swipe-type field for each day and slot, getSwipeData reads Ttimetemp rows grouped by date, and
 * setSwipeRecord copies them into the fields and into the flat report maps. getString and getField
 * check these maps before the parent record, and search and postInqNext clear and rebuild them.
 * preUpdateTrigger compares posted values with the loaded ones to delete and re-insert changed
 * Ttimetemp rows, while getSwipeCardEnv runs its own joined query into a DataTable.
 */
package com.daltafen.library.databean;

import com.daltafen.library.database.CscConnection;
import com.daltafen.library.database.FieldManager;
import com.daltafen.library.database.MyHashMap;
import com.daltafen.library.database.StaticProperties;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.utilities.CheckNull;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.MyTreeMap;
import com.daltafen.library.utilities.UProfile;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.util.Iterator;

import std.library.DataTable;

public class Memployee_swipetime extends Memployee { 
	
	 /**
	  * Number of slots per day; swipes past this count are neither shown nor touched on save.
	  */
	 static int maxSwipeRec = 8; //Maximum swipe record that will be display by date
	
	 /**
	  * Holds the time field "<date>_<n>" and the type field "<date>_swtype_<n>" for each day and
	  * slot, where the date is the getDDMMYYYY form.
	  */
	 MyHashMap hmField = new MyHashMap();
	 /**
	  * Maps "header_<d>" to the date string, with d counting days of the range from 1.
	  */
	 MyHashMap hmDateName = new MyHashMap();
	 /**
	  * Maps "col_<d>_<n>" to the swipe time in "00.00" form for reports.
	  */
	 MyHashMap hmSwipeData = new MyHashMap();
	 /**
	  * Maps "swtype_<d>_<n>" to the swipe type for reports.
	  */
	 MyHashMap hmSwipeType = new MyHashMap();
	 CheckNull chk = new CheckNull();
	 String column = "";

	/**
	 * Returns a map from date string to an inner map of swipe time (as Double) to swipe type. It
	 * relies on the ordering by swipedate,swipetime so that each date's rows arrive together, and
	 * a date change flushes the previous group. For example, rows (day 1, 8.00), (day 1, 17.30),
	 * (day 2, 8.05) give {day1:{8.0,17.3}, day2:{8.05}}. Equal times on one date collapse into one
	 * key, and the last type read wins. On an exception, whatever was gathered so far is returned.
	 */
	private MyTreeMap getSwipeData(CscCalendar cs1,CscCalendar cs2) {
		MyTreeMap tr = new MyTreeMap();
		
		try {
			
			CscCalendar tmp = null;
			MyTreeMap detail = new MyTreeMap();
			int i = 0;
			DbInquiry inq = new InitialInquiry(userPro).getDbInquiry();
			inq.setSchemaName(userPro.getSchemaName());
			inq.initMyTable("Ttimetemp",
					"employeeid='"+escapeSql(getString("employeeid"))+"'"+
					" and (swipedate between '"+cs1.getYYYYMMDD()+"' and '"+cs2.getYYYYMMDD()+"')"
					,
					"swipedate,swipetime");
			inq.setColumn("employeeid, swipedate, swipetime,swipetype,companyid,source");
			inq.refresh();
			while (inq.next()) {
				DbRecord rec = inq.getCurrentDbRecord();	 
				// Type "0" is kept when reading swipetype throws.
				String swtype = "0";
				try {
					swtype = rec.getString("swipetype"); 
				}catch (Exception e){
					MyLog.error("!! swipetype is blank or not number : "+getString("employeeid")+":"+rec.getString("swipedate"));
				}
				// The first row opens the first day group.
				if (tmp==null) {	
					detail = new MyTreeMap();
					tmp = rec.getCscCalendar("swipedate");
					detail.put(Double.valueOf(rec.getString("swipetime")),swtype);		 
				}else if (!tmp.equalsDate(rec.getCscCalendar("swipedate"))) {
					tr.put(tmp.getDDMMYYYY(),detail);
					detail = new MyTreeMap();
					detail.put(Double.valueOf(rec.getString("swipetime")),swtype);
					tmp = rec.getCscCalendar("swipedate");
				}else{ 
					detail.put(Double.valueOf(rec.getString("swipetime")),swtype);
				} 
				i++;
			}
			// The last group is never flushed inside the loop, so it is added here; i is 0 only
			// when no rows came back, and then tmp is still null.
			if (i!=0) {
				tr.put(tmp.getDDMMYYYY(),detail);
			} 
		}catch(Exception e) {
			MyLog.error(this,e);	
		}finally{
			try{this.inq.closeConnection(); 				
  			  } catch (Exception  e){  MyLog.error("!! Can not close connection in Memployee_swipetime.getSwipeData() !!"); }
		}		
		return tr;
	} 
	
	/**
	 * Works on copies built from the date strings, so incDate does not move the caller's
	 * calendars, which setSwipeRecord walks again. A three-day range creates 3 × 8 × 2 = 48
	 * fields.
	 */
	private void initialField(CscCalendar cs1,CscCalendar cs2) {
		CscCalendar csStart = new CscCalendar(cs1.getYYYYMMDD());		
		CscCalendar csEnd = new CscCalendar(cs2.getYYYYMMDD());		
		
		int d = 1;
		while (csStart.beforeEqualsDate(csEnd)) {
			for(int i=1;i<=maxSwipeRec;i++){ 
				String fmName = csStart.getDDMMYYYY()+"_"+i;
				FieldManager fm = initField("String",fmName,20,0,"Date");
				fm.setWorking(true);
				fm.setDefault("");
				fm.setName(fmName);
				fm.setComType("text");
				fm.setProperty("dir","rtl");	
				fm.setWidth(5);
				fm.set("");
				hmField.put(fmName,fm);
				hmSwipeData.put("col_"+d+"_"+i,"");
	
				//Swipe type field
				fmName = csStart.getDDMMYYYY()+"_swtype_"+i;
				fm = initField("String",fmName,20,0,"String");
				fm.setWorking(true);
				fm.setDefault("0");
				fm.setName(fmName);
				fm.setComType("list");
				fm.setProperty("dir","rtl");	
				fm.setValidCode("SWIPETYPE");
				fm.setWidth(2);
				fm.set("0");
				hmField.put(fmName,fm);
				hmSwipeType.put("swtype_"+d+"_"+i,"");
				
			}
			hmDateName.put("header_"+d,csStart.getDDMMYYYY());
			csStart.incDate();
			d++;
		}
		
		
		
	}  
	
	/**
	 * The range comes from __start_date/__end_date first, then START_SWIPEDATE/END_SWIPEDATE, then
	 * the whole month given by __month/__year or MONTH/YEAR, and otherwise today only. For month 2
	 * and year 2024, cs1 is "01-2-2024" and cs2 is the last day of that month.
	 */
	public void setSwipeRecord() {
		DecimalFormat df = new DecimalFormat("0.00");
		DecimalFormat dfReport = new DecimalFormat("00.00");
		int month = 0;
		int year = 0;
		if (param.containsKey("__month") && param.containsKey("__year")) {
			month = Integer.parseInt((String) param.get("__month"));
			year = Integer.parseInt((String) param.get("__year"));		
		}else if (param.containsKey("MONTH") && param.containsKey("YEAR")) {
			month = Integer.parseInt((String) param.get("MONTH"));
			year = Integer.parseInt((String) param.get("YEAR"));
		}	
		CscCalendar cs1 = null,cs2 = null;
		if (param.containsKey("__start_date") && param.containsKey("__end_date")) {
			cs1 = new CscCalendar((String) param.get("__start_date"));		
			cs2 = new CscCalendar((String) param.get("__end_date"));
		}else if (param.containsKey("START_SWIPEDATE") && param.containsKey("END_SWIPEDATE")) {
			cs1 = new CscCalendar((String) param.get("START_SWIPEDATE"));		
			cs2 = new CscCalendar((String) param.get("END_SWIPEDATE"));
		}else if (month!=0 && year!=0) {
			cs1 = new CscCalendar("01-"+month+"-"+year);		
			cs2 = new CscCalendar(cs1.getEndDateOfMonth()+"-"+month+"-"+year);
		}else{
			cs1 = new CscCalendar();		
			cs2 = new CscCalendar();			
		}
		// d must count days exactly as initialField does, so the "col_d_n" keys line up with
		// "header_d".
		int d = 1;
		// The fields must exist first, because the slot lookups below read them from hmField.
		initialField(cs1,cs2);
		MyTreeMap tr = getSwipeData(cs1,cs2);
		// cs1 itself is advanced, so it no longer marks the range start after this loop.
		while (cs1.beforeEqualsDate(cs2)) {
			if (tr.containsKey(cs1.getDDMMYYYY())) {
				MyTreeMap detail = (MyTreeMap) tr.get(cs1.getDDMMYYYY());
				Iterator it = detail.keySet().iterator();
				int rec = 1;	
				// Tree map keys ascend, so slots fill from the earliest swipe, and only the first
				// maxSwipeRec are used.
				while (it.hasNext() && rec<=maxSwipeRec) {
					try{
						Double data = (Double) it.next();
						String type = "0";
						try {
							type = (String)detail.get(data);
						} catch (Exception e) {
							MyLog.error(" data is not number "+getString("employeeid")+":"+getString("swipedate"));
						}
						FieldManager fm = (FieldManager)hmField.get(cs1.getDDMMYYYY()+"_"+rec);					
						FieldManager fm_swtype = (FieldManager)hmField.get(cs1.getDDMMYYYY()+"_swtype_"+rec);
						if (!data.equals("")) {
							// initvalue keeps the loaded value in "0.00" form; preUpdateTrigger
							// compares it with the posted parameter to detect an edit.
							fm.setProperty("initvalue",df.format(data));
						}else{
							fm.setProperty("initvalue",String.valueOf(data));
						}
						if (!type.equals("")) {
							fm_swtype.setProperty("initvalue",type);
						}else{
							fm_swtype.setProperty("initvalue",type);
						}
						// A swipe of 8.5 becomes "8.50" in the field and "08.50" in the report
						// map.
						fm.set(df.format(data.doubleValue()));
						hmField.put(fm.getName(),fm);
						hmSwipeData.put("col_"+d+"_"+rec,dfReport.format(data.doubleValue()));
						
						fm = (FieldManager)hmField.get(cs1.getDDMMYYYY()+"_swtype_"+rec);
						fm.setProperty("initvalue",type);
						fm.set(type);
						hmField.put(fm.getName(),fm);
						hmSwipeType.put("swtype_"+d+"_"+rec,type);
						rec++; 
					}catch (Exception e) {
						MyLog.error(this,e);
					}			
				}
			}	 		 
			cs1.incDate();	   	
			d++;
		} 
	} 
	 
	/**
	 * A grid key overrides the parent value, checked in order: date header, swipe time, swipe
	 * type.
	 */
	@Override
	public String getString(String fieldName) {
		String result = super.getString(fieldName); 		
		if (hmDateName!=null && hmDateName.containsKey(fieldName)) {
			result = (String)hmDateName.get(fieldName);			
		}else if (hmSwipeData!=null && hmSwipeData.containsKey(fieldName)) {
			result = (String)hmSwipeData.get(fieldName);			
		}else if (hmSwipeType!=null && hmSwipeType.containsKey(fieldName)) {
			result = (String)hmSwipeType.get(fieldName);		
		}
		return result;
	}
 
	/**
	 * Grid fields shadow any parent field of the same name.
	 */
	@Override
	public FieldManager getField(String fieldName) {		
		FieldManager fm = null;
		if (hmField!=null && hmField.containsKey(fieldName)) {
			fm = (FieldManager)hmField.get(fieldName);
		}else{
			fm = super.getField(fieldName);
		}
		return fm;
	} 

	/**
	 * The maps are emptied first because setSwipeRecord only adds keys, so a previous employee's
	 * grid would otherwise remain.
	 */
	@Override
	public void postInqNext() {	
		hmField.clear();
		hmSwipeData.clear();
		hmDateName.clear();
		hmSwipeType.clear();		
		setSwipeRecord();	
	}
   
	/**
	 * The grid is rebuilt only when exactly one record is found; otherwise the maps stay empty and
	 * lookups fall through to the parent.
	 */
	@Override
	public int search() {
		int find = super.search();
		hmField.clear();
		hmSwipeData.clear();
		hmDateName.clear();
		hmSwipeType.clear();
		if(find==1) {
			setSwipeRecord();
		}
		return find;		
	}
	
	
	 
	/**
	 * For each day and slot, a change in the posted time "__<date>_<n>" or its type deletes the
	 * Ttimetemp rows at the loaded time, then saves a new row if the posted time is not blank.
	 * Loaded 08.00 posted as 08.15 deletes the 08.00 row and saves 08.15, and clearing a slot only
	 * deletes. The range comes only from __start_date/__end_date or __month/__year, and each
	 * slot's fields are read from hmField, so the grid must have been built for the same range.
	 * Any exception makes the result false.
	 */
	@Override
	protected boolean preUpdateTrigger() { 
		boolean result = super.preUpdateTrigger();
		try {
			column = getFieldList();
			/** Insert / update ttimetemp */
			DbRecord rec = new InitialRecord(userPro).getDbRecord("Ttimetemp");
			CscCalendar cs1 = null,cs2 = null;
			if (param.containsKey("__start_date") && param.containsKey("__end_date")) {
				cs1 = new CscCalendar((String) param.get("__start_date"));		
				cs2 = new CscCalendar((String) param.get("__end_date"));
			}else{
				int month = Integer.parseInt((String) param.get("__month"));
				int year = Integer.parseInt((String) param.get("__year"));		
				cs1 = new CscCalendar("01-"+month+"-"+year);		
				cs2 = new CscCalendar(cs1.getEndDateOfMonth()+"-"+month+"-"+year);
			}
			while (cs1.beforeEqualsDate(cs2)) {
				for(int i=1;i<=maxSwipeRec;i++) {
					
					// The shared record is cleared for each slot so the previous slot's values are
					// not carried into it.
					rec.clearField();
					String field = cs1.getDDMMYYYY()+"_"+i;
					FieldManager fm = (FieldManager)hmField.get(field);
					
					String field_swtype = cs1.getDDMMYYYY()+"_swtype_"+i;
					FieldManager fm_swtype = (FieldManager)hmField.get(field_swtype);
					if (!fm.getProperty("initvalue").equals(getParam("__"+field)) || !fm_swtype.getProperty("initvalue").equals(chk.chkNullString(getParam("__"+field_swtype)))) {
						// A blank initvalue means the slot was empty when loaded, so there is no
						// stored row to remove.
						if(!fm.getProperty("initvalue").trim().equals("")){
							DbInquiry ttimetemp = new InitialInquiry(getUProfile()).getDbInquiry("Ttimetemp", false);
							ttimetemp.setColumn("*");
							ttimetemp.setFilter(" employeeid='"+escapeSql(getString("employeeid"))+"' and swipedate='"+cs1.getYYYYMMDD()+"' and swipetime='"+escapeSql(fm.getProperty("initvalue"))+"' ");
							ttimetemp.refresh();
							while(ttimetemp.next()){
								// Every row matching the old time is removed, so duplicates at
								// that time all go.
								DbRecord rec_ttimetemp = ttimetemp.getCurrentDbRecord().cloneRecord(true);
								rec_ttimetemp.delete();

							}
						}

						//if field == '' then we do nothing
						if (!getParam("__"+field).trim().equals("")) {
							rec.set("employeeid",getString("employeeid"));
							rec.set("companyid",getString("companyid"));
							rec.set("swipedate",cs1.getYYYYMMDD()); 
							rec.set("swipetime",getParam("__"+field));

							//Check get not null
							if(getParam("__"+field_swtype)!=null) {
								rec.set("swipetype",chk.chkNullString(getParam("__"+field_swtype), "0")); 
							}
							rec.save();
						}
					}	  
				} 
				cs1.incDate();
			}
		}catch (Exception e) {
			MyLog.error(this,e);
			result = false;
			
		}
		return result;  
	}
   
	@Override
	protected void postUpdateTrigger() throws Exception {
		super.postUpdateTrigger();
	}
	
	
	
	/**
	 * Returns null when the profile or employee id is missing or the query fails. Both date bounds
	 * are inclusive string comparisons. The left outer join keeps swipes with no matching
	 * tforgetcard1 row, leaving their remark null. The result set, statement and connection are
	 * closed in the finally block.
	 */
	public DataTable getSwipeCardEnv(UProfile userProfile,String employeeid,String startDate,String endDate){
		DataTable dtbSwipeEnv = null;
		if(userProfile ==null || employeeid == null || employeeid.equals("")){
			return dtbSwipeEnv;
		}
		String sqlQuery = "SELECT sw.employeeid,sw.swipedate,sw.swipetime,sw.source," +
								 "sw.machinno,sw.docid,f1.remark " +
						  " FROM ttimetemp sw left outer join tforgetcard1 f1 on (sw.docid=f1.fscardid) " +
						  " WHERE sw.employeeid='" + escapeSql(employeeid) + "' "+
						  " and sw.swipedate >='"  + escapeSql(startDate) + "' " +
						  " and sw.swipedate <='"  + escapeSql(endDate) + "' "
						  ;
		CscConnection conn = null;
		Statement statement = null;
		ResultSet rs = null;
		try {
			conn = (CscConnection) StaticProperties.myConnection.getConnection(userProfile.get("dbname"));
			statement = conn.createStatement();
			rs = statement.executeQuery(sqlQuery);
			dtbSwipeEnv = new DataTable(rs,true);
			
		} catch (Exception ex) {
			System.out.print(">>>>>Error on Memployee_swipetime.getSwipecardEnv()..."
					+ ex.toString());
		}finally{
			try{
				if (rs != null) rs.close();
				if (statement != null) statement.close();  
				if (conn != null) conn.close();
			} catch (SQLException e){
				e.printStackTrace();  
			}
		}
		return dtbSwipeEnv;
	}
	
	/* Doubles single quotes so a value can be placed inside a SQL string literal */
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
}
