/*
 * Binds RecordCmp to the Mstation table by name and label, with nothing added.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

/**
 * Table = Mstation
 */
public class Mstation  extends RecordCmp {
    /**
     * Construtor Default
     */
    public Mstation(){
        super("Mstation","Mstation Table");
    }
}
