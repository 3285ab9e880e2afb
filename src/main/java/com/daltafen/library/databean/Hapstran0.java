/*
 * Hands RecordCmp the name Hapstran0 and a description; adds no other code.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

public class Hapstran0 extends  RecordCmp {

    public Hapstran0() {
        super("Hapstran0","Hapstran0 table");
    }

}
