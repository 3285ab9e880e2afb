package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

/**
 * Declares Mgradehistory as a RecordCmp bound to the Mgradehistory table, with nothing added.
 */
public class Mgradehistory extends RecordCmp {

  public Mgradehistory() {
    super("Mgradehistory", "Mgradehistory table");
  }
}
