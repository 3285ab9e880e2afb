/*
 * Data bean for the Msleep_pattern table; the constructor only hands the table name and label to
 * RecordCmp.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.RecordCmp;

/**
 * Table = Msleep_pattern
 */
public class Msleep_pattern extends RecordCmp implements DbRecord{
    
    /**
     * Default Constructor
     */
    public Msleep_pattern(){
        super("Msleep_pattern","Msleep_pattern Table");
    }
}
