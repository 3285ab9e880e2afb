/*
 * Binds the Empwork_avg table name and description to RecordCmp.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

/**
 * @cw_HtmlDescription Empwork_avg Table
 */
public class Empwork_avg extends RecordCmp {

    public Empwork_avg() {
        super("Empwork_avg", "Empwork_avg Table");
    }

}
