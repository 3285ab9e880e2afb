/*
 * Hands RecordCmp the name Hastran2 and a description; adds no other code.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

public class Hastran2 extends  RecordCmp {

    public Hastran2() {
        super("Hastran2","Hastran2 table");
    }

}
