/*
 * Computes each employee's compensation-leave balances for one budget period and writes them to
 * the employee vacation table. The process picks its employees in one of two ways: it uses a list
 * already handed to it, or it queries employees using the process condition. It then fixes the
 * period from the company start and end settings, or from a set year. For each employee it sums
 * the Tcompensate rows in that period into an overtime total and an off total, capping each off
 * row at one working day. It saves those totals into the COT and COF records. The period must be
 * set before any employee is handled, because every query filters on it. The work-time caches are
 * refilled for each employee.
 */
package com.daltafen.library.process;

import com.daltafen.library.database.CscConnection;
import com.daltafen.library.database.StaticConfig;
import com.daltafen.library.database.StaticProperties;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialEnvironment;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.timeattendance.ManageEmpLeaveStat;
import com.daltafen.library.utilities.CheckNull;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.CscTime;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.UProfile;
import com.daltafen.library.utility.DHMConvert;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class CalculateCompenLeave extends ProcessTimeBase {

    /**
     * Profile of the user running the process; it supplies the database name, the company id and
     * the company settings.
     */
    public UProfile upf;
    
    /**
     * Hides the inherited data field of the same name, so this object and the superclass can each
     * hold a different map; setParam fills both.
     */
    public HashMap data;
    
    /**
     * Type codes found in the Tcompensate type column; a "1" row counts as overtime and a "2" row
     * counts as off time.
     */
    private String P_OT = "1";
    private String P_OFF = "2";
    
    /**
     * Event groups used as the eventgrp key in Mempl_vacation, one balance record per group.
     */
    private String  COM_OT = "COT";
    private String  COM_OFF = "COF";
    /**
     * Running totals for the current employee; initCompAmount replaces them with new objects
     * before each employee, so totals never carry over between employees.
     */
    private CscTime ctOT = new CscTime();
    private CscTime ctOFF = new CscTime();
    /**
     * When above zero, this year pins the budget period in place of today's date; it is set
     * through setYearId.
     */
    private int yearid = 0;
    /**
     * Maps each dateid to its time0id for the current employee; it is rebuilt for every employee.
     */
    HashMap<String,String> hmWorkTime;
    /**
     * Caches of Mtime0 and Mtime1 fields keyed by time0id; filled entries stay across employees so
     * each work time is read only once.
     */
    HashMap<String,HashMap<String,String>> hmWorkTime0Detail;
    HashMap<String,HashMap<String,String>> hmWorkTime1Detail;
    /**
     * The keys of this map are the only thing createBalance uses; each key yields one saved
     * record. The values are never read.
     */
    private static final HashMap<String, String> hmComp = new HashMap<String, String>();
    
    static {
        hmComp.put("COT", "");
        hmComp.put("COF", "");
    }
    
    /**
     * Holds the start at index 0 and the end at index 1. Both are plain new calendars until
     * initBudgetPeriod finds a matching period.
     */
    private CscCalendar[] period = new CscCalendar[]{/*periodst*/new CscCalendar(),/*periodend*/new CscCalendar()};
    
    
    @Override
    public Vector getProcessList() {
        Vector v;
        CheckNull chk;
        CscConnection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        
        v = new Vector();
        try {
        	chk = new CheckNull();
        	// Refreshes filterProcess from the process condition, so any earlier value, such as
        	// the empty one from setDefaultParam, is replaced here.
        	this.setParamData();
        	this.getFieldBranchValue();
        	if(hmParam.containsKey("filterProcess")){
        	    conn = (CscConnection) StaticProperties.myConnection.getConnection(upf.get("dbname"));
                stmt = conn.createStatement();
                rs = stmt.executeQuery(this.getQuery());
                while (rs.next()) {
                    try {
                        HashMap empProp = new HashMap();
                        empProp.put("employeeid",chk.chkNullString(rs.getString("employeeid")));
                        empProp.put("status",chk.chkNullString(rs.getString("status")));
                        empProp.put("startdate",chk.chkNullString(rs.getString("startdate")));
                        empProp.put("approve_date",chk.chkNullString(rs.getString("approve_date")));
                        empProp.put("hour_d", chk.chkNullString(rs.getString("hour_d"),"8.00"));
                        //emp real time0 id ( specific )
                        empProp.put("time0id", chk.chkNullString(rs.getString("time0")));
                        
                        // A work time with no daily hours, or with exactly "0", falls back to 8
                        // hours; hour_d later divides totals into days and caps off entries.
                        if(((String)empProp.get("hour_d")).equals("") || ((String)empProp.get("hour_d")).equals("0")){
                            empProp.put("hour_d", "8.00");
                        }
                        v.addElement(empProp);
                    } catch (Exception e) {
                        MyLog.error(this, e);
                    }
                }
                
        	} else {
        		this.setFullMessage("Error : condition for query employee is null, process will be terminated !!");   
        	}
        	
        	
        } catch (Exception e) {
        	MyLog.error(this, e);
        	this.setFullMessage("Error : query employee for compensation leave failed, process will be terminated !!");
        	// Once the query fails, an empty list is returned rather than a partial one, so
        	// nothing gets processed.
        	v.clear();
        } finally {
            // Closing happens in reverse order of opening, so the result set is closed before its
            // statement and connection.
            try {

            	if (rs != null) { rs.close();}
            	
            	if ( stmt != null){ stmt.close(); }
                
                if (conn != null) { conn.close();}
            	
                
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return v;
    }
    
    /**
     * Builds the employee query on memployee joined to mtime0, so each employee carries its daily
     * hours. The filter text from hmParam is appended as raw SQL.
     */
    private String getQuery(){
        String sql ="";
        try{        		
            this.getFieldBranchValue();
            
            
            InitialEnvironment inv = new InitialEnvironment(this.upf.getDbName());
            inv.getValue("datasource-dbtype");
                
                sql = "select memployee.employeeid,memployee.time0,memployee.companyid,memployee.status,memployee.startdate,memployee.approve_date,memployee.resigndate,memployee.branch,mtime0.hour_d " 
                        +" from memployee left join mtime0 on memployee.time0 = mtime0.time0id "
                        +" where  ";
                
                    if(hmParam.containsKey("filterProcess") && ((String)hmParam.get("filterProcess")).length() > 0){
                        String flp = (String)hmParam.get("filterProcess");
                        // A filter naming an employeeid range is used as given and brings back
                        // employees of any status. Any other filter is narrowed to statuses A, B,
                        // S, V and W.
                        if(flp.indexOf("memployee.employeeid between")>-1){
                            //case specific employee 
                            sql+=((String)hmParam.get("filterProcess")); 
                        } else {
                            sql+=((String)hmParam.get("filterProcess")) 
                                + " AND memployee.status in ('A','B','S','V','W')"; 
                        }
                        
                    }else {
                        sql+=" memployee.status in ('A','B','S','V','W') "; 
                        
                    }
                
                
                    sql += " ORDER BY EMPLOYEEID ";
            	
            
        }catch(Exception e){
            MyLog.error(this, e);
        }
        return sql;
    }
    
    /**
     * Reads the TALVFD company setting and returns an empty string if the read fails.
     */
    private String getFieldBranchValue(){
        String fld = "";
        try{
             //get access filter name existing
            fld = StaticConfig.getConfigCompany(this.upf,"TALVFD");                
        }catch(Exception e){
            MyLog.error(this, e);
        }
        return fld;
    }

    @Override
    public void process() throws Exception {
        Vector vEmp = this.getEmpList();
        initBudgetPeriod();

        for (int i = 0;i< vEmp.size();i++) {
            HashMap empProp = (HashMap) vEmp.get(i);
            
            this.createBalance(empProp);
        }
    }
    
    /**
     * Writes one Mempl_vacation record for each event group, keyed by employee, company, group and
     * the year of the period start. An existing record keeps its vacation0; a new one gets zero.
     * vacation1 and the last_* fields are always replaced. If initCompAmount throws, the outer
     * catch logs the error and the employee gets no records.
     */
    private void createBalance(HashMap emp){
        try{
            DHMConvert dhm = new DHMConvert();
            this.initCompAmount(emp);
            Iterator it = hmComp.keySet().iterator();
            // HashMap gives no fixed key order, so COT and COF may be saved in either order. Each
            // is saved on its own, so a failure on one still lets the other be saved.
            while(it.hasNext()){
                String key = (String)it.next();
                
                try{
                    DbRecord db = new InitialRecord(upf).getDbRecord("Mempl_vacation");
                    db.setColumn("*");
                    db.set("employeeid",this.getHashMapValue("employeeid", emp));
                    db.set("companyid",upf.getCompanyid());
                    
                    db.set("eventgrp",key);
                    db.set("yearid",period[0].getYear());                    
                    if(db.search()!=1){
                        db.set("vacation0", "00:00:00");
                    }
                      db.set("vacation1", "00:00:00");
                    
                    db.set("last_v0", "00:00:00");
                    db.set("last_v1", "00:00:00");
                    db.set("last_total", "00:00:00");
                    db.set("last_remain", "00:00:00");
                    db.set("actorid", "CALCOMP");
                    
                    if(key.equalsIgnoreCase(COM_OT)){
                         // The hour total is first turned into minutes and then into days, hours
                         // and minutes, using the employee's hour_d as the length of one day.
                         db.set("vacation1",dhm.MinToDHM(dhm.timeToMin(ctOT.getDouble()),Double.parseDouble(getHashMapValue("hour_d", emp))));
                        }else if(key.equalsIgnoreCase(COM_OFF)){
                            db.set("vacation1",dhm.MinToDHM(dhm.timeToMin(ctOFF.getDouble()),Double.parseDouble(getHashMapValue("hour_d", emp))));
                        }
                    MyLog.debug("!! >>>> before save : COM_OT  "+db.getString("vacation1"));
                    db.save();
                    MyLog.debug("!! save compansate emp : "+this.getHashMapValue("employeeid", emp));
                      
                }catch (Exception e){MyLog.error(this, upf, e);}
            }
        }catch(Exception e){MyLog.error(this, upf, e);}
    }
    
    /**
     * Returns the value as a String, or "" when the key is missing. It also returns "" when the
     * map is null or the value is not a String, because those errors are caught and logged.
     */
    private String getHashMapValue(String field,HashMap hm){
        try{
            if(hm.containsKey(field)){
                return (String) hm.get(field);
            } else {
                MyLog.debug("!! key not found on hashmap !!");
            }
        }catch(Exception e){MyLog.error(this, upf, e);}
        return "";
    }


    @Override
    public void setParamData() {
        try{
            hmParam.put("filterProcess", this.getProcessCondition());
        }catch(Exception e){
            MyLog.error(this, e);
        }
    }
    
    /**
     * Creates both maps if they are missing and stores the pair in each, so getParamData can find
     * yearid in data.
     */
    public void setParamData(String field,String value) {
        try{
            if(hmParam == null)
                hmParam = new HashMap();
            if(data == null)
                data = new HashMap();
            
            data.put(field, value);
            hmParam.put(field, value);
        }catch(Exception e){
            MyLog.error(this, e);
        }
    }
    
    @Override
    public String getParamData(String field) {
        try{
            if(field.equalsIgnoreCase("yearid")){
                if(data.containsKey("yearid")){
                    return (String)data.get(field);
                }else {
                    return "";
                }
            } else {
                return super.getParamData(field);
            }
        }catch(Exception e){
            MyLog.error(this, upf, e);
        }
        return "";
    }
    
    /**
     * Used when no employee list was handed in. It marks the run as a queue process; the empty
     * filterProcess is then replaced by getProcessList.
     */
    private void setDefaultParam(){
        try{ 
            hmParam.put("filterProcess", "");
            hmParam.put("isQuqueProcess", "true");
        }catch(Exception e){
            MyLog.error(this, e);
        }
    }
    
    /**
     * A missing processList, or an "other" key in data or hmParam, makes the process query
     * employees itself; otherwise the given list is used as it is.
     */
    private Vector getEmpList(){
        if(this.processList==null){
            MyLog.error("!! CalculateVaction_New is from CSC_QUQUE !!");
            this.setDefaultParam();
            return this.getProcessList();
        } else if (this.data.containsKey("other") || this.hmParam.containsKey("other")){
            return this.getProcessList();
        }
        return this.processList;
    }
    
    /**
     * Picks the budget period from the TA1001 start and TA1002 end settings. A year above zero
     * sets both years directly. Otherwise the configured period is moved forward or back until it
     * holds today. If neither a year nor a shift gives a match, period keeps the value it had
     * before.
     */
    private void initBudgetPeriod(){
        try{
            CscCalendar lvdate = new CscCalendar();
            CscCalendar st = new CscCalendar(StaticConfig.getConfigCompany(upf, "TA1001"));
            CscCalendar en = new CscCalendar(StaticConfig.getConfigCompany(upf, "TA1002"));
            if(yearid >0){
                
                st.setYear(yearid);
                en.setYear(yearid);
                // When the configured end falls earlier in the year than the start, the period
                // crosses a year end, so the end moves one year past the chosen year.
                if(en.beforeDate(st)){
                    en.incYear(1);
                }
                
                this.period[0] = st;
                this.period[1] = en;
                return;
            }
            
            //current date inside the configured period
            if(lvdate.afterEqualsDate(st) && lvdate.beforeEqualsDate(en)){
                this.period[0] = st;
                this.period[1] = en;
                
            }else if(lvdate.afterDate(en)){
                //shift the period forward, at most 2 years
                for(int i=1;i<3;i++){
                    //add year 
                    st.incYear(1);
                    en.incYear(1);
                    if(lvdate.afterEqualsDate(st) && lvdate.beforeEqualsDate(en)){
                        this.period[0] = st;
                        this.period[1] = en;
                        return;
                    }
                }
                
            }else if(lvdate.before(st)){
                //shift the period back, at most 2 years
                for(int i=1;i<3;i++){
                    //subtract year 
                    st.decYear(1);
                    en.decYear(1);
                    if(lvdate.afterEqualsDate(st) && lvdate.beforeEqualsDate(en)){
                        this.period[0] = st;
                        this.period[1] = en;
                        return;
                    }
                }
            }
            
        }catch(Exception e){MyLog.error(this, upf, e);}
    }
    
	/**
	 * Fills ctOT and ctOFF from the employee's Tcompensate rows dated within the period. Rows of
	 * any type other than the two codes are ignored. A row whose hours cannot be parsed throws,
	 * which stops this employee. An unreadable hour_d also throws before any query runs.
	 */
	private void initCompAmount(HashMap<String, String> hmEmp){
		try {
		    
            this.ctOT = new CscTime();
            this.ctOFF = new CscTime();
            
		    String empid = this.getHashMapValue("employeeid", hmEmp);
		    double hour_d = Double.parseDouble(this.getHashMapValue("hour_d",hmEmp));
		    
		    // These three loaders must run in this order, because each work-time detail loader
		    // uses the map filled by the one before it.
		    initWorkTime(hmEmp);
		    initWorkTime0Detail(hmEmp);
		    initWorkTime1Detail(hmEmp);
		
			DbInquiry inq = new InitialInquiry(upf).getDbInquiry("Tcompensate");
	        inq.setColumn("employeeid,companyid,dateid,hour,type,start_time,end_time");
	        inq.setFilter("employeeid = '"+empid + "' and dateid between '"+ period[0].getYYYYMMDD() + "' and '" + period[1].getYYYYMMDD() + "'");
	        inq.refresh();
            MyLog.debug("!! query filter search tcompensate "+inq.getFilter());
	        int count =0;
	        while(inq.next()){
                count++;
	            try{
                    if(inq.getString("type").equals(this.P_OT)){
                        this.ctOT.add(Double.parseDouble(inq.getString("hour")));
                    } else if(inq.getString("type").equals(this.P_OFF)){
                        double hour = Double.parseDouble(inq.getString("hour"));
                        //an off entry counts at most one working day
                        if(hour > hour_d){
                            hour = hour_d;
                        }
                        this.ctOFF.add(hour);
                    }     
	            }catch (Exception e){MyLog.error(this, upf, e); throw new RuntimeException(e);}
	        }
	        
	        // With no rows, both totals stay at zero, so the saved balances are zero as well.
	        if(count==0){
	            this.ctOFF = new CscTime();
	            this.ctOT = new CscTime();
	        }
	        
	   }catch (Exception e){MyLog.error(this, upf, e); throw new RuntimeException(e);}
	}
	
	/**
	 * Works out the hours one leave request stands for, using the cached work-time details of the
	 * employee's time0id. A full-day request gives that work time's hour_d. A half-day request
	 * gives lvfixhour when lvfixtype is "1"; otherwise it gives the length of the matching shift.
	 * Any other format, or any error, returns the passed hour unchanged.
	 */
	private float getAdjustLeaveHour(String dateid,String type,String start,String end,float hour,HashMap<String, String> hmEmp){
        float hr = hour;
        try{
            String time0id = this.getHashMapValue("time0id", hmEmp);
            HashMap<String,String> hmTime0 = hmWorkTime0Detail.get(time0id);
            HashMap<String,String> hmTime1 = hmWorkTime1Detail.get(time0id);
            
            float hour_d = Float.parseFloat(this.getHashMapValue("hour_d",hmTime0));
            
            String lvfixtype = this.getHashMapValue("lvfixtype",hmTime0);
            String lvfixhour = this.getHashMapValue("lvfixhour",hmTime0);
                           
            int reqtype = getLeaveFormat(hmTime1,start,end);
                       
            if(reqtype == 0){
                //use day leave
                hr = hour_d;
            }else if (reqtype ==2 || reqtype ==3){
                if(lvfixtype.equals("1")){
                    //fixed hours from the work time setup
                    hr = Float.parseFloat(lvfixhour);
                }else {
                    CscCalendar st = new CscCalendar();
                    CscCalendar en = new CscCalendar();
                    st.setSecond(0);
                    en.setSecond(0);
                    
                    if(reqtype == 2 ){
                        st.setCSCTime(Float.parseFloat(this.getHashMapValue("timein1",hmTime1)));
                        en.setCSCTime(Float.parseFloat(this.getHashMapValue("timeout1",hmTime1)));
                    } else {
                        st.setCSCTime(Float.parseFloat(this.getHashMapValue("timein2",hmTime1)));
                        en.setCSCTime(Float.parseFloat(this.getHashMapValue("timeout2",hmTime1)));
                    }
                    // For a shift that starts at or after its end time, such as a night shift from
                    // 22 to 6, the end moves to the next day so the length comes out positive.
                    if(st.afterEqualsDateTime(en)){
                        //period ends on the next day
                        en.incDate();
                    }
                    
                    hr = en.subForHour(st);
                }
            }
            
        }catch(Exception e){MyLog.error(this, upf, e);}
        return hr;
    }
    
    /**
     * Compares start and end as strings against the shift times from Mtime1. The full-day pairing,
     * first shift in to second shift out, is checked first and so takes priority. A request that
     * matches no pairing is treated as a full day.
     */
    private int getLeaveFormat(HashMap<String, String> hmTime1,String start,String end){
        int format = 1;
        try{
            String sh_tmin1 = this.getHashMapValue("timein1",hmTime1);
            String sh_tmout1 = this.getHashMapValue("timeout1",hmTime1);
            String sh_tmin2 = this.getHashMapValue("timein2",hmTime1);
            String sh_tmout2 = this.getHashMapValue("timeout2",hmTime1);
            
            if(sh_tmin1.equals(start) && sh_tmout2.equals(end)){
                //case day leave
                format =0;
            }else if(sh_tmin1.equals(start) && sh_tmout1.equals(end)){
                //case period ch 1
                format=2;
            }else if(sh_tmin2.equals(start) && sh_tmout2.equals(end)){
                //case period ch 2
                format=3;
            }else {
                //unknow keep default day
                format =0;
            }
        }catch(Exception e){MyLog.error(this, upf, e);}
        return format;
    }
    
	/**
	 * Makes sure there is a cache entry for the employee's time0id and for every time0id in
	 * hmWorkTime. It then fills each empty entry from Mtime0 with the fields the record reports.
	 * An id that Mtime0 does not have keeps an empty entry, which is looked up again for the next
	 * employee.
	 */
	private void initWorkTime0Detail(HashMap<String,String> hmEmp){
        try{
            String timekey = this.getHashMapValue("time0id",hmEmp);
            Iterator it;
            if(hmWorkTime0Detail==null){
                hmWorkTime0Detail = new HashMap<String, HashMap<String,String>>();
            }
            if(!hmWorkTime0Detail.containsKey(timekey)){
                hmWorkTime0Detail.put(timekey, new HashMap<String,String>());
            }
            
            it = this.hmWorkTime.keySet().iterator();
            String dateid = "";
            String time0 = "";
            while(it.hasNext()){
                dateid = (String)it.next();
                time0 = hmWorkTime.get(dateid);
                
                if(!hmWorkTime0Detail.containsKey(time0)){
                    hmWorkTime0Detail.put(time0, new HashMap<String,String>());
                }
            }
            
            it = hmWorkTime0Detail.keySet().iterator();
            String time0id = "";
            HashMap<String,String> hmField;            
            DbRecord db = new InitialRecord(upf).getDbRecord("Mtime0");
            db.setColumn("time0id,companyid,hour_d,lvfixhour,lvfixtype");
            while(it.hasNext()){
                time0id = (String)it.next();
                hmField = hmWorkTime0Detail.get(time0id);
                if(hmField==null || hmField.isEmpty()){
                    db.set("time0id",time0id);
                    if (db.search()==1){
                        String[] fld = db.getFieldList().split("\\,");
                        for(int i=0;i<fld.length;i++){
                            hmField.put(fld[i], db.getString(fld[i]));
                        }
                        hmWorkTime0Detail.put(time0id, hmField);
                    } else {
                        MyLog.error("!! time0id not found :"+time0id);
                    }
                }
            }
        }catch (Exception e){MyLog.error(this, upf, e);}
	}
	
	
	/**
	 * Uses the same keys as the Mtime0 cache, so it must run after initWorkTime0Detail. Each
	 * time0id is filled from the single Mtime1 row with dayweekid 1 and line_no 1, so shift times
	 * from that row stand for every day.
	 */
	private void initWorkTime1Detail(HashMap<String,String> hmEmp){
        try{
            String timekey = this.getHashMapValue("time0id",hmEmp);
            Iterator it;
            if(hmWorkTime1Detail==null){
                hmWorkTime1Detail = new HashMap<String, HashMap<String,String>>();
            }
            if(!hmWorkTime1Detail.containsKey(timekey)){
                hmWorkTime1Detail.put(timekey, new HashMap<String,String>());
            }
            
            it = hmWorkTime0Detail.keySet().iterator();
            String time0 = "";
            while(it.hasNext()){
                time0 = (String)it.next();
                
                if(!hmWorkTime1Detail.containsKey(time0)){
                    hmWorkTime1Detail.put(time0, new HashMap<String,String>());
                }
            }
            
            it = hmWorkTime1Detail.keySet().iterator();
            String time0id = "";
            HashMap<String,String> hmField;            
            DbRecord db = new InitialRecord(upf).getDbRecord("Mtime1");
            db.setColumn("time0id,dayweekid,companyid,hour_d,timein1,timeout1,timein2,timeout2");
            while(it.hasNext()){
                time0id = (String)it.next();
                hmField = hmWorkTime1Detail.get(time0id);
                if(hmField==null || hmField.isEmpty()){
                    db.set("time0id",time0id);
                	db.set("dayweekid", "1");
                    db.set("line_no", "1");
                    if (db.search()==1){
                        String[] fld = db.getFieldList().split("\\,");
                        for(int i=0;i<fld.length;i++){
                            hmField.put(fld[i], db.getString(fld[i]));
                        }
                        hmWorkTime1Detail.put(time0id, hmField);
                    } else {
                        MyLog.error("!! time0id not found :"+time0id);
                    }    
                }
            }
        }catch (Exception e){MyLog.error(this, upf, e);}
    }
	
	/**
	 * Lists, by dateid, the employee's time0id for each day in the period where unused1 or unused2
	 * is above zero. If the same dateid comes back twice, the later time0id is kept.
	 */
	private void initWorkTime(HashMap<String,String> hmEmp){
		try{
		    String empid = this.getHashMapValue("employeeid", hmEmp);
		    this.hmWorkTime = new HashMap<String, String>();
            DbInquiry inq = new InitialInquiry(upf).getDbInquiry("Ttime_current1");
            inq.setColumn("employeeid,companyid,dateid,time0id");
            inq.setFilter("(unused1 > 0 or unused2 > 0 ) and employeeid = '"+ empid+"' and dateid between '"+period[0].getYYYYMMDD()+"' and '"+period[1].getYYYYMMDD()+"'");
            inq.refresh();

            while(inq.next()){
                this.hmWorkTime.put(inq.getString("dateid"), inq.getString("time0id"));

            }
		}catch (Exception e){MyLog.error(this, upf, e);}
	}
	
	/**
	 * Reads the daily hours of the employee's work time for the user's company and returns 8 when
	 * no single matching record is found or the read fails.
	 */
	public float getHour_Day(ManageEmpLeaveStat mg){
        float value = 8f;
        try{
            com.daltafen.library.session.DbRecord inq1 = new InitialRecord(upf).getDbRecord("MTIME0");
            inq1.setColumn("time0id,companyid,edesc,tdesc,hour_d"); 
            inq1.set("time0id", mg.empRec.getString("time0"));
            inq1.set("companyid", upf.get("companyid"));
            if (inq1.search()==1){
                value = inq1.getFloat("hour_d");
            }
        }catch (Exception e){MyLog.error(this, e);}
        return value;
    }
	
	/**
	 * Must be called before process to take effect, because initBudgetPeriod reads yearid only
	 * once per run.
	 */
	public void setYearId(int yearid){
	    this.yearid = yearid;
	}

	/**
	 * The inherited map is filled only if it is still null, while this class's own map is always
	 * replaced; afterwards the two may point to different maps.
	 */
	public void setParam(HashMap data){
	    if(super.data == null){
	        super.data = data;
	    }
	    this.data = data; 
	}

}
