/*
 * Hands RecordCmp the name Htapstran and a description; adds no other code.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

public class Htapstran extends  RecordCmp {

    public Htapstran() {
        super("Htapstran","Htapstran table");
    }

}
