/*
 * Data bean for the Mswipetype table; the constructor only passes the table name and label to
 * RecordCmp.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.RecordCmp;

/**
 * Table = Mswipetype
 */
public class Mswipetype extends RecordCmp implements DbRecord{
    
    /**
     * Default Constructor
     */
    public Mswipetype(){
        super("Mswipetype","Mswipetype Table");
    }
}
