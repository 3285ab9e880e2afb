/*
 * Looks up an employee and that employee's Mtime0 record for the session's company, then builds a
 * WorkingShift for a start–end range and merges it with the employee's shift transactions.
 * getActualShift walks every resulting shift but returns only the "time0id:tdesc:edesc" detail of
 * the last one, through getShifDetail, which shares the dbmtime0 field with it. getDayShift also
 * sets employee data on the WorkingShift and calls adjust(), then returns one '#'-separated string
 * per shift. Both methods call setUProfile before reading companyid from up, and both log any
 * exception and return their default.
 */
package com.daltafen.library.dwr;

import com.daltafen.library.databean.Mtime0;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.timeattendance.DayShift;
import com.daltafen.library.timeattendance.Shift;
import com.daltafen.library.timeattendance.WorkingShift;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;

import java.util.ArrayList;
import java.util.Iterator;

public class WorkingShift_dwr extends DWR_base{
	
	/**
	 * Last Mtime0 record loaded; getActualShift sets it to the employee's own record and
	 * getShifDetail reuses or replaces it, so it is only valid after one of the public methods has
	 * set it.
	 */
	Mtime0 dbmtime0;
	
	/**
	 * Returns "" when the employee or Mtime0 search does not find exactly one record, when the
	 * range yields no shifts, or on any exception.
	 */
	public String getActualShift(String emp,String start,String end){
		
		WorkingShift ws=null;
		String time0="";
		try{
			this.setUProfile();
			DbRecord dbemp=new InitialRecord(this.up).getDbRecord("Memployee");
			dbemp.setParam("rsc_skip", "true");
			dbemp.setColumn("*");
			dbemp.set("employeeid",emp);
			dbemp.set("companyid", this.up.get("companyid"));
			if(dbemp.search()==1){
								
				dbmtime0=(Mtime0)new InitialRecord(this.up).getDbRecord("Mtime0");
				dbmtime0.setColumn("*");
				dbmtime0.set("time0id", dbemp.getString("time0"));
				dbmtime0.set("companyid", this.up.get("companyid"));
				if(dbmtime0.search()==1){
					
					CscCalendar st=new CscCalendar(start);
					CscCalendar en=new CscCalendar(end);
					
					dbmtime0.setEmpRec(dbemp);
					ws=dbmtime0.genWorkingShift(st, en, "true");
					ws.setUProfile(this.up);
					ws.meargeWithShiftTrans(dbemp, st, en);
					if(!ws.isEmpty()){
						Iterator it=ws.keySet().iterator();
						while(it.hasNext()){
							DayShift df=(DayShift)ws.get((String)it.next());
							Iterator it1=df.keySet().iterator();
							while(it1.hasNext()){
								Shift sh=(Shift)df.get((String)it1.next());
								// Each shift overwrites time0, so with three days of one shift
								// each only the detail of the last shift iterated is returned.
								time0=getShifDetail(sh.getTimeCode());
							}
						}
						return time0;
					}
					
					
				}
				
			}
		
		}catch(Exception e){MyLog.error(this, e);}
		return time0;
	}
	
	/**
	 * Queries again only when tm0 differs from the cached time0id, so codes A, A, B, B after a
	 * cached A cost one lookup. When the lookup finds nothing, the error is logged and the string
	 * is still built from the new, unmatched record.
	 */
	private String getShifDetail(String tm0){
		
		String rtn="";
		try{
			if(!dbmtime0.getString("time0id").equals(tm0)){
				dbmtime0=(Mtime0)new InitialRecord(this.up).getDbRecord("Mtime0");
				dbmtime0.setColumn("*");
				dbmtime0.set("time0id", tm0);
				dbmtime0.set("companyid", this.up.get("companyid"));
				if(dbmtime0.search()!=1){
					MyLog.error("!! Time0id not found, details will be blank for : "+tm0);
				}
			}
			rtn=dbmtime0.getString("time0id")+":"+dbmtime0.getString("tdesc")+":"+dbmtime0.getString("edesc");
			
		}catch(Exception e){MyLog.error(this, e);}
		return rtn;
	}
	
	 
	/**
	 * Returns null, not an empty array, on every failure path. Each entry has the form
	 * timecode#eventgroup#inDate#inTime#outDate#outTime.
	 */
	public String[] getDayShift(String emp,String start,String end){
		
		WorkingShift ws=null;
		String shlist[]=null;
		
		try{
			    this.setUProfile();
				DbRecord dbemp=new InitialRecord(this.up).getDbRecord("Memployee");
				dbemp.setParam("rsc_skip", "true");
				dbemp.setColumn("*");
				dbemp.set("employeeid",emp);
				dbemp.set("companyid", this.up.get("companyid"));
				if(dbemp.search()==1){				
					dbmtime0=(Mtime0)new InitialRecord(this.up).getDbRecord("Mtime0");
					dbmtime0.setColumn("*");
					dbmtime0.set("time0id", dbemp.getString("time0"));
					dbmtime0.set("companyid", this.up.get("companyid"));
					if(dbmtime0.search()==1){
						
						CscCalendar st=new CscCalendar(start);
						CscCalendar en=new CscCalendar(end);
						
						dbmtime0.setEmpRec(dbemp);
						ws=dbmtime0.genWorkingShift(st, en, "true");
						ws.setUProfile(this.up);
						ws.setEmployeeid(emp);
						ws.setEmprec(dbemp);
						ws.meargeWithShiftTrans(dbemp, st, en);
						// Unlike getActualShift, the list is built from the shifts as they stand
						// after adjust().
						ws.adjust();
						if(!ws.isEmpty()){
							Iterator it=ws.keySet().iterator();
							// the shifts of all days of the period, in day order
							ArrayList<String> all=new ArrayList<String>();
							while(it.hasNext()){
								DayShift df=(DayShift)ws.get((String)it.next());
								Iterator it1=df.keySet().iterator();
								StringBuffer sbsh;
								while(it1.hasNext()){
									// A fresh buffer per shift keeps each entry separate. Reusing
									// one buffer would concatenate all shifts into growing
									// strings.
									sbsh=new StringBuffer();
									Shift sh=(Shift)df.get((String)it1.next());
									sbsh.append(sh.getTimeCode()).append("#");
									sbsh.append(sh.getEventGroup()).append("#");
									sbsh.append(sh.get_c_dt_in().getDDMMYYYY()).append("#");
									sbsh.append(sh.get_c_dt_in().getCSCTime()).append("#");
									sbsh.append(sh.get_c_dt_out().getDDMMYYYY()).append("#");
									sbsh.append(sh.get_c_dt_out().getCSCTime());
									all.add(sbsh.toString());
								}
							}
							shlist=all.toArray(new String[0]);
							return shlist;
						}
						
						
					}
					
				}
			
			}catch(Exception e){MyLog.error(this, e);}
			return shlist;
		
	}	
	

}
