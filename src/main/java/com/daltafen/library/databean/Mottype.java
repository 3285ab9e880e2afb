/*
 * Data bean for the Mottype table, adding nothing beyond the table name and label given to
 * RecordCmp.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.RecordCmp;

/**
 * Table = Mottype
 */
public class Mottype extends RecordCmp implements DbRecord{

    /**
     * Default Constructor
     */
    public Mottype(){
        super("Mottype", "Mottype Table");
    }
}
