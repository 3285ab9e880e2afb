/*
 * Adds no behaviour to RecordCmp; it only passes a name and description.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

public class Tapsperiod_condition1 extends RecordCmp {
    public Tapsperiod_condition1() {
        super("Tapsperiod_condition1", "Tapsperiod_condition1 table");
    }
}
