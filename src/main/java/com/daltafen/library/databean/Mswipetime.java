/*
 * Data bean for the Mswipetime table; the constructor only passes the table name and label to
 * RecordCmp.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.RecordCmp;

/**
 * Table = Mswipetime
 */
public class Mswipetime extends RecordCmp implements DbRecord{
    
    /**
     * Default Constructor
     */
    public Mswipetime(){
        super("Mswipetime","Mswipetime Table");
    }
}
