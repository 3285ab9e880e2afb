package com.daltafen.library.databean;
import com.daltafen.library.database.CscConnection;
import com.daltafen.library.database.MyHashMap;
import com.daltafen.library.database.StaticConfig;
import com.daltafen.library.database.StaticProperties;
import com.daltafen.library.service.GenProcessQuque;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.session.RecordCmp;
import com.daltafen.library.timeattendance.DayShift;
import com.daltafen.library.timeattendance.WorkingShift;
import com.daltafen.library.utilities.CheckNull;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.CscTime;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.MyTreeMap;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class Tabsent_nstda extends RecordCmp {
  public String del_absentid = "";
  public String exc_mode = "";
  public String[][] yearid = new String[3][3];  //[i : 0:previous 1:current 2:next budget year][j : 0:yearid,1:date begin, 2:date end]
  public HashMap hmLeaveList = new HashMap();
  
  public HashMap<String,String[]> hmUserDefineLeave= new HashMap();
  
    /**
     * Sums M_LV per LV_TYPE over Tleave_summary rows of DOCTYPE 'A' for one employee, with both
     * dates included. An empty leaveType means all types. On any error the totals gathered so far
     * are returned.
     */
    public HashMap getStatisticLeaveFromSummary(String employeeid, CscCalendar startDate, CscCalendar endDate,  String leaveType){
      HashMap hashStatisticLeave = new HashMap();
      CscTime ctime = new CscTime();
      DbInquiry inqAbsent = new InitialInquiry(getUProfile()).getDbInquiry();
      // Single quotes are doubled so the id cannot end the SQL string literal early.
      StringBuffer filter = new StringBuffer("employeeid like '"+employeeid.replace("'", "''")+"' ");
      
      filter.append(" and (dateid between '"+startDate.getYYYYMMDD() +"' and '"+endDate.getYYYYMMDD()+"' ) ");
      filter.append(" and doctype like 'A' ");
      // leaveType is a '#'-separated list, so "A1#A2" becomes lv_type in ('A1','A2'). A null
      // leaveType throws here, before the try.
      if(!leaveType.equals(""))         
      {
          filter.append(" and lv_type in ( ");
          String[] tempLeaveType = leaveType.split("#");
          for(int i=0; i<tempLeaveType.length; i++)
          {
              filter.append((i > 0 ? "," : "")+"'"+tempLeaveType[i].replace("'", "''")+"'");
          }
          filter.append(" )");
      }
      
      try {         
          float tempHourLeave = 0;
          inqAbsent.setSchemaName(getUProfile().getSchemaName());
          
         
          inqAbsent.initMyTable("Tleave_summary", filter.toString(), "dateid");
          inqAbsent.setColumn("*");
          inqAbsent.refresh();
          
          while(inqAbsent.next())
          {
              // Totals are stored as Float per type, so rows of 0.5 and 1 for one type give 1.5.
              if(hashStatisticLeave.containsKey(inqAbsent.getString("lv_type")))
              {
                  tempHourLeave = (Float) hashStatisticLeave.get(inqAbsent.getString("lv_type"));
                  hashStatisticLeave.put(inqAbsent.getString("lv_type"), (inqAbsent.getCurrentDbRecord().getFloat("m_lv")+tempHourLeave));
                  
              }
              else
              {
                  hashStatisticLeave.put(inqAbsent.getString("lv_type"), inqAbsent.getCurrentDbRecord().getFloat("m_lv"));
              }
          }
      } 
      catch (Exception ex) {
         MyLog.error("!! Error on Tabsent_nstda.getStatisticLeaveFromSummary !!"+ex);
      }
      
      return hashStatisticLeave;
    }
     
    
    /**
     * mode is 0 (start date before today) or 1 (start date today or later). It returns 0 when the
     * start date is on the other side of today, 99 when the leave covers more days than were
     * counted, and on an exception whatever days held at that point.
     */
    private int findLeaveDays(int mode) {
        int days = 0;
        int _BEFORE = 0;
        int _AFTER = 1;
        int _ERROR = 99;
        Vector vDays = new Vector();
        CscCalendar stGenWorkingSF = null;
        CscCalendar enGenWorkingSF = null;
        WorkingShift wkShf = null;          
        try {         
          Memployee_ta emp = (Memployee_ta) new InitialRecord(userPro).getDbRecord("MEMPLOYEE_TA");
          emp.set("employeeid",getString("employeeid"));
          emp.setColumn("*");
          emp.search();
          String time0 = emp.getDailyTime0id(new CscCalendar(getString("start_date")));
          
          Mtime0 timeRec = (Mtime0) new InitialRecord(userPro).getDbRecord("MTIME0");          
          timeRec.set("time0id",time0);
          timeRec.setColumn("*");
          timeRec.search();
          timeRec.setEmpRec(emp);
          // set start and end date for gen WorkingShift
          CscCalendar stDate = new CscCalendar(getString("start_date"));
          CscCalendar curDate = new CscCalendar();
          int indexType;
          // A start date equal to today takes the _AFTER branch, so the shift is always generated
          // from the earlier date to the later one.
          if(stDate.beforeDate(curDate))
          {
              indexType = _BEFORE;
              stGenWorkingSF = stDate;
              enGenWorkingSF = curDate;
              
          }
          else
          {
              indexType = _AFTER;
              stGenWorkingSF = curDate;
              enGenWorkingSF = stDate;
          }
          
          if(indexType==mode)
          {              
            wkShf = timeRec.genWorkingShift(new CscCalendar(stGenWorkingSF.getTimestamp()), new CscCalendar(enGenWorkingSF.getTimestamp()));
            wkShf.setUProfile(userPro);
            wkShf.setEmployeeid(getString("employeeid"));
            wkShf.setEmpTimeCode(time0);
             wkShf.adjust();
             Iterator IT = wkShf.keySet().iterator();            
              while (IT.hasNext()) {
                String dayKey = (String) IT.next();                
                DayShift dShift = (DayShift) wkShf.get(dayKey);
                // A day counts when its shift has entries, or has exactly one entry.
                if(!dShift.isEmpty()||dShift.size()==1)
                   vDays.add(dayKey);
              }          
              if(indexType==_BEFORE)
              {
                int daysCount=0;
                if(getString("leave_format").equals("0"))
                    daysCount = getInt("leave_day");
                else  // takes time leave take 1 day off
                    daysCount = 1;
                // For a past start, the leave's own days are dropped from the front first. For
                // example, 4 counted days and leave_day 2 leave 2; leave_day 5 gives 99.
                if(daysCount<=vDays.size())
                {
                    for(int i=0;i<daysCount;i++)
                    {
                        if(vDays.size()>0)
                            vDays.remove(0);
                    }
                    days = vDays.size();
                }
                else
                    days = _ERROR;
              }
              else
                  days = vDays.size(); 
          }
          else
              days = 0;
          
        } catch (Exception e) {
            MyLog.error("!! Error : Can't find leave days from tabsent_nstda !!", e);
        }
     return days;
    }   
    
    /**
     * Writes one Tleave_summary row for each genRecord entry whose UPDTYPE is "A". index counts
     * only those rows, so the year and usage lookups get the position among added rows, not the
     * map key. An exception stops the loop, and rows already saved stay.
     */
    private void saveTleave(DbRecord absent) {
        int error = 0;
        CheckNull chknull = new CheckNull();
        try {
            MyTreeMap hm = genRecord(false);
            int index = 0;
            Iterator it = hm.keySet().iterator();
            while (it.hasNext()) {
                Integer key = (Integer) it.next();
                MyHashMap hmDetail = (MyHashMap) hm.get(key);
                if (hmDetail.get("UPDTYPE").equals("A")) {
                    DbRecord rec = new InitialRecord(userPro).getDbRecord("Tleave_summary");
                    rec.set("DOCID", absent.getString("absentid"));
                    rec.set("DOCTYPE", "A"); // absent
                    // ACTUAL_DATE takes precedence over DT_BG as the summary date when present.
                    rec.set("DATEID", (hmDetail.containsKey("ACTUAL_DATE") ? hmDetail.getString("ACTUAL_DATE") : hmDetail.getString("DT_BG")));
                    rec.set("EMPLOYEEID", absent.getString("employeeid"));
                    rec.set("TABLE_NAME", "TADJTIME0");
                    rec.set("LV_TYPE", absent.getString("type_absent"));
                    rec.set("LV_BG_DATE", hmDetail.getString("DT_BG"));
                    rec.set("LV_EN_DATE", hmDetail.getString("DT_EN"));
                    rec.set("LV_BG_TIME", hmDetail.getString("TM_BG"));
                    rec.set("LV_EN_TIME", hmDetail.getString("TM_EN"));
                    rec.set("HOUR_S", this.getHour_Day(getTimeCode(this)));
                    rec.set("BU1", absent.getString("bu1"));
                    rec.set("BU2", absent.getString("bu2"));
                    rec.set("BU3", absent.getString("bu3"));
                    rec.set("BU4", absent.getString("bu4"));
                    rec.set("BU5", absent.getString("bu5"));
                    rec.set("BRANCH", absent.getString("branch"));
                    rec.set("EMP_POSITION", absent.getString("emp_position"));
                    rec.set("EMP_GROUP", absent.getString("emp_group"));
                    rec.set("JOBCODE", absent.getString("jobcode"));
                    rec.set("COSTCENTER", absent.getString("costcenter"));
                    rec.set("SALATYPE", absent.getString("salatype"));
                    rec.set("LEAVE_FORMAT",absent.getString("leave_format"));                    
                    rec.set("APPROVE", chknull.chkNullString(absent.getString("approve"), "NULL"));
                    rec.set("M_LV", hmDetail.getString("LV"));
                    rec.set("YEARID", this.getLeaveUsedYearId(hm, index));
                    rec.set("USEDLV", this.getLeaveUsedDetail(hm, index));
                    error = rec.save();
                    index++;
                }//end if
            }//end while

        } catch (Exception e) {
            MyLog.error(this, e);
        }
    }

  /**
   * Returns "" when the employee is not found exactly once in the profile's company, or on error.
   */
  private String getTimeCode(DbRecord absent) {
    try{     
        Memployee_ta ta = (Memployee_ta)new InitialRecord(userPro).getDbRecord("MEMPLOYEE_TA");
        ta.setColumn("*");
        ta.setParam("rsc_skip", "true");
        ta.set("employeeid", absent.getString("employeeid"));
        ta.set("companyid", userPro.get("companyid"));
        if(ta.search() != 1){
            return "";
        }
        return ta.getDailyTime0id(new CscCalendar(absent.getString("start_date")));
    }catch(Exception e){
        MyLog.error(this,e);
        return "";
    }    
  }
  
  private boolean deleteExistingAbsent(){
	boolean status = false;
	try{
	    // Removes the summary rows of this employee and leave type with both dates included,
	    // through exec, which commits on its own connection.
	    String sql = "delete from tleave_summary where employeeid = '"+getString("employeeid").replace("'", "''") +"' and dateid between '"+getString("start_date").replace("'", "''")+"' and '"+getString("end_date").replace("'", "''")+"' and lv_type = '"+getString("type_absent").replace("'", "''")+"'";
	    if(exec(sql)){
		status = true;
	    }else{
		MyLog.error("!! deleteExistingAbsent failed , query could be incorrect !!");
	    }
	}catch(Exception e){
	    MyLog.error(this,e);
	}
	return status;
  }
    
  private void updateStatusAbsent(String stat){
      try{
        set("wf_status",stat);
        set("remark",getString("remark")+"(imp process)");
      }catch(Exception e){
        MyLog.error(this,e);
      }
  } 

  /**
   * Uses a separate connection with auto-commit off and isolation level 1 (READ_UNCOMMITTED in
   * java.sql.Connection). Returns true only after commit.
   */
  private boolean exec(String sql){
        CscConnection conn = null;
	Statement stmt = null;
	boolean status = false;
	boolean autoCommit=true;
	try {
            conn = (CscConnection) StaticProperties.myConnection.getConnection(userPro.get("dbname"));
            autoCommit=conn.getAutoCommit();
            conn.setAutoCommit(false);
            conn.setTransactionIsolation(1);
            stmt = conn.createStatement();
           
	    stmt.execute(sql);
            conn.commit();
            status = true;            
	} catch (Exception e) {
	   MyLog.error(this,e);
	} finally {
	    try {
                if (stmt!=null) {
                        stmt.close();
                }
                if (conn!=null) {
                        // Auto-commit is put back before close, so the connection is handed back
                        // in the mode it had.
                        conn.setAutoCommit(autoCommit);
                        conn.close();
                }
            } catch (Exception e) {
		MyLog.error("!! Error : can't close statement or connection in executeQuery!!", e);
            }
	}
	return status;
  }
                
 /**
  * Returns true when there is no del_absentid or no single match. Otherwise the document gets
  * wf_status "9", and false is returned only when exc_mode is "D" (any case). Errors also return
  * true.
  */
 private boolean forceDeleteAbsent(){
    try{
      if(del_absentid.equals(""))
        return true;
      DbRecord db = new InitialRecord(userPro).getDbRecord("Tabsent_nstda");
      db.setColumn("*");    
      db.set("absentid",del_absentid);
      db.set("companyid",userPro.get("companyid"));
      if(db.search()!=1)
        return true;
      db.set("wf_status","9");
      db.save();
      if(exc_mode.equalsIgnoreCase("D"))
        return false;
      return true;
    }catch(Exception e){
      MyLog.error(this,e);
    }
    return true;
  }
   
  /**
   * Returns false when no assignee is set, when save returns -1 or less, or on error.
   */
  private boolean saveAutoAssignWF(){
	int stat = 2;
	try{
	    if(getString("AUTO_ASS_EMPID").equals("")) // if no auto assign return;
		return false;
	    DbRecord db = new InitialRecord(userPro).getDbRecord("auto_assign_pos");
	    db.setColumn("user_code,position_code,companyid,begin_date,end_date,auto_assign_pos_id,aaid,assign_user_code");
	    db.set("user_code",getString("employeeid"));
	    db.set("position_code",getString("emp_position"));
	    db.set("companyid",getString("companyid"));
	    db.set("begin_date",getString("start_date"));
	    db.set("end_date",getString("end_date"));
	    db.set("auto_assign_pos_id","1");
	    db.set("aaid","0");
	    db.set("assign_user_code",getString("auto_ass_empid"));	    
	    db.set("wf_status","A");
	    stat = db.save();
	    if(stat <= -1){
		MyLog.error("Can not assign work for leave doc : "+getString("absentid"));		
		return false;
	    }
	    return true;
	}catch(Exception e){
	    MyLog.error(this,e);
	}
	return false;
  }
  
  /**
   * The check uses ass_empid, but rows are deleted by wf_ref_doc equal to absentid. It returns
   * true whenever ass_empid is set, even if nothing matched.
   */
  private boolean delAutoAssignWF(){
	try{
	    if(!getString("ass_empid").equals("")){ // if auto assign work existing
	      DbInquiry inq = new InitialInquiry(userPro).getDbInquiry("auto_assign_pos");
	      inq.setColumn("*");
	      inq.setFilter("wf_ref_doc = '"+getString("absentid").replace("'", "''")+"'");
	      while(inq.next()){
		  DbRecord db = inq.getCurrentDbRecord();
		  db.delete();
	      }
	      return true;
	    }
	    return false;
	}catch(Exception e){
	    MyLog.error(this,e);
	}
	return false;
  }

  private void CreateQuque() throws Exception {
        GenProcessQuque gpq = null;
        CscCalendar st = new CscCalendar(getString("docdate"));
        st.decDate();
        HashMap hmCon = new HashMap();
        hmCon.put("uprofile", userPro);
        hmCon.put("employeeid", "transfer");
        hmCon.put("companyid", "100");
        hmCon.put("schemaname", userPro.getSchemaName());
        hmCon.put("lang", "THA");
        hmCon.put("appname", "TA");
        hmCon.put("startDate", getString("start_date"));
        hmCon.put("endDate", getString("end_date"));
        hmCon.put("cmdValue", "transfer");
        hmCon.put("delStatus", "true");        
        // The same id is used for both bounds, so the queued transfer covers only this employee
        // over start_date to end_date.
        hmCon.put("employeeBetween","(employeeid between '"+getString("employeeid").replace("'", "''")+"' and '"+getString("employeeid").replace("'", "''")+"')");                
        gpq = new GenProcessQuque();
        gpq.createQuque(userPro, "Auto TransferTime", "Auto TransferTime", "TransferTimeProcess", "Tabsent_nstda", "ProcessWorkFlowTime", "9", hmCon, "EXPORT_TXT", "P", "N", "cond");
 
  }    

    /**
     * Fills yearid with the budget years before, containing and after start_date. TA1001/TA1002
     * give the configured start and end. On error yearid keeps its earlier values, null on first
     * use.
     */
    private void initBudgetYearList()
    {
        try {            
            CscCalendar db_start = new CscCalendar(StaticConfig.getConfigCompany(userPro, "TA1001"));            
            CscCalendar db_end = new CscCalendar(StaticConfig.getConfigCompany(userPro, "TA1002"));
            // A window whose start falls after its end wraps the year. For example, 20231001 and
            // 20230930 become 20231001 to 20240930.
            if (db_start.afterDate(db_end)) {         
                db_end.incYear(1);
            }
            // check that the selected start date lies within the budget year
            CscCalendar employeeSelectedDate = new CscCalendar(getString("start_date"));
            if (employeeSelectedDate.afterEqualsDate(db_start) &&
                    employeeSelectedDate.beforeEqualsDate(db_end)) {
                // dont change year
            } else {
                // if wrong date changing to same year with main 
                db_start.setYear(employeeSelectedDate.getYear());
                // Both ends move to the year of start_date and the wrap is checked again.
                db_end.setYear(employeeSelectedDate.getYear());

                if (db_start.afterDate(db_end)) {         
                    db_end.incYear(1);
                }

            }
            // previous budget year
            CscCalendar db0_start = new CscCalendar(db_start.getYYYYMMDD());
            CscCalendar db0_end = new CscCalendar(db_end.getYYYYMMDD());
            db0_start.decYear(1);
            db0_end.decYear(1);            
            // yearid[i][0] is the year in which each window starts.
            this.yearid[0][0] = Integer.toString(db0_start.getYear());            
            this.yearid[0][1] = db0_start.getYYYYMMDD();
            this.yearid[0][2] = db0_end.getYYYYMMDD();

            // current budget year
            this.yearid[1][0] = Integer.toString(db_start.getYear());           
            this.yearid[1][1] = db_start.getYYYYMMDD();
            this.yearid[1][2] = db_end.getYYYYMMDD();

            // next budget year
            CscCalendar db1_start = new CscCalendar(db_start.getYYYYMMDD());
            CscCalendar db1_end = new CscCalendar(db_end.getYYYYMMDD());
            db1_start.incYear(1);
            db1_end.incYear(1);         
            this.yearid[2][0] = Integer.toString(db1_start.getYear());
            this.yearid[2][1] = db1_start.getYYYYMMDD();
            this.yearid[2][2] = db1_end.getYYYYMMDD();
           
        } catch (Exception e) {
            MyLog.error(this,userPro,e);
        }
    }
    
    /**
     * Groups DT_BG of each "A" entry under the yearid of the budget window holding it, with the
     * value "start:end". A date outside all three windows is not recorded.
     */
    private void initHashMapOfBudgetYear(MyTreeMap hm) {  
        try {
            Iterator it = hm.keySet().iterator();
            while (it.hasNext()) {
                Integer key = (Integer) it.next();
                HashMap sh = (HashMap) hm.get(key);
                String dtype = (String) sh.get("UPDTYPE");
                if (dtype.equals("A")) {
                    for (int i = 0; i < this.yearid.length; i++) {
                            CscCalendar ldate = new CscCalendar((String) sh.get("DT_BG"));
                            CscCalendar yst = new CscCalendar(this.yearid[i][1]);
                            CscCalendar yen = new CscCalendar(this.yearid[i][2]);
                            if (ldate.afterEqualsDate(yst)
                                    && ldate.beforeEqualsDate(yen)) {
                                if (this.hmLeaveList.containsKey(this.yearid[i][0])) {
                                    HashMap hmSh = (HashMap) this.hmLeaveList.get(this.yearid[i][0]);
                                    hmSh.put(ldate.getYYYYMMDD(), yst.getYYYYMMDD()+":"+yen.getYYYYMMDD());
                                    this.hmLeaveList.put(this.yearid[i][0], hmSh);
                                } else {
                                     HashMap hmSh = new HashMap();
                                        hmSh.put(ldate.getYYMMDD(), yst.getYYYYMMDD()+":"+yen.getYYYYMMDD());
                                        this.hmLeaveList.put(this.yearid[i][0], hmSh);
                                }
                            }


                    }//end for              
                }//end if
            }//end while           
        } catch (Exception e) {  
            MyLog.error(this,userPro,e);          
        }
    }
    
  /**
   * True when hmLeaveList holds more than one budget year. The map is not cleared here, so years
   * from earlier calls count too.
   */
  private boolean isAcrossBudgetYear(MyTreeMap hm){
     try{        
         this.initBudgetYearList();
         this.initHashMapOfBudgetYear(hm);
         if(this.hmLeaveList.size()>1)
             return true; 
         return false;
      }catch(Exception e){
        MyLog.error(this,userPro,e);        
        return false;       
      }
  }

      /**
       * leaveused is a comma list of "year:amount" or "year:amount:amount". An entry is kept in
       * hmUserDefineLeave when any amount is above 0. Java's split drops trailing empty parts, so
       * "2024:1:" is read as two parts.
       */
      public boolean isUserDefineLeave(){
        boolean rtn = false;
        try{            
            String[] tmp = getString("leaveused").split(",");
            for(int i=0;i<tmp.length;i++){
                String[] lvlist = tmp[i].split(":");                
                if(lvlist.length>2){
                    if((!lvlist[1].equals("") && Float.parseFloat(lvlist[1])>0) || (!lvlist[2].equals("") && Float.parseFloat(lvlist[2])>0)){
                        // An empty year takes yearid[i][0] by position: the first entry is the
                        // previous year, the second the current one and the third the next one.
                        // Past three entries this throws, and the result found so far is returned.
                        if(lvlist[0].equals("")){
                            lvlist[0] = this.yearid[i][0];
                        }                                                
                        this.hmUserDefineLeave.put(lvlist[0],lvlist);
                        rtn = true;
                    }
                }else if(lvlist.length>1){
                    if(!lvlist[1].equals("") && Float.parseFloat(lvlist[1])>0){
                        this.hmUserDefineLeave.put(lvlist[0],lvlist);
                        rtn = true;
                    }
                }
                
            }           
            
            return rtn;
        }catch(Exception e){
            MyLog.error(this,userPro,e);
        }
        return rtn;
      }
      
	
}
