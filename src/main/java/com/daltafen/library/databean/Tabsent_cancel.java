/*
 * After this record is inserted or updated, finds the Tabsent_nstda record that shares its
 * absentid and the session user's companyid, and writes _WF_CANCEL into that record's wf_status.
 * Both post triggers run the parent trigger first and then the same lookup and save.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.session.RecordCmp;

public class Tabsent_cancel extends RecordCmp implements DbRecord {
    private static final String _WF_CANCEL = "8";
    
    public Tabsent_cancel() {
        super("Tabsent_cancel", "Tabsent_cancel");
    }

    protected void postInsertTrigger() throws Exception {
        super.postInsertTrigger();
        DbRecord rec = new InitialRecord(userPro).getDbRecord("Tabsent_nstda");
        rec.set("absentid", getString("absentid"));
        rec.set("companyid", userPro.get("companyid"));
        // search() must report exactly one match. With zero or several matches nothing is changed
        // or saved.
        if (rec.search()==1) {
            rec.set("wf_status",_WF_CANCEL);
            rec.save();
        }
    }

    protected void postUpdateTrigger() throws Exception {
        super.postUpdateTrigger();
        DbRecord rec = new InitialRecord(userPro).getDbRecord("Tabsent_nstda");
        rec.set("absentid", getString("absentid"));
        rec.set("companyid", userPro.get("companyid"));
        if (rec.search()==1) {
            rec.set("wf_status",_WF_CANCEL);
            rec.save();
        }
    }
        
}
