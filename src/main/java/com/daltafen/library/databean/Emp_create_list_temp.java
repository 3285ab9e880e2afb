/*
 * Binds the Emp_create_list_temp table name and its description to RecordCmp.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

/**
 * @cw_HtmlDescription Emp_create_list_temp Table
 */
public class Emp_create_list_temp extends RecordCmp {

    public Emp_create_list_temp() {
        super("Emp_create_list_temp", "Emp_create_list_temp Table");
    }

}
