/*
 * Before each insert and update, sets asrsumscore to asrscore times asrweight (score 4, weight
 * 0.25 gives 1.0), then returns the Tastran trigger's result.
 */
package com.daltafen.library.databean;

public class Simtastran extends Tastran {
    protected boolean preInsertTrigger() throws Exception {
        updateData();

        return super.preInsertTrigger();
    }

    protected boolean preUpdateTrigger() throws Exception {
        updateData();

        return super.preUpdateTrigger();
    }

    private void updateData() {
        set("asrsumscore", getFloat("asrscore") * getFloat("asrweight"));
    }
}
