/*
 * Welfare registration record that, when given a $-separated list of welfare ids, writes one
 * Twelfare_reg row per id instead of saving itself. set splits the list, and transferWorkFlow
 * loads the welid-to-budid map. Then, for each id, it marks the employee's matching tprocess_temp
 * row selected and copies its isfixed flag into the new row. The inherited save or update runs
 * only when no list was set.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.session.keepLog;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

public class Tregtransferworkflow extends Twelfare_reg 
{
  /**
   * Set by set("wellist") and never cleared here, so it stays in force for later saves on the same
   * instance.
   */
  private Vector welList;
  
  /**
   * Maps upper-cased welid to budid, rebuilt from mwelfare on each transfer.
   */
  private HashMap hwel;

	public boolean keyOK(){
		return true;
	}

	public boolean set(String field, String data){
      boolean _set = true;
      
    if (field.equalsIgnoreCase("wellist")) {
        // StringTokenizer skips empty tokens, so "W1$$W2$" gives just W1 and W2; null data throws
        // a NullPointerException.
        StringTokenizer st = new StringTokenizer(data,"$");
        welList = new Vector();
        while (st.hasMoreTokens()) {
          welList.add(st.nextToken().toString());
        }
    }else
        _set = super.set(field, data);
			
		return _set;
	}
  
  /**
   * The parent save runs only if transferWorkFlow returns true, which means no list was given; after
   * the list rows are written, or when writing them fails, it returns false.
   */
  protected void saveRecord()  throws Exception
  {           
    if(transferWorkFlow()){
        super.saveRecord();
    }
  }

  protected void updateRecord() 
  {
    if(transferWorkFlow()){
        super.updateRecord();
     }
  }

  private void setBudget()
  {

    hwel = new HashMap();
    DbInquiry welfare;
    try {
      welfare = new InitialInquiry(this.getUProfile()).getDbInquiry();
      welfare.initMyTable("mwelfare", "", "");
      welfare.setColumn("welid,companyid,budid,welcost");
      welfare.refresh();
      while(welfare.next()){
        // Later rows with the same upper-cased welid overwrite earlier ones.
        hwel.put(welfare.getString("welid").toUpperCase(),welfare.getString("budid"));
      }
    }catch(Exception ex){
      MyLog.error((keepLog)this, ex);
      // Rethrown unchecked, so it passes the RemoteException catch in transferWorkFlow and leaves
      // the save.
      throw new RuntimeException(ex);
    }
    
  }

  private boolean transferWorkFlow(){
      try{
        if(welList != null && welList.size() > 0) {
          String employeeid = this.getString("employeeid");
          setBudget();
          DbRecord tprocess = new InitialRecord(this.getUProfile()).getDbRecord("Twelfare_reg");
          tprocess.setColumn("companyid,welid,employeeid,isfixed,transferdate,transfertime,budid,budget,request,line_no");
          int v = 1;
          for(int c = 0;c < welList.size(); c++) {	
            if(welList.get(c).toString().trim().length() > 0) {
                CscCalendar cs = new CscCalendar();    
                // One record object is reused; every field is set again before each save.
                tprocess.set("companyid", this.getUProfile().get("companyid"));
                tprocess.set("welid",welList.get(c).toString());
                tprocess.set("employeeid", employeeid);
                tprocess.set("line_no",v);
                // The lookup ignores case through the upper-cased keys; an unknown welid sets a
                // null budid.
                tprocess.set("budid",(String)hwel.get(welList.get(c).toString().toUpperCase()));
                tprocess.set("budget", "-1");
                tprocess.set("request", "-1");
                tprocess.set("gendate", cs.getYYYYMMDD());
                tprocess.set("gentime", cs.getHHMMSS());
                tprocess.set("transferdate", cs.getYYYYMMDD());
                tprocess.set("transfertime", cs.getHHMMSS());
                tprocess.set("isfixed", setTprocess_temp(welList.get(c).toString(), employeeid));
                tprocess.save();
               v++;
            }
          }
        }else {
              return true;
          }
       } catch(RemoteException e) {
        MyLog.error((keepLog)this, e);
        return false;
      }
     // Reached after the rows are written, so the caller skips its own save.
     return false;
  }
  
  /**
   * Returns the stored isfixed of the employee's MWELFARE/WELID temp row for this welid and marks
   * that row selected, or returns 0 when none is found; a RemoteException is rethrown unchecked.
   */
  private String setTprocess_temp(String welid, String employeeid) {
      DbRecord tprocess_temp;
      String isfix = "0";
    try {  
       tprocess_temp = new InitialRecord(this.getUProfile()).getDbRecord("tprocess_temp");
       tprocess_temp.setColumn("companyid,tablenames,fieldnames,employeeid,fieldvalue,isfixed,isselected");
      //SET
       tprocess_temp.set("companyid", this.getUProfile().get("companyid").toString());
       tprocess_temp.set("tablenames", "MWELFARE");
       tprocess_temp.set("fieldnames", "WELID");
       tprocess_temp.set("employeeid", employeeid);
       tprocess_temp.set("fieldvalue", welid);
       //SEARCH
       if(tprocess_temp.search() > 0) {  
           isfix = tprocess_temp.getString("isfixed");
           tprocess_temp.set("isselected", "1");
           tprocess_temp.set("isfixed",isfix);       
           tprocess_temp.save();
       }    
    } catch(RemoteException e) {
        MyLog.error((keepLog)this, e);
        throw new RuntimeException(e);
    }      
    
    return isfix;
  }
}
