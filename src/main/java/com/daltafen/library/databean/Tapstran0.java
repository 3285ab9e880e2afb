/*
 * Record bean for the Tapstran0 table, with no added behaviour.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

public class Tapstran0 extends RecordCmp {
    public Tapstran0() {
        super("Tapstran0","Tapstran0 table");
    }

}
