/*
 * Drives a day-by-day view of one employee's time rows through getField, where some field names
 * act as commands rather than lookups. A "load" request does three things: it reads the formula
 * and caption columns of the __codeid work group, loads the ttime_current1 rows with their
 * simmeventgrp child for __startdate to __enddate into timeCur, and takes the work-day length for
 * addTime from mtime0. pointD then acts as a day cursor that "nextday" and "prvday" move. The
 * count, sum and formula fields add up only rows dated pointD, unless "addall:true" was requested.
 * "load" has to come before the other commands, since pointD, timeCur and hourD are filled there.
 */
package com.daltafen.library.databean;

import com.daltafen.library.approve.Organization;
import com.daltafen.library.database.FieldDate;
import com.daltafen.library.database.FieldManager;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;

import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

public class Simttime_current1 extends Ttime_current1 {

	/**
	 * Keys formula01 to formula14 map to the formula text of the loaded work group; simValue
	 * splits that text on commas into event-group ids.
	 */
	HashMap colFormula ;
	/**
	 * Keys caption01 to caption14 map to captions; getSimFieldFormula and the caption branch of
	 * getField read them.
	 */
	HashMap colDesc ;
	/**
	 * Rows loaded by loadWgroup in dateid order; each count and sum scans all of them and filters
	 * by day itself.
	 */
	Vector timeCur ;
	CscCalendar startD ;
	CscCalendar endD ;
	/**
	 * Current day cursor; null until loadWgroup runs, so "nextday", "prvday" and "simdateid" need
	 * a prior "load".
	 */
	CscCalendar pointD ;
	/**
	 * When true, counts and sums take every loaded row; when false, only rows whose dateid equals
	 * pointD.
	 */
	boolean addAll = false ;
	/**
	 * Work-day length as hours and minutes, used by addTime to carry hours into days; stays {0,0}
	 * if no employee row is found.
	 */
	int[] hourD = new int[2] ;
	/**
	 * Number of loaded rows; neither this nor timeCur is cleared, so a second "load" adds to the
	 * first.
	 */
	int recCount = 0 ;
	public Simttime_current1(){
		setActualName("Simttime_current1");
		colFormula = new HashMap() ;
		colDesc = new HashMap() ;
		timeCur = new Vector();
	}
	/**
	 * "listsub" is answered here as an SQL OR filter over the employee ids from org.getSub() for
	 * the profile's actor. For example, ids E1 and E2 give " employeeid='E1' or employeeid='E2'",
	 * and an empty list gives "". A record that throws is logged and left out.
	 */
	public  String  getString(String fieldname){
    	if (fieldname.equalsIgnoreCase("listsub")) {
    		Organization org = (Organization) new InitialRecord(getUProfile(),param).getDbRecord("masfactor");
    			org.setDaTaResult("Torgani", "bossid,employeeid,companyid,runno");
    			org.setSub("1", "employeeid", "bossid", getUProfile().get("actor").toString());
    			Vector listsub = org.getSub();
    			String filter = "";
    			for (int i = 0; i < listsub.size(); i++) {
    				try {
    					DbRecord rec = (DbRecord) listsub.elementAt(i);
    					// Only the first term has no leading "or".
    					if (filter.equals("")) {
    						filter += " employeeid='" + rec.getString("employeeid") + "'";
    					} else {
    						filter += " or employeeid='" + rec.getString("employeeid") + "'";
    					}
    				} catch (Exception ex) {
    					MyLog.error(this, ex);
    				}
    			}
    		return filter;
    	}
    	return super.getString(fieldname);
	}	
	private void loadWgroup(){
		DbInquiry inq = new InitialInquiry(getUProfile()).getDbInquiry() ;
		DbInquiry eventGrp = new InitialInquiry(getUProfile()).getDbInquiry() ;
		try{
			MyLog.debug(this,"-------------------------- CODEID -- "+getParam("__codeid"));
			inq.initMyTable("swork_group", "", "") ;
			inq.setColumn("*");
			// Single quotes in the code id are doubled before it goes into the filter text.
			inq.setFilter("codeid='"+String.valueOf(getParam("__codeid")).replace("'", "''")+"'") ;
			inq.refresh() ;
			if(inq.next()){
				// Fourteen columns are read; numbers below 10 are zero-padded, so the keys run
				// formula01 to formula09, then formula10 to formula14, all lower case to match the
				// lowercased names in getField.
				for(int point=1;point<15;point++){
					MyLog.debug(this,"-------------------------- CODEID -- "+point);
					if (point < 10) {
						String formula = inq.getString("FORMULA0".toLowerCase()	+ String.valueOf(point));
						String caption = inq.getString("CAPTION0".toLowerCase()	+ String.valueOf(point));
						colFormula.put("FORMULA0".toLowerCase() + String.valueOf(point),formula);
						colDesc.put("CAPTION0".toLowerCase() + String.valueOf(point),caption);
					} else {
						String formula = inq.getString("FORMULA".toLowerCase()	+ String.valueOf(point));
						String caption = inq.getString("CAPTION".toLowerCase()	+ String.valueOf(point));
						colFormula.put("FORMULA".toLowerCase()	+ String.valueOf(point),formula);
						colDesc.put("CAPTION".toLowerCase()	+ String.valueOf(point), caption);
					}
				}//end for
			}
			// The same inquiry is reused for the time rows, with simmeventgrp attached as a child
			// so countLV4 can read daytype per row.
			inq.initMyTable("ttime_current1", "" , "") ;
			eventGrp.initMyTable("simmeventgrp", "", "") ;
			eventGrp.setColumn("*");
			inq.putChild(eventGrp);
			inq.setOrderBy("dateid") ;
			inq.setColumn("*");
			FieldDate fmDate1 = new FieldDate("fmDate1","fmDate1") ;
			fmDate1.setWorking(true) ;
			fmDate1.set(getParam("__startdate"));
			startD = new CscCalendar(fmDate1.getSaveString()) ;
			// pointD starts at __startdate, so a range without rows still has a day to point at.
			pointD = new CscCalendar(fmDate1.getSaveString()) ;
			// With an end date the filter takes an inclusive dateid range; without one it takes
			// __startdate only. Both compare yyyyMMdd text.
			if(getParam("__enddate")!=null && !getParam("__enddate").equals("")){
				FieldDate fmDate2 = new FieldDate("fmDate2","fmDate2") ;
				fmDate2.setWorking(true) ;
				fmDate2.set(getParam("__enddate"));	
				endD = new CscCalendar(fmDate2.getSaveString()) ;
				inq.setFilter("EMPLOYEEID='"+ getString("employeeid") +"' and "+ " DATEID >='"+(startD.getYYYYMMDD())+"' "+ " and " +" DATEID <='"+(endD.getYYYYMMDD())+"' ");
			}else{
				inq.setFilter("EMPLOYEEID='"+getString("employeeid")+"' and "+" DATEID ='"+(startD.getYYYYMMDD())+"' ");
			}
			MyLog.debug(this,"--------------ttime_current1 0 ----------------");
			inq.refresh() ;
			while(inq.next()){
				MyLog.debug(this,"--------------ttime_current1 1 ----------------"+"EMPLOYEEID='"+getString("employeeid")+"' and "+" DATEID ='"+(startD.getYYYYMMDD())+"' ");
				timeCur.add(inq.getCurrentDbRecord().cloneRecord(true)) ;
				recCount++ ;
				// pointD then moves to the first loaded row's date, and rows come ordered by dateid.
				if(recCount==1){
					pointD = inq.getCurrentDbRecord().getCscCalendar("dateid") ;
				}
			}
			endD = inq.getCurrentDbRecord().getCscCalendar("dateid") ;
			//--------------- Get Hour_D from time0 -------------------------------
			DbInquiry emp = new InitialInquiry(getUProfile()).getDbInquiry() ;
			DbInquiry time0 = new InitialInquiry(getUProfile()).getDbInquiry() ;
			emp.initMyTable("memployee", "", "") ;
			emp.setColumn("employeeid,time0") ;
			time0.initMyTable("mtime0", "", "") ;
			time0.setColumn("*") ;
			Organization org = (Organization) new InitialRecord(getUProfile(),param).getDbRecord("masfactor");
			org.setDaTaResult("Torgani", "bossid,employeeid,companyid,runno");
			org.setSub("1", "employeeid", "bossid", getUProfile().get("actor").toString());
			Vector listsub = org.getSub();
			String filter = "";
			// With no subordinates, the filter falls back to this bean's own employeeid.
			if(listsub.size()>0){
				for (int i = 0; i < listsub.size(); i++) {
					try {
						DbRecord rec = (DbRecord) listsub.elementAt(i);
						if (filter.equals("")) {
							filter += " employeeid='" + rec.getString("employeeid") + "'";
						} else {
							filter += " or employeeid='" + rec.getString("employeeid") + "'";
						}
					} catch (Exception ex) {
						MyLog.error(this, ex);
					}
				}
			}else{
				filter += " employeeid='" + getString("employeeid") + "'";
			}
			emp.putChild(time0) ;
			emp.setFilter(filter) ;
			emp.refresh() ;
			// Only the first matching employee's mtime0 record sets hourD.
			if(emp.next()){
				DecimalFormat dFormat = new DecimalFormat("00.00") ;
				// The hour_d value is formatted as "00.00" and split at the point. For example,
				// 8.5 gives "08.50", so hourD becomes {8,50}: the two fraction digits are taken as
				// minutes.
				StringTokenizer token = new StringTokenizer(dFormat.format(((DbInquiry)emp.getChild("mtime0")).getCurrentDbRecord().getDouble("hour_d")),".") ;
				hourD[0] = Integer.parseInt(token.nextToken()) ;
				hourD[1] = Integer.parseInt(token.nextToken()) ;
			}
		}catch(Exception ex){
			MyLog.error(this,ex);
		}
	}
	/**
	 * Field names work both as commands and as lookups; they are lowercased first so they match
	 * the lowercase map keys. Commands that give no value (addall, nextday, prvday, load) return
	 * the companyid field fetched at the start.
	 */
	public FieldManager getField(String FieldName) {
		FieldManager fm = super.getField("companyid") ;
		FieldName = FieldName.toLowerCase() ;
		MyLog.debug(this, "  :::::::::::::::::::: "+FieldName+" :::::::::::::::  ");
		if(FieldName.equalsIgnoreCase("addall:true")){
			addAll = true ;
			MyLog.debug(this, "       :::::::::::::::::   GETFIELD ADDDLL:TRUE  RETURN TRUE");
		}else{
			MyLog.debug(this, "       :::::::::::::::::   GETFIELD ADDDLL:FALSE  RETURN FALSE");
			if(FieldName.equalsIgnoreCase("addall:false")){
				addAll = false ;
				MyLog.debug(this, "       :::::::::::::::::   GETFIELD ADDDLL:FALSE  RETURN FLASE IF");
			}else{
				MyLog.debug(this, "       :::::::::::::::::   GETFIELD ADDDLL:TRUE  RETURN FALSE ELSE");
				if(FieldName.equalsIgnoreCase("nextday")){
					pointD.incDate() ;
				}else if(FieldName.equalsIgnoreCase("prvday")){
					pointD.decDate() ;
				}else if(FieldName.equalsIgnoreCase("simdateid")){
					fm = this.getSimFieldDate() ;
				}else if(FieldName.indexOf("formula") >=0){
					fm = this.getSimFieldFormula(FieldName) ;
				}else if(FieldName.equalsIgnoreCase("load")){
					MyLog.debug(this," LOAD FORMULAR AND CAPTION OF LABEL");
					this.loadWgroup() ;
				}else if(FieldName.indexOf("count")>=0){
					fm = initField("String", FieldName, 20, 0, FieldName) ;
					fm.setWorking(true) ;
					fm.setUProfile(userPro) ;
					// The count kind is picked by substring, first match first. For example,
					// "count:rec" returns recCount, and any other count name without ot, lv4 or
					// lv_ty counts LT.
					if(FieldName.indexOf("ot")>=0){
						fm.set(this.countOT()) ;
					}else if(FieldName.indexOf("lv4")>=0){
						fm.set(this.countLV4()) ;
					}else if(FieldName.indexOf("lv_ty")>=0){
						fm.set(this.countLV_TY()) ;
					}else if(FieldName.indexOf("rec")>=0){
						fm.set(recCount);
					}else{
						fm.set(this.countLT()) ;
					}
				}else if(FieldName.indexOf("sum")>=0){
					fm = initField("String", FieldName, 20, 0, FieldName) ;
					fm.setWorking(true) ;
					fm.setUProfile(userPro) ;
					// The text after the colon names the row column to sum. For example,
					// "sum:ac_ot" sums the "ac_ot" column.
					fm.set(this.sumValue(FieldName.substring(FieldName.indexOf(":")+1))) ;
				}else{
				// --------------- If field is not in the DataBean, give its caption
				MyLog.debug(this,"--------Loop Caption--------");
					// An unknown caption key gives an empty string rather than null.
					if (FieldName.indexOf("caption")>=0){
					String tmpCaption = "" ;
						fm = initField("String", FieldName, 20, 0, FieldName) ;
						fm.setWorking(true) ;
						fm.setUProfile(userPro) ;
					if (colDesc.get(FieldName) != null){
						tmpCaption = (String) colDesc.get(FieldName);
					}
					MyLog.debug(this,"   tmpCaption : +"+tmpCaption+"+");
					fm.set(tmpCaption);						
					}else{					
						fm = super.getField(FieldName) ;										}
				}
			}
		}
		return fm ;
	}
	/**
	 * Returns the super class's dateid field, overwritten with the cursor day in ddMMyyyy form.
	 */
	private FieldManager getSimFieldDate() {
		FieldManager fm = null ;
		fm = super.getField("dateid") ;
		fm.set(pointD.getDDMMYYYY()) ;
		MyLog.debug(this,"---see------>"+pointD.getYYYYMMDD()+"<--------------"+fm.getString()) ;
		return fm ;
	}
	private FieldManager getSimFieldFormula(String FieldName) {
		// The field's label is the caption with the same number. For example, "formula03" is
		// labelled with colDesc "caption03".
		FieldManager fm = initField("String", FieldName, 20, 0, (String) this.colDesc.get(FieldName.replace("formula", "caption"))) ;
		fm.setWorking(true) ;
		fm.setUProfile(userPro) ;
		fm.set(this.simValue(FieldName)) ;
		return fm ;
	}
	/**
	 * Adds one numeric column over the selected rows with addTime, starting from zero, so the
	 * result is in day.hour.minute form.
	 */
	private String sumValue(String fieldName){
		String addTime = "00.00.00" ;
		try{
			Enumeration enu = timeCur.elements() ;
			DecimalFormat dFormat = new DecimalFormat("00.00") ;
			while(enu.hasMoreElements()){
				DbRecord rec = (DbRecord) enu.nextElement() ;
				if(addAll || rec.getCscCalendar("dateid").getYYYYMMDD().equals(pointD.getYYYYMMDD())){ 
					// The value is formatted as "00.00" behind a zero day. For example, 3.25
					// becomes "00.03.25", so its integer part counts as hours and its two fraction
					// digits as minutes.
					addTime = this.addTime(addTime,"00."+dFormat.format(rec.getDouble(fieldName))) ;
				}
			}
		}catch(Exception ex){
			MyLog.error(this,ex) ;
		}
		return addTime ;
	}
	private String countLT(){
		int cLT = 0 ;
		try{
			MyLog.debug(this,"countLT size "+timeCur.size());
			Enumeration enu = timeCur.elements() ;
			while(enu.hasMoreElements()){
				DbRecord rec = (DbRecord) enu.nextElement() ;
				MyLog.debug(this,"countLT  in for "+rec.getString("employeeid"));
				// The empty statement after the condition skips rows of other days; the else
				// branch runs only for kept rows.
				if(!addAll && !rec.getCscCalendar("dateid").getYYYYMMDD().equals(pointD.getYYYYMMDD()));
				else
				if(rec.getFloat("LT")>0)
				cLT++; 
			}
		}catch(Exception ex){
			MyLog.error(this, ex) ;
		}
		return String.valueOf(cLT) ;
	}
	private String countOT(){
		int OT = 0 ;
		try{
			Enumeration enu = timeCur.elements() ;
			while(enu.hasMoreElements()){
				DbRecord rec = (DbRecord) enu.nextElement() ;
				if(!addAll && !rec.getCscCalendar("dateid").getYYYYMMDD().equals(pointD.getYYYYMMDD()));
				else
				if(rec.getFloat("AC_OT")>0)
				OT++; 
			}
		}catch(Exception ex){
			MyLog.error(this, ex) ;
		}
		return String.valueOf(OT) ;
	}
	/**
	 * Counts kept rows whose LV_TY text is not empty.
	 */
	private String countLV_TY(){
		int LV_TY = 0 ;
		try{
			MyLog.debug(this,"countLV_TY");
			Enumeration enu = timeCur.elements() ;
			while(enu.hasMoreElements()){
				DbRecord rec = (DbRecord) enu.nextElement() ;
				if (addAll || rec.getCscCalendar("dateid").getYYYYMMDD().equals(pointD.getYYYYMMDD())){
					MyLog.debug(this,"countLV_TY in for "+rec.getString("LV_TY"));
					if(!rec.getString("LV_TY").equalsIgnoreCase("")){
						LV_TY++ ;
					}
				}
			}
		}catch(Exception ex){
			MyLog.error(this, ex) ;
		}
		return String.valueOf(LV_TY) ;
	}
	/**
	 * Counts kept rows whose simmeventgrp child has daytype "4".
	 */
	private String countLV4(){
		int LV4 = 0 ;
		try{
			Enumeration enu = timeCur.elements() ;
			while(enu.hasMoreElements()){
				DbRecord rec = (DbRecord) enu.nextElement() ;
				if(!addAll && !rec.getCscCalendar("dateid").getYYYYMMDD().equals(pointD.getYYYYMMDD()));
				else{
					if(((DbInquiry)rec.getChild("simmeventgrp")).getString("daytype").equalsIgnoreCase("4")){
						LV4++ ;
					}
				}
			}
		}catch(Exception ex){
			MyLog.error(this,ex) ;
		}
		return String.valueOf(LV4) ;
	}
	/**
	 * Sums the rows of every event group listed in the formula. For example, formula "A,B" gives
	 * addTime(addValue("A"), addValue("B")) starting from zero, and a formula without a comma is
	 * taken as a single group id.
	 */
	private String simValue(String colFor){
		String command = (String) colFormula.get(colFor) ;
		String addTime = "00.00.00" ;
		if((command!=null) && command.indexOf(",")>=0){
			StringTokenizer token = new StringTokenizer(command,",") ;
			String eventGRP ;
			while(token.hasMoreTokens()){
				eventGRP = token.nextToken() ;
				addTime = addTime(addTime,this.addValue(eventGRP)) ;
			}
		}else{
			String eventGRP = command ;
			addTime = addTime(addTime,this.addValue(eventGRP)) ;
		}
		return addTime ;
	}
	/**
	 * Sums M_LV, read as minutes-style "00."+value, over kept rows whose lv_ty equals the group
	 * id.
	 */
	private String addValue(String evnetGRP){
		String addTime = "00.00.00" ;
		try{
			Enumeration enu = timeCur.elements() ;
			while(enu.hasMoreElements()){
				DbRecord rec = (DbRecord) enu.nextElement() ;
				if(!addAll && !rec.getCscCalendar("dateid").getYYYYMMDD().equals(pointD.getYYYYMMDD()));
				else{
					if(rec.getString("lv_ty").equals(evnetGRP)){
						addTime = addTime(addTime,"00."+rec.getString("M_LV")) ;
					}
				}
			}
			MyLog.debug(this,"addTime  <"+addTime+">") ;
		}catch(Exception ex){
			MyLog.error(this,ex) ;
		}
		return addTime ;
	}
	// Adds two "day.hour.minute" values; minutes carry at 60, hours carry at the work-day length in hourD
	private String addTime( String date1 , String date2){
		// Row 0 holds the first operand, row 1 the second and row 2 the result; each row holds
		// day, hour and minute. For example, with hourD {8,30}, "0.9.10" plus "0.0.0" borrows 60
		// minutes (10 becomes 40, 9 hours become 8), subtracts one 8h30 day and returns "1.0.40".
		int [][] timeBox = new int[3][3] ;
		timeBox[2][2] = 0 ; timeBox[2][1] = 0 ; timeBox[2][0]=0 ; 
		String add = "" ;
		StringTokenizer token = new StringTokenizer(date1,".") ;
		int counter = 0 ;
		while(token.hasMoreTokens()){
			timeBox[0][counter++] = Integer.parseInt(token.nextToken()) ;
		}
		counter = 0 ;
		StringTokenizer token1 = new StringTokenizer(date2,".") ;
		while(token1.hasMoreTokens()){
			timeBox[1][counter++] = Integer.parseInt(token1.nextToken()) ;
		}
		// Minutes over 59 move into hours. For example, 40+30=70 gives 10 minutes and one extra
		// hour.
		int temp = timeBox[0][2] + timeBox[1][2] ;
		int plus =0 ;
		if(temp >= 60){
			plus = timeBox[2][2] = temp/60 ;
			timeBox[2][2] = temp%60 ;
		}else{
			timeBox[2][2] = temp ;
		}
		temp =  timeBox[0][1] + timeBox[1][1] + plus ;
		plus = 0 ;
		// Without a known work-day length the carry is skipped; with hourD[0] zero the while loop
		// could never end.
		if(temp >= hourD[0] && (hourD[0] > 0 || hourD[1] > 0)){
			while(temp>= hourD[0]){
				int minute = timeBox[2][2] ;
				// If the minutes cannot cover the day's minute part, an hour is borrowed only
				// while a full day still remains. Otherwise the loop stops and the hours stay as
				// they are.
				if(minute < hourD[1]){
					if((temp-1)>=hourD[0]){
						minute = minute + 60 - hourD[1] ;
						timeBox[2][2] = minute  ;
						temp-- ;
					}else{
						break ;
					}
				}else{
					timeBox[2][2] = minute-hourD[1] ;
				}
				temp = temp - hourD[0] ;
				plus++ ;
			}
			timeBox[2][1] = temp;
		}else{
			timeBox[2][1] = temp;
		}
		timeBox[2][0] =  timeBox[0][0] + timeBox[1][0] + plus ;
		// Parts are not zero-padded, so results look like "1.0.40"; parseInt reads both forms.
		return(timeBox[2][0])+"."+(timeBox[2][1])+"."+(timeBox[2][2]);
	}
}
