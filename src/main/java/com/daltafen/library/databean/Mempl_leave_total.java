/*
 * Record component for the Mempl_leave_total table, passing its name and a label to RecordCmp.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

public class Mempl_leave_total extends RecordCmp {

    public Mempl_leave_total() {
        super("Mempl_leave_total", "Mempl_leave_total  Table");
    }
}
