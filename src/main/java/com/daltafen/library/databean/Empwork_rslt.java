/*
 * Binds the Empwork_rslt table name and description to RecordCmp.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

/**
 * @cw_HtmlDescription Empwork_rslt Table
 */
public class Empwork_rslt extends RecordCmp {

    public Empwork_rslt() {
        super("Empwork_rslt", "Empwork_rslt Table");
    }

}
