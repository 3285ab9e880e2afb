/*
 * Keeps a header record, its Tbossforgetcard1 line rows and the ttimetemp swipe rows built from
 * those lines in step with the header's wf_status. Before each save, the pre-insert and pre-update
 * triggers copy employee fields from Memployee and switch workflow handling on or off by status.
 * They then stamp the header's wf_status and APPROVE onto every line through updateWFChild. After
 * the save, status 4 or 6 writes one ttimetemp row per line, and status 8 or 9 deletes the
 * ttimetemp rows matching each line. setProperties attaches the child table; preUpdateTrigger may
 * park it in dbChild, and postUpdateTrigger must put it back.
 */
package com.daltafen.library.databean;

import com.daltafen.library.database.CscConnection;
import com.daltafen.library.database.StaticProperties;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.DbTable;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.session.InitialTable;
import com.daltafen.library.session.RecordCmp;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;

import java.sql.Statement;
import java.util.HashMap;

public class Tbossforgetcard0 extends RecordCmp {

    /**
     * Holds the Tbossforgetcard1 child while preUpdateTrigger has detached it for status 8, 7 or
     * B. postUpdateTrigger reattaches it and resets this to null, so the two triggers must run as
     * a pair on the same instance.
     */
    DbTable dbChild = null;

    /**
     * Default Constructor.
     */
    public Tbossforgetcard0() {
        super("Tbossforgetcard0", "Tbossforgetcard0 Table");
    }

    /**
     * Saves a second TBOSSFORGETCARD0 record keyed by the __oldDocumentID parameter and the user's
     * companyid, writing only its key columns and wf_status with workflow off. Any failure is
     * logged and not thrown, so the caller's insert goes on.
     */
    private void updateReturnDocument() {
        try {
            // The overrides go into a shallow copy of the map, so this record's own param, which
            // the later triggers still read, keeps its values.
            HashMap cparam = (HashMap) param.clone();
            cparam.put("returnstatus", "true");  // set true mean return document
            cparam.put("__wf_status", "8");
            cparam.put("wf_command", "delete");
            // Takes out of the copy the __oldWF marker that preInsertTrigger tests before calling
            // this method.
            cparam.remove("__oldWF");
            DbRecord rec = new InitialRecord(userPro).getDbRecord("TBOSSFORGETCARD0");
            rec.setParam(cparam);
            rec.setColumn(rec.getListKey() + ",wf_status");
            rec.set("fscardid", (String) cparam.get("__oldDocumentID"));
            rec.set("companyid", userPro.get("companyid"));
            rec.setWFOff();
            rec.save();
        } catch (Exception e) {
            MyLog.error(this, e);
        }
    }

    /**
     * Copies bu1 to bu5, job, emp_group, emp_position, branch, bossid, salatype and workarea from
     * the Memployee row whose employeeid equals emp_request. If no row matches, these fields keep
     * their values; if several matched, the last one read would win. Errors are only logged.
     */
    private void setEmployeeDetail() {
        try {
            DbInquiry inq = new InitialInquiry(userPro).getDbInquiry();
            inq.setParam(this.param);
            inq.setSchemaName(userPro.getSchemaName());
            inq.initMyTable("Memployee", " employeeid='" + sqlText(this.getString("emp_request")) + "'", "");
            inq.setColumn("employeeid, runno, branch, job, bossid, bu1, bu2, bu3, bu4, bu5, salatype, workarea,  emp_position, emp_group, companyid");
            inq.refresh();
            while (inq.next()) {
                this.set("bu1", inq.getString("bu1"));
                this.set("bu2", inq.getString("bu2"));
                this.set("bu3", inq.getString("bu3"));
                this.set("bu4", inq.getString("bu4"));
                this.set("bu5", inq.getString("bu5"));
                this.set("job", inq.getString("job"));
                this.set("emp_group", inq.getString("emp_group"));
                this.set("emp_position", inq.getString("emp_position"));
                this.set("branch", inq.getString("branch"));
                this.set("bossid", inq.getString("bossid"));
                this.set("salatype", inq.getString("salatype"));
                this.set("workarea", inq.getString("workarea"));
            }
        } catch (Exception e) {
            MyLog.error(this, e);
        }
    }

    @Override
    protected boolean preInsertTrigger() throws Exception {
        boolean result = super.preInsertTrigger();
        // Employee fields are looked up only when emp_request is non-empty.
        if (!this.getString("emp_request").equals("")) {
            this.setEmployeeDetail();
        }
        //remove insert return document
        if ((param.containsKey("__oldWF")) && (((String) param.get("__oldWF")).equals("7"))) {
            this.updateReturnDocument();
        }
        // Statuses 4, 6, 8 and 9 turn workflow processing off for this save, and every other
        // status leaves it as it was.
        if ((getString("wf_status").equalsIgnoreCase("4")) || (getString("wf_status").equalsIgnoreCase("6")) || (getString("wf_status").equalsIgnoreCase("8")) || (getString("wf_status").equalsIgnoreCase("9"))) {
            this.setWFOff();
        }
        // preProcessWf runs for every status except 9, including statuses for which workflow was
        // just turned off.
        if (!getString("wf_status").equalsIgnoreCase("9")) {
            this.preProcessWf();
        }
        // Runs before the header is saved, so the lines carry the final status and APPROVE value.
        updateWFChild(getString("wf_status"));
        return result;
    }

    @Override
    protected boolean preUpdateTrigger() throws Exception {
        boolean result = super.preUpdateTrigger();

        // Every update first deletes the ttimetemp rows whose docid is this fscardid. For status 4
        // or 6, postUpdateTrigger writes them again from the current lines; for any other status
        // they stay deleted.
        delTimeTemp(this.getString("fscardid"));

        if ((getString("wf_status").equalsIgnoreCase("4")) || (getString("wf_status").equalsIgnoreCase("6")) || (getString("wf_status").equalsIgnoreCase("8")) || (getString("wf_status").equalsIgnoreCase("9"))) {
            this.setWFOff();
        }
        if (!getString("wf_status").equalsIgnoreCase("9")) {
            this.preProcessWf();
        }

        // Statuses 8, 7 and B save only the keys, employeeid and wf_status. The Tbossforgetcard1
        // child is detached so its line rows are not saved with the header. It is parked in
        // dbChild, and postUpdateTrigger attaches it again.
        if ((getString("wf_status").equalsIgnoreCase("8"))
                || (getString("wf_status").equalsIgnoreCase("7"))
                || (getString("wf_status").equalsIgnoreCase("B"))) {
            this.setColumn(this.getListKey() + ",employeeid,wf_status");
            dbChild = (DbTable) getChild("Tbossforgetcard1");
            removeChild("Tbossforgetcard1");
        }
        // On update, only statuses 4 and 6 copy employee fields again, and they do so whether or
        // not emp_request is empty.
        if ((getString("wf_status").equalsIgnoreCase("4")) || (getString("wf_status").equalsIgnoreCase("6"))) {
            this.setEmployeeDetail();
        }

        // When getChild finds no Tbossforgetcard1 child, as after the removal above, updateWFChild
        // loads and saves the stored lines itself.
        updateWFChild(getString("wf_status"));
        return result;
    }

    @Override
    public void setProperties() {
        super.setProperties();
        try {
            DbTable db = new InitialTable(userPro).getDbTable("Tbossforgetcard1");
            this.putChild(db);
            this.refreshChild();
        } catch (Exception e) {
            MyLog.error(this, e);
        }
    }

    @Override
    public int search() {
        return super.search();
    }

    @Override
    protected void postInsertTrigger() throws Exception {
        // A __wfcmd of "true" turns workflow on and any other value turns it off. Without the
        // parameter, the state chosen in preInsertTrigger stays.
        if (param.containsKey("__wfcmd")) {
            if (param.get("__wfcmd").equals("true")) {
                setWFOn();
            } else {
                setWFOff();
            }
        }
        super.postInsertTrigger();
        // Status 4 or 6 writes time rows, 8 or 9 deletes them, and any other status touches
        // ttimetemp not at all.
        if ((getString("wf_status").equalsIgnoreCase("4")) || (getString("wf_status").equalsIgnoreCase("6"))) {
            this.setNewData();
        } else if ((getString("wf_status").equalsIgnoreCase("8")) || (getString("wf_status").equalsIgnoreCase("9"))) {
            this.delOldData();
        }
    }

    @Override
    protected void postUpdateTrigger() throws Exception {
        if (param.containsKey("__wfcmd")) {
            if (param.get("__wfcmd").equals("true")) {
                setWFOn();
            } else {
                setWFOff();
            }
        }
        super.postUpdateTrigger();
        // Puts back the child that preUpdateTrigger parked, after the base trigger has run, so
        // later saves see the lines again.
        if (dbChild != null) {
            this.putChild(dbChild);
            dbChild = null;
        }
        if ((getString("wf_status").equalsIgnoreCase("4")) || (getString("wf_status").equalsIgnoreCase("6"))) {
            this.setNewData();
        } else if ((getString("wf_status").equalsIgnoreCase("8")) || (getString("wf_status").equalsIgnoreCase("9"))) {
            this.delOldData();
        }

    }

    /**
     * Sets WF_STATUS to wf and APPROVE to the header's value on each line. With no attached child,
     * it attaches a temporary inquiry over Tbossforgetcard1 and saves a cloned copy of each row.
     * It then removes that inquiry. With an attached table, it changes the rows in memory only and
     * does not call save here.
     */
    private void updateWFChild(String wf) {
        try {
            if (this.getChild("Tbossforgetcard1") == null) {
                DbInquiry inq = new InitialInquiry(userPro).getDbInquiry();
                inq.setParam(this.param);
                inq.setSchemaName(userPro.getSchemaName());
                inq.initMyTable("Tbossforgetcard1", "", "");
                inq.setColumn("FSCARDID, COMPANYID, LINE_NO, WF_STATUS");
                this.putChild(inq);
                this.refreshChild();
                DbInquiry inqChild = (DbInquiry) this.getChild("Tbossforgetcard1");
                inqChild.refresh();
                while (inqChild.next()) {
                    DbRecord rec = inqChild.getCurrentDbRecord().cloneRecord(true);
                    rec.set("wf_status", wf);
                    rec.set("APPROVE", this.getString("APPROVE"));
                    rec.save();
                }
                this.removeChild("Tbossforgetcard1");
            } else {
                DbTable db = (DbTable) this.getChild("Tbossforgetcard1");
                db.first();
                do {
                    DbRecord rec = db.getCurrentRecordManager();
                    rec.set("WF_STATUS", wf);
                    rec.set("APPROVE", this.getString("APPROVE"));
                    db.next();
                } while (!db.eof());
            }
        } catch (Exception e) {
            MyLog.error(this, e);
        }
    }

    /**
     * For each line, deletes the ttimetemp rows that have the same employee, swipe date and swipe
     * time. It uses the attached child when one exists; otherwise it attaches the full
     * Tbossforgetcard1 table, which stays attached afterwards.
     */
    private void delOldData() {
        try {
            //get line
            DbTable dt;
            if (this.getChild("Tbossforgetcard1") != null) {
                dt = (DbTable) this.getChild("Tbossforgetcard1");
            } else {
                DbTable db = new InitialTable(userPro).getDbTable("Tbossforgetcard1");
                db.setColumn("*");
                this.putChild(db);
                this.refreshChild("Tbossforgetcard1");
                dt = (DbTable) this.getChild("Tbossforgetcard1");
            }
            dt.first();
            do {
                DbRecord recChild = dt.getCurrentRecordManager();
                //detele data form current
                CscCalendar csc = new CscCalendar(recChild.getString("FORGET_DATE"));
                // FORGET_DATE goes through CscCalendar.getYYYYMMDD to match the form of swipedate.
                // FORGET_TIME is appended as an unquoted number, so a stored 8.5 gives
                // "swipetime=8.5".
                String filter = " employeeid='" + sqlText(recChild.getString("EMPLOYEEID")) + "' " + "and swipedate='" + sqlText(csc.getYYYYMMDD()) + "' " + "and swipetime=" + recChild.getDouble("FORGET_TIME");
                DbInquiry inq = new InitialInquiry(userPro).getDbInquiry();
                inq.setParam(this.param);
                inq.setSchemaName(userPro.getSchemaName());
                inq.initMyTable("Ttimetemp", filter, "");
                inq.setColumn("SWIPEDATE, EMPLOYEEID, SWIPETIME, COMPANYID, RUNNO");
                inq.refresh();
                while (inq.next()) {
                    DbRecord rec = inq.getCurrentDbRecord().cloneRecord(true);
                    rec.delete();
                }
                dt.next();
            } while (!dt.eof());
        } catch (Exception e) {
            MyLog.error(this, e);
        }
    }

    /**
     * Deletes the ttimetemp rows that share companyid, employeeid, swipedate and swipetime with
     * the given record, which has not yet been saved. Unlike delOldData, it compares swipetime as
     * quoted text. It runs on a connection for the user's dbname, and errors are logged and not
     * thrown.
     */
    private void clearExistData(DbRecord rec) {
        CscConnection conn = null;
        Statement stmt = null;
        StringBuffer sql = new StringBuffer();
        try {
            sql.append("delete from ttimetemp where companyid = '").append(sqlText(rec.getString("companyid"))).append("' and ");
            sql.append("employeeid = '").append(sqlText(rec.getString("employeeid"))).append("' and ");
            sql.append("swipedate = '").append(sqlText(rec.getString("swipedate"))).append("' and ");
            sql.append("swipetime = '").append(sqlText(rec.getString("swipetime"))).append("'");
            MyLog.debug("Post Insert/Update tbossforgetcard : " + sql);
            conn = (CscConnection) StaticProperties.myConnection.getConnection(userPro.get("dbname"));
            stmt = conn.createStatement();
            stmt.executeUpdate(sql.toString());
        } catch (Exception e) {
            MyLog.error("!! Error : can't remove ttimetemp from Tbossforgetcard0.delTimeTemp !!");
            MyLog.error(this, e);
        } finally {
            try {
                conn.close();
                stmt.close();
            } catch (Exception ex) {
                MyLog.error("!! Error :  can't close connection or statement in Tbossforgetcard0.ttimetemp !!");
            }
        }
    }

    /**
     * Deletes every ttimetemp row whose docid equals the argument. Callers pass the header's
     * fscardid.
     */
    private void delTimeTemp(String filter) {
        CscConnection conn = null;
        Statement stmt = null;
        StringBuffer sql = new StringBuffer();
        try {
            sql.append("delete from ttimetemp where docid = '").append(sqlText(filter)).append("'");
            MyLog.debug("Post Insert/Update tbossforgetcard : " + sql);
            conn = (CscConnection) StaticProperties.myConnection.getConnection(userPro.get("dbname"));
            stmt = conn.createStatement();
            stmt.executeUpdate(sql.toString());
        } catch (Exception e) {
            MyLog.error("!! Error : can't remove ttimetemp from Tbossforgetcard0.delTimeTemp !!");
            MyLog.error(this, e);
        } finally {
            try {
                conn.close();
                stmt.close();
            } catch (Exception ex) {
                MyLog.error("!! Error :  can't close connection or statement in Tbossforgetcard0.ttimetemp !!");
            }
        }
    }

    /**
     * Reads the stored lines for this fscardid from the table rather than from the attached child.
     * For each line, it builds a ttimetemp row from the forget_date, forget_time, forget_type and
     * SOURCE fields, plus the header's WF_REF_DOC and FSCARDID as DOCID.
     */
    private void setNewData() {
        try {
            DbInquiry inqChild = new InitialInquiry(userPro).getDbInquiry("Tbossforgetcard1");
            inqChild.setColumn("fscardid,companyid,line_no,employeeid,forget_date,forget_time,forget_type,source");
            inqChild.setFilter("fscardid = '" + sqlText(this.getString("fscardid")) + "'");
            inqChild.refresh();
            while (inqChild.next()) {
                DbRecord dbChild = new InitialRecord(userPro).getDbRecord("ttimetemp");
                dbChild.setParam("rsc_skip", "true");
                dbChild.setGroupfield("defaultsave");
                dbChild.set("companyid", inqChild.getString("companyid"));
                dbChild.set("employeeid", inqChild.getString("employeeid"));
                dbChild.set("swipedate", inqChild.getString("forget_date"));
                dbChild.set("swipetime", inqChild.getString("forget_time"));
                dbChild.set("swipetype", inqChild.getString("forget_type"));
                dbChild.set("SOURCE", inqChild.getString("SOURCE"));
                dbChild.set("WF_REF_DOC", this.getString("WF_REF_DOC"));
                dbChild.set("DOCID", this.getString("FSCARDID"));

                // delete exist data
                clearExistData(dbChild);

                // The matching row is deleted just before this save, so saving the same line again
                // leaves one ttimetemp row and not two.
                dbChild.save();
            }
        } catch (Exception e) {
            MyLog.error(this, e);
        }
    }

    /**
     * On delete, removes rows by docid and rows matching the lines, while the lines are still there.
     */
    @Override
    protected boolean preDeleteTrigger() throws Exception {
        boolean result = super.preDeleteTrigger();
        delTimeTemp(this.getString("fscardid"));
        this.delOldData();

        return result;
    }

    /**
     * Doubles every single quote, so O'Neil becomes O''Neil. String.valueOf turns a null into the
     * text "null".
     */
    private static String sqlText(String value) {
        return String.valueOf(value).replace("'", "''");
    }
}
