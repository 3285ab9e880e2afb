/*
 * Binds the Mkpis1 table to RecordCmp; its preInsertTrigger override simply returns what the
 * inherited trigger returns.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

public class Mkpis1
        extends RecordCmp {

    public Mkpis1() {
        super("Mkpis1", "Mkpis1 table");
    }

    protected boolean preInsertTrigger() throws Exception {
        return super.preInsertTrigger();
    }
}
