/*
 * Adds no behaviour to RecordCmp; it only passes a name and description.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

public class Tapsperiod_condition0 extends RecordCmp {
    public Tapsperiod_condition0() {
        super("Tapsperiod_condition0", "Tapsperiod_condition0 table");
    }
}
