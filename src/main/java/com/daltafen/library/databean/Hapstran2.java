/*
 * Hands RecordCmp the name Hapstran2 and a description; adds no other code.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

public class Hapstran2 extends  RecordCmp {

    public Hapstran2() {
        super("Hapstran2","Hapstran2 table");
    }

}
