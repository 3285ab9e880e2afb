/*
 * Expands an employee's yearly leave totals into one Tleave_summary row per leave day. After each
 * insert or update, the inherited trigger runs first. Next, rows generated earlier for the same
 * employee and year are deleted. Finally, rows are written afresh for twelve leave columns.
 * Clearing must come before regeneration, or saving the same record twice would leave both sets of
 * rows.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.session.RecordCmp;
import com.daltafen.library.utilities.CheckNull;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;

import java.text.DecimalFormat;

public class Mempl_leavesummary
        extends RecordCmp {

    public Mempl_leavesummary() {
        super("Mempl_leavesummary", "Mempl_leavesummary table");
    }

    protected void postInsertTrigger() throws Exception {
        super.postInsertTrigger();
        clearTleave_summary();
        updateTleave_summary();
    }

    protected void postUpdateTrigger() throws Exception {
        super.postUpdateTrigger();
        clearTleave_summary();
        updateTleave_summary();
    }

    private void clearTleave_summary() {

        try {
            DbInquiry inq = new InitialInquiry(this.userPro).getDbInquiry();
            // The filter matches this record's employeeid and yearid, each quoted with doubled
            // single quotes. It also requires a docid LIKE pattern aimed at the IMP_ ids that
            // updateTleave_summary writes.
            String filter = new StringBuilder().append("(employeeid='").append(String.valueOf(getString("employeeid")).replace("'", "''")).append("' and docid like'%IMP_%' and yearid='").append(String.valueOf(getString("yearid")).replace("'", "''")).append("'").append(")").toString();
            inq.initMyTable("Tleave_summary", filter, "");
            inq.setColumn("*");
            inq.refresh();
            while (inq.next()) {
                // Each row found is deleted through a copy made with cloneRecord(true) while the
                // inquiry keeps iterating.
                DbRecord rec = inq.getCurrentDbRecord().cloneRecord(true);
                rec.delete();
            }
        } catch (Exception e) {
            // Errors are only logged, so the trigger still goes on to regenerate rows even if
            // clearing failed.
            MyLog.error(this, e);
        }
    }

    private void updateTleave_summary() {
        DecimalFormat df = new DecimalFormat("0.00");
        CheckNull chk = new CheckNull();

        DbRecord rec = null;
        // field and lv_type are parallel arrays. The value of column field[i] is written with
        // leave type lv_type[i]; for example, the sick column becomes SL.
        String[] field = {"annual", "private", "sick", "absence", "disapproved", "suspended",
            "private_over", "sick_over", "maternity_over", "late",
            "early_back", "ordination_over"};

        String[] lv_type = {"AL", "BL", "SL", "ABL", "DAPL", "SPL",
            "BOL", "SOL", "MOL", "L",
            "EBL", "OOL"};

        // The calendar starts at 1 January of the record's year. It is shared by all twelve leave
        // types and advanced after every save, so dates keep running on from one type to the next
        // instead of restarting.
        CscCalendar c = new CscCalendar(new StringBuilder().append("01-01-").append(getString("yearid")).toString());
        try {
            for (int i = 0; i < field.length; i++) {
                // The column is read as a day count, with 0.00 given to chkNullString as the
                // fallback, and parsed as a double.
                Double days = Double.parseDouble(chk.chkNullString(getString(field[i]), "0.00"));
                Double m_lv = 0d;

                // One row is written per started day, because j runs while j < days. For example,
                // 2.5 days gives j = 0, 1 and 2, so three rows are written.
                for (int j = 0; j < days; j++) {
                    // day_int is the whole part of the days still remaining. While it is positive
                    // the row gets 8 hours; the final partial day gets the fraction times 8. For
                    // 2.5 days, j=0 gives 2 and j=1 gives 1 (8.00 each), and j=2 gives 0, so m_lv
                    // is 0.5*8 = 4.00. Whole counts such as 3 give 8.00 on every row.
                    int day_int = (int) ((days - j) / 1);
                    if (day_int > 0) {
                        m_lv = 8d;
                    } else {
                        m_lv = (days % 1) * 8;
                    }
                    rec = new InitialRecord(this.userPro).getDbRecord("Tleave_summary");
                    rec.setColumn("*");
                    // docid joins IMP_, the employee id and the current calendar date. This is the
                    // pattern clearTleave_summary later deletes by.
                    rec.set("docid", new StringBuilder().append("IMP_").append(getString("employeeid")).append("_").append(c.getYYYYMMDD()).toString());
                    rec.set("doctype", "A");
                    rec.set("dateid", c.getYYYYMMDD());
                    rec.set("employeeid", getString("employeeid"));
                    rec.set("companyid", getString("companyid"));
                    rec.set("lv_type", lv_type[i]);
                    rec.set("table_name", "TADJTIME0");
                    rec.set("hour_s", "8");
                    // hour_s is fixed at 8, while m_lv carries the hours counted for this day,
                    // formatted with two decimals.
                    rec.set("m_lv", df.format(m_lv));
                    rec.set("lv_bg_date", c.getYYYYMMDD());
                    rec.set("lv_en_date", c.getYYYYMMDD());
                    rec.set("yearid", getString("yearid"));
                    rec.save();
                    c.incDate();
                }
            }
            int i = 0;
        } catch (Exception e) {
            // A failure stops generation for the remaining days and types. Rows already saved stay
            // in place, and the error is only logged.
            MyLog.error(this, e);
        }
    }
}
