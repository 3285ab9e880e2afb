/*
 * Named Tdiagnosis table record that adds nothing to RecordCmp0.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp0;

public class Tdiagnosis extends RecordCmp0 
{
  public Tdiagnosis() {
    super("Tdiagnosis", "Tdiagnosis table");
  }
}
