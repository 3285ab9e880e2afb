/*
 * Keeps a card document and its daily lines in step with other tables when the document is
 * inserted, updated or deleted. setEmployeeList can seed a new document with one line per day of a
 * month. The pre-triggers push the header's wf_status onto the lines and copy each changed in/out
 * date-time pair into Ttimetemp. genRecord turns each line's span and the employee's shifts into
 * Tadjtime0 rows: in preInsertTrigger it only collects them in hmResult, and postInsertTrigger
 * saves that same map. The post-triggers clear the document's old Tadjtime0 rows and rewrite
 * Mempl_unused from the lines.
 */
package com.daltafen.library.databean;

import com.daltafen.library.database.ChildManager;
import com.daltafen.library.database.CscConnection;
import com.daltafen.library.database.FieldManager;
import com.daltafen.library.database.MyHashMap;
import com.daltafen.library.database.StaticProperties;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.DbTable;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.session.InitialTable;
import com.daltafen.library.session.RecordCmp;
import com.daltafen.library.timeattendance.AdjustResult;
import com.daltafen.library.timeattendance.DayShift;
import com.daltafen.library.timeattendance.Shift;
import com.daltafen.library.timeattendance.WorkingShift;
import com.daltafen.library.utilities.CheckNull;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;

import java.rmi.RemoteException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * Record class for the Tswipecard0 table. It caches lookups in fields and shares hmResult between
 * the insert pre-trigger and post-trigger, so both must run on the same instance.
 */
@SuppressWarnings( { "rawtypes", "unchecked" })
public class Tswipecard0 extends RecordCmp implements DbRecord {

    HashMap hmField;
    // Tswipecard1 table loading all columns. chkTswipecard1Db creates it on first use, and
    // genRecord attaches it when no lines are loaded yet.
    private DbTable dbTswipecard1 = null;
    // Memployee inquiry built once by chkEmpInq; genRecord and getOTContinue set a new filter and
    // column list on it before each refresh.
    private DbInquiry inqEmp = null;
    // Tadjtime0 rows from a dry run of genRecord, keyed "1", "2" and so on. Each pre-trigger
    // clears it first, so postInsertTrigger saves only the rows built by the preInsertTrigger just
    // before it.
    private MyHashMap hmResult = new MyHashMap();
    CheckNull chkNull = new CheckNull();
    // Tswipecard1 inquiry shared by updateWFChild and saveUnUsed. Each caller sets its own column
    // list before using it.
    private DbInquiry inqTswipecard1 = null;
    // Mempl_unused record created on first use by isSaveUnUsed and cleared before each save.
    private DbRecord recUnused = null;

    // Passes the table name and its description to RecordCmp.
    public Tswipecard0() {
        super("Tswipecard0", "Tswipecard0 Table");
    }

    // Seeds a tswipecard1 child table with one new line per day of a month. Children of any other
    // kind or table name are left alone. Errors are logged, not thrown.
    public void setEmployeeList(ChildManager oChild) {
        try {
            if (oChild instanceof DbTable) {
            } else {
                return;
            }
            if (oChild.getTableName().equalsIgnoreCase("tswipecard1")) {
                DbTable dbTable = (DbTable) oChild;

                // The month and year come from the request params.
                String month = getParam("__monthid");
                String year = getParam("__yearid");
                // When either param is missing, both are taken from today, so the month and the
                // year always come from the same source.
                if (month == null || year == null) {
                    CscCalendar csnow = new CscCalendar();
                    month = csnow.getMM();
                    year = csnow.getYear() + "";
                }
                // The calendar for the first of the month is used only to find how many days the
                // month has.
                CscCalendar cscm = new CscCalendar("01-" + month + "-"
                        + year);
                int dim = cscm.getDayInMonth();
                for (int i = 1; i <= dim; i++) {
                    DbRecord rec = dbTable.getNewRecord();

                    // The day is not zero-padded, but it uses the same day-month-year layout as
                    // the first-of-month string above.
                    String date = i + "-" + month + "-" + year;
                    CscCalendar cs = new CscCalendar(date);

                    // The employee comes from this header, while the company comes from the user
                    // profile, not from the record.
                    rec.set("employeeid", this.getString("employeeid"));
                    rec.set("companyid", this.getUProfile().get("companyid"));
                    rec.set("dateid", cs.getDDMMYYYY());
                    rec.set("monthid", month);
                    rec.set("yearid", year);
                    // line_no equals the day of the month.
                    rec.set("line_no", i);

                    // All four date fields start on the line's own day. The times are left unset
                    // for the user to fill in.
                    rec.set("w_datein", cs.getDDMMYYYY());
                    rec.set("w_dateout", cs.getDDMMYYYY());
                    rec.set("o_datein", cs.getDDMMYYYY());
                    rec.set("o_dateout", cs.getDDMMYYYY());
                    dbTable.putNewRecord(rec);
                }
            }
        } catch (Exception ex) {
            MyLog.error(this, ex);
        }
    }

    // Creates the Memployee inquiry on first call. If that fails it is only logged at debug level,
    // inqEmp stays null, and the next call tries again.
    private void chkEmpInq() {
        try {
            if (inqEmp == null) {
                inqEmp = new InitialInquiry(userPro).getDbInquiry();
                inqEmp.setParam(param);
                inqEmp.setSchemaName(userPro.getSchemaName());
                inqEmp.initMyTable("Memployee", "", "");
            }
        } catch (Exception e) {
            MyLog.debug(this, e);
        }
    }

    // Creates the Tswipecard1 table on first call and loads all of its columns. Errors are logged
    // at debug level and leave the field null.
    private void chkTswipecard1Db() {
        try {
            if (dbTswipecard1 == null) {
                dbTswipecard1 = new InitialTable(userPro).getDbTable("Tswipecard1");
                dbTswipecard1.setColumn("*");
            }
        } catch (Exception e) {
            MyLog.debug(this, e);
        }
    }

    // Creates the Tswipecard1 inquiry on first call, using the same params and schema as this
    // record.
    private void chkTswipecard1Inq() {
        try {
            if (inqTswipecard1 == null) {
                inqTswipecard1 = new InitialInquiry(userPro).getDbInquiry();
                inqTswipecard1.setParam(param);
                inqTswipecard1.setSchemaName(userPro.getSchemaName());
                inqTswipecard1.initMyTable("Tswipecard1", "", "");

            }
        } catch (Exception e) {
            MyLog.debug(this, e);
        }
    }

    // Walks every line of the attached TSWIPECARD1 child and passes its four date/time pairs to
    // beforeSave. The working pair and the o_ pair both use swipetype "0" for in and "1" for out.
    private void setFieldDT() {
        DbTable dt = (DbTable) this.getChild("TSWIPECARD1");
        // A request with no SOURCE param records source "0".
        String source = chkNull.chkNullString(getParam("SOURCE"), "0");
        //need to check if change value insert into Ttimetemp
        //and if not change not insert.
        try {
            // The cursor is moved back to the first line, because earlier trigger steps may have
            // left it elsewhere.
            dt.first();
            while (!dt.eof()) {

                DbRecord rec = dt.getCurrentRecordManager();

                FieldManager fmWDI = rec.getField("W_DATEIN");
                FieldManager fmWTI = rec.getField("W_TIMEIN");
                FieldManager fmWDO = rec.getField("W_DATEOUT");
                FieldManager fmWTO = rec.getField("W_TIMEOUT");

                FieldManager fmODI = rec.getField("O_DATEIN");
                FieldManager fmOTI = rec.getField("O_TIMEIN");
                FieldManager fmODO = rec.getField("O_DATEOUT");
                FieldManager fmOTO = rec.getField("O_TIMEOUT");

                this.beforeSave(fmWDI, fmWTI, "w_datein", "w_timein", source, "0");
                this.beforeSave(fmWDO, fmWTO, "w_dateout", "w_timeout", source, "1");

                this.beforeSave(fmODI, fmOTI, "o_datein", "o_timein", source, "0");
                this.beforeSave(fmODO, fmOTO, "o_dateout", "o_timeout", source, "1");

                dt.next();
            }
        } catch (RemoteException e) {
            MyLog.error("SET FIELD TSWIPECARD1 ERROR : " + e);
        }
    }// setField

    // Writes one Ttimetemp row for a changed date/time pair. The record's values in pRemote are
    // compared with the field managers' values, and nothing happens when both the date and the
    // time match. Example: if the time changes from 08:00 to 08:15, the new date and time are
    // saved.
    private void beforeSave(FieldManager fmDate, FieldManager fmTime,
            String fieldDate, String fieldTime,
            String source, String swipetype) {
        // A fresh Ttimetemp record is made for every pair, so no values carry over from one pair
        // to the next.
        DbRecord rec =
                new InitialRecord(userPro).getDbRecord("Ttimetemp");
        try {
            rec.clearField();
            // only when the date or time differs from the stored value
            if (!pRemote.getString(fieldDate).equals(fmDate.getValue())
                    || !pRemote.getString(fieldTime).equals(fmTime.getValue())) {

                rec.set("employeeid", this.getString("employeeid"));
                rec.set("companyid", this.getString("companyid"));
                // A blank new date or time means the swipe was cleared. The row is then built from
                // the values in pRemote and deleted, so the earlier swipe is what gets removed.
                if (fmDate.getValue().trim().equals("") || fmTime.getValue().trim().equals("")) {
                    rec.set("swipedate", pRemote.getString(fieldDate));
                    rec.set("swipetime", pRemote.getString(fieldTime));
                    rec.set("swipetype", swipetype);
                    rec.set("source", source);
                    rec.delete();
                } else {
                    // Otherwise the new values are saved as a swipe with the given type and
                    // source.
                    rec.set("swipedate", fmDate.getValue());
                    rec.set("swipetime", fmTime.getValue());
                    rec.set("swipetype", swipetype);
                    rec.set("source", source);
                    rec.save();
                }
            }
        } catch (Exception e) {
            MyLog.error(this, e);
        }
    }// BeforeSave

    // Saves the earlier document named by __oldDocumentID with workflow switched off. Only its key
    // columns and wf_status are written.
    private void updateReturnDocument() {
        try {
            // HashMap.clone is a shallow copy, so the keys added or removed below change only the
            // copy, not this record's param.
            HashMap cparam = (HashMap) this.param.clone();
            cparam.put("returnstatus", "true");
            cparam.put("__wf_status", "8");
            cparam.put("wf_command", "delete");
            // __oldWF is dropped from the copy that the other record receives.
            cparam.remove("__oldWF");
            DbRecord rec = new InitialRecord(userPro).getDbRecord("Tswipecard0");
            rec.setParam(cparam);
            // Limiting the columns to the keys plus wf_status means that save writes nothing else.
            rec.setColumn(rec.getListKey() + ",wf_status");
            rec.set("otid", (String) cparam.get("__oldDocumentID"));
            rec.set("companyid", userPro.get("companyid"));
            rec.setWFOff();
            rec.save();
        } catch (Exception e) {
            MyLog.error(this, e);
        }
    }

    // Sets the given workflow status on every line. Lines already loaded are changed in memory
    // only. Otherwise the lines are loaded through the inquiry, and each one is cloned, changed
    // and saved at once.
    private void updateWFChild(String wf) {
        boolean isSave = false;
        try {
            // Both branches use do-while, so the current line is handled before the cursor or
            // next() is checked.
            if (this.getChild("Tswipecard1") != null) {
                DbTable dt = (DbTable) this.getChild("Tswipecard1");
                dt.first();
                do {
                    DbRecord rec = dt.getCurrentRecordManager();
                    rec.set("WF_STATUS", wf);
                    dt.next();
                } while (!dt.eof());
            } else {
                this.chkTswipecard1Inq();
                // Only the key columns and WF_STATUS are loaded, so each save touches only those
                // columns.
                inqTswipecard1.setColumn("OTID, COMPANYID, EMPLOYEEID, WF_STATUS");
                this.putChild(inqTswipecard1);
                this.refreshChild("Tswipecard1");
                do {
                    DbRecord rec = inqTswipecard1.getCurrentDbRecord().cloneRecord(true);
                    rec.set("wf_status", wf);
                    rec.save();
                } while (inqTswipecard1.next());
            }
        } catch (Exception e) {
            MyLog.error(this, e);
        }
    }

    // The order matters. Workflow is switched and run, then the status reaches the lines before
    // Ttimetemp and the dry-run rows are built. An empty dry run rejects the insert; an accepted
    // one returns the earlier document.
    protected boolean preInsertTrigger() throws Exception {
        // The parent's checks run first, and their result is returned unless the checks below
        // return false.
        boolean flag = super.preInsertTrigger();
        // Clearing the map stops rows left from an earlier call from counting toward the empty
        // check.
        hmResult.clear();

        //check in & checkout
        if (this.getString("wf_status").equalsIgnoreCase("4")
                || this.getString("wf_status").equalsIgnoreCase("6")
                || this.getString("wf_status").equalsIgnoreCase("8")
                || this.getString("wf_status").equalsIgnoreCase("9")) {
            // For status 4, 6, 8 or 9, workflow is turned off for this save.
            this.setWFOff();
        }// end if

        // preProcessWf runs for every status except 9.
        if (!this.getString("wf_status").equalsIgnoreCase("9")) {
            preProcessWf();
        }// end if

        updateWFChild(this.getString("wf_status"));
        setFieldDT();
        // false builds the Tadjtime0 rows into hmResult without saving them. postInsertTrigger
        // saves them later.
        genRecord(false);
        // When no rows come out, the insert is refused and the message is left in param for the
        // caller.
        if (hmResult.isEmpty()) {
            param.put("error_msg", "No Data For This Request OT");
            MyLog.error(this, "No Data For This Request OT");
            return false;
        }
        // Only an __oldWF value of "7" causes the earlier document to be saved with the return
        // status.
        if (param.containsKey("__oldWF")) {
            if (((String) param.get("__oldWF")).equals("7")) {
                updateReturnDocument();
            }
        }

        return flag;
    }

    // Follows the same order as preInsertTrigger, but with no dry run. postUpdateTrigger builds
    // and saves the Tadjtime0 rows directly.
    protected boolean preUpdateTrigger() throws Exception {
        boolean result = super.preUpdateTrigger();
        // hmResult is cleared here and not filled again during an update.
        hmResult.clear();
        //check in & checkout
        if (this.getString("wf_status").equalsIgnoreCase("4")
                || this.getString("wf_status").equalsIgnoreCase("6")
                || this.getString("wf_status").equalsIgnoreCase("8")
                || this.getString("wf_status").equalsIgnoreCase("9")) {
            // For status 4, 6, 8 or 9, workflow is turned off for this save.
            this.setWFOff();
        }// end if

        // preProcessWf runs for every status except 9.
        if (!this.getString("wf_status").equalsIgnoreCase("9")) {
            preProcessWf();
        }// end if

        //update status in table
        if (this.getString("wf_status").equalsIgnoreCase("8")
                || this.getString("wf_status").equalsIgnoreCase("7") ||
                this.getString("wf_status").equalsIgnoreCase("B")) {
            // For status 8, 7 or B, the update writes only the key columns and wf_status.
            this.setColumn(this.getListKey() + ",wf_status");
        }
        updateWFChild(this.getString("wf_status"));
        setFieldDT();
        return result;
    }

    // When __wfcmd is present, "true" turns workflow on and any other value turns it off; when it
    // is absent, the setting is left as it is. The parent's trigger then runs with that setting.
    protected void postInsertTrigger() throws Exception {
        if (param.containsKey("__wfcmd")) {
            if (param.get("__wfcmd").equals("true")) {
                this.setWFOn();
            } else {
                this.setWFOff();
            }
        }
        super.postInsertTrigger();
        // For status 4 or 6, the old rows are removed before the new ones are written, so saving
        // the same document again does not leave duplicates. Any other status besides 8 and 9
        // changes nothing here.
        if (this.getString("wf_status").equalsIgnoreCase("4")
                || this.getString("wf_status").equalsIgnoreCase("6")) {
            delDataAdjTime0();
            // Saves the rows that preInsertTrigger collected. This only works because nothing
            // clears hmResult between the two triggers.
            this.saveHashMapData("TADJTIME0", hmResult);
            saveUnUsed();
            this.updateMempl_unused();
        } else if (this.getString("wf_status").equalsIgnoreCase("8")
                || this.getString("wf_status").equalsIgnoreCase("9")) {

            // For status 8 or 9, the document's rows are only removed.
            this.delDataAdjTime0();
        }
    }

    // Follows the same switch and status branches as postInsertTrigger. The difference is that
    // genRecord(true) saves each row as it is built, because no dry-run map exists for an update.
    protected void postUpdateTrigger() throws Exception {
        if (param.containsKey("__wfcmd")) {
            if (param.get("__wfcmd").equals("true")) {
                this.setWFOn();
            } else {
                this.setWFOff();
            }
        }
        super.postUpdateTrigger();
        if (this.getString("wf_status").equalsIgnoreCase("4")
                || this.getString("wf_status").equalsIgnoreCase("6")) {
            delDataAdjTime0();
            genRecord(true);
            saveUnUsed();
            updateMempl_unused();
        } else if (this.getString("wf_status").equalsIgnoreCase("8")
                || this.getString("wf_status").equalsIgnoreCase("9")) {

            this.delDataAdjTime0();
        }
    }

    // After a delete, the document's Tadjtime0 rows are removed and Mempl_unused is rebuilt for
    // the employee.
    protected void postDeleteTrigger() throws Exception {
        super.postDeleteTrigger();
        delDataAdjTime0();
        this.updateMempl_unused();
    }

    // Deletes every Tadjtime0 row whose docid is this document's swipecardid and whose doctype is
    // 'O'. Errors are logged, not thrown.
    private void delDataAdjTime0() {
        try {
            DbInquiry inq = new InitialInquiry(userPro).getDbInquiry();
            inq.setParam(param);
            inq.setSchemaName(userPro.getSchemaName());
            inq.initMyTable("Tadjtime0", "docid='" + escapeQuote(this.getString("swipecardid")) + "' and doctype='O'", "");
            inq.setColumn("*");
            inq.refresh();
            while (inq.next()) {
                DbRecord recChild = inq.getCurrentDbRecord().cloneRecord(true);
                recChild.delete();
            }

        } catch (Exception e) {
            MyLog.error(this, e);
        }
    }

    // For each line, loads the employee's Mtime0 shift pattern, builds and adjusts the shifts
    // around the line's o_ span, and asks them for the adjust results that the span produces. Each
    // result becomes one Tadjtime0 row. When isSave is true the row is saved; otherwise it is put
    // into hmResult, which is returned either way.
    private MyHashMap genRecord(boolean isSave) {
        try {

            // count is declared outside every loop, so the map keys keep counting across all lines
            // and results of one call.
            int count = 1;
            WorkingShift wsNormal = null;
            // One Tadjtime0 record is reused for every save and cleared before each one.
            DbRecord rec = new InitialRecord(userPro).getDbRecord("TadjTime0");
            rec.setColumn("*");
            DbTable dt;
            if (this.getChild("Tswipecard1") != null) {
                dt = (DbTable) this.getChild("Tswipecard1");
            } else {
                this.chkTswipecard1Db();
                this.putChild(dbTswipecard1);
                this.refreshChild("Tswipecard1");
                dt = (DbTable) this.getChild("Tswipecard1");
            }
            dt.first();
            while (!dt.eof()) {
                // The cast requires the child's lines to be Tswipecard1 records.
                Tswipecard1 db = (Tswipecard1) dt.getCurrentRecordManager();
                // Maps each date to the time code of the unadjusted shift on that date. It is
                // rebuilt for every line.
                MyHashMap hmShiftTemp = new MyHashMap();

                this.chkEmpInq();
                // The filter is the header's employee, so the same lookup is repeated for every
                // line.
                inqEmp.setFilter("employeeid='" + escapeQuote(this.getString("employeeid")) + "'");
                inqEmp.setColumn("employeeid, time0, companyid, status, startdate, resigndate");
                inqEmp.refresh();
                while (inqEmp.next()) {
                    Mtime0 recTime = (Mtime0) new InitialRecord(userPro).getDbRecord("Mtime0");
                    recTime.set("time0id", inqEmp.getString("time0"));
                    recTime.set("companyid", userPro.get("companyid"));
                    recTime.search();

                    // The shift window runs from three days before o_datein to three days after
                    // o_dateout. Example: in on the 10th and out on the 11th gives the 7th through
                    // the 14th.
                    CscCalendar cs1 = new CscCalendar(db.getString("o_datein"));
                    cs1.decDate(3);
                    CscCalendar cs2 = new CscCalendar(db.getString("o_dateout"));
                    cs2.incDate(3);
                    recTime.setEmpRec(inqEmp.getCurrentDbRecord().cloneRecord(false));
                    WorkingShift ws = recTime.genWorkingShift(new CscCalendar(cs1.getYYYYMMDD()), new CscCalendar(cs2.getYYYYMMDD()));

                    // When the window has no shifts, the line produces no rows.
                    if (!ws.isEmpty()) {
                        ws.setUProfile(userPro);
                        ws.setEmployeeid(inqEmp.getString("employeeid"));
                        ws.adjust();
                        ws.overlapChecking();
                        ws.createLink();

                        Iterator itTime = db.getDocAllTimeZone().keySet().iterator();
                        // The line's whole span is matched once, not once per day of it.
                        if (itTime.hasNext()) {
                            String key = (String) itTime.next();
                            Vector vAdjust = new Vector();

                            // When chkAddShiftTrans returns true, vAdjust stays empty and the line
                            // adds nothing except a debug message.
                            if (ws.chkAddShiftTrans(db.getDocTimeZone())) {
                                MyLog.debug(this, "TIME NOT MATCH IN SHIFT !!!");
                            } else {
                                vAdjust = ws.genAddShiftTrans(db.getDocTimeZone());
                            }
                            MyLog.debug(this, "\n\n<<<<<<<<<<<< Display Data To Save >>>>>>>>>>>>>");
                            Iterator it = vAdjust.iterator();
                            MyLog.debug(this, "ADD Transaction");
                            while (it.hasNext()) {

                                AdjustResult result = (AdjustResult) it.next();
                                MyLog.debug(this, result.toString());
                                String tmp = "";
                                String flag = "0";
                                // The following checks apply only when a result ends on a later
                                // date than it begins.
                                if (!result.get_DT_EN().getYYYYMMDD().equals(result.get_DT_BG().getYYYYMMDD())) {
                                    // Builds the shifts for the end date alone, using the
                                    // three-argument form with "true".
                                    WorkingShift wsOT = recTime.genWorkingShift(new CscCalendar(result.get_DT_EN().getYYYYMMDD()), new CscCalendar(result.get_DT_EN().getYYYYMMDD()), "true");
                                    if (!wsOT.isEmpty()) {

                                        wsOT.setUProfile(userPro);
                                        wsOT.setEmployeeid(inqEmp.getString("employeeid"));
                                        wsOT.adjust();
                                        MyLog.debug(this, "======== wsOT==========");
                                        MyLog.debug(this, this.getUProfile(), wsOT.toString());
                                        if (!wsOT.isEmpty()) {
                                            DayShift ds = (DayShift) wsOT.get(result.get_DT_EN().getYYYYMMDD());

                                            Iterator dtt = ds.keySet().iterator();
                                            while (dtt.hasNext()) {
                                                String dKey = (String) dtt.next();
                                                Shift sh = (Shift) ds.get(dKey);

                                                // Example: a result that ends at 06:00, where the
                                                // end date has a 'T' shift whose c_dt_in is 05:00,
                                                // sets flag to "1".
                                                if (sh.getType() == 'T' || sh.getType() == 'H') {
                                                    if (result.get_DT_EN().afterEquals(sh.get_c_dt_in())) {
                                                        flag = "1";

                                                    } //end if
                                                } // end if
                                            }//end while
                                        }//end if
                                    } else {
                                        // When no shifts exist on the end date, flag is also set
                                        // to "1".
                                        flag = "1";
                                    } // end if
                                    // Only a flagged result gets the per-day breakdown in
                                    // ADJUSTTEMP; all others store an empty string.
                                    if (flag.equals("1")) {
                                        MyLog.debug(this, "OT REQUEST ORVER DAY!!!");
                                        tmp = getOTContinue(result, this.getString("employeeid"));
                                    } // end if
                                } // end if

                                // get timecode
                                String timeCode = result.getTimeCode();
                                // Rebuilt for every result, over the same window as ws.
                                wsNormal = recTime.genWorkingShift(new CscCalendar(cs1.getYYYYMMDD()), new CscCalendar(cs2.getYYYYMMDD()), "true");
                                //get shift normal before adjust. Don't adjust
                                if (wsNormal != null && !wsNormal.isEmpty()) {
                                    Iterator itNormal = wsNormal.keySet().iterator();
                                    while (itNormal.hasNext()) {
                                        String keyNormal = (String) itNormal.next();
                                        DayShift dsNormal = (DayShift) wsNormal.get(keyNormal);
                                        Iterator it2 = dsNormal.keySet().iterator();
                                        while (it2.hasNext()) {
                                            String key2 = (String) it2.next();
                                            Shift sh = (Shift) dsNormal.get(key2);
                                            // Keyed by shift date, so when a date has more than
                                            // one shift, the last shift visited wins.
                                            hmShiftTemp.put(sh.getShiftDate().getYYYYMMDD(), sh.getTimeCode());

                                        }
                                    }
                                }
                                wsNormal.setUProfile(userPro);
                                wsNormal.setEmployeeid(inqEmp.getString("employeeid"));
                                wsNormal.adjust();

                                MyLog.debug(this, " ====== WorkingShitf Normal ====== ");
                                MyLog.debug(this, this.getUProfile(), wsNormal.toString());
                                if (wsNormal != null) {
                                    // When the adjusted shift on the begin date has a different
                                    // code from the result, timeCode takes that code. If several
                                    // shifts differ, the last one visited wins.
                                    if (wsNormal.containsKey(result.get_DT_BG().getYYYYMMDD())) {
                                        DayShift d = (DayShift) wsNormal.get(result.get_DT_BG().getYYYYMMDD());
                                        Iterator i = d.keySet().iterator();
                                        while (i.hasNext()) {
                                            String dKey = (String) i.next();
                                            Shift s = (Shift) d.get(dKey);
                                            if (!s.getTimeCode().equals(result.getTimeCode())) {
                                                timeCode = s.getTimeCode();
                                                MyLog.debug(this, ">>>timeCode Change === " + timeCode);
                                            } // end if
                                        }// end while

                                    }//end if

                                } // end if
                                // The saved row and the map entry have the same columns and
                                // values.
                                if (isSave) {

                                    rec.clearField();
                                    rec.set("COMPANYID", this.getString("companyid"));
                                    rec.set("DOCID", this.getString("swipecardid"));
                                    rec.set("DOCTYPE", "O");
                                    rec.set("DT_BG", result.get_DT_BG().getYYYYMMDD());
                                    rec.set("TM_BG", result.get_DT_BG().getCSCTime());
                                    rec.set("DT_EN", result.get_DT_EN().getYYYYMMDD());
                                    rec.set("TM_EN", result.get_DT_EN().getCSCTime());
                                    rec.set("UPDTYPE", result.getType());
                                    rec.set("DOCDATE", result.getAdjDate().getYYYYMMDD());
                                    rec.set("EMPLOYEEID", this.getString("employeeid"));

                                    // A blank timeCode falls back to the unadjusted shift on the
                                    // result's adjust date. When no such shift exists, TIME0ID
                                    // stays unset.
                                    if (timeCode.equals("")) {
                                        if (hmShiftTemp.containsKey(result.getAdjDate().getYYYYMMDD())) {
                                            rec.set("TIME0ID", hmShiftTemp.getString(result.getAdjDate().getYYYYMMDD()));
                                        }
                                    } else {
                                        rec.set("TIME0ID", timeCode);
                                    }//end if
                                    rec.set("EVENTGRP", "O");
                                    rec.set("OLDTIME0ID", "");
                                    rec.set("OLDEVENTGRP", "");
                                    rec.set("LV_TY", "");
                                    rec.set("LV", result.get_LV());
                                    rec.set("TR_TYPE", result.getEventGroup());
                                    rec.set("ADJUSTTEMP", tmp);
                                    rec.set("STATUS", "");
                                    rec.set("PRIORITY", "2");
                                    // dt.getString reads the current line, so each row gets its
                                    // own line's work area and cost center.
                                    rec.set("OT_WORKAREA", dt.getString("o_workarea"));
                                    rec.set("OT_SALATYPE", dt.getString("costcenterid"));
                                    rec.set("OT_TYPE", "");
                                    rec.set("OT_TIME0", "");
                                    rec.save();

                                } else {
                                    MyHashMap hmData = new MyHashMap();
                                    hmData.put("COMPANYID", this.getString("companyid"));
                                    hmData.put("DOCID", this.getString("swipecardid"));
                                    hmData.put("DOCTYPE", "O");
                                    hmData.put("DT_BG", result.get_DT_BG().getYYYYMMDD());
                                    hmData.put("TM_BG", result.get_DT_BG().getCSCTime());
                                    hmData.put("DT_EN", result.get_DT_EN().getYYYYMMDD());
                                    hmData.put("TM_EN", result.get_DT_EN().getCSCTime());
                                    hmData.put("UPDTYPE", result.getType());
                                    hmData.put("DOCDATE", result.getAdjDate().getYYYYMMDD());
                                    hmData.put("EMPLOYEEID", this.getString("employeeid"));
                                    if (timeCode.equals("")) {
                                        if (hmShiftTemp.containsKey(result.getAdjDate().getYYYYMMDD())) {

                                            hmData.put("TIME0ID", hmShiftTemp.getString(result.getAdjDate().getYYYYMMDD()));
                                        }
                                    } else {
                                        hmData.put("TIME0ID", timeCode);
                                    }//end if
                                    hmData.put("EVENTGRP", "O");
                                    hmData.put("OLDTIME0ID", "");
                                    hmData.put("OLDEVENTGRP", "");
                                    hmData.put("LV_TY", "");
                                    hmData.put("LV", result.get_LV());
                                    hmData.put("TR_TYPE", result.getEventGroup());
                                    hmData.put("ADJUSTTEMP", tmp);
                                    hmData.put("STATUS", "");
                                    hmData.put("PRIORITY", "2");
                                    hmData.put("OT_WORKAREA", dt.getString("o_workarea"));
                                    hmData.put("OT_SALATYPE", dt.getString("costcenterid"));
                                    hmData.put("OT_TYPE", "");
                                    hmData.put("OT_TIME0", "");
                                    // Keys are decimal strings of count, in the order the rows
                                    // were built.
                                    hmResult.put(String.valueOf(count), hmData);
                                    count++;
                                } // end if

                            }//end while
                        }// end if
                    }//end if
                }//end while
                dt.next();
            } // end while DbTable
        } catch (Exception e) {
            MyLog.error(this, e);
        }
        return hmResult;
    }//end gen

    // Splits a result that spans several dates into one segment per calendar day and joins them as
    // "DT_BG=..,TM_BG=..,DT_EN=..,TM_EN=..,TIMECODE=..,#". Example: a result from 20:00 on day 1
    // to 04:00 on day 2 gives two segments. The first runs from 20:00 on day 1 to the in-time of
    // day 2's first shift. The second runs from that in-time to 04:00 on day 2. Errors are logged
    // and leave the text built so far.
    private String getOTContinue(AdjustResult result, String empID) {
        String value = "";
        try {
            WorkingShift ws = null;

            this.chkEmpInq();
            inqEmp.setFilter("employeeid='" + escapeQuote(empID) + "'");
            inqEmp.setColumn("employeeid, time0, companyid, status, startdate, resigndate");
            inqEmp.refresh();
            while (inqEmp.next()) {
                Mtime0 rec = (Mtime0) new InitialRecord(userPro).getDbRecord("Mtime0");
                rec.set("time0id", inqEmp.getString("time0"));
                rec.set("companyid", userPro.get("companyid"));
                rec.search();

                CscCalendar cs1 = new CscCalendar(result.get_DT_BG().getYYYYMMDD());
                // The shifts are built one day beyond each end, so the day after each date in the
                // loop can be looked up.
                cs1.decDate();
                CscCalendar cs2 = new CscCalendar(result.get_DT_EN().getYYYYMMDD());
                cs2.incDate();
                rec.setEmpRec(inqEmp.getCurrentDbRecord().cloneRecord(false));
                ws = rec.genWorkingShift(new CscCalendar(cs1.getYYYYMMDD()), new CscCalendar(cs2.getYYYYMMDD()), "true");

                if (ws != null) {
                    CscCalendar csStart = new CscCalendar(result.get_DT_BG().getYYYYMMDD());
                    CscCalendar csEnd = new CscCalendar(result.get_DT_EN().getYYYYMMDD());
                    String tmpData = "";
                    // The loop covers every date from the begin date to the end date, both
                    // included.
                    while (csStart.beforeEquals(csEnd)) {
                        tmpData = "";
                        CscCalendar tmp = new CscCalendar(csStart.getYYYYMMDD());
                        tmp.incDate();
                        // Only the first-keyed shift of each day is used, for both the start time
                        // and the time code.
                        DayShift dsOUT = (DayShift) ws.get(csStart.getYYYYMMDD());
                        Shift shOUT = (Shift) dsOUT.get(dsOUT.firstKey());
                        DayShift dsIN = (DayShift) ws.get(tmp.getYYYYMMDD());
                        // The following day's shift is only needed when the request goes past this day.
                        Shift shIN = result.get_DT_EN().getYYYYMMDD().equals(csStart.getYYYYMMDD())
                                ? null : (Shift) dsIN.get(dsIN.firstKey());
                        // The first day starts at the result's own begin time; each later day
                        // starts at its shift's in-time.
                        if (result.get_DT_BG().getYYYYMMDD().equals(csStart.getYYYYMMDD())) {
                            tmpData += "DT_BG=" + result.get_DT_BG().getYYYYMMDD() + ",";
                            tmpData += "TM_BG=" + result.get_DT_BG().getCSCTime() + ",";
                        } else {
                            tmpData += "DT_BG=" + shOUT.get_c_dt_in().getYYYYMMDD() + ",";
                            tmpData += "TM_BG=" + shOUT.get_c_dt_in().getCSCTime() + ",";
                        } // end if
                        // Days before the end date stop at the next day's shift in-time; the end
                        // date stops at the result's end.
                        if (!result.get_DT_EN().getYYYYMMDD().equals(csStart.getYYYYMMDD())) {
                            tmpData += "DT_EN=" + shIN.get_c_dt_in().getYYYYMMDD() + ",";
                            tmpData += "TM_EN=" + shIN.get_c_dt_in().getCSCTime() + ",";
                        } else {
                            tmpData += "DT_EN=" + result.get_DT_EN().getYYYYMMDD() + ",";
                            tmpData += "TM_EN=" + result.get_DT_EN().getCSCTime() + ",";
                        } // end if
                        tmpData += "TIMECODE=" + shOUT.getTimeCode() + ",";

                        csStart.incDate();
                        // value is never reset inside the employee loop, so segments from every
                        // matching employee row are joined together.
                        value += tmpData + "#";
                    } // end while

                } // end if
            } // end while
        } catch (Exception e) {
            MyLog.error(this, e);
        }
        MyLog.debug(this, ">>>>>>>>>> " + value);
        return value;
    }//end getOTContinue

    // Saves one Mempl_unused row for this employee and company on w_datein. The row takes the
    // line's benifit as un4_value, doctype "O" and the card id as un4_docno.
    private void isSaveUnUsed(String swipecardid, String w_datein, String benifit) {
        try {
            if (recUnused == null) {
                recUnused = (new InitialRecord(userPro).getDbRecord("Mempl_unused"));
                recUnused.setColumn("*");
            }
            recUnused.clearField();

            recUnused.set("employeeid", this.getString("employeeid"));
            recUnused.set("companyid", this.getString("companyid"));
            recUnused.set("dateid", w_datein);
            recUnused.set("un4_value", benifit);
            recUnused.set("un4_doctype", "O");

            recUnused.set("un4_docno", swipecardid);

            recUnused.save();
        } catch (Exception e) {
            MyLog.error("SET Field Error in Table MEMPL_UNUSED : ", e);
        }
    }//end isSaveUnUsed

    // Saves one Mempl_unused row per card line. It swaps the tswipecard1 child for the inquiry,
    // limited to the three columns it needs, and then puts the earlier child back.
    private void saveUnUsed() {
        try {

            this.chkTSwipecard1Inq();
            inqTswipecard1.setColumn("swipecardid,w_datein,benifit");
            // The child attached now is kept, so the lines the record already had come back after
            // the swap.
            ChildManager tSwipecard1 = this.getChild("tswipecard1");
            this.putChild(inqTswipecard1);
            this.refreshChild("tswipecard1");

            do {
                isSaveUnUsed(inqTswipecard1.getString("swipecardid"), inqTswipecard1.getString("w_datein"), inqTswipecard1.getString("benifit"));

            } while (inqTswipecard1.next());
            // When no child was attached before, the inquiry stays attached.
            if (tSwipecard1 != null) {
                this.putChild(tSwipecard1);
            } // end if
        } catch (Exception e) {
            MyLog.error(this, e);
        }
    }

    // Same as chkTswipecard1Inq, but with a lowercase table name. Both fill inqTswipecard1, so
    // whichever runs first decides its table name.
    private void chkTSwipecard1Inq() {
        try {
            if (inqTswipecard1 == null) {
                inqTswipecard1 = new InitialInquiry(userPro).getDbInquiry();
                inqTswipecard1.setParam(param);
                inqTswipecard1.setSchemaName(userPro.getSchemaName());
                inqTswipecard1.initMyTable("tswipecard1", "", "");

            }
        } catch (Exception e) {
            MyLog.debug(this, e);
        }//end try

    }//end chkTSwipecard1Inq()

    // Rewrites Mempl_unused for this employee and company. The first half of the query returns the
    // existing rows, joined to card lines with the same employee and date. The second half returns
    // this card's line dates that have no Mempl_unused row for this card yet. Each returned date is
    // loaded by key and overwritten.
    private void updateMempl_unused() throws SQLException {
        CscConnection conn = null;
        Statement stmt = null;
        ResultSet resultSet = null;

        // These values are read once, so every row below uses the same employee, company and card.
        String employeid = getString("employeeid");
        String companyid = getString("companyid");
        String swipecardid = getString("swipecardid");

        String SQLQuery =
                "SELECT mun.employeeid,mun.dateid " + " ,mun.un4_docno,mun.un4_doctype,mun.un4_value " + " ,sw1.swipecardid,sw1.benifit,'update' as rowFlag " + " FROM mempl_unused mun left outer join tswipecard1 sw1 on(mun.dateid=sw1.w_datein and mun.employeeid=sw1.employeeid) " + " WHERE mun.employeeid ='" + escapeQuote(employeid) + "' " + " and mun.companyid ='" + escapeQuote(companyid) + "' " +
                " UNION ALL " + " SELECT  sw0.employeeid,sw1.w_datein " + " ,sw1.swipecardid as un5_docno ,'O' as un4_doctype ,sw1.benifit as un4_value " + " ,sw1.swipecardid,sw1.benifit,'insert' as rowFlag " + " FROM tswipecard0 sw0,tswipecard1 sw1 " + " WHERE sw0.swipecardid = sw1.swipecardid " + " and sw0.swipecardid ='" + escapeQuote(swipecardid) + "' " + " and sw1.w_datein not in (select dateid from mempl_unused where un4_docno='" + escapeQuote(swipecardid) + "')";
        try {
            // The connection is taken by the profile's dbname. It is closed in the finally block
            // even when the loop throws.
            conn = (CscConnection) StaticProperties.myConnection.getConnection(userPro.get("dbname"));
            stmt = conn.createStatement();

            resultSet = stmt.executeQuery(SQLQuery);

            while (resultSet.next()) {
                String benifitValue = "";
                String docNo = "";
                String docType = "";

                // A null swipecardid means the first half of the query found no card line for that
                // date. The row is then saved with a blank docno, doctype and value.
                if (resultSet.getString("swipecardid") != null) {
                    docNo = resultSet.getString("swipecardid");
                    docType = resultSet.getString("un4_doctype");
                    benifitValue = resultSet.getString("benifit");
                }

                // Each returned date is looked up by employee, company and date before it is
                // overwritten.
                String whereClause = "EMPLOYEEID = '" + escapeQuote(employeid) + "' " +
                        " and COMPANYID = '" + escapeQuote(companyid) + "' " + " and DATEID = '" + escapeQuote(resultSet.getString("dateid")) + "' ";

                DbInquiry inqUnused = new InitialInquiry(userPro).getDbInquiry();
                inqUnused.initMyTable("mempl_unused", whereClause, "");
                inqUnused.setColumn("EMPLOYEEID,COMPANYID,DATEID,UN4_DOCNO,UN4_DOCTYPE,UN4_VALUE");
                inqUnused.refresh();

                // The row's key fields are set again, so the save is correct whether the lookup
                // found a row or not.
                DbRecord dbRecord = inqUnused.getCurrentDbRecord().cloneRecord(true);
                dbRecord.set("EMPLOYEEID", employeid);
                dbRecord.set("COMPANYID", companyid);
                dbRecord.set("DATEID", resultSet.getString("dateid"));
                dbRecord.set("UN4_DOCNO", docNo);
                dbRecord.set("UN4_DOCTYPE", docType);
                dbRecord.set("UN4_VALUE", benifitValue);

                dbRecord.save();
            }
        } catch (Exception ex) {
            MyLog.error(this, ex);
            // The error is wrapped and rethrown, so a failed rebuild ends the calling trigger with
            // an exception.
            throw new SQLException("Error on Tswipecard0.updateMempl_unused()", ex);
        } finally {
            // Closing the result set, the statement and then the connection releases them in
            // reverse order of opening.
            if (resultSet != null) {
                resultSet.close();
            }
            if (stmt != null) {
                stmt.close();
            }
            if (conn != null) {
                conn.close();
            }

        }

    }

    // doubles single quotes so a value can be placed inside a quoted SQL literal
    private static String escapeQuote(String value) {
        // Example: a'b becomes a''b; a null value is returned as null.
        return value == null ? null : value.replace("'", "''");
    }
}
