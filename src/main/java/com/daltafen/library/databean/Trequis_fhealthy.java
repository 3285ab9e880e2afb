/*
 * Named Trequis_fhealthy table record that adds nothing to RecordCmp0.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp0;

public class Trequis_fhealthy extends RecordCmp0 
{
  public Trequis_fhealthy() {
    super("Trequis_fhealthy", "Trequis_fhealthy table");
  }
}
