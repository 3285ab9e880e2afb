/*
 * Builds a per-employee grid of leave used per month for a yearly summary report. For each
 * employee record, it reads the report's ten leave columns from Mleave_report and resolves each
 * column's event group in Meventgrp into a code, name and limit. It then zeroes a twelve-month
 * grid and sums DAY_USED into it from Mempl_leave_total rows whose months fall within
 * STARTDATE..ENDDATE. Report fields of the form prefix$key read the grid or the column data
 * through getString.
 */
package com.daltafen.library.databean;

import com.daltafen.library.database.DataSet;
import com.daltafen.library.database.MyHashMap;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.CscTime;
import com.daltafen.library.utilities.MyLog;

public class Mempl_leave_yearsummary extends Memployee {

    /**
     * Holds colNN_code, colNN_name and colNN_limit for each column, plus each event-group code
     * mapped back to its colNN.
     */
    MyHashMap hmLeave = new MyHashMap();
    /**
     * Keys colNN_MM for months 01..12 plus colNN_total, each a Float of summed DAY_USED.
     */
    MyHashMap hmDataMonth = new MyHashMap();
    /**
     * Both inquiries are created once and reused, with only the filter changed on each call.
     */
    private DbInquiry inqEvent = null;
    private DbInquiry inqEmp = null;

    @Override
    public int assignField(DataSet rs) {
        int temp = super.assignField(rs);
        if (!(getString("employeeid").equalsIgnoreCase(""))) {
            initLeaveColumn();
            initDataColunm(hmDataMonth);
            setData();

            MyLog.debug(this, "HEAD DATA===" + hmLeave);
            MyLog.debug(this, "MONTH DATA===" + hmDataMonth);
        }
        return temp;
    }

    /**
     * Fills the three entries for column id. Event groups of daytype 7 take their limit from the
     * employee's vacation_total field, and others from the group's own limit column. An unknown or
     * blank code blanks the three entries and adds no reverse mapping.
     */
    private void setDayEventType(String id, String code) {
        try {

            if (inqEvent == null) {
                inqEvent = new InitialInquiry(this.userPro).getDbInquiry();
                inqEvent.setSchemaName(this.userPro.getSchemaName());
                inqEvent.initMyTable("Meventgrp", "", "");
                inqEvent.setColumn("*");
            }
            inqEvent.setFilter("eventgrpid='" + code + "'");
            inqEvent.refresh();
            if (inqEvent.next()) {
                hmLeave.put(id + "_code", inqEvent.getString("eventgrpid"));
                hmLeave.put(id + "_name", inqEvent.getString("tdesc"));
                if (inqEvent.getString("daytype").equals("7")) {
                    hmLeave.put(id + "_limit", getString("vacation_total"));
                } else {
                    hmLeave.put(id + "_limit", inqEvent.getString("limit"));
                }
                hmLeave.put(inqEvent.getString("eventgrpid"), id);
            } else {
                hmLeave.put(id + "_code", "");
                hmLeave.put(id + "_name", "");
                hmLeave.put(id + "_limit", "");
            }
        } catch (Exception e) {
            MyLog.error(this, e);
        }
    }

    private void initLeaveColumn() {
        if (this.param.containsKey("LEAVECOLUMN")) {
            String columnCode = (String) this.param.get("LEAVECOLUMN");
            try {
                DbInquiry inq = new InitialInquiry(this.userPro).getDbInquiry();
                inq.setSchemaName(this.userPro.getSchemaName());
                inq.initMyTable("Mleave_report", "codeid='" + columnCode.replace("'", "''") + "'", "");
                inq.setColumn("*");
                inq.refresh();
                while (inq.next()) {
                    DbRecord rec = inq.getCurrentDbRecord();

                    for (int i = 1; i <= 10; ++i) {
                        String id = "col" + String.valueOf(i);
                        if (i <= 9) {
                            id = "col0" + i;
                        }
                        // Every column is resolved, blank ones included, so the previous
                        // employee's column entries are overwritten.
                        setDayEventType(id, rec.getString(id));
                    }
                }
            } catch (Exception e) {
                MyLog.error(this, e);
            }
        }
    }

    /**
     * Writes 10 × 13 = 130 Float zero keys, such as col03_07 and col03_total, so every cell exists
     * before setData adds to it.
     */
    private void initDataColunm(MyHashMap hm) {
        for (int i = 1; i <= 10; ++i) {
            String id = "col" + String.valueOf(i);
            if (i <= 9) {
                id = "col0" + i;
            }
            for (int j = 1; j <= 12; ++j) {
                String mm = String.valueOf(j);
                if (j <= 9) {
                    mm = "0" + j;
                }
                hm.put(id + "_" + mm, new Float(0));
            }
            hm.put(id + "_total", new Float(0));
        }
    }

    private void setData() {
        try {
            CscCalendar cscStart = new CscCalendar((String) this.param.get("STARTDATE"));
            CscCalendar cscEnd = new CscCalendar((String) this.param.get("ENDDATE"));
            // Year and month are compared as one number, year*100+month: a range from month 11 of
            // year Y to month 2 of Y+1 covers Y*100+11 up to (Y+1)*100+2.
            String filter = "employeeid='" + getString("employeeid") + "'" + " and (yearid*100+monthid between " + (cscStart.getYear() * 100 + Integer.parseInt(cscStart.getMM())) + " " + " and " + (cscEnd.getYear() * 100 + Integer.parseInt(cscEnd.getMM())) + ")";
            if (inqEmp == null) {
                inqEmp = new InitialInquiry(this.userPro).getDbInquiry();
                inqEmp.setSchemaName(this.userPro.getSchemaName());
                inqEmp.initMyTable("Mempl_leave_total", "", "MONTHID,DAY_TYPE");
                inqEmp.setColumn("*");
            }
            inqEmp.setFilter(filter);
            inqEmp.refresh();
            while (inqEmp.next()) {
                DbRecord rec = inqEmp.getCurrentDbRecord();
                // Rows whose DAY_TYPE is not one of the report's event-group codes are skipped.
                if (hmLeave.containsKey(rec.getString("DAY_TYPE"))) {
                    String col = hmLeave.getString(rec.getString("DAY_TYPE"));
                    String m = "";
                    // Pads the month to two digits to match the keys from initDataColunm. Cells
                    // are keyed by month only, so rows for the same month number in different
                    // years of the range add into one cell.
                    if (rec.getInt("MONTHID") <= 9) {
                        m = "0" + rec.getString("MONTHID");
                    } else {
                        m = rec.getString("MONTHID");
                    }
                    float lv = hmDataMonth.getFloat(col + "_" + m);
                    CscTime ct = new CscTime(lv);
                    // Added with CscTime rather than plain addition, both for the month cell and
                    // the column total.
                    ct.add(rec.getFloat("DAY_USED"));
                    hmDataMonth.put(col + "_" + m, new Float(ct.getFloat()));

                    //รวมทั้งปี
                    float lv_total = hmDataMonth.getFloat(col + "_total");
                    CscTime ct_total = new CscTime(lv_total);
                    ct_total.add(rec.getFloat("DAY_USED"));
                    hmDataMonth.put(col + "_total", new Float(ct_total.getFloat()));
                }

            }
        } catch (Exception e) {
            MyLog.error(this, e);
        }
    }

    @Override
    public String getString(String fieldName) {
        // The $ must come after at least one character; a name starting with $ goes straight to
        // the parent.
        if (fieldName.indexOf("$") > 0) {
            return getStringChild(fieldName);
        }
        return super.getString(fieldName);
    }

    /**
     * Looks up the part after the first $ in the month grid first, then in the column data;
     * otherwise the parent answers with the full name.
     */
    private String getStringChild(String fieldName) {
        if (fieldName.indexOf("$") > 0) {
            String tableName = fieldName.substring(0, fieldName.indexOf("$"));
            String fName = fieldName.substring(fieldName.indexOf("$") + 1, fieldName.length());

            if (this.hmDataMonth.get(fName) != null) {
                return this.hmDataMonth.getString(fName);
            } else if (this.hmLeave.get(fName) != null) {
                return this.hmLeave.getString(fName);
            } else {
                super.getString(fieldName);
            }
        }
        return super.getString(fieldName);
    }
}
