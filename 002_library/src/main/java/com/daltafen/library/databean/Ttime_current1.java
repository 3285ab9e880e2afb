package com.daltafen.library.databean;

import com.daltafen.library.database.MyHashMap;
import com.daltafen.library.process.CalOT;
import com.daltafen.library.process.TransferTimeLog;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.RecordCmp;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.MyTreeMap;
import java.text.DecimalFormat;
import java.util.HashMap;

public class Ttime_current1 extends RecordCmp {

    HashMap hm = new HashMap();
    private boolean b = false;
    private MyHashMap hmTime;
    private MyHashMap hmDayTime;
    private DbRecord empRec;
    private MyTreeMap hmOT;
    private MyHashMap hmHoliday;
    private CalOT calOT;
    private String empTimeCode = null;
    private DbRecord timeRec;
    private MyHashMap hmOTAdjust = null;
    private MyHashMap hmCostcenter = null;
    private MyHashMap hmBusLate = null;
    private MyHashMap hmUnused = null;
    private HashMap hmShiftPropList = null;

    private DbInquiry inqEmp = null;
    private DbInquiry inqTime0 = null;
    private DbInquiry inqTime1 = null;
    private DbInquiry inqTime2 = null;
    private DbInquiry inqFormula = null;
    private DbInquiry inqEvent = null;
    private DbInquiry inqHoliday = null;
    private DbInquiry inqHistory = null;
    private DbInquiry inqOTAdjust = null;
    private DbInquiry inqBusLate = null;
    private DbInquiry inqCostcenter = null;
    private DbInquiry inqUnused = null;
    private DbInquiry inqTLeave_summary = null;
    private DbRecord recTLeave_summary = null;
    private DbRecord recHistory = null;
    private DbRecord recPayroll = null;
    private boolean flag = false;
    private boolean calOTAdjust = false;
    private boolean calCostcenter = false;
    private boolean calBusLate = false;
    private boolean calUnused = false;
    public boolean calotflag = true;
    public boolean foundcomp = false;
    private boolean inBreak = false;
    private float hourBreakEmp = 0;

    private DecimalFormat df = new DecimalFormat("0.00");
    private DecimalFormat df2 = new DecimalFormat("00.00");

    private float actual_late = 0;

    private HashMap hmExpFromWorkFlow;

    private HashMap hmDayShiftProp = new HashMap();

    private float late_noround = 0;
    private float leave_noround = 0;

    private float ac_ot_noround = 0;
    private float ot_before_noround = 0;
    private float ot_after_noround = 0;

    private TransferTimeLog ttl;

    public Ttime_current1() {
        super("Ttime_current1", "Ttime_current1  Table");
    }

    // gen Employee
    private void setEmpTimeCode() {

        // A cached employee record is tried first; the query below runs only if it yields no time
        // code.
        if (empRec != null) {
            try {
                empTimeCode = empRec.getString("time0");
            } catch (Exception ex) {
                // A failed read is only logged, so the code falls through to the database lookup.
                MyLog.error(this, ex);
            }
        }

        if (empTimeCode == null) {
            try {
                // The inquiry is built once and reused on later calls; only the filter changes per
                // employee.
                if (inqEmp == null) {
                    inqEmp = new InitialInquiry(userPro).getDbInquiry();
                    inqEmp.setSchemaName(userPro.getSchemaName());
                    inqEmp.initMyTable("Memployee", "", "");
                    inqEmp.setGroupfield("requisition");
                }

                // quotes are doubled so the id stays inside the SQL literal
                String employeeId = getString("employeeid");
                // A null id is concatenated as the text null, so the filter then matches only an
                // id spelled that way.
                inqEmp.setFilter("employeeid='" + (employeeId == null ? null : employeeId.replace("'", "''")) + "'");
                inqEmp.refresh();
                // Only the first matching row is used; with no match, empRec and empTimeCode stay
                // as they were.
                if (inqEmp.next()) {
                    empRec = inqEmp.getCurrentDbRecord().cloneRecord(true);
                    empTimeCode = empRec.getString("time0");
                }

            } catch (Exception e) {
                MyLog.error(this, e);
            } finally {
                try {
                    // The connection is closed even after a failure. If building the inquiry
                    // threw, inqEmp is still null here and the resulting exception is only logged.
                    inqEmp.closeConnection();
                } catch (Exception e) {
                    MyLog.error(this, e);
                }
            }
        }
    }

}
