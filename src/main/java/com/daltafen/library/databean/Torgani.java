/*
 * Record bean for the Torgani table, adding no extra behaviour.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

public class Torgani extends RecordCmp {
    public Torgani() {
        super("Torgani", "Torgani Table");
    }
}
