/*
 * Record type for Mvacation1, adding nothing beyond its RecordCmp base.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

public class Mvacation1 extends RecordCmp {

    public Mvacation1() {
        super("Mvacation1", "Mvacation1 Table");
    }


}
