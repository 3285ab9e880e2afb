/*
 * Data bean for the Mleave_report table; the constructor only passes the table name and label to
 * RecordCmp.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.RecordCmp;

/**
 * Table = Mleave_report
 */
public class Mleave_report extends RecordCmp implements DbRecord{
    
    /**
     * Default Constructor
     */
    public Mleave_report(){
        super("Mleave_report","Mleave_report Tabel");
    }
}
