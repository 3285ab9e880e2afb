/*
 * Record type for Mvacation_period_group, adding nothing beyond its RecordCmp base.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

public class Mvacation_period_group extends RecordCmp {

    public Mvacation_period_group() {
        super("Mvacation_period_group", "Mvacation_period_group Table");
    }

}
