/*
 * Hands RecordCmp the name Masgroup and a description string; adds no other code.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

public class Masgroup extends  RecordCmp {

    public Masgroup() {
        super("Masgroup","Mgroupgrade table");
    }

}
