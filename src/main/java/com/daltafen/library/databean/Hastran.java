/*
 * Hands RecordCmp the name Hastran and a description; adds no other code.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

public class Hastran extends  RecordCmp {

    public Hastran() {
        super("Hastran","Hastran table");
    }

}
