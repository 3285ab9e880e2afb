/*
 * After an Mbo row with kpi_idx 31 is updated, finds the TAPSTRAN row for the same apsyear where
 * apsassessy and apsassessor both equal this employeeid, apsid is MBO and apsstate is 1, and saves
 * a clone of the first match. The inherited post-update step then runs for every row.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.RecordCmp;

public class Mbo extends RecordCmp {
    public Mbo() {
        super("Mbo", "Mbo table");
    }

    protected void postUpdateTrigger() throws Exception {
        if (getString("kpi_idx").equals("31")) {
            DbInquiry inq = new InitialInquiry(getUProfile()).getDbInquiry("TAPSTRAN", false);
            inq.setColumn("*");
            inq.setFilter("apsassessy='" + getString("employeeid").replace("'", "''") + "' and apsassessor='" + getString("employeeid").replace("'", "''") + "' and apsyear='" + getString("apsyear").replace("'", "''") + "' and apsid='MBO' and apsstate='1' ");
            inq.refresh();
            // Only the first match is cloned; with no match nothing is saved.
            if (inq.next()) {
                DbRecord rec = inq.getCurrentDbRecord().cloneRecord(true);
                rec.save();
            }
        }
        super.postUpdateTrigger();
    }

}
