/*
 * Declares Mkpi_category as a RecordCmp bound to the Mkpi_category table, adding no behaviour.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

public class Mkpi_category extends RecordCmp {

  public Mkpi_category() {
    super("Mkpi_category", "Mkpi_category table");
  }
}
