/*
 * Declares Mempl_assessor_admin as a RecordCmp bound to the Mempl_assessor_admin table, without
 * extra behaviour.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

public class Mempl_assessor_admin
        extends RecordCmp {

    public Mempl_assessor_admin() {
        super("Mempl_assessor_admin", "Mempl_assessor_admin table");
    }
}
