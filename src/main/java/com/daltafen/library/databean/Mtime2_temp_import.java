/*
 * Record type bound to the Mtime2_temp_import name, with no added behaviour.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

public class Mtime2_temp_import extends RecordCmp {

    public Mtime2_temp_import() {
        super("Mtime2_temp_import", "Mtime2_temp_import Table");
    }



}
