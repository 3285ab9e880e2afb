/*
 * Hands RecordCmp the name Masanswer and a description; adds no other code.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

public class Masanswer extends  RecordCmp {

    public Masanswer() {
        super("Masanswer","Masanswer table");
    }

}
