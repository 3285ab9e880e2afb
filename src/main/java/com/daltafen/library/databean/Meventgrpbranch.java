/*
 * Data bean for the Meventgrpbranch table, passing only its name and label to RecordCmp, with no
 * added behaviour.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.RecordCmp;

/**
 * Table = Meventgrpbranch
 */
public class Meventgrpbranch extends RecordCmp implements DbRecord{
    
    /**
     * Default Constructor
     */
    public Meventgrpbranch(){
        super("Meventgrpbranch","Meventgrpbranch Table");
    }
}
