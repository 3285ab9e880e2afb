/*
 * Record bean for the Autoshift_config table, with its label passed to RecordCmp.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

public class Autoshift_config extends RecordCmp {
    public Autoshift_config() {
        super("Autoshift_config", "Mvacation1 Table");
    }
}//end of class
