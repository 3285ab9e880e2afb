/*
 * Record bean for the Tapstran_signature table, also declared as a DbRecord. Rows of this table
 * are what Tapstran.setSignature marks Complete.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.RecordCmp;

public class Tapstran_signature extends RecordCmp implements DbRecord {

    private static final long serialVersionUID = 1L;

    public Tapstran_signature() {
        super("Tapstran_signature", "Tapstran_signature Table");
    }
}
