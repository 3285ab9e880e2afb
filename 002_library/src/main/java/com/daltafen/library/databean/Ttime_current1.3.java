package com.daltafen.library.databean;
import com.daltafen.library.database.DataSet;
import com.daltafen.library.database.FieldManager;
import com.daltafen.library.database.MyHashMap;
import com.daltafen.library.database.StaticConfig;
import com.daltafen.library.formula.FormulaString;
import com.daltafen.library.process.RoundingTime;
import com.daltafen.library.service.ServiceTimeWorking;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.RecordCmp;
import com.daltafen.library.utilities.CheckNull;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.CscTime;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utility.DiffTime;
import java.text.DecimalFormat;
import java.util.HashMap;

public class Ttime_current1 extends RecordCmp {

    HashMap hm = new HashMap();
    private MyHashMap hmTime;
    private DecimalFormat df = new DecimalFormat("0.00");

    // Deducts the STP_OT break from the overtime when the clocked time spans the shift end
    private float deductBreak(float ot_after) {
        try {
            // Any failure here is logged and the overtime is returned unchanged. That includes no
            // hmTime entry for time0id and an STP_OT value that cannot be parsed.
            MyHashMap hmTmp = (MyHashMap) hmTime.get(getString("time0id"));
            float stp_ot  = Float.valueOf(hmTmp.get("STP_OT").toString());
            CscCalendar csshstart = getCscCalendar("sh_dt_bg");
            csshstart.setCSCTime(getFloat("sh_tm_bg"));
            CscCalendar csshend = getCscCalendar("sh_dt_en");
            csshend.setCSCTime(getFloat("sh_tm_en"));
            CscCalendar cscstart = getCscCalendar("c_dt_bg");
            cscstart.setCSCTime(getFloat("c_tm_bg"));
            CscCalendar cscend = getCscCalendar("c_dt_en");
            cscend.setCSCTime(getFloat("c_tm_en"));
            // The deduction applies only when clock-in is at or before the shift end and clock-out
            // is after it, so the clocked span crosses the shift end.
            if ((cscstart.beforeEqualsDateTime(csshend) && cscend.afterDateTime(csshend))) {
                if (ot_after >= stp_ot){
                    // The subtraction uses CscTime instead of plain float subtraction, so the
                    // result follows CscTime's time arithmetic.
                    CscTime c2 = new CscTime(ot_after);
                    c2.sub(stp_ot);
                    ot_after = c2.getFloat();
                } else {
                    ot_after = 0;
                }
            }
        } catch (Exception e) {
            MyLog.error(this, e);
        }
        return ot_after;
    }

    private String sqlValue(String value) {
        // This doubles single quotes for an SQL string literal, so O'Neil becomes O''Neil. A null
        // value becomes the text "null".
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Returns the absolute value. -0.0 is returned as is, because it does not compare below 0.
     */
    private float changSignNumber(float data) {
        if (data < 0) {
            return data * -1;
        } else {
            return data;
        }
    }

    private double changSignNumber(double data) {
        if (data < 0) {
            return data * -1;
        } else {
            return data;
        }
    }

    @Override
    public FieldManager getField(String fieldName) {
        // A "__language" request parameter takes precedence over the user profile language.
        String Lang = param.containsKey("__language")?(String) param.get("__language"):(String) getUProfile().get("lang");
        String fieldCal =
                ",tmp_actual_late,tmp_late,tmp_leave,tmp_otwork,late_type,tmp_otbefore,tmp_otafter,"
                + "late_noround,leave_noround,ac_ot_noround,ot_before_noround,ot_after_noround,";
        FieldManager fm = super.getField(fieldName);
        // The list starts and ends with commas and the name is wrapped in commas, so only whole
        // names match: "late" does not hit "tmp_late". The match ignores case.
        if (fieldCal.toLowerCase().indexOf(","+fieldName.toLowerCase() + ",") > -1) {
            // calculated values are filled lazily by calulateDayTran()
            if (hm.isEmpty()) {
                calulateDayTran();
            }

            double data = 0;
            if (hm.containsKey(fieldName.toLowerCase())) {
                // A name with no entry in hm is reported as 0. Stored values must be Double or
                // this cast throws ClassCastException.
                data = (Double) hm.get(fieldName.toLowerCase());
            }
            // The field is recreated as a String field even though it is set with a double.
            fm = initField("String", "", 100, 0, "");
            fm.setWorking(true);
            fm.setUProfile(userPro);
            fm.setDescription(fieldName);
            fm.setName(fieldName.toLowerCase());
            fm.set(data);
        } else if (fieldName.equalsIgnoreCase("action")) {
            // action() runs as a side effect, and the field from super.getField is returned
            // unchanged.
            action();
        } else if (fieldName.equalsIgnoreCase("simhour_d")) {
            fm = initField("simhour_d");
            double data = 0;
            // getSimHour returns an empty string when the lookup fails, and parseDouble then
            // throws NumberFormatException to the caller.
            data = getDouble("hour_d")+Double.parseDouble(getSimHour());
            fm.set(data);
        } else if (fieldName.equalsIgnoreCase("countEmpBu1")) {
            fm = initField("countEmpBu1");
        } else if (fieldName.equalsIgnoreCase("countEmpBu2")) {
            fm = initField("countEmpBu2");
        } else if (fieldName.equalsIgnoreCase("countEmpBu3")) {
            fm = initField("countEmpBu3");
        } else if (fieldName.equalsIgnoreCase("countEmpBu4")) {
            fm = initField("countEmpBu4");
        } else if (fieldName.equalsIgnoreCase("countEmpBu5")) {
            fm = initField("countEmpBu5");
        } else if (fieldName.equalsIgnoreCase("countEmpBranch")) {
            fm = initField("countEmpBranch");
        } else if (fieldName.equalsIgnoreCase("countEmpJob")) {
            fm = initField("countEmpJob");
        } else if (fieldName.equalsIgnoreCase("countEmpPosition")) {
            fm = initField("countEmpPosition");
        } //sumOt
        else if (fieldName.equalsIgnoreCase("sumOt")) {
            fm = initField("sumOt");
            FormulaString fs = new FormulaString();
            int ot1 = 0, ot2 = 0, ot3 = 0, ot5 = 0;
            double otsum = 0;
            // Each value is converted to minutes before summing and converted back afterwards, so
            // time values are never added directly. Only ot1, ot2, ot3 and ot5 are included. An
            // empty value makes Double.valueOf throw.
            ot1 = fs.Tm_To_Min(Double.valueOf(getString("ot1")));
            ot2 = fs.Tm_To_Min(Double.valueOf(getString("ot2")));
            ot3 = fs.Tm_To_Min(Double.valueOf(getString("ot3")));
            ot5 = fs.Tm_To_Min(Double.valueOf(getString("ot5")));
            otsum = Double.valueOf(fs.Min_to_tm(ot1 + ot2 + ot3 + ot5));
            fm.set(otsum);
        } else if (fieldName.equalsIgnoreCase("timeoutsubin")) {
            try {
                CscCalendar time_in = new CscCalendar(getString("m_dt_bg"));
                time_in.setCSCTime(getFloat("m_tm_bg"));
                CscCalendar time_out = new CscCalendar(getString("m_dt_en"));
                time_out.setCSCTime(getFloat("m_tm_en"));
                CscCalendar break_in = new CscCalendar(getString("dt_breakin"));
                break_in.setCSCTime(getFloat("tm_breakin"));
                CscCalendar break_out = new CscCalendar(getString("dt_breakout"));
                break_out.setCSCTime(getFloat("tm_breakout"));
                DiffTime dt = new DiffTime();
                float time = dt.TimeOutDiffTimeIn(time_in, time_out, break_in, break_out);
                fm = initField("String", "", 100, 0, "");
                fm.setWorking(true);
                fm.setUProfile(userPro);
                fm.setDescription(fieldName);
                fm.setName(fieldName.toLowerCase());
                // The float goes through its string form before formatting to two decimals, so 1.5
                // becomes "1.50".
                fm.set(df.format(Double.parseDouble(String.valueOf(time))));
            } catch (Exception e) {
                MyLog.error(this, e);
            }
        } else if (fieldName.toLowerCase().indexOf("leaveremain_") > -1) {
            fm = initField("Float", fieldName, 20, 0, "LEAVE REMAIN");
            fm.setWorking(true);
            ServiceTimeWorking st = new ServiceTimeWorking();
            st.setUProfile(userPro);
            // The leave type is everything after the first underscore, so "leaveremain_AL" gives
            // "AL".
            String lv_type = fieldName.substring(fieldName.indexOf("_") + 1, fieldName.length());
            fm.set(st.getLeaveRemain(getString("employeeid"), lv_type));
        } else if (fieldName.toLowerCase().indexOf("leaveuse_") > -1) {
            fm = initField("Float", fieldName, 20, 0, "LEAVE USE");
            fm.setWorking(true);
            ServiceTimeWorking st = new ServiceTimeWorking();
            st.setUProfile(userPro);
            String lv_type = fieldName.substring(fieldName.indexOf("_") + 1, fieldName.length());
            CscCalendar cscLeaveStart = new CscCalendar(StaticConfig.getConfigCompany(userPro, "ta1001"));
            CscCalendar cscLeaveEnd = new CscCalendar(StaticConfig.getConfigCompany(userPro, "ta1002"));
            fm.set(st.getTimeLeaveUse(getString("employeeid"), cscLeaveStart.getYYYYMMDD(), cscLeaveEnd.getYYYYMMDD(), lv_type));
        } else if (fieldName.toLowerCase().indexOf("curlvuse_") > -1) {
            fm = initField("Float", fieldName, 20, 0, "CURRENT LEAVE USE");
            fm.setWorking(true);
            ServiceTimeWorking st = new ServiceTimeWorking();
            st.setUProfile(userPro);
            // "curlvuse_AL" counts usage up to the period end in config ta1002.
            // "curlvuse_AL_<date>" counts up to that date instead. Parts after the third are
            // ignored, so a leave type cannot contain an underscore.
            String[] dataFromFormula = fieldName.split("_");
            String lv_type = "", curDate = "";
             
            if(dataFromFormula.length<3){
                lv_type = dataFromFormula[1]; 
                curDate = StaticConfig.getConfigCompany(userPro, "ta1002");                  
            }else{
                lv_type = dataFromFormula[1]; 
                curDate = dataFromFormula[2];
            }
            
            CscCalendar cscLeaveStart = new CscCalendar(StaticConfig.getConfigCompany(userPro, "ta1001"));
            CscCalendar cscLeaveEnd = new CscCalendar(curDate);
            fm.set(st.getTimeLeaveUse(getString("employeeid"), cscLeaveStart.getYYYYMMDD(), cscLeaveEnd.getYYYYMMDD(), lv_type));
            
        } else if (fieldName.toLowerCase().indexOf("curvacuse_") > -1) {
            fm = initField("Float", fieldName, 20, 0, "CURRENT VACATION USE");
            fm.setWorking(true);
            ServiceTimeWorking st = new ServiceTimeWorking();
            st.setUProfile(userPro);
            // This follows the same pattern as curlvuse_, with ta1004 as the default end and
            // ta1003 as the start.
            String[] dataFromFormula = fieldName.split("_");
            String lv_type = "", curDate = "";
              
            if(dataFromFormula.length<3){
                lv_type = dataFromFormula[1]; 
                curDate = StaticConfig.getConfigCompany(userPro, "ta1004");                  
            }else{
                lv_type = dataFromFormula[1]; 
                curDate = dataFromFormula[2];
            }
            
            CscCalendar cscVacationStart = new CscCalendar(StaticConfig.getConfigCompany(userPro, "ta1003"));
            CscCalendar cscVacationEnd = new CscCalendar(curDate);
            fm.set(st.getTimeLeaveUse(getString("employeeid"), cscVacationStart.getYYYYMMDD(), cscVacationEnd.getYYYYMMDD(), lv_type));
        } else if (fieldName.toLowerCase().indexOf("vacationuse_") > -1) {
            fm = initField("Float", fieldName, 20, 0, "VACATION USE");
            fm.setWorking(true);
            ServiceTimeWorking st = new ServiceTimeWorking();
            st.setUProfile(userPro);
            String lv_type = fieldName.substring(fieldName.indexOf("_") + 1, fieldName.length());
            CscCalendar cscVacationStart = new CscCalendar(StaticConfig.getConfigCompany(userPro, "ta1003"));
            CscCalendar cscVacationEnd = new CscCalendar(StaticConfig.getConfigCompany(userPro, "ta1004"));
            fm.set(st.getTimeLeaveUse(getString("employeeid"), cscVacationStart.getYYYYMMDD(), cscVacationEnd.getYYYYMMDD(), lv_type));
        } else if (fieldName.toLowerCase().indexOf("timelate") == 0) {
            fm = initField("Float", fieldName, 20, 0, "TIME LATE");
            fm.setWorking(true);
            ServiceTimeWorking st = new ServiceTimeWorking();
            st.setUProfile(userPro);
            String[] dataFromFormula = fieldName.split("_");
            String curDate = "";
             
            if(dataFromFormula.length<2){
                curDate = StaticConfig.getConfigCompany(userPro, "ta1002");                  
            }else{
                curDate = dataFromFormula[1];
            }
            
            CscCalendar cscLateStart = new CscCalendar(StaticConfig.getConfigCompany(userPro, "ta1001"));
            CscCalendar cscLateEnd = new CscCalendar(curDate);
            fm.set(st.getTimeLate(getString("employeeid"), cscLateStart.getYYYYMMDD(), cscLateEnd.getYYYYMMDD()));
        } else if (fieldName.equalsIgnoreCase("EVENTGRP1DESC")) {
            fm = initField("String", fieldName, 80, 0, "EVENTGRP1DESC");
            fm.setWorking(true);
            fm.setUProfile(userPro);
            try {
                DbInquiry branchid = new InitialInquiry(getUProfile()).getDbInquiry("memployee");
                branchid.setColumn("*");
                branchid.setFilter("employeeid='" + sqlValue(getString("employeeid")) + "'");
                branchid.refresh();
                branchid.next();

                DbInquiry eventgrp1 = new InitialInquiry(getUProfile()).getDbInquiry("MEVENTGRP1");
                eventgrp1.setColumn("eventgrpid,branchid,tdesc,edesc");
                eventgrp1.setFilter("branchid='" + sqlValue(branchid.getString("branchid")) + "' and eventgrpid='" + sqlValue(getString("eventgrp")) + "'");
                eventgrp1.refresh();
                eventgrp1.next();
                // Only "eng" selects the English description. Every other language gets tdesc.
                if (Lang.equalsIgnoreCase("eng")) {
                    fm.set(eventgrp1.getString("edesc"));
                } else {
                    fm.set(eventgrp1.getString("tdesc"));
                }
            } catch (Exception ex) {
                MyLog.error(this, ex);
            }
        } else if (fieldName.equalsIgnoreCase("LEAVE_TABSENT_NSTDA")) {
            fm = initField("String", fieldName, 20, 0, "LEAVE_TABSENT_NSTDA");
            fm.setWorking(true);
            String absent = "";
            CheckNull chk = new CheckNull();
            CscCalendar date2 = new CscCalendar(getString("dateid"));
            String sql = "select ev.tdesc as tdesc,ev.edesc as edesc,tab.start_date , tab.end_date as end_date "
                    + "from TABSENT_NSTDA tab "
                    + "left join MEVENTGRP ev on tab.TYPE_ABSENT = ev.EVENTGRPID  "
                    + "where EMPLOYEEID='" + sqlValue(getString("employeeid")) + "'";
            String dbName = getUProfile().getDbName();
            String tableName = "TABSENT_NSTDA";
            try {
                DataSet ds = new DataSet(sql, dbName, tableName);
                ds.initConnection(getUProfile());
                // Every absence row is checked, and both date bounds are inclusive. When several
                // ranges cover the date, the last matching row wins.
                while (ds.next()) {
                    CscCalendar st = new CscCalendar(chk.chkNullString(ds.getString("start_date")));
                    CscCalendar en = new CscCalendar(chk.chkNullString(ds.getString("end_date")));
                    if (date2.afterEqualsDate(st) && date2.beforeEqualsDate(en)) {
                        // This branch uses the profile language: "THA" gives the Thai text and
                        // anything else the English text. EVENTGRP1DESC instead checks the
                        // resolved language for "eng" and defaults to Thai.
                        if (getUProfile().get("lang").equalsIgnoreCase("THA")) {
                            absent = chk.chkNullString(ds.getString("tdesc"));
                        } else {
                            absent = chk.chkNullString(ds.getString("edesc"));
                        }
                    }
                }
            } catch (Exception e) {
                // On failure the field is set to an empty string.
                e.printStackTrace();
            }
            fm.set(absent);
        }
        return fm;
    }

    private String getSimHour() {
        String hr = "";
        DbInquiry inq = null;
        try {
            CscCalendar cs = new CscCalendar(getString("dateid"));
            String sql = "employeeid='" + sqlValue(getString("employeeid")) + "' and companyid='" + sqlValue(getString("companyid")) + "' and dateid='" + sqlValue(cs.getYYYYMMDD()) + "'";

            inq = new InitialInquiry(userPro).getDbInquiry();
            inq.setParam(param);
            inq.setSchemaName(userPro.getSchemaName());
            // Only the first history row for this employee, company and date is read.
            inq.initMyTable("Ttime_history1", sql, "");
            inq.setColumn("*");
            inq.refresh();
            inq.next();
            hr = inq.getString("hour_d");
        } catch (Exception e) {
            MyLog.error(this, e);
        } finally {
            try {
                // If the failure happened before inq was assigned, this throws
                // NullPointerException, which is caught and logged.
                inq.closeConnection();
            } catch (Exception e) {
                MyLog.error(this, e);
            }
        }
        // Returns an empty string when the lookup fails.
        return hr;
    }

    private void setEmployeeDetail() {
        try {
            DbRecord rec = getEmpRecord();
            set("emp_position", rec.getString("emp_position"));
            set("emp_group", rec.getString("emp_group"));
            set("branch", rec.getString("branch"));
            set("jobcode", rec.getString("job"));
            set("bu1", rec.getString("bu1"));
            set("bu2", rec.getString("bu2"));
            set("bu3", rec.getString("bu3"));
            set("bu4", rec.getString("bu4"));
            set("bu5", rec.getString("bu5"));
            set("bossid", rec.getString("bossid"));
            set("emp_level", rec.getString("emp_level"));
            set("costcenter", rec.getString("costcenter"));
            set("salatype", rec.getString("salatype"));
            set("currency", rec.getString("costcenter"));

            set("salary", rec.getString("salary"));
            set("every", rec.getString("emp_every"));

            set("workarea", rec.getString("workarea"));
            // daytype is derived from the weekday of dateid.
            CscCalendar csc = new CscCalendar(getString("dateid"));
            set("daytype", csc.getCSCDOW());
        } catch (Exception e) {
            // A failure part way through leaves the fields set before it in place.
            MyLog.error(this, e);
        }
    }

    public double getRoudingValue(String roundid, double value) {
        double result = 0.0;
        try {
            RoundingTime rt = new RoundingTime(roundid, value);
            rt.setUProfile(userPro);
            result = rt.getRounding();
        } catch (Exception e) {
            MyLog.error(this, e);
        }

        // Returns 0.0 when rounding fails, not the unrounded value.
        return result;
    }
}
