package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

/**
 * Declares Mgrade as a RecordCmp bound to the Mgrade table, adding no behaviour.
 */
public class Mgrade extends RecordCmp {

  public Mgrade() {
    super("Mgrade", "Mgrade table");
  }
}
