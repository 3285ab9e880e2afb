/*
 * Hands RecordCmp the name Mbo_devplan_ck and a description; adds no other code.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

public class Mbo_devplan_ck extends  RecordCmp {

    public Mbo_devplan_ck() {
        super("Mbo_devplan_ck","Mbo_devplan_ck table");
    }

}
