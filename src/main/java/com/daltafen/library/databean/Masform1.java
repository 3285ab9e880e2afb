/*
 * Hands RecordCmp the name Masform1 and a description; adds no other code.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

public class Masform1 extends  RecordCmp {

    public Masform1() {
        super("Masform1","Masform1 table");
    }

}
