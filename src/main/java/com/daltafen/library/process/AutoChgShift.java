/*
 * Loads time-swipe rows from ttimetemp for a date range, groups them per employee, and creates a
 * change-shift document for each qualifying "0" (in) swipe. process() runs initConfig() to read
 * the duplicate window, then getDataList(), which queries through getProcessList() unless the
 * input data carries isDirectCall. getProcessList() first calls chkParamQueue(), which rewrites
 * the startDate/endDate entries in both the data and hmParam maps, and only then builds the SQL,
 * so the date getters see the resolved values. changeShift() walks each employee's swipes in query
 * order, skips in-swipes inside the duplicate window, and passes each remaining one with its next
 * out-swipe to CreateChangeShift.
 */
package com.daltafen.library.process;

import com.daltafen.library.database.CscConnection;
import com.daltafen.library.database.MyHashMap;
import com.daltafen.library.database.StaticConfig;
import com.daltafen.library.database.StaticProperties;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.timeattendance.CreateChangeShift;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Vector;

/*
 *  Auto Change Shift
 */
public class AutoChgShift extends ProcessTimeBase
{

  public AutoChgShift()throws java.rmi.RemoteException
  {
	super();
  }
  /////////////////////////////////////////////////////
  //  Key Field
  private MyHashMap   hm          = null;
  /**
   * Duplicate window read from the company setting TADUPP in initConfig(); if parsing fails it
   * keeps its previous value, 0 at first.
   */
  private int         DupPeriod   = 0;


  /////////////////// <Private Method>
  private String getStartDate()
  {
    try 
    {
      // The date is parsed and reformatted through CscCalendar, while getEndDate returns the
      // stored string unchanged; a missing key or a failure falls back to today's date.
      if (data.containsKey("startDate")) {
        return new CscCalendar((String)data.get("startDate")).getYYYYMMDD();
      }      
    } catch (Exception e) {
      MyLog.error(this,e);
    }
    return new CscCalendar().getYYYYMMDD();
  }

  private String getEndDate()
  {
    try 
    {
      if (data.containsKey("endDate")) {
        return (String)data.get("endDate");
      }
    } catch (Exception e) {
      MyLog.error(this,e);
    }
    return new CscCalendar().getYYYYMMDD();
  }
  /**
   * Returns the day after endDate, so the query also fetches swipes from the following day;
   * getProcessList drops that day's in-swipes, leaving its out-swipes for getNextOut.
   */
  private String getExtendEndDate()
  {
    try 
    {
      if (data.containsKey("endDate")) {
        CscCalendar end = new CscCalendar((String)data.get("endDate"));
        end.incDate();
        return end.getYYYYMMDD();
      }
    } catch (Exception e) {
      MyLog.error(this,e);
    }
    return new CscCalendar().getYYYYMMDD();
  }  
  
  private String getEmpStart()
  {
    try 
    {
      if (data.containsKey("empStart")) {
        return (String)data.get("empStart");
      }
    } catch (Exception e) {
      MyLog.error(this,e);
    }
    return new CscCalendar().getYYYYMMDD();
  }

  private String getEmpEnd()
  {
    try 
    {
      if (data.containsKey("empEnd")) {
        return (String)data.get("empEnd");
      }
    } catch (Exception e) {
      MyLog.error(this,e);
    }
    return new CscCalendar().getYYYYMMDD();
  }
  


  private String getFilter()
  {
    String filter = "";
    try
    {
      // The left join on memployee adds no selected columns; it lets the optional filterProcess
      // clause refer to employee columns.
      filter  = "select ttimetemp.employeeid,ttimetemp.companyid,ttimetemp.swipedate,ttimetemp.swipetime,ttimetemp.swipetype,ttimetemp.source,ttimetemp.runno";
      filter += " from ttimetemp left join memployee on ttimetemp.EMPLOYEEID = memployee.EMPLOYEEID";
      filter += " where ttimetemp.swipedate between '"+ getStartDate() + "' and '"+ getExtendEndDate() +"' ";      
      // filterProcess is appended verbatim after AND, so it must be a complete SQL condition.
      if (hmParam.containsKey("filterProcess") && ((String)hmParam.get("filterProcess")).length() > 0) {
        filter += " AND "+ (String)hmParam.get("filterProcess");
      }
      // The ordering by employee, date and time is required: getProcessList starts a new group
      // whenever employeeid changes, and changeShift and getNextOut depend on chronological order.
      filter += " order by ttimetemp.employeeid,ttimetemp.swipedate,ttimetemp.swipetime";
    }
    catch(Exception e)
    {
      MyLog.error(this,e);
    }
    return filter;
  }
  /////////////////// </Private Method>


  /////////////////// <Public Method>
 public HashMap getInputData() {
    return data;
  }

  public void setInputData (HashMap data)  {
    this.data = data;
  }


//////////////////////////////////////////////////
  @Override
  public Vector getProcessList()
  {
    Vector v       = new Vector();    
    CscConnection conn = null;
    Statement  stmt = null;
    ResultSet  rs   = null;

    try
    {
      // chkParamQueue must run before getFilter(), because it replaces keywords such as "today" or
      // "lastN" with concrete yyyymmdd dates in data.
      setParamData();
      chkParamQueue();
      conn = (CscConnection)StaticProperties.myConnection.getConnection(upf.get("dbname"));
      stmt = conn.createStatement();
      rs   = stmt.executeQuery(getFilter());
      
      String empIdx = "";
      HashMap hData     = new HashMap();
      Vector  vSwipetime = new Vector();
      
      System.out.print("SQL search data [ChgAsentToChangeShift] : "+getFilter());
      // Each employee becomes one HashMap holding EMPLOYEEID, COMPANYID and a SWIPEDATA Vector of
      // per-swipe maps; the group is pushed to v when the next employee id appears.
      while (rs.next()) {
        // In-swipes ("0" or "00") on the extra day are skipped; only later swipe types from that
        // day are kept.
        if (rs.getString("swipedate").equals(this.getExtendEndDate()) 
            && (rs.getString("swipetype").equals("00") || rs.getString("swipetype").equals("0"))) continue;
        // The empty empIdx marks the first row kept, which seeds the first group.
        if (empIdx.equals("")) {
          empIdx = rs.getString("employeeid");
          hData.put("SWIPEDATA",vSwipetime);
        }
        if (!empIdx.equals(rs.getString("employeeid"))) {
          v.add(hData);
          empIdx = rs.getString("employeeid");
          hData     = new HashMap();
          vSwipetime = new Vector();
          hData.put("SWIPEDATA",vSwipetime);
        }
        hData.put("EMPLOYEEID",empIdx);
        hData.put("COMPANYID" ,rs.getString("companyid"));
        // COMPANYID is overwritten on every row, so the group keeps the company of its last swipe.
        vSwipetime = (Vector)hData.get("SWIPEDATA");
        
        HashMap hSwipetime = new HashMap();
        hSwipetime.put("SWIPEDATE",rs.getString("swipedate"));
        hSwipetime.put("SWIPETIME",rs.getString("swipetime"));
        hSwipetime.put("SWIPETYPE",rs.getString("swipetype"));
        hSwipetime.put("SOURCE"   ,rs.getString("source"));
        hSwipetime.put("RUNNO"   ,rs.getString("runno"));
      
        vSwipetime.add(hSwipetime);
        hData.put("SWIPEDATA",vSwipetime);
      }
      // The final employee's group is never flushed inside the loop, so it is added here; with no
      // rows v stays empty.
      if (!empIdx.equals("")) v.add(hData);

    }
    catch(Exception e)
    {
      MyLog.error(this,e);
    }
    finally
    {
      try { if (rs != null) rs.close(); } catch (Exception e) { MyLog.error(this,e); }
      try { if (stmt != null) stmt.close(); } catch (Exception e) { MyLog.error(this,e); }
      try { if (conn != null) conn.close(); } catch (Exception e) { MyLog.error(this,e); }
    }
    System.out.print("Data list size [ChgAbsentToChangShift] : "+v.size());
    return v;
  }

  /**
   * Returns null if an exception escapes; process() would then fail on size() and log the error
   * through its outer catch.
   */
  public Vector getDataList(){
    try 
    {
      if (!data.containsKey("isDirectCall")) {
        return getProcessList();
      }else  return processList;
    } catch (Exception e) {
      MyLog.error(this,e);
    }  
    return null;
  }

  /// Main Process
  @Override
  public void process() 
  {
    try
    {
      initConfig();
      Vector data = getDataList();
      
      if (data.size() > 0) {
        // Each employee is handled in its own try, so one failing group is logged and the rest
        // still run.
        for(int i=0;i<data.size();i++){
          try
          {
            HashMap time = (HashMap)data.get(i);
            MyLog.debug("Process line : "+i+" [data : "+time+"]");
            changeShift(time);
            }
          catch(Exception e)
          {
            MyLog.error(this,e);
          }
        }
      }else {        
        return;
      }
    }
    catch(Exception e)
    {
      MyLog.error(this,e);
    }
  }

  private void initConfig()
  {
    try 
    {
      DupPeriod = Integer.parseInt(StaticConfig.getConfigCompany(upf,"TADUPP"));
    } catch (Exception e) {
      MyLog.error(this,e);
    }
  }
  
  private void changeShift(HashMap emp) 
  {
    try 
    {
      Vector vSwipetime = (Vector)emp.get("SWIPEDATA");
      if (vSwipetime != null) {
        // hisKey is the time of the last in-swipe accepted as non-duplicate; later in-swipes are
        // measured against it. For example, if DupPeriod is 2 and subForHour gives 1 for the next
        // in-swipe, that swipe is skipped and hisKey stays put, so a third in-swipe is still
        // measured from the first one.
        CscCalendar hisKey = null;
        boolean isDupOnPeriod = false;
        for(int ii=0;ii < vSwipetime.size();ii++) {
          HashMap hSwipeData = (HashMap)vSwipetime.get(ii);
          if (((String)hSwipeData.get("SWIPETYPE")).equals("0")) {   ///// swipetype   0 = In / 1 = Out
            System.out.print("!!! swipetype is 0 !!!!");
            // The first in-swipe only sets the reference and is never a duplicate; if its date or
            // time fails to parse, hisKey stays null and the next in-swipe becomes the reference.
            if (hisKey == null) {
              try 
              {
                hisKey = new CscCalendar((String)hSwipeData.get("SWIPEDATE"));
                hisKey.setCSCTime(Float.parseFloat((String)hSwipeData.get("SWIPETIME")));
              } catch (Exception e) {
                MyLog.error(this,e);
              }
            } else  ////// Process Chnage shift : check duplicate
            {
              CscCalendar cur = new CscCalendar((String)hSwipeData.get("SWIPEDATE"));
              cur.setCSCTime(Float.parseFloat((String)hSwipeData.get("SWIPETIME")));
              
              if (cur.subForHour(hisKey) <= DupPeriod) {
                isDupOnPeriod = true;
              }else {
                isDupOnPeriod = false;
                hisKey = cur;
              }
            }
            
            // Both a non-"0" run number and a non-duplicate time are needed; the run number is
            // passed as the fixed document of the change shift.
            if (isValidRunno(emp,hSwipeData) && !isDupOnPeriod) {
              CreateChangeShift genShift = new CreateChangeShift(getTimeRecord(emp,hSwipeData));
              genShift.setFixDoc((String)hSwipeData.get("RUNNO"));
              genShift.setNextOut(getNextOut(ii,vSwipetime));
              genShift.createChangeShift();  
            }
          }else System.out.print("!!! swipetype is not 0 ,process changeshift will not be activate !!!!");
        }
      }      
    } catch (Exception e) {
      MyLog.error(this,e);
    }
  }
  
  private void chkParamQueue()
  {
    // Only three combinations are rewritten: today/today, lastN/today and lastN/lastN; any other
    // pair is left as given. For "last7", substring(4) yields "7" and the start becomes today
    // minus 7 days.
    if (getParamValue("startDate").equalsIgnoreCase("today") && getParamValue("endDate").equalsIgnoreCase("today")) {
      CscCalendar c1 = new CscCalendar();
      data.put("startDate", c1.getYYYYMMDD());
      data.put("endDate"  , c1.getYYYYMMDD());
      hmParam.put("startDate", c1.getYYYYMMDD());
      hmParam.put("endDate"  , c1.getYYYYMMDD());
    }else if (getParamValue("startDate").indexOf("last")>-1 && getParamValue("endDate").equalsIgnoreCase("today")) {
      CscCalendar ct     = new CscCalendar();
      String strStDate  = getParamValue("startDate");
      strStDate  = strStDate.substring(4,strStDate.length());
      CscCalendar tmpStDate = new CscCalendar();
      tmpStDate.decDate(Integer.parseInt(strStDate));
      CscCalendar endDate = new CscCalendar();
      data.put("startDate", tmpStDate.getYYYYMMDD());
      data.put("endDate"  , endDate.getYYYYMMDD());
      hmParam.put("startDate", tmpStDate.getYYYYMMDD());
      hmParam.put("endDate"  , endDate.getYYYYMMDD());
      
    }else if (getParamValue("startDate").indexOf("last")>-1 && getParamValue("endDate").indexOf("last")>-1) {
      String s1 = getParamValue("startDate");
      String s2 = getParamValue("endDate");
      s1 = s1.substring(4,s1.length());
      s2 = s2.substring(4,s2.length());
      CscCalendar c1 = new CscCalendar();
      c1.decDate(Integer.parseInt(s1));
      CscCalendar c2 = new CscCalendar();
      c2.decDate(Integer.parseInt(s2));
      data.put("startDate", c1.getYYYYMMDD());
      data.put("endDate"  , c2.getYYYYMMDD());
      hmParam.put("startDate", c1.getYYYYMMDD());
      hmParam.put("endDate"  , c2.getYYYYMMDD());
    }
    
  }
  /**
   * A run number of "0" is logged and rejected; a missing RUNNO throws inside the try and also
   * returns false.
   */
  private boolean isValidRunno(HashMap hmEmp, HashMap hmSwipeData)
  {
    try 
    {
      if (!((String)hmSwipeData.get("RUNNO")).equals("0")) return true;
      else {
        MyLog.error(" !! Error insert ttimetemp with runno is 0 !! ["+(String)hmEmp.get("EMPLOYEEID")+":"+(String)hmSwipeData.get("SWIPEDATE")+":"+(String)hmSwipeData.get("SWIPETIME")+"]");
      }
    } catch (Exception e) {
      MyLog.error(this,e);
    }  
    return false;
  }
  
  /**
   * Returns null if the Ttimetemp record cannot be built or filled.
   */
  private DbRecord getTimeRecord(HashMap hmEmp, HashMap hmSwipe) 
  {
    DbRecord db = null;
    try 
    {
      db = (new InitialRecord(upf)).getDbRecord("Ttimetemp");
      db.setUProfile(upf);
      
      db.set("employeeid",(String)hmEmp.get("EMPLOYEEID"));
      db.set("companyid" ,(String)hmEmp.get("COMPANYID"));
      db.set("swipedate" ,(String)hmSwipe.get("SWIPEDATE"));
      db.set("swipetime" ,(String)hmSwipe.get("SWIPETIME"));
      db.set("swipetype" ,(String)hmSwipe.get("SWIPETYPE"));
      db.set("source"    ,(String)hmSwipe.get("SOURCE"));
      db.set("runno"     ,(String)hmSwipe.get("RUNNO"));
    } catch (Exception e) {
      MyLog.error(this,e);
    }      
    return db;
  }
  
  /**
   * Scans forward from the swipe at idx for the first "1" (out) swipe of the same employee; if
   * none exists or parsing fails, a newly constructed CscCalendar is returned instead.
   */
  private CscCalendar getNextOut(int idx,Vector vc)
  {
    CscCalendar cs= new CscCalendar();
    HashMap hm;
    try 
    {
      for (int i=idx+1;i<vc.size();i++) {
        hm = ((HashMap)vc.get(i));
        if  (((String)hm.get("SWIPETYPE")).equals("1")) {
          cs = new CscCalendar((String)hm.get("SWIPEDATE"));
          cs.setCSCTime(Float.parseFloat((String)hm.get("SWIPETIME")));
          return cs;
        }
      }
    } catch (Exception e) {
      MyLog.error(this,e);
    }
    return cs;
  } 
  /////////////////// </Public Method>
}
