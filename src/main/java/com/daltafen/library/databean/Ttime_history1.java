/*
 * Keeps an employee's monthly totals in Mempl_leave_total and their leave rows in Tleave_summary
 * in step with inserts, updates and deletes of this time-history record, using the record
 * triggers. Each pre-trigger copies the previous m_lv, lv_ty and lt values from pRemote into
 * old_lv, old_type and old_late, and turns blanks into "0". The post-triggers then subtract those
 * old amounts from the totals and add the current ones. When TR_TYPE contains "A", matching
 * Tleave_summary rows are deleted, and a new row is written by saveLeave only if deleteOldLeave
 * reports success. A pre-trigger must run before its post-trigger, because the post-triggers read
 * the copied fields and flag.
 */
package com.daltafen.library.databean;

import com.daltafen.library.database.FieldManager;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.session.RecordCmp;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.CscTime;
import com.daltafen.library.utilities.MyLog;

public class Ttime_history1 extends RecordCmp {
    /**
     * Copied values of the previous leave amount, leave type and late hours. The pre-triggers fill
     * them and saveSumLate, saveSumLeave and postDeleteTrigger parse them, so they must be set
     * before any of those run.
     */
    String old_lv = "";
    String old_type = "";
    String old_late = "";
    /**
     * Result of deleteOldLeave("P") in preUpdateTrigger; postUpdateTrigger writes a new leave row
     * only when it is true.
     */
    private boolean flag = false;

    public Ttime_history1() {
        super("Ttime_history1", "Ttime_history1  Table");
    }

    @Override
    protected void postInsertTrigger() throws Exception {
        super.postInsertTrigger();
        // Only records whose TR_TYPE contains "A" get a leave row. Rows for this document and date
        // are cleared first, and a row is written only when deleteOldLeave returned true.
        if (!(getString("TR_TYPE").equals("")) && (getString("TR_TYPE").indexOf("A") > -1)) {
            try {
                if (deleteOldLeave("T")) {
                    saveLeave();
                }
            } catch (Exception e) {
                MyLog.error(this, e);
            }
        }
        // Totals are adjusted on every insert. Any amounts preInsertTrigger found in pRemote are
        // subtracted first, then the current lt and m_lv are added.
        saveSumLate();
        saveSumLeave();
    }

    @Override
    protected void postDeleteTrigger() throws Exception {
        super.postDeleteTrigger();
        // By operator precedence this reads as (TR_TYPE non-empty and containing "A") or eventgrp
        // equal to "J". Either case removes the leave rows for this record.
        if (!(getString("TR_TYPE").equals("")) && (getString("TR_TYPE").indexOf("A") > -1) || getString("eventgrp").equals("J")) {
            try {
                deleteOldLeave("T");
            } catch (Exception e) {
                MyLog.error(this, e);
            }
        }
        // A delete only subtracts. The late hours and leave amount copied in preDeleteTrigger are
        // taken off the monthly totals, and nothing is added back.
        if (Float.parseFloat(old_late) > 0) {
            setOldDataValue("LT", Float.parseFloat(old_late));     // save summary   (Old Hour)
        }
        if (Float.parseFloat(old_lv) > 0) {
            setOldDataValue(old_type, Float.parseFloat(old_lv));
        }
    }

    @Override
    protected boolean preUpdateTrigger() throws Exception {
        boolean result = super.preUpdateTrigger();
        old_lv = pRemote.getString("m_lv");
        old_type = pRemote.getString("lv_ty");
        old_late = pRemote.getString("lt");
        if (old_lv.equals("")) {
            old_lv = "0";
        }
        if (old_late.equals("")) {
            old_late = "0";
        }

        // The "P" filter uses the pRemote values, so the rows keyed on the record's previous
        // employee, document and date are removed before the change is saved.
        if (!(pRemote.getString("TR_TYPE").equals("")) && (pRemote.getString("TR_TYPE").indexOf("A") > -1)) {
            try {
                flag = deleteOldLeave("P");
            } catch (Exception e) {
                MyLog.error(this, e);
            }
        }

        return result;
    }

    @Override
    protected void postUpdateTrigger() throws Exception {
        super.postUpdateTrigger();
        // Unlike the insert path, this writes the leave row only when the deletion done in
        // preUpdateTrigger succeeded.
        if (getString("TR_TYPE").indexOf("A") > -1) {
            try {
                if (flag) {
                    saveLeave();
                }
            } catch (Exception e) {
                MyLog.error(this, e);
            }
        }
        saveSumLate();
        saveSumLeave();
    }

    /**
     * Adds time to the Mempl_leave_total row for this employee, the month and year of dateid, and
     * the given day_type, and increments day_count. day_used is summed through CscTime, not by
     * plain float addition. If no row exists, a new one starts with day_used = time and day_count
     * = 1. Errors are logged, not thrown, so the calling trigger carries on.
     */
    private void setDataSummary(String type, float time) {
        try {
            CscCalendar csc = new CscCalendar(getString("dateid"));

            // monthid is compared as a number, so a month string such as "03" becomes 3. The
            // quoted values pass through sqlText.
            String filter = "employeeid='" + sqlText(getString("employeeid")) + "' and monthid="
                    + Integer.parseInt(csc.getMM()) + " and yearid="
                    + csc.getYear() + " and day_type='" + sqlText(type) + "'";

            DbInquiry inq = (new InitialInquiry(userPro)).getDbInquiry();
            inq.setSchemaName(userPro.getSchemaName());
            inq.initMyTable("Mempl_leave_total", filter, "");
            inq.setColumn("*");
            inq.refresh();

            if (inq.next()) {
                DbRecord rec = inq.getCurrentDbRecord().cloneRecord(true);
                int count = rec.getInt("day_count");

                CscTime ctm = new CscTime(rec.getFloat("day_used"));
                ctm.add(time);
                rec.set("day_used", ctm.getFloat());
                count++;
                rec.set("day_count", count);

                rec.save();
            } else {
                DbRecord rec = new InitialRecord(userPro).getDbRecord("Mempl_leave_total");
                rec.set("employeeid", getString("employeeid"));
                rec.set("companyid", getString("companyid"));
                rec.set("monthid", Integer.parseInt(csc.getMM()));
                rec.set("yearid", csc.getYear());
                rec.set("day_type", type);
                rec.set("day_used", time);
                rec.set("day_count", 1);
                rec.save();
            }
        } catch (Exception e) {
            MyLog.error(this, e);
        }
    }

    /**
     * Reverses setDataSummary. It subtracts old_lv from day_used through CscTime, but only while
     * day_used is above zero, and it always decrements day_count. When no matching row exists,
     * nothing changes. The parameters shadow the fields of the same names.
     */
    private void setOldDataValue(String old_type, float old_lv) {
        try {

            CscCalendar csc = new CscCalendar(getString("dateid"));

            String filter = "employeeid='" + sqlText(getString("employeeid")) + "' and monthid="
                    + Integer.parseInt(csc.getMM()) + " and yearid="
                    + csc.getYear() + " and day_type='" + sqlText(old_type) + "'";

            DbInquiry inq = (new InitialInquiry(userPro)).getDbInquiry();
            inq.setSchemaName(userPro.getSchemaName());
            inq.initMyTable("Mempl_leave_total", filter, "");
            inq.setColumn("*");
            inq.refresh();  
            
            if (inq.next()) {
                DbRecord rec = inq.getCurrentDbRecord().cloneRecord(true);
                int count = rec.getInt("day_count");

                CscTime ctm = new CscTime(rec.getFloat("day_used"));
                if (ctm.getFloat() > 0) {
                    ctm.sub(old_lv);
                }
                rec.set("day_used", ctm.getFloat());
                count--;
                rec.set("day_count", count);
                rec.save();
            }
        } catch (Exception e) {
            MyLog.error(this, e);
        }
    }

    /**
     * Subtracts before it adds. An update from lt 1.0 to 1.5 removes 1.0 and adds 1.5 to the "LT"
     * row, and day_count goes down one and up one, so it ends unchanged.
     */
    private void saveSumLate() {
        if (Float.parseFloat(old_late) > 0) {
            setOldDataValue("LT", Float.parseFloat(old_late));     // save summary   (Old Hour)
        }
        if (getFloat("lt") > 0F) {
            setDataSummary("LT", getFloat("lt"));
        }
    }

    /**
     * The old amount comes off the old_type row and the new one goes onto the current lv_ty row.
     * Changing the leave type therefore moves the amount between two totals rows.
     */
    private void saveSumLeave() {
        if (Float.parseFloat(old_lv) > 0) {
            setOldDataValue(old_type, Float.parseFloat(old_lv));
        }
        if (getFloat("m_lv") > 0F) {
            setDataSummary(getString("lv_ty"), getFloat("m_lv"));
        }
    }

    @Override
    protected boolean preInsertTrigger() throws Exception {
        boolean result = super.preInsertTrigger();

        // The same copy as in the update and delete pre-triggers. On insert, pRemote's values
        // decide what saveSumLate and saveSumLeave subtract.
        old_lv = pRemote.getString("m_lv");
        old_type = pRemote.getString("lv_ty");
        old_late = pRemote.getString("lt");
        if (old_lv.equals("")) {
            old_lv = "0";
        }
        if (old_late.equals("")) {
            old_late = "0";
        }

        return result;
    }

    @Override
    public FieldManager getField(String fieldName) {
        FieldManager fm = super.getField(fieldName);

        // SUMOT is not stored. It is computed as the CscTime sum of ot1, ot2, ot3 and ot5, and
        // every other name falls through to the superclass field.
        if (fieldName.equalsIgnoreCase("SUMOT")) {
            fm = initField("SUMOT");
            CscTime ct = new CscTime();
            ct.add(getFloat("ot1"));
            ct.add(getFloat("ot2"));
            ct.add(getFloat("ot3"));
            ct.add(getFloat("ot5"));
            fm.set(ct.getFloat());
        }

        return fm;
    }

    /**
     * Deletes the Tleave_summary rows for the employee and dateid whose docid and doctype match,
     * or whose doctype is ABSENT. "T" reads the current values, "P" reads pRemote, and any other
     * type leaves the filter empty. It returns true when no rows match or at least one is deleted.
     * It returns false as soon as a row belongs to another table_name, though rows deleted before
     * that stay deleted. For example, rows from TTIME_HISTORY1 and TADJTIME0 give two deletes and
     * true, while a row from any other table gives false. Exceptions also give false.
     */
    public boolean deleteOldLeave(String type) {
        boolean result = false;
        int count = 0;
        int del = 0;
        try {
            String filter = "";
            if (type.equals("T")) {
                filter += "employeeid='" + sqlText(getString("employeeid")) + "' and ((docid='" + sqlText(getString("docno"))
                        + "' " + " and doctype='" + sqlText(getString("doctype"))
                        + "') or doctype='ABSENT')"
                        + " and dateid='" + sqlText(getString("dateid")) + "' ";

            } else if (type.equals("P")) {
                filter += "employeeid='" + sqlText(pRemote.getString("employeeid")) + "' and ((docid='" + sqlText(pRemote.getString("docno"))
                        + "' " + " and doctype='" + sqlText(pRemote.getString("doctype"))
                        + "') or doctype='ABSENT')"
                        + " and dateid='" + sqlText(pRemote.getString("dateid")) + "' ";
            }
            DbInquiry inq = (new InitialInquiry(userPro)).getDbInquiry();
            inq.initMyTable("Tleave_summary", filter, "");
            inq.setColumn("*");
            inq.refresh();

            while (inq.next()) {
                DbRecord rec = inq.getCurrentDbRecord().cloneRecord(true);
                if (rec.getString("table_name").equalsIgnoreCase("TADJTIME0") || rec.getString("table_name").equalsIgnoreCase("TTIME_CURRENT1")
                        || rec.getString("table_name").equalsIgnoreCase("TTIME_HISTORY1")) {
                    rec.delete();
                    del++;
                } else {
                    return false;
                }
                count++;
            }

            if (count == 0 || del > 0) {
                result = true;
            }

        } catch (Exception e) {
            MyLog.error(this, e);
        }
        return result;
    }

    /**
     * Doubles single quotes so values can sit inside quoted SQL literals, for example ab'c becomes
     * ab''c. Null is returned as null.
     */
    private static String sqlText(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Writes one Tleave_summary row copied from this record. TABLE_NAME is set to TTIME_HISTORY1
     * so that deleteOldLeave recognises the row and removes it later.
     */
    private void saveLeave() {
        try {
            DbRecord rec = (new InitialRecord(userPro)).getDbRecord("Tleave_summary");
            rec.set("DOCID", getString("docno"));
            rec.set("DOCTYPE", getString("doctype"));
            rec.set("DATEID", getString("dateid"));
            rec.set("EMPLOYEEID", getString("employeeid"));
            rec.set("TABLE_NAME", "TTIME_HISTORY1");
            rec.set("M_LV", getDouble("m_lv"));
            rec.set("LV_TYPE", getString("lv_ty"));
            rec.set("LV_BG_DATE", getString("c_dt_bg"));
            rec.set("LV_EN_DATE", getString("c_dt_en"));
            rec.set("LV_BG_TIME", getDouble("c_tm_bg"));
            rec.set("LV_EN_TIME", getDouble("c_tm_en"));
            rec.set("HOUR_S", getDouble("hour_s"));
            rec.set("BU1", getString("bu1"));
            rec.set("BU2", getString("bu2"));
            rec.set("BU3", getString("bu3"));
            rec.set("BU4", getString("bu4"));
            rec.set("BU5", getString("bu5"));
            rec.set("BRANCH", getString("branch"));
            rec.set("EMP_POSITION", getString("emp_position"));
            rec.set("EMP_GROUP", getString("emp_group"));
            rec.set("JOBCODE", getString("jobcode"));
            rec.set("COSTCENTER", getString("costcenter"));
            rec.set("SALATYPE", getString("salatype"));
            rec.save();

        } catch (Exception e) {
            MyLog.error(this, e);
        }
    }

    @Override
    protected boolean preDeleteTrigger() throws Exception {
        boolean result = super.preDeleteTrigger();
        old_lv = pRemote.getString("m_lv");
        old_type = pRemote.getString("lv_ty");
        old_late = pRemote.getString("lt");

        if (old_lv.equals("")) {
            old_lv = "0";
        }
        if (old_late.equals("")) {
            old_late = "0";
        }

        return result;
    }
}
