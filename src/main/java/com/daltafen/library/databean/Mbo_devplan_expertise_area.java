/*
 * Hands RecordCmp the name Mbo_devplan_expertise_area and a description string; adds no other
 * code.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

public class Mbo_devplan_expertise_area extends  RecordCmp {

    public Mbo_devplan_expertise_area() {
        super("Mbo_devplan_expertise_area","Mbo_devplan_expertise_area table");
    }

}
