/*
 * Declares Mempl_appraisal as a RecordCmp bound to the Mempl_appraisal table, with no added
 * behaviour.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

public class Mempl_appraisal extends RecordCmp {

  public Mempl_appraisal() {
    super("Mempl_appraisal", "Mempl_appraisal table");
  }
}
