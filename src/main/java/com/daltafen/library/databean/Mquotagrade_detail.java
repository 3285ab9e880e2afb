/*
 * Declares Mquotagrade_detail as a RecordCmp bound to the Mquotagrade_detail table, with nothing
 * added.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

public class Mquotagrade_detail extends RecordCmp {

  public Mquotagrade_detail() {
    super("Mquotagrade_detail", "Mquotagrade_detail table");
  }
}
