/*
 * Adds an automatic shift change to the swipe-record bean (Ttimetemp) when a swipe of type "01"
 * falls inside a configured time window. The pre-insert and pre-update triggers call loadXML,
 * which fills the window table hm once from SWIPETIME_SKI.xml. The post triggers then call
 * changeShift(), which compares the swipe date and time against each window. The shift the
 * employee is on that day comes from getCurrentTime0Id, which generates the employee's working
 * shift for that date. On the first match, one tchangeshift_nstda record is written through the
 * reused recChShift.
 */
package com.daltafen.library.databean;

import com.daltafen.library.database.MyHashMap;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialEnvironment;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.timeattendance.DayShift;
import com.daltafen.library.timeattendance.Shift;
import com.daltafen.library.timeattendance.WorkingShift;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.ReadXml;

import java.util.Iterator;

import org.jdom.Element;

public class Ttimetemp_ski extends Ttimetemp {
  
  /**
   * Created on the first shift change, then kept for the life of the bean; clearField empties it
   * before each later save.
   */
  DbRecord recChShift = null;
  /**
   * Maps each lowercased XML element name to a map of its lowercased child tags and their text. It
   * is created before parsing starts, so a failed load leaves it partly filled and no later call
   * reloads it.
   */
  MyHashMap hm = null;
  
  protected boolean preInsertTrigger() throws Exception {
    boolean result = super.preInsertTrigger();
    // Loading here makes sure hm exists before the post triggers call changeShift, which reads hm
    // without a null check.
    loadXML();
    return result;
  }
  
  protected boolean preUpdateTrigger() throws Exception {
    boolean result = super.preUpdateTrigger();
    loadXML();
    return result;
  }
  
  private void changeShift() {
    // Swipes of any other type never create a shift change.
    if(getString("swipetype").equals("01")) {
      double swipetime = getDouble("swipetime");
      String shift = "";
      String shift_ex = "";
      
      MyHashMap hmDetail = null;
      for(Iterator it = hm.keySet().iterator();it.hasNext();) {
        String key = (String)it.next();
        hmDetail = (MyHashMap)hm.get(key);
        
        double time_start = hmDetail.getDouble("time_start");
        double time_end = hmDetail.getDouble("time_end");
        // The same query runs again for every window entry, with the swipe date as both the start
        // and the end of the range.
        String currentTime0Id = getCurrentTime0Id(new CscCalendar(getString("swipedate")), new CscCalendar(getString("swipedate")));
        
        // Both ends of the window are inclusive: with time_start 7.00 and time_end 8.30, a
        // swipetime of 8.30 matches. The break means only the first match, in hm's iteration
        // order, creates a record.
        if(currentTime0Id.equals(hmDetail.getString("shift")) && swipetime >= time_start && swipetime <= time_end) {
          System.out.print(">>> Pat Debug : Condition is corrected exchange shift...");
          shift = hmDetail.getString("shift");
          shift_ex = hmDetail.getString("shiftexchange");
          changeShift(shift, shift_ex);
          break;
        }
      }
    }
  }
  
  protected void postInsertTrigger() throws Exception {
    super.postInsertTrigger();
    changeShift();
  }
  
  protected void postUpdateTrigger() throws Exception {
    super.postUpdateTrigger();
    changeShift();
  }
  
  private void changeShift(String shift, String shift_ex) {
    try {
      if(recChShift == null) {
        // The table, the column list and param are set only once, when the record is first built.
        recChShift = new InitialRecord(userPro).getDbRecord("tchangeshift_nstda");
        recChShift.setColumn("*");
        recChShift.setParam(param);
      }
      recChShift.clearField();
      // The id comes from the swipe's runno, so every save of the same swipe produces the same
      // TCHSHIFTID.
      recChShift.set("TCHSHIFTID", "AUTO-"+getString("runno"));
      recChShift.set("COMPANYID", userPro.get("companyid"));
      recChShift.set("EMPLOYEEID", getString("employeeid"));
      recChShift.set("OLD_SHIFT", shift);
      recChShift.set("NEW_SHIFT", shift_ex);
      // The change covers one day: it starts and ends on the swipe date.
      recChShift.set("START_DATE", getString("swipedate"));
      recChShift.set("END_DATE", getString("swipedate"));
      recChShift.set("WF_STATUS", "6");
      recChShift.set("STATUS", "2");
      recChShift.setWFOff();
      recChShift.save();
    } catch (Exception e) {
      MyLog.error(this,e);
    }
  }
  
  private void loadXML() {
    if(hm == null) {
      hm = new MyHashMap();
      
      try {
        InitialEnvironment env = new InitialEnvironment("GLOBAL");
        String xmlPath = env.getValue("import-dir");
        String fileName = "SWIPETIME_SKI.xml";
        // The path is import-dir followed directly by "XML/", so the configured directory must end
        // with a path separator.
        ReadXml reader = new ReadXml(xmlPath+"XML/"+fileName);
        Element root = reader.getRootElement();
        
        for(Iterator it = root.getChildren().iterator();it.hasNext();) {
          Element key = (Element)it.next();
          MyHashMap hmDetail = new MyHashMap();
          
          for(Iterator itChild = key.getChildren().iterator();itChild.hasNext();) {
            Element data = (Element)itChild.next();
            // Tag names are lowercased so that the lookups of time_start, time_end, shift and
            // shiftexchange match whatever case the XML uses.
            hmDetail.put(data.getName().toLowerCase(), data.getText());
          }
          
          hm.put(key.getName().toLowerCase(), hmDetail);
        }
        
        MyLog.debug("LOAD XML DATA : "+hm);
      } catch (Exception e) {
        MyLog.error(this,e);
      }
      
    }
  }
  
  private static String quote(String value) {
    // String.valueOf turns null into "null", and each single quote is doubled so the value stays
    // inside its SQL literal.
    return String.valueOf(value).replace("'", "''");
  }
  
  /**
   * Returns "" when there is no employee row, no Mtime0 row, an empty working shift or an error.
   * An empty code only matches a window whose shift is empty.
   */
  private String getCurrentTime0Id(CscCalendar startDate, CscCalendar endDate) {
    String currentTime0Id = "";
    String filter = "employeeid='"+quote(getString("employeeid"))+"'";
    try {
      DbInquiry inqEmp = new InitialInquiry(userPro).getDbInquiry();
      inqEmp.setParam(param);
      inqEmp.setSchemaName(userPro.getSchemaName());
      inqEmp.initMyTable("Memployee", filter, "");
      inqEmp.setColumn("employeeid, runno, emp_position, emp_group, branch, job, bossid, emp_level, workarea,bu1, bu2, bu3, bu4, bu5, costcenter, salatype, currency, salary, emp_every, time0, companyid, status, startdate, resigndate");
      inqEmp.refresh();
      
      // The filter is on employeeid alone, so if several rows match, the code from the last one
      // processed is kept.
      while(inqEmp.next()) {
        
        DbRecord empRec = inqEmp.getCurrentDbRecord();
        Mtime0 timeRec = null;
        
        DbInquiry inq = new InitialInquiry(userPro).getDbInquiry();
        inq.setSchemaName(userPro.getSchemaName());
        inq.initMyTable("Mtime0", "time0id='"+quote(empRec.getString("time0"))+"'", "");
        inq.setColumn("*");
        inq.refresh();
        if (inq.next()) {
          timeRec = (Mtime0) inq.getCurrentDbRecord();
        }
        
        // Employees whose time0 has no Mtime0 row add nothing to the result.
        if (timeRec == null) {
          MyLog.debug("No Mtime0 record for time0 : "+empRec.getString("time0"));
          continue;
        }
        
        timeRec.setEmpRec(empRec);
        
        //--- Generate Record to Working Shift ---
        
        WorkingShift ws = timeRec.genWorkingShift(startDate, endDate,"true");
        
        if(!ws.isEmpty()) {
          ws.setUProfile(userPro);
          ws.setEmployeeid(getString("employeeid"));
          ws.adjust();
          
          for(Iterator itShift = ws.keySet().iterator();itShift.hasNext();) {
            String key = (String)itShift.next();
            DayShift dShift = (DayShift)ws.get(key);
            
            for(Iterator itDetail = dShift.keySet().iterator();itDetail.hasNext();) {
              String key1 = (String)itDetail.next();
              Shift sh = (Shift)dShift.get(key1);
              // Each Shift visited overwrites the result, so the value kept is from the last Shift
              // in iteration order.
              currentTime0Id = sh.getResultTimeCode();
            }
          }
          
        }
      }
    } catch(Exception ex) {
      MyLog.error(this,ex);
    }
    
    return currentTime0Id;
  }
}
