/*
 * Hands RecordCmp the name Mastypebu0 and a description; adds no other code.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

public class Mastypebu0 extends  RecordCmp {

    public Mastypebu0() {
        super("Mastypebu0","Mastypebu0 table");
    }

}
