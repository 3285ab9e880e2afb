/*
 * Record type for Mvacation0, adding nothing beyond its RecordCmp base.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

public class Mvacation0 extends RecordCmp {

    public Mvacation0() {
        super("Mvacation0", "Mvacation0 Table");
    }

}
