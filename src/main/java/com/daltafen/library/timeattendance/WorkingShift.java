/*
 * Holds one employee's planned shifts as a map from day keys (CscCalendar.getYYYYMMDD strings) to
 * DayShift objects, and each DayShift maps keys to Shift objects. Time-adjustment documents,
 * either loaded from Tadjtime0 or supplied in a vector, are grouped per day and applied to the
 * DayShifts. createLink then chains the working shifts, flags overlaps and joins, and folds
 * adjacent OT into neighbouring shifts. findTime drives swipe matching per day, and the
 * genAddShiftTrans and genSubShiftTrans walks split a time zone at shift boundaries into
 * AdjustResult records. The UProfile must be set before any database step; prepairProcess shows
 * the usual order: adjust, createLink, genTimeZone.
 */
package com.daltafen.library.timeattendance;

import com.daltafen.library.database.StaticConfig;
import com.daltafen.library.databean.Mtime0;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.timeinterface.AdjustTime;
import com.daltafen.library.timeinterface.SwipeTrans;
import com.daltafen.library.utilities.CheckNull;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.CscTime;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.MyTreeMap;
import com.daltafen.library.utilities.UProfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

public class WorkingShift extends MyTreeMap {
	/**
	 * Cache of MTIME0 rows keyed by time code, each held as a map of upper-cased column name to
	 * string value; chkTimeData fills it and the linking methods hand each entry to every Shift
	 * with that code.
	 */
	private HashMap hmTime = new HashMap();
	/**
	 * Inclusive day range walked by adjust and adjustDocument, and used in every date filter this
	 * class sends to the database.
	 */
	private CscCalendar begDate; 
	private CscCalendar endDate;
	/**
	 * Ends of the shift chains. createLink sets firstShift to the first working shift, while
	 * lastShift ends up as the last shift of any kind in map order.
	 */
	private Shift firstShift; 
	private Shift lastShift; 
	/**
	 * Maps Shift.getKey() to its Shift. The transaction walks look shifts up here by the first 19
	 * characters of a transaction key.
	 */
	public HashMap ShiftList = new HashMap();
	/**
	 * setSwipeTrans pushes this to every DayShift; findTime skips all swipe matching while it is
	 * null.
	 */
	SwipeTrans swipeData;
	private String errorMsg;
	private UProfile up;
	private String shiftCode; 
	private HashMap shiftProperty; 
	private String employeeid; 
	/**
	 * Optional time window for applying documents. When both ends are set and both carry a
	 * non-zero CSC time, only documents lying strictly inside the window are applied.
	 */
	private CscCalendar sDate = null; 
	private CscCalendar eDate = null; 
    private String empTimeCode = "";
    private DbRecord empRec = null;
    /**
     * Shift plan rows. initShiftTrans rebuilds this list and initUserShiftTrans appends to it;
     * both gen methods then read it.
     */
    private Vector vcShiftPlan = new Vector(); 
    /**
     * Shift property maps keyed by TIME0ID, filled by setShiftProperty and by database hits in
     * getShiftProperty(String).
     */
    public HashMap shiftPropList = new HashMap();
    /**
     * Transaction list that genWorkingTimeTransaction resets and DayShift fills when working
     * shifts overlap; genSubShiftTrans walks this list instead of the map in that case.
     */
    ArrayList lsWorkingTransaction = new ArrayList();
    /**
     * Single Mtime0 record that getTime0Record reuses for every lookup.
     */
    private Mtime0 tmpMtime0 = null;
	
    public void setEmprec(DbRecord rec){
        this.empRec = rec;
    }
    
	public void setShiftCode(String sc) {
		this.shiftCode = sc;
	}
	public String getShiftCode() {
		return this.shiftCode;
	}
	/**
	 * Also registers the map in shiftPropList under its TIME0ID value, so passing null throws
	 * NullPointerException here.
	 */
	public void setShiftProperty(HashMap h) {
		this.shiftProperty = h;
		shiftPropList.put(shiftProperty.get("TIME0ID"), shiftProperty); 
	}
	public HashMap getShiftProperty() {
		return shiftProperty;
	}
	/**
	 * Answers from shiftPropList first, otherwise loads the Mtime0 row for this company. Only a
	 * found row is cached, so a missing id is queried again on every call; a miss and any error
	 * both give an empty map.
	 */
	public HashMap getShiftProperty(String time0id){
		HashMap shp = new HashMap();

		try {
			if(shiftPropList.containsKey(time0id)) {
				return (HashMap)shiftPropList.get(time0id);
			}
			else {
				Mtime0 mt0=(Mtime0)new InitialRecord(up).getDbRecord("Mtime0");
				mt0.setColumn("*");
				mt0.set("time0id", time0id);
				mt0.set("companyid", up.getCompanyid());
				if (mt0.search() == 1){
					shp = mt0.getHashMap();
					shiftPropList.put(time0id, shp);
				}
			}
		
		}catch (Exception e) {
			MyLog.error(this, e);
		}

		return shp;
	}
	public void setUProfile(UProfile up) {
		this.up = up;
	}
	public UProfile getUProfile() {
		return this.up;
	}
	public void setEmployeeid(String employeeid) {
		this.employeeid = employeeid;
	}
	public String getEmployeeid() {
		return this.employeeid;
	}
	
	public void setEmpTimeCode(String timeCode){
		this.empTimeCode = timeCode;
	}
	
	public String getEmpTimeCode(){
		return this.empTimeCode;
	}
	
	/**
	 * Setting the begin date also resets sDate, so a window set earlier through setSDate or
	 * setSEDate is replaced.
	 */
	public void setBegDate(CscCalendar begDate) {
		this.begDate = begDate;
		this.sDate=begDate;
	}
	public void setEndDate(CscCalendar endDate){
		this.endDate = endDate;
		this.eDate = endDate;
	}
	/**
	 * Sets the database range and the document window together. The one-argument form below makes
	 * all four the same day.
	 */
	public void setWorkingShiftDate(CscCalendar begDate, CscCalendar endDate){
		this.begDate = begDate;
		this.endDate = endDate;
		this.sDate = begDate;
		this.eDate = endDate;
		
	}
	public void setWorkingShiftDate(CscCalendar date){
		this.begDate = date;
		this.endDate = date;
		this.sDate = date;
		this.eDate = date;
	}
	/**
	 * These three setters change only the document window, not the range used for queries and day
	 * walks.
	 */
	public void setSDate(CscCalendar sDate){
		this.sDate = sDate;
	}
	public void setEDate(CscCalendar eDate){
		this.eDate = eDate;
	}
	public void setSEDate(CscCalendar sDate, CscCalendar eDate){
		this.sDate = sDate;
		this.eDate = eDate;
	}
	public CscCalendar getBeginDate() {
		return begDate;
	}
	public CscCalendar getEndDate(){
		return endDate;
	}
	
	/**
	 * Doubles each single quote so that ids can sit inside the quoted literals of the SQL filters
	 * built in this class; null stays null.
	 */
	private static String escapeQuotes(String value){
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Returns an inquiry on the given table with all columns selected and the filter set, or null
	 * when the setup throws.
	 */
	private DbInquiry initTable(String table, String filter){
		DbInquiry inqAdj=null;
		try {

				inqAdj = new InitialInquiry(this.up).getDbInquiry();
				inqAdj.setSchemaName(this.up.getSchemaName());
				inqAdj.initMyTable(table, "", "runno");
				
				inqAdj.setColumn("*");
				inqAdj.setFilter(filter);

		}
		catch (Exception e) {
			MyLog.error(this, e);
		}
		return inqAdj;
	}
	
	
	/**
	 * Groups adjustment records into a map from day key to a MyTreeMap keyed "1", "2", ... in
	 * input order. The day comes from ACTUAL_DATE or, when that is blank, from getActualDate. A
	 * run ends only when the date changes, and finished runs are stored with put, so a date that
	 * comes back after another date replaces its earlier run. Only the last run is appended to an
	 * existing entry. Example: dates A, A, B, A give A three records and B one.
	 */
	private HashMap getAdjustData(Vector vadjust){
		HashMap hmADJ= new HashMap();
		try {
			MyTreeMap hmDetail = new MyTreeMap();
			int i=1;
			int j=1;
			
			
			String	tmp="";
			
			DbRecord rec=null;
			String actualdate="";
			for(int ii=0;ii<vadjust.size();ii++) {
				rec = (DbRecord)vadjust.get(ii);
				actualdate = rec.getString("ACTUAL_DATE").equals("")?getActualDate(rec):rec.getString("ACTUAL_DATE");
				if (i==1) {
					tmp = actualdate;
				}
				else {
					if (!tmp.equals(actualdate)) {
						CscCalendar csc = new CscCalendar(tmp);
						hmADJ.put(csc.getYYYYMMDD(), hmDetail);
						hmDetail = new MyTreeMap();
						j=1;
					}
				}
				// Each stored record is a cloneRecord(true) copy. j restarts at 1 for every new
				// run, so the keys within one day stay dense.
				hmDetail.put(j+"", rec.cloneRecord(true));	
				i++;j++;
				tmp=actualdate;
			}
		
			
			// Stores the last run, which the loop never stores itself. When its date already has
			// an entry, the records are appended with keys that continue from that entry's size.
			if(rec!=null){
				String acdate = rec.getString("ACTUAL_DATE").equals("")?getActualDate(rec):rec.getString("ACTUAL_DATE");
				CscCalendar csc = new CscCalendar(acdate);
				if(hmADJ.containsKey(csc.getYYYYMMDD())) {
					MyTreeMap oldTreemap=(MyTreeMap)hmADJ.get(csc.getYYYYMMDD());
					Iterator it = hmDetail.keySet().iterator();
					while(it.hasNext()){
						String key = it.next().toString();
						oldTreemap.put(Integer.toString((oldTreemap.size()+1)), (DbRecord)hmDetail.get(key));
					}
				} else {
					hmADJ.put(csc.getYYYYMMDD(), hmDetail);
				}
			}
			else {
				MyLog.error("!! No data to be adjust in getAdjustData(Vector vadjust) !!");
			}
			
		}catch (Exception e) {
			MyLog.error(this, e);
		}

		return hmADJ;
	}
	
	/**
	 * Finds the day a document belongs to. It builds the document's begin from dt_bg and tm_bg and
	 * its end from dt_en and tm_en, walks the days, and returns the in-day of the first shift the
	 * document overlaps. Example: a document with dateid D running 01:00 to 05:00 on day D+1 lies
	 * inside a shift from 22:00 on D to 06:00 on D+1, so D is returned.
	 */
	private String getActualDate(DbRecord rec){
		CscCalendar stw=null,enw=null;
		Shift sh=null;
		DayShift ds=null;
		CscCalendar acDate=null;
		
		try {

				acDate = rec.getCscCalendar("dateid");
				
				stw = rec.getCscCalendar("dt_bg");
				stw.setCSCTime(rec.getFloat("tm_bg"));
				enw = rec.getCscCalendar("dt_en");
				enw.setCSCTime(rec.getFloat("tm_en"));
				
				Iterator it = this.keySet().iterator();
				while(it.hasNext()){
					ds = (DayShift)this.get(it.next());
					Iterator it1 = ds.keySet().iterator();
		    		
					// Days whose shift date is before the document's dateid are skipped, so the
					// match can only land on that day or a later one.
					if(ds.getShiftDate().beforeDate(acDate)) continue;
					
		    		while(it1.hasNext()){
		    			sh = (Shift)ds.get(it1.next());
		    			// The four tests cover the document inside the shift, the shift inside the
		    			// document, the document ending inside the shift, and the document
		    			// starting inside the shift and ending after it.
		    			if(stw.afterEqualsDateTime(sh.get_c_dt_in())  
		    			        && enw.beforeEqualsDateTime(sh.get_c_dt_out())){
		    				return sh.get_c_dt_in().getYYYYMMDD();
		    			}
		    			if(sh.get_c_dt_in().afterEqualsDateTime(stw)  
		    			        && sh.get_c_dt_out().beforeEqualsDateTime(enw)){
		    				return sh.get_c_dt_in().getYYYYMMDD();
		    			}
		    			if(stw.beforeDateTime(sh.get_c_dt_in()) && enw.afterEqualsDateTime(sh.get_c_dt_in())
		    			        && enw.beforeEqualsDateTime(sh.get_c_dt_out())){
		    				return sh.get_c_dt_in().getYYYYMMDD();
		    			}
		    			if(stw.afterEqualsDateTime(sh.get_c_dt_in()) && stw.beforeEqualsDateTime(sh.get_c_dt_out())
		    			                && enw.afterDateTime(sh.get_c_dt_out())){
    					    return sh.get_c_dt_in().getYYYYMMDD();
    				    }
		    		}				
				}				
				
		}catch (Exception e) {
			MyLog.error(this, e);
		}

		// With no overlapping shift, the document's own begin day is used.
		return stw.getYYYYMMDD();
	}

	/**
	 * Leave documents: every document type except B, O and OM.
	 */
	public void adjustLeave(){
		adjust("(doctype<>'B' and doctype<>'O' and doctype<>'OM')");
	}
	/**
	 * Loads this employee's Tadjtime0 rows with docdate from one day before begDate to one day
	 * after endDate, plus the extra condition, ordered by docdate and runno. It groups them per
	 * docdate as the vector form does; because the rows arrive sorted, each docdate forms a single
	 * run. A null condition throws, which is logged and leaves the map empty.
	 */
	private HashMap getAdjustData(String condition){
		HashMap hmADJ= new HashMap();
		try {
			StringBuffer filter = new StringBuffer();
			
			// Works on copies so that decDate and incDate do not move begDate and endDate
			// themselves.
			CscCalendar bgdate = new CscCalendar(begDate.getTimestamp());
			CscCalendar endate = new CscCalendar(endDate.getTimestamp());
			
			bgdate.decDate();
			endate.incDate();
			filter.append("(docdate between '").append(bgdate.getYYYYMMDD()).append("' and '")
				  .append(endate.getYYYYMMDD()).append("') ");
			
			filter.append("and employeeid='").append(escapeQuotes(getEmployeeid())).append("'");
			if(!condition.equals("") || condition.trim().length() > 0 ){
				filter.append(" and ").append(condition);
			}

				MyTreeMap hmDetail = new MyTreeMap();
				int i=1;
				int j=1;
				
				String	tmp="";
				DbInquiry inq=new InitialInquiry(up).getDbInquiry("Tadjtime0");
				inq.setParam("rsc_skip", "true");
				inq.setColumn("*");
				inq.setFilter(filter.toString());
				inq.setOrderBy("docdate, runno");
				inq.refresh();
				
				while(inq.next()){
					if (i==1) {
						tmp = inq.getString("docdate");
					}
					else {
						if (!tmp.equals(inq.getString("docdate"))) {
							CscCalendar csc = new CscCalendar(tmp);
							hmADJ.put(csc.getYYYYMMDD(), hmDetail);
							hmDetail = new MyTreeMap();
							j=1;
						}
					}
					DbRecord dbAdj = inq.getCurrentDbRecord().cloneRecord(false);
					hmDetail.put(j+"", dbAdj);
					i++;j++;
					tmp=inq.getString("docdate");
				}
				
				// The loop never stores the final run, so it is put here.
				CscCalendar csc = new CscCalendar(inq.getString("docdate"));
				hmADJ.put(csc.getYYYYMMDD(), hmDetail);	
			
		}catch (Exception e) {
			MyLog.error(this, e);
		}

		return hmADJ;
	}
	/**
	 * Applies the grouped documents day by day from begDate through endDate; the do-while visits
	 * begDate even when endDate is earlier. A day gets documents only if it is in this map, and
	 * HandelDayType runs only on days that had documents. A failure on one day is logged and the
	 * walk goes on with the next day.
	 */
	public void adjust(String condition ){
		
		HashMap hmADJ = getAdjustData(condition);

		// A copy, so incDate does not move begDate.
		CscCalendar buffDate=new CscCalendar(begDate.getTimestamp());
		
		do{
			if(this.containsKey(buffDate.getYYYYMMDD())){
	            try {
	                DayShift day = (DayShift)this.get(buffDate.getYYYYMMDD());
	                day.setUprofile(up);           
	                day.setEmpRec(this.empRec);
	                
	                if(hmADJ.containsKey(buffDate.getYYYYMMDD())){ 
		                MyTreeMap tr=(MyTreeMap)hmADJ.get(buffDate.getYYYYMMDD());
	                	Iterator it = tr.keySet().iterator();
		                
	                	while(it.hasNext()){
	                		AdjustTime at = (AdjustTime)tr.get(it.next());
	                	    // Window rule: with both ends set and both carrying a non-zero CSC
	                	    // time, a document applies only when it begins strictly after sDate
	                	    // and ends strictly before eDate, so a document starting exactly at
	                	    // sDate is skipped. Otherwise every document of the day applies.
	                	    if(sDate!=null && eDate!=null){
	                	    	if(sDate.getCSCTime()!=0  && eDate.getCSCTime()!=0){
		    	                	if(at.get_DT_BG().after(sDate) && at.get_DT_EN().before(eDate))
	                			        day.adjust(at);
	                			}
	                			else {
	                			    day.adjust(at);
	                			}
	                	    }
		    	         	else {
		    	         	    day.adjust(at);
		    	         	}
	                	}
	                
	                	day.HandelDayType();
	                }
	            }catch (Exception e) {
	                MyLog.error(this, e);
	            }
			}
			
			buffDate.incDate();
		
		}while(buffDate.afterDate(endDate)==false);
		
	}

	
	/**
	 * Time documents of types C, E, D, CB and EX.
	 */
	public void adjust(){
		adjust("DOCTYPE IN ('C','E','D','CB','EX')");
	}
	
	/**
	 * Applies one result to the day of its adjust date. The cast means the result must also be an
	 * AdjustTime, and a day missing from the map throws NullPointerException.
	 */
	public void adjust(AdjustResult aj){
		DayShift day = (DayShift)this.get(aj.getAdjDate().getYYYYMMDD());
		AdjustTime at = (AdjustTime)aj;
		day.adjust(at);		
	}
	
	/**
	 * Only DayShifts already in the map receive the swipes; days added later keep whatever swipe
	 * data they had.
	 */
	public void setSwipeTrans(SwipeTrans trans){
		this.swipeData = trans;
		Iterator IT = keySet().iterator();
		while(IT.hasNext()){
			String key = (String)IT.next();
			DayShift ds = (DayShift)this.get(key);
			ds.setSwipeTrans(this.swipeData);
		}
	}
	
	/**
	 * Reads one MTIME0 row by time0id into a map of upper-cased field name to string value. A row
	 * that is not found, or an error, gives an empty map.
	 */
	private HashMap loadTimeData(String time0id){
		HashMap hm= new HashMap();
		try {
			
			DbRecord rec= new InitialRecord(up).getDbRecord("MTIME0");
			rec.setColumn("*");
			rec.set("time0id",time0id);
			
	        if (rec.search()==1){

	            StringTokenizer tokenizer = new StringTokenizer(rec.getFieldList(),",");
	
	            while (tokenizer.hasMoreTokens()) {
	                String field = tokenizer.nextToken();
	                hm.put(field.toUpperCase(), rec.getString(field));
	            }
	            
	            return hm;
	        }
			
		}catch (Exception e) {
			MyLog.error(this, e);
		}
		
		return hm;
	}
	
	
	/**
	 * Loads each time code once. An empty result is cached too, so a missing code is not queried
	 * again.
	 */
	private void chkTimeData(String timeCode){
		if(!hmTime.containsKey(timeCode)){
			hmTime.put(timeCode, loadTimeData(timeCode));
		}
	}
	
	/**
	 * Walks only the working chain, so createLink or adjustFullLink must have run first. Each
	 * shift gets the profile before it generates its zones.
	 */
	public void genTimeZone(){
		Shift shf = this.firstShift;
		while(shf!=null){
		    
		    shf.setUProfile(this.getUProfile());
			shf.genTimeZone();
			shf = shf.getNextShift();
		}
	}
	
	// Join continuous OT shifts
	public void CheckContinueOT(){
		// 1. Join OT segment 
		Shift shf = this.lastShift;
		
		// Pass 1 walks the working chain backwards in pairs, with buff directly before shf. The
		// loop steps to buff after a merge, so a run of adjacent OT shifts folds into its earliest
		// member. The under-10-hour test is then applied to the span already merged, which stops
		// the cascade once that span reaches 10 hours.
		if(shf!=null){
			Shift buff = shf.getPreviousShift();
			while (buff!=null) {
				// OT joined to an earlier OT: shf is unlinked and buff takes its out time. The two
				// approved OT values are summed with CscTime, and buff carries shf's document
				// while keeping its own as the old one. shf stays in its DayShift, marked M with
				// buff's time code.
				if(shf.getType()=='O' && (shf.get_c_dt_out().subForHour(shf.get_c_dt_in())<10) && buff.getType()=='O' && shf.getJoinTimeIn()){
					cutLink(buff,shf);
					buff.set_c_dt_out(shf.get_c_dt_out());
					
					CscTime t = new CscTime(buff.getAp_ot());
					t.add(shf.getAp_ot());
					buff.setAp_ot(t.getFloat());					
					buff.setJoinTimeOut(shf.getJoinTimeOut());

					buff.setOldDocType(buff.getDocType());
					buff.setOldDocNo(buff.getDocNo());
					buff.setDocType(shf.getDocType());
					buff.setDocNo(shf.getDocNo());
					shf.setTR_Type("M");
					shf.setTimeCode(buff.getTimeCode()); 
				}
				else if(shf.getType()=='O' && (buff.getType()=='T' ||(buff.getEventGroup().equals("T") && buff.getType()=='C')) && shf.getJoinTimeIn()){

					// OT joined to a preceding work shift (type T, or type C in event group T) is
					// folded in the same way. The work shift also keeps the OT's own in and out
					// times and its OT type.
					cutLink(buff,shf);
					buff.set_c_dt_out(shf.get_c_dt_out());
					
					CscTime t = new CscTime(buff.getAp_ot());
					t.add(shf.getAp_ot());
					buff.setAp_ot(t.getFloat());
					buff.setJoinTimeOut(shf.getJoinTimeOut());

					buff.setOldDocType(buff.getDocType());
					buff.setOldDocNo(buff.getDocNo());
					buff.setDocType(shf.getDocType());
					buff.setDocNo(shf.getDocNo());
					buff.set_o_dt_in(shf.get_c_dt_in());
					buff.set_o_dt_out(shf.get_c_dt_out());
					buff.setOT_type(shf.getOT_type());
					
					shf.setTR_Type("M");
					shf.setTimeCode(buff.getTimeCode());
				}
				else if((shf.getEventGroup().equals("H") || shf.getEventGroup().equals("I")) && buff.getType()=='O' && shf.get_c_dt_in().beforeDateTime(buff.get_c_dt_out())){
					// A holiday or stop-day shift (group H or I) that starts before the preceding
					// OT ends is unlinked. Both overlap flags are cleared so the pair is no longer
					// reported.
					cutLink(buff,shf);
					shf.setOverLapTimeIn(false);
					buff.setOverLapTimeOut(false);
					shf.setTR_Type("M");
				}
				else if((buff.getEventGroup().equals("H") || buff.getEventGroup().equals("I")) && shf.getType()=='O' && shf.get_c_dt_in().beforeDateTime(buff.get_c_dt_out())){
					// When the holiday or stop-day shift comes first and the OT starts inside it,
					// the holiday shift leaves the chain instead. firstShift moves to the OT if
					// nothing came before the holiday shift.
					shf.setPreviousShift(buff.getPreviousShift());
					if (buff.getPreviousShift() == null){
						this.firstShift = shf;
					} else {
						buff.getPreviousShift().setNextShift(shf);
					}
					shf.setOverLapTimeIn(false);
					buff.setOverLapTimeOut(false);
					buff.setTR_Type("M");
					// The holiday's out is then cut to the OT start when it belongs to an earlier
					// shift date. The two alternatives on the out time together cover every case,
					// so only the OT starting at or after the holiday's in matters.
					if((buff.getType()=='H' || buff.getType()=='I' || buff.getEventGroup().equals("H") || buff.getEventGroup().equals("I")) && shf.getType()=='O' 
						&& buff.getShiftDate().beforeDate(shf.getShiftDate())
						&& (
							(shf.get_c_dt_in().afterEqualsDateTime(buff.get_c_dt_in())
							&& shf.get_c_dt_out().beforeEqualsDateTime(buff.get_c_dt_out()))
						||
							(shf.get_c_dt_in().afterEqualsDateTime(buff.get_c_dt_in())
							&& shf.get_c_dt_out().afterEqualsDateTime(buff.get_c_dt_out()))
						)
					){
						buff.set_c_dt_out(new CscCalendar(shf.get_c_dt_in().getTime()));
					}
				}
				
				shf=buff;
				buff = shf.getPreviousShift();
			}
		}

		// 2. JoinTimeOut OT
		shf=this.firstShift;
		// Pass 2 walks forward. A work shift flagged joinTimeOut absorbs the following OT unless
		// that OT crosses into another day and lasts at least 15.01 hours. Example: OT from 20:00
		// to 11:30 the next day is 15.5 hours and stays separate, while OT from 20:00 to 23:00 is
		// joined.
		while(shf!=null){
			
			Shift buff = shf.getNextShift();
			
			if(buff!=null){
				
				if((shf.getType()=='T' || (shf.getEventGroup().equals("T") && shf.getType()=='C')) && buff.getType()=='O' 
				     && shf.getJoinTimeOut()){
					if(buff.get_c_dt_out().getYYYYMMDD().equalsIgnoreCase(buff.get_c_dt_in().getYYYYMMDD())==false 
						// work time over 15 hours is not joined
						&& (buff.get_c_dt_out().subForHour(buff.get_c_dt_in())>=15.01 )){
						MyLog.debug(this,"@@@ do not thing @@@");
					}
					else{
						// The work shift takes the OT's out time, the summed approved OT, its
						// document, status, pay fields and OT identity, and records the OT's span
						// in its o_dt fields. The OT keeps its place in its DayShift, marked M.
						shf.set_c_dt_out(buff.get_c_dt_out());
						CscTime t = new CscTime(shf.getAp_ot());
						t.add(buff.getAp_ot());
						shf.setAp_ot(t.getFloat());					
						
						shf.setOldDocNo(shf.getDocNo());
						shf.setOldDocType(shf.getDocType());
						shf.setDocNo(buff.getDocNo());
						shf.setDocType(buff.getDocType());
						
						shf.setStatus(buff.getStatus());
						
						shf.setSalatype(buff.getSalatype());
						shf.setWorkarea(buff.getWorkarea());
						shf.setOT_type(buff.getOT_type());
						shf.setOT_time0(buff.getOT_time0());
						
						shf.set_o_dt_in(buff.get_c_dt_in());
						shf.set_o_dt_out(buff.get_c_dt_out());	
						
						buff.setTR_Type("M");
						buff.setTimeCode(shf.getTimeCode());
						
						buff.setMidDayStop(shf.getMidDayStop());
						
						// Because the OT is unlinked before the loop advances, getNextShift below
						// steps past the absorbed OT.
						this.cutLink(shf,buff);
						
						shf.setJoinTimeOut(false);	
					}
				}
				else if(((shf.getType()=='T' || (shf.getEventGroup().equals("T") && shf.getType()=='C')) && buff.getType()=='O') 
				  || ((shf.getType()=='H' || shf.getType()=='I' || shf.getEventGroup().equals("H") || shf.getEventGroup().equals("I")) && buff.getType()=='O')
				  ){
					if(inAutoSwipePeriodNextShift(shf, buff))
						buff.setTimeCode(shf.getTimeCode()); 

				}
			}
			shf = shf.getNextShift();
		}

		// 3. JoinTimeIn OT (first shift check)
		shf=this.lastShift;
		// Pass 3 starts from the last shift that is not type A, stepping back through the full
		// chain, and then walks the working chain backwards. A work shift absorbs a preceding OT
		// under 10 hours that is joined at its out but not at its in. It takes the OT's in time
		// and the same fields as in pass 2.
		if(shf!=null){
			while(shf!=null && shf.getType()=='A'){
				shf = shf.getPreviousFullShift();
			}
			if(shf!=null){
				Shift buff = shf.getPreviousShift();
				while(buff!=null){
					if((shf.getType()=='T' || (shf.getEventGroup().equals("T") && shf.getType()=='C')) && buff.getType()=='O' 
						&& buff.get_c_dt_out().subForHour(buff.get_c_dt_in())<10 
						&& buff.getJoinTimeOut() && !buff.getJoinTimeIn()){
						
						shf.set_c_dt_in(buff.get_c_dt_in());
						CscTime t = new CscTime(shf.getAp_ot());
						t.add(buff.getAp_ot());
						shf.setAp_ot(t.getFloat());					
						shf.setOldDocNo(shf.getDocNo());
						shf.setOldDocType(shf.getDocType());
						shf.setDocNo(buff.getDocNo());
						shf.setDocType(buff.getDocType());
						
						shf.setStatus(buff.getStatus());
						
						shf.setSalatype(buff.getSalatype());
						shf.setWorkarea(buff.getWorkarea());
						shf.setOT_type(buff.getOT_type());
						shf.setOT_time0(buff.getOT_time0());
						
						shf.setJoinTimeIn(false); 
						
						shf.set_o_dt_in(buff.get_c_dt_in());
						shf.set_o_dt_out(buff.get_c_dt_out());
						buff.setTR_Type("M");
						buff.setTimeCode(shf.getTimeCode());
						
						// The OT is bypassed by pointing the work shift at the OT's predecessor
						// and, when there is one, pointing that predecessor forward to the work
						// shift.
						shf.setPreviousShift(buff.getPreviousShift());
						
						if ( buff.getPreviousShift() != null ) {
							shf.getPreviousShift().setNextShift(shf);
						}
					}
					else if(((shf.getType()=='T' || (shf.getEventGroup().equals("T") && shf.getType()=='C')) && buff.getType()=='O')){
						if(inAutoSwipePeriodPrevShift(shf, buff))
							buff.setTimeCode(shf.getTimeCode()); 

					}

					shf=buff;
					buff = shf.getPreviousShift();
				}
			}
		}
	}
	
	
	
	/**
	 * Removes shf2 from the working chain by linking shf1 to shf2's successor in both directions.
	 * shf1 must sit directly before shf2, and shf2's own links are left as they were.
	 */
	private void cutLink(Shift shf1,Shift shf2){
		shf1.setNextShift(shf2.getNextShift());
		if ( shf2.getNextShift() != null ) {
			shf1.getNextShift().setPreviousShift(shf1);
		}
	}
	
	
	/**
	 * Puts every shift of every day, in map order, into ShiftList and into the full chain
	 * (previous and nextFullShift). It attaches the cached MTIME0 properties for each shift's time
	 * code and moves lastShift to the final shift. firstShift is set only if it is still null, so
	 * after createLink it stays the first working shift.
	 */
	public void createFullLink(){
		
		Shift buff=null;
		Shift shf=null;
		
		Iterator IT = keySet().iterator();

		while(IT.hasNext()){
				String key = IT.next().toString();
				DayShift ds = (DayShift)this.get(key);
				
				Iterator IT1 = ds.keySet().iterator();
				
				while(IT1.hasNext()){
					String key1 = IT1.next().toString();
					Shift sh = (Shift)ds.get(key1);	

					ShiftList.put(sh.getKey(), sh);
					this.lastShift = sh;
					
					if(this.firstShift==null){
						this.firstShift = sh;
					}
					
					chkTimeData(sh.getTimeCode());
					
					sh.setPropertyShift((HashMap)hmTime.get(sh.timeCode));
					
					sh.setPreviousFullShift(buff);
					if(buff!=null){
						buff.setNextFullShift(sh);
					}
					buff=sh;
				}
		}
		
	}
	
	/**
	 * Links the working shifts (isWorking) into the previous/nextShift chain in map order and
	 * leaves other shifts out of it. It then builds the full chain, flags overlaps and joins, and
	 * merges OT. CheckContinueOT reads the join flags that overlapChecking sets, so these three
	 * calls must run in this order.
	 */
	public void createLink(){
		Shift buff=null;
		Shift shf=null;
		
		Iterator IT = keySet().iterator();

		while(IT.hasNext()){
			String key = IT.next().toString();
			DayShift ds = (DayShift)this.get(key);
			
			Iterator IT1 = ds.keySet().iterator();
			
			while(IT1.hasNext()){
				String key1 = IT1.next().toString();
				Shift sh = (Shift)ds.get(key1);

				ShiftList.put(sh.getKey(), sh);
				this.lastShift = sh;
				
				chkTimeData(sh.getTimeCode());
				sh.setPropertyShift((HashMap)hmTime.get(sh.timeCode));
							
				if(sh.isWorking()){

					// Set only when null, so calling createLink again keeps the earlier head.
					if(this.firstShift == null){
						this.firstShift = sh;
					}
					
					sh.setPreviousShift(buff);
					
					if(buff!=null){
						buff.setNextShift(sh);
					}			
					
					buff=sh;
				}
			}
		}
		
		
		this.createFullLink();
		
		// overlap checking
		this.overlapChecking();

		// join continuous OT
		this.CheckContinueOT();
	}
	
	public void findTime(CscCalendar beg, CscCalendar end, SwipeTrans st){
		this.setSwipeTrans(st);
		findTime(beg, end);
	}
	
	/** <b>To find auto generate time</b> */
	public void findTime(CscCalendar beg, CscCalendar end){
		// Runs up to three passes over days from beg through end. Each pass stops at the first day
		// dated after end, so only days before it in map order are visited, and days without a
		// shift date are skipped. Swipe matching runs only when there is swipe data and
		// getOverLapShift returns an empty string; the TIMESAUTO pass runs either way.
		boolean first=true;
		boolean eod=false;
		
		
		if (swipeData != null && this.getOverLapShift().length()<=0) {
			eod=false;
			Iterator IT = keySet().iterator();
			while(IT.hasNext() && eod==false){
				String key = (String)IT.next();
				DayShift ds = (DayShift)this.get(key);
				if(ds.shiftDate!=null){ 
					if(ds.shiftDate.after(end)){
						eod=true;
					}
					else if(ds.shiftDate.afterEquals(beg)){
						ds.findTime();
					}
				}	
			}
			
			// The second matching pass runs unless company config TA_IS2LOOP is "0". A failing
			// lookup leaves the default "1".
			String TA_IS2LOOP="1"; 
			try {
			    CheckNull chk = new CheckNull();
			    TA_IS2LOOP = chk.chkNullString(StaticConfig.getConfigCompany(up, "TA_IS2LOOP"),"1");
			}catch (Exception e){
				MyLog.error("!! TA_IS2LOOP find not found in table mconfig default TA_IS2LOOP=1 do loop...");
			}
			
			
			if (!TA_IS2LOOP.equals("0")) {
				System.out.print("!! find tim eon second loop : ----->>>>>>>> ");
				// Zones are regenerated over the working chain before the second matching pass.
				this.genTimeZone();
				
				eod=false;
				IT = this.keySet().iterator();
				while(IT.hasNext() && eod==false){
					String key = (String)IT.next();
					DayShift ds = (DayShift)this.get(key);
					if(ds.shiftDate!=null){ 
						// setSecondLoop runs before the range test, so days before beg and the day
						// that stops the walk are flagged too.
						ds.setSecondLoop(true);
						if(ds.shiftDate.after(end)){
							eod=true;
						}
						else if(ds.shiftDate.afterEquals(beg)){
							// Virtual swipes for joined shifts are generated first when TIMESWING
							// is missing or "0", or when STICKTM is N.
							if(isTimeSwing() || isIgnoreInOutType()){
							    ds.genVirtualSwipeForJoinShift();
							}
							
							ds.findTime(true);
						}
					}	
				}
			}
		}
		
		// Requires setShiftProperty to have run; a null shiftProperty throws here, outside any
		// try. On workdays each shift builds its own result, while on holidays the day builds it
		// after looking for holiday swipes.
		if(shiftProperty.containsKey("TIMESAUTO") && !shiftProperty.get("TIMESAUTO").equals("")){
			eod=false;
			Iterator IT = this.keySet().iterator();
			while(IT.hasNext() && eod==false){
				String key = (String)IT.next();
				DayShift ds = (DayShift)this.get(key);
				if(ds.shiftDate!=null){
					if(ds.shiftDate.after(end)){
						eod=true;
					}
					else if(ds.shiftDate.afterEquals(beg)){
						if(!ds.isHoliday()){
							Iterator IT1 = ds.keySet().iterator();
					
							while(IT1.hasNext()){
								String key1 = IT1.next().toString();
								Shift sh = (Shift)ds.get(key1);
								sh.genProcessResult();
							}
						}
						else{
							ds.findHolidaySwipe();
							ds.genProcessResult();
						}
					}
				}	
			}
			

			// For results whose source is "9", each shift records its neighbours' swipe record
			// numbers. It takes the previous shift's inRecord when that is positive, else its own,
			// and the next shift's outRecord when that is positive, else its own.
			eod=false;
			IT = this.keySet().iterator();
			while(IT.hasNext() && eod==false){
				String key = (String)IT.next();
				DayShift ds = (DayShift)this.get(key);
				if(ds.shiftDate!=null){
					if(ds.shiftDate.after(end)){
						eod=true;
					}
					else if(ds.shiftDate.afterEquals(beg)){
					
						Iterator IT1 = ds.keySet().iterator();
		    		
						while(IT1.hasNext()){
							String key1 = IT1.next().toString();
							Shift sh = (Shift)ds.get(key1);
					
					    	// set previous & next shift swipe for auto time
							if(sh.getResult_Sourcein().equalsIgnoreCase("9")){
								if(sh.getPreviousShift()!=null && sh.getPreviousShift().inRecord>0){
									sh.setPrevShiftSwipe(sh.getPreviousShift().inRecord);
								}
								else{
							        sh.setPrevShiftSwipe(sh.inRecord);
								}
							}
							
							if(sh.getResult_Sourceout().equalsIgnoreCase("9")){
								if(sh.getNextShift()!=null && sh.getNextShift().outRecord>0){
						      		sh.setNextShiftSwipe(sh.getNextShift().outRecord);
								}
								else{
									sh.setNextShiftSwipe(sh.outRecord);
								}
							}
							
						}
					}
				}	
			}
		}
	}
	
    /**
     * Returns true only when TIMESWING is missing or exactly "0"; any other value, or an error,
     * gives false.
     */
    private boolean isTimeSwing() {
        try{
            String timeSwing;
            if (!this.getShiftProperty().containsKey("TIMESWING"))
                timeSwing="0";
            else
                timeSwing=(String)this.getShiftProperty().get("TIMESWING");
            
            if(!timeSwing.equals("0")){
                return false;
            }
            else{
                return true;
            }
            
        }catch (Exception e) {
            MyLog.error(this, e);
        }
        return false;
    }
    
    
    /**
     * Returns true only when STICKTM is present and equals N, ignoring case.
     */
    private boolean isIgnoreInOutType(){
        boolean IgnoreInOut=false;
        try{
            String type ;
            if (!getShiftProperty().containsKey("STICKTM"))
                   return false; 
            type=(String)getShiftProperty().get("STICKTM");
            if(!type.equalsIgnoreCase("N")) return false;
            else return true; 
        
        }catch (Exception e) {
            MyLog.error(this, e);
        }    
    return IgnoreInOut;
    }

    /**
     * For each side that has no record number yet (0), adds a virtual swipe at the shift's c_dt
     * time tagged with its reserve code, stores the returned record number and reserves that
     * record. The two methods below do the same for one side only.
     */
    private void addTimeAuto(Shift sh) {
        if(sh.inRecord==0){
         
            SwipeVirtual SV = new SwipeVirtual(sh.c_dt_in,sh.getTimeinReserveCode()); 
            sh.inRecord=sh.swipeData.addRecord(SV);
            sh.swipeData.reserve(sh.inRecord, sh.getTimeinReserveCode());
            
        }
        if(sh.outRecord==0){

            SwipeVirtual SV2 = new SwipeVirtual(sh.c_dt_out,sh.getTimeoutReserveCode());
            sh.outRecord=sh.swipeData.addRecord(SV2);
            sh.swipeData.reserve(sh.outRecord, sh.getTimeoutReserveCode());
           
        }    
    }


    private void addTimeInAuto(Shift sh) {
        if(sh.inRecord==0){
            
            SwipeVirtual SV = new SwipeVirtual(sh.c_dt_in,sh.getTimeinReserveCode()); 
            sh.inRecord=sh.swipeData.addRecord(SV);
            sh.swipeData.reserve(sh.inRecord, sh.getTimeinReserveCode());
            
        }
    }
    

    private void addTimeOutAuto(Shift sh) {
        if(sh.outRecord==0){

        SwipeVirtual SV2 = new SwipeVirtual(sh.c_dt_out,sh.getTimeoutReserveCode());
        sh.outRecord=sh.swipeData.addRecord(SV2);
        sh.swipeData.reserve(sh.outRecord, sh.getTimeoutReserveCode());
       
        }  
    }
	
	/**
	 * Walks the working chain. A shift starting before its predecessor ends sets the overlap flags
	 * on both; otherwise a qualifying gap sets the join flags. Returns whether any overlap was
	 * found. Example: with the predecessor out at 17:00, an in at 16:30 overlaps and an in at
	 * 17:00 joins.
	 */
	public boolean overlapChecking(){
		Shift shift=this.firstShift;
		boolean result=false;
		while(shift!=null){
			if(shift.getPreviousShift()!=null){
				 if(shift.c_dt_in.before(shift.getPreviousShift().get_c_dt_out())){
				 	result=true;
					shift.setOverLapTimeIn(true);
				 	shift.getPreviousShift().setOverLapTimeOut(true);
				 }				
				 else if(isJoin(shift)){
				 	shift.setJoinTimeIn(true);
				 	shift.getPreviousShift().setJoinTimeOut(true);
				 }
			}
			shift = shift.getNextShift();
		}
		return result;
	}

	
	/** <b>To find join shift</b><br> 
	 * 
	 * A shift joins the previous one when its in equals the previous out, or for OT/work
	 * pairs when the gap is at most one hour and within the break OT allowance.
	 * */	
	private boolean isJoin(Shift shift){
		boolean result=false;
		if(shift.c_dt_in.equals(shift.getPreviousShift().get_c_dt_out())){
			result=true;
		}
		else if((shift.getType()=='O' && shift.getPreviousShift().getType()=='T') ||
				(shift.getType()=='T' && shift.getPreviousShift().getType()=='O')){
			// Example: work ending at 17:00 and OT starting at 17:30 give 0.5, which joins only
			// when the shift's break OT allowance is at least 0.5. overlapChecking tests overlap
			// first, so the gap is never negative on that path.
			float diff = shift.c_dt_in.subForHour(shift.getPreviousShift().get_c_dt_out());
			if(diff<=1){
				float breakOT = shift.getBreakOT();
				if(diff<=breakOT){
					result = true;
				}
			}
		}
		return result;
	}
	
	public String getOverLapShift(){
		Shift shift=this.firstShift;
		String result="";
		String docNoNX="";
		String eventGrpNX="";
		String docNoPV="";
		String eventGrpPV="";
		
		if(shift==null) return "";
		if(shift.getNextShift()==null){
		   docNoNX="";
		   eventGrpNX="";
		} else {
		   docNoNX=shift.getNextShift().getDocNo().trim();
		   eventGrpNX=shift.getNextShift().getEventGroup();
		}
		if(shift.getPreviousShift()==null){
		   docNoPV="";
		   eventGrpPV="";
		} else {
		   docNoPV=shift.getPreviousShift().getDocNo().trim();
		   eventGrpPV=shift.getPreviousShift().getEventGroup();
		}
		
		while(shift!=null){
			if(shift.getOverLapTimeIn() || shift.getOverLapTimeOut()){
				if(!shift.overLapTimeIn && !shift.overLapTimeOut){
			    	if(!(shift.getEventGroup().equals("O") && (docNoPV.equals("") && (eventGrpPV.equals("H") || eventGrpPV.equals("I")))) && 
		    	     !((shift.getEventGroup().equals("H") || shift.getEventGroup().equals("I"))&& !docNoNX.equals("") && eventGrpNX.equals("O"))){
				    	result+=shift.toString();
				    }
				}
				else if(!(shift.overLapTimeIn && shift.getEventGroup().equals("T") && shift.getPreviousShift().getEventGroup().equals("T"))
						&& shift.overLapTimeOut && shift.getEventGroup().equals("T")){
					shift.getNextShift().getEventGroup().equals("T");
				}
			}
				
			shift = shift.getNextShift();
		}
		return result;
	}
	
	/**
	 * Concatenates the toString of every working-chain shift that has either join flag; empty when
	 * there are none.
	 */
	public String getJoinShift(){
		Shift shift=this.firstShift;
		String result="";
		
		while(shift!=null){
			if(shift.getJoinTimeIn() || shift.getJoinTimeOut()){
				result+=shift.toString();
			}
			shift = shift.getNextShift();
		}
		return result;
	}
	/** <b>To find shift with input time zone</b> */	
	public boolean chkAddShiftTrans(TimeZone dz){
		// True when some shift on the zone's begin day strictly contains the zone, for example a
		// zone from 10:00 to 12:00 inside a shift from 08:00 to 17:00. A zone starting exactly at
		// 08:00 does not count, and a missing day gives false.
		boolean result = false;

		DayShift ds=(DayShift)this.get(dz.getBeginZone().getYYYYMMDD());
		
		if(ds!=null){
			Iterator it = ds.keySet().iterator();
			while (it.hasNext()){
				String key = (String)it.next();
				Shift sh = (Shift)ds.get(key); 
					if(dz.getBeginZone().after(sh.get_c_dt_in()) &&
							dz.getEndZone().before(sh.get_c_dt_out())){
						result = true;
					}
			}
			return result;
		}
		return result;
	}
	
	public void removeStopShift(){
		Iterator it = this.keySet().iterator();
		List<String> list=null;
		while(it.hasNext()){
			if(list==null){
				list=new Vector();
			}
			else{
				list.clear();
			}
			
			DayShift ds = (DayShift)this.get((String)it.next());
			Iterator it2 = ds.keySet().iterator();

			while(it2.hasNext()){
				String key = (String)it2.next(); 
				Shift sh = (Shift)ds.get(key);
				if(sh.getEventGroup().equals("H") || sh.getEventGroup().equals("I")){
					list.add(key);
				}
			}
			
			for(String k:list){
				ds.remove(k);
			}
		}
	}
	
	/** <b>To remove holiday from workingshift</b> */
	public void removeHoliday(){
		// Same as removeStopShift, but for group H only.
		Iterator it = this.keySet().iterator();
		List<String> list=null;
		while(it.hasNext()){
			if(list==null){
				list=new Vector();
			}
			else{
				list.clear();
			}
			
			DayShift ds = (DayShift)this.get((String)it.next());
			Iterator it2 = ds.keySet().iterator();

			while(it2.hasNext()){
				String key = (String)it2.next(); 
				Shift sh = (Shift)ds.get(key);
				if(sh.getEventGroup().equals("H")){
					list.add(key);
				}
			}
			
			for(String k:list){
				ds.remove(k);
			}
		}
	}
	
	

	/** <b>To generate new document according underline normal shift</b> */	
	public Vector genAddShiftTrans(TimeZone dz){
		// Splits a time zone at shift boundaries into O results. Transactions are built over the
		// zone widened by three days on each side, and then the markers # at the zone begin and @
		// at the zone end are inserted. Each key is read as a 19-character timestamp, a second
		// 19-character part and a marker from index 38. The timestamp of a + marker is looked up
		// in ShiftList to make that shift the current one.
		Vector vt=new Vector();
		
		TimeZone z=new TimeZone();
		z.setBeginZone(new CscCalendar(dz.getBeginZone().getTimeInMillis()));
		z.setEndZone(new CscCalendar(dz.getEndZone().getTimeInMillis()));
		z.getBeginZone().decDate(3);
		z.getEndZone().incDate(3);
		
		MyTreeMap workingTransaction = genAllTimeTransaction(z);
		workingTransaction.put(dz.getBeginZone().getYYYYMMDDHHMMSS()+dz.getBeginZone().getYYYYMMDDHHMMSS()+"#", "");
		workingTransaction.put(dz.getEndZone().getYYYYMMDDHHMMSS()+dz.getBeginZone().getYYYYMMDDHHMMSS()+"@", "");

		boolean isov=isOverLapInWorkshift();
		Iterator it=null;
		if(isov){
			it=lsWorkingTransaction.iterator();
		}
		else{
			it=workingTransaction.keySet().iterator();
		}
		
		boolean inWorkingTimeZone=false;
		boolean end_of_data=true;
		
		Shift sh=null;
		CscCalendar shiftDate = null;
			
		it = workingTransaction.keySet().iterator();
		String prevShift=(String)it.next();
		String prevKey=prevShift.substring(38);
		String prevprevKey="N";
		// Patterns are matched with indexOf, so a sequence counts when it appears as a substring.
		// Inside the zone, "-+", "#+" or "-@", or a three-marker run equal to "-#@", emits a
		// result for the current shift. "#@" emits a bare O result with blank fields when the
		// marker before # was not "-".
		String inZoneKey="-+ #+ -@ ";
		String inZoneKey3="-#@";
		String inZoneKey4="#@";
		String outZoneKey="";
		String nextKey,sequence;
		String timeCode=" ";
		String eventGroup=" ";
		String otEventGroup=" ";
		String tr_type="";
		
		if(prevKey.equals("#")){
			inWorkingTimeZone=true;
		}
		if(prevKey.equals("+")){
			
			// The first key can already be a shift marker, so the current shift is set before the
			// walk.
			sh = (Shift)ShiftList.get(prevShift.substring(0,19));
			eventGroup=sh.getEventGroup();
			timeCode=sh.getTimeCode();
			tr_type=sh.getTR_Type();
			shiftDate = new CscCalendar(sh.getShiftDate().getTimeInMillis());
		}

		// Each step judges a pair of adjacent keys. Example: # at 18:00 then @ at 20:00 with
		// nothing between them, and no "-" before the #, gives one O result from 18:00 to 20:00.
		while(end_of_data && it.hasNext()){
			
			String nextShift=(String)it.next();
			
			nextKey=nextShift.substring(38);
			
			sequence = prevKey+nextKey;
			
			if(nextKey.equals("+")){
				sh = (Shift)ShiftList.get(nextShift.substring(0,19));			
				eventGroup=sh.getEventGroup();
				timeCode=sh.getTimeCode();
				tr_type=sh.getTR_Type();
				shiftDate = sh.getShiftDate();
			}
			else{
				timeCode="";
			}
			
			// Adjacent keys with the same timestamp produce nothing.
			if(!prevShift.substring(0,19).equals(nextShift.substring(0,19))){
				if(inWorkingTimeZone){
					if( (inZoneKey.indexOf(sequence)>=0) ||  (inZoneKey3.indexOf(prevprevKey+sequence)>=0) ){
						vt.add(new AdjustResult(new CscCalendar(prevShift.substring(0,19)),"O",timeCode,eventGroup,tr_type,new CscCalendar(prevShift.substring(0,19)),new CscCalendar(nextShift.substring(0,19)),sh.getLV_Type(),sh.getOldTimeCode(),sh.getOldEventGroup(),sh.getDocNo(),sh.getDocType(),sh.getTR_Type(),sh.getWorkarea(),new TimeZone(sh.get_sh_dt_in(),sh.get_sh_dt_out()),sh.getSalatype(),sh.getOT_type(),sh.getOT_time0(),sh.getDocStatus(),sh.getActualDate()));
					}
					else if(inZoneKey4.indexOf(sequence)>=0){
					
						vt.add(new AdjustResult(new CscCalendar(prevShift.substring(0,19)),"O",otEventGroup,"O","O",new CscCalendar(prevShift.substring(0,19)),new CscCalendar(nextShift.substring(0,19)),"","","","","","","",new TimeZone(),"","","","",""));
					}
				}
				else{
					if( outZoneKey.indexOf(sequence)>=0 ){
						vt.add(new AdjustResult(shiftDate,"O",timeCode,eventGroup,tr_type,new CscCalendar(prevShift.substring(0,19)),new CscCalendar(nextShift.substring(0,19)),sh.getLV_Type(),sh.getOldTimeCode(),sh.getOldEventGroup(),sh.getDocNo(),sh.getDocType(),sh.getTR_Type(),sh.getWorkarea(),new TimeZone(sh.get_sh_dt_in(),sh.get_sh_dt_out()),sh.getSalatype(),sh.getOT_type(),sh.getOT_time0(),sh.getDocStatus(),sh.getActualDate()));
					}
				}
			}
			
			// The zone flag changes only after the pair has been judged. So the pair ending at #
			// is judged as outside the zone, and the pair ending at @ as inside it.
			if(nextKey.equals("#")){
				inWorkingTimeZone=true;
			}
			else if(nextKey.equals("@")){
				inWorkingTimeZone=false;
			}
			
			prevprevKey = prevKey;
			
			prevShift=nextShift;
			
			prevKey=nextKey;

		}

		return vt;
	}
	
	/**
	 * Feeds each non-empty day, from the first shift's in-day up to the zone's end, into one
	 * transaction map. The zone's begin is not used, and the overlap list is reset.
	 */
	public MyTreeMap genWorkingTimeTransaction(TimeZone tm){
		MyTreeMap workingTransaction=new MyTreeMap();
		lsWorkingTransaction = new ArrayList();
		isOverLapInWorkshift();
		
		CscCalendar nextshiftdate = getFirstShift();	 
	    while(nextshiftdate.beforeEquals(tm.getEndZone())){
	    	if(this.containsKey(nextshiftdate.getYYYYMMDD())){
	    		DayShift dsh = (DayShift)this.get(nextshiftdate.getYYYYMMDD());
	    		if(dsh==null ||dsh.isEmpty()) {
	    		    nextshiftdate.incDate();
	    		}
	    		else{
	    		    dsh.genAllTimeTransaction(workingTransaction);	
	    		    nextshiftdate.incDate();
		    	}
	    	}
            else{
			    nextshiftdate.incDate();
            }
		}
		return workingTransaction;
	}
	
	/**
	 * Like the form above, but when working shifts overlap, DayShift also fills the list and
	 * receives the second zone. After a day the walk jumps to the next working shift's in time,
	 * and an empty day jumps to the next shift starting after the current moment. An error is
	 * logged and the map built so far is returned.
	 */
	public MyTreeMap genWorkingTimeTransaction(TimeZone tm, TimeZone dz){
		MyTreeMap workingTransaction=new MyTreeMap();
		lsWorkingTransaction = new ArrayList();
		boolean isov=isOverLapInWorkshift();
        
        try{
    		CscCalendar nextshiftdate = getFirstShift();	 
    	    while(nextshiftdate.beforeEquals(tm.getEndZone())){
    	    	if(this.containsKey(nextshiftdate.getYYYYMMDD())){
    	    		DayShift dsh = (DayShift)this.get(nextshiftdate.getYYYYMMDD());
        			if(dsh==null || dsh.isEmpty()) {
        				nextshiftdate = getFindNextShiftDate(nextshiftdate);
        			}
    	    		else{
    	                
    		    		if(isov){
    		    	    	dsh.genAllTimeTransaction(workingTransaction,lsWorkingTransaction,dz);
    		    		}
    		    		else{
    		    		    dsh.genAllTimeTransaction(workingTransaction);	
    		    		}
    	                
    		    		nextshiftdate = getNextShiftDate(dsh);
    		    	}
    	    	}
    	    	else{
    	    	    nextshiftdate.incDate();
    	    	}
    		}
        }
        catch (Exception e) {
            MyLog.error(this,up, e);
        }
	    return workingTransaction;
	}

	
	/**
	 * Copies the first working shift's in time so that the caller's incDate does not move it. On
	 * error a default CscCalendar is returned.
	 */
	private CscCalendar getFirstShift(){
		CscCalendar shd=new CscCalendar();
		try{
			shd = new CscCalendar(firstShift.get_c_dt_in().getTime());
		}
        catch (Exception e) {
            MyLog.error(this,up, e);
        }
		return shd;
	}

	/**
	 * Returns a copy of the in time of the first shift, in map order, that starts after the given
	 * moment, or null when there is none.
	 */
	private CscCalendar getFindNextShiftDate(CscCalendar shfdate){
		CscCalendar nextshift=null;
		try{
			Iterator it = keySet().iterator();
			while (it.hasNext()){
				DayShift dsh =(DayShift)this.get((String)it.next());
				Iterator itds = dsh.keySet().iterator();
				while (itds.hasNext()){
					Shift sh = (Shift)dsh.get(itds.next()); 
					if(sh.get_c_dt_in().afterDateTime(shfdate)){
						nextshift = new CscCalendar(sh.get_c_dt_in().getTime());
						return nextshift;
					}
				}	
			}	
		}
        catch (Exception e) {
            MyLog.error(this,up, e);
        }
		return nextshift;
	}
	
	/**
	 * Only the last shift of the day decides: the result is its next working shift's in time, or
	 * its own in time one day later when it has no successor.
	 */
	private CscCalendar getNextShiftDate(DayShift dsh){
		CscCalendar shd=null;
		try{
		Iterator it = dsh.keySet().iterator();
		while(it.hasNext()){
			Shift sh = (Shift)dsh.get(it.next());
			if (sh.getNextShift()!=null){
				shd = new CscCalendar(sh.getNextShift().get_c_dt_in().getTime());
			}
			else{
				shd = new CscCalendar(sh.get_c_dt_in().getTime());
                shd.incDate();
			}			
		}
		}
        catch (Exception e) {
            MyLog.error(this,up, e);
        }
		return shd;
	}

	
	/**
	 * Visits each day key from the zone's begin through its end, using a copy so the zone is not
	 * moved, and lets each day present add its working transactions.
	 */
	public MyTreeMap genAllTimeTransaction(TimeZone tm){

		MyTreeMap workingTransaction=new MyTreeMap();
		
		CscCalendar beg = new CscCalendar(tm.getBeginZone().getTimeInMillis());
	    while(beg.beforeEquals(tm.getEndZone())){

			DayShift dsh = (DayShift)this.get(beg.getYYYYMMDD());
			if(dsh!=null){
				dsh.genWorkingTimeTransaction(workingTransaction);
			}

		    beg.incDate();
		}
		
		return workingTransaction;
	}	
	/** <b>To reduce the time in/out that leave cover all day shift. </b> */	
	public Vector genSubShiftTrans(TimeZone dz){
		// Splits shifts around a leave zone. Inside the zone, a shift it touches gets a D result
		// for its whole span plus an A result for the covered part; outside the zone, a T result
		// covers the part still worked. All D results come first in the returned vector, followed
		// by the A and T results in walk order. A zone whose begin equals its end returns nothing.
		Vector vt=new Vector();
		Vector delvt=new Vector();
		
		try{
			// previous day
			TimeZone z=new TimeZone();
			z.setBeginZone(new CscCalendar(dz.getBeginZone().getTimeInMillis()));
			z.setEndZone(new CscCalendar(dz.getEndZone().getTimeInMillis()));
			
			if(z.getBeginZone().equals(z.getEndZone())){
				return vt;
			}
			
			z.getBeginZone().decDate();
			
			MyTreeMap workingTransaction = genWorkingTimeTransaction(z,dz);
			workingTransaction.put(dz.getBeginZone().getYYYYMMDDHHMMSS()+dz.getBeginZone().getYYYYMMDDHHMMSS()+"#", "");
			workingTransaction.put(dz.getEndZone().getYYYYMMDDHHMMSS()+dz.getBeginZone().getYYYYMMDDHHMMSS()+"@", "");

			boolean inSubTimeZone=false;
			boolean end_of_data=true;
			
			Shift sh = null;
			CscCalendar shiftDate=null;
			
			Iterator it = null;
			if(isOverLapInWorkshift()){
				it=lsWorkingTransaction.iterator();
			}
			else{
				it=workingTransaction.keySet().iterator();
			}
			
			String prevShift=(String)it.next();
			String prevKey=prevShift.substring(38);
			String prevprevKey="N";
			// Matched with indexOf, with | keeping the patterns apart. Inside the zone, "+-", "+@"
			// or "#-", or the run "+#@", mark a shift losing time. Outside the zone, "+#" or "@-"
			// mark time worked before or after it.
			String absentKey="+-|+@|#-|";
			String absentKey3="+#@";
			String workingKey="+#|@-";
			String nextKey,sequence;
			String timeCode=" ";
			String eventGroup=" ";
			String tr_type=" ";
			
			if(prevKey.equals("#")){
				inSubTimeZone=true;
				
			}
			if(prevKey.equals("+")){
				sh = (Shift)ShiftList.get(prevShift.substring(0,19));
				if(sh!=null){
					eventGroup=sh.getEventGroup();
					timeCode=sh.getTimeCode();
					tr_type=sh.getTR_Type();
					shiftDate = sh.getShiftDate();
				}
				else{
					eventGroup="";
					timeCode="";
					tr_type="";
				}
				
			}

			// Example with only these keys: + at 08:00, # at 13:00, - at 17:00, @ at 18:00. "+#"
			// is outside and gives T from 08:00 to 13:00. "#-" is inside and gives D for the whole
			// shift plus A from 13:00 to 17:00. "-@" matches nothing.
			while(end_of_data && it.hasNext()){

				String nextShift=(String)it.next();
				nextKey=nextShift.substring(38);
				sequence = prevKey+nextKey;
				
				if(inSubTimeZone){
					System.out.print("IN ZONE  :");
				}
				
				if(nextKey.equals("+")){
					sh = (Shift)ShiftList.get(nextShift.substring(0,19));
					if(sh!=null){
						eventGroup=sh.getEventGroup();
						timeCode=sh.getTimeCode();
						tr_type=sh.getTR_Type();
						shiftDate = sh.getShiftDate();
					}
					else{
						eventGroup="";
						timeCode="";
						tr_type="";
					}
				}
				
				if(!prevShift.substring(0,19).equals(nextShift.substring(0,19))){
					if(inSubTimeZone){
						if( (absentKey.indexOf(sequence)>=0) ||  (absentKey3.indexOf(prevprevKey+sequence)>=0) ){
							delvt.add(new AdjustResult(shiftDate,"D",timeCode,eventGroup,tr_type,sh.get_c_dt_in(),sh.get_c_dt_out(),sh.getLV_Type(),sh.getOldTimeCode(),sh.getOldEventGroup(),sh.getDocNo(),sh.getDocType(),sh.getTR_Type(),sh.getWorkarea(),new TimeZone(sh.get_sh_dt_in(),sh.get_sh_dt_out()),sh.getSalatype(),sh.getOT_type(),sh.getOT_time0(),sh.getDocStatus(),sh.getActualDate()));
							if(sh.getPreviousShift()!=null && (sh.getPreviousShift().getEventGroup().equals("H") || sh.getPreviousShift().getEventGroup().equals("I"))
								&& sh.getPreviousShift().get_c_dt_out().afterDateTime(sh.get_c_dt_in()) && sh.getEventGroup().equals("T")){
								vt.add(new AdjustResult(shiftDate,"A",timeCode,eventGroup,tr_type,new CscCalendar(prevShift.substring(0,19)),new CscCalendar(sh.get_c_dt_out().getTime()),sh.getLV_Type(),sh.getOldTimeCode(),sh.getOldEventGroup(),sh.getDocNo(),sh.getDocType(),sh.getTR_Type(),sh.getWorkarea(),new TimeZone(sh.get_sh_dt_in(),sh.get_sh_dt_out()),sh.getSalatype(),sh.getOT_type(),sh.getOT_time0(),sh.getDocStatus(),sh.getActualDate()));
							}
							else{
							vt.add(new AdjustResult(shiftDate,"A",timeCode,eventGroup,tr_type,new CscCalendar(prevShift.substring(0,19)),new CscCalendar(nextShift.substring(0,19)),sh.getLV_Type(),sh.getOldTimeCode(),sh.getOldEventGroup(),sh.getDocNo(),sh.getDocType(),sh.getTR_Type(),sh.getWorkarea(),new TimeZone(sh.get_sh_dt_in(),sh.get_sh_dt_out()),sh.getSalatype(),sh.getOT_type(),sh.getOT_time0(),sh.getDocStatus(),sh.getActualDate()));
							}
							
						}
					}
					else{
						if(   workingKey.indexOf(sequence)>=0 ){
							
							if(sh.getNextShift() != null && (sh.getEventGroup().equals("H") || sh.getEventGroup().equals("I")) && sh.get_c_dt_out().afterDateTime(sh.getNextShift().get_c_dt_in()) && sh.getNextShift().getEventGroup().equals("T") ){
								MyLog.debug("!! invalid adjust worktime !!");
							}
							else{
							vt.add(new AdjustResult(shiftDate,"T",timeCode,eventGroup,tr_type,new CscCalendar(prevShift.substring(0,19)),new CscCalendar(nextShift.substring(0,19)),sh.getLV_Type(),sh.getOldTimeCode(),sh.getOldEventGroup(),sh.getDocNo(),sh.getDocType(),sh.getTR_Type(),sh.getWorkarea(),new TimeZone(sh.get_sh_dt_in(),sh.get_sh_dt_out()),sh.getSalatype(),sh.getOT_type(),sh.getOT_time0(),sh.getDocStatus(),sh.getActualDate()));
							}
							
						}
					}
				}
				
				// As in genAddShiftTrans, the flag changes only after the pair is judged, so the
				// pair ending at # counts as outside the zone.
				if(nextKey.equals("#")){
					inSubTimeZone=true;
				}	
				else if(nextKey.equals("@")){
					inSubTimeZone=false;
				}
					
				prevprevKey = prevKey;
				prevShift = nextShift;
				prevKey = nextKey;
			}
			
			delvt.addAll(vt);
			
		}catch (Exception e) {
			MyLog.error(this, e);
		}
		return delvt;
	}
	
	@Override
	public String toString(){
		// Concatenates each day's text in map order.
		String buff="";
		
		Iterator it = this.keySet().iterator();
		while(it.hasNext()){
			String code = (String)it.next();
			DayShift dsh = (DayShift)this.get(code);
			buff+=dsh.toString();
		}
		return buff;
	}
	
	
	/**
	 * Sets the identity and then runs the preparation steps. Time documents go first so that
	 * linking sees the adjusted shifts, and zones come last because they need the working chain.
	 */
	public void prepairProcess(UProfile up, String empID, String timeID){
		this.setUProfile(up);
		this.setEmployeeid(empID);
		this.setEmpTimeCode(timeID);
		this.adjust();
		this.createLink();
		this.genTimeZone();
	}	

	/**
	 * True when any shift on a day between the two dates, inclusive, has an in time whose CSC
	 * value is 7.30 to within 0.001.
	 */
	private boolean chkIsShiftChange(String start_date,String end_date){
		boolean result=false;
		
		CscCalendar c1 = new CscCalendar(start_date);
		CscCalendar c2 = new CscCalendar(end_date);
		
		
		Iterator it=this.keySet().iterator();
		while(it.hasNext()){
			String k = (String)it.next();
			DayShift ds =(DayShift)this.get(k); 
			CscCalendar c = new CscCalendar(k);
			if(c.afterEqualsDate(c1) && c.beforeEqualsDate(c2)){
				Iterator it2=ds.keySet().iterator();
				while(it2.hasNext()){
					String k2=(String)it2.next();
					Shift sh =(Shift)ds.get(k2);
					if(Math.abs(sh.get_c_dt_in().getCSCTime() - 7.30) < 0.001){
						return true;
					}
				}
			}
			
		}
		
		return result;		
	}
	
	
	/**
	 * Re-saves this employee's Tabsent_nstda rows that lie wholly within begDate..endDate, calling
	 * setWFOff on each copy first. A row is saved only when chkIsShiftChange holds for its period.
	 */
	public void reSaveLeaveDocument(){
		try {
			StringBuffer filter = new StringBuffer();
			filter.append("employeeid='").append(escapeQuotes(employeeid)).append("' ");
			filter.append("and (start_date>='").append(begDate.getYYYYMMDD()).append("' ");
			filter.append("and end_date<='").append(endDate.getYYYYMMDD()).append("')");
			
			DbInquiry inq =new InitialInquiry(this.up).getDbInquiry();
			inq.setSchemaName(this.up.getSchemaName());
			inq.initMyTable("Tabsent_nstda", filter.toString(),"");			
			inq.setColumn("*");
			inq.refresh();
			while(inq.next()){
				DbRecord rec = inq.getCurrentDbRecord().cloneRecord(true);
				rec.setWFOff();
				if(chkIsShiftChange(rec.getString("start_date"),rec.getString("end_date")))
				    rec.save();
			}
			
		}catch (Exception e) {
			MyLog.error(this, e);
		}
	}
	
	/**
	 * Applies supplied document records the way adjust does, but passes the current day to
	 * DayShift and gives each day a reference to this object. The chains are rebuilt afterwards
	 * with adjustFullLink.
	 */
	public void adjustDocument(Vector vadjust, UProfile upf) {
		try {

			// The profile passed in is used only when none is set yet.
			if ( this.up == null ) this.up = upf;
			
			HashMap hmADJ = getAdjustData(vadjust);
			
			CscCalendar buffDate=new CscCalendar(begDate.getTimestamp());
			
			do{
				if(this.containsKey(buffDate.getYYYYMMDD())){
		            try {
		                DayShift day = (DayShift)this.get(buffDate.getYYYYMMDD());
		                day.setUprofile(up);           
		                day.setWorkingShift(this);
		                
		                if(hmADJ.containsKey(buffDate.getYYYYMMDD())){ 
			                MyTreeMap tr=(MyTreeMap)hmADJ.get(buffDate.getYYYYMMDD());
		                	Iterator it = tr.keySet().iterator();
			                
		                	while(it.hasNext()){
		                		AdjustTime at = (AdjustTime)tr.get(it.next());
		                	    if(sDate!=null && eDate!=null){
		                	    	if(sDate.getCSCTime()!=0  && eDate.getCSCTime()!=0){
			    	                	if(at.get_DT_BG().after(sDate) && at.get_DT_EN().before(eDate))
		                			        day.adjust(at,buffDate);
		                			}
		                			else {
		                			    day.adjust(at,buffDate);
		                			}
		                	    }
			    	         	else{
			    	         	    day.adjust(at,buffDate);
			    	         	}
		                	}
		                }
		            }catch (Exception e) {
		                MyLog.error(this, e);
		            }
				} else if(!this.isEmpty()){
					// Documents for a day that is not in the map go to the last DayShift in key
					// order, so a range reaching past the last planned day still applies them.
					DayShift ldh = (DayShift)this.get(this.lastKey());
					Shift lsh = (Shift)ldh.get(ldh.lastKey());
					if(hmADJ.containsKey(buffDate.getYYYYMMDD())){ 
						MyTreeMap tr=(MyTreeMap)hmADJ.get(buffDate.getYYYYMMDD());
	                	Iterator it = tr.keySet().iterator();
		                
	                	while(it.hasNext()){
	                		AdjustTime at = (AdjustTime)tr.get(it.next());
	                	    if(sDate!=null && eDate!=null){
	                	    	if(sDate.getCSCTime()!=0  && eDate.getCSCTime()!=0){
		    	                	if(at.get_DT_BG().after(sDate) && at.get_DT_EN().before(eDate))
	                			        ldh.adjust(at,buffDate);
	                			}
	                			else {
	                			    ldh.adjust(at,buffDate);
	                			}
	                	    }
		    	         	else{
		    	         	    ldh.adjust(at,buffDate);
		    	         	}
	                	}
					}
				}
				buffDate.incDate();
			
			}while(buffDate.afterDate(endDate)==false);

			this.adjustFullLink();
		}catch(Exception e){
			MyLog.error(this,e);
		}
		
	}
	
	/**
	 * For each change-holiday record, takes the first shift on change_date1 and on change_date2,
	 * generating it from the employee's time0 through getShift when the day is not in the map. It
	 * then relabels both shifts and stamps them with doc type CH and the record's chholidayid.
	 */
	public void adjustChangeHoliday(Vector vdata, UProfile upf){
		Shift sh1 = null;
		Shift sh2 = null;
		if ( this.up == null ) this.up = upf;
		
		try {
			HashMap<Shift, String> mapCode = new HashMap<Shift, String>();
		    
			for (int i=0;i<vdata.size();i++){
				DbRecord chHoliday = (DbRecord)vdata.get(i);
			    mapCode.clear();
			    if (this.containsKey(chHoliday.getCscCalendar("change_date1").getYYYYMMDD())){
					DayShift ds = (DayShift)this.get(chHoliday.getCscCalendar("change_date1").getYYYYMMDD());
					Iterator it_ds = ds.keySet().iterator();
					if(it_ds.hasNext()){
						sh1 = (Shift)ds.get(it_ds.next());			
					}
				}
				else { // find shift
					sh1 = getShift(new CscCalendar(chHoliday.getCscCalendar("change_date1").getYYYYMMDD()));
				}
				
				if (sh1!=null) {
					mapCode.put(sh1, sh1.getTimeCode());
					
				}
				
				if (this.containsKey(chHoliday.getCscCalendar("change_date2").getYYYYMMDD())){
					DayShift ds = (DayShift)this.get(chHoliday.getCscCalendar("change_date2").getYYYYMMDD());
					if(ds!=null){
						Iterator it_ds = ds.keySet().iterator();
						if(it_ds.hasNext()){
							sh2 = (Shift)ds.get(it_ds.next());			
						}
					}
				}
				else { // find shift
					sh2 = getShift(new CscCalendar(chHoliday.getCscCalendar("change_date2").getYYYYMMDD()));
				}
				
				if (sh2!=null&&!(chHoliday.getString("holiday_type").equals("I0"))) {
					mapCode.put(sh2, sh2.getTimeCode());
				}
				
				if(sh1!=null) {
					if (chHoliday.getString("holiday_type").equals("")) {
						sh1.setEventGroup(sh2.getEventGroup());
						sh1.setDocType("CH");
						sh1.setDocNo(chHoliday.getString("chholidayid"));
						sh1.setTR_Type(sh2.getTR_Type());
					}
					else if(chHoliday.getString("holiday_type").startsWith("I")){
						sh1.setEventGroup("I");
						sh1.setDocType("CH");
						sh1.setDocNo(chHoliday.getString("chholidayid"));
						sh1.setTR_Type("I0");
					}
					else {
						sh1.setEventGroup("H");
						sh1.setDocType("CH");
						sh1.setDocNo(chHoliday.getString("chholidayid"));
						sh1.setTR_Type("H0");
					}
				}
				
				if (sh2 != null) {
					if(chHoliday.getString("holiday_type").equals("")) {
						sh2.setEventGroup("T");
						sh2.setDocType("CH");
						sh2.setDocNo(chHoliday.getString("chholidayid"));
						sh2.setTR_Type("T0");
					}
					else if(chHoliday.getString("holiday_type").startsWith("I") && sh2.getEventGroup().equals("H")) {
						sh2.setEventGroup("H");
						sh2.setDocType("CH");
						sh2.setDocNo(chHoliday.getString("chholidayid"));
						sh2.setTR_Type("H0");	
					}	
					else if (chHoliday.getString("holiday_type").equals("H0")) {	
						sh2.setEventGroup("I");
						sh2.setDocType("CH");
						sh2.setDocNo(chHoliday.getString("chholidayid"));
						sh2.setTR_Type("I0");
					}
					else {
						sh2.setEventGroup("T");
						sh2.setDocType("CH");
						sh2.setDocNo(chHoliday.getString("chholidayid"));
						sh2.setTR_Type("T0");
					}
				}

				// With company config TACHHSH set to TRUE, the two shifts also swap their times
				// and pay fields. Both clones are taken before either copy runs, so the second
				// copy still reads the first shift's original times.
				if(isChangeShiftAuto()){
				    
				    Shift sh1_new = null;
				    Shift sh2_new = null;
				    
				    if(sh1!=null)
				        sh2_new=sh1.clone();
				    if(sh2 != null)
				        sh1_new = sh2.clone();
				    
				    cloneShiftProp(sh1,sh1_new);
				    cloneShiftProp(sh2,sh2_new);
				}
			}
		}catch (Exception e) {
			MyLog.error(this, e);
		}
	}

    /**
     * Keeps desc's dates but takes source's clock times for the c, o and sh spans and the mid-day
     * stop, moving an end to the next day when it falls before its start. It then copies the time
     * code, hour_s, workarea and salatype. Example: a source span of 22:00 to 06:00 placed on day
     * D becomes D 22:00 to D+1 06:00.
     */
    private void cloneShiftProp(Shift desc, Shift source) {
        try{
	        desc.set_c_dt_in(new CscCalendar(desc.get_c_dt_in().getYYYYMMDD()+" "+source.get_c_dt_in().getHHMMSS()));
	        desc.set_c_dt_out(new CscCalendar(desc.get_c_dt_out().getYYYYMMDD()+" "+source.get_c_dt_out().getHHMMSS()));
	        desc.set_o_dt_in(new CscCalendar(desc.get_o_dt_in().getYYYYMMDD()+" "+source.get_o_dt_in().getHHMMSS()));
	        desc.set_o_dt_out(new CscCalendar(desc.get_o_dt_out().getYYYYMMDD()+" "+source.get_o_dt_out().getHHMMSS()));
	        desc.set_sh_dt_in(new CscCalendar(desc.get_sh_dt_in().getYYYYMMDD()+" "+source.get_sh_dt_in().getHHMMSS()));
	        desc.set_sh_dt_out(new CscCalendar(desc.get_sh_dt_out().getYYYYMMDD()+" "+source.get_sh_dt_out().getHHMMSS()));
	        
	        if(desc.get_c_dt_in().afterDateTime(desc.get_c_dt_out())){
	            desc.get_c_dt_out().incDate();
	        }
	        if(desc.get_o_dt_in().afterDateTime(desc.get_o_dt_out())){
	            desc.get_o_dt_out().incDate();
	        }
	        if(desc.get_sh_dt_in().afterDateTime(desc.get_sh_dt_out())){
	            desc.get_sh_dt_out().incDate();
	        }

	        TimeZone tz = new TimeZone();
	        tz.setBeginZone(new CscCalendar(desc.get_c_dt_in().getYYYYMMDD()+" "+source.getMidDayStop().getBeginZone().getHHMMSS()));
	        tz.setEndZone(new CscCalendar(desc.get_c_dt_in().getYYYYMMDD()+" "+source.getMidDayStop().getEndZone().getHHMMSS()));
	    
	        if(tz.getBeginZone().afterDateTime(tz.getEndZone())){
	            tz.getEndZone().incDate();
			}

			desc.setMidDayStop(tz);
	        
			desc.timeCode = source.timeCode;
			desc.hour_s = source.hour_s;
			desc.workarea = source.workarea;
			desc.salatype = source.salatype;
	        
        }catch (Exception e) {
            MyLog.error(this, e);
        }
    }

    /**
     * Builds a one-day WorkingShift from the employee record's time0, applies its time documents,
     * links it, and returns that day's first shift. Returns null when the Mtime0 row or the day is
     * missing or anything throws. Requires empRec.
     */
    private Shift getShift(CscCalendar shdate) {
		try {
			Mtime0 mt = (Mtime0)new InitialRecord(this.up).getDbRecord("Mtime0");
			mt.set("time0id", this.empRec.getString("time0"));
			mt.set("companyid", up.get("companyid"));
			
			mt.setColumn("*");
			mt.setEmpRec(empRec);
			
			if(mt.search() == 1){
				WorkingShift wst = mt.genWorkingShift(new CscCalendar(shdate.getYYYYMMDD()), new CscCalendar(shdate.getYYYYMMDD()),"true");
				wst.setEmprec(empRec);
				wst.setUProfile(up);

				wst.adjust();
				wst.createLink();
				
				DayShift ds = (DayShift)wst.get(shdate.getYYYYMMDD());
				Iterator it = ds.keySet().iterator();
				if(it.hasNext()) {
					Shift sh = (Shift)ds.get((String)it.next());
					if (sh!=null) {
						return sh;
					}
				}
			}

		} catch (Exception e) {
			MyLog.error(this,e);
			MyLog.debug("!! Can not find shift on "+shdate);
		} 
		return null;
    }
    
	/**
	 * True only when company config TACHHSH is exactly "TRUE"; any error gives false.
	 */
	private boolean isChangeShiftAuto(){
		try {
			String st = StaticConfig.getConfigCompany(up, "TACHHSH");
			if (!st.equals("TRUE")) {
				return false;
			}
		}
		catch (Exception e) {
			MyLog.debug("!! Can't get config name TACHHSH!!");
			return false;
		}
		return true;
	}

	/**
	 * Rebuilds ShiftList and both chains from scratch over every shift in map order. Unlike
	 * createLink, the previous/nextShift chain here includes non-working shifts, and no overlap
	 * flagging, join flagging or OT merging is done.
	 */
	public void adjustFullLink() {
		Shift buff=null;
		Shift shf=null;
		
		ShiftList.clear();
		firstShift = null;
		
		Iterator IT = this.keySet().iterator();

		while(IT.hasNext()){
				String key = IT.next().toString();
				DayShift ds = (DayShift)this.get(key);
				
				Iterator IT1 = ds.keySet().iterator();
				
				while(IT1.hasNext()){
					String key1 = IT1.next().toString();
					Shift sh = (Shift)ds.get(key1);	

					this.ShiftList.put(sh.getKey(), sh);
					this.lastShift = sh;
					
					if(this.firstShift==null){
						this.firstShift = sh;
					}
					
					chkTimeData(sh.getTimeCode());
					
					sh.setPropertyShift((HashMap)hmTime.get(sh.timeCode));
					
					sh.setPreviousFullShift(buff);
					sh.setPreviousShift(buff);
					
					if(buff!=null){
						buff.setNextFullShift(sh);
						buff.setNextShift(sh);
					}			
					
					buff=sh;
				}
		}
	}
	 
	/**
	 * Builds a new WorkingShift with the same dates, window, employee, shift property and profile,
	 * and new DayShift and Shift objects copying the listed fields. ShiftList is the same map
	 * object and is shared, not copied. The copy has no chains, so linking must run on it before
	 * any chain-based method.
	 */
	public WorkingShift cloneWorkingShift() {
		String key="";
		String key1="";
		DayShift ds=null;
		Shift   cursh = null;
		WorkingShift ws = new WorkingShift();
		try {
			ws.setBegDate(this.getBeginDate());
			ws.setEDate(this.getEndDate());
			ws.setEmployeeid(this.getEmployeeid());
			ws.setEmpTimeCode(this.getEmpTimeCode());
			ws.setEndDate(this.getEndDate());
			ws.setSDate(this.sDate);
			ws.setSEDate(this.sDate,this.eDate);
			ws.setShiftCode(this.getShiftCode());
			ws.setShiftProperty(this.getShiftProperty());
			ws.setUProfile(up);

			ws.ShiftList = this.ShiftList;
			
			Iterator IT = this.keySet().iterator();
			while(IT.hasNext()){
					key = IT.next().toString();
					ds = (DayShift)this.get(key);
					
					DayShift newds = new DayShift(ds.shiftDate);
					newds.setUprofile(up);
					newds.setErrorResult(ds.getErrorResult());
					newds.setSwipeHoliday(ds.getSwipeHoliday());
					newds.setSwipeTrans(ds.getSwipeTrans());

					Iterator IT1 = ds.keySet().iterator();
					
					while(IT1.hasNext()){
						key1 = IT1.next().toString();
						cursh = (Shift) ds.get(key1);	

						Shift sh = new Shift(cursh.shiftDate);
    
						sh.set_c_dt_in(cursh.get_c_dt_in());
						sh.set_c_dt_out(cursh.get_c_dt_out());
						
						// The shift date combines the source shift's day with its in time.
						CscCalendar c = new CscCalendar(cursh.shiftDate.getYYYYMMDD());
						c.setCSCTime(cursh.get_c_dt_in().getCSCTime());
						sh.setShiftDate(c);
						
						
						sh.setTimeCode(cursh.getTimeCode());
						sh.setOldTimeCode(cursh.getOldTimeCode());
						sh.setEventGroup(cursh.getEventGroup());
						sh.setOldEventGroup(cursh.getOldEventGroup());
						sh.setDocType(cursh.getDocType());
						sh.setDocNo(cursh.getDocNo());
						sh.setLV_Type(cursh.getLV_Type());
						
						// The o_dt span is taken from the source's c_dt span, not from its o_dt
						// span.
						sh.set_o_dt_in(cursh.c_dt_in);
						sh.set_o_dt_out(cursh.c_dt_out);

						sh.setTR_Type(cursh.getTR_Type());
						sh.set_sh_dt_in(cursh.get_sh_dt_in());
						sh.set_sh_dt_out(cursh.get_sh_dt_out());
				        sh.setLv(cursh.getLv());
				        sh.setDocStatus(cursh.getDocStatus());
						
						sh.setActualEvent(cursh.getActualEvent());
				        
				        sh.setAp_ot(cursh.getAp_ot());
				        
				        sh.setStatus(cursh.getStatus());

				        sh.setMidDayStop(cursh.getMidDayStop());
						sh.setAdjustTemp(cursh.getAdjustTemp());
						sh.setWorkarea(cursh.getWorkarea());
						sh.setSalatype(cursh.getSalatype());
						sh.setOT_type(cursh.getOT_type());
						sh.setOT_time0(cursh.getOT_time0());
						sh.setHour_s(cursh.getHour_s());
						sh.setHour_d(cursh.getHour_d());
						sh.setDocStatus(cursh.getDocStatus());
						
						newds.put(sh);
					}
					ws.put(key, newds);
			}
		
		} catch (Exception e) {
			MyLog.error(this,e);
		} 
		
		return ws;
	}

	/**
	 * Applies the shift plans in order: Mempl_time0trans rows first, then tshifttrans rows, so
	 * user shift transfers override the earlier step on the days they share. initUserShiftTrans
	 * appends to the plan list, so the second gen step also walks the first set of rows.
	 */
	public void meargeWithShiftTrans(DbRecord empRec, CscCalendar st, CscCalendar en){
	    
	    try{
		    initShiftTrans(empRec, st, en);
		    genWorkShiftTrans(empRec);

		    initUserShiftTrans(empRec, st, en);
		    genUserWorkShiftTrans(empRec);
	    }catch (Exception e) {
	        MyLog.error(this,e);
	    }
	}
	
	/**
	 * Loads this employee's Mempl_time0trans rows whose doc_no is blank or "0" and whose start
	 * lies in the range or whose period contains st. It keeps the rows that overlap st..en and
	 * clips their dates to that range. Example: a row from day 1 to day 31 with st on day 10 and
	 * en on day 20 is kept as day 10 to day 20.
	 */
	private void initShiftTrans(DbRecord empRec, CscCalendar st, CscCalendar en){
	    try{
	        vcShiftPlan = new Vector();
	        CscCalendar st_pr = new CscCalendar(st.getTime());
	        CscCalendar en_pr = new CscCalendar(en.getTime());
	        
	        DbInquiry inqTimeTrans = new InitialInquiry(this.up).getDbInquiry("Mempl_time0trans");
	        inqTimeTrans.setParam("rsc_skip","true");
	        inqTimeTrans.setColumn("*");
	        
		    String fil = "employeeid = '"+escapeQuotes(empRec.getString("employeeid"))+"'"+ 
					    "and ( "+
					    "\t\t\t( start_date between '"+st_pr.getYYYYMMDD()+"' and '"+en_pr.getYYYYMMDD()+"' ) "+
					    "\t\t\tor "+
					    "\t\t\t( '"+st_pr.getYYYYMMDD()+"' between start_date and end_date )"+
					    " \t) ";
		    
		    
		    // PGSQL also matches a null doc_no
	        if(getUProfile().getDbType().equals("PGSQL")){
	            fil += " and (doc_no = '0' or doc_no = '' or coalesce(doc_no, '') = '')";
	        }
	        else{
			    fil += " and (doc_no = '0' or doc_no = '')";
			} 
			
			inqTimeTrans.setFilter(fil);
		    inqTimeTrans.setOrderBy("start_date");
		    inqTimeTrans.refresh();

		    while(inqTimeTrans.next()){
		        CscCalendar csst = new CscCalendar(inqTimeTrans.getString("start_date"));
		        CscCalendar csen = new CscCalendar(inqTimeTrans.getString("end_date"));

		        
		        // The five tests cover: the range within the row; the range starting before the
		        // row and ending in it; the range starting in the row and ending after it; the row
		        // strictly within the range; and the row within the range inclusively.
		        if(  (st.afterEqualsDate(csst) && en.beforeEqualsDate(csen)) ||
		             (st.beforeDate(csst) && en.afterDate(csst) && en.beforeEqualsDate(csen)) ||
		             (st.afterEqualsDate(csst) && st.beforeDate(csen) && en.afterDate(csen)) ||
		             (st.beforeDate(csst) && en.afterDate(csen)) ||
		             (csst.afterEqualsDate(st) && csen.beforeEqualsDate(en))
		           ){
		            
		            DbRecord db = inqTimeTrans.getCurrentDbRecord().cloneRecord(false);
		            
		            if(st.afterDate(csst)){
		                db.set("start_date",st.getYYYYMMDD());
		            }
		            if(en.beforeDate(csen)){
		                db.set("end_date",en.getYYYYMMDD());
		            }
		            
		            vcShiftPlan.add(db);
		        }
		    }
	        
	    }catch (Exception e) {
	        MyLog.error(this,e);
	    }
	}
	
	/**
	 * Like initShiftTrans, but for tshifttrans. It loads all of the employee's rows and filters
	 * them in Java with the first four overlap tests, appending the kept rows to the plans already
	 * loaded.
	 */
	private void initUserShiftTrans(DbRecord empRec, CscCalendar st, CscCalendar en){
	    try{
	        DbInquiry inqTimeTrans = new InitialInquiry(this.up).getDbInquiry("tshifttrans");
	        inqTimeTrans.setColumn("*");
		    inqTimeTrans.setFilter("employeeid = '"+escapeQuotes(empRec.getString("employeeid"))+"'");
		    inqTimeTrans.refresh();

		    while(inqTimeTrans.next()){
		        CscCalendar csst = new CscCalendar(inqTimeTrans.getString("startdate"));
		        CscCalendar csen = new CscCalendar(inqTimeTrans.getString("enddate"));
		        
		        if(  (st.afterEqualsDate(csst) && en.beforeEqualsDate(csen)) ||
			             (st.beforeDate(csst) && en.afterDate(csst) && en.beforeEqualsDate(csen)) ||
			             (st.afterEqualsDate(csst) && st.beforeDate(csen) && en.afterDate(csen)) ||
			             (st.beforeDate(csst) && en.afterDate(csen))
			           ){
		            DbRecord db = inqTimeTrans.getCurrentDbRecord().cloneRecord(false);

 		            if(st.afterDate(csst)){
		                db.set("startdate",st.getYYYYMMDD());
		            }
		            if(en.beforeDate(csen)){
		                db.set("enddate",en.getYYYYMMDD());
		            }
		            vcShiftPlan.add(db);
		        }
		    }
	        
	    }catch (Exception e) {
	        MyLog.error(this,e);
	    }
	}
	
	/**
	 * Applies each time0 transfer row. A row with time0id O turns the first shift on its
	 * start_date key into H/H0. Any other row generates shifts for its period from that Mtime0,
	 * bypassing user holidays, and replaces each day already in the map with the generated one. A
	 * failing row is logged and the next row is tried.
	 */
	private void genWorkShiftTrans(DbRecord empRec){

	    String DAYOFF ="O";
	    
	    try{
	        DbRecord time0trans = null;
	        Mtime0 mtime0 = null;
	    
	        for(int i=0;i<vcShiftPlan.size();i++){
	            
	        	try{
	        		time0trans = (DbRecord)vcShiftPlan.get(i);
	        		
		    	    if(time0trans.getString("time0id").equals(DAYOFF)){
		    	        // start_date is used as stored, so it must have the same form as the map's
		    	        // day keys.
		    	        String key = time0trans.getString("start_date");
			        	if(this.containsKey(key)){
			        		DayShift curDs = (DayShift)this.get(key);
			        		Iterator curIt =curDs.keySet().iterator();
						    if(curIt.hasNext()){
							    String ck = (String)curIt.next();
							    if(curDs.containsKey(ck)) {
							    	Shift curSh = (Shift)curDs.get(ck);
							    	curSh.setEventGroup("H");
							    	curSh.setTR_Type("H0");
							    	this.put(key, curDs);
							    }
						    }
			        	}
		    	    }
		    	    else {

		        		mtime0 = getTime0Record(time0trans.getString("time0id"));
		        		if(mtime0!=null){
		        			mtime0.setEmpRec(empRec);
	
		        			CscCalendar t0trans_st = new CscCalendar(time0trans.getString("start_date"));
		        			mtime0.setByPassDefineHoliday(true); //true:bypass user define holiday
		        			mtime0.setByPassInitActualTime0(true);
		        			
		        			WorkingShift wf = mtime0.genWorkingShift(new CscCalendar(t0trans_st.getYYYYMMDD()),new CscCalendar(time0trans.getString("end_date")),"true");
		        			
		        			if(!wf.isEmpty()){
		        		    	Iterator IT = wf.keySet().iterator();
		        				
		        		    	String key;
		        		    	DayShift dShift;
		        				
		        				while(IT.hasNext()){
		        					key = (String)IT.next();
		        					dShift = (DayShift)wf.get(key);
		        					
			        				if(this.containsKey(key)){
			        					DayShift curDs = (DayShift)this.get(key);
							            Iterator curIt =curDs.keySet().iterator();
					                    // Unless the current day is empty and the row starts
					                    // within begDate..endDate, the replaced day's time code is
					                    // kept as the new first shift's old time code.
					                    if(curDs.isEmpty() && t0trans_st.afterEqualsDate(begDate) && t0trans_st.beforeEqualsDate(endDate)) {
					                		Iterator newIt = dShift.keySet().iterator();
					                    	Shift shift =(Shift)dShift.get((String)newIt.next());
					                	} else {
						                    Shift curSh = (Shift)curDs.get((String)curIt.next());
		
						                    Iterator newIt = dShift.keySet().iterator();
						                    Shift newSh = (Shift)dShift.get((String)newIt.next());
						                    newSh.setOldTimeCode(curSh.getTimeCode());
					                    }
							            // Days the row covers but the map lacks are not added.
							            this.put(key, dShift);
			        				}
		        				}
		        			}
		        		}
		        		else{
		        			MyLog.error(new StringBuilder("!! mtime0 not found : ").append(time0trans.getString("time0id")).toString());
		        		}
		    	    }
	            	
	        	}catch (Exception e) {
					MyLog.error(this,up,e); 
				}
	            
	            
	        }
	                
	    }catch (Exception e) {
	        MyLog.error(this,e);
	    }
	}
	
	/**
	 * For each plan row, generates shifts from shift1, shift2 and shift3 over startdate..enddate.
	 * Days from shift1 replace or add days outright, while days from shift2 and shift3 are merged
	 * into existing days or added. Empty codes and unknown Mtime0 ids are skipped.
	 */
	private void genUserWorkShiftTrans(DbRecord empRec){
	    
	    try{
	        
	        DbRecord shifttrans = null;
	        Mtime0 mtime0 = null;
	    
	        for(int i=0;i<vcShiftPlan.size();i++){
	            shifttrans = (DbRecord)vcShiftPlan.get(i);
	            
	    	    String []shiftlist = {shifttrans.getString("shift1"),
	          	    	shifttrans.getString("shift2"),
	          	    	shifttrans.getString("shift3")};
	    	    
	    	    for(int j=0;j<shiftlist.length;j++){

	    	        if(!shiftlist[j].equals("")){
	    	        	mtime0 = getTime0Record(shiftlist[j]);
	    	        	if(mtime0==null) continue;
		        		mtime0.setEmpRec(empRec);

		        		WorkingShift wf = mtime0.genWorkingShift(new CscCalendar(shifttrans.getString("startdate")),new CscCalendar(shifttrans.getString("enddate")),"true");
		                
		        		
		        		if(!wf.isEmpty()){
		        		    	Iterator IT = wf.keySet().iterator();
		        				
		        		    	String key;
		        		    	DayShift dShift;
		        				
		        				
		        				while(IT.hasNext()){
		        					key = (String)IT.next();
		        					dShift = (DayShift)wf.get(key);
		        					
				                    // Output from shift1 is put directly, replacing a day already
				                    // filled by the time0 transfer step.
				                    if(j==0){
					                	  this.put(key, dShift);
					                }
				                    else{

					                	  //merge old shift data.
			        					if(this.containsKey(key)){
			        					    
			        						meargeDayShift(key,dShift);
					                        	  	
			        					}
			        					else{
					                			  this.put(key, dShift);
			        					}
				                    }
		        				}
		        			}
	    	        	}
	    	    }
	            
	        }
	                
	    }catch (Exception e) {
	        MyLog.error(this,e);
	    }

	}
	
	/**
	 * Adds each shift of the generated day to the existing day through DayShift.put(Shift), which
	 * decides its key.
	 */
	private void meargeDayShift(String key, DayShift dshift){
		try {
	    	DayShift mainDayShift = (DayShift)this.get(key);
	    	
	    	Iterator it = dshift.keySet().iterator();
	    	while(it.hasNext()){
	    		Shift sh = (Shift)dshift.get((String)it.next());
				
	    		mainDayShift.put(sh);
	    	}
		}catch (Exception e) {
			MyLog.error(this,e);
		}
	}
	
	/**
	 * Keeps one Mtime0 record and reloads it when a different id is asked for; a repeated id
	 * returns it without a query. The same object is returned every time, so a later lookup of
	 * another id changes a record that a caller still holds.
	 */
	private Mtime0 getTime0Record(String time0){
	    
	    try{
	        
		    if(tmpMtime0==null){
		        tmpMtime0=(Mtime0)new InitialRecord(this.up).getDbRecord("Mtime0");
	            tmpMtime0.setColumn("*");
	            tmpMtime0.set("time0id", time0);
	            tmpMtime0.set("companyid", this.up.getCompanyid());
	            if(tmpMtime0.search() == 1){
	            	return this.tmpMtime0;
	            }
	            else{
	                MyLog.error(new StringBuilder("!! Can not find time0id ").append(time0).toString());
	                return null;
	            }
		    }
		    else if(tmpMtime0.getString("time0id").equals(time0)){
		        return this.tmpMtime0;
		    }
		    else{
		        tmpMtime0.setColumn("*");
	            tmpMtime0.set("time0id", time0);
	            tmpMtime0.set("companyid", this.up.getCompanyid());
	            if(tmpMtime0.search() == 1){
	            	return tmpMtime0;
	            }
	            else{
	                MyLog.error(new StringBuilder("!! Can not find time0id ").append(time0).toString());
	            	return null;
	            }
		        
		    }
	    }catch (Exception e) {
	        MyLog.error(this,e);
	    }
	    
	    return null;
	}
	
	// Set time code of joined OT shifts
	public void setTime0ContinueOT(){
		// 1. Join OT segment 
		Shift shf = this.lastShift;
		
		// Mirrors the three passes of CheckContinueOT but only relabels. An OT that would be
		// joined gets TR type M and its neighbour's time code, with no merging, no unlinking and
		// no 10-hour limit. Pass 1 relabels an OT that is joined at its in to a preceding OT.
		if(shf!=null){
			Shift buff = shf.getPreviousShift();
			while (buff!=null) {

				if(shf.getType()=='O'&& buff.getType()=='O' && shf.getJoinTimeIn()){
					shf.setTR_Type("M");
					shf.setTimeCode(buff.getTimeCode()); 
				}

				shf=buff;
				buff = shf.getPreviousShift();
			}
		}

		// 2. JoinTimeOut OT
		shf=this.firstShift;
		while(shf!=null){
			
			Shift buff = shf.getNextShift();
			
			if(buff!=null){
				
				// Pass 2: an OT after a work shift or an H/I shift that is joined at its out,
				// where the OT itself is not joined at its out, is relabelled. The exception is an
				// OT that crosses into another day and lasts at least 15.01 hours.
				if((((shf.getType()=='T' || (shf.getEventGroup().equals("T") && shf.getType()=='C')) && buff.getType()=='O') 
						|| ((shf.getType()=='H' || shf.getType()=='I' || shf.getEventGroup().equals("H") || shf.getEventGroup().equals("I")) && buff.getType()=='O')) 
				     && shf.getJoinTimeOut() && !buff.getJoinTimeOut()){
					if( !buff.get_c_dt_out().getYYYYMMDD().equalsIgnoreCase(buff.get_c_dt_in().getYYYYMMDD())
							// work time over 15 hours is not joined
						&& buff.get_c_dt_out().subForHour(buff.get_c_dt_in())>=15.01 ){
						MyLog.debug(this,"@@@ do not thing @@@");
					}
					else{
						buff.setTR_Type("M");
						buff.setTimeCode(shf.getTimeCode()); 
					}
				}
				else if((shf.getType()=='H' || shf.getType()=='I' || shf.getEventGroup().equals("H") || shf.getEventGroup().equals("I")) && buff.getType()=='O' &&
					shf.getShiftDate().beforeDate(buff.getShiftDate())
					&& (
						(buff.get_c_dt_in().afterEqualsDateTime(shf.get_c_dt_in())
						&& buff.get_c_dt_in().beforeEqualsDateTime(shf.get_c_dt_out())
						&& buff.get_c_dt_out().beforeEqualsDateTime(shf.get_c_dt_out()))
					||
						(buff.get_c_dt_in().afterEqualsDateTime(shf.get_c_dt_in())
						&& buff.get_c_dt_in().beforeEqualsDateTime(shf.get_c_dt_out())
						&& buff.get_c_dt_out().afterEqualsDateTime(shf.get_c_dt_out()))
					)
					){
					shf.set_c_dt_out(new CscCalendar(buff.get_c_dt_in().getTime()));
				}
				else if(((shf.getType()=='T' || (shf.getEventGroup().equals("T") && shf.getType()=='C')) && buff.getType()=='O') 
				     || ((shf.getType()=='H' || shf.getType()=='I' || shf.getEventGroup().equals("H") || shf.getEventGroup().equals("I")) && buff.getType()=='O')){
					if(inAutoSwipePeriodNextShift(shf, buff)){
						buff.setTimeCode(shf.getTimeCode()); 
					}

				}
			}
			shf = shf.getNextShift();
		}

		// 3. JoinTimeIn OT (first shift check)
		shf=this.lastShift;
		if(shf!=null){
			while(shf!=null && shf.getType()=='A'){
				shf = shf.getPreviousFullShift();
			}
			if(shf!=null){
				Shift buff = shf.getPreviousShift();
				while(buff!=null){
					// Pass 3 relabels an OT before a work shift when the OT is joined at its out
					// but not at its in.
					if((shf.getType()=='T' || (shf.getEventGroup().equals("T") && shf.getType()=='C')) && buff.getType()=='O' 
						&& buff.getJoinTimeOut() && !buff.getJoinTimeIn()){
						buff.setTR_Type("M");
						buff.setTimeCode(shf.getTimeCode()); 
					}
					else if(((shf.getType()=='T' || (shf.getEventGroup().equals("T") && shf.getType()=='C')) && buff.getType()=='O')){
						if(inAutoSwipePeriodPrevShift(shf, buff)){
							buff.setTimeCode(shf.getTimeCode()); 
						}

					}

					shf=buff;
					buff = shf.getPreviousShift();
				}
			}
		}
	}
	
	private boolean inAutoSwipePeriodNextShift(Shift sh,Shift nextsh){
		return false;
	}
	
	private boolean inAutoSwipePeriodPrevShift(Shift sh,Shift prvsh){
		return false;
	}
	
	/** <b>To set actual event</b><br>
	 * 
	 * OT shifts whose actual event is a holiday get the holiday event group back.
	 * */
	public void setActualEvent(){
		try {

			Iterator IT;
			IT = this.keySet().iterator();
			while(IT.hasNext()){
				String key=(String)IT.next();
				DayShift dShift = (DayShift)this.get(key);
				Iterator IT1 = dShift.keySet().iterator();
				while(IT1.hasNext()){
					String key1 = (String)IT1.next();
					Shift shf = (Shift)dShift.get(key1);
					// Only O-group shifts are changed; any other actual event leaves them as O.
					if(shf.getEventGroup().equals("O")){
						if(shf.getActualEvent().equals("H")){
							shf.setEventGroup("H");
						} else if(shf.getActualEvent().equals("I")){
								shf.setEventGroup("I");
						}
					}
				}
			}
		
		}catch (Exception e) {
			MyLog.error(this, e);
		}
		
	}
	
	/**
	 * Adds virtual swipes so that calculated times exist as swipe records. For a shift whose in
	 * source is "9", it adds an in swipe at c_dt_in when the matched in differs from it, and an
	 * out swipe for the previous shift in the full chain when that shift's matched out is not
	 * after its calculated out. For an out source of "9", the next working shift gets a reserved
	 * virtual swipe at its c_dt_out when its matched out is earlier.
	 */
	public void adjAutoSwipeTime(){
		try {

			Iterator IT;
			IT = this.keySet().iterator();
			while(IT.hasNext()){
				String key=(String)IT.next();
				DayShift dShift = (DayShift)this.get(key);
				Iterator IT1 = dShift.keySet().iterator();
				while(IT1.hasNext()){
					String key1 = (String)IT1.next();
					Shift shf = (Shift)dShift.get(key1);
					if(shf.get_sourcein().equals("9")){
						if(!shf.get_m_dt_in().equalsDateTime(shf.get_c_dt_in())){
							String vtkey = shf.getTimeinReserveCode();
							SwipeVirtual SV = new SwipeVirtual(shf.get_c_dt_in(),vtkey); 
		                    SV.setSource("9");
		                    shf.swipeData.addRecord(SV);
		                    shf.inRecord=shf.swipeData.getSwipeRecord(vtkey).getRecordNo();
						}
						Shift prvsh = shf.getPreviousFullShift();
						if(prvsh!=null){
							if(prvsh.get_m_dt_out()!=null && prvsh.get_c_dt_out()!=null && prvsh.get_m_dt_out().beforeEqualsDateTime(prvsh.get_c_dt_out())){
								String vtprkey = prvsh.getTimeoutReserveCode();
								SwipeVirtual SV = new SwipeVirtual(prvsh.get_c_dt_out(),vtprkey); 
			                    SV.setSource("9");
			                    prvsh.swipeData.addRecord(SV);
			                    prvsh.outRecord=prvsh.swipeData.getSwipeRecord(vtprkey).getRecordNo();
						
							}
						}
						
					}
					if(shf.get_sourceout().equals("9")){
						Shift nxsh = shf.getNextShift();
						if(nxsh!=null){
							// This inner try keeps a failure on one neighbour from ending the walk
							// over later shifts.
							try {
								if(nxsh.get_m_dt_out()!=null && nxsh.get_c_dt_out()!=null && nxsh.get_m_dt_out().beforeDateTime(nxsh.get_c_dt_out())){
									String vtprkey = nxsh.getTimeinReserveCode();
									SwipeVirtual SV = new SwipeVirtual(nxsh.get_c_dt_out(),vtprkey); 
				                    SV.setSource("9");
				                    nxsh.swipeData.reserve(nxsh.swipeData.addRecord(SV), vtprkey);
								
								}
							}catch(Exception e){
								MyLog.error(this, e);
							}
						}
					}
				}
			}
		
		}catch (Exception e) {
			MyLog.error(this, e);
		}
	}
	
	/** <b>Adjust holiday with shift by user define</b> */		
	public void adjShiftByUserDefind() {
		// Applies tabsent_daily rows, in dateid and rsequence order, to every shift on the row's
		// day. T on a non-T shift gives T with TR type C plus format_type (format_type 1 gives C1)
		// and doc type U. H on a non-H shift gives H/H0 with doc type U, and T on a T shift sets
		// TR type C. Later rows for a day see the changes made by earlier rows.
		DbInquiry inq;
		try {
			inq = new InitialInquiry(up).getDbInquiry("tabsent_daily");
			inq.setColumn("*");
			inq.setFilter("employeeid = '"+escapeQuotes(employeeid)+"' and dateid between '"+
					begDate.getYYYYMMDD()+"' and '"+endDate.getYYYYMMDD()+"'");
			inq.setOrderBy("dateid, rsequence asc");
			inq.refresh();
			
			while(inq.next()){
				CscCalendar shdate = new CscCalendar(inq.getString("dateid"));
				
				if(this.containsKey(shdate.getYYYYMMDD())){
					DayShift ds = (DayShift)this.get(shdate.getYYYYMMDD());
					Iterator it = ds.keySet().iterator();
					while(it.hasNext()){
						Shift sh = (Shift)ds.get((String)it.next());
						
						if(inq.getString("day_type").equals("T") && !sh.getEventGroup().equals("T")){
							sh.setEventGroup("T");
							sh.setTR_Type(new StringBuilder("C").append(inq.getString("format_type")).toString());
							sh.setDocType("U");
						}
						else if(inq.getString("day_type").equals("H") && !sh.getEventGroup().equals("H")){
							sh.setEventGroup("H");
							sh.setTR_Type("H0");
							sh.setDocType("U");
						}
						else if(inq.getString("day_type").equals("T") && sh.getEventGroup().equals("T")){
							sh.setTR_Type("C");
						}
					}	
				}
			}
		} catch (Exception e) {
			MyLog.error(this,up,e);
		}
	}

	/** <b>To set merge user define holiday </b> */		
	public void mergeUserDefindHoliday() {

		// Marks every shift whose shift date appears in Mdefine_holiday for this employee and
		// range as H with TR type HD. dateid values are matched against getYYYYMMDD strings, so
		// the two must share a form.
		try {
			HashMap hm = this.getUserDefindHoliday();

			if(!hm.isEmpty()){
				Iterator itw = this.keySet().iterator();
		    	while(itw.hasNext()){
		    		DayShift daysh = (DayShift)this.get((String)itw.next());
		    		Iterator it = daysh.keySet().iterator();
		    		
		    		while(it.hasNext()){
		    			Shift sh = (Shift)daysh.get((String)it.next());
		    			
		    			if(hm.containsKey(sh.getShiftDate().getYYYYMMDD())){
		    				sh.setEventGroup("H");
		    				sh.setTR_Type("HD");
		    			}
		    		}
		    	}
			}
	
		} catch (Exception e) {
			MyLog.error(this,up,e);
		}
	
	}
	
	/**
	 * Collects the employee's Mdefine_holiday dateid values in the range as map keys; the map is
	 * empty when there are none or on error.
	 */
	private HashMap getUserDefindHoliday() {

		HashMap hm = new HashMap();
		
		try {
			DbInquiry inq = new InitialInquiry(up).getDbInquiry("Mdefine_holiday");
			inq.setColumn("*");
			inq.setFilter(new StringBuilder("employeeid = '").append(escapeQuotes(getEmployeeid())).append("' and dateid between '")
					.append(begDate.getYYYYMMDD()).append("' and '").append(endDate.getYYYYMMDD()).append("'").toString());
			inq.refresh();
			
			while(inq.next()){
				hm.put(inq.getString("dateid"),"");
			}
		
			return hm;
		}catch (Exception e) {
			MyLog.error(this, up, e);
		}
		return hm;
	}
	
	/** <b>To find over lap in shift with out shift</b>
	 * 
	 * <p> This function can use after run createFullLink();
	 * */		
	private boolean isOverLapInWorkshift() {
		// True when some shift ends after the in time of the next shift in the working chain. It
		// reads the links set by createLink or adjustFullLink. An error is logged and gives false.
		try {
			Iterator it = keySet().iterator();
			while(it.hasNext()){
				String dkey = (String)it.next();
				if(containsKey(dkey)){
					DayShift ds = (DayShift)this.get(dkey);
					Iterator itd = ds.keySet().iterator();
					while(itd.hasNext()){
						Shift sh = (Shift)ds.get(itd.next());
						if(sh.nextShift!=null && sh.c_dt_out.afterDateTime(sh.getNextShift().get_c_dt_in())){
							return true;
						}
					}
				}
			}
		}catch (Exception e) {
			MyLog.error(this, up, e);
		}
		return false;
	}
	
	/**
	 * When the employee record's eff_time0 lies within st..en, generates shifts from the
	 * employee's time0 from that day to en, bypassing user holidays. It replaces the days already
	 * in the map as genWorkShiftTrans does; days not in the map are not added.
	 */
	private void initVirtualShiftFromPI(DbRecord dbEmp,CscCalendar st, CscCalendar en ){

	    try{
	        if(dbEmp.getField("eff_time0")!=null){
	            
	            CscCalendar effdate = dbEmp.getCscCalendar("eff_time0");
	            if(effdate.afterEqualsDate(st) && effdate.beforeEqualsDate(en)){

	                Mtime0 mtime0 = getTime0Record(dbEmp.getString("time0"));
	        		if(mtime0!=null){
	        		    
	        			mtime0.setEmpRec(dbEmp);

		        		mtime0.setByPassDefineHoliday(true); //true:bypass user define holiday
		        		mtime0.setByPassInitActualTime0(true);
		        		
		        		WorkingShift wf = mtime0.genWorkingShift(new CscCalendar(effdate.getYYYYMMDD()),new CscCalendar(en.getTime()),"true");

	        			if(!wf.isEmpty()){
						    Iterator IT = wf.keySet().iterator();		        				
						    String key;
					        DayShift dShift;
				        				
				        	while(IT.hasNext()){
				        		
				        		key = (String)IT.next();
					            dShift = (DayShift)wf.get(key);
					                    					                	  
				                //merge old shift data.
				        		if(this.containsKey(key)){
				        		    DayShift curDs = (DayShift)this.get(key);
						            Iterator curIt =curDs.keySet().iterator();
				                    
						            if(curDs.isEmpty() 
				                            && effdate.afterEqualsDate(begDate) && effdate.beforeEqualsDate(endDate)) {
				                		Iterator newIt = dShift.keySet().iterator();
				                    	Shift shift =(Shift)dShift.get((String)newIt.next());
				                	} else {
					                    Shift curSh = (Shift)curDs.get((String)curIt.next());
	
					                    Iterator newIt = dShift.keySet().iterator();
					                    Shift newSh = (Shift)dShift.get((String)newIt.next());
					                    newSh.setOldTimeCode(curSh.getTimeCode());
	             					}
					                    
					                this.put(key, dShift);
				        		}
					                    
				        	}
	        			}
	        		}
	        		else{
	        			MyLog.error(new StringBuilder("!! mtime0 not found : ").append(dbEmp.getString("time0id")).toString());
	        		}
	            
	            }
	        }
	        else{
	            MyLog.error("!! field eff_time0 not found in Memployee Object !!");
	        }
	    }catch (Exception e) {
	        MyLog.error(this,up,e);
	    }
	}
	
	/**
	 * Loads the employee row once with the listed columns and keeps it in empRec. The record is
	 * returned whether or not the search found it.
	 */
	private DbRecord getEmpRecord ()
	{
		try {
				if (this.empRec == null){
					empRec = new InitialRecord(up).getDbRecord("Memployee");
					empRec.setParam("rsc_skip", "true");
					empRec.setColumn("employeeid,companyid,startdate,status,resigndate,time0,eff_time0");
					empRec.set("employeeid", employeeid);
					empRec.set("companyid", up.getCompanyid());

					if(empRec.search() == 1)
						MyLog.debug(new StringBuilder("!! search emp found in workingshift class : ").append(empRec.getString("employeeid")).toString());
					else
						MyLog.debug(new StringBuilder("!! search emp not found in workingshift class : ").append(empRec.getString("employeeid")).toString());
					
				}
		}
		catch (Exception e){
				MyLog.error(this,up,e);
		}
		
		
		return empRec;
	}
	
	/*------------------------------------------------
	 * Merges the shift periods of the hadjposition records into the working shift.
	 * INPUT : table hadjposition 
	 */
	public void mergeTime0InHadjposition(Vector<HashMap<String,String>> vcHadj) 
	{
		// The first loop gives each hadjposition entry an end date. The first entry ends at
		// endDate, or on the day before the employee's eff_time0 when that is earlier, and is
		// blanked if that end comes before its start. Each later entry with a new eff_date ends on
		// the day before the previous distinct start, and one with the same start gets a blank
		// end. Example: entries starting on day 20 and then day 10, with endDate on day 30, end on
		// days 30 and 19, which holds when entries come latest first.
		try {
				HashMap hm= null;

				CscCalendar h_st = null; //effdate in Hadjposition
				CscCalendar h_en = null; //effend in Hadjposition
				
				CscCalendar running_date = null;
				
				CscCalendar emp_eff_time0 = new CscCalendar(this.empRec.getString("eff_time0")); //eff_time0 of the employee profile
				
				
				for (int i=0;i<vcHadj.size();i++){
					hm = (HashMap)vcHadj.get(i);
										
					//set eff_end for every hadjposition record
					if (i == 0) {
						CscCalendar t_enddate = new CscCalendar(this.endDate.getTime());
						hm.put("eff_end", t_enddate.getYYYYMMDD());
						
						running_date = new CscCalendar((String)hm.get("eff_date"));
						
						//the period ends the day before the employee's eff_time0
						CscCalendar pi_efftime0 = this.empRec.getCscCalendar("eff_time0");

						if ( pi_efftime0.beforeDate(t_enddate) ){
							pi_efftime0.decDate();
							t_enddate = new CscCalendar(pi_efftime0.getTime());
							hm.put("eff_end", t_enddate.getYYYYMMDD());
						}
						//no negative period
						if(t_enddate.beforeDate(running_date)){
							hm.put("eff_date", "");
							hm.put("eff_end", "");
						}
					}
					else{
						
						h_st = new CscCalendar((String)hm.get("eff_date"));
						if(h_st.equalsDate(running_date) == false){
							hm.put("eff_end", new CscCalendar(running_date.getTime()).decDate().getYYYYMMDD());
							running_date = new CscCalendar(h_st.getTime());
						}
						else{
							hm.put("eff_end", "");
						}
					}
					
					System.out.println("start : "+(String)hm.get("eff_date"));
					System.out.println("end : "+(String)hm.get("eff_end"));
				}
				
				// The second loop clips each entry that has a start against begDate..endDate and
				// inserts that period's shifts from the entry's time0. The last test catches an
				// entry ending exactly on begDate, and last_eff tracks the latest start seen.
				boolean found_in_hadj = false;
				CscCalendar last_eff = null; //latest effdate found, checked against the employee profile

				for (int j=0;j<vcHadj.size();j++){
					hm =  (HashMap)vcHadj.get(j);
					
					if(!"".equals(hm.get("eff_date"))) {
						
						h_st = new CscCalendar((String)hm.get("eff_date"));
						h_en = new CscCalendar((String)hm.get("eff_end"));
						
						//set last date	
						if (last_eff == null) {							
							last_eff = new CscCalendar(h_st.getTime());
						}
						else if (last_eff.beforeDate(h_st)){
							last_eff = new CscCalendar(h_st.getTime());
						}
						
						if(this.begDate.afterEqualsDate(h_st) && this.begDate.beforeDate(h_en) && this.endDate.afterDate(h_en) ) {
							insertDayShift((String)hm.get("time0"), this.begDate.getYYYYMMDD(), h_en.getYYYYMMDD());
							found_in_hadj = true;
						}
						else if (this.begDate.beforeDate(h_st) && this.endDate.afterDate(h_st) && this.endDate.beforeEqualsDate(h_en)){
							insertDayShift((String)hm.get("time0"), h_st.getYYYYMMDD(), this.endDate.getYYYYMMDD());
							found_in_hadj = true;	
						}
						else if (this.begDate.beforeEqualsDate(h_st) && this.endDate.afterEqualsDate(h_en)){
							insertDayShift((String)hm.get("time0"), h_st.getYYYYMMDD(), h_en.getYYYYMMDD());
							found_in_hadj = true;	
						}
						else if (h_st.beforeEqualsDate(this.begDate) && h_en.afterEqualsDate(this.endDate)){
							insertDayShift((String)hm.get("time0"), this.begDate.getYYYYMMDD(), this.endDate.getYYYYMMDD());
							found_in_hadj = true;	
						}
						else if (h_st.beforeDate(this.begDate) && h_en.equalsDate(this.begDate)){
							insertDayShift((String)hm.get("time0"), this.begDate.getYYYYMMDD(), this.begDate.getYYYYMMDD());
							found_in_hadj = true;	
						}
						else {
							MyLog.debug(new StringBuilder("!! no time0 period available on hadjposition !! ").append(this.employeeid).toString());
						}
					}					
				}
				
					// the employee profile's shift applies from its eff_time0 when that is later than the hadjposition periods
					if(last_eff!=null){
						// If the employee's own eff_time0 is later than every entry start and
						// falls inside the range, the employee's time0 applies from that day to
						// endDate. It is inserted last, so it overrides those days.
						if (last_eff.before(emp_eff_time0)) {
							if (emp_eff_time0.afterEqualsDate(this.begDate) && emp_eff_time0.beforeEqualsDate(this.endDate)){
								insertDayShift(this.empRec.getString("time0"), emp_eff_time0.getYYYYMMDD(), this.endDate.getYYYYMMDD());
							}
						}		
					}									
			
		} catch (Exception e) {
			MyLog.error(this,up,e);
		}
	}
	
	/**
	 * Generates shifts for time0id from st to en, bypassing actual time0 and the madjposition
	 * merge, and puts them into the map. Existing days are replaced, keeping the old time code as
	 * genWorkShiftTrans does.
	 */
	private void insertDayShift(String time0id, String st, String en){
		
		CscCalendar endperiod = new CscCalendar(en);
		
		try {
		
			Mtime0 mtime0 = getTime0Record(time0id);
			
			if(mtime0!=null){
				mtime0.setEmpRec(this.empRec);
				
				CscCalendar t0trans_st = new CscCalendar(st);
				mtime0.setByPassInitActualTime0(true);
				mtime0.setByPassMergeMadjPosition(true);
				WorkingShift wf = mtime0.genWorkingShift(new CscCalendar(t0trans_st.getYYYYMMDD()),new CscCalendar(en),"true");
				if(!wf.isEmpty()){
					Iterator IT = wf.keySet().iterator();
	        				
					String key;
					DayShift dShift;
					while(IT.hasNext()){
		        		
						key = (String)IT.next();
						
						dShift = (DayShift)wf.get(key);
		        					
		        		//merge old shift data.					                	  
			        	if(this.containsKey(key)){
							DayShift curDs = (DayShift)this.get(key);
							Iterator curIt =curDs.keySet().iterator();
	
							if(curDs.isEmpty() && t0trans_st.afterEqualsDate(begDate) && t0trans_st.beforeEqualsDate(endDate)) {
								Iterator newIt = dShift.keySet().iterator();
								Shift shift =(Shift)dShift.get((String)newIt.next());
							} else {
								Shift curSh = (Shift)curDs.get((String)curIt.next());
	
		                	    Iterator newIt = dShift.keySet().iterator();
		                   	    Shift newSh = (Shift)dShift.get((String)newIt.next());
		                  	    newSh.setOldTimeCode(curSh.getTimeCode());
		                    }
							    
			                this.put(key, dShift);
	
	                    } else {
		        		    // A generated day that is not in the map is added only when it is not
		        		    // after en.
		        		    CscCalendar date = new CscCalendar(key);
		        		    if(date.beforeEqualsDate(endperiod)){
		        		        MyLog.debug("!! insert shift in wf that doesn't have shift exist in search period !!");
			                    this.put(key, dShift);
		        		    }
	                    }
			        		    
					}
				}
			}
			else{
				MyLog.error(new StringBuilder("!! mtime0 not found : ").append(time0id).toString());
			}
		} catch (Exception e) {
			MyLog.error(this,up,e);
		}
	}
}
