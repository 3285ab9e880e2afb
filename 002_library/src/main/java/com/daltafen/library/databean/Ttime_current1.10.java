package com.daltafen.library.databean;

import com.daltafen.library.database.CscConnection;
import com.daltafen.library.database.MyHashMap;
import com.daltafen.library.database.StaticProperties;
import com.daltafen.library.process.TransferTimeLog;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.session.RecordCmp;
import com.daltafen.library.timeattendance.TimeZone;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.CscTime;
import com.daltafen.library.utilities.MyLog;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class Ttime_current1 extends RecordCmp {

	HashMap hm = new HashMap();
	private MyHashMap hmTime;
	private HashMap hmShiftPropList = null;
	public boolean foundcomp	= false;

	private DecimalFormat df			= new DecimalFormat("0.00");
	private HashMap hmDayShiftProp = new HashMap();
	private TransferTimeLog ttl;



	private void setWarn18(HashMap shprop, CscCalendar swin, CscCalendar swout) {
		try {
			float brkhour = 0f;
			if(shprop.containsKey("BREAKHOUR")) {
				brkhour = Float.parseFloat((String) shprop.get("BREAKHOUR"));
			}

			// check breakused > breakmax
			float brkused = swout.subForHour(swin);
			// warn18 is set only when the break runs over BREAKHOUR; otherwise it is left
			// untouched. A missing BREAKHOUR counts as zero, and a non-numeric one is logged with
			// no warning.
			if(brkused > brkhour) {
				CscTime cst = new CscTime();
				cst.add(brkused);
				cst.sub(brkhour);
				set("warn18", cst.getFloat());
			}

		}
		catch (Exception e) {
			MyLog.error(this, e);
		}
	}

	private void setWarn19(CscCalendar swin) {
		try {
			CscCalendar defaultdate = new CscCalendar("1900-01-01");
				// A null swipe or one dated 1900-01-01 counts as missing. The warning then carries
				// the scheduled break date and time.
				if( (swin==null) || (swin.equalsDate(defaultdate)) ) {
				set("warn19", getString("dt_breakin")+" "+getString("tm_breakin"));
			}
		}
		catch (Exception e) {
			MyLog.error(this, e);
		}
	}

	private void setWarn20(CscCalendar swout) {
		try {
			CscCalendar defaultdate = new CscCalendar("1900-01-01");
			// A missing break-out swipe is detected as in setWarn19.
			if( (swout==null) || (swout.equalsDate(defaultdate)) ) {
				set("warn20", getString("dt_breakout")+" "+getString("tm_breakout"));
			}
		}
		catch (Exception e) {
			MyLog.error(this, e);
		}
	}

	private void setWarn21(CscCalendar swin) {
		try {
			CscCalendar defaultdate = new CscCalendar("1900-01-01");
			// Holds the actual swipe only when one is present, the inverse of setWarn19.
			if( (swin!=null) && (!swin.equalsDate(defaultdate)) ) {
				set("warn21", swin.getYYYYMMDDHHMMSS());
			}
		}
		catch (Exception e) {
			MyLog.error(this, e);
		}
	}

	private void setWarn22(CscCalendar swout) {
		try {
			CscCalendar defaultdate = new CscCalendar("1900-01-01");
			if( (swout!=null) && (!swout.equalsDate(defaultdate)) ) {
				set("warn22", swout.getYYYYMMDDHHMMSS());
			}
		}
		catch (Exception e) {
			MyLog.error(this, e);
		}
	}

	private void setWarn23(CscCalendar swin, CscCalendar swout) {
		try {
			CscCalendar defaultdate = new CscCalendar("1900-01-01");
			// The break length is stored only when both swipes are present; otherwise warn23 is
			// "0.00".
			if( (swin!=null) && (!swin.equalsDate(defaultdate))  &&
				    (swout!=null) && (!swout.equalsDate(defaultdate))  ) {
				set("warn23", swout.subForHour(swin));
			}
			else
			{
				set("warn23", "0.00");
			}
		}
		catch (Exception e) {
			MyLog.error(this, e);
		}
	}

	private boolean isChkSwipeInOutOnBreak(HashMap shprop) {
		try {
			// Only the exact string "1" enables break swipe checks.
			if(shprop.containsKey("SWIPEONBREAK") && shprop.get("SWIPEONBREAK").equals("1")) {
				return true;
			}
		}
		catch (Exception e) {
			MyLog.error(this, e);
		}
		return false;
	}

	private boolean isOnCondition() {
		try {
			if( getString("eventgrp").equals("T") || getString("eventgrp").equals("H") || getString("eventgrp").equals("I")) {
				return true;
			}
		}
		catch (Exception e) {
			MyLog.error(this, e);
		}
		return false;
	}

	private void genTimeZone(HashMap shprop, TimeZone tzIn, TimeZone tzOut) {
		try {
			genZoneIn(shprop, tzIn);
			genZoneOut(shprop, tzOut);
		}
		catch (Exception e) {
			MyLog.error(this, e);
		}
	}

	/**
	 * Builds the break-in window from break-in minus BK_IN_ZONEIN to break-in plus BK_IN_ZONEOUT.
	 * Missing keys give zero width.
	 */
	private void genZoneIn(HashMap shprop, TimeZone tzIn) {
		try {
			float in_hr  = 0f;
			float out_hr = 0f;

			//---- Set Break Periods
			in_hr  = Float.parseFloat(getShifPropValue(shprop, "BK_IN_ZONEIN", "0"));
			out_hr = Float.parseFloat(getShifPropValue(shprop, "BK_IN_ZONEOUT", "0"));

			CscCalendar st_bk = getCscCalendar("dt_breakin");
			st_bk.setCSCTime(getFloat("tm_breakin"));

			// Each zone end is built as a new calendar from the break time, so decTime and incTime
			// never move st_bk itself.
			CscCalendar st_zone = new CscCalendar(st_bk.getYYYYMMDDHHMMSS());
			st_zone.decTime(in_hr);

			CscCalendar en_zone = new CscCalendar(st_bk.getYYYYMMDDHHMMSS());
			en_zone.incTime(out_hr);

			tzIn.setBeginZone(st_zone);
			tzIn.setEndZone(en_zone);
		}
		catch (Exception e) {
			MyLog.error(this, e);
		}
	}

	/**
	 * Same window as genZoneIn, but around the scheduled break-out, using BK_OUT_ZONEIN and
	 * BK_OUT_ZONEOUT.
	 */
	private void genZoneOut(HashMap shprop, TimeZone tzOut) {
		try {
			float in_hr  = 0f;
			float out_hr = 0f;

			//---- Set Break Periods
			in_hr  = Float.parseFloat(getShifPropValue(shprop, "BK_OUT_ZONEIN", "0"));
			out_hr = Float.parseFloat(getShifPropValue(shprop, "BK_OUT_ZONEOUT", "0"));

			CscCalendar en_bk = getCscCalendar("dt_breakout");
			en_bk.setCSCTime(getFloat("tm_breakout"));

			CscCalendar st_zone = new CscCalendar(en_bk.getYYYYMMDDHHMMSS());
			st_zone.decTime(in_hr);

			CscCalendar en_zone = new CscCalendar(en_bk.getYYYYMMDDHHMMSS());
			en_zone.incTime(out_hr);

			tzOut.setBeginZone(st_zone);
			tzOut.setEndZone(en_zone);
		}
		catch (Exception e) {
			MyLog.error(this, e);
		}
	}

	private String getShifPropValue(HashMap shprop, String key, String defaultvalue) {
		try {
			// A key that is present but mapped to null returns null, not the default.
			if(!shprop.containsKey(key)) {
				return defaultvalue;
			}
			return (String)shprop.get(key);
		}
		catch (Exception e) {
			MyLog.error(this, e);
		}
		return defaultvalue;
	}

	private void getSwipeData(Vector vcswp, Vector vsw, TimeZone tzIn, TimeZone tzOut) {
		try {
			CscCalendar cs = null;
			for(int i=0 ; i<vcswp.size(); i++) {
				DbRecord tm = (DbRecord) vcswp.get(i);
				cs = new CscCalendar(tm.getString("swipedate"));
				cs.setCSCTime(tm.getFloat("swipetime"));

				// Both bounds are inclusive. Matching swipes are appended to vsw, which is not
				// cleared first.
				if(cs.afterEqualsDateTime(tzIn.getBeginZone()) && cs.beforeEqualsDateTime(tzOut.getEndZone())) {
					vsw.add(tm);
				}
			}
		}catch (Exception e) {
			MyLog.error(this, e);
		}
	}


	/**
	 * Turns an hours.minutes value into decimal hours, e.g. 3.30 gives 3.50 and 3.03 gives 3.05.
	 * Any parse failure is logged and returns 0.00.
	 */
	public double Tm_To_Dec(double st)
	{
		double x1,x2;
		String x,st1,st2; //เก็บค่าหลังของจุดทศนิยม
		int y,i;
		String timestring = "";
		try
		{
	    	java.text.DecimalFormat dc = new java.text.DecimalFormat("#0.00");
		    x = dc.format(st);
		    i = x.indexOf(".");
	    	st1 = x.substring(x.indexOf(".")+1);
	    	st2 = x.substring(0,i);
	    	x1 = Integer.parseInt(st2);

	    	x2 = Double.parseDouble(st1);

		    // Converts the minutes part to hundredths of an hour, so 30 minutes becomes 50 and 20
		    // minutes becomes 33.33, rounded to 33.
		    x2 = x2*100/60;
		    y = (int) Math.round(x2);
		    x = Double.toString(x2);

		    // keep two decimal digits so that e.g. 3 minutes gives .05, not .5
		    timestring = st2 + "." + (y < 10 ? "0" : "") + Integer.toString(y);
		}
		catch (Exception e)
		{
			MyLog.error(this, e);
			return 0.00;
		}

		return Double.parseDouble(timestring);
	}

	/***
	 * Description: sets the zone from the OT periods of the employee
	 * 				that lie within the shift's begin and end date/time.
	 * @param tz
	 */
	public void setOTonDate(TimeZone tz) {
		CscConnection myConn = null;
		Statement myStmt1 = null;
		ResultSet myRS1 = null;
		boolean autoCommitFlag = true;

		try {
			myConn = (CscConnection)StaticProperties.myConnection.getConnection((String)userPro.get("dbname"));
			autoCommitFlag = myConn.getAutoCommit();
			// Autocommit is turned off only for this read. The finally block restores the flag the
			// connection arrived with before closing it.
			myConn.setAutoCommit(false);
			myConn.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);

			StringBuffer sb = new StringBuffer();
			sb.append("select t1.otid,t1.start_date,t1.end_date,t1.start_time,t1.end_time");
			sb.append(" from tot_m_date0 t0 left join tot_m_date1 t1 on t0.otid = t1.otid ");
			sb.append(" where t0.employeeid = '").append(getString("employeeid").replace("'", "''")).append("'");
			sb.append("	and convert(datetime, t1.start_date + ' ' + replace(t1.start_time,'.',':'), 120) ");
			sb.append("	>= ");
			// Time fields hold hours.minutes, so 8.5 is formatted as "8.50" and sent as "8:50:00".
			// Style 120 also needs c_dt_bg in yyyy-mm-dd form.
			sb.append("	convert(datetime, '").append(getString("c_dt_bg").replace("'", "''")).append(" ").append(df.format(getDouble("c_tm_bg")).replace(".",":")).append(":00', 120)");
			sb.append("	and convert(datetime, t1.end_date + ' ' + replace(t1.end_time,'.',':'), 120) ");
			sb.append(" <= ");
			sb.append(" convert(datetime, '").append(getString("c_dt_en").replace("'", "''")).append(" ").append(df.format(getDouble("c_tm_en")).replace(".",":")).append(":00', 120)");

			// Union merges OT periods from both sources and drops rows that appear in both.
			sb.append(" union ");

			sb.append("select t1.otid,t1.start_date,t1.end_date,t1.start_time,t1.end_time");
			sb.append(" from tot1 t1 ");
			sb.append(" where t1.employeeid = '").append(getString("employeeid").replace("'", "''")).append("'");
			sb.append("	and convert(datetime, t1.start_date + ' ' + replace(t1.start_time,'.',':'), 120) ");
			sb.append("	>= ");
			sb.append("	convert(datetime, '").append(getString("c_dt_bg").replace("'", "''")).append(" ").append(df.format(getDouble("c_tm_bg")).replace(".",":")).append(":00', 120)");
			sb.append("	and convert(datetime, t1.end_date + ' ' + replace(t1.end_time,'.',':'), 120) ");
			sb.append(" <= ");
			sb.append(" convert(datetime, '").append(getString("c_dt_en").replace("'", "''")).append(" ").append(df.format(getDouble("c_tm_en")).replace(".",":")).append(":00', 120)");

			myStmt1 = myConn.createStatement();
			myRS1 = myStmt1.executeQuery(sb.toString());

			CscCalendar csst = new CscCalendar();
			CscCalendar csen = new CscCalendar();
			int count = 0;
			// Every row overwrites both ends of the zone, so the zone comes from the last row
			// read. With no rows, tz is left as it was.
			while(myRS1.next()) {
				if(count == 0) {
					csst = new CscCalendar(myRS1.getString("start_date"));
					csst.setCSCTime(Float.parseFloat(myRS1.getString("start_time")));
				}
				csen = new CscCalendar(myRS1.getString("end_date"));
				csen.setCSCTime(Float.parseFloat(myRS1.getString("end_time")));
				tz.setBeginZone(csst);
				tz.setEndZone(csen);
			}
			myConn.commit();
		}
		catch(Exception e) {
			MyLog.error(this, e);
		}
		finally {
			try {
				if (myRS1 != null) myRS1.close();
				if (myStmt1 != null) myStmt1.close();
				if (myConn  != null) {
					myConn.setAutoCommit(autoCommitFlag);
					myConn.close();
				}
			}
			catch(Exception e) {
				MyLog.error("!! Error : can't close statement or connection in executeQuery!!", e);
			}
		}
	}

	public void setProcLog(TransferTimeLog ttl) {
		this.ttl = ttl;
	}
	public TransferTimeLog getProcLog() {
		return this.ttl;
	}

	public void preProcessCompensate() {
		processCompensate();
	}

	public void processCompensate() {
		// Applies only to C0, C2 and C3 with both punches present. Once set, foundcomp stays true,
		// because nothing here resets it.
		if((getString("tr_type").equals("C0") || getString("tr_type").equals("C2") || getString("tr_type").equals("C3")) && !getString("forget_in").equals("1") && !getString("forget_out").equals("1") ) {
			set("unused2", getString("hour_d"));
			foundcomp = true;
		}
	}

	public boolean foundCompensate() {
		return foundcomp;
	}

	private String calCompensateOT() {
		String result = "";
		try{
			DbInquiry inq = new InitialInquiry(getUProfile()).getDbInquiry("TOT_M_DATE1", false);
			inq.setColumn("*");
			inq.setFilter("OT_TYPE='2'");
			inq.setFilter("'"+getString("dateid").replace("'", "''")+"' between start_date and end_date");
			inq.setFilter("lower(employeeid) ='"+getString("employeeid").toLowerCase().replace("'", "''")+"'");
			inq.setFilter("companyid='"+getString("companyid").replace("'", "''")+"'");
			inq.refresh();
			if(inq.next()) {
				String OT_Start = inq.getString("start_date")+" "+inq.getString("start_time");
				String OT_End = inq.getString("end_date")+" "+inq.getString("end_time");
				String Work_Start =getString("c_dt_bg")+" "+getString("c_dt_bg");
			}
		}
		catch(RemoteException e) {
			e.printStackTrace();
		}
		return "";
	}
	private boolean checkOTisOutOfWorkingTime(String OT_Start, String OT_End, String Work_Start, String Work_End) {
		// Inputs must match dd-MM-yyyy HH.mm, with a dot between hours and minutes.
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH.mm");
		Date OT_Start2 = null;
		Date OT_End2 = null;
		Date Work_Start2 = null;
		Date Work_End2 = null;
		try {
			OT_Start2 = sdf.parse(OT_Start);
			OT_End2 = sdf.parse(OT_End);
			Work_Start2 = sdf.parse(Work_Start);
			Work_End2 = sdf.parse(Work_End);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}

		// True only when OT starts at or after work end and work start is before OT end.
		if(!(OT_Start2.before(Work_End2)) &&
				(Work_Start2.before(OT_End2))){
			return true;
		}
		return false;
		
	}
	private boolean checkOTisOutOfWorkingTime(Date OT_Start, Date OT_End, Date Work_Start, Date Work_End) {
		if(!(OT_Start.before(Work_End)) &&
				(Work_Start.before(OT_End))){
			return true;
		}
		return false;
		
	}
	private void chkPeriodOnShiftWithCurrentTime() {
		String WAITING	= "15";

		try {

			String shlast = "6";

			//---- Find shift proplist
			if(hmTime.containsKey(getString("time0id"))) {
				// This local map hides the field hm inside this block.
				HashMap hm = (HashMap) hmTime.get(getString("time0id"));
				if(hm.containsKey("SHIFTLASTLONG")) {
					shlast = (String)hm.get("SHIFTLASTLONG");
				}
			}

			CscCalendar today = new CscCalendar();

			//---- Get End Date and Time from Shift Info.
			CscCalendar shDateTime = getCscDateTime("c_dt_en", "c_tm_en");
			shDateTime.incTime(Float.parseFloat(shlast));


			// Applies only when the in punch exists, the out punch is missing, and now is no later
			// than shift end plus SHIFTLASTLONG hours (default 6). The record then stays waiting
			// instead of being closed.
			if(!getString("forget_in").equals("1") && getString("forget_out").equals("1") && today.beforeEqualsDateTime(shDateTime)) {

				set("M_LV", 0);
				set("EVENTGRP", "T");
				set("SOURCE_OUT", WAITING);
				set("M_DT_BG", shDateTime.getYYYYMMDD());
				set("M_TM_EN", 0);
			}
		}
		catch (Exception e) {
			MyLog.error(this, e);
		}
	}


	private boolean isCompensate() {
		if(getString("tr_type").startsWith("C")) {
			return true;
		}
		return false;
	}
	private boolean isFirstHalf() {
		if(getString("tr_type").equals("C2")) {
			return true;
		}
		return false;
	}
	private boolean isSecHalf() {
		if(getString("tr_type").equals("C3")) {
			return true;
		}
		return false;
	}

	private void setNotPunch() {
		try {
			// Marks not-punched only when exactly one of the two forget flags is "1" and the other
			// is "0". Any other value leaves eventgrp as it is.
			if(getString("forget_in").equals("1") && getString("forget_out").equals("0") ||
					getString("forget_in").equals("0") && getString("forget_out").equals("1"))
			{
				set("eventgrp", "NP");
			}
		}
		catch (Exception e) {
			MyLog.error(this, userPro, e);
		}
	}

	public void setDayShiftProp(HashMap hmDayShiftProp) {
		this.hmDayShiftProp = hmDayShiftProp;
	}
	/**
	 * Copies every cached property of the shift into a fresh Mtime0. Returns null when time0id is
	 * not cached, and an empty record if copying fails.
	 */
	private Mtime0 getShiftProp() {
		Mtime0 mtime0 = null;
		try {
			if(hmTime.containsKey(getString("time0id"))) {
				mtime0 = (Mtime0) (new InitialRecord(userPro)).getDbRecord("Mtime0");
				mtime0.setColumn("*");

				HashMap hms = (HashMap) hmTime.get(getString("time0id"));
				Iterator it = hms.keySet().iterator();
				while(it.hasNext()) {
					String field = (String)it.next();
					mtime0.set(field, (String) hms.get(field));
				}
				return mtime0;
			}

		} catch (Exception e) {
			MyLog.error(this, userPro, e);
			mtime0 = (Mtime0) (new InitialRecord(userPro)).getDbRecord("Mtime0");
			mtime0.setColumn("*");
		}
		return mtime0;
	}

	public void setShiftPropList(HashMap hm) {
		this.hmShiftPropList = hm;
	}

	public boolean isFoundByReasonIdOnOT(String emp, String sdate, String stime, String reason) {
		boolean status = false;
		CscConnection myConn = null;
		Statement myStmt1 = null;
		ResultSet myRS1 = null;
		boolean autoCommitFlag = true;
		DecimalFormat df = new DecimalFormat("0.00");

		try {
			myConn = (CscConnection)StaticProperties.myConnection.getConnection((String)userPro.get("dbname"));
			autoCommitFlag = myConn.getAutoCommit();
			myConn.setAutoCommit(false);
			myConn.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);

			StringBuffer sql = new StringBuffer();
			int count = 0;

			MyLog.debug("!! find number of record by reasonid !!");
			sql.append("declare @found integer \n");
    		sql.append("exec isFoundByReasonIdOnOT ");
    		sql.append("'").append(emp.replace("'", "''")).append("',");
    		sql.append("'").append(sdate.replace("'", "''")).append("',");
    		// stime must parse as a number and is sent with two decimals, e.g. "8.5" becomes
    		// "8.50". A parse failure is logged and the method returns false.
    		sql.append("'").append(df.format(Float.parseFloat(stime))).append("',");
    		sql.append("'").append(reason.replace("'", "''")).append("',");
    		sql.append("@found = @found OUTPUT \n");
    		sql.append("select @found as found");

			myStmt1 = myConn.createStatement();
			myRS1 = myStmt1.executeQuery(sql.toString());

			// The value from the last row wins, and any count above zero means found.
			while(myRS1.next()) {
				count = myRS1.getInt("found");
				MyLog.debug("found and print rec : " + count);
			}
			myConn.commit();

			if(count > 0) status = true;
		}
		catch(Exception e) {
			MyLog.error(this,e);
		}
		finally {
			try {
				if (myRS1 != null) myRS1.close();
				if (myStmt1 != null) myStmt1.close();
				if (myConn  != null) {
					myConn.setAutoCommit(autoCommitFlag);
					myConn.close();
				}
			}
			catch(Exception e) {
				MyLog.error("!! Error : can't close statement or connection in executeQuery!!", e);
			}
		}

		return status;
	}

	public void setCompensateOT() {
		try {
			// Only OT type 2 copies ac_ot into unused1.
			if(getString("ot_type").equals("2")) {
				set("unused1", getDouble("ac_ot"));
			}
		}
		catch (Exception e) {
			MyLog.error(this, userPro, e);
		}
	}

	public boolean isPublicHoliday() {
		boolean result = false;
		try{
			DbInquiry inq_mholiday1 = new InitialInquiry(getUProfile()).getDbInquiry("mholiday1");
			inq_mholiday1.setColumn("*");
			inq_mholiday1.setFilter("holidayid = 'PH' and hdate = '"+getString("dateid").replace("'", "''")+"'");
			inq_mholiday1.refresh();
			// Any PH row for dateid makes this a public holiday.
			while(inq_mholiday1.next()) {
				result = true;
			}
		}
		catch(RemoteException e) {
			e.printStackTrace();
		}
		return result;
	}
}
