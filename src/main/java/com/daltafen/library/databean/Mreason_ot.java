/*
 * Binds RecordCmp to the Mreason_ot table by name and label, with nothing added.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

/**
 * Table = Mreason_ot
 */
public class Mreason_ot extends RecordCmp {
    /**
     * Default Constructor
     */
    public Mreason_ot(){
        super("Mreason_ot","Mreason ot Table");
    }
}
