/*
 * Decides, for one swipe record, whether an employee's daily shift should change automatically. If
 * it should, it writes a change-shift record and moves that day's leave and overtime documents to
 * the new shift. createChangeShift drives every step: it reads the company AUTOGENFLAG, resolves
 * the current daily shift, then proposes a new shift. Proposals come from autoshift_config rows
 * whose time window holds the swipe and from BeanShell formulas checked against the next swipe-out
 * and existing overtime. The shift ids, the employee record and several maps are kept in fields
 * between steps, so the order inside createChangeShift matters. setNextOut and setFixDoc only take
 * effect when called before createChangeShift.
 */
package com.daltafen.library.timeattendance;

import bsh.Interpreter;

import com.daltafen.library.database.CscConnection;
import com.daltafen.library.database.StaticConfig;
import com.daltafen.library.database.StaticProperties;
import com.daltafen.library.databean.Memployee_ta;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.DbTable;
import com.daltafen.library.session.InitialEnvironment;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.session.InitialTable;
import com.daltafen.library.utilities.CheckNull;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.UProfile;

import java.rmi.RemoteException;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * Each instance works on one swipe record. The maps and leaveDoc are never cleared, so their
 * contents carry over if createChangeShift runs again on the same instance.
 */
public class CreateChangeShift implements AutoGenChangeShift {

    /**
     * Every accessor and every query reads employeeid, swipedate, swipetime and the UProfile from
     * this record.
     */
    private DbRecord recMtime0; // Swipe data record

    private String employeeid = "";

    /**
     * Set by setEmpTime0 from the employee's daily shift on the swipe date. It stays empty when
     * the employee record is not found, and getQuery then filters autoshift_config on time0id ''.
     */
    private String empTime0id = ""; // old Time0id get from find data of
    // employee table

    private String newTime0id = ""; // new Time0id

    /**
     * Re-read by setAutoGenFlag at the start of every createChangeShift call. When false, no
     * lookup or write takes place.
     */
    private boolean AUTO_GEN_FLAG;

    /**
     * Keyed by newtime0id, each value holding the columns of one autoshift_config row. Filled by
     * findTime0fromAutoConfig and read by adjAbsent for the day offsets of the new shift.
     */
    private HashMap hmTime0Config = new HashMap(); // Swipe In time0id hash map

    /**
     * Formula rows loaded by initFormula, keyed by the row's time0id, so a later row with the same
     * time0id replaces an earlier one.
     */
    private HashMap hmFormula = new HashMap();

    /**
     * Leave records collected by removeLeaveDoc and re-dated by reAdjustLeaveDoc after the
     * change-shift record is saved.
     */
    private Vector leaveDoc = new Vector();

    /**
     * Employee record loaded in setEmpTime0. It is exposed to formulas as emp and resolves formula
     * results into daily shift ids, so it must be loaded before findTime0byCondition runs.
     */
    private Memployee_ta mt = null;

    /**
     * Suffix of the generated change-shift id. With the default, the id becomes AT-00000.
     */
    private String time_runno = "00000";

    /**
     * Next swipe-out time, compared against the out zones in chkOutZone. It holds the calendar
     * created here until setNextOut replaces it.
     */
    private CscCalendar next_swipe_out = new CscCalendar();

    /**
     * Per-instance cache of parsed out-zone lists keyed by formula time0id, so each outzone string
     * is split only once.
     */
    private HashMap hmTime0KeyZone = new HashMap();

    public CreateChangeShift() {
    }

    /*
     * @param record - Swipe in record "timetemp"
     */
    public CreateChangeShift(DbRecord record) {
        // The record passed here must carry employeeid, swipedate, swipetime and a UProfile,
        // because all later steps read them from it.
        try {
            this.recMtime0 = record;
        } catch (Exception e) {
            MyLog.error(
                    "!! timetemp is null while create change shift !!", e); //$NON-NLS-1$
        }
    }

    public void setEmployeeId(String empid) {
        this.employeeid = empid;
    }

    /**
     * Returns null when the record cannot supply a profile, and that null is then passed into
     * every InitialInquiry, InitialRecord and connection lookup.
     */
    private UProfile getUProfile() {
        try {
            return recMtime0.getUProfile();
        } catch (Exception e) {
            MyLog.error("!! UProfile is null !!", e); //$NON-NLS-1$
            return null;
        }
    }

    private String getEmp() {
        try {
            return recMtime0.getString("employeeid"); //$NON-NLS-1$
        } catch (RemoteException e) {
            MyLog.error("!! employeeid is null !!", e); //$NON-NLS-1$
            return null;
        }
    }

    private String getTime0id() {
        return this.empTime0id;
    }

    private String getNewTime0id() {
        return this.newTime0id;
    }

    private CscCalendar getSwipeDate() {
        try {
            return recMtime0.getCscCalendar("swipedate"); //$NON-NLS-1$
        } catch (RemoteException e) {
            MyLog.error("!! Swipe date is null !!", e); //$NON-NLS-1$
            return null;
        }
    }

    /**
     * Formats the float swipe time with two decimals for the SQL text. For example, 8.3 becomes
     * "8.30" and 17.05 stays "17.05", which matches the hour.minute pattern of the queries.
     */
    private String getSwipeTime() {
        DecimalFormat df = new DecimalFormat("0.00");
        try {
            return df.format(recMtime0.getFloat("swipetime")); //$NON-NLS-1$

        } catch (RemoteException e) {
            MyLog.error("!! Swipe time is null !!", e); //$NON-NLS-1$
            return null;
        }
    }

    /**
     * The value becomes the suffix of tchshiftid in saveChangShiftDoc; for example, "00123"
     * produces AT-00123.
     */
    public void setFixDoc(String _runno) {
        time_runno = _runno;
    }

    @Override
    public void createChangeShift() {

        // Read on every call, so a change to the company configuration applies to the next swipe
        // processed.
        this.setAutoGenFlag();

        if (this.AUTO_GEN_FLAG) {

            System.out.print("!! Gen flag is true !!"); //$NON-NLS-1$

            // 1. First set emp:shift from swipedata
            this.setEmpTime0();

            // 2. Second set new time0id from swipedata
            this.setSwpTimeMatching();

            System.out.print("!! matching : "); //$NON-NLS-1$
            System.out.print(" !! old : " + this.empTime0id + //$NON-NLS-1$
                    " vs " + this.newTime0id); //$NON-NLS-1$

            // 3. Third check time0id matching
            /*
             * if both time0id not equal, means not matching then generate the
             * change shift doc. If both time0id equal, do nothing.
             */
            if (!this.Matching() && !newTime0id.equals("")) {
                // Reached only when a non-empty new shift differs from the current one. If the
                // employee lookup failed, the current shift is "" and any non-empty proposal
                // counts as a change.
                this.genChangShiftDoc(); // 4.
                // Runs after the change-shift steps so overtime documents on the swipe date also
                // point at the new shift. Its own errors are logged separately and do not undo the
                // change-shift record.
                this.genNewTime0OT();
            }
        }

    }

    /**
     * Finds overtime adjustment entries (doctype O, B or OM) dated on the swipe date for this
     * employee. It opens each referenced overtime document and sets OT_TIME0 to the new shift, on
     * the child rows where the document has a child table and on the master row otherwise.
     */
    private void genNewTime0OT() {

        // get ot docid by new shift not change ot
        String tablename = "";
        String childtable = ""; //$NON-NLS-1$ //$NON-NLS-2$
        
        try {
        	
        	DbInquiry ot_inq = new InitialInquiry(this.getUProfile()).getDbInquiry("tadjtime0");
            ot_inq.setColumn("employeeid,docid,doctype"); //$NON-NLS-1$
            // DT_BG must equal the swipe date exactly, so overtime entries that begin on another
            // day are left on their old shift.
            ot_inq.setFilter("doctype in('O','B','OM') and employeeid = '"
                    + escapeSql(recMtime0.getString("employeeid")) + "' and DT_BG = '" //$NON-NLS-1$ //$NON-NLS-2$
                    + this.getSwipeDate().getYYYYMMDD() + "'"); //$NON-NLS-1$
            
            ot_inq.refresh();

            while (ot_inq.next()) {
            	
                // O maps to the TOT0/TOT1 pair and OM to TOT_M_DATE0/TOT_M_DATE1. Every other
                // matched doctype, which here can only be B, updates TOT directly with no child
                // table.
                if (ot_inq.getString("doctype").equals("O")) { //$NON-NLS-1$ //$NON-NLS-2$
                    tablename = "TOT0"; //$NON-NLS-1$
                    childtable = "TOT1"; //$NON-NLS-1$
                } else if (ot_inq.getString("doctype").equals("OM")) { //$NON-NLS-1$ //$NON-NLS-2$
                    tablename = "TOT_M_DATE0"; //$NON-NLS-1$
                    childtable = "TOT_M_DATE1"; //$NON-NLS-1$
                }else {
                    tablename = "TOT"; //$NON-NLS-1$
                    childtable = ""; //$NON-NLS-1$
                }

                // new or update old shift for ot doc
                DbInquiry update_inq = new InitialInquiry(this.getUProfile())
                        .getDbInquiry(tablename);

                update_inq.setColumn("*"); //$NON-NLS-1$
                update_inq.setFilter("OTID", ot_inq.getString("DOCID")); //$NON-NLS-1$ //$NON-NLS-2$

                // With no child table, the DbTable is built on the master table but never
                // attached, and the master record itself is updated.
                DbTable dt_update = new InitialTable(this.getUProfile())
                        .getDbTable(childtable.equals("") ? tablename : childtable); //$NON-NLS-1$
                dt_update.setColumn("*"); //$NON-NLS-1$

                if (!childtable.equals("")) { //$NON-NLS-1$
                    update_inq.putChild(dt_update);
                }
                update_inq.refresh();

                while (update_inq.next()) {
                    DbRecord update_M = update_inq.getCurrentDbRecord();
                    if (!childtable.equals("")) { //$NON-NLS-1$
                        // The do-while sets OT_TIME0 on the first child row before testing eof,
                        // then on each following row until eof.
                        dt_update.first();
                        do {
                            dt_update.set("OT_TIME0", this.newTime0id); //$NON-NLS-1$
                            dt_update.next();
                        } while (!dt_update.eof());
                    } else {
                        update_M.set("OT_TIME0", this.newTime0id); //$NON-NLS-1$
                    }
                    // The master is saved in both branches; with a child table attached, the child
                    // changes are set before this save.
                    update_M.save();
                }
            }
        } catch (Exception e) {
            MyLog.error(this, e);
        }
    }

    /**
     * The order matters. Leave documents are marked first, the change-shift record is saved
     * second, and leave dates are re-derived from the new shift last. Any exception in a step is
     * logged inside that step, so later steps still run.
     */
    private void genChangShiftDoc() {
        try {
            this.removeLeaveDoc(); // step 4 - 0

            this.saveChangShiftDoc(); // step 4 - 1

            this.reAdjustLeaveDoc(); // step 4 - 2

        } catch (Exception e) {
            MyLog.error(this, e);
        }
    }

    /**
     * Selects adjustment entries of doctype A and updtype A dated on the swipe date. For each, it
     * looks up the leave record in Tabsent_nstda by absentid and queues it in leaveDoc for
     * re-dating.
     */
    private void removeLeaveDoc() {
        try {
            DbInquiry doc = new InitialInquiry(this.getUProfile())
                    .getDbInquiry();
            doc.setSchemaName(this.getUProfile().getSchemaName());
            doc.initMyTable("Tadjtime0", "", ""); //$NON-NLS-1$ //$NON-NLS-2$
            doc.setColumn("*"); //$NON-NLS-1$
            doc.setFilter("employeeid = '" + escapeSql(this.getEmp()) + "' and docdate = '" //$NON-NLS-1$ //$NON-NLS-2$
                    + this.getSwipeDate().getYYYYMMDD()
                    + "' and doctype = 'A' and updtype = 'A'"); //$NON-NLS-1$
            doc.refresh();

            while (doc.next()) {

                DbRecord leaveRec = new InitialRecord(this.getUProfile())
                        .getDbRecord("Tabsent_nstda"); //$NON-NLS-1$
                leaveRec.setColumn("*"); //$NON-NLS-1$
                leaveRec.set("absentid", doc.getString("docid")); //$NON-NLS-1$ //$NON-NLS-2$
                // Only a record that search finds exactly once is marked with wf_status 8 and
                // saved here.
                if (leaveRec.search() == 1) { // found: mark the leave doc
                    leaveRec.set("wf_status", "8"); //$NON-NLS-1$ //$NON-NLS-2$
                    leaveRec.save();
                }
                // Queued whether or not the search matched, so reAdjustLeaveDoc also receives
                // records that were not found.
                leaveDoc.add(leaveRec);
            }

        } catch (Exception e) {
            MyLog.error(this, e);
        }
    }

    // step 4 -1.

    private void saveChangShiftDoc() {
        // Fixed values written on every generated change-shift record, whatever the employee's own
        // company is.
        final String COMPANYID = "100"; //$NON-NLS-1$

        final String REMARK = "Generated by SYSTEM."; //$NON-NLS-1$

        final String STATUS = "6"; //$NON-NLS-1$

        try {
            DbRecord dbChShift = new InitialRecord(this.getUProfile())
                    .getDbRecord("TCHANGESHIFT_NSTDA"); //$NON-NLS-1$
            dbChShift.setColumn("*"); //$NON-NLS-1$

            // The id depends only on time_runno, so two runs without a new setFixDoc value write
            // the same tchshiftid.
            dbChShift.set("tchshiftid", "AT-" + this.time_runno); //$NON-NLS-1$ //$NON-NLS-2$
            dbChShift.set("companyid", COMPANYID); //$NON-NLS-1$
            dbChShift.set("emp_request", this.getEmp()); //$NON-NLS-1$
            dbChShift.set("employeeid", this.getEmp()); //$NON-NLS-1$

            // Start and end both equal the swipe date, so the generated change covers exactly one
            // day.
            dbChShift.set("start_date", this.getSwipeDate().getYYYYMMDD()); //$NON-NLS-1$
            dbChShift.set("end_date", this.getSwipeDate().getYYYYMMDD()); //$NON-NLS-1$

            // old_shift is the shift resolved in setEmpTime0, and new_shift is whatever
            // findTime0fromAutoConfig and findTime0byCondition left in newTime0id.
            dbChShift.set("old_shift", this.getTime0id()); //$NON-NLS-1$
            dbChShift.set("new_shift", this.getNewTime0id()); //$NON-NLS-1$

            dbChShift.set("remark", REMARK); //$NON-NLS-1$
            dbChShift.set("wf_status", STATUS); //$NON-NLS-1$
            dbChShift.save();

        } catch (Exception e) {
            MyLog.error(this, e);
        }
    }

    // step 4 - 2.
    private void reAdjustLeaveDoc() {
        try {
            // Each queued leave record is adjusted on its own; adjAbsent catches its own errors,
            // so one failing record does not stop the rest.
            for (int i = 0; i < leaveDoc.size(); i++) {
                adjAbsent((DbRecord) leaveDoc.get(i));
            }
        } catch (Exception e) {
            MyLog.error(this, e);
        }
    }

    /**
     * Re-dates one leave record for the new shift and saves it with wf_status 4. Times come from
     * the first mtime1 row of the new shift, and day offsets come from the autoshift_config row
     * stored under the new shift. The leave_format value picks which of the shift's two time
     * blocks and which offsets apply.
     */
    private void adjAbsent(DbRecord leave) {
        HashMap hmTime0 = new HashMap();
        try {

            hmTime0 = getTime0Details(this.getNewTime0id());
            // Holds a value only when findTime0fromAutoConfig stored a row under the new shift id.
            // If a formula produced a shift with no such row, the lookup is null, the first
            // parseInt line throws, and the catch logs it without saving the leave.
            HashMap hmTime0Config = (HashMap) this.hmTime0Config.get(this.getNewTime0id());

            leave.setParam("CHKDATEREQUEST", "true"); //$NON-NLS-1$ //$NON-NLS-2$

            // Format 0 spans both time blocks, TIMEIN1 to TIMEOUT2. For example, with DATE_ZONE_IN
            // "1" and DATE_ZONE_OUT1 "0", the start date moves one day earlier and the end date
            // stays.
            if (leave.getString("leave_format").equals("0")) { //$NON-NLS-1$ //$NON-NLS-2$
                leave.set(
                        "start_date", leave.getCscCalendar("start_date") //$NON-NLS-1$ //$NON-NLS-2$
                                .decDate(Integer
                                        .parseInt((String) hmTime0Config
                                                .get("DATE_ZONE_IN")))); //$NON-NLS-1$
                leave.set(
                        "end_date", leave.getCscCalendar("end_date") //$NON-NLS-1$ //$NON-NLS-2$
                                .incDate(Integer
                                        .parseInt((String) hmTime0Config
                                                .get("DATE_ZONE_OUT1")))); //$NON-NLS-1$
                leave.set("start_time", (String) hmTime0.get("TIMEIN1")); //$NON-NLS-1$ //$NON-NLS-2$
                leave.set("end_time", (String) hmTime0.get("TIMEOUT2")); //$NON-NLS-1$ //$NON-NLS-2$

            } else if (leave.getString("leave_format").equals("2")) { //$NON-NLS-1$ //$NON-NLS-2$
                // Format 2 covers only the first block, TIMEIN1 to TIMEOUT1, and widens the dates
                // by DATE_ZONE_IN and DATE_ZONE_OUT.
                leave.set(
                        "start_date", leave.getCscCalendar("start_date") //$NON-NLS-1$ //$NON-NLS-2$
                                .decDate(Integer
                                        .parseInt((String) hmTime0Config
                                                .get("DATE_ZONE_IN")))); //$NON-NLS-1$
                leave.set(
                        "end_date", leave.getCscCalendar("end_date") //$NON-NLS-1$ //$NON-NLS-2$
                                .incDate(Integer
                                        .parseInt((String) hmTime0Config
                                                .get("DATE_ZONE_OUT")))); //$NON-NLS-1$

                leave.set("start_time", (String) hmTime0.get("TIMEIN1")); //$NON-NLS-1$ //$NON-NLS-2$
                leave.set("end_time", (String) hmTime0.get("TIMEOUT1")); //$NON-NLS-1$ //$NON-NLS-2$

            } else if (leave.getString("leave_format").equals("3")) { //$NON-NLS-1$ //$NON-NLS-2$
                // Format 3 covers only the second block, TIMEIN2 to TIMEOUT2, and widens the dates
                // by DATE_ZONE_IN1 and DATE_ZONE_OUT1.
                leave.set(
                        "start_date", leave.getCscCalendar("start_date") //$NON-NLS-1$ //$NON-NLS-2$
                                .decDate(Integer
                                        .parseInt((String) hmTime0Config
                                                .get("DATE_ZONE_IN1")))); //$NON-NLS-1$
                leave.set(
                        "end_date", leave.getCscCalendar("end_date") //$NON-NLS-1$ //$NON-NLS-2$
                                .incDate(Integer
                                        .parseInt((String) hmTime0Config
                                                .get("DATE_ZONE_OUT1")))); //$NON-NLS-1$
                leave.set("start_time", (String) hmTime0.get("TIMEIN2")); //$NON-NLS-1$ //$NON-NLS-2$
                leave.set("end_time", (String) hmTime0.get("TIMEOUT2")); //$NON-NLS-1$ //$NON-NLS-2$
            }

            // Reached for every leave_format, so a record in any other format is saved with
            // wf_status 4 and its dates and times unchanged.
            leave.set("wf_status", "4"); //$NON-NLS-1$ //$NON-NLS-2$
            leave.save();

        } catch (Exception e) {
            MyLog.error(this, e);
        }
    }

    /**
     * A plain string comparison of the two shift ids, so two empty ids also count as matching.
     */
    private boolean Matching() {
        if (empTime0id.equals(newTime0id)) {
            return true;
        } else {
            return false;
        }
    }

    // Set 2.
    private void setSwpTimeMatching() {
        // Fetching from config
        try {
            // Runs first: it fills hmTime0Config and may set newTime0id from the configuration
            // table. findTime0byCondition can then replace or clear that value.
            findTime0fromAutoConfig(); // both In and out

            findTime0byCondition();

        } catch (Exception e) {
            MyLog.error(this, e);
        }
    }

    /**
     * Evaluates every formula row whose window holds the swipe. Each non-empty result is kept only
     * if the next swipe-out falls in one of its out zones for the current shift and no overlapping
     * overtime exists; otherwise newTime0id is cleared.
     */
    private void findTime0byCondition() {
        String result = "";
        String formula = "";

        try {
            // One interpreter is shared by all formulas, so a variable set by one formula script
            // stays visible to the next.
            Interpreter in = new Interpreter();
            in.set("emp", mt);
            in.set("dayshift", empTime0id);
            in.set("result", "");
            in.set("nextout", next_swipe_out);

            initFormula();

            // The loop does not stop after a formula is accepted, so each later entry can
            // overwrite or clear newTime0id. HashMap iteration order is unspecified, so which
            // entry comes last is not fixed.
            for (Iterator it = hmFormula.keySet().iterator(); it.hasNext();) {
                String time0key = (String) it.next();
                HashMap hm = (HashMap) hmFormula.get(time0key);

                try {
                    formula = (String) hm.get("FORMULA");
                    MyLog.debug("Change shift formula : " + formula);
                    
                    if (formula == null || formula.length() <= 0) {
                        continue;
                    }
                    // The stored formula text runs as BeanShell code with emp, dayshift and
                    // nextout in scope. Its value, with the swipe date, goes to mt.getDailyTime0id
                    // to become a shift id.
                    in.eval("result = " + formula);
                    this.newTime0id = mt.getDailyTime0id(String.valueOf(in
                            .get("result")),
                            new CscCalendar(this.getSwipeDate().getYYYYMMDD()));
                    
                    MyLog.debug("Change shift formula result : " + newTime0id);
                    
                    // An empty result skips this formula but leaves newTime0id empty, so a value
                    // from findTime0fromAutoConfig is no longer used.
                    if (newTime0id.equals("")) {
                        MyLog.debug("!! newTime0 is empty, change shift will not be create.");
                        continue;
                    }

                    Vector outz = getZoneList(time0key, (String) hm
                            .get("OUTZONE"));
                    Vector sel = getSelectZone(this.empTime0id, outz);

                    // Because of short-circuiting, findOT runs only after chkOutZone has matched a
                    // zone and replaced newTime0id with that zone's SHIFT.
                    if (!this.chkOutZone(sel)
                            || this.findOT(sel, this.empTime0id, this.newTime0id)) {
                        this.newTime0id = "";
                        MyLog.debug("!! Swipe out not in out zone or ot existing, change shift will not be create !!");
                        continue;
                    }
                } catch (Exception e) {
                    // A failing formula is logged and skipped, and newTime0id keeps whatever the
                    // failing iteration had set before the exception.
                    MyLog.error(this, e);
                }
            }
        } catch (Exception e) {
            MyLog.error(this, e);
        }
    }

    /**
     * Walks the zones in order and returns true on the first one whose IN and OUT bounds, both
     * inclusive, enclose next_swipe_out, switching newTime0id to that zone's SHIFT. An empty list
     * returns false.
     */
    private boolean chkOutZone(Vector sel) {
        try {
            for (int i = 0; i < sel.size(); i++) {
                HashMap hm = (HashMap) sel.get(i);
                CscCalendar csin = (CscCalendar) hm.get("IN");
                CscCalendar csout = (CscCalendar) hm.get("OUT");

                if (next_swipe_out.afterEqualsDateTime(csin)
                        && next_swipe_out.beforeEqualsDateTime(csout)) {
                    newTime0id = (String) hm.get("SHIFT");
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            MyLog.error(this, e);
        }
        return false;
    }

    /**
     * Keeps only the zones whose CURSHIFT equals the given shift, preserving their order. An empty
     * input returns an empty Vector.
     */
    private Vector getSelectZone(String cursh, Vector outz) {
        Vector vc = new Vector();
        try {
            for (int i = 0; i < outz.size(); i++) {
                HashMap tmp = (HashMap) outz.get(i);
                if (tmp.containsKey("CURSHIFT")) {
                    String tmpcursh = (String) tmp.get("CURSHIFT");
                    if (cursh.equals(tmpcursh)) {
                        vc.add(tmp);
                    }
                }
            }
        } catch (Exception e) {
            MyLog.error(this, e);
        }

        return vc;
    }

    // MUST IMPLEMENT outzone field at config table.
    // Each zone: curshift#shift#inNextDay#inTime#outNextDay#outTime#shiftStart#shiftEnd
    private Vector getZoneList(String time0key, String outzone) {
        // Parses comma-separated zones of eight #-separated fields into maps anchored on the swipe
        // date. For example, "A#B#0#17.30#1#2.00#8.00#17.00" gives IN on the swipe date at 17.30
        // and OUT on the next day at 2.00, for current shift A and new shift B.
        Vector vc = new Vector();
        try {
            // Cached per time0key for the life of the instance, so the swipe date used for IN and
            // OUT is the one present at the first parse.
            if (!hmTime0KeyZone.containsKey(time0key)) {
                String[] tmp = outzone.split(",");
                for (int i = 0; i < tmp.length; i++) {
                    String[] tmp1 = tmp[i].split("#");
                    // A malformed zone is logged and skipped while the rest are kept. An empty
                    // outzone string splits into one empty field and yields an empty cached list.
                    if (tmp1.length != 8) {
                        MyLog.error("Invalid zone out on record time0id = "
                                + time0key);
                    } else {
                        HashMap hm = new HashMap();
                        CscCalendar csin = new CscCalendar(recMtime0
                                .getString("swipedate"));
                        CscCalendar csout = new CscCalendar(recMtime0
                                .getString("swipedate"));

                        csin.setCSCTime(Float.parseFloat(tmp1[3]));
                        csout.setCSCTime(Float.parseFloat(tmp1[5]));

                        // A day flag of exactly "1" moves that bound to the next day; any other
                        // value keeps the swipe date.
                        if (tmp1[2].equals("1")) {
                            csin.incDate();
                        }

                        if (tmp1[4].equals("1")) {
                            csout.incDate();
                        }

                        hm.put("CURSHIFT", tmp1[0]);
                        hm.put("SHIFT", tmp1[1]);
                        hm.put("IN", csin);
                        hm.put("OUT", csout);

                        hm.put("SHSTART", tmp1[6]);
                        hm.put("SHEND", tmp1[7]);

                        vc.add(hm);
                    }
                }
                hmTime0KeyZone.put(time0key, vc);
            } else {
                vc = (Vector) hmTime0KeyZone.get(time0key);
            }
        } catch (Exception e) {
            MyLog.error(this, e);
        }

        return vc;
    }

    // Check ot with swipe in
    private boolean findOT(Vector sel, String curshift, String newshift) {
        // Returns true when an overtime record overlaps the working window of a zone that maps
        // curshift to newshift. That window is built from SHSTART and SHEND on the swipe date.
        String sql = "";
        Vector vc = new Vector();
        boolean stat = false;
        CscCalendar st = null;
        CscCalendar en = null;
        float z_in;
        float z_out;
        try {
        	
        	// ignore check OT when change to Holiday
        	if(newshift.indexOf("H") > -1) {
        		// stat is still false here, so any new shift id containing an uppercase H anywhere
        		// skips the overtime check.
        		return stat;
        	}
        	
            for (int i = 0; i < sel.size(); i++) {
                HashMap hm = (HashMap) sel.get(i);

                if (((String) hm.get("CURSHIFT")).equals(curshift)
                        && ((String) hm.get("SHIFT")).equals(newshift)) {
                    z_in = Float.parseFloat((String) hm.get("SHSTART"));
                    z_out = Float.parseFloat((String) hm.get("SHEND"));

                    st = this.getSwipeDate();
                    st.setCSCTime(z_in);
                    en = this.getSwipeDate();
                    en.setCSCTime(z_out);

                    // Handles shifts that cross midnight. For example, SHSTART 22.00 and SHEND
                    // 6.00 give an end before the start, so the end moves to 6.00 on the next day.
                    if (en.beforeDateTime(st)) {
                        en.incDate();
                    }

                    sql = this.genFindOTQuery(st, en);
                    vc = this.findOTData(sql);
                    // stat is reassigned for each matching zone, so the last matching zone in sel
                    // decides the result.
                    stat = this.chkExistOT(vc, st, en);
                }
            }
        } catch (Exception e) {
            MyLog.error(this, e);
        }
        return stat;
    }

    /**
     * Tests each overtime row against the window [zin, zout]. The four branches cover rows that
     * enclose the window, start inside and end after, start before and end inside, or lie fully
     * inside. A row that ends exactly at zin matches none of them.
     */
    private boolean chkExistOT(Vector vc, CscCalendar zin, CscCalendar zout) {

        try {
            for (int i = 0; i < vc.size(); i++) {
                try {
                    HashMap hm = (HashMap) vc.get(i);
                    CscCalendar ost = new CscCalendar((String) hm
                            .get("START_DATE"));
                    ost.setCSCTime(Float.parseFloat((String) hm
                            .get("START_TIME")));

                    CscCalendar oen = new CscCalendar((String) hm
                            .get("END_DATE"));
                    oen.setCSCTime(Float.parseFloat((String) hm.get("END_TIME")));

                    // For example, with a window from 22.00 to 6.00 the next day, an overtime row
                    // from 20.00 to 23.00 has ost before zin and oen inside, so the third branch
                    // returns true.
                    if (ost.beforeEqualsDateTime(zin)
                            && oen.afterEqualsDateTime(zout)) {
                        return true;
                    } else if (ost.afterEqualsDateTime(zin)
                            && ost.beforeDateTime(zout) && oen.afterDateTime(zout)) {
                        return true;
                    } else if (ost.beforeDateTime(zin) && oen.afterDateTime(zin)
                            && oen.beforeEqualsDateTime(zout)) {
                        return true;
                    } else if (ost.afterEqualsDateTime(zin)
                            && oen.beforeEqualsDateTime(zout)) {
                        return true;
                    }

                } catch (Exception e) {
                    // A row with an unparseable date or time is logged and skipped, and the loop
                    // goes on to the next row.
                    MyLog.error(this, e);
                }
            }
        } catch (Exception e) {
            MyLog.error(this, e);
            return false;
        }

        return false;
    }

    /**
     * Runs the overtime query on a connection taken for the profile's dbname and copies each row
     * into a map with upper-case keys. Result set, statement and connection are closed in finally
     * whether the query succeeds or not.
     */
    private Vector findOTData(String sql) {
        Vector vc = new Vector();
        CscConnection conn = null;
        Statement stmt = null;
        ResultSet rs = null;

        try {
            new CheckNull();
            conn = (com.daltafen.library.database.CscConnection) StaticProperties.myConnection
                    .getConnection(this.getUProfile().get("dbname")); //$NON-NLS-1$
            stmt = conn.createStatement();
            MyLog.debug("!!! query sql --> " + sql);
            rs = stmt.executeQuery(sql);

            while (rs.next()) {

                HashMap hmdata = new HashMap();
                hmdata.put("EMPLOYEEID", rs.getString("employeeid"));
                hmdata.put("START_DATE", rs.getString("start_date"));
                hmdata.put("START_TIME", rs.getString("start_time"));
                hmdata.put("END_DATE", rs.getString("end_date"));
                hmdata.put("END_TIME", rs.getString("end_time"));
                vc.add(hmdata);

            }

        } catch (Exception e) {
            MyLog.error(this, e);
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }

                if (stmt != null) {
                    stmt.close();
                }

                if (conn != null) {
                    conn.close();
                }

            } catch (Exception e) {
                MyLog.error(this, e);
            }
        }
        return vc;
    }

    /**
     * Builds a union over TOT, TOT1 and the TOT_M_DATE0/TOT_M_DATE1 pair for this employee. It
     * keeps rows whose start or end date lies between the window's dates; times are compared later
     * in chkExistOT.
     */
    private String genFindOTQuery(CscCalendar st, CscCalendar en) {
        StringBuffer sb = new StringBuffer();
        try {
            sb.append(" select t.EMPLOYEEID,t.START_DATE,t.END_DATE,t.START_TIME,t.END_TIME ");
            sb.append(" from TOT t ");
            sb.append(" where t.EMPLOYEEID = '" + escapeSql(this.getEmp()) + "' and ((t.START_DATE between '"
                            + st.getYYYYMMDD());
            sb.append("' and '" + en.getYYYYMMDD() + "')");
            sb.append("\tor (t.END_DATE between '" + st.getYYYYMMDD() + "' and '"
                            + en.getYYYYMMDD() + "'))");

            sb.append(" union ");

            sb.append(" select t1.EMPLOYEEID,t1.START_DATE,t1.END_DATE,t1.START_TIME,t1.END_TIME ");
            sb.append(" from TOT1 t1 ");
            sb.append(" where t1.EMPLOYEEID = '" + escapeSql(this.getEmp())
                            + "' and ((t1.START_DATE between '" + st.getYYYYMMDD());
            sb.append("' and '" + en.getYYYYMMDD() + "')");
            sb.append("\tor (t1.END_DATE between '" + st.getYYYYMMDD() + "' and '"
                            + en.getYYYYMMDD() + "'))");
            
            sb.append(" union ");
            
            sb.append(" select m0.EMPLOYEEID,m1.START_DATE,m1.END_DATE,m1.START_TIME,m1.END_TIME ");
            sb.append(" from TOT_M_DATE0 m0 left join TOT_M_DATE1 m1 on m0.OTID = m1.OTID ");
            sb.append(" where m0.EMPLOYEEID = '" + escapeSql(this.getEmp())
                            + "' and ((m1.START_DATE between '" + st.getYYYYMMDD());
            sb.append("' and '" + en.getYYYYMMDD() + "')");
            sb.append("\tor (m1.END_DATE between '" + st.getYYYYMMDD() + "' and '"
                            + en.getYYYYMMDD() + "'))");
        } catch (Exception e) {
            MyLog.error(this, e);
        }

        return sb.toString();
    }

    // Set 1, set emp daily time0id from dbrecord swipe
    private void setEmpTime0() {
        // Loads the employee record into mt and resolves the daily shift for the swipe date. When
        // search does not return exactly one record, empTime0id keeps its previous value, which is
        // "" on a fresh instance.
        try {
            // create record from "Memployee_ta"
            mt = (Memployee_ta) new InitialRecord(this.getUProfile())
                    .getDbRecord("Memployee_ta"); //$NON-NLS-1$

            mt.setColumn("companyid,employeeid,time0"); //$NON-NLS-1$

            mt.set("employeeid", recMtime0.getString("employeeid")); //$NON-NLS-1$ //$NON-NLS-2$
            if (mt.search() == 1) {
                empTime0id = mt.getDailyTime0id(new CscCalendar(this
                        .getSwipeDate().getYYYYMMDD()));
            } else {
                MyLog.error("!! can't fine time0id from emp : "
                        + recMtime0.getString("employeeid")); //$NON-NLS-1$
            }

        } catch (Exception e) {
            MyLog.error("!! time0id not found !! ", e); //$NON-NLS-1$
        }
    }

    // Set config flag or reading flag auto gen.
    private void setAutoGenFlag() {
        try {
            // The company configuration value is converted with Boolean.valueOf. Any exception,
            // including a missing profile, leaves the flag false.
            this.AUTO_GEN_FLAG = Boolean.valueOf(StaticConfig.getConfigCompany(
                    this.getUProfile(), "AUTOGENFLAG")); //$NON-NLS-1$

        } catch (Exception e) {
            MyLog.error(
                    "!! AUTOGENFLAG is not found from MConfig or is null", e); //$NON-NLS-1$
            this.AUTO_GEN_FLAG = false;
        }
        // if false then autochangeshift will not gen
        System.out.print("!! auto gen flage is " + this.AUTO_GEN_FLAG); //$NON-NLS-1$
    }

    /**
     * Oracle form. It selects config rows for the employee's current shift where the swipe date
     * and time lie between zone_in and zone_out on the swipe date itself. Unlike the MSSQL form,
     * the date_zone columns do not widen the window.
     */
    private String getQueryORCL() {
        StringBuffer sb = new StringBuffer();
        try {

			sb.append("select * from autoshift_config "); //$NON-NLS-1$
            // Both sides use the HH24.MI pattern, so swipe time 7.50 on the swipe date is compared
            // with zone_in and zone_out written as hour.minute.
            sb.append("where to_date('" + this.getSwipeDate().getYYYYMMDD()
                    + " " + this.getSwipeTime() + "','YYYY-MM-DD HH24.MI')"); //$NON-NLS-1$ //$NON-NLS-2$

            sb.append(" between to_date(concat('" + this.getSwipeDate().getYYYYMMDD()
                            + " " + "',zone_in),'YYYY-MM-DD HH24.MI')"); //$NON-NLS-1$ //$NON-NLS-2$

            sb.append(" and "); //$NON-NLS-1$

            sb.append(" to_date(concat('"	+ this.getSwipeDate().getYYYYMMDD() + " "
                            + "',zone_out),'YYYY-MM-DD HH24.MI')"); //$NON-NLS-1$ //$NON-NLS-2$
            sb.append(" and time0id = '" + escapeSql(this.getTime0id()) + "'");

        } catch (Exception e) {
            MyLog.error(this, e);
        }
        return sb.toString();
    }

    /**
     * MSSQL form. Dots in times are replaced with colons for style 120, and the window runs from
     * zone_in shifted back date_zone_in days to zone_out shifted forward date_zone_out days.
     */
    private String getQueryMSSQL() {
        StringBuffer sb = new StringBuffer();
        try {

			sb.append("select * from autoshift_config "); //$NON-NLS-1$

            sb.append("where convert(datetime, '" + this.getSwipeDate().getYYYYMMDD()
                    + " ' + replace('" + this.getSwipeTime() + "','.',':') "
                    + ", 120)");
            // For example, with zone_in 22.00 and date_zone_in 1, the lower bound becomes 22:00 on
            // the day before the swipe date.
            sb.append(" >= dateadd(day, convert(int,date_zone_in)*-1 , convert(datetime, '"
                            + this.getSwipeDate().getYYYYMMDD() + " "
                            + "' + replace(ZONE_IN,'.',':') , 120))");
            sb.append(" and convert(datetime, '" + this.getSwipeDate().getYYYYMMDD()
                            + " ' + replace('" + this.getSwipeTime() + "','.'"
                            + ",':'), 120)");
            sb.append(" <= dateadd(day, convert(int,date_zone_out), convert(datetime, '"
                            + this.getSwipeDate().getYYYYMMDD()
                            + " "
                            + "' + replace(ZONE_OUT,'.',':') , 120))"); //$NON-NLS-1$ //$NON-NLS-2$
            sb.append(" and time0id = '" + escapeSql(this.getTime0id()) + "'");

        } catch (Exception e) {
            MyLog.error(this, e);
        }
        return sb.toString();
    }

    /**
     * Chooses the SQL dialect from the datasource-dbtype environment value. Any type other than
     * ORACLE or MSSQL, ignoring case, leaves the SQL empty.
     */
    private String getQuery() {
        String sql = "";
        try {
            String dbType = new InitialEnvironment(recMtime0.getUProfile()
                    .getDbName()).getValue("datasource-dbtype"); //$NON-NLS-1$

            if (dbType.equalsIgnoreCase("ORACLE")) { //$NON-NLS-1$
                sql = this.getQueryORCL();
            } else if (dbType.equalsIgnoreCase("MSSQL")) { //$NON-NLS-1$
                sql = this.getQueryMSSQL();
            }
        } catch (Exception e) {
            MyLog.error(this, e);
        }
        return sql;
    }

    /**
     * Loads the config rows matching the current shift and swipe time into hmTime0Config.
     * Connection, statement and result set are closed in finally.
     */
    private void findTime0fromAutoConfig() {
        CscConnection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        String time0id = "";
        String _Query = "";

        try {
            CheckNull chknull = new CheckNull();

            _Query = getQuery();

            conn = (com.daltafen.library.database.CscConnection) StaticProperties.myConnection
                    .getConnection(this.getUProfile().get("dbname")); //$NON-NLS-1$
            stmt = conn.createStatement();
            rs = stmt.executeQuery(_Query);

            MyLog.debug("!!! query sql --> " + _Query);

            while (rs.next()) {
                HashMap hmdata = new HashMap();
                hmdata.put("TIME0ID", rs.getString("time0id"));
                hmdata.put("NEWTIME0ID", rs.getString("newtime0id"));
                hmdata.put("DATE_ZONE_IN", rs.getString("date_zone_in"));
                hmdata.put("DATE_ZONE_OUT", rs.getString("date_zone_out"));
                hmdata.put("DATE_ZONE_IN1", rs.getString("date_zone_in1"));
                hmdata.put("DATE_ZONE_OUT1", rs.getString("date_zone_out1"));
                hmdata
                        .put("FORMULA", chknull.chkNullString(rs
                                .getString("formula")));
                hmdata.put("OUTZONE", chknull.chkNullString(rs
                        .getString("outzone")));
                // Rows with the same newtime0id replace each other, so the last such row supplies
                // the day offsets later used by adjAbsent.
                hmTime0Config.put(rs.getString("newtime0id"), hmdata);
                // newTime0id ends up as the last row's newtime0id. With no rows it keeps its
                // earlier value, which is "" on a fresh instance.
                this.newTime0id = rs.getString("newtime0id");
            }

        } catch (Exception e) {
            MyLog.error(this, e);
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }

                if (stmt != null) {
                    stmt.close();
                }

                if (conn != null) {
                    conn.close();
                }

            } catch (Exception e) {
                MyLog.error(this, e);
            }
        }
    }

    /**
     * Returns the time block columns of the first mtime1 row of the shift, ordered by dayweekid.
     * With no rows the map is empty, and adjAbsent then receives null start and end times.
     */
    private HashMap getTime0Details(String time0) {
        HashMap hm = new HashMap();
        CscConnection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        StringBuffer _Query = new StringBuffer();
        try {
            _Query.append("select time0id,timein1,timeout1,timein2,timeout2 "); //$NON-NLS-1$
            _Query.append("from mtime1 "); //$NON-NLS-1$
            _Query.append("where time0id = '").append(escapeSql(time0)).append("' ");
            _Query.append("order by dayweekid");

            conn = (com.daltafen.library.database.CscConnection) StaticProperties.myConnection
                    .getConnection(this.getUProfile().get("dbname")); //$NON-NLS-1$
            stmt = conn.createStatement();
            rs = stmt.executeQuery(_Query.toString());

            if (rs.next()) {
                hm.put("TIME0ID", rs.getString("time0id"));
                hm.put("TIMEIN1", rs.getString("timein1"));
                hm.put("TIMEOUT1", rs.getString("timeout1"));
                hm.put("TIMEIN2", rs.getString("timein2"));
                hm.put("TIMEOUT2", rs.getString("timeout2"));
            }

        } catch (Exception e) {
            MyLog.error(this, e);
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }

                if (stmt != null) {
                    stmt.close();
                }

                if (conn != null) {
                    conn.close();
                }

            } catch (Exception e) {
                MyLog.error(this, e);
            }
        }

        return hm;
    }

    /**
     * Loads every config row with a formula whose window holds the swipe, across all shifts, into
     * hmFormula. The rows are not filtered on the current shift; findTime0byCondition applies the
     * current shift later through the out zones.
     */
    private void initFormula() {
        CscConnection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        String time0id = "";
        String _Query = "";

        try {
            CheckNull chknull = new CheckNull();

            _Query = getQuery1();

            conn = (com.daltafen.library.database.CscConnection) StaticProperties.myConnection
                    .getConnection(this.getUProfile().get("dbname")); //$NON-NLS-1$
            stmt = conn.createStatement();
            rs = stmt.executeQuery(_Query);

            MyLog.debug("!!! query sql --> " + _Query);

            while (rs.next()) {
                HashMap hmdata = new HashMap();
                hmdata.put("TIME0ID", rs.getString("time0id"));
                hmdata.put("ZONE_IN", rs.getString("zone_in"));
                hmdata.put("ZONE_OUT", rs.getString("zone_out"));

                hmdata.put("NEWTIME0ID", rs.getString("newtime0id"));
                hmdata.put("DATE_ZONE_IN", rs.getString("date_zone_in"));
                hmdata.put("DATE_ZONE_OUT", rs.getString("date_zone_out"));
                hmdata.put("DATE_ZONE_IN1", rs.getString("date_zone_in1"));
                hmdata.put("DATE_ZONE_OUT1", rs.getString("date_zone_out1"));
                hmdata
                        .put("FORMULA", chknull.chkNullString(rs
                                .getString("formula")));
                hmdata.put("OUTZONE", chknull.chkNullString(rs
                        .getString("outzone")));

                // Keyed by the row's time0id, so among rows for the same shift only the last one
                // read keeps its formula and outzone.
                hmFormula.put(rs.getString("time0id"), hmdata);
            }

        } catch (Exception e) {
            MyLog.error(this, e);
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }

                if (stmt != null) {
                    stmt.close();
                }

                if (conn != null) {
                    conn.close();
                }

            } catch (Exception e) {
                MyLog.error(this, e);
            }
        }

    }

    /**
     * Chooses the formula query by the same datasource-dbtype rule as getQuery; any other database
     * type gives empty SQL.
     */
    private String getQuery1() {
        String sql = "";
        try {
            String dbType = new InitialEnvironment(recMtime0.getUProfile()
                    .getDbName()).getValue("datasource-dbtype"); //$NON-NLS-1$

            if (dbType.equalsIgnoreCase("ORACLE")) { //$NON-NLS-1$
                sql = this.getQueryORCL1();
            } else if (dbType.equalsIgnoreCase("MSSQL")) { //$NON-NLS-1$
                sql = this.getQueryMSSQL1();
            }
        } catch (Exception e) {
            MyLog.error(this, e);
        }
        return sql;
    }

    /**
     * Same swipe window as getQueryORCL, with no shift filter, and a formula condition appended in
     * place of the time0id check.
     */
    private String getQueryORCL1() {
        StringBuffer sb = new StringBuffer();
        try {

			sb.append("select * from autoshift_config "); //$NON-NLS-1$
            sb.append("where to_date('" + this.getSwipeDate().getYYYYMMDD()
                    + " " + this.getSwipeTime() + "','YYYY-MM-DD HH24.MI')"); //$NON-NLS-1$ //$NON-NLS-2$

            sb.append(" between to_date(concat('" + this.getSwipeDate().getYYYYMMDD()
                            + " " + "',zone_in),'YYYY-MM-DD HH24.MI')"); //$NON-NLS-1$ //$NON-NLS-2$

            sb.append(" and "); //$NON-NLS-1$

            sb.append(" to_date(concat('"	+ this.getSwipeDate().getYYYYMMDD() + " "
                            + "',zone_out),'YYYY-MM-DD HH24.MI')"); //$NON-NLS-1$ //$NON-NLS-2$
            sb.append(" and (formula <> '' or formula is not null)");

        } catch (Exception e) {
            MyLog.error(this, e);
        }
        return sb.toString();
    }

    /**
     * Same widened window as getQueryMSSQL, with no shift filter, keeping only rows whose formula
     * is non-null and not empty.
     */
    private String getQueryMSSQL1() {
        StringBuffer sb = new StringBuffer();
        try {

			sb.append("select * from autoshift_config "); //$NON-NLS-1$

            sb.append("where convert(datetime, '" + this.getSwipeDate().getYYYYMMDD()
                            + " ' + replace('" + this.getSwipeTime() + "','.',':') "
                            + ", 120)");
            sb.append(" >= dateadd(day, convert(int,date_zone_in)*-1 , convert(datetime, '"
                            + this.getSwipeDate().getYYYYMMDD() + " "
                            + "' + replace(ZONE_IN,'.',':') , 120))");
            sb.append(" and convert(datetime, '" + this.getSwipeDate().getYYYYMMDD()
                            + " ' + replace('" + this.getSwipeTime() + "','.'"
                            + ",':'), 120)");
            sb.append(" <= dateadd(day, convert(int,date_zone_out), convert(datetime, '"
                            + this.getSwipeDate().getYYYYMMDD()
                            + " "
                            + "' + replace(ZONE_OUT,'.',':') , 120))"); //$NON-NLS-1$ //$NON-NLS-2$
            sb.append(" and (formula <> '' and formula is not null)");
        } catch (Exception e) {
            MyLog.error(this, e);
        }
        return sb.toString();
    }

    /**
     * The calendar is stored as given, and chkOutZone compares it against each zone's IN and OUT
     * bounds.
     */
    public void setNextOut(CscCalendar cs) {
        this.next_swipe_out = cs;
    }

    // Doubles single quotes so the value stays inside an SQL string literal.
    private static String escapeSql(String value) {
        // A null value passes through as null, so the callers' string concatenation writes the
        // text null between the quotes.
        return value == null ? null : value.replace("'", "''");
    }
}
