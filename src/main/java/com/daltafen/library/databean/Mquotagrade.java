/*
 * Declares Mquotagrade as a RecordCmp bound to the Mquotagrade table, adding no behaviour.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

public class Mquotagrade extends RecordCmp {

  public Mquotagrade() {
    super("Mquotagrade", "Mquotagrade table");
  }
}
