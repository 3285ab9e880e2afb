/*
 * Declares Mbo_language as a RecordCmp bound to the Mbo_language table, adding no behaviour of its
 * own.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

public class Mbo_language extends RecordCmp {

  public Mbo_language() {
    super("Mbo_language", "Mbo_language table");
  }
}
