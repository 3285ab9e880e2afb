/*
 * Data bean for the Mholiday0 table; the constructor only hands the table name and label to
 * RecordCmp.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.RecordCmp;

/**
 * Table = Mholiday0
 */
public class Mholiday0 extends RecordCmp implements DbRecord{
    
    /**
     * Default Constructor
     */
    public Mholiday0(){
        super("Mholiday0","Mholiday0 Table");
    }
}
