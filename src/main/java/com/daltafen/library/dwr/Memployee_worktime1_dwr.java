/*
 * Checks requested overtime periods against an employee's scheduled shifts, and proposes overtime
 * periods worked out from swipe data. getDWRData loads the employee's working shifts for a date
 * range and returns a localized warning for each requested period that falls inside a shift.
 * getSwipeTimeManyDays builds a working shift from the employee's time setup and swipes, derives
 * candidate overtime rows, then drops those overlapping overtime already stored (getExistOT,
 * isOverlapExistOT). Both public entry points call setUProfile first, because setDateNote,
 * getTimeRecord and getExistOT all read the profile in up.
 */
package com.daltafen.library.dwr;

import com.daltafen.library.database.DataSet;
import com.daltafen.library.databean.Mtime0;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.timeattendance.DayShift;
import com.daltafen.library.timeattendance.Shift;
import com.daltafen.library.timeattendance.SwipeData;
import com.daltafen.library.timeattendance.WorkingShift;
import com.daltafen.library.timeinterface.TimeResult;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.MyTreeMap;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class Memployee_worktime1_dwr extends DWR_base{
	
	DecimalFormat df = new DecimalFormat("0.00");
	
	/**
	 * The four arr_* arguments are parallel comma lists, so entry i of each describes one request;
	 * an empty string yields no requests and an empty result.
	 */
	public String getDWRData(String startdate,String enddate,String arr_startdate,String arr_starttime,String arr_enddate,String arr_endtime){	
		String data = "";
		this.setUProfile();
		String[] ar_sd = (arr_startdate.equals("") ? new String[0] : arr_startdate.split(","));
		String[] ar_st = (arr_starttime.equals("") ? new String[0] : arr_starttime.split(","));
		String[] ar_ed = (arr_enddate.equals("") ? new String[0] : arr_enddate.split(","));
		String[] ar_et = (arr_endtime.equals("") ? new String[0] : arr_endtime.split(","));
		
		try{
			DbRecord memployee_ot = new InitialRecord(this.up).getDbRecord("memployee_worktime1");
			memployee_ot.setColumn("*");
		    memployee_ot.set("COMPANYID",this.up.get("companyid"));
		    memployee_ot.set("EMPLOYEEID",this.up.get("employeeid"));
		    memployee_ot.setParam("date_start", startdate);
		    memployee_ot.setParam("date_end", enddate);
		    memployee_ot.search();
		    
		    memployee_ot.set("dayshift", "");
		    // The search is expected to leave the computed WorkingShift under the "ws" parameter,
		    // keyed by date string, so those keys can be matched to the request dates below.
		    WorkingShift pws = (WorkingShift)memployee_ot.getParam().get("ws");
		    
		    String key;
			DayShift dShift;
			Shift sh;
			Iterator IT = pws.keySet().iterator();
		    while(IT.hasNext()){
				key = (String)IT.next();
				// A date listed more than once is checked once per occurrence, and each matching
				// shift adds its own note, so one date can appear several times in the message.
				for (int i=0;i< ar_sd.length ;i++) {
					if(key.equals(ar_sd[i])){
						
						dShift = (DayShift)pws.get(key);
						
						String key1;
						Iterator IT1 = dShift.keySet().iterator();
						while(IT1.hasNext()){
							key1 = (String)IT1.next();
							sh = (Shift)dShift.get(key1);
							
							Float st,et;
							// Only the start and end times are read here; an entry that is not a
							// number throws, which the outer catch logs, and the message built so
							// far is then returned without its heading.
							st = Float.valueOf(ar_st[i]);
							et = Float.valueOf(ar_et[i]);
				
							// Only shifts whose event group is "T" are compared. With shift 8.00
							// to 17.00: a request from 16.00 to 19.00 matches the first test
							// because 16 lies strictly inside. A request from 17.00 to 19.00
							// matches none of the tests: it only touches the shift end, and it
							// does not cover the shift start.
							if(sh.getEventGroup().equals("T")){

								if( (st > sh.getResult_c_dt_in().getCSCTime() && st < sh.getResult_c_dt_out().getCSCTime()) 
										|| 
									(et < sh.getResult_c_dt_out().getCSCTime() && et > sh.getResult_c_dt_in().getCSCTime()) 
									){									
										data += setDateNote(ar_sd[i]) ;										
								}else if( 	(st == sh.getResult_c_dt_in().getCSCTime()  && et == sh.getResult_c_dt_out().getCSCTime() )
										){
										data += setDateNote(ar_sd[i]) ;										
								}else if( (st <= sh.getResult_c_dt_in().getCSCTime() &&  st <= sh.getResult_c_dt_out().getCSCTime()) 
										&& 
										(et >= sh.getResult_c_dt_in().getCSCTime() && et >= sh.getResult_c_dt_out().getCSCTime()) 
										){									
											data += setDateNote(ar_sd[i]) ;									
								}
							}
						}
					}
				}
			}
		    
		    // The heading is added only when at least one note exists, so an empty string means no
		    // conflict was found.
		    if(!data.equals("")){
		    	if(up.get("lang").equalsIgnoreCase("eng")){
		    		data = " Please Check Date and Time in Period OT \n"+data;
		    	}else{
		    		data = " กรุณาเช็ค เวลาการขอปฎิบัติงานล่วงเวลา ใหม่อีกครั้ง  \n"+data;
		    	}
		    	
		    }
		}catch(Exception e){
			MyLog.debug(this,e);
		}
		
		return data;
	}
			
	/**
	 * Builds one bulleted line for the given yyyymmdd-style date, shown as DD/MM/YYYY-style text,
	 * in English when the profile language is "eng" and in Thai otherwise.
	 */
	public String setDateNote(String date){
		String data = "";
		CscCalendar cs = new CscCalendar(date);
		if(up.get("lang").equalsIgnoreCase("eng")){
			data += " - "+cs.getDDMMYYYY()+" : Period Time in Shift \n" ;	
		}else{
			data += " - "+cs.getDDMMYYYY()+" : เวลาการขอโอทีอยู่ในช่วงกะการทำงาน \n" ;	
		}
		return data;
	}
	
  	/**
  	 * Returns the record even when the search finds no unique match, only logging it. null is
  	 * returned only if creating the record throws.
  	 */
  	public Mtime0 getTimeRecord(String id){
  		Mtime0 rec = null;
  		try{
  			rec = (Mtime0)new InitialRecord(this.up).getDbRecord("Mtime0");
  			rec.setColumn("*");
  			rec.set("time0id",id);
  			if (rec.search()!=1)MyLog.error("!! time0id not found "+id);
  		}catch(Exception e){
  			MyLog.error(this,e);
  		}
  		return rec;
  	}

  	/**
  	 * Each returned row has seven fields: shift date, actual in and out times, then the OT start
  	 * date and time and the OT end date and time. Times use the two-decimal format.
  	 */
  	public String[][] getSwipeTimeManyDays(String empid,String stdate,String endate){
		String[] data = null;
		String[][] result = null;
		LinkedHashMap hm = new LinkedHashMap();
		DecimalFormat df = new DecimalFormat("#0.00"); 
		
		setUProfile();

  		try{
  			DbRecord empRec = new InitialRecord(this.up).getDbRecord("MEMPLOYEE_TA");
  			empRec.setColumn("*");
  			empRec.set("employeeid",empid);
  			empRec.set("companyid",this.up.get("companyid"));
  			empRec.setParam("rsc_skip", "true");
  			empRec.search();
  			
  			CscCalendar st = new CscCalendar(stdate);
  	  		CscCalendar en = new CscCalendar(endate);
  	  		MyTreeMap mtm = new MyTreeMap() ;

  			// The employee's time0 code selects the time setup that generates the shift pattern
  			// and supplies min_ot.
  			Mtime0 timeRec = getTimeRecord(empRec.getString("time0"));
			if(timeRec != null){
				timeRec.setEmpRec(empRec);
				timeRec.setEmpSwipeTime(mtm);
			}
			
  			SwipeData SD = new SwipeData();
  			SD.setUProfile(this.up);
  			Vector v = SD.loadDataToVector(empRec.getString("employeeid"),st,en);
  			
  			SwipeData SD1 = new SwipeData();
  			SD1.setUProfile(this.up);
  			SD1.setSwipeTime(v) ;
  			
  			WorkingShift wstmp = null;
  			// The steps from here to findTime run in a fixed sequence: generate, merge shift
  			// transactions, adjust, link, build time zones and attach swipes. findTime then runs
  			// over c1 (0 on the start day) to c2 (23.59 on the end day).
  			wstmp =  timeRec.genWorkingShift(new CscCalendar(st.getTimestamp()),new CscCalendar(en.getTimestamp()),"true");
  			
  			wstmp.setUProfile(this.up);
  			wstmp.meargeWithShiftTrans(empRec,new CscCalendar(st.getTimestamp()),new CscCalendar(en.getTimestamp()));				
  			wstmp.setEmployeeid(empRec.getString("employeeid"));
  			wstmp.setEmpTimeCode(empRec.getString("time0"));
  			wstmp.setEmprec(empRec);
  			
  			wstmp.adjust(); 
  			wstmp.adjShiftByUserDefind();
  			wstmp.createLink();
  			
  			CscCalendar c1 = new CscCalendar(st.getYYYYMMDD()) ;
			c1.setCSCTime(0f);
			CscCalendar c2 = new CscCalendar(en.getYYYYMMDD()) ;
			c2.setCSCTime(23.59f);
			wstmp.genTimeZone();
			wstmp.setSwipeTrans(SD1);
			wstmp.findTime(c1,c2);
			DayShift dShift;		
			TimeResult tr;
			Iterator<?> IT = wstmp.keySet().iterator();
			String key;
			while(IT.hasNext()){
				key = (String)IT.next();				
				dShift = (DayShift)wstmp.get(key);
				
				String key1;
				Iterator IT1 = dShift.keySet().iterator();
				while(IT1.hasNext()){
					key1 = (String)IT1.next();
					tr = (TimeResult)dShift.get(key1);
					// Only results with all four shift and actual timestamps are used, and only
					// those whose shift starts within stdate..endate.
					if(tr.getResult_sh_dt_in() != null 
							&& tr.getResult_sh_dt_out() != null 
							&& tr.getResult_m_dt_in() != null
							&& tr.getResult_m_dt_out() != null) {
						
						if(tr.getResult_sh_dt_in().afterEqualsDate(new CscCalendar(stdate))
								&& tr.getResult_sh_dt_in().beforeEqualsDate(new CscCalendar(endate))
								){ 
							if(tr.getResultEventGroup().equals("T")){
								
								// Example: shift out 17.00, actual out 19.30, min_ot 1.0. The
								// actual out is later and subForHour gives 2.5 hours, which is at
								// least 1.0, so OT runs from 17.00 to 19.30.
								if(tr.getResult_sh_dt_out().beforeDateTime(tr.getResult_m_dt_out()) 
										&& tr.getResult_m_dt_out().subForHour(tr.getResult_sh_dt_out()) >= timeRec.getDouble("min_ot") ){
									data = new String[7];
									data[0] = tr.getResult_sh_dt_in().getDDMMYYYY();
									data[1] = df.format(tr.getResult_m_dt_in().getCSCTime());
									data[2] = df.format(tr.getResult_m_dt_out().getCSCTime());
									
									data[3] = tr.getResult_sh_dt_out().getDDMMYYYY();
									data[4] = df.format(tr.getResult_sh_dt_out().getCSCTime());
									data[5] = tr.getResult_m_dt_out().getDDMMYYYY();
									data[6] = df.format(tr.getResult_m_dt_out().getCSCTime());
									// Rows are keyed by the day key, so a later qualifying shift
									// on the same day replaces an earlier one.
									hm.put(key, data);
								}
								
								
							}else if(tr.getResultEventGroup().equals("H") || tr.getResultEventGroup().equals("I")){
								if(! tr.getResult_m_dt_in().equalsDateTime(tr.getResult_m_dt_out())){
									data = new String[7];
									data[0] = tr.getResult_sh_dt_in().getDDMMYYYY();
									data[1] = df.format(tr.getResult_m_dt_in().getCSCTime());
									data[2] = df.format(tr.getResult_m_dt_out().getCSCTime());
									
								
									// OT starts at the shift start if the employee arrived at or
									// before it. If the arrival falls in the mid-day stop zone, OT
									// starts at that zone's end. Otherwise it starts at the
									// arrival time.
									if(tr.getResult_m_dt_in().beforeEqualsDateTime(tr.getResult_sh_dt_in())){
										data[3] = tr.getResult_sh_dt_in().getDDMMYYYY();
										data[4] = df.format(tr.getResult_sh_dt_in().getCSCTime());
									}else{										
										if(tr.getResult_m_dt_in().isInRange(tr.getResultMidDayStop().getBeginZone(), tr.getResultMidDayStop().getEndZone())){
											data[3] = tr.getResultMidDayStop().getEndZone().getDDMMYYYY();
											data[4] = df.format(tr.getResultMidDayStop().getEndZone().getCSCTime());
										}else{
											data[3] = tr.getResult_m_dt_in().getDDMMYYYY();
											data[4] = df.format(tr.getResult_m_dt_in().getCSCTime());
										}
									}
									
									data[5] = tr.getResult_m_dt_out().getDDMMYYYY();
									data[6] = df.format(tr.getResult_m_dt_out().getCSCTime());
									hm.put(key, data);
								}
							}
						}
					}
				}
			}
			
			Map.Entry pair ;			
			// LinkedHashMap iteration keeps the order in which days were first inserted.
			Iterator it = hm.entrySet().iterator();
	
			result = new String[hm.size()][2];
			int i = 0;
			while (it.hasNext()) {
				pair = (Map.Entry)it.next();
				result[i] = (String[])pair.getValue();
				i++;
			}
			
			List<CscCalendar[]> otList = getExistOT(empid,st,en);

			// keep only periods that do not overlap an already requested OT
			List<String[]> r = new ArrayList<String[]> ();
			String[] p ;
			for (int k = 0;k<result.length;k++) {
				p = result[k];

				// A row is kept unless it overlaps an OT period already stored for the employee.
				if(!isOverlapExistOT(p,otList)){
					r.add(p);
				}
				
			}
			result = new String[r.size()][];
			int count = 0 ;
			for(String[] rs:r){
				result[count]=rs;
				count++;
			}
			
			return result;

  		}catch(Exception e){
  			MyLog.error(this,e);
  		}
  		return result;
  	}

  	/**
  	 * Rebuilds the proposed period from fields 3 to 6. It counts as an overlap if either end lies
  	 * inside a stored period, or a stored period's start lies inside it. If parsing fails, it
  	 * returns false, so the row is kept.
  	 */
  	private boolean isOverlapExistOT(String[] p,List<CscCalendar[]> otlist){

  		try{
			CscCalendar ot_st = new CscCalendar(p[3]);
			ot_st.setCSCTime(Float.parseFloat(p[4]));
			CscCalendar ot_en = new CscCalendar(p[5]);
			ot_en.setCSCTime(Float.parseFloat(p[6]));

  	  		for( CscCalendar[] c : otlist ){  			
  	  			if(ot_st.isInRange(c[0], c[1]) || ot_en.isInRange(c[0], c[1]) || c[0].isInRange(ot_st, ot_en)){
  	  				return true;
  	  			}
  	  		}

  	  		return false;
  		}catch(Exception e){
  			MyLog.error(this,e);
  		}
  		return false;
  	}
  	
  	/**
  	 * Reads the stored OT periods whose start_date lies between st and en, each as a start and end
  	 * calendar pair.
  	 */
  	private List<CscCalendar[]> getExistOT (String emp,CscCalendar st,CscCalendar en){
  		List<CscCalendar[]> l = new ArrayList<CscCalendar[]>();
  		DataSet ds = null;
  		try{
  			// escape quotes so the employee id cannot break out of the literal
  			String safeEmp = emp == null ? null : emp.replace("'", "''");
  			String sql = "select m1.START_DATE,m1.START_TIME,m1.END_DATE,m1.END_TIME " ;
			sql += " from TOT_M_DATE0 m0";
			// With the left join, a header without detail rows yields null columns. Parsing those
			// throws, so the inner catch logs the row and skips it.
			sql += " left join TOT_M_DATE1 m1 on m0.OTID = m1.OTID";
			sql += " where m0.EMPLOYEEID = '"+safeEmp+"'";
			sql += " and start_date >= '"+st.getYYYYMMDD()+"'";
			sql += " and start_date <= '"+en.getYYYYMMDD()+"'";
			
			ds = new DataSet (sql,up.getDbName(),"tot_m_date0") ;
			ds.setFetchAll(false);
			ds.initConnection(this.up);
			
			
			while (ds.next()){
	            try {
					CscCalendar start_date = new CscCalendar(ds.getString("start_date")) ;
					CscCalendar end_date = new CscCalendar(ds.getString("end_date")) ;
					start_date.setCSCTime(Float.parseFloat(ds.getString("start_time")));
					end_date.setCSCTime(Float.parseFloat(ds.getString("end_time")));
					
					CscCalendar[] c = new CscCalendar[2];
					c[0] = start_date;
					c[1] = end_date;
					
	            	l.add(c);
	            } catch(Exception ex){
	            	MyLog.error(this,ex);
	            }
			}
			
  			
  		}catch(Exception e){
  			MyLog.error(this,e);
  		}finally{
			if(ds != null){
				ds.closeConnection();
			}
  		}
  		return l;
  	}
  	
  		
}
