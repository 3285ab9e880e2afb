/*
 * Hands RecordCmp the name Hapstran and a description; adds no other code.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

public class Hapstran extends  RecordCmp {

    public Hapstran() {
        super("Hapstran","Hapstran table");
    }

}
