package com.daltafen.library.databean;

import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.utilities.MyLog;

/**
 * Adds a check on insert that the record's time0id exists in Mtime0.
 */
public class Mtime2_gmplan extends Mtime2 {


    @Override
    protected  boolean preInsertTrigger() throws Exception  {
        boolean result =  super.preInsertTrigger();
        try{

             DbInquiry inq = new InitialInquiry(userPro).getDbInquiry();
             inq.setParam(param);
             inq.setSchemaName(userPro.getSchemaName()); 
             // When this lookup runs, a missing row rejects the insert; otherwise the result
             // from super is used, as it is if the lookup throws.
             inq.initMyTable("Mtime0", "time0id='" + String.valueOf(getString("time0id")).replace("'", "''")+"'", "");
             inq.setColumn("time0id, companyid");
             inq.refresh();
            
             if(!inq.next()) return false;
             return result;
           
        } catch (Exception e) {
            MyLog.error(this,e);
            return result;
        }
    }

}
