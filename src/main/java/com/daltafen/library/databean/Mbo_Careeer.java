/*
 * Hands RecordCmp the name Mbo_Careeer and a description; adds no other code.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

public class Mbo_Careeer extends  RecordCmp {

    public Mbo_Careeer() {
        super("Mbo_Careeer","Mbo_Careeer table");
    }

}
