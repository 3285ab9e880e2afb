package com.daltafen.library.databean;
import com.daltafen.library.database.MyHashMap;
import com.daltafen.library.database.StaticConfig;
import com.daltafen.library.formula.FormulaString;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.session.RecordCmp;
import com.daltafen.library.timeattendance.DayShift;
import com.daltafen.library.timeattendance.ManageAdjustChangeHoliday;
import com.daltafen.library.timeattendance.ManageEmpLeaveStat;
import com.daltafen.library.timeattendance.Shift;
import com.daltafen.library.timeattendance.TimeZone;
import com.daltafen.library.timeattendance.WorkingShift;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.CscTime;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.MyTreeMap;
import com.daltafen.library.utility.DHMConvert;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Leave request record with the calculation of the remaining leave balance
 * for a request and the result string built from it.
 */
public class Tabsent_nstda extends RecordCmp {

    private double hour_s = 0.0;
    private double hour_d = 0.0;
    private DecimalFormat df = new DecimalFormat("0.00");
    private String used = "";
    private boolean leaveAllDay = false;
    public String exc_absentid = "";
    public String[][] yearid = new String[3][3];
    public HashMap hmLeaveList = new HashMap<>();
    public HashMap<String, String[]> hmUserDefineLeave = new HashMap<>();
    public String ANNUAL = "7";
    private boolean isSetDefaultRequest = false;

    public String calulateLeaveRemain(float dayForRequest, int lv_format, float hour) {
        MyTreeMap hm = new MyTreeMap();
        String result = "0";
        String desc_leave = "";
        String dayType = "";
        String strForHTML = "###";
        String limit = "";
        float tmpEndTime = Float.parseFloat(getString("end_time"));
        float hour_leave = 0;
        int day_leave = 0;
        int limit_times = 0;
        FormulaString fs = new FormulaString();
        DHMConvert dhm = new DHMConvert();
        CscTime ct_lv = new CscTime();

        WorkingShift ws = null;
        if (!getString("wf_status").equals("4") && !getString("wf_status").equalsIgnoreCase("6")
                || getString("source").equals("daily_attendance")) {
            try {
                if (lv_format == 0 || lv_format == 2 || lv_format == 3) {
                    set("start_time", 0);
                    set("end_time", 0);
                }
                // **** check current condition and throw out when fail ****
                ManageEmpLeaveStat mels = new ManageEmpLeaveStat(userPro,
                        getString("employeeid"), this);
                mels.setExceptAbsentID(exc_absentid);
                hour_d = getHour_Day(mels.empRec.getString("time0"));
                hour_s = Float.parseFloat(String.valueOf(hour_d));
                if (param.containsKey("chkdaterequest")
                        || param.containsKey("CHKDATEREQUEST")
                        || param.containsKey("__chkdaterequest")
                        || param.containsKey("__CHKDATEREQUEST")) {
                    // request date checks are skipped
                } else {
                    boolean isPastLimit = mels.isPastLimit(new CscCalendar(getString("start_date")), getString("leave_day"));
                    boolean isBeyondLimit = mels.isBeyondLimit(new CscCalendar(getString("start_date")), getString("leave_day"));
                    boolean isInAdvPeriod = mels.isInAdvPeriod(new CscCalendar(getString("start_date")));

                    if (isPastLimit) {
                        return "P#"+mels.getLvPastLimit();
                    }
                    if (isBeyondLimit) {
                        return "F#"+mels.getBeyondLimit();
                    }
                    if (isInAdvPeriod) {
                        return "I#"+mels.getLvAdvPeriod();
                    }
                    if (!mels.isAllowForRequest()) {
                        MyLog.debug("!! Cal leave isAllowForRequest is false !!");
                        return "2";
                    }
                    if (!mels.isRequireEvent()) {
                        return "5 : กรุณาใช้สิทธิการลา "+mels.getPrvEventDesc()+" ให้หมดก่อน";
                    }
                    if (mels.isCountLeaveFormatOverLimit(this)) {
                        return "O : " + getString("leave_format") + "#"
                                + mels.getFormatLimit(getInt("leave_format"));
                    }

                    if (mels.isOverLimitPerRequest(this)) {
                        return "R:limit#" + mels.grpRecBranch.getString("limit_per_request");
                    }
                }

                if (mels.isSexValid()) {
                    return "8";
                }
                if (mels.isAbsentTypeNotAvailable(getString("type_absent"))) {
                    return getAbsentTypeNotAvailableMessage();
                }

                CscTime cal_ct_lv = new CscTime();
                CscTime next_ct_lv = new CscTime();
                CscTime now_ct_lv = new CscTime();

                if (mels.empRec != null) {
                    Mtime0 rec = (Mtime0) new InitialRecord(userPro)
                            .getDbRecord("Mtime0");
                    rec.set("time0id", mels.empRec.getString("time0"));
                    rec.set("companyid", userPro.get("companyid"));
                    if (rec.search() == 0) {
                        MyLog.debug("!! Mtime0 not found on employeeid : "
                                + mels.empRec.getString("employeeid"));
                        return "A";
                    } else {

                        CscCalendar csLeave = new CscCalendar(
                                getString("start_date"));
                        CscCalendar cs1 = new CscCalendar(getString("start_date"));
                        CscCalendar cs2 = new CscCalendar(getString("end_date"));
                        if (lv_format == 1) {
                            cs1.decDate();
                        }
                        cs2.incDate();

                        int leaveDayCount = (int) dayForRequest;
                        if (lv_format == 0 && dayForRequest > 1) {
                            cs2.incDate(leaveDayCount);

                            if (leaveDayCount > 15) {
                                cs2.incDate(30);
                            } else {
                                cs2.incDate(leaveDayCount);
                            }

                            set("END_DATE", cs2.getDDMMYYYY());
                        }

                        MyTreeMap trEmpSwipe = new MyTreeMap();
                        rec.setEmpRec(mels.empRec);
                        rec.setEmpSwipeTime(trEmpSwipe);
                        ws = rec.genWorkingShift(new CscCalendar(cs1.getYYYYMMDD()),
                                new CscCalendar(cs2.getYYYYMMDD()), "true");

                        ws.setUProfile(getUProfile());
                        ws.meargeWithShiftTrans(mels.empRec, new CscCalendar(
                                cs1.getTimestamp()), new CscCalendar(cs2
                                        .getTimestamp()));
                        if (ws.isEmpty()) {
                            return "A";
                        }

                        ws.setUProfile(userPro);
                        ws.setEmployeeid(mels.empRec.getString("employeeid"));
                        ws.setEmprec(mels.empRec);
                        ws.adjust();
                        ManageAdjustChangeHoliday mac = new ManageAdjustChangeHoliday(
                                userPro);
                        ws.adjustChangeHoliday(mac.getAdjustChangeHolidayData(ws,
                                mels.empRec), userPro);
                        ws.adjShiftByUserDefind();
                        ws.overlapChecking();
                        ws.createLink();

                        int i = 0;
                        Iterator it = ws.keySet().iterator();
                        if (it.hasNext()) {
                            i++;
                            DayShift ds = (DayShift) ws.get(csLeave.getYYYYMMDD());
                            ds.size();
                            Iterator it_ds = ds.keySet().iterator();
                            if (!it_ds.hasNext()) {
                                return "6";
                            }
                            Shift sh = (Shift) ds.get(it_ds.next());
                            // no shift or holiday

                            if (sh == null || sh.getEventGroup().equals("H")
                                    || sh.getEventGroup().equals("I")) {
                                if(!(lv_format == 1 && (sh.getEventGroup().equals("H")
                                        || sh.getEventGroup().equals("I")))) {
                                    return "6";
                                }
                            }
                            // end no shift or holiday
                            TimeZone tz = sh.getMidDayStop();
                            if (lv_format == 0) {
                                if (i == 1) {
                                    set("START_DATE", sh.get_c_dt_in()
                                            .getYYYYMMDD());
                                    set("START_TIME", sh.get_c_dt_in()
                                            .getCSCTime());
                                    if (getInt("leave_day") == 1) {
                                        set("END_DATE", sh.get_c_dt_out()
                                                .getYYYYMMDD());
                                        set("END_TIME", sh.get_c_dt_out()
                                                .getCSCTime());
                                    }
                                }
                                if (getInt("leave_day") > 1) {
                                    it = ws.keySet().iterator();
                                    i = 0;
                                    while (it.hasNext()) {
                                        String dkey = (String) it.next();
                                        ds = (DayShift) ws.get(dkey);
                                        //กรณี ช่วงลาคร่อมวันหยุด
                                        if (!ds.isEmpty() && !isHolidayShift(ds)) {
                                            if (++i == 1) {
                                                continue;
                                            }
                                            it_ds = ds.keySet().iterator();
                                            if (it_ds.hasNext()) {
                                                sh = (Shift) ds.get(it_ds.next());
                                                if (sh.getEventGroup().equals("T")) {
                                                    set("END_DATE", sh.get_c_dt_out()
                                                            .getYYYYMMDD());
                                                    set("END_TIME", sh.get_c_dt_out()
                                                            .getCSCTime());
                                                    if (i == (int) dayForRequest) {
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                        if (i > 999) {
                                            MyLog.error(" Error in loop count leave day !! ");
                                            break;
                                        }
                                    }
                                }
                            } else if (lv_format == 1) {
                                if (hour > 0) {
                                    hour = mels.getRoudingValue(hour);
                                    ws = checkActualLeaveDate(ws, rec, mels, cs1, cs2);
                                    sh = getShiftMatchWithLeave(ws);

                                    CscCalendar time_in = new CscCalendar( getString("start_date"));
                                    time_in.setCSCTime(getFloat("start_time"));
                                    CscCalendar time_out = new CscCalendar( getString("end_date"));
                                    time_out.setCSCTime(getFloat("end_time"));

                                    CscCalendar break_in = sh.getMidDayStop().getBeginZone();
                                    CscCalendar break_out = sh.getMidDayStop().getEndZone();

                                    CscTime ct_time = new CscTime(getFloat( "START_TIME"));
                                    ct_time.add(hour);

                                    if (ct_time.getFloat() >= 24) {
                                        ct_time.sub(24);
                                        time_out.incDate(1);
                                        time_out.setCSCTime(ct_time.getFloat());
                                        set("END_DATE", time_out.getDDMMYYYY());
                                        set("END_TIME", ct_time.getFloat());
                                    } else {
                                        time_out.setCSCTime(ct_time.getFloat());
                                        set("END_DATE", time_out.getDDMMYYYY());
                                        set("END_TIME", ct_time.getFloat());
                                    }
                                    if (time_in.beforeEquals(break_in) && time_out.afterEquals(break_out)) {
                                        ct_time.add(break_out.subForHour(break_in));
                                        set("END_TIME", ct_time.getFloat());
                                    } else if (time_in.before(break_in) && time_out.before(break_out)&& time_out.afterEquals(break_in)) {
                                        if (!time_out.equals(break_in)) {
                                            ct_time.add(break_out.subForHour(break_in));
                                        }
                                        set("END_TIME", ct_time.getFloat());
                                    } else if (time_out.after(break_out)&& time_in.afterEquals(break_in)
                                            && time_in.before(break_out)) {
                                        if (time_in.before(break_out)) {
                                            set("START_TIME", break_out.getCSCTime());
                                            ct_time = new CscTime(getFloat("START_TIME"));
                                            ct_time.add(hour);
                                        } else if (!time_in.equals(break_out)) {
                                            ct_time.add(break_out.subForHour(break_in));
                                        }
                                        set("END_TIME", ct_time.getFloat());
                                    }
                                    // *** end check break time ****
                                }
                            } else if (lv_format == 2) {
                                CscCalendar cs = tz.getBeginZone();
                                set("START_DATE", sh.get_c_dt_in().getDDMMYYYY());
                                set("START_TIME", sh.get_c_dt_in().getCSCTime());
                                set("END_DATE", cs.getDDMMYYYY());
                                set("END_TIME", cs.getCSCTime());
                            } else if (lv_format == 3) {
                                CscCalendar cs = tz.getEndZone();
                                set("START_DATE", cs.getDDMMYYYY());
                                set("START_TIME", cs.getCSCTime());
                                // check when outtime at pre day
                                if (cs.after(sh.get_c_dt_out())) {
                                    if (it_ds.hasNext()) {
                                        sh = (Shift) ds.get(it_ds.next());
                                        while (!sh.getEventGroup().equals("T")
                                                && it_ds.hasNext()) {
                                            sh = (Shift) ds.get(it_ds.next());
                                            if (sh.getEventGroup().equals("T")) {
                                                break;
                                            }
                                        }
                                    } else {
                                        ds = (DayShift) ws.get(cs.getYYYYMMDD());
                                        Iterator it_ds2 = ds.keySet().iterator();
                                        if (it_ds2.hasNext()) {
                                            sh = (Shift) ds.get(it_ds2.next());
                                            while (!sh.getEventGroup().equals("T")
                                                    && it_ds2.hasNext()) {
                                                sh = (Shift) ds.get(it_ds2.next());
                                                if (sh.getEventGroup().equals("T")) {
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                                set("END_DATE", sh.get_c_dt_out().getDDMMYYYY());
                                if (cs.getCSCTime() == (sh.get_c_dt_out().getCSCTime())) {
                                    set("END_TIME", tmpEndTime);
                                } else {
                                    set("END_TIME", sh.get_c_dt_out().getCSCTime());
                                }
                            } else if (lv_format == 4) {
                                if (getInt("st_period") == 0) {
                                    set("START_TIME", sh.get_c_dt_in().getCSCTime());
                                } else {
                                    set("START_TIME", sh.getMidDayStop().getBeginZone().getCSCTime());
                                }
                                if (getInt("en_period") == 0) {
                                    set("END_TIME",sh.getMidDayStop().getBeginZone().getCSCTime());
                                } else {
                                    set("END_TIME", sh.get_c_dt_out().getCSCTime());
                                }
                            }
                        }
                    }
                }
                if (lv_format == 0) {
                    leaveAllDay = true;
                } else {
                    leaveAllDay = false;
                }
                hm = genRecord(false);
                if (hm.size() == 0) {
                    MyLog.debug("!! Could not gen workshift [hm is empty]!!");
                    return "6";
                }
                int count = 1;

                String s_date = "";
                String e_date = "";
                float s_time = 0;
                float e_time = (float) 23.59;

                day_leave = hm.size();

                Iterator it = hm.keySet().iterator();
                CscCalendar dHisLeave = new CscCalendar();
                CscCalendar endLeaveYear = null;
                if (dayType.equalsIgnoreCase("10")) {
                    endLeaveYear = new CscCalendar(
                            StaticConfig.getConfigCompany(getUProfile(), "TA1004"));
                } else {
                    endLeaveYear = new CscCalendar(
                            StaticConfig.getConfigCompany(getUProfile(), "TA1002"));
                }
                // SBUpdate date start,time start,data end,time end
                while (it.hasNext()) {
                    Integer key = (Integer) it.next();
                    MyHashMap hmDetail = (MyHashMap) hm.get(key);

                    if (hmDetail.get("UPDTYPE").equals("A")) {
                        if(hour_d > 0  && (hour_d < hmDetail.getFloat("LV") || hmDetail.getFloat("LV") == hmDetail.getFloat("HOUR_S"))) {

                            ct_lv.add(hour_s);
                            cal_ct_lv.add(hour_s);
                        } else {
                            String time0Id = hmDetail.getString("time0Id");
                            Object[] lvFixData = getLvFix(time0Id);

                            if(Integer.parseInt(String.valueOf(lvFixData[2])) == 1) { // ตั้งค่าอ้างสิทธิ์ ตามจำนวนที่ขอ

                                ct_lv.add(hmDetail.getFloat("LV"));
                                cal_ct_lv.add(hmDetail.getFloat("LV"));
                                set("leave_hour",ct_lv.getFloat());

                            } else if(Integer.parseInt(String.valueOf(lvFixData[0])) == 0) { // ไม่หักสิทธิ์ ตั้งค่าใน control tr_set_lvfix

                                ct_lv.add(hmDetail.getFloat("LV"));
                                cal_ct_lv.add(hmDetail.getFloat("LV"));

                            } else {

                                ct_lv = new CscTime();
                                cal_ct_lv =  new CscTime();

                                if(getString("leave_format").equals("1")) { // กำหนดใน input leave เลือก format รายชม
                                    ct_lv.add(getFloat("leave_hour"));
                                    cal_ct_lv.add(getFloat("leave_hour"));
                                } else {
                                    ct_lv.add(Float.parseFloat(String.valueOf(lvFixData[1])));
                                    cal_ct_lv.add(Float.parseFloat(String.valueOf(lvFixData[1])));
                                }

                                set("leave_hour",ct_lv.getFloat());
                            }
                        }

                        dHisLeave.setCalendar(hmDetail.getString("docdate"));
                        if (dHisLeave.afterDate(endLeaveYear)) {
                            next_ct_lv.add(cal_ct_lv);
                        } else {
                            now_ct_lv.add(cal_ct_lv);
                        }
                    }
                    // ***** start date,time of all leave date (include H, I )
                    if (count == 1) {
                        s_date = hmDetail.getString("DT_BG");
                        s_time = hmDetail.getFloat("TM_BG");
                    }
                    // just show last day leave
                    e_date = hmDetail.getString("DT_EN");
                    e_time = hmDetail.getFloat("TM_EN");
                    count++;
                    cal_ct_lv.resetTime();
                }

                hour_leave = ct_lv.getFloat();

                set("START_DATE", s_date);
                set("END_DATE", e_date);
                set("START_TIME", s_time);
                set("END_TIME", e_time);

                // return total leave [day#hour] for leave format 4
                if (getInt("leave_format") == 4) {
                    ct_lv = new CscTime();
                    ct_lv.add(Double.parseDouble(calLeaveHour(hm)));
                }

                if (getString("wf_status").equalsIgnoreCase("8")
                        || getString("wf_status").equalsIgnoreCase("9")) {
                    // cal the same id when edit
                } else {
                    boolean allowUsd = isAllowUseLastYearLeave(mels.getEventgrpProp(getString("type_absent")));
                    if ((isUserDefineLeave() && allowUsd) || allowUsd) {
                        int carry_over = 0;
                        int countloop = 0;
                        initBudgetYearList();

                        if (!isAllowUseLastYearLeave(mels.getEventgrpProp(getString("type_absent")))) {
                            set("leave_hour", ct_lv.getFloat());
                            set("leaveused",findBudgetYear(this));
                        } else {//กรณีนับรวมสิทธิปีที่แล้ว
                            setDefaultRequest(true);
                            setDefaultUsedBalance();
                        }

                        SortedSet<String> keys = new TreeSet<String>(hmUserDefineLeave.keySet());

                        Iterator it1 = keys.iterator();
                        CscTime cssum = new CscTime();
                        while (it1.hasNext()) {
                            countloop++;
                            String ykey = (String) it1.next();
                            String[] period = getBudgetYearPeriod(ykey);
                            String[] stUserDefine = hmUserDefineLeave.get(ykey);
                            cssum = new CscTime();

                            if (carry_over > 0) {
                                int userd_min = dhm.DHMToMin(getMinFromUserDefine(stUserDefine), hour_leave);
                                String[] cdhm = dhm.MinToDHM(carry_over + userd_min, hour_d).split(":");

                                stUserDefine[1] = String.valueOf(Integer.parseInt(cdhm[0]));
                                stUserDefine[2] = String.valueOf(Integer.parseInt(cdhm[1]) + "." + cdhm[2]);
                                carry_over = 0;
                            }
                            MyLog.debug("show used from page "+stUserDefine[0]+", "+stUserDefine[1]+", "+stUserDefine[2]+" with key "+ykey);
                            if (hmUserDefineLeave.containsKey(ykey)) {

                                if (!stUserDefine[1].equals("")) {
                                    for (int j = 0; j < Integer.parseInt(stUserDefine[1]); j++) {
                                        cssum.add(hour_s);
                                    }
                                }
                                if (!stUserDefine[2].equals("")) {
                                    cssum.add(Float.parseFloat(stUserDefine[2]));
                                }

                                mels.getAbsentProp().set("yearid", ykey);
                                mels.setYearList(yearid);
                                mels.setEventGrp(getString("type_absent"));
                                mels.setStatus("CAL");
                                mels.initialEventGrp(mels);
                                mels.initialLimit();
                                mels.initialUsedByPeriod(period[0], period[1]);
                                limit = mels.getLimitLeave();
                                limit_times = mels.getLimitAmount();
                                int limit_in_min = dhm.DHMToMin(limit, hour_d);

                                int used = dhm.DHMToMin(
                                        mels.getLeaveUsedByPeriod(
                                                getString("type_absent"), this,
                                                period[0], period[1]), hour_d);
                                int show_used = used;
                                int remainMin = limit_in_min - used;
                                String rm = dhm.MinToDHM(remainMin, hour_d);
                                if (rm.startsWith("-")) {
                                    remainMin = remainMin * (-1);
                                }
                                if (mels.isPrvYearBalance(hmUserDefineLeave)) {
                                    // must be calc userdefine again.(when add
                                    // addtional user defind)
                                    mels.setUserDefineLeave(hmUserDefineLeave);
                                    rm = mels.getRemainLeave(getString("type_absent"),
                                            false);
                                    limit_in_min = dhm.DHMToMin(rm, hour_d);
                                    if (limit_in_min < 0) {
                                        limit_in_min = 0;
                                        MyLog.error(getString("employeeid")
                                                + " limit leave of "
                                                + getString("type_absent")
                                                + " is less than zero !!");
                                    }
                                    used = 0;
                                }

                                int used_count = mels.getAmountLeaveUsedByPeriod(
                                        getString("type_absent"), this, period[0], period[1]);

                                int diff = 0;

                                boolean isUsedCountMoreThanLimitTimes = used_count + 1 > limit_times;

                                if(isSetDefaultRequest) {
                                    if (countloop < keys.size() && used + dhm.timeToMin(cssum.getFloat()) > limit_in_min) {
                                        if(used >= limit_in_min) {
                                            diff = dhm.timeToMin(cssum.getFloat());
                                        } else {
                                            diff = used + dhm.timeToMin(cssum.getFloat()) - limit_in_min;
                                        }
                                        carry_over = diff;
                                        cssum.sub(Float.parseFloat(fs.min2time(diff)));
                                        String d = dhm.MinToDHM(dhm.timeToMin(cssum.getFloat()), hour_d);
                                        String[] dt = d.split(":");
                                        if (Double.parseDouble(fs.min2time(diff)) >= hour_d) {
                                            stUserDefine[1] = String.valueOf(Integer.parseInt(dt[0]));
                                            stUserDefine[2] = String.valueOf(Integer.parseInt(dt[1])) + "." + dt[2];
                                        } else {
                                            stUserDefine[1] = String.valueOf(Integer.parseInt(dt[0]));
                                            stUserDefine[2] = String.valueOf(Integer.parseInt(dt[1])) + "." + dt[2];
                                        }

                                    } else if (countloop == 1 && remainMin == 0) {
                                        carry_over = dhm.timeToMin(cssum.getFloat());
                                        cssum.sub(Float.parseFloat(fs.min2time(carry_over)));
                                        String d = dhm.MinToDHM(dhm.timeToMin(cssum.getFloat()), hour_d);
                                        String[] dt = d.split(":");
                                        if (Double.parseDouble(fs.min2time(carry_over)) >= hour_d) {
                                            stUserDefine[1] = String.valueOf(Integer.parseInt(dt[0]));
                                            stUserDefine[2] = String.valueOf(Integer.parseInt(dt[1])) + "." + dt[2];
                                        } else {
                                            stUserDefine[1] = String.valueOf(Integer.parseInt(dt[0]));
                                            stUserDefine[2] = String.valueOf(Integer.parseInt(dt[1])) + "." + dt[2];
                                        }
                                    }

                                    if (countloop == 1 && isUsedCountMoreThanLimitTimes) {
                                        isUsedCountMoreThanLimitTimes = false;
                                    }
                                }

                                if (used + dhm.timeToMin(cssum.getFloat()) > limit_in_min || isUsedCountMoreThanLimitTimes) {
                                    int count1 = limit_times
                                            - (used_count + 1);
                                    count1 = count1 < 0 ? 0 : count1;

                                    if (countloop == keys.size()) {
                                        return getResultMessage(desc_leave, getInt("leave_day"), "0", limit, dhm.MinToDHM(show_used, hour_d), rm);
                                    }

                                    if (userPro.get("lang").equalsIgnoreCase("tha")) {
                                        String leaveAlert = "คุณไม่สามารถลา " + desc_leave + " " + dhm.MinToDHM(dhm.timeToMin(cssum.getFloat()), hour_d) + " วัน"
                                                + " ได้เนื่องจาก"
                                                + "\nสิทธิการลา คงเหลือมีเพียง " + rm + " วัน ในปี "
                                                + ykey + " (สิทธิปีก่อนสามารถใช้สูงสุด  "
                                                + (mels.isPrvYearBalance(hmUserDefineLeave) ? mels.getEventgrpProp(getString("type_absent")).getString("ps_over_max") + " วัน)"
                                                        : "")
                                                + ((mels.isPrvYearBalance(hmUserDefineLeave)) ? "" : "\n\n[***หมายเหตุ***]\nคุณมีสิทธิการลาของปี  " + ykey + " จำนวน "
                                                        + limit + " (วัน:ชม:นาที)" + "\nคุณใช้สิทธิการลาไปแล้ว " + dhm.MinToDHM(show_used, hour_d) + " (วัน:ชม:นาที)")
                                                +"";
                                        return "7 : " + leaveAlert;
                                    } else {
                                        String leaveAlert = "You can not take leave for " + dhm.MinToDHM(dhm.timeToMin(cssum.getFloat()), hour_d) + " day(s) because"
                                                + "\nyour leave privillege remain " + rm + " day(s) in "
                                                + ykey + (mels.isPrvYearBalance(hmUserDefineLeave) ? " (max carry over is " + mels.getEventgrpProp(getString("type_absent")).getString("ps_over_max") + " day)": "")
                                                + ((mels.isPrvYearBalance(hmUserDefineLeave)) ? "" : "\n\n[***Remains***]\nYour leave privillege is " + limit + " (DD:HH:MM) in " + ykey
                                                + "\nYou have took leave for " + dhm.MinToDHM(show_used, hour_d) + " day.")
                                                + "";
                                        return "7 : " + leaveAlert;
                                    }
                                }
                            }
                        } //while
                    }

                    else if (isAcrossBudgetYear(hm)) {
                        Iterator it1 = hmLeaveList.keySet().iterator();
                        CscTime cssum = new CscTime();
                        while (it1.hasNext()) {
                            String ykey = (String) it1.next();
                            HashMap hmLeave = (HashMap) hmLeaveList.get(ykey);
                            Iterator ith = hmLeave.keySet().iterator();
                            String dateKey = "";
                            String[] yearPeriod;
                            String yStart = "";
                            String yEnd = "";
                            while (ith.hasNext()) {
                                dateKey = (String) ith.next();
                                yearPeriod = ((String) hmLeave.get(dateKey))
                                        .split(":");
                                yStart = yearPeriod[0];
                                yEnd = yearPeriod[1];
                                cssum.add(hour_s);

                            }
                            mels.getAbsentProp().set("yearid", ykey);
                            mels.setEventGrp(getString("type_absent"));
                            mels.initialEventGrp(mels);
                            mels.initialLimit();
                            mels.initialUsedByPeriod(yStart, yEnd);
                            limit = mels.getLimitLeave();
                            limit_times = mels.getLimitAmount();
                            int limit_in_min = dhm.DHMToMin(limit, hour_d);
                            int used = dhm.DHMToMin(
                                    mels.getLeaveUsedByPeriod(
                                            getString("type_absent"), this, yStart,
                                            yEnd), hour_d);
                            int remainMin = limit_in_min - used;

                            String rm = dhm.MinToDHM(remainMin,hour_d);
                            if (rm.startsWith("-")) {
                                remainMin = remainMin * (-1);
                            }
                            int used_count = mels.getAmountLeaveUsedByPeriod( getString("type_absent"), this, yStart, yEnd);
                            if (used + dhm.timeToMin(cssum.getFloat()) > fs.DhmToM(limit, hour_d)  || used_count + 1 > limit_times) {
                                int count1 = limit_times - (used_count + 1);
                                count1 = count1 < 0 ? 0 : count1;
                                return getResultMessage(desc_leave, hmLeave.size(), ykey, limit, dhm.MinToDHM(used, hour_d), fs.MTODhm(remainMin));
                            }
                        }
                    } else {
                        // ---default
                        int used = 0;
                        String rm = "";
                        int remainMin = 0;
                        int used_count = 0;

                        CscCalendar dHisLeave1 = new CscCalendar(
                                getString("start_date"));
                        CscCalendar endLeaveYear1 = null;
                        if (dayType.equalsIgnoreCase("10")) {
                            endLeaveYear1 = new CscCalendar(
                                    StaticConfig.getConfigCompany(getUProfile(),
                                            "TA1004"));
                        } else {
                            endLeaveYear1 = new CscCalendar(
                                    StaticConfig.getConfigCompany(getUProfile(),
                                            "TA1002"));
                        }

                        if (dHisLeave1.afterDate(endLeaveYear1)) {
                            ManageEmpLeaveStat nex_mels = new ManageEmpLeaveStat(
                                    userPro, getString("employeeid"), this);
                            nex_mels.getAbsentProp().set("yearid",
                                    mels.next_yearid);
                            nex_mels.setEventGrp(getString("type_absent"));
                            nex_mels.initialEventGrp(nex_mels);
                            limit = nex_mels.getLimitLeave();
                            limit_times = nex_mels.getLimitAmount();
                            used = dhm.DHMToMin(nex_mels.getLeaveUsed(
                                    getString("type_absent"), this), Double
                                    .toString(hour_d));
                            rm = nex_mels.getRemainLeave(getString("type_absent"));
                            remainMin = dhm.DHMToMin(rm, Double
                                    .toString(hour_d));
                            used_count = nex_mels.getAmountLeaveUsed(
                                    getString("type_absent"), this);
                        } else {
                            limit = mels.getLimitLeave();
                            limit_times = mels.getLimitAmount();
                            used = dhm.DHMToMin(mels.getLeaveUsed(
                                    getString("type_absent"), this), Double
                                    .toString(hour_d));
                            rm = mels.getRemainLeave(getString("type_absent"));

                            if (mels
                                    .getLeavePropData(getString("type_absent"))
                                    .getString("ps_over_avi").equals("1")
                                    || mels.getLeavePropData(
                                            getString("type_absent"))
                                            .getString("daytype").equals(ANNUAL)) {
                                ManageEmpLeaveStat prv_mels = new ManageEmpLeaveStat(
                                        userPro, getString("employeeid"), this);
                                prv_mels.getAbsentProp().set("yearid",
                                        mels.prev_yearid);
                                prv_mels.setEventGrp(getString("type_absent"));
                                prv_mels.initialEventGrp(prv_mels);
                                rm = prv_mels.getRemainLeave(getString("type_absent"));
                            }

                            remainMin = dhm.DHMToMin(rm, Double
                                    .toString(hour_d));
                            used_count = mels.getAmountLeaveUsed(getString("type_absent"), this);

                        }
                        if (used + dhm.timeToMin(ct_lv.getFloat()) > fs
                                .DhmToM(limit, hour_d) || used_count + 1 > limit_times) {
                            int count1 = limit_times - (used_count + 1);
                            count1 = count1 < 0 ? 0 : count1;
                            return getResultMessage(desc_leave, day_leave, "0", limit, dhm.MinToDHM(used, hour_d), fs.MTODhm(remainMin));
                        }

                    }
                }
            } catch (Exception e) {
                MyLog.error(this, e);
            }
            String d_limit = "";
            try {
                int x = fs.DhmToM(this.used);
                int l = fs.Tm_To_Min(Double.parseDouble(String
                        .valueOf(hour_leave)));
                d_limit = fs.MTODhm((x + l), hour_d);
            } catch (Exception e) {
                MyLog.debug(this, e);
            }

            try {
                CscCalendar csBegin = new CscCalendar(getString("start_date"));
                csBegin.setCSCTime(getFloat("start_time"));
                CscCalendar csEnd = new CscCalendar(getString("end_date"));
                csEnd.setCSCTime(getFloat("end_time"));
                if (csEnd.before(csBegin)) {
                    csEnd.incDate();
                    set("END_DATE", csEnd.getDDMMYYYY());
                }
            } catch (Exception e) {
                MyLog.debug(this, e);
            }
            // does not permit leave request over date
            if (chkLeaveSameDay(hm)) {
                return "1";
            }

            CscCalendar startDateReturn = new CscCalendar(getString("START_DATE"));
            CscCalendar endDateReturn = new CscCalendar(getString("END_DATE"));

            if (getInt("leave_format") == 4) {
                String[] time = dhm.MinToDHM(fs.Tm_To_Min(Double.parseDouble(calLeaveHour(hm))),hour_d).split(":");

                String rtn = result + "_" + day_leave + "_" + d_limit + "#"
                        + startDateReturn.getDDMMYYYY() + "#" + endDateReturn.getDDMMYYYY() + "#"
                        + df.format(getDouble("START_TIME")) + "#" + df.format(getDouble("END_TIME"))
                        + "#" + Integer.parseInt(time[0]) + "#" + Float.parseFloat(time[1] + "." + time[2])
                        + "#" + getUpdateLeaveUsed(this.hmUserDefineLeave)
                        + strForHTML;
                System.out.println(">>> return cal 00: "+rtn);
                return rtn;

            } else {
                String rtn = result + "_" + day_leave + "_" + d_limit + "#"
                        + startDateReturn.getDDMMYYYY()
                        + "#" + endDateReturn.getDDMMYYYY()
                        + "#" + df.format(getDouble("START_TIME"))
                        + "#" + df.format(getDouble("END_TIME"))
                        + "#" + hour + "#" + ct_lv.getFloat()
                        + "#" + getUpdateLeaveUsed(this.hmUserDefineLeave)
                        + strForHTML;
                System.out.println(">>> return cal : "+rtn);
                return rtn;
            }
        }
        return "0";
    }
}
