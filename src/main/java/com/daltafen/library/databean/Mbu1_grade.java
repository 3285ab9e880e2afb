/*
 * Declares Mbu1_grade as a RecordCmp bound to the Mbu1_grade table, adding no behaviour of its
 * own.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

public class Mbu1_grade extends RecordCmp {

  public Mbu1_grade() {
    super("Mbu1_grade", "Mbu1_grade table");
  }
}
