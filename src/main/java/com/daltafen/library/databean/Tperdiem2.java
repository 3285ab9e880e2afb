/*
 * Named Tperdiem2 table record that adds nothing to RecordCmp0.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp0;

public class Tperdiem2 extends RecordCmp0 
{
  public Tperdiem2() {
    super("Tperdiem2", "Tperdiem2 table");
  }
}
