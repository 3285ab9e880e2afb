/*
 * Maps the Tadjtime0_history table onto RecordCmp, adding no fields or triggers.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

public class Tadjtime0_history extends RecordCmp {
	
    public Tadjtime0_history() {
        super("Tadjtime0_history","Tadjtime0_history Table");
    }
}
