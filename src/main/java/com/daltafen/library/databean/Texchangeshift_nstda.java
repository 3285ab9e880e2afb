/*
 * Keeps the time-adjustment table tadjtime0 in step with a shift-exchange document, in which
 * emp_exchange and emp_receive swap shifts from start_date to end_date. The record triggers drive
 * everything. On insert or update with wf_status 4 or 6, old adjustment rows are deleted and new
 * ones are written. With wf_status 8 or 9, only this document's own rows are deleted. Every
 * insert, update and delete then queues one transfer-time job per employee. Each employee gets D
 * rows that take away a shift and T rows that add the other side's shift, all stored with DOCTYPE
 * E and DOCID texshiftid. The direct SQL deletes go through executeQuery, which commits each
 * statement on a connection it opens and closes itself.
 */
package com.daltafen.library.databean;

import com.daltafen.library.database.CscConnection;
import com.daltafen.library.database.MyHashMap;
import com.daltafen.library.database.StaticConfig;
import com.daltafen.library.database.StaticProperties;
import com.daltafen.library.service.GenProcessQuque;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.session.RecordCmp;
import com.daltafen.library.timeattendance.AdjustResult;
import com.daltafen.library.timeattendance.DayShift;
import com.daltafen.library.timeattendance.Shift;
import com.daltafen.library.timeattendance.TimeZone;
import com.daltafen.library.timeattendance.WorkingShift;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.MyTreeMap;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * Record bean for the Texchangeshift_nstda table. Document fields are read through getString, and
 * the user profile through userPro. Both are inherited from RecordCmp, whose trigger hooks are
 * overridden here.
 */
public class Texchangeshift_nstda extends RecordCmp
{
    public Texchangeshift_nstda()
    {
        super("Texchangeshift_nstda", "Texchangeshift_nstda Table");
    }

    protected void postInsertTrigger() throws Exception
    {
        super.postInsertTrigger();
        // del record ใน tadjtime0 เพื่อเป็นการ reset ข้อมูล and generate tadjtime0

        if (getString("wf_status").equalsIgnoreCase("4") || getString("wf_status").equalsIgnoreCase("6"))
        {
            // Status 4 or 6 first runs the wide delete in delDataAdjTime0. That delete clears
            // every C or E document touching either employee in the range, before genExchangeShift
            // writes rows built from the document's shift_exchange and shift_receive fields.
            delDataAdjTime0();
            genExchangeShift();
        }
        else if (getString("wf_status").equalsIgnoreCase("8") || getString("wf_status").equalsIgnoreCase("9"))
        {
            // Status 8 or 9 writes nothing new and only removes this document's own E rows.
            delTexchangeShiftAdjData();
        }

        // Runs whatever the status, including statuses handled by neither branch, so both
        // employees are always queued for transfer.
        CreateQuque();
    }

    protected void postUpdateTrigger() throws Exception
    {
        super.postUpdateTrigger();
        if (getString("wf_status").equalsIgnoreCase("4") || getString("wf_status").equalsIgnoreCase("6"))
        {
            // del record ใน tadjtime0 เพื่อเป็นการ reset ข้อมูล and generate tadjtime0
            delTexchangeShiftAdjData();
            // On update, the rows come from genRecord(true), which takes each employee's time0
            // from MEMPLOYEE rather than the document's shift fields used on insert. Only this
            // document's rows are cleared first, not the other documents that delDataAdjTime0
            // removes on insert.
            genRecord(true);

        }
        else if (getString("wf_status").equalsIgnoreCase("8") || getString("wf_status").equalsIgnoreCase("9"))
        {
            delTexchangeShiftAdjData();
        }

        CreateQuque();
    }

    @Override
    protected void postDeleteTrigger() throws Exception
    {
        // This document's tadjtime0 rows were already removed in preDeleteTrigger, so this only
        // queues the transfer jobs.
        super.postDeleteTrigger();
        CreateQuque();
    }

    /**
     * Preview path that builds the same four groups genRecord would save, but writes nothing and
     * returns each row as a map.
     */
    public MyHashMap getDWRData()
    {
        return genRecord(false);
    }

    /**
     * Returns four entries: for each employee, the removal of their own time code and the addition
     * of the other employee's code. Example: if emp_exchange has time0 A and emp_receive has B,
     * HM_EXCHANGE_SUB holds D rows for A and HM_EXCHANGE_ADD holds T rows for B. The receive pair
     * mirrors this. When isSave is true, the rows are saved instead and all four inner maps come
     * back empty.
     */
    private MyHashMap genRecord(boolean isSave)
    {
        MyHashMap hm = new MyHashMap();
        String timeCodeEmp = "";
        String timeCodeReceive = "";
        // An employee who is not found yields an empty time code, which is still passed to the
        // detail builders.
        timeCodeEmp = getTimeCode(getString("emp_exchange"));
        timeCodeReceive = getTimeCode(getString("emp_receive"));

        hm.put("HM_EXCHANGE_SUB", genSubRecordDetail(getString("emp_exchange"), timeCodeEmp, isSave));
        hm.put("HM_EXCHANGE_ADD", genAddRecordDetail(getString("emp_exchange"), timeCodeReceive, isSave));
        hm.put("HM_RECEIVE_SUB", genSubRecordDetail(getString("emp_receive"), timeCodeReceive, isSave));
        hm.put("HM_RECEIVE_ADD", genAddRecordDetail(getString("emp_receive"), timeCodeEmp, isSave));

        return hm;
    }

    /**
     * Splits start_date to end_date into one TimeZone per day, running from CSC time 0.0 to 23.59
     * and keyed by yyyymmdd. Days 10 to 12 give three keys. An end_date before start_date gives an
     * empty map.
     */
    public MyTreeMap getDocAllTimeZone()
    {
        MyTreeMap hm = new MyTreeMap();
        CscCalendar begDate = new CscCalendar(getString("start_date"));
        CscCalendar endDate = new CscCalendar(getString("end_date"));
        while (begDate.beforeEquals(endDate))
        {
            // Fresh copies are taken for each day, so setting their time never moves begDate,
            // which drives the loop.
            CscCalendar cs1 = new CscCalendar(begDate.getYYYYMMDD());
            CscCalendar cs2 = new CscCalendar(begDate.getYYYYMMDD());

            try
            {
                cs1.setCSCTime(0.0f);
                cs2.setCSCTime(23.59f);
            }
            catch (Exception e)
            {
                // A failed time set is only logged, and the zone is still added with whatever time
                // the copies hold.
                MyLog.error(this, e);
            }
            TimeZone tz = new TimeZone();
            tz.setBeginZone(new CscCalendar(cs1.getTimestamp()));
            tz.setEndZone(new CscCalendar(cs2.getTimestamp()));
            hm.put(begDate.getYYYYMMDD(), tz);
            begDate.incDate();
        }
        return hm;
    }

    /**
     * Insert-time swap: the exchanger loses shift_exchange and gains shift_receive, and the
     * receiver gets the reverse. Returns true once both calls are made. Returns false if either
     * shift field is empty or an exception escapes here. Errors inside genChangeShift are logged
     * there and do not change the result.
     */
    private boolean genExchangeShift()
    {
        try
        {
            if (!getString("shift_exchange").equals("") && !getString("shift_receive").equals(""))
            {
                CscCalendar bg = new CscCalendar(getString("start_date"));
                CscCalendar en = new CscCalendar(getString("end_date"));
                genChangeShift(getString("emp_exchange"), getString("shift_exchange"), getString("shift_receive"), bg.getYYYYMMDD(), en.getYYYYMMDD());
                genChangeShift(getString("emp_receive"), getString("shift_receive"), getString("shift_exchange"), bg.getYYYYMMDD(), en.getYYYYMMDD());
                return true;
            }
            else
            {
                MyLog.error("!! Error time0id not found, can't exchange shift between " + getString("shift_exchange") + " and " + getString("shift_receive"));
            }
        }
        catch (Exception e)
        {
            MyLog.error(this, e);
        }
        return false;
    }

    /**
     * Returns the employee's time0. It returns an empty string when the search does not find
     * exactly one row, or when it throws.
     */
    private String getTimeCode(String employeeid)
    {
        DbRecord inqEmp;
        String timeCode = "";
        try
        {
            inqEmp = (new InitialRecord(userPro)).getDbRecord("MEMPLOYEE");
            inqEmp.setParam("rsc_skip", "true");
            inqEmp.setColumn("employeeid, time0, companyid");
            inqEmp.set("employeeid", employeeid);
            if (inqEmp.search() == 1)
            {
                timeCode = inqEmp.getString("time0");
            }
            else
            {
                MyLog.debug("!! Error : employeeid find not found !! [" + employeeid + "]");
            }
        }
        catch (Exception e)
        {
            MyLog.error(this, e);
        }
        return timeCode;
    }

    /**
     * Builds the D rows of time code timeCode for emp, scanning the document one day at a time.
     * When isSave is false, it returns the rows keyed "1", "2" and onward. When isSave is true, it
     * saves each as a TadjTime0 row and returns an empty map. If the employee is not found exactly
     * once, the working shift is empty, or an exception occurs, it returns whatever was gathered
     * so far.
     */
    private MyHashMap genSubRecordDetail(String emp, String timeCode, boolean isSave)
    {
        MyHashMap hm = new MyHashMap();
        DbRecord inqEmp;
        Mtime0 recTime;
        try
        {
            inqEmp = (new InitialRecord(userPro)).getDbRecord("MEMPLOYEE");
            inqEmp.setParam("rsc_skip", "true");
            inqEmp.setColumn("employeeid, time0, companyid, status, startdate, resigndate");
            inqEmp.set("employeeid", emp);
            if (inqEmp.search() == 1)
            {

                recTime = (Mtime0) (new InitialRecord(userPro)).getDbRecord("Mtime0");
                recTime.set("time0id", timeCode);
                recTime.set("companyid", userPro.get("companyid"));
                recTime.search();
                recTime.setByPassInitActualTime0(true);

                // widen the range by one day on each side
                CscCalendar cs1 = new CscCalendar(getString("start_date"));
                // The extra days mean the neighbouring days' shifts are generated too. The per-day
                // start check further down keeps only results that begin on a document day.
                cs1.decDate();
                CscCalendar cs2 = new CscCalendar(getString("end_date"));
                cs2.incDate();

                WorkingShift ws = null;
                String isTimeExChange = "";

                try
                {
                    isTimeExChange = StaticConfig.getConfigCompany(userPro, "TA_TIMEEXCHANGE");
                }
                catch (Exception e)
                {
                    System.out.print("Can't Exchange time with stopday...");
                }

                // An empty TA_TIMEEXCHANGE value, including the value left after a failed lookup,
                // selects the two-argument genWorkingShift. Any other value passes "true" as a
                // third argument.
                if (isTimeExChange.equals(""))
                {
                    recTime.setEmpRec(inqEmp);
                    ws = recTime.genWorkingShift(new CscCalendar(cs1.getYYYYMMDD()), new CscCalendar(cs2.getYYYYMMDD()));
                }
                else
                {
                    recTime.setEmpRec(inqEmp);
                    ws = recTime.genWorkingShift(new CscCalendar(cs1.getYYYYMMDD()), new CscCalendar(cs2.getYYYYMMDD()), "true");
                }

                if (!ws.isEmpty())
                {
                    // The working shift is adjusted, overlap-checked and linked before
                    // genSubShiftTrans is asked for adjustments. genAddRecordDetail skips these
                    // three steps.
                    ws.setUProfile(userPro);
                    ws.setEmployeeid(inqEmp.getString("employeeid"));
                    ws.adjust();
                    ws.overlapChecking();
                    ws.createLink();

                    int i = 1;
                    MyHashMap hmData;
                    // Each document day is scanned with its own zone from getDocAllTimeZone, so
                    // genSubShiftTrans is called once per day.
                    MyTreeMap tr = getDocAllTimeZone();
                    Iterator itTime = tr.keySet().iterator();
                    while (itTime.hasNext())
                    {
                        String key = (String) itTime.next();
                        TimeZone tz = (TimeZone) tr.get(key);

                        Vector vAdjust = ws.genSubShiftTrans(tz);
                        Iterator it = vAdjust.iterator();
                        while (it.hasNext())
                        {
                            AdjustResult result = (AdjustResult) it.next();
                            // Keeps only D results that begin on the day being scanned. A result
                            // is therefore recorded under its start day alone, and results
                            // starting on the widened neighbour days are dropped. Example: while
                            // scanning day 10, a D result running from day 10 into day 11 is kept,
                            // but one starting on day 9 is not.
                            if (result.getType().equals("D") && result.get_DT_BG().getYYYYMMDD().equals(key))
                            {
                                if (isSave)
                                {
                                    DbRecord rec = (new InitialRecord(userPro)).getDbRecord("TadjTime0");
                                    rec.set("COMPANYID", getString("companyid"));
                                    rec.set("DOCID", getString("texshiftid"));
                                    rec.set("DOCTYPE", "E");
                                    rec.set("DT_BG", result.get_DT_BG().getYYYYMMDD());
                                    rec.set("TM_BG", result.get_DT_BG().getCSCTime());
                                    rec.set("DT_EN", result.get_DT_EN().getYYYYMMDD());
                                    rec.set("TM_EN", result.get_DT_EN().getCSCTime());
                                    rec.set("UPDTYPE", result.getType()); // update_type
                                    rec.set("DOCDATE", result.getAdjDate().getYYYYMMDD());
                                    rec.set("EMPLOYEEID", emp);
                                    rec.set("TIME0ID", result.getTimeCode());
                                    // EVENTGRP keeps only the first character of the event group,
                                    // while TR_TYPE stores the full value. An empty event group
                                    // makes substring throw, which ends the method through the
                                    // outer catch and leaves rows already saved in place.
                                    rec.set("EVENTGRP", result.getEventGroup().substring(0, 1));
                                    rec.set("OLDTIME0ID", result.getOldTime0());
                                    rec.set("OLDEVENTGRP", result.getOldEventGroup());

                                    rec.set("LV_TY", result.get_LV_TY());
                                    rec.set("LV", result.get_LV());
                                    rec.set("TR_TYPE", result.getEventGroup());
                                    rec.set("HOUR_S", result.getHour_s());
                                    rec.set("WF_STATUS", getString("wf_status"));
                                    rec.save();
                                }
                                else
                                {
                                    hmData = new MyHashMap();
                                    hmData.put("COMPANYID", getString("companyid"));
                                    hmData.put("DOCID", getString("texshiftid"));
                                    hmData.put("DOCTYPE", "E");
                                    hmData.put("DT_BG", result.get_DT_BG().getYYYYMMDD());
                                    hmData.put("TM_BG", result.get_DT_BG().getCSCTime());
                                    hmData.put("DT_EN", result.get_DT_EN().getYYYYMMDD());
                                    hmData.put("TM_EN", result.get_DT_EN().getCSCTime());
                                    hmData.put("UPDTYPE", result.getType()); // update_type
                                    hmData.put("DOCDATE", result.getAdjDate().getYYYYMMDD());
                                    hmData.put("EMPLOYEEID", emp);
                                    hmData.put("TIME0ID", result.getTimeCode());
                                    hmData.put("EVENTGRP", result.getEventGroup().substring(0, 1));
                                    hmData.put("OLDTIME0ID", result.getOldTime0());
                                    hmData.put("OLDEVENTGRP", result.getOldEventGroup());

                                    hmData.put("LV_TY", result.get_LV_TY());
                                    hmData.put("LV", result.get_LV());
                                    hmData.put("TR_TYPE", result.getEventGroup());
                                    hmData.put("HOUR_S", result.getHour_s());
                                    hmData.put("WF_STATUS", getString("wf_status"));
                                    // Keys count up from 1 across all days, in the order the day
                                    // map iterates, so no row overwrites another.
                                    hm.put(String.valueOf(i), hmData);
                                    i += 1;
                                }
                            }
                        }
                    }
                    return hm;
                }
            }
        }
        catch (Exception e)
        {
            MyLog.error(this, e);
        }
        return hm;
    }

    /**
     * Builds the T rows for emp under time code timeCode. These are every shift of the generated
     * working shift whose date lies within start_date to end_date, saved or returned in the same
     * way as genSubRecordDetail. Unlike the removal side, it reads the shifts as generated,
     * without adjust, overlap checking or linking.
     */
    private MyHashMap genAddRecordDetail(String emp, String timeCode, boolean isSave)
    {
        MyHashMap hm = new MyHashMap();
        DbRecord inqEmp;
        Mtime0 recTime;
        try
        {
            inqEmp = (new InitialRecord(userPro)).getDbRecord("MEMPLOYEE");
            inqEmp.setParam("rsc_skip", "true");
            inqEmp.setColumn("employeeid, time0, companyid, status, startdate, resigndate");
            inqEmp.set("employeeid", emp);
            if (inqEmp.search() == 1)
            {
                recTime = (Mtime0) (new InitialRecord(userPro)).getDbRecord("Mtime0");
                recTime.set("time0id", timeCode);
                recTime.set("companyid", userPro.get("companyid"));
                recTime.search();
                recTime.setByPassInitActualTime0(true);

                // widen the range by one day on each side
                CscCalendar cs1 = new CscCalendar(getString("start_date"));
                cs1.decDate();
                CscCalendar cs2 = new CscCalendar(getString("end_date"));
                cs2.incDate();

                WorkingShift ws = null;
                String isTimeExChange = "";

                try
                {
                    isTimeExChange = StaticConfig.getConfigCompany(userPro, "TA_TIMEEXCHANGE");
                }
                catch (Exception e)
                {
                    System.out.print("Can't Exchange time with stopday...");
                }

                if (isTimeExChange.equals(""))
                {
                    recTime.setEmpRec(inqEmp);
                    ws = recTime.genWorkingShift(new CscCalendar(cs1.getYYYYMMDD()), new CscCalendar(cs2.getYYYYMMDD()));
                }
                else
                {
                    recTime.setEmpRec(inqEmp);
                    ws = recTime.genWorkingShift(new CscCalendar(cs1.getYYYYMMDD()), new CscCalendar(cs2.getYYYYMMDD()), "true");
                }

                if (!ws.isEmpty())
                {
                    // Row keys start at 1 and rise for each kept shift, across all days.
                    int i = 1;
                    MyHashMap hmData;

                    // cs1 goes back to start_date and cs2 back to end_date. For days
                    // 10 to 12, shifts dated 10 to 12 pass the filter below.
                    cs1.incDate();
                    cs2.decDate();
                    Iterator it = ws.keySet().iterator();
                    while (it.hasNext())
                    {
                        DayShift ds = (DayShift) ws.get(it.next());
                        Iterator it2 = ds.keySet().iterator();
                        while (it2.hasNext())
                        {
                            Shift sh = (Shift) ds.get(it2.next());
                            if (sh.getShiftDate().afterEquals(cs1) && sh.getShiftDate().beforeEqualsDate(cs2))
                            {
                                if (isSave)
                                {
                                    DbRecord rec = (new InitialRecord(userPro)).getDbRecord("TadjTime0");
                                    rec.set("COMPANYID", getString("companyid"));
                                    rec.set("DOCID", getString("texshiftid"));
                                    rec.set("DOCTYPE", "E");
                                    rec.set("DT_BG", sh.get_c_dt_in().getYYYYMMDD());
                                    rec.set("TM_BG", sh.get_c_dt_in().getCSCTime());
                                    rec.set("DT_EN", sh.get_c_dt_out().getYYYYMMDD());
                                    rec.set("TM_EN", sh.get_c_dt_out().getCSCTime());
                                    // Every row here is typed T and takes its times from the
                                    // shift's c_dt_in and c_dt_out. This differs from the D rows,
                                    // whose times come from AdjustResult.
                                    rec.set("UPDTYPE", "T"); // update_type
                                    rec.set("DOCDATE", sh.getShiftDate().getYYYYMMDD());
                                    rec.set("EMPLOYEEID", emp);
                                    rec.set("TIME0ID", sh.getTimeCode());
                                    rec.set("EVENTGRP", sh.getEventGroup());
                                    rec.set("OLDTIME0ID", sh.getOldTimeCode());
                                    rec.set("OLDEVENTGRP", sh.getOldEventGroup());

                                    rec.set("LV_TY", sh.getLV_Type());
                                    rec.set("LV", sh.getLv());
                                    rec.set("TR_TYPE", sh.getTR_Type());
                                    rec.set("HOUR_S", sh.getHour_s());
                                    rec.set("WF_STATUS", getString("wf_status"));
                                    rec.save();
                                }
                                else
                                {
                                    hmData = new MyHashMap();
                                    hmData.put("COMPANYID", getString("companyid"));
                                    hmData.put("DOCID", getString("texshiftid"));
                                    hmData.put("DOCTYPE", "E");
                                    hmData.put("DT_BG", sh.get_c_dt_in().getYYYYMMDD());
                                    hmData.put("TM_BG", sh.get_c_dt_in().getCSCTime());
                                    hmData.put("DT_EN", sh.get_c_dt_out().getYYYYMMDD());
                                    hmData.put("TM_EN", sh.get_c_dt_out().getCSCTime());
                                    hmData.put("UPDTYPE", "T"); // update_type
                                    hmData.put("DOCDATE", sh.getShiftDate().getYYYYMMDD());
                                    hmData.put("EMPLOYEEID", emp);
                                    hmData.put("TIME0ID", sh.getTimeCode());
                                    hmData.put("EVENTGRP", sh.getEventGroup());
                                    hmData.put("OLDTIME0ID", sh.getOldTimeCode());
                                    hmData.put("OLDEVENTGRP", sh.getOldEventGroup());

                                    hmData.put("LV_TY", sh.getLV_Type());
                                    hmData.put("LV", sh.getLv());
                                    hmData.put("TR_TYPE", sh.getTR_Type());
                                    hmData.put("HOUR_S", sh.getHour_s());
                                    hmData.put("WF_STATUS", getString("wf_status"));
                                    hm.put(String.valueOf(i), hmData);
                                    i += 1;
                                }
                            }
                        }
                    }
                    return hm;
                }
            }
        }
        catch (Exception e)
        {
            MyLog.error(this, e);
        }
        return hm;
    }

    @Override
    protected boolean preDeleteTrigger() throws Exception
    {
        // The super result is returned, but this document's rows are deleted whatever that result
        // is.
        boolean result = super.preDeleteTrigger();
        delTexchangeShiftAdjData();
        return result;
    }

    @Override
    protected boolean preInsertTrigger() throws Exception
    {
        return super.preInsertTrigger();
    }

    @Override
    protected boolean preUpdateTrigger() throws Exception
    {
        // Clears this document's rows before the update, and postUpdateTrigger clears them again
        // before writing for status 4 or 6.
        boolean result = super.preUpdateTrigger();
        delTexchangeShiftAdjData();
        return result;
    }

    /**
     * Deletes only the rows of this document, matched by docid texshiftid and doctype E. Rows of
     * other documents for the same employees stay.
     */
    private void delTexchangeShiftAdjData()
    {
        try
        {
            StringBuffer filter = new StringBuffer();

            filter.append("delete tadjtime0 ");
            filter.append(" where docid = ? and doctype = 'E'");

            // Runs and commits at once through executeQuery. That method logs its own errors, so
            // this catch sees only failures raised while building the call.
            executeQuery(filter.toString(), getString("texshiftid"));
        }
        catch (Exception e)
        {
            MyLog.error(this, e);
        }
    }

    /**
     * For each employee in turn, deletes every C or E row of any document that has a row for that
     * employee dated between start_date and end_date. The matching row may be of any doctype. The
     * whole document's C and E rows go, including its rows for other employees and for dates
     * outside the range.
     */
    private void delDataAdjTime0()
    {
        try
        {
            CscCalendar bg = new CscCalendar(getString("start_date"));
            CscCalendar en = new CscCalendar(getString("end_date"));

            StringBuffer filter_emp = new StringBuffer();
            filter_emp.append(" delete tadjtime0 where docid in ");
            filter_emp.append(" (select docid from tadjtime0 where DOCDATE between ? and ?");
            filter_emp.append(" and employeeid = ?) and doctype in ('C','E')");

            StringBuffer filter_rec = new StringBuffer();
            filter_rec.append(" delete tadjtime0 where docid in ");
            filter_rec.append(" (select docid from tadjtime0 where DOCDATE between ? and ?");
            filter_rec.append(" and employeeid = ?) and doctype in ('C','E')");

            // The two statements have the same text and differ only in the employee parameter.
            // Each commits separately, so the first delete stands even if the second fails.
            executeQuery(filter_emp.toString(), bg.getYYYYMMDD(), en.getYYYYMMDD(), getString("emp_exchange"));
            executeQuery(filter_rec.toString(), bg.getYYYYMMDD(), en.getYYYYMMDD(), getString("emp_receive"));
        }
        catch (Exception e)
        {
            MyLog.error(this, e);
        }
    }

    /**
     * Runs one update statement on a connection that StaticProperties.myConnection gives for the
     * user's dbname. It binds params as strings in order, then commits. Errors are logged and not
     * rethrown, so callers cannot tell success from failure.
     */
    private void executeQuery(String sql, String... params)
    {
        CscConnection conn = null;
        PreparedStatement stmt = null;
        boolean autoCommit = true;
        try
        {
            conn = (CscConnection) StaticProperties.myConnection.getConnection(userPro.get("dbname"));

            // The connection's autocommit setting is saved here so the finally block can put it
            // back before the connection is closed.
            autoCommit = conn.getAutoCommit();
            conn.setAutoCommit(false);// set disable autocommit.
            conn.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
            stmt = conn.prepareStatement(sql);
            for (int i = 0; i < params.length; i++)
            {
                // JDBC parameter positions start at 1, hence i + 1.
                stmt.setString(i + 1, params[i]);
            }
            stmt.executeUpdate();
            conn.commit();
        }
        catch (Exception e)
        {
            MyLog.error("!! Error in Tabsent_nstda.delDataTleave_summary !!", e);
        }
        finally
        {
            try
            {
                if (stmt != null)
                    stmt.close();
                if (conn != null)
                {
                    // Restores the saved autocommit value so the connection goes back in the state
                    // it was given in.
                    conn.setAutoCommit(autoCommit);// restore autocommit.
                    conn.close();
                }
            }
            catch (Exception e)
            {
                MyLog.error("!! Error : can't close statement or connection in Tchangeshift_nstda.delDataAdjTime0 !!", e);
            }
        }
    }

    /**
     * Writes both halves of a swap for one employee over st to en, given as yyyymmdd. First come D
     * rows from oldshift's transitions inside the document's single time zone, then T rows for
     * each newshift shift dated in the range. Nothing is written unless the employee and oldshift
     * are each found exactly once. Failures are logged, and rows saved before a failure remain.
     */
    private void genChangeShift(String emp, String oldshift, String newshift, String st, String en)
    {
        MyHashMap hmSubAll = new MyHashMap();
        MyHashMap hmAddAll = new MyHashMap();
        MyHashMap hmTmDate = new MyHashMap();
        MyHashMap hmOldShift = new MyHashMap();
        Vector vAdjustSub = new Vector();
        Vector vAdjustAdd = new Vector();

        DbRecord dbEMP;
        try
        {
            dbEMP = (new InitialRecord(userPro)).getDbRecord("MEMPLOYEE");
            dbEMP.setColumn("employeeid,time0,companyid,status,startdate,resigndate");
            dbEMP.setParam("rsc_skip", "true");
            dbEMP.set("employeeid", emp);
            if (dbEMP.search() == 1)
            {
                CscCalendar cs1 = new CscCalendar(st);
                CscCalendar cs2 = new CscCalendar(en);
                Mtime0 rec = (Mtime0) (new InitialRecord(userPro)).getDbRecord("Mtime0");
                rec.set("time0id", oldshift);
                rec.set("companyid", userPro.get("companyid"));
                if (rec.search() == 1)
                {
                    rec.setEmpRec(dbEMP);
                    rec.setByPassInitActualTime0(true);

                    // No day is added on either side here, unlike the genRecord path. The "true"
                    // argument is passed whatever TA_TIMEEXCHANGE holds.
                    WorkingShift ws = rec.genWorkingShift(new CscCalendar(cs1.getYYYYMMDD()), new CscCalendar(cs2.getYYYYMMDD()), "true");

                    if (!ws.isEmpty())
                    {
                        ws.setUProfile(userPro);
                        ws.setEmployeeid(dbEMP.getString("employeeid"));

                        ws.overlapChecking();
                        ws.createLink();

                        // One zone spans the whole document, from start_date 00:00:00 to end_date
                        // 23:59:59. All D results therefore come from a single call, with no
                        // per-day start check.
                        vAdjustSub = ws.genSubShiftTrans(getDocTimeZone());

                        DbRecord recSub;
                        int i = 1;
                        Iterator it = vAdjustSub.iterator();
                        while (it.hasNext())
                        {
                            AdjustResult result = (AdjustResult) it.next();
                            if (result.getType().equals("D"))
                            {
                                recSub = (new InitialRecord(userPro)).getDbRecord("TadjTime0");
                                recSub.set("COMPANYID", getString("companyid"));
                                recSub.set("DOCID", getString("texshiftid"));
                                recSub.set("DOCTYPE", "E");
                                recSub.set("DT_BG", result.get_DT_BG().getYYYYMMDD());
                                recSub.set("TM_BG", result.get_DT_BG().getCSCTime());
                                recSub.set("DT_EN", result.get_DT_EN().getYYYYMMDD());
                                recSub.set("TM_EN", result.get_DT_EN().getCSCTime());
                                recSub.set("UPDTYPE", result.getType()); // update_type
                                recSub.set("DOCDATE", result.getAdjDate().getYYYYMMDD());
                                recSub.set("EMPLOYEEID", emp);
                                recSub.set("TIME0ID", result.getTimeCode());
                                recSub.set("EVENTGRP", result.getEventGroup().substring(0, 1));

                                recSub.set("OLDTIME0ID", result.getOldTime0());
                                recSub.set("OLDEVENTGRP", result.getOldEventGroup());

                                recSub.set("LV_TY", result.get_LV_TY());
                                // LV is written as "0" here, whereas the genRecord path copies the
                                // value from the result or shift.
                                recSub.set("LV", "0");
                                recSub.set("TR_TYPE", result.getEventGroup());
                                recSub.set("HOUR_S", result.getHour_s());
                                recSub.set("WF_STATUS", getString("wf_status"));
                                recSub.save();
                            }
                        }
                    }

                    // The add side runs only inside the branch where oldshift was found, so a
                    // missing old shift means no new shift is added either.
                    Mtime0 recAdd = (Mtime0) (new InitialRecord(userPro)).getDbRecord("Mtime0");
                    recAdd.set("time0id", newshift);
                    recAdd.set("companyid", userPro.get("companyid"));
                    recAdd.search();
                    recAdd.setEmpRec(dbEMP);
                    recAdd.setByPassInitActualTime0(true);

                    WorkingShift wsAdd = recAdd.genWorkingShift(new CscCalendar(cs1.getYYYYMMDD()), new CscCalendar(cs2.getYYYYMMDD()), "true");
                    if (!wsAdd.isEmpty())
                    {
                        DbRecord recAddData;
                        int j = 1;
                        Iterator it = wsAdd.keySet().iterator();
                        while (it.hasNext())
                        {
                            DayShift ds = (DayShift) wsAdd.get(it.next());
                            Iterator it2 = ds.keySet().iterator();
                            while (it2.hasNext())
                            {
                                Shift sh = (Shift) ds.get(it2.next());
                                if (sh.getShiftDate().afterEqualsDate(cs1) && sh.getShiftDate().beforeEqualsDate(cs2))
                                {
                                    recAddData = (new InitialRecord(userPro)).getDbRecord("TadjTime0");
                                    recAddData.set("COMPANYID", getString("companyid"));
                                    recAddData.set("DOCID", getString("texshiftid"));
                                    recAddData.set("DOCTYPE", "E");
                                    recAddData.set("DT_BG", sh.get_c_dt_in().getYYYYMMDD());
                                    recAddData.set("TM_BG", sh.get_c_dt_in().getCSCTime());
                                    recAddData.set("DT_EN", sh.get_c_dt_out().getYYYYMMDD());
                                    recAddData.set("TM_EN", sh.get_c_dt_out().getCSCTime());
                                    recAddData.set("UPDTYPE", "T"); // update_type
                                    recAddData.set("DOCDATE", sh.getShiftDate().getYYYYMMDD());
                                    recAddData.set("EMPLOYEEID", emp);
                                    recAddData.set("TIME0ID", sh.getTimeCode());
                                    recAddData.set("EVENTGRP", sh.getEventGroup());

                                    recAddData.set("OLDTIME0ID", sh.getOldTimeCode());
                                    if (hmOldShift.containsKey(sh.get_c_dt_in().getYYYYMMDD()))
                                    {
                                        recAddData.set("OLDTIME0ID", hmOldShift.getString(sh.get_c_dt_in().getYYYYMMDD()));
                                    }
                                    else
                                    {
                                        recAddData.set("OLDTIME0ID", sh.getOldTimeCode());
                                    }

                                    recAddData.set("OLDEVENTGRP", sh.getOldEventGroup());

                                    recAddData.set("LV_TY", sh.getLV_Type());
                                    recAddData.set("LV", "0");
                                    recAddData.set("TR_TYPE", sh.getTR_Type());
                                    recAddData.set("HOUR_S", sh.getHour_s());
                                    recAddData.set("WF_STATUS", getString("wf_status"));
                                    recAddData.save();
                                }
                            }
                        }
                    }
                }
                else
                {
                    MyLog.debug("!! Time0id not found in Tchangeshift_nstda.genRecord() ,process teminate here !! ");
                }
            }
        }
        catch (Exception e)
        {
            MyLog.error(this, e);
        }
    }

    /**
     * This method set time zone range of exchange shift
     * 
     * @return TimeZone
     */
    private TimeZone getDocTimeZone()
    {
        // Unlike getDocAllTimeZone, which builds one zone per day ending at CSC time 23.59, this
        // builds a single zone from date strings with an end given to the second.
        TimeZone tz = new TimeZone();
        CscCalendar cs1 = new CscCalendar(getString("start_date"));
        CscCalendar cs2 = new CscCalendar(getString("end_date"));
        tz.setBeginZone(new CscCalendar(cs1.getYYYYMMDD() + " 00:00:00"));
        tz.setEndZone(new CscCalendar(cs2.getYYYYMMDD() + " 23:59:59"));
        return tz;
    }

    /**
     * Doubles each single quote so the value can sit inside a quoted SQL literal, and turns null
     * into an empty string. Example: ab'c becomes ab''c.
     */
    private static String quoteLiteral(String value)
    {
        return value == null ? "" : value.replace("'", "''");
    }

    /**
     * Queues the transfer time process for both employees of the exchange.
     * 
     * @throws Exception
     */
    private void CreateQuque() throws Exception
    {
        CscCalendar st = new CscCalendar(getString("docdate"));
        st.decDate();

        GenProcessQuque gpq;
        // The two condition maps differ only in employeeBetween. Each is a range from one employee
        // to that same employee, so each job covers just one person over start_date to end_date.
        HashMap hmCon1 = new HashMap();
        hmCon1.put("uprofile", this.userPro);
        hmCon1.put("employeeid", "transfer");
        hmCon1.put("companyid", "100");
        hmCon1.put("schemaname", this.userPro.getSchemaName());
        hmCon1.put("lang", "THA");
        hmCon1.put("appname", "TA");
        hmCon1.put("startDate", getString("start_date"));
        hmCon1.put("endDate", getString("end_date"));
        hmCon1.put("cmdValue", "transfer");
        hmCon1.put("delStatus", "true");
        // Values pass through quoteLiteral because this fragment is built by joining strings, not
        // by binding parameters.
        hmCon1.put("employeeBetween", "(employeeid between '" + quoteLiteral(getString("emp_exchange")) + "' and '" + quoteLiteral(getString("emp_exchange")) + "')");

        HashMap hmCon2 = new HashMap();
        hmCon2.put("uprofile", this.userPro);
        hmCon2.put("employeeid", "transfer");
        hmCon2.put("companyid", "100");
        hmCon2.put("schemaname", this.userPro.getSchemaName());
        hmCon2.put("lang", "THA");
        hmCon2.put("appname", "TA");
        hmCon2.put("startDate", getString("start_date"));
        hmCon2.put("endDate", getString("end_date"));
        hmCon2.put("cmdValue", "transfer");
        hmCon2.put("delStatus", "true");
        hmCon2.put("employeeBetween", "(employeeid between '" + quoteLiteral(getString("emp_receive")) + "' and '" + quoteLiteral(getString("emp_receive")) + "')");

        // function name = Auto TransferTime
        // process_name = Auto TransferTime
        // object_type = TransferTimeProcess
        // object_id = TOT1
        // condition value = ProcessWorkFlowTime
        // parameter = hmCon1
        // export_type = EXPORT_TXT
        // commit_type = P
        // status due date null = N
        // key condition = cond

        gpq = new GenProcessQuque();
        // One queue entry is made per employee. Any exception from createQuque propagates out of
        // the trigger that called this method.
        gpq.createQuque(userPro, "Auto TransferTime", "Auto TransferTime", "TransferTimeProcess", "TOT1", "ProcessWorkFlowTime", "9", hmCon1, "EXPORT_TXT", "P", "N",
                "cond");

        gpq.createQuque(userPro, "Auto TransferTime", "Auto TransferTime", "TransferTimeProcess", "TOT1", "ProcessWorkFlowTime", "9", hmCon2, "EXPORT_TXT", "P", "N",
                "cond");
    }
}
