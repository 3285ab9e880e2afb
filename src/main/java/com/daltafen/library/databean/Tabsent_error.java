/*
 * Maps the Tabsent_error table onto RecordCmp with no added behaviour.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

public class Tabsent_error extends RecordCmp {
    public Tabsent_error() {
        super("Tabsent_error","Tabsent_error Table");
    }
}
