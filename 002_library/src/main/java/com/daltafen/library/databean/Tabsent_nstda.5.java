package com.daltafen.library.databean;

import com.daltafen.library.database.MyHashMap;
import com.daltafen.library.database.StaticConfig;
import com.daltafen.library.mail.SendMail;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialEnvironment;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.session.RecordCmp;
import com.daltafen.library.timeattendance.DayShift;
import com.daltafen.library.timeattendance.Shift;
import com.daltafen.library.timeattendance.TimeZone;
import com.daltafen.library.timeattendance.WorkingShift;
import com.daltafen.library.util.download.Downloadfile;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.MyTreeMap;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;

public class Tabsent_nstda extends RecordCmp {

    private DecimalFormat df = new DecimalFormat("0.00");
    private String old_start_date = "";
    private String old_end_date = "";
    private float old_start_time = 0;
    private float old_end_time = 0;
    private String old_startdate = "";
    private String old_enddate = "";
    private String sendmail = "";
    private String sendworkflow = "";
    private InitialEnvironment env = new InitialEnvironment("GLOBAL");
    private Hashtable meventDesc = null;

    @Override
    protected boolean preUpdateTrigger() throws Exception {
        boolean result = super.preUpdateTrigger();
        // A false from forceDeleteAbsent cancels the update before anything else runs. The result
        // of super.preUpdateTrigger does not short-circuit: the steps below still run and its
        // value is returned at the end.
        if (!forceDeleteAbsent()) {
            return false;
        }
        delDataTleaveSummary(this);  //<<--- ลบข้อมูล TLEAVESUMMARY
        setEmployeeDetail();   //<<--- ใส่ BU ให้ Record ที่จะ Save
        // This reads the stored row before the update is written, so old_startdate, old_enddate
        // and the old times hold the pre-edit values used in the edit mail.
        setOldData();
        //check การส่งเมล
        if (param != null && param.containsKey("__sendmail") && ((String) param.get("__sendmail")).equals("1")) {
            sendmail = "1";
        }
        if (param != null && param.containsKey("__sendworkflow")) {
            if (((String) param.get("__sendworkflow")).equals("1")) {
                sendworkflow = "1";
            } else {
                sendworkflow = "0";
            }
        }
        return result;
    }

    @Override
    public int search() {
        int result = super.search();
        // The old dates are captured only when exactly one row was found. They feed the cancel
        // text and the plain edit text, unlike the old_startdate fields filled by setOldData.
        if(result == 1){
            old_start_date = getString("start_date");
            old_end_date = getString("end_date");
        }
        return result;
    }
    
    private void sendMail() {
        if (meventDesc == null) {
            getMeventgrp();
        }

        String isNSTDASite = "";
        try {
            // On failure isNSTDASite stays "", so the short plain message is used.
            isNSTDASite = StaticConfig.getConfigCompany(userPro, "ta1012");
        } catch (Exception e) {
            MyLog.error("ERROR !!! Find Config TA1012 not found : is use for calculate flex time ExampleOrg");
        }

        try {
            DbInquiry inqEmp = new InitialInquiry(userPro).getDbInquiry();
            inqEmp.setParam(param);
            inqEmp.setSchemaName(userPro.getSchemaName());
            // quotes are doubled so the value cannot break out of the SQL literal
            inqEmp.initMyTable("Memployee", "employeeid='" + String.valueOf(getString("employeeid")).replace("'", "''") + "'", "");
            inqEmp.setColumn("employeeid, runno, companyid, email");
            inqEmp.refresh();
            if (inqEmp.next()) {
                // An employee with an empty email gets no mail.
                if (!inqEmp.getString("email").equals("")) {
                    String from = "";
                    String to = inqEmp.getString("email");
                    String bcc = "";
                    String subject = "Mail From HR [Leave Edit]";
                    String mail_content = "";

                    // wf_status 8 or 9 produces the cancel message; every other status produces
                    // the edit message.
                    if (!getString("wf_status").equalsIgnoreCase("8") && !getString("wf_status").equalsIgnoreCase("9")) {
                        boolean isDay = false;
                        if (isNSTDASite.equals("1")) {
                            String typeLv = getString("LEAVE_FORMAT");
                            // LEAVE_FORMAT 0 or 4 counts as a day leave. It shows LEAVE_DAY and
                            // "-" for hours; other formats show "-" for days and LEAVE_HOUR.
                            isDay = (getString("LEAVE_FORMAT").equalsIgnoreCase("0") || getString("LEAVE_FORMAT").equalsIgnoreCase("4")) ? true : false;

                            mail_content = "ตามที่ท่านได้ขอแก้ใบลา " + meventDesc.get(getString("type_absent")) + "\n";
                            // The old times are floats, so they print in Float.toString form, e.g.
                            // 8.5 prints as "8.5".
                            mail_content += "ตั้งแต่วันที่ " + old_startdate + " เวลา " + old_start_time + " น."
                                    + "ถึง วันที่ " + old_enddate + " เวลา " + old_end_time + " น."
                                    + "\n"
                                    + "จำนวน " + ((isDay) ? getString("LEAVE_DAY") : "-") + " วัน "
                                    + ((!isDay) ? getString("LEAVE_HOUR") : "-") + " ชั่วโมง ได้รับการแก้ไขดังนี้ \n";

                            mail_content += "ใบลา " + meventDesc.get(getString("type_absent"))
                                    + "ตั้งแต่วันที่ " + getString("start_date") + " เวลา " + getString("start_time") + " น."
                                    + "ถึง วันที่ " + getString("start_date") + " เวลา " + getString("end_time") + " น."
                                    + "\n"
                                    + "จำนวน " + ((isDay) ? getString("LEAVE_DAY") : "-") + " วัน "
                                    + ((!isDay) ? getString("LEAVE_HOUR") : "-") + " ชั่วโมง สามารถตรวจสอบเอกสารได้ที่ http://hr.example/hr";
                        } else {
                            mail_content = "ใบลาของท่านได้รับการแก้ไขแล้ว จากวันที่ " + old_start_date + " ถึง " + old_end_date + " เป็นวันที่ " + getString("start_date") + " ถึง " + getString("end_date");
                        }
                    } else {
                        boolean isDay = false;

                        if (isNSTDASite.equals("1")) {
                            String typeLv = getString("LEAVE_FORMAT");
                            isDay = (getString("LEAVE_FORMAT").equalsIgnoreCase("0") || getString("LEAVE_FORMAT").equalsIgnoreCase("4")) ? true : false;

                            mail_content = "ตามที่ท่านได้ขอยกเลิกใบลา " + meventDesc.get(getString("type_absent")) + "\n"
                                    + "ตั้งแต่วันที่ " + old_start_date + " เวลา " + getString("start_time") + " น."
                                    + "ถึง วันที่" + old_end_date + " เวลา " + getString("end_time") + " น."
                                    + " จำนวน " + ((isDay) ? getString("LEAVE_DAY") : "-") + " วัน " + ((!isDay) ? getString("LEAVE_HOUR") : "-") + " ชั่วโมง "
                                    + "\n" + "การลาได้รับการยกเลิกแล้ว สามารถตรวจสอบเอกสารได้ที่ http://hr.example/hr";
                        } else {
                            mail_content = "ใบลาของท่าน"
                                    + " ตั้งแต่วันที่ " + old_start_date + " ถึงวันที่ " + old_end_date + " "
                                    + "ได้รับการยกเลิกแล้ว";
                        }
                    }

                    // The sender is empty; the second argument is the MAILAUTH-username value from
                    // the GLOBAL environment.
                    SendMail sm = new SendMail(from,
                            new InitialEnvironment("GLOBAL").getValue("MAILAUTH-username"),
                            to, bcc, subject, mail_content);

                    sm.send();
                }
            }
        } catch (Exception e) {
            MyLog.error(this, e);
        }

    }

    /*
     * get start, end date & time for mail detail
     */
    public MyHashMap getWorkingDateTime(String EmpCode, String startdate) {
        String start_time = "0";
        String end_date = "";
        String end_time = "";
        MyHashMap hm = new MyHashMap();
        String isCalFlexTime = "";
        MyTreeMap trEmpSwipe = new MyTreeMap();

        try {
            DbInquiry inqEmp = new InitialInquiry(getUProfile()).getDbInquiry();
            inqEmp.setSchemaName(getUProfile().getSchemaName());
            // quotes are doubled so the value cannot break out of the SQL literal
            inqEmp.initMyTable("Memployee", "employeeid='" + String.valueOf(EmpCode).replace("'", "''") + "'", "");
            inqEmp.setColumn("employeeid, time0,companyid, status, startdate, resigndate");
            inqEmp.setParam("rsc_skip", "true");
            inqEmp.refresh();
            // With several matching employees, a later row overwrites the keys of an earlier one.
            while (inqEmp.next()) {
                Mtime0 rec = (Mtime0) new InitialRecord(getUProfile()).getDbRecord("Mtime0");
                rec.set("time0id", inqEmp.getString("time0"));
                rec.set("companyid", getUProfile().get("companyid"));

                rec.search();

                CscCalendar cs1 = new CscCalendar(startdate);

                rec.setEmpRec(inqEmp.getCurrentDbRecord().cloneRecord(false));
                rec.setEmpSwipeTime(trEmpSwipe);

                // Start and end are the same day, so at most one day of shifts is generated.
                WorkingShift ws = rec.genWorkingShift(new CscCalendar(cs1.getYYYYMMDD()), new CscCalendar(cs1.getYYYYMMDD()), "true");

                if (!ws.isEmpty()) {
                    ws.setUProfile(getUProfile());
                    ws.setEmployeeid(inqEmp.getString("employeeid"));
                    ws.overlapChecking();
                    ws.createLink();

                    // only the first day and its first shift are used
                    int i = 0;
                    Iterator it = ws.keySet().iterator();
                    if (it.hasNext()) {
                        i++;
                        Object obj = it.next();
                        DayShift ds = (DayShift) ws.get(obj);
                        ds.size();
                        Iterator it_ds = ds.keySet().iterator();
                        if (it_ds.hasNext()) {
                            Shift sh = (Shift) ds.get((String) it_ds.next());
                            if (sh != null) {
                                TimeZone tz = sh.getMidDayStop();
                                tz.getBeginZone();
                                // df gives two decimals, e.g. 8.5 becomes "8.50".
                                start_time = df.format(sh.get_c_dt_in().getCSCTime());
                                end_date = sh.get_c_dt_out().getDDMMYYYY();
                                end_time = df.format(sh.get_c_dt_out().getCSCTime());

                                // The keys are put only when a first shift exists; otherwise the
                                // returned map is empty.
                                hm.put("START_TIME", start_time);
                                hm.put("END_DATE", end_date);
                                hm.put("END_TIME", end_time);

                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            MyLog.error(this, e);
        }
        return hm;
    }

    private void transferFile() {
        String absentid = getString("absentid");
        String companyid = getString("companyid");
        // Files wait in the company folder "0" under the temp root and move to a folder named
        // after the absentid.
        String source = env.getValue((String) param.get("__temp")) + companyid + "/0";
        String desctination = env.getValue((String) param.get("__temp")) + companyid + "/" + absentid;
        // A missing __temp_file raises NullPointerException here, outside the try, so it reaches
        // the caller.
        String file_list = param.get("__temp_file").toString();
        String fileName = "";

        File sourceFile = null;
        File desctFolder = new File(desctination);
        Downloadfile download = null;
        StringTokenizer strToken = new StringTokenizer(file_list, ",");
        try {
            download = new Downloadfile(source);
            HashMap attach_file_hm = download.listFile();
            ArrayList file_name = (ArrayList) attach_file_hm.get("file_name");
            // One token is read before hasMoreTokens is checked. An empty list throws
            // NoSuchElementException, which the catch logs, and nothing is moved.
            do {
                fileName = strToken.nextToken();

                // Only names that are both listed in __temp_file and present in the source folder
                // are moved; others are skipped silently.
                if (file_name.indexOf(fileName) > -1) {
                    sourceFile = new File(source + "/" + fileName);
                    //moveFile
                    this.moveFile(sourceFile, desctFolder);
                }

            } while (strToken.hasMoreTokens());
        } catch (Exception e) {
            MyLog.error(this, e);
        }

    }

    private boolean moveFile(File source, File desctFolder) {
        //วิธีนี้ใช้ File.renameTo
        boolean result = false;
        if (source.exists()) {
            // Missing parent folders are created before the rename; the file keeps its name.
            if (!desctFolder.exists()) {
                desctFolder.mkdirs();
            }

            File desctFile = new File(desctFolder.getAbsolutePath() + "/" + source.getName());
            if (source.renameTo(desctFile)) {
                result = deleteFile(source);
            }
        }
        return result;
    }

    private boolean deleteFile(File file) {
        boolean result = false;
        // Returns false when the file does not exist.
        if (file.exists()) {
            return file.delete();
        }
        return result;

    }

    private void setEmployeeDetail() {
        try {
            DbRecord rec = new InitialRecord(this.userPro).getDbRecord("MEMPLOYEE");
            rec.setColumn("employeeid, companyid, bu1, bu2, bu3, bu4, bu5, branch, job, emp_position, emp_group, bossid, salatype, workarea");
            rec.setParam("rsc_skip", "true");
            rec.set("employeeid", getString("employeeid"));

            // If the employee is not found, the bu, job, position and boss fields keep whatever
            // the record already held. Errors are only logged, and the save goes on.
            if (rec.search() == 1) {
                set("bu1", rec.getString("bu1"));
                set("bu2", rec.getString("bu2"));
                set("bu3", rec.getString("bu3"));
                set("bu4", rec.getString("bu4"));
                set("bu5", rec.getString("bu5"));

                set("job", rec.getString("job"));
                set("emp_position", rec.getString("emp_position"));

                set("emp_group", rec.getString("emp_group"));
                set("branch", rec.getString("branch"));

                set("bossid", rec.getString("bossid"));
                set("salatype", rec.getString("salatype"));
                set("workarea", rec.getString("workarea"));
            }
        } catch (Exception e) {
            MyLog.error(this, e);
        }
    }

    private Object[] getLvFix(String time0Id) {
        // The result holds LVFIXTYPE, LVFIXHOUR and LVMAINSHIFT as strings. If no Mtime0 row
        // matches, all three stay null.
        Object[] dataReturn = new Object[3];

        try {
            DbRecord inqMtime0 = (DbRecord) (new InitialRecord(userPro).getDbRecord("Mtime0"));
            inqMtime0.setColumn("TIME0ID,COMPANYID,TDESC,LVFIXTYPE,LVFIXHOUR,LVMAINSHIFT");
            inqMtime0.set("time0id", time0Id);
            inqMtime0.set("companyid", userPro.get("companyid"));
            if (inqMtime0.search() == 1) {
                // A blank type and "0" are treated alike and both yield "0".
                if ((inqMtime0.getString("LVFIXTYPE") != null) && (!inqMtime0.getString("LVFIXTYPE").equals("")) && (!inqMtime0.getString("LVFIXTYPE").equals("0"))) {
                    dataReturn[0] = inqMtime0.getString("LVFIXTYPE");
                } else {
                    dataReturn[0] = "0";
                }

                if ((inqMtime0.getString("LVFIXHOUR") != null) && (!inqMtime0.getString("LVFIXHOUR").equals(""))) {
                    dataReturn[1] = inqMtime0.getString("LVFIXHOUR");
                } else {
                    // A blank fixed hour defaults to "4.00", but a failed lookup gives "0.00".
                    dataReturn[1] = "4.00";
                }

                if ((inqMtime0.getString("LVMAINSHIFT") != null) && (!inqMtime0.getString("LVMAINSHIFT").equals("")) && (!inqMtime0.getString("LVMAINSHIFT").equals("0"))) {
                    dataReturn[2] = inqMtime0.getString("LVMAINSHIFT");
                } else {
                    dataReturn[2] = "0";
                }
            }
        } catch (Exception ex) {
            dataReturn[0] = "0";
            dataReturn[1] = "0.00";
            dataReturn[2] = "0";
            MyLog.error("Error on Tabsent_nstda.getLvFix() at Retrieve Mtime0...", ex);
        }
        return dataReturn;
    }

    private void getMeventgrp() {
        // The map is created before the query, so a failed query leaves it empty rather than null,
        // and sendMail will not reload it.
        meventDesc = new Hashtable();
        try {
            DbInquiry inqEvent = new InitialInquiry(getUProfile()).getDbInquiry();
            inqEvent = (DbInquiry) (new InitialInquiry(getUProfile()).getDbInquiry());
            inqEvent.setSchemaName(getUProfile().getSchemaName());
            inqEvent.initMyTable("meventgrp", "", "");
            inqEvent.setColumn("*");
            inqEvent.refresh();
            while (inqEvent.next()) {
                meventDesc.put(inqEvent.getString("eventgrpid"), inqEvent.getString("TDESC"));
            }
        } catch (Exception ex) {
            MyLog.error("Error on Tabsent_nstda.getMeventgrp()", ex);
        }
    }

    private void setOldData() {
        try {
            DbInquiry inqEvent = new InitialInquiry(getUProfile()).getDbInquiry();
            inqEvent = (DbInquiry) (new InitialInquiry(getUProfile()).getDbInquiry());
            inqEvent.setSchemaName(getUProfile().getSchemaName());
            // quotes are doubled so the value cannot break out of the SQL literal
            inqEvent.initMyTable("tabsent_nstda", "ABSENTID = '" + String.valueOf(getString("ABSENTID")).replace("'", "''") + "'", "");
            inqEvent.setColumn("*");
            inqEvent.refresh();
            while (inqEvent.next()) {
                old_startdate = inqEvent.getString("start_date");
                old_enddate = inqEvent.getString("end_date");

                // Dates are assigned before the times are parsed. A null or non-numeric time
                // throws here, leaving the new dates beside the previous times. With several rows,
                // the last row wins.
                old_start_time = Float.parseFloat(inqEvent.getString("start_time"));
                old_end_time = Float.parseFloat(inqEvent.getString("end_time"));

            }
        } catch (Exception ex) {
            MyLog.error("Error on Tabsent_nstda.setOldData()", ex);
        }
    }

    public HashMap getStatisticLeaveFromSummary(String employeeid, CscCalendar startDate, CscCalendar endDate) {
        // The three-argument form passes "" as the fourth argument.
        return getStatisticLeaveFromSummary(employeeid, startDate, endDate, "");
    }
}
