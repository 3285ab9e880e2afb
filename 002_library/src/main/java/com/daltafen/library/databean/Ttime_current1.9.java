package com.daltafen.library.databean;

import com.daltafen.library.database.CscConnection;
import com.daltafen.library.database.StaticProperties;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.RecordCmp;
import com.daltafen.library.timeattendance.TimeZone;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Vector;

/**
 * Record bean for one time-attendance row. The req_exp1, req_exp2 and includebreak flags are read
 * from the overtime tables into hmExpFromWorkFlow, and break-time swipes are checked against
 * dt_breakin/dt_breakout.
 */
public class Ttime_current1 extends RecordCmp{
	private DecimalFormat df = new DecimalFormat("0.00");
	/**
	 * Null until the first lookup. After any lookup that completes, it holds all three keys, each
	 * set to "1" or "".
	 */
	private HashMap hmExpFromWorkFlow;

	/**
	 * True only when a matching overtime row has req_exp2 exactly "1". A missing key or "" gives
	 * false.
	 */
	public boolean isReqExp2(){
		boolean reqexp2 = false;
		try{
			setExpValueFromWorkflow();
			if(hmExpFromWorkFlow != null && hmExpFromWorkFlow.containsKey("req_exp2")){
				if(((String)hmExpFromWorkFlow.get("req_exp2")).equals("1"))
					reqexp2 = true;
			}
		}catch (Exception e) {
			MyLog.error(this, e);
		}
		return reqexp2;
	}

	public boolean isIncludeBreak(){
		boolean includebreak = false;
		try{
			setExpValueFromWorkflow();
			if(hmExpFromWorkFlow != null && hmExpFromWorkFlow.containsKey("includebreak")){
				if(((String)hmExpFromWorkFlow.get("includebreak")).equals("1"))
					includebreak = true;
			}
		}catch (Exception e) {
			MyLog.error(this, e);
		}
		return includebreak;
	}

	/**
	 * The order matters. The tot_m_date lookup runs only while the map is still null, so it
	 * happens once per instance. The tot1 lookup runs on every call and can still raise a flag to
	 * "1".
	 */
	public void setExpValueFromWorkflow(){
		setExpValueFromTotmdate();
		setExpValueFromTot1();
	}
	private void setExpValueFromTot1(){

		StringBuffer sb = new StringBuffer();
		CscConnection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		boolean isAutoCommit = true;
		try {
			conn = (CscConnection) StaticProperties.myConnection.getConnection(userPro.get("dbname"));
			isAutoCommit = conn.getAutoCommit();
			// Autocommit is switched off so the isolation level and the commit apply to this read.
			// The original autocommit is restored in finally before close.
			conn.setAutoCommit(false);
			conn.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
			sb.append("select t1.otid,t1.start_date,t1.end_date,t1.start_time,t1.end_time,t1.req_exp1,t1.req_exp2,includebreak ");
			sb.append("from tot1 t1 ");
			// Single quotes are doubled because the values are spliced into SQL string literals.
			sb.append("where t1.otid = '").append(String.valueOf(getString("docno")).replace("'", "''")).append("' and t1.employeeid = '").append(String.valueOf(getString("employeeid")).replace("'", "''")).append("'");
			sb.append("	and convert(datetime, t1.start_date + ' ' + replace(t1.start_time,'.',':'), 120) ");
			sb.append("	>= ");
			// The time is formatted as a date-time string. For example, c_tm_bg 17.3 becomes
			// "17.30", then "17:30", then "17:30:00". Style 120 parses yyyy-mm-dd hh:mi:ss.
			sb.append("	convert(datetime, '").append(String.valueOf(getString("c_dt_bg")).replace("'", "''")).append(" ").append(df.format(getDouble("c_tm_bg")).replace(".", ":")).append(":00', 120)");
			sb.append("	and convert(datetime, t1.end_date + ' ' + replace(t1.end_time,'.',':'), 120) ");
			sb.append(" <= ");
			sb.append(" convert(datetime, '").append(String.valueOf(getString("c_dt_en")).replace("'", "''")).append(" ").append(df.format(getDouble("c_tm_en")).replace(".", ":")).append(":00', 120)");
			stmt = conn.createStatement();
			rs = stmt.executeQuery(sb.toString());
			while(rs.next()){
				if(hmExpFromWorkFlow == null)
					hmExpFromWorkFlow = new HashMap();
				// Merge rule across rows: "1" always wins and overwrites. Any other non-empty
				// value stores "" only if the key is absent. An empty value leaves the key
				// untouched.
				if(!rs.getString("req_exp1").equals("")){
					if(rs.getString("req_exp1").equals("1"))
						hmExpFromWorkFlow.put("req_exp1", rs.getString("req_exp1"));
					else{
						if(hmExpFromWorkFlow == null || !hmExpFromWorkFlow.containsKey("req_exp1")){
							hmExpFromWorkFlow.put("req_exp1", "");
						}
					}
				}
				if(!rs.getString("req_exp2").equals("")){
					if(rs.getString("req_exp2").equals("1"))
						hmExpFromWorkFlow.put("req_exp2", rs.getString("req_exp2"));
					else{
						if(hmExpFromWorkFlow == null || !hmExpFromWorkFlow.containsKey("req_exp2")){
							hmExpFromWorkFlow.put("req_exp2", "");
						}
					}
				}
				if(!rs.getString("includebreak").equals("")){
					if(rs.getString("includebreak").equals("1"))
						hmExpFromWorkFlow.put("includebreak", rs.getString("includebreak"));
					else{
						if(hmExpFromWorkFlow == null || !hmExpFromWorkFlow.containsKey("includebreak")){
							hmExpFromWorkFlow.put("includebreak", "");
						}
					}
				}
			}
			conn.commit();
			// When no rows match, all three keys are stored as "". The map is then non-null, so
			// later calls skip the tot_m_date lookup.
			if(hmExpFromWorkFlow == null){
				hmExpFromWorkFlow = new HashMap();
				hmExpFromWorkFlow.put("req_exp1", "");
				hmExpFromWorkFlow.put("req_exp2", "");
				hmExpFromWorkFlow.put("includebreak", "");
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		} finally{
			try{
				if(rs != null) rs.close();if(stmt != null) stmt.close();
				if(conn != null){
					conn.setAutoCommit(isAutoCommit);
					conn.close();
				}
			}catch(Exception e){
				MyLog.error("!! Error : can't close statement or connection in executeQuery!!",e);
			}
		}
	}
	public void setExpValueFromTotmdate(){
		StringBuffer sb = new StringBuffer();
		CscConnection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		boolean isAutoCommit = true;
		try {
			// This skips the query once the map exists, so its result is effectively cached for
			// this instance.
			if(hmExpFromWorkFlow == null){
				conn = (CscConnection) StaticProperties.myConnection.getConnection(userPro.get("dbname"));
				isAutoCommit = conn.getAutoCommit();
				conn.setAutoCommit(false);
				conn.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
				sb.append("select t1.otid,t1.start_date,t1.end_date,t1.start_time,t1.end_time,t1.req_exp1,t1.req_exp2,includebreak ");
				// Rows are restricted to overtime entries that lie entirely inside the
				// c_dt_bg/c_tm_bg to c_dt_en/c_tm_en window.
				sb.append("from tot_m_date0 t0 left join tot_m_date1 t1 on t0.otid = t1.otid ");
				sb.append("where t0.employeeid = '").append(String.valueOf(getString("employeeid")).replace("'", "''")).append("'");
				sb.append("	and convert(datetime, t1.start_date + ' ' + replace(t1.start_time,'.',':'), 120) ");
				sb.append("	>= ");
				sb.append("	convert(datetime, '").append(String.valueOf(getString("c_dt_bg")).replace("'", "''")).append(" ").append(df.format(getDouble("c_tm_bg")).replace(".", ":")).append(":00', 120)");
				sb.append("	and convert(datetime, t1.end_date + ' ' + replace(t1.end_time,'.',':'), 120) ");
				sb.append(" <= ");
				sb.append(" convert(datetime, '").append(String.valueOf(getString("c_dt_en")).replace("'", "''")).append(" ").append(df.format(getDouble("c_tm_en")).replace(".", ":")).append(":00', 120)");
				stmt = conn.createStatement();
				rs = stmt.executeQuery(sb.toString());
				while(rs.next()){
					if(hmExpFromWorkFlow == null)
						hmExpFromWorkFlow = new HashMap();
					if(!rs.getString("req_exp1").equals("")){
						if(rs.getString("req_exp1").equals("1"))
							hmExpFromWorkFlow.put("req_exp1", rs.getString("req_exp1"));
						else{
							if(hmExpFromWorkFlow == null || !hmExpFromWorkFlow.containsKey("req_exp1")){
								hmExpFromWorkFlow.put("req_exp1", "");
							}
						}
					}
					if(!rs.getString("req_exp2").equals("")){
						if(rs.getString("req_exp2").equals("1"))
							hmExpFromWorkFlow.put("req_exp2", rs.getString("req_exp2"));
						else{
							if(hmExpFromWorkFlow == null || !hmExpFromWorkFlow.containsKey("req_exp2")){
								hmExpFromWorkFlow.put("req_exp2", "");
							}
						}
					}
					if(!rs.getString("includebreak").equals("")){
						if(rs.getString("includebreak").equals("1"))
							hmExpFromWorkFlow.put("includebreak", rs.getString("includebreak"));
						else{
							if(hmExpFromWorkFlow == null || !hmExpFromWorkFlow.containsKey("includebreak")){
								hmExpFromWorkFlow.put("includebreak", "");
							}
						}
					}
				}
				conn.commit();
				if(hmExpFromWorkFlow == null){
					hmExpFromWorkFlow = new HashMap();
					hmExpFromWorkFlow.put("req_exp1", "");
					hmExpFromWorkFlow.put("req_exp2", "");
					hmExpFromWorkFlow.put("includebreak", "");
				}
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		} finally{
			try{
				if(rs != null) rs.close();if(stmt != null) stmt.close();
				if(conn != null){
					conn.setAutoCommit(isAutoCommit);
					conn.close();
				}
			}catch(Exception e){
				MyLog.error("!! Error : can't close statement or connection in executeQuery!!",e);
			}
		}
	}

	 /**
	  * True if any tot_mpayment1 row for docno that lies fully inside the c window has is_break
	  * "1".
	  */
	 public boolean isDeductBreak(){

		StringBuffer sb = new StringBuffer();
		CscConnection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		boolean isAutoCommit = true;
		CscCalendar cen,oen,cbg,obg ;
		boolean isBreak = false;
		try {
			conn = (CscConnection) StaticProperties.myConnection.getConnection(userPro.get("dbname"));
			isAutoCommit = conn.getAutoCommit();
			conn.setAutoCommit(false);
			conn.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
			sb.append("select t1.otmpaymentid,t1.start_date,t1.end_date,t1.start_time,t1.end_time,t1.is_break ");
			sb.append("from tot_mpayment1 t1 ");
			sb.append("where t1.otmpaymentid = '").append(String.valueOf(getString("docno")).replace("'", "''")).append("'");
			// Both bounds are c_dt_bg, so only rows starting on that day are fetched. The exact
			// window check is done in Java below.
			sb.append("	and start_date between '").append(String.valueOf(getString("c_dt_bg")).replace("'", "''")).append("' and ");
			sb.append("	'").append(String.valueOf(getString("c_dt_bg")).replace("'", "''")).append("'");
			stmt = conn.createStatement();
			rs = stmt.executeQuery(sb.toString());
			cbg = new CscCalendar(getString("c_dt_bg"));
			cbg.setCSCTime(getFloat("c_tm_bg"));
			cen = new CscCalendar(getString("c_dt_en"));
			cen.setCSCTime(getFloat("c_tm_en"));

			while(rs.next()){
				obg = new CscCalendar(rs.getString("start_date"));
				obg.setCSCTime( Float.parseFloat(rs.getString("start_time")));
				oen = new CscCalendar(rs.getString("end_date"));
				oen.setCSCTime( Float.parseFloat(rs.getString("end_time")));
				// A row counts only when it starts at or after the c begin and ends at or before
				// the c end.
				if(obg.afterEqualsDateTime(cbg) && oen.beforeEqualsDateTime(cen)){
					if(rs.getString("is_break").equals("1")){
						isBreak = true;
					}
				}
			}
			conn.commit();
		} catch (Exception e) {
			MyLog.error(this, e);
		} finally{
			try{
				if(rs != null) rs.close();if(stmt != null) stmt.close();
				if(conn != null){
					conn.setAutoCommit(isAutoCommit);
					conn.close();
				}
			}catch(Exception e){
				MyLog.error("!! Error : can't close statement or connection in executeQuery!!",e);
			}

		}
		return isBreak;
	}

	private void setO_TM_Datetime(HashMap shp){
		try{
			String otcount = (String)shp.get("OT_COUNT");
			// With "0", the o_* fields keep their current values.
			if(!otcount.equals("0")){
				if( otcount.equals("1"))
				{
					// set OT = totmdate (Full OT)
					set("o_dt_bg",getString("m_dt_bg"));
					set("o_dt_en",getString("m_dt_bg"));
					set("o_tm_bg",getString("m_tm_bg"));
					set("o_tm_en",getString("m_tm_en"));
				}else if( otcount.equals("2"))
				{
					CscCalendar cbg = getCscCalendar("c_dt_bg");
					cbg.setCSCTime(getFloat("c_tm_bg"));
					CscCalendar cen = getCscCalendar("c_dt_en");
					cen.setCSCTime(getFloat("c_tm_en"));
					CscCalendar mbg = getCscCalendar("m_dt_bg");
					mbg.setCSCTime(getFloat("m_tm_bg"));
					CscCalendar men = getCscCalendar("m_dt_en");
					men.setCSCTime(getFloat("m_tm_en"));
					// For two OT entries, the o range is the overlap of the c and m ranges: the
					// later of the two begins and the earlier of the two ends.
					if( cbg.beforeDateTime(mbg)){
						set("o_dt_bg",mbg.getYYYYMMDD());
						set("o_tm_bg",mbg.getCSCTime());
					}else{
						set("o_dt_bg",cbg.getYYYYMMDD());
						set("o_tm_bg",cbg.getCSCTime());
					}
					if( cen.beforeDateTime(men)){
						set("o_dt_en",cen.getYYYYMMDD());
						set("o_tm_en",cen.getCSCTime());
					}else{

						set("o_dt_en",men.getYYYYMMDD());
						set("o_tm_en",men.getCSCTime());
					}
				}

			}

		} catch(Exception e){
			MyLog.error(this, e);
		}
	}

	public void FindTimeOnBreak(DbRecord tcur,HashMap shprop,Vector vcswp){
		CscCalendar swin = new CscCalendar();
		CscCalendar swout = new CscCalendar();
		TimeZone tzIn = new TimeZone();
		TimeZone tzOut = new TimeZone();
		Vector swd = new Vector();

		try {
			// Warnings are written only when both checks pass.
			if(isChkSwipeInOutOnBreak(shprop)){
				if(isOnCondition()){
					//  Gen Time Zone range
					genTimeZone(shprop,tzIn,tzOut);
					//  get data in zone before call method
					getSwipeData(vcswp, swd,tzIn, tzOut);
					// find timein
					swin = findTimeInBreak(swd,tzIn);
					// find timeout
					swout = findTimeOutBreak(swd,tzOut,swin);
					setWarningLog(shprop,swin,swout);
				}
			}
		}catch (Exception e) {
			MyLog.error(this, e);
		}
	}

	/**
	 * Returns the break-in swipe. When the in zone has no swipes, it returns 1900-01-01, which
	 * findTimeOutBreak uses to mean "not found".
	 */
	private CscCalendar findTimeInBreak(Vector swd,TimeZone tzIn){
		CscCalendar swin = null;
		Vector vcin = new Vector();
		Vector vcBeforeBreak = new Vector();
		boolean found = false;
		CscCalendar brkin,cs;
		DbRecord db;
		int i;
		try{
			brkin = getCscCalendar("dt_breakin") ;
			brkin.setCSCTime(getFloat("tm_breakin"));
			getSwipeData(swd, vcin,tzIn, tzIn);
			if(vcin.size() == 1){
				// if found only one swipe in that zone - > swipein store that one.
				db = (DbRecord)vcin.get(0);
				swin = new CscCalendar(db.getString("swipedate"));
				swin.setCSCTime(db.getFloat("swipetime"));
			}else if(vcin.size() > 1){
				// if more than one, take the first swipe not before the break in
				for(i=0;i< vcin.size();i++){
					db = (DbRecord)vcin.get(i);
					cs = new CscCalendar(db.getString("swipedate"));
					cs.setCSCTime(db.getFloat("swipetime"));
					// Takes the first swipe, in list order, that is at or after the break in.
					if(!(cs.beforeDateTime(brkin))){
						swin = new CscCalendar(cs.getYYYYMMDDHHMMSS());
						found = true;
						break;
					}else{
						vcBeforeBreak.add(cs);
					}

				}
				// Every swipe in the zone is before the break in, so the last one is used.
				if(!found){
					// none found: use the last swipe
					db = (DbRecord)vcin.get(vcin.size() - 1);
					cs = new CscCalendar(db.getString("swipedate"));
					cs.setCSCTime(db.getFloat("swipetime"));
					swin = new CscCalendar(cs.getYYYYMMDDHHMMSS());
				}
			}else{
				swin = new CscCalendar("1900-01-01");

			}

		}catch (Exception e) {
			MyLog.error(this, e);
		}
		return swin;
	}

	/**
	 * Returns the break-out swipe, or 1900-01-01 when none qualifies.
	 */
	private CscCalendar findTimeOutBreak(Vector swd,TimeZone tzOut,CscCalendar swin){
		CscCalendar swout = new CscCalendar("1900-01-01");
		Vector vcAfterBreak = new Vector();
		Vector vcout = new Vector();
		CscCalendar tmpcal,brkout,cs;
		DbRecord db;
		int i;
		boolean found = false;
		try{
			brkout = getCscCalendar("dt_breakout");
			brkout.setCSCTime(getFloat("tm_breakout"));
			if(!swin.equalsDateTime(new CscCalendar("1900-01-01"))){
				// if found datetime, the out zone begins one minute after the swipe in.
				tmpcal = new CscCalendar(swin.getYYYYMMDDHHMMSS());
				tmpcal.incMinute();
				// The out zone begins one minute after swin, so the swipe-in itself cannot be
				// picked again. This changes the caller's tzOut.
				tzOut.setBeginZone(tmpcal);
			}
			getSwipeData(swd, vcout,tzOut, tzOut);
			if(vcout.size() == 1){
				// if found only one swipe in that zone - > swipeout store that one.
				db = (DbRecord)vcout.get(0);
				swout = new CscCalendar(db.getString("swipedate"));
				swout.setCSCTime(db.getFloat("swipetime"));
			}else if(vcout.size() > 1){
				// collect swipes up to the break out; stop at the first one after it
				i = 0;
				// Swipes at or before the break out are collected until the first one after it. If
				// every swipe is at or before the break out, the default 1900-01-01 is returned.
				// Example with break out 13.00: swipes 12.55 and 13.05 give 12.55; swipes 13.05
				// and 13.10 give 13.05; swipes 12.50 and 12.55 give 1900-01-01.
				while(true){
					if(i >= vcout.size()){
						// no swipe after the break out: keep the default
						return swout;
					}
					db = (DbRecord)vcout.get(i);
					cs = new CscCalendar(db.getString("swipedate"));
					cs.setCSCTime(db.getFloat("swipetime"));
					if(!(cs.beforeEqualsDateTime(brkout))){
						break;
					}
					vcAfterBreak.add(cs);
					i++;
				}
				if(vcAfterBreak.size() > 0){
					CscCalendar last = (CscCalendar)vcAfterBreak.get(vcAfterBreak.size() - 1);
					swout = new CscCalendar(last.getYYYYMMDDHHMMSS());
				}else{
					// The very first swipe is already after the break out, so that swipe is used.
					swout = new CscCalendar(cs.getYYYYMMDDHHMMSS());
				}
			}
		}catch(Exception e){
			MyLog.error(this, e);
		}
		return swout;
	}
	private void setWarningLog(HashMap shprop,CscCalendar swin,CscCalendar swout){
		try{
			setWarn16(swin);
			setWarn17(swout);
			setWarn18(shprop,swin,swout);
			setWarn19(swin);
			setWarn20(swout);
			setWarn21(swin);
			setWarn22(swout);
			setWarn23(swin,swout);
		} catch(Exception e){
			MyLog.error(this, e);
		}
	}

	// swipe in before breakin: Warn 16 set
	private void setWarn16(CscCalendar swin){
		CscCalendar brkin;
		try{
			brkin = new CscCalendar(getString("dt_breakin"));
			brkin.setCSCTime(getFloat("tm_breakin"));
			// warn16 holds the hours from swin to the break in. A 1900-01-01 swin from an empty
			// zone also counts as before the break in.
			if(swin.beforeDateTime(brkin)){
				set("warn16",brkin.subForHour(swin));

			}
		}catch(Exception e){
			MyLog.error(this, e);;
		}
	}

	// swipe out after breakout: Warn 17 set
	private void setWarn17(CscCalendar swout){
		CscCalendar brkout;
		try{

			brkout = new CscCalendar(getString("dt_breakout"));
			brkout.setCSCTime(getFloat("tm_breakout"));
			// warn17 holds the hours past the break out. A 1900-01-01 swout is never after it, so
			// no warning is set.
			if(swout.afterDateTime(brkout)){
				set("warn17",swout.subForHour(brkout));
			}
		}catch(Exception e){
			MyLog.error(this, e);
		}
	}


}
