package com.daltafen.library.databean;

import com.daltafen.library.database.MyHashMap;
import com.daltafen.library.process.CalOT;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.RecordCmp;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.CscTime;
import com.daltafen.library.utilities.MyLog;
import java.util.HashMap;

/**
 * Record bean for one employee-day row. Lookup data is kept in maps keyed by date, and each get
 * method loads its map only once. A set method can hand in a map loaded elsewhere instead.
 */
public class Ttime_current1 extends RecordCmp{
    
    private MyHashMap hmTime ;
    private MyHashMap hmDayTime ;
    
    private MyHashMap hmOTAdjust = null ;
    private MyHashMap hmCostcenter = null ;
    private MyHashMap hmBusLate = null ;
    private MyHashMap hmUnused = null ;
    
    private DbInquiry inqEvent = null;
    private DbInquiry inqHoliday = null;
    private DbInquiry inqOTAdjust = null ;    
    private DbInquiry inqBusLate = null ;
    private DbInquiry inqCostcenter = null ;
    private DbInquiry inqUnused = null ;
    
    /**
     * Doubles single quotes so a value can sit inside a '...' SQL literal, for example a'b becomes
     * a''b. Null is returned unchanged.
     */
    private static String sqlLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }
    
    /**
     * Holiday map keyed by yyyyMMdd date. It holds date+"_tdesc", date+"_edesc" and date+"_desc"
     * (in the user's language), plus the bare date mapped to itself as a presence marker. On
     * error, the entries read so far are returned.
     */
    private MyHashMap refreshRecLoadHolidayData(String code) {
        String filter ;
        CscCalendar cs ;
        MyHashMap hmDetail = new MyHashMap();
        try {
            filter = "holidayid='"+sqlLiteral(code)+"'";
            // The inquiry is built once and reused. Only the filter changes between calls.
            if(inqHoliday == null){
                inqHoliday = new InitialInquiry(userPro).getDbInquiry() ;
                inqHoliday.setParam(param);
                inqHoliday.setSchemaName(userPro.getSchemaName());
                inqHoliday.initMyTable("Mholiday1", "", "") ;
                inqHoliday.setColumn("*");
            }
            inqHoliday.setFilter(filter);
            inqHoliday.refresh();
            while(inqHoliday.next()){
                cs = new CscCalendar(inqHoliday.getString("hdate")) ;
                hmDetail.put(cs.getYYYYMMDD()+"_tdesc",inqHoliday.getString("tdesc"));
                hmDetail.put(cs.getYYYYMMDD()+"_edesc",inqHoliday.getString("edesc"));
                // Language "THA" selects the Thai description for _desc; any other value selects
                // the English one.
                if(userPro.get("lang").equalsIgnoreCase("THA"))
                hmDetail.put(cs.getYYYYMMDD()+"_desc",inqHoliday.getString("tdesc"));
                else
                hmDetail.put(cs.getYYYYMMDD()+"_desc",inqHoliday.getString("edesc"));
                hmDetail.put(cs.getYYYYMMDD(),cs.getYYYYMMDD());
            }
        }catch(Exception e) {
            MyLog.error(this,e);
        }finally {
            try {
                inqHoliday.closeConnection();
            }catch(Exception e) {
                MyLog.error(this,e);
            }
        }
        return hmDetail;
    }
    
    /**
     * Event groups use the same key scheme as holidays, keyed by eventgrpid. No filter is set, so
     * every row is loaded.
     */
    private MyHashMap refreshRecLoadEventData() {
        MyHashMap hmDetail = new MyHashMap();
        try {
            
            if(inqEvent == null){
                inqEvent = new InitialInquiry(userPro).getDbInquiry() ;
                inqEvent.setParam(param);
                inqEvent.setSchemaName(userPro.getSchemaName());
                inqEvent.initMyTable("Meventgrp", "", "") ;
                inqEvent.setColumn("*");
            }
            inqEvent.refresh();
            while(inqEvent.next()){
                hmDetail.put(inqEvent.getString("eventgrpid")+"_tdesc",inqEvent.getString("tdesc"));
                hmDetail.put(inqEvent.getString("eventgrpid")+"_edesc",inqEvent.getString("edesc"));
                if(userPro.get("lang").equalsIgnoreCase("THA"))
                hmDetail.put(inqEvent.getString("eventgrpid")+"_desc",inqEvent.getString("tdesc"));
                else
                hmDetail.put(inqEvent.getString("eventgrpid")+"_desc",inqEvent.getString("edesc"));
                hmDetail.put(inqEvent.getString("eventgrpid"),inqEvent.getString("eventgrpid"));
            }
        }catch(Exception e) {
            MyLog.error(this,e);
        }finally {
            try {
                inqEvent.closeConnection();
            }catch(Exception e) {
                MyLog.error(this,e);
            }
        }
        return hmDetail;
    }
    
    /**
     * Adjusted worked hours for this row's day, taken from the shift, clock and m_ times minus
     * break overlap. The result comes back as a float.
     */
    private float getHourDAdjust(String caltype){
        CscCalendar c_dt_in ,c_dt_out ,sh_dt_in , sh_dt_out ,cc_dt_in ,cc_dt_out ,m_dt_in ,m_dt_out,break_in,break_out;
        CscTime c ;
        MyHashMap hmDayTime,propertiesDayTime;
        float hour = 0 ,hour_s=0 ;
        loadDayTimeData();
        try{
            CscCalendar cs = new CscCalendar(this.getString("dateid"));
            hmDayTime = (MyHashMap)this.hmDayTime.get(this.getString("time0id"));
            HashMap shProp = (HashMap)hmTime.get(this.getString("time0id"));
            String stick_type =(String) shProp.get("STICKTM");
            // The day-of-week number, as a string, keys the per-weekday properties inside the map
            // for time0id.
            String day = String.valueOf(cs.getCSCDOW());
            propertiesDayTime  = (MyHashMap)hmDayTime.get(day);
            break_in = new CscCalendar(this.getString("dt_breakin"));
            break_in.setCSCTime(this.getFloat("tm_breakin"));
            break_out = new CscCalendar(this.getString("dt_breakout"));
            break_out.setCSCTime(this.getFloat("tm_breakout"));
            //sh_dt_bg , sh_tm_bg
            sh_dt_in = new CscCalendar(this.getString("sh_dt_bg"));
            sh_dt_in.setCSCTime(this.getFloat("sh_tm_bg"));
            
            //sh_dt_en , sh_tm_en
            sh_dt_out = new CscCalendar(this.getString("sh_dt_bg"));
            sh_dt_out.setCSCTime(this.getFloat("sh_tm_en"));
            
            //Case yee kue day diff.
            if(sh_dt_out.beforeDateTime(sh_dt_in))
                sh_dt_out.incDate();
            
            //c_dt_bg , c_tm_bg
            cc_dt_in = new CscCalendar(this.getString("c_dt_bg"));
            cc_dt_in.setCSCTime(this.getFloat("c_tm_bg"));
            
            //c_dt_en , c_tm_en
            cc_dt_out = new CscCalendar(this.getString("c_dt_en"));
            cc_dt_out.setCSCTime(this.getFloat("c_tm_en"));
            
            //m_dt_bg , m_tm_bg
            m_dt_in = new CscCalendar(getString("m_dt_bg"));
            m_dt_in.setCSCTime(getFloat("m_tm_bg"));
            
            //m_dt_en , m_tm_en
            m_dt_out = new CscCalendar(getString("m_dt_en"));
            m_dt_out.setCSCTime(getFloat("m_tm_en"));
            
            // Only caltype "0" with neither forget flag set clamps to the shift window. Every
            // other case uses the m_ times as they are.
            if(caltype.equals("0") && this.getString("forget_in").equals("0") && this.getString("forget_out").equals("0")){
                c_dt_in = new CscCalendar(sh_dt_in.getYYYYMMDDHHMMSS()) ;
                c_dt_out = new CscCalendar(sh_dt_out.getYYYYMMDDHHMMSS()) ;
                // A clock-in or m-in that falls inside the shift window moves the start later. The
                // m-in check runs second, so it wins when both apply.
                if( (cc_dt_in.afterDateTime(c_dt_in) && cc_dt_in.beforeDateTime(c_dt_out)))
                    c_dt_in = new CscCalendar(cc_dt_in.getYYYYMMDDHHMMSS()) ;
                if((m_dt_in.afterDateTime(c_dt_in) && m_dt_in.beforeDateTime(c_dt_out)))
                    c_dt_in = new CscCalendar(m_dt_in.getYYYYMMDDHHMMSS()) ;
                //when out's check_out >  cc_dt_out or m_dt_out > sh_dt_out =====>Check too early out
                if((cc_dt_out.afterDateTime(c_dt_in) && cc_dt_out.beforeDateTime(c_dt_out) ))
                    c_dt_out = new CscCalendar(cc_dt_out.getYYYYMMDDHHMMSS()) ;
                // An empty m window (m_dt_in equals m_dt_out) also pulls the end to m_dt_out,
                // which can end before the start. The clamp below then turns that into zero hours.
                if(((m_dt_out.afterEqualsDateTime(c_dt_in) && m_dt_out.beforeDateTime(c_dt_out))) || m_dt_in.equalsDateTime(m_dt_out))
                    c_dt_out = new CscCalendar(m_dt_out.getYYYYMMDDHHMMSS()) ;
                // A tr_type containing "A" ignores all clamping and uses the raw clock times.
                if(getString("tr_type").indexOf("A")>-1){
                    c_dt_in = cc_dt_in;
                    c_dt_out = cc_dt_out;
                }
                if(stick_type.equalsIgnoreCase("N")){
                }
            }else{
                c_dt_in = new CscCalendar(m_dt_in.getYYYYMMDDHHMMSS()) ;
                c_dt_out = new CscCalendar(m_dt_out.getYYYYMMDDHHMMSS()) ;
            }
            // Keeps the interval from going negative: an end before the start is set equal to the
            // start, giving 0 hours.
            if(c_dt_out.beforeDateTime(c_dt_in)){
                c_dt_out = new CscCalendar(c_dt_in.getYYYYMMDDHHMMSS()) ;
            }
            c = new CscTime( c_dt_out.subForHour(c_dt_in) );
            float break_hour = 0;
            if(!isCompensate()){
                // Break time is the overlap of the worked interval with the break. For example, a
                // 08:00 to 12:30 interval against a 12:00 to 13:00 break matches the second case
                // and deducts 0.5 hours.
                if(c_dt_in.beforeDateTime(break_in) && c_dt_out.afterDateTime(break_out) ){
                    break_hour = break_out.subForHour(break_in);
                }else if(c_dt_in.beforeDateTime(break_in) && c_dt_out.afterDateTime(break_in) && c_dt_out.beforeEqualsDateTime(break_out) ){
                    break_hour = c_dt_out.subForHour(break_in);
                }else if(c_dt_in.afterEqualsDateTime(break_in) && c_dt_in.beforeDateTime(break_out) && c_dt_out.afterDateTime(break_out) ){
                    break_hour = break_out.subForHour(c_dt_in);
                }else if(c_dt_in.afterEqualsDateTime(break_in) && c_dt_out.beforeEqualsDateTime(break_out) ){
                    break_hour = c_dt_out.subForHour(c_dt_in);
                }else
                    break_hour = 0;
            }
            
            
            //eventgrp = T or J, or doctype = A 
            if(this.getString("eventgrp").equals("T") || this.getString("doctype").equals("A") || this.getString("eventgrp").equals("J")){
                if(!caltype.equals("1")){
                    // When LT is positive, hours are recounted from the raw clock-in (cc_dt_in),
                    // not the clamped start, and LT is then subtracted.
                    if(this.getFloat("LT")>0){
                        hour_s = Float.parseFloat(propertiesDayTime.getString("hour_d"));
                        c =new CscTime( c_dt_out.subForHour(cc_dt_in ));
                        c.sub(getFloat("LT"));
                    }else{
                        c.add(actual_late);
                    }
                }
                c.sub(break_hour);
                hour = c.getFloat();
                // Unless caltype is "1", the result is capped at the day's scheduled hour_d. For
                // example, 8.5 worked against hour_d 8 gives 8.
                if(!caltype.equals("1")){
                    float hour_s1 = Float.parseFloat(propertiesDayTime.getString("hour_d"));
                    if(hour_s1<hour)
                        hour = hour_s1;
                }
            }
            }catch(Exception e) {
            MyLog.error(this,e);
        }
        return hour ;
    }
    
    /**
     * Scheduled hours (hour_d) for this row's shift on its weekday. Returns 0 if the shift or
     * weekday is missing or hour_d does not parse.
     */
    private float getHourD(){
        CscCalendar cs ;
        MyHashMap hmDayTime,propertiesDayTime;
        String day;
        float hour = 0;
        loadDayTimeData();
        try{
            cs = new CscCalendar(this.getString("dateid"));
            day = String.valueOf(cs.getCSCDOW());
            hmDayTime = (MyHashMap)this.hmDayTime.get(this.getString("time0id"));
            propertiesDayTime  = (MyHashMap)hmDayTime.get(day);
            hour  = Float.valueOf(propertiesDayTime.getString("hour_d")) ;
        }catch(Exception e) {
            MyLog.error(this,e);
        }
        return hour ;
    }
    
    //CalOT
    private CalOT calOT;
    
    public void setCalOTProcess(CalOT calOT){
        this.calOT = calOT;
    }
    
    public CalOT getCalOTProcess(){
        return this.calOT;
    }
    
    private boolean calOTAdjust = false ;
    private boolean calCostcenter = false;
    private boolean calBusLate = false;
    private boolean calUnused = false;
    private float actual_late = 0.0F;
    
    //setCostcenter
    public void setCostcenter(MyHashMap hm){
        hmCostcenter = hm;
    }
    
    /**
     * Lazy load: a null map triggers one query. An empty result is still cached, so it is not
     * queried again.
     */
    public MyHashMap getCostcenter(){
        if(hmCostcenter==null){
            hmCostcenter = loadCostcenter();
        }
        return hmCostcenter;
    }
    
    /**
     * Finds loan rows whose start_date..end_date range covers this row's dateid. Every day of each
     * range, ends included, maps to new_costcenter, keyed ddMMyyyy rather than the holiday
     * yyyyMMdd format. A 01 to 03 range gives three keys. When rows overlap, the later row
     * overwrites the earlier one.
     */
    private MyHashMap loadCostcenter(){
        MyHashMap hm = new MyHashMap();
        
        // Unless the flag is true, an empty map is returned and no query runs.
        if(calCostcenter){//set Ture to Cal
            try{
                if(inqCostcenter == null){
                    inqCostcenter = new InitialInquiry(userPro).getDbInquiry() ;
                    inqCostcenter.setSchemaName(userPro.getSchemaName());
                    inqCostcenter.initMyTable("Tborrow_emp1", "", "");
                    inqCostcenter.setColumn("*");
                }
                CscCalendar cs = new CscCalendar(this.getString("dateid"));
                inqCostcenter.setFilter("employeeid='"+sqlLiteral(this.getString("employeeid"))+"' and "+"(start_date <='"+cs.getYYYYMMDD()+"' and "+"end_date>='"+cs.getYYYYMMDD()+"')");
                inqCostcenter.refresh();
                DbRecord rec = null;
                while(inqCostcenter.next()){
                    rec = inqCostcenter.getCurrentDbRecord();
                    
                    String costCode = rec.getString("new_costcenter");
                    CscCalendar c1 = new CscCalendar(rec.getString("start_date")) ;
                    CscCalendar c2 = new CscCalendar(rec.getString("end_date")) ;
                    while(c1.beforeEqualsDate(c2)){
                        hm.put(c1.getDDMMYYYY(),costCode);
                        
                        c1.incDate();
                    }
                }
                
                
            }
            catch (Exception e){
                MyLog.error("Can't Load Costcenter ",e);
            }
            finally{
                try{
                    if(inqCostcenter != null)
                        inqCostcenter.closeConnection();
                }catch (Exception e){
                    MyLog.error(this,e);
                }
                
            }
        }
        return hm;
        
        
    }
    
    //setOTAdjust
    public void setOTAdjust(MyHashMap hm){
        hmOTAdjust = hm;
    }
    
    public MyHashMap getOTAdjust(){
        if(hmOTAdjust==null){
            hmOTAdjust = loadOTAdjust();
        }
        return hmOTAdjust;
    }
    
    /**
     * Each OT adjust row becomes a nested map of five totals held as doubles. Rows that produce
     * the same key overwrite one another, so the last one wins.
     */
    private MyHashMap loadOTAdjust(){
        MyHashMap hm = new MyHashMap() ;
        
        if(calOTAdjust){//set Ture to Cal
            //get OT Adjuster
            MyHashMap hmSub;
            try{
                CscCalendar csDate = new CscCalendar(this.getString("dateid")) ;
                if(inqOTAdjust == null){
                    inqOTAdjust = new InitialInquiry(userPro).getDbInquiry() ;
                    inqOTAdjust.setSchemaName(userPro.getSchemaName());
                    inqOTAdjust.initMyTable("Totadjust1", "", "");
                    inqOTAdjust.setColumn("*");
                }
                inqOTAdjust.setFilter("employeeid='"+sqlLiteral(this.getString("employeeid"))+"' and "+"ot_date='"+csDate.getYYYYMMDD()+"'");
                inqOTAdjust.refresh();
                while(inqOTAdjust.next()){
                    hmSub = new MyHashMap();
                    DbRecord rec = inqOTAdjust.getCurrentDbRecord();
                    
                    hmSub.put("ot_total",rec.getDouble("ot_total"));
                    hmSub.put("ot1_total",rec.getDouble("ot1_total"));
                    hmSub.put("ot5_total",rec.getDouble("ot5_total"));
                    hmSub.put("ot2_total",rec.getDouble("ot2_total"));
                    hmSub.put("ot3_total",rec.getDouble("ot3_total"));
                    CscCalendar cs = new CscCalendar();
                    hm.put(cs.getDDMMYYYY(),hmSub);
                }
                
            }catch (Exception e){
                MyLog.error("Can't Load OTAdjust ",e);
            }
            finally {
                
                try{
                    if(inqOTAdjust != null)
                        inqOTAdjust.closeConnection();
                }catch (Exception e){
                    MyLog.error(this,e);
                }
            }
        }
        return hm;
    }
    
    
    //setBusLate
    public void setBusLate(MyHashMap hm){
        hmBusLate = hm;
    }
    
    public MyHashMap getBusLate(){
        if(hmBusLate==null){
            hmBusLate = loadBusLate();
        }
        return hmBusLate;
    }
    
    /**
     * Both bounds use the same date, so this matches datelate equal to this row's date. The value
     * stored is the timelate string, keyed ddMMyyyy.
     */
    private MyHashMap loadBusLate(){
        MyHashMap hm = new MyHashMap();
        
        if(calBusLate){//set Ture to Cal
            
            try{
                if(inqBusLate == null){
                    inqBusLate = new InitialInquiry(userPro).getDbInquiry() ;
                    inqBusLate.setSchemaName(userPro.getSchemaName());
                    inqBusLate.initMyTable("Mbus_late1", "", "");
                    inqBusLate.setColumn("*");
                }
                CscCalendar cs = new CscCalendar(this.getString("dateid"));
                inqBusLate.setFilter("employeeid='"+sqlLiteral(this.getString("employeeid"))+"' and "+"(datelate >='"+cs.getYYYYMMDD()+"' and "+"datelate<='"+cs.getYYYYMMDD()+"')");
                inqBusLate.refresh();
                DbRecord rec =null ;
                while(inqBusLate.next()){
                    rec = inqBusLate.getCurrentDbRecord();
                    CscCalendar cs1 = new CscCalendar(rec.getString("datelate"));
                    hm.put(cs1.getDDMMYYYY(),rec.getString("timelate"));
                }
                
            }catch (Exception e){
                MyLog.error("Can't Load BusLate ",e);
            }
            finally{
                
                try{
                    inqBusLate.closeConnection();
                }catch (Exception e){
                    MyLog.error(this,e);
                }
                
            }
        }
        return hm;
        
    }
    
    //setUnused
    public void setUnused(MyHashMap hm){
        hmUnused = hm;
    }
    
    public MyHashMap getUnused(){
        if(hmUnused==null){
            hmUnused = loadUnused();
        }
        return hmUnused;
    }
    
    /**
     * Unused-time slots un1 to un5, each holding a value, doctype and docno, keyed by this row's
     * date as ddMMyyyy. With several rows, the last one wins.
     */
    private MyHashMap loadUnused(){
        MyHashMap hm = new MyHashMap();
        
        if(calUnused){//set Ture to Cal
            
            try{
                if(inqUnused == null){
                    inqUnused = new InitialInquiry(userPro).getDbInquiry() ;
                    inqUnused.setSchemaName(userPro.getSchemaName());
                    inqUnused.initMyTable("Mempl_unused", "", "");
                    inqUnused.setColumn("*");
                }
                CscCalendar cs = new CscCalendar(this.getString("dateid"));
                inqUnused.setFilter("employeeid='"+sqlLiteral(this.getString("employeeid"))+"' and "+"(dateid >='"+cs.getYYYYMMDD()+"' and "+"dateid<='"+cs.getYYYYMMDD()+"')");
                inqUnused.refresh();
                DbRecord rec =null ;
                while(inqUnused.next()){
                    rec = inqUnused.getCurrentDbRecord();
                    MyHashMap hmTemp = new MyHashMap();
                    hmTemp.put("un1_value",rec.getString("un1_value"));
                    hmTemp.put("un1_doctype",rec.getString("un1_doctype"));
                    hmTemp.put("un1_docno",rec.getString("un1_docno"));
                    
                    hmTemp.put("un2_value",rec.getString("un2_value"));
                    hmTemp.put("un2_doctype",rec.getString("un2_doctype"));
                    hmTemp.put("un2_docno",rec.getString("un2_docno"));

                    hmTemp.put("un3_value",rec.getString("un3_value"));
                    hmTemp.put("un3_doctype",rec.getString("un3_doctype"));
                    hmTemp.put("un3_docno",rec.getString("un3_docno"));

                    hmTemp.put("un4_value",rec.getString("un4_value"));
                    hmTemp.put("un4_doctype",rec.getString("un4_doctype"));
                    hmTemp.put("un4_docno",rec.getString("un4_docno"));

                    hmTemp.put("un5_value",rec.getString("un5_value"));
                    hmTemp.put("un5_doctype",rec.getString("un5_doctype"));
                    hmTemp.put("un5_docno",rec.getString("un5_docno"));
                    hm.put(cs.getDDMMYYYY(),hmTemp);
                }
                
            }catch (Exception e){
                MyLog.error("Can't Load BusLate ",e);
            }
        }
        return hm;
        
    }
    
}
