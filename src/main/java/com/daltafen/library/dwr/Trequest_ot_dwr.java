/*
 * Serves JSON calls for overtime requests: for an employee and a set of dates it returns the
 * planned shift details of each day, and whether a resignation is in effect on each date.
 * getWorkShift merges the requested dates into runs of consecutive days and calls getShift once
 * per run. getShift builds the employee's working shift from the Mtime0 time code and flattens
 * each qualifying shift into a map of strings. chkResign tests each date against TADJPOSITION
 * through checkResignExists. The two _boss methods take a map of several employees' requests, call
 * the single-employee method once per entry, and nest each result under its key.
 */
package com.daltafen.library.dwr;

import com.daltafen.library.databean.Mtime0;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.timeattendance.DayShift;
import com.daltafen.library.timeattendance.Shift;
import com.daltafen.library.timeattendance.TimeZone;
import com.daltafen.library.timeattendance.WorkingShift;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utility.gson.CastEmpMultiDate;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;

public class Trequest_ot_dwr extends DWR_base{
    private HashMap param;

    /**
     * Loads the user profile at construction so up is ready before any query runs.
     */
    public Trequest_ot_dwr() {
        setUProfile();
    }
    
    /**
     * Expects JSON holding empid and a date field whose value parses as a map of keys to date
     * strings. That parsing sits outside the try, so malformed input or a missing empid throws to
     * the caller; later failures are logged and yield an empty string.
     */
    public String getWorkShift(String requestJson){
    	String result = "";
    	   Gson gson = new GsonBuilder().serializeNulls().create();
    	   HashMap request = gson.fromJson(requestJson, HashMap.class);
    	   String emp =  request.get("empid").toString();
    	   String dateJson =  request.get("date").toString();
    	   // TreeMap orders entries by key, not by date value, so only dates that also follow each
    	   // other in key order can join the same run.
    	   TreeMap tm= gson.fromJson(dateJson, TreeMap .class);
    	   HashMap hm = new HashMap();
    	   String answer = "";
    	   CscCalendar c = new CscCalendar();
    	   CscCalendar sday = new CscCalendar();
    	   HashMap hmDay = new HashMap();

    	try {
    	   String lastkey = "";
    	   Iterator it = tm.keySet().iterator();
    	   while(it.hasNext()){
    	    String k = it.next().toString();
    	    String value = tm.get(k).toString();
    	    // sday is reused for every date, and c, when set, is the end object stored inside hm,
    	    // so incDate on it extends that stored run in place.
    	    sday.setCscCalendar(value);
    	    c = null;
    	    HashMap h = null;
    	    boolean isNew = false;
    	   
    	    // A date equal to the current run's end extends the run by one day; anything else
    	    // starts a new run keyed by its start date. Example: keys holding the 1st, 2nd and 4th
    	    // of a month give runs 1st to 3rd and 4th to 5th.
    	    if(hm.containsKey(lastkey)){
    	     h = (HashMap) hm.get(lastkey);
    	     c = (CscCalendar) h.get("end");
    	     if(c.equalsDate(sday)){
    	      c.incDate();
    	     } else {
    	      isNew = true;
    	     }
    	    } else {
    	      isNew = true;
    	    }
    	   
    	    if(isNew){
    	     CscCalendar start = new CscCalendar(value);
    	     CscCalendar end = new CscCalendar(value);
    	     // A new run covers one day, and end is set to the following day, so each run's end is
    	     // exclusive.
    	     end.incDate();
    	     lastkey = start.getYYYYMMDD();
    	     HashMap hm1 = new HashMap();
    	     hm1.put("start", start);
    	     hm1.put("end", end);
    	     hm.put(lastkey, hm1);
    	    }
    	   }
    	   Iterator isHM = hm.keySet().iterator();
    	   while(isHM.hasNext()){
    	    String key1 = isHM.next().toString();
    	    HashMap keyHM = (HashMap) hm.get(key1);
    	    CscCalendar valST = (CscCalendar) keyHM.get("start");
    	    CscCalendar valED = (CscCalendar) keyHM.get("end");
    	    // Each run is fetched separately, and putAll lets a later run overwrite an earlier
    	    // run's entry for the same day key.
    	    HashMap tmp = getShift(emp, valST.getYYYYMMDD(), valED.getYYYYMMDD());
    	    hmDay.putAll(tmp);
    	    
    	   }
    	    // Maps each day key of the working shift to its detail map; with no dates, or no
    	    // matching employee, this is {}.
    	    result = gson.toJson(hmDay);
    	   
    	} catch (Exception e) {  
    	     MyLog.error(this, e);
    	    
    	}
    	   return result; 
    	  
    }
    
    
    /**
     * Returns a map keyed by the working shift's day keys, each entry holding string details of
     * one shift. It stays empty unless search() reports exactly one employee row and exactly one
     * Mtime0 row for the profile's company. On an error, the failure is logged and whatever was
     * collected so far is returned.
     */
    public HashMap getShift(String emp,String startdate,String enddate) {
        HashMap shifts = new HashMap();
        try{       
            DbRecord dbCost=null;
            DbRecord dbEMP = new InitialRecord(up).getDbRecord("MEMPLOYEE");
            dbEMP.setColumn("employeeid,time0,companyid,status,startdate,resigndate,costcenter,emp_every,emp_prefix,fname,lname,efname,elname,fullname,bu1");
            dbEMP.set("EMPLOYEEID",emp);
            dbEMP.set("companyid",up.get("companyid"));

            if(dbEMP.search()==1){
                String fullname = dbEMP.getString("fullname");
                Mtime0 recTI = (Mtime0) new InitialRecord(up).getDbRecord("Mtime0");
                recTI.setColumn("*");
                recTI.set("time0id",dbEMP.getString("time0"));
                recTI.set("companyid",up.get("companyid"));
                if (recTI.search()==1){
                    recTI.setEmpRec(dbEMP);
                    CscCalendar cs1=new CscCalendar(startdate);
                    CscCalendar cs2=new CscCalendar(enddate);
                    // cs1 is moved back one day before generation, so the shifts are built from
                    // the day before startdate through enddate.
                    cs1.decDate();
                    WorkingShift ws=recTI.genWorkingShift(cs1,cs2,"true");
                    
                    if (!ws.isEmpty()){
                        // The profile, employee record and id are set on the working shift before
                        // adjust, overlapChecking, createLink and genTimeZone run, and all of
                        // these run before any shift values are read below.
                        ws.setUProfile(up);
                        ws.setEmprec(dbEMP);
                        ws.setEmployeeid(emp);
                        ws.adjust();
                        ws.overlapChecking();
                        ws.createLink();
                        ws.genTimeZone();
                        
                        Iterator it2 = ws.keySet().iterator();
                        while (it2.hasNext()){    
                            String key2=(String) it2.next();
                            DayShift ds = (DayShift) ws.get(key2);
                            Iterator it_ds = ds.keySet().iterator();
                            
                            while(it_ds.hasNext()){
                                String key_ds=(String) it_ds.next();
                                Shift sh = (Shift) ds.get(key_ds);
                                CscCalendar start_date =  sh.get_c_dt_in();
                                CscCalendar end_date =  sh.get_c_dt_out();
                                
                                // The cost-centre record is created once per call and reused; it
                                // is searched again for each shift with the employee's cost centre
                                // and the profile company.
                                if (dbCost == null) {
                                    dbCost = new InitialRecord(up).getDbRecord("MCOSTCENTER0");
                                    dbCost.setColumn("costcenterid,tdesc,edesc");
                                }
                                
                                dbCost.set("costcenterid",dbEMP.getString("costcenter"));
                                dbCost.set("companyid",up.getCompanyid());
                                dbCost.search();
                                
                                //Format Time to 0.00					
                                DecimalFormat df = new DecimalFormat("0.00");
                                // Start and end times go through the 0.00 format, so 8.5 becomes
                                // 8.50. The break and zone times below use String.valueOf and keep
                                // their default number text, without fixed decimals.
                                String start_time = df.format(start_date.getCSCTime());
                                String end_time = df.format(end_date.getCSCTime());
                                
                                String EventGroup = sh.getEventGroup();
                                if(sh==null){
                                }else if(EventGroup.equals("T") || EventGroup.equals("H") || EventGroup.equals("I") || EventGroup.equals("O")){
                                    TimeZone tz = sh.getMidDayStop();
                                    CscCalendar break_start_date = tz.getBeginZone(); 
                                    CscCalendar break_end_date = tz.getEndZone();                                        
                                    CscCalendar time_in_begin = sh.getBeginingInZoneTime(); 
                                    CscCalendar time_in_end = sh.getEndingInZoneTime();
                                    CscCalendar time_out_begin = sh.getBeginingOutZoneTime();
                                    CscCalendar time_out_end = sh.getEndingOutZoneTime();
                                    
                                    String break_start_time = String.valueOf(break_start_date.getCSCTime());
                                    String break_end_time = String.valueOf(break_end_date.getCSCTime());
                                    String time_in_begin_time = String.valueOf(time_in_begin.getCSCTime());
                                    String time_out_end_time = String.valueOf(time_out_end.getCSCTime());
                                    
                                    String isOT = sh.getDocType();
                                    String isTime0id = sh.getTimeCode();
                                    String isRSC = dbEMP.getString("bu1");
                                    

                                    HashMap dHM =null;
                                    if (dHM==null){
                                        dHM = new HashMap();
                                    }
                                    
                                    dHM.put("time0id",isTime0id);
                                    dHM.put("start_date",start_date.getYYYYMMDD());
                                    dHM.put("end_date",end_date.getYYYYMMDD());
                                    dHM.put("start_time",start_time);
                                    dHM.put("end_time",end_time);
                                    dHM.put("break_start_date",break_start_date.getYYYYMMDD());
                                    dHM.put("break_end_date",break_end_date.getYYYYMMDD());
                                    dHM.put("break_start_time",break_start_time);
                                    dHM.put("break_end_time",break_end_time);
                                    dHM.put("time_in_date",time_in_begin.getYYYYMMDD());
                                    dHM.put("time_out_date",time_out_end.getYYYYMMDD());
                                    dHM.put("time_in_begin_time",time_in_begin_time);
                                    dHM.put("time_out_end_time",time_out_end_time);
                                    dHM.put("day_type",EventGroup);
                                    dHM.put("costcenterid",dbCost.getString("costcenterid"));
                                    dHM.put("cost_tdesc",dbCost.getString("tdesc"));
                                    dHM.put("emp_every",dbEMP.getString("emp_every"));
                                    dHM.put("fullname", fullname);
                                    // OT is set to True only for document types OM, O and B; for
                                    // any other type, or a null type, the key is left out rather
                                    // than set to false.
                                    if(isOT == null ? false : isOT.equals("OM") ? true :isOT.equals("O") ? true : isOT.equals("B") ? true :false){// Check OT
                                        dHM.put("OT", "True");
                                    }
                                    dHM.put("isrsc", isRSC);
                                    
                                    // Entries are keyed by day, so when one day holds several
                                    // qualifying shifts, the last one iterated replaces the
                                    // earlier ones.
                                    shifts.put(key2,dHM);
                                }
                            } 
                        }
                    }
                }
            }
        } catch (Exception e){
            MyLog.error(this, e);
        }
        
        return shifts;
    }
        //Get Time For Loop จากหัวหน้า
        public String getWorkShift_boss(String requestJson){
        // The input maps each caller-chosen key to one employee's request. Each value is turned
        // into text, parsed as CastEmpMultiDate, re-serialised and passed to getWorkShift, and the
        // returned JSON is parsed back and nested under the same key.
        String result = "";
        Gson gson = new GsonBuilder().serializeNulls().create();
        HashMap hm_plan = new HashMap();
        HashMap hm_emp = new HashMap();
        try {
            HashMap hm_obj = gson.fromJson(requestJson, HashMap.class);
            Iterator it_obj = hm_obj.keySet().iterator();
            while (it_obj.hasNext()){
                String  key_obj = it_obj.next().toString();
                String value_obj = hm_obj.get(key_obj).toString();
                CastEmpMultiDate hm_value_obj = gson.fromJson(value_obj, CastEmpMultiDate.class);
                String str_obj= gson.toJson(hm_value_obj);
                String result_obj = getWorkShift(str_obj);
                HashMap hm_result=gson.fromJson(result_obj, HashMap.class);
                hm_emp.put(key_obj,hm_result);
                // hm_plan takes all of hm_emp on every pass, so at the end both hold the same
                // entries; any exception stops the loop and leaves the result an empty string.
                hm_plan.putAll(hm_emp);
                
            } result=gson.toJson(hm_plan);
        }catch (Exception e){
           MyLog.error(this,e);   
        }return result;
        }
    /** Checks whether a resignation adjustment (ADJ_TYPE 30) takes effect on or before the given date.
     * @param employeeid
     * @param strDateYYYYMMDD
     * @return
     */
    private boolean checkResignExists(String employeeid, String strDateYYYYMMDD) {
        // Each call opens its own inquiry and closes it in finally. If the query fails, the error
        // is logged and false is returned.
        DbInquiry inq = (new InitialInquiry(up)).getDbInquiry("TADJPOSITION");
        // Quotes in the date and employee id are doubled before embedding, and any matching row
        // with ADJ_TYPE 30 makes the result true.
        String filter = "ADJ_TYPE = '30' and CONVERT(VARCHAR(10),EFF_DATE,110) <= CONVERT(VARCHAR(10),'"+strDateYYYYMMDD.replace("'", "''")+"',110) and EMPLOYEEID = '"+employeeid.replace("'", "''")+"'"; 
        
        boolean flag = false;
        try {
            inq.setColumn("*");
            inq.setFilter(filter);
            inq.refresh();
            flag = inq.next();
        } catch (Exception e) {
            MyLog.error(this,up,e);
        } finally {
            if(inq!=null){
                inq.closeConnection();
            }
        }
        return flag;
    }
    
    /**
     * Expects the same empid and date JSON as getWorkShift. Each date string is read by position
     * (characters 0-1 as day, 3-4 as month, 6-9 as year) and rebuilt as year-month-day for
     * checkResignExists. A value shorter than ten characters throws, and the error is logged.
     */
    public String chkResign(String requestJson) {
        String result = "";
        // flag is set once and never reset inside the loop, so once a date finds a resignation,
        // that key and every later key in TreeMap order map to 1, while earlier keys map to 0.
        String flag = "0";

        Gson gson = new GsonBuilder().serializeNulls().create();
        HashMap objMap =gson.fromJson(requestJson, HashMap.class);
        String emp =  objMap.get("empid").toString();
        String dateJson =  objMap.get("date").toString();
        TreeMap tm= gson.fromJson(dateJson, TreeMap .class);
        HashMap resultMap = new HashMap();
        
        try {
            Iterator it = tm.keySet().iterator();
            while(it.hasNext()){
                String k = it.next().toString();
                String valueDate = tm.get(k).toString();
                String strDateYYYYMMDD= valueDate.substring(6, 10)+"-"+valueDate.substring(3, 5)+"-"+valueDate.substring(0, 2);
                if(checkResignExists(emp, strDateYYYYMMDD)){
                    flag = "1";
                }
                resultMap.put(k, flag); 
                // The JSON is rebuilt after every date, so an exception midway returns the map as
                // of the last completed date; with no dates the result stays empty.
                result = gson.toJson(resultMap);
            }
        }catch (Exception e) {
            MyLog.error(this,e);
        }
        return result; //ต้องให้แปลงJsonกลับเอง
    }
    
    //จากหัวหน้า
    public String chkResign_boss (String requestJson) {
        // Uses the same per-key handling as getWorkShift_boss, but calls chkResign and nests each
        // date-to-flag map under its employee key.
        String result = "";
        Gson gson = new GsonBuilder().serializeNulls().create();
        HashMap hm_plan = new HashMap();
        HashMap hm_emp = new HashMap();
        try{
            HashMap hm_obj = gson.fromJson(requestJson, HashMap.class);
            Iterator it_obj = hm_obj.keySet().iterator();
            while (it_obj.hasNext()){
                String key_obj = it_obj.next().toString();
                String value_obj = hm_obj.get(key_obj).toString();
                CastEmpMultiDate hm_value_obj = gson.fromJson(value_obj, CastEmpMultiDate.class);
                String str_obj = gson.toJson(hm_value_obj);
                String result_obj = chkResign(str_obj);
                HashMap hm_result = gson.fromJson(result_obj, HashMap.class);
                hm_emp.put(key_obj, hm_result);
                hm_plan.putAll(hm_emp);
            }result = gson.toJson(hm_plan);
        }catch (Exception e){
            MyLog.error(this,e);
        }return result;
    }
}
