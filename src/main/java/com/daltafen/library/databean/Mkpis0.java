/*
 * Binds the Mkpis0 table to RecordCmp; its preInsertTrigger override just returns the inherited
 * result.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

public class Mkpis0 extends RecordCmp {

  public Mkpis0() {
    super("Mkpis0", "Mkpis0 table");
  }

  protected boolean preInsertTrigger() throws Exception {
    return super.preInsertTrigger();
  }

}
