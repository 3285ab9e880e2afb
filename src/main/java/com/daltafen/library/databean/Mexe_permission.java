/*
 * Binds RecordCmp to the Mexe_permission table by name and label, with no added fields or
 * triggers.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

/**
 * Table = Execute Permission
 */
public class Mexe_permission extends RecordCmp {
    /**
     * Construtor Default
     */
    public Mexe_permission(){
        super("Mexe_permission","Mexe_permission Table");
    }
}
