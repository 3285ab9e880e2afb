/*
 * Hands RecordCmp the name Mbo_careergoals and a description; adds no other code.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

public class Mbo_careergoals extends  RecordCmp {

    public Mbo_careergoals() {
        super("Mbo_careergoals","Mbo_careergoals table");
    }

}
