/*
 * Named Tdiagnosis2 table record that adds nothing to RecordCmp.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

public class Tdiagnosis2 extends RecordCmp
{
  public Tdiagnosis2() {
    super("Tdiagnosis2", "Tdiagnosis2 Table");
  }  
}
