/*
 * Turns one employee's per-day time results into rows of a 72-column table where every column is
 * typed varchar, with one row per result that is kept. The holiday map must be loaded by
 * retrieveMHoliday1 before repair runs, because repair first sorts each work day into a one-letter
 * class using that map. repair then walks each day's results in map order and skips "M" results
 * and "T" results that overlap the row before. For each kept result it fills the columns, fixes up
 * the row before it when needed, and records which row numbers each day received. The other
 * loaders read database tables into hashtables, and getShift derives a one-letter code from a
 * finished row.
 */
package com.daltafen.library.utility;

import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.DbTable;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.timeattendance.DayShift;
import com.daltafen.library.timeattendance.Shift;
import com.daltafen.library.timeattendance.SwipeData;
import com.daltafen.library.timeattendance.TimeZone;
import com.daltafen.library.timeattendance.WorkingShift;
import com.daltafen.library.timeinterface.SwipeRecord;
import com.daltafen.library.timeinterface.TimeResult;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.UProfile;

import java.util.Hashtable;
import java.util.Iterator;

import std.library.DataTable;

/**
 * Instances keep state between calls: the output table grows with every repair, and each loader
 * replaces its own map on each call, so later calls see what earlier ones left behind.
 */
public class NRepairTtimeCurrent1 {

    private CscCalendar tStRepair;
    private CscCalendar tEndRepair;
    private CscCalendar tStUpdate;
    private CscCalendar tEndUpdate;
    /**
     * Column positions in this array are the indices repair writes by, so reordering or inserting
     * names here shifts every value repair stores.
     */
    private String TC1ColumnName[] = getColumnName();
    private String TC1ColumnType[] = getColumnType();
    /**
     * Field initializers run in textual order, so the name and type arrays above must stay
     * declared before this table that is built from them.
     */
    private DataTable dataTableTC1 = new DataTable(TC1ColumnName, TC1ColumnType);
    /**
     * Maps each day key of the last repair to a comma-joined list of the row numbers written for
     * that day, for example "3,4".
     */
    private Hashtable<String, String> shsKeyFilter;
    private DbTable dbTCurrent1 = null;
    private DbRecord recTCurrent = null;
    /**
     * Maps a swipe date to all swipe times of that date joined by commas, in the order the query
     * returned them.
     */
    private Hashtable SwData;
    /**
     * Maps an event group id to its two descriptions joined by "###".
     */
    private Hashtable mEventGrpData;
    /**
     * Maps holiday dates (hdate) to their descriptions; checkIsWorkDay tests day keys against it.
     */
    private Hashtable mHoliday1Data;
    /**
     * Maps each work-day key to "T", "I" or "H"; repair reads it for results whose event group is
     * "O".
     */
    private Hashtable hstIsWorkDay;

    /**
     * Sorts every day of wsWorkDay into a class. A day holding two or more entries is "T", a day
     * with zero or one entry is "I" if its key is a holiday date, and is "H" otherwise. For
     * example, a one-entry day whose key is in the holiday map gives "I". mHoliday1Data must
     * already be loaded, since it is read for every day with fewer than two entries.
     */
    private void checkIsWorkDay(WorkingShift wsWorkDay, DbRecord empRec) {
        hstIsWorkDay = new Hashtable();
        Iterator IT = wsWorkDay.keySet().iterator();
        while (IT.hasNext()) {
            String key = (String) IT.next();
            DayShift dShift = (DayShift) wsWorkDay.get(key);
            String value;
            if (!dShift.isEmpty() && dShift.size() != 1) {
                value = "T";
            } else if (mHoliday1Data.containsKey(key)) {
                value = "I";
            } else {
                value = "H";
            }
            if(!hstIsWorkDay.containsKey(key)){
                hstIsWorkDay.put(key, value);
            }
        }
    }

    /**
     * Flattens every result of wsAllDay into the shared table and returns that table. wsWorkDay is
     * used only to classify days, and empRec supplies the EMPLOYEEID and COMPANYID values under
     * those same column names. Each result must be a Shift, and each day's swipe data must be a
     * SwipeData wherever the row-before fix-up runs. Any failure is rethrown as
     * IllegalStateException.
     */
    public DataTable repair(WorkingShift wsAllDay, DbRecord empRec, WorkingShift wsWorkDay)
 {

        // This has to run before the loop, because "O" results read the day classes it builds.
        checkIsWorkDay(wsWorkDay, empRec);
        tStRepair = new CscCalendar();
        tStRepair.getDDMMYYHHMMSS();
        shsKeyFilter = new Hashtable();

        try {

            // row counts kept results across all days of this call, starting at 1, while sequence
            // restarts at 0 for each day.
            int row = 0;
            Iterator IT = wsAllDay.keySet().iterator();
            while (IT.hasNext()) {
                String keyWs = (String) IT.next();
                DayShift dShift = (DayShift) wsAllDay.get(keyWs);
                int sequence = 0;
                String strRow = "";
                Iterator IT1 = dShift.keySet().iterator();
                while (IT1.hasNext()) {
                    String keyAllDay = (String) IT1.next();
                    TimeResult trAllDay = (TimeResult) dShift.get(keyAllDay);
                    // These defaults make the overlap test below fail when the table has no row
                    // yet.
                    String lastDateid = "";
                    float lastTMOut = 0.00F;
                    float currentTMIn = 0F;
                    String currentDateid = "";
                    String trType = "";
                    // Results whose TR_Type is exactly "M" produce no row and take no row or
                    // sequence number.
                    if (!trAllDay.getResultTR_Type().equals("M")) {
                        if (dataTableTC1.rowCount() > 0) {
                            // The code treats row rowCount() as the latest row, and after
                            // insertRow it treats the same position as the new row and rowCount()
                            // - 1 as the row before it.
                            lastDateid = dataTableTC1.getItemString(dataTableTC1.rowCount(), "DATEID");
                            lastTMOut = Float.valueOf(String.valueOf(dataTableTC1.getItem(dataTableTC1.rowCount(), "C_TM_EN")));
                            currentDateid = trAllDay.getResultShiftCalendar().getYYYYMMDD();
                            currentTMIn = trAllDay.getResult_c_dt_in().getCSCTime();
                            trType = trAllDay.getResultTR_Type().substring(0, 1);
                        }
                        // Drops a result of a "T…" type that starts before the latest row ends on
                        // the same date. If the latest row ends at 17.00, a result starting at
                        // 16.00 is skipped, and one starting at 17.00 is kept because the test is
                        // strictly less than.
                        if (dataTableTC1.rowCount() > 0 && lastDateid.equals(currentDateid) && trType.equals("T") && currentTMIn < lastTMOut) {
                            continue;
                        }
                        // The counters move only after the skip test, so skipped results leave no
                        // gaps in SEQUENCE or in the row lists.
                        sequence++;
                        row++;
                        if (strRow.equals("")) {
                            strRow = String.valueOf(row);
                        } else {
                            strRow = strRow + "," + row;
                        }

                        dataTableTC1.insertRow(1);
                        dataTableTC1.setItem(dataTableTC1.rowCount(), TC1ColumnName[0], empRec.getString(TC1ColumnName[0]));
                        dataTableTC1.setItem(dataTableTC1.rowCount(), TC1ColumnName[1], empRec.getString(TC1ColumnName[1]));
                        dataTableTC1.setItem(dataTableTC1.rowCount(), TC1ColumnName[2], trAllDay.getResultShiftCalendar().getYYYYMMDD());
                        dataTableTC1.setItem(dataTableTC1.rowCount(), TC1ColumnName[3], trAllDay.getResultDocType());
                        dataTableTC1.setItem(dataTableTC1.rowCount(), TC1ColumnName[4], trAllDay.getResultDocNo());
                        dataTableTC1.setItem(dataTableTC1.rowCount(), TC1ColumnName[5], trAllDay.getResultTimeCode());
                        dataTableTC1.setItem(dataTableTC1.rowCount(), TC1ColumnName[6], trAllDay.getResultOldTimeCode());
                        // Sequences are padded to two digits: 3 gives "03", 10 gives "10".
                        dataTableTC1.setItem(dataTableTC1.rowCount(), TC1ColumnName[7], String.format("%02d", sequence));
                        dataTableTC1.setItem(dataTableTC1.rowCount(), TC1ColumnName[8], trAllDay.getResult_c_dt_in().getCSCTime());
                        dataTableTC1.setItem(dataTableTC1.rowCount(), TC1ColumnName[9], trAllDay.getResult_c_dt_out().getCSCTime());
                        // The cast throws ClassCastException for a result that is not a Shift, and
                        // the exception handler below turns that into IllegalStateException.
                        TimeZone tzIn = ((Shift) trAllDay).getInZone();
                        // When the row before has the same date and is an "A" document, the in
                        // zone is moved to start at that row's calculated begin date and time, so
                        // the swipe search below also covers that span.
                        if (dataTableTC1.rowCount() > 1 && (dataTableTC1.getItemString(dataTableTC1.rowCount() - 1, "DATEID")).equals(trAllDay.getResultShiftCalendar().getYYYYMMDD()) && dataTableTC1.getItemString(dataTableTC1.rowCount() - 1, "DOCTYPE").equals("A") && tzIn != null) {
                            CscCalendar newTz = new CscCalendar(String.valueOf(dataTableTC1.getItem(dataTableTC1.rowCount() - 1, "C_DT_BG")));
                            newTz.setCSCTime(Float.valueOf(String.valueOf(dataTableTC1.getItem(dataTableTC1.rowCount() - 1, "C_TM_BG"))));
                            tzIn.setBeginZone(newTz);
                        }
                        // If a mid-day stop begins earlier than the zone, the zone's begin is
                        // pulled back to it. A zone beginning at 13.00 with a stop beginning at
                        // 12.00 ends up beginning at 12.00. These changes must happen before the
                        // swipe lookups that follow.
                        if (tzIn != null && trAllDay.getResultMidDayStop() != null && tzIn.getBeginZone().getCSCTime() > trAllDay.getResultMidDayStop().getBeginZone().getCSCTime()) {
                            tzIn.setBeginZone(trAllDay.getResultMidDayStop().getBeginZone());
                        }
                        TimeZone tzOut = ((Shift) trAllDay).getOutZone();
                        if (tzOut != null && trAllDay.getResultMidDayStop() != null && tzOut.getBeginZone().getCSCTime() > trAllDay.getResultMidDayStop().getBeginZone().getCSCTime()) {
                            tzOut.setBeginZone(trAllDay.getResultMidDayStop().getBeginZone());
                        }

                        // A time of 0 here means no manual time and no matching swipe. The
                        // row-before fix-up reads an M_TM_EN of 0 that way.
                        float timeIn = 0.00F;
                        float timeOut = 0.00F;

                        if (trAllDay.getResult_m_dt_in() == null) {
                            // A manual in time wins over any swipe, and the code treats a record
                            // number of 0 as no swipe found in the zone.
                            if (tzIn != null && (dShift.getSwipeTrans()).findTimeIn(tzIn) != 0) {
                                long recInNo = (dShift.getSwipeTrans()).findTimeIn(tzIn);
                                SwipeRecord recIn = dShift.getSwipeTrans().getSwipeRecord(recInNo);
                                timeIn = recIn.getTime();
                            }
                        } else {
                            timeIn = trAllDay.getResult_m_dt_in().getCSCTime();
                        }

                        // The out time follows the same rule as the in time, searched in the out
                        // zone.
                        if (trAllDay.getResult_m_dt_out() == null) {
                            if (tzOut != null && (dShift.getSwipeTrans()).findTimeOut(tzOut) != 0) {
                                long recOutNo = (dShift.getSwipeTrans()).findTimeOut(tzOut);
                                SwipeRecord recOut = dShift.getSwipeTrans().getSwipeRecord(recOutNo);
                                timeOut = recOut.getTime();
                            }
                        } else {
                            timeOut = trAllDay.getResult_m_dt_out().getCSCTime();
                        }

                        // When this is an "A" result that starts exactly where the row before ends
                        // on the same date, and that row has a blank DOCTYPE and no actual end
                        // (M_TM_EN of 0), the row before is given this result's start as its
                        // actual end. This happens only if some swipe that day is at or after that
                        // start.
                        if (dataTableTC1.rowCount() > 1 && (trAllDay.getResultDocType()).equals("A") && Float.valueOf(String.valueOf(dataTableTC1.getItem(dataTableTC1.rowCount()-1, "M_TM_EN"))).floatValue() == 0
                                && dataTableTC1.getItemString(dataTableTC1.rowCount()-1, "DATEID").equals(trAllDay.getResultShiftCalendar().getYYYYMMDD())
                                && (trAllDay.getResult_c_dt_in().getCSCTime()) == Float.valueOf(String.valueOf(dataTableTC1.getItem(dataTableTC1.rowCount()-1, "C_TM_EN"))).floatValue()
                                && (dataTableTC1.getItemString(dataTableTC1.rowCount()-1, "DOCTYPE")).trim().equals("")) {
                            SwipeData swData = ((SwipeData) dShift.getSwipeTrans());
                            Hashtable swRec = swData.getkeyRecordNo();
                            // String.valueOf turns a missing key into the text "null", which this
                            // test catches.
                            String strTimeList = String.valueOf(swRec.get(trAllDay.getResultShiftCalendar().getYYYYMMDD()));
                            if(!strTimeList.equals("null")){
                                String[]  timeSpl = strTimeList.split(",");
                                for (int ii = 0; ii < timeSpl.length; ii++) {
                                    // With the row before ending at 12.00 and swipes "8.02,13.10",
                                    // the value 8.02 is too early and 13.10 qualifies, so the row
                                    // before gets 12.00 as its M_TM_EN.
                                    if (Float.valueOf(timeSpl[ii]) >= trAllDay.getResult_c_dt_in().getCSCTime()) {
                                        dataTableTC1.setItem(dataTableTC1.rowCount() - 1, "M_TM_EN", trAllDay.getResult_c_dt_in().getCSCTime());
                                        break;
                                    }
                                }
                            }
                        }


                        // "A" rows always store zero actual times, and every other result stores
                        // the times found above.
                        if (trAllDay.getResultDocType().equals("A")) {
                            dataTableTC1.setItem(dataTableTC1.rowCount(), TC1ColumnName[10], 0.0F);
                            dataTableTC1.setItem(dataTableTC1.rowCount(), TC1ColumnName[11], 0.0F);
                        } else if (trAllDay.getResultEventGroup().equals("H") || trAllDay.getResultEventGroup().equals("I")) {
                            dataTableTC1.setItem(dataTableTC1.rowCount(), TC1ColumnName[10], timeIn);
                            dataTableTC1.setItem(dataTableTC1.rowCount(), TC1ColumnName[11], timeOut);
                        } else {
                            dataTableTC1.setItem(dataTableTC1.rowCount(), TC1ColumnName[10], timeIn);
                            dataTableTC1.setItem(dataTableTC1.rowCount(), TC1ColumnName[11], timeOut);
                        }


                        // Both the C_DT and the M_DT date pairs take the calculated in and out
                        // dates; manual times change only the time columns.
                        dataTableTC1.setItem(dataTableTC1.rowCount(), TC1ColumnName[12], trAllDay.getResult_c_dt_in().getYYYYMMDD());
                        dataTableTC1.setItem(dataTableTC1.rowCount(), TC1ColumnName[13], trAllDay.getResult_c_dt_out().getYYYYMMDD());

                        dataTableTC1.setItem(dataTableTC1.rowCount(), TC1ColumnName[14], trAllDay.getResult_c_dt_in().getYYYYMMDD());
                        dataTableTC1.setItem(dataTableTC1.rowCount(), TC1ColumnName[15], trAllDay.getResult_c_dt_out().getYYYYMMDD());


                        dataTableTC1.setItem(dataTableTC1.rowCount(), TC1ColumnName[16], trAllDay.getResultLT());
                        dataTableTC1.setItem(dataTableTC1.rowCount(), TC1ColumnName[17], trAllDay.getResultC_LV());
                        dataTableTC1.setItem(dataTableTC1.rowCount(), TC1ColumnName[18], trAllDay.getResultM_LV());
                        dataTableTC1.setItem(dataTableTC1.rowCount(), TC1ColumnName[20], "0");
                        dataTableTC1.setItem(dataTableTC1.rowCount(), TC1ColumnName[21], trAllDay.getResultTR_Type());
                        dataTableTC1.setItem(dataTableTC1.rowCount(), TC1ColumnName[22], trAllDay.getResultAc_ot());
                        dataTableTC1.setItem(dataTableTC1.rowCount(), TC1ColumnName[23], trAllDay.getResultAp_ot());
                        dataTableTC1.setItem(dataTableTC1.rowCount(), TC1ColumnName[24], trAllDay.getResultForget_in());
                        dataTableTC1.setItem(dataTableTC1.rowCount(), TC1ColumnName[25], trAllDay.getResultForget_out());
                        dataTableTC1.setItem(dataTableTC1.rowCount(), TC1ColumnName[26], trAllDay.getResultIsWork());
                        // Each zone bound falls back to a calculated time when it is null: begins
                        // fall back to the calculated in, ends to the calculated out.
                        if (trAllDay.getResult_Inzone_begin() == null) {
                            dataTableTC1.setItem(dataTableTC1.rowCount(), TC1ColumnName[27], trAllDay.getResult_c_dt_in().getYYYYMMDD());
                            dataTableTC1.setItem(dataTableTC1.rowCount(), TC1ColumnName[29], trAllDay.getResult_c_dt_in().getCSCTime());
                        } else {
                            dataTableTC1.setItem(dataTableTC1.rowCount(), TC1ColumnName[27], trAllDay.getResult_Inzone_begin().getYYYYMMDD());
                            dataTableTC1.setItem(dataTableTC1.rowCount(), TC1ColumnName[29], trAllDay.getResult_Inzone_begin().getCSCTime());
                        }
                        if (trAllDay.getResult_Inzone_end() == null) {
                            dataTableTC1.setItem(dataTableTC1.rowCount(), TC1ColumnName[28], trAllDay.getResult_c_dt_out().getYYYYMMDD());
                            dataTableTC1.setItem(dataTableTC1.rowCount(), TC1ColumnName[30], trAllDay.getResult_c_dt_out().getCSCTime());
                        } else {
                            dataTableTC1.setItem(dataTableTC1.rowCount(), TC1ColumnName[28], trAllDay.getResult_Inzone_end().getYYYYMMDD());
                            dataTableTC1.setItem(dataTableTC1.rowCount(), TC1ColumnName[30], trAllDay.getResult_Inzone_end().getCSCTime());
                        }
                        // The out zone's begin also falls back to the calculated in, not the
                        // calculated out.
                        if (trAllDay.getResult_Outzone_begin() == null) {
                            dataTableTC1.setItem(dataTableTC1.rowCount(), TC1ColumnName[31], trAllDay.getResult_c_dt_in().getYYYYMMDD());
                            dataTableTC1.setItem(dataTableTC1.rowCount(), TC1ColumnName[33], trAllDay.getResult_c_dt_in().getCSCTime());
                        } else {
                            dataTableTC1.setItem(dataTableTC1.rowCount(), TC1ColumnName[31], trAllDay.getResult_Outzone_begin().getYYYYMMDD());
                            dataTableTC1.setItem(dataTableTC1.rowCount(), TC1ColumnName[33], trAllDay.getResult_Outzone_begin().getCSCTime());
                        }
                        if (trAllDay.getResult_Outzone_end() == null) {
                            dataTableTC1.setItem(dataTableTC1.rowCount(), TC1ColumnName[32], trAllDay.getResult_c_dt_out().getYYYYMMDD());
                            dataTableTC1.setItem(dataTableTC1.rowCount(), TC1ColumnName[34], trAllDay.getResult_c_dt_out().getCSCTime());
                        } else {
                            dataTableTC1.setItem(dataTableTC1.rowCount(), TC1ColumnName[32], trAllDay.getResult_Outzone_end().getYYYYMMDD());
                            dataTableTC1.setItem(dataTableTC1.rowCount(), TC1ColumnName[34], trAllDay.getResult_Outzone_end().getCSCTime());
                        }
                        String eventGrp = "";
                        // "A" documents always get group "A". Group "O" is replaced by the day's
                        // class, and any other group is copied as it is.
                        if (trAllDay.getResultDocType().equals("A")) {
                            eventGrp = "A";
                        }
                        else if (trAllDay.getResultEventGroup().equals("O")) {
                            String dayKey = trAllDay.getResultShiftCalendar().getYYYYMMDD();

                            // If a day with an "O" result is missing from wsWorkDay, get returns
                            // null and toString throws, which ends the whole repair. For example,
                            // an "O" result on a one-entry holiday day becomes "I".
                            eventGrp = hstIsWorkDay.get(dayKey).toString();
                        } else {
                            eventGrp = trAllDay.getResultEventGroup();
                        }

                        // LV_TY and EVENTGRP receive the same value.
                        dataTableTC1.setItem(dataTableTC1.rowCount(), TC1ColumnName[19], eventGrp);
                        dataTableTC1.setItem(dataTableTC1.rowCount(), TC1ColumnName[35], eventGrp);
                        dataTableTC1.setItem(dataTableTC1.rowCount(), TC1ColumnName[36], trAllDay.getResultOldEventGroup());
                        // Columns 37 to 47, UNUSED1 to UNUSED10 and then HOUR_D, are all set to
                        // "0".
                        dataTableTC1.setItem(dataTableTC1.rowCount(), TC1ColumnName[37], "0");
                        dataTableTC1.setItem(dataTableTC1.rowCount(), TC1ColumnName[38], "0");
                        dataTableTC1.setItem(dataTableTC1.rowCount(), TC1ColumnName[39], "0");
                        dataTableTC1.setItem(dataTableTC1.rowCount(), TC1ColumnName[40], "0");
                        dataTableTC1.setItem(dataTableTC1.rowCount(), TC1ColumnName[41], "0");
                        dataTableTC1.setItem(dataTableTC1.rowCount(), TC1ColumnName[42], "0");
                        dataTableTC1.setItem(dataTableTC1.rowCount(), TC1ColumnName[43], "0");
                        dataTableTC1.setItem(dataTableTC1.rowCount(), TC1ColumnName[44], "0");
                        dataTableTC1.setItem(dataTableTC1.rowCount(), TC1ColumnName[45], "0");
                        dataTableTC1.setItem(dataTableTC1.rowCount(), TC1ColumnName[46], "0");
                        dataTableTC1.setItem(dataTableTC1.rowCount(), TC1ColumnName[47], "0");
                        // A result without a mid-day stop leaves the break columns unset. Break
                        // dates are written as DDMMYYYY, while the other date columns use YYYYMMDD.
                        if (trAllDay.getResultMidDayStop() != null) {
                            dataTableTC1.setItem(dataTableTC1.rowCount(), TC1ColumnName[48], trAllDay.getResultMidDayStop().getBeginZone().getDDMMYYYY());
                            dataTableTC1.setItem(dataTableTC1.rowCount(), TC1ColumnName[49], trAllDay.getResultMidDayStop().getBeginZone().getCSCTime());
                            dataTableTC1.setItem(dataTableTC1.rowCount(), TC1ColumnName[50], trAllDay.getResultMidDayStop().getEndZone().getDDMMYYYY());
                            dataTableTC1.setItem(dataTableTC1.rowCount(), TC1ColumnName[51], trAllDay.getResultMidDayStop().getEndZone().getCSCTime());
                        }
                        // PREVIOUSSHIFT and NEXTSHIFT are written as empty strings here.
                        dataTableTC1.setItem(dataTableTC1.rowCount(), TC1ColumnName[52], "");
                        dataTableTC1.setItem(dataTableTC1.rowCount(), TC1ColumnName[53], "");
                        dataTableTC1.setItem(dataTableTC1.rowCount(), TC1ColumnName[54], trAllDay.getResultStatus());
                        // DAYTYPE comes from the shift calendar's day of week, and DATE_ACTUAL
                        // below from the calculated in date.
                        dataTableTC1.setItem(dataTableTC1.rowCount(), TC1ColumnName[55], trAllDay.getResultShiftCalendar().getCSCDOW());
                        dataTableTC1.setItem(dataTableTC1.rowCount(), TC1ColumnName[56], trAllDay.getResultHour_s());
                        dataTableTC1.setItem(dataTableTC1.rowCount(), TC1ColumnName[57], trAllDay.getResult_c_dt_in().getYYYYMMDD());
                        dataTableTC1.setItem(dataTableTC1.rowCount(), TC1ColumnName[58], trAllDay.getResult_o_dt_in().getCSCTime());
                        dataTableTC1.setItem(dataTableTC1.rowCount(), TC1ColumnName[59], trAllDay.getResult_o_dt_out().getCSCTime());
                        dataTableTC1.setItem(dataTableTC1.rowCount(), TC1ColumnName[60], trAllDay.getResult_o_dt_in().getYYYYMMDD());
                        dataTableTC1.setItem(dataTableTC1.rowCount(), TC1ColumnName[61], trAllDay.getResult_o_dt_out().getYYYYMMDD());
                        dataTableTC1.setItem(dataTableTC1.rowCount(), TC1ColumnName[62], trAllDay.getResult_Sourcein());
                        dataTableTC1.setItem(dataTableTC1.rowCount(), TC1ColumnName[63], trAllDay.getResult_Sourceout());
                        dataTableTC1.setItem(dataTableTC1.rowCount(), TC1ColumnName[64], "");
                        dataTableTC1.setItem(dataTableTC1.rowCount(), TC1ColumnName[65], "");
                        dataTableTC1.setItem(dataTableTC1.rowCount(), TC1ColumnName[66], trAllDay.getResult_sh_dt_in().getCSCTime());
                        dataTableTC1.setItem(dataTableTC1.rowCount(), TC1ColumnName[67], trAllDay.getResult_sh_dt_out().getCSCTime());
                        dataTableTC1.setItem(dataTableTC1.rowCount(), TC1ColumnName[68], trAllDay.getResult_sh_dt_in().getYYYYMMDD());
                        dataTableTC1.setItem(dataTableTC1.rowCount(), TC1ColumnName[69], trAllDay.getResult_sh_dt_out().getYYYYMMDD());
                        dataTableTC1.setItem(dataTableTC1.rowCount(), TC1ColumnName[70], trAllDay.getResult_Machinein());
                        dataTableTC1.setItem(dataTableTC1.rowCount(), TC1ColumnName[71], trAllDay.getResult_Machineout());

                    }
                }
                // Every day gets an entry, and a day whose results were all skipped maps to "".
                shsKeyFilter.put(keyWs, strRow);


            }


        } catch (Exception ex) {
            // Any exception ends processing of all remaining results and reaches the caller, so
            // a partly written table is never returned as complete.
            MyLog.debug("!! Error in NRepariTtimeCurrent1.java/repair() !!");
            throw new IllegalStateException("Time results could not be flattened", ex);
        }

        // The start and finish stamps are printed with print, so both messages appear on a single
        // line with no line break.
        tEndRepair = new CscCalendar();
        tEndRepair.getDDMMYYHHMMSS();
        System.out.print("in NRepairTtimeCurrent1.repair() start at : " + tStRepair);
        System.out.print("in NRepairTtimeCurrent1.repair() finish at : " + tEndRepair);


        // This is the same table object on every call, and rows from earlier calls on this
        // instance stay in it. Row numbers in shsKeyFilter restart at 1 on each call, so they
        // count only the rows added by this call.
        return dataTableTC1;
    }

    /**
     * Returns the 72 column names, and their order fixes the indices repair uses.
     */
    private String[] getColumnName() {
        String columnName[] = {"EMPLOYEEID",
            "COMPANYID",
            "DATEID",
            "DOCTYPE",
            "DOCNO",
            "TIME0ID",
            "OLD_TIME0",
            "SEQUENCE",
            "C_TM_BG",
            "C_TM_EN",
            "M_TM_BG",
            "M_TM_EN",
            "C_DT_BG",
            "C_DT_EN",
            "M_DT_BG",
            "M_DT_EN",
            "LT",
            "C_LV",
            "M_LV",
            "LV_TY",
            "SOURCE",
            "TR_TYPE",
            "AC_OT",
            "AP_OT",
            "FORGET_IN",
            "FORGET_OUT",
            "ISWORK",
            "DT_IN_INZONE",
            "DT_OUT_INZONE",
            "TM_IN_INZONE",
            "TM_OUT_INZONE",
            "DT_IN_OUTZONE",
            "DT_OUT_OUTZONE",
            "TM_IN_OUTZONE",
            "TM_OUT_OUTZONE",
            "EVENTGRP",
            "OLDEVENTGRP",
            "UNUSED1",
            "UNUSED2",
            "UNUSED3",
            "UNUSED4",
            "UNUSED5",
            "UNUSED6",
            "UNUSED7",
            "UNUSED8",
            "UNUSED9",
            "UNUSED10",
            "HOUR_D",
            "DT_BREAKIN",
            "TM_BREAKIN",
            "DT_BREAKOUT",
            "TM_BREAKOUT",
            "PREVIOUSSHIFT",
            "NEXTSHIFT",
            "STATUS",
            "DAYTYPE",
            "HOUR_S",
            "DATE_ACTUAL",
            "O_TM_BG",
            "O_TM_EN",
            "O_DT_BG",
            "O_DT_EN",
            "SOURCE_IN",
            "SOURCE_OUT",
            "OT_BEFORE",
            "OT_AFTER",
            "SH_TM_BG",
            "SH_TM_EN",
            "SH_DT_BG",
            "SH_DT_EN",
            "MACHINE_IN",
            "MACHINE_OUT"};
        return columnName;
    }

    /**
     * Gives all columns the type varchar, so numbers stored in the table are read back through
     * String.valueOf and Float.valueOf.
     */
    private String[] getColumnType() {
        String[] columnType = new String[getColumnName().length];
        for (int col = 0; col < columnType.length; col++) {
            columnType[col] = "varchar";
        }
        return columnType;
    }

    /**
     * Derives a one-letter code for a row. An "A" document always gives "A". "TR_TYPE" gives the
     * first letter of TR_TYPE, and "EVENTGRP" gives EVENTGRP, or the first letter of TR_TYPE when
     * EVENTGRP is blank. Any other column name gives "X". For example, a row with TR_TYPE "T1" and
     * a blank EVENTGRP gives "T" for "EVENTGRP".
     */
    public String getShift(DataTable dataTbl, int row, String columnName) {
        String shift = "";
        if (dataTbl.getItem(row, "DOCTYPE").equals("A")) {
            shift = "A";
        }
        else if (columnName.equals("TR_TYPE")) {
            // An empty TR_TYPE makes substring throw StringIndexOutOfBoundsException.
            shift = dataTbl.getItemString(row, "TR_TYPE").substring(0, 1);
        } else if (columnName.equals("EVENTGRP")) {
            if (dataTbl.getItemString(row, "EVENTGRP").equals("")) {
                shift = dataTbl.getItemString(row, "TR_TYPE").substring(0, 1);
            } else {
                shift = dataTbl.getItemString(row, "EVENTGRP");
            }
        } else {
            shift = "X";
        }
        return shift;
    }

    // Doubles single quotes so a value can be placed inside a quoted SQL literal.
    private String escapeSql(String value) {
        // A null value comes back as the text null, since String.valueOf is applied first.
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Replaces the holiday map with every holiday date of the employee's holiday code. The map is
     * created before the query runs, so a failure leaves it empty or holding only the rows read so
     * far.
     */
    public void retrieveMHoliday1(UProfile upf, String employeeId) {
        mHoliday1Data = new Hashtable();
        String whereClause = "";

        // The subqueries go from the employee's time0 to that code's holidaycode, and then to the
        // matching holidayid in mholiday1.
        whereClause = "holidayid = (select holidaycode from mtime0 where time0id in (select time0 from memployee where employeeid ='" + escapeSql(employeeId) + "'))";
        try {
            DbInquiry inqMHoliday1 = new InitialInquiry(upf).getDbInquiry();
            inqMHoliday1.setSchemaName(upf.getSchemaName());
            inqMHoliday1.initMyTable("mholiday1", whereClause, "");
            inqMHoliday1.setColumn("hdate,tdesc");
            inqMHoliday1.refresh();

            String keys = "";
            String values = "";
            while (inqMHoliday1.next()) {
                keys = inqMHoliday1.getString("hdate");
                values = inqMHoliday1.getString("tdesc");
                // A repeated hdate keeps the last description read.
                mHoliday1Data.put(keys, values);
            }
        } catch (Exception ex) {
            // Errors are logged and swallowed, so repair then classifies days with whatever the
            // map holds.
            MyLog.error("!! Error in NRepairTtimeCurrent1.retrieveMHoliday1() !! " + ex);
        }
    }

    /**
     * Works like the other overload but keeps only holidays from strDate to endDate, both ends
     * included.
     */
    public void retrieveMHoliday1(UProfile upf, String employeeId, String strDate, String endDate) {
        mHoliday1Data = new Hashtable();
        StringBuffer whereClause = new StringBuffer();
        whereClause.append("holidayid = (select holidaycode from mtime0 where time0id in (select time0 from memployee where employeeid ='");
        whereClause.append(escapeSql(employeeId));
        whereClause.append("'))");

        // The bounds are compared against hdate as quoted strings, so they must be in the same
        // format as the stored hdate values.
        whereClause.append(" and hdate >= '").append(escapeSql(strDate)).append("'");
        whereClause.append(" and hdate <= '").append(escapeSql(endDate)).append("'");
        try {
            DbInquiry inqMHoliday1 = new InitialInquiry(upf).getDbInquiry();
            inqMHoliday1.setSchemaName(upf.getSchemaName());
            inqMHoliday1.initMyTable("mholiday1", whereClause.toString(), "");
            inqMHoliday1.setColumn("hdate,tdesc");
            inqMHoliday1.refresh();

            String keys = "";
            String values = "";
            while (inqMHoliday1.next()) {
                keys = inqMHoliday1.getString("hdate");
                values = inqMHoliday1.getString("tdesc");
                mHoliday1Data.put(keys, values);
            }
        } catch (Exception ex) {
            MyLog.error("!! Error in NRepairTtimeCurrent1.retrieveMHoliday1() !! " + ex);
        }
    }

    /**
     * Replaces the event group map with every row of meventgrp, storing each value as tdesc
     * followed by "###" and then edesc.
     */
    public void retrieveMEventGrp(UProfile upf) {
        mEventGrpData = new Hashtable();
        try {
            DbInquiry inqMEventgrp = new InitialInquiry(upf).getDbInquiry();
            inqMEventgrp.setSchemaName(upf.getSchemaName());
            inqMEventgrp.initMyTable("meventgrp", "", "");
            inqMEventgrp.setColumn("eventgrpid,tdesc,edesc");
            inqMEventgrp.refresh();

            String keys = "";
            String values = "";
            while (inqMEventgrp.next()) {
                keys = inqMEventgrp.getString("eventgrpid");
                values = inqMEventgrp.getString("tdesc") + "###" + inqMEventgrp.getString("edesc");
                mEventGrpData.put(keys, values);
            }
        } catch (Exception ex) {
            // Failures are logged without the exception, and the map keeps the rows read before
            // the error.
            MyLog.error("!! Error in NRepairTtimeCurrent1.retrieveMEventGrp() !!");
        }
    }

    /**
     * Loads the employee's swipe times into SwData for a window that is one day wider on each side
     * than the given dates.
     */
    private void retrieveSwipeCard(UProfile upf,String employeeId, CscCalendar StDate, CscCalendar endDate) {
        SwData = new Hashtable();
        // Both calls are made on the objects the caller passed in, not on copies.
        StDate.decDate();
        endDate.incDate();

        try {
            StringBuffer filter = new StringBuffer();
            filter.append("employeeid='").append(escapeSql(employeeId)).append("'");
            filter.append(" and swipedate >= '").append(StDate.getYYYYMMDD()).append("'");
            filter.append(" and swipedate <= '").append(endDate.getYYYYMMDD()).append("'");

            DbInquiry inqSwipeTime = new InitialInquiry(upf).getDbInquiry();
            inqSwipeTime.setSchemaName(upf.getSchemaName());
            inqSwipeTime.initMyTable("Ttimetemp", filter.toString(), "");
            inqSwipeTime.setColumn("swipedate, swipetime");
            inqSwipeTime.refresh();

            while (inqSwipeTime.next()) {
                String keys = inqSwipeTime.getString("swipedate");
                String values = inqSwipeTime.getString("swipetime");

                // Two swipes on one date, "8.00" and then "17.05", are stored as "8.00,17.05".
                if (SwData.containsKey(keys)) {
                    String oldValues = String.valueOf(SwData.get(keys));
                    SwData.put(keys, oldValues + "," + String.valueOf(values));
                } else {
                    SwData.put(keys, String.valueOf(values));
                }
            }
        } catch (Exception ex) {
            MyLog.error("!! Error in NRepairTtimeCurrent1.retrieveSwipeCard() !!");
        }
    }
}
