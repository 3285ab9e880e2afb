/*
 * After each insert or update of a line row, copies the date and shift fields of the matching
 * Ttime_current1 row onto the line. It then adds a ttimetemp swipe row for the line's employee,
 * date and time if none exists. Last, it queues a time-transfer job for that one employee and date
 * through GenProcessQuque. Both post triggers run these three steps in the same order.
 */
package com.daltafen.library.databean;

import com.daltafen.library.service.GenProcessQuque;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.session.RecordCmp;
import com.daltafen.library.utilities.CscCalendar;

import java.rmi.RemoteException;
import java.util.HashMap;

public class Tbossforgetcard1 extends RecordCmp {

    /**
     * Default Constructor.
     */
    public Tbossforgetcard1() {
        super("Tbossforgetcard1", "Tbossforgetcard1 Table");
    }

    /**
     * @throws Exception
     * @see com.daltafen.library.session.RecordCmp#postInsertTrigger()
     */
    @Override
    protected void postInsertTrigger() throws Exception {
        super.postInsertTrigger();
        this.setDateid();
        this.saveTtimetemp();
        this.CreateQuque();
    }

    /**
     * @throws Exception
     * @see com.daltafen.library.session.RecordCmp#postUpdateTrigger()
     */
    @Override
    protected void postUpdateTrigger() throws Exception {
        super.postUpdateTrigger();
        this.setDateid();
        this.saveTtimetemp();
        this.CreateQuque();
    }

    /**
     * Builds the condition map for a queued TransferTimeProcess job. Its start and end dates are
     * both forget_date, and its employee range has this line's employee as both bounds, for
     * example (employeeid between 'E01' and 'E01'). Any exception from createQuque goes out
     * through the post trigger.
     */
    private void CreateQuque() throws Exception {
        CscCalendar st = new CscCalendar(this.getString("docdate"));
        st.decDate();

        HashMap hmCon = new HashMap();

        hmCon.put("uprofile", userPro);
        hmCon.put("employeeid", "transfer");
        hmCon.put("companyid", "100");
        hmCon.put("schemaname", userPro.getSchemaName());
        hmCon.put("lang", "THA");
        hmCon.put("appname", "TA");
        hmCon.put("startDate", this.getString("forget_date"));
        hmCon.put("endDate", this.getString("forget_date"));
        hmCon.put("cmdValue", "transfer");
        hmCon.put("delStatus", "true");
        hmCon.put("employeeBetween", "(employeeid between '" + sqlText(this.getString("employeeid")) + "' and '" + sqlText(this.getString("employeeid")) + "')");
        GenProcessQuque gpq = new GenProcessQuque();
        gpq.createQuque(userPro, "Auto TransferTime", "Auto TransferTime", "TransferTimeProcess", "TFORGETCARD", "ProcessWorkFlowTime", "9", hmCon, "EXPORT_TXT", "P", "N", "cond");
    }

    /**
     * Reads the Ttime_current1 row whose dateid is forget_date, for this employee and sequence
     * '01', and copies its dateid and c_dt/c_tm bounds onto the line. With no match the fields
     * stay unchanged. A RemoteException is only printed, and the connection is closed in every
     * case.
     */
    private void setDateid() {
        DbInquiry inq = new InitialInquiry(this.getUProfile()).getDbInquiry("Ttime_current1");
        try {
            inq.setColumn("*");
            inq.setFilter("dateid='" + sqlText(this.getString("forget_date"))
                    + "' and employeeid='" + sqlText(this.getString("employeeid")) + "' and sequence ='01' ");
            inq.refresh();
            if (inq.next()) {
                this.set("dateid", inq.getString("dateid"));
                this.set("c_dt_bg", inq.getString("c_dt_bg"));
                this.set("c_dt_en", inq.getString("c_dt_en"));
                this.set("c_tm_bg", inq.getString("c_tm_bg"));
                this.set("c_tm_en", inq.getString("c_tm_en"));
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } finally {
            inq.closeConnection();
        }

    }

    /**
     * Inserts a ttimetemp row with source "7" only when no row exists yet for this employee, date
     * and time, so repeated updates never add a second row.
     */
    private void saveTtimetemp() {
        DbRecord dbrec = null;
        DbInquiry inq = null;
        try {
            inq = new InitialInquiry(this.getUProfile()).getDbInquiry("ttimetemp");
            inq.setColumn("*");
            inq.setFilter("employeeid='" + sqlText(this.getString("employeeid")) + "' and swipedate='" + sqlText(this.getString("forget_date")) + "' and swipetime ='" + sqlText(this.getString("forget_time")) + "' ");
            inq.refresh();
            if (inq.recCount() == 0) {
                dbrec = new InitialRecord(this.getUProfile()).getDbRecord("ttimetemp");
                dbrec.set("companyid", this.getString("companyid"));
                dbrec.set("employeeid", this.getString("employeeid"));
                dbrec.set("swipedate", this.getString("forget_date"));
                dbrec.set("swipetime", this.getString("forget_time"));
                dbrec.set("swipetype", this.getString("forget_type"));
                dbrec.set("source", "7");
                dbrec.save();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            // Unlike setDateid, this rethrows, so the post trigger fails and CreateQuque is not
            // reached.
            throw new RuntimeException(e);
        } finally {
            if (inq != null) {
                inq.closeConnection();
            }
        }
    }

    private static String sqlText(String value) {
        return String.valueOf(value).replace("'", "''");
    }
}
