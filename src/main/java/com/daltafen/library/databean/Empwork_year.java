/*
 * Binds the Empwork_year table name and description to RecordCmp.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

/**
 * @cw_HtmlDescription Empwork_year Table
 */
public class Empwork_year extends RecordCmp {

    public Empwork_year() {
        super("Empwork_year", "Empwork_year Table");
    }

}
