/*
 * Binds RecordCmp to the Mreasonchange table by name and label, with no added fields or triggers.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

/**
 * Table = Mreasonchange
 */
public class Mreasonchange extends RecordCmp {
    /**
     * Default Constructor
     */
    public Mreasonchange(){
        super("Mreasonchange","Mreasonchange Table");
    }
}
