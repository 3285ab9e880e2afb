/*
 * Extends the employee record so that each employee row also carries a month-long attendance
 * sheet. postInqNext runs for each found row and first clears the previous employee's maps. In
 * order, it then: reads the month from param; loads holidays for the employee's time0; groups raw
 * swipes by date; groups Simttime_current12 rows by date; and flattens all of it into hm_value.
 * The keys in hm_value are "col<row>_<cell>" and "col<row>_<cell>h". getString serves those keys
 * before the parent's fields, so report layouts can read the sheet as plain fields.
 */
package com.daltafen.library.databean;

import com.daltafen.library.database.MyHashMap;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.MyTreeMap;

import java.text.DecimalFormat;
import java.util.Iterator;

public class Dailyattendance extends Memployee {
    /**
     * Maps a date in YYYYMMDD form to a map from sequence strings "1", "2", and so on, to one
     * record map from getEmpData each.
     */
    MyTreeMap hm_ta = new MyTreeMap();
    /**
     * Sheet cells, read back through getString.
     */
    MyTreeMap hm_value = new MyTreeMap();
    CscCalendar csStart = new CscCalendar();
    CscCalendar csEnd = new CscCalendar();
    /**
     * Holiday dates in YYYYMMDD form, held as keys. Only key membership is used.
     */
    MyHashMap hm_hol = new MyHashMap();
    /**
     * Maps a date to a map of that day's swipe times. Each time is both key and value, so a time
     * repeated on the same date is stored once.
     */
    MyTreeMap swipeTime = new MyTreeMap();

    /**
     * Fills rows 1 to 40 with blank cells 1 to 11 and blank "h" cells 5 to 10. Unused rows then
     * return "" from getString instead of falling through to the parent. Rows past 40 exist only
     * if mapWorkingData writes them.
     */
    private void initialColumn() {
        for (int i = 1; i <= 40; i++) {
            for (int j = 1; j <= 11; j++) {
                hm_value.put("col" + i + "_" + j, "");
            }
            for (int j = 5; j <= 10; j++) {
                hm_value.put("col" + i + "_" + j + "h", "");
            }
        }

    }

    private void setCalendar() {
        MyLog.debug(this, "CODEID===" + param.get("CODEID"));
        MyLog.debug(this, "MONTH===" + param.get("MONTH"));
        MyLog.debug(this, "YEAR===" + param.get("YEAR"));
        // YEAR and MONTH are joined exactly as given into a "-"-separated string with day 01.
        // csEnd uses the same month with the last day that csStart reports.
        csStart = new CscCalendar((String) param.get("YEAR") + "-" + (String) param.get("MONTH") + "-01");
        csEnd = new CscCalendar((String) param.get("YEAR") + "-" + (String) param.get("MONTH") + "-" + csStart.getEndDateOfMonth());
    }

    /**
     * Copies the columns that mapWorkingData needs into a map. The column dataetc is stored under
     * "dataEtc". If a read throws, the map keeps the fields read before it.
     */
    private MyHashMap getEmpData(Simttime_current12 rec) {
        MyHashMap prop = new MyHashMap();
        try {
            prop.put("dateid", rec.getString("dateid"));
            prop.put("m_tm_bg", rec.getString("m_tm_bg"));
            prop.put("m_tm_en", rec.getString("m_tm_en"));
            prop.put("c_tm_bg", rec.getString("c_tm_bg"));
            prop.put("c_tm_en", rec.getString("c_tm_en"));
            prop.put("time0id", rec.getString("time0id"));
            prop.put("tr_type", rec.getString("tr_type"));
            prop.put("eventgrp", rec.getString("eventgrp"));
            prop.put("lt", rec.getString("lt"));
            prop.put("col01", rec.getString("col01"));
            prop.put("col02", rec.getString("col02"));
            prop.put("col03", rec.getString("col03"));
            prop.put("col04", rec.getString("col04"));
            prop.put("data01", rec.getString("data01"));
            prop.put("data02", rec.getString("data02"));
            prop.put("data03", rec.getString("data03"));
            prop.put("data04", rec.getString("data04"));
            prop.put("dataEtc", rec.getString("dataetc"));
            prop.put("forget_in", rec.getString("forget_in"));
            prop.put("forget_out", rec.getString("forget_out"));
        } catch (Exception e) {
            MyLog.error(this, e);
        }
        return prop;
    }

    /**
     * Groups this employee's Simttime_current12 rows for the month by date. A new date restarts
     * the sequence at 1. For example, rows dated d1, d1, d2 give d1 → {1, 2} and d2 → {1}.
     */
    private void initialEmpWorkingTime() {
        try {
            String sql = "employeeid='" + getString("employeeid") + "' and " +
                    "(dateid between '" + csStart.getYYYYMMDD() + "' and '" + csEnd.getYYYYMMDD() + "')";
            DbInquiry inq = new InitialInquiry(userPro).getDbInquiry();
            inq.setParam(param);
            inq.setSchemaName(userPro.getSchemaName());
            inq.initMyTable("Simttime_current12", sql, "");
            inq.setColumn("*");
            inq.refresh();
            int i = 1;
            String tmp = "";
            while (inq.next()) {
                Simttime_current12 rec = (Simttime_current12) inq.getCurrentDbRecord();
                MyTreeMap tr;
                CscCalendar csc = new CscCalendar(rec.getString("dateid"));
                // Only the previous row's date is compared. A date that comes back after another
                // date starts again at 1 and replaces its earlier map.
                if (csc.getYYYYMMDD().equals(tmp)) {
                    tr = (MyTreeMap) hm_ta.get(csc.getYYYYMMDD());
                } else {
                    i = 1;
                    tr = new MyTreeMap();
                }
                tr.put(String.valueOf(i), getEmpData(rec));
                hm_ta.put(csc.getYYYYMMDD(), tr);
                i++;
                tmp = csc.getYYYYMMDD();
            }
        } catch (Exception e) {
            MyLog.error(this, e);
        }
    }

    /**
     * Groups this employee's swipes for the month by swipedate. The query is ordered by
     * employeeid, swipedate and swipetime, so each date's rows arrive together.
     */
    private void getSwipeTime() {
        try {
            String tmp = "";
            int i = 1;
            MyTreeMap trSwipeData = new MyTreeMap();
            String sql = "employeeid='" + getString("employeeid") + "' and " +
                    "(swipedate between '" + csStart.getYYYYMMDD() + "' and '" + csEnd.getYYYYMMDD() + "')";
            DbInquiry inq = new InitialInquiry(userPro).getDbInquiry();
            inq.setParam(param);
            inq.setSchemaName(userPro.getSchemaName());
            inq.initMyTable("Ttimetemp", sql, "employeeid, swipedate, swipetime");
            inq.setColumn("*");
            inq.refresh();
            while (inq.next()) {
                // A swipetime that does not parse as a number is logged and skipped. It does not
                // advance i, so the first valid row still sets tmp.
                try {
                    new Double(inq.getString("swipetime"));
                } catch (Exception e) {
                    MyLog.error(this, e);
                    continue;
                }
                if (i == 1) {
                    tmp = inq.getString("swipedate");
                    trSwipeData.put(new Double(inq.getString("swipetime")), new Double(inq.getString("swipetime")));
                }

                // When the date changes, the finished date's map is stored and a new map starts
                // with the current swipe.
                if (!tmp.equals(inq.getString("swipedate"))) {
                    swipeTime.put(tmp, trSwipeData);
                    trSwipeData = new MyTreeMap();
                    trSwipeData.put(new Double(inq.getString("swipetime")), new Double(inq.getString("swipetime")));
                } else {
                    trSwipeData.put(new Double(inq.getString("swipetime")), new Double(inq.getString("swipetime")));
                }
                i++;
                tmp = inq.getString("swipedate");
            }

            // Stores the last date's group, which the loop does not flush. If no valid row was
            // read, nothing is stored.
            if (!trSwipeData.isEmpty()) {
                swipeTime.put(tmp, trSwipeData);
            }

        } catch (Exception e) {
            MyLog.error(this, e);
        }
    }

    /**
     * Walks every day from csStart to csEnd and writes sheet rows in order. The row counter i runs
     * across the whole month. A day with k attendance records takes k rows; a day without records
     * takes one row.
     */
    private void mapWorkingData() {
        DecimalFormat df = new DecimalFormat("0.00");
        CscCalendar dateStart = new CscCalendar(csStart.getYYYYMMDD());
        CscCalendar dateEnd = new CscCalendar(csEnd.getYYYYMMDD());
        int i = 1;

        while (dateStart.beforeEqualsDate(dateEnd)) {
            if (hm_ta.containsKey(dateStart.getYYYYMMDD())) {
                MyTreeMap tr = (MyTreeMap) hm_ta.get(dateStart.getYYYYMMDD());
                for (Iterator it = tr.keySet().iterator(); it.hasNext(); ) {
                    String code = (String) it.next();
                    try {
                        MyHashMap hRec = (MyHashMap) tr.get(code);
                        hm_value.put("col" + i + "_1", dateStart.getDDMMYYYY());
                        hm_value.put("col" + i + "_2", hRec.getString("time0id"));

                        // When the main begin and end times are equal, the forget flags choose
                        // what shows. forget_in "0" with forget_out "1" shows the begin time in
                        // cell 3. forget_in "1" with forget_out "0" shows the end time in cell 4.
                        // Any other pair leaves both cells blank.
                        if (hRec.getString("m_tm_bg").equals(hRec.getString("m_tm_en"))) {
                            if (hRec.getString("forget_in").equals("1") && hRec.getString("forget_out").equals("1")) {
                                hm_value.put("col" + i + "_3", "");
                                hm_value.put("col" + i + "_4", "");
                            } else if (hRec.getString("forget_in").equals("0") && hRec.getString("forget_out").equals("1")) {
                                hm_value.put("col" + i + "_3", df.format(hRec.getDouble("m_tm_bg")));
                                hm_value.put("col" + i + "_4", "");
                            } else if (hRec.getString("forget_in").equals("1") && hRec.getString("forget_out").equals("0")) {
                                hm_value.put("col" + i + "_3", "");
                                hm_value.put("col" + i + "_4", df.format(hRec.getDouble("m_tm_en")));
                            } else {
                                hm_value.put("col" + i + "_3", "");
                                hm_value.put("col" + i + "_4", "");
                            }
                        } else {
                            // Otherwise, a tr_type that contains "A" uses the c_tm times, and any
                            // other tr_type uses the m_tm times. Both are formatted to two
                            // decimals, so 8.5 becomes "8.50".
                            if (hRec.getString("tr_type").indexOf("A") > -1) {
                                hm_value.put("col" + i + "_3", df.format(hRec.getDouble("c_tm_bg")));
                                hm_value.put("col" + i + "_4", df.format(hRec.getDouble("c_tm_en")));
                            } else {
                                hm_value.put("col" + i + "_3", df.format(hRec.getDouble("m_tm_bg")));
                                hm_value.put("col" + i + "_4", df.format(hRec.getDouble("m_tm_en")));
                            }
                        }

                        // Cells 5 to 10 first get the raw strings. Each non-empty one is then
                        // replaced by its two-decimal form, so "1.5" becomes "1.50". A value that
                        // is not a number throws; the catch logs it and the later cells of that
                        // row keep what they held.
                        hm_value.put("col" + i + "_5", hRec.getString("lt"));
                        hm_value.put("col" + i + "_6", hRec.getString("data01"));
                        hm_value.put("col" + i + "_7", hRec.getString("data02"));
                        hm_value.put("col" + i + "_8", hRec.getString("data03"));
                        hm_value.put("col" + i + "_9", hRec.getString("data04"));
                        hm_value.put("col" + i + "_10", hRec.getString("dataEtc"));

                        if (!hRec.getString("lt").equals("")) {
                            hm_value.put("col" + i + "_5", df.format(Double.parseDouble(hRec.getString("lt"))));
                        }
                        if (!hRec.getString("data01").equals("")) {
                            hm_value.put("col" + i + "_6", df.format(Double.parseDouble(hRec.getString("data01"))));
                        }
                        if (!hRec.getString("data02").equals("")) {
                            hm_value.put("col" + i + "_7", df.format(Double.parseDouble(hRec.getString("data02"))));
                        }
                        if (!hRec.getString("data03").equals("")) {
                            hm_value.put("col" + i + "_8", df.format(Double.parseDouble(hRec.getString("data03"))));
                        }
                        if (!hRec.getString("data04").equals("")) {
                            hm_value.put("col" + i + "_9", df.format(Double.parseDouble(hRec.getString("data04"))));
                        }
                        if (!hRec.getString("dataEtc").equals("")) {
                            hm_value.put("col" + i + "_10", df.format(Double.parseDouble(hRec.getString("dataEtc"))));
                        }

                        // chkDayType only returns "@" or "". Cell 11 is "@" on a holiday.
                        // Otherwise it is "*" when eventgrp is "H", or "" when it is not.
                        String sign = chkDayType(dateStart.getYYYYMMDD(), dateStart.getCSCDOW());
                        if (sign.equals("@")) {
                            hm_value.put("col" + i + "_11", sign);
                        } else {
                            if (hRec.getString("eventgrp").equals("H")) {
                                hm_value.put("col" + i + "_11", "*");
                            } else {
                                hm_value.put("col" + i + "_11", sign);
                            }
                        }
                        // The "h" cells 5 and 10 are always blank. Cells 6h to 9h take col01 to
                        // col04.
                        hm_value.put("col" + i + "_5h", "");
                        hm_value.put("col" + i + "_6h", hRec.getString("col01"));
                        hm_value.put("col" + i + "_7h", hRec.getString("col02"));
                        hm_value.put("col" + i + "_8h", hRec.getString("col03"));
                        hm_value.put("col" + i + "_9h", hRec.getString("col04"));
                        hm_value.put("col" + i + "_10h", "");

                    } catch (Exception e) {
                        MyLog.error(this, e);
                    }
                    // The counter still advances after an exception, so a failed record still uses
                    // up its row.
                    i++;
                }

            } else {
                MyLog.debug(this, "::: NOT MAP ::: " + dateStart.getDDMMYYYY());
                // A day with no attendance records falls back to its raw swipes, if any. One swipe
                // fills only the time-in cell; two fill time in and time out.
                if (swipeTime.containsKey(dateStart.getYYYYMMDD())) {
                    MyTreeMap tr = (MyTreeMap) swipeTime.get(dateStart.getYYYYMMDD());
                    System.out.println("::: NOT MAP ::: " + dateStart.getDDMMYYYY() + " : " + tr.keySet());
                    if (tr.size() == 1) {
                        for (Iterator IT = tr.keySet().iterator(); IT.hasNext(); ) {
                            hm_value.put("col" + i + "_3", df.format((Double) IT.next()));
                        }
                    } else if (tr.size() == 2) {
                        for (Iterator IT = tr.keySet().iterator(); IT.hasNext(); ) {
                            hm_value.put("col" + i + "_3", df.format((Double) IT.next()));
                            hm_value.put("col" + i + "_4", df.format((Double) IT.next()));
                        }
                    } else if (tr.size() >= 3) {
                        // first swipe as time in, last swipe as time out
                        String t1 = "", t2 = "";
                        int loop = 1;
                        for (Iterator IT = tr.keySet().iterator(); IT.hasNext(); ) {
                            if (loop == 1) {
                                t1 = df.format((Double) IT.next());
                            }
                            t2 = df.format((Double) IT.next());
                            loop++;
                        }
                        hm_value.put("col" + i + "_3", t1);
                        hm_value.put("col" + i + "_4", t2);
                    }
                }

                // The date cell is written even when there are no swipes. Cell 11 is "@" on a
                // holiday and "*" on any other day.
                hm_value.put("col" + i + "_1", dateStart.getDDMMYYYY());
                if (chkDayType(dateStart.getYYYYMMDD(), dateStart.getCSCDOW()).equals("@")) {
                    hm_value.put("col" + i + "_11", "@");
                } else {
                    hm_value.put("col" + i + "_11", "*");
                }
                i++;
            }
            // Moves to the next day. The loop stops once dateStart passes csEnd.
            dateStart.incDate();
        }
    }

    /**
     * Returns "@" when date, in YYYYMMDD form, is in hm_hol, and "" otherwise.
     */
    private String chkDayType(String date, int type) {
        if (hm_hol.containsKey(date)) {
            return "@";
        }
        return "";
    }

    /**
     * Loads the holiday dates linked to the employee's time0 record by reading Mtime0 with
     * Mholiday1 attached as a child inquiry. Only the first Mtime0 row is read.
     */
    private void setHoliday() {
        try {
            DbInquiry inq, inqChild;
            inqChild = new InitialInquiry(userPro).getDbInquiry();
            inqChild.setParam(param);
            inqChild.setSchemaName(userPro.getSchemaName());
            inqChild.initMyTable("Mholiday1", "", "");
            inqChild.setColumn("holidayid, hdate");

            inq = new InitialInquiry(userPro).getDbInquiry();
            inq.setParam(param);
            inq.setSchemaName(userPro.getSchemaName());
            inq.initMyTable("Mtime0", "time0id='" + getString("time0") + "'", "");
            inq.setColumn("time0id, companyid, holidaycode");
            inq.putChild(inqChild);
            inq.refresh();
            if (inq.next()) {
                DbInquiry child = (DbInquiry) inq.getChild("Mholiday1");
                do {
                    // Each holiday date goes through CscCalendar into YYYYMMDD form, the form
                    // chkDayType looks up.
                    CscCalendar cs = new CscCalendar(inqChild.getCurrentDbRecord().getString("hdate"));
                    hm_hol.put(cs.getYYYYMMDD(), cs.getYYYYMMDD());
                } while (child.next());
            }
        } catch (Exception e) {
            MyLog.error(this, e);
        }
    }

    /**
     * Runs only for rows where data was found. The maps are cleared so the previous employee's
     * values do not carry over.
     */
    @Override
    public void postInqNext() {
        if (foundData) {
            super.postInqNext();
            hm_ta.clear();
            hm_value.clear();
            hm_hol.clear();
            swipeTime.clear();

            initialColumn();

            // The month must be set before the queries that use csStart and csEnd. Holidays and
            // swipes must be loaded before mapWorkingData reads them.
            setCalendar();
            setHoliday();
            getSwipeTime();
            initialEmpWorkingTime();
            mapWorkingData();

            System.out.println(swipeTime);
            System.out.println(hm_ta);
            System.out.println(hm_value);
        }
    }

    /**
     * A name that contains "$" goes to getStringHash. Otherwise a sheet cell key takes precedence
     * over a parent field of the same name.
     */
    @Override
    public String getString(String fieldName) {
        if (fieldName.indexOf("$") >= 0) {
            return getStringHash(fieldName);
        }

        if (hm_value.containsKey(fieldName)) {
            return hm_value.get(fieldName).toString();
        }

        return super.getString(fieldName);
    }

    /**
     * Looks up the part after the first "$" in hm_value; for example, "X$col3_4" reads cell
     * "col3_4". If it is not there, the full name is passed to the parent.
     */
    private String getStringHash(String fieldName) {
        if (fieldName.indexOf("$") >= 0) {
            String dname = fieldName.substring(0, fieldName.indexOf("$"));
            String lname = fieldName.substring((fieldName.indexOf("$") + 1), fieldName.length());

            if (hm_value.containsKey(lname)) {
                return (String) hm_value.get(lname);
            } else {
                return super.getString(fieldName);
            }
        }
        return super.getString(fieldName);
    }


}
