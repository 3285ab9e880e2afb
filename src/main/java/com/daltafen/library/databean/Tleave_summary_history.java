/*
 * Record bean for the leave summary history table, with no extra behaviour.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

public class Tleave_summary_history extends RecordCmp {

    public Tleave_summary_history() {
        super("Tleave_summary_history", "Tleave_summary_history Table");
    }
}
