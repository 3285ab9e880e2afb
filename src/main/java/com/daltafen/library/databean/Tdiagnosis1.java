/*
 * A second RecordCmp0 record passing the same Tdiagnosis table name.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp0;

public class Tdiagnosis1 extends RecordCmp0 
{
  public Tdiagnosis1() {
    super("Tdiagnosis", "Tdiagnosis table");
  }
}
