package com.daltafen.library.databean;

import com.daltafen.library.database.CscConnection;
import com.daltafen.library.database.StaticProperties;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.session.RecordCmp;
import com.daltafen.library.timeattendance.DayShift;
import com.daltafen.library.timeattendance.ManageAdjustChangeHoliday;
import com.daltafen.library.timeattendance.ManageEmpLeaveStat;
import com.daltafen.library.timeattendance.Shift;
import com.daltafen.library.timeattendance.WorkingShift;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.MyTreeMap;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Record for tabsent_nstda. Works out per-slot leave usage and budget year ids, and can raise a
 * leave workflow for itself.
 */
public class Tabsent_nstda extends RecordCmp {

	/**
	 * Each row is {year id, period start, period end}, as read by getLeaveYearId and
	 * getBudgetYearPeriod.
	 */
	public String[][] yearid = new String[3][3];
	/**
	 * Values are {label, day count, hour count}; the counts are parsed as numbers.
	 */
	public HashMap<String,String[]> hmUserDefineLeave = new HashMap<String, String[]>();
	private boolean isNightShift = false;
	
	// Expands the user defined leave entries (sorted by key) into one slot per day
	// and returns the entry list of the slot at idx as "key:0:value" items.
	private String getLvUsedByIndex(HashMap hm,int idx) {
		
		try {
		
			Object[] keys = hm.keySet().toArray();
			Arrays.sort(keys);
			String[] cc= {"","",""};
			Vector vc = new Vector();
			boolean firstloop = true;
			for (Object key : keys) {
				cc = (String[])hm.get(key);
				// For every entry after the first, its hours join the last slot built so far. They
				// share that slot with the previous entry's final day.
				if (!firstloop) {
					float hr = Float.parseFloat(cc[2]);
					if (hr>0) {
						List l = (List)vc.get(vc.size()-1);
						String[] s = {cc[0],String.valueOf(hr)};
						l.add(s);
						vc.set(vc.size()-1, l);
					}
				}
					
				int day = Integer.parseInt(cc[1]);
					// Each whole day gets its own slot, holding one [label, day number] pair.
					for(int col=1;col<=day;col++) {
							List l = new ArrayList();
							String[] s = {cc[0],String.valueOf(col)};
							l.add(s);
							vc.add(l);
					}
				// The first entry's hours get a slot of their own, placed after its days.
				if(firstloop) {
					float hr = Float.parseFloat(cc[2]);
					if (hr>0) {
						List l = new ArrayList();
						String[] s = {cc[0],String.valueOf(hr)};
						l.add(s);
						vc.add(l);
					}
				}
				firstloop = false;
			}
			if (vc.size()-1>=idx) {
				StringBuffer bf = new StringBuffer();
					List<String[]> lt = (List)vc.get(idx);
					// Only slots holding more than one pair produce text. A single-pair slot, or
					// an idx past the end, gives "". Example: {A,2,0} then {B,1,4} builds [A,1]
					// [A,2 + B,4] [B,1], so idx 1 gives "A:0:2,B:0:4".
					if (lt.size()>1) {	
						for (String[] s:lt) {
							if (bf.length()>0)
								bf.append(",");
							bf.append(s[0]).append(":0:").append(s[1]);
						}
						return bf.toString();
					}
			}
			
		} catch (Exception e) {
			// Any of these failures ends here and yields "": a non-numeric day or hour field, or
			// hours on a later entry when no slot exists yet.
			MyLog.error(this,e);
			
		}
		return "";
	}
	
	private String getLeaveUsedDetail(MyTreeMap hm,int idx) {
		StringBuffer sb = new StringBuffer();
		try {
			if (this.isUserDefineLeave()) {
				String[] tmp = this.getString("leaveused").split(",");
				
				// Format 0 with more than one day is split per day from hmUserDefineLeave. The
				// other formats pass leaveused through, dropping only entries with zero days and
				// hours. Formats outside 0 to 3, format 0 with no day, and non user-defined leave
				// all give "".
				if (getInt("leave_format")==0 && getInt("leave_day")>1) {
					return getLvUsedByIndex(hmUserDefineLeave,idx);
					
				} else if (getInt("leave_format")==0 && getInt("leave_day") == 1 ||
					getInt("leave_format")==1 || 
					getInt("leave_format")==2 || 
					getInt("leave_format")==3) {
				
					for (String tt:tmp) {
						// String.split drops trailing empty fields, so "X:1:" yields two parts and
						// is skipped here.
						String[] ttt = tt.split(":");
						if (ttt.length==3 && 
								(	(!ttt[1].equals("") && Float.parseFloat(ttt[1])>0)
									|| (!ttt[2].equals("") && 
											Float.parseFloat(ttt[2])>0)
								)
							) {
						
								if (sb.length()>0)
									sb.append(",");
								sb.append(ttt[0]).append(":").append(ttt[1]).append(":").append(ttt[2]);
								
						}
					}
				}
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return sb.toString();
	}
	
	public String getLeaveUsedYearId(MyTreeMap hm,int idx) {
		String rtn = "0";
		try {
			
			// Runs before either branch reads yearid.
			initBudgetYearList();
			if (this.isUserDefineLeave()) {
				String[] tmp = this.getString("leaveused").split(",");
				int uloop=0;
				// Each leaveused entry fills slots. An entry with no days but some hours takes one
				// slot; otherwise it takes one slot per started day, so 1.5 days takes two. The
				// first field of the entry that owns slot idx is returned. Example: "A:2:0,B:0:3"
				// gives A for idx 0 and 1, B for idx 2, and "0" beyond that.
				for (int i=0;i<tmp.length;i++) {
					String[] lvlist = tmp[i].split(":");
					if (lvlist.length>2) {
						if ( (!lvlist[1].equals("") && Float.parseFloat(lvlist[1])>0)
								|| (!lvlist[2].equals("") && 
										Float.parseFloat(lvlist[2])>0)
							){
							
								if ( (lvlist[1].equals("") || Float.parseFloat(lvlist[1])==0) && 
										(Float.parseFloat(lvlist[2])>0) ) {
												if(uloop==idx) {
													uloop++;
													return lvlist[0];
												} else {
													uloop++;
												}
								} else {
									for (int j=0;j<Float.parseFloat(lvlist[1]);j++) {	
										if(uloop==idx) {
											uloop++;
											return lvlist[0];
										} else {
											uloop++;
										}
									}
								}
						}
					} else if (lvlist.length>1) {
						for (int j=0;j<Float.parseFloat(lvlist[1]);j++) {	
							if (uloop==idx) {
								uloop++;
								return lvlist[0];
							} else {
								uloop++;
							}
						}
						
					}
			}
			
			return rtn;
			
			} else {
				if (isAcrossBudgetYear(hm)) {
					int loop = 0;
					// Only rows with UPDTYPE "A" count toward idx. A missing UPDTYPE throws, and
					// the method returns "0".
					for (Iterator it=hm.keySet().iterator();it.hasNext();) {
						Integer key = (Integer) it.next();
						HashMap sh = (HashMap) hm.get(key);
						String dtype = (String) sh.get("UPDTYPE");
						if (dtype.equals("A")) {
							if (idx==loop ) {
								return getLeaveYearId(new CscCalendar((String) sh.get("DT_BG")));
							} else {
								loop++;
							}
						}
					}
				} else {
					// Without a budget-year crossing, the answer depends only on start_date. Other
					// formats give "0".
					if((getInt("leave_format") == 0 && getInt("leave_day") >= 1) ||
							getInt("leave_format") == 1 || 
							getInt("leave_format") == 2 || 
							getInt("leave_format") == 3 ) 
						rtn = this.getLeaveYearId(getCscCalendar("start_date") );
					return rtn;
				}
			}      
			
		} catch (Exception e) {
			MyLog.error(this,userPro, e);
		}
		return rtn;
	}
	
	private String getLeaveYearId(CscCalendar st) {
		String rtn = "";
		try {
		// The fallback is the calendar year of the record's start_date, not of st. It is also
		// returned when a period date fails to parse.
		rtn = Integer.toString(this.getCscCalendar("start_date").getYear());
			    	// Bounds are inclusive, and the first row whose period holds st wins.
			    	for (int i=0;i<this.yearid.length;i++) {
					
					CscCalendar yst = new CscCalendar(this.yearid[i][1]);
					CscCalendar yen = new CscCalendar(this.yearid[i][2]);
					if (st.afterEqualsDate(yst) && 
						st.beforeEqualsDate(yen) )
						return this.yearid[i][0];
					
					}
		return rtn;
		} catch (Exception e) {
			MyLog.error(this,userPro, e);
		}
		return rtn;
	}
	
	private String[] getBudgetYearPeriod(String key) {
		String[] rtn = {"",""};
		
		try {
			for (int i=0;i<this.yearid.length;i++) {
				// There is no break, so with duplicate ids the last row wins. An unknown key gives
				// two empty strings.
				if (key.equals(this.yearid[i][0])) {
					rtn[0] = this.yearid[i][1];
					rtn[1] = this.yearid[i][2];
				}
			}
			return rtn;
		} catch (Exception e) {
			MyLog.error(this,userPro, e);
		}
		return rtn;
	}
	
	private WorkingShift checkActualLeaveDate(WorkingShift ws,Mtime0 rec,
			ManageEmpLeaveStat mels,	CscCalendar cs1,	CscCalendar cs2) {
		// Returns ws as given unless the night-shift path rebuilds the set. In that case the
		// rebuilt set is returned, even when it is empty.
		WorkingShift wsh = null;
		try {
			wsh = ws;
			CscCalendar lvst = null;
			CscCalendar lven = null;
			// Only the first shift of the first day is tested. A day with no shifts throws, and ws
			// comes back unchanged.
			Iterator it = wsh.keySet().iterator();
			if (it.hasNext()) {
				DayShift ds = (DayShift)wsh.get((String)it.next());
				Iterator dsit = ds.keySet().iterator();
				Shift sh = (Shift)ds.get((String)dsit.next());
				lvst = this.getCscCalendar("start_date");
				lvst.setCSCTime(this.getDouble("start_time"));
				// A fresh calendar, so incTime leaves lvst untouched. The leave end is the start
				// plus leave_hour.
				lven = new CscCalendar(lvst.getTimestamp());
				lven.incTime(this.getFloat("leave_hour"));
				// isNightShift is only ever set here and never cleared, so it carries over to
				// later calls on this object.
				if (sh.get_c_dt_in().afterEqualsDateTime(lven)) this.isNightShift = true;
			}
			if (this.isNightShift) {
				CscCalendar tcs1 = new CscCalendar(cs1.getYYYYMMDD());
				CscCalendar tcs2 = new CscCalendar(cs2.getYYYYMMDD());
				wsh = rec.genWorkingShift(tcs1.decDate(), tcs2.decDate(), "true");			
				wsh.setUProfile(this.getUProfile());
				wsh.meargeWithShiftTrans(mels.empRec,
						new CscCalendar(cs1.getTimestamp()),new CscCalendar(cs2.getTimestamp()));
				if (!wsh.isEmpty()) {
					wsh.setUProfile(this.userPro);
					wsh.setEmployeeid(mels.empRec.getString("employeeid"));
					wsh.setEmprec(mels.empRec);
					wsh.adjust();
					ManageAdjustChangeHoliday mac = new ManageAdjustChangeHoliday(this.userPro);
					wsh.adjustChangeHoliday(mac.getAdjustChangeHolidayData(wsh, mels.empRec),this.userPro);
					wsh.adjShiftByUserDefind(); 
					wsh.overlapChecking();
					wsh.createLink();
					it = wsh.keySet().iterator();
					if (it.hasNext()) {
						DayShift ds = (DayShift)wsh.get((String)it.next());
						Iterator dsit = ds.keySet().iterator();
						Shift sh = (Shift)ds.get((String)dsit.next());
						// This containment test only logs; the result does not change what is
						// returned.
						if (lvst.afterEqualsDateTime(sh.get_c_dt_in()) && 
							lvst.beforeDateTime(sh.get_c_dt_out()) &&
							lven.afterDateTime(sh.get_c_dt_in()) && 
							lven.beforeEqualsDateTime(sh.get_c_dt_out()) ) {
							MyLog.debug("!! shift found after dec date !!");
						} 
					}
				}
			}
		} catch (Exception e) {
			MyLog.error(this,userPro,e);
		}
		return wsh;
	}
	
	private Shift getShiftMatchWithLeave(WorkingShift wsh) {
		Shift sh = null;
		try {
			CscCalendar lvst = new CscCalendar(this.getString("start_date"));
			lvst.setCSCTime(this.getFloat("start_time"));
			CscCalendar lven = new CscCalendar(this.getString("end_date"));
			lven.setCSCTime(this.getFloat("end_time"));
			// Stops at the first shift that lies inside the leave window or holds its start or
			// end, with all bounds inclusive. With no match, the last shift examined is returned
			// rather than null; null comes back only for an empty set.
			for (Iterator it = wsh.keySet().iterator();it.hasNext();) {
				DayShift ds = (DayShift)wsh.get((String)it.next());
				Iterator dsit = ds.keySet().iterator();
				sh = (Shift)ds.get((String)dsit.next());
				if (lvst.beforeEqualsDateTime(sh.get_c_dt_in()) && 
						lven.afterEqualsDateTime(sh.get_c_dt_out())) {
					break;
				} 
				if (lvst.afterEqualsDateTime(sh.get_c_dt_in()) &&
					lvst.beforeEqualsDateTime(sh.get_c_dt_out())) {	
					break;
				}
				if (lven.afterEqualsDateTime(sh.get_c_dt_in()) &&
				     lven.beforeEqualsDateTime(sh.get_c_dt_out())) {
					break;
				}
			}
			
		} catch (Exception e) {
			MyLog.error(this,userPro, e);
		}
		return sh;
	}

	private Shift getFirstShift(WorkingShift wsh) {
		Shift sh = null;
		try {
			Iterator it = wsh.keySet().iterator();
			// Null when there are no days. A day without shifts throws and also yields null.
			if (it.hasNext()) {
				DayShift ds = (DayShift)wsh.get((String)it.next());
				Iterator dsit = ds.keySet().iterator();
				sh = (Shift)ds.get((String)dsit.next());
			}
			
		} catch (Exception e) {
			MyLog.error(this,userPro, e);
		}
		return sh;
	}
	
	
	private void createWorkFlow(boolean isnew) {
		String WF_ID = "8001";

		try {
			DbRecord empRec = this.getEmpRecord();
			DbRecord eventRec = this.getEventGrpRecord(empRec);

			DbRecord wd = new InitialRecord(userPro).getDbRecord("Workflow_data");
			// doc_no is "AT", the start_date year, "-" and the run number. The run number comes
			// from pRemote when the record is not new.
			wd.set("doc_no",
					new StringBuilder("AT").append(
							String.valueOf(new CscCalendar(
									this.getString("start_date")).getYear())
							)
							.append("-")
							.append((isnew?this.getString("runno"):pRemote.getString("runno")))
							.toString());
			wd.set("screen_value", this.initScreenValue(empRec,eventRec));
			wd.set("wf_id", WF_ID);
			wd.set("companyid",this.userPro.getCompanyid());
			wd.set("wf_ver", 1);
			wd.set("initiator", getString("employeeid"));
			wd.set("position_code", empRec.getString("emp_position"));
			wd.set("remark","AUTO REQUEST GEN LEAVE BY ADMIN");
			wd.set("START_TIME",new CscCalendar().getTimeInMillis());
			wd.set("wf_ref_doc","AUTOGEN");
			HashMap param = setWFParam(WF_ID,empRec,eventRec);
			wd.setParam(param);
			
			wd.save();
			
			// Runs only after save succeeds; any failure above skips this back-reference.
			this.updateRefNoOnTabsent(wd.getString("doc_no"));
			
		} catch (Exception e) {
			MyLog.error(this,e);
		}

	}

	private void updateRefNoOnTabsent(String docno) {

		try {

			// The field is set in memory even if the row update below fails.
			this.set("wf_ref_doc",docno);
			
			PreparedStatement stmt = null;
			CscConnection conn = null;
			 
			 try { 
				 StringBuffer sql = new StringBuffer();

				 sql.append("update tabsent_nstda set wf_ref_doc = ?")
				                .append(" where absentid = ?");

				 MyLog.debug("!! update wf_ref_doc on tabsent after create workflow !!");
				 MyLog.debug("sql :"+sql.toString());

			  	// Opens its own connection, which is closed with the statement in finally.
			  	conn = (CscConnection)StaticProperties.myConnection.getConnection(
						userPro.get("dbname"));
				stmt = conn.prepareStatement(sql.toString());
				stmt.setString(1, docno);
				stmt.setString(2, this.getString("absentid"));
						 
				stmt.executeUpdate();

			 } catch ( Exception ex ) {			 
				 MyLog.error(this,ex);
			 } finally {
			 	try {
			 		if ( stmt != null ) stmt.close();			 		
			 		if ( conn != null ) conn.close();
			 		
			 	} catch ( Exception e ) {   
			 	MyLog.error("!! Error : can't close statement or connection in TransferTimeProcess.deleteDate!!",e); 
			 	}
			 }
						

		} catch (Exception e) {
			MyLog.error(this,userPro, e);
		}
	}
	
	private String initScreenValue(DbRecord empRec,DbRecord eventRec) {
		String scvString = "";
		
	try {
		StringBuffer scv = new StringBuffer();
		// Pairs are "name,value" separated by '#', so a substituted value holding '#' or ','
		// shifts the pairs. Some names keep empty values.
		scv.append("__wf__genauto,true");
		scv.append("#__wf__limitleave,#__wf__chkdaterequest,#__wf__emp_every,$$__wf__emp_every");
		scv.append("#__wf__absent_tdesc,$$__wf__absent_tdesc#__wf__absent_edesc,$$__wf__absent_edesc#__wf__request_date,");
		scv.append("#__wf__request_time,#__wf__employeeid,$$__wf__employeeid#__wf__type_absent,$$__wf__type_absent");
		scv.append("#__wf__emp_request,$$__wf__emp_request#__wf__absentid,$$__wf__absentid");
		scv.append("#__wf__format_leave,$$__wf__format_leave#__wf__leave_day,$$__wf__leave_day");
		scv.append("#__wf__leave_hours,$$__wf__leave_hours#__wf__leaveused,$$__wf__leaveused");
		scv.append("#__wf__cause_absent,$$__wf__cause_absent#__wf__start_date,$$__wf__start_date");
		scv.append("#__wf__start_time,$$__wf__start_time#__wf__end_date,$$__wf__end_date");
		scv.append("#__wf__end_time,$$__wf__end_time#__wf__initiator_level,#__wf__start_doc_date,$$__wf__start_doc_date");
		scvString = scv.toString();
		
	
		// No placeholder is a prefix of another, so the replace order does not matter. If a
		// replace throws, the partly substituted string is returned.
		scvString = scvString.replace("$$__wf__emp_every", empRec.getString("emp_every"));
		scvString = scvString.replace("$$__wf__absent_tdesc", eventRec.getString("tdesc"));
		scvString = scvString.replace("$$__wf__absent_edesc", eventRec.getString("edesc"));
		scvString = scvString.replace("$$__wf__employeeid", this.getString("employeeid"));
		scvString = scvString.replace("$$__wf__type_absent", this.getString("type_absent"));
		scvString = scvString.replace("$$__wf__emp_request", this.getString("employeeid"));
		scvString = scvString.replace("$$__wf__absentid", this.getString("absentid"));
		scvString = scvString.replace("$$__wf__format_leave", this.getString("leave_format"));
		scvString = scvString.replace("$$__wf__leave_day", this.getString("leave_day"));
		scvString = scvString.replace("$$__wf__leave_hours", this.getString("leave_hour"));
		scvString = scvString.replace("$$__wf__leaveused", this.getString("leaveused"));
		scvString = scvString.replace("$$__wf__cause_absent", this.getString("cause_absent"));
		scvString = scvString.replace("$$__wf__start_date", this.getCscCalendar("start_date").getDDMMYYYY());
		scvString = scvString.replace("$$__wf__start_time", this.getString("start_time"));
		scvString = scvString.replace("$$__wf__end_date", this.getCscCalendar("end_date").getDDMMYYYY());
		scvString = scvString.replace("$$__wf__end_time", this.getString("end_time"));
		scvString = scvString.replace("$$__wf__start_doc_date", new CscCalendar().getDDMMYYYY());

	} catch (Exception e) {
		MyLog.error(this,userPro, e);
	}
	return scvString;
}
	
	private DbRecord getEmpRecord() {
		DbRecord db = null;
		try {
			db = new InitialRecord(userPro).getDbRecord("Memployee");
			db.setParam("rsc_skip","true");
			db.setColumn("employeeid,emp_position,job,companyid,emp_every,branch,branchid,time0");
			db.set("employeeid", this.getString("employeeid"));
			db.set("companyid", this.userPro.getCompanyid());
			// The record is returned whether or not exactly one row matched; only the log differs.
			if (db.search() == 1) {
				MyLog.debug(new StringBuilder("!! search emp found : ")
						.append(this.getString("employeeid"))
						.append(" in Tabsent_nstda.getEmpRecord ").toString());
			} else {
				MyLog.debug(new StringBuilder("!! search emp not found : ")
				.append(this.getString("employeeid"))
				.append(" in Tabsent_nstda.getEmpRecord ").toString());
			}
			
		} catch (Exception e) {
			MyLog.error(this,userPro, e);
		}
		return db;
			
	}
	
	private DbRecord getEventGrpRecord(DbRecord empdb) {
		DbRecord db = null;
		try {
			db = new InitialRecord(userPro).getDbRecord("Meventgrp1");
			db.setParam("rsc_skip","true");
			db.setColumn("eventgrpid,companyid,tdesc,edesc,branchid");
			// Looked up by absence type, company and the employee's branch.
			db.set("eventgrpid", this.getString("type_absent"));
			db.set("companyid", this.userPro.getCompanyid());
			db.set("branchid", empdb.getString("branchid"));
			if (db.search() == 1) {
				MyLog.debug(new StringBuilder("!! search eventgrp found : ")
						.append(this.getString("type_absent"))
						.append(" in Tabsent_nstda.getEventGrpRecord ").toString());
			} else {
				MyLog.debug(new StringBuilder("!! search eventgrp not found : ")
				.append(this.getString("type_absent"))
				.append(" in Tabsent_nstda.getEventGrpRecord ").toString());
			}
		} catch (Exception e) {
			MyLog.error(this,userPro, e);
		}
		return db;
			
	}
	
	private String getPageFileName(String wf_id) {
		String flname = "";
		
		try {
			DbRecord dbSTDef = new InitialRecord(userPro).getDbRecord("step_definition");
			dbSTDef.setColumn("companyid,wf_id,wf_var,step_id,webpage");
			dbSTDef.set("wf_id",wf_id);
			dbSTDef.set("wf_ver",1);
			dbSTDef.set("companyid",this.userPro.getCompanyid());
			dbSTDef.set("step_id",	1);
			int rt = dbSTDef.search();
			if ( rt == 1) {
				flname = dbSTDef.getString("webpage");
				String[] tmp = flname.split("/");
				// Keeps the last path segment, so "a/b/page.jsp" gives "page.jsp". Returns "" when
				// step 1 of version 1 is not found.
				flname = tmp[tmp.length-1];
				MyLog.debug(new StringBuilder("!! search step_def found : ")
						.append(wf_id)
						.append(" in Tabsent_nstda.getPageFileName ").toString());
			} else {
				MyLog.debug(new StringBuilder("!! search step_def not found : ")
				.append(wf_id)
				.append(" in Tabsent_nstda.getPageFileName ").toString());
			}
		} catch (Exception e) {
			MyLog.error(this,userPro, e);
		}
		
		return flname;
	}
			
}
