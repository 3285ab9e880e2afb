/*
 * Hands RecordCmp the name Mbo_Career and a description; adds no other code.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

public class Mbo_Career extends  RecordCmp {

    public Mbo_Career() {
        super("Mbo_Career","Mbo_Career table");
    }

}
