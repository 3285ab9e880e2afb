/*
 * Maps the Tborrow_emp1 table onto RecordCmp with no added behaviour.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

public class Tborrow_emp1 extends RecordCmp {
    public Tborrow_emp1() {
        super("Tborrow_emp1","Tborrow_emp1 Table");
    }
}
