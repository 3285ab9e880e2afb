/*
 * Towncar record with two working fields. sum_total totals kms over every Towncar row that shares
 * this record's transportid, and gasoline_cost is read from a configuration row. Each is
 * recomputed whenever getField is asked for it.
 */
package com.daltafen.library.databean;

import com.daltafen.library.database.FieldManager;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.RecordCmp;
import com.daltafen.library.session.keepLog;
import com.daltafen.library.utilities.MyLog;

public class Towncar extends RecordCmp  {
  public Towncar() {
    super("Towncar", "Towncar Table");
  }

  public FieldManager getField(String fieldName) {
    FieldManager fm = super.getField(fieldName);
      // Checked after the parent lookup, so these names always get a fresh working field even if
      // the parent returned one.
      if (fieldName.equalsIgnoreCase("sum_total")) {
          fm = initField("String", "sum_total", 0, 0, "SUM_TOTAL");
          fm.setWorking(true);
          fm.setUProfile(userPro);
          fm.set(getSumTotal());
     } else if (fieldName.equalsIgnoreCase("gasoline_cost")) {
          fm = initField("String", "gasoline_cost", 0, 0, "Gasoline Cost");
          fm.setWorking(true);
          fm.setUProfile(userPro);
          fm.set(getGasolineCost());
      }
 	return fm;
  }
  
  // Calculate Sum Total
 private String getSumTotal() {
     double sum = 0;
     
     DbInquiry dbq = new InitialInquiry(this.getUProfile()).getDbInquiry();
     
     try {
         dbq.initMyTable("Towncar", "", "");
         
         dbq.setColumn("transportid,companyid,employeeid,line_no,kms");
         String transportid = getString("transportid");
         dbq.setFilter("transportid = '" + (transportid == null ? null : transportid.replace("'", "''")) + "'");
         dbq.refresh();
         while(dbq.next()){
             // Each row adds kms times 5.60; rows of 10 and 20 kms give 56.0 + 112.0 = 168.0,
             // returned as "168.0". A kms value that does not parse stops the loop, and the sum so
             // far is returned.
             sum = sum + (Double.parseDouble(dbq.getString("kms"))*5.60);
         }
      
       } catch(Exception e) {
          MyLog.error((keepLog)this,e);
       } finally {
          dbq.closeConnection();
       }
     
     return String.valueOf(sum);
 }
 
  public String getGasolineCost(){
      // Stays 0.00 when the config row is missing or the lookup fails; otherwise the stored text
      // is returned as is.
      String output = "0.00";
      String filter = "";
      DbInquiry dbq = null;
      try{
          dbq = new InitialInquiry(this.userPro).getDbInquiry();
          filter = "configid='WE1001' ";
          dbq.initMyTable("Mconfig", filter, "");
          dbq.setColumn("configid, tdesc, edesc, config_value");
          
          dbq.refresh();
          if(dbq.next()){
              output = dbq.getString("config_value");
          }
      } catch(Exception e) {
          MyLog.error((keepLog)this,e);
      } finally {
          if (dbq != null) {
              dbq.closeConnection();
          }
      }
      
      return output;
  }
}
