/*
 * Maps the Tborrow_emp0 table onto RecordCmp with no added behaviour.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

public class Tborrow_emp0 extends RecordCmp {	    
    public Tborrow_emp0() {
        super("Tborrow_emp0","Tborrow_emp0 Table");
    }
}
