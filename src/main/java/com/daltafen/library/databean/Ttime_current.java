/*
 * Keeps one header time record in step with its child rows from the ttime_current1 table. Before
 * insert or update, it copies employee master fields onto the header and each child. It sums child
 * hours into header totals and sets daytype and iswork. It can also copy the header and its
 * children into a history table or a payroll table, and it answers a few computed field names in
 * getField. State shared across calls includes a cached employee record, a cache of shift
 * properties per shift and weekday, and shift maps supplied from outside through setShiftProp and
 * setShiftPropList.
 */
package com.daltafen.library.databean;

import com.daltafen.library.database.FieldManager;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.DbTable;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.session.RecordCmp;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.CscTime;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utility.DiffTime;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.StringTokenizer;

import std.library.TimeSpan;

/**
 * Most loops here call first() and then use do-while, so they handle the current row before
 * testing eof and assume a row is positioned after first().
 */
@SuppressWarnings(value="serial")
public class Ttime_current extends RecordCmp{
	/**
	 * Created on first use by moveTimeHistory or moveToPayroll, then reused by later calls; both
	 * methods close its connection in their finally blocks.
	 */
	private DbInquiry inqTime1 = null;
	/**
	 * Created on first use for the Tptime_current table and cleared before each copy, so values
	 * from one run don't leak into the next.
	 */
	private DbRecord recPayroll = null;
	private DbRecord recHistory = null;
	/**
	 * Cached employee master record; getEmpRecord reloads it when it is null or its bu1 is blank.
	 */
	private DbRecord empRec;
	/**
	 * Formats computed getField values to two decimals, so 15.5 becomes "15.50".
	 */
	private DecimalFormat df = new DecimalFormat("0.00");
	/**
	 * Only its HOUR_D entry is read, in calulateSumDatainChild; if it is unset when a single "A"
	 * doctype child is summed, the exception is logged and the totals stay partial.
	 */
	private HashMap shiftProp;
	/**
	 * Maps keys of the form "time0id:dayOfWeek" to maps of uppercased Mtime1 field names and their
	 * string values.
	 */
	private HashMap shiftDayProList = new HashMap();
	/**
	 * Handed unchanged to every child row in ProcessOT.
	 */
	private HashMap shiftPropList;
	/**
	 * Set to true by processCompensate when any child finds a compensation; nothing here sets it
	 * back to false.
	 */
	public boolean foundcomp= false;

	public Ttime_current() {
		super("Ttime_current", "Ttime_current  Table");
	}
	
	public void setShiftProp(HashMap shp)
	{
		shiftProp = shp;
	}

	/**
	 * Errors are logged and not thrown, so the insert and update triggers still return true when
	 * the employee lookup fails.
	 */
	private void setEmployeeDetail(){
		DbRecord rec = null;
		try{
			rec = getEmpRecord();
			setEmpField(rec);
			setChildEmpField(rec);
		}catch (Exception e) {
			MyLog.error(this, e);
		}
	}
	
	/**
	 * Copies eighteen fields and renames two: job becomes jobcode and emp_every becomes every. One
	 * try covers all of them, so a failure stops the fields after it.
	 */
	private void setEmpField(DbRecord rec){
		try{
			set("emp_position",rec.getString("emp_position"));
			set("emp_group",rec.getString("emp_group"));
			set("branch",rec.getString("branch"));
			set("jobcode",rec.getString("job"));
			set("bu1",rec.getString("bu1"));
			set("bu2",rec.getString("bu2"));
			set("bu3",rec.getString("bu3"));
			set("bu4",rec.getString("bu4"));
			set("bu5",rec.getString("bu5"));
			set("bossid",rec.getString("bossid"));
			set("emp_level",rec.getString("emp_level"));
			set("costcenter",rec.getString("costcenter"));
			set("salatype", rec.getString("salatype"));
			set("currency", rec.getString("currency"));
			set("salary", rec.getString("salary"));
			set("every",rec.getString("emp_every"));
			set("workarea",rec.getString("workarea"));
			set("pl",rec.getString("pl"));
		}catch (Exception e) {MyLog.error(this, e);}	
	}
	
	/**
	 * Writes the same eighteen fields onto each child row, so it must stay in step with
	 * setEmpField.
	 */
	private void setChildEmpField(DbRecord rec) {
		try {
			DbTable db = (DbTable) getChild("ttime_current1");
			
			Ttime_current1 tcur1;
			db.first();
			do {
				tcur1 = (Ttime_current1) db.getCurrentRecordManager();
				tcur1.set("emp_position", rec.getString("emp_position"));
				tcur1.set("emp_group", rec.getString("emp_group"));
				tcur1.set("branch", rec.getString("branch"));
				tcur1.set("jobcode", rec.getString("job"));
				tcur1.set("bu1", rec.getString("bu1"));
				tcur1.set("bu2", rec.getString("bu2"));
				tcur1.set("bu3", rec.getString("bu3"));
				tcur1.set("bu4", rec.getString("bu4"));
				tcur1.set("bu5", rec.getString("bu5"));
				tcur1.set("bossid", rec.getString("bossid"));
				tcur1.set("emp_level", rec.getString("emp_level"));
				tcur1.set("costcenter", rec.getString("costcenter"));
				tcur1.set("salatype", rec.getString("salatype"));
				tcur1.set("currency", rec.getString("currency"));
				tcur1.set("salary", rec.getString("salary"));
				tcur1.set("every", rec.getString("emp_every"));
				tcur1.set("workarea", rec.getString("workarea"));
				tcur1.set("pl", rec.getString("pl"));
				db.next();
			} while (!db.eof());
		} catch (Exception e) {
			MyLog.error(this, e);
		}
	}
	
	/**
	 * Walks the children, attaches each child's day shift properties and caps single-day leave,
	 * then adds the child values into header totals. If tr_type contains "A", m_lv counts as
	 * leave; otherwise it counts as absent. For example, rows "A" with 2 and "B" with 3 give lv 2
	 * and absent 3.
	 */
	public void calulateSumDatainChild(){
		Ttime_current1 rec = null;
		String event = "";
		CscTime lt = new CscTime(0.0F);
		CscTime lv = new CscTime(0.0F);
		CscTime ot = new CscTime(0.0F);
		CscTime absent = new CscTime(0.0F);
		CscTime ot1 = new CscTime(0.0F);
		CscTime ot5 = new CscTime(0.0F);
 	    CscTime ot2 = new CscTime(0.0F);
	    CscTime ot3 = new CscTime(0.0F);
		CscTime hour = new CscTime(0.0F);
		CscTime ap_ot = new CscTime(0.0F);
		double unused1 = 0;
		double unused2 = 0;
		double unused3 = 0;
		double unused4 = 0;
		double unused5 = 0;
		// Holds the last child's value after the loop, and that value goes to the header.
		String date_actual = "";
		// The try covers only the loop, so the header fields after it are written even when a row
		// throws, and they then hold partial sums.
		try{
			DbTable db = (DbTable)getChild("ttime_current1");
			// The cap below applies only when there is exactly one child row.
			int count = db.recCount();
			db.first();
			do{
				rec = (Ttime_current1)db.getCurrentRecordManager();	
				
				// The map comes from the per-shift cache and is null when its lookup failed.
				rec.setDayShiftProp(getDayShiftProp(rec));
				
				rec.getString("action");
				
				// The cap rewrites the child's own m_lv before it is summed. For example, HOUR_D
				// "8" with m_lv 9 stores 8 on the child.
				if(rec.getString("doctype").equals("A") && count == 1) {
					float hour_d = Float.parseFloat((String)(shiftProp.get("HOUR_D")));
					if(hour_d < rec.getFloat("m_lv"))
						rec.set("m_lv", hour_d);
				}
				
				lt.add(rec.getFloat("lt"));	
				ot.add(rec.getFloat("ac_ot"));
				if(rec.getString("tr_type").indexOf("A") > -1){
					lv.add(rec.getFloat("m_lv"));
				}else{
					absent.add(rec.getFloat("m_lv"));
				}
				
				if(rec.getString("eventgrp").equals("H") ||rec.getString("eventgrp").equals("I")){
					event = rec.getString("eventgrp");
				}	
				
				ot1.add(rec.getFloat("ot1"));
				ot5.add(rec.getFloat("ot5"));
				ot2.add(rec.getFloat("ot2"));
				ot3.add(rec.getFloat("ot3"));
								
				hour.add(rec.getFloat("hour_d"));
				ap_ot.add(rec.getFloat("ap_ot"));
				
				unused1 += rec.getDouble("unused1");
				unused2 += rec.getDouble("unused2");
				unused3 += rec.getDouble("unused3");
				unused4 += rec.getDouble("unused4");
				unused5 += rec.getDouble("unused5");
				
				date_actual = rec.getString("date_actual");
				db.next();
			}while(!db.eof());
		}catch (Exception e) {MyLog.error(this, e);}	
		set("eventgrp",event);
		set("lt",lt.getFloat());//lt sum
		set("absent",absent.getFloat());//absent sum
		set("lv",lv.getFloat());//lv sum
		set("ot",ot.getFloat());//ot sum
		set("ot1",ot1.getFloat());//ot1 day sum
		set("ot5",ot5.getFloat());//ot5 day sum
		set("ot2",ot2.getFloat());//ot2 day sum
	    set("ot3",ot3.getFloat());//ot3 day sum
		set("hour_d",hour.getFloat());//hour_d day sum
		set("unused1",unused1);
		set("unused2",unused2);
		set("unused3",unused3);
		set("unused4",unused4);
		set("unused5",unused5);
		set("date_actual",date_actual);
		set("ot_app",unused5);
		
	}
	/**
	 * Sets daytype from the day of week of dateid. iswork becomes "0" if any child eventgrp is H
	 * or I, and "1" otherwise, which includes the case where reading the children fails before
	 * such a row is seen.
	 */
	public void setDataRecord(){
		DbRecord record = this;
		CscCalendar csc = new CscCalendar(getString("dateid"));
		this.set("daytype",csc.getCSCDOW());	
		boolean chkWork = true;
		try{
			DbTable db = (DbTable)getChild("ttime_current1");
			db.first();
			do{
				String event = db.getCurrentRecordManager().getString("eventgrp");
				if(event.equals("H") || event.equals("I"))
				   chkWork = false;
					
				 db.next();
			} while (!db.eof());
		}catch(Exception e) {MyLog.error(this,e);}
		if(chkWork){
			  record.set("iswork", "1");
		} else {
			  record.set("iswork", "0");	
		}
	}

	@Override
	public boolean preInsertTrigger() {
		try{
			super.preInsertTrigger();
			setEmployeeDetail();
		}catch (Exception e) {
			MyLog.error(this,e);
			return false;
		}
		return true;
	}

	@Override
	protected boolean preUpdateTrigger() {
		try {
			// Order matters: employee fields first, then the child totals, then daytype and
			// iswork, which are derived from the child rows.
			super.preUpdateTrigger();
			
			setEmployeeDetail();
			
			// If the "__screen" parameter is present, the stored totals are left unchanged.
			if (!param.containsKey("__screen"))
				calulateSumDatainChild();
			
			setDataRecord();
		} catch (Exception e) {
			MyLog.error(this, e);
			return false;
		}
		return true;
	}
	
	/**
	 * Loads a clone of this header with fresh children, and each child is cloned and moved on its
	 * own. Then this header's fields are saved into Ttime_History and the clone is deleted, so the
	 * header row is removed only after its children have been handled.
	 */
	public void moveTimeHistory(){
		DbInquiry inqChild = null;
		try{
			
			//1. refresh child
			if (inqTime1==null){
				inqTime1 = new InitialInquiry(userPro).getDbInquiry();
				inqTime1.setParam(param);
				inqTime1.setSchemaName(userPro.getSchemaName());
				inqTime1.initMyTable("Ttime_current1","","");
				inqTime1.setColumn("*");
			}
			// Works on a clone so that the inquiry is attached to the copy and this record's own
			// child stays as it was.
			DbRecord rec = this.cloneRecord(true);
			rec.setColumn("*");
			rec.putChild(inqTime1);
			rec.refreshChild("Ttime_current1");
			
			inqChild = (DbInquiry) rec.getChild("Ttime_current1");
			Ttime_current1 recChild;
			do{
				recChild = (Ttime_current1)inqChild.getCurrentDbRecord().cloneRecord(true);
				recChild.moveTimeHistory();
			}while (inqChild.next());
			
			
			if (recHistory==null){
				recHistory = new InitialRecord(userPro).getDbRecord("Ttime_History");
				recHistory.setColumn("*");
			}

			//2. put rec to recHistory
			recHistory.clearField();
			// setData copies this header's current field values, not the clone's.
			recHistory.setData(this);
			
			//3. save datas
			recHistory.save();
			rec.delete();
		}catch (Exception e){
			MyLog.error(this,e);
		}finally{
			try{
				inqChild.closeConnection();
				inqTime1.closeConnection();
			}catch (Exception e){
				MyLog.error(this,e);
			}
		}
}
	

	/**
	 * Same steps as moveTimeHistory, but the target is Tptime_current and nothing is deleted, so
	 * the current rows remain.
	 */
	public void moveToPayroll(){
		DbInquiry inqChild = null;
		try{
			
			//1. refresh child
			if (inqTime1==null){
				inqTime1 = new InitialInquiry(userPro).getDbInquiry();
				inqTime1.setParam(param);
				inqTime1.setSchemaName(userPro.getSchemaName());
				inqTime1.initMyTable("Ttime_current1","","");
				inqTime1.setColumn("*");
			}
			// Attaches the inquiry to this record itself, so after the call
			// getChild("Ttime_current1") on this record reads the refreshed rows.
			this.putChild(inqTime1);
			this.refreshChild("Ttime_current1");
			
			inqChild = (DbInquiry) this.getChild("Ttime_current1");
			Ttime_current1 recChild;
			do{
				recChild = (Ttime_current1)inqChild.getCurrentDbRecord().cloneRecord(true);
				recChild.moveToPayroll();
			}while (inqChild.next());
			
			
			if (recPayroll==null){
				recPayroll = new InitialRecord(userPro).getDbRecord("Tptime_current");
				recPayroll.setColumn("*");
			}

			//2. put rec to recPayroll
			recPayroll.clearField();
			
			recPayroll.setData(this);
			
			//3. save datas
			recPayroll.save();
		}catch (Exception e){
			MyLog.error(this,e);
		}finally{
			try{
				inqChild.closeConnection();
				inqTime1.closeConnection();
			}catch (Exception e){
				MyLog.error(this,e);
			}
		}
	}
	
	//if column name diffrent table column name
	@Override
	public com.daltafen.library.database.FieldManager getField(String fieldName) {
		// The ten count names get a fresh field from initField in place of the result from super.
		// The two time names get a computed String field. On any exception, fm keeps the earlier
		// result.
		FieldManager fm = super.getField(fieldName);
		
		if(fieldName.equalsIgnoreCase("countempbu1")){
			fm = initField("countempbu1");
		}else if(fieldName.equalsIgnoreCase("countempbu2")){
			fm = initField("countempbu2");
		}else if(fieldName.equalsIgnoreCase("countempbu3")){
			fm = initField("countempbu3");
		}else if(fieldName.equalsIgnoreCase("countempbu4")){
			fm = initField("countempbu4");
		}else if(fieldName.equalsIgnoreCase("countempbu5")){
			fm = initField("countempbu5");
		}else if(fieldName.equalsIgnoreCase("countempbranch")){
			fm = initField("countempbranch");
		}else if(fieldName.equalsIgnoreCase("countempjob")){
			fm = initField("countempjob");
		}else if(fieldName.equalsIgnoreCase("countempposition")){
			fm = initField("countempposition");
		}else if(fieldName.equalsIgnoreCase("countemp")){
			fm = initField("countemp");
		}else if(fieldName.equalsIgnoreCase("countempempgroup")){
			fm = initField("countempempgroup");
		}else if(fieldName.equalsIgnoreCase("timeoutsubin")){
			// Adds DiffTime.TimeOutDiffTimeIn for each child, using actual in/out and break times.
			// For example, 7.5 and 8 give "15.50".
			try{
				CscTime c = new CscTime();
				DbInquiry ch = (DbInquiry)getChild("Ttime_current1");
				float time;
				do{
					DbRecord rec = ch.getCurrentDbRecord();
					CscCalendar time_in = new CscCalendar(rec.getString("m_dt_bg"));
					time_in.setCSCTime(rec.getFloat("m_tm_bg"));
					CscCalendar time_out = new CscCalendar(rec.getString("m_dt_en"));
					time_out.setCSCTime(rec.getFloat("m_tm_en"));
					CscCalendar break_in = new CscCalendar(rec.getString("dt_breakin"));
					break_in.setCSCTime(rec.getFloat("tm_breakin"));
					CscCalendar break_out = new CscCalendar(rec.getString("dt_breakout"));
					break_out.setCSCTime(rec.getFloat("tm_breakout"));
					DiffTime dt = new DiffTime();
					time = dt.TimeOutDiffTimeIn(time_in, time_out, break_in, break_out);
					c.add(time);
				}while (ch.next());
				ch.closeConnection();
				// A working String field of length 100 with a lowercased name holds the computed
				// value instead of a table column.
				fm = initField("String", "", 100, 0, "");
				fm.setWorking(true);
				fm.setUProfile(userPro);
				fm.setDescription(fieldName);
				fm.setName(fieldName.toLowerCase());
				fm.set(df.format(Double.parseDouble(String.valueOf(c.getFloat()))));
			}
			catch(Exception e){
				MyLog.error(this, e);
			}
		}else if (fieldName.equalsIgnoreCase("OTHolidayWithoutBreak")){
			try{
				CscTime c = new CscTime();
				double otSubtarctBreak = 0;
				DbInquiry ch = (DbInquiry)getChild("Ttime_current1");
				do{
					DbRecord rec = ch.getCurrentDbRecord();
					float ot = rec.getFloat("ac_ot");
					// Reset for each row, so a row that doesn't qualify adds 0 and not the
					// previous row's value.
					otSubtarctBreak = 0;
					TimeSpan ts = new TimeSpan();
					ts.setSignSeperateOfDate("-");
					TimeSpan tsStPlanDate = new TimeSpan();
					tsStPlanDate.setSignSeperateOfDate("-");
					TimeSpan tsEndPlanDate = new TimeSpan();
					tsEndPlanDate.setSignSeperateOfDate("-");
					TimeSpan tsStDate = new TimeSpan();
					tsStDate.setSignSeperateOfDate("-");
					TimeSpan tsEndDate = new TimeSpan();
					tsEndDate.setSignSeperateOfDate("-");
					TimeSpan tsBrkStDate = new TimeSpan();
					tsBrkStDate.setSignSeperateOfDate("-");
					TimeSpan tsBrkEndDate = new TimeSpan();
					tsBrkEndDate.setSignSeperateOfDate("-");
					if(rec.getString("eventgrp").equals("H") ||rec.getString("eventgrp").equals("I")){
						tsStPlanDate.cnvrtToTimeSpan(rec.getString("c_dt_bg"), rec.getFloat("c_tm_bg"));
						tsEndPlanDate.cnvrtToTimeSpan(rec.getString("c_dt_en"), rec.getFloat("c_tm_en"));
						tsStDate.cnvrtToTimeSpan(rec.getString("m_dt_bg"), rec.getFloat("m_tm_bg"));				
						tsEndDate.cnvrtToTimeSpan(rec.getString("m_dt_en"), rec.getFloat("m_tm_en"));
						tsBrkStDate.cnvrtToTimeSpan(rec.getString("dt_breakin"), rec.getFloat("tm_breakin"));
						tsBrkEndDate.cnvrtToTimeSpan(rec.getString("dt_breakout"), rec.getFloat("tm_breakout"));
					
						double breakHour  = ts.timeDiff(tsBrkStDate, tsBrkEndDate);
					
						// subtract the break only when it lies inside the worked period
						if(ts.compareDateTime(tsStDate, tsBrkStDate) <= 0 &&
							ts.compareDateTime(tsEndDate, tsBrkEndDate) >= 0){
							otSubtarctBreak = ts.timeSubtract(ot, breakHour);
						}
					
					}
					// The round trip through a string turns the double into a float for
					// CscTime.add.
					c.add(Float.valueOf(String.valueOf(otSubtarctBreak)).floatValue());
				}while (ch.next());
				ch.closeConnection();
				fm = initField("String", "", 100, 0, "");
				fm.setWorking(true);
				fm.setUProfile(userPro);
				fm.setDescription(fieldName);
				fm.setName(fieldName.toLowerCase());
				fm.set(df.format(Double.parseDouble(String.valueOf(c.getFloat()))));
			}
			catch(Exception e){
				MyLog.error(this, e);
			}
		}	
		
		return fm;
		
	}
	
	/**
	 * Passing null starts an immediate Memployee search for this record's employee.
	 */
	public void setEmpRecord(DbRecord rec){
		empRec = rec;
		if(empRec == null){
			chkNullEmpRec();
		}
	}
	
	public DbRecord getEmpRecord(){	
		try{
			// A cached record whose bu1 is blank is searched again on every call.
			if(empRec == null || empRec.getString("bu1").equals("")){
				chkNullEmpRec();
			}
		} catch (Exception e) {
			MyLog.error(this,userPro, e);
		}
		return empRec;
	}
	
	/**
	 * Searches Memployee by this record's employeeid and companyid, with rsc_skip set. On failure,
	 * empRec may hold the new record without search results.
	 */
	private void chkNullEmpRec(){
		try{
			empRec = new InitialRecord(userPro).getDbRecord("Memployee");
			empRec.setColumn("*");
			empRec.set("employeeid",getString("employeeid"));
			empRec.set("companyid",getString("companyid"));
			empRec.setParam("rsc_skip","true");
			empRec.search();
		}catch (Exception e){
			MyLog.error(this,e);
		}
	}
	
	/**
	 * For each child, sets the shift list and calls setCompensateOT before PreProcessOT.
	 */
	public void ProcessOT() {
		Ttime_current1 rec;
		try {
			DbTable db = (DbTable) this.getChild("ttime_current1");
			db.first();
			do {
				rec = (Ttime_current1) db.getCurrentRecordManager();
				rec.setShiftPropList(shiftPropList);
				rec.setCompensateOT();
				rec.PreProcessOT();
				db.next();
			} while (!db.eof());
		} catch (Exception e) {
			MyLog.error(this, e);
		}
	}
	/**
	 * Sets foundcomp to true when any child reports a compensation; a true left by an earlier run
	 * stays until setFoundCompensate(false).
	 */
	public void processCompensate() {
		Ttime_current1 rec;
		try {
			DbTable db = (DbTable) this.getChild("ttime_current1");
			db.first();
			do {
				rec = (Ttime_current1) db.getCurrentRecordManager();
				rec.preProcessCompensate();
				//เช็คทุกๆ Row ว่ามี Compensate เกิดขึ้น ก็ให้ set เป็น True
				if(rec.foundCompensate())
					setFoundCompensate(true);
				db.next();
			} while (!db.eof());
		} catch (Exception e) {
			MyLog.error(this, e);
		}
	}
		
	
	public void setFoundCompensate(boolean status) {
		this.foundcomp = status;
	}

	/**
	 * On a cache miss, queries Mtime1 for the shift and the mapped weekday, keeps the last row
	 * returned, and stores its fields with uppercased names.
	 */
	private HashMap getDayShiftProp(DbRecord rec) {
		
		DbInquiry inq = null;
		DbRecord dayprop = null;
		HashMap hm = null;
		//Mon=1; Tue=2; Wed=3; Thu=4; Fri=5; Sat=6; Sun=7;
		int[] dayWeekIds = {0,7,1,2,3,4,5,6};
		
		try {
			//find weekDay
			CscCalendar dateid = rec.getCscCalendar("dateid");
			
			//find string in HashMap
			String key = rec.getString("time0id") + ":" + dateid.getDayOfWeek();
			if(!this.shiftDayProList.containsKey(key)){
				
				//set inquiry
				inq = 
					new InitialInquiry(userPro).getDbInquiry("Mtime1");
				inq.setColumn("*");
				inq.setFilter("time0id = '" + quoteLiteral(rec.getString("time0id")) + "' and dayweekid = '" + dayWeekIds[dateid.getDayOfWeek()]+"'");
				
				inq.refresh();
				// If no row matches, dayprop stays null and getFieldList throws; the error is
				// logged, null is returned and nothing is cached, so the query runs again next
				// time.
				while (inq.next()) {
					dayprop = inq.getCurrentDbRecord();
				}
				
				//-------------Add to HashMap---------------
				StringTokenizer tokenizer = new StringTokenizer(dayprop.getFieldList(), ",");
				String field = "";
				hm = new HashMap();
				while (tokenizer.hasMoreTokens()) {
					field = tokenizer.nextToken();
					hm.put(field.toUpperCase(), dayprop.getString(field));
				}
				this.shiftDayProList.put(key, hm);
			} else {
				hm = (HashMap)this.shiftDayProList.get(key);
			}
		} catch (Exception e) {
			MyLog.error(this, userPro, e);
		}
		
		return hm;
	}
	
	public void setShiftPropList(HashMap hm){
		shiftPropList = hm;
	}

	/**
	 * Doubles single quotes for the SQL filter, so O'Neil becomes O''Neil, and null becomes "".
	 */
	private static String quoteLiteral(String value) {
		return value == null ? "" : value.replace("'", "''");
	}
}
