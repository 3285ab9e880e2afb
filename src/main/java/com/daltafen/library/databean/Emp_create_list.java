/*
 * Binds the Emp_create_list table name and description to RecordCmp.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

/**
 * @cw_HtmlDescription Emp_create_list Table
 */
public class Emp_create_list extends RecordCmp {

    public Emp_create_list() {
        super("Emp_create_list", "Emp_create_list Table");
    }

}
