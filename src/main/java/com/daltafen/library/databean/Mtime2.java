/*
 * Holds one month of time-code assignments, with up to three time codes and work areas for each
 * day of the month, and turns them into shifts and checks. generateDayShift reads the day's three
 * slots, loads each code's Mtime1 rows into the caller's hmData1 on first use, and lets the Mtime1
 * record for the weekday build that slot's shifts. The results of all slots are merged into one
 * DayShift. getField answers any field name containing "desc" with the Mtime0 description of a
 * slot's code, cached per code. Insert and update triggers verify every filled slot against
 * Mtime0, and getActualTime0 picks the slot whose Mtime1 period contains a given moment.
 */
package com.daltafen.library.databean;

import com.daltafen.library.database.FieldManager;
import com.daltafen.library.database.MyHashMap;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.RecordCmp;
import com.daltafen.library.timeattendance.DayShift;
import com.daltafen.library.timeattendance.Shift;
import com.daltafen.library.timeinterface.GenDayShift;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.MyTreeMap;

import java.text.DecimalFormat;
import java.util.HashMap;

public class Mtime2 extends RecordCmp implements GenDayShift, DbRecord{

    /**
     * Created on the first loadTime1Data call and reused afterwards; only its filter changes
     * between time codes.
     */
    private DbInquiry   inqTime1    = null;
    /**
     * Created lazily by getField or chkInqTime with the same table and columns, then shared by
     * description lookups and save checks.
     */
    private DbInquiry   inqTime0    = null;
    /**
     * The employee data and the Mtime0 record are handed to every Mtime1 record before it
     * generates shifts for a day.
     */
    private HashMap hmEmp = null;
    private Mtime0 mt = null;
    public Mtime2() {
        super("Mtime2", "Mtime2 Table");
    }
    /**
     * Cache of descriptions keyed by time code value, filled by getField so that each code is
     * queried once per instance.
     */
    private  MyHashMap hm = new MyHashMap();
    /**
     * Field names pad the day to two digits, so day 5 slot 2 reads time052 and day 15 slot 2 reads
     * time152.
     */
    private String getTimeShiftCode(int d,int id) {

        if(String.valueOf(d).length()==1){
            return getString("time0" + d + id);
        }else{
            return getString("time" + d + id);
        }
    }


    /**
     * Same padding as getTimeShiftCode, e.g. day 7 slot 3 reads workarea073.
     */
    private String getWorkareCode(int d,int id){

            if(String.valueOf(d).length()==1){
                return getString("workarea0" + d + id);
            }else{
                return getString("workarea" + d + id);
            }
    }
    /**
     * This variant only returns an empty DayShift for the given date.
     * @return DayShift day.
     */
    @Override
    public DayShift generateDayShift(String time0id, CscCalendar date, HashMap holidayHM,Shift lastShift,String type,HashMap hmData1,String workarea,CscCalendar sDate,CscCalendar eDate){

       // Every argument except date is ignored.
       return new DayShift(date);

    }

    /**
     * Generate DayShift for the given date by combining the shifts of up to three time codes of that day.
     * @param hmData1 - HashMap of Mtime1 records per time code, filled on demand.
     * @return DayShift day.
     */
    @Override
    public DayShift generateDayShift(String time0id, CscCalendar date, HashMap holidayHM,String type,HashMap hmData1,String workarea,CscCalendar sDate,CscCalendar eDate){
        // lastShift carries the latest shift built so far, so slots 2 and 3 can see what the
        // earlier slots produced.
        Shift lastShift = null;
        String keyShift = "";
        DayShift dShift = new DayShift(date);
        String time0tmp = getTimeShiftCode(date.getDate(),1);
        String workareatmp = getWorkareCode(date.getDate(),1);
        // An empty code, or the text "null" in any letter case, means the slot is unused and is
        // skipped.
        if (!time0tmp.equalsIgnoreCase("null") && !time0tmp.equalsIgnoreCase("")) {
            try {
                  // Loading adds to and returns the caller's map, so later slots and later days
                  // reuse the same Mtime1 rows.
                  if (!hmData1.containsKey(time0tmp)) {
                     hmData1 = loadTime1Data(time0tmp, hmData1);
                }
                // The row is chosen by weekday; if the code has no row for that weekday, the null
                // record throws on use and the catch below skips the slot.
                DbRecord recTime = (DbRecord) ((HashMap) hmData1.get(time0tmp)).get(String.valueOf(date.getCSCDOW()));
                GenDayShift rec = (GenDayShift) recTime;
                rec.setEmpRecord(hmEmp);
                rec.setMtime0(mt);
                // Slot 1 uses the overload without a previous shift, and its result becomes the
                // base DayShift.
                dShift = rec.generateDayShift(time0tmp, new CscCalendar(date.getDDMMYYYY()), holidayHM,type, hmData1, workareatmp, sDate, eDate);
                // The last key of the DayShift gives the shift passed on to the next slot.
                if (dShift != null && !dShift.isEmpty()) {
                    keyShift = (String) dShift.lastKey();
                    lastShift = (Shift) dShift.get(keyShift);
                }
            } catch (Exception e) {
                MyLog.error(this,e);
            }
        }
        time0tmp = getTimeShiftCode(date.getDate(),2);
        workareatmp = getWorkareCode(date.getDate(),2);
        if (!time0tmp.equalsIgnoreCase("null") &&  !time0tmp.equalsIgnoreCase("")) {
            try {
                if (!hmData1.containsKey(time0tmp)) {
                      hmData1 = loadTime1Data(time0tmp, hmData1);
                }
                DbRecord recTime = (DbRecord) ((HashMap) hmData1.get(time0tmp)).get(String.valueOf(date.getCSCDOW()));
                GenDayShift rec = (GenDayShift) recTime;
                rec.setEmpRecord(hmEmp);
                rec.setMtime0(mt);
                // Later slots receive lastShift, and their shifts are then merged into dShift by
                // addShift.
                DayShift ds2   = rec.generateDayShift(time0tmp, new CscCalendar(date.getDDMMYYYY()), holidayHM, lastShift,type, hmData1, workareatmp, sDate, eDate);
                 dShift.addShift(dShift, ds2);
                if (dShift != null && !dShift.isEmpty()) {
                    keyShift = (String) dShift.lastKey();
                    lastShift = (Shift) dShift.get(keyShift);
                }
                // The merged day keeps the earliest shift date of any slot.
                if (ds2.getShiftDate().before(dShift.getShiftDate())){
                    dShift.setShiftDate(ds2.getShiftDate());
                }

            } catch (Exception e) {
                MyLog.error(this,e);
            }
        }
        // Slot 3 repeats the slot 2 steps with the shift left by slots 1 and 2.
        time0tmp = getTimeShiftCode(date.getDate(),3);
        workareatmp = getWorkareCode(date.getDate(),3);
        if (!time0tmp.equalsIgnoreCase("null") &&  !time0tmp.equalsIgnoreCase("")) {
            try {
            if (!hmData1.containsKey(time0tmp)) {
                        hmData1 = loadTime1Data(time0tmp, hmData1);
                  }

                DbRecord recTime = (DbRecord) ((HashMap) hmData1.get(time0tmp)).get(String.valueOf(date.getCSCDOW()));
                GenDayShift rec = (GenDayShift) recTime;
                rec.setEmpRecord(hmEmp);
                rec.setMtime0(mt);
                DayShift ds3    = rec.generateDayShift(time0tmp, new CscCalendar(date.getDDMMYYYY()), holidayHM, lastShift,type, hmData1, workareatmp, sDate, eDate);
                dShift.addShift(dShift, ds3);
                if (dShift != null && !dShift.isEmpty()) {
                    keyShift = (String) dShift.lastKey();
                    lastShift = (Shift) dShift.get(keyShift);
                }
                 if (ds3.getShiftDate().before(dShift.getShiftDate())){
                    dShift.setShiftDate(ds3.getShiftDate());
                }
            } catch (Exception e) {
                MyLog.error(this,e);
            }
        }
        return dShift;
    }

       /**
        * trSwipe is not used; the call is passed to the eight-argument builder.
        */
       @Override
    public  DayShift generateDayShift(String time0id, CscCalendar date, HashMap holidayHM, String type, HashMap hmData1, String workarea, CscCalendar sDate, CscCalendar eDate, MyTreeMap trSwipe){
        return generateDayShift( time0id,  date,  holidayHM,  type,  hmData1,  workarea,  sDate,  eDate);
    }
    /**
     * Both lastShift and trSwipe are dropped, so the day is built only from this record's own
     * slots.
     */
    @Override
    public  DayShift generateDayShift(String time0id, CscCalendar date, HashMap holidayHM,Shift lastShift,String type,HashMap hmData1,String workarea,CscCalendar sDate,CscCalendar eDate, MyTreeMap trSwipe){
        return generateDayShift( time0id,  date,  holidayHM,  type,  hmData1,  workarea,  sDate,  eDate);
    }
    /**
     * Load Mtime1.
     * @param hm
     */
    private HashMap loadTime1Data(String timeCode,HashMap hm) {
        try {
            HashMap hmDay = new HashMap();
            // Set up once; the schema comes from the user profile and param from this record.
            if(inqTime1 == null){
            inqTime1 = new InitialInquiry(userPro).getDbInquiry();
            inqTime1.setParam(param);
            inqTime1.setSchemaName(userPro.getSchemaName());
            inqTime1.initMyTable("Mtime1","","");
            inqTime1.setColumn("*");
            }
            // Quotes in the code are doubled before the code is placed in the filter.
            inqTime1.setFilter("time0id='"+timeCode.replace("'", "''")+"'");
            inqTime1.refresh();
            while (inqTime1.next()) {
                // Rows are keyed by dayweekid, so a repeated dayweekid keeps the later row; each
                // stored value comes from cloneRecord(false) rather than the live current record
                // of the shared inquiry.
                hmDay.put(inqTime1.getString("dayweekid"), inqTime1.getCurrentDbRecord().cloneRecord(false));
            }
            hm.put(timeCode, hmDay);
            return hm;
        } catch (Exception e) {
           MyLog.error(this,e);
        }
        return hm;
    }

     @Override
    public FieldManager getField(String fieldName) {
        // The language comes from the __language parameter when present, otherwise from the
        // profile's lang; only "eng" selects edesc.
        String Lang = param.containsKey("__language") ? (String) param.get("__language") : getUProfile().get("lang");
        FieldManager fm = super.getField(fieldName);

        // Any name containing desc in any case is treated as a description, and the text before it
        // names the slot field, e.g. time051desc reads the code in time051.
        if(fieldName.toLowerCase().indexOf("desc")>-1){
             String time0 = fieldName.substring(0, fieldName.toLowerCase().indexOf("desc"));
            // The field from super is replaced by a new 100-character working field that will hold
            // the description.
            fm = initField("String",fieldName,100,0,"Description");
            fm.setWorking(true);
            fm.setUProfile(userPro);
            try {
                // Only codes not yet cached are queried; the cache key is the code value, not the
                // field name.
                if(!hm.containsKey(getString(time0))){

            if(inqTime0 == null){
            inqTime0 = new InitialInquiry(userPro).getDbInquiry();
            inqTime0.setParam(param);
            inqTime0.setSchemaName(userPro.getSchemaName());
            inqTime0.initMyTable("Mtime0","","");
            inqTime0.setColumn("time0id,companyid,tdesc,edesc");
            }
              inqTime0.setFilter("time0id='"+String.valueOf(getString(time0)).replace("'", "''")+"'");
            inqTime0.refresh();
            // If several Mtime0 rows match, the description of the last one stays in the cache.
            while(inqTime0.next()) {
                 if(Lang.equalsIgnoreCase("eng")){
                     hm.put(getString(time0),inqTime0.getString("edesc"));
                 }else{
                    hm.put(getString(time0),inqTime0.getString("tdesc"));
                 }
            }
                }

                fm.set(hm.getString(getString(time0)));
            } catch (Exception ex) {
                MyLog.error(this,ex);
            }
        }
        return fm;
    }


    /**
     * Creates inqTime0 when getField has not already done so; a failure is logged at debug level
     * only.
     */
    private void chkInqTime(){
        try {
            if(inqTime0 == null){
            inqTime0 = new InitialInquiry(userPro).getDbInquiry();
            inqTime0.setParam(param);
            inqTime0.setSchemaName(userPro.getSchemaName());
            inqTime0.initMyTable("Mtime0","","");
            inqTime0.setColumn("time0id,companyid,tdesc,edesc");
            }
        } catch (Exception e) {
            MyLog.debug(this, e);
        }
    }
    /**
     * Check if Mtime0 exists.
     * @return
     * @throws java.lang.Exception
     */
    @Override
    protected  boolean preInsertTrigger() throws Exception  {
        boolean result =  super.preInsertTrigger();
        // The super trigger still runs, but the returned outcome is the one from beforeSave.
        result = beforeSave();
        return result;

    }

    /**
     *  Check if Mtime0 exists.
     * @return
     * @throws java.lang.Exception
     */
    @Override
    protected boolean preUpdateTrigger() throws Exception {
        boolean result = super.preUpdateTrigger();
        // As on insert, the result of beforeSave replaces the super result.
        result = beforeSave();
        return result;
    }


    /**
     * Checks all 93 fields from time011 to time313, three slots for each day 01 to 31, and returns
     * false at the first code that has no Mtime0 row.
     */
    private boolean beforeSave() {
        boolean result = true;
        try {
            String fieldName = "";
            String fieldValue = "";
            DecimalFormat df = new DecimalFormat("00");
            HashMap hmTime0 = new HashMap();
            // hmTime0 remembers codes already found, so a code repeated across days costs only one
            // query.
            for (int i = 1; i < 4; i++) {
                for (int j = 1; j < 32; j++) {
                    fieldName = "time" + df.format(j) + i;
                    fieldValue = getString(fieldName);
                    // Empty values and the exact text NONE are skipped; this comparison is
                    // case-sensitive.
                    if (!hmTime0.containsKey(fieldValue) && !fieldValue.equals("") && !fieldValue.equals("NONE")) {
                        chkInqTime();
                        inqTime0.setFilter("time0id = '" + fieldValue.replace("'", "''") + "'");
                        inqTime0.refresh();
                            if (!inqTime0.next()) {
                                // The message date is built from the loop day and the record's
                                // monthid and yearid, e.g. day 4 of month 2 gives 4-2-year before
                                // formatting.
                                String error = "Time code in " + new CscCalendar(j + "-" + getString("monthid") + "-" + getString("yearid")).getDDMMYYYY() + " is wrong.";
                                MyLog.error(this,error);
                                MyLog.debug(this,error);
                                return false;
                            }
                            hmTime0.put(fieldValue, inqTime0.getString("tdesc"));
                    }
                }
            }
            return result;
        } catch (Exception e) {
            // Any exception is logged at debug level and the method returns true.
            MyLog.debug(this, e);
        }
        return result;
    }
 /**
  * Returns the time code of the day whose period contains the given date-time,
  * otherwise the last time code that has a period.
  */
 public String getActualTime0(CscCalendar cs){
        String tmp = "";
        try {
        // The three slot fields are read with cs.getDD() as the day part.
        String time01 = getString("time" + cs.getDD()+"1");
        String time02 = getString("time" + cs.getDD()+"2");
        String time03 = getString("time" + cs.getDD()+"3");
        // Each slot's period comes from a fresh Mtime1 query; a missing or failed lookup leaves an
        // empty map, and that slot is skipped.
        HashMap hm1 = getPeriodTime(time01,cs);
        HashMap hm2 = getPeriodTime(time02,cs);
        HashMap hm3 = getPeriodTime(time03,cs);
        CscCalendar st = null;
        CscCalendar en = null;


              // Slots are tried in order 1, 2, 3; the first whose period contains cs wins, and tmp
              // holds the last slot that had a period.
              if(hm1.containsKey("start") && hm1.containsKey("end")){
            st = new CscCalendar(cs.getYYYYMMDD());
            en = new CscCalendar(cs.getYYYYMMDD());

           // When start is greater than end, the end moves to the next day, e.g. start 22.0 and
           // end 6.0 give a window from this date into the next.
           if(((Float)hm1.get("start")) > ((Float)hm1.get("end"))){
            en.incDate();
           }
           st.setCSCTime((Float)hm1.get("start"));
           en.setCSCTime((Float)hm1.get("end"));
           // Both bounds are inclusive.
           if(cs.afterEqualsDateTime(st) && cs.beforeEqualsDateTime(en)){
            return time01;
           }
          tmp = time01;
         }

        if(hm2.containsKey("start") && hm2.containsKey("end")){
            st = new CscCalendar(cs.getYYYYMMDD());
            en = new CscCalendar(cs.getYYYYMMDD());
             if(((Float)hm2.get("start")) > ((Float)hm2.get("end"))){
            en.incDate();
           }
           st.setCSCTime((Float)hm2.get("start"));
           en.setCSCTime((Float)hm2.get("end"));
           if(cs.afterEqualsDateTime(st) && cs.beforeEqualsDateTime(en)){
            return time02;
           }
          tmp = time02;
        }

        if(hm3.containsKey("start") && hm3.containsKey("end")){
            st = new CscCalendar(cs.getYYYYMMDD());
            en = new CscCalendar(cs.getYYYYMMDD());
            if(((Float)hm3.get("start")) > ((Float)hm3.get("end"))){
            en.incDate();
           }
           st.setCSCTime((Float)hm3.get("start"));
           en.setCSCTime((Float)hm3.get("end"));
           if(cs.afterEqualsDateTime(st) && cs.beforeEqualsDateTime(en)){
            return time03;
           }
            tmp = time03;
        }

        } catch (Exception e) {
            MyLog.error(this,e);
        }
         // Empty when no slot had a period.
         return tmp;
    }
    private HashMap getPeriodTime(String time0id,CscCalendar cs){
         HashMap hm = new HashMap();
        try{
         // A new inquiry is made on each call, filtered by the code, the user's companyid and the
         // weekday of cs.
         DbInquiry inq = new InitialInquiry(userPro).getDbInquiry("MTIME1");
         inq.setColumn("*");
         inq.setFilter("time0id = '"+String.valueOf(time0id).replace("'", "''")+"' and companyid = '"+String.valueOf(userPro.get("companyid")).replace("'", "''")+"' and dayweekid = '"+cs.getDayOfWeek()+"'");
         inq.refresh();
           while(inq.next()){
            // The start is timein1 and the end is timeout2; with several matching rows the last
            // one wins.
            hm.put("start", Float.parseFloat(inq.getString("timein1")));
            hm.put("end", Float.parseFloat(inq.getString("timeout2")));
            }
         return hm;
        }catch(Exception e){
            MyLog.error(this, e);
        }

         return hm;
    }

    @Override
    public void setEmpRecord(HashMap hm) {
       // Stored only to be passed on to the Mtime1 records in generateDayShift.
       this.hmEmp = hm;
    }
    @Override
    public void setMtime0(Mtime0 mt) {
        this.mt = mt;
    }
}
