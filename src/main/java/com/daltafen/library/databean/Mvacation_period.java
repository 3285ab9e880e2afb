/*
 * Record type for Mvacation_period, adding nothing beyond its RecordCmp base.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

public class Mvacation_period extends RecordCmp {

    public Mvacation_period() {
        super("Mvacation_period", "Mvacation_period Table");
    }

}
