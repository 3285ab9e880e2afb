/*
 * Binds RecordCmp to the Mprivilege_leave table by name and label, with no added fields or
 * triggers.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

/**
 * Table = Mprivilege_leave
 */
public class Mprivilege_leave extends RecordCmp {
    /**
     * Default Constructor
     */
    public Mprivilege_leave(){
        super("Mprivilege_leave","Mprivilege_leave Table");
    }
}
