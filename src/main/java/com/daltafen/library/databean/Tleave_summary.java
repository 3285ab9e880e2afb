/*
 * Record bean for the leave summary table, with no extra logic.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

public class Tleave_summary extends RecordCmp {

    public Tleave_summary() {
        super("Tleave_summary", "Tleave_summary Table");
    }

}
