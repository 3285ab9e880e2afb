/*
 * Declares Mempl_apsgrade as a RecordCmp bound to the Mempl_apsgrade table, with no added
 * behaviour.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

public class Mempl_apsgrade extends RecordCmp {
    public Mempl_apsgrade() {
        super("Mempl_apsgrade", "Mempl_apsgrade table");
    }

}
