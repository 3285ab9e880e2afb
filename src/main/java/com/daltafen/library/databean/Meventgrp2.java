/*
 * Keeps a Mempl_vacation leave-balance row in step with each Meventgrp2 record. After an insert it
 * creates a row for the record's employee, event group, company and current year, and before a
 * delete it removes the matching row. Both helpers log and swallow their own exceptions, so a
 * failure there never aborts the trigger.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.session.RecordCmp;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;

/**
 * Table = Meventgrp2
 */
public class Meventgrp2 extends RecordCmp implements DbRecord{
    
    /**
     * Default Constructor
     */
    public Meventgrp2(){
        super("Meventgrp2","Meventgrp2 Table");
    }

    @Override
    protected boolean preDeleteTrigger() throws Exception {
        // Runs while this record's employeeid and eventgrpid are still readable, before the
        // superclass result is returned.
        deleteEventVacation();
       return super.preDeleteTrigger();
    }

    @Override
    protected void postInsertTrigger() throws Exception {


        // The superclass trigger runs first; if it throws, addLeaveBalance is skipped.
        super.postInsertTrigger();
        addLeaveBalance();

    }
    private void addLeaveBalance(){
        try{
                 DbRecord db = new InitialRecord(userPro).getDbRecord("Mempl_vacation");
                 db.setColumn("*");
                 db.set("employeeid",getString("employeeid"));
                 db.set("companyid",userPro.getCompanyid());
                 db.set("vacation0","00:00:00");
                 db.set("last_v0","00:00:00");
                 db.set("last_v1","00:00:00");
                 db.set("last_total","00:00:00");
                 db.set("last_remain","00:00:00");
                 db.set("eventgrp",this.getString("eventgrpid"));
                 // The year comes from a fresh CscCalendar, so the row belongs to the year in
                 // which the insert runs.
                 db.set("yearid", new CscCalendar().getYear());
                 db.set("actorid", "MEVGRP2");
                 // Whole-hour allowance: a limits value of 10 becomes 10:00:00, while every other
                 // time column starts at zero.
                 db.set("vacation1",getString("limits")+":00:00");
                 db.save();
            System.out.print("!! Insert where admin add user define leave "+db.getString("employeeid"));
        } catch(Exception e){
            MyLog.error(this,e);
        }
    }
    private void deleteEventVacation() {
        try{
            DbRecord db = new InitialRecord(userPro).getDbRecord("Mempl_vacation");
            db.setColumn("*");
            db.set("employeeid",getString("employeeid"));
            db.set("eventgrp",this.getString("eventgrpid"));
            db.set("yearid",new CscCalendar().getYear());
            db.set("companyid",userPro.getCompanyid());
            int cnt = db.search();
            // Deletes only on exactly one match of employee, event group, current year and
            // company; zero or several matches leave the table unchanged.
            if (cnt==1){
                db.delete();
            }
        }catch (Exception e){
            MyLog.error(this,e);
        }

    }

}
