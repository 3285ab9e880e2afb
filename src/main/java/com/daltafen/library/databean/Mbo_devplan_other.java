/*
 * Hands RecordCmp the name Mbo_devplan_other and a description; adds no other code.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

public class Mbo_devplan_other extends  RecordCmp {

    public Mbo_devplan_other() {
        super("Mbo_devplan_other","Mbo_devplan_other table");
    }

}
