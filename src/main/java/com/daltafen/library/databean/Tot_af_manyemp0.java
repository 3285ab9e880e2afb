/*
 * Keeps Tot_af_process rows in step with this header and its Tot_af_manyemp1 lines. After an
 * insert, genRecord writes one new Tot_af_process row for each line. After an update,
 * delDataTot_af_process first removes the rows for this otid, then genRecord rebuilds them. After
 * a delete, only the removal runs. Both helpers catch and log their own errors, so neither throws
 * back into the trigger.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.DbTable;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.session.InitialTable;
import com.daltafen.library.session.RecordCmp;
import com.daltafen.library.utilities.MyLog;

/**
 * Header of a many-employee OT document. Each Tot_af_manyemp1 line is copied to Tot_af_process
 * with DOCTYPE OM and DOCID taken from otid.
 */
public class Tot_af_manyemp0   extends RecordCmp
{
    public Tot_af_manyemp0()	{ super("Tot_af_manyemp0","Tot_af_manyemp0 Table");	}
    
    protected void postInsertTrigger() throws Exception{
        super.postInsertTrigger();
        genRecord();
    }
    
    protected void postUpdateTrigger() throws Exception{
        super.postUpdateTrigger();
        // Clearing first keeps an update from stacking rows: without it, each save would add
        // another full copy of every line.
        delDataTot_af_process();
        genRecord();
    }
    
    /**
     * Deleting the header removes every Tot_af_process row matched by docid equal to otid and
     * doctype OM.
     */
    protected void postDeleteTrigger() throws Exception{
        super.postDeleteTrigger();
        delDataTot_af_process();
    }
    
    
    /**
     * Reuses the Tot_af_manyemp1 child if already loaded, else loads and attaches it. A line that
     * fails to save is logged and the remaining lines still run.
     */
    private void genRecord(){
        try{
            DbTable dt;
            if(getChild("Tot_af_manyemp1")!=null){
                dt = (DbTable) getChild("Tot_af_manyemp1");
            }else{
                dt = new InitialTable(userPro).getDbTable("Tot_af_manyemp1");
                dt.setColumn("*");
                putChild(dt);
                // refreshChild runs after putChild so the attached table holds its rows before
                // first() and the loop read it.
                refreshChild();
            }
            dt.first();
            while(!dt.eof()){
                try{
                    DbRecord rec = new InitialRecord(userPro).getDbRecord("Tot_af_process");
                    rec.setColumn("*");
                    rec.set("COMPANYID",getString("companyid"));
                    rec.set("DOCID",        getString("otid"));
                    rec.set("DOCTYPE",     "OM");
                    rec.set("START_DATE",   dt.getString("start_date"));
                    rec.set("END_DATE",     dt.getString("end_date"));
                    rec.set("START_TIME",   dt.getString("start_time"));
                    rec.set("END_TIME",     dt.getString("end_time"));
                    rec.set("EMPLOYEEID",   dt.getString("employeeid"));
                    // Workflow is switched off on each generated row, so saving it skips workflow
                    // handling.
                    rec.setWFOff();
                    rec.save();
                }catch(Exception e){
                    MyLog.error(this, e);
                }
                // next() sits outside the inner try, so a line whose save throws still advances
                // the cursor.
                dt.next();
            }
        }catch(Exception e){
            MyLog.error(this, e);
        }
    }
    
    private void delDataTot_af_process(){
        try{
            DbInquiry inq = new InitialInquiry(userPro).getDbInquiry();
            inq.setParam(param);
            inq.setSchemaName(userPro.getSchemaName());
            // Matches on the same otid and OM pair that genRecord writes, so an update removes
            // exactly what the last run produced.
            String where = "docid='"+ sqlText(getString("otid")) +"' and doctype='OM'";
            inq.initMyTable ("Tot_af_process",where,"");
            inq.setColumn("*");
            inq.refresh();
            while(inq.next()){
                DbRecord rec = inq.getCurrentDbRecord().cloneRecord(true);
                rec.delete();
            }
        }catch(Exception e){
            MyLog.error(this, e);
        }
    }
    
    /**
     * Doubles single quotes for use inside a quoted SQL literal, so 12'3 becomes 12''3. Null is
     * returned as null.
     */
    private static String sqlText(String value){
        return value == null ? null : value.replace("'", "''");
    }
    
}
